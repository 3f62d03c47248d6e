// Stand-in for the YouTube Android Player API's intent helpers (not served by any registry): builds the share intent aimed at the YouTube app.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

    private YouTubeIntents() {
    }

    public static boolean canResolveUploadIntent(Context context) {
        return !context.getPackageManager().queryIntentActivities(uploadIntent(), 0).isEmpty();
    }

    public static Intent createUploadIntent(Context context, Uri videoUri) {
        if (videoUri == null) {
            throw new IllegalArgumentException("videoUri parameter cannot be null.");
        }
        return uploadIntent().putExtra(Intent.EXTRA_STREAM, videoUri);
    }

    private static Intent uploadIntent() {
        return new Intent(Intent.ACTION_SEND).setType("video/*").setPackage("com.google.android.youtube");
    }
}

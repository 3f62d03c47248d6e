// Stand-in for Firebase Storage references (not served by any registry): the download URL of <path> is http://localhost/whatsad/storage/<path>.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Uri.Builder url = Uri.parse("http://localhost/whatsad/storage").buildUpon();
                for (String segment : path.split("/")) {
                    url.appendPath(segment);
                }
                source.setResult(url.build());
            }
        });
        return source.getTask();
    }
}

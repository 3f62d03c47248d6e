/*
 * Lets the user pick a video from the device and hand it to YouTube's upload screen. The pick
 * button opens a system chooser for video content with request code 12, and onActivityResult
 * stores the returned URI in videoUri. The upload button passes whatever videoUri holds to
 * YouTubeIntents.createUploadIntent, but only when some app can handle the upload intent.
 */
package com.calmeza.whatsad;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.google.android.youtube.player.YouTubeIntents;

public class YouTubeUpload extends BaseActivity {

    Button pickVideoButton,uploadVideoButton;
    Uri videoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_upload);



        pickVideoButton = findViewById(R.id.takeVedio);
        uploadVideoButton = findViewById(R.id.uploadVedio);

        pickVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pick a video from the device
                Intent i = new Intent();
                i.setType("video/*");
                i.setAction(Intent.ACTION_GET_CONTENT);

                // Request code 12 is the value onActivityResult checks before taking the returned
                // URI.
                startActivityForResult(Intent.createChooser(i, "Select Video"), 12);
            }
        });

        uploadVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no installed app resolves the upload intent, the click does nothing.
                if (YouTubeIntents.canResolveUploadIntent(YouTubeUpload.this)) {
                    Intent intent = null;
                    try {
                        // An IllegalArgumentException from building or starting the intent is
                        // printed and the screen stays as it is.
                        intent = YouTubeIntents.createUploadIntent(YouTubeUpload.this, videoUri);
                        startActivity(intent);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick fails this check, so any earlier videoUri stays in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == 12) {
                // data.getData() returns the content URI of the selected video
                videoUri = data.getData();
            }
        }
    }

    /* Fetch the real path name*/
    public String getPath(Uri uri) {
        // Returns the DATA column of the first row the URI query yields, or null when the query
        // gives no cursor.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }
}

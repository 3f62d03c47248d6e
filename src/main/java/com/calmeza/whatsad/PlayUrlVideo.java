/*
 * Plays a remote video full screen, built from Globals.basevideourl followed by the launching
 * intent's "vedio" extra. Autoplay is set before the path is loaded. If the path cannot be set,
 * the user sees an error and the activity closes.
 */
package com.calmeza.whatsad;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;

import java.io.IOException;

public class PlayUrlVideo extends BaseActivity {
    FullscreenVideoLayout videoLayout;
    Intent launchIntent;
    String videoUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_ur_video);
        videoLayout =findViewById(R.id.videoview);
        launchIntent=getIntent();
        // If the extra is missing, string concatenation appends the text "null" to the base URL.
        videoUrl= Globals.basevideourl+launchIntent.getStringExtra("vedio");

        videoLayout.setActivity(this);
        videoLayout.setShouldAutoplay(true);
        try {
            // An IOException here ends in a toast and finish(), so no playback is tried.
            videoLayout.setVideoPath(videoUrl);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "error, try again", Toast.LENGTH_LONG).show();
            finish();
        }
        videoLayout.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
    }

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
         super.onConfigurationChanged(config);
    }

}

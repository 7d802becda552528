package com.pelvilia.android;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvilia.android.util.CommonUtils;

/**
 * Plays one video from a URL, e.g. the home screen's "get started" video
 * (ImageUrlStore.getHomeScreenVideoUrl()). Closes when the video ends or when no URL is given.
 */
public class VideoActivity extends AppCompatActivity {

    /**
     * create and return Intent
     *
     * @param url - the video to play
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("video_url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);

        String url = getIntent().getStringExtra("video_url");
        if (CommonUtils.isNullOrEmpty(url)) {
            finish();
            return;
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}

/*
 * Plays a local video inside the shared base layout, taking its file path and title from the
 * launching intent's videoPath and videoName extras, with system media controls.
 */
package com.talmeno.lelewl.activity.chat.video;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

/**
 * 播放本地视频；extras: videoName, videoPath
 */
public class VideoPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        // activity_base must be inflated first, because the VideoView goes into its contentFrame
        // and the title goes into its title bar.
        setContentView(R.layout.activity_base);
        ((ViewGroup) findViewById(R.id.contentFrame)).addView(videoView);
        setTitle(getIntent().getStringExtra("videoName"));
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
        videoView.start();
    }
}

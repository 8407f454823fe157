/*
 * Plays a video full screen from the URL passed in EXTRA_VIDEO_URL. The progress bar shows until
 * the player reports ready in onPrepared, which hides it and starts playback. Any playback error
 * shows a toast and closes the screen a second later. Pausing the screen pauses the video, and
 * back finishes the screen and stops playback.
 */
package com.misafen.hitbeans;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoPlayerActivity extends BaseActivity implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    public static final String EXTRA_VIDEO_URL = "EXTRA_VIDEO_URL";
    private VideoView mVideoView;
    private ProgressBar mProgressBar;
    private MediaController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        mVideoView = (VideoView) findViewById(R.id.box_sidebar_videov);
        mProgressBar = (ProgressBar) findViewById(R.id.box_sidebar_video_progressbar);
        // 去除状态栏实现全屏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 如果有异常，出现提示并关闭页面
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mController = new MediaController(this);
        // The controller is attached but disabled, so its controls stay inert.
        mController.setEnabled(false);
        mController.setAnchorView(mVideoView);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setMediaController(mController);
        String uriString = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        try {
            Uri videoUri = Uri.parse(uriString);
            // Errors thrown while parsing or setting the URI are swallowed.
            mVideoView.setVideoURI(videoUri);
            mVideoView.requestFocus();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("TAG", "error :what:" + what + "|extra:" + extra);
        Toast.makeText(getApplicationContext(), R.string.video_error,
                Toast.LENGTH_SHORT).show();
        mVideoView.postDelayed(new Runnable() {

            @Override
            public void run() {
                onBackPressed();
            }
        }, 1000);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass is skipped, so no back transition is applied. Playback stops right after
        // finishing begins.
        finish();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mProgressBar.setVisibility(View.GONE);
        mVideoView.start();
    }

}

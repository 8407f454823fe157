/*
 * Records a short video with the Camera and MediaRecorder APIs. The camera opens when the preview
 * surface is created and is released when it is destroyed, and the record button switches between
 * startRecord and stopRecord. A Runnable posted on the progress bar every PROGRESS_STEP ms moves
 * the bar and stops recording at MAX_DURATION. The camera is unlocked for the recorder while
 * recording and locked again in releaseRecorder. OK moves on only if the recorded file exists.
 */
package com.misafen.hitbeans;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;

import com.misafen.hitbeans.utils.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录制短视频。录好后交给 CaptureVideoSelectCoverActivity 选封面；KEY_IS_NORMAL 原样传过去
 * (false: 参加活动，结果经 JoinActivityActivity 的静态字段带回)。
 */
public class CaptureVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

	// 最长录制时间 10s，由 mProgressRunnable 计时停止
	static final int MAX_DURATION = 10 * 1000;
	/**
	 * Tick length in ms: 10000 / 100 = 100 ticks for a full recording.
	 */
	static final int PROGRESS_STEP = 100;

	SurfaceView mSurfaceView;
	ProgressBar mProgressBar;
	/**
	 * Stays null when opening failed; startRecord then returns without doing anything.
	 */
	Camera mCamera;
	MediaRecorder mMediaRecorder;
	/**
	 * True only between a successful start and stopRecord. It guards every stopRecord call, since
	 * stopRecord assumes a live recorder.
	 */
	boolean isRecording = false;
	/**
	 * Set to a new path on each start and kept even if that start fails, which is why OK checks
	 * that the file exists.
	 */
	String video_path;
	/**
	 * Elapsed ms counted by mProgressRunnable, and also the progress bar's value.
	 */
	int recordTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_video);

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mSurfaceView.getHolder().addCallback(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		// The bar's maximum is in ms, so the progress equals recordTime directly.
		mProgressBar.setMax(MAX_DURATION);
		mProgressBar.setProgress(0);

		findViewById(R.id.capture_video_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isRecording) {
					stopRecord();
				} else {
					startRecord();
				}
			}
		});

		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping first finishes writing the file before it is checked and handed on.
				if (isRecording) {
					stopRecord();
				}
				// 没有录好的视频时不响应
				if (video_path != null && new File(video_path).exists()) {
					toSelectCover();
				}
			}
		});
	}

	protected void toSelectCover() {
		Intent mIntent = new Intent(this, CaptureVideoSelectCoverActivity.class);
		mIntent.putExtra(CaptureVideoSelectCoverActivity.KEY_PATH, video_path);
		mIntent.putExtra(CaptureVideoSelectCoverActivity.KEY_IS_NORMAL,
				getIntent().getBooleanExtra(CaptureVideoSelectCoverActivity.KEY_IS_NORMAL, true));
		startActivity(mIntent);
		// Finishing this screen means going back from the cover screen does not return here.
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	protected void openCamera(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			// A fixed 90° preview rotation, matching the 90° orientation hint set on the recorder.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// A partly opened camera is released so that mCamera reads null afterwards.
			releaseCamera();
		}
	}

	protected void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	protected void startRecord() {
		if (mCamera == null) {
			return;
		}
		// 每次录制一个新文件，不覆盖草稿里可能还在用的视频
		video_path = FileUtil.getTempPath(this) + "/sendVideo" + System.currentTimeMillis() + ".mp4";
		mMediaRecorder = new MediaRecorder();
		// The camera must be unlocked before MediaRecorder.setCamera; releaseRecorder locks it
		// again.
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		// The setters follow the order MediaRecorder requires: sources, then output format, then
		// encoders and sizes, then the output file.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setVideoSize(640, 480);
		mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setOutputFile(video_path);
		mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			// The recorder is released, which relocks the camera, and isRecording stays false.
			releaseRecorder();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releaseRecorder();
			return;
		}
		isRecording = true;
		recordTime = 0;
		mProgressBar.setProgress(0);
		// The first tick comes after 100 ms.
		mProgressBar.postDelayed(mProgressRunnable, PROGRESS_STEP);
	}

	protected void stopRecord() {
		// The tick is removed first so a pending one cannot call stopRecord again after the
		// recorder is gone.
		mProgressBar.removeCallbacks(mProgressRunnable);
		isRecording = false;
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// 录制时间太短时 stop 会失败，文件无效
			e.printStackTrace();
			new File(video_path).delete();
		}
		releaseRecorder();
	}

	protected void releaseRecorder() {
		if (mMediaRecorder != null) {
			// reset then release frees the recorder; relocking hands the camera back so the
			// preview keeps running for the next take.
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			if (mCamera != null) {
				mCamera.lock();
			}
		}
	}

	/**
	 * 更新进度条，到最长时间自动停止
	 */
	Runnable mProgressRunnable = new Runnable() {

		@Override
		public void run() {
			recordTime += PROGRESS_STEP;
			mProgressBar.setProgress(recordTime);
			// After 100 ticks recordTime reaches 10000 and recording stops; before that, each tick
			// posts the next one.
			if (recordTime >= MAX_DURATION) {
				stopRecord();
				showTip(R.string.capture_video_over);
			} else {
				mProgressBar.postDelayed(this, PROGRESS_STEP);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Recording stops when the screen loses the foreground; the camera itself is released in
		// surfaceDestroyed.
		if (isRecording) {
			stopRecord();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (isRecording) {
			stopRecord();
		}
		// Recording is stopped before the camera is released, because the recorder is still using
		// that camera.
		releaseCamera();
	}
}

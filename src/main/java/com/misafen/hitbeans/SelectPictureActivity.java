/*
 * Runs a camera preview screen that yields one image path, either from a capture or from a gallery
 * pick, and routes it by the KEY_TYPE mode. The TextureView listener sets up the camera through
 * CameraController when the surface is ready and closes it when the surface is destroyed. Captures
 * are refused until that setup has run. Captures arrive in mOnTakePictureFinished and gallery
 * picks in onActivityResult; each is routed by mode to the filter screen, to addPic, or (captures
 * only) straight back to the caller. An OK result for request code 10013 is passed through to this
 * activity's caller.
 */
package com.misafen.hitbeans;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import com.misafen.hitbeans.camera.CameraController;
import com.misafen.hitbeans.camera.CameraHelper;
import com.misafen.hitbeans.camera.CameraPreviewTextureView;
import com.misafen.hitbeans.localimageload.BitmapUtil;
import com.misafen.hitbeans.localimageload.ImageBean;
import com.misafen.hitbeans.localimageload.LocalImageTempDataController;
import com.misafen.hitbeans.utils.FileUtil;
import com.misafen.hitbeans.utils.ForwardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SelectPictureActivity extends BaseActivity implements TextureView.SurfaceTextureListener {
	public static final String KEY_TYPE = "KEY_TYPE";
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Modes read from KEY_TYPE. Their numbers differ from SelectPictureFilterActivity's constants
	 * with the same names, so the callbacks below map each mode to the filter screen's own
	 * constant instead of passing type on.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_JUST_CAPTURE = 1;
	
	public static final int TYPE_PUBLISH_ACTIVITY = 2;
	public static final int TYPE_JOIN_ACTIVITY = 3;
	
	public static final int TYPE_ADD_PIC = 4;
	
	/**
	 * Key under which capture-only mode returns the path; addPic uses the separate key
	 * "result_path" instead.
	 */
	public static final String KEY_RESULT_PATH = "KEY_RESULT_PATH";
	
	CameraController mCameraController;
	
    private CameraPreviewTextureView mTextureView;
	int type = 0;
	private Button flashMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra(KEY_TYPE, TYPE_NORMAL);
		mCameraController = new CameraController(this);
		mCameraController.setOnTakePictureFinished(mOnTakePictureFinished);
		
		setContentView(R.layout.activity_select_pic);
		
		mTextureView = (CameraPreviewTextureView) findViewById(R.id.surfaceView);
		mTextureView.setSurfaceTextureListener(this);

		flashMode = (Button) findViewById(R.id.flash_mode);
		flashMode.setText(R.string.flash_off);
		flashMode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// changeFlashMode returns the new state, shown on the button as 0 off, 1 on, 2
				// auto; any other value leaves the label unchanged.
				int state = mCameraController.changeFlashMode();
				switch (state) {
				case 0:
					flashMode.setText(R.string.flash_off);
					break;
				case 1:
					flashMode.setText(R.string.flash_on);
					break;
				case 2:
					flashMode.setText(R.string.flash_auto);
					break;

				}
			}
		});
		
		findViewById(R.id.take_picture_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                // Needs the temp directory and a camera already set up by
                // onSurfaceTextureAvailable; otherwise the tap is ignored. The capture goes to the
                // fixed IMG_ORIGIN.jpg and replaces any earlier one.
                if (file != null && isInitCamera) 
                    mCameraController.takeByAutoFocus(file.getAbsolutePath(), 1280, 720);
            }
        });
		
		// In capture-only mode the gallery button is hidden. onActivityResult has no branch for
		// that mode, so a pick there would do nothing.
		if (type != TYPE_JUST_CAPTURE) {
            findViewById(R.id.gallery_btn).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ForwardUtil.toSelectLocalPics(SelectPictureActivity.this, 1,0);
                }
            });
        }else if(type == TYPE_JUST_CAPTURE){
        	findViewById(R.id.gallery_btn).setVisibility(View.INVISIBLE);
        }
		
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });
        
        if(mCameraController.getCameraCount() > 1){
            findViewById(R.id.change_camera).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mCameraController.switchCamera(mTextureView.getSurfaceTexture());
                    CameraHelper.CameraInfo2 cameraInfo = mCameraController.getCameraInfo();
                    // Flash is disabled for the front camera and enabled otherwise.
                    if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                        flashMode.setEnabled(false);
                    }else{
                        flashMode.setEnabled(true);
                    }
                    
                }
            });
        }else{
            findViewById(R.id.change_camera).setVisibility(View.INVISIBLE);
        }
	}

	/**
	 * Set once the camera has been set up on the preview surface; the capture button checks it.
	 */
	boolean isInitCamera = false;
	CameraController.OnTakePictureFinished mOnTakePictureFinished = new CameraController.OnTakePictureFinished() {
		
		/*
		 *  當相機拍完照後的回呼
		 * */
		@Override
		public void onFinish(String path) {
			// Capture routing works like this. Capture-only returns the path directly.
			// PUBLISH_ACTIVITY returns it through addPic. NORMAL and JOIN_ACTIVITY open the filter
			// screen and close this one. ADD_PIC and any other mode open the filter screen for a
			// result and keep this screen open to receive it.
			if(type != TYPE_JUST_CAPTURE){
				if(type != TYPE_PUBLISH_ACTIVITY){
					if(type == TYPE_NORMAL){
						ForwardUtil.toPicFilter(SelectPictureActivity.this, path,SelectPictureFilterActivity.TYPE_NORMAL);
						finish();
					}else if(type == TYPE_JOIN_ACTIVITY){
						ForwardUtil.toPicFilter(SelectPictureActivity.this, path,SelectPictureFilterActivity.TYPE_JOIN_ACTIVITY);
						finish();
					}else {
						ForwardUtil.toPicFilterWithResult(SelectPictureActivity.this, path,SelectPictureFilterActivity.TYPE_ADD_PIC);
					}
				}else{
					addPic(path);	
				}
			}else{
				Intent mIntent = new Intent();
				mIntent.putExtra(KEY_RESULT_PATH, path);
				setResult(RESULT_OK, mIntent);
				finish();
			}
			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// An OK result for request code 10013 goes to this activity's caller unchanged, data
			// included, and the screen closes.
			if(requestCode == 10013){
				setResult(RESULT_OK, data);
				finish();
			}else{
				// Any other OK result is read as a gallery pick. Only the first selected image is
				// used, and an empty selection does nothing.
				ArrayList<ImageBean> images = LocalImageTempDataController.getSelectImageDatas();
				if (images.size() > 0) {
					ImageBean mImageBean = images.get(0);
					String path = mImageBean.getImagePath();
					// A wide picture is first re-encoded into IMG_ORIGIN.jpg, so the next screen
					// gets the scaled copy.
					path = scaleLocalPic(path);
					if(type == TYPE_NORMAL){
						ForwardUtil.toPicFilter(SelectPictureActivity.this, path, SelectPictureFilterActivity.TYPE_NORMAL);
						finish();
					}else if(type == TYPE_JOIN_ACTIVITY){
						ForwardUtil.toPicFilter(SelectPictureActivity.this, path,SelectPictureFilterActivity.TYPE_JOIN_ACTIVITY);
						finish();
					}else if(type == TYPE_PUBLISH_ACTIVITY){
						addPic(path);
					}else if(type == TYPE_ADD_PIC){
						ForwardUtil.toPicFilterWithResult(SelectPictureActivity.this, path,SelectPictureFilterActivity.TYPE_ADD_PIC);
					}
					
				}
			}
		}else{
			// A cancelled 10013 request cancels this screen too; a cancelled gallery pick leaves
			// the camera open.
			if(requestCode == 10013){
				setResult(RESULT_CANCELED);
				onBackPressed();
			}
		}

	}
	
	/**
	 * The bounds-only decode reads the header without allocating pixels. Images wider than 720 px
	 * are re-encoded at JPEG quality 100 into IMG_ORIGIN.jpg. On a write error, a temp directory
	 * that cannot be made, or a width of 720 or less, the original path is returned unchanged.
	 */
	protected String scaleLocalPic(String path){
		File mediaFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
		String resultPath = mediaFile != null ? mediaFile.getAbsolutePath() : null;
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, mOptions);
		int width = mOptions.outWidth;
		if(width > 720 && resultPath != null){
			try {
				Bitmap mBitmap =  BitmapUtil.getBitmapByUrl(1280, 720, path);
				FileOutputStream mFileOutputStream = new FileOutputStream(resultPath);
				try {
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, mFileOutputStream);
				} finally {
					// The stream is closed in finally so it is released even when compress throws;
					// that IOException is caught below and the original path is returned.
					mFileOutputStream.close();
				}
				return resultPath;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * Returns the path to the caller under "result_path" with RESULT_OK and leaves through
	 * onBackPressed.
	 */
	protected void addPic(String path) {
		Intent mIntent = new Intent();
		mIntent.putExtra("result_path", path);
		setResult(RESULT_OK, mIntent);
		onBackPressed();
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mCameraController != null){
            mCameraController.closeCamera();
        }
    }

	/**
	 * The parameter type shadows the activity's type field, so only the media type is compared
	 * here. The file names are fixed, so every call points at the same file and each new capture
	 * or scale overwrites the last. Returns null when the temp directory neither exists nor can be
	 * created, or for an unknown media type.
	 */
	private File getOutputMediaFile(int type) {
		File mediaFile = null;
		File mediaStorageDir = new File(FileUtil.getTempPath(this));

		if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
			if (type == MEDIA_TYPE_IMAGE) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_ORIGIN.jpg");
			} else if (type == MEDIA_TYPE_VIDEO) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_ORIGIN.mp4");
			}
		}
		return mediaFile;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mCameraController.setupCamera(surface);
		
		isInitCamera = true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
	    mCameraController.closeCamera();
		// Returning true lets the TextureView release the SurfaceTexture itself, since nothing
		// renders to it after the camera is closed.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}

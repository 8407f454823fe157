/*
 * Wraps an android.hardware.Camera for a preview drawn onto a SurfaceTexture and for still capture
 * to a file. setupCamera opens the current camera id through CameraHelper, configures preview
 * size, flash and focus in initCamera, then starts the preview. switchCamera releases the camera
 * and repeats setup with the next id. takeByAutoFocus uses takePicSafe to allow only one capture
 * in flight until the picture callback clears it, and closeCamera frees the camera.
 */
package com.misafen.hitbeans.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.WindowManager;

import com.misafen.hitbeans.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraController {
	private Camera mCamera;
	Context context;
	final String TAG = "CameraController";
	private CameraHelper mCameraHelper;
	// 0: off, 1: on, 2: auto
	private int flash_state = 0;
	  private int currentCameraId = 0;
	  
	  private int cameraCount = 0;
	  
	  OnTakePictureFinished mOnTakePictureFinished;
	  
	  /**
	   * False while an auto-focus capture is pending; the picture callback sets it back to true
	   * after restarting the preview.
	   */
	  protected boolean takePicSafe = true;

	  public void setOnTakePictureFinished(OnTakePictureFinished mOnTakePictureFinished) {
	    this.mOnTakePictureFinished = mOnTakePictureFinished;
	  }

	  /**
	   * Cycles the flash off → on → auto → off, applies it and restarts the preview, returning the
	   * new state (0, 1 or 2), or -1 when no camera is open.
	   */
	  public int changeFlashMode() {
		  if( null == mCamera ){
			  return -1;
		  }
		    Camera.Parameters mParameters = mCamera.getParameters();

		    switch (this.flash_state) {
		      case 0:
		        this.flash_state = 1;
		        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		        break;
		      case 1:
		        this.flash_state = 2;
		        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		        break;
		      case 2:
		        this.flash_state = 0;
		        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		        break;
		    }

		    mCamera.setParameters(mParameters);
		    mCamera.stopPreview();
		    mCamera.startPreview();
		return this.flash_state;

	  }

	  /**
	   * Picks the first size, in list order, whose width is at most two thirds of the display
	   * width, otherwise the last in the list. For a display 1080 pixels wide the limit is 720, so
	   * with widths 1920, 1280, 720 and 640 the 720 one is chosen.
	   */
	  protected Camera.Size getSize(List<Camera.Size> previewSize){

	        if (previewSize.size() != 1) {
	            Point mPoint = new Point();
	            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	            windowManager.getDefaultDisplay().getSize(mPoint);
	            int width = (int) (mPoint.x / 1.5);
	            Camera.Size chosen = previewSize.get(0);
	          
	            for (Camera.Size size : previewSize) {
	                chosen = size;
	                Log.e(TAG, "preView Size width:"+size.width+" , height: "+size.height);
	                if (width >= size.width){
	                    break;
	                }

	            }
	            return chosen;
	        }else {
	            return previewSize.get(0);
	        }
	
	  }
	  
      /**
       * Same rule as getSize but against the given width: the first size not wider than width,
       * else the last one.
       */
      protected Camera.Size getPictureSize(List<Camera.Size> pictureSize, int width){
    	  
    	  if (pictureSize.size() != 1) {
              Camera.Size chosen = pictureSize.get(0);
              
              for (Camera.Size size : pictureSize) {
                  chosen = size;
                  Log.e(TAG, "preView Size width:"+size.width+" , height: "+size.height);
                  if (width >= size.width){
                      break;
                  }

              }
              return chosen;
          }else {
              return pictureSize.get(0);
          }
	}
	protected void initCamera() {
		  if( null == mCamera ){
			  return;
		  }

		  mCameraHelper = new CameraHelper(context);

		    Camera.Parameters mParameters = mCamera.getParameters();

		    List<Camera.Size> previewSize =
		        mParameters.getSupportedPreviewSizes();
            Camera.Size mSize = getSize(previewSize);
            Log.e(TAG, "preView Size width:"+mSize.width+" , height: "+mSize.height);
		    mParameters.setPreviewSize(mSize.width,mSize.height);

		    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		    // Set continuous picture focus, if it's supported
		    if (mParameters.getSupportedFocusModes()
		        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
		      mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		    }



		    mCamera.setParameters(mParameters);
		    // The preview is rotated 90 degrees whichever camera is open.
		    mCamera.setDisplayOrientation(90);
	}


	public int getCameraCount(){
		return this.cameraCount;
	}


	/**
	 * Counts 0 to 2 cameras, one for a back and one for a front camera, as reported by
	 * CameraHelper.
	 */
	public CameraController(Context context) {
		super();
		this.context = context;
		mCameraHelper = new CameraHelper(context);

		if (mCameraHelper.hasBackCamera()) {
			cameraCount += 1;
		}
		if (mCameraHelper.hasFrontCamera()) {
			cameraCount += 1;
		}
	}

	public void setupCamera(SurfaceTexture surface) {
		mCamera = mCameraHelper.openCamera(currentCameraId);
		// initCamera runs before the texture is attached so preview size and focus mode are set
		// before startPreview; if openCamera gives null, both steps do nothing.
		initCamera();		
		try {
			 if( null != mCamera ){
				 mCamera.setPreviewTexture(surface);
				 mCamera.startPreview();
			 }
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public void switchCamera(SurfaceTexture surface) {
		if( null == mCamera ){
			return;
		}
		mCamera.stopPreview();
		mCamera.release();
		
		// Steps through camera ids modulo the helper's camera count; with two cameras the id goes
		// 0, 1, 0.
		currentCameraId = (currentCameraId + 1) % mCameraHelper.getNumberOfCameras();
		setupCamera(surface);
	}
	
	public void takeByAutoFocus(final String path,final int pictureWidth,final int pictureHeight){
		
		// A second call while the first focus-and-capture is still running is ignored; the capture
		// runs whether or not focus succeeded.
		if( this.takePicSafe == true && null != this.mCamera){
			
			this.takePicSafe = false;
			this.mCamera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera camera) {
					takePicture(path, pictureWidth, pictureHeight);
				}
			});
		}
	}

	public CameraHelper.CameraInfo2 getCameraInfo(){
		final CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
		this.mCameraHelper.getCameraInfo(currentCameraId, cameraInfo);

		return cameraInfo;
	}

	public void takePicture(final String path,final int pictureWidth,final int pictureHeight){
		if( null == mCamera ){
			return;
		}
		
		final Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
		Camera.Size mSize = getPictureSize(pictureSizes,pictureWidth);
		params.setPictureSize(mSize.width, mSize.height);

		// The rotation goes into the picture parameters so the saved image matches the display
		// orientation of the current camera.
		params.setRotation(mCameraHelper.getCameraDisplayOrientation(this.context, currentCameraId));
		mCamera.setParameters(params);
		
		mCamera.takePicture(null, null, new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// Taking a picture stops the preview; with it running again the next one can be taken.
				camera.startPreview();
				takePicSafe = true;

				// The JPEG bytes overwrite any file at path; the listener hears of it only after a
				// successful write, and failures are only logged.
				File pictureFile = new File(path);

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(pictureFile);
					fos.write(data);
					fos.close();

					if( null != mOnTakePictureFinished){
						mOnTakePictureFinished.onFinish(path);
					}
				} catch (FileNotFoundException e) {
					Log.d(TAG, "File not found: " + e.getMessage());
				} catch (IOException e) {
					Log.d(TAG, "Error accessing file: " + e.getMessage());
				} finally {
					FileUtil.closeSilently(fos);
				}

			}
		});

	}

	public void closeCamera(){
		if( null != this.mCamera ){
			this.mCamera.stopPreview();
			this.mCamera.release();        // release the camera for other applications
			// Cleared so later calls see no camera and return early.
			this.mCamera = null;
		}
	}
	
	public interface OnTakePictureFinished{
		public void onFinish(String path);
	}
}

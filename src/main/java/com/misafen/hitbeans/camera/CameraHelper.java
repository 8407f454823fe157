/*
 * Wraps static Camera calls: finding camera ids by facing, opening a camera with failures turned
 * into null, and working out the preview rotation for the current display rotation. The class
 * holds no camera, so callers own and release whatever openCamera returns.
 */
package com.misafen.hitbeans.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

/**
 * 对 android.hardware.Camera 的简单封装：查询摄像头、打开摄像头、计算显示方向
 */
public class CameraHelper {

    final String TAG = "CameraHelper";
    Context context;

    public CameraHelper(Context context) {
        this.context = context;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public boolean hasFrontCamera() {
        return getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
    }

    public boolean hasBackCamera() {
        return getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK) != -1;
    }

    /**
     * Returns the first id with the matching facing, or -1 when there is none, such as on a device
     * with no front camera.
     */
    private int getCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /**
     * 打不开（没有这个摄像头或被占用）时返回 null
     */
    public Camera openCamera(int id) {
        try {
            return Camera.open(id);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + id + " failed: " + e.getMessage());
            return null;
        }
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Only facing is copied; the other CameraInfo fields are not.
        cameraInfo.facing = info.facing;
    }

    /**
     * 当前屏幕方向下摄像头画面要转的角度（前置摄像头按镜像计算）
     */
    public int getCameraDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Maps the display rotation to degrees; any other value leaves 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: add, then mirror. For orientation 270 with display 90: (270 + 90) %
            // 360 = 0, then (360 - 0) % 360 = 0. With display 0 it gives 270, then 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Back camera: subtract, adding 360 to keep the result non-negative. For orientation
            // 90 with display 270: (90 - 270 + 360) % 360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * 摄像头信息：facing 为 1 是前置，0 是后置
     */
    public static class CameraInfo2 {
        public int facing;
    }
}

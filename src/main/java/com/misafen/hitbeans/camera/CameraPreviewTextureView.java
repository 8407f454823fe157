/*
 * A plain TextureView with the three standard constructors, so it can be built from code or
 * inflated from layout XML, with or without a style.
 */
package com.misafen.hitbeans.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 拍照界面的预览画面，SurfaceTexture 交给 CameraController 显示预览
 */
public class CameraPreviewTextureView extends TextureView {

    public CameraPreviewTextureView(Context context) {
        super(context);
    }

    public CameraPreviewTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreviewTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

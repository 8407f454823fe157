/*
 * Keeps a watermark rectangle in view coordinates that handleMotion moves or resizes according to
 * the current mode, always pushed back inside the image rectangle given to setup. After each
 * change keepInside runs and the owning ImageView is invalidated, so its drawing pass calls draw.
 * draw converts the rectangle into bounds relative to the top-left of the displayed image and
 * paints the drawable there. Nothing moves or draws until setup has supplied the rectangles and a
 * drawable has been set.
 */
package com.misafen.hitbeans.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片上可以拖动、双指缩放的水印，由 WatermarkImageView 画出和驱动。
 * 水印 drawable 的 bounds 相对于 ImageView 中显示出来的图片左上角（view 像素），
 * 保存时按图片与显示的比例缩放后画到原图上。
 */
public class Watermark {

	public enum ModifyMode {
		/**
		 * With None, handleMotion ignores all input.
		 */
		None, Move, Grow
	}

	// 水印最小边长（view 像素）
	private static final float MIN_SIZE = 20f;

	private ImageView mImageView;
	private ModifyMode mMode = ModifyMode.None;
	private boolean mShow = true;
	private Drawable mWatermarkDrawable;

	// 可放水印的区域
	private Rect mImageRect;
	// 水印所在的区域，view 坐标
	private RectF mCropRect;
	private boolean mMaintainAspectRatio;

	public Watermark(ImageView imageView) {
		// The view is used to read the displayed drawable and image matrix, and it is invalidated
		// after every change.
		mImageView = imageView;
	}

	/**
	 * m 是图片到 view 的矩阵，这里区域都已经是 view 坐标
	 */
	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
		// Copies are kept, so later moves never alter the caller's rectangles.
		mImageRect = new Rect(imageRect);
		mCropRect = new RectF(cropRect);
		mMaintainAspectRatio = maintainAspectRatio;
	}

	public void setMode(ModifyMode mode) {
		mMode = mode;
	}

	public boolean isShow() {
		return mShow;
	}

	public void setShow(boolean show) {
		mShow = show;
	}

	public void setWatermarkDrawable(Drawable drawable) {
		mWatermarkDrawable = drawable;
		if (drawable != null) {
			// Only a non-null drawable triggers a repaint.
			mImageView.invalidate();
		}
	}

	public Drawable getWatermardDrawable() {
		return mWatermarkDrawable;
	}

	/**
	 * Move 模式下 dx、dy 是移动的距离；Grow 模式下 dx 是缩放比例（edge 1 放大，8 缩小）。
	 */
	public void handleMotion(int edge, float dx, float dy) {
		// Before setup there is no rectangle, so motion is ignored.
		if (mCropRect == null) {
			return;
		}
		if (mMode == ModifyMode.Move) {
			moveBy(dx, dy);
		} else if (mMode == ModifyMode.Grow) {
			// With a fixed aspect ratio the same factor is applied to both axes.
			growBy(dx, mMaintainAspectRatio ? dx : dy);
		}
	}

	private void moveBy(float dx, float dy) {
		mCropRect.offset(dx, dy);
		keepInside();
		mImageView.invalidate();
	}

	private void growBy(float scaleX, float scaleY) {
		float w = mCropRect.width() * scaleX;
		float h = mCropRect.height() * scaleY;
		// 不能比图片区域大，也不能太小
		float maxScale = Math.min(mImageRect.width() / w, mImageRect.height() / h);
		// Example: an image area of 400x300 and a target of 500x200 give maxScale = min(0.8, 1.5)
		// = 0.8, which yields 400x160. Both sides shrink together, so the shape is kept.
		if (maxScale < 1f) {
			w *= maxScale;
			h *= maxScale;
		}
		// Example: a target of 10x40 gives minScale = max(2, 0.5) = 2, which raises it to 20x80.
		float minScale = Math.max(MIN_SIZE / w, MIN_SIZE / h);
		if (minScale > 1f) {
			w *= minScale;
			h *= minScale;
		}
		float cx = mCropRect.centerX();
		float cy = mCropRect.centerY();
		// Resizes about the current centre; keepInside then shifts the rectangle back if it has
		// crossed an edge.
		mCropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
		keepInside();
		mImageView.invalidate();
	}

	private void keepInside() {
		float dx = 0;
		float dy = 0;
		// Moves the rectangle without resizing it, by the overshoot on each axis; on each axis the
		// left or top edge is checked first.
		if (mCropRect.left < mImageRect.left) {
			dx = mImageRect.left - mCropRect.left;
		} else if (mCropRect.right > mImageRect.right) {
			dx = mImageRect.right - mCropRect.right;
		}
		if (mCropRect.top < mImageRect.top) {
			dy = mImageRect.top - mCropRect.top;
		} else if (mCropRect.bottom > mImageRect.bottom) {
			dy = mImageRect.bottom - mCropRect.bottom;
		}
		mCropRect.offset(dx, dy);
	}

	/**
	 * 在 view 上画水印，同时更新 drawable 的 bounds（相对显示图片的左上角）
	 */
	public void draw(Canvas canvas) {
		if (mWatermarkDrawable == null || mCropRect == null) {
			return;
		}
		RectF imageOnView = getImageOnView();
		// Drawable bounds are integers, so each edge is rounded after being taken relative to the
		// displayed image.
		mWatermarkDrawable.setBounds(Math.round(mCropRect.left - imageOnView.left),
				Math.round(mCropRect.top - imageOnView.top),
				Math.round(mCropRect.right - imageOnView.left),
				Math.round(mCropRect.bottom - imageOnView.top));
		// save and restore keep the translation from affecting anything the view draws afterwards.
		canvas.save();
		canvas.translate(imageOnView.left, imageOnView.top);
		mWatermarkDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * ImageView 中图片实际显示的区域，view 坐标
	 */
	private RectF getImageOnView() {
		RectF rect = new RectF();
		Drawable image = mImageView.getDrawable();
		if (image != null) {
			rect.set(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
			// Uses the view's current image matrix, so the result follows however that view has
			// fitted or zoomed the image.
			mImageView.getImageMatrix().mapRect(rect);
		}
		// The matrix maps into the content area, so adding the padding gives view coordinates.
		// With no drawable this leaves an empty rectangle at the padding corner.
		rect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
		return rect;
	}
}

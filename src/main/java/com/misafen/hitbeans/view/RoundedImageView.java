package com.misafen.hitbeans.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 可以画成圆形或圆角的网络图片
 */
public class RoundedImageView extends NetworkImageView {

	private RoundDrawer mRoundDrawer = new RoundDrawer();

	private int mTargetWidth;
	private int mTargetHeight;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOval(boolean oval) {
		mRoundDrawer.oval = oval;
		invalidate();
	}

	public void setCornerRadius(float radius) {
		mRoundDrawer.cornerRadius = radius;
		invalidate();
	}

	/**
	 * 图片要显示的大小，布局是 wrap_content 时按这个大小测量
	 */
	public void setTargetSize(int width, int height) {
		mTargetWidth = width;
		mTargetHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mTargetWidth > 0 && mTargetHeight > 0) {
			setMeasuredDimension(resolveSize(mTargetWidth, widthMeasureSpec),
					resolveSize(mTargetHeight, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mRoundDrawer.draw(this, canvas)) {
			super.onDraw(canvas);
		}
	}

	/**
	 * 用 BitmapShader 把 ImageView 当前显示的位图画成圆形或圆角，RoundedLocalImageView 也用它。
	 */
	static class RoundDrawer {

		boolean oval = false;
		float cornerRadius = 0;

		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		private final Matrix mShaderMatrix = new Matrix();
		private final RectF mRect = new RectF();
		private BitmapShader mShader;
		private Bitmap mShaderBitmap;

		/**
		 * 返回 false 表示不需要圆角或不是位图，由 ImageView 自己画
		 */
		boolean draw(ImageView view, Canvas canvas) {
			if (!oval && cornerRadius <= 0) {
				return false;
			}
			Drawable d = view.getDrawable();
			if (!(d instanceof BitmapDrawable)) {
				return false;
			}
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
				return false;
			}
			if (bitmap != mShaderBitmap) {
				mShaderBitmap = bitmap;
				mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				mPaint.setShader(mShader);
			}

			// 位图 -> drawable 边界 -> ImageView 的图片矩阵 -> 加上 padding
			mRect.set(d.getBounds());
			mShaderMatrix.setScale(mRect.width() / bitmap.getWidth(), mRect.height() / bitmap.getHeight());
			mShaderMatrix.postTranslate(mRect.left, mRect.top);
			mShaderMatrix.postConcat(view.getImageMatrix());
			mShaderMatrix.postTranslate(view.getPaddingLeft(), view.getPaddingTop());
			mShader.setLocalMatrix(mShaderMatrix);

			// 实际显示的区域，超出 view 的部分裁掉
			view.getImageMatrix().mapRect(mRect);
			mRect.offset(view.getPaddingLeft(), view.getPaddingTop());
			if (!mRect.intersect(view.getPaddingLeft(), view.getPaddingTop(),
					view.getWidth() - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom())) {
				return true;
			}
			if (oval) {
				canvas.drawOval(mRect, mPaint);
			} else {
				canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, mPaint);
			}
			return true;
		}
	}
}

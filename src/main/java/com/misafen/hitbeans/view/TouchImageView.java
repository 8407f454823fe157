/*
 * Shows a drawable through an image matrix that starts fitted and centred in the padded content
 * area, and lets the user pinch, double-tap and drag to zoom between that fitted size and three
 * times it. Each touch event goes to the scale detector first. While no pinch is in progress, the
 * same event also goes to the gesture detector, which handles taps, double taps and scrolls. Every
 * change is made by zoom or a translation, then fixTranslation re-centres or clamps the edges,
 * then setImageMatrix applies the result. resetMatrix runs again whenever the image or the view
 * size changes, and the mBaseScale it records is the reference for every relative-scale check,
 * including the one in canScrollHorizontally.
 */
package com.misafen.hitbeans.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大/还原、放大后拖动的 ImageView。单击会调用 OnClickListener。
 * 没有放大时横向拖动交给外层 ViewPager。
 */
public class TouchImageView extends ImageView {

	/**
	 * Upper bound on scale relative to the fitted size; zoom clamps every result into the range 1
	 * to MAX_SCALE.
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix mMatrix;
	/**
	 * Reused buffer for Matrix.getValues, so getScale allocates nothing on each touch event.
	 */
	private final float[] mValues = new float[9];
	// 适应 view 时的缩放比例
	private float mBaseScale = 1f;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		// The scale type is set on super so the matrix scale type is in force; ImageView applies
		// setImageMatrix only in MATRIX mode.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Called only once the detector has ruled out a second tap, so a double tap never
				// also fires the click listener.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A 1% tolerance, because scale products after zooming back rarely land on exactly
				// 1. Anything within 1% of the fitted size counts as not zoomed, and the next
				// double tap zooms in.
				if (getRelativeScale() > 1.01f) {
					resetMatrix();
				} else {
					// From the fitted size this doubles the scale around the tapped point; zoom
					// still clamps to MAX_SCALE.
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getRelativeScale() > 1.01f) {
					// distanceX and distanceY are the old position minus the new one, so negating
					// them moves the image with the finger.
					mMatrix.postTranslate(-distanceX, -distanceY);
					fixTranslation();
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
		// Does nothing until there is a drawable and a non-zero size; setImageDrawable and
		// onSizeChanged call it again once those exist.
		resetMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	private int getContentWidth() {
		// The matrix maps into this padded content area, which is why zoom subtracts the left and
		// top padding from touch points.
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getContentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * 图片居中适应 view
	 */
	private void resetMatrix() {
		// 父类构造函数里会调 setImageDrawable，那时还没初始化
		if (mMatrix == null) {
			// The ImageView constructor can call setImageDrawable before init has created the
			// matrix; returning here skips that early call.
			return;
		}
		Drawable d = getDrawable();
		int vw = getContentWidth();
		int vh = getContentHeight();
		// Returns before layout, without a drawable, or for a drawable with no intrinsic size,
		// since none of these gives a rectangle to fit.
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, vw, vh);
		// CENTER keeps the aspect ratio, fits the whole image and centres it. For example, a
		// 1000x500 image in a 500x500 area gets scale 0.5 and shows as 500x250, moved down by 125.
		mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		// Recorded straight after fitting, so the relative scale is exactly 1 after every reset.
		mBaseScale = getScale();
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		// Only the X scale is read; this class only ever applies equal scales on both axes, so it
		// stands for both.
		return mValues[Matrix.MSCALE_X];
	}

	private float getRelativeScale() {
		return getScale() / mBaseScale;
	}

	private void zoom(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		float scale = getRelativeScale();
		// Example: at relative scale 2.5 with a pinch factor of 1.5, the result 3.75 is clamped to
		// 3, so the factor becomes 3 / 2.5 = 1.2. Pinching below the fitted size stops at 1.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		// The focus arrives in view coordinates and is shifted by the padding into the matrix's
		// content coordinates.
		mMatrix.postScale(factor, factor, focusX - getPaddingLeft(), focusY - getPaddingTop());
		fixTranslation();
		setImageMatrix(mMatrix);
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		// Maps the drawable's intrinsic bounds through the matrix to find where the image appears;
		// a drawable must be present.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * 图片比 view 小的方向居中，比 view 大的方向不留空白
	 */
	private void fixTranslation() {
		RectF rect = getDisplayRect();
		int vw = getContentWidth();
		int vh = getContentHeight();
		float dx = 0;
		float dy = 0;
		// If the image is narrower than the area, it is centred. Example: area 500 wide, image 300
		// wide at left 40 gives dx = (500 - 300) / 2 - 40 = 60, so the image moves to left 100.
		if (rect.width() <= vw) {
			dx = (vw - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			// If the image is wider than the area, whichever edge has pulled inside is moved back
			// to the border, so no blank margin shows.
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	/**
	 * 放大后还没拖到边时不让 ViewPager 翻页
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		// When not zoomed, the enclosing pager may always take a horizontal swipe.
		if (getDrawable() == null || getRelativeScale() <= 1.01f) {
			return false;
		}
		RectF rect = getDisplayRect();
		if (direction > 0) {
			// A positive direction asks whether image content lies past the right edge. The 1
			// pixel slack keeps float rounding at the border from blocking page turns.
			return rect.right > getContentWidth() + 1;
		} else {
			return rect.left < -1;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index bits, so a second finger touching down is
		// recognised whatever its index.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
				&& getParent() != null) {
			// 双指缩放时不让外层拦截
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		// Gestures are skipped during a pinch, so the moving fingers are not also treated as a
		// drag.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Always consumes the event, so this view keeps receiving the rest of the gesture.
		return true;
	}
}

/*
 * Shows an image with a movable, resizable watermark drawn over it. On each size change it works
 * out the rectangle the picture fills and gives it, with a starting square, to the Watermark.
 * Touch events then become Watermark mode changes and handleMotion calls: one finger drags it, two
 * fingers pinch it. pointerCount, lastX, lastY and oldDist carry state from one touch event to the
 * next. setWatermark and a drawable have to be in place before the first size change, because
 * onSizeChanged uses both.
 */
package com.misafen.hitbeans.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class WatermarkImageView extends ImageView {

	public WatermarkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public WatermarkImageView(Context context) {
		super(context);
	}

	Watermark mWatermark;

	public void setWatermark(Watermark watermark) {
		mWatermark = watermark;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int originHeight = getDrawable().getIntrinsicHeight();

		int originWidth = getDrawable().getIntrinsicWidth();

		int targetW, targetH;
		if (originHeight > originWidth) {
			targetH = h;
			targetW = (h * originWidth) / originHeight;
		} else {
			targetW = w;
			targetH = (w * originHeight) / originWidth;
		}

		// The starting square's side is half the image's shorter side (100 in that example), and
		// the square sits at the image's top-left corner, giving (0,50,100,150).
		int cropHeight = Math.min(targetW, targetH);
		cropHeight = cropHeight / 2;
		int cropWidth = cropHeight;

		int x = (w - targetW) / 2;
		int y = (h - targetH) / 2;
		// The image rect is the shown picture, without the bands around it.
		Rect imageRect = new Rect(x, y, x + targetW, y + targetH);
		RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
		mWatermark.setup(new Matrix(), imageRect, cropRect, true);
		invalidate();

	}

	// number of pointers currently down
	int pointerCount = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mWatermark != null) {
			// Masking removes the pointer index, so secondary-finger events match the POINTER
			// cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				pointerCount = 1;

				lastX = event.getX();
				lastY = event.getY();
				mWatermark.setMode(Watermark.ModifyMode.Move);

				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				pointerCount++;
				// Stores the starting finger distance that later pinch moves are compared against.
				oldDist = spacing(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				pointerCount--;
				// A finger that stays down leads the drag from here: it is index 0 once this one is
				// gone.
				int stay = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(stay);
				lastY = event.getY(stay);
				break;
			case MotionEvent.ACTION_UP:
				pointerCount = 0;
				mWatermark.setMode(Watermark.ModifyMode.None);
				break;
			case MotionEvent.ACTION_CANCEL:
				pointerCount = 0;
				mWatermark.setMode(Watermark.ModifyMode.None);
				break;
			case MotionEvent.ACTION_MOVE:
				if (pointerCount >= 2) {
					mWatermark.setMode(Watermark.ModifyMode.Grow);
					float newDist = spacing(event);
					// Changes of 1 pixel or less are ignored. A larger change passes the ratio of
					// new to old distance, e.g. 100 to 120 gives 1.2, with one code for growing
					// and another for shrinking. oldDist is then reset so that the next ratio
					// builds on this one.
					if (newDist > oldDist + 1) {
						mWatermark.handleMotion(1, newDist / oldDist, newDist / oldDist);
						oldDist = newDist;
					} else if (newDist < oldDist - 1) {
						mWatermark.handleMotion(8, newDist / oldDist, newDist / oldDist);
						oldDist = newDist;
					}
				} else {

					mWatermark.setMode(Watermark.ModifyMode.Move);
					// Passes how far the finger moved since the previous event.
					mWatermark.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
				}
				// Updated in both branches so that the next move is measured from this event.
				lastX = event.getX();
				lastY = event.getY();
				break;

			}
		}
		// Asks for a redraw even when there is no watermark, and always consumes the event so the
		// rest of the gesture keeps arriving.
		postInvalidate();
		return true;
	}

	private int motionEdge;

	float oldDist;
	private float lastX, lastY;

	/**
	 * Distance between the first two pointers. It is only called when at least two fingers are
	 * down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The watermark is drawn after the image, so it appears on top.
		super.onDraw(canvas);
		if (mWatermark != null) {
			if (mWatermark.isShow()) {
				mWatermark.draw(canvas);
			}
		}
	}

}

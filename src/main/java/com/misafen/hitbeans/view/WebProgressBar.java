/*
 * Fills a rectangle from the left edge across a percentage of the width, and repaints whenever the
 * progress, the colour or a reset changes it.
 */
package com.misafen.hitbeans.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条，按 0-100 的进度从左画到右
 */
public class WebProgressBar extends View {

	private Paint mPaint;
	private int mProgress = 0;

	public WebProgressBar(Context context) {
		this(context, null);
	}

	public WebProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xFF33B5E5);
	}

	public void setProgressBarColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public void onProgress(int progress) {
		// Clamped to 0 to 100. For example, 150 fills the full width and -5 fills nothing.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void reset() {
		mProgress = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Dividing by a float keeps fractions. For example, a width of 1080 at 33 fills 356.4
		// pixels.
		canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
	}
}

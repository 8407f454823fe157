/*
 * Horizontal row of page-indicator dots. addView(int) rebuilds the row with the given number of
 * image views. setCurrent then gives one index the white background and every other dot the gray
 * one, so it expects addView to have created the dots first.
 */
package com.misafen.hitbeans.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.misafen.hitbeans.R;

public class ImagePageView extends LinearLayout {

	public ImagePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public ImagePageView(Context context) {
		this(context, null);
	}

	/**
	 * 添加指定数目的圆点
	 * 
	 * @param size
	 *            指定数目
	 */
	public void addView(int size) {
		// Clearing first means a second call with a new count replaces the dots instead of
		// appending to them.
		removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView mImageView = new ImageView(getContext());
			// Weight 1 shares any spare width evenly among the dots, and the 5 px side margins
			// keep them apart.
			LayoutParams mLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			mLayoutParams.setMargins(5, 0, 5, 0);
			addView(mImageView, mLayoutParams);
		}
	}

	/**
	 * 将指定位置的圆点设为高亮，其余设为灰色
	 * 
	 * @param position
	 *            位置
	 */
	public void setCurrent(int position) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Position must lie between 0 and count-1; the highlighted dot is styled after the
			// loop, so a position outside that range has no child to highlight.
			if (i != position) {
				((ImageView) getChildAt(i))
						.setBackgroundResource(R.drawable.photo_view_grayicon);
			}
		}
		((ImageView) getChildAt(position))
				.setBackgroundResource(R.drawable.photo_view_whiteicon);
	}

}

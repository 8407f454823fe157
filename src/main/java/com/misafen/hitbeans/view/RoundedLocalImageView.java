package com.misafen.hitbeans.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 本地图片（资源、文件）用的圆形/圆角 ImageView
 */
public class RoundedLocalImageView extends ImageView {

	private RoundedImageView.RoundDrawer mRoundDrawer = new RoundedImageView.RoundDrawer();

	public RoundedLocalImageView(Context context) {
		super(context);
	}

	public RoundedLocalImageView(Context context, AttributeSet attrs) {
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

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mRoundDrawer.draw(this, canvas)) {
			super.onDraw(canvas);
		}
	}
}

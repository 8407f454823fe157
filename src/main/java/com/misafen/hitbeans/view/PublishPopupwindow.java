/*
 * Full-width popup that offers ways to publish: text, pictures or video. The type given at
 * construction decides which options appear and is passed on to the screen that each option
 * launches. Tapping an option first dismisses the popup, then starts the matching screen from the
 * constructor's activity with request code 1000. Tapping the popup background only dismisses it.
 */
package com.misafen.hitbeans.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.misafen.hitbeans.CaptureVideoActivity;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.SelectPictureActivity;
import com.misafen.hitbeans.utils.ForwardUtil;

/**
 * 注意：发布类的popupwindow
 * 
 * 
 */

public class PublishPopupwindow extends PopupWindow {
	Context context;
	/**
	 * The default is only a starting value, because the constructor always assigns the passed
	 * type.
	 */
	int type = TYPE_ADD_POST;
	public final static int TYPE_ADD_POST = 0;
	public final static int TYPE_JOIN_ACTIVITY = 1;
	public final static int TYPE_JOIN_ACTIVITY_ONLY_PIC = 2;
	public final static int TYPE_JOIN_ACTIVITY_ONLY_VIDEO = 3;
	String activityId;

	public PublishPopupwindow(final Activity context, int height, int type) {
		this.context = context;
		this.type = type;
		View view = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_publish, null);
		// The non-null transparent background, together with outside-touchable and focusable, lets
		// touches outside the popup and the back key close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(height);
		// Taps on the root view that no child handles close the popup.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PublishPopupwindow.this.dismiss();
			}
		});
		// The TYPE_JOIN_ACTIVITY modes offer no text entry; the picture-only and video-only ones
		// offer only their own option.
		if (type != TYPE_ADD_POST) {
			view.findViewById(R.id.write_word_area).setVisibility(View.GONE);
		}
		if (type == TYPE_JOIN_ACTIVITY_ONLY_PIC) {
			view.findViewById(R.id.send_video).setVisibility(View.GONE);
		} else if (type == TYPE_JOIN_ACTIVITY_ONLY_VIDEO) {
			view.findViewById(R.id.send_pic).setVisibility(View.GONE);
		}
		view.findViewById(R.id.write_word).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PublishPopupwindow.this.dismiss();
						// The popup type is passed along to ForwardUtil.toSendWord.
						ForwardUtil.toSendWord(context, type);
					}
				});
		view.findViewById(R.id.send_pic).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PublishPopupwindow.this.dismiss();
						Intent mIntent = new Intent(context,
								SelectPictureActivity.class);
						if (type != TYPE_ADD_POST) {// 发送活动照片
							mIntent.putExtra("KEY_TYPE", SelectPictureActivity.TYPE_JOIN_ACTIVITY);
						}
						// Pictures and video both use request code 1000, so the activity's
						// onActivityResult gets the same code for either.
						context.startActivityForResult(mIntent, 1000);
						if (context instanceof Activity) {
							context.overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
						}
					}
				});
		view.findViewById(R.id.send_video).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PublishPopupwindow.this.dismiss();
						Intent mIntent = new Intent(context,
								CaptureVideoActivity.class);
						// In post mode no extra is sent; every other type sets KEY_IS_NORMAL to
						// false.
						if (type != TYPE_ADD_POST) {
							mIntent.putExtra("KEY_IS_NORMAL", false);
						}
						context.startActivityForResult(mIntent, 1000);
						if (context instanceof Activity) {
							context.overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
						}
					}
				});
		setContentView(view);
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Exceptions from showing are printed and swallowed, so callers never see the failure.
		try {
			super.showAtLocation(parent, gravity, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		// Dismiss failures are likewise printed and ignored. Each option calls dismiss before
		// starting its screen, so a failure here does not stop the screen from opening.
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

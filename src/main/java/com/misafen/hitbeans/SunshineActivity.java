/*
 * Hosts either the online or the offline list fragment, chosen by an int extra that defaults to
 * online. onCreate sets the title, swaps the matching fragment into the container, hides the other
 * publish button and wires the visible one. That button opens the publish screen with request code
 * 1000 (online) or 1001 (offline), or the login screen when no user is logged in. When the publish
 * screen returns, onActivityResult maps the request code to a position and changeTab refreshes the
 * fragment created for this type; the other fragment field stays null.
 */
package com.misafen.hitbeans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.fragments.SunshineOfflineFragment;
import com.misafen.hitbeans.fragments.SunshineOnlineFragment;
import com.misafen.hitbeans.utils.ForwardUtil;

public class SunshineActivity extends BaseActivity {

	public final static String KEY_ACTIVITY_TYPE = "KEY_ACTIVITY_TYPE";
	public final static String KEY_ACTIVITY_FORUM_TITLE = "KEY_ACTIVITY_FORUM_TITLE";
	public final static String KEY_ACTIVITY_PERMISSON = "KEY_ACTIVITY_PERMISSON";
	SunshineOnlineFragment mSunshineOnlineFragment;
	SunshineOfflineFragment nSunshineOfflineFragment;

	public final static int TYPE_ONLINE = 1;
	public final static int TYPE_OFFLINE = 2;

	public final static String KEY_ACTIVITY_FORUM_ID = "KEY_ACTIVITY_FORUM_ID";

	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives TYPE_ONLINE; any value other than 1 or 2 matches no case below, so
		// no fragment is added and no publish listener is set.
		type = getIntent().getIntExtra(KEY_ACTIVITY_TYPE, TYPE_ONLINE);
		setContentView(R.layout.activity_sunshine);
		findViewById(R.id.back_area).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView mTextView = (TextView) findViewById(R.id.title);
		switch (type) {
		case TYPE_ONLINE:
			mTextView.setText(R.string.sunshine_title);
			TextView mTextBlockTitle = (TextView) findViewById(R.id.block_title);
			// Final because the publish click listener captures it and sends it on as the forum
			// id.
			final String id = getIntent().getStringExtra(KEY_ACTIVITY_FORUM_ID);
			String blockTitle = getIntent().getStringExtra(KEY_ACTIVITY_FORUM_TITLE);
			// The permission extra defaults to 1 and is handed to the online fragment.
			int publishType = getIntent().getIntExtra(KEY_ACTIVITY_PERMISSON, 1);
			mTextBlockTitle.setText(blockTitle);
			mSunshineOnlineFragment = SunshineOnlineFragment.getFragment(id, publishType);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, mSunshineOnlineFragment)
					.commitAllowingStateLoss();
			findViewById(R.id.btn_publish_offline).setVisibility(View.GONE);
			findViewById(R.id.btn_publish_online).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserInfoController mUserInfoController = new UserInfoController(SunshineActivity.this);
					if (mUserInfoController.isUserLogin()) {
						Intent mIntent = new Intent(SunshineActivity.this, PublishActivityActivity.class);
						mIntent.putExtra("KEY_TYPE", PublishActivityActivity.TYPE_ONLINE);
						mIntent.putExtra("KEY_FORUM_ID", id);
						// 1000 is the code onActivityResult maps to position 0, the online
						// fragment.
						startActivityForResult(mIntent, 1000);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} else {
						ForwardUtil.toLogin(SunshineActivity.this);
					}
				}
			});

			break;
		case TYPE_OFFLINE:
			mTextView.setText(R.string.sunshine_title2);
			nSunshineOfflineFragment = new SunshineOfflineFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.container, nSunshineOfflineFragment)
					.commitAllowingStateLoss();

			findViewById(R.id.btn_publish_offline).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserInfoController mUserInfoController = new UserInfoController(SunshineActivity.this);
					if (mUserInfoController.isUserLogin()) {
						Intent mIntent = new Intent(SunshineActivity.this, PublishActivityActivity.class);
						mIntent.putExtra("KEY_TYPE", PublishActivityActivity.TYPE_OFFLINE);
						// 1001 maps to position 1, the offline fragment.
						startActivityForResult(mIntent, 1001);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} else {
						ForwardUtil.toLogin(SunshineActivity.this);
					}
				}
			});

			findViewById(R.id.btn_publish_online).setVisibility(View.GONE);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so returning from the publish screen in any way triggers a
		// refresh.
		if (requestCode == 1000) {
			// 点击了线上发布按钮
			changeTab(0);
		} else if (requestCode == 1001) {
			// 点击了线下发布按钮
			changeTab(1);
		}
	}

	/**
	 * Each fragment field is null unless this activity was opened with its type, hence the null
	 * checks before refresh.
	 */
	protected void changeTab(int position) {

		switch (position) {
		case 0:
			if (mSunshineOnlineFragment != null) {
				mSunshineOnlineFragment.refresh();
			}
			break;
		case 1:
			if (nSunshineOfflineFragment != null) {
				nSunshineOfflineFragment.refresh();
			}
			break;
		}

	}

}

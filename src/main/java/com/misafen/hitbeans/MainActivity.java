/*
 * Hosts the four-tab main screen. One click listener either swaps the tab's fragment into the
 * content area through showContent or, when that tab is already current, asks its fragment to
 * reload. The currentIndex field ties this together, since setStates, refreshTab, onActivityResult
 * and onResume all branch on it. A message badge is fetched on resume and then every 15 seconds by
 * a background thread that onResume starts and onPause stops. Back presses exit only when two
 * arrive within 1.5 seconds.
 */
package com.misafen.hitbeans;

import com.misafen.hitbeans.setting.UrlConstant;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.SystemController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.fragments.CenterFragment;
import com.misafen.hitbeans.fragments.HomeFragment;
import com.misafen.hitbeans.fragments.MessageFragment;
import com.misafen.hitbeans.fragments.SearchFragment;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.requests.PostRequest;
import com.misafen.hitbeans.responses.MessageBadgeResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.utils.UpdateController;
import com.misafen.hitbeans.view.PublishPopupwindow;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	SystemController mSystemController;
	UserInfoController mUserInfoController;

	/**
	 * Index of the tab on screen; it starts at 0, which is SEARCH, so the search tab is shown
	 * first.
	 */
	int currentIndex = 0;

	final String HOME_TAG = "HOME_TAG";
	final String SEARCH_TAG = "SEARCH_TAG";
	final String CENTER_TAG = "CENTER_TAG";
	final String MESSAGE_TAG = "MESSAGE_TAG";

	/**
	 * Tab indices used by currentIndex, showContent, setStates and refreshTab; tab1 maps to SEARCH
	 * (0) and tab2 to HOME (1), so the numbers don't follow the button order.
	 */
	final int HOME = 1;
	final int SEARCH = 0;
	final int CENTER = 2;
	final int MESSAGE = 3;

	HomeFragment mHomeFragment;
	CenterFragment mCenterFragment;
	MessageFragment messageFragment;
	SearchFragment mSearchFragment;

	// btns
	ImageView mHomeBtn;
	ImageView mSearchBtn;
	ImageView mAddBtn;
	ImageView mCenterBtn;
	ImageView mMessageBtn;

	TextView messageNumber;

	/**
	 * Back presses counted within the current 1.5 second window; it is incremented on the UI
	 * thread and reset to 0 by TimeResetBackKeyTask on its own thread, hence volatile.
	 */
	volatile int pressBackCount = 0;

	/**
	 * Request code passed to every login redirect; onActivityResult reloads data only for this
	 * code combined with RESULT_OK.
	 */
	int loginRequstCode = 1291;
	/**
	 * Checksum from the latest badge response, held in memory and written to SystemController only
	 * when the messages tab is opened.
	 */
	String checkSum;

	TimeResetBackKeyTask mTimeResetTask;
	TimeCheckMessageTask mTimeCheckMessageTask;

	/**
	 * Static flag that makes the next onResume reload the current tab once; it is cleared in
	 * onCreate and again when consumed.
	 */
	static boolean needRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needRefresh = false;
		// Picks up fragments the fragment manager restored after recreation, so showContent reuses
		// them instead of creating new ones under the same tag.
		mHomeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME_TAG);
		mCenterFragment = (CenterFragment) getSupportFragmentManager().findFragmentByTag(CENTER_TAG);
		messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag(MESSAGE_TAG);
		mSearchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(SEARCH_TAG);

		mUserInfoController = new UserInfoController(this);
		mSystemController = new SystemController(this);
		// Seeds checkSum with the stored value, so opening messages before any badge response
		// arrives writes back the same checksum.
		checkSum = mSystemController.getMessageCheckSum();

		setContentView(R.layout.activity_hit_heans_main);

		initViews();

		showContent(currentIndex);

		UpdateController mUpdateController = new UpdateController(this);
		mUpdateController.checkUpdate(false);
	}

	protected void initViews() {
		mHomeBtn = (ImageView) findViewById(R.id.home_btn);
		findViewById(R.id.tab1).setOnClickListener(mTabClickListener);
		mSearchBtn = (ImageView) findViewById(R.id.search_btn);
		findViewById(R.id.tab2).setOnClickListener(mTabClickListener);
		mAddBtn = (ImageView) findViewById(R.id.add_btn);
		mAddBtn.setOnClickListener(mTabClickListener);
		mCenterBtn = (ImageView) findViewById(R.id.center_btn);
		findViewById(R.id.tab3).setOnClickListener(mTabClickListener);
		mMessageBtn = (ImageView) findViewById(R.id.message_btn);
		findViewById(R.id.tab4).setOnClickListener(mTabClickListener);
		messageNumber = (TextView) findViewById(R.id.message_number);
		messageNumber.setVisibility(View.INVISIBLE);
	}

	/**
	 * The open publish popup, or null; while it is non-null, any tab click, back press or pause
	 * only dismisses it.
	 */
	PublishPopupwindow mPublishPopupwindow;
	View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// A click while the popup is open just closes it and does not switch tabs, so the user
			// has to click again.
			if (mPublishPopupwindow != null) {
				mPublishPopupwindow.dismiss();
				mPublishPopupwindow = null;
			} else
				switch (id) {
				case R.id.tab1:
					// Tapping the tab already on screen reloads its fragment in place instead of
					// replacing it.
					boolean isRefresh = false;
					if (currentIndex == SEARCH)
						isRefresh = true;
					else
						showContent(SEARCH);

					if (isRefresh == true && mSearchFragment != null)
						mSearchFragment.refreshRightNow();
					break;
				case R.id.tab2:
					isRefresh = false;
					if (currentIndex == HOME)
						isRefresh = true;
					else
						showContent(HOME);

					if (isRefresh == true && mHomeFragment != null)
						mHomeFragment.refreshRightNow();
					break;
				case R.id.add_btn:
					if (mPublishPopupwindow == null) {
						// Only logged-in users get the popup; it is given the content area's
						// height and anchored at the bottom left, offset by the button's height.
						if (mUserInfoController.isUserLogin())
							{
							mPublishPopupwindow = new PublishPopupwindow(MainActivity.this, findViewById(R.id.content)
									.getHeight(), PublishPopupwindow.TYPE_ADD_POST);
							mPublishPopupwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, v.getHeight());
							mPublishPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
									mPublishPopupwindow = null;

								}
							});
							// Clears the static tag target on PublishContentActivity so a post
							// started from this popup has no preselected tag.
							PublishContentActivity.tagIdTarget = null;
							PublishContentActivity.tagNameTarget = null;
						}
					}
					// Logged-out users are sent to login for a result; a successful login comes
					// back through onActivityResult.
					if (!mUserInfoController.isUserLogin())
						ForwardUtil.toLoginByForResult(MainActivity.this, loginRequstCode);
					break;
				case R.id.tab3:
					// 判断是否登陆
					if (mUserInfoController.isUserLogin()) {
						isRefresh = false;
						if (currentIndex == CENTER)
							isRefresh = true;
						else
							showContent(CENTER);
						if (isRefresh == true && mCenterFragment != null)
							mCenterFragment.refreshRightNow();
					} else
						ForwardUtil.toLoginByForResult(MainActivity.this, loginRequstCode);
					break;
				case R.id.tab4:
					if (mUserInfoController.isUserLogin()) {
						// Opening messages hides the badge, marks every message read on the server
						// and stores the latest polled checksum, which the next badge request then
						// sends.
						messageNumber.setVisibility(View.INVISIBLE);
						markReaded();
						mSystemController.setMessageCheckSum(checkSum);
						isRefresh = false;
						if (currentIndex == MESSAGE)
							isRefresh = true;
						else
							showContent(MESSAGE);
						if (isRefresh == true && messageFragment != null)
							messageFragment.refreshRightNow();
					} else
						ForwardUtil.toLoginByForResult(MainActivity.this, loginRequstCode);
					break;
				default:
					break;
				}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login, every fragment created so far has its last load time reset to
		// 0; only a current search or home tab is refreshed immediately.
		if (requestCode == loginRequstCode && resultCode == RESULT_OK) {
			// 重新加载数据
			if (mHomeFragment != null)
				mHomeFragment.setLastLoadTime(0);

			if (mSearchFragment != null)
				mSearchFragment.setLastLoadTime(0);

			if (mCenterFragment != null)
				mCenterFragment.setLastLoadTime(0);

			if (messageFragment != null)
				messageFragment.setLastLoadTime(0);

			if (currentIndex == SEARCH || currentIndex == HOME)
				refreshTab(currentIndex);
		}
	}

	protected void loadMessagNumber() {

		// For logged-out users no request is made and the badge stays hidden.
		if (new UserInfoController(this).isUserLogin()) {
			HashMap<String, String> params = new HashMap<>();
			String checksum = mSystemController.getMessageCheckSum();
			// An empty checksum is sent when none is stored, so the parameter is always present.
			if (!TextUtils.isEmpty(checksum))
				params.put("checksum", checksum);
			else
				params.put("checksum", "");
			GetRequest mGetRequest = new GetRequest(this, UrlConstant.MESSAGE_BADGE_URL, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.e("response", "response : " + response);
							MessageBadgeResponse messageBadgeResponse = FastJsonUtil.fromJson(response,
									MessageBadgeResponse.class);
							if (messageBadgeResponse.isOk()) {
								// For example, badge 5 shows "5", badge 120 shows "N", and 0 hides
								// the view; the new checksum stays in memory until the messages
								// tab is opened.
								int baadge = messageBadgeResponse.getData().getBadge();
								checkSum = messageBadgeResponse.getData().getChecksum();
								if (baadge > 0) {
									messageNumber.setVisibility(View.VISIBLE);
									if (baadge <= 99)
										messageNumber.setText("" + baadge);
									else
										messageNumber.setText("N");
								} else
									messageNumber.setVisibility(View.INVISIBLE);
							} else
								Log.e("onResponse", "error : " + messageBadgeResponse.getError());

						}
					}, new Response.ErrorListener() {

						// Network failures are ignored, and the badge keeps its last state until
						// the next poll.
						@Override
						public void onErrorResponse(VolleyError error) {}
					});
			mGetRequest.setForceRefresh(true);
			VolleyController.mQueue.add(mGetRequest);
		} else
			messageNumber.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reloads the fragment for a tab index only if that fragment exists; the center tab uses
	 * checkout instead of refresh, and unknown indices do nothing.
	 */
	protected void refreshTab(int position) {
		switch (position) {
		case SEARCH:
			if (mSearchFragment != null)
				mSearchFragment.refresh();
			break;
		case HOME:
			if (mHomeFragment != null)
				mHomeFragment.refresh();
			break;
		case CENTER:
			if (mCenterFragment != null)
				mCenterFragment.checkout();
			break;
		case MESSAGE:
			if (messageFragment != null)
				messageFragment.refresh();
			break;

		default:
			break;
		}
	}

	protected void setStates(int position) {
		// Clears all four tab backgrounds first so only the selected one stays highlighted; for
		// example, index 1 (HOME) highlights tab2.
		findViewById(R.id.tab1).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.tab2).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.tab3).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.tab4).setBackgroundColor(Color.TRANSPARENT);
		switch (position) {
		case SEARCH:
			findViewById(R.id.tab1).setBackgroundColor(getResources().getColor(R.color.tab_select));
			break;
		case HOME:
			findViewById(R.id.tab2).setBackgroundColor(getResources().getColor(R.color.tab_select));
			break;
		case CENTER:
			findViewById(R.id.tab3).setBackgroundColor(getResources().getColor(R.color.tab_select));
			break;
		case MESSAGE:
			findViewById(R.id.tab4).setBackgroundColor(getResources().getColor(R.color.tab_select));
			break;

		default:
			break;
		}
	}

	protected void markReaded() {
		// Sends the user id object with messIds set to "all"; the response is only logged, and a
		// failure changes nothing on screen.
		JSONObject postContent = ParamsUtil.getUserIdObject(this);
		try {
			postContent.put("messIds", "all");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostRequest mPostRequest = new PostRequest(UrlConstant.MESSAGE_READ_MARK_URL,
				new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("response", "response : " + response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("onErrorResponse", "error : " + error);

			}
		});
		mPostRequest.setPostContent(postContent);
		mPostRequest.setForceRefresh(true);
		VolleyController.mQueue.add(mPostRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the popup and stops badge polling while the screen is hidden; onResume starts a
		// fresh polling thread.
		if (mPublishPopupwindow != null) {
			mPublishPopupwindow.dismiss();
			mPublishPopupwindow = null;
		}
		stopCheck();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetches the badge at once, because the polling thread waits 15 seconds before its first
		// request.
		loadMessagNumber();

		startCheck();

		// The flag is consumed even when the message tab is current, and in that case nothing
		// reloads.
		if (needRefresh == true) {
			needRefresh = false;

			if (currentIndex == SEARCH || currentIndex == HOME || currentIndex == CENTER)
				refreshTab(currentIndex);
		}

	}

	@Override
	public void onBackPressed() {
		if (mPublishPopupwindow != null) {
			mPublishPopupwindow.dismiss();
			mPublishPopupwindow = null;
		} else {
			// The first press shows the exit tip, and a second press before the reset thread
			// clears the count finishes the activity. A reset thread starts only when none is
			// running, so the 1.5 seconds are counted from the press that started it.
			pressBackCount++;
			if (pressBackCount == 2) {
				finish();
			} else if (pressBackCount == 1) {
				showTip(R.string.exit_press_again);
			}
			if (mTimeResetTask == null || mTimeResetTask.isStart() == false) {
				mTimeResetTask = new TimeResetBackKeyTask();
				mTimeResetTask.start();
			}
		}
	}

	/**
	 * Records the tab and highlights it, creates its fragment on first use with its fixed index,
	 * tells the fragment the current index, then places it in the content area.
	 */
	protected void showContent(int index) {
		currentIndex = index;
		setStates(currentIndex);

		switch (index) {
		case SEARCH:
			if (mSearchFragment == null) {
				mSearchFragment = new SearchFragment();
				mSearchFragment.setIndex(SEARCH);
			}
			mSearchFragment.setCurrentIndex(currentIndex);
			showFragement(mSearchFragment, SEARCH_TAG);
			break;
		case HOME:
			if (mHomeFragment == null) {
				mHomeFragment = HomeFragment.getInstance(HomeFragment.TYPE_HOME, UrlConstant.HOME_URL, null);
				mHomeFragment.setIndex(HOME);
			}
			mHomeFragment.setCurrentIndex(currentIndex);
			showFragement(mHomeFragment, HOME_TAG);
			break;
		case CENTER:
			if (mCenterFragment == null) {
				mCenterFragment = CenterFragment.getInstance(null, false);
				mCenterFragment.setIndex(CENTER);
			}
			mCenterFragment.setCurrentIndex(currentIndex);
			showFragement(mCenterFragment, CENTER_TAG);
			break;
		case MESSAGE:
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
				messageFragment.setIndex(MESSAGE);
			}
			messageFragment.setCurrentIndex(currentIndex);
			showFragement(messageFragment, MESSAGE_TAG);
			break;

		default:
			break;
		}
	}

	protected void showFragement(Fragment mFragment, String tag) {
		// replace removes whichever tab fragment was shown, so only one tab fragment is attached
		// at a time; commitAllowingStateLoss lets the switch go through even after state has been
		// saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, mFragment, tag).commitAllowingStateLoss();
	}

	/**
	 * Background timer that closes the double-press exit window.
	 */
	class TimeResetBackKeyTask extends Thread {
		boolean isStart = false;

		public boolean isStart() {
			return isStart;
		}

		@Override
		public void run() {
			super.run();
			// isStart turns true only once run begins, not when start is called.
			isStart = true;
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Any presses counted during the 1.5 seconds are forgotten, so the next press shows
			// the tip again.
			pressBackCount = 0;
			isStart = false;
		}
	}

	/**
	 * Polling thread that wakes every second and, on every 15th tick, posts loadMessagNumber to
	 * the UI thread because that method touches views.
	 */
	class TimeCheckMessageTask extends Thread {
		/**
		 * Volatile so that close, called from the UI thread, is seen by the loop at its next
		 * check.
		 */
		volatile boolean isCheckingGo = true;

		public void close() {
			isCheckingGo = false;
		}

		@Override
		public void run() {
			// Counts one-second ticks: ticks 1 to 14 do nothing, tick 15 loads the badge and
			// resets the count to 0.
			int i = 0;
			while (isCheckingGo) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
				if (i == 15) { // 检测间隔 15s
					i = 0;
					// Checked again after sleeping so that a task closed during the wait posts
					// nothing.
					if (isCheckingGo)
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadMessagNumber();

							}
						});
				}
			}
		}
	}

	/**
	 * Starts a thread only if none is held, so repeated resumes without a pause don't start a
	 * second one.
	 */
	void startCheck() {
		if (mTimeCheckMessageTask == null) {
			mTimeCheckMessageTask = new TimeCheckMessageTask();
			mTimeCheckMessageTask.start();
		}
	}

	/**
	 * Signals the thread to end and drops the reference; the thread exits within about a second,
	 * and a later startCheck creates a new one.
	 */
	void stopCheck() {
		if (mTimeCheckMessageTask != null) {
			mTimeCheckMessageTask.close();
			mTimeCheckMessageTask = null;
		}
	}
}

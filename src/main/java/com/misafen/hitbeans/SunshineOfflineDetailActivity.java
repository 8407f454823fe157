/*
 * Shows one offline activity's details and its not-yet-checked-in users in a pull-to-refresh list,
 * and drives joining and checking in. loadContent fetches the activity; a first-page response
 * replaces mActivityDetailModel and resets the bottom button, while a next-page response appends
 * users and moves the next-page URL. After each response items is rebuilt: a head row, then, when
 * there are users, a sign header and rows of up to four users. Join (POST with paidCoins, possibly
 * after an option fragment) and check-in (PATCH) share one success listener that reloads the page
 * on success, and every request shares mErrorListener.
 */
package com.misafen.hitbeans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.adapters.SunshineOfflineDetailAdapter;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityDetailModel;
import com.misafen.hitbeans.datamodel.CoinGroupModel;
import com.misafen.hitbeans.datamodel.MediaModel;
import com.misafen.hitbeans.datamodel.OfflineActivityInfo;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.fragments.ActivitySelectOptionFragment;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.requests.PatchRequest;
import com.misafen.hitbeans.requests.PostRequest;
import com.misafen.hitbeans.responses.ActivityDetailResponse;
import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.utils.TextUIUtil;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SunshineOfflineDetailActivity extends BaseActivity {

	public final static String KEY_ACTVITY_ID = "KEY_ACTVITY_ID";

	public final static String KEY_ACTIVTIY_URL = "KEY_ACTIVTIY_URL";

	XListView mListView;

	String activityId;
	String url;

	TextView bottomBtn;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
	}

	/**
	 * Either extra may be absent; getUrl falls back to a URL built from the id when no URL was
	 * passed.
	 */
	protected void getId() {
		activityId = getIntent().getStringExtra(KEY_ACTVITY_ID);
		url = getIntent().getStringExtra(KEY_ACTIVTIY_URL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getId();
		setContentView(R.layout.activity_sunshine_offline_detail);
		mListView = (XListView) findViewById(R.id.content_list);
		mListView.setXListViewListener(mListViewListener);
		mListView.setDividerHeight(0);
		mListView.setAdapter(new SunshineOfflineDetailAdapter(this, new ArrayList<OfflineActivityInfo>()));
		bottomBtn = (TextView) findViewById(R.id.btn_join_in);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadContent();
		mSunshineOfflineDetailAdapter = new SunshineOfflineDetailAdapter(this, items);
		mSunshineOfflineDetailAdapter.setOnClickListener(mClickListener);
		mListView.setAdapter(mSunshineOfflineDetailAdapter);

	}

	XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			loadContent();
		}

		@Override
		public void onLoadMore() {
			// Load-more is enabled only by showViews after a model is set, so the model exists
			// here.
			loadNext(mActivityDetailModel.getUnCheckInUsersNextUrl());
		}
	};
	ActivityDetailModel mActivityDetailModel;

	class SuccessListener implements Response.Listener<String> {
		// 是否加载下一页
		boolean isNext = false;

		public SuccessListener(boolean isNext) {
			this.isNext = isNext;
		}

		@Override
		public void onResponse(String response) {
			Log.d("Response", response);
			// Responses that arrive after the activity starts finishing are dropped without
			// touching views.
			if (!isFinishing()) {
				stopLoading();
				mListView.stopLoadMore();
				ActivityDetailResponse mActivityDetailResponse = FastJsonUtil.fromJson(response,
						ActivityDetailResponse.class);
				if (mActivityDetailResponse.isOk()) {
					showViews(mActivityDetailResponse, isNext);
				} else {
					showTip(mActivityDetailResponse.getError());
				}
			}
		}
	}

	/**
	 * Shared by the detail, next-page, check-in and join requests, so it clears the loading dialog
	 * and the list's refresh and load-more states.
	 */
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			showTip(R.string.error_net);
			cancelLoading();
			stopLoading();
			mListView.stopLoadMore();
		}
	};

	protected void loadContent() {
		// Posted so it runs after the list is laid out: hide the footer, scroll to the top, show
		// the refresh header, then send the request 350 ms later.
		mListView.post(new Runnable() {

			@Override
			public void run() {
				mListView.hideFooterView();
				mListView.setSelection(0);
				mListView.startRefresh();
				mListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						GetRequest mActivityDetialRequest = new GetRequest(SunshineOfflineDetailActivity.this,
								getUrl(), null, new SuccessListener(false), mErrorListener);
						mActivityDetialRequest.setForceRefresh(true);
						VolleyController.mQueue.add(mActivityDetialRequest);
					}
				}, 350);
			}
		});
	}

	protected void loadNext(String url) {
		GetRequest mActivityDetialRequest = new GetRequest(SunshineOfflineDetailActivity.this, url, null,
				new SuccessListener(true), mErrorListener);
		mActivityDetialRequest.setForceRefresh(true);
		VolleyController.mQueue.add(mActivityDetialRequest);
	}

	/**
	 * The refresh header is closed 300 ms after the response rather than at once.
	 */
	protected void stopLoading() {
		if (mListView != null) {
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.stopRefresh();
				}
			}, 300);
		}
	}

	protected String getUrl() {
		// A non-empty URL from the intent wins over the id-based one.
		return TextUtils.isEmpty(url) ? UrlConstant.getOneActivityUrl(activityId) : url;
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any other view carries an OfflineActivityInfo tag; the head row's action opens the
			// organizer's page, while a user row uses its index to pick which user to phone.
			if (v.getId() == R.id.image_activity) {
				toActivityPic();
			} else {
				OfflineActivityInfo mOfflineActivityInfo = (OfflineActivityInfo) v.getTag();
				if (mOfflineActivityInfo.action == OfflineActivityInfo.ACTION_ACTIVITY_USER_ICON) {
					ForwardUtil.toWorkmateCenter(SunshineOfflineDetailActivity.this, mActivityDetailModel.getUser());
				} else {
					int index = mOfflineActivityInfo.index;
					UserModel mUserModel = mOfflineActivityInfo.users.get(index);
					ForwardUtil.callSomeOne(SunshineOfflineDetailActivity.this, mUserModel.getPhone());
				}
			}
		}
	};

	public void toActivityPic() {
		ArrayList<MediaModel> mediaModels = mActivityDetailModel.getMedia();
		// With no media nothing opens.
		if (mediaModels.size() > 0) {
			ForwardUtil.openImages(this, mediaModels);
		}
	}

	SunshineOfflineDetailAdapter mSunshineOfflineDetailAdapter;

	ArrayList<OfflineActivityInfo> items = new ArrayList<OfflineActivityInfo>();

	protected void showViews(ActivityDetailResponse mActivityDetailResponse, boolean isNext) {
		// A first page replaces the model and takes the id from the response, so later check-in
		// and join URLs use it even when the page was opened by URL; a next page only appends
		// users and updates the next-page URL.
		if (!isNext) {
			mActivityDetailModel = mActivityDetailResponse.getData().getActivity();
			activityId = mActivityDetailModel.getId();
			initBottomBtnState();
		} else {
			ArrayList<UserModel> mUnCheckUserModels = mActivityDetailResponse.getData().getUnCheckInUsers();
			if (mUnCheckUserModels != null) {
				mActivityDetailModel.getUnCheckInUsers().addAll(mUnCheckUserModels);
			}
			mActivityDetailModel.setUnCheckInUsersNextUrl(mActivityDetailResponse.getData().getUnCheckInUsersNextUrl());
		}
		// The row list is rebuilt from scratch on every response, including after appending a
		// page.
		items.clear();
		updateDatas();
		mSunshineOfflineDetailAdapter.notifyDataSetChanged();
		// An empty next-page URL means the last page is loaded, so pull-to-load is switched off.
		if (TextUtils.isEmpty(mActivityDetailModel.getUnCheckInUsersNextUrl())) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
	}

	protected void initBottomBtnState() {
		if (mActivityDetailModel != null) {

			// 判断本次活动是否过期
			String endAt = mActivityDetailModel.getEndAt();
			// An ended activity shows the over-time state and no click action whatever the join or
			// check-in state.
			boolean isOverTime = TextUIUtil.isOverTime(endAt);

			String beginAt = mActivityDetailModel.getBeginAt();
			// 是否需要签到
			boolean isNeedCheckIn = TextUtils.isEmpty(beginAt) ? false : TextUIUtil.isOverTime(beginAt);

			if (isOverTime) {
				// 活动时间已经过期
				bottomBtn.setOnClickListener(null);
				bottomBtn.setText(R.string.sunshine_activity_over_time);
				bottomBtn.setBackgroundResource(R.drawable.sign_activity_btn_bg);
				return;
			}
			// 判断是否加入
			boolean isJoinIn = "1".equals(mActivityDetailModel.getIsJoinIn());
			if (isJoinIn) {
				if (!isNeedCheckIn) {
					// 不需要签到
					bottomBtn.setText(R.string.sunshine_activity_had_joined);
					bottomBtn.setBackgroundResource(R.drawable.sign_activity_btn_bg);
					bottomBtn.setOnClickListener(null);
				} else {
					// 需要签到
					boolean isChechIn = "1".equals(mActivityDetailModel.getIsCheckIn());
					if (isChechIn) {
						// 已经签到
						bottomBtn.setOnClickListener(null);
						bottomBtn.setText(R.string.sunshine_activity_checkin);
						bottomBtn.setBackgroundResource(R.drawable.sign_activity_btn_bg);
					} else {
						// 没有签到
						bottomBtn.setText(R.string.sunshine_activity_sign_in);
						bottomBtn.setBackgroundResource(R.drawable.join_activity_btn_bg);
						bottomBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								UserInfoController mUserInfoController = new UserInfoController(
										SunshineOfflineDetailActivity.this);
								if (mUserInfoController.isUserLogin()) {
									// Check-in is a PATCH to the activity's check-in URL; its
									// success reloads the page so the button shows the checked-in
									// state.
									startLoading();
									PatchRequest mPatchRequest = new PatchRequest(SunshineOfflineDetailActivity.this,
											UrlConstant.getOneActivityCheckInUrl(activityId), null,
											mCheckInAndJoinInSuccessListener, mErrorListener);
									mPatchRequest.setForceRefresh(true);
									VolleyController.mQueue.add(mPatchRequest);
								} else {
									ForwardUtil.toLogin(SunshineOfflineDetailActivity.this);
								}
							}
						});
					}
				}
			} else {
				// 没有加入
				bottomBtn.setText(R.string.sunshine_activity_join_in);
				bottomBtn.setBackgroundResource(R.drawable.join_activity_btn_bg);
				bottomBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserInfoController mUserInfoController = new UserInfoController(
								SunshineOfflineDetailActivity.this);
						if (mUserInfoController.isUserLogin()) {
							AlertDialog.Builder mBuilder = new AlertDialog.Builder(SunshineOfflineDetailActivity.this);
							mBuilder.setTitle(R.string.offline_join_dialog_title);
							mBuilder.setMessage(R.string.offline_join_activity_tip);
							mBuilder.setPositiveButton(R.string.offline_join_yes,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											join();
										}
									});
							mBuilder.setNegativeButton(R.string.offline_join_no, null);
							mBuilder.show();

						} else {
							ForwardUtil.toLogin(SunshineOfflineDetailActivity.this);
						}
					}
				});
			}
		}
	}

	/**
	 * Shared by join and check-in: on success the whole page is reloaded so the button and user
	 * rows reflect the new server state.
	 */
	Response.Listener<String> mCheckInAndJoinInSuccessListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			if (!isFinishing()) {
				cancelLoading();
				Log.d("response", "response :" + response);
				BasicResponse mBasicResponse = FastJsonUtil.fromJson(response, BasicResponse.class);
				if (mBasicResponse.isOk()) {
					loadContent();
				} else {
					showTip(mBasicResponse.getError());
				}
			}
		}
	};

	protected void join() {
		ArrayList<CoinGroupModel> coinGroupModels = mActivityDetailModel.getCoinGroups();
		// Without coin groups the join is sent at once with 0 paid coins.
		if (coinGroupModels == null || coinGroupModels.isEmpty()) {
			// 没有付费选项, 直接发送加入请求
			sendJoinRequst(0);
			return;
		}
		// With coin groups, a selection fragment replaces the container and its confirm callback
		// sends the chosen coin amount.
		ActivitySelectOptionFragment activitySelectOptionFragment = ActivitySelectOptionFragment
				.getInstance(mActivityDetailModel);
		activitySelectOptionFragment.setOnConfirmClickListener(onOptionConfirmClick);
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
				.replace(R.id.container, activitySelectOptionFragment).commitAllowingStateLoss();

	}

	ActivitySelectOptionFragment.OnConfirmClickListener onOptionConfirmClick = new ActivitySelectOptionFragment.OnConfirmClickListener() {

		@Override
		public void onConfirmClick(int coin) {
			sendJoinRequst(coin);
		}
	};

	protected void sendJoinRequst(int coin) {
		try {
			startLoading();
			PostRequest mPostRequest = new PostRequest(UrlConstant.getOneActivityPostUrl(activityId),
					mCheckInAndJoinInSuccessListener, mErrorListener);
			// The body is the user id object plus paidCoins.
			JSONObject jsonObject = ParamsUtil.getUserIdObject(this);
			jsonObject.put("paidCoins", coin);
			mPostRequest.setPostContent(jsonObject);
			mPostRequest.setForceRefresh(true);
			VolleyController.mQueue.add(mPostRequest);
		} catch (Exception e) {
			e.printStackTrace();
			cancelLoading();
		}
	}

	protected void updateDatas() {
		// The head row is always the first item, even when no users are listed.
		OfflineActivityInfo mActivityInfo = new OfflineActivityInfo();
		mActivityInfo.type = SunshineOfflineDetailAdapter.TYPE_ACTIVITY_HEAD;
		mActivityInfo.action = OfflineActivityInfo.ACTION_ACTIVITY_USER_ICON;
		mActivityInfo.mActivityDetailModel = mActivityDetailModel;
		items.add(mActivityInfo);

		ArrayList<UserModel> mUnCheckUserModels = mActivityDetailModel.getUnCheckInUsers();
		if (mUnCheckUserModels != null && mUnCheckUserModels.size() > 0) {
			int size = mUnCheckUserModels.size();
			OfflineActivityInfo mSignHeadInfo = new OfflineActivityInfo();
			mSignHeadInfo.type = SunshineOfflineDetailAdapter.TYPE_SIGN_HEAD;
			items.add(mSignHeadInfo);
			addUnCheckedUserModel(size, mUnCheckUserModels);
		}
	}

	protected void addUnCheckedUserModel(int size, ArrayList<UserModel> mUnCheckUserModels) {
		// 每行最多4个用户
		int line = size / 4 + (size % 4 == 0 ? 0 : 1);
		int index = 0;
		for (int i = 0; i < line; i++) {
			int i1 = index++;
			int i2 = index++;
			int i3 = index++;
			int i4 = index++;
			OfflineActivityInfo mActivityInfo = new OfflineActivityInfo();
			mActivityInfo.type = SunshineOfflineDetailAdapter.TYPE_SIGN_LIST;
			mActivityInfo.action = OfflineActivityInfo.ACTION_TO_USER_ICON;
			mActivityInfo.users = new ArrayList<UserModel>();
			// The first index of a row is always below size because of the rounded-up row count;
			// the other three are checked. With 10 users the third row gets indices 8 to 11 and
			// keeps only 8 and 9.
			UserModel mUserModel = mUnCheckUserModels.get(i1);
			mActivityInfo.users.add(mUserModel);
			if (i2 < size) {
				UserModel mUserModel2 = mUnCheckUserModels.get(i2);
				mActivityInfo.users.add(mUserModel2);
			}
			if (i3 < size) {
				UserModel mUserModel3 = mUnCheckUserModels.get(i3);
				mActivityInfo.users.add(mUserModel3);
			}
			if (i4 < size) {
				UserModel mUserModel4 = mUnCheckUserModels.get(i4);
				mActivityInfo.users.add(mUserModel4);
			}
			items.add(mActivityInfo);
		}
	}

}

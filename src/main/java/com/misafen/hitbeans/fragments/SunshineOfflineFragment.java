/*
 * Shows the offline activity list (request param type "2") in an XListView that is the fragment's
 * whole view, with pull-to-refresh and paging. onCreateView installs an empty adapter and posts a
 * first forced load. loadContent and loadNext both answer through SusscessListener, whose isNext
 * flag makes showData either replace mActivityContent and the adapter or append the next page to
 * them. mActivityContent holds the loaded rows and the next-page URL that load-more reads.
 */
package com.misafen.hitbeans.fragments;

import com.misafen.hitbeans.setting.UrlConstant;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.SunshineOfflineDetailActivity;
import com.misafen.hitbeans.adapters.SunshineOfflineAdapter;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.ActivityContent;
import com.misafen.hitbeans.responses.ActivityResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SunshineOfflineFragment extends BaseFragment {
	XListView mListView;
	ActivityContent mActivityContent;
	SunshineOfflineAdapter mSunshineOfflineAdapter;
	XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			loadContent(true);

		}

		@Override
		public void onLoadMore() {
			// mActivityContent stays null until the first page arrives, so a load-more before then
			// does nothing.
			if (mActivityContent != null) {
				String nextUrl = mActivityContent.getOfflineNextUrl();
				loadNext(nextUrl);
			}
		}

	};
	com.android.volley.Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			showTip(R.string.error_net);
			stopLoading();
		}
	};
	
	View.OnClickListener mItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The row index comes from the tag of the clicked view and is used to index
			// mActivityContent's offline list, so the tags must match that list's positions.
			int position = (Integer) v.getTag();
			ActivityModel mActivityModel = mActivityContent.getOffline().get(position);
	        Intent mIntent = new Intent(mActivity, SunshineOfflineDetailActivity.class);
	        mIntent.putExtra("KEY_ACTVITY_ID", mActivityModel.getId());
	        mActivity.startActivity(mIntent);
	        mActivity.overridePendingTransition(android.R.anim.fade_in,
	        		android.R.anim.fade_out);
		}
	};

	public void refresh() {
		// Posted to the list so the first load starts on a later turn of the main thread, not
		// inside onCreateView.
		mListView.post(new Runnable() {

			@Override
			public void run() {
				loadContent(true);

			}
		});
	}

	protected void loadContent(final boolean isForced) {
		mListView.hideFooterView();
		mListView.setSelection(0);
		mListView.startRefresh();
		// The request is sent 350 ms after the refresh header is shown, and the delayed run uses
		// the captured isForced.
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				GetRequest mActivitiesRequest = new GetRequest(mActivity,
						UrlConstant.ACTIVITY_URL, getParams(), new SusscessListener(false),
						mErrorListener);
				mActivitiesRequest.setForceRefresh(isForced);
				VolleyController.mQueue.add(mActivitiesRequest);

			}
		}, 350);
	}

	/**
	 * Next pages send the same type param as the first page, so the offline filter carries over.
	 * This request makes no setForceRefresh call.
	 */
	protected void loadNext(String url) {
		GetRequest mActivitiesRequest = new GetRequest(mActivity, url,
				getParams(), new SusscessListener(true), mErrorListener);
		VolleyController.mQueue.add(mActivitiesRequest);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mListView = new XListView(mActivity);
		mListView.setXListViewListener(mListViewListener);
		mListView.setPullLoadEnable(true);
		mListView.setDividerHeight(0);
		// The empty adapter shows a blank list until showData replaces it with the first page.
		mListView.setAdapter(new SunshineOfflineAdapter(mActivity,
				new ArrayList<ActivityModel>()));
		refresh();
		return mListView;
	}

	protected HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		return params;
	}
	
	protected void showData(ActivityResponse mActivityResponse,boolean isNext){
		// A first page replaces both the content and the adapter, which also drops the rows shown
		// before a refresh.
		if(!isNext){
		
			mActivityContent = mActivityResponse.getData();
			mActivityContent = mActivityResponse.getData();

			ArrayList<ActivityModel> datas = mActivityContent.getOffline();
			mSunshineOfflineAdapter = new SunshineOfflineAdapter(mActivity,
					datas);
			mSunshineOfflineAdapter.setItemClickListener(mItemClickListener);
			mListView.setAdapter(mSunshineOfflineAdapter);
		}else{
			ActivityContent mActivityContentNew = mActivityResponse.getData();
			// A page with no offline list still passes on its next URL, which may end paging.
			if (mActivityContentNew.getOffline() != null) {
				mActivityContent.getOffline().addAll(
						mActivityContentNew.getOffline());

			}
			mActivityContent.setOfflineNextUrl(mActivityContentNew
					.getOfflineNextUrl());
			mSunshineOfflineAdapter.notifyDataSetChanged();
		}
		// Load-more stays enabled only while the server returns a next URL.
		if(TextUtils.isEmpty(mActivityContent.getOfflineNextUrl())){
			mListView.setPullLoadEnable(false);
		}else{
			mListView.setPullLoadEnable(true);
		}
	}

	class SusscessListener implements
			com.android.volley.Response.Listener<String> {

		boolean isNext = false;

		public SusscessListener(boolean isNext) {
			this.isNext = isNext;
		}

		@Override
		public void onResponse(String response) {
			Log.d("Response", response);
			// Responses that arrive while the fragment is being removed are dropped before any
			// view is touched.
			if (isRemoving()) {
				return;
			}
			stopLoading();
			ActivityResponse mActivityResponse = FastJsonUtil.fromJson(
					response, ActivityResponse.class);
			if (mActivityResponse.isOk()) {
				showData(mActivityResponse, isNext);
			} else {
				showTip(mActivityResponse.getError());
			}

		}

	}
	
	protected void stopLoading() {
		if (mListView != null) {
			// The refresh header closes 300 ms later, while the load-more footer stops at once.
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.stopRefresh();

				}
			}, 300);
			mListView.stopLoadMore();

		}
	}

}

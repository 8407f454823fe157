/*
 * Runs a keyword search and shows its posts and activities in one shared list, with two tabs to
 * switch between them. startQuery sends the request, and SuccessListener hands the body to
 * showResult, which keeps the parsed content in mSearchContent and shows the post tab first. Each
 * tab switch rebinds mXListView to a new adapter over the matching list in mSearchContent and
 * installs a load-more listener of the same kind, so mSearchContent is the state that tabs,
 * adapters and paging share. Paging appends the next page into that content and stays enabled only
 * while the server returns a next URL.
 */
package com.misafen.hitbeans.fragments;

import com.misafen.hitbeans.setting.UrlConstant;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.SunshineOfflineDetailActivity;
import com.misafen.hitbeans.SunshineOnlineDetailActivity;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.SearchContent;
import com.misafen.hitbeans.responses.SearchResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.utils.InputManagerUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchNormalFragment extends BaseSearchFragment {

	/**
	 * Result of the latest successful search. It is null until the first one, and each new search
	 * replaces it as a whole; load-more responses compare against it to spot stale pages.
	 */
	protected SearchContent mSearchContent;
	SearchPostsListAdapter mSearchPostsListAdapter;
	SearchActivitiesListAdapter mSearchActivitiesListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		tab1.setText(R.string.search_keyword);
		tab2.setText(R.string.search_activity);
		tab1.setOnClickListener(mTabClick);
		tab2.setOnClickListener(mTabClick);
		return view;
	}
	
	/**
	 * Tab 1 shows posts and any other view shows activities. Both need mSearchContent, so a click
	 * before a result arrives only changes the tab state.
	 */
	View.OnClickListener mTabClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == tab1) {
				changeTabState(0);
				showPostSearchResult();
			} else {
				changeTabState(1);
				showActivitySearchResult();
			}
		}
	};

	/**
	 * Starts from the basic params for mActivity and adds one entry; a keyName already present in
	 * the basic params is overwritten by HashMap.put.
	 */
	HashMap<String, String> getParams(String keyName, String keyWord) {
		HashMap<String, String> params = ParamsUtil.getBasicParams(mActivity);
		params.put(keyName, keyWord);
		return params;
	}
	
    @Override
    public void startQuery(String key) {
		// An empty or null key sends nothing and leaves the current results on screen. The keyword
		// is encoded before it goes in as q, and a new query uses force refresh while the
		// next-page requests below use false.
		if (!TextUtils.isEmpty(key)) {
			InputManagerUtil.hideSoftInput(mActivity,tabs);
			startLoading();
			GetRequest mGetRequest = new GetRequest(mActivity, getUrl(),getParams("q", ParamsUtil.encode(key)), new SuccessListener(),
					mErrorListener);
			mGetRequest.setForceRefresh(true);
			VolleyController.mQueue.add(mGetRequest);
		}
	}
    
    /**
     * startQuery takes its endpoint only from here.
     */
    String getUrl(){
    	return UrlConstant.SEARCH_URL;
    }
	
	void showActivitySearchResult(){
		if(mSearchContent != null){
			// Final so the click listener below indexes the same list this adapter is built over.
			final ArrayList<ActivityModel> mActivityModels = mSearchContent.getActivities();
			mSearchActivitiesListAdapter = new SearchActivitiesListAdapter(mActivity, mActivityModels);
			// Pull-to-refresh is off for search results; the listener installed next has an empty
			// onRefresh and only acts on load-more for the activity list.
			mXListView.setPullRefreshEnable(false);
			mXListView.setAdapter(mSearchActivitiesListAdapter);
			mXListView.setXListViewListener(new SearchNormalFragment.XListViewListener(
					XListViewListener.TYPE_ACTIVITY));;
			// An empty or missing next URL means this was the last page, so load-more is switched
			// off and the footer hidden. Otherwise it is turned back on, since the other tab may
			// have switched it off on the shared list.
			if(TextUtils.isEmpty(mSearchContent.getActivitiesNextUrl())){
				mXListView.setPullLoadEnable(false);
				mXListView.hideFooterView();
			}else{
				mXListView.setPullLoadEnable(true);
				
			}
			
	        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// position 0 is the list header
					ActivityModel mActivityModel = mActivityModels.get(position-1);
					// Type "1" opens the online detail screen and "2" the offline one; a click on
					// any other type does nothing.
					if("1".equals(mActivityModel.getType())){
			           Intent mIntent = new Intent(mActivity, SunshineOnlineDetailActivity.class);
			           mIntent.putExtra("KEY_ACTVITY_ID", mActivityModel.getId());
			           startActivity(mIntent);
			           mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}else if("2".equals(mActivityModel.getType())){
			           Intent mIntent = new Intent(mActivity, SunshineOfflineDetailActivity.class);
			           mIntent.putExtra("KEY_ACTVITY_ID", mActivityModel.getId());
			           startActivity(mIntent);
			           mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}

	                
	            }
	        });
		}
	}
	
	/**
	 * Same binding as showActivitySearchResult, applied to the post list and its next URL.
	 */
	void showPostSearchResult(){
		if(mSearchContent != null){
			final ArrayList<PostModel> mPostModels = mSearchContent.getPosts();
			mSearchPostsListAdapter = new SearchPostsListAdapter(mActivity,mPostModels);
			mXListView.setXListViewListener(new SearchNormalFragment.XListViewListener(
					XListViewListener.TYPE_POST));
			mXListView.setPullRefreshEnable(false);
			mXListView.setAdapter(mSearchPostsListAdapter);
			if(TextUtils.isEmpty(mSearchContent.getPostsNextUrl())){
				mXListView.setPullLoadEnable(false);
				mXListView.hideFooterView();
			}else{
				mXListView.setPullLoadEnable(true);
				
			}
			
	        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Subtracts one for the header row, as the activity list does.
					final PostModel mPostModel = mPostModels.get(position-1);

					ForwardUtil.toDetailPost(mActivity, mPostModel);

	                
	            }
	        });
			
		}
	}
	
	/**
	 * A response that is not ok changes nothing, so the old results stay. On success the post tab
	 * is always selected first, whichever tab was active before.
	 */
	protected void showResult(String result){
		SearchResponse mSearchResponse = FastJsonUtil.fromJson(result, SearchResponse.class);
		if(mSearchResponse.isOk()){
			mSearchContent = mSearchResponse.getData();
			tabs.setVisibility(View.VISIBLE);
			changeTabState(0);
			showPostSearchResult();
			// The no-result tip appears only when both lists are null or empty; if only one list
			// is empty, the other tab still shows its entries.
			if ((mSearchContent.getActivities() == null
					|| mSearchContent.getActivities().size() == 0)
					&& (mSearchContent.getPosts() == null
					|| mSearchContent.getPosts().size() == 0)) {
				showTip(R.string.query_result_no_found_activities);
			}

		}
	}

	/**
	 * Load-more handler for one of the two lists. type picks which next URL is fetched and which
	 * list and adapter the page is added to.
	 */
	class XListViewListener implements XListView.IXListViewListener {
		static final int TYPE_ACTIVITY = 1;
		static final int TYPE_POST = 2;
		int type;

		XListViewListener(int type) {
			this.type = type;
		}

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			// A page that comes back after a new search started belongs to the old one: dropped.
			final SearchContent mRequestContent = mSearchContent;
			// Example: a page requested for search A that lands after search B has set a new
			// mSearchContent fails the identity check further down, so stopLoadMore runs but
			// nothing is appended.
			if (type == TYPE_POST) {
				String nextUrl = mSearchContent.getPostsNextUrl();
				GetRequest mGetRequest = new GetRequest(mActivity, nextUrl, null,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// Stopped before parsing so the footer spinner ends even when the
								// page is rejected.
								mXListView.stopLoadMore();
								SearchResponse mSearchResponse = FastJsonUtil
										.fromJson(response, SearchResponse.class);
								if (mSearchResponse.isOk() && mRequestContent == mSearchContent) {
									SearchContent mContent = mSearchResponse
											.getData();
									// Appends to the post list inside mSearchContent and takes the
									// new next URL; notifyDataSetChanged then makes the post
									// adapter read the longer list.
									mSearchContent.getPosts().addAll(
											mContent.getPosts());
									mSearchContent.setPostsNextUrl(mContent.getPostsNextUrl());
									mSearchPostsListAdapter.notifyDataSetChanged();
									if (type == TYPE_POST) {
										if (TextUtils.isEmpty(mSearchContent
												.getPostsNextUrl())) {
											mXListView.setPullLoadEnable(false);
											mXListView.hideFooterView();
										} else {
											mXListView
													.setPullLoadEnable(true);

										}
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// A failed page only ends the spinner. The next URL is unchanged,
								// so the next load-more asks for the same page again.
								mXListView.stopLoadMore();
							}
						});
				mGetRequest.setForceRefresh(false);
				VolleyController.mQueue.add(mGetRequest);

			} else {
				// The activity branch mirrors the post branch, using the activity list, its next
				// URL and its adapter.
				String nextUrl = mSearchContent.getActivitiesNextUrl();
				GetRequest mGetRequest = new GetRequest(mActivity, nextUrl, null,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								mXListView.stopLoadMore();
								SearchResponse mSearchResponse = FastJsonUtil
										.fromJson(response, SearchResponse.class);
								if (mSearchResponse.isOk() && mRequestContent == mSearchContent) {
									SearchContent mContent = mSearchResponse
											.getData();
									mSearchContent.getActivities().addAll(
											mContent.getActivities());
									mSearchContent.setActivitiesNextUrl(mContent
											.getActivitiesNextUrl());
									mSearchActivitiesListAdapter.notifyDataSetChanged();
									if (type == TYPE_ACTIVITY) {
										if (TextUtils.isEmpty(mSearchContent
												.getActivitiesNextUrl())) {
											mXListView.setPullLoadEnable(false);
											mXListView.hideFooterView();
										} else {
											mXListView
													.setPullLoadEnable(true);

										}
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mXListView.stopLoadMore();
							}
						});
				mGetRequest.setForceRefresh(false);
				VolleyController.mQueue.add(mGetRequest);
			}
		}
	}
	
	class SuccessListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			Log.d("Response", response);
			// Loading stops before parsing, so it also stops when the response is not ok.
			stopLoading();
			showResult(response);
		}

	}
	
	/**
	 * Row adapter over the post list it was given. Every row uses list_item_search with the hot
	 * icon hidden.
	 */
	class SearchPostsListAdapter extends BaseAdapter{

		Context context;
		ArrayList<PostModel> mPosts;

		public SearchPostsListAdapter(Context context,ArrayList<PostModel> mPost){
			this.context = context;
			this.mPosts   = mPost;
		}
		
		@Override
		public int getCount() {
			
			return mPosts != null ? mPosts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row is reused as it is, so every field set below must be set on each
			// call.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_search, null);
			}
			TextView mTextView = (TextView) convertView.findViewById(R.id.text_title);
			PostModel mPostModel = mPosts.get(position);
			Log.e("TAG", "mPostModel.getTitle() : "+mPostModel.getTitle());
			mTextView.setText(mPostModel.getTitle());
			View hot_icon = convertView.findViewById(R.id.hot_icon);
			hot_icon.setVisibility(View.INVISIBLE);
			
			return convertView;
		}
		
		
	}
	
	/**
	 * Uses the same row layout as the post adapter, but shows the hot icon for hot activities.
	 */
	class SearchActivitiesListAdapter extends BaseAdapter{

		Context context;
		ArrayList<ActivityModel> mActivityModels;

		public SearchActivitiesListAdapter(Context context,ArrayList<ActivityModel> mActivityModels){
			this.context = context;
			this.mActivityModels   = mActivityModels;
		}
		
		@Override
		public int getCount() {
			
			return mActivityModels != null ? mActivityModels.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_search, null);
			}
			TextView mTextView = (TextView) convertView.findViewById(R.id.text_title);
			ActivityModel mActivityModel = mActivityModels.get(position);
			Log.e("TAG", "mActivityModel.getTitle() : "+mActivityModel.getTitle());
			mTextView.setText(mActivityModel.getTitle());
			// Both branches set the visibility because a recycled row may still show the icon from
			// an earlier hot item.
			if(mActivityModel.isHot()){
				View hot_icon = convertView.findViewById(R.id.hot_icon);
				hot_icon.setVisibility(View.VISIBLE);
			}else{
				View hot_icon = convertView.findViewById(R.id.hot_icon);
				hot_icon.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		
	}
}

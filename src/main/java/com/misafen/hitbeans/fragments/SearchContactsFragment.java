/*
 * Searches colleagues by keyword or by department and shows the matching departments as pages in a
 * tabbed ViewPager. useKeyword or useDepartment sets the mode before startQuery; keyword is the
 * default. startQuery hides the keyboard, shows loading and sends a GET to the contacts URL with
 * the search term under "q" or "department". The response is parsed, departments with no users are
 * dropped, and showViews builds a new pager adapter each time, so every query replaces the earlier
 * results. Tapping a user opens that user's workmate center.
 */
package com.misafen.hitbeans.fragments;

import com.misafen.hitbeans.setting.UrlConstant;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.ContactsActivity;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.DepartmentContactsModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.ContactsContent;
import com.misafen.hitbeans.responses.ContactsResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.utils.InputManagerUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchContactsFragment extends BaseSearchFragment {

	ViewPager mPager;
	View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_search_contacts, null);
		mPager = (ViewPager) contentView.findViewById(R.id.viewpager);
		return contentView;
	}
	
	final int TYPE_KEYWORD = 1 ; 
	final int TYPE_DEPARTMENT = 2 ; 
	/**
	 * Stays in effect for every later query until the other use method is called.
	 */
	int searchType = TYPE_KEYWORD ; //默认是关键字查询
	
	public void useKeyword() {
		searchType = TYPE_KEYWORD ;
	}

	public void useDepartment() {
		searchType = TYPE_DEPARTMENT ;
	}


	/**
	 * Adds the search term to the basic parameters under keyName; if the basic set has that key
	 * already, the term overwrites it.
	 */
	HashMap<String, String> getParams(String keyName, String keyWord) {
		HashMap<String, String> params = ParamsUtil.getBasicParams(mActivity);
		params.put(keyName, keyWord);
		return params;
	}

	@Override
	public void startQuery(String keyword) {
		InputManagerUtil.hideSoftInput(mActivity, contentView); 
		this.startLoading();
		// Any value other than TYPE_KEYWORD searches by department.
		if (searchType == TYPE_KEYWORD) {
			loadKeyword(keyword);
		} else {
			loadDepartment(keyword);
		}
	}

	
	
	/**
	 * Keeps only departments with at least one user, in their original order; three departments,
	 * one of them empty, give two pages.
	 */
	protected ArrayList<DepartmentContactsModel> getUsefulInfo(ArrayList<DepartmentContactsModel> datas) {
		ArrayList<DepartmentContactsModel> mContactsModels = new ArrayList<DepartmentContactsModel>();
		for (DepartmentContactsModel mContactsModel : datas) {
			if (!mContactsModel.getUsers().isEmpty())
				mContactsModels.add(mContactsModel);
		}
		return mContactsModels;
	}
	

	protected void showViews(ContactsContent mContactsContent) {
		ArrayList<DepartmentContactsModel> datas = getUsefulInfo(mContactsContent.getContacts()) ; 
		// A new adapter replaces the pager's earlier one, and the tab strip is styled again and
		// re-attached to the pager.
		ContactsActivity.ContactsAdapter mContactsAdapter = new ContactsActivity.ContactsAdapter(mActivity, datas);
		mContactsAdapter.setOnItemClickListener(mItemClickListener);
		mPager.setAdapter(mContactsAdapter);
		PagerSlidingTabStrip mPagerTitleStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.viewpagerstrip);
		mPagerTitleStrip.setTextColor(Color.LTGRAY); 
		mPagerTitleStrip.setUnderlineColor(Color.WHITE);
		mPagerTitleStrip.setIndicatorHeight(0);
		mPagerTitleStrip.setIndicatorColor(getResources().getColor(R.color.headerbar_bg)) ;
		mPagerTitleStrip.setViewPager(mPager); 
		int textSize = getResources().getDimensionPixelSize(R.dimen.contact_tab_text);
		mPagerTitleStrip.setTextSize(textSize); 
		// An empty result still sets the empty adapter, clearing earlier pages, and then shows a
		// not-found tip.
		if (datas.isEmpty()) {
			showTip(R.string.query_result_no_found_contacts);
		}
	}

	/**
	 * 
	 * @param keyword
	 * 加载关键字
	 */
	protected void loadKeyword(String keyword) {
		GetRequest mGetRequest = new GetRequest(mActivity, UrlConstant.CONTACTS_URL,
				getParams("q", keyword),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A response that comes while the fragment is being removed is ignored, so
						// no loading stop, views or tip are shown.
						if (! isRemoving()) {
							Log.e("response", "response : " + response);
							stopLoading();
							ContactsResponse mContactsResponse = FastJsonUtil
									.fromJson(response, ContactsResponse.class);
							if (mContactsResponse.isOk()) {
								ContactsContent mContactsContent = mContactsResponse
										.getData();
								showViews(mContactsContent);
							} else {
								showTip(mContactsResponse.getError());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only stops the loading indicator and shows no tip.
						stopLoading();
					}
				});
		mGetRequest.setForceRefresh(true) ; 
		VolleyController.mQueue.add(mGetRequest);
	}

	/**
	 * 部门查询
	 */
	protected void loadDepartment(String keyword) {
		GetRequest mGetRequest = new GetRequest(mActivity, UrlConstant.CONTACTS_URL,
				getParams("department", keyword),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Unlike loadKeyword, this logs the response even when the fragment is
						// being removed.
						Log.e("response", "response : " + response);
						if (! isRemoving()) {
							stopLoading();
							ContactsResponse mContactsResponse = FastJsonUtil
									.fromJson(response, ContactsResponse.class);
							if (mContactsResponse.isOk()) {
								ContactsContent mContactsContent = mContactsResponse
										.getData();
								showViews(mContactsContent);
							} else {
								showTip(mContactsResponse.getError());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopLoading();
					}
				});
		mGetRequest.setForceRefresh(true) ; 
		VolleyController.mQueue.add(mGetRequest);
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Expects the tapped view's tag to be the UserModel for that row.
			UserModel mUserModel = (UserModel) view.getTag();
			ForwardUtil.toWorkmateCenter(mActivity, mUserModel);
		}
	};

}

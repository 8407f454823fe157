/*
 * Shows a paged list of activity items for one forum, fetched with Volley into an XListView built
 * in onCreateView. The first page (from refresh or pull-to-refresh) goes through loadContent,
 * which queues a GET to a fixed URL after a short delay. Load-more goes through loadNext using the
 * next-page URL from the last reply. Both replies reach SusscessListener, whose flag tells
 * showData whether to replace the adapter or append to the kept ActivityContent. That kept content
 * is shared state: paging, the pull-to-load switch and item clicks all read it, so nothing pages
 * or opens until a first page has arrived.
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
import com.misafen.hitbeans.SunshineOnlineDetailActivity;
import com.misafen.hitbeans.adapters.SunshineOnlineAdapter;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.ActivityContent;
import com.misafen.hitbeans.responses.ActivityResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SunshineOnlineFragment extends BaseFragment{

    /**
     * Argument keys: getParams reads the forum id, and the click handler forwards the type to the
     * detail screen.
     */
    private static final String KEY_FORUM_ID = "KEY_FORUM_ID";
    private static final String KEY_TYPE = "KEY_TYPE";
    XListView mListView;
    SunshineOnlineAdapter mSunshineOnlineAdapter;
    ActivityContent mActivityContent;

    /**
     * Factory that stores the forum id and type in the fragment arguments, so both survive
     * re-creation of the fragment.
     */
    public static SunshineOnlineFragment getFragment(String id, int type){
        SunshineOnlineFragment mSunshineOnlineFragment = new SunshineOnlineFragment();

        Bundle mBundle = new Bundle();
        mBundle.putString(KEY_FORUM_ID, id);
        mBundle.putInt(KEY_TYPE, type);

        mSunshineOnlineFragment.setArguments(mBundle);

        return mSunshineOnlineFragment;
    }

    /**
     * Posted to the list view, so loadContent runs on a later turn of the UI thread rather than
     * inside onCreateView, which calls this.
     */
    public void refresh(){
        mListView.post(new Runnable() {
            @Override
            public void run() {
                loadContent(true);
            }
        });
    }

    XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            loadContent(true);
        }

        @Override
        public void onLoadMore() {
            // Paging does nothing until a first page has set mActivityContent, since the next URL
            // comes from it.
            if (mActivityContent != null){
                String nextUrl = mActivityContent.getOnlineNextUrl();
                loadNext(nextUrl);
            }
        }
    };

    /**
     * Shared by first loads and paging, so either failure shows the network tip and clears both
     * the refresh and load-more indicators.
     */
    Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showTip(R.string.error_net);
            stopLoading();
        }
    };

    /**
     * Resets the list to the top with the refresh header showing; isForced is only passed on to
     * setForceRefresh.
     */
    protected void loadContent(boolean isForced){
        mListView.hideFooterView();
        mListView.setSelection(0);
        mListView.startRefresh();

        // The request is queued 350 ms after the header starts, not at once.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The false flag makes the reply replace the whole list rather than append.
                GetRequest mActivitiesRequest = new GetRequest(mActivity, UrlConstant.ACTIVITY_URL,
                        getParams(), new SusscessListener(false), mErrorListener);
                mActivitiesRequest.setForceRefresh(isForced);
                VolleyController.mQueue.add(mActivitiesRequest);
            }
        }, 350);

    }

    /**
     * Unlike loadContent, this shows no refresh header, adds no delay and does not force a
     * refresh; its reply is appended.
     */
    protected void loadNext(String url){
        GetRequest mActivitiesRequest = new GetRequest(mActivity, url,
                getParams(), new SusscessListener(true), mErrorListener);
        VolleyController.mQueue.add(mActivitiesRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new XListView(mActivity);
        mListView.setXListViewListener(mListViewListener);
        mListView.setPullLoadEnable(true);
        mListView.setDividerHeight(0);
        // Empty placeholder adapter with no click listener; showData replaces it when the first
        // page arrives.
        mListView.setAdapter(new SunshineOnlineAdapter(mActivity, new ArrayList<ActivityModel>()));
        refresh();
        return mListView;
    }

    protected HashMap<String, String> getParams(){
        HashMap<String, String> params = new HashMap<>();
        // The type sent is always "1"; the KEY_TYPE argument is not used here and only reaches the
        // detail screen.
        params.put("type", "1");
        params.put("forumId", getArguments().getString(KEY_FORUM_ID));
        return params;
    }

    protected void showData(ActivityResponse mActivityResponse, boolean isNext){

        // A first page replaces the kept content and builds a new adapter, with the click handler,
        // over its online list.
        if (!isNext) {
            mActivityContent = mActivityResponse.getData();
            ArrayList<ActivityModel> datas = mActivityContent.getOnline();
            mSunshineOnlineAdapter = new SunshineOnlineAdapter(mActivity, datas);
            mSunshineOnlineAdapter.setItemClickListener(mItemClickListener);
            mListView.setAdapter(mSunshineOnlineAdapter);
        }
        else{
            ActivityContent mActivityContentNew = mActivityResponse.getData();
            // On a later page, items are appended to the kept list only when the page has any. The
            // next URL is always overwritten, so paging moves on even from an empty page.
            if(mActivityContentNew.getOnline() != null)
                mActivityContent.getOnline().addAll(mActivityContentNew.getOnline());
            mActivityContent.setOnlineNextUrl(mActivityContentNew.getOnlineNextUrl());
            mSunshineOnlineAdapter.notifyDataSetChanged();
        }

        // Pull-to-load is left on only while a next URL exists; a null or empty URL marks the last
        // page and turns paging off.
        if (TextUtils.isEmpty(mActivityContent.getOnlineNextUrl())){
            mListView.setPullLoadEnable(false);
        }
        else{
            mListView.setPullLoadEnable(true);
        }
    }

    /**
     * Volley success callback; each request fixes isNext when it builds the listener, which
     * selects replace or append in showData.
     */
    class SusscessListener implements com.android.volley.Response.Listener<String>{
        boolean isNext = false;

        public SusscessListener(boolean isNext) {
            this.isNext = isNext;
        }

        @Override
        public void onResponse(String response) {
            Log.d("Response", response);
            // Replies that arrive while the fragment is being removed are dropped before they
            // touch any views.
            if (isRemoving()){
                return;
            }
            stopLoading();

            if (mActivity != null){
                ActivityResponse mActivityResponse = FastJsonUtil.fromJson(response, ActivityResponse.class);
                // A reply that parses but is not ok shows the server's error text, and the list is
                // left as it was.
                if (mActivityResponse.isOk()){
                    showData(mActivityResponse, isNext);
                }
                else{
                    showTip(mActivityResponse.getError());
                }
            }
        }
    }

    protected void stopLoading(){
        if (mListView != null){
            // The refresh header is stopped 300 ms later, while load-more stops at once.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.stopRefresh();
                }
            }, 300);
            mListView.stopLoadMore();
        }
    }

    View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The view's tag is taken as an index into the kept online list, which also holds any
            // appended pages.
            int position = (Integer) v.getTag();
            ActivityModel mActivityModel = mActivityContent.getOnline().get(position);
            Intent mIntent = new Intent(mActivity, SunshineOnlineDetailActivity.class);
            // These extra keys are spelled as shown; the detail screen must read them under
            // exactly these names.
            mIntent.putExtra("KEY_ACTVITY_ID", mActivityModel.getId());
            mIntent.putExtra("KEY_ACTIVTIY_PUBLISH_TYPE", getArguments().getInt(KEY_TYPE));
            mActivity.startActivity(mIntent);
            mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };

}

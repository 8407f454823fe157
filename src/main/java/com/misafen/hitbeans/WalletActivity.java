/*
 * Shows the user's wallet history as a pull-to-refresh, paged list with a header row that switches
 * between two tabs: entries whose coins are above zero and entries whose coins are below zero.
 * loadFirst starts the refresh animation and then calls loadData(false) for the first page;
 * onLoadMore calls loadData(true), which fetches the stored next-page URL. Each successful
 * response goes to showViews, which replaces or extends the shared mWalletContent. generateData
 * then rebuilds mWalletItems, the header plus the filtered rows, from that content and notifies
 * the adapter. Load-more stays enabled only while the content holds a next URL.
 */
package com.misafen.hitbeans;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.adapters.WalletAdpater;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.datamodel.WalletMoneyModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.WalletContent;
import com.misafen.hitbeans.responses.WalletResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletActivity extends BaseActivity {

    WalletAdpater mWalletAdpater;
    XListView mListView;

    /**
     * The adapter keeps this exact list instance, so generateData clears and refills it in place
     * instead of assigning a new list.
     */
    ArrayList<WalletAdpater.WalletItem> mWalletItems = new ArrayList<>();
    /**
     * Created lazily by the first generateData and reused afterwards, so the selected tab survives
     * refreshes and page loads.
     */
    WalletAdpater.WalletItem headItem;
    /**
     * Holds every page loaded since the last first-page load. It stays null until the first
     * successful response.
     */
    WalletContent mWalletContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(WalletActivity.this, WalletHelpActivity.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        mListView = (XListView) findViewById(R.id.content_list);
        mWalletAdpater = new WalletAdpater(this, mWalletItems);
        mWalletAdpater.setOnClick(mClickListener);
        mListView.setAdapter(mWalletAdpater);
        mListView.setXListViewListener(mListViewListener);

        loadFirst();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any click whose view id is not tab_source selects tab 1. generateData then
            // re-filters the content already loaded, without a network request.
            if(v.getId() == R.id.tab_source) headItem.tab = 0;
            else headItem.tab = 1;
            generateData();
        }
    };

    XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            loadFirst();
        }
        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    /**
     * 绑定数据
     * @param isNext
     * @param mWalletResponse
     */
    protected void showViews(boolean isNext, WalletResponse mWalletResponse){
        // This local value is the page just received and shadows the field that accumulates all
        // pages.
        WalletContent mWalletContent = mWalletResponse.getData();
        if(!isNext){
            // A first-page load replaces all earlier content, so pages appended before a refresh
            // are dropped.
            this.mWalletContent = mWalletContent;
        }else{
            ArrayList<WalletMoneyModel> models = mWalletContent.getLists();
            if(models != null && models.size() > 0){
                // Appends the new page into the list of content already held, which needs a first
                // page to have been stored.
                this.mWalletContent.getLists().addAll(models);
            }
            // The next URL is copied even when the page had no items. An empty last page with no
            // next URL therefore still turns load-more off.
            this.mWalletContent.setNextUrl(mWalletContent.getNextUrl());
        }

        generateData();

        // For example, a response whose next URL is empty or null disables pulling for more. A
        // non-empty next URL enables it, and onLoadMore can then request it.
        if(TextUtils.isEmpty(this.mWalletContent.getNextUrl())){
            //没有更多数据了
            mListView.setPullLoadEnable(false);
        }else{
            mListView.setPullLoadEnable(true);
        }

    }

    /**
     * Both indicators are stopped because the response callbacks don't track whether a refresh or
     * a load-more started the request.
     */
    protected void stopLoading(){
        if(mListView != null){
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    protected void generateData(){
        mWalletItems.clear();
        if(headItem == null){
            headItem = new WalletAdpater.WalletItem(WalletAdpater.TYPE_HEADER, 0, mWalletContent);
            headItem.tab = 0;
        }else{
            headItem.mWalletContent = mWalletContent;
        }
        //头部来源
        mWalletItems.add(headItem);

        // Tab 0 keeps coins greater than 0, and tab 1 keeps coins less than 0, so zero entries
        // appear on neither tab. Each row stores its index into the full list, not its filtered
        // position. For coins [5, -3, 2], tab 0 adds rows for indices 0 and 2.
        if(headItem.tab == 0){
            ArrayList<WalletMoneyModel> moneyModels = mWalletContent.getLists();
            int num = moneyModels.size();
            for(int i = 0; i < num; i++){
                WalletMoneyModel mWalletMoneyModel = moneyModels.get(i);
                if(mWalletMoneyModel.getCoins() <= 0) continue;
                WalletAdpater.WalletItem mWalletItem = new WalletAdpater.WalletItem(WalletAdpater.TYPE_MONEY, i, mWalletContent);
                mWalletItems.add(mWalletItem);
            }
        }else{
            ArrayList<WalletMoneyModel> moneyModels = mWalletContent.getLists();
            int num = moneyModels.size();
            for(int i = 0; i < num; i++){
                WalletMoneyModel mWalletMoneyModel = moneyModels.get(i);
                if(mWalletMoneyModel.getCoins() >= 0)  continue;
                WalletAdpater.WalletItem mWalletItem = new WalletAdpater.WalletItem(WalletAdpater.TYPE_MONEY, i, mWalletContent);
                mWalletItems.add(mWalletItem);
            }
        }

        mWalletAdpater.notifyDataSetChanged();
    }

    protected void loadFirst(){
        // Posted so the list view is ready before it scrolls. The request itself starts 350 ms
        // after the refresh indicator is started.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                // The footer is hidden during a full reload. showViews later sets whether
                // pull-to-load-more is enabled.
                mListView.hideFooterView();
                mListView.smoothScrollToPosition(0);
                mListView.startRefresh();
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(false);
                    }
                }, 350);

            }
        });
    }

    /**
     * 加载数据
     * @param isNext
     */
    protected void loadData(final boolean isNext){
        // The user is read again on every call. Its id goes in the request parameters, and for the
        // first page it also builds the URL.
        UserInfoController mUserInfoController = new UserInfoController(this);
        UserModel mUserModel = mUserInfoController.getUserInfo();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", mUserModel.getUserId());
        String url;
        if(!isNext){
            url = UrlConstant.getUserWalletUrl(mUserModel.getUserId());
        }else{
            // Later pages use the URL the server returned with the previous page, not one built
            // locally.
            url = mWalletContent.getNextUrl();
        }
        GetRequest mGetRequest = new GetRequest(this, url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", "response" + response);
                        // Returns early once the activity is finishing, so no list or adapter is
                        // touched after it closes.
                        if (isFinishing()) return;
                        stopLoading();
                        WalletResponse mWalletResponse = FastJsonUtil.fromJson(response, WalletResponse.class);
                        // On a failed status only the error text is shown, and the content already
                        // loaded stays as it was.
                        if (mWalletResponse.isOk()) {
                            showViews(isNext, mWalletResponse);
                        } else {
                            showTip(mWalletResponse.getError());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) return;
                stopLoading();
                showTip(R.string.error_net);
            }
        });

        mGetRequest.setForceRefresh(true);
        VolleyController.mQueue.add(mGetRequest);

    }

}

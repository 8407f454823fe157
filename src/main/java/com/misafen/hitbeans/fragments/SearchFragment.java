/*
 * Shows a browse tab listing offline activities, forums, posts, tags and questions fetched from
 * the server, with pull-to-refresh, a search entry, a login-gated contacts entry and item clicks
 * that open the matching screen. onCreateView builds the list and calls refresh(), which reloads
 * only when content is missing or the last load is at least a minute old. loadContent starts the
 * refresh animation and, after a short delay, queues a GET request. SuccessListener parses the
 * reply, showData rebuilds the adapter from it, and stopLoading ends the animation. mSearchContent
 * and mAdapter are fields, so they outlive a recreated view and let it show the last data at once.
 */
package com.misafen.hitbeans.fragments;

import com.misafen.hitbeans.setting.UrlConstant;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.ContactsActivity;
import com.misafen.hitbeans.LiveActivity;
import com.misafen.hitbeans.MessageDetailActivity;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.SearchActivity;
import com.misafen.hitbeans.SunshineActivity;
import com.misafen.hitbeans.SunshineOfflineDetailActivity;
import com.misafen.hitbeans.SunshineOnlineDetailActivity;
import com.misafen.hitbeans.adapters.SearchListAdapter;
import com.misafen.hitbeans.controller.TagsController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityModel;
import com.misafen.hitbeans.datamodel.ForumModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.SearchItemInfo;
import com.misafen.hitbeans.datamodel.TagModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.SearchContent;
import com.misafen.hitbeans.responses.SearchResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;

public class SearchFragment extends BaseTabFragment {
    XListView mListView;
    SearchListAdapter mAdapter;
    /**
     * Shared by every request; a failed load shows the network error tip and still ends the
     * refresh animation so the header does not spin forever.
     */
    Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showTip(R.string.error_net);
            stopLoading();
        }
    };

    /**
     * Pull-to-refresh goes straight to loadContent, skipping the one-minute throttle in refresh();
     * load-more does nothing because paging is turned off in onCreateView.
     */
    XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            loadContent();
        }

        @Override
        public void onLoadMore() {

        }
    };
    /**
     * Last successfully parsed server content; null until the first good reply, which also makes
     * refresh() load regardless of elapsed time.
     */
    SearchContent mSearchContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_search, container, false);
        mListView = (XListView) contentView.findViewById(R.id.content_list);
        mListView.setPullLoadEnable(false);
        mListView.hideFooterView();
        mListView.setXListViewListener(mListViewListener);

        TagsController mTagsController = new TagsController(mActivity);
        mTagsController.getTags();
        // The adapter is created only once per fragment instance, so its items survive view
        // recreation, while the click listener is reattached to each new view.
        if (mAdapter == null) {
            mAdapter = new SearchListAdapter(mActivity);
        }

        mAdapter.setOnViewClickListener(mItemOnClickListener);

        // Repopulates a recreated view from cached content without waiting for the network; note
        // generateItems takes forums before posts, unlike the getter order above.
        if (mSearchContent != null) {
            ArrayList<ActivityModel> activityModels = mSearchContent.getOffline();
            ArrayList<PostModel> posts = mSearchContent.getPosts();
            ArrayList<ForumModel> forumModels = mSearchContent.getForums();
            ArrayList<TagModel> tags = mSearchContent.getTags();
            mAdapter.generateItems(activityModels, forumModels, posts, tags, mSearchContent.getQuestions());
        }
        mListView.setAdapter(mAdapter);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(0);

        // Opens SearchActivity in search mode with a fade rather than the slide used elsewhere.
        contentView.findViewById(R.id.area_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mActivity, SearchActivity.class);
                mIntent.putExtra("KEY_TYPE", SearchActivity.TYPE_SEARCH);
                startActivity(mIntent);
                mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // Contacts need a signed-in user; otherwise the login screen is shown instead.
        contentView.findViewById(R.id.contract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoController mUserInfoController = new UserInfoController(mActivity);
                if (!mUserInfoController.isUserLogin()) {
                    ForwardUtil.toLogin(mActivity);
                } else {
                    Intent mIntent = new Intent(mActivity, ContactsActivity.class);
                    mActivity.startActivity(mIntent);
                    mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        if (mSearchContent == null) {
            mListView.hideFooterView();
        }
        // The base implementation runs before refresh(), which reads the base-class isInit flag.
        super.onCreateView(inflater, container, savedInstanceState);
        refresh();
        return contentView;
    }

    /**
     * Throttled reload: with the last load at 0 ms, a call at 45000 ms does nothing if content
     * exists, while a call at 60000 ms or later reloads; with no content it always reloads once
     * isInit is set.
     */
    public void refresh() {
        if (isInit) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - getLastLoadTime()) >= 60000 || mSearchContent == null) {
                Log.e("TAG", "refresh");
                refreshInner();
            }
        }
    }

    /**
     * Skips both the isInit check and the one-minute throttle.
     */
    public void refreshRightNow() {
        refreshInner();
    }

    /**
     * Posting to the list view defers the load until queued UI work on that view has run.
     */
    protected void refreshInner() {
        mListView.post(new Runnable() {
            @Override
            public void run() {
                loadContent();
            }
        });
    }

    /**
     * The load time is stamped before the request is sent, so refresh() calls within the next
     * minute are ignored even while this request is still pending or if it fails.
     */
    protected void loadContent() {
        setLastLoadTime(System.currentTimeMillis());
        // Scrolling to the top makes the refresh header visible before the animation starts.
        mListView.setSelection(0);
        mListView.startRefresh();
        // The request is queued 350 ms later, after the refresh header has started; it carries no
        // parameters and is marked for forced refresh.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetRequest mGetRequest = new GetRequest(mActivity, UrlConstant.SEARCH_URL, null, new SuccessListener(), mErrorListener);
                mGetRequest.setForceRefresh(true);
                VolleyController.mQueue.add(mGetRequest);
            }
        }, 350);
    }

    /**
     * Replaces the cached content with the new reply, regenerates all adapter items from it and
     * tells the list to redraw.
     */
    protected void showData(SearchResponse mSearchResponse) {
        mSearchContent = mSearchResponse.getData();
        ArrayList<ActivityModel> activityModels = mSearchContent.getOffline();
        ArrayList<PostModel> posts = mSearchContent.getPosts();
        ArrayList<ForumModel> forumModels = mSearchContent.getForums();
        ArrayList<TagModel> tags = mSearchContent.getTags();
        mAdapter.generateItems(activityModels, forumModels, posts, tags, mSearchContent.getQuestions());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The null check covers calls made before onCreateView has set mListView; the 300 ms delay
     * keeps the refresh header visible briefly after fast replies.
     */
    protected void stopLoading() {
        if (mListView != null) {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.stopRefresh();
                }
            }, 300);
            mListView.stopLoadMore();
        }
    }

    /**
     * Every reply, good or not, ends with stopLoading; a successful one also restamps the load
     * time to when the data arrived, and a failed one shows the server's error text.
     */
    public class SuccessListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            Log.d("Response", response);
            SearchResponse mSearchResponse = FastJsonUtil.fromJson(response, SearchResponse.class);
            if (mSearchResponse.isOk()) {
                showData(mSearchResponse);
                lastLoadTime = System.currentTimeMillis();
            } else {
                showTip(mSearchResponse.getError());
            }
            stopLoading();
        }
    }

    /**
     * Each clickable view carries a SearchItemInfo as its tag, and its action selects the target
     * screen; views with no tag are ignored.
     */
    View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchItemInfo mSearchItemInfo = (SearchItemInfo) v.getTag();
            if (mSearchItemInfo != null) {
                String id;
                switch (mSearchItemInfo.action) {
                    // Opens the live screen with no extras.
                    case SearchItemInfo.ACTION_LIVE:// 现场
                        Intent mLiveIntent = new Intent(mActivity, LiveActivity.class);
                        mActivity.startActivity(mLiveIntent);
                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    // Opens the activity list filtered to offline activities.
                    case SearchItemInfo.ACTION_OFFLINE_ACTIVITY:
                        Intent mSunshineIntent = new Intent(mActivity, SunshineActivity.class);
                        mSunshineIntent.putExtra("KEY_ACTIVITY_TYPE", SunshineActivity.TYPE_OFFLINE);
                        mActivity.startActivity(mSunshineIntent);
                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    // Online and offline activity details both pass the activity id under the same
                    // extra key and differ only in the target activity.
                    case SearchItemInfo.ACTION_ACTIVITY_ONLINE_DETAIL:

                        id = mSearchItemInfo.activity.getId();
                        Intent mOnlineIntent = new Intent(mActivity, SunshineOnlineDetailActivity.class);
                        mOnlineIntent.putExtra("KEY_ACTVITY_ID", id);
                        mActivity.startActivity(mOnlineIntent);
                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case SearchItemInfo.ACTION_ACTIVITY_OFFLINE_DETAIL:
                        id = mSearchItemInfo.activity.getId();
                        Intent mOfflineIntent = new Intent(mActivity, SunshineOfflineDetailActivity.class);
                        mOfflineIntent.putExtra("KEY_ACTVITY_ID", id);
                        mActivity.startActivity(mOfflineIntent);
                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    // The item carries the whole tag row, and index picks which tag in it was
                    // tapped.
                    case SearchItemInfo.ACTION_TAG:// 标签
                        TagModel mTagModel = mSearchItemInfo
                                .tags
                                .get(mSearchItemInfo.index);
                        ForwardUtil.toTag(mActivity, mTagModel);
                        break;
                    // Opens the post in MessageDetailActivity in post mode, passing the post model
                    // itself as an extra.
                    case SearchItemInfo.ACTION_LIVE_SINGE:
                        Intent mPostIntent = new Intent(mActivity, MessageDetailActivity.class);
                        mPostIntent.putExtra("KEY_TYPE", MessageDetailActivity.TYPE_POST);
                        mPostIntent.putExtra("KEY_POST", mSearchItemInfo.post);
                        mActivity.startActivity(mPostIntent);
                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    // Both question actions are handed to ForwardUtil, the detail action with the
                    // tapped question model.
                    case SearchItemInfo.ACTION_QUESTION_MORE:// 更多问答
                        ForwardUtil.toQuestionList(mActivity);
                        break;
                    case SearchItemInfo.ACTION_QUESTION_DETAIL:
                        ForwardUtil.toQuestionDetail(mActivity,mSearchItemInfo.questionModel);
                        break;
                    // Opens the activity list in online mode for one forum, passing its id and
                    // name.
                    case SearchItemInfo.ACTION_ONLINE_ACTIVITY:
                        Intent mSunshineForumIntent = new Intent(mActivity, SunshineActivity.class);
                        mSunshineForumIntent.putExtra("KEY_ACTIVITY_TYPE", SunshineActivity.TYPE_ONLINE);
                        mSunshineForumIntent.putExtra("KEY_ACTIVITY_FORUM_ID", mSearchItemInfo.mForumModel.getId());
                        mSunshineForumIntent.putExtra("KEY_ACTIVITY_FORUM_TITLE", mSearchItemInfo.mForumModel.getName());
                        int permisson = mSearchItemInfo.mForumModel
                                .getPermission();
                        // Only the low two permission bits count: 01 gives type 2, 10 gives type
                        // 3, and 00 or 11 keep type 1. For example, permission 5 (binary 101)
                        // masks to 1 and gives 2, and 7 masks to 3 and stays 1.
                        int type = 1;
                        if ((permisson & 0x03) == 0x01) {
                            type = 2;
                        } else if ((permisson & 0x03) == 0x02) {
                            type = 3;
                        }
                        mSunshineForumIntent.putExtra("KEY_ACTIVITY_PERMISSON", type);
                        mActivity.startActivity(mSunshineForumIntent);
                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    // Any other action leaves the click without effect.
                    default:
                        break;
                }
            }
        }
    };
}

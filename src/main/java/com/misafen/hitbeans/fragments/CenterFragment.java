/*
 * Shows a user's profile center as a pull-to-refresh list whose first row is a CenterModel header,
 * followed by that user's posts or activities. onCreateView sets up the list and header buttons,
 * changeCenterState decides whether the shown user is the logged-in one, and refresh,
 * refreshInner, loadContent and loadCenterInfo fetch the center. SuccessListener then hands each
 * post response to showViews, tagged as a first load, a next page or a tab switch. Taps on header
 * tabs go through changePostContent, which clears the current rows and fetches one tab; activity
 * results arrive through mActivityListener and showActivity, which swap the list listener so
 * load-more follows the activity next URL. Per-row buttons index into mCenterModel by the view tag
 * minus one, so mCenterModel must be loaded before any of them fire.
 */
package com.misafen.hitbeans.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.LoginActivity;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.SettingActivity;
import com.misafen.hitbeans.SunshineOfflineDetailActivity;
import com.misafen.hitbeans.SunshineOnlineDetailActivity;
import com.misafen.hitbeans.WalletActivity;
import com.misafen.hitbeans.adapters.CenterAdapater;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityModel;
import com.misafen.hitbeans.datamodel.CenterModel;
import com.misafen.hitbeans.datamodel.MediaModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.requests.DeleteRequest;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.requests.PostRequest;
import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.responses.CenterResponse;
import com.misafen.hitbeans.responses.MyActivityContent;
import com.misafen.hitbeans.responses.MyActivityResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CenterFragment extends BaseTabFragment {

    /**
     * Argument key for the serialized UserModel whose center is shown; when it is null,
     * changeCenterState falls back to the logged-in user.
     */
    public static final String KEY_USER_INFO = "KEY_USER_INFO";
    /**
     * getInstance stores isNeedBackBtn under this key. onCreateView reads it to choose the back
     * button over the wallet text, and the response listeners process a reply when it is true even
     * while the fragment is being removed.
     */
    public static final String KEY_IS_HOME_CENTER = "KEY_IS_HOME_CENTER";
    View contentView;
    UserInfoController mUserInfoController;
    CenterAdapater mCenterAdapater;
    CenterModel mCenterModel;
    XListView mContentListView;
    boolean isLoading = false;
    /**
     * True when the shown user's id equals the logged-in user's id; changeCenterState sets it, and
     * showList passes it to each new adapter.
     */
    boolean isHomeCenter = true;
    UserModel mUserModel;
    /**
     * Chooses what the star_or_delete button does: delete the post when true, toggle favorite when
     * false. It is true only on the user's own center and, after a tab switch, only on the sent
     * tab.
     */
    boolean isDelete = true;
    /**
     * Rows for the list: index 0 is the CenterModel header, and later entries are PostModel or
     * ActivityModel objects.
     */
    ArrayList<Object> items = new ArrayList<Object>();
    boolean isActivity = false;
    /**
     * Shared by every request in this class. The network tip is shown only to logged-in users, but
     * the refresh and load-more indicators are stopped in every case.
     */
    Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mUserInfoController != null && mUserInfoController.isUserLogin()) {
                showTip(R.string.error_net);
            }
            stopLoading();
        }
    };
    /**
     * Handles both the first activity tab load and activity load-more. Each response is passed as
     * STATE_TAB, which showActivity appends the same way as STATE_NEXT. On a failed response,
     * showErrorViews only builds a placeholder when no center has loaded yet.
     */
    Response.Listener<String> mActivityListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.e("response", "response : " + response);
            stopLoading();
            MyActivityResponse mActivityResponse = FastJsonUtil.fromJson(response, MyActivityResponse.class);
            if (mActivityResponse.isOk()) {
            showActivity(mActivityResponse, SuccessListener.STATE_TAB);
            } else {
                showErrorViews();
            }
        }
    };


    /**
     * isNeedBackBtn is stored under KEY_IS_HOME_CENTER and is read back under that key in
     * onCreateView and in the response listeners.
     */
    public static CenterFragment getInstance(UserModel mUserModel, boolean isNeedBackBtn) {
        CenterFragment mCenterFragment = new CenterFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_USER_INFO, mUserModel);
        args.putBoolean(KEY_IS_HOME_CENTER, isNeedBackBtn);
        mCenterFragment.setArguments(args);
        return mCenterFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mUserInfoController = new UserInfoController(mActivity);
        contentView = inflater.inflate(R.layout.fragment_center, container, false);
        mContentListView = (XListView) contentView.findViewById(R.id.content_list);
        mContentListView.setXListViewListener(mListViewListener);
        // An adapter kept from an earlier view is reused here. showList still replaces it with a
        // fresh one on every full load.
        if (mCenterAdapater == null) {
            mCenterAdapater = new CenterAdapater(mActivity, items);
        }
        mContentListView.setAdapter(mCenterAdapater);
        mContentListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mContentListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // Defaults to false when the argument is absent, which shows the wallet text instead of
        // the back button.
        boolean isNeedBackBtn = getArguments().getBoolean(KEY_IS_HOME_CENTER, false);
        if (isNeedBackBtn) {
            contentView.findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
            contentView.findViewById(R.id.left_text).setVisibility(View.INVISIBLE);
        } else {
            contentView.findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);
            contentView.findViewById(R.id.left_text).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.left_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent(mActivity, WalletActivity.class);
                    startActivity(mIntent);
                    mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }
        // Must run after contentView is inflated, because it looks up setting_or_calling inside
        // it.
        changeCenterState();
        // When a model survives from an earlier view, load-more is enabled only if both the
        // activity and post next URLs are non-empty. With no model yet, the footer stays hidden
        // until a response arrives.
        if (mCenterModel != null) {
            if (!TextUtils.isEmpty(mCenterModel.getActivityNextUrl())
                    && !TextUtils.isEmpty(mCenterModel.getPostNextUrl())) {
                mContentListView.setPullLoadEnable(true);
            } else {
                mContentListView.setPullLoadEnable(false);
            }
        } else {
            mContentListView.hideFooterView();
        }
        super.onCreateView(inflater, container, savedInstanceState);
        // refreshInner does nothing unless the inherited isInit flag is true, so this call depends
        // on the state left by super.onCreateView.
        refresh();
        return contentView;
    }

    protected void changeCenterState() {
        // getUserId is called on this result without a null check, so getUserInfo must return a
        // model even when nobody is logged in.
        UserModel mCurrentUserModel = mUserInfoController.getUserInfo();
        UserModel mIntentUserModel = (UserModel) getArguments().getSerializable(KEY_USER_INFO);
        if (mIntentUserModel == null) {
            mUserModel = mCurrentUserModel;
        } else {
            mUserModel = mIntentUserModel;
        }
        // An empty current id never matches, so a logged-out viewer always sees the call icon. For
        // example, current id "7" with shown id "7" gives the settings icon, and shown id "9"
        // gives the call icon.
        if (TextUtils.isEmpty(mCurrentUserModel.getUserId())
                || !mCurrentUserModel.getUserId().equals(mUserModel.getUserId())) {
            isHomeCenter = false;
        } else {
            isHomeCenter = true;
        }
        ImageView settingOrCallingImage = (ImageView) contentView.findViewById(R.id.setting_or_calling);
        if (isHomeCenter) {
            isDelete = true;
            settingOrCallingImage.setImageResource(R.drawable.icon_setting);
            settingOrCallingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while logged out. The same holds for the call button below.
                    if (mUserInfoController.isUserLogin()) {
                        Intent mIntent = new Intent(mActivity, SettingActivity.class);
                        startActivity(mIntent);
                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
        } else {
            isDelete = false;
            settingOrCallingImage.setImageResource(R.drawable.icon_call);
            settingOrCallingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUserInfoController.isUserLogin()) {
                        callAction();
                    }
                }
            });
        }
        Log.e("TAG", "changeCenterState : " + isHomeCenter);
    }

    // Reloads only when nothing is loaded yet or the last load is at least a minute old.
    public void refresh() {
        long currentTime = System.currentTimeMillis();
        // If the last load was at time t, a refresh at t+59s is skipped and one at t+60s reloads.
        // A null mCenterModel always forces a load.
        if (currentTime - getLastLoadTime() >= 60000 || mCenterModel == null) {
            Log.e("TAG", "refresh");
            refreshInner();
        }
    }

    /**
     * Skips the one-minute check in refresh, but still needs isInit to be true.
     */
    public void refreshRightNow() {
        refreshInner();
    }

    protected void refreshInner() {
        if (isInit) {
            if (mUserModel == null) {
                mUserModel = mUserInfoController.getUserInfo();
            }
            // The timestamp is set before the request is sent, so a failed load still delays the
            // next refresh by a minute. showViews sets it again on a first-load success.
            setLastLoadTime(System.currentTimeMillis());
            // Posting through the list view defers loadContent to the UI thread's message queue
            // instead of running it inside the caller.
            mContentListView.post(new Runnable() {
                @Override
                public void run() {
                    loadContent(true);
                }
            });
        }
    }


    /**
     * Post paging is always forced, whereas loadCenterInfo passes the caller's flag through.
     */
    protected void loadNext(String url) {
        GetRequest mCenterRequest = new GetRequest(mActivity, url, null, new SuccessListener(SuccessListener.STATE_NEXT), mErrorListener);
        mCenterRequest.setForceRefresh(true);
        VolleyController.mQueue.add(mCenterRequest);
    }


    protected void loadActivityNext(String url) {
        GetRequest mCenterRequest = new GetRequest(mActivity, url, null, mActivityListener, mErrorListener);
        mCenterRequest.setForceRefresh(true);
        VolleyController.mQueue.add(mCenterRequest);
    }

    /**
     * Scrolls to the top and shows the refresh header, then fetches the center 350 ms later.
     * mUserModel is read when the delayed task runs, so a change made by checkout's
     * changeCenterState just before is picked up.
     */
    protected void loadContent(final boolean isForced) {
        mContentListView.setSelection(0);
        mContentListView.startRefresh();
        mContentListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String userId = mUserModel.getUserId();
                loadCenterInfo(userId, isForced);
            }
        }, 350);

    }

    protected void loadCenterTabContent(String url) {
        GetRequest mCenterRequest = new GetRequest(mActivity, url, null, new SuccessListener(SuccessListener.STATE_TAB), mErrorListener);
        mCenterRequest.setForceRefresh(true);
        VolleyController.mQueue.add(mCenterRequest);
    }


    protected void loadCenterInfo(String userId, boolean isForced) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The empty params map is passed as is. The STATE_FIRST listener makes the reply replace
        // mCenterModel and rebuild the list.
        GetRequest mCenterRequest = new GetRequest(mActivity, UrlConstant.getCenterUrl(userId), params, new SuccessListener(SuccessListener.STATE_FIRST), mErrorListener);
        mCenterRequest.setForceRefresh(isForced);
        VolleyController.mQueue.add(mCenterRequest);
    }


    /**
     * The phone number comes from the loaded center's user, not from mUserModel. Nothing happens
     * until a center has loaded.
     */
    protected void callAction() {
        if (mCenterModel != null) {
            UserModel mUserModel = mCenterModel.getUser();
            String phoneNum = mUserModel.getPhone();
            ForwardUtil.callSomeOne(mActivity, phoneNum);
        }

    }


    /**
     * Acts only when nothing has loaded. It builds a placeholder header with zero counts and an
     * empty post list, so the header still renders. The user is taken from mUserModel, else from
     * the logged-in user, else left unset. An already loaded center is left untouched.
     */
    protected void showErrorViews() {
        if (mCenterModel == null) {
            mCenterModel = new CenterModel();
            if (mUserModel == null) {
                if (mUserInfoController.isUserLogin()) {
                    mCenterModel.setUser(mUserInfoController.getUserInfo());
                }
            } else {
                mCenterModel.setUser(mUserModel);
            }
            mCenterModel.setFavoritePostCount("0");
            mCenterModel.setLikedPostCount("0");
            mCenterModel.setPostCount("0");
            mCenterModel.setActivityCount("0");
            mCenterModel.setPosts(new ArrayList<PostModel>());
            showList();
        }
    }


    /**
     * Rebuilds items from the header and posts only, never activities. Each call creates a new
     * adapter and reattaches the click listener and the self and delete flags. The footer is
     * hidden when the header is the only row.
     */
    protected void showList() {
        items.clear();
        items.add(mCenterModel);
        ArrayList<PostModel> posts = mCenterModel.getPosts();
        if (posts != null) {
            items.addAll(posts);
        }
        mCenterAdapater = new CenterAdapater(mActivity, items);
        mCenterAdapater.setOnBtnClickListener(mClickListener);
        mCenterAdapater.setIsUserSelf(isHomeCenter);
        mCenterAdapater.setDeleteShow(isDelete);
        mContentListView.setAdapter(mCenterAdapater);
        if (items.size() == 1) {
            mContentListView.hideFooterView();
        }
    }


    /**
     * Ignored while the list is loading. It removes the current posts and activities from items,
     * keeping the header, and clears both model lists so the tab response starts from empty. The
     * tab URLs use the shown user's id (mUserModel's).
     */
    protected void changePostContent(int index) {
        if (!mContentListView.isLoading()) {
            String userId = mUserModel.getUserId();
            ArrayList<PostModel> posts = mCenterModel.getPosts();
            if (posts != null) {
                // The rows are removed from items before the model list is cleared. Clearing first
                // would leave nothing for removeAll to match, and the old rows would stay in the
                // list.
                items.removeAll(posts);
                mCenterModel.getPosts().clear();
            }
            ArrayList<ActivityModel> activityModels = mCenterModel.getActivityModels();
            if (activityModels != null) {
                items.removeAll(activityModels);
                mCenterModel.getActivityModels().clear();
            }
            // The index is stored on the model before the adapter redraws, and the refresh header
            // stays up until stopLoading runs from the tab response.
            mCenterModel.setIndex(index);
            mCenterAdapater.notifyDataSetChanged();
            mContentListView.startRefresh();
            // 0: sent posts, 1: liked posts, 2: collected posts, 3: published activities
            switch (index) {
                case CenterModel.TYPE_SEND:
                    // Delete is offered only on the user's own sent tab. Every other tab switches
                    // the button to favorite.
                    isDelete = isHomeCenter;
                    mCenterAdapater.setDeleteShow(isHomeCenter);
                    loadCenterTabContent(UrlConstant.getUserSentPostUrl(userId));
                    break;
                case CenterModel.TYPE_LIKE:
                    isDelete = false;
                    mCenterAdapater.setDeleteShow(false);
                    loadCenterTabContent(UrlConstant.getUserLikedPostUrl(userId));
                    break;
                case CenterModel.TYPE_COLLECT:
                    isDelete = false;
                    mCenterAdapater.setDeleteShow(false);
                    loadCenterTabContent(UrlConstant.getUserCollectedPostUrl(userId));
                    break;
                case CenterModel.TYPE_ACTIVITY:
                    isDelete = false;
                    mCenterAdapater.setDeleteShow(false);
                    loadAcitivities();
                    break;
            }
        }

    }

    protected void loadAcitivities() {
        String userId = mUserModel.getUserId();
        GetRequest mCenterRequest = new GetRequest(mActivity, UrlConstant.getPublishedActivity(userId), null, mActivityListener, mErrorListener);
        mCenterRequest.setForceRefresh(true);
        VolleyController.mQueue.add(mCenterRequest);
    }

    /**
     * This is the default listener. Pull-to-refresh reloads the whole center, and load-more
     * follows the post next URL.
     */
    XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            loadContent(true);
        }

        @Override
        public void onLoadMore() {
            String nextUrl = mCenterModel.getPostNextUrl();
            loadNext(nextUrl);
        }
    };

    /**
     * Installed by showActivity, so load-more follows the activity next URL. Pull-to-refresh still
     * reloads the full center, and showViews then restores the post listener.
     */
    XListView.IXListViewListener mActivityListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            loadContent(true);
        }

        @Override
        public void onLoadMore() {
            String nextUrl = mCenterModel.getActivityNextUrl();
            loadActivityNext(nextUrl);
        }
    };


    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first list item is the center header, so positions are shifted by one.
            int position = (Integer) v.getTag() - 1;
            // For example, a tag of 3 maps to index 2 of mCenterModel's posts, or of its activity
            // models for activity_area.
            int id = v.getId();
            switch (id) {
                case R.id.image:
                    toPicAction(position);
                    break;
                case R.id.activity_area:
                    toActivityDetail(position);
                    break;
                case R.id.send_area:
                    changePostContent(CenterModel.TYPE_SEND);
                    break;
                case R.id.send_activity_area:
                    changePostContent(CenterModel.TYPE_ACTIVITY);
                    break;
                case R.id.like_area:
                    changePostContent(CenterModel.TYPE_LIKE);
                    break;
                case R.id.collect_area:
                    changePostContent(CenterModel.TYPE_COLLECT);
                    break;
                case R.id.reply:
                    // Reply, forward, like and star_or_delete require a logged-in user. Otherwise
                    // they open the login screen.
                    if (mUserInfoController.isUserLogin()) {
                        replyAction(position);
                    } else {
                        toLogin();
                    }
                    break;
                case R.id.forward:
                    if (mUserInfoController.isUserLogin()) {
                        PostModel mPostModel = mCenterModel.getPosts().get(position);
                        HomeFragment.showShare(mActivity, mPostModel);
                    } else {
                        toLogin();
                    }
                    break;
                case R.id.like:
                    if (mUserInfoController.isUserLogin()) {
                        likeAction(position);
                    } else {
                        toLogin();
                    }
                    break;
                case R.id.star_or_delete:
                    if (mUserInfoController.isUserLogin()) {
                        // isDelete follows the current tab, as set in changeCenterState and
                        // changePostContent.
                        if (isDelete) {
                            deleteAction(position);
                        } else {
                            collectAction(position);
                        }
                    } else {
                        toLogin();
                    }
                    break;
            }
        }
    };

    protected void toLogin() {
        Intent mIntent = new Intent(mActivity, LoginActivity.class);
        mIntent.putExtra("KEY_IS_FROM_LOGIN_ACTION", true);
        // Started from the host activity, so the result with request code 10010 goes to that
        // activity's onActivityResult, not to this fragment.
        mActivity.startActivityForResult(mIntent, 10010);
        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Re-evaluates whose center is shown and reloads at once, skipping both the one-minute check
     * and the isInit guard.
     */
    public void checkout() {
        changeCenterState();
        loadContent(true);
    }

    protected void replyAction(final int position) {
        PostModel mPostModel = mCenterModel.getPosts().get(position);
        ForwardUtil.toComments(mActivity, mPostModel.getpId(), null);
    }

    /**
     * Asks for confirmation first. The post is looked up by position only when the user confirms.
     */
    protected void deleteAction(final int position) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.delete_dialog_title)
                .setMessage(R.string.delete_dialog_message)
                .setPositiveButton(R.string.delete_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        final PostModel mPostModel = mCenterModel.getPosts().get(position);
                        DeleteRequest mDeleteRequest = new DeleteRequest(mActivity, UrlConstant.getOnePostUrl(mPostModel.getpId()), null, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The reply is handled when KEY_IS_HOME_CENTER is true or the
                                // fragment is not being removed. On success the post is removed
                                // from both the model's posts and the adapter's items.
                                if(getArguments().getBoolean(KEY_IS_HOME_CENTER) || !isRemoving()) {
                                    Log.d("Response", response);
                                    BasicResponse mBasicResponse = FastJsonUtil.fromJson(response, BasicResponse.class);
                                    if (mBasicResponse.isOk()) {
                                        mCenterModel.getPosts().remove(mPostModel);
                                        mCenterAdapater.getItems().remove(mPostModel);
                                        mCenterAdapater.notifyDataSetChanged();
                                    } else {
                                        showTip(mBasicResponse.getError());
                                    }
                                }
                            }
                        }, mErrorListener);
                        VolleyController.mQueue.add(mDeleteRequest);
                    }
                })
                .setNegativeButton(R.string.delete_dialog_no, null)
                .create();
        dialog.show();
    }

    /**
     * listType "1" opens all media as images. listType "2" uses only the first media entry, whose
     * action "3", "1" or "2" selects the video, outside web or inside web opener. Any other value
     * does nothing.
     */
    protected void toPicAction(int position) {
        PostModel mPostModel = mCenterModel.getPosts().get(position);
        ArrayList<MediaModel> mediaModels = mPostModel.getMedia();
        String listType = mPostModel.getListType();
        if ("1".equals(listType)) {
            ForwardUtil.openImages(mActivity, mediaModels);
        } else if ("2".equals(listType)) {
            MediaModel mediaModel = mediaModels.get(0);
            String action = mediaModel.getAction();
            if ("3".equals(action)) {
                String url = mediaModel.getTarget();
                ForwardUtil.openVideoByWeb(mActivity, url);
            } else if ("1".equals(action)) {
                String url = mediaModel.getTarget();
                ForwardUtil.openWebOutSide(mActivity, url);
            } else if ("2".equals(action)) {
                String url = mediaModel.getTarget();
                ForwardUtil.openWebInSide(mActivity, url);
            }
        }
    }

    /**
     * A post with an activity id is liked through the activity-post URL; other posts use the plain
     * post URL. The request is queued only when ParamsUtil supplies a user id body.
     */
    protected void likeAction(final int position) {
        final PostModel mPostModel = mCenterModel.getPosts().get(position);
        String postId = mPostModel.getpId();
        String activityId = mPostModel.getActivityId();
        String url;
        if (TextUtils.isEmpty(activityId)) {
            url = UrlConstant.getOnePostLikeUrl(postId);
        } else {
            url = UrlConstant.getOneActivityPostLikeUrl(activityId, postId);
        }
        PostRequest mLikeRequest = new PostRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                if(getArguments().getBoolean(KEY_IS_HOME_CENTER) || !isRemoving()) {
                    BasicResponse mBasicResponse = FastJsonUtil.fromJson(response, BasicResponse.class);
                    if (mBasicResponse.isOk()) {
                        // The like flag is flipped locally between "0" and "1" instead of being
                        // read back from the server.
                        mPostModel.setIsLike(mPostModel.isLike() ? "0" : "1");
                        mCenterAdapater.notifyDataSetChanged();
                    } else {
                        showTip(mBasicResponse.getError());
                    }
                }
            }
        }, mErrorListener);
        JSONObject mJsonObject = ParamsUtil.getUserIdObject(mActivity);
        if (mJsonObject != null) {
            mLikeRequest.setPostContent(mJsonObject);
            VolleyController.mQueue.add(mLikeRequest);
        }
    }

    /**
     * Toggles the favorite flag locally on success. Unlike like and delete, the reply is handled
     * without checking whether the fragment is being removed.
     */
    protected void collectAction(final int position) {
        final PostModel mPostModel = mCenterModel.getPosts().get(position);
        PostRequest mCollectRequest = new PostRequest(UrlConstant.getOnePostCollectUrl(mPostModel.getpId()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                BasicResponse mBasicResponse = FastJsonUtil.fromJson(response, BasicResponse.class);
                if (mBasicResponse.isOk()) {
                    mPostModel.setIsFavorite(mPostModel.isFavorite() ? "0" : "1");
                    mCenterAdapater.notifyDataSetChanged();
                } else {
                    showTip(mBasicResponse.getError());
                }
            }
        }, mErrorListener);
        JSONObject mJsonObject = ParamsUtil.getUserIdObject(mActivity);
        if (mJsonObject != null) {
            mCollectRequest.setPostContent(mJsonObject);
            VolleyController.mQueue.add(mCollectRequest);
        }
    }

    /**
     * STATE_FIRST replaces mCenterModel and rebuilds the list. STATE_NEXT and STATE_TAB append the
     * new posts to both the model and items.
     */
    protected void showViews(CenterResponse mCenterResponse, int state) {
        switch (state) {
            case SuccessListener.STATE_FIRST:
                mCenterModel = mCenterResponse.getData();
                showList();
                lastLoadTime = System.currentTimeMillis();
                break;
            case SuccessListener.STATE_NEXT:
            case SuccessListener.STATE_TAB:
                CenterModel mCenterModelNew = mCenterResponse.getData();
                // Overwritten even when the new value is empty, and that empty value disables
                // load-more below once the last page arrives.
                mCenterModel.setPostNextUrl(mCenterModelNew.getPostNextUrl());
                ArrayList<PostModel> posts = mCenterModelNew.getPosts();
                if (posts != null) {
                    mCenterModel.getPosts().addAll(posts);
                    items.addAll(posts);
                }
                mCenterAdapater.notifyDataSetChanged();
                break;
        }
        // Switches the adapter back to post rows and the list back to the post paging listener,
        // undoing any change made by showActivity.
        mCenterAdapater.setIsActivity(false);
        mContentListView.setXListViewListener(mListViewListener);
        if (TextUtils.isEmpty(mCenterModel.getPostNextUrl())) {
            mContentListView.setPullLoadEnable(false);
        } else {
            mContentListView.setPullLoadEnable(true);
        }
        if (items.size() == 1) {
            mContentListView.hideFooterView();
        }
    }

    /**
     * Only STATE_NEXT and STATE_TAB append activities. Any other state only resets the listener
     * and footer.
     */
    protected void showActivity(final MyActivityResponse myActivityResponse, int state) {
        switch (state) {
            case SuccessListener.STATE_NEXT:
            case SuccessListener.STATE_TAB:
                MyActivityContent myActivityContent = myActivityResponse.getData();
                // getActivityModels is dereferenced without a null check, so the loaded center
                // must carry a list. changePostContent empties that list before the tab load.
                mCenterModel.getActivityModels().addAll(myActivityContent.getActivities());
                mCenterModel.setActivityNextUrl(myActivityContent.getActivityNextUrl());
                mCenterAdapater.setIsActivity(true);
                items.addAll(myActivityContent.getActivities());
                mCenterAdapater.notifyDataSetChanged();
                break;
        }
        mContentListView.setXListViewListener(mActivityListViewListener);
        if (TextUtils.isEmpty(mCenterModel.getActivityNextUrl())) {
            mContentListView.setPullLoadEnable(false);
        } else {
            mContentListView.setPullLoadEnable(true);
        }
        if (items.size() == 1) {
            mContentListView.hideFooterView();
        }
    }

    protected void stopLoading() {
        if (mContentListView != null) {
            // The refresh header closes 300 ms later, while load-more stops at once. The null
            // check covers calls made before the view exists.
            mContentListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentListView.stopRefresh();

                }
            }, 300);
            mContentListView.stopLoadMore();
        }
    }

    protected void toActivityDetail(int position) {
        // The position indexes the activity models. Type "1" opens the online detail screen, and
        // any other type opens the offline one.
        ActivityModel mActivityModel = mCenterModel.getActivityModels().get(position);
        String id = mActivityModel.getId();
        Intent mIntent;
        if ("1".equals(mActivityModel.getType())) {
            mIntent = new Intent(mActivity, SunshineOnlineDetailActivity.class);
        } else {
            mIntent = new Intent(mActivity, SunshineOfflineDetailActivity.class);
        }
        mIntent.putExtra("KEY_ACTVITY_ID", id);
        mActivity.startActivity(mIntent);
        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * The state is fixed per request, so one reply is routed to showViews as a first load, a next
     * page or a tab switch.
     */
    class SuccessListener implements Response.Listener<String> {

        public static final int STATE_FIRST = 1;
        public static final int STATE_NEXT = 2;
        public static final int STATE_TAB = 3;
        int state = STATE_FIRST;

        public SuccessListener(int state) {
            this.state = state;
        }

        @Override
        public void onResponse(final String response) {
            Log.d("Response", response);
            // Uses the same removal guard as like and delete. The reply is parsed only while
            // mActivity is non-null.
            if(getArguments().getBoolean(KEY_IS_HOME_CENTER) || !isRemoving()) {
                stopLoading();
                if(mActivity != null) {
                    CenterResponse mCenterResponse = FastJsonUtil.fromJson(response, CenterResponse.class);
                    if (mCenterResponse.isOk()) {
                        showViews(mCenterResponse, state);
                    } else {
                        showErrorViews();
                    }
                }
            }
        }

    }

}

/*
 * Shows one activity's detail and its posts in a pull-to-refresh list, and handles the taps on
 * them. loadContent fetches the first page, sorted by the adapter's current sort type, and
 * loadNext fetches later pages from the model's next-page URL. Both requests end in
 * SuccessListener, which calls showViews to replace or extend mActivityDetailModel and then
 * rebuild the shared items list that the adapter renders. Clicks from adapter rows go through
 * mClickListener to toAction, which turns the view tag into a post index. The bottom button either
 * opens JoinActivityActivity for a result or shows that the activity has ended, and a successful
 * join reloads the page.
 */
package com.misafen.hitbeans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.adapters.SunshineOnlineDetailAdapter;
import com.misafen.hitbeans.adapters.SunshineOnlineDetailAdapter.GridItemInfo;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityDetailModel;
import com.misafen.hitbeans.datamodel.MediaModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.fragments.HomeFragment;
import com.misafen.hitbeans.requests.GetRequest;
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
import java.util.HashMap;

import org.json.JSONObject;

public class SunshineOnlineDetailActivity extends BaseActivity {
    /**
     * Intent extra keys. The id builds the request URL when no URL extra is given. The publish
     * type is passed on to the join screen.
     */
    public static final String KEY_ACTVITY_ID = "KEY_ACTVITY_ID";
    public static final String KEY_ACTIVTIY_URL = "KEY_ACTIVTIY_URL";
    public static final String KEY_ACTIVTIY_PUBLISH_TYPE = "KEY_ACTIVTIY_PUBLISH_TYPE";
    String activityId;
    String url;
    XListView mListView;
    /**
     * Backing list shared with the adapter. After each showViews, index 0 holds
     * mActivityDetailModel and the rest hold either PostModel rows or GridItemInfo rows, depending
     * on isGrid.
     */
    ArrayList<Object> items;
    SunshineOnlineDetailAdapter mSunshineOnlineDetailAdapter;
    /**
     * Replaced as a whole by a first-page response and extended by next-page responses. It stays
     * null until the first successful load.
     */
    ActivityDetailModel mActivityDetailModel;
    UserInfoController mUserInfoController;
    /**
     * Chooses the row layout that showViews builds. It is switched by the grid and list buttons
     * without a new request.
     */
    boolean isGrid = false;
    TextView bottomBtn;
    /**
     * Lets onActivityResult tell a return from the join screen apart from other results.
     */
    final int joinRequestCode = 1200;

    /**
     * Must run before loadContent, since getUrl reads both fields.
     */
    protected void getData() {
        activityId = getIntent().getStringExtra(KEY_ACTVITY_ID);
        url = getIntent().getStringExtra(KEY_ACTIVTIY_URL);
    }

    /**
     * A pull to refresh reloads the first page with the current sort. A pull to load more follows
     * the next-page URL stored on the model by the last response.
     */
    XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            loadContent();
        }

        @Override
        public void onLoadMore() {
            // This relies on a response having arrived already. Load-more is only enabled by
            // showViews, and only when this URL is non-empty.
            String url = mActivityDetailModel.getPostNextUrl();
            loadNext(url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        mUserInfoController = new UserInfoController(this);
        // Reads the extras before the first loadContent below needs them.
        getData();
        setContentView(R.layout.activity_sunshine_online_detail);
        mListView = (XListView) findViewById(R.id.content_list);
        mListView.setDividerHeight(0);
        mListView.setXListViewListener(mListViewListener);
        items = new ArrayList<Object>();
        mSunshineOnlineDetailAdapter = new SunshineOnlineDetailAdapter(getActivity(), items);
        mListView.setAdapter(mSunshineOnlineDetailAdapter);
        // Set before the first load so that its request carries sort=time.
        mSunshineOnlineDetailAdapter.setType(SunshineOnlineDetailAdapter.SHOW_TYPE_TIME);
        bottomBtn = (TextView) findViewById(R.id.btn_join_in);

        findViewById(R.id.back_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SunshineOnlineDetailActivity.this.onBackPressed();
                    }
                });
        loadContent();
    }


    /**
     * Resets the list to a first-page refresh. The work is posted to the list so it runs once the
     * view is laid out. It scrolls to the top, shows the refresh header, hides the footer, and
     * sends the GET 350 ms later. Its SuccessListener(false) makes the response replace the model
     * rather than append to it.
     */
    protected void loadContent() {
        mListView.post(new Runnable() {

            @Override
            public void run() {
                mListView.setSelection(0);
                mListView.startRefresh();
                mListView.hideFooterView();
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        HashMap<String, String> params = new HashMap<String, String>();
                        // Maps the adapter's sort tab to the sort query value. Any other type
                        // sends no sort parameter.
                        switch (mSunshineOnlineDetailAdapter.getType()) {
                            case SunshineOnlineDetailAdapter.SHOW_TYPE_TIME:
                                params.put("sort", "time");
                                break;
                            case SunshineOnlineDetailAdapter.SHOW_TYPE_RATE:
                                params.put("sort", "hot");
                                break;
                            case SunshineOnlineDetailAdapter.SHOW_TYPE_LIKE:
                                params.put("sort", "like");
                                break;
                            default:
                                break;
                        }
                        GetRequest mActivityDetialRequest = new GetRequest(SunshineOnlineDetailActivity.this, getUrl(),
                                params, new SuccessListener(false), mErrorListener);
                        mActivityDetialRequest.setForceRefresh(true);
                        VolleyController.mQueue.add(mActivityDetialRequest);
                    }
                }, 350);
            }
        });
    }

    /**
     * Fetches the next page from a server-supplied URL with no extra parameters.
     * SuccessListener(true) appends the returned posts to the existing model.
     */
    protected void loadNext(String url) {
        GetRequest mActivityDetialRequest = new GetRequest(this, url,
                null, new SuccessListener(true), mErrorListener);
        mActivityDetialRequest.setForceRefresh(true);
        VolleyController.mQueue.add(mActivityDetialRequest);
    }
    /**
     * The URL extra wins when it is non-empty; otherwise the URL is built from the activity id.
     */
    protected String getUrl() {
        return TextUtils.isEmpty(url) ? UrlConstant.getOneActivityUrl(activityId) : url;
    }

    /**
     * With isNext false, the whole activity model, its posts included, comes from the response.
     * With isNext true, only the new posts and the new next-page URL are merged in. Either way the
     * list is rebuilt, the bottom button is refreshed, and load-more is enabled only while another
     * page URL exists.
     */
    protected void showViews(ActivityDetailResponse mActivityDetailResponse, boolean isNext) {
        if(!isNext) {
            mActivityDetailModel = mActivityDetailResponse.getData().getActivity();
            showViews();
        }else {
            ArrayList<PostModel> posts = mActivityDetailResponse.getData()
                    .getPosts();
            if (posts != null) {
                // A page with no posts list still updates the next-page URL below, so an empty
                // last page turns load-more off.
                mActivityDetailModel.getPosts().addAll(posts);
            }
            mActivityDetailModel.setPostNextUrl(mActivityDetailResponse.getData().getPostNextUrl());
            showViews();
        }
        initBottomBtnState();
        if(TextUtils.isEmpty(mActivityDetailModel.getPostNextUrl())) {
            mListView.setPullLoadEnable(false);
        }else {
            mListView.setPullLoadEnable(true);
        }
        // Only the header model is in the list, so there are no post rows and the footer stays
        // hidden.
        if(items.size() == 1) {
            mListView.hideFooterView();
        }
    }

    /**
     * Rebuilds items from scratch so the adapter indices stay in step with the model. In grid
     * mode, posts are packed three to a row, and posts whose media list is empty are skipped.
     */
    protected void showViews() {
        items.clear();
        items.add(mActivityDetailModel);
        ArrayList<PostModel> posts = mActivityDetailModel.getPosts();
        if (!isGrid) {
            items.addAll(posts);
        } else {
            ArrayList<GridItemInfo> gridItemInfos = new ArrayList<SunshineOnlineDetailAdapter.GridItemInfo>();
            GridItemInfo mGridItemInfo = new GridItemInfo();
            mGridItemInfo.items = new ArrayList<PostModel>();
            // The full-row check runs before each add. For example, five posts with media give
            // rows [p0,p1,p2] and [p3,p4], and a media-less post in between takes no slot.
            for (PostModel mPostModel : posts) {
                Log.e("TAG", "mPostModel : " + mPostModel.getContent());
                if (mGridItemInfo.items.size() == 3) {
                    gridItemInfos.add(mGridItemInfo);
                    mGridItemInfo = new GridItemInfo();
                    mGridItemInfo.items = new ArrayList<PostModel>();
                }
                if (mPostModel.getMedia().size() != 0) {
                    mGridItemInfo.items.add(mPostModel);
                }
            }
            // Adds the last partial row, but never an empty one, so zero media posts leave only
            // the header.
            if (mGridItemInfo.items.size() != 0) {
                gridItemInfos.add(mGridItemInfo);
            }
            items.addAll(gridItemInfos);
        }
        // The listener is set again on every rebuild so that every button in every row reports to
        // toAction.
        mSunshineOnlineDetailAdapter.setGrid(isGrid);
        mSunshineOnlineDetailAdapter.setOnBtnClickListener(mClickListener);
        mSunshineOnlineDetailAdapter.notifyDataSetChanged();

    }

    /**
     * Shared by every request in this screen. A failure shows a network error tip and closes both
     * the refresh header and the load-more footer.
     */
    Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showTip(R.string.error_net);
            closeLoading();
        }
    };

    /**
     * Load-more stops at once, while the refresh header is closed 300 ms later.
     */
    protected void closeLoading() {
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
     * Adapter rows tag their buttons with the list position. Subtracting 1 skips the header at
     * index 0, so tag 3 becomes post index 2. An untagged view gives position 0.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            int position = 0;
            if (v.getTag() != null) {
                position = (Integer) v.getTag() - 1;
            }
            toAction(id, position);
        }
    };

    /**
     * Dispatches on the clicked view id. Post actions index mActivityDetailModel.getPosts() by
     * position, while grid cells map back to items. Reply, forward, like and collect are sent to
     * the login screen when no user is logged in.
     */
    protected void toAction(int id, int position) {
        switch (id) {
            case R.id.image:
                // 点击帖子图片
                toPicAction(position);
                break;
            case R.id.tab_time:
                // 按时间排列
                mSunshineOnlineDetailAdapter.setType(SunshineOnlineDetailAdapter.SHOW_TYPE_TIME);
                // Redrawn before the reload so the selected tab changes at once, even though the
                // data arrives later.
                mSunshineOnlineDetailAdapter.notifyDataSetChanged();
                loadContent();
                break;
            case R.id.tab_rate:
                // 按热度排列
                mSunshineOnlineDetailAdapter.setType(SunshineOnlineDetailAdapter.SHOW_TYPE_RATE);
                mSunshineOnlineDetailAdapter.notifyDataSetChanged();
                loadContent();
                break;
            case R.id.tab_like:
                // 按喜欢排列
                mSunshineOnlineDetailAdapter.setType(SunshineOnlineDetailAdapter.SHOW_TYPE_LIKE);
                mSunshineOnlineDetailAdapter.notifyDataSetChanged();
                loadContent();
                break;
            case R.id.tag1_area: {
                // 点击第一个grid parent
                GridItemInfo mGridItemInfo = (GridItemInfo) items
                        .get(position + 1);
                // position + 1 undoes the tag adjustment to find the grid row in items, and slots
                // 0, 1 and 2 are the first, second and third posts in that row.
                PostModel postModel = mGridItemInfo.items.get(0);
                ForwardUtil.toDetailPost(getActivity(), postModel);
            }
            break;
            case R.id.tag2_area: {
                // 点击第二个grid parent
                GridItemInfo mGridItemInfo = (GridItemInfo) items
                        .get(position + 1);
                PostModel postModel = mGridItemInfo.items.get(1);
                ForwardUtil.toDetailPost(getActivity(), postModel);
            }
            break;
            case R.id.tag3_area: {
                // 点击第三个grid parent
                GridItemInfo mGridItemInfo = (GridItemInfo) items
                        .get(position + 1);
                PostModel postModel = mGridItemInfo.items.get(2);
                ForwardUtil.toDetailPost(getActivity(), postModel);
            }
            break;
            case R.id.user_icon_area: {
                // Opens the profile of the post's author.
                PostModel mPostModel = mActivityDetailModel.getPosts().get(position);
                UserModel mUserModel = mPostModel.getUser();
                ForwardUtil.toWorkmateCenter(this, mUserModel);
            }
            break;
            // Replying opens the comment screen for the post.
            case R.id.reply:
                // 点击回复
                if (mUserInfoController.isUserLogin()) {
                    replyAction(position);
                } else {
                    // 请先登录
                    ForwardUtil.toLogin(getActivity());
                }
                break;
            case R.id.forward:
                //点击转发
                if (mUserInfoController.isUserLogin()) {
                    PostModel mPostModel = mActivityDetailModel.getPosts().get(position);
                    HomeFragment.showShare(getActivity(), mPostModel);
                } else {
                    // 请先登录
                    ForwardUtil.toLogin(getActivity());
                }
                break;
            case R.id.like:
                // 点击赞
                if (mUserInfoController.isUserLogin()) {
                    likeAction(position);
                } else {
                    // 请先登录
                    ForwardUtil.toLogin(getActivity());
                }
                break;
            case R.id.star_or_delete:
                // 点击收藏
                if (mUserInfoController.isUserLogin()) {
                    collectAction(position);
                } else {
                    // 请先登录
                    ForwardUtil.toLogin(getActivity());
                }
                break;
            case R.id.image_activity:
                // 点击封面查看图片
                toActivityPic();
                break;
            case R.id.image_grid:
                // 点击设置为网格式
                isGrid = true;
                // Only regroups the loaded posts and sends no request.
                showViews();
                break;
            case R.id.image_list:
                // 点击设置为非网格式
                isGrid = false;
                showViews();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the activity's own media only when it has at least one item.
     */
    public void toActivityPic() {
        ArrayList<MediaModel> mediaModels = mActivityDetailModel.getMedia();
        if (mediaModels.size() > 0) {
            ForwardUtil.openImages(getActivity(), mediaModels);
        }
    }

    /**
     * The exit slide animation is set right after the activity begins finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);

    }

    /**
     * Handles both first-page and next-page responses. isNext, fixed when the listener is made,
     * tells showViews whether to replace or to append.
     */
    class SuccessListener implements Response.Listener<String> {
        boolean isNext = false;

        public SuccessListener(boolean isNext) {
            this.isNext = isNext;
        }

        @Override
        public void onResponse(String response) {
            Log.d("Response", response);
            // Once the screen is finishing, the response is dropped without touching the views.
            if (!isFinishing()) {
                closeLoading();
                ActivityDetailResponse mActivityDetailResponse = FastJsonUtil
                        .fromJson(response, ActivityDetailResponse.class);
                // A server error shows the message it returned, and the current list is kept.
                if (mActivityDetailResponse.isOk()) {
                    showViews(mActivityDetailResponse, isNext);
                } else {
                    showTip(mActivityDetailResponse.getError());
                }
            }
        }
    }

    /**
     * Gives the utility calls an Activity, the same way a fragment would.
     */
    protected Activity getActivity() {
        return this;
    }

    /**
     * Opens comments using both the post id and its activity id.
     */
    protected void replyAction(int position) {
        PostModel mPostModel = mActivityDetailModel.getPosts().get(position);
        ForwardUtil.toComments(getActivity(), mPostModel.getpId(),
                mPostModel.getActivityId());
    }

    /**
     * The request carries the user id object and is only queued when ParamsUtil returns one. On
     * success the post's like flag is flipped locally between "1" and "0", with no reload.
     */
    protected void likeAction(int position) {
        final PostModel mPostModel = mActivityDetailModel.getPosts().get(
                position);
        PostRequest mLikeRequest = new PostRequest(UrlConstant
                .getOnePostLikeUrl(mPostModel.getpId()),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        BasicResponse mBasicResponse = FastJsonUtil.fromJson(
                                response, BasicResponse.class);
                        if (mBasicResponse.isOk()) {
                            // Flips whatever state the post currently holds, so tapping again
                            // sends the same request and flips it back.
                            mPostModel.setIsLike(mPostModel.isLike() ? "0"
                                    : "1");
                            mSunshineOnlineDetailAdapter.notifyDataSetChanged();
                        }
                    }
                }, mErrorListener);
        JSONObject mJsonObject = ParamsUtil.getUserIdObject(getActivity());
        if (mJsonObject != null) {
            mLikeRequest.setPostContent(mJsonObject);
            VolleyController.mQueue.add(mLikeRequest);
        }
    }

    /**
     * List type "1" opens all the post's images. List type "2" looks only at the first media
     * item's action: "3" plays video through the web, "1" opens an outside link, and "2" opens an
     * in-app page, all with the item's target. Other values do nothing.
     */
    protected void toPicAction(int position) {
        PostModel mPostModel = mActivityDetailModel.getPosts().get(position);
        ArrayList<MediaModel> mediaModels = mPostModel.getMedia();
        String listType = mPostModel.getListType();
        if ("1".equals(listType)) {
            ForwardUtil.openImages(getActivity(), mediaModels);
        } else if ("2".equals(listType)) {
            MediaModel mediaModel = mediaModels.get(0);
            String action = mediaModel.getAction();
            if ("3".equals(action)) {
                // 视频
                String url = mediaModel.getTarget();
                ForwardUtil.openVideoByWeb(getActivity(), url);
            } else if ("1".equals(action)) {
                // 站外链接
                String url = mediaModel.getTarget();
                ForwardUtil.openWebOutSide(getActivity(), url);
            } else if ("2".equals(action)) {
                // 站内html链接
                String url = mediaModel.getTarget();
                ForwardUtil.openWebInSide(getActivity(), url);
            }

        }

    }

    /**
     * Works like likeAction, but hits the collect URL and flips the favorite flag between "1" and
     * "0" on success.
     */
    protected void collectAction(int position) {
        final PostModel mPostModel = mActivityDetailModel.getPosts().get(
                position);
        PostRequest mCollectRequest = new PostRequest(UrlConstant
                .getOnePostCollectUrl(mPostModel.getpId()),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        BasicResponse mBasicResponse = FastJsonUtil.fromJson(
                                response, BasicResponse.class);
                        if (mBasicResponse.isOk()) {
                            mPostModel.setIsFavorite(mPostModel.isFavorite() ? "0"
                                    : "1");
                            mSunshineOnlineDetailAdapter.notifyDataSetChanged();
                        }
                    }
                }, mErrorListener);
        JSONObject mJsonObject = ParamsUtil.getUserIdObject(getActivity());
        if (mJsonObject != null) {
            mCollectRequest.setPostContent(mJsonObject);
            VolleyController.mQueue.add(mCollectRequest);
        }
    }

    /**
     * Does nothing until a model has loaded. Afterwards, the end time decides between a disabled
     * "over" button and a join button.
     */
    protected void initBottomBtnState(){
        if(mActivityDetailModel != null){
            String endAt = mActivityDetailModel.getEndAt();
            boolean isOverTime = TextUIUtil.isOverTime(endAt);
            if (isOverTime) {
                // Clearing the listener stops a button from an earlier, still-open state from
                // opening the join flow.
                bottomBtn.setOnClickListener(null);
                bottomBtn.setText(R.string.sunshine_activity_over_time);
                bottomBtn.setBackgroundResource(R.drawable.sign_activity_btn_bg);
            } else {
                bottomBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mUserInfoController.isUserLogin()) {
                            // Asks for confirmation first, and join runs only on the positive
                            // button.
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(SunshineOnlineDetailActivity.this);
                            mBuilder.setTitle(R.string.offline_join_dialog_title);
                            mBuilder.setMessage(R.string.offline_join_activity_tip);
                            mBuilder.setPositiveButton(R.string.offline_join_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    join();
                                }
                            });
                            mBuilder.setNegativeButton(R.string.offline_join_no, null);
                            mBuilder.show();
                        } else {
                            // 请先登录
                            ForwardUtil.toLogin(SunshineOnlineDetailActivity.this);
                        }
                    }
                });
                bottomBtn.setText(R.string.sunshine_activity_join_in);
                bottomBtn.setBackgroundResource(R.drawable.join_activity_btn_bg);
            }
        }
    }

    /**
     * Opens the join screen for a result so that onActivityResult can reload this page. The loaded
     * model is passed along as an extra.
     */
    protected void join(){
        Intent mIntent = new Intent(this, JoinActivityActivity.class);
        // The publish type defaults to 1 when the caller did not supply it.
        mIntent.putExtra("KEY_ACTIVITY_PUBLISH_TYPE",getIntent().getIntExtra(KEY_ACTIVTIY_PUBLISH_TYPE,1));
        mIntent.putExtra("KEY_ACTIVITY_OBJ",mActivityDetailModel);
        startActivityForResult(mIntent,joinRequestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Reloads only after a join that returns RESULT_OK. The reload is posted to the list so it
     * runs after the returning screen has settled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == joinRequestCode && resultCode == RESULT_OK) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    loadContent();
                }
            });
        }
    }
}

/*
 * Shows a pull-to-refresh, load-more list of posts fetched with Volley, where the list's kind,
 * first-page URL and query parameters come from the fragment arguments. onCreateView wires the
 * list and calls refresh(), which goes through refreshInner and loadContent to getLoadRequest;
 * SuccessListener hands the parsed page to showData. showData keeps two parallel lists in step:
 * models, which the adapter shows, and the posts inside mHomeContent, which getPostModel indexes.
 * Row button clicks go through mClickListener to toAction, which opens users, media, comments,
 * sharing, or sends like and favorite requests. The department dialog edits params and then
 * reloads.
 */
package com.misafen.hitbeans.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.BaseActivity;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.adapters.HomeAdapter;
import com.misafen.hitbeans.controller.DepartmentsController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.DepartmentModel;
import com.misafen.hitbeans.datamodel.MediaModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.requests.PostRequest;
import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.responses.DepartmentsContent;
import com.misafen.hitbeans.responses.PostContent;
import com.misafen.hitbeans.responses.PostsResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HomeFragment extends BaseTabFragment {
	private static final String KEY_TYPE = "KEY_TYPE";
	private static final String KEY_URL = "KEY_URL";
	private static final String KEY_PARAM = "KEY_PARAM";
	
	public static final int TYPE_HOME = 0;
	public static final int TYPE_RELATION_LIKE = 1;
	public static final int TYPE_RELATION_HOT = 2;
	public static final int TYPE_RELATION_TIME = 3;
	public static final int TYPE_LIVE_NORMAL = 4;
	public static final int TYPE_LIVE_OFFICAL = 5;
	public static final int TYPE_LIVE_DEPARTMENT = 6;
	
	
	
	/**
	 * Gives the selected tags for the home type and the login state that gates reply, forward,
	 * like and favorite.
	 */
	protected UserInfoController mUserInfoController;
	XListView mContentListView;
	protected HomeAdapter mHomeAdapter;
	int type;
	
	/**
	 * Last first-page content plus any appended pages; its next URL drives load-more, and it stays
	 * null until the first successful load.
	 */
	PostContent mHomeContent;
	/**
	 * Backing list given to HomeAdapter; it is filled from mHomeContent's posts so row positions
	 * match getPostModel.
	 */
	ArrayList<PostModel> models = new ArrayList<PostModel>();
	/**
	 * Query parameters sent with every list request; the home type replaces them on each request,
	 * and the department dialog adds departmentId to them.
	 */
	HashMap<String, String> params;

	/**
	 * Stores type, url and params in the arguments bundle, which onCreateView and loadContent read
	 * back, so the values survive fragment recreation.
	 */
	public static HomeFragment getInstance(int type, String url, HashMap<String, String> params) {
		HomeFragment mHomeFragment = new HomeFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt(KEY_TYPE, type);
		mBundle.putString(KEY_URL, url);
		mBundle.putSerializable(KEY_PARAM, params);
		mHomeFragment.setArguments(mBundle);
		return mHomeFragment;
	}

	XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			loadContent(true);
		}

		@Override
		public void onLoadMore() {
			loadNext();
		}

	};

	/**
	 * Shared by list, like and favorite requests: any network failure shows the error tip and ends
	 * both refresh and load-more indicators.
	 */
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showTip(R.string.error_net);
			stopLoading();
		}
	};
	
	/**
	 * isNext tells showData whether the response is an appended next page (true) or a first page
	 * that replaces the list (false).
	 */
	public class SuccessListener implements Response.Listener<String> {
		
		boolean isNext = false;
		
		public SuccessListener(boolean value){
			isNext = value;
		}

		@Override
		public void onResponse(String response) {
			// Indicators stop before parsing, so they end even when the server reports an error.
			stopLoading();
			Log.d("Response", response);
			PostsResponse mHomeResponse = FastJsonUtil.fromJson(response, PostsResponse.class);
			if (mHomeResponse.isOk()) {
				showData(mHomeResponse, isNext);
			} else {
				// A failed department refresh empties the list, so posts from the previously
				// chosen department are not left showing.
				if(type == TYPE_LIVE_DEPARTMENT && !isNext){ //表示刷新科室动态
					models.clear();
					mHomeAdapter.notifyDataSetChanged();
				}
				showTip(mHomeResponse.getError());
			}
		}
	}

	/**
	 * The header collapses 300 ms later while the footer stops at once; does nothing before the
	 * list view exists.
	 */
	protected void stopLoading() {
		if (mContentListView != null) {
			mContentListView.postDelayed(new Runnable(){
				@Override
				public void run() {
					mContentListView.stopRefresh();
				}
			}, 300);
			mContentListView.stopLoadMore();
		}
	}

	/**
	 * Needs a prior successful first load, since the next URL comes from mHomeContent; each next
	 * page is forced past the cache.
	 */
	protected void loadNext() {
		String nextUrl = mHomeContent.getPostNextUrl();
		GetRequest mHomeRequest = getLoadRequest(nextUrl, new SuccessListener(true));
		mHomeRequest.setForceRefresh(true);
		VolleyController.mQueue.add(mHomeRequest);
	}
	
	/**
	 * For the home type params is rebuilt every call with only tagIds from the current tag
	 * selection, so tag changes apply on the next request; other types send the params from the
	 * arguments as they now stand.
	 */
	protected GetRequest getLoadRequest(String url, Response.Listener<String> listener){
		GetRequest mHomeRequest;
		if(type == TYPE_HOME){
			params = new HashMap<String, String>();
			String tagStr = mUserInfoController.getSelectTagsStr();
			params.put("tagIds", tagStr);
			mHomeRequest = new GetRequest(mActivity, url, params, listener, mErrorListener);
		} else {
			mHomeRequest = new GetRequest(mActivity, url, params, listener, mErrorListener);
		}
		return mHomeRequest;
	}

	/**
	 * Hides the footer, scrolls to the top and shows the refresh header at once, then sends the
	 * first-page request 350 ms later with the URL from the arguments.
	 */
	protected void loadContent(final boolean isForcedRefresh) {
		mContentListView.hideFooterView();
		mContentListView.setSelection(0);
		mContentListView.startRefresh();
		
		mContentListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				String url = getArguments().getString(KEY_URL);
				GetRequest mHomeRequest = getLoadRequest(url, new SuccessListener(false));
				mHomeRequest.setForceRefresh(isForcedRefresh);
				VolleyController.mQueue.add(mHomeRequest);
			}
		}, 350);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are read here on each view creation; the adapter and models are kept, so a
		// recreated view shows the posts already loaded.
		params = (HashMap<String, String>) getArguments().getSerializable(KEY_PARAM);
		mUserInfoController = new UserInfoController(mActivity);
		
		type = getArguments().getInt(KEY_TYPE);
		View contentView = inflater.inflate(R.layout.fragment_home, container, false);
		mContentListView = (XListView) contentView.findViewById(R.id.content_list);
		mContentListView.setXListViewListener(mListViewListener);
		mContentListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mContentListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		if (mHomeAdapter == null) {
			mHomeAdapter = new HomeAdapter(mActivity, models);
		}
		mContentListView.setAdapter(mHomeAdapter);
		// Only the home type shows the header bar.
		if(type == TYPE_HOME){
			contentView.findViewById(R.id.header_bar).setVisibility(View.VISIBLE);
		} else {
			contentView.findViewById(R.id.header_bar).setVisibility(View.GONE);
		}

		// With content already loaded, load-more is offered only when a next URL exists; with
		// none, the footer stays hidden until a page arrives.
		if (mHomeContent != null) {
			if (TextUtils.isEmpty(mHomeContent.getPostNextUrl())) {
				mContentListView.setPullLoadEnable(false);
			} else {
				mContentListView.setPullLoadEnable(true);
			}
		} else {
			mContentListView.hideFooterView();
		}
		super.onCreateView(inflater, container, savedInstanceState);
		// Reloads only when the refresh rules in refresh() allow it.
		refresh();
		return contentView;
	}

	/**
	 * Ignores responses that arrive while mActivity is null.
	 */
	protected void showData(PostsResponse mHomeResponse,
			boolean isNext) {
		PostContent mHomeContentNew = mHomeResponse.getData();
		if (mActivity != null) {
			if (!isNext) {
				// A first page replaces mHomeContent and copies its posts into models, then
				// re-sets the adapter, which also attaches the row click listener, and stamps
				// lastLoadTime.
				mHomeContent = mHomeContentNew;
				models.clear();
				ArrayList<PostModel> posts = mHomeContent.getPosts();
				if(posts != null){
					models.addAll(posts);
				}
				mHomeAdapter.setOnBtnClickListener(mClickListener);
				mContentListView.setAdapter(mHomeAdapter);
				lastLoadTime = System.currentTimeMillis();
			} else {
				String nextUrl = mHomeContentNew.getPostNextUrl();
				ArrayList<PostModel> posts = mHomeContentNew.getPosts();
				if(posts != null){
					// A next page is appended to both lists so positions from the adapter still
					// index mHomeContent's posts; only the next URL is taken from the new page.
					mHomeContent.getPosts().addAll(posts);
					models.addAll(posts);
				}
				mHomeContent.setPostNextUrl(nextUrl);
				mHomeAdapter.notifyDataSetChanged();
			}

			// An empty next URL means the last page, so pull-to-load is turned off.
			if (TextUtils.isEmpty(mHomeContent.getPostNextUrl())) {
				mContentListView.setPullLoadEnable(false);
			} else {
				mContentListView.setPullLoadEnable(true);
			}
		}
	}
	
	/**
	 * Each clickable row view must carry its row position as an Integer tag; the view id picks the
	 * action.
	 */
	protected View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			int position = (Integer) v.getTag();
			toAction(id, position);
		}

	};
	
	/**
	 * Reads from mHomeContent's list, which showData keeps aligned with the adapter's models.
	 */
	protected PostModel getPostModel(int position){
		return mHomeContent.getPosts().get(position);
	}
	
	/**
	 * Opening media and the poster's page need no login; reply, forward, like and favorite send a
	 * logged-out user to login instead.
	 */
	protected void toAction(int id, int position){
		
		switch (id) {
		case R.id.image:
			toPicAction(position);
			break;
		case R.id.user_icon_area:
			PostModel mPostModel = getPostModel(position);
			UserModel mUserModel = mPostModel.getUser();
			ForwardUtil.toWorkmateCenter(mActivity, mUserModel);
			break;
		case R.id.reply: // 回复
			if (mUserInfoController.isUserLogin()) {
				replyAction(position);
			} else {
				ForwardUtil.toLogin(mActivity);
			}
			break;
		case R.id.forward: // 转发
			if (mUserInfoController.isUserLogin()) {
				PostModel model = getPostModel(position);
				showShare(mActivity, model);
			} else {
				ForwardUtil.toLogin(mActivity);
			}
			break;
		case R.id.like: // 喜欢
			if (mUserInfoController.isUserLogin()) {
				likeAction(position);
			} else {
				ForwardUtil.toLogin(mActivity);
			}
			break;
		case R.id.star_or_delete: // 收藏
			if (mUserInfoController.isUserLogin()) {
				collectAction(position);
			} else {
				ForwardUtil.toLogin(mActivity);
			}
			break;
		}
	}
	
	protected void replyAction(int position){
		PostModel mPostModel = getPostModel(position);
		ForwardUtil.toComments(mActivity, mPostModel.getpId(), mPostModel.getActivityId());
	}
	
	/**
	 * Posts inside an activity use the activity like URL, others the plain post URL; on success
	 * the local flag is flipped between "0" and "1" and the rows redrawn, with no refetch.
	 */
	protected void likeAction(final int position){
		
		final PostModel mPostModel = getPostModel(position);
		String postId = mPostModel.getpId();
		String activityId = mPostModel.getActivityId();
		
		String url;
		if(TextUtils.isEmpty(activityId)){
			url = UrlConstant.getOnePostLikeUrl(postId);
		}else{
			url = UrlConstant.getOneActivityPostLikeUrl(activityId, postId);
		}
		PostRequest mLikeRequest = new PostRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("Response", response);
				BasicResponse mBasicResponse = FastJsonUtil.fromJson(response, BasicResponse.class);
				if (mBasicResponse.isOk()) {
					mPostModel.setIsLike(mPostModel.isLike() ? "0" : "1");
					mHomeAdapter.notifyDataSetChanged();
				} else {
					showTip(mBasicResponse.getError());
				}
			}
		}, mErrorListener);
		JSONObject mJsonObject = ParamsUtil.getUserIdObject(mActivity);
		// When no user id object is available the request is never queued and nothing is shown.
		if(mJsonObject != null){
			mLikeRequest.setPostContent(mJsonObject);
			VolleyController.mQueue.add(mLikeRequest);
		}
	}
	
	/**
	 * List type "1" opens all media as images; type "2" uses only the first media item, whose
	 * action "3", "1" or "2" opens its target as web video, outside browser or in-app web page.
	 * Other values do nothing.
	 */
	protected void toPicAction(int position){
		PostModel mPostModel = getPostModel(position);
		ArrayList<MediaModel> mediaModels = mPostModel.getMedia();
		String listType = mPostModel.getListType();
		if("1".equals(listType)){
			ForwardUtil.openImages(mActivity, mediaModels);
		}else if("2".equals(listType)){
			MediaModel mediaModel = mediaModels.get(0);
			String action = mediaModel.getAction();
			if("3".equals(action)){
				String url = mediaModel.getTarget();
				ForwardUtil.openVideoByWeb(mActivity, url);
			}else if("1".equals(action)){
				String url = mediaModel.getTarget();
				ForwardUtil.openWebOutSide(mActivity, url);
			}else if("2".equals(action)){
				String url = mediaModel.getTarget();
				ForwardUtil.openWebInSide(mActivity, url);
			}
		}
	}
	
	/**
	 * Same flow as likeAction, using the favorite URLs and flipping the favorite flag.
	 */
	protected void collectAction(final int position){
		final PostModel mPostModel = getPostModel(position);
		String postId = mPostModel.getpId();
		String activityId = mPostModel.getActivityId();
		
		String url;
		if(TextUtils.isEmpty(activityId)){
			url = UrlConstant.getOnePostCollectUrl(postId);
		}else{
			url = UrlConstant.getOneActivityPostCollectUrl(activityId, postId);
		}
		PostRequest mCollectRequest = new PostRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("Response", response);
				BasicResponse mBasicResponse = FastJsonUtil.fromJson(response, BasicResponse.class);
				if (mBasicResponse.isOk()) {
					mPostModel.setIsFavorite(mPostModel.isFavorite() ? "0" : "1");
					mHomeAdapter.notifyDataSetChanged();
				} else {
					showTip(mBasicResponse.getError());
				}
			}
		}, mErrorListener);
		JSONObject mJsonObject = ParamsUtil.getUserIdObject(mActivity);
		if(mJsonObject != null){
			mCollectRequest.setPostContent(mJsonObject);
			VolleyController.mQueue.add(mCollectRequest);
		}
	}
	
	/**
	 * Reloads when at least 60 * 1000 = 60000 ms have passed since the last load, or when nothing
	 * has loaded yet; a call 45 s after a load with content present is skipped.
	 */
	public void refresh(){
		long currentTime = System.currentTimeMillis();
		if(currentTime - getLastLoadTime() >= 60 * 1000 || mHomeContent == null){
			Log.e("TAG", "refresh");
			refreshInner();
		}
	}
	
	/**
	 * The load time is stamped before the post, so another refresh() within 60 s does not queue a
	 * second load. Does nothing until the list view exists.
	 */
	protected void refreshInner(){
		if (mContentListView != null) {
			setLastLoadTime(System.currentTimeMillis());
			mContentListView.post(new Runnable() {
				@Override
				public void run() {
					loadContent(true);
				}
			});
		}
	}
	
	/**
	 * Skips the 60-second check in refresh().
	 */
	public void refreshRightNow(){
		refreshInner();
	}
	
	/**
	 * Static so any screen can share a post; the title and text are the same built string, the
	 * link is set only when the post has a raw URL, and the image is always the launcher icon.
	 */
	public static void showShare(final Context context, PostModel mPostModel) {
		String rawUrl = mPostModel.getRawUrl();
		String content = mPostModel.getContent();

		// The SDK is initialised on every share, before the share object is configured.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 通知栏标题
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));

		if (!TextUtils.isEmpty(rawUrl)) {
			oks.setUrl(rawUrl);
		}
		if(TextUtils.isEmpty(content)){
			content = context.getString(R.string.share_pic);
		}

		// Title and text are the same string: header, content (or the share_pic text when empty),
		// then the link label and rawUrl when there is one.
		String sendContent = context.getString(R.string.share_header) + 
				content + (TextUtils.isEmpty(rawUrl) ? "" : context.getString(R.string.share_link) + rawUrl);
		// 标题
		oks.setTitle(sendContent);
		// 分享文本
		oks.setText(sendContent);
		oks.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher));
		
		// Success and cancel tips are shown only when the context is a BaseActivity, and they run
		// through runOnUiThread; errors are only logged.
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				if(throwable != null){
					Throwable cause = throwable.getCause();
					if(cause != null){
						Log.e("ShareSDK", "message : " + cause.toString());
					}
					Log.e("ShareSDK", "message2 : " + throwable.getMessage());
				}
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				Log.e("ShareSDK", "onComplete");
				if(context instanceof BaseActivity){
					((BaseActivity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							((BaseActivity)context).showTipWithoutLimit(R.string.share_ok);
						}
					});
				}
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				Log.e("ShareSDK", "onCancel");
				if(context instanceof BaseActivity){
					((BaseActivity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							((BaseActivity)context).showTipWithoutLimit(R.string.share_cancel);
						}
					});
				}
			}
			
		});

		// 启动分享GUI
		oks.show(context);	
	}
	
	/**
	 * Builds the department list from the departments controller, puts the user's own department
	 * first, and asks the user to pick one; the choice, a cancel, or having no list at all sets
	 * departmentId in params and reloads.
	 */
	public void showDepartmentsSeletctDialog() {
		ArrayList<DepartmentModel> departmentModels = null;
		DepartmentsController mDepartmentsController = new DepartmentsController(mActivity);
		DepartmentsContent mDepartmentsContent = mDepartmentsController.getDepartmentsContent();
		
		if(mDepartmentsContent != null){
			departmentModels = mDepartmentsContent.getDepartment();
		
			UserInfoController mUserInfoController = new UserInfoController(mActivity);
			DepartmentModel mUserDepartmentModel = mUserInfoController.getUserInfo().getDepartment();
			// The user's department id is compared with each entry's id to find the entry to move.
			String id = mUserDepartmentModel.getId();
			
			// 把用户所在科室移到列表首位
			int departmentSize = departmentModels.size();
			// Moves the match by swapping it with index 0, so the old first entry takes the
			// match's place: [A, B, C] with the user in C becomes [C, B, A].
			for(int i=0; i<departmentSize; i++){
				DepartmentModel mDepartmentModel = departmentModels.get(i);
				if(id.equals(mDepartmentModel.getId())){
					DepartmentModel mFirstDepartmentModel = departmentModels.get(0);
					departmentModels.set(0, mDepartmentModel);
					departmentModels.set(i, mFirstDepartmentModel);
					break;
				}
			}
		}
		
		// With no department data the filter is cleared to an empty departmentId and the list
		// reloads right away.
		if(departmentModels == null){
			params.put("departmentId", "");
			loadContent(true);
		}else{
			// Names are copied into an array in the same order, so the dialog's which index maps
			// back into departmentModelsLast.
			final ArrayList<DepartmentModel> departmentModelsLast = departmentModels;
			final String[] department_names = new String[departmentModels.size()];
			for(int i=0; i<department_names.length; i++){
				department_names[i] = departmentModels.get(i).getName();
			}
			
			new AlertDialog.Builder(mActivity).
			setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog clears the department filter rather than keeping the
					// previous one.
					params.put("departmentId", "");
					loadContent(true);
				}
				
			}).
			setTitle(R.string.select_tags_title).
			setItems(department_names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DepartmentModel mDepartmentModel = departmentModelsLast.get(which);
					params.put("departmentId", mDepartmentModel.getId());
					loadContent(true);
				}
			}).show();
		}
	}

	/**
	 * Reloads with whatever departmentId params already holds.
	 */
	public void refreshDepartment(){
		loadContent(true);
	}
}

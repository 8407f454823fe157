/*
 * Stores the tag catalogue and its checksum in the user preferences file and builds the request
 * that fetches tags. loadTags sends the stored checksum with an all-tags request. The caller
 * enqueues that request and hands the parsed TagsContent to saveTagsResponse, and getChecksum and
 * getTags then read what it wrote. The file name matches the one UserInfoController uses, so its
 * cleanUserInfo also erases the tags stored here.
 */
package com.misafen.hitbeans.controller;

import com.misafen.hitbeans.setting.UrlConstant;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.misafen.hitbeans.datamodel.TagModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.TagsContent;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ParamsUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TagsController {

	final String KEY_TAGS_CHECKNUM = "KEY_TAGS_CHECKNUM";
	final String KEY_USER_TAGS_CHECKNUM = "KEY_USER_TAGS_CHECKNUM";
	final String KEY_TAGS = "KEY_TAGS";
	private Context context;
	/**
	 * Throws on null. Prefers the application context, falling back to the given one if that is
	 * null.
	 */
	public TagsController(Context c){
		if (c == null) {
			throw new NullPointerException("TagsController Context cannot be NULL");
		}
		if (c != null){
			context = c.getApplicationContext();
			if (context == null) {
				context = c;
			}
		}
	}
	
	public void saveTagsResponse(TagsContent mContent){
		if (mContent != null) {
			String checksum = mContent.getChecksum();
			ArrayList<TagModel> tags = mContent.getTags();
			SharedPreferences mSharedPreferences = getSharedPreferences();
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			// The checksum is written on every save, but tags are written only when the list is
			// non-empty, so an empty response keeps the previous tag list.
			mEditor.putString(KEY_TAGS_CHECKNUM, checksum);
			
			if (tags != null && !tags.isEmpty()){
				TagsContainer mTagsContainer = new TagsContainer();
				mTagsContainer.tags = tags;
				String tagsStr = FastJsonUtil.toJSONString(mTagsContainer);
				mEditor.putString(KEY_TAGS, tagsStr);
			}
			mEditor.commit();
		}
	}
	
	public String getChecksum(){
		return getSharedPreferences().getString(KEY_TAGS_CHECKNUM, null);
	}
	
	public ArrayList<TagModel> getTags(){
		ArrayList<TagModel> list = null;
		String tagsStr = getSharedPreferences().getString(KEY_TAGS, null);
		if (tagsStr == null) {
			list = new ArrayList<TagModel>();
			
		} else {
			TagsContainer mTagsContainer = FastJsonUtil.fromJson(tagsStr, TagsContainer.class);
			list = mTagsContainer.tags;
		}
		return list;
	}
	
	protected SharedPreferences getSharedPreferences(){
		return context.getSharedPreferences("HitBeans_User_Prefrences", Context.MODE_PRIVATE);
	}
	
	public GetRequest loadTags(Response.Listener<String> listener, Response.ErrorListener errorListener, boolean isAllTags){
		HashMap<String, String> params = ParamsUtil.getBasicParams(context);
		
		// All-tags mode sends type=all plus the last saved checksum. Otherwise a logged-in user's
		// id is added, and an anonymous request carries only the basic params.
		if (isAllTags) {
			params.put("type", "all");
			params.put("checksum", getChecksum());
		} else {
			UserInfoController mUserInfoController = new UserInfoController(context);
			if (mUserInfoController.isUserLogin()) {
				params.put("userId", mUserInfoController.getUserInfo().getUserId());
			}
		}
		
		GetRequest mTagsRequest = new GetRequest(context, UrlConstant.TAGS_URL, params, listener, errorListener);
		mTagsRequest.setForceRefresh(true);
		return mTagsRequest;
	}	
	
	public static class TagsContainer{
		ArrayList<TagModel> tags;

		public ArrayList<TagModel> getTags() {
			return tags;
		}

		public void setTags(ArrayList<TagModel> tags) {
			this.tags = tags;
		}
	}
}

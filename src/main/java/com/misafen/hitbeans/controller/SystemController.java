/*
 * Caches server-supplied system settings in a private preferences file and reads them back.
 * saveSystemPics takes the data of a SettingPicsResponse and writes the front cover, a
 * comma-joined layout list and a JSON-wrapped watermark list in one commit. The getters later read
 * these keys with fallbacks. loadSystemPicsInfo only builds the request that fetches those
 * settings, so the caller must enqueue it and pass the parsed response to saveSystemPics. A
 * separate message checksum is kept in the same file.
 */
package com.misafen.hitbeans.controller;

import com.misafen.hitbeans.setting.UrlConstant;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Response;
import com.misafen.hitbeans.datamodel.SettingPicsModel;
import com.misafen.hitbeans.datamodel.WatermarkModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.SettingPicsResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemController {

	private Context context;
	public SystemController(Context c){
		context = c;
	}
	
	final String KEY_SYSTEM_PICS_FRONTPAGE = "KEY_SYSTEM_PICS_FRONTPAGE";
	final String KEY_SYSTEM_PICS_WATER_MARK = "KEY_SYSTEM_PICS_WATER_MARK";
	final String KEY_SYSTEM_LAYOUT = "KEY_SYSTEM_LAYOUT";
	final String KEY_SYSTEM_MESSAGE_CHECKSUM = "KEY_SYSTEM_MESSAGE_CHECKSUM";
	/**
	 * Fallback that getLayouts returns both when no layout string is stored and when the stored
	 * one is empty.
	 */
	final String DEFAULT_LAYOUTS = "LIVE,ONLINE,OFFLINE,TAG,QA";
	protected SharedPreferences getSharedPreferences(){
		return context.getSharedPreferences("HitBeans_SystemPics_Prefrences", Context.MODE_PRIVATE);
	}
	
	/**
	 * Each part is written only when present, so a response without, say, watermarks keeps the
	 * previously saved watermarks. A response with null data writes nothing at all.
	 */
	public void saveSystemPics(SettingPicsResponse mSettingPicsResponse){
		SettingPicsModel mSettingPicsModel = mSettingPicsResponse.getData();
		if (mSettingPicsModel != null) {
			 SharedPreferences mSharedPreferences = getSharedPreferences();
			 SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			 String frontpage = mSettingPicsModel.getFrontCover();
			 if (!TextUtils.isEmpty(frontpage)){
				 mEditor.putString(KEY_SYSTEM_PICS_FRONTPAGE, frontpage);
			 }
			 
			 // save layout 
			 ArrayList<String> layouts = mSettingPicsModel.getLayouts();
			 if (layouts != null){
				 StringBuilder mStringBuilder = new StringBuilder();
				 int size = layouts.size();
				 // Joins with commas and no trailing separator, e.g. [LIVE, TAG] becomes
				 // "LIVE,TAG". An empty list leaves the builder empty, so the stored layout key is
				 // left untouched.
				 for (int i=0; i<size; i++){
					 if (i != 0){
						 mStringBuilder.append(",");
					 }
					 mStringBuilder.append(layouts.get(i));
				 }
				 if (mStringBuilder.length() > 0) {
					 mEditor.putString(KEY_SYSTEM_LAYOUT, mStringBuilder.toString());
				 }
			 }
			 
			 // save watermark 
			 ArrayList<WatermarkModel> mWatermarkModels = mSettingPicsModel.getWatermarks();
			 if (mWatermarkModels != null && mWatermarkModels.size() > 0){
				 // The list is wrapped in a container object so it can be stored as one JSON
				 // string and parsed back into the same shape by getWaterMarks.
				 WaterMarksContainer mWaterMarksContainer = new WaterMarksContainer();
				 mWaterMarksContainer.mWatermarkModels = mWatermarkModels;
				 String content = FastJsonUtil.toJSONString(mWaterMarksContainer);
				 mEditor.putString(KEY_SYSTEM_PICS_WATER_MARK, content);
			 }
			 mEditor.commit();
		}
	}
	
	public String getLayouts(){
		String layouts = getSharedPreferences().getString(KEY_SYSTEM_LAYOUT, DEFAULT_LAYOUTS);
		if (TextUtils.isEmpty(layouts)){
			layouts = DEFAULT_LAYOUTS;
		}
		return layouts;
	}
	
	public GetRequest loadSystemPicsInfo(Response.Listener<String> listener, Response.ErrorListener errorListener){
		HashMap<String, String> params = new HashMap<String, String>();
		GetRequest mSystemInfoRequest = new GetRequest(context, UrlConstant.SYSTEM_URL, params, listener, errorListener);
		// The request is returned, not sent. Every system request built here has forced refresh
		// set.
		mSystemInfoRequest.setForceRefresh(true);
		return mSystemInfoRequest;
	}	
	
	public String getFrontCover(){
		return getSharedPreferences().getString(KEY_SYSTEM_PICS_FRONTPAGE, null);
	}
	
	public String getMessageCheckSum() {
		return getSharedPreferences().getString(KEY_SYSTEM_MESSAGE_CHECKSUM, null);
	}

	public void setMessageCheckSum(String checksum) {
		SharedPreferences mSharedPreferences = getSharedPreferences();
		mSharedPreferences.edit().putString(KEY_SYSTEM_MESSAGE_CHECKSUM, checksum).commit();
	}

	public ArrayList<WatermarkModel> getWaterMarks(){
		String contentStr = getSharedPreferences().getString(KEY_SYSTEM_PICS_WATER_MARK, null);
		ArrayList<WatermarkModel> list = null;
		// Returns an empty list when nothing has been saved, otherwise the list parsed from the
		// JSON written by saveSystemPics.
		if (contentStr == null){
			list = new ArrayList<WatermarkModel>();
		} else {
			WaterMarksContainer mWaterMarksContainer = FastJsonUtil.fromJson(contentStr, WaterMarksContainer.class);
			list = mWaterMarksContainer.mWatermarkModels;
		}
		
		return list;
	}
	
	public static class WaterMarksContainer{
		ArrayList<WatermarkModel> mWatermarkModels;

		public ArrayList<WatermarkModel> getmWatermarkModels() {
			return mWatermarkModels;
		}

		public void setmWatermarkModels(ArrayList<WatermarkModel> mWatermarkModels) {
			this.mWatermarkModels = mWatermarkModels;
		}
	}
}

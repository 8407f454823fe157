/*
 * Persists the logged-in user's profile, session value, permission list and chosen tags in a
 * private preferences file, and rebuilds them on demand. Login state comes only from whether a
 * non-empty user id is stored, so saveUserInfo must run before isUserLogin reports true. When
 * nothing is saved, getters return null or empty values, and getUserInfo still builds a model
 * whose fields are all null. cleanUserInfo wipes the whole file, which TagsController also uses.
 */
package com.misafen.hitbeans.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.misafen.hitbeans.datamodel.DepartmentModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.utils.FastJsonUtil;

import java.util.ArrayList;

public class UserInfoController {

	final String KEY_USER_NAME = "KEY_USER_NAME";
	final String KEY_USER_ID = "KEY_USER_ID";
	final String KEY_USER_NICKNAME = "KEY_USER_NICKNAME";
	final String KEY_USER_PHONE = "KEY_USER_PHONE";
	final String KEY_USER_AVATAR = "KEY_USER_AVATAR";
	final String KEY_USER_DEPARTMENT_ID = "KEY_USER_DEPARTMENT_ID";
	final String KEY_USER_DEPARTMENT_NAME = "KEY_USER_DEPARTMENT_NAME";
	final String KEY_USER_IS_SELECT_TAG = "KEY_USER_IS_SELECT_TAG";
	final String KEY_USER_SELECT_TAGS = "KEY_USER_SELECT_TAGS";
	final String KEY_SESS = "KEY_SESS";
	final String KEY_PERMISION = "KEY_PERMISION";
	private Context context;
	
	/**
	 * Throws on null. Prefers the application context and falls back to the given one.
	 */
	public UserInfoController(Context c)
	{
		if (c == null) {
			throw new NullPointerException("UserInfoController Context cannot be NULL");
		}
		if (c != null){
			context = c.getApplicationContext();
			if (context == null) {
				context = c;
			}
		}
	}
	
	protected SharedPreferences getSharedPreferences(){
		
		return context.getSharedPreferences("HitBeans_User_Prefrences", Context.MODE_PRIVATE);
	}
	
	/**
	 * Department fields are written only when a department is present, so saving a user without
	 * one keeps the previously stored department.
	 */
	public void saveUserInfo(UserModel mUserModel){
		if (mUserModel == null) {
			throw new NullPointerException("UserInfoController UserModel cannot be NULL");
		}
		SharedPreferences mPreferences = getSharedPreferences();
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putString(KEY_USER_ID, mUserModel.getUserId());
		mEditor.putString(KEY_USER_NAME, mUserModel.getUsername());
		mEditor.putString(KEY_USER_NICKNAME, mUserModel.getNickname());
		mEditor.putString(KEY_USER_AVATAR, mUserModel.getAvatar());
		mEditor.putString(KEY_USER_PHONE, mUserModel.getPhone());
		DepartmentModel mDepartmentModel = mUserModel.getDepartment();
		if (mDepartmentModel != null) {
			mEditor.putString(KEY_USER_DEPARTMENT_ID, mDepartmentModel.getId());
			mEditor.putString(KEY_USER_DEPARTMENT_NAME, mDepartmentModel.getName());
		}
		
		mEditor.commit();
	}

	public void saveSess(String sess){
		SharedPreferences mPreferences = getSharedPreferences();
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putString(KEY_SESS, sess);
		mEditor.commit();
	}
	
	/**
	 * Stored as one JSON string through a wrapper object, which is the form getPermission parses.
	 */
	public void savePermission(ArrayList<String> permission){
		PermissionContainer mPermissionContainer = new PermissionContainer();
		mPermissionContainer.permissions = permission;

		String permissionStr = FastJsonUtil.toJSONString(mPermissionContainer);
		SharedPreferences mPreferences = getSharedPreferences();
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putString(KEY_PERMISION, permissionStr);
		mEditor.commit();
	}
	
	public String getSess(){
		return getSharedPreferences().getString(KEY_SESS, null);
	}
	
	/**
	 * Unlike getSelectTags, this returns null rather than an empty list when no permissions are
	 * stored.
	 */
	public ArrayList<String> getPermission(){
		ArrayList<String> list = null;
		String str = getSharedPreferences().getString(KEY_PERMISION, null);
		if (!TextUtils.isEmpty(str)) {
			PermissionContainer mPermissionContainer = FastJsonUtil.fromJson(str, PermissionContainer.class);
			list = mPermissionContainer.permissions;
		}
		return list;
	}
	
	/**
	 * Always returns a new model with a non-null DepartmentModel. Any field never saved comes back
	 * as null, e.g. after cleanUserInfo every field is null.
	 */
	public UserModel getUserInfo(){
		SharedPreferences mPreferences = getSharedPreferences();
		UserModel mUserModel = new UserModel();
		String uId = mPreferences.getString(KEY_USER_ID, null);
		mUserModel.setUserId(uId);
		String uName = mPreferences.getString(KEY_USER_NAME, null);
		mUserModel.setUsername(uName);
		String uNickname = mPreferences.getString(KEY_USER_NICKNAME, null);
		mUserModel.setNickname(uNickname);
		String uAvatar = mPreferences.getString(KEY_USER_AVATAR, null);
		mUserModel.setAvatar(uAvatar);
		String uPhone = mPreferences.getString(KEY_USER_PHONE, null);
		mUserModel.setPhone(uPhone);
		DepartmentModel mDepartmentModel = new DepartmentModel();
		String dId = mPreferences.getString(KEY_USER_DEPARTMENT_ID, null);
		mDepartmentModel.setId(dId);
		String dName = mPreferences.getString(KEY_USER_DEPARTMENT_NAME, null);
		mDepartmentModel.setName(dName);
		//将Department模型数据设置进用户模型
		mUserModel.setDepartment(mDepartmentModel);
		
		return mUserModel;
	}
	
	public boolean isUserLogin(){
		String uId = getSharedPreferences().getString(KEY_USER_ID, null);
		return !TextUtils.isEmpty(uId);
	}
	/**
	 * The fixed "1" is appended after the stored entries on every call: a stored "3,5" yields [3,
	 * 5, 1], and an empty store yields [1].
	 */
	public ArrayList<String> getSelectTags(){
		/*
		(1)get the stored string,
		(2)Splite by ","
		(3)add to ArrayList
		 */
		ArrayList<String> mData = new ArrayList<String>();
		String tagsStr = getSelectTagsStr();
		if (!TextUtils.isEmpty(tagsStr)) {
			String[] subStrings = tagsStr.split(",");
			for (String indexStr : subStrings) {
				if (!TextUtils.isEmpty(indexStr)) {
					mData.add(indexStr);
				}
			}
		}
		
		mData.add("1");
		
		return mData;
	}
	
	/**
	 * Empty entries are skipped, but a comma is added before any entry that is not first, so ["",
	 * "a"] is stored as ",a". getSelectTags drops the empty piece and reads it back as [a, 1]. The
	 * list must not be null.
	 */
	public void saveSelectTags(ArrayList<String> tags){
		/*
		 * (1)Join tags by ",", 
		 * (2)store Joined string into SharedPreferences
		 */
		int count = tags.size();
		StringBuffer mStringBuffer = new StringBuffer();
		for (int i=0; i<count; i++){
			String tag = tags.get(i);
			if (!TextUtils.isEmpty(tag)){
				if (i == 0){
					mStringBuffer.append(tag);
				} else {
					mStringBuffer.append(",");
					mStringBuffer.append(tag);
				}
			}
		}
		String tagsStr = mStringBuffer.toString();
		SharedPreferences mPreferences = getSharedPreferences();
		mPreferences.edit().putString(KEY_USER_SELECT_TAGS, tagsStr).commit();
	}
	
	public String getSelectTagsStr(){
		return getSharedPreferences().getString(KEY_USER_SELECT_TAGS, "");
	}
	
	/**
	 * This flag is kept apart from the tag list. It stays false until markSelectTag runs, whatever
	 * saveSelectTags has stored.
	 */
	public boolean isSelectTag(){
		return getSharedPreferences().getBoolean(KEY_USER_IS_SELECT_TAG, false);
	}
	
	public void markSelectTag(){
		SharedPreferences mPreferences = getSharedPreferences();
		mPreferences.edit().putBoolean(KEY_USER_IS_SELECT_TAG, true).commit();
	}
	
	/**
	 * Removes every key in the file, including the session, permissions and tag selections, and
	 * also the tag catalogue and checksum that TagsController keeps in the same file.
	 */
	public void cleanUserInfo(){
		SharedPreferences mPreferences = getSharedPreferences();
		mPreferences.edit().clear().commit();
	}
	
	public static class PermissionContainer{
		ArrayList<String> permissions;

		public ArrayList<String> getPermissions() {
			return permissions;
		}

		public void setPermissions(ArrayList<String> permissions) {
			this.permissions = permissions;
		}
	}
}

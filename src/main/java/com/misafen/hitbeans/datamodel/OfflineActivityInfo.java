/*
 * Public-field record for an offline activity item, with ACTION constants for the action field.
 */
package com.misafen.hitbeans.datamodel;

import java.util.ArrayList;

public class OfflineActivityInfo {
	public static final int ACTION_TO_USER_ICON = 0;
	public static final int ACTION_ACTIVITY_USER_ICON = 1;
	public int action;
    public int index;
    public int type;
	public ArrayList<UserModel> users;
	public ActivityDetailModel mActivityDetailModel;
	
	/**
	 * Shallow copy: the new object shares the same users list and detail model, so changes to
	 * those show through both.
	 */
	public OfflineActivityInfo copy(){
		OfflineActivityInfo mActivityInfo = new OfflineActivityInfo();
		mActivityInfo.action = action;
		mActivityInfo.type = type;
        mActivityInfo.index = index;
		mActivityInfo.users = users;
		mActivityInfo.mActivityDetailModel = mActivityDetailModel;
		return mActivityInfo;
	}
}

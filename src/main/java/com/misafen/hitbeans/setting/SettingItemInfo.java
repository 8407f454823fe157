/*
 * Plain holder for one settings row: the type picks layout and binder in SettingAdapter, and the
 * other fields are filled per type.
 */
package com.misafen.hitbeans.setting;

import android.net.Uri;

public class SettingItemInfo {
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_SINA = 1;
    public static final int TYPE_INTERSET = 2;
    public static final int TYPE_CACHE = 3;
    public static final int TYPE_MODEFY_PASSWORD = 4;
    public static final int TYPE_ABOUT_US = 5;
    public static final int TYPE_EDIT_PHONE = 6;
    public static final int TYPE_EDIT_NICK_NAME = 7;
    public static final int TYPE_EDIT_USER_ICON = 8;
    public static final int TYPE_LOGOUT = 9;
    public static final int TYPE_VERSION = 10;
    public static final int TYPE_DRAFT = 11;

    /**
     * Must be one of the TYPE constants, because it indexes the adapter's view types.
     */
    public int type;
    public String text;
    public String text2;
    public String icon;
    public Uri icon_local;

    public SettingItemInfo(int type) {
        this.type = type;
    }
}

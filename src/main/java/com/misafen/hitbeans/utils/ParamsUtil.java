package com.misafen.hitbeans.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.misafen.hitbeans.controller.UserInfoController;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数工具
 */
public class ParamsUtil {

	/**
	 * 基础参数: 平台和客户端版本. Returns a new map on every call, so callers may add to it.
	 */
	public static HashMap<String, String> getBasicParams(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("platform", "android");
		params.put("version", getVersion(context));
		return params;
	}

	/**
	 * The basic params as a JSON body for POST requests.
	 */
	public static JSONObject getBasicJsonObject(Context context) {
		return new JSONObject(getBasicParams(context));
	}

	/**
	 * The basic JSON body plus the logged-in user's userId and sess. When no user is logged in
	 * both are left out (JSONObject.put with null removes the name).
	 */
	public static JSONObject getUserIdObject(Context context) {
		JSONObject mJsonObject = getBasicJsonObject(context);
		UserInfoController mController = new UserInfoController(context);
		try {
			mJsonObject.put("userId", mController.getUserInfo().getUserId());
			mJsonObject.put("sess", mController.getSess());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject;
	}

	/**
	 * 当前版本名 (manifest 的 versionName, 如 "1.0"); "" if it cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * UTF-8 URL encoding of one value.
	 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Splits a query string such as "x=1&y=a%20b" into a map of decoded values {x=1, y=a b}. A
	 * part without "=" gets the value "", empty parts are skipped and a later key wins.
	 */
	public static HashMap<String, String> getParamsFromStr(String paramsStr) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (String part : paramsStr.split("&")) {
			if (part.length() == 0) {
				continue;
			}
			int index = part.indexOf("=");
			if (index < 0) {
				params.put(part, "");
			} else {
				String value = part.substring(index + 1);
				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put(part.substring(0, index), value);
			}
		}
		return params;
	}

	/**
	 * Appends params to url as "?k=v&k2=v2". Values are written as given (callers encode them
	 * first); a null value is written as "". The url comes back unchanged when params is empty.
	 */
	public static String addParams(String url, HashMap<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder mBuilder = new StringBuilder(url);
		mBuilder.append("?");
		boolean isFirst = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!isFirst) {
				mBuilder.append("&");
			}
			isFirst = false;
			mBuilder.append(entry.getKey()).append("=");
			if (entry.getValue() != null) {
				mBuilder.append(entry.getValue());
			}
		}
		return mBuilder.toString();
	}
}

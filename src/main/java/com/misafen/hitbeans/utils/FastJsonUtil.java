package com.misafen.hitbeans.utils;

import com.alibaba.fastjson.JSON;

/**
 * fastjson 的简单封装: JSON 名称就是 bean 的属性名 (getUserId -> "userId")
 */
public class FastJsonUtil {

	/**
	 * Parses json into a new cls bean. Unknown names are ignored; a null or empty string gives
	 * null, and text that is not JSON throws com.alibaba.fastjson.JSONException.
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}

	/**
	 * Writes the bean's getter properties; null values are left out.
	 */
	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}
}

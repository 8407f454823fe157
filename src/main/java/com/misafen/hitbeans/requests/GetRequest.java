/*
 * Builds GET requests whose parameters all travel in the query string. Its static addParamsToUrl
 * also builds the URLs for the delete and patch requests.
 */
package com.misafen.hitbeans.requests;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequestForNeverOutDate;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.utils.ParamsUtil;

import java.util.HashMap;
import java.util.Set;

public class GetRequest extends StringRequestForNeverOutDate {

    public GetRequest(Context context, String url, HashMap<String, String> params,Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        super(Method.GET, addParamsToUrl(url, params, context), listener, errorListener);
    }

    public static String addParamsToUrl(String url, HashMap<String, String> params, Context context) {
        // A non-null caller map is filled in place, so the caller sees the added keys afterwards.
        HashMap<String, String> paramsFinal = params != null ? params
                : new HashMap<String, String>();

        //添加用户信息
        UserInfoController mController = new UserInfoController(context);
        // userId is added only when the caller did not pass one. sess, by contrast, overwrites any
        // caller value whenever the user is logged in.
        if (!paramsFinal.containsKey("userId") && mController.isUserLogin()) {
            UserModel mUserModel = mController.getUserInfo();
            String uid = mUserModel.getUserId();
            paramsFinal.put("userId", uid);
        }
        if (mController.isUserLogin()) {
            paramsFinal.put("sess", mController.getSess());
        }

        //添加基础参数
        paramsFinal.putAll(ParamsUtil.getBasicParams(context));

        // Parameters already in the URL are moved into the map after the basic ones, so they win
        // on key clashes. Their values are encoded again before the query is rebuilt. For example,
        // "a/b?x=1" becomes base "a/b" with x set to the encoded "1".
        if (url.contains("?")) {
            int index = url.indexOf("?");
            String paramsStr = url.substring(index + 1);
            HashMap<String, String> urlParams = ParamsUtil.getParamsFromStr(paramsStr);
            Set<String> keys = urlParams.keySet();
            for (String key : keys) {
                paramsFinal.put(key, ParamsUtil.encode(urlParams.get(key)));
            }
            url = url.substring(0, index);
        }
        return ParamsUtil.addParams(url, paramsFinal);
    }
}

package com.misafen.hitbeans.requests;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

/**
 * Unlike the other requests, this extends the plain StringRequest, but it builds its URL through
 * the same GET parameter logic.
 */
public class PatchRequest extends StringRequest {

	public PatchRequest(Context context, String url, HashMap<String, String> params,Response.Listener<String> listener,
						Response.ErrorListener errorListener) {
		super(4, GetRequest.addParamsToUrl(url,params,context), listener, errorListener);
	}


}

/*
 * Sends a PATCH that carries no body, so login data, basic parameters and caller parameters all
 * travel in the URL query string.
 */
package com.misafen.hitbeans.requests;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequestForNeverOutDate;

import java.util.HashMap;

/**
 * Builds its URL through the same GET parameter logic.
 */
public class PatchRequest extends StringRequestForNeverOutDate {

	public PatchRequest(Context context, String url, HashMap<String, String> params,Response.Listener<String> listener,
						Response.ErrorListener errorListener) {
		super(Method.PATCH, GetRequest.addParamsToUrl(url,params,context), listener, errorListener);
	}


}

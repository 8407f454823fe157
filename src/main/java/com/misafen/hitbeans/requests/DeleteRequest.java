/*
 * Sends a DELETE whose parameters, including login and basic parameters, are put into the URL
 * query string by GetRequest.addParamsToUrl. Responses are not cached.
 */
package com.misafen.hitbeans.requests;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequestForNeverOutDate;

import java.util.HashMap;

public class DeleteRequest extends StringRequestForNeverOutDate {

	public DeleteRequest(Context context, String url, HashMap<String, String> params,
						 Response.Listener<String> listener,Response.ErrorListener errorListener) {
		super(Method.DELETE, GetRequest.addParamsToUrl(url,params,context),
				listener, errorListener);
		
		setShouldCache(false);
	}
}

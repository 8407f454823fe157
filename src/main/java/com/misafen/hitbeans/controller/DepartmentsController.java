/*
 * Caches the departments list as JSON in private SharedPreferences and refreshes it from the
 * server through a Volley GET request. load queues the request on VolleyController's shared queue.
 * On a successful response the parsed data is stored through a fresh controller, and later reads
 * come from getDepartmentsContent.
 */
package com.misafen.hitbeans.controller;

import com.misafen.hitbeans.setting.UrlConstant;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.misafen.hitbeans.BaseActivity;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.DepartmentsContent;
import com.misafen.hitbeans.responses.DepartmentsResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;

public class DepartmentsController {

	final String KEY_DEPARTMENTS_CONTENT = "KEY_DEPARTMENTS_CONTENT";

	private Context context;

	public DepartmentsController(Context context) {
		super();
		// keep application context
		if (context == null) {
			throw new NullPointerException(
					"DepartmentsController Context cannot be NULL");
		}
		if (context != null) {
			this.context = context.getApplicationContext();
			if (this.context == null) {
				this.context = context;
			}
		}
	}

	protected SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(
				"HitBeans_Departments_Prefrences", Context.MODE_PRIVATE);
	}

	public void saveDepartmentsResponse(DepartmentsContent mContent) {
		if (mContent != null) {

			String content = FastJsonUtil.toJSONString(mContent);

			SharedPreferences mSharedPreferences = getSharedPreferences();
			final SharedPreferences.Editor mEditor = mSharedPreferences.edit();

			// Each save replaces the whole stored JSON; nothing is merged with the previous value.
			mEditor.putString(KEY_DEPARTMENTS_CONTENT, content);

			mEditor.commit();
		}
	}

	public String getChecksum() {
		SharedPreferences mSharedPreferences = getSharedPreferences();
		return mSharedPreferences.getString(
				KEY_DEPARTMENTS_CONTENT, null);
	}

	public DepartmentsContent getDepartmentsContent() {
		SharedPreferences mSharedPreferences = getSharedPreferences();
		String contentStr = mSharedPreferences.getString(
				KEY_DEPARTMENTS_CONTENT, null);
		// Null when nothing has been saved yet or the stored string is empty.
		return (!TextUtils.isEmpty(contentStr)) ? FastJsonUtil
				.fromJson(contentStr, DepartmentsContent.class) : null;
	}
	
	
	/**
	 * Only stores data: callers see the result by reading the cache later, while failures go to
	 * mErrorListener. The response is dropped if context is a BaseActivity that is finishing, and
	 * a response whose isOk is false leaves the cache unchanged.
	 */
	public void load(final Context context,Response.ErrorListener mErrorListener) {
		
		 GetRequest mDepartmentsRequest = new GetRequest(context, UrlConstant.DEPARTMENT_URL, null,
			        new Response.Listener<String>() {
			          @Override
			          public void onResponse(String response) {

			        	  if (!((context instanceof BaseActivity) && ((BaseActivity) context)
			    					.isFinishing())) {
				        	  Log.d("Response", response);

			            DepartmentsResponse mDepartmentsResponse = FastJsonUtil
			                .fromJson(response, DepartmentsResponse.class);

			            if (mDepartmentsResponse.isOk()) {
			            	// Built from the listener's context, whose application context it
			            	// keeps, so storing does not depend on the instance that started the
			            	// load.
			            	DepartmentsController mDepartmentsController = new DepartmentsController(context);

			            	DepartmentsContent mContent = mDepartmentsResponse.getData();
			            	mDepartmentsController.saveDepartmentsResponse(mContent);
			            }
			        	  }
			          }
			        }, mErrorListener);
			    mDepartmentsRequest.setForceRefresh(true);
			    VolleyController.mQueue.add(mDepartmentsRequest);
					
				
	}
	
}

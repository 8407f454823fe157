/*
 * Base for search result fragments: it inflates a layout with a list and two tabs that start
 * hidden, manages one progress dialog, and offers mErrorListener, which shows a network tip and
 * closes the dialog. Subclasses supply startQuery.
 */
package com.misafen.hitbeans.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.view.XListView;

public abstract class BaseSearchFragment extends BaseFragment {
	protected XListView mXListView;
	protected View tabs;
	protected TextView tab1;
	protected TextView tab2;
	public abstract void startQuery(final String query);
	protected ProgressDialog mProgressDialog;
	
	/**
	 * Creates at most one dialog, so a call while one is showing does nothing. If creating or
	 * showing fails, the field is reset to null so a later call can try again.
	 */
	protected void startLoading() {
		try{
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity,ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		}catch(Exception e){
			e.printStackTrace();
			mProgressDialog=null;
		}
	}

	/**
	 * Cancels and drops the dialog so the next startLoading makes a new one; with no dialog it
	 * does nothing.
	 */
	protected void stopLoading() {
				try {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)  {
		View contentView = inflater.inflate(R.layout.fragment_search_sub, null);
		// The empty click listener makes the holder clickable, so taps on it are consumed instead
		// of reaching views beneath.
		contentView.findViewById(R.id.holder_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		tabs = contentView.findViewById(R.id.tabs);
		tabs.setVisibility(View.INVISIBLE);
		tab1 = (TextView) contentView.findViewById(R.id.tab1);
		tab2 = (TextView) contentView.findViewById(R.id.tab2);
		mXListView = (XListView) contentView.findViewById(R.id.list_content);
		return contentView;
	}
	
	protected Response.ErrorListener mErrorListener=new Response.ErrorListener() {
	    @Override
	    public void onErrorResponse(VolleyError error) {
	    	showTip(R.string.error_net);
	    	stopLoading();
	    }
	};
	
	/**
	 * Index 0 gives tab1 the first color and tab2 the second; any other index swaps them.
	 */
	protected void changeTabState(int index){
		if (index == 0){
			tab1.setTextColor(0xffee0000);
			tab2.setTextColor(0xff444444);
		}else{
			tab2.setTextColor(0xffee0000);
			tab1.setTextColor(0xff444444);
		}
	}
}

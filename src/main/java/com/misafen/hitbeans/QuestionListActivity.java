/*
 * Lists questions in a pull-to-refresh XListView and pages through them using a next URL returned
 * by the server. items is shared with QuestionListAdapter: showData rebuilds or extends it and
 * then notifies the adapter. A refresh fetches the list URL and replaces the items; load-more
 * fetches nextUrl and appends. Both requests share mErrorListener and stop the list's loading
 * indicators when they finish. Tapping a question row opens its detail screen with that row's
 * model.
 */
package com.misafen.hitbeans;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.adapters.QuestionListAdapter;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.QuestionModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.QuestionListContent;
import com.misafen.hitbeans.responses.QuestionListResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;

public class QuestionListActivity extends BaseActivity {
	
	XListView mContentListView;
	
	QuestionListAdapter questionListAdapter;
	
	/**
	 * URL of the next page from the latest response. When it is null or empty, pull-to-load is
	 * turned off in showData.
	 */
	String nextUrl;
	
	/**
	 * The same list instance is handed to the adapter, so it must be changed in place and never
	 * reassigned.
	 */
	ArrayList<QuestionListAdapter.QuestionItem> items = new ArrayList<QuestionListAdapter.QuestionItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		mContentListView = (XListView) findViewById(R.id.content_list);
		mContentListView.setXListViewListener(mListViewListener);
		questionListAdapter = new QuestionListAdapter(this, items);
		questionListAdapter.setItemClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter stores the row's QuestionItem in the clicked view's tag.
				QuestionListAdapter.QuestionItem questionItem = (QuestionListAdapter.QuestionItem) v.getTag();
				if(questionItem != null){
					ForwardUtil.toQuestionDetail(QuestionListActivity.this, questionItem.questionModel);
				}
			}
		});
		mContentListView.setAdapter(questionListAdapter);
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Posted to the list view, so the first load runs after onCreate has returned and the list
		// is set up.
		mContentListView.post(new Runnable() {
			
			@Override
			public void run() {
				loadContent();
			}
		});
	}

	protected void stopLoading() {
		if (mContentListView != null) {
			// The refresh header closes after 300 ms, while the load-more footer is stopped at
			// once.
			mContentListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mContentListView.stopRefresh();
				}
			}, 300);
			mContentListView.stopLoadMore();
		}
	}

	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			showTip(R.string.error_net);
			stopLoading();
		}
	};
	
	public class SuccessListener implements Response.Listener<String> {

		/**
		 * True for a load-more response, which appends to items; false for a refresh, which
		 * replaces them.
		 */
		boolean isNext = false;

		public SuccessListener(boolean value) {
			isNext = value;
		}

		@Override
		public void onResponse(String response) {
			Log.d("Response", response);
			// A response that arrives after the activity has begun finishing is dropped without
			// touching any views.
			if (isFinishing()) {
				return;
			}
			stopLoading();
			QuestionListResponse mQuestionListResponse = FastJsonUtil.fromJson(response, QuestionListResponse.class);
			if (mQuestionListResponse.isOk()) {
				showData(mQuestionListResponse, isNext);
			} else {
				showTip(mQuestionListResponse.getError());
			}
		}

	}
	
	protected void loadContent() {
		// Hides the footer, scrolls to the top and shows the refresh header first. The request
		// itself is queued 350 ms later.
		mContentListView.hideFooterView();
		mContentListView.setSelection(0);
		mContentListView.startRefresh();
		mContentListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				GetRequest mHomeRequest = new GetRequest(QuestionListActivity.this, UrlConstant.getQuestionListUrl(),
						null, new SuccessListener(false), mErrorListener);
				mHomeRequest.setForceRefresh(true);
				VolleyController.mQueue.add(mHomeRequest);
			}
		}, 350);
	}

	/**
	 * Fetches the page named by nextUrl from the previous response, and marks the listener as a
	 * load-more so the results are appended.
	 */
	protected void loadNext() {
		GetRequest mHomeRequest = new GetRequest(this, nextUrl,
				null, new SuccessListener(true), mErrorListener);
		mHomeRequest.setForceRefresh(true);
		VolleyController.mQueue.add(mHomeRequest);
	}
	
	/**
	 * On a refresh, this clears items. If the response has a question list, it adds one header
	 * item and then one item per question; for example, 5 questions give 6 items. If the list is
	 * null, items stay empty. On load-more, question items are appended with no header. nextUrl is
	 * updated in both cases, and pull-to-load is enabled only when it is non-empty.
	 */
	protected void showData(QuestionListResponse mQuestionListResponse, boolean isNext) {
		QuestionListContent mQuestionListContent = mQuestionListResponse.getData();
		if (!isNext) {
			items.clear();
			ArrayList<QuestionModel> listData = mQuestionListContent.getQuestions();
			nextUrl = mQuestionListContent.getNextUrl();
			if (listData != null ) {
				// type 0 is the header row, type 1 a question row
				QuestionListAdapter.QuestionItem item = new QuestionListAdapter.QuestionItem(0, null);
				items.add(item);
				for (QuestionModel questionModel : listData) {
					 item = new QuestionListAdapter.QuestionItem(1, questionModel);
					items.add(item);
				}
			}
		} else {
			nextUrl = mQuestionListContent.getNextUrl();
			ArrayList<QuestionModel> listData = mQuestionListContent.getQuestions();
			if (listData != null) {
				QuestionListAdapter.QuestionItem item;
				for (QuestionModel questionModel : listData) {
					 item = new QuestionListAdapter.QuestionItem(1, questionModel);
					items.add(item);
				}
			}
		}
		if (questionListAdapter != null) {
			questionListAdapter.notifyDataSetChanged();
		}

		if (TextUtils.isEmpty(nextUrl) && mContentListView != null) {
			mContentListView.setPullLoadEnable(false);
		} else {
			mContentListView.setPullLoadEnable(true);
		}
	}
	
	/**
	 * Pulling down reloads from the first page; pulling up loads the next page.
	 */
	XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			loadContent();
		}

		@Override
		public void onLoadMore() {
			loadNext();
		}
	};

}

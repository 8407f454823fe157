/*
 * Shows the signed-in user's message feed in a pull-to-refresh list, with a header of four mailbox
 * shortcuts above the message rows. refresh and refreshInner decide when to reload, loadContent
 * and loadNext queue Volley GET requests, and SuccessListener hands parsed responses to showDatas,
 * which replaces or appends rows. The fields datas, messageAdapter and messageContent outlive the
 * view, so a recreated view reuses the same list and paging state. Tapping a row opens a detail
 * screen chosen by the message type, and tapping a row's user opens that user's workmate center.
 */
package com.misafen.hitbeans.fragments;

import com.misafen.hitbeans.setting.UrlConstant;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.CommentsActivity;
import com.misafen.hitbeans.MailBoxActivity;
import com.misafen.hitbeans.MailBoxDetailActivity;
import com.misafen.hitbeans.MessageDetailActivity;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.SunshineOfflineDetailActivity;
import com.misafen.hitbeans.SunshineOnlineDetailActivity;
import com.misafen.hitbeans.adapters.MessageAdapter;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.MessageModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.MessageContent;
import com.misafen.hitbeans.responses.MessageResponese;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;

public class MessageFragment extends BaseTabFragment {

	XListView mListView;
	MessageAdapter messageAdapter;
	MessageContent messageContent;
	/**
	 * Backing list for messageAdapter; it is always changed in place and never replaced, so the
	 * adapter keeps seeing updates.
	 */
	ArrayList<MessageModel> datas = new ArrayList<MessageModel>();
	UserInfoController mUserInfoController ; 
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Its login state decides whether failed loads show a tip, so a signed-out user sees no
		// error messages.
		mUserInfoController = new UserInfoController(mActivity) ; 
		View contentView = inflater.inflate(R.layout.fragment_message, container, false);
		// The header is added as a non-selectable row, so it takes a position in the list but is
		// never passed to mItemClickListener.
		View headerView = inflater.inflate(R.layout.header_message_tab, null); 
		headerView.findViewById(R.id.text_boss_mail).setOnClickListener(onHeaderMailBoxClickListener);
		headerView.findViewById(R.id.text_ceo_mail).setOnClickListener(onHeaderMailBoxClickListener);
		headerView.findViewById(R.id.text_party_member_mail).setOnClickListener(onHeaderMailBoxClickListener);
		headerView.findViewById(R.id.text_hr_mail).setOnClickListener(onHeaderMailBoxClickListener);
		
		mListView = (XListView)contentView.findViewById(R.id.content_list) ; 
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setXListViewListener(mListViewListener); 
		mListView.setOnItemClickListener(mItemClickListener); 
		mListView.addHeaderView(headerView, null, false) ; 
		// The adapter is built only once and reused if the view is recreated, keeping loaded rows
		// visible without a new request.
		if (messageAdapter == null) {
			messageAdapter = new MessageAdapter(mActivity, datas); 
			messageAdapter.setOnClickListener(mOnClickListener); 
		}
		mListView.setAdapter(messageAdapter); 
		
		// Restores the load-more state from a page kept from an earlier view: paging is on only
		// when the last response gave a next URL.
		if (messageContent != null) {
			if (TextUtils.isEmpty(messageContent.getNextUrl())) {
				mListView.setPullLoadEnable(false);
			} else  {
				mListView.setPullLoadEnable(true); 
			}
		} else {
			mListView.hideFooterView();
		}
		// refresh runs after super.onCreateView; refreshInner does nothing unless isInit is set.
		super.onCreateView(inflater, container, savedInstanceState) ; 
		refresh() ; 
		return contentView ;
	}
	
	public void refresh() {
		long currentTime = System.currentTimeMillis() ;
		// Reloads only if at least 60 seconds have passed since the last load or nothing has
		// loaded yet; a call 45 seconds after a load is skipped, one at 60 seconds reloads.
		if ((currentTime - getLastLoadTime() >= 60 * 1000) || (messageContent == null)) {
			Log.e("TAG", "refresh") ; 
			refreshInner() ; 
		}
	}

	protected void refreshInner() {
		if (isInit) {
			// The time is stamped when the load is queued, not when it returns, so repeated calls
			// within a minute don't queue more requests.
			setLastLoadTime(System.currentTimeMillis());
			mListView.post(new Runnable() {
				@Override
				public void run() {
					loadContent();
				}
			});
		}
	}
	
	
	/**
	 * Skips the 60-second check of refresh, but still needs isInit.
	 */
	public void refreshRightNow() {
		refreshInner() ;
	}
	
	View.OnClickListener onHeaderMailBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each header view maps to a fixed mailbox id string and title; a view outside the
			// four cases still starts MailBoxActivity, without extras.
			int id = v.getId() ; 
			Intent mIntent = new Intent(mActivity, MailBoxActivity.class);
			switch (id) {
			case R.id.text_boss_mail:
				mIntent.putExtra("KEY_BOX_MAIL_ID", "10");
				mIntent.putExtra("KEY_BOX_MAIL_TITLE", getString(R.string.text_boss_mail)); 
				break;
			case R.id.text_ceo_mail:
				mIntent.putExtra("KEY_BOX_MAIL_ID", "11");
				mIntent.putExtra("KEY_BOX_MAIL_TITLE", getString(R.string.text_ceo_mail)); 
				break;
			case R.id.text_party_member_mail:
				mIntent.putExtra("KEY_BOX_MAIL_ID", "12");
				mIntent.putExtra("KEY_BOX_MAIL_TITLE", getString(R.string.text_party_member_mail)); 
				break;
			case R.id.text_hr_mail:
				mIntent.putExtra("KEY_BOX_MAIL_ID", "13");
				mIntent.putExtra("KEY_BOX_MAIL_TITLE", getString(R.string.text_hr_mail)); 
				break;
			}
			startActivity(mIntent); 
			mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	};

	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Turns the list position into an index into datas; the offset of 2 covers the rows
			// ahead of the data, one of them the mailbox header.
			int index = position - 2 ; 
			MessageModel messageModel = datas.get(index) ; 
			String type = messageModel.getType(); 
			// The server's type string picks the screen; an unmatched type does nothing.
			if ("comment".equals(type)) {
				Intent mIntent = new Intent(mActivity, CommentsActivity.class);
				mIntent.putExtra("KEY_FATHER_TYPE", CommentsActivity.TYPE_MESSAGE);
				mIntent.putExtra("KEY_COMMENT_URL", messageModel.getUrl()) ; 
				startActivity(mIntent); 
				mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else if ("notice".equals(type)) {
				Intent mIntent = new Intent(mActivity, MessageDetailActivity.class);
				mIntent.putExtra("KEY_TYPE", MessageDetailActivity.TYPE_NOTICE);
				mIntent.putExtra("KEY_URL", messageModel.getUrl()) ; 
				startActivity(mIntent); 
				mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else if ("onlineActivity".equals(type)) {
				Intent mIntent = new Intent(mActivity, SunshineOnlineDetailActivity.class);
				mIntent.putExtra("KEY_ACTIVTIY_URL", messageModel.getUrl()); 
				startActivity(mIntent); 
				mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else if ("offlineActivity".equals(type)) {
				Intent mIntent = new Intent(mActivity, SunshineOfflineDetailActivity.class);
				mIntent.putExtra("KEY_ACTIVTIY_URL", messageModel.getUrl()); 
				startActivity(mIntent); 
				mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} 
			else if ("post".equals(type)) {
				Intent mIntent = new Intent(mActivity, MessageDetailActivity.class);
				mIntent.putExtra("KEY_TYPE", MessageDetailActivity.TYPE_POST);
				mIntent.putExtra("KEY_URL", messageModel.getUrl()) ; 
				startActivity(mIntent); 
				mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else if ("addMail".equals(type)) {
				Intent mIntent = new Intent(mActivity, MailBoxDetailActivity.class);
				mIntent.putExtra("KEY_MESSAGE", messageModel);
				startActivity(mIntent); 
				mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	};
	
	XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			loadContent(); 
		}

		@Override
		public void onLoadMore() {
			loadNext() ; 
		}
	};
	
	
	protected void loadContent() {
		// Scrolls to the top and shows the refresh indicator, then waits 350 ms before queuing the
		// request; if mActivity is null when the delay ends, no request is made.
		mListView.setSelection(0);
		mListView.startRefresh(); 
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mActivity != null) {
					GetRequest messageRequest = new GetRequest(mActivity,
							UrlConstant.MESSAGE_URL, null, new SuccessListener(false),
							mErrorListener);
					messageRequest.setForceRefresh(true) ; 
					VolleyController.mQueue.add(messageRequest); 
				}
			}
		}, 350);
	}
	
	protected void loadNext() {
		//获取下一页
		String nextUrl = messageContent.getNextUrl(); 
		GetRequest messageRequest = new GetRequest(mActivity,
				nextUrl, null, new SuccessListener(true),
				mErrorListener);
		messageRequest.setForceRefresh(true) ; 
		VolleyController.mQueue.add(messageRequest); 
	}

	class SuccessListener implements Response.Listener<String> {

		/**
		 * Chooses in showDatas whether the response replaces the list (false) or is added to it
		 * (true).
		 */
		boolean isLoadNext = false ;
		public SuccessListener(boolean isLoadNext) {
			this.isLoadNext = isLoadNext ; 
		}
		
		@Override
		public void onResponse(String response) {
			Log.d("Response", response) ; 
			// Indicators stop before parsing, so they end whether the response is ok or not.
			stopLoading() ; 
			MessageResponese mMessageResponese = FastJsonUtil.fromJson(response, MessageResponese.class) ;
			if (mMessageResponese.isOk()) {
				showDatas(mMessageResponese, isLoadNext) ;
			} else {
				if (mUserInfoController != null && mUserInfoController.isUserLogin()) {
					showTip(mMessageResponese.getError()); 
				}
			}
		}
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the row's index into datas.
			int position = (Integer) v.getTag() ; 
			MessageModel messageModel = datas.get(position) ;
			ForwardUtil.toWorkmateCenter(mActivity, messageModel.getUser());
		}
	};

	
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network errors show a tip only to a signed-in user.
			if (mUserInfoController != null && mUserInfoController.isUserLogin()) {
				showTip(R.string.error_net);
			}
		}
	};
	
	protected void showDatas(MessageResponese mMessageResponese, boolean isLoadNext) {
		// A first-page load records the load time, keeps the whole content (with its next URL) and
		// replaces datas; a null message list leaves the current rows in place.
		if (! isLoadNext) {
			lastLoadTime = System.currentTimeMillis();
			messageContent = mMessageResponese.getData(); 
			ArrayList<MessageModel> newDatas = messageContent.getMessages(); 
			if (newDatas != null) {
				datas.clear() ; 
				datas.addAll(newDatas) ; 
			}
			messageAdapter.notifyDataSetChanged();
			
		} else {
			MessageContent messageContentNew = mMessageResponese.getData() ;
			if (messageContentNew.getMessages() != null) {
				// datas was filled with addAll, so it is a separate list from messageContent's
				// messages, and each list is extended on its own.
				messageContent.getMessages().addAll(messageContentNew.getMessages()) ;
				// the adapter shows its own copy, so it gets the next page too
				datas.addAll(messageContentNew.getMessages()) ;
			}
			// The next URL always comes from the newest page, so an empty one ends paging.
			messageContent.setNextUrl(messageContentNew.getNextUrl()) ; 
			messageAdapter.notifyDataSetChanged();
			
		}
		// Pull-up loading is on only while there is a next page.
		if (TextUtils.isEmpty(messageContent.getNextUrl())) {
			mListView.setPullLoadEnable(false);
		} else  {
			mListView.setPullLoadEnable(true); 
		}
	}
	
	protected void stopLoading() {
		if (mListView != null) {
			// The refresh indicator stops after 300 ms, while load-more stops at once.
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.stopRefresh();
				}
			}, 300);
			mListView.stopLoadMore();
		}
	}
	
}

/*
 * Shows a paged list of comments on a post, on an activity's post or on a message, and lets the
 * user add a comment or reply to one. onCreate reads the intent extras, and loadComments sends a
 * forced GET to the URL that getUrl picks. SuccessListener passes the parsed page to showData,
 * which either rebuilds the adapter for a first page or appends a next page, and turns
 * pull-to-load on or off from the next URL. Tapping a row stores that comment's cId, so the next
 * send is a reply. sendComments posts JSON to the same URL and, on success, reloads from the top
 * with needScroll set.
 */
package com.misafen.hitbeans;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.adapters.CommentsAdapter;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.CommentModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.requests.PostRequest;
import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.responses.CommentContent;
import com.misafen.hitbeans.responses.CommentResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.utils.InputManagerUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.utils.SimpleAnimatorListener;
import com.misafen.hitbeans.utils.SystemUtil;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends BaseActivity {
	/**
	 * Intent extra keys read by getFatherInfo; the comment URL extra is used only when the type is
	 * TYPE_MESSAGE.
	 */
	public static final String KEY_FATHER_TYPE = "KEY_FATHER_TYPE";
	public static final String KEY_FATHER_ID = "KEY_FATHER_ID";
	public static final String KEY_ACTIVITY_ID = "KEY_ACTIVITY_ID";
	public static final String KEY_COMMENT_URL = "KEY_COMMENT_URL";

	/**
	 * Values for the KEY_FATHER_TYPE extra, chained to 0, 1 and 2; getUrl switches on them.
	 */
	public static final int TYPE_POST = 0;
	public static final int TYPE_ACTIVITY = TYPE_POST + 1;
	public static final int TYPE_MESSAGE = TYPE_ACTIVITY + 1;

	String father_id;
	String activity_id;
	/**
	 * Id of the comment being replied to; null means the next send is a top-level comment. Row
	 * clicks set it, and the write button and a successful post clear it.
	 */
	String cId;
	int father_type;
	String commentUrl;
	/**
	 * True only after a successful post, so the reloaded list jumps to its last row; refresh and
	 * load-more set it back to false.
	 */
	boolean needScroll = false;

	/**
	 * First page's content. Each next page overwrites only its next URL, and its comment list is
	 * the same object as datas, so the click handlers also see appended comments.
	 */
	CommentContent mCommentContent;
	ArrayList<CommentModel> datas;
	CommentsAdapter mCommentsAdapter;

	XListView mListView;
	EditText commentContent;
	View sendBtn;
	View inputArea;
	boolean isShowInputArea = false;

	/**
	 * VISIBLE is set before the fade-in so the fade can be seen, and INVISIBLE only once the
	 * fade-out ends, so the view keeps its layout space and stays drawn while fading.
	 */
	protected void toggleInputArea() {
		if (!isShowInputArea) {
			inputArea.setVisibility(View.VISIBLE);
			inputArea.animate().alpha(1).setListener(new SimpleAnimatorListener() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});
			isShowInputArea = true;
		} else {
			inputArea.animate().alpha(0).setListener(new SimpleAnimatorListener() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					inputArea.setVisibility(View.INVISIBLE);
				}
			});
			isShowInputArea = false;
		}
	}

	/**
	 * Refresh reloads the first page; load-more fetches the next URL held in mCommentContent and
	 * appends the result.
	 */
	XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			needScroll = false;
			loadComments();
		}

		@Override
		public void onLoadMore() {
			needScroll = false;
			loadNextComments(mCommentContent.getNextUrl());
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
	}

	/**
	 * A missing type defaults to TYPE_POST; the string extras stay null when absent.
	 */
	protected void getFatherInfo() {
		father_id = getIntent().getStringExtra(KEY_FATHER_ID);
		activity_id = getIntent().getStringExtra(KEY_ACTIVITY_ID);
		father_type = getIntent().getIntExtra(KEY_FATHER_TYPE, TYPE_POST);
		commentUrl = getIntent().getStringExtra(KEY_COMMENT_URL);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before loadComments, because getUrl reads these fields.
		getFatherInfo();
		setContentView(R.layout.activity_comments);

		mListView = (XListView) findViewById(R.id.content_list);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setXListViewListener(mListViewListener);
		// Empty placeholder until the first page arrives; showData then replaces it.
		mListView.setAdapter(new CommentsAdapter(this, new ArrayList<CommentModel>()));

		inputArea = findViewById(R.id.bottom_reply);
		inputArea.setVisibility(View.VISIBLE);

		commentContent = (EditText) findViewById(R.id.edit_content);
		commentContent.setHint(R.string.reply_title);

		sendBtn = findViewById(R.id.btn_reply);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComments();
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Message threads hide the write button. Elsewhere it clears cId and resets the hint, so
		// the next send becomes a top-level comment instead of a reply.
		if (father_type == TYPE_MESSAGE) {
			findViewById(R.id.write_btn).setVisibility(View.INVISIBLE);
		} else {

			findViewById(R.id.write_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cId = null;
					commentContent.setText("");
					commentContent.setHint(R.string.reply_title);

				}
			});
		}
		loadComments();

	}

	/**
	 * One URL serves both loading and posting. A type outside the three constants leaves it null.
	 */
	protected String getUrl() {
		String url = null;
		switch (father_type) {
		case TYPE_ACTIVITY:
			url = UrlConstant.getOneActivityPostCommentUrl(activity_id, father_id);
			break;
		case TYPE_MESSAGE:
			url = commentUrl;
			break;
		case TYPE_POST:
			url = UrlConstant.getOnePostCommentUrl(father_id);
			break;
		}
		return url;
	}

	/**
	 * Runs on the list's message queue. It hides the footer, scrolls to the top and shows the
	 * refresh header, and queues the forced GET 350 ms later. SuccessListener(false) makes the
	 * result replace the whole list.
	 */
	protected void loadComments() {

		mListView.post(new Runnable() {

			@Override
			public void run() {
				mListView.hideFooterView();
				mListView.smoothScrollToPosition(0);
				mListView.startRefresh();
				mListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						GetRequest mCommentsRequest = new GetRequest(CommentsActivity.this, getUrl(), null, new SuccessListener(false),
								mErrorListener);
						mCommentsRequest.setForceRefresh(true);
						VolleyController.mQueue.add(mCommentsRequest);
					}
				}, 350);
			}
		});

	}

	/**
	 * Same forced GET on the server-given next URL; SuccessListener(true) appends the result
	 * instead of replacing the list.
	 */
	protected void loadNextComments(String url) {
		GetRequest mCommentsRequest = new GetRequest(this, url, null, new SuccessListener(true), mErrorListener);
		mCommentsRequest.setForceRefresh(true);
		VolleyController.mQueue.add(mCommentsRequest);
	}

	/**
	 * The keyboard is hidden first. When getComments returns null (empty text or a JSON failure),
	 * nothing is queued and the loading dialog is not shown.
	 */
	protected void sendComments() {
		InputManagerUtil.hideSoftInput(this, mListView);
		PostRequest mCommentsRequest = new PostRequest(getUrl(), mPostCommentListener, mErrorListener);
		JSONObject mJsonObject = getComments();
		if (mJsonObject != null) {
			mCommentsRequest.setPostContent(mJsonObject);
			mCommentsRequest.setForceRefresh(true);
			VolleyController.mQueue.add(mCommentsRequest);

			showSendingDialog();

		}

	}

	/**
	 * Starts from the user-id object, adds "content", and adds "cId" only when replying. For
	 * example, a reply "ok" to comment 7 yields the user-id fields plus content "ok" and cId "7".
	 * Empty text shows a tip and returns null.
	 */
	protected JSONObject getComments() {
		JSONObject mJsonObject = null;
		String comment = commentContent.getText().toString();
		if (TextUtils.isEmpty(comment)) {
			showTip(R.string.input_comments_error);
		} else {
			mJsonObject = ParamsUtil.getUserIdObject(this);
			try {
				mJsonObject.put("content", comment);
				if (cId != null) {
					mJsonObject.put("cId", cId);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mJsonObject = null;
			}
		}
		return mJsonObject;
	}

	/**
	 * On success it clears the text, reloads with needScroll set, and then drops cId. On a server
	 * error the text and cId stay, so the same reply can be resent. Nothing is done once the
	 * activity is finishing.
	 */
	Response.Listener<String> mPostCommentListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.d("Response", response);
			if (!isFinishing()) {
				closeSendingDialog();
				BasicResponse mResult = FastJsonUtil.fromJson(response, BasicResponse.class);
				if (mResult.isOk()) {
					commentContent.setText("");
					SystemUtil.hideKeyBorad(CommentsActivity.this);
					needScroll = true;
					loadComments();
					cId = null;
				} else {
					showTip(mResult.getError());
				}

			}
		}
	};
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions include header rows, so the header count is subtracted; with one
			// header, position 3 maps to comment index 2. The hint then names the user being
			// replied to.
			CommentModel mCommentModel = mCommentContent.getComments().get(position - mListView.getHeaderViewsCount());
			UserModel mUserModel = mCommentModel.getUser();
			cId = mCommentModel.getcId();
			commentContent.setText("");
			commentContent.setHint(getString(R.string.reply_hint, mUserModel.getDisplayName()));
		}
	};

	/**
	 * Shared by every request here, so it closes both the sending dialog and any refresh or
	 * load-more state.
	 */
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showTip(R.string.error_net);
			closeSendingDialog();
			closeLoading();
		}
	};

	protected void showSendingDialog() {
		startLoading();
	}

	protected void closeSendingDialog() {
		cancelLoading();
	}

	/**
	 * isNext selects between replacing the list with a first page and appending a next page.
	 */
	class SuccessListener implements Response.Listener<String> {
		boolean isNext = false;

		public SuccessListener(boolean isNext) {
			this.isNext = isNext;

		}

		@Override
		public void onResponse(String response) {
			Log.d("Response", response);
			if (!isFinishing()) {
				closeLoading();
				CommentResponse mCommentResponse = FastJsonUtil.fromJson(response, CommentResponse.class);
				if (mCommentResponse.isOk()) {
					showData(mCommentResponse, isNext);
					// After a post, selects the last adapter row; with 12 comments that is
					// position 11.
					if (needScroll) {
						mListView.setSelection(mCommentsAdapter.getCount() - 1);
					}
				} else {
					showTip(mCommentResponse.getError());
				}
			}
		}
	}

	/**
	 * A first page builds a new adapter over datas and wires icon and row clicks. A next page adds
	 * to datas, which that adapter holds, then copies the next URL and notifies. Either way,
	 * pull-to-load is enabled only while a next URL remains.
	 */
	protected void showData(CommentResponse mCommentResponse, boolean isNext) {
		if (!isNext) {
			mCommentContent = mCommentResponse.getData();
			datas = mCommentContent.getComments();
			mCommentsAdapter = new CommentsAdapter(this, datas);
			mCommentsAdapter.setIconClickListener(mIconClickListener);
			mListView.setAdapter(mCommentsAdapter);
			mListView.setOnItemClickListener(mItemClickListener);
		} else {
			CommentContent mCommentContentTemp = mCommentResponse.getData();
			datas.addAll(mCommentContentTemp.getComments());
			mCommentContent.setNextUrl(mCommentContentTemp.getNextUrl());
			mCommentsAdapter.notifyDataSetChanged();
		}

		if (TextUtils.isEmpty(mCommentContent.getNextUrl())) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
	}

	/**
	 * Skipped if the list is not bound yet. Load-more stops at once, while the refresh header
	 * stops 300 ms later.
	 */
	protected void closeLoading() {
		if (mListView != null) {
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.stopRefresh();
				}
			}, 300);
			mListView.stopLoadMore();
		}
	}

	View.OnClickListener mIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The icon's tag is read as the comment index and used without a header offset.
			int position = (Integer) v.getTag();
			CommentModel mCommentModel = mCommentContent.getComments().get(position);
			ForwardUtil.toWorkmateCenter(CommentsActivity.this, mCommentModel.getUser());

		}
	};
}

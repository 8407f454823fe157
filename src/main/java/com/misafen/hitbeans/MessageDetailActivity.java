/*
 * Shows a single post or notice on a detail screen. The activity reads the type, URL and post from
 * its intent, finishes when no type is given, and passes these to MessageDetailFragment as
 * arguments. Given a URL, the fragment fetches a detail response and binds either its notice or
 * its post, depending on the type. Without a URL it binds the passed post directly. The fragment
 * extends HomeFragment so that the one-item post list reuses its adapter and click handling.
 */
package com.misafen.hitbeans;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.adapters.HomeAdapter;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.NoticeModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.fragments.HomeFragment;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.MessageDetailResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.TextUIUtil;

import java.util.ArrayList;

public class MessageDetailActivity extends BaseActivity {

	public static final int TYPE_POST = 1;
	public static final int TYPE_NOTICE = 2;
	public static final String KEY_TYPE = "KEY_TYPE";
	public static final String KEY_URL = "KEY_URL";
	public static final String KEY_POST = "KEY_POST";

	String url;
	int type;
	PostModel mPostModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra(KEY_URL);
		// -1 marks a missing type, and the activity then closes without setting a layout.
		type = getIntent().getIntExtra(KEY_TYPE, -1);
		mPostModel = (PostModel) getIntent().getSerializableExtra(KEY_POST);

		if (type == -1)
			finish();
		else {
			setContentView(R.layout.activity_message_detail);
			findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();

				}
			});
			MessageDetailFragment messageDetailFragment;
			// With a URL the fragment loads from the network; otherwise it shows the post from the
			// intent, and the title switches to live_search_title.
			if (!TextUtils.isEmpty(url)) {
				messageDetailFragment = MessageDetailFragment.getFragment(type, url);
				getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, messageDetailFragment)
						.commitAllowingStateLoss();
			} else {
				((TextView) findViewById(R.id.title)).setText(R.string.live_search_title);
				messageDetailFragment = MessageDetailFragment.getFragment(type, mPostModel);
				getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, messageDetailFragment)
						.commitAllowingStateLoss();
			}

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-out animation after the default back handling finishes the activity.
		overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
	}

	/**
	 * Detail view that reuses HomeFragment's mUserInfoController, mHomeAdapter and mClickListener
	 * fields.
	 */
	public static class MessageDetailFragment extends HomeFragment {

		int type;

		View contentView;

		/**
		 * The arguments carry a type and a URL, so loadContent takes the network path.
		 */
		public static MessageDetailFragment getFragment(int type, String url) {
			MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
			Bundle args = new Bundle();
			args.putInt(KEY_TYPE, type);
			args.putString(KEY_URL, url);
			messageDetailFragment.setArguments(args);
			return messageDetailFragment;

		}

		/**
		 * The arguments carry a type and a post but no URL, so loadContent binds the post without
		 * any request.
		 */
		public static MessageDetailFragment getFragment(int type, PostModel mPostModel) {
			MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
			Bundle args = new Bundle();
			args.putInt(KEY_TYPE, type);
			args.putSerializable(KEY_POST, mPostModel);
			messageDetailFragment.setArguments(args);
			return messageDetailFragment;

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Sets the inherited user controller itself, since this override does not call the
			// parent's onCreateView.
			mUserInfoController = new UserInfoController(getActivity());
			type = getArguments().getInt(KEY_TYPE);
			// Posts go in a ListView with no divider, no overscroll effect and a blank footer of
			// bottom_padding height; notices use the item_notice layout.
			if (type == TYPE_POST) {
				ListView mListView = new ListView(getActivity());
				mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
				mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				mListView.setCacheColorHint(Color.TRANSPARENT);
				View v = new View(getActivity());
				v.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.bottom_padding));
				mListView.addFooterView(v);
				contentView = mListView;
			} else if (type == TYPE_NOTICE) {
				contentView = inflater.inflate(R.layout.item_notice, null);
			}
			// Runs after contentView is built, because bindPost and bindNotice write into it.
			loadContent();

			return contentView;

		}

		public void loadContent() {
			String url;
			url = getArguments().getString(KEY_URL);
			// A missing URL means the post came in the arguments, so it is bound immediately.
			if (url == null) {
				PostModel mPostModel = (PostModel) getArguments().getSerializable(KEY_POST);
				bindPost(mPostModel);
			} else {
				GetRequest mGetRequest = new GetRequest(getActivity(), url, null, mListener, mErrorListener);

				mGetRequest.setForceRefresh(true);
				VolleyController.mQueue.add(mGetRequest);
			}
		}

		@Override
		protected PostModel getPostModel(int position) {
			return mPostModel;
		}

		PostModel mPostModel;

		Response.Listener<String> mListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("Response", response);
				// Responses that arrive while the fragment is being removed are dropped, and
				// binding also requires an attached activity.
				if (!isRemoving()) {
					MessageDetailResponse messageDetailResponse = FastJsonUtil.fromJson(response,
							MessageDetailResponse.class);
					if (messageDetailResponse.isOk()) {
						if (getActivity() != null)
							showData(messageDetailResponse);
					}

					else
						showTip(messageDetailResponse.getError());
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network failure shows the generic network error tip.
				showTip(R.string.error_net);

			}
		};

		void bindNotice(NoticeModel mNoticeModel) {
			TextView title = ((TextView) contentView.findViewById(R.id.title));
			TextView content = ((TextView) contentView.findViewById(R.id.content));
			TextView time = ((TextView) contentView.findViewById(R.id.time));
			title.setText(mNoticeModel.getTitle());
			content.setText(mNoticeModel.getContent());
			// The creation time is formatted for display by TextUIUtil.showDate.
			time.setText(TextUIUtil.showDate(mNoticeModel.getCreatedAt()));
		}

		void bindPost(PostModel mPostModel) {
			// Stores the post for getPostModel, then wraps it in a one-item list with text folding
			// off so the full post is shown.
			this.mPostModel = mPostModel;
			ArrayList<PostModel> mArrayListModels = new ArrayList<>();
			mArrayListModels.add(mPostModel);
			mHomeAdapter = new HomeAdapter(getActivity(), mArrayListModels);
			mHomeAdapter.setIsFoldText(false);
			mHomeAdapter.setOnBtnClickListener(mClickListener);
			((ListView) contentView).setAdapter(mHomeAdapter);
		}

		protected void showData(MessageDetailResponse messageDetailResponse) {
			// The type decides whether the notice or the post in the response data is bound.
			if (type == TYPE_NOTICE) {
				NoticeModel mNoticeModel = messageDetailResponse.getData().getNotice();
				bindNotice(mNoticeModel);
			} else if (type == TYPE_POST) {
				PostModel mPostModel = messageDetailResponse.getData().getPost();
				bindPost(mPostModel);
			}
		}
	}

}

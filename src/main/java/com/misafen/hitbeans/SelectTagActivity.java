/*
 * Shows the tags in a grid. Tapping a cell adds or removes its id in userTags and redraws the
 * check icons. Confirming keeps only the chosen ids that are among the shown tags, saves them,
 * marks the choice as done, starts the upload and returns at once. sendUserSelectTags is static
 * and reads the saved choice rather than this screen's fields, so it can be called without this
 * screen.
 */
package com.misafen.hitbeans;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.TagsController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.TagModel;
import com.misafen.hitbeans.requests.PostRequest;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.ParamsUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择标签：第一次登录后选择感兴趣的标签。
 * The tags are the cached ones of TagsController; the choice is stored in UserInfoController and
 * sent to the server. The caller (LoginActivity) opens the main screen on RESULT_OK.
 */
public class SelectTagActivity extends BaseActivity {

	UserInfoController mUserInfoController;
	/**
	 * Grid position is the index into this list.
	 */
	ArrayList<TagModel> tags;
	/**
	 * Starts from the stored choice, so it can hold ids that are no longer among the tags;
	 * finishSelect drops those.
	 */
	ArrayList<String> userTags;
	TagsAdapter mTagsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_selelct);

		mUserInfoController = new UserInfoController(this);
		TagsController mTagsController = new TagsController(this);
		tags = mTagsController.getTags();
		userTags = mUserInfoController.getSelectTags();

		GridView mGridView = (GridView) findViewById(R.id.grid_tags);
		mTagsAdapter = new TagsAdapter(this);
		mGridView.setAdapter(mTagsAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A second tap on the same tag removes its id, so tapping never adds an id twice.
				String tagId = tags.get(position).getTagId();
				if (userTags.contains(tagId))
					userTags.remove(tagId);
				else
					userTags.add(tagId);
				// Redraws every cell so the icons follow userTags.
				mTagsAdapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.select_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishSelect();
			}
		});
	}

	/**
	 * At least one of the shown tags must be chosen.
	 */
	protected void finishSelect() {
		// Filters userTags against the shown tags in tag-list order; for example, stored {A, X}
		// with shown tags [A, B] gives [A].
		ArrayList<String> selects = new ArrayList<String>();
		for (TagModel mTagModel : tags) {
			if (userTags.contains(mTagModel.getTagId())) {
				selects.add(mTagModel.getTagId());
			}
		}
		if (selects.isEmpty()) {
			showTip(R.string.tag_select_one);
			return;
		}
		// Saved before sending, because sendUserSelectTags reads the choice back from
		// UserInfoController.
		mUserInfoController.saveSelectTags(selects);
		mUserInfoController.markSelectTag();
		sendUserSelectTags(this);

		// The result does not wait for the server; a failed upload is only logged.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Sends the stored tag choice ("tagIds", joined by ",") with userId and sess. Nothing is done
	 * with the reply.
	 */
	public static void sendUserSelectTags(Context context) {
		UserInfoController mUserInfoController = new UserInfoController(context);
		JSONObject mJsonObject = ParamsUtil.getUserIdObject(context);
		try {
			// On a JSON error the request is still sent, without tagIds.
			mJsonObject.put("tagIds", mUserInfoController.getSelectTagsStr());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostRequest mPostRequest = new PostRequest(UrlConstant.USER_TAGS_URL, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("Response", response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("onErrorResponse", "error : " + error);
			}
		});
		mPostRequest.setPostContent(mJsonObject);
		VolleyController.mQueue.add(mPostRequest);
	}

	class TagsAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;

		public TagsAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Zero cells when no tags were loaded.
			return tags != null ? tags.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.grid_item_tag, parent, false);
			}
			TagModel mTagModel = tags.get(position);
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			textView.setText(mTagModel.getTagName());
			View mSelectIcon = convertView.findViewById(R.id.icon);
			// The icon is set on every bind so a recycled cell does not keep another tag's state.
			if (userTags.contains(mTagModel.getTagId()))
				mSelectIcon.setVisibility(View.VISIBLE);
			else
				mSelectIcon.setVisibility(View.INVISIBLE);
			return convertView;
		}
	}
}

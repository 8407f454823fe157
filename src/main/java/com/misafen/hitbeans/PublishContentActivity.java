/*
 * Lets a user compose and publish a text, picture or video post, and can resume a saved draft
 * passed in as a TaskInfo extra. onCreate reads departments, the draft and the intent, lays out
 * the media area in bindViews, then loads tags, either through a forced network request or
 * directly when a fixed target tag is set. loadTags and the department dialogs fill boolean arrays
 * that mark selections by index in their lists. sendContent turns these selections and the edited
 * text into form params and file lists for a SendPostTask, whose result listener either cleans up
 * and finishes or offers to save a draft. Local media files are deleted after a successful send or
 * on leaving without a draft; when a draft exists, only its record is removed.
 */
package com.misafen.hitbeans;

import com.misafen.hitbeans.setting.UrlConstant;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.DepartmentsController;
import com.misafen.hitbeans.controller.DraftController;
import com.misafen.hitbeans.controller.TagsController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.DepartmentModel;
import com.misafen.hitbeans.datamodel.TagModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.localimageload.BitmapUtil;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.responses.DepartmentsContent;
import com.misafen.hitbeans.responses.TagsContent;
import com.misafen.hitbeans.responses.TagsResponse;
import com.misafen.hitbeans.task.SendPostTask;
import com.misafen.hitbeans.task.TaskInfo;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.InputManagerUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.view.SelectTagDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PublishContentActivity extends BaseActivity {

	public static final String KEY_PIC_URI = "KEY_PIC_URI";
	public static final String KEY_VIDEO_URI = "KEY_VIDEO_URI";

	public static final String KEY_DRAFT = "KEY_DRAFT";

	public static final String KEY_TYPE = "KEY_TYPE";
	public static final int TYPE_PIC = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_WORD = 3;
	/**
	 * Static, so a value set elsewhere applies to every later instance. When it is non-empty the
	 * tag picker is hidden, loadTags preselects the matching tag and refreshTagSelectState draws
	 * no tag chips.
	 */
	public static String tagIdTarget;
	public static String tagNameTarget;
	LinearLayout mTagsContainer;
	TextView mEditDepartment;
	EditText mEditTitle;
	LinearLayout mPicsLayout;
	ImageView mImagePlay;
	ImageView mImageSample;
	boolean isCheck = false;
	ImageView mImageCheck;
	EditText mEditContent;
	/**
	 * Parallel to tags: tag_select[i] marks whether tags.get(i) is chosen. loadTags rebuilds it
	 * and the tag dialog replaces it whole.
	 */
	boolean[] tag_select;
	UserInfoController mUserInfoController;
	ArrayList<TagModel> tags;
	String videoPath;
	String coverPath;
	String picPath;
	int type = TYPE_WORD;
	/**
	 * bindViews sets both flags from the permission list. Any permission sets hasPermission, which
	 * hides the sync check box and drops syncPub. The addChan permission sets isAddChannel, which
	 * enables department selection and lets sendContent accept a post with no tags.
	 */
	boolean isAddChannel = false;
	boolean hasPermission = false;

	ArrayList<DepartmentModel> departmentModels;
	/**
	 * Parallel to departmentModels by index, so it must be filled only after resortDepartment has
	 * reordered that list.
	 */
	boolean[] departments_select;

	/**
	 * Non-null only when resuming a draft. It then seeds the text, selections, type and media, and
	 * makes cleanup remove the draft record instead of deleting files.
	 */
	TaskInfo mTaskInfo;
	/**
	 * Paths of the chosen pictures in display order; checkAndChange stops offering more after six.
	 */
	ArrayList<String> picPaths = new ArrayList<String>();

	/**
	 * Flips the flag that getSendContentParams sends as syncPub, then redraws its icon.
	 */
	protected void toggleCheckState() {
		if (isCheck) {
			isCheck = false;
		} else {
			isCheck = true;
		}
		changeIconState();
	}

	protected void changeIconState() {
		mImageCheck.setImageResource(isCheck ? R.drawable.icon_select_true
				: R.drawable.icon_select_false);
	}

	View.OnClickListener mCheckAreaClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			toggleCheckState();
		}
	};

	/**
	 * Gives the dialog a clone of tag_select, so changes that are never confirmed are thrown away.
	 * Only the finish callback replaces tag_select, again with a clone, and redraws the chips.
	 * This relies on tags and tag_select having the same length, which loadTags sets up.
	 */
	protected void showTagDialog() {
		String[] tag_names = new String[tags.size()];
		for (int i = 0; i < tag_names.length; i++)
			tag_names[i] = tags.get(i).getTagName();

		final boolean[] tags_select_temp = tag_select.clone();
		SelectTagDialog mSelectTagDialog = new SelectTagDialog(this);
		mSelectTagDialog.setTags(tag_names, tags_select_temp);
		mSelectTagDialog
				.setOnSelectTagFinish(new SelectTagDialog.OnSelectTagFinish() {

					@Override
					public void onSelectFinish(boolean[] selectValues) {
						tag_select = selectValues.clone();
						refreshTagSelectState();
					}
				});
		mSelectTagDialog.show();
	}

	/**
	 * Rebuilds the chip row from scratch on every call so that deselected tags disappear. With a
	 * fixed target tag the row stays empty because text_tag shows that tag instead.
	 */
	protected void refreshTagSelectState() {
		ArrayList<TagModel> selectTagModels = getSelectTagsArray();
		mTagsContainer.removeAllViews();
		if (TextUtils.isEmpty(tagIdTarget))
			for (TagModel tag : selectTagModels) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_tag, null);
				TextView textView = (TextView) view.findViewById(R.id.text);
				textView.setText(tag.getTagName());
				mTagsContainer.addView(view);
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTaskInfo = (TaskInfo) getIntent()
				.getSerializableExtra(KEY_DRAFT);
		mUserInfoController = new UserInfoController(this);
		DepartmentsController mDepartmentsController = new DepartmentsController(
				this);
		DepartmentsContent mDepartmentsContent = mDepartmentsController
				.getDepartmentsContent();
		// With no department data, an empty list and a zero-length selection keep later loops and
		// dialogs from touching null.
		if (mDepartmentsContent != null) {
			departmentModels = mDepartmentsContent.getDepartment();
			// Reordering comes before the selection array is filled so that draft department ids
			// mark the right indices.
			resortDepartment();
			if (departments_select == null) {
				departments_select = new boolean[departmentModels.size()];
				for (int i = 0; i < departments_select.length; i++){
					// A draft restores its departments by id; for example, draft ids ["4"] with
					// the list reordered to ids [2,4,9] mark only index 1.
					if(mTaskInfo != null && mTaskInfo.selectDepartmentIds.contains(departmentModels.get(i).getId()))
						departments_select[i] = true;
					else
						departments_select[i] = false;
				}
			}
		} else {
			departmentModels = new ArrayList<DepartmentModel>();
			departments_select = new boolean[0];
		}

		setContentView(R.layout.activity_publish_word);

		TextView mTextView = (TextView) findViewById(R.id.title);
		mTextView.setText(mUserInfoController.getUserInfo().getNickname());
		mImageCheck = (ImageView) findViewById(R.id.icon_check);
		mImagePlay = (ImageView) findViewById(R.id.image_play);
		mImageSample = (ImageView) findViewById(R.id.image_sample);
		mPicsLayout = (LinearLayout) findViewById(R.id.pics_container);
		mTagsContainer = (LinearLayout) findViewById(R.id.tags_container);
		mEditContent = (EditText) findViewById(R.id.edit_content);
		mEditTitle = (EditText) findViewById(R.id.edit_title);
		
		// Draft text and the sync flag are restored before changeIconState draws the check icon
		// below.
		if(mTaskInfo != null){
			mEditContent.setText(mTaskInfo.content);
			mEditTitle.setText(mTaskInfo.title);
			isCheck = mTaskInfo.isLive;
		}
		
		mEditDepartment = (TextView) findViewById(R.id.edit_department);
		mEditContent.requestFocus();
		findViewById(R.id.area_check).setOnClickListener(mCheckAreaClick);
		changeIconState();

		findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputManagerUtil.hideSoftInput(PublishContentActivity.this,
						mEditContent);
				sendContent();
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// bindViews uses mEditDepartment, the media views and mTaskInfo, so it must run after all
		// the findViewById calls above.
		bindViews();

		final TagsController mTagsController = new TagsController(this);
		// Without a fixed target tag the user picks the tags, so a fresh tag list is requested
		// while a non-cancelable progress dialog blocks input.
		if (TextUtils.isEmpty(tagIdTarget)) {
			findViewById(R.id.icon_tag).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showTagDialog();
						}
					});

			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.ready_for_publish));
			mProgressDialog.setCancelable(false);
			// show is wrapped so that an exception while displaying the dialog does not stop
			// onCreate.
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			GetRequest mGetRequest = mTagsController.loadTags(
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							cancelLoading();
							TagsResponse mTagsResponse = FastJsonUtil
									.fromJson(response, TagsResponse.class);
							TagsContent mContent = mTagsResponse.getData();
							// On an ok response the tag content is stored, and the ids the server
							// flags as selected are saved as the user's selected tags. A null tag
							// list skips that save.
							if(mTagsResponse.isOk()){
								mTagsController.saveTagsResponse(mContent);
								
								ArrayList<TagModel> tags = mContent.getTags();
								ArrayList<String> selects = new ArrayList<String>(); 
								if(tags != null){
									for(TagModel tagModel : tags){
										if(tagModel.isSelect()){
											selects.add(tagModel.getTagId());
										}
									}
									mUserInfoController.saveSelectTags(selects);
								}
								
							}
							// Success and error both end in loadTags, which reads the list from
							// TagsController, so the screen still fills its tags when the request
							// fails.
							loadTags(mTagsController);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							cancelLoading();
							loadTags(mTagsController);
						}
					}, true);
			mGetRequest.setForceRefresh(true);
			VolleyController.mQueue.add(mGetRequest);
		} else {
			findViewById(R.id.icon_tag).setVisibility(View.INVISIBLE);
			TextView mTagName = (TextView) findViewById(R.id.text_tag);
			mTagName.setVisibility(View.VISIBLE);
			mTagName.setText(tagNameTarget);
			loadTags(mTagsController);
		}
	}

	/**
	 * Rebuilds tag_select to match the current tags list. A tag is selected when the draft lists
	 * its id or when its id equals tagIdTarget; for example, ids [1,2,3] with tagIdTarget "2" give
	 * [false,true,false].
	 */
	protected void loadTags(TagsController mTagsController) {
		tags = mTagsController.getTags();

		tag_select = new boolean[tags.size()];
		for (int i = 0; i < tag_select.length; i++){
			String tagId = tags.get(i).getTagId();
			if(mTaskInfo != null && mTaskInfo.selectTagIds.contains(tagId))
				tag_select[i] = true;
			else if(!TextUtils.isEmpty(tagIdTarget) && tagId.equals(tagIdTarget))
				tag_select[i] = true;
			else
				tag_select[i] = false;
		}
		refreshTagSelectState();
	}

	/**
	 * Adds one picture and keeps a trailing add-placeholder. The first call finds at most one
	 * child, so it inflates a new view for the picture. Later calls reuse the last child, which is
	 * the placeholder, clear its click listener and turn it into the picture. A new placeholder is
	 * added only while fewer than six pictures exist, so after the sixth path nothing more can be
	 * picked.
	 */
	protected void checkAndChange(String path) {
		picPaths.add(path);
		ImageView mImageView = null;
		if (mPicsLayout.getChildCount() > 1) {
			mImageView = (ImageView) mPicsLayout
					.getChildAt(mPicsLayout.getChildCount() - 1);
			mImageView.setOnClickListener(null);
		} else {
			mImageView = (ImageView) getLayoutInflater().inflate(
					R.layout.item_select_pic, null);
			int size = getResources()
					.getDimensionPixelSize(R.dimen.pic_select_size);
			mImageView.setBackgroundResource(R.drawable.icon_add_pic);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					size, size);
			mLayoutParams.setMargins(0, 0, 10, 0);
			mPicsLayout.addView(mImageView, mLayoutParams);
		}

		// The thumbnail is decoded at 200 by 200 rather than at full size.
		Bitmap smallPic = BitmapUtil.getBitmapByUrl(200, 200, path);
		mImageView.setImageBitmap(smallPic);

		if (picPaths.size() < 6) {
			mImageView = (ImageView) getLayoutInflater().inflate(
					R.layout.item_select_pic, null);
			mImageView.setBackgroundResource(R.drawable.icon_add_pic);
			int size = getResources()
					.getDimensionPixelSize(R.dimen.pic_select_size);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					size, size);
			mLayoutParams.setMargins(0, 0, 10, 0);
			mPicsLayout.addView(mImageView, mLayoutParams);
			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PublishContentActivity.this,
							SelectPictureActivity.class);
					intent.putExtra("KEY_TYPE", SelectPictureActivity.TYPE_ADD_PIC);
					// onActivityResult matches request code 10013 to route the returned path back
					// to checkAndChange.
					startActivityForResult(intent, 10013);
				}
			});

		}

	}

	protected void bindViews() {
		// The type comes from the intent, but a draft's own type overrides it.
		type = getIntent().getIntExtra(KEY_TYPE, TYPE_WORD);
		if(mTaskInfo != null)
			type = mTaskInfo.type;
		final ArrayList<String> mPermissionArrayList = mUserInfoController
				.getPermission();
		if (!mPermissionArrayList.isEmpty()) {
			hasPermission = true;
		}
		// Only users with addChan see the department field, prefilled from departments_select.
		if (mPermissionArrayList.contains("addChan")) {
			isAddChannel = true;
			mEditDepartment.setVisibility(View.VISIBLE);
			setSelectDepartments();
			mEditDepartment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDepartmentsSeletctDialog();
				}

			});
		} else
			mEditDepartment.setVisibility(View.GONE);

		if (type == TYPE_PIC) {
			picPath = getIntent().getStringExtra(KEY_PIC_URI);
			mPicsLayout.setVisibility(View.VISIBLE);
			mImagePlay.setVisibility(View.GONE);
			mImageSample.setVisibility(View.GONE);
			// A draft restores every saved picture; otherwise the single picture passed in the
			// intent starts the list.
			if(mTaskInfo != null){
				for(String path : mTaskInfo.picPaths){
					checkAndChange(path);
				}
			}else {
				checkAndChange(picPath);
			}
		} else if (type == TYPE_VIDEO) {
			videoPath = getIntent().getStringExtra(KEY_VIDEO_URI);
			coverPath = getIntent().getStringExtra(KEY_PIC_URI);
			
			// Draft paths replace the video and cover paths from the intent.
			if(mTaskInfo != null){
				videoPath = mTaskInfo.videoPath;
				coverPath = mTaskInfo.coverPath;
			}
			
			mPicsLayout.setVisibility(View.GONE);
			mImagePlay.setVisibility(View.VISIBLE);
			mImageSample.setVisibility(View.VISIBLE);
			Bitmap smallPic = BitmapUtil.getBitmapByUrl(200, 200, coverPath);
			mImageSample.setImageBitmap(smallPic);
		} else {
			mPicsLayout.setVisibility(View.GONE);
			mImagePlay.setVisibility(View.GONE);
			mImageSample.setVisibility(View.GONE);
		}

		// Users with any permission never see the sync option, and getSendContentParams leaves out
		// syncPub for them as well.
		if (hasPermission) {
			findViewById(R.id.area_check).setVisibility(View.GONE);
		}

	}

	/**
	 * sendContent uses this one URL for every post type; since it is protected, a subclass can
	 * override it.
	 */
	protected String getUrl() {
		return UrlConstant.LIVE_URL;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("onActivityResult", "result : " + resultCode);
		// Only a successful result from the add-picture request is used, and an empty path is
		// ignored.
		if (requestCode == 10013
				&& resultCode == RESULT_OK) {
			if (data != null) {
				String path = data
						.getStringExtra("result_path");
				Log.e("onActivityResult", "path : " + path);
				if (!TextUtils.isEmpty(path)) {
					checkAndChange(path);
				}
			}
		}
	}

	/**
	 * On success, local media or the draft record is cleaned up, MainActivity is flagged to
	 * refresh and the screen closes. On failure, the server error is shown, or a network error
	 * when there is no response, and a save-draft dialog is offered.
	 */
	SendPostTask.OnResultListener mOnResultListener = new SendPostTask.OnResultListener() {

		@Override
		public void onResult(BasicResponse mBasicResponse) {
			if (mBasicResponse != null && mBasicResponse.isOk()) {
				deleteFiles();
				MainActivity.needRefresh = true;
				showTip(R.string.send_finish);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} else {
				if(mBasicResponse != null)
					showTip(mBasicResponse.getError());
				else
					showTip(R.string.error_net);
				showSaveDraftDialog();
			}
			
		}
	};

	/**
	 * Users without addChan must choose at least one tag: a null from getTags reopens the tag
	 * dialog instead of sending. addChan users must have at least one department shown in
	 * mEditDepartment.
	 */
	public void sendContent() {
		String tags = getTags();
		if (!isAddChannel && tags == null) {
			showTip(R.string.please_select_tags_title);
			showTagDialog();
		} else {

			if (isAddChannel) {
				String departments = mEditDepartment.getText().toString();
				if (TextUtils.isEmpty(departments)) {
					showTip(R.string.input_department_error);
					return;
				}
			}
			HashMap<String, String> params = getSendContentParams(type, tags);
			SendPostTask mPostTask = new SendPostTask(this);
			// All types share the URL, params and listener. Picture posts attach every path under
			// imgFiles[]; video posts attach the cover as videoThumb and the video as videoFile.
			switch (type) {
			case TYPE_WORD:
				mPostTask.setPostUrl(getUrl());
				mPostTask.setOnResultListener(mOnResultListener);
				mPostTask.setParams(params);
				mPostTask.execute();
				break;
			case TYPE_PIC:
				mPostTask.setPostUrl(getUrl());
				mPostTask.setOnResultListener(mOnResultListener);
				mPostTask.setParams(params);
				HashMap<String, ArrayList<String>> filesParams = new HashMap<String, ArrayList<String>>();
				ArrayList<String> filePaths = new ArrayList<String>(picPaths);
				filesParams.put("imgFiles[]", filePaths);
				mPostTask.setFilesParams(filesParams);
				mPostTask.execute();
				break;
			case TYPE_VIDEO:
				mPostTask.setPostUrl(getUrl());
				mPostTask.setOnResultListener(mOnResultListener);
				mPostTask.setParams(params);
				filesParams = new HashMap<String, ArrayList<String>>();
				filePaths = new ArrayList<String>();
				filePaths.add(coverPath);
				filesParams.put("videoThumb", filePaths);
				filePaths = new ArrayList<String>();
				filePaths.add(videoPath);
				filesParams.put("videoFile", filePaths);
				mPostTask.setFilesParams(filesParams);
				mPostTask.execute();
				break;
			}
		}
	}

	/**
	 * Walks tag_select and tags by the same index, so the result keeps the list order.
	 */
	protected ArrayList<TagModel> getSelectTagsArray() {
		ArrayList<TagModel> selected_tags = new ArrayList<TagModel>();
		for (int i = 0; i < tag_select.length; i++)
			if (tag_select[i]) {
				selected_tags.add(tags.get(i));
			}
		return selected_tags;
	}
	
	/**
	 * Joins the selected tag ids with commas; for example, ids 3 and 7 give "3,7". It returns null
	 * rather than an empty string when nothing is selected, and sendContent treats null as missing
	 * tags.
	 */
	protected String getTags() {
		ArrayList<TagModel> selected_tags = getSelectTagsArray();
		String tags;
		if (selected_tags.size() == 0)
			tags = null;
		else {
			StringBuilder mBuilder = new StringBuilder();
			int index = 0;
			for (TagModel tagModel : selected_tags) {
				if (index != 0)
					mBuilder.append(",");
				mBuilder.append(tagModel.getTagId());
				index++;
			}
			tags = mBuilder.toString();
		}
		return tags;
	}
	
	protected ArrayList<String> getSelectTagIds() {
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<TagModel> selected_tags = getSelectTagsArray();
		for (TagModel tagModel : selected_tags) {
			ids.add(tagModel.getTagId());
		}
		return ids;
	}
	
	/**
	 * Returns the selected department ids in list order, or an empty list when either array is
	 * null.
	 */
	protected ArrayList<String> getSelectDepartmentIds(){
		ArrayList<String> ids = new ArrayList<String>();
		if(departmentModels != null && departments_select != null){
			int index = 0;
			for(DepartmentModel mDepartmentModel : departmentModels){
				if(departments_select[index])
					ids .add(mDepartmentModel.getId());
				index ++;
			}
		}
		return ids;
	}

	/**
	 * For addChan users, tag 1 is always put first: tags "5,8" become "1,5,8", and no tags become
	 * "1". Their selected department ids are joined the same way, so ids 2 and 9 give "2,9". Other
	 * users send the tags as they are. listType carries the numeric post type, and title is sent
	 * only when it is non-empty.
	 */
	protected HashMap<String, String> getSendContentParams(int type,
			String tags) {
		UserModel mUserModel = mUserInfoController.getUserInfo();
		HashMap<String, String> params = ParamsUtil.getBasicParams(this);
		params.put("userId", mUserModel.getUserId());
		if (isAddChannel) {
			if (tags == null)
				params.put("tagIds", "1");
			else
				params.put("tagIds", "1," + tags);
			StringBuffer mStringBuffer = new StringBuffer();
			int index = 0, num = 0;
			for (DepartmentModel mDepartmentModel : departmentModels) {
				if (departments_select[index]) {
					if (num != 0)
						mStringBuffer.append(",");
					mStringBuffer.append(mDepartmentModel.getId());
					num++;
				}
				index++;
			}
			params.put("departmentIds", mStringBuffer.toString());
		} else {
			params.put("tagIds", tags);
		}
		params.put("listType", "" + type);
		params.put("content", mEditContent.getText().toString());
		if (!hasPermission)
			params.put("syncPub", isCheck ? "1" : "0");
		params.put("sess", mUserInfoController.getSess());
		String title = mEditTitle.getText().toString();
		if (!TextUtils.isEmpty(title))
			params.put("title", title);
		return params;
	}

	/**
	 * A Runnable so that showSaveDraftDialog can write the draft through DraftController on a
	 * worker thread.
	 */
	public static class SaveDraftTask implements Runnable{
		TaskInfo mTaskInfo;
		Context context;
		
		public SaveDraftTask(Context context, TaskInfo mTaskInfo){
			this.mTaskInfo = mTaskInfo;
			this.context = context;
		}
		
		@Override
		public void run() {
			DraftController.addDraft(context, mTaskInfo);
		}
	}
	
	/**
	 * Null paths are skipped, and files that do not exist are left alone.
	 */
	protected void deleteFilePath(String path){
		if(path != null){
			File newFile = new File(path);
			if(newFile.exists())
				newFile.delete();
		}
	}
	
	/**
	 * Shown only for new posts; a post already loaded from a draft keeps its record on failure.
	 * Yes copies the current editor state into a new TaskInfo stamped with the current time and
	 * saves it on a worker thread. No just leaves the screen, which deletes the media files.
	 */
	protected void showSaveDraftDialog(){

		if (mTaskInfo == null){
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.delete_dialog_title)
			.setMessage(R.string.save_draft_tip)
			.setPositiveButton(R.string.delete_dialog_yes,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							TaskInfo mTaskInfo = new TaskInfo();
							mTaskInfo.time = System.currentTimeMillis();
							mTaskInfo.coverPath = coverPath;
							mTaskInfo.videoPath = videoPath;
							mTaskInfo.content = mEditContent.getText().toString();
							mTaskInfo.title = mEditTitle.getText().toString();
							mTaskInfo.picPaths = picPaths;
							mTaskInfo.selectDepartmentIds = getSelectDepartmentIds();
							mTaskInfo.selectTagIds = getSelectTagIds();
							mTaskInfo.type = type;
							mTaskInfo.isLive = isCheck;
							
							// This must be set before onBackPressed, which deletes files only
							// while mTaskInfo is null.
							PublishContentActivity.this.mTaskInfo = mTaskInfo;
							new Thread(new SaveDraftTask(PublishContentActivity.this, mTaskInfo)).start();
							onBackPressed();
						}
					})
			.setNegativeButton(R.string.delete_dialog_no,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							onBackPressed();
						}
					}).create();
			dialog.show();
		}
	}
	
	/**
	 * Runs on a worker thread. A draft's record is removed by its time stamp and its files are
	 * kept. Otherwise the cover and video, or every picture, are deleted, and word posts delete
	 * nothing.
	 */
	protected void deleteFiles(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(mTaskInfo != null){
					DraftController.removeDraft(PublishContentActivity.this, mTaskInfo.time);
				}else if (type == TYPE_VIDEO) {
					deleteFilePath(coverPath);
					deleteFilePath(videoPath);
				} else if (type == TYPE_PIC) {
					for(String picPath : picPaths)
						deleteFilePath(picPath);
				}
			}
		}).start();
	}

	/**
	 * Moves the user's own department to index 0 by swapping it with the first entry, so ids
	 * [A,B,C] with user department C become [C,B,A]. The list stays unchanged when no id matches.
	 */
	protected void resortDepartment() {
		UserInfoController mUserInfoController = new UserInfoController(this);
		DepartmentModel mUserDepartmentModel = mUserInfoController
				.getUserInfo().getDepartment();
		String id = mUserDepartmentModel.getId();
		DepartmentModel mDepartmentModel;
		int departmentSize = departmentModels.size();
		for (int i = 0; i < departmentSize; i++) {
			mDepartmentModel = departmentModels.get(i);
			if (id.equals(mDepartmentModel.getId())) {
				DepartmentModel mFirstDepartmentModel = departmentModels
						.get(0);
				departmentModels.set(0, mDepartmentModel);
				departmentModels.set(i, mFirstDepartmentModel);
				break;
			}
		}
	}

	/**
	 * Reloads departments when the list is empty, and resets the selection to all-false when its
	 * length no longer matches the list.
	 */
	protected void showDepartmentsSeletctDialog() {
		if (departmentModels.size() == 0) {
			DepartmentsController mDepartmentsController = new DepartmentsController(
					this);
			DepartmentsContent mDepartmentsContent = mDepartmentsController
					.getDepartmentsContent();
			if (mDepartmentsContent != null) {
				departmentModels = mDepartmentsContent.getDepartment();
			}
			resortDepartment();
		}

		if (departments_select == null || departments_select.length != departmentModels.size()) {
			departments_select = new boolean[departmentModels.size()];
			for (int i = 0; i < departments_select.length; i++)
				departments_select[i] = false;
		}

		String[] department_names = new String[departmentModels.size()];
		for (int i = 0; i < department_names.length; i++)
			department_names[i] = departmentModels.get(i).getName();

		// The dialog edits a clone, so Cancel leaves departments_select as it was.
		final boolean[] department_select_temp = departments_select.clone();

		new AlertDialog.Builder(this)
				.setTitle(R.string.select_tags_title)
				.setMultiChoiceItems(department_names, department_select_temp,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								department_select_temp[which] = isChecked;
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setSelectDepartments(department_select_temp);
							}
						}).setNegativeButton(R.string.cancel, null)
				.setNeutralButton(R.string.all_department, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for(int i = 0; i < department_select_temp.length; i++)
							department_select_temp[i] = true;
						setSelectDepartments(department_select_temp);
					}
				}).show();

	}

	/**
	 * Adopts the given array as the selection and shows the selected department names, comma
	 * separated. The ids are sent separately by getSendContentParams.
	 */
	protected void setSelectDepartments(boolean[] department_select_temp) {
		departments_select = department_select_temp;
		int index = 0, num = 0;
		StringBuffer mStringBuffer = new StringBuffer();
		for (boolean isSelect : departments_select) {
			if (isSelect) {
				if (num != 0)
					mStringBuffer.append(",");
				mStringBuffer.append(departmentModels.get(index).getName());
				num++;
			}
			index++;
		}
		mEditDepartment.setText(mStringBuffer.toString());
	}

	/**
	 * Refreshes the same display from the current departments_select; bindViews calls it at
	 * startup to show draft selections.
	 */
	protected void setSelectDepartments() {
		int index = 0, num = 0;
		StringBuffer mStringBuffer = new StringBuffer();
		for (boolean isSelect : departments_select) {
			if (isSelect) {
				if (num != 0)
					mStringBuffer.append(",");
				mStringBuffer.append(departmentModels.get(index).getName());
				num++;
			}
			index++;
		}
		mEditDepartment.setText(mStringBuffer.toString());
	}

	@Override
	public void onBackPressed() {
		// Leaving a new post deletes its media files, while leaving a draft keeps them.
		if(mTaskInfo == null)
			deleteFiles();
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}

/*
 * Shows the account settings screen as a list of SettingItemInfo rows backed by mItems, which the
 * SettingAdapter renders. onCreate fires a forced tags request, and either response rebuilds the
 * rows from the stored user model through updateInfos and then starts a CheckCacheSizeTask whose
 * callback fills in the cache row. Row taps go through mItemClickListener by row type. Nickname,
 * phone and avatar edits change the rows at once but are only staged in params_temp, and save()
 * posts them with the session in one multipart request. Avatar changes go through a pick or
 * capture step and then a square crop, chained through onActivityResult.
 */
package com.misafen.hitbeans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.DraftController;
import com.misafen.hitbeans.controller.SystemController;
import com.misafen.hitbeans.controller.TagsController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.localimageload.ImageBean;
import com.misafen.hitbeans.localimageload.LocalImageChooseActivity;
import com.misafen.hitbeans.localimageload.LocalImageTempDataController;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.responses.LoginResponse;
import com.misafen.hitbeans.responses.TagsContent;
import com.misafen.hitbeans.responses.TagsResponse;
import com.misafen.hitbeans.setting.SettingAdapter;
import com.misafen.hitbeans.setting.SettingItemInfo;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.task.CheckCacheSizeTask;
import com.misafen.hitbeans.task.SendPostTask;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.FileUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.utils.UpdateController;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends BaseActivity {

	/**
	 * Holds only the most recently started size check, and onBackPressed cancels only that one.
	 */
	CheckCacheSizeTask mCacheSizeTask;
	UserModel mUserModel;
	UserInfoController mUserInfoController;
	SettingAdapter mSettingAdapter;
	
	/**
	 * Shared with mSettingAdapter and refilled in place by updateInfos. It stays empty until the
	 * tags request answers, so no row can be tapped before mUserIconItem, mPhoneItem and
	 * mUserNameItem are set.
	 */
	List<SettingItemInfo> mItems;
	SettingItemInfo mUserIconItem;
	SettingItemInfo mUserNameItem;
	SettingItemInfo mPhoneItem;
	SettingItemInfo mCacheItem;
	
	/**
	 * Staged edits keyed "nickname", "phone" and "avatar" (a local file path). save() only sends a
	 * request when this map is non-empty.
	 */
	HashMap<String, String> params_temp = new HashMap<String, String>();
	
	/**
	 * Must differ from Crop.REQUEST_PICK and Crop.REQUEST_CROP, because onActivityResult routes
	 * results by request code alone.
	 */
	final int REQUEST_CODR_CAMERA = 1002;

	UpdateController mUpdateController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK is initialised here because updateInfos and the click handler later call
		// ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_setting);
		mUserInfoController = new UserInfoController(this);
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.onBackPressed();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		ListView mListView = (ListView) this.findViewById(R.id.content_list);
		mListView.setDividerHeight(0);
		mItems = new ArrayList<SettingItemInfo>();
		mSettingAdapter = new SettingAdapter(this, mItems);
		mListView.setAdapter(mSettingAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		// The loading indicator shown here is dismissed by cancelLoading in both the success and
		// error listeners of the tags request.
		startLoading();
		loadTags();
	}

	/**
	 * Both callbacks build the rows the same way, so the screen fills in even when the request
	 * fails. Fetched tags are stored only when the response reports success.
	 */
	protected void loadTags() {
		final TagsController mTagsController = new TagsController(this);
		GetRequest mGetRequest = mTagsController.loadTags(
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						cancelLoading();
						TagsResponse mTagsResponse = FastJsonUtil.fromJson(response, TagsResponse.class);
						TagsContent mContent = mTagsResponse.getData();
						if (mTagsResponse.isOk()) {
							mTagsController.saveTagsResponse(mContent);
						}
						
						updateInfos();
						mSettingAdapter.notifyDataSetChanged();
						mCacheSizeTask =  new CheckCacheSizeTask(SettingActivity.this);
						mCacheSizeTask.setCallBack(mCallBack);
						mCacheSizeTask.execute();
					}
				},
				new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						cancelLoading();
						
						updateInfos();
						mSettingAdapter.notifyDataSetChanged();
						mCacheSizeTask =  new CheckCacheSizeTask(SettingActivity.this);
						mCacheSizeTask.setCallBack(mCallBack);
						mCacheSizeTask.execute();
					}
				}, true);
		// Forces a fresh network fetch instead of any cached response for the tags.
		mGetRequest.setForceRefresh(true);
		VolleyController.mQueue.add(mGetRequest);

	}

	/**
	 * The controller is created on first use and reused on later taps of the version row.
	 */
	protected void checkUpdate() {
		if(mUpdateController == null){
			mUpdateController = new UpdateController(this);
		}
		mUpdateController.checkUpdate();
	}

	protected void showLogoutDialog() {
		AlertDialog mAlertDialog = new AlertDialog.Builder(this).setMessage(R.string.logout_hint).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logout();
			}
		}).setNegativeButton(R.string.cancel, null).create();
		mAlertDialog.show();
	}
	
	/**
	 * Clears stored user info, opens the cover screen and finishes this activity. It then resets
	 * the message checksum to an empty string, broadcasts the "logout" action and deletes all
	 * drafts on a separate thread so the UI thread does not wait on it.
	 */
	protected void logout(){
		UserInfoController mUserInfoController = new UserInfoController(this);
		mUserInfoController.cleanUserInfo();
		Intent intent = new Intent(this, CoverActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
        new SystemController(this).setMessageCheckSum("");
        this.sendBroadcast(new Intent("logout"));
        new Thread(mDeleteDrafts).start();
	}
	
	Runnable mDeleteDrafts = new Runnable() {
		
		@Override
		public void run() {
			DraftController.cleanAll(SettingActivity.this);
		}
	};

	/**
	 * Limits the chooser to one image. The selection is read back from
	 * LocalImageTempDataController in beginCrop, not from the result intent.
	 */
	protected void toSelectPic() {
		Intent mIntent = new Intent(this, LocalImageChooseActivity.class);
		mIntent.putExtra("KEY_MAX_SELECT_NUM", 1);
		startActivityForResult(mIntent, Crop.REQUEST_PICK);
	}
	
	/**
	 * The capture screen returns the photo path under "KEY_RESULT_PATH", which onActivityResult
	 * hands to cropPic.
	 */
	protected void toCapturePic() {
		Intent intent = new Intent(this, SelectPictureActivity.class);
		intent.putExtra("KEY_TYPE", SelectPictureActivity.TYPE_JUST_CAPTURE);
		this.startActivityForResult(intent, REQUEST_CODR_CAMERA);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Crop.REQUEST_PICK: picture chosen from the local gallery
		if (requestCode == Crop.REQUEST_PICK
				&& resultCode == RESULT_OK) {
			beginCrop();

		}
		// This is a separate if, not an else-if after the Crop.REQUEST_PICK check. The request
		// codes Crop.REQUEST_PICK, REQUEST_CODR_CAMERA and Crop.REQUEST_CROP must stay distinct.
		if (requestCode == REQUEST_CODR_CAMERA
				&& resultCode == RESULT_OK) {
			String path = result.getStringExtra("KEY_RESULT_PATH");
			cropPic(path);
		} else if (requestCode == Crop.REQUEST_CROP) {
			// Crop results reach handleCrop whatever the result code, and handleCrop ignores
			// anything other than RESULT_OK.
			handleCrop(resultCode, result);
		}
	}
	
	/**
	 * Only the first selected image is used. An empty selection quietly leaves the avatar
	 * unchanged.
	 */
	private void beginCrop() {
		ArrayList<ImageBean> images = LocalImageTempDataController.getSelectImageDatas();
		if(images.size() > 0) {
			ImageBean mImageBean = images.get(0);
			String path = mImageBean.getImagePath();
			cropPic(path);
		}
	}
	
	private void cropPic(String path) {
		// Every crop writes to the same "header_icon.jpg" in the temp directory, so a new crop
		// overwrites the previous one.
		Uri outputUri = Uri.fromFile(new File(FileUtil.getTempPath(this), "header_icon.jpg"));
		new Crop(Uri.fromFile(new File(path))).output(outputUri).asSquare().start(this);
	}
	
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			// The row keeps the cropped image's URI for preview, and the adapter refresh below
			// shows it before anything is uploaded.
			mUserIconItem.icon_local = Crop.getOutput(result);
			if(mUserIconItem.icon_local == null){
				showTip(R.string.get_head_icon_error);
			}else{
				// strip the "file://" prefix to get the local file path
				params_temp.put("avatar", mUserIconItem.icon_local.toString().substring(7));
				mSettingAdapter.notifyDataSetChanged();
			}
		}
	}
	
	protected void showIconInputDialog(){
		String[] items = getResources().getStringArray(R.array.icon);
		AlertDialog mAlertDialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 starts the camera and choice 1 the gallery, so the order of entries in
				// R.array.icon must match.
				switch (which) {
				case 0:
					toCapturePic();
					break;
				case 1:
					toSelectPic();
					break;

				default:
					break;
				}
			}
		}).create();
		mAlertDialog.show();
	}
	
	/**
	 * On a valid value the row text, mUserModel and params_temp are all updated. Nothing is sent
	 * until save(). Invalid input only shows a tip, and since the positive button still closes the
	 * dialog, the user has to tap the row again.
	 */
	protected void showInputDialog(final int type, String value){
		final EditText mEditText = new EditText(this);
		mEditText.setSingleLine();
		mEditText.setText(value);
		// TYPE_EDIT_PHONE edits the phone and TYPE_EDIT_NICK_NAME edits the nickname. These match
		// the SettingItemInfo types used in the click handler.
		if(type == SettingItemInfo.TYPE_EDIT_PHONE){
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		AlertDialog mAlertDialog = new AlertDialog.Builder(this)
		.setView(mEditText)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = mEditText.getText().toString();
				if (TextUtils.isEmpty(value)) {
					showTip(R.string.input_error);
					return;
				}
				if (type == SettingItemInfo.TYPE_EDIT_PHONE){
					// Phone numbers must be exactly 11 characters. For example, "1380013800" has
					// 10 and is rejected. The check counts length only, not digits.
					if (value.length() != 11) {
						showTip(R.string.input_number_error);
						return;
					}
					mPhoneItem.text = value;
					mUserModel.setPhone(value);
					mSettingAdapter.notifyDataSetChanged();
					params_temp.put("phone", value);
				}else if(type == SettingItemInfo.TYPE_EDIT_NICK_NAME){
					mUserNameItem.text = value;
					mUserModel.setNickname(value);
					mSettingAdapter.notifyDataSetChanged();
					params_temp.put("nickname", value);
				}
			}
		}).setNegativeButton(R.string.cancel, null).create();
		mAlertDialog.show();

	}
	
	protected void showDeleteCacheDialog(){
		AlertDialog mAlertDialog = new AlertDialog.Builder(this)
		.setMessage(R.string.delete_cache_message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Once cleaning finishes, mDeleteCacheCallBack is passed in to report completion
				// and refresh the size.
				FileUtil.cleanCache(mDeleteCacheCallBack);
			}
		}).setNegativeButton(R.string.cancel, null).create();
		mAlertDialog.show();
	}
	
	/**
	 * Starts a new size check so the cache row shows the size left after deletion.
	 */
	Runnable mDeleteCacheCallBack = new Runnable() {
		
		@Override
		public void run() {
			showTip(R.string.delete_finish);
			mCacheSizeTask = new CheckCacheSizeTask(SettingActivity.this);
			mCacheSizeTask.setCallBack(mCallBack);
			mCacheSizeTask.execute();
		}
	};
	
	/**
	 * The adapter's save and the tag upload run on every call, even when no profile field changed.
	 * In that case the screen just closes as if back was pressed.
	 */
	protected void save() {
		if (mSettingAdapter != null) {
			mSettingAdapter.save();
		}
		SelectTagActivity.sendUserSelectTags(this);
		
		if (params_temp.size() > 0) {
			// Starts from the common request parameters and adds userId and the session token.
			// Nickname and phone are added only when non-empty.
			HashMap<String, String> params = ParamsUtil.getBasicParams(this);
			HashMap<String, ArrayList<String>> fileParams = new HashMap<String, ArrayList<String>>();
			String nickname = params_temp.get("nickname");
			String phone = params_temp.get("phone");
			String path = params_temp.get("avatar");
			String userId = mUserModel.getUserId();
			params.put("userId", userId);
			params.put("sess", mUserInfoController.getSess());
			if (!TextUtils.isEmpty(nickname))
				params.put("nickname", nickname);
			if (!TextUtils.isEmpty(phone))
				params.put("phone", phone);
			if (!TextUtils.isEmpty(path)) {
				// The avatar is sent as a file part, as a one-element path list under "avatar",
				// not as a text field.
				ArrayList<String> filesPath = new ArrayList<String>();
				filesPath.add(path);
				fileParams.put("avatar", filesPath);
			}
			Log.e("SendPostTask", "params : " + fileParams.toString());
			SendPostTask mSendPostTask = new SendPostTask(this);
			mSendPostTask.setPostUrl(UrlConstant.getCenterUrl(userId));
			mSendPostTask.setParams(params);
			mSendPostTask.setFilesParams(fileParams);
			mSendPostTask.setOnResponseHandler(new SendPostTask.OnResponseHandler() {

				@Override
				public BasicResponse onHandle(String response) {
					return FastJsonUtil.fromJson(response, LoginResponse.class);
				}
			});
			mSendPostTask.setOnResultListener(new SendPostTask.OnResultListener() {

				@Override
				public void onResult(BasicResponse response) {
					// A null response is treated as a network failure. A non-OK response shows the
					// server's error text, and the screen stays open so the user can retry.
					if (response != null) {
						if (response.isOk()) {
							if (response instanceof LoginResponse) {
								LoginResponse mLoginResponse = (LoginResponse) response;
								mUserInfoController.saveUserInfo(mLoginResponse.getData().getUser());
							}
							showTip(R.string.modify_success);
							finish();
							overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
						} else {
							showTip(response.getError());
						}
					} else {
						showTip(R.string.error_net);
					}
				}
			});
			mSendPostTask.execute();
		} else {
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Cancels the pending size check so its callback does not update rows after the user has
		// left.
		if(mCacheSizeTask != null){
			mCacheSizeTask.cancel(true);
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
	}
	
	CheckCacheSizeTask.CallBack mCallBack = new CheckCacheSizeTask.CallBack() {
		
		@Override
		public void callBack(String sizeStr) {
			// mCacheItem is already set when this runs, because every path that starts a size
			// check has built the rows first.
			if(mSettingAdapter != null){
				mCacheItem.text2 = sizeStr;
				mSettingAdapter.notifyDataSetChanged();
			}
		}
	};
	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Header rows (TYPE_CATEGORY) and TYPE_INTERSET are not matched by any case and do
			// nothing when tapped.
			SettingItemInfo mSettingItemInfo = mItems.get(position);
			switch (mSettingItemInfo.type) {
			case SettingItemInfo.TYPE_SINA: // social account
				Platform mPlatform = ShareSDK.getPlatform("SinaWeibo");
				// A bound account is unbound and the rows are rebuilt so the row flips to its bind
				// label. Otherwise authorization starts and the listener rebuilds the rows when it
				// completes.
				if(mPlatform.isValid()){
					mPlatform.removeAccount();
					updateInfos();
					mSettingAdapter.notifyDataSetChanged();
				}else{
					mPlatform.setPlatformActionListener(new PlatformActionListener() {
						
						@Override
						public void onError(Platform platform, int action, Throwable throwable) {
							Log.e("ShareSDK", "onError arg1 : " + action);
							if(throwable != null){
								throwable.printStackTrace();
							}
						}
						
						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
							Log.e("ShareSDK", "onComplete arg1 : " + action);
							if (res != null) {
								Log.e("ShareSDK","onComplete arg2 : " + res);
							}
							updateInfos();
							// The adapter refresh is posted through runOnUiThread, and updateInfos
							// is called just before it.
							SettingActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mSettingAdapter.notifyDataSetChanged();
								}
							});
						}
						
						@Override
						public void onCancel(Platform platform, int action) {
						}
					});
					mPlatform.authorize();
				}
				break;
			case SettingItemInfo.TYPE_CACHE: // clean cache
				showDeleteCacheDialog();
				break;
			case SettingItemInfo.TYPE_MODEFY_PASSWORD: // modify password
				Intent mIntent = new Intent(SettingActivity.this, ModifyPasswordActivity.class);
				startActivity(mIntent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case SettingItemInfo.TYPE_ABOUT_US: // about us
				mIntent = new Intent(SettingActivity.this, AboutUsActivity.class);
				startActivity(mIntent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case SettingItemInfo.TYPE_EDIT_PHONE: // user phone
				showInputDialog(SettingItemInfo.TYPE_EDIT_PHONE, mPhoneItem.text);
				break;
			case SettingItemInfo.TYPE_EDIT_NICK_NAME: // user name
				showInputDialog(SettingItemInfo.TYPE_EDIT_NICK_NAME, mUserNameItem.text);
				break;
			case SettingItemInfo.TYPE_EDIT_USER_ICON: // user icon
				showIconInputDialog();
				break;
			case SettingItemInfo.TYPE_DRAFT: // drafts
				mIntent = new Intent(SettingActivity.this, DraftActivity.class);
				startActivity(mIntent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case SettingItemInfo.TYPE_LOGOUT: // logout
				showLogoutDialog();
				break;
			case SettingItemInfo.TYPE_VERSION: // version
				checkUpdate();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Rebuilds every row from the stored user model using new objects, so the field references are
	 * replaced. Any cropped avatar preview in icon_local is dropped, though its path remains
	 * staged in params_temp. Header rows use TYPE_CATEGORY and give each section its title.
	 */
	protected void updateInfos(){
		mUserModel = mUserInfoController.getUserInfo();
		mItems.clear();
		SettingItemInfo mSettingItemInfo;
		
		mSettingItemInfo = new SettingItemInfo(SettingItemInfo.TYPE_CATEGORY);
		mSettingItemInfo.text = getString(R.string.setting_edit_message);
		mItems.add(mSettingItemInfo);

		mUserIconItem = new SettingItemInfo(SettingItemInfo.TYPE_EDIT_USER_ICON);
		mUserIconItem.icon = mUserModel.getAvatar();
		mUserIconItem.icon_local = null;
		mUserIconItem.text2 = getString(R.string.setting_edit_head_icon);
		mItems.add(mUserIconItem);
		
		mUserNameItem = new SettingItemInfo(SettingItemInfo.TYPE_EDIT_NICK_NAME);
		mUserNameItem.text = mUserModel.getNickname();
		mItems.add(mUserNameItem);
		
		mPhoneItem = new SettingItemInfo(SettingItemInfo.TYPE_EDIT_PHONE);
		mPhoneItem.text = mUserModel.getPhone();
		mItems.add(mPhoneItem);
		
		
		mSettingItemInfo = new SettingItemInfo(SettingItemInfo.TYPE_CATEGORY);
		mSettingItemInfo.text = getString(R.string.setting_data);
		mItems.add(mSettingItemInfo);
		
		mSettingItemInfo = new SettingItemInfo(SettingItemInfo.TYPE_DRAFT);
		mSettingItemInfo.text = getString(R.string.setting_draft);
		mItems.add(mSettingItemInfo);
		
		mSettingItemInfo = new SettingItemInfo(SettingItemInfo.TYPE_CATEGORY);
		mSettingItemInfo.text = getString(R.string.setting_interest);
		mItems.add(mSettingItemInfo);
		
		mSettingItemInfo = new SettingItemInfo(SettingItemInfo.TYPE_INTERSET);
		mItems.add(mSettingItemInfo);
		
		mSettingItemInfo = new SettingItemInfo(SettingItemInfo.TYPE_CATEGORY);
		mSettingItemInfo.text = getString(R.string.setting_socail_account);
		mItems.add(mSettingItemInfo);
		
		mSettingItemInfo = new SettingItemInfo(SettingItemInfo.TYPE_SINA);
		mSettingItemInfo.text = getString(R.string.setting_sina);
		// The label shows the opposite of the current state: "unbind" when the account is valid
		// and "bind" otherwise.
		Platform mPlatform = ShareSDK.getPlatform("SinaWeibo");
		if(mPlatform.isValid()){
			mSettingItemInfo.text2 = getString(R.string.unbind_account);
		}else{
			mSettingItemInfo.text2 = getString(R.string.bind_account);
		}
		mItems.add(mSettingItemInfo);
		
		mSettingItemInfo = new SettingItemInfo(SettingItemInfo.TYPE_CATEGORY);
		mSettingItemInfo.text = getString(R.string.setting_safe_about);
		mItems.add(mSettingItemInfo);

		mSettingItemInfo = new SettingItemInfo(SettingItemInfo.TYPE_MODEFY_PASSWORD);
		mSettingItemInfo.text = getString(R.string.setting_modify_password);
		mItems.add(mSettingItemInfo);
		mSettingItemInfo = new SettingItemInfo(SettingItemInfo.TYPE_ABOUT_US);
		mSettingItemInfo.text = getString(R.string.setting_about_us);
		mItems.add(mSettingItemInfo);
		
		// This placeholder is shown until CheckCacheSizeTask reports a size; a rebuild keeps the
		// size already shown.
		String cacheSize = mCacheItem != null ? mCacheItem.text2 : getString(R.string.checking_cache);
		mCacheItem = new SettingItemInfo(SettingItemInfo.TYPE_CACHE);
		mCacheItem.text = getString(R.string.setting_clean_cache);
		mCacheItem.text2 = cacheSize;
		mItems.add(mCacheItem);
		
		SettingItemInfo mVerisonItem = new SettingItemInfo(SettingItemInfo.TYPE_VERSION);
		mVerisonItem.text = getString(R.string.setting_version);
		// The version text comes from ParamsUtil. Tapping this row runs an update check instead of
		// editing anything.
		mVerisonItem.text2 = ParamsUtil.getVersion(this);
		mItems.add(mVerisonItem);
		
		mSettingItemInfo = new SettingItemInfo(SettingItemInfo.TYPE_LOGOUT);
		mSettingItemInfo.text = getString(R.string.setting_logout);
		mItems.add(mSettingItemInfo);
	}
}

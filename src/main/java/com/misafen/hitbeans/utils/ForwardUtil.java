/*
 * Central navigation helpers. Each one builds an explicit Intent for one screen and packs the
 * arguments as string-keyed extras, which the target must read back under the same key. It then
 * starts the screen and, when the caller is an Activity, applies a slide-from-right animation (a
 * fade for the gallery). Methods taking an Activity can start for a result, so the caller's
 * onActivityResult gets the given or fixed request code. Two helpers leave the app through
 * implicit intents (phone call, outside browser) and swallow ActivityNotFoundException when
 * nothing handles them.
 */
package com.misafen.hitbeans.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.misafen.hitbeans.AddWatermarkActivity;
import com.misafen.hitbeans.AnswerQuestionActivity;
import com.misafen.hitbeans.CommentsActivity;
import com.misafen.hitbeans.GalleryActivity;
import com.misafen.hitbeans.LoginActivity;
import com.misafen.hitbeans.MessageDetailActivity;
import com.misafen.hitbeans.PublishContentActivity;
import com.misafen.hitbeans.QuestionDetailActivity;
import com.misafen.hitbeans.QuestionListActivity;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.RelationActivity;
import com.misafen.hitbeans.SelectPictureFilterActivity;
import com.misafen.hitbeans.VideoPlayerActivity;
import com.misafen.hitbeans.WebActivity;
import com.misafen.hitbeans.WorkmateCenterActivity;
import com.misafen.hitbeans.datamodel.MediaModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.QuestionModel;
import com.misafen.hitbeans.datamodel.TagModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.localimageload.LocalImageChooseActivity;

import java.util.ArrayList;

public class ForwardUtil {

	public static void toWorkmateCenter(Context context, UserModel mUserModel) {
		Intent mIntent = new Intent(context, WorkmateCenterActivity.class);
		// putExtra accepts the model only as Serializable or Parcelable, and
		// WorkmateCenterActivity reads it back under KEY_USER_INFO.
		mIntent.putExtra("KEY_USER_INFO", mUserModel);
		context.startActivity(mIntent);
		// overridePendingTransition exists only on Activity, so from a non-Activity context the
		// screen opens with the default animation.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void toComments(Context context, String postId, String activityId) {
		Intent mIntent = new Intent(context, CommentsActivity.class);
		mIntent.putExtra("KEY_FATHER_ID", postId);
		// With a null or empty activityId only KEY_FATHER_ID is sent and CommentsActivity keeps
		// its own default father type; otherwise the comments are marked as belonging to an
		// activity and both ids go along.
		if(!TextUtils.isEmpty(activityId)){
			mIntent.putExtra("KEY_FATHER_TYPE", CommentsActivity.TYPE_ACTIVITY);
			mIntent.putExtra("KEY_ACTIVITY_ID", activityId);
		}
		context.startActivity(mIntent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void toLogin(Context context) {
		Intent mIntent = new Intent(context, LoginActivity.class);
		// The same flag is sent by toLoginByForResult, so LoginActivity sees both entry paths
		// alike apart from the result handling.
		mIntent.putExtra("KEY_IS_FROM_LOGIN_ACTION", true);
		context.startActivity(mIntent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void toDetailPost(Context context, PostModel mPostModel) {
		Intent mIntent = new Intent(context, MessageDetailActivity.class);
		// KEY_TYPE picks the mode of MessageDetailActivity; the same key name carries other values
		// in the picture and publish helpers below.
		mIntent.putExtra("KEY_TYPE", MessageDetailActivity.TYPE_POST);
		mIntent.putExtra("KEY_POST", mPostModel);
		context.startActivity(mIntent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void toTag(Context context, TagModel mTagModel) {
		// Only the tag's id and name travel, as two strings, not the TagModel itself.
		String tagId = mTagModel.getTagId();
		String tagName = mTagModel.getTagName();
		Intent mIntent = new Intent(context, RelationActivity.class);
		mIntent.putExtra("KEY_TAG_ID", tagId);
		mIntent.putExtra("KEY_TAG_NAME", tagName);
		context.startActivity(mIntent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void toLoginByForResult(Activity context, int requestCode) {
		Intent mIntent = new Intent(context, LoginActivity.class);
		mIntent.putExtra("KEY_IS_FROM_LOGIN_ACTION", true);
		// requestCode comes back to the caller's onActivityResult so it can tell the finished
		// login apart from other results.
		context.startActivityForResult(mIntent, requestCode);
		if (context instanceof Activity) {
			context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void openVideoByWeb(Context context, String url) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("EXTRA_VIDEO_URL", url);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void callSomeOne(Context context ,String phoneNumber) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// ACTION_CALL dials the raw number through a tel: URI directly, and needs the CALL_PHONE
		// permission.
		intent.setData(Uri.parse("tel:" + phoneNumber));
		try {
			context.startActivity(intent);
			if (context instanceof Activity) {
				((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}	
	}
	
	public static void openWebOutSide(Context context , String url) {
		// Implicit ACTION_VIEW lets the system choose the handler; a URL nothing can open is
		// ignored by the empty catch.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			context.startActivity(intent);
			if (context instanceof Activity) {
				((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} catch (ActivityNotFoundException e) {
		}
	}
	public static void openWebInSide(Context context , String url) {
		Intent mIntent = new Intent(context, WebActivity.class);
		// The key is the literal text WebActivity.KEY_URL, not a constant, so WebActivity must
		// read exactly this string.
		mIntent.putExtra("WebActivity.KEY_URL", url);
		context.startActivity(mIntent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void openImages(Context context , ArrayList<MediaModel> pics) {
		// The list travels through a static field, not the Intent, so it must be set before
		// startActivity.
		GalleryActivity.medias=pics;
		Intent mIntent = new Intent(context, GalleryActivity.class);
		context.startActivity(mIntent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}
	
	public static void toPicFilter(Activity context, String path, int from) {
		Intent mIntent = new Intent(context, SelectPictureFilterActivity.class);
		// path names the picture to edit; from goes under KEY_TYPE for the filter screen to read.
		mIntent.putExtra("KEY_PATH", path);
		mIntent.putExtra("KEY_TYPE", from);
		context.startActivity(mIntent);
		context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public static void toPicWatermark(Activity context, String path, int from) {
		Intent mIntent = new Intent(context, AddWatermarkActivity.class);
		mIntent.putExtra("KEY_PATH", path);
		mIntent.putExtra("KEY_TYPE", from);
		context.startActivity(mIntent);
		context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public static void toPicWatermarkWithResult(Activity context, String path, int from) {
		Intent mIntent = new Intent(context, AddWatermarkActivity.class);
		mIntent.putExtra("KEY_PATH", path);
		mIntent.putExtra("KEY_TYPE", from);
		// Fixed request code 10013, also used by toPicFilterWithResult, so the caller's
		// onActivityResult cannot tell these two screens apart by code alone.
		context.startActivityForResult(mIntent, 10013);
		context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public static void toPicFilterWithResult(Activity context, String path, int from) {
		Intent mIntent = new Intent(context, SelectPictureFilterActivity.class);
		mIntent.putExtra("KEY_PATH", path);
		mIntent.putExtra("KEY_TYPE", from);
		context.startActivityForResult(mIntent, 10013);
		context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	
	public static void toSelectLocalPics(Activity context, int selectMaxNum, int requestCode) {
		Intent mIntent = new Intent(context, LocalImageChooseActivity.class);
		// selectMaxNum goes under KEY_MAX_SELECT_NUM; the choice comes back to the caller's
		// onActivityResult with requestCode.
		mIntent.putExtra("KEY_MAX_SELECT_NUM", selectMaxNum);
		context.startActivityForResult(mIntent, requestCode);
		context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	

	public static void toSendWord(Activity context, int type) {
		Intent mIntent = new Intent(context, PublishContentActivity.class);
		// Always opens the word publish mode, started for result with request code 1000.
		mIntent.putExtra("KEY_TYPE", PublishContentActivity.TYPE_WORD);
		context.startActivityForResult(mIntent, 1000);
		context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	
	public static void toSendPic(Context context, String uri) {
		Intent mIntent = new Intent(context, PublishContentActivity.class);
		mIntent.putExtra("KEY_TYPE", PublishContentActivity.TYPE_PIC);
		// The picture goes as a URI string under KEY_PIC_URI.
		mIntent.putExtra("KEY_PIC_URI", uri);
		context.startActivity(mIntent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void toSendVideo(Context context , String video_path,String cover_path){
		Intent mIntent = new Intent(context, PublishContentActivity.class);
		mIntent.putExtra("KEY_TYPE", PublishContentActivity.TYPE_VIDEO);
		// The cover reuses toSendPic's KEY_PIC_URI key and the video is added under KEY_VIDEO_URI,
		// so PublishContentActivity tells the two cases apart only by KEY_TYPE.
		mIntent.putExtra("KEY_PIC_URI", cover_path);
		mIntent.putExtra("KEY_VIDEO_URI", video_path);
		context.startActivity(mIntent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void toQuestionList(Context context){
		Intent mIntent = new Intent(context, QuestionListActivity.class);
		context.startActivity(mIntent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void toQuestionDetail(Context context , QuestionModel questionModel){
		Intent mIntent = new Intent(context, QuestionDetailActivity.class);
		// The question detail and answer screens both read the model under KEY_OBJ.
		mIntent.putExtra("KEY_OBJ", questionModel);
		context.startActivity(mIntent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void toAnswerQuestionl(Context context ,  QuestionModel questionModel){
		Intent mIntent = new Intent(context, AnswerQuestionActivity.class);
		mIntent.putExtra("KEY_OBJ", questionModel);
		context.startActivity(mIntent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
}

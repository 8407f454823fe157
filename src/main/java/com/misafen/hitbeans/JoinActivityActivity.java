/*
 * Lets the user post an entry into one activity, given as an ActivityDetailModel in the starting
 * intent: a title, text, and at most one picture or one video with its cover. The chosen media
 * arrives through the public static fields pic_path, isVideo and pic_video_path. onResume reads
 * them to show a preview, and onDestroy clears them. Pressing send hides the keyboard and, if the
 * activity has coin groups, first shows ActivitySelectOptionFragment to pick a coin amount. Either
 * way sendContent(int) builds the form and uploads it with SendPostTask, whose result closes the
 * screen with RESULT_OK or shows an error tip.
 */
package com.misafen.hitbeans;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.datamodel.ActivityDetailModel;
import com.misafen.hitbeans.datamodel.CoinGroupModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.fragments.ActivitySelectOptionFragment;
import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.task.SendPostTask;
import com.misafen.hitbeans.utils.InputManagerUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.view.PublishPopupwindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class JoinActivityActivity extends BaseActivity {

    /**
     * Int extra that chooses how selectMedia gets media; when it is absent, 1 is used.
     */
    public static final String KEY_ACTIVITY_PUBLISH_TYPE="KEY_ACTIVITY_PUBLISH_TYPE";
    /**
     * Serializable extra holding the ActivityDetailModel; without it onCreate leaves the screen at
     * once.
     */
    public static final String KEY_ACTIVITY_OBJ="KEY_ACTIVITY_OBJ";

    EditText mEditTitle,mEditContent;
    UserInfoController mUserInfoController;

    PublishPopupwindow mPublishPopupwindow;
    ImageView mImageSample;
    ImageView mImagePlay;
    /**
     * Static, so the path outlives this instance and can be set from other classes; in video mode
     * it holds the cover image that is uploaded as videoThumb.
     */
    public static String pic_path;
    /**
     * Decides the upload mode in sendContent(int) before pic_path is looked at; true means
     * pic_video_path must name the video file.
     */
    public static boolean isVideo=false;
    public static String pic_video_path;
    ActivityDetailModel activityDetailModel;

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a path set while another screen was in front shows up when
        // this one returns.
        resetPics();
    }

    /**
     * Shows the preview only when pic_path names an existing file; a path whose file is gone hides
     * both the preview and the play badge, the same as having no path.
     */
    protected void resetPics(){
        if(!TextUtils.isEmpty(pic_path) && (new File(pic_path)).exists()){
            mImageSample.setVisibility(View.VISIBLE);
            // The play badge over the preview marks a video; for a picture it stays hidden.
            if(isVideo){
                mImagePlay.setVisibility(View.VISIBLE);
            }
            else{
                mImagePlay.setVisibility(View.INVISIBLE);
            }
            mImageSample.setImageURI(Uri.fromFile(new File(pic_path)));
        }
        else{
            mImagePlay.setVisibility(View.INVISIBLE);
            mImageSample.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics keeps the next instance from showing or uploading this instance's
        // media.
        pic_path=null;
        isVideo=false;
        pic_video_path=null;
    }


    /**
     * Builds the post address from the activity's id, so it works only after onCreate has set
     * activityDetailModel.
     */
    protected String getUrl(){
        return UrlConstant.getOneActivityPostUrl(activityDetailModel.getId());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityDetailModel=(ActivityDetailModel)getIntent().getSerializableExtra(KEY_ACTIVITY_OBJ);
        // Returns before setContentView, so no views are bound; here onBackPressed goes straight
        // to the closing path, since no popup exists yet.
        if(activityDetailModel==null){
            onBackPressed();
            return;
        }
        mUserInfoController=new UserInfoController(this);
        setContentView(R.layout.activity_join_activity);
        TextView mTextView=(TextView)findViewById(R.id.title);
        // The header shows the signed-in user's nickname, not the activity's name.
        mTextView.setText(mUserInfoController.getUserInfo().getNickname());
        mEditTitle=(EditText)findViewById(R.id.edit_title);
        mImagePlay=(ImageView)findViewById(R.id.image_play);
        mImageSample=(ImageView)findViewById(R.id.image_sample);
        mEditContent=(EditText)findViewById(R.id.edit_content);
        mEditContent.requestFocus();
        findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMedia(v);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendContent();
            }
        });
    }

    /**
     * With type 1, a second tap while the popup is open does nothing, because none of the branches
     * match; the dismiss listener clears the field so a later tap can build a new popup. Types 2
     * and 3 start a screen for a result with request code 1000.
     */
    protected void selectMedia(View v){
        // 1: choose from popup, 2: pick a picture, 3: capture a video
        int type=getIntent().getIntExtra(KEY_ACTIVITY_PUBLISH_TYPE, 1);
        if(mPublishPopupwindow==null && type==1) {
            mPublishPopupwindow = new PublishPopupwindow(this,ViewGroup.LayoutParams.MATCH_PARENT,PublishPopupwindow.TYPE_JOIN_ACTIVITY);
            mPublishPopupwindow.showAtLocation(v,
                    Gravity.LEFT | Gravity.BOTTOM, 0, 0);
            mPublishPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mPublishPopupwindow = null;
                }
            });
        }
        else if(type==2){
            Intent mIntent=new Intent(this,SelectPictureActivity.class);
            mIntent.putExtra(SelectPictureActivity.KEY_TYPE,SelectPictureActivity.TYPE_JOIN_ACTIVITY);
            startActivityForResult(mIntent, 1000);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        else if(type==3){
            Intent mIntent=new Intent(this,CaptureVideoActivity.class);
            mIntent.putExtra(CaptureVideoSelectCoverActivity.KEY_IS_NORMAL,false);
            startActivityForResult(mIntent, 1000);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Fields shared by every upload; the title is left out when empty, while content is always
     * sent. Example: title blank and content "hi" gives the base params plus userId, listType,
     * content=hi and sess, with no title key.
     */
    protected HashMap<String, String> getSendContentParams(int type){
        UserModel mUserModel=mUserInfoController.getUserInfo();
        HashMap<String, String> params= ParamsUtil.getBasicParams(this);
        params.put("userId", mUserModel.getUserId());
        params.put("listType",""+type);
        params.put("content",mEditContent.getText().toString());
        params.put("sess", mUserInfoController.getSess());
        String title=mEditTitle.getText().toString();
        if(!TextUtils.isEmpty(title)){
            params.put("title",title);
        }
        return params;
    }

    protected void sendContent(int coin){
        // list type: 1 picture, 2 video, 3 text only
        final int type;
        // isVideo is checked first, so a video with its cover in pic_path counts as a video, not a
        // picture. With isVideo false and pic_path "a.jpg" the type is the picture type; with
        // neither set it is text only.
        if(isVideo){
            type=PublishContentActivity.TYPE_VIDEO;
        }
        else if(!TextUtils.isEmpty(pic_path)){
            type=PublishContentActivity.TYPE_PIC;
        }
        else{
            type=PublishContentActivity.TYPE_WORD;
        }
        HashMap<String, String> params= getSendContentParams(type);
        // 0 when the activity has no coin groups, otherwise the amount confirmed in the option
        // fragment.
        params.put("paidCoins",String.valueOf(coin));
        SendPostTask mPostTask;
        switch (type) {
            case PublishContentActivity.TYPE_WORD:
                mPostTask=new SendPostTask(this);
                mPostTask.setPostUrl(getUrl());
                mPostTask.setOnResultListener(mOnResultListener);
                mPostTask.setParams(params);
                mPostTask.execute();
                break;
            case PublishContentActivity.TYPE_PIC:
                mPostTask=new SendPostTask(this);
                mPostTask.setPostUrl(getUrl());
                mPostTask.setOnResultListener(mOnResultListener);
                mPostTask.setParams(params);
                // The picture goes under the array-style field name imgFiles[] as a one-item list.
                HashMap<String, ArrayList<String>> filesParams=new HashMap<>();
                ArrayList<String> filePaths=new ArrayList<String>();
                filePaths.add(pic_path);
                filesParams.put("imgFiles[]",filePaths);
                mPostTask.setFilesParams(filesParams);
                mPostTask.execute();
                break;
            case PublishContentActivity.TYPE_VIDEO:
                mPostTask=new SendPostTask(this);
                mPostTask.setPostUrl(getUrl());
                mPostTask.setOnResultListener(mOnResultListener);
                mPostTask.setParams(params);
                // The cover from pic_path and the video from pic_video_path go as two separate
                // file fields.
                filesParams=new HashMap<>();
                filePaths=new ArrayList<String>();
                filePaths.add(pic_path);
                filesParams.put("videoThumb",filePaths);
                filePaths=new ArrayList<String>();
                filePaths.add(pic_video_path);
                filesParams.put("videoFile",filePaths);
                mPostTask.setFilesParams(filesParams);
                mPostTask.execute();
                break;
        }
    }


    /**
     * Send button handler. With coin groups the upload waits for the fragment's confirm, which
     * reaches sendContent(int) through onOptionConfirmClick; without them it uploads at once with
     * 0 coins.
     */
    protected void sendContent(){
        InputManagerUtil.hideSoftInput(this,mEditContent);
        ArrayList<CoinGroupModel> coinGroupModels=activityDetailModel.getCoinGroups();
        if(coinGroupModels!=null && !coinGroupModels.isEmpty()) {
            ActivitySelectOptionFragment activitySelectOptionFragment = ActivitySelectOptionFragment.getInstance(activityDetailModel);
            activitySelectOptionFragment.setOnConfirmClickListener(onOptionConfirmClick);
            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved, where commit would throw.
            getSupportFragmentManager().beginTransaction().
                    setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.container, activitySelectOptionFragment).commitAllowingStateLoss();
        }
        else{
            sendContent(0);
        }
    }


    ActivitySelectOptionFragment.OnConfirmClickListener onOptionConfirmClick=new ActivitySelectOptionFragment.OnConfirmClickListener() {
        @Override
        public void onConfirmClick(int coin) {
            sendContent(coin);
        }
    };

    @Override
    public void onBackPressed() {
        // A back press with the popup open only closes the popup; the next one deletes the media
        // files and leaves.
        if(mPublishPopupwindow!=null){
            mPublishPopupwindow.dismiss();
            mPublishPopupwindow=null;
        }
        else {
            deleteFiles();
            super.onBackPressed();
            overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
        }
    }

    protected void deleteFiles(){
        // Deletion runs on a plain background thread, not the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteFilePath(pic_path);
                deleteFilePath(pic_video_path);
            }
        }).start();
    }

    /**
     * Null paths and missing files are skipped; the result of delete is ignored.
     */
    protected void deleteFilePath(String path){
        if(path!=null){
            File mFile=new File(path);
            if(mFile.exists()){
                mFile.delete();
            }
        }
    }

    protected void onPause() {
        super.onPause();
        // The popup is closed whenever the screen leaves the foreground, and nothing reopens it on
        // resume.
        if(mPublishPopupwindow!=null){
            mPublishPopupwindow.dismiss();
            mPublishPopupwindow=null;
        }
    }

    SendPostTask.OnResultListener mOnResultListener=new SendPostTask.OnResultListener() {
        @Override
        public void onResult(BasicResponse mBasicResponse) {
            // Three outcomes: an ok response finishes with RESULT_OK for the caller, a non-ok one
            // shows the server's error text, and a null response shows the network error.
            if(mBasicResponse!=null && mBasicResponse.isOk()){
                showTip(R.string.send_finish);
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
            }
            else if(mBasicResponse!=null){
                showTip(mBasicResponse.getError());
            }
            else{
                showTip(R.string.error_net);
            }
        }
    };
}

/*
 * Splash screen that starts the shared Volley queue and shows a cached front cover right away. It
 * then sends three background requests, for departments, system pictures and normal tags, whose
 * results are saved through their controllers. Two seconds after creation it opens the home screen
 * if the user is logged in, or the login screen if not, and then finishes itself. The
 * system-picture response saves the pictures and reloads the cover, so a newer cover can replace
 * the cached one while the splash is still up. The timer does not wait for any request, so
 * responses that arrive later are only saved.
 */
package com.misafen.hitbeans;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.DepartmentsController;
import com.misafen.hitbeans.controller.SystemController;
import com.misafen.hitbeans.controller.TagsController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.SettingPicsResponse;
import com.misafen.hitbeans.responses.TagsContent;
import com.misafen.hitbeans.responses.TagsResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.view.RoundedImageView;

/**
 * 启动画面
 */
public class CoverActivity extends BaseActivity {
    private UserInfoController mUserInfoController;
    
    /**
     * Shared by the department and system-picture requests. It only prints the cause's stack
     * trace, so a failed request changes nothing on screen and the timed navigation still happens.
     */
    Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Throwable mThrowable = error.getCause();
                if (mThrowable != null) {
                    mThrowable.printStackTrace();
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Assigned before super.onCreate so the value is already set while the base class runs its
    	// own onCreate.
    	mNeedListener = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        // The queue is started before any request below is added to it.
        VolleyController.mQueue.start();
        
        // Must follow setContentView, because loadCover looks up the cover view in this layout.
        loadCover();
        mUserInfoController = new UserInfoController(this);

        loadDepartments();
        loadSystemPics();
        // 普通的标签
        loadNormalTags();
        
        RoundedImageView mCover = (RoundedImageView) findViewById(R.id.cover_real);
        // The destination is chosen once, here. A login state that changes during the 2000 ms
        // delay is not seen.
        if (mUserInfoController.isUserLogin()) {
            mCover.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Not when the user has left with back meanwhile.
                    if (!isFinishing()) {
                        toHome();
                    }
                }
            }, 2000);
        } else {
            mCover.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Not when the user has left with back meanwhile.
                    if (!isFinishing()) {
                        toLogin();
                    }
                }
            }, 2000);
        }
    }
    
    /**
     * Reads the saved front-cover URL. A null or empty value leaves the layout's own image in
     * place. This runs once from onCreate and again after fresh system pictures are saved.
     */
    protected void loadCover() {
        SystemController mSystemPicsController = new SystemController(this);
        String pic = mSystemPicsController.getFrontCover();
        if (!TextUtils.isEmpty(pic)) {
        	RoundedImageView mCover = (RoundedImageView) findViewById(R.id.cover_real);
            mCover.setImageUrl(pic, VolleyController.getImageLoader());
        }
    }
    
    /**
     * 加载部门信息
     */
    public void loadDepartments() {
        DepartmentsController mDepartmentsController = new DepartmentsController(this);
        mDepartmentsController.load(this, mErrorListener);
    }
    
    /**
     * 加载系统图片信息
     * 
     */
    protected void loadSystemPics() {
        // Final because the response listener below uses the same controller to save the parsed
        // pictures.
        final SystemController mSystemPicsController = new SystemController(this);
        GetRequest mGetRequest = mSystemPicsController.loadSystemPicsInfo(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                SettingPicsResponse mSettingPicsResponse = FastJsonUtil.fromJson(response, SettingPicsResponse.class);
                if (mSettingPicsResponse.isOk()) {
                    mSystemPicsController.saveSystemPics(mSettingPicsResponse);
                    // The response can arrive after the timer has already navigated away. Skipping
                    // reloads and tips then keeps a finishing screen from touching its views.
                    if (!isFinishing()) {
                        loadCover();
                    }
                } else {
                	if (!isFinishing()) {
                		showTip(mSettingPicsResponse.getError());
                	}
                }
            }
        }, mErrorListener);
        VolleyController.mQueue.add(mGetRequest);
    }
    
    /**
     * 加载正常的标签
     */
    protected void loadNormalTags() {
        TagsController mTagsController = new TagsController(this);
        GetRequest mTagsRequest = mTagsController.loadTags(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                // Loading is cancelled on both success and failure, so neither path leaves it
                // pending.
                cancelLoading();
                TagsController mTagsController = new TagsController(CoverActivity.this);
                TagsResponse mTagsResponse = FastJsonUtil.fromJson(response, TagsResponse.class);
                // The data is read before the status check but is saved only when the response is
                // OK.
                TagsContent mContent = mTagsResponse.getData();
                if (mTagsResponse.isOk()) {  
                    mTagsController.saveTagsResponse(mContent);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	cancelLoading();
            }
        }, true);
        mTagsRequest.setForceRefresh(true);
        VolleyController.mQueue.add(mTagsRequest);
    }

    /**
     * 跳转至主界面。
     */
    protected void toHome() {
        // Calling finish after startActivity takes the splash off the back stack, so pressing back
        // from home does not return here. The fade is applied after both calls.
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
    }
    
    /**
     * 跳转至登录界面。
     */
    protected void toLogin() {
        // Same pattern as toHome: start login, drop the splash, then fade.
        Intent mIntent = new Intent(this, LoginActivity.class);
        startActivity(mIntent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
    }
}

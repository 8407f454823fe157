/*
 * Logs a user in with phone and password, stores the returned user, session and permission data
 * through UserInfoController, then sends three follow-up requests: departments, the user's own
 * tags and the full tag list. The user-tag response decides where to go next: with no selected
 * tags it opens SelectTagActivity and waits for its result, otherwise it goes home. The
 * isFromLoginAction flag, read from the launching intent, controls every exit: when false, a
 * MainActivity is started; when true, the activity only returns RESULT_OK to its caller. The
 * loading indicator started in login() is cleared by whichever tag response arrives, or by the
 * login failure paths.
 */
package com.misafen.hitbeans;

import com.misafen.hitbeans.setting.UrlConstant;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.DepartmentsController;
import com.misafen.hitbeans.controller.TagsController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.TagModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.requests.PostRequest;
import com.misafen.hitbeans.responses.LoginContent;
import com.misafen.hitbeans.responses.LoginResponse;
import com.misafen.hitbeans.responses.TagsContent;
import com.misafen.hitbeans.responses.TagsResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.InputManagerUtil;
import com.misafen.hitbeans.utils.ParamsUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Boolean intent extra. When true, this screen only logs in and hands RESULT_OK back to its
     * caller; it also hides the visitor button and is passed on to SelectTagActivity.
     */
    public static final String KEY_IS_FROM_LOGIN_ACTION = "KEY_IS_FROM_LOGIN_ACTION";//仅仅登录，不跳转到主界面

    private EditText mPasswordEditText, mPhoneEditText;
    private UserInfoController mUserInfoController;

    /**
     * Defaults to false, so an intent without the extra behaves as a normal app entry that ends in
     * MainActivity.
     */
    private boolean isFromLoginAction = false;

    /**
     * True only while onCreate runs; loadUserTags' callback navigates only when it is false.
     */
    boolean isLoginWhenIn = false;

    /**
     * Shared by loadDepartments. It only prints the cause of a failed request and shows nothing to
     * the user.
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

    /**
     * Passes the current value as the default, so a missing extra leaves the field false.
     */
    protected void getInfoFromIntent() {
        Intent mIntent = getIntent();
        isFromLoginAction = mIntent.getBooleanExtra(KEY_IS_FROM_LOGIN_ACTION, isFromLoginAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both assignments happen before super.onCreate, so the base class already sees them while
        // it initialises.
        mNeedListener = false;
        isLoginWhenIn = true;

        super.onCreate(savedInstanceState);

        // Starts the shared Volley queue that every request in this activity is added to.
        VolleyController.mQueue.start();

        getInfoFromIntent();

        mUserInfoController = new UserInfoController(this);

        setContentView(R.layout.activity_login);

        mPasswordEditText = (EditText) findViewById(R.id.password);
        mPhoneEditText = (EditText) findViewById(R.id.phone);
        mPhoneEditText.requestFocus();

        // The visitor entry skips login and goes straight to toHome; in login-only mode it is
        // hidden, but it still takes up its layout space.
        if (!isFromLoginAction) {
            findViewById(R.id.vistor_in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toHome();
                }
            });
        } else {
            findViewById(R.id.vistor_in).setVisibility(View.INVISIBLE);
        }

        // From here on, a user-tag response is allowed to move to the next screen.
        isLoginWhenIn = false;

        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Runs in parallel with the tag requests; its errors go only to mErrorListener and never stop
     * the login flow.
     */
    public void loadDepartments() {
        DepartmentsController mDepartmentsController = new DepartmentsController(this);
        mDepartmentsController.load(this, mErrorListener);
    }

    /**
     * Requests the user's tags, keeps the IDs of those marked selected, and uses that result to
     * choose the next screen. The trailing false argument to loadTags is the only difference from
     * loadNormalTags' request.
     */
    protected void loadUserTags() {

        TagsController mTagsController = new TagsController(this);

        GetRequest mTagsRequest = mTagsController.loadTags(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Response", response);
                cancelLoading();

                TagsResponse mTagsResponse = FastJsonUtil.fromJson(response, TagsResponse.class);
                TagsContent mContent = mTagsResponse.getData();

                // When the response is not OK, loading is still cancelled but the user stays on
                // the login screen with no message.
                if (mTagsResponse.isOk()) {

                    ArrayList<TagModel> tags = mContent.getTags();
                    ArrayList<String> selects = new ArrayList<String>();
                    // A null tag list saves nothing and leaves selects empty, so the flow goes on
                    // to tag selection.
                    if (tags != null) {
                        for (TagModel tagModel : tags) {
                            if (tagModel.isSelect()) {
                                selects.add(tagModel.getTagId());
                            }
                        }
                        mUserInfoController.saveSelectTags(selects);
                    }

                    // For example, two tags with one selected go to toHome, while zero selected go
                    // to toSelectTag.
                    if (!isLoginWhenIn) {
                        if (selects.isEmpty()) {
                            toSelectTag();
                        } else {
                            toHome();
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelLoading();
            }
        }, false);

        mTagsRequest.setForceRefresh(true);
        VolleyController.mQueue.add(mTagsRequest);

    }

    /**
     * Fetches the full tag list with the loadTags flag set to true and stores it through
     * TagsController. It never navigates, but it also cancels loading, so whichever tag response
     * arrives first clears the indicator.
     */
    protected void loadNormalTags() {

        TagsController mTagsController = new TagsController(this);

        GetRequest mTagsRequest = mTagsController.loadTags(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Response", response);
                cancelLoading();

                TagsController mTagsController = new TagsController(LoginActivity.this);

                TagsResponse mTagsResponse = FastJsonUtil.fromJson(response, TagsResponse.class);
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
     * MainActivity is started only for a normal entry. RESULT_OK is set and the activity finishes
     * in both modes, so a caller waiting in login-only mode always gets OK.
     */
    protected void toHome() {
        if (!isFromLoginAction) {
            Intent mIntent = new Intent(this, MainActivity.class);
            startActivity(mIntent);
        }

        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//关闭自身

    }

    /**
     * Unlike toHome, this does not finish the activity. It stays under SelectTagActivity until
     * onActivityResult sees code 10011.
     */
    protected void toSelectTag() {

        Intent mIntent = new Intent(this, SelectTagActivity.class);
        mIntent.putExtra(KEY_IS_FROM_LOGIN_ACTION, isFromLoginAction);

        startActivityForResult(mIntent, 10011);
        // Sets the result early, so a later finish from onActivityResult reports OK.
        setResult(Activity.RESULT_OK);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of tag selection, leaves the login screen open.
        if (requestCode == 10011 && resultCode == RESULT_OK) {
            if (!isFromLoginAction) {
                Intent mIntent = new Intent(this, MainActivity.class);
                startActivity(mIntent);
                finish();

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    /**
     * Hides the keyboard, then checks the trimmed phone before the password, so with both empty
     * only the phone error is shown.
     */
    protected void login() {

        InputManagerUtil.hideSoftInput(this, mPasswordEditText);

        String phone = mPhoneEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showTip(R.string.error_login_phone_is_null);
        } else if (TextUtils.isEmpty(password)) {
            showTip(R.string.error_login_password_is_null);
        } else {

            // On the success path this indicator is cleared by the tag callbacks, not here.
            startLoading();

            PostRequest postRequest = new PostRequest(UrlConstant.LOGIN_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d("Response", response);

                            LoginResponse mLoginResponse = FastJsonUtil.fromJson(response,
                                    LoginResponse.class);
                            // Departments are requested before the session is saved. The user-tag
                            // request is sent only after saveSess, presumably because its
                            // parameters depend on the stored session.
                            if (mLoginResponse.isOk()) {

                                //部门
                                loadDepartments();
                                LoginContent mLoginContent = mLoginResponse.getData();
                                //个人信息
                                mUserInfoController.saveUserInfo(mLoginContent.getUser());
                                mUserInfoController.saveSess(mLoginContent.getSess());
                                mUserInfoController.savePermission(mLoginContent.getPermission());
                                //个人标签
                                loadUserTags();
                                //所有标签
                                loadNormalTags();

                            } else {
                                // A server-side rejection clears loading and shows the server's
                                // own error text.
                                cancelLoading();
                                showTip(mLoginResponse.getError());
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures show a generic error instead of the server's
                            // message.
                            showTip(R.string.error_net);
                            cancelLoading();
                        }
                    });

            // A fresh response is always needed: the request is neither force-refreshed nor
            // cached.
            postRequest.setForceRefresh(false);
            postRequest.setShouldCache(false);
            JSONObject mJsonObject = ParamsUtil.getBasicJsonObject(this);

            // If put fails, the exception is only printed and the request is still sent without
            // that field.
            try {
                mJsonObject.put("account", phone);
                mJsonObject.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            postRequest.setPostContent(mJsonObject);

            VolleyController.mQueue.add(postRequest);

        }
    }

}

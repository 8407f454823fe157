/*
 * Lets a signed-in user change their password. save() checks the three fields in order, and only
 * when all are filled and the two new entries match does sendPost() queue a JSON POST on the
 * shared Volley queue. The reply arrives in mListener. On success it shows a tip and calls
 * logout(), which wipes the stored user data and returns to CoverActivity. A server or network
 * failure only shows a tip and leaves the screen open.
 */
package com.misafen.hitbeans;

import com.misafen.hitbeans.setting.UrlConstant;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.requests.PostRequest;
import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.InputManagerUtil;
import com.misafen.hitbeans.utils.ParamsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity{

    EditText mEditOldPassword ;
    EditText mEditNewPassword ;
    EditText mEditNewAgainPassword ;
    UserInfoController mUserInfoController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        mUserInfoController = new UserInfoController(this);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        mEditOldPassword = (EditText) findViewById(R.id.old_password);
        mEditNewPassword = (EditText) findViewById(R.id.new_password);
        mEditNewAgainPassword = (EditText) findViewById(R.id.new_password_again);
    }

    /**
     * Stops at the first failing check and shows only that tip, so one tap gives at most one
     * message. For example, an empty old field is reported even if the new fields also differ. The
     * soft keyboard is hidden before any check runs.
     */
    public void save(){
        InputManagerUtil.hideSoftInput(this, mEditOldPassword);
        String oldPassword = mEditOldPassword.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            showTip(R.string.modify_password_old_empty);
        }else{
            String newPassword = mEditNewPassword.getText().toString();
            if (TextUtils.isEmpty(newPassword)){
                showTip(R.string.modify_password_new_empty);
            }else{
                String newAgainPassword = mEditNewAgainPassword.getText().toString();
                if (TextUtils.isEmpty(newAgainPassword)){
                    showTip(R.string.modify_password_new_empty_again);
                }else{
                    // The comparison is exact and case-sensitive, and surrounding spaces count
                    // because the text is never trimmed.
                    if (!newPassword.equals(newAgainPassword)){
                        showTip(R.string.modify_password_new_error);
                    }else{
                        sendPost(oldPassword, newPassword);
                    }
                }
            }
        }

    }
    Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showTip(R.string.error_net);
        }
    };

    Response.Listener<String> mListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d("Response", "response:" + response);
            // The body is parsed as a BasicResponse, and its isOk() decides between success and
            // showing the server's error text.
            BasicResponse mBasicResponse = FastJsonUtil.fromJson(response, BasicResponse.class);
            if (mBasicResponse.isOk()) {
                showTip(R.string.modify_success);
                // After a successful change the screen always signs the user out instead of simply
                // closing.
                logout();
            } else {
                showTip(mBasicResponse.getError());
            }
        }
    };

    protected void sendPost(String oldPassword,String newPassword){
        // Starts from ParamsUtil's object carrying the user id and adds the two passwords. If a
        // put throws, the exception is only printed and no request is queued, so the user sees no
        // tip at all.
        JSONObject mJsonObject = ParamsUtil.getUserIdObject(this);
        try {
            mJsonObject.put("oldPwd",oldPassword);
            mJsonObject.put("newPwd",newPassword);

            PostRequest mPostRequest = new PostRequest(UrlConstant.PASSWORD_URL, mListener, mErrorListener);
            mPostRequest.setPostContent(mJsonObject);
            VolleyController.mQueue.add(mPostRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stored user info is cleared before CoverActivity starts. Then this screen finishes, and an
     * intent with action logout is broadcast to any receivers registered for it.
     */
    protected void logout(){
        UserInfoController mUserInfoController = new UserInfoController(this);
        mUserInfoController.cleanUserInfo();

        Intent intent= new Intent(this,CoverActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        finish();
        sendBroadcast(new Intent("logout"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied right after super, so the closing screen slides in from the left and out to the
        // right.
        overridePendingTransition(R.anim.move_in_left,R.anim.move_out_right);
    }
}

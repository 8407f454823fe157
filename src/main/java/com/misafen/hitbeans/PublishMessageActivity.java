/*
 * Composes a message to one user. The recipient arrives as a serializable UserModel under KEY_USER
 * and a mailbox id under KEY_BOX_ID, and without a recipient the screen finishes at once. send()
 * requires content and builds a JSON body from the optional title, the stored session, the sender
 * id, the mailbox id and the recipient id. It posts that body on the shared Volley queue. Both
 * response callbacks call stopLoading first. Success shows a tip and leaves through onBackPressed,
 * while any failure shows a tip and keeps the draft.
 */
package com.misafen.hitbeans;

import com.misafen.hitbeans.setting.UrlConstant;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.requests.PostRequest;
import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.InputManagerUtil;
import com.misafen.hitbeans.utils.ParamsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishMessageActivity extends BaseActivity {
    UserModel mUserModel;
    UserInfoController mUserInfoController;
    EditText mEditContent;
    EditText mEditTitle;
    String boxId;
    public static final String KEY_USER ="KEY_USER";
    public static final String KEY_BOX_ID ="KEY_BOX_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserModel = (UserModel) getIntent().getSerializableExtra(KEY_USER);
        boxId = getIntent().getStringExtra(KEY_BOX_ID);

        // Checked before setContentView, so a missing recipient never shows the layout.
        if(null==mUserModel){
            finish();
            return;
        }
        mUserInfoController = new UserInfoController(this);
        setContentView(R.layout.activity_publish_meesage);
        mEditContent = (EditText) findViewById(R.id.edit_content);
        mEditTitle = (EditText) findViewById(R.id.edit_title);
        TextView mTitle = (TextView) findViewById(R.id.title);
        // The header shows the recipient's display name.
        mTitle.setText(mUserModel.getDisplayName());
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputManagerUtil.hideSoftInput(PublishMessageActivity.this,mEditContent);
                send();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_in_left,R.anim.move_out_right);
    }

    protected void send(){
        String content = mEditContent.getText().toString();
        // Only content is required. An empty title is simply left out of the body.
        if(TextUtils.isEmpty(content)){
            showTip(R.string.error_content_empty);
            return;
        }
        String title = mEditTitle.getText().toString();

        JSONObject mJsonObject = ParamsUtil.getBasicJsonObject(this);
        // A JSONException is only printed, and the request below is still sent with whatever
        // fields were added before it.
        try{
            String sess = mUserInfoController.getSess();
            UserModel user = mUserInfoController.getUserInfo();
            mJsonObject.put("content",content);
            if(!TextUtils.isEmpty(title)){
                mJsonObject.put("title",title);
            }
            mJsonObject.put("sess",sess);
            mJsonObject.put("userId",user.getUserId());
            mJsonObject.put("mailboxId",boxId);
            // toWho is the recipient from the intent, while userId is the signed-in sender taken
            // from UserInfoController.
            mJsonObject.put("toWho",mUserModel.getUserId());
        }catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest mPostRequest = new PostRequest(UrlConstant.MESSAGE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                stopLoading();
                BasicResponse mBasicResponse = FastJsonUtil.fromJson(response,BasicResponse.class);
                if(mBasicResponse.isOk()){
                    showTip(R.string.send_finish);
                    // Leaving through onBackPressed reuses its slide-out animation.
                    onBackPressed();
                }else{
                    showTip(mBasicResponse.getError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoading();
                showTip(R.string.error_net);
            }
        });
        mPostRequest.setForceRefresh(true);
        mPostRequest.setPostContent(mJsonObject);
        VolleyController.mQueue.add(mPostRequest);
    }
    /**
     * Wraps BaseActivity's cancelLoading, so both callbacks end the loading state the same way.
     */
    protected void stopLoading(){
        cancelLoading();
    }
}

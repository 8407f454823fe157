/*
 * Shows the message history between the signed-in user and the user in the MessageModel passed
 * under KEY_MESSAGE, and lets the signed-in user post replies. Pulling down calls
 * loadContent(false), which fetches the first page from a fixed URL. Pulling up calls
 * loadContent(true), which follows the next URL kept in mailHistoryContent. ResultListener either
 * replaces or extends the data list, which the adapter shares by reference, so each change is
 * followed by notifyDataSetChanged. sendReply posts the typed text and, on success, calls refresh
 * so the first page is reloaded and the new message appears.
 */
package com.misafen.hitbeans;

import com.misafen.hitbeans.setting.UrlConstant;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ChatHistoryModel;
import com.misafen.hitbeans.datamodel.MessageModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.requests.PostRequest;
import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.responses.MailHistoryContent;
import com.misafen.hitbeans.responses.MailHistoryResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.utils.SystemUtil;
import com.misafen.hitbeans.utils.TextUIUtil;
import com.misafen.hitbeans.view.RoundedImageView;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MailBoxDetailActivity extends BaseActivity {

    /**
     * Intent extra key; its value must be a Serializable MessageModel, otherwise onCreate finishes
     * at once.
     */
    public final static String KEY_MESSAGE = "KEY_MESSAGE";
    UserModel mUserModel;
    MessageModel messageModel;
    /**
     * The adapter holds this same list instance, so it is only ever cleared and appended to, never
     * reassigned.
     */
    ArrayList<ChatHistoryModel> data;
    MailHistoryAdapter mailHistoryAdapter;
    /**
     * Content of the most recent successful page; its next URL drives the following load-more, and
     * it stays null until the first successful response.
     */
    MailHistoryContent mailHistoryContent;
    XListView mListView;
    View sendBtn;
    EditText commentContent;
    XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            loadContent(false);
        }

        @Override
        public void onLoadMore() {
            loadContent(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent, the activity finishes before any view or field is set up, so no
        // request is ever started.
        messageModel = (MessageModel) getIntent().getSerializableExtra(KEY_MESSAGE);

        if (messageModel == null) {
            finish();
        } else {
            setContentView(R.layout.activity_mail_box_detail);
            findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MailBoxDetailActivity.this.onBackPressed();
                }
            });

            mListView = (XListView) findViewById(R.id.list);
            mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
            mListView.setXListViewListener(mListViewListener);

            commentContent = (EditText) findViewById(R.id.edit_content);
            // Clears the input and sets the reply hint.
            resetEditText();
            sendBtn = findViewById(R.id.btn_reply);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendReply();
                }
            });

            // The list is created before the adapter so both refer to the same instance from the
            // start.
            data = new ArrayList<ChatHistoryModel>();
            mailHistoryAdapter = new MailHistoryAdapter(data);
            mListView.setAdapter(mailHistoryAdapter);
            UserInfoController mUserInfoController = new UserInfoController(this);
            // Read before the first load because getItemViewType compares every row's sender with
            // this user's id.
            mUserModel = mUserInfoController.getUserInfo();
            refresh();
        }
    }

    /**
     * Stops both list indicators. The refresh header is stopped after 300 ms, while the load-more
     * footer stops at once; the null check covers a call when onCreate finished without building
     * views.
     */
    protected void closeLoading() {
        if (mListView != null) {
            mListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mListView.stopRefresh();
                }
            }, 300);
            mListView.stopLoadMore();
        }
    }

    /**
     * Posted to the list so it runs after layout. It hides the footer, scrolls to the top and
     * shows the refresh header, then starts the first-page load 350 ms later.
     */
    protected void refresh() {
        mListView.post(new Runnable() {

            @Override
            public void run() {
                mListView.hideFooterView();
                mListView.setSelection(0);
                mListView.startRefresh();
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadContent(false);
                    }
                }, 350);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation, the reverse of the slide-in, when leaving.
        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
    }

    /**
     * Both page kinds send the friend's id as friendId. Only the URL differs: the fixed mails URL
     * for the first page, or the stored next URL when isNext is true.
     */
    public void loadContent(boolean isNext) {
        UserModel userModel = messageModel.getUser();
        String friendId = userModel.getUserId();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("friendId", friendId);

        String url = null;
        if (!isNext) {
            url = UrlConstant.MESSAGE_MAILS_URL;
        } else {
            url = mailHistoryContent.getNextUrl();
        }
        GetRequest mGetRequest = new GetRequest(this, url, params, new ResultListener(isNext),
                mErrorListener);

        mGetRequest.setForceRefresh(true);
        VolleyController.mQueue.add(mGetRequest);
    }

    /**
     * Shared by every row's avatar area; opens the sender's page for the tapped row.
     */
    View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // bindViews stores the row position as an Integer tag, so the tag maps straight to an
            // index in data.
            Integer value = (Integer) v.getTag();
            if (value != null) {
                int index = value.intValue();
                // the tag is the adapter position, so look it up in the adapter's list
                ChatHistoryModel mChatHistoryModel = data.get(index);
                UserModel mUserModel = mChatHistoryModel.getFrom();
                ForwardUtil.toWorkmateCenter(MailBoxDetailActivity.this, mUserModel);
            }
        }

    };

    /**
     * Draws each history entry with one of two layouts chosen by sender; it reads the activity's
     * shared list.
     */
    class MailHistoryAdapter extends BaseAdapter {
        ArrayList<ChatHistoryModel> datas;

        public MailHistoryAdapter(ArrayList<ChatHistoryModel> data) {
            this.datas = data;
        }

        @Override
        public int getCount() {
            return datas != null ? datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Since getViewTypeCount returns 2, ListView recycles a convertView only within its own
         * type, so a reused view already has the right layout and only needs rebinding.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 1) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_mail_right, null);
                }
            } else {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_mail_left, null);
                }
            }

            // Every field is rebound on each call, because a recycled row still shows the previous
            // entry's values.
            bindViews(convertView, position);

            return convertView;
        }

        protected void bindViews(View convertView, int position) {
            ChatHistoryModel mChatHistoryModel = datas.get(position);
            UserModel mUserModel = mChatHistoryModel.getFrom();
            TextView mTextUser = (TextView) convertView.findViewById(R.id.user_name);
            mTextUser.setText(mUserModel.getDisplayName());
            RoundedImageView mUserIcon = (RoundedImageView) convertView
                    .findViewById(R.id.user_icon);
            mUserIcon.setImageUrl(mUserModel.getAvatar(), VolleyController.getImageLoader());
            mUserIcon.setOval(true);

            View userIconArea = convertView.findViewById(R.id.user_icon_area);
            // Lets the shared click listener find which entry was tapped.
            userIconArea.setTag(position);
            userIconArea.setOnClickListener(mItemClickListener);

            TextView mTextTime = (TextView) convertView.findViewById(R.id.time);
            mTextTime.setText(TextUIUtil.showDate(mChatHistoryModel.getCreatedAt()));

            TextView mTextTitle = (TextView) convertView.findViewById(R.id.title);
            String title = mChatHistoryModel.getTitle();
            // A null or empty title hides the title view. It is set back to visible in the other
            // branch so recycled rows don't stay hidden.
            if (TextUtils.isEmpty(title)) {
                mTextTitle.setVisibility(View.GONE);
            } else {
                mTextTitle.setVisibility(View.VISIBLE);
                // The localized label string is put in front of the title text.
                mTextTitle.setText(getString(R.string.title_str) + title);
            }

            TextView mTextContent = (TextView) convertView.findViewById(R.id.content);
            mTextContent.setText(mChatHistoryModel.getContent());
        }

        /**
         * Returns 0 when the entry's sender id equals the signed-in user's id, and 1 otherwise.
         * For example, with user "A" signed in, an entry from "A" gives 0 and uses item_mail_left,
         * while one from "B" gives 1 and uses item_mail_right.
         */
        @Override
        public int getItemViewType(int position) {
            if (datas != null) {
                ChatHistoryModel mChatHistoryModel = datas.get(position);
                UserModel fromUserModel = mChatHistoryModel.getFrom();
                if (mUserModel.getUserId().equals(fromUserModel.getUserId())) {
                    return 0;
                }
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values returned by getItemViewType.
            return 2;
        }
    }

    /**
     * Used by both page loads and reply sending, so it closes the list indicators and the sending
     * spinner, whichever is showing.
     */
    Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            showTip(R.string.error_net);
            closeLoading();
            closeSendingDialog();
        }
    };

    /**
     * Handles one page response; isNext chooses between replacing the list (first page) and
     * appending to it (next page).
     */
    class ResultListener implements Response.Listener<String> {
        boolean isNext = false;

        public ResultListener(boolean value) {
            isNext = value;

        }

        @Override
        public void onResponse(String response) {
            Log.d("Response", response);
            // Responses that arrive while the activity is finishing are ignored.
            if (!isFinishing()) {
                MailHistoryResponse mailHistoryResponse = FastJsonUtil.fromJson(response,
                        MailHistoryResponse.class);
                if (mailHistoryResponse.isOk()) {
                    MailHistoryContent newmailHistoryContent = mailHistoryResponse.getData();
                    // On a first-page load the old entries are dropped before the new page is
                    // added, so a refresh never duplicates rows.
                    if (!isNext) {
                        data.clear();
                        if (mailHistoryContent != null
                                && mailHistoryContent.getChatHistory() != null) {
                            mailHistoryContent.getChatHistory().clear();
                        }
                    }

                    // A page without a history list adds nothing but still updates the next URL
                    // below.
                    if (newmailHistoryContent.getChatHistory() != null) {
                        data.addAll(newmailHistoryContent.getChatHistory());
                    }

                    if (mailHistoryContent != null) {
                        if (newmailHistoryContent.getChatHistory() != null) {
                            mailHistoryContent.getChatHistory().addAll(
                                    newmailHistoryContent.getChatHistory());
                        }
                        mailHistoryContent.setNextUrl(newmailHistoryContent.getNextUrl());
                    }
                    // The new page's content becomes current, so its next URL is the one the next
                    // load-more will use.
                    mailHistoryContent = newmailHistoryContent;
                    mailHistoryAdapter.notifyDataSetChanged();
                } else {
                    showTip(mailHistoryResponse.getError());
                }
                // Runs for both success and server-reported errors, so the list indicators always
                // stop.
                closeLoading();
            }
        }
    }

    /**
     * The request is built first but is queued only when getComments returns a body. Empty input
     * or a JSON failure sends nothing and shows no spinner.
     */
    protected void sendReply() {
        PostRequest mCommentsRequest = new PostRequest(UrlConstant.MESSAGE_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("response", "response: " + response);
                        if (!isFinishing()) {
                            // The spinner is closed before the body is parsed, so it is dismissed
                            // whether the server accepts the reply or not.
                            closeSendingDialog();
                            BasicResponse mBasicResponse = FastJsonUtil.fromJson(response,
                                    BasicResponse.class);
                            if (mBasicResponse.isOk()) {
                                resetEditText();
                                SystemUtil.hideKeyBorad(MailBoxDetailActivity.this);
                                showTip(R.string.send_finish);
                                // Reloads the first page so the sent message appears in the list.
                                refresh();
                            } else
                                showTip(mBasicResponse.getError());
                        }
                    }
                }, mErrorListener);
        JSONObject mJsonObject = getComments();
        if (mJsonObject != null) {
            mCommentsRequest.setPostContent(mJsonObject);
            mCommentsRequest.setForceRefresh(true);
            VolleyController.mQueue.add(mCommentsRequest);
            showSendingDialog();
        }
    }

    /**
     * Clears the typed text and restores the hint; it is used at start-up and after a successful
     * send.
     */
    protected void resetEditText() {
        if (commentContent != null) {
            commentContent.setText("");
            commentContent.setHint(R.string.mail_reply);
        }
    }

    /**
     * Uses the BaseActivity loading indicator as the sending spinner.
     */
    protected void showSendingDialog() {
        startLoading();
    }

    protected void closeSendingDialog() {
        cancelLoading();
    }

    /**
     * Starts from the object returned by ParamsUtil.getUserIdObject and adds the typed text as
     * content and the conversation partner's id as toWho. For empty input it shows a tip and
     * returns null.
     */
    protected JSONObject getComments() {

        String comment = commentContent.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            showTip(R.string.input_reply_error);
            return null;
        } else {
            JSONObject mJsonObject = ParamsUtil.getUserIdObject(this);
            try {
                UserModel toUser=messageModel.getUser();
                mJsonObject.put("content", comment);
                mJsonObject.put("toWho", toUser.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
                // Null tells sendReply not to send anything.
                mJsonObject = null;
            }
            return mJsonObject;
        }
    }
}

/*
 * Shows the members of one mailbox, identified by an id passed in the intent. If the id is empty,
 * the activity finishes at once. Both the first load and pull-to-refresh go through loadData,
 * which resets the list, shows the refresh header and calls getMails after a short delay. getMails
 * fetches all mailboxes, picks the one keyed by id, updates the title and refills the shared datas
 * list that the adapter reads. Tapping a row opens PublishMessageActivity for that user and box;
 * tapping a row's icon area opens that user's workmate centre.
 */
package com.misafen.hitbeans;

import com.misafen.hitbeans.setting.UrlConstant;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.MailBoxModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.MailBoxContent;
import com.misafen.hitbeans.responses.MailBoxResponese;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MailBoxActivity extends BaseActivity {

    public static final String KEY_BOX_MAIL_ID = "KEY_BOX_MAIL_ID";

    public static final String KEY_BOX_MAIL_TITLE = "KEY_BOX_MAIL_TITLE";

    /**
     * The mailbox key used to look up this box in the server's mailbox map and passed on as
     * KEY_BOX_ID.
     */
    String id;

    XListView mListView;

    MailContactsAdapter mailContactsAdapter;

    /**
     * The same list instance is handed to the adapter, so showData must change it in place rather
     * than replace it.
     */
    ArrayList<UserModel> datas = new ArrayList<UserModel>();

    MailBoxContent mailBoxContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        id = getIntent().getStringExtra(KEY_BOX_MAIL_ID);

        if (TextUtils.isEmpty(id)) {
            finish();
        } else {

            // The intent title is shown only until a response arrives; getMails then replaces it
            // with the server's mailbox name.
            String title = getIntent().getStringExtra(KEY_BOX_MAIL_TITLE);

            setContentView(R.layout.activity_mail_box);

            TextView textTitle = (TextView) findViewById(R.id.title);
            textTitle.setText(title);

            findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mListView = (XListView) findViewById(R.id.list);
            // Paging is off, so onLoadMore stays empty and only pull-to-refresh triggers a reload.
            mListView.setPullLoadEnable(false);
            mListView.hideFooterView();
            mListView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }

                @Override
                public void onLoadMore() {

                }
            });

            mailContactsAdapter = new MailContactsAdapter(this, datas);
            mListView.setAdapter(mailContactsAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // the list has a header view, so item positions start at 1
                    int index = position - 1;

                    // With the header at position 0, a tap on position 1 opens datas[0].
                    UserModel mUserModel = datas.get(index);

                    Intent mIntent = new Intent(MailBoxActivity.this, PublishMessageActivity.class);
                    mIntent.putExtra("KEY_BOX_ID", MailBoxActivity.this.id);
                    mIntent.putExtra("KEY_USER", mUserModel);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }
            });

            loadData();

        }
    }

    /**
     * Posting to the list defers the work until the view can handle it. After scrolling to the top
     * and showing the refresh header, it waits 350 ms before calling getMails, and the response
     * handlers stop the refresh.
     */
    protected void loadData() {

        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(0);
                mListView.hideFooterView();
                mListView.startRefresh();
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMails();
                    }
                }, 350);

            }
        });

    }

    /**
     * Clears and refills the adapter's own list instance, then notifies it. An empty argument
     * empties the visible list.
     */
    protected void showData(ArrayList<UserModel> datas) {

        this.datas.clear();
        this.datas.addAll(datas);

        mailContactsAdapter.notifyDataSetChanged();
    }

    public void getMails() {

        HashMap<String, String> params = ParamsUtil.getBasicParams(this);

        GetRequest mGetRequest = new GetRequest(this, UrlConstant.MESSAGE_BOXMAIL_URL, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Responses that arrive while the activity is finishing are ignored, so no
                        // views are touched on a closing screen.
                        if (!isFinishing()) {

                            Log.e("response", "response : " + response);

                            mListView.stopRefresh();

                            MailBoxResponese mailBoxResponese = FastJsonUtil.fromJson(response,
                                    MailBoxResponese.class);
                            if (mailBoxResponese.isOk()) {
                                mailBoxContent = mailBoxResponese.getData();

                                HashMap<String, MailBoxModel> mails = mailBoxContent.getMailbox();

                                // If the map has no entry for this id, the refresh stops but the
                                // title and list keep their previous contents.
                                MailBoxModel mailBoxModel = mails.get(id);
                                if (mailBoxModel != null) {

                                    TextView textTitle = (TextView) findViewById(R.id.title);
                                    textTitle.setText(mailBoxModel.getName());

                                    showData(mailBoxModel.getUsers());
                                }

                            } else {
                                // Only a non-OK response shows the server error; a network failure
                                // below just stops the refresh silently.
                                showTip(mailBoxResponese.getError());
                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mListView.stopRefresh();
                    }
                });

        // Force refresh keeps each pull-to-refresh from being answered with an earlier response.
        mGetRequest.setForceRefresh(true);

        VolleyController.mQueue.add(mGetRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-out animation replaces the default one for this finish.
        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);//关闭自身
    }

    /**
     * Reuses ContactsActivity's row layout and binding, then changes what the row's views do when
     * tapped.
     */
    class MailContactsAdapter extends ContactsActivity.DepartmentContactsListAdapter {

        public MailContactsAdapter(Context context, ArrayList<UserModel> datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {

            View view = super.getView(position, contentView, parent);

            final UserModel mUserModel = datas.get(position);

            TextView tvNumber = ((TextView) view.findViewById(R.id.number));
            // Clears any click handler the inherited row put on the number view, so tapping the
            // number does nothing here.
            tvNumber.setOnClickListener(null);

            // The handler captures the row's user as a final local, so each recycled row opens the
            // user it currently shows.
            view.findViewById(R.id.user_icon_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ForwardUtil.toWorkmateCenter(MailBoxActivity.this, mUserModel);

                }
            });

            return view;
        }

    }

}

/*
 * Runs one multipart POST off the UI thread and delivers a BasicResponse on the UI thread. The
 * caller sets the URL, text and file parameters and the optional handler and listener, then
 * executes the task. onPreExecute shows a progress dialog that cannot be cancelled. doInBackground
 * posts through ApacheHttpRequest and turns the body into a response. onPostExecute closes the
 * dialog and passes the result to the listener. The listener receives null when the request
 * throws, the status is not 200, or the body is empty.
 */
package com.misafen.hitbeans.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.misafen.hitbeans.responses.BasicResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SendPostTask extends AsyncTask<Void, Void, BasicResponse> {

    Context context;
    HashMap<String, String> params;
    HashMap<String, ArrayList<String>> filesParams;
    String postUrl;
    ProgressDialog mProgressDialog;
    OnResponseHandler mOnResponseHandler;
    OnResultListener mOnResultListener;

    public void setOnResponseHandler(OnResponseHandler handler) {
        mOnResponseHandler = handler;
    }

    public void setOnResultListener(OnResultListener listener) {
        mOnResultListener = listener;
    }

    public SendPostTask(Context context) {
        this.context = context;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setFilesParams(HashMap<String, ArrayList<String>> filesParams) {
        this.filesParams = filesParams;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }


    /**
     * When a handler is set it parses the raw body in place of FastJsonUtil; an IOException is
     * printed and yields null.
     */
    @Override
    protected BasicResponse doInBackground(Void... params) {
        ApacheHttpRequest mApacheHttpRequest = new ApacheHttpRequest();
        try {
            String response = mApacheHttpRequest.post(postUrl, this.params, filesParams);
            if (!TextUtils.isEmpty(response)) {
                Log.e("SendPostTask", response);
                if (mOnResponseHandler != null) {
                    return mOnResponseHandler.onHandle(response);
                } else {
                    return FastJsonUtil.fromJson(response, BasicResponse.class);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // If creating or showing the dialog fails, the error is printed and the request still
        // runs.
        try {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPostExecute(BasicResponse response) {
        super.onPostExecute(response);
        // Wrapped because the dialog may be null if onPreExecute could not create it.
        try {
            mProgressDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mOnResultListener != null) {
            mOnResultListener.onResult(response);
        }
    }

    public static interface OnResultListener {
        public void onResult(BasicResponse response);
    }

    /**
     * onHandle is called from doInBackground, so it runs on the background thread.
     */
    public static interface OnResponseHandler {
        public BasicResponse onHandle(String content);
    }
}

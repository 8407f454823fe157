package com.misafen.hitbeans.task;

import android.content.Context;
import android.os.AsyncTask;

import com.misafen.hitbeans.utils.FileUtil;

import java.util.Locale;

/**
 * Measures the network cache directory off the UI thread and reports its size as text, e.g.
 * "1.25M".
 */
public class CheckCacheSizeTask extends AsyncTask<Void, Void, String> {

    Context context;
    CallBack mCallBack;

    public CheckCacheSizeTask(Context context) {
        this.context = context;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected String doInBackground(Void... params) {
        long size = FileUtil.getCacheSize(context);
        return formatSize(size);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mCallBack != null) {
            mCallBack.callBack(result);
        }
    }

    protected String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fK", size / 1024f);
        } else {
            return String.format(Locale.US, "%.2fM", size / (1024f * 1024f));
        }
    }

    public static interface CallBack {
        public void callBack(String sizeStr);
    }
}

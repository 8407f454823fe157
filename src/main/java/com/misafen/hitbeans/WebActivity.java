/*
 * Displays a web page whose URL arrives in the KEY_URL intent extra, inside a SimpleWebView. Its
 * event callbacks drive a progress bar that is tinted with the header bar colour. Back first walks
 * the web view's own history and only closes the activity when there is nothing left to go back
 * to. The close button always closes, and both exits use a fade transition.
 */
package com.misafen.hitbeans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misafen.hitbeans.view.SimpleWebView;
import com.misafen.hitbeans.view.WebProgressBar;

public class WebActivity extends BaseActivity{

    /**
     * Intent extra key that callers put the page URL under.
     */
    public static final String KEY_URL = "WebActivity.KEY_URL";

    private SimpleWebView mSimpleWebView;
    private WebProgressBar mProgressBar;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        String url = it.getStringExtra(KEY_URL);
        // The colour is read before the layout is set and is applied to the progress bar once that
        // view is found.
        int color = getResources().getColor(R.color.headerbar_bg);
        setContentView(R.layout.activity_web);
        findViewById(R.id.btn_close).setOnClickListener(mCloseBtnOnClickListener);
        mSimpleWebView = (SimpleWebView) findViewById(R.id.webview);
        mSimpleWebView.loadUrl(url);
        mSimpleWebView.setOnSimpleEventListener(mOnSimpleEventListener);
        mProgressBar = (WebProgressBar)findViewById(R.id.webview_progressbar);
        mProgressBar.setProgressBarColor(color);
    }
    SimpleWebView.OnSimpleEventListener mOnSimpleEventListener = new SimpleWebView.OnSimpleEventListener
            () {
        @Override
        public void onloading(int progress) {
            mProgressBar.onProgress(progress);
        }

        @Override
        public void onShowFullScreen(View view) {

        }

        @Override
        public boolean onLoadUrl(String url) {
            // Each new URL load restarts the bar from its reset state and makes it visible again.
            mProgressBar.reset();
            mProgressBar.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onCloseFullScreen(View view) {

        }

        @Override
        public void closeLoading() {
            // INVISIBLE hides the bar but keeps its layout space, so the page doesn't shift when
            // loading ends.
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    };
    @Override
    public void onBackPressed() {
        if(mSimpleWebView != null && mSimpleWebView.canGoBack()){
            mSimpleWebView.goBack();
        }else{
            activityOver();
        }
    }
    View.OnClickListener mCloseBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activityOver();
        }
    };
    /**
     * Finishes first and then overrides the exit animation with a fade.
     */
    protected void activityOver(){
        finish();
        overridePendingTransition(R.anim.fade_in,  R.anim.fade_out);
    }

}

/*
 * Lets the user pick local images, up to a limit taken from the intent, from a list. onCreate
 * resets the shared LocalImageTempDataController and, 300 ms later, starts LocalImageLoadTask,
 * which fills that store. When the task ends, the list shows all images. Taps toggle selection in
 * the store, and the counter shows selected/max. The folder button opens
 * LocalImageFolderChooseActivity, whose returned folder name switches the list. Done returns
 * RESULT_OK and every other exit returns RESULT_CANCELED. Neither result carries data; the
 * selection lives in the shared store.
 */
package com.misafen.hitbeans.localimageload;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misafen.hitbeans.BaseActivity;
import com.misafen.hitbeans.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalImageChooseActivity extends BaseActivity {

    /**
     * Request code for the folder chooser started from the gallery button.
     */
    public static final int REQUEST_CODE=10086;

    /**
     * The default limit of 9 can be overridden by the KEY_MAX_SELECT_NUM extra. A value of 1
     * switches taps to single-pick mode, and 0 or less lets nothing be selected.
     */
    public int MAX_IMAGE_SIZE=9;
    public static final String KEY_MAX_SELECT_NUM="KEY_MAX_SELECT_NUM";
    protected void getMaxSelectNum(){
        MAX_IMAGE_SIZE=getIntent().getIntExtra(KEY_MAX_SELECT_NUM,MAX_IMAGE_SIZE);
    }

    LocalImagesAdapter mLocalImagesAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the load task starts, because the task adds folders and images into this
        // same shared store.
        LocalImageTempDataController.clean();
        getMaxSelectNum();
        setContentView(R.layout.activity_local_image_choose);

        findViewById(R.id.text_to_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    Intent mIntent = new Intent(LocalImageChooseActivity.this,
                            LocalImageFolderChooseActivity.class);
                    startActivityForResult(mIntent, REQUEST_CODE);
                    overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
                }
            }
        });

        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                onClose();
            }
        });
        findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mNumber = ((TextView)findViewById(R.id.text_select_number));
        mListView = (ListView)findViewById(R.id.list_content);
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.header_local_image_choose, null));
        mListView.addFooterView(getLayoutInflater().inflate(R.layout.footer_local_image_choose, null));
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);

        // The media scan starts 300 ms later and gets the application context rather than this
        // activity.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalImageLoadTask mImageLoadTask = new LocalImageLoadTask(getApplicationContext());
                mImageLoadTask.setOnLocalImageLoadTaskListener(mImageLoadTaskListener);
                mImageLoadTask.execute();
            }
        }, 300);
        // Shows the count before any images load, for example "0/9".
        updateSelectNum();

    }

    /**
     * Every exit goes through here: done directly; cancel, back and a cancelled folder chooser by
     * way of onBackPressed.
     */
    protected void onClose(){
        finish();
        LocalImageController.stop();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        onClose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling in the folder chooser also closes this picker with RESULT_CANCELED. Other
        // result codes are ignored.
        if (resultCode == RESULT_CANCELED){
            onBackPressed();
        }
        else if(resultCode == RESULT_OK){
            // RESULT_OK always comes with an intent from the folder chooser, which puts the folder
            // name under KEY_FOLDNAME.
            String foldName = data.getStringExtra(KEY_FOLDNAME);
            updateImages(foldName);
        }
    }


    ListView mListView;
    TextView mNumber;
    LocalImageLoadTask.OnLocalImageLoadTaskListener mImageLoadTaskListener = new LocalImageLoadTask.OnLocalImageLoadTaskListener() {
        @Override
        public void onStart() {
            try {
                // Only one dialog is created. Failures while showing it are printed, not thrown.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(LocalImageChooseActivity.this);
                    mProgressDialog.setMessage(getString(R.string.xlistview_header_hint_loading));
                    mProgressDialog.show();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onEnd() {

            if (mProgressDialog != null){
                try {
                    mProgressDialog.dismiss();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                mProgressDialog = null;
            }


            mImageBeans = LocalImageTempDataController.getAllImageDatas();

            // A null list from the store is treated as no pictures found: a tip is shown and the
            // picker closes as cancelled.
            if (mImageBeans == null) {
                showTip(R.string.query_result_no_found_pics);
                onBackPressed();
            } else {
                updateImagesData();
            }
        }

        @Override
        public void onCancel() {

            // The picker closes only when a dialog was still showing; a cancel with no dialog
            // leaves it open.
            if (mProgressDialog != null){
                try {
                    mProgressDialog.dismiss();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                onBackPressed();
                mProgressDialog = null;
            }
        }
    };
    ProgressDialog mProgressDialog = null;

    ArrayList<ImageBean> mImageBeans;

    protected void updateImagesData(){
        mLocalImagesAdapter = new LocalImagesAdapter(this, mImageBeans);
        mLocalImagesAdapter.setOnItemClick(mItemClickListener);
        mListView.setAdapter(mLocalImagesAdapter);
    }

    View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean needRefresh = false;
            int position = (Integer) v.getTag();
            // The tag is the index into whichever list is shown, either all images or one folder.
            ImageBean mSelectBean = mImageBeans.get(position);
            if (mSelectBean.isSelect()){
                mSelectBean.setSelect(false);
                LocalImageTempDataController.removeSelectImage(mSelectBean);
                needRefresh = true;
            }
            else{
                // In multi mode a new pick is added only while below the limit. For example, with
                // max 9 and 9 selected, the tap changes nothing and the count is not redrawn.
                if (MAX_IMAGE_SIZE > 1){
                    if (LocalImageTempDataController.getSelectCount() < MAX_IMAGE_SIZE){
                        mSelectBean.setSelect(true);
                        LocalImageTempDataController.addSelectImage(mSelectBean);
                        needRefresh = true;
                    }
                }
                else if (MAX_IMAGE_SIZE == 1){
                    // In single mode every earlier pick is unflagged and the list returned by the
                    // store is cleared before the tapped image becomes the only selection.
                    ArrayList<ImageBean> selects = LocalImageTempDataController.getSelectImageDatas();
                    for (ImageBean mImageBean : selects) {
                        mImageBean.setSelect(false);
                    }
                    selects.clear();
                    mSelectBean.setSelect(true);
                    LocalImageTempDataController.addSelectImage(mSelectBean);
                    needRefresh = true;
                }
            }

            // The adapter is notified on every tap, even a refused one; only the counter depends
            // on needRefresh.
            mLocalImagesAdapter.notifyDataSetChanged();
            if (needRefresh) {
                updateSelectNum();
            }
        }
    };

    protected void updateSelectNum(){
        int selectCount = LocalImageTempDataController.getSelectCount();
        // Shown as count/max, for example 3 of 9 gives "3/9".
        mNumber.setText(selectCount + "/" + MAX_IMAGE_SIZE);
    }

    protected void updateImages(String foldName){
        if (!TextUtils.isEmpty(foldName)){
            // The folder chooser gives its all-images entry the title string as its name, so a
            // match here shows every image. Any other name is looked up in the per-folder map, and
            // an empty name is ignored.
            if (foldName.equals(getString(R.string.local_image_choose_title))) {
                mImageBeans = LocalImageTempDataController.getAllImageDatas();
                updateImagesData();
            }
            else {
                HashMap<String, ArrayList<ImageBean>> totalDatas = LocalImageTempDataController.getTotalDatas();
                mImageBeans = totalDatas.get(foldName);
                updateImagesData();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter is detached before cleanOthers runs on the shared store.
        mListView.setAdapter(null);
        LocalImageTempDataController.cleanOthers();
        System.gc();
    }

    /**
     * Result key shared with LocalImageFolderChooseActivity, which puts the picked folder name
     * under it.
     */
    public static final String KEY_FOLDNAME = "KEY_FOLDNAME";
}

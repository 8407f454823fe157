/*
 * Lists the image folders recorded in LocalImageTempDataController, topped by an all-images entry,
 * and returns the tapped folder's name to LocalImageChooseActivity. It reads only the shared
 * store, so LocalImageLoadTask must already have filled it.
 */
package com.misafen.hitbeans.localimageload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.misafen.hitbeans.BaseActivity;
import com.misafen.hitbeans.R;

import java.util.ArrayList;

public class LocalImageFolderChooseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_image_folder_choose);

        findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED makes the calling picker close as well.
                finish();
                setResult(RESULT_CANCELED);
            }
        });
        ListView mListView = (ListView)findViewById(R.id.list_content);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);
        initFolderList(mListView);
    }

    protected void initFolderList(ListView mListView){

        ArrayList<ImageFolderBean> folderBeans = LocalImageTempDataController.getFolderDatas();
        // A copy is made so the all-images entry added below never enters the stored folder list.
        ArrayList<ImageFolderBean> shownFolderBeans = new ArrayList<>(folderBeans);


        ArrayList<ImageBean> mAllImageBeans = LocalImageTempDataController.getAllImageDatas();
        // With no images, no adapter or click listener is set and the list stays empty.
        if (mAllImageBeans.size() >= 1){
            ImageFolderBean mImageFolderBean = new ImageFolderBean();
            // The caller matches this title string to show all images. The top image is the first
            // one stored, which the load task stores newest-modified first.
            mImageFolderBean.setFolderName(getString(R.string.local_image_choose_title));
            mImageFolderBean.setImageCounts(mAllImageBeans.size());
            mImageFolderBean.setTopImagePath(mAllImageBeans.get(0).getImagePath());
            shownFolderBeans.add(0, mImageFolderBean);
            final LocalImageFoldersAdapter mLocalImageFoldersAdapter = new LocalImageFoldersAdapter(LocalImageFolderChooseActivity.this, shownFolderBeans);
            mListView.setAdapter(mLocalImageFoldersAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ImageFolderBean mImageFolderBean = (ImageFolderBean)mLocalImageFoldersAdapter.getItem(position);
                    String foldName = mImageFolderBean.getFolderName();
                    Intent mIntent = new Intent();
                    // Only the folder name is returned; the caller looks it up again in the shared
                    // store.
                    mIntent.putExtra(LocalImageChooseActivity.KEY_FOLDNAME, foldName);
                    setResult(RESULT_OK, mIntent);
                    finish();
                    overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
                }
            });
        }
    }


}

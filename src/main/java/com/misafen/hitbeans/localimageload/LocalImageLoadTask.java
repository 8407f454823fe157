/*
 * An AsyncTask that scans the device's media store in the background and writes the results into
 * LocalImageTempDataController. It reports start, end and cancel to a listener on the UI thread.
 * It first maps image ids to thumbnail paths, then walks JPEG and PNG images, newest modified
 * first, filing each existing file under its parent folder's name. Results go only to the shared
 * store; the listener reads them from there in onEnd.
 */
package com.misafen.hitbeans.localimageload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class LocalImageLoadTask extends AsyncTask<Void, Void, Void> {

    public interface OnLocalImageLoadTaskListener{
        public void onStart();
        public void onEnd();
        public void onCancel();
    }

    Context context;
    /**
     * Set by onCancelled so that onPostExecute skips onEnd.
     */
    boolean isCancel;

    public LocalImageLoadTask(Context context){
        this.context = context;
    }

    OnLocalImageLoadTaskListener onLocalImageLoadTaskListener;

    public void setOnLocalImageLoadTaskListener(OnLocalImageLoadTaskListener onLocalImageLoadTaskListener) {
        this.onLocalImageLoadTaskListener = onLocalImageLoadTaskListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (onLocalImageLoadTaskListener != null){
            onLocalImageLoadTaskListener.onStart();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (!isCancel){
            if (onLocalImageLoadTaskListener != null){
                onLocalImageLoadTaskListener.onEnd();
            }
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        //获取图片
        ContentResolver mContentResolver = context.getContentResolver();

        // Thumbnail paths keyed by image id; when one image has several thumbnail rows, the last
        // row read wins.
        final HashMap<Integer, String> mThumbnails = new HashMap<>();
        String[] projection = new String[] {
                MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA
        };
        Cursor cur = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // An empty or null cursor leaves the map empty, and images then get no thumbnail.
        if (cur != null && cur.moveToFirst()){
            // Given the two columns of interest, extract the column index
            int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do{
                // Extract the values from the result set
                int image_id = cur.getInt(image_idColumn);
                String image_path = cur.getString(dataColumn);
                mThumbnails.put(image_id, image_path);

            }while (cur.moveToNext());
        }
        if (cur != null){
            cur.close();
        }

        // Only JPEG and PNG rows are read, newest DATE_MODIFIED first, which sets the order of
        // every image list and the top image of each folder.
        Cursor mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED+" DESC");
        if (mCursor != null){
            while (mCursor.moveToNext()){
                int _id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Rows whose file no longer exists on disk are skipped.
                if (new File(path).exists()){
                    // Folders are keyed by their directory name alone, so a/Camera and b/Camera
                    // fall into one Camera folder.
                    String parentName = new File(path).getParentFile().getName();
                    ImageBean mImageItem = new ImageBean();
                    mImageItem.setImgId(_id);
                    String thumbnailString = mThumbnails.get(_id);
                    // The thumbnail is set only when its path is non-empty and the file exists;
                    // otherwise it stays unset.
                    if (!TextUtils.isEmpty(thumbnailString) && new File(thumbnailString).exists()){
                        mImageItem.setThumbnailPath(thumbnailString);
                    }
                    mImageItem.setImagePath(path);
                    // The first image seen for a folder creates its record and becomes its top
                    // image, which is the newest because of the sort order.
                    if (!LocalImageTempDataController.isFolderInRecord(parentName)){
                        ImageFolderBean mImageFolderBean=new ImageFolderBean();
                        mImageFolderBean.setFolderName(parentName);
                        mImageFolderBean.setTopImagePath(path);
                        LocalImageTempDataController.addFolderBean(mImageFolderBean);
                        LocalImageTempDataController.addImageDataBean(parentName, mImageItem);
                    }
                    else{
                        LocalImageTempDataController.addImageDataBean(parentName, mImageItem);
                    }
                }
            }

            mCursor.close();

        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The flag is set before the listener's onCancel runs.
        isCancel = true;
        if (onLocalImageLoadTaskListener != null){
            onLocalImageLoadTaskListener.onCancel();
        }
    }
}

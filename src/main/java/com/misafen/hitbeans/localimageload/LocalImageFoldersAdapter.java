/*
 * Feeds a list of image folders, each row showing a cover thumbnail, the folder name and the image
 * count. Rows are recycled through a ViewHolder stored as the row's tag, while each cover
 * ImageView keeps its own tag holding the address it currently expects. Covers load asynchronously
 * through the shared loader from LocalImageController, and a stale result is dropped by comparing
 * that tag when the callback arrives.
 */
package com.misafen.hitbeans.localimageload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misafen.hitbeans.R;

import java.util.ArrayList;

/**
 * 图片文件夹列表：封面、文件夹名和图片数量
 */
public class LocalImageFoldersAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so changes by the caller appear after notifyDataSetChanged.
     */
    ArrayList<ImageFolderBean> datas;
    Context context;
    LayoutInflater mLayoutInflater;

    public LocalImageFoldersAdapter(Context context, ArrayList<ImageFolderBean> datas) {
        this.context = context;
        this.datas = datas;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable if the list is reordered.
        return position;
    }

    class ViewHolder {
        ImageView image;
        TextView title, count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A new row is inflated only when the list has none to reuse; otherwise the saved holder
        // avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_local_image_folder, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.image = (ImageView) convertView.findViewById(R.id.image_group_image);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.text_group_title);
            mViewHolder.count = (TextView) convertView.findViewById(R.id.text_group_count);
            // This tag is on the row itself and is separate from the tag bindCover puts on the
            // inner ImageView.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        ImageFolderBean mImageFolderBean = datas.get(position);
        mViewHolder.title.setText(mImageFolderBean.getFolderName());
        // Concatenating with "" turns the int into text; passing the int alone would make setText
        // treat it as a resource id.
        mViewHolder.count.setText("" + mImageFolderBean.getImageCounts());
        // A null or empty top image path gives a null address, which only clears the cover.
        bindCover(mViewHolder.image, BitmapUtil.getUrlByPath(mImageFolderBean.getTopImagePath()));
        return convertView;
    }

    /**
     * 封面异步加载；行被复用后旧的结果不再显示（用 tag 记着当前地址）
     */
    protected void bindCover(final ImageView image, final String url) {
        // Set before starting the load, so a callback for an earlier address on a reused row fails
        // the check below.
        image.setTag(url);
        // Clears the old cover at once so a reused row never shows the previous folder's picture
        // while loading.
        image.setImageBitmap(null);
        if (url == null) {
            return;
        }
        // Covers are decoded at a quarter of the screen width in both directions, so the cache key
        // holds that size.
        int size = context.getResources().getDisplayMetrics().widthPixels / 4;
        // Requests are not cancelled when a row is reused; the older decode still finishes and
        // fills the cache, only its display is skipped.
        LocalImageController.getImageLoader().get(url, new ImageListener() {
            @Override
            public void onResponse(LocalImageLoader.LocalImageContainer localImageContainer, boolean isCache) {
                // A cache hit calls back during get itself, after the tag has already been set, so
                // it passes this check too.
                if (url.equals(image.getTag())) {
                    image.setImageBitmap(localImageContainer.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(ImageError imageError) {
            }
        }, size, size);
    }
}

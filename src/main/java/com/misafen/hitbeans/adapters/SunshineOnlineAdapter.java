/*
 * Shows a list of online activities in a single row layout. Each row shows up to four media
 * thumbnails, the title, and a line built from the creator's display name and the join count. The
 * whole row is clickable: the listener given to setItemClickListener receives the row view tagged
 * with its Integer position, and can use it to look up the same index in the caller's list.
 */
package com.misafen.hitbeans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityModel;
import com.misafen.hitbeans.datamodel.MediaModel;

import java.util.ArrayList;

public class SunshineOnlineAdapter extends BaseAdapter {

    /**
     * Held by reference and may be null, in which case getCount reports zero rows.
     */
    ArrayList<ActivityModel> datas;
    Context context;
    View.OnClickListener mOnClickListener;

    public SunshineOnlineAdapter(Context c, ArrayList<ActivityModel> res) {
        context = c;
        datas = res;
    }

    public void setItemClickListener(View.OnClickListener l) {
        mOnClickListener = l;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String title;
        String message;
        String userName;
        String joinNum;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_online_activity, parent, false);
        }
        // The tag and listener are set on every bind because row views are recycled. A reused view
        // would otherwise carry a stale position.
        convertView.setTag(position);
        convertView.setOnClickListener(mOnClickListener);
        ActivityModel mActivityModel = datas.get(position);

        ArrayList<MediaModel> medias = mActivityModel.getMedia();
        // Both a null media list and an empty one hide the whole picture strip.
        if (medias != null && medias.size() > 0) {
            convertView.findViewById(R.id.pics_area).setVisibility(View.VISIBLE);
            NetworkImageView[] mNetworkImageViews = new NetworkImageView[]{
                    (NetworkImageView) convertView.findViewById(R.id.image1),
                    (NetworkImageView) convertView.findViewById(R.id.image2),
                    (NetworkImageView) convertView.findViewById(R.id.image3), (NetworkImageView) convertView.findViewById(R.id.image4)
            };
            View[] imageAreas = new View[]{
                    convertView.findViewById(R.id.image_area1), convertView.findViewById(R.id.image_area2),
                    convertView.findViewById(R.id.image_area3), convertView.findViewById(R.id.image_area4)
            };
            // Four fixed slots. With 2 media items, slots 0 and 1 load images and slots 2 and 3
            // turn INVISIBLE. INVISIBLE keeps their space, so the shown thumbnails keep the same
            // width.
            for (int i = 0; i < mNetworkImageViews.length; i++) {
                if (i < medias.size()) {
                    imageAreas[i].setVisibility(View.VISIBLE);
                    mNetworkImageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mNetworkImageViews[i].setImageUrl(medias.get(i).getUrl(), VolleyController.getImageLoader());
                } else {
                    imageAreas[i].setVisibility(View.INVISIBLE);
                }
            }

        } else {
            convertView.findViewById(R.id.pics_area).setVisibility(View.GONE);
        }

        title = mActivityModel.getTitle();
        TextView textTitle = (TextView) convertView.findViewById(R.id.title);
        textTitle.setText(title);

        // getUser must not return null, or this throws.
        userName = mActivityModel.getUser().getDisplayName();
        joinNum = mActivityModel.getJoins();

        // The creator name and join count fill the two format arguments of the message string.
        message = context.getString(R.string.sunshine_activity_online_message, userName, joinNum);
        TextView textMessage = (TextView) convertView.findViewById(R.id.message);
        textMessage.setText(message);
        return convertView;
    }
}

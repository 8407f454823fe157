/*
 * Extends HomeAdapter to show a center list. Position 0 is always a CenterModel header, and every
 * other row is either a PostModel or an ActivityModel, depending on the single isActivity flag for
 * the whole list. Post rows go through HomeAdapter's getView, which binds them using the
 * bindItemViews override here. Header and activity rows are inflated and bound in this class.
 * isUserSelf picks the header layout and makes its four count areas clickable and highlighted.
 * isDeleteShow swaps the star icon on post rows for a delete icon.
 */
package com.misafen.hitbeans.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.misafen.hitbeans.R;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityModel;
import com.misafen.hitbeans.datamodel.CenterModel;
import com.misafen.hitbeans.datamodel.DepartmentModel;
import com.misafen.hitbeans.datamodel.MediaModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.utils.TextUIUtil;
import com.misafen.hitbeans.view.RoundedImageView;

import java.util.ArrayList;

public class CenterAdapater extends HomeAdapter{

    /**
     * Held by reference from the constructor, and the superclass is given null for its list.
     * getCount and every bind method here read this list, so changes the caller makes to it show
     * up after the next notify.
     */
    ArrayList<Object> items;
    Context context;
    boolean isUserSelf = true;
    boolean isDeleteShow = false;
    boolean isActivity = false;
    public CenterAdapater(Context context, ArrayList<Object> items) {
        super(context, null);
        this.items = items;
        this.context = context;
    }

    public void setIsUserSelf(boolean value){
        this.isUserSelf = value;
    }

    public void setIsActivity(boolean isActivity){
        this.isActivity = isActivity;
    }

    public void setDeleteShow(boolean value){
        this.isDeleteShow = value;
    }

    public ArrayList<Object> getItems(){
        return items;
    }

    /**
     * Three types: 0 is the header, 1 is a post row and 2 is an activity row.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. With isActivity false, position 3 is type 1, and with
        // it true, type 2. Lists never mix posts and activities.
        return position == 0 ? 0 : (!isActivity ? 1 : 2);
    }



    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if(type == 1) {
            // Post rows are built by HomeAdapter's getView, which reads rows through the
            // bindItemViews override below.
            convertView = super.getView(position, convertView, parent);
        }else if(type == 0){
            // The self or other header layout is only chosen when a view is inflated. A recycled
            // header keeps its first layout, so isUserSelf should be set before the header is
            // first shown.
            if(convertView == null){
                if(isUserSelf) convertView = LayoutInflater.from(context).inflate(R.layout.list_item_center_headview, null);
                else  convertView = LayoutInflater.from(context).inflate(R.layout.list_item_center_other_headview, null);
            }

            bindHeader(position, convertView);
        }else{
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_activity, null);
            }
            bindActivityItem(position,convertView);
        }
        return convertView;
    }

    protected void bindHeader(int position, View convertView){
        //header_bg header_icon header_user_name header_user_department

        CenterModel mCenterModel = (CenterModel)items.get(position);

        ImageView view = (ImageView)convertView.findViewById(R.id.header_bg);
        RoundedImageView mUserIcon = (RoundedImageView)convertView.findViewById(R.id.header_icon);
        TextView mUserName = (TextView)convertView.findViewById(R.id.header_user_name);
        TextView mUserDepart = (TextView)convertView.findViewById(R.id.header_user_department);
        TextView mLikeNum = (TextView)convertView.findViewById(R.id.like_num);
        TextView mCollectNum = (TextView)convertView.findViewById(R.id.collect_num);
        TextView mPublishNum = (TextView)convertView.findViewById(R.id.send_num);
        TextView mPublishActivityNum = (TextView)convertView.findViewById(R.id.send_activity_num);

        View mPublishArea = convertView.findViewById(R.id.send_area);
        View mLikeArea = convertView.findViewById(R.id.like_area);
        View mCollectArea = convertView.findViewById(R.id.collect_area);
        View mPublishedActivityArea = convertView.findViewById(R.id.send_activity_area);

        // Only the user's own center makes the publish, like, collect and activity areas
        // clickable. Each area is tagged with the header position for the inherited click
        // listener.
        if(isUserSelf){
            TextView mPublishAreaText = (TextView)convertView.findViewById(R.id.send_label);
            TextView mLikeAreaText = (TextView)convertView.findViewById(R.id.like_label);
            TextView mCollectAreaText = (TextView)convertView.findViewById(R.id.collect_label);
            TextView mPublishActivityAreaText = (TextView)convertView.findViewById(R.id.send_activity_label);
            mPublishArea.setTag(position);
            mLikeArea.setTag(position);
            mCollectArea.setTag(position);
            mPublishedActivityArea.setTag(position);
            mCollectArea.setOnClickListener(mBtnClickListener);
            mLikeArea.setOnClickListener(mBtnClickListener);
            mPublishArea.setOnClickListener(mBtnClickListener);
            mPublishedActivityArea.setOnClickListener(mBtnClickListener);

            // Every label and count is reset to black before one pair is highlighted, because a
            // recycled header may still carry the previous highlight.
            for(TextView mTextView : new TextView[]{mLikeNum, mCollectNum, mPublishNum, mPublishAreaText, mLikeAreaText, mCollectAreaText, mPublishActivityAreaText,
                mPublishActivityNum
            }){
                mTextView.setTextColor(Color.BLACK);
            }

            // Index 0 highlights publish, 1 like, 2 collect and 3 published activities in the
            // header bar colour. Any other index leaves everything black.
            switch (mCenterModel.getIndex()){
                case 0:
                    mPublishAreaText.setTextColor(context.getResources().getColor(R.color.headerbar_bg));
                    mPublishNum.setTextColor(context.getResources().getColor(R.color.headerbar_bg));
                    break;
                case 1:
                    mLikeNum.setTextColor(context.getResources().getColor(R.color.headerbar_bg));
                    mLikeAreaText.setTextColor(context.getResources().getColor(R.color.headerbar_bg));
                    break;
                case 2:
                    mCollectNum.setTextColor(context.getResources().getColor(R.color.headerbar_bg));
                    mCollectAreaText.setTextColor(context.getResources().getColor(R.color.headerbar_bg));
                    break;
                case 3:
                    mPublishActivityNum.setTextColor(context.getResources().getColor(R.color.headerbar_bg));
                    mPublishActivityAreaText.setTextColor(context.getResources().getColor(R.color.headerbar_bg));
                    break;
            }
        }
        mUserIcon.setOval(true);

        UserModel mUserModel = mCenterModel.getUser();
        DepartmentModel mDepartmentModel = mUserModel.getDepartment();
        // Without a department the text is left unchanged, so a recycled view keeps whatever it
        // showed before.
        if(mDepartmentModel != null){
            mUserDepart.setText(mDepartmentModel.getName());
        }
        mUserIcon.setImageUrl(mUserModel.getAvatar(), VolleyController.getImageLoader());
        mUserName.setText(mUserModel.getNickname());
        // Guarded because findViewById returns null when the inflated header layout does not
        // contain that view.
        if(mLikeNum != null){
            mLikeNum.setText(mCenterModel.getLikedPostCount());
        }
        if(mCollectNum != null){
            mCollectNum.setText(mCenterModel.getFavoritePostCount());
        }
        if(mPublishActivityNum != null){
            mPublishActivityNum.setText(mCenterModel.getActivityCount());
        }
        // Your own center shows the bare post count. Someone else's center formats it through the
        // center_publish_num string.
        if(isUserSelf)
            mPublishNum.setText(mCenterModel.getPostCount());
        else{
            mPublishNum.setText(context.getString(R.string.center_publish_num, mCenterModel.getPostCount()));
        }
    }

    protected void bindActivityItem(int position, View convertView){
        ActivityModel mActivityModel = (ActivityModel)items.get(position);
        convertView.findViewById(R.id.activity_area).setTag(position);
        convertView.findViewById(R.id.activity_area).setOnClickListener(mBtnClickListener);
        String title = mActivityModel.getTitle();
        TextView textTitle = (TextView)convertView.findViewById(R.id.title);
        textTitle.setText(title);

        // Type "1" uses the online message with the user name and join count, plus up to four
        // images. Any other type uses the offline message with address and begin time, and hides
        // the picture area.
        if("1".equals(mActivityModel.getType())){

            String userName = mActivityModel.getUser().getDisplayName();
            String joinNum = mActivityModel.getJoins();
            String message = context.getString(R.string.sunshine_activity_online_message, userName, joinNum);
            TextView textMessage = (TextView)convertView.findViewById(R.id.message);
            textMessage.setText(message);
            ArrayList<MediaModel> medias = mActivityModel.getMedia();
            if(medias != null && medias.size() > 0){
                convertView.findViewById(R.id.pics_area).setVisibility(View.VISIBLE);
                NetworkImageView[] mNetworkImageViews = {
                        (NetworkImageView)convertView.findViewById(R.id.image1),
                        (NetworkImageView)convertView.findViewById(R.id.image2),
                        (NetworkImageView)convertView.findViewById(R.id.image3),
                        (NetworkImageView)convertView.findViewById(R.id.image4)
                };
                // With 2 media items, image1 and image2 load while image3 and image4 become
                // INVISIBLE and keep the grid's space. Media beyond the fourth are not shown.
                for(int i = 0; i  < mNetworkImageViews.length; i++){
                    if(i < medias.size()){
                        mNetworkImageViews[i].setVisibility(View.VISIBLE);
                        mNetworkImageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Uses getmUrl when it is non-empty and falls back to getUrl otherwise.
                        mNetworkImageViews[i].setImageUrl(TextUtils.isEmpty(medias.get(i).getmUrl()) ? medias.get(i).getUrl() : medias.get(i).getmUrl(), VolleyController.getImageLoader());
                    }else{
                        mNetworkImageViews[i].setVisibility(View.INVISIBLE);
                    }
                }

            }else{
                convertView.findViewById(R.id.pics_area).setVisibility(View.GONE);
            }

        }else{
            convertView.findViewById(R.id.pics_area).setVisibility(View.GONE);
            String userName = mActivityModel.getUser().getDisplayName();
            String joinNum = mActivityModel.getJoins();
            String address = mActivityModel.getAddress();

            String time = TextUIUtil.showDate2(mActivityModel.getBeginAt());

            String message = context.getString(R.string.sunshine_activity_offline_message, userName, joinNum, address, time);
            TextView textMessage = (TextView)convertView.findViewById(R.id.message);
            textMessage.setText(message);

        }
    }


    @Override
    protected void bindItemViews(ViewHolder mViewHolder, int position) {
        PostModel mPostModel = (PostModel)items.get(position);
        bindItem(mViewHolder, mPostModel);
        if (isDeleteShow) {
            mViewHolder.star.setImageResource(R.drawable.icon_delete);
        }
        bindUser(mViewHolder, mPostModel);
    }
}

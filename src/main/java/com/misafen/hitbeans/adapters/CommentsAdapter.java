/*
 * Binds CommentModel entries to comment rows showing the author's round avatar, the comment text
 * and its formatted creation time. A comment whose target user has a non-empty userId uses the
 * reply format with both names, and any other comment uses the plain format. Each row's user area
 * is tagged with its position and given the listener from setIconClickListener, so the handler can
 * read the tag to find the comment in the list passed to the constructor.
 */
package com.misafen.hitbeans.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misafen.hitbeans.R;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.CommentModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.utils.TextUIUtil;
import com.misafen.hitbeans.view.RoundedImageView;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {

    Context context;
    ArrayList<CommentModel> datas;

    public CommentsAdapter(Context context, ArrayList<CommentModel> datas) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Rows bound before this is called get a null listener and only pick up the new one when they
     * are bound again.
     */
    public void setIconClickListener(View.OnClickListener mClickListener){
        this.mOnClickListener = mClickListener;
    }

    View.OnClickListener mOnClickListener;

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    /**
     * Returns null for every item and 0 for every id, so click handlers must use the position tag
     * to look up the comment in the data list.
     */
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
        if(convertView == null){
            // Inflating with the parent and false applies the row's layout parameters without
            // attaching it, since the list view adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_comment, parent, false);
        }
        CommentModel mCommentModel = datas.get(position);
        UserModel mUserModel = mCommentModel.getUser();
        UserModel mToUserModel = mCommentModel.getToUser();


        TextView mContent = (TextView)convertView.findViewById(R.id.content);
        TextView mTime = (TextView)convertView.findViewById(R.id.time);

        // A reply needs a target user with a non-empty id. A null target user, or one with an
        // empty id, falls back to the plain comment format.
        if(mToUserModel != null && !TextUtils.isEmpty(mToUserModel.getUserId())){
            String content = context.getString(R.string.comment_reply_item, mUserModel.getDisplayName(), mToUserModel.getDisplayName(), mCommentModel.getContent());
            mContent.setText(content);
        }else{
            String content = context.getString(R.string.comment_item, mUserModel.getDisplayName(), mCommentModel.getContent());
            mContent.setText(content);
        }
        mTime.setText(TextUIUtil.showDate(mCommentModel.getCreatedAt()));

        RoundedImageView mRoundedImageView = (RoundedImageView)convertView.findViewById(R.id.user_icon);
        mRoundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mRoundedImageView.setOval(true);
        mRoundedImageView.setImageUrl(mUserModel.getAvatar(), VolleyController.getImageLoader());

        // The position tag is how the click listener finds which comment's author was tapped.
        convertView.findViewById(R.id.user_area).setTag(position);
        convertView.findViewById(R.id.user_area).setOnClickListener(mOnClickListener);
        return convertView;
    }
}

/*
 * Shows a list of messages, with one row per message giving the sender's name, message text, time
 * and oval avatar. getView inflates a row or reuses one, looks up its child views again on every
 * call, and overwrites them from the message at that position. A tap on the sender area goes to
 * the single listener passed to setOnClickListener, which gets the row position from the tag on
 * the tapped view.
 */
package com.misafen.hitbeans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.misafen.hitbeans.R;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.MessageModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.utils.TextUIUtil;
import com.misafen.hitbeans.view.RoundedImageView;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	
	/**
	 * Messages in display order; a null list gives zero rows.
	 */
	ArrayList<MessageModel> datas;
	Context context;
	OnClickListener mOnClickListener;
	public MessageAdapter(Context context,ArrayList<MessageModel> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}
	
	public void setOnClickListener(OnClickListener mOnClickListener){
		this.mOnClickListener = mOnClickListener;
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
	public View getView(int position, View contentView, ViewGroup parent) {
		// A recycled row is reused as is; every field below is set again, so no text or image from
		// the previous message remains.
		final View convertView;
		if (contentView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_message, null);
		}else{
			convertView = contentView;
		}
		// Assumes each message has a user, whose display name and avatar fill the header of the
		// row.
		MessageModel messageModel = datas.get(position);
		UserModel mUserModel = messageModel.getUser();
		TextView mUserName =  ((TextView) convertView
				.findViewById(R.id.user_name));
		mUserName.setText(mUserModel.getDisplayName());
		
		TextView mContent =  ((TextView) convertView
				.findViewById(R.id.content));
		mContent.setText(messageModel.getMess());

		TextView mTime =  ((TextView) convertView
				.findViewById(R.id.time));
		mTime.setText(TextUIUtil.showDate(messageModel.getCreatedAt()));
		
		RoundedImageView mRoundedImageView =((RoundedImageView) convertView
                .findViewById(R.id.user_icon));
		mRoundedImageView.setScaleType(ScaleType.CENTER_INSIDE);
		mRoundedImageView.setOval(true);
		mRoundedImageView.setImageUrl(mUserModel.getAvatar(),
				VolleyController.getImageLoader());
		
		View userIconArea = convertView.findViewById(R.id.user_area);
		// The tag is reset on each bind because the view may have held another position before
		// recycling.
		userIconArea.setTag(position);
		userIconArea.setOnClickListener(mOnClickListener);
		
		return convertView;
	}
}

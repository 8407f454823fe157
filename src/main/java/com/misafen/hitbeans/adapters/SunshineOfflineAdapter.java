/*
 * Lists activities with a title and a message built from organizer name, join count, address and
 * start time. Every row shares one click listener and is tagged with its position, so the listener
 * looks the activity up by index in the list it holds. The list is kept by reference, not copied.
 */
package com.misafen.hitbeans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misafen.hitbeans.R;
import com.misafen.hitbeans.datamodel.ActivityModel;
import com.misafen.hitbeans.utils.TextUIUtil;

import java.util.ArrayList;

/**
 * 阳光活动 线下活动 adapter
 */
public class SunshineOfflineAdapter extends BaseAdapter{

	Context context;
	ArrayList<ActivityModel> datas;
	View.OnClickListener mOnClickListener;
	
	public SunshineOfflineAdapter(Context context,ArrayList<ActivityModel> list){
		this.context = context;
		datas = list;
	}
	
	public void setItemClickListener(View.OnClickListener listener){
		 mOnClickListener = listener;
	}
	
	@Override
	public int getCount() {
		return datas != null ? datas.size():0;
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
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_offline_activity, parent,false);
		}
		
		// The position, not the model, is the tag, so the listener needs the same list to resolve
		// it.
		convertView.setTag(Integer.valueOf(position));
		convertView.setOnClickListener(mOnClickListener);
		
		ActivityModel mActivityModel = datas.get(position);
		String title = mActivityModel.getTitle();
		
		TextView textTitle = (TextView) convertView.findViewById(R.id.title);
		textTitle.setText(title);
		
		String useName = mActivityModel.getUser().getDisplayName();
		String joinNum = mActivityModel.getJoins();
		String address = mActivityModel.getAddress();
		// The start time is formatted by TextUIUtil.showDate2 and filled into the resource string
		// as its fourth argument.
		String time = TextUIUtil.showDate2( mActivityModel.getBeginAt() ) ;
		
		String message = context.getString(R.string.sunshine_activity_offline_message, useName , joinNum ,address ,time);
		TextView textMessage = (TextView) convertView.findViewById(R.id.message);
		textMessage.setText(message);
		
		return convertView;
	}
	
}

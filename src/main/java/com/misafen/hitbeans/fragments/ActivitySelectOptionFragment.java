/*
 * Shows a panel of coin options taken from the ActivityDetailModel passed in the arguments, one
 * row per CoinGroupModel; the user picks one row and raises or lowers its count. onCreateView
 * builds the rows with initViews, then sizes the parallel selection and count arrays with
 * initData, and each click handler indexes those arrays by the row position stored as the view's
 * tag. Confirming computes coin times count for the chosen row, passes it to the listener and
 * removes the fragment; with no row chosen it shows a tip and stays open.
 */
package com.misafen.hitbeans.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misafen.hitbeans.R;
import com.misafen.hitbeans.datamodel.ActivityDetailModel;
import com.misafen.hitbeans.datamodel.CoinGroupModel;

import java.util.ArrayList;

public class ActivitySelectOptionFragment extends BaseFragment {
	ArrayList<CoinGroupModel> coinGroupModels;
	LinearLayout linearOptions;
	/**
	 * optionSelection and optionSelectNum run parallel to coinGroupModels and to linearOptions'
	 * children; both stay null when there are no coin groups.
	 */
	boolean[] optionSelection;
	int[] optionSelectNum;
	OnConfirmClickListener confirmClickListener;
	public interface OnConfirmClickListener{
		public void onConfirmClick(int coin);
	}
	
	/**
	 * Creating the fragment through this factory puts the model under the "obj" key, where
	 * onCreateView reads it.
	 */
	public static ActivitySelectOptionFragment getInstance(ActivityDetailModel activityDetailModel){
		ActivitySelectOptionFragment activitySelectOptionFragment = new ActivitySelectOptionFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("obj", activityDetailModel);
		activitySelectOptionFragment.setArguments(bundle);
		return activitySelectOptionFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_activity_select_option, null);
		ActivityDetailModel activityDetailModel = (ActivityDetailModel) getArguments().getSerializable("obj");
		coinGroupModels = activityDetailModel.getCoinGroups();
		initViews(contentView);
		initData();
		return contentView;
	}
	
	public void setOnConfirmClickListener(OnConfirmClickListener confirmClickListener){
		this.confirmClickListener = confirmClickListener;
	}
	
	protected void initData(){
		if (coinGroupModels != null && !coinGroupModels.isEmpty()){
			optionSelection = new boolean[coinGroupModels.size()];
			optionSelectNum = new int[coinGroupModels.size()];
			for (int i = 0; i < optionSelection.length; i++){
				optionSelection[i] = false;
				// Counts start at 1, the lowest value sub allows, so a fresh row shows exactly its
				// unit coin.
				optionSelectNum[i] = 1;
			}
		}
	}
	
	/**
	 * Rewrites each row's number as count times the absolute unit coin, e.g. a coin of -5 with
	 * count 3 shows 15.
	 */
	protected void updateOptions(){
		for (int i =0; i < optionSelection.length; i++){
			 TextView textView = (TextView) linearOptions.getChildAt(i).findViewById(R.id.number);
			 int unitCoin = Math.abs(coinGroupModels.get(i).getCoin());
			 textView.setText("" + optionSelectNum[i] * unitCoin);
		 }
	}
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer index = (Integer) v.getTag();        	
			if (index != null){
				select(index);
			}
		}
	};
	
	View.OnClickListener onAddClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {        	
			Integer index = (Integer) v.getTag();        	
			if (index != null){
				add(index);
			}
		}
	};
	
View.OnClickListener onSubClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {        	
			Integer index = (Integer) v.getTag();        	
			if (index != null){
				sub(index);
			}
		}
	};
	
	protected void sub(int index){
		// Keeps the count at 1 or more; add has no upper bound.
		if (optionSelectNum[index] > 1){
			optionSelectNum[index]--;
		}
		updateOptions();
	}
	
	protected void add(int index){
		optionSelectNum[index]++;
		updateOptions();
	}
	
	/**
	 * Single choice: marks only the tapped row and clears every other row's flag and icon.
	 */
	protected void select(int index){
		 for (int i = 0; i < optionSelection.length; i++){
			 ImageView imageIcon = (ImageView) linearOptions.getChildAt(i).findViewById(R.id.image_select);
			 if (i == index){
				 optionSelection[i] = true; 
				 imageIcon.setImageResource(R.drawable.check_no_select);
			 }else{
				 optionSelection[i] = false;
				 imageIcon.setImageResource(R.drawable.option_bg);
			 }
		 }
	}
	
	/**
	 * Integer.MAX_VALUE means no row is selected, and the confirm handler checks for it. The
	 * result keeps the coin's sign, so a coin of -5 with count 3 returns -15 while the row shows
	 * 15.
	 */
	protected int getSelectCoin(){
		int coin = Integer.MAX_VALUE;
		 for (int i = 0; optionSelection != null && i < optionSelection.length; i++){
			 if (optionSelection[i]){
				 CoinGroupModel coinGroupModel = coinGroupModels.get(i);
				 coin = coinGroupModel.getCoin() * optionSelectNum[i];
				 break;
			 }
		 }
		 return coin;
	}
	
	protected void initViews(View contentView){
		linearOptions = (LinearLayout) contentView.findViewById(R.id.linear_options);
		contentView.findViewById(R.id.relative_select_option).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		contentView.findViewById(R.id.text_option_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int coin = getSelectCoin();
				if (coin == Integer.MAX_VALUE){
					showTip(R.string.answer_question_select_nothing);
				}else{
					if (confirmClickListener != null){
						confirmClickListener.onConfirmClick(coin);
					}
					close();
				}
			}
		});
		// Clears old rows so the children line up with indexes 0 to size-1 of coinGroupModels.
		linearOptions.removeAllViews();
		if (coinGroupModels != null && !coinGroupModels.isEmpty()){
			int size = coinGroupModels.size();
			for (int i=0; i < size; i++){
				CoinGroupModel coinGroupModel = coinGroupModels.get(i);
				View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_activity_join_select, null);
				TextView textTitle = (TextView) itemView.findViewById(R.id.text_name);
				ImageView imageIcon = (ImageView) itemView.findViewById(R.id.image_select);
				textTitle.setText(coinGroupModel.getName());
				imageIcon.setImageResource(R.drawable.option_bg);
				int coin = Math.abs(coinGroupModel.getCoin()) ;
				TextView textNum = (TextView) itemView.findViewById(R.id.number);
				textNum.setText("" + coin);
				// Only the last row hides its divider.
				if (i == size-1){
					itemView.findViewById(R.id.line).setVisibility(View.INVISIBLE);
				}else{
					itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
				}
				// The row position stored as a tag lets the shared listeners find the option:
				// tapping the row selects it, while the add and sub icons change its count.
				itemView.findViewById(R.id.image_sub).setTag(i);
				itemView.findViewById(R.id.image_sub).setOnClickListener(onSubClickListener);
				itemView.findViewById(R.id.image_add).setTag(i);
				itemView.findViewById(R.id.image_add).setOnClickListener(onAddClickListener);
				itemView.setTag(i);
				itemView.setOnClickListener(onClickListener);
				linearOptions.addView(itemView);
			}
		}
	}
	
	/**
	 * commitAllowingStateLoss lets the removal go through even after the activity's state is
	 * saved, where commit would throw.
	 */
	protected void close(){
		getFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
		.remove(this)
		.commitAllowingStateLoss();
	}
}

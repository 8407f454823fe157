/*
 * Shows one question's details. The model passed in the launching intent is drawn at once, then a
 * GET for that question's detail replaces it and the screen is drawn again. questionModel is the
 * state shared by showData, showBottomBar and toAnswer. onCreate calls initViews, which looks up
 * the views and then calls showData, before loadContent. The bottom bar stays invisible until a
 * response succeeds; then showBottomBar picks the not-started, join or over state from the begin
 * and end times. Participants are laid out four to a row, and tapping one passes that user's phone
 * to ForwardUtil.callSomeOne.
 */
package com.misafen.hitbeans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.QuestionModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.requests.GetRequest;
import com.misafen.hitbeans.responses.QuestionDetaiResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.utils.TextUIUtil;
import com.misafen.hitbeans.view.RoundedImageView;

import java.util.ArrayList;

public class QuestionDetailActivity extends BaseActivity {
	
	/**
	 * Intent extra key under which the launching screen puts a serializable QuestionModel.
	 */
	public static final String KEY_OBJ = "KEY_OBJ";
	
	/**
	 * Starts as the model from the intent. A successful detail response replaces it with the
	 * response's question, or with its production when there is no question.
	 */
	QuestionModel questionModel;
	
	View line;
	
	LinearLayout users;
	
	TextView textAward;
	
	TextView textTitle;
	
	TextView textStartTime;
	
	TextView textEndTime;
	
	View tip;
	
	TextView textContent;
	
	TextView textStartBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		questionModel = (QuestionModel) getIntent().getSerializableExtra(KEY_OBJ);
		// Without a model there is nothing to show or fetch, so the activity closes before any
		// layout is set.
		if (questionModel == null) {
			finish();
		}else {
			setContentView(R.layout.activity_question_detail);
			// initViews draws the intent's copy at once, so the screen has content while the
			// fuller detail loads.
			initViews();
			startLoading();
			loadContent();
		}
	}
	
	protected void initViews(){
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		textTitle = (TextView) findViewById(R.id.question_title);
		textContent = (TextView) findViewById(R.id.question_content) ;
		textEndTime = (TextView) findViewById(R.id.question_end_time);
		textStartTime = (TextView) findViewById(R.id.question_start_time);
		textAward = (TextView) findViewById(R.id.question_award);
		line = findViewById(R.id.line);
		tip = findViewById(R.id.text_tip);
		users = (LinearLayout) findViewById(R.id.question_users);
		textStartBtn = (TextView) findViewById(R.id.btn_join_in);
		// INVISIBLE rather than GONE keeps the bar's space in the layout. The bar is shown only
		// after the detail response succeeds and showBottomBar has chosen its state.
		findViewById(R.id.bottom_bar).setVisibility(View.INVISIBLE);
		showData();
	}
	
	protected void showData(){
		// A null title or description becomes an empty string, so the label is not followed by the
		// text "null".
		String title = getString(R.string.question_detail_title) + (questionModel.getTitle() == null ? "" : questionModel.getTitle());
		String content = getString(R.string.question_detail_content) + (questionModel.getDescription() == null ? "" : questionModel.getDescription());
		String award = getString(R.string.question_detail_award_num) + questionModel.getCoins();
		String startTime = getString(R.string.question_detail_start_time) + TextUIUtil.showDate2(questionModel.getBeginAt());
		String endTime = getString(R.string.question_detail_end_time) + TextUIUtil.showDate2(questionModel.getEndAt());
		ArrayList<UserModel> userDatas = questionModel.getUsers();
		// With no participants, the tip, the divider and the user container are all hidden.
		if(userDatas==null||userDatas.isEmpty()){
			tip.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			users.setVisibility(View.GONE);
		}else {
			tip.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			users.setVisibility(View.VISIBLE);
			// showData runs twice, once for the intent copy and once for the network copy. Old
			// rows are removed first, or they would be duplicated.
			users.removeAllViews();
			addUsers(questionModel.getUsers());
		}
		textTitle.setText(title);
		textContent.setText(content);
		textAward.setText(award);
		textStartTime.setText(startTime);
		textEndTime.setText(endTime);
	}
	
	/**
	 * Splits the list into rows of up to four and adds one inflated row view per group. rowNum is
	 * the size divided by 4, rounded up. With 10 users, 10/4 = 2 plus 1 for the remainder gives 3
	 * rows, holding indices 0–3, 4–7 and 8–9. The list must not be empty, and showData only calls
	 * this when it has entries.
	 */
	protected void addUsers(ArrayList<UserModel> usersData){
		int userSize = usersData.size();
		// four users per row
		int rowNum = userSize / 4 + (userSize % 4 == 0 ? 0 : 1);
		int index = 0;
		int firstIndex;
		int secondIndex;
		int thirdIndex;
		int fourthIndex;
		ArrayList<UserModel> rowUsers = new ArrayList<UserModel>();
		for (int i = 0; i < rowNum; i++) {
			firstIndex = index;
			secondIndex = index+1;
			thirdIndex = index+2;
			fourthIndex = index+3;
			// One list is reused for every row. bindUsers is done with it before the next clear
			// and keeps the models in view tags, not in the list.
			rowUsers.clear();
			// The first index is always in range because the loop runs only for rows that start
			// below userSize; the other three indices are checked one by one.
			UserModel mUserModel = usersData.get(firstIndex);
			rowUsers.add(mUserModel);
			if(secondIndex < userSize){
				mUserModel = usersData.get(secondIndex);
				rowUsers.add(mUserModel);
			}
			
			if(thirdIndex < userSize){
				mUserModel = usersData.get(thirdIndex);
				rowUsers.add(mUserModel);
			}
			
			if(fourthIndex < userSize){
				mUserModel = usersData.get(fourthIndex);
				rowUsers.add(mUserModel);
			}
			
			View view = bindUsers(rowUsers);
			users.addView(view);
			index += 4;
		}
	}
	
	/**
	 * Inflates a four-slot row layout and fills the first users.size() slots. The list must hold
	 * at most four users, because each slot array has exactly four entries.
	 */
	protected View bindUsers(ArrayList<UserModel> users){
		View convertView = getLayoutInflater().inflate(R.layout.item_question_detail_users, null);
		View[] userAreas = new View[]{
			convertView.findViewById(R.id.item), convertView.findViewById(R.id.item2), convertView.findViewById(R.id.item3), convertView.findViewById(R.id.item4),		
		};
		// Every slot starts INVISIBLE rather than GONE, so in a short last row the filled slots
		// stay in the same columns as in the full rows above.
		for(View view :userAreas){
			view.setVisibility(View.INVISIBLE);
		}
		RoundedImageView[] mRoundedImageViews = new RoundedImageView[]{
				(RoundedImageView)convertView.findViewById(R.id.user_icon),(RoundedImageView)convertView.findViewById(R.id.user_icon2),(RoundedImageView)convertView.findViewById(R.id.user_icon3),(RoundedImageView)convertView.findViewById(R.id.user_icon4)	
		};
		TextView[] mTextViews = new TextView[]{
			(TextView)convertView.findViewById(R.id.user_name),(TextView)convertView.findViewById(R.id.user_name2),(TextView)convertView.findViewById(R.id.user_name3),(TextView)convertView.findViewById(R.id.user_name4)		
		};
		
		int count = users.size();
		UserModel mUserModel;
		for(int i=0 ;i< count;i++){
			mUserModel = users.get(i);
			userAreas[i].setVisibility(View.VISIBLE);
			// The model is stored in the slot's tag, and the click listener reads the tapped user
			// back from the view.
			userAreas[i].setTag(mUserModel);
			userAreas[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserModel userModel = (UserModel) v.getTag();
					if(userModel != null){
						ForwardUtil.callSomeOne(QuestionDetailActivity.this, userModel.getPhone());
					}
				}
			});
			bindUser(mRoundedImageViews[i], mTextViews[i], mUserModel);
		}
		return convertView;
	}
	
	/**
	 * Passes the current model, which after a successful load is the network copy.
	 */
	protected void toAnswer(){
		ForwardUtil.toAnswerQuestionl(QuestionDetailActivity.this, questionModel);
	}
	
	protected void bindUser(RoundedImageView mImageView, TextView mTextView, UserModel mUserModel){
		// Avatars are drawn as ovals and fetched through the shared Volley ImageLoader.
		mImageView.setOval(true);
		mImageView.setImageUrl(mUserModel.getAvatar(), VolleyController.getImageLoader());
		mTextView.setText(mUserModel.getDisplayName());
	}
	
	/**
	 * Chooses one of three states from TextUIUtil.isOverTime on the begin and end times. If begin
	 * has not passed, the state is not started; if begin has passed but end has not, it is join;
	 * if both have passed, it is over. Only the join state gets a click listener. That listener
	 * asks for confirmation in a dialog and calls toAnswer on yes; the no button has no listener
	 * and just closes the dialog.
	 */
	protected void showBottomBar(){
		String startTime = questionModel.getBeginAt();
		String endTime = questionModel.getEndAt();
		if(TextUIUtil.isOverTime(startTime)){
			if(TextUIUtil.isOverTime(endTime)){
				textStartBtn.setText(R.string.question_detail_overdate);
				textStartBtn.setBackgroundResource(R.drawable.sign_activity_btn_bg);
			}else{
				textStartBtn.setText(R.string.question_detail_join);
				textStartBtn.setBackgroundResource(R.drawable.join_activity_btn_bg);
				textStartBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(QuestionDetailActivity.this)
						.setTitle(R.string.answer_question_dialog_title)
						.setMessage(R.string.answer_question_answer_tip)
						.setPositiveButton(R.string.answer_question_answer_yes, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								toAnswer();
							}
						})
						.setNegativeButton(R.string.answer_question_answer_no, null);
						mBuilder.create().show();
					}
				});
			}
		}else {
			textStartBtn.setText(R.string.question_detail_no_start);
			textStartBtn.setBackgroundResource(R.drawable.sign_activity_btn_bg);
		}
	}
	
	protected void loadContent(){
		GetRequest mGetRequest = new GetRequest(this, UrlConstant.getQuestionDetailUrl(questionModel.getId()), 
				null, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("TAG", "response : " + response);
						// The loading indicator is cancelled before parsing, so it clears whether
						// the result is ok or an error.
						cancelLoading();
						QuestionDetaiResponse questionDetaiResponse = FastJsonUtil.fromJson(response, QuestionDetaiResponse.class);
						if (questionDetaiResponse.isOk()) {
							// The response can carry the item as either a question or a
							// production. The question is used when present; otherwise the
							// production is used.
							questionModel = questionDetaiResponse.getData().getQuestion();
							if(questionModel == null){
								questionModel = questionDetaiResponse.getData().getProduction();
							}
							showData();
							// The bar is revealed and given its state only here, so a failed or
							// errored load leaves it invisible.
							findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
							showBottomBar();
						}else {
							showTip(questionDetaiResponse.getError());
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						cancelLoading();
						showTip(R.string.error_net);
					}
				});
		mGetRequest.setForceRefresh(true);
		VolleyController.mQueue.add(mGetRequest);
	}

}

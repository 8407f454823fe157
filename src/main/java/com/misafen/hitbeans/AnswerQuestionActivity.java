/*
 * Runs a quiz from a QuestionModel passed in the intent, one issue at a time, then posts all the
 * answers and shows the server's result. Each option tap updates currentOptionSelects and rebuilds
 * answers[index] as the chosen option ids joined by commas. Once an answer exists, the next button
 * grades the issue once, updates the right and wrong counts, and moves on after a delay. On the
 * last issue the same grading is followed by sendResult, which maps each issue id to its answer
 * and posts the map through Volley. Back asks for confirmation before leaving.
 */
package com.misafen.hitbeans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.IssuesModel;
import com.misafen.hitbeans.datamodel.OptionModel;
import com.misafen.hitbeans.datamodel.QuestionModel;
import com.misafen.hitbeans.requests.PostRequest;
import com.misafen.hitbeans.responses.AnswerResultResponse;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.FastJsonUtil;
import com.misafen.hitbeans.utils.ParamsUtil;
import com.misafen.hitbeans.view.AnswerResultDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class AnswerQuestionActivity extends BaseActivity {

	public static final String KEY_OBJ = "KEY_OBJ";
	QuestionModel questionModel;
	ArrayList<IssuesModel> issuesModels;
	ArrayList<OptionModel> currentOptions;
	/**
	 * One answer string per issue, indexed like issuesModels; an entry is null until an option is
	 * tapped and empty if every option is deselected, and sendResult posts it as it stands.
	 */
	String[] answers;
	/**
	 * index is the issue on screen and number is the issue count; rightNum and wrongNum count the
	 * issues graded so far.
	 */
	int index,number,rightNum,wrongNum;
	/**
	 * Set once the current issue is graded; it blocks option taps and a second grading until
	 * showCurrentIssue resets it.
	 */
	boolean showCurrentIssueResult;
	boolean isCurrentIssueRadio;
	boolean[] currentOptionSelects;
	TextView textRightNum,textWrongNum,textIndex,textContent,nextBtn;
	LinearLayout optionLayout ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		questionModel = (QuestionModel) getIntent().getSerializableExtra(KEY_OBJ);
		if (questionModel == null) {
			finish();
		} else {
			setContentView(R.layout.activity_answer_question);
			initViews();
			initDatas();
			// initDatas calls finish when there are no issues, so the first issue is shown only if
			// some exist.
			if (!isFinishing()) {
				showCurrentIssue();
			}
		}
	}


	protected void initDatas() {
		issuesModels = questionModel.getIssues();
		if (issuesModels != null && !issuesModels.isEmpty()) {
			index = 0;
			number = issuesModels.size();
			rightNum = 0;
			wrongNum = 0;
			answers = new String[number];
		} else {
			finish();
		}
	}

	protected void showCurrentIssue() {
		IssuesModel issuesModel = issuesModels.get(index);
		textContent.setText((index+1) + ". " + issuesModel.getTitle());
		optionLayout.removeAllViews();
		currentOptions = issuesModel.getOptions();
		showCurrentIssueResult = false;
		int optionSize = currentOptions.size();
		// A fresh selection array for each issue; its length matches the option views added below,
		// because taps and grading both index by position.
		currentOptionSelects = new boolean[optionSize];
		// Any type other than the exact string radio behaves as multiple choice.
		isCurrentIssueRadio = "radio".equals(issuesModel.getType());
		for (int i = 0; i < optionSize; i++) {
			currentOptionSelects[i] = false;
			OptionModel optionModel = currentOptions.get(i);
			View view = getLayoutInflater().inflate(R.layout.item_answer_option, null);
			ImageView imageIndex = (ImageView) view.findViewById(R.id.image_option);
			TextView textIndex = (TextView) view.findViewById(R.id.text_option_number);
			textIndex.setVisibility(View.VISIBLE);
			imageIndex.setVisibility(View.INVISIBLE);
			textIndex.setText(optionModel.getoId());
			TextView textOption = (TextView) view.findViewById(R.id.text_option);
			textOption.setText(optionModel.getText());
			if (i == optionSize - 1) {
				view.findViewById(R.id.line).setVisibility(View.INVISIBLE);
			}
			// The tag holds the option position so the listener can find its slot in
			// currentOptionSelects.
			view.setTag(Integer.valueOf(i));
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!showCurrentIssueResult) {
						Integer optionIndex = (Integer) v.getTag();
						if (optionIndex != null) {
							// Multiple choice toggles the tapped option; radio clears every slot
							// and then selects only the tapped one.
							if (!isCurrentIssueRadio) {
								currentOptionSelects[optionIndex] = !currentOptionSelects[optionIndex];
							} else {
								for (int i = 0; i < currentOptionSelects.length; i++) {
									currentOptionSelects[i] = false;
								}
								currentOptionSelects[optionIndex] = true;
							}
							refeshOptionsState();
						}
					}
				}
			});
			optionLayout.addView(view);
		}
		refreshStates();
	}

	protected void refeshOptionsState() {
		// Builds the answer in option order, not tap order. Example: with options A, B and C,
		// choosing C then A gives A,C; with nothing chosen it gives an empty string, which
		// showNext treats as unanswered.
		String answer = "";
		for (int i = 0; i < currentOptionSelects.length; i++) {
			View view = optionLayout.getChildAt(i);
			if (currentOptionSelects[i] ) {
				if (answer.length() > 0) {
					answer += ",";
				}
				answer +=currentOptions.get(i).getoId();
				view.setBackgroundColor(Color.LTGRAY);
			} else {
				view.setBackgroundColor(Color.WHITE);
			}
		}
		answers[index] = answer;
	}

	protected void showNext() {
		// A non-empty answer is required, and the showCurrentIssueResult check makes repeated taps
		// during the one-second delay do nothing, so index advances only once.
		if (TextUtils.isEmpty(answers[index])) {
			this.showTip(R.string.answer_question_answer_current);
		} else if (!showCurrentIssueResult) {
			showCurrentIssueResult();
			refreshStates();
			optionLayout.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// index moves only here, after the graded issue has been on screen for a
					// second.
					index++;
					showCurrentIssue();
				}
			}, 1000);
			
		}
	}

	protected void showCurrentIssueResult() {
		IssuesModel issuesModel = issuesModels.get(index);
		String rightAnswer = issuesModel.getAnswers();
		boolean isCurrentIssueRight = true;
		for (int i = 0; i < currentOptionSelects.length; i++) {
			OptionModel optionModel = currentOptions.get(i);
			// An option counts as right when its id occurs anywhere in the issue's answer string.
			boolean isRight = rightAnswer.contains(optionModel.getoId());
			// 0: neutral, 1: correctly chosen, 2: missed, 3: wrongly chosen
			int resultState;
			// The issue counts as right only if no correct option was missed and no wrong one was
			// chosen. Example: with answer A,C and A and B chosen, A gets state 1, B gets 3 and C
			// gets 2, and one wrong is counted.
			if (isRight && currentOptionSelects[i]) {
				resultState = 1;
			} else if (isRight && !currentOptionSelects[i]) {
				resultState = 2;
				isCurrentIssueRight = false;
			} else if(!isRight && currentOptionSelects[i]) {
				resultState = 3;
				isCurrentIssueRight = false;
			} else {
				resultState = 0;
			}
			// Grading clears the selection highlight and swaps each option's id text for an icon
			// and a colour that match its state.
			View view = optionLayout.getChildAt(i);
			view.setBackgroundColor(Color.WHITE);
			ImageView imageIndex = (ImageView) view.findViewById(R.id.image_option);
			TextView textIndex = (TextView) view.findViewById(R.id.text_option_number);
			TextView textOption = (TextView) view.findViewById(R.id.text_option);
			switch (resultState) {
			case 0:
				imageIndex.setVisibility(View.INVISIBLE);
				textIndex.setVisibility(View.VISIBLE);
				break;
			case 1:
				imageIndex.setVisibility(View.VISIBLE);
				textIndex.setVisibility(View.INVISIBLE);
				imageIndex.setImageResource(R.drawable.check_right);
				textOption.setTextColor(0xff7acb43);
				break;
			case 2:
				imageIndex.setVisibility(View.VISIBLE);
				textIndex.setVisibility(View.INVISIBLE);
				imageIndex.setImageResource(R.drawable.check_no_select);
				textOption.setTextColor(0xffd95550);
				break;
			case 3:
				imageIndex.setVisibility(View.VISIBLE);
				textIndex.setVisibility(View.INVISIBLE);
				imageIndex.setImageResource(R.drawable.check_wrong);
				textOption.setTextColor(0xffd95550);
			default:
				break;
			}
		}
		if (isCurrentIssueRight) {
			rightNum++;
		} else {
			wrongNum++;
		}
		showCurrentIssueResult = true;
	}

	protected void requestRestul() {
		// Like showNext: the last issue needs an answer, and only the first tap submits.
		if (TextUtils.isEmpty(answers[index])) {
			this.showTip(R.string.answer_question_answer_current);
			return;
		}
		if (showCurrentIssueResult) {
			return;
		}
		// The last issue is graded and counted before sending, and the half-second delay lets the
		// grading show first.
		showCurrentIssueResult();
		refreshStates();
		optionLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				sendResult();
			}
		}, 500);
	}

	protected void sendResult() {
		startLoading();
		try {
			// The posted body is the user-id object plus an answers field holding a JSON string
			// that maps each issue id to its answer.
			JSONObject params = ParamsUtil.getUserIdObject(this);
			JSONObject answerObj = new JSONObject();
			for (int i = 0; i < number; i++) {
				IssuesModel issuesModel = issuesModels.get(i);
				answerObj.put(issuesModel.getiId(), answers[i]);
			}
			params.put("answers", answerObj.toString());
			PostRequest postRequest = new PostRequest(UrlConstant.getQuestionAnswerUrl(questionModel.getId()), new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// A response that arrives after the activity has begun finishing is dropped.
					if (!isFinishing()) {
						cancelLoading();
						Log.e("TAG", "response : " + response);
						final AnswerResultResponse basicResponse = FastJsonUtil.fromJson(response, AnswerResultResponse.class);
						if (basicResponse.isOk()) {
							try {
								final AnswerResultDialog mAnswerResultDialog = new AnswerResultDialog(AnswerQuestionActivity.this);
								mAnswerResultDialog.setMoney(basicResponse.getData().getCoins());
								mAnswerResultDialog.setTip(basicResponse.getData().getMessage());
								mAnswerResultDialog.setOnConfimClick(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mAnswerResultDialog.dismiss();
										// Calling super.onBackPressed skips this class's
										// confirmation dialog, so confirming leaves at once.
										AnswerQuestionActivity.super.onBackPressed();
									}
								});
								mAnswerResultDialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(AnswerQuestionActivity.this)
							.setTitle(R.string.answer_question_dialog_title)
							.setCancelable(false)
							.setMessage(basicResponse.getError())
							.setPositiveButton(R.string.answer_question_dialog_ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AnswerQuestionActivity.super.onBackPressed();
								}
							});
							try {
								builder.create().show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					cancelLoading();
					showTip(R.string.error_net);
				}
			});
			postRequest.setPostContent(params);
			VolleyController.mQueue.add(postRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void refreshStates() {
		// The counter shows a 1-based position, so index 2 of 5 reads 3/5; on the last issue the
		// button text becomes finish.
		textIndex.setText((index+1)+"/"+number);
		textRightNum.setText(getString(R.string.answer_question_right) + rightNum);
		textWrongNum.setText(getString(R.string.answer_question_wrong) + wrongNum);
		if (index == number - 1) {
			nextBtn.setText(R.string.answer_question_finish);
		} else {
			nextBtn.setText(R.string.answer_question_next);
		}
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(R.string.answer_question_dialog_title);
		mBuilder.setMessage(R.string.answer_question_quit_tip);
		mBuilder.setPositiveButton(R.string.answer_question_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AnswerQuestionActivity.super.onBackPressed();
			}
		});
		mBuilder.setNegativeButton(R.string.answer_question_no, null);
		mBuilder.show();
	}

	protected void initViews() {
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		nextBtn = (TextView) findViewById(R.id.textNext);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the last issue the button submits instead of advancing.
				if (index >= number - 1) {
					requestRestul();
				} else {
					showNext();
				}
			}
		});
		textContent = (TextView) findViewById(R.id.question_content);
		optionLayout = (LinearLayout) findViewById(R.id.linear_options);
		textIndex = (TextView) findViewById(R.id.text_number);
		textWrongNum = (TextView) findViewById(R.id.text_wrong_num);
		textRightNum = (TextView) findViewById(R.id.text_right_num);
	}
}

/*
 * Shows an untitled dialog that reports the result of an answer. The constructor inflates the
 * layout and looks up its views, so the setters can be used right after construction. setMoney
 * chooses a fail or success background and shows the amount with a unit. setOnConfimClick attaches
 * the caller's listener to the share view.
 */
package com.misafen.hitbeans.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.misafen.hitbeans.R;

public class AnswerResultDialog extends Dialog {
	TextView textMoney;
	TextView textTip;
	ImageView imageBg;
    public AnswerResultDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_answer_result);
        // Back presses cannot close the dialog, so it stays open until code dismisses it, for
        // example from the listener passed to setOnConfimClick.
        setCancelable(false);
        initViews();
    }

    protected void initViews() {
    	textMoney = (TextView)findViewById(R.id.text_money);
    	textTip = (TextView)findViewById(R.id.text_tip);
    	imageBg = (ImageView)findViewById(R.id.image_bg);
    }
    
    public void setMoney(int num)
    {
    	// Only exactly zero counts as a wrong answer; any other value, negatives included, gets
    	// the success background.
    	if(num==0)
    	{
    		imageBg.setImageResource(R.drawable.answer_fail_dialog_bg);//答错
    	}else{
    		imageBg.setImageResource(R.drawable.answer_success_dialog_bg);
    	}
    	// For example, 5 is shown as "5" followed by the localized unit string.
    	textMoney.setText(num+getContext().getString(R.string.answer_question_unit));
    }
    public void setTip(String tip)
    {
    	textTip.setText(tip);
    }
    
    /**
     * The listener goes on the text_share view, and this class does not dismiss the dialog when
     * that view is clicked.
     */
    public void setOnConfimClick(android.view.View.OnClickListener mOnClickListener)
    {
    	findViewById(R.id.text_share).setOnClickListener(mOnClickListener);
    }

}

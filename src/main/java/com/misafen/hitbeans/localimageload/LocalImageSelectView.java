/*
 * A badge overlay made of a background image with a centered white number. It starts hidden;
 * setNumber shows it with a number, and unSelect hides it again. Hiding uses INVISIBLE, so the
 * badge keeps its layout space.
 */
package com.misafen.hitbeans.localimageload;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misafen.hitbeans.R;

public class LocalImageSelectView extends RelativeLayout {




    public LocalImageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addViews();
    }

    public LocalImageSelectView(Context context) {
        this(context, null);
    }


    protected void addViews(){
        ImageView imageBg = new ImageView(getContext());
        imageBg.setImageResource(R.drawable.bg_select_num);
        addView(imageBg);

        mNumber = new TextView(getContext());
        mNumber.setTextColor(Color.WHITE);
        mNumber.setTextSize(16.0f);
        mNumber.setText("");
        LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(mNumber, mLayoutParams);
        // The badge starts hidden, before any number is set.
        unSelect();
    }

    TextView mNumber;

    public void setNumber(int number){
        setVisibility(VISIBLE);
        // The number is shown as plain decimal text, for example 3 gives "3".
        mNumber.setText("" + number);
    }

    public void unSelect(){
        setVisibility(INVISIBLE);
    }
}

/*
 * Hosts a search screen that loads one of two result fragments according to the intent's KEY_TYPE
 * extra and sends it the typed keyword. A missing extra (-1) closes the screen at once.
 * TYPE_SEARCH (1) loads SearchNormalFragment and hides the type button. Any other value loads
 * SearchContactsFragment, and a dialog switches it between keyword and department matching. The
 * query button goes through startQuery to the current fragment's startQuery, and every exit path
 * (back button, tap on the empty view, system back) goes through the overridden onBackPressed so
 * it fades out.
 */
package com.misafen.hitbeans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misafen.hitbeans.fragments.BaseSearchFragment;
import com.misafen.hitbeans.fragments.SearchContactsFragment;
import com.misafen.hitbeans.fragments.SearchNormalFragment;

public class SearchActivity extends BaseActivity {
    
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final int TYPE_SEARCH = 1;
    public static final int TYPE_CONTACTS = 0;
    
    int type;
    
    /**
     * The fragment now in result_area. startQuery sends keywords to it, and the type dialog casts
     * it to SearchContactsFragment; that cast holds because the dialog is only wired up in
     * contacts mode.
     */
    BaseSearchFragment mSearchFragment;
    
    EditText mEditSearchKeyWord;

    View mBtnQuery;
    TextView mBtnType;
    
    View.OnClickListener mBtnTypeClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            final String[] items = new String[] { getString(R.string.search_contact),getString(R.string.search_department)};
            
            AlertDialog mAlertDialog = new AlertDialog.Builder(SearchActivity.this,AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.search_select_type)
                .setItems(items, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBtnType.setText(items[which]);
                        // Index 0 is the contact label and selects keyword matching; index 1 is
                        // the department label and selects department matching.
                        if(which == 0){
                            ((SearchContactsFragment)mSearchFragment).useKeyword();
                        }else{
                            ((SearchContactsFragment)mSearchFragment).useDepartment();
                        }
                    }
                })
                .create();
            mAlertDialog.show();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default for a missing extra and marks that no mode was given.
        type = getIntent().getIntExtra(KEY_TYPE, -1);
        if(type == -1){
            // This runs before setContentView, so no views or fragment are set up for this case.
            onBackPressed();
        }else{
            setContentView(R.layout.activity_search);
            
            mEditSearchKeyWord = (EditText) findViewById(R.id.edittext_keyword);
            mBtnQuery = findViewById(R.id.btn_query);
            mBtnType = (TextView) findViewById(R.id.btn_type);
            
            findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            
            mBtnQuery.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    startQuery();
                }
            });
            
            findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            
            // Only 1 loads the plain search; 0 and any other value fall through to the contacts
            // branch.
            if(type == TYPE_SEARCH){
                mBtnType.setVisibility(View.GONE);
                mSearchFragment = new SearchNormalFragment();
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.result_area, mSearchFragment)
                    .commitAllowingStateLoss();
            }else{
                mBtnType.setVisibility(View.VISIBLE);
                
                mBtnType.setText(R.string.search_contact);
                mBtnType.setOnClickListener(mBtnTypeClickListener);
                
                // The fragment is put in department mode before it is attached and in keyword mode
                // right after. It ends in keyword mode, which matches the contact label set above.
                SearchContactsFragment mSearchContactsFragment = new SearchContactsFragment();
                mSearchContactsFragment.useDepartment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.result_area, mSearchContactsFragment)
                        .commitAllowingStateLoss();
                mSearchFragment = mSearchContactsFragment;
                
                ((SearchContactsFragment)mSearchFragment).useKeyword();
                
            }
            
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which finishes the activity, so the exit uses a fade in both
        // directions.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected void startQuery() {
        String keyword = mEditSearchKeyWord.getText().toString();
        // Empty input is ignored, so pressing query with a blank field does nothing.
        if(!TextUtils.isEmpty(keyword)){
            if(mSearchFragment != null){
                mSearchFragment.startQuery(keyword);
            }
        }
    }
}

/*
 * Shows the personal center of another user by hosting a CenterFragment built for the UserModel
 * passed in the KEY_USER_INFO intent extra. A result for request code 10010 that returns RESULT_OK
 * makes the fragment reload through checkout, and any other result is ignored.
 */
package com.misafen.hitbeans;

import android.content.Intent;
import android.os.Bundle;

import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.fragments.CenterFragment;

public class WorkmateCenterActivity extends BaseActivity{
    public static final String KEY_USER_INFO = "KEY_USER_INFO";
    CenterFragment mCenterFragment;
    UserModel mUserModel;
    UserInfoController mUserInfoController;

    protected void getUserFromIntent(){
        Intent it = getIntent();
        mUserModel = (UserModel)it.getSerializableExtra(KEY_USER_INFO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the user first because the fragment is built from it just below.
        getUserFromIntent();
        setContentView(R.layout.activity_workmate_center);
        mCenterFragment = CenterFragment.getInstance(mUserModel, true);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, mCenterFragment).commitAllowingStateLoss();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10010 with RESULT_OK triggers a reload. Every other result falls
        // through with no action.
        if(requestCode == 10010 && resultCode == RESULT_OK){
            //重新刷新
            mCenterFragment.checkout();
            return;
        }
    }
}

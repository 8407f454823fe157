/*
 * Shows content related to one tag, whose id and name come from the intent, in a three-page
 * ViewPager of HomeFragment instances sorted by time, hot and like. Each page's fragment gets the
 * tag's relation URL and a sort parameter from getParams. Tab clicks move the pager, and each page
 * change calls setState to recolor the titles and move the underline. The publish button opens a
 * popup for logged-in users and records the tag as the publish target; users who are not logged in
 * are sent to login. On resume, the shared MainActivity.needRefresh flag is consumed and the
 * current page is refreshed.
 */
package com.misafen.hitbeans;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.fragments.HomeFragment;
import com.misafen.hitbeans.setting.UrlConstant;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.view.PublishPopupwindow;

import java.util.HashMap;

public class RelationActivity extends BaseActivity{
	
	/**
	 * Intent extra keys read by getTagId.
	 */
	public static final String KEY_TAG_ID = "KEY_TAG_ID";
	
	public static final String KEY_TAG_NAME = "KEY_TAG_NAME";
	
	String tag_id;
	
	String tag_name;
	
	ViewPager mViewPager;
	
	RelationPagerAdapter mRelationPagerAdapter;
	
	UserInfoController mUserInfoController;
	
	PublishPopupwindow mPublishPopupwindow;
	
	/**
	 * Must run before the title is set from tag_name and before getItem builds fragments from
	 * tag_id.
	 */
	protected void getTagId(){
		tag_id = getIntent().getStringExtra(KEY_TAG_ID);
		tag_name = getIntent().getStringExtra(KEY_TAG_NAME);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse slide animation when leaving.
		overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserInfoController = new UserInfoController(this);
		getTagId();
		setContentView(R.layout.activity_relation);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(tag_name);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mRelationPagerAdapter = new RelationPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mRelationPagerAdapter);
		mViewPager.setCurrentItem(0);
		// Called directly so page 0's tab is highlighted on start, not only after a page change.
		setState(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				setState(index);
			}
		});
		
		this.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Tabs map to pages as follows: like goes to page 2, time to page 0, and rate to page 1,
		// which is the hot page.
		this.findViewById(R.id.tab_like).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(2);
			}
		});
		
		this.findViewById(R.id.tab_time).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});
		
		this.findViewById(R.id.tab_rate).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
		
		this.findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}
	
	/**
	 * Opens the popup only when none is showing and the user is logged in. A logged-in tap while
	 * the popup is open does nothing, and a tap from a user who is not logged in goes to login.
	 * The dismiss listener clears the field so the next tap can open a new popup. Each time the
	 * popup opens, the tag id and name are written to PublishContentActivity's static targets.
	 */
	protected void publish(){
		if(mPublishPopupwindow == null && mUserInfoController.isUserLogin()){
			mPublishPopupwindow = new PublishPopupwindow(this, findViewById(R.id.content).getHeight(), 0);
			mPublishPopupwindow.showAtLocation((View) findViewById(R.id.bottom_bar),
					Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			mPublishPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					mPublishPopupwindow = null;
				}
			});
			PublishContentActivity.tagIdTarget = tag_id;
			PublishContentActivity.tagNameTarget = tag_name;
		}else if(!mUserInfoController.isUserLogin()){
			ForwardUtil.toLogin(this);
		}
	}
	
	/**
	 * Highlights the tab for the given page. Page 0 colors tab3 and shows its underline, page 1
	 * does the same for tab2, and page 2 for tab1; the other two tabs take the title color and
	 * hide their underlines. Any other value changes nothing.
	 */
	protected void setState(int state){
		switch (state) {
		case 0:
			((TextView) findViewById(R.id.tab3_text)).setTextColor(getResources().getColor(R.color.headerbar_bg));
			((TextView) findViewById(R.id.tab2_text)).setTextColor(getResources().getColor(R.color.tab_title_color));
			((TextView) findViewById(R.id.tab1_text)).setTextColor(getResources().getColor(R.color.tab_title_color));
			findViewById(R.id.tab3_underline).setVisibility(View.VISIBLE);
			findViewById(R.id.tab2_underline).setVisibility(View.INVISIBLE);
			findViewById(R.id.tab1_underline).setVisibility(View.INVISIBLE);
			break;
	
		case 1:
			((TextView) findViewById(R.id.tab2_text)).setTextColor(getResources().getColor(R.color.headerbar_bg));
			((TextView) findViewById(R.id.tab1_text)).setTextColor(getResources().getColor(R.color.tab_title_color));
			((TextView) findViewById(R.id.tab3_text)).setTextColor(getResources().getColor(R.color.tab_title_color));
			findViewById(R.id.tab2_underline).setVisibility(View.VISIBLE);
			findViewById(R.id.tab1_underline).setVisibility(View.INVISIBLE);
			findViewById(R.id.tab3_underline).setVisibility(View.INVISIBLE);
			break;
	
		case 2:
			((TextView) findViewById(R.id.tab1_text)).setTextColor(getResources().getColor(R.color.headerbar_bg));
			((TextView) findViewById(R.id.tab2_text)).setTextColor(getResources().getColor(R.color.tab_title_color));
			((TextView) findViewById(R.id.tab3_text)).setTextColor(getResources().getColor(R.color.tab_title_color));
			findViewById(R.id.tab1_underline).setVisibility(View.VISIBLE);
			findViewById(R.id.tab2_underline).setVisibility(View.INVISIBLE);
			findViewById(R.id.tab3_underline).setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	protected String getUrl(String tagId){
		return UrlConstant.getOneTagRelationUrl(tagId);
	}
	
	/**
	 * Maps a HomeFragment relation type to its sort value. Any other type gives an empty map.
	 */
	protected HashMap<String, String> getParams(int type){
		HashMap<String, String> params = new HashMap<String, String>();
		switch (type) {
		case HomeFragment.TYPE_RELATION_LIKE:
			params.put("sort", "like");
			break;
		case HomeFragment.TYPE_RELATION_HOT:
			params.put("sort", "hot");
			break;
		case HomeFragment.TYPE_RELATION_TIME:
			params.put("sort", "time");
			break;

		default:
			break;
		}
		return params;
	}
	
	class RelationPagerAdapter extends FragmentPagerAdapter{
		
		/**
		 * Kept so onResume can refresh the current page. A slot is filled when the pager makes
		 * that page, or takes it back from the fragments restored with a recreated activity.
		 */
		public HomeFragment[] mHomeFragments = new HomeFragment[3];
		
		public RelationPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			mHomeFragments[position] = (HomeFragment) super.instantiateItem(container, position);
			return mHomeFragments[position];
		}

		@Override
		public Fragment getItem(int position) {
			Log.e("TAG", "arg0 : " + position);
			Fragment mFragment = null;
			switch (position) {
			case 0:
				mHomeFragments[position] = HomeFragment.getInstance(HomeFragment.TYPE_RELATION_TIME, getUrl(tag_id), getParams(HomeFragment.TYPE_RELATION_TIME));
				mFragment = mHomeFragments[position];
				break;
			case 1:
				mHomeFragments[position] = HomeFragment.getInstance(HomeFragment.TYPE_RELATION_HOT, getUrl(tag_id), getParams(HomeFragment.TYPE_RELATION_HOT));
				mFragment = mHomeFragments[position];
				break;
			case 2:
				mHomeFragments[position] = HomeFragment.getInstance(HomeFragment.TYPE_RELATION_LIKE, getUrl(tag_id), getParams(HomeFragment.TYPE_RELATION_LIKE));
				mFragment = mHomeFragments[position];
				break;
				
			}
			return mFragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (MainActivity.needRefresh) {
			// The flag is cleared before the refresh, so a single resume consumes it even when the
			// current page cannot be refreshed.
			MainActivity.needRefresh = false;
			// A page the pager has not made yet loads when its view is made.
			if (mRelationPagerAdapter != null && mRelationPagerAdapter.mHomeFragments[mViewPager
					.getCurrentItem()] != null) {
				mRelationPagerAdapter.mHomeFragments[mViewPager
						.getCurrentItem()].refresh();
			}
		}
	}
	
}

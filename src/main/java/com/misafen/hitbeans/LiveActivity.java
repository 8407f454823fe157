/*
 * Shows three pages of HomeFragment lists in a ViewPager with a tab row above it. All pages load
 * from the same live URL and differ only in the request params built by getParams.
 * LivePagerAdapter creates the fragments and stores them in three fields, and instantiateItem
 * stores them again when they are restored, so the page listener and the tab clicks can reach
 * them. Selecting a page highlights its tab text and underline and asks that page's fragment to
 * refresh. The tab views only move the pager, except the department tab, which opens a selection
 * dialog when tapped while its own page is shown.
 */
package com.misafen.hitbeans;

import com.misafen.hitbeans.setting.UrlConstant;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misafen.hitbeans.fragments.HomeFragment;

import java.util.HashMap;

public class LiveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        final ViewPager mViewPager=(ViewPager)findViewById(R.id.viewpager);
        // A limit of 2 keeps all three pages alive, so each fragment built in getItem stays
        // created.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new LivePagerAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every fragment is told the selected page and can compare it with the index it
                // was given through setIndex. A recreated pager restores its page before it makes
                // the pages, so a fragment may not be there yet (instantiateItem keeps it then).
                if (mNormalFragment != null) mNormalFragment.setCurrentIndex(position);
                if (mDepartmentFragment != null) mDepartmentFragment.setCurrentIndex(position);
                if (mOfficaFragment != null) mOfficaFragment.setCurrentIndex(position);
                // Page 0 is the official list, 1 the department list and 2 the staff list,
                // matching the tab_offic, tab_department and tab_staff clicks below. Each case
                // colours its own tab with headerbar_bg and the other two with tab_title_color.
                // Example: selecting page 2 colours tab3, shows only tab3_underline and refreshes
                // mNormalFragment.
                switch (position){
                    case 0:
                        ((TextView)findViewById(R.id.tab1_text)).setTextColor(getResources().getColor(R.color.headerbar_bg));
                        ((TextView)findViewById(R.id.tab2_text)).setTextColor(getResources().getColor(R.color.tab_title_color));
                        ((TextView)findViewById(R.id.tab3_text)).setTextColor(getResources().getColor(R.color.tab_title_color));
                        findViewById(R.id.tab1_underline).setVisibility(View.VISIBLE);
                        findViewById(R.id.tab2_underline).setVisibility(View.INVISIBLE);
                        findViewById(R.id.tab3_underline).setVisibility(View.INVISIBLE);
                        if (mOfficaFragment != null) mOfficaFragment.refresh();
                        break;
                    case 1:
                        ((TextView)findViewById(R.id.tab2_text)).setTextColor(getResources().getColor(R.color.headerbar_bg));
                        ((TextView)findViewById(R.id.tab1_text)).setTextColor(getResources().getColor(R.color.tab_title_color));
                        ((TextView)findViewById(R.id.tab3_text)).setTextColor(getResources().getColor(R.color.tab_title_color));
                        findViewById(R.id.tab2_underline).setVisibility(View.VISIBLE);
                        findViewById(R.id.tab1_underline).setVisibility(View.INVISIBLE);
                        findViewById(R.id.tab3_underline).setVisibility(View.INVISIBLE);
                        // The department page is refreshed through refreshDepartment rather than
                        // refresh.
                        if (mDepartmentFragment != null) mDepartmentFragment.refreshDepartment();
                        break;
                    case 2:
                        ((TextView)findViewById(R.id.tab3_text)).setTextColor(getResources().getColor(R.color.headerbar_bg));
                        ((TextView)findViewById(R.id.tab2_text)).setTextColor(getResources().getColor(R.color.tab_title_color));
                        ((TextView)findViewById(R.id.tab1_text)).setTextColor(getResources().getColor(R.color.tab_title_color));
                        findViewById(R.id.tab3_underline).setVisibility(View.VISIBLE);
                        findViewById(R.id.tab2_underline).setVisibility(View.INVISIBLE);
                        findViewById(R.id.tab1_underline).setVisibility(View.INVISIBLE);
                        if (mNormalFragment != null) mNormalFragment.refresh();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.tab_department).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page must be read before setCurrentItem, since afterwards it is always 1. A
                // tap while the department page is shown opens the department picker; a tap from
                // another page refreshes the list.
                boolean showDialog=false;
                if(mViewPager.getCurrentItem()==1){
                    showDialog=true;
                }
                mViewPager.setCurrentItem(1);
                if(showDialog) {
                    if (mDepartmentFragment != null) {
                        mDepartmentFragment.showDepartmentsSeletctDialog();
                    }
                }
                else{
                    if (mDepartmentFragment != null) {
                        mDepartmentFragment.refreshDepartment();
                    }
                }
            }
        });
        findViewById(R.id.tab_offic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        findViewById(R.id.tab_staff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }



    /**
     * One URL serves all three pages; getParams tells them apart.
     */
    protected String getUrl() {
        return UrlConstant.LIVE_URL;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
    }

    /**
     * FragmentPagerAdapter keeps each created fragment in the FragmentManager, so getItem runs
     * once per position unless the fragments are gone. The fields it sets are the activity's only
     * handles to the pages.
     */
    class LivePagerAdapter extends FragmentPagerAdapter{

        public LivePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment=null;
            switch (position){
                case 0:
                    // Page 0 is created with type TYPE_LIVE_NORMAL, but its params come from
                    // TYPE_LIVE_OFFICAL, so it requests type=offi.
                    mOfficaFragment =HomeFragment.getInstance(HomeFragment.TYPE_LIVE_NORMAL,getUrl(),getParams(HomeFragment.TYPE_LIVE_OFFICAL));
                    // setIndex gives the fragment its own position; setCurrentIndex(0) tells it
                    // the pager starts on page 0.
                    mOfficaFragment.setIndex(0);
                    mOfficaFragment.setCurrentIndex(0);
                    fragment= mOfficaFragment;
                    break;
                case 1:
                    mDepartmentFragment =HomeFragment.getInstance(HomeFragment.TYPE_LIVE_DEPARTMENT,getUrl(),getParams(HomeFragment.TYPE_LIVE_DEPARTMENT));
                    mDepartmentFragment.setIndex(1);
                    mDepartmentFragment.setCurrentIndex(0);
                    fragment= mDepartmentFragment;
                    break;
                case 2:
                    // Page 2 gets no starting current index here, only the ones sent later by
                    // onPageSelected.
                    mNormalFragment =HomeFragment.getInstance(HomeFragment.TYPE_LIVE_NORMAL,getUrl(),getParams(HomeFragment.TYPE_LIVE_NORMAL));
                    mNormalFragment.setIndex(2);
                    fragment= mNormalFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated screen gets its restored fragments here without getItem.
            HomeFragment fragment = (HomeFragment) super.instantiateItem(container, position);
            // Any position other than 0 or 1 maps to the normal page; getCount keeps positions
            // within 0 to 2.
            if (position == 0) {
                mOfficaFragment = fragment;
            } else if (position == 1) {
                mDepartmentFragment = fragment;
            } else {
                mNormalFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Set by getItem or instantiateItem and null until the pager has made that page, which is why
     * every use is null-checked.
     */
    HomeFragment mOfficaFragment;
    HomeFragment mDepartmentFragment;
    HomeFragment mNormalFragment;


    // type: 4 live posts, 5 official posts, 6 department posts
    protected HashMap<String, String> getParams(int type){
        // A type outside the switch yields an empty map. Example: TYPE_LIVE_DEPARTMENT gives
        // sort=time and type=depa.
        HashMap<String, String> params=new HashMap<String, String>();
        switch (type){
            case HomeFragment.TYPE_LIVE_NORMAL:
                params.put("sort","time");
                params.put("type","live");
                break;
            case HomeFragment.TYPE_LIVE_OFFICAL:
                params.put("sort","time");
                params.put("type","offi");
                break;
            case HomeFragment.TYPE_LIVE_DEPARTMENT:
                params.put("sort","time");
                params.put("type","depa");
                break;
        }
        return params;
    }
}

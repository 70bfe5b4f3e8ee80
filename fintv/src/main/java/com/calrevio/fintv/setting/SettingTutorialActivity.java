/*
 * Shows a swipeable tutorial of seven pages with a row of seven dots marking the current page.
 * onCreate sets the skin background and gives the ViewPager an adapter that builds each page as a
 * SettingTutorialPager. It then looks up the dots and back button. A page-change listener keeps
 * the dots in step with the pager. Pages here are built with the welcome button off, and the back
 * button just finishes this activity.
 */
package com.calrevio.fintv.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calrevio.fintv.R;

public class SettingTutorialActivity extends FragmentActivity {
	
	/**
	 * Page count returned by the adapter; it matches the seven dot views, and onPageSelected
	 * handles positions 0 to 6.
	 */
	private static final int NUM_PAGES = 7;
	
	private ViewGroup mainBG;
	private AppSetting appSetting;
	
	private ImageButton settingBackBtn;
	/**
	 * One dot per page, in page order.
	 */
	private ImageView dotImageView1,dotImageView2,dotImageView3,dotImageView4,dotImageView5,dotImageView6,dotImageView7;
	private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_tutorial_layout);
		
		appSetting = AppSetting.getSetting(this);
		
		mainBG = (ViewGroup)findViewById(R.id.mainBG);
		mainBG.setBackgroundResource(appSetting.getSkinRes());
		
		mPager = (ViewPager) findViewById(R.id.pager);
        // getSupportFragmentManager is needed because the pages are support-library fragments.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        
        settingBackBtn = (ImageButton)findViewById(R.id.settingBackBtn);
        dotImageView1 = (ImageView)findViewById(R.id.dotImageView1);
        dotImageView2 = (ImageView)findViewById(R.id.dotImageView2);
        dotImageView3 = (ImageView)findViewById(R.id.dotImageView3);
        dotImageView4 = (ImageView)findViewById(R.id.dotImageView4);
        dotImageView5 = (ImageView)findViewById(R.id.dotImageView5);
        dotImageView6 = (ImageView)findViewById(R.id.dotImageView6);
        dotImageView7 = (ImageView)findViewById(R.id.dotImageView7);
        
        // onPageSelected is not called for the page shown at start, so until the first page change
        // the dots keep the images set in the layout.
        mPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Resets every dot before darkening one, so the previous page's dot never stays
				// dark; moving from page 2 to 3 gives position 3, all seven reset, then
				// dotImageView4 turns black.
				dotImageView1.setImageResource(R.drawable.bottombar_dot);
	            dotImageView2.setImageResource(R.drawable.bottombar_dot);
	            dotImageView3.setImageResource(R.drawable.bottombar_dot);
	            dotImageView4.setImageResource(R.drawable.bottombar_dot);
	            dotImageView5.setImageResource(R.drawable.bottombar_dot);
	            dotImageView6.setImageResource(R.drawable.bottombar_dot);
	            dotImageView7.setImageResource(R.drawable.bottombar_dot);
	            
				if(position == 0){
					dotImageView1.setImageResource(R.drawable.bottombar_dot_black);
				}else if(position == 1){
					dotImageView2.setImageResource(R.drawable.bottombar_dot_black);
				}else if(position == 2){
					dotImageView3.setImageResource(R.drawable.bottombar_dot_black);
				}else if(position == 3){
					dotImageView4.setImageResource(R.drawable.bottombar_dot_black);
				}else if(position == 4){
					dotImageView5.setImageResource(R.drawable.bottombar_dot_black);
				}else if(position == 5){
					dotImageView6.setImageResource(R.drawable.bottombar_dot_black);
				}else if(position == 6){
					dotImageView7.setImageResource(R.drawable.bottombar_dot_black);
				}

			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
        });
        
        settingBackBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SettingTutorialActivity.this.finish();
			}
		});
        
	}
	
	/**
	 * FragmentStatePagerAdapter drops fragments that go off screen and keeps only their saved
	 * state, so getItem must be able to rebuild any page from its position alone.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // false keeps the welcome button hidden, even on the last page.
            return SettingTutorialPager.newInstance(position, false);
        }
        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

}

/*
 * Shows a seven-page swipeable tutorial with a row of seven dot indicators. A
 * FragmentStatePagerAdapter creates a SettingTutorialPager fragment for each index. When a page is
 * selected, the listener resets every dot to visible and plain, blackens the dot for that index,
 * and hides the whole row on the last page. NUM_PAGES, the seven dot fields and the index checks
 * must stay in step.
 */
package com.calrevio.fintv.landing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.calrevio.fintv.R;
import com.calrevio.fintv.setting.SettingTutorialPager;

public class LandingTutorialFragmentActivity extends FragmentActivity 
{
    /**
     * The number of pages (Fragments) to render.
     */
    private static final int NUM_PAGES = 7;

    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * to access previous and next tutorial pages.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    
    private PagerAdapter mPagerAdapter;
    
    /**
     * One dot per page: dotImageView1 marks index 0, and so on up to dotImageView7 for index 6.
     */
    private ImageView dotImageView1;
    private ImageView dotImageView2;
    private ImageView dotImageView3;
    private ImageView dotImageView4;
    private ImageView dotImageView5;
    private ImageView dotImageView6;
    private ImageView dotImageView7;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout must contain the pager and all seven dot ids, otherwise the lookups below
        // return null and the page listener fails.
        setContentView(R.layout.landing_tutorial_layout);

        mPager = (ViewPager) findViewById(R.id.pager);
        // The state adapter can destroy off-screen fragments while keeping their saved state, and
        // getItem builds a new fragment whenever one is needed again.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        
        dotImageView1 = (ImageView) findViewById(R.id.dotImageView1);
        dotImageView2 = (ImageView) findViewById(R.id.dotImageView2);
        dotImageView3 = (ImageView) findViewById(R.id.dotImageView3);
        dotImageView4 = (ImageView) findViewById(R.id.dotImageView4);
        dotImageView5 = (ImageView) findViewById(R.id.dotImageView5);
        dotImageView6 = (ImageView) findViewById(R.id.dotImageView6);
        dotImageView7 = (ImageView) findViewById(R.id.dotImageView7);
        
        // The dots keep their look from the layout until the first page change, because this
        // listener runs only when a page is selected.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
        {
			
			@Override
			public void onPageSelected(int index) 
			{
				// All dots are made visible first because index 6 hides them; swiping back from
				// the last page to index 5 has to show them again.
				dotImageView1.setVisibility(View.VISIBLE);
				dotImageView2.setVisibility(View.VISIBLE);
				dotImageView3.setVisibility(View.VISIBLE);
				dotImageView4.setVisibility(View.VISIBLE);
				dotImageView5.setVisibility(View.VISIBLE);
				dotImageView6.setVisibility(View.VISIBLE);
				dotImageView7.setVisibility(View.VISIBLE);
				
				// Every dot is reset to the plain image so that only the current page's dot ends
				// up black.
				dotImageView1.setImageResource(R.drawable.bottombar_dot);
				dotImageView2.setImageResource(R.drawable.bottombar_dot);
				dotImageView3.setImageResource(R.drawable.bottombar_dot);
				dotImageView4.setImageResource(R.drawable.bottombar_dot);
				dotImageView5.setImageResource(R.drawable.bottombar_dot);
				dotImageView6.setImageResource(R.drawable.bottombar_dot);
				dotImageView7.setImageResource(R.drawable.bottombar_dot);
				
				if(index == 0)
				{
					dotImageView1.setImageResource(R.drawable.bottombar_dot_black);
				}
				else if(index == 1)
				{
					dotImageView2.setImageResource(R.drawable.bottombar_dot_black);
				}
				else if(index == 2)
				{
					dotImageView3.setImageResource(R.drawable.bottombar_dot_black);
				}
				else if(index == 3)
				{
					dotImageView4.setImageResource(R.drawable.bottombar_dot_black);
				}
				else if(index == 4)
				{
					dotImageView5.setImageResource(R.drawable.bottombar_dot_black);
				}
				else if(index == 5)
				{
					dotImageView6.setImageResource(R.drawable.bottombar_dot_black);
				}
				else if(index == 6)
				{
					dotImageView1.setVisibility(View.GONE);
					dotImageView2.setVisibility(View.GONE);
					dotImageView3.setVisibility(View.GONE);
					dotImageView4.setVisibility(View.GONE);
					dotImageView5.setVisibility(View.GONE);
					dotImageView6.setVisibility(View.GONE);
					dotImageView7.setVisibility(View.GONE);
				}
			}
			
			// Scroll callbacks are required by the interface but are not used.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) 
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) 
			{
				
			}
		});

    }

    /**
     * A simple pager adapter that represents NUM_PAGES SettingTutorialPager objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter 
    {
        public ScreenSlidePagerAdapter(FragmentManager fm) 
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) 
        {
            // A new fragment is built from the page index, and the second argument is passed as
            // true for every page.
            return SettingTutorialPager.newInstance(position, true);
        }

        @Override
        public int getCount() 
        {
            // This count must match the seven dots and the index 6 check in the page listener.
            return NUM_PAGES;
        }
    }
}

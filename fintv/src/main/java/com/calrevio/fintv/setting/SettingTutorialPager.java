/*
 * One tutorial page whose image and welcome button depend on the index and flag passed to
 * newInstance. The values travel in the fragment's arguments Bundle, so they come back with the
 * fragment when the system recreates it. onCreate reads them back before onCreateView chooses the
 * image. On the last page, with the welcome flag set, the button opens LandingActivity and closes
 * the host activity.
 */
package com.calrevio.fintv.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrevio.fintv.R;
import com.calrevio.fintv.landing.LandingActivity;

public class SettingTutorialPager extends Fragment implements OnClickListener {
    
	/**
	 * Page index, expected 0 to 6; set only from the arguments in onCreate.
	 */
	int mNum;
	boolean showWelcome;

    /**
     * Use this instead of the constructor, because fields set directly would be lost when the
     * fragment is recreated.
     */
    public static SettingTutorialPager newInstance(int num, boolean showWelcome) {
    	SettingTutorialPager f = new SettingTutorialPager();

        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putBoolean("showWelcome", showWelcome);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to page 1 when there are no arguments.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        showWelcome = getArguments().getBoolean("showWelcome");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	ViewGroup rootView = (ViewGroup)inflater
                .inflate(R.layout.setting_tutorial_item, container, false);
        
        View tutorialWelcomeBtn = rootView.findViewById(R.id.tutorialWelcomeBtn);
        ImageView imageView = ((ImageView) rootView.findViewById(R.id.tutorialImageView));
        
        // Indices 0 to 5 show their image with the button hidden; 6 shows the last image and shows
        // the button only when showWelcome is true; any other index keeps what the layout sets.
        if(mNum == 0){
        	tutorialWelcomeBtn.setVisibility(View.GONE);
        	imageView.setImageResource(R.drawable.tutorial_01);
        }else if(mNum == 1){
        	tutorialWelcomeBtn.setVisibility(View.GONE);
        	imageView.setImageResource(R.drawable.tutorial_02);
        }else if(mNum == 2){
        	tutorialWelcomeBtn.setVisibility(View.GONE);
        	imageView.setImageResource(R.drawable.tutorial_03);
        }else if(mNum == 3){
        	tutorialWelcomeBtn.setVisibility(View.GONE);
        	imageView.setImageResource(R.drawable.tutorial_04);
        }else if(mNum == 4){
        	tutorialWelcomeBtn.setVisibility(View.GONE);
        	imageView.setImageResource(R.drawable.tutorial_05);
        }else if(mNum == 5){
        	tutorialWelcomeBtn.setVisibility(View.GONE);
        	imageView.setImageResource(R.drawable.tutorial_06);
        }else if(mNum == 6){
        	if(showWelcome){
        		tutorialWelcomeBtn.setVisibility(View.VISIBLE);
        	}else{
        		tutorialWelcomeBtn.setVisibility(View.GONE);
        	}
        	imageView.setImageResource(R.drawable.tutorial_07);
        }
        // The listener is set on every page, but a button with visibility GONE cannot be clicked.
        tutorialWelcomeBtn.setOnClickListener(this);

        return rootView;
    }

	/**
	 * Clears the first-init flag, opens LandingActivity, then finishes the host activity so back
	 * does not return to the tutorial.
	 */
	public void onClick(View v) {
		// go to Landing Activity
		(AppSetting.getSetting(getActivity())).setFirstInit(false);

		Intent intent = new Intent();
		intent.setClass(getActivity(), LandingActivity.class);
		startActivity(intent);

		getActivity().finish();
	}
	
}

/*
 * Lets the user choose one of three background skins and marks the current one with a check image
 * on its button. onCreate loads AppSetting and the font sizes. onCreateView paints the background
 * from the stored skin, marks the matching button and installs the handlers. Each skin button
 * stores its choice, commits it, repaints this screen and sends an APP_SETTING broadcast, so the
 * saved value, the visible background and the marked button stay in step.
 */
package com.calrevio.fintv.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrevio.fintv.R;

public class SettingSkinFragment extends Fragment {
	
	private AppSetting appSetting;
	
	private ViewGroup mainBG;

	private TextView settingTitleLabel, textView1;
	private ImageButton settingBackBtn, skinColorBtn1,skinColorBtn2,skinColorBtn3;
	
	private float normalFontSize,largeFontSize;
	public int tempTextSize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appSetting = AppSetting.getSetting(getActivity());
		tempTextSize = appSetting.getTextSize();
		Resources res = getActivity().getResources();
		normalFontSize = res.getDimension(R.dimen.setting_textsize_small);
		largeFontSize = res.getDimension(R.dimen.setting_textsize_large);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting_skin_fragment, container, false);
		
		settingTitleLabel = (TextView)v.findViewById(R.id.settingTitleLabel);
		textView1 = (TextView)v.findViewById(R.id.textView1);
		settingBackBtn = (ImageButton)v.findViewById(R.id.settingBackBtn);
		skinColorBtn1 = (ImageButton)v.findViewById(R.id.skinColorBtn1);
		skinColorBtn2 = (ImageButton)v.findViewById(R.id.skinColorBtn2);
		skinColorBtn3 = (ImageButton)v.findViewById(R.id.skinColorBtn3);
		
		mainBG = (ViewGroup)v.findViewById(R.id.mainBG);
		mainBG.setBackgroundResource(appSetting.getSkinRes());
		
		// Marks the button of the stored skin and clears the other two; any value other than
		// COLOR_1 or COLOR_2 falls into the last branch and marks the third button.
		if(appSetting.getSkin() == AppSetting.SKIN.COLOR_1.ordinal()){
			skinColorBtn1.setImageResource(R.drawable.topbar_confirm_btn);
			// Passing null removes any check image the button had, so only one button shows the
			// mark.
			skinColorBtn2.setImageBitmap(null);
			skinColorBtn3.setImageBitmap(null);
		}else if(appSetting.getSkin() == AppSetting.SKIN.COLOR_2.ordinal()){
			skinColorBtn2.setImageResource(R.drawable.topbar_confirm_btn);
			skinColorBtn1.setImageBitmap(null);
			skinColorBtn3.setImageBitmap(null);
		}else{
			skinColorBtn3.setImageResource(R.drawable.topbar_confirm_btn);
			skinColorBtn1.setImageBitmap(null);
			skinColorBtn2.setImageBitmap(null);
		}

		// Each handler keeps the same order: set the skin, commit, then read getSkinRes so the
		// background reflects the new choice, update the marks, and broadcast last.
		skinColorBtn1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appSetting.setSkin(AppSetting.SKIN.COLOR_1.ordinal());
				// Commit runs before the broadcast, so the choice is stored by the time the
				// APP_SETTING intent is sent.
				appSetting.commit();
				
				mainBG.setBackgroundResource(appSetting.getSkinRes());
				skinColorBtn1.setImageResource(R.drawable.topbar_confirm_btn);
				skinColorBtn2.setImageBitmap(null);
				skinColorBtn3.setImageBitmap(null);
				
				// The intent carries only the action string APP_SETTING and no extras; a receiver
				// has to read the setting itself.
				getActivity().sendBroadcast(new Intent("APP_SETTING"));
			}
		});
		skinColorBtn2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appSetting.setSkin(AppSetting.SKIN.COLOR_2.ordinal());
				appSetting.commit();
				
				mainBG.setBackgroundResource(appSetting.getSkinRes());
				skinColorBtn2.setImageResource(R.drawable.topbar_confirm_btn);
				skinColorBtn1.setImageBitmap(null);
				skinColorBtn3.setImageBitmap(null);
				
				getActivity().sendBroadcast(new Intent("APP_SETTING"));
			}
		});
		skinColorBtn3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appSetting.setSkin(AppSetting.SKIN.COLOR_3.ordinal());
				appSetting.commit();
				
				mainBG.setBackgroundResource(appSetting.getSkinRes());
				skinColorBtn3.setImageResource(R.drawable.topbar_confirm_btn);
				skinColorBtn1.setImageBitmap(null);
				skinColorBtn2.setImageBitmap(null);
				
				getActivity().sendBroadcast(new Intent("APP_SETTING"));
			}
		});
		
		
		settingBackBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		initTextSize();

		return v;
	}
	
	/**
	 * Only textView1 follows the text-size setting here; an unknown size value leaves its layout
	 * size.
	 */
	private void initTextSize(){
		if(tempTextSize == AppSetting.TEXTSIZE.NORMAL.ordinal()){
			// Pixel unit matches getDimension, which returns pixels already scaled.
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
		}else if(tempTextSize == AppSetting.TEXTSIZE.LARGE.ordinal()){
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
		}
	}

}

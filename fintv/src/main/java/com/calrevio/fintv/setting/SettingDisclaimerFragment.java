/*
 * Shows a screen with a title, two text blocks and a back button, and sizes the text blocks from
 * the app's stored text-size setting. onCreate reads that setting and both pixel font sizes before
 * any view exists. onCreateView then inflates the layout, applies the skin background, makes the
 * back button finish the host activity, and calls initTextSize, which needs both the views and the
 * values from onCreate.
 */
package com.calrevio.fintv.setting;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrevio.fintv.R;

public class SettingDisclaimerFragment extends Fragment {
	
	private ViewGroup mainBG;
	
	private TextView textView1, textView2, settingTitleLabel;
	private ImageButton settingBackBtn;
		
	private AppSetting appSetting;
	/**
	 * Ordinal of AppSetting.TEXTSIZE, read once in onCreate, so a later change to the stored
	 * setting does not reach this instance.
	 */
	public int tempTextSize;
	private float largeFontSize;
	private float normalFontSize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appSetting = AppSetting.getSetting(getActivity());
		tempTextSize = appSetting.getTextSize();

		Resources res = getActivity().getResources();
		// getDimension returns pixels, which is why initTextSize passes COMPLEX_UNIT_PX.
		normalFontSize = res.getDimension(R.dimen.setting_about_textsize_small);
        largeFontSize = res.getDimension(R.dimen.setting_about_textsize_large);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.setting_disclaimer_fragment, container, false);
		
		mainBG = (ViewGroup) v.findViewById(R.id.mainBG);
		mainBG.setBackgroundResource(appSetting.getSkinRes());
		
		settingTitleLabel = (TextView) v.findViewById(R.id.settingTitleLabel);
		textView1 = (TextView) v.findViewById(R.id.textView1);
		textView2 = (TextView) v.findViewById(R.id.textView2);
		settingBackBtn = (ImageButton) v.findViewById(R.id.settingBackBtn);

		
		settingBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the whole host activity rather than removing only this fragment.
				getActivity().finish();
			}
		});
		
		initTextSize();
		
		return v;
	}
	
	private void initTextSize() {
		// Any ordinal other than NORMAL or LARGE leaves both views at the size set in the layout.
		if(tempTextSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
		}else if(tempTextSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
		}
	}
}

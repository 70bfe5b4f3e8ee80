/*
 * Settings screen that lets the user write feedback and hand it to an email app. onCreate reads
 * the text-size choice and both font dimensions from AppSetting and resources before any view
 * exists. onCreateView then applies the skin background, wires the send and back buttons, and
 * sizes the text through initTextSize. The send handler reads the edit text at click time, so the
 * message holds whatever is typed when the button is pressed.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrevio.fintv.R;

public class SettingOpinionFragment extends Fragment{
	
	private AppSetting appSetting;
	
	private ViewGroup mainBG;
	
	private ImageButton settingBackBtn;
	private Button opinionSendBtn;
	private EditText opinionContentEditText;
	private TextView textView2;
	
	/**
	 * Pixel sizes from getDimension, already scaled for screen density; only initTextSize uses
	 * them.
	 */
	private float normalFontSize,largeFontSize;
	/**
	 * Ordinal of AppSetting.TEXTSIZE captured once in onCreate; a later change to the setting is
	 * not seen until the fragment is created again.
	 */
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
		View v = inflater.inflate(R.layout.setting_opinion_fragment, container, false);
		
		mainBG = (ViewGroup)v.findViewById(R.id.mainBG);
		mainBG.setBackgroundResource(appSetting.getSkinRes());
		
		textView2 = (TextView) v.findViewById(R.id.textView2);
		
		opinionContentEditText = (EditText)v.findViewById(R.id.opinionContentEditText);
		opinionSendBtn = (Button)v.findViewById(R.id.opinionSendBtn);
		opinionSendBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type narrows the chooser to apps that handle email.
				intent.setType("message/rfc822");
				// EXTRA_EMAIL takes an array of recipients, here a single fixed one.
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@company.example"});
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.submit_comments));
				intent.putExtra(Intent.EXTRA_TEXT, opinionContentEditText.getText().toString());
				SettingOpinionFragment.this.startActivity(Intent.createChooser(intent, getActivity().getString(R.string.send_email)));
			}
		});
		
		settingBackBtn = (ImageButton)v.findViewById(R.id.settingBackBtn);
		settingBackBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// Must run after the view lookups above, since it sets sizes on textView2 and the edit
		// text.
		initTextSize();

		return v;
	}
	
	/**
	 * Applies the stored size to the label and the input; a value matching neither NORMAL nor
	 * LARGE leaves the sizes from the layout.
	 */
	private void initTextSize(){
		if(tempTextSize == AppSetting.TEXTSIZE.NORMAL.ordinal()){
			// COMPLEX_UNIT_PX because getDimension already returned pixels; the default sp unit
			// would scale them a second time.
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			opinionContentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
		}else if(tempTextSize == AppSetting.TEXTSIZE.LARGE.ordinal()){
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			opinionContentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
		}
	}

}

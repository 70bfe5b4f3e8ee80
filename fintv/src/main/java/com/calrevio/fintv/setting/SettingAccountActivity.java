/*
 * Shows one row per share service and toggles that service's login from the row's button. The rows
 * are built in onCreate in accountNames order, and each row's index is also its service constant.
 * Every click, resume, activity result, dialog dismissal and Google+ connection change ends in
 * refreshAccounts, which asks each control's singleton whether it is logged in and rewrites the
 * row's state label and button text.
 */
package com.calrevio.fintv.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevio.fintv.BaseActivity;
import com.calrevio.fintv.R;
import com.calrevio.fintv.share.facebook.FacebookShareControl;
import com.calrevio.fintv.share.google_plus.GooglePlusShareControl;
import com.calrevio.fintv.share.linkedin.LinkedinShareControl;
import com.calrevio.fintv.share.qq_weibo.QQWeiboControl;
import com.calrevio.fintv.share.twitter.TwitterShareControl;
import com.facebook.Session;
import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Share accounts: one row per service with its state and a button that logs in or out through the
 * service's control in share/. The rows are refreshed whenever a login or logout may have ended:
 * on resume, on an activity result, when a Twitter or LinkedIn dialog closes and on a Google+
 * connection change.
 */
public class SettingAccountActivity extends BaseActivity implements View.OnClickListener,
		DialogInterface.OnDismissListener, GooglePlayServicesClient.ConnectionCallbacks {

	/**
	 * These values double as indexes into accountNames and the two row arrays, so accountNames
	 * must list the services in this same order.
	 */
	private static final int FACEBOOK = 0, TWITTER = 1, LINKEDIN = 2, GOOGLE_PLUS = 3, QQ_WEIBO = 4;
	private static final int[] accountNames = { R.string.account_facebook, R.string.account_twitter,
			R.string.account_linkedin, R.string.account_google_plus, R.string.account_qq_weibo };

	private AppSetting appSetting;

	private ViewGroup mainBG;
	private TextView settingTitleLabel;
	private Button settingBackBtn;
	private LinearLayout accountListView;
	/**
	 * Sized from accountNames and filled in onCreate, which runs before the first onResume calls
	 * refreshAccounts.
	 */
	private TextView[] accountStateLabels = new TextView[accountNames.length];
	private Button[] accountBtns = new Button[accountNames.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_activity);

		appSetting = AppSetting.getSetting(this);

		mainBG = (ViewGroup) findViewById(R.id.mainBG);
		mainBG.setBackgroundResource(appSetting.getSkinRes());
		settingTitleLabel = (TextView) findViewById(R.id.settingTitleLabel);
		settingBackBtn = (Button) findViewById(R.id.settingBackBtn);
		accountListView = (LinearLayout) findViewById(R.id.accountListView);

		if(appSetting.getLanguage() == AppSetting.LANGUAGE.TRADITIONAL_CHINESE.ordinal())
			settingTitleLabel.setText(R.string.manageAccount_chi);
		else
			settingTitleLabel.setText(R.string.manageAccount_cn);

		Resources res = getResources();
		// Only LARGE gets the large size; NORMAL and any other value use the small dimension, so a
		// row never keeps the layout's own size.
		float fontSize = appSetting.getTextSize() == AppSetting.TEXTSIZE.LARGE.ordinal() ?
				res.getDimension(R.dimen.setting_textsize_large) : res.getDimension(R.dimen.setting_textsize_small);

		for(int i = 0; i < accountNames.length; i++) {
			// The parent is passed so its layout params apply, but attachToRoot is false because
			// the row is added explicitly after its views are set up.
			View row = getLayoutInflater().inflate(R.layout.setting_account_item, accountListView, false);
			TextView accountNameLabel = (TextView) row.findViewById(R.id.accountNameLabel);
			accountStateLabels[i] = (TextView) row.findViewById(R.id.accountStateLabel);
			accountBtns[i] = (Button) row.findViewById(R.id.accountBtn);

			accountNameLabel.setText(accountNames[i]);
			accountNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			accountStateLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			// The button carries its row's service.
			accountBtns[i].setTag(i);
			accountBtns[i].setOnClickListener(this);

			accountListView.addView(row);
		}

		settingBackBtn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshAccounts();
	}

	/**
	 * Any index other than 0 to 3 is answered by the QQ Weibo control; only 0 to 4 are ever set as
	 * tags.
	 */
	private boolean logined(int account) {
		switch(account) {
		case FACEBOOK:
			return FacebookShareControl.getInstance().logined();
		case TWITTER:
			return TwitterShareControl.getInstance().logined();
		case LINKEDIN:
			return LinkedinShareControl.getInstance().logined();
		case GOOGLE_PLUS:
			return GooglePlusShareControl.getInstance().logined();
		default:
			return QQWeiboControl.getInstance().logined();
		}
	}

	/**
	 * The state is read at the moment of the call, so a login that finishes later is only shown by
	 * a later refresh.
	 */
	private void refreshAccounts() {
		for(int i = 0; i < accountNames.length; i++) {
			boolean logined = logined(i);
			accountStateLabels[i].setText(logined ? R.string.account_logged_in : R.string.account_logged_out);
			accountBtns[i].setText(logined ? R.string.account_logout : R.string.account_login);
		}
	}

	@Override
	public void onClick(View v) {
		// The back button has no tag, so it is checked first, before getTag is cast to Integer.
		if(v == settingBackBtn) {
			finish();
			return;
		}

		int account = (Integer) v.getTag();
		// The state read before acting decides the direction: logged in means log out, otherwise
		// log in.
		boolean logined = logined(account);
		switch(account) {
		case FACEBOOK:
			if(logined)
				FacebookShareControl.getInstance().logout();
			else
				FacebookShareControl.getInstance().login(this);
			break;
		case TWITTER:
			if(logined)
				TwitterShareControl.getInstance().logout();
			else
				TwitterShareControl.getInstance().login(this, this);
			break;
		case LINKEDIN:
			if(logined)
				LinkedinShareControl.getInstance().logout();
			else
				LinkedinShareControl.getInstance().login(this, this);
			break;
		case GOOGLE_PLUS:
			if(logined)
				GooglePlusShareControl.getInstance().logout(this, this);
			else
				GooglePlusShareControl.getInstance().login(this, this);
			break;
		case QQ_WEIBO:
			if(logined)
				QQWeiboControl.getInstance().logout();
			else
				QQWeiboControl.getInstance().login(this);
			break;
		}
		// Shows any change the call made at once; a flow that ends in another screen or dialog is
		// shown by the later callbacks.
		refreshAccounts();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The QQ Weibo and Google+ request codes are checked first; any other request code goes to
		// the active Facebook session, if there is one.
		if(requestCode == QQWeiboControl.activityRquestCode) {
			// Only activityResultCode means the authorize web view returned a token.
			if(resultCode == QQWeiboControl.activityResultCode && data != null && data.getExtras() != null)
				QQWeiboControl.getInstance().setUpOAuth(data.getExtras().getSerializable(QQWeiboControl.extraNameOAuth));
		} else if(requestCode == GooglePlusShareControl.REQUEST_CODE_RESOLVE_ERR) {
			// Reconnects only when the resolution returned RESULT_OK; a cancelled resolution
			// leaves it disconnected, and the refresh below shows that state.
			if(resultCode == RESULT_OK)
				GooglePlusShareControl.getInstance().reconnect();
		} else if(Session.getActiveSession() != null) {
			// The Facebook login started by FacebookShareControl.login ends here.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		// Runs for every request code, including those none of the branches handled.
		refreshAccounts();
	}

	/**
	 * A Twitter or LinkedIn login dialog closed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		refreshAccounts();
	}

	/**
	 * Google+ connected: a logout that first had to connect is finished here.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		// Runs before refreshAccounts so the row reads the state after any pending sign-out has
		// been done.
		GooglePlusShareControl.getInstance().checkSignOut();
		refreshAccounts();
	}

	@Override
	public void onDisconnected() {
		// A lost connection can change what the Google+ row should show, so the rows are read
		// again.
		refreshAccounts();
	}
}

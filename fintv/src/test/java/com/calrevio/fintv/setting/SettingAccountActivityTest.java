package com.calrevio.fintv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.share.linkedin.LinkedinDialog;
import com.calrevio.fintv.share.linkedin.LinkedinShareControl;
import com.calrevio.fintv.share.qq_weibo.QQWeiboControl;
import com.calrevio.fintv.share.twitter.TwitterDialog;
import com.calrevio.stubs.StandIns;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and out of each share service from the accounts screen, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountActivityTest extends AppTestBase {
	private static final int FACEBOOK = 0, TWITTER = 1, LINKEDIN = 2, GOOGLE_PLUS = 3, QQ_WEIBO = 4;

	private SettingAccountActivity accounts;

	@Test
	public void eachAccountLogsInAndOut() throws Exception {
		accounts = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
		for (int account = FACEBOOK; account <= QQ_WEIBO; account++) {
			assertEquals(R.string.account_logged_out, state(account));
		}

		tap(FACEBOOK);
		assertEquals(R.string.account_logged_in, state(FACEBOOK));

		// Twitter: a request token that cannot be had (its requests go to the content stand-in,
		// which knows no such page) opens no dialog
		ProxySelector routed = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", URI.create(StandIns.content.base()).getPort())));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		tap(TWITTER);
		sent(StandIns.content, "request_token", 1);
		Screen.settle(500);
		ProxySelector.setDefault(routed);
		assertFalse(ShadowDialog.getLatestDialog() instanceof TwitterDialog);

		// Twitter and LinkedIn: their dialog shows the sign-in stand-in's authorize page, which
		// sends the browser to the app's callback URL with the verifier
		tap(TWITTER);
		signIn(TwitterDialog.class);
		assertEquals(R.string.account_logged_in, state(TWITTER));
		tap(LINKEDIN);
		signIn(LinkedinDialog.class);
		assertEquals(R.string.account_logged_in, state(LINKEDIN));
		// a status update that fails (the stand-in answers no posts) is told as such
		LinkedinShareControl.getInstance().postMessage(accounts, "Market news", null);
		Screen.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.linkedinShareBtn).performClick();
		Screen.waitUntil(() -> accounts.getString(R.string.share_fail).equals(ShadowToast.getTextOfLatestToast()));
		ShadowDialog.getLatestDialog().dismiss();

		tap(GOOGLE_PLUS);
		assertEquals(R.string.account_logged_in, state(GOOGLE_PLUS));

		// Tencent Weibo: its authorize screen's result comes back to the accounts screen
		tap(QQ_WEIBO);
		ShadowActivity.IntentForResult authorize = shadowOf(accounts).getNextStartedActivityForResult();
		assertEquals(QQWeiboControl.activityRquestCode, authorize.requestCode);
		Activity web = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class, authorize.intent).setup().get();
		shadowOf(accounts).receiveResult(authorize.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals(R.string.account_logged_in, state(QQ_WEIBO));
		// its lifetime is in seconds: the sign-in holds beyond an hour from now
		assertTrue(QQWeiboControl.getInstance().getAccessExpiresIn() > System.currentTimeMillis() + 3600 * 1000);

		for (int account = FACEBOOK; account <= QQ_WEIBO; account++) {
			assertEquals(accounts.getString(R.string.account_logout), button(account).getText().toString());
			tap(account);
			assertEquals(R.string.account_logged_out, state(account));
		}
	}

	private void tap(int account) {
		button(account).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextView button(int account) {
		return ((LinearLayout) accounts.findViewById(R.id.accountListView)).getChildAt(account).findViewById(R.id.accountBtn);
	}

	/** The state the account's row shows, as its string id. */
	private int state(int account) {
		String shown = ((TextView) ((LinearLayout) accounts.findViewById(R.id.accountListView)).getChildAt(account)
				.findViewById(R.id.accountStateLabel)).getText().toString();
		return shown.equals(accounts.getString(R.string.account_logged_in)) ? R.string.account_logged_in
				: shown.equals(accounts.getString(R.string.account_logged_out)) ? R.string.account_logged_out : 0;
	}

	/**
	 * Does the device's part once the dialog shows: its web view would load the authorize page and
	 * follow its redirect (Robolectric's loads nothing), so the page is fetched here and the
	 * callback URL handed to the dialog's WebViewClient; then waits for the dialog to close.
	 */
	private static void signIn(Class<? extends Dialog> type) throws Exception {
		Screen.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView page = dialog.findViewById(R.id.linkedinWebview);
		HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		authorize.setInstanceFollowRedirects(false);
		assertEquals(302, authorize.getResponseCode());
		String callback = authorize.getHeaderField("Location");
		assertTrue(callback.contains("oauth_verifier="));
		shadowOf(page).getWebViewClient().onPageStarted(page, callback, null);
		Screen.waitUntil(() -> !dialog.isShowing());
	}
}

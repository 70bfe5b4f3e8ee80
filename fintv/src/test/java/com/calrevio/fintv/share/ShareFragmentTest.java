package com.calrevio.fintv.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calrevio.ams.AMSAddress;
import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.R;
import com.calrevio.fintv.news.detail.NewsDetailActivity;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.share.google_plus.GooglePlusShareControl;
import com.calrevio.fintv.share.wechat.WeChatShareControl;
import com.calrevio.fintv.video.detail.VideoDetailActivity;
import com.calrevio.stubs.StandIns;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cn.sharesdk.onekeyshare.OnekeyShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** The share panel over an article and a video, against the content and share stand-ins; the text rules. */
@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest extends AppTestBase {

	@Test
	public void anArticleAndAVideoAreShared() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("json", items("10303", "news"));
		extras.putInt("programID", 10303);
		Activity news = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtras(extras)).setup().get();
		Screen.waitUntil(() -> news.findViewById(R.id.shareBtn) != null);
		news.findViewById(R.id.shareBtn).performClick();
		ShareFragment panel = panelOf(news);
		String image = news.getCacheDir() + "/photo.jpg";
		String url = StandIns.content.base() + "share/10303.html";

		// the silent platforms get the article cut to fit 140 characters with the link
		String[] platforms = { "Facebook", "LinkedIn", "Twitter", "SinaWeibo", "TencentWeibo" };
		int[] buttons = { R.id.shareFacebook, R.id.shareLinkedIn, R.id.shareTwitter, R.id.shareSinaWeiBo, R.id.shareQQWeiBo };
		for (int i = 0; i < platforms.length; i++) {
			tap(news, buttons[i]);
			OnekeyShare share = OnekeyShare.lastShare;
			assertEquals(platforms[i], share.platform);
			assertTrue(share.silent);
			assertEquals(139, share.text.length());
			assertTrue(share.text.startsWith("樓市今日回落，市場人士認為短期內仍有變數。"));
			assertTrue(share.text.endsWith("...\n" + url));
			assertEquals(image, share.imagePath);
			assertEquals(i == 0 ? url : null, share.url);
			// a tap within 2 s of the last is ignored
			news.findViewById(R.id.shareWeChat).performClick();
			assertSame(share, OnekeyShare.lastShare);
		}

		tap(news, R.id.shareWeChat);
		OnekeyShare wechat = OnekeyShare.lastShare;
		assertEquals("WechatMoments", wechat.platform);
		assertEquals(40, wechat.text.length());
		assertTrue(wechat.text.startsWith("樓市今日回落") && wechat.text.endsWith("..."));
		assertEquals("樓市回落", wechat.title);
		assertEquals(url, wechat.url);
		assertEquals(image, wechat.imagePath);
		assertFalse(wechat.silent);

		tap(news, R.id.shareEmail);
		Intent mail = chosen(news);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("樓市回落", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("樓市今日回落"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + url));
		assertEquals(ShareActivity.SHARE_TYPE.SHARE_EMAIL, ((ShareActivity) news).shareType);

		tap(news, R.id.shareWhatsApp);
		assertEquals(news.getString(R.string.no_whatsapp), ShadowToast.getTextOfLatestToast());
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(news.getPackageManager()).installPackage(whatsApp);
		tap(news, R.id.shareWhatsApp);
		Intent message = chosen(news);
		assertEquals("com.whatsapp", message.getPackage());
		assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).endsWith("...\n" + url));

		// WeChat's own share: an image file that cannot be read (on a device, it decodes to
		// nothing) gives way to the app's icon
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		PackageInfo weChatApp = new PackageInfo();
		weChatApp.packageName = "com.tencent.mm";
		shadowOf(news.getPackageManager()).installPackage(weChatApp);
		WeChatShareControl.getInstance().initWeChat("樓市今日回落", "樓市回落", url, news.getCacheDir() + "/none.jpg", news);
		SendMessageToWX.Req weChat = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
		assertEquals("樓市回落", weChat.message.title);

		// opened for an item without an image, the panel shares none, not the last item's
		panel.openShareView("樓市回落", "樓市今日回落", url, null);
		tap(news, R.id.shareFacebook);
		assertNull(OnekeyShare.lastShare.imagePath);

		// a tap beside the buttons closes the panel
		tap(news, View.NO_ID);
		assertEquals(View.GONE, panel.getShareVisibility());

		// a video
		extras.putString("json", items("20101", "video"));
		Activity video = Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtras(extras)).setup().get();
		video.findViewById(R.id.shareBtn).performClick();
		panelOf(video);
		// without an snsURL the video's own URL is shared, whole with the text that fits
		String clip = StandIns.content.base() + "content/clip.mp4";
		tap(video, R.id.shareFacebook);
		assertEquals(video.getCacheDir() + "/still.jpg", OnekeyShare.lastShare.imagePath);
		assertTrue(OnekeyShare.lastShare.text.endsWith("\n\nMarket watch: Property Market." + clip));

		// Google+: the share is started once signed in; a resolved sign-in comes back through the host
		tap(video, R.id.shareGooglePlus);
		assertEquals(ShareActivity.SHARE_TYPE.SHARE_GOOGLE_PLUS, ((ShareActivity) video).shareType);
		ShadowActivity.IntentForResult share = shadowOf(video).getNextStartedActivityForResult();
		assertEquals(0, share.requestCode);
		// the title and the text go with the link
		assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("樓市走勢分析\n樓市今日回落"));
		assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("Property Market. " + clip));
		((ShareActivity) video).onActivityResult(GooglePlusShareControl.REQUEST_CODE_RESOLVE_ERR, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(video).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(clip));
	}

	@Test
	public void textIsCutToFit() throws Exception {
		// as the landing has done before any detail screen opens
		AMSAddress.setAMSDomain(NetworkAddress.AMSDOMIAN);
		Bundle extras = new Bundle();
		extras.putString("json", items("20101", "video"));
		Activity host = Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtras(extras)).setup().get();
		ShareFragment panel = (ShareFragment) ((ShareActivity) host).getSupportFragmentManager()
				.findFragmentById(R.id.shareFragment);
		String url = "http://a.media.example/share/0123456789.html";
		assertEquals(44, url.length());
		String text91 = "x".repeat(91);
		// with the link: up to 140 - 5 characters less the link's are kept, more are cut to that
		assertEquals(text91 + url, shared(host, panel, text91, url, R.id.shareTwitter));
		assertEquals(text91 + "...\n" + url, shared(host, panel, text91 + "y", url, R.id.shareTwitter));
		// without one, the text alone
		assertEquals("x".repeat(135), shared(host, panel, "x".repeat(135), null, R.id.shareTwitter));
		assertEquals("x".repeat(135) + "...\n", shared(host, panel, "x".repeat(136), null, R.id.shareTwitter));
		// a link over 135 characters leaves no room for the text
		String link = url + "?p=" + "p".repeat(90);
		assertEquals("...\n" + link, shared(host, panel, "x", link, R.id.shareTwitter));
		// WeChat: up to 40 characters, more are cut to 37 and "..."
		assertEquals("x".repeat(40), shared(host, panel, "x".repeat(40), url, R.id.shareWeChat));
		assertEquals("x".repeat(37) + "...", shared(host, panel, "x".repeat(41), url, R.id.shareWeChat));
		// also beside a link too long to leave the 140-character text 37 characters
		assertEquals("x".repeat(37) + "...", shared(host, panel, "x".repeat(41), url + "?p=" + "p".repeat(60), R.id.shareWeChat));
	}

	private static String shared(Activity host, ShareFragment panel, String content, String url, int button) {
		panel.openShareView("Title", content, url, null);
		tap(host, button);
		return OnekeyShare.lastShare.text;
	}

	/** The items the content stand-in gives for the id, as the landing passes them to a detail screen. */
	static String items(String id, String type) throws Exception {
		URL url = new URL(StandIns.content.base() + "getProgrammeItem/Zhtw/?id%5B0%5D=" + id + "&type=" + type);
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The host's share panel, shown, once it holds the downloaded image. */
	static ShareFragment panelOf(Activity host) throws Exception {
		ShareFragment panel = (ShareFragment) ((ShareActivity) host).getSupportFragmentManager()
				.findFragmentById(R.id.shareFragment);
		assertEquals(View.VISIBLE, panel.getShareVisibility());
		Field imagePath = ShareFragment.class.getDeclaredField("imagePath");
		imagePath.setAccessible(true);
		Screen.waitUntil(() -> {
			try {
				return imagePath.get(panel) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		return panel;
	}

	/** Taps a button of the panel (NO_ID: the panel beside them) once the 2 s lock is over. */
	static void tap(Activity host, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// the support library wraps a layout's fragment view in a frame
		View panel = ((ViewGroup) ((ShareActivity) host).getSupportFragmentManager()
				.findFragmentById(R.id.shareFragment).getView()).getChildAt(0);
		(id == View.NO_ID ? panel : panel.findViewById(id)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent chosen(Activity host) {
		Intent chooser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent;
	}
}

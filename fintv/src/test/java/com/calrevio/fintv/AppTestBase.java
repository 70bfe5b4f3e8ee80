package com.calrevio.fintv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.tools.Network.NetworkAddress;
import com.calrevio.fintv.tools.draggableGridView.SpecialDraggableGridView;
import com.calrevio.stubs.StandInServer;
import com.calrevio.stubs.StandIns;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

/**
 * Starts the content and ad stand-ins (the settings point at them) and, as a new process would,
 * clears the app's singletons and the landing grid's cell sizes, which Robolectric keeps from one
 * test to the next. A case ends only when its requests have ended and their replies have been
 * handled, so that none reaches the next case's cleared singletons.
 */
@Config(shadows = { ShadowTargetSdkContextImpl.class, ShadowCountedAsyncTask.class })
public abstract class AppTestBase {
	private static final String[] SINGLETONS = {
			"com.calrevio.fintv.setting.AppSetting",
			"com.calrevio.fintv.tools.Network.NetworkManager",
			"com.calrevio.fintv.tools.ImageLoader.ImageLoader",
			"com.calrevio.fintv.bookmark.BookmarkManager",
			"com.calrevio.fintv.news.NewsHistoryManager",
			"com.calrevio.fintv.video.VideoHistoryManager",
			"com.calrevio.fintv.ActivityManager",
			"com.calrevio.fintv.share.facebook.FacebookShareControl",
			"com.calrevio.fintv.share.twitter.TwitterShareControl",
			"com.calrevio.fintv.share.linkedin.LinkedinShareControl",
			"com.calrevio.fintv.share.google_plus.GooglePlusShareControl",
			"com.calrevio.fintv.share.qq_weibo.QQWeiboControl",
			"com.calrevio.fintv.share.wechat.WeChatShareControl",
			"com.calrevio.ams.ImageLoader.ImageLoader",
			"com.calrevio.ams.network.NetworkManager" };

	@Before
	public void startStandIns() throws Exception {
		StandIns.start();
		StandIns.content.clearRequests();
		StandIns.ads.clearRequests();
		for (String name : SINGLETONS) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& !field.getType().isPrimitive() && field.getType() != String.class) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// The grid sizes its cells at the first layout while padding is 0; a grid of an earlier
		// case's screen (xhdpi, say) would otherwise size this case's tiles.
		SpecialDraggableGridView.padding = 0;
		NetworkAddress.LANG = "Zhtw";
		NetworkAddress.uid = null;
		NetworkAddress.accesstoken = null;
	}

	@After
	public void finishRequests() {
		Screen.waitUntil(() -> ShadowCountedAsyncTask.unfinished.get() == 0 && !requestThreadRunning()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Whether a thread of the app's own (the share controls start some for their sign-in requests) is still running. */
	private static boolean requestThreadRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith("com.calrevio.")) {
				return true;
			}
		}
		return false;
	}

	/** The requests a stand-in has been sent whose path contains the text, once there are at least count. */
	protected static List<StandInServer.Request> sent(StandInServer server, String pathPart, int count) {
		Screen.waitUntil(() -> requests(server, pathPart).size() >= count);
		return requests(server, pathPart);
	}

	protected static List<StandInServer.Request> requests(StandInServer server, String pathPart) {
		List<StandInServer.Request> found = new java.util.ArrayList<StandInServer.Request>();
		for (StandInServer.Request request : server.requests()) {
			if (request.path.contains(pathPart)) {
				found.add(request);
			}
		}
		return found;
	}
}

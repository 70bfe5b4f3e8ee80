package com.calrevio.fintv.tools.Network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrevio.ams.Screen;
import com.calrevio.fintv.AppTestBase;
import com.calrevio.fintv.setting.AppSetting;
import com.calrevio.fintv.tools.JSONParser;
import com.calrevio.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Wi-Fi only on mobile is refused in MainActivityTest; here the other two ways through addJob. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest extends AppTestBase {
	private final NetworkJob[] completed = new NetworkJob[1];
	private final NetworkJob[] failed = new NetworkJob[1];

	@Test
	public void wifiOnlyJobGetsItsReplyOnWifiAndFailsWithNoNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		AppSetting.getSetting(context).setIsOnlyWorkOnWifi(true);
		setConnected(context, ConnectivityManager.TYPE_WIFI, true);
		NetworkManager.getInstance(context).addJob(springboardJob());
		Screen.waitUntil(() -> completed[0] != null);
		assertEquals(StandIns.content.base() + "content/springboard.jpg",
				JSONParser.parserSpringboard(new String(completed[0].receiveData)));

		setConnected(context, ConnectivityManager.TYPE_WIFI, false);
		setConnected(context, ConnectivityManager.TYPE_MOBILE, false);
		NetworkManager.getInstance(context).addJob(springboardJob());
		assertEquals(NetworkManager.CONNECTION_FAIL, failed[0].failType);
		assertEquals(1, StandIns.content.requests().size());
	}

	private NetworkJob springboardJob() {
		NetworkJob job = new NetworkJob();
		job.url = NetworkAddress.SPRINGBOARD;
		job.tag = NetworkAddress.SPRINGBOARD_TAG;
		job.networkInterface = new NetworkInterface() {
			public void didCompleteNetworkJob(NetworkJob networkJob) {
				completed[0] = networkJob;
			}

			public void didFailNetworkJob(NetworkJob networkJob) {
				failed[0] = networkJob;
			}
		};
		return job;
	}

	private static void setConnected(Context context, int type, boolean connected) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
				ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}

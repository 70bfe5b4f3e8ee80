/*
 * Runs NetworkJobs in a background task and reports each finished job to its networkInterface.
 * getInstance keeps one shared manager, refreshes the static Wi-Fi and mobile flags and loads
 * appSetting. addJob reads these, so getInstance must run before the first addJob. When the
 * setting allows only Wi-Fi and Wi-Fi is down, the job fails at once with a failType and never
 * runs.
 */
package com.calrevio.fintv.tools.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.calrevio.fintv.setting.AppSetting;

public class NetworkManager {
	public static NetworkManager networkManager;
	public static boolean isConnectedWifi;
	public static boolean isConnectedMobile;
	public static AppSetting appSetting;
	// Return Message Constants
	public static int CONNECTION_SUCCESS = 1;
	public static int CONNECTION_FAIL = 0;
	public static int CONNECTION_XML_ERROR = 2;
	public static int CONNECTION_FAIL_404 = 404;
	public static int CONNECTION_FAIL_ONLIY_WIFI=1000001;
	public static NetworkManager getInstance(Context context) {
		if (networkManager == null)
			networkManager = new NetworkManager();

		// With a null context, the connectivity flags keep their values from the previous call.
		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mMobile = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			isConnectedWifi = mWifi != null && mWifi.isConnected();
			if (mMobile != null) {
				isConnectedMobile = mMobile.isConnected();
			} else {
				isConnectedMobile = false;
			}
		}
		appSetting=AppSetting.getSetting(context);
		return networkManager;
	}

	public NetworkManager() {
	}

	public class NetworkWorkerTask extends
			AsyncTaskEx<Object, NetworkJob, NetworkJob> {

		@Override
		protected NetworkJob doInBackground(Object... params) {
			NetworkJob data = (NetworkJob) params[0];
			NetworkWorker networkWorker = new NetworkWorker(this);
			data = networkWorker.addJob(data);
			return data;
		}

		@Override
		protected void onPostExecute(NetworkJob result) {

			// Success is judged only by errorException being null, not by responseCode. A job with
			// no networkInterface finishes without any callback.
			if (result.errorException == null) {
				if (result.networkInterface != null) {
					result.networkInterface.didCompleteNetworkJob(result);
				}
			} else {
				if (result.networkInterface != null) {
					result.networkInterface.didFailNetworkJob(result);
				}
			}
		}
	}

	public void addJob(NetworkJob data) {
		if(appSetting.onlyWorkOnWifi){
			if(isConnectedWifi){
				NetworkWorkerTask task = new NetworkWorkerTask();
				task.execute(data);
			}else{
				// This failure callback runs directly on the thread that calls addJob, before
				// addJob returns.
				if(isConnectedMobile){
					data.failType=CONNECTION_FAIL_ONLIY_WIFI;
					if (data.networkInterface != null)
						data.networkInterface.didFailNetworkJob(data);
				}else{
					data.failType=CONNECTION_FAIL;
					if (data.networkInterface != null)
						data.networkInterface.didFailNetworkJob(data);
				}
			}
		}else{
			NetworkWorkerTask task = new NetworkWorkerTask();
			task.execute(data);
		}
	}
}

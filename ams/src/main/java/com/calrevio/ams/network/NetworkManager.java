/*
 * Runs each NetworkJob on its own AsyncTask. The request executes in the background through
 * NetworkWorker, and then the job's callback fires on the main thread.
 */
package com.calrevio.ams.network;

import android.content.Context;
import android.os.AsyncTask;

public class NetworkManager {
	public static int CONNECTION_SUCCESS = 1;
	public static int CONNECTION_FAIL = 0;

	public static int CONNECTION_XML_ERROR = 2;
	public static int CONNECTION_FAIL_404 = 404;
	public static int CONNECTION_FAIL_ONLIY_WIFI = 1000001;

	public static NetworkManager networkManager;

	/**
	 * Creates the shared instance on the first call; the context argument is not used.
	 */
	public static NetworkManager getInstance(Context context) {
		if (networkManager == null) {
			networkManager = new NetworkManager();
		}
		return networkManager;
	}

	public void addJob(NetworkJob amsNetworkJob) {
		NetworkWorkerTask task = new NetworkWorkerTask();
		task.execute(amsNetworkJob);
	}

	public class NetworkWorkerTask extends
			AsyncTask<Object, NetworkJob, NetworkJob> {

		@Override
		protected NetworkJob doInBackground(Object... params) {
			NetworkJob asyncNetworkJob = (NetworkJob) params[0];
			NetworkWorker amsNetworkWorker = new NetworkWorker(this);
			amsNetworkWorker.addJob(asyncNetworkJob);
			return asyncNetworkJob;
		}

		@Override
		protected void onPostExecute(NetworkJob result) {
			// Any response read without an exception counts as complete, whatever its HTTP status.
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
}

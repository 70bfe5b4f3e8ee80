/*
 * Callbacks NetworkManager invokes on the main thread when a job ends, chosen by whether the job
 * carries an exception.
 */
package com.calrevio.ams.network;

public interface NetworkInterface {
	public void didCompleteNetworkJob(NetworkJob networkJob);

	public void didFailNetworkJob(NetworkJob networkJob);
}

/*
 * Callbacks told when a NetworkJob finishes with or without an error.
 */
package com.calrevio.fintv.tools.Network;

public interface NetworkInterface {
	public void didCompleteNetworkJob(NetworkJob data);
	public void didFailNetworkJob(NetworkJob data);
}

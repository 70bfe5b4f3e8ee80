/*
 * Adds a progress callback to the completion and failure callbacks.
 */
package com.calrevio.ams.network;

public interface NetworkAdvInterface extends NetworkInterface {
	public void didProgressNetworkJob(NetworkJob networkJob);
}

/*
 * Listener that also receives progress updates while a job runs.
 */
package com.calrevio.fintv.tools.Network;

public interface NetworkAdvInferface extends NetworkInterface{
	public void didProgressNetworkJob(NetworkJob data);
}

/*
 * Mutable request-and-result record that passes from the caller through NetworkManager and
 * NetworkWorker and back to networkInterface. The worker fills in receiveData or saveFile,
 * progress and errorException.
 */
package com.calrevio.ams.network;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class NetworkJob {
	public static final int REQUEST_GET = 0;
	public static final int REQUEST_POST = 1;

	public Object tag;

	public NetworkInterface networkInterface;

	public int failType;

	public String url;
	public int requestMethod;
	public ArrayList<NameValuePair> postParams;

	/**
	 * A non-null value marks the job as failed; NetworkManager picks the callback from this field
	 * alone.
	 */
	public Exception errorException = null;

	public boolean isSaveFile = false;
	public File saveFile;
	public int progress = 0;

	public int responseCode;
	public byte[] receiveData;

	public File unzipFile;

	public NetworkJob() {
		this.requestMethod = REQUEST_GET;
		this.postParams = new ArrayList<NameValuePair>();
		this.isSaveFile = false;
	}
}

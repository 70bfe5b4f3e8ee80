/*
 * Mutable record of one request: what to fetch and how, and where to save or unzip it. It also
 * holds the response, error, failure type and progress that the worker and manager fill in.
 */
package com.calrevio.fintv.tools.Network;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class NetworkJob {
	public static final int REQUEST_GET=0,REQUEST_POST=1;
	public String url;
	public int responseCode;
	public byte[] receiveData;
	public NetworkInterface networkInterface;
	public Object tag;
	public int requestMethod=REQUEST_GET;
	public ArrayList<NameValuePair> postParams=new ArrayList<NameValuePair>();
	public Exception errorException=null;
	public boolean isSaveFile=false;
	public File saveFile;
	public File unzipFile;
	public int failType;
	public int progress=0;
}

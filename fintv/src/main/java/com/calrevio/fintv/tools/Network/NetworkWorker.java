/*
 * Runs one HTTP request for a NetworkJob on the calling thread and writes the outcome back into
 * that same job object. addJob picks POST or GET from the job's request method, and each request
 * uses a fresh client with the same connect and read timeouts. After the status is checked, the
 * body is either streamed to the job's save file while a percentage progress is updated, or
 * gathered whole into receiveData. Any failure, including a status of 400 or above, is printed and
 * stored as errorException instead of being thrown, so callers learn the result by reading the
 * job's fields.
 */
package com.calrevio.fintv.tools.Network;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkWorker {
	private NetworkManager.NetworkWorkerTask mAsyncTaskEx;
	/**
	 * In milliseconds, used both for setting up the connection and for each wait on socket data.
	 */
	private int TIMEOUT=10000;
	public NetworkWorker(){
		
	}
	public NetworkWorker(NetworkManager.NetworkWorkerTask data) {
		mAsyncTaskEx = data;
	}

	/**
	 * Blocks until the request ends; any method value other than REQUEST_POST is sent as GET.
	 * Returns the job it was given, now holding responseCode and either receiveData, progress or
	 * errorException.
	 */
	public NetworkJob addJob(NetworkJob data) {
		if (data.requestMethod == NetworkJob.REQUEST_POST) {
			httpPost(data);
		} else {
			httpGet(data);
		}
		return data;
	}

	private void httpGet(NetworkJob networkJob) {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(networkJob.url);
			HttpResponse response = httpclient.execute(httpget);
			checkStatus(networkJob, response);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			// 100 KB read buffer; a read may return fewer bytes, so only len bytes are written
			// each time.
			byte[] b = new byte[1024 * 100];
			int currentProgress=0;
			int totalFinishLegth=0;
			if(networkJob.isSaveFile){
				// The false flag truncates an existing file instead of appending to it.
				OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(networkJob.saveFile,false)); ;
				while(true){
					int len = is.read(b, 0, b.length);
					if(len==-1){
						break;
					}
					totalFinishLegth+=len;
					// Example: a content length of 50000 gives perSize 500, so after 25000 bytes
					// progress is 50. An unknown length comes back as -1, and -1/100 is 0 in
					// integer division, so progress becomes total/total, that is 1.
					int perSize=(int)(entity.getContentLength()/100);
					// Content length unknown or below 100 bytes
					if(perSize==0){
						perSize=totalFinishLegth;
					}
					currentProgress=totalFinishLegth/perSize;
					outputStream.write(b, 0, len);
					outputStream.flush();
					
					networkJob.progress=currentProgress;
				}
				outputStream.close();
				is.close();
				// Returning here means receiveData is not assigned when the body goes to a file.
				return;
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			while(true){
				int len = is.read(b, 0, b.length);
				if(len==-1){
					break;
				}
				baos.write(b, 0, len);
			}
			// The whole body is held in memory at once before it is handed to the job.
			networkJob.receiveData = baos.toByteArray();
			baos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// receiveData and progress keep whatever was set before the failure.
			networkJob.errorException = e;
		}
	}

	private void httpPost(NetworkJob networkJob) {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(networkJob.url);
			// The parameters are sent as a form-urlencoded body in UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(networkJob.postParams,
					"utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			// From here the body is read just as in httpGet, either to the file or to memory.
			checkStatus(networkJob, response);
			HttpEntity entity = response.getEntity();
			
			InputStream is = entity.getContent();
			byte[] b = new byte[1024 * 100];
			int currentProgress=0;
			int totalFinishLegth=0;
			if(networkJob.isSaveFile){
				OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(networkJob.saveFile,false)); ;
				while(true){
					int len = is.read(b, 0, b.length);
					if(len==-1){
						break;
					}
					totalFinishLegth+=len;
					int perSize=(int)(entity.getContentLength()/100);
					// Content length unknown or below 100 bytes
					if(perSize==0){
						perSize=totalFinishLegth;
					}
					currentProgress=totalFinishLegth/perSize;
					outputStream.write(b, 0, len);
					outputStream.flush();
					networkJob.progress=currentProgress;
				}
				outputStream.close();
				is.close();
				return;
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			while(true){
				int len = is.read(b, 0, b.length);
				if(len==-1){
					break;
				}
				baos.write(b, 0, len);
			}
			networkJob.receiveData = baos.toByteArray();
			baos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			networkJob.errorException = e;
		}
	}

	/** Keeps the status; an error status (4xx, 5xx) fails the job like any other error. */
	private void checkStatus(NetworkJob networkJob, HttpResponse response) throws HttpResponseException {
		// Stored before the check, so a 404 still leaves responseCode 404 beside the
		// HttpResponseException.
		networkJob.responseCode = response.getStatusLine().getStatusCode();
		if (networkJob.responseCode >= 400) {
			throw new HttpResponseException(networkJob.responseCode, response.getStatusLine().getReasonPhrase());
		}
	}
}

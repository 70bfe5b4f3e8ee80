/*
 * Performs a blocking HTTP GET or POST for a NetworkJob with a 10-second connect and read timeout.
 * It either streams the body into job.saveFile while updating job.progress, or buffers the body
 * into job.receiveData. Exceptions are caught and stored in errorException instead of being
 * thrown, and NetworkManager uses that field to detect a failed job. A new HttpClient is built for
 * every request.
 */
package com.calrevio.ams.network;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkWorker {
	/**
	 * Milliseconds, used for both the connection timeout and the socket read timeout.
	 */
	private int TIMEOUT = 10000;
	private NetworkManager.NetworkWorkerTask mAsyncTaskEx;

	public NetworkWorker() {

	}

	public NetworkWorker(NetworkManager.NetworkWorkerTask _asyncTaskEx) {
		mAsyncTaskEx = _asyncTaskEx;
	}

	public NetworkJob addJob(NetworkJob asyncNetworkJob) {

		// Any requestMethod other than REQUEST_POST is sent as GET.
		if (asyncNetworkJob.requestMethod == NetworkJob.REQUEST_POST) {
			httpPost(asyncNetworkJob);
		} else {
			httpGet(asyncNetworkJob);
		}
		return asyncNetworkJob;
	}

	private void httpGet(NetworkJob asyncNetworkJob) {
		try {
			HttpParams _connectionParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(_connectionParams,
					TIMEOUT);
			HttpConnectionParams.setSoTimeout(_connectionParams, TIMEOUT);

			HttpClient httpclient = new DefaultHttpClient(_connectionParams);
			HttpGet httpget = new HttpGet(asyncNetworkJob.url);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();

			byte[] buffer = new byte[100 * 1024];
			// Write buffer size. you can adjust this to produce different
			// file write speeds.

			int length = 0;
			int totalFinishLegth = 0;
			int currentProgress = 0;

			if (asyncNetworkJob.isSaveFile) {
				OutputStream out = new BufferedOutputStream(
						new FileOutputStream(asyncNetworkJob.saveFile, false));
				while ((length = is.read(buffer, 0, buffer.length)) != -1) {
					totalFinishLegth += length;

					// Progress is a percentage. With a Content-Length of 250000, perSize is 2500,
					// and after a first 102400-byte read progress is 40. If the length is unknown
					// (-1) or under 100 bytes, the integer division gives 0, perSize falls back to
					// the bytes read so far, and progress becomes 1.
					int perSize = (int) (entity.getContentLength() / 100);
					if (perSize == 0) {
						perSize = totalFinishLegth;
					}

					currentProgress = (int) (totalFinishLegth / perSize);
					out.write(buffer, 0, length);
					out.flush();

					asyncNetworkJob.progress = currentProgress;
				}
				out.close();
				is.close();
			} else {
				// Without a save file, the whole body is held in memory.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((length = is.read(buffer, 0, buffer.length)) != -1) {
					baos.write(buffer, 0, length);
				}
				asyncNetworkJob.receiveData = baos.toByteArray();
				baos.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			asyncNetworkJob.errorException = e;
		}
	}

	private void httpPost(NetworkJob asyncNetworkJob) {
		try {
			HttpParams _connectionParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(_connectionParams,
					TIMEOUT);
			HttpConnectionParams.setSoTimeout(_connectionParams, TIMEOUT);

			HttpClient httpclient = new DefaultHttpClient(_connectionParams);
			HttpPost httppost = new HttpPost(asyncNetworkJob.url);
			// postParams are form-encoded as UTF-8, and the response is then read exactly as in
			// httpGet.
			httppost.setEntity(new UrlEncodedFormEntity(
					asyncNetworkJob.postParams, "utf-8"));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();

			byte[] buffer = new byte[100 * 1024];
			// Write buffer size. you can adjust this to produce different
			// file write speeds.

			int length = 0;
			int totalFinishLegth = 0;
			int currentProgress = 0;

			if (asyncNetworkJob.isSaveFile) {
				OutputStream out = new BufferedOutputStream(
						new FileOutputStream(asyncNetworkJob.saveFile, false));
				while ((length = is.read(buffer, 0, buffer.length)) != -1) {
					totalFinishLegth += length;

					// Uses the same percentage calculation as httpGet, including the fallback to 1
					// when the length is unknown.
					int perSize = (int) (entity.getContentLength() / 100);
					if (perSize == 0) {
						perSize = totalFinishLegth;
					}

					currentProgress = (int) (totalFinishLegth / perSize);
					out.write(buffer, 0, length);
					out.flush();

					asyncNetworkJob.progress = currentProgress;
				}
				out.close();
				is.close();
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((length = is.read(buffer, 0, buffer.length)) != -1) {
					baos.write(buffer, 0, length);
				}
				asyncNetworkJob.receiveData = baos.toByteArray();
				baos.close();
				is.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			asyncNetworkJob.errorException = e;
		}
	}
}

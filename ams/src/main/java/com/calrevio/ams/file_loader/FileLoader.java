/*
 * Downloads a URL into the app cache directory under saveFilename, then either unzips it into the
 * files directory or reads it back into resultData, and reports the outcome to
 * fileLoaderInterface. download() sets filePath and queues a NetworkJob whose callbacks come back
 * to this object. On network failure, a file already present at filePath is read instead. Reading
 * happens in ReadFileTask off the main thread, and its onPostExecute delivers the result, so
 * clearing the listener with cancel() drops any later report.
 */
package com.calrevio.ams.file_loader;

import android.content.Context;
import android.os.AsyncTask;

import com.calrevio.ams.network.NetworkAdvInterface;
import com.calrevio.ams.network.NetworkJob;
import com.calrevio.ams.network.NetworkManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class FileLoader implements NetworkAdvInterface {

	/**
	 * Cleared by cancel(); every callback checks it for null before calling it.
	 */
	public FileLoaderInterface fileLoaderInterface = null;
	public Context context;
	public String url = null;
	public String saveFilename = null;
	public boolean needToUnzip = false;
	/**
	 * Set to this in download(), and ReadFileTask reports through it, so it is null until
	 * download() has run.
	 */
	public FileLoader fileLoader = null;
	public byte[] resultData = null;
	public String filePath;

	/**
	 * filePath must be computed here before the job is queued, because every callback and
	 * getModifiedDate build their File from it.
	 */
	public void download() {
		NetworkJob job = new NetworkJob();
		job.networkInterface = this;
		job.url = url;
		job.requestMethod = NetworkJob.REQUEST_GET;
		filePath = context.getCacheDir().getAbsolutePath() + "/" + saveFilename;

		File cache = new File(filePath);
		job.isSaveFile = true;
		job.saveFile = cache;
		this.fileLoader = this;
		NetworkManager networkManager = NetworkManager.getInstance(context);
		networkManager.addJob(job);
		
	}

	public void cancel() {
		fileLoaderInterface = null;
	}

	/**
	 * Requires download() to have set filePath first; returns null while no file exists at that
	 * path.
	 */
	public Date getModifiedDate() {
		File file = new File(filePath);
		if (file.exists()) {
			return new Date(file.lastModified());
		}
		return null;
	}

	public void didProgressNetworkJob(NetworkJob networkJob) {
		if (fileLoaderInterface != null) {
			fileLoaderInterface.downloadProgress(networkJob.progress);
		}
	}

	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// On this path, completion is reported after UnZip returns whatever its result, and
		// resultData stays null.
		if (needToUnzip) {
			File file = new File(filePath);
			FileZip fileZip = new FileZip(context);
			fileZip.UnZip(file);
			if (fileLoaderInterface != null) {
				fileLoaderInterface.didCompleteFileLoader(fileLoader);
			}
		} else {
			File file = new File(filePath);
			new ReadFileTask().execute(file);
		}
	}

	public void didFailNetworkJob(NetworkJob networkJob) {

		// Fall back to a previously cached copy if one exists
		File file = new File(filePath);
		if (file.exists()) {
			new ReadFileTask().execute(file);
			
		} else {
			if (fileLoaderInterface != null) {
				fileLoaderInterface.didFailFileLoader(this);
			}
		}

	}

	/**
	 * Reads a whole file into memory in 10 KB chunks; it yields null if the file is missing or an
	 * IOException occurs.
	 */
	private class ReadFileTask extends AsyncTask<File, Integer, byte[]> {

		@Override
		protected byte[] doInBackground(File... params) {
			File file = params[0];
			InputStream inputStream = null;

			byte[] buffer = new byte[10240];
			int readLen = 0;
			byte[] result = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try {
				if (file.exists()) {
					inputStream = new BufferedInputStream(new FileInputStream(
							file));
					while ((readLen = inputStream.read(buffer, 0, buffer.length)) != -1) {
						baos.write(buffer, 0, readLen);
					}
					result = baos.toByteArray();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			if (fileLoaderInterface == null) {
				return;
			}
			// An empty file gives a zero-length array, which is reported as a failure just like
			// null.
			if (result != null && result.length > 0) {
				fileLoader.resultData = result;
				fileLoaderInterface.didCompleteFileLoader(fileLoader);
			} else {
				fileLoaderInterface.didFailFileLoader(fileLoader);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

	}

}

/*
 * Downloads a URL into the app cache directory through the shared NetworkManager. It then either
 * unzips the file or reads its bytes into resultData on a background task, and reports progress,
 * success or failure to the listener. If the network job fails but an earlier copy of the file is
 * in the cache, that copy is read and reported as a success. Set url, saveFilename and context
 * before calling download, which also sets filePath and fileLoader.
 */
package com.calrevio.fintv.tools.file_loader;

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

	public byte[] resultData;
	public FileLoaderInterface fileLoaderInterface = null;
	public String url;

	public String saveFilename;

	public boolean needToUnzip;
	public Context context;
	

	public String filePath;
	public FileLoader fileLoader;

	public void download() {
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
		networkJob.url = url;
		networkJob.requestMethod = NetworkJob.REQUEST_GET;

		// For example, saveFilename "a.zip" gives "<cacheDir>/a.zip". The same name is overwritten
		// on each download.
		filePath = context.getCacheDir().getAbsolutePath() + "/" + saveFilename;
		File saveFile = new File(filePath);

		networkJob.isSaveFile = true;
		networkJob.saveFile = saveFile;
		// ReadFileTask's onPostExecute stores the bytes in resultData and passes the loader to the
		// listener through this reference.
		fileLoader = this;

		NetworkManager networkManager = NetworkManager.getInstance(context);
		networkManager.addJob(networkJob);
	}

	public void cancel() {
		// The network job keeps running. Every callback checks the listener for null, so none are
		// delivered after this.
		this.fileLoaderInterface = null;
	}

	/**
	 * 回傳檔案上次修改時間,若還沒下載過檔案則回傳 null
	 * */
	public Date getModifiedDate() {

		// filePath is set only by download. Called before download, it is null and this
		// constructor throws.
		File file = new File(this.filePath);

		return file.exists() ? new Date(file.lastModified()) : null;

	}

	@Override
	public void didProgressNetworkJob(NetworkJob networkJob) {

		if (fileLoaderInterface != null) {
			fileLoaderInterface.downloadProgress(networkJob.progress);
		}

	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {

		// On this path resultData stays null. An archive that UnZip could not extract (null) is
		// reported as a failure.
		if (this.needToUnzip) {
			File file = new File(this.filePath);
			FileZip fileZip = new FileZip(context);
			File unzipped = fileZip.UnZip(file);

			if (fileLoaderInterface != null) {
				if (unzipped == null) {
					fileLoaderInterface.didFailFileLoader(this);
				} else {
					fileLoaderInterface.didCompleteFileLoader(this.fileLoader);
				}
			}

		} else {
			File srcFile = new File(this.filePath);

			// The file is read off the main thread, and onPostExecute reports the result on the
			// main thread.
			ReadFileTask task = new ReadFileTask();
			task.execute(srcFile);
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		File file = new File(this.filePath);

		// 若檔案已下載過則直接回傳,而不回報網路失敗
		if (file.exists()) {
			ReadFileTask task = new ReadFileTask();
			task.execute(file);
		} else {
			if (fileLoaderInterface != null) {
				fileLoaderInterface.didFailFileLoader(this);
			}
		}

	}

	private class ReadFileTask extends AsyncTask<File, Integer, byte[]> {

		@Override
		protected byte[] doInBackground(File... urls) {

			byte[] data = null;
			File srcFile = urls[0];

			InputStream in = null;

			try {

				int READ_SIZE = 1024 * 10;

				byte[] buffer = new byte[READ_SIZE];

				ByteArrayOutputStream out = new ByteArrayOutputStream();

				// A missing file yields null, which onPostExecute reports as a failure.
				if (srcFile.exists() == false) {
					return null;
				}

				in = new BufferedInputStream(new FileInputStream(srcFile));

				int count;
				while ((count = in.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, count);
				}

				// An empty file gives a zero-length array, which onPostExecute also treats as a
				// failure.
				data = out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return data;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(byte[] result) {

			if (result != null && result.length > 0) {

				fileLoader.resultData = result;

				if (fileLoaderInterface != null) {
					fileLoaderInterface.didCompleteFileLoader(fileLoader);
				}
			} else if (fileLoaderInterface != null) {
				fileLoaderInterface.didFailFileLoader(fileLoader);
			}
		}
	}

}

package com.calrevio.ams.file_loader;

/**
 * Callbacks arrive on the main thread when AsyncTask work completes.
 */
public interface FileLoaderInterface {
	public void didCompleteFileLoader(FileLoader ams);

	public void didFailFileLoader(FileLoader ams);

	public void downloadProgress(int progress);
}

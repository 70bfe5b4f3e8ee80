/*
 * Callbacks a FileLoader client implements to receive completion, failure and download progress.
 */
package com.calrevio.ams.file_loader;

public interface FileLoaderInterface {
	public void didCompleteFileLoader(FileLoader fileLoader);

	public void didFailFileLoader(FileLoader fileLoader);

	public void downloadProgress(int progress);
}

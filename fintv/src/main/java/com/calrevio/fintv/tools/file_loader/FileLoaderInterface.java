/*
 * Callbacks a FileLoader uses to report download progress, then success or failure.
 */
package com.calrevio.fintv.tools.file_loader;

public interface FileLoaderInterface {

    public void downloadProgress(int progress);
    public void didCompleteFileLoader(FileLoader fileLoader);
    public void didFailFileLoader(FileLoader fileLoader);
}

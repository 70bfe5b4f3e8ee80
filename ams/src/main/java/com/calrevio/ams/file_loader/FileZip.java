/*
 * Extracts a zip archive into the app's files directory and then deletes the archive; it can also
 * delete a file or a whole directory tree. UnZip streams each entry through a 2 KB buffer and
 * rejects any entry whose canonical path falls outside the files directory. An IOException stops
 * extraction partway and leaves the archive on disk.
 */
package com.calrevio.ams.file_loader;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileZip {

	private final int BUFFER = 2048;

	private Context mContext;

	public FileZip(Context context) {
		this.mContext = context;
	}

	public void deleteFile(String filePath) {
		File file = new File(filePath);
		RecursiveDelete(file);
	}

	/**
	 * Extracts every entry into the app files dir and deletes the zip on success; returns null on
	 * any IOException, or when there was nothing to extract.
	 */
	public File UnZip(File materialZipFile) {

		BufferedOutputStream dest = null;
		FileInputStream fis = null;
		ZipInputStream zis = null;
		ZipEntry entry = null;
		File file = null;

		try {
			fis = new FileInputStream(materialZipFile);
			zis = new ZipInputStream(fis);
			entry = zis.getNextEntry();

			int count;
			byte data[] = new byte[BUFFER];

			while (entry != null) {

				// 숨김파일은 제외한다.(Mac만을 위한 처리를 해놓은 것)
				if (entry.getName().charAt(0) != '_'
						&& !entry.getName().contains("/.")) {

					String key = mContext.getFilesDir() + "/" + entry.getName();

					Log.v("zip file", key);

					file = new File(key);

					// Canonical paths resolve '..' segments, so an entry such as '../x' throws
					// here and aborts the whole extraction through the catch below, before
					// clearCache runs.
					if (!isInsideDirectory(mContext.getFilesDir(), file)) {
						throw new IOException("Entry is outside of the target dir: "
								+ entry.getName());
					}

					// A file already at that path is removed first; for a directory, the delete
					// succeeds only if it is empty.
					if (file.exists()) {
						file.delete();
					}

					if (!entry.isDirectory()) {

						FileOutputStream fos = new FileOutputStream(file);
						dest = new BufferedOutputStream(fos, BUFFER);

						while ((count = zis.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}

						dest.flush();
						dest.close();

					} else {
						file.mkdirs();
					}

					zis.closeEntry();
				}
				entry = zis.getNextEntry();
			}

			zis.close();
			clearCache(materialZipFile);
			// Returns the grandparent of the last extracted entry: for files/a/b.txt the key is
			// filesDir + "/a/b.txt", its parent is filesDir/a, and the result is filesDir.
			return file == null ? null : file.getParentFile().getParentFile();

		} catch (IOException ioe) {
			ioe.printStackTrace();
			file = null;
		}

		return file;
	}

	/**
	 * Adding the separator stops a sibling such as files2 from matching the prefix files.
	 */
	private boolean isInsideDirectory(File baseDir, File file)
			throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath)
				|| filePath.startsWith(basePath + File.separator);
	}

	public void clearCache(File materialZipFile) {
		if (materialZipFile.exists()) {
			materialZipFile.delete();
		}
	}

	/**
	 * Deletes children depth-first so that each directory is empty when its own delete runs.
	 */
	private void RecursiveDelete(File f) {
		if (f.isDirectory()) {
			File[] contents = f.listFiles();
			for (int i = 0; i < contents.length; i++) {
				if (contents[i].isDirectory()) {
					RecursiveDelete(contents[i]);
				} else {
					contents[i].delete();
				}
			}
		}
		f.delete();
	}
}

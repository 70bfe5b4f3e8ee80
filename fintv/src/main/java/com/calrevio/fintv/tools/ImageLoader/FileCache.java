/*
 * Maps image URLs or file names to files under the app's cache directory, and empties that
 * directory. Each lookup builds a candidate path, then requireInCacheDir canonicalizes it and
 * rejects any path that does not resolve inside the cache directory, reporting that and any I/O
 * failure as MalformedURLException.
 */
package com.calrevio.fintv.tools.ImageLoader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class FileCache {

	private File cacheDir;
	private Context context;

	public FileCache(Context context) {
		this.context = context;
	}

	public File getFile(String url) throws MalformedURLException {

		File f;

		URL Url = new URL(url);
		String path = Url.getPath();
		String file = Url.getFile();
		String fileName[] = file.split("/");

		if (url.equals("https://graph.facebook.com/"))
		{
			f = new File(context.getCacheDir() + "/facebookImage", fileName[fileName.length-1]);
		}
		else
		{
			// The URL path becomes a relative path, so "/img/a.png" maps to <cache>/img/a.png; the
			// query string is not part of it.
			f = new File(context.getCacheDir(), path);
		}

		return requireInCacheDir(f);
	}

	private File requireInCacheDir(File f) throws MalformedURLException {
		String base;
		String target;
		try {
			base = context.getCacheDir().getCanonicalPath();
			target = f.getCanonicalPath();
		} catch (IOException e) {
			throw new MalformedURLException(e.getMessage());
		}
		// Appending the separator rejects the cache directory itself and sibling directories
		// sharing its prefix, such as "cache2".
		if (!target.startsWith(base + File.separator)) {
			throw new MalformedURLException("Path outside cache directory: " + f);
		}
		return f;
	}

	/**
	 * 同名文件加上folderName，作为虚拟存储路径
	 * 
	 * @param url
	 *            图片路径
	 * @return 虚拟化后的文件路径
	 * @throws MalformedURLException
	 */
	public File getFileFolerFile(String url) throws MalformedURLException {
		File f;
		URL Url = new URL(url);
		String file = Url.getFile();
		String fileName[] = file.split("/");
		// Path "/a/b/c/d.png" splits into five parts, the first empty, giving "b_d.png"; a path
		// with fewer than three parts throws ArrayIndexOutOfBoundsException.
		f = new File(context.getCacheDir(), fileName[fileName.length - 3] + "_"
				+ fileName[fileName.length - 1]);
		return requireInCacheDir(f);
	}

	/**
	 * 
	 * @param fileFullName
	 *            文件全名
	 * @throws MalformedURLException
	 */
	public File getFileFromFilename(String fileFullName)
			throws MalformedURLException {
		File f = new File(context.getCacheDir(), fileFullName);
		return requireInCacheDir(f);
	}

	/**
	 * Deletes files at every depth but leaves the directories themselves in place.
	 */
	public void clear() {
		File[] files = context.getCacheDir().listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				clearDir(f);
				continue;
			}
			f.delete();
		}
	}

	public void clearDir(File f) {
		File[] files = f.listFiles();
		if (files == null)
			return;
		for (File ff : files) {
			if (ff.isDirectory()) {
				clearDir(ff);
				continue;
			}
			ff.delete();
		}
	}
}

/*
 * Keeps the IDs of news items in memory and stores them as comma-separated text in the app cache
 * directory. A single lazily created instance is shared, and init must run before save, because
 * init sets the file path and loads the IDs already stored. add and contains work only on the
 * in-memory list, and save writes it out, keeping only the newest maxRecordSize entries.
 */
package com.calrevio.fintv.news;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class NewsHistoryManager {
	// ************* variable **************
	private String filePath;

	/**
	 * Insertion order matters because save keeps the tail of this list.
	 */
	private ArrayList<Integer> historys; 
	
	private static NewsHistoryManager newsHistoryManager;
	private Context context;
	private int maxRecordSize = 1000;
	
	/**
	 * Creates the instance on first call; later calls return the same object.
	 */
	public static NewsHistoryManager getInstance()
	{
		if(newsHistoryManager == null)
		{
			newsHistoryManager = new NewsHistoryManager();
		}
		return newsHistoryManager;
	}
	
	/**
	 * The list is reset before loading, so calling init again replaces the IDs rather than
	 * doubling them.
	 */
	public void init(Context context)
	{
		filePath = context.getCacheDir().getAbsolutePath() + "/" + "newsHistory.txt";
		this.context = context;
		historys = new ArrayList<Integer>();
		this.load();
	}
	
	/**
	 * Linear scan that ignores an ID already present; i == newsID unboxes i, so values are
	 * compared, not references.
	 */
	public void add(int newsID){
		if (this.historys == null) this.historys = new ArrayList<Integer>();
		
		for(Integer i : historys) {
			if(i == newsID) return;
		}
		
		this.historys.add(Integer.valueOf(newsID));
	}
	
	public boolean contains(int newsID){
		if (this.historys == null) this.historys = new ArrayList<Integer>();
		
		for(Integer i : historys) {
			if(i == newsID) return true;
		}
		return false;
	}
	
	/**
	 * Also overwrites the file with an empty string.
	 */
	public void clear(){
		this.historys = new ArrayList<Integer>();
		this.save();
	}
	
	/**
	 * Only the newest maxRecordSize IDs are written; with 1200 stored, start is 200 and indices
	 * 200 to 1199 are saved. The in-memory list is not trimmed, and write errors are printed and
	 * swallowed.
	 */
	public void save(){
		if (this.historys == null) historys = new ArrayList<Integer>(); 
		String listString = "";
		int start = 0;
		int size = historys.size();
		if ( size > this.maxRecordSize) {
			start = size - this.maxRecordSize;
		}
		
		for(int i = start; i < size; i++){
			Integer integer = historys.get(i);
			if (listString.length() == 0){
				listString = integer.toString();
			} else {
				listString = listString + "," + integer.toString();
			}
		}
		
		try (FileOutputStream fos = new FileOutputStream(new File(filePath))) {
			fos.write(listString.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/************* file write / read ****************/
	private  void load(){
		// Reads the whole file in 10 KB chunks, then splits it on commas; a missing or empty file
		// leaves the list empty.
		String resultString = "";
		
		File file = new File(filePath);
		
		int cacheSize = 1024 * 10;
		byte[] data = new byte[cacheSize];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		try {
			if (file.exists()) {
				try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
					int length;
					while (true) {
						length = in.read(data, 0, data.length);
						if (length == -1) {
							resultString = new String(buffer.toByteArray());
							break;
						}
						buffer.write(data, 0, length);
					}
				}
			}
		} 
		catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		}
		
		// Needed because splitting an empty string yields one empty piece, which Integer.valueOf
		// would reject.
		if (resultString.length() > 0) {
			String[] ids = resultString.split(",");
			for(int i = 0; i < ids.length; i++) {
				this.historys.add(Integer.valueOf(ids[i]));
			}
		}
	}
}

/*
 * Keeps the IDs of watched items in one shared list and stores them as a comma-separated text file
 * in the app cache. getInstance returns the single object, and init must run first to set the file
 * path and load the saved IDs. add and contains work on memory only, while save and clear write
 * the file.
 */
package com.calrevio.fintv.video;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VideoHistoryManager {
	
	private static VideoHistoryManager videoHistoryManager;
	private ArrayList<Integer> historys;
	private Context context;
	private String filePath;
	/**
	 * Cap on how many IDs save writes; older IDs beyond it are left out of the file.
	 */
	private int maxRecordSize = 1000;
	
	public static VideoHistoryManager getInstance(){
		
		if(videoHistoryManager == null){
			videoHistoryManager = new VideoHistoryManager();
		}
		
		return videoHistoryManager;
	}
	
	/**
	 * The list is replaced before loading, so calling init again discards any IDs added but not
	 * yet saved.
	 */
	public void init(Context context){
		filePath = context.getCacheDir().getAbsolutePath() + "/" + "videoHistory.txt";
		this.context = context;
		historys = new ArrayList<Integer>();
		
		load();
	}
	
	public void add(int newsID){
		if(historys == null){
			historys = new ArrayList<Integer>();
		}
		
		// The linear scan keeps each ID at most once.
		for(Integer value : historys){
			
			if(value.intValue() == newsID){
				return;
			}
		}
		
		historys.add(newsID);
	}
	
	public boolean contains(int newsID){
		if(historys == null){
			historys = new ArrayList<Integer>();
		}
		
		for(Integer value : historys){
			
			if(value.intValue() == newsID){
				return true;
			}
		}
		
		return false;
	}
	
	public void clear(){
		historys = new ArrayList<Integer>();
		save();
	}
	
	public void save(){
		
		if(historys == null){
			historys = new ArrayList<Integer>();
		}
		String str = "";
		
		int start = 0, size = historys.size();
		
		// Only the newest maxRecordSize IDs are written: with 1005 stored, start is 5 and indexes
		// 5 to 1004 go to the file, as text like 12,40,7.
		if(size > maxRecordSize){
			start = size - maxRecordSize;
		}
			
		for(int i=start; i<size; i++){
			
			Integer value = historys.get(i);
				
			if(str.length() == 0){
				str = value.toString();
			}
			else{
				str += "," + value.toString();
			}
		}
		
		// Overwrites the whole file; a write error is printed and the in-memory list stays as it
		// was.
		try (FileOutputStream fos = new FileOutputStream(new File(filePath))) {
			fos.write(str.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void load(){
		
		String resultString = "";
		File file = new File(filePath);
		
		int bufferSize = 10 * 1024;
        byte[] data = new byte[bufferSize];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int read;
		try {
			if( file.exists() ){	
				try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
					// Reads the file in 10 KB chunks until end of stream, then turns it all into
					// one string.
					while ((read = in.read(data, 0, data.length)) != -1) {
			              buffer.write(data, 0, read);
			        }
					resultString = new String( buffer.toByteArray() );
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// An absent or empty file leaves the list empty; otherwise each comma-separated piece is
		// parsed back into an ID, in file order.
		if(resultString.length() > 0){
			String[] array = resultString.split(",");
			
			for(int i=0; i<array.length; i++){
				historys.add(Integer.valueOf(array[i]));
			}
		}
	}
}

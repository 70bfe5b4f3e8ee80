/*
 * Holds one news item: its id, title, date, description strings, links, colour, type fields, image
 * and video lists, and public paging and image-size fields. The setters store references as given,
 * so lists passed in are shared with the caller.
 */
package com.calrevio.fintv.model;

import java.util.ArrayList;
import java.util.HashMap;

public class News 
{
	private int newsID;
	private String newsTitle, newsDate, newsDesc;
	/**
	 * Kept apart from newsDesc, so one description can be changed while the other version is still
	 * available.
	 */
	private String originalNewsDesc;
	private String newsShareLink, newsVideoLink, snsURL;
	private String bgcolor;
	private String programme;
	private String newsType;
	private String contentType;
	/**
	 * Each image is a string-keyed map with Object values, so readers must cast the values they
	 * take out.
	 */
	private ArrayList<HashMap<String, Object>> newsImageList;
	private ArrayList<Video> videoList;
	
	
	/**
	 * Public paging state that starts at one page of one, for example currentPage 1 and maxPage 1
	 * before any update.
	 */
	public int currentPage = 1;
	public int maxPage = 1;
	
	/**
	 * Public image size that stays 0 until a caller sets it.
	 */
	public int imageHeight = 0;
	public int imageWidth = 0;

	
	public void setNewsID(int id) { this.newsID = id; }
	
	public void setNewsTitle(String title) { this.newsTitle = title; }

	public void setNewsDate(String date) { this.newsDate = date; }
	
	public void setNewsDesc(String desc) { this.newsDesc = desc; }
	
	public void setNewsImageList(ArrayList<HashMap<String, Object>> imageList) { this.newsImageList = imageList; }
	
	public void setNewsVideoLink(String link) { this.newsVideoLink = link; }
	
	public void setNewsShareLink(String link) { this.newsShareLink = link; }
	
	public void setVideoList(ArrayList<Video> list) { this.videoList = list; }
	
	public void setNewsType(String type) { this.newsType = type; }
	
	public void setNewsSnsURL(String snsURL) { this.snsURL = snsURL; }
	
	public void setNewsBGcolor(String color) { this.bgcolor = color; }
	
	public void setNewsContentType(String contentType) { this.contentType = contentType; }
	
	public void setNewsProgramme(String programme) { this.programme = programme; }
	
	public void setOriginalNewsDesc(String originalNewsDesc) { this.originalNewsDesc = originalNewsDesc; }
	
	
	public int getNewsID() { return newsID; }
	
	public String getNewsTitle() { return newsTitle; }

	public String getNewsDate() { return newsDate; }

	public String getNewsDesc() { return newsDesc; }

	public ArrayList<HashMap<String, Object>> getNewsImageList() { return newsImageList; }
	
	public String getNewsVideoLink() { return newsVideoLink; }
	
	public String getNewsShareLink() { return newsShareLink; }
	
	public ArrayList<Video> getVideoList() { return videoList; }
	
	public String getNewsType() { return newsType; }
	
	public String getNewsSnsURL() { return snsURL; }

	public String getNewsBGcolor() { return bgcolor; }
	
	public String getNewsContentType() { return contentType; }
	
	public String getNewsProgramme() { return programme; }
	
	public String getOriginalNewsDesc() { return originalNewsDesc; }
}

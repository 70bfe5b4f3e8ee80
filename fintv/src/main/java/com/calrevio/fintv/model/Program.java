package com.calrevio.fintv.model;

import java.util.ArrayList;

/**
 * One programme tile of the landing screen, filled through setters by JSONParser. The four image
 * lists start empty, so a programme parsed without "imageList" still reports a size of 0.
 */
public class Program 
{
	/**
	 * Selection state of a programme row in the add-category lists, stored as its ordinal.
	 */
	public static enum TYPE
	{
		DEFAULT, SELECTED, UNSELECTED
	}

	private int id;
	private int categoryId;
	private int order;
	private String title;
	private String type;
	private String link;
	private int isDefault;
	/**
	 * 0 for a movable favourite, 1 for a fixed default programme.
	 */
	private int position = 0;
	private ArrayList<String> imageHDBigList = new ArrayList<String>();
	private ArrayList<String> imageHDSmallList = new ArrayList<String>();
	private ArrayList<String> imageLDBigList = new ArrayList<String>();
	private ArrayList<String> imageLDSmallList = new ArrayList<String>();
	private String param1, param2;

	/**
	 * Index of the image the tile shows now.
	 */
	public int viewPos;

	/**
	 * Replaces the four image lists with empty ones.
	 */
	public void initImageList()
	{
		imageHDBigList = new ArrayList<String>();
		imageHDSmallList = new ArrayList<String>();
		imageLDBigList = new ArrayList<String>();
		imageLDSmallList = new ArrayList<String>();
	}

	public void setID(int id) { this.id = id; }

	public void setCategoryId(int categoryId) { this.categoryId = categoryId; }

	public void setOrder(int order) { this.order = order; }

	public void setTitle(String title) { this.title = title; }

	public void setType(String type) { this.type = type; }

	public void setLink(String link) { this.link = link; }

	public void setIsDefault(int isDefault) { this.isDefault = isDefault; }

	public void setPosition(int position) { this.position = position; }

	public void setImageHDBigList(ArrayList<String> list) { this.imageHDBigList = list; }

	public void setImageHDSmallList(ArrayList<String> list) { this.imageHDSmallList = list; }

	public void setImageLDBigList(ArrayList<String> list) { this.imageLDBigList = list; }

	public void setImageLDSmall(ArrayList<String> list) { this.imageLDSmallList = list; }

	public void setParam1(String param1) { this.param1 = param1; }

	public void setParam2(String param2) { this.param2 = param2; }


	public int getID() { return id; }

	public int getOrder() { return order; }

	public String getTitle() { return title; }

	public String getType() { return type; }

	public int getPosition() { return position; }

	public ArrayList<String> getImageHDBigList() { return imageHDBigList; }

	public ArrayList<String> getImageHDSmallList() { return imageHDSmallList; }
}

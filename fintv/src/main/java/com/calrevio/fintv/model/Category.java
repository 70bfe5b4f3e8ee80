/*
 * Holds one category's id, name and type string, an optional list of nested subcategories, and a
 * selection flag stored as an int ordinal of Program.TYPE.
 */
package com.calrevio.fintv.model;

import java.util.ArrayList;

public class Category 
{
	private int categoryID;
	private String categoryName;
	private String type;
	/**
	 * Stays null until set, and each subcategory is itself a Category, so the categories can form
	 * a tree.
	 */
	private ArrayList<Category> subCategoryList;
	/**
	 * Defaults to the UNSELECTED ordinal, so callers compare against Program.TYPE ordinals rather
	 * than booleans.
	 */
	private int isSelected = Program.TYPE.UNSELECTED.ordinal();
	
	public void setCategoryID( int id)
	{
		this.categoryID = id;
	}
	
	public void setCategoryName(String name)
	{
		this.categoryName = name;
	}
	
	public void setCategoryType(String type)
	{
		this.type = type;
	}

	public void setSubCategoryList(ArrayList<Category> subCategory)
	{
		this.subCategoryList = subCategory;
	}
	
	public void setIsSelected(int isSelected)
	{
		this.isSelected = isSelected;
	}
	
	public int getCategoryID() { return categoryID;	}
	
	public String getCategoryName()	{ return categoryName; }
	
	public String getCategoryType()	{ return type; }
	
	public ArrayList<Category> getSubCategoryList() { return subCategoryList; }
	
	public int getIsSelected() { return isSelected;	}

}

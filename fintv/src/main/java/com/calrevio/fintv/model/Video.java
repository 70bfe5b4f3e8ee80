/*
 * Plain holder of four public string fields for one video entry, with no logic.
 */
package com.calrevio.fintv.model;

public class Video 
{
	public String video;
	public String length;
	public String image;
	public String thumbnail;
}

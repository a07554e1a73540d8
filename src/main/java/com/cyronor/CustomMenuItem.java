/*
 * Holds one drawer menu entry: its label, its target URL, and whether it belongs to the top
 * section; the fields are set only by the constructor.
 */
package com.cyronor;

public class CustomMenuItem {
	
	private String  label, url;
	private boolean isTopSectionItem;
	
	public CustomMenuItem(String label, String url, boolean isTopSectionItem)   
	{
		this.label       = label;
		this.url         = url;
		this.isTopSectionItem  = isTopSectionItem;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public boolean isTopSectionItem()
	{
		return this.isTopSectionItem;
	}
	
}

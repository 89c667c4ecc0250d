package com.garvaza.yihao.model;

/**
 * One row of a sort-order list, with its selected flag.
 */
public class NameModel
{
	private String Name;
	private boolean IsSelected;

	public String getName()
	{
		return Name;
	}
	public void setName(String Name)
	{
		this.Name = Name;
	}
	public boolean getIsSelected()
	{
		return IsSelected;
	}
	public void setIsSelected(boolean IsSelected)
	{
		this.IsSelected = IsSelected;
	}
}

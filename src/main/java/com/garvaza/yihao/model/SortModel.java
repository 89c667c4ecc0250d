package com.garvaza.yihao.model;

/**
 * One city of the city picker. Index holds the province name, Index1 and Index2 the province and city indices in city2.json, SortLetters the first pinyin letter (A-Z, or #).
 */
public class SortModel
{
	private String Name;
	private String Index;
	private int Index1;
	private int Index2;
	private String SortLetters;

	public String getName()
	{
		return Name;
	}
	public void setName(String Name)
	{
		this.Name = Name;
	}
	public String getIndex()
	{
		return Index;
	}
	public void setIndex(String Index)
	{
		this.Index = Index;
	}
	public int getIndex1()
	{
		return Index1;
	}
	public void setIndex1(int Index1)
	{
		this.Index1 = Index1;
	}
	public int getIndex2()
	{
		return Index2;
	}
	public void setIndex2(int Index2)
	{
		this.Index2 = Index2;
	}
	public String getSortLetters()
	{
		return SortLetters;
	}
	public void setSortLetters(String SortLetters)
	{
		this.SortLetters = SortLetters;
	}
}

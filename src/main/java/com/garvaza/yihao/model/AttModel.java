/*
 * Pairs an attribute name with its options text; the no-argument constructor leaves both null
 * until the setters run.
 */
package com.garvaza.yihao.model;

public class AttModel
{
	private String attr_name;
	private String attr_options;
	
	
	public String getAttr_name()
	{
		return attr_name;
	}


	public void setAttr_name(String attr_name)
	{
		this.attr_name = attr_name;
	}


	public String getAttr_options()
	{
		return attr_options;
	}


	public void setAttr_options(String attr_options)
	{
		this.attr_options = attr_options;
	}


	public AttModel()
	{
	}

}

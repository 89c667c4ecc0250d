/*
 * General holder of a success flag, error text, an int ID, four string parameters, one int
 * parameter and a selection flag, all set and read through plain accessors without checks; fields
 * start as false, null or 0.
 */
package com.garvaza.yihao.model;

public class SampleModel
{
	private boolean success;
	private String error;
	private int ID;
	private String Parm1;
	private String Parm2;
	private String Parm3;
	private String Parm4;
	private int ParmInt1;
	private boolean selected;
	

	public boolean Success()
	{
		return success;
	}
	public void setSuccess(boolean success)
	{
		this.success = success;
	}
	public String Error()
	{
		return error;
	}
	public void setError(String error)
	{
		this.error = error;
	}
	public int getID()
	{
		return ID;
	}
	public void setID(int iD)
	{
		ID = iD;
	}
	public String getParm1()
	{
		return Parm1;
	}
	public void setParm1(String parm1)
	{
		Parm1 = parm1;
	}
	public String getParm2()
	{
		return Parm2;
	}
	public void setParm2(String parm2)
	{
		Parm2 = parm2;
	}
	public String getParm3()
	{
		return Parm3;
	}
	public void setParm3(String parm3)
	{
		Parm3 = parm3;
	}
	public String getParm4()
	{
		return Parm4;
	}
	public void setParm4(String parm4)
	{
		Parm4 = parm4;
	}
	public int getParmInt1()
	{
		return ParmInt1;
	}
	public void setParmInt1(int parmInt1)
	{
		ParmInt1 = parmInt1;
	}
	/**
	 * Only selected uses the is prefix; success is read through Success() and error through
	 * Error() instead.
	 */
	public boolean isSelected()
	{
		return selected;
	}
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
}

/*
 * Carries a success flag, error text and two free result strings, ret and ret2; until set, success
 * is false and the strings are null.
 */
package com.garvaza.yihao.model;

public class CommonModel
{
	private boolean success;
	private String error;
	private String ret;
	private String ret2;
	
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
	public String getRet()
	{
		return ret;
	}
	public void setRet(String ret)
	{
		this.ret = ret;
	}
	public String getRet2()
	{
		return ret2;
	}
	public void setRet2(String ret2)
	{
		this.ret2 = ret2;
	}
	
	
}

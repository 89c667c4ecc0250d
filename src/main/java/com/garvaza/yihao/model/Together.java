/*
 * Holds one worker card with read-only fields: face image, name, service, city, two location
 * strings, hobby, time-out, remark, user id and phone. There are no setters, so these fields are
 * set only by code that writes them directly. Otherwise they stay null or 0.
 */
package com.garvaza.yihao.model;

/**
 * One worker card of the workers list, as the server sends it.
 */
public class Together
{
	private String UserFace;
	private String Name;
	private String Service;
	private String City;
	private String Loc1;
	private String Loc2;
	private String Hobby;
	private String TimeOut;
	private String Remark;
	/**
	 * UserID is 0 when it was never filled.
	 */
	private int UserID;
	private String UserPhone;

	public String getUserFace()
	{
		return UserFace;
	}
	public String getName()
	{
		return Name;
	}
	public String getService()
	{
		return Service;
	}
	public String getCity()
	{
		return City;
	}
	public String getLoc1()
	{
		return Loc1;
	}
	public String getLoc2()
	{
		return Loc2;
	}
	public String getHobby()
	{
		return Hobby;
	}
	public String getTimeOut()
	{
		return TimeOut;
	}
	public String getRemark()
	{
		return Remark;
	}
	public int getUserID()
	{
		return UserID;
	}
	public String getUserPhone()
	{
		return UserPhone;
	}
}

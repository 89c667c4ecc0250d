/*
 * Holds one delivery address as plain fields: recipient name and phone, province, city and area
 * both as indices and as names, the street address, and its latitude and longitude. The three
 * index fields have getters but no setters. Outside code that writes the fields directly, they
 * keep their default of 0.
 */
package com.garvaza.yihao.model;

/**
 * One delivery address: the server's delivery record, and the chosen one kept locally by UserDao.
 */
public class AddressModel
{
	private int ID;
	private String UserName;
	private String UserPhone;
	/**
	 * Read-only through this class, unlike the matching name fields, which have setters.
	 */
	private int ProviceIndex;
	private int CityIndex;
	private int AreaIndex;
	private String ProviceName;
	private String CityName;
	private String AreaName;
	private String Address;
	/**
	 * Latitude and longitude default to 0.0 when never set, and this class cannot tell that apart
	 * from a real zero coordinate.
	 */
	private double Latitude;
	private double Longitude;

	public int getID()
	{
		return ID;
	}
	public void setID(int ID)
	{
		this.ID = ID;
	}
	public String getUserName()
	{
		return UserName;
	}
	public void setUserName(String UserName)
	{
		this.UserName = UserName;
	}
	public String getUserPhone()
	{
		return UserPhone;
	}
	public void setUserPhone(String UserPhone)
	{
		this.UserPhone = UserPhone;
	}
	public int getProviceIndex()
	{
		return ProviceIndex;
	}
	public int getCityIndex()
	{
		return CityIndex;
	}
	public int getAreaIndex()
	{
		return AreaIndex;
	}
	public String getProviceName()
	{
		return ProviceName;
	}
	public void setProviceName(String ProviceName)
	{
		this.ProviceName = ProviceName;
	}
	public String getCityName()
	{
		return CityName;
	}
	public void setCityName(String CityName)
	{
		this.CityName = CityName;
	}
	public String getAreaName()
	{
		return AreaName;
	}
	public void setAreaName(String AreaName)
	{
		this.AreaName = AreaName;
	}
	public String getAddress()
	{
		return Address;
	}
	public void setAddress(String Address)
	{
		this.Address = Address;
	}
	public double getLatitude()
	{
		return Latitude;
	}
	public void setLatitude(double Latitude)
	{
		this.Latitude = Latitude;
	}
	public double getLongitude()
	{
		return Longitude;
	}
	public void setLongitude(double Longitude)
	{
		this.Longitude = Longitude;
	}
}

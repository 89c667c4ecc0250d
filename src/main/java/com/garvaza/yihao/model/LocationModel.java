/*
 * Holds the user's location as plain fields: a located flag, latitude and longitude, the province,
 * city and area as names and as indices, and a street address. Every field has both a getter and a
 * setter, so the object is filled step by step by whoever builds it.
 */
package com.garvaza.yihao.model;

/**
 * Where the user is: from the location service, or the saved city (preferences "locate"). The indices point into city2.json.
 */
public class LocationModel
{
	/**
	 * Defaults to false, so a new instance counts as not located until this is set.
	 */
	private boolean IsLoc;
	private double Latitude;
	private double Longitude;
	private String ProviceName;
	private String CityName;
	private String AreaName;
	/**
	 * The indices default to 0, which is also a valid first array entry. An unset index therefore
	 * reads as the first province, city or area.
	 */
	private int ProviceIndex;
	private int CityIndex;
	private int AreaIndex;
	private String Address;

	public boolean getIsLoc()
	{
		return IsLoc;
	}
	public void setIsLoc(boolean IsLoc)
	{
		this.IsLoc = IsLoc;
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
	public int getProviceIndex()
	{
		return ProviceIndex;
	}
	public void setProviceIndex(int ProviceIndex)
	{
		this.ProviceIndex = ProviceIndex;
	}
	public int getCityIndex()
	{
		return CityIndex;
	}
	public void setCityIndex(int CityIndex)
	{
		this.CityIndex = CityIndex;
	}
	public int getAreaIndex()
	{
		return AreaIndex;
	}
	public void setAreaIndex(int AreaIndex)
	{
		this.AreaIndex = AreaIndex;
	}
	public String getAddress()
	{
		return Address;
	}
	public void setAddress(String Address)
	{
		this.Address = Address;
	}
}

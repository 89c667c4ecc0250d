/*
 * Holds the result of one upgrade check: a success flag and error text, then whether a newer build
 * exists, along with its notice, address, time, size and version strings. Setters store values as
 * given with no checks, and getters return them unchanged.
 */
package com.garvaza.yihao.model;

public class AppUpgradeModel
{
	private boolean success;
	private String error;
	private boolean HasNew;
	private String PublishNotice;
	private String AddressUri;
	private String PublisTimes;
	private String AppSize;
	private String NewVer;
	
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
	public boolean getHasNew()
	{
		return HasNew;
	}
	/**
	 * The parameter hasNew differs from the field HasNew only in letter case, so the bare
	 * assignment writes the field.
	 */
	public void setHasNew(boolean hasNew)
	{
		HasNew = hasNew;
	}
	public String getPublishNotice()
	{
		return PublishNotice;
	}
	public void setPublishNotice(String publishNotice)
	{
		PublishNotice = publishNotice;
	}
	public String getAddressUri()
	{
		return AddressUri;
	}
	public void setAddressUri(String addressUri)
	{
		AddressUri = addressUri;
	}
	public String getPublisTimes()
	{
		return PublisTimes;
	}
	public void setPublisTimes(String publisTimes)
	{
		PublisTimes = publisTimes;
	}
	public String getAppSize()
	{
		return AppSize;
	}
	public void setAppSize(String appSize)
	{
		AppSize = appSize;
	}
	public String getNewVer()
	{
		return NewVer;
	}
	public void setNewVer(String newVer)
	{
		NewVer = newVer;
	}
	
}

/*
 * Holds the signed-in user's data: a success flag and error text, local login fields with setters,
 * and account figures with getters only. Success() and Error() lack the get prefix that the other
 * accessors use, so JavaBeans-style tools see no property for them.
 */
package com.garvaza.yihao.model;

/**
 * The signed-in user: kept locally by UserDao (PhoneNo, Password holds the authorize code, LoginTime, LoginOut, Role)
 * and filled by the server's customer master (balances, points, vouchers, rebate, invite link).
 */
public class UserModel
{
	private boolean success;
	private String error;
	private int ID;
	private String PhoneNo;
	private String Password;
	/**
	 * LoginTime and Role have setters but no getters, so through this class they can only be
	 * written.
	 */
	private String LoginTime;
	private int LoginOut;
	private int Role;
	private String Name;
	private String Amount;
	/**
	 * Amount and Coupons are stored as strings, so any arithmetic on them must parse them first.
	 */
	private String Coupons;
	private String UserFace;
	private boolean PushTraded;
	/**
	 * The four settlement amounts are doubles that default to 0.0 and can only be read here.
	 */
	private double SettleAmount;
	private double SettleWaitforAmount;
	private double SettleMonthAmount;
	private double SettleTotalAmount;
	private String ShareLink;
	private String Code;

	public boolean Success()
	{
		return success;
	}
	public String Error()
	{
		return error;
	}
	public int getID()
	{
		return ID;
	}
	public void setID(int ID)
	{
		this.ID = ID;
	}
	public String getPhoneNo()
	{
		return PhoneNo;
	}
	public void setPhoneNo(String PhoneNo)
	{
		this.PhoneNo = PhoneNo;
	}
	public String getPassword()
	{
		return Password;
	}
	public void setPassword(String Password)
	{
		this.Password = Password;
	}
	public void setLoginTime(String LoginTime)
	{
		this.LoginTime = LoginTime;
	}
	public int getLoginOut()
	{
		return LoginOut;
	}
	public void setLoginOut(int LoginOut)
	{
		this.LoginOut = LoginOut;
	}
	public void setRole(int Role)
	{
		this.Role = Role;
	}
	public String getName()
	{
		return Name;
	}
	public String getAmount()
	{
		return Amount;
	}
	public String getCoupons()
	{
		return Coupons;
	}
	public String getUserFace()
	{
		return UserFace;
	}
	public boolean getPushTraded()
	{
		return PushTraded;
	}
	public double getSettleAmount()
	{
		return SettleAmount;
	}
	public double getSettleWaitforAmount()
	{
		return SettleWaitforAmount;
	}
	public double getSettleMonthAmount()
	{
		return SettleMonthAmount;
	}
	public double getSettleTotalAmount()
	{
		return SettleTotalAmount;
	}
	public String getShareLink()
	{
		return ShareLink;
	}
	public String getCode()
	{
		return Code;
	}
}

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
	private String LoginTime;
	private int LoginOut;
	private int Role;
	private String Name;
	private String Amount;
	private String Coupons;
	private String UserFace;
	private boolean PushTraded;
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
	public String getLoginTime()
	{
		return LoginTime;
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
	public int getRole()
	{
		return Role;
	}
	public void setRole(int Role)
	{
		this.Role = Role;
	}
	public String getName()
	{
		return Name;
	}
	public void setName(String Name)
	{
		this.Name = Name;
	}
	public String getAmount()
	{
		return Amount;
	}
	public void setAmount(String Amount)
	{
		this.Amount = Amount;
	}
	public String getCoupons()
	{
		return Coupons;
	}
	public void setCoupons(String Coupons)
	{
		this.Coupons = Coupons;
	}
	public String getUserFace()
	{
		return UserFace;
	}
	public void setUserFace(String UserFace)
	{
		this.UserFace = UserFace;
	}
	public boolean getPushTraded()
	{
		return PushTraded;
	}
	public void setPushTraded(boolean PushTraded)
	{
		this.PushTraded = PushTraded;
	}
	public double getSettleAmount()
	{
		return SettleAmount;
	}
	public void setSettleAmount(double SettleAmount)
	{
		this.SettleAmount = SettleAmount;
	}
	public double getSettleWaitforAmount()
	{
		return SettleWaitforAmount;
	}
	public void setSettleWaitforAmount(double SettleWaitforAmount)
	{
		this.SettleWaitforAmount = SettleWaitforAmount;
	}
	public double getSettleMonthAmount()
	{
		return SettleMonthAmount;
	}
	public void setSettleMonthAmount(double SettleMonthAmount)
	{
		this.SettleMonthAmount = SettleMonthAmount;
	}
	public double getSettleTotalAmount()
	{
		return SettleTotalAmount;
	}
	public void setSettleTotalAmount(double SettleTotalAmount)
	{
		this.SettleTotalAmount = SettleTotalAmount;
	}
	public String getShareLink()
	{
		return ShareLink;
	}
	public void setShareLink(String ShareLink)
	{
		this.ShareLink = ShareLink;
	}
	public String getCode()
	{
		return Code;
	}
	public void setCode(String Code)
	{
		this.Code = Code;
	}
}

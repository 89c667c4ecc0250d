package com.garvaza.yihao.model;

/**
 * One line of the bill: what it was for, the amount, the balance after it, its time and the overage.
 */
public class BalanceDetailModel
{
	private String Source;
	private String Amount;
	private String Balance;
	private String BillTime;
	private String Overage;

	public String getSource()
	{
		return Source;
	}
	public void setSource(String Source)
	{
		this.Source = Source;
	}
	public String getAmount()
	{
		return Amount;
	}
	public void setAmount(String Amount)
	{
		this.Amount = Amount;
	}
	public String getBalance()
	{
		return Balance;
	}
	public void setBalance(String Balance)
	{
		this.Balance = Balance;
	}
	public String getBillTime()
	{
		return BillTime;
	}
	public void setBillTime(String BillTime)
	{
		this.BillTime = BillTime;
	}
	public String getOverage()
	{
		return Overage;
	}
	public void setOverage(String Overage)
	{
		this.Overage = Overage;
	}
}

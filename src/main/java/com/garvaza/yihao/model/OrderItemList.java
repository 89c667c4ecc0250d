/*
 * Describes one line of an order: a count, an ident, theme text, package unit text and several
 * double amounts such as price, discount and actual amount. Values are stored exactly as set and
 * none is derived from another, so ActualAmount is not recomputed when Prices or Count changes.
 */
package com.garvaza.yihao.model;

public class OrderItemList
{
	private int Count;
	private int Ident;
	private double ActualAmount;
	private String Theme;
	/**
	 * Prices, Amount and DiscountAmount are unrelated doubles here; a caller wanting 3 × 2.50 =
	 * 7.50 must multiply and store the result itself.
	 */
	private double Prices;
	private double Amount;
	private double Exchange;
	private double Discount;
	private double DiscountAmount;
	private String GoodsPkgUnit;
	
	public int getCount()
	{
		return Count;
	}
	public void setCount(int count)
	{
		Count = count;
	}
	public int getIdent()
	{
		return Ident;
	}
	public void setIdent(int ident)
	{
		Ident = ident;
	}
	public double getActualAmount()
	{
		return ActualAmount;
	}
	public void setActualAmount(double actualAmount)
	{
		ActualAmount = actualAmount;
	}
	public String getTheme()
	{
		return Theme;
	}
	public void setTheme(String theme)
	{
		Theme = theme;
	}
	public double getPrices()
	{
		return Prices;
	}
	public void setPrices(double prices)
	{
		Prices = prices;
	}
	public double getAmount()
	{
		return Amount;
	}
	public void setAmount(double amount)
	{
		Amount = amount;
	}
	public double getExchange()
	{
		return Exchange;
	}
	public void setExchange(double exchange)
	{
		Exchange = exchange;
	}
	public double getDiscount()
	{
		return Discount;
	}
	public void setDiscount(double discount)
	{
		Discount = discount;
	}
	public double getDiscountAmount()
	{
		return DiscountAmount;
	}
	public void setDiscountAmount(double discountAmount)
	{
		DiscountAmount = discountAmount;
	}
	public String getGoodsPkgUnit()
	{
		return GoodsPkgUnit;
	}
	public void setGoodsPkgUnit(String goodsPkgUnit)
	{
		GoodsPkgUnit = goodsPkgUnit;
	}
	
	
}

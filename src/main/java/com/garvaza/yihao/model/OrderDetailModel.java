/*
 * Holds one order's detail as plain mutable state: a success flag and error text, numeric ids and
 * status codes, store and contact strings, map coordinates, scores, money amounts, flags and two
 * sets of location strings. Each field has one getter and one setter, and setters store what they
 * are given with no range or null checks. Nothing here links fields to each other, so no total,
 * average or text label is recomputed when a related field changes.
 */
package com.garvaza.yihao.model;

public class OrderDetailModel
{
	/**
	 * These are read through Success() and Error() rather than get-prefixed names; success starts
	 * false and error null, so an instance that was never filled reports success as false.
	 */
	private boolean success;
	private String error;
	/**
	 * ID and StoreID are ints and default to 0 when never set, so 0 cannot be told apart from an
	 * unset id here.
	 */
	private int ID;
	private int StoreID;
	private String TradeRefundStatusInfo;
	private String TradeRefundRemark;
	private String StorePhone;
	private String TradeRemark;
	/**
	 * Range is kept as text, while Lat and Lng are doubles defaulting to 0.0; a point that was
	 * never set therefore reads as latitude 0, longitude 0.
	 */
	private String Range;
	private double Lat;
	private double Lng;
	private String TradeRemarkTimes;
	private String StoreFace;
	/**
	 * TradeRefundStatus and TradeStatus are int codes next to the text fields
	 * TradeRefundStatusInfo and TradeStatusInfo; each pair is stored separately, so setting a code
	 * leaves its text unchanged.
	 */
	private int TradeRefundStatus;
	private String Locate;
	private String StorePhoto;
	/**
	 * Money values such as TradeCashAmount and TradeAmount are binary doubles, so sums carry
	 * rounding error, e.g. 0.1 + 0.2 gives 0.30000000000000004; round before showing or comparing
	 * them.
	 */
	private double TradeCashAmount;
	private String TradeRemarkTips;
	private String TradeLinkrank;
	private int TradeStatus;
	private double TradeAmount;
	private String TradeLinkphone;
	/**
	 * Score, Score1, Score2, Score3 and TradeRatingStar are independent doubles; no average or
	 * star value is derived from the others here.
	 */
	private double Score;
	private double Score1;
	private double Score2;
	private double Score3;
	private double TradeRatingStar;
	/**
	 * Loc1 to Loc3 and Locate are stored apart from Trade_Loc1 to Trade_Loc3 and Trade_Locate
	 * further down, so updating one set leaves the other as it was.
	 */
	private String Loc1;
	private String Loc2;
	private String Loc3;
	private String Merchant;
	/**
	 * These flags default to false, and their getters use the get prefix, e.g. getTradeRating(),
	 * rather than is.
	 */
	private boolean TradeRating;
	private boolean TradeDeliver;
	private boolean TradeExpress;
	private String TradeStatusInfo;
	private String TradeDate;
	/**
	 * Counts are ints starting at 0; negative values are kept as given because the setters do not
	 * check them.
	 */
	private int TradeRemarkPeople;
	private int TradeGoodsCount;
	private int QrcodeCount;
	private String TradeLinkman;
	private String Trade_Loc1;
	private String Trade_Loc2;
	private String Trade_Loc3;
	private String Trade_Locate;
	/**
	 * Each details string, such as TradeGoodsDetails and QrcodeDetails, is stored whole; this
	 * class does not parse or split it.
	 */
	private String TradeGoodsDetails;
	private String TradeExpressName;
	private String TradeExpressCode;
	private String TradeOutNumber;
	private String TradeTimes;
	private String QrcodeDetails;
	/**
	 * The goods, freight, refund, exchange, discount and coupon amounts are independent doubles;
	 * TradeAmount is not computed from them here, so a caller who wants a sum such as 10.0 + 2.5 -
	 * 1.0 = 11.5 must work it out and store it.
	 */
	private double TradeGoodsAmount;
	private double TradeFreightAmount;
	private double TradeRefundAmount;
	private double TradeExchange;
	private double TradeDiscount;
	private double TradeCoupons;
	private String RefundDisagree;
	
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
	/**
	 * The parameter iD differs from the field ID only in case, so the bare assignment reaches the
	 * field; the other setters in this class rely on the same case difference.
	 */
	public void setID(int iD)
	{
		ID = iD;
	}
	public int getStoreID()
	{
		return StoreID;
	}
	public void setStoreID(int storeID)
	{
		StoreID = storeID;
	}
	public String getTradeRefundStatusInfo()
	{
		return TradeRefundStatusInfo;
	}
	public void setTradeRefundStatusInfo(String tradeRefundStatusInfo)
	{
		TradeRefundStatusInfo = tradeRefundStatusInfo;
	}
	public String getTradeRefundRemark()
	{
		return TradeRefundRemark;
	}
	public void setTradeRefundRemark(String tradeRefundRemark)
	{
		TradeRefundRemark = tradeRefundRemark;
	}
	public String getStorePhone()
	{
		return StorePhone;
	}
	public void setStorePhone(String storePhone)
	{
		StorePhone = storePhone;
	}
	public String getTradeRemark()
	{
		return TradeRemark;
	}
	public void setTradeRemark(String tradeRemark)
	{
		TradeRemark = tradeRemark;
	}
	public String getRange()
	{
		return Range;
	}
	public void setRange(String range)
	{
		Range = range;
	}
	public double getLat()
	{
		return Lat;
	}
	/**
	 * Any double is stored, including values outside -90 to 90 and NaN, since nothing checks the
	 * range.
	 */
	public void setLat(double lat)
	{
		Lat = lat;
	}
	public double getLng()
	{
		return Lng;
	}
	public void setLng(double lng)
	{
		Lng = lng;
	}
	public String getTradeRemarkTimes()
	{
		return TradeRemarkTimes;
	}
	public void setTradeRemarkTimes(String tradeRemarkTimes)
	{
		TradeRemarkTimes = tradeRemarkTimes;
	}
	public String getStoreFace()
	{
		return StoreFace;
	}
	public void setStoreFace(String storeFace)
	{
		StoreFace = storeFace;
	}
	public int getTradeRefundStatus()
	{
		return TradeRefundStatus;
	}
	/**
	 * Stores any int; the class defines no set of allowed status codes.
	 */
	public void setTradeRefundStatus(int tradeRefundStatus)
	{
		TradeRefundStatus = tradeRefundStatus;
	}
	public String getLocate()
	{
		return Locate;
	}
	public void setLocate(String locate)
	{
		Locate = locate;
	}
	public String getStorePhoto()
	{
		return StorePhoto;
	}
	public void setStorePhoto(String storePhoto)
	{
		StorePhoto = storePhoto;
	}
	public double getTradeCashAmount()
	{
		return TradeCashAmount;
	}
	public void setTradeCashAmount(double tradeCashAmount)
	{
		TradeCashAmount = tradeCashAmount;
	}
	public String getTradeRemarkTips()
	{
		return TradeRemarkTips;
	}
	public void setTradeRemarkTips(String tradeRemarkTips)
	{
		TradeRemarkTips = tradeRemarkTips;
	}
	public String getTradeLinkrank()
	{
		return TradeLinkrank;
	}
	public void setTradeLinkrank(String tradeLinkrank)
	{
		TradeLinkrank = tradeLinkrank;
	}
	public int getTradeStatus()
	{
		return TradeStatus;
	}
	public void setTradeStatus(int tradeStatus)
	{
		TradeStatus = tradeStatus;
	}
	public double getTradeAmount()
	{
		return TradeAmount;
	}
	public void setTradeAmount(double tradeAmount)
	{
		TradeAmount = tradeAmount;
	}
	public String getTradeLinkphone()
	{
		return TradeLinkphone;
	}
	public void setTradeLinkphone(String tradeLinkphone)
	{
		TradeLinkphone = tradeLinkphone;
	}
	public double getScore()
	{
		return Score;
	}
	public void setScore(double score)
	{
		Score = score;
	}
	public double getScore1()
	{
		return Score1;
	}
	public void setScore1(double score1)
	{
		Score1 = score1;
	}
	public double getScore2()
	{
		return Score2;
	}
	public void setScore2(double score2)
	{
		Score2 = score2;
	}
	public double getScore3()
	{
		return Score3;
	}
	public void setScore3(double score3)
	{
		Score3 = score3;
	}
	public double getTradeRatingStar()
	{
		return TradeRatingStar;
	}
	public void setTradeRatingStar(double tradeRatingStar)
	{
		TradeRatingStar = tradeRatingStar;
	}
	public String getLoc1()
	{
		return Loc1;
	}
	public void setLoc1(String loc1)
	{
		Loc1 = loc1;
	}
	public String getLoc2()
	{
		return Loc2;
	}
	public void setLoc2(String loc2)
	{
		Loc2 = loc2;
	}
	public String getLoc3()
	{
		return Loc3;
	}
	public void setLoc3(String loc3)
	{
		Loc3 = loc3;
	}
	public String getMerchant()
	{
		return Merchant;
	}
	public void setMerchant(String merchant)
	{
		Merchant = merchant;
	}
	public boolean getTradeRating()
	{
		return TradeRating;
	}
	public void setTradeRating(boolean tradeRating)
	{
		TradeRating = tradeRating;
	}
	public boolean getTradeDeliver()
	{
		return TradeDeliver;
	}
	public void setTradeDeliver(boolean tradeDeliver)
	{
		TradeDeliver = tradeDeliver;
	}
	public boolean getTradeExpress()
	{
		return TradeExpress;
	}
	public void setTradeExpress(boolean tradeExpress)
	{
		TradeExpress = tradeExpress;
	}
	public String getTradeStatusInfo()
	{
		return TradeStatusInfo;
	}
	public void setTradeStatusInfo(String tradeStatusInfo)
	{
		TradeStatusInfo = tradeStatusInfo;
	}
	public String getTradeDate()
	{
		return TradeDate;
	}
	public void setTradeDate(String tradeDate)
	{
		TradeDate = tradeDate;
	}
	public int getTradeRemarkPeople()
	{
		return TradeRemarkPeople;
	}
	public void setTradeRemarkPeople(int tradeRemarkPeople)
	{
		TradeRemarkPeople = tradeRemarkPeople;
	}
	public int getTradeGoodsCount()
	{
		return TradeGoodsCount;
	}
	public void setTradeGoodsCount(int tradeGoodsCount)
	{
		TradeGoodsCount = tradeGoodsCount;
	}
	public int getQrcodeCount()
	{
		return QrcodeCount;
	}
	public void setQrcodeCount(int qrcodeCount)
	{
		QrcodeCount = qrcodeCount;
	}
	public String getTradeLinkman()
	{
		return TradeLinkman;
	}
	public void setTradeLinkman(String tradeLinkman)
	{
		TradeLinkman = tradeLinkman;
	}
	public String getTrade_Loc1()
	{
		return Trade_Loc1;
	}
	public void setTrade_Loc1(String trade_Loc1)
	{
		Trade_Loc1 = trade_Loc1;
	}
	public String getTrade_Loc2()
	{
		return Trade_Loc2;
	}
	public void setTrade_Loc2(String trade_Loc2)
	{
		Trade_Loc2 = trade_Loc2;
	}
	public String getTrade_Loc3()
	{
		return Trade_Loc3;
	}
	public void setTrade_Loc3(String trade_Loc3)
	{
		Trade_Loc3 = trade_Loc3;
	}
	public String getTrade_Locate()
	{
		return Trade_Locate;
	}
	public void setTrade_Locate(String trade_Locate)
	{
		Trade_Locate = trade_Locate;
	}
	public String getTradeGoodsDetails()
	{
		return TradeGoodsDetails;
	}
	public void setTradeGoodsDetails(String tradeGoodsDetails)
	{
		TradeGoodsDetails = tradeGoodsDetails;
	}
	public String getTradeExpressName()
	{
		return TradeExpressName;
	}
	public void setTradeExpressName(String tradeExpressName)
	{
		TradeExpressName = tradeExpressName;
	}
	public String getTradeExpressCode()
	{
		return TradeExpressCode;
	}
	public void setTradeExpressCode(String tradeExpressCode)
	{
		TradeExpressCode = tradeExpressCode;
	}
	public String getTradeOutNumber()
	{
		return TradeOutNumber;
	}
	public void setTradeOutNumber(String tradeOutNumber)
	{
		TradeOutNumber = tradeOutNumber;
	}
	public String getTradeTimes()
	{
		return TradeTimes;
	}
	public void setTradeTimes(String tradeTimes)
	{
		TradeTimes = tradeTimes;
	}
	public String getQrcodeDetails()
	{
		return QrcodeDetails;
	}
	public void setQrcodeDetails(String qrcodeDetails)
	{
		QrcodeDetails = qrcodeDetails;
	}
	public double getTradeGoodsAmount()
	{
		return TradeGoodsAmount;
	}
	public void setTradeGoodsAmount(double tradeGoodsAmount)
	{
		TradeGoodsAmount = tradeGoodsAmount;
	}
	public double getTradeFreightAmount()
	{
		return TradeFreightAmount;
	}
	public void setTradeFreightAmount(double tradeFreightAmount)
	{
		TradeFreightAmount = tradeFreightAmount;
	}
	public double getTradeRefundAmount()
	{
		return TradeRefundAmount;
	}
	public void setTradeRefundAmount(double tradeRefundAmount)
	{
		TradeRefundAmount = tradeRefundAmount;
	}
	public double getTradeExchange()
	{
		return TradeExchange;
	}
	public void setTradeExchange(double tradeExchange)
	{
		TradeExchange = tradeExchange;
	}
	public double getTradeDiscount()
	{
		return TradeDiscount;
	}
	public void setTradeDiscount(double tradeDiscount)
	{
		TradeDiscount = tradeDiscount;
	}
	public double getTradeCoupons()
	{
		return TradeCoupons;
	}
	public void setTradeCoupons(double tradeCoupons)
	{
		TradeCoupons = tradeCoupons;
	}
	public String getRefundDisagree()
	{
		return RefundDisagree;
	}
	/**
	 * RefundDisagree is held as a string, unlike the int status codes, and stays null until set.
	 */
	public void setRefundDisagree(String refundDisagree)
	{
		RefundDisagree = refundDisagree;
	}
	
	
	
}

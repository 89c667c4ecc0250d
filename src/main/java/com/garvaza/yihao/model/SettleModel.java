/*
 * Mutable holder for one settlement record: a success flag, error text, order, settlement, store
 * and user identifiers, and two amounts. Each value is read and written through its own accessor
 * pair, with no validation and no derived values between them.
 */
package com.garvaza.yihao.model;

public class SettleModel {
    private boolean success; // 成功与否
    private String error; // 错误信息
    private int ID; // 订单号
    /**
     * Both amounts are double, so decimal money values are held approximately; adding 0.1 and 0.2
     * directly gives 0.30000000000000004.
     */
    private double TradeAmount; // 订单金额
    private double CostAmount; // 结算金额
    private int TradeID; // 订单主号
    private int MajorID; // 结算单号
    private int StoreID; // 店铺ID
    private String Merchant; // 店铺名称
    private String StatusInfo; // 状态信息
    private int UserID;

    /**
     * Named Success() rather than isSuccess(), so JavaBeans introspection does not treat it as the
     * reader of a success property; callers must call it by this exact name.
     */
    public boolean Success() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Uses the same naming as Success(), so introspection does not pick it up as a getError()
     * property reader either.
     */
    public String Error() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getID() {
        return ID;
    }

    /**
     * The parameter differs from the field only in letter case, so the assignment needs no this
     * prefix.
     */
    public void setID(int iD) {
        ID = iD;
    }

    public double getTradeAmount() {
        return TradeAmount;
    }

    public void setTradeAmount(double tradeAmount) {
        TradeAmount = tradeAmount;
    }

    public double getCostAmount() {
        return CostAmount;
    }

    public void setCostAmount(double costAmount) {
        CostAmount = costAmount;
    }

    public int getTradeID() {
        return TradeID;
    }

    public void setTradeID(int tradeID) {
        TradeID = tradeID;
    }

    public int getMajorID() {
        return MajorID;
    }

    public void setMajorID(int majorID) {
        MajorID = majorID;
    }

    public int getStoreID() {
        return StoreID;
    }

    public void setStoreID(int storeID) {
        StoreID = storeID;
    }

    public String getMerchant() {
        return Merchant;
    }

    public void setMerchant(String merchant) {
        Merchant = merchant;
    }

    public String getStatusInfo() {
        return StatusInfo;
    }

    public void setStatusInfo(String statusInfo) {
        StatusInfo = statusInfo;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }
}

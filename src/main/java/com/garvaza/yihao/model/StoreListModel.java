/*
 * Mutable carrier for a goods/store listing entry that also holds cart and trade status fields,
 * merchant location, scores, and count-plus-details pairs. Every member is a private field with a
 * direct getter and setter and no computation. Primitive fields default to 0, 0.0 or false and
 * Strings to null until set, while the four Score fields are Float wrappers and start as null.
 * Several numeric-looking values (Price, MarkPrice, Sales, Collects, RefundAmount, FreightAmount)
 * are Strings, so callers must parse them before doing arithmetic.
 */
package com.garvaza.yihao.model;

public class StoreListModel {
    private boolean success; // 成功与否
    private String error; // 错误信息
    /**
     * IsCollect defaults to false, so an entry whose setter was never called reads as not
     * collected.
     */
    private boolean IsCollect; // 是否收藏
    private int ID; // 商品ID
    private int StoreID; // 商家ID
    /**
     * SupporID and SupporName are separate fields; setting one does not update the other.
     */
    private int SupporID; // 供应商ID
    private int SpecID; // 规格ID
    private String Theme; // 商品名称
    private String SupporName; // 供应商名称
    /**
     * The stored int defaults to 0 until set, so an unset value can't be told apart from 0.
     */
    private int Postion; // 图片编号
    private String Feature; // 商品特征
    private String Remark; // 商品描述
    private String CallPhone; // 致电号码
    private String ShareUri; // 分享层
    /**
     * Range is free text; nothing here checks a location against it.
     */
    private String Range; // 送货范围
    /**
     * Lat and Lng each default to 0.0, so an unset pair reads as the point 0,0 rather than as
     * missing.
     */
    private double Lat; // 店铺纬度
    private double Lng; // 店铺经度
    /**
     * Discount is a raw double and no range is checked, so any double, including a negative one,
     * is accepted.
     */
    private double Discount; // 折扣率
    private String Icon; // 店铺图标（店铺名称首字）
    private int CategoryID; // 分类ID
    private int Classes; // 等级名称
    private String Locate; // 商家地址
    private String ImgUri; // 配图地址
    private double Distance; // 距离（客户到商家）
    private String Sales; // 商品销量
    private String Collects; // 商品收藏
    /**
     * Kind defaults to 0, which is none of the values 1 to 3 listed in the comment, so an unset
     * entry matches no category.
     */
    private int Kind; // 商家类别（1：商店，2：机构，3：住宅）
    private int Average; // 平均店价
    private String Price; // 商品单价
    private String MarkPrice; // 商品市场价格
    /**
     * RefundAmount is text, so the less-than-zero test described in the comment needs a parse
     * first: Double.parseDouble("-1") gives -1.0, while null or non-numeric text throws.
     */
    private String RefundAmount; // 商品点评退款（不为小于0数字开启退款点评）
    /**
     * Freight is the text "0" or "1" rather than a boolean, so test it with equals("1"), because
     * == compares String references.
     */
    private String Freight; // 商品保价（0:为无此选项，1：为选项可选）
    private String FreightAmount; // 保价金额（单位/元）
    /**
     * These are Float wrappers, so getScore() returns null until set, and assigning that to a
     * primitive float auto-unboxes and throws NullPointerException.
     */
    private Float Score; // 商品评分
    private Float Score1; // 环境评分
    private Float Score2; // 服务评分
    private Float Score3; // 疗效评分
    /**
     * Count and CategoryCount are stored ints; nothing here ties them to an actual number of
     * entries or categories.
     */
    private int Count;
    private int CategoryCount;

    /**
     * Each count (AttrOptCount, SpecsCount) is held apart from its details string, and setting one
     * leaves the other unchanged, so a caller that writes both must keep them in step.
     */
    private int AttrOptCount;
    private String AttrOptDetails;
    private int SpecsCount;
    private String SpecsDetails;
    /**
     * CategoryDetails pairs with CategoryCount in the same way; neither is derived from the other.
     */
    private String CategoryDetails;

    private String Loc1;
    private String Loc2;
    private String Loc3;

    private String Merchant;

    /**
     * Cart and trade status codes are ints paired with separate info strings; changing TradeStatus
     * does not refresh TradeStatusInfo, and the same holds for the refund pair.
     */
    private int CartType;
    private int TradeStatus;
    private String TradeStatusInfo;
    private int TradeRefundStatus;
    private String TradeRefundStatusInfo;
    private boolean TradeRating;
    private String TradeDate;

    /**
     * Work hours are kept as text; nothing here parses them or checks that begin comes before end.
     */
    private String WorkBegin;
    private String WorkEnd;

    /**
     * RefundDisagree and GoodsPkgUnit are stored exactly as set, with no format rules applied.
     */
    private String RefundDisagree;

    private String GoodsPkgUnit;

    /**
     * Success() and Error() use no get/is prefix, so JavaBeans introspection does not pick them up
     * as readers for success and error.
     */
    public boolean Success() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String Error() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public int getStoreID() {
        return StoreID;
    }

    public void setStoreID(int storeID) {
        StoreID = storeID;
    }

    public int getSupporID() {
        return SupporID;
    }

    public void setSupporID(int supporID) {
        SupporID = supporID;
    }

    public int getSpecID() {
        return SpecID;
    }

    public void setSpecID(int specID) {
        SpecID = specID;
    }

    public String getTheme() {
        return Theme;
    }

    public void setTheme(String theme) {
        Theme = theme;
    }

    public String getSupporName() {
        return SupporName;
    }

    public void setSupporName(String supporName) {
        SupporName = supporName;
    }

    public String getFeature() {
        return Feature;
    }

    public void setFeature(String feature) {
        Feature = feature;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getCallPhone() {
        return CallPhone;
    }

    public void setCallPhone(String callPhone) {
        CallPhone = callPhone;
    }

    public String getShareUri() {
        return ShareUri;
    }

    public void setShareUri(String shareUri) {
        ShareUri = shareUri;
    }

    public String getRange() {
        return Range;
    }

    public void setRange(String range) {
        Range = range;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public double getDiscount() {
        return Discount;
    }

    public void setDiscount(double discount) {
        Discount = discount;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public int getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(int categoryID) {
        CategoryID = categoryID;
    }

    public int getClasses() {
        return Classes;
    }

    public void setClasses(int classes) {
        Classes = classes;
    }

    public String getLocate() {
        return Locate;
    }

    public void setLocate(String locate) {
        Locate = locate;
    }

    public String getImgUri() {
        return ImgUri;
    }

    public void setImgUri(String imgUri) {
        ImgUri = imgUri;
    }

    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        Distance = distance;
    }

    public String getSales() {
        return Sales;
    }

    public void setSales(String sales) {
        Sales = sales;
    }

    public String getCollects() {
        return Collects;
    }

    public void setCollects(String collects) {
        Collects = collects;
    }

    public int getKind() {
        return Kind;
    }

    public void setKind(int kind) {
        Kind = kind;
    }

    public int getAverage() {
        return Average;
    }

    public void setAverage(int average) {
        Average = average;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getRefundAmount() {
        return RefundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        RefundAmount = refundAmount;
    }

    public String getFreight() {
        return Freight;
    }

    public void setFreight(String freight) {
        Freight = freight;
    }

    public String getFreightAmount() {
        return FreightAmount;
    }

    public void setFreightAmount(String freightAmount) {
        FreightAmount = freightAmount;
    }

    /**
     * MarkPrice is text like Price, so comparing the two needs both parsed: as Strings,
     * "10".compareTo("9") is negative, which puts 10 before 9.
     */
    public String getMarkPrice() {
        return MarkPrice;
    }

    public void setMarkPrice(String markPrice) {
        MarkPrice = markPrice;
    }

    public Float getScore() {
        return Score;
    }

    public void setScore(Float score) {
        Score = score;
    }

    public Float getScore1() {
        return Score1;
    }

    public void setScore1(Float score1) {
        Score1 = score1;
    }

    public Float getScore2() {
        return Score2;
    }

    public void setScore2(Float score2) {
        Score2 = score2;
    }

    public Float getScore3() {
        return Score3;
    }

    public void setScore3(Float score3) {
        Score3 = score3;
    }

    public String getLoc1() {
        return Loc1;
    }

    public void setLoc1(String loc1) {
        Loc1 = loc1;
    }

    public String getLoc2() {
        return Loc2;
    }

    public void setLoc2(String loc2) {
        Loc2 = loc2;
    }

    public String getLoc3() {
        return Loc3;
    }

    public void setLoc3(String loc3) {
        Loc3 = loc3;
    }

    public String getMerchant() {
        return Merchant;
    }

    public void setMerchant(String merchant) {
        Merchant = merchant;
    }

    /**
     * This boolean getter uses the get prefix, so JavaBeans introspection names the property
     * isCollect, taken from IsCollect with the first letter lowered.
     */
    public boolean getIsCollect() {
        return IsCollect;
    }

    public void setIsCollect(boolean isCollect) {
        IsCollect = isCollect;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public int getCategoryCount() {
        return CategoryCount;
    }

    public void setCategoryCount(int categoryCount) {
        CategoryCount = categoryCount;
    }

    /**
     * The accessor names follow the field exactly, so a property-name lookup for this value uses
     * postion.
     */
    public int getPostion() {
        return Postion;
    }

    public void setPostion(int postion) {
        Postion = postion;
    }

    public int getCartType() {
        return CartType;
    }

    public void setCartType(int cartType) {
        CartType = cartType;
    }

    public int getTradeStatus() {
        return TradeStatus;
    }

    public void setTradeStatus(int tradeStatus) {
        TradeStatus = tradeStatus;
    }

    public String getTradeStatusInfo() {
        return TradeStatusInfo;
    }

    public void setTradeStatusInfo(String tradeStatusInfo) {
        TradeStatusInfo = tradeStatusInfo;
    }

    public int getTradeRefundStatus() {
        return TradeRefundStatus;
    }

    public void setTradeRefundStatus(int tradeRefundStatus) {
        TradeRefundStatus = tradeRefundStatus;
    }

    public String getTradeRefundStatusInfo() {
        return TradeRefundStatusInfo;
    }

    public void setTradeRefundStatusInfo(String tradeRefundStatusInfo) {
        TradeRefundStatusInfo = tradeRefundStatusInfo;
    }

    /**
     * JavaBeans introspection also accepts a boolean getter with the get prefix, giving the
     * property tradeRating; the value defaults to false.
     */
    public boolean getTradeRating() {
        return TradeRating;
    }

    public void setTradeRating(boolean tradeRating) {
        TradeRating = tradeRating;
    }

    public String getTradeDate() {
        return TradeDate;
    }

    public void setTradeDate(String tradeDate) {
        TradeDate = tradeDate;
    }

    public String getWorkBegin() {
        return WorkBegin;
    }

    public void setWorkBegin(String workBegin) {
        WorkBegin = workBegin;
    }

    public String getWorkEnd() {
        return WorkEnd;
    }

    public void setWorkEnd(String workEnd) {
        WorkEnd = workEnd;
    }

    public String getRefundDisagree() {
        return RefundDisagree;
    }

    public void setRefundDisagree(String refundDisagree) {
        RefundDisagree = refundDisagree;
    }

    public String getGoodsPkgUnit() {
        return GoodsPkgUnit;
    }

    public void setGoodsPkgUnit(String goodsPkgUnit) {
        GoodsPkgUnit = goodsPkgUnit;
    }

    public int getAttrOptCount() {
        return AttrOptCount;
    }

    public void setAttrOptCount(int attrOptCount) {
        AttrOptCount = attrOptCount;
    }

    public String getAttrOptDetails() {
        return AttrOptDetails;
    }

    public void setAttrOptDetails(String attrOptDetails) {
        AttrOptDetails = attrOptDetails;
    }

    public int getSpecsCount() {
        return SpecsCount;
    }

    public void setSpecsCount(int specsCount) {
        SpecsCount = specsCount;
    }

    public String getSpecsDetails() {
        return SpecsDetails;
    }

    public void setSpecsDetails(String specsDetails) {
        SpecsDetails = specsDetails;
    }

    public String getCategoryDetails() {
        return CategoryDetails;
    }

    public void setCategoryDetails(String categoryDetails) {
        CategoryDetails = categoryDetails;
    }
}

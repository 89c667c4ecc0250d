/*
 * Mutable record for one store review: a success flag and error text, an overall star value and
 * three part stars, reviewer details, the message, and image and trade references, each behind a
 * plain accessor pair. Nothing here computes the overall Star from Star1 to Star3, so whoever
 * fills the record must keep them consistent. For example, setting Star1=5, Star2=4 and Star3=3
 * leaves Star at 0.0 until setStar is called.
 */
package com.garvaza.yihao.model;

public class StoreCommentModel {
    private boolean success; // 成功与否
    private String error; // 错误信息
    private int ID; // 评价ID
    private double Star; // 星级（汇总）
    private double Star1; // 星级（商品描述相符）
    private double Star2; // 星级（商家服务态度）
    private double Star3; // 星级（物流服务速度）
    private String Gender; // 用户性别
    /**
     * Distance is whatever value the setter received; nothing here computes it from coordinates.
     */
    private double Distance; // 距离（客户到店铺）
    private String Name; // 用户姓名
    private String ImgUris; // 配图地址
    /**
     * Age defaults to 0 until setAge is called, so an unset age can't be told apart from an
     * explicit zero.
     */
    private int Age; // 年龄
    private String PostTime; // 评价发表时间
    private String Message; // 评价内容
    /**
     * Trade holds the whole nested main/sub-order structure as one String; splitting it into
     * individual order numbers is left to callers.
     */
    private String Trade; // 主订单号（（子订单号1，子订单号2）,（子订单号3，子订单号4,子订单号5））
    private String Avatar; // 头像地址

    /**
     * These three identifiers are Strings while ID is an int, so matching UserID against an int
     * user ID such as SettleModel.getUserID() needs a conversion; all three stay null until set.
     */
    private String UserID;
    private String OwnerID;
    private String Process;

    /**
     * Success() and Error() lack the get/is prefix, so JavaBeans introspection does not list them
     * as property readers.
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

    public double getStar() {
        return Star;
    }

    public void setStar(double star) {
        Star = star;
    }

    public double getStar1() {
        return Star1;
    }

    public void setStar1(double star1) {
        Star1 = star1;
    }

    public double getStar2() {
        return Star2;
    }

    public void setStar2(double star2) {
        Star2 = star2;
    }

    public double getStar3() {
        return Star3;
    }

    public void setStar3(double star3) {
        Star3 = star3;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        Distance = distance;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getImgUris() {
        return ImgUris;
    }

    public void setImgUris(String imgUris) {
        ImgUris = imgUris;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String postTime) {
        PostTime = postTime;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getTrade() {
        return Trade;
    }

    public void setTrade(String trade) {
        Trade = trade;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getOwnerID() {
        return OwnerID;
    }

    public void setOwnerID(String ownerID) {
        OwnerID = ownerID;
    }

    public String getProcess() {
        return Process;
    }

    public void setProcess(String process) {
        Process = process;
    }
}

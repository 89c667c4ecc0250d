/*
 * Plain data holder for one specification entry, in which every field is a String. Each field has
 * a getter and setter with no logic between them, and each value stays null until its setter runs.
 */
package com.garvaza.yihao.model;

public class SpecsDetailModel {
    /**
     * The identifier is kept as a String, unlike the int ID fields of SettleModel and
     * StoreListModel, so comparing across them needs a conversion.
     */
    private String ident;
    private String specs_name;
    private String specs_color;
    private String specs_limit_styles;
    private String specs_limit_styles_info;
    private String specs_limit_qty;
    /**
     * Prices, mark prices and the limit quantity are text, so any arithmetic needs parsing first;
     * Double.parseDouble throws NumberFormatException on non-numeric text and NullPointerException
     * on null.
     */
    private String specs_prices;
    private String specs_mark_prices;
    private String specs_settle_policy;
    private String specs_remark;
    private String specs_photo;
    private String specs_times;

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    /**
     * Accessor names keep the underscores, so JavaBeans introspection derives the property name
     * specs_name from getSpecs_name, lowering only the first letter.
     */
    public String getSpecs_name() {
        return specs_name;
    }

    public void setSpecs_name(String specs_name) {
        this.specs_name = specs_name;
    }

    public String getSpecs_color() {
        return specs_color;
    }

    public void setSpecs_color(String specs_color) {
        this.specs_color = specs_color;
    }

    public String getSpecs_limit_styles() {
        return specs_limit_styles;
    }

    public void setSpecs_limit_styles(String specs_limit_styles) {
        this.specs_limit_styles = specs_limit_styles;
    }

    public String getSpecs_limit_styles_info() {
        return specs_limit_styles_info;
    }

    public void setSpecs_limit_styles_info(String specs_limit_styles_info) {
        this.specs_limit_styles_info = specs_limit_styles_info;
    }

    public String getSpecs_limit_qty() {
        return specs_limit_qty;
    }

    public void setSpecs_limit_qty(String specs_limit_qty) {
        this.specs_limit_qty = specs_limit_qty;
    }

    public String getSpecs_prices() {
        return specs_prices;
    }

    public void setSpecs_prices(String specs_prices) {
        this.specs_prices = specs_prices;
    }

    public String getSpecs_mark_prices() {
        return specs_mark_prices;
    }

    public void setSpecs_mark_prices(String specs_mark_prices) {
        this.specs_mark_prices = specs_mark_prices;
    }

    public String getSpecs_settle_policy() {
        return specs_settle_policy;
    }

    public void setSpecs_settle_policy(String specs_settle_policy) {
        this.specs_settle_policy = specs_settle_policy;
    }

    public String getSpecs_remark() {
        return specs_remark;
    }

    public void setSpecs_remark(String specs_remark) {
        this.specs_remark = specs_remark;
    }

    public String getSpecs_photo() {
        return specs_photo;
    }

    public void setSpecs_photo(String specs_photo) {
        this.specs_photo = specs_photo;
    }

    public String getSpecs_times() {
        return specs_times;
    }

    /**
     * Like every setter here, it stores the argument as given, including null or empty text;
     * nothing trims the value or checks its format.
     */
    public void setSpecs_times(String specs_times) {
        this.specs_times = specs_times;
    }
}

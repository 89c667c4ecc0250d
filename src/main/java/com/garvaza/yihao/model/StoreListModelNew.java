/*
 * Response shape for a paged store list: top-level counts, a success flag, error text and a list
 * of DataBean rows. Each row is a flat set of String store fields with plain accessors. The outer
 * object keeps the list reference it is given and returns that same reference, so changes a caller
 * makes to the list are visible through getData. Every row value, including discount, distance and
 * statistics, is text, so a caller that needs numbers must parse them.
 */
package com.garvaza.yihao.model;

import java.util.List;

public class StoreListModelNew {

    /**
     * Both counts are Strings; Integer.parseInt turns "25" into 25 but throws
     * NumberFormatException on null or on text such as "25.0".
     */
    private String recordCount;
    private String totalCount;
    /**
     * Unlike the other models here, the flag and message use isSuccess and getError, so JavaBeans
     * introspection does report them as the success and error properties.
     */
    private boolean success;
    private String error;
    /**
     * The list is null until setData runs, so iterating getData() on an object whose list was
     * never set throws NullPointerException.
     */
    private List<DataBean> data;

    public String getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(String recordCount) {
        this.recordCount = recordCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Returns the stored reference itself, not a copy.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Stores the passed list itself, so the caller's later edits to that list show up here;
     * passing null sets the rows back to null.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Declared static, so a DataBean can be created with new StoreListModelNew.DataBean() without
     * an enclosing StoreListModelNew. A non-static inner class would need an enclosing instance,
     * and its constructor would not be a plain no-argument one.
     */
    public static class DataBean {

        /**
         * ident, ident_kind and ident_classes are text here, while StoreReqModel carries
         * ident_store, ident_kind and ident_classes as ints, so moving values between them needs
         * Integer.parseInt.
         */
        private String ident;
        private String ident_kind;
        private String ident_classes;
        private String store_classes;
        private String store_face;
        private String store_merchant;
        private String store_range;
        /**
         * store_discount is text here, whereas StoreListModel keeps Discount as a double, so
         * copying it across needs Double.parseDouble and handling of null.
         */
        private String store_discount;
        private String store_person;
        private String store_freight;
        private String store_freight_amount;
        /**
         * There are four location strings, one more than StoreListModel's Loc1 to Loc3, and
         * store_locate is a separate field.
         */
        private String store_loc1;
        private String store_loc2;
        private String store_loc3;
        private String store_loc4;
        private String store_locate;
        /**
         * The three statistics and store_state_score are Strings, so sorting rows by them as text
         * puts "100" before "99"; numeric order needs parsing first.
         */
        private String store_state_sales;
        private String store_state_amount;
        private String store_state_collects;
        private String store_state_score;
        private String store_refund_disagree;
        /**
         * beeline_distance is text while StoreListModel.Distance is a double;
         * Double.parseDouble("1.5") gives 1.5.
         */
        private String beeline_distance;
        private String store_photo;

        public String getIdent() {
            return ident;
        }

        public void setIdent(String ident) {
            this.ident = ident;
        }

        /**
         * Accessors keep the underscores, so JavaBeans introspection maps getIdent_kind to the
         * property ident_kind.
         */
        public String getIdent_kind() {
            return ident_kind;
        }

        public void setIdent_kind(String ident_kind) {
            this.ident_kind = ident_kind;
        }

        public String getIdent_classes() {
            return ident_classes;
        }

        public void setIdent_classes(String ident_classes) {
            this.ident_classes = ident_classes;
        }

        public String getStore_classes() {
            return store_classes;
        }

        public void setStore_classes(String store_classes) {
            this.store_classes = store_classes;
        }

        public String getStore_face() {
            return store_face;
        }

        public void setStore_face(String store_face) {
            this.store_face = store_face;
        }

        public String getStore_merchant() {
            return store_merchant;
        }

        public void setStore_merchant(String store_merchant) {
            this.store_merchant = store_merchant;
        }

        public String getStore_range() {
            return store_range;
        }

        public void setStore_range(String store_range) {
            this.store_range = store_range;
        }

        public String getStore_discount() {
            return store_discount;
        }

        public void setStore_discount(String store_discount) {
            this.store_discount = store_discount;
        }

        public String getStore_person() {
            return store_person;
        }

        public void setStore_person(String store_person) {
            this.store_person = store_person;
        }

        public String getStore_freight() {
            return store_freight;
        }

        public void setStore_freight(String store_freight) {
            this.store_freight = store_freight;
        }

        public String getStore_freight_amount() {
            return store_freight_amount;
        }

        public void setStore_freight_amount(String store_freight_amount) {
            this.store_freight_amount = store_freight_amount;
        }

        public String getStore_loc1() {
            return store_loc1;
        }

        public void setStore_loc1(String store_loc1) {
            this.store_loc1 = store_loc1;
        }

        public String getStore_loc2() {
            return store_loc2;
        }

        public void setStore_loc2(String store_loc2) {
            this.store_loc2 = store_loc2;
        }

        public String getStore_loc3() {
            return store_loc3;
        }

        public void setStore_loc3(String store_loc3) {
            this.store_loc3 = store_loc3;
        }

        public String getStore_loc4() {
            return store_loc4;
        }

        public void setStore_loc4(String store_loc4) {
            this.store_loc4 = store_loc4;
        }

        public String getStore_locate() {
            return store_locate;
        }

        public void setStore_locate(String store_locate) {
            this.store_locate = store_locate;
        }

        public String getStore_state_sales() {
            return store_state_sales;
        }

        public void setStore_state_sales(String store_state_sales) {
            this.store_state_sales = store_state_sales;
        }

        public String getStore_state_amount() {
            return store_state_amount;
        }

        public void setStore_state_amount(String store_state_amount) {
            this.store_state_amount = store_state_amount;
        }

        public String getStore_state_collects() {
            return store_state_collects;
        }

        public void setStore_state_collects(String store_state_collects) {
            this.store_state_collects = store_state_collects;
        }

        public String getStore_state_score() {
            return store_state_score;
        }

        public void setStore_state_score(String store_state_score) {
            this.store_state_score = store_state_score;
        }

        public String getStore_refund_disagree() {
            return store_refund_disagree;
        }

        public void setStore_refund_disagree(String store_refund_disagree) {
            this.store_refund_disagree = store_refund_disagree;
        }

        public String getBeeline_distance() {
            return beeline_distance;
        }

        public void setBeeline_distance(String beeline_distance) {
            this.beeline_distance = beeline_distance;
        }

        public String getStore_photo() {
            return store_photo;
        }

        /**
         * As with every setter here, the value is stored unchanged, with no trimming or null
         * check.
         */
        public void setStore_photo(String store_photo) {
            this.store_photo = store_photo;
        }
    }
}

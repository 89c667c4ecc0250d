/*
 * Mutable request parameters for a store query: three int identifiers, a position value and two
 * boolean flags, each with a plain accessor pair. Unset ints read 0 and unset flags read false.
 */
package com.garvaza.yihao.model;

public class StoreReqModel {
    private int ident_store;
    private int ident_kind;
    private int ident_classes;
    /**
     * ori_pos is stored as given with no range check, so negative values are accepted.
     */
    private int ori_pos;
    private boolean discount;
    private boolean jxs;

    public int getIdent_store() {
        return ident_store;
    }

    public void setIdent_store(int ident_store) {
        this.ident_store = ident_store;
    }

    public int getIdent_kind() {
        return ident_kind;
    }

    public void setIdent_kind(int ident_kind) {
        this.ident_kind = ident_kind;
    }

    public int getIdent_classes() {
        return ident_classes;
    }

    public void setIdent_classes(int ident_classes) {
        this.ident_classes = ident_classes;
    }

    public int getOri_pos() {
        return ori_pos;
    }

    public void setOri_pos(int ori_pos) {
        this.ori_pos = ori_pos;
    }

    /**
     * Uses the is prefix, so JavaBeans introspection reports discount and jxs as boolean
     * properties.
     */
    public boolean isDiscount() {
        return discount;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public boolean isJxs() {
        return jxs;
    }

    public void setJxs(boolean jxs) {
        this.jxs = jxs;
    }
}

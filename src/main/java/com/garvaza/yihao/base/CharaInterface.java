/*
 * Adds to CommInterface a callback that reports a new cart count for a store.
 */
package com.garvaza.yihao.base;

import com.garvaza.yihao.activity.index.CommInterface;
import com.garvaza.yihao.model.StoreListModel;

public interface CharaInterface extends CommInterface{
    void changeCartCount(int count, StoreListModel model);
}

/*
 * Holds a generic item-click callback that passes the clicked view, its position and the bound
 * model.
 */
package com.garvaza.yihao.base;

import android.view.View;

public class BaseInterface {

    public interface OnItemClickLister<T> {

        void onItemClick(View v, int position, T model);

    }

}

package com.garvaza.yihao.activity.index;

public interface CommInterface {
    /**
     * Starts the fly-to-cart animation at the window position (x, y) of the tapped view.
     */
    void startCartAnimation(int[] startLocation);
}

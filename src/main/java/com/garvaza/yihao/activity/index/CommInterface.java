package com.garvaza.yihao.activity.index;

public interface CommInterface {
    /**
     * Single callback that receives an int array; the callers define its contents.
     */
    void IA(int[] pdata);
}

/*
 * Converts dp to pixels using the screen density and rounding to the nearest pixel: 3 dp at
 * density 1.5 gives 5 px.
 */
package com.garvaza.yihao.tool;

import android.content.Context;

public class CommonTools {

	/**
	 * dp转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

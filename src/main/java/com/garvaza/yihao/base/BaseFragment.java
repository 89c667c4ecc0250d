package com.garvaza.yihao.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import com.garvaza.yihao.widget.SwipeRefreshLayout;

/**
 * Base of the app's fragments: the screen size is known from onCreate on, before the subclasses'
 * onActivityCreated sets up their views.
 */
public class BaseFragment extends Fragment {

	protected SwipeRefreshLayout mSwipeLayout;
	protected int widthPixels;
	protected int heightPixels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
	}

	/**
	 * 状态栏高度（像素）
	 */
	public int getStatusBarHeight() {
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
	}
}

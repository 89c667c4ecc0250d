/*
 * A ViewPager whose intercept step catches an IllegalArgumentException from the base
 * implementation instead of letting it propagate.
 */
package com.garvaza.yihao.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager：多指缩放时 onInterceptTouchEvent 会抛 IllegalArgumentException，这里吞掉。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the event with the child view, as if the pager had not
			// claimed the gesture.
			return false;
		}
	}
}

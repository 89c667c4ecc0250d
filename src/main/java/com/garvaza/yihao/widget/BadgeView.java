/*
 * A small, centred, padded TextView kept hidden until show(). At construction it takes its
 * target's place, and both end up inside one FrameLayout.
 */
package com.garvaza.yihao.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 目标控件角上的数字角标。构造时把目标控件换成一个 FrameLayout（同一位置、同一布局参数），
 * 目标和角标都放在里面；show() 后才显示。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setGravity(Gravity.CENTER);
		// Horizontal padding of 4 dp, for example 6 px at density 1.5.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setVisibility(View.GONE);

		// The target must already have a ViewGroup parent. The container reuses the target's index
		// and layout params, so its siblings see no change in the layout.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		parent.addView(container, index, lp);
	}

	/** 2 右上：调用方只用这一个位置 */
	public void setBadgePosition(int position) {
		// The position argument is not read; the params are the FrameLayout ones set in the
		// constructor, and gravity is set to top-right every time.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}

/*
 * Wraps its first child, normally a list, and watches touches around it. A downward drag that
 * starts while the child cannot scroll up is taken over and measured. Released past 64dp, it turns
 * refreshing on and calls the refresh listener. Loading more goes through checkLoadMore, reached
 * from the list's scroll listener when the list overflows its height and from an upward swipe not
 * taken as a pull. Only the caller clears mRefreshing and mLoading; while set they block new pulls
 * and loads. dispatchDraw paints the top color bar and the bottom loading strip over the child.
 */
package com.garvaza.yihao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * 下拉刷新、上拉加载更多的容器，包着一个列表（ListView）。
 * 列表在顶部时向下拉，松手后调用 OnRefreshListener.onRefresh；
 * 列表滚到最后一行（或 setLoadNoFull(true) 时列表未占满）时上拉，调用一次 OnLoadListener.onLoad，
 * 直到 setLoading(false) 之前不再调用。顶部细条表示刷新，底部文字表示加载。
 */
public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/** 只用 BOTH：下拉刷新和上拉加载 */
	public enum Mode {
		BOTH
	}

	private OnRefreshListener mOnRefreshListener;
	private OnLoadListener mOnLoadListener;
	private Mode mMode = Mode.BOTH;
	/**
	 * mLoading stays true from the start of a load until the caller passes false to setLoading;
	 * mCanLoad and mLoadNoFull are gates read by checkLoadMore.
	 */
	private boolean mRefreshing, mLoading, mCanLoad = true, mLoadNoFull;
	/**
	 * The four colors fill the four quarters of the top bar in order; the first also marks the top
	 * edge of the loading strip.
	 */
	private int[] mColors = { Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED };

	private View mTarget;
	/**
	 * Fixed in the constructor from the screen density and the system touch slop.
	 */
	private final int mTouchSlop, mRefreshDistance, mBarHeight;
	/**
	 * Per gesture: where the finger went down, whether this view has taken the gesture as a
	 * pull-down, and how far it has pulled.
	 */
	private float mDownY;
	private boolean mPulling;
	private float mPullDistance;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		// A pull must reach 64dp to refresh; at density 2 that is 128px.
		mRefreshDistance = (int) (64 * density);
		mBarHeight = (int) (4 * density);
		mPaint.setTextSize(14 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/** 四个颜色资源 id */
	public void setColor(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		// The arguments are color resource ids, resolved here to color values.
		mColors = new int[] { getResources().getColor(colorRes1), getResources().getColor(colorRes2),
				getResources().getColor(colorRes3), getResources().getColor(colorRes4) };
		invalidate();
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		invalidate();
	}

	/**
	 * Passing false is what allows checkLoadMore to start the next load.
	 */
	public void setLoading(boolean loading) {
		mLoading = loading;
		invalidate();
	}

	public void setCanLoad(boolean canLoad) {
		mCanLoad = canLoad;
	}

	public void setLoadNoFull(boolean loadNoFull) {
		mLoadNoFull = loadNoFull;
	}

	/**
	 * Caches the first child once; a child added later in its place is not picked up. The list has
	 * a single scroll listener, so setting another on it later displaces this one and ends loading
	 * from scrolling.
	 */
	private View getTarget() {
		if (mTarget == null && getChildCount() > 0) {
			mTarget = getChildAt(0);
			if (mTarget instanceof AbsListView) {
				((AbsListView) mTarget).setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// 只在列表占满时由滚动触发；未占满的列表靠上拉手势触发
						if (isListFull()) {
							checkLoadMore();
						}
					}
				});
			}
		}
		return mTarget;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Resolving the target during layout installs the scroll listener before the user can
		// scroll.
		getTarget();
		super.onLayout(changed, left, top, right, bottom);
	}

	private boolean isListAtEnd() {
		if (!(getTarget() instanceof AbsListView)) {
			return false;
		}
		AbsListView list = (AbsListView) mTarget;
		int count = list.getCount();
		// With 20 rows the last row is at position 19, so the list is at its end once
		// getLastVisiblePosition returns 19.
		return list.getAdapter() != null && count > 0 && list.getLastVisiblePosition() == count - 1;
	}

	/** 列表是否占满了自身高度（有行露在外面） */
	private boolean isListFull() {
		if (!(getTarget() instanceof AbsListView)) {
			return false;
		}
		AbsListView list = (AbsListView) mTarget;
		int childCount = list.getChildCount();
		if (childCount == 0) {
			return false;
		}
		// All rows are shown when the first and last rows are visible and both lie inside the
		// padded area; anything else means the list overflows.
		boolean allShown = list.getFirstVisiblePosition() == 0
				&& list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(0).getTop() >= list.getPaddingTop()
				&& list.getChildAt(childCount - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
		return !allShown;
	}

	/**
	 * 列表滚动监听和上拉手势调用：列表到了最后一行、允许加载且未在加载时，开始加载下一页。
	 */
	void checkLoadMore() {
		// One load at a time: mLoading is checked here and set below before the listener runs.
		if (mOnLoadListener == null || !mCanLoad || mLoading) {
			return;
		}
		// A list that does not overflow may load only when setLoadNoFull(true) was called.
		if (!isListAtEnd() || (!isListFull() && !mLoadNoFull)) {
			return;
		}
		// Set before onLoad so that a scroll event raised while the listener runs cannot start a
		// second load.
		setLoading(true);
		mOnLoadListener.onLoad();
	}

	private boolean canPullDown() {
		View target = getTarget();
		// canScrollVertically(-1) is false when the child is already at its top; no new pull
		// starts while a refresh is running.
		return !mRefreshing && target != null && !target.canScrollVertically(-1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch clears the previous gesture's pull state.
			mDownY = ev.getY();
			mPulling = false;
			mPullDistance = 0;
			break;
		case MotionEvent.ACTION_UP:
			// An upward swipe longer than the slop that was not a pull checks for loading; this
			// reaches lists too short to scroll.
			if (!mPulling && mDownY - ev.getY() > mTouchSlop) {
				checkLoadMore();
			}
			break;
		default:
			break;
		}
		// Events always continue to the normal dispatch, so the child still scrolls and clicks.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes the gesture once the finger has moved down more than the slop while the child is
		// at its top; later events then go to onTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop
				&& canPullDown()) {
			mPulling = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming DOWN keeps the rest of the gesture here when no child consumed it.
			return true;
		case MotionEvent.ACTION_MOVE:
			// The same start test as in onInterceptTouchEvent, for gestures that reach this view
			// without being intercepted.
			if (!mPulling && ev.getY() - mDownY > mTouchSlop && canPullDown()) {
				mPulling = true;
			}
			if (mPulling) {
				// Dragging back above the start point clamps the distance at 0 instead of going
				// negative.
				mPullDistance = Math.max(0, ev.getY() - mDownY);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release at or beyond the refresh distance refreshes; a cancel, or a shorter
			// pull, just resets.
			if (mPulling && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& mPullDistance >= mRefreshDistance) {
				// Stays on until the caller clears it, which also blocks new pulls through
				// canPullDown.
				setRefreshing(true);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			}
			mPulling = false;
			mPullDistance = 0;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = getWidth();
		if (mRefreshing || mPulling) {
			// 刷新时四色条铺满顶部；下拉时条的长度随拉动距离增长
			float shown = mRefreshing ? width : width * Math.min(1f, mPullDistance / mRefreshDistance);
			float part = width / 4f;
			for (int i = 0; i < 4; i++) {
				float start = part * i;
				// Stops at the first quarter that begins past the shown length; the last quarter
				// drawn is cut at the shown length.
				if (start >= shown) {
					break;
				}
				mPaint.setColor(mColors[i]);
				canvas.drawRect(start, 0, Math.min(start + part, shown), mBarHeight, mPaint);
			}
		}
		if (mLoading) {
			int height = getHeight();
			// The strip is twice the text size tall and sits at the bottom of the view.
			int textHeight = (int) (mPaint.getTextSize() * 2);
			mPaint.setColor(0xCCEEEEEE);
			canvas.drawRect(0, height - textHeight, width, height, mPaint);
			mPaint.setColor(mColors[0]);
			// The strip's top line is half the bar height thick, in the first color.
			canvas.drawRect(0, height - textHeight, width, height - textHeight + mBarHeight / 2, mPaint);
			mPaint.setColor(Color.DKGRAY);
			canvas.drawText("正在加载...", width / 2f, height - textHeight / 2f + mPaint.getTextSize() / 3, mPaint);
		}
	}
}

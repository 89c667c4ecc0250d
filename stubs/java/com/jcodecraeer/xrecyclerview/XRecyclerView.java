/*
 * Stand-in for the XRecyclerView library (which no registry serves): a RecyclerView with
 * pull-to-refresh (dragging down while at the top asks onRefresh once, until refreshComplete) and
 * load-more (showing the last item of a scrolled list asks onLoadMore once, until
 * loadMoreComplete).
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XRecyclerView extends RecyclerView {

	public interface LoadingListener {
		void onRefresh();

		void onLoadMore();
	}

	private LoadingListener loadingListener;
	private boolean pullRefreshEnabled = true;
	private boolean loadingMoreEnabled = true;
	private boolean refreshing, loadingMore;
	private float downY;
	private final int pullDistance;

	public XRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				checkLoadMore();
			}
		});
	}

	public void setLoadingListener(LoadingListener listener) {
		loadingListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setLoadingMoreEnabled(boolean enabled) {
		loadingMoreEnabled = enabled;
	}

	public void refreshComplete() {
		refreshing = false;
	}

	public void loadMoreComplete() {
		loadingMore = false;
	}

	private void checkLoadMore() {
		if (!loadingMoreEnabled || loadingMore || refreshing || loadingListener == null
				|| getAdapter() == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
			return;
		}
		// Only a list that has been scrolled (not one that fits the screen) loads more.
		int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
		if (canScrollVertically(-1) && last >= 0 && last == getAdapter().getItemCount() - 1) {
			loadingMore = true;
			loadingListener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullRefreshEnabled && !refreshing && !loadingMore && loadingListener != null
					&& !canScrollVertically(-1) && e.getY() - downY > pullDistance) {
				refreshing = true;
				downY = Float.MAX_VALUE; // once per drag
				loadingListener.onRefresh();
			}
			break;
		}
		return super.dispatchTouchEvent(e);
	}
}

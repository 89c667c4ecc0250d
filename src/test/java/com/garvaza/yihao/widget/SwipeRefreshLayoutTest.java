package com.garvaza.yihao.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The load-more rule the list screens rest on: onLoad fires once when the list reaches its last row and loading is
 * allowed, never while a load is running, and not at all once a short page has turned loading off.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {
	private SwipeRefreshLayout layout;
	private ListView list;
	private int loads;

	private void build(int rows) {
		layout = new SwipeRefreshLayout(RuntimeEnvironment.getApplication(), null);
		list = new ListView(RuntimeEnvironment.getApplication());
		String[] items = new String[rows];
		for (int i = 0; i < rows; i++) {
			items[i] = "row " + i;
		}
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, items));
		layout.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			public void onLoad() {
				loads++;
			}
		});
		layOut();
	}

	private void layOut() {
		layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 480, 800);
	}

	/** Scrolls the list to its last row; the list's scroll listener reports it to the layout. */
	private void scrollToEnd() {
		list.setSelection(list.getCount() - 1);
		layOut();
	}

	@Test
	public void loadsOnceAtTheEndAndNotAgainWhileLoading() {
		build(60);
		layout.setCanLoad(true);
		layout.checkLoadMore();
		assertEquals("the top of a long list does not load", 0, loads);

		scrollToEnd();
		assertEquals(1, loads);

		layout.checkLoadMore();
		scrollToEnd();
		assertEquals("no second load while the first runs", 1, loads);

		layout.setLoading(false);
		layout.checkLoadMore();
		assertEquals("the next page loads once the first has ended", 2, loads);
	}

	@Test
	public void noLoadAfterSetCanLoadFalse() {
		build(60);
		layout.setCanLoad(false);
		scrollToEnd();
		layout.checkLoadMore();
		assertEquals(0, loads);
	}

	@Test
	public void shortListLoadsOnlyWithLoadNoFull() {
		build(3);
		layout.setCanLoad(true);
		layout.checkLoadMore();
		assertEquals(0, loads);

		layout.setLoadNoFull(true);
		layout.checkLoadMore();
		assertEquals(1, loads);
	}
}

/*
 * Opens a store page the way the home screen does and exercises its tabs, goods sorting, search,
 * class filter, category switch and paging. It also opens a store that cannot be read.
 * openNearestStore taps the first home row and returns the intent that tap started, and the tests
 * launch GoodsListActivity from it. The category switch test hands the page's result back to that
 * same MainActivity, which is kept in main. The paging test checks that a new order, tab or search
 * starts again at page one. It also checks that destroying the page leaves no receiver for
 * com.CharaFragment.
 */
package com.garvaza.yihao.index;

import static com.garvaza.yihao.index.Browse.goods;
import static com.garvaza.yihao.index.Browse.item;
import static com.garvaza.yihao.index.Browse.pick;
import static com.garvaza.yihao.index.Browse.row;
import static com.garvaza.yihao.index.Browse.texts;
import static com.garvaza.yihao.index.Browse.topWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.index.StoreSearchListActivity;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.login.JobSteps;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** B7 a store's page opened from the home list, B8 switching its category. */
public class StorePageTest extends AppTestCase {

	/**
	 * Set only by openNearestStore. The category switch test needs this same instance to receive
	 * the store page's result.
	 */
	private MainActivity main;

	/** The started intent of tapping the nearest store on the home page. */
	private Intent openNearestStore() {
		main = startApp();
		// Row 0 is tapped on its lv1 area, so the title checks that follow depend on which store
		// the home list puts first.
		click(row((ListView) main.findViewById(R.id.ListView), 0).findViewById(R.id.lv1));
		return nextStarted(main);
	}

	@Test
	public void storePageShowsDetailsCommentsGoodsSortFilterAndSearch() {
		GoodsListActivity store = launch(GoodsListActivity.class, openNearestStore());
		assertEquals("恒通建材旗舰店", text(store, R.id.tvTitle));
		// btn3 shows the details pane scroll3, btn2 the comments and btn1 the goods. Each switch
		// is checked by the view it makes visible.
		click(store, R.id.btn3);
		assertEquals(View.VISIBLE, store.findViewById(R.id.scroll3).getVisibility());
		assertEquals("08:00~20:00", text(store, R.id.tvWorkTime));
		assertEquals("江苏南京市玄武区中山路100号", text(store, R.id.tvWorkPlace));
		click(store, R.id.btn2);
		assertEquals(View.VISIBLE, store.findViewById(R.id.rlComment).getVisibility());
		assertEquals(Arrays.asList("刘女士", "陈先生"), texts((ListView) store.findViewById(R.id.listview), R.id.tvRowName));

		// the goods of the store's category, cheapest first, then dearest first
		click(store, R.id.btn1);
		View page = store.getWindow().getDecorView();
		assertEquals(Arrays.asList("PPR直接 20mm", "PPR冷热水管 20mm"), goods(page));
		click(store, R.id.btnCondition1);
		// The sort choices sit in their own window, reached through topWindow. Item 1 is the
		// dearest-first order the next assertion expects.
		click(item((RecyclerView) topWindow().findViewById(R.id.recyclerView), 1));
		assertEquals(Arrays.asList("PPR冷热水管 20mm", "PPR直接 20mm"), goods(page));

		// search in the store, then for stores
		click(store, R.id.imgSearch);
		assertEquals(View.VISIBLE, store.findViewById(R.id.lvSearch).getVisibility());
		// btnSearch2 filters the store's own goods by the keyword, while btnSearch1 carries the
		// same keyword to the store search screen.
		type(store, R.id.etSearch, "直接");
		click(store, R.id.btnSearch2);
		assertEquals(Arrays.asList("PPR直接 20mm"), goods(page));
		click(store, R.id.btnSearch1);
		StoreSearchListActivity search = follow(store, StoreSearchListActivity.class);
		assertEquals("直接", text(search, R.id.text));
		assertEquals(Arrays.asList("恒通建材旗舰店"), texts((ListView) search.findViewById(R.id.ListView), R.id.tvTitle));

		// the filter drawer: one class of the store's goods
		type(store, R.id.etSearch, "");
		click(store, R.id.btnSearch2);
		click(store, R.id.btnCondition4);
		RecyclerView classes = (RecyclerView) store.findViewById(R.id.recyclerView1);
		assertEquals(Arrays.asList("PPR管", "管件"), texts(classes, R.id.tvRowName));
		// Picking class 0 and confirming with btnOk leaves only the goods of that class.
		click(item(classes, 0));
		click(store, R.id.btnOk);
		assertEquals(Arrays.asList("PPR冷热水管 20mm"), goods(page));
	}

	@Test
	public void switchingTheCategoryReopensTheStoreThroughTheHomePage() {
		Intent open = openNearestStore();
		GoodsListActivity store = launch(GoodsListActivity.class, open);
		// imgChange shows the category overlay and btnBg closes it. The second opening is the one
		// used to pick.
		click(store, R.id.imgChange);
		View overlay = store.findViewById(R.id.rlChange);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		click(store, R.id.btnBg);
		assertEquals(View.GONE, overlay.getVisibility());
		click(store, R.id.imgChange);
		ListView categories = (ListView) store.findViewById(R.id.listStore);
		assertEquals(Arrays.asList("管材管件", "其他", "电线电缆"), texts(categories, R.id.text1));
		ImageView tick = (ImageView) row(categories, 0).findViewById(R.id.img);
		// The tick drawable on row 0 marks the category the page was opened with.
		assertEquals(R.drawable.icon_gou1, shadowOf(tick.getDrawable()).getCreatedFromResId());

		// Picking row 2 does not reload in place. The page finishes with result code 100 and
		// category ident 258 in its result intent.
		pick(categories, 2);
		assertTrue(store.isFinishing());
		assertEquals(100, shadowOf(store).getResultCode());
		Intent back = shadowOf(store).getResultIntent();
		assertEquals(258, back.getIntExtra("ident_category", 0));
		// The result goes to main, which started the page, so main must start the store again with
		// the new category and its single goods.
		shadowOf(main).receiveResult(open, 100, back);
		GoodsListActivity again = follow(main, GoodsListActivity.class);
		assertEquals("恒通建材旗舰店", text(again, R.id.tvTitle));
		assertEquals(Arrays.asList("BV铜芯电线 2.5平方"), goods(again.getWindow().getDecorView()));
	}

	/** A pull up past the last goods row. */
	private void nextPage(RecyclerView goods) {
		((XRecyclerView.LoadingListener) JobSteps.field(goods, "loadingListener")).onLoadMore();
		settle();
	}

	@Test
	public void aNewOrderTabOrSearchStartsTheGoodsAgainAtPageOne() {
		moreRows("goods", "ID", 16); // 17 paints at 江宁建材批发部: a second page of 1
		setField(serverRows("stores").get(4), "Photos", new ArrayList<String>());
		GoodsListActivity store = launch(GoodsListActivity.class, StorePage.intent(5, 257));
		assertEquals("a store without pictures still lists its categories", 2,
				((ListView) store.findViewById(R.id.listStore)).getAdapter().getCount());
		RecyclerView goods = (RecyclerView) store.findViewById(R.id.recyclerView);
		nextPage(goods);
		// After nextPage the 17th goods is loaded: 16 from page one plus 1 from page two.
		assertEquals(17, goods.getAdapter().getItemCount());
		click(store, R.id.btnCondition1);
		click(item((RecyclerView) topWindow().findViewById(R.id.recyclerView), 1));
		// A new order reloads from page one, so the count falls back to 16. Each nextPage below
		// loads page two again, and the next reset must drop it.
		assertEquals(16, goods.getAdapter().getItemCount());
		nextPage(goods);
		click(store, R.id.btnCondition2);
		assertEquals(16, goods.getAdapter().getItemCount());
		nextPage(goods);
		type(store, R.id.etSearch, "乳胶漆");
		click(store, R.id.btnSearch2);
		assertEquals(16, goods.getAdapter().getItemCount());

		// Pausing, stopping and destroying the page through its controller must unregister its
		// receivers. This is checked by asking for receivers of the action com.CharaFragment.
		controller(store).pause().stop().destroy();
		assertTrue("the page's receivers go with it", shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.CharaFragment")).isEmpty());
	}

	@Test
	public void aStoreThatCannotBeReadLeavesItsPageUsable() {
		// Store 99 cannot be read, so the load ends in a toast. The page must still dismiss its
		// loading dialog and stay usable.
		GoodsListActivity store = launch(GoodsListActivity.class, StorePage.intent(99, 249));
		assertEquals("读取店铺详情失败啦！", toast());
		assertFalse("the loading dialog is gone", ShadowDialog.getLatestDialog().isShowing());
		// With no store data, the cart icon gives a toast instead of opening, and confirming the
		// filter drawer leaves the page open.
		click(store, R.id.gouwuche_iv);
		assertEquals("暂无数据", toast());
		click(store, R.id.btnCondition4);
		click(store, R.id.btnOk);
		assertFalse(store.isFinishing());
	}
}

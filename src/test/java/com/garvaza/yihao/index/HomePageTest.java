/*
 * Drives the home screen through the shared AppTestCase helpers. The first test seeds freight on
 * the server's store rows and starts the app. It then reads the store list, each row's
 * recommended-goods grid and the banner, and follows the activity each tap starts. The second test
 * opens the city popup, filters and jumps through its list by name, by letters and by side bar,
 * then checks the home list and the discount tab after each pick. The @Before step clears a static
 * so the discount-tab check reads only the fragment this test's own main screen creates.
 */
package com.garvaza.yihao.index;

import static com.garvaza.yihao.index.Browse.pick;
import static com.garvaza.yihao.index.Browse.row;
import static com.garvaza.yihao.index.Browse.texts;
import static com.garvaza.yihao.index.Browse.topWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.index.StoreCDetail;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.SortModel;
import com.garvaza.yihao.widget.MyPagerGalleryView;
import com.garvaza.yihao.widget.SideBar;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** B1 the home page, B2 changing the city. */
public class HomePageTest extends AppTestCase {

	/**
	 * Runs before each test so that MainActivity.fragment3, read later for the no-data text, is
	 * the tab built by this test's startApp and not one kept from an earlier test.
	 */
	@Before
	public void forgetTheDiscountTab() {
		// a static of MainActivity: the discount tab of an earlier test's main screen
		MainActivity.fragment3 = null;
	}

	@Test
	public void homeShowsNearbyStoresTheBannerAndRecommendedGoods() {
		// Freight is set before startApp so the first load of the list reads it; 10.05 checks that
		// cents survive and 8.0 checks that a whole amount drops its ".0".
		setField(serverRows("stores").get(0), "Freight", "10.05");
		setField(serverRows("stores").get(1), "Freight", "8.0");
		MainActivity main = startApp();
		ListView list = (ListView) main.findViewById(R.id.ListView);
		// The titles come in the order the list shows them for the starting city.
		assertEquals(Arrays.asList("恒通建材旗舰店", "清泉卫浴建材城", "江宁建材批发部", "明亮电工五金店", "森源装饰材料"),
				texts(list, R.id.tvTitle));
		View first = row(list, 0);
		assertEquals("中山路100号", ((TextView) first.findViewById(R.id.tvLocate)).getText().toString());
		assertEquals("the delivery fee keeps its cents", "¥10.05",
				((TextView) first.findViewById(R.id.tvPeisong)).getText().toString());
		assertEquals("a whole amount shows no fraction", "¥8",
				((TextView) row(list, 1).findViewById(R.id.tvPeisong)).getText().toString());

		// up to 4 recommended goods of the store, in a random order
		GridView grid = (GridView) first.findViewById(R.id.grid);
		// A set, because the grid shows its items in random order, so comparing a list would fail
		// at random.
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shown.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvRowTheme)).getText()
					.toString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("PPR冷热水管 20mm", "PPR直接 20mm", "JS防水涂料", "BV铜芯电线 2.5平方")),
				shown);
		// A tap on the first grid item starts StoreCDetail for store 1; the goods id is checked
		// only by its hundreds, so any id from 100 to 199 passes, e.g. 102 / 100 == 1.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent detail = nextStarted(main);
		assertEquals(StoreCDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("ident_store", 0));
		assertTrue(detail.getIntExtra("ident_goods", 0) / 100 == 1);

		// instantiateItem at position 1 builds the second banner page; clicking it should open
		// store 2 in category 254.
		MyPagerGalleryView banner = (MyPagerGalleryView) main.findViewById(R.id.adgallerys);
		assertEquals(3, banner.getAdapter().getCount());
		click((View) banner.getAdapter().instantiateItem(banner, 1));
		Bundle ad = nextStarted(main).getExtras();
		assertEquals(2, ad.getInt("ident_store"));
		assertEquals(254, ad.getInt("ident_category"));

		// lv1 is the store row's own tap area; it opens GoodsListActivity titled with the store
		// name.
		click(first.findViewById(R.id.lv1));
		GoodsListActivity store = follow(main, GoodsListActivity.class);
		assertEquals("恒通建材旗舰店", text(store, R.id.tvTitle));
	}

	@Test
	public void cityPickerFiltersByNameOrLettersAndTheHomeFollowsThePick() {
		MainActivity main = startApp();
		// The test leaves the home tab and comes back to it before any city is picked, so the
		// picks below act on the home tab as shown again.
		click(main, R.id.btn_product);
		click(main, R.id.btn_index);
		ListView stores = (ListView) main.findViewById(R.id.ListView);

		click(main, R.id.tvCity);
		View pop = topWindow();
		ListView cities = (ListView) pop.findViewById(R.id.country_lvcountry);
		TextView filter = (TextView) pop.findViewById(R.id.filter_edit);
		// "szs" is matched as letters and leaves 苏州市 among the rows; "无锡" is matched by name and
		// leaves exactly one row.
		filter.setText("szs");
		assertTrue(texts(cities, R.id.tvRowName).contains("苏州市"));
		filter.setText("无锡");
		assertEquals(Arrays.asList("无锡市"), texts(cities, R.id.tvRowName));
		// Clearing the filter brings back the full list before the side bar is used.
		filter.setText("");
		SideBar bar = (SideBar) pop.findViewById(R.id.sidrbar);
		// The SideBar gets no layout of its own here, so it is given 20 by 270 pixels; a touch at
		// y=185 then falls on "S", which the dialog view shows.
		bar.layout(0, 0, 20, 270);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 185, 0));
		assertEquals("S", ((TextView) pop.findViewById(R.id.dialog)).getText().toString());
		ListAdapter all = cities.getAdapter();
		// every city under the first letter of its pinyin, A to Z
		String letters = "";
		for (int i = 0; i < all.getCount(); i++) {
			letters += ((SortModel) all.getItem(i)).getSortLetters();
		}
		// Comparing the letters with a sorted copy proves they never decrease, e.g. "AABS" sorts
		// to itself while "ABA" would not.
		char[] sorted = letters.toCharArray();
		Arrays.sort(sorted);
		assertEquals(new String(sorted), letters);
		// The side-bar touch also selected the first city filed under S.
		assertEquals("S", ((SortModel) all.getItem(cities.getSelectedItemPosition())).getSortLetters());

		// a quick pick: a city without stores, on the home page and the discount tab
		ListAdapter nanjing = stores.getAdapter();
		// tvCity6 is a quick pick for a city with no stores; the label and
		// BaseApplication.DoingCity change, a toast appears, the home list empties and the
		// discount tab shows its no-data text.
		click(pop.findViewById(R.id.tvCity6));
		assertEquals("上海市", text(main, R.id.tvCity));
		assertEquals("上海市", BaseApplication.DoingCity);
		assertEquals("该城市没有商家入驻", toast());
		assertEquals(0, stores.getAdapter().getCount());
		assertEquals("暂无数据", ((TextView) MainActivity.fragment3.getView().findViewById(R.id.tvNoData)).getText()
				.toString());

		click(main, R.id.tvCity);
		filter.setText("南京");
		pick(cities, 0);
		settle();
		assertEquals("南京市", text(main, R.id.tvCity));
		// nanjing is the adapter held before the 上海市 pick; after returning to 南京市 the list holds a
		// different adapter, with five rows again.
		assertNotSame(nanjing, stores.getAdapter());
		assertEquals(5, stores.getAdapter().getCount());

		// the app is left while the home page reloads for a city picked again
		click(main, R.id.tvCity);
		// Picking a city again starts a reload; the screen is then paused, stopped and destroyed
		// before settle delivers the result, so the test passes only if that late delivery throws
		// nothing.
		pick(cities, 0);
		finishInBackground();
		controller(main).pause().stop().destroy();
		settle();
	}
}

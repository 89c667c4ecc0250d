/*
 * Drives store searching through the UI and checks the listed stores after each keyword, sort or
 * district choice. The app starts from its seeded server data, which the first assertions show as
 * five stores, two of them discounted. Each step taps views or picks dropdown rows and calls
 * settle before reading the rows. The later steps enlarge the server's store list with moreRows to
 * check paging, loading more with loadMore and then pullDownOvertakingPullUps against the final
 * count. The last test also checks that a search screen closed before any province is known leaves
 * nothing scheduled on the main looper.
 */
package com.garvaza.yihao.index;

import static com.garvaza.yihao.index.Browse.pick;
import static com.garvaza.yihao.index.Browse.row;
import static com.garvaza.yihao.index.Browse.texts;
import static com.garvaza.yihao.index.Browse.topWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.index.StoreSearchListActivity;
import com.garvaza.yihao.activity.index.StoreSearchListFragement;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.base.MainActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

/** B5 searching stores from the home page, B6 the discount tab and its search. */
public class StoreSearchTest extends AppTestCase {

	@Test
	public void homeSearchFindsStoresByKeywordThenBySortAndDistrict() {
		MainActivity main = startApp();
		click(main, R.id.btnSearch);
		StoreSearchListActivity search = follow(main, StoreSearchListActivity.class);
		ListView rows = (ListView) search.findViewById(R.id.ListView);
		// Before any keyword is typed, the list shows every seeded store, five in all.
		assertEquals(5, rows.getAdapter().getCount());

		// a goods name finds the stores selling it, nearest first
		type(search, R.id.text, "乳胶漆");
		click(search, R.id.btnOk);
		// Only the two stores selling the typed goods remain, ordered by the default sort.
		assertEquals(Arrays.asList("江宁建材批发部", "森源装饰材料"), texts(rows, R.id.tvTitle));
		click(search, R.id.btnClass3);
		// The sort dropdown opens in its own popup window, so it is found through topWindow and
		// not in the activity's view tree.
		ListView drop = (ListView) topWindow().findViewById(R.id.rootcategory);
		assertEquals(Arrays.asList("距离最近", "销量最高", "口碑最好", "降幅最多", "店铺推荐"), texts(drop, R.id.tvRowName));
		// Row 1 is the second of the five sort options; picking it relabels the button and swaps
		// the order of the two stores.
		pick(drop, 1);
		settle();
		assertEquals("销量最高", text(search, R.id.btnClass3));
		assertEquals(Arrays.asList("森源装饰材料", "江宁建材批发部"), texts(rows, R.id.tvTitle));
		click(search, R.id.btnClass2);
		drop = (ListView) topWindow().findViewById(R.id.rootcategory);
		// The district row is found by its text, so the test does not depend on how many districts
		// come before it.
		int jiangning = texts(drop, R.id.tvRowName).indexOf("江宁区");
		pick(drop, jiangning);
		settle();
		assertEquals("江宁区", text(search, R.id.btnClass2));
		// The keyword and the chosen district apply together, which leaves one store.
		assertEquals(Arrays.asList("江宁建材批发部"), texts(rows, R.id.tvTitle));

		click(row(rows, 0).findViewById(R.id.lv1));
		Intent open = nextStarted(search);
		// The remaining store is passed on as ident_store 5.
		assertEquals(5, open.getIntExtra("ident_store", 0));
		// B8 from here: a category switch reopens the store over the search
		GoodsListActivity store = launch(GoodsListActivity.class, open);
		click(store, R.id.imgChange);
		pick((ListView) store.findViewById(R.id.listStore), 0);
		// The store screen's result is handed back to the search screen with request code 100 and
		// the intent that started the store. The search must then reopen a store screen with the
		// same id 5.
		shadowOf(search).receiveResult(open, 100, shadowOf(store).getResultIntent());
		assertEquals(5, follow(search, GoodsListActivity.class).getIntent().getIntExtra("ident_store", 0));

		// a keyword no store matches
		type(search, R.id.text, "大理石");
		// A keyword that no store matches, searched with btnOk2, must replace the rows with the
		// empty-state text.
		click(search, R.id.btnOk2);
		assertEquals("暂无数据", text(search, R.id.tvNoData));
	}

	@Test
	public void discountTabListsCutPriceStoresSearchedByMerchantOrGoods() {
		MainActivity main = startApp();
		click(main, R.id.btn_product);
		// The discount tab's view comes from MainActivity's static fragment3, after its bottom
		// button has been tapped.
		View tab = MainActivity.fragment3.getView();
		assertEquals("特惠", ((TextView) tab.findViewById(R.id.tvTitle)).getText().toString());
		ListView rows = (ListView) tab.findViewById(R.id.ListView);
		assertEquals(Arrays.asList("清泉卫浴建材城", "森源装饰材料"), texts(rows, R.id.tvTitle));
		// Only the two discounted stores are listed, each row showing its own discount.
		assertEquals(Arrays.asList("折扣：8.5折", "折扣：9.0折"), texts(rows, R.id.tvCost));
		click(row(rows, 0).findViewById(R.id.lv1));
		Intent store = nextStarted(main);
		assertEquals(2, store.getIntExtra("ident_store", 0));
		assertEquals(1, store.getIntExtra("method", 0));
		// The first row opens store 2 with method 1 and the discount flag set.
		assertTrue(store.getBooleanExtra("discount", false));

		click(tab.findViewById(R.id.btnSearch));
		((TextView) topWindow().findViewById(R.id.text)).setText("森源");
		click(topWindow().findViewById(R.id.btnOk));
		// btnOk searches by merchant name, so "森源" keeps only the store of that name.
		assertEquals(Arrays.asList("森源装饰材料"), texts(rows, R.id.tvTitle));

		click(tab.findViewById(R.id.btnSearch));
		((TextView) topWindow().findViewById(R.id.text)).setText("花洒");
		click(topWindow().findViewById(R.id.btnOk2));
		// btnOk2 searches by goods name, so "花洒" finds the store that sells it.
		assertEquals(Arrays.asList("清泉卫浴建材城"), texts(rows, R.id.tvTitle));

		// a goods name searched as a merchant name
		click(tab.findViewById(R.id.btnSearch));
		// No text is set here, so the box still holds "花洒" from the search before. Searched as a
		// merchant name, it matches nothing.
		click(topWindow().findViewById(R.id.btnOk));
		assertEquals("暂无数据", ((TextView) tab.findViewById(R.id.tvNoData)).getText().toString());

		// the keyboard's search key searches the typed merchant, as 搜商家 does
		click(tab.findViewById(R.id.btnSearch));
		TextView box = (TextView) topWindow().findViewById(R.id.text);
		box.setText("森源");
		// onEditorAction with IME_ACTION_SEARCH acts as a press of the keyboard's search key.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(Arrays.asList("森源装饰材料"), texts(rows, R.id.tvTitle));

		// 13 cut-price stores: a second page of 3
		setField(serverRows("stores").get(4), "Discount", 9.5);
		moreRows("stores", "ID", 10);
		click(tab.findViewById(R.id.btnSearch));
		// An empty keyword lifts the earlier "森源" filter, so paging runs over every discounted
		// store.
		box.setText("");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		loadMore(MainActivity.fragment3, rows);
		assertEquals(13, rows.getAdapter().getCount());
		pullDownOvertakingPullUps(MainActivity.fragment3, rows, 13);
	}

	@Test
	public void theSearchListTakesTheNextPageOnTheMainThreadAndWaitsForNoProvinceOnceClosed() {
		// With DoingProvince null, the screen opens before any province is known.
		BaseApplication.DoingProvince = null; // opened before the app knows its province, then closed
		controller(launch(StoreSearchListActivity.class)).pause().stop().destroy();
		settle();
		// A zero next-task time on the main looper means no task is left scheduled once the screen
		// is destroyed and settle has run.
		assertEquals("nothing waits for the province any more", Duration.ZERO,
				shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		// The 5 seeded stores plus 10 added give 15, so a first page of 10 leaves 5 for the
		// second.
		moreRows("stores", "ID", 10); // 15 stores: a second page of 5
		// This time the app has a position before the screen opens, unlike the first half of the
		// test.
		locatedAtHome();
		StoreSearchListActivity search = launch(StoreSearchListActivity.class);
		ListView rows = (ListView) search.findViewById(R.id.ListView);
		// The list fragment is taken from its container so that loadMore and
		// pullDownOvertakingPullUps can drive its paging.
		StoreSearchListFragement list = (StoreSearchListFragement) search.getSupportFragmentManager()
				.findFragmentById(R.id.searchContainer);
		loadMore(list, rows);
		assertEquals(15, rows.getAdapter().getCount());
		pullDownOvertakingPullUps(list, rows, 15);
	}
}

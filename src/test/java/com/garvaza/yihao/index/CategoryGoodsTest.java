/*
 * Tests the goods list a home category button opens and the store list a goods leads to. rows
 * binds each position of the goods adapter anew and joins name and price, so rows off screen are
 * read too. The goods tests sort, filter through the drawer and page. The store tests sort, open a
 * store's goods detail, page through a larger server table and refresh.
 */
package com.garvaza.yihao.index;

import static com.garvaza.yihao.index.Browse.item;
import static com.garvaza.yihao.index.Browse.pick;
import static com.garvaza.yihao.index.Browse.texts;
import static com.garvaza.yihao.index.Browse.topWindow;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.index.GoodsStoreListActivity;
import com.garvaza.yihao.activity.index.StoreCDetail;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.StoreListModel;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** B3 the goods of a home category, B4 the stores that sell one of them. */
public class CategoryGoodsTest extends AppTestCase {

	/** Name and price of each goods row. */
	private static List<String> rows(GoodsListActivity a) {
		RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
		List<String> l = new ArrayList<String>();
		// Bound through Browse.item, every adapter position is read, shown or not, and a missing
		// adapter yields an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
			View row = item(list, i);
			l.add(((TextView) row.findViewById(R.id.tvTheme)).getText() + " " + ((TextView) row.findViewById(R.id.price)).getText());
		}
		return l;
	}

	/**
	 * Starts the app, taps the home category button and follows to the goods list it opens.
	 */
	private GoodsListActivity openCategory(int button) {
		MainActivity main = startApp();
		click(main, button);
		return follow(main, GoodsListActivity.class);
	}

	@Test
	@Config(qualifiers = "h240dp")
	public void categoryGoodsSortFilterByClassAndAttributeAndPage() {
		GoodsListActivity list = openCategory(R.id.btnClass7);
		assertEquals("瓷砖石材", text(list, R.id.tvTitle));
		// each product once, cheapest first
		assertEquals(Arrays.asList("仿古墙砖 300x600 38.00", "抛釉地砖 800x800 62.00"), rows(list));

		click(list, R.id.btnCondition1);
		RecyclerView orders = (RecyclerView) topWindow().findViewById(R.id.recyclerView);
		assertEquals(Arrays.asList("默认排序", "价格由高到低", "价格由低到高"), texts(orders, R.id.tvRowName));
		// Position 1 is 价格由高到低, which then also labels the button.
		click(item(orders, 1));
		assertEquals("价格由高到低", text(list, R.id.btnCondition1));
		// Highest first, and the floor tile now shows 65.00 instead of 62.00.
		assertEquals(Arrays.asList("抛釉地砖 800x800 65.00", "仿古墙砖 300x600 38.00"), rows(list));
		click(list, R.id.btnCondition3);
		// btnCondition3 brings back the cheapest-first rows.
		assertEquals(Arrays.asList("仿古墙砖 300x600 38.00", "抛釉地砖 800x800 62.00"), rows(list));

		// the filter drawer: a class, then an option of its attributes
		click(list, R.id.btnCondition4);
		RecyclerView classes = (RecyclerView) list.findViewById(R.id.recyclerView1);
		assertEquals(Arrays.asList("瓷砖"), texts(classes, R.id.tvRowName));
		// Choosing the only class fills in the attribute groups.
		click(item(classes, 0));
		RecyclerView groups = (RecyclerView) list.findViewById(R.id.recyclerView2);
		assertEquals(Arrays.asList("规格", "颜色"), texts(groups, R.id.tvPart));
		RecyclerView colours = (RecyclerView) item(groups, 1).findViewById(R.id.recyclerView);
		assertEquals(Arrays.asList("米白", "灰色"), texts(colours, R.id.tvRowName));
		// Picking 灰色 narrows the 规格 group.
		click(item(colours, 1));
		// the other group now lists only what goes with the grey
		RecyclerView sizes = (RecyclerView) item(groups, 0).findViewById(R.id.recyclerView);
		assertEquals(Arrays.asList("300x600"), texts(sizes, R.id.tvRowName));
		click(list, R.id.btnOk);
		// OK applies the colour and size, and only the wall tile fits.
		assertEquals(Arrays.asList("仿古墙砖 300x600 38.00"), rows(list));

		// pulling up past the last row (on this short screen) asks for page 2, which is empty
		click(list, R.id.btnCancel);
		click(list, R.id.tvConditionBack);
		click(item(classes, 0));
		// The class alone is applied again, which brings back both rows.
		click(list, R.id.btnOk);
		RecyclerView goods = (RecyclerView) list.findViewById(R.id.recyclerView);
		// Scrolls three list heights down, past the last row.
		goods.scrollBy(0, goods.getHeight() * 3);
		settle();
		assertEquals("没有更多了", toast());
		// The empty page adds nothing.
		assertEquals(2, rows(list).size());
	}

	@Test
	public void storesSellingAGoodsSortAndOpenTheGoodsThere() {
		GoodsListActivity list = openCategory(R.id.btnClass1);
		assertEquals(Arrays.asList("PPR直接 20mm 1.20", "PPR冷热水管 20mm 11.80"), rows(list));
		// Row 0 is the 20mm fitting, and its stores open in GoodsStoreListActivity.
		click(item((RecyclerView) list.findViewById(R.id.recyclerView), 0));
		GoodsStoreListActivity stores = follow(list, GoodsStoreListActivity.class);
		ListView rows = (ListView) stores.findViewById(R.id.ListView);
		// nearest first
		assertEquals(Arrays.asList("恒通建材旗舰店", "森源装饰材料"), texts(rows, R.id.tvTitle));

		click(stores, R.id.btnCondition1);
		RecyclerView orders = (RecyclerView) topWindow().findViewById(R.id.recyclerView);
		assertEquals(Arrays.asList("默认排序", "距离最近", "降幅最多"), texts(orders, R.id.tvRowName));
		// Position 2, 降幅最多, reverses the two stores.
		click(item(orders, 2));
		assertEquals(Arrays.asList("森源装饰材料", "恒通建材旗舰店"), texts(rows, R.id.tvTitle));

		pick(rows, 0);
		Intent next = nextStarted(stores);
		assertEquals(StoreCDetail.class.getName(), next.getComponent().getClassName());
		Bundle detail = next.getExtras();
		assertEquals(4, detail.getInt("ident_store"));
		assertEquals("森源装饰材料", detail.getString("merchant"));
		// The detail gets the store's ID 4, its name and goods 102, the fitting tapped earlier.
		assertEquals(102, detail.getInt("ident_goods"));
	}

	@Test
	public void theStoresOfAGoodsPageOnTheMainThreadAndReloadFromPageOne() {
		moreRows("stores", "ID", 10); // 15 stores: a second page of 5
		locatedAtHome();
		GoodsStoreListActivity stores = launch(GoodsStoreListActivity.class,
				new Intent().putExtra("kind", 4).putExtra("major", 0));
		ListView rows = (ListView) stores.findViewById(R.id.ListView);
		loadMore(stores, rows);
		// The 10 rows of page 1 plus the 5 of page 2.
		assertEquals(15, rows.getAdapter().getCount());
		pullDownOvertakingPullUps(stores, rows, 15);

		// The first store's ID, read before the server drops that store.
		int shown = ((StoreListModel) rows.getAdapter().getItem(0)).getID();
		serverRows("stores").remove(0); // the nearest store closes
		stores.onRefresh();
		finishInBackground();
		pick(rows, 0); // tapped while the refresh runs: the store shown opens
		assertEquals(shown, nextStarted(stores).getIntExtra("ident_store", 0));
		settle();
		// Of the 14 stores left on the server, only page 1's 10 are listed.
		assertEquals("a refresh starts again at page 1", 10, rows.getAdapter().getCount());
	}
}

/*
 * Drives the goods detail screen with fixed goods and checks what it renders, the parameter and
 * store screens it links to, and the local cart after a recreate. goodsTile builds the launch
 * extras. The second test changes some of those extras before launching. It also checks that an
 * unknown goods ident ends in a toast rather than a failure.
 */
package com.garvaza.yihao.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.index.Parameter;
import com.garvaza.yihao.activity.index.StoreCDetail;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.StoreListModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** B15: a goods detail with its prices, description, pictures, parameters and the link to its store. */
public class StoreCDetailTest extends AppTestCase {

	/** The extras a recommended goods tile of a home store row sends (StoreListAdapter). */
	static Intent goodsTile(int store, int goods) {
		// The extras go in through a Bundle and putExtras, so a later putExtra on the same key
		// replaces the value. The second test does this for method, discountDecimal and merchant.
		Bundle b = new Bundle();
		b.putInt("ident_store", store);
		b.putInt("ident_goods", goods);
		b.putInt("ori_pos", 0);
		b.putInt("ident_kind", 4);
		b.putInt("ident_category", 249);
		b.putInt("ident_classes", 0);
		b.putString("title", "恒通建材旗舰店");
		b.putString("merchant", "恒通建材旗舰店");
		b.putBoolean("list", true);
		b.putString("leftTitle", "");
		b.putInt("method", 0);
		b.putBoolean("discount", false);
		b.putBoolean("jxs", false);
		b.putBoolean("isStore", true);
		b.putDouble("discountDecimal", 10);
		return new Intent().putExtras(b);
	}

	@Test
	public void goodsDetailShowsPricesDescriptionPicturesParametersAndItsStore() {
		StoreCDetail goods = launch(StoreCDetail.class, goodsTile(1, 101));
		assertEquals("PPR冷热水管 20mm", text(goods, R.id.tvTheme));
		assertEquals("12.50", text(goods, R.id.tvPrice));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.lvDiscount).getVisibility());
		assertEquals("¥15.00", text(goods, R.id.tvMarkPrice));
		// The expected 8.3折 agrees with 12.50 over 15.00, which is 0.833, times ten and shown to
		// one decimal place.
		assertEquals("8.3折", text(goods, R.id.tvDiscount));
		// The description reaches the WebView through loadDataWithBaseURL, so the shadow's record
		// of the last such call holds the HTML the screen built.
		String html = shadowOf((WebView) goods.findViewById(R.id.tvWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("国标加厚，正品保障"));
		assertEquals(1, ((ViewPager) goods.findViewById(R.id.adgallerys)).getAdapter().getCount());

		click(goods, R.id.btnAtt);
		ListView rows = (ListView) follow(goods, Parameter.class).findViewById(R.id.listview);
		assertEquals(2, rows.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row, so the row's texts can be read
		// without the list being laid out.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("材质", ((TextView) row.findViewById(R.id.tvRowName)).getText().toString());
		assertEquals("PPR", ((TextView) row.findViewById(R.id.tvRowValue)).getText().toString());

		click(goods, R.id.btnStore);
		GoodsListActivity store = follow(goods, GoodsListActivity.class);
		assertEquals("恒通建材旗舰店", text(store, R.id.tvTitle));

		// a goods without a mark price shows no discount
		goods = launch(StoreCDetail.class, goodsTile(1, 102));
		assertEquals(View.GONE, goods.findViewById(R.id.lvDiscount).getVisibility());
	}

	@Test
	public void turnedItStillCartsAtTheStoreDiscountAndAMissingGoodsIsToldNotFailed() {
		Intent it = goodsTile(2, 201);
		it.putExtra("method", 1).putExtra("discountDecimal", 8.5).putExtra("merchant", "清泉卫浴建材城");
		// The controller around the launched activity lets the test recreate it, as on a
		// configuration change. The cart tap then runs on a rebuilt instance that still has the
		// same intent.
		ActivityController<StoreCDetail> c = controller(launch(StoreCDetail.class, it));
		c.recreate();
		settle();
		click(c.get(), R.id.btnShop);
		// Reads the cart straight from the local database for store 2 and owner 0. One row with
		// cart type 1 shows that the extras set at launch still decide the cart type after the
		// recreate.
		List<StoreListModel> cart = new UserDao(RuntimeEnvironment.getApplication()).GoodsGetAll(2, 0, -1);
		assertEquals(1, cart.size());
		assertEquals("carted as a discount store's goods", 1, cart.get(0).getCartType());

		// Goods 999 has no record, so the screen must report it with a toast instead of failing.
		launch(StoreCDetail.class, goodsTile(1, 999));
		assertEquals("商品不存在", toast());
	}
}

/*
 * Walks the cart of store 1 through the screens that change it: the store's goods page, the goods
 * detail, the store's cart popup, checkout and the main cart tab. Rows are addressed by goods ID,
 * as in row(store, 102). cart(1, 0) is compared with entries written goods/spec×count, such as
 * 102/0×5. After count changes, the tests advance the clock 500 ms before reading the total and
 * the badge.
 */
package com.garvaza.yihao.index;

import static com.garvaza.yihao.index.StorePage.badge;
import static com.garvaza.yihao.index.StorePage.cart;
import static com.garvaza.yihao.index.StorePage.cartRows;
import static com.garvaza.yihao.index.StorePage.chosen;
import static com.garvaza.yihao.index.StorePage.popup;
import static com.garvaza.yihao.index.StorePage.row;
import static com.garvaza.yihao.index.StorePage.rowWith;
import static com.garvaza.yihao.index.StorePage.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.index.OrderConfirm;
import com.garvaza.yihao.activity.index.ShopCartFragment;
import com.garvaza.yihao.activity.index.StoreCDetail;
import com.garvaza.yihao.activity.login.LoginIndex;
import com.garvaza.yihao.adapter.GoodsListAdapter;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.SampleModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends AppTestCase {

	private GoodsListActivity openStore() {
		return launch(GoodsListActivity.class, StorePage.intent(1, 249));
	}

	@Test
	public void storePageAddsTypesAndPicksSpecsWithTotalAndBadgeFollowing() {
		GoodsListActivity store = openStore();
		View fitting = row(store, 102); // PPR直接 1.20, no specs
		click(fitting.findViewById(R.id.minus)); // never below 0
		// An empty string means no cart entry, so the minus on a zero count wrote nothing.
		assertEquals("", cart(1, 0));
		click(fitting.findViewById(R.id.plus));
		click(fitting.findViewById(R.id.plus));
		// Two plus and one minus leave 1, entered with spec 0 since this fitting has no specs.
		click(fitting.findViewById(R.id.minus));
		advance(500);
		assertEquals("¥\t1.20", text(store, R.id.main_gouwuche_price));
		assertEquals("选完了", text(store, R.id.main_gouwuche_price2));
		assertEquals("1", badge(store).getText().toString());
		assertEquals("102/0×1", cart(1, 0));

		// the typed count: an empty one is ignored, 5 is taken
		click(fitting.findViewById(R.id.edit_acount));
		((TextView) popup().findViewById(R.id.edit_acount)).setText("");
		// Pressing OK with an empty field leaves the count at 1.
		click(popup().findViewById(R.id.btnOk));
		assertEquals("102/0×1", cart(1, 0));
		click(fitting.findViewById(R.id.edit_acount));
		((TextView) popup().findViewById(R.id.edit_acount)).setText("5");
		click(popup().findViewById(R.id.btnOk));
		advance(500);
		assertEquals("5", shown(row(store, 102), R.id.edit_acount));
		// 5 × 1.20 = 6.00, and the badge counts the 5 pieces.
		assertEquals("¥\t6.00", text(store, R.id.main_gouwuche_price));
		assertEquals("5", badge(store).getText().toString());

		// a goods with specs: the 25mm spec at 16.80
		click(row(store, 101).findViewById(R.id.btnMore));
		RecyclerView specs = (RecyclerView) popup().findViewById(R.id.recyclerView);
		// The 25mm spec of goods 101 becomes its own entry, 101/1012, next to 102.
		click(rowWith(specs, "25mm").findViewById(R.id.plus));
		click(popup().findViewById(R.id.btnOther));
		advance(500);
		assertEquals("101/1012×1 102/0×5", cart(1, 0));
		// 6.00 + 16.80 = 22.80, and the badge reads 5 + 1 = 6.
		assertEquals("¥\t22.80", text(store, R.id.main_gouwuche_price));
		assertEquals("6", badge(store).getText().toString());
	}

	@Test
	public void goodsDetailAddsToTheCartAndTheStorePageFollows() {
		GoodsListActivity store = openStore();
		click(row(store, 102));
		StoreCDetail detail = follow(store, StoreCDetail.class);
		assertEquals("PPR直接 20mm", text(detail, R.id.tvTheme));
		// btnShop puts the first piece in and reveals the count controls.
		click(detail, R.id.btnShop);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lvCount).getVisibility());
		click(detail, R.id.plus);
		click(detail, R.id.plus);
		click(detail, R.id.minus);
		// 1 from btnShop, then +1 +1 −1, gives 2, which is written to the cart at once.
		assertEquals("2", text(detail, R.id.edit_acount));
		assertEquals("102/0×2", cart(1, 0));

		click(detail, R.id.btnBack);
		assertEquals(10, shadowOf(detail).getResultCode());
		// Leaving the detail sets result code 10. The test hands that result to the store itself,
		// and the store reloads row 102 at 2, for 2 × 1.20 = 2.40.
		shadowOf(store).receiveResult(detail.getIntent(), 10, shadowOf(detail).getResultIntent());
		settle();
		assertEquals("2", shown(row(store, 102), R.id.edit_acount));
		assertEquals("¥\t2.40", text(store, R.id.main_gouwuche_price));

		// a goods with specs goes through the spec popup
		click(row(store, 101));
		detail = follow(store, StoreCDetail.class);
		click(detail, R.id.btnShop);
		// Goods 101 has specs, so btnShop brings up the spec list instead of a count, and picking
		// 20mm adds spec 1011.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnMore).getVisibility());
		click(rowWith((RecyclerView) popup().findViewById(R.id.recyclerView), "20mm").findViewById(R.id.plus));
		assertEquals("101/1011×1 102/0×2", cart(1, 0));
	}

	@Test
	public void storeCartPopupChangesCountsChoosesASupplierAndClears() {
		GoodsListActivity store = openStore();
		click(row(store, 102).findViewById(R.id.plus)); // 恒通管业 1.20
		// the store's category 其他 (the screen under it reopens the store with the extras it returns)
		click(store, R.id.imgChange);
		ListView categories = (ListView) store.findViewById(R.id.listStore);
		View other = rowWith(categories, "其他");
		categories.performItemClick(other, categories.getPositionForView(other), 0);
		// Result code 100 carries the extras of the other category's page.
		assertEquals(100, shadowOf(store).getResultCode());
		store = launch(GoodsListActivity.class, new Intent().putExtras(shadowOf(store).getResultIntent()));
		click(row(store, 103).findViewById(R.id.plus)); // 固邦辅料 128.00

		click(store, R.id.gouwuche_iv);
		View car = popup();
		ListView rows = (ListView) car.findViewById(R.id.myshopcar_listview);
		// 1.20 + 128.00 = 129.20 before anything changes in the popup.
		assertEquals("¥\t129.20", shown(car, R.id.myshopcar_price1));
		click(rowWith(rows, "PPR直接 20mm").findViewById(R.id.food_ll_plus));
		assertEquals("2", shown(rowWith(rows, "PPR直接 20mm"), R.id.food_ll_acount));
		assertEquals("3", shown(car, R.id.myshopcar_count_btn));
		// A second fitting gives 3 pieces and 2 × 1.20 + 128.00 = 130.40.
		assertEquals("¥\t130.40", shown(car, R.id.myshopcar_price1));
		click(rowWith(rows, "JS防水涂料").findViewById(R.id.food_ll_acount)); // a typed count
		((TextView) popup().findViewById(R.id.edit_acount)).setText("3");
		click(popup().findViewById(R.id.btnOk));
		// The typed 3 lands on goods 103: 3 × 128.00 + 2 × 1.20 = 386.40. The page row behind the
		// popup shows 3 as well.
		assertEquals("103/0×3 102/0×2", cart(1, 0));
		assertEquals("3", shown(row(store, 103), R.id.edit_acount));
		assertEquals("¥\t386.40", shown(car, R.id.myshopcar_price1));

		// the first row's supplier is chosen at first; choosing the other one leaves only that one
		assertTrue(chosen(rowWith(rows, "JS防水涂料")));
		click(rowWith(rows, "PPR直接 20mm").findViewById(R.id.imgSel));
		assertTrue(chosen(rowWith(rows, "PPR直接 20mm")));
		assertFalse(chosen(rowWith(rows, "JS防水涂料")));

		click(car.findViewById(R.id.btnClear));
		assertEquals("", cart(1, 0));
		// Clearing empties the cart, hides the popup's list, resets the bottom bar and blanks row
		// 103's count.
		assertEquals(View.GONE, car.findViewById(R.id.myshopcar_rl).getVisibility());
		assertEquals("购物车是空的", text(store, R.id.main_gouwuche_price));
		assertEquals("请选择", text(store, R.id.main_gouwuche_price2));
		assertEquals("", shown(row(store, 103), R.id.edit_acount));
	}

	@Test
	public void checkoutAsksForLoginAndASupplierAndRemindsOfFreeDelivery() {
		GoodsListActivity store = openStore();
		click(row(store, 102).findViewById(R.id.plus));
		click(row(store, 102).findViewById(R.id.plus));
		click(store, R.id.main_gouwuche_price2);
		click(popup().findViewById(R.id.myshopcar_price2));
		// Checkout as a visitor opens LoginIndex instead of an order.
		assertEquals(LoginIndex.class.getName(), nextStarted(store).getComponent().getClassName());

		signUpAndLogIn("13900000001", "123456");
		View sel = cartRows().getChildAt(0).findViewById(R.id.imgSel);
		click(sel); // the chosen supplier taken back
		click(popup().findViewById(R.id.myshopcar_price2));
		// With no supplier chosen, checkout only toasts.
		assertEquals("请选择店家", toast());
		click(sel);
		click(popup().findViewById(R.id.myshopcar_price2));
		// A 2.40 order gets the free-delivery reminder before checkout.
		Dialog remind = ShadowDialog.getLatestDialog();
		assertEquals("满99元可免5元配送费", ((TextView) remind.findViewById(R.id.custom_dialog_message)).getText().toString());
		click(remind.findViewById(R.id.custom_dialog_negative)); // 继续选购
		assertFalse(remind.isShowing());
		// Choosing to keep shopping starts nothing.
		assertNull(nextStarted(store));

		click(popup().findViewById(R.id.myshopcar_price2));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive)); // 不用了！
		Intent next = nextStarted(store);
		assertEquals(OrderConfirm.class.getName(), next.getComponent().getClassName());
		// money 2.4 = 2 × 1.20 and count is 2 pieces, with ident_major 1, and the store page
		// finishes.
		assertEquals(2.4, next.getDoubleExtra("money", 0), 1e-9);
		assertEquals(2, next.getIntExtra("count", 0));
		assertEquals(1, next.getIntExtra("ident_major", 0));
		assertTrue(store.isFinishing());
		OrderConfirm confirm = launch(OrderConfirm.class, next); // the cart moved to the user at login
		assertEquals("2", text(confirm, R.id.tvTotalCount));
	}

	/**
	 * Finds the cart tab's fragment among all the main screen's fragments, shown or not, and fails
	 * the test when there is none.
	 */
	private static ShopCartFragment cartFragment(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ShopCartFragment) {
				return (ShopCartFragment) f;
			}
		}
		throw new AssertionError("no cart tab");
	}

	private static View cartTab(MainActivity main) {
		return cartFragment(main).getView();
	}

	@Test
	public void cartTabListsTheStoresCartAndLeadsBackIntoIt() {
		MainActivity main = startApp();
		click(main, R.id.btn_cart);
		// With an empty cart, the tab shows the Nodata string.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Nodata), shown(cartTab(main), R.id.tvNoData));

		// the store's recommended goods tile on the home page (in a random order)
		click(main, R.id.btn_index);
		GridView tiles = (GridView) rowWith((ViewGroup) main.findViewById(R.id.ListView), "恒通建材旗舰店")
				.findViewById(R.id.grid);
		// The tiles come in a random order, so the loop finds the index t of the fitting by its
		// name in parm2 before tapping it.
		int t = 0;
		while (!"PPR直接 20mm".equals(((SampleModel) tiles.getAdapter().getItem(t)).getParm2())) t++;
		tiles.performItemClick(tiles.getAdapter().getView(t, null, tiles), t, 0);
		StoreCDetail detail = follow(main, StoreCDetail.class);
		click(detail, R.id.btnShop);
		click(detail, R.id.plus);
		click(detail, R.id.btnBack);
		comeBack(main);
		// Back on the main screen, tvNumber reads 1.
		assertEquals("1", text(main, R.id.tvNumber));

		click(main, R.id.btn_cart);
		ListView carts = (ListView) cartTab(main).findViewById(R.id.ListView);
		View shop = rowWith(carts, "恒通建材旗舰店");
		// btnShop put one piece in and plus added a second: 共2件 and 2 × 1.20 = ¥2.40.
		assertEquals("共2件", shown(shop, R.id.tvRowCount));
		assertEquals("¥2.40", shown(shop, R.id.tvRowPrice));
		// Tapping the store row opens its goods page, with 2 shown on row 102 and in its cart
		// popup.
		carts.performItemClick(shop, carts.getPositionForView(shop), 0);
		GoodsListActivity store = follow(main, GoodsListActivity.class);
		assertEquals("2", shown(row(store, 102), R.id.edit_acount));
		click(store, R.id.gouwuche_iv);
		View fitting = rowWith(cartRows(), "PPR直接 20mm");
		assertEquals("2", shown(fitting, R.id.food_ll_acount));

		// the cart is emptied elsewhere while the tab reloads: a tap reads the row still shown
		new UserDao(RuntimeEnvironment.getApplication()).GoodsClear(1, 0, 1);
		cartFragment(main).refresh();
		finishInBackground();
		carts.performItemClick(shop, carts.getPositionForView(shop), 0);
		assertEquals(1, nextStarted(main).getIntExtra("ident_store", 0));
		settle();
		// the app is left while the tab reloads the now empty cart
		cartFragment(main).refresh();
		finishInBackground();
		// The main screen is destroyed after the reload was started. The test passes as long as
		// the work settle then runs does not throw.
		controller(main).pause().stop().destroy();
		settle();
	}

	@Test
	public void aRowBoundAgainToGoodsWithSpecsLeavesTheEarlierGoodsCountAlone() {
		GoodsListActivity store = openStore();
		View fitting = row(store, 102);
		// One fitting, goods 102, goes into the cart.
		click(fitting.findViewById(R.id.plus));
		RecyclerView rv = (RecyclerView) store.findViewById(R.id.recyclerView);
		GoodsListAdapter goods = (GoodsListAdapter) rv.getAdapter();
		int pipe = 0;
		// Finds the adapter position of the pipe, goods 101; the loop relies on it being in the
		// list.
		while (goods.getDatas().get(pipe).getID() != 101) {
			pipe++;
		}
		goods.getDatas().get(pipe).setCount(3); // the pipe, which has specs, counts 3 in the cart
		// The fitting row's count field has focus when the row is rebound, which is the case the
		// final check covers.
		fitting.findViewById(R.id.edit_acount).requestFocus();
		// scrolled away and back, the row now shows the pipe
		goods.onBindViewHolder((GoodsListAdapter.Holder) rv.getChildViewHolder(fitting), pipe);
		settle();
		// Rebinding the focused row to goods 101 must not write the pipe's 3, or anything else,
		// onto goods 102, which stays at ×1.
		assertEquals("102/0×1", cart(1, 0));
	}
}

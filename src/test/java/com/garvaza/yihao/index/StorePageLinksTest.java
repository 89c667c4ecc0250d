/*
 * Covers the links out of a store page: favouriting, the full comment list with its paging,
 * full-screen photos of the store and of a goods item, and the map screen. Most tests open store 1
 * through openStore, which sets the application's USER before launching. HostService reads the
 * server back to confirm that a favourite tap changed the store's record. Comments are added
 * through the same HostService calls the app posts, so the comment screens have known counts.
 */
package com.garvaza.yihao.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.index.Location;
import com.garvaza.yihao.activity.index.PhotoViewActivity;
import com.garvaza.yihao.activity.index.StoreCDetail;
import com.garvaza.yihao.activity.index.StoreMoreComment;
import com.garvaza.yihao.activity.login.LoginIndex;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.model.StoreCommentModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/** B9 favourite a store, B10 all its comments, B11 its and its goods' photos full screen, B12 its map screen. */
public class StorePageLinksTest extends AppTestCase {

	/** The extras a store row of the home list sends (StoreListAdapter), for a seed store of kind 4. */
	static Intent storeRow(int store, int category) {
		Bundle b = new Bundle();
		b.putInt("ident_store", store);
		b.putInt("ident_kind", 4);
		b.putInt("ident_category", category);
		b.putInt("ori_pos", 0);
		b.putBoolean("discount", false);
		b.putBoolean("jxs", false);
		b.putBoolean("isStore", true);
		b.putBoolean("isHome", true);
		b.putInt("method", 0);
		return new Intent().putExtras(b);
	}

	/** Opens seed store 1 as its home row does, with the user MainActivity holds. */
	private GoodsListActivity openStore() {
		((BaseApplication) RuntimeEnvironment.getApplication()).USER = localUser();
		// USER is assigned before each launch, so every call, including the reloads below, opens
		// the page with the current local user.
		return launch(GoodsListActivity.class, storeRow(1, 249));
	}

	@Test
	public void favouriteAndUnfavouriteFollowTheStoreAcrossReloads() {
		UserModel me = signUpAndLogIn("13911120001", "123456");
		GoodsListActivity store = openStore();
		ToggleButton collect = (ToggleButton) store.findViewById(R.id.tgCollect);
		assertFalse(collect.isChecked());

		// The server record is checked, not only the toggle, so a toggle that flips without a
		// request fails here.
		click(collect);
		assertEquals("添加收藏", toast());
		assertTrue(HostService.GetStoreMaster(1, me.getID()).getIsCollect());
		assertEquals("恒通建材旗舰店", HostService.GetStoreListByFavorites(me.getID(), 1).get(0).getMerchant());

		// A fresh launch reads the favourite state again, so a checked toggle here must come from
		// the store's record, not from the earlier page.
		collect = (ToggleButton) openStore().findViewById(R.id.tgCollect);
		assertTrue("reload shows it favourited", collect.isChecked());
		click(collect);
		assertEquals("取消收藏", toast());
		assertFalse(HostService.GetStoreMaster(1, me.getID()).getIsCollect());
		assertFalse(((ToggleButton) openStore().findViewById(R.id.tgCollect)).isChecked());
	}

	@Test
	public void favouriteAsksForLoginWhenLoggedOut() {
		// No sign-up comes first, so the favourite tap must hand over to the login screen instead
		// of toggling.
		GoodsListActivity store = openStore();
		click(store, R.id.tgCollect);
		follow(store, LoginIndex.class);
	}

	@Test
	public void moreCommentsListsEveryCommentOfTheStore() {
		UserModel me = signUpAndLogIn("13911120002", "123456");
		// With the two comments store 1 already has, these three make the five counted on the
		// comments screen below.
		for (int i = 1; i <= 3; i++) {
			rateAnOrder(me, "第" + i + "次购买，满意");
		}
		GoodsListActivity store = openStore();
		click(store, R.id.btn2);
		ListView shown = (ListView) store.findViewById(R.id.listview);
		// The store page shows four of the five comments, plus one footer that holds the more
		// button. The footer is subtracted so that only comment rows are counted.
		assertEquals(4, shown.getAdapter().getCount() - shown.getFooterViewsCount());
		assertEquals(1, shown.getFooterViewsCount());

		click(shown.findViewById(R.id.btnMore));
		StoreMoreComment more = follow(store, StoreMoreComment.class);
		assertEquals("评价", text(more, R.id.tvTitle));
		ListView all = (ListView) more.findViewById(R.id.ListView);
		assertEquals(5, all.getAdapter().getCount());
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			words.append(((StoreCommentModel) all.getAdapter().getItem(i)).getMessage()).append('|');
		}
		assertTrue(words.toString(), words.indexOf("第3次购买，满意") >= 0 && words.indexOf("管子很厚实，送货也快。") >= 0);

		// With 12 more rows the store has 17 comments. The refresh loads a first page of 16, and
		// the load below fetches the one that is left.
		moreRows("ratings", "ID", 12); // 17 comments: a second page of 1
		more.onRefresh();
		settle();
		assertEquals(16, all.getAdapter().getCount());
		loadMore(more, all);
		assertEquals(17, all.getAdapter().getCount());
		pullDownOvertakingPullUps(more, all, 17);
	}

	/** An order of one item at store 1 rated through the app's client, as BookComment posts it. */
	private void rateAnOrder(UserModel me, String words) {
		// The trade is pushed first because its returned ident is what the rating is posted
		// against.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ident_owner", me.getID());
		map.put("ident_store", 1);
		map.put("ident_exchange", 0);
		map.put("trade_coupons", false);
		// tradeGoodsDetails is itself a JSON string inside the outer JSON, hence the doubled
		// escaping. It holds one line: goods 102, spec 0, count 1.
		map.put("strPostJsons", "[{\"tradeGoodsDetails\":\"[{\\\"ident_goods\\\":102,\\\"ident_specs\\\":0,\\\"trade_count\\\":1}]\"}]");
		String trade = HostService.CommonMethod(map, "storeTradeMaster_PushToStoreTradeMaster", "ident").getRet();
		map.clear();
		map.put("ident_owner", me.getID());
		map.put("ident_trade", trade);
		map.put("strPostJsons", "[{\"rating_star\":4,\"rating_star1\":4,\"rating_star2\":4,\"rating_star3\":4,"
				+ "\"rating_remark\":\"" + words + "\"}]");
		assertTrue(HostService.CommonMethod(map, "storeRatingMaster_PushToTradeRatingMaster").Success());
	}

	@Test
	public void storeAndGoodsPhotosOpenFullScreen() {
		GoodsListActivity store = openStore();
		click(store, R.id.btn3);
		// The store picture is tapped after switching to the btn3 tab. The viewer it opens must
		// hold both store photos and start at the first.
		click(store, R.id.img);
		ViewPager pager = pager(follow(store, PhotoViewActivity.class));
		assertEquals("the store's two photos", 2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertTrue(pager.getChildAt(0) instanceof PhotoView);

		StoreCDetail goods = launch(StoreCDetail.class, StoreCDetailTest.goodsTile(1, 101));
		// Tapping a gallery page starts the viewer with FLAG_ACTIVITY_NEW_TASK. The test checks
		// that flag, then launches the viewer itself from the same intent.
		click(((ViewGroup) goods.findViewById(R.id.adgallerys)).getChildAt(0));
		Intent next = nextStarted(goods);
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		pager = pager(launch(PhotoViewActivity.class, next));
		assertEquals("the goods photo", 1, pager.getAdapter().getCount());
		assertTrue(pager.getChildAt(0) instanceof PhotoView);
	}

	private static ViewPager pager(PhotoViewActivity photos) {
		// The ViewPager is taken as the first child of the android.R.id.content frame, where the
		// activity's own view is placed.
		return (ViewPager) ((ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void locationShowsTheStoreAndWhereItIs() {
		GoodsListActivity store = openStore();
		click(store, R.id.btn3);
		click(store, R.id.btnLocation);
		Location map = follow(store, Location.class);
		assertEquals("恒通建材旗舰店", text(map, R.id.tvMerchant));
		assertEquals("江苏南京市玄武区中山路100号", text(map, R.id.tvAddress));
		// The coordinates are compared as one formatted string, with two spaces between the
		// latitude and longitude parts.
		assertEquals("纬度：31.972  经度：118.801", text(map, R.id.tvLatLng));
	}
}

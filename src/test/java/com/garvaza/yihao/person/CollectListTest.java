/*
 * Checks the favourite stores list. A new customer first sees the empty text. After store 1 is
 * added on the server, its row opens GoodsListActivity as a store. The list is then grown to 18
 * for paging. Last, a favourite is removed on the server while the list reloads, and a tap must
 * still open the store on screen.
 */
package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.person.CollectList;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** P8 my favourite stores, opening one. */
public class CollectListTest extends CentreSteps {

	@Test
	public void favouriteStoreIsListedAndOpens() {
		UserModel user = customer("13900005001");
		CollectList none = launch(CollectList.class);
		// Launched directly, before the customer has any favourite.
		assertEquals("您还没有收藏的店铺哦", text(none, R.id.tvNoData));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ident_owner", user.getID());
		map.put("ident_store", 1);
		assertTrue(HostService.CommonMethod(map, "storeFavorites_AddStoreToFavorites").Success());
		MainActivity main = startApp();
		click(personalTab(main).findViewById(R.id.btnCollect));
		CollectList favourites = follow(main, CollectList.class);
		assertEquals("我的收藏", text(favourites, R.id.tvTitle));
		ListView list = (ListView) favourites.findViewById(R.id.ListView);
		assertEquals(Arrays.asList("恒通建材旗舰店"), rows(list, R.id.tvRowTitle));
		layOut(list);
		assertEquals("the header stays on top", 0, list.getChildAt(0).getTop());

		// Position 1 is the first data row, because the header takes position 0.
		clickRow(list, 1);
		GoodsListActivity store = follow(favourites, GoodsListActivity.class);
		assertTrue(store.getIntent().getBooleanExtra("isStore", false));
		assertEquals(1, store.getIntent().getIntExtra("ident_store", 0));
		assertEquals("恒通建材旗舰店", text(store, R.id.tvTitle));

		moreRows("favourites", null, 16); // 17 favourites: a second page of 1
		// 1 + 16 + 1 = 18 favourites, with store 2 added last.
		map.put("ident_store", 2); // the newest, listed first
		assertTrue(HostService.CommonMethod(map, "storeFavorites_AddStoreToFavorites").Success());
		favourites.onRefresh();
		settle();
		loadMore(favourites, list);
		assertEquals(18, rows(list, R.id.tvRowTitle).size());
		pullDownOvertakingPullUps(favourites, list, 18);
		// unfavoured elsewhere while the list reloads: a tap opens the store still shown
		assertTrue(HostService.CommonMethod(map, "storeFavorites_RemoveStoreFromFavorites").Success());
		favourites.onRefresh();
		finishInBackground();
		list.performItemClick(row(list, 0), 1, 0);
		assertEquals(2, nextStarted(favourites).getIntExtra("ident_store", 0));
		// settle then delivers the reloaded list.
		settle();
	}
}

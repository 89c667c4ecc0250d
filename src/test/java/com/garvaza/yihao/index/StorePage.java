package com.garvaza.yihao.index;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.GoodsListAdapter;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.StoreListModel;


import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the cart tests read off the store page, its popups and the local cart. */
final class StorePage {
	private StorePage() {
	}

	/** The extras a store row of the home list sends (StoreListAdapter). */
	static Intent intent(int store, int category) {
		Intent it = new Intent();
		it.putExtra("ident_store", store);
		it.putExtra("ident_kind", 4);
		it.putExtra("ident_category", category);
		it.putExtra("ori_pos", 0);
		it.putExtra("discount", false);
		it.putExtra("jxs", false);
		it.putExtra("isStore", true);
		it.putExtra("isHome", true);
		it.putExtra("method", 0);
		return it;
	}

	/** The row of a goods item in the store's goods list. */
	static View row(Activity store, int goods) {
		RecyclerView rv = (RecyclerView) store.findViewById(R.id.recyclerView);
		List<StoreListModel> data = ((GoodsListAdapter) rv.getAdapter()).getDatas();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getID() == goods) {
				rv.scrollToPosition(i);
				shadowOf(Looper.getMainLooper()).idle();
				return rv.findViewHolderForAdapterPosition(i).itemView;
			}
		}
		throw new AssertionError("no goods " + goods);
	}

	/** The row of a list (in a popup or a screen) that shows the text. */
	static View rowWith(ViewGroup list, String shown) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (has(list.getChildAt(i), shown)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + shown);
	}

	private static boolean has(View v, String shown) {
		if (v instanceof TextView) {
			return shown.equals(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (has(((ViewGroup) v).getChildAt(i), shown)) {
					return true;
				}
			}
		}
		return false;
	}

	static String shown(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The cart badge BadgeView puts beside the cart icon. */
	static TextView badge(Activity store) {
		View icon = store.findViewById(R.id.gouwuche_iv);
		return (TextView) ((ViewGroup) icon.getParent()).getChildAt(1);
	}

	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p.getContentView() : null;
	}

	/** Whether the supplier radio of a cart row shows chosen. */
	static boolean chosen(View cartRow) {
		ImageView sel = (ImageView) cartRow.findViewById(R.id.imgSel);
		return shadowOf(sel.getDrawable()).getCreatedFromResId() == R.drawable.icon_choosecircle_s;
	}

	static ListView cartRows() {
		return (ListView) popup().findViewById(R.id.myshopcar_listview);
	}

	/** The local cart of a store: "goods/spec×count" per row. */
	static String cart(int store, int owner) {
		StringBuilder sb = new StringBuilder();
		for (StoreListModel m : new UserDao(RuntimeEnvironment.getApplication()).GoodsGetAll(store, owner, -1)) {
			sb.append(sb.length() > 0 ? " " : "").append(m.getID()).append('/').append(m.getSpecID()).append('×')
					.append(m.getCount());
		}
		return sb.toString();
	}
}

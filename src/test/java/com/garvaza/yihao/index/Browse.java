package com.garvaza.yihao.index;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** What the browsing tests read off lists and popups: rows as the adapters draw them, the window on top. */
public final class Browse {
	private Browse() {
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps row i of a list as a finger would (its item click listener). */
	static void pick(ListView list, int i) {
		list.performItemClick(row(list, i), i, i);
	}

	/** The text of the view id in each row (list header rows included). */
	public static List<String> texts(ListView list, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return l;
	}

	/** Row i of a recycler view, made and bound by its adapter (with the adapter's click listeners). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static View item(RecyclerView list, int i) {
		RecyclerView.Adapter a = list.getAdapter();
		RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
		a.bindViewHolder(h, i);
		return h.itemView;
	}

	static List<String> texts(RecyclerView list, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
			l.add(((TextView) item(list, i).findViewById(id)).getText().toString());
		}
		return l;
	}

	/** The goods names a goods list shows. */
	static List<String> goods(View screen) {
		return texts((RecyclerView) screen.findViewById(R.id.recyclerView), R.id.tvTheme);
	}

	/** The window shown last (a popup's content), or null. */
	public static View topWindow() {
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = wm.getViews();
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}
}

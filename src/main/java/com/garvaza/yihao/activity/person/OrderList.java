/*
 * Shows the current user's store trades as a paged list, fetched through HostService with fixed
 * kind and status filters. The first load, refresh() and pull-down refresh all run loadAsyncTask,
 * which resets page to 1 and builds a new adapter over the returned list. Pull-up loading runs
 * MyAsyncTask, which asks for the next page and appends it to mListAll, the list that adapter
 * holds. MyAsyncTask relies on loadAsyncTask having set mListAll and mAdapter first, and
 * setCanLoad(true) is called only after a full first page.
 */
package com.garvaza.yihao.activity.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.MyOrderAdapter;
import com.garvaza.yihao.base.BaseFragment;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderList extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener, View.OnClickListener {
	/**
	 * The list the adapter displays; it is replaced on each full load and grown in place by
	 * MyAsyncTask.
	 */
	private List<StoreListModel> mListAll;
	private TextView tvTitle;
	private TextView tvNoData;
	private ListView mListView;
	/**
	 * User ID read from UserDao, sent as the owner in every trade request.
	 */
	private int ident_owner;
	/**
	 * Together with trade_status, a fixed filter passed unchanged to every request; neither is
	 * reassigned in this class.
	 */
	private int kind = 4;
	private int trade_status = 99;
	private MyOrderAdapter mAdapter;
	/**
	 * Last page requested: set to 1 by a full load and advanced by each successful load-more.
	 */
	private int page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.order_list, container, false);
	}

	/**
	 * Re-reads the user ID before reloading; onRefresh reloads with the ID it already has.
	 */
	public void refresh() {
		ident_owner = new UserDao(getActivity()).UserFind().getID();
		new loadAsyncTask().execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViewById();
		initView();
	}

	private void findViewById() {
		tvTitle = (TextView) getView().findViewById(R.id.tvTitle);
		tvNoData = (TextView) getView().findViewById(R.id.tvNoData);

		mListView = (ListView) getView().findViewById(R.id.ListView);
		mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipe_container);
	}

	/**
	 * Runs once from onActivityCreated, after findViewById has bound the views it uses.
	 */
	private void initView() {
		ident_owner = new UserDao(getActivity()).UserFind().getID();

		tvTitle.setText("订单");
		mSwipeLayout.setColor(R.color.swipe1, R.color.swipe2, R.color.swipe3,
				R.color.swipe4);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		View blank = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_header, null, false);
		// A blank view is the header and another of the same layout the footer. Both are added
		// here, before any adapter is set in onPostExecute.
		mListView.addHeaderView(blank);
		mListView.addFooterView(LayoutInflater.from(getActivity()).inflate(
				R.layout.list_header, null, false));
		new loadAsyncTask().execute();
	}

	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private List<StoreListModel> list;

		public loadAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The reset makes the next onLoad request page 2.
			page = 1;
			list = HostService.GetStoreTradeListByStatus(ident_owner, kind,
					trade_status, false, false, page);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A new adapter is built over this list below, so later appends to mListAll reach the
			// adapter.
			mListAll = list;

			if (mListAll.size() > 0) {

				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				// a full page holds 16 items; fewer means nothing more to load
				if (mListAll.size() < 16) {
					mSwipeLayout.setCanLoad(false);

				} else {
					mSwipeLayout.setCanLoad(true);

				}
				mAdapter = new MyOrderAdapter(getActivity(), mListAll,
						getActivity(), ident_owner, kind);
				mListView.setAdapter(mAdapter);
			} else {
				// With an empty result no adapter is set and the swipe layout is hidden.
				tvNoData.setText(R.string.Nodata);
				tvNoData.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.GONE);
			}
			// Called in both branches so the refresh indicator always stops.
			mSwipeLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		new loadAsyncTask().execute();
	}

	@Override
	public void onLoad() {
		new MyAsyncTask().execute();
	}

	/**
	 * Fetches the page after page and appends it to what is shown.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<StoreListModel> _list = new ArrayList<StoreListModel>();

		public MyAsyncTask() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			_list = new ArrayList<StoreListModel>();
			// Incremented before the request; an empty result undoes it here, so the next attempt
			// asks for the same page.
			page++;
			_list = HostService.GetStoreTradeListByStatus(ident_owner, kind,
					trade_status, false, false, page);
			// For example, with page at 1 the request is for page 2; an empty answer sets page
			// back to 1.
			if (_list.size() == 0)
				page--;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (_list.size() > 0) {
				// Appended to the list the adapter already holds, and the adapter is told at once.
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				// For example, 7 appended items mean the last page was reached, so loading more is
				// switched off.
				if (_list.size() < 16) {
					mSwipeLayout.setCanLoad(false);

				}
			} else {
				mSwipeLayout.setCanLoad(false);
			}

			// Ends the loading indicator whether or not anything was appended.
			mSwipeLayout.setLoading(false);
		}

	}

	/**
	 * No view IDs are handled, so every click falls through.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

}

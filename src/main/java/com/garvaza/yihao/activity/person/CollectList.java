/*
 * Lists the stores the current user has favourited, fetched with
 * HostService.GetStoreListByFavorites, and opens GoodsListActivity for a tapped store. It uses the
 * same paging as CenterList. loadAsyncTask resets page to 1 and rebuilds mListAll and the adapter,
 * and MyAsyncTask appends later pages. The list is also reloaded in onResume. Header and footer
 * views shift row positions, so taps are resolved by row id. onActivityResult can reopen
 * GoodsListActivity with the extras it returns.
 */
package com.garvaza.yihao.activity.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.adapter.CollectListAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CollectList extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private TextView tvNoData, tvTitle;
	private ImageButton btnBack;

	private List<StoreListModel> mListAll;
	private ListView mListView;
	private CollectListAdapter mAdapter;
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_common2);
		findViewById();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new loadAsyncTask().execute();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		mListView = (ListView) findViewById(R.id.ListView);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}

	@Override
	protected void initView() {
		tvTitle.setText("我的收藏");
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);

		btnBack.setOnClickListener(listener);

		// The same list_header layout is inflated twice, once as a header and once as a footer.
		// Both offset row positions in the ListView.
		View v = LayoutInflater.from(mContext).inflate(R.layout.list_header,
				null, false);
		mListView.addHeaderView(v);
		mListView.addFooterView(LayoutInflater.from(mContext).inflate(
				R.layout.list_header, null, false));

		new loadAsyncTask().execute();
	}

	@Override
	public void onRefresh() {
		new loadAsyncTask().execute();
	}

	@Override
	public void onLoad() {
		new MyAsyncTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 100 with data reopens GoodsListActivity with the returned extras. It is
		// again started for a result, so this can repeat.
		if (data != null)
			if (resultCode == 100) {
				Intent it = new Intent(getBaseContext(), GoodsListActivity.class);
				it.putExtras(data.getExtras());
				startActivityForResult(it, 0);
			}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			}
		}
	};

	class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private List<StoreListModel> list;

		public loadAsyncTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			page = 1;
			list = new ArrayList<StoreListModel>();
			// Resetting page to 1 makes a later load-more continue from page 2.
			list = HostService.GetStoreListByFavorites(
					app.USER.getID(), page);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mListAll = list;

			if (mListAll.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);

				// Fewer than 16 stores on the first page turns load-more off. Otherwise it is
				// turned on.
				if (mListAll.size() < 16)
					mSwipeLayout.setCanLoad(false);
				else
					mSwipeLayout.setCanLoad(true);

				mAdapter = new CollectListAdapter(mContext, mListAll, 0);
				mListView.setAdapter(mAdapter);

				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The adapter wrapping a list with headers reports id -1 for
								// header and footer rows, so taps on them are ignored. Other rows
								// use their id as the index into mListAll.
								if (id > -1) {
									StoreListModel model = mListAll
											.get((int) id);
									Bundle bundle = new Bundle();

									// A store id of 0 is sent as 1.
									bundle.putInt(
											"ident_store",
											model.getID() == 0 ? 1 : model
													.getID());
									bundle.putInt("ident_kind",
											model.getKind());

									bundle.putInt("ident_category",
											model.getClasses());
									bundle.putInt("ident_owner",
											app.USER.getID());
									bundle.putBoolean("isStore", true);

									// Opened with request code 0. Any result comes back through
									// onActivityResult.
									openActivityForResult(
											GoodsListActivity.class, bundle, 0);
								}
							}
						});
			} else {
				// An empty favourites list hides the list and shows a message instead.
				tvNoData.setText("您还没有收藏的店铺哦");
				mSwipeLayout.setVisibility(View.GONE);
			}
			mSwipeLayout.setRefreshing(false);
		}
	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<StoreListModel> _list = new ArrayList<StoreListModel>();

		public MyAsyncTask() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			_list = new ArrayList<StoreListModel>();
			// Advanced before fetching, and undone here if the page is empty.
			page++;
			_list = HostService.GetStoreListByFavorites(
					app.USER.getID(), page);
			if (_list.size() == 0)
				page--;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A non-empty page is appended to the shared list. A page shorter than 16 stores also
			// ends further loading.
			if (_list.size() > 0) {
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				if (_list.size() < 16)
					mSwipeLayout.setCanLoad(false);
			} else {
				// An empty page stops further loads.
				mSwipeLayout.setCanLoad(false);
			}
			// Loading is cleared in both branches, so the layout's load indicator always stops.
			mSwipeLayout.setLoading(false);
		}
	}
}

/*
 * Shows a paged list of entries from HostService.GetAppCenterList, with pull-to-refresh and
 * load-more, and opens CenterDetail for a tapped row. loadAsyncTask sets page to 1, replaces
 * mListAll and creates a new MyAdapter. MyAsyncTask fetches the next page and appends it to that
 * same list. The two tasks share page, mListAll and mAdapter, and mSwipeLayout comes from
 * BaseActivity. Only the non-empty loadAsyncTask path creates mAdapter and turns loading on.
 */
package com.garvaza.yihao.activity.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CenterList extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener,
		View.OnClickListener {
	private TextView tvNoData;
	private ListView mListView;
	private ImageButton btnBack;

	private MyAdapter mAdapter;
	private List<SampleModel> mListAll;
	/**
	 * Number of the last page fetched, starting at 1 after each refresh.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_list);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		mListView = (ListView) findViewById(R.id.ListView);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}

	@Override
	protected void initView() {
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);

		btnBack.setOnClickListener(listener);
		// The first page is fetched as soon as the screen is created.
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
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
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

	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private List<SampleModel> list;

		public loadAsyncTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			page = 1;
			list = HostService.GetAppCenterList(page);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mListAll = list;

			// An empty first page hides the list and shows the no-data text instead.
			if (mListAll.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);

				// A first page shorter than 16 items turns load-more off. For example, 10 items
				// disable it, while 16 or more enable it.
				if (mListAll.size() < 16)
					mSwipeLayout.setCanLoad(false);
				else
					mSwipeLayout.setCanLoad(true);

				// A new adapter is built on every refresh because mListAll has been replaced by a
				// new list object.
				mAdapter = new MyAdapter();
				mListView.setAdapter(mAdapter);

				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent it = new Intent();
								it.setClass(getApplication(),
										CenterDetail.class);
								// No header views are added to this list, so position indexes
								// mListAll directly.
								it.putExtra("ident", mListAll.get(position)
										.getID());
								startActivity(it);
							}
						});
			} else {
				tvNoData.setText(getResources().getString(R.string.Nodata));
				mSwipeLayout.setVisibility(View.GONE);
			}
			// The refresh spinner is stopped in both the data and no-data branches.
			mSwipeLayout.setRefreshing(false);
		}
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<SampleModel> _list = new ArrayList<SampleModel>();

		public MyAsyncTask() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			_list = new ArrayList<SampleModel>();
			// Advanced before fetching. If the page comes back empty, it is rolled back here and
			// onPostExecute turns off load-more.
			page++;
			_list = HostService.GetAppCenterList(page);
			if (_list.size() == 0)
				page--;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Example: a first page of 20 items followed by a page of 5 gives 25 rows, and
			// load-more is turned off.
			if (_list.size() > 0) {
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				if (_list.size() < 16)
					mSwipeLayout.setCanLoad(false);
			} else {
				mSwipeLayout.setCanLoad(false);
			}
			// Clearing the loading state lets the layout end its load indicator whether or not
			// rows were added.
			mSwipeLayout.setLoading(false);
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count is read from the shared list, so appended pages appear after
			// notifyDataSetChanged.
			return mListAll.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflated rows keep their ViewHolder in the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.center_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SampleModel model = mListAll.get(position);

			// Each row shows only getParm2 of its model.
			holder.text.setText(model.getParm2());

			return convertView;
		}

		private class ViewHolder {
			TextView text;
		}
	}
}

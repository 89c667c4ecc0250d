/*
 * Shows the comments for one store in a list that supports pull-down refresh and pull-up
 * load-more. The store id and the title come from the intent extras. loadAsyncTask fetches page 1
 * in the background, replaces mListAll and builds a new adapter. MyAsyncTask fetches the next page
 * and appends it to the same list. The two tasks share page and mListAll. The swipe listeners are
 * attached only after the first load finishes, so neither pull can run before mListAll is set.
 */
package com.garvaza.yihao.activity.index;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.StoreCommentAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.StoreCommentModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class StoreMoreComment extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{
	private Bundle bundle;
	private StoreCommentAdapter mAdapter;
	private ImageButton btnBack;
	private List<StoreCommentModel> mListAll;
	private ListView mListView;
	private TextView tvNoData, tvTitle;
	/**
	 * Last page number requested, with 16 comments per page. Refresh resets it to 1 and load-more
	 * advances it.
	 */
	private int page;
	/**
	 * Store id from the "ident_store" extra, sent with every page request.
	 */
	private int ident_store;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_common);

		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		mListView=(ListView) findViewById(R.id.ListView);
		tvNoData=(TextView)findViewById(R.id.tvNoData);
		btnBack=(ImageButton)findViewById(R.id.btnBack);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		mSwipeLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_container);
	}

	@Override
	protected void initView() {

		// getExtras returns null when the intent has no extras, so this screen must be started
		// with "ident_store" and "title" supplied.
		bundle=getIntent().getExtras();
		ident_store=bundle.getInt("ident_store");

		tvTitle.setText(bundle.getString("title"));
		// The first load starts before the swipe listeners exist; loadAsyncTask attaches them when
		// it completes.
		new loadAsyncTask().execute();

		mSwipeLayout.setColor(R.color.swipe1,R.color.swipe2,R.color.swipe3,R.color.swipe4);
		// BOTH turns on pull-down, which calls onRefresh, and pull-up, which calls onLoad.
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);

		btnBack.setOnClickListener(listener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copies the intent extras into the saved state so that onRestoreInstanceState can take
		// bundle back from it.
		outState.putAll(bundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		bundle=savedInstanceState;
		super.onRestoreInstanceState(savedInstanceState);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
				default: break;
			}
		}
	};

	class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private List<StoreCommentModel> list;

		public loadAsyncTask(){
		}
		/**
		 * 执行线程任务前的操作
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 要执行的操作
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// A refresh always restarts at page 1 and onPostExecute replaces mListAll with it, so it
			// builds a new adapter instead of notifying the old one.
			page=1;

			list=new ArrayList<StoreCommentModel>();
			list=HostService.GetTradeRatingListByStoreGoods(ident_store,0,page,16);

			return true;
		}

		/**
		 * 更新UI操作
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mListAll=list;

			if (mListAll.size()>0) {

				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);

				// A full page means more rows may exist: 16 rows leaves load-more on, while 15
				// turns it off.
				if(mListAll.size()<16){
					mSwipeLayout.setCanLoad(false);
				}else{
					mSwipeLayout.setCanLoad(true);
				}

				// mListAll now points to a new list, so the adapter is rebuilt rather than
				// notified.
				mAdapter=new StoreCommentAdapter(mContext,mListAll);
				mListView.setAdapter(mAdapter);
			}else{
				tvNoData.setText(getResources().getString(R.string.Nodata));
				tvNoData.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.GONE);
			}

			// Attached after mListAll is assigned, so a later refresh or load-more always works on
			// an existing list. Repeating this on each refresh just sets the same listeners again.
			mSwipeLayout.setOnRefreshListener(StoreMoreComment.this);
			mSwipeLayout.setOnLoadListener(StoreMoreComment.this);
			mSwipeLayout.setRefreshing(false);
		}
	}
	// 加载下一页评论
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<StoreCommentModel> _list=new ArrayList<StoreCommentModel>();

		public MyAsyncTask(){
		}

		@Override
		protected Void doInBackground(Void... params) {

			_list=new ArrayList<StoreCommentModel>();

			// The page is advanced before the request. If that page comes back empty, it is
			// rolled back here so the next pull asks for the same page again.
			page++;

			_list=HostService.GetTradeRatingListByStoreGoods(ident_store,0,page,16);
			if(_list.size()==0)
				page--;

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(_list.size()>0){
				// The adapter holds this same list object, so notifyDataSetChanged is enough to
				// show the appended rows.
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				// A short page marks the end: 9 new rows stop further loads, while 16 leave
				// load-more on.
				if(_list.size()<16){
					mSwipeLayout.setCanLoad(false);
				}
			}else{
				mSwipeLayout.setCanLoad(false);
			}

			// Stops the load-more spinner whether or not any rows came back.
			mSwipeLayout.setLoading(false);
		}
	}

	@Override
	public void onRefresh() {
		// 执行刷新数据操作
		new loadAsyncTask().execute();
	}

	@Override
	public void onLoad() {
		// 执行上拉加载更多操作
		new MyAsyncTask().execute();
	}
}

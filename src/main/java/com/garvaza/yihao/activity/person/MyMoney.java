/*
 * Shows the signed-in user's balance and a paged list of SampleModel rows fetched through
 * HostService. Each resume or pull-to-refresh runs loadAsyncTask. It fetches the user record and
 * page 1 on a worker thread, then on the main thread replaces mListAll, binds a new MoneyAdapter
 * and decides whether more pages may load. A swipe-up runs MyAsyncTask, which appends the next
 * page to the same mListAll. It therefore depends on mListAll and mAdapter having been set by an
 * earlier loadAsyncTask. Both tasks share the page counter.
 */
package com.garvaza.yihao.activity.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.MoneyAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理商家余额
 */
public class MyMoney extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener {

	private ImageButton btnBack;
	private TextView tvMoney, tvNoData;
	private Button btnOk, btnTop;
	private ListView  mListView;
	/**
	 * Last page fetched: loadAsyncTask resets it to 1, and MyAsyncTask advances it or steps it
	 * back.
	 */
	private int page;
	private MoneyAdapter mAdapter;
	public UserModel user;
	private List<SampleModel> mListAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_money);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvNoData=(TextView) findViewById(R.id.tvNoData);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnTop=(Button) findViewById(R.id.btnTop);
		mListView=(ListView)findViewById(R.id.ListView);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}

	@Override
	protected void initView() {
		btnBack.setOnClickListener(listener);
		btnTop.setOnClickListener(listener);
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
	}

	/**
	 * Handles btnBack, btnTop and btnOk. The btnOk case can only fire after onPostExecute has
	 * attached this listener, which it does only when user loaded successfully.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnOk:
				it.setClass(getBaseContext(), BankCard.class);
				it.putExtra("amount", user.getAmount());
				startActivity(it);
				break;
			case R.id.btnTop:
				it.setClass(getBaseContext(), MyAccount.class);
				startActivity(it);
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, for example back from BankCard, so the balance
		// and page 1 are fetched again.
		new loadAsyncTask().execute();
	}

	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private UserModel master;
		private List<SampleModel> list;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Both fetches run back to back on the worker thread, and their results stay in task
			// fields until onPostExecute.
			master = HostService.GetCustomerMasterByOwnerIdent(app.USER.getID());
			page=1;
			list=new ArrayList<SampleModel>();
			list=HostService.GetStoreBillDrawcashList(app.USER.getID(), page);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Taken here, on the main thread, so the withdraw button reads the user it was wired for.
			user = master;
			mListAll = list;
			if (user != null && user.Success()) {
				tvMoney.setText(user.getAmount());
				btnOk.setOnClickListener(listener);
			} else {
				btnOk.setOnClickListener(null);
			}
			if (mListAll.size()>0) {
					tvNoData.setVisibility(View.GONE);
					mSwipeLayout.setVisibility(View.VISIBLE);
				// A full page is treated as 16 rows. With 12 rows swipe-up loading is turned off,
				// and with 16 it stays on.
				if (mListAll.size()<16) {
					mSwipeLayout.setCanLoad(false);	
				}else{
					mSwipeLayout.setCanLoad(true);	
				}
				// The adapter wraps mListAll itself, so MyAsyncTask can append to it and just call
				// notifyDataSetChanged.
				mAdapter=new MoneyAdapter(mContext, mListAll);
				mListView.setAdapter(mAdapter);
			}else{
				tvNoData.setText(getResources().getString(R.string.Nodata));
				mSwipeLayout.setVisibility(View.GONE);
			}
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
	
	class MyAsyncTask extends AsyncTask<Void, Void, Void>{

		
		List<SampleModel> _list=new ArrayList<SampleModel>();
		@Override
		protected Void doInBackground(Void... params) {
			_list=new ArrayList<SampleModel>();
			// Advance before fetching; if page 3 returns nothing, it is set back to 2 here and
			// onPostExecute stops further loads.
			page++;
			_list=HostService.GetStoreBillDrawcashList(app.USER.getID(), page);
			if(_list.size()==0)
				page--;
			return null;
		}
		
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// For example, a second page of 7 rows is appended and loading then stops, because 7 <
			// 16.
			if(_list.size() >0){
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				if (_list.size()<16) {
					mSwipeLayout.setCanLoad(false);
				}
			}else{
				mSwipeLayout.setCanLoad(false);
			}
			mSwipeLayout.setLoading(false);
		}
		
	}
	
}

/*
 * Lists the signed-in user's delivery addresses and pages them in the same way. loadAsyncTask
 * reloads page 1 and binds a new AddressAdapter, while MyAsyncTask appends the next page. The
 * intent's "discount" extra picks the HostService query: when it is true, rows are fetched by the
 * "loc1" and "loc2" extras, and otherwise by owner. Both tasks read that flag, so a refresh and
 * the pages loaded after it use the same query.
 */
package com.garvaza.yihao.activity.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.login.LoginIndex;
import com.garvaza.yihao.adapter.AddressAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.model.AddressModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderAddressList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener,View.OnClickListener {

	ListView mListView;
	AddressAdapter mAdapter;
	List<AddressModel> mListAll;
	/**
	 * Last page fetched, shared by both tasks, with 1 as the first page.
	 */
	int  page;
	TextView  tvTitle;
	ImageButton  btnBack;
	Button btnAdd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		findViewById();
	}

	@Override
	protected void findViewById() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		btnBack=(ImageButton) findViewById(R.id.btnBack);
		mListView=(ListView) findViewById(R.id.ListView);
		btnAdd=(Button) findViewById(R.id.btnAdd);
		mSwipeLayout=(SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Because initView runs here and not in onCreate, every resume rebinds the listeners and
		// starts a fresh first-page load, so returning from OrderAddressNew reloads the list.
		initView();
	}

	@Override
	protected void initView() {
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		btnBack.setOnClickListener(this);
		View mHeader=LayoutInflater.from(mContext).inflate(R.layout.list_header, null, false);
		// initView runs on every resume; add the spacer views only once
		if (mListView.getHeaderViewsCount()==0) {
			mListView.addHeaderView(mHeader);	
			mListView.addFooterView(LayoutInflater.from(mContext).inflate(R.layout.list_header, null, false));
		}
		btnAdd.setOnClickListener(listener);
		new loadAsyncTask().execute();
	}
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// An ID of 0 counts as not signed in, so the login screen opens with a toast.
			// Otherwise OrderAddressNew receives this activity's extras unchanged.
			if (app.USER.getID()==0) {
				openActivity(LoginIndex.class);
				Toast.makeText(getApplication(), getResources().getString(R.string.login_first), Toast.LENGTH_SHORT).show();
			}else{
				openActivity(OrderAddressNew.class, getIntent().getExtras());
			}
		}
	};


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
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}

	}

	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private List<AddressModel> list;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			page = 1;
			// The intent must carry extras, because getExtras() is dereferenced directly. An
			// absent "discount" key reads as false and selects the owner query.
			if (getIntent().getExtras().getBoolean("discount")) {
				 list = HostService.GetTradeDeliveryListByLocate(app.USER.getID(), 
				 getIntent().getExtras().getString("loc1"),
				 getIntent().getExtras().getString("loc2"), page); 
			}
			else {
				list = HostService.GetTradeDeliveryListByOwner(app.USER.getID(), page);
			 }
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mListAll = list;
			if (mListAll.size()>0) {
				// As in the other paged lists, fewer than 16 rows means no further page, so
				// swipe-up loading is disabled.
				if (mListAll.size()<16) {
					mSwipeLayout.setCanLoad(false);
				}else{
					mSwipeLayout.setCanLoad(true);
				}
				int id = 0;
				// The selected address's ID, or 0 when none is set, is passed to the adapter
				// together with the user ID and this activity.
				if (BaseApplication.address != null) {
					id = BaseApplication.address.getID();
				}
				mAdapter=new AddressAdapter(mContext, mListAll,id,app.USER.getID(),OrderAddressList.this);
				mListView.setAdapter(mAdapter);
			}
			mSwipeLayout.setRefreshing(false);
		}
	}
	private class MyAsyncTask extends AsyncTask<Void, Void, Void>{

		
		List<AddressModel> _list=new ArrayList<AddressModel>();
		@Override
		protected Void doInBackground(Void... params) {
			_list=new ArrayList<AddressModel>();
			page++;
			if (getIntent().getExtras().getBoolean("discount")) {
				_list = HostService.GetTradeDeliveryListByLocate(app.USER.getID(), 
						 getIntent().getExtras().getString("loc1"),
						 getIntent().getExtras().getString("loc2"), page); 
			}else {
			_list = HostService.GetTradeDeliveryListByOwner(app.USER.getID(), page);
			}
			// An empty page undoes the increment, so page keeps pointing at the last page that
			// returned rows.
			if(_list.size()==0)
				page--;
			return null;
		}
		
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(_list.size() >0){
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				// A short page, for example 9 rows, ends further loading, while a full page of 16
				// leaves it enabled.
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

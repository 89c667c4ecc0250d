/*
 * Shows the current user's vouchers for a store and goods item, fetched 16 at a time.
 * loadAsyncTask fetches page 1 on every resume and pull-down refresh, and it replaces both the
 * list and the adapter. MyAsyncTask adds the next page on pull-up, so it depends on a first-page
 * load having already set mListAll and mAdapter. Both tasks share the page counter. When a store
 * ident is given, tapping a voucher returns its ident and a label to the caller.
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
import com.garvaza.yihao.adapter.RanderAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.RanderModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class RanderList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener,View.OnClickListener{
	private ImageButton btnBack;
	private TextView tvTitle,tvNoData; 
	private ListView mListView; 

	/**
	 * Backing list of the adapter: replaced by each first-page load, extended in place by later
	 * pages.
	 */
	private List<RanderModel> mListAll=null;
	private RanderAdapter mAdapter;
	
	/**
	 * Last page fetched that had rows, counted from 1.
	 */
	private int page; 
	private int type;
	private Bundle bundle;
	
	/**
	 * Bundle.getInt gives 0 when the extra is absent, and 0 leaves item selection off.
	 */
	private int ident_store;
	private String ident_goods;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_common2);
		this.findViewById();
		this.initView(); 
	}
	
	@Override
	protected void findViewById() {
		tvTitle=(TextView) this.findViewById(R.id.tvTitle);
		tvNoData=(TextView) this.findViewById(R.id.tvNoData);
		btnBack=(ImageButton) this.findViewById(R.id.btnBack);
		mListView = (ListView) this.findViewById(R.id.ListView);
		mSwipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
		// Runs on first start too, since onResume follows onCreate, so the list reloads every time
		// the screen returns to the front.
		new loadAsyncTask().execute();
	}
	
	@Override
	protected void initView() {
		bundle=this.getIntent().getExtras();
		type=bundle.getInt("type");
		
		ident_store=bundle.getInt("ident_store");
		ident_goods=bundle.getString("ident_goods");
		
		tvTitle.setText("抵用券"); 
		
		mSwipeLayout.setColor(R.color.swipe1, R.color.swipe2, R.color.swipe3, R.color.swipe4);
		// BOTH turns on pull-down refresh and pull-up loading, handled by onRefresh and onLoad.
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH); 
		mSwipeLayout.setLoadNoFull(true); 
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		
		
		btnBack.setOnClickListener(this);
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_header, null, false);   
		// Header and footer each add a row, which shifts click positions by one.
		mListView.addHeaderView(view);
		mListView.addFooterView(LayoutInflater.from(mContext).inflate(R.layout.list_header, null, false));
		
	}

	class loadAsyncTask extends AsyncTask<Void,Integer,Boolean>{
		private List<RanderModel> list;
		 
		public loadAsyncTask(){
			 
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		} 
		 
		@Override
		protected Boolean doInBackground(Void... params) {
			// Resets to 1 so the next pull-up asks for page 2.
			page=1;  
			list=HostService.GetStoreRandExchangeList(app.USER.getID(), ident_store, ident_goods, false, page,16);
			
		    return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result); 
			mListAll=list;
			if(mListAll.size()>0){
				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE); 
				// A short page means there is no more data. With exactly 16 rows loading stays on,
				// and an empty page 2 then turns it off in MyAsyncTask.
				if(mListAll.size()<16){
					mSwipeLayout.setCanLoad(false);
				}else{
					mSwipeLayout.setCanLoad(true); 
				} 
				// A new adapter each time drops any pages appended earlier.
				mAdapter=new RanderAdapter(mContext, mListAll); 
				mListView.setAdapter(mAdapter);  
				
				// when opened for a store, tapping a voucher returns it to the caller
				if(ident_store>0){ 
		    		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
		    			@Override
		    			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		    				Intent it = new Intent();
		    				// Looks up by id rather than position, because position also counts the
		    				// header row. The header and footer rows have id -1 and hold no voucher.
		    				if (id < 0) return;
		    				RanderModel randerModel=mListAll.get((int)id);
		    				it.putExtra("ident", randerModel.getIdent()); 
		    				// The label is the exchange amount followed by the voucher word, e.g.
		    				// 5 gives "5抵用券".
		    				it.putExtra("result", randerModel.getExchange_amount()+"抵用券");
		    				// RESULT_OK tells the caller a voucher was chosen.
		    				RanderList.this.setResult(RESULT_OK, it); 
				            RanderList.this.finish();  
		    			}
		    		});
				}
			}else{
				tvNoData.setText("没有可用抵用券！");
				mSwipeLayout.setVisibility(View.GONE);
			}
			
			// Stops the refresh spinner in both branches, including the empty result.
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
					
			class MyAsyncTask extends AsyncTask<Void,Void,Void>{
				
				List<RanderModel> _list=new ArrayList<RanderModel>() ;
				
				public MyAsyncTask(){
					 
				}
						
				@Override
				protected Void doInBackground(Void... Params) { 
					_list=new ArrayList<RanderModel>();
					// Advances before fetching and steps back here if the page is empty, so a
					// later load asks for the same page.
					page++; 
					// Example: page 1 gave 16 rows, page is now 2, and 5 rows come back, so
					// mListAll grows to 21 and loading stops.
					_list=HostService.GetStoreRandExchangeList(app.USER.getID(), ident_store, ident_goods, false, page,16);
					if(_list.size()==0)
						page--;
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result); 
					// New rows go into the list the adapter already holds, so notifying it is
					// enough to show them.
					if(_list.size()>0){
						mListAll.addAll(_list);
						mAdapter.notifyDataSetChanged(); 
						if(_list.size()<16){
							mSwipeLayout.setCanLoad(false);
						}
					}else{ 
						mSwipeLayout.setCanLoad(false);
					}  
					// Clears the loading indicator whatever the result.
					mSwipeLayout.setLoading(false);
				}  
			}
		
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnBack:
					RanderList.this.finish();
					break;
				} 
			}
	    
}

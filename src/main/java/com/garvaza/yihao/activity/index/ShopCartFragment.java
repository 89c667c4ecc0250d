/*
 * Shows the user's shopping cart as a list of store rows and opens a store's goods list when a row
 * is tapped. Each load runs in a new loadAsyncTask, which reads the current user's cart through
 * UserDao off the main thread. onPostExecute then swaps the rows into mListAll, builds a fresh
 * adapter, and either shows the list or a no-data message. The first load starts from
 * onActivityCreated, and pull-to-refresh or refresh() start later ones.
 */
package com.garvaza.yihao.activity.index;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.ShopCartAdapter;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.base.BaseFragment;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ShopCartFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{
   private ImageButton btnBack;                        //返回按钮
   private TextView tvTitle;                           //顶部title
   private TextView tvNoData;                          //没有数据
   private ListView mListView;
   /**
    * Rows currently on screen; the click handler indexes into this list, so it must always be the
    * same list the adapter was built from.
    */
   private List<StoreListModel> mListAll;
   private ShopCartAdapter mAdapter;

   //省份未就绪时每秒重试，就绪后再加载
   private Runnable run=new Runnable() {
		
		@Override
		public void run() {
			if(BaseApplication.DoingProvince==null){
				 new Handler().postDelayed(run, 1000);
				 return;
			}
			// A new task is created each time because an AsyncTask instance can execute only once.
			new loadAsyncTask().execute();
		}
	};
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview_common2, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// findViewById must run first: initView dereferences the fields it sets, and getView() is
    	// available here because onCreateView already returned the layout.
    	findViewById();
        initView();
    }
    
    //赋值控件
    private void findViewById(){
       btnBack =(ImageButton)getView().findViewById(R.id.btnBack);
       tvTitle =(TextView)getView().findViewById(R.id.tvTitle);
       tvNoData =(TextView)getView().findViewById(R.id.tvNoData);
       mListView =(ListView)getView().findViewById(R.id.ListView);
       mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
    }
    
    private void initView(){
       	tvTitle.setText("购物车");
        btnBack.setVisibility(View.GONE);
      //设置下拉刷新
    	mSwipeLayout.setLoadNoFull(true);
    	mSwipeLayout.setOnRefreshListener(this);
    	mSwipeLayout.setOnLoadListener(this);
    	// Load-more is switched off because the whole cart arrives in one query, so only
    	// pull-to-refresh reloads.
    	mSwipeLayout.setCanLoad(false);
    	new loadAsyncTask().execute();
    }
    
    /**
     * Lets other screens force a reload; it goes through the same task path as pull-to-refresh.
     */
    public void refresh(){
    	new loadAsyncTask().execute();
    }
    
	@Override
	public void onRefresh() {
		new loadAsyncTask().execute();
	}

	@Override
	public void onLoad() {
		
	}
	
	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean>{
		private List<StoreListModel> list;
    	public loadAsyncTask(){
    		
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

		@Override
		protected Boolean doInBackground(Void... params) {
			list=new ArrayList<StoreListModel>();
			UserDao dao=new UserDao(getActivity());
			// This runs off the main thread and reads the cart of the user from UserFind. The
			// rows shown, which a tap reads, are replaced only in onPostExecute.
			list = dao.GetCartList(dao.UserFind().getID());
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// This runs on the main thread, so replacing the list here cannot race with a tap
			// reading it.
			mListAll = list;
			// An empty cart hides the swipe layout and shows the no-data text instead of an empty
			// list.
			if(mListAll.size() > 0){
				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				mAdapter = new ShopCartAdapter(getActivity(), mListAll);
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						Intent it = new Intent(getActivity(), GoodsListActivity.class);
						it.putExtra("ident_store",mListAll.get(position).getStoreID());
						it.putExtra("ident_kind", mListAll.get(position).getKind());
						it.putExtra("ident_category", mListAll.get(position).getCategoryID());
						// Cart type 2 sets jxs to true and any other type sets it to false, while
						// method carries the raw type.
						it.putExtra("jxs",mListAll.get(position).getCartType()==2);
						it.putExtra("method", mListAll.get(position).getCartType());
						it.putExtra("isStore", true);
				        startActivityForResult(it, 0);
					}
				});
			}else {
				tvNoData.setText(R.string.Nodata);
				tvNoData.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.GONE);
			}
			// Stops the refresh spinner in both branches, including after an empty result.
			mSwipeLayout.setRefreshing(false);
		}
    }
   
    
    
}

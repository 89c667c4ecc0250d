/*
 * Shows a list of stores fetched from HostService, filtered by a sub-category, an area, a sort
 * order and a search text; without fragment arguments it runs as the discount list, with the
 * filter bar hidden. Loading starts from a Runnable that polls every second until
 * BaseApplication.DoingProvince is set and then runs loadAsyncTask. That task fetches the category
 * and area lists once, fetches page 1 and rebuilds the adapter. Pull-to-refresh, picks in the
 * drop-down popup and searches all rerun it with the current filter fields, while pull-up runs
 * MyAsyncTask, which fetches the next page and appends it to mListAll. One PopupWindow is reused
 * for all three filter lists, and clickType records which button opened it.
 */
package com.garvaza.yihao.activity.index;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.CategoryListAdapter;
import com.garvaza.yihao.adapter.StoreListAdapter;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.base.BaseFragment;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.tool.CommonTools;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.CustomProgressDialog;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 前台展示的商家列表，未传入分类时为特惠列表
 *
 */
public class StoreListFragement extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{
	
	private TextView tvTitle;//标题
	private TextView tvNoData;//无数据显示
	private ImageButton btnSearch;
	private ListView  mListView;
	private Button btnClass1;//分类按钮
	private Button btnClass2;//区域按钮
	private Button btnClass3;//特色（排序）按钮
	private LinearLayout shanchi_catagory;	//当前分类所有信息
	
	/**
	 * Sub-category rows from the server: getParm1 holds the numeric class key and getParm2 the
	 * display name; category mirrors getParm2 in the same order, so one popup position indexes
	 * both lists.
	 */
	private List<SampleModel> categoryData;
	private List<String> category; //大类 名称
	private List<String> dropList;//下拉列表
	
	public List<String> sort = new ArrayList<String>();//排序列表
	private List<StoreListModel> mListAll;
	private StoreListAdapter mAdapter;
	
	private EditText txEditText;
	private PopupWindow mPopWin;
	private ViewGroup mypopview;
	private ListView rootList;
	private CategoryListAdapter categoryAdapter;
	private int clickType; // 记录点击的类型，1=大类,2=区域,3=特色
	/**
	 * Last page fetched: loadAsyncTask resets it to 1 and MyAsyncTask advances it.
	 */
	private int page;// 查询结果页
	private String strStoreMerchant ="";   //输入的商家名
	private String strStoreSearch = "";   //输入的商品名
	
	private PopSearch popSearch;	
	/**
	 * Indexed by ident_kind; entry 0 is the one used in discount mode, where ident_kind keeps its
	 * default of 0.
	 */
	private String [] bigClass = { "" ,"管材管件" ,"厨房卫浴" ,"灯具开关" ,"板材五金" ,"油漆涂料" , "电线电缆"};
	private int ident_classes = 0;  // 传入的分类主键
	/**
	 * Set once from the arguments and kept, while ident_classes changes when a sub-category is
	 * picked and is -1 in discount mode.
	 */
	private int ident_kind ; // 分类的第一层键
	private List<String> area;// 区域列表
	private int area_pos = 0; //当前选中区域
	private int sort_pos = 0; //当前选中排序
	
	private Dialog progDialog = null;
	private Handler handler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shanchi, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before initView, which attaches listeners to these views.
		findViewById();
		// The index into this list is sent to the server as sort_pos, so the entry order matters.
		sort.add("距离最近");
		sort.add("销量最高");
		sort.add("口碑最好");
		sort.add("降幅最多");
		sort.add("店铺推荐");
		// Created before initView, which may show it.
		progDialog = CustomProgressDialog.createLoadingDialog(getActivity(), "正在加载中...");
		initView();		
	}
	
	private void findViewById() {
		tvTitle = (TextView) getView().findViewById(R.id.tvTitle);
		tvNoData = (TextView) getView().findViewById(R.id.tvNoData);
		btnSearch = (ImageButton) getView().findViewById(R.id.btnSearch);
		btnClass1 = (Button) getView().findViewById(R.id.btnClass1);
		btnClass2 = (Button) getView().findViewById(R.id.btnClass2);
		btnClass3 = (Button) getView().findViewById(R.id.btnClass3);
		shanchi_catagory = (LinearLayout) getView().findViewById(R.id.shanchi_catagory);
		mListView = (ListView) getView().findViewById(R.id.ListView);
		mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
		
		
	}
	private void initView() {
		
		if(getArguments() != null) {
			ident_kind = ident_classes = getArguments().getInt("ident_classes");
			//传值过来，说明不是特惠。加载dialog
			progDialog.show();
		} else {
			ident_classes = -1; //表示特惠页面
		}
		//调整上拉加载比例
		mSwipeLayout.setLoadNoFull(true);	
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示搜索框
				if(popSearch == null)
				popSearch = new PopSearch(mListView);
				else
					popSearch.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
			}
		});

		mypopview = (ViewGroup) LayoutInflater.from(getActivity())
				.inflate(R.layout.popup_category, null);
		rootList = (ListView) mypopview.findViewById(R.id.rootcategory);
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes whichever list the popup was last filled with. Example:
				// after btnClass2 opened the area list, tapping row 3 sets area_pos to 3 and puts
				// that area name on btnClass2.
				switch (clickType) {
				case 1:
					btnClass1.setText(category.get(position));
					// The key is parsed from parm1, so a non-numeric value would throw
					// NumberFormatException here.
					ident_classes = Integer.parseInt(categoryData.get(position).getParm1());
					break;
				case 2:
					btnClass2.setText(area.get(position));
					area_pos = position;
					break;
				case 3:
					btnClass3.setText(sort.get(position));
					sort_pos = position;
					break;
				}
				mPopWin.dismiss();
				progDialog.show();
				// Any pick reloads from page 1 with the changed filter.
				new loadAsyncTask().execute();
			}
		});
		// The last argument makes the popup focusable, so it takes input while open.
		mPopWin = new PopupWindow(mypopview, widthPixels,
				heightPixels - CommonTools.dip2px(getActivity(), 88) - getStatusBarHeight(), true);
		mPopWin.setOutsideTouchable(true);
		// A non-null background is what lets setOutsideTouchable dismiss the popup on outside taps
		// on older Android versions.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.update();
		// The first load goes through run so that it waits for the province.
		handler.postDelayed(run, 0);	
	}
	/**
	 * 刷新列表
	 */
	public void refresh() {
		handler.postDelayed(run, 0);	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the one-second polling; tasks already started are not cancelled.
		handler.removeCallbacks(run);
	}
	private Runnable run = new Runnable() {
		
		@Override
		public void run() {
			// Both the area and store queries take the province, so this retries every 1000 ms
			// until it is set.
			if(BaseApplication.DoingProvince == null) {
				handler.postDelayed(run, 1000);		
			} else
				new loadAsyncTask().execute();
		}
	};
	@Override
	public void onLoad() {
		new MyAsyncTask().execute();
	}
	
	@Override
	public void onRefresh() {
		new loadAsyncTask().execute();
		
	}
	
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<StoreListModel> _list = new ArrayList<StoreListModel>();
		public MyAsyncTask() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			_list = new ArrayList<StoreListModel>();
			// The page number is advanced before the request. If the request returns nothing,
			// it is stepped back here, so the next pull asks for the same page again.
			page++;
			_list =HostService.GetStoreListByGoodsFactor(BaseApplication.loc,BaseApplication.DoingProvince,BaseApplication.DoingCity,
					area != null ? area.get(area_pos) : "全城",
					ident_kind,ident_classes,strStoreMerchant,strStoreSearch,sort_pos,page);
			// Example: with page at 3, page 4 is requested; if it comes back empty, page returns
			// to 3.
			if(_list.size() == 0)
				page--;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (_list.size() > 0) {
				// Appends to the same list the adapter holds, and tells the view at once.
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				// A batch of fewer than 10 rows is taken as the end, so pull-up is turned off.
				if (_list.size() < 10) {
					mSwipeLayout.setCanLoad(false);// 不能加载更多
				}
			} else {
				mSwipeLayout.setCanLoad(false);// 不能加载更多
			}
			// Ends the loading indicator in both branches.
			mSwipeLayout.setLoading(false);
		}
	}
	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Taken from the top-level key when the task is built; onPostExecute may replace it with
		 * the matching sub-category name.
		 */
		private String title = bigClass[ident_kind];
		private List<StoreListModel> list;
		public loadAsyncTask() {
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvNoData.setText("");
			
		}
		
		
		@Override
		protected Boolean doInBackground(Void... params) {

			// Category and area lists are fetched only while still null, so later runs reuse them;
			// an empty category reply leaves category null and it is fetched again next run.
			if(category == null) {//大类分类
				categoryData = HostService.GetAppClassesListByKind3(1,ident_classes,bigClass[ident_kind]);
				if(categoryData != null && categoryData.size() > 0) {
					category = new ArrayList<String>();
					for(int i = 0; i < categoryData.size(); i++) {
						category.add(categoryData.get(i).getParm2());
					}

				}
			}
			if(area == null)
				area = HostService.GetArealistByCity(
							BaseApplication.DoingProvince,
							BaseApplication.DoingCity);

			// A full load replaces the list, so paging restarts at page 1.
			page = 1;
			list = new ArrayList<StoreListModel>();
			list = HostService.GetStoreListByGoodsFactor(BaseApplication.loc, BaseApplication.DoingProvince,BaseApplication.DoingCity,
						area != null ? area.get(area_pos):"全城",ident_kind,ident_classes,strStoreMerchant,strStoreSearch,sort_pos,page);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// MyAsyncTask appends to this new list from now on.
			mListAll = list;
			boolean discount = false;
			if(ident_classes == -1) {
				//特惠datalist是true
				shanchi_catagory.setVisibility(View.GONE);
				tvTitle.setText("特惠");
				discount = true;
			} else {
				shanchi_catagory.setVisibility(View.VISIBLE);
				btnClass3.setText(sort.get(sort_pos));
				btnClass2.setText(area != null ? area.get(area_pos) : "全城");
				// Picks the name of the row whose parm1 equals ident_classes, e.g. 12 matches the
				// row with parm1 "12"; with no match the title stays the top-level name.
				for(int i = 0; categoryData != null && i < categoryData.size(); i++) {
					if(String.valueOf(ident_classes).equals(categoryData.get(i).getParm1()))
						title = categoryData.get(i).getParm2();			
				}
				btnClass1.setText(title);
				tvTitle.setText(title);
			}
			
			if (mListAll.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				if(mListAll.size() < 10) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				// A new adapter is built on each full load, holding mListAll itself.
				mAdapter = new StoreListAdapter(getActivity(),mListAll, discount,true,false);			
				mAdapter.setLeftTitle(title);
				mListView.setAdapter(mAdapter);
				 
			} else {
				tvNoData.setText(R.string.Nodata);
				tvNoData.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.GONE);
			}	
			// The filter buttons get their listener only after a load finishes, so taps before
			// then do nothing.
			btnClass1.setOnClickListener(listener);
			btnClass2.setOnClickListener(listener);
			btnClass3.setOnClickListener(listener);
			mSwipeLayout.setRefreshing(false);	
			progDialog.dismiss();
		}
	}
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			// btnOk sends the text as a store name and clears the goods text; btnOk2 does the
			// reverse, so only one search text is sent at a time.
			case R.id.btnOk:
				strStoreMerchant = txEditText.getText().toString().trim();  //搜索商家名称
				strStoreSearch = "";
				search();
				break;
			case R.id.btnClass1:
				// The same button closes an open popup; clickType is set either way.
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				} else {
					// If this list has not loaded yet, no popup is shown.
					if (category != null) {
						dropList = category; // 显示下拉列表
						categoryAdapter = new CategoryListAdapter(
								getActivity(), dropList);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(shanchi_catagory, 0, 1);
					}
				}
				clickType = 1;
				break;
			case R.id.btnClass2:
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				} else {
					if (area != null) {
						dropList = area; // 显示下拉列表
						categoryAdapter = new CategoryListAdapter(getActivity(), dropList);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(shanchi_catagory, 0, 1);
					}
				}
				clickType = 2;
				break;
			case R.id.btnClass3:
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				} else {
					if (sort != null) {
						dropList = sort; // 显示下拉列表
						categoryAdapter = new CategoryListAdapter(getActivity(), dropList);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(shanchi_catagory, 0, 1);
					}
				}
				clickType = 3;
				break;
			case R.id.btnOk2:
				strStoreMerchant = ""; //清空搜索商家名称
				strStoreSearch = txEditText.getText().toString().trim();  //搜索商品名称
				search();
				break;
			}
		}
	};
	
	/**
	 * Reloads from page 1 with the new search text, then closes the search popup, which exists
	 * here because only its own controls call this.
	 */
	private void search() {
		progDialog.show();
		new loadAsyncTask().execute();
		popSearch.dismiss();
	}
	/**
	 * 搜索PopupWindow
	 */
	public class PopSearch extends PopupWindow {

		public PopSearch(View parent) {
			super(getActivity());
			View view = View.inflate(getActivity(), R.layout.pop_search, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown from the constructor, so creating the popup is enough to display it.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			// Kept in a field because the shared click listener reads the text from it.
			txEditText = (EditText) view.findViewById(R.id.text);
			TextView btnOk = (TextView) view.findViewById(R.id.btnOk);
			TextView btnOk2 = (TextView) view.findViewById(R.id.btnOk2);
			btnOk.setOnClickListener(listener);
			btnOk2.setOnClickListener(listener);	
			txEditText.setHint(getString(R.string.search_hint));
			txEditText.setHintTextColor(0xFF828282);	
			txEditText.setFocusable(true);
			txEditText.requestFocus();	
			//输入框底部
			View viewBottom = view.findViewById(R.id.viewBottom);
			viewBottom.setOnClickListener(listener);
			//输入框头部
			RelativeLayout lvTop = (RelativeLayout) view.findViewById(R.id.lvTop);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  CommonTools.dip2px(getActivity(), 90));
			// Top padding is the status bar height plus 10 px.
			lvTop.setPadding(0, getStatusBarHeight() + 10, 0, 0);
			lvTop.setLayoutParams(params);
			//设置软键盘确认按键监听
			txEditText.setOnEditorActionListener(editListener);
		}
	}
	
	private TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action of the text field is handled; returning false leaves other
			// actions to default handling.
			switch(v.getId()) {
			case R.id.text:
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
					    imm.hideSoftInputFromWindow( v.getApplicationWindowToken() , 0); 
					}
					// 键盘搜索同“搜商家”
					strStoreMerchant = v.getText().toString().trim();
					strStoreSearch = "";
					search();
					return true;
				}
				break;
				
			}
			return false;
		}
	};

}

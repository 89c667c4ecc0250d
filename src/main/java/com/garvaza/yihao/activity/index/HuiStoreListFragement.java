/*
 * Shows a filterable, paged list of stores loaded from HostService, with a search popup and three
 * filter buttons that share one dropdown list. On activity creation it binds views, fills the sort
 * labels and builds both popups. It then polls once a second until BaseApplication.DoingProvince
 * is set, and only then starts the first load. loadAsyncTask fetches the category and area lists
 * once, resets page to 1 and replaces the whole list. MyAsyncTask appends the next page. The
 * filter fields (ident_classes, area_pos, sort_pos and the two search strings) are written by
 * popup clicks and read by both tasks.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
 * 在线选购:找门店
 */
public class HuiStoreListFragement extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener {
	private TextView tvTitle, tvNoData;
	private ImageButton btnSearch;
	/**
	 * Each search action sets one of these strings and clears the other, so a request carries
	 * either a merchant query or a general query, never both.
	 */
	private String strStoreMerchant = "", strStoreSearch = "";
	private EditText txEditText;
	private Button btnClass1, btnClass2, btnClass3;
	private ListView mListView;
	private LinearLayout shanchi_catagory;//筛选
	private PopupWindow mPopWin;
	private List<String> dropList;
	private StoreListAdapter mAdapter;
	private CategoryListAdapter categoryAdapter;
	private ViewGroup mypopview;
	private ListView rootList;
	private PopSearch popSearch;
	/**
	 * Records which button last opened the shared popup (1 category, 2 area, 3 sort), so
	 * rootList's item click knows which field to update.
	 */
	private int clickType;
	private List<String> category; //一级类目
	private List<SampleModel> categoryData;
	private List<String> area; //区域
	/**
	 * initView replaces this with the passed argument, or with -1 when there are no arguments; a
	 * category pick replaces it with the parsed getParm1 of that category.
	 */
	private int ident_classes=0;//子类目id
	/**
	 * Indexes bigClass, so it must stay within 0..6 or creating a loadAsyncTask throws
	 * ArrayIndexOutOfBoundsException; without arguments it stays 0.
	 */
	private int ident_kind;//大类目id
	private int area_pos=0; //区域索引
	private int sort_pos= 0; //排序索引
	/**
	 * 1-based; loadAsyncTask resets it to 1 and MyAsyncTask advances it.
	 */
	private int page; //分页
	private List<StoreListModel> mListAll;
	public List<String> sort = new ArrayList<String>(); //排序字段
	private String[] bigClass={"","管材管件","厨房卫浴","灯具开关","板材五金","油漆涂料","电线电缆"};
	private Dialog progDialog = null;
	private Handler handler = new Handler();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shanchi, container, false);

	}

	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Must run before initView, which uses mSwipeLayout, btnSearch and the other views bound
		// here.
		findViewById();
		// The position in this list is sent to the server as the sort code (sort_pos), so
		// reordering these entries changes what each label requests.
		sort.clear();
		sort.add("距离最近");sort.add("销量最高");sort.add("口碑最好");sort.add("降幅最多");sort.add("店铺推荐");
		// Created before initView because initView shows it when arguments are present.
		progDialog =CustomProgressDialog.createLoadingDialog(getActivity(), "正在加载中...");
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
	    mSwipeLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_container);

	}

	private void initView() {

		if (getArguments() != null) {// 有参数传递进来
			// Both ids start as the passed value, so the first request filters by that value until
			// a subcategory is picked.
			ident_kind=ident_classes = getArguments().getInt("ident_classes");
			progDialog.show();
		} else {
			// onPostExecute treats -1 as discount mode: it hides the filter bar and sets the title
			// to 特惠.
			ident_classes = -1;
		}
		
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first click builds PopSearch, whose constructor already shows it; later
				// clicks re-show the same window, so the typed text and the txEditText reference
				// persist.
				if (popSearch == null) {
					popSearch = new PopSearch(mListView);
				} else {
					popSearch.showAtLocation(mListView, Gravity.BOTTOM, 0,0);
				}

			}
		});
		// One popup view and one list serve all three filter buttons; each button swaps in its own
		// adapter before showing.
		mypopview = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.popup_category, null);
		rootList = (ListView) mypopview.findViewById(R.id.rootcategory);
		rootList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (clickType) {
				case 1:
					btnClass1.setText(category.get(position));
					// getParm1 must hold an integer string, otherwise parseInt throws
					// NumberFormatException on the UI thread.
					ident_classes = Integer.parseInt(categoryData.get(position).getParm1());
					break;
				case 2:
					btnClass2.setText(area.get(position));	
					area_pos=position;
				    break;
				case 3:
					btnClass3.setText(sort.get(position));
					sort_pos=position;
				    break;
				}
				// Every pick closes the popup and reloads from page 1 with the new filter, showing
				// the progress dialog.
				mPopWin.dismiss();
				progDialog.show();
				new loadAsyncTask().execute();
			}
		});
		// Height is the screen height minus 88dp and the status bar; for example, 1920 px minus
		// 264 px (if dip2px gives 264) minus a 72 px bar leaves 1584 px.
		mPopWin = new PopupWindow(mypopview, widthPixels, heightPixels - CommonTools.dip2px(getActivity(), 88) - getStatusBarHeight() , true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.update();
		// A delay of 0 runs the poll on the next message-loop pass rather than inside
		// onActivityCreated.
		handler.postDelayed(run, 0);
	}

	public void refresh() {
		// Goes through the same wait-for-province path, so calling this before the province is
		// known just starts another poll.
		handler.postDelayed(run, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending polls so no load starts after the fragment is destroyed.
		handler.removeCallbacks(run);
	}

	// 等待省份确定后再加载
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			if (BaseApplication.DoingProvince == null) {
				handler.postDelayed(run, 1000);
			} else {
				new loadAsyncTask().execute();
			}
		}
	};

	@Override
	public void onRefresh() {
		// Pull-down reloads page 1 without the progress dialog; onPostExecute clears the
		// refreshing indicator.
		new loadAsyncTask().execute();
	}
	
	
	
	@Override
	public void onLoad() {
		new MyAsyncTask().execute();
	}
	
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOk:
				strStoreMerchant = txEditText.getText().toString().trim();
				strStoreSearch="";
				search();
				break;
			case R.id.btnClass1:
				// When the popup is already showing, any of the three buttons only closes it, but
				// clickType is still reassigned.
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				} else if (category != null) {
					dropList = category;
					categoryAdapter = new CategoryListAdapter(getActivity(), dropList);
					rootList.setAdapter(categoryAdapter);
					mPopWin.showAsDropDown(shanchi_catagory, 0, 1);
				}
				clickType = 1;
				break;
			case R.id.btnClass2:
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				} else if (area != null) {
					dropList = area;
					categoryAdapter = new CategoryListAdapter(getActivity(), dropList);
					rootList.setAdapter(categoryAdapter);
					mPopWin.showAsDropDown(shanchi_catagory, 0, 1);
				}
				clickType = 2;
				break;
			case R.id.btnClass3:
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				} else if (sort != null) {
					dropList = sort;
					categoryAdapter = new CategoryListAdapter(getActivity(), dropList);
					rootList.setAdapter(categoryAdapter);
					mPopWin.showAsDropDown(shanchi_catagory, 0, 1);
				}
				clickType = 3;
				break;
			case R.id.btnOk2:
				strStoreMerchant = "";
				strStoreSearch = txEditText.getText().toString().trim();
				search();
				break;
			}
		}
	};

	/**
	 * Reached only from PopSearch's buttons or its editor action, so popSearch is already built
	 * when dismiss is called.
	 */
	private void search(){
		progDialog.show();
		new loadAsyncTask().execute();
		popSearch.dismiss();
	}
	
	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Evaluated when the task is constructed, using ident_kind at that moment; onPostExecute
		 * may replace it with a matching category name.
		 */
		private String title=bigClass[ident_kind];
		private List<StoreListModel> list;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvNoData.setText("");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The category and area lists are fetched only while null; an empty or null category
			// result leaves category null, so the next load asks again.
			if (category == null) {
				categoryData = HostService.GetAppClassesListByKind3(1, ident_classes ,bigClass[ident_kind]);
				if (categoryData != null && categoryData.size() > 0) {
					category = new ArrayList<String>();
					for (int i = 0; i < categoryData.size(); i++) {
						category.add(categoryData.get(i).getParm2());
					}
				}
			}
			if(area==null){
		    	 area=HostService.GetArealistByCity(BaseApplication.DoingProvince,BaseApplication.DoingCity);
			}
			page=1;
			list = new ArrayList<StoreListModel>();
			// If area is null the area argument falls back to 全城; sort_pos is sent as the sort
			// code.
			list = HostService.GetStoreListByGoodsFactor(BaseApplication.loc,BaseApplication.DoingProvince,BaseApplication.DoingCity,area != null ? area.get(area_pos): "全城", ident_kind, ident_classes, strStoreMerchant, strStoreSearch,sort_pos,page);				
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mListAll = list;
			boolean discount=false;
            if(ident_classes==-1){//从主页导航过来的
            	shanchi_catagory.setVisibility(View.GONE);
            	tvTitle.setText("特惠");
            	discount=true;
            }else{
            	shanchi_catagory.setVisibility(View.VISIBLE);
            	btnClass3.setText(sort.get(sort_pos));
            	btnClass2.setText(area != null ? area.get(area_pos): "全城");			
            	// Scans every entry and keeps the last name whose getParm1 equals ident_classes;
            	// with no match, title stays the bigClass entry.
            	for(int i=0;categoryData!=null&&i<categoryData.size();i++)
    			 {
    				 if(String.valueOf(ident_classes).equals(categoryData.get(i).getParm1())){
    					 title=categoryData.get(i).getParm2();
    				 }
    			 }
            	btnClass1.setText(title);
            	tvTitle.setText(title);
		    }
			if (mListAll.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				// A page of fewer than 10 items is treated as the last page. For example, 7
				// results disable load-more, while 10 keep it enabled.
				if (mListAll.size() < 10) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				// The adapter is rebuilt on each reload around mListAll; MyAsyncTask later appends
				// to that same list and notifies the adapter.
				mAdapter = new StoreListAdapter(getActivity(),mListAll, discount, true, false); // 在线选购
				mAdapter.setLeftTitle(title);
				mListView.setAdapter(mAdapter);
			} else {
				tvNoData.setText(R.string.Nodata);
				tvNoData.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.GONE);
			}

			// The filter buttons get their listener only after a load completes, so they do
			// nothing while the first load runs.
			btnClass1.setOnClickListener(listener);
			btnClass2.setOnClickListener(listener);
			btnClass3.setOnClickListener(listener);
			
			mSwipeLayout.setRefreshing(false);
			progDialog.dismiss();
		}
	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<StoreListModel> _list = new ArrayList<StoreListModel>();
		@Override
		protected Void doInBackground(Void... params) {
			_list = new ArrayList<StoreListModel>();
			// The page number is raised before the request; an empty result steps it back here so
			// the next pull asks for the same page again.
			page++;
			_list = HostService.GetStoreListByGoodsFactor(BaseApplication.loc,BaseApplication.DoingProvince,BaseApplication.DoingCity,area != null ? area.get(area_pos): "全城", ident_kind, ident_classes, strStoreMerchant, strStoreSearch,sort_pos,page);				
			// doInBackground reads the shared filter fields, so a filter change made during the
			// request is not reflected in this page.
			if (_list.size() == 0)
				page--;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
	
			if (_list.size() > 0) {
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				// For example, 4 items on page 3 are appended and further loading stops.
				if (_list.size() < 10) {
					mSwipeLayout.setCanLoad(false);
					}
			} else {
				mSwipeLayout.setCanLoad(false);
			}
			// Clears the loading indicator whatever the result was.
			mSwipeLayout.setLoading(false);
		}
	}
	/**
	 * A full-screen, focusable popup that shows itself at the bottom of the parent as soon as it
	 * is constructed, and routes its two buttons to the fragment's shared listener.
	 */
	public class PopSearch extends PopupWindow {
		public PopSearch(View parent) {
			super(getActivity());
			View view = View.inflate(getActivity(), R.layout.pop_search, null);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);

			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			// Writes the fragment's txEditText field, which the listener's btnOk and btnOk2 cases
			// read when a search button is tapped.
			txEditText = ((EditText) view.findViewById(R.id.text));
			TextView btnOk = (TextView) view.findViewById(R.id.btnOk);
			TextView btnOk2 = (TextView) view.findViewById(R.id.btnOk2);
			btnOk.setOnClickListener(listener);
			btnOk2.setOnClickListener(listener);
			txEditText.setHint(getString(R.string.search_hint));
			txEditText.setHintTextColor(0xff828282);
			txEditText.setFocusable(true);
			txEditText.requestFocus();
			
		
			View viewBottom = view.findViewById(R.id.viewBottom);
			viewBottom.setOnClickListener(listener);
			RelativeLayout lvTop = (RelativeLayout) view.findViewById(R.id.lvTop);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,CommonTools.dip2px(getActivity(), 90));
			// Top padding is the status bar height plus 10 px, which places the search bar below
			// the status bar.
			lvTop.setPadding(0,getStatusBarHeight()+10,0,0);
			lvTop.setLayoutParams(params);
			
			txEditText.setOnEditorActionListener(editListener);
		}
	}

	private OnEditorActionListener editListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean res = false;
			switch (v.getId()) {
			case R.id.text:
				// Handles only the keyboard's search action; any other action returns false so the
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						// Hides the soft keyboard before loading so it does not cover the list.
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					// 键盘搜索同“搜商家”
					strStoreMerchant = v.getText().toString().trim();
					strStoreSearch = "";
					search();
					res = true;
				}
				break;
			}
			return res;
		}
	};

}

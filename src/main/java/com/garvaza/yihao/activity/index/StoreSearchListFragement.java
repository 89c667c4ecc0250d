/*
 * Searches stores in the current province and city using a keyword box, a district dropdown and a
 * sort dropdown, and shows the results in a paged list with refresh and load-more. The first load
 * waits until BaseApplication.DoingProvince is set, polled once per second by run. loadAsyncTask
 * fetches page 1, fetches the district list once, and rebuilds the adapter. MyAsyncTask fetches
 * the next page and appends it. Both tasks read the shared filter state: strStoreSearch, area_pos,
 * sort_pos and page.
 */
package com.garvaza.yihao.activity.index;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.CategoryListAdapter;
import com.garvaza.yihao.adapter.StoreListAdapter;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.base.BaseFragment;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.tool.CommonTools;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.CustomProgressDialog;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class StoreSearchListFragement extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	private ListView mListView, rootList;
	private ViewGroup mypopview;
	private LinearLayout shanchi_catagory;
	private StoreListAdapter mAdapter;

	private List<String> area;
	private int page;
	private TextView btnOk, btnOk2, tvNoData;
	private Button btnClass2, btnClass3;
	private CategoryListAdapter categoryAdapter;
	private EditText txEditText;
	private String strStoreSearch = "";
	/**
	 * clickType records which dropdown opened the shared popup (2 for district, 3 for sort), so an
	 * item tap updates the matching filter. area_pos and sort_pos index into area and sort and are
	 * sent with every request.
	 */
	private int clickType, ident_kind = 0, sort_pos = 0, ident_classes = 0,
			area_pos = 0;
	private PopupWindow mPopWin;
	public List<String> sort = new ArrayList<String>();
	private List<String> dropList;
	private Dialog progDialog = null;
	private Handler handler = new Handler();
	private List<StoreListModel> mListAll;
	/**
	 * Reposts itself every 1000 ms until DoingProvince is set, then starts a page-1 load.
	 * onDestroy removes it so it cannot fire after the fragment is gone.
	 */
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			if (BaseApplication.DoingProvince == null) {
				handler.postDelayed(this, 1000);
			} else {
				new loadAsyncTask().execute();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shanchi_for_search, container,
				false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		findViewById();
		initView();
	}

	private void findViewById() {

		tvNoData = (TextView) getView().findViewById(R.id.tvNoData);
		mListView = (ListView) getView().findViewById(R.id.ListView);
		txEditText = (EditText) getView().findViewById(R.id.text);
		btnOk = (TextView) getView().findViewById(R.id.btnOk);
		btnOk2 = (TextView) getView().findViewById(R.id.btnOk2);
		btnClass2 = (Button) getView().findViewById(R.id.btnClass2);
		btnClass3 = (Button) getView().findViewById(R.id.btnClass3);
		shanchi_catagory = (LinearLayout) getView().findViewById(
				R.id.shanchi_catagory);
		mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipe_container);
	}

	private void initView() {
		// 设置排序的顺序
		sort.add("距离最近");
		sort.add("销量最高");
		sort.add("口碑最好");
		sort.add("降幅最多");
		sort.add("店铺推荐");

		mSwipeLayout.setColor(R.color.swipe1, R.color.swipe2, R.color.swipe3,
				R.color.swipe4);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		txEditText.setHintTextColor(0xFF828282);
		txEditText.setFocusable(true);
		txEditText.requestFocus();
		btnOk.setOnClickListener(listener);
		btnOk2.setOnClickListener(listener);
		
		// Shown here and dismissed in loadAsyncTask's onPostExecute when a page-1 load completes.
		progDialog = CustomProgressDialog.createLoadingDialog(getActivity(), "正在加载中...");
		progDialog.show();

		mypopview = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_category, null);
		rootList = (ListView) mypopview.findViewById(R.id.rootcategory);

		// One popup list serves both dropdowns. clickType decides whether the tapped row sets the
		// district or the sort, then a fresh page-1 search runs.
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				progDialog.show();
				switch (clickType) {
				case 2:
					btnClass2.setText(area.get(position));
					area_pos = position;
					break;
				case 3:
					btnClass3.setText(sort.get(position));
					sort_pos = position;
					break;
				default:
					break;
				}
				mPopWin.dismiss();
				new loadAsyncTask().execute();
			}
		});

		// Fills the full width and the screen height minus the status bar and an 88dp strip.
		// Setting a background drawable together with outside-touchable lets a tap outside dismiss
		// it.
		mPopWin = new PopupWindow(mypopview, widthPixels, heightPixels
				- CommonTools.dip2px(getActivity(), 88.0F) - getStatusBarHeight(),
				true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.update();
		// An optional "key" argument pre-fills the search box, becomes the first keyword, and puts
		// the cursor at its end.
		if (getArguments() != null && getArguments().getString("key") != null) {
			strStoreSearch = getArguments().getString("key");
			txEditText.setText(strStoreSearch);
			txEditText.setSelection((strStoreSearch).length());
		}
		// A delay of 0 still goes through the message queue, so the first check runs after
		// initView returns.
		handler.postDelayed(run, 0);
	}
	
	/**
	 * Starts the same wait-for-province check and page-1 load again, from outside the fragment.
	 */
	public void refresh() {
		handler.postDelayed(run, 0);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(run);
	}

	@Override
	public void onRefresh() {
		new loadAsyncTask().execute();
	}

	@Override
	public void onLoad() {
		new MyAsyncTask().execute();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOk:
				// Trimmed, so input of only spaces searches with an empty keyword.
				strStoreSearch = txEditText.getText().toString().trim();
				search();
				break;
			case R.id.btnClass2:// 显示行政区
				// A second tap closes the popup. Until area has loaded, the district dropdown does
				// not open.
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				} else {
					if (area != null) {
						dropList = area;
						categoryAdapter = new CategoryListAdapter(
								getActivity(), dropList);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(shanchi_catagory, 0, 1);
					}
				}
				clickType = 2;
				break;
			case R.id.btnClass3:// 显示排序
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				} else {
					if (sort != null) {
						dropList = sort;
						categoryAdapter = new CategoryListAdapter(
								getActivity(), dropList);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(shanchi_catagory, 0, 1);
					}
				}
				clickType = 3;
				break;
			case R.id.btnOk2:// 搜索搜店
				strStoreSearch = txEditText.getText().toString().trim();
				search();
				break;
			default:
				break;
			}
		}
	};

	private void search() {
		progDialog.show();
		new loadAsyncTask().execute();
	}

	// 加载第一页店铺列表
	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private List<StoreListModel> list;

		public loadAsyncTask() {
		}

		/**
		 * 执行线程任务前的操作
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears any earlier no-data message while the new search runs.
			tvNoData.setText("");
		}

		/**
		 * 要执行的操作
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			page = 1;

			// The district list is fetched once, on the first load, and later loads reuse it.
			// area_pos indexes into it. When it is null, "全城" is sent instead.
			if (area == null) {
				area = HostService.GetArealistByCity(BaseApplication.DoingProvince,
						BaseApplication.DoingCity);
			}
			list = new ArrayList<StoreListModel>();
			// Apart from page, MyAsyncTask passes these same arguments, so later pages keep the
			// same filters and keyword.
			list = HostService.GetStoreListByFactor(BaseApplication.loc,
					BaseApplication.DoingProvince,BaseApplication.DoingCity,
					area != null ? area.get(area_pos) : "全城",
					4, "0", strStoreSearch, sort_pos,
					page);

			return true;
		}

		/**
		 * 更新UI操作
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mListAll = list;

			// Button labels are rebuilt from the stored positions; for example, sort_pos 1 shows
			// "销量最高".
			btnClass3.setText(sort.get(sort_pos));
			btnClass2.setText(area!=null?area.get(area_pos):"全城");
			if (mListAll.size() > 0) {

				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				// Pages here hold 10 stores: 10 rows turn load-more on, 9 turn it off.
				if (mListAll.size() < 10) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				
				mAdapter = new StoreListAdapter(getActivity(), mListAll,
						false, true, false);
				mListView.setAdapter(mAdapter);
			} else {
				tvNoData.setText(R.string.Nodata);
				tvNoData.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.GONE);
			}

			mSwipeLayout.setRefreshing(false);
			// The dropdown buttons become clickable only after a page-1 load has finished and area
			// has had its chance to be fetched.
			btnClass2.setOnClickListener(listener);
			btnClass3.setOnClickListener(listener);
			progDialog.dismiss();
		}
	}

	// 加载下一页店铺列表
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<StoreListModel> _list = new ArrayList<StoreListModel>();

		public MyAsyncTask() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			_list = new ArrayList<StoreListModel>();
			// The page is advanced before the request. If the result is empty, it is rolled back
			// here.
			page++;

			_list = HostService.GetStoreListByFactor(BaseApplication.loc,
					BaseApplication.DoingProvince,BaseApplication.DoingCity,
					area != null ? area.get(area_pos) : "全城",
					4, "0", strStoreSearch, sort_pos,
					page);
			if (_list.size() == 0)
				page--;

			return null;
		}

		/**
		 * 更新界面
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (_list.size() > 0) {// 上拉加载更多
				// The adapter holds mListAll itself, so appending and notifying shows the new
				// stores without a new adapter.
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				// Fewer than 10 new rows marks the last page and stops further loads.
				if (_list.size() < 10) {
					mSwipeLayout.setCanLoad(false);
				}
			} else {
				mSwipeLayout.setCanLoad(false);
			}

			mSwipeLayout.setLoading(false);
		}
	}
}

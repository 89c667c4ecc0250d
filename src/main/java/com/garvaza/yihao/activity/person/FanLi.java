/*
 * Shows a user's settlement totals and a paged list of settlement records, and lets the user move
 * the settled amount out. Each resume runs initView, which wires the swipe layout and buttons and
 * starts loadAsyncTask. That task reads the summary, page one of the list and whether extracting
 * is allowed, then rebuilds the adapter. Pulling up runs MyAsyncTask, which appends later pages to
 * the same list. A successful ExtractSettleAsyncTask sets isExcute, shows the popup and reloads,
 * and each reload then runs one extra server task until that task reports success.
 */
package com.garvaza.yihao.activity.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.SettleModelAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.SettleModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 【装修工返利】
 */
public class FanLi extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	private TextView tvWait, tvMonth, tvTotal, tvAmount, tvNoData;
	private Button btnTip, btnExtract;
	private ListView mListView;
	private ImageButton btnBack;
	/**
	 * Summary record fetched by each full load; its four settle amounts fill the text views only
	 * when the fetch reports success.
	 */
	private UserModel user;
	private RelativeLayout lvPop;
	private View viewBg;

	/**
	 * Rows shown by the adapter; a full load replaces it with page one, and a load-more appends to
	 * it.
	 */
	private List<SettleModel> mListAll;
	private SettleModelAdapter mAdapter;

	/**
	 * Last page requested, shared by both load tasks and written on their background threads; a
	 * full load resets it to 1.
	 */
	private int page;
	/**
	 * ID of the locally stored user, read in initView and sent as the owner for the summary, the
	 * ES22 task and the extract call.
	 */
	private int ident_owner;
	/**
	 * Set after a successful extract so that the next full load also runs the ES22 task lookup; it
	 * is cleared only when that call reports success, so a failed call is tried again by each
	 * later full load.
	 */
	private boolean isExcute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fanli);
		findViewById();
		// A list_header view is added as the header and another as the footer, before any
		// adapter is set. Rows for either one report id -1 on click.
		View _view = LayoutInflater.from(mContext).inflate(R.layout.list_header, null, false);
		mListView.addHeaderView(_view);
		mListView.addFooterView(LayoutInflater.from(mContext).inflate(R.layout.list_header, null, false));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initView runs on every resume, so coming back to this screen, for example from
		// OrderDetail, re-registers the listeners and reloads page one.
		initView();
	}

	@Override
	protected void findViewById() {
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvWait = (TextView) findViewById(R.id.tvWait);
		tvMonth = (TextView) findViewById(R.id.tvMonth); // 当月返利
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		btnTip = (Button) findViewById(R.id.btnTip);
		btnExtract = (Button) findViewById(R.id.btnExtract);
		mListView = (ListView) findViewById(R.id.ListView);
		lvPop = (RelativeLayout) findViewById(R.id.lvPop);
		viewBg = findViewById(R.id.viewBg);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}

	@Override
	protected void initView() {
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);

		btnBack.setOnClickListener(listener);
		btnTip.setOnClickListener(listener);
		viewBg.setOnClickListener(listener);

		ident_owner = new UserDao(getApplication()).UserFind().getID();

		new loadAsyncTask().execute();
	}

	@Override
	public void onRefresh() {
		new loadAsyncTask().execute();
	}

	@Override
	public void onLoad() {
		// The tasks turn loading off on the swipe layout once a page returns fewer than 16 rows or
		// none.
		new MyAsyncTask().execute();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the dimmed background closes the popup shown after an extract and reloads,
			// which also retries the ES22 task while isExcute is still set.
			case R.id.viewBg:
				lvPop.setVisibility(View.GONE);
				new loadAsyncTask().execute();
				break;
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnTip:
				Intent it = new Intent();
				it.setClass(getApplication(), Agreement.class);
				it.putExtra("title", "《装修工返利》相关事宜");
				startActivity(it);
				break;
			// btnExtract is routed to this listener only when the last full load found extracting
			// allowed; the button stays disabled until the extract task has finished.
			case R.id.btnExtract:
				btnExtract.setEnabled(false);
				new ExtractSettleAsyncTask().execute();
				break;

			default:
				break;
			}
		}
	};

	class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private CommonModel common;
		private CommonModel showState;
		private List<SettleModel> list;

		public loadAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Up to four server calls run one after another here; the result flag is always true,
			// and success is judged in onPostExecute from the returned models.
			user = HostService.GetCustomerMasterByOwnerIdent(ident_owner);
			page = 1;
			list = new ArrayList<SettleModel>();
			list = HostService.GetAgentSettlementList(app.USER.getID(), page);
			if (isExcute) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ident_owner", ident_owner);
				map.put("task_code", "ES22");
				common = HostService.CommonMethod(map, "taskMaster_LookupAndExecTaskMission");
			}
			Map<String, Object> showMap = new HashMap<String, Object>();
			showMap.put("ident_owner", app.USER.getID());
			showState = HostService.CommonMethod(showMap, "showMaster_GetShowStateInfo", "show_useable");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mListAll = list;
			if (user != null && user.Success()) {
				tvWait.setText(String.valueOf(user.getSettleWaitforAmount()));
				tvMonth.setText(String.valueOf(user.getSettleMonthAmount()));
				tvTotal.setText(String.valueOf(user.getSettleTotalAmount()));
				tvAmount.setText(String.valueOf(user.getSettleAmount()));
			}
			if (mListAll != null && mListAll.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				// A first page under 16 rows is taken as the whole list, so load-more is turned
				// off; with 16 or more, for example exactly 16, it is turned on.
				if (mListAll.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				// A new adapter is set on every full load, so the item listener below reads the
				// mListAll of the latest load.
				mAdapter = new SettleModelAdapter(mContext, mListAll);
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// id is used directly as the index into mListAll; the header and footer
						// rows are skipped by this check.
						if (id > -1) {
							SettleModel model = mListAll.get((int) id);
							Bundle b = new Bundle();
							b.putInt("ident_trade", model.getTradeID());
							b.putBoolean("checkPay", true);
							b.putInt("payPosition", -1);
							b.putBoolean("ok", false);
							b.putBoolean("read", true);
							b.putInt("ident_owner", model.getUserID());
							// Rows whose merchant text contains 活动奖励 open nothing; other rows open
							// OrderDetail with the row's trade ID and user ID plus fixed flags.
							if (!model.getMerchant().contains("活动奖励")) {
								openActivity(OrderDetail.class, b);
							}
						}
					}
				});
			} else {
				tvNoData.setText(getResources().getString(R.string.Nodata));
				mSwipeLayout.setVisibility(View.GONE);
			}

			// The extract handler is attached only when the show-state call succeeded and its ret
			// value reads as true; otherwise a tap only shows a toast.
			if (showState.Success() && Boolean.valueOf(showState.getRet())) {
				btnExtract.setOnClickListener(listener);
			} else {
				btnExtract.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getApplication(), "《装修工人报名》处资料完善后方可转出", Toast.LENGTH_SHORT).show();
					}
				});
			}
			mSwipeLayout.setRefreshing(false);
			// Clearing isExcute here, after the ES22 call succeeded, stops later reloads from
			// running it again.
			if (common != null && common.Success())
				isExcute = false;
		}
	}

	/**
	 * Fetches the next page and appends it; if the page comes back empty, the page counter is
	 * rolled back and loading is turned off.
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<SettleModel> _list;

		public MyAsyncTask() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			_list = new ArrayList<SettleModel>();
			// The page number advances before the request and is stepped back here if the page
			// comes back empty, so the next load asks for the same page again.
			page++;
			_list = HostService.GetAgentSettlementList(app.USER.getID(), page);
			if (_list.size() == 0)
				page--;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (_list.size() > 0) {
				// New rows join the same list the adapter holds, then the list is told.
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				// A short page, for example 10 rows, is taken as the last one, so further loads
				// stop.
				if (_list.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				}
			} else {
				mSwipeLayout.setCanLoad(false);
			}
			mSwipeLayout.setLoading(false);
		}
	}

	/**
	 * Moves the settled amount to the agent balance with ident_owner as the agent ID; the click
	 * handler disables btnExtract before starting it and onPostExecute enables it again whatever
	 * the result.
	 */
	private class ExtractSettleAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private CommonModel common;

		public ExtractSettleAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ident_agent", ident_owner);
			common = HostService.CommonMethod(map, "storeTradeMaster_ExtractSettleToAgentBalance");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the shown figures are out of date, so a full reload follows; on failure
			// the server's error text is shown and nothing else changes.
			if (common.Success()) {
				isExcute = true;
				lvPop.setVisibility(View.VISIBLE);
				Toast.makeText(getApplication(), "补贴已转出，请到账户余额查看！", Toast.LENGTH_SHORT).show();
				new loadAsyncTask().execute();
			} else {
				Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
			}
			btnExtract.setEnabled(true);
		}
	}

}

/*
 * Shows a monthly bill: the month's assets, income and expense, a paged list of bill entries, and
 * buttons for the neighbouring months. loadAsyncTask requests page one for the current billYear
 * and billMonth and parses the JSON reply, taking the actual month and its neighbours from it.
 * MyAsyncTask requests further pages of that same month and appends them. The month buttons swap
 * in a neighbour's year and month and run a full load again, and clickable blocks a second tap
 * until that load has finished.
 */
package com.garvaza.yihao.activity.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.AccountAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.BalanceDetailModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyAccount extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	private ListView mListView;
	private ImageButton btnBack;
	private Button btnBefores, btnNexts;
	private TextView tvDate, tvIncome, tvExpend, tvCurrent;

	private List<BalanceDetailModel> mListAll;
	private AccountAdapter mAdapter;

	/**
	 * Kept as text because GetBillItemised takes it that way; refreshed from app.USER before each
	 * request.
	 */
	private String ident_owner;
	private int page = 1;
	/**
	 * Passed unchanged as the second argument to every bill request; nothing here changes it from
	 * 0.
	 */
	private int selectItem = 0;
	/**
	 * Both start at 0 for the first request and are then overwritten with the year and month named
	 * in each successful reply, so page requests and reloads stay on the month shown.
	 */
	private int billYear = 0;
	private int billMonth = 0;

	/**
	 * Neighbour months from the last reply; the before button uses upperYear and upperMonth, the
	 * next button lowerYear and lowerMonth.
	 */
	private int upperYear;
	private int upperMonth;
	private int lowerYear;
	private int lowerMonth;
	/**
	 * False from a month-button tap until the load it started reaches onPostExecute, so repeated
	 * taps start only one load.
	 */
	private boolean clickable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		mListView = (ListView) findViewById(R.id.ListView);
		btnBefores = (Button) findViewById(R.id.btnBefores);
		tvDate = (TextView) findViewById(R.id.tvDate);
		btnNexts = (Button) findViewById(R.id.btnNexts);
		tvIncome = (TextView) findViewById(R.id.tvIncome);
		tvExpend = (TextView) findViewById(R.id.tvExpend);
		tvCurrent = (TextView) findViewById(R.id.tvCurrent);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}

	@Override
	protected void initView() {
		ident_owner = String.valueOf(app.USER.getID());

		new loadAsyncTask().execute();
		btnBack.setOnClickListener(listener);
	}

	@Override
	public void onRefresh() {
		ident_owner = String.valueOf(app.USER.getID());
		new loadAsyncTask().execute();
	}

	@Override
	public void onLoad() {
		ident_owner = String.valueOf(app.USER.getID());
		new MyAsyncTask().execute();
	}

	class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		String res = "";

		public loadAsyncTask() {
			// The list is replaced when the task is created, before any request, so rows from the
			// previous month never mix with the new month.
			mListAll = new ArrayList<BalanceDetailModel>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			page = 1;
			res = HostService.GetBillItemised(ident_owner, selectItem, billYear, billMonth, page);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The reply is read as a JSON array whose first object has success and a data array;
			// the first element of data carries the month, its neighbours, the totals, the
			// billUpper and billLower flags, billCount and billDetails.
			if (res.length() > 0) {
				mListView.setVisibility(View.VISIBLE);
				try {
					JSONArray jsonArr = new JSONArray(res);
					if (jsonArr.getJSONObject(0).getString("success").equals("true")) {
						JSONArray data = jsonArr.getJSONObject(0).getJSONArray("data");
						billYear = data.getJSONObject(0).getInt("billYear");
						billMonth = data.getJSONObject(0).getInt("billMonth");
						upperYear = data.getJSONObject(0).getInt("upperYear");
						upperMonth = data.getJSONObject(0).getInt("upperMonth");
						lowerYear = data.getJSONObject(0).getInt("lowerYear");
						lowerMonth = data.getJSONObject(0).getInt("lowerMonth");

						tvCurrent.setText(data.getJSONObject(0).getString("billAssets"));
						tvIncome.setText(data.getJSONObject(0).getString("billIncome"));
						tvExpend.setText(data.getJSONObject(0).getString("billExpend"));
						// A neighbour button is shown, labelled with its month (upperMonth 5 gives
						// 5月), and wired only when the reply flags that month; otherwise it is
						// hidden.
						if (data.getJSONObject(0).getBoolean("billUpper")) {
							btnBefores.setText(upperMonth + "月");
							btnBefores.setVisibility(View.VISIBLE);
							btnBefores.setOnClickListener(listener);
						} else {
							btnBefores.setVisibility(View.GONE);
						}
						if (data.getJSONObject(0).getBoolean("billLower")) {
							btnNexts.setText(lowerMonth + "月");
							btnNexts.setVisibility(View.VISIBLE);
							btnNexts.setOnClickListener(listener);
						} else {
							btnNexts.setVisibility(View.GONE);
						}
						tvDate.setText(billYear + "年" + billMonth + "月");

						// Each billDetails entry becomes one row, with its remark, amount,
						// balance, time and overage copied as text.
						if (data.getJSONObject(0).getInt("billCount") > 0) {
							JSONArray items = data.getJSONObject(0).getJSONArray("billDetails"); // 获取JSONArray
							for (int i = 0; i < items.length(); i++) {
								BalanceDetailModel model = new BalanceDetailModel();

								model.setSource(items.getJSONObject(i).getString("billing_remark"));
								model.setAmount(items.getJSONObject(i).getString("billing_amount"));
								model.setBalance(items.getJSONObject(i).getString("billing_balance"));
								model.setBillTime(items.getJSONObject(i).getString("billing_times"));
								model.setOverage(items.getJSONObject(i).getString("billing_overage"));
								mListAll.add(model);
							}
						}
					}
				} catch (JSONException e) {
					// Any malformed or missing field ends the screen after the toast.
					Toast.makeText(mContext, "数据解析错误！", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			// Fewer than 16 rows means the month fits on one page, so load-more is off; 16 or more
			// turns it on. With no rows the list view is hidden and no new adapter is set.
			if (mListAll.size() > 0) {
				if (mListAll.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				mAdapter = new AccountAdapter(mContext, mListAll);
				mListView.setAdapter(mAdapter);
			} else {
				mListView.setVisibility(View.GONE);
			}
			// The swipe listeners are registered only here, after a load has finished, so pull and
			// load-more are handled only once billYear and billMonth come from a reply.
			mSwipeLayout.setOnRefreshListener(MyAccount.this);
			mSwipeLayout.setOnLoadListener(MyAccount.this);

			mSwipeLayout.setRefreshing(false);
			// The month buttons work again whether or not the reply parsed.
			clickable = true;
		}
	}

	/**
	 * Loads the next page of the current month and appends it to mListAll, which the adapter set
	 * by the last full load holds.
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<BalanceDetailModel> _list;
		String res = "";

		public MyAsyncTask() {
			_list = new ArrayList<BalanceDetailModel>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Incremented before the request; in onPostExecute a page with no rows, a reply whose
			// success is not true, and a JSON error each step it back, so the next load asks for
			// the same page.
			page++;
			res = HostService.GetBillItemised(ident_owner, selectItem, billYear, billMonth, page);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (res.length() > 0) {
				JSONArray jsonArr;
				try {
					jsonArr = new JSONArray(res);
					if (jsonArr.getJSONObject(0).getString("success").equals("true")) {
						JSONArray data = jsonArr.getJSONObject(0).getJSONArray("data");
						if (data.getJSONObject(0).getInt("billCount") > 0) {
							JSONArray items = data.getJSONObject(0).getJSONArray("billDetails"); // 获取JSONArray
							for (int i = 0; i < items.length(); i++) {
								BalanceDetailModel model = new BalanceDetailModel();

								model.setSource(items.getJSONObject(i).getString("billing_remark"));
								model.setAmount(items.getJSONObject(i).getString("billing_amount"));
								model.setBalance(items.getJSONObject(i).getString("billing_balance"));
								model.setBillTime(items.getJSONObject(i).getString("billing_times"));
								model.setOverage(items.getJSONObject(i).getString("billing_overage"));
								_list.add(model);
							}
						}
						if (_list.size() > 0) {
							mListAll.addAll(_list);
							mAdapter.notifyDataSetChanged();
							// A page under 16 rows, for example 7, ends loading for this month.
							if (_list.size() < 16) {
								mSwipeLayout.setCanLoad(false);
							}
						} else {
							page--;
							mSwipeLayout.setCanLoad(false);
						}
					} else {
						page--;
					}
				} catch (JSONException e) {
					page--;
				}
			}
			mSwipeLayout.setLoading(false);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnBefores:
				if (clickable) {
					clickable = false;
					// Example: a reply with upperMonth 5 makes this tap request month 5 of
					// upperYear from page one.
					billYear = upperYear;
					billMonth = upperMonth;
					new loadAsyncTask().execute();
				}
				break;
			case R.id.btnNexts:
				if (clickable) {
					clickable = false;
					billYear = lowerYear;
					billMonth = lowerMonth;
					new loadAsyncTask().execute();
				}
				break;
			default:
				break;
			}
		}
	};
}

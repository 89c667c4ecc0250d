/*
 * Shows the personal center: the user's name, phone, balance, coupons, exchange count and
 * settlement amount, plus buttons that open other screens. The user ID comes from UserDao, and an
 * ID of 0 is treated as logged out: the login button shows and no data is fetched. Otherwise
 * loadAsyncTask fetches the customer record, a task list and an exchange list in the background,
 * then fills the views and decides whether to show the task popup. One shared click listener sends
 * taps to activities, and most of them need a non-zero ID. Tapping the popup background runs
 * taskMasterAsyncTask, which reloads everything on success.
 */
package com.garvaza.yihao.activity.person;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.MyShare;
import com.garvaza.yihao.activity.index.ShakeActivity;
import com.garvaza.yihao.activity.login.LoginIndex;
import com.garvaza.yihao.base.BaseFragment;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.RanderModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.Constants;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonalFragement extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {

	private TextView tvName, tvAge, tvAccount, tvQuan, tvTie, tvComp;
	private LinearLayout lvName, lvQuan, lvTie, lvAccount;
	private RelativeLayout lvPop;

	private ImageView imgHead;
	private Button btnLogin;
	private View viewBg;

	private Button btnSet, btnInivte, btnApply, btnShow, btnCenter, btnCollect,
			btnShake, btnInfo, btnAddress;
	/**
	 * Stays -1 until initView reads it; 0 means no user is logged in.
	 */
	public int ident_owner = -1;
	public boolean first = true;
	/**
	 * Set by loadAsyncTask and read by the click listener, so it is null until the first load has
	 * run.
	 */
	public UserModel user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_personal, container, false);
	}

	/**
	 * Starts a load without the zero-ID check that initView makes.
	 */
	public void refresh() {
		ident_owner = new UserDao(getActivity()).UserFind().getID();
		new loadAsyncTask().execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViewById();
		// Loading more is switched off, which is why onLoad can be empty.
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setCanLoad(false);

		initView();

	}

	private void findViewById() {
		tvName = (TextView) getView().findViewById(R.id.tvName);
		tvAge = (TextView) getView().findViewById(R.id.tvAge);
		lvName = (LinearLayout) getView().findViewById(R.id.lvName);
		tvAccount = (TextView) getView().findViewById(R.id.tvAccount);
		tvQuan = (TextView) getView().findViewById(R.id.tvQuan);
		tvTie = (TextView) getView().findViewById(R.id.tvTie);
		tvComp = (TextView) getView().findViewById(R.id.tvComp);
		btnInivte = (Button) getView().findViewById(R.id.btnInivte);
		btnShow = (Button) getView().findViewById(R.id.btnShow);
		btnApply = (Button) getView().findViewById(R.id.btnApply);
		btnSet = (Button) getView().findViewById(R.id.btnSet);
		lvTie = (LinearLayout) getView().findViewById(R.id.lvTie);
		lvQuan = (LinearLayout) getView().findViewById(R.id.lvQuan);
		lvAccount = (LinearLayout) getView().findViewById(R.id.lvAccount);
		btnShake = (Button) getView().findViewById(R.id.btnShake);
		btnCollect = (Button) getView().findViewById(R.id.btnCollect);
		btnCenter = (Button) getView().findViewById(R.id.btnCenter);
		btnInfo = (Button) getView().findViewById(R.id.btnInfo);
		btnAddress = (Button) getView().findViewById(R.id.btnAddress);
		btnLogin = (Button) getView().findViewById(R.id.btnLogin);
		imgHead = (ImageView) getView().findViewById(R.id.imgHead);
		mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipe_container);
		viewBg = getView().findViewById(R.id.viewBg);
		lvPop = (RelativeLayout) getView().findViewById(R.id.lvPop);

	}

	/**
	 * Also runs on every pull-down refresh, so the listeners are set again and the user ID is read
	 * again each time. Any exception only shows a connection-error toast.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {

		try {
			mSwipeLayout.setOnRefreshListener(this);
			mSwipeLayout.setOnLoadListener(this);

			btnSet.setOnClickListener(listener);
			btnAddress.setOnClickListener(listener);
			btnInfo.setOnClickListener(listener);
			imgHead.setOnClickListener(listener);
			lvQuan.setOnClickListener(listener);
			btnShake.setOnClickListener(listener);
			btnCollect.setOnClickListener(listener);
			btnCenter.setOnClickListener(listener);
			btnShow.setOnClickListener(listener);
			btnApply.setOnClickListener(listener);
			viewBg.setOnClickListener(listener);
			lvAccount.setOnClickListener(listener);
			lvTie.setOnClickListener(listener);
			btnLogin.setOnClickListener(listener);

			// With no logged-in user, no network load is started; the login button is shown.
			ident_owner = new UserDao(getActivity()).UserFind().getID();
			
			// No task will run in this branch to clear the refresh indicator, so the call below
			// does it.
			if (ident_owner == 0) {
				btnLogin.setVisibility(View.VISIBLE);
				lvName.setVisibility(View.GONE);
			} else {

				new loadAsyncTask().execute();

			}
			// In the logged-in branch this runs straight after the task starts, and onPostExecute
			// clears the indicator again.
			mSwipeLayout.setRefreshing(false);

		} catch (Exception ex) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.contect_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches the profile, task list and exchange list, then fills the views on the UI thread.
	 */
	public class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String res;
		List<RanderModel> mListAll;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The three requests run one after another on the background thread; user is written
			// to the fragment field.
			user = HostService.GetCustomerMasterByOwnerIdent(ident_owner);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ident_owner", ident_owner);
			res = HostService.CommonMethodResult(map,
					"taskMaster_GetTaskMissionList");

			// This list belongs to the task, and only its size is shown.
			mListAll = HostService.GetStoreRandExchangeList(ident_owner, 0,
					"0", false, 1, 999);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A null or failed customer record resets every count to "0" and hides the popup.
			if (user == null || !user.Success()) {

				// An empty URI is passed, so the head image shows whatever options1 gives for that
				// case.
				ImageLoader.getInstance().displayImage("", imgHead,
						Constants.options1);

				btnLogin.setVisibility(View.VISIBLE);
				lvName.setVisibility(View.GONE);
				tvQuan.setText("0");
				tvTie.setText("0");
				tvAccount.setText("0");
				tvComp.setText("0");
				lvPop.setVisibility(View.GONE);

			} else {
				tvName.setText(user.getName());
				tvAccount.setText(user.getAmount());
				tvComp.setText(user.getCoupons());
				tvQuan.setText(String.valueOf(mListAll.size()));

				ImageLoader.getInstance().displayImage(user.getUserFace(),
						imgHead, Constants.options1);
				btnLogin.setVisibility(View.GONE);
				lvName.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				SharedPreferences mySharedPreferences = getActivity()
						.getSharedPreferences("User", getActivity().MODE_PRIVATE);
				// The phone comes from the "User" preferences and defaults to an empty string.
				tvAge.setText(mySharedPreferences.getString("phone", ""));

				// This is the only place the invite listener is attached, so the invite button
				// does nothing before a successful load.
				btnInivte.setOnClickListener(listener);
				// Both the settlement row and the popup check apply only to users for whom
				// getPushTraded() is true.
				if (user.getPushTraded()) {
					lvTie.setVisibility(View.VISIBLE);
					tvTie.setText(String.valueOf(user.getSettleAmount()));
					// show the popup when the ES111 task can still be done
					if (res.length() > 10) {
						try {
							JSONArray array = new JSONArray(res);
							for (int i = 0; i < array.length(); i++) {
								if (array.getJSONObject(i).getString("task_code")
										.equals("ES111")) {
									if (array.getJSONObject(i).getBoolean(
											"task_doit")) {
										lvPop.setVisibility(View.VISIBLE);
										break;
									} 
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} else {
					lvTie.setVisibility(View.GONE);
				}
			}

			mSwipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Reruns initView, so the user ID is read again and the zero-ID check applies.
	 */
	@Override
	public void onRefresh() {
		initView();

	}

	@Override
	public void onLoad() {
	}

	/**
	 * Center, apply and settings open without a login check; every other view goes through the
	 * ident_owner test first.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnCenter:
				it.setClass(getActivity(), CenterList.class);
				startActivity(it);
				break;
			case R.id.btnApply:
				it.setClass(getActivity(), StoreApply.class);
				startActivity(it);
				break;
			case R.id.btnSet:
				it.setClass(getActivity(), Setting.class);
				it.putExtras(bundle);
				startActivity(it);
				break;
			default:
				// A logged-out tap opens the login screen and shows a toast; btnShow gets a longer
				// message than the rest.
				if (ident_owner == 0) {
					it.setClass(getActivity(), LoginIndex.class);
					startActivity(it);
					switch (v.getId()) {
					case R.id.btnShow:
						Toast.makeText(
								getActivity(),
								"您还未登陆,未注册的用户请到登陆页面进行注册",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getActivity(), "您还未登陆",
								Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					switch (v.getId()) {
					case R.id.lvAccount:
						it.setClass(getActivity(), MyMoney.class);
						startActivity(it);
						break;
					case R.id.lvTie:
						it.setClass(getActivity(), FanLi.class);
						startActivity(it);
						break;
					case R.id.lvQuan:

						bundle.putInt("type", 0);
						bundle.putInt("ident_store", 0);
						bundle.putString("ident_goods", "0");

						it.setClass(getActivity(), RanderList.class);
						it.putExtras(bundle);
						startActivity(it);
						break;
					case R.id.btnInfo:
						// The info screen opens only once user has been loaded, and it receives
						// the name and amount.
						if (user != null) {
							bundle.putString("UserName", user.getName());
							bundle.putString("amount", user.getAmount());

							it.setClass(getActivity(), PersonalInfo.class);
							it.putExtras(bundle);
							startActivity(it);

						}
						break;

					case R.id.btnAddress:
						it.setClass(getActivity(), OrderAddressList.class);
						it.putExtras(bundle);
						startActivity(it);
						break;
					case R.id.btnCollect:
						it.setClass(getActivity(), CollectList.class);
						startActivity(it);
						break;
					case R.id.btnShake:
						it.setClass(getActivity(), ShakeActivity.class);
						it.putExtra("doing_exchange", 0);
						startActivity(it);
						break;
					case R.id.btnShow:
						it.setClass(getActivity(), RealName.class);
						startActivity(it);
						break;
					case R.id.btnInivte:
						// The share link and code come from the loaded user, so nothing opens
						// while user is null.
						if (user != null) {
							it.setClass(getActivity(), MyShare.class);
							it.putExtra("title", "建材7号店");
							it.putExtra("url", user.getShareLink());
							it.putExtra("load_url", user.getShareLink());
							it.putExtra("code", user.getCode());
							it.putExtra("des", "建材7号店，是网上建材商品和厂家直销的订购平台，可快速搜索附近建材商店直接手机下单，厂家配送到下单门店，无需上门购买，门店送货到家。价格统一，无假冒伪劣，实现线上线下同步销售，以优良便捷的就近体验式服务赢得消费者。");

							startActivity(it);
						}

						break;

					case R.id.viewBg:
						// The popup is hidden before the task runs, so it stays hidden unless the
						// reload shows it again.
						lvPop.setVisibility(View.GONE);
						new taskMasterAsyncTask().execute();
						break;

					default:
						break;
					}
				}

				break;
			}
		}
	};

	/**
	 * Asks the server to look up and execute the ES111 task for this user. On success a full
	 * reload runs, which updates the counts and checks the popup again; on failure the server's
	 * error text is shown.
	 */
	public class taskMasterAsyncTask extends AsyncTask<Void, Void, Boolean> {
		CommonModel common;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ident_owner", ident_owner);
			map.put("task_code", "ES111");

			common = HostService.CommonMethod(map,
					"taskMaster_LookupAndExecTaskMission");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// common is assigned in doInBackground, which always runs before this method.
			if (common.Success()) {
				new loadAsyncTask().execute();
			} else {
				Toast.makeText(getActivity(), common.Error(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}

/*
 * Shows a paged list of nearby workers fetched from HostService, filtered by city, area, years of
 * work and trade, sixteen rows per page. Pull-down refresh and every filter change run
 * loadAsyncTask, which restarts at page 1 and replaces mListAll. Pull-up runs MyAsyncTask, which
 * appends the next page. Tapping a row's phone icon fills shared fields such as ident_user and
 * user_phone, then opens PopupInfo. PopupInfo shows one of three panels: lv3 to edit the user's
 * own remark, lv2 with call details, or lv1 for SMS verification, whose success is stored through
 * UserDao so later taps skip it.
 */
package com.garvaza.yihao.activity.index;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.CategoryListAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.model.Together;
import com.garvaza.yihao.tool.CommonTools;
import com.garvaza.yihao.tool.Constants;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.CustomDialog;
import com.garvaza.yihao.widget.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowList extends BaseActivity   implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener,View.OnClickListener{
	private ImageButton btnBack;
	private TextView tvNoData;
	private ListView mListView;
	private MyAdapter mAdapter;
	private UserDao dao;
	private BaseApplication app;
	/**
	 * Work-years filter sent to the server; starts empty and is set only from a sort2 pick in the
	 * dropdown.
	 */
	private String strHobby = "";
	private String strService = "";
	/**
	 * Taken from BaseApplication.DoingCity in initView and not changed afterwards in this class.
	 */
	private String strCity = "";
	private String strArea = "";
	/**
	 * Rows behind MyAdapter: replaced wholesale by loadAsyncTask, appended to by MyAsyncTask, and
	 * indexed by the position tag on each phone icon.
	 */
	private List<Together> mListAll;
	private Button btnClass2,btnClass3;
	private RadioGroup group;
	/**
	 * Number of the last page requested; loadAsyncTask sets it to 1 and MyAsyncTask moves it up by
	 * one, or back if that page came back empty.
	 */
	private int page;
	private PopupWindow mPopWin;
	private ViewGroup mypopview;
	private CategoryListAdapter categoryAdapter;
	public List<String> dropList;
	public List<String> sort1 = new ArrayList<String>();
	public List<String> sort2 = new ArrayList<String>();
	public List<String> sort3 = new ArrayList<String>();
	/**
	 * Which dropdown button last toggled mPopWin (1, 2 or 3); the rootList item handler reads it
	 * to decide which filter the picked row sets.
	 */
	private int clickType;
	private ListView rootList;
	private LinearLayout shanchi_catagory;
	/**
	 * Phone and id of the entry whose icon was tapped last; popListener's call button and
	 * postCheckAsyncTask read them after the tap.
	 */
	private String user_phone="";
	/**
	 * ident_owner is the logged-in user's id from UserDao; an entry with that id is treated as the
	 * user's own.
	 */
	private int ident_owner,ident_user;
	private TextView tvService,tvArea;
	/**
	 * Computed on each icon tap before PopupInfo is built or reshown, because both choose the
	 * visible panel from these two flags.
	 */
	private boolean hasRight,isOwner;
	/**
	 * Read from the "User" shared preferences and prefilled into etPhone each time the
	 * verification panel is shown.
	 */
	private String owner_phone = "";
	/**
	 * This and the popup view fields below stay null until the first PopupInfo constructor assigns
	 * them.
	 */
	private EditText etPhone;
	private EditText etCode;
	private EditText etRemark;
	private PopupInfo popInfo;
	private TimeCount time;
	private Button btnGetCode;
	private LinearLayout lv1,lv2,lv3;
	private TextView tvName,tvPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_list);
		findViewById();
		// initView uses the views looked up here, so this order is required.
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		mListView = (ListView) findViewById(R.id.ListView);
		btnClass2=(Button)findViewById(R.id.btnClass2);
		btnClass3=(Button)findViewById(R.id.btnClass3);
		group=(RadioGroup)findViewById(R.id.group);
		shanchi_catagory=(LinearLayout)findViewById(R.id.shanchi_catagory);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

	}

	@Override
	protected void initView() {
		dao = new UserDao(mContext);
		app = ((BaseApplication) this.getApplication());
		strCity = BaseApplication.DoingCity;
		// Reads the stored user record through a new UserDao to get the current user's id; used to
		// detect the user's own entries.
		ident_owner=new UserDao(getBaseContext()).UserFind().getID();
		owner_phone=getSharedPreferences("User",MODE_PRIVATE).getString("phone","");
		mSwipeLayout .setColor(R.color.swipe1, R.color.swipe2, R.color.swipe3, R.color.swipe4);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);//设置支持两种操作模式（上拉和下拉）
		mSwipeLayout.setLoadNoFull(true);//设置上拉加载更多的时候  内容是否铺满
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		View header = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.list_header, null, false);
		// Header and footer rows wrap the adapter, but the positions passed to MyAdapter.getView
		// still index mListAll directly.
		mListView.addHeaderView(header);
		mListView.addFooterView(LayoutInflater.from(getBaseContext()).inflate(R.layout.list_header, null, false));
		btnBack.setOnClickListener(listener);
		// Starts the first page-1 load with empty area, work-years and trade filters.
		new loadAsyncTask().execute();
		
		// Must come after app is assigned, because initData reads app.mAreaDatasMap.
		initData();
		mypopview = (ViewGroup) LayoutInflater.from(getBaseContext()).inflate(
				R.layout.popup_category, null);
		rootList = (ListView) mypopview.findViewById(R.id.rootcategory);
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Type 1 has no case, so a pick from the empty sort1 list only closes the window
				// and reloads.
				switch (clickType) {
				case 2:
					btnClass2.setText(sort2.get(position));
					strHobby = sort2.get(position);
					break;
				case 3:
					btnClass3.setText(sort3.get(position));
					strArea = sort3.get(position);
					break;
				default:
					break;
				}
				mPopWin.dismiss();
				// Every pick reloads from page 1 with the updated filters.
				new loadAsyncTask().execute();
			}
		});
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio id maps to a trade name that is sent as strService; radioAll clears
				// it to an empty string.
				switch (checkedId) {
				case R.id.radio1:
					strService = "项目经理(包工头)";
					break;
				case R.id.radio2:
					strService = "水电工";
					break;
				case R.id.radio3:
					strService = "木工";
					break;
				case R.id.radio4:
					strService = "泥瓦工";
					break;
				case R.id.radioAll:
					strService ="";
					break;
				case R.id.radio5:
					strService = "油漆工";
					break;
				case R.id.radio6:
					strService = "杂工";
					break;
				default:
					break;
				}
				// A trade change also restarts the list at page 1.
				new loadAsyncTask().execute();
			}
		});
		// Height is the screen height minus a 88dp conversion minus 46 px; for example, if dip2px
		// returns 264 on a 1920 px screen, the window is 1920 − 264 − 46 = 1610 px tall.
		mPopWin = new PopupWindow(mypopview, widthPixels, heightPixels
				- CommonTools.dip2px(getBaseContext(), 88) - 46, true);
		mPopWin.setOutsideTouchable(true);
		// An explicit background lets outside touches dismiss the window on older platform
		// versions.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.update();
		btnClass2.setOnClickListener(listener);
		btnClass3.setOnClickListener(listener);
	}
	
	
	/**
	 * Fills the work-years list with six labels and copies the area names for DoingCity;
	 * app.mAreaDatasMap must hold an array for that city, because areas is looped over without a
	 * null check.
	 */
	private void initData() {
		sort2.add("1年");sort2.add("2年");sort2.add("3年");
		sort2.add("4年");sort2.add("5年");sort2.add("5年以上");
		String[] areas = app.mAreaDatasMap.get(BaseApplication.DoingCity);
		for (int i = 0; i < areas.length; i++) {
			sort3.add(areas[i]);
		}
	}

	/**
	 * Each dropdown button toggles the single shared mPopWin: if it is showing it is dismissed,
	 * otherwise the button's list is bound to rootList and shown below shanchi_catagory. clickType
	 * is updated in both branches.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnClass1:
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				} else {
					if (sort1 != null) {
						dropList = sort1;
						categoryAdapter = new CategoryListAdapter(
								getBaseContext(), dropList);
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
					if (sort2 != null) {
						dropList = sort2;
						categoryAdapter = new CategoryListAdapter(
								getBaseContext(), dropList);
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
					if (sort3 != null) {
						dropList = sort3;
						categoryAdapter = new CategoryListAdapter(
								getBaseContext(), dropList);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(shanchi_catagory, 0, 1);
					}
				}
				clickType = 3;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pull-down discards loaded pages and fetches page 1 again.
	 */
	@Override
	public void onRefresh() {
		new loadAsyncTask().execute();
	}

	/**
	 * Pull-up appends the next page to the current list.
	 */
	@Override
	public void onLoad() {
		new MyAsyncTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
	/**
	 * Fetches page 1 (16 rows) for the current location and filters in the background, then
	 * rebinds the list on the UI thread.
	 */
	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private List<Together> list;
		public loadAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Resetting here means a later MyAsyncTask continues from page 2.
			page=1;
			list = HostService.GetUserListByLocateEx(
					BaseApplication.loc.getLatitude(),
					BaseApplication.loc.getLongitude(), strCity, strArea, "", "", strHobby, strService, "", ident_owner,page, 16);
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mListAll = list;
			// An empty result hides the whole swipe layout and shows the no-data text instead.
			if (mListAll.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				// A short page means there is nothing further; for example, 10 rows disables
				// pull-up, while 16 rows keeps it on.
				if(mListAll.size()<16){
					mSwipeLayout.setCanLoad(false);
				}else{
					mSwipeLayout.setCanLoad(true);
				}
				// A new adapter is set on each reload, so the list is rebuilt from the top.
				mAdapter = new MyAdapter();
				mListView.setAdapter(mAdapter);
			} else {
				tvNoData.setVisibility(View.VISIBLE);
				tvNoData.setText(getResources().getString(R.string.Nodata));
				mSwipeLayout.setVisibility(View.GONE);
			}
			// Ends the refresh spinner in both branches.
			mSwipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Fetches page + 1 with the same filters and appends it to mListAll.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		public MyAsyncTask() {

		}
		List<Together> _list=new ArrayList<Together>();
		@Override
		protected Void doInBackground(Void... params) {
			_list=new ArrayList<Together>();
			page++;
			_list = HostService.GetUserListByLocateEx(
					BaseApplication.loc.getLatitude(),
					BaseApplication.loc.getLongitude(), strCity, strArea, "", "", strHobby, strService, "", ident_owner,page, 16);
			// Rolls page back on an empty result so the counter keeps naming the last page that
			// returned rows; for example, page 2 becomes 3, gets no rows, and returns to 2.
			if(_list.size()==0)
				page--;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// New rows are appended in place and the adapter is notified instead of replaced, so
			// scroll position is kept.
			if (_list.size() > 0) {
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				// Fewer than 16 new rows marks the last page; for example, 5 rows disables further
				// pull-up.
				if(_list.size()<16){
					mSwipeLayout.setCanLoad(false);
				}
			} else {
				//不置为true，下次还会触发上拉
				mSwipeLayout.setCanLoad(false);
			}
			mSwipeLayout.setLoading(false);
		}
	}

	/**
	 * Saves the user's remark and current location to the account identified by app.USER, then
	 * closes the popup and reloads page 1 so the edited row shows the new text.
	 */
	private class postRemarkAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private Map<String, Object> map = new HashMap<String, Object>();
		private CommonModel common;
		private JSONObject object;
		public postRemarkAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			// The request is built here on the UI thread because it reads etRemark; doInBackground
			// only sends it.
			super.onPreExecute();
			map.put("nIdent", app.USER.getID());
			object = new JSONObject();
			try {
				object.put("user_remark", etRemark.getText().toString());
				object.put("user_locate", BaseApplication.loc.getAddress());
				object.put("user_locate_lat",BaseApplication.loc.getLatitude()+"");
				object.put("user_locate_lng",BaseApplication.loc.getLongitude()+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The server method receives the fields as a JSON array string holding one object.
			map.put("strPostJsons", "["+object.toString()+"]");
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			common = HostService.CommonMethod(map, "customers_SetUserInfoByIdent");
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (common.Success()) {
				Toast.makeText(getApplication(), "修改成功！", Toast.LENGTH_SHORT).show();
				popInfo.dismiss();
				new loadAsyncTask().execute();
			} else {
				Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
			}
		}
	}



	/**
	 * Checks the SMS code entered for strPhone. On success, it stores (owner id, selected user id,
	 * selected phone) through dao.PhoneAdd, so a later dao.PhoneFind for that user sets hasRight,
	 * and it swaps panel lv1 for lv2.
	 */
	private class postCheckAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		String strPhone, strCode;
		public postCheckAsyncTask(String strPhone, String strCode) {
			this.strPhone = strPhone;
			this.strCode = strCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("phoneNumber", strPhone);
			map.put("phoneCode", strCode);
			return HostService.CommonMethod(map, "customers_UserQueryReqByMatchPhoneCode").Success();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				SampleModel sample=new SampleModel();
				sample.setParm1(ident_owner+"");
				sample.setParm2(ident_user+"");
				sample.setParm3(user_phone);
				dao.PhoneAdd(sample);
				lv1.setVisibility(View.GONE);
				lv2.setVisibility(View.VISIBLE);
				lv2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
			} else {
				Toast.makeText(getApplication(), "验证码错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Asks the server to text a code to strPhone. The button stays disabled from the start until
	 * either the request fails or the 60-second TimeCount finishes.
	 */
	public class postCodeAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel model;
		private String strPhone;
		private EditText etCode;
		public postCodeAsyncTask(EditText etCode,String strPhone) {
			this.strPhone = strPhone;
			this.etCode=etCode;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnGetCode.setEnabled(false);
			// Replacing "#" with "#80" adds an alpha byte of 0x80, so the same color is drawn at
			// about half opacity while the button is disabled.
			btnGetCode.setTextColor(Color.parseColor("#1ab7c1".replace("#", "#80")));
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("phoneNumber", strPhone);
			model= HostService.CommonMethod(map, "customers_UserQueryReqBySentPhoneCode","SignupVerCode");
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (model.Success()) {
				Toast.makeText(getApplication(), "已经发送短信，请耐心等待！", Toast.LENGTH_SHORT).show();
				// 60000 ms total with a tick every 1000 ms; TimeCount.onFinish is what re-enables
				// btnGetCode after success.
				time = new TimeCount(60000, 1000);
				time.start();	
				etCode.setFocusable(true);
				etCode.setFocusableInTouchMode(true); 
				etCode.requestFocus();
			} else {

				Toast.makeText(getApplication(), model.Error(), Toast.LENGTH_SHORT).show();
				btnGetCode.setTextColor(Color.parseColor("#1ab7c1"));
				btnGetCode.setEnabled(true);
			}
		}
	}
	/**
	 * Builds one row per entry in mListAll, reusing recycled row views through ViewHolder tags.
	 */
	private class MyAdapter extends BaseAdapter {
		private class ViewHolder {
			ImageView imgHead, imgPhone;
			TextView tvName, tvService, tvCity, tvHobby, tvTime;
			TextView tvMore, tvRemark;
			private LinearLayout lvMore;
		}
		public MyAdapter(){

		}
		@Override
		public int getCount() {
			return mListAll.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up only when a row is inflated; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.show_list_item, null);
				holder = new ViewHolder();
				holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
				holder.imgPhone = (ImageView) convertView.findViewById(R.id.imgPhone);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvService = (TextView) convertView.findViewById(R.id.tvService);
				holder.tvCity = (TextView) convertView.findViewById(R.id.tvCity);
				holder.tvHobby = (TextView) convertView.findViewById(R.id.tvHobby);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
				holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
				holder.lvMore=(LinearLayout) convertView.findViewById(R.id.lvMore);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Together model = mListAll.get(position);
			ImageLoader.getInstance().displayImage(model.getUserFace(),holder.imgHead, Constants.options1);
			holder.tvName.setText(model.getName());
			holder.tvService.setText(model.getService());
			holder.tvCity.setText(model.getLoc1() + "," + model.getLoc2());
			holder.tvHobby.setText(model.getHobby() + "工龄");
			holder.tvTime.setText("发布于" + model.getTimeOut());
			holder.tvRemark.setText(Html.fromHtml(model.getRemark()));
			// The expand label carries its own row's lvMore in its tag, so the click toggles the
			// panel of the row it sits in, even after recycling.
			holder.tvMore.setTag(holder.lvMore);
			
			holder.tvMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout lvMore=(LinearLayout)v.getTag();
					TextView tvMore=(TextView)v;
					if(lvMore.getVisibility()==View.VISIBLE){
						lvMore.setVisibility(View.GONE);
						tvMore.setText("展开");
					}else{
						lvMore.setVisibility(View.VISIBLE);
						tvMore.setText("收起");
						notifyDataSetChanged();
					}
				}
			});
			// The icon shows an edit image on the user's own entry and a call image elsewhere; the
			// tap handler repeats the same id test to pick the popup panel.
			if(model.getUserID()==ident_owner){
				holder.imgPhone.setImageResource(R.drawable.edit);
			}else{
				holder.imgPhone.setImageResource(R.drawable.btn_call);
			}
			// The tap handler parses the position back from the tag and reads the entry from
			// mListAll at click time, not from the value captured at bind time.
			holder.imgPhone.setTag(position);
			holder.imgPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Together model=mListAll.get(Integer.parseInt(v.getTag().toString()));
					hasRight=dao.PhoneFind(model.getUserID());
					isOwner=model.getUserID()==ident_owner;
					// The first tap builds PopupInfo, which shows itself and picks its panel in
					// the constructor. Later taps reuse it, set the panels here, clear the code
					// field, and call showAtLocation themselves.
					if(popInfo==null){
						popInfo=new PopupInfo(v);
					}else{
						if(isOwner){
							lv3.setVisibility(View.VISIBLE);
							lv2.setVisibility(View.GONE);
							lv1.setVisibility(View.GONE);
						}else{
							if(hasRight){
								lv1.setVisibility(View.GONE);
								lv2.setVisibility(View.VISIBLE);	
								lv3.setVisibility(View.GONE);
							}else{
								etPhone.setText(owner_phone);
								etCode.setText("");
								lv2.setVisibility(View.GONE);
								lv1.setVisibility(View.VISIBLE);
								lv3.setVisibility(View.GONE);
							}
						}
						popInfo.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					}
					// These fields can be filled only after the line above, because the PopupInfo
					// constructor assigns tvName, tvArea, tvService and tvPhone.
					tvName.setText(model.getName());
					tvArea.setText(model.getCity());
					tvService.setText(model.getService());
					user_phone=model.getUserPhone();
					ident_user=model.getUserID();
					tvPhone.setText(user_phone);
				}
			});
			return convertView;
		}

	}
	/**
	 * Full-screen focusable popup that shows itself on construction. It stores its child views in
	 * the activity fields so the tap handler and async tasks can switch panels and read input, and
	 * routes all of its buttons to popListener.
	 */
	public class PopupInfo extends PopupWindow {
		public PopupInfo(View view){
			super(mContext);
			final View convertView = View.inflate(mContext,R.layout.pop_show_lianxi, null);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(convertView);
			this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			this.update();
			lv1=(LinearLayout)convertView.findViewById(R.id.lv1);
			lv2=(LinearLayout)convertView.findViewById(R.id.lv2);
			lv3=(LinearLayout)convertView.findViewById(R.id.lv3);
			// The panel is picked from isOwner and hasRight, which the caller sets before
			// construction: own entry shows lv3, an entry already verified shows lv2, and anything
			// else shows lv1.
			if(isOwner){
				lv1.setVisibility(View.GONE);
				lv2.setVisibility(View.GONE);
				lv3.setVisibility(View.VISIBLE);	
			}else{
				if(hasRight){
					lv1.setVisibility(View.GONE);
					lv2.setVisibility(View.VISIBLE);	
					lv3.setVisibility(View.GONE);
				}else{
					lv2.setVisibility(View.GONE);
					lv1.setVisibility(View.VISIBLE);
					lv3.setVisibility(View.GONE);
				}
			}	
			etRemark=(EditText)convertView.findViewById(R.id.etRemark);
			Button btnSave=(Button)convertView.findViewById(R.id.btnSave);
			etPhone=(EditText)convertView.findViewById(R.id.etPhone);
			tvName=(TextView)convertView.findViewById(R.id.tvName);
			tvArea=(TextView)convertView.findViewById(R.id.tvArea);
			tvService=(TextView)convertView.findViewById(R.id.tvService);
			tvPhone=(TextView)convertView.findViewById(R.id.tvPhone);
			Button btnOk=(Button)convertView.findViewById(R.id.btnOk);
			btnGetCode=(Button)convertView.findViewById(R.id.btnGetCode);
			etCode=(EditText)convertView.findViewById(R.id.etCode);
			Button btnCall=(Button)convertView.findViewById(R.id.btnCall);
			Button btnCancel=(Button)convertView.findViewById(R.id.btnCancel);
			Button btnCancel2=(Button)convertView.findViewById(R.id.btnCancel2);
			Button btnCancel3=(Button)convertView.findViewById(R.id.btnCancel3);
			
			btnCancel.setOnClickListener(popListener);
			btnCancel2.setOnClickListener(popListener);
			btnCancel3.setOnClickListener(popListener);
			btnGetCode.setOnClickListener(popListener);
			etPhone.setText(owner_phone);
			btnOk.setOnClickListener(popListener);
			btnSave.setOnClickListener(popListener);
			btnCall.setOnClickListener(popListener);
		}
	}
	/**
	 * Handles every popup button: the three cancel buttons close the popup, and the other buttons
	 * first check input and then start their async task or the call dialog.
	 */
	private View.OnClickListener popListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCancel:
			case R.id.btnCancel2:
			case R.id.btnCancel3:
				popInfo.dismiss();
				break;
			case R.id.btnOk:
				// Only length is checked; for example, "1234567" is rejected and "12345678" passes
				// to the code check.
				if (etPhone.getText().toString().length() < 8) {
					Toast.makeText(getApplication(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else {
					if (etCode.getText().toString().length() == 0) {
						Toast.makeText(getApplication(), "请输入验证码", Toast.LENGTH_SHORT).show();
					} else {
						new postCheckAsyncTask(etPhone.getText().toString(), etCode.getText().toString())
						.execute();
					}
				}
				break;
			case R.id.btnGetCode:
				String strPhone = etPhone.getText().toString();
				if (strPhone.length() < 8) {
					Toast.makeText(getApplication(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else {
					new postCodeAsyncTask(etCode,strPhone).execute();
				}
				break;
			case R.id.btnSave:
				if(etRemark.getText().toString().length()==0){
					Toast.makeText(getApplication(), "请输入简介", Toast.LENGTH_SHORT).show();
				}else{
					new postRemarkAsyncTask().execute();
				}
				break;
			case R.id.btnCall:
				// Asks for confirmation, then starts ACTION_CALL on user_phone, the number of the
				// last tapped entry; this action needs the CALL_PHONE permission.
				CustomDialog.Builder builder = new CustomDialog.Builder(ShowList.this);
				builder.setTitle("拨打电话");
				builder.setMessage("拨打电话：" + user_phone);
				builder.setPositiveButton("拨打",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri.parse("tel:"+ user_phone));
								startActivity(intent);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Drives btnGetCode during the resend wait: each tick relabels it with whole seconds left, and
	 * the finish callback restores and re-enables it.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetCode.setText("重新验证");
			btnGetCode.setEnabled(true);
			btnGetCode.setTextColor(Color.parseColor("#1ab7c1"));
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates; for example, 45999 ms left shows as 45s.
			btnGetCode.setText("重新获取" + millisUntilFinished / 1000 + "s");
		}
	}
	
}

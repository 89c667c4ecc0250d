/*
 * Collects a user's name, ID card number, remark, trade, years and province/city/county, and posts
 * them to the server. On start a background task parses the city list from an asset and asks the
 * server for the user's verification state, then sets the status banner. The pickers are bottom
 * popups built on the first click and shown again on later clicks. Wheel moves update the shared
 * mCurrent* fields; the area popup's OK copies them into strProvice, strCity and strArea, which
 * the submit task sends in two server calls.
 */
package com.garvaza.yihao.activity.person;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.tool.HostService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealName extends BaseActivity implements OnWheelChangedListener{
	private ImageButton btnBack;
	private Button btnOk, btnArea, btnService, btnHobby, btnStatus;

	private EditText etRemark, etName, etCard;

	/**
	 * Indexes into wheelDatas and wheelDatas2; both start at 0 and change only when the
	 * trade/years popup is confirmed.
	 */
	private int servicePos, hobbyPos;

	/**
	 * Built on the first click of either btnService or btnHobby, so both buttons open the same
	 * popup showing both wheels.
	 */
	private PopService popService;

	private RelativeLayout rlStatus;// 提示身份认证状态

	private TextView tvStatus;

	/**
	 * Trade choices; the entry at servicePos becomes btnService's text, which is sent as
	 * user_service and as jobs.
	 */
	private String[] wheelDatas = { "水电工", "木工", "泥瓦工", "油漆工", "杂工",
			"项目经理(包工头)" };
	/**
	 * Years choices; the entry at hobbyPos becomes btnHobby's text, which is sent as user_hobby.
	 */
	private String[] wheelDatas2 = { "1年", "2年", "3年", "4年", "5年", "5年以上" };

	/**
	 * 底部弹出框
	 */
	private Popup pop;
	/**
	 * 弹出框的布局
	 */
	private LinearLayout lvWindows, lvWindowsService;
	/**
	 * JSON对象
	 */
	private JSONObject mJsonObj;
	/**
	 * 省
	 */
	private WheelView wheel1;
	/**
	 * 市
	 */
	private WheelView wheel2;
	/**
	 * 县
	 */
	private WheelView wheel3;
	/**
	 * 省份Datas
	 */
	private String mProvinceDatas[];
	/**
	 * city Datas
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * area 数据
	 */
	private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
	private WheelView wheelService, wheelHobby;

	/**
	 * 市 Name
	 */
	private String strCity;
	/**
	 * 县Name
	 */
	private String strArea;
	/**
	 * 省 Name
	 */
	private String strProvice;
	/**
	 * 当前省名
	 */
	private String mCurrentProviceName = "";
	/**
	 * 当前市名
	 */
	private String mCurrentCityName = "";
	/**
	 * 当前县名
	 */
	private String mCurrentAreaName = "";
	/**
	 * 当前省位置
	 */
	private int mCurrentProviceIndex = 0;
	/**
	 * 当前市位置
	 */
	private int mCurrentCityIndex = 0;
	/**
	 * 当前县位置
	 */
	private int mCurrentAreaIndex = 0;
	/**
	 * 是否在加载省市区数据
	 */
	private boolean isLoading = true;

	/**
	 * One handler for every button on the form, dispatched by view id.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				RealName.this.finish();
				break;
			case R.id.btnOk:
				// Only the name is checked; the card number and remark may be sent empty.
				if (etName.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplication(), "姓名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				new postAsyncTask().execute();
				break;
			case R.id.btnArea:
				// isLoading is cleared only in loadAsyncTask.onPostExecute, so the area popup is
				// never built while mProvinceDatas is still null.
				if (!isLoading) {
					// The first click builds a Popup, whose constructor shows itself; later clicks
					// show the same window again and replay the drop animation.
					if (pop == null) {
						pop = new Popup(btnArea);
					} else {
						pop.showAtLocation(btnArea, Gravity.BOTTOM, 0, 0);
						lvWindows.startAnimation(AnimationUtils.loadAnimation(
								mContext, R.anim.drop));
					}
				} else {
					Toast.makeText(getApplication(), "加载省市区数据，请稍等！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Both buttons share the same PopService.
			case R.id.btnService:
			case R.id.btnHobby:
				if (popService == null) {
					popService = new PopService(v);
				} else {
					popService.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					lvWindowsService.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
				}
				break;
			case R.id.btnStatus:
				rlStatus.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name);
		// Replaces the field's empty map with the application's map, so county lists come from
		// BaseApplication; initDatas fills only mCitisDatasMap.
		mAreaDatasMap = ((BaseApplication) getApplication()).mAreaDatasMap;
		findViewById();
		initView();
	}	

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnService = (Button) findViewById(R.id.btnService);
		btnHobby = (Button) findViewById(R.id.btnHobby);
		btnArea = (Button) findViewById(R.id.btnArea);
		etRemark = (EditText) findViewById(R.id.etRemark);
		etName = (EditText) findViewById(R.id.etName);
		etCard = (EditText) findViewById(R.id.etCard);
		rlStatus = (RelativeLayout) findViewById(R.id.rlStatus);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		btnStatus = (Button) findViewById(R.id.btnStatus);
	}

	@Override
	protected void initView() {
		btnBack.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
		btnService.setOnClickListener(listener);
		btnHobby.setOnClickListener(listener);
		btnArea.setOnClickListener(listener);
		rlStatus.setOnClickListener(listener);

		// Seeds the pickers from the located position; the county index is not read and stays 0.
		if (BaseApplication.loc != null) {
			mCurrentProviceName = BaseApplication.loc.getProviceName();
			mCurrentCityName = BaseApplication.loc.getCityName();
			mCurrentAreaName = BaseApplication.loc.getAreaName();
			mCurrentProviceIndex = BaseApplication.loc.getProviceIndex();
			mCurrentCityIndex = BaseApplication.loc.getCityIndex();
		}
		// These are the values the submit sends, and they stay equal to the located names until
		// the area popup is confirmed.
		strProvice = mCurrentProviceName; 
		strCity = mCurrentCityName;
		strArea = mCurrentAreaName;

		// With both positions at 0, the buttons first show the first trade and the first years
		// entry.
		btnService.setText(wheelDatas[servicePos]);
		btnHobby.setText(wheelDatas2[hobbyPos]);
		// Parsing and the status query run off the UI thread; isLoading stays true until they
		// finish.
		new loadAsyncTask().execute();

	}

	/**
	 * Builds both payloads in onPreExecute because it reads the views, then makes the two server
	 * calls one after the other in the background.
	 */
	private class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private CommonModel common, common2;
		private Map<String, Object> map = new HashMap<String, Object>();
		private JSONObject object, object2;
		private Map<String, Object> map2 = new HashMap<String, Object>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			map.put("nIdent", app.USER.getID());
			object = new JSONObject();
			object2 = new JSONObject();

			try {
				object.put("user_name", etName.getText().toString());
				object.put("user_service", btnService.getText().toString());
				object.put("user_hobby", btnHobby.getText().toString());// 年龄
				object.put("user_remark", etRemark.getText().toString());
				// Province and city are joined with a comma, as in "P,C"; the county goes only
				// into the second call, as strShowLoc2.
				object.put("user_city", strProvice + "," + strCity);
				// Location fields are added only when a location exists; latitude and longitude
				// become strings by concatenation with "".
				if (BaseApplication.loc != null) {
					object.put("user_locate", BaseApplication.loc.getAddress());
					object.put("user_locate_lat", "" + BaseApplication.loc.getLatitude());
					object.put("user_locate_lng", "" + BaseApplication.loc.getLongitude());
				}

				object2.put("name", etName.getText().toString());
				SharedPreferences mySharedPreferences = getBaseContext()
						.getSharedPreferences("User", MODE_PRIVATE);
				object2.put("phone", mySharedPreferences.getString("phone", ""));
				object2.put("jobs", btnService.getText().toString());
				object2.put("idcard", etCard.getText().toString());
				object2.put("remark", etRemark.getText().toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Wrapping the object in brackets makes a one-element JSON array string.
			map.put("strPostJsons", "[" + object.toString() + "]");
			
			map2.put("ident_owner", app.USER.getID());
			map2.put("strShowLoc1", strCity);
			map2.put("strShowLoc2", strArea);
			map2.put("strPostJsons", "[" + object2.toString() + "]");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The second call runs even if the first fails; the task always returns true, and the
			// outcome is read from the two models.
			common = HostService.CommonMethod(map,
					"customers_SetUserInfoByIdent");
			common2 = HostService.CommonMethod(map2,
					"showMaster_PushToShowMaster");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The screen closes only when both calls succeed; otherwise both error texts are
			// shown, joined by a space.
			if (common.Success()&&common2.Success()) {
				Toast.makeText(getApplication(), "报名成功！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getApplication(), common.Error()+" "+common2.Error(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 加载省市数据并查询当前用户的认证状态
	 */
	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private CommonModel common;
		private Map<String, Object> map;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// initDatas reads the mJsonObj that initJsonData builds, so this order is required.
			initJsonData();
			initDatas();
			map = new HashMap<String, Object>();
			map.put("ident_owner", app.USER.getID());
			common = HostService.CommonMethod(map,
					"showMaster_GetShowStateInfo", "show_useable");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Cleared whatever the query returned, so the area picker opens even if the status
			// query fails.
			isLoading = false;
			if (common.Success()) {
				// Boolean.valueOf is true only for "true" in any case; any other value, null
				// included, is shown as under review.
				if (Boolean.valueOf(common.getRet())) {
					tvStatus.setText("您的认证已审核通过");
				} else {
					tvStatus.setText("您的认证正在审核中");
				}
				// Once a record exists, the status button closes the screen instead of only hiding
				// the banner.
				btnStatus.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// Shows the located names, since the popup cannot have been confirmed before
				// loading ends.
				btnArea.setText(mCurrentProviceName + " " + mCurrentCityName
						+ " " + mCurrentAreaName);
			} else {
				// With no record, the button hides the banner so the form can be filled in.
				tvStatus.setText("您未进行实名认证，请认证");
				btnStatus.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						rlStatus.setVisibility(View.GONE);
					}
				});
			}

		}
	}

	/**
	 * 注释：意向城市popupwindow中滑轮添加改变值操作
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// All three wheels are registered in Popup. A province change refreshes the cities, which
		// also refreshes the counties; a city change refreshes the counties; a county change only
		// records its name and index.
		if (wheel == wheel1) {
			updateCities();
		} else if (wheel == wheel2) {
			updateAreas();
		}
		else if(wheel==wheel3){
			// A city with no county list shows a single "" entry, so the name becomes "".
			String[] areas = mAreaDatasMap.get(mCurrentCityName);
			// 无县数据的市只显示一个空项
			mCurrentAreaName = areas != null ? areas[newValue] : "";
			mCurrentAreaIndex = newValue;
		}
	}
	
	/**
	 * 根据当前的市，更新县WheelView的信息
	 */
	private void updateAreas() {
		int pCurrent = wheel2.getCurrentItem();
		// The kept index can exceed the new province's city count, or the province can have no
		// list; either way it falls back to the first city, or "", and resets the wheel.
		try {
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];

		} catch (Exception e) {
			String[] cities = mCitisDatasMap.get(mCurrentProviceName);
			// 无市数据的省只显示一个空项
			mCurrentCityName = cities != null ? cities[0] : "";
			wheel2.setCurrentItem(0);
		}
		// County lists are looked up by city name alone.
		String[] areas = mAreaDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
		wheel3.setAdapter(new ArrayWheelAdapter<String>(areas,100,3));
		// Keeps the previous county index when it fits. For example, index 5 with three counties
		// makes areas[5] throw, so item 0 is used instead.
		try {
			wheel3.setCurrentItem(mCurrentAreaIndex);
			mCurrentAreaName = areas[mCurrentAreaIndex];

		} catch (Exception e) {
			wheel3.setCurrentItem(0);
			mCurrentAreaName = areas[0];
		}
		mCurrentCityIndex=pCurrent;
	}

	/**
	 * <p>
	 * 根据当前的省，更新市WheelView的信息
	 * </p>
	 */
	private void updateCities() {
		int pCurrent = wheel1.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		wheel2.setAdapter(new ArrayWheelAdapter<String>(cities, 100, 3));
		// Keeps the previous city index; updateAreas falls back to item 0 when it is out of range.
		wheel2.setCurrentItem(mCurrentCityIndex);

		updateAreas();
		mCurrentProviceIndex=pCurrent;
	}

	/** 解析省、市数据 */
	private void initDatas() {
		try {
			// Expects {"citylist":[{"p":province,"c":[{"n":city},...]},...]}.
			JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
			mProvinceDatas = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
				String province = jsonP.getString("p");// 省名字

				mProvinceDatas[i] = province;

				JSONArray jsonCs = null;

				// A province with no "c" array stays in mProvinceDatas but gets no map entry, so
				// updateCities shows a single "" city.
				try {
					/**
					 * Throws JSONException if the mapping doesn't exist or is
					 * not a JSONArray.
					 */
					jsonCs = jsonP.getJSONArray("c");
				} catch (Exception e) {
					continue;
				}
				String[] mCitiesDatas = new String[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {
					JSONObject jsonCity = jsonCs.getJSONObject(j);
					String city = jsonCity.getString("n");// 市名字

					mCitiesDatas[j] = city;
				}
				mCitisDatasMap.put(province, mCitiesDatas);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Dropped after parsing, since only the arrays and map are used from here on.
		mJsonObj = null;
	}

	/** 从assets读取省市JSON */
	private void initJsonData() {
		try {
			StringBuffer sb = new StringBuffer();
			// Lines are appended without separators, which leaves the parsed JSON unchanged.
			InputStream is = getAssets().open("city2.json");
			BufferedReader bf = new BufferedReader(new InputStreamReader(is));
			String line = bf.readLine();
			while (line != null) {
				sb.append(line);
				line = bf.readLine();
			}
			is.close();
			mJsonObj = new JSONObject(sb.toString().trim());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 底部弹出框
	 * 
	 */
	@SuppressLint("InflateParams")
	public class Popup extends PopupWindow {

		@SuppressLint("InflateParams")
		public Popup(View parent) {
			// Inflates the city layout, shows it at once and wires the three wheels; the listener
			// reuses this instance afterwards.
			super(mContext);
			View view = View.inflate(mContext, R.layout.pop_city, null);
			// Stored in the outer field so the click listener can replay the drop animation when
			// the window is shown again.
			lvWindows = (LinearLayout) view.findViewById(R.id.lvWindows);
			lvWindows.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.drop));

			// 设置SelectPicPopupWindow的View
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(new BitmapDrawable());
			// 设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			// 点击窗体外部可关闭
			this.setOutsideTouchable(true);
			this.setContentView(view);
			// 显示窗口
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			// 刷新状态
			this.update();
			wheel1 = (WheelView) view.findViewById(R.id.wheel1);
			wheel2 = (WheelView) view.findViewById(R.id.wheel2);
			wheel3 = (WheelView) view.findViewById(R.id.wheel3);
			wheel1.setAdapter(new ArrayWheelAdapter<String>(mProvinceDatas,100,3));
			// The activity's onChanged keeps the mCurrent* fields in step with wheel moves.
			wheel1.addChangingListener( RealName.this);
			wheel2.addChangingListener( RealName.this);
			wheel3.addChangingListener( RealName.this);
			
			// updateCities and updateAreas fill wheels 2 and 3 from the current indexes before
			// those wheels are positioned.
			wheel1.setCurrentItem(mCurrentProviceIndex);
			updateCities();
			updateAreas();
			wheel2.setCurrentItem(mCurrentCityIndex);
			wheel3.setCurrentItem(mCurrentAreaIndex);
			Button btnCanncel = (Button) view.findViewById(R.id.btnCanncel);
			btnCanncel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Popup.this.dismiss();
				}
			});

			Button btnOk = (Button) view.findViewById(R.id.btnOk);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only OK copies the choice into the submitted fields; Cancel leaves them as
					// they were, but the mCurrent* fields keep the wheel positions for the next
					// opening.
					strProvice=mCurrentProviceName;
					strCity = mCurrentCityName;
					strArea = mCurrentAreaName;
					btnArea.setText(mCurrentProviceName + " " + mCurrentCityName
							+ " " + mCurrentAreaName);
					Popup.this.dismiss();
				}
			});

		}
	}

	/**
	 * 工种、年龄选择弹出框
	 * 
	 */
	@SuppressLint("InflateParams")
	private class PopService extends PopupWindow {

		public PopService(View parent) {
			super(mContext);
			View view = View.inflate(mContext, R.layout.pop_service, null);
			// Stored so the listener can replay the animation when the popup is shown again.
			lvWindowsService = (LinearLayout) view.findViewById(R.id.lvWindows);
			lvWindowsService.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));

			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);

			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			this.update();

			TextView tvPopTitle = (TextView) view.findViewById(R.id.tvPopTitle);
			Button btnOk = (Button) view.findViewById(R.id.btnOk);
			Button btnCanncel = (Button) view.findViewById(R.id.btnCanncel);
			tvPopTitle.setText("工种 年龄");
			wheelService = (WheelView) view.findViewById(R.id.wheelService);
			wheelHobby = (WheelView) view.findViewById(R.id.wheelHobby);
			wheelService.setAdapter(new ArrayWheelAdapter<String>(wheelDatas,100,1));
			wheelHobby.setAdapter(new ArrayWheelAdapter<String>(wheelDatas2,100,1));
			// Opens at the last confirmed positions.
			wheelService.setCurrentItem(servicePos);
			wheelHobby.setCurrentItem(hobbyPos);

			btnCanncel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PopService.this.dismiss();
				}
			});
			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Positions are saved only on OK, so Cancel leaves the buttons and the next
					// opening unchanged.
					servicePos = wheelService.getCurrentItem();
					hobbyPos = wheelHobby.getCurrentItem();
					btnService.setText(wheelDatas[servicePos]);
					btnHobby.setText(wheelDatas2[hobbyPos]);
					PopService.this.dismiss();
				}
			});
		}
	}

}

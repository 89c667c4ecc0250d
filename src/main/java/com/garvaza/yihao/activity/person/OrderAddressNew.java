/*
 * Form for a new delivery address. The region defaults to the app's current location and is picked
 * with three linked wheels in a bottom popup, whose data a background task parses from a bundled
 * JSON asset; tapping the area button only toasts until that parse finishes. Wheel moves change
 * the working selection, and only the popup's OK copies it into the submitted fields through
 * setArea. Submitting checks the four inputs, then posts one JSON object wrapped in an array and
 * closes on success.
 */
package com.garvaza.yihao.activity.person;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
 * 新增收货地址：姓名、电话、省市区（滚轮选择）、详细地址，提交后回到地址列表
 */
public class OrderAddressNew extends BaseActivity implements OnWheelChangedListener {

	private ImageButton btnBack;
	private TextView tvTitle;
	private Button btnOk, btnArea;
	private EditText etName, etPhone, etAddress;

	/**
	 * Created on the first area tap and then kept, so later taps show the same popup and the wheel
	 * positions persist between openings.
	 */
	private Popup pop;
	/**
	 * These views are assigned inside the Popup constructor, so they stay null until the popup has
	 * been opened once; onChanged and the update methods run only after that.
	 */
	private LinearLayout lvWindows;
	private WheelView wheel1, wheel2, wheel3;

	/**
	 * Province names in file order; a province wheel position indexes this array. It stays null if
	 * the asset cannot be read or parsed.
	 */
	private String mProvinceDatas[];
	/**
	 * Cities are keyed by province name. Areas are keyed by city name alone, so a city name
	 * repeated in the data keeps the areas of its last occurrence.
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();

	/**
	 * 当前滚轮上的省市区
	 */
	private String mCurrentProviceName = "", mCurrentCityName = "", mCurrentAreaName = "";
	/**
	 * Wheel positions that match the working names; they seed the wheels each time the popup is
	 * built and are updated by the cascade.
	 */
	private int mCurrentProviceIndex = 0, mCurrentCityIndex = 0, mCurrentAreaIndex = 0;
	/**
	 * 确认后提交的省市区
	 */
	private String strProvice = "", strCity = "", strArea = "";
	/**
	 * Indexes sent to the server next to the names.
	 */
	private int proviceIndex, cityIndex, areaIndex;
	/**
	 * Cleared in the load task's onPostExecute, whatever the outcome of the parse.
	 */
	private boolean isLoading = true;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnArea:
				// The popup is blocked while loading because its province wheel is built from
				// mProvinceDatas.
				if (!isLoading) {
					if (pop == null) {
						pop = new Popup(btnArea);
					} else {
						// On later showings the drop animation is replayed here on the same panel;
						// the first showing runs it in the Popup constructor.
						pop.showAtLocation(btnArea, Gravity.BOTTOM, 0, 0);
						lvWindows.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
					}
				} else {
					Toast.makeText(getApplication(), "加载省市区数据，请稍等！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnOk:
				// Checks run in form order and report only the first problem. The region counts as
				// chosen once strCity is non-empty, which setArea makes true from a known location
				// or from the popup's OK.
				if (etName.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplication(), "请输入收货人姓名", Toast.LENGTH_SHORT).show();
				} else if (etPhone.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplication(), "请输入联系电话", Toast.LENGTH_SHORT).show();
				} else if (strCity.length() == 0) {
					Toast.makeText(getApplication(), "请选择所在地区", Toast.LENGTH_SHORT).show();
				} else if (etAddress.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplication(), "请输入详细地址", Toast.LENGTH_SHORT).show();
				} else {
					new postAsyncTask().execute();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_address_new);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnArea = (Button) findViewById(R.id.btnArea);
		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etAddress = (EditText) findViewById(R.id.etAddress);
	}

	@Override
	protected void initView() {
		tvTitle.setText("新增收货地址");
		btnBack.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
		btnArea.setOnClickListener(listener);
		// 默认取当前定位的省市区
		if (BaseApplication.loc != null) {
			mCurrentProviceName = BaseApplication.loc.getProviceName();
			mCurrentCityName = BaseApplication.loc.getCityName();
			mCurrentAreaName = BaseApplication.loc.getAreaName();
			mCurrentProviceIndex = BaseApplication.loc.getProviceIndex();
			mCurrentCityIndex = BaseApplication.loc.getCityIndex();
			mCurrentAreaIndex = BaseApplication.loc.getAreaIndex();
			setArea();
		}
		// The defaults above do not need the parsed data, so parsing can start after they are set.
		new loadAsyncTask().execute();
	}

	/**
	 * 记下滚轮上的省市区作为提交的地区
	 */
	private void setArea() {
		// Null names become empty strings, so neither the button text nor the JSON carries a null;
		// with all three names empty the button shows just two spaces.
		strProvice = mCurrentProviceName == null ? "" : mCurrentProviceName;
		strCity = mCurrentCityName == null ? "" : mCurrentCityName;
		strArea = mCurrentAreaName == null ? "" : mCurrentAreaName;
		proviceIndex = mCurrentProviceIndex;
		cityIndex = mCurrentCityIndex;
		areaIndex = mCurrentAreaIndex;
		btnArea.setText(strProvice + " " + strCity + " " + strArea);
	}

	private class postAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Filled in onPreExecute on the main thread because it reads the EditText views, which
		 * doInBackground must not touch.
		 */
		private JSONObject object = new JSONObject();
		private CommonModel common;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				object.put("user_name", etName.getText().toString());
				object.put("user_phone", etPhone.getText().toString());
				object.put("provice_index", proviceIndex);
				object.put("city_index", cityIndex);
				object.put("area_index", areaIndex);
				object.put("provice_name", strProvice);
				object.put("city_name", strCity);
				object.put("area_name", strArea);
				object.put("address", etAddress.getText().toString());
				// Coordinates fall back to 0 when no location is known.
				object.put("latitude", BaseApplication.loc != null ? BaseApplication.loc.getLatitude() : 0);
				object.put("longitude", BaseApplication.loc != null ? BaseApplication.loc.getLongitude() : 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ident_owner", app.USER.getID());
			// The server field takes a JSON array, so the single object is wrapped in brackets:
			// {...} becomes [{...}].
			map.put("strPostJsons", "[" + object.toString() + "]");
			common = HostService.CommonMethod(map, "storeTradeMaster_PushToTradeDelivery", "ident");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure the form stays open with its input intact, so the user can submit again.
			if (common.Success()) {
				Toast.makeText(getApplication(), "保存成功", Toast.LENGTH_SHORT).show();
				// 地址列表在 onResume 时重新加载
				finish();
			} else {
				Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 读取省市区数据
	 */
	private class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			initDatas();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread after initDatas has returned, so the click listener sees the
			// flag flip only once the arrays and maps are filled, or once the parse has given up.
			isLoading = false;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wheel1) {
			updateCities();
		} else if (wheel == wheel2) {
			updateAreas();
		} else if (wheel == wheel3) {
			// mCurrentCityName already matches the city wheel, because updateAreas sets it before
			// the area wheel has a new adapter to scroll.
			mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName)[newValue];
			mCurrentAreaIndex = newValue;
		}
	}

	/**
	 * 根据当前的市，更新县WheelView的信息
	 */
	private void updateAreas() {
		int pCurrent = wheel2.getCurrentItem();
		// A position left over from another province can be past the end of this city list and
		// throws. The fallback selects the first city and moves the wheel there; for example,
		// index 5 in a province with 3 cities becomes 0.
		try {
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		} catch (Exception e) {
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
			wheel2.setCurrentItem(0);
			pCurrent = 0;
		}
		String[] areas = mAreaDatasMap.get(mCurrentCityName);
		// Cities without area data get a one-entry list holding an empty string, cached so later
		// lookups and onChanged find it.
		if (areas == null) {
			areas = new String[] { "" };
			mAreaDatasMap.put(mCurrentCityName, areas);
		}
		wheel3.setAdapter(new ArrayWheelAdapter<String>(areas, 100, 3));
		// The previous area index is tried first, so reopening keeps the selection; if it is out
		// of range, it resets to 0.
		try {
			wheel3.setCurrentItem(mCurrentAreaIndex);
			mCurrentAreaName = areas[mCurrentAreaIndex];
		} catch (Exception e) {
			wheel3.setCurrentItem(0);
			mCurrentAreaName = areas[0];
			mCurrentAreaIndex = 0;
		}
		// Recorded after the fallback above, so the index always matches the city actually shown.
		mCurrentCityIndex = pCurrent;
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = wheel1.getCurrentItem();
		// The province name comes from the wheel position, so mProvinceDatas must already be
		// loaded.
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// Provinces with no "c" list were never put in the map by initDatas, so they get a single
		// empty city here.
		if (cities == null) {
			cities = new String[] { "" };
			mCitisDatasMap.put(mCurrentProviceName, cities);
		}
		wheel2.setAdapter(new ArrayWheelAdapter<String>(cities, 100, 3));
		// The old city index is reapplied, and updateAreas resets it to 0 if the new province has
		// fewer cities.
		wheel2.setCurrentItem(mCurrentCityIndex);
		updateAreas();
		// Set last, after updateAreas has settled the city and the area for this province.
		mCurrentProviceIndex = pCurrent;
	}

	/** 从assets读取并解析省、市、县数据 */
	private void initDatas() {
		try {
			StringBuffer sb = new StringBuffer();
			// Reads the whole asset into one string. Line breaks are dropped, which JSON allows
			// between tokens.
			InputStream is = getAssets().open("city2.json");
			BufferedReader bf = new BufferedReader(new InputStreamReader(is));
			String line = bf.readLine();
			while (line != null) {
				sb.append(line);
				line = bf.readLine();
			}
			is.close();
			// Expected shape:
			// {"citylist":[{"p":province,"c":[{"n":city,"a":[{"s":area},...]},...]},...]}, where
			// "c" and "a" may be absent.
			JSONArray jsonArray = new JSONObject(sb.toString().trim()).getJSONArray("citylist");
			String[] provinces = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonP = jsonArray.getJSONObject(i);
				provinces[i] = jsonP.getString("p");
				JSONArray jsonCs = jsonP.optJSONArray("c");
				// A province with no city list keeps its slot in the array but gets no map entry;
				// updateCities fills one in later.
				if (jsonCs == null) {
					continue;
				}
				String[] cities = new String[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {
					JSONObject jsonCity = jsonCs.getJSONObject(j);
					cities[j] = jsonCity.getString("n");
					JSONArray jsonAs = jsonCity.optJSONArray("a");
					// A city with no area list gets no entry either; updateAreas supplies one when
					// it is selected.
					if (jsonAs != null) {
						String[] areas = new String[jsonAs.length()];
						for (int k = 0; k < jsonAs.length(); k++) {
							areas[k] = jsonAs.getJSONObject(k).getString("s");
						}
						mAreaDatasMap.put(cities[j], areas);
					}
				}
				mCitisDatasMap.put(provinces[i], cities);
			}
			// Assigned only after the whole file has parsed. On an exception, it stays null while
			// the maps may already hold partial data.
			mProvinceDatas = provinces;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 底部弹出的省市区滚轮
	 */
	@SuppressLint("InflateParams")
	public class Popup extends PopupWindow {

		@SuppressWarnings("deprecation")
		public Popup(View parent) {
			super(mContext);
			View view = View.inflate(mContext, R.layout.pop_city, null);
			lvWindows = (LinearLayout) view.findViewById(R.id.lvWindows);
			lvWindows.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			// A background drawable is set so that, with outside touch enabled, tapping outside
			// the panel dismisses the window.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			this.update();
			wheel1 = (WheelView) view.findViewById(R.id.wheel1);
			wheel2 = (WheelView) view.findViewById(R.id.wheel2);
			wheel3 = (WheelView) view.findViewById(R.id.wheel3);
			wheel1.setAdapter(new ArrayWheelAdapter<String>(mProvinceDatas, 100, 3));
			wheel1.addChangingListener(OrderAddressNew.this);
			wheel2.addChangingListener(OrderAddressNew.this);
			wheel3.addChangingListener(OrderAddressNew.this);
			wheel1.setCurrentItem(mCurrentProviceIndex);
			// Called directly so that the city and area wheels get adapters even when positioning
			// the province wheel fires no change event.
			updateCities();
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
					setArea();
					Popup.this.dismiss();
				}
			});
		}
	}
}

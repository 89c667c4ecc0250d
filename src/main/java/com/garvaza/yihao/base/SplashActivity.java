/*
 * Shows a splash screen while it loads city data and makes one location request. City data is
 * taken from the application when its list is already built; otherwise an asset JSON file is
 * parsed into a sorted city list and a city-to-areas map. If the stored guide version is below
 * versionCode, it opens the guide instead; otherwise a progress ring fills over about 3 seconds
 * and then waits up to 5 more seconds for a fix. go() then opens the main screen and hands the
 * location and city data to the application. A successful fix is matched to city and area indices
 * and saved to the locate preferences, which also serve as the fallback.
 */
package com.garvaza.yihao.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.login.AppointGuide;
import com.garvaza.yihao.model.LocationModel;
import com.garvaza.yihao.model.SortModel;
import com.garvaza.yihao.tool.CharacterParser;
import com.garvaza.yihao.widget.RoundProgressBarWidthNumber;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *开始页
 *
 */
public class SplashActivity extends Activity implements AMapLocationListener {
	private ImageView img;
	private RoundProgressBarWidthNumber mRoundProgressBar;
	private Handler handler = new Handler();

	// 位置定义
	public LocationModel loc;
	/**
	 * Counts 1-second waits for a fix; after 5 it proceeds without one.
	 */
	private int locateTries = 0;
	/**
	 * Compared with the saved guide version ver; a lower stored value sends the user to the guide.
	 */
	private int versionCode = 1;

	// 高德定位相关
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	/**
	 * Maps each city name to its area names.
	 */
	private Map<String, String[]> mAreaDatasMap;
	/**
	 * 所有城市
	 */
	private List<SortModel> mSortList;
	/**
	 * 解析省市区的json数据格式
	 */
	private JSONObject mJsonObj;
	public CharacterParser characterParser;
	private static final int MSG_PROGRESS_UPDATE = 0x110;
	private SharedPreferences sp;

	/**
	 * Waits for a successful fix: it goes at once when located, otherwise retries every 1000 ms up
	 * to 5 times, then goes anyway.
	 */
	private Runnable run_load = new Runnable() {

		@Override
		public void run() {
			if (loc != null && loc.getIsLoc()) {
				go();
			} else {
				if (locateTries < 5) {
					locateTries++;
					handler.postDelayed(run_load, 1000);
				} else {
					go();
				}
			}
		}
	};

	/**
	 * Tapping the ring skips the rest of the animation and starts the location wait after 500 ms.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.id_progress:
				handler.postDelayed(run_load, 500);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		// Cached data is reused; JSON is parsed only when the application has no city list yet.
		mSortList = BaseApplication.mSortList;
		mAreaDatasMap = ((BaseApplication) getApplication()).mAreaDatasMap;
		if (mSortList == null) {
			mSortList = new ArrayList<SortModel>();
			characterParser = CharacterParser.getInstance();
			// 解析省市区json数据
			initJsonData();
			initDatas();
		}

		// 请求定位
		if (mlocationClient == null) {
			// 初始化定位
			mlocationClient = new AMapLocationClient(this);
			// 初始化定位参数
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置高精度定位模式
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 启动定位
			mlocationClient.startLocation();
		}

		img = (ImageView) findViewById(R.id.img);
		mRoundProgressBar = (RoundProgressBarWidthNumber) findViewById(R.id.id_progress);

		// umeng统计
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		// 普通统计场景类型
		MobclickAgent.setScenarioType(this,
				MobclickAgent.EScenarioType.E_UM_NORMAL);

		// A missing ver reads as -1, which is below versionCode, so first launch shows the guide.
		sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
		int guide = sp.getInt("ver", -1);
		if (guide < versionCode) {
			Intent it = new Intent(getBaseContext(), AppointGuide.class);
			it.putExtra("ver", versionCode);
			startActivity(it);
			finish();
		} else {
			mRoundProgressBar.setVisibility(View.VISIBLE);
			// Starts the 30 ms progress loop.
			mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
			mRoundProgressBar.setOnClickListener(listener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending retries and progress stop while hidden.
		handler.removeCallbacks(run_load);
		// 离开时进度停下，回来时接着走
		mHandler.removeMessages(MSG_PROGRESS_UPDATE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resumes from the current progress; if it had reached 100, the next message reposts
		// run_load.
		mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
	}

	@Override
	protected void onDestroy() {
		// Stops location when the page closes.
		super.onDestroy();
		// 页面关闭后不再定位
		mlocationClient.stopLocation();
	}

	// 消息处理类
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each message adds 1, so reaching 100 takes about 100 × 30 ms = 3 s.
			int progress = mRoundProgressBar.getProgress();
			mRoundProgressBar.setProgress(++progress);
			if (progress >= 100) {
				mHandler.removeMessages(MSG_PROGRESS_UPDATE);
				handler.postDelayed(run_load, 500);
			} else
				// 每30毫秒推进一次进度
				mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 30);
		}
	};

	/**
	 * 进入主页
	 */
	private void go() {

		// Stops the animation and pending retries so go() does not run twice from them.
		mHandler.removeMessages(MSG_PROGRESS_UPDATE);
		Intent it = new Intent(getBaseContext(), MainActivity.class);
		startActivity(it);
		finish();
		handler.removeCallbacks(run_load);

		// Without any location callback, saved or default values are used.
		if (loc == null)
			initLocate();
		((BaseApplication) getApplication()).initLoc(loc, mAreaDatasMap,
				mSortList);
	}

	/**
	 * 读取省市区的Json数据
	 */
	private void initJsonData() {
		try {
			StringBuffer sb = new StringBuffer();
			// All lines are joined without breaks; on a read or parse error mJsonObj stays null.
			InputStream is = getAssets().open("city2.json");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				line = br.readLine();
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
	 * Expects citylist entries with a name p and cities c, each city with a name n and areas a
	 * whose names are s. Index1 and Index2 record the province and city positions. A province
	 * without c is skipped. A city without a stays in the list but gets no areas entry. A repeated
	 * city name overwrites its areas.
	 */
	private void initDatas() {
		mAreaDatasMap = new HashMap<String, String[]>();
		try {

			JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
			mAreaDatasMap = new HashMap<String, String[]>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
				String province = jsonP.getString("p");// 省级名字

				JSONArray jsonCs = null;
				try {
					/**
					 * Throws JSONException if the mapping doesn't exist or is
					 * not a JSONArray.
					 */
					jsonCs = jsonP.getJSONArray("c");
				} catch (Exception e1) {
					continue;
				}
				String[] mCitiesDatas = new String[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {
					JSONObject jsonCity = jsonCs.getJSONObject(j);
					String city = jsonCity.getString("n");// 市级名字
					mCitiesDatas[j] = city;

					SortModel sortModel = new SortModel();
					sortModel.setIndex(province);
					sortModel.setName(city);
					sortModel.setIndex1(i);
					sortModel.setIndex2(j);

					setSortLetters(sortModel, city);

					mSortList.add(sortModel);

					JSONArray jsonAreas = null;
					try {
						/**
						 * Throws JSONException if the mapping doesn't exist or
						 * is not a JSONArray.
						 */
						jsonAreas = jsonCity.getJSONArray("a");
					} catch (Exception e) {
						continue;
					}
					String[] mAreasDatas = new String[jsonAreas.length()];// 当前市的所有区
					for (int k = 0; k < jsonAreas.length(); k++) {
						String area = jsonAreas.getJSONObject(k).getString("s");// 区域的名称
						mAreasDatas[k] = area;
					}
					mAreaDatasMap.put(city, mAreasDatas);

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the first letter of the spelling, uppercased: a spelling starting with n gives "N", one
	 * starting with a digit gives "#".
	 */
	private void setSortLetters(SortModel sortModel, String character) {
		String pinyin = characterParser.getSpelling(character);
		String index;
		String sortString = pinyin.substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortString.matches("[A-Z]")) {
			index = sortString.toUpperCase();
		} else {
			index = "#";
		}

		sortModel.setSortLetters(index);
	}

	/**
	 * Error code 0 means success; any other code shows a toast and falls back to saved or default
	 * values.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			loc = new LocationModel();
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				//定位成功回调信息，设置相关消息
				loc.setLatitude(amapLocation.getLatitude());
				loc.setLongitude(amapLocation.getLongitude());
				loc.setAreaName(amapLocation.getDistrict());
				// Takes the first city in list order whose name is a prefix of the located city,
				// and copies its indices and names.
				for (int i = 0; i < mSortList.size(); i++) {
					if (amapLocation.getCity() != null)
						if (amapLocation.getCity().startsWith(
								mSortList.get(i).getName())) {
							loc.setProviceIndex(mSortList.get(i).getIndex1());
							loc.setCityIndex(mSortList.get(i).getIndex2());
							loc.setCityName(mSortList.get(i).getName());
							loc.setProviceName(mSortList.get(i).getIndex());
							break;
						}
				}

				// 城市未匹配到时没有区县数据
				if (mAreaDatasMap != null && mAreaDatasMap.get(loc.getCityName()) != null)
				for (int i = 0; i < mAreaDatasMap.get(loc.getCityName()).length; i++) {
					// The district is likewise matched by prefix against that city's areas;
					// without a match it keeps the raw district name.
					if (amapLocation.getDistrict() != null)
						if (amapLocation.getDistrict().startsWith(mAreaDatasMap.get(loc.getCityName())[i])) {
							loc.setAreaIndex(i);
							loc.setAreaName(mAreaDatasMap.get(loc.getCityName())[i]);
							break;
						}
				}

				loc.setAddress(amapLocation.getAddress());
				loc.setIsLoc(true);
			setLocate(loc);
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()
						+ ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
				Toast.makeText(getBaseContext(), "请求定位失败，请检查相关权限设置！", Toast.LENGTH_SHORT).show();

				initLocate();
			}
			// Stops after the first non-null callback, so a single fix is taken.
			mlocationClient.stopLocation();//定位完成之后停止定位
		}
	}
	
	/**
	 * Reads the last saved location, with built-in defaults for each key; the coordinates are kept
	 * as strings and parsed back to doubles.
	 */
	public void initLocate(){
		SharedPreferences mSharedPreferences = getSharedPreferences("locate",Activity.MODE_PRIVATE);
		loc = new LocationModel();
		loc.setProviceIndex(mSharedPreferences.getInt("pId", 10));
		loc.setCityIndex(mSharedPreferences.getInt("cId", 0));
		loc.setProviceName(mSharedPreferences.getString("pName","江苏"));
		loc.setCityName(mSharedPreferences.getString("cName","南京市"));
		loc.setLatitude(Double.parseDouble(mSharedPreferences.getString("latitude", "31.968789")));
		loc.setLongitude(Double.parseDouble(mSharedPreferences.getString("longitude", "118.798537")));
		
	}
	
	/**
	 * Saves province and city indices, names and coordinates for initLocate; area data is not
	 * saved.
	 */
	public void setLocate(LocationModel loc){
		SharedPreferences mSharedPreferences = getSharedPreferences("locate",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("pId",loc.getProviceIndex());
		editor.putInt("cId", loc.getCityIndex());
		editor.putString("pName",loc.getProviceName());
		editor.putString("cName",loc.getCityName());
		editor.putString("latitude", String.valueOf(loc.getLatitude()));
		editor.putString("longitude", String.valueOf(loc.getLongitude()));
		editor.commit();
	}
}

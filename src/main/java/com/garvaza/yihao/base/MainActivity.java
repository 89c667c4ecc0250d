/*
 * Hosts five bottom tabs, each backed by a fragment kept at the same index in fragments, mTabs and
 * fragment_tag. Only the home fragment is created at start; the others are created on their first
 * click and added with their tag, so after recreation onCreate can find them by tag, hide them and
 * show the saved tab. onResume refreshes whichever fragments exist and updates the cart badge.
 * Three seconds after creation a background task checks for an app upgrade and re-authorizes the
 * stored user. A new version opens the update popup, and a failed authorization clears the stored
 * user.
 */
package com.garvaza.yihao.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.index.HuiStoreListFragement;
import com.garvaza.yihao.activity.index.IndexFragment;
import com.garvaza.yihao.activity.index.ShopCartFragment;
import com.garvaza.yihao.activity.person.OrderList;
import com.garvaza.yihao.activity.person.PersonalFragement;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.AppUpgradeModel;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页模块
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static MainActivity activity;
	/**
	 * Assigned when the product tab is first opened or restored after recreation.
	 */
	public static HuiStoreListFragement fragment3;	

	protected static final String TAG = "MainActivity";
	/**
	 * Bundle key that carries currentTabIndex from onSaveInstanceState back into onCreate.
	 */
	private static final String SAVED_CURRENT_ID = "currentId";
	private Fragment[] fragments;
	/**
	 * Tags used both when adding a fragment and when looking it up after recreation; position must
	 * match fragments and mTabs.
	 */
	private String[] fragment_tag;
	private int currentTabIndex;
	/**
	 * Target tab chosen by the click listener; the default case leaves the previous value.
	 */
	private int index;
	private FragmentTransaction fragmentTransaction;
	private TextView btn_index, btn_classify, btn_product, btn_cart, btn_personal,tvNumber;
	private TextView[] mTabs;

	private SharedPreferences mySharedPreferences;
	private IndexFragment fragment1;
	private OrderList fragment2;
	private ShopCartFragment fragment4;
	private PersonalFragement fragment5;

	private int ident_owner;// 用户ID
	private UserModel user;
	private UserDao dao;
	private AppUpgradeModel VerModel;
	private PopUpdate popUpdate;
	private int ver = 1;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	private Handler handler = new Handler();

	/**
	 * Posted 3000 ms after onCreate to start the upgrade and authorization check off the UI
	 * thread.
	 */
	private Runnable run_load = new Runnable() {

		@Override
		public void run() {
			new loadAsyncTask().execute();
		}

	};

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate resets jxs_login to false, so the home fragment only refreshes here after other
		// code sets the flag.
		if (fragment1 != null
				&& mySharedPreferences.getBoolean("jxs_login", false))
			fragment1.refresh();

		if (fragment2 != null)
			fragment2.refresh();

		if (fragment4 != null)
			fragment4.refresh();

		if (fragment5 != null)
			fragment5.refresh();

		// Badge shows the cart count for the stored user, e.g. 3 shows "3"; 0 or less hides it.
		// Relies on dao being set in onCreate.
		int cnt = dao.GetCartCnt(dao.UserFind().getID());
		if (cnt > 0) {
			tvNumber.setText(cnt+"");
			tvNumber.setVisibility(View.VISIBLE);
		} else{
			tvNumber.setVisibility(View.GONE);
		}
		
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(SAVED_CURRENT_ID, currentTabIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment_tag = new String[] { "tag0", "tag1", "tag2", "tag3", "tag4" };
		activity = this;
		setContentView(R.layout.activity_main);
		mySharedPreferences = getSharedPreferences("User",
				MODE_PRIVATE);
		// Every launch starts with jxs_login cleared.
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("jxs_login", false);
		editor.commit();

		initView();
		dao = new UserDao(getBaseContext());
		// The loaded user is also published on the application object as USER.
		user = ((BaseApplication) getApplication()).USER = dao.UserFind();
		ident_owner = user.getID();

		fragment1 = new IndexFragment();
		Bundle myBundle = new Bundle();
		myBundle.putInt("ident_owner", ident_owner);

		// 添加到数组
		fragments = new Fragment[5];
		fragments[0] = fragment1;
		fragments[0].setArguments(myBundle);
		fragmentTransaction = getSupportFragmentManager().beginTransaction();

		// After recreation the FragmentManager holds the old fragments, so the new IndexFragment
		// made above is replaced by the one found under tag0; tabs never opened stay null.
		if (savedInstanceState != null) {
			currentTabIndex = savedInstanceState.getInt(SAVED_CURRENT_ID);
			// 恢复并隐藏已添加的fragment
			for (int i = 0; i < fragments.length; i++) {
				fragments[i] = getSupportFragmentManager().findFragmentByTag(
						fragment_tag[i]);
				// 未打开过的标签页没有fragment
				if (fragments[i] != null && fragments[i].isAdded()) {
					fragmentTransaction.hide(fragments[i]);
				}
			}
			// onResume和城市切换刷新的是恢复的fragment
			fragment1 = (IndexFragment) fragments[0];
			fragment2 = (OrderList) fragments[1];
			fragment3 = (HuiStoreListFragement) fragments[2];
			fragment4 = (ShopCartFragment) fragments[3];
			fragment5 = (PersonalFragement) fragments[4];

			// The saved tab was opened before, so its fragment was found and can be shown.
			fragmentTransaction.show(fragments[currentTabIndex]);
			fragmentTransaction.commit();
		} else {

			try{
			// First start adds only the home fragment; the others are added by the click listener.
			fragmentTransaction.add(R.id.fragment_container, fragments[0], fragment_tag[0]);
			fragmentTransaction.show(fragments[0]);

			fragmentTransaction.commit();
			}catch(Exception e){
				
			}
		}

		handler.postDelayed(run_load, 3000);
	}

	private void initView() {

		btn_index = (TextView) findViewById(R.id.btn_index);
		btn_classify = (TextView) findViewById(R.id.btn_classify);
		btn_product = (TextView) findViewById(R.id.btn_product);
		btn_cart = (TextView) findViewById(R.id.btn_cart);
		btn_personal = (TextView) findViewById(R.id.btn_personal);
		tvNumber=(TextView) findViewById(R.id.tvNumber);
		
		// Index 0 is marked selected to match the fragment shown on first start.
		mTabs = new TextView[5];
		mTabs[0] = btn_index;
		mTabs[1] = btn_classify;
		mTabs[2] = btn_product;
		mTabs[3] = btn_cart;
		mTabs[4] = btn_personal;
		mTabs[0].setSelected(true);

		btn_index.setOnClickListener(listener);
		btn_classify.setOnClickListener(listener);
		btn_product.setOnClickListener(listener);
		btn_cart.setOnClickListener(listener);
		btn_personal.setOnClickListener(listener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each case except home creates its fragment on first click; home is always set in
			// onCreate.
			switch (v.getId()) {
			case R.id.btn_index:
				index = 0;
				break;
			case R.id.btn_classify: {
				if (fragments[1] == null) {
					fragment2 = new OrderList();
					fragments[1] = fragment2;
				}
				index = 1;
				break;
			}
			case R.id.btn_product:
				if (fragments[2] == null) {
					fragment3 = new HuiStoreListFragement();
					fragments[2] = fragment3;
				}
				index = 2;
				break;
			case R.id.btn_cart:

				if (fragments[3] == null) {
					fragment4 = new ShopCartFragment();
					fragments[3] = fragment4;
				}
				index = 3;
				break;
			case R.id.btn_personal:
				if (fragments[4] == null) {
					fragment5 = new PersonalFragement();
					fragments[4] = fragment5;
				}
				index = 4;
				break;
			default:
				break;
			}

			// Clicking the current tab skips the transaction.
			if (currentTabIndex != index) {
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(fragments[currentTabIndex]);
				// Added once, with its tag, so later clicks only show it and recreation can find
				// it.
				if (!fragments[index].isAdded()) {
					trx.add(R.id.fragment_container, fragments[index], fragment_tag[index]);
				}
				trx.show(fragments[index]).commit();

			}
			// Deselecting first keeps the tab selected when index equals currentTabIndex.
			mTabs[currentTabIndex].setSelected(false);
			// 把当前tab设为选中状态
			mTabs[index].setSelected(true);
			currentTabIndex = index;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Press at t shows the toast; a press at t+1500 ms exits, one at t+2500 ms shows it
			// again and resets exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000) // 如果两次按键时间间隔大于2秒，则不退出
			{
				Toast.makeText(getBaseContext(),
						getString(R.string.exit_system), Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis(); // 更新exitTime
			} else {
				this.moveTaskToBack(false);
				this.finish();
			}
			// Back is always consumed here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 100 with data forwards its extras to the goods list.
		if (data != null && resultCode == 100) {
			Intent it = new Intent(getBaseContext(), GoodsListActivity.class);
			it.putExtras(data.getExtras());
			startActivityForResult(it, 0);
		}
	}

	/**
	 * Runs the upgrade check and re-authorization in the background, then acts on both results on
	 * the UI thread.
	 */
	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private CommonModel common;

		public loadAsyncTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// 检测更新
			VerModel = HostService.AppUpgradeCheckout(getVersionName());

			//更新授权
			Map<String, Object> map = new HashMap<String, Object>();
			// Stored phone number and password are sent to the remote authorize method.
			map.put("authAccount", user.getPhoneNo());
			map.put("authCoded", user.getPassword());
			map.put("authLocalized", true);
			common = HostService.CommonMethod(map, "customers_GetAuthorizeCoded");
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The popup shows itself in its constructor; later updates reuse the same window.
			if (VerModel.Success() && VerModel.getHasNew()) {
				if (popUpdate == null)
					popUpdate = new PopUpdate(btn_index);
				else
					popUpdate.showAtLocation(btn_index, Gravity.TOP, 0, 0);
			}

			// Only a non-null, unsuccessful reply clears the user; a null reply keeps it.
			if (common!=null && !common.Success())
				dao.UserClear();
		}

		protected String getVersionName() {
			PackageManager packageManager = getPackageManager();
			// Fallback when the package info lookup fails.
			String versionName = "1.0.0";
			try {
				PackageInfo packInfo = packageManager.getPackageInfo(
						getPackageName(), 0);
				versionName = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return versionName;
		}
	}

	/**
	 * Full-screen update prompt filled from VerModel, so it must be built after the check has set
	 * VerModel.
	 */
	private class PopUpdate extends PopupWindow {

		public PopUpdate(View parent) {
			super(getBaseContext());
			View view = View.inflate(getBaseContext(), R.layout.pop_update,
					null);
			LinearLayout bg = (LinearLayout) view.findViewById(R.id.bg);
			TextView tvVer = (TextView) view.findViewById(R.id.tvVer);
			TextView tvSize = (TextView) view.findViewById(R.id.tvSize);
			TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
			Button btnOk = (Button) view.findViewById(R.id.btnOk);
			Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);
			this.setBackgroundDrawable(null);
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			// Shown at construction; the text views are filled after it is on screen.
			this.showAtLocation(parent, Gravity.TOP, 0, 0);
			this.update();

			tvVer.setText(getString(R.string.new_ver) + VerModel.getNewVer());
			tvSize.setText(getString(R.string.new_app_size)
					+ VerModel.getAppSize());
			tvContent.setText(VerModel.getPublishNotice());

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// Tapping the backdrop dismisses like Cancel.
			bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// Starts the download from the address in VerModel and closes the popup stored in
			// popUpdate.
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 确认更新
					DownloadHelper.downloadAPK(MainActivity.this,
							VerModel.getAddressUri());
					popUpdate.dismiss();
				}
			});
		}
	}
}

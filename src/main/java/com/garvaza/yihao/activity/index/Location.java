/*
 * Shows a store's name, address and coordinates. The name and the latitude/longitude are taken
 * straight from the launching extras. The address, along with a refreshed name, arrives later from
 * a background lookup by ident_store for the signed-in user. Until that lookup succeeds, the
 * address stays empty.
 */
package com.garvaza.yihao.activity.index;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.tool.HostService;

/**
 * 商家位置：店名、地址和经纬度（店铺页的 extras 加 latitude、longitude）
 */
public class Location extends BaseActivity {

	private ImageButton btnBack;
	private TextView tvTitle, tvMerchant, tvAddress, tvLatLng;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvMerchant = (TextView) findViewById(R.id.tvMerchant);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvLatLng = (TextView) findViewById(R.id.tvLatLng);
	}

	@Override
	protected void initView() {
		tvTitle.setText("商家位置");
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The extras bundle is required, because ident_store, title, latitude and longitude are
		// all read from it; a missing latitude or longitude reads as 0.0.
		bundle = getIntent().getExtras();
		tvMerchant.setText(bundle.getString("title"));
		tvLatLng.setText("纬度：" + bundle.getDouble("latitude") + "  经度：" + bundle.getDouble("longitude"));
		// 店铺页没有传地址，按店铺编号读取
		new loadAsyncTask().execute();
	}

	private class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private StoreListModel model;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a worker thread and reads the bundle field assigned in initView, so the task
			// must be started after that assignment.
			model = HostService.GetStoreMaster(bundle.getInt("ident_store"), app.USER.getID());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On a null or failed result nothing changes: the name from the extras stays and the
			// address remains blank.
			if (model != null && model.Success()) {
				tvMerchant.setText(model.getMerchant());
				// The three region parts and then the street part are joined with no separators.
				tvAddress.setText(model.getLoc1() + model.getLoc2() + model.getLoc3() + model.getLocate());
			}
		}
	}
}

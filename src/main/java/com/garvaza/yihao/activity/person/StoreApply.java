/*
 * Collects a merchant application form and submits it in the background. The OK click checks only
 * that merchant name, contact name and phone are not blank after trimming, so location and remark
 * may be empty. postAsyncTask then reads every field into one JSON object in onPreExecute on the
 * UI thread. It sends that object, wrapped as a one-element array, together with the current
 * user's id through HostService. In onPostExecute it shows the server's error, or shows a success
 * toast and closes the screen.
 */
package com.garvaza.yihao.activity.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.tool.HostService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家入驻申请（无需登录，未登录时 ident_owner 为 0）
 */
public class StoreApply extends BaseActivity {

	private ImageButton btnBack;
	private Button btnOk;
	private TextView tvTitle;
	private EditText txMerchant, txLinkName, txLinkPhone, txLocate, txRemark;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnOk:
				// Only the trimmed length is tested, but the untrimmed text is what gets sent.
				if (txMerchant.getText().toString().trim().length() == 0
						|| txLinkName.getText().toString().trim().length() == 0
						|| txLinkPhone.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplication(), "请填写商家名称、联系人和联系电话", Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.store_apply);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		txMerchant = (EditText) findViewById(R.id.txMerchant);
		txLinkName = (EditText) findViewById(R.id.txLinkName);
		txLinkPhone = (EditText) findViewById(R.id.txLinkPhone);
		txLocate = (EditText) findViewById(R.id.txLocate);
		txRemark = (EditText) findViewById(R.id.txRemark);
	}

	@Override
	protected void initView() {
		tvTitle.setText("商家入驻");
		btnBack.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
	}

	private class postAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Filled on the UI thread in onPreExecute and read in doInBackground; a JSONException
		 * while filling it is only printed, so the request still goes out with whatever keys were
		 * added before it.
		 */
		private JSONObject object = new JSONObject();
		private CommonModel common;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				object.put("store_merchant", txMerchant.getText().toString());
				object.put("link_name", txLinkName.getText().toString());
				object.put("link_phone", txLinkPhone.getText().toString());
				object.put("store_locate", txLocate.getText().toString());
				object.put("remark", txRemark.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ident_owner", app.USER.getID());
			// The server is given a JSON array string, so the single object is wrapped in
			// brackets, e.g. [{"store_merchant":"...","link_name":"...",...}].
			map.put("strPostJsons", "[" + object.toString() + "]");
			common = HostService.CommonMethod(map, "storeApplyMaster_PushToStoreApply", "ident");
			// The returned flag is not what decides the outcome; onPostExecute looks only at
			// common.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				Toast.makeText(getApplication(), "申请已提交，我们会尽快与您联系", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}

/*
 * Collects a refund reason for an order and submits the refund request. The amount, store ID and
 * trade ID all come from the launching intent's extras. The radio group sets type, which indexes
 * the reasons in mText, and only type 4 enables the free-text field and sends its text. OK checks
 * the reason, asks for confirmation in a CustomDialog, then runs postAsyncTask. On success the
 * activity closes, and otherwise the server's error message is toasted.
 */
package com.garvaza.yihao.activity.person;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击退款
 */
public class OrderCanncel extends BaseActivity {
	
	private ImageButton btnBack;
	private Button btnOk;
	private TextView tvMoney;
	private RadioGroup group;
	private EditText txOther;
	Bundle  bundle;
	/**
	 * Indices 0–4 line up with radio0–radio4 through type, and entry 4 is never sent because type
	 * 4 uses txOther's text.
	 */
	private String[] mText={"不想要了","联系人、电话输入有误","没时间消费","服务太差","其他"};
	/**
	 * Starts at 0, so if no change event fires, mText[0] is the reason sent.
	 */
	int  type=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_canncel);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		group=(RadioGroup) findViewById(R.id.group);
		txOther=(EditText) findViewById(R.id.txOther);
	}

	@Override
	protected void initView() {
		bundle=getIntent().getExtras();
		tvMoney.setText(bundle.getDouble("money")+"元");
		btnBack.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Disabled on every change and re-enabled only for radio4. Moving away from that
				// choice locks the field but keeps its text, which is then ignored.
				txOther.setEnabled(false);
				switch (checkedId) {
				case R.id.radio0:
					type=0;
					break;
				case R.id.radio1:
					type=1;
					break;
				case R.id.radio2:
					type=2;
					break;
				case R.id.radio3:
					type=3;
					break;
				case R.id.radio4:
					type=4;
					txOther.setEnabled(true);
					txOther.setFocusable(true);
					txOther.setFocusableInTouchMode(true);
					txOther.requestFocus();
					break;

				default:
					break;
				}
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnOk:
				// Trimming means a reason made only of spaces, such as "   ", has length 0 and is
				// rejected.
				if (type==4 && txOther.getText().toString().trim().length()==0) {
					Toast.makeText(getApplication(), "请说明退款理由", Toast.LENGTH_SHORT).show();
				}else{
					CustomDialog.Builder b=new CustomDialog.Builder(OrderCanncel.this);
					b.setTitle("系统提示");
					b.setMessage("确定要退款么？");
					b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							new postAsyncTask().execute();
							dialog.dismiss();
						}
					});
					b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					b.create().show();
				}
				break;

			default:
				break;
			}

		}
	};
	
	class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * Filled in onPreExecute, which runs on the main thread, because it reads txOther, a view.
		 */
		JSONObject object = new JSONObject();
		CommonModel common;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				object.put("ident_store",
						bundle.getInt("ident_store"));
				if (type==4) {
					object.put("refund_remark",txOther.getText().toString());
				}else{
					object.put("refund_remark",mText[type]);
				}
				object.put("refund_amount",bundle.getDouble("money"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ident_owner", app.USER.getID());
			map.put("ident_trade", bundle.getInt("ident_trade"));
			// The single object is wrapped as a one-element JSON array, for example "[{...}]",
			// before it is posted.
			map.put("strPostJsons", "[" + object.toString() + "]");
			common = HostService.CommonMethod(map, "storeRefundMaster_PushToTradeRefundMaster");
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The refund counts as submitted only when the returned CommonModel reports Success.
			if (common.Success()) {
				Toast.makeText(getApplication(), "已提交退款申请，请留意账户余额",Toast.LENGTH_LONG).show();
				finish();
			} else {
			Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_LONG).show();
			}
		}
	}
}

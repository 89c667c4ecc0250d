/*
 * Shows a withdrawal confirmation for the account and amount passed in the intent extras, works
 * out a fee for card withdrawals, and submits the withdrawal once the user has entered a phone
 * verification code. initView copies the extras into fields that postAsyncTask later serializes,
 * so it has to run before either button is tapped. btnGetCode runs postCodeAsyncTask, which
 * disables the button; on success it starts a 60-second TimeCount whose onFinish enables the
 * button again. btnOk runs postAsyncTask, which posts the request and opens BankSuccess on
 * success.
 */
package com.garvaza.yihao.activity.person;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.tool.HostService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡
 * 
 * @ClassName: BankConfirm
 * 
 */
public class BankConfirm extends BaseActivity {

	private ImageButton btnBack;
	private Button btnOk, btnGetCode;
	private TextView tvCard, tvMoney, tvFee;
	private String strCard, strBank;
	private double money;
	private LinearLayout lvFee;
	/**
	 * Fee text sent with the withdrawal. Only the cardtype 0 branch sets it, so other card types
	 * send an empty string.
	 */
	private String cash_poundage = "";
	private Bundle bundle;
	private BigDecimal fee;
	/**
	 * Created in initView and cancelled in onDestroy, so onDestroy depends on initView having run.
	 */
	private TimeCount time;
	private EditText txCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankcard_confirm);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		tvCard = (TextView) findViewById(R.id.tvCard);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvFee = (TextView) findViewById(R.id.tvFee);
		txCode = (EditText) findViewById(R.id.txCode);
		lvFee = (LinearLayout) findViewById(R.id.lvFee);
	}

	@Override
	protected void initView() {
		// The extras are expected to carry card, money, username and cardtype. The card number and
		// user name are also read again when the request is built.
		bundle = this.getIntent().getExtras();
		strCard = bundle.getString("card");
		money = bundle.getDouble("money");

		tvCard.setText(strCard + "(" + bundle.getString("username") + ")");
		tvMoney.setText(this.getString(R.string.doll) + money);

		// Only cardtype 0 computes a fee and makes the fee row visible. Cases 1 and 2 only set the
		// channel label sent as bill_bank_styles.
		switch (bundle.getInt("cardtype")) {
		case 0:
			strBank = "银行卡";
			BigDecimal amount = new BigDecimal(money);
			BigDecimal feeRate = new BigDecimal(0.001);
			// The fee is 0.1% of the amount, rounded to two decimals with half-even rounding. For
			// example, money 500 gives 0.50.
			fee = amount.multiply(feeRate).setScale(2, RoundingMode.HALF_EVEN);
			lvFee.setVisibility(View.VISIBLE);
			// A fee below 0.1 is replaced by the minimum "0.1". For example, money 50 gives 0.05,
			// which is sent and shown as 0.1.
			if (fee.compareTo(new BigDecimal(0.1)) == -1)
				cash_poundage = "0.1";
			else
				cash_poundage = "" + fee;

			tvFee.setText(this.getString(R.string.doll) + cash_poundage);
			break;
		case 1:
			strBank = "支付宝";
			break;
		case 2:
			strBank = "微信";
			break;
		}

		btnBack.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
		btnGetCode.setOnClickListener(listener);

		// Counts down 60000 ms in 1000 ms steps, which gives one onTick per second.
		time = new TimeCount(60000, 1000);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnOk:
				// Codes shorter than 4 characters are rejected locally, and the server is not
				// called.
				if (txCode.length() < 4)
					Toast.makeText(getApplication(), "验证码错误",
							Toast.LENGTH_SHORT).show();
				else
					new postAsyncTask().execute();
				break;
			case R.id.btnGetCode:
				new postCodeAsyncTask().execute();
				break;
			}
		}
	};

	class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private CommonModel model;
		private Map<String, Object> map = new HashMap<String, Object>();

		public postAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The request is built in onPreExecute because it reads txCode, and widgets must be
			// read on the UI thread.
			JSONObject object = new JSONObject();
			try {
				object.put("cash_amount", money);
				object.put("cash_poundage", cash_poundage);
				object.put("bill_bank_styles", strBank);
				object.put("bill_bank_cardno", strCard);
				object.put("bill_bank_user", bundle.getString("username"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			map.put("ident_owner", app.USER.getID());
			map.put("phone_code", txCode.getText().toString());
			// The single withdrawal object is sent wrapped in a one-element JSON array string.
			map.put("strPostJsons", "[" + object.toString() + "]");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			model = HostService.CommonMethod(map, "storeBillMaster_PushToStoreBillDrawcashEx");
			// Always returns true. Success or failure is read from model in onPostExecute.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (model.Success()) {
				BankConfirm.this.openActivity(BankSuccess.class);
				// Finishing after opening BankSuccess removes this screen, so pressing back does
				// not resubmit.
				finish();
			} else
				Toast.makeText(getApplication(), model.Error(),
						Toast.LENGTH_SHORT).show();
		}
	}

	public class postCodeAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel model;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnGetCode.setEnabled(false);
			// Uses the same colour with an 0x80 alpha prefix to dim the disabled button. The
			// failure path and TimeCount.onFinish restore the opaque value.
			btnGetCode.setTextColor(Color.parseColor("#80ff9555"));
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ident_owner", app.USER.getID());

			model = HostService.CommonMethod(map, "storeBillMaster_StoreBillDrawcashBySentPhoneCode", "SignupVerCode");

			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (model.Success()) {
				Toast.makeText(getApplication(), "验证码已发送至您的绑定手机，请耐心等待！",
						Toast.LENGTH_SHORT).show();
				// The countdown starts only after the server confirms the code was sent. Until
				// onFinish, the button stays disabled.
				time.start();
				txCode.setFocusable(true);
				txCode.setFocusableInTouchMode(true);
				txCode.requestFocus();
			} else {
				Toast.makeText(getApplication(), model.Error(),
						Toast.LENGTH_SHORT).show();
				// On failure the button is enabled again at once, so the user can retry without
				// waiting.
				btnGetCode.setTextColor(Color.parseColor("#ff9555"));
				btnGetCode.setEnabled(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// destroyed.
		time.cancel();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetCode.setText("重新验证");
			btnGetCode.setEnabled(true);
			btnGetCode.setTextColor(Color.parseColor("#ff9555"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates the remaining time. For example, 59400 ms left shows 59s.
			btnGetCode.setText("重新获取" + millisUntilFinished / 1000 + "s");
		}

	}
}

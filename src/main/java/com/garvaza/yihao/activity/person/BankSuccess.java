/*
 * Confirmation screen for a withdrawal request. The back arrow and the OK button share one
 * listener that only closes the screen.
 */
package com.garvaza.yihao.activity.person;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;

/**
 * 提现申请已提交；BankCard、BankConfirm 都已关闭，返回即回到 MyMoney（onResume 时重新加载）
 */
public class BankSuccess extends BaseActivity {

	private ImageButton btnBack;
	private Button btnOk;
	private TextView tvTitle;

	/**
	 * One listener serves both buttons because each only finishes this activity, which brings the
	 * screen beneath back to the front.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_success);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("提现");
		btnBack.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
	}
}

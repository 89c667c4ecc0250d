/*
 * Shows the settings screen: onCreate inflates the layout and looks up the back button, report
 * button and title, then initView sets the title and wires both buttons to one shared click
 * listener that either closes the screen or opens Report.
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
 * 设置：意见反馈、关于/帮助（退出登录在个人资料页）
 */
public class Setting extends BaseActivity {

	private ImageButton btnBack;
	private Button btnReport;
	private TextView tvTitle;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnReport:
				openActivity(Report.class);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// findViewById must run before initView, because initView dereferences the fields it
		// fills.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnReport = (Button) findViewById(R.id.btnReport);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("设置");
		btnBack.setOnClickListener(listener);
		btnReport.setOnClickListener(listener);
	}
}

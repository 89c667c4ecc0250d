/*
 * Guide screen. Pressing its button stores the "ver" extra in the private "User" preferences,
 * starts SplashActivity again and closes the guide.
 */
package com.garvaza.yihao.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.base.SplashActivity;

/**
 * 首次启动的引导页：记下已看过的版本号 ver，再回到启动页
 */
public class AppointGuide extends BaseActivity {

	private Button btnGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_guide);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnGuide = (Button) findViewById(R.id.btnGuide);
	}

	@Override
	protected void initView() {
		btnGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Without a "ver" extra, the stored value is 1. commit writes synchronously, so
				// the value is saved before SplashActivity is started.
				editor.putInt("ver", getIntent().getIntExtra("ver", 1));
				editor.commit();
				Intent it = new Intent(getBaseContext(), SplashActivity.class);
				startActivity(it);
				finish();
			}
		});
	}
}

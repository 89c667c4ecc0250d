package com.garvaza.yihao.activity.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.tool.HostService;

import java.util.HashMap;
import java.util.Map;

/**
 * 帮助中心的一条：按 CenterList 传来的 "ident" 读取标题和内容
 */
public class CenterDetail extends BaseActivity {

	private ImageButton btnBack;
	private TextView tvTitle, tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_detail);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	protected void initView() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new loadAsyncTask().execute();
	}

	private class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private CommonModel common;

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ident", getIntent().getIntExtra("ident", 0));
			common = HostService.CommonMethod2(map, "appCenter_GetAppCenterDetail", "title", "content");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				tvTitle.setText(common.getRet());
				// the entry's content is HTML
				tvContent.setText(Html.fromHtml(common.getRet2()));
			} else {
				Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}

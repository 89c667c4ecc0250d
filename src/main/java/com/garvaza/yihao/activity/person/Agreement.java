/*
 * Shows a text page fetched from the server. initView uses the optional "title" extra as the
 * header and starts a background task. The task calls load() off the main thread, then calls
 * show() on success or toasts the server error. Subclasses override load() and show() to fetch and
 * render other pages with the same layout and flow.
 */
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
 * 协议、条款页：按 "title" 读取内容（FanLi 的返利说明）
 */
public class Agreement extends BaseActivity {

	private ImageButton btnBack;
	/**
	 * Protected so that subclasses can set the header and the body themselves in show().
	 */
	protected TextView tvTitle, tvContent;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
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
		title = getIntent().getStringExtra("title");
		if (title != null) tvTitle.setText(title);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new loadAsyncTask().execute();
	}

	/** Reads the page from the server. */
	protected CommonModel load(Map<String, Object> map) {
		// The title field, which may be null when the extra was absent, is sent as the lookup key
		// in a map created fresh for each call.
		map.put("title", title);
		return HostService.CommonMethod(map, "appCenter_GetAgreementByTitle", "content");
	}

	/** Shows what load() read; the content is HTML. */
	protected void show(CommonModel common) {
		// Html.fromHtml turns the markup into styled text, so tags in the returned content are
		// rendered rather than shown literally.
		tvContent.setText(Html.fromHtml(common.getRet()));
	}

	private class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private CommonModel common;

		@Override
		protected Boolean doInBackground(Void... params) {
			// load() may be overridden, so a subclass's request also runs here on the worker
			// thread.
			common = load(new HashMap<String, Object>());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				show(common);
			} else {
				Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}

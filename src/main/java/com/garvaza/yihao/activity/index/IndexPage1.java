/*
 * Redirect screen. It builds a bundle from the title and page fields: the title, a server page
 * URL, and the title again as the description. It opens KeMu with that bundle and finishes at
 * once, so pressing back in KeMu does not return here.
 */
package com.garvaza.yihao.activity.index;

import android.os.Bundle;

import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.tool.Constants;

/**
 * 首页促销位1：用 KeMu 打开促销页面
 */
public class IndexPage1 extends BaseActivity {
	protected String title = "促销活动一";
	protected String page = "promo1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void initView() {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("url", Constants.SERVER_URL + "page/" + page);
		bundle.putString("des", title);
		openActivity(KeMu.class, bundle);
		finish();
	}
}

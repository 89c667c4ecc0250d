/*
 * Hosts a search fragment under a title bar and passes its own launch extras to the fragment as
 * arguments. It also forwards results: when a screen it started returns code 100 with data, it
 * opens GoodsListActivity with those extras.
 */
package com.garvaza.yihao.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;

/**
 * 商家搜索：承载 StoreSearchListFragement，把自己的 extras（"key"）交给它作参数
 */
public class StoreSearchListActivity extends BaseActivity {

	private ImageButton btnBack;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_search_list_activity);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("搜索");
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The fragment is added only when the container is empty. After recreation, the fragment
		// manager restores the old fragment, and adding again would stack a duplicate on top of
		// it.
		if (getSupportFragmentManager().findFragmentById(R.id.searchContainer) == null) {
			Bundle args = getIntent().getExtras();
			StoreSearchListFragement fragment = new StoreSearchListFragement();
			// With no extras, the fragment still receives a non-null, empty arguments bundle.
			fragment.setArguments(args != null ? args : new Bundle());
			getSupportFragmentManager().beginTransaction().add(R.id.searchContainer, fragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 is acted on, and the request code is not checked; other codes or a
		// null intent are ignored.
		if (data != null && resultCode == 100) {
			Intent it = new Intent(getBaseContext(), GoodsListActivity.class);
			it.putExtras(data.getExtras());
			startActivityForResult(it, 0);
		}
	}
}

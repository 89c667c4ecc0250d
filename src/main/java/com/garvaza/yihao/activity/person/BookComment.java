/*
 * Collects four star ratings and a remark for a trade and posts them to the server, closing the
 * screen when the post succeeds. initView limits each RatingBar to five stars and keeps the intent
 * extras. The submit task later reads ident_store and ident_trade from those extras. postAsyncTask
 * reads the widgets in onPreExecute on the UI thread, sends the request from doInBackground, and
 * shows the server's error message if the post fails.
 */
package com.garvaza.yihao.activity.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.tool.HostService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BookComment extends BaseActivity {

	Button btnOk;
	ImageButton btnBack;
	RatingBar rating, rating1, rating2, rating3;
	EditText txRemark;
	Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_comment);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		txRemark = (EditText) findViewById(R.id.txRemark);
		rating = (RatingBar) findViewById(R.id.rating);
		rating1 = (RatingBar) findViewById(R.id.rating1);
		rating2 = (RatingBar) findViewById(R.id.rating2);
		rating3 = (RatingBar) findViewById(R.id.rating3);
		btnOk = (Button) findViewById(R.id.btnOk);
	}

	@Override
	protected void initView() {
		btnBack.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
		bundle = this.getIntent().getExtras();
		rating.setNumStars(5);
		rating1.setNumStars(5);
		rating2.setNumStars(5);
		rating3.setNumStars(5);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnOk:
				new postAsyncTask().execute();
				break;
			}
		}
	};

	public class postAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Replaced by the server result in doInBackground. onPostExecute only ever sees the
		 * returned model.
		 */
		CommonModel common = new CommonModel();
		JSONObject object;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			object = new JSONObject();
			try {
				object.put("ident_store",
						BookComment.this.bundle.getInt("ident_store"));
				// ident_goods is always sent as 0.
				object.put("ident_goods", 0);
				object.put("rating_star", rating.getRating());
				object.put("rating_star1", rating1.getRating());
				object.put("rating_star2", rating2.getRating());
				object.put("rating_star3", rating3.getRating());
				object.put("rating_remark", txRemark.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Map<String, Object> map = new HashMap<String, Object>();
			// The owner and trade ids go in the outer parameter map. The store id, ratings and
			// remark travel inside the JSON array string.
			map.put("ident_owner", app.USER.getID());
			map.put("ident_trade",
					BookComment.this.bundle.getInt("ident_trade"));
			map.put("strPostJsons", "[" + object.toString() + "]");
			common = HostService.CommonMethod(map, "storeRatingMaster_PushToTradeRatingMaster");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Success closes the screen silently. Only failure shows a message.
			if (common.Success()) {
				finish();
			} else {
				Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}

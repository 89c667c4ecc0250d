/*
 * Feedback screen: a non-empty remark is sent with the user id to the server in a background task.
 * The screen closes on success; otherwise the server's error is shown in a toast.
 */
package com.garvaza.yihao.activity.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.tool.HostService;

import java.util.HashMap;
import java.util.Map;

public class Report extends BaseActivity {
	//listener
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				Report.this.finish();
				break;
			case R.id.btnOk:
				// Any non-empty text passes, including text made only of spaces.
				if(txRemark.getText().toString().length()>0){
					new postAsyncTask().execute();
				}else{
					Toast.makeText(Report.this.getApplication(), "请输入意见反馈", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	ImageButton btnBack;
	Button btnOk;
	EditText txRemark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);		
		findViewById();
		initView();		
	}
	@Override
	protected void findViewById() {
		btnBack=(ImageButton)findViewById(R.id.btnBack);
		txRemark=(EditText)findViewById(R.id.txRemark);
		btnOk=(Button)findViewById(R.id.btnOk);
	}
	@Override
	protected void initView() {
		btnBack.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
	}
	
	public class postAsyncTask extends AsyncTask<Void, Void, Boolean> {
		
		CommonModel common;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("ident_owner", app.USER.getID());
			// The remark is read from the view on the background thread at send time.
			map.put("strRemark", txRemark.getText().toString());
			common=HostService.CommonMethod(map,"talkMaster_PushToTalkMasterByApp");
			// Always returns true; success or failure is read from common in onPostExecute.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				Toast.makeText(getApplication(), "提交成功", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				Toast.makeText(getApplication(), common.Error(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}

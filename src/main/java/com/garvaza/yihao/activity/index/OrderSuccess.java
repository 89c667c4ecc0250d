/*
 * Confirms a placed order. It shows the shop title, then a background task asks HostService for
 * the order's QR-code details and labels btnQrCode with the first code number. The returned string
 * is also stored in the bundle under QrcodeDetails. btnQrCode is wired only after that response,
 * so it opens OrderQrCode with both title and QrcodeDetails in the bundle.
 */
package com.garvaza.yihao.activity.index;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.tool.HostService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/*****************
 * 下单成功界面，加载订单的二维码
 *******************/
public class OrderSuccess extends BaseActivity {

    ImageButton btnBack;
    Button btnOk;
    Button btnQrCode;
    TextView tvShop;
    Bundle bundle;
    /**
     * First qrcode_number from the reply; set in onPostExecute.
     */
    String strCode;

    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnBack:
                    finish();
                    break;

                case R.id.btnOk:
                    finish();
                    break;

                case R.id.btnQrCode:
                    // Forwards this bundle, which by now also holds the fetched QrcodeDetails
                    // string that OrderQrCode parses.
                    openActivity(OrderQrCode.class, bundle);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_success);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        btnOk = (Button) findViewById(R.id.btnOk);
        btnQrCode = (Button) findViewById(R.id.btnQrCode);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        tvShop = (TextView) findViewById(R.id.tvShop);
    }

    @Override
    protected void initView() {
        // btnQrCode gets no listener here; onPostExecute wires it once QrcodeDetails is in the
        // bundle.
        btnOk.setOnClickListener(listener);
        btnBack.setOnClickListener(listener);
        bundle = getIntent().getExtras();
        tvShop.setText(bundle.getString("title"));
        new loadAsyncTask().execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putAll(bundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        bundle = savedInstanceState;
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Fetches the order's QR details off the main thread and applies them to the UI in
     * onPostExecute.
     */
    class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        CommonModel common;

        public loadAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            // The request is keyed by the current user's ID and the order's ident extra.
            map.put("ident_owner", app.USER.getID());
            map.put("ident_trade", bundle.getString("ident"));
            common = HostService.CommonMethod(map, "storeTradeMaster_GetStoreTradeMaster", "QrcodeDetails");
            // Always returns true, and onPostExecute does not read the result; the outcome is
            // judged only by parsing common's return string.
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            final String res = common.getRet();
            // Stored before parsing, so OrderQrCode receives the raw reply even if parsing below
            // fails.
            bundle.putString("QrcodeDetails", common.getRet());
            // Wired before the parse, so the button is clickable even when no code label is set.
            btnQrCode.setOnClickListener(listener);
            try {
                JSONArray array = new JSONArray(res);
                // The first element's qrcode_number becomes the label. For example, a reply
                // [{"qrcode_number":"A1"}] labels the button A1. A non-array or empty reply
                // throws, and the label stays as laid out.
                strCode = array.getJSONObject(0).getString("qrcode_number");
                btnQrCode.setText(strCode);
            } catch (JSONException e) {
            }


        }
    }
}

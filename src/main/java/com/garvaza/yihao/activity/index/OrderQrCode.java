/*
 * Lists the QR codes of an order, parsed from a JSON array string in the QrcodeDetails extra,
 * under the shop title from the title extra. initView turns each element into a SampleModel
 * holding number, status text and reader, and hands the list to QrCodeAdapter. The ListView is
 * made visible only after that list is built. The back button just finishes.
 */
package com.garvaza.yihao.activity.index;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.QrCodeAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.SampleModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*********************
 * 二维码两个界面的第二个
 *******************/
public class OrderQrCode extends BaseActivity {

    private ImageButton btnBack;
    private Bundle bundle;

    private ListView mListView;
    private QrCodeAdapter mAdapter;
    /**
     * Built only when the array text is long enough; otherwise it and the adapter stay null.
     */
    private List<SampleModel> mListAll;
    private TextView tvShop;


    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnBack:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_qrcode);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        mListView = (ListView) findViewById(R.id.ListView);
        tvShop = (TextView) findViewById(R.id.tvShop);
    }

    @Override
    protected void initView() {
        bundle = getIntent().getExtras();
        tvShop.setText(bundle.getString("title"));
        JSONArray array;
        btnBack.setOnClickListener(listener);
        try {
            // Malformed QrcodeDetails text throws JSONException, which is caught and leaves the
            // list hidden.
            array = new JSONArray(bundle.getString("QrcodeDetails"));
            // Tests the length of the re-serialised array. For example, an empty array prints as
            // "[]" (2 characters) and is skipped, while an array with one object holding the three
            // keys is far longer.
            if (array.toString().length() > 5) {
                mListAll = new ArrayList<SampleModel>();
                for (int i = 0; i < array.length(); i++) {
                    SampleModel model = new SampleModel();
                    // Each element supplies qrcode_number, qrcode_status_info and
                    // qrcode_number_reader as Parm1 to Parm3. A missing key throws, and nothing is
                    // shown, not even rows already built.
                    model.setParm1(array.getJSONObject(i).getString("qrcode_number"));
                    model.setParm2(array.getJSONObject(i).getString("qrcode_status_info"));
                    model.setParm3(array.getJSONObject(i).getString("qrcode_number_reader"));
                    mListAll.add(model);
                }
                mAdapter = new QrCodeAdapter(mContext, mListAll);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The restored copy of the extras replaces the bundle after initView has already used it.
        outState.putAll(bundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        bundle = savedInstanceState;
        super.onRestoreInstanceState(savedInstanceState);
    }


}

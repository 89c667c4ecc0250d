/*
 * Shows a read-only list of name/value rows passed in through the launch extras: "cnt" caps how
 * many entries are read and "attr" holds a JSON array of objects. onCreate binds the views, then
 * initView parses the array through initListData and hands the rows to ParameterAdapter. The back
 * button only finishes the activity.
 */
package com.garvaza.yihao.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.ParameterAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.SampleModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Parameter extends BaseActivity {

    private ImageButton btnBack;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parameter);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initView() {
        btnBack.setOnClickListener(listener);
        // getExtras() is dereferenced directly, so the launching intent must carry both "cnt" and
        // "attr".
        mListView.setAdapter(new ParameterAdapter(getBaseContext(),initListData(getIntent().getExtras().getInt("cnt"), getIntent().getExtras().getString("attr"))));
    }

    private View.OnClickListener listener = new View.OnClickListener() {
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

    /**
     * Reads attr_name into parm1 and option_text into parm2 for indexes 0 to cnt-1, keeping only
     * rows whose option text is non-empty. If cnt exceeds the array length, getJSONObject throws
     * JSONException. With cnt 5 and three objects, the loop stops at index 3 and the rows kept so
     * far are returned.
     */
    private List<SampleModel> initListData(int cnt, String attr) {
        List<SampleModel> list = new ArrayList<SampleModel>();
        try {
            JSONArray array = new JSONArray(attr);
            for(int i = 0 ; i < cnt; i++){
                final SampleModel sample = new SampleModel();
                sample.setParm1(array.getJSONObject(i).getString("attr_name"));
                sample.setParm2(array.getJSONObject(i).getString("option_text"));
                if(sample.getParm2().length()>0){
                    list.add(sample);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}

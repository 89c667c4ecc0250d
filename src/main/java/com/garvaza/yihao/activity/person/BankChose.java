/*
 * Lists the payout types through BankAdapter, passing it the type currently chosen in BankCard,
 * and returns the tapped item to BankCard. A tap puts the item's id under "pos" in a result intent
 * and closes the screen. Pull-to-refresh only stops the spinner, and loading more is switched off.
 */
package com.garvaza.yihao.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.BankAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

/**
 * 提现
 *
 */
public class BankChose extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    private BankAdapter mAdapter;
    private TextView tvTitle, tvNoData;
    private ListView mListView;
    private ImageButton btnBack;
    /**
     * The caller's current type, taken from the "pos" extra; getInt gives 0 if the key is absent.
     */
    private int pos;

    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_common);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        mListView = (ListView) findViewById(R.id.ListView);
        // mSwipeLayout is not declared in this class, so it comes from the base class.
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        bundle = this.getIntent().getExtras();
        pos = bundle.getInt("pos");

        tvTitle.setText("选择提现方式");
        mSwipeLayout.setLoadNoFull(true);
        View blank = LayoutInflater.from(mContext).inflate(R.layout.list_header, null, false);
        // The header shifts list positions by one, which is why the click handler returns id
        // rather than position.
        mListView.addHeaderView(blank);
        // A blank view of the same layout is the footer; one view cannot sit in the list twice.
        mListView.addFooterView(LayoutInflater.from(mContext).inflate(R.layout.list_header, null, false));

        tvNoData.setVisibility(View.GONE);
        mSwipeLayout.setVisibility(View.VISIBLE);

        // Loading more is switched off; onLoad below is left empty.
        mSwipeLayout.setCanLoad(false);
        mAdapter = new BankAdapter(mContext, pos);
        mListView.setAdapter(mAdapter);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                Bundle bundle = new Bundle();
                // id is BankAdapter's getItemId value for the tapped row, not its list position,
                // and BankCard stores it as cardtype.
                bundle.putInt("pos", (int) id);
                it.putExtras(bundle);
                // BankCard only checks that data is non-null, so the result stays RESULT_CANCELED.
                setResult(RESULT_CANCELED, it);
                finish();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded; the refresh indicator is cleared at once.
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onLoad() {

    }
}

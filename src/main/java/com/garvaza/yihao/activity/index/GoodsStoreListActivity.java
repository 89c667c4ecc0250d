/*
 * Shows the stores that match a goods kind and major, and lets the user change the sort order,
 * refresh, or page in more results. After the views are bound, a delayed runnable polls every
 * second until the province in BaseApplication is set, then starts a full load. A full load always
 * fetches page 1 and replaces the list and adapter. Load-more fetches the next page and appends to
 * the same list. Both tasks share the page, PageOrder and filter fields, and the swipe layout's
 * load flags record whether more pages may exist.
 */
package com.garvaza.yihao.activity.index;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.PaixuListAdapter;
import com.garvaza.yihao.adapter.StoreListAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.base.BaseInterface;
import com.garvaza.yihao.model.NameModel;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品对应的店铺列表
 */
public class GoodsStoreListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private View lineBar;
    /**
     * The three sort-condition tabs. currentPos holds the index of the one that is selected, so
     * exactly one tab is highlighted at a time.
     */
    private TextView[] mConditionTexts = new TextView[3];
    private ListView mListView;
    private StoreListAdapter mAdapter;
    private PopupWindow popupWindow;
    private TextView tvNoData;
    private List<StoreListModel> mListAll;
    /**
     * Sort code passed to the store query. It comes either from orders[] through the first tab's
     * popup, or is set to 1 or 2 by the second and third tabs.
     */
    private int PageOrder =0; //排序方法

    /**
     * The last page fetched. A full load resets it to 1, and load-more raises it by one.
     */
    private int page = 1;
    private int nGoodsKind;//分类。用于店铺检索
    private int nGoodsMajor;//专业。用于店铺检索
    /**
     * Read from the "theme" extra in initView, but loadAsyncTask sets it to "" before every full
     * load, so queries always send an empty merchant name.
     */
    private String strStoreMerchant;//商家名称，用于店铺检索
    private String strStoreRange = "";//输入范围条件：用于店铺检索
    /**
     * Runs on the main thread, so the posted runnable and the AsyncTasks it starts begin from the
     * UI thread.
     */
    private Handler handler = new Handler();
    private ImageButton btnBack;
    private int currentPos = 0;

    /**
     * Maps popup row index to PageOrder. For example, tapping row 2 sends 3, and row 1 sends 0,
     * which matches the initial PageOrder.
     */
    private int[] orders = new int[]{4,0,3};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_store_list_activity);
        mContext = this;
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        lineBar = findViewById(R.id.lineBar);
        mConditionTexts[0] = (TextView) findViewById(R.id.btnCondition1);
        mConditionTexts[1] = (TextView) findViewById(R.id.btnCondition2);
        mConditionTexts[2] = (TextView) findViewById(R.id.btnCondition3);
        mListView = (ListView) findViewById(R.id.ListView);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

    }

    @Override
    protected void initView() {

        // Fall back to kind 4 and major 1 when the launching intent lacks these extras.
        nGoodsKind = getIntent().getIntExtra("kind", 4);
        nGoodsMajor = getIntent().getIntExtra("major", 1);

        strStoreMerchant = getIntent().getStringExtra("theme");
        btnBack.setOnClickListener(listener);
        // The initial highlight matches currentPos 0.
        mConditionTexts[0].setSelected(true);
        for (int i = 0; i < mConditionTexts.length; i++) {
            mConditionTexts[i].setOnClickListener(listener);
        }

        mSwipeLayout.setLoadNoFull(true);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        // Starts the province polling at once rather than loading directly, because the query
        // needs BaseApplication.DoingProvince.
        handler.postDelayed(run, 0);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    GoodsStoreListActivity.this.finish();
                    break;
                case R.id.btnCondition1:
                    // The old tab is cleared before currentPos moves. Otherwise two tabs would
                    // stay highlighted.
                    if (currentPos != 0) {
                        mConditionTexts[currentPos].setSelected(false);
                        currentPos = 0;
                    }
                    // This tab does not reload by itself. The reload happens only when a popup row
                    // is chosen.
                    showPopupWindow(lineBar);
                    mConditionTexts[currentPos].setSelected(true);
                    break;
                case R.id.btnCondition2:
                    if (currentPos != 1) {
                        mConditionTexts[currentPos].setSelected(false);
                        currentPos = 1;
                        // PageOrder changes only when switching to this tab. Tapping it again
                        // reloads with the order it already has.
                        PageOrder = 1;
                    }
                    mConditionTexts[currentPos].setSelected(true);
                    new loadAsyncTask().execute();
                    break;
                case R.id.btnCondition3:
                    if (currentPos != 2) {
                        mConditionTexts[currentPos].setSelected(false);
                        currentPos = 2;
                        PageOrder = 2;
                    }
                    mConditionTexts[currentPos].setSelected(true);
                    new loadAsyncTask().execute();
                    break;

                default:
                    break;
            }
        }
    };


    private void showPopupWindow(View parent) {
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_paixu, null);
        // The window and its adapter are built only on the first call. Later calls reshow the same
        // window, which keeps the last row selection.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getBaseContext());
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setContentView(view);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(false);

            RecyclerView recyclerViewPaixu = (RecyclerView)view.findViewById(R.id.recyclerView);
            recyclerViewPaixu.setLayoutManager(new LinearLayoutManager(getBaseContext()));

            List<NameModel> sorData = new ArrayList<>();
            NameModel sort = new NameModel();
            sort.setName("默认排序");
            sort.setIsSelected(false);
            sorData.add(sort);

            NameModel sort1 = new NameModel();
            sort1.setName("距离最近");
            // Row 1 starts selected because PageOrder starts at 0, which is orders[1].
            sort1.setIsSelected(true);
            sorData.add(sort1);

            NameModel sort2 = new NameModel();
            sort2.setName("降幅最多");
            sort2.setIsSelected(false);
            sorData.add(sort2);
            final PaixuListAdapter paixuListAdapter = new PaixuListAdapter(sorData);
            paixuListAdapter.setOnItemClickLister(new BaseInterface.OnItemClickLister<List<NameModel>>() {
                @Override
                public void onItemClick(View v, int pos, List<NameModel> data) {
                    for (int i = 0; i < data.size(); i++) {
                        if (i == pos){
                            data.get(i).setIsSelected(true);
                            // The selected row's index picks the sort code. For example, pos 2
                            // gives PageOrder = orders[2] = 3.
                            PageOrder = orders[i];
                        }else{
                            data.get(i).setIsSelected(false);
                        }
                    }
                    paixuListAdapter.notifyDataSetChanged();
                    // The first tab's label becomes the chosen row's name, so it shows the active
                    // sort.
                    mConditionTexts[0].setText(data.get(pos).getName());
                    popupWindow.dismiss();
                    new loadAsyncTask().execute();
                }
            });
            recyclerViewPaixu.setAdapter(paixuListAdapter);
        }
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(parent);
    }

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            // 等待省份信息就绪后再加载
            if (BaseApplication.DoingProvince == null) {
                // The province is still missing, so the runnable checks again in one second. This
                // repeats until the province is set or onDestroy removes the runnable.
                handler.postDelayed(run, 1000);
            } else {
                new loadAsyncTask().execute();
            }
        }
    };

    public void refresh() {
        // Goes through the same province check as the first load, instead of starting the task
        // directly.
        handler.postDelayed(run, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending poll, so no load starts after the activity is gone.
        handler.removeCallbacks(run);
    }





    /**
     * Full reload. It fetches page 1 with the current filters and PageOrder, then rebuilds the
     * list view from the result.
     */
    private class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private List<StoreListModel> list;
        public loadAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Resets the paging state, so a later load-more continues from page 2 of this new
            // query.
            strStoreMerchant = "";
            page = 1;
            list = new ArrayList<>();
            // The result replaces mListAll entirely in onPostExecute, which builds a new adapter
            // around it.
            list = HostService.storeMaster_GetStoreListByMajorFactor(BaseApplication.loc,
                    BaseApplication.DoingProvince,
                    BaseApplication.DoingCity,
                   "",
                    nGoodsKind,
                    nGoodsMajor,
                    strStoreMerchant,
                    strStoreRange ,
                    PageOrder,
                    page
                    );
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Replaces the whole list. The item click listener below reads mListAll when a row is
            // tapped, so it also sees rows appended later by load-more.
            mListAll = list;
            if (mListAll.size() > 0) {
                tvNoData.setVisibility(View.GONE);
                mSwipeLayout.setVisibility(View.VISIBLE);
                // Fewer than 10 results is taken to mean the last page, so load-more is turned
                // off. Exactly 10 or more leaves it on.
                if (mListAll.size() < 10) {
                    mSwipeLayout.setCanLoad(false);
                } else {
                    mSwipeLayout.setCanLoad(true);
                }
                mAdapter = new StoreListAdapter(GoodsStoreListActivity.this, mListAll, false,false,false);
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        StoreListModel model = mListAll.get(position);
                        Intent it = new Intent();
                        it.setClass(getBaseContext(), StoreCDetail.class);
                        // Forwards the extras this activity was launched with, plus the tapped
                        // store's id and merchant name.
                        Bundle bundle = getIntent().getExtras();
                        // The store's category is added only when major is 0.
                        if (nGoodsMajor == 0)
                            bundle.putInt("ident_category", model.getClasses());
                        bundle.putInt("ident_store", model.getID());
                        bundle.putString("merchant", model.getMerchant());
                        bundle.putBoolean("isStore", true);
                        it.putExtras(bundle);
                        startActivity(it);
                    }
                });

            } else {
                tvNoData.setText(getResources().getString(R.string.Nodata));
                tvNoData.setVisibility(View.VISIBLE);
                mSwipeLayout.setVisibility(View.GONE);
            }
            // Ends the refresh spinner in both branches, including when the result is empty.
            mSwipeLayout.setRefreshing(false);

        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs a full page-1 reload.
        new loadAsyncTask().execute();
    }

    @Override
    public void onLoad() {
        // Reaching the end of the list fetches the next page.
        new MyAsyncTask().execute();
    }

    /**
     * Load-more task. It fetches page + 1 with the same filters and sort, and appends the rows to
     * mListAll.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        List<StoreListModel> _list = new ArrayList<>();

        public MyAsyncTask() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            _list = new ArrayList<StoreListModel>();
            // The page advances before the request, and steps back below if nothing came.
            page++;
            _list = HostService.storeMaster_GetStoreListByMajorFactor(BaseApplication.loc,
                    BaseApplication.DoingProvince,
                    BaseApplication.DoingCity,
                    "",
                    nGoodsKind,
                    nGoodsMajor,
                    strStoreMerchant,
                    strStoreRange ,
                    PageOrder,
                    page
            );
            // Steps back when the page is empty, so the next attempt asks for the same number
            // again. For example, page 3 returns nothing and page goes back to 2.
            if (_list.size() == 0)
                page--;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (_list.size() > 0) {
                // Rows are appended, not replaced, and the adapter is told the data changed so it
                // redraws.
                mListAll.addAll(_list);
                mAdapter.notifyDataSetChanged();
                if (_list.size() < 10) {
                    mSwipeLayout.setCanLoad(false);
                }
            } else {
                // An empty page disables further load-more.
                mSwipeLayout.setCanLoad(false);
            }
            // Clears the loading indicator whether or not rows arrived.
            mSwipeLayout.setLoading(false);
        }
    }

}

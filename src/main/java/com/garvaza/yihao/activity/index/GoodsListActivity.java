/*
 * Shows a paged goods list, either as a plain listing or, when the launch extras set isStore, as a
 * store page with details, comments, a category list, a favourite toggle and a cart. initView
 * reads the extras and the stored cart. It then starts loadAsyncTask and loadConditionAsyncTask
 * directly or, in store mode, only after loadStoreAsyncTask succeeds. Cart edits arrive through
 * the CharaInterface callbacks and go through mHandler, which totals the cart, writes it to
 * UserDao and refreshes the labels, while broadcasts only adjust counts in the loaded list. The
 * filter drawer caches attribute groups per class in mapCondition, and btnOk turns the selection
 * into strGoodsAttrSearch for a page-1 reload.
 */
package com.garvaza.yihao.activity.index;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.login.LoginIndex;
import com.garvaza.yihao.adapter.ConditionListAdapter1;
import com.garvaza.yihao.adapter.GoodsListAdapter;
import com.garvaza.yihao.adapter.MainFoodListViewAdapter;
import com.garvaza.yihao.adapter.PaixuListAdapter;
import com.garvaza.yihao.adapter.StoreCommentAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.base.BaseInterface.OnItemClickLister;
import com.garvaza.yihao.base.CharaInterface;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.AttModel;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.NameModel;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.model.StoreCommentModel;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.model.StoreReqModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.CommonTools;
import com.garvaza.yihao.tool.Constants;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.BadgeView;
import com.garvaza.yihao.widget.CustomDialog;
import com.garvaza.yihao.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.Base64;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
public class GoodsListActivity extends BaseActivity implements CharaInterface {
    private String TAG = "ljk";
    // UI声明
    private LinearLayout lvCondition;
    private ImageButton btnBack;//返回
    private TextView tvTitle;//标题
    private TextView btnSearch1, btnSearch2;
    private ImageView imgSearch;
    private EditText etSearch;
    // 筛选按钮集合
    private TextView[] mConditionTexts = new TextView[4];
    /**
     * Index into mConditionTexts of the selected sort tab, kept between 0 and 2 by the click
     * handler so that exactly one of the first three tabs shows as selected.
     */
    private int currentPos = 0;//当前索引
    private BadgeView buyNumView;//商品右上角消息数量
    /**
     * Sum of getCount() over every cart row. mHandler recomputes it on each message and the cart
     * clear button sets it to 0; the badge, the popup counter and the checkout check all read it.
     */
    private int allBuyNum = 0;//所有商品数量
    private DrawerLayout drawer;
    private View lineBar;
    // 集合声明
    private List<StoreListModel> mListAll = new ArrayList<>();//商品集合
    /**
     * Cart rows for this store and owner as read from UserDao. changeCartCount edits it in memory,
     * and mHandler writes it back and reloads it. It is also passed to the goods query.
     */
    private List<StoreListModel> foodList;//购物车数据
    // 消息接收、跳转相关
    private ReceiveBroadCast receiveBroadCast;//购物车数据接收
    private ReceiveBroadCastClear receiveBroadCastClear;//清空购物车
    private Dialog progDialog = null; // 加载状态显示
    /**
     * True until the first loadAsyncTask result arrives, which attaches the adapter to the list
     * and sends message 0 so that the cart totals and badge get their first values.
     */
    private boolean isFirst = true;
    /**
     * Set by startCartAnimation just before setAnim reads it as the window position where the
     * flying ball starts.
     */
    private int[] start_location;
    /**
     * Read from the extras and used only to fill the QR code request model.
     */
    private boolean discount;
    /**
     * Discount on a scale of 10, where 10 means full price. Prices are multiplied by it and
     * divided by 10, so 8 turns a price of 50 into 40. loadStoreAsyncTask replaces it with the
     * store's discount.
     */
    private BigDecimal discountDecimal = new BigDecimal(10);
    private UserDao dao;
    private MainFoodListViewAdapter foodAdapter;
    private PopupWindow popupWindow;
    private CustomDialog.Builder builder;
    private BigDecimal AllPrice;
    private Button price2;
    private ImageView shopCart;
    private Context mContext;
    /**
     * ident_owner is the stored user's ID, or 0 when no user is stored. method selects the server
     * operations and is written into each cart row. The other values come from the launch extras
     * and default to 0 when there are none.
     */
    private int ident_store, ident_kind, ident_owner, ident_category, ident_classes, method, ori_pos;
    /**
     * Attribute groups per class ID, filled by loadConditionAsyncTask2. Each entry is a list of
     * groups and each group a list of options, and their selected flags are what
     * getConditionResult collects.
     */
    private Map<Integer, List<List<SampleModel>>> mapCondition = new HashMap<>();
    /**
     * The two price bounds are sent unchanged with every goods query. The search key is set by
     * btnSearch2, and the attribute filter comes from the extras or from btnOk as JSON.
     */
    private String nMinPrices = "0",
            nMaxPrices = "0",
            strGoodsSearchKey = "",
            strGoodsAttrSearch = "";
    /**
     * PageOrder is the sort code sent with the query. Its start value 4 equals orders[2], the
     * option the sort popup marks as selected at first. page is 1-based: every new query resets it
     * to 1, and load more adds 1.
     */
    private int PageOrder = 4, page = 1;
    /**
     * isHome comes from the extras and goes to the goods query. Any sort change sets it to false.
     * isStore picks between the store page and the plain list.
     */
    private boolean isHome, isStore;
    //购物车
    private TextView price;
    private RelativeLayout main_gouwuche;
    private GoodsListAdapter adapter;
    private Button myshopcar_count_btn, myshopcar_price2;
    private ListView myshopcar_listview;
    private RelativeLayout myshopcar_rl;
    private MyShopCar shopcar;
    private TextView myshopcar_price1;
    /**
     * PLUS and MINUS are also used as mHandler message codes. mHandler treats message 0 as a
     * refresh that writes nothing to the DAO.
     */
    public static final int PLUS = 1;//改变购物车数量的方式：加
    public static final int MINUS = -1;//改变购物车数量的方式：减

    private LinearLayout main_rl;//主体内容

    //评论
    private LinearLayout lvTopBar;
    private ListView mListViewComment;
    private RelativeLayout rlComment, rlChange;
    private TextView tvConditionBack, tvConditionNodata, tvCondition1Nodata, tvNoComment;
    private Button btn1, btn2, btn3, btnCancel, btnOk, btnQrCode;
    private View btnBg, line1, line2, line3;
    private ScrollView scroll3;
    private ImageView imgChange, bg;

    //点击商铺
    private TextView tvSubTitle, tvWorkTime, tvWorkPlace;
    private ToggleButton tgCollect;
    private ListView listStore;
    private ImageView img;
    private RatingBar rating;
    private View footer;
    private Button btnMore, btnLocation;

    private XRecyclerView recyclerView;
    private ConditionListAdapter1 conditionListAdapter1;
    private ConditionListAdapter2 conditionListAdapter2;

    private RecyclerView recyclerView1, recyclerView2;
    private LinearLayout lvConditionMain, lvSearch;

    private Bundle bundle;
    private List<SampleModel> mListCondion = new ArrayList<>();
    private StoreListModel model;
    private List<StoreCommentModel> mListAllComment;
    private StoreCommentAdapter adapterComment;
    private List<SampleModel> storeListAll;
    private StoreAdapter storeAdapter;
    /**
     * The sort popup item at position i sets PageOrder to orders[i]. The popup has three items, so
     * positions 0 to 2 are used.
     */
    private int[] orders = new int[]{6, 5, 4, 0};

    /**
     * ID of the class last tapped in the first filter grid. It is sent with each attribute request
     * made when an option is tapped.
     */
    private int condtion1_ident = 0;
    /**
     * Name and option of the attribute value last switched on. Both become "" when that value is
     * switched off, and both are sent with the next attribute request.
     */
    private String attr_name, attr_option;
    /**
     * Cleared in the loadConditionAsyncTask2 constructor and set again when that task finishes.
     * While it is false, option taps only show a toast, so at most one attribute request runs at a
     * time when started from the option grid.
     */
    private boolean canRequest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_list_container);
        mContext = this;
        // Shown before any loading starts. loadAsyncTask dismisses it when it finishes, and a
        // failed store read dismisses it too.
        progDialog = CustomProgressDialog.createLoadingDialog(mContext, "正在加载中...");
        progDialog.show();

        // findViewById has to run first, because initView sets listeners on the views it binds and
        // reads them.
        findViewById();
        initView();
    }

    /**
     * Binds the layout views. It also sets the listeners for the filter drawer and the search
     * buttons. The load-more footer is inflated apart from the list and is attached only when the
     * first comment page is full.
     */
    @Override
    protected void findViewById() {
        lvCondition = (LinearLayout) findViewById(R.id.lvCondition);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnSearch1 = (TextView) findViewById(R.id.btnSearch1);
        btnSearch2 = (TextView) findViewById(R.id.btnSearch2);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        etSearch = (EditText) findViewById(R.id.etSearch);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        tgCollect = (ToggleButton) findViewById(R.id.tgCollect);
        main_rl = (LinearLayout) findViewById(R.id.activity_main_rl);

        lvTopBar = (LinearLayout) findViewById(R.id.lvTopBar);
        lvSearch = (LinearLayout) findViewById(R.id.lvSearch);
        rlComment = (RelativeLayout) findViewById(R.id.rlComment);
        rlChange = (RelativeLayout) findViewById(R.id.rlChange);
        main_gouwuche = (RelativeLayout) findViewById(R.id.main_gouwuche);
        scroll3 = (ScrollView) findViewById(R.id.scroll3);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btnQrCode = (Button) findViewById(R.id.btnQrCode);

        btnBg = findViewById(R.id.btnBg);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        shopCart = (ImageView) findViewById(R.id.gouwuche_iv);
        imgChange = (ImageView) findViewById(R.id.imgChange);
        price = (TextView) findViewById(R.id.main_gouwuche_price);
        price2 = (Button) findViewById(R.id.main_gouwuche_price2);
        bg = (ImageView) findViewById(R.id.bg);

        tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
        tvWorkTime = (TextView) findViewById(R.id.tvWorkTime);
        tvWorkPlace = (TextView) findViewById(R.id.tvWorkPlace);
        tvNoComment = (TextView) findViewById(R.id.tvNoComment);
        mListViewComment = (ListView) findViewById(R.id.listview);
        listStore = (ListView) findViewById(R.id.listStore);
        img = (ImageView) findViewById(R.id.img);
        rating = (RatingBar) findViewById(R.id.rating);
        // Inflated with no parent so it can later be passed to addFooterView. btnMore is looked up
        // inside it, not in the activity layout.
        footer = LayoutInflater.from(mContext).inflate(R.layout.list_footer_loadmore, null, false);
        btnMore = (Button) footer.findViewById(R.id.btnMore);

        btnLocation = (Button) findViewById(R.id.btnLocation);

        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);

        mConditionTexts[0] = (TextView) findViewById(R.id.btnCondition1);
        mConditionTexts[1] = (TextView) findViewById(R.id.btnCondition2);
        mConditionTexts[2] = (TextView) findViewById(R.id.btnCondition3);
        mConditionTexts[3] = (TextView) findViewById(R.id.btnCondition4);
        lineBar = findViewById(R.id.lineBar);

        recyclerView1 = (RecyclerView) findViewById(R.id.recyclerView1);
        recyclerView2 = (RecyclerView) findViewById(R.id.recyclerView2);

        lvConditionMain = (LinearLayout) findViewById(R.id.lvConditionMain);
        tvConditionNodata = (TextView) findViewById(R.id.tvConditionNodata);
        tvCondition1Nodata = (TextView) findViewById(R.id.tvCondition1Nodata);
        tvConditionBack = (TextView) findViewById(R.id.tvConditionBack);

        tvConditionBack.setOnClickListener(listener);
        tvConditionNodata.setOnClickListener(listener);

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(listener);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(listener);

        btnSearch1.setOnClickListener(listener);
        btnSearch2.setOnClickListener(listener);
    }

    /**
     * Reads the launch extras and the stored user and cart, sets up the badge, receivers and paged
     * list, then picks a mode. Plain mode starts both list loads now. Store mode starts
     * loadStoreAsyncTask, which starts them after the store details arrive.
     */
    @Override
    protected void initView() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            method = bundle.getInt("method");
            ident_store = bundle.getInt("ident_store");
            ident_kind = bundle.getInt("ident_kind");
            ident_category = bundle.getInt("ident_category");
            ident_classes = bundle.getInt("ident_classes");
            ori_pos = bundle.getInt("ori_pos");
            discount = bundle.getBoolean("discount");

            isStore = bundle.getBoolean("isStore");
            strGoodsAttrSearch = bundle.getString("strGoodsAttrSearch");
            isHome = bundle.getBoolean("isHome");
        }

        dao = new UserDao(mContext);
        UserModel user = dao.UserFind();
        // An owner of 0 means nobody is logged in. The favourite toggle and checkout send the user
        // to LoginIndex in that case.
        ident_owner = user != null ? user.getID() : 0;

        lvCondition.setOnClickListener(listener);
        btnBack.setOnClickListener(listener);

        mConditionTexts[3].setOnClickListener(listener);
        imgSearch.setOnClickListener(listener);

        bundle = getIntent().getExtras();

        // The sort tab starts selected, which matches currentPos starting at 0.
        mConditionTexts[0].setSelected(true);

        for (int i = 0; i < mConditionTexts.length; i++) {
            mConditionTexts[i].setOnClickListener(listener);
        }

        // Loads the stored cart before the first query, because loadAsyncTask sends foodList to
        // the server and mHandler totals it.
        foodList = dao.GoodsGetAll(ident_store, ident_owner, -1);

        price2.setText("请选择");
        // The badge sits on the cart icon and stays hidden until showCartCnt sets its text and
        // shows it.
        buyNumView = new BadgeView(mContext, shopCart);//在商品这个标签设置通知数量
        buyNumView.setTextColor(Color.WHITE);
        buyNumView.setBackgroundResource(R.drawable.ball_yellow);
        buyNumView.setTextSize(12);


        shopCart.setOnClickListener(listener);
        price2.setOnClickListener(listener);
        btnBack.setOnClickListener(listener);
        tgCollect.setOnClickListener(listener);

        btn1.setOnClickListener(listener);
        btn2.setOnClickListener(listener);
        btn3.setOnClickListener(listener);
        btnBg.setOnClickListener(listener);

        // Both receivers are registered here and unregistered in onDestroy. Adding or removing one
        // needs the matching change in both places.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.CharaFragment");
        registerReceiver(receiveBroadCast, filter);

        receiveBroadCastClear = new ReceiveBroadCastClear();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.CharaFragmentClear");
        registerReceiver(receiveBroadCastClear, filter1);

        // An offset of 0 adds no spacing, because SpaceItemDecoration leaves every item rect
        // unchanged.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0));
        // A grid with one span lays the goods out as a single column.
        GridLayoutManager manager = new GridLayoutManager(getBaseContext(), 1);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        // Pull to refresh goes back to page 1. Load more asks for the next page. loadAsyncTask
        // checks page == 1 to decide whether to replace the list or append to it.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                new loadAsyncTask().execute();
            }

            @Override
            public void onLoadMore() {
                page++;
                new loadAsyncTask().execute();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Half the screen width after taking away a 16dp margin. For example, with 1080 px and
        // dip2px(16) = 48, the result is (1080 - 48) / 2 = 516 px, used for both width and height.
        int width = (dm.widthPixels - CommonTools.dip2px(getBaseContext(), 16)) / 2;
        adapter = new GoodsListAdapter(this, new LinearLayout.LayoutParams(width, width), ident_owner, isStore);
        // Plain mode: the title comes from the extras, the store bar, favourite toggle and cart
        // bar are hidden, and tapping a goods item opens GoodsStoreListActivity with the launch
        // extras plus that item's fields.
        if (!isStore) {
            tvTitle.setText(bundle.getString("title"));
            lvTopBar.setVisibility(View.GONE);
            tgCollect.setVisibility(View.GONE);
            main_gouwuche.setVisibility(View.GONE);

            adapter.setOnItemClickLister(new OnItemClickLister<List<StoreListModel>>() {
                @Override
                public void onItemClick(View v, int pos, List<StoreListModel> data) {
                    StoreListModel model = data.get(pos);
                    Intent it = new Intent();
                    it.setClass(getBaseContext(), GoodsStoreListActivity.class);

                    Bundle bundle = getIntent().getExtras();
                    bundle.putInt("kind", ident_kind);
                    bundle.putInt("ident_category", ident_category);
                    bundle.putInt("major", model.getSupporID());
                    bundle.putString("theme", model.getTheme());
                    bundle.putString("title", model.getMerchant());
                    bundle.putBoolean("list", true);

                    bundle.putString("leftTitle", tvTitle.getText().toString());
                    bundle.putInt("ident_goods", model.getID());
                    bundle.putInt("ident_specs", model.getSpecID());
                    bundle.putInt("ident_goods", model.getID());
                    bundle.putInt("pos", model.getPostion());
                    bundle.putBoolean("jxs", bundle.getBoolean("jxs"));

                    bundle.putInt("ident_classes", ident_classes);
                    bundle.putString("strGoodsAttrSearch", strGoodsAttrSearch);
                    bundle.putDouble("discountDecimal", discountDecimal.doubleValue());
                    it.putExtras(bundle);
                    // Request code 10. onActivityResult does not check it and switches on the
                    // result code instead, reacting to 10.
                    startActivityForResult(it, 10);
                }
            });

            new loadAsyncTask().execute();
            new loadConditionAsyncTask().execute();

        } else {
            // Store mode shows the store tab bar, the favourite toggle and the cart bar. A tapped
            // item opens StoreCDetail with a fresh bundle, and its list position is sent as pos so
            // the result can update that row.
            lvTopBar.setVisibility(View.VISIBLE);
            tgCollect.setVisibility(View.VISIBLE);
            main_gouwuche.setVisibility(View.VISIBLE);
            new loadStoreAsyncTask().execute();

            adapter.setOnItemClickLister(new OnItemClickLister<List<StoreListModel>>() {
                @Override
                public void onItemClick(View v, int pos, List<StoreListModel> data) {
                    StoreListModel model = data.get(pos);
                    Intent it = new Intent();
                    it.setClass(getBaseContext(), StoreCDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("ident_store", ident_store);
                    bundle.putInt("ident_category", ident_category);
                    bundle.putString("merchant", model.getMerchant());
                    bundle.putInt("ident_goods", model.getID());
                    bundle.putInt("ident_specs", model.getSpecID());
                    bundle.putInt("pos", pos);
                    bundle.putInt("method", method);
                    bundle.putDouble("discountDecimal", discountDecimal.doubleValue());
                    // jxs is read from the activity's launch extras, not from the new bundle built
                    // above.
                    bundle.putBoolean("jxs", GoodsListActivity.this.bundle.getBoolean("jxs"));
                    it.putExtras(bundle);
                    startActivityForResult(it, 10);
                }
            });
        }

    }

    /**
     * Finds the first selected class in mListCondion, stores its ID in ident_classes, and collects
     * every selected option of that class's cached groups as AttModel, with Parm2 as name and
     * Parm1 as option. For example, groups [[a*, b], [c*]] give two models. The list is empty when
     * no class is selected or none of its groups are cached. The ident_classes change also affects
     * the next goods query.
     */
    private List<AttModel> getConditionResult() {
        List<AttModel> result = new ArrayList<>();
        for (int j = 0; j < mListCondion.size(); j++) {
            if (mListCondion.get(j).isSelected()) {
                ident_classes = mListCondion.get(j).getID();
                List<List<SampleModel>> list = mapCondition.get(mListCondion.get(j).getID());
                if (list != null) {
                    for (int m = 0; m < list.size(); m++) {
                        for (int n = 0; n < list.get(m).size(); n++) {
                            if (list.get(m).get(n).isSelected()) {
                                AttModel model = new AttModel();
                                model.setAttr_name(list.get(m).get(n).getParm2());
                                model.setAttr_options(list.get(m).get(n).getParm1());
                                result.add(model);
                            }
                        }
                    }
                }
                // Stops at the first selected class. The class grid's click handler clears the
                // others anyway, so there is at most one.
                break;
            }
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiveBroadCast);
        unregisterReceiver(receiveBroadCastClear);
    }

    /**
     * Only result code 10 with data is handled. The cart is reloaded from the DAO, message 0
     * refreshes the totals without DAO writes, and the returned count is put on the row at the
     * returned pos, which defaults to 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (resultCode) {
                case 10:
                    foodList = dao.GoodsGetAll(ident_store, ident_owner, -1);
                    // The message is handled later on the main thread, so the row count set below
                    // is already in place when the totals are recomputed.
                    mHandler.sendEmptyMessage(0);

                    int pos = data.getIntExtra("pos", 0);
                    mListAll.get(pos).setCount(data.getIntExtra("count", 0));

                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 动态生成一个移动的布局
     */
    private ViewGroup anim_mask_layout;//动画层

    /**
     * Adds a full-screen, transparent LinearLayout on top of the window's decor view and returns
     * it. Each call adds a new layer, and setAnim calls it once per animation.
     */
    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(0);
        animLayout
                .setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 添加view到动画层
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        // Places the view at the given window coordinates by using them as left and top margins,
        // then returns the same view. The view must already be inside the layer so the margins
        // take effect.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Flies a ball from start_location towards the cart. The X move is linear and the Y move
     * accelerates, so together they trace a curve. For example, start (600, 900), cart top 1700
     * and 80dp = 240 px give endX = -360 and endY = 800. When it ends, the ball is hidden and the
     * badge is refreshed.
     */
    private void setAnim(final View v) {

        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);
        final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);//设置加入购物车动画图标的位置
        int[] end_location = new int[2];
        shopCart.getLocationInWindow(end_location);//设置购物车动画执行的终点位置

        // The X target ignores the cart position: subtracting the start X first lands the ball
        // 80dp from the left edge of the window.
        int endX = 0 - start_location[0] + CommonTools.dip2px(mContext, 80);// 动画位移的X坐标
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);

        translateAnimationX.setFillAfter(true);

        // With false, each child animation keeps its own interpolator. One shared interpolator
        // would make the path a straight line.
        AnimationSet set = new AnimationSet(false);

        // The set does not keep its end state. The ball is hidden in onAnimationEnd instead, so
        // nothing stays drawn on the layer.
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(300);//动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                showCartCnt();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 显示购物车数量
     */
    private void showCartCnt() {
        // Writes the current allBuyNum into the badge and shows it. mHandler calls it only when
        // the count is above 0, and every cart animation end calls it too.
        if (buyNumView != null) {
            buyNumView.setText("" + allBuyNum);//添加数量到消息通知上
            buyNumView
                    .setBadgePosition(2);
            buyNumView.show();
        }
    }

    /**
     * 排序弹框
     *
     * @param parent
     */
    private void showPopupWindow(View parent) {
        // Builds the sort popup on the first call only and reuses it after that, so the view
        // inflated on later calls goes unused. Picking an item marks it, sets PageOrder from
        // orders, copies its name onto the sort tab and reloads page 1.
        View view = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.pop_paixu, null);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(getBaseContext());
            popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(view);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(false);

            RecyclerView recyclerViewPaixu = (RecyclerView) view.findViewById(R.id.recyclerView);
            recyclerViewPaixu.addItemDecoration(new SpaceItemDecoration3(getResources()
                    .getDimensionPixelOffset(R.dimen.line_height)));
            recyclerViewPaixu.setLayoutManager(new LinearLayoutManager(getBaseContext()));

            List<NameModel> sorData = new ArrayList<>();
            NameModel sort = new NameModel();
            sort.setName("默认排序");
            sort.setIsSelected(false);
            sorData.add(sort);

            sort = new NameModel();
            sort.setName("价格由高到低");
            sort.setIsSelected(false);
            sorData.add(sort);

            sort = new NameModel();
            sort.setName("价格由低到高");
            // Preselected to match the starting PageOrder of 4, which is orders[2].
            sort.setIsSelected(true);
            sorData.add(sort);

            final PaixuListAdapter paixuListAdapter = new PaixuListAdapter(sorData);
            paixuListAdapter.setOnItemClickLister(new OnItemClickLister<List<NameModel>>() {
                @Override
                public void onItemClick(View v, int pos, List<NameModel> data) {
                    for (int i = 0; i < data.size(); i++) {
                        if (i == pos) {
                            data.get(i).setIsSelected(true);
                            // The list position picks the sort code through orders, and the list
                            // reloads from page 1.
                            PageOrder = orders[i];
                        } else {
                            data.get(i).setIsSelected(false);
                        }
                    }
                    paixuListAdapter.notifyDataSetChanged();
                    mConditionTexts[0].setText(data.get(pos).getName());
                    popupWindow.dismiss();
                    progDialog.show();
                    isHome = false;
                    page = 1;
                    new loadAsyncTask().execute();
                }

            });

            recyclerViewPaixu.setAdapter(paixuListAdapter);
        }


        // Shown as a drop-down under the view passed in, which the sort tab passes as lineBar.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(parent);
    }

    /**
     * 加入购物车接口回调
     */
    @Override
    public void changeCartCount(int count, StoreListModel model) {
        // Callback used by the adapters that receive this activity as CharaInterface. The row with
        // the same ID and spec ID gets the new count, or is deleted from the DAO and the list when
        // the count is 0. A model not yet in the cart is appended as it is. A nonzero count is
        // then posted to mHandler as the message code, so PLUS and MINUS trigger DAO writes and
        // label updates.
        boolean isChild = false;
        for (Iterator<StoreListModel> iterator = foodList.iterator(); iterator.hasNext(); ) {
            StoreListModel foodModel = iterator.next();

            if (foodModel.getID() == model.getID()
                    && foodModel.getSpecID() == model.getSpecID()) {//首先去更改对象
                isChild = true;

                if (model.getCount() == 0) {
                    dao.GoodsClearSingle(foodModel.getID(), foodModel.getSpecID(), ident_owner);
                    iterator.remove();
                } else {
                    foodModel.setCount(model.getCount());//有的对象，去修改
                }
            }
        }

        // Appended even when its count is 0. mHandler then writes it to the DAO as a new row.
        if (!isChild) {
            foodList.add(model);
        }

        // Count 0 posts nothing. The list changes above then show only on the next mHandler
        // message.
        if (count != 0) {
            mHandler.sendEmptyMessage(count);
        }
    }

    /**
     * Saves where the tap happened and animates a new ball ImageView from there to the cart.
     */
    @Override
    public void startCartAnimation(int[] startLocation) {
        start_location = startLocation;
        ImageView buyImg = new ImageView(mContext);
        buyImg.setImageResource(R.drawable.ball);// 设置buyImg的图片
        setAnim(buyImg);//开始执行动画
    }

    /**
     * Replaces the class grid with the attribute groups of one class. An empty list shows the
     * no-data label. Otherwise a new ConditionListAdapter2 is built on each call. tvConditionBack
     * and tvConditionNodata both go back to the class grid.
     */
    private void showCondition(List<List<SampleModel>> datas) {
        lvConditionMain.setVisibility(View.GONE);
        tvConditionBack.setVisibility(View.VISIBLE);
        if (datas.size() == 0) {
            tvConditionNodata.setVisibility(View.VISIBLE);
        } else {
            recyclerView2.setVisibility(View.VISIBLE);
            conditionListAdapter2 = new ConditionListAdapter2();
            conditionListAdapter2.setDatas(datas);
            LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
            manager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView2.setLayoutManager(manager);
            recyclerView2.setAdapter(conditionListAdapter2);
        }
    }

    /**
     * Each row is one attribute group: its title comes from the first option's Parm2, and it holds
     * a nested three-column grid of options. The outer list is the one cached in mapCondition, so
     * selected flags set here are what getConditionResult reads later.
     */
    public class ConditionListAdapter2 extends RecyclerView.Adapter<ConditionListAdapter2.Holder> implements View.OnClickListener {
        private List<List<SampleModel>> datas;//集合

        public ConditionListAdapter2() {
        }

        public void setDatas(List<List<SampleModel>> mDatas) {
            this.datas = mDatas;
        }

        public List<List<SampleModel>> getDatas() {
            return datas;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.condition_item2, parent, false);
            Holder holder = new Holder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Rows whose group is empty get nothing bound.
            List<SampleModel> list = datas.get(position);
            if (list.size() > 0) {
                holder.tvPart.setText(list.get(0).getParm2());
                holder.tvPart.setTag(position);

                GridLayoutManager manager = new GridLayoutManager(holder.itemView.getContext(), 3);
                final ConditionListAdapter1 conditionListAdapter = new ConditionListAdapter1();
                conditionListAdapter.setDatas(list);//数据绑定
                holder.recyclerView.setLayoutManager(manager);
                holder.recyclerView.setAdapter(conditionListAdapter);
                conditionListAdapter.setOnItemClickLister(new OnItemClickLister<List<SampleModel>>() {
                    @Override
                    public void onItemClick(View v, int pos, List<SampleModel> data) {
                        // Single choice inside one group: tapping the selected option clears it,
                        // and tapping another one selects it alone. The attributes for the current
                        // class are then requested again with all current selections. The response
                        // replaces the cached groups for that class and rebuilds the panel.
                        if (canRequest) {
                            for (int i = 0; i < data.size(); i++) {
                                if (i != pos) {
                                    data.get(i).setSelected(false);
                                } else {
                                    if (data.get(pos).isSelected()) {
                                        data.get(pos).setSelected(false);
                                        attr_name = attr_option = "";
                                    } else {
                                        data.get(pos).setSelected(true);
                                        attr_name = data.get(pos).getParm2();
                                        attr_option = data.get(pos).getParm1();
                                    }
                                }
                            }

                            new loadConditionAsyncTask2(condtion1_ident, getConditionResult()).execute();
                        } else
                            Toast.makeText(getBaseContext(), "数据请求中，请耐心等待", Toast.LENGTH_SHORT).show();

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Refreshes the row whose position is stored in the tapped view's tag. onBindViewHolder
         * stores that position on the group title.
         */
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            notifyItemChanged(pos);
        }

        public class Holder extends RecyclerView.ViewHolder {
            private TextView tvPart;
            private RecyclerView recyclerView;

            public Holder(View itemView) {
                super(itemView);
                tvPart = (TextView) itemView.findViewById(R.id.tvPart);
                recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            }
        }
    }

    //筛选数据
    public class loadConditionAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Picks the server operation: method 1 uses the discount list, otherwise a true jxs
            // extra uses the kind list, and anything else uses the default. The reply replaces
            // mListCondion, which getConditionResult also reads.
            String operation = "storeKindMaster_GetGoodsClassesListByStoreMajor";
            if (method == 1) operation = "storeKindMaster_GetGoodsClassesListByStoreDiscount";
            else {
                if (bundle.getBoolean("jxs")) operation = "storeKindMaster_GetGoodsClassesListByStoreKind";
            }

            mListCondion = HostService.GetGoodsClassesListByStore(operation, ident_store, ident_kind,
                    ident_category, BaseApplication.DoingProvince, BaseApplication.DoingCity, "");
            return true;
        }

        /**
         * Fills the class grid with three columns. Tapping a class switches its selection and
         * clears the others. When method is 0 and jxs is false, the tap also shows that class's
         * attribute groups, fetched once and then taken from mapCondition. With no classes, the
         * grid is replaced by a no-data label.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mListCondion.size() > 0) {
                GridLayoutManager manager = new GridLayoutManager(getBaseContext(), 3);
                conditionListAdapter1 = new ConditionListAdapter1();
                conditionListAdapter1.setDatas(mListCondion);//数据绑定
                recyclerView1.setLayoutManager(manager);
                recyclerView1.setAdapter(conditionListAdapter1);
                conditionListAdapter1.setOnItemClickLister(new OnItemClickLister<List<SampleModel>>() {
                    @Override
                    public void onItemClick(View v, int pos, List<SampleModel> data) {
                        if (mListAll != null) {
                            for (int i = 0; i < data.size(); i++) {
                                if (i == pos) {
                                    data.get(i).setSelected(!data.get(i).isSelected());
                                } else {
                                    data.get(i).setSelected(false);
                                }
                            }

                            condtion1_ident = data.get(pos).getID();
                            // Attribute groups are offered only in this mode. In other modes a
                            // class tap only changes the selection, which btnOk and
                            // getConditionResult still turn into ident_classes.
                            if (method == 0 && !bundle.getBoolean("jxs")) {
                                if (mapCondition.get(data.get(pos).getID()) == null) {
                                    new loadConditionAsyncTask2(condtion1_ident, new ArrayList<AttModel>()).execute();
                                } else {
                                    showCondition(mapCondition.get(condtion1_ident));
                                }
                            }

                            // Sets the same list again and redraws it so the changed selection
                            // shows.
                            conditionListAdapter1.setDatas(data);
                            conditionListAdapter1.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                recyclerView1.setVisibility(View.GONE);
                tvCondition1Nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the attribute groups of one class, together with the selected options and the last
     * toggled option. The result is cached under that class ID and shown.
     */
    public class loadConditionAsyncTask2 extends AsyncTask<Void, Void, Boolean> {
        private List<List<SampleModel>> list;
        private int ident;
        private List<AttModel> attModelList;

        public loadConditionAsyncTask2(int ident, List<AttModel> attModelList) {
            this.ident = ident;
            this.attModelList = attModelList;
            // Runs on the caller's thread before execute, so a second tap in the option grid is
            // refused at once, not after the background work starts.
            canRequest = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Category comes from the launch extras, not the ident_category field, so the store
            // category list does not affect it.
            list = HostService.GetGoodsAttrOptByClassesFilter("storeGoodsDtl_GetGoodsAttrOptByClassesMajorFilter", ident_kind, bundle.getInt("ident_category"),
                    ident, ident_store, BaseApplication.DoingProvince, BaseApplication.DoingCity, "", attr_name,
                    attr_option, attModelList);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mapCondition.put(ident, list);
            showCondition(list);
            canRequest = true;
        }
    }

    /**
     * Reacts to "com.CharaFragmentClear" with a clear extra of "clear" by setting every loaded
     * goods item's count to 0 and redrawing. The cart popup's clear button sends this same
     * broadcast, so this activity also receives its own clear.
     */
    class ReceiveBroadCastClear extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("clear");
            if ("clear".equals(message) && mListAll != null) {

                StoreListModel goods;
                for (Iterator<StoreListModel> iter = mListAll.iterator(); iter.hasNext(); ) {
                    goods = iter.next();
                    if (goods != null) {
                        goods.setCount(0);
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * 接收fragment传来的值
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        /**
         * Sets the count of one loaded goods item from the broadcast. A missing bundle or a
         * position outside mListAll is ignored, and a missing count sets 0. Only the displayed
         * list changes; foodList and the DAO are not touched.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null || mListAll == null) {
                return;
            }
            int fposition = bundle.getInt("fposition");
            if (fposition < 0 || fposition >= mListAll.size()) {
                return;
            }
            StoreListModel model = mListAll.get(fposition);
            if (model != null) {
                model.setCount(bundle.getInt("count"));
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists the store's categories from storeListAll and marks the entry whose ID equals
     * ident_category. getItem and getItemId return placeholders, so the click handler reads
     * storeListAll by position.
     */
    private class StoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return storeListAll.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.store_detail_qx_item, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            SampleModel model = storeListAll.get(position);
            holder.text1.setText(model.getParm1());
            if (model.getID() == ident_category) {
                holder.img.setImageResource(R.drawable.icon_gou1);
            } else {
                holder.img.setImageResource(R.drawable.back_white);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView text1;

        }
    }

    /**
     * Fetches the store details and the first comments page off the main thread, then fills the
     * store page. Only on success does it start the goods and class loads. That order lets method
     * and discountDecimal be updated from the store before loadAsyncTask reads them.
     */
    public class loadStoreAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            model = HostService.GetStoreMaster(ident_store, ident_owner);
            mListAllComment = HostService.GetTradeRatingListByStoreGoods(ident_store, 0, 1, 4);//得到所有评论
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure the loading dialog is closed and nothing else loads, so the goods list
            // stays empty.
            if (model == null || !model.Success()) {
                Toast.makeText(getApplication(), "读取店铺详情失败啦！", Toast.LENGTH_SHORT).show();
                progDialog.dismiss();
            } else {
                tvTitle.setText(model.getMerchant());
                tvSubTitle.setText(model.getMerchant());
                //图片
                try {
                    JSONArray array = new JSONArray(model.getImgUri());
                    // Only the first image's thumbnail is shown, and only when the array and its
                    // first object are both non-empty. Tapping the image then opens all images in
                    // PhotoViewActivity.
                    if (array.length() > 0 && array.getJSONObject(0).length() > 0) {
                        ImageLoader.getInstance().displayImage(array.getJSONObject(0).getString("photo_thumbnail_path"), img, Constants.options3);
                        img.setOnClickListener(listener);
                    }

                    // The loop runs getCategoryCount() times, not array.length(). A JSONException,
                    // such as an index past the array, skips the rest of this block: the category
                    // list gets no adapter, but the fields below are still filled.
                    array = new JSONArray(model.getCategoryDetails());
                    storeListAll = new ArrayList<SampleModel>();
                    for (int i = 0; i < model.getCategoryCount(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Inside this loop the name model means the new SampleModel, not the store
                        // field.
                        SampleModel model = new SampleModel();
                        model.setID(object.getInt("ident"));
                        model.setParm1(object.getString("classes_name"));
                        model.setParm2(object.getString("classes_remark"));

                        storeListAll.add(model);
                    }
                    storeAdapter = new StoreAdapter();
                    listStore.setAdapter(storeAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //评分
                rating.setRating(model.getScore().floatValue() == 0.0F ? 5.0F : model.getScore().floatValue());
                tgCollect.setChecked(model.getIsCollect());
                tgCollect.setOnClickListener(listener);
                //营业时间
                tvWorkTime.setText(model.getWorkBegin() + "~" + model.getWorkEnd());
                // The three location parts and the address are joined with no separator.
                tvWorkPlace.setText(model.getLoc1() + model.getLoc2() + model.getLoc3() + model.getLocate());

                //评论
                if (mListAllComment.size() == 0) {
                    tvNoComment.setVisibility(View.VISIBLE);
                } else {
                    // The footer is added only when the first page of 4 comments is full and no
                    // footer is attached yet, so repeated loads never stack footers.
                    if (mListAllComment.size() >= 4 && mListViewComment.getFooterViewsCount() == 0) {
                        mListViewComment.addFooterView(footer);
                        tvNoComment.setVisibility(View.GONE);
                    }
                }
                adapterComment = new StoreCommentAdapter(mContext, mListAllComment);
                mListViewComment.setAdapter(adapterComment);
                btnMore.setOnClickListener(listener);

                btnLocation.setOnClickListener(listener);

                imgChange.setOnClickListener(listener);
                btnQrCode.setOnClickListener(listener);

                // A store discount of 0 or 10 leaves the launch values. Any other value, such as
                // 8, switches method to 1 and makes discountDecimal 8, so listed and cart prices
                // become 80%.
                if (model.getDiscount() > 0 && model.getDiscount() != 10) {
                    method = 1;
                    discountDecimal = new BigDecimal(model.getDiscount());
                }
                tgCollect.setVisibility(View.VISIBLE);
                listStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a category returns to the caller with result code 100. The
                        // launch extras go back with the new category, class 0 and an empty
                        // attribute filter, and this screen closes.
                        bundle.putInt("ident_category", storeListAll.get(position).getID());
                        bundle.putInt("ident_classes", 0);
                        bundle.putString("strGoodsAttrSearch", "");
                        setResult(100, new Intent().putExtras(bundle));
                        finish();
                    }
                });

                new loadAsyncTask().execute();
                new loadConditionAsyncTask().execute();

            }
        }
    }

    /**
     * Each message resets the totals and walks the cart. It stamps each row with the merchant, the
     * kind, category and class from the extras, and method. It adds count × price × discount / 10
     * to AllPrice and the count to allBuyNum. For messages other than 0, it also writes each row
     * to the DAO. The cart is then reloaded and the labels updated according to the message code.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StoreListModel foodModel;
            AllPrice = new BigDecimal(0);
            allBuyNum = 0;

            for (Iterator<StoreListModel> activityIterator = foodList.iterator(); activityIterator.hasNext(); ) {
                foodModel = activityIterator.next();

                foodModel.setMerchant(model != null ? model.getMerchant() : "");
                foodModel.setKind(bundle.getInt("ident_kind"));
                foodModel.setCategoryID(bundle.getInt("ident_category"));
                foodModel.setClasses(bundle.getInt("ident_classes"));
                foodModel.setCartType(method);

                //以下操作都是为了计算商品金额
                AllPrice = AllPrice.add(new BigDecimal(foodModel.getCount()).multiply(new BigDecimal(foodModel.getPrice()).multiply(discountDecimal).divide(new BigDecimal(10))));
                allBuyNum = allBuyNum + foodModel.getCount();// 购物车总数量

                StoreListModel stored = dao.GoodsFind(ident_store, foodModel.getID(), foodModel.getSpecID(), ident_owner);
                // A row already stored is updated only when its count changed, and a missing row
                // is added. Message 0 skips both branches' writes, so it only recomputes.
                if (stored != null && msg.what != 0) {
                    if (stored.getCount() != foodModel.getCount()) {
                        dao.GoodsUpdate(foodModel, discountDecimal, ident_owner);
                    }
                } else {
                    if (msg.what != 0) {
                        dao.GoodsAdd(foodModel, discountDecimal, ident_owner);
                    }
                }
            }
            // Reload the cart from the DAO after the writes, so the list below reflects stored
            // rows rather than the in-memory copies changed by changeCartCount().
            foodList = dao.GoodsGetAll(ident_store, ident_owner, -1);

            // Rounds half up to cents, so 30.125 becomes 30.13.
            AllPrice = AllPrice.setScale(2, BigDecimal.ROUND_HALF_UP);

            // PLUS always shows a price and the finished label. MINUS picks between a price and
            // "cart empty" by allBuyNum, then resizes the open cart popup's list: hidden when
            // empty, 360dp at 8 or more rows, and wrapped below 8.
            switch (msg.what) {
                case PLUS: // 加
                    price.setText("¥\t" + AllPrice.toString());
                    price2.setText("选完了");
                    if (myshopcar_price2 != null) {
                        myshopcar_price2.setText("选完了");
                        myshopcar_count_btn.setText(String.valueOf(allBuyNum));
                        myshopcar_price1.setText("¥\t" + AllPrice.toString());
                    }
                    break;
                case 0:
                    // The badge is shown only when something is in the cart. With 0 it keeps its
                    // earlier state.
                    if (allBuyNum > 0) {
                        showCartCnt();
                    }
                // Case 0 has no break on purpose. After showing the badge it falls into the MINUS
                // branch, so the first refresh also sets the price labels.
                case MINUS: // 减
                    price.setText("¥\t" + AllPrice.toString());
                    if (allBuyNum > 0) {
                        price2.setText("选完了");
                        if (myshopcar_price2 != null) {
                            myshopcar_price2.setText("选完了");
                            myshopcar_count_btn.setText(String.valueOf(allBuyNum));
                            myshopcar_price1.setText("¥\t" + AllPrice.toString());
                        }
                    } else {
                        price.setText("购物车是空的");
                        price2.setText("请选择");
                        if (myshopcar_price2 != null) {
                            myshopcar_price2.setText("请选择");
                            myshopcar_count_btn.setText(String.valueOf(allBuyNum));
                            myshopcar_price1.setText("¥\t" + AllPrice.toString());
                        }
                    }
                    // foodAdapter is set the first time the cart popup opens. From then on, the
                    // myshopcar views are those of the last popup created.
                    if (foodAdapter != null) {
                        myshopcar_count_btn.setText(String.valueOf(allBuyNum));
                        if (foodList.size() == 0) {
                            myshopcar_rl.setVisibility(View.GONE);
                            ViewGroup.LayoutParams params = myshopcar_listview.getLayoutParams();
                            params.height = 0;
                            myshopcar_listview.setLayoutParams(params);

                            myshopcar_price1.setText("购物车是空的");
                            myshopcar_price1.setTextColor(getResources().getColor(R.color.color2));
                        } else if (foodList.size() >= 8) {
                            ViewGroup.LayoutParams params = myshopcar_listview.getLayoutParams();
                            params.height = CommonTools.dip2px(mContext, 360);
                            myshopcar_listview.setLayoutParams(params);

                        } else if (foodList.size() < 8) {
                            ViewGroup.LayoutParams params = myshopcar_listview.getLayoutParams();
                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            myshopcar_listview.setLayoutParams(params);
                        } else {
                            myshopcar_price1.setText("¥\t" + AllPrice.toString());

                        }
                        foodAdapter.setData(foodList);
                        foodAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds the store to favourites or removes it, chosen by the toggle state when the task is
     * built, which is after the tap flipped it. This method field hides the activity's method
     * field inside the task.
     */
    private class collectAsyncTask extends AsyncTask<Void, Void, Boolean> {
        String method;
        CommonModel common;

        public collectAsyncTask() {
            if (tgCollect.isChecked()) {
                method = "storeFavorites_AddStoreToFavorites";
            } else {
                method = "storeFavorites_RemoveStoreFromFavorites";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, Object> map = new HashMap();
            map.put("ident_owner", ident_owner);
            map.put("ident_store", ident_store);
            common = HostService.CommonMethod(map, method);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Shows the result. On failure the server's error text is shown, but the toggle is not
            // turned back.
            if (common.Success()) {
                if (tgCollect.isChecked()) {
                    Toast.makeText(GoodsListActivity.this, "添加收藏", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplication(), "取消收藏", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
            }
            // Enables the toggle again, which the click handler disabled so that the taps do not
            // overlap.
            tgCollect.setEnabled(true);
        }
    }


    /**
     * One click handler for the activity's views, chosen by view ID. Several cases add values to
     * the launch extras in bundle and pass them on, so those keys build up over the activity's
     * life.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.img:
                    // Opens the photo viewer at index 0 with the store's image JSON.
                    bundle.putInt("ID", 0);
                    bundle.putString("photos", model.getImgUri());
                    it.setClass(getApplication(), PhotoViewActivity.class);
                    it.putExtras(bundle);
                    startActivity(it);
                    break;
                case R.id.btnMore:
                    bundle.putString("title", "评价");
                    it.setClass(getApplication(), StoreMoreComment.class);
                    it.putExtras(bundle);
                    startActivity(it);
                    break;
                case R.id.tgCollect:
                    // Only a logged-in owner can change favourites. Otherwise the login screen
                    // opens.
                    if (ident_owner != 0) {
                        tgCollect.setEnabled(false);
                        new collectAsyncTask().execute();
                    } else {
                        it.setClass(getApplication(), LoginIndex.class);
                        startActivity(it);
                    }
                    break;
                case R.id.imgSearch:
                    etSearch.setFocusableInTouchMode(true);
                    etSearch.setFocusable(true);
                    etSearch.requestFocus();
                    // Switches the search bar between shown and hidden, and moves focus into the
                    // search field.
                    lvSearch.setVisibility(lvSearch.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                    break;
                // btnSearch1 searches stores in StoreSearchListActivity. btnSearch2 filters this
                // goods list by the same text and reloads page 1.
                case R.id.btnSearch1:
                    it.setClass(getBaseContext(), StoreSearchListActivity.class);
                    it.putExtra("key", etSearch.getText().toString());
                    startActivity(it);
                    break;
                case R.id.btnSearch2:
                    progDialog.show();
                    strGoodsSearchKey = etSearch.getText().toString();
                    page = 1;
                    new loadAsyncTask().execute();
                    break;
                // The three store tabs each highlight themselves and show one panel: goods in
                // main_rl, comments in rlComment, and store info in scroll3.
                case R.id.btn1:
                    btn1.setTextColor(Color.parseColor("#1ab7c1"));
                    line1.setBackgroundColor(Color.parseColor("#1ab7c1"));
                    btn2.setTextColor(Color.parseColor("#828282"));
                    line2.setBackgroundColor(Color.TRANSPARENT);
                    btn3.setTextColor(Color.parseColor("#828282"));
                    line3.setBackgroundColor(Color.TRANSPARENT);
                    main_rl.setVisibility(View.VISIBLE);
                    rlComment.setVisibility(View.GONE);
                    scroll3.setVisibility(View.GONE);
                    break;
                case R.id.btn2:
                    btn2.setTextColor(Color.parseColor("#1ab7c1"));
                    line2.setBackgroundColor(Color.parseColor("#1ab7c1"));
                    btn1.setTextColor(Color.parseColor("#828282"));
                    line1.setBackgroundColor(Color.TRANSPARENT);
                    btn3.setTextColor(Color.parseColor("#828282"));
                    line3.setBackgroundColor(Color.TRANSPARENT);
                    rlComment.setVisibility(View.VISIBLE);
                    main_rl.setVisibility(View.GONE);
                    scroll3.setVisibility(View.GONE);
                    break;
                case R.id.btn3:
                    btn3.setTextColor(Color.parseColor("#1ab7c1"));
                    line3.setBackgroundColor(Color.parseColor("#1ab7c1"));
                    btn2.setTextColor(Color.parseColor("#828282"));
                    line2.setBackgroundColor(Color.TRANSPARENT);
                    btn1.setTextColor(Color.parseColor("#828282"));
                    line1.setBackgroundColor(Color.TRANSPARENT);
                    scroll3.setVisibility(View.VISIBLE);
                    rlComment.setVisibility(View.GONE);
                    main_rl.setVisibility(View.GONE);
                    break;
                // Selects the sort tab and opens the sort popup under lineBar. The sort takes
                // effect only once an item is picked in the popup.
                case R.id.btnCondition1://排序
                    if (currentPos != 0) {
                        mConditionTexts[currentPos].setSelected(false);
                        currentPos = 0;
                    }
                    showPopupWindow(lineBar);

                    mConditionTexts[currentPos].setSelected(true);
                    break;
                case R.id.btnCondition4://筛选
                    if (drawer.isDrawerOpen(Gravity.END)) drawer.closeDrawer(Gravity.END);
                    else {
                        drawer.openDrawer(Gravity.END);
                    }
                    break;
                case R.id.btnCondition2:
                    if (currentPos != 1) {
                        mConditionTexts[currentPos].setSelected(false);
                        currentPos = 1;
                        // PageOrder changes only when switching to this tab. Tapping it again
                        // reloads page 1 with the order it already has.
                        PageOrder = 1;
                    }
                    mConditionTexts[currentPos].setSelected(true);
                    progDialog.show();

                    isHome = false;
                    page = 1;
                    new loadAsyncTask().execute();
                    break;
                case R.id.btnCondition3:
                    if (currentPos != 2) {
                        mConditionTexts[currentPos].setSelected(false);
                        currentPos = 2;
                        PageOrder = 2;
                    }
                    mConditionTexts[currentPos].setSelected(true);
                    progDialog.show();
                    isHome = false;
                    page = 1;
                    new loadAsyncTask().execute();
                    break;
                case R.id.btnLocation:
                    bundle.putDouble("latitude", model.getLat());
                    bundle.putDouble("longitude", model.getLng());
                    it.setClass(getApplication(), Location.class);
                    it.putExtras(bundle);
                    startActivity(it);
                    break;
                // Builds a StoreReqModel from the current store settings, turns it into JSON, then
                // Base64 with flags 0, and passes it to the QR screen with the merchant name. The
                // classes field is filled with ident_category.
                case R.id.btnQrCode:
                    StoreReqModel storeReqModel = new StoreReqModel();
                    storeReqModel.setIdent_store(ident_store);
                    storeReqModel.setIdent_kind(ident_kind);
                    storeReqModel.setIdent_classes(ident_category);
                    storeReqModel.setJxs(bundle.getBoolean("jxs"));
                    storeReqModel.setDiscount(discount);
                    storeReqModel.setOri_pos(ori_pos);
                    it.setClass(getBaseContext(), StoreQrCodeActivity.class);
                    it.putExtra(StoreQrCodeActivity.TAG_MERCHANT, model.getMerchant());
                    it.putExtra(StoreQrCodeActivity.TAG_CODE, Base64.encodeToString(new Gson().toJson(storeReqModel).getBytes(), 0));
                    startActivity(it);
                    break;

                case R.id.imgChange:
                    rlChange.setVisibility(View.VISIBLE);
                    break;
                // The cart popup opens only when the goods list has items, even though the popup
                // shows foodList. Otherwise a "no data" toast appears.
                case R.id.gouwuche_iv:

                    adapter.notifyDataSetChanged();
                    if (mListAll.size() > 0) {
                        shopcar = new MyShopCar(mContext, main_rl);
                    } else {
                        Toast.makeText(getBaseContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.main_gouwuche_price2:
                    if (mListAll.size() > 0) {
                        shopcar = new MyShopCar(mContext, main_rl);
                    } else {
                        Toast.makeText(getBaseContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.btnBg:
                    rlChange.setVisibility(View.GONE);
                    break;
                // Goes back from the attribute panel to the class grid and hides the panel and its
                // no-data label.
                case R.id.tvConditionBack:
                case R.id.tvConditionNodata:
                    lvConditionMain.setVisibility(View.VISIBLE);
                    tvConditionBack.setVisibility(View.GONE);
                    tvConditionNodata.setVisibility(View.GONE);
                    recyclerView2.setVisibility(View.GONE);

                    break;
                case R.id.btnCancel:
                    drawer.closeDrawer(Gravity.END);
                    break;
                // Turns the current selection into JSON for the goods query. getConditionResult
                // also sets ident_classes, and the list reloads from page 1.
                case R.id.btnOk:
                    strGoodsAttrSearch = new Gson().toJson(getConditionResult());
                    drawer.closeDrawer(Gravity.END);

                    page = 1;
                    progDialog.show();
                    new loadAsyncTask().execute();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Queries one page of goods with the current mode, store, category, class, price bounds,
     * search key, attribute JSON, sort code and page. Page 1 replaces the list and any later page
     * is appended. The first result also attaches the adapter and starts the cart totals. The
     * loading dialog is closed every time.
     */
    public class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private List<StoreListModel> _list;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            _list = HostService.storeGoodsMaster_GetGoodsListByFactor(method, BaseApplication.loc,
                    BaseApplication.DoingProvince, BaseApplication.DoingCity, "", foodList, ident_category, ident_store,
                    ident_classes, nMinPrices, nMaxPrices, strGoodsSearchKey, strGoodsAttrSearch,
                    PageOrder, page, isHome);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (page == 1) {
                // Methods 1 and 2 leave the sort tabs as they are. Every other method makes the
                // first three visible.
                switch (method) {
                    case 1:
                    case 2:
                        break;
                    default:
                        mConditionTexts[0].setVisibility(View.VISIBLE);
                        mConditionTexts[1].setVisibility(View.VISIBLE);
                        mConditionTexts[2].setVisibility(View.VISIBLE);
                        break;
                }

                mListAll = _list;

                if (mListAll.size() == 0)
                    bg.setVisibility(View.VISIBLE);
                else
                    bg.setVisibility(View.GONE);

                adapter.setDatas(mListAll, discountDecimal);
                recyclerView.refreshComplete();

                // Clears only the in-memory cart. DAO rows stay, and the next mHandler message
                // reloads them.
                if (mListAll.size() == 0) foodList.clear();
            } else {
                // An empty later page only shows a toast, and page keeps its incremented value.
                if (_list.size() > 0) {
                    mListAll.addAll(_list);
                    adapter.setDatas(mListAll, discountDecimal);
                } else
                    Toast.makeText(getBaseContext(), "没有更多了", Toast.LENGTH_SHORT).show();
            }

            if (isFirst) {
                isFirst = false;
                recyclerView.setAdapter(adapter);
                if (method == 0) {
                    imgSearch.setVisibility(View.VISIBLE);
                }

                // Message 0 only recomputes totals and shows the badge and price labels, without
                // DAO writes.
                mHandler.sendEmptyMessage(0);

            } else {
                adapter.notifyDataSetChanged();
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }

            progDialog.dismiss();

        }
    }

    /**
     * Full-screen cart popup anchored at the bottom of the given view. It binds its views into the
     * activity's myshopcar fields so mHandler can update them. The list wraps below 8 rows and is
     * 360dp tall from 8 rows up. Its adapter reports quantity changes back through
     * changeCartCount.
     */
    private class MyShopCar extends PopupWindow {
        private View view;
        private ImageView myshopcar_iv;
        private Button btnClear;

        public MyShopCar(Context mContext, View parent) {
            super(mContext);
            view = View.inflate(mContext, R.layout.myshopcar, null);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Shown before its views are bound. myfindView has to run before myinitView, which
            // reads those fields.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            myfindView();
            myinitView();

        }

        private void myfindView() {
            myshopcar_iv = (ImageView) view.findViewById(R.id.myshopcar_iv);
            myshopcar_count_btn = (Button) view.findViewById(R.id.myshopcar_count_btn);
            btnClear = (Button) view.findViewById(R.id.btnClear);
            myshopcar_rl = (RelativeLayout) view.findViewById(R.id.myshopcar_rl);
            myshopcar_listview = (ListView) view.findViewById(R.id.myshopcar_listview);
            myshopcar_price1 = (TextView) view.findViewById(R.id.myshopcar_price1);
            myshopcar_price2 = (Button) view.findViewById(R.id.myshopcar_price2);
        }

        private void myinitView() {
            // Starts with the bottom bar's current labels, so it matches the last mHandler update.
            myshopcar_price2.setText(price2.getText().toString());
            myshopcar_price1.setText(price.getText().toString());
            myshopcar_count_btn.setText("" + allBuyNum);
            myshopcar_iv.setOnClickListener(myShopCarListener);
            myshopcar_price2.setOnClickListener(myShopCarListener);
            btnClear.setOnClickListener(myShopCarListener);

            int ident_suppor = -1;
            if (foodList.size() <= 0) {
                myshopcar_price1.setTextColor(getResources().getColor(R.color.color2));
                myshopcar_rl.setVisibility(View.GONE);
            } else {
                if (foodList.size() < 8) {
                    ViewGroup.LayoutParams params = myshopcar_listview.getLayoutParams();
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    myshopcar_listview.setLayoutParams(params);
                    myshopcar_rl.setVisibility(View.VISIBLE);
                } else if (foodList.size() >= 8) {
                    ViewGroup.LayoutParams params = myshopcar_listview.getLayoutParams();
                    params.height = CommonTools.dip2px(mContext, 360);
                    myshopcar_listview.setLayoutParams(params);
                    myshopcar_rl.setVisibility(View.VISIBLE);
                }

                // Keeps the supplier chosen in an earlier popup when there is one. Otherwise it
                // uses the first cart row's supplier. It stays -1 for an empty cart.
                ident_suppor = foodAdapter != null && foodAdapter.getIsSelected() != -1 ? foodAdapter.getIsSelected() : foodList.get(0).getSupporID();
            }

            // Passing this activity as CharaInterface sends quantity changes in the popup through
            // changeCartCount and mHandler.
            foodAdapter = new MainFoodListViewAdapter(mContext, foodList, GoodsListActivity.this, ident_suppor, tvTitle, discountDecimal);
            myshopcar_listview.setAdapter(foodAdapter);

            View bg = view.findViewById(R.id.bg);
            bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses through the shopcar field, which holds the popup created last.
                    shopcar.dismiss();
                }
            });
        }

        private View.OnClickListener myShopCarListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.myshopcar_iv:
                        dismiss();
                        break;
                    // Clearing broadcasts the clear so loaded goods drop to 0, deletes the DAO
                    // rows, and resets the counters and list. MINUS then makes mHandler recompute
                    // a zero total and show the empty labels.
                    case R.id.btnClear:
                        Intent intent = new Intent();
                        intent.setAction("com.CharaFragmentClear");
                        intent.putExtra("clear", "clear");
                        sendBroadcast(intent);

                        dao.GoodsClear(ident_store, ident_owner, -1);
                        allBuyNum = 0;
                        buyNumView.setText("0");

                        myshopcar_price2.setText("请选择");
                        myshopcar_count_btn.setText("0");

                        foodList.clear();
                        ViewGroup.LayoutParams params = myshopcar_listview.getLayoutParams();
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        myshopcar_listview.setLayoutParams(params);
                        myshopcar_rl.setVisibility(View.GONE);
                        foodAdapter.notifyDataSetChanged();
                        mHandler.sendEmptyMessage(MINUS);

                        break;
                    case R.id.myshopcar_price2:
                        // Checkout needs items, a logged-in user found by a new UserDao read, and
                        // a supplier selected in the popup's adapter. The total, count and
                        // supplier are then added to the launch extras for OrderConfirm.
                        if (allBuyNum > 0) {
                            UserDao dao = new UserDao(getApplication());
                            UserModel user = dao.UserFind();
                            if (user == null || user.getID() == 0) {
                                Intent it = new Intent();
                                it.setClass(getApplication(), LoginIndex.class);
                                startActivity(it);
                                return;
                            }

                            if (foodAdapter.getIsSelected() == -1) {
                                Toast.makeText(getApplication(), "请选择店家", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            bundle.putDouble("money", AllPrice.doubleValue());
                            bundle.putInt("count", allBuyNum);
                            bundle.putInt("ident_major", foodAdapter.getIsSelected());

                            // With no store details the threshold is 0. The freight text is a
                            // decimal string and is parsed here.
                            double freight_amount = Double.parseDouble(model != null ? model.getFreightAmount() : "0");
                            if (AllPrice.doubleValue() < freight_amount) {
                                builder = new CustomDialog.Builder(mContext);
                                builder.setTitle("温馨提醒");
                                // Removes a trailing ".0" from both amounts: 30.0 shows as "30"
                                // and 12.5 stays "12.5".
                                builder.setMessage("满" + String.valueOf(freight_amount).replaceAll("\\.0+$", "") + "元可免" + String.valueOf(model.getFreight()).replaceAll("\\.0+$", "") + "元配送费");
                                // Below the free-delivery total, the dialog either goes on to
                                // OrderConfirm anyway or closes to keep shopping. Both ways to
                                // OrderConfirm also close this activity.
                                builder.setPositiveButton(
                                        "不用了！",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                Intent it = new Intent();
                                                it.setClass(GoodsListActivity.this, OrderConfirm.class);
                                                it.putExtras(bundle);
                                                startActivity(it);
                                                finish();

                                                dialog.dismiss();
                                            }
                                        });
                                builder.setNegativeButton(
                                        "继续选购",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                Intent it = new Intent();
                                it.setClass(GoodsListActivity.this, OrderConfirm.class);
                                it.putExtras(bundle);
                                startActivity(it);
                                finish();
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Keeps the given space but adds no offset to any item.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        }
    }

    /**
     * Puts the given space above every item except the first, which leaves a gap between the sort
     * options.
     */
    private class SpaceItemDecoration3 extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration3(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildPosition(view) != 0) {
                outRect.top = space;
            }
        }
    }
}

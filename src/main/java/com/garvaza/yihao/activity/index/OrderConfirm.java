/*
 * Shows the checkout screen for one store's cart and submits the order. initView turns the locally
 * stored cart rows into a goods-detail JSON string and starts loadAsyncTask, which asks the server
 * for priced totals, the user's balance and the store record, then fills the views. onResume
 * reloads the chosen delivery address and starts loadDistanceAsyncTask to look up its delivery
 * distance. The exchange, points and balance controls rerun loadAsyncTask, and btnOk checks the
 * contact fields and distance, builds the order JSON and hands it to postAsyncTask1. Fields such
 * as bundle, tradeGoodsDetails, storeModel and distance carry state between these steps.
 */
package com.garvaza.yihao.activity.index;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.login.LoginIndex;
import com.garvaza.yihao.activity.person.OrderAddressList;
import com.garvaza.yihao.activity.person.OrderDetail;
import com.garvaza.yihao.activity.person.RanderList;
import com.garvaza.yihao.adapter.OrderListAdapter;
import com.garvaza.yihao.adapter.PaymentAdapter;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.AddressModel;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.OrderItemList;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app, mContext, openActivity and openActivityForResult are not declared here and are inherited
 * through BaseActivity.
 */
public class OrderConfirm extends BaseActivity
{
	private RelativeLayout rlWindows,lvFreight, lvExchange, lvDiscount, lvCoupon;
	private ImageButton btnBack;
	private TextView tvTips;
	private Button btnOk, btnTipsOk;

	private ScrollView scroll;
	private Bundle bundle;
	private ListView mListView, mListView2;// 商品列表、支付方式
	private TextView tvTotalCount, tvTotalPrice, tvCashAmount, tvCashAmountBottom, tvFreights, tvExchange,
			tvDiscount, tvCoupon;
	private ImageView selPay,selCoup;
	private Button btnCheckPay,btnCoup,btnAddress,btnExchange;
	private TextView btnReset,btnRemark1,btnRemark2,btnRemark3,btnRemark4;
		
	private LinearLayout lvMore;
	private OrderListAdapter mAdapter;
	private PaymentAdapter payAdapter;
	/**
	 * Index of the selected row in mListView2; btnOk and postAsyncTask1 treat the value 2 as cash
	 * on delivery and any other value as online payment.
	 */
	private int payPosition=0;

	private EditText txRemark,txCode;
	private TextView tvLinkMan, tvLinkPhone, tvLinkAddress,labelAddress,tvDisagree,tvYue;
	private AddressModel address;

	private TextView tvTitleSub;
	private StoreListModel storeModel;
	private UserDao dao;
	private List<OrderItemList> mListAll;
	private List<StoreListModel> _list;
	/**
	 * ident_store comes from the "ident_store" extra and ident_suppor from "ident_major";
	 * ident_exchange stays 0 until onActivityResult stores the id picked in RanderList.
	 */
	private int ident_store, ident_suppor, ident_exchange=0;
	/**
	 * distance starts at 999, so unless cando is set the 15 limit in btnOk blocks submission until
	 * loadDistanceAsyncTask finds the chosen address; freight, coup and billCoupons are copied
	 * from each loadAsyncTask response.
	 */
	private double distance=999,freight,coup,billCoupons;
	/**
	 * Both strings are built once in initView: ident_goods as comma-joined ids and
	 * tradeGoodsDetails as comma-joined JSON objects without the surrounding brackets, which are
	 * added when a request is sent.
	 */
	private String ident_goods="", tradeGoodsDetails="";
	/**
	 * cando turns off the delivery distance check in btnOk; initView sets it when the "discount"
	 * extra is true or any cart row has cart type 2.
	 */
	private boolean checkPay=true,checkCoup=true,cando=false;
	private String[] mMain = {"微信支付", "支付宝"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		findViewById();
		initView();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();		
		// initView has just cleared the stored address, so on first display this is null until the
		// user picks an address in OrderAddressList and comes back.
		BaseApplication.address=address=dao.AddressFind(app.USER.getID());
		if(address!=null){
			labelAddress.setText("收货地址：");
			tvLinkMan.setText(address.getUserName());
			tvLinkPhone.setText(address.getUserPhone());
			// The stored address text contains "^" separators, which are removed here for display
			// and again when the order is built.
			tvLinkAddress.setText(address.getAreaName() + address.getAddress().replace("^", ""));
			btnAddress.setText("");
			// The distance request is made only once storeModel is loaded; btnAddress will not
			// open the address list before that.
			new loadDistanceAsyncTask().execute();
		}else{
			btnAddress.setText("选择收货地址");
			labelAddress.setText("");
		}
	}
	
	@Override
	protected void findViewById()
	{
		rlWindows = (RelativeLayout) this.findViewById(R.id.rlWindows);
		tvTips = (TextView) this.findViewById(R.id.tvTips);
		btnOk = (Button) this.findViewById(R.id.btnOk);
		btnTipsOk = (Button) this.findViewById(R.id.btnTipsOk);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		tvTitleSub = (TextView) this.findViewById(R.id.tvTitleSub);
		
		scroll=(ScrollView) this.findViewById(R.id.scroll);
		selPay=(ImageView) this.findViewById(R.id.selPay);
		selCoup=(ImageView) this.findViewById(R.id.selCoup);
		btnCheckPay=(Button) this.findViewById(R.id.btnCheckPay);
		btnCoup=(Button) this.findViewById(R.id.btnCoup);
		
		btnAddress=(Button) this.findViewById(R.id.btnAddress);
		btnExchange=(Button) this.findViewById(R.id.btnExchange);
		
		btnReset=(TextView) this.findViewById(R.id.btnReset);
		btnRemark1=(TextView) this.findViewById(R.id.btnRemark1);
		btnRemark2=(TextView) this.findViewById(R.id.btnRemark2);
		btnRemark3=(TextView) this.findViewById(R.id.btnRemark3);
		btnRemark4=(TextView) this.findViewById(R.id.btnRemark4);
		lvMore=(LinearLayout) this.findViewById(R.id.lvMore);
		mListView = (ListView) this.findViewById(R.id.listview);
		mListView2 = (ListView) this.findViewById(R.id.listview2);
		
		lvFreight=(RelativeLayout) this.findViewById(R.id.lvFreights);
		lvExchange=(RelativeLayout) this.findViewById(R.id.lvExchange);
		lvDiscount=(RelativeLayout) this.findViewById(R.id.lvDiscount);
		lvCoupon=(RelativeLayout) this.findViewById(R.id.lvCoupon);
		
		tvTotalCount=(TextView) this.findViewById(R.id.tvTotalCount);
		tvTotalPrice=(TextView) this.findViewById(R.id.tvTotalPrice);
		tvCashAmountBottom=(TextView) this.findViewById(R.id.tvCashAmountBottom);
		tvFreights=(TextView) this.findViewById(R.id.tvFreights);
		tvExchange=(TextView) this.findViewById(R.id.tvExchange);
		tvDiscount=(TextView) this.findViewById(R.id.tvDiscount);
		tvCoupon=(TextView) this.findViewById(R.id.tvCoupon);
		tvCashAmount=(TextView) this.findViewById(R.id.tvCashAmount);
		
		tvLinkMan=(TextView) this.findViewById(R.id.tvLinkMan);
		tvLinkPhone=(TextView) this.findViewById(R.id.tvLinkPhone);
		tvLinkAddress=(TextView) this.findViewById(R.id.tvLinkAddress);
		labelAddress=(TextView) this.findViewById(R.id.labelAddress);
		txRemark=(EditText) this.findViewById(R.id.txRemark);
		txCode=(EditText) this.findViewById(R.id.txCode);
		tvDisagree=(TextView) this.findViewById(R.id.tvDisagree);
		tvYue=(TextView) this.findViewById(R.id.tvYue);
	}
	
	@Override
	protected void initView()
	{	
		// A user ID of 0 counts as not logged in, so the screen sends the user to login and closes
		// without loading anything.
		if (app.USER.getID() == 0)
		{
			Intent it = new Intent(getApplication(), LoginIndex.class);
			startActivity(it);
			finish();
		} else
		{
			dao=new UserDao(mContext);
			// Clears the user's saved delivery address each time the screen is created, so an
			// address has to be chosen again for this order.
			dao.AddressClear(app.USER.getID());
			
			bundle = this.getIntent().getExtras();			
			// The intent extras must carry ident_store. The same bundle is later reused as the
			// extras for the address list, RanderList and OrderDetail, so the keys added there
			// build up in it.
			ident_store = bundle.getInt("ident_store");
						
			btnOk.setOnClickListener(listener);
			btnAddress.setOnClickListener(listener);
			btnCheckPay.setOnClickListener(listener);
			btnCoup.setOnClickListener(listener);
			btnBack.setOnClickListener(listener);
			btnExchange.setOnClickListener(listener);
			btnReset.setOnClickListener(listener);
			btnRemark1.setOnClickListener(listener);
			btnRemark2.setOnClickListener(listener);
			btnRemark3.setOnClickListener(listener);
			btnRemark4.setOnClickListener(listener);
			btnTipsOk.setOnClickListener(listener);
			rlWindows.setOnClickListener(listener);
			lvMore.setOnClickListener(listener);
			
			payAdapter = new PaymentAdapter(mContext, mMain);
			mListView2.setAdapter(payAdapter);
			mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,	int position,long id) {
					// Stores the clicked row index for btnOk and highlights that row in the
					// adapter.
					payPosition=position;
					payAdapter.setSeclection(position);
					payAdapter.notifyDataSetChanged();	
				}
			});
			

			ident_suppor=bundle.getInt("ident_major");
			// Loads the local cart rows for this store, user and major id; their order sets the
			// order of the details sent to the server.
			_list = dao.GoodsGetAll(ident_store, app.USER.getID(), ident_suppor);
			// One JSONObject is reused for each row. Every put replaces the previous row's values,
			// and toString captures a snapshot before the next row. For example, two rows give
			// "{row1},{row2}," before the trailing comma is cut.
			JSONObject object_child = new JSONObject();
			boolean jxs=false;
			try
			{
				for(int i=0;i<_list.size();i++){
					object_child.put("ident_goods", _list.get(i).getID());
					object_child.put("ident_specs", _list.get(i).getSpecID());
					object_child.put("ident_stage", 0);
					object_child.put("trade_count", _list.get(i).getCount());
					tradeGoodsDetails+=object_child.toString()+",";
					
					ident_goods+=_list.get(i).getID()+",";
					// One row with cart type 2 is enough to hide the agent code field and skip the
					// distance check below.
					if(_list.get(i).getCartType()==2){
						jxs=true;
					}
				}
				// Removes the trailing comma. An empty cart leaves both strings empty, so the
				// requests send an empty array.
				if(tradeGoodsDetails.length()>0)
				tradeGoodsDetails=tradeGoodsDetails.substring(0, tradeGoodsDetails.length()-1);				
				if(ident_goods.length()>0)
				ident_goods=ident_goods.substring(0, ident_goods.length()-1);
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}		
			
			// Orders marked as discount, or carts that contain a type-2 row, take no agent code
			// and skip the distance limit.
			if(bundle.getBoolean("discount") || jxs){
				txCode.setVisibility(View.GONE);
				cando=true;
			}else{
				txCode.setVisibility(View.VISIBLE);
			}
			
			new loadAsyncTask().execute();
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState)
    {
                    // Saves the extras, plus any keys added since, so that onRestoreInstanceState
                    // can put them back into bundle after recreation.
                    outState.putAll(bundle);
                    super.onSaveInstanceState(outState);
    }
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
                    bundle=savedInstanceState;
                    super.onRestoreInstanceState(savedInstanceState);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{    	
		super.onActivityResult(requestCode, resultCode, data);
		// Only RanderList is started for a result here. Any returned data is therefore taken as an
		// exchange choice: its ident and label are stored, and the order is priced again.
		if(data!=null){
			// This local bundle hides the field, so the returned extras are not merged into the
			// screen's bundle.
			Bundle bundle = data.getExtras();
			ident_exchange = bundle.getInt("ident");
			btnExchange.setText(bundle.getString("result"));
			new loadAsyncTask().execute();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btnAddress:
					// 店铺信息读出前不选地址
					if (storeModel == null) break;
					// Passes the store's loc1 and loc2 to the address list inside the shared
					// bundle.
					bundle.putString("loc1", storeModel.getLoc1());
					bundle.putString("loc2", storeModel.getLoc2());
					openActivity(OrderAddressList.class, bundle);
					break;

				case R.id.btnBack:
					finish();
					break;
					
				case R.id.btnTipsOk:
					finish();
					break;
					
				case R.id.btnOk:
					
					// Login is checked again because the order request needs the owner id.
					if (app.USER.getID() == 0) {
						openActivity(LoginIndex.class);
						Toast.makeText(getApplication(), "请先登录", Toast.LENGTH_SHORT).show();
					} else {
						
						// Name and phone are read from the address views filled in onResume, so
						// they stay empty until a delivery address has been chosen.
						String Name = tvLinkMan.getText().toString().trim();
						String Phone = tvLinkPhone.getText().toString().trim();						
						if (Name.length() == 0) {
							Toast.makeText(getApplication(), "请输入配送信息", Toast.LENGTH_SHORT).show();
						} else {
							if (Phone.length() == 0) {
								Toast.makeText(getApplication(), "请输入配送信息", Toast.LENGTH_SHORT).show();
							} else {
								
								// The limit is 15 in the units the distance service returns. With
								// the default of 999, submission stays blocked until the chosen
								// address appears in the distance results.
								if(!cando && distance>15){
									Toast.makeText(getApplication(), "不在店铺配送距离范围内，请重新选择配送地址", Toast.LENGTH_SHORT).show();
								}else{
									// Hiding the button stops a second submission while the
									// request runs; postAsyncTask1 shows it again on failure.
									btnOk.setVisibility(View.GONE);
									JSONObject object = new JSONObject();
									try {
										object.put("ident_major", ident_suppor);//主客服
										object.put("trade_linkman", Name);// 下单人姓名
										object.put("trade_linkrank", "");// 下单人身份
										object.put("trade_linkphone", Phone);// 下单人电话
										object.put("trade_deliver", true);// 是否上门配送
										object.put("trade_loc1", address.getProviceName());// 省份
										object.put("trade_loc2", address.getCityName());// 城市
										object.put("trade_loc3", address.getAreaName());// 地区
										object.put("trade_locate", address.getAddress().replace("^", ""));// 地址
										object.put("trade_locate_lat", address.getLatitude());// 纬度
										object.put("trade_locate_lng", address.getLongitude());// 经度
										object.put("trade_remark", txRemark.getText().toString());// 下单备注	
										object.put("tradeGoodsCount", _list.size());// 商品种类数量
										object.put("trade_agent_code", txCode.getText().toString());
										// trade_offline is true only for payPosition 2, the
										// cash-on-delivery choice.
										object.put("trade_offline", payPosition==2?true:false);
										// tradeGoodsDetails is sent as a JSON string inside the
										// object, wrapped in brackets here.
										object.put("tradeGoodsDetails", "["+tradeGoodsDetails+"]");
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// The map is declared final so the dialog listener below can
									// capture it. It uses the same keys as the pricing request,
									// but strPostJsons carries the full order object.
									final Map<String, Object> map = new HashMap<String, Object>();
									map.put("ident_owner", app.USER.getID());
									map.put("ident_store", ident_store);
									map.put("ident_exchange", ident_exchange);
									map.put("trade_coupons", checkCoup);
									map.put("strPostJsons", "[" + object.toString() + "]");
									// Online payment posts at once. Cash on delivery first shows
									// the button again and asks for confirmation; choosing "再想想"
									// only closes the dialog, so the user can submit again.
									if(payPosition!=2){
										new postAsyncTask1(map).execute();
									}else{									
										btnOk.setVisibility(View.VISIBLE);
										CustomDialog.Builder builder = new CustomDialog.Builder(	OrderConfirm.this);
										builder.setTitle("系统提示");
										builder.setMessage("您确定选择货到付款吗？");
										builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int position) {
														dialog.dismiss();
														btnOk.setVisibility(View.GONE);
														new postAsyncTask1(map).execute();
													}
												});
										builder.setNegativeButton("再想想",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int position) {
														dialog.dismiss();
													}
												});
										builder.create().show();
									}									
								}			
								
							}
						}					
					}
					break;
				
				case R.id.lvMore:
					// loadAsyncTask uses setCnt(0) for lists of four rows or fewer, where no
					// expand row is shown. Setting it here removes the two-row limit and hides
					// lvMore.
					if(mAdapter!=null){
						mAdapter.setCnt(0);
						mAdapter.notifyDataSetChanged();
						lvMore.setVisibility(View.GONE);
					}
					break;
					
				// Returns the quick remarks to their starting state: the first pair of tags is
				// shown, the second pair is hidden, and the remark text is cleared.
				case R.id.btnReset:
					btnRemark1.setVisibility(View.VISIBLE);
					btnRemark2.setVisibility(View.VISIBLE);
					btnRemark3.setVisibility(View.GONE);
					btnRemark4.setVisibility(View.GONE);
					txRemark.setText("");
					break;
					
				case R.id.btnRemark1:
					// A first-pair tag is appended directly and swaps in the second pair. A
					// second-pair tag is appended after a space and hides that pair. For example,
					// tags "A" then "B" add "A B" to any typed text.
					btnRemark1.setVisibility(View.GONE);
					btnRemark2.setVisibility(View.GONE);
					btnRemark3.setVisibility(View.VISIBLE);
					btnRemark4.setVisibility(View.VISIBLE);
					txRemark.setText(txRemark.getText()+btnRemark1.getText().toString());
					break;
					
				case R.id.btnRemark2:
					btnRemark1.setVisibility(View.GONE);
					btnRemark2.setVisibility(View.GONE);
					btnRemark3.setVisibility(View.VISIBLE);
					btnRemark4.setVisibility(View.VISIBLE);
					txRemark.setText(txRemark.getText()+btnRemark2.getText().toString());
					break;
					
				case R.id.btnRemark3:
					btnRemark3.setVisibility(View.GONE);
					btnRemark4.setVisibility(View.GONE);
					txRemark.setText(txRemark.getText()+" "+btnRemark3.getText().toString());
					break;
					
				case R.id.btnRemark4:
					btnRemark3.setVisibility(View.GONE);
					btnRemark4.setVisibility(View.GONE);
					txRemark.setText(txRemark.getText()+" "+btnRemark4.getText().toString());
					break;		
					
				case R.id.btnExchange:
					// RanderList receives type 1, the store and the comma-joined goods ids; its
					// choice comes back through onActivityResult.
					bundle.putInt("type", 1);
					bundle.putInt("ident_store", ident_store);
					bundle.putString("ident_goods", ident_goods);
					openActivityForResult(RanderList.class,bundle,0);
					break;	
				
				case R.id.btnCoup:
					// checkCoup is sent as trade_coupons. The reload is skipped when the last
					// response reported no usable points.
					if(checkCoup){
						selCoup.setImageResource(R.drawable.bg_trans);
					}else{
						selCoup.setImageResource(R.drawable.choose);
					}
					checkCoup=!checkCoup;
					
					if(billCoupons>0){
						new loadAsyncTask().execute();
					}					
					break;
					
				case R.id.btnCheckPay:
					// checkPay is not part of the pricing request, but the totals are still
					// reloaded. The flag goes to OrderDetail through the bundle after submission.
					if(checkPay){
						selPay.setImageResource(R.drawable.bg_trans);
					}else{
						selPay.setImageResource(R.drawable.choose);
					}
					checkPay=!checkPay;
					
					new loadAsyncTask().execute();
					break;
			}
		}
	};
	
	/**
	 * Each run sends the current cart, exchange and points choices and rebuilds the item list and
	 * totals from the response.
	 */
	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean>
	{
		String res;
		private UserModel userModel;

		public loadAsyncTask()
		{

		}

		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ident_owner", app.USER.getID());
			map.put("ident_store", ident_store);
			map.put("ident_exchange", ident_exchange);
			map.put("trade_coupons", checkCoup);
			// The request JSON is built by hand, with tradeGoodsCount as a string and the detail
			// objects inside an array.
			map.put("strPostJsons", "[{\"tradeGoodsCount\":\""+_list.size()+"\",\"tradeGoodsDetails\":["+tradeGoodsDetails+"]}]");
			
			// Three blocking server calls run on the worker thread. storeModel is assigned here
			// and read later on the UI thread by btnAddress and loadDistanceAsyncTask.
			res = HostService.GetStoreShopingCartDtl(map,"storeTradeMaster_GetStoreShopingCartDtl");
			userModel = HostService.GetCustomerMasterByOwnerIdent(app.USER.getID());
			storeModel = HostService.GetStoreMaster(ident_store, app.USER.getID());
			return true;
		}

		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);	
			if(storeModel!=null){
				tvTitleSub.setText(storeModel.getMerchant());
			}
			tvYue.setText(""+userModel.getAmount());
			
			JSONObject object;
			try
			{
				JSONArray jsonarray = new JSONArray(res);
				JSONArray data = jsonarray.getJSONObject(0).getJSONArray("data");
				// Success requires the "success" field to equal the string "true" and the first
				// data object to have at least one key; anything else opens the tips overlay.
				if (jsonarray.getJSONObject(0).getString("success").equals("true") && data.getJSONObject(0).length() > 0)
				{
					object = data.getJSONObject(0);		
					JSONArray goodsDetails=new JSONArray(object.getString("tradeGoodsDetails"));
					
					mListAll = new ArrayList<OrderItemList>();
					// The loop runs to the server's tradeGoodsCount, not to goodsDetails.length(). If the
					// count is larger than the array, a JSONException is thrown and the screen
					// closes.
					for (int i = 0; i < object.getInt("tradeGoodsCount"); i++)
					{
						JSONObject goodsDetail = goodsDetails.getJSONObject(i);						
						OrderItemList item = new OrderItemList();
						item.setIdent(goodsDetail.getInt("ident_goods"));
						item.setTheme(goodsDetail.getString("goods_theme"));
						item.setPrices(goodsDetail.getDouble("goods_prices"));
						item.setCount(goodsDetail.getInt("goods_count"));
						item.setAmount(goodsDetail.getDouble("goods_amount"));
						item.setExchange(goodsDetail.getDouble("goods_exchange_amount"));
						item.setDiscount(goodsDetail.getDouble("goods_discount"));
						item.setDiscountAmount(goodsDetail.getDouble("goods_discount_amount"));
						item.setActualAmount(goodsDetail.getDouble("goods_actual_amount"));
						item.setGoodsPkgUnit(goodsDetail.getString("goods_pkg_unit"));
						
						mListAll.add(item);
					}					
					mAdapter = new OrderListAdapter(mContext, mListAll);
					// More than four rows collapses the list to two rows and shows lvMore. For
					// example, 5 rows show 2 with the expand row, while 4 rows show all 4.
					if(mListAll.size()>4){
						mAdapter.setCnt(2);//展示2条
						lvMore.setVisibility(View.VISIBLE);
					}else{
						mAdapter.setCnt(0);
						lvMore.setVisibility(View.GONE);
					}					
					mListView.setAdapter(mAdapter);
					
					tvTotalCount.setText(object.getString("tradeCount"));
					
					freight=object.getDouble("tradeFreightAmount");
					tvTotalPrice.setText(object.getString("tradeGoodsAmount"));	
					tvCashAmountBottom.setText("\u00a5"+object.getString("tradeCashAmount"));
					tvCashAmount.setText(""+object.getString("tradeCashAmount"));
					
					// getInt truncates a fractional value before it is stored in the double field.
					// The value also decides whether btnCoup triggers a reload.
					billCoupons=object.getInt("billCoupons");
					btnCoup.setText("可用积分："+billCoupons);
					
					// Each adjustment row is shown only when its amount is above 0, with a sign
					// prefix. For example, a freight of 5.0 shows "+5.0", and an exchange of 3.0
					// shows "-3.0".
					if (freight>0)
					{
						lvFreight.setVisibility(View.VISIBLE);
						tvFreights.setText("+" + freight);
					} else
					{
						lvFreight.setVisibility(View.GONE);
					}
					if (object.getDouble("tradeExchangeAmount") > 0)
					{
						lvExchange.setVisibility(View.VISIBLE);
						tvExchange.setText("-" + object.getDouble("tradeExchangeAmount"));
					} else
					{
						lvExchange.setVisibility(View.GONE);
					}
					if (object.getDouble("tradeDiscountAmount") > 0)
					{
						lvDiscount.setVisibility(View.VISIBLE);
						tvDiscount.setText("-" + object.getDouble("tradeDiscountAmount"));
					} else
					{
						lvDiscount.setVisibility(View.GONE);
					}
					
					coup=object.getDouble("tradeCouponsAmount");
					if (coup > 0)
					{
						lvCoupon.setVisibility(View.VISIBLE);
						tvCoupon.setText("-" + coup);
					} else
					{
						lvCoupon.setVisibility(View.GONE);
					}
					
					tvDisagree.setText(object.getString("tradeRefundDisagree"));	
					// Scrolls back to the top after the content has been refilled.
					scroll.smoothScrollTo(0, 0);
					
				} else
				{
					// The overlay stays visible, and btnTipsOk closes the screen. The server's
					// error text is used when it is longer than one character; otherwise the
					// generic error string is shown.
					rlWindows.setVisibility(View.VISIBLE);
					if (jsonarray.getJSONObject(0).getString("error").length() > 1)
					{
						tvTips.setText(jsonarray.getJSONObject(0).getString("error"));
					} else
					{
						tvTips.setText(getString(R.string.error));
					}
				}
				
			} catch (JSONException e)
			{
				// Any missing field or malformed response closes the screen.
				e.printStackTrace();
				finish();
			}
			
		}
	}
	
	/**
	 * Gets the delivery distances measured from the store's coordinates and keeps the one that
	 * matches the current address id.
	 */
	private class loadDistanceAsyncTask extends AsyncTask<Void, Integer, Boolean>
	{
		String res;
		public loadDistanceAsyncTask()
		{

		}
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			if(storeModel!=null){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ident_owner", app.USER.getID());
				map.put("locate_lng",""+storeModel.getLng());
				map.put("locate_lat",""+storeModel.getLat());
				map.put("PageIndex", 1);
				// PageSize 999 with PageIndex 1 fetches the list as a single page.
				map.put("PageSize", 999);
				res = HostService.CommonMethodResult(map, "storeTradeMaster_GetTradeDeliveryListByDistance");
			}		
			return true;
		}

		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			try {
				JSONArray array=new JSONArray(res);
				// Every entry is scanned, so if an id appears more than once the last one wins.
				// With no match, distance keeps its previous value.
				for(int i=0;i<array.length();i++){
					if(address.getID()==array.getJSONObject(i).getInt("ident")){
						distance=array.getJSONObject(i).getDouble("delivery_distance");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the order built in btnOk and decides where the user goes next based on the response.
	 */
	private class postAsyncTask1 extends AsyncTask<Void, Integer, Boolean>
	{
		private Map<String, Object> map;
		private CommonModel model;
		
		public postAsyncTask1(Map<String, Object> map){
			this.map=map;
		}
		
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{		
			// The two field names are passed along with the method name. In the response, getRet()
			// is used as the new trade id and getRet2() is parsed as an amount.
			model=HostService.CommonMethod2(map, "storeTradeMaster_PushToStoreTradeMaster","ident","trade_cash_amount");
			return true;
		}

		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			if(model.Success()){
				map.put("ident_trade", model.getRet());
				
				// The bundle carries the trade id, the balance flag and the payment choice to
				// OrderDetail. "ok" starts out false and is set to true only when the order needs
				// no further payment.
				bundle.putInt("ident_trade", Integer.parseInt(model.getRet()));
				bundle.putBoolean("checkPay", checkPay);
				bundle.putInt("payPosition", payPosition);
				bundle.putBoolean("ok", false);
				// For cash on delivery, the local cart is cleared and the screen closes without
				// opening OrderDetail.
				if(payPosition==2){
					bundle.putBoolean("ok", true);
					dao.GoodsClear(ident_store, app.USER.getID(), ident_suppor);
					Toast.makeText(getApplication(), "您的订单已经提交，请货到以后结算", Toast.LENGTH_SHORT).show();
				}else{
					// An amount of 0 clears the local cart and marks ok. Otherwise the cart is
					// kept and OrderDetail opens with ok set to false.
					if(Double.parseDouble(model.getRet2())==0){
						dao.GoodsClear(ident_store, app.USER.getID(), ident_suppor);
						Toast.makeText(getApplication(), "下单成功！", Toast.LENGTH_SHORT).show();
						bundle.putBoolean("ok", true);
					}
					openActivity(OrderDetail.class, bundle);
				}
				finish();
			}else{
				// On failure the submit button comes back so the user can retry. The server's
				// error is shown when it is not empty.
				btnOk.setVisibility(View.VISIBLE);
				if (model.Error().length() > 0){
					Toast.makeText(getApplication(), model.Error(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplication(), "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
		
}

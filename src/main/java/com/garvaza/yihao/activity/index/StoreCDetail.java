/*
 * Shows one store item's detail screen and keeps the local cart in step with the quantities the
 * user picks. initView reads the store, goods and spec ids from the launching intent, loads this
 * store's cart rows and the row for this item, then starts loadAsyncTask to fetch the item from
 * the server. onPostExecute fills the gallery, HTML description, prices and discount. It also
 * builds one entry per spec and chooses which quantity controls to show. Every quantity change,
 * from the main stepper or the spec popup, goes through changeCartCount, which updates foodList
 * and posts to mHandler to write the cart rows through UserDao.
 */
package com.garvaza.yihao.activity.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.MyPagerGalleryView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCDetail extends BaseActivity {
	private MyPagerGalleryView gallery;
	private LinearLayout ovalLayout;
	private WebView tvWebView;
	private Bundle bundle;
	/**
	 * Store, goods and spec ids come from the launching intent; ident_owner is the logged-in
	 * user's ID, or 0 when UserDao finds no user.
	 */
	private int ident_store;
	private int ident_goods;
	private int ident_specs;
	private int ident_owner;
	private TextView tvTheme,tvPrice,tvMarkPrice,tvDiscount,btnShop,btnMore;
	private Button btnAtt,btnStore;
	private LinearLayout lvDiscount;
	private RelativeLayout plus;
	private LinearLayout lvCount;
	private RelativeLayout minus;
	private RelativeLayout lvAds;
	private EditText edit_acount;
	private RecyclerView mListViewItem;
	private List<String> urlImageList;
	/**
	 * Item as returned by HostService; it stays null until loadAsyncTask finishes, so handlers
	 * that read it are attached only in onPostExecute.
	 */
	private StoreListModel storeModel;
	/**
	 * In-memory copy of this store's cart rows for the owner, reloaded from UserDao after each
	 * cart write in mHandler.
	 */
	private List<StoreListModel> foodList;
	/**
	 * Cart row for the exact goods and spec shown; if the cart has none, onPostExecute replaces it
	 * with storeModel, so the main stepper always has a model to count on.
	 */
	private StoreListModel oriModel;
	private PopMoreSpec pop;
	/**
	 * One model per spec parsed from the server reply; an empty list means the item has no specs
	 * and the main stepper is used instead of the popup.
	 */
	private List<StoreListModel> mListAllItem;
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";
	/**
	 * Set by any quantity change; back() returns a result to the caller only when this is true.
	 */
	private boolean isChange;
	private TextView tvLeftTitle;
	private UserDao dao;
	private ImageButton btnBack;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			// btnShop switches to the spec popup when specs exist, otherwise it shows the stepper
			// and adds one unit at once.
			switch (v.getId()) {
			case R.id.btnBack:
				back();
				break;
			case R.id.btnMore:
				showPop();
				break;
			case R.id.btnShop:
				btnShop.setVisibility(View.GONE);
				if(mListAllItem.size()>0){
					btnMore.setVisibility(View.VISIBLE);
					showPop();
				}else{
					lvCount.setVisibility(View.VISIBLE);
					add();
				}
				break;
			case R.id.btnStore:
				it.setClass(getBaseContext(), GoodsListActivity.class);
				it.putExtras(getIntent().getExtras());
				// The caller's extras are passed on unchanged; onActivityResult handles what comes
				// back under request code 0.
				startActivityForResult(it, 0);
				break;
			case R.id.btnAtt:
				it.setClass(getBaseContext(),Parameter.class);
				it.putExtra("cnt",storeModel.getAttrOptCount());
				it.putExtra("attr",storeModel.getAttrOptDetails());
				startActivity(it);
				break;
			default:
				break;
			}

		}
	};
	private EditText.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The EditText is tagged with the model it edits, either oriModel or a spec row in the
			// popup, so one listener serves every quantity field. Returning false keeps the
			// default Done handling.
			if(actionId == EditorInfo.IME_ACTION_DONE && v.getText().toString().length()>0){
				StoreListModel model = (StoreListModel)v.getTag();
				model.setCount(Integer.parseInt(v.getText().toString()));
				changeCartCount(1,model);
			}
			return false;
		}
	};
	private EditText.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				StoreListModel model = (StoreListModel)v.getTag();
				EditText editText = (EditText)v;
				// The cart is synced only when the typed number differs from the model's count, so
				// leaving the field unchanged writes nothing.
				if(editText.getText().toString().length()>0 && Integer.parseInt(editText.getText().toString())!= model.getCount()){
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					model.setCount(Integer.parseInt(editText.getText().toString()));
					changeCartCount(1, model);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview_more_img);
		mContext = this;
		findViewById();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The ad area is made square at two thirds of the screen width; on a 1080 px wide screen
		// that is 720 by 720.
		params.width = dm.widthPixels*2/3;
		params.height = params.width;
		lvAds.setLayoutParams(params);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void findViewById() {
		lvAds = (RelativeLayout)findViewById(R.id.lvAds);
		gallery = (MyPagerGalleryView)findViewById(R.id.adgallerys);
		ovalLayout = (LinearLayout)findViewById(R.id.ovalLayout1);
		tvWebView=(WebView)findViewById(R.id.tvWebView);
		tvLeftTitle = (TextView)findViewById(R.id.tvLeftTitle);
		tvTheme = (TextView)findViewById(R.id.tvTheme);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		tvPrice = (TextView)findViewById(R.id.tvPrice);
		tvDiscount = (TextView)findViewById(R.id.tvDiscount);
		tvMarkPrice = (TextView)findViewById(R.id.tvMarkPrice);
		btnAtt = (Button)findViewById(R.id.btnAtt);
		btnStore = (Button)findViewById(R.id.btnStore);
		lvDiscount = (LinearLayout)findViewById(R.id.lvDiscount);
		btnMore = (TextView)findViewById(R.id.btnMore);
		btnShop = (TextView)findViewById(R.id.btnShop);
		edit_acount = (EditText)findViewById(R.id.edit_acount);
		minus = (RelativeLayout)findViewById(R.id.minus);
		plus = (RelativeLayout)findViewById(R.id.plus);
		lvCount = (LinearLayout)findViewById(R.id.lvCount);
	}
	@Override
	protected void initView() {
		dao = new UserDao(getApplication());
		btnBack.setOnClickListener(listener);	
		bundle = getIntent().getExtras();
		UserModel user = dao.UserFind();
		ident_owner = (user!=null)?user.getID():0;
		ident_store = bundle.getInt("ident_store");
		ident_goods = bundle.getInt("ident_goods");
		ident_specs = bundle.getInt("ident_specs"); 
		// -1 is passed through to UserDao as given.
		foodList = dao.GoodsGetAll(ident_store, ident_owner, -1);
		oriModel = dao.GoodsFind(ident_store, ident_goods, ident_specs, ident_owner);

		// When opened from a list, the store button and the caller's left title are shown;
		// otherwise the button stays hidden.
		if (bundle.getBoolean("list")) {
			btnStore.setOnClickListener(listener);
			btnStore.setVisibility(View.VISIBLE);
			tvLeftTitle.setText(bundle.getString("leftTitle"));
			tvLeftTitle.setVisibility(View.VISIBLE);
		}else{
			btnStore.setVisibility(View.GONE);
		}
		new loadAsyncTask().execute();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the launch extras across recreation; initView still reads getIntent().getExtras(),
		// and onRestoreInstanceState puts the saved copy back into bundle.
		outState.putAll(bundle);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		bundle = savedInstanceState;
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 with data makes this screen open GoodsListActivity again with the
		// returned extras.
		if (data != null && resultCode==100) {
			Intent it = new Intent(getBaseContext(),GoodsListActivity.class);
			it.putExtras(data.getExtras());
			startActivityForResult(it, 0);
		}

	}
	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread; the result is kept in the field and read in onPostExecute on
			// the UI thread.
			storeModel = HostService.GetStoreGoodsMaster(ident_goods,ident_store,ident_owner);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// 读取失败时只提示，不显示数量操作
			if (storeModel == null || !storeModel.Success()) {
				Toast.makeText(getApplication(), storeModel == null ? getString(R.string.contect_error) : storeModel.Error(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(storeModel!=null){
				// The merchant name comes from the intent, not the server, and is copied into each
				// spec model below.
				storeModel.setMerchant(bundle.getString("merchant"));
			}
			if (oriModel==null) oriModel = storeModel;
			boolean hasSpec = false;
			mListAllItem = new ArrayList<>();
			try {
				// Each spec object gives its ident, name and price, and the other ids are copied
				// from the parent item. A spec's count comes from the cart row with the same goods
				// ID and spec ID, or 0. hasSpec turns true if any spec is already in the cart. A
				// JSONException stops parsing and keeps the specs built so far.
				JSONArray array = new JSONArray(storeModel.getSpecsDetails());
				for (int j = 0; j < storeModel.getSpecsCount(); j++) {
					JSONObject object = array.getJSONObject(j);
					StoreListModel model = new StoreListModel();
					model.setSpecID(object.getInt("ident"));
					model.setTheme(object.getString("specs_name"));
					model.setPrice(object.getString("specs_prices"));
					model.setID(storeModel.getID());
					model.setStoreID(storeModel.getStoreID());
					model.setCategoryID(storeModel.getCategoryID());
					model.setClasses(storeModel.getClasses());
					model.setSupporID(storeModel.getSupporID());
					model.setSupporName(storeModel.getSupporName());
					model.setMerchant(storeModel.getMerchant());
					model.setCount(0);
					if(foodList.size()>0){
						for (int i = 0; i < foodList.size(); i++) {
							if(foodList.get(i).getID()==model.getID() && foodList.get(i).getSpecID()==model.getSpecID()){
								model.setCount(foodList.get(i).getCount());
								hasSpec=true;
								break;
							}
						}
					}
					mListAllItem.add(model);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Nothing in the cart for this item or any of its specs shows only the buy button.
			// Otherwise the current count is shown, with the popup button for items with specs or
			// the stepper for items without.
			if(!hasSpec && oriModel.getCount() ==0){
				btnShop.setVisibility(View.VISIBLE);
			}else{
				btnShop.setVisibility(View.GONE);
				if(oriModel.getCount()>0){
					edit_acount.setText(oriModel.getCount()+"");
				}else{
					edit_acount.setText("");
				}
				if(mListAllItem.size()>0){
					btnMore.setVisibility(View.VISIBLE);
					lvCount.setVisibility(View.GONE);
				}else{
					lvCount.setVisibility(View.VISIBLE);
					btnMore.setVisibility(View.GONE);
				}
			}
			btnShop.setOnClickListener(listener);
			btnMore.setOnClickListener(listener);
			// Tagging the main field with oriModel lets the shared editor and focus listeners
			// update it like any popup row.
			edit_acount.setTag(oriModel);
			edit_acount.setOnEditorActionListener(editorActionListener);
			edit_acount.setOnFocusChangeListener(focusChangeListener);
			plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					add();
				}
			});
			minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					int cnt = oriModel.getCount();
					cnt--;
					// The count never goes below 0; reaching 0 goes through changeCartCount, which
					// removes the cart row.
					if(cnt>=0){
						oriModel.setCount(cnt);
						edit_acount.setText(cnt+"");
						changeCartCount(-1, oriModel);
					}
				}
			});
			tvTheme.setText(storeModel.getTheme());
			// The remark is Base64-encoded HTML, decoded with the platform default charset and
			// loaded into the WebView as UTF-8 text/html.
			byte[] bytes = storeModel.getRemark().getBytes();
			String data = new String(Base64.decode(bytes,Base64.DEFAULT));
			urlImageList = new ArrayList<>();
			tvWebView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
			try {
				JSONArray array = new JSONArray(storeModel.getImgUri());
				// An empty image array makes getJSONObject(0) throw, which ends in the catch with
				// no images, so the gallery is not started.
				if(array.getJSONObject(0).length()>0){
					for (int i = 0; i < array.length(); i++){
						urlImageList.add(array.getJSONObject(i).getString("photo_original_path"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(urlImageList.size()>0){
				gallery.start(StoreCDetail.this, urlImageList, null, 3000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal,null, null);
				gallery.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() {
					@Override
					public void onItemClick(int curIndex) {
						Bundle bundle = new Bundle();
						bundle.putInt("ID", curIndex);
						// The photo viewer gets the tapped index plus the whole image JSON, so it
						// can page through all photos itself.
						bundle.putString("photos", storeModel.getImgUri());
						Intent it = new Intent();
						it.setClass(getBaseContext(), PhotoViewActivity.class);
						it.putExtras(bundle);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
				});
			}
			tvPrice.setText(String.valueOf(storeModel.getPrice()));
			//折扣价格
			if(Double.parseDouble(storeModel.getMarkPrice().replace(",", ""))!=0){
				lvDiscount.setVisibility(View.VISIBLE);
				tvMarkPrice.setText(getString(R.string.doll)+storeModel.getMarkPrice());
				tvMarkPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中间横线
				tvMarkPrice.getPaint().setAntiAlias(true);//抗锯齿
				// The rounded price-to-mark percentage gives the shown discount. For price 80 and
				// mark 100 the value is 80, shown as "8折". For 85.5 and 100 it rounds to 86, shown
				// as "8.6折".
				long discount = Math.round(100*(Double.parseDouble(storeModel.getPrice().replace(",", "")) / Double.parseDouble(storeModel.getMarkPrice().replace(",", ""))));
				if(discount%10==0){
					tvDiscount.setText(discount/10+"折");
				}else{
					tvDiscount.setText(discount/10+"."+discount%10+"折");
				}
			}
			// The attribute button appears only when the item has attribute options; Parameter
			// gets their count and details.
			if(storeModel.getAttrOptCount()>0){
				btnAtt.setVisibility(View.VISIBLE);
				btnAtt.setOnClickListener(listener);
			}
		}
	}
	/**
	 * Lists mListAllItem in the spec popup. Each row's field is tagged with its spec model, and
	 * plus and minus are tagged with that field, so click handlers reach the model through two
	 * getTag calls.
	 */
	private class MyPopAdapter extends RecyclerView.Adapter<MyPopAdapter.Holder> {
		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chara_item2, parent, false);
			Holder holder = new Holder(view);
			return holder;
		}

		@Override
		public int getItemCount() {
			return mListAllItem.size();
		}

		@Override
		public void onBindViewHolder(Holder holder, int position) {
			StoreListModel model = mListAllItem.get(position);
			holder.name.setText(model.getTheme());
			holder.price.setText(getString(R.string.doll)+model.getPrice());
			// Rows are recycled, so the tag, text and listeners are reset on every bind to point
			// at the current position's model.
			holder.edit_acount.setTag(model);
			if(model.getCount()>0){
				holder.edit_acount.setText(String.valueOf(model.getCount()));
			}else{
				holder.edit_acount.setText("");
			}
			holder.edit_acount.setOnEditorActionListener(editorActionListener);
			holder.edit_acount.setOnFocusChangeListener(focusChangeListener);
			holder.plus.setTag(holder.edit_acount);
			holder.plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText edit_acount = (EditText) v.getTag();
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					StoreListModel model = (StoreListModel)edit_acount.getTag();
					int cnt = model.getCount();
					cnt++;
					model.setCount(cnt);
					edit_acount.setText(cnt+"");
					changeCartCount(1, model);
				}
			});
			holder.minus.setTag(holder.edit_acount);
			holder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText edit_acount = (EditText) v.getTag();
					StoreListModel model = (StoreListModel)edit_acount.getTag();
					int cnt = model.getCount();
					cnt--;
					// A row's count stops at 0; going from 1 to 0 makes changeCartCount delete
					// that spec's cart row.
					if(cnt>=0){
						model.setCount(cnt);
						edit_acount.setText(cnt+"");
						changeCartCount(-1, model);
					}
				}
			});
		}

		public class Holder extends RecyclerView.ViewHolder {
			private ImageView img;
			private TextView name,price;
			private LinearLayout lvCount;
			private TextView unit;
			private TextView btnMore;
			private RelativeLayout plus, minus;
			private EditText edit_acount;

			public Holder(View itemView) {
				super(itemView);
				name = (TextView) itemView.findViewById(R.id.tvTheme);
				price = (TextView) itemView.findViewById(R.id.price);
				edit_acount = (EditText) itemView.findViewById(R.id.edit_acount);
				plus = (RelativeLayout) itemView.findViewById(R.id.plus);
				minus = (RelativeLayout) itemView.findViewById(R.id.minus);
			}
		}
	}
	/**
	 * Full-screen popup that shows itself at the bottom of the parent as soon as it is built. The
	 * background drawable together with focusable and outside-touchable lets an outside touch or
	 * Back close it. It sets the shared mListViewItem field to its list, which showPop then
	 * configures.
	 */
	private class PopMoreSpec extends PopupWindow {
		public PopMoreSpec(Context mContext, View parent) {
			super(mContext);
			final View view = View.inflate(mContext, R.layout.pop_more_spec, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			mListViewItem = (RecyclerView) view.findViewById(R.id.recyclerView);
			Button btnOther = (Button) view.findViewById(R.id.btnOther);
			btnOther.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}
	private void back() {
		if (isChange) {
			Intent intent = new Intent();
			intent.putExtra("pos", bundle.getInt("pos"));
			// Returns the list position from the intent and the typed count, or 0 when the field
			// is empty, under result code 10.
			intent.putExtra("count", edit_acount.getText().toString().length()>0?Integer.parseInt(edit_acount.getText().toString()):0);
			setResult(10, intent);
		}
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs back(), which finishes the activity, before moveTaskToBack, and the event is
		// consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			back();
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Matching is by goods ID plus spec ID. A count of 0 deletes the cart row and drops it from
	 * foodList through the iterator, which avoids a concurrent modification. A non-zero count is
	 * copied onto the list entry. A model with no match is appended. The database write itself
	 * happens in mHandler, using count as the message code.
	 */
	public void changeCartCount(final int count,StoreListModel model) {
		isChange = true;
		boolean isChild =false;
		for (Iterator<StoreListModel> iterator = foodList.iterator(); iterator.hasNext();) {
			StoreListModel foodModel = iterator.next();
			if(foodModel.getID()==model.getID() && foodModel.getSpecID()==model.getSpecID()){
				isChild = true;
				if (model.getCount() == 0) {
					dao.GoodsClearSingle(foodModel.getID(),foodModel.getSpecID(),ident_owner);
					iterator.remove();
					continue;
				}
				foodModel.setCount(model.getCount());
			}
		}
		if(!isChild){
			foodList.add(model);
		}
		if(count!=0)mHandler.sendEmptyMessage(count);
	}

	/**
	 * For every foodList entry, the cart type comes from the intent's "method". An entry with no
	 * stored row is added, and one whose stored count differs is updated, both with the intent's
	 * discountDecimal. foodList is then reloaded so it mirrors the database.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StoreListModel local;
			for (StoreListModel foodModel : foodList) {
				foodModel.setCartType(bundle.getInt("method"));
				local = dao.GoodsFind(ident_store, foodModel.getID(),foodModel.getSpecID(), ident_owner);
				if (local == null || msg.what ==0) {
					if(msg.what !=0) dao.GoodsAdd(foodModel,new BigDecimal(bundle.getDouble("discountDecimal")), ident_owner);
				} else {
					if(local.getCount() != foodModel.getCount()) dao.GoodsUpdate(foodModel,new BigDecimal(bundle.getDouble("discountDecimal")), ident_owner);
				}
			}
			foodList= dao.GoodsGetAll(ident_store, ident_owner, -1);
		}
	};
	private void showPop() {
		// The first call builds the popup, which already shows it, and sets a vertical layout
		// once. Later calls re-show the same popup. A new adapter every time re-binds rows from
		// the current spec counts.
		if(pop == null) {
			pop = new PopMoreSpec(getApplication(), btnShop);
			LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
			manager.setOrientation(LinearLayoutManager.VERTICAL);
			mListViewItem.setLayoutManager(manager);
		}else{
			pop.showAtLocation(btnShop, Gravity.BOTTOM, 0, 0);
		}
		mListViewItem.setAdapter(new MyPopAdapter());
	}
	/**
	 * Adds one unit to the item's main row and syncs the cart, used by the buy button for items
	 * without specs and by the plus control.
	 */
	private void add() {
		int cnt = oriModel.getCount();
		cnt++;
		oriModel.setCount(cnt);
		edit_acount.setText(cnt+"");
		changeCartCount(1, oriModel);
	}
}

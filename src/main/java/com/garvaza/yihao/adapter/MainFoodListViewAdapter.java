/*
 * Binds a list of StoreListModel items to rows that show a name, a discounted price, a quantity
 * and an optional suppor name with a selection mark. Tapping plus or minus on a row, or the same
 * controls in a full-screen popup opened by tapping the quantity, changes the model's count in
 * place. Each change then calls the CommInterface, cast to CharaInterface, to update the cart and
 * animate from the tapped view's window position, and broadcasts "com.CharaFragment" with
 * fposition and count. ident_suppor holds the one selected suppor ID, and clickModel carries the
 * tapped row's model into the popup.
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.CommInterface;
import com.garvaza.yihao.base.CharaInterface;
import com.garvaza.yihao.model.StoreListModel;

import java.math.BigDecimal;
import java.util.List;

public class MainFoodListViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<StoreListModel> list;
	/**
	 * Scales each displayed price as price × discountDecimal / 10, so a value of 8 shows 80% of
	 * the price.
	 */
	private BigDecimal discountDecimal;
	// 接口对象
	private CommInterface commInterface;
	/**
	 * Set by a quantity tap just before PopEdit is built; every popup button reads and changes
	 * this model.
	 */
	private StoreListModel clickModel;
	/**
	 * Overwritten on every bind that has a non-empty name, so it holds whichever row was bound
	 * last.
	 */
	private String suppor_name = "";

	/**
	 * -1 means no suppor is selected; otherwise each row whose getSupporID equals it shows the
	 * selected icon.
	 */
	private int ident_suppor=-1;
	
	/**
	 * textView is the anchor for the quantity popup, and supproId is the initially selected suppor
	 * ID. commInterface must also implement CharaInterface, because every count change casts it.
	 */
	public MainFoodListViewAdapter(Context mContext,
			List<StoreListModel>  list, CommInterface commInterface,int supproId,TextView textView,BigDecimal div) {
		this.list = list;
		this.mContext = mContext;
		this.commInterface = commInterface;
		this.ident_suppor=supproId;
		text=textView;
		discountDecimal=div;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Replaces the backing list without refreshing, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(List<StoreListModel> list) {
		this.list=list;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView name;
		TextView price;
		TextView acount;
		RelativeLayout plus;
		RelativeLayout minus;
		TextView tvSupporName;
		ImageView imgSel;
		RelativeLayout rlSuppor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and looks up views only for a new row; a recycled row reuses the holder stored
		// in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.main_listview_item2, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.food_ll_name);
			holder.price = (TextView) convertView.findViewById(R.id.food_ll__price);
			holder.acount = (TextView) convertView.findViewById(R.id.food_ll_acount);
			holder.plus = (RelativeLayout) convertView.findViewById(R.id.food_ll_plus);
			holder.minus = (RelativeLayout) convertView.findViewById(R.id.food_ll_minus);
			holder.tvSupporName = (TextView) convertView.findViewById(R.id.tvSupporName);
			holder.rlSuppor = (RelativeLayout) convertView.findViewById(R.id.rlSuppor);
			holder.imgSel = (ImageView) convertView.findViewById(R.id.imgSel);
			convertView.setTag(holder);
		} else { // has a holder
			holder = (ViewHolder) convertView.getTag();
		}
		final StoreListModel model = list.get(position);
		// The suppor header is hidden when the name is null or empty, and recycled rows reset its
		// visibility on every bind.
		if(model.getSupporName() != null && !(model.getSupporName().equals(""))){
			holder.rlSuppor.setVisibility(View.VISIBLE);
			suppor_name = model.getSupporName();
			holder.tvSupporName.setText(suppor_name);
		}else {
			holder.rlSuppor.setVisibility(View.GONE);
		}
		holder.name.setText(model.getTheme());
		
		// Example: price 25 with discount 8 gives 25 × 8 = 200, and 200 / 10 = 20.00 at scale 2
		// with half-up rounding. The next line strips the trailing zeros, so "20" is shown.
		String str_price = String.valueOf(new BigDecimal(model.getPrice())
				 .multiply(discountDecimal).divide(new BigDecimal(10), 2,BigDecimal.ROUND_HALF_UP));		
		// 去掉末尾多余的0
		holder.price.setText(new BigDecimal(str_price).stripTrailingZeros().toPlainString());
		holder.acount.setText(String.valueOf(model.getCount()));
		// Both buttons carry the row's model so their click handlers change the model bound at
		// click time.
		holder.plus.setTag(model);
		holder.minus.setTag(model);
		
		// 加号
		holder.plus.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Changes the model and this row's text directly without refreshing the whole
				// list, then tells the cart the count went up by 1.
				StoreListModel model = (StoreListModel) v.getTag();
				int cnt = model.getCount();
				cnt++;
				model.setCount(cnt);
				holder.acount.setText(cnt + "");
				int[] start_location = new int[2];
				v.getLocationInWindow(start_location);
				CharaInterface cartCallback = (CharaInterface) commInterface;
				cartCallback.changeCartCount(1, model);
				cartCallback.startCartAnimation(start_location);
				
				// 发送广播
				Intent intent = new Intent();
				intent.setAction("com.CharaFragment");
				intent.putExtra("fposition", model.getPostion());
				intent.putExtra("count", cnt);
				mContext.sendBroadcast(intent);

			}
		});
		
		holder.minus.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				StoreListModel model = (StoreListModel) v.getTag();
				int cnt = model.getCount();
				// At zero the tap does nothing, so this button never makes a count negative or
				// sends a cart change.
				if (cnt>0) {
					cnt--;
					model.setCount(cnt);
					holder.acount.setText(cnt + "");
					
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					CharaInterface cartCallback = (CharaInterface) commInterface;
					cartCallback.changeCartCount(-1, model);
					cartCallback.startCartAnimation(start_location);
					
					// 发送广播
					Intent intent = new Intent();
					intent.setAction("com.CharaFragment");
					intent.putExtra("fposition", model.getPostion());
					intent.putExtra("count", cnt);
					mContext.sendBroadcast(intent);
				}
			}
		});
		
		// Stores the row's suppor ID so the click handler can parse it back into ident_suppor.
		holder.imgSel.setTag(model.getSupporID());
		holder.imgSel.setImageResource(model.getSupporID()==ident_suppor ?R.drawable.icon_choosecircle_s : R.drawable.icon_choosecircle_u);
		holder.imgSel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView imgSel = (ImageView) v;
				// Reads the current state by comparing the shown drawable's constant state with
				// the selected icon's. Deselecting only clears ident_suppor. Selecting also
				// refreshes the list so any other row loses its mark.
				if (imgSel.getDrawable().getCurrent().getConstantState()
						.equals(mContext.getResources().getDrawable(R.drawable.icon_choosecircle_s)
								.getConstantState())) {
					imgSel.setImageResource(R.drawable.icon_choosecircle_u);
					ident_suppor=-1;
				} else {
					imgSel.setImageResource(R.drawable.icon_choosecircle_s);
					ident_suppor = Integer.parseInt(v.getTag().toString());
					notifyDataSetChanged();   
				}
			}
		});
				
		holder.acount.setTag(model);
		holder.acount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must be assigned before the popup is created, because the PopEdit constructor
				// reads clickModel at once.
				clickModel = (StoreListModel) v.getTag();
				new PopEdit(text);
			}
		});
		
		return convertView;
	}

	/**
	 * Anchor view passed to PopEdit.showAtLocation; it comes from the constructor.
	 */
	private TextView text;

	private class PopEdit extends PopupWindow{
		
		/**
		 * Builds, sizes and shows the full-screen focusable popup within the constructor, so
		 * creating an instance is enough to display it.
		 */
		public PopEdit(View parent) {
			super(parent);
			
			View view = View.inflate(mContext, R.layout.pop_edit_num, null);
			LinearLayout bg = (LinearLayout) view.findViewById(R.id.bg);
			final EditText edit_acount = (EditText) view.findViewById(R.id.edit_acount);
			RelativeLayout plus = (RelativeLayout) view.findViewById(R.id.food_ll_plus);
			RelativeLayout minus = (RelativeLayout) view.findViewById(R.id.food_ll_minus);
			Button btnOk = (Button) view.findViewById(R.id.btnOk);
			Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
			
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(null);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();
			
			// Pre-fills the current count and selects it, so typing replaces the number.
			edit_acount.setText(String.valueOf(clickModel.getCount()));
			edit_acount.selectAll();
			
			// 取消
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(edit_acount.getWindowToken(),0); 
				    
					dismiss();
				}
			});
			
			// 点击弹出层
			bg.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
				}
			});
			
			// 加号
			plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Works like the row's plus button but writes the count into the edit field
					// instead of the row.
					int cnt = clickModel.getCount();
					cnt++;
					clickModel.setCount(cnt);
					edit_acount.setText(cnt + "");
					edit_acount.selectAll();
					
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					CharaInterface cartCallback = (CharaInterface) commInterface;
					cartCallback.changeCartCount(1, clickModel);
					cartCallback.startCartAnimation(start_location);
					
					// 发送广播
					Intent intent = new Intent();
					intent.setAction("com.CharaFragment");
					intent.putExtra("fposition", clickModel.getPostion());
					intent.putExtra("count", cnt);
					mContext.sendBroadcast(intent);					
				}
			});
			
			// 减号
			minus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int cnt = clickModel.getCount();
					// As on the row, a count of zero is left unchanged and nothing is reported.
					if (cnt > 0) {
						cnt--;
						clickModel.setCount(cnt);
						edit_acount.setText(cnt + "");
						edit_acount.selectAll();
						
						int[] start_location = new int[2];
						v.getLocationInWindow(start_location);
						CharaInterface cartCallback = (CharaInterface) commInterface;
						cartCallback.changeCartCount(-1, clickModel);
						cartCallback.startCartAnimation(start_location);
						
						// 发送广播
						Intent intent = new Intent();
						intent.setAction("com.CharaFragment");
						intent.putExtra("fposition", clickModel.getPostion());
						intent.putExtra("count", cnt);
						mContext.sendBroadcast(intent);
					}
				}
			});
			
			// 确认
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty field skips all updates and only closes the popup. Otherwise the
					// typed number becomes the count, the cart is told with a delta of 1, and the
					// list is refreshed so the row shows the new value.
					if (edit_acount.getText().toString().length()>0) {
						int[] start_location = new int[2];
						v.getLocationInWindow(start_location);
							    
					    clickModel.setCount(Integer.parseInt(edit_acount.getText().toString()));
					    CharaInterface cartCallback = (CharaInterface) commInterface;
						cartCallback.changeCartCount(1, clickModel);
						cartCallback.startCartAnimation(start_location);
						notifyDataSetChanged();
						
						// 发送广播
						Intent intent = new Intent();
						intent.setAction("com.CharaFragment");
						intent.putExtra("fposition", clickModel.getPostion());
						intent.putExtra("count", clickModel.getCount());
						mContext.sendBroadcast(intent);					
						
						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(edit_acount.getWindowToken(),0); 
					}
					
					// Runs for both empty and non-empty input, so OK always closes the popup.
					dismiss();
				}
			});
		}
	}
	
	/**
	 * Returns the selected suppor ID, or -1 when none is selected.
	 */
	public int getIsSelected() {
		return ident_suppor;
	}
	
	/**
	 * The argument is stored as a suppor ID and compared with getSupporID, not with a row
	 * position. The list is not refreshed here.
	 */
	public void setSelected(int position) {
		this.ident_suppor = position;
	}
}

/*
 * Shows a list of goods rows, each with image, name, price, unit and a count editor, and sends
 * every count change to the CharaInterface callback with a window position for the cart animation.
 * Goods without specs keep their StoreListModel as the count field's tag, so the plus and minus
 * buttons, the editor-action and focus listeners and the PopEdit popup all read and change that
 * same model. Goods with specs show a "more" button instead. Each click on it rebuilds
 * mListAllItem from the goods' spec JSON, merges in counts stored through UserDao, and shows the
 * result in the shared PopMoreSpec popup through MyPopAdapter. The spec popup must be built before
 * mListViewItem is used, because only its constructor sets that field.
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseInterface;
import com.garvaza.yihao.base.CharaInterface;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.tool.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.Holder> implements View.OnClickListener {

    /**
     * Starts as an empty list, so getItemCount and addDatas work before setDatas is called.
     * setDatas replaces it with the caller's own list, so later addDatas calls append into that
     * caller list.
     */
    private List<StoreListModel> datas = new ArrayList<>();
    /**
     * Spec rows for the goods whose "more" button was clicked last. The list is rebuilt on every
     * such click and is the only data MyPopAdapter reads.
     */
    private List<StoreListModel> mListAllItem;
    private BaseInterface.OnItemClickLister<List<StoreListModel>> onItemClickListener;
    private CharaInterface cartCallback;
    /**
     * RecyclerView inside the spec popup. Only the PopMoreSpec constructor assigns it, so it stays
     * null until the first spec click.
     */
    private RecyclerView mListViewItem;
    /**
     * Goods whose count field was tapped last. PopEdit reads and changes this model, so it has to
     * be set before a PopEdit is built.
     */
    private StoreListModel clickModel;

    private LinearLayout.LayoutParams params;
    /**
     * Passed to UserDao.GoodsGetAll together with the store id when stored counts are loaded for
     * spec rows.
     */
    private int ident_owner;
    /**
     * When true, each bind shows either the more-spec button or the count controls. When false
     * neither visibility is touched, so the layout's own defaults stay.
     */
    private boolean isStore;

    private BigDecimal discountDecimal;

    public GoodsListAdapter(CharaInterface cartCallback, LinearLayout.LayoutParams params, int ident_owner, boolean isStore) {
        this.cartCallback = cartCallback;
        this.params = params;
        this.ident_owner = ident_owner;
        this.isStore = isStore;
    }

    /**
     * Neither setter notifies the RecyclerView, so the caller must call a notify method afterwards
     * for the rows to redraw.
     */
    public void setDatas(List<StoreListModel> mDatas, BigDecimal discountDecimal) {
        this.datas = mDatas;
        this.discountDecimal = discountDecimal;
    }

    /**
     * Appends to whatever list is current, including a list that was handed in through setDatas.
     */
    public void addDatas(List<StoreListModel> mDatas) {
        this.datas.addAll(mDatas);
    }

    public List<StoreListModel> getDatas() {
        return datas;
    }

    public void setOnItemClickLister(BaseInterface.OnItemClickLister onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public BaseInterface.OnItemClickLister getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_list_item, parent, false);
        Holder holder = new Holder(view);
        // Set once per holder, not once per bind. The position comes from the tag written on each
        // bind, so after recycling it still matches the row's current goods.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, (int) v.getTag(), datas);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // Read back by the row click listener and by onClick to find this row's position.
        holder.itemView.setTag(position);
        final StoreListModel model = datas.get(position);
        ImageLoader.getInstance().displayImage(model.getImgUri(), holder.img, Constants.options3);

        holder.name.setText(model.getTheme());

        holder.price.setText(model.getPrice());
        // A count of zero or less leaves the field empty instead of showing "0".
        if (model.getCount() > 0) {
            holder.edit_acount.setText(String.valueOf(model.getCount()));
        } else {
            holder.edit_acount.setText("");
        }

        // Reads the goods from the field's tag, so the popup works on the goods set by the latest
        // bind.
        holder.edit_acount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickModel = (StoreListModel) view.getTag();
                // The constructor shows the popup itself.
                new PopEdit(view.getContext(), view);
            }
        });

        holder.img.setTag(model.getImgUri());

        // Goods that have at least one spec get the "more" button, which opens the spec list,
        // instead of inline count editing.
        if (model.getSpecsCount() > 0) {
            // A recycled row drops the count field's goods and handlers from its earlier goods, so
            // hiding the field below changes no count.
            holder.edit_acount.setTag(null);
            holder.edit_acount.setOnEditorActionListener(null);
            holder.edit_acount.setOnFocusChangeListener(null);
            if (isStore) {
                holder.lvCount.setVisibility(View.GONE);
                holder.btnMore.setVisibility(View.VISIBLE);
            }

            // The position is stored as the tag and parsed back inside the click, so the handler
            // looks up the row's current goods.
            holder.btnMore.setTag(position);
            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    StoreListModel item = datas.get(Integer.parseInt(v.getTag().toString()));
                    // Loads the stored goods for this store and owner; their counts are copied
                    // onto matching spec rows below.
                    List<StoreListModel> food = new UserDao(v.getContext()).GoodsGetAll(item.getStoreID(), ident_owner, -1);
                    mListAllItem = new ArrayList<>();
                    JSONArray array;
                    try {
                        // Every element needs the keys ident, specs_name and specs_prices. A
                        // missing key throws JSONException, which ends the loop and leaves only
                        // the specs parsed up to that point in mListAllItem.
                        array = new JSONArray(item.getSpecsDetails());
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object = array.getJSONObject(j);
                            StoreListModel model = new StoreListModel();
                            model.setSpecID(object.getInt("ident"));
                            model.setTheme(object.getString("specs_name"));
                            model.setPrice(object.getString("specs_prices"));

                            // Each spec row copies the parent goods' ids, so the cart callback
                            // sees the same goods id paired with a distinct spec id.
                            model.setID(item.getID());
                            model.setStoreID(item.getStoreID());
                            model.setCategoryID(item.getCategoryID());
                            model.setClasses(item.getClasses());
                            model.setSupporID(item.getSupporID());
                            model.setSupporName(item.getSupporName());
                            model.setMerchant(item.getMerchant());

                            // A count starts at zero and takes the count of the first stored entry
                            // that matches both goods id and spec id. For example, a stored entry
                            // with goods id 7, spec 3 and count 2 gives the spec row with ident 3
                            // a count of 2.
                            model.setCount(0);
                            if (food.size() > 0) {
                                for (int i = 0; i < food.size(); i++) {
                                    if (food.get(i).getID() == model.getID() && food.get(i).getSpecID() == model.getSpecID()) {
                                        model.setCount(food.get(i).getCount());
                                        break;
                                    }
                                }
                            }
                            mListAllItem.add(model);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The first click builds the popup, which shows itself and sets mListViewItem,
                    // and then attaches a vertical layout manager. Later clicks only show the same
                    // popup again, keeping that layout manager.
                    if (pop == null) {
                        pop = new PopMoreSpec(v.getContext(), v);
                        LinearLayoutManager ll = new LinearLayoutManager(v.getContext());
                        ll.setOrientation(LinearLayoutManager.VERTICAL);
                        mListViewItem.setLayoutManager(ll);
                    } else {
                        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }
                    // A new adapter on every click makes the popup list show the freshly rebuilt
                    // mListAllItem.
                    mListViewItem.setAdapter(new MyPopAdapter());
                }
            });

        } else {
            //有关数量的操作
            model.setSpecID(0);
            // Spec id 0 marks plain goods. The tagged model is the single object that the plus and
            // minus buttons, both listeners and PopEdit all change.
            holder.edit_acount.setTag(model);
            holder.edit_acount.setOnEditorActionListener(editorActionListener);
            holder.edit_acount.setOnFocusChangeListener(focusChangeListener);

            if (isStore) {
                holder.btnMore.setVisibility(View.GONE);
                holder.lvCount.setVisibility(View.VISIBLE);
            }

            // The plus button's tag is the count field and the field's tag is the model. These two
            // reads let the handler reach the row's current goods after recycling.
            holder.plus.setTag(holder.edit_acount);
            holder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView edit_acount = (TextView) view.getTag();
                    int[] start_location = new int[2];
                    view.getLocationInWindow(start_location);
                    StoreListModel model = (StoreListModel) edit_acount.getTag();
                    int cnt = model.getCount();
                    cnt++;
                    model.setCount(cnt);
                    edit_acount.setText(cnt + "");
                    // Reports a change of +1 with the updated model, then starts the animation
                    // from the button's position in the window.
                    cartCallback.changeCartCount(1, model);
                    cartCallback.startCartAnimation(start_location);
                }
            });

            holder.minus.setTag(holder.edit_acount);
            holder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView edit_acount = (TextView) view.getTag();
                    int[] start_location = new int[2];
                    view.getLocationInWindow(start_location);
                    StoreListModel model = (StoreListModel) edit_acount.getTag();
                    int cnt = model.getCount();
                    cnt--;
                    // At zero a minus click returns before any change, so no callback fires. For
                    // example, a count of 0 becomes -1 and the handler returns.
                    if (cnt < 0) {
                        return;
                    }
                    model.setCount(cnt);
                    edit_acount.setText(cnt + "");
                    cartCallback.changeCartCount(-1, model);
                    cartCallback.startCartAnimation(start_location);

                }
            });
        }

        // The unit line shows the price per package unit, with "元/" in front of the goods' package
        // unit.
        holder.unit.setText("元/" + model.getGoodsPkgUnit());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View v) {
        // Expects a view whose tag is an Integer position and redraws only that row.
        int pos = (int) v.getTag();
        notifyItemChanged(pos);
    }

    /**
     * One spec popup is shared by all rows and created on the first spec click.
     */
    private PopMoreSpec pop;

    /**
     * 更多规格
     */
    private class PopMoreSpec extends PopupWindow {

        /**
         * Shows itself at the bottom of the parent's window, then publishes its RecyclerView into
         * mListViewItem for the caller to set up.
         */
        public PopMoreSpec(Context mContext, View parent) {
            super(mContext);

            View view = View.inflate(mContext, R.layout.pop_more_spec, null);

            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            // 设置弹出窗体的背景
            this.setBackgroundDrawable(new BitmapDrawable());

            this.setFocusable(true);
            // Together with focusable, a touch outside the content dismisses the popup.
            this.setOutsideTouchable(true);
            this.setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();

            mListViewItem = view.findViewById(R.id.recyclerView);

            Button btnOther = view.findViewById(R.id.btnOther);
            btnOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing only hides the popup. The instance stays in pop and is shown
                    // again on the next spec click.
                    dismiss();
                }
            });

        }
    }

    /**
     * 修改数量
     */
    private class PopEdit extends PopupWindow {

        /**
         * Edits clickModel's count. Each change goes to the cart callback and is also broadcast,
         * so clickModel must not be null when this runs.
         */
        public PopEdit(final Context mContext, View parent) {
            super(mContext);

            View view = View.inflate(mContext, R.layout.pop_edit_num, null);

            LinearLayout bg = view.findViewById(R.id.bg);
            final EditText edit_acount = view.findViewById(R.id.edit_acount);
            RelativeLayout plus = view.findViewById(R.id.food_ll_plus);//加
            RelativeLayout minus = view.findViewById(R.id.food_ll_minus);//减
            Button btnOk = view.findViewById(R.id.btnOk);
            Button btnCancel = view.findViewById(R.id.btnCancel);

            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(null);

            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            showAtLocation(parent, Gravity.TOP, 0, 0);
            this.update();

            edit_acount.setText(String.valueOf(clickModel.getCount()));
            // Selecting all text means typing replaces the current count instead of adding to it.
            edit_acount.selectAll();

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before dismissing, so it does not stay open over the
                    // list.
                    imm.hideSoftInputFromWindow(edit_acount.getWindowToken(), 0);//隐藏键盘

                    dismiss();
                }
            });

            // 拦截背景点击，不关闭弹窗
            bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int cnt = clickModel.getCount();
                    cnt++;
                    clickModel.setCount(cnt);
                    edit_acount.setText(cnt + "");
                    edit_acount.selectAll();
                    int[] start_location = new int[2];
                    view.getLocationInWindow(start_location);
                    cartCallback.changeCartCount(1, clickModel);
                    cartCallback.startCartAnimation(start_location);

                    // Broadcast with action "com.CharaFragment", carrying the goods' position
                    // ("fposition") and the new "count", so a receiver registered for that action
                    // can update its own row.
                    Intent intent = new Intent();
                    intent.setAction("com.CharaFragment");
                    intent.putExtra("fposition", clickModel.getPostion());
                    intent.putExtra("count", cnt);
                    mContext.sendBroadcast(intent);
                }
            });

            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int cnt = clickModel.getCount();
                    // At zero, a minus click does nothing: no callback and no broadcast.
                    if (cnt > 0) {
                        cnt--;
                        clickModel.setCount(cnt);
                        edit_acount.setText(cnt + "");
                        edit_acount.selectAll();

                        int[] start_location = new int[2];
                        view.getLocationInWindow(start_location);
                        cartCallback.changeCartCount(-1, clickModel);
                        cartCallback.startCartAnimation(start_location);

                        //广播信息
                        Intent intent = new Intent();
                        intent.setAction("com.CharaFragment");
                        intent.putExtra("fposition", clickModel.getPostion());
                        intent.putExtra("count", cnt);
                        mContext.sendBroadcast(intent);
                    }
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty text skips every update, but the popup is still dismissed.
                    if (edit_acount.getText().toString().length() > 0) {

                        int[] start_location = new int[2];
                        view.getLocationInWindow(start_location);
                        // The count is replaced by the typed number, and the callback gets +1
                        // together with the model that carries the new total.
                        clickModel.setCount(Integer.parseInt(edit_acount.getText().toString()));
                        cartCallback.changeCartCount(1, clickModel);
                        cartCallback.startCartAnimation(start_location);

                        // Redraws the whole main list, so the tapped row shows its new count.
                        notifyDataSetChanged();
                        //广播信息
                        Intent intent = new Intent();
                        intent.setAction("com.CharaFragment");
                        intent.putExtra("fposition", clickModel.getPostion());
                        intent.putExtra("count", clickModel.getCount());
                        mContext.sendBroadcast(intent);

                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edit_acount.getWindowToken(), 0);//隐藏键盘
                    }
                    dismiss();
                }
            });

        }
    }

    /**
     * 规格弹出recyclerview的adapter
     */
    private class MyPopAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemCount() {
            // This adapter is created only after a spec click has filled mListAllItem.
            return mListAllItem.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chara_item2, parent, false);
            Holder holder = new Holder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position) {
            final StoreListModel model = mListAllItem.get(position);
            ImageLoader.getInstance().displayImage(model.getImgUri(), holder.img, Constants.options3);
            holder.name.setText(model.getTheme());
            // Prefixes the spec price with the "¥" sign.
            holder.price.setText("¥" + model.getPrice());
            if (model.getCount() > 0) {
                holder.edit_acount.setText(String.valueOf(model.getCount()));
            } else {
                holder.edit_acount.setText("");
            }

            // Same tag chain as the main list: the button's tag is the field, and the field's tag
            // is the spec model.
            holder.edit_acount.setTag(model);
            holder.edit_acount.setOnEditorActionListener(editorActionListener);
            holder.edit_acount.setOnFocusChangeListener(focusChangeListener);
            holder.plus.setTag(holder.edit_acount);
            holder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText edit_acount = (EditText) view.getTag();
                    int[] start_location = new int[2];
                    view.getLocationInWindow(start_location);
                    StoreListModel model = (StoreListModel) edit_acount.getTag();
                    int cnt = model.getCount();
                    cnt++;
                    model.setCount(cnt);
                    edit_acount.setText(cnt + "");
                    // Setting the text moves the caret, so it is put back at the end.
                    edit_acount.setSelection(edit_acount.getText().length());
                    cartCallback.changeCartCount(1, model);
                    cartCallback.startCartAnimation(start_location);
                }
            });

            holder.minus.setTag(holder.edit_acount);
            holder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText edit_acount = (EditText) view.getTag();
                    int[] start_location = new int[2];
                    view.getLocationInWindow(start_location);
                    StoreListModel model = (StoreListModel) edit_acount.getTag();
                    int cnt = model.getCount();
                    cnt--;
                    // A spec count never goes below zero; at zero the click does nothing.
                    if (cnt < 0) {
                        return;
                    }
                    model.setCount(cnt);
                    edit_acount.setText(cnt + "");
                    edit_acount.setSelection(edit_acount.getText().length());
                    cartCallback.changeCartCount(-1, model);
                    cartCallback.startCartAnimation(start_location);

                }
            });
        }
    }

    /**
     * Finds every child view once per row. Both item layouts go through this holder, so an id that
     * a layout lacks leaves that field null.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView name;
        private TextView price;
        private TextView edit_acount;
        private RelativeLayout plus;
        private RelativeLayout minus;

        private TextView btnMore;
        private LinearLayout lvCount;

        private TextView unit;

        public Holder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.chara_item_iv);
            name = itemView.findViewById(R.id.tvTheme);
            price = itemView.findViewById(R.id.price);
            edit_acount = itemView.findViewById(R.id.edit_acount);
            plus = itemView.findViewById(R.id.plus);
            minus = itemView.findViewById(R.id.minus);

            btnMore = itemView.findViewById(R.id.btnMore);
            lvCount = itemView.findViewById(R.id.lvCount);

            unit = itemView.findViewById(R.id.chara_item_unit);
        }
    }

    /**
     * When Done is pressed and the field is not empty, sets the tagged model's count to the typed
     * number and reports it with +1. Returning false lets the default Done handling still run.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (v.getText().toString().length() > 0) {
                    int[] start_location = new int[2];
                    v.getLocationInWindow(start_location);
                    StoreListModel model = (StoreListModel) v.getTag();
                    model.setCount(Integer.parseInt(v.getText().toString()));
                    cartCallback.changeCartCount(1, model);
                    cartCallback.startCartAnimation(start_location);
                }
            }
            return false;
        }
    };

    /**
     * When focus leaves the field, applies the typed number only if it differs from the stored
     * count. For example, a field of "3" with a count of 3 does nothing, while "5" sets the count
     * to 5 and calls the callback.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText editText = (EditText) v;
            if (!hasFocus) {
                StoreListModel model = (StoreListModel) v.getTag();
                if ((editText.getText().toString()).length() > 0 && Integer.parseInt(editText.getText().toString()) != model.getCount()) {
                    int[] start_location = new int[2];
                    v.getLocationInWindow(start_location);
                    model.setCount(Integer.parseInt(editText.getText().toString()));
                    cartCallback.changeCartCount(1, model);
                    cartCallback.startCartAnimation(start_location);

                }
            }
        }
    };

}

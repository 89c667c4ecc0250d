/*
 * Renders store rows, each with up to four randomly picked recommended goods shown in a grid. The
 * goods are parsed from the store's category JSON. getView fills the text, image and rating,
 * builds SampleModel items from categoryDetails, then draws a random subset for a
 * GoodsItemAdapter. A grid click opens StoreCDetail for one item, and a row click opens
 * GoodsListActivity for the whole store, both for a result. The flags fixed at construction choose
 * the price text, whether rows take clicks, and the extras passed. leftTitle from setLeftTitle is
 * forwarded on grid clicks.
 */
package com.garvaza.yihao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.index.StoreCDetail;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.tool.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家条目，包含推荐商品
 *
 */
public class StoreListAdapter extends BaseAdapter {

    private Activity mContext;
    private List<StoreListModel> mList;
    /**
     * discount switches tvCost to discount text and sets the "method" extra to 1. canClick decides
     * whether the row listener is attached. isHome is only forwarded in row-click extras.
     */
    private boolean discount, canClick, isHome;
    /**
     * Read when a grid item is clicked, not when the row is bound, so a later setLeftTitle affects
     * rows already on screen.
     */
    private String leftTitle = "";

    public StoreListAdapter(Activity context, List<StoreListModel> list, boolean discount, boolean canClick, boolean isHome) {
        mContext = context;
        mList = list;
        this.discount = discount;
        this.canClick = canClick;
        this.isHome = isHome;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public void setLeftTitle(String s) {
        leftTitle = s;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.shanchi_listitem, null);
            holder = new ViewHolder();
            holder.lv1 = (LinearLayout) view.findViewById(R.id.lv1);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvCost = (TextView) view.findViewById(R.id.tvCost);
            holder.tvSales = (TextView) view.findViewById(R.id.tvSales);
            holder.tvPeisong = (TextView) view.findViewById(R.id.tvPeisong);
            holder.tvDistance = (TextView) view.findViewById(R.id.tvDistance);
            holder.rating = (RatingBar) view.findViewById(R.id.rating);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.tvLocate = (TextView) view.findViewById(R.id.tvLocate);
            holder.grid = (GridView) view.findViewById(R.id.grid);
            holder.dash = view.findViewById(R.id.dash);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final StoreListModel slm = mList.get(position);
        holder.tvTitle.setText(slm.getMerchant());
        holder.tvDistance.setText(slm.getDistance() + "km");
        // The regex trims a trailing dot followed only by zeros. For example "5.00" becomes "5"
        // and "5.0" becomes "5", while "5.50" is left as it is.
        holder.tvPeisong.setText(mContext.getResources().getString(R.string.doll) + slm.getFreight().replaceAll("\\.0+$", ""));

        ImageLoader.getInstance().displayImage(slm.getImgUri(), holder.img, Constants.options3);
        // A score of exactly 0 is shown as a full five stars instead of an empty bar.
        holder.rating.setRating(slm.getScore().floatValue() == 0.0F ? 5.0F : slm.getScore().floatValue());
        holder.tvLocate.setText(slm.getLocate());
        // freightAmount is turned into a string by concatenation before the same trim, so 12.0
        // shows as "12".
        holder.tvSales.setText(mContext.getResources().getString(R.string.doll) + (slm.getFreightAmount() + "").replaceAll("\\.0+$", ""));
        if(discount){
            holder.tvCost.setText("折扣："+slm.getDiscount()+"折");
        }else{
            holder.tvCost.setText(mContext.getResources().getString(R.string.doll) + (slm.getFreight() + "").replaceAll("\\.0+$", ""));
        }

        // list holds the picked items and is final because the grid click listener captures it.
        // listTemp is the pool they are drawn from.
        final List<SampleModel> list = new ArrayList<>();
        List<SampleModel> listTemp = new ArrayList<>();
        // The grid and dash are shown only for a positive category count. The else branch hides
        // them because rows are recycled.
        if(slm.getCategoryCount()>0){
            holder.dash.setVisibility(View.VISIBLE);
            holder.grid.setVisibility(View.VISIBLE);

            JSONArray array;
            try {
                array = new JSONArray(slm.getCategoryDetails());
                // The loop runs to categoryCount, not to the array length. If the JSON has fewer
                // entries, a JSONException jumps to the catch, no items are picked, and the grid
                // gets an empty adapter.
                for(int j = 0; j<slm.getCategoryCount(); j++){
                    JSONObject object = array.getJSONObject(j);
                    SampleModel sm = new SampleModel();
                    sm.setID(object.getInt("ident"));
                    sm.setParm2(object.getString("goods_theme"));
                    sm.setParm3(object.getString("goods_prices"));
                    sm.setParmInt1(object.getInt("ident_classes"));
                    // When classes is 0, categoryID is overwritten by each parsed item, so the
                    // last item's ident_category is what the grid click sends.
                    if(slm.getClasses()==0){
                        slm.setCategoryID(object.getInt("ident_category"));
                    }

                    // goods_photo is optional. When it is missing, Parm1 stays unset and parsing
                    // goes on.
                    try {
                        sm.setParm1(object.getString("goods_photo"));
                    }catch (Exception e){}

                    listTemp.add(sm);
                }

                // Picks without replacement: each chosen item is removed from the pool, so there
                // are no duplicates. With 6 goods, 4 distinct items are picked; with 2 goods, both
                // are picked in random order.
                Random random = new Random();
                for (int i = 0; i < 4 && i < slm.getCategoryCount(); i++) {
                    int pick = random.nextInt(listTemp.size());
                    list.add(listTemp.get(pick));
                    listTemp.remove(pick);
                }
                // The column count equals the number of picked items, so all of them sit in one
                // grid row.
                holder.grid.setNumColumns(list.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            GoodsItemAdapter adapter = new GoodsItemAdapter(mContext, list);
            holder.grid.setAdapter(adapter);


            // A new listener is set on every bind, capturing this row's store and its picked list,
            // so clicks match what is currently shown.
            holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle extras = new Bundle();
                    // A store id of 0 is sent as 1.
                    extras.putInt("ident_store", slm.getID() == 0 ? 1 : slm.getID());
                    extras.putInt("ident_goods", list.get(position).getID());
                    extras.putInt("ori_pos", list.get(position).getParmInt1());
                    extras.putInt("ident_kind", slm.getKind());
                    extras.putInt("ident_category",slm.getCategoryID());
                    extras.putInt("ident_classes", 0);
                    extras.putString("title", slm.getMerchant());
                    extras.putString("merchant", slm.getMerchant());
                    extras.putBoolean("list", true);
                    extras.putString("leftTitle", leftTitle);
                    extras.putInt("method", discount ? 1 : 0);
                    extras.putBoolean("discount", discount);
                    extras.putBoolean("jxs", false);
                    extras.putBoolean("isStore", true);
                    extras.putDouble("discountDecimal", slm.getDiscount());

                    Intent intent = new Intent();
                    intent.setClass(mContext, StoreCDetail.class);
                    intent.putExtras(extras);
                    // Request code 10 routes the result back to the hosting activity's
                    // onActivityResult.
                    mContext.startActivityForResult(intent, 10);
                }
            });

        }else{
            holder.dash.setVisibility(View.GONE);
            holder.grid.setVisibility(View.GONE);
        }

        //发来打开推荐商品对应的折扣页面用的
        if (list.size() > 0) {
            // The picks are random, so this stored position can change each time the row is
            // rebound.
            slm.setPostion(list.get(0).getParmInt1());
        }

        if(canClick){
            // The store model goes in the row's tag so the single shared listener can tell which
            // store was clicked.
            holder.lv1.setTag(slm);
            holder.lv1.setOnClickListener(listener);
        }

        return view;
    }

    /**
     * One listener instance serves every row and reads the store from the clicked view's tag.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle extras = new Bundle();
            StoreListModel sm = ((StoreListModel) view.getTag());
            extras.putInt("ident_store", sm.getID() == 0 ? 1 : sm.getID());
            extras.putInt("ident_kind", sm.getKind());
            // The row click sends getClasses() as ident_category, while the grid click sends
            // getCategoryID().
            extras.putInt("ident_category", sm.getClasses());
            extras.putInt("ori_pos", sm.getPostion());
            extras.putBoolean("discount", discount);
            extras.putBoolean("jxs", false);
            extras.putBoolean("isStore", true);
            extras.putBoolean("isHome", isHome);

            extras.putInt("method", discount ? 1 : 0);

            Intent intent = new Intent();
            intent.setClass(mContext, GoodsListActivity.class);
            intent.putExtras(extras);
            mContext.startActivityForResult(intent, 10);
        }
    };

    class ViewHolder {

        LinearLayout lv1;

        TextView tvTitle;
        TextView tvSales;
        TextView tvPeisong;
        TextView tvDistance;
        ImageView img;
        RatingBar rating;
        TextView tvLocate;
        TextView tvCost;
        GridView grid;
        View dash;
    }

}

/*
 * Holds a list of StoreListModelNew.DataBean for a RecyclerView that uses the goods_list_item
 * layout, but binding only tags each row with its position and fills none of its views. A row
 * click passes the clicked view, that position and the whole list to the registered listener.
 */
package com.garvaza.yihao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseInterface;
import com.garvaza.yihao.model.StoreListModelNew;

import java.util.List;

public class GoodsStoreListAdapter extends RecyclerView.Adapter<GoodsStoreListAdapter.Holder> implements View.OnClickListener {

    /**
     * Null until setDatas is called, so getItemCount and addDatas need setDatas to run first.
     */
    private List<StoreListModelNew.DataBean> datas;
    private BaseInterface.OnItemClickLister<List<StoreListModelNew.DataBean>> onItemClickListener;

    public void setDatas(List<StoreListModelNew.DataBean> mDatas) {
        this.datas = mDatas;
    }

    public void addDatas(List<StoreListModelNew.DataBean> mDatas) {
        this.datas.addAll(mDatas);
    }

    public List<StoreListModelNew.DataBean> getDatas() {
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
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position comes from the tag set on the latest bind, so it matches the
                    // row's current data.
                    onItemClickListener.onItemClick(v, (int) v.getTag(), datas);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // The tag is the only thing bound here; the row's views keep their layout defaults.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View v) {
        // Expects an Integer position tag and redraws that single row.
        int pos = (int) v.getTag();
        notifyItemChanged(pos);
    }

    /**
     * Finds the row's child views once. The fields are filled here but never read during binding.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView name;
        private TextView price;
        private EditText edit_acount;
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


}

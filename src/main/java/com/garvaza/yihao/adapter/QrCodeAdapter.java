/*
 * Shows an order's voucher codes in a ListView. Each row gets a QR code bitmap encoded from Parm1,
 * the readable code from Parm3 and the status text from Parm2. Rows are recycled through a
 * ViewHolder kept in the view tag. The QR bitmap is rebuilt on every getView call and is not
 * cached.
 */
package com.garvaza.yihao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.tool.CommonTools;
import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

import java.util.List;

/**
 * 订单券码：Parm1券码（生成二维码）、Parm2状态、Parm3便于读的券码
 */
public class QrCodeAdapter extends BaseAdapter {

	private Context mContext;
	private List<SampleModel> mList;

	public QrCodeAdapter(Context context, List<SampleModel> list) {
		mContext = context;
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_qr_code, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.imgRowCode);
			holder.tvNumber = (TextView) view.findViewById(R.id.tvRowNumber);
			holder.tvStatus = (TextView) view.findViewById(R.id.tvRowStatus);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SampleModel model = mList.get(position);
		holder.tvNumber.setText(model.getParm3());
		holder.tvStatus.setText(model.getParm2());
		try {
			// The QR image side is 160dp, converted to pixels by CommonTools.dip2px, so its
			// on-screen size follows the display density.
			holder.img.setImageBitmap(EncodingHandler.createQRCode(model.getParm1(), CommonTools.dip2px(mContext, 160.0F)));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder {
		ImageView img;
		TextView tvNumber;
		TextView tvStatus;
	}

}

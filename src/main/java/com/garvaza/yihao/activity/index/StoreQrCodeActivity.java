/*
 * Shows a merchant name and a QR code built from a text passed in the intent extras. Tapping the
 * top label saves the ScrollView's content as a picture. Callers supply the name under
 * TAG_MERCHANT and the text to encode under TAG_CODE.
 */
package com.garvaza.yihao.activity.index;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.tool.CommonTools;
import com.garvaza.yihao.tool.ContentToPictureUtils;
import com.zxing.encoding.EncodingHandler;

public class StoreQrCodeActivity extends BaseActivity {

	private ImageButton btnBack;
	private ImageView img;
	private TextView imgTop,tvMerchant;
	private ScrollView scroll;

	/**
	 * Extra keys that callers use when starting this activity.
	 */
	public static String TAG_MERCHANT="merchant";
	public static String TAG_CODE="code";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_qrcode_activity);

		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		btnBack=(ImageButton)findViewById(R.id.btnBack);
		tvMerchant=(TextView)findViewById(R.id.tvMerchant);
		img=(ImageView)findViewById(R.id.img);
		imgTop=(TextView)findViewById(R.id.imgTop);
		scroll=(ScrollView)findViewById(R.id.scroll);
	}

	@Override
	protected void initView() {
		btnBack.setOnClickListener(listener);
		imgTop.setOnClickListener(listener);
		tvMerchant.setText(getIntent().getStringExtra(TAG_MERCHANT));
		try {
			// Encodes the TAG_CODE extra into a square bitmap 300dp wide, converted to pixels for
			// this screen. On WriterException the image stays empty and only the stack trace is
			// printed.
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(getIntent().getStringExtra(TAG_CODE), CommonTools.dip2px(mContext, 300.0F));
			img.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.imgTop:
				// Saves the ScrollView's content as an image; the boolean it returns decides
				// between the success toast and the permission-failure toast.
				if (ContentToPictureUtils.scrollviewContent2Png(getApplication(), scroll)) {
					Toast.makeText(getApplication(), "图片已保存至相册", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplication(), "保存失败，请检查权限设置", Toast.LENGTH_SHORT).show();
				}
				break;
			default: break;
			}
		}
	};
}

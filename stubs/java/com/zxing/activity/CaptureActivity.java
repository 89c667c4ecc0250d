/*
 * Stand-in for the camera scanner of the copied zxing demo module (com.zxing, which no registry
 * serves; the camera is a device). In place of the camera it reads the picture whose file path a
 * test or the start put in standInPicture and decodes its QR code with zxing core. A store code
 * (Base64 of a StoreReqModel, as StoreQrCodeActivity shows it) comes back as result code 100 with
 * the extras that open that store in GoodsListActivity; anything else as RESULT_CANCELED.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.model.StoreReqModel;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;

public class CaptureActivity extends Activity {

	/** Path of the picture that the stand-in "camera" sees; null sees nothing. */
	public static String standInPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("正在扫描二维码…");
		setContentView(tv);

		String text = decode(standInPicture);
		Bundle store = text != null ? storeExtras(text) : null;
		if (store != null) {
			setResult(100, new Intent().putExtras(store));
		} else {
			Toast.makeText(this, text == null ? "未扫描到二维码" : "无法识别的二维码",
					Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static String decode(String path) {
		if (path == null) {
			return null;
		}
		// read through a stream of our own: decodeFile's internal close needs java.io opened to the host
		Bitmap bitmap;
		try {
			FileInputStream in = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/** The extras the app's store lists send to GoodsListActivity, or null for a code that is not a store's. */
	private static Bundle storeExtras(String text) {
		StoreReqModel model;
		try {
			model = new Gson().fromJson(new String(Base64.decode(text, Base64.DEFAULT)),
					StoreReqModel.class);
		} catch (RuntimeException e) {
			return null;
		}
		if (model == null || model.getIdent_store() == 0) {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("ident_store", model.getIdent_store());
		bundle.putInt("ident_kind", model.getIdent_kind());
		bundle.putInt("ident_category", model.getIdent_classes());
		bundle.putInt("ident_classes", 0);
		bundle.putInt("ori_pos", model.getOri_pos());
		bundle.putBoolean("discount", model.isDiscount());
		bundle.putBoolean("jxs", model.isJxs());
		bundle.putBoolean("isStore", true);
		bundle.putInt("method", model.isJxs() ? 2 : (model.isDiscount() ? 1 : 0));
		return bundle;
	}
}

/*
 * Base for the app's activities. onCreate stores the application object, this activity as a
 * context and the screen size in pixels, then registers the activity with BaseApplication;
 * onDestroy removes it again. The openActivity helpers build an explicit intent and copy in an
 * optional Bundle. revitionImageSize loads a large image file scaled down by a power of two.
 */
package com.garvaza.yihao.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.garvaza.yihao.widget.SwipeRefreshLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the app's screens. Subclasses set their layout and call findViewById() and initView()
 * themselves from onCreate; this class only fills the shared fields before that.
 */
public abstract class BaseActivity extends FragmentActivity {

	/** 图片最长边的上限（像素） */
	private static final int IMAGE_MAX_SIZE = 1000;

	protected BaseApplication app;
	protected Context mContext;
	protected SwipeRefreshLayout mSwipeLayout;
	protected int widthPixels;
	protected int heightPixels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		mContext = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		// Registration comes after the shared fields are set. It pairs with the removeActivity
		// call in onDestroy.
		app.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass teardown, undoing addActivity from onCreate.
		app.removeActivity(this);
		super.onDestroy();
	}

	protected abstract void findViewById();

	protected abstract void initView();

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	protected void openActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 读取图片文件，按2的幂缩小，直到宽高都不超过IMAGE_MAX_SIZE
	 */
	public Bitmap revitionImageSize(String path) throws IOException {
		// If the file cannot be opened, the IOException goes to the caller. If the data cannot be
		// decoded, BitmapFactory returns null, and so does this method.
		InputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the size into outWidth and outHeight without allocating
		// pixels. The stream is then closed and the file reopened, because the bounds pass has
		// already consumed it.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sampleSize = 1;
		// Doubles the sample size until both sides fit. For a 3000x2000 image: at 1 the limit is
		// 1000, so it becomes 2; at 2 the limit is 2000 and 3000 is larger, so it becomes 4; at 4
		// the limit is 4000 and both sides fit. The image decodes at about 750x500.
		while (options.outWidth > IMAGE_MAX_SIZE * sampleSize
				|| options.outHeight > IMAGE_MAX_SIZE * sampleSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}

/*
 * Renders a ScrollView's whole content, not only the visible part, onto a white bitmap whose
 * height is the sum of its children's heights. It writes the bitmap as a timestamped PNG into the
 * public Pictures directory and then asks the media scanner to index the file.
 */
package com.garvaza.yihao.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把ScrollView的全部内容画成图片，存入相册
 */
public class ContentToPictureUtils {

	/**
	 * 存为系统图片目录下的PNG并交媒体库扫描，成功返回true
	 */
	public static boolean scrollviewContent2Png(Context context, ScrollView scrollView) {
		try {
			// Summing the children's heights captures the scrolled-off part, which getHeight of
			// the ScrollView itself would cut off.
			int height = 0;
			for (int i = 0; i < scrollView.getChildCount(); i++) {
				height += scrollView.getChildAt(i).getHeight();
			}
			Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			scrollView.draw(canvas);

			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			String name = "yihao_" + System.currentTimeMillis() + ".png";
			File file = new File(dir, name);
			FileOutputStream out = new FileOutputStream(file);
			boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			if (!saved) {
				return false;
			}

			// 让媒体库收录，相册里即可看到
			MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
					new String[] { "image/png" }, null);
			return true;
		} catch (Exception e) {
			// Any failure here, such as a zero width or height making createBitmap throw or no
			// write access to storage, ends in false.
			e.printStackTrace();
			return false;
		}
	}
}

/*
 * Checks the store's QR code screen. The code image decodes to Base64 text that holds the store's
 * JSON, and tapping imgTop saves it as a PNG in the public Pictures directory. The second test
 * saves store 2's code and points CaptureActivity at that file. It then starts the scan from the
 * home screen and forwards the scanner's result to MainActivity, which must open that store.
 * Native graphics mode gives bitmaps real pixels, which the QR decoder needs.
 */
package com.garvaza.yihao.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.GoodsListActivity;
import com.garvaza.yihao.activity.index.StoreQrCodeActivity;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.StoreListModel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** B13 the store's QR code shown and saved as a picture, B14 that picture scanned from the home page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreQrCodeTest extends AppTestCase {

	@After
	public void noPicture() {
		// Cleared after each test, so a picture path set by one test is not seen by the next.
		CaptureActivity.standInPicture = null;
	}

	@Test
	public void qrCodeCarriesTheStoreAndIsSavedToThePictures() throws Exception {
		GoodsListActivity store = launch(GoodsListActivity.class, StorePageLinksTest.storeRow(1, 249));
		click(store, R.id.btn3);
		click(store, R.id.btnQrCode);
		StoreQrCodeActivity qr = follow(store, StoreQrCodeActivity.class);
		assertEquals("恒通建材旗舰店", text(qr, R.id.tvMerchant));
		String json = new String(Base64.decode(decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img))
				.getDrawable()).getBitmap()), Base64.DEFAULT));
		// The comma after 1 makes sure the ident is exactly 1, not a longer number such as 12.
		assertTrue(json, json.contains("\"ident_store\":1,") && json.contains("\"ident_classes\":249"));

		click(qr, R.id.imgTop);
		assertEquals("图片已保存至相册", toast());
		assertNotNull("a picture in the album", newestPicture());
	}

	@Test
	public void scanningASavedStoreCodeOpensThatStore() throws Exception {
		MainActivity main = startApp();
		ListView rows = (ListView) main.findViewById(R.id.ListView);
		ListAdapter stores = rows.getAdapter();
		for (int i = 0; i < stores.getCount(); i++) {
			// The home list is searched by model ID, so the tap lands on store 2 wherever it sits
			// in the list.
			if (((StoreListModel) stores.getItem(i)).getID() == 2) {
				click(stores.getView(i, null, rows).findViewById(R.id.lv1));
			}
		}
		GoodsListActivity store = follow(main, GoodsListActivity.class);
		click(store, R.id.btn3);
		click(store, R.id.btnQrCode);
		click(follow(store, StoreQrCodeActivity.class), R.id.imgTop);
		// The scanner reads its image from the file just saved, so the scan below carries store
		// 2's code.
		CaptureActivity.standInPicture = newestPicture().getPath();

		// The camera permission is granted before the scan tap, which is expected to start the
		// scanner for a result.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		click(main, R.id.imgScan);
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		// A negative request code would start the scanner without any result coming back.
		assertTrue("the scanner is started for its result", scan.requestCode >= 0);
		CaptureActivity camera = launch(CaptureActivity.class, scan.intent);
		// The scanner finishes at launch with result code 100, and main is then given that result
		// as the system would deliver it.
		assertEquals(100, shadowOf(camera).getResultCode());
		shadowOf(main).receiveResult(scan.intent, 100, shadowOf(camera).getResultIntent());
		GoodsListActivity landed = follow(main, GoodsListActivity.class);
		assertEquals("清泉卫浴建材城", text(landed, R.id.tvTitle));
	}

	private static String decode(Bitmap bitmap) throws Exception {
		// ARGB pixels go through a luminance source and HybridBinarizer into the QR reader. decode
		// throws if no code is found, which fails the test.
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
				.getText();
	}

	private static File newestPicture() {
		File newest = null;
		// listFiles gives null when the directory does not exist, and that is treated as no files.
		// The newest PNG by lastModified is kept, and because of >= a file later in the listing
		// wins a tie. The method returns null when no PNG is present.
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().endsWith(".png") && (newest == null || f.lastModified() >= newest.lastModified())) {
				newest = f;
			}
		}
		return newest;
	}
}

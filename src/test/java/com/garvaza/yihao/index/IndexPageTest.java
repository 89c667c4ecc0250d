/*
 * Opens the two promotion tiles of the home screen and follows each through IndexPage1 or
 * IndexPage2 to KeMu. For each page it checks the title, the URL loaded into the WebView, and that
 * the server's page at that URL holds the expected text. IndexPage1 finishes itself once it has
 * started KeMu. get fetches a page over plain HTTP for these content checks.
 */
package com.garvaza.yihao.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.IndexPage1;
import com.garvaza.yihao.activity.index.IndexPage2;
import com.garvaza.yihao.activity.index.KeMu;
import com.garvaza.yihao.base.MainActivity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** M1: the home page's two promotion tiles open the stand-in's promotion pages. */
public class IndexPageTest extends AppTestCase {

	@Test
	public void promoTilesOpenTheirPages() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.lvAd3);
		// The tile activity only passes on to KeMu, so it is finishing by the time KeMu is
		// followed.
		IndexPage1 tile1 = follow(main, IndexPage1.class);
		assertTrue(tile1.isFinishing());
		KeMu page1 = follow(tile1, KeMu.class);
		assertEquals("促销活动一", text(page1, R.id.tvTitle));
		String url1 = shadowOf((WebView) page1.findViewById(R.id.toWeb)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "page/promo1", url1);
		assertTrue(get(url1).contains("邀请好友注册"));

		click(main, R.id.lvAd4);
		KeMu page2 = follow(follow(main, IndexPage2.class), KeMu.class);
		assertEquals("促销活动二", text(page2, R.id.tvTitle));
		String url2 = shadowOf((WebView) page2.findViewById(R.id.toWeb)).getLastLoadedUrl();
		assertTrue(get(url2).contains("注册即送余额和积分"));
	}

	/**
	 * Reads the whole response in 4096-byte chunks until read returns -1, which the loop treats as
	 * any value not above zero, and then decodes it as UTF-8; decoding only after all bytes are
	 * gathered keeps a multi-byte character split across two chunks intact.
	 */
	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}

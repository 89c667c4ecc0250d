/*
 * Checks the invite screen, MyShare, and the promotion page, KeMu: what each shows and what each
 * share-popup entry sends. QQ entries are read from Tencent.lastShare and WeChat entries from
 * WXAPIFactory.lastRequest. shareBy and wechatBy assert that this last value changed, so a tap
 * that sent nothing fails instead of returning an earlier share. tapInPopup opens the popup
 * through imgTop and checks that it closes after the tap. The third test recreates each screen and
 * checks that the shared link and title survive.
 */
package com.garvaza.yihao.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.index.IndexPage1;
import com.garvaza.yihao.activity.index.IndexPage2;
import com.garvaza.yihao.activity.index.KeMu;
import com.garvaza.yihao.activity.index.MyShare;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** X1 (invite friends: my QR, my code, the share popup) and X2 (a web page and its sharing). */
public class ShareTest extends AppTestCase {

	@Test
	public void invitePageShowsMyCodeAndQrAndSharesMyLinkToAllFour() throws Exception {
		UserModel me = signUpAndLogIn("13911110001", "123456");
		// The customer master record holds the code and share link that the invite screen should
		// show.
		UserModel master = HostService.GetCustomerMasterByOwnerIdent(me.getID());
		MainActivity main = startApp();
		click(main, R.id.btn_personal);
		click(main, R.id.btnInivte);
		MyShare share = follow(main, MyShare.class);

		assertEquals(master.getCode(), text(share, R.id.tvCode));
		assertEquals(View.VISIBLE, share.findViewById(R.id.lvMa).getVisibility());
		// The QR bitmap is decoded back and must equal the share link.
		assertEquals(master.getShareLink(), decodeQr((ImageView) share.findViewById(R.id.img)));

		Bundle qq = shareBy(share, R.id.tvQQ);
		assertEquals("建材7号店", qq.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals(master.getShareLink(), qq.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		assertTrue(qq.getString(QQShare.SHARE_TO_QQ_SUMMARY).startsWith("建材7号店，"));
		// A plain QQ share sends no extra flag, while the Qzone entry sets SHARE_TO_QQ_EXT_INT to
		// 1.
		assertFalse(qq.containsKey(QQShare.SHARE_TO_QQ_EXT_INT));
		assertEquals(1, shareBy(share, R.id.tvQzone).getInt(QQShare.SHARE_TO_QQ_EXT_INT));

		SendMessageToWX.Req chat = wechatBy(share, R.id.tvWechat);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("建材7号店", chat.message.title);
		assertEquals(master.getShareLink(), ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
		// The same popup sends a chat share to WXSceneSession and a moments share to
		// WXSceneTimeline.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wechatBy(share, R.id.tvFriends).scene);

		click(share, R.id.btnBack);
		assertTrue(share.isFinishing());
	}

	@Test
	public void webPageShowsItsAddressAndSharesIt() {
		IndexPage2 tile = launch(IndexPage2.class);
		KeMu page = follow(tile, KeMu.class);
		String url = server.baseUrl() + "page/promo2";
		assertEquals("促销活动二", text(page, R.id.tvTitle));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.toWeb)).getLastLoadedUrl());

		SendMessageToWX.Req moments = wechatBy(page, R.id.tvFriends);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals(url, ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
		// On the web page the WeChat description is the page title.
		assertEquals("促销活动二", moments.message.description);
		assertEquals(url, shareBy(page, R.id.tvQQ).getString(QQShare.SHARE_TO_QQ_TARGET_URL));

		click(page, R.id.imgTop);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Cancel closes the popup without sharing anything.
		click(pop.getContentView().findViewById(R.id.btnCanncel));
		assertFalse(pop.isShowing());
	}

	@Test
	public void turningTheScreenKeepsWhatIsShared() {
		// MyShare gets its share data from these extras, while KeMu gets its own from IndexPage1.
		Intent extras = new Intent();
		extras.putExtra("title", "建材7号店");
		extras.putExtra("url", "http://example.com/page/promo1?code=601001");
		extras.putExtra("load_url", "http://example.com/page/promo1?code=601001");
		extras.putExtra("code", "601001");
		extras.putExtra("des", "建材7号店，邀请有礼");
		Activity[] screens = { launch(MyShare.class, extras), follow(launch(IndexPage1.class), KeMu.class) };
		for (Activity screen : screens) {
			// The url is read from the old instance before recreate, so it can be compared with
			// what the new instance shares.
			String url = screen.getIntent().getStringExtra("url");
			screen.recreate();
			settle();
			// The shadow's controller field holds the activity that recreate created, which must
			// be a new instance still sharing the same url and title.
			Activity turned = (Activity) ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(screen),
					"controller")).get();
			assertNotSame(screen, turned);
			SendMessageToWX.Req chat = wechatBy(turned, R.id.tvWechat);
			assertEquals(url, ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
			assertEquals(screen.getIntent().getStringExtra("title"), chat.message.title);
		}
	}

	/** Opens the share popup, taps an entry, and answers what reached the QQ stand-in. */
	private Bundle shareBy(Activity a, int entry) {
		Bundle before = Tencent.lastShare();
		tapInPopup(a, entry);
		assertNotSame(before, Tencent.lastShare());
		return Tencent.lastShare();
	}

	private SendMessageToWX.Req wechatBy(Activity a, int entry) {
		BaseReq before = WXAPIFactory.lastRequest();
		tapInPopup(a, entry);
		assertNotSame(before, WXAPIFactory.lastRequest());
		return (SendMessageToWX.Req) WXAPIFactory.lastRequest();
	}

	private void tapInPopup(Activity a, int entry) {
		click(a, R.id.imgTop);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		click(pop.getContentView().findViewById(entry));
		assertFalse("the popup closes after sharing", pop.isShowing());
	}

	/**
	 * Copies the bitmap's pixels row by row, using the width as stride, into one int array, wraps
	 * them as a luminance source, binarizes them with HybridBinarizer and decodes them with
	 * ZXing's QRCodeReader, which throws when no code is found.
	 */
	private static String decodeQr(ImageView img) throws Exception {
		Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource src = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
	}
}

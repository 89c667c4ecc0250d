/*
 * Checks the personal tab of MainActivity both logged out and logged in, and changing the avatar
 * from PersonalInfo. Logged out, each protected item starts LoginIndex and shows a toast; logged
 * in, the tab shows the account figures, the avatar and the rebate, and its task popup claims a
 * reward. The avatar test writes a 64×48 PNG into the public pictures folder and picks it through
 * MultiImageSelectorActivity. The result is handed back to PersonalInfo, and the test then pulls
 * the tab to refresh and waits for a 48-pixel picture. showsPicture polls because the pictures
 * load on other threads.
 */
package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.byl.imageselector.MultiImageSelectorActivity;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.login.LoginIndex;
import com.garvaza.yihao.activity.person.PersonalFragement;
import com.garvaza.yihao.activity.person.PersonalInfo;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** P1 the personal tab, P2 changing the avatar. */
public class PersonalTest extends CentreSteps {

	@Test
	public void loggedOutTabOffersLoginAndGuardsEachProtectedItem() {
		MainActivity main = startApp();
		View tab = personalTab(main);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.btnLogin).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.lvName).getVisibility());
		click(tab.findViewById(R.id.btnLogin));
		assertEquals(LoginIndex.class.getName(), nextStarted(main).getComponent().getClassName());

		// Every id here must start LoginIndex and show a toast; btnShow's toast also points to
		// sign-up.
		int[] guarded = { R.id.lvAccount, R.id.lvTie, R.id.lvQuan, R.id.btnInfo, R.id.imgHead, R.id.btnAddress,
				R.id.btnCollect, R.id.btnShake, R.id.btnShow };
		for (int id : guarded) {
			click(tab.findViewById(id));
			assertEquals(LoginIndex.class.getName(), nextStarted(main).getComponent().getClassName());
			assertEquals(id == R.id.btnShow ? "您还未登陆,未注册的用户请到登陆页面进行注册" : "您还未登陆", toast());
		}
		// the invite button is only wired once a profile has loaded
		click(tab.findViewById(R.id.btnInivte));
		assertNull(nextStarted(main));
	}

	@Test
	public void loggedInTabShowsTheAccountAndTheTaskPopupClaimsItsReward() {
		UserModel user = customer("13900001001");
		listAsWorker(user);
		HostService.PushToRandomController(user.getID()); // the day's first draw wins a voucher
		MainActivity main = startApp();
		View tab = personalTab(main);

		assertEquals(View.GONE, tab.findViewById(R.id.btnLogin).getVisibility());
		assertEquals("测试用户", text(tab, R.id.tvName));
		// tvAge shows the phone number.
		assertEquals("13900001001", text(tab, R.id.tvAge));
		assertEquals("100.00", text(tab, R.id.tvAccount));
		assertEquals("500", text(tab, R.id.tvComp));
		assertEquals("1", text(tab, R.id.tvQuan));
		assertTrue("the stand-in's 32 px face is shown", showsPicture((ImageView) tab.findViewById(R.id.imgHead), 32));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.lvTie).getVisibility());
		assertEquals("0.0", text(tab, R.id.tvTie));
		// The task popup lvPop is up on start, and closing it through viewBg claims the reward.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.lvPop).getVisibility());

		click(tab.findViewById(R.id.viewBg));
		assertEquals(View.GONE, tab.findViewById(R.id.lvPop).getVisibility());
		assertEquals("5.0", text(tab, R.id.tvTie)); // the ES111 reward, settled as a rebate
	}

	@Test
	public void pickedPictureBecomesTheAvatar() throws Exception {
		UserModel user = customer("13900001002");
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// The picture is 64×48, so a height of 48 tells it apart from the 32-pixel default face.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "me.png"));
		MainActivity main = startApp();
		click(personalTab(main).findViewById(R.id.btnInfo));
		PersonalInfo info = follow(main, PersonalInfo.class);
		assertEquals("测试用户", text(info, R.id.btnUserName));

		click(info, R.id.btnUserFace);
		Intent pick = nextStarted(info);
		MultiImageSelectorActivity picker = launch(MultiImageSelectorActivity.class, pick);
		clickRow((ListView) picker.findViewById(R.id.list), 0);
		click(picker, R.id.commit);
		// The picker's result is handed to PersonalInfo by hand, because the picker was launched
		// on its own rather than by PersonalInfo.
		shadowOf(info).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();

		assertEquals("头像设置成功", toast());
		UserModel master = HostService.GetCustomerMasterByOwnerIdent(user.getID());
		// The stored face is a server path ending in face, digits and .jpg, and the name stays
		// unchanged.
		assertTrue(master.getUserFace(), master.getUserFace().matches(".*/pic/face\\d+\\.jpg"));
		assertEquals("测试用户", master.getName());
		View tab = pullToRefresh(main);
		assertTrue("the picked picture is shown", showsPicture((ImageView) tab.findViewById(R.id.imgHead), 48));
	}

	/** Whether ImageLoader (on threads of its own) puts a picture of that height into the view. */
	private boolean showsPicture(ImageView view, int height) {
		// Up to 50 checks, with advance(100) between them, before giving up.
		for (int i = 0; i < 50; i++) {
			Drawable d = view.getDrawable();
			// Only a bitmap of the given height counts, so a picture shown earlier in the view
			// does not pass.
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getHeight() == height) {
				return true;
			}
			advance(100);
		}
		return false;
	}

	/** The user's pull on the personal tab (its SwipeRefreshLayout calls onRefresh). */
	private View pullToRefresh(MainActivity main) {
		PersonalFragement tab = null;
		// Finds the tab fragment by type; if none matches, tab stays null and tab.onRefresh
		// throws.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof PersonalFragement) {
				tab = (PersonalFragement) f;
			}
		}
		tab.onRefresh();
		settle();
		return tab.getView();
	}
}

/*
 * Tests customer login, registration and password reset on LoginIndex, whose forms all sit in one
 * popup window kept in its popReg field. The put, tap and shown helpers reach that popup's views
 * through JobSteps.inPopup, which reads the field by reflection. Each panel's visibility tells
 * which form is up: lv3 for login, lv2 for the profile step of registration, lv4 for the forgotten
 * password. Customers set up beforehand are cleared from local storage with UserDao. Each test
 * thus starts signed out while the account still exists on the server. SMS codes are read from the
 * server, never from the app's fields.
 */
package com.garvaza.yihao.login;

import static com.garvaza.yihao.login.JobSteps.inPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.byl.imageselector.MultiImageSelectorActivity;
import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.login.LoginIndex;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** L1 log in, L2 register a customer, L3 reset a forgotten password: LoginIndex and its popup PopReg. */
public class LoginIndexTest extends AppTestCase {

	/**
	 * Application context for the UserDao calls.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A customer who signed up earlier and has logged out since. */
	private UserModel earlierCustomer(String phone, String pwd) {
		// The account is created and logged in first. UserClear then drops only the local login,
		// so the server still knows the customer.
		UserModel u = signUpAndLogIn(phone, pwd);
		new UserDao(ctx).UserClear();
		return u;
	}

	private LoginIndex loginFromPersonalTab(MainActivity main) {
		click(main, R.id.btn_personal);
		click(main, R.id.btnLogin);
		return follow(main, LoginIndex.class);
	}

	private void put(LoginIndex login, int id, String text) {
		((TextView) inPopup(login, "popReg", id)).setText(text);
	}

	private void tap(LoginIndex login, int id) {
		click(inPopup(login, "popReg", id));
	}

	private int shown(LoginIndex login, int panel) {
		return inPopup(login, "popReg", panel).getVisibility();
	}

	@Test
	public void aCustomerLogsInWithPhoneAndPassword() {
		UserModel earlier = earlierCustomer("13911110001", "abc123");
		MainActivity main = startApp();
		LoginIndex login = loginFromPersonalTab(main);
		click(login, R.id.btnLogin);
		// btnLogin opens the popup on its login panel lv3.
		assertEquals(View.VISIBLE, shown(login, R.id.lv3));

		tap(login, R.id.loginBtnOk);
		// Submitting with an empty phone shows the phone prompt, and the popup stays open.
		assertEquals("请输入手机号码", toast());
		put(login, R.id.loginPhone, "13911110001");
		put(login, R.id.loginPassword, "abc123");
		tap(login, R.id.loginBtnOk);

		assertTrue(login.isFinishing());
		UserModel me = localUser();
		assertEquals(earlier.getID(), me.getID());
		assertEquals("the token is kept, not the password", earlier.getPassword(), me.getPassword());
		comeBack(main);
		// After returning, the personal tab shows the server's name and the phone, with the login
		// button hidden.
		assertEquals("测试用户", text(main, R.id.tvName));
		assertEquals("13911110001", text(main, R.id.tvAge));
		assertEquals(View.GONE, main.findViewById(R.id.btnLogin).getVisibility());
	}

	@Test
	public void aNewCustomerRegistersWithCodeAvatarAndInviteCode() throws Exception {
		// The invite code belongs to another customer that already exists, read back from the
		// server.
		String invite = HostService.GetCustomerMasterByOwnerIdent(earlierCustomer("13911110002", "abc123").getID()).getCode();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// A 120×90 PNG in the public Pictures folder gives the image picker one picture to list.
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "me.png"));
		MainActivity main = startApp();
		LoginIndex login = loginFromPersonalTab(main);
		click(login, R.id.btnReg);

		put(login, R.id.regPhone, "13911110003");
		tap(login, R.id.regBtnGetCode);
		assertEquals("已经发送短信，请耐心等待！", toast());
		assertEquals("the code is not handed to the app", 0, ((TextView) inPopup(login, "popReg", R.id.regCode)).length());
		put(login, R.id.regCode, server.textedCode("13911110003"));
		put(login, R.id.regPassword, "abc123");
		tap(login, R.id.regBtnOk);
		// The first submit checks phone, code and password, then moves on to the profile panel
		// lv2.
		assertEquals(View.VISIBLE, shown(login, R.id.lv2));

		put(login, R.id.regName, "王小二");
		put(login, R.id.regInvite, invite);
		tap(login, R.id.imgHead);
		Intent pick = nextStarted(login);
		MultiImageSelectorActivity picker = launch(MultiImageSelectorActivity.class, pick);
		ListView list = (ListView) picker.findViewById(R.id.list);
		// Row 0 is the one picture written above.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		click(picker, R.id.commit);
		// The picker's result is delivered to LoginIndex with the same pick intent, so the avatar
		// is set before the final submit.
		shadowOf(login).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		tap(login, R.id.regBtnOk2);

		assertTrue(login.isFinishing());
		assertEquals("注册成功", toast());
		UserModel me = localUser();
		assertNotEquals(0, me.getID());
		UserModel onServer = HostService.GetCustomerMasterByOwnerIdent(me.getID());
		assertEquals("王小二", onServer.getName());
		// The server's face path for the new customer shows that the avatar was uploaded; a
		// failure prints that path.
		assertTrue(onServer.getUserFace(), onServer.getUserFace().contains("/pic/face"));
	}

	@Test
	public void aForgottenPasswordIsResetAndOnlyTheNewOneLogsIn() {
		UserModel earlier = earlierCustomer("13911110004", "old123");
		LoginIndex login = launch(LoginIndex.class);
		click(login, R.id.btnLogin);
		tap(login, R.id.loginBtnForget);
		// The forget button switches the popup to the reset panel lv4.
		assertEquals(View.VISIBLE, shown(login, R.id.lv4));

		put(login, R.id.forgetPhone, "13911110004");
		tap(login, R.id.forgetBtnGetCode);
		assertFalse("no second code while counting down", inPopup(login, "popReg", R.id.forgetBtnGetCode).isEnabled());
		// The countdown disables only the reset form's code button, not the one on the
		// registration form.
		assertTrue("the register button is untouched", inPopup(login, "popReg", R.id.regBtnGetCode).isEnabled());
		put(login, R.id.forgetCode, server.textedCode("13911110004"));
		put(login, R.id.forgetPassword1, "new456");
		tap(login, R.id.forgetBtnOk2);
		assertEquals("密码重置成功，请重新登录！", toast());
		assertEquals(View.VISIBLE, shown(login, R.id.lv3));
		// A successful reset returns to the login panel with the phone already filled in.
		assertEquals("13911110004", ((TextView) inPopup(login, "popReg", R.id.loginPhone)).getText().toString());

		put(login, R.id.loginPassword, "old123");
		tap(login, R.id.loginBtnOk);
		// The old password is refused, and the login screen stays open.
		assertEquals("手机号或密码错误", toast());
		assertFalse(login.isFinishing());
		put(login, R.id.loginPassword, "new456");
		tap(login, R.id.loginBtnOk);
		assertTrue(login.isFinishing());
		assertEquals(earlier.getID(), localUser().getID());
	}
}

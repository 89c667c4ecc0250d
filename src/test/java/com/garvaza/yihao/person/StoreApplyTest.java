/*
 * Opens the merchant application from the personal tab without signing in. With only the merchant
 * name typed, the form is refused; with every field filled it is sent and the screen closes. The
 * single stored application is then checked field by field.
 */
package com.garvaza.yihao.person;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.StoreApply;
import com.garvaza.yihao.base.MainActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** P13: the merchant application, from 我的 → 商家入驻, which the app opens without signing in. */
public class StoreApplyTest extends CentreSteps {

	@Test
	public void aVisitorAppliesToOpenAStore() throws Exception {
		MainActivity main = openPersonalTab(null);
		click(main, R.id.btnApply);
		StoreApply form = follow(main, StoreApply.class);
		assertEquals("商家入驻", text(form, R.id.tvTitle));

		type(form, R.id.txMerchant, "金陵瓷砖店");
		click(form, R.id.btnOk);
		// A name alone is not enough: the message asks for the merchant name, the contact and the
		// phone number together.
		assertEquals("请填写商家名称、联系人和联系电话", toast());
		type(form, R.id.txLinkName, "刘经理");
		type(form, R.id.txLinkPhone, "13911110013");
		type(form, R.id.txLocate, "南京市秦淮区中山南路8号");
		type(form, R.id.txRemark, "主营瓷砖");
		click(form, R.id.btnOk);
		assertEquals("申请已提交，我们会尽快与您联系", toast());
		assertTrue(form.isFinishing());

		List<String[]> stored = storedOnServer("applications");
		assertEquals(1, stored.size());
		// copyOfRange takes elements 1 to 6 and skips element 0. Element 1 is expected to be "0"
		// because nobody is signed in.
		assertArrayEquals(new String[] { "0", "金陵瓷砖店", "刘经理", "13911110013", "南京市秦淮区中山南路8号", "主营瓷砖" },
				Arrays.copyOfRange(stored.get(0), 1, 7));
	}
}

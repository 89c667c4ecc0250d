/*
 * Adds a delivery address from the personal tab, then picks it in OrderAddressList. The pick must
 * be stored both in UserDao and in BaseApplication.address. The list is opened afresh from
 * MainActivity each time, so each opening loads the current server rows. At the end, more server
 * addresses are added to check paging and pull-down refresh.
 */
package com.garvaza.yihao.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.person.OrderAddressList;
import com.garvaza.yihao.activity.person.OrderAddressNew;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.AddressModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** P9: the delivery addresses, from 我的 → 收货地址: add one, see it listed, pick it. */
public class AddressTest extends CentreSteps {

	@Test
	public void addAnAddressThenPickIt() {
		MainActivity main = openPersonalTab("13911110009");
		click(main, R.id.btnAddress);
		OrderAddressList list = follow(main, OrderAddressList.class);
		// With no addresses, the list has no adapter at all.
		assertEquals(null, ((ListView) list.findViewById(R.id.ListView)).getAdapter());

		click(list, R.id.btnAdd);
		OrderAddressNew form = follow(list, OrderAddressNew.class);
		click(form, R.id.btnOk);
		assertEquals("请输入收货人姓名", toast());
		// Before anything is typed, the area button already names the current city; a failure
		// prints its text.
		assertTrue(text(form, R.id.btnArea), text(form, R.id.btnArea).contains("南京市"));
		type(form, R.id.etName, "王五");
		type(form, R.id.etPhone, "13911110009");
		type(form, R.id.etAddress, "中山路1号");
		click(form, R.id.btnOk);
		assertEquals("保存成功", toast());
		assertTrue(form.isFinishing());

		click(main, R.id.btnAddress);
		list = follow(main, OrderAddressList.class);
		View row = row((ListView) list.findViewById(R.id.ListView), 0);
		// layOut measures the list so the top child's offset can be checked.
		layOut(list.findViewById(R.id.ListView));
		assertEquals("the header stays on top", 0, ((ListView) list.findViewById(R.id.ListView)).getChildAt(0).getTop());
		assertEquals("王五", ((TextView) row.findViewById(R.id.tvRowName)).getText().toString());
		String address = ((TextView) row.findViewById(R.id.tvRowAddress)).getText().toString();
		assertTrue(address, address.contains("南京市") && address.endsWith("中山路1号"));

		click(row);
		// Tapping a row picks that address and closes the list.
		assertTrue(list.isFinishing());
		AddressModel picked = new UserDao(RuntimeEnvironment.getApplication()).AddressFind(localUser().getID());
		assertEquals("中山路1号", picked.getAddress());
		assertEquals(picked.getID(), BaseApplication.address.getID());
		// The picked address is saved for the user and also set as the app's current address, with
		// the same nonzero id.
		assertFalse(picked.getID() == 0);

		// 1 address plus 16 added gives 17, so a second page of 1 means a first page of 16.
		moreRows("deliveries", "id", 16); // 17 addresses: a second page of 1
		click(main, R.id.btnAddress);
		list = follow(main, OrderAddressList.class);
		ListView rows = (ListView) list.findViewById(R.id.ListView);
		loadMore(list, rows);
		// rows counts only views that have tvRowName, so header and footer rows drop out.
		assertEquals(17, rows(rows, R.id.tvRowName).size());
		pullDownOvertakingPullUps(list, rows, 17);
	}
}

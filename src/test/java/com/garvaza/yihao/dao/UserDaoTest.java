/*
 * Checks UserDao's local storage directly, on the Robolectric application context. It covers the
 * logged-in user and the move of the cart from owner 0 to that user. It also covers cart rows
 * keyed by store, goods, spec and owner with per-supplier totals, one chosen address per owner, a
 * bank card and a remembered phone. Each test builds a fresh UserDao in setUp. The user and goods
 * helpers fill derived fields, so goods(1, 10, ...) is named 店1 and 货10.
 */
package com.garvaza.yihao.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvaza.yihao.model.AddressModel;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {
	private UserDao dao;

	@Before
	public void setUp() {
		dao = new UserDao(RuntimeEnvironment.getApplication());
	}

	private static UserModel user(int id, String phone) {
		UserModel m = new UserModel();
		m.setID(id);
		m.setPhoneNo(phone);
		m.setPassword("token-" + id);
		m.setLoginOut(1);
		return m;
	}

	private static StoreListModel goods(int store, int goods, int spec, int suppor, String name, String price, int count) {
		StoreListModel m = new StoreListModel();
		m.setStoreID(store);
		m.setID(goods);
		m.setSpecID(spec);
		m.setSupporID(suppor);
		m.setSupporName(name);
		m.setMerchant("店" + store);
		m.setTheme("货" + goods);
		m.setPrice(price);
		m.setCount(count);
		return m;
	}

	@Test
	public void logInAndOutMovesTheAnonymousCartToTheUser() {
		// With nobody logged in, UserFind returns a model with ID 0 rather than null, and goods
		// added for owner 0 form the anonymous cart.
		assertEquals(0, dao.UserFind().getID());
		dao.GoodsAdd(goods(1, 10, 0, 5, "甲", "15", 2), new BigDecimal(10), 0);

		dao.UserAdd(user(7, "13800000007"));
		UserModel found = dao.UserFind();
		assertEquals(7, found.getID());
		assertEquals("token-7", found.getPassword());
		// Adding user 7 moves that one cart row to owner 7 and leaves owner 0 with nothing.
		assertEquals(1, dao.GetCartCnt(7));
		assertEquals(0, dao.GetCartCnt(0));

		UserModel changed = user(7, "13800000008");
		dao.UserUpdate(changed);
		assertEquals("13800000008", dao.UserFind("7").getPhoneNo());
		// UserUpdate changes the phone but keeps user 7 as the current user.
		assertEquals(7, dao.UserFind().getID());

		dao.UserClear();
		assertEquals(0, dao.UserFind().getID());
		// After UserClear, the no-argument UserFind again gives an ID-0 model, while a lookup by
		// an unknown id string gives null.
		assertNull(dao.UserFind("8"));
	}

	@Test
	public void cartAmountsCountsAndSingleRemoval() {
		dao.GoodsAdd(goods(1, 10, 0, 5, "甲", "15", 2), new BigDecimal(8), 3);
		dao.GoodsAdd(goods(1, 11, 0, 5, "甲", "10", 1), new BigDecimal(8), 3);
		dao.GoodsAdd(goods(1, 12, 0, 6, "乙", "20", 1), new BigDecimal(10), 3);
		dao.GoodsAdd(goods(2, 20, 0, 5, "甲", "5", 4), new BigDecimal(10), 3);

		// GoodsFind takes store, goods, spec and owner, and GoodsUpdate saves the count changed on
		// the returned row.
		StoreListModel row = dao.GoodsFind(1, 10, 0, 3);
		row.setCount(3);
		dao.GoodsUpdate(row, new BigDecimal(8), 3);
		assertEquals(3, dao.GoodsFind(1, 10, 0, 3).getCount());

		// The last argument picks a supplier, with -1 meaning all. Store 1 has three rows in all,
		// two of them from supplier 5 (goods 10 and 11).
		List<StoreListModel> all = dao.GoodsGetAll(1, 3, -1);
		assertEquals(3, all.size());
		assertEquals(2, dao.GoodsGetAll(1, 3, 5).size());

		// 3 matches the store and supplier pairs (store 1 with 5, store 1 with 6, store 2 with 5),
		// not the 9 pieces.
		assertEquals(3, dao.GetCartCnt(3));
		double storeOneSupplierFive = -1;
		// GetCartList gives one entry per store and supplier. Its count sums the goods' counts, 3
		// + 1 = 4 for store 1 with supplier 5.
		for (StoreListModel m : dao.GetCartList(3)) {
			if (m.getStoreID() == 1 && m.getSupporID() == 5) {
				storeOneSupplierFive = Double.parseDouble(m.getPrice());
				assertEquals(4, m.getCount());
			}
		}
		// (3*15 + 1*10) at 8 tenths
		assertEquals(44.0, storeOneSupplierFive, 0.001);

		// GoodsClearSingle takes goods, spec and owner, but no store.
		dao.GoodsClearSingle(11, 0, 3);
		assertNull(dao.GoodsFind(1, 11, 0, 3));
		dao.GoodsClear(1, 3, -1);
		assertEquals(0, dao.GoodsGetAll(1, 3, -1).size());
		// Clearing store 1 for all suppliers leaves only store 2's pair.
		assertEquals(1, dao.GetCartCnt(3));
	}

	@Test
	public void chosenAddressIsOnePerOwner() {
		AddressModel a = new AddressModel();
		a.setID(4);
		a.setUserName("张三");
		a.setUserPhone("13900000000");
		a.setProviceName("江苏");
		a.setCityName("南京市");
		a.setAreaName("玄武区");
		a.setAddress("中山路1号");
		a.setLatitude(31.97);
		a.setLongitude(118.80);
		dao.AddressAdd(a, 3);
		a.setID(5);
		// The same model, now with ID 5, is added for owner 3 again.
		dao.AddressAdd(a, 3);

		// AddressFind looks up by owner. The second add replaced the first, and owner 4 has no
		// address even though one had ID 4.
		AddressModel found = dao.AddressFind(3);
		assertEquals(5, found.getID());
		assertEquals("玄武区", found.getAreaName());
		assertEquals(118.80, found.getLongitude(), 0.0001);
		assertNull(dao.AddressFind(4));

		dao.AddressClear(3);
		assertNull(dao.AddressFind(3));
	}

	@Test
	public void bankCardIsStoredAndUpdated() {
		SampleModel card = new SampleModel();
		card.setID(3);
		card.setParm1("张三");
		card.setParm2("6222000011112222");
		card.setParmInt1(0);
		dao.BankCardAdd(card);
		card.setParm3("zs@example.com");
		card.setParm4("张三");
		card.setParmInt1(1);
		// BankCardUpdate, keyed on ID 3, saves the fields set after the first add.
		dao.BankCardUpdate(card);

		SampleModel found = dao.BankCardFind(3);
		assertEquals("6222000011112222", found.getParm2());
		assertEquals("zs@example.com", found.getParm3());
		assertEquals(1, found.getParmInt1());
		assertNull(dao.BankCardFind(9));
	}

	@Test
	public void unlockedPhoneIsRemembered() {
		assertFalse(dao.PhoneFind(42));
		SampleModel phone = new SampleModel();
		phone.setParm1("3");
		phone.setParm2("42");
		phone.setParm3("13700000042");
		dao.PhoneAdd(phone);
		// PhoneFind turns true once a phone whose parm2 is 42 has been added.
		assertTrue(dao.PhoneFind(42));
	}
}

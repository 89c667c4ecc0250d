/*
 * Reads and writes the local SQLite tables for the user login record, the cart, the address,
 * bookinfo contact rows, bank card details and phoneinfo entries. Each method opens a writable
 * database through the shared helper and stores it in the db field. It then runs its SQL with
 * bound parameters and closes the database before returning, so no connection stays open between
 * calls. Single-row finders return null when nothing matches, except UserFind() with no arguments,
 * which returns a model with ID 0. Cart rows are keyed by goods, spec and owner, and rows with
 * owner 0 are handed to a user whenever that user is added or updated.
 */
package com.garvaza.yihao.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvaza.yihao.model.AddressModel;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.model.UserModel;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDao {
	private DBOpenHelper helper;
	/**
	 * Reassigned by every method and closed at its end. A method that calls another method, as
	 * UserAdd does with UserClear, must reopen the database after that call returns.
	 */
	private SQLiteDatabase db;
	/**
	 * Produces the text stored in logintime and JoinTime, ordered from year down to seconds, so
	 * the strings sort in time order.
	 */
	private SimpleDateFormat df;

	/**
	 * Building the helper does not open the database; each method opens it for itself.
	 */
	public UserDao(Context context) {
		helper = new DBOpenHelper(context);
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	//	用户添加
	public void UserAdd(UserModel model) {
		// UserClear runs first and closes db, so the database is reopened only after it. After
		// this reset, the inserted row is the only one that can carry a nonzero isLoginOut.
		UserClear();

		db = helper.getWritableDatabase();

		String sql = "insert into user(SignID,PhoneNo,Password,logintime,isLoginOut)";
		sql += " values (?,?,?,?,?)";
		db.execSQL(sql, new Object[] { model.getID(), model.getPhoneNo(), model.getPassword(), df.format(new Date()),
				model.getLoginOut() });

		// Cart rows saved with owner 0 are reassigned to this user's ID, so items held under owner
		// 0 carry over to this user.
		sql = "update shopcart set ident_owner =? where  ident_owner=0";
		db.execSQL(sql, new Object[] { model.getID() });

		db.close();
	}

	//	用户更新
	public void UserUpdate(UserModel model) {
		// This is the same reset as in UserAdd. The update below matches on SignID, so if no row
		// has that ID nothing is written, but the cart reassignment still runs.
		UserClear();

		db = helper.getWritableDatabase();

		String sql = "update user set PhoneNo=?,Password=?,logintime=?,isLoginOut=? where SignID=?";
		db.execSQL(sql,
				new Object[] { model.getPhoneNo(), model.getPassword(), df.format(new Date()), model.getLoginOut(),
						model.getID() });

		sql = "update shopcart set ident_owner =? where  ident_owner=0";
		db.execSQL(sql, new Object[] { model.getID() });

		db.close();
	}

	//注销处理
	public void UserClear() {
		db = helper.getWritableDatabase();

		// There is no WHERE clause, so every user row gets isLoginOut 0, and UserFind() then skips
		// all of them.
		String sql = "update user set isLoginOut=?";
		db.execSQL(sql, new Object[] { 0 });

		db.close();
	}

	//查找最近登录并且停有注销的用户
	public UserModel UserFind() {
		db = helper.getWritableDatabase();
		UserModel model = new UserModel();

		// Only rows with isLoginOut 1 qualify, and of those the row with the highest id, meaning
		// the most recently inserted one, wins.
		String sql = "select * from user where isLoginOut=?  order by id desc LIMIT 1";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(1) });

		if (cursor.moveToNext()) {
			model.setID(cursor.getInt(cursor.getColumnIndex("SignID")));
			model.setPhoneNo(cursor.getString(cursor.getColumnIndex("PhoneNo")));
			model.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
			model.setLoginTime(cursor.getString(cursor.getColumnIndex("logintime")));
			model.setLoginOut(cursor.getInt(cursor.getColumnIndex("isLoginOut")));
		} else {
			model.setID(0);
			model.setRole(0);
		}

		cursor.close();
		db.close();

		return model;
	}

	//用户查询
	public UserModel UserFind(String UserID) {
		db = helper.getWritableDatabase();
		UserModel model = null;

		// Returns null when no row has this SignID; only the first matching row is read.
		String sql = "select * from user where SignID=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(UserID) });

		if (cursor.moveToNext()) {
			model = new UserModel();

			model.setID(cursor.getInt(cursor.getColumnIndex("SignID")));
			model.setPhoneNo(cursor.getString(cursor.getColumnIndex("PhoneNo")));
			model.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
			model.setLoginTime(cursor.getString(cursor.getColumnIndex("logintime")));
			model.setLoginOut(cursor.getInt(cursor.getColumnIndex("isLoginOut")));
		}

		cursor.close();
		db.close();

		return model;
	}

	//购物车商品获取
	public StoreListModel GoodsFind(int ident_store, int ident_goods, int ident_specs, int ident_owner) {
		db = helper.getWritableDatabase();
		StoreListModel model = null;

		// A cart line is identified by store, goods, spec and owner together, so the same goods in
		// another spec is a separate row. The method returns null if no such row exists. discount
		// is stored as text and read back with getDouble.
		String sql = "select * from shopcart where ident_store=? and ident_goods=? and ident_specs=? and ident_owner=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(ident_store), String.valueOf(ident_goods),
				String.valueOf(ident_specs), String.valueOf(ident_owner) });

		if (cursor.moveToNext()) {
			model = new StoreListModel();

			model.setStoreID(cursor.getInt(cursor.getColumnIndex("ident_store")));
			model.setID(cursor.getInt(cursor.getColumnIndex("ident_goods")));
			model.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			model.setCount(cursor.getInt(cursor.getColumnIndex("count")));
			model.setSpecID(cursor.getInt(cursor.getColumnIndex("ident_specs")));
			model.setCategoryID(cursor.getInt(cursor.getColumnIndex("ident_category")));
			model.setClasses(cursor.getInt(cursor.getColumnIndex("ident_classes")));
			model.setPostion(cursor.getInt(cursor.getColumnIndex("position")));
			model.setCartType(cursor.getInt(cursor.getColumnIndex("carttype")));
			model.setTheme(cursor.getString(cursor.getColumnIndex("theme")));
			model.setSupporID(cursor.getInt(cursor.getColumnIndex("ident_suppor")));
			model.setSupporName(cursor.getString(cursor.getColumnIndex("suppor_name")));
			model.setMerchant(cursor.getString(cursor.getColumnIndex("store_name")));
			model.setDiscount(cursor.getDouble(cursor.getColumnIndex("discount")));
		}

		cursor.close();
		db.close();

		return model;
	}

	//购物车商品更新
	public void GoodsUpdate(StoreListModel model, BigDecimal discountDecimal, int ident_owner) {
		db = helper.getWritableDatabase();

		// The update matches by goods, spec and owner only, not by store, so the store ID is
		// overwritten from the model, while ident_kind and ident_goods stay as stored. Nothing is
		// written if the row does not exist; GoodsAdd is the method that inserts one.
		String sql = "update shopcart set ident_store =?,ident_specs=?,ident_category=?,ident_classes =?,position=?,carttype=?,theme =?,price =?,count=?,ident_suppor=?,suppor_name=?,store_name=?,discount=? where ident_goods=? and ident_specs=? and  ident_owner=?";

		db.execSQL(
				sql,
				new Object[] { model.getStoreID(), model.getSpecID(), model.getCategoryID(), model.getClasses(),
						model.getPostion(), model.getCartType(), model.getTheme(), model.getPrice(), model.getCount(),
						model.getSupporID(), model.getSupporName(), model.getMerchant(), discountDecimal, model.getID(),
						model.getSpecID(), ident_owner });

		db.close();
	}

	//购物车商品添加
	public void GoodsAdd(StoreListModel model, BigDecimal discountDecimal, int ident_owner) {
		db = helper.getWritableDatabase();

		// Inserts without checking for an existing row with the same goods, spec and owner. The
		// sixteen placeholders line up with the column list in order, with ident_owner in
		// thirteenth place.
		String sql = "insert into shopcart(ident_store ,ident_goods,ident_specs,ident_suppor,ident_kind,ident_category,ident_classes,position,carttype,theme ,suppor_name,store_name,ident_owner ,price,count,discount)";
		sql += " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(
				sql,
				new Object[] { model.getStoreID(), model.getID(), model.getSpecID(), model.getSupporID(),
						model.getKind(), model.getCategoryID(), model.getClasses(), model.getPostion(),
						model.getCartType(), model.getTheme(), model.getSupporName(), model.getMerchant(),
						ident_owner, model.getPrice(), model.getCount(), discountDecimal });

		db.close();
	}

	//购物车商品处理
	public void GoodsClear(int ident_store, int ident_owner, int ident_suppor) {
		db = helper.getWritableDatabase();

		String sql = "delete from  shopcart where ident_store=? and ident_owner=?";

		// A value of -1 means every supplier. GoodsClear(5, 9, -1) deletes all of owner 9's rows
		// for store 5, while GoodsClear(5, 9, 2) deletes only supplier 2's rows.
		if (ident_suppor != -1) {
			sql += " and ident_suppor=?";
			db.execSQL(sql, new Object[] { ident_store, ident_owner, ident_suppor });
		} else {
			db.execSQL(sql, new Object[] { ident_store, ident_owner });
		}

		db.close();
	}

	//购物车单个商品删除
	public void GoodsClearSingle(int ident_goods, int ident_specs, int ident_owner) {
		db = helper.getWritableDatabase();

		String sql = "delete from  shopcart where ident_goods=? and ident_specs=? and ident_owner=?"; //商品

		db.execSQL(sql, new Object[] { ident_goods, ident_specs, ident_owner });

		db.close();
	}

	//购物车商品获取
	public List<StoreListModel> GoodsGetAll(int ident_store, int ident_owner, int ident_major) {
		String suppor_name = "";
		db = helper.getWritableDatabase();

		List<StoreListModel> list = new ArrayList<StoreListModel>();

		// Rows with a count of zero or less are skipped. Sorting by ident_suppor keeps each
		// supplier's rows together, which the name step below relies on.
		String sql = "select * from shopcart where ident_store=? and ident_owner=? and count>0  order by ident_suppor desc,id desc";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(ident_store), String.valueOf(ident_owner) });

		while (cursor.moveToNext()) {
			StoreListModel model = new StoreListModel();

			model.setStoreID(cursor.getInt(cursor.getColumnIndex("ident_store")));
			model.setID(cursor.getInt(cursor.getColumnIndex("ident_goods")));
			model.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			model.setCount(cursor.getInt(cursor.getColumnIndex("count")));
			model.setSpecID(cursor.getInt(cursor.getColumnIndex("ident_specs")));
			model.setCategoryID(cursor.getInt(cursor.getColumnIndex("ident_category")));
			model.setClasses(cursor.getInt(cursor.getColumnIndex("ident_classes")));
			model.setPostion(cursor.getInt(cursor.getColumnIndex("position")));
			model.setCartType(cursor.getInt(cursor.getColumnIndex("carttype")));
			model.setTheme(cursor.getString(cursor.getColumnIndex("theme")));
			model.setMerchant(cursor.getString(cursor.getColumnIndex("store_name")));
			model.setSupporID(cursor.getInt(cursor.getColumnIndex("ident_suppor")));
			model.setDiscount(cursor.getDouble(cursor.getColumnIndex("discount")));

			// suppor_name is set only on the first row of each run of equal names and is blanked
			// on the rest. For example, names A, A, B come out as A, blank, B, so a list can show
			// one header per supplier.
			if (!suppor_name.equals(cursor.getString(cursor.getColumnIndex("suppor_name")))) {
				suppor_name = cursor.getString(cursor.getColumnIndex("suppor_name"));
				model.setSupporName(suppor_name);
			} else {
				model.setSupporName("");
			}

			// ident_major -1 keeps all rows. Otherwise rows from other suppliers are dropped here
			// in Java, after the name step, so those dropped rows still advance suppor_name.
			if (ident_major != -1) {
				if (model.getSupporID() == ident_major) {
					list.add(model);
				}
			} else {
				list.add(model);
			}
		}

		cursor.close();
		db.close();

		return list;
	}

	//购物车数量清单
	public List<StoreListModel> GetCartList(int ident_owner) {
		db = helper.getWritableDatabase();
		List<StoreListModel> list = new ArrayList<StoreListModel>();

		// Produces one entry per store and supplier pair, and unlike GoodsGetAll it includes rows
		// with a count of 0. price is the sum of count*price*discount/10, so discount works on a
		// scale of ten: 2 items at 15 with discount 8 give 24. Ungrouped columns such as
		// store_name and ident_kind come from one row of each group.
		String sql = "select store_name,ident_store,ident_suppor,ident_kind,ident_category,ident_classes,SUM(carttype) as carttype, SUM(count) as cnt, SUM(count*price*discount/10) as price from shopcart where  ident_owner=? group by ident_store,ident_suppor";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(ident_owner) });

		while (cursor.moveToNext()) {
			StoreListModel model = new StoreListModel();

			model.setMerchant(cursor.getString(cursor.getColumnIndex("store_name")));
			model.setCount(cursor.getInt(cursor.getColumnIndex("cnt")));
			model.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			model.setStoreID(cursor.getInt(cursor.getColumnIndex("ident_store")));
			model.setKind(cursor.getInt(cursor.getColumnIndex("ident_kind")));
			model.setCategoryID(cursor.getInt(cursor.getColumnIndex("ident_category")));
			model.setClasses(cursor.getInt(cursor.getColumnIndex("ident_classes")));
			model.setSupporID(cursor.getInt(cursor.getColumnIndex("ident_suppor")));
			model.setCartType(cursor.getInt(cursor.getColumnIndex("carttype")));

			list.add(model);
		}

		cursor.close();
		db.close();

		return list;
	}

	//购物车数量清单
	public int GetCartCnt(int ident_owner) {
		db = helper.getWritableDatabase();

		// Returns the number of store and supplier groups, not the item total. For example, three
		// rows split between suppliers 2 and 3 of one store give 2. The summed columns are never
		// read.
		String sql = "select store_name,ident_store,ident_suppor,ident_kind,ident_classes, SUM(count) as cnt, SUM(count*price*discount/10) as price from shopcart where  ident_owner=? group by ident_store,ident_suppor";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(ident_owner) });

		int cnt = cursor.getCount();

		cursor.close();
		db.close();

		return cnt;
	}

	//制定用户ID，清除地址信息
	public void AddressClear(int ident_owner) {
		db = helper.getWritableDatabase();

		String sql = "delete from address where ident_owner=?";
		db.execSQL(sql, new Object[] { ident_owner });

		db.close();
	}

	//地址增加
	public void AddressAdd(AddressModel model, int ident_owner) {
		db = helper.getWritableDatabase();

		// Deleting first keeps at most one address row per owner, because the insert always
		// follows the delete.
		String sql = "delete from  address where ident_owner=?";
		db.execSQL(sql, new Object[] { ident_owner });

		sql = "insert into address(ident,ident_owner,UserName,UserPhone,ProviceIndex,CityIndex,AreaIndex,ProviceName,CityName,AreaName,Address,Latitude,Longitude)";
		sql += " values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] { model.getID(), ident_owner, model.getUserName(), model.getUserPhone(),
				model.getProviceIndex(), model.getCityIndex(), model.getAreaIndex(), model.getProviceName(),
				model.getCityName(), model.getAreaName(), model.getAddress(), model.getLatitude(), model.getLongitude() });

		db.close();
	}

	//地址查询
	public AddressModel AddressFind(int ident_owner) {
		db = helper.getWritableDatabase();
		AddressModel model = null;

		// Only the first row is read. The stored ProviceIndex, CityIndex, AreaIndex and
		// ident_owner are not copied back. Latitude and Longitude are text columns read with
		// getDouble.
		String sql = "select * from address where ident_owner=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(ident_owner) });

		if (cursor.moveToNext()) {
			model = new AddressModel();

			model.setID(cursor.getInt(cursor.getColumnIndex("ident")));
			model.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
			model.setUserPhone(cursor.getString(cursor.getColumnIndex("UserPhone")));
			model.setProviceName(cursor.getString(cursor.getColumnIndex("ProviceName")));
			model.setCityName(cursor.getString(cursor.getColumnIndex("CityName")));
			model.setAreaName(cursor.getString(cursor.getColumnIndex("AreaName")));
			model.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
			model.setLatitude(cursor.getDouble(cursor.getColumnIndex("Latitude")));
			model.setLongitude(cursor.getDouble(cursor.getColumnIndex("Longitude")));
		}

		cursor.close();
		db.close();

		return model;
	}

	//临时联系人信息查询
	public SampleModel BookInfoFind(int UserID) {
		db = helper.getWritableDatabase();
		SampleModel model = null;

		// The Parm slots map as Parm1 to UserName, Parm2 to UserPhone, Parm3 to Remark and
		// ParmInt1 to Gender. BookInfoAdd and BookInfoUpdate bind the same mapping.
		String sql = "select * from bookinfo where ident_owner=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(UserID) });

		if (cursor.moveToNext()) {
			model = new SampleModel();

			model.setID(cursor.getInt(cursor.getColumnIndex("ident_owner")));
			model.setParm1(cursor.getString(cursor.getColumnIndex("UserName")));
			model.setParm2(cursor.getString(cursor.getColumnIndex("UserPhone")));
			model.setParm3(cursor.getString(cursor.getColumnIndex("Remark")));
			model.setParmInt1(cursor.getInt(cursor.getColumnIndex("Gender")));
		}

		cursor.close();
		db.close();

		return model;
	}

	//临时联系人信息增加
	public void BookInfoAdd(SampleModel model) {
		db = helper.getWritableDatabase();

		// There is no check for an existing row, so calling this twice for one owner leaves two
		// rows, and BookInfoFind reads only the first.
		String sql = "insert into bookinfo(ident_owner,UserName,UserPhone,Gender,Remark)";
		sql += " values (?,?,?,?,?)";
		db.execSQL(sql, new Object[] { model.getID(), model.getParm1(), model.getParm2(), model.getParmInt1(),
				model.getParm3() });

		db.close();
	}

	//临时联系人信息更新
	public void BookInfoUpdate(SampleModel model) {
		db = helper.getWritableDatabase();

		// Matches on the ident_owner taken from getID; with no row for that owner, nothing is
		// written.
		String sql = "update bookinfo set UserName =?,UserPhone =?,Gender=?,Remark=? where ident_owner=?";
		db.execSQL(sql,
				new Object[] { model.getParm1(), model.getParm2(), model.getParmInt1(), model.getParm3(), model.getID() });

		db.close();
	}

	//银行卡信息查询
	public SampleModel BankCardFind(int UserID) {
		db = helper.getWritableDatabase();
		SampleModel model = null;

		// The Parm slots map as Parm1 to UserName, Parm2 to CardNumber, Parm3 to AlipayCard, Parm4
		// to AlipayName and ParmInt1 to CardType. BankCardAdd and BankCardUpdate bind the same
		// slots.
		String sql = "select * from bankcard where ident_owner=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(UserID) });

		if (cursor.moveToNext()) {
			model = new SampleModel();

			model.setID(cursor.getInt(cursor.getColumnIndex("ident_owner")));
			model.setParm1(cursor.getString(cursor.getColumnIndex("UserName")));
			model.setParm2(cursor.getString(cursor.getColumnIndex("CardNumber")));
			model.setParm3(cursor.getString(cursor.getColumnIndex("AlipayCard")));
			model.setParm4(cursor.getString(cursor.getColumnIndex("AlipayName")));
			model.setParmInt1(cursor.getInt(cursor.getColumnIndex("CardType")));
		}

		cursor.close();
		db.close();

		return model;
	}

	//银行卡信息添加
	public void BankCardAdd(SampleModel model) {
		db = helper.getWritableDatabase();

		String sql = "insert into bankcard(ident_owner,UserName,CardNumber,CardType,AlipayCard,AlipayName)";
		sql += " values (?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] { model.getID(), model.getParm1(), model.getParm2(), model.getParmInt1(),
				model.getParm3(), model.getParm4() });

		db.close();
	}

	//银行卡信息更新
	public void BankCardUpdate(SampleModel model) {
		db = helper.getWritableDatabase();

		String sql = "update bankcard set UserName =?,CardNumber =?,CardType=?,AlipayCard=?,AlipayName=? where ident_owner=?";
		db.execSQL(sql, new Object[] { model.getParm1(), model.getParm2(), model.getParmInt1(), model.getParm3(),
				model.getParm4(), model.getID() });

		db.close();
	}

	//关注信息查询
	public boolean PhoneFind(int UserID) {
		// Returns true when at least one phoneinfo row has this UserID and false otherwise;
		// ident_owner plays no part in the match.
		boolean flag = true;

		db = helper.getWritableDatabase();

		String sql = "select * from phoneinfo where UserID=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(UserID) });

		if (!cursor.moveToNext()) {
			flag = false;
		}

		cursor.close();
		db.close();

		return flag;
	}

	//关注添加
	public void PhoneAdd(SampleModel model) {
		db = helper.getWritableDatabase();

		String sql = "insert into phoneinfo(ident_owner,UserID,UserPhone,JoinTime)";
		sql += " values (?,?,?,?)";
		// Unlike the other SampleModel writers, this method takes the owner from Parm1 and the
		// UserID from Parm2 instead of from getID. The phone comes from Parm3, and JoinTime is the
		// current time.
		db.execSQL(sql, new Object[] { model.getParm1(), model.getParm2(), model.getParm3(), df.format(new Date()) });

		db.close();
	}
}

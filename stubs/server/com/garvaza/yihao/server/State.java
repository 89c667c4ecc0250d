/*
 * Stand-in for the app's backend: the data it holds in memory, seeded from stubs/server/seed.json (file system,
 * relative to the working folder, or the class path), plus the helpers the operation groups share.
 */
package com.garvaza.yihao.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class State {
	// ---- seed (field names as in seed.json) ----
	Settings settings;
	Version version;
	List<Category> categories;
	List<Klass> classes;
	List<Supplier> suppliers;
	List<Store> stores;
	List<Goods> goods;
	List<Banner> banners;
	Map<String, List<String>> areas;
	List<Rating> ratings;
	List<Show> shows;
	List<Dealer> dealers;
	List<Center> centre;
	List<Page> pages;

	// ---- made at run time ----
	transient String base;
	transient List<User> users = new ArrayList<User>();
	transient Map<String, String> codes = new HashMap<String, String>();
	transient Map<String, String> texts = new HashMap<String, String>(); // phone -> the last code texted to it
	transient Map<String, byte[]> faces = new HashMap<String, byte[]>();
	transient List<Integer[]> favourites = new ArrayList<Integer[]>();
	transient List<Delivery> deliveries = new ArrayList<Delivery>();
	transient List<Trade> trades = new ArrayList<Trade>();
	transient List<Bill> bills = new ArrayList<Bill>();
	transient List<Drawcash> drawcash = new ArrayList<Drawcash>();
	transient List<Settle> settles = new ArrayList<Settle>();
	transient List<Voucher> vouchers = new ArrayList<Voucher>();
	transient List<String[]> feedback = new ArrayList<String[]>();
	transient List<String[]> applications = new ArrayList<String[]>();
	transient int nextId = 1001;
	transient Random random = new Random();

	static class Settings {
		double newUserAmount;
		int newUserCoupons;
		int couponsPerYuan;
		double rebateRate;
		int shakePerDay;
		List<Integer> shakeLevels;
		int voucherAmount;
		int voucherDays;
		String voucherRemark;
		Map<String, Double> taskRewards;
	}

	static class Version {
		String NewVer, AppSize, PublishNotice, PublisTimes, AddressUri;
	}

	static class Category {
		int id;
		String name;
	}

	static class Klass {
		int id, category;
		String name, remark;
	}

	static class Supplier {
		int id;
		String name;
	}

	static class Store {
		int ID, Kind, Classes, Sales, Collects, Recommend;
		String Merchant, Locate, Loc1, Loc2, Loc3, Loc4, Freight, FreightAmount, WorkBegin, WorkEnd, RefundDisagree,
				CallPhone, Range, Face;
		double Lat, Lng, Discount;
		float Score, Score1, Score2, Score3;
		List<String> Photos;

		boolean discounted() {
			return Discount > 0 && Discount < 10;
		}
	}

	static class Goods {
		int ID, StoreID, SupporID, CategoryID, Classes, Sales;
		String Theme, Feature, Remark, Price, MarkPrice, GoodsPkgUnit, Photo;
		List<Spec> Specs;
		List<Attr> Attrs;
	}

	static class Spec {
		int ident;
		String specs_name, specs_prices;
	}

	static class Attr {
		String attr_name, option_text;
	}

	static class Banner {
		int store, category, kind;
		String image, city;
	}

	static class Rating {
		int ID, store, goods, trade, owner, age;
		double star, star1, star2, star3;
		String message, time, name, avatar, gender;
	}

	static class Show {
		int owner;
		String name, phone, jobs, idcard, remark, loc1, loc2, time, face, hobby;
		boolean useable;
	}

	static class Dealer {
		String phone;
		List<Integer> stores;
	}

	static class Center {
		int id;
		String title, content, time;
	}

	static class Page {
		String name, title, content;
	}

	static class User {
		int id, coupons, inviter;
		String phone, password, token = "", name = "", birthday = "", gender = "", city = "", face = "", service = "",
				hobby = "", remark = "", locate = "", code;
		double lat, lng, amount;
		Map<String, Boolean> tasksDone = new HashMap<String, Boolean>();
		String shakeDay = "";
		int shakeCount;
	}

	static class Delivery {
		int id, owner, proviceIndex, cityIndex, areaIndex;
		String userName, userPhone, proviceName, cityName, areaName, address;
		double lat, lng;
	}

	static class Trade {
		int id, owner, store, major, exchange, status, refundStatus;
		String linkman, linkrank, linkphone, loc1, loc2, loc3, locate, remark, agentCode, date, prepayId = "",
				refundRemark = "";
		double lat, lng, goodsAmount, freightAmount, exchangeAmount, discountAmount, couponsAmount, cashAmount,
				refundAmount;
		int couponsUsed, count;
		boolean deliver, offline, rating;
		double ratingStar;
		List<Map<String, Object>> lines;
		List<Map<String, Object>> qrcodes;
	}

	static class Bill {
		int owner;
		String time, remark;
		double amount, balance;
	}

	static class Drawcash {
		int id, owner;
		double amount, fee;
		String styles, cardno, user, time, status;
	}

	static class Settle {
		int id, agent, trade, buyer, store;
		double tradeAmount, costAmount;
		String merchant, status, time;
	}

	static class Voucher {
		int ident, owner, store, goods, amount;
		String remark, validUntil, validDay, reader = "";
		boolean used;
	}

	static State load(String base) {
		String text = readSeed();
		State s = StubServer.GSON.fromJson(text.replace("{base}", base), State.class);
		// Gson runs the no-argument constructor, so the run-time fields start empty
		s.base = base;
		return s;
	}

	private static String readSeed() {
		try {
			InputStream in;
			File f = new File("stubs/server/seed.json");
			if (f.exists()) in = new FileInputStream(f);
			else in = State.class.getResourceAsStream("/seed.json");
			if (in == null) throw new IOException("找不到 seed.json");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) buf.write(b, 0, n);
			in.close();
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException("种子数据读取失败：" + e.getMessage(), e);
		}
	}

	// ---- look-ups ----

	int newId() {
		return nextId++;
	}

	User user(int id) {
		for (User u : users) if (u.id == id) return u;
		return null;
	}

	User userByPhone(String phone) {
		for (User u : users) if (u.phone.equals(phone.trim())) return u;
		return null;
	}

	Store store(int id) {
		for (Store s : stores) if (s.ID == id) return s;
		return null;
	}

	Goods goods(int id) {
		for (Goods g : goods) if (g.ID == id) return g;
		return null;
	}

	Show show(int owner) {
		for (Show s : shows) if (s.owner == owner) return s;
		return null;
	}

	Trade trade(int id) {
		for (Trade t : trades) if (t.id == id) return t;
		return null;
	}

	Page page(String name) {
		for (Page p : pages) if (p.name.equals(name) || p.title.equals(name)) return p;
		return null;
	}

	String category(int id) {
		for (Category c : categories) if (c.id == id) return c.name;
		return "";
	}

	Klass klass(int id) {
		for (Klass k : classes) if (k.id == id) return k;
		return null;
	}

	String supplier(int id) {
		for (Supplier s : suppliers) if (s.id == id) return s.name;
		return "";
	}

	boolean favourite(int owner, int store) {
		for (Integer[] f : favourites) if (f[0] == owner && f[1] == store) return true;
		return false;
	}

	// ---- phone codes: purpose + phone -> code; a matched code becomes "ok:" + purpose + phone ----

	/** Texts a new code to the phone; only the phone's owner learns it, never the caller. */
	void sendCode(String purpose, String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(purpose + ":" + phone.trim(), code);
		texts.put(phone.trim(), code);
	}

	boolean matchCode(String purpose, String phone, String code) {
		String want = codes.get(purpose + ":" + phone.trim());
		if (want == null || !want.equals(code.trim())) return false;
		codes.remove(purpose + ":" + phone.trim());
		codes.put("ok:" + purpose + ":" + phone.trim(), "1");
		return true;
	}

	boolean takeMatched(String purpose, String phone) {
		return codes.remove("ok:" + purpose + ":" + phone.trim()) != null;
	}

	// ---- money ----

	void bill(User u, double amount, String remark) {
		u.amount = round(u.amount + amount);
		Bill b = new Bill();
		b.owner = u.id;
		b.time = now();
		b.remark = remark;
		b.amount = round(amount);
		b.balance = u.amount;
		bills.add(b);
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** A code: the prefix and six random digits. */
	String code(String prefix) {
		return prefix + String.format(Locale.US, "%06d", random.nextInt(1000000));
	}

	/** The readable form of a code, shown under it: groups of four digits. */
	static String readable(String code) {
		return code.replaceAll("(\\d{4})(?=\\d)", "$1 ");
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** Great-circle distance in km, two decimals. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return round(2 * r * Math.asin(Math.min(1, Math.sqrt(a))));
	}

	/** Province and city names match with or without their 省/市 ending; an empty filter matches all. */
	static boolean samePlace(String filter, String value) {
		String f = plain(filter);
		return f.length() == 0 || f.equals(plain(value));
	}

	private static String plain(String s) {
		if (s == null) return "";
		s = s.trim();
		if (s.endsWith("省") || s.endsWith("市")) s = s.substring(0, s.length() - 1);
		return s;
	}

	/** An area filter: "", "全城" and "全部" match all. */
	static boolean sameArea(String filter, String value) {
		if (filter == null || filter.trim().length() == 0 || "全城".equals(filter) || "全部".equals(filter)) return true;
		return filter.trim().equals(value);
	}
}

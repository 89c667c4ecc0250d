/*
 * Stand-in for the app's backend: cart pricing, trades, payment, refunds, ratings and delivery addresses.
 */
package com.garvaza.yihao.server;

import com.garvaza.yihao.server.StubServer.Reply;
import com.garvaza.yihao.server.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.garvaza.yihao.server.StubServer.jd;
import static com.garvaza.yihao.server.StubServer.ji;
import static com.garvaza.yihao.server.StubServer.js;
import static com.garvaza.yihao.server.StubServer.rec;
import static com.garvaza.yihao.server.State.money;
import static com.garvaza.yihao.server.State.round;

/**
 * Answers the app's trade, payment, refund, rating and delivery-address calls, picked by operation
 * name in call, which gives null for any name it does not handle. Both quote and place price the
 * posted cart through price, so the confirmed amounts and the recorded trade match. All records
 * live in the shared State: placing, paying, refunding and rating change trades, vouchers, user
 * points and balances, settlements and store scores there. A trade must be placed before it can be
 * paid, refunded or rated, since those calls look it up by owner and trade ident.
 */
class Trades {
	private final State st;
	private final Catalogue catalogue;

	Trades(State st) {
		this.st = st;
		this.catalogue = new Catalogue(st);
	}

	Reply call(String op, Req q) {
		switch (op) {
		case "storeTradeMaster_GetStoreShopingCartDtl":
			return quote(q);
		case "storeTradeMaster_PushToStoreTradeMaster":
			return place(q);
		case "storeTradeMaster_GetStoreTradeMaster":
			return master(q);
		case "GetStoreTradeListByStatus":
			return list(q);
		case "storeTradeMaster_PayTradeByBalance":
			return payByBalance(q);
		case "storeTradeMaster_GetTradePrepayByWeixin":
			return prepay(q);
		case "storeTradeMaster_GetTradePrepayByAlipay":
			return alipayOrder(q);
		case "storeRefundMaster_PushToTradeRefundMaster":
			return refund(q);
		case "storeRatingMaster_PushToTradeRatingMaster":
			return rate(q);
		case "storeTradeMaster_PushToTradeDelivery":
			return addDelivery(q);
		case "GetTradeDeliveryListByOwner":
		case "GetTradeDeliveryListByLocate":
			return deliveries(q, op.endsWith("Locate"));
		case "storeTradeMaster_GetTradeDeliveryListByDistance":
			return deliveriesByDistance(q);
		default:
			return null;
		}
	}

	// ---- pricing ----

	/** The priced cart: lines, amounts, and the voucher and points it uses. */
	static class Quote {
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		int count, couponsUsed;
		double goods, freight, exchange, discount, coupons, cash;
		State.Voucher voucher;
		String error;
	}

	/** Prices each line from the goods or spec price, then store discount (tenths), freight, voucher and points. */
	private Quote price(State.User u, State.Store s, int exchange, boolean useCoupons, JsonArray details) {
		Quote k = new Quote();
		double ratio = s.discounted() ? s.Discount / 10 : 1;
		for (JsonElement e : details) {
			JsonObject d = e.getAsJsonObject();
			State.Goods g = st.goods(ji(d, "ident_goods"));
			int n = ji(d, "trade_count");
			if (g == null || n <= 0) continue;
			double price = Double.parseDouble(g.Price);
			String theme = g.Theme;
			int specId = ji(d, "ident_specs");
			for (State.Spec sp : g.Specs) {
				if (sp.ident == specId) {
					price = Double.parseDouble(sp.specs_prices);
					theme = g.Theme + " " + sp.specs_name;
				}
			}
			double amount = round(price * n), off = round(amount * (1 - ratio));
			k.lines.add(rec("ident_goods", g.ID, "ident_specs", specId, "goods_theme", theme, "goods_prices", price,
					"goods_count", n, "goods_amount", amount, "goods_exchange_amount", 0.0, "goods_discount",
					s.discounted() ? s.Discount : 10.0, "goods_discount_amount", off, "goods_actual_amount", round(amount - off),
					"goods_pkg_unit", g.GoodsPkgUnit, "goods_photo", g.Photo));
			k.count += n;
			k.goods = round(k.goods + amount);
			k.discount = round(k.discount + off);
		}
		if (k.lines.isEmpty()) {
			k.error = "购物车中没有商品";
			return k;
		}
		if (exchange > 0) {
			State.Voucher v = null;
			for (State.Voucher x : st.vouchers) if (x.ident == exchange) v = x;
			Map<String, Object> line = null;
			if (v != null) {
				for (Map<String, Object> l : k.lines) if (line == null && (v.goods == 0 || v.goods == (Integer) l.get("ident_goods"))) line = l;
			}
			if (v == null || v.owner != u.id || v.used || v.validUntil.compareTo(State.today()) < 0
					|| (v.store != 0 && v.store != s.ID) || line == null) {
				k.error = "该抵用券不可用";
				return k;
			}
			k.voucher = v;
			k.exchange = Math.min(v.amount, round(k.goods - k.discount));
			line.put("goods_exchange_amount", k.exchange);
			line.put("goods_actual_amount", round((Double) line.get("goods_actual_amount") - k.exchange));
		}
		k.freight = k.goods < Double.parseDouble(s.FreightAmount) ? Double.parseDouble(s.Freight) : 0;
		double due = round(k.goods + k.freight - k.exchange - k.discount);
		if (useCoupons && u.coupons > 0) {
			k.coupons = Math.min(Math.floor(u.coupons * 100.0 / st.settings.couponsPerYuan) / 100, due);
			k.couponsUsed = (int) Math.ceil(k.coupons * st.settings.couponsPerYuan - 1e-9);
		}
		k.cash = Math.max(0, round(due - k.coupons));
		return k;
	}

	/** The goods lines of a posted cart: an array, or a string holding one. */
	private static JsonArray details(JsonObject p) {
		JsonElement e = p.get("tradeGoodsDetails");
		if (e == null || e.isJsonNull()) return new JsonArray();
		if (e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
		return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** The priced cart, as OrderConfirm reads it. */
	private Reply quote(Req q) {
		State.User u = st.user(q.i("ident_owner"));
		State.Store s = st.store(q.i("ident_store"));
		if (u == null) return Reply.fail("请先登录");
		if (s == null) return Reply.fail("店铺不存在");
		Quote k = price(u, s, q.i("ident_exchange"), q.b("trade_coupons"), details(q.post()));
		if (k.error != null) return Reply.fail(k.error);
		return Reply.one(rec("tradeGoodsDetails", k.lines, "tradeGoodsCount", k.lines.size(), "tradeCount", k.count,
				"tradeGoodsAmount", money(k.goods), "tradeFreightAmount", money(k.freight),
				"tradeExchangeAmount", money(k.exchange), "tradeDiscountAmount", money(k.discount),
				"tradeCouponsAmount", money(k.coupons), "tradeCashAmount", money(k.cash), "billCoupons", u.coupons,
				"tradeRefundDisagree", s.RefundDisagree, "store_merchant", s.Merchant));
	}

	/** Records the trade with that pricing, spends the voucher and points, makes its QR codes. */
	private Reply place(Req q) {
		State.User u = st.user(q.i("ident_owner"));
		State.Store s = st.store(q.i("ident_store"));
		if (u == null) return Reply.fail("请先登录");
		if (s == null) return Reply.fail("店铺不存在");
		JsonObject p = q.post();
		State.User agent = null;
		String agentCode = js(p, "trade_agent_code").trim();
		if (agentCode.length() > 0) {
			for (State.User x : st.users) if (x.code.equals(agentCode) && x.id != u.id) agent = x;
			if (agent == null) return Reply.fail("推荐码不存在");
		} else if (u.inviter > 0) {
			agent = st.user(u.inviter);
		}
		Quote k = price(u, s, q.i("ident_exchange"), q.b("trade_coupons"), details(p));
		if (k.error != null) return Reply.fail(k.error);

		State.Trade t = new State.Trade();
		t.id = st.newId();
		t.owner = u.id;
		t.store = s.ID;
		t.major = ji(p, "ident_major");
		t.exchange = k.voucher != null ? k.voucher.ident : 0;
		t.linkman = js(p, "trade_linkman");
		t.linkrank = js(p, "trade_linkrank");
		t.linkphone = js(p, "trade_linkphone");
		t.deliver = "true".equals(js(p, "trade_deliver"));
		t.offline = "true".equals(js(p, "trade_offline"));
		t.loc1 = js(p, "trade_loc1");
		t.loc2 = js(p, "trade_loc2");
		t.loc3 = js(p, "trade_loc3");
		t.locate = js(p, "trade_locate");
		t.lat = jd(p, "trade_locate_lat");
		t.lng = jd(p, "trade_locate_lng");
		t.remark = js(p, "trade_remark");
		t.agentCode = agent != null ? agent.code : "";
		t.date = State.now();
		t.lines = k.lines;
		t.count = k.count;
		t.goodsAmount = k.goods;
		t.freightAmount = k.freight;
		t.exchangeAmount = k.exchange;
		t.discountAmount = k.discount;
		t.couponsAmount = k.coupons;
		t.couponsUsed = k.couponsUsed;
		t.cashAmount = k.cash;
		t.qrcodes = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < k.lines.size(); i++) {
			String number = st.code(String.valueOf(t.id) + String.format(Locale.US, "%02d", i + 1));
			t.qrcodes.add(rec("qrcode_number", number, "qrcode_status_info", "未使用",
					"qrcode_number_reader", State.readable(number),
					"ident_goods", k.lines.get(i).get("ident_goods")));
		}
		if (k.voucher != null) {
			k.voucher.used = true;
		}
		u.coupons -= k.couponsUsed;
		s.Sales += k.count;
		for (Map<String, Object> l : k.lines) st.goods((Integer) l.get("ident_goods")).Sales += (Integer) l.get("goods_count");
		st.trades.add(t);
		if (agent != null) {
			State.Settle e = new State.Settle();
			e.id = st.newId();
			e.agent = agent.id;
			e.trade = t.id;
			e.buyer = u.id;
			e.store = s.ID;
			e.merchant = s.Merchant;
			e.tradeAmount = k.goods;
			e.costAmount = round(k.goods * st.settings.rebateRate);
			e.status = "待结算";
			e.time = t.date;
			st.settles.add(e);
		}
		if (t.cashAmount == 0) markPaid(t);
		return Reply.one(rec("ident", t.id, "trade_cash_amount", money(t.cashAmount), "trade_status", t.status,
				"trade_status_info", statusInfo(t)));
	}

	private void markPaid(State.Trade t) {
		t.status = 1;
		for (State.Settle e : st.settles) if (e.trade == t.id && "待结算".equals(e.status)) e.status = "已结算";
	}

	private static String statusInfo(State.Trade t) {
		if (t.status == 1) return "已付款";
		return t.offline ? "货到付款" : "待付款";
	}

	private static String refundInfo(State.Trade t) {
		if (t.refundStatus != 2) return "";
		return t.status == 1 ? "已退款" : "已取消";
	}

	private State.Trade owned(Req q) {
		State.Trade t = st.trade(q.i("ident_trade"));
		return t != null && t.owner == q.i("ident_owner") ? t : null;
	}

	/** The trade master, shaped as OrderDetailModel. */
	private Reply master(Req q) {
		State.Trade t = owned(q);
		if (t == null) return Reply.fail("订单不存在");
		State.Store s = st.store(t.store);
		Map<String, Object> r = rec("ID", t.id, "StoreID", s.ID, "Merchant", s.Merchant, "StorePhone", s.CallPhone,
				"StoreFace", s.Face, "StorePhoto", s.Photos.isEmpty() ? s.Face : s.Photos.get(0), "Locate", s.Locate,
				"Loc1", s.Loc1, "Loc2", s.Loc2, "Loc3", s.Loc3, "Lat", s.Lat, "Lng", s.Lng, "Range", s.Range,
				"Score", s.Score, "Score1", s.Score1, "Score2", s.Score2, "Score3", s.Score3,
				"TradeStatus", t.status, "TradeStatusInfo", statusInfo(t), "TradeRefundStatus", t.refundStatus,
				"TradeRefundStatusInfo", refundInfo(t), "TradeRefundRemark", t.refundRemark,
				"TradeRefundAmount", t.refundAmount, "TradeRemark", t.remark, "TradeRemarkTimes", "", "TradeRemarkTips", "",
				"TradeRemarkPeople", 0, "TradeLinkman", t.linkman, "TradeLinkrank", t.linkrank, "TradeLinkphone", t.linkphone,
				"Trade_Loc1", t.loc1, "Trade_Loc2", t.loc2, "Trade_Loc3", t.loc3, "Trade_Locate", t.locate,
				"TradeDeliver", t.deliver, "TradeExpress", false, "TradeExpressName", "", "TradeExpressCode", "",
				"TradeOutNumber", String.valueOf(t.id), "TradeTimes", t.date, "TradeDate", t.date,
				"TradeAmount", round(t.goodsAmount + t.freightAmount), "TradeCashAmount", t.cashAmount,
				"TradeGoodsAmount", t.goodsAmount, "TradeFreightAmount", t.freightAmount, "TradeExchange", t.exchangeAmount,
				"TradeDiscount", t.discountAmount, "TradeCoupons", t.couponsAmount, "TradeRating", t.rating,
				"TradeRatingStar", t.ratingStar, "TradeGoodsCount", t.lines.size(),
				"TradeGoodsDetails", StubServer.GSON.toJson(t.lines), "QrcodeCount", t.qrcodes.size(),
				"QrcodeDetails", StubServer.GSON.toJson(t.qrcodes), "RefundDisagree", s.RefundDisagree);
		return Reply.one(r);
	}

	/** The owner's trades, newest first; status 99 = all; pages of 16. */
	private Reply list(Req q) {
		int owner = q.i("ident_owner"), status = q.i("trade_status");
		List<State.Trade> found = new ArrayList<State.Trade>();
		for (State.Trade t : st.trades) {
			if (t.owner != owner || (status != 99 && t.status != status)) continue;
			if (q.b("trade_refund") && t.refundStatus == 0) continue;
			if (q.b("trade_rating") && !t.rating) continue;
			found.add(t);
		}
		Collections.sort(found, new Comparator<State.Trade>() {
			@Override
			public int compare(State.Trade a, State.Trade b) {
				return b.id - a.id;
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (State.Trade t : StubServer.page(found, q.i("PageIndex"), q.i("PageSize"))) {
			State.Store s = st.store(t.store);
			Map<String, Object> r = catalogue.storeRow(s, 0);
			boolean refundable = t.refundStatus == 0;
			r.put("ID", t.id);
			r.put("StoreID", s.ID);
			r.put("SupporID", t.major);
			r.put("Theme", String.valueOf(t.lines.get(0).get("goods_theme")));
			r.put("Price", money(t.cashAmount));
			r.put("Count", t.count);
			r.put("TradeStatus", t.status);
			r.put("TradeStatusInfo", statusInfo(t));
			r.put("TradeRefundStatus", t.refundStatus);
			r.put("TradeRefundStatusInfo", refundInfo(t));
			r.put("TradeRating", t.rating);
			r.put("TradeDate", t.date);
			r.put("RefundAmount", refundable ? money(t.status == 1 ? t.cashAmount : 0) : "-1");
			r.put("SpecsCount", t.lines.size());
			r.put("SpecsDetails", StubServer.GSON.toJson(t.lines));
			rows.add(r);
		}
		return Reply.ok(rows, found.size());
	}

	/** Pays the cash due from the balance. */
	private Reply payByBalance(Req q) {
		State.Trade t = owned(q);
		if (t == null) return Reply.fail("订单不存在");
		if (t.refundStatus != 0) return Reply.fail("订单已取消");
		if (t.status != 0) return Reply.fail("订单已付款");
		State.User u = st.user(t.owner);
		if (u.amount < t.cashAmount) return Reply.fail("余额不足");
		st.bill(u, -t.cashAmount, "订单支付（" + st.store(t.store).Merchant + "）");
		markPaid(t);
		return Reply.one(rec("ident", t.id, "trade_cash_amount", money(t.cashAmount), "trade_status", t.status,
				"trade_status_info", statusInfo(t)));
	}

	/** Why the trade can't be paid, or null when it can. */
	private static String notPayable(State.Trade t) {
		if (t == null) return "订单不存在";
		if (t.refundStatus != 0) return "订单已取消";
		if (t.status != 0) return "订单已付款";
		return null;
	}

	/** The Alipay order string for the trade (number, amount, subject); the trade stays unpaid. */
	private Reply alipayOrder(Req q) {
		State.Trade t = owned(q);
		if (notPayable(t) != null) return Reply.fail(notPayable(t));
		// This order string carries only the trade number, amount and subject, with no app id,
		// method, timestamp or signature, so it differs from a real Alipay app-pay order string.
		// Alipay requires those signed fields and rejects a string without them. Nothing here
		// marks the trade paid, so it stays unpaid until payByBalance or a zero cash amount
		// settles it.
		String info = "out_trade_no=" + t.id + "&total_amount=" + money(t.cashAmount) + "&subject="
				+ st.store(t.store).Merchant;
		return Reply.one(rec("ident", t.id, "order_info", info, "trade_cash_amount", money(t.cashAmount)));
	}

	/** A WeChat prepay id for the trade; the trade stays unpaid. */
	private Reply prepay(Req q) {
		State.Trade t = owned(q);
		if (notPayable(t) != null) return Reply.fail(notPayable(t));
		// The prepay id is built here from the current time and the trade id, and no call reaches
		// WeChat. A real WeChat prepay id comes from WeChat's unified-order API, so this id cannot
		// start an actual WeChat payment. The trade keeps its unpaid status after this call.
		t.prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + t.id;
		// The nonce comes from the shared State random source rather than from a WeChat response,
		// and only its first 16 hex characters are returned.
		String nonce = Long.toHexString(st.random.nextLong()) + Long.toHexString(st.random.nextLong());
		return Reply.one(rec("ident", t.id, "prepay_id", t.prepayId, "nonce_str", nonce.substring(0, 16),
				"trade_cash_amount", money(t.cashAmount)));
	}

	/** Refunds a paid trade to the balance (an unpaid one is cancelled); the voucher and points come back. */
	private Reply refund(Req q) {
		State.Trade t = owned(q);
		if (t == null) return Reply.fail("订单不存在");
		if (t.refundStatus != 0) return Reply.fail("订单已退款");
		JsonObject p = q.post();
		double amount = jd(p, "refund_amount");
		if (amount <= 0 || amount > t.cashAmount) amount = t.cashAmount;
		if (t.status != 1) amount = 0;
		for (State.Voucher v : st.vouchers) if (v.ident == t.exchange) v.used = false;
		st.user(t.owner).coupons += t.couponsUsed;
		t.refundStatus = 2;
		t.refundAmount = amount;
		t.refundRemark = js(p, "refund_remark");
		if (amount > 0) st.bill(st.user(t.owner), amount, "订单退款（" + st.store(t.store).Merchant + "）");
		for (State.Settle e : st.settles) if (e.trade == t.id && !"已提取".equals(e.status)) e.status = "已取消";
		return Reply.one(rec("ident", t.id, "refund_amount", money(amount)));
	}

	/** Adds the rating to the store's list and moves the store's score. */
	private Reply rate(Req q) {
		State.Trade t = owned(q);
		if (t == null) return Reply.fail("订单不存在");
		if (t.rating) return Reply.fail("订单已评价");
		State.User u = st.user(t.owner);
		JsonObject p = q.post();
		State.Rating r = new State.Rating();
		r.ID = st.newId();
		r.store = t.store;
		r.goods = ji(p, "ident_goods");
		r.trade = t.id;
		r.owner = u.id;
		r.star = jd(p, "rating_star");
		r.star1 = jd(p, "rating_star1");
		r.star2 = jd(p, "rating_star2");
		r.star3 = jd(p, "rating_star3");
		r.message = js(p, "rating_remark");
		r.time = State.now();
		r.name = u.name;
		r.avatar = u.face.length() > 0 ? u.face : st.base + "pic/face.png";
		r.gender = u.gender;
		r.age = u.birthday.length() >= 4 ? Integer.parseInt(State.today().substring(0, 4)) - Integer.parseInt(u.birthday.substring(0, 4)) : 0;
		st.ratings.add(r);
		t.rating = true;
		t.ratingStar = r.star;
		State.Store s = st.store(t.store);
		double[] sum = new double[4];
		int n = 0;
		for (State.Rating x : st.ratings) {
			if (x.store != s.ID) continue;
			sum[0] += x.star;
			sum[1] += x.star1;
			sum[2] += x.star2;
			sum[3] += x.star3;
			n++;
		}
		s.Score = (float) (Math.round(sum[0] / n * 10) / 10.0);
		s.Score1 = (float) (Math.round(sum[1] / n * 10) / 10.0);
		s.Score2 = (float) (Math.round(sum[2] / n * 10) / 10.0);
		s.Score3 = (float) (Math.round(sum[3] / n * 10) / 10.0);
		return Reply.one(rec("ident", r.ID));
	}

	// ---- delivery addresses ----

	private Reply addDelivery(Req q) {
		State.User u = st.user(q.i("ident_owner"));
		if (u == null) return Reply.fail("请先登录");
		JsonObject p = q.post();
		State.Delivery d = new State.Delivery();
		d.id = st.newId();
		d.owner = u.id;
		d.userName = js(p, "user_name");
		d.userPhone = js(p, "user_phone");
		d.proviceIndex = ji(p, "provice_index");
		d.cityIndex = ji(p, "city_index");
		d.areaIndex = ji(p, "area_index");
		d.proviceName = js(p, "provice_name");
		d.cityName = js(p, "city_name");
		d.areaName = js(p, "area_name");
		d.address = js(p, "address");
		d.lat = jd(p, "latitude");
		d.lng = jd(p, "longitude");
		if (d.userName.length() == 0 || d.userPhone.length() == 0) return Reply.fail("请填写联系人和电话");
		st.deliveries.add(d);
		return Reply.one(rec("ident", d.id));
	}

	private List<State.Delivery> ownerDeliveries(int owner) {
		List<State.Delivery> l = new ArrayList<State.Delivery>();
		for (State.Delivery d : st.deliveries) if (d.owner == owner) l.add(0, d);
		return l;
	}

	private static Map<String, Object> addressRow(State.Delivery d) {
		return rec("ID", d.id, "UserName", d.userName, "UserPhone", d.userPhone, "ProviceIndex", d.proviceIndex,
				"CityIndex", d.cityIndex, "AreaIndex", d.areaIndex, "ProviceName", d.proviceName, "CityName", d.cityName,
				"AreaName", d.areaName, "Address", d.address, "Latitude", d.lat, "Longitude", d.lng);
	}

	/** The owner's addresses, newest first; by locate only those in the store's province and city. */
	private Reply deliveries(Req q, boolean byLocate) {
		List<State.Delivery> found = new ArrayList<State.Delivery>();
		for (State.Delivery d : ownerDeliveries(q.i("ident_owner"))) {
			if (byLocate && !(State.samePlace(q.s("strLoc1"), d.proviceName) && State.samePlace(q.s("strLoc2"), d.cityName))) continue;
			found.add(d);
		}
		List<Object> rows = new ArrayList<Object>();
		for (State.Delivery d : StubServer.page(found, q.i("PageIndex"), q.i("PageSize"))) rows.add(addressRow(d));
		return Reply.ok(rows, found.size());
	}

	/** The owner's addresses with their distance (km) from the given point, nearest first. */
	private Reply deliveriesByDistance(Req q) {
		final double lat = q.d("locate_lat"), lng = q.d("locate_lng");
		List<State.Delivery> found = ownerDeliveries(q.i("ident_owner"));
		Collections.sort(found, new Comparator<State.Delivery>() {
			@Override
			public int compare(State.Delivery a, State.Delivery b) {
				return Double.compare(State.distance(lat, lng, a.lat, a.lng), State.distance(lat, lng, b.lat, b.lng));
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (State.Delivery d : StubServer.page(found, q.i("PageIndex"), q.i("PageSize"))) {
			Map<String, Object> r = addressRow(d);
			r.put("ident", d.id);
			r.put("delivery_distance", State.distance(lat, lng, d.lat, d.lng));
			rows.add(r);
		}
		return Reply.ok(rows, found.size());
	}
}

/*
 * Stand-in for the app's backend: bills, withdrawals, agent settlements, tasks, vouchers, the shake draw, the app
 * version, the app centre, feedback and store applications.
 */
package com.garvaza.yihao.server;

import com.garvaza.yihao.server.StubServer.Reply;
import com.garvaza.yihao.server.StubServer.Req;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.garvaza.yihao.server.StubServer.jd;
import static com.garvaza.yihao.server.StubServer.js;
import static com.garvaza.yihao.server.StubServer.rec;
import static com.garvaza.yihao.server.State.money;
import static com.garvaza.yihao.server.State.round;

class Money {
	private final State st;

	Money(State st) {
		this.st = st;
	}

	Reply call(String op, Req q) {
		switch (op) {
		case "GetBillItemised":
			return billMonth(q);
		case "GetStoreBillDrawcashList":
			return drawcashList(q);
		case "storeBillMaster_StoreBillDrawcashBySentPhoneCode":
			return drawcashCode(q);
		case "storeBillMaster_PushToStoreBillDrawcashEx":
			return drawcash(q);
		case "GetAgentSettlementList":
			return settlements(q);
		case "storeTradeMaster_ExtractSettleToAgentBalance":
			return extract(q);
		case "taskMaster_GetTaskMissionList":
			return tasks(q);
		case "taskMaster_LookupAndExecTaskMission":
			return doTask(q);
		case "GetStoreRandExchangeList":
			return vouchers(q);
		case "PushToRandomController":
			return shake(q);
		case "AppUpgradeCheckout":
			return upgrade(q);
		case "GetAppCenterList":
			return centreList(q);
		case "appCenter_GetAppCenterDetail":
			return centreDetail(q);
		case "appCenter_GetAgreementByTitle":
			return agreement(q);
		case "talkMaster_PushToTalkMasterByApp":
			return feedback(q);
		case "storeApplyMaster_PushToStoreApply":
			return storeApply(q);
		default:
			return null;
		}
	}

	// ---- bills and withdrawals ----

	/** One month of the owner's bill (0/0 = this month), its totals and whether earlier or later months hold lines. */
	private Reply billMonth(Req q) {
		State.User u = st.user(q.i("ident_owner"));
		if (u == null) return Reply.fail("用户不存在");
		Calendar c = Calendar.getInstance();
		int year = q.i("nBillYear"), month = q.i("nBillMonth");
		if (year == 0 || month == 0) {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
		}
		String key = String.format(Locale.US, "%04d-%02d", year, month);
		int select = q.i("nSelectItem");
		double income = 0, expend = 0;
		boolean upper = false, lower = false;
		List<Object> lines = new ArrayList<Object>();
		for (int i = st.bills.size() - 1; i >= 0; i--) {
			State.Bill b = st.bills.get(i);
			if (b.owner != u.id) continue;
			int cmp = b.time.substring(0, 7).compareTo(key);
			if (cmp < 0) upper = true;
			if (cmp > 0) lower = true;
			if (cmp != 0) continue;
			if (b.amount >= 0) income += b.amount;
			else expend -= b.amount;
			if ((select == 1 && b.amount < 0) || (select == 2 && b.amount >= 0)) continue;
			lines.add(rec("billing_remark", b.remark, "billing_amount", (b.amount >= 0 ? "+" : "") + money(b.amount),
					"billing_balance", money(b.balance), "billing_times", b.time,
					"billing_overage", b.amount >= 0 ? "收入" : "支出"));
		}
		List<Object> page = StubServer.page(lines, q.i("PageIndex"), q.i("PageSize"));
		c.set(year, month - 1, 1);
		c.add(Calendar.MONTH, -1);
		int upperYear = c.get(Calendar.YEAR), upperMonth = c.get(Calendar.MONTH) + 1;
		c.add(Calendar.MONTH, 2);
		return Reply.one(rec("billYear", year, "billMonth", month, "upperYear", upperYear, "upperMonth", upperMonth,
				"lowerYear", c.get(Calendar.YEAR), "lowerMonth", c.get(Calendar.MONTH) + 1, "billUpper", upper,
				"billLower", lower, "billAssets", money(u.amount), "billIncome", money(income),
				"billExpend", money(expend), "billCount", page.size(), "billTotal", lines.size(), "billDetails", page));
	}

	private Reply drawcashList(Req q) {
		List<State.Drawcash> found = new ArrayList<State.Drawcash>();
		for (State.Drawcash d : st.drawcash) if (d.owner == q.i("ident_owner")) found.add(0, d);
		List<Object> rows = new ArrayList<Object>();
		for (State.Drawcash d : StubServer.page(found, q.i("PageIndex"), q.i("PageSize"))) {
			String card = d.cardno.length() > 4 ? "尾号" + d.cardno.substring(d.cardno.length() - 4) : d.cardno;
			rows.add(rec("ID", d.id, "Parm1", d.time, "Parm2", money(d.amount), "Parm3", d.status,
					"Parm4", d.styles + " " + card + " " + d.user, "ParmInt1", 0));
		}
		return Reply.ok(rows, found.size());
	}

	private Reply drawcashCode(Req q) {
		State.User u = st.user(q.i("ident_owner"));
		if (u == null) return Reply.fail("用户不存在");
		st.sendCode("drawcash", u.phone);
		return Reply.one(rec("strPhoneNo", u.phone));
	}

	/** Checks the code and the balance, debits the balance and lists the withdrawal. */
	private Reply drawcash(Req q) {
		State.User u = st.user(q.i("ident_owner"));
		if (u == null) return Reply.fail("用户不存在");
		if (!st.matchCode("drawcash", u.phone, q.s("phone_code"))) return Reply.fail("验证码错误");
		st.takeMatched("drawcash", u.phone);
		JsonObject p = q.post();
		double amount = round(jd(p, "cash_amount"));
		if (amount <= 0) return Reply.fail("请输入提现金额");
		if (amount > u.amount) return Reply.fail("余额不足");
		State.Drawcash d = new State.Drawcash();
		d.id = st.newId();
		d.owner = u.id;
		d.amount = amount;
		d.fee = js(p, "cash_poundage").length() > 0 ? jd(p, "cash_poundage") : 0;
		d.styles = js(p, "bill_bank_styles");
		d.cardno = js(p, "bill_bank_cardno");
		d.user = js(p, "bill_bank_user");
		d.time = State.now();
		d.status = "处理中";
		st.drawcash.add(d);
		st.bill(u, -amount, "提现到" + d.styles);
		return Reply.one(rec("ident", d.id, "cash_amount", money(amount)));
	}

	// ---- agent settlements ----

	/** Settled (extractable), waiting, this month's and all-time rebates of an agent. */
	static double[] settleSums(State st, int agent) {
		double[] s = new double[4];
		String month = State.today().substring(0, 7);
		for (State.Settle e : st.settles) {
			if (e.agent != agent) continue;
			if ("已结算".equals(e.status)) s[0] += e.costAmount;
			if ("待结算".equals(e.status)) s[1] += e.costAmount;
			if ("已结算".equals(e.status) || "已提取".equals(e.status)) {
				s[3] += e.costAmount;
				if (e.time.startsWith(month)) s[2] += e.costAmount;
			}
		}
		for (int i = 0; i < 4; i++) s[i] = round(s[i]);
		return s;
	}

	private Reply settlements(Req q) {
		List<State.Settle> found = new ArrayList<State.Settle>();
		for (State.Settle e : st.settles) if (e.agent == q.i("ident_owner")) found.add(0, e);
		List<Object> rows = new ArrayList<Object>();
		for (State.Settle e : StubServer.page(found, q.i("PageIndex"), q.i("PageSize"))) {
			rows.add(rec("success", true, "error", "", "ID", e.id, "TradeAmount", e.tradeAmount, "CostAmount", e.costAmount,
					"TradeID", e.trade, "MajorID", e.id, "StoreID", e.store, "Merchant", e.merchant, "StatusInfo", e.status,
					"UserID", e.buyer));
		}
		return Reply.ok(rows, found.size());
	}

	/** Moves the settled rebate to the balance, once the agent's worker listing is approved. */
	private Reply extract(Req q) {
		State.User u = st.user(q.i("ident_agent"));
		if (u == null) return Reply.fail("用户不存在");
		State.Show s = st.show(u.id);
		if (s == null || !s.useable) return Reply.fail("实名认证通过后才能提取");
		double amount = settleSums(st, u.id)[0];
		if (amount <= 0) return Reply.fail("没有可提取的返利");
		for (State.Settle e : st.settles) if (e.agent == u.id && "已结算".equals(e.status)) e.status = "已提取";
		st.bill(u, amount, "返利提取");
		return Reply.one(rec("ident", u.id, "extract_amount", money(amount)));
	}

	// ---- tasks ----

	private Reply tasks(Req q) {
		State.User u = st.user(q.i("ident_owner"));
		if (u == null) return Reply.fail("用户不存在");
		List<Object> rows = new ArrayList<Object>();
		for (Map.Entry<String, Double> t : st.settings.taskRewards.entrySet()) {
			rows.add(rec("task_code", t.getKey(), "task_doit", !u.tasksDone.containsKey(t.getKey()),
					"task_reward", money(t.getValue())));
		}
		return Reply.ok(rows);
	}

	/** Does a task once and books its reward as a settled "活动奖励" row. */
	private Reply doTask(Req q) {
		State.User u = st.user(q.i("ident_owner"));
		if (u == null) return Reply.fail("用户不存在");
		String code = q.s("task_code").trim();
		Double reward = st.settings.taskRewards.get(code);
		if (reward == null) return Reply.fail("任务不存在");
		if (u.tasksDone.containsKey(code)) return Reply.fail("任务已完成");
		u.tasksDone.put(code, true);
		State.Settle e = new State.Settle();
		e.id = st.newId();
		e.agent = u.id;
		e.buyer = u.id;
		e.merchant = "活动奖励（" + code + "）";
		e.costAmount = reward;
		e.status = "已结算";
		e.time = State.now();
		st.settles.add(e);
		return Reply.one(rec("task_code", code, "task_doit", false, "task_reward", money(reward)));
	}

	// ---- vouchers and the shake draw ----

	/** The owner's vouchers (unused and valid unless used ones are asked), narrowed by store and goods. */
	private Reply vouchers(Req q) {
		int store = q.i("ident_store");
		boolean used = q.b("exchange_used");
		List<String> goods = Arrays.asList(q.s("ident_goods").split(","));
		boolean anyGoods = q.s("ident_goods").trim().length() == 0 || "0".equals(q.s("ident_goods").trim());
		List<State.Voucher> found = new ArrayList<State.Voucher>();
		for (State.Voucher v : st.vouchers) {
			if (v.owner != q.i("ident_owner") || v.used != used) continue;
			if (!used && v.validUntil.compareTo(State.today()) < 0) continue;
			if (store != 0 && v.store != 0 && v.store != store) continue;
			if (!anyGoods && v.goods != 0 && !goods.contains(String.valueOf(v.goods))) continue;
			found.add(0, v);
		}
		List<Object> rows = new ArrayList<Object>();
		for (State.Voucher v : StubServer.page(found, q.i("PageIndex"), q.i("PageSize"))) {
			State.Store s = st.store(v.store);
			State.Goods g = st.goods(v.goods);
			rows.add(rec("success", true, "error", "", "ident", v.ident, "ident_kind", s != null ? s.Kind : 0,
					"ident_classes", s != null ? s.Classes : 0, "ident_store", v.store, "ident_goods", v.goods,
					"store_face", s != null ? s.Face : "", "store_merchant", s != null ? s.Merchant : "全部店铺通用",
					"store_range", s != null ? s.Range : "", "store_freight", s != null ? Double.parseDouble(s.Freight) : 0.0,
					"store_discount", s != null ? s.Discount : 0.0, "store_person", "", "store_loc1", s != null ? s.Loc1 : "",
					"store_loc2", s != null ? s.Loc2 : "", "store_loc3", s != null ? s.Loc3 : "", "store_loc4", s != null ? s.Loc4 : "",
					"store_locate", s != null ? s.Locate : "", "store_photo", s != null ? s.Face : "",
					"store_refund_disagree", s != null ? s.RefundDisagree : "", "goods_theme", g != null ? g.Theme : "全部商品通用",
					"goods_feature", g != null ? g.Feature : "", "goods_photo", g != null ? g.Photo : "", "specs_name", "",
					"specs_color", "", "specs_photo", "", "specs_remark", "", "exchange_goods_prices", g != null ? g.Price : "0",
					"exchange_amount", v.amount, "exchange_remark", v.remark, "exchange_valid_day", v.validDay,
					"exchange_valid_until", v.validUntil, "exchange_qrcode_reader", v.reader));
		}
		return Reply.ok(rows, found.size());
	}

	/** One draw of today's quota; the level of the n-th draw of the day comes from the seed; a win adds a voucher. */
	private Reply shake(Req q) {
		State.User u = st.user(q.i("ident_owner"));
		if (u == null) return Reply.fail("请先登录");
		if (!State.today().equals(u.shakeDay)) {
			u.shakeDay = State.today();
			u.shakeCount = 0;
		}
		if (u.shakeCount >= st.settings.shakePerDay) return Reply.fail("今天的抽奖次数已用完，明天再来吧");
		List<Integer> levels = st.settings.shakeLevels;
		int level = levels.get(u.shakeCount % levels.size());
		u.shakeCount++;
		if (level > 0) {
			State.Voucher v = new State.Voucher();
			v.ident = st.newId();
			v.owner = u.id;
			v.amount = st.settings.voucherAmount * level;
			v.remark = st.settings.voucherRemark;
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, st.settings.voucherDays);
			v.validUntil = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
			v.validDay = String.valueOf(st.settings.voucherDays);
			v.reader = State.readable(st.code(String.valueOf(v.ident)));
			st.vouchers.add(v);
		}
		return Reply.one(rec("Level", level, "Left", st.settings.shakePerDay - u.shakeCount));
	}

	// ---- app version, centre, feedback, store applications ----

	private Reply upgrade(Req q) {
		State.Version v = st.version;
		boolean hasNew = compareVersions(q.s("strVersion"), v.NewVer) < 0;
		return Reply.one(rec("HasNew", hasNew, "NewVer", v.NewVer, "AppSize", v.AppSize, "PublishNotice", v.PublishNotice,
				"PublisTimes", v.PublisTimes, "AddressUri", v.AddressUri));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? number(x[i]) : 0, n = i < y.length ? number(y[i]) : 0;
			if (m != n) return m < n ? -1 : 1;
		}
		return 0;
	}

	private static int number(String s) {
		String d = s.replaceAll("[^0-9]", "");
		return d.length() == 0 ? 0 : Integer.parseInt(d);
	}

	private Reply centreList(Req q) {
		List<Object> rows = new ArrayList<Object>();
		for (State.Center c : StubServer.page(st.centre, q.i("PageIndex"), q.i("PageSize")))
			rows.add(rec("ID", c.id, "Parm1", c.time, "Parm2", c.title, "Parm3", "", "Parm4", "", "ParmInt1", 0));
		return Reply.ok(rows, st.centre.size());
	}

	private Reply centreDetail(Req q) {
		for (State.Center c : st.centre)
			if (c.id == q.i("ident")) return Reply.one(rec("ident", c.id, "title", c.title, "content", c.content, "times", c.time));
		return Reply.fail("内容不存在");
	}

	private Reply agreement(Req q) {
		State.Page p = st.page(q.s("title").trim());
		if (p == null) return Reply.fail("内容不存在");
		return Reply.one(rec("title", p.title, "content", p.content));
	}

	private Reply feedback(Req q) {
		if (st.user(q.i("ident_owner")) == null) return Reply.fail("请先登录");
		if (q.s("strRemark").trim().length() == 0) return Reply.fail("请输入反馈内容");
		st.feedback.add(new String[] { String.valueOf(q.i("ident_owner")), q.s("strRemark"), State.now() });
		return Reply.one(rec("ident", st.feedback.size()));
	}

	/** The app lets a visitor apply too (StoreApply opens without a sign-in): ident_owner is then 0. */
	private Reply storeApply(Req q) {
		JsonObject p = q.post();
		if (js(p, "store_merchant").trim().length() == 0 || js(p, "link_phone").trim().length() == 0)
			return Reply.fail("请填写店铺名称和联系电话");
		int id = st.newId();
		st.applications.add(new String[] { String.valueOf(id), String.valueOf(q.i("ident_owner")), js(p, "store_merchant"),
				js(p, "link_name"), js(p, "link_phone"), js(p, "store_locate"), js(p, "remark"), State.now() });
		return Reply.one(rec("ident", id));
	}
}

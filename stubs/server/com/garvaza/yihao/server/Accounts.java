/*
 * Stand-in for the app's backend: accounts, phone codes, sign-in, profile, worker listings ("show"), dealer check-out.
 */
package com.garvaza.yihao.server;

import com.garvaza.yihao.server.StubServer.Reply;
import com.garvaza.yihao.server.StubServer.Req;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.garvaza.yihao.server.StubServer.js;
import static com.garvaza.yihao.server.StubServer.rec;

class Accounts {
	private final State st;

	Accounts(State st) {
		this.st = st;
	}

	Reply call(String op, Req q) {
		switch (op) {
		case "customers_SignupBySentPhoneCode":
			if (st.userByPhone(q.s("strPhoneNo")) != null) return Reply.fail("该手机号已注册");
			return sent("signup", q.s("strPhoneNo"));
		case "customers_SignupByMatchPhoneCode":
			return matched("signup", q.s("strPhoneNo"), q.s("nPhoneCode"));
		case "customers_ResetBySentPhoneCode":
			if (st.userByPhone(q.s("strPhoneNo")) == null) return Reply.fail("该手机号未注册");
			return sent("reset", q.s("strPhoneNo"));
		case "customers_ResetByMatchPhoneCode":
			return matched("reset", q.s("strPhoneNo"), q.s("nPhoneCode"));
		case "customers_UserQueryReqBySentPhoneCode":
			return sent("userquery", q.s("phoneNumber"));
		case "customers_UserQueryReqByMatchPhoneCode":
			return matched("userquery", q.s("phoneNumber"), q.s("phoneCode"));
		case "storeMaster_StoreAgencyCheckoutBySentPhoneCode":
			if (dealer(q.s("strPhoneNo")) == null) return Reply.fail("该手机号不是经销商");
			return sent("agency", q.s("strPhoneNo"));
		case "storeMaster_StoreAgencyCheckoutByMatchPhoneCode":
			return agency(q);
		case "customers_UserFaceUploadAndResult":
			return upload(q);
		case "customers_SignupByFinishMethod":
			return signup(q);
		case "SigninByPhoneNo":
			return signin(q);
		case "customers_GetAuthorizeCoded":
			return authorize(q);
		case "customers_ResetByFinishMethod":
			return reset(q);
		case "customers_SetUserPushcodeByIdent":
			return pushcode(q);
		case "customers_SetUserInfoByIdent":
			return setInfo(q);
		case "showMaster_PushToShowMaster":
			return pushShow(q);
		case "showMaster_GetShowStateInfo":
			return showState(q);
		case "GetUserListByLocateEx":
			return workers(q);
		case "GetCustomerMasterByOwnerIdent":
			return master(q);
		default:
			return null;
		}
	}

	private Reply sent(String purpose, String phone) {
		if (phone.trim().length() < 8) return Reply.fail("请输入正确的手机号码");
		st.sendCode(purpose, phone);
		return Reply.one(rec("strPhoneNo", phone));
	}

	private Reply matched(String purpose, String phone, String code) {
		if (!st.matchCode(purpose, phone, code)) return Reply.fail("验证码错误");
		return Reply.one(rec("strPhoneNo", phone));
	}

	private State.Dealer dealer(String phone) {
		for (State.Dealer d : st.dealers) if (d.phone.equals(phone.trim())) return d;
		return null;
	}

	/** The dealer's stores, shaped as IndexFragment reads them. */
	private Reply agency(Req q) {
		String phone = q.s("strPhoneNo");
		State.Dealer d = dealer(phone);
		if (d == null) return Reply.fail("该手机号不是经销商");
		if (!st.matchCode("agency", phone, q.s("nPhoneCode"))) return Reply.fail("验证码错误");
		st.takeMatched("agency", phone);
		List<Object> rows = new ArrayList<Object>();
		for (int id : d.stores) {
			State.Store s = st.store(id);
			if (s == null) continue;
			List<Map<String, Object>> cats = Catalogue.storeCategories(st, s);
			rows.add(rec("ident", s.ID, "ident_kind", s.Kind, "ident_classes", s.Classes, "store_face", s.Face,
					"store_merchant", s.Merchant, "store_loc1", s.Loc1, "store_loc2", s.Loc2, "store_loc3", s.Loc3,
					"store_loc4", s.Loc4, "store_locate", s.Locate, "store_classes_details", StubServer.GSON.toJson(cats),
					"store_classes_count", cats.size()));
		}
		return Reply.ok(rows);
	}

	/** Keeps the picture and answers its address. */
	private Reply upload(Req q) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(q.s("fp_base64str"));
		} catch (IllegalArgumentException e) {
			return Reply.fail("图片数据错误");
		}
		if (bytes.length == 0) return Reply.fail("图片数据错误");
		String name = "face" + st.newId() + ".jpg";
		st.faces.put(name, bytes);
		return Reply.one(rec("user_face", st.base + "pic/" + name));
	}

	private Reply signup(Req q) {
		String phone = q.s("strPhoneNo").trim();
		if (st.userByPhone(phone) != null) return Reply.fail("该手机号已注册");
		if (!st.takeMatched("signup", phone)) return Reply.fail("请先验证手机号码");
		if (q.s("strSignupPwd").length() == 0) return Reply.fail("请输入密码");
		State.User u = new State.User();
		u.id = st.newId();
		u.phone = phone;
		u.password = q.s("strSignupPwd");
		u.code = String.valueOf(600000 + u.id);
		u.coupons = st.settings.newUserCoupons;
		merge(u, q.post());
		st.users.add(u);
		if (st.settings.newUserAmount > 0) st.bill(u, st.settings.newUserAmount, "新用户注册奖励");
		return Reply.one(rec("ident", u.id));
	}

	private Reply signin(Req q) {
		State.User u = st.userByPhone(q.s("strPhoneNo"));
		if (u == null || !u.password.equals(q.s("strSigninPwd"))) return Reply.fail("手机号或密码错误");
		return Reply.one(rec("ident", u.id, "user_name", u.name));
	}

	/** A token for the password (authLocalized=false), or the check of a stored token (true). */
	private Reply authorize(Req q) {
		State.User u = st.userByPhone(q.s("authAccount"));
		if (u == null) return Reply.fail("账号不存在");
		String coded = q.s("authCoded");
		if (q.b("authLocalized")) {
			if (u.token.length() == 0 || !u.token.equals(coded)) return Reply.fail("授权已失效，请重新登录");
		} else {
			if (!u.password.equals(coded)) return Reply.fail("手机号或密码错误");
			if (u.token.length() == 0) u.token = UUID.randomUUID().toString().replace("-", "");
		}
		return Reply.one(rec("ident", u.id, "authorizeCoded", u.token));
	}

	private Reply reset(Req q) {
		String phone = q.s("strPhoneNo").trim();
		State.User u = st.userByPhone(phone);
		if (u == null) return Reply.fail("该手机号未注册");
		if (!st.takeMatched("reset", phone)) return Reply.fail("请先验证手机号码");
		if (q.s("strSignupPwd").length() == 0) return Reply.fail("请输入密码");
		u.password = q.s("strSignupPwd");
		u.token = "";
		return Reply.one(rec("ident", u.id));
	}

	private Reply pushcode(Req q) {
		State.User u = st.user(q.i("nIdent"));
		if (u == null) return Reply.fail("用户不存在");
		String code = q.s("strPushCode").trim();
		for (State.User inviter : st.users) {
			if (inviter.code.equals(code)) {
				if (inviter.id == u.id) return Reply.fail("不能填写自己的邀请码");
				u.inviter = inviter.id;
				return Reply.one(rec("ident", u.id));
			}
		}
		return Reply.fail("邀请码不存在");
	}

	private Reply setInfo(Req q) {
		State.User u = st.user(q.i("nIdent"));
		if (u == null) return Reply.fail("用户不存在");
		merge(u, q.post());
		return Reply.one(rec("ident", u.id));
	}

	/** Copies the posted profile fields that are present onto the user (and onto the user's listing). */
	private void merge(State.User u, JsonObject p) {
		if (p.has("user_name")) u.name = js(p, "user_name");
		if (p.has("user_brithday")) u.birthday = js(p, "user_brithday");
		if (p.has("user_gender")) u.gender = js(p, "user_gender");
		if (p.has("user_city")) u.city = js(p, "user_city");
		if (p.has("user_face") && !"0".equals(js(p, "user_face"))) u.face = js(p, "user_face");
		if (p.has("user_service")) u.service = js(p, "user_service");
		if (p.has("user_hobby")) u.hobby = js(p, "user_hobby");
		if (p.has("user_remark")) u.remark = js(p, "user_remark");
		if (p.has("user_locate")) u.locate = js(p, "user_locate");
		if (p.has("user_locate_lat")) u.lat = StubServer.jd(p, "user_locate_lat");
		if (p.has("user_locate_lng")) u.lng = StubServer.jd(p, "user_locate_lng");
		State.Show s = st.show(u.id);
		if (s != null) {
			if (p.has("user_remark")) s.remark = u.remark;
			if (p.has("user_hobby")) s.hobby = u.hobby;
			if (p.has("user_service")) s.jobs = u.service;
			if (p.has("user_name")) s.name = u.name;
		}
	}

	private Reply pushShow(Req q) {
		State.User u = st.user(q.i("ident_owner"));
		if (u == null) return Reply.fail("用户不存在");
		JsonObject p = q.post();
		State.Show s = st.show(u.id);
		if (s == null) {
			s = new State.Show();
			s.owner = u.id;
			st.shows.add(s);
		}
		s.loc1 = q.s("strShowLoc1");
		s.loc2 = q.s("strShowLoc2");
		s.name = p.has("name") ? js(p, "name") : u.name;
		s.phone = js(p, "phone").length() > 0 ? js(p, "phone") : u.phone;
		s.jobs = p.has("jobs") ? js(p, "jobs") : u.service;
		s.idcard = js(p, "idcard");
		s.remark = p.has("remark") ? js(p, "remark") : u.remark;
		s.hobby = u.hobby;
		s.time = State.now();
		// there is no review desk: a listing is approved at once
		s.useable = true;
		return Reply.one(rec("ident", u.id, "show_useable", s.useable));
	}

	private Reply showState(Req q) {
		State.Show s = st.show(q.i("ident_owner"));
		if (s == null) return Reply.fail("未进行实名认证");
		return Reply.one(rec("ident", s.owner, "show_useable", s.useable, "show_loc1", s.loc1, "show_loc2", s.loc2));
	}

	/** Listings in the city, narrowed by district, years and job, newest first. */
	private Reply workers(Req q) {
		String city = q.s("strCity"), area = q.s("strArea"), hobby = q.s("strHobby"), service = q.s("strService");
		List<State.Show> found = new ArrayList<State.Show>();
		for (State.Show s : st.shows) {
			if (!s.useable || !State.samePlace(city, s.loc1) || !State.sameArea(area, s.loc2)) continue;
			if (hobby.length() > 0 && !hobby.equals(s.hobby)) continue;
			if (service.length() > 0 && !service.equals(s.jobs)) continue;
			found.add(s);
		}
		Collections.sort(found, new Comparator<State.Show>() {
			@Override
			public int compare(State.Show a, State.Show b) {
				return b.time.compareTo(a.time);
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (State.Show s : StubServer.page(found, q.i("PageIndex"), q.i("PageSize"))) {
			State.User u = st.user(s.owner);
			String face = u != null && u.face.length() > 0 ? u.face : s.face != null ? s.face : st.base + "pic/face.png";
			rows.add(rec("UserID", s.owner, "Name", s.name, "UserFace", face, "Service", s.jobs,
					"Hobby", s.hobby == null ? "" : s.hobby, "Loc1", s.loc1, "Loc2", s.loc2, "City", s.loc1,
					"UserPhone", s.phone, "Remark", s.remark == null ? "" : s.remark, "TimeOut", s.time));
		}
		return Reply.ok(rows, found.size());
	}

	/** The customer master as UserModel reads it. */
	private Reply master(Req q) {
		State.User u = st.user(q.i("ident_owner"));
		if (u == null) return Reply.fail("用户不存在");
		double[] sums = Money.settleSums(st, u.id);
		boolean pushTraded = st.show(u.id) != null || sums[3] > 0 || sums[1] > 0;
		return Reply.one(rec("ID", u.id, "PhoneNo", u.phone, "Name", u.name, "Amount", State.money(u.amount),
				"Coupons", String.valueOf(u.coupons), "UserFace", u.face.length() > 0 ? u.face : st.base + "pic/face.png",
				"PushTraded", pushTraded, "SettleAmount", sums[0], "SettleWaitforAmount", sums[1],
				"SettleMonthAmount", sums[2], "SettleTotalAmount", sums[3],
				"ShareLink", st.base + "page/promo1?code=" + u.code, "Code", u.code));
	}
}

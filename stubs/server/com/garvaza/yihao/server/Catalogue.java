/*
 * Stand-in for the app's backend: stores, goods, classes, attributes, banner, areas, ratings and favourites.
 */
package com.garvaza.yihao.server;

import com.garvaza.yihao.server.StubServer.Reply;
import com.garvaza.yihao.server.StubServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.garvaza.yihao.server.StubServer.rec;

class Catalogue {
	static final int STORE_PAGE = 10;
	private final State st;

	Catalogue(State st) {
		this.st = st;
	}

	Reply call(String op, Req q) {
		switch (op) {
		case "GetStoreListByFactor":
			return storesByFactor(q);
		case "GetStoreListByPhotoBar":
			return banner(q);
		case "GetStoreListByGoodsFactor":
			return storesByGoods(q);
		case "GetAppClassesListByKind3":
			return appClasses(q);
		case "GetArealistByCity":
			return areas(q);
		case "storeMaster_GetStoreListByMajorFactor":
			return storesByMajor(q);
		case "storeGoodsMaster_GetGoodsListByFactor":
			return goodsList(q);
		case "storeKindMaster_GetGoodsClassesListByStoreMajor":
		case "storeKindMaster_GetGoodsClassesListByStoreDiscount":
		case "storeKindMaster_GetGoodsClassesListByStoreKind":
			return goodsClasses(q, op.endsWith("Discount"));
		case "storeGoodsDtl_GetGoodsAttrOptByClassesMajorFilter":
			return attrOptions(q);
		case "GetStoreMaster":
			return storeMaster(q);
		case "GetStoreGoodsMaster":
			return goodsMaster(q);
		case "GetTradeRatingListByStoreGoods":
			return ratings(q);
		case "storeFavorites_AddStoreToFavorites":
		case "storeFavorites_RemoveStoreFromFavorites":
			return favourite(q, op.contains("_Add"));
		case "GetStoreListByFavorites":
			return favourites(q);
		default:
			return null;
		}
	}

	// ---- stores ----

	/** Stores of the city (area, kind, category, name or goods name), sorted, pages of 10. */
	private Reply storesByFactor(Req q) {
		List<State.Store> found = new ArrayList<State.Store>();
		int kind = q.i("ident_kind"), classes = q.i("ident_classes");
		String search = q.s("strSearch").trim();
		for (State.Store s : inCity(q)) {
			if (kind > 0 && s.Kind != kind) continue;
			if (classes > 0 && !hasCategory(s, classes)) continue;
			if (search.length() > 0 && !s.Merchant.contains(search) && !sellsGoodsNamed(s, search)) continue;
			found.add(s);
		}
		return storePage(found, q);
	}

	/** Discount stores (ident_classes -1) or the stores of a category or class, by store or goods name. */
	private Reply storesByGoods(Req q) {
		List<State.Store> found = new ArrayList<State.Store>();
		int classes = q.i("ident_classes");
		String merchant = q.s("strStoreMerchant").trim(), goodsName = q.s("strGoodsSearch").trim();
		for (State.Store s : inCity(q)) {
			if (classes == -1 && !s.discounted()) continue;
			if (classes > 0 && !hasCategory(s, classes)) continue;
			if (merchant.length() > 0 && !s.Merchant.contains(merchant)) continue;
			if (goodsName.length() > 0 && !sellsGoodsNamed(s, goodsName)) continue;
			found.add(s);
		}
		return storePage(found, q);
	}

	/** Stores of the city that stock goods of the supplier ident_major. */
	private Reply storesByMajor(Req q) {
		List<State.Store> found = new ArrayList<State.Store>();
		int major = q.i("ident_major");
		String merchant = q.s("strStoreMerchant").trim();
		for (State.Store s : inCity(q)) {
			if (merchant.length() > 0 && !s.Merchant.contains(merchant)) continue;
			boolean stocks = major == 0;
			for (State.Goods g : st.goods) if (g.StoreID == s.ID && g.SupporID == major) stocks = true;
			if (stocks) found.add(s);
		}
		return storePage(found, q);
	}

	private List<State.Store> inCity(Req q) {
		List<State.Store> l = new ArrayList<State.Store>();
		for (State.Store s : st.stores) {
			if (State.samePlace(q.s("strProvince"), s.Loc1) && State.samePlace(q.s("strCity"), s.Loc2)
					&& State.sameArea(q.s("strArea"), s.Loc3)) l.add(s);
		}
		return l;
	}

	private boolean hasCategory(State.Store s, int id) {
		if (s.Classes == id) return true;
		for (State.Goods g : st.goods) if (g.StoreID == s.ID && (g.CategoryID == id || g.Classes == id)) return true;
		return false;
	}

	private boolean sellsGoodsNamed(State.Store s, String name) {
		for (State.Goods g : st.goods) if (g.StoreID == s.ID && g.Theme.contains(name)) return true;
		return false;
	}

	/** Sorts by PageOrder (0 distance, 1 sales, 2 score, 3 largest cut, 4 recommended) and answers one page. */
	private Reply storePage(List<State.Store> found, Req q) {
		final double lat = q.d("locate_lat"), lng = q.d("locate_lng");
		final int order = q.i("PageOrder");
		Collections.sort(found, new Comparator<State.Store>() {
			@Override
			public int compare(State.Store a, State.Store b) {
				int c = 0;
				if (order == 1) c = b.Sales - a.Sales;
				else if (order == 2) c = Float.compare(b.Score, a.Score);
				else if (order == 3) c = Double.compare(cut(a), cut(b));
				else if (order == 4) c = b.Recommend - a.Recommend;
				if (c == 0) c = Double.compare(State.distance(lat, lng, a.Lat, a.Lng), State.distance(lat, lng, b.Lat, b.Lng));
				return c;
			}
		});
		int size = q.i("PageSize") > 0 ? q.i("PageSize") : STORE_PAGE;
		int from = (Math.max(1, q.i("PageIndex")) - 1) * size;
		List<Object> rows = new ArrayList<Object>();
		List<State.Store> page = StubServer.page(found, q.i("PageIndex"), size);
		for (int i = 0; i < page.size(); i++) {
			State.Store s = page.get(i);
			Map<String, Object> r = storeRow(s, from + i);
			r.put("Distance", lat == 0 && lng == 0 ? 0.0 : State.distance(lat, lng, s.Lat, s.Lng));
			rows.add(r);
		}
		return Reply.ok(rows, found.size());
	}

	private static double cut(State.Store s) {
		return s.discounted() ? s.Discount : 10;
	}

	/** A store as StoreListAdapter reads it: ImgUri a plain address, CategoryDetails its recommended goods. */
	Map<String, Object> storeRow(State.Store s, int pos) {
		List<Object> picks = new ArrayList<Object>();
		for (State.Goods g : st.goods) {
			if (g.StoreID != s.ID || picks.size() >= 4) continue;
			picks.add(rec("ident", g.ID, "goods_theme", g.Theme, "goods_prices", g.Price, "ident_classes", g.Classes,
					"ident_category", g.CategoryID, "goods_photo", g.Photo));
		}
		Map<String, Object> r = rec("success", true, "error", "", "ID", s.ID, "StoreID", s.ID, "Kind", s.Kind,
				"Classes", s.Classes, "CategoryID", s.Classes, "Merchant", s.Merchant,
				"Icon", s.Merchant.substring(0, 1), "ImgUri", s.Face, "Locate", s.Locate, "Loc1", s.Loc1, "Loc2", s.Loc2,
				"Loc3", s.Loc3, "Lat", s.Lat, "Lng", s.Lng, "Distance", 0.0, "Discount", s.Discount, "Freight", s.Freight,
				"FreightAmount", s.FreightAmount, "Score", s.Score, "Score1", s.Score1, "Score2", s.Score2,
				"Score3", s.Score3, "Sales", String.valueOf(s.Sales), "Collects", String.valueOf(s.Collects),
				"WorkBegin", s.WorkBegin, "WorkEnd", s.WorkEnd, "RefundDisagree", s.RefundDisagree,
				"CallPhone", s.CallPhone, "Range", s.Range, "Price", "0", "MarkPrice", "0", "Remark", "",
				"Postion", pos, "IsCollect", false);
		r.put("CategoryCount", picks.size());
		r.put("CategoryDetails", StubServer.GSON.toJson(picks));
		return r;
	}

	/** The categories a store sells in, as {ident, classes_name, classes_remark}. */
	static List<Map<String, Object>> storeCategories(State st, State.Store s) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		List<Integer> seen = new ArrayList<Integer>();
		for (State.Goods g : st.goods) {
			if (g.StoreID != s.ID || seen.contains(g.CategoryID)) continue;
			seen.add(g.CategoryID);
			l.add(rec("ident", g.CategoryID, "classes_name", st.category(g.CategoryID), "classes_remark", st.category(g.CategoryID)));
		}
		return l;
	}

	/** The banner rows of the city for the asked kinds. */
	private Reply banner(Req q) {
		List<String> kinds = new ArrayList<String>();
		for (String k : q.s("strKinds").split(",")) kinds.add(k.trim());
		List<Object> rows = new ArrayList<Object>();
		for (State.Banner b : st.banners) {
			if (!State.samePlace(q.s("strCity"), b.city) || !kinds.contains(String.valueOf(b.kind))) continue;
			rows.add(rec("ID", b.store, "Parm1", b.image, "Parm2", String.valueOf(b.category), "Parm3",
					st.store(b.store) != null ? st.store(b.store).Merchant : "", "Parm4", "", "ParmInt1", b.kind));
		}
		return Reply.ok(rows);
	}

	/** The categories; with a category name, the classes under it. */
	private Reply appClasses(Req q) {
		String name = q.s("strKindName").trim();
		List<Object> rows = new ArrayList<Object>();
		int under = 0;
		for (State.Category c : st.categories) if (c.name.equals(name)) under = c.id;
		if (under == 0) {
			for (State.Category c : st.categories)
				rows.add(rec("ID", c.id, "Parm1", String.valueOf(c.id), "Parm2", c.name, "Parm3", "", "Parm4", "", "ParmInt1", 0));
		} else {
			for (State.Klass k : st.classes)
				if (k.category == under)
					rows.add(rec("ID", k.id, "Parm1", String.valueOf(k.id), "Parm2", k.name, "Parm3", k.remark, "Parm4", "", "ParmInt1", under));
		}
		return Reply.ok(rows);
	}

	/** The districts of the city (the client puts "全城" first). */
	private Reply areas(Req q) {
		List<Object> rows = new ArrayList<Object>();
		for (Map.Entry<String, List<String>> e : st.areas.entrySet()) {
			if (!State.samePlace(q.s("strCity"), e.getKey())) continue;
			for (String a : e.getValue()) rows.add(rec("area_name", a));
		}
		return Reply.ok(rows);
	}

	// ---- goods ----

	/** The goods of one store, or of the city's stores when store is 0 (discount stores only for the discount list). */
	private List<State.Goods> pool(Req q, boolean discountOnly) {
		int store = q.i("ident_store"), category = q.i("ident_category");
		List<State.Goods> l = new ArrayList<State.Goods>();
		List<State.Store> city = inCity(q);
		for (State.Goods g : st.goods) {
			State.Store s = st.store(g.StoreID);
			if (s == null) continue;
			if (store > 0 ? g.StoreID != store : !city.contains(s) || (discountOnly && !s.discounted())) continue;
			if (category > 0 && g.CategoryID != category) continue;
			l.add(g);
		}
		return l;
	}

	/** Goods by store or category, class, price, keyword and attributes; order 6 default, 5/4 price, 1 sales, 2 newest. */
	private Reply goodsList(Req q) {
		int classes = q.i("ident_classes");
		double min = q.d("nMinPrices"), max = q.d("nMaxPrices");
		String key = q.s("strGoodsSearchKey").trim();
		List<State.Attr> wanted = chosen(q.s("strGoodsAttrSearch"));
		List<State.Goods> found = new ArrayList<State.Goods>();
		for (State.Goods g : pool(q, q.i("nMethod") == 1)) {
			double price = Double.parseDouble(g.Price);
			if (classes > 0 && g.Classes != classes) continue;
			if ((min > 0 && price < min) || (max > 0 && price > max)) continue;
			if (key.length() > 0 && !g.Theme.contains(key) && !g.Feature.contains(key)) continue;
			if (!hasAll(g, wanted, null)) continue;
			found.add(g);
		}
		final int order = q.i("PageOrder");
		Collections.sort(found, new Comparator<State.Goods>() {
			@Override
			public int compare(State.Goods a, State.Goods b) {
				double pa = Double.parseDouble(a.Price), pb = Double.parseDouble(b.Price);
				if (order == 5 && pa != pb) return Double.compare(pb, pa);
				if (order == 4 && pa != pb) return Double.compare(pa, pb);
				if (order == 1 && a.Sales != b.Sales) return b.Sales - a.Sales;
				if (order == 2) return b.ID - a.ID;
				return a.ID - b.ID;
			}
		});
		if (q.i("ident_store") == 0) {
			// the category list shows each product once (same supplier and name); its stores follow in storesByMajor
			Map<String, State.Goods> once = new LinkedHashMap<String, State.Goods>();
			for (State.Goods g : found) if (!once.containsKey(g.SupporID + "|" + g.Theme)) once.put(g.SupporID + "|" + g.Theme, g);
			found = new ArrayList<State.Goods>(once.values());
		}
		int size = q.i("PageSize") > 0 ? q.i("PageSize") : 16;
		int from = (Math.max(1, q.i("PageIndex")) - 1) * size;
		List<Object> rows = new ArrayList<Object>();
		List<State.Goods> page = StubServer.page(found, q.i("PageIndex"), size);
		for (int i = 0; i < page.size(); i++) rows.add(goodsRow(page.get(i), from + i));
		return Reply.ok(rows, found.size());
	}

	private List<State.Attr> chosen(String json) {
		List<State.Attr> l = new ArrayList<State.Attr>();
		if (json.trim().length() == 0) return l;
		JsonElement e = JsonParser.parseString(json);
		if (!e.isJsonArray()) return l;
		for (JsonElement x : e.getAsJsonArray()) {
			State.Attr a = new State.Attr();
			a.attr_name = StubServer.js(x.getAsJsonObject(), "attr_name");
			a.option_text = StubServer.js(x.getAsJsonObject(), "attr_options");
			if (a.attr_name.length() > 0) l.add(a);
		}
		return l;
	}

	private static boolean chosenHas(List<State.Attr> wanted, State.Attr a) {
		for (State.Attr w : wanted) if (w.attr_name.equals(a.attr_name) && w.option_text.equals(a.option_text)) return true;
		return false;
	}

	/** Whether the goods has every wanted option, leaving out the attribute named skip. */
	private static boolean hasAll(State.Goods g, List<State.Attr> wanted, String skip) {
		for (State.Attr w : wanted) {
			if (w.attr_name.equals(skip)) continue;
			boolean has = false;
			for (State.Attr a : g.Attrs) if (a.attr_name.equals(w.attr_name) && a.option_text.equals(w.option_text)) has = true;
			if (!has) return false;
		}
		return true;
	}

	Map<String, Object> goodsRow(State.Goods g, int pos) {
		State.Store s = st.store(g.StoreID);
		return rec("success", true, "error", "", "ID", g.ID, "StoreID", g.StoreID, "SupporID", g.SupporID,
				"SupporName", st.supplier(g.SupporID), "Merchant", s.Merchant, "Kind", s.Kind, "CategoryID", g.CategoryID,
				"Classes", g.Classes, "SpecID", 0, "Theme", g.Theme, "Feature", g.Feature, "Price", g.Price,
				"MarkPrice", g.MarkPrice, "ImgUri", g.Photo, "GoodsPkgUnit", g.GoodsPkgUnit, "Sales", String.valueOf(g.Sales),
				"Count", 0, "SpecsCount", g.Specs.size(), "SpecsDetails", StubServer.GSON.toJson(g.Specs),
				"Discount", s.Discount, "Freight", s.Freight, "FreightAmount", s.FreightAmount, "Score", s.Score,
				"Score1", s.Score1, "Score2", s.Score2, "Score3", s.Score3, "Postion", pos, "Remark", "");
	}

	/** The classes (under the category) of the goods on offer. */
	private Reply goodsClasses(Req q, boolean discountOnly) {
		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		for (State.Goods g : pool(q, discountOnly)) {
			Integer n = counts.get(g.Classes);
			counts.put(g.Classes, n == null ? 1 : n + 1);
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
			State.Klass k = st.klass(e.getKey());
			if (k == null) continue;
			rows.add(rec("ID", k.id, "Parm1", k.name, "Parm2", k.remark, "Parm3", String.valueOf(k.category),
					"Parm4", "", "ParmInt1", e.getValue()));
		}
		return Reply.ok(rows);
	}

	/** The options of each attribute among the class's goods that match the other chosen options. */
	private Reply attrOptions(Req q) {
		int classes = q.i("ident_classes");
		List<State.Attr> wanted = chosen(q.s("strGoodsAttrSearch"));
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		for (State.Goods g : pool(q, false)) {
			if (classes > 0 && g.Classes != classes) continue;
			for (State.Attr a : g.Attrs) {
				// every attribute of the class keeps its place, whatever is chosen
				if (!groups.containsKey(a.attr_name)) groups.put(a.attr_name, new ArrayList<String>());
				if (!hasAll(g, wanted, a.attr_name)) continue;
				if (!groups.get(a.attr_name).contains(a.option_text)) groups.get(a.attr_name).add(a.option_text);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		int id = 1;
		for (Map.Entry<String, List<String>> e : groups.entrySet())
			for (String o : e.getValue()) {
				State.Attr a = new State.Attr();
				a.attr_name = e.getKey();
				a.option_text = o;
				// the chosen options come back chosen (SampleModel.selected), so the app keeps them
				rows.add(rec("ID", id++, "Parm1", o, "Parm2", e.getKey(), "Parm3", "", "Parm4", "", "ParmInt1", 0,
						"selected", chosenHas(wanted, a)));
			}
		return Reply.ok(rows);
	}

	/** The store page: photos and categories as JSON text, IsCollect from the owner's favourites. */
	private Reply storeMaster(Req q) {
		State.Store s = st.store(q.i("ident_store"));
		if (s == null) return Reply.fail("店铺不存在");
		Map<String, Object> r = storeRow(s, 0);
		List<Object> photos = new ArrayList<Object>();
		for (String p : s.Photos) photos.add(rec("photo_thumbnail_path", p, "photo_original_path", p));
		List<Map<String, Object>> cats = storeCategories(st, s);
		r.put("ImgUri", StubServer.GSON.toJson(photos));
		r.put("CategoryCount", cats.size());
		r.put("CategoryDetails", StubServer.GSON.toJson(cats));
		r.put("IsCollect", st.favourite(q.i("ident_owner"), s.ID));
		return Reply.one(r);
	}

	/** One goods as sold by the asked store (the same product of another store when asked from the category list). */
	private Reply goodsMaster(Req q) {
		State.Goods g = st.goods(q.i("ident_goods"));
		if (g == null) return Reply.fail("商品不存在");
		int store = q.i("ident_store");
		if (store > 0 && g.StoreID != store) {
			for (State.Goods o : st.goods) if (o.StoreID == store && o.SupporID == g.SupporID && o.Theme.equals(g.Theme)) g = o;
		}
		Map<String, Object> r = goodsRow(g, 0);
		r.put("Remark", Base64.getEncoder().encodeToString(g.Remark.getBytes(StandardCharsets.UTF_8)));
		r.put("ImgUri", StubServer.GSON.toJson(Collections.singletonList(rec("photo_original_path", g.Photo))));
		r.put("AttrOptCount", g.Attrs.size());
		r.put("AttrOptDetails", StubServer.GSON.toJson(g.Attrs));
		return Reply.one(r);
	}

	// ---- ratings and favourites ----

	private Reply ratings(Req q) {
		int store = q.i("ident_store"), goods = q.i("ident_goods");
		List<State.Rating> found = new ArrayList<State.Rating>();
		for (State.Rating r : st.ratings) if (r.store == store && (goods == 0 || r.goods == goods)) found.add(r);
		Collections.sort(found, new Comparator<State.Rating>() {
			@Override
			public int compare(State.Rating a, State.Rating b) {
				return b.time.compareTo(a.time);
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (State.Rating r : StubServer.page(found, q.i("PageIndex"), q.i("PageSize"))) {
			rows.add(rec("success", true, "error", "", "ID", r.ID, "Star", r.star, "Star1", r.star1, "Star2", r.star2,
					"Star3", r.star3, "Gender", r.gender, "Distance", 0.0, "Name", r.name, "ImgUris", "", "Age", r.age,
					"PostTime", r.time, "Message", r.message, "Trade", String.valueOf(r.trade), "Avatar", r.avatar,
					"UserID", String.valueOf(r.owner), "OwnerID", String.valueOf(r.owner), "Process", ""));
		}
		return Reply.ok(rows, found.size());
	}

	private Reply favourite(Req q, boolean add) {
		int owner = q.i("ident_owner"), store = q.i("ident_store");
		State.Store s = st.store(store);
		if (st.user(owner) == null) return Reply.fail("请先登录");
		if (s == null) return Reply.fail("店铺不存在");
		boolean had = st.favourite(owner, store);
		if (add && !had) {
			st.favourites.add(new Integer[] { owner, store });
			s.Collects++;
		} else if (!add && had) {
			for (int i = st.favourites.size() - 1; i >= 0; i--)
				if (st.favourites.get(i)[0] == owner && st.favourites.get(i)[1] == store) st.favourites.remove(i);
			s.Collects--;
		}
		return Reply.one(rec("ident_store", store, "IsCollect", add));
	}

	private Reply favourites(Req q) {
		int owner = q.i("ident_owner");
		List<State.Store> found = new ArrayList<State.Store>();
		for (Integer[] f : st.favourites) if (f[0] == owner && st.store(f[1]) != null) found.add(st.store(f[1]));
		Collections.reverse(found);
		List<Object> rows = new ArrayList<Object>();
		for (State.Store s : StubServer.page(found, q.i("PageIndex"), q.i("PageSize"))) {
			Map<String, Object> r = storeRow(s, 0);
			r.put("IsCollect", true);
			rows.add(r);
		}
		return Reply.ok(rows, found.size());
	}
}

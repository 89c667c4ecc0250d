/*
 * Each public method builds an ordered parameter map and passes it with an operation name to Call.
 * Call posts the map through Post and keeps the first JSON envelope in an Answer. ToList, ToModel,
 * Text or FailText then shape that Answer into the type the caller wants. Transport errors and
 * unparseable bodies become Answer.error rather than exceptions, so callers only ever receive
 * models, lists and strings. The shared Gson and the page sizes are the only static state, and
 * nothing is kept between calls.
 */
package com.garvaza.yihao.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.garvaza.yihao.model.AddressModel;
import com.garvaza.yihao.model.AppUpgradeModel;
import com.garvaza.yihao.model.AttModel;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.LocationModel;
import com.garvaza.yihao.model.RanderModel;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.model.SettleModel;
import com.garvaza.yihao.model.StoreCommentModel;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.model.Together;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.model.WinModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The app's client of its server. Every call is a POST to Constants.SERVER_URL + operation name,
 * form-encoded in UTF-8, one field per map key. Every answer is
 * [{"success":bool,"error":"…","recordCount":n,"totalCount":n,"data":[{…},…]}].
 * Nothing comes back null (except GetStoreMaster, as its callers check): a failed call gives
 * success=false with an error text, an empty list or "[]".
 * Callers run these off the UI thread.
 */
public class HostService
{
	/**
	 * User-facing error texts: the first is used when the request fails or the HTTP status is not
	 * 200, the second when the body is not a usable JSON envelope.
	 */
	private static final String NET_ERROR = "网络连接失败";
	private static final String DATA_ERROR = "数据解析失败";
	/**
	 * Page size for most paged lists; the store-list calls use STORE_PAGE_SIZE instead, and a few
	 * calls take their size from the caller.
	 */
	private static final int PAGE_SIZE = 16;
	private static final int STORE_PAGE_SIZE = 10;

	/**
	 * One Gson serves every conversion, both mapping records to models and turning the chosen
	 * attributes into JSON.
	 */
	private static Gson gson = new Gson();

	/** An answer: the whole text, its first envelope, or the error when there is none. */
	private static class Answer
	{
		/**
		 * The raw response body; it stays null only when Post failed.
		 */
		String text;
		/**
		 * The envelope object; when it is null there is no usable answer, and error explains why.
		 */
		JsonObject head;
		String error;

		/**
		 * True only when success is present and its text is exactly "true", so JSON true or the
		 * string "true" count, but 1 or "True" do not.
		 */
		boolean Success()
		{
			return head != null && head.has("success") && !head.get("success").isJsonNull()
					&& "true".equals(head.get("success").getAsString());
		}

		/**
		 * With no envelope, the transport or parse error is returned. A failing envelope with an
		 * empty error text gets a generic message, and a successful envelope returns its own error
		 * text, usually "".
		 */
		String Error()
		{
			if (head == null) return error;
			String err = Text(head, "error");
			if (err.length() == 0 && !Success()) return "操作失败";
			return err;
		}

		JsonArray Data()
		{
			// A missing or non-array data field yields a fresh empty array, so callers can loop
			// over the result without null checks.
			if (head != null && head.has("data") && head.get("data").isJsonArray())
				return head.getAsJsonArray("data");
			return new JsonArray();
		}

		JsonObject First()
		{
			JsonArray data = Data();
			// Falls back to an empty object when data is empty or data[0] is not an object, so
			// Text on the result gives "" for any key.
			if (data.size() > 0 && data.get(0).isJsonObject()) return data.get(0).getAsJsonObject();
			return new JsonObject();
		}
	}

	// ---------------------------------------------------------------- transport

	private static String Post(Map<String, Object> map, String method) throws IOException
	{
		// Builds key=value pairs joined by '&', with both sides URL-encoded in UTF-8; a null value
		// is sent empty, so {a:1,b:null} becomes a=1&b=.
		StringBuilder form = new StringBuilder();
		if (map != null)
		{
			for (Map.Entry<String, Object> entry : map.entrySet())
			{
				if (form.length() > 0) form.append('&');
				Object value = entry.getValue();
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				form.append('=');
				form.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
		}
		// The body must be fully encoded before connecting, because its byte length fixes the
		// Content-Length through setFixedLengthStreamingMode.
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.SERVER_URL + method).openConnection();
		try
		{
			// Timeouts are in milliseconds: 10 s to connect and 30 s while waiting on reads.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Streams the body with a fixed length instead of buffering it; writing a different
			// number of bytes than body.length makes the request fail.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, becomes an IOException, which
			// Call reports as a network failure.
			if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
			InputStream in = conn.getInputStream();
			// Reads the body to the end in 4 KB chunks and decodes it as UTF-8 only once, so
			// multi-byte characters split across chunks stay intact.
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		}
		finally
		{
			// Runs after success or after any exception, releasing the connection either way.
			conn.disconnect();
		}
	}

	/**
	 * Works in two stages with separate catches. A Post failure leaves text and head null and sets
	 * NET_ERROR. A body that does not parse keeps its text and gets DATA_ERROR.
	 */
	private static Answer Call(Map<String, Object> map, String method)
	{
		Answer answer = new Answer();
		try
		{
			answer.text = Post(map, method);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			answer.error = NET_ERROR;
			return answer;
		}
		try
		{
			JsonElement root = JsonParser.parseString(answer.text);
			// Accepts both the array-wrapped envelope and a bare object; [] or [1] fall through to
			// DATA_ERROR because their first element is not an object.
			if (root.isJsonArray() && root.getAsJsonArray().size() > 0 && root.getAsJsonArray().get(0).isJsonObject())
				answer.head = root.getAsJsonArray().get(0).getAsJsonObject();
			else if (root.isJsonObject())
				answer.head = root.getAsJsonObject();
			else
				answer.error = DATA_ERROR;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			answer.error = DATA_ERROR;
		}
		return answer;
	}

	/** The text of one field: strings as they are, other values as JSON text, "" when missing. */
	private static String Text(JsonObject object, String key)
	{
		if (object == null || key == null || !object.has(key)) return "";
		JsonElement e = object.get(key);
		if (e == null || e.isJsonNull()) return "";
		// For example, 12 gives "12", and a nested {"a":1} gives that same text.
		if (e.isJsonPrimitive()) return e.getAsString();
		return e.toString();
	}

	/** A failure envelope as text, for the callers that parse the whole answer. */
	private static String FailText(String error)
	{
		// Mirrors the server's envelope inside a one-element array, so callers that parse the
		// whole answer handle a failure like any real answer.
		JsonObject head = new JsonObject();
		head.addProperty("success", false);
		head.addProperty("error", error);
		head.addProperty("recordCount", 0);
		head.addProperty("totalCount", 0);
		head.add("data", new JsonArray());
		JsonArray root = new JsonArray();
		root.add(head);
		return root.toString();
	}

	/**
	 * Returns an empty list on failure. Each record converts on its own, so a record Gson cannot
	 * map is logged and skipped while the rest are kept: 5 records with one bad one give 4 items.
	 */
	private static <T> List<T> ToList(Answer answer, Class<T> cls)
	{
		List<T> list = new ArrayList<T>();
		if (!answer.Success()) return list;
		JsonArray data = answer.Data();
		for (int i = 0; i < data.size(); i++)
		{
			try
			{
				T item = gson.fromJson(data.get(i), cls);
				if (item != null) list.add(item);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}

	/** The first record as a model, with success and error of the answer; never null. */
	private static <T> T ToModel(Answer answer, Class<T> cls)
	{
		// Copies data[0]'s fields only on success, then overwrites success and error, so record
		// fields with those two names never reach the model.
		JsonObject object = new JsonObject();
		if (answer.Success())
		{
			JsonObject first = answer.First();
			for (Map.Entry<String, JsonElement> entry : first.entrySet())
				object.add(entry.getKey(), entry.getValue());
		}
		object.addProperty("success", answer.Success());
		// On success, the envelope's own error text is kept, usually ""; on failure, Error()
		// supplies the transport, parse or generic message.
		object.addProperty("error", answer.Success() ? Text(answer.head, "error") : answer.Error());
		try
		{
			return gson.fromJson(object, cls);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// When the fields do not fit the model's types, a model holding only success=false and
			// DATA_ERROR is returned instead.
			JsonObject fail = new JsonObject();
			fail.addProperty("success", false);
			fail.addProperty("error", DATA_ERROR);
			return gson.fromJson(fail, cls);
		}
	}

	private static Map<String, Object> NewMap()
	{
		// LinkedHashMap keeps insertion order, so form fields go out in the order each method puts
		// them.
		return new LinkedHashMap<String, Object>();
	}

	/** The position and the place the store and goods lists are asked for. */
	private static void PutLocate(Map<String, Object> map, LocationModel loc, String province, String city,
			String area)
	{
		// Without a location, both coordinates are sent as "0"; otherwise they are sent as
		// String.valueOf of the location's values.
		map.put("locate_lat", loc != null ? String.valueOf(loc.getLatitude()) : "0");
		map.put("locate_lng", loc != null ? String.valueOf(loc.getLongitude()) : "0");
		map.put("strProvince", province);
		map.put("strCity", city);
		map.put("strArea", area);
	}

	private static void PutPage(Map<String, Object> map, int page, int size)
	{
		// Both values are stored as Integers and become their decimal text in Post.
		map.put("PageIndex", page);
		map.put("PageSize", size);
	}

	// ---------------------------------------------------------------- generic forms

	/** ret = the whole answer text ("" when there is none). */
	public static CommonModel CommonMethod(Map<String, Object> map, String method)
	{
		Answer answer = Call(map, method);
		CommonModel model = new CommonModel();
		model.setSuccess(answer.Success());
		model.setError(answer.Error());
		// text is null only when Post failed, so ret is "" then; a body that failed to parse is
		// still returned as received.
		model.setRet(answer.text != null ? answer.text : "");
		return model;
	}

	/** ret = data[0][retKey] as text ("" when missing). */
	public static CommonModel CommonMethod(Map<String, Object> map, String method, String retKey)
	{
		Answer answer = Call(map, method);
		CommonModel model = new CommonModel();
		model.setSuccess(answer.Success());
		model.setError(answer.Error());
		// First() and Text() make a missing record or key give "" rather than null.
		model.setRet(Text(answer.First(), retKey));
		return model;
	}

	/** ret = data[0][retKey], ret2 = data[0][retKey2], as text ("" when missing). */
	public static CommonModel CommonMethod2(Map<String, Object> map, String method, String retKey, String retKey2)
	{
		Answer answer = Call(map, method);
		CommonModel model = new CommonModel();
		model.setSuccess(answer.Success());
		model.setError(answer.Error());
		JsonObject first = answer.First();
		model.setRet(Text(first, retKey));
		model.setRet2(Text(first, retKey2));
		return model;
	}

	/** The text of data ("[]" on failure). */
	public static String CommonMethodResult(Map<String, Object> map, String method)
	{
		Answer answer = Call(map, method);
		// A failed envelope, a network error and a parse error all give "[]", the same as an empty
		// result.
		if (!answer.Success()) return "[]";
		// Only the data array is returned, serialized again from the parsed tree, without the
		// envelope around it.
		return answer.Data().toString();
	}

	/** The whole answer text (a failure envelope when the call fails). */
	public static String GetStoreShopingCartDtl(Map<String, Object> map, String method)
	{
		Answer answer = Call(map, method);
		// A null head means a network or parse failure; an envelope with success=false is still
		// passed through unchanged.
		if (answer.head == null) return FailText(answer.Error());
		return answer.text;
	}

	// ---------------------------------------------------------------- typed operations

	// The whole answer text; data[0] is the month summary.
	public static String GetBillItemised(String identOwner, int selectItem, int billYear, int billMonth, int page)
	{
		Map<String, Object> map = NewMap();
		map.put("ident_owner", identOwner);
		map.put("nSelectItem", selectItem);
		map.put("nBillYear", billYear);
		map.put("nBillMonth", billMonth);
		PutPage(map, page, PAGE_SIZE);
		Answer answer = Call(map, "GetBillItemised");
		// Unlike the list calls, a server-side failure still returns the server's text; only a
		// missing envelope is replaced by FailText.
		if (answer.head == null) return FailText(answer.Error());
		return answer.text;
	}

	// The newest version of the app (HasNew, NewVer, AddressUri).
	public static AppUpgradeModel AppUpgradeCheckout(String versionName)
	{
		Map<String, Object> map = NewMap();
		map.put("strVersion", versionName);
		return ToModel(Call(map, "AppUpgradeCheckout"), AppUpgradeModel.class);
	}

	// ret: the user id.
	public static CommonModel SigninByPhoneNo(String phone, String password)
	{
		Map<String, Object> map = NewMap();
		map.put("strPhoneNo", phone);
		map.put("strSigninPwd", password);
		// ret is data[0].ident as text, or "" when the sign-in fails.
		return CommonMethod(map, "SigninByPhoneNo", "ident");
	}

	// The customer with balances, points and rebates.
	public static UserModel GetCustomerMasterByOwnerIdent(int identOwner)
	{
		Map<String, Object> map = NewMap();
		map.put("ident_owner", identOwner);
		return ToModel(Call(map, "GetCustomerMasterByOwnerIdent"), UserModel.class);
	}

	// The tradesmen near the position, filtered.
	public static List<Together> GetUserListByLocateEx(double lat, double lng, String city, String area,
			String filter1, String filter2, String hobby, String service, String filter3, int identOwner,
			int page, int pageSize)
	{
		Map<String, Object> map = NewMap();
		map.put("locate_lat", lat);
		map.put("locate_lng", lng);
		map.put("strCity", city);
		map.put("strArea", area);
		map.put("strFilter1", filter1);
		map.put("strFilter2", filter2);
		map.put("strHobby", hobby);
		map.put("strService", service);
		map.put("strFilter3", filter3);
		map.put("ident_owner", identOwner);
		// The page size here comes from the caller, not from PAGE_SIZE.
		PutPage(map, page, pageSize);
		return ToList(Call(map, "GetUserListByLocateEx"), Together.class);
	}

	// The stores of the city, area "全城" for all of it.
	public static List<StoreListModel> GetStoreListByFactor(LocationModel loc, String province, String city,
			String area, int identKind, String identClasses, String search, int order, int page)
	{
		Map<String, Object> map = NewMap();
		PutLocate(map, loc, province, city, area);
		map.put("ident_kind", identKind);
		map.put("ident_classes", identClasses);
		map.put("strSearch", search);
		map.put("PageOrder", order);
		PutPage(map, page, STORE_PAGE_SIZE);
		return ToList(Call(map, "GetStoreListByFactor"), StoreListModel.class);
	}

	// The banner: ID store, Parm1 picture, Parm2 category id, ParmInt1 kind.
	public static List<SampleModel> GetStoreListByPhotoBar(String province, String city, String kinds)
	{
		Map<String, Object> map = NewMap();
		map.put("strProvince", province);
		map.put("strCity", city);
		map.put("strKinds", kinds);
		return ToList(Call(map, "GetStoreListByPhotoBar"), SampleModel.class);
	}

	// The stores by merchant or goods name; identClasses -1 gives the discount stores.
	public static List<StoreListModel> GetStoreListByGoodsFactor(LocationModel loc, String province, String city,
			String area, int identKind, int identClasses, String merchant, String goodsSearch, int order, int page)
	{
		Map<String, Object> map = NewMap();
		PutLocate(map, loc, province, city, area);
		map.put("ident_kind", identKind);
		map.put("ident_classes", identClasses);
		map.put("strStoreMerchant", merchant);
		map.put("strGoodsSearch", goodsSearch);
		map.put("PageOrder", order);
		PutPage(map, page, STORE_PAGE_SIZE);
		return ToList(Call(map, "GetStoreListByGoodsFactor"), StoreListModel.class);
	}

	// The classes of a kind: Parm1 id, Parm2 name.
	public static List<SampleModel> GetAppClassesListByKind3(int kind, int identClasses, String kindName)
	{
		Map<String, Object> map = NewMap();
		map.put("nKind", kind);
		map.put("ident_classes", identClasses);
		map.put("strKindName", kindName);
		return ToList(Call(map, "GetAppClassesListByKind3"), SampleModel.class);
	}

	// The districts of the city, after "全城".
	public static List<String> GetArealistByCity(String province, String city)
	{
		Map<String, Object> map = NewMap();
		map.put("strProvince", province);
		map.put("strCity", city);
		Answer answer = Call(map, "GetArealistByCity");
		List<String> list = new ArrayList<String>();
		// The "全城" entry always comes first, even when the call fails. Blank and repeated area
		// names are skipped, so area_name values A, A and "" give ["全城", "A"].
		list.add("全城");
		if (answer.Success())
		{
			JsonArray data = answer.Data();
			for (int i = 0; i < data.size(); i++)
			{
				// Entries that are not objects are skipped rather than failing the whole list.
				if (!data.get(i).isJsonObject()) continue;
				String name = Text(data.get(i).getAsJsonObject(), "area_name");
				if (name.length() > 0 && !list.contains(name)) list.add(name);
			}
		}
		return list;
	}

	// The stores of one supplier (major).
	public static List<StoreListModel> storeMaster_GetStoreListByMajorFactor(LocationModel loc, String province,
			String city, String area, int identKind, int identMajor, String merchant, String range, int order, int page)
	{
		Map<String, Object> map = NewMap();
		PutLocate(map, loc, province, city, area);
		map.put("ident_kind", identKind);
		map.put("ident_major", identMajor);
		map.put("strStoreMerchant", merchant);
		map.put("strStoreRange", range);
		map.put("PageOrder", order);
		PutPage(map, page, STORE_PAGE_SIZE);
		return ToList(Call(map, "storeMaster_GetStoreListByMajorFactor"), StoreListModel.class);
	}

	// Goods; method 0 major, 1 discount, 2 dealer. Count comes from the local cart.
	public static List<StoreListModel> storeGoodsMaster_GetGoodsListByFactor(int method, LocationModel loc,
			String province, String city, String area, List<StoreListModel> cartList, int identCategory,
			int identStore, int identClasses, String minPrices, String maxPrices, String goodsSearchKey,
			String goodsAttrSearch, int order, int page, boolean isHome)
	{
		Map<String, Object> map = NewMap();
		map.put("nMethod", method);
		PutLocate(map, loc, province, city, area);
		map.put("ident_category", identCategory);
		map.put("ident_store", identStore);
		map.put("ident_classes", identClasses);
		map.put("nMinPrices", minPrices);
		map.put("nMaxPrices", maxPrices);
		map.put("strGoodsSearchKey", goodsSearchKey);
		map.put("strGoodsAttrSearch", goodsAttrSearch);
		map.put("PageOrder", order);
		PutPage(map, page, PAGE_SIZE);
		map.put("isHome", isHome);
		List<StoreListModel> list = ToList(Call(map, "storeGoodsMaster_GetGoodsListByFactor"), StoreListModel.class);
		// Each returned goods takes the count of the first cart entry with the same ID and SpecID;
		// goods absent from the cart keep the count the server sent.
		if (cartList != null)
		{
			for (StoreListModel goods : list)
			{
				for (StoreListModel cart : cartList)
				{
					if (cart.getID() == goods.getID() && cart.getSpecID() == goods.getSpecID())
					{
						goods.setCount(cart.getCount());
						break;
					}
				}
			}
		}
		return list;
	}

	// A store's goods classes: ID class id, Parm1 name.
	public static List<SampleModel> GetGoodsClassesListByStore(String method, int identStore, int identKind,
			int identCategory, String province, String city, String area)
	{
		Map<String, Object> map = NewMap();
		map.put("ident_store", identStore);
		map.put("ident_kind", identKind);
		map.put("ident_category", identCategory);
		map.put("strProvince", province);
		map.put("strCity", city);
		map.put("strArea", area);
		return ToList(Call(map, method), SampleModel.class);
	}

	// Attribute options (Parm2 name, Parm1 option), one list per attribute.
	public static List<List<SampleModel>> GetGoodsAttrOptByClassesFilter(String method, int identKind,
			int identCategory, int identClasses, int identStore, String province, String city, String area,
			String attrName, String attrOption, List<AttModel> chosen)
	{
		Map<String, Object> map = NewMap();
		map.put("ident_kind", identKind);
		map.put("ident_category", identCategory);
		map.put("ident_classes", identClasses);
		map.put("ident_store", identStore);
		map.put("strProvince", province);
		map.put("strCity", city);
		map.put("strArea", area);
		map.put("attr_name", attrName);
		map.put("attr_option", attrOption);
		// The chosen attributes go as one JSON array string, and a null list is sent as "[]".
		map.put("strGoodsAttrSearch", gson.toJson(chosen != null ? chosen : new ArrayList<AttModel>()));
		List<SampleModel> options = ToList(Call(map, method), SampleModel.class);

		// Groups options by Parm2, with groups in order of first appearance and options in server
		// order; a null Parm2 joins the "" group. Parm2 values Color, Size, Color give [[Color,
		// Color], [Size]].
		List<List<SampleModel>> groups = new ArrayList<List<SampleModel>>();
		Map<String, List<SampleModel>> byName = new HashMap<String, List<SampleModel>>();
		for (SampleModel option : options)
		{
			String name = option.getParm2() != null ? option.getParm2() : "";
			List<SampleModel> group = byName.get(name);
			if (group == null)
			{
				group = new ArrayList<SampleModel>();
				byName.put(name, group);
				groups.add(group);
			}
			group.add(option);
		}
		return groups;
	}

	// A store, or null when the call fails.
	public static StoreListModel GetStoreMaster(int identStore, int identOwner)
	{
		Map<String, Object> map = NewMap();
		map.put("ident_store", identStore);
		map.put("ident_owner", identOwner);
		Answer answer = Call(map, "GetStoreMaster");
		// Null covers both a failed answer and a successful one without records, so ToModel is
		// reached only when data holds at least one element.
		if (!answer.Success() || answer.Data().size() == 0) return null;
		return ToModel(answer, StoreListModel.class);
	}

	// One goods of a store.
	public static StoreListModel GetStoreGoodsMaster(int identGoods, int identStore, int identOwner)
	{
		Map<String, Object> map = NewMap();
		map.put("ident_goods", identGoods);
		map.put("ident_store", identStore);
		map.put("ident_owner", identOwner);
		// On failure the model carries only success=false and the error, so callers check success
		// before reading other fields.
		return ToModel(Call(map, "GetStoreGoodsMaster"), StoreListModel.class);
	}

	// A store's ratings; identGoods 0 for all its goods.
	public static List<StoreCommentModel> GetTradeRatingListByStoreGoods(int identStore, int identGoods, int page,
			int pageSize)
	{
		Map<String, Object> map = NewMap();
		map.put("ident_store", identStore);
		map.put("ident_goods", identGoods);
		PutPage(map, page, pageSize);
		return ToList(Call(map, "GetTradeRatingListByStoreGoods"), StoreCommentModel.class);
	}

	// The user's favourite stores.
	public static List<StoreListModel> GetStoreListByFavorites(int identOwner, int page)
	{
		return OwnerPage("GetStoreListByFavorites", identOwner, page, StoreListModel.class);
	}

	// The user's trades; tradeStatus 99 for all.
	public static List<StoreListModel> GetStoreTradeListByStatus(int identOwner, int identKind, int tradeStatus,
			boolean tradeRefund, boolean tradeRating, int page)
	{
		Map<String, Object> map = NewMap();
		map.put("ident_owner", identOwner);
		map.put("ident_kind", identKind);
		map.put("trade_status", tradeStatus);
		// Booleans are sent as the text "true" or "false" by String.valueOf in Post.
		map.put("trade_refund", tradeRefund);
		map.put("trade_rating", tradeRating);
		PutPage(map, page, PAGE_SIZE);
		return ToList(Call(map, "GetStoreTradeListByStatus"), StoreListModel.class);
	}

	// The user's delivery addresses.
	public static List<AddressModel> GetTradeDeliveryListByOwner(int identOwner, int page)
	{
		return OwnerPage("GetTradeDeliveryListByOwner", identOwner, page, AddressModel.class);
	}

	// The user's delivery addresses in a province and city.
	public static List<AddressModel> GetTradeDeliveryListByLocate(int identOwner, String loc1, String loc2, int page)
	{
		Map<String, Object> map = NewMap();
		map.put("ident_owner", identOwner);
		map.put("strLoc1", loc1);
		map.put("strLoc2", loc2);
		PutPage(map, page, PAGE_SIZE);
		return ToList(Call(map, "GetTradeDeliveryListByLocate"), AddressModel.class);
	}

	// The user's withdrawals.
	public static List<SampleModel> GetStoreBillDrawcashList(int identOwner, int page)
	{
		return OwnerPage("GetStoreBillDrawcashList", identOwner, page, SampleModel.class);
	}

	// The tradesman's rebate settlements.
	public static List<SettleModel> GetAgentSettlementList(int identOwner, int page)
	{
		return OwnerPage("GetAgentSettlementList", identOwner, page, SettleModel.class);
	}

	// The user's vouchers; store 0 and goods "0" for any.
	public static List<RanderModel> GetStoreRandExchangeList(int identOwner, int identStore, String identGoods,
			boolean used, int page, int pageSize)
	{
		Map<String, Object> map = NewMap();
		map.put("ident_owner", identOwner);
		map.put("ident_store", identStore);
		map.put("ident_goods", identGoods);
		map.put("exchange_used", used);
		PutPage(map, page, pageSize);
		return ToList(Call(map, "GetStoreRandExchangeList"), RanderModel.class);
	}

	// One shake draw: Level (0 no prize) and Left.
	public static WinModel PushToRandomController(int identOwner)
	{
		Map<String, Object> map = NewMap();
		map.put("ident_owner", identOwner);
		return ToModel(Call(map, "PushToRandomController"), WinModel.class);
	}

	// The help centre's articles: ID, Parm2 title.
	public static List<SampleModel> GetAppCenterList(int page)
	{
		Map<String, Object> map = NewMap();
		PutPage(map, page, PAGE_SIZE);
		return ToList(Call(map, "GetAppCenterList"), SampleModel.class);
	}

	/** A list of the owner's records, a page of 16 at a time. */
	private static <T> List<T> OwnerPage(String op, int identOwner, int page, Class<T> cls)
	{
		// Shared by the four lists that need only the owner and a page; they differ only in
		// operation name and record type.
		Map<String, Object> map = NewMap();
		map.put("ident_owner", identOwner);
		PutPage(map, page, PAGE_SIZE);
		return ToList(Call(map, op), cls);
	}
}

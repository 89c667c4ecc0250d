/*
 * Starts a local HTTP server on a free port before each test, points Constants.SERVER_URL at it
 * and restores the old URL afterwards. Its handler records the path, Content-Type and body of the
 * latest request. It answers from the answers map, keyed by operation name, or with 404 when no
 * answer is set. Each test stores canned answers, calls a HostService method and checks both what
 * came back and, through lastForm, what was posted. Failure cases cover error answers, a port with
 * nothing listening and an unknown operation.
 */
package com.garvaza.yihao.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvaza.yihao.model.AppUpgradeModel;
import com.garvaza.yihao.model.AttModel;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.LocationModel;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.model.WinModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HostService's own rules, against a tiny fixed-answer HTTP server started here (not the server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class HostServiceTest {
	/**
	 * A well-formed answer envelope with success false, an error text and empty data. Tests check
	 * that this error text reaches the caller.
	 */
	private static final String FAIL = "[{\"success\":false,\"error\":\"验证码错误\",\"recordCount\":0,\"totalCount\":0,\"data\":[]}]";

	private HttpServer http;
	private String savedUrl;
	/**
	 * Keys are operation names without the leading slash, for example "GetStoreMaster" for the
	 * path "/GetStoreMaster".
	 */
	private final Map<String, String> answers = new HashMap<String, String>();
	/**
	 * These three fields are written on the server's handler thread and read on the test thread,
	 * hence volatile.
	 */
	private volatile String lastPath;
	private volatile String lastType;
	private volatile String lastBody;

	@Before
	public void startHttp() throws IOException {
		// Port 0 lets the system pick a free port; a backlog of 0 means the default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				lastPath = exchange.getRequestURI().getPath();
				lastType = exchange.getRequestHeaders().getFirst("Content-Type");
				InputStream in = exchange.getRequestBody();
				// The whole request body is read before any answer is sent, so lastBody is
				// complete by the time the HostService call returns.
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) buf.write(b, 0, n);
				lastBody = new String(buf.toByteArray(), "UTF-8");
				// substring(1) drops the leading "/" from the path to get the map key.
				String text = answers.get(lastPath.substring(1));
				byte[] out = (text == null ? "not found" : text).getBytes("UTF-8");
				// A missing answer gives 404 with a short text body, which
				// anUnknownOperationIsAFailureToo relies on.
				exchange.sendResponseHeaders(text == null ? 404 : 200, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				// Closing the response stream ends the exchange.
				os.close();
			}
		});
		http.start();
		// The static URL is saved first so that stopHttp can put it back for other tests.
		savedUrl = Constants.SERVER_URL;
		Constants.SERVER_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	@After
	public void stopHttp() {
		http.stop(0);
		Constants.SERVER_URL = savedUrl;
	}

	/**
	 * Wraps records in a success envelope. The counts are fixed at 1 whatever the number of
	 * records, and no test here reads them from an ok answer.
	 */
	private static String ok(String records) {
		return "[{\"success\":true,\"error\":\"\",\"recordCount\":1,\"totalCount\":1,\"data\":" + records + "}]";
	}

	/**
	 * Splits the last body on "&" and each pair at its first "=", URL-decoding both halves. This
	 * works only because encoded values carry no raw "&", and every pair needs an "=". For
	 * example, "a=1&b=x%26y" gives a=1 and b=x&y.
	 */
	private Map<String, String> lastForm() throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : lastBody.split("&")) {
			int eq = pair.indexOf('=');
			form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	@Test
	public void postsTheFormToTheOperationAndCopiesRetFromTheFirstRecord() throws Exception {
		// One record, in which the string, number and boolean keys are each read back below.
		answers.put("customers_SignupBySentPhoneCode", ok("[{\"SignupVerCode\":\"123456\",\"ident\":42,\"flag\":true}]"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("strPhoneNo", "13800000001");
		map.put("strPostJsons", "[{\"user_name\":\"张三 & 李四\"}]");
		// An int and a boolean go in next to the strings, to show how non-string values are
		// posted.
		map.put("nIdent", 7);
		map.put("authLocalized", false);

		// The three-argument form posts the map to the operation and copies the named key from the
		// first data record into ret.
		CommonModel model = HostService.CommonMethod(map, "customers_SignupBySentPhoneCode", "SignupVerCode");
		assertTrue(model.Success());
		assertEquals("", model.Error());
		assertEquals("123456", model.getRet());

		assertEquals("/customers_SignupBySentPhoneCode", lastPath);
		assertTrue(lastType.startsWith("application/x-www-form-urlencoded"));
		Map<String, String> form = lastForm();
		// Exactly the four map entries are posted, with nothing added by HostService.
		assertEquals(4, form.size());
		assertEquals("13800000001", form.get("strPhoneNo"));
		// The "&" and spaces inside the value come back intact, so the body was URL-encoded.
		assertEquals("[{\"user_name\":\"张三 & 李四\"}]", form.get("strPostJsons"));
		assertEquals("7", form.get("nIdent"));
		assertEquals("false", form.get("authLocalized"));

		// numbers and booleans come back as their text, a missing key as ""
		assertEquals("42", HostService.CommonMethod(map, "customers_SignupBySentPhoneCode", "ident").getRet());
		assertEquals("true", HostService.CommonMethod(map, "customers_SignupBySentPhoneCode", "flag").getRet());
		// The key "nothing" does not exist in the record.
		assertEquals("", HostService.CommonMethod(map, "customers_SignupBySentPhoneCode", "nothing").getRet());
	}

	@Test
	public void withoutAKeyRetIsTheWholeAnswer() throws Exception {
		String text = "[{\"success\":true,\"error\":\"\",\"recordCount\":2,\"totalCount\":2,\"data\":[{\"ident\":1,\"store_merchant\":\"甲店\"},{\"ident\":2,\"store_merchant\":\"乙店\"}]}]";
		answers.put("storeMaster_StoreAgencyCheckoutByMatchPhoneCode", text);
		// Without a key, ret holds the full response text, envelope included.
		CommonModel model = HostService.CommonMethod(new HashMap<String, Object>(), "storeMaster_StoreAgencyCheckoutByMatchPhoneCode");
		assertTrue(model.Success());
		assertEquals(text, model.getRet());
		// read back as IndexFragment does
		JSONObject head = new JSONArray(model.getRet()).getJSONObject(0);
		assertEquals(2, head.getInt("totalCount"));
		assertEquals("乙店", head.getJSONArray("data").getJSONObject(1).getString("store_merchant"));
	}

	@Test
	public void commonMethod2GivesRetAndRet2() {
		answers.put("storeTradeMaster_PushToStoreTradeMaster", ok("[{\"ident\":15,\"trade_cash_amount\":12.5}]"));
		// ret comes from the first key and ret2 from the second, both as text: "15" and "12.5".
		CommonModel model = HostService.CommonMethod2(new HashMap<String, Object>(), "storeTradeMaster_PushToStoreTradeMaster",
				"ident", "trade_cash_amount");
		assertTrue(model.Success());
		assertEquals(15, Integer.parseInt(model.getRet()));
		assertEquals(12.5, Double.parseDouble(model.getRet2()), 0.0001);
	}

	@Test
	public void commonMethodResultIsTheDataText() throws Exception {
		answers.put("taskMaster_GetTaskMissionList", ok("[{\"task_code\":\"ES111\",\"task_doit\":true},{\"task_code\":\"ES22\",\"task_doit\":false}]"));
		// Only the data array's text comes back, with no envelope around it.
		String res = HostService.CommonMethodResult(new HashMap<String, Object>(), "taskMaster_GetTaskMissionList");
		JSONArray array = new JSONArray(res);
		assertEquals(2, array.length());
		assertEquals("ES111", array.getJSONObject(0).getString("task_code"));
		assertTrue(array.getJSONObject(0).getBoolean("task_doit"));
		assertFalse(array.getJSONObject(1).getBoolean("task_doit"));
	}

	@Test
	public void typedListsMapTheRecordsOntoTheModels() throws Exception {
		// The first record fills every field; the second has only ID, Merchant and Score, so the
		// test checks that missing fields still map. CategoryDetails is a JSON string inside the
		// record.
		answers.put("GetStoreListByFactor", ok("[{\"ID\":3,\"Kind\":4,\"Classes\":249,\"Merchant\":\"五金店\",\"Postion\":2,"
				+ "\"SupporID\":9,\"Distance\":1.25,\"Freight\":\"5\",\"FreightAmount\":\"100\",\"Score\":4.5,\"Discount\":8.5,"
				+ "\"CategoryCount\":1,\"CategoryDetails\":\"[{\\\"ident\\\":1}]\"},{\"ID\":4,\"Merchant\":\"灯具店\",\"Score\":0}]"));
		LocationModel loc = new LocationModel();
		loc.setLatitude(31.968789);
		loc.setLongitude(118.798537);

		// Only page index 1 is passed; the page size posted below is set by the method itself.
		List<StoreListModel> list = HostService.GetStoreListByFactor(loc, "江苏", "南京市", "全城", 4, "0", "店", 0, 1);
		assertEquals(2, list.size());
		StoreListModel store = list.get(0);
		assertEquals(3, store.getID());
		assertEquals(4, store.getKind());
		assertEquals(249, store.getClasses());
		assertEquals("五金店", store.getMerchant());
		assertEquals(2, store.getPostion());
		assertEquals(9, store.getSupporID());
		assertEquals(1.25, store.getDistance(), 0.0001);
		assertEquals("5", store.getFreight());
		assertEquals(4.5f, store.getScore().floatValue(), 0.0001f);
		assertEquals(8.5, store.getDiscount(), 0.0001);
		// The escaped string arrives as plain JSON text, with no further parsing.
		assertEquals("[{\"ident\":1}]", store.getCategoryDetails());
		assertEquals("灯具店", list.get(1).getMerchant());

		assertEquals("/GetStoreListByFactor", lastPath);
		Map<String, String> form = lastForm();
		assertEquals("江苏", form.get("strProvince"));
		assertEquals("南京市", form.get("strCity"));
		assertEquals("全城", form.get("strArea"));
		assertEquals("4", form.get("ident_kind"));
		assertEquals("店", form.get("strSearch"));
		assertEquals("1", form.get("PageIndex"));
		// The method posts a page size of 10 without being given one.
		assertEquals("10", form.get("PageSize"));
		// The coordinates are compared as numbers, since their text form may differ.
		assertEquals(31.968789, Double.parseDouble(form.get("locate_lat")), 1e-9);
		assertEquals(118.798537, Double.parseDouble(form.get("locate_lng")), 1e-9);
	}

	@Test
	public void typedSingleObjectsCarrySuccess() throws Exception {
		answers.put("GetCustomerMasterByOwnerIdent", ok("[{\"Name\":\"王五\",\"Amount\":\"88.5\",\"Code\":\"ABC123\",\"PushTraded\":true,\"SettleAmount\":3.5}]"));
		// The owner ident 7 is posted as ident_owner, checked below.
		UserModel user = HostService.GetCustomerMasterByOwnerIdent(7);
		assertTrue(user.Success());
		assertEquals("王五", user.getName());
		assertEquals("88.5", user.getAmount());
		assertEquals("ABC123", user.getCode());
		assertTrue(user.getPushTraded());
		assertEquals(3.5, user.getSettleAmount(), 0.0001);
		assertEquals("7", lastForm().get("ident_owner"));

		answers.put("GetStoreMaster", ok("[{\"ID\":3,\"Merchant\":\"五金店\",\"IsCollect\":true,\"Score\":5}]"));
		// GetStoreMaster maps the single record and sets Success from the envelope.
		StoreListModel store = HostService.GetStoreMaster(3, 7);
		assertTrue(store.Success());
		assertTrue(store.getIsCollect());
		assertEquals("五金店", store.getMerchant());
	}

	@Test
	public void attributeOptionsAreGroupedPerAttribute() {
		// Three options for two attributes, where 颜色 appears first and third.
		answers.put("storeGoodsDtl_GetGoodsAttrOptByClassesMajorFilter", ok("[{\"Parm2\":\"颜色\",\"Parm1\":\"红\"},"
				+ "{\"Parm2\":\"尺寸\",\"Parm1\":\"20mm\"},{\"Parm2\":\"颜色\",\"Parm1\":\"白\"}]"));
		List<AttModel> chosen = new ArrayList<AttModel>();
		// Options are grouped by Parm2 in the order each name first appears. Red, 20mm, white
		// become [[红, 白], [20mm]].
		List<List<SampleModel>> groups = HostService.GetGoodsAttrOptByClassesFilter(
				"storeGoodsDtl_GetGoodsAttrOptByClassesMajorFilter", 4, 249, 1, 0, "江苏", "南京市", "", "颜色", "红", chosen);
		assertEquals(2, groups.size());
		assertEquals(2, groups.get(0).size());
		assertEquals("颜色", groups.get(0).get(0).getParm2());
		assertEquals("红", groups.get(0).get(0).getParm1());
		assertEquals("白", groups.get(0).get(1).getParm1());
		assertEquals("20mm", groups.get(1).get(0).getParm1());
	}

	@Test
	public void goodsRowsTakeTheirCountsFromTheLocalCart() {
		answers.put("storeGoodsMaster_GetGoodsListByFactor", ok("[{\"ID\":10,\"SpecID\":0,\"Price\":\"15\"},{\"ID\":11,\"SpecID\":0,\"Price\":\"9\"}]"));
		List<StoreListModel> cart = new ArrayList<StoreListModel>();
		StoreListModel row = new StoreListModel();
		row.setID(11);
		row.setCount(3);
		cart.add(row);
		// Each returned row takes its count from the cart row with the same ID: ID 11 gets 3, and
		// ID 10, which is not in the cart, gets 0.
		List<StoreListModel> list = HostService.storeGoodsMaster_GetGoodsListByFactor(0, null, "江苏", "南京市", "", cart,
				249, 0, 0, "0", "0", "", null, 4, 1, true);
		assertEquals(2, list.size());
		assertEquals(0, list.get(0).getCount());
		assertEquals(3, list.get(1).getCount());
		assertEquals("/storeGoodsMaster_GetGoodsListByFactor", lastPath);
	}

	@Test
	public void aFailedCallGivesSuccessFalseAndEmptyResults() throws Exception {
		// Every operation used below gets the failure answer.
		answers.put("customers_SignupByMatchPhoneCode", FAIL);
		answers.put("GetStoreListByFavorites", FAIL);
		answers.put("storeTradeMaster_GetTradeDeliveryListByDistance", FAIL);
		answers.put("GetCustomerMasterByOwnerIdent", FAIL);
		answers.put("PushToRandomController", FAIL);
		answers.put("GetStoreMaster", FAIL);

		// On failure, the error text is copied and ret is "" rather than null.
		CommonModel model = HostService.CommonMethod(new HashMap<String, Object>(), "customers_SignupByMatchPhoneCode", "ident");
		assertFalse(model.Success());
		assertEquals("验证码错误", model.Error());
		assertEquals("", model.getRet());
		// List methods give an empty list on failure.
		assertEquals(0, HostService.GetStoreListByFavorites(7, 1).size());
		assertEquals("[]", HostService.CommonMethodResult(new HashMap<String, Object>(), "storeTradeMaster_GetTradeDeliveryListByDistance"));
		UserModel user = HostService.GetCustomerMasterByOwnerIdent(7);
		assertFalse(user.Success());
		assertEquals("验证码错误", user.Error());
		WinModel win = HostService.PushToRandomController(7);
		assertFalse(win.Success());
		// Unlike GetCustomerMasterByOwnerIdent, GetStoreMaster returns null on failure instead of
		// a model with Success false.
		assertNull(HostService.GetStoreMaster(3, 7));
	}

	@Test
	public void noServerAtAllGivesSuccessFalseWithAnErrorAndNothingNull() throws Exception {
		// Binding to port 0 finds a free port, and closing the socket leaves nothing listening
		// there, so the connection is refused. stopHttp still restores the URL saved in startHttp.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		Constants.SERVER_URL = "http://127.0.0.1:" + port + "/";

		CommonModel model = HostService.CommonMethod(new HashMap<String, Object>(), "customers_GetAuthorizeCoded", "authorizeCoded");
		assertFalse(model.Success());
		assertTrue(model.Error().length() > 0);
		assertEquals("", model.getRet());
		CommonModel whole = HostService.CommonMethod(new HashMap<String, Object>(), "customers_GetAuthorizeCoded");
		assertFalse(whole.Success());
		// Even with no server, the whole-answer form gives a non-null ret.
		assertNotNull(whole.getRet());
		CommonModel two = HostService.CommonMethod2(new HashMap<String, Object>(), "x", "ident", "trade_cash_amount");
		assertFalse(two.Success());
		assertTrue(two.Error().length() > 0);
		assertFalse(HostService.SigninByPhoneNo("13800000001", "123456").Success());

		// Raw-text methods do not throw. CommonMethodResult gives "[]", while the cart and bill
		// calls give an envelope whose success field reads as "false".
		assertEquals("[]", HostService.CommonMethodResult(new HashMap<String, Object>(), "taskMaster_GetTaskMissionList"));
		assertEquals("false", new JSONArray(HostService.GetStoreShopingCartDtl(new HashMap<String, Object>(),
				"storeTradeMaster_GetStoreShopingCartDtl")).getJSONObject(0).getString("success"));
		assertEquals("false", new JSONArray(HostService.GetBillItemised("7", 0, 0, 0, 1)).getJSONObject(0).getString("success"));

		// A null location is accepted here and still gives an empty list.
		assertEquals(0, HostService.GetStoreListByFactor(null, "江苏", "南京市", "全城", 4, "0", "", 0, 1).size());
		assertEquals(0, HostService.GetTradeRatingListByStoreGoods(3, 0, 1, 4).size());
		assertEquals(0, HostService.GetUserListByLocateEx(0, 0, "南京市", "", "", "", "", "", "", 7, 1, 16).size());
		assertEquals(0, HostService.GetGoodsAttrOptByClassesFilter("storeGoodsDtl_GetGoodsAttrOptByClassesMajorFilter",
				4, 249, 1, 0, "江苏", "南京市", "", "", "", null).size());
		// The area list falls back to a single whole-city entry rather than an empty list.
		List<String> areas = HostService.GetArealistByCity("江苏", "南京市");
		assertEquals(1, areas.size());
		assertEquals("全城", areas.get(0));

		UserModel user = HostService.GetCustomerMasterByOwnerIdent(7);
		assertFalse(user.Success());
		assertTrue(user.Error().length() > 0);
		AppUpgradeModel upgrade = HostService.AppUpgradeCheckout("1.0");
		assertFalse(upgrade.Success());
		assertFalse(HostService.PushToRandomController(7).Success());
		assertFalse(HostService.GetStoreGoodsMaster(10, 3, 7).Success());
		// GetStoreMaster is the one call checked here that returns null rather than a failed
		// model.
		assertNull(HostService.GetStoreMaster(3, 7));
	}

	@Test
	public void anUnknownOperationIsAFailureToo() {
		CommonModel model = HostService.CommonMethod(new HashMap<String, Object>(), "no_such_operation", "ident");
		assertFalse(model.Success());
		assertTrue(model.Error().length() > 0);
		// The request still reached the server under that path; the 404 answer is what makes it a
		// failure.
		assertEquals("/no_such_operation", lastPath);
	}

	@Test
	public void theCartPricingTextParsesAsOrderConfirmReadsIt() throws Exception {
		// The goods lines are a JSON array nested inside the single data record.
		String text = ok("[{\"tradeGoodsCount\":1,\"tradeGoodsDetails\":[{\"ident_goods\":10,\"goods_theme\":\"水管\","
				+ "\"goods_prices\":15.0,\"goods_count\":2,\"goods_amount\":30.0}],\"tradeCount\":2,\"tradeGoodsAmount\":30.0,"
				+ "\"tradeCashAmount\":35.0,\"tradeFreightAmount\":5.0,\"billCoupons\":0,\"tradeRefundDisagree\":\"\"}]");
		answers.put("storeTradeMaster_GetStoreShopingCartDtl", text);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ident_store", 3);
		map.put("trade_coupons", false);
		String res = HostService.GetStoreShopingCartDtl(map, "storeTradeMaster_GetStoreShopingCartDtl");
		// The answer text comes back unchanged, for the screen to parse itself.
		assertEquals(text, res);

		JSONArray jsonarray = new JSONArray(res);
		assertEquals("true", jsonarray.getJSONObject(0).getString("success"));
		JSONObject object = jsonarray.getJSONObject(0).getJSONArray("data").getJSONObject(0);
		// getString on the nested array gives its JSON text, which is then parsed again.
		JSONArray lines = new JSONArray(object.getString("tradeGoodsDetails"));
		// The stated goods count matches the number of parsed lines.
		assertEquals(object.getInt("tradeGoodsCount"), lines.length());
		assertEquals("水管", lines.getJSONObject(0).getString("goods_theme"));
		assertEquals(35.0, object.getDouble("tradeCashAmount"), 0.0001);
		// The boolean false is posted as the text "false".
		assertEquals("false", lastForm().get("trade_coupons"));

		// a failure answer comes back as it is, for the screen to show its error
		answers.put("storeTradeMaster_GetStoreShopingCartDtl", FAIL);
		// The failure envelope is returned as it is, error text included.
		JSONObject fail = new JSONArray(HostService.GetStoreShopingCartDtl(map, "storeTradeMaster_GetStoreShopingCartDtl")).getJSONObject(0);
		assertEquals("false", fail.getString("success"));
		assertEquals("验证码错误", fail.getString("error"));
	}

	@Test
	public void theBillTextParsesAsMyAccountReadsIt() throws Exception {
		String text = ok("[{\"billYear\":2024,\"billMonth\":5,\"upperYear\":2024,\"upperMonth\":4,\"lowerYear\":2024,"
				+ "\"lowerMonth\":6,\"billUpper\":true,\"billLower\":false,\"billAssets\":\"100.00\",\"billIncome\":\"20.00\","
				+ "\"billExpend\":\"5.00\",\"billCount\":1,\"billDetails\":[{\"billing_remark\":\"退款\",\"billing_amount\":\"20.00\","
				+ "\"billing_balance\":\"100.00\",\"billing_times\":\"2024-05-02 10:00:00\",\"billing_overage\":\"100.00\"}]}]");
		answers.put("GetBillItemised", text);
		// The arguments are the owner "7", 0, year 2024, month 5 and page 1. The form check below
		// shows the year, month and page posted, and a page size of 16 that the method sets
		// itself.
		String res = HostService.GetBillItemised("7", 0, 2024, 5, 1);
		assertEquals(text, res);

		JSONArray jsonArr = new JSONArray(res);
		assertEquals("true", jsonArr.getJSONObject(0).getString("success"));
		JSONObject month = jsonArr.getJSONObject(0).getJSONArray("data").getJSONObject(0);
		assertEquals(2024, month.getInt("billYear"));
		assertEquals(5, month.getInt("billMonth"));
		// billUpper true means an earlier month exists; the answer points to it as 2024-4.
		assertTrue(month.getBoolean("billUpper"));
		assertEquals("100.00", month.getString("billAssets"));
		assertEquals("退款", month.getJSONArray("billDetails").getJSONObject(0).getString("billing_remark"));

		assertEquals("/GetBillItemised", lastPath);
		Map<String, String> form = lastForm();
		assertEquals("7", form.get("ident_owner"));
		assertEquals("2024", form.get("nBillYear"));
		assertEquals("5", form.get("nBillMonth"));
		assertEquals("1", form.get("PageIndex"));
		assertEquals("16", form.get("PageSize"));
	}
}

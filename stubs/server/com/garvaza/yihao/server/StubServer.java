/*
 * Stand-in for the app's backend (the real server cannot be had). It runs on 127.0.0.1 inside the test JVM, inside
 * the start, or alone through main. Each operation is a POST to /<operation> with form fields; every answer is
 * [{"success":…,"error":"…","recordCount":n,"totalCount":n,"data":[…]}]. It also serves placeholder pictures
 * (/pic/<name>), uploaded avatars (/pic/face<n>.jpg) and plain pages (/page/<name>).
 */
package com.garvaza.yihao.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private HttpServer http;
	private State state;
	private Accounts accounts;
	private Catalogue catalogue;
	private Trades trades;
	private Money money;

	public static StubServer start(int port) {
		StubServer s = new StubServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new RuntimeException("服务启动失败：" + e.getMessage(), e);
		}
		s.state = State.load(s.baseUrlOf(s.http.getAddress().getPort()));
		s.accounts = new Accounts(s.state);
		s.catalogue = new Catalogue(s.state);
		s.trades = new Trades(s.state);
		s.money = new Money(s.state);
		s.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				s.serve(ex);
			}
		});
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return baseUrlOf(getPort());
	}

	private String baseUrlOf(int port) {
		return "http://127.0.0.1:" + port + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Holds another newest app version than the seed's (for a test that needs an update offered). */
	public void offerVersion(String newVer) {
		synchronized (state) {
			state.version.NewVer = newVer;
		}
	}

	/** The last code texted to this phone, as its owner reads it off the phone; null when none was sent. */
	public String textedCode(String phone) {
		synchronized (state) {
			return state.texts.get(phone.trim());
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		StubServer s = start(port);
		System.out.println("服务端替身已启动：" + s.baseUrl());
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/pic/")) {
				String name = path.substring(5);
				byte[] face;
				synchronized (state) {
					face = state.faces.get(name);
				}
				if (face != null) send(ex, 200, "image/jpeg", face);
				else send(ex, 200, "image/png", png(name));
			} else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/page/")) {
				State.Page p = state.page(path.substring(6));
				if (p == null) send(ex, 404, "text/html; charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + p.title
						+ "</title></head><body>" + p.content + "</body></html>").getBytes(StandardCharsets.UTF_8));
			} else if ("POST".equals(ex.getRequestMethod())) {
				Req q = new Req(readForm(ex));
				String op = path.substring(1);
				Reply r;
				synchronized (state) {
					r = call(op, q);
				}
				send(ex, 200, "application/json; charset=utf-8", r.toJson().getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8", Reply.fail("服务器错误：" + e).toJson().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Hands the operation to the group that knows it. */
	private Reply call(String op, Req q) {
		try {
			Reply r = accounts.call(op, q);
			if (r == null) r = catalogue.call(op, q);
			if (r == null) r = trades.call(op, q);
			if (r == null) r = money.call(op, q);
			if (r == null) r = Reply.fail("未知的操作：" + op);
			return r;
		} catch (NumberFormatException e) {
			return Reply.fail("参数错误：" + e.getMessage());
		}
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) buf.write(b, 0, n);
		String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			form.put(k, v);
		}
		return form;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A 32x32 solid PNG whose colour follows the name. */
	static byte[] png(String name) {
		int w = 32, h = 32;
		int hash = name.hashCode();
		int r = 80 + ((hash >> 16) & 0x7f), g = 80 + ((hash >> 8) & 0x7f), bl = 80 + (hash & 0x7f);
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) r;
				raw[i++] = (byte) g;
				raw[i++] = (byte) bl;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] z = new byte[raw.length + 64];
		int zn = d.deflate(z);
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		byte[] ihdr = new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", ihdr, ihdr.length);
		chunk(out, "IDAT", z, zn);
		chunk(out, "IEND", new byte[0], 0);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int len) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, len);
		out.write(t, 0, 4);
		out.write(data, 0, len);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data, 0, len);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** The form fields of one call. */
	static class Req {
		final Map<String, String> form;

		Req(Map<String, String> form) {
			this.form = form;
		}

		String s(String key) {
			String v = form.get(key);
			return v == null || "null".equals(v) ? "" : v;
		}

		int i(String key) {
			String v = s(key).trim();
			return v.length() == 0 ? 0 : (int) Double.parseDouble(v);
		}

		double d(String key) {
			String v = s(key).trim();
			return v.length() == 0 ? 0 : Double.parseDouble(v);
		}

		boolean b(String key) {
			return "true".equalsIgnoreCase(s(key).trim());
		}

		/** The one object of strPostJsons ("[{…}]"); empty when absent. */
		JsonObject post() {
			String v = s("strPostJsons").trim();
			if (v.length() == 0) return new JsonObject();
			JsonElement e = JsonParser.parseString(v);
			if (e.isJsonArray()) {
				JsonArray a = e.getAsJsonArray();
				return a.size() > 0 && a.get(0).isJsonObject() ? a.get(0).getAsJsonObject() : new JsonObject();
			}
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		}
	}

	/** Text of a field of a posted object, "" when absent. */
	static String js(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double jd(JsonObject o, String key) {
		String v = js(o, key).trim();
		return v.length() == 0 ? 0 : Double.parseDouble(v);
	}

	static int ji(JsonObject o, String key) {
		return (int) jd(o, key);
	}

	/** Builds a record from key, value pairs. */
	static Map<String, Object> rec(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** One page (1-based) of a list. */
	static <T> List<T> page(List<T> all, int page, int size) {
		if (page < 1) page = 1;
		if (size < 1) size = 16;
		int from = (page - 1) * size;
		if (from >= all.size()) return new ArrayList<T>();
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** The answer of one operation. */
	static class Reply {
		boolean success = true;
		String error = "";
		List<?> data = Collections.emptyList();
		int total = -1;

		static Reply ok(List<?> data) {
			Reply r = new Reply();
			r.data = data;
			return r;
		}

		static Reply ok(List<?> data, int total) {
			Reply r = ok(data);
			r.total = total;
			return r;
		}

		static Reply one(Object record) {
			List<Object> l = new ArrayList<Object>();
			l.add(record);
			return ok(l);
		}

		static Reply fail(String error) {
			Reply r = new Reply();
			r.success = false;
			r.error = error;
			return r;
		}

		String toJson() {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("success", success);
			m.put("error", error);
			m.put("recordCount", data.size());
			m.put("totalCount", total < 0 ? data.size() : total);
			m.put("data", data);
			List<Object> outer = new ArrayList<Object>();
			outer.add(m);
			return GSON.toJson(outer);
		}
	}
}

package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the ERP's API gateway, which can't be had here: JDK only, run with
 * {@code java stubs/ApiGatewayStub.java [port]} from the project root (default port 8089).
 * It answers GET and POST on /api, checks app_id and the sign as AppSignUtils makes it, and
 * computes the erp.auth.* and erp.user.privilege.* answers from stubs/gateway-data.properties.
 */
public class ApiGatewayStub {

	private static final String[] METHODS = { "erp.auth.validate.url", "erp.auth.validate.code",
			"erp.user.privilege.store", "erp.user.privilege.vender" };

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("API gateway stand-in on http://localhost:" + port + "/api");
	}

	public static HttpServer start(int port) throws IOException {
		final Properties data = new Properties();
		try (InputStream in = new FileInputStream("stubs/gateway-data.properties")) {
			data.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api", exchange -> reply(exchange, answer(data, exchange.getRequestURI().getRawQuery())));
		server.start();
		return server;
	}

	static String answer(Properties data, String query) throws IOException {
		Map<String, String> raw = new TreeMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int idx = pair.indexOf('=');
			if (idx > 0) {
				raw.put(pair.substring(0, idx), pair.substring(idx + 1));
			}
		}
		String sign = raw.remove("sign");
		if (!data.getProperty("app_id").equals(raw.get("app_id"))) {
			return result("1001", "invalid app_id", null);
		}
		String secret = data.getProperty("secret");
		StringBuilder text = new StringBuilder(secret);
		for (Map.Entry<String, String> entry : raw.entrySet()) {
			text.append(entry.getKey()).append(entry.getValue());
		}
		if (!md5(text.append(secret).toString()).equals(sign)) {
			return result("1002", "invalid sign", null);
		}
		String method = param(raw, "method");
		if (!Arrays.asList(METHODS).contains(method)) {
			return result("1003", "unknown method", null);
		}
		String login = "login." + param(raw, "loginId") + ".";
		if (!data.containsKey(login + "stores")) {
			return result("1004", "unknown loginId", null);
		}
		if ("erp.auth.validate.url".equals(method) || "erp.auth.validate.code".equals(method)) {
			String kind = method.endsWith("url") ? "url" : "code";
			boolean held = list(data, login + kind + "s").contains(param(raw, kind));
			return held ? result("0000", "success", null) : result("2001", "permission denied", null);
		}
		if ("erp.user.privilege.store".equals(method)) {
			String venderId = param(raw, "venderId");
			String venderSapId = param(raw, "venderSapId");
			StringBuilder stores = new StringBuilder();
			for (String store : list(data, login + "stores")) {
				String[] f = store.split(":");
				if ((venderId == null || venderId.equals(f[2])) && (venderSapId == null || venderSapId.equals(f[3]))) {
					stores.append(stores.length() > 0 ? "," : "").append("{\"id\":").append(f[0]).append(",\"sap_id\":\"").append(f[1]).append("\"}");
				}
			}
			return result("0000", "success", "[" + stores + "]");
		}
		StringBuilder venders = new StringBuilder();
		for (String vender : list(data, login + "venders")) {
			venders.append(venders.length() > 0 ? "," : "").append("{\"venderId\":").append(vender).append("}");
		}
		return result("0000", "success", "[" + venders + "]");
	}

	private static String param(Map<String, String> raw, String name) throws IOException {
		String value = raw.get(name);
		return value == null ? null : URLDecoder.decode(value, "UTF-8");
	}

	private static List<String> list(Properties data, String key) {
		return Arrays.asList(data.getProperty(key, "").split(","));
	}

	private static String result(String code, String message, String json) {
		return "{\"code\":\"" + code + "\",\"result\":\"" + message + "\",\"data\":" + json + "}";
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

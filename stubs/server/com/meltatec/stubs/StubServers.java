/*
 * Stub servers for the hosts the app names, which can't be reached from here. stubs/hosts resolves
 * them to 127.0.0.1 (-Djdk.net.hosts.file), where this program answers on port 80 (catalog, news
 * and push hosts) and 443 (the order host, TLS with the key store stubs/stub.p12):
 *   catalog host  /android/get_*.php?login=…      JSON arrays from stubs/data/get_*.json;
 *                 get_image_prod.php, get_image_marketplace.php: a PNG made from the id and size
 *   news host     /api/v1/news?project_id=…, /api/v1/news_images?project_id=… from stubs/data,
 *                 and the image paths those name: a PNG made from the path
 *   order host    POST /service/send_mail_post_by_id.php: "1" for a well-formed order (region, a
 *                 non-empty JSON product list, address and phone), kept in orders(); else "0"
 *   push host     POST /api/v1/devices/register: the device's fields, kept in devices()
 * Runs on its own with main(), or in-process through start() and stop().
 */
package com.meltatec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;

public class StubServers {

	static final File DATA = new File("stubs/data");
	static final File KEY_STORE = new File("stubs/stub.p12");
	static final char[] KEY_STORE_PASSWORD = "stubpass".toCharArray();

	private static HttpServer http;
	private static HttpsServer https;
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stub servers listening on 127.0.0.1:80 and :443");
	}

	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		requests.clear();
		orders.clear();
		devices.clear();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", StubServers::serveHttp);
		http.start();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(KEY_STORE)) {
			keyStore.load(in, KEY_STORE_PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, KEY_STORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/service/send_mail_post_by_id.php", StubServers::serveOrder);
		https.start();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	/** Path and query of every plain-http request, in order. */
	public static List<String> requests() {
		return requests;
	}

	public static List<Map<String, String>> orders() {
		return orders;
	}

	public static List<Map<String, String>> devices() {
		return devices;
	}

	private static void serveHttp(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		requests.add(exchange.getRequestURI().toString());
		if (path.equals("/api/v1/devices/register") && exchange.getRequestMethod().equals("POST")) {
			devices.add(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			answer(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/android/")) {
			String script = path.substring("/android/".length());
			if (query.get("login") == null || query.get("login").isEmpty()) {
				answer(exchange, 403, "text/plain", "login required".getBytes(StandardCharsets.UTF_8));
			} else if (script.equals("get_image_prod.php") || script.equals("get_image_marketplace.php")) {
				int id = Integer.parseInt(query.get("id"));
				int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : 2;
				answer(exchange, 200, "image/png", png(id * 31 + size, 32 << size));
			} else {
				serveData(exchange, script.replace(".php", ".json"));
			}
		} else if (path.equals("/api/v1/news") || path.equals("/api/v1/news_images")) {
			if (query.get("project_id") == null || query.get("project_id").isEmpty()) {
				answer(exchange, 400, "text/plain", "project_id required".getBytes(StandardCharsets.UTF_8));
			} else {
				serveData(exchange, path.substring("/api/v1/".length()) + ".json");
			}
		} else if (path.endsWith(".png")) {
			answer(exchange, 200, "image/png", png(path.hashCode(), 48));
		} else {
			answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void serveData(HttpExchange exchange, String name) throws IOException {
		File file = new File(DATA, name);
		if (file.isFile()) {
			answer(exchange, 200, "application/json", Files.readAllBytes(file.toPath()));
		} else {
			answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * An order is well-formed with a region, a non-empty JSON list of products, an address and a
	 * phone.
	 */
	private static void serveOrder(HttpExchange exchange) throws IOException {
		Map<String, String> order = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		boolean wellFormed = exchange.getRequestMethod().equals("POST") && notEmpty(order.get("r"))
				&& notEmpty(order.get("a")) && notEmpty(order.get("p"));
		try {
			wellFormed = wellFormed && new JSONArray(order.get("c")).length() > 0;
		} catch (Exception e) {
			wellFormed = false;
		}
		if (wellFormed) {
			orders.add(order);
		}
		answer(exchange, 200, "text/plain", (wellFormed ? "1" : "0").getBytes(StandardCharsets.UTF_8));
	}

	private static boolean notEmpty(String value) {
		return value != null && !value.isEmpty();
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return fields;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * A square PNG of one colour that the seed picks, so each image tells its source apart.
	 */
	static byte[] png(int seed, int size) throws IOException {
		int rgb = 0x404040 | (seed * 0x9E3779B1 >>> 8) & 0xBFBFBF;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", new byte[] {0, 0, (byte) (size >> 8), (byte) size, 0, 0, (byte) (size >> 8), (byte) size, 8, 2, 0, 0, 0});
		chunk(png, "IDAT", compressed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(png, data.length);
		png.write(typeBytes);
		png.write(data);
		writeInt(png, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}

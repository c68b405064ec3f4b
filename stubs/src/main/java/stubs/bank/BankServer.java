// Stand-in for the bank's server (the app's datadroid and Retrofit API): a small HTTP server on this machine.
package stubs.bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers the app's requests with the envelope {"response":{"result","message","object"}}. Its state
 * (clients, banks, sessions, accounts, ...) lives in {@link BankState}, seeded from bank-data.json;
 * every answer is computed from that state and the request by {@link BankApi}.
 */
public final class BankServer {

	public static final int DEFAULT_PORT = 8088;

	private final HttpServer server;
	private final BankState state;
	private final BankApi api;

	private BankServer(HttpServer server, BankState state) {
		this.server = server;
		this.state = state;
		this.api = new BankApi(state);
	}

	/**
	 * Starts a server on 127.0.0.1 with the seed data; port 0 takes a free port.
	 */
	public static BankServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final BankServer bank = new BankServer(http, BankState.load());
		http.createContext("/", bank::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "bank-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		bank.ownPages();
		return bank;
	}

	/** The banks' pages that this server serves itself (the card page of mpiSettings) get its address. */
	private void ownPages() {
		try {
			for (JSONObject b : BankState.list(state.seed.getJSONArray("banks"))) {
				JSONObject mpi = b.getJSONObject("settings").optJSONObject("mpiSettings");
				if (mpi != null && !mpi.optString("url").startsWith("http")) mpi.put("url", getBaseUrl() + mpi.optString("url"));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public BankState getState() {
		return state;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		Map<String, String> params = new HashMap<>();
		JSONObject requestObject = null;
		readQuery(exchange.getRequestURI().getRawQuery(), params);
		String body = readBody(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.contains("json") && !body.isEmpty()) {
			try {
				JSONObject json = new JSONObject(body);
				JSONObject info = json.optJSONObject("info");
				if (info != null || json.has("requestObject")) {
					requestObject = json.optJSONObject("requestObject");
				} else {
					requestObject = json;
				}
				if (info != null) {
					for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
						String key = keys.next();
						params.put(key, info.optString(key));
					}
				}
			} catch (JSONException e) {
				send(exchange, 400, "text/plain", "bad json");
				return;
			}
		} else {
			readQuery(body, params);
		}
		if (MobwsApi.of(state).serve(exchange, path, params, requestObject)) return;
		if (DirectionsApi.PATH.equals(path)) {
			send(exchange, 200, "application/json; charset=UTF-8", DirectionsApi.answer(params));
			return;
		}
		BankApi.Reply reply;
		try {
			reply = api.call(path, params, requestObject);
		} catch (RuntimeException | JSONException e) {
			reply = BankApi.Reply.error(-1, "Сервис временно недоступен");
		}
		if (reply == null) {
			send(exchange, 404, "text/plain", "no such path: " + path);
		} else if (reply.file != null) {
			send(exchange, 200, reply.contentType == null ? "application/octet-stream" : reply.contentType, reply.file);
		} else {
			send(exchange, 200, "application/json; charset=UTF-8", reply.envelope().toString());
		}
	}

	private static void readQuery(String query, Map<String, String> params) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(name, value);
		}
	}

	/** The whole of a stream (an exchange's body, a seed) as UTF-8 text. */
	static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
		send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Runs the server until the process ends: {@code BankServer [port]}.
	 */
	public static void main(String[] args) throws IOException {
		BankServer bank = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("bank server at " + bank.getBaseUrl());
	}
}

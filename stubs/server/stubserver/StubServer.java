package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 whose
 * endpoints do the real work on the state in {@link Store}, seeded from seed.json. A GET takes its
 * parameters from the query, a POST from a urlencoded or multipart body; every reply is a JSON
 * object, but /files/, which serves stored pictures (a "!132"-style size suffix is dropped), and
 * the web pages that an endpoint answers as HTML text. Run it alone with {@code main [port]} from
 * the project's root, where it finds its seed (port 8080 by default, the app's default server_url).
 */
public class StubServer {

	/** One endpoint: takes a request, answers a JSON object, or a String for an HTML page. */
	public interface Endpoint {
		Object handle(Request request) throws Exception;
	}

	/** A reply that ends the request early, e.g. for a missing sign-in. */
	public static class Refusal extends RuntimeException {
		final JsonObject reply;

		public Refusal(String message) {
			super(message);
			reply = new JsonObject();
			reply.addProperty("result_code", 0);
			reply.addProperty("error_msg", message);
		}
	}

	private final HttpServer http;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Map<String, Endpoint> routes = new LinkedHashMap<String, Endpoint>();
	public final Store store;

	public StubServer(int port) throws IOException {
		store = Store.seeded();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(executor);
		http.createContext("/", this::serve);
		// Each part of the app registers its endpoints here.
		new AccountEndpoints(store).register(this);
		new FriendEndpoints(store).register(this);
		new MineEndpoints(store).register(this);
		new MessageEndpoints(store).register(this);
		new CardEndpoints(store).register(this);
		new PublishEndpoints(store).register(this);
		new TopicEndpoints(store).register(this);
	}

	public void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	public StubServer start() {
		store.baseUrl = baseUrl();
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL that the app's "server_url" preference takes. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(exchange, path.substring("/files/".length()));
				return;
			}
			Endpoint endpoint = routes.get(path);
			if (endpoint == null) {
				send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request request = new Request();
			parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
			if ("POST".equals(exchange.getRequestMethod())) {
				parseBody(exchange, request);
			}
			Object reply;
			synchronized (store) {
				request.user = store.userByToken(request.params.get("auth_token"));
				try {
					reply = endpoint.handle(request);
				} catch (Refusal refusal) {
					reply = refusal.reply;
				}
			}
			if (reply instanceof String) {
				send(exchange, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=utf-8",
						new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		int suffix = name.indexOf('!');
		String stored = suffix < 0 ? name : name.substring(0, suffix);
		byte[] data = store.file(stored);
		if (data == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, stored.endsWith(".png") ? "image/png" : "image/jpeg", data);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void parseQuery(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			// AQuery puts some values in URLs unencoded: keep those as they came.
			return text;
		}
	}

	private static void parseBody(HttpExchange exchange, Request request) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), request);
		} else {
			parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** What an endpoint gets: the parameters, files and the signed-in user. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** The user of the auth_token, null without a valid one. */
		public Store.User user;

		public String param(String name) {
			return params.get(name);
		}

		public String param(String name, String otherwise) {
			String value = params.get(name);
			return value == null ? otherwise : value;
		}

		public int intParam(String name, int otherwise) {
			return numberParam(name, otherwise, Integer::valueOf);
		}

		public long longParam(String name, long otherwise) {
			return numberParam(name, otherwise, Long::valueOf);
		}

		public double doubleParam(String name, double otherwise) {
			return numberParam(name, otherwise, Double::valueOf);
		}

		/** The parameter as a number; otherwise when it is absent, empty or no number. */
		private <T> T numberParam(String name, T otherwise, Function<String, T> parse) {
			String value = params.get(name);
			try {
				return value == null || value.trim().isEmpty() ? otherwise : parse.apply(value.trim());
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		/** The asked page's number ("page"), 1 first and by default. */
		public int pageNumber() {
			return Math.max(intParam("page", 1), 1);
		}

		/** The asked page of these items, size items a page. */
		public <T> List<T> page(List<T> items, int size) {
			int from = (int) Math.min((pageNumber() - 1L) * size, items.size());
			return items.subList(from, Math.min(from + size, items.size()));
		}

		/** Whether cityCode is in the asked city_code; "china" (or none) is every city. */
		public boolean inCity(String cityCode) {
			String city = param("city_code", "china");
			return city.equals("china") || city.equals(cityCode);
		}

		/** The signed-in user; refuses the request without one. */
		public Store.User requireUser() {
			if (user == null) {
				throw new Refusal("请先登录");
			}
			return user;
		}
	}

	/** The JSON reply of a successful call: result_code 1. */
	public static JsonObject ok() {
		JsonObject reply = new JsonObject();
		reply.addProperty("result_code", 1);
		return reply;
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("stub server on " + server.baseUrl());
	}
}

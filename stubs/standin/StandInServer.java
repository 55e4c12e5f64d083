/*
 * Stand-in for the app's own servers (the *.example hosts) and the Twitter REST API, which can't
 * be had here. One HTTP server on 127.0.0.1: start() points the JVM's http.proxyHost and
 * http.proxyPort at it, so the app keeps its URLs and every request reaches this server, which
 * answers by the request's host and path. Endpoints compute their answers from the request and
 * from the small data set in stubs/standin/data; each area registers its own with handle().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
	/** Answers one request; returns null for "not found". */
	public interface Endpoint {
		Reply answer(Request request) throws Exception;
	}

	/** What the server read of one request. */
	public static final class Request {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> query;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();
		public final byte[] body;

		Request(String method, String host, String path, Map<String, String> query, byte[] body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		public String param(String name) {
			String value = query.get(name);
			return value != null ? value : "";
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/** A status, a content type and the bytes to send. */
	public static final class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;
		/** Headers sent with the reply, e.g. Last-Modified. */
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply text(String contentType, String text) {
			return text(200, contentType, text);
		}

		public static Reply text(int status, String contentType, String text) {
			return new Reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static StandInServer instance;

	/** Endpoints keyed by "host/path"; a path ending in "*" matches every path it starts. */
	private final Map<String, Endpoint> endpoints = new LinkedHashMap<String, Endpoint>();
	private final HttpServer server;
	private final SecureProxy secure;

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		secure = new SecureProxy(this::serve);
	}

	/** Starts the server once and points this JVM's HTTP proxy settings at it. */
	public static synchronized StandInServer start() {
		if (instance == null) {
			try {
				instance = new StandInServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			Endpoints.registerAll(instance);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.port()));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(instance.secure.port()));
		instance.secure.install();
		return instance;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Registers an endpoint for a host and a path ("/a/b", or "/a/*" for a whole folder). */
	public synchronized void handle(String host, String path, Endpoint endpoint) {
		endpoints.put(host + path, endpoint);
	}

	/** The text escaped for XML content and attribute values. */
	public static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** A file of the data set beside the server (stubs/standin/data). */
	public static File dataFile(String name) {
		return new File(System.getProperty("standin.data", "stubs/standin/data"), name);
	}

	public static String readData(String name) throws IOException {
		return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
	}

	private synchronized Endpoint find(String host, String path) {
		Endpoint exact = endpoints.get(host + path);
		if (exact != null) {
			return exact;
		}
		Endpoint best = null;
		int bestLength = -1;
		for (Map.Entry<String, Endpoint> entry : endpoints.entrySet()) {
			String key = entry.getKey();
			if (key.endsWith("*")) {
				String prefix = key.substring(0, key.length() - 1);
				if ((host + path).startsWith(prefix) && prefix.length() > bestLength) {
					best = entry.getValue();
					bestLength = prefix.length();
				}
			}
		}
		return best;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = exchange.getRequestHeaders().getFirst("Host");
			}
			if (host != null && host.contains(":")) {
				host = host.substring(0, host.indexOf(':'));
			}
			Request request = new Request(exchange.getRequestMethod(), host, uri.getPath(),
					parseQuery(uri.getRawQuery()), readAll(exchange.getRequestBody()));
			for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
				request.headers.put(h.getKey(), h.getValue().get(0));
			}
			Endpoint endpoint = find(host, uri.getPath());
			reply = endpoint == null ? null : endpoint.answer(request);
		} catch (Exception e) {
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		if (reply == null) {
			reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			exchange.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	/** Query or form parameters, decoded. */
	public static Map<String, String> parseQuery(String raw) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return params;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

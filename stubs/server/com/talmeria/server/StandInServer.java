// Stand-in for the app's backend, which can't be had: one small HTTP server on 127.0.0.1 that
// answers what the app calls, computed from in-memory state seeded from stubs/server/seed.json.
// It serves the BBS host (POST form field "msg" = JSON with "reqType"), the merchant host (the same
// with "method"), multipart uploads on both, and the stored files under BASE_URL.
package com.talmeria.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** Answers one request code from the call and the state. */
	public interface Handler {
		JSONObject handle(Call call) throws Exception;
	}

	/** A refusal that the app shows: result code and the text it reads. */
	public static class Refusal extends Exception {
		final String result;

		public Refusal(String result, String text) {
			super(text);
			this.result = result;
		}
	}

	/** One request: its JSON, its uploaded files and the signed-in user (null for a guest). */
	public static class Call {
		public final JSONObject msg;
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();
		public final State.User user;

		Call(JSONObject msg, State.User user) {
			this.msg = msg;
			this.user = user;
		}

		/** The signed-in user, or a refusal as the app expects for a guest. */
		public State.User needUser() throws Refusal {
			if (user == null) {
				throw new Refusal("3", "NO PERMISS");
			}
			return user;
		}
	}

	public final State state;
	/**
	 * Thrown by a handler when the request is about another area's data (a code that two areas
	 * share, such as an article read by news and immigration): the code's earlier handler answers.
	 */
	public static class NotMine extends Exception {
	}

	/** Codes to handlers; a code registered again is tried by the later area first. */
	private static class Codes extends HashMap<String, Handler> {
		@Override
		public Handler put(String code, final Handler handler) {
			final Handler earlier = get(code);
			return super.put(code, earlier == null ? handler : new Handler() {
				public JSONObject handle(Call call) throws Exception {
					try {
						return handler.handle(call);
					} catch (NotMine notMine) {
						return earlier.handle(call);
					}
				}
			});
		}
	}

	private final Map<String, Handler> bbs = new Codes();
	private final Map<String, Handler> dianping = new Codes();
	private HttpServer http;

	public StandInServer(State state) {
		this.state = state;
		new AccountArea(state).register(bbs);
		new ForumArea(state).register(bbs);
		new NewsArea(state).register(bbs);
		new UserCentreArea(state).register(bbs);
		new FriendsArea(state).register(bbs);
		new ClubArea(state).register(bbs);
		new ChatArea(state).register(bbs);
		new MerchantArea(state).register(dianping);
		new ImmigrationArea(state).register(bbs);
		new SettingsArea(state).register(bbs);
	}

	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/bbs", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answerCall(exchange, bbs, "reqType");
			}
		});
		http.createContext("/dianping", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answerCall(exchange, dianping, "method");
			}
		});
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] file = state.file(exchange.getRequestURI().getPath());
				send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file,
						"application/octet-stream");
			}
		});
		// The chat area's broker and file service: a free broker port when the HTTP port is free.
		((ChatArea) state.areas.get("chat")).start(http, port == 0);
		http.start();
		state.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		((ChatArea) state.areas.get("chat")).stop();
	}

	private void answerCall(HttpExchange exchange, Map<String, Handler> handlers, String codeKey)
			throws IOException {
		JSONObject answer;
		String code = null;
		try {
			Call call = readCall(exchange);
			code = call.msg.optString(codeKey);
			Handler handler = handlers.get(code);
			if (handler == null) {
				throw new Refusal("0", "unknown " + codeKey + " " + code);
			}
			answer = handler.handle(call);
		} catch (Refusal refusal) {
			answer = refusalAnswer(refusal);
		} catch (Exception e) {
			answer = refusalAnswer(new Refusal("0", String.valueOf(e)));
		}
		try {
			if (code != null && !answer.has(codeKey)) {
				answer.put(codeKey, code);
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json; charset=UTF-8");
	}

	private static JSONObject refusalAnswer(Refusal refusal) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("result", refusal.result);
			answer.put("data", "");
			answer.put("exception_desc", refusal.getMessage());
			answer.put("faileDesc", refusal.getMessage());
			answer.put("failDesc", refusal.getMessage());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}

	private Call readCall(HttpExchange exchange) throws Exception {
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> fields = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, String> fileNames = new HashMap<String, String>();
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(body, type, fields, files, fileNames);
		} else {
			for (String pair : new String(body, "UTF-8").split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String msg = fields.get("msg");
		Call call = new Call(msg == null ? new JSONObject() : new JSONObject(msg),
				state.session(exchange.getRequestHeaders().getFirst("Cookie")));
		call.files.putAll(files);
		call.fileNames.putAll(fileNames);
		return call;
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

	private static void send(HttpExchange exchange, int status, byte[] body, String type)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Runs the stand-in alone: port from the setting talmeria.port (default 8080). */
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(System.getProperty("talmeria.port", "8080"));
		StandInServer server = new StandInServer(State.seeded());
		System.out.println("stand-in server on http://127.0.0.1:" + server.start(port));
	}
}

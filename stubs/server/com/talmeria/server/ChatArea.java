// Part of the stand-in backend (see StandInServer): chat: the MQTT broker, the chat file service,
// answers to friend requests and the notices the server publishes.
//
// The broker (Moquette, in-process) routes what the clients publish: every client subscribes to
// "talmeria/integrate/<own user name>" and publishes into the recipient's topic, in the app's
// binary frame: [count u16] then per message [json length u16][attachment length u24][json]
// [attachment]. The server publishes into those topics too: pictures and videos that arrive over
// the file service, and notices (types 30 to 33) that other areas hand to notice().
// Friend lists and requests live in the friends area (state.areas.get("friends")); other areas
// publish their notices through state.areas.get("chat").
package com.talmeria.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talmeria.server.StandInServer.Call;
import com.talmeria.server.StandInServer.Handler;
import com.talmeria.server.StandInServer.Refusal;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

public class ChatArea {

	/** Topic prefix of every user's inbox. */
	public static final String TOPIC = "talmeria/integrate/";

	private final State state;
	private final String mqttUser;
	private final String mqttPassword;
	/** Everything the server published, newest last: topic user and frame JSON. */
	public final List<JSONObject> published = Collections.synchronizedList(new ArrayList<JSONObject>());
	private Server broker;
	private int mqttPort;

	ChatArea(State state) {
		this.state = state;
		state.areas.put("chat", this);
		JSONObject seed = state.seed.optJSONObject("chat");
		if (seed == null) {
			seed = new JSONObject();
		}
		mqttUser = seed.optString("mqttUser", "bbsmqtt");
		mqttPassword = seed.optString("mqttPassword", "");
	}

	void register(Map<String, Handler> codes) {
		// 0600: is this app's session still the account's session? A login elsewhere replaces it.
		codes.put("0600", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String name = call.msg.optString("userid");
				JSONObject answer = new JSONObject();
				answer.put("is_kick", call.user != null && call.user.name.equals(name) ? 0 : 1);
				return answer;
			}
		});
		// 08031 (the friends area's friend request): the user asked also gets a type-30 notice.
		final Handler ask = codes.get("08031");
		if (ask != null) {
			codes.put("08031", new Handler() {
				public JSONObject handle(Call call) throws Exception {
					JSONObject answer = ask.handle(call);
					String to = call.msg.optString("friend_user_id");
					if ("1".equals(answer.optString("result")) && state.users.containsKey(to)) {
						JSONObject notice = new JSONObject();
						notice.put("m", 30);
						notice.put("f", call.user.name);
						notice.put("t", to);
						notice.put("m_ex", "friend_apply");
						notice.put("c", call.user.name + "请求加为好友");
						notice.put("r", "");
						notice(to, notice, null);
					}
					return answer;
				}
			});
		}
		// 08036: the friend requests sent to me (the friends area keeps them), newest first.
		codes.put("08036", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User me = call.needUser();
				List<FriendsArea.Request> list = friends().requestsTo(me.name);
				JSONArray data = new JSONArray();
				for (int i = list.size() - 1; i >= 0; i--) {
					FriendsArea.Request r = list.get(i);
					JSONObject row = userRow(r.from);
					row.put("app_reason", r.reason);
					row.put("add_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.time)));
					row.put("is_approve", r.status);
					row.put("is_show", "N".equals(r.status) ? "N" : "Y");
					row.put("msg_id", String.valueOf(r.id));
					data.put(row);
				}
				return ok(data);
			}
		});
		// 08033: accept (reply_type 0) or refuse (1) a request sent to me; the asker is told, and on
		// "Y" reloads the contacts.
		codes.put("08033", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User me = call.needUser();
				FriendsArea.Request r = null;
				for (FriendsArea.Request each : friends().requestsTo(me.name)) {
					if (String.valueOf(each.id).equals(call.msg.optString("msg_id"))) {
						r = each;
					}
				}
				if (r == null) {
					throw new Refusal("2", "好友请求不存在");
				}
				if (!"N".equals(r.status)) {
					throw new Refusal("99", "好友请求已处理");
				}
				boolean accept = call.msg.optInt("reply_type", -1) == 0;
				friends().answer(r, accept);
				JSONObject notice = new JSONObject();
				notice.put("m", 30);
				notice.put("f", me.name);
				notice.put("t", r.from);
				notice.put("m_ex", accept ? "friend_agree" : "friend_refuse");
				notice.put("c", me.name + (accept ? "同意加为好友" : "拒绝加为好友"));
				notice.put("r", accept ? "Y" : "");
				notice(r.from, notice, null);
				return ok(null);
			}
		});
	}

	/** Starts the broker: on a free port, or on the port of the setting talmeria.mqtt. */
	void start(HttpServer http, boolean freePort) throws IOException {
		if (freePort) {
			ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			mqttPort = probe.getLocalPort();
			probe.close();
		} else {
			mqttPort = URI.create(System.getProperty("talmeria.mqtt", "tcp://127.0.0.1:1883")).getPort();
		}
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", String.valueOf(mqttPort));
		config.setProperty("websocket_port", "disabled");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("allow_anonymous", "false");
		config.setProperty("telemetry_enabled", "false");
		config.setProperty("netty.mqtt.message_size", String.valueOf(20 * 1024 * 1024));
		broker = new Server();
		broker.startServer(new MemoryConfig(config), null, null, new IAuthenticator() {
			public boolean checkValid(String clientId, String username, byte[] password) {
				return mqttUser.equals(username) && password != null
						&& mqttPassword.equals(new String(password));
			}
		}, new IAuthorizatorPolicy() {
			public boolean canWrite(Topic topic, String user, String client) {
				return topic.toString().startsWith(TOPIC);
			}

			public boolean canRead(Topic topic, String user, String client) {
				return topic.toString().equals(TOPIC + client);
			}
		});
		http.createContext("/file", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				fileService(exchange);
			}
		});
	}

	void stop() {
		if (broker != null) {
			broker.stopServer();
			broker = null;
		}
	}

	/** Whether a client (a user's phone or app) is connected to the broker now. */
	public boolean connected(String clientId) {
		for (io.moquette.broker.ClientDescriptor client : broker.listConnectedClients()) {
			if (client.getClientID().equals(clientId)) {
				return true;
			}
		}
		return false;
	}

	/** Drops a client's connection, as a broken network does. */
	public void disconnect(String clientId) {
		broker.disconnectClient(clientId);
	}

	/** The broker's address, as the app's StaticString.CHAT_URL names it. */
	public String chatUrl() {
		return "tcp://127.0.0.1:" + mqttPort;
	}

	/** Publishes one message in the app's frame into a user's topic (QoS 1, kept for offline users). */
	public void notice(String user, JSONObject json, byte[] attachment) throws Exception {
		byte[] text = json.toString().getBytes("UTF-8");
		int attach = attachment == null ? 0 : attachment.length;
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0);
		frame.write(1);
		frame.write(text.length >> 8);
		frame.write(text.length);
		frame.write(attach >> 16);
		frame.write(attach >> 8);
		frame.write(attach);
		frame.write(text);
		if (attachment != null) {
			frame.write(attachment);
		}
		JSONObject record = new JSONObject();
		record.put("user", user);
		record.put("json", json);
		published.add(record);
		broker.internalPublish(MqttMessageBuilders.publish().topicName(TOPIC + user)
				.qos(MqttQoS.AT_LEAST_ONCE).retained(false)
				.payload(Unpooled.copiedBuffer(frame.toByteArray())).build(), "standin-server");
	}

	private FriendsArea friends() {
		return (FriendsArea) state.areas.get("friends");
	}

	/** The fields of a user that the contact and request lists show. */
	private JSONObject userRow(String name) throws Exception {
		State.User user = state.users.get(name);
		JSONObject row = new JSONObject();
		row.put("user_id", name);
		row.put("num_user_id", user == null ? "" : String.valueOf(user.numId));
		row.put("headimgURL", user == null || user.headImage.length() == 0 ? "" : state.baseUrl + user.headImage);
		return row;
	}

	private static JSONObject ok(JSONArray data) throws Exception {
		JSONObject answer = new JSONObject();
		answer.put("result", "1");
		if (data != null) {
			answer.put("data", data);
		}
		return answer;
	}

	/**
	 * The chat file service: a multipart upload (a, microfile, message) of a picture (m 1) or a
	 * video (m 3). The file is kept under BASE_URL and the message, with "u" naming it and a JPEG
	 * thumbnail as attachment, is published to the recipient.
	 */
	private void fileService(HttpExchange exchange) throws IOException {
		String asked = exchange.getRequestURI().getPath();
		if (!asked.equals("/file") && !asked.equals("/file/")) {
			// the context "/file" also catches the stored files ("/files/..."): served as at "/"
			byte[] stored = state.file(asked);
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(stored == null ? 404 : 200, stored == null ? -1 : stored.length);
			OutputStream out = exchange.getResponseBody();
			if (stored != null) {
				out.write(stored);
			}
			out.close();
			return;
		}
		JSONObject answer = new JSONObject();
		try {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (!"POST".equals(exchange.getRequestMethod()) || type == null
					|| !type.startsWith("multipart/form-data")) {
				throw new Refusal("0", "multipart POST expected");
			}
			Map<String, String> fields = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			Map<String, String> names = new HashMap<String, String>();
			Multipart.parse(readAll(exchange.getRequestBody()), type, fields, files, names);
			String message = fields.get("message");
			byte[] file = files.get("microfile");
			if (message == null || file == null || file.length == 0) {
				throw new Refusal("0", "message and microfile expected");
			}
			JSONObject in = new JSONObject(message);
			int m = in.optInt("m");
			String from = in.optString("f");
			String to = in.optString("t");
			if ((m != 1 && m != 3) || !state.users.containsKey(from) || !state.users.containsKey(to)) {
				throw new Refusal("0", "bad message");
			}
			String path = state.putFile(names.containsKey("microfile") ? names.get("microfile")
					: (m == 1 ? "picture.jpeg" : "video.mp4"), file);
			JSONObject out = new JSONObject();
			for (String key : new String[] { "m", "f", "t", "mmid", "l", "p", "n", "a" }) {
				if (in.has(key)) {
					out.put(key, in.get(key));
				}
			}
			out.put("d", System.currentTimeMillis());
			out.put("u", path);
			notice(to, out, thumbnail(m == 1 ? file : null));
			answer.put("result", "1");
			answer.put("u", path);
		} catch (Refusal refusal) {
			put(answer, "result", refusal.result);
			put(answer, "exception_desc", refusal.getMessage());
		} catch (Exception e) {
			put(answer, "result", "0");
			put(answer, "exception_desc", String.valueOf(e));
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * A small JPEG of a picture (at most 160 px wide). A video, or a picture that can't be read,
	 * gets a plain grey frame: the server does not decode video.
	 */
	static byte[] thumbnail(byte[] picture) throws IOException {
		BufferedImage source = picture == null ? null
				: ImageIO.read(new ByteArrayInputStream(picture));
		int w = 160;
		int h = 120;
		if (source != null) {
			w = Math.min(160, source.getWidth());
			h = Math.max(1, source.getHeight() * w / source.getWidth());
		}
		BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		if (source != null) {
			g.drawImage(source, 0, 0, w, h, null);
		} else {
			g.setColor(Color.GRAY);
			g.fillRect(0, 0, w, h);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(thumb, "jpeg", out);
		return out.toByteArray();
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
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

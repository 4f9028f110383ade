package com.talmeria.main.zmit2.chat;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.service.MQTTMsgFormat;
import com.talmeria.main.zmit2.chat.service.MsgService;
import com.talmeria.main.zmit2.chat.service.NotifyQueue;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ChatArea;
import com.talmeria.server.FriendsArea;
import com.talmeria.server.StandInServer;

/**
 * The chat tests' host: the stand-in server with its broker (the app pointed at both), the
 * MsgService the app starts (Robolectric records a started service; the host creates it and hands
 * it each start command, as Android does), and other users' phones as plain MQTT clients that speak
 * the app's frame.
 */
public class ChatHost {

	public final StandInServer server;
	public final ChatArea chat;
	private ServiceController<MsgService> service;
	private int startId = 1;
	private final List<Phone> phones = new ArrayList<Phone>();

	private ChatHost(StandInServer server) {
		this.server = server;
		this.chat = (ChatArea) server.state.areas.get("chat");
		// the broker has a port of its own: the app finds it through the setting talmeria.mqtt
		System.setProperty("talmeria.mqtt", chat.chatUrl());
		StaticString.setHost(StaticString.BASE_URL);
	}

	public static ChatHost start() {
		Application app = AppApplication.getApp();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		// the phone has its storage card in: the chat keeps voice, pictures and video there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return new ChatHost(Backend.start());
	}

	public void stop() {
		for (Phone phone : phones) {
			phone.close();
		}
		if (service != null) {
			service.destroy();
		}
		server.stop();
		System.clearProperty("talmeria.mqtt");
		StaticString.isLogin = false;
		StaticString.user_name = "";
		AppApplication.getApp().setMqttConnect(false);
		// the status-bar queue lives as long as the app's process: the next test starts a new one
		NotifyQueue.getInstance(AppApplication.getApp()).setNotifyQueue(null);
	}

	/** Makes two users friends as the app does: one asks (08031), the other accepts. */
	public void friends(String asker, String password, String other) throws Exception {
		post(session(asker, password), "{\"reqType\":\"08031\",\"friend_user_id\":\"" + other
				+ "\",\"app_reason\":\"我是" + asker + "\"}");
		FriendsArea friends = (FriendsArea) server.state.areas.get("friends");
		List<FriendsArea.Request> asked = friends.requestsTo(other);
		friends.answer(asked.get(asked.size() - 1), true);
	}

	/** Logs a user in elsewhere (0601, as another phone does); the session's cookie. */
	public static String session(String name, String password) throws Exception {
		JSONObject login = post(null, "{\"reqType\":\"0601\",\"username\":\"" + name
				+ "\",\"password\":\"" + password + "\"}");
		JSONObject session = login.getJSONArray("data").getJSONObject(0);
		return "UTMPKEY=" + session.get("UTMPKEY") + ";UTMPNUM=" + session.get("UTMPNUM")
				+ ";UTMPUSERID=" + name;
	}

	/** A BBS request as the app sends it; the answer's JSON. */
	public static JSONObject post(String cookie, String msg) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StaticString.BBS_HOST).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(("msg=" + URLEncoder.encode(msg, "UTF-8")).getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		byte[] body = in.readAllBytes();
		in.close();
		return new JSONObject(new String(body, "UTF-8"));
	}

	/**
	 * Logs a user in through the login screen as a person does: 0601, then the contacts (0803),
	 * then the chat service starts; returns once the service has subscribed to the user's topic
	 * (it tells the screens with a refresh broadcast): what is published before that is lost.
	 */
	public boolean login(String name, String password) {
		final boolean[] subscribed = new boolean[1];
		AppApplication.getApp().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				subscribed[0] |= AppApplication.getApp().isMqttConnect();
			}
		}, new IntentFilter("com.talmeria.zmit2.refresh"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return until(new UiWait.Condition() {
			public boolean holds() {
				return subscribed[0] && AppApplication.getApp().isMqttConnect();
			}
		}, 20000);
	}

	/** Hands the services the app started to the service (the host's part), then waits. */
	public boolean until(final UiWait.Condition condition, long millis) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				runServices();
				return condition.holds();
			}
		}, millis);
	}

	public void runServices() {
		Application app = AppApplication.getApp();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (!MsgService.class.getName().equals(started.getComponent().getClassName())) {
				continue;
			}
			if (service == null) {
				service = Robolectric.buildService(MsgService.class, started).create();
			}
			service.withIntent(started).startCommand(0, startId++);
		}
		Intent stopped;
		while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
			if (service != null && MsgService.class.getName().equals(stopped.getComponent().getClassName())) {
				service.destroy();
				service = null;
			}
		}
	}

	/** Another user's phone: connected to the broker as that user, keeping what arrives. */
	public Phone phone(String name) throws Exception {
		Phone phone = new Phone(name, chat.chatUrl());
		phones.add(phone);
		return phone;
	}

	public static class Phone implements MqttCallback {
		public final String name;
		public final List<Msg> received = Collections.synchronizedList(new ArrayList<Msg>());
		private final MqttClient client;

		Phone(String name, String url) throws Exception {
			this.name = name;
			client = new MqttClient(url, name, new MemoryPersistence());
			client.setCallback(this);
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(true);
			options.setUserName("bbsmqtt");
			options.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
			client.connect(options);
			try {
				client.subscribe("talmeria/integrate/" + name, 1);
			} catch (MqttException e) {
				// Moquette 0.17 drops a SUBSCRIBE that overtakes its own bookkeeping of the
				// CONNACK it has just sent (a race under load): once the client has closed, the
				// phone connects once more.
				Thread.sleep(500);
				client.connect(options);
				client.subscribe("talmeria/integrate/" + name, 1);
			}
		}

		/** Sends a text to a user in the app's frame. */
		public void sendText(String to, String text) throws Exception {
			Msg msg = new Msg();
			msg.setMsgType(0);
			msg.setFrom(name);
			msg.setTo(to);
			msg.setContent(text);
			msg.setPostTime(System.currentTimeMillis());
			msg.setMmid(name + msg.getPostTime());
			send(to, MQTTMsgFormat.getMQTTMsg(msg));
		}

		/** Sends a voice note (the .amr bytes, its length in ms) to a user in the app's frame. */
		public void sendVoice(String to, byte[] amr, int millis) throws Exception {
			Msg msg = new Msg();
			msg.setMsgType(2);
			msg.setFrom(name);
			msg.setTo(to);
			msg.setKey(SystemUtil.createFileNameUnique());
			msg.setMediaLength(millis);
			msg.setPostTime(System.currentTimeMillis());
			msg.setMmid(name + msg.getPostTime());
			java.nio.file.Files.write(new java.io.File(msg.getAudioPath()).toPath(), amr);
			send(to, MQTTMsgFormat.getMQTTMsg(msg));
		}

		/** Sends a location (type 4: the address as text, "lat+lng" as key) to a user. */
		public void sendLocation(String to, String address, double lat, double lng) throws Exception {
			Msg msg = new Msg();
			msg.setMsgType(4);
			msg.setFrom(name);
			msg.setTo(to);
			msg.setContent(address);
			msg.setKey(lat + "+" + lng);
			msg.setPostTime(System.currentTimeMillis());
			msg.setMmid(name + msg.getPostTime());
			send(to, MQTTMsgFormat.getMQTTMsg(msg));
		}

		/**
		 * Sends a picture (type 1) or a video (type 3, length in seconds) as the app does: a
		 * multipart upload to the chat file service, which passes it on.
		 */
		public void upload(String to, int type, byte[] file, int length) throws Exception {
			JSONObject message = new JSONObject();
			message.put("m", type);
			message.put("f", name);
			message.put("t", to);
			message.put("a", "integrate");
			message.put("mmid", name + System.currentTimeMillis());
			message.put("l", length);
			String boundary = "----phone" + System.nanoTime();
			java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\nintegrate\r\n"
					+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"message\"\r\n\r\n"
					+ message + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"microfile\"; "
					+ "filename=\"" + (type == 1 ? "p.jpeg" : "v.mp4") + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			body.write(file);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(StaticString.FILE_URL).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = c.getOutputStream();
			out.write(body.toByteArray());
			out.close();
			JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
			if (!"1".equals(answer.optString("result"))) {
				throw new IllegalStateException(answer.toString());
			}
		}

		public void send(String to, byte[] frame) throws Exception {
			client.publish("talmeria/integrate/" + to, frame, 1, false);
		}

		public void close() {
			try {
				if (client.isConnected()) {
					client.disconnect();
				}
				client.close();
			} catch (Exception e) {
				// closing anyway
			}
		}

		public void connectionLost(Throwable cause) {
		}

		public void messageArrived(String topic, MqttMessage message) {
			received.addAll(MQTTMsgFormat.parseMQTTMsg(message.getPayload()));
		}

		public void deliveryComplete(IMqttDeliveryToken token) {
		}
	}
}

// Part of the stand-in backend (see StandInServer): the state every answer is computed from, held
// in memory and seeded at start from one small data file.
package com.talmeria.server;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class State {

	/** A registered account. */
	public static class User {
		public String name;
		public String password;
		public String email = "";
		public String phone = "";
		public String areaCode = "";
		public String nickname = "";
		public String headImage = "";
		public String device = "";
		/** Numeral user id that the friend codes use beside the name (num_user_id, numeral_user_id). */
		public final int numId = ++numIds;
		private static int numIds = 10000;
		/** Third-party identities bound to this account ("typeName_id"). */
		public final Map<String, String> identities = new HashMap<String, String>();
		/** The password is the one the server gave (third-party sign-up) until the user sets one. */
		public boolean initialPassword;
		int key;
		int num;
		long loginTime;
	}

	/**
	 * An area that knows more of a user (counts, flags) adds it to the profile that a login answer
	 * carries; the account area asks every area in {@link #areas} that is one.
	 */
	public interface Profile {
		void describe(User user, JSONObject answer, JSONObject row) throws Exception;
	}

	/** The seed data as loaded; each area reads the part it owns. */
	public final JSONObject seed;
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Each area of the server, by name ("forum", "news", ...), for areas that read another's state. */
	public final Map<String, Object> areas = new HashMap<String, Object>();
	/** Root URL the server answers on (set at start); stored files are served under it. */
	public volatile String baseUrl = "";
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private int nextId = 1000;

	public State(JSONObject seed) throws Exception {
		this.seed = seed;
		JSONArray list = seed.optJSONArray("users");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject u = list.getJSONObject(i);
			User user = new User();
			user.name = u.getString("username");
			user.password = u.getString("password");
			user.email = u.optString("email");
			user.phone = u.optString("phone");
			user.nickname = u.optString("nickname", user.name);
			users.put(user.name, user);
		}
	}

	/** State seeded from the data file (setting talmeria.seed, default stubs/server/seed.json). */
	public static State seeded() throws Exception {
		File file = new File(System.getProperty("talmeria.seed", "stubs/server/seed.json"));
		return new State(new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
	}

	public synchronized int nextId() {
		return ++nextId;
	}

	/** Opens a session for the user; the app sends its key back in the Cookie header. */
	public synchronized void signIn(User user) {
		sessions.remove(user.key + ":" + user.num);
		user.key = 1 + random.nextInt(1000000);
		user.num = 1 + random.nextInt(1000);
		user.loginTime = System.currentTimeMillis() / 1000;
		sessions.put(user.key + ":" + user.num, user);
	}

	public synchronized void signOut(User user) {
		sessions.remove(user.key + ":" + user.num);
	}

	public synchronized boolean signedIn(User user) {
		return sessions.get(user.key + ":" + user.num) == user;
	}

	/** The user of the session that a Cookie header names, or null. */
	public synchronized User session(String cookie) {
		if (cookie == null) {
			return null;
		}
		String key = null;
		String num = null;
		for (String part : cookie.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals("UTMPKEY")) {
				key = kv[1];
			} else if (kv.length == 2 && kv[0].equals("UTMPNUM")) {
				num = kv[1];
			}
		}
		return sessions.get(key + ":" + num);
	}

	/** Stores a file served under BASE_URL at the returned path. */
	public synchronized String putFile(String name, byte[] data) {
		String path = "/files/" + nextId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(path, data);
		return path;
	}

	/** Stores a file served under BASE_URL at the given path (e.g. "/yimin/images/a.png"). */
	public synchronized void putFileAt(String path, byte[] data) {
		files.put(path, data);
	}

	/**
	 * Site mails, oldest first: JSON objects {mailId, from, to, title, text, time (Unix seconds),
	 * read (boolean)}; 0908 adds them, the user centre reads them. Each area in {@link #areas}
	 * that is a {@link MailWatcher} hears of a mail as it is added.
	 */
	public final java.util.List<JSONObject> mails = new java.util.ArrayList<JSONObject>() {
		@Override
		public boolean add(JSONObject mail) {
			super.add(mail);
			for (Object area : areas.values()) {
				if (area instanceof MailWatcher) {
					((MailWatcher) area).mailed(mail);
				}
			}
			return true;
		}
	};

	/** An area that acts on each new site mail (the user centre tells the recipient). */
	public interface MailWatcher {
		void mailed(JSONObject mail);
	}

	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	public static JSONObject session(User user) throws Exception {
		JSONObject data = new JSONObject();
		data.put("UTMPUSERID", user.name);
		data.put("UTMPKEY", user.key);
		data.put("UTMPNUM", user.num);
		data.put("LOGINTIME", user.loginTime);
		return data;
	}
}

// Part of the stand-in backend (see StandInServer): accounts and sessions: log in and out,
// third-party identities, registration by phone or e-mail, password recovery and change.
// Codes sent "by SMS" or "by e-mail" go to an outbox that stands in for those services.
package com.talmeria.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talmeria.server.StandInServer.Call;
import com.talmeria.server.StandInServer.Handler;
import com.talmeria.server.StandInServer.Refusal;
import com.talmeria.server.State.User;

public class AccountArea {

	/** The password of an account made for a third-party identity, until its owner sets one. */
	static final String INITIAL_PASSWORD = "!@#$%";
	private static final String NAME = "[a-zA-Z][a-zA-Z_]*\\d*";
	private static final String MAIL = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";

	private final State state;
	private final Random random = new Random();
	/** Codes sent and not yet used, by purpose and address ("phone:138...", "reset:alice"...). */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** The last text sent to each phone number or e-mail address. */
	private final Map<String, String> outbox = new HashMap<String, String>();

	AccountArea(State state) {
		this.state = state;
		state.areas.put("account", this);
	}

	/** The last SMS or e-mail text the server sent to this phone number or address, or null. */
	public synchronized String lastMessageTo(String address) {
		return outbox.get(address);
	}

	void register(Map<String, Handler> bbs) {
		// 0601: log in with user name and password; data is an array even when it fails.
		bbs.put("0601", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String name = call.msg.optString("username");
				User user = find(name);
				JSONObject answer = new JSONObject();
				JSONObject row = new JSONObject();
				if (user == null || !user.password.equals(call.msg.optString("password"))) {
					row.put("loginResult", "2");
					row.put("loginFailCode", "1");
					row.put("faileDesc", "用户名或密码错误");
				} else if (onlineElsewhere(user, call.msg.optString("device_id"))
						&& !"yes".equals(call.msg.optString("kickmulti"))) {
					// no loginResult: the app offers to log in anyway, which kicks the other device
					row.put("loginFailCode", "4");
					row.put("faileDesc", "该帐号已在其他设备登录，是否强制登录？");
				} else {
					open(user, call.msg.optString("device_id"));
					row = State.session(user);
					row.put("loginResult", "1");
					profile(user, answer, row);
				}
				answer.put("username", user == null ? name : user.name);
				answer.put("data", new JSONArray().put(row));
				return answer;
			}
		});

		// 0603: log out: ends the session the cookie names.
		bbs.put("0603", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				JSONObject row = new JSONObject();
				if (call.user == null) {
					row.put("logoutResult", "2");
					row.put("faileDesc", "您还没有登录");
				} else {
					state.signOut(call.user);
					row.put("logoutResult", "1");
				}
				return new JSONObject().put("data", new JSONArray().put(row));
			}
		});

		// 1201: is this third-party identity bound? 7 no, 1 yes (logged in), 2 in use elsewhere.
		bbs.put("1201", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				User user = owner(call.msg.optString("UUID"));
				if (user == null) {
					return result("7");
				}
				if (onlineElsewhere(user, call.msg.optString("device_id"))) {
					return result("2");
				}
				return loggedIn(user, call.msg.optString("device_id"));
			}
		});

		// 1202: a new account for an unbound identity: name and e-mail as 1208 checks them.
		bbs.put("1202", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String uuid = call.msg.optString("UUID");
				if (uuid.length() == 0 || owner(uuid) != null) {
					return result("4");
				}
				String name = call.msg.optString("userName");
				String mail = call.msg.optString("mail");
				String check = checkName(name);
				if (check == null) {
					check = checkMail(mail);
				}
				if ("10".equals(check)) {
					return result("9");
				}
				if (check != null) {
					return failed(check, "用户名或邮箱不可用");
				}
				User user = add(name, INITIAL_PASSWORD, mail);
				user.initialPassword = true;
				user.identities.put(uuid, call.msg.optString("type"));
				return loggedIn(user, call.msg.optString("device_id"));
			}
		});

		// 1203: bind an identity to an existing account, by its name and password.
		bbs.put("1203", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String uuid = call.msg.optString("UUID");
				User user = find(call.msg.optString("userName"));
				if (user == null || !user.password.equals(call.msg.optString("passWord"))) {
					return failed("3", "用户名或密码错误");
				}
				User owner = owner(uuid);
				if (uuid.length() == 0 || (owner != null && owner != user)) {
					return failed("4", "该第三方帐号已绑定其他用户");
				}
				if (onlineElsewhere(user, "")) {
					return result("2");
				}
				user.identities.put(uuid, call.msg.optString("type"));
				return loggedIn(user, "");
			}
		});

		// 1204: the identities bound to the signed-in account, each with its type and UUID.
		bbs.put("1204", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				JSONArray data = new JSONArray();
				for (Map.Entry<String, String> identity : call.needUser().identities.entrySet()) {
					data.put(new JSONObject().put("type", identity.getValue()).put("UUID",
							identity.getKey()));
				}
				return result("1").put("data", data);
			}
		});

		// 1205: bind an identity to the signed-in account: 1 done, 2 no identity, 5 an identity
		// of that type is bound already, 6 the identity belongs to another account.
		bbs.put("1205", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				User user = call.needUser();
				String uuid = call.msg.optString("UUID");
				String type = call.msg.optString("type");
				User owner = owner(uuid);
				if (uuid.length() == 0) {
					return result("2");
				} else if (owner != null && owner != user) {
					return result("6");
				} else if (user.identities.containsValue(type)) {
					return result("5");
				}
				user.identities.put(uuid, type);
				return result("1");
			}
		});

		// 1207: unbind the signed-in account's identity of a type: 1 done, 5 none is bound.
		bbs.put("1207", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				User user = call.needUser();
				if (!user.identities.values().remove(call.msg.optString("type"))) {
					return result("5");
				}
				return result("1");
			}
		});

		// 1208: may this name and e-mail be registered? 1 yes; 7 name taken; 4, 5, 6 name too
		// short, too long, not letters then digits; 9 e-mail invalid; 10 e-mail taken.
		bbs.put("1208", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String check = checkName(call.msg.optString("userName"));
				if (check == null) {
					check = checkMail(call.msg.optString("mail"));
				}
				return check == null ? result("1") : failed(check, "用户名或邮箱不可用");
			}
		});

		// 100003: change the password of the logged-in user: 1 done, 2 wrong old password,
		// 3 new password not allowed, 100 not logged in.
		bbs.put("100003", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return result("100").put("exception_desc", "登录已失效，请重新登录");
				}
				if (!call.user.password.equals(call.msg.optString("oldpasswd"))) {
					return result("2");
				}
				String password = call.msg.optString("newpasswd");
				if (password.length() < 6 || password.length() > 18) {
					return result("3");
				}
				call.user.password = password;
				call.user.initialPassword = false;
				return result("1");
			}
		});

		// 100005: e-mail registration, step 1: a six-digit code is mailed to the address.
		bbs.put("100005", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String mail = call.msg.optString("mail");
				String check = checkMail(mail);
				if (check != null) {
					return failed(check, "9".equals(check) ? "邮箱格式不正确" : "该邮箱已被注册");
				}
				send("mail:" + mail.toLowerCase(), mail, digits(6), "您的注册验证码是 %s");
				return result("1");
			}
		});

		// 100007: e-mail registration, step 2: the mailed code, user name and password.
		bbs.put("100007", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String mail = call.msg.optString("mail");
				if (!sent("mail:" + mail.toLowerCase(), call.msg.optString("code"))) {
					return failed("3", "验证码错误");
				}
				String name = call.msg.optString("userId");
				String check = checkName(name);
				if (check == null) {
					check = checkMail(mail);
				}
				if (check != null) {
					return failed(check, "7".equals(check) ? "该用户名已经被使用"
							: "10".equals(check) ? "该邮箱已被注册" : "用户名须以字母开头，3-12位");
				}
				String password = call.msg.optString("password");
				if (password.length() < 6 || password.length() > 18) {
					return failed("6", "密码须为6-18位");
				}
				spend("mail:" + mail.toLowerCase());
				add(name, password, mail);
				return result("1");
			}
		});

		// 100012: password by e-mail. Without verify: name and e-mail must match, a ten-character
		// code is mailed. With verify: a new password is set and mailed.
		bbs.put("100012", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				User user = find(call.msg.optString("userid"));
				String mail = call.msg.optString("mail");
				if (user == null || !user.email.equalsIgnoreCase(mail)) {
					return result("2").put("resultDesc", "用户名与注册邮箱不匹配");
				}
				if (!call.msg.has("verify")) {
					send("reset:" + user.name, user.email, letters(10), "您的找回密码验证码是 %s");
					return result("1");
				}
				if (!sent("reset:" + user.name, call.msg.optString("verify"))) {
					return result("3").put("resultDesc", "验证码错误或已失效");
				}
				spend("reset:" + user.name);
				user.password = send(null, user.email, letters(8), "您的新密码是 %s");
				user.initialPassword = false;
				return result("1");
			}
		});

		// 100021: phone accounts. type 0: registration code for a new number; 1: register the
		// number (after its code) with name, password and e-mail; 2: code for a registered
		// number; 3: new password for that number (after its code). The code goes back in
		// "verify", as the app compares it itself.
		bbs.put("100021", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String phone = call.msg.optString("phone_num");
				int type = call.msg.optInt("type", -1);
				if (!phone.matches("\\d{5,15}")) {
					return failed("11", "手机号码不正确");
				}
				User owner = ownerOfPhone(phone);
				if (type == 0) {
					if (owner != null) {
						return failed("11", "该手机号已注册，请直接登录");
					}
					String code = send("phone:" + phone, phone, digits(6), "您的注册验证码是 %s");
					return result("1").put("verify", code);
				} else if (type == 1) {
					return registerPhone(call.msg, phone, owner);
				} else if (type == 2) {
					if (owner == null) {
						return failed("11", "该手机号未注册");
					}
					String code = send("reset:" + phone, phone, digits(6), "您的找回密码验证码是 %s");
					return result("1").put("verify", code);
				} else if (type == 3) {
					if (owner == null || !sent("reset:" + phone, null)) {
						return failed("3", "请先获取验证码");
					}
					String password = call.msg.optString("passwd");
					if (password.length() < 6 || password.length() > 18) {
						return failed("6", "密码须为6-18位");
					}
					spend("reset:" + phone);
					owner.password = password;
					owner.initialPassword = false;
					return result("1");
				}
				throw new Refusal("0", "unknown type " + type);
			}
		});
	}

	/** 100021 type 1, with the codes UserSettingActivity tells apart. */
	private JSONObject registerPhone(JSONObject msg, String phone, User owner) throws Exception {
		if (owner != null || !sent("phone:" + phone, null)) {
			return failed("11", "手机号码未验证或已被占用");
		}
		String name = msg.optString("user_id");
		String check = checkName(name);
		if ("4".equals(check)) {
			return failed("2", "用户名至少为三个字母");
		} else if ("7".equals(check)) {
			return failed("4", "该用户名已经被使用");
		} else if (check != null) {
			return failed("31", "用户名须以字母开头，数字置后");
		}
		String password = msg.optString("passwd");
		if (password.length() > 39) {
			return failed("6", "密码太长");
		}
		String mail = msg.optString("email");
		if (checkMail(mail) != null) {
			return failed("19", "邮件地址非法或已被占用");
		}
		spend("phone:" + phone);
		User user = add(name, password, mail);
		user.phone = phone;
		user.areaCode = msg.optString("area_code");
		return result("1");
	}

	/** Null when the name may be registered, else the 1208 code. */
	private String checkName(String name) {
		if (name.length() < 3) {
			return "4";
		} else if (name.length() > 12) {
			return "5";
		} else if (!name.matches(NAME)) {
			return "6";
		} else if (find(name) != null) {
			return "7";
		}
		return null;
	}

	/** Null when the address may be registered, else the 1208 code. */
	private String checkMail(String mail) {
		if (!mail.matches(MAIL)) {
			return "9";
		}
		for (User user : state.users.values()) {
			if (user.email.equalsIgnoreCase(mail)) {
				return "10";
			}
		}
		return null;
	}

	private User add(String name, String password, String mail) {
		User user = new User();
		user.name = name;
		user.password = password;
		user.email = mail;
		user.nickname = name;
		state.users.put(name, user);
		return user;
	}

	/** User names are not case-sensitive. */
	private User find(String name) {
		for (User user : state.users.values()) {
			if (user.name.equalsIgnoreCase(name)) {
				return user;
			}
		}
		return null;
	}

	private User owner(String uuid) {
		for (User user : state.users.values()) {
			if (user.identities.containsKey(uuid)) {
				return user;
			}
		}
		return null;
	}

	private User ownerOfPhone(String phone) {
		for (User user : state.users.values()) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	/** The user has a session opened from another device. */
	private boolean onlineElsewhere(User user, String device) {
		return state.signedIn(user) && !user.device.equals(device);
	}

	private void open(User user, String device) {
		user.device = device;
		state.signIn(user);
	}

	/** The answer of 1201, 1202 and 1203 that logs the user in: data is an object. */
	private JSONObject loggedIn(User user, String device) throws Exception {
		open(user, device);
		JSONObject row = State.session(user);
		row.put("lOGINTIME", row.remove("LOGINTIME"));
		JSONObject answer = result("1");
		profile(user, answer, row);
		return answer.put("data", row);
	}

	private void profile(User user, JSONObject answer, JSONObject row) throws Exception {
		row.put("headimgURL", user.headImage);
		row.put("nickName", user.nickname);
		row.put("modifyKeyF", user.initialPassword ? "N" : "Y");
		for (Object area : state.areas.values()) {
			if (area instanceof State.Profile) {
				((State.Profile) area).describe(user, answer, row);
			}
		}
	}

	/** Sends a text with the code to an address; keeps the code under key unless key is null. */
	private synchronized String send(String key, String address, String code, String text) {
		if (key != null) {
			codes.put(key, code);
		}
		outbox.put(address, String.format(text, code));
		return code;
	}

	/** A code was sent under key and not used yet, and it is the given one (any, for null). */
	private synchronized boolean sent(String key, String code) {
		String sent = codes.get(key);
		return sent != null && (code == null || sent.equalsIgnoreCase(code.trim()));
	}

	/** The code kept under key is used up. */
	private synchronized void spend(String key) {
		codes.remove(key);
	}

	private String digits(int n) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// no leading zero: the e-mail code travels as a number
			code.append(i == 0 ? 1 + random.nextInt(9) : random.nextInt(10));
		}
		return code.toString();
	}

	private String letters(int n) {
		String chars = "ABCDEFGHJKMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < n; i++) {
			code.append(chars.charAt(random.nextInt(chars.length())));
		}
		return code.toString();
	}

	private static JSONObject result(String code) throws Exception {
		return new JSONObject().put("result", code);
	}

	private static JSONObject failed(String code, String text) throws Exception {
		return result(code).put("failDesc", text);
	}
}

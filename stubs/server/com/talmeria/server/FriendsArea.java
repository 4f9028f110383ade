// Part of the stand-in backend (see StandInServer): friends and users: profiles, follow, friend requests, blacklist, reports, online users.
package com.talmeria.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talmeria.server.StandInServer.Call;
import com.talmeria.server.StandInServer.Handler;
import com.talmeria.server.StandInServer.NotMine;
import com.talmeria.server.StandInServer.Refusal;

/**
 * Holds who follows whom, each user's friend list and blacklist, the friend requests that wait
 * for an answer and the reports. Other areas reach it as state.areas.get("friends"): the chat
 * area answers the requests (08036 / 08033) through requestsTo and answer.
 */
public class FriendsArea {

	/** A friend request; status "N" waits for the other user, "Y" accepted, "R" refused. */
	public static class Request {
		public final int id;
		public final String from;
		public final String to;
		public final String reason;
		public final long time;
		public String status = "N";

		Request(int id, String from, String to, String reason) {
			this.id = id;
			this.from = from;
			this.to = to;
			this.reason = reason;
			this.time = System.currentTimeMillis();
		}
	}

	/** A report of one user by another. */
	public static class Report {
		public final String reporter;
		public final String reported;
		public final String description;
		public final long time = System.currentTimeMillis();

		Report(String reporter, String reported, String description) {
			this.reporter = reporter;
			this.reported = reported;
			this.description = description;
		}
	}

	private static final int NICKNAME_MAX = 20;

	private final State state;
	/** Seeded profile values by user name (identity, experience, counts, coins, signature). */
	private final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();
	/** Names each user follows. */
	private final Map<String, Set<String>> following = new HashMap<String, Set<String>>();
	/** Each user's friend list: friend name to the time it was added. */
	private final Map<String, Map<String, Long>> friends = new HashMap<String, Map<String, Long>>();
	/** Each user's blacklist: name to the time it was added. */
	private final Map<String, Map<String, Long>> blacklist = new HashMap<String, Map<String, Long>>();
	public final List<Request> requests = new ArrayList<Request>();
	public final List<Report> reports = new ArrayList<Report>();

	FriendsArea(State state) {
		this.state = state;
		state.areas.put("friends", this);
		JSONObject seed = state.seed.optJSONObject("friends");
		if (seed == null) {
			seed = new JSONObject();
		}
		JSONObject list = seed.optJSONObject("profiles");
		for (Iterator<String> it = list == null ? null : list.keys(); it != null && it.hasNext();) {
			String name = it.next();
			profiles.put(name, list.optJSONObject(name));
		}
		long now = System.currentTimeMillis();
		seedNames(seed.optJSONObject("follows"), following, null, now);
		seedNames(seed.optJSONObject("friends"), null, friends, now);
		seedNames(seed.optJSONObject("blacklist"), null, blacklist, now);
	}

	private static void seedNames(JSONObject lists, Map<String, Set<String>> sets,
			Map<String, Map<String, Long>> dated, long now) {
		for (Iterator<String> it = lists == null ? null : lists.keys(); it != null && it.hasNext();) {
			String owner = it.next();
			JSONArray names = lists.optJSONArray(owner);
			for (int i = 0; names != null && i < names.length(); i++) {
				if (sets != null) {
					set(sets, owner).add(names.optString(i));
				} else {
					dated(dated, owner).put(names.optString(i), now);
				}
			}
		}
	}

	void register(Map<String, Handler> codes) {
		// 0604: a user's profile, with my relation to that user when I am signed in.
		codes.put("0604", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return profile(call);
			}
		});
		// 08038 / 08039: follow / unfollow; friend_user_id is the numeral id.
		codes.put("08038", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return follow(call, true);
			}
		});
		codes.put("08039", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return follow(call, false);
			}
		});
		// 08035 / 08037: the users I follow / my followers.
		codes.put("08035", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return followList(call, true);
			}
		});
		codes.put("08037", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return followList(call, false);
			}
		});
		// 08031: a friend request with a reason; friend_user_id is the user name here.
		codes.put("08031", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return request(call);
			}
		});
		// 0803 / 0804: my friend list / my blacklist.
		codes.put("0803", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return list(call, friends);
			}
		});
		codes.put("0804", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return list(call, blacklist);
			}
		});
		// 08032: delete a friend (numFriendsId, the numeral id).
		codes.put("08032", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return deleteFriend(call);
			}
		});
		// 08041 / 08042: blacklist add (black_user_id) / remove (numBlackId; a name or numeral id).
		codes.put("08041", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return black(call, true);
			}
		});
		codes.put("08042", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return black(call, false);
			}
		});
		// 100022: report a user.
		codes.put("100022", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return report(call);
			}
		});
		// 08053: find a user by exact id.
		codes.put("08053", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return search(call);
			}
		});
		// 0006: online counts; 0005: a page of the users with a live session.
		codes.put("0006", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return onlineCount();
			}
		});
		codes.put("0005", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return onlinePage(call);
			}
		});
		// 100003 carries the nickname beside the password fields: a call with only the nickname
		// changes it here; a password change is the account area's.
		codes.put("100003", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (!call.msg.has("nickname") || call.msg.has("oldpasswd") || call.msg.has("newpasswd")) {
					throw new NotMine();
				}
				return nickname(call);
			}
		});
		// 100023 uploads an image: without img_type it is my avatar (LogicProxy.sendUserImage);
		// img_type "club" is a club's logo, the club area's.
		codes.put("100023", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.msg.optString("img_type").length() > 0) {
					throw new NotMine();
				}
				return avatar(call);
			}
		});
	}

	// ---- answers

	private synchronized JSONObject profile(Call call) throws Exception {
		State.User user = find(call.msg.optString("userid"));
		if (user == null) {
			throw new Refusal("7", "该用户不存在");
		}
		JSONObject p = profileOf(user.name);
		String me = call.user == null ? null : call.user.name;
		boolean online = state.signedIn(user);
		JSONObject row = new JSONObject();
		row.put("headimgURL", headUrl(user));
		row.put("headUrl", user.headImage);
		row.put("nickname", user.nickname);
		row.put("shenf", p.optString("shenf"));
		row.put("jingyz", p.optInt("jingyz"));
		row.put("jingyjb", p.optString("jingyjb"));
		row.put("numlogins", p.optInt("numlogins"));
		row.put("numposts", p.optInt("numposts"));
		row.put("weib", p.optString("weib"));
		row.put("keyongwb", p.optString("keyongwb"));
		row.put("biaoxz", p.optInt("biaoxz"));
		row.put("shengml", p.optInt("shengml"));
		row.put("shuomd", p.optString("shuomd"));
		row.put("numeral_user_id", String.valueOf(user.numId));
		row.put("isfriend", flag(me != null && dated(friends, me).containsKey(user.name)));
		row.put("isfuns", flag(me != null && set(following, me).contains(user.name)));
		row.put("isblack", flag(me != null && dated(blacklist, me).containsKey(user.name)));
		row.put("zaixzt", online ? "目前在站上\n已在线" + idleMinutes(user) + "分钟" : "目前不在站上");
		row.put("shangcdl", user.loginTime > 0 ? time(user.loginTime * 1000) : "从未登录");
		row.put("lixsj", online ? "在线中" : user.loginTime > 0 ? "不详" : "从未登录");
		return ok(new JSONArray().put(row));
	}

	private synchronized JSONObject follow(Call call, boolean add) throws Exception {
		State.User me = me(call);
		State.User other = target(call.msg.optString("friend_user_id"));
		if (other == me) {
			throw new Refusal("2", "不能关注自己");
		}
		Set<String> mine = set(following, me.name);
		if (add && !mine.add(other.name)) {
			throw new Refusal("2", "您已关注该用户");
		}
		if (!add && !mine.remove(other.name)) {
			throw new Refusal("2", "您未关注该用户");
		}
		return ok(null);
	}

	private synchronized JSONObject followList(Call call, boolean mine) throws Exception {
		State.User me = me(call);
		JSONArray data = new JSONArray();
		for (State.User user : state.users.values()) {
			boolean listed = mine ? set(following, me.name).contains(user.name)
					: set(following, user.name).contains(me.name);
			if (!listed) {
				continue;
			}
			JSONObject row = userRow(user);
			if (mine) {
				row.put("type", "1");
				row.put("is_friend", flag(dated(friends, me.name).containsKey(user.name)));
			} else {
				// type "1": I follow this fan back.
				row.put("type", set(following, me.name).contains(user.name) ? "1" : "0");
			}
			data.put(row);
		}
		return ok(data);
	}

	private synchronized JSONObject request(Call call) throws Exception {
		State.User me = me(call);
		State.User other = target(call.msg.optString("friend_user_id"));
		String reason = call.msg.optString("app_reason").trim();
		if (other == me) {
			throw new Refusal("2", "不能添加自己为好友");
		}
		if (reason.length() == 0) {
			throw new Refusal("2", "好友申请理由不能为空");
		}
		if (dated(friends, me.name).containsKey(other.name)) {
			throw new Refusal("2", "对方已经是您的好友");
		}
		if (dated(blacklist, other.name).containsKey(me.name)) {
			throw new Refusal("2", "对方拒绝接受您的好友申请");
		}
		if (pending(me.name, other.name) != null) {
			throw new Refusal("2", "您已发送过好友申请，请等待对方验证");
		}
		requests.add(new Request(state.nextId(), me.name, other.name, reason));
		return ok(null);
	}

	private synchronized JSONObject list(Call call, Map<String, Map<String, Long>> lists)
			throws Exception {
		State.User me = me(call);
		JSONArray data = new JSONArray();
		for (Map.Entry<String, Long> e : dated(lists, me.name).entrySet()) {
			State.User user = state.users.get(e.getKey());
			if (user == null) {
				continue;
			}
			JSONObject row = userRow(user);
			row.put("add_date", time(e.getValue()));
			if (lists == friends) {
				Request r = lastRequest(me.name, user.name);
				row.put("is_friend", "1");
				row.put("is_each", flag(dated(friends, user.name).containsKey(me.name)));
				row.put("is_show", "Y");
				row.put("app_reason", r == null ? "" : r.reason);
				row.put("type", "0");
			}
			data.put(row);
		}
		return ok(data);
	}

	private synchronized JSONObject deleteFriend(Call call) throws Exception {
		State.User me = me(call);
		State.User other = target(call.msg.optString("numFriendsId"));
		if (dated(friends, me.name).remove(other.name) == null) {
			throw new Refusal("2", "对方不是您的好友");
		}
		return ok(null);
	}

	private synchronized JSONObject black(Call call, boolean add) throws Exception {
		State.User me = me(call);
		State.User other = target(call.msg.optString(add ? "black_user_id" : "numBlackId"));
		Map<String, Long> mine = dated(blacklist, me.name);
		if (add) {
			if (other == me) {
				throw new Refusal("2", "不能将自己加入黑名单");
			}
			if (mine.containsKey(other.name)) {
				throw new Refusal("2", "该用户已在黑名单中");
			}
			mine.put(other.name, System.currentTimeMillis());
			// a blacklisted user leaves my friend list
			dated(friends, me.name).remove(other.name);
		} else if (mine.remove(other.name) == null) {
			throw new Refusal("2", "该用户不在黑名单中");
		}
		return ok(null);
	}

	private synchronized JSONObject report(Call call) throws Exception {
		State.User me = me(call);
		State.User other = target(call.msg.optString("reported"));
		String description = call.msg.optString("description").trim();
		if (other == me) {
			throw new Refusal("2", "不能举报自己");
		}
		if (description.length() == 0) {
			throw new Refusal("2", "请输入举报理由");
		}
		reports.add(new Report(me.name, other.name, description));
		return ok(null);
	}

	private synchronized JSONObject search(Call call) throws Exception {
		String key = call.msg.optString("key").trim();
		JSONArray data = new JSONArray();
		for (State.User user : state.users.values()) {
			if (key.length() > 0 && user.name.equalsIgnoreCase(key)) {
				JSONObject row = new JSONObject();
				row.put("user_id", user.name);
				row.put("user_status", flag(state.signedIn(user)));
				row.put("headimgURL", headUrl(user));
				row.put("numUserId", String.valueOf(user.numId));
				data.put(row);
			}
		}
		return ok(data);
	}

	private synchronized JSONObject onlineCount() throws Exception {
		int online = online().size();
		// jyNum is the dating site's count, a site the stand-in doesn't have.
		JSONArray data = new JSONArray();
		data.put(new JSONObject().put("onlineNum", online).put("jyNum", 0));
		data.put(new JSONObject().put("onlineNum", online));
		return ok(data);
	}

	private synchronized JSONObject onlinePage(Call call) throws Exception {
		List<State.User> online = online();
		int from = Math.max(0, call.msg.optInt("from"));
		int num = call.msg.optInt("num", 100);
		JSONArray data = new JSONArray();
		for (int i = from; i < online.size() && i < from + num; i++) {
			State.User user = online.get(i);
			JSONObject row = new JSONObject();
			row.put("userid", user.name);
			row.put("username", user.nickname.length() == 0 ? "null" : user.nickname);
			row.put("idle", String.valueOf(idleMinutes(user)));
			data.put(row);
		}
		return ok(data);
	}

	private synchronized JSONObject nickname(Call call) throws Exception {
		State.User me = me(call);
		String nick = call.msg.optString("nickname").trim();
		if (nick.length() == 0) {
			throw new Refusal("2", "昵称不能为空");
		}
		if (nick.length() > NICKNAME_MAX) {
			throw new Refusal("2", "昵称不能超过" + NICKNAME_MAX + "个字");
		}
		me.nickname = nick;
		return ok(null);
	}

	private synchronized JSONObject avatar(Call call) throws Exception {
		State.User me = me(call);
		if (call.files.isEmpty()) {
			throw new Refusal("2", "没有收到头像图片");
		}
		String part = call.files.keySet().iterator().next();
		byte[] bytes = call.files.get(part);
		if (bytes.length == 0) {
			throw new Refusal("2", "头像图片是空的");
		}
		String name = call.fileNames.get(part);
		me.headImage = state.putFile("head_" + me.name + "_" + (name == null ? "head.jpg" : name), bytes);
		JSONObject answer = ok(null);
		answer.put("headimgURL", headUrl(me));
		return answer;
	}

	// ---- for the other areas

	/** The friend requests sent to a user, newest last. */
	public synchronized List<Request> requestsTo(String name) {
		List<Request> list = new ArrayList<Request>();
		for (Request r : requests) {
			if (r.to.equals(name)) {
				list.add(r);
			}
		}
		return list;
	}

	/** Answers a waiting request; accepting puts each user on the other's friend list. */
	public synchronized void answer(Request request, boolean accept) {
		request.status = accept ? "Y" : "R";
		if (accept) {
			long now = System.currentTimeMillis();
			dated(friends, request.from).put(request.to, now);
			dated(friends, request.to).put(request.from, now);
		}
	}

	/** The names a user follows (the user centre's counts read these lists). */
	public synchronized List<String> followed(String name) {
		return new ArrayList<String>(set(following, name));
	}

	/** The names that follow a user. */
	public synchronized List<String> fans(String name) {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, Set<String>> e : following.entrySet()) {
			if (e.getValue().contains(name)) {
				list.add(e.getKey());
			}
		}
		return list;
	}

	/** The names on a user's friend list / blacklist. */
	public synchronized List<String> friendsOf(String name) {
		return new ArrayList<String>(dated(friends, name).keySet());
	}

	public synchronized List<String> blacklistOf(String name) {
		return new ArrayList<String>(dated(blacklist, name).keySet());
	}

	public synchronized boolean isFriend(String owner, String name) {
		return dated(friends, owner).containsKey(name);
	}

	public synchronized boolean isBlack(String owner, String name) {
		return dated(blacklist, owner).containsKey(name);
	}

	public synchronized boolean follows(String follower, String name) {
		return set(following, follower).contains(name);
	}

	// ---- helpers

	/** The signed-in user; a guest gets "100", which the friend screens take as "log in again". */
	private static State.User me(Call call) throws Refusal {
		if (call.user == null) {
			throw new Refusal("100", "登录超时，请重新登录");
		}
		return call.user;
	}

	/** A user named by name or by numeral id (the app sends either, see the codes above). */
	private State.User find(String id) {
		State.User user = state.users.get(id);
		if (user != null || id.length() == 0) {
			return user;
		}
		for (State.User u : state.users.values()) {
			if (String.valueOf(u.numId).equals(id)) {
				return u;
			}
		}
		return null;
	}

	private State.User target(String id) throws Refusal {
		State.User user = find(id);
		if (user == null) {
			throw new Refusal("2", "该用户不存在");
		}
		return user;
	}

	private Request pending(String from, String to) {
		for (Request r : requests) {
			if (r.from.equals(from) && r.to.equals(to) && "N".equals(r.status)) {
				return r;
			}
		}
		return null;
	}

	private Request lastRequest(String a, String b) {
		Request last = null;
		for (Request r : requests) {
			if ((r.from.equals(a) && r.to.equals(b)) || (r.from.equals(b) && r.to.equals(a))) {
				last = r;
			}
		}
		return last;
	}

	private List<State.User> online() {
		List<State.User> list = new ArrayList<State.User>();
		for (State.User user : state.users.values()) {
			if (state.signedIn(user)) {
				list.add(user);
			}
		}
		return list;
	}

	/** The row of one user in the follow, friend and blacklist lists. */
	private JSONObject userRow(State.User user) throws Exception {
		JSONObject row = new JSONObject();
		row.put("user_id", user.name);
		row.put("num_user_id", String.valueOf(user.numId));
		row.put("headimgURL", headUrl(user));
		row.put("headimgFlag", "1");
		row.put("user_status", flag(state.signedIn(user)));
		row.put("expr", String.valueOf(profileOf(user.name).optInt("jingyz")));
		row.put("is_approve", "Y");
		row.put("add_date", "");
		return row;
	}

	private JSONObject profileOf(String name) {
		JSONObject p = profiles.get(name);
		return p == null ? new JSONObject() : p;
	}

	/** The avatar as a full URL under the server's root, "" for none. */
	private String headUrl(State.User user) {
		return user.headImage.length() == 0 ? "" : state.baseUrl + user.headImage;
	}

	private static long idleMinutes(State.User user) {
		return Math.max(0, (System.currentTimeMillis() / 1000 - user.loginTime) / 60);
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private static JSONObject ok(JSONArray data) throws Exception {
		JSONObject answer = new JSONObject();
		answer.put("result", "1");
		if (data != null) {
			answer.put("data", data);
		}
		return answer;
	}

	private static Set<String> set(Map<String, Set<String>> map, String owner) {
		Set<String> set = map.get(owner);
		if (set == null) {
			set = new LinkedHashSet<String>();
			map.put(owner, set);
		}
		return set;
	}

	private static Map<String, Long> dated(Map<String, Map<String, Long>> map, String owner) {
		Map<String, Long> m = map.get(owner);
		if (m == null) {
			m = new LinkedHashMap<String, Long>();
			map.put(owner, m);
		}
		return m;
	}
}

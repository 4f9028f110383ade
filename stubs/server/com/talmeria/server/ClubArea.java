// Part of the stand-in backend (see StandInServer): clubs: hub, categories, membership, management, invitations, bans.
// Clubs, their members, applications, invitations, bans and threads are kept here; other areas read
// them through state.areas.get("club") (clubs(), club(enName), threadsBy(user)). A change that the
// app shows as a club notice (chat message type 33: an application, an invitation, an answer, a
// removal) goes to the user through the chat area's notice(), and is kept in notices too.
package com.talmeria.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talmeria.server.StandInServer.Call;
import com.talmeria.server.StandInServer.Handler;
import com.talmeria.server.StandInServer.Refusal;

/**
 * Keeps clubs in memory and answers the app's club request codes. The constructor fills the
 * category labels and the club list from the seed's "club" object, and register() maps request
 * codes to handlers that read and change that state, most of them inside a lock on the area
 * object, the same lock that clubs(), club() and threadsBy() take. A club's posts sit in one list:
 * a thread is the posts that share a groupId, and its first post is the one whose id equals that
 * groupId, which is why deleting that post removes the whole thread. Clubs, posts and requests get
 * their ids from state.nextId(). Times are kept in seconds and shown as "yyyy-MM-dd HH:mm:ss".
 * List answers are cut by page(), which takes a start index and a count.
 */
public class ClubArea {

	/** A club. type 0 private (members only) / 1 public; joinWay 0 forbidden, 1 apply, 2 direct. */
	public static class Club {
		public int id;
		public String enName;
		public String cnName;
		public String desc = "";
		public int group;
		public int type;
		public int joinWay;
		/** "0"/"1" approved, "2" not approved, "3" refused. */
		public String approval = "1";
		public String owner;
		public final List<String> deputies = new ArrayList<String>();
		public final Map<String, Member> members = new LinkedHashMap<String, Member>();
		public final Map<String, Request> applications = new LinkedHashMap<String, Request>();
		public final List<Request> invitations = new ArrayList<Request>();
		public String logo = "";
		public long created;
		public final List<Post> posts = new ArrayList<Post>();
	}

	public static class Member {
		public String name;
		public long joined;
		public boolean banned;
		public long banTime;
		public String banDays = "";
		public String banReason = "";
	}

	/** An application (from the applicant) or an invitation (to the invitee); status R, Y or N. */
	public static class Request {
		public int id;
		public String user;
		public String from;
		public String text = "";
		public long time;
		public String status = "R";
	}

	/** A post of a club thread; groupId is the id of the thread's first post. */
	public static class Post {
		public int id;
		public int groupId;
		public int clubId;
		public String title;
		public String author;
		public String body;
		public long time;
		public int top;
		public int reads;
	}

	static final String OWNER = "俱乐部版主";
	static final String DEPUTY = "俱乐部版副";
	static final String MEMBER = "正式成员";
	private static final int MAX_DEPUTIES = 4;
	private static final int MAX_OWNED = 3;
	private static final Pattern EN_NAME = Pattern.compile("[a-zA-Z]{1}[a-zA-Z_]*\\d*");
	private static final Pattern IMAGE = Pattern.compile(
			"v?(http\\S+\\.(jpg|png|jpeg|bmp|pcx|gif))", Pattern.CASE_INSENSITIVE);

	private final State state;
	private final Map<String, String> groups = new LinkedHashMap<String, String>();
	private final List<Club> clubs = new ArrayList<Club>();
	/** Club notices (chat message type 33) in the order they were made. */
	public final List<JSONObject> notices = new ArrayList<JSONObject>();

	ClubArea(State state) {
		this.state = state;
		state.areas.put("club", this);
		try {
			seed(state.seed.optJSONObject("club"));
		} catch (Exception e) {
			throw new IllegalStateException("club seed", e);
		}
	}

	public synchronized List<Club> clubs() {
		return new ArrayList<Club>(clubs);
	}

	public synchronized Club club(String enName) {
		for (Club c : clubs) {
			if (c.enName.equalsIgnoreCase(enName == null ? "" : enName.trim())) {
				return c;
			}
		}
		return null;
	}

	/** The posts a user wrote in any club, newest first. */
	public synchronized List<Post> threadsBy(String user) {
		List<Post> list = new ArrayList<Post>();
		for (Club c : clubs) {
			for (Post p : c.posts) {
				if (p.author.equals(user)) {
					list.add(p);
				}
			}
		}
		Collections.sort(list, new Comparator<Post>() {
			public int compare(Post a, Post b) {
				return Long.compare(b.time, a.time);
			}
		});
		return list;
	}

	/** The Chinese label of a category id, as the app's category grid names it. */
	public String groupLabel(int group) {
		String label = groups.get(String.valueOf(group));
		return label == null ? "" : label;
	}

	private void seed(JSONObject seed) throws Exception {
		if (seed == null) {
			return;
		}
		JSONObject g = seed.optJSONObject("groups");
		if (g != null) {
			for (java.util.Iterator<String> keys = g.keys(); keys.hasNext();) {
				String key = keys.next();
				groups.put(key, g.getString(key));
			}
		}
		JSONArray list = seed.optJSONArray("clubs");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject s = list.getJSONObject(i);
			Club c = new Club();
			c.id = s.getInt("id");
			c.enName = s.getString("enName");
			c.cnName = s.getString("cnName");
			c.desc = s.optString("desc");
			c.group = s.getInt("group");
			c.type = s.getInt("type");
			c.joinWay = s.optInt("joinWay", c.type == 1 ? 2 : 1);
			c.approval = s.optString("approval", "1");
			c.owner = s.getString("owner");
			c.created = time(s.optString("created"));
			addMember(c, c.owner, c.created);
			JSONArray names = s.optJSONArray("deputies");
			for (int j = 0; names != null && j < names.length(); j++) {
				addMember(c, names.getString(j), c.created);
				c.deputies.add(names.getString(j));
			}
			names = s.optJSONArray("members");
			for (int j = 0; names != null && j < names.length(); j++) {
				addMember(c, names.getString(j), c.created + 3600 * (j + 1));
			}
			JSONArray bans = s.optJSONArray("bans");
			for (int j = 0; bans != null && j < bans.length(); j++) {
				JSONObject b = bans.getJSONObject(j);
				Member m = c.members.get(b.getString("user"));
				m.banned = true;
				m.banTime = time(b.optString("time"));
				m.banDays = b.optString("days", "7");
				m.banReason = b.optString("reason");
			}
			JSONArray apps = s.optJSONArray("applications");
			for (int j = 0; apps != null && j < apps.length(); j++) {
				JSONObject a = apps.getJSONObject(j);
				Request r = new Request();
				r.id = state.nextId();
				r.user = a.getString("user");
				r.text = a.optString("text");
				r.time = time(a.optString("time"));
				c.applications.put(r.user, r);
			}
			JSONArray threads = s.optJSONArray("threads");
			for (int j = 0; threads != null && j < threads.length(); j++) {
				JSONObject t = threads.getJSONObject(j);
				Post first = post(c, 0, t.getString("title"), t.getString("author"),
						t.getString("body"), time(t.optString("time")));
				first.top = t.optInt("top");
				first.reads = t.optInt("reads");
				JSONArray replies = t.optJSONArray("replies");
				for (int k = 0; replies != null && k < replies.length(); k++) {
					JSONObject r = replies.getJSONObject(k);
					post(c, first.groupId, "Re: " + first.title, r.getString("author"),
							r.getString("body"), first.time + 600 * (k + 1));
				}
			}
			clubs.add(c);
		}
	}

	private static long time(String text) throws Exception {
		if (text == null || text.length() == 0) {
			return System.currentTimeMillis() / 1000;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text).getTime() / 1000;
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static void addMember(Club c, String name, long joined) {
		Member m = new Member();
		m.name = name;
		m.joined = joined;
		c.members.put(name, m);
	}

	private Post post(Club c, int groupId, String title, String author, String body, long time) {
		Post p = new Post();
		p.id = state.nextId();
		p.groupId = groupId == 0 ? p.id : groupId;
		p.clubId = c.id;
		p.title = title;
		p.author = author;
		p.body = body;
		p.time = time;
		c.posts.add(p);
		return p;
	}

	// ---------------------------------------------------------------- rules

	private static String name(Call call) {
		return call.user == null ? null : call.user.name;
	}

	private static boolean isMember(Club c, String user) {
		return user != null && c.members.containsKey(user);
	}

	private static boolean isManager(Club c, String user) {
		return user != null && (user.equals(c.owner) || c.deputies.contains(user));
	}

	/** 2 member, 1 applied and waiting, -2 neither. */
	private static int memberType(Club c, String user) {
		if (isMember(c, user)) {
			return 2;
		}
		Request r = user == null ? null : c.applications.get(user);
		return r != null && "R".equals(r.status) ? 1 : -2;
	}

	/** Public clubs are open to all; private ones to their members. */
	private static boolean mayVisit(Club c, String user) {
		return c.type == 1 || isMember(c, user);
	}

	private Club needClub(Call call, String key) throws Refusal {
		Club c = club(call.msg.optString(key));
		if (c == null) {
			throw new Refusal("0", "俱乐部不存在");
		}
		return c;
	}

	private static void needManager(Club c, String user) throws Refusal {
		if (!isManager(c, user)) {
			throw new Refusal("0", "您不是该俱乐部的管理员，无权操作");
		}
	}

	private List<Post> threads(Club c) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : c.posts) {
			if (p.id == p.groupId) {
				list.add(p);
			}
		}
		return list;
	}

	private List<Post> thread(Club c, int groupId) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : c.posts) {
			if (p.groupId == groupId) {
				list.add(p);
			}
		}
		return list;
	}

	private Post find(Club c, int id) {
		for (Post p : c.posts) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	private long lastActivity(Club c, Post first) {
		long last = first.time;
		for (Post p : thread(c, first.groupId)) {
			last = Math.max(last, p.time);
		}
		return last;
	}

	private String nickname(String user) {
		State.User u = state.users.get(user);
		return u == null || u.nickname.length() == 0 ? user : u.nickname;
	}

	private String head(String user) {
		State.User u = state.users.get(user);
		return u == null ? "" : url(u.headImage);
	}

	/** The post as BBS text: four header lines, the body, then the signature after "--". */
	private String text(Club c, Post p) {
		String[] lines = p.body.split("\n", -1);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			body.append(i == 0 ? "" : "\n").append(lines[i].startsWith("/files/") ? url(lines[i]) : lines[i]);
		}
		return "发信人: " + p.author + " (" + nickname(p.author) + "), 信区: " + c.enName + "\n"
				+ "标  题: " + p.title + "\n"
				+ "发信站: 俱乐部 (" + date(p.time) + ")\n"
				+ "\n"
				+ body + "\n"
				+ "--\n"
				+ "※ 来源:·" + c.cnName + "·";
	}

	/** A stored file's path as a URL under BASE_URL; "" stays "". */
	private String url(String path) {
		return path == null || path.length() == 0 || path.startsWith("http") ? path == null ? "" : path
				: state.baseUrl + path;
	}

	private static String firstImage(String body) {
		Matcher m = IMAGE.matcher(body);
		return m.find() ? m.group(1) : "";
	}

	private static String excerpt(String body) {
		String plain = IMAGE.matcher(body).replaceAll("").replaceAll("\\s+", " ").trim();
		return plain.length() > 60 ? plain.substring(0, 60) : plain;
	}

	private static String bm(Club c) {
		StringBuilder s = new StringBuilder(c.owner);
		for (String d : c.deputies) {
			s.append(' ').append(d);
		}
		return s.toString();
	}

	/** Owner first, then the deputies, then the other members in the order they joined. */
	private static List<Member> orderedMembers(Club c) {
		List<Member> list = new ArrayList<Member>();
		list.add(c.members.get(c.owner));
		for (String d : c.deputies) {
			list.add(c.members.get(d));
		}
		for (Member m : c.members.values()) {
			if (!m.name.equals(c.owner) && !c.deputies.contains(m.name)) {
				list.add(m);
			}
		}
		return list;
	}

	private static int banCount(Club c) {
		int n = 0;
		for (Member m : c.members.values()) {
			if (m.banned) {
				n++;
			}
		}
		return n;
	}

	private static int waitingCount(Club c) {
		int n = 0;
		for (Request r : c.applications.values()) {
			if ("R".equals(r.status)) {
				n++;
			}
		}
		return n;
	}

	private void notice(Club c, String to, String from, String type, Request r, String content) {
		JSONObject m = new JSONObject();
		try {
			m.put("m", 33);
			m.put("f", from);
			m.put("t", to);
			m.put("c", content);
			m.put("m_ex", type);
			m.put("b", c.id);
			m.put("n", c.cnName);
			m.put("e", c.enName);
			m.put("i", r == null ? "" : String.valueOf(r.id));
			m.put("r", r == null ? "" : r.status);
			m.put("a", r == null ? "" : r.text);
			m.put("u", url(c.logo));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		notices.add(m);
		Object chat = state.areas.get("chat");
		if (chat instanceof ChatArea) {
			try {
				((ChatArea) chat).notice(to, m, null);
			} catch (Exception e) {
				throw new IllegalStateException("club notice to " + to, e);
			}
		}
	}

	/** The id of the user's favourite of this thread (kept by the forum area), or null. */
	private String favourite(String user, Club c, String articleId, Post first) {
		Object forum = state.areas.get("forum");
		if (user == null || !(forum instanceof ForumArea)) {
			return null;
		}
		for (ForumArea.Favourite f : ((ForumArea) forum).favourites(user)) {
			if ("2".equals(f.type) && String.valueOf(c.id).equals(f.boardId)
					&& (f.articleId.equals(articleId) || f.articleId.equals(String.valueOf(first.id)))) {
				return String.valueOf(f.id);
			}
		}
		return null;
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("result", "1");
	}

	// ---------------------------------------------------------------- answers

	/** A club row of the lists 1102, 1118 and 1120. */
	private JSONObject row(Club c) throws Exception {
		int total = c.posts.size();
		JSONObject o = new JSONObject();
		o.put("clubId", String.valueOf(c.id));
		o.put("cnName", c.cnName);
		o.put("name", c.enName);
		o.put("clubimg", url(c.logo));
		o.put("description", c.desc);
		o.put("memberSum", String.valueOf(c.members.size()));
		o.put("postSum", String.valueOf(threads(c).size()));
		o.put("totalarticle", String.valueOf(total));
		o.put("managerUserId", c.owner);
		o.put("joinWay", String.valueOf(c.joinWay));
		o.put("club_approval_state", c.approval);
		return o;
	}

	private JSONObject detail(Club c, String user) throws Exception {
		JSONObject d = new JSONObject();
		d.put("CLUB_ID", String.valueOf(c.id));
		d.put("CLUB_CNAME", c.cnName);
		d.put("CLUB_NAME", c.enName);
		d.put("CLUB_OWNER", c.owner);
		d.put("CLUB_IMG", url(c.logo));
		d.put("CLUB_DESC", c.desc);
		d.put("CLUB_MEMBER_TOTAL", String.valueOf(c.members.size()));
		d.put("CLUB_TOTAL", String.valueOf(c.posts.size()));
		d.put("MEMBER_TYPE", String.valueOf(memberType(c, user)));
		d.put("CLUB_GROUP", groupLabel(c.group));
		d.put("CLUB_CREATETIME", date(c.created));
		d.put("CLUB_JOINWAY", String.valueOf(c.joinWay));
		d.put("CLUB_POST", "仅限会员");
		d.put("CLUB_VISIT", c.type == 1 ? "不限" : "仅限会员");
		d.put("THEME_COUNT", String.valueOf(threads(c).size()));
		d.put("CLUB_BM", bm(c));
		d.put("CLUB_TYPE", c.type);
		d.put("CLUB_DENY_CNT", String.valueOf(banCount(c)));
		d.put("CLUB_APPLY_CNT", String.valueOf(waitingCount(c)));
		return d;
	}

	private JSONObject postRow(Club c, Post p, String user) throws Exception {
		List<Post> thread = thread(c, p.groupId);
		JSONObject o = new JSONObject();
		o.put("articleId", p.id);
		o.put("groupId", p.groupId);
		o.put("title", p.title);
		o.put("author", p.author);
		o.put("author_nid", nickname(p.author));
		o.put("ownerNickName", nickname(p.author));
		o.put("headimgURL", head(p.author));
		o.put("content", text(c, p));
		o.put("filename", "M." + p.id + ".A");
		o.put("posttime", String.valueOf(p.time));
		o.put("readnum", String.valueOf(thread.get(0).reads));
		o.put("replyNum", String.valueOf(thread.size() - 1));
		Member m = user == null ? null : c.members.get(user);
		o.put("readResult", m != null && !m.banned ? "1" : "99");
		return o;
	}

	private static List<JSONObject> page(List<JSONObject> rows, int from, int count) {
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (int i = Math.max(0, from); i < rows.size() && page.size() < count; i++) {
			page.add(rows.get(i));
		}
		return page;
	}

	void register(Map<String, Handler> codes) {
		// 1102: the clubs of one category, pagen from 1.
		codes.put("1102", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				int group = call.msg.optInt("group");
				int size = call.msg.optInt("pagesize", 20);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Club c : clubs()) {
					if (c.group == group) {
						rows.add(row(c));
					}
				}
				return ok().put("result", 1).put("data",
						new JSONArray(page(rows, (call.msg.optInt("pagen", 1) - 1) * size, size)));
			}
		});
		// 1118: clubs whose English or Chinese name holds the keyword.
		codes.put("1118", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String key = call.msg.optString("en_name").trim().toLowerCase(Locale.ROOT);
				int size = call.msg.optInt("pagesize", 20);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Club c : clubs()) {
					if (c.enName.toLowerCase(Locale.ROOT).contains(key) || c.cnName.contains(key)) {
						rows.add(row(c));
					}
				}
				return ok().put("result", 1).put("data",
						new JSONArray(page(rows, (call.msg.optInt("pagen", 1) - 1) * size, size)));
			}
		});
		// 1120: hot clubs, most members first; group_id "0" is every category.
		codes.put("1120", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				int group = call.msg.optInt("group_id");
				List<Club> list = new ArrayList<Club>();
				for (Club c : clubs()) {
					if (group == 0 || c.group == group) {
						list.add(c);
					}
				}
				Collections.sort(list, new Comparator<Club>() {
					public int compare(Club a, Club b) {
						int byMembers = b.members.size() - a.members.size();
						return byMembers != 0 ? byMembers : b.posts.size() - a.posts.size();
					}
				});
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Club c : list) {
					rows.add(row(c));
				}
				return ok().put("data", new JSONArray(page(rows, call.msg.optInt("startPos"),
						call.msg.optInt("pageNum", 10))));
			}
		});
		// 1121: recommended articles: the threads of public clubs, newest first, 10 a page from 0.
		codes.put("1121", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				int group = call.msg.optInt("group_id");
				final Map<Post, Club> of = new HashMap<Post, Club>();
				List<Post> list = new ArrayList<Post>();
				for (Club c : clubs()) {
					if (c.type == 1 && !"2".equals(c.approval) && !"3".equals(c.approval)
							&& (group == 0 || c.group == group)) {
						for (Post p : threads(c)) {
							list.add(p);
							of.put(p, c);
						}
					}
				}
				Collections.sort(list, new Comparator<Post>() {
					public int compare(Post a, Post b) {
						return Long.compare(b.time, a.time);
					}
				});
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Post p : list) {
					Club c = of.get(p);
					JSONObject o = new JSONObject();
					o.put("boardID", String.valueOf(c.id));
					o.put("articleID", String.valueOf(p.id));
					o.put("groupID", String.valueOf(p.groupId));
					o.put("readnum", String.valueOf(p.reads));
					o.put("BoardsName", c.cnName);
					o.put("BoardsEngName", c.enName);
					o.put("replyNum", String.valueOf(thread(c, p.groupId).size() - 1));
					o.put("title", p.title);
					o.put("postTime", String.valueOf(p.time));
					o.put("content", excerpt(p.body));
					o.put("img", firstImage(p.body));
					o.put("author", p.author);
					o.put("attflag", firstImage(p.body).length() > 0 ? "1" : "0");
					o.put("flagtype", "0");
					rows.add(o);
				}
				return ok().put("data", new JSONArray(page(rows, call.msg.optInt("page") * 10, 10)));
			}
		});
		// 1103: club detail, or result 6 (login / joinWay) for a private club the user is not in.
		codes.put("1103", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					String user = name(call);
					if (!mayVisit(c, user)) {
						return new JSONObject().put("result", "6").put("login", user == null ? "0" : "1")
								.put("joinWay", String.valueOf(c.joinWay))
								.put("exception_desc", "私密俱乐部，只有成员才能进入");
					}
					return ok().put("data", new JSONArray().put(detail(c, user)));
				}
			}
		});
		// 1126: may the user enter: 1 a member, 6 not a member (joinWay), 100 not logged in.
		codes.put("1126", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					String user = name(call);
					int result = user == null ? 100 : isMember(c, user) ? 1 : 6;
					JSONObject o = new JSONObject();
					o.put("result", result);
					o.put("club_type", c.type);
					o.put("member_type", memberType(c, user));
					o.put("joinWay", c.joinWay);
					o.put("login", user == null ? "0" : "1");
					o.put("exception_desc", user == null ? "尚未登录" : result == 6
							? "您还不是该俱乐部成员" : "");
					return o;
				}
			}
		});
		// 1117: may the user apply: exception_no 1 and the reason when not (always an int: ClubHome
		// reads it on every load).
		codes.put("1117", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = club(call.msg.optString("clubName"));
					String user = name(call);
					String why = c == null ? "俱乐部不存在" : user == null ? "请先登录"
							: isMember(c, user) ? "您已是该俱乐部成员"
							: memberType(c, user) == 1 ? "您已申请加入该俱乐部，请等候审批"
							: c.joinWay == 0 ? "该俱乐部禁止加入" : null;
					return new JSONObject().put("exception_no", why == null ? 0 : 1)
							.put("exception_desc", why == null ? "" : why);
				}
			}
		});
		// 1104: join (joinWay 2) or apply with a message (joinWay 1).
		codes.put("1104", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					String user = name(call);
					if (user == null) {
						throw new Refusal("6", "请先登录");
					}
					if (isMember(c, user)) {
						throw new Refusal("0", "您已是该俱乐部成员");
					}
					if (c.joinWay == 0) {
						throw new Refusal("0", "该俱乐部禁止加入");
					}
					if (c.joinWay == 2) {
						addMember(c, user, now());
						return ok();
					}
					if (memberType(c, user) == 1) {
						throw new Refusal("0", "您已申请加入该俱乐部，请等候审批");
					}
					Request r = new Request();
					r.id = state.nextId();
					r.user = user;
					r.from = user;
					r.text = call.msg.optString("desc");
					r.time = now();
					c.applications.remove(user);
					c.applications.put(user, r);
					for (String manager : bm(c).split(" ")) {
						notice(c, manager, user, "club_join_apply", r,
								user + "申请加入俱乐部" + c.cnName);
					}
					return ok();
				}
			}
		});
		// 1105: quit a club; its creator cannot.
		codes.put("1105", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					String user = name(call);
					if (user == null) {
						throw new Refusal("100", "用户未登录或超时");
					}
					Club c = needClub(call, "clubName");
					if (!isMember(c, user)) {
						throw new Refusal("0", "您不是该俱乐部成员");
					}
					if (user.equals(c.owner)) {
						throw new Refusal("0", "俱乐部不支持创建者退出");
					}
					c.members.remove(user);
					c.deputies.remove(user);
					return ok();
				}
			}
		});
		// 100004: the clubs the user belongs to, from/num.
		codes.put("100004", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String user = name(call);
				if (user == null) {
					return new JSONObject().put("result", "100").put("data", "")
							.put("exception_desc", "用户未登录或超时");
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				synchronized (ClubArea.this) {
					for (Club c : clubs) {
						if (isMember(c, user)) {
							JSONObject o = new JSONObject();
							o.put("identity", String.valueOf(memberType(c, user)));
							o.put("club_cname", c.cnName);
							o.put("club_ename", c.enName);
							o.put("totalarticle", String.valueOf(c.posts.size()));
							o.put("member_sum", String.valueOf(c.members.size()));
							o.put("clubImgURL", url(c.logo));
							o.put("club_description", c.desc);
							o.put("club_BM", c.owner);
							o.put("club_id", String.valueOf(c.id));
							o.put("club_approval_state", c.approval);
							rows.add(o);
						}
					}
				}
				JSONObject answer = ok().put("countRow", String.valueOf(rows.size()));
				List<JSONObject> page = page(rows, call.msg.optInt("from"), call.msg.optInt("num", 50));
				return answer.put("data", rows.isEmpty() ? "null" : new JSONArray(page));
			}
		});
		// 1122: create a club; the creator owns it and is its first member.
		codes.put("1122", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					String user = call.needUser().name;
					String en = call.msg.optString("enName").trim();
					String cn = call.msg.optString("cnName").trim();
					if (!EN_NAME.matcher(en).matches()) {
						throw new Refusal("6", "俱乐部英文名不合法");
					}
					if (club(en) != null) {
						throw new Refusal("9", "俱乐部英文名已存在");
					}
					int owned = 0;
					for (Club c : clubs) {
						if (user.equals(c.owner)) {
							owned++;
						}
					}
					if (owned >= MAX_OWNED) {
						throw new Refusal("4", "您创建的俱乐部已达上限");
					}
					if (cn.length() == 0 || !groups.containsKey(call.msg.optString("group_id"))) {
						throw new Refusal("0", "请填写俱乐部中文名并选择分类");
					}
					Club c = new Club();
					c.id = state.nextId();
					c.enName = en;
					c.cnName = cn;
					c.desc = call.msg.optString("desc");
					c.group = Integer.parseInt(call.msg.optString("group_id"));
					c.type = "1".equals(call.msg.optString("club_type")) ? 1 : 0;
					c.joinWay = c.type == 1 ? 2 : 1;
					c.owner = user;
					c.created = now();
					addMember(c, user, c.created);
					clubs.add(c);
					return ok();
				}
			}
		});
		// 1125: alter a club (its owner): Chinese name, description, category, type.
		codes.put("1125", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "enName");
					if (!call.needUser().name.equals(c.owner)) {
						throw new Refusal("0", "只有俱乐部创建者才能修改资料");
					}
					String cn = call.msg.optString("cnName").trim();
					if (cn.length() > 0) {
						c.cnName = cn;
					}
					c.desc = call.msg.optString("desc", c.desc);
					if (groups.containsKey(call.msg.optString("group_id"))) {
						c.group = Integer.parseInt(call.msg.optString("group_id"));
					}
					if (call.msg.has("club_type")) {
						c.type = "1".equals(call.msg.optString("club_type")) ? 1 : 0;
					}
					return ok();
				}
			}
		});
		// 100023: a club's logo (multipart part "clubimage"), by a manager.
		codes.put("100023", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				// sendClubImage marks its upload img_type "club"; the same code without it is an avatar
				if (!"club".equals(call.msg.optString("img_type"))) {
					throw new StandInServer.NotMine();
				}
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					needManager(c, call.needUser().name);
					byte[] image = call.files.get("clubimage");
					if (image == null || image.length == 0) {
						throw new Refusal("0", "没有收到图片");
					}
					String file = call.fileNames.get("clubimage");
					c.logo = state.putFile(file == null ? "club.jpg" : file, image);
					return ok().put("img_url", url(c.logo));
				}
			}
		});
		// 1112: members, owner first then deputies; pagen from 1.
		codes.put("1112", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					if (!mayVisit(c, name(call))) {
						throw new Refusal("0", "私密俱乐部，只有成员才能查看成员");
					}
					int size = call.msg.optInt("pagesize", 20);
					List<JSONObject> rows = new ArrayList<JSONObject>();
					for (Member m : orderedMembers(c)) {
						JSONObject o = new JSONObject();
						o.put("userId", m.name);
						o.put("actorName", m.name.equals(c.owner) ? OWNER
								: c.deputies.contains(m.name) ? DEPUTY : MEMBER);
						o.put("join_day", date(m.joined));
						o.put("headimg", head(m.name));
						o.put("deny", m.banned ? "1" : "0");
						rows.add(o);
					}
					return ok().put("clubName", c.enName).put("data",
							new JSONArray(page(rows, (call.msg.optInt("pagen", 1) - 1) * size, size)));
				}
			}
		});
		// 1130: manage a member: ban/unban (deny), make/demote a deputy (position), remove.
		codes.put("1130", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					String user = call.needUser().name;
					needManager(c, user);
					String target = call.msg.optString("user_id");
					Member m = c.members.get(target);
					if (m == null) {
						throw new Refusal("0", target + "不是该俱乐部成员");
					}
					boolean owner = user.equals(c.owner);
					if (target.equals(c.owner) || target.equals(user)
							|| (!owner && c.deputies.contains(target))) {
						throw new Refusal("0", "您无权对该成员操作");
					}
					String op = call.msg.optString("operate_type");
					if ("deny".equals(op)) {
						if (call.msg.optInt("deny") == 1) {
							m.banned = true;
							m.banTime = now();
							m.banDays = call.msg.optString("day");
							m.banReason = call.msg.optString("exp");
						} else {
							m.banned = false;
						}
					} else if ("position".equals(op)) {
						if (!owner) {
							throw new Refusal("0", "只有版主才能任免副版主");
						}
						if ("Y".equals(call.msg.optString("float"))) {
							if (c.deputies.size() >= MAX_DEPUTIES) {
								throw new Refusal("0", "副版主最多" + MAX_DEPUTIES + "人");
							}
							if (!c.deputies.contains(target)) {
								c.deputies.add(target);
							}
						} else {
							c.deputies.remove(target);
						}
					} else if ("remove".equals(op)) {
						c.members.remove(target);
						c.deputies.remove(target);
						notice(c, target, user, "club_remove", null, "您已被移出俱乐部" + c.cnName);
					} else {
						throw new Refusal("0", "未知操作");
					}
					return ok();
				}
			}
		});
		// 1131: the banned members (managers only).
		codes.put("1131", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					needManager(c, name(call));
					JSONArray rows = new JSONArray();
					for (Member m : orderedMembers(c)) {
						if (m.banned) {
							rows.put(new JSONObject().put("headimg", head(m.name)).put("user_id", m.name)
									.put("add_date", date(m.banTime)).put("expr", m.banReason));
						}
					}
					return ok().put("data", rows);
				}
			}
		});
		// 1123: the applications waiting (managers only); result 6 when there are none.
		codes.put("1123", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					needManager(c, name(call));
					JSONArray rows = new JSONArray();
					for (Request r : c.applications.values()) {
						if ("R".equals(r.status)) {
							rows.put(new JSONObject().put("headimg", head(r.user)).put("userName", r.user)
									.put("num_id", String.valueOf(r.id)).put("app_desc", r.text)
									.put("join_day", date(r.time)));
						}
					}
					if (rows.length() == 0) {
						return new JSONObject().put("result", "6");
					}
					return ok().put("data", rows);
				}
			}
		});
		// 1124: accept or refuse an application; 12 (is_approve) when it was settled already.
		codes.put("1124", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					String user = call.needUser().name;
					needManager(c, user);
					Request r = c.applications.get(call.msg.optString("userName"));
					if (r == null) {
						throw new Refusal("0", "没有该用户的申请");
					}
					if (!"R".equals(r.status)) {
						return new JSONObject().put("result", "12").put("is_approve", r.status)
								.put("exception_desc", "该申请已处理");
					}
					boolean accept = "access".equals(call.msg.optString("act"));
					r.status = accept ? "Y" : "N";
					if (accept) {
						addMember(c, r.user, now());
					}
					notice(c, r.user, user, "club_join_reply", r, (accept ? "您已加入俱乐部"
							: "您加入俱乐部的申请未通过：") + c.cnName);
					return ok();
				}
			}
		});
		// 1100: a manager invites users ("a, b, c"); each invitee gets a club notice.
		codes.put("1100", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					String user = call.needUser().name;
					needManager(c, user);
					List<String> invitees = new ArrayList<String>();
					for (String n : call.msg.optString("invitee").split("[,，;；\\s]+")) {
						if (n.length() == 0) {
							continue;
						}
						if (!state.users.containsKey(n)) {
							throw new Refusal("0", "用户" + n + "不存在");
						}
						if (isMember(c, n)) {
							throw new Refusal("0", n + "已是该俱乐部成员");
						}
						invitees.add(n);
					}
					if (invitees.isEmpty()) {
						throw new Refusal("0", "请填写要邀请的用户");
					}
					for (String n : invitees) {
						Request r = new Request();
						r.id = state.nextId();
						r.user = n;
						r.from = user;
						r.time = now();
						r.text = user + "邀请您加入俱乐部" + c.cnName;
						c.invitations.add(r);
						notice(c, n, user, "club_invite_apply", r, r.text);
					}
					return ok().put("result", 1);
				}
			}
		});
		// 1127: the invitee accepts (Y) or refuses (N) an invitation (msg_id).
		codes.put("1127", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					String user = call.needUser().name;
					Request r = null;
					for (Request i : c.invitations) {
						if (String.valueOf(i.id).equals(call.msg.optString("msg_id")) && i.user.equals(user)) {
							r = i;
						}
					}
					if (r == null) {
						throw new Refusal("0", "邀请不存在");
					}
					if (!"R".equals(r.status)) {
						return new JSONObject().put("result", "12").put("is_approve", r.status)
								.put("exception_desc", "该邀请已处理");
					}
					boolean accept = "Y".equals(call.msg.optString("agreement"));
					r.status = accept ? "Y" : "N";
					if (accept && !isMember(c, user)) {
						addMember(c, user, now());
					}
					return ok();
				}
			}
		});
		// 1106: a club's threads, pinned first, then by last activity; startPos from 1.
		codes.put("1106", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					final Club c = needClub(call, "clubName");
					String user = name(call);
					if (!mayVisit(c, user)) {
						throw new Refusal("0", "私密俱乐部，只有成员才能浏览");
					}
					List<Post> list = threads(c);
					Collections.sort(list, new Comparator<Post>() {
						public int compare(Post a, Post b) {
							if (a.top != b.top) {
								return b.top - a.top;
							}
							return Long.compare(lastActivity(c, b), lastActivity(c, a));
						}
					});
					List<JSONObject> rows = new ArrayList<JSONObject>();
					for (Post p : list) {
						JSONObject o = new JSONObject();
						o.put("title", p.title);
						o.put("author", p.author);
						o.put("postTime", String.valueOf(p.time));
						o.put("replyNum", String.valueOf(thread(c, p.groupId).size() - 1));
						o.put("readnum", String.valueOf(p.reads));
						o.put("articleID", String.valueOf(p.id));
						o.put("groupID", String.valueOf(p.groupId));
						o.put("boardID", String.valueOf(c.id));
						o.put("headimgURL", head(p.author));
						o.put("attflag", firstImage(p.body).length() > 0 ? "1" : "0");
						o.put("flagtype", "0");
						o.put("top", p.top);
						rows.add(o);
					}
					JSONObject info = new JSONObject().put("CLUB_NAME", c.enName).put("chName", c.cnName)
							.put("CLUB_BM", c.owner);
					return ok().put("result", 1).put("articleCount", String.valueOf(list.size()))
							.put("boardInfo", info).put("member_type", memberType(c, user))
							.put("data", new JSONArray(page(rows, call.msg.optInt("startPos", 1) - 1,
									call.msg.optInt("showNums", 100))));
				}
			}
		});
		// 1107: one page of a thread; the first page counts a read. Failures carry failedDesc.
		codes.put("1107", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = club(call.msg.optString("clubName"));
					String user = name(call);
					List<Post> thread = c == null ? new ArrayList<Post>()
							: thread(c, call.msg.optInt("groupId"));
					String fail = c == null ? "俱乐部不存在" : !mayVisit(c, user) ? "私密俱乐部，只有成员才能浏览"
							: thread.isEmpty() ? "该文章不存在或已被删除" : null;
					if (fail != null) {
						return new JSONObject().put("result", 0).put("failedDesc", fail)
								.put("exception_desc", fail);
					}
					Post first = thread.get(0);
					int start = call.msg.optInt("startPos", 1);
					if (start <= 1) {
						first.reads++;
					}
					List<JSONObject> rows = new ArrayList<JSONObject>();
					for (Post p : thread) {
						rows.add(postRow(c, p, user));
					}
					JSONObject o = new JSONObject();
					o.put("title", first.title);
					o.put("BoardsName", c.cnName);
					o.put("BoardsEngName", c.enName);
					o.put("member_type", memberType(c, user));
					o.put("boardID", c.id);
					String favId = favourite(user, c, call.msg.optString("articleId"), first);
					o.put("isfav", favId == null ? "0" : "1");
					o.put("favId", favId == null ? "" : favId);
					o.put("replyNum", String.valueOf(thread.size() - 1));
					o.put("read_num", String.valueOf(first.reads));
					return ok().put("result", 1).put("oArticle", o).put("countRow", String.valueOf(thread.size()))
							.put("data", new JSONArray(page(rows, start - 1, call.msg.optInt("getNum", 20))));
				}
			}
		});
		// 1108: one post of a club thread.
		codes.put("1108", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					String user = name(call);
					if (!mayVisit(c, user)) {
						throw new Refusal("0", "私密俱乐部，只有成员才能浏览");
					}
					Post p = find(c, call.msg.optInt("articleId"));
					if (p == null) {
						throw new Refusal("0", "该文章不存在或已被删除");
					}
					JSONObject a = postRow(c, p, user);
					a.put("postTime", String.valueOf(p.time));
					a.put("nickName", nickname(p.author));
					a.put("boardID", c.id);
					a.put("BoardsName", c.cnName);
					a.put("BoardsEngName", c.enName);
					return ok().put("article", a);
				}
			}
		});
		// 1110: a new thread (reID "0" or absent) or a reply to post reID, by a member not banned.
		codes.put("1110", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					String user = call.needUser().name;
					Member m = c.members.get(user);
					if (m == null) {
						throw new Refusal("0", "只有俱乐部成员才能发文");
					}
					if (m.banned) {
						throw new Refusal("0", "您已被禁言，不能发文");
					}
					if ("2".equals(c.approval) || "3".equals(c.approval)) {
						throw new Refusal("0", "该俱乐部尚未通过审批，暂时不可发文");
					}
					String title = call.msg.optString("title").trim();
					String body = call.msg.optString("content").replaceAll("\\s+$", "");
					if (title.length() == 0 || body.length() == 0) {
						throw new Refusal("0", "标题和内容不能为空");
					}
					int groupId = 0;
					String re = call.msg.optString("reID", "0");
					if (re.length() > 0 && !"0".equals(re)) {
						Post to = find(c, Integer.parseInt(re));
						if (to == null) {
							throw new Refusal("0", "该文章不存在或已被删除");
						}
						groupId = to.groupId;
					}
					Post p = post(c, groupId, title, user, body, now());
					return ok().put("result", 1).put("articleId", String.valueOf(p.id));
				}
			}
		});
		// 1115: the author edits a post; the new text comes back.
		codes.put("1115", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					String user = call.needUser().name;
					Post p = find(c, call.msg.optInt("articleId"));
					if (p == null) {
						throw new Refusal("0", "该文章不存在或已被删除");
					}
					if (!p.author.equals(user)) {
						throw new Refusal("0", "只能修改自己的文章");
					}
					String body = call.msg.optString("content").replaceAll("\\s+$", "");
					if (body.length() == 0) {
						throw new Refusal("0", "内容不能为空");
					}
					String title = call.msg.optString("title").trim();
					if (title.length() > 0) {
						p.title = title;
					}
					p.body = body;
					return ok().put("result", 1).put("title", p.title).put("content", text(c, p))
							.put("resContent", text(c, p));
				}
			}
		});
		// 1116: the author or a manager deletes a post; deleting a first post deletes its thread.
		codes.put("1116", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ClubArea.this) {
					Club c = needClub(call, "clubName");
					String user = call.needUser().name;
					Post p = find(c, call.msg.optInt("articleId"));
					if (p == null) {
						throw new Refusal("0", "该文章不存在或已被删除");
					}
					if (!p.author.equals(user) && !isManager(c, user)) {
						throw new Refusal("0", "只能删除自己的文章");
					}
					if (p.id == p.groupId) {
						c.posts.removeAll(thread(c, p.groupId));
					} else {
						c.posts.remove(p);
					}
					return ok().put("result", 1);
				}
			}
		});
	}
}

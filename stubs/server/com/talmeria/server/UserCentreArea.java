// Part of the stand-in backend (see StandInServer): the user centre: counts, my articles, favourites, mail, friends, history.
// It owns the mailbox (where each copy of a site mail lies, custom folders), the favourite clubs of
// the discussion area and the login count; the rest it reads from the other areas through
// state.areas: posts, boards and their favourites (forum), club posts and membership (club),
// follows, friends and blacklist (friends), news favourites (news). Mails are State.mails (0908
// adds them); the recipient of a new one gets a chat notice (type 31). Seeded from "usercentre".
package com.talmeria.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talmeria.server.StandInServer.Call;
import com.talmeria.server.StandInServer.Handler;
import com.talmeria.server.StandInServer.NotMine;
import com.talmeria.server.StandInServer.Refusal;

public class UserCentreArea implements State.Profile, State.MailWatcher {

	/** A custom mail folder of a user: its name and the path its mails are listed under. */
	public static class Folder {
		public String name;
		public String path;
	}

	/** A club in a user's discussion area (1002 rows with bcFlag "C"). */
	public static class ClubFavourite {
		public int id;
		public String user;
		public String club;
	}

	/** One copy of a mail in a mailbox: the recipient's (received) or the sender's. */
	public static class Copy {
		public final JSONObject mail;
		public final boolean received;
		public final String box;

		Copy(JSONObject mail, boolean received, String box) {
			this.mail = mail;
			this.received = received;
			this.box = box;
		}

		public int id() {
			return mail.optInt("mailId");
		}

		/** The other party: the sender of a received mail, the recipient of a sent one. */
		public String other() {
			return mail.optString(received ? "from" : "to");
		}
	}

	/** Mailbox paths: inbox, sent box and trash; custom folders have their own paths. */
	public static final String INBOX = "r";
	public static final String SENT = "s";
	public static final String TRASH = "d";
	private static final String GONE = "";
	private static final int MAIL_PAGE = 20;

	private final State state;
	/** Where each copy lies ("mailId:to" / "mailId:from" to its path); absent: inbox or sent box. */
	private final Map<String, String> places = new HashMap<String, String>();
	private final Map<String, List<Folder>> folders = new LinkedHashMap<String, List<Folder>>();
	public final List<ClubFavourite> clubFavourites = new ArrayList<ClubFavourite>();
	/** Logins of each user since the server started. */
	private final Map<String, Integer> logins = new HashMap<String, Integer>();

	UserCentreArea(State state) {
		this.state = state;
		try {
			seed(state.seed.optJSONObject("usercentre"));
		} catch (Exception e) {
			throw new IllegalStateException("usercentre seed: " + e, e);
		}
		state.areas.put("usercentre", this);
	}

	private void seed(JSONObject seed) throws Exception {
		if (seed == null) {
			return;
		}
		JSONObject lists = seed.optJSONObject("folders");
		for (Iterator<String> it = lists == null ? null : lists.keys(); it != null && it.hasNext();) {
			String user = it.next();
			JSONArray list = lists.getJSONArray(user);
			for (int i = 0; i < list.length(); i++) {
				Folder folder = new Folder();
				folder.name = list.getJSONObject(i).getString("name");
				folder.path = list.getJSONObject(i).getString("path");
				foldersOf(user).add(folder);
			}
		}
		JSONObject clubs = seed.optJSONObject("clubFavourites");
		for (Iterator<String> it = clubs == null ? null : clubs.keys(); it != null && it.hasNext();) {
			String user = it.next();
			JSONArray list = clubs.getJSONArray(user);
			for (int i = 0; i < list.length(); i++) {
				ClubFavourite favourite = new ClubFavourite();
				favourite.id = state.nextId();
				favourite.user = user;
				favourite.club = list.getString(i);
				clubFavourites.add(favourite);
			}
		}
		JSONArray mails = seed.optJSONArray("mails");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		for (int i = 0; mails != null && i < mails.length(); i++) {
			JSONObject s = mails.getJSONObject(i);
			JSONObject mail = new JSONObject().put("mailId", state.nextId())
					.put("from", s.getString("from")).put("to", s.getString("to"))
					.put("title", s.getString("title")).put("text", s.getString("text"))
					.put("time", format.parse(s.getString("time")).getTime() / 1000)
					.put("read", s.optBoolean("read"));
			if (s.has("folder")) {
				places.put(mail.getInt("mailId") + ":to", s.getString("folder"));
			}
			synchronized (state) {
				state.mails.add(mail);
			}
		}
	}

	// ------------------------------------------------------------ for the other areas

	/** Adds the user centre's counts to a login answer; each login answer counts one login. */
	public void describe(State.User user, JSONObject answer, JSONObject row) throws Exception {
		synchronized (this) {
			Integer n = logins.get(user.name);
			logins.put(user.name, n == null ? 1 : n + 1);
		}
		counts(user, row);
	}

	/** A new mail: the recipient, if a user, hears of it through the chat (type 31). */
	public void mailed(JSONObject mail) {
		String to = mail.optString("to");
		Object chat = state.areas.get("chat");
		if (!state.users.containsKey(to) || !(chat instanceof ChatArea)) {
			return;
		}
		try {
			JSONObject notice = new JSONObject();
			notice.put("m", 31);
			notice.put("f", mail.optString("from"));
			notice.put("t", to);
			notice.put("m_ex", "new_mail");
			notice.put("c", mail.optString("from") + "给您发来新邮件：" + mail.optString("title"));
			((ChatArea) chat).notice(to, notice, null);
		} catch (Exception e) {
			// the mail is kept all the same; the notice is lost as over a broken network
		}
	}

	/** The copies of a user's mails in one path (INBOX, SENT, TRASH or a folder's), newest first. */
	public List<Copy> box(String user, String path) {
		List<Copy> list = new ArrayList<Copy>();
		for (Copy copy : copies(user)) {
			if (copy.box.equals(path)) {
				list.add(0, copy);
			}
		}
		return list;
	}

	public synchronized List<Folder> foldersOf(String user) {
		List<Folder> list = folders.get(user);
		if (list == null) {
			list = new ArrayList<Folder>();
			folders.put(user, list);
		}
		return list;
	}

	// ------------------------------------------------------------ request codes

	void register(Map<String, Handler> codes) {
		// 100014: the user centre of the signed-in user: name, avatar and counts.
		codes.put("100014", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User me = me(call);
				JSONObject row = new JSONObject();
				row.put("UTMPUSERID", me.name);
				row.put("headimgURL", url(me.headImage));
				counts(me, row);
				Integer n;
				synchronized (UserCentreArea.this) {
					n = logins.get(me.name);
				}
				row.put("loginNum", String.valueOf(n == null ? 0 : n));
				row.put("solicitudeNum", String.valueOf(friends().followed(me.name).size()));
				row.put("funsNum", String.valueOf(friends().fans(me.name).size()));
				return ok().put("data", new JSONArray().put(row));
			}
		});
		// 0801: my board posts, newest first; 100013: my club posts.
		codes.put("0801", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User me = me(call);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (ForumArea.Post post : forumPostsBy(me.name)) {
					ForumArea.Board board = forum().board(post.boardId);
					rows.add(new JSONObject().put("boardId", post.boardId)
							.put("groupId", post.groupId).put("articleId", post.id)
							.put("title", post.title).put("cha_boardName", board.cname)
							.put("boardName", board.name).put("postTime", date(post.time))
							.put("boardicon", url(board.image))
							.put("reply", post.id == post.groupId ? forum().thread(post.id).size() - 1 : 0)
							.put("readNum", post.reads));
				}
				return page(rows, call, "null").put("countRow", rows.size());
			}
		});
		codes.put("100013", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User me = me(call);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (ClubArea.Post post : club().threadsBy(me.name)) {
					ClubArea.Club c = clubOf(post);
					rows.add(new JSONObject().put("boardId", c.id).put("groupId", post.groupId)
							.put("articleId", post.id).put("title", post.title)
							.put("cha_boardName", c.cnName).put("boardName", c.enName)
							.put("postTime", date(post.time)).put("boardicon", url(c.logo))
							.put("reply", post.id == post.groupId ? clubReplies(c, post) : 0)
							.put("readNum", post.reads));
				}
				return page(rows, call, "null").put("countRow", rows.size());
			}
		});
		// 1003: my favourite posts: type 1 board posts, 2 club posts (the forum area keeps them).
		codes.put("1003", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User me = me(call);
				String type = call.msg.optString("type");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (ForumArea.Favourite favourite : forum().favourites(me.name)) {
					if (favourite.type.equals(type)) {
						rows.add(0, "2".equals(type) ? clubPostRow(favourite) : boardPostRow(favourite));
					}
				}
				return page(rows, call, new JSONArray()).put("countRow", String.valueOf(rows.size()));
			}
		});
		// 1002: my discussion area: favourite boards ("Y", the forum's) and clubs ("C", mine).
		codes.put("1002", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User me = me(call);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (ForumArea.Favourite favourite : forum().favourites(me.name)) {
					ForumArea.Board board = "7".equals(favourite.type) ? forum().board(
							parse(favourite.boardId)) : null;
					if (board != null) {
						rows.add(new JSONObject().put("boardId", board.id)
								.put("boardimg", url(board.image)).put("cnName", board.cname)
								.put("name", board.name).put("TOTAL", forumThreads(board.id))
								.put("currentOnline", board.online)
								.put("bm", board.bm.isEmpty() ? "" : board.bm.get(0))
								.put("favId", String.valueOf(favourite.id)).put("bcFlag", "Y"));
					}
				}
				for (ClubFavourite favourite : clubFavouritesOf(me.name)) {
					ClubArea.Club c = club().club(favourite.club);
					if (c != null) {
						// a club's online count: its members signed in
						int online = 0;
						for (String member : c.members.keySet()) {
							State.User user = state.users.get(member);
							online += user != null && state.signedIn(user) ? 1 : 0;
						}
						rows.add(new JSONObject().put("boardId", c.id).put("boardimg", url(c.logo))
								.put("cnName", c.cnName).put("name", c.enName)
								.put("TOTAL", clubThreads(c)).put("currentOnline", online)
								.put("bm", c.owner).put("favId", String.valueOf(favourite.id))
								.put("bcFlag", "C"));
					}
				}
				return page(rows, call, "").put("countRow", String.valueOf(rows.size()));
			}
		});
		// 1005 for a club of the discussion area; the forum answers it for boards.
		codes.put("1005", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (UserCentreArea.this) {
					for (Iterator<ClubFavourite> it = clubFavourites.iterator(); it.hasNext();) {
						ClubFavourite favourite = it.next();
						if (String.valueOf(favourite.id).equals(call.msg.optString("favId"))) {
							if (!favourite.user.equals(me(call).name)) {
								throw new Refusal("2", "收藏不存在");
							}
							it.remove();
							return ok();
						}
					}
				}
				throw new NotMine();
			}
		});
		// 0901: mailbox counts: new, inbox, sent box, trash, then one item a custom folder.
		codes.put("0901", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User me = me(call);
				JSONArray data = new JSONArray();
				data.put(count(unread(me.name).size()));
				data.put(count(box(me.name, INBOX).size()));
				data.put(count(box(me.name, SENT).size()));
				data.put(count(box(me.name, TRASH).size()));
				for (Folder folder : foldersOf(me.name)) {
					data.put(count(box(me.name, folder.path).size()));
				}
				return ok().put("data", data);
			}
		});
		// 0902: the mails of a box by option (receive, send, deleted; custom with a folder's path),
		// or the custom folders themselves (custom without a path); 0920: the unread mails.
		codes.put("0902", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User me = me(call);
				String option = call.msg.optString("option");
				String path = call.msg.optString("path");
				if ("custom".equals(option) && path.length() == 0) {
					JSONArray data = new JSONArray();
					int index = 1;
					for (Folder folder : foldersOf(me.name)) {
						data.put(new JSONObject().put("title", folder.name).put("path", folder.path)
								.put("index", String.valueOf(index++)));
					}
					return ok().put("data", data);
				}
				String box = "receive".equals(option) ? INBOX : "send".equals(option) ? SENT
						: "deleted".equals(option) ? TRASH : "custom".equals(option) ? path : null;
				if (box == null) {
					throw new Refusal("0", "没有这个邮箱");
				}
				List<Copy> copies = box(me.name, box);
				return mailPage(copies, call).put("pageinfo", new JSONObject()
						.put("totalrecord", copies.size()).put("pagesize", MAIL_PAGE));
			}
		});
		codes.put("0920", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				List<Copy> copies = unread(me(call).name);
				// the new-mail list gives the number of pages itself
				return mailPage(copies, call).put("pageinfo", new JSONObject()
						.put("totalrecord", (copies.size() + MAIL_PAGE - 1) / MAIL_PAGE)
						.put("pagesize", MAIL_PAGE));
			}
		});
		// 0907: one mail's text (num is its id, dir its box); a received one is read after this.
		codes.put("0907", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				Copy copy = copy(me(call).name, call.msg.optInt("num"), call.msg.optString("dir"));
				if (copy == null) {
					throw new Refusal("6", "邮件不存在");
				}
				if (copy.received) {
					synchronized (state) {
						copy.mail.put("read", true);
					}
				}
				return new JSONObject().put("result", 1).put("data",
						new JSONObject().put("content", copy.mail.optString("text")));
			}
		});
		// 0914: delete a mail: to the trash, or for good from the trash.
		codes.put("0914", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String dir = call.msg.optString("dir");
				Copy copy = copy(me(call).name, parse(call.msg.optString("filename")
						.replaceAll("\\D", "")), dir);
				if (copy == null) {
					throw new Refusal("0", "邮件不存在");
				}
				synchronized (UserCentreArea.this) {
					places.put(key(copy), TRASH.equals(copy.box) ? GONE : TRASH);
				}
				return ok();
			}
		});
		// 0905: delete a custom folder; its mails go to the trash.
		codes.put("0905", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User me = me(call);
				String path = call.msg.optString("path");
				synchronized (UserCentreArea.this) {
					for (Iterator<Folder> it = foldersOf(me.name).iterator(); it.hasNext();) {
						if (it.next().path.equals(path)) {
							for (Copy copy : box(me.name, path)) {
								places.put(key(copy), TRASH);
							}
							it.remove();
							return ok();
						}
					}
				}
				throw new Refusal("0", "邮件夹不存在");
			}
		});
		// The old user home (JiayeIndex, MyClub): 0802 favourite boards, 11131 and 1113 my clubs.
		codes.put("0802", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (ForumArea.Favourite favourite : forum().favourites(me(call).name)) {
					ForumArea.Board board = "7".equals(favourite.type) ? forum().board(
							parse(favourite.boardId)) : null;
					if (board != null) {
						rows.add(new JSONObject().put("ChineseName", board.cname)
								.put("EnglishName", board.name).put("boardID", board.id));
					}
				}
				return page(rows, call, "null");
			}
		});
		codes.put("11131", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String me = me(call).name;
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (ClubArea.Club c : clubsOf(me)) {
					rows.add(new JSONObject().put("clubCnName", c.cnName).put("clubName", c.enName)
							.put("memberType", memberType(c, me)).put("isMaster", master(c, me)));
				}
				return page(rows, call, "null");
			}
		});
		codes.put("1113", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String me = me(call).name;
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (ClubArea.Club c : clubsOf(me)) {
					JSONArray bms = new JSONArray().put(c.owner);
					for (String deputy : c.deputies) {
						bms.put(deputy);
					}
					ClubArea.Member member = c.members.get(me);
					rows.add(new JSONObject().put("clubCnName", c.cnName).put("clubName", c.enName)
							.put("memberType", memberType(c, me)).put("isMaster", master(c, me))
							.put("bms", bms).put("clubId", String.valueOf(c.id))
							.put("totalarticle", String.valueOf(c.posts.size()))
							.put("memberSum", String.valueOf(c.members.size()))
							.put("club_img", url(c.logo))
							.put("joinDay", member == null ? "" : date(member.joined))
							.put("modifytime", date(c.created)));
				}
				int num = Math.max(1, call.msg.optInt("num", 100));
				return page(rows, call, "null").put("pageinfo", new JSONObject().put("pagetotal",
						String.valueOf(Math.max(1, (rows.size() + num - 1) / num))));
			}
		});
	}

	// ------------------------------------------------------------ counts and rows

	private void counts(State.User user, JSONObject row) throws Exception {
		int favourites = forum().favourites(user.name).size() + clubFavouritesOf(user.name).size();
		Object news = state.areas.get("news");
		if (news instanceof NewsArea) {
			favourites += ((NewsArea) news).favouriteTitles(user.name).size();
		}
		row.put("articleNum", String.valueOf(forumPostsBy(user.name).size()));
		row.put("clubNum", String.valueOf(clubsOf(user.name).size()));
		row.put("mailNum", String.valueOf(unread(user.name).size()));
		row.put("friendNum", String.valueOf(friends().friendsOf(user.name).size()));
		row.put("blackNum", String.valueOf(friends().blacklistOf(user.name).size()));
		row.put("favNum", String.valueOf(favourites));
	}

	private JSONObject boardPostRow(ForumArea.Favourite favourite) throws Exception {
		ForumArea.Board board = forum().board(parse(favourite.boardId));
		ForumArea.Post post = forum().post(parse(favourite.articleId));
		JSONObject row = favouriteRow(favourite, 1, post == null ? null : post.groupId,
				post == null ? null : post.id);
		if (board != null) {
			row.put("boardName", board.cname).put("boardEnName", board.name)
					.put("boardicon", url(board.image));
		}
		if (post != null) {
			row.put("title", post.title).put("author", post.author).put("posttime", date(post.time))
					.put("total_reply", forum().thread(post.groupId).size() - 1)
					.put("read_num", post.reads);
		}
		return row;
	}

	private JSONObject clubPostRow(ForumArea.Favourite favourite) throws Exception {
		ClubArea.Club c = null;
		for (ClubArea.Club each : club().clubs()) {
			if (String.valueOf(each.id).equals(favourite.boardId)
					|| each.enName.equalsIgnoreCase(favourite.boardId)) {
				c = each;
			}
		}
		ClubArea.Post post = null;
		for (int i = 0; c != null && i < c.posts.size(); i++) {
			if (String.valueOf(c.posts.get(i).id).equals(favourite.articleId)) {
				post = c.posts.get(i);
			}
		}
		JSONObject row = favouriteRow(favourite, 2, post == null ? null : post.groupId,
				post == null ? null : post.id);
		if (c != null) {
			row.put("boardId", String.valueOf(c.id)).put("boardName", c.cnName)
					.put("boardEnName", c.enName).put("boardicon", url(c.logo));
		}
		if (post != null) {
			row.put("title", post.title).put("author", post.author).put("posttime", date(post.time))
					.put("total_reply", clubReplies(c, post)).put("read_num", post.reads);
		}
		return row;
	}

	/** The fields of a favourite post; a post that is gone has group and article id -1. */
	private static JSONObject favouriteRow(ForumArea.Favourite favourite, int type, Integer groupId,
			Integer articleId) throws Exception {
		return new JSONObject().put("type", type).put("favId", String.valueOf(favourite.id))
				.put("boardId", favourite.boardId)
				.put("groupid", groupId == null ? "-1" : String.valueOf(groupId))
				.put("articleId", articleId == null ? "-1" : String.valueOf(articleId))
				.put("title", favourite.title).put("source", "").put("author", "")
				.put("posttime", date(favourite.time)).put("total_reply", 0).put("read_num", 0);
	}

	private JSONObject mailPage(List<Copy> copies, Call call) throws Exception {
		int page = Math.max(1, call.msg.optInt("page", 1));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * MAIL_PAGE; i < copies.size() && i < page * MAIL_PAGE; i++) {
			Copy copy = copies.get(i);
			State.User other = state.users.get(copy.other());
			data.put(new JSONObject().put("title", copy.mail.optString("title"))
					.put("num", copy.id()).put("owner", copy.other())
					.put("time", date(copy.mail.optLong("time")))
					.put("headIMG", other == null ? "" : url(other.headImage))
					.put("value", "M." + copy.id() + ".A").put("path", copy.box)
					.put("flags", copy.received && !copy.mail.optBoolean("read") ? "N" : ""));
		}
		return new JSONObject().put("result", 1).put("data", data);
	}

	private static JSONObject count(int n) throws Exception {
		return new JSONObject().put("mailnum", String.valueOf(n));
	}

	// ------------------------------------------------------------ mailbox

	/** Every copy a user holds, oldest first. */
	private List<Copy> copies(String user) {
		List<JSONObject> mails;
		synchronized (state) {
			mails = new ArrayList<JSONObject>(state.mails);
		}
		List<Copy> list = new ArrayList<Copy>();
		synchronized (this) {
			for (JSONObject mail : mails) {
				int id = mail.optInt("mailId");
				if (user.equals(mail.optString("to"))) {
					String place = places.get(id + ":to");
					if (!GONE.equals(place)) {
						list.add(new Copy(mail, true, place == null ? INBOX : place));
					}
				}
				if (user.equals(mail.optString("from"))) {
					String place = places.get(id + ":from");
					if (!GONE.equals(place)) {
						list.add(new Copy(mail, false, place == null ? SENT : place));
					}
				}
			}
		}
		return list;
	}

	/** The unread mails in the inbox, newest first. */
	private List<Copy> unread(String user) {
		List<Copy> list = new ArrayList<Copy>();
		for (Copy copy : box(user, INBOX)) {
			if (!copy.mail.optBoolean("read")) {
				list.add(copy);
			}
		}
		return list;
	}

	/** A user's copy of mail id in box dir ("2": in any custom folder), or null. */
	private Copy copy(String user, int id, String dir) {
		for (Copy copy : copies(user)) {
			boolean folder = !copy.box.equals(INBOX) && !copy.box.equals(SENT)
					&& !copy.box.equals(TRASH);
			if (copy.id() == id && (copy.box.equals(dir) || folder && "2".equals(dir))) {
				return copy;
			}
		}
		return null;
	}

	private static String key(Copy copy) {
		return copy.id() + (copy.received ? ":to" : ":from");
	}

	// ------------------------------------------------------------ other areas' state

	private ForumArea forum() {
		return (ForumArea) state.areas.get("forum");
	}

	private ClubArea club() {
		return (ClubArea) state.areas.get("club");
	}

	private FriendsArea friends() {
		return (FriendsArea) state.areas.get("friends");
	}

	private List<ForumArea.Post> forumPostsBy(String user) {
		List<ForumArea.Post> list = new ArrayList<ForumArea.Post>();
		ForumArea forum = forum();
		synchronized (forum) {
			for (ForumArea.Post post : forum.posts) {
				if (post.author.equals(user)) {
					list.add(0, post);
				}
			}
		}
		return list;
	}

	private int forumThreads(int boardId) {
		int n = 0;
		ForumArea forum = forum();
		synchronized (forum) {
			for (ForumArea.Post post : forum.posts) {
				if (post.boardId == boardId && post.id == post.groupId) {
					n++;
				}
			}
		}
		return n;
	}

	private ClubArea.Club clubOf(ClubArea.Post post) {
		for (ClubArea.Club c : club().clubs()) {
			if (c.id == post.clubId) {
				return c;
			}
		}
		throw new IllegalStateException("post " + post.id + " without a club");
	}

	private int clubReplies(ClubArea.Club c, ClubArea.Post head) {
		int n = 0;
		synchronized (club()) {
			for (ClubArea.Post post : c.posts) {
				if (post.groupId == head.groupId && post.id != head.id) {
					n++;
				}
			}
		}
		return n;
	}

	private int clubThreads(ClubArea.Club c) {
		int n = 0;
		synchronized (club()) {
			for (ClubArea.Post post : c.posts) {
				if (post.id == post.groupId) {
					n++;
				}
			}
		}
		return n;
	}

	/** The clubs a user created, helps to manage or is a member of. */
	private List<ClubArea.Club> clubsOf(String user) {
		List<ClubArea.Club> list = new ArrayList<ClubArea.Club>();
		for (ClubArea.Club c : club().clubs()) {
			if (memberType(c, user) >= 2) {
				list.add(c);
			}
		}
		return list;
	}

	/** 0 not joined, 1 applied, 2 member, 3 deputy, 4 creator (the old home's labels). */
	private static int memberType(ClubArea.Club c, String user) {
		if (user.equals(c.owner)) {
			return 4;
		}
		if (c.deputies.contains(user)) {
			return 3;
		}
		if (c.members.containsKey(user)) {
			return 2;
		}
		ClubArea.Request r = c.applications.get(user);
		return r != null && "R".equals(r.status) ? 1 : 0;
	}

	private static String master(ClubArea.Club c, String user) {
		return memberType(c, user) >= 3 ? "Y" : "N";
	}

	private synchronized List<ClubFavourite> clubFavouritesOf(String user) {
		List<ClubFavourite> list = new ArrayList<ClubFavourite>();
		for (ClubFavourite favourite : clubFavourites) {
			if (favourite.user.equals(user)) {
				list.add(favourite);
			}
		}
		return list;
	}

	// ------------------------------------------------------------ helpers

	/** The signed-in user; a guest gets "100", which these screens take as "log in again". */
	private static State.User me(Call call) throws Refusal {
		if (call.user == null) {
			throw new Refusal("100", "用户未登录或超时");
		}
		return call.user;
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("result", "1");
	}

	/** Rows from..from+num of the request; with none, data is what the readers take for "none". */
	private static JSONObject page(List<JSONObject> rows, Call call, Object none) throws Exception {
		int from = Math.max(0, parse(call.msg.optString("from", "0")));
		int num = parse(call.msg.optString("num", "50"));
		JSONArray data = new JSONArray();
		for (int i = from; i < rows.size() && (num < 0 || i < from + num); i++) {
			data.put(rows.get(i));
		}
		return ok().put("data", rows.isEmpty() ? none : data);
	}

	private String url(String path) {
		if (path == null || path.length() == 0 || path.startsWith("http")) {
			return path == null ? "" : path;
		}
		return state.baseUrl + path;
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}

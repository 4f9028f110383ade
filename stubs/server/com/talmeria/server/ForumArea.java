// Part of the stand-in backend (see StandInServer): the forum: sections, boards, threads, posts,
// digests, picture uploads for posts, favourites and search. Seeded from the key "forum":
// "sections" (in the app's order, with their 0501 "code" and 0402 "hot" numbers), "boards" (a group
// board has "group", its boards name it as "parent"), "threads" (with "replies"; a body line
// "#rrggbb" becomes a picture of that colour) and "digest" (per board, folders with "items", files
// with "content"). Other areas read it through state.areas.get("forum") (boards, posts, thread(),
// favourites(user): every favourite the app adds with 1001, whatever its favType).
package com.talmeria.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talmeria.server.StandInServer.Call;
import com.talmeria.server.StandInServer.Handler;
import com.talmeria.server.StandInServer.Refusal;

public class ForumArea {

	/** One of the twelve sections; code is its number in 0501, hot its number in 0402. */
	public static class Section {
		public int index;
		public String name;
		public int code;
		public int hot;
	}

	public static class Board {
		public int id;
		public String name;
		public String cname;
		public int section;
		/** Id of the group board this board belongs to, 0 for a top-level board. */
		public int parent;
		public boolean group;
		public List<String> bm = new ArrayList<String>();
		public int online;
		public int maxOnline;
		public String desc = "";
		public String image = "";
	}

	/** One article: a thread's first post (groupId == id) or a reply. */
	public static class Post {
		public int id;
		public int boardId;
		public int groupId;
		public String title;
		public String author;
		public String body;
		public long time;
		public int reads;
		public boolean stick;
		public boolean recommend;
	}

	/** A favourite of a user: favType 1 board article, 2 club article, 7 board, others as sent. */
	public static class Favourite {
		public int id;
		public String user;
		public String type;
		public String boardId;
		public String articleId;
		public String title;
		public String desc;
		public long time;
		/** The request that added it, for the fields of other kinds. */
		public JSONObject request;
	}

	/** A digest entry: a directory (items) or a file (content). */
	static class Digest {
		String title;
		String path;
		String content;
		long time;
		List<Digest> items;
	}

	private static final int TOP_PAGE = 20;
	/** Where this area's pictures are served (below BASE_URL). */
	private static final String FILES = "/forum/pictures/";
	private static final int HOT_COUNT = 10;

	private final State state;
	public final List<Section> sections = new ArrayList<Section>();
	public final Map<Integer, Board> boards = new LinkedHashMap<Integer, Board>();
	public final List<Post> posts = new ArrayList<Post>();
	public final List<Favourite> favourites = new ArrayList<Favourite>();
	private final Map<String, List<Digest>> digests = new LinkedHashMap<String, List<Digest>>();
	/** Pictures uploaded (100015) by each user and not yet attached to a post. */
	private final Map<String, List<String>> pending = new LinkedHashMap<String, List<String>>();

	ForumArea(State state) {
		this.state = state;
		state.areas.put("forum", this);
		try {
			load();
		} catch (Exception e) {
			throw new IllegalStateException("forum seed: " + e, e);
		}
	}

	private void load() throws Exception {
		JSONObject seed = state.seed.optJSONObject("forum");
		if (seed == null) {
			seed = new JSONObject();
		}
		JSONArray list = seed.optJSONArray("sections");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject s = list.getJSONObject(i);
			Section section = new Section();
			section.index = i;
			section.name = s.getString("name");
			section.code = s.getInt("code");
			section.hot = s.getInt("hot");
			sections.add(section);
		}
		list = seed.optJSONArray("boards");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject b = list.getJSONObject(i);
			Board board = new Board();
			board.id = b.getInt("id");
			board.name = b.getString("name");
			board.cname = b.getString("cname");
			board.section = b.getInt("section");
			board.parent = b.optInt("parent");
			board.group = b.optBoolean("group");
			JSONArray bm = b.optJSONArray("bm");
			for (int j = 0; bm != null && j < bm.length(); j++) {
				board.bm.add(bm.getString(j));
			}
			board.online = b.optInt("online");
			board.maxOnline = Math.max(board.online, b.optInt("maxOnline", board.online * 3));
			board.desc = b.optString("desc");
			board.image = picture(String.format("#%06x", (board.id * 2654435761L) & 0xffffff));
			boards.put(board.id, board);
		}
		long time = System.currentTimeMillis() / 1000 - 3 * 24 * 3600;
		list = seed.optJSONArray("threads");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject t = list.getJSONObject(i);
			Post head = add(t.getInt("board"), 0, t.getString("title"), t.getString("author"),
					seedBody(t.getString("body")), time += 3600);
			head.reads = t.optInt("reads");
			head.stick = t.optBoolean("stick");
			head.recommend = t.optBoolean("recommend");
			JSONArray replies = t.optJSONArray("replies");
			for (int j = 0; replies != null && j < replies.length(); j++) {
				JSONObject r = replies.getJSONObject(j);
				add(head.boardId, head.id, "Re: " + head.title, r.getString("author"),
						seedBody(r.getString("body")), time += 600);
			}
		}
		JSONObject digest = seed.optJSONObject("digest");
		if (digest != null) {
			for (java.util.Iterator<String> names = digest.keys(); names.hasNext();) {
				String board = names.next();
				digests.put(board, digests(digest.getJSONArray(board), "", time));
			}
		}
	}

	// ------------------------------------------------------------ state read by other areas

	public synchronized Board board(int id) {
		return boards.get(id);
	}

	public synchronized Board boardByName(String name) {
		for (Board board : boards.values()) {
			if (board.name.equalsIgnoreCase(name)) {
				return board;
			}
		}
		return null;
	}

	public synchronized Post post(int id) {
		for (Post post : posts) {
			if (post.id == id) {
				return post;
			}
		}
		return null;
	}

	/** Posts of a thread in order, the first post first. */
	public synchronized List<Post> thread(int groupId) {
		List<Post> thread = new ArrayList<Post>();
		for (Post post : posts) {
			if (post.groupId == groupId) {
				thread.add(post);
			}
		}
		return thread;
	}

	/** The favourites of a user, oldest first. */
	public synchronized List<Favourite> favourites(String user) {
		List<Favourite> mine = new ArrayList<Favourite>();
		for (Favourite favourite : favourites) {
			if (favourite.user.equals(user)) {
				mine.add(favourite);
			}
		}
		return mine;
	}

	/** Adds a post as the given user: a new thread (replyTo 0) or a reply to the post replyTo. */
	public synchronized Post addPost(int boardId, int replyTo, String title, String author,
			String body) {
		Post to = replyTo == 0 ? null : post(replyTo);
		return add(boardId, to == null ? 0 : to.groupId, title, author, body,
				System.currentTimeMillis() / 1000);
	}

	/** The article text as the app parses it: four header lines, the body, "--" and a source line. */
	public synchronized String content(Post post) {
		Board board = boards.get(post.boardId);
		State.User user = state.users.get(post.author);
		String nick = user == null ? post.author : user.nickname;
		StringBuilder body = new StringBuilder();
		for (String line : post.body.split("\n")) {
			body.append(line.startsWith(FILES) ? url(line) : line).append('\n');
		}
		return "发信人: " + post.author + " (" + nick + "), 信区: " + (board == null ? "" : board.name)
				+ "\n标  题: " + post.title
				+ "\n发信站: 示例论坛 (" + new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.US)
						.format(new Date(post.time * 1000)) + "), 站内\n\n"
				+ body + "--\n※ 来源:·示例论坛·[FROM: android]";
	}

	// ------------------------------------------------------------ request codes

	void register(Map<String, Handler> codes) {
		// 0101: pinned articles of every board, newest activity first; page is 0-based.
		codes.put("0101", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				List<Post> heads = heads(new Pick() {
					public boolean take(Post head) {
						return head.stick;
					}
				});
				int page = call.msg.optInt("page");
				JSONArray data = new JSONArray();
				for (int i = page * TOP_PAGE; i < heads.size() && i < (page + 1) * TOP_PAGE; i++) {
					data.put(articleRow(heads.get(i), true));
				}
				return answer("result", "1", "data", data);
			}
		});
		// 100011: the picture carousel of a board: its threads with a picture.
		share(codes, "100011", new Owner() {
			public boolean owns(Call call) {
				return board(call.msg.optInt("boardid")) != null;
			}
		}, new Handler() {
			public JSONObject handle(Call call) throws Exception {
				final Board board = board(call.msg.optInt("boardid"));
				JSONArray data = new JSONArray();
				for (Post head : heads(new Pick() {
					public boolean take(Post head) {
						return head.boardId == board.id && pictures(head).size() > 0;
					}
				})) {
					data.put(obj("title", head.title, "read_num", head.reads, "reply_num",
							replies(head), "groupid", head.groupId, "board_id", head.boardId,
							"articleid", head.id, "owner", head.author, "imgURL",
							pictures(head).get(0)));
				}
				return answer("result", "1", "boardCnName", board.cname, "data",
						data.length() == 0 ? "" : data);
			}
		});
		// 0104: hot boards, most articles first.
		codes.put("0104", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				List<Board> hot = new ArrayList<Board>();
				synchronized (ForumArea.this) {
					for (Board board : boards.values()) {
						if (!board.group && !board.bm.isEmpty()) {
							hot.add(board);
						}
					}
				}
				Collections.sort(hot, new Comparator<Board>() {
					public int compare(Board a, Board b) {
						return articles(b) - articles(a);
					}
				});
				JSONArray data = new JSONArray();
				for (int i = 0; i < hot.size() && i < HOT_COUNT; i++) {
					Board board = hot.get(i);
					Favourite favourite = boardFavourite(call, board);
					data.put(obj("BoardsName", board.cname, "BoardsEngName", board.name,
							"boardImgUrl", url(board.image), "currentOnline", board.online,
							"boardtotalarticle", articles(board), "boardID", board.id, "fav",
							favourite == null ? "0" : "1", "fav_id",
							favourite == null ? "" : String.valueOf(favourite.id), "boardBM",
							new JSONArray(board.bm)));
				}
				return answer("data", data);
			}
		});
		// 0106: hot clubs (the club area's), most members first.
		codes.put("0106", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				JSONArray data = new JSONArray();
				Object area = state.areas.get("club");
				if (area instanceof ClubArea) {
					List<ClubArea.Club> clubs = ((ClubArea) area).clubs();
					Collections.sort(clubs, new Comparator<ClubArea.Club>() {
						public int compare(ClubArea.Club a, ClubArea.Club b) {
							return b.members.size() - a.members.size();
						}
					});
					for (int i = 0; i < clubs.size() && data.length() < HOT_COUNT; i++) {
						ClubArea.Club club = clubs.get(i);
						if (!"1".equals(club.approval)) {
							continue;
						}
						JSONArray bm = new JSONArray().put(club.owner);
						for (String deputy : club.deputies) {
							bm.put(deputy);
						}
						data.put(obj("club_cname", club.cnName, "club_name", club.enName,
								"club_articleNum", club.posts.size(), "club_img", url(club.logo),
								"club_description", club.desc, "club_member",
								club.members.size(), "club_joinway", club.joinWay, "club_BMlist",
								bm));
					}
				}
				return answer("data", data);
			}
		});
		// 0102: the ten threads with most replies; 0103: the recommended threads.
		codes.put("0102", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				List<Post> heads = heads(null);
				Collections.sort(heads, new Comparator<Post>() {
					public int compare(Post a, Post b) {
						int order = replies(b) - replies(a);
						return order != 0 ? order : b.reads - a.reads;
					}
				});
				return answer("result", "1", "data", hotRows(heads));
			}
		});
		codes.put("0103", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return answer("result", "1", "data", hotRows(heads(new Pick() {
					public boolean take(Post head) {
						return head.recommend;
					}
				})));
			}
		});
		// 0402: the picks of a section: its threads with most replies.
		codes.put("0402", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				int hot = call.msg.optInt("sectionId");
				Section found = null;
				for (Section section : sections) {
					if (section.hot == hot) {
						found = section;
					}
				}
				JSONArray data = new JSONArray();
				if (found != null) {
					final int index = found.index;
					List<Post> heads = heads(new Pick() {
						public boolean take(Post head) {
							Board board = board(head.boardId);
							return board != null && board.section == index;
						}
					});
					Collections.sort(heads, new Comparator<Post>() {
						public int compare(Post a, Post b) {
							return replies(b) - replies(a);
						}
					});
					for (int i = 0; i < heads.size() && i < HOT_COUNT; i++) {
						data.put(articleRow(heads.get(i), false));
					}
				}
				return answer("result", "1", "data", data);
			}
		});
		// 0400: for each of the twelve sections, in order, its top-level boards.
		codes.put("0400", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				JSONArray data = new JSONArray();
				for (Section section : sections) {
					JSONArray row = new JSONArray();
					for (Board board : children(section.index, 0)) {
						row.put(obj("ChineseName", board.cname, "boardID", board.id, "groupFlag",
								board.group ? 1 : 0));
					}
					data.put(row);
				}
				return answer("data", data);
			}
		});
		// 0501: the boards of a section (groupId 0) or of a group board (groupId = its id).
		codes.put("0501", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				int code = call.msg.optInt("sectionId");
				int groupId = call.msg.optInt("groupId");
				Section found = null;
				for (Section section : sections) {
					if (section.code == code) {
						found = section;
					}
				}
				Board group = board(groupId);
				if (group != null && group.group) {
					found = sections.get(group.section);
				} else {
					groupId = 0;
				}
				JSONArray data = new JSONArray();
				if (found != null) {
					for (Board board : children(found.index, groupId)) {
						data.put(boardRow(call, board));
					}
				}
				return answer("sectionId", found == null ? code : found.code, "data",
						data.length() == 0 ? "" : data);
			}
		});
		// 08051: boards whose Chinese or English name holds the key.
		codes.put("08051", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String key = call.msg.optString("key").toLowerCase(Locale.ROOT);
				JSONArray data = new JSONArray();
				List<Board> all;
				synchronized (ForumArea.this) {
					all = new ArrayList<Board>(boards.values());
				}
				for (Board board : all) {
					if (key.length() > 0 && !board.bm.isEmpty()
							&& (board.cname.toLowerCase(Locale.ROOT).contains(key)
									|| board.name.toLowerCase(Locale.ROOT).contains(key))) {
						data.put(boardRow(call, board));
					}
				}
				return answer("data", data);
			}
		});
		// 100009: one board's details.
		codes.put("100009", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				Board board = boardByName(call.msg.optString("boardName"));
				if (board == null) {
					throw new Refusal("2", "版面不存在");
				}
				Favourite favourite = boardFavourite(call, board);
				return answer("data", obj("cnName", board.cname, "enName", board.name,
						"boardtotalarticle", articles(board), "currentNum", board.online, "maxNum",
						board.maxOnline, "boardSub", threads(board), "boardDES", board.desc,
						"boardIMG", url(board.image), "fav", favourite == null ? "0" : "1",
						"fav_id", favourite == null ? "" : String.valueOf(favourite.id), "boardBM",
						new JSONArray(board.bm)));
			}
		});
		// 0003: a board's threads, pinned first, then latest activity; startPos is 1-based.
		share(codes, "0003", new Owner() {
			public boolean owns(Call call) {
				return board(call.msg.optInt("boardId")) != null;
			}
		}, new Handler() {
			public JSONObject handle(Call call) throws Exception {
				final Board board = board(call.msg.optInt("boardId"));
				List<Post> heads = heads(new Pick() {
					public boolean take(Post head) {
						return head.boardId == board.id;
					}
				});
				Collections.sort(heads, new Comparator<Post>() {
					public int compare(Post a, Post b) {
						if (a.stick != b.stick) {
							return a.stick ? -1 : 1;
						}
						return Long.signum(lastTime(b) - lastTime(a));
					}
				});
				int start = Math.max(1, call.msg.optInt("startPos", 1));
				int count = call.msg.optInt("showNums", 50);
				JSONArray data = new JSONArray();
				for (int i = start - 1; i < heads.size() && i < start - 1 + count; i++) {
					Post head = heads.get(i);
					State.User user = state.users.get(head.author);
					data.put(obj("title", head.title, "author", head.author, "postTime",
							String.valueOf(head.time), "replyNum", replies(head), "readnum",
							head.reads, "stick", head.stick ? "1" : "0", "headimgURL",
							url(user == null ? "" : user.headImage), "boardID", board.id,
							"groupID", head.groupId, "articleID", head.id, "BoardsName",
							board.cname, "BoardsEngName", board.name, "flagtype",
							head.recommend ? "2" : "0", "attflag", head.stick ? "1" : "0"));
				}
				return answer("result", "1", "articleCount", heads.size(), "boardInfo",
						obj("NAME", board.name, "chName", board.cname, "BM",
								join(board.bm, " "), "CURRENTUSERS", board.online),
						"data", data);
			}
		});
		// 100010: a digest directory, or with getcontent a digest file.
		codes.put("100010", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				List<Digest> root;
				synchronized (ForumArea.this) {
					root = digests.get(call.msg.optString("boardName"));
				}
				if (root == null) {
					root = new ArrayList<Digest>();
				}
				if (call.msg.optInt("getcontent") == 1) {
					Digest file = findDigest(root, call.msg.optString("path"));
					if (file == null || file.items != null) {
						throw new Refusal("2", "文件不存在");
					}
					Board board = boardByName(call.msg.optString("boardName"));
					String author = board == null || board.bm.isEmpty() ? "SYSOP" : board.bm.get(0);
					return answer("data", obj("content", "发信人: " + author + ", 信区: "
							+ call.msg.optString("boardName") + "\n标  题: " + file.title
							+ "\n发信站: 示例论坛 (" + new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy",
									Locale.US).format(new Date(file.time * 1000)) + "), 精华区\n\n"
							+ file.content + "\n--\n※ 来源:·示例论坛·"));
				}
				String path = call.msg.optString("boardFilePath");
				List<Digest> items = root;
				if (path.length() > 0) {
					Digest dir = findDigest(root, path);
					items = dir == null || dir.items == null ? new ArrayList<Digest>() : dir.items;
				}
				Board board = boardByName(call.msg.optString("boardName"));
				JSONArray data = new JSONArray();
				for (Digest item : items) {
					if (item.items != null) {
						data.put(obj("essenceFileTitle", item.title, "essenceFileTime", item.time,
								"essenceFlag", "2", "essenceFilePath", item.path));
					} else {
						data.put(obj("essenceFileTitle", item.title, "essenceFileTime", item.time,
								"essenceFlag", "1", "essenceFilePath", path, "essencePath",
								item.path, "boardID", board == null ? "" : String.valueOf(board.id)));
					}
				}
				return answer("data", data);
			}
		});
		// 0002: a page of a board thread (articleType 1).
		share(codes, "0002", new Owner() {
			public boolean owns(Call call) {
				Post head = post(call.msg.optInt("groupId"));
				return call.msg.optInt("articleType", 1) == 1 && head != null
						&& head.boardId == call.msg.optInt("boardId");
			}
		}, new Handler() {
			public JSONObject handle(Call call) throws Exception {
				Post head = post(call.msg.optInt("groupId"));
				if (head.groupId != head.id) {
					head = post(head.groupId);
				}
				Board board = board(head.boardId);
				List<Post> thread = thread(head.id);
				int start = Math.max(1, call.msg.optInt("startPos", 1));
				int count = call.msg.optInt("getNum", 20);
				if (start == 1) {
					synchronized (ForumArea.this) {
						head.reads++;
					}
				}
				Favourite favourite = articleFavourite(call, "1", head.boardId, head.id);
				JSONArray data = new JSONArray();
				for (int i = start - 1; i < thread.size() && i < start - 1 + count; i++) {
					data.put(postRow(thread.get(i), false));
				}
				return answer("result", "1", "oArticle", obj("boardID", board.id, "isfav",
						favourite == null ? "0" : "1", "favId",
						favourite == null ? "" : String.valueOf(favourite.id), "BoardsName",
						board.cname, "BoardsEngName", board.name, "title", head.title,
						"replyNum", String.valueOf(thread.size() - 1), "read_num",
						String.valueOf(head.reads), "postTime", String.valueOf(head.time),
						"author", head.author), "countRow", thread.size(), "data", data);
			}
		});
		// 0024: one board article.
		codes.put("0024", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				Post post = post(call.msg.optInt("articleId"));
				if (post == null || post.boardId != call.msg.optInt("boardId")) {
					throw new Refusal("2", "文章不存在");
				}
				return answer("article", postRow(post, true));
			}
		});
		// 0007: may the user post on the board?
		codes.put("0007", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				boolean may = call.user != null && board(call.msg.optInt("boardId")) != null;
				return answer("data", obj("faileCode", may ? 1 : 0, "faildesc",
						call.user == null ? "请先登录" : (may ? "" : "版面不存在")));
			}
		});
		// 100015: a picture for the next post of this user (multipart part "attachfile").
		codes.put("100015", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User user = signedIn(call);
				byte[] file = call.files.get("attachfile");
				if (file == null || file.length == 0) {
					throw new Refusal("2", "附件为空");
				}
				String name = call.msg.optString("attachname");
				if (name.length() == 0) {
					name = call.fileNames.get("attachfile");
				}
				String path = store(name == null ? "attach.jpg" : name, file);
				synchronized (ForumArea.this) {
					List<String> mine = pending.get(user.name);
					if (mine == null) {
						mine = new ArrayList<String>();
						pending.put(user.name, mine);
					}
					mine.add(path);
				}
				return answer("result", "1");
			}
		});
		// 0701: a new thread (no reID) or a reply to the post reID; pictures sent before join it.
		share(codes, "0701", new Owner() {
			public boolean owns(Call call) {
				return board(call.msg.optInt("boardId")) != null
						&& call.msg.optString("article_id").length() == 0;
			}
		}, new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User user = signedIn(call);
				Board board = board(call.msg.optInt("boardId"));
				String title = call.msg.optString("title").trim();
				String body = call.msg.optString("content");
				if (board.group) {
					throw new Refusal("2", "分类版面不能发文");
				}
				if (body.trim().length() == 0) {
					throw new Refusal("2", "内容不能为空");
				}
				if (title.length() == 0) {
					throw new Refusal("2", "标题不能为空");
				}
				int groupId = 0;
				if (call.msg.has("reID")) {
					Post to = post(call.msg.optInt("reID"));
					if (to == null || to.boardId != board.id) {
						throw new Refusal("2", "回复的文章不存在");
					}
					groupId = to.groupId;
				}
				Post post;
				synchronized (ForumArea.this) {
					List<String> pictures = pending.remove(user.name);
					StringBuilder text = new StringBuilder(body.endsWith("\n") ? body : body + "\n");
					for (int i = 0; pictures != null && i < pictures.size(); i++) {
						text.append(pictures.get(i)).append('\n');
					}
					post = add(board.id, groupId, title, user.name, text.toString(),
							System.currentTimeMillis() / 1000);
				}
				// The old post screen reads its answer from data[0].
				return answer("result", "1", "articleId", post.id, "groupId", post.groupId, "data",
						new JSONArray().put(obj("result", 1, "faildesc", "")));
			}
		});
		// 0023: the author changes a post's title (first post only) and body.
		codes.put("0023", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User user = signedIn(call);
				Post post = post(call.msg.optInt("articleId"));
				if (post == null || post.boardId != call.msg.optInt("boardId")) {
					throw new Refusal("2", "文章不存在");
				}
				if (!post.author.equals(user.name)) {
					throw new Refusal("3", "只能修改自己的文章");
				}
				String body = call.msg.optString("content");
				if (body.trim().length() == 0) {
					throw new Refusal("2", "内容不能为空");
				}
				synchronized (ForumArea.this) {
					if (post.id == post.groupId && call.msg.optString("title").trim().length() > 0) {
						post.title = call.msg.optString("title").trim();
					}
					post.body = body;
				}
				// The old post screen reads an edit's answer from data[0], where faileCode 0 is done.
				return answer("result", "1", "resContent", content(post), "data",
						new JSONArray().put(obj("faileCode", 0, "faildesc", "")));
			}
		});
		// 0022: the author or a moderator deletes a post; deleting the first post deletes the thread.
		share(codes, "0022", new Owner() {
			public boolean owns(Call call) {
				Post post = post(call.msg.optInt("articleId"));
				return post != null && post.boardId == call.msg.optInt("boardId");
			}
		}, new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User user = signedIn(call);
				Post post = post(call.msg.optInt("articleId"));
				Board board = board(post.boardId);
				if (!post.author.equals(user.name) && !board.bm.contains(user.name)) {
					throw new Refusal("3", "只能删除自己的文章");
				}
				synchronized (ForumArea.this) {
					if (post.id == post.groupId) {
						posts.removeAll(thread(post.id));
					} else {
						posts.remove(post);
					}
				}
				return answer("result", "1");
			}
		});
		// 1001: add a favourite; the same one twice answers 14 with its id.
		share(codes, "1001", new Owner() {
			public boolean owns(Call call) {
				String type = call.msg.optString("favType");
				return type.equals("1") || type.equals("7")
						|| call.msg.optString("boardid").length() > 0;
			}
		}, new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User user = signedIn(call);
				String type = call.msg.optString("favType");
				String boardId = call.msg.optString("boardid");
				String articleId = call.msg.optString("articleid");
				if (type.equals("1") || type.equals("7")) {
					Board board = board(call.msg.optInt("boardid"));
					if (board == null || (type.equals("1") && post(parse(articleId)) == null)) {
						throw new Refusal("2", "收藏的内容不存在");
					}
				}
				synchronized (ForumArea.this) {
					Favourite favourite = find(user.name, type, boardId, articleId);
					if (favourite != null) {
						return answer("result", "14", "exception_desc", "已经收藏过了",
								"fav_id", String.valueOf(favourite.id));
					}
					favourite = new Favourite();
					favourite.id = state.nextId();
					favourite.user = user.name;
					favourite.type = type;
					favourite.boardId = boardId;
					favourite.articleId = articleId;
					favourite.title = call.msg.optString("favTitle");
					favourite.desc = call.msg.optString("favDesc");
					favourite.time = System.currentTimeMillis() / 1000;
					favourite.request = call.msg;
					favourites.add(favourite);
					return answer("result", "1", "favId", String.valueOf(favourite.id));
				}
			}
		});
		// 1004 (articles) and 1005 (boards): remove one of the user's favourites.
		Owner ownFavourite = new Owner() {
			public boolean owns(Call call) {
				return favourite(call.msg.optInt("favId")) != null;
			}
		};
		Handler removeFavourite = new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User user = signedIn(call);
				Favourite favourite = favourite(call.msg.optInt("favId"));
				if (!favourite.user.equals(user.name)) {
					throw new Refusal("2", "收藏不存在");
				}
				synchronized (ForumArea.this) {
					favourites.remove(favourite);
				}
				return answer("result", "1");
			}
		};
		share(codes, "1004", ownFavourite, removeFavourite);
		share(codes, "1005", ownFavourite, removeFavourite);
	}

	// ------------------------------------------------------------ codes shared with other areas

	/** Says whether a request of a shared code is this area's. */
	interface Owner {
		boolean owns(Call call);
	}

	/**
	 * Registers a code that other areas also answer (news comments on 0701, news pages on 0002,
	 * ...): requests this area doesn't own go to the handler registered before, if any.
	 */
	private static void share(Map<String, Handler> codes, final String code, final Owner owner,
			final Handler mine) {
		final Handler earlier = codes.get(code);
		codes.put(code, new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (owner.owns(call)) {
					return mine.handle(call);
				}
				if (earlier != null) {
					return earlier.handle(call);
				}
				throw new Refusal("2", "没有这个内容");
			}
		});
	}

	// ------------------------------------------------------------ helpers

	interface Pick {
		boolean take(Post head);
	}

	private State.User signedIn(Call call) throws Refusal {
		if (call.user == null) {
			throw new Refusal("100", "请先登录");
		}
		return call.user;
	}

	private synchronized Post add(int boardId, int groupId, String title, String author,
			String body, long time) {
		Post post = new Post();
		post.id = state.nextId();
		post.boardId = boardId;
		post.groupId = groupId == 0 ? post.id : groupId;
		post.title = title;
		post.author = author;
		post.body = body;
		post.time = time;
		posts.add(post);
		return post;
	}

	/** First posts picked by pick (all when null), latest activity first. */
	private synchronized List<Post> heads(Pick pick) {
		List<Post> heads = new ArrayList<Post>();
		for (Post post : posts) {
			if (post.id == post.groupId && (pick == null || pick.take(post))) {
				heads.add(post);
			}
		}
		Collections.sort(heads, new Comparator<Post>() {
			public int compare(Post a, Post b) {
				return Long.signum(lastTime(b) - lastTime(a));
			}
		});
		return heads;
	}

	private synchronized long lastTime(Post head) {
		long last = head.time;
		for (Post post : posts) {
			if (post.groupId == head.id && post.time > last) {
				last = post.time;
			}
		}
		return last;
	}

	private synchronized int replies(Post head) {
		return thread(head.id).size() - 1;
	}

	private synchronized int articles(Board board) {
		int count = 0;
		for (Post post : posts) {
			if (post.boardId == board.id) {
				count++;
			}
		}
		return count;
	}

	private synchronized int threads(Board board) {
		int count = 0;
		for (Post post : posts) {
			if (post.boardId == board.id && post.id == post.groupId) {
				count++;
			}
		}
		return count;
	}

	private synchronized List<Board> children(int section, int parent) {
		List<Board> children = new ArrayList<Board>();
		for (Board board : boards.values()) {
			if (board.section == section && board.parent == parent) {
				children.add(board);
			}
		}
		return children;
	}

	private synchronized Favourite favourite(int id) {
		for (Favourite favourite : favourites) {
			if (favourite.id == id) {
				return favourite;
			}
		}
		return null;
	}

	private synchronized Favourite boardFavourite(Call call, Board board) {
		return call.user == null ? null : find(call.user.name, "7", String.valueOf(board.id), "");
	}

	synchronized Favourite articleFavourite(Call call, String type, int boardId,
			int articleId) {
		return call.user == null ? null : find(call.user.name, type, String.valueOf(boardId),
				String.valueOf(articleId));
	}

	private Favourite find(String user, String type, String boardId, String articleId) {
		for (Favourite favourite : favourites) {
			if (favourite.user.equals(user) && favourite.type.equals(type)
					&& favourite.boardId.equals(boardId) && favourite.articleId.equals(articleId)) {
				return favourite;
			}
		}
		return null;
	}

	/** Picture URLs of a post: lines that start with http and end with an image type. */
	private List<String> pictures(Post post) {
		List<String> pictures = new ArrayList<String>();
		for (String line : post.body.split("\n")) {
			String l = line.trim().toLowerCase(Locale.ROOT);
			if ((l.startsWith("http") || l.startsWith(FILES)) && (l.endsWith(".png")
					|| l.endsWith(".jpg") || l.endsWith(".jpeg") || l.endsWith(".gif"))) {
				pictures.add(url(line.trim()));
			}
		}
		return pictures;
	}

	/** A thread row of the pinned list (0101, with the English board name) and the picks (0402). */
	private JSONObject articleRow(Post head, boolean withEnglishName) throws Exception {
		Board board = board(head.boardId);
		List<String> pictures = pictures(head);
		JSONObject row = obj("title", head.title, "readNum", String.valueOf(head.reads),
				"replyNum", String.valueOf(replies(head)), "BoardsName", board.cname, "imgNum",
				pictures.size(), "author", head.author, "groupID", String.valueOf(head.groupId),
				"articleID", String.valueOf(head.id), "boardID", board.id, "imgList",
				new JSONArray(pictures), "postTime", String.valueOf(head.time));
		if (withEnglishName) {
			row.put("BoardsEngName", board.name);
		}
		return row;
	}

	/** Rows of 0102 / 0103: at most ten. */
	private JSONArray hotRows(List<Post> heads) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = 0; i < heads.size() && i < HOT_COUNT; i++) {
			data.put(articleRow(heads.get(i), true));
		}
		return data;
	}

	/** A board row of 0501 and 08051. */
	private JSONObject boardRow(Call call, Board board) throws Exception {
		Favourite favourite = boardFavourite(call, board);
		JSONObject row = obj("ChineseName", board.cname, "EnglishName", board.name,
				"boardImgUrl", url(board.image), "fav", favourite == null ? "0" : "1", "fav_id",
				favourite == null ? "" : String.valueOf(favourite.id), "boardtotalarticle",
				articles(board), "member", board.online, "groupFlag", board.group ? 1 : 0,
				"boardID", board.id, "boardBM", new JSONArray(board.bm));
		if (board.group) {
			row.put("childBoardNum", children(board.section, board.id).size());
		}
		return row;
	}

	/** A post of 0002 (data rows) or 0024 (article, with the board and postTime). */
	private JSONObject postRow(Post post, boolean single) throws Exception {
		State.User user = state.users.get(post.author);
		JSONObject row = obj("content", content(post), "posttime", String.valueOf(post.time),
				"ownerNickName", user == null ? post.author : user.nickname, "author",
				post.author, "headimgURL", url(user == null ? "" : user.headImage), "title",
				post.title, "groupId", post.groupId, "articleId", post.id, "readResult", "1");
		if (single) {
			Board board = board(post.boardId);
			row.put("postTime", String.valueOf(post.time));
			row.put("boardID", post.boardId);
			row.put("BoardsName", board.cname);
			row.put("BoardsEngName", board.name);
		}
		return row;
	}

	private List<Digest> digests(JSONArray list, String parent, long time) throws Exception {
		List<Digest> items = new ArrayList<Digest>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject d = list.getJSONObject(i);
			Digest digest = new Digest();
			digest.title = d.getString("title");
			digest.path = parent + "/" + (char) ('A' + i);
			digest.time = time - (list.length() - i) * 86400;
			if (d.has("items")) {
				digest.items = digests(d.getJSONArray("items"), digest.path, time);
			} else {
				digest.content = d.optString("content");
			}
			items.add(digest);
		}
		return items;
	}

	private Digest findDigest(List<Digest> items, String path) {
		for (Digest item : items) {
			if (item.path.equals(path)) {
				return item;
			}
			if (item.items != null && path.startsWith(item.path + "/")) {
				return findDigest(item.items, path);
			}
		}
		return null;
	}

	/** A seeded body: a line "#rrggbb" becomes (the path of) a picture of that colour. */
	private String seedBody(String body) throws Exception {
		StringBuilder text = new StringBuilder();
		for (String line : body.split("\n")) {
			text.append(line.matches("#[0-9a-fA-F]{6}") ? picture(line) : line).append('\n');
		}
		return text.toString();
	}

	/** Stores a solid picture of a colour; the path is served under the server's root. */
	private String picture(String colour) throws Exception {
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.decode(colour));
		g.fillRect(0, 0, 160, 90);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return store(colour.substring(1) + ".png", out.toByteArray());
	}

	/** Stores a picture; its path is served under the server's root. */
	private String store(String name, byte[] data) {
		String path = FILES + state.nextId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		state.putFileAt(path, data);
		return path;
	}

	/** The URL of a stored path (bodies keep pictures as paths until they are sent). */
	private String url(String path) {
		if (path == null || path.length() == 0 || path.startsWith("http")) {
			return path == null ? "" : path;
		}
		return state.baseUrl + path;
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String join(List<String> list, String separator) {
		StringBuilder text = new StringBuilder();
		for (String item : list) {
			text.append(text.length() == 0 ? "" : separator).append(item);
		}
		return text.toString();
	}

	static JSONObject obj(Object... keysAndValues) throws Exception {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	private static JSONObject answer(Object... keysAndValues) throws Exception {
		return obj(keysAndValues);
	}
}

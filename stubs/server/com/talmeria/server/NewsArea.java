// Part of the stand-in backend (see StandInServer): news. The seven news channels with their
// header pictures, the picture-post and joke boards, articles and their comments, likes, and the
// news favourites (favType 11) with their lists. Codes that other areas share (0002, 0701,
// 100011, 1001, 1004) are answered here only for news boards and news favourites; other calls
// are not this area's (NotMine) and go to the area registered before.
package com.talmeria.server;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talmeria.server.StandInServer.Call;
import com.talmeria.server.StandInServer.Handler;
import com.talmeria.server.StandInServer.NotMine;
import com.talmeria.server.StandInServer.Refusal;

public class NewsArea {

	/** Articles a channel list page holds (the app takes a shorter page as the last). */
	static final int CHANNEL_PAGE = 38;
	/** Picture posts or jokes a page holds (the app takes an empty page as the last). */
	static final int POST_PAGE = 10;
	/** Comments with the most likes (at least one) shown first on a comment list's first page. */
	static final int HOT_REPLIES = 3;
	static final int MAX_COMMENT = 1000;

	/** A news board: a channel, the picture-post board or the joke board. */
	static class Board {
		int id;
		String code;
		String kind;
		String tab;
		String cnName;
		String enName;
		/** What the desk puts before the titles of picture posts and jokes ("" on channels). */
		String tag;
	}

	/** An article (the thread's first post): its id is both its group id and its article id. */
	static class Article {
		int id;
		Board board;
		String title;
		String author;
		String source;
		/** Text lines; "{picN}" stands for the URL of picture N. */
		String text;
		long time;
		int reads;
		final List<String> pictures = new ArrayList<String>();
		final List<String> captions = new ArrayList<String>();
		final List<Reply> replies = new ArrayList<Reply>();
	}

	/** A comment under an article, possibly quoting another comment. */
	static class Reply {
		int id;
		Article article;
		String author;
		String text;
		long time;
		int likes;
		Reply quoted;
		final Set<String> likers = new HashSet<String>();
	}

	static class Favourite {
		int id;
		String user;
		Article article;
		String title;
		String desc;
	}

	private final State state;
	private final Map<Integer, Board> boards = new LinkedHashMap<Integer, Board>();
	private final Map<Integer, Article> articles = new LinkedHashMap<Integer, Article>();
	private final Map<Integer, Reply> replies = new LinkedHashMap<Integer, Reply>();
	private final Map<Integer, Favourite> favourites = new LinkedHashMap<Integer, Favourite>();

	NewsArea(State state) {
		this.state = state;
		state.areas.put("news", this);
		try {
			load(state.seed.optJSONObject("news"));
		} catch (Exception e) {
			throw new IllegalStateException("news seed", e);
		}
	}

	private void load(JSONObject seed) throws Exception {
		JSONArray list = seed == null ? null : seed.optJSONArray("boards");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject b = list.getJSONObject(i);
			Board board = new Board();
			board.id = b.getInt("id");
			board.code = b.getString("code");
			board.kind = b.getString("kind");
			board.tab = b.optString("tab");
			board.cnName = b.getString("cnName");
			board.enName = b.getString("enName");
			board.tag = b.optString("tag");
			boards.put(board.id, board);
		}
		list = seed == null ? null : seed.optJSONArray("articles");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			Article article = articles.get(publish(a.getInt("board"), a.getString("title"),
					a.optString("author"), a.optString("source"), a.optString("text"), a.optLong("time")));
			article.reads = a.optInt("reads");
			JSONArray pictures = a.optJSONArray("pictures");
			for (int j = 0; pictures != null && j < pictures.length(); j++) {
				JSONObject p = pictures.getJSONObject(j);
				String path = "/news/images/" + article.id + "_" + j + ".png";
				state.putFileAt(path, png(p.getString("color")));
				article.pictures.add(path);
				article.captions.add(p.optString("caption"));
			}
			JSONArray comments = a.optJSONArray("replies");
			for (int j = 0; comments != null && j < comments.length(); j++) {
				JSONObject r = comments.getJSONObject(j);
				Reply reply = comment(article, r.getString("author"), r.getString("text"),
						r.optLong("time"), null);
				reply.likes = r.optInt("likes");
			}
		}
	}

	/** Puts a new article on a news board, as the news desk does; time is Unix seconds. */
	public synchronized int publish(int boardId, String title, String author, String source,
			String text, long time) {
		Article article = new Article();
		article.id = state.nextId();
		article.board = boards.get(boardId);
		article.title = title;
		article.author = author;
		article.source = source;
		article.text = text;
		article.time = time > 0 ? time : now();
		articles.put(article.id, article);
		return article.id;
	}

	/** Ids of the articles on a board, newest first. */
	public synchronized List<Integer> articleIds(int boardId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Article a : onBoard(boardId)) {
			ids.add(a.id);
		}
		return ids;
	}

	/** Comment texts of an article, oldest first, as "author: text". */
	public synchronized List<String> comments(int articleId) {
		List<String> texts = new ArrayList<String>();
		Article article = articles.get(articleId);
		for (int i = 0; article != null && i < article.replies.size(); i++) {
			Reply r = article.replies.get(i);
			texts.add(r.author + ": " + r.text);
		}
		return texts;
	}

	/** Likes of the article's first comment with this text, or -1. */
	public synchronized int likes(int articleId, String text) {
		Article article = articles.get(articleId);
		for (int i = 0; article != null && i < article.replies.size(); i++) {
			if (article.replies.get(i).text.equals(text)) {
				return article.replies.get(i).likes;
			}
		}
		return -1;
	}

	/** Address of the article's first picture. */
	public synchronized String pictureUrl(int articleId) {
		return url(articles.get(articleId).pictures.get(0));
	}

	/** Titles of the user's news favourites, oldest first. */
	public synchronized List<String> favouriteTitles(String user) {
		List<String> titles = new ArrayList<String>();
		for (Favourite f : favourites.values()) {
			if (f.user.equals(user)) {
				titles.add(f.article.title);
			}
		}
		return titles;
	}

	void register(Map<String, Handler> codes) {
		for (final Board board : boards.values()) {
			if (board.kind.equals("channel")) {
				// 0300..0306: one channel's articles, a page of 38, newest first ("page" absent:
				// the first page, as the old news front page asks).
				codes.put(board.code, new Handler() {
					public JSONObject handle(Call call) throws Exception {
						return channelPage(call, board);
					}
				});
			} else {
				// 0308 picture posts, 0309 jokes: a page of 10, newest first.
				codes.put(board.code, new Handler() {
					public JSONObject handle(Call call) throws Exception {
						return postPage(call, board);
					}
				});
			}
		}
		// 0310: the channels, as the old news front page's groups.
		codes.put("0310", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				JSONArray data = new JSONArray();
				for (Board b : boards.values()) {
					if (b.kind.equals("channel")) {
						data.put(new JSONObject().put("title", b.tab).put("reqType", b.code));
					}
				}
				return new JSONObject().put("result", "1").put("data", data);
			}
		});
		codes.put("100011", new Shared() {
			boolean mine(Call call) {
				return boards.containsKey(call.msg.optInt("boardid"));
			}

			JSONObject answer(Call call) throws Exception {
				return headerPictures(call.msg.optInt("boardid"));
			}
		});
		codes.put("0002", new Shared() {
			boolean mine(Call call) {
				return boards.containsKey(call.msg.optInt("boardId"));
			}

			JSONObject answer(Call call) throws Exception {
				return thread(call);
			}
		});
		codes.put("0701", new Shared() {
			boolean mine(Call call) {
				return boards.containsKey(call.msg.optInt("boardId"));
			}

			JSONObject answer(Call call) throws Exception {
				return post(call);
			}
		});
		// 0704: a like of a comment; a signed-in user's like counts once.
		codes.put("0704", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (NewsArea.this) {
					Reply reply = replies.get(call.msg.optInt("articleid"));
					if (reply == null) {
						throw new Refusal("2", "评论不存在");
					}
					if (call.user == null || reply.likers.add(call.user.name)) {
						reply.likes++;
					}
					return new JSONObject().put("result", "1").put("ding_num", reply.likes);
				}
			}
		});
		codes.put("1001", new Shared() {
			boolean mine(Call call) {
				return "11".equals(call.msg.optString("favType"))
						&& boards.containsKey(call.msg.optInt("boardid"));
			}

			JSONObject answer(Call call) throws Exception {
				return favourite(call);
			}
		});
		codes.put("1004", new Shared() {
			boolean mine(Call call) {
				synchronized (NewsArea.this) {
					return favourites.containsKey(call.msg.optInt("favId"));
				}
			}

			JSONObject answer(Call call) throws Exception {
				synchronized (NewsArea.this) {
					Favourite f = favourites.get(call.msg.optInt("favId"));
					if (call.user == null) {
						throw new Refusal("100", "请先登录");
					}
					if (!f.user.equals(call.user.name)) {
						throw new Refusal("2", "不能删除别人的收藏");
					}
					favourites.remove(f.id);
					return new JSONObject().put("result", "1");
				}
			}
		});
		// 1008 jokes, 1009 picture posts, 1010 all news favourites of the signed-in user.
		codes.put("1008", favouriteList("jokes"));
		codes.put("1009", favouriteList("pictures"));
		codes.put("1010", favouriteList(null));
	}

	/** A code other areas answer too: this area answers only the calls that are its own. */
	private abstract static class Shared implements Handler {
		abstract boolean mine(Call call);

		abstract JSONObject answer(Call call) throws Exception;

		public JSONObject handle(Call call) throws Exception {
			if (!mine(call)) {
				throw new NotMine();
			}
			return answer(call);
		}
	}

	private synchronized JSONObject channelPage(Call call, Board board) throws Exception {
		int page = call.msg.optInt("page", 0);
		List<Article> list = onBoard(board.id);
		JSONArray data = new JSONArray();
		for (int i = page * CHANNEL_PAGE; i >= 0 && i < list.size() && i < (page + 1) * CHANNEL_PAGE; i++) {
			Article a = list.get(i);
			data.put(new JSONObject().put("title", a.title).put("read_num", String.valueOf(a.reads))
					.put("total_reply", String.valueOf(a.replies.size())).put("BoardsName", board.cnName)
					.put("BoardsEngName", board.enName).put("imgNum", a.pictures.size())
					.put("author", a.author).put("groupID", String.valueOf(a.id))
					.put("articleID", String.valueOf(a.id)).put("boardID", String.valueOf(board.id))
					.put("source", a.source).put("postTime", String.valueOf(a.time))
					.put("imgList", urls(a)));
		}
		return new JSONObject().put("result", "1").put("data", data);
	}

	private synchronized JSONObject postPage(Call call, Board board) throws Exception {
		int page = call.msg.optInt("page", 0);
		List<Article> list = onBoard(board.id);
		JSONArray data = new JSONArray();
		for (int i = page * POST_PAGE; i >= 0 && i < list.size() && i < (page + 1) * POST_PAGE; i++) {
			Article a = list.get(i);
			Favourite f = favouriteOf(call.user, a);
			data.put(new JSONObject().put("title", a.title).put("notes", notes(a))
					.put("img_num", a.pictures.size()).put("imgNum", a.pictures.size())
					.put("read_num", String.valueOf(a.reads))
					.put("total_reply", String.valueOf(a.replies.size())).put("BoardsName", board.cnName)
					.put("BoardsEngName", board.enName).put("author", a.author).put("groupID", String.valueOf(a.id))
					.put("articleID", String.valueOf(a.id)).put("boardID", String.valueOf(board.id))
					.put("source", a.source).put("postTime", String.valueOf(a.time))
					.put("isfav", f == null ? "0" : "1").put("favId", f == null ? "" : String.valueOf(f.id))
					.put("imgList", urls(a)));
		}
		return new JSONObject().put("result", "1").put("data", data);
	}

	/** 100011: a board's articles with pictures, newest first; data is "" when there are none. */
	private synchronized JSONObject headerPictures(int boardId) throws Exception {
		Board board = boards.get(boardId);
		JSONArray data = new JSONArray();
		for (Article a : onBoard(boardId)) {
			if (a.pictures.size() > 0 && data.length() < 5) {
				data.put(new JSONObject().put("title", a.title).put("read_num", String.valueOf(a.reads))
						.put("reply_num", String.valueOf(a.replies.size()))
						.put("groupid", String.valueOf(a.id)).put("board_id", String.valueOf(boardId))
						.put("articleid", String.valueOf(a.id)).put("owner", a.author)
						.put("imgURL", url(a.pictures.get(0))));
			}
		}
		JSONObject answer = new JSONObject().put("result", "1").put("boardCnName", board.cnName);
		return answer.put("data", data.length() == 0 ? (Object) "" : data);
	}

	/**
	 * 0002 on a news board. articleType 3: data[0] is the article (its text with picture URLs, its
	 * title headed by the board's tag as the desk stores it),
	 * then one page of comments, newest first (startPos 1, 41, ... counts comments from 1); the
	 * first page also carries articles_hot. articleType 1: the thread as board posts, oldest
	 * first, each post headed as a board post is.
	 */
	private synchronized JSONObject thread(Call call) throws Exception {
		Article a = articles.get(call.msg.optInt("groupId"));
		if (a == null || a.board.id != call.msg.optInt("boardId")) {
			throw new Refusal("2", "文章不存在");
		}
		int start = Math.max(1, call.msg.optInt("startPos", 1));
		int count = call.msg.optInt("getNum", 20);
		if (start == 1) {
			a.reads++;
		}
		Favourite f = favouriteOf(call.user, a);
		JSONObject o = new JSONObject().put("author", a.author)
				.put("replyNum", String.valueOf(a.replies.size())).put("isfav", f == null ? "0" : "1")
				.put("favId", f == null ? "" : String.valueOf(f.id)).put("BoardsName", a.board.cnName)
				.put("BoardsEngName", a.board.enName).put("source", a.source)
				.put("postTime", String.valueOf(a.time)).put("articleId", String.valueOf(a.id))
				.put("title", a.title).put("boardID", a.board.id);
		JSONArray data = new JSONArray();
		JSONObject answer = new JSONObject().put("result", "1").put("oArticle", o);
		if (call.msg.optInt("articleType") == 1) {
			List<Object> posts = new ArrayList<Object>();
			posts.add(a);
			posts.addAll(a.replies);
			for (int i = start - 1; i < posts.size() && i < start - 1 + count; i++) {
				Object p = posts.get(i);
				Reply r = p instanceof Reply ? (Reply) p : null;
				String author = r == null ? a.author : r.author;
				String title = r == null ? a.title : "Re: " + a.title;
				data.put(new JSONObject().put("content", boardPost(a, author, title,
						r == null ? text(a) : r.text, r == null ? a.time : r.time))
						.put("title", title).put("author", author)
						.put("articleId", r == null ? a.id : r.id));
			}
			return answer.put("data", data).put("countRow", posts.size());
		}
		data.put(new JSONObject().put("content", text(a)).put("read_num", String.valueOf(a.reads))
				.put("title", a.board.tag + a.title).put("author", a.author).put("articleId", a.id)
				.put("posttime", String.valueOf(a.time)));
		List<Reply> newest = new ArrayList<Reply>(a.replies);
		Collections.reverse(newest);
		for (int i = start - 1; i < newest.size() && i < start - 1 + count; i++) {
			data.put(reply(newest.get(i)));
		}
		answer.put("data", data);
		if (start == 1) {
			List<Reply> hot = new ArrayList<Reply>();
			for (Reply r : newest) {
				if (r.likes > 0) {
					hot.add(r);
				}
			}
			Collections.sort(hot, new Comparator<Reply>() {
				public int compare(Reply x, Reply y) {
					return y.likes - x.likes;
				}
			});
			JSONArray hotData = new JSONArray();
			for (int i = 0; i < hot.size() && i < HOT_REPLIES; i++) {
				hotData.put(reply(hot.get(i)));
			}
			answer.put("articles_hot", hotData);
		}
		return answer;
	}

	/**
	 * 0701 on a news board: a comment on the article reID names, or a reply quoting the comment
	 * reID names. Both answer shapes the app reads: result/faildesc and data[0].
	 */
	private JSONObject post(Call call) throws Exception {
		String text = call.msg.optString("content").trim();
		String fail = null;
		String code = "1";
		synchronized (this) {
			int reId = call.msg.optInt("reID");
			Article article = articles.get(reId);
			Reply quoted = replies.get(reId);
			if (article == null && quoted != null) {
				article = quoted.article;
			}
			if (call.user == null) {
				code = "100";
				fail = "请先登录";
			} else if (article == null || article.board.id != call.msg.optInt("boardId")) {
				code = "2";
				fail = "文章不存在";
			} else if (text.length() == 0) {
				code = "2";
				fail = "评论内容不能为空";
			} else if (text.length() > MAX_COMMENT) {
				code = "2";
				fail = "评论不能超过" + MAX_COMMENT + "字";
			} else {
				comment(article, call.user.name, text, now(), quoted);
			}
		}
		JSONObject row = new JSONObject().put("result", Integer.parseInt(code))
				.put("faildesc", fail == null ? "" : fail);
		return new JSONObject().put("result", code).put("faildesc", fail == null ? "" : fail)
				.put("data", new JSONArray().put(row));
	}

	/** 1001 favType 11: adds the news article (articleid is its group id) to the user's favourites. */
	private synchronized JSONObject favourite(Call call) throws Exception {
		if (call.user == null) {
			throw new Refusal("100", "请先登录");
		}
		Article a = articles.get(call.msg.optInt("articleid"));
		if (a == null) {
			throw new Refusal("2", "文章不存在");
		}
		Favourite f = favouriteOf(call.user, a);
		if (f != null) {
			return new JSONObject().put("result", "14").put("exception_desc", "已经收藏过了")
					.put("fav_id", String.valueOf(f.id));
		}
		f = new Favourite();
		f.id = state.nextId();
		f.user = call.user.name;
		f.article = a;
		// the favourite lists show the title without the board's tag
		f.title = call.msg.optString("favTitle", a.title).replace(a.board.tag, "");
		f.desc = call.msg.optString("favDesc");
		favourites.put(f.id, f);
		return new JSONObject().put("result", "1").put("favId", String.valueOf(f.id));
	}

	/** A list of the signed-in user's news favourites, newest first, paged by from/num. */
	private Handler favouriteList(final String kind) {
		return new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					throw new Refusal("100", "请先登录");
				}
				synchronized (NewsArea.this) {
					List<Favourite> list = new ArrayList<Favourite>();
					for (Favourite f : favourites.values()) {
						if (f.user.equals(call.user.name)
								&& (kind == null || kind.equals(f.article.board.kind))) {
							list.add(0, f);
						}
					}
					int from = call.msg.optInt("from", 0);
					int num = call.msg.optInt("num", 50);
					JSONArray data = new JSONArray();
					for (int i = Math.max(0, from); i < list.size() && i < from + num; i++) {
						Favourite f = list.get(i);
						Article a = f.article;
						data.put(new JSONObject().put("favId", String.valueOf(f.id)).put("type", 11)
								.put("title", f.title).put("notes", notes(a))
								.put("boardId", String.valueOf(a.board.id))
								.put("groupid", String.valueOf(a.id)).put("articleId", String.valueOf(a.id))
								.put("boardName", a.board.cnName).put("boardEnName", a.board.enName)
								.put("author", a.author).put("source", a.source)
								.put("postTime", String.valueOf(a.time)).put("posttime", date(a.time))
								.put("read_num", String.valueOf(a.reads))
								.put("total_reply", String.valueOf(a.replies.size()))
								.put("imgNum", a.pictures.size()).put("imgList", urls(a)));
					}
					return new JSONObject().put("result", "1").put("data", data)
							.put("countRow", String.valueOf(list.size()));
				}
			}
		};
	}

	private Reply comment(Article article, String author, String text, long time, Reply quoted) {
		Reply reply = new Reply();
		reply.id = state.nextId();
		reply.article = article;
		reply.author = author;
		reply.text = text;
		reply.time = time > 0 ? time : now();
		reply.quoted = quoted;
		article.replies.add(reply);
		replies.put(reply.id, reply);
		return reply;
	}

	/** A comment as the comment lists read it; its content starts with the "留言" header line. */
	private JSONObject reply(Reply r) throws Exception {
		JSONObject o = new JSONObject().put("articleId", String.valueOf(r.id)).put("author", r.author)
				.put("posttime", String.valueOf(r.time))
				.put("content", r.author + "于" + date(r.time) + "的留言:\n" + r.text)
				.put("title", "Re: " + r.article.title).put("read_num", "0").put("replyNum", "0")
				.put("headimgURL", headImage(r.author)).put("ding_num", String.valueOf(r.likes));
		if (r.quoted != null) {
			o.put("re_readResult", "1").put("re_owner", r.quoted.author)
					.put("re_content", r.quoted.text).put("re_article_id", String.valueOf(r.quoted.id));
		}
		return o;
	}

	private String headImage(String name) {
		State.User user = state.users.get(name);
		if (user == null || user.headImage == null || user.headImage.length() == 0) {
			return "";
		}
		return user.headImage.startsWith("http") ? user.headImage : url(user.headImage);
	}

	private List<Article> onBoard(int boardId) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : articles.values()) {
			if (a.board != null && a.board.id == boardId) {
				list.add(a);
			}
		}
		Collections.sort(list, new Comparator<Article>() {
			public int compare(Article x, Article y) {
				return x.time == y.time ? y.id - x.id : (y.time > x.time ? 1 : -1);
			}
		});
		return list;
	}

	private Favourite favouriteOf(State.User user, Article a) {
		for (Favourite f : favourites.values()) {
			if (user != null && f.user.equals(user.name) && f.article == a) {
				return f;
			}
		}
		return null;
	}

	/** The article text with picture URLs; a picture post is its pictures and captions, line by line. */
	private String text(Article a) {
		if (a.board.kind.equals("pictures")) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < a.pictures.size(); i++) {
				s.append(i == 0 ? "" : "\n").append(url(a.pictures.get(i))).append("\n")
						.append(a.captions.get(i));
			}
			return s.toString();
		}
		String text = a.text;
		for (int i = 0; i < a.pictures.size(); i++) {
			text = text.replace("{pic" + i + "}", url(a.pictures.get(i)));
		}
		return text;
	}

	private String notes(Article a) {
		return a.board.kind.equals("pictures") ? (a.captions.isEmpty() ? "" : a.captions.get(0)) : a.text;
	}

	/** A post as a board shows it: the header lines, a blank line, the text and the "--" line. */
	private static String boardPost(Article a, String author, String title, String text, long time) {
		return "发信人: " + author + " (" + author + "), 信区: " + a.board.enName + "\n标  题: " + title
				+ "\n发信站: 新闻中心 (" + date(time) + ")\n\n" + text + "\n--\n";
	}

	private JSONArray urls(Article a) {
		JSONArray list = new JSONArray();
		for (String p : a.pictures) {
			list.put(url(p));
		}
		return list;
	}

	private String url(String path) {
		return state.baseUrl + path;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	/** A small picture of one colour ("#RRGGBB"), as PNG. */
	static byte[] png(String color) throws Exception {
		int rgb = Integer.parseInt(color.substring(1), 16);
		int width = 64;
		int height = 36;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < height; y++) {
			z.write(0);
			for (int x = 0; x < width; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		writeInt(head, width);
		writeInt(head, height);
		head.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", head.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		writeInt(out, data.length);
		byte[] name = type.getBytes("US-ASCII");
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}

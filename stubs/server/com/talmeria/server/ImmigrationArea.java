// Part of the stand-in backend (see StandInServer): immigration: column articles, lawyers, offices, visa news, Q&A.
//
// Seed key "immigration": boards (lawyer columns, kind "lawyer", and the visa-news and Q&A boards),
// articles (posts of those boards; a post without reID starts a thread), lawyers, offices (by
// lawyer_id), cities, groups (the old immigration page's thread groups, 0204, and the codes they
// are listed by, 0205/0206). Column pictures are served at BASE_URL/yimin/images/<picname>.
// 0908 (site mail) keeps mails in state.mails for the user centre. The board codes 0002, 0003,
// 0022, 0023 and 0701 are answered here for these boards only; for any other board they go on to
// the handler registered before this area (the forum's, the news'). The same holds for 1001 with
// a favType other than 15 and 1006 without fav_lawyer_id (lawyer favourites are kept here).
// Other areas reach this one through state.areas.get("immigration") (isLawyer).
package com.talmeria.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talmeria.server.StandInServer.Call;
import com.talmeria.server.StandInServer.Handler;
import com.talmeria.server.StandInServer.Refusal;

class ImmigrationArea implements State.Profile {

	static final int PAGE = 10;

	static class Board {
		int id, online;
		String kind, cn, en, alt, link, picname, bm;
	}

	static class Post {
		int id, boardId, groupId;
		String title, author, content, newType;
		long time;
		int readNum;
	}

	static class Lawyer {
		int id;
		String creator, name, office, website, introduction, business, img, identityFlag;
	}

	static class Office {
		int id, lawyerId;
		String countryCn, country, cityCn, city, street, telephone, fax, email;
	}

	static class Favourite {
		int id, lawyerId;
		String user;
	}

	private final State state;
	final Map<Integer, Board> boards = new LinkedHashMap<Integer, Board>();
	final List<Post> posts = new ArrayList<Post>();
	final List<Lawyer> lawyers = new ArrayList<Lawyer>();
	final List<Office> offices = new ArrayList<Office>();
	final List<Favourite> favourites = new ArrayList<Favourite>();
	final List<JSONObject> cities = new ArrayList<JSONObject>();
	final List<JSONObject> groups = new ArrayList<JSONObject>();

	ImmigrationArea(State state) {
		this.state = state;
		state.areas.put("immigration", this);
		try {
			load(state.seed.optJSONObject("immigration"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void load(JSONObject seed) throws Exception {
		if (seed == null) {
			return;
		}
		JSONArray list = seed.optJSONArray("boards");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Board b = new Board();
			b.id = o.getInt("boardID");
			b.kind = o.getString("kind");
			b.cn = o.getString("ChineseName");
			b.en = o.getString("EnglishName");
			b.alt = o.optString("alt");
			b.link = o.optString("link");
			b.picname = o.optString("picname");
			b.bm = o.optString("bm");
			b.online = o.optInt("online");
			boards.put(b.id, b);
			if (b.picname.length() > 0) {
				state.putFileAt("/yimin/images/" + b.picname, picture(b.id));
			}
		}
		list = seed.optJSONArray("articles");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Post p = new Post();
			p.id = o.getInt("articleID");
			p.boardId = o.getInt("boardID");
			p.groupId = o.optInt("reID", p.id);
			p.title = o.getString("title");
			p.author = o.getString("author");
			p.content = o.getString("content");
			p.newType = o.optString("newType");
			p.time = o.getLong("posttime");
			p.readNum = o.optInt("readNum");
			posts.add(p);
		}
		list = seed.optJSONArray("lawyers");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Lawyer l = new Lawyer();
			l.id = o.getInt("lawyer_id");
			l.creator = o.getString("creator");
			l.name = o.getString("lawyer_name");
			l.office = o.getString("office");
			l.website = o.optString("website");
			l.introduction = o.optString("introduction");
			l.business = o.optString("business");
			l.identityFlag = o.optString("identity_flag", "1");
			l.img = o.optString("img");
			lawyers.add(l);
		}
		list = seed.optJSONArray("offices");
		for (int i = 0; list != null && i < list.length(); i++) {
			offices.add(office(list.getJSONObject(i), list.getJSONObject(i).getInt("lawyer_id")));
		}
		list = seed.optJSONArray("cities");
		for (int i = 0; list != null && i < list.length(); i++) {
			cities.add(list.getJSONObject(i));
		}
		list = seed.optJSONArray("groups");
		for (int i = 0; list != null && i < list.length(); i++) {
			groups.add(list.getJSONObject(i));
		}
	}

	/** A plain square picture, its colour taken from the number. */
	private static byte[] picture(int n) throws Exception {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x205080 + (n * 0x3a1f37 & 0x7f7f7f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private Office office(JSONObject o, int lawyerId) {
		Office f = new Office();
		f.id = o.optInt("tab_id");
		if (f.id == 0) {
			f.id = state.nextId();
		}
		f.lawyerId = lawyerId;
		f.countryCn = o.optString("country_cname");
		f.country = o.optString("country");
		f.cityCn = o.optString("city_cname");
		f.city = o.optString("city");
		f.street = o.optString("street");
		f.telephone = o.optString("telephone");
		f.fax = o.optString("fax");
		f.email = o.optString("email");
		return f;
	}

	/** Whether the user has a lawyer record (for the login answer's "lawyer" flag). */
	public synchronized boolean isLawyer(String user) {
		return lawyerOf(user) != null;
	}

	public void describe(State.User user, JSONObject answer, JSONObject row) throws Exception {
		answer.put("lawyer", isLawyer(user.name) ? 1 : 0);
	}

	void register(final Map<String, Handler> codes) {
		// 0200: the cities lawyers can be looked up by: the seeded ones and every office's city.
		codes.put("0200", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ImmigrationArea.this) {
					Map<String, String> names = new LinkedHashMap<String, String>();
					for (JSONObject c : cities) {
						names.put(c.getString("city"), c.getString("city_cname"));
					}
					for (Office f : offices) {
						if (!names.containsKey(f.city) && f.city.length() > 0) {
							names.put(f.city, f.cityCn);
						}
					}
					JSONArray data = new JSONArray();
					for (Map.Entry<String, String> e : names.entrySet()) {
						data.put(new JSONObject().put("city", e.getKey()).put("city_cname", e.getValue()));
					}
					return new JSONObject().put("result", "1").put("data", data);
				}
			}
		});
		// 0201: the lawyer columns.
		codes.put("0201", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ImmigrationArea.this) {
					JSONArray data = new JSONArray();
					for (Board b : boards.values()) {
						if (b.kind.equals("lawyer")) {
							data.put(new JSONObject().put("alt", b.alt).put("boardID", String.valueOf(b.id))
									.put("ChineseName", b.cn).put("EnglishName", b.en).put("name", b.cn)
									.put("link", b.link).put("picname", b.picname));
						}
					}
					return new JSONObject().put("data", data);
				}
			}
		});
		// 0202: lawyers with an office in the city (English name), or all for "0".
		codes.put("0202", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ImmigrationArea.this) {
					String city = call.msg.optString("city", "0");
					JSONArray data = new JSONArray();
					for (Lawyer l : lawyers) {
						boolean here = city.equals("0") || city.length() == 0;
						for (Office f : officesOf(l)) {
							here |= f.city.equalsIgnoreCase(city);
						}
						if (here) {
							JSONObject o = lawyerJson(l, false);
							data.put(o);
						}
					}
					return new JSONObject().put("data", data);
				}
			}
		});
		// 0225: one lawyer's profile, with the caller's favourite of it.
		codes.put("0225", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ImmigrationArea.this) {
					Lawyer l = lawyer(call.msg.optInt("lawyer_id"));
					JSONObject answer = new JSONObject();
					if (l == null) {
						return answer.put("result", 0).put("exception_desc", "律师不存在").put("exception_no", 1)
								.put("data", "");
					}
					JSONObject data = lawyerJson(l, true);
					Favourite fav = call.user == null ? null : favourite(call.user.name, l.id);
					data.put("isFav", fav == null ? 0 : 1).put("favId", fav == null ? 0 : fav.id);
					return answer.put("result", 1).put("exception_desc", "").put("exception_no", 0).put("data", data);
				}
			}
		});
		// 1001 with favType 15: favourite a lawyer.
		final Handler favourite = codes.get("1001");
		codes.put("1001", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (!"15".equals(call.msg.optString("favType"))) {
					return passOn(favourite, call);
				}
				if (call.user == null) {
					throw new Refusal("100", "请先登录");
				}
				synchronized (ImmigrationArea.this) {
					Lawyer l = lawyer(call.msg.optInt("lawyer_id"));
					if (l == null) {
						throw new Refusal("0", "律师不存在");
					}
					Favourite fav = favourite(call.user.name, l.id);
					if (fav != null) {
						return new JSONObject().put("result", "14").put("exception_desc", "您已收藏过该律师")
								.put("favId", String.valueOf(fav.id));
					}
					fav = new Favourite();
					fav.id = state.nextId();
					fav.user = call.user.name;
					fav.lawyerId = l.id;
					favourites.add(fav);
					return new JSONObject().put("result", "1").put("favId", String.valueOf(fav.id));
				}
			}
		});
		// 1006: remove a lawyer favourite (fav_lawyer_id = favId).
		final Handler removeFavourite = codes.get("1006");
		codes.put("1006", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (!call.msg.has("fav_lawyer_id")) {
					return passOn(removeFavourite, call);
				}
				if (call.user == null) {
					throw new Refusal("100", "请先登录");
				}
				synchronized (ImmigrationArea.this) {
					int id = call.msg.optInt("fav_lawyer_id");
					for (Iterator<Favourite> it = favourites.iterator(); it.hasNext();) {
						Favourite fav = it.next();
						if (fav.id == id && fav.user.equals(call.user.name)) {
							it.remove();
							return new JSONObject().put("result", 1);
						}
					}
					throw new Refusal("0", "收藏不存在");
				}
			}
		});
		// 0908: a site mail (a question to a lawyer goes to the lawyer's account, "creator").
		codes.put("0908", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					throw new Refusal("100", "请先登录");
				}
				String to = call.msg.optString("touserid").trim();
				synchronized (ImmigrationArea.this) {
					boolean known = state.users.containsKey(to);
					for (Lawyer l : lawyers) {
						known |= l.creator.equals(to);
					}
					if (!known) {
						throw new Refusal("0", "收信人" + to + "不存在");
					}
				}
				JSONObject mail = new JSONObject().put("mailId", state.nextId()).put("from", call.user.name)
						.put("to", to).put("title", call.msg.optString("title"))
						.put("text", call.msg.optString("text")).put("time", now()).put("read", false);
				synchronized (state) {
					state.mails.add(mail);
				}
				return new JSONObject().put("result", "1").put("data", String.valueOf(mail.getInt("mailId")));
			}
		});
		// 0222 (multipart, file part "photo"): apply to become a lawyer; listed at once.
		codes.put("0222", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User user = call.needUser();
				synchronized (ImmigrationArea.this) {
					if (lawyerOf(user.name) != null) {
						throw new Refusal("14", "您已申请过加盟律师，请勿重复申请");
					}
					Lawyer l = new Lawyer();
					l.id = 1;
					for (Lawyer other : lawyers) {
						l.id = Math.max(l.id, other.id + 1);
					}
					l.creator = user.name;
					l.identityFlag = "1";
					l.img = "";
					edit(l, call);
					JSONArray tabs = call.msg.optJSONArray("tabs");
					for (int i = 0; tabs != null && i < tabs.length(); i++) {
						JSONObject tab = tabs.getJSONObject(i);
						tab.put("tab_id", 0);
						offices.add(office(tab, l.id));
					}
					lawyers.add(l);
					return new JSONObject().put("result", 1).put("tips", "申请已提交，您已成为加盟律师");
				}
			}
		});
		// 0224: the caller's own lawyer record; data "null" when there is none.
		codes.put("0224", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User user = call.needUser();
				synchronized (ImmigrationArea.this) {
					Lawyer l = lawyerOf(user.name);
					if (l == null) {
						return new JSONObject().put("result", 1).put("data", "null");
					}
					JSONObject data = lawyerJson(l, true);
					data.put("lawyerimgURL", data.getString("img")).put("website", l.website);
					return new JSONObject().put("result", 1).put("data", data);
				}
			}
		});
		// 0223 (multipart, "photo" optional): change the caller's lawyer record; tabs are new
		// offices, delTab removed ones, modTab changed ones.
		codes.put("0223", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				State.User user = call.needUser();
				synchronized (ImmigrationArea.this) {
					Lawyer l = lawyerOf(user.name);
					if (l == null || l.id != call.msg.optInt("lawyer_id")) {
						throw new Refusal("0", "您还不是我们的注册律师");
					}
					edit(l, call);
					JSONArray list = call.msg.optJSONArray("delTab");
					for (int i = 0; list != null && i < list.length(); i++) {
						Office f = officeOf(l, list.getJSONObject(i).optInt("tab_id"));
						offices.remove(f);
					}
					list = call.msg.optJSONArray("modTab");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject tab = list.getJSONObject(i);
						Office f = officeOf(l, tab.optInt("tab_id"));
						if (f != null) {
							f.street = tab.optString("street", f.street);
							f.telephone = tab.optString("telephone", f.telephone);
							f.fax = tab.optString("fax", f.fax);
							f.email = tab.optString("email", f.email);
						}
					}
					list = call.msg.optJSONArray("tabs");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject tab = list.getJSONObject(i);
						if (officeOf(l, tab.optInt("tab_id")) == null) {
							tab.put("tab_id", 0);
							offices.add(office(tab, l.id));
						}
					}
					return new JSONObject().put("result", 1).put("tips", "修改成功");
				}
			}
		});
		// 0211: the column articles (threads of the lawyer columns), newest first, page from 0.
		codes.put("0211", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ImmigrationArea.this) {
					JSONArray data = new JSONArray();
					for (Post p : page(threads("lawyer"), call.msg.optInt("page"))) {
						data.put(newsRow(p).put("relyNum", String.valueOf(replies(p))));
					}
					return new JSONObject().put("data", data);
				}
			}
		});
		// 0218: visa news, newest first.
		codes.put("0218", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ImmigrationArea.this) {
					JSONArray data = new JSONArray();
					for (Post p : threads("visa")) {
						data.put(newsRow(p).put("relyNum", String.valueOf(replies(p))));
					}
					return new JSONObject().put("result", "1").put("data", data);
				}
			}
		});
		// 0307: immigration questions and answers, newest first, page from 0.
		codes.put("0307", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (ImmigrationArea.this) {
					JSONArray data = new JSONArray();
					for (Post p : page(threads("qa"), call.msg.optInt("page"))) {
						Board b = boards.get(p.boardId);
						data.put(new JSONObject().put("title", p.title).put("read_num", String.valueOf(p.readNum))
								.put("total_reply", String.valueOf(replies(p))).put("BoardsName", b.cn)
								.put("BoardsEngName", b.en).put("imgNum", 0).put("author", p.author)
								.put("groupID", String.valueOf(p.groupId)).put("articleID", String.valueOf(p.id))
								.put("boardID", String.valueOf(p.boardId)).put("source", b.cn)
								.put("imgList", new JSONArray()).put("newType", p.newType)
								.put("postTime", String.valueOf(p.time)));
					}
					return new JSONObject().put("result", "1").put("data", data);
				}
			}
		});
		// 0204: the old immigration page's thread groups; each names the code its threads come by.
		codes.put("0204", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				JSONArray data = new JSONArray();
				for (JSONObject g : groups) {
					data.put(new JSONObject().put("title", g.getString("title")).put("reqType", g.getString("reqType")));
				}
				return new JSONObject().put("data", data);
			}
		});
		for (final JSONObject g : groups) {
			codes.put(g.optString("reqType"), new Handler() {
				public JSONObject handle(Call call) throws Exception {
					synchronized (ImmigrationArea.this) {
						List<Post> list = new ArrayList<Post>();
						JSONArray kinds = g.getJSONArray("kinds");
						for (int i = 0; i < kinds.length(); i++) {
							list.addAll(threads(kinds.getString(i)));
						}
						JSONArray data = new JSONArray();
						for (Post p : list) {
							data.put(new JSONObject().put("title", p.title).put("BoardsName", boards.get(p.boardId).cn)
									.put("boardID", p.boardId).put("groupID", p.groupId));
						}
						return new JSONObject().put("data", data);
					}
				}
			});
		}
		// 0003 on these boards: the threads, newest first (startPos from 1, showNums a page).
		final Handler boardList = codes.get("0003");
		codes.put("0003", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				Board b = boards.get(call.msg.optInt("boardId"));
				if (b == null) {
					return passOn(boardList, call);
				}
				synchronized (ImmigrationArea.this) {
					List<Post> threads = threads(b.kind, b.id);
					int from = Math.max(1, call.msg.optInt("startPos", 1)) - 1;
					int count = call.msg.optInt("showNums", 20);
					JSONArray data = new JSONArray();
					for (int i = from; i < threads.size() && i < from + count; i++) {
						Post p = threads.get(i);
						data.put(new JSONObject().put("boardID", p.boardId).put("groupID", p.groupId)
								.put("articleID", p.id).put("author", p.author).put("readnum", p.readNum)
								.put("replyNum", replies(p)).put("postTime", String.valueOf(p.time)).put("title", p.title)
								.put("headimgURL", "").put("BoardsName", b.cn).put("BoardsEngName", b.en));
					}
					return new JSONObject().put("result", "1").put("articleCount", threads.size()).put("data", data)
							.put("boardInfo", new JSONObject().put("NAME", b.en).put("chName", b.cn).put("BM", b.bm)
									.put("CURRENTUSERS", b.online));
				}
			}
		});
		// 0002 on these boards: one thread, first post first. articleType 3 as a news article, 1 as
		// raw BBS posts (header lines, body, "--" signature).
		final Handler thread = codes.get("0002");
		codes.put("0002", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				Board b = boards.get(call.msg.optInt("boardId"));
				if (b == null) {
					return passOn(thread, call);
				}
				synchronized (ImmigrationArea.this) {
					List<Post> list = thread(b.id, call.msg.optInt("groupId"));
					if (list.isEmpty()) {
						throw new Refusal("2", "NO DATA");
					}
					Post first = list.get(0);
					first.readNum++;
					int from = Math.max(1, call.msg.optInt("startPos", 1)) - 1;
					int count = call.msg.optInt("getNum", 20);
					JSONArray data = new JSONArray();
					boolean news = call.msg.optInt("articleType") == 3;
					for (int i = from; i < list.size() && i < from + count; i++) {
						Post p = list.get(i);
						JSONObject row = new JSONObject().put("title", p.title).put("articleId", p.id).put("author", p.author);
						if (news) {
							row.put("content", p.content).put("read_num", String.valueOf(first.readNum))
									.put("posttime", String.valueOf(p.time));
						} else {
							row.put("content", bbsText(b, p));
						}
						data.put(row);
					}
					JSONObject article = new JSONObject().put("author", first.author).put("title", first.title)
							.put("BoardsName", b.cn).put("BoardsEngName", b.en).put("boardID", b.id)
							.put("articleId", String.valueOf(first.id));
					if (news) {
						// the article screen keeps its favourite (1001 favType 11) with the forum's
						ForumArea.Favourite favourite = ((ForumArea) state.areas.get("forum")).articleFavourite(call,
								"11", b.id, first.id);
						article.put("postTime", String.valueOf(first.time)).put("replyNum", String.valueOf(list.size() - 1))
								.put("source", b.cn).put("isfav", favourite == null ? "0" : "1")
								.put("favId", favourite == null ? "" : String.valueOf(favourite.id));
					} else {
						article.put("postTime", String.valueOf(first.time));
					}
					return new JSONObject().put("oArticle", article).put("data", data).put("countRow", list.size())
							.put("articles_hot", new JSONArray());
				}
			}
		});
		// 0701 on these boards: a new thread, or a reply to reID.
		final Handler post = codes.get("0701");
		codes.put("0701", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				Board b = boards.get(call.msg.optInt("boardId"));
				if (b == null) {
					return passOn(post, call);
				}
				JSONObject row = new JSONObject();
				synchronized (ImmigrationArea.this) {
					Post re = call.msg.optInt("reID") == 0 ? null : post(b.id, call.msg.optInt("reID"));
					if (call.user == null) {
						row.put("result", 0).put("faildesc", "请先登录");
					} else if (call.msg.optString("content").trim().length() == 0) {
						row.put("result", 0).put("faildesc", "内容不能为空");
					} else if (call.msg.optInt("reID") != 0 && re == null) {
						row.put("result", 0).put("faildesc", "原文已被删除");
					} else {
						Post p = new Post();
						p.id = state.nextId();
						p.boardId = b.id;
						p.groupId = re == null ? p.id : re.groupId;
						p.title = call.msg.optString("title");
						p.author = call.user.name;
						p.content = call.msg.optString("content");
						p.newType = "";
						p.time = now();
						posts.add(p);
						row.put("result", 1).put("faildesc", "").put("articleId", p.id);
					}
				}
				return new JSONObject().put("result", row.getInt("result")).put("data", new JSONArray().put(row));
			}
		});
		// 0023 on these boards: the author changes a post.
		final Handler change = codes.get("0023");
		codes.put("0023", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				Board b = boards.get(call.msg.optInt("boardId"));
				if (b == null) {
					return passOn(change, call);
				}
				State.User user = call.needUser();
				synchronized (ImmigrationArea.this) {
					Post p = own(b, call.msg.optInt("articleId"), user);
					p.title = call.msg.optString("title", p.title);
					p.content = call.msg.optString("content", p.content);
					JSONObject row = new JSONObject().put("result", 1).put("faileCode", 0).put("faildesc", "");
					return new JSONObject().put("result", 1).put("data", new JSONArray().put(row));
				}
			}
		});
		// 0022 on these boards: the author deletes a post (a first post takes its thread along).
		final Handler delete = codes.get("0022");
		codes.put("0022", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				Board b = boards.get(call.msg.optInt("boardId"));
				if (b == null) {
					return passOn(delete, call);
				}
				State.User user = call.needUser();
				synchronized (ImmigrationArea.this) {
					Post p = own(b, call.msg.optInt("articleId"), user);
					for (Iterator<Post> it = posts.iterator(); it.hasNext();) {
						Post other = it.next();
						if (other == p || (p.id == p.groupId && other.boardId == b.id && other.groupId == p.id)) {
							it.remove();
						}
					}
					return new JSONObject().put("result", 1);
				}
			}
		});
	}

	private static JSONObject passOn(Handler next, Call call) throws Exception {
		if (next == null) {
			throw new Refusal("2", "没有这个内容");
		}
		return next.handle(call);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String dateText(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/** A post as the old BBS shows it: four header lines, the body, the signature. */
	private static String bbsText(Board b, Post p) {
		return "发信人: " + p.author + " (" + p.author + "), 信区: " + b.en + "\n标  题: " + p.title
				+ "\n发信站: 移民专栏 (" + dateText(p.time) + ")\n\n" + p.content + "\n--\n";
	}

	private JSONObject newsRow(Post p) throws Exception {
		Board b = boards.get(p.boardId);
		return new JSONObject().put("boardID", String.valueOf(p.boardId)).put("groupID", String.valueOf(p.groupId))
				.put("articleID", String.valueOf(p.id)).put("title", p.title).put("BoardsName", b.cn)
				.put("BoardsEngName", b.en).put("posttime", String.valueOf(p.time)).put("boardicon", "")
				.put("author", p.author).put("readNum", String.valueOf(p.readNum)).put("bigpicname", "")
				.put("picname", b.picname == null ? "" : b.picname);
	}

	private JSONObject lawyerJson(Lawyer l, boolean full) throws Exception {
		JSONObject o = new JSONObject().put("creator", l.creator).put("lawyer_name", l.name)
				.put("img", l.img.length() == 0 ? "" : state.baseUrl + l.img)
				.put("business", l.business).put("introduction", l.introduction).put("identity_flag", l.identityFlag)
				.put("lawyer_id", l.id).put("office", l.office);
		JSONArray tabs = new JSONArray();
		for (Office f : officesOf(l)) {
			JSONObject tab = new JSONObject().put("city_cname", f.cityCn).put("telephone", f.telephone)
					.put("country_cname", f.countryCn).put("tab_id", f.id).put("street", f.street).put("city", f.city)
					.put("country", f.country);
			if (full) {
				tab.put("fax", f.fax).put("email", f.email);
			}
			tabs.put(tab);
		}
		return o.put("tabs", tabs);
	}

	/** The fields an application or a change sends; a new photo replaces the old one. */
	private void edit(Lawyer l, Call call) {
		l.name = call.msg.optString("lawyer_name", l.name);
		l.office = call.msg.optString("office", l.office);
		l.introduction = call.msg.optString("introduction", l.introduction);
		l.business = call.msg.optString("business", l.business);
		l.website = call.msg.optString("website", l.website);
		byte[] photo = call.files.get("photo");
		if (photo != null && photo.length > 0) {
			l.img = state.putFile("lawyer_" + l.id + ".jpg", photo);
		}
	}

	private Lawyer lawyer(int id) {
		for (Lawyer l : lawyers) {
			if (l.id == id) {
				return l;
			}
		}
		return null;
	}

	private Lawyer lawyerOf(String user) {
		for (Lawyer l : lawyers) {
			if (l.creator.equals(user)) {
				return l;
			}
		}
		return null;
	}

	private List<Office> officesOf(Lawyer l) {
		List<Office> list = new ArrayList<Office>();
		for (Office f : offices) {
			if (f.lawyerId == l.id) {
				list.add(f);
			}
		}
		return list;
	}

	private Office officeOf(Lawyer l, int id) {
		for (Office f : officesOf(l)) {
			if (f.id == id) {
				return f;
			}
		}
		return null;
	}

	private Favourite favourite(String user, int lawyerId) {
		for (Favourite f : favourites) {
			if (f.user.equals(user) && f.lawyerId == lawyerId) {
				return f;
			}
		}
		return null;
	}

	/** First posts of the boards of a kind (of one board when given), newest first. */
	private List<Post> threads(String kind, int... board) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts) {
			Board b = boards.get(p.boardId);
			if (p.id == p.groupId && b.kind.equals(kind) && (board.length == 0 || board[0] == b.id)) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<Post>() {
			public int compare(Post a, Post b) {
				return a.time == b.time ? b.id - a.id : (a.time < b.time ? 1 : -1);
			}
		});
		return list;
	}

	private static List<Post> page(List<Post> list, int page) {
		int from = Math.max(0, page) * PAGE;
		return from >= list.size() ? new ArrayList<Post>() : list.subList(from, Math.min(list.size(), from + PAGE));
	}

	private int replies(Post first) {
		return thread(first.boardId, first.groupId).size() - 1;
	}

	/** The posts of a thread, first post first. */
	private List<Post> thread(int boardId, int groupId) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts) {
			if (p.boardId == boardId && p.groupId == groupId) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<Post>() {
			public int compare(Post a, Post b) {
				return a.id == a.groupId ? -1 : b.id == b.groupId ? 1 : (a.time == b.time ? a.id - b.id : (a.time < b.time ? -1 : 1));
			}
		});
		return list;
	}

	private Post post(int boardId, int id) {
		for (Post p : posts) {
			if (p.boardId == boardId && p.id == id) {
				return p;
			}
		}
		return null;
	}

	private Post own(Board b, int id, State.User user) throws Refusal {
		Post p = post(b.id, id);
		if (p == null) {
			throw new Refusal("0", "文章不存在");
		}
		if (!p.author.equals(user.name)) {
			throw new Refusal("0", "NO PERMISS");
		}
		return p;
	}
}

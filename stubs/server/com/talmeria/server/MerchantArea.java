// Part of the stand-in backend (see StandInServer): the merchant host (requests carry "method"):
// cities, shops, reviews, photos, check-ins, favourites. Shops' scores, counts and sort orders are
// computed from the reviews and visits kept here; distances from the caller's lat/lng.
//
// Methods whose names the app sends as literals: shop_recommend, shop_search, new_shop, week_hot,
// taste_best_shop, sev_best_shop, searchResult, getFavShop, deleteFav, addShop, getTags,
// getMyCity, userComment, deleteComment, getMyShopsList, getMyShopsPhotosList, updatePhoto,
// deletePhoto, getShopSign. LogicProxy methods that have no caller in the first commit
// take their method name from the screens written for them; those names are: best_shop,
// env_best_shop (rankings), getShopInfo (requestMerchant), addFav (favShop), getShopComments
// (requestCommentList), addComment (requestComment), updateComment (alertComment),
// getShopPhotos (requestIcon), uploadPhoto (wtSendUserImage), addSign (requestToQianDao),
// getCityList (requestCity), setCity (setCity).
package com.talmeria.server;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talmeria.server.StandInServer.Call;
import com.talmeria.server.StandInServer.Handler;

class MerchantArea {

	/** Category codes the app sends (type) and the labels its rows show. */
	static final String[][] TYPES = { { "zc", "中餐" }, { "wm", "外卖" }, { "hg", "火锅" },
			{ "sk", "烧烤" }, { "zzc", "自助餐" }, { "kc", "快餐" }, { "tp", "甜品" }, { "qt", "其他" } };
	/** Radius in metres of the distance filter codes "1".."7". */
	static final int[] RADIUS = { 0, 200, 500, 1000, 2000, 5000, 10000, 50000 };
	static final long WEEK = 7L * 24 * 3600;

	static class City {
		String cnName, enName, letter;
		boolean hot;
	}

	static class Shop {
		int id;
		String cnName, enName = "", city, type, location, contact = "", businessTime = "",
				description = "", topimg = "", owner = "";
		double lat, lng, seedPay;
		long created;
		boolean recommend;
		final List<String> dishTags = new ArrayList<String>();
		final List<String> envTags = new ArrayList<String>();
		final List<Long> visits = new ArrayList<Long>();
	}

	static class Review {
		int id, shopId, avg, taste, env, sev;
		String user, content, consume, park = "", wifi = "";
		long time;
		final List<String> imgs = new ArrayList<String>();
	}

	static class Photo {
		int id, shopId;
		String user, type, tag, description, path;
		long time;
	}

	static class Sign {
		int id, shopId;
		String user, content;
		long time;
		final List<String> imgs = new ArrayList<String>();
	}

	private final State state;
	final List<City> cities = new ArrayList<City>();
	final Map<Integer, Shop> shops = new LinkedHashMap<Integer, Shop>();
	final List<Review> reviews = new ArrayList<Review>();
	final List<Photo> photos = new ArrayList<Photo>();
	final List<Sign> signs = new ArrayList<Sign>();
	final Map<String, Set<Integer>> favourites = new HashMap<String, Set<Integer>>();
	final Map<String, String> myCity = new HashMap<String, String>();

	MerchantArea(State state) {
		this.state = state;
		state.areas.put("merchant", this);
		try {
			seed(state.seed.optJSONObject("merchant"));
		} catch (Exception e) {
			throw new IllegalStateException("merchant seed", e);
		}
	}

	private void seed(JSONObject seed) throws Exception {
		if (seed == null) {
			return;
		}
		long now = now();
		JSONArray list = seed.optJSONArray("cities");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			City city = new City();
			city.cnName = c.getString("cityname");
			city.enName = c.getString("city");
			city.letter = c.optString("letter", city.enName.substring(0, 1).toUpperCase(Locale.US));
			city.hot = c.optBoolean("hot");
			cities.add(city);
		}
		list = seed.optJSONArray("shops");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject s = list.getJSONObject(i);
			Shop shop = new Shop();
			shop.id = s.getInt("shop_id");
			shop.cnName = s.getString("cnName");
			shop.enName = s.optString("enName");
			shop.city = s.getString("city");
			shop.type = s.getString("type");
			shop.location = s.getString("location");
			shop.contact = s.optString("contact");
			shop.businessTime = s.optString("business_time");
			shop.description = s.optString("description");
			shop.lat = s.optDouble("lat", 0);
			shop.lng = s.optDouble("lng", 0);
			shop.seedPay = s.optDouble("avg_pay", 0);
			shop.recommend = s.optBoolean("recommend");
			shop.created = now - s.optLong("days_ago", 30) * 24 * 3600;
			strings(s.optJSONArray("dishTags"), shop.dishTags);
			strings(s.optJSONArray("envTags"), shop.envTags);
			for (int v = s.optInt("visits"); v > 0; v--) {
				shop.visits.add(now - v * 3600L);
			}
			shop.topimg = state.putFile("shop" + shop.id + ".png", png(s.optString("color", "cc6633")));
			shops.put(shop.id, shop);
		}
		list = seed.optJSONArray("reviews");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject r = list.getJSONObject(i);
			Review review = new Review();
			review.id = state.nextId();
			review.shopId = r.getInt("shop_id");
			review.user = r.getString("user");
			review.avg = r.getInt("avg_score");
			review.taste = r.optInt("taste_score", review.avg);
			review.env = r.optInt("env_score", review.avg);
			review.sev = r.optInt("sev_score", review.avg);
			review.content = r.getString("content");
			review.consume = r.optString("consume");
			review.time = now - r.optLong("days_ago", 1) * 24 * 3600;
			reviews.add(review);
		}
		list = seed.optJSONArray("photos");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject p = list.getJSONObject(i);
			Photo photo = new Photo();
			photo.id = state.nextId();
			photo.shopId = p.getInt("shop_id");
			photo.user = p.getString("user");
			photo.type = p.getString("type");
			photo.tag = p.optString("tag_name");
			photo.description = p.optString("description");
			photo.time = now - p.optLong("days_ago", 1) * 24 * 3600;
			photo.path = state.putFile("photo" + photo.id + ".png", png(p.optString("color", "3366cc")));
			photos.add(photo);
		}
	}

	void register(Map<String, Handler> codes) {
		codes.put("getCityList", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				JSONArray data = new JSONArray();
				synchronized (MerchantArea.this) {
					for (City city : cities) {
						JSONObject row = new JSONObject();
						row.put("cityname", city.cnName);
						row.put("city", city.enName);
						row.put("letter", city.letter);
						row.put("hot", city.hot ? 1 : 0);
						data.put(row);
					}
				}
				return ok(data);
			}
		});
		codes.put("setCity", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return result(100, "用户未登录");
				}
				City city = city(call.msg.optString("city"));
				if (city == null) {
					return result(2, "没有这个城市");
				}
				synchronized (MerchantArea.this) {
					myCity.put(call.user.name, city.enName);
				}
				return result(1, null);
			}
		});
		codes.put("getMyCity", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				City city = null;
				synchronized (MerchantArea.this) {
					if (call.user != null && myCity.containsKey(call.user.name)) {
						city = city(myCity.get(call.user.name));
					}
				}
				if (city == null) {
					return result(2, null);
				}
				JSONObject data = new JSONObject();
				data.put("cityname", city.cnName);
				data.put("city", city.enName);
				JSONObject answer = result(1, null);
				answer.put("data", data);
				return answer;
			}
		});
		codes.put("shop_recommend", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				JSONArray data = new JSONArray();
				synchronized (MerchantArea.this) {
					for (Shop shop : inCity(call.msg.optString("city"))) {
						if (shop.recommend) {
							JSONObject row = new JSONObject();
							row.put("shop_id", shop.id);
							row.put("cnName", shop.cnName);
							row.put("topimg", url(shop.topimg));
							row.put("location", shop.location);
							row.put("avg_score", score(avg(shop, 0)));
							row.put("avg_pay", pay(shop));
							row.put("description", shop.description);
							data.put(row);
						}
					}
				}
				return ok(data);
			}
		});
		codes.put("shop_search", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				JSONObject msg = call.msg;
				double lat = msg.optDouble("lat", 0);
				double lng = msg.optDouble("lng", 0);
				boolean located = lat != 0 || lng != 0;
				String type = msg.optString("type");
				String keywords = msg.optString("keywords").trim().toLowerCase(Locale.US);
				int radius = 0;
				try {
					radius = RADIUS[Integer.parseInt(msg.optString("distance"))];
				} catch (RuntimeException e) {
					// "all" or nothing: no radius
				}
				synchronized (MerchantArea.this) {
					List<Shop> found = new ArrayList<Shop>();
					for (Shop shop : inCity(msg.optString("city"))) {
						if (type.length() > 0 && !"all".equals(type) && !type.equals(shop.type)) {
							continue;
						}
						if (keywords.length() > 0 && !matches(shop, keywords)) {
							continue;
						}
						if (radius > 0 && located && distance(shop, lat, lng) > radius) {
							continue;
						}
						found.add(shop);
					}
					sort(found, msg.optString("sortType").trim(), lat, lng, located);
					return page(found, msg, located, lat, lng);
				}
			}
		});
		codes.put("new_shop", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (MerchantArea.this) {
					List<Shop> found = inCity(call.msg.optString("city"));
					Collections.sort(found, new Comparator<Shop>() {
						public int compare(Shop a, Shop b) {
							return a.created == b.created ? b.id - a.id : (a.created > b.created ? -1 : 1);
						}
					});
					JSONArray data = new JSONArray();
					for (int i = 0; i < found.size() && i < 10; i++) {
						data.put(row(found.get(i), false, 0, 0));
					}
					return ok(data);
				}
			}
		});
		ranking(codes, "week_hot", -1);
		ranking(codes, "best_shop", 0);
		ranking(codes, "taste_best_shop", 1);
		ranking(codes, "env_best_shop", 2);
		ranking(codes, "sev_best_shop", 3);
		codes.put("searchResult", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String keyword = call.msg.optString("keyword").trim().toLowerCase(Locale.US);
				if (keyword.length() == 0) {
					return ok("");
				}
				synchronized (MerchantArea.this) {
					List<Shop> inCity = inCity(call.msg.optString("city"));
					// suggestions: the names and category labels that hold the keyword, each with
					// the number of shops a search for it finds
					Set<String> words = new LinkedHashSet<String>();
					for (Shop shop : inCity) {
						if (shop.cnName.toLowerCase(Locale.US).contains(keyword)) {
							words.add(shop.cnName);
						}
						if (label(shop.type).contains(keyword)) {
							words.add(label(shop.type));
						}
					}
					JSONArray data = new JSONArray();
					for (String word : words) {
						int n = 0;
						for (Shop shop : inCity) {
							if (matches(shop, word.toLowerCase(Locale.US))) {
								n++;
							}
						}
						JSONObject row = new JSONObject();
						row.put("keywords", word);
						row.put("search_results", n);
						data.put(row);
					}
					return ok(data.length() == 0 ? "" : data);
				}
			}
		});
		codes.put("getShopInfo", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (MerchantArea.this) {
					Shop shop = shops.get(call.msg.optInt("shop_id"));
					if (shop == null) {
						return result(3, "商户不存在");
					}
					shop.visits.add(now());
					JSONObject data = row(shop, false, 0, 0);
					data.put("enName", shop.enName);
					data.put("description", shop.description);
					data.put("business_time", shop.businessTime);
					data.put("taste_score", score(avg(shop, 1)));
					data.put("env_score", score(avg(shop, 2)));
					data.put("sev_score", score(avg(shop, 3)));
					data.put("iconCount", photosOf(shop.id, "all").size());
					data.put("sign_num", signsOf(shop.id).size());
					data.put("park", mostSaid(shop, true));
					data.put("wifi", mostSaid(shop, false));
					data.put("fav", call.user != null && favs(call.user.name).contains(shop.id) ? 1 : 0);
					JSONArray tags = new JSONArray();
					List<String> all = tags(shop, "all");
					int tagLimit = call.msg.optInt("tagLimit", 3);
					for (int i = 0; i < all.size() && i < tagLimit; i++) {
						tags.put(all.get(i));
					}
					data.put("tagList", tags);
					JSONArray comments = new JSONArray();
					List<Review> list = reviewsOf(shop.id);
					int commentLimit = call.msg.optInt("commentLimit", 3);
					for (int i = 0; i < list.size() && i < commentLimit; i++) {
						comments.put(review(list.get(i)));
					}
					data.put("commentList", comments);
					return ok(data);
				}
			}
		});
		codes.put("getShopComments", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (MerchantArea.this) {
					List<Review> list = reviewsOf(call.msg.optInt("shop_id"));
					int start = call.msg.optInt("startPos");
					int size = call.msg.optInt("pageSize", 10);
					JSONArray data = new JSONArray();
					for (int i = start; i < list.size() && i < start + size; i++) {
						data.put(review(list.get(i)));
					}
					JSONObject answer = ok(data.length() == 0 ? "" : data);
					answer.put("count", list.size());
					return answer;
				}
			}
		});
		codes.put("addFav", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return favourite(call, true);
			}
		});
		codes.put("deleteFav", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				return favourite(call, false);
			}
		});
		codes.put("getFavShop", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return emptyPage(100, "用户未登录");
				}
				synchronized (MerchantArea.this) {
					List<Shop> found = new ArrayList<Shop>();
					for (Integer id : favs(call.user.name)) {
						if (shops.containsKey(id)) {
							found.add(shops.get(id));
						}
					}
					Collections.reverse(found);
					return page(found, call.msg, false, 0, 0);
				}
			}
		});
		codes.put("addShop", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return result(4, "用户未登录");
				}
				JSONObject msg = call.msg;
				String cnName = msg.optString("cnName").trim();
				String location = msg.optString("location").trim();
				String city = msg.optString("city_type").trim();
				if (cnName.length() == 0 || location.length() == 0) {
					return result(2, "名称和地址不能为空");
				}
				if (label(msg.optString("type")).length() == 0) {
					return result(3, "没有这个分类");
				}
				synchronized (MerchantArea.this) {
					for (Shop shop : inCity(city)) {
						if (shop.cnName.equals(cnName)) {
							return result(5, "对应商户已经存在");
						}
					}
					Shop shop = new Shop();
					shop.id = state.nextId();
					shop.cnName = cnName;
					shop.enName = msg.optString("enName").trim();
					shop.city = city;
					shop.type = msg.optString("type");
					shop.location = location;
					shop.contact = msg.optString("contact").trim();
					shop.businessTime = msg.optString("business_time").trim();
					shop.lat = msg.optDouble("lat", 0);
					shop.lng = msg.optDouble("lng", 0);
					shop.owner = call.user.name;
					shop.created = now();
					shops.put(shop.id, shop);
					JSONObject answer = result(1, null);
					answer.put("shop_id", shop.id);
					return answer;
				}
			}
		});
		codes.put("getTags", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (MerchantArea.this) {
					Shop shop = shops.get(call.msg.optInt("shop_id"));
					JSONArray data = new JSONArray();
					if (shop != null) {
						for (String tag : tags(shop, call.msg.optString("type"))) {
							data.put(new JSONObject().put("tag_name", tag));
						}
					}
					return ok(data.length() == 0 ? "" : data);
				}
			}
		});
		codes.put("addComment", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return result(100, "用户未登录");
				}
				synchronized (MerchantArea.this) {
					if (!shops.containsKey(call.msg.optInt("shop_id"))) {
						return result(3, "商户不存在");
					}
					Review review = new Review();
					review.shopId = call.msg.optInt("shop_id");
					review.user = call.user.name;
					String refused = scores(review, call.msg);
					if (refused != null) {
						return result(2, refused);
					}
					review.park = call.msg.optString("park");
					review.wifi = call.msg.optString("wifi");
					review.id = state.nextId();
					review.time = now();
					for (String part : sortedParts(call.files.keySet())) {
						review.imgs.add(state.putFile(call.fileNames.get(part), call.files.get(part)));
					}
					reviews.add(review);
					JSONObject answer = result(1, null);
					answer.put("comment_id", review.id);
					return answer;
				}
			}
		});
		codes.put("updateComment", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return result(100, "用户未登录");
				}
				synchronized (MerchantArea.this) {
					Review review = reviewById(call.msg.optInt("comment_id"));
					if (review == null || !review.user.equals(call.user.name)) {
						return result(2, "没有权限修改");
					}
					Review changed = new Review();
					String refused = scores(changed, call.msg);
					if (refused != null) {
						return result(2, refused);
					}
					review.avg = changed.avg;
					review.taste = changed.taste;
					review.env = changed.env;
					review.sev = changed.sev;
					review.content = changed.content;
					review.consume = changed.consume;
					review.time = now();
					return result(1, null);
				}
			}
		});
		codes.put("deleteComment", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return withData(result(100, "用户未登录"));
				}
				synchronized (MerchantArea.this) {
					Review review = reviewById(call.msg.optInt("comment_id"));
					if (review == null || !review.user.equals(call.user.name)) {
						return withData(result(2, "没有权限删除"));
					}
					reviews.remove(review);
					return withData(result(1, null));
				}
			}
		});
		codes.put("userComment", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return emptyPage(100, "用户未登录");
				}
				synchronized (MerchantArea.this) {
					List<Review> mine = new ArrayList<Review>();
					for (Review review : newestFirst(reviews)) {
						if (review.user.equals(call.user.name) && shops.containsKey(review.shopId)) {
							mine.add(review);
						}
					}
					int start = call.msg.optInt("startPos");
					int size = call.msg.optInt("pageSize", 10);
					JSONArray data = new JSONArray();
					for (int i = start; i < mine.size() && i < start + size; i++) {
						Review review = mine.get(i);
						JSONObject row = review(review);
						row.put("shop_id", review.shopId);
						row.put("cnName", shops.get(review.shopId).cnName);
						data.put(row);
					}
					JSONObject answer = ok(data.length() == 0 ? "" : data);
					answer.put("count", mine.size());
					return answer;
				}
			}
		});
		codes.put("getShopPhotos", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (MerchantArea.this) {
					return photoPage(photosOf(call.msg.optInt("shop_id"), call.msg.optString("type")),
							call.msg, 20);
				}
			}
		});
		codes.put("uploadPhoto", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return result(100, "用户未登录");
				}
				byte[] file = call.files.get("photo");
				synchronized (MerchantArea.this) {
					if (!shops.containsKey(call.msg.optInt("shop_id"))) {
						return result(3, "商户不存在");
					}
					if (file == null || file.length == 0) {
						return result(2, "没有图片");
					}
					Photo photo = new Photo();
					photo.id = state.nextId();
					photo.shopId = call.msg.optInt("shop_id");
					photo.user = call.user.name;
					String type = call.msg.optString("type");
					photo.type = "dish".equals(type) || "env".equals(type) ? type : "other";
					photo.tag = call.msg.optString("tag_name").trim();
					photo.description = call.msg.optString("description").trim();
					photo.time = now();
					photo.path = state.putFile(call.fileNames.get("photo"), file);
					photos.add(photo);
					JSONObject answer = result(1, null);
					answer.put("img_id", photo.id);
					return answer;
				}
			}
		});
		codes.put("getMyShopsList", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return emptyPage(100, "用户未登录");
				}
				synchronized (MerchantArea.this) {
					Map<Integer, List<Photo>> byShop = new LinkedHashMap<Integer, List<Photo>>();
					for (Photo photo : newestFirst(photos)) {
						if (photo.user.equals(call.user.name) && shops.containsKey(photo.shopId)) {
							if (!byShop.containsKey(photo.shopId)) {
								byShop.put(photo.shopId, new ArrayList<Photo>());
							}
							byShop.get(photo.shopId).add(photo);
						}
					}
					List<Integer> ids = new ArrayList<Integer>(byShop.keySet());
					int start = call.msg.optInt("startPos");
					int size = call.msg.optInt("pageSize", 10);
					JSONArray data = new JSONArray();
					for (int i = start; i < ids.size() && i < start + size; i++) {
						List<Photo> list = byShop.get(ids.get(i));
						JSONObject row = new JSONObject();
						row.put("shop_id", ids.get(i));
						row.put("shop_name", shops.get(ids.get(i)).cnName);
						row.put("url", url(list.get(0).path));
						row.put("count", list.size());
						data.put(row);
					}
					JSONObject answer = ok(data.length() == 0 ? "" : data);
					answer.put("count", ids.size());
					return answer;
				}
			}
		});
		codes.put("getMyShopsPhotosList", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return emptyPage(100, "用户未登录");
				}
				synchronized (MerchantArea.this) {
					List<Photo> mine = new ArrayList<Photo>();
					for (Photo photo : photosOf(call.msg.optInt("shop_id"), "all")) {
						if (photo.user.equals(call.user.name)) {
							mine.add(photo);
						}
					}
					return photoPage(mine, call.msg, 10);
				}
			}
		});
		codes.put("updatePhoto", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return withData(result(100, "用户未登录"));
				}
				synchronized (MerchantArea.this) {
					Photo photo = photoById(call.msg.optInt("img_id"));
					if (photo == null || !photo.user.equals(call.user.name)) {
						return withData(result(2, "没有权限修改"));
					}
					String type = call.msg.optString("type");
					if (!"dish".equals(type) && !"env".equals(type)) {
						return withData(result(3, "请选择分类"));
					}
					String tag = call.msg.optString("tag_name").trim();
					if (tag.length() == 0) {
						return withData(result(4, "请选择标签"));
					}
					photo.type = type;
					photo.tag = tag;
					return withData(result(1, null));
				}
			}
		});
		codes.put("deletePhoto", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return withData(result(100, "用户未登录"));
				}
				synchronized (MerchantArea.this) {
					Photo photo = photoById(call.msg.optInt("img_id"));
					if (photo == null || !photo.user.equals(call.user.name)) {
						return withData(result(2, "没有权限删除"));
					}
					photos.remove(photo);
					return withData(result(1, null));
				}
			}
		});
		codes.put("addSign", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (call.user == null) {
					return result(100, "用户未登录");
				}
				synchronized (MerchantArea.this) {
					if (!shops.containsKey(call.msg.optInt("shopid"))) {
						return result(3, "商户不存在");
					}
					Sign sign = new Sign();
					sign.id = state.nextId();
					sign.shopId = call.msg.optInt("shopid");
					sign.user = call.user.name;
					sign.content = call.msg.optString("content").trim();
					sign.time = now();
					for (String part : sortedParts(call.files.keySet())) {
						sign.imgs.add(state.putFile(call.fileNames.get(part), call.files.get(part)));
					}
					signs.add(sign);
					JSONObject answer = result(1, null);
					answer.put("sign_id", sign.id);
					return answer;
				}
			}
		});
		codes.put("getShopSign", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (MerchantArea.this) {
					return signPage(signsOf(call.msg.optInt("shopid")), call.msg.optInt("page"));
				}
			}
		});
	}

	/** A ranking: the city's reviewed shops by one score (0 avg .. 3 service), or by last week's visits (-1). */
	private void ranking(Map<String, Handler> codes, String method, final int score) {
		codes.put(method, new Handler() {
			public JSONObject handle(Call call) throws Exception {
				synchronized (MerchantArea.this) {
					final long since = now() - WEEK;
					List<Shop> found = new ArrayList<Shop>();
					for (Shop shop : inCity(call.msg.optString("city"))) {
						if (score < 0 ? visitsSince(shop, since) > 0 : reviewsOf(shop.id).size() > 0) {
							found.add(shop);
						}
					}
					Collections.sort(found, new Comparator<Shop>() {
						public int compare(Shop a, Shop b) {
							double x = score < 0 ? visitsSince(a, since) : avg(a, score);
							double y = score < 0 ? visitsSince(b, since) : avg(b, score);
							return x == y ? reviewsOf(b.id).size() - reviewsOf(a.id).size() : (x > y ? -1 : 1);
						}
					});
					JSONArray data = new JSONArray();
					for (int i = 0; i < found.size() && i < 10; i++) {
						data.put(row(found.get(i), false, 0, 0));
					}
					return ok(data.length() == 0 ? "" : data);
				}
			}
		});
	}

	private JSONObject favourite(Call call, boolean add) throws Exception {
		if (call.user == null) {
			return result(100, "用户未登录");
		}
		String id = call.msg.optString("shop_id").trim();
		if (id.length() == 0) {
			return result(2, "没有商户编号");
		}
		synchronized (this) {
			Shop shop = shops.get(call.msg.optInt("shop_id"));
			if (shop == null) {
				return result(3, "商户不存在");
			}
			Set<Integer> favs = favs(call.user.name);
			if (add ? favs.contains(shop.id) : !favs.contains(shop.id)) {
				return result(4, add ? "已经收藏过了" : "没有收藏这个商户");
			}
			if (add) {
				favs.add(shop.id);
			} else {
				favs.remove(shop.id);
			}
			return result(1, null);
		}
	}

	/** Reads the four 1-5 scores, the text and the cost; returns why they are refused, or null. */
	private static String scores(Review review, JSONObject msg) {
		review.avg = msg.optInt("avg_score");
		review.taste = msg.optInt("taste_score");
		review.env = msg.optInt("env_score");
		review.sev = msg.optInt("sev_score");
		review.content = msg.optString("content").trim();
		review.consume = msg.optString("consume").trim();
		if (review.avg < 1 || review.avg > 5) {
			return "请给出总体评价";
		}
		if (review.taste < 0 || review.taste > 5 || review.env < 0 || review.env > 5
				|| review.sev < 0 || review.sev > 5) {
			return "评分只能是1到5";
		}
		if (review.content.length() == 0) {
			return "点评内容不能为空";
		}
		if (review.consume.length() > 0) {
			try {
				if (Double.parseDouble(review.consume) < 0) {
					return "人均消费不对";
				}
			} catch (NumberFormatException e) {
				return "人均消费不对";
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ rows

	/** A shop row as the lists read it. */
	private JSONObject row(Shop shop, boolean withDistance, double lat, double lng) throws Exception {
		JSONObject row = new JSONObject();
		row.put("shop_id", shop.id);
		row.put("cnName", shop.cnName);
		row.put("topimg", url(shop.topimg));
		row.put("location", shop.location);
		row.put("contact", shop.contact);
		row.put("type", label(shop.type));
		row.put("avg_score", score(avg(shop, 0)));
		row.put("avg_pay", pay(shop));
		row.put("comment_num", reviewsOf(shop.id).size());
		row.put("lat", shop.lat);
		row.put("lng", shop.lng);
		if (withDistance) {
			row.put("distance", String.valueOf(Math.round(distance(shop, lat, lng))));
		}
		JSONArray tags = new JSONArray();
		List<String> all = tags(shop, "all");
		for (int i = 0; i < all.size() && i < 3; i++) {
			tags.put(all.get(i));
		}
		row.put("tagList", tags);
		return row;
	}

	private JSONObject review(Review review) throws Exception {
		JSONObject row = new JSONObject();
		State.User user = state.users.get(review.user);
		row.put("comment_id", review.id);
		row.put("user_id", review.user);
		row.put("nickname", user == null || user.nickname.length() == 0 ? review.user : user.nickname);
		row.put("headimgURL", user == null ? "" : user.headImage);
		row.put("avg_score", String.valueOf(review.avg));
		row.put("taste_score", String.valueOf(review.taste));
		row.put("env_score", String.valueOf(review.env));
		row.put("sev_score", String.valueOf(review.sev));
		row.put("consume", review.consume);
		row.put("content", review.content);
		row.put("create_time", String.valueOf(review.time));
		row.put("imgs", review.imgs.isEmpty() ? "null" : urls(review.imgs).toString());
		return row;
	}

	private JSONObject photo(Photo photo) throws Exception {
		JSONObject row = new JSONObject();
		row.put("img_id", photo.id);
		row.put("url", url(photo.path));
		row.put("type", photo.type);
		row.put("img_name", photo.tag.length() > 0 ? photo.tag
				: photo.description.length() > 0 ? photo.description
						: "dish".equals(photo.type) ? "菜" : "env".equals(photo.type) ? "环境" : "其他");
		row.put("description", photo.description);
		return row;
	}

	private JSONObject signPage(List<Sign> list, int start) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = Math.max(0, start); i < list.size() && i < start + 10; i++) {
			Sign sign = list.get(i);
			State.User user = state.users.get(sign.user);
			JSONObject row = new JSONObject();
			row.put("sign_id", sign.id);
			row.put("shopid", sign.shopId);
			row.put("cnName", shops.containsKey(sign.shopId) ? shops.get(sign.shopId).cnName : "");
			row.put("userName", user == null || user.nickname.length() == 0 ? sign.user : user.nickname);
			row.put("content", sign.content);
			row.put("publishTime", String.valueOf(sign.time));
			row.put("imgList", sign.imgs.isEmpty() ? "" : urls(sign.imgs).toString());
			data.put(row);
		}
		JSONObject answer = ok(data.length() == 0 ? "" : data);
		answer.put("count", list.size());
		return answer;
	}

	/** A page of photo rows (startPos, pageSize, else the given size) with the total in count. */
	private JSONObject photoPage(List<Photo> list, JSONObject msg, int pageSize) throws Exception {
		int start = msg.optInt("startPos");
		int size = msg.optInt("pageSize", pageSize);
		JSONArray data = new JSONArray();
		for (int i = start; i < list.size() && i < start + size; i++) {
			data.put(photo(list.get(i)));
		}
		JSONObject answer = ok(data.length() == 0 ? "" : data);
		answer.put("count", list.size());
		return answer;
	}

	/** A page of shop rows (startPos, pageSize) with the total in count. */
	private JSONObject page(List<Shop> found, JSONObject msg, boolean withDistance, double lat,
			double lng) throws Exception {
		int start = msg.optInt("startPos");
		int size = msg.optInt("pageSize", 10);
		JSONArray data = new JSONArray();
		for (int i = Math.max(0, start); i < found.size() && i < start + size; i++) {
			data.put(row(found.get(i), withDistance, lat, lng));
		}
		JSONObject answer = ok(data.length() == 0 ? "" : data);
		answer.put("count", found.size());
		return answer;
	}

	// ------------------------------------------------------------------ computing

	private void sort(List<Shop> found, final String sortType, final double lat, final double lng,
			final boolean located) {
		Collections.sort(found, new Comparator<Shop>() {
			public int compare(Shop a, Shop b) {
				double x, y;
				if ("distance".equals(sortType) && located) {
					x = -distance(a, lat, lng);
					y = -distance(b, lat, lng);
				} else if ("comment_num".equals(sortType)) {
					x = reviewsOf(a.id).size();
					y = reviewsOf(b.id).size();
				} else if ("avg_score".equals(sortType)) {
					x = avg(a, 0);
					y = avg(b, 0);
				} else if ("taste_score".equals(sortType)) {
					x = avg(a, 1);
					y = avg(b, 1);
				} else if ("env_score".equals(sortType)) {
					x = avg(a, 2);
					y = avg(b, 2);
				} else if ("sev_score".equals(sortType)) {
					x = avg(a, 3);
					y = avg(b, 3);
				} else if ("visit_num".equals(sortType)) {
					x = a.visits.size();
					y = b.visits.size();
				} else if ("pay_asc".equals(sortType) || "pay_desc".equals(sortType)) {
					// shops without a cost go last either way
					boolean asc = "pay_asc".equals(sortType);
					x = payOf(a) <= 0 ? Double.NEGATIVE_INFINITY : (asc ? -payOf(a) : payOf(a));
					y = payOf(b) <= 0 ? Double.NEGATIVE_INFINITY : (asc ? -payOf(b) : payOf(b));
				} else {
					x = a.recommend ? 1 : 0;
					y = b.recommend ? 1 : 0;
				}
				return x == y ? a.id - b.id : (x > y ? -1 : 1);
			}
		});
	}

	/** Mean of one score over the shop's reviews: 0 overall, 1 taste, 2 environment, 3 service. */
	double avg(Shop shop, int which) {
		int sum = 0;
		int n = 0;
		for (Review review : reviews) {
			if (review.shopId == shop.id) {
				int s = which == 0 ? review.avg : which == 1 ? review.taste : which == 2 ? review.env : review.sev;
				if (s > 0) {
					sum += s;
					n++;
				}
			}
		}
		return n == 0 ? 0 : (double) sum / n;
	}

	/** Mean cost per person of the reviews that give one, else the seeded cost; 0 if none. */
	double payOf(Shop shop) {
		double sum = 0;
		int n = 0;
		for (Review review : reviews) {
			if (review.shopId == shop.id && review.consume.length() > 0) {
				try {
					sum += Double.parseDouble(review.consume);
					n++;
				} catch (NumberFormatException e) {
					// not a number: left out
				}
			}
		}
		return n == 0 ? shop.seedPay : sum / n;
	}

	/** What the shop's reviews say most about parking (or WiFi): "1" free, "2" paid, "0" none, "" unknown. */
	private String mostSaid(Shop shop, boolean park) {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		String best = "";
		for (Review review : reviews) {
			String said = park ? review.park : review.wifi;
			if (review.shopId == shop.id && said.length() > 0) {
				int n = counts.containsKey(said) ? counts.get(said) + 1 : 1;
				counts.put(said, n);
				if (best.length() == 0 || n > counts.get(best)) {
					best = said;
				}
			}
		}
		return best;
	}

	private String pay(Shop shop) {
		double pay = payOf(shop);
		return pay <= 0 ? "" : String.format(Locale.US, "%.1f", pay);
	}

	private static String score(double score) {
		return score == 0 ? "0" : String.format(Locale.US, "%.1f", score);
	}

	/** Metres between the shop and a point (haversine). */
	static double distance(Shop shop, double lat, double lng) {
		double r = 6371000;
		double dLat = Math.toRadians(shop.lat - lat);
		double dLng = Math.toRadians(shop.lng - lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(shop.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(h));
	}

	private int visitsSince(Shop shop, long since) {
		int n = 0;
		for (Long time : shop.visits) {
			if (time >= since) {
				n++;
			}
		}
		return n;
	}

	private boolean matches(Shop shop, String keyword) {
		return shop.cnName.toLowerCase(Locale.US).contains(keyword)
				|| shop.enName.toLowerCase(Locale.US).contains(keyword)
				|| shop.location.toLowerCase(Locale.US).contains(keyword)
				|| label(shop.type).contains(keyword) || tags(shop, "all").contains(keyword);
	}

	/** The shop's tags of one kind ("dish", "env" or "all"): seeded ones, then those its photos carry. */
	private List<String> tags(Shop shop, String type) {
		Set<String> tags = new LinkedHashSet<String>();
		if (!"env".equals(type)) {
			tags.addAll(shop.dishTags);
		}
		if (!"dish".equals(type)) {
			tags.addAll(shop.envTags);
		}
		for (Photo photo : photos) {
			if (photo.shopId == shop.id && photo.tag.length() > 0
					&& ("all".equals(type) || photo.type.equals(type))) {
				tags.add(photo.tag);
			}
		}
		return new ArrayList<String>(tags);
	}

	private List<Shop> inCity(String city) {
		List<Shop> list = new ArrayList<Shop>();
		for (Shop shop : shops.values()) {
			// "0" is the city of the pickers' "all regions"
			if (city == null || city.trim().length() == 0 || "0".equals(city.trim())
					|| shop.city.equalsIgnoreCase(city.trim())) {
				list.add(shop);
			}
		}
		return list;
	}

	private City city(String name) {
		for (City city : cities) {
			if (city.enName.equalsIgnoreCase(name) || city.cnName.equals(name)) {
				return city;
			}
		}
		return null;
	}

	private List<Review> reviewsOf(int shopId) {
		List<Review> list = new ArrayList<Review>();
		for (Review review : newestFirst(reviews)) {
			if (review.shopId == shopId) {
				list.add(review);
			}
		}
		return list;
	}

	private List<Photo> photosOf(int shopId, String type) {
		List<Photo> list = new ArrayList<Photo>();
		for (Photo photo : newestFirst(photos)) {
			if (photo.shopId == shopId && (type == null || type.length() == 0 || "all".equals(type)
					|| photo.type.equals(type))) {
				list.add(photo);
			}
		}
		return list;
	}

	/** Check-ins at a shop (shopId > 0), newest first. */
	private List<Sign> signsOf(int shopId) {
		List<Sign> list = new ArrayList<Sign>();
		for (Sign sign : newestFirst(signs)) {
			if (shopId > 0 && sign.shopId == shopId) {
				list.add(sign);
			}
		}
		return list;
	}

	private Review reviewById(int id) {
		for (Review review : reviews) {
			if (review.id == id) {
				return review;
			}
		}
		return null;
	}

	private Photo photoById(int id) {
		for (Photo photo : photos) {
			if (photo.id == id) {
				return photo;
			}
		}
		return null;
	}

	private Set<Integer> favs(String user) {
		if (!favourites.containsKey(user)) {
			favourites.put(user, new LinkedHashSet<Integer>());
		}
		return favourites.get(user);
	}

	/** Items are kept in the order they were added; lists show the newest first. */
	private static <T> List<T> newestFirst(List<T> list) {
		List<T> copy = new ArrayList<T>(list);
		Collections.reverse(copy);
		return copy;
	}

	/** Multipart file parts photo[0], photo[1]... in their index order. */
	private static List<String> sortedParts(Set<String> names) {
		List<String> parts = new ArrayList<String>();
		for (String name : names) {
			if (name.startsWith("photo")) {
				parts.add(name);
			}
		}
		Collections.sort(parts, new Comparator<String>() {
			public int compare(String a, String b) {
				return index(a) - index(b);
			}
		});
		return parts;
	}

	private static int index(String part) {
		try {
			return Integer.parseInt(part.replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String label(String code) {
		for (String[] type : TYPES) {
			if (type[0].equals(code)) {
				return type[1];
			}
		}
		return "";
	}

	private String url(String path) {
		return path == null || path.length() == 0 ? "" : state.baseUrl + path;
	}

	private JSONArray urls(List<String> paths) {
		JSONArray list = new JSONArray();
		for (String path : paths) {
			list.put(url(path));
		}
		return list;
	}

	private static void strings(JSONArray from, List<String> to) throws Exception {
		for (int i = 0; from != null && i < from.length(); i++) {
			to.add(from.getString(i));
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ------------------------------------------------------------------ answers

	private static JSONObject ok(Object data) throws Exception {
		JSONObject answer = new JSONObject();
		answer.put("result", 1);
		answer.put("data", data);
		return answer;
	}

	private static JSONObject result(int code, String text) throws Exception {
		JSONObject answer = new JSONObject();
		answer.put("result", code);
		if (text != null) {
			answer.put("exception_desc", text);
		}
		return answer;
	}

	/** The screens read "data" before "result" on these answers. */
	private static JSONObject withData(JSONObject answer) throws Exception {
		answer.put("data", "");
		return answer;
	}

	private static JSONObject emptyPage(int code, String text) throws Exception {
		JSONObject answer = withData(result(code, text));
		answer.put("count", 0);
		return answer;
	}

	/** A small solid-colour PNG (16 x 16) standing for a seeded picture. */
	static byte[] png(String hex) throws Exception {
		int rgb = Integer.parseInt(hex, 16);
		int size = 16;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write((rgb >> 16) & 0xff);
				raw.write((rgb >> 8) & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			packed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, size);
		writeInt(header, size);
		header.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", packed.toByteArray());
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

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write((value >>> 16) & 0xff);
		out.write((value >>> 8) & 0xff);
		out.write(value & 0xff);
	}
}

// Part of the stand-in backend (see StandInServer): settings: recommended apps and feedback.
package com.talmeria.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talmeria.server.StandInServer.Call;
import com.talmeria.server.StandInServer.Handler;
import com.talmeria.server.StandInServer.NotMine;

/**
 * The recommended apps (seeded, each with its icon stored as a file) and the feedback the app
 * sends. Feedback is a new article on the feedback board: the forum area stores it as a post
 * (through its own 0701); this area keeps a record of each one with where it was sent from.
 */
public class SettingsArea {

	/** A recommended app as the settings screens list it. */
	public static class App {
		public String title;
		public String description;
		public String pic;
		public String urlCn;
		public String urlCom;
	}

	/** One feedback as sent: the forum post it became and the sender's place. */
	public static class Feedback {
		public String user;
		public String title;
		public int articleId;
		public double lat;
		public double lng;
		public String clientType;
	}

	private final State state;
	public final List<App> apps = new ArrayList<App>();
	public final List<Feedback> feedback = new ArrayList<Feedback>();
	/** Board that feedback goes to (the app sends boardId "1"). */
	public final int feedbackBoard;

	SettingsArea(State state) {
		this.state = state;
		state.areas.put("settings", this);
		JSONObject seed = state.seed.optJSONObject("settings");
		if (seed == null) {
			seed = new JSONObject();
		}
		feedbackBoard = seed.optInt("feedbackBoard", 1);
		try {
			JSONArray list = seed.optJSONArray("apps");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject a = list.getJSONObject(i);
				App app = new App();
				app.title = a.getString("title");
				app.description = a.optString("description");
				app.urlCn = a.optString("url_android_cn");
				app.urlCom = a.optString("url_android_com", app.urlCn);
				app.pic = icon(a.optString("colour", "#888888"));
				apps.add(app);
			}
		} catch (Exception e) {
			throw new IllegalStateException("settings seed: " + e, e);
		}
	}

	void register(Map<String, Handler> codes) {
		// 0807: a page of recommended apps {startPos, pageNum}. The link goes under all three keys
		// the readers use: url (the paged screen), url_android_cn / url_android_com (by site).
		codes.put("0807", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				int start = Math.max(0, call.msg.optInt("startPos", 0));
				int count = call.msg.optInt("pageNum", 15);
				JSONArray data = new JSONArray();
				synchronized (SettingsArea.this) {
					for (int i = start; i < apps.size() && i < start + count; i++) {
						App app = apps.get(i);
						JSONObject row = new JSONObject();
						row.put("title", app.title);
						row.put("description", app.description);
						row.put("pic", state.baseUrl + app.pic);
						row.put("url", app.urlCn);
						row.put("url_android_cn", app.urlCn);
						row.put("url_android_com", app.urlCom);
						data.put(row);
					}
				}
				JSONObject answer = new JSONObject();
				answer.put("result", "1");
				answer.put("data", data);
				return answer;
			}
		});
		// 0701 on the feedback board, as a new article: the forum stores the post; a stored one
		// is recorded here. Other boards and replies are not feedback.
		final Handler post = codes.get("0701");
		codes.put("0701", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				if (post == null || call.msg.optInt("boardId") != feedbackBoard
						|| call.msg.optInt("reID") != 0
						|| call.msg.optString("article_id").length() > 0) {
					throw new NotMine();
				}
				JSONObject answer = post.handle(call);
				if ("1".equals(answer.optString("result"))) {
					Feedback f = new Feedback();
					f.user = call.user.name;
					f.title = call.msg.optString("title");
					f.articleId = answer.optInt("articleId");
					f.lat = call.msg.optDouble("lat", 0);
					f.lng = call.msg.optDouble("lng", 0);
					f.clientType = call.msg.optString("clientType");
					synchronized (SettingsArea.this) {
						feedback.add(f);
					}
				}
				return answer;
			}
		});
	}

	/** A square icon in one colour, stored as a file; returns its path. */
	private String icon(String colour) throws Exception {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.decode(colour));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return state.putFile("app_" + colour.substring(1) + ".png", out.toByteArray());
	}
}

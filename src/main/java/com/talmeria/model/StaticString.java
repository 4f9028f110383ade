package com.talmeria.model;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.talmeria.club.ClubIndex;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.main.MainIndex;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.mainChina.R;
import com.talmeria.news.NewsIndex;
import com.talmeria.yimin.YiminMain;

/**
 * Process-wide state shared by all screens: server addresses, the login session, the profile
 * counters shown on the user pages, location and screen metrics, the list caches of the old
 * index screens, and a few small helpers.
 */
public final class StaticString {

	private static final String TAG = "StaticString";

	/** Root of the stand-in backend; every server address below is derived from it. */
	public static final String DEFAULT_HOST = "http://127.0.0.1:8080";
	public static final int MQTT_PORT = 1883;

	// ---------------------------------------------------------------- hosts
	/** Site root: avatars, images and share links are appended to it. */
	public static String BASE_URL;
	/** Forum endpoint: every reqType request is posted here. */
	public static String BBS_HOST;
	/** Reviews (点评) endpoint: requests carrying "method". */
	public static String DIANPING_HOST;
	/** Chat file upload endpoint. */
	public static String FILE_URL;
	/** MQTT broker URI of the chat service. */
	public static String CHAT_URL;

	static {
		setHost(System.getProperty("talmeria.host", DEFAULT_HOST));
	}

	/**
	 * Points every server address at one host root, e.g. "http://127.0.0.1:8080"; the broker
	 * stays at the setting talmeria.mqtt when that is set.
	 */
	public static void setHost(String host) {
		if (host == null || host.trim().length() == 0) {
			host = DEFAULT_HOST;
		}
		host = host.trim();
		while (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		BASE_URL = host;
		BBS_HOST = host + "/bbs";
		DIANPING_HOST = host + "/dianping";
		FILE_URL = host + "/file";
		String name = "127.0.0.1";
		try {
			String h = new URI(host).getHost();
			if (h != null && h.length() > 0) {
				name = h;
			}
		} catch (Exception e) {
			Log.e(TAG, "bad host " + host);
		}
		CHAT_URL = "tcp://" + name + ":" + MQTT_PORT;
		String mqtt = System.getProperty("talmeria.mqtt");
		if (mqtt != null && mqtt.trim().length() > 0) {
			CHAT_URL = mqtt.trim();
		}
	}

	// ---------------------------------------------------------------- session
	/** Session of the current user; never null. */
	public static final AppData appData = new AppData();
	/** Display settings copied from the preferences. */
	public static final Config config = new Config();

	public static boolean isLogin = false;
	public static boolean isNewUser = false;
	public static boolean isFanKui = false;
	public static boolean isJoinLawyer = false;
	public static boolean isGetWxCode = false;

	/** Account name of the logged-in user, "" when logged out (never null). */
	public static String user_name = "";
	public static String user_passwd = "";
	public static String user_passwd_new_user = "";
	public static String head_image_url = "";
	public static String user_image_url = "";
	public static String nickname = "";
	public static String attentionNum = "";
	public static String fansNum = "";
	public static String loginNum = "0";
	public static String my_article_num = "0";
	public static String my_club_num = "0";
	public static String my_email_num = "0";
	public static String my_friend_num = "0";
	public static String my_black_num = "0";
	public static String collect_num = "0";
	public static Drawable headimage;

	public static String wxLoginCode = "";
	public static JSONObject wxTokenJson;
	public static JSONObject wxUserInfoJson;

	// ---------------------------------------------------------------- settings and flags
	public static boolean isNoImage = false;
	public static boolean isShowPic = false;
	public static boolean isSendMessage = true;
	public static boolean chat_sound = true;
	public static boolean chat_vibrate = true;
	public static boolean showTextTitle = true;
	public static boolean no_chat = false;
	/** Set after a post was deleted or changed so that lists reload. */
	public static boolean flush_flag = false;
	public static boolean emailIsDelete = false;
	/** Mode of the post editor: 1 new post, 2 reply, 3 edit. */
	public static int POST_FLAG = 1;
	public static float TEXT_SIZE = 15f;
	public static final Pattern WEB_URL_PATTERN = Patterns.WEB_URL;

	// ---------------------------------------------------------------- location and screen
	public static double lat = 0.0;
	public static double lng = 0.0;
	public static double merchantLat = 0.0;
	public static double merchantLng = 0.0;
	/** City chosen for reviews, Chinese and English name. */
	public static String CITY = "北京";
	public static String ENNAME = "Beijing";
	/** Reverse-geocoded address and city of the last location fix. */
	public static String allAddress = "";
	public static String LocationCITY = "";

	public static int dmWidth = 480;
	public static int dmHeight = 800;
	public static int SCREEN_WIDTH = 480;
	public static float density = 1.0f;

	public static int onLineNum = 0;
	public static int onLineFriend = 0;

	// ---------------------------------------------------------------- list caches
	// MainIndex
	public static List<Map<String, String>> groups;
	public static List<List<Map<String, String>>> childs;
	public static List<String> data;
	// NewsIndex
	public static List<Map<String, String>> news_groups;
	public static List<List<Map<String, String>>> news_childs;
	public static List<String> news_data;
	public static List<String> newReqType;
	// YiminMain
	public static List<Map<String, String>> yimin_groups;
	public static List<List<Map<String, String>>> yimin_childs;
	public static List<String> yimin_data;
	public static List<String> yiminReqType;
	public static List<Map<String, String>> imageList;
	public static Map<String, Drawable> drawables;
	public static List<Map<String, String>> cycleList = new ArrayList<Map<String, String>>();
	// DiscussIndex
	public static List<Map<String, String>> discuss_groups;
	public static List<List<Map<String, String>>> discuss_childs;
	public static List<String> discuss_data;
	public static ArrayList<JSONArray> discuss_boardjsonarray;
	// club sections
	public static List<Map<String, Object>> items;
	public static Integer[] clubId;
	public static String[] boardSection;

	private static long maintime = 0;
	private static long newstime = 0;
	private static long yimintime = 0;
	private static long discisstime = 0;

	private static Handler mainHandler;

	private StaticString() {
	}

	private static synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public static long getMaintime() {
		return maintime;
	}

	public static void setMaintime(long time) {
		maintime = time;
	}

	public static long getNewstime() {
		return newstime;
	}

	public static void setNewstime(long time) {
		newstime = time;
	}

	public static long getYimintime() {
		return yimintime;
	}

	public static void setYimintime(long time) {
		yimintime = time;
	}

	public static long getDiscisstime() {
		return discisstime;
	}

	public static void setDiscisstime(long time) {
		discisstime = time;
	}

	/** 1 when a user is logged in, 0 otherwise. */
	public static int isLogin() {
		return isLogin ? 1 : 0;
	}

	// ---------------------------------------------------------------- navigation
	/**
	 * Starts the screen of intent from activity; with finishCaller the calling screen is closed,
	 * so the new one takes its place.
	 */
	public static void myStartActivity(Intent intent, Activity activity,
			boolean finishCaller) {
		if (intent == null || activity == null) {
			return;
		}
		activity.startActivity(intent);
		if (finishCaller) {
			activity.finish();
		}
	}

	private static void toTab(Activity activity, Class<?> target) {
		Intent intent = new Intent(activity, target);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/** Old tab bar: "首页" (index / main_space) opens MainIndex. */
	public static void myStartToMain(View view, Activity activity) {
		if (view == null || activity == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.main_space || id == R.id.index) {
			toTab(activity, MainIndex.class);
		}
	}

	/** Old tab bar: "移民" (immigrant / yimin_space) opens YiminMain. */
	public static void myStartToYimin(View view, Activity activity) {
		if (view == null || activity == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.yimin_space || id == R.id.immigrant) {
			toTab(activity, YiminMain.class);
		}
	}

	/** Old tab bar: "俱乐部" (club / club_space) opens ClubIndex. */
	public static void myStartToClub(View view, Activity activity) {
		if (view == null || activity == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.club || id == R.id.club_space) {
			Intent intent = new Intent(activity, ClubIndex.class);
			// ClubIndex reads this extra unguarded; false: opened from the old tab bar
			intent.putExtra("isFromNewClubIndex", "false");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	/** Old tab bar: "新闻" (news / news_space) opens NewsIndex. */
	public static void myStartToNews(View view, Activity activity) {
		if (view == null || activity == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.news || id == R.id.news_space) {
			toTab(activity, NewsIndex.class);
		}
	}

	/** Old tab bar: "讨论区" (discuss / discuss_space) opens DiscussIndex. */
	public static void myStartToDiscuss(View view, Activity activity) {
		if (view == null || activity == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.discuss || id == R.id.discuss_space) {
			toTab(activity, DiscussIndex.class);
		}
	}

	/** Old tab bar: "论坛" (forum / forum_space) opens ForumIndex. */
	public static void myStartToForum(View view, Activity activity) {
		if (view == null || activity == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.forum || id == R.id.forum_space) {
			toTab(activity, ForumIndex.class);
		}
	}

	// ---------------------------------------------------------------- dialogs and toasts
	/** Dismisses a loading dialog; safe for null, hidden ones and calls from worker threads. */
	public static void closeLoading(LoadingData dialog) {
		dismiss(dialog);
	}

	/** Dismisses a progress dialog; safe for null, hidden ones and calls from worker threads. */
	public static void closeDialog(ProgressDialog dialog) {
		dismiss(dialog);
	}

	private static void dismiss(final Dialog dialog) {
		if (dialog == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismissNow(dialog);
		} else {
			mainHandler().post(new Runnable() {
				public void run() {
					dismissNow(dialog);
				}
			});
		}
	}

	private static void dismissNow(Dialog dialog) {
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			// the window may already be gone with its activity
			Log.w(TAG, "dismiss: " + e);
		}
	}

	/** Short toast; may be called from any thread. */
	public static void showToast(final Context context, final String text) {
		if (context == null || text == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			mainHandler().post(new Runnable() {
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// ---------------------------------------------------------------- helpers
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (SecurityException e) {
			Log.e(TAG, "isNetworkConnected: " + e);
			return false;
		}
	}

	/** Full-width characters to half-width (the ideographic space to a plain space). */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * Chat-style time: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else the
	 * full date. Accepts milliseconds or seconds since the epoch.
	 */
	public static String ToChatTime(long time) {
		if (time > 0 && time < 100000000000L) {
			time = time * 1000;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		String pattern;
		String prefix = "";
		if (time >= startOfToday) {
			pattern = "HH:mm";
		} else if (time >= startOfToday - 24L * 60 * 60 * 1000) {
			prefix = "昨天 ";
			pattern = "HH:mm";
		} else if (then.get(Calendar.YEAR) == now
				.get(Calendar.YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "yyyy-MM-dd HH:mm";
		}
		return prefix
				+ new SimpleDateFormat(pattern, Locale.getDefault())
						.format(new Date(time));
	}

	/**
	 * Reverse-geocodes a position into allAddress and LocationCITY. Blocks for the lookup;
	 * LocationCITY becomes "定位失败" when nothing is found.
	 */
	public static void getAddress(Context context, double latitude,
			double longitude) {
		if (context == null) {
			return;
		}
		try {
			if (!Geocoder.isPresent()) {
				LocationCITY = "定位失败";
				return;
			}
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
			if (list == null || list.isEmpty()) {
				LocationCITY = "定位失败";
				return;
			}
			Address address = list.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				String line = address.getAddressLine(i);
				if (line != null) {
					sb.append(line);
				}
			}
			if (sb.length() == 0) {
				append(sb, address.getAdminArea());
				append(sb, address.getLocality());
				append(sb, address.getSubLocality());
				append(sb, address.getThoroughfare());
				append(sb, address.getSubThoroughfare());
			}
			allAddress = sb.toString();
			String city = address.getLocality();
			if (city == null || city.length() == 0) {
				city = address.getSubAdminArea();
			}
			if (city == null || city.length() == 0) {
				city = address.getAdminArea();
			}
			LocationCITY = city != null && city.length() > 0 ? city : "定位失败";
		} catch (IOException e) {
			Log.e(TAG, "getAddress: " + e);
			LocationCITY = "定位失败";
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getAddress: " + e);
			LocationCITY = "定位失败";
		}
	}

	private static void append(StringBuilder sb, String part) {
		if (part != null) {
			sb.append(part);
		}
	}

	// ---------------------------------------------------------------- nested types
	/**
	 * Server session of the current user: the UTMP cookie values from login (0601) or guest
	 * entry (0004) and the user name, which ends with "guest" while nobody is logged in.
	 */
	public static class AppData {
		public static final String GUEST = "guest";

		private String userName = GUEST;
		private String sessionID;
		private int UTMPKEY;
		private int UTMPNUM;
		private String UTMPUSERID = GUEST;
		private int LOGINTIME;
		/** Time of the last request on this session; null right after a new session. */
		public Date LASTACCESS;

		public AppData() {
			sessionID = newSessionID();
		}

		private static String newSessionID() {
			return UUID.randomUUID().toString().replace("-", "");
		}

		public synchronized String getUserName() {
			return userName;
		}

		public synchronized void setUserName(String userName) {
			this.userName = userName == null || userName.length() == 0 ? GUEST
					: userName;
		}

		public synchronized String getSessionID() {
			return sessionID;
		}

		public synchronized int getUTMPKEY() {
			return UTMPKEY;
		}

		public synchronized void setUTMPKEY(int key) {
			UTMPKEY = key;
		}

		public synchronized int getUTMPNUM() {
			return UTMPNUM;
		}

		public synchronized void setUTMPNUM(int num) {
			UTMPNUM = num;
		}

		public synchronized String getUTMPUSERID() {
			return UTMPUSERID;
		}

		public synchronized void setUTMPUSERID(String id) {
			UTMPUSERID = id == null ? "" : id;
		}

		public synchronized int getLOGINTIME() {
			return LOGINTIME;
		}

		public synchronized void setLOGINTIME(int time) {
			LOGINTIME = time;
		}

		/** Back to a fresh guest session. */
		public synchronized void clear() {
			userName = GUEST;
			UTMPKEY = 0;
			UTMPNUM = 0;
			UTMPUSERID = GUEST;
			LOGINTIME = 0;
			LASTACCESS = null;
			sessionID = newSessionID();
		}
	}

	/** Values of the settings screen (preferences remember_password, auto_login, text_size, down_pic). */
	public static class Config {
		private boolean rememberPassword;
		private boolean autoLogin;
		private String textSize;
		private String loadImageType = "0";

		public boolean isRememberPassword() {
			return rememberPassword;
		}

		public void setRememberPassword(boolean rememberPassword) {
			this.rememberPassword = rememberPassword;
		}

		public boolean isAutoLogin() {
			return autoLogin;
		}

		public void setAutoLogin(boolean autoLogin) {
			this.autoLogin = autoLogin;
		}

		/** Text size as the preference stores it, or null while not set. */
		public String getTextSize() {
			return textSize;
		}

		public void setTextSize(String textSize) {
			this.textSize = textSize;
			if (textSize != null) {
				try {
					TEXT_SIZE = Float.parseFloat(textSize);
				} catch (NumberFormatException e) {
					// keep the previous size
				}
			}
		}

		public String getLoadImageType() {
			return loadImageType;
		}

		public void setLoadImageType(String loadImageType) {
			this.loadImageType = loadImageType;
		}
	}
}

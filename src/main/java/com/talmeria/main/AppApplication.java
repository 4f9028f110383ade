/*
 * Sets up the app process at startup and then serves as the shared holder for process-wide state.
 * onCreate records this instance as a static singleton and loads the saved settings into
 * StaticString. It then sets up push notifications, the image downloaders, location and the
 * universal image loader, and registers a crash handler last. After that, other code uses it to
 * read and write the screen size, the current activity, the chat and MQTT flags, a cookie store
 * and a lazily created DBUtil. The logged-in User is kept in memory and also saved in the default
 * preferences as Base64-encoded Java serialization, so it can be restored after a restart. Static
 * helpers start and stop the offline download service, check whether a service is running,
 * redirect to login, and send Google Analytics screens and events.
 */
package com.talmeria.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.talmeria.main.zmit2.chat.common.AMapUtil;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.chat.media.AudioPlayTask;
import com.talmeria.main.zmit2.service.OfflineDownloadService;
import com.talmeria.mainChina.R;
import com.talmeria.model.MyLocation;
import com.talmeria.model.StaticString;
import com.talmeria.util.DBUtil;
import com.talmeria.util.ImageDownloader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class AppApplication extends MultiDexApplication {

	/**
	 * Log tag shared by instance methods, the static service helpers and the anonymous callbacks
	 * below.
	 */
	private static final String TAG = "appApplication";
	/**
	 * Handed out by getCookieStore; a BasicCookieStore lives only in memory, so its cookies last
	 * only as long as the process.
	 */
	private BasicCookieStore mCookieStore = new BasicCookieStore();
	// Activity列表
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	// 纯静态方式单例
	private static AppApplication appApplication;
	// 为1时表示已启动过，闪屏页直接跳转到首页
	public static int isfirst = 0;
	/**
	 * Created on the first getDBUtil call rather than in onCreate, and closed in onTerminate only
	 * if it was created.
	 */
	private DBUtil dbUtil;
	/**
	 * In-memory copy of the logged-in user, filled by setUser and checked first by getUser_2
	 * before falling back to preferences.
	 */
	private User mUser = null;
	/**
	 * Filled in onCreate from the display metrics and kept static so the static getters work
	 * without an instance; the setters can overwrite them later.
	 */
	private static int screenWidth;
	private static int screenHeight;
	private boolean isInApplication = false;
	/**
	 * Activity在被顶端 该值为true 否则为false
	 */
	private boolean activityTopStatus = false;
	/**
	 * Chat在被顶端 该值为true 否则为false
	 */
	private boolean chatTopStatus = false;
	/**
	 * Mqtt处于连接状态 该值为true 否则为false
	 */
	private boolean mqttConnect = false;
	/**
	 * Default preferences, which hold the Base64-serialized user under the key "user"; they must
	 * be assigned before setUser or getUser_2 runs.
	 */
	private SharedPreferences mPreferences;
	private Thread.UncaughtExceptionHandler tHandler;
	public static ImageDownloader imageDownloader;
	private com.talmeria.main.zmit2.chat.common.ImageDownloader chatImageDownloader = null;
	// 当前activity
	private Context currentActivity = null;
	/**
	 * Assigned only in conn's onServiceConnected, so it stays null until that connection has been
	 * made.
	 */
	private static OfflineDownloadService.MyBinder binder;
	/**
	 * The "login" preferences file, kept static because the static start and stop helpers write
	 * the offline-download flag into it.
	 */
	private static SharedPreferences SP;
	private String VedioFileName;
	private AudioPlayTask mAudioPlayTask;

	// 高德定位工具
	private AMapUtil locationUtil = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getApp returns this instance to the static helpers and to
		// anything created later in this method.
		appApplication = this;
		// Opened before the settings reads below, which all come from this file.
		SP = getSharedPreferences("login", Context.MODE_PRIVATE);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Pixel size of the display in whatever orientation the device is in at process start.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// 初始化高德定位
		locationUtil = new AMapUtil();
		// Logs the location values right after AMapUtil is built; updates only begin when
		// startLocating calls activate.
		System.out.println("amaputil:" + locationUtil.getLatitude() + "--"
				+ locationUtil.getLocationStr() + "--"
				+ locationUtil.getLongitude());

		// 获取存储的图片模式，默认false，意味有图模式
		StaticString.isNoImage = SP.getBoolean("isNoImage", false);
		Log.e(TAG, "StaticString.isNoImage--->" + StaticString.isNoImage);
		// the other switches of the settings screen, which chat and push obey before it opens
		StaticString.isSendMessage = SP.getBoolean("isSendMessage", true);
		// Sound and vibration default to true, so chat alerts stay on until the settings screen
		// stores false.
		StaticString.chat_sound = SP.getBoolean("chat_sound", true);
		StaticString.chat_vibrate = SP.getBoolean("chat_vibrate", true);
		// The push SDK is initialised before setPushNotification registers its default
		// notification builder.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		setPushNotification();
		AppApplication.imageDownloader = new ImageDownloader(
				getApplicationContext());
		// A separate downloader class from the static imageDownloader above; chat code reaches it
		// through getImageDownloader.
		chatImageDownloader = new com.talmeria.main.zmit2.chat.common.ImageDownloader(this);

		chatImageDownloader.initWeclubAsyncTask();
		// Constructed only for what its constructor does; the instance is not kept.
		new MyLocation(getApplicationContext());

		// The ImageLoader singleton has to be configured here, before any screen asks it to
		// display an image.
		initImageLoader();

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
	}

	/**
	 * 获取默认的SharedPreferences
	 * 
	 * @return
	 */
	public SharedPreferences getSharedPreferences() {
		return mPreferences;
	}

	public static AppApplication getApp() {
		return appApplication;
	}

	/**
	 * Lazily fetches the shared DBUtil with the application context and caches it for later calls.
	 */
	public DBUtil getDBUtil() {
		if (dbUtil == null) {
			dbUtil = DBUtil.getInstance(getApp());
		}
		return dbUtil;
	}

	public BasicCookieStore getCookieStore() {
		return mCookieStore;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		AppApplication.screenWidth = screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setScreenHeight(int screenHeight) {
		AppApplication.screenHeight = screenHeight;
	}

	public boolean isInApplication() {
		// Worked out on each call from the running task list, not from the value that
		// setInApplication stores.
		return !isApplicationBroughtToBackground(this);
	}

	public void setInApplication(boolean isInApplication) {
		this.isInApplication = isInApplication;
	}

	public boolean isActivityTopStatus() {
		return activityTopStatus;
	}

	public void setActivityTopStatus(boolean activityTopStatus) {
		this.activityTopStatus = activityTopStatus;
	}

	public void setChatTopStatus(boolean status) {
		this.chatTopStatus = status;
	}

	public boolean getChatTopStatus() {
		return this.chatTopStatus;
	}

	public String getDeviceId_2() {

		// Reads the "android_id" entry through Settings.System and returns it as a string.
		return Settings.System.getString(getContentResolver(),
				"android_id");
	}

	public boolean isMqttConnect() {
		Log.i("msg", "是否处于连接状态" + mqttConnect);
		return mqttConnect;
	}

	public void setMqttConnect(boolean mqttConnect) {
		this.mqttConnect = mqttConnect;
	}

	public com.talmeria.main.zmit2.chat.common.ImageDownloader getImageDownloader() {
		return this.chatImageDownloader;
	}

	/**
	 * 当前的activity的context
	 */
	public Context getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Context currentActivity) {
		this.currentActivity = currentActivity;
	}

	public void setAudioPlayTask(AudioPlayTask audioPlayTask) {
		mAudioPlayTask = audioPlayTask;
	}

	public AudioPlayTask getAudioPlayTask() {
		return mAudioPlayTask;
	}

	public void setVedioFileName(String vedioFileName) {
		VedioFileName = vedioFileName;
	}

	public void startLocating(TextView textView) {
		// Starts location updates in AMapUtil; getLocation, getLatitude and getLongitude return
		// whatever it has last recorded.
		locationUtil.activate();
	}

	public void stopLocating() {
		locationUtil.deactivate();
	}

	public String getLocation() {
		return locationUtil.getLocationStr();
	}

	public double getLatitude() {
		return locationUtil.getLatitude();
	}

	public double getLongitude() {
		return locationUtil.getLongitude();
	}

	/**
	 * Returns the cached user if there is one; otherwise it deserializes the stored copy on each
	 * call without caching it. It returns null when nothing can be read back.
	 */
	public User getUser_2() {
		if (mUser != null) {
			return mUser;
		} else {
			// 从XML中获取User对象
			Object object = readObjectFromXml("user");
			if (object != null) {
				return (User) object;
			} else {
				return null;
			}
		}
	}

	public void setUser(User user) {
		// Updates both the memory copy and the preferences copy; a null user is serialized too, so
		// a later getUser_2 reads back null.
		mUser = user;
		saveObjectToXml("user", user);
		return;
	}

	/**
	 * Serializes the object to bytes and Base64-encodes them, because SharedPreferences can only
	 * store strings, then commits the result under the key. A non-Serializable object throws
	 * NotSerializableException, an IOException, which is logged, and nothing is stored.
	 */
	private void saveObjectToXml(String key, Object object) {

		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			String objectBase64 = new String(Base64.encodeBase64(baos
					.toByteArray()));

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(key, objectBase64);
			// commit writes synchronously, so the calling thread waits for the disk write to
			// finish.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reverses saveObjectToXml by reading the string, decoding the Base64 and deserializing the
	 * bytes. Any failure, such as a missing key, corrupt data or an incompatible stored class, is
	 * caught, and null is returned.
	 */
	private Object readObjectFromXml(String key) {
		String objectBase64 = mPreferences.getString(key, "");
		byte[] base64 = objectBase64.getBytes();
		byte[] bytes = Base64.decodeBase64(base64);
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		Object object = null;
		try {
			// Catching Exception rather than only IOException also covers ClassNotFoundException
			// when the stored class cannot be found.
			object = new ObjectInputStream(bais).readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	@Override
	public void onTerminate() {
		// dbUtil is non-null only if getDBUtil was called, so there may be nothing to close.
		if (dbUtil != null) {
			dbUtil.close();
		}

		Log.e(TAG, "application 被销毁了！");

		super.onTerminate();
	}

	private void setPushNotification() {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				getApplicationContext());
		// Notifications use the app's status-bar icon, are dismissed when tapped, and combine the
		// default sound, vibration and lights with a bitwise OR.
		builder.statusBarDrawable = R.drawable.app_logo_notification;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		builder.notificationDefaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		JPushInterface.setDefaultPushNotificationBuilder(builder);
	}

	/**
	 * Static, so it depends on onCreate having set appApplication and SP. It persists
	 * isOfflineDownload=true so the setting can be read again later.
	 */
	public final static void startOfflineDownloadService() {

		Intent intent = new Intent(getApp().getApplicationContext(),
				OfflineDownloadService.class);
		getApp().startService(intent);
		SP.edit().putBoolean("isOfflineDownload", true).commit();
		Log.e(TAG, "startOfflineDownloadService--->ok");
	}

	public final static void stopOfflineDownloadService() {

		Intent intent = new Intent(getApp().getApplicationContext(),
				OfflineDownloadService.class);
		// The service's stop flag is set before stopService, and the flag in preferences is then
		// cleared.
		OfflineDownloadService.setStop();
		getApp().stopService(intent);
		SP.edit().putBoolean("isOfflineDownload", false).commit();
		Log.e(TAG, "stopOfflineDownloadService--->ok");
	}

	/**
	 * Checks at most the first 30 running services returned and compares each one's fully
	 * qualified class name exactly. For example, pass OfflineDownloadService.class.getName() to
	 * test the download service.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);

		// An empty list returns false at once.
		if (!(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * onServiceConnected keeps the binder; onServiceDisconnected only logs, so binder keeps its
	 * last value.
	 */
	private static ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(TAG, "Service--->Connected");
			binder = (OfflineDownloadService.MyBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e(TAG, "Service--->Disconnected");
		}
	};

	/**
	 * A result code of 0 logs success; every other code falls to default and does nothing.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.e(TAG, logs);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 初始化ImageLoader对象
	 */
	public void initImageLoader() {

		// create HttpParams
		HttpParams params = new BasicHttpParams();

		// Stale checking is off, the connect and read timeouts are 10000 ms each, the socket
		// buffer is 8192 bytes, and redirects are disabled.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		HttpProtocolParams.setUserAgent(params, "some_randome_user_agent");

		HttpClientParams.setRedirecting(params, false);

		// add http and https scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain sockets on port 80 for http and the default SSL socket factory on port 443 for
		// https.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		new ThreadSafeClientConnManager(params, schemeRegistry);

		ImageLoaderConfiguration config;
		// While an image loads, the view is reset and shows the merchant placeholder, which also
		// shows on failure. EXIF orientation is applied, and loading starts with no delay.
		DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				// 加载图片时会识别并旋转图片
				.resetViewBeforeLoading(true)
				// 在ImageView加载前将其重置
				.showImageOnLoading(R.drawable.comment_merchant)
				// 加载时显示的图片
				.showImageOnFail(R.drawable.comment_merchant)
				.delayBeforeLoading(0) // int delayInMillis为你设置的下载前的延迟时间
				.build();
		// Disk cache folder created under the app's own cache location at this relative path.
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "talmeria/except_chat/img/thumbnail");
		// Decoded images in memory are capped at 480x800, five threads load images, and the disk
		// cache has no size limit.
		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultDisplayImageOptions)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(5)
				.discCache(new UnlimitedDiskCache(cacheDir))// 自定义缓存路径
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Checks only the top task and returns true only when its package differs from this app's. An
	 * empty task list gives false, so the app then counts as in the foreground.
	 */
	private static boolean isApplicationBroughtToBackground(
			final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	// 获得static中的fragmentlist的方法
	public static HashMap<String, Fragment> getFragmentlist() {
		return fragmentlist;
	}

	// 给static中的fragmentlist全局变量赋值
	public static void setFragmentlist(HashMap<String, Fragment> fragmentlist) {
		AppApplication.fragmentlist = fragmentlist;
	}

	/**
	 * If StaticString.isLogin is false, it shows a toast and opens LoginActivity with a fixed
	 * postcontent extra through StaticString.myStartActivity. Otherwise it does nothing.
	 */
	public static void isLogin(Activity activity) {
		Log.e("msg", "staticString isLogin--->" + StaticString.isLogin);
		if (!StaticString.isLogin) {
			Toast.makeText(getApp().getApplicationContext(), "被T了，请重新登录",
					Toast.LENGTH_SHORT).show();
			Intent i = new Intent();
			i.setClass(getApp().getApplicationContext(), LoginActivity.class);
			i.putExtra("postcontent", 12345);
			StaticString.myStartActivity(i, activity, true);
		}
	}

	// 这里定义了一个fragmentlist 作为fragment管理的参数
	public static HashMap<String, Fragment> fragmentlist = new HashMap<String, Fragment>();

	// 做关于google+analytics的方法
	public static void googleAnalytics(Activity context, String screenName) {
		EasyTracker.getInstance(context.getApplicationContext());
		EasyTracker.getInstance(context).activityStart(context);

		Tracker mGaTracker = EasyTracker.getInstance(context);

		mGaTracker.set(Fields.SCREEN_NAME, screenName);

		mGaTracker.send(MapBuilder.createAppView().build());
		EasyTracker.getInstance(context).activityStop(context);

		Log.e("googleAnalytics", "sendActivity--->ok");

	}

	public static void setEvent(Activity context, String action) {
		EasyTracker.getInstance(context.getApplicationContext());
		EasyTracker.getInstance(context).activityStart(context);

		Tracker mGaTracker = EasyTracker.getInstance(context);

		// Sends an event whose category is the Fields.EVENT_CATEGORY constant, whose action is the
		// given string, and whose label and value are null.
		mGaTracker.send(MapBuilder.createEvent(Fields.EVENT_CATEGORY, action,
				null, null).build());
		EasyTracker.getInstance(context).activityStop(context);

		Log.e("googleAnalytics", "sendEvent--->ok");

	}
}

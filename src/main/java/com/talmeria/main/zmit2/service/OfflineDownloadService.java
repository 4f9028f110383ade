/*
 * Runs a background download that saves article lists and article contents into the local database
 * for offline reading, and then caches their pictures on disk. On each start command a worker
 * thread walks 30 index-aligned request codes. For each code, getArticleListData fetches a list
 * through LogicProxy and replaces that list's rows in article_list. getArticleContentData then
 * fetches each listed article and stores it in article_content. The JSON converters add picture
 * addresses to downloadImageList as they parse. After the last list, those addresses are handed to
 * the image loader, and each callback adds to the image progress. Progress, finish and error
 * messages reach the main thread through sendMsg and the Handler, and the static stopServiceFlag
 * set by setStop is polled between steps to end the run.
 */
package com.talmeria.main.zmit2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.DBUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线下载服务
 */
public class OfflineDownloadService extends Service {

	/**
	 * Opens the "login" preferences file, and the only key written here is isOfflineDownload, set
	 * to false when the download finishes or fails.
	 */
	private SharedPreferences SP;

	private static final String TAG = "OfflineDownloadService";

	private MyBinder binder = new MyBinder();
	private LogicProxy lc;
	/**
	 * Static and volatile so that a call to the static setStop from any thread is seen by the
	 * worker loop. onStartCommand clears it again so that an earlier stop does not end a new run.
	 */
	private static volatile boolean stopServiceFlag;
	/** 通知管理器 */
	private static NotificationManager manager;

	/**
	 * Holds the last Holder built by sendMsg. Each message keeps its own reference, so replacing
	 * this field does not change a message already queued.
	 */
	private Holder holder;
	/**
	 * Has one slot per distinct picture address, and is sized just before the pictures are queued.
	 * dealWithImageLoaded sets a slot by the index captured when its load was queued.
	 */
	private boolean[] isImageDownloadFinish;
	/**
	 * Fraction of pictures done, from 0 to 1. Each callback adds 1/size, so with 4 pictures every
	 * callback adds 0.25.
	 */
	private static double imageDownloadCount = 0d;
	/**
	 * Last image and text progress values that were pushed to the notification. A new update is
	 * sent only once progress has moved more than the threshold past them.
	 */
	private static volatile double oldImgCount = 0d;
	private static volatile double oldJsonCount = 0d;
	/**
	 * Used as the notification id in every notify and cancel call, and also carried through
	 * Holder.
	 */
	private static int flag = 0;

	/**
	 * Each threshold of 0.006 equals 0.6 percentage points, which limits how many update messages
	 * reach the handler.
	 */
	private static final double textdifferenceCountValue = 0.006;
	private static final double imagedifferenceCountValue = 0.006;

	/**
	 * Server request codes, index-aligned with SQL_REQUEST_LISTS (the req_type key under which a
	 * list is stored) and REQUEST_LIST_NAMES (the notification title); each of the three holds 30
	 * entries. Index 1, and each odd index from 17 to 29, carries "100011". Indexes 4 to 15 carry
	 * "0402". Because of this layout, getArticleListData receives the index as k.
	 */
	private static final String[] REQUEST_LISTS = { "0101", "100011", "0102",
			"0103", "0402", "0402", "0402", "0402", "0402", "0402", "0402",
			"0402", "0402", "0402", "0402", "0402", "0300", "100011", "0301",
			"100011", "0302", "100011", "0303", "100011", "0304", "100011",
			"0305", "100011", "0306", "100011" };
	/**
	 * Index 15, "1313", is the one storage code that offlineDownload treats specially: it saves
	 * that list without fetching any content.
	 */
	private static final String[] SQL_REQUEST_LISTS = { "1101", "1100", "1201",
			"1202", "1301", "1302", "1303", "1304", "1305", "1306", "1307",
			"1308", "1309", "1310", "1311", "1313", "2101", "2100", "2201",
			"2200", "2301", "2300", "2401", "2400", "2501", "2500", "2601",
			"2600", "2701", "2700" };
	/** 更新当前下载界面UI */
	private static final int UPDATE_NOTIFICATION = 1;
	/** 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/**
	 * The handler handles this message, sent with no Holder, by also asking the application to
	 * stop the download service.
	 */
	private static final int DOWNLOAD_ERROR = -1;
	private static final String[] REQUEST_LIST_NAMES = { "置顶文章",
			"置顶文章_头条", "十大热门话题", "十大推荐文章", "论坛集萃_新闻中心", "论坛集萃_海外生活",
			"论坛集萃_华人世界", "论坛集萃_体育健身", "论坛集萃_娱乐休闲", "论坛集萃_情感杂想",
			"论坛集萃_文学艺术", "论坛集萃_校友联谊", "论坛集萃_乡里乡情", "论坛集萃_电脑网络",
			"论坛集萃_学术学科", "论坛集萃_本站系统", "新闻_大杂烩", "新闻_大杂烩_头条", "新闻_军事",
			"新闻_军事_头条", "新闻_国际", "新闻_国际_头条", "新闻_体育", "新闻_体育_头条", "新闻_娱乐",
			"新闻_娱乐_头条", "新闻_科技", "新闻_科技_头条", "新闻_财经", "新闻_财经_头条" };

	private static final int NO_NET = 0;

	/**
	 * Rows of the list currently being processed. getArticleListData clears and refills it, and
	 * the worker loop then reads it.
	 */
	private List<ArticleBean> sqlListData;
	/**
	 * Posts of one article. getArticleContentData clears and refills it on every call.
	 */
	private List<PostBean> sqlListContentData;

	private DBUtil dbUtil;
	/**
	 * The shared loader singleton is kept in a static field so that setStop can stop its loads.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Gathers picture addresses across all 30 lists: list pictures, carousel pictures, avatars and
	 * pictures found in article bodies.
	 */
	private List<String> downloadImageList;

	/**
	 * Disk caching keeps the fetched pictures for offline reading, while memory caching stays off
	 * so that no bitmaps are held. RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheOnDisc(true).cacheInMemory(false)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Created when the service object is built, so it runs on the main thread's looper. All
	 * notification redraws, toasts and stop calls therefore happen there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The error message comes from sendEmptyMessage, so obj is null for it. data is read
			// only in the update branch, where sendMsg always supplies a Holder.
			Holder data = (Holder) msg.obj;
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case UPDATE_NOTIFICATION:

					updateNotification(data.notification, data.count,
							data.flag, data.title);

					break;

				case DOWNLOAD_FINISH:

					Toast.makeText(OfflineDownloadService.this.getApplication(),
							"离线下载已完成", Toast.LENGTH_SHORT).show();
					// commit writes the flag synchronously, before the finish broadcast goes out.
					SP.edit().putBoolean("isOfflineDownload", false).commit();
					sendFinishBroadcastReceiver();
					// Sets the stop flag so that any worker or queuing loop still running breaks
					// out. It also resets the static counters for the next run, cancels the
					// notification and stops pending picture loads.
					setStop();
					stopSelf();
					break;
				case DOWNLOAD_ERROR:

					Toast.makeText(
							OfflineDownloadService.this.getApplication(),
							"下载出错，无网络或系统错误！", Toast.LENGTH_SHORT).show();
					AppApplication.stopOfflineDownloadService();
					SP.edit().putBoolean("isOfflineDownload", false).commit();
					sendFinishBroadcastReceiver();
					setStop();
					stopSelf();
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		};
	};

	// 离线下载提示点结束的广播通知
	private void sendFinishBroadcastReceiver() {
		Intent intent = new Intent();
		intent.setAction("com.talmeria.mainChina.action.OFFLINE_DOWNLOAD_BROADCAST");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate");
		super.onCreate();
		// Runs once per service instance, before the first onStartCommand, and builds the lists
		// and database handle that the worker thread fills.
		SP = getSharedPreferences("login", MODE_PRIVATE);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		lc = new LogicProxy();
		dbUtil = AppApplication.getApp().getDBUtil();
		sqlListData = new ArrayList<ArticleBean>();
		sqlListContentData = new ArrayList<PostBean>();
		downloadImageList = new ArrayList<String>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand");
		super.onStartCommand(intent, flags, startId);
		// Every start command launches another worker thread. START_STICKY lets the system
		// recreate the service after it is killed, and the intent is not read.
		stopServiceFlag = false;

		offlineDownload();// 真实离线下载

		return START_STICKY;
	}

	/** 真实离线下载流程：先下载文字，再下载图片 */
	private void offlineDownload() {
		new Thread(new Runnable() {
			// Built when the Runnable is constructed, on the calling thread, before the worker
			// starts. Every update and finish message of this run reuses this one object.
			private Notification notification = initNotification();

			@Override
			public void run() {
				// Text progress from 0 to 1. Each of the 30 lists is worth 1/30, split evenly
				// across its rows. A list of 10 rows adds 1/30/10 ≈ 0.0033 per row, and an empty
				// list adds the full 1/30 at once.
				double progressCount = 0;
				sendMsg(UPDATE_NOTIFICATION, progressCount, notification,
						flag, "离线下载");
				for (int i = 0; i < REQUEST_LISTS.length; i++) {
					if (stopServiceFlag) {
						// The cancel is posted with a 100 ms delay so that it runs after update
						// messages already in the handler queue, which would otherwise show the
						// notification again.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								manager.cancel(flag);
							}
						}, 100);

						break;
					}
					// If a list fetch fails (no network, a server result other than "1", or a
					// parse or service error), the whole download ends with DOWNLOAD_ERROR.
					if (getArticleListData(REQUEST_LISTS[i],
							SQL_REQUEST_LISTS[i], 0, i)) {
					} else {
						handler.sendEmptyMessage(DOWNLOAD_ERROR);
						break;
					}
					if (sqlListData != null && sqlListData.size() > 0) {

						for (int j = 0; j < sqlListData.size(); j++) {
							if (!stopServiceFlag) {
							} else {
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										manager.cancel(flag);
									}
								}, 100);
								break;
							}
							// A row with a null or empty group id ends this list's row loop, so
							// the later rows are not fetched and their share of progress is not
							// added.
							if (sqlListData.get(j).getGroupId() != null
									&& !sqlListData.get(j).getGroupId()
											.equals("")) {
							} else {
								break;
							}
							// Rows stored under "1313" are saved as a list only, with no article
							// content fetched. They still add their share to the progress so the
							// total reaches the same end.
							if ("1313".equals(SQL_REQUEST_LISTS[i])) {
								progressCount = progressCount + 1.0
										/ REQUEST_LISTS.length
										/ sqlListData.size();
								if (progressCount
										- oldJsonCount > textdifferenceCountValue) {

									oldJsonCount = progressCount;
									sendMsg(UPDATE_NOTIFICATION,
											progressCount, notification, flag,
											REQUEST_LIST_NAMES[i]);
								}
								continue;
							}
							// A failed content fetch ends only this list's row loop. The run then
							// moves on to the next list without reporting an error.
							if (getArticleContentData(sqlListData.get(j),
									REQUEST_LISTS[i])) {

								progressCount = progressCount + 1.0
										/ REQUEST_LISTS.length
										/ sqlListData.size();
								if (progressCount
										- oldJsonCount > textdifferenceCountValue) {
									oldJsonCount = progressCount;
									sendMsg(UPDATE_NOTIFICATION,
											progressCount, notification, flag,
											REQUEST_LIST_NAMES[i]);
								}
							} else {
								break;
							}
						}
					} else {
						// The update uses the old value, so the bar shows the progress reached
						// before this list's 1/30 share is added.
						sendMsg(UPDATE_NOTIFICATION, progressCount,
								notification, flag, REQUEST_LIST_NAMES[i]);
						progressCount = progressCount + 1.0
								/ REQUEST_LISTS.length;
					}

					// Images are only requested after the last list has been processed (and not
					// after a stop), so downloadImageList then holds every URL queued by the parsers.
					if (i == REQUEST_LISTS.length - 1 && !stopServiceFlag) {
						// each picture once: the image loader drops a second load of an address
						// still loading for another, which then never reports back
						downloadImageList = new ArrayList<String>(
								new java.util.LinkedHashSet<String>(downloadImageList));
						// Built from the deduplicated list, so each slot matches one address and
						// its position in the loop.
						isImageDownloadFinish = new boolean[downloadImageList
								.size()];
						// no picture to fetch: the text part was the whole download
						if (downloadImageList.isEmpty()) {
							// With an empty array, isImageDownloadFinish would report true, but no
							// callback would ever arrive to check it, so the finish is sent here.
							sendMsg(DOWNLOAD_FINISH, 1.0, notification, flag, "下载完成");
						}
						// 每张图片对应 isImageDownloadFinish 中的一个位置
						int imagePosition = 0;
						// loadImage returns at once, so this loop only queues the loads, and their
						// callbacks arrive later in any order.
						for (final String url : downloadImageList) {
							if (!stopServiceFlag) {
								// The index is taken only for an address that is actually queued,
								// so the slots fill from 0 in queue order.
								final int imageIndex = imagePosition++;
								// The network is checked again before each picture. If it is lost,
								// the run ends with DOWNLOAD_ERROR and no more pictures are
								// queued.
								if (StaticString
										.isNetworkConnected(getApplication())) {
									imageLoader.loadImage(url,
											displayImageOptions,
											new ImageLoadingListener() {
												@Override
												public void onLoadingStarted(
														String imageUri,
														View view) {
												}

												@Override
												public void onLoadingFailed(
														String imageUri,
														View view,
														FailReason failReason) {
													// Failure, completion and cancellation all count as
													// done. The total therefore reaches the end even
													// when some pictures cannot be fetched.
													dealWithImageLoaded(
															imageUri,
															notification,
															imageIndex);
												}

												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
													dealWithImageLoaded(
															imageUri,
															notification,
															imageIndex);
												}

												@Override
												public void onLoadingCancelled(
														String imageUri,
														View view) {
													dealWithImageLoaded(
															imageUri,
															notification,
															imageIndex);
												}
											});
								} else {
									handler.sendEmptyMessage(DOWNLOAD_ERROR);
									break;
								}
							} else {
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										manager.cancel(flag);
									}
								}, 100);
								break;
							}
						}
					}
				}
			}

		}).start();
	}

	/**
	 * Image progress is a separate fraction, so the bar starts again from the image share once the
	 * text part is done. With 200 pictures each call adds 0.005, which is not above 0.006 until
	 * the second call. Updates are therefore sent on every second picture: 0.010, then 0.020, and
	 * so on.
	 */
	private void dealWithImageLoaded(String url, Notification notification,
			int imageNumber) {
		imageDownloadCount = imageDownloadCount + 1.0 / downloadImageList.size();
		isImageDownloadFinish[imageNumber] = true;
		if (imageDownloadCount
				- oldImgCount > imagedifferenceCountValue) {
			oldImgCount = imageDownloadCount;
			sendMsg(UPDATE_NOTIFICATION, imageDownloadCount, notification,
					flag, "图片...(文字部分已离线)");
		}
		Log.e(TAG, "imageDownloadCount--->" + imageDownloadCount);
		// The sum of many 1/size fractions can fall just short of 1.0 through rounding. The slot
		// check finishes the run once every queued picture has reported back.
		if (imageDownloadCount >= 1.0 || isImageDownloadFinish()) {
			sendMsg(DOWNLOAD_FINISH, 1.0, notification, flag, "下载完成");
		}
	}

	/**
	 * Returns true only when every slot is set. For a zero-length array it returns true, because 0
	 * == 0.
	 */
	private boolean isImageDownloadFinish() {
		int count = 0;
		for (int i = 0; i < isImageDownloadFinish.length; i++) {
			if (isImageDownloadFinish[i]) {
				count++;
			}
		}
		return count == isImageDownloadFinish.length;
	}

	/** 模拟离线下载流程 */
	private void simulatedDownload() {
		new Thread(new Runnable() {
			private Notification notification = initNotification();

			@Override
			public void run() {
				double count = 0;
				sendMsg(UPDATE_NOTIFICATION, count, notification, flag, "模拟离线下载");
				for (int i = 0; i < REQUEST_LIST_NAMES.length; i++) {
					try {
						if (stopServiceFlag) {
							// Unlike the real download, this cancels directly from the worker
							// thread, without the delayed post.
							manager.cancel(flag);
							break;
						}
						sendMsg(UPDATE_NOTIFICATION, count, notification, flag,
								REQUEST_LIST_NAMES[i]);
						count = count + 0.1;
						if (count >= 1) {
							sendMsg(DOWNLOAD_FINISH, 1.0, notification, flag,
									"下载完成");
							break;
						}
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Static so that it can be called without a service instance. It also runs from the handler's
	 * finish and error branches and from onDestroy. Zeroing the counters lets the next run's
	 * throttling and completion tests start from 0.
	 */
	public static void setStop() {
		stopServiceFlag = true;
		imageDownloadCount = 0d;
		oldImgCount = 0d;
		oldJsonCount = 0d;
		// null when no service was created in this process (a flag left from an earlier run)
		if (manager != null) {
			manager.cancel(flag);
		}
		// Stops the shared loader's tasks. Loads that were still queued from this run then no
		// longer add to the count.
		imageLoader.stop();
	}

	/** 初始化下载进度通知 */
	private Notification initNotification() {
		Log.e(TAG, "initNotification--->begin");
		Intent intent = new Intent(getApplicationContext(), this.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent notificationIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent, 0);
		Notification notification = new Notification(
				R.drawable.app_logo_notification, "离线下载", 100);
		// An ongoing notification cannot be cleared by the user while the download runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// The custom layout supplies the title, the text and the progress bar that
		// updateNotification rewrites.
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.offline_download_notification);
		contentView.setTextViewText(R.id.offline_download_notification_text,
				"当前进度: 0%");
		contentView
				.setProgressBar(R.id.offline_download_notification_progress,
						100, 0, false);
		notification.contentView = contentView;
		notification.contentIntent = notificationIntent;
		return notification;
	}

	/** 更新通知条 */
	private Notification updateNotification(Notification notification,
			double count, int flag, String title) {
		// The same RemoteViews and Notification objects are reused on every update, and notify
		// with the same id replaces the shown notification in place.
		RemoteViews contentView = notification.contentView;
		contentView.setTextViewText(R.id.offline_download_notification_title,
				"正在下载：" + title);
		contentView.setTextViewText(R.id.offline_download_notification_text,
				"当前进度：" + roundToOneDecimal(count * 100) + "%");
		contentView
				.setProgressBar(R.id.offline_download_notification_progress,
						100, (int) roundToOneDecimal(count * 100), false);
		notification.contentView = contentView;
		manager.notify(flag, notification);
		return notification;
	}

	/**
	 * The US symbols force "." as the decimal separator, so parseDouble can read the formatted
	 * text. A comma separator from another locale would make parseDouble throw.
	 */
	private double roundToOneDecimal(double count) {
		DecimalFormat df = new DecimalFormat("#0.0",
				new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(df.format(count));
	}

	/**
	 * Returned from onBind. It has no methods, so binding clients can only tie their connection to
	 * the service's lifetime.
	 */
	public class MyBinder extends Binder {

	}

	/**
	 * 请求服务端，获取列表页数据
	 */
	private boolean getArticleListData(String reqType, String sqlReqType,
			int page, int k) {
		if (!StaticString.isNetworkConnected(this)) {
			return false;
		}
		Log.e(TAG, "getArticleListData---> , reqType--->" + reqType);
		JSONObject result = new JSONObject();
		try {
			// Resetting the list and the order counter makes each list's stored order ids start
			// from 0.
			sqlListData.clear();
			listOrderId = 0;
			// A "100011" call with a k that matches no branch leaves result as an empty
			// JSONObject. Its result field then reads as "", so the method returns false.
			if ("0101".equals(reqType)) {
				// 置顶文章
				result = lc.requestStickArticles(reqType, page);
			}
			else if ("100011".equals(reqType)) {
				// 所有图片轮播请求
				if (k == 1) {
					// 置顶文章头条轮播
					result = lc.requestViewPagerPics("100011", 366);
				} else if (k == 17) {
					// 新闻大杂烩轮播
					result = lc.requestViewPagerPics("100011", 365);
				} else if (k == 19) {
					// 新闻军事轮播
					result = lc.requestViewPagerPics("100011", 249);
				} else if (k == 21) {
					// 新闻国际轮播
					result = lc.requestViewPagerPics("100011", 395);
				} else if (k == 23) {
					// 新闻体育轮播
					result = lc.requestViewPagerPics("100011", 81);
				} else if (k == 25) {
					// 新闻娱乐轮播
					result = lc.requestViewPagerPics("100011", 114);
				} else if (k == 27) {
					// 新闻科技轮播
					result = lc.requestViewPagerPics("100011", 146);
				} else if (k == 29) {
					// 新闻财经轮播
					result = lc.requestViewPagerPics("100011", 347);
				}
			} else if ("0102".equals(reqType) || "0103".equals(reqType)) {
				// 十大热门话题、十大推荐文章
				result = lc.requestComm(reqType);
			} else if ("0402".equals(reqType)) {
				// 论坛集萃各分区
				// the twelfth section (k 15) is section 13, as BBSpicksFragment asks for it
				result = lc.requestSectionHotArticles(reqType, k == 15 ? 13 : k - 3);
			} else {
				// The news codes "0300" to "0306" parse to 300 to 306, because parseInt drops the
				// leading zero. "100011" parses to 100011, which is outside this range.
				if (Integer.parseInt(reqType) >= 300
						&& Integer.parseInt(reqType) <= 306) {
					result = lc.requestNews(reqType, page);
				} else {
					Log.e(TAG, "no reqtype is match!");
				}
			}
			Log.e(TAG, "result--->" + result.toString());
			if ("1".equals(result.optString("result"))) {
				Log.e("1.equals(result.optString(result))",
						"result.getString(data)--->" + result.optString("data"));
				// The data field holds the array as a JSON string, so it is parsed a second time.
				JSONArray jsonArray = new JSONArray(result.optString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					if ("100011".equals(reqType)) { // 所有图片轮播请求
						sqlListData.add(jsonToViewPagerArticleBean(
								(JSONObject) jsonArray.get(i),
								result.optString("boardCnName")));
					} else if (Integer.parseInt(reqType) >= 300
							&& Integer.parseInt(reqType) <= 306) {
						sqlListData.add(jsonToNewsArticleListBean((JSONObject) jsonArray
								.get(i)));
					} else {
						sqlListData
								.add(jsonToArticleListBean((JSONObject) jsonArray
										.get(i)));
					}
				}
				// Old rows for this req_type are deleted only after the whole response has parsed.
				// A failed fetch therefore leaves the earlier offline copy of the list in place.
				dbUtil.deleteArticle("article_list", "req_type = ?",
						new String[] { sqlReqType });
				for (int j = 0; j < sqlListData.size(); j++) {
					insertArticleList(sqlListData.get(j), sqlReqType);
				}
				return true;
			} else {
				Log.e(TAG, "离线下载获取列表页错误,result.getString(result)!=1！");
				return false;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (WSError e) {
			e.printStackTrace();
		}
		return false;
	}

	/***
	 * 通过列表页信息，获取文章详细内容
	 */
	private boolean getArticleContentData(ArticleBean articleBean,
			final String reqType) {
		// reqType is the REQUEST_LISTS code for the list that the article came from. It chooses
		// the parser and decides how many posts are stored.
		if (!StaticString.isNetworkConnected(OfflineDownloadService.this)) {
			return false;
		}
		Log.e(TAG, "getArticleContentData--->articleBean--->"
				+ articleBean.toString());
		JSONObject result = new JSONObject();

		try {
			sqlListContentData.clear();
			contentOrderId = 0;
			if (Integer.parseInt(reqType) >= 300
					&& Integer.parseInt(reqType) <= 306) {
				// News lists pass 3 as the last argument and other lists pass 1, while the other
				// arguments are the same.
				result = lc.requestGroupArticle(Integer.parseInt(articleBean
						.getBoardId()), Integer.parseInt(articleBean
						.getGroupId()), 1, 20, 3);
			} else {
				result = lc.requestGroupArticle(Integer.parseInt(articleBean
						.getBoardId()), Integer.parseInt(articleBean
						.getGroupId()), 1, 20, 1);
			}
			Log.e(TAG, "getArticleContentData---result--->" + result.toString());
			if ("1".equals(result.optString("result"))) {
				// org.json's optString returns "" rather than null for a missing key, so the
				// length test is what catches an absent data field.
				if (result.optString("data") == null
						|| result.optString("data").length() <= 0) {
					Log.e(TAG,
							"离线下载获取内容页无数据，result.getString(data).length()<0");
					return false;
				}

				if (Integer.parseInt(reqType) >= 300
						&& Integer.parseInt(reqType) <= 306) {
					sqlListContentData.addAll(jsonToNewsBeanList(result));
				} else {
					sqlListContentData.addAll(jsonToPostBeanList(result));
				}
				// The converters catch their own parse errors and return what they built. An empty
				// result is therefore treated as a failed fetch.
				if (sqlListContentData.isEmpty()) {
					return false;
				}
				// Rows are replaced by the group id of the first post, so fetching the same
				// article again does not duplicate it.
				dbUtil.deleteArticle(
						"article_content",
						"group_id = ?",
						new String[] { String.valueOf(sqlListContentData.get(0)
								.getGroupId()) });
				// Because && binds before ||, this reads as (news code) or "100011". Those lists
				// store only the first post, while every other list stores all posts.
				if (Integer.parseInt(reqType) >= 300
						&& Integer.parseInt(reqType) <= 306
						|| Integer.parseInt(reqType) == 100011) {
					insertArticleContentItem(sqlListContentData.get(0));
				} else {
					for (int j = 0; j < sqlListContentData.size(); j++) {
						insertArticleContentItem(sqlListContentData.get(j));
					}
				}
			} else {
				Log.e(TAG, "离线下载获取内容页错误,result.getString(result)!=1");
				return false;
			}
		} catch (WSError e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Both counters are reset before each list or content fetch and are advanced by the two insert
	 * methods.
	 */
	private int listOrderId = 0;
	private int contentOrderId = 0;

	/**
	 * 存储article_content表实例
	 * 
	 * @param postBean
	 */
	private void insertArticleContentItem(PostBean postBean) {
		// Order ids come out as 0, 2, 4 and so on. The first call inserts 0 and leaves the counter
		// at 1, and each later call raises it once before inserting and once after.
		if (contentOrderId != 0) {
			contentOrderId++;
		}
		int boardId = postBean.getBoardId();
		String boardName = postBean.getBoardsName();
		String boardNameEn = postBean.getBoardsNameEn();
		int groupId = postBean.getGroupId();
		int articleId = postBean.getArticleId();
		String author = postBean.getPoster();
		String posttime = postBean.getTime();
		String title = postBean.getTitle();
		String readNum = postBean.getReadNum();
		String replyNum = postBean.getReplyNum();
		String nickName = postBean.getNickName();
		String headImgUrl = postBean.getHeadImg();
		String content = postBean.getContent();
		String isfav = postBean.getIsfav();
		String favId = postBean.getFavId();
		String source = postBean.getSource();
		ContentValues values = new ContentValues();
		values.put("order_id", contentOrderId);
		values.put("board_id", boardId);
		values.put("boards_name", boardName);
		values.put("boards_name_en", boardNameEn);
		values.put("group_id", groupId);
		values.put("article_id", articleId);
		values.put("author", author);
		values.put("posttime", posttime);
		values.put("title", title);
		values.put("read_num", readNum);
		values.put("reply_num", replyNum);
		values.put("nickname", nickName);
		values.put("head_img_url", headImgUrl);
		values.put("content", content);
		values.put("isfav", isfav);
		values.put("fav_id", favId);
		values.put("source", source);
		dbUtil.insertArticleContent(values);
		contentOrderId++;
	}

	/**
	 * 讲获取到的JSONObject转换成PostBean对象，并存入集合
	 * 
	 * @param jsonObject1
	 * @return
	 */
	private List<PostBean> jsonToPostBeanList(JSONObject jsonObject1) {
		// Board, favourite and title fields come from oArticle. The reply and read counts of the
		// first post are copied onto every post. If the data array is empty, get(0) throws and an
		// empty list is returned. Each post queues its avatar address and any picture lines in its
		// body.
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			JSONObject oArticle = jsonObject1.optJSONObject("oArticle");
			int boardID = oArticle.optInt("boardID");
			String isfav = oArticle.optString("isfav");
			String favId = oArticle.optString("favId");
			String boardsName = oArticle.optString("BoardsName");
			String BoardsEngName = oArticle.optString("BoardsEngName");
			String title = oArticle.optString("title");
			String dataString = jsonObject1.optString("data");

			JSONArray content = new JSONArray(dataString);
			JSONObject jsonObject0 = (JSONObject) content.get(0);
			String replyNum = jsonObject0.optString("replyNum");
			String read_num = jsonObject0.optString("read_num");
			for (int i = 0; i < content.length(); i++) {
				PostBean postBean = new PostBean();
				JSONObject jsonObject = (JSONObject) content.get(i);
				String textString = jsonObject.optString("content");
				String posttime = jsonObject.optString("posttime");
				String ownerNickName = jsonObject.optString("ownerNickName");
				String author = jsonObject.optString("author");
				String headimgURL = jsonObject.optString("headimgURL");
				int groupID = jsonObject.optInt("groupId");
				int articleId = jsonObject.optInt("articleId");
				postBean.setContent(textString);
				postBean.setHeadImg(headimgURL);
				postBean.setPoster(author);
				postBean.setTime(posttime);
				postBean.setNickName(ownerNickName);
				postBean.setTitle(title);
				postBean.setGroupId(groupID);
				postBean.setArticleId(articleId);
				postBean.setIsfav(isfav);
				postBean.setFavId(favId);
				postBean.setBoardsName(boardsName);
				postBean.setReplyAndReadNum(replyNum + "/" + read_num);
				postBean.setReadNum(read_num);
				postBean.setReplyNum(replyNum);
				postBean.setBoardId(boardID);
				postBean.setBoardsNameEn(BoardsEngName);
				postBeans.add(postBean);

				downloadImageList.add(headimgURL);
				getContentUrl(textString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postBeans;
	}

	/**
	 * 将获取到的结果集转换成实体类
	 * 
	 * @param jsonObject1
	 * @return
	 */
	private List<PostBean> jsonToNewsBeanList(JSONObject jsonObject1) {
		// The author, reply count, time and source come from oArticle and are shared by every
		// item. Title, body and read count come from each element. Any exception stops parsing and
		// keeps the items built so far. Only pictures found in the body are queued.
		List<PostBean> newsBeans = new ArrayList<PostBean>();
		JSONObject content = new JSONObject();

		try {
			JSONObject oArticle = jsonObject1.optJSONObject("oArticle");
			String author = oArticle.optString("author");
			String replyNum = oArticle.optString("replyNum");
			String isfav = oArticle.optString("isfav");
			String favId = oArticle.optString("favId");
			String BoardsName = oArticle.optString("BoardsName");
			String source = oArticle.optString("source");
			String posttime = oArticle.optString("postTime");
			String boardsNameEn = oArticle.optString("BoardsEngName");
			String articleId = oArticle.optString("articleId");

			String dataString = jsonObject1.optString("data");
			JSONArray contentJsonArray = new JSONArray(dataString);

			for (int i = 0; i < contentJsonArray.length(); i++) {
				PostBean newsBean = new PostBean();
				JSONObject jsonObject = (JSONObject) contentJsonArray.get(i);
				String content1 = jsonObject.optString("content");
				String read_num = jsonObject.optString("read_num");
				String title = jsonObject.optString("title");
				int groupID = jsonObject.optInt("groupId");

				newsBean.setPoster(author);
				newsBean.setContent(content1);
				newsBean.setTime(posttime);
				newsBean.setReadNum(read_num);
				newsBean.setTitle(title);
				newsBean.setReplyNum(replyNum);
				newsBean.setBoardsName(BoardsName);
				newsBean.setSource(source);
				newsBean.setFavId(favId);
				newsBean.setIsfav(isfav);
				newsBean.setArticleId(Integer.parseInt(articleId));
				newsBean.setBoardsNameEn(boardsNameEn);
				newsBean.setGroupId(groupID);
				newsBeans.add(newsBean);
				Log.e(TAG, "jsonToNewsBeanList--->newsbean"
						+ newsBean.toString());

				getContentUrl(content1);
			}
		} catch (Exception e) {
		}

		return newsBeans;

	}

	/**
	 * 存储 article_list 表 内容
	 */
	private void insertArticleList(ArticleBean articleBean, String reqType) {
		// Uses the same 0, 2, 4 order-id scheme as insertArticleContentItem. The picture list is
		// joined with commas and no trailing comma, so ["a","b"] is stored as "a,b".
		if (listOrderId != 0) {
			listOrderId++;
		}
		String boardId = articleBean.getBoardId();
		String boardName = articleBean.getBoardName();
		String boardNameEn = articleBean.getBoardNameEn();
		String groupId = articleBean.getGroupId();
		String articleId = articleBean.getArticleId();
		String author = articleBean.getWriter();
		String title = articleBean.getTitle();
		String readNum = articleBean.getReadingNum();
		String replyNum = articleBean.getReplyNum();
		int imgNum = articleBean.getPicNum();
		String source = articleBean.getSource();
		String posttime = articleBean.getPostTime();
		List<String> imgList = new ArrayList<String>();
		String imgListString = "";
		if (articleBean.getPicList() != null) {
			imgList = articleBean.getPicList();

			for (int i = 0; i < imgList.size(); i++) {
				if (i != imgList.size() - 1) {
					imgListString = imgListString + imgList.get(i) + ",";
				} else {
					imgListString = imgListString + imgList.get(i);
				}
			}
		}
		ContentValues values = new ContentValues();
		values.put("order_id", listOrderId);
		values.put("req_type", reqType);
		values.put("board_id", boardId);
		values.put("boards_name", boardName);
		values.put("boards_name_en", boardNameEn);
		values.put("group_id", groupId);
		values.put("article_id", articleId);
		values.put("author", author);
		values.put("title", title);
		values.put("read_num", readNum);
		values.put("reply_num", replyNum);
		values.put("img_num", imgNum);
		values.put("img_list", imgListString);
		values.put("posttime", posttime);
		values.put("source", source);
		dbUtil.insertArticleList(values);
		listOrderId++;
	}

	/**
	 * 将列表页JSONObject转换成文章实体类
	 */
	private ArticleBean jsonToArticleListBean(JSONObject jsonObject) {
		// The field names readNum and replyNum belong to forum lists. imgList arrives as a JSON
		// array inside a string, and each entry is kept in the bean and also queued for download.
		ArticleBean articleB = new ArticleBean();
		try {
			articleB.setTitle(jsonObject.optString("title"));
			articleB.setReadingNum(jsonObject.optString("readNum"));
			articleB.setReplyNum(jsonObject.optString("replyNum"));
			articleB.setReplyAndReading(jsonObject.optString("replyNum") + "/"
					+ jsonObject.optString("readNum"));
			articleB.setBoardName(jsonObject.optString("BoardsName"));
			articleB.setBoardNameEn(jsonObject.optString("BoardsEngName"));
			articleB.setPicNum(jsonObject.optInt("imgNum"));
			articleB.setWriter(jsonObject.optString("author"));
			articleB.setBoardId(jsonObject.optString("boardID"));
			articleB.setArticleId(jsonObject.optString("articleID"));
			articleB.setGroupId(jsonObject.optString("groupID"));
			List<String> picList = new ArrayList<String>();
			if (!(jsonObject.optString("imgList") == null || jsonObject
					.optString("imgList").toString().equals(""))) {
				JSONArray imgList = new JSONArray(jsonObject.optString("imgList"));
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
					downloadImageList.add(pic);
				}
			}
			articleB.setPicList(picList);
			articleB.setSource(jsonObject.optString("source"));
			articleB.setPostTime(jsonObject.optString("postTime"));
			Log.e("jsonToArticleListBean",
					"jsonObject--->" + jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleB;
	}

	/**
	 * 将新闻列表JSONObject转换成文章实体类
	 */
	private ArticleBean jsonToNewsArticleListBean(JSONObject jsonObject) {
		// Same as jsonToArticleListBean, except that news lists name the counts read_num and
		// total_reply.
		ArticleBean articleB = new ArticleBean();
		try {
			articleB.setTitle(jsonObject.optString("title"));
			articleB.setReadingNum(jsonObject.optString("read_num"));
			articleB.setReplyNum(jsonObject.optString("total_reply"));
			articleB.setReplyAndReading(jsonObject.optString("total_reply")
					+ "/" + jsonObject.optString("read_num"));
			articleB.setBoardName(jsonObject.optString("BoardsName"));
			articleB.setBoardNameEn(jsonObject.optString("BoardsEngName"));
			articleB.setPicNum(jsonObject.optInt("imgNum"));
			articleB.setWriter(jsonObject.optString("author"));
			articleB.setBoardId(jsonObject.optString("boardID"));
			articleB.setArticleId(jsonObject.optString("articleID"));
			articleB.setGroupId(jsonObject.optString("groupID"));
			List<String> picList = new ArrayList<String>();
			if (!(jsonObject.optString("imgList") == null || jsonObject
					.optString("imgList").toString().equals(""))) {
				JSONArray imgList = new JSONArray(jsonObject.optString("imgList"));
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
					downloadImageList.add(pic);
				}
			}
			articleB.setPicList(picList);
			articleB.setSource(jsonObject.optString("source"));
			articleB.setPostTime(jsonObject.optString("postTime"));
			Log.e("jsonToArticleListBean",
					"jsonObject--->" + jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleB;
	}

	/**
	 * 将JSONObject转换成viewpager的广告实体类 .
	 * 
	 * @param jsonObject
	 * @return
	 */
	private ArticleBean jsonToViewPagerArticleBean(JSONObject jsonObject,
			String boardName) {
		// Each carousel item carries one imgURL, which becomes its only picture. The board name
		// comes from the response's top-level boardCnName, so every item in the list shares it.
		ArticleBean articleB = new ArticleBean();
		articleB.setBoardName(boardName);
		articleB.setTitle(jsonObject.optString("title"));
		articleB.setReadingNum(jsonObject.optString("read_num"));
		articleB.setReplyNum(jsonObject.optString("reply_num"));
		articleB.setWriter(jsonObject.optString("owner"));
		articleB.setBoardId(jsonObject.optString("board_id"));
		articleB.setArticleId(jsonObject.optString("articleid"));
		articleB.setGroupId(jsonObject.optString("groupid"));
		articleB.setReplyAndReading(jsonObject.optString("reply_num") + "/"
				+ jsonObject.optString("read_num"));
		String imgUrl = jsonObject.optString("imgURL");
		List<String> imgList = new ArrayList<String>();
		imgList.add(imgUrl);
		downloadImageList.add(imgUrl);
		articleB.setPicList(imgList);
		return articleB;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "onBind");
		return binder;
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy--->ok");
		// Sets the stop flag so that a worker thread still running ends at its next check.
		setStop();
		manager.cancel(flag);
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "onUnbind");
		manager.cancel(flag);
		stopSelf();
		return super.onUnbind(intent);
	}

	/**
	 * Called from the worker thread and from the loader callbacks. synchronized serialises the
	 * writes to the holder field. A new Holder per call fixes the values each message carries at
	 * the moment it is sent.
	 */
	private synchronized void sendMsg(int what, double count,
			Notification notification, int flag, String title) {
		Message msg = new Message();
		msg.what = what;
		holder = new Holder();
		holder.count = count;
		holder.flag = flag;
		holder.notification = notification;
		holder.title = title;
		msg.obj = holder;
		handler.sendMessage(msg);
	}

	/**
	 * Carries one update's notification, progress, id and title from a background thread to the
	 * handler.
	 */
	public class Holder {
		Notification notification;
		double count;
		int flag;
		String title;
	}

	/**
	 * 解析正文中的图片地址，将图片地址放入图片集合中
	 * 
	 */
	private void getContentUrl(String content) {
		String[] contents = content.split("\n");
		for (int i = 0; i < contents.length; i++) {
			String contentLineString = contents[i];
			int imageBeginPosition = -1;
			// 以冒号开头的引用行不解析图片
			if ((contentLineString.startsWith("：") || contentLineString
					.startsWith(":"))) {
				imageBeginPosition = -1;

			} else {
				imageBeginPosition = contentLineString.indexOf("http");
			}
			int imageEndPosition = getImageEndPosition(contentLineString);
			if (!(imageBeginPosition < 0 || imageBeginPosition > 3
					|| imageEndPosition < 3
					|| (contentLineString.startsWith("：") || contentLineString
							.startsWith(":")))) {
				String imageUrl = contentLineString.substring(
						imageBeginPosition, imageEndPosition);
				downloadImageList.add(imageUrl);
			}

		}
	}

	/**
	 * 根据一行文字，判断是图片的终止位置判断
	 * 
	 * @param line
	 * @return
	 */
	private int getImageEndPosition(String line) {
		// Returns the offset just past the first occurrence of an extension, or -1 when there is
		// none. The priority order is jpeg, png, jpg, bmp, pcx, gif, so "a.jpeg" keeps all four
		// letters instead of stopping after "jpg". A match at offset 0 is ignored by the > 0
		// tests.
		int position = -1;

		// 支持的图片格式（png jpg jpeg bmp pcx gif）
		int png = line.indexOf("png");
		int jpg = line.indexOf("jpg");
		int jpeg = line.indexOf("jpeg");
		int bmp = line.indexOf("bmp");
		int pcx = line.indexOf("pcx");
		int gif = line.indexOf("gif");
		if (jpeg > 0) {
			position = jpeg + 4;
		} else if (png > 0) {
			position = png + 3;
		} else if (jpg > 0) {
			position = jpg + 3;
		} else if (bmp > 0) {
			position = bmp + 3;
		} else if (pcx > 0) {
			position = pcx + 3;
		} else if (gif > 0) {
			position = gif + 3;
		}
		return position;
	}

}

/*
 * Runs a background offline download that steps through thirty fixed list requests in order. Each
 * returned article list is stored in the article_list table, and for most steps each article's
 * thread is then fetched into article_content through the shared DBUtil. onStartCommand starts a
 * worker thread, which reports progress only by posting Holder messages to the main-thread
 * handler. That handler redraws a custom progress notification and, on finish or error, clears the
 * "isOfflineDownload" preference, sends a broadcast and stops the service. The static volatile
 * stopServiceFlag is the shared cancel signal, and every request reuses the two list fields and
 * the two order counters.
 */
package com.talmeria.main.zmit2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineDownloadWithoutPicService extends Service{
	
	private static final String TAG = "OfflineDownloadService";
	private MyBinder binder = new MyBinder();
	/**
	 * Static because the static setStop cancels the notification through it; it is only assigned
	 * in onCreate, so setStop depends on onCreate having run.
	 */
	private static NotificationManager manager;
	/**
	 * Cancel signal shared by setStop, the main thread and the worker thread; volatile so the
	 * worker loop sees a write made on another thread. onStartCommand resets it to false.
	 */
	private static volatile boolean stopServiceFlag = false;
	/**
	 * Notification id for every notify and cancel call; it never changes, so each update replaces
	 * the same notification.
	 */
	private static int flag = 0;
	/**
	 * Only the most recent Holder built by sendMsg; each message keeps its own instance in
	 * msg.obj, so this field is not read back.
	 */
	private Holder holder;
	/**
	 * All three request arrays hold 30 entries, and entry i of each describes the same download
	 * step. Position matters as well as the code: getArticleListData tells the "100011" entries
	 * apart by their index, and the twelve "0402" entries by index minus 3.
	 */
	private static final String[] REQUEST_LISTS = {
											//置顶文章
											"0101","100011",
											"0102","0103",
											//论坛集萃
											"0402","0402","0402",
											"0402","0402","0402",
											"0402","0402","0402",
											"0402","0402","0402",
											//新闻
											"0300","100011","0301","100011","0302","100011","0303","100011",
											"0304","100011","0305","100011","0306","100011"
											};
	//sql数据库里面存入的值
	private static final String[] SQL_REQUEST_LISTS = {
												//置顶文章
												"1101","1100","1201","1202",
												//论坛集萃
												"1301","1302","1303","1304","1305","1306","1307","1308",
												"1309","1310","1311","1312",
												//新闻
												"2101","2100","2201","2200","2301","2300","2401","2400",
												"2501","2500","2601","2600","2701","2700"
												};
	/**
	 * Step titles, indexed like REQUEST_LISTS, shown in the notification while step i runs.
	 */
	private static final String[] REQUEST_LIST_NAMES = {
													//"0101"
													"置顶文章","置顶文章_头条",
													//"0102","0103"
													"十大热门话题","十大推荐文章",
													//"0402"
													"论坛集萃_新闻中心",
													"论坛集萃_海外生活","论坛集萃_华人世界","论坛集萃_体育健身",
													"论坛集萃_娱乐休闲","论坛集萃_情感杂想",
													"论坛集萃_文学艺术","论坛集萃_校友联谊","论坛集萃_乡里乡情",
													"论坛集萃_电脑网络","论坛集萃_学术学科","论坛集萃_本站系统",
													//"0300"新闻
													"新闻_大杂烩","新闻_大杂烩_头条","新闻_军事","新闻_军事_头条",
													"新闻_国际","新闻_国际_头条","新闻_体育","新闻_体育_头条",
													"新闻_娱乐","新闻_娱乐_头条","新闻_科技","新闻_科技_头条",
													"新闻_财经","新闻_财经_头条"
													};
	
	/**
	 * Preferences file "login"; this service only writes its "isOfflineDownload" flag, setting it
	 * to false on finish or error.
	 */
	private SharedPreferences SP;
	private LogicProxy lc;
	/**
	 * Articles of the list being processed. getArticleListData clears and refills it, and the
	 * worker loop reads it right after that call returns.
	 */
	private List<ArticleBean> sqlListData;
	/**
	 * Posts of the thread being processed; getArticleContentData clears and refills it for each
	 * article.
	 */
	private List<PostBean> sqlListContentData;
	private DBUtil dbUtil;
	/**
	 * Running order_id values for article_list and article_content rows. Each is reset to 0 at the
	 * start of every list or thread fetch, so ordering is per list or per thread.
	 */
	private int listOrderId = 0;
	private int contentOrderId = 0;
	
	//只用其长度作为请求的总数
	private boolean[] isListOk = new boolean[REQUEST_LISTS.length];
	/**
	 * Built with the default constructor while the service object is created, so it is tied to the
	 * main looper. Toasts and notification updates therefore run there, never on the download
	 * thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Holder data = (Holder)msg.obj;
			if (Thread.currentThread().isInterrupted()) {
				
			} else {
				switch (msg.what) {
				case NO_NET:
					break;
				case UPDATE_NOTIFICATION:
					updateNotification(data.notification, data.count, data.flag,
							data.title);
					break;
				// Normal end, sent by the worker after the last step unless it was cancelled.
				// setStop also raises the cancel flag, so any other running worker quits at its
				// next check.
				case DOWNLOAD_FINISH:
					Toast.makeText(getApplication(), "离线下载已完成", Toast.LENGTH_SHORT)
							.show();
					manager.cancel(flag);
					SP.edit().putBoolean("isOfflineDownload", false).commit();
					sendFinishBroadcastReceiver();
					setStop();
					stopSelf();
					break;
				// Sent when a list request fails, including when there is no network. Unlike the
				// finish case, it does not call setStop here.
				case DOWNLOAD_ERROR:
					Toast.makeText(getApplication(), "下载出错，无网络或系统错误！", Toast.LENGTH_SHORT)
							.show();
					AppApplication.stopOfflineDownloadService();
					manager.cancel(flag);
					SP.edit().putBoolean("isOfflineDownload", false).commit();
					sendFinishBroadcastReceiver();
					stopSelf();
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Message codes for sendMsg; only UPDATE_NOTIFICATION, DOWNLOAD_FINISH and DOWNLOAD_ERROR
	 * trigger work in the handler.
	 */
	private static final int UPDATE_NOTIFICATION = 1;
	private static final int NO_NET = 0;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERROR = -1;

	/**
	 * Payload of one handler message. A fresh instance is made per message, so queued updates keep
	 * their own count and title.
	 */
	public class Holder {
		double count;
		int flag;
		Notification notification;
		String title;
	}

	// 发送广播
	private void sendFinishBroadcastReceiver(){
		// Sent on both finish and error so a listener can react; it carries no extras.
		Intent intent = new Intent();
		intent.setAction("com.talmeria.mainChina.action.OFFLINE_DOWNLOAD_BROADCAST");
		sendBroadcast(intent);
	}
	public class MyBinder extends Binder {

	}

	@Override
	public void onCreate() {
		Log.e(TAG,"onCreate");
		super.onCreate();
		// These must be ready before onStartCommand, because the worker thread uses lc, dbUtil and
		// both lists.
		SP = getSharedPreferences("login", MODE_PRIVATE);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		lc = new LogicProxy();
		dbUtil = AppApplication.getApp().getDBUtil();
		sqlListData = new ArrayList<ArticleBean>();
		sqlListContentData = new ArrayList<PostBean>();
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Log.e(TAG,"onStartCommand");
		super.onStartCommand(intent, flags, startId);
		// Clearing the flag lets a download run again after setStop. Each call starts another
		// worker thread, which has its own notification object but shares the id, the lists and
		// the counters.
		stopServiceFlag = false;
			offlineDownload();
		return Service.START_STICKY;
	}

	private void offlineDownload() {
		new Thread(new Runnable() {
			// Built when the Runnable is created, on the thread calling offlineDownload, before
			// the new thread starts.
			private Notification notification = initNotification();
			
			public void run() {
				double progressCount = 0;
				sendMsg(UPDATE_NOTIFICATION, progressCount, notification, flag, "离线下载");
				for (int i = 0; i < isListOk.length; i++) {
					// Cancel check before each list. The cancel call is posted with a 100 ms
					// delay, so it runs after progress updates already queued on the handler,
					// which would otherwise show the notification again.
					if(stopServiceFlag){
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								manager.cancel(flag);
							}
						}, 100);
						break;
					}
					//请求列表页面
					if(!getArticleListData(REQUEST_LISTS[i], SQL_REQUEST_LISTS[i],0,i)){
						handler.sendEmptyMessage(DOWNLOAD_ERROR);
						break;
					}
					
					// Each list owns 1/30 of the bar, split evenly over its articles. Example:
					// with 20 articles each one adds 1/30/20 ≈ 0.00167, so the whole list adds ≈
					// 0.0333.
					if(sqlListData != null && sqlListData.size() > 0){
						for (int j = 0; j < sqlListData.size(); j++) {
							if (stopServiceFlag) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										manager.cancel(flag);
									}
								}, 100);
								break;
							}
							//没有分组id，则跳出当前列表
							if(sqlListData.get(j).getGroupId()==null||sqlListData.get(j).getGroupId().equals("")){
								break;
							}
							// For the "1312" step only the list is stored; its articles advance
							// progress but get no content request.
							if("1312".equals(SQL_REQUEST_LISTS[i])){
								progressCount += (1.0/(double)isListOk.length/(double)sqlListData.size());
								sendMsg(UPDATE_NOTIFICATION, progressCount,notification, flag, REQUEST_LIST_NAMES[i]);
								continue;
							}
							//请求每个文章的内容页面
							if(!getArticleContentData(sqlListData.get(j),REQUEST_LISTS[i])){
								break;
							}
							progressCount += (1.0/(double)isListOk.length/(double)sqlListData.size());	
							sendMsg(UPDATE_NOTIFICATION, progressCount,notification, flag, REQUEST_LIST_NAMES[i]);
						}
					}else{
						// An empty list shows its title first and then adds its full 1/30 share at
						// once.
						sendMsg(UPDATE_NOTIFICATION, progressCount,notification, flag, REQUEST_LIST_NAMES[i]);
						progressCount += (1.0/(double)isListOk.length);
					}
					
					// Reached only at the last index without cancellation; an error or cancel
					// break never gets here, so no finish message is sent.
					if (i == isListOk.length-1 && !stopServiceFlag) {
						sendMsg(DOWNLOAD_FINISH, 1, notification, flag,"下载完毕");
					}
				}
			}
		}).start();
	}

	/**
	 * Simulated progress that makes no requests: every 500 ms it shows the next name and adds 0.1.
	 * Ten additions of 0.1 give 0.9999999999999999 in double arithmetic, so the finish message
	 * goes out at i = 10, the eleventh step.
	 */
	private void download() {
		new Thread(new Runnable() {
			private Notification notification = initNotification();
			public void run() {
				double count = 0;
				for (int i = 0; i < REQUEST_LIST_NAMES.length; i++) {
					try {
						if(stopServiceFlag){
							manager.cancel(flag);
							break;
						}
						sendMsg(UPDATE_NOTIFICATION, count, notification, flag,
								REQUEST_LIST_NAMES[i]);
						count += 0.1;
						if (count >= 1) {
							sendMsg(DOWNLOAD_FINISH, 1, notification, flag,"下载完成");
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
	 * Static so other classes can cancel a download. It only raises the flag and removes the
	 * notification; the worker stops at its next check of the flag.
	 */
	public static void setStop(){
		stopServiceFlag = true;
		manager.cancel(flag);
	}
	
	/**
	 * Builds an ongoing notification that cannot be swiped away. It uses a custom layout showing
	 * 0% and a determinate progress bar with maximum 100.
	 */
	private Notification initNotification() {
		Log.e(TAG, "initNotification--->begin");
		// 设置通知栏
		Intent intent = new Intent(getApplicationContext(), getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent notificationIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent, 0);
		Notification notification = new Notification(
				R.drawable.app_logo_notification, "离线下载",
				100L);
		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.offline_download_notification);
		contentView.setTextViewText(
				R.id.offline_download_notification_text,
						"当前进度: " + 0 + "%");
		contentView.setProgressBar(R.id.offline_download_notification_progress,
				100, 0, false);// 设置最大值为100的进度条，当前为0，为确定形态
		// 指定个性化视图
		notification.contentView = contentView;
		// 指定内容意图
		notification.contentIntent = notificationIntent;
		return notification;
	}

	/**
	 * Rewrites the title, text and bar in the notification's RemoteViews and posts it again under
	 * the same id, which replaces the one shown.
	 */
	private Notification updateNotification(Notification notification,
			double count, int flag, String title) {

		RemoteViews contentView = notification.contentView;
		contentView.setTextViewText(
				R.id.offline_download_notification_title, "正在下载：" + title);
		contentView.setTextViewText(
				R.id.offline_download_notification_text,
						"当前进度：" + roundToOneDecimal(count * 100) + "%");
		contentView.setProgressBar(R.id.offline_download_notification_progress,
				100, (int) roundToOneDecimal(count * 100), false);
		notification.contentView = contentView;
		manager.notify(flag, notification);
		return notification;
	}

	/**
	 * @description 将double类型保留一位小数
	 * @return double
	 */
	private double roundToOneDecimal(double count) {
		// Locale.US fixes '.' as the separator, so parseDouble can read the text back even where
		// the device locale writes decimals with a comma.
		DecimalFormat df = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(df.format(count));
	}
	
	/**
	 * 请求给定类型的列表数据，解析后存入数据库表article_list
	 */
	private boolean getArticleListData(String reqType,String sqlReqType,int page,int k) {
		// Returning false here makes the worker send DOWNLOAD_ERROR.
		if(!StaticString.isNetworkConnected(this)){
			return false;
		}
		Log.e(TAG, "getArticleListData---> ," + "reqType--->"+reqType);
		JSONObject result = new JSONObject();
		try {
			// Cleared before the request, so after any failure the caller sees an empty list.
			sqlListData.clear();
			listOrderId = 0;
			// Integer.parseInt turns "0300"–"0306" into 300–306, the news range tested below;
			// "0101" gives 101 and "100011" gives 100011, both outside that range.
			if ("0101".equals(reqType)) {
				result = lc.requestStickArticles(reqType, page);
			}else if("100011".equals(reqType)){
				// k is the worker's loop index, and each "100011" position (1, 17, 19, … 29)
				// passes its own number. An unmatched code or k leaves result empty, so
				// optString("result") is "" and the method returns false.
				if(k==1){
					result = lc.requestViewPagerPics("100011", 366);
				} else if (k == 17) {
					result = lc.requestViewPagerPics("100011",365);
				} else if(k == 19){
					result = lc.requestViewPagerPics("100011",249);
				} else if(k == 21){
					result = lc.requestViewPagerPics("100011",395);
			    } else if (k == 23) {
			    	result = lc.requestViewPagerPics("100011", 81);
				} else if (k == 25) {
					result = lc.requestViewPagerPics("100011",114);
				} else if (k == 27) {
					result = lc.requestViewPagerPics("100011", 146);
				} else if (k == 29) {
					result = lc.requestViewPagerPics("100011",347);
				}
			}else if ("0102".equals(reqType)||"0103".equals(reqType)) {
				result = lc.requestComm(reqType);
			}else if("0402".equals(reqType)){
				// Steps 4–15 map to arguments 1–12.
				result = lc.requestSectionHotArticles(reqType,k-3);
			}else if(Integer.parseInt(reqType)>=300 && Integer.parseInt(reqType)<=306){
				//新闻的类型
				result = lc.requestNews(reqType,page);
			}else{
				Log.e(TAG,"no reqtype is match!");
			} 
			Log.e(TAG, "result--->" + result.toString());
			// 将返回的结果封装为ArticleBean
			if (("1").equals(result.optString("result"))) {
				Log.e("1.equals(result.optString(result))",
						"result.getString(data)--->"
								+ result.optString("data"));
				// "data" holds JSON array text; each element goes to one of three parsers chosen
				// by reqType.
				JSONArray jsonArray = new JSONArray(result.optString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					if("100011".equals(reqType)){
						sqlListData.add(jsonToViewPagerArticleBean((JSONObject) jsonArray.get(i),result.optString("boardCnName")));
					}else if(Integer.parseInt(reqType)>=300 && Integer.parseInt(reqType)<=306){
						//新闻的json数据解析方法
						sqlListData.add(jsonToNewsArticleListBean((JSONObject) jsonArray.get(i)));
					}else{
						//正常贴子json数据解析方法
						sqlListData.add(jsonToArticleListBean((JSONObject) jsonArray.get(i)));
					}
				}
				// Old rows for this SQL key are deleted only after a successful parse and then
				// replaced, so the table holds the latest list for each step.
				dbUtil.deleteArticle("article_list", "req_type = ?", new String[]{sqlReqType});
				for (int j = 0; j < sqlListData.size(); j++) {
					insertArticleList(sqlListData.get(j),sqlReqType);
				}
				return true;
			}else{
				Log.e(TAG, "离线下载获取列表页错误,result.getString(result)!=1！");
				return false;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (WSError e) {
			e.printStackTrace();
		}
		// Reached after a JSONException or WSError, which counts as a failed list.
		return false;
	}

	/**
	 * 请求文章的内容页面，解析后存入数据库表article_content
	 * 
	 * @param articleBean
	 *            列表中的文章
	 * @return 是否成功
	 */
	private boolean getArticleContentData(ArticleBean articleBean,String reqType) {
		// A failed network check makes the worker end the current list's inner loop.
		if(!StaticString.isNetworkConnected(this)){
			return false;
		}
		Log.e(TAG, "getArticleContentData--->" + "articleBean--->"+ articleBean.toString());
		JSONObject result = new JSONObject();
		try {
			sqlListContentData.clear();
			contentOrderId = 0;
			// News articles pass 3 as the last requestGroupArticle argument and all others pass 1;
			// both pass 1 and 20. Non-numeric board or group ids throw NumberFormatException,
			// which is not caught here.
			if(Integer.parseInt(reqType)>=300 && Integer.parseInt(reqType)<=306){
				result = lc.requestGroupArticle(Integer.parseInt(articleBean.getBoardId()),
						Integer.parseInt(articleBean.getGroupId()),1,20,3);
			}else{
				result = lc.requestGroupArticle(Integer.parseInt(articleBean.getBoardId()),
						Integer.parseInt(articleBean.getGroupId()),1,20,1);
			}
			Log.e(TAG,"getArticleContentData---result"+"--->"+result.toString());
			if (("1").equals(result.optString("result"))) {
				if (result.optString("data") != null&& result.optString("data").length() > 0) {
					if(Integer.parseInt(reqType)>=300 && Integer.parseInt(reqType)<=306){
						sqlListContentData.addAll(jsonToNewsBeanList(result));
					}else{
						sqlListContentData.addAll(jsonToPostBeanList(result));
					}
					// An empty parse counts as failure. For example, jsonToPostBeanList returns an
					// empty list when the data array is empty.
					if (sqlListContentData.isEmpty()) {
						return false;
					}
					// Rows for the first post's group id are deleted first, so fetching the same
					// thread again replaces it instead of duplicating it.
					dbUtil.deleteArticle("article_content", "group_id = ?", new String[]{String.valueOf(sqlListContentData.get(0).getGroupId())});
					//新闻只要存一份新的帖子到数据库，而普通帖子有可能是多份
					if((Integer.parseInt(reqType)>=300 && Integer.parseInt(reqType)<=306) || Integer.parseInt(reqType) == 100011){
						insertArticleContentItem(sqlListContentData.get(0));
					}else{
						for (int j = 0; j < sqlListContentData.size(); j++) {
							insertArticleContentItem(sqlListContentData.get(j));
						}
					}
					return true;
				}else{
					Log.e(TAG,"离线下载获取内容页无数据，result.getString(data).length()<0！");
					return false;
				}
			}else{
				Log.e(TAG, "离线下载获取内容页错误,result.getString(result)!=1！");
				return false;
			}
		} catch (WSError e1) {
			e1.printStackTrace();
		}
		return false;
	}
	/**
	 * 将帖子内容插入数据库表article_content
	 * @param postBean
	 */
	private void insertArticleContentItem(PostBean postBean){
		// The first call stores order_id 0 and leaves the counter at 1. Later calls bump it before
		// storing, so the stored ids run 0, 2, 4, …
		if(contentOrderId != 0){
			contentOrderId ++;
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
	 * Makes one PostBean per element of "data". Board, title and favourite fields come from
	 * "oArticle", and the reply and read counts of the first element are copied to every post. An
	 * empty array makes content.get(0) throw a JSONException, which is caught, and the empty list
	 * is returned.
	 */
	private List<PostBean> jsonToPostBeanList(JSONObject jsonObject1) {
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
			// 回复数和阅读数只取第一条的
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
				postBean.setReplyAndReadNum(""+ replyNum + "/"
						+ read_num);
				postBean.setReadNum(read_num);
				postBean.setReplyNum(replyNum);
				postBean.setBoardId(boardID);
				postBean.setBoardsNameEn(BoardsEngName);
				postBeans.add(postBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postBeans;
	}

	/**
	 * 将新闻详情的json数据转换成离线下载的帖子内容类
	 */
	private List<PostBean> jsonToNewsBeanList(JSONObject jsonObject1) {
		// Author, time, source and board fields come from "oArticle", while content, title, read
		// count and group id come from each element. Any exception is swallowed and the posts
		// parsed so far are returned. A non-numeric articleId, for instance, fails on the first
		// element and yields an empty list.
		List<PostBean> newsBeans = new ArrayList<PostBean>();
		JSONObject jsonObject = new JSONObject();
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
				jsonObject = (JSONObject) contentJsonArray.get(i);
				String content = jsonObject.optString("content");
				String read_num = jsonObject.optString("read_num");
				String title = jsonObject.optString("title");
				int groupID = jsonObject.optInt("groupId");
				
				newsBean.setPoster(author);
				newsBean.setContent(content);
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
				Log.e(TAG,"jsonToNewsBeanList--->newsbean"+newsBean.toString());
			}
		} catch (Exception e) {
		}
		return newsBeans;
	}

	//将articlebean的内容添加到数据库表article_list
	private void insertArticleList(ArticleBean articleBean,String reqType){
		// Same numbering as insertArticleContentItem, giving order_id values 0, 2, 4, … within one
		// list.
		if(listOrderId != 0){
			listOrderId ++;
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
		
		// Joins the picture list with commas: ["a","b","c"] becomes "a,b,c". A null list stores
		// "".
		if(articleBean.getPicList()!=null){
			imgList =  articleBean.getPicList();
			for (int i = 0; i < imgList.size(); i++) {
				if(i != imgList.size()-1){
					imgListString += imgList.get(i)+",";
				}else{
					imgListString += imgList.get(i);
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
	 * 将新闻列表的json数据转换成离线下载的列表信息类
	 * 与jsonToArticleListBean(JSONObject jsonObject)的区别在于阅读数和回复数取自read_num和total_reply
	 * @param jsonObject
	 * @return ArticleBean
	 */
	private ArticleBean jsonToNewsArticleListBean(JSONObject jsonObject) {
		// Expects "imgList" as JSON array text whose elements are cast to String; an empty
		// "imgList" leaves the picture list empty.
		ArticleBean articleB = new ArticleBean();
		try {
			articleB.setTitle(jsonObject.optString("title"));
			articleB.setReadingNum(jsonObject.optString("read_num"));
			articleB.setReplyNum(jsonObject.optString("total_reply"));
			articleB.setReplyAndReading((jsonObject.optString("total_reply") + "/"+ jsonObject.optString("read_num")));
			articleB.setBoardName(jsonObject.optString("BoardsName"));
			articleB.setBoardNameEn(jsonObject.optString("BoardsEngName"));
			articleB.setPicNum(jsonObject.optInt("imgNum"));
			articleB.setWriter(jsonObject.optString("author"));
			articleB.setBoardId(jsonObject.optString("boardID"));
			articleB.setArticleId(jsonObject.optString("articleID"));
			articleB.setGroupId(jsonObject.optString("groupID"));
			List<String> picList = new ArrayList<String>();
			if (jsonObject.optString("imgList") != null
					&& !jsonObject.optString("imgList").toString().equals("")) {
				JSONArray imgList = new JSONArray(jsonObject.optString("imgList"));
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}
			}
			articleB.setPicList(picList);
			articleB.setSource(jsonObject.optString("source"));
			articleB.setPostTime(jsonObject.optString("postTime"));
			Log.e("jsonToArticleListBean", "jsonObject--->" + jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleB;
	}

	/**
	 * 将普通帖子列表的json数据转换成离线下载的列表信息类
	 * @param jsonObject
	 * @return ArticleBean
	 */
	private ArticleBean jsonToArticleListBean(JSONObject jsonObject) {
		// Same as the news parser except for the key names used for read and reply counts.
		ArticleBean articleB = new ArticleBean();
		try {
			articleB.setTitle(jsonObject.optString("title"));
			articleB.setReadingNum(jsonObject.optString("readNum"));
			articleB.setReplyNum(jsonObject.optString("replyNum"));
			articleB.setReplyAndReading((jsonObject.optString("replyNum") + "/"
					+ jsonObject.optString("readNum")));
			articleB.setBoardName(jsonObject.optString("BoardsName"));
			articleB.setBoardNameEn(jsonObject.optString("BoardsEngName"));
			articleB.setPicNum(jsonObject.optInt("imgNum"));
			articleB.setWriter(jsonObject.optString("author"));
			articleB.setBoardId(jsonObject.optString("boardID"));
			articleB.setArticleId(jsonObject.optString("articleID"));
			articleB.setGroupId(jsonObject.optString("groupID"));
			List<String> picList = new ArrayList<String>();
			if (jsonObject.optString("imgList") != null
					&& !jsonObject.optString("imgList").toString().equals("")) {
				JSONArray imgList = new JSONArray(jsonObject.optString("imgList"));
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}
			}
			articleB.setPicList(picList);
			articleB.setSource(jsonObject.optString("source"));
			articleB.setPostTime(jsonObject.optString("postTime"));
			Log.e("jsonToArticleListBean", "jsonObject--->" + jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleB;
	}
	/**
	 * 将滚动图片的json数据转换成离线下载的列表信息类
	 * @param jsonObject
	 * @param boardName
	 * @return ArticleBean
	 */
	private ArticleBean jsonToViewPagerArticleBean(JSONObject jsonObject,String boardName) {
		// boardName is the response's "boardCnName", passed in by getArticleListData. The picture
		// list always has exactly one entry, "imgURL", and picture count, source and post time are
		// not set here.
		ArticleBean articleB = new ArticleBean();
		articleB.setBoardName(boardName);
		articleB.setTitle(jsonObject.optString("title"));
		articleB.setReadingNum(jsonObject.optString("read_num"));
		articleB.setReplyNum(jsonObject.optString("reply_num"));
		articleB.setWriter(jsonObject.optString("owner"));
		articleB.setBoardId(jsonObject.optString("board_id"));
		articleB.setArticleId(jsonObject.optString("articleid"));
		articleB.setGroupId(jsonObject.optString("groupid"));
		articleB.setReplyAndReading((jsonObject.optString("reply_num") + "/"
				+ jsonObject.optString("read_num")));
		String imgUrl = jsonObject.optString("imgURL");
		List<String> imgList = new ArrayList<String>();
		imgList.add(imgUrl);
		articleB.setPicList(imgList);
		return articleB;
	}
	@Override
	public void onDestroy() {
		Log.e(TAG,"onDestroy--->ok");
		// Raising the flag makes a running worker stop at its next check.
		setStop();
		manager.cancel(flag);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "onBind");
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "onUnbind");
		// Unbinding also ends the service and removes the notification.
		manager.cancel(flag);
		stopSelf();
		return super.onUnbind(intent);
	}

	private void sendMsg(int what, double count, Notification notification,
			int flag, String title) {
		// count is the progress fraction from 0 to 1; the handler multiplies it by 100 for
		// display.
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

}

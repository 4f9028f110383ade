/*
 * Shows the signed-in user's home page: name, avatar, follow and fan counts, login count, session
 * times, and a menu of shortcuts to other screens. onCreate builds the views once, and setView
 * redraws them from the static user fields held in StaticString. onResume and pull-to-refresh call
 * loadData, which asks the server on a worker thread, copies the reply into StaticString and sends
 * a message to homeHandler so the UI changes happen on the main thread. Logout also runs on a
 * worker thread (clearLoginData); homeHandler then clears the saved login state and redraws the
 * page.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.chat.service.MsgService;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.friends.MyAttentionActivity;
import com.talmeria.main.zmit2.friends.MyFansActivity;
import com.talmeria.main.zmit2.home.CircleImageView2;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.home.NewMyArticleActivity;
import com.talmeria.main.zmit2.home.NewMyCollectionActivity;
import com.talmeria.main.zmit2.home.ZmitMyEmail;
import com.talmeria.main.zmit2.home.ZmitMyFriend;
import com.talmeria.main.zmit2.home.ZmitMyclub;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.Person;
import com.talmeria.main.zmit2.setting.SettingActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.JiaYeRefreshableView;
import com.talmeria.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaYeActivity extends MBaseActivity implements View.OnClickListener,
		JiaYeRefreshableView.JiaYeRefreshListener {
	/**
	 * Name under which each resume of this page is reported to analytics in onResume.
	 */
	private static final String SCREEN_NAME = "HomePageVeiw";
	private ImageView back, setting;
	private RelativeLayout black_name, my_email, login, comment, friend, club,
			article, collect, discuss, photo, myInfo, offlineDownload,
			recentlyViewed;
	private CircleImageView2 iconIV;
	private LinearLayout bottom;
	private TextView name, clickLogin, tv_attention, tv_fans, loginNum,
			loginTime, remainTime;
	/**
	 * Static so the nested OfflineDownloadReceiver can reach the label without an activity
	 * instance; it stays null until init has run.
	 */
	private static TextView offlineDownloadText;
	private static TextView recentlyViewedText;
	private RelativeLayout rl_attention, rl_fans, name_rela;
	private String s;
	private Button exitBt;
	private JiaYeRefreshableView mRefreshableView;
	private LoadingData loadingDialog;
	private String tag = "jiaye";
	private String username, password, headUrl, headImagUrl;
	private AsyncImageLoader asyncImageLoader;
	private Person person;
	private SharedPreferences mSp;
	private LayoutInflater inflater;
	private TextView address;
	private LogicProxy logic = new LogicProxy();
	/**
	 * True only while a pull-to-refresh is in progress, so homeHandler knows whether to call
	 * finishRefresh when a result arrives.
	 */
	private boolean isDownrefresh = false;
	private boolean isLogin = false;
	/**
	 * The first object of the last logout reply, read by clearLoginData.
	 */
	private JSONObject logoutData = null;
	/**
	 * Message text set by worker threads just before they post to homeHandler, which shows it in a
	 * toast or dialog; the write comes before the send so the handler reads the new text.
	 */
	protected String dialogTitle = "fail";
	/**
	 * User id taken from the server reply in loadData and copied into StaticString.user_name.
	 */
	protected String userName = "";

	/**
	 * Sets loginNum to "0" before init, so the login-count line reads zero until a loadData reply
	 * replaces it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaye_new);
		setNeedBackGesture(true);
		loadingDialog = new LoadingData(this);
		mSp = getSharedPreferences("login", MODE_PRIVATE);
		StaticString.loginNum = "0";
		init();
	}

	/**
	 * Login flag and credentials are read again from the "login" preferences on every resume, so a
	 * login finished on another screen is picked up here. Server data is fetched only when a saved
	 * username exists and the flag is set; the session times are refreshed on every resume.
	 */
	@Override
	protected void onResume() {
		StaticString.isLogin = mSp.getBoolean("isLogin", false);
		username = mSp.getString("username", "");
		password = mSp.getString("password", "");
		AppApplication.googleAnalytics(this, SCREEN_NAME);
		if (username.length() > 0 && StaticString.isLogin) {
			new Thread() {
				public void run() {
					loadData();
				}
			}.start();
		}
		setLoginTime();
		setRemainTime();
		super.onResume();
	}

	/**
	 * Looks up each view and sets this activity as its click listener, then draws the page once
	 * through setView. The offline-download label comes from the persisted "isOfflineDownload"
	 * flag, so it matches the last toggle even after a restart.
	 */
	public void init() {
		mRefreshableView = (JiaYeRefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		clickLogin = (TextView) findViewById(R.id.clickLogin);
		clickLogin.setOnClickListener(this);
		name_rela = (RelativeLayout) findViewById(R.id.name_rela);
		name_rela.setOnClickListener(this);
		setting = (ImageView) findViewById(R.id.setting);
		setting.setOnClickListener(this);
		iconIV = (CircleImageView2) findViewById(R.id.jiaye_icon);
		iconIV.setOnClickListener(this);
		iconIV.setImageResource(R.drawable.user_iamge);
		name = (TextView) findViewById(R.id.newjiayename);
		name.setText(username);
		rl_attention = (RelativeLayout) findViewById(R.id.rl_attention);
		rl_attention.setOnClickListener(this);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		rl_fans = (RelativeLayout) findViewById(R.id.rl_fans);
		rl_fans.setOnClickListener(this);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		discuss = (RelativeLayout) findViewById(R.id.discuss);
		discuss.setOnClickListener(this);
		myInfo = (RelativeLayout) findViewById(R.id.rl_myInfo);
		myInfo.setOnClickListener(this);
		article = (RelativeLayout) findViewById(R.id.article);
		article.setOnClickListener(this);
		comment = (RelativeLayout) findViewById(R.id.comment);
		comment.setOnClickListener(this);
		collect = (RelativeLayout) findViewById(R.id.collect);
		collect.setOnClickListener(this);
		club = (RelativeLayout) findViewById(R.id.club);
		club.setOnClickListener(this);
		friend = (RelativeLayout) findViewById(R.id.friend);
		friend.setOnClickListener(this);
		my_email = (RelativeLayout) findViewById(R.id.my_email);
		my_email.setOnClickListener(this);
		login = (RelativeLayout) findViewById(R.id.sanLogin);
		login.setOnClickListener(this);
		bottom = (LinearLayout) findViewById(R.id.jiaye_bottom);
		loginNum = (TextView) findViewById(R.id.loginNum);
		loginTime = (TextView) findViewById(R.id.login_time);
		remainTime = (TextView) findViewById(R.id.remain_time);
		offlineDownload = (RelativeLayout) findViewById(R.id.offline_download);
		offlineDownload.setOnClickListener(this);
		offlineDownloadText = (TextView) findViewById(R.id.offline_download_text);
		if (mSp.getBoolean("isOfflineDownload", false)) {
			offlineDownloadText.setText(getResources().getString(
					R.string.zmit_jiaye_offline_download_cancel));
		} else {
			offlineDownloadText.setText(getResources().getString(
					R.string.zmit_jiaye_offline_download));
		}
		recentlyViewed = (RelativeLayout) findViewById(R.id.recently_viewed);
		recentlyViewed.setOnClickListener(this);
		recentlyViewedText = (TextView) findViewById(R.id.recently_viewed_text);
		exitBt = (Button) findViewById(R.id.exit);
		exitBt.setOnClickListener(this);
		setView();

	}

	/**
	 * Redraws the page from StaticString: logged-in requires both a non-empty user_name and
	 * isLogin, otherwise the name row and bottom bar are hidden and both counts show 0. Empty
	 * attention or fan counts are shown as "0". The avatar is reset to the default and then
	 * replaced when the async load reports back through message 1.
	 */
	public void setView() {
		if (StaticString.user_name.length() > 0 && StaticString.isLogin) {
			name_rela.setVisibility(View.VISIBLE);
			name.setText(StaticString.user_name);
			clickLogin.setVisibility(View.GONE);
			bottom.setVisibility(View.VISIBLE);
			if (!StaticString.attentionNum.equals("")) {
				tv_attention.setText(StaticString.attentionNum);
			} else {
				tv_attention.setText("0");
			}
			if (!StaticString.fansNum.equals("")) {
				tv_fans.setText(StaticString.fansNum);
			} else {
				tv_fans.setText("0");
			}
		} else {
			name_rela.setVisibility(View.GONE);
			clickLogin.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			tv_attention.setText("0");
			tv_fans.setText("0");
		}
		iconIV.setImageResource(R.drawable.user_iamge);
		loginNum.setText("这是您第" + StaticString.loginNum + "次登录");
		setLoginTime();
		setRemainTime();
		// headUrl is a field so the callback can compare each finished load with the latest
		// requested URL; a later setView call changes it and makes an earlier load stale.
		headUrl = StaticString.user_image_url;
		// The loader's callback is not assumed to be on the main thread. The drawable is passed to
		// code 1 in the message; a load for a URL no longer current is dropped. A null image falls
		// back to the default avatar.
		if (headUrl != null) {
			asyncImageLoader = new AsyncImageLoader();
			new Thread(new Runnable() {
				public void run() {
					asyncImageLoader.loadDrawable1(headUrl,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									Drawable loaded;
									if (imageDrawable == null) {
										loaded = getApplication().getResources()
												.getDrawable(R.drawable.user_iamge);
									} else {
										loaded = imageDrawable;
									}
									if (imageUrl.equals(headUrl)) {
										homeHandler.obtainMessage(1, loaded).sendToTarget();
									}
								}
							});

				}
			}).start();
		}

	}

	/**
	 * The stored "loginTime" holds epoch milliseconds as a string; when missing, the current time
	 * is used, so the line shows the moment the page was drawn.
	 */
	private void setLoginTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long loginTimedate = Long.valueOf(mSp.getString("loginTime",
				String.valueOf(System.currentTimeMillis())));
		loginTime.setText("上线时间："
				+ sdf.format(new Date(loginTimedate)));
		if (loginNum.getText().equals("0")) {
			loginTime.setText("上线时间："
					+ sdf.format(new Date(System.currentTimeMillis())));
		}
	}

	/**
	 * Computes how long the session has lasted from the stored login time. Formatting to seconds
	 * and parsing back drops the milliseconds, so the difference is in whole seconds.
	 */
	private void setRemainTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long loginTimedate = Long.valueOf(mSp.getString("loginTime",
				String.valueOf(System.currentTimeMillis())));
		try {
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date loginDate = sdf2.parse(sdf.format(new Date(loginTimedate)));
			// Example: 5130 seconds since login gives 5130 / 3600 = 1 hour and 5130 % 3600 / 60 =
			// 25 minutes; with no stored time the result is 0 hours 0 minutes.
			long remaintime = (System.currentTimeMillis() - loginDate.getTime()) / 1000;
			Log.e("setRemainTime", "System.currentTimeMillis()--->"
					+ String.valueOf(System.currentTimeMillis())
					+ " , nowTime.getTime()--->" + loginDate.getTime());
			String remainHour = String.valueOf(remaintime / 3600);
			String remainMinute = String.valueOf(remaintime % 3600 / 60);
			remainTime
					.setText("停留时间：" + remainHour + "小时" + remainMinute + "分钟");
			// A login time in the future makes the difference negative, e.g. -120 s gives 0 hours
			// and -2 minutes, so the line falls back to zero.
			if ((Long.parseLong(remainMinute) < 0)
					|| Long.parseLong(remainHour) < 0) {
				remainTime.setText("停留时间：0小时0分钟");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back, settings, the login link, offline download and recently viewed work for everyone.
	 * Every other item first checks the same logged-in condition as setView and sends a logged-out
	 * user to the login screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.setting:
			openActivity(SettingActivity.class);
			break;
		case R.id.jiaye_icon:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				toUserInfo();
			}
			break;
		case R.id.clickLogin:
			Intent intent = new Intent(this, LoginActivity.class);
			StaticString.myStartActivity(intent, this, false);
			break;
		case R.id.name_rela:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				toUserInfo();
			}
			break;
		case R.id.discuss:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				openActivity(MycollectionTaolunArea.class);
			}
			break;
		case R.id.article:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				toMyArticle();
			}
			break;
		case R.id.comment:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				openActivity(NewMyCommentActivity.class);
			}
			break;
		case R.id.collect:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				toMyCollection();
			}
			break;
		case R.id.club:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				toMyClub();
			}
			break;
		case R.id.friend:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				openActivity(NewMyFriendActivity.class);
			}
			break;
		case R.id.my_email:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				toMyEmail();
			}
			break;

		case R.id.sanLogin:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				openActivity(OtherLoginActivity.class);
			}
			break;
		// Logout needs a session and a connection; without a network, message 3 shows dialogTitle
		// in a dialog instead of asking to confirm.
		case R.id.exit:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				showLongToast("未登录");
			} else {
				if (StaticString.isNetworkConnected(this)) {
					logOut();
				} else {
					dialogTitle = "网络不给力，请稍后重试";
					homeHandler.sendEmptyMessage(3);
				}
			}
			break;
		case R.id.rl_attention:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				toMyAttention();
			}
			break;
		case R.id.rl_fans:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				toMyFans();
			}
			break;
		case R.id.rl_myInfo:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				// My-info also needs StaticString.isJoinLawyer; other logged-in users only get a
				// short toast.
				if (StaticString.isJoinLawyer) {
					toMyInfo();
				} else {
					ToastUtil.showShortToast(this, "您还不是我们的注册律师!");
				}
			}
			break;
		// Toggles the background download service; the persisted flag, the service and the label
		// are changed together so the next init shows the same state.
		case R.id.offline_download:
			if (mSp.getBoolean("isOfflineDownload", false)) {
				Log.e(tag, "offline_download--->cancel");
				AppApplication.stopOfflineDownloadService();
				offlineDownloadText.setText(getResources().getString(
						R.string.zmit_jiaye_offline_download));
				mSp.edit().putBoolean("isOfflineDownload", false).commit();
			} else {
				Log.e(tag, "offline_download--->begin");
				AppApplication.startOfflineDownloadService();
				mSp.edit().putBoolean("isOfflineDownload", true).commit();
				offlineDownloadText.setText(getResources().getString(
						R.string.zmit_jiaye_offline_download_cancel));
			}
			break;
		// Recently viewed is the only menu item that opens without the login check.
		case R.id.recently_viewed:
			openActivity(MyRecentlyViewedActivity.class);
			break;
		}
	}

	private void toMyInfo() {
		Intent intent = new Intent(this, LaywerJoinActivity.class);
		intent.putExtra("flag", "myInfo");
		startActivity(intent);
	}

	/**
	 * Opens the login screen with the same "postcontent" extra that the onRefresh prompt passes.
	 */
	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("postcontent", 12345);
		StaticString.myStartActivity(intent, this, false);
	}

	private void toMyEmail() {
		Intent intent = new Intent(this, ZmitMyEmail.class);
		StaticString.myStartActivity(intent, this, false);
	}

	/**
	 * Opens the same screen as toMyFriend for a result with request code 0; the two differ only in
	 * the "item" extra, 5 here and 4 there.
	 */
	private void toMyBlackName() {
		Intent intent = new Intent();
		intent.setClass(this, ZmitMyFriend.class);
		intent.putExtra("item", 5);
		startActivityForResult(intent, 0);
	}

	private void toMyFriend() {
		Intent intent = new Intent();
		intent.setClass(this, ZmitMyFriend.class);
		intent.putExtra("item", 4);
		startActivityForResult(intent, 0);

	}

	private void toMyClub() {
		Intent intent = new Intent();
		intent.setClass(this, ZmitMyclub.class);
		startActivityForResult(intent, 0);
	}

	private void toMyAttention() {
		Intent intent = new Intent();
		intent.setClass(this, MyAttentionActivity.class);
		StaticString.myStartActivity(intent, this, false);
	}

	private void toMyFans() {
		Intent intent = new Intent();
		intent.setClass(this, MyFansActivity.class);
		StaticString.myStartActivity(intent, this, false);
	}

	private void toMyCollection() {
		Intent intent = new Intent();
		intent.setClass(this, NewMyCollectionActivity.class);
		StaticString.myStartActivity(intent, this, false);
	}

	private void toMyArticle() {
		Intent intent = new Intent();
		intent.setClass(this, NewMyArticleActivity.class);
		StaticString.myStartActivity(intent, this, false);
	}

	/**
	 * Opens the profile screen with the current user's name and avatar URL taken from
	 * StaticString.
	 */
	private void toUserInfo() {
		Intent userinfo = new Intent();
		userinfo.setClass(this, FriendsInfoActivity.class);
		userinfo.putExtra("userName", StaticString.user_name);
		userinfo.putExtra("userIconUrl", StaticString.user_image_url);
		userinfo.putExtra("num_userid", "x");
		StaticString.myStartActivity(userinfo, this, false);
	}

	/**
	 * Asks for confirmation; cancel does nothing. Confirm shows the loading dialog and runs
	 * clearLoginData on a new thread because it calls the server; that method or message 3 closes
	 * the dialog.
	 */
	private void logOut() {
		AlertDialog.Builder LogOut = new AlertDialog.Builder(this);
		LogOut.setIcon(R.drawable.title);
		LogOut.setTitle("提示");
		LogOut.setMessage("退出登录？");
		LogOut.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		LogOut.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						loadingDialog.show();
						new Thread(new Runnable() {

									public void run() {
										clearLoginData();
									}
								}).start();
					}

				}).show();

	}

	/**
	 * Sets isDownrefresh first so that any handler message closes the refresh header. With no user
	 * in StaticString the header is closed at once and a dialog offers the login screen; otherwise
	 * loadData fetches fresh data.
	 */
	@Override
	public void onRefresh(JiaYeRefreshableView view) {
		isDownrefresh = true;
		username = StaticString.user_name;
		if (username.length() < 1) {
			dialogTitle = "您未登录";
			if (isDownrefresh) {
				mRefreshableView.finishRefresh();
			}
			isDownrefresh = false;
			new AlertDialog.Builder(JiaYeActivity.this)
					.setIcon(R.drawable.title)
					.setTitle(dialogTitle)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
									Intent i = new Intent();
									i.setClass(JiaYeActivity.this,
											LoginActivity.class);
									i.putExtra("postcontent", 12345);
									StaticString.myStartActivity(i,
											JiaYeActivity.this, false);
									dialog.dismiss();
								}
							}).create().show();
		} else {
			loadData();
		}
	}

	private void goBack() {
		finish();
	}

	/**
	 * 请求家页数据
	 */
	private void loadData() {
		// The network check runs on the calling thread; the request itself always runs on a new
		// thread, so callers on the main thread are not blocked.
		if (StaticString.isNetworkConnected(this)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						// The reply's "result" field picks the path: "100" posts message 5, "1"
						// copies the first record of the "data" array into StaticString and posts
						// message 0, and any other value posts message 2; each failure first puts
						// "faileDesc" in dialogTitle.
						JSONObject result = logic.refreshJiaYeData("100014",
								username);
						String data = result.optString("data");
						if ("100".equals(result.optString("result"))) {
							dialogTitle = result.optString("faileDesc");
							homeHandler.sendEmptyMessage(5);
						} else if ("1".equals(result.optString("result"))) {
							JSONObject jsonObject = ((JSONObject) new JSONArray(
									data).get(0));
							userName = jsonObject.optString("UTMPUSERID");
							Log.e("jiaye", "jiaye_data--->"
									+ jsonObject.toString());
							StaticString.user_name = userName;
							StaticString.user_image_url = jsonObject
									.optString("headimgURL");
							StaticString.my_article_num = jsonObject
									.optString("articleNum");
							StaticString.my_club_num = jsonObject
									.optString("clubNum");
							StaticString.my_email_num = jsonObject
									.optString("mailNum");
							StaticString.my_friend_num = jsonObject
									.optString("friendNum");
							StaticString.my_black_num = jsonObject
									.optString("blackNum");
							StaticString.collect_num = jsonObject
									.optString("favNum");
							StaticString.loginNum = jsonObject
									.optString("loginNum");
							StaticString.attentionNum = jsonObject
									.optString("solicitudeNum");
							StaticString.fansNum = jsonObject
									.optString("funsNum");
							// Posted only after all StaticString fields are written, so setView in
							// the handler sees a complete record.
							homeHandler.sendEmptyMessage(0);
						} else {
							dialogTitle = result.optString("faileDesc");
							homeHandler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialogTitle = e.getMessage();
						homeHandler.sendEmptyMessage(2);
					} catch (org.apache.http.ParseException e) {
						e.printStackTrace();
						dialogTitle = e.getMessage();
						homeHandler.sendEmptyMessage(2);
					} catch (WSError e) {
						e.printStackTrace();
						dialogTitle = e.getMessage();
						homeHandler.sendEmptyMessage(2);
					}
				}
			}).start();
		} else {
			dialogTitle = "网络不给力，刷新数据失败！";
			homeHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * Created as a field while the activity is built on the main thread, so it runs on the main
	 * looper and every view change requested by worker threads happens there.
	 */
	private Handler homeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Data loaded: close any pull-to-refresh and redraw from the updated StaticString
			// fields.
			case 0:
				if (isDownrefresh) {
					mRefreshableView.finishRefresh();
				}
				isDownrefresh = false;
				setView();
				break;
			// Avatar loaded: the drawable is also kept in StaticString.headimage.
			case 1:
				StaticString.headimage = (Drawable) msg.obj;
				iconIV.setImageDrawable(StaticString.headimage);
				break;
			case 2:
				if (isDownrefresh) {
					mRefreshableView.finishRefresh();
				}
				Toast.makeText(JiaYeActivity.this, dialogTitle,
						Toast.LENGTH_SHORT).show();
				isDownrefresh = false;
				break;
			// Shows dialogTitle in a dialog after closing the loading dialog; used for failed
			// logouts and when logout is pressed without a network.
			case 3:
				StaticString.closeLoading(loadingDialog);
				new AlertDialog.Builder(JiaYeActivity.this)
						.setIcon(R.drawable.title)
						.setTitle(dialogTitle)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int arg1) {
										dialog.dismiss();
									}
								}).create().show();
				if (isDownrefresh) {
					mRefreshableView.finishRefresh();
				}
				isDownrefresh = false;
				break;
			// Logout succeeded: clears the login flag and saved credentials so the next onResume
			// loads nothing, and restarts the session timer by storing the current time as
			// "loginTime".
			case 4:
				StaticString.user_name = "";
				StaticString.head_image_url = "";
				StaticString.user_image_url = "";
				StaticString.isLogin = false;
				mSp.edit().putBoolean("isLogin", false).commit();
				mSp.edit().putString("username", "").commit();
				mSp.edit().putString("password", "").commit();
				mSp.edit()
						.putString("loginTime",
								String.valueOf(System.currentTimeMillis()))
						.commit();
				StaticString.loginNum = "0";
				setView();
				iconIV.setImageResource(R.drawable.user_iamge);
				break;
			// Same as message 2 except the flag is reset before the toast; used for the "100"
			// result.
			case 5:
				if (isDownrefresh) {
					mRefreshableView.finishRefresh();
				}
				isDownrefresh = false;
				Toast.makeText(JiaYeActivity.this, dialogTitle,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Calls the logout service and reads the first object of its "data" array. Only a
	 * "logoutResult" of "1" clears the in-memory user fields, stops MsgService and posts message
	 * 4; any other answer or error posts message 3.
	 */
	private void clearLoginData() {
		try {
			String data = logic.getLogoutData().getString("data");
			logoutData = new JSONArray(data).getJSONObject(0);
			if (logoutData.has("logoutResult")
					&& logoutData.getString("logoutResult").equals("1")) {
				StaticString.closeLoading(loadingDialog);
				StaticString.appData.clear();
				StaticString.user_name = "";
				StaticString.head_image_url = "";
				StaticString.user_image_url = "";
				StaticString.attentionNum = "";
				StaticString.fansNum = "";
				Intent intentStopService = new Intent(this, MsgService.class);
				stopService(intentStopService);
				homeHandler.sendEmptyMessage(4);
			} else {
				dialogTitle = logoutData.getString("faileDesc");
				homeHandler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dialogTitle = e.getMessage();
			homeHandler.sendEmptyMessage(3);
		} catch (WSError e) {
			e.printStackTrace();
			homeHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Static so the system can create it without this activity; it updates the label only while
	 * init has set the shared TextView.
	 */
	public static class OfflineDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets the label to a fixed literal text rather than the string resource used in
			// init.
			if (offlineDownloadText != null) {
				offlineDownloadText.setText("离线下载");
			}
		}
	}

	/**
	 * Redraws from StaticString when the user comes back from another screen, for example after
	 * logging in or out there.
	 */
	@Override
	protected void onRestart() {
		setView();
		super.onRestart();
	}

}

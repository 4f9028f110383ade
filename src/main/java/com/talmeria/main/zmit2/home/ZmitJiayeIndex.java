/*
 * Shows the signed-in user's home screen: avatar, nickname and six count badges, with
 * pull-to-refresh and a logout button. onCreate binds the views and builds homeHandler on the UI
 * thread. onStart calls init to draw whatever counts are cached in StaticString, and onResume
 * calls loadData, which fetches fresh values on a worker thread, writes them into StaticString and
 * posts message 0 so init redraws. Worker threads never touch views: they set dialogTitle and send
 * a bare message code, and the handler reads that field. Logout goes from a confirm dialog to
 * clearLoginData on a thread, then to message 4, which clears the login state and closes the
 * screen.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.Person;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.RefreshableView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitJiayeIndex extends MBaseActivity implements RefreshableView.RefreshListener {
	private LogicProxy logic = new LogicProxy();
	private RefreshableView mRefreshableView;
	private Handler homeHandler;
	private ImageView titleBack;
	private TextView titleInfo;
	private Button titleRight;
	private CircleImageView2 iconIV;
	private TextView nickName;
	private Person person;
	private LayoutInflater inflater;
	private TextView clickMore;
	private TextView myArticleNum, myCollectionNum, myClubNum, myFriendNum,
			myBlackNum, myEmailNum;
	private LinearLayout myArticleBG, myCollectionBG, myFriendBG, myClubBG,
			myBlackNumBG, myEmailBG;
	/**
	 * Set only by onRefresh; handler cases 0 and 2 use it to stop the pull-to-refresh animation,
	 * then reset it so later loads from onResume don't call finishRefresh.
	 */
	private boolean isDownrefresh = false;
	private SharedPreferences mSp;
	private boolean isLogin = false;
	private LoadingData loadingDialog;
	/**
	 * Holds the first element of the logout reply's data array, read for logoutResult or
	 * faileDesc.
	 */
	private JSONObject logoutData = null;
	private Drawable drawable;
	private String headImagUrl = "";// 头像图片的URL
	private String articleNum = "";// 我的文章数
	protected String userName;// 登录用户的名称
	private String username = null;// 用户帐号
	private String collectionNum = "";// 我的收藏数
	private String clubNum = "";// 我的俱乐部数
	private String friendNum = "";// 我的好友数
	private String blackNum = "";// 我的黑名单数
	private String emailNum = "";// 我的信箱未读邮件数
	private AsyncImageLoader asyncImageLoader;//异步加载图片
	/**
	 * Carries the error or prompt text from worker threads to homeHandler, because the messages
	 * they send hold only a code; cases 2, 3 and 5 show whatever was stored last.
	 */
	protected String dialogTitle = "fail";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_jiaye_index);
		Log.e("", "jiayezhouqi  + oncreate");
		loadingDialog = new LoadingData(this);
		// Same preferences file that case 4 writes isLogin=false into on logout.
		mSp = getSharedPreferences("login", MODE_PRIVATE);
		getData();
		getView();
		// Created on the main thread, so every case runs on the UI thread. Codes: 0 fresh data
		// stored, 1 avatar ready, 2 load failed, 3 logout failed, 4 logout succeeded, 5 session
		// rejected.
		homeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// init rereads the StaticString fields that loadData has just filled.
					init();
					if (isDownrefresh == true) {
						mRefreshableView.finishRefresh();
					}
					isDownrefresh = false;
					break;
				case 1:
					iconIV.setImageDrawable(drawable);
					// Stores the loaded avatar in a global so other screens can reuse it.
					StaticString.headimage = drawable;
					break;
				case 2:
					if (isDownrefresh == true) {
						mRefreshableView.finishRefresh();
					}
					Toast.makeText(ZmitJiayeIndex.this, dialogTitle, Toast.LENGTH_SHORT).show();
					isDownrefresh = false;
					break;
				case 3:
					// Closes the loading dialog opened by the logout confirm button before showing
					// the failure dialog.
					StaticString.closeLoading(loadingDialog);
					new AlertDialog.Builder(ZmitJiayeIndex.this)
							.setIcon(R.drawable.title).setTitle(dialogTitle)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int arg1) {
											dialog.dismiss();
										}
									}).create().show();
					break;
				case 4:
					// Clears both the in-memory and the persisted login state before closing this
					// screen.
					StaticString.user_name = "";
					StaticString.isLogin = false;
					mSp.edit().putBoolean("isLogin", false).commit();
					goBack();
					break;
				// 提示信息后跳转到登录页
				case 5:
					Toast.makeText(ZmitJiayeIndex.this, dialogTitle, Toast.LENGTH_SHORT).show();
					goToLogin();
					break;
				}
			}
		};
		titleInfo.setText(R.string.zmit_home_title);
		titleRight.setText("退出");
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
		Log.e("", "jiayezhouqi  + onresume");
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	protected void goToLogin() {
		Intent i = new Intent();
		i.setClass(ZmitJiayeIndex.this, LoginActivity.class);
		StaticString.myStartActivity(i, ZmitJiayeIndex.this, true);
	}

	/**
	 * Any extras at all set the global login flag to true; the local isLogin takes the "islogin"
	 * extra, which is false when the key is absent.
	 */
	private void getData() {

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			isLogin = extras.getBoolean("islogin");
			StaticString.isLogin = true;
		}
	}

	/**
	 * Copies the cached StaticString values into fields, draws them, and starts the avatar
	 * download. It runs from onStart with whatever is already cached, and again from case 0 with
	 * server values; the default avatar is reset first so an old image isn't left showing while
	 * the download runs.
	 */
	private void init() {
		iconIV.setImageResource(R.drawable.user_iamge);
		headImagUrl = StaticString.head_image_url;
		username = StaticString.user_name;
		articleNum = StaticString.my_article_num;
		collectionNum = StaticString.collect_num;
		clubNum = StaticString.my_club_num;
		friendNum = StaticString.my_friend_num;
		blackNum = StaticString.my_black_num;
		emailNum = StaticString.my_email_num;
		Log.e("ZmitJiayeIndex---init", "username--->" + username
				+ "headImagUrl--->" + headImagUrl + "articleNum--->"
				+ articleNum + "collectionNum--->" + collectionNum
				+ "clubNum--->" + clubNum + "friendNum--->" + friendNum
				+ "blackNum--->" + blackNum + "emailNum--->" + emailNum);

		// Only a null URL skips the download; an empty string still starts a thread.
		if (headImagUrl != null) {
			asyncImageLoader = new AsyncImageLoader();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 异步加载图片，异步加载完成后需要一个回调函数
					asyncImageLoader.loadDrawable1(headImagUrl,
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									// A failed load falls back to the bundled default avatar, so
									// case 1 always has a drawable to set.
									if (imageDrawable == null) {
										drawable = getApplication()
												.getResources().getDrawable(
														R.drawable.user_iamge);
									} else {
										drawable = imageDrawable;
									}
									// The drawable is handed over through the shared field and
									// applied by case 1 on the UI thread rather than here.
									homeHandler.sendEmptyMessage(1);
								}
							});
				}
			}).start();
		}

		// 显示用户名
		nickName.setText(username);
		showBadge(myArticleNum, myArticleBG, articleNum);
		showBadge(myCollectionNum, myCollectionBG, collectionNum);
		showBadge(myClubNum, myClubBG, clubNum);
		showBadge(myFriendNum, myFriendBG, friendNum);
		showBadge(myBlackNum, myBlackNumBG, blackNum);
		showBadge(myEmailNum, myEmailBG, emailNum);

	}

	/**
	 * A null or "0" count removes both the text and the badge background. Any other string, for
	 * example "3", is shown in white on the unread badge. An empty string also takes the else
	 * branch, giving a badge with no text.
	 */
	private void showBadge(TextView num, LinearLayout bg, String count) {
		if (count == null || "0".equals(count)) {
			num.setText("");
			bg.setBackgroundDrawable(null);
		} else {
			num.setText(count);
			num.setTextColor(Color.WHITE);
			bg.setBackgroundResource(R.drawable.tab_unread_bg06);
		}
	}

	/**
	 * Must run before the handler is used and before onStart's init, which writes into these
	 * views.
	 */
	private void getView() {
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleRight = (Button) findViewById(R.id.mit_id_title_change_right);
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				logOut();
			}
		});
		iconIV = (CircleImageView2) findViewById(R.id.mit_id_jiaye_icon);
		clickMore = (TextView) findViewById(R.id.zmit_jiaye_clickmore);
		clickMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toUserInfo();
			}
		});
		nickName = (TextView) findViewById(R.id.mit_id_jiaye_nick_username);
		nickName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toUserInfo();

			}
		});
		myArticleBG = (LinearLayout) findViewById(R.id.mit_id_jiaye_my_article_bg);
		myCollectionBG = (LinearLayout) findViewById(R.id.mit_id_jiaye_my_collection_bg);
		myFriendBG = (LinearLayout) findViewById(R.id.mit_id_jiaye_my_friend_bg);
		myClubBG = (LinearLayout) findViewById(R.id.mit_id_jiaye_my_club_bg);
		myBlackNumBG = (LinearLayout) findViewById(R.id.mit_id_jiaye_my_blackNUM_bg);
		myEmailBG = (LinearLayout) findViewById(R.id.mit_id_jiaye_my_email_bg);

		myArticleNum = (TextView) findViewById(R.id.mit_id_jiaye_my_article_num);
		myCollectionNum = (TextView) findViewById(R.id.mit_id_jiaye_my_collection_num);
		myClubNum = (TextView) findViewById(R.id.mit_id_jiaye_my_club_num);
		myFriendNum = (TextView) findViewById(R.id.mit_id_jiaye_my_friend_num);
		myBlackNum = (TextView) findViewById(R.id.mit_id_jiaye_my_black_num);
		myEmailNum = (TextView) findViewById(R.id.mit_id_jiaye_my_email_num);
	}

	/**
	 * Only the title-back id is handled; clicks from any other view do nothing.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		switch (target.getId()) {
		case R.id.mit_id_title_back:
			goBack();
			break;
		}
	}

	/**
	 * Cancel does nothing. OK shows the loading dialog and runs the network logout off the UI
	 * thread.
	 */
	private void logOut() {
		AlertDialog.Builder LogOut = new AlertDialog.Builder(this);
		LogOut.setIcon(R.drawable.title);
		LogOut.setTitle("登出");
		LogOut.setMessage("您确定要退出登录吗");
		LogOut.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		LogOut.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadingDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								clearLoginData();
							}
						}).start();
					}
				}).show();
	}

	/**
	 * Runs on a worker thread. The reply's "data" field is a JSON string that is parsed as an
	 * array, and only its first object is used. Only logoutResult equal to "1" counts as success.
	 * Any other value, a missing key or a parse error leads to message 3.
	 */
	private void clearLoginData() {
		try {
			String data = logic.getLogoutData().getString("data");
			JSONArray info = new JSONArray(data);
			logoutData = info.getJSONObject(0);
			if (logoutData.has("logoutResult")
					&& logoutData.getString("logoutResult").equals("1")) {
				StaticString.closeLoading(loadingDialog);
				homeHandler.sendEmptyMessage(4);
				StaticString.appData.clear();
				// Case 4 also calls finish through goBack, so the activity is asked to finish
				// twice.
				finish();
			} else {
				// If faileDesc is missing this throws JSONException, and message 3 shows the
				// previous dialogTitle.
				dialogTitle = logoutData.getString("faileDesc");
				homeHandler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			homeHandler.sendEmptyMessage(3);
		} catch (WSError e) {
			e.printStackTrace();
			homeHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Click handler for the home-screen entries; both the icon and the nickname lead to the same
	 * profile screen.
	 */
	public void onHomeClick(View target) throws JSONException, ParseException,
			IOException {
		switch (target.getId()) {
		case R.id.mit_id_jiaye_icon:
			toUserInfo();
			break;
		case R.id.mit_id_jiaye_nick_username:
			toUserInfo();
			break;
		case R.id.mit_id_home_my_article_button:
			toMyArticle();
			break;
		case R.id.mit_id_home_my_collection_button:
			toMyCollection();
			break;
		case R.id.mit_id_home_my_club_button:
			toMyClub();
			break;
		case R.id.mit_id_home_my_friend_button:
			toMyFriend();
			break;
		case R.id.mit_id_home_my_blackNUM_button:
			toMyBlackName();
			break;
		case R.id.mit_id_home_my_email_button:
			toMyEmail();
			break;
		}
	}

	private void toUserInfo() {
		Intent userinfo = new Intent();
		userinfo.setClass(ZmitJiayeIndex.this, FriendsInfoActivity.class);
		// Passes the values cached by the last init, which may still be empty if no data has
		// loaded yet.
		userinfo.putExtra("userName", username);
		userinfo.putExtra("userIconUrl", headImagUrl);
		userinfo.putExtra("num_userid", "x");
		StaticString.myStartActivity(userinfo, ZmitJiayeIndex.this, false);
	}

	private void toMyEmail() {
		Intent intent = new Intent(ZmitJiayeIndex.this, ZmitMyEmail.class);
		StaticString.myStartActivity(intent, ZmitJiayeIndex.this, false);
	}

	/**
	 * Opens the same ZmitMyFriend screen as toMyFriend, but with item 5 instead of 4.
	 */
	private void toMyBlackName() {
		Intent intent = new Intent();
		intent.setClass(this, ZmitMyFriend.class);
		intent.putExtra("item", 5);
		// Started for a result with request code 0, but no onActivityResult is defined here; the
		// counts are updated by onResume's loadData when this screen comes back.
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

	private void toMyCollection() {
		Intent intent = new Intent();
		intent.setClass(this, NewMyCollectionActivity.class);
		StaticString.myStartActivity(intent, ZmitJiayeIndex.this, false);
		
	}

	private void goBack() {
		this.finish();
	}

	private void toMyArticle() {
		Intent intent = new Intent();
		intent.setClass(this, NewMyArticleActivity.class);
		StaticString.myStartActivity(intent, ZmitJiayeIndex.this, false);
	}

	// 友盟统计
	@Override
	public void onPause() {
		super.onPause();
		Log.e("", "jiayezhouqi  + onpause");
		MobclickAgent.onPause(this);
	}

	/**
	 * Back finishes the activity and still passes the event to the superclass, which may also
	 * handle it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 获取数据
	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = logic.refreshJiaYeData("100014",
							username);
					Log.e("ZmitJiayeIndex", "login  result"
							+ result.toString() + "login  :"
							+ result.optJSONArray("data"));
					String data = result.optString("data");
					if ("100".equals(result.optString("result"))) {
						dialogTitle = result.optString("faileDesc");
						homeHandler.sendEmptyMessage(5);
					} else if ("1".equals(result.optString("result"))) {
						// As in clearLoginData, "data" is a JSON string containing an array, and
						// only index 0 is read.
						JSONArray jsonArray = new JSONArray(data);
						Log.e("", "login  result " + data.toString());
						JSONObject jsonObject = (JSONObject) jsonArray.get(0);
						userName = jsonObject.optString("UTMPUSERID");
						// An existing non-empty global user name is kept; the server's UTMPUSERID
						// fills it only when it is empty.
						if (StaticString.user_name.length() < 1) {
							StaticString.user_name = userName;
						}
						// optString returns "" for missing keys, so an absent count is stored as
						// an empty string and shown as an empty badge by showBadge.
						StaticString.head_image_url = jsonObject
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
						StaticString.collect_num = jsonObject.optString("favNum");
						homeHandler.sendEmptyMessage(0);
					} else {
						dialogTitle = result.optString("faileDesc");
						homeHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The exception text becomes the toast shown by case 2.
					dialogTitle = e.getMessage();
					homeHandler.sendEmptyMessage(2);
				} catch (ParseException e) {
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
	}

	@Override
	public void onRefresh(RefreshableView view) {
		isDownrefresh = true;
		username = StaticString.user_name;
		Log.e("", "jiayezhouqi  + refresh " + username);
		if(username.length() < 1){
			dialogTitle = "异常退出，请重新登陆";
			new AlertDialog.Builder(this).setIcon(R.drawable.title).setTitle(dialogTitle)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int arg1) {
						Intent i = new Intent();
						i.setClass(ZmitJiayeIndex.this, LoginActivity.class);
						StaticString.myStartActivity(i, ZmitJiayeIndex.this, true);
						dialog.dismiss();
						finish();
					}
				}).create().show();
		} else {
			loadData();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		init();
	}
}

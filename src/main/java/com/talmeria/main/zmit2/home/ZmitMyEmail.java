/*
 * Shows a mail summary screen with counts for the inbox, sent box, trash and custom folders, and
 * each row opens the matching list screen. Each resume, each pull-to-refresh and each handled
 * login broadcast calls getData. getData fetches the folder records on a worker thread, fills
 * arrNum and posts a code to mHandler. On the UI thread mHandler then redraws the rows through
 * initData, shows an error dialog whose button closes the screen, or opens the login screen.
 * arrNum, failedesc and isDownrefresh are shared between the worker thread and the handler.
 * onCreate runs getView first, because setting the title and the listeners need the views it looks
 * up.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.jiaye.EmailBox;
import com.talmeria.jiaye.EmailList;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.MyFriend;
import com.talmeria.main.zmit2.manager.UserAdapter;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.RefreshableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitMyEmail extends MBaseActivity implements RefreshableView.RefreshListener {

	private static final String TAG = "ZmitMyEmail";
	private TextView titleInfo;
	private ImageView titleBack;
	private ImageView titleRight;
	private int item;
	private String searchInfo;
	private AlertDialog.Builder showDialog;
	private ArrayList<MyFriend> myFriendL;
	private ArrayList<MyFriend> myFriendLSearch;
	private UserAdapter myAdapter;
	private ArrayList<HashMap<String, String>> myFriendList;
	/**
	 * True only while a fetch started by pull-to-refresh or by the login broadcast is pending, so
	 * the handler knows to stop the refresh animation.
	 */
	private boolean isDownrefresh = false;
	private LoadingData progressDialog;
	private RefreshableView mRefreshableView;
	private Handler mHandler;
	/**
	 * Written by the worker thread just before it posts code 1 or 7, then read by the handler for
	 * the dialog text.
	 */
	private String failedesc;
	private TextView reciveTV;
	private TextView postTV;
	private TextView deleteTV;
	private TextView boxTV;
	private TextView reciveNumTV;
	private TextView postNumTV;
	private TextView deleteNumTV;
	private TextView boxNumTV;
	/**
	 * emailTitle and emailType are parallel arrays that share one index: 0 new, 1 receive, 2 send,
	 * 3 deleted, 4 custom. toEmail and toEmailManager read both at the same index, so the two
	 * orders must stay matched.
	 */
	public static final String[] emailTitle = { "新邮件", "收件箱", "发件箱", "垃圾箱",
			"邮件夹" };
	public static final String[] emailType = { "new", "receive", "send",
			"deleted", "custom" };
	/**
	 * Count text per slot, filled by getData: slots 0 to 3 take each record's mailnum and slot 4
	 * takes the number of custom folders. Entries stay null until a fetch fills them.
	 */
	String[] arrNum = new String[10];
	/**
	 * Record count of the last response, used to derive the custom-folder count in slot 4.
	 */
	private int arrayLength;

	private RelativeLayout emailRecive;
	private RelativeLayout emailPost;
	private RelativeLayout emailDelete;
	private RelativeLayout emailBox;
	/* 广播相关 */
	private MyBroadcastReciver reciver;
	private SharedPreferences SP;
	private String userId;

	private LogicProxy lc = new LogicProxy();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_my_email_box);
		this.setNeedBackGesture(true);
		getView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		reciver = new MyBroadcastReciver();
		// Registered here and unregistered in onDestroy, so the receiver only runs while this
		// activity exists.
		this.registerReceiver(reciver, intentFilter);
		titleInfo.setText(getResources().getString(R.string.zmit_home_my_email));
		creatHandler();
		creatDialog();

	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
		// initData runs right after starting the fetch, so it closes the loading dialog and shows
		// the counts of the previous fetch; the fresh counts are drawn later when message 0
		// arrives.
		getData();
		initData();
	}

	@Override
	protected void onDestroy() {
		// 取消该broadcastreceiver进行注册
		this.unregisterReceiver(reciver);
		super.onDestroy();
	}

	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> listType = new ArrayList<String>();
				try {
					JSONObject result = lc.requestJiayeComm("0901", 0, 10, 1);
					// A result of "100" means the session is not valid, so code 7 sends the user
					// to the login screen instead of parsing data.
					if ("100".equals(result.optString("result"))) {
						failedesc = "未登录或长时间未操作，请重新登陆";
						mHandler.sendEmptyMessage(7);
					} else {
						String dataStr = result.getString("data");
						System.out.println(dataStr);
						// The text "null" is treated as an empty array, so the loop runs zero
						// times and code 0 is still posted.
						if ("null".equals(dataStr)) {
							dataStr = "[]";
						}
						JSONArray jsonArray = new JSONArray(dataStr);
						arrayLength = jsonArray.length();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.get(i);
							String emailnum;
							// Worked example: with 7 records, indexes 0 to 3, 5 and 6 store their
							// own mailnum, while index 4 stores 7 - 4 = 3, the number of records
							// after the first four.
							if (i == 4) {
								// 前四项之后都是自定义邮件夹，这里显示其个数
								emailnum = (arrayLength - 4) + "";

							} else {
								emailnum = jsonObject.optString("mailnum");
							}
							arrNum[i] = emailnum;
						}
						// With exactly four records there are no custom folders, so slot 4 gets
						// empty text and its row shows no number.
						if (jsonArray.length() == 4) {
							arrNum[4] = "";
						}
						if (arrNum == null) {
							failedesc = getResources().getString(
									R.string.no_data);
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(0);
						}
					}
				} catch (ParseException e) {
					// Each of the three catches stores the exception message and posts code 1, so
					// the user sees it in the dialog.
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void creatDialog() {
		// One builder is reused for every error message. Its only button dismisses the dialog and
		// finishes the activity, so any error shown this way ends the screen.
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle(R.string.zmit_home_my_friend);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ZmitMyEmail.this.finish();
					}
				});
		showDialog.create();
		// Shown once from onCreate and closed by initData.
		progressDialog = new LoadingData(this);
		progressDialog.show();
	}

	private void creatHandler() {
		// Built on the UI thread in onCreate, so handleMessage runs on the main thread where views
		// may be changed. Codes: 0 success, 1 failure that also ends the refresh, 2 message only,
		// 7 login needed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// The refresh animation is stopped only when a refresh started this fetch;
					// clearing the flag keeps a later fetch from stopping it again.
					if (isDownrefresh) {
						mRefreshableView.finishRefresh();
						isDownrefresh = false;
					}
					initData();
					break;
				case 1:
					if (isDownrefresh) {
						mRefreshableView.finishRefresh();
						isDownrefresh = false;
					}
					Log.e("", "tupian chushihua  notify");
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 2:
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 7:
					go();
					break;
				}
			}
		};

	}

	/**
	 * The fanhui value 109 is the one the receiver checks, which ties the login result back to
	 * this screen.
	 */
	protected void go() {
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		i.putExtra("fanhui", 109);
		StaticString.myStartActivity(i, this, false);

	}

	protected void initData() {
		// Rows 1 to 4 show arrNum slots 1 to 4, and slot 0 is never displayed. A count of "0" is
		// shown as blank instead of the digit.
		StaticString.closeLoading(progressDialog);
		reciveTV.setText(emailTitle[1]);
		postTV.setText(emailTitle[2]);
		deleteTV.setText(emailTitle[3]);
		boxTV.setText(emailTitle[4]);
		if ("0".equals(arrNum[1])) {
			reciveNumTV.setText("");
		} else {
			reciveNumTV.setText(arrNum[1]);
		}

		if ("0".equals(arrNum[2])) {
			postNumTV.setText("");
		} else {
			postNumTV.setText(arrNum[2]);
		}

		if ("0".equals(arrNum[3])) {
			deleteNumTV.setText("");
		} else {
			deleteNumTV.setText(arrNum[3]);
		}

		if ("0".equals(arrNum[4])) {
			boxNumTV.setText("");
		} else {
			boxNumTV.setText(arrNum[4]);
		}

	}

	private void getView() {
		titleBack = (ImageView) findViewById(R.id.mit_id_title_back);
		titleInfo = (TextView) findViewById(R.id.mit_id_title_info);
		titleRight = (ImageView) findViewById(R.id.mit_id_title_right);
		titleRight.setImageResource(R.drawable.zmit_email_write);
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);

		emailRecive = (RelativeLayout) findViewById(R.id.mit_my_email_recive);
		emailPost = (RelativeLayout) findViewById(R.id.mit_my_email_post);
		emailDelete = (RelativeLayout) findViewById(R.id.mit_my_email_delete);
		emailBox = (RelativeLayout) findViewById(R.id.mit_my_email_box);

		reciveTV = (TextView) findViewById(R.id.mit_id_email_recive1_left);
		postTV = (TextView) findViewById(R.id.mit_id_email_recive2_left);
		deleteTV = (TextView) findViewById(R.id.mit_id_email_recive3_left);
		boxTV = (TextView) findViewById(R.id.mit_id_email_recive4_left);

		reciveNumTV = (TextView) findViewById(R.id.mit_id_email_recive1_right);
		postNumTV = (TextView) findViewById(R.id.mit_id_email_recive2_right);
		deleteNumTV = (TextView) findViewById(R.id.mit_id_email_recive3_right);
		boxNumTV = (TextView) findViewById(R.id.mit_id_email_recive4_right);

		setListener();
		// The stored user name from the login preferences, or null when none was saved.
		SP = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = SP.getString("username", null);
	}

	protected void sendEmail() {
		Intent i = new Intent();
		i.setClass(this, ZmitSendEmail.class);
		i.putExtra("sendemail", "sendEmail");
		StaticString.myStartActivity(i, this, false);
	}

	private void setListener() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendEmail();
			}
		});
		emailRecive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toEmail(1);
			}
		});
		// Returning false leaves the touch unconsumed, so the click listener above still fires.
		emailRecive.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}

		});

		emailPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toEmail(2);
			}
		});
		// Passing false lets the parent view intercept touches that start on this row.
		emailPost.getParent().requestDisallowInterceptTouchEvent(false);
		emailDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toEmail(3);
			}
		});
		emailDelete.getParent().requestDisallowInterceptTouchEvent(false);

		emailBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toEmailManager();
			}
		});
		emailBox.getParent().requestDisallowInterceptTouchEvent(false);

	}

	protected void toEmailManager() {
		Intent intent = new Intent(this, EmailBox.class);
		intent.putExtra("title", emailTitle[4]);
		intent.putExtra("type", emailType[4]);
		StaticString.myStartActivity(intent, this, false);
	}

	/**
	 * i is 1, 2 or 3 from the rows, and the same index picks the matching title and type.
	 */
	protected void toEmail(int i) {
		Intent intent = new Intent(this, EmailList.class);
		intent.putExtra("title", emailTitle[i]);
		intent.putExtra("type", emailType[i]);
		StaticString.myStartActivity(intent, this, false);
	}

	protected void toUserInfo() {

	}

	protected void toSearch() {

	}

	protected void goBack() {
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// The flag is set before fetching so the handler stops the refresh animation on both
		// success and failure.
		isDownrefresh = true;
		// 重新获取数据
		getData();

	}

	/* *********************登录结果广播的接收者****************************************** */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts with fanhui 109, the value go sends, are acted on. An "aaaa" value
			// of 0 finishes this screen; any other value fetches again, with the flag set so the
			// handler ends the refresh.
			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				int fanhui = intent.getIntExtra("fanhui", 0);
				int loggedIn = intent.getIntExtra("aaaa", 0);
				if (fanhui == 109) {
					if (loggedIn == 0) {
						Log.e("", "resultcode fanhui" + fanhui);
						ZmitMyEmail.this.finish();
					} else {
						isDownrefresh = true;
						// 重新获取数据
						getData();
					}
				}
				Log.e("", "resultcode " + fanhui);
			}
		}

	}
}

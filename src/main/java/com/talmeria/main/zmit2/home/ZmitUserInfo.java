/*
 * Shows a forum user's profile and lets the viewer act on that user. onCreate wires the views and
 * dialogs, reads the target name from the intent and calls getData. getData runs the request on a
 * worker thread, fills the shared string and flag fields, then posts a numeric code to mHandler,
 * which updates the UI on the main thread. The popup actions (friend, blacklist) follow the same
 * pattern: a worker sets failDesc and isFriend or isBlack, then posts code 6, 8 or 9. A full load
 * also runs from onStart, and from onRefresh, where isDownrefresh makes the handler close the
 * pull-to-refresh view instead of the loading dialog.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.RefreshableView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitUserInfo extends MBaseActivity implements RefreshableView.RefreshListener {

	private TextView titleInfo;
	private ImageView titleRight;
	private CircleImageView2 userIcon;
	private String headimaurl;
	private TextView nickNameIcon;
	private TextView luntanNickName;
	private TextView ShenFen;
	private TextView Money;
	private TextView canUseMoney;
	private TextView loginNum;
	private TextView postArticleNum;
	private TextView experienceNum;
	private TextView instruction;
	/**
	 * Rebuilt on every title-button click, so it always reflects the current isFriend and isBlack
	 * values.
	 */
	private PopWindowTest1 menuWindow;
	private AsyncImageLoader asyncImageLoader;
	private Drawable drawable;
	private Handler mHandler;
	private String username;
	private String myname;
	private String nickname;
	private String shenfen;
	private String money;
	private String usemoney;
	private String loginnum;
	private String postarticlenum;
	private String experiencenum;
	private String instructiontext;
	private SharedPreferences SP;
	private ImageView titleBack;

	private RefreshableView mRefreshableView;
	/**
	 * Set only by onRefresh and cleared by handler cases 4 and 5, so it decides which pair of
	 * completion codes getData posts.
	 */
	private boolean isDownrefresh = false;

	private LogicProxy lc = null;
	/**
	 * getData sets this on a parse or service error but never clears it itself; handler cases 1, 5
	 * and 8 reset it so the next load is not reported as failed.
	 */
	private WSError mWSError = null;
	/**
	 * Message text shared between the worker threads and the handler; each worker writes it before
	 * posting a code, and the handler shows it in a dialog or toast.
	 */
	private String failDesc = "fail";
	private JSONObject inf = null;
	private String[] ztArray;
	private TipsFactory tipsFactory;
	private AlertDialog.Builder showDialog;
	private LoadingData progressDialog;
	private String num_userid;
	private String usericon;
	private String numeral_userId;
	/**
	 * Filled from the profile's isfriend and isblack values and flipped by successful actions; the
	 * popup uses them to pick add or delete and to pick block or unblock.
	 */
	private boolean isFriend;
	private boolean isBlack;
	private LinearLayout frameLayout;
	private TextView userinfoFriend;
	private TextView userinfoBlack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_user_info);
		setNeedBackGesture(true);
		getView();
		asyncImageLoader = new AsyncImageLoader();
		creatHandler();
		creatDialog();

		// The saved login name is compared with the requested userName to tell one's own profile
		// from someone else's.
		SP = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		myname = SP.getString("username", null);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry extras: userName picks the profile to load, and
		// userIconUrl is passed on to the edit screen.
		username = bundle.getString("userName");
		Log.e("", "userinfo name  " + myname + "     " + username);

		usericon = bundle.getString("userIconUrl");
		num_userid = bundle.getString("num_userid");
		titleInfo.setText(R.string.zmit_userinfo_title);

		// Own profile gets a write icon that opens editing, any other profile gets a menu icon;
		// both are hidden when not logged in.
		if ((myname != null && username != null)
				&& myname.equals(username)) {
			titleRight.setImageResource(R.drawable.zmit_email_write);
		} else {
			titleRight.setImageResource(R.drawable.user_info_title);
		}
		if (!StaticString.isLogin) {
			titleRight.setVisibility(View.INVISIBLE);
		} else {
			titleRight.setVisibility(View.VISIBLE);
		}

		// Shows the intent's name at once, before the server data arrives.
		nickNameIcon.setText(username);
		// onStart also calls getData, so the first display issues two profile requests.
		getData();
	}

	private void creatDialog() {
		// One builder serves cases 1, 8, 9 and 10; each show() call builds a new dialog from it
		// with the message set just before.
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		showDialog.create();
		progressDialog = new LoadingData(this);
		tipsFactory = TipsFactory.getInstance();
		// The loading dialog shown here is dismissed by the handler once the first load ends,
		// whether it succeeds or fails.
		tipsFactory.showLoadingDialog(this);

	}

	/**
	 * Result "100" posts 6 (login needed), "7" posts 7 (no such user) and any code other than "1"
	 * posts 10, each returning early. Only "1" and thrown errors reach the final routing step.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				lc = new LogicProxy();
				try {
					JSONObject result = lc.requestUserInfo(0, username);
					Log.e("", "nicheng  " + result.toString());
					String resultcode = result.optString("result");
					if ("100".equals(resultcode)) {
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(6);
						return;
					} else if ("7".equals(resultcode)) {
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(7);
						//弹出提示用户不存在退出页面
						return;
					} else if ("1".equals(resultcode)) {
						String dataString = result.optString("data");
						JSONArray jsonarr = new JSONArray(dataString);
						// Only the first element of the data array is read.
						inf = jsonarr.getJSONObject(0);
						// getString, unlike the opt calls, makes zaixzt required; if it is
						// missing, the whole load fails as a parse error and posts code 1 or 5.
						ztArray = inf.getString("zaixzt").split("\n");
						Log.e("", "nicheng  " + inf.optString("nickname"));
						// An empty nickname falls back to the login name, e.g. nickname "" with
						// userName "abc" shows "abc".
						if (inf.optString("nickname").length() == 0) {
							nickname = username;
						} else {
							nickname = inf.optString("nickname");
						}
						headimaurl = inf.optString("headimgURL");
						StaticString.head_image_url = headimaurl;
						shenfen = inf.optString("shenf");
						money = inf.optString("weib");
						usemoney = inf.optString("keyongwb");
						// optInt turns a missing or non-numeric value into 0, shown as "0".
						loginnum = inf.optInt("numlogins") + "";
						postarticlenum = inf.optString("numposts");
						// Example: jingyz 120 with jingyjb "A" gives "120(A)".
						experiencenum = inf.optInt("jingyz") + "("
								+ inf.optString("jingyjb") + ")";
						instructiontext = inf.optString("shuomd");
						numeral_userId = inf.optString("numeral_user_id");
						
						// Only the exact string "1" counts as true; a missing value gives false.
						if("1".equals(inf.optString("isfriend"))){
							isFriend = true;
						}else{
							isFriend = false;
						}
						
						if("1".equals(inf.optString("isblack"))){
							isBlack = true;
						}else{
							isBlack = false;
						}
						
						

					} else {
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(10);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
					failDesc = mWSError.getMessage();
				} catch (WSError e) {
					e.printStackTrace();
					mWSError = e;
					failDesc = mWSError.getMessage();
				}
				// The four outcomes: success posts 0 or 4, and error posts 1 or 5, with the second
				// code of each pair used for a pull-down refresh.
				if (mWSError == null) {
					if (isDownrefresh) {
						mHandler.sendEmptyMessage(4);
					} else {

						mHandler.sendEmptyMessage(0);
					}

				} else {
					if (isDownrefresh) {
						mHandler.sendEmptyMessage(5);
					} else {
						mHandler.sendEmptyMessage(1);
					}

				}
			}
		}).start();
	}

	private void creatHandler() {
		// Created in onCreate on the main thread, so every code is handled on the UI thread. The
		// switch runs after the normal dispatch and is skipped once the activity is finishing, so
		// late worker results touch no views.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);

				if (!isFinishing()) {
					switch (msg.what) {
					case 0:
						setTextData();
						tipsFactory.dismissLoadingDialog();
						
						break;
					// Failure of a first load: toast plus a dialog with the error text.
					case 1:
						tipsFactory.dismissLoadingDialog();
						Toast.makeText(ZmitUserInfo.this, R.string.net_bad,
								Toast.LENGTH_LONG).show();
						StaticString.closeLoading(progressDialog); 
						showDialog.setMessage(failDesc);
						showDialog.show();
						mWSError = null;
						break;	
					case 2:
						Toast.makeText(ZmitUserInfo.this, "图片下载失败",
								Toast.LENGTH_LONG).show();
						break;
					// Posted by the avatar loader in setTextData after it stores the drawable.
					case 3:
						userIcon.setImageDrawable(drawable);
						break;
					// Refresh finished: update the text, close the refresh header and clear the
					// flag so later loads use codes 0 and 1.
					case 4:
						setTextData();
						mRefreshableView.finishRefresh();
						isDownrefresh = false;						
						
						break;
					case 5:
						mWSError = null;
						mRefreshableView.finishRefresh();
						isDownrefresh = false;
						Toast.makeText(ZmitUserInfo.this, failDesc,
								Toast.LENGTH_SHORT).show();
						break;
					// Server result "100" from any request: show the message and open the login
					// screen.
					case 6:
						tipsFactory.dismissLoadingDialog();
						StaticString.closeLoading(progressDialog); 
						new AlertDialog.Builder(ZmitUserInfo.this)
						.setIcon(R.drawable.title)
						.setTitle("个人信息")
						.setMessage(failDesc)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int arg1) {
										dialog.dismiss();								
				
									}

								}).create().show();
						Intent i = new Intent();
						i.setClass(ZmitUserInfo.this, LoginActivity.class);
						i.putExtra("postcontent", 12345);
						StaticString.myStartActivity(i,
								ZmitUserInfo.this, true);
						break;
					// The profile does not exist; pressing OK also closes this screen.
					case 7:
						tipsFactory.dismissLoadingDialog();
						//用户不存在
						StaticString.closeLoading(progressDialog); 
						new AlertDialog.Builder(ZmitUserInfo.this)
						.setIcon(R.drawable.title)
						.setTitle("该用户不存在")
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int arg1) {
										dialog.dismiss();
										ZmitUserInfo.this.finish();

									}

								}).create().show();
						
						break;
					// A friend or blacklist action failed.
					case 8:
						StaticString.closeLoading(progressDialog); 
						showDialog.setMessage(failDesc);
						showDialog.show();
						mWSError = null;
						break;
					// A friend or blacklist action succeeded; failDesc holds the success text.
					case 9:
						showDialog.setMessage(failDesc);
						showDialog.show();
						StaticString.closeLoading(progressDialog); 
						break;
					case 10:
						tipsFactory.dismissLoadingDialog();
						StaticString.closeLoading(progressDialog); 
						showDialog.setMessage(failDesc);
						showDialog.show();
						break;
					}
				}

			}
		};

	}

	/**
	 * Only called after a successful load. The avatar is fetched on a separate thread; the
	 * callback stores a fallback image when none comes back and posts code 3.
	 */
	protected void setTextData() {
		// headimaurl stays null until a load succeeds; optString gives "" rather than null for a
		// missing URL.
		if (headimaurl != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					asyncImageLoader.loadDrawable1(headimaurl,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (imageDrawable == null) {
										drawable = getApplication()
												.getResources().getDrawable(
														R.drawable.user_iamge);
									} else {
										drawable = imageDrawable;
									}
									mHandler.sendEmptyMessage(3);
								}
							});
				}
			}).start();
		}
		luntanNickName.setText(nickname);
		// Shared copy of the nickname; onPause writes it back into the forum-name view.
		StaticString.nickname = nickname;
		ShenFen.setText(shenfen);
		Money.setText(money);
		canUseMoney.setText(usemoney);
		loginNum.setText(loginnum);
		postArticleNum.setText(postarticlenum);
		experienceNum.setText(experiencenum);
		instruction.setText(instructiontext);
	}

	/**
	 * Must run right after setContentView, before any other code touches these views.
	 */
	private void getView() {
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		titleInfo = (TextView) findViewById(R.id.mit_id_title_info);
		titleRight = (ImageView) findViewById(R.id.mit_id_title_right);
		userIcon = (CircleImageView2) findViewById(R.id.mit_id_user_info_ima_phone);
		frameLayout = (LinearLayout) findViewById(R.id.mit_id_info_above);
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Own profile opens the edit screen with the loaded nickname and the intent's icon
				// URL; otherwise the overlay is shown and the action popup opens at the bottom of
				// the screen.
				if (myname != null
						&& myname.equals(username) ) {
					Intent userinfo = new Intent();
					userinfo.setClass(ZmitUserInfo.this,
							ZmitUserInfoChange.class);
					userinfo.putExtra("nickName", nickname);
					userinfo.putExtra("userIcon", usericon);

					StaticString.myStartActivity(userinfo, ZmitUserInfo.this,
							false);
				} else {
					frameLayout.setVisibility(View.VISIBLE);
					menuWindow = new PopWindowTest1(ZmitUserInfo.this,
							itemsOnClick, frameLayout,isFriend,isBlack);
					menuWindow.showAtLocation(
							(View) findViewById(R.id.mit_id_framelayout),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
				}
			}
		});
		titleBack = (ImageView) findViewById(R.id.mit_id_title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		nickNameIcon = (TextView) findViewById(R.id.mit_id_userinfo_nick_username);
		luntanNickName = (TextView) findViewById(R.id.mit_id_userinfo_luntan_nickname);
		ShenFen = (TextView) findViewById(R.id.mit_id_userinfo_shenfen);
		Money = (TextView) findViewById(R.id.mit_id_userinfo_moneynum);
		canUseMoney = (TextView) findViewById(R.id.mit_id_userinfo_use_moneynum);
		loginNum = (TextView) findViewById(R.id.mit_id_userinfo_login_num);
		postArticleNum = (TextView) findViewById(R.id.mit_id_userinfo_post_article_num);
		experienceNum = (TextView) findViewById(R.id.mit_id_userinfo_experience_num);
		instruction = (TextView) findViewById(R.id.mit_id_userinfo_instruction_info);
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Every item hides the overlay and closes the popup. The friend and blacklist items also
		// show the progress dialog, which handler cases 8 and 9 close, and choose the request from
		// the current flag. Tapping the overlay itself acts as cancel.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mit_id_info_above:
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				break;
			case R.id.mit_id_delete_friend:
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				progressDialog.show();
				if(isFriend){
					
					deleteFriend();
				}else{
					
					addFriend();
				}
				break;
			case R.id.mit_id_send_email:
				sendEmail();
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				break;
			case R.id.mit_id_send_blackname:
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				progressDialog.show();
				if(isBlack){
					deletFromBlack();
				}else{
					sendToBalck();
				}
				

				
				break;
			case R.id.mit_id_manager_cancel:
				// 取消回到之前的页面
				menuWindow.dismiss();
				frameLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Identifies the target by numeral_userId from the profile response, so it depends on a
	 * completed load. Success clears isBlack and posts 9; a failure code keeps it true and posts
	 * 8; a service error posts 8 and leaves the flag unchanged.
	 */
	private void deletFromBlack() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				lc = new LogicProxy();
				try {
					JSONObject result = lc.deleteFromBlack(myname, numeral_userId);
					Log.e("", "nicheng aa " + result.toString());
					String resultcode = result.optString("result");
					if("100".equals(resultcode)){
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(6);
					}else if("1".equals(resultcode)){
						failDesc = "移除黑名单成功";
						isBlack = false;
						mHandler.sendEmptyMessage(9);
					}else{
						failDesc = result.optString("exception_desc");
						isBlack = true;
						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getMessage();
					mHandler.sendEmptyMessage(8);
				}
			}
		}).start();

	}
	
	/**
	 * Reloads each time the screen becomes visible again, e.g. on return from the edit screen, so
	 * changes show.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		getData();
	}

	/**
	 * Sends the target's userName, unlike deleteFriend, which sends numeral_userId. Success sets
	 * isFriend and posts 9; other codes post 8.
	 */
	private void addFriend() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				lc = new LogicProxy();
				try {
					JSONObject result = lc.addFriend(myname, username);
					Log.e("", "nichengaaaaa " + result.toString());
					String resultcode = result.optString("result");
					if("100".equals(resultcode)){
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(6);
					}else if("1".equals(resultcode)){
						failDesc = "添加好友成功";
						isFriend = true;
						mHandler.sendEmptyMessage(9);
					}else{
						failDesc = result.optString("exception_desc");
						Log.e("", "nichengaaaaa " + failDesc.toString());
						isFriend = false;
						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getMessage();
					Log.e("", "nichengaaaaa " + failDesc.toString());
					mHandler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the onPause call.
		MobclickAgent.onResume(this);
	}

	/**
	 * Also sends userName; success sets isBlack and posts 9, other codes post 8.
	 */
	protected void sendToBalck() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				lc = new LogicProxy();
				try {
					JSONObject result = lc.sendBlackList(myname, username);
					Log.e("", "nicheng aa " + result.toString());
					String resultcode = result.optString("result");
					if("100".equals(resultcode)){
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(6);
					}else if("1".equals(resultcode)){
						failDesc = "拉入黑名单成功";
						isBlack = true;
						mHandler.sendEmptyMessage(9);
					}else{
						failDesc = result.optString("exception_desc");
						isBlack = false;
						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getMessage();
					mHandler.sendEmptyMessage(8);
				}
			}
		}).start();

	}

	/**
	 * Opens the message screen with the target's userName as the recipient.
	 */
	protected void sendEmail() {
		Intent i = new Intent();
		i.setClass(ZmitUserInfo.this, ZmitSendEmail.class);
		i.putExtra("type", "userinfo");
		i.putExtra("friendID", username);
		StaticString.myStartActivity(i, ZmitUserInfo.this, false);

	}

	/**
	 * Needs numeral_userId from a completed load. Success clears isFriend; other codes keep it
	 * true and post 8.
	 */
	protected void deleteFriend() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				lc = new LogicProxy();
				try {
					JSONObject result = lc.deleteFriend(myname, numeral_userId);
					Log.e("", "nicheng aa " + result.toString());
					String resultcode = result.optString("result");
					if("100".equals(resultcode)){
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(6);
					}else if("1".equals(resultcode)){
						failDesc = "删除好友成功";
						isFriend = false;
						mHandler.sendEmptyMessage(9);
					}else{
						failDesc = result.optString("exception_desc");
						isFriend = true;
						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getMessage();
					mHandler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Puts back the possibly edited nickname held in StaticString.nickname.
		luntanNickName.setText(StaticString.nickname);
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and the default key handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		finish();
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// The flag must be set before getData starts so the worker posts codes 4 or 5 and the
		// refresh header is closed.
		isDownrefresh = true;
		getData();
	}
}

/*
 * Shows a list of clubs in a pull-to-refresh list, fetched 50 rows at a time on background
 * threads. Each fetch runs getData on a new thread. getData parses the JSON rows into ClubBean
 * objects and posts a numbered message to mHandler. The handler runs on the UI thread: it fills
 * clubListnew, swaps the list footers and refreshes MyClubAdapter. The flags isLoadMore and
 * isDownRefreshing keep a scroll-end load and a pull refresh from starting while either one is
 * running. Row actions arrive as messages that carry a list position: open the club home, open the
 * club detail, or confirm and send a quit request.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.club.Club;
import com.talmeria.club.ClubDetail;
import com.talmeria.club.ClubHome;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.main.zmit2.chat.common.ToastUtil;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.LinkedList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitMyclub extends MBaseActivity implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	private ImageView titleBack;
	private TextView titleInfo;
	private Button titleRight;
	private String userId;
	private LoadingData progressDialog;
	/**
	 * Preferences file "login"; getView reads userId from its "username" key, and quitClub sends
	 * that value.
	 */
	private SharedPreferences SP;
	private TipsFactory tipsFactory;
	/**
	 * Set to true only in quitClub when the server answers "100".
	 */
	private boolean loginout = false;
	private LogicProxy lc = new LogicProxy();
	// ///////////////////listview///////////////////////////////////////////

	private PullListView listview;
	/**
	 * Rows parsed by the current getData call. getData creates a new list on each call, so a list
	 * already posted to the handler is not refilled.
	 */
	private LinkedList<ClubBean> clubListnewMore;
	/**
	 * The list the adapter shows. It is changed only in handler cases 0, 2, 3 and 9, so all
	 * changes happen on the UI thread.
	 */
	private LinkedList<ClubBean> clubListnew;
	/**
	 * The entry selected by the last message 4, 5, 6 or 88. Both quitClub and case 9 use it.
	 */
	private ClubBean clubb;
	private boolean isLoadMore = false;
	private boolean isDownRefreshing = false;
	private MyClubAdapter mAdapter;
	private boolean isloginagain = false;
	/**
	 * Becomes true after the first successful page in case 0. go() uses it to choose the last
	 * argument to myStartActivity.
	 */
	private boolean isok = false;
	// 构造一个AlertDialog.Builder对象，并初始化所要显示信息
	private static AlertDialog.Builder quitClubDialog;
	private String failedesc;
	private int item;
	private AlertDialog.Builder showDialog;

	private Handler mHandler;
	private static final int PAGE_SIZE = 50;
	public static final String[] memberType = new String[] { "未加入", "准成员",
			"正式成员", "版主", "创建者" };
	/**
	 * Stays -1 until a page's countRow has been read.
	 */
	private int pageTotal = -1;
	private int currentPage = 1;

	/**
	 * The page to go back to if a fetch fails. onScrollEnd and onRefresh save currentPage here
	 * before they change it.
	 */
	private int preCurrentPage = 1;
	private boolean isEnd = false;
	/**
	 * Shared by background fetches; it holds the last parsed "data" array.
	 */
	private JSONArray jsonArrayGroup = null;
	/**
	 * Written by the worker thread and read on the UI thread in case 1, which clears it. Without
	 * that reset, every later getData would still see an error and post 1.
	 */
	private WSError mWSError = null;
	private MyBroadcastReciver reciver;

	/**
	 * Order matters: the handler, dialogs and list must exist before LoadData starts, because the
	 * worker thread posts to mHandler, whose messages append to clubListnew.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_jiaye_myclub_layout);
		this.setNeedBackGesture(true);
		tipsFactory = TipsFactory.getInstance();
		getView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		reciver = new MyBroadcastReciver();
		registerReceiver(reciver, intentFilter);
		creatHandler();
		creatDialog();
		clubListnew = new LinkedList<ClubBean>();
		// 首次加载
		tipsFactory.showLoadingDialog(this);
		LoadData();
	}

	/**
	 * Runs getData off the UI thread. The result comes back only through mHandler.
	 */
	private void LoadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the field currentPage when the thread runs, not when it was created.
				getData(currentPage);
			}
		}).start();
	}

	/**
	 * Fetches one page and posts one result code: 0 first load, 2 load-more, 3 pull-refresh, 1
	 * error, 11 not logged in; a failure result posts 8 with the server's text, then 1. Whether to
	 * replace or append is decided by isDownRefreshing and isLoadMore at the time the page arrives.
	 */
	private void getData(int pageNum) {
		clubListnewMore = new LinkedList<ClubBean>();
		try {
			// The offset is (pageNum - 1) * PAGE_SIZE, so page 3 asks for rows 100 to 149.
			JSONObject result = lc.requestJiayeComm("100004",
					(pageNum - 1) * PAGE_SIZE, // offset
					PAGE_SIZE, // pageSize
					1
			);
			String dataString = result.getString("data");
			// Result "100" goes straight to message 11, the login path, without reading any rows.
			if ("100".equals(result.getString("result"))) {
				mHandler.sendEmptyMessage(11);
				return;
			}
			Log.e("", "clublistssss  " + result.toString());
			if ("1".equals(result.getString("result"))) {
				// The server sends the literal text "null" when there are no clubs, which is
				// turned into WSError.NO_DATA.
				if ("null".equals(dataString)) {// 无数据
					throw new WSError("NO DATA", WSError.NO_DATA);
				}
				jsonArrayGroup = new JSONArray(dataString);

			} else {
				failedesc = result.optString("exception_desc");
				mHandler.sendEmptyMessage(8);
				throw new WSError(failedesc, WSError.SERVER);
			}
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
				// 原始数据的组成
				/***** 社团数据的组成 ******/
				ClubBean valuenew = new ClubBean();
				valuenew.setMemberType(jsonObject.optString("identity"));
				valuenew.setClubNameCh(jsonObject.optString("club_cname"));
				valuenew.setClubNameEn(jsonObject.optString("club_ename"));
				valuenew.setClubArticleNumber(jsonObject
						.optString("totalarticle"));
				valuenew.setClubMemberNumber(jsonObject
						.optString("member_sum"));
				valuenew.setClubImg(jsonObject.optString("clubImgURL"));
				valuenew.setClubIntro(jsonObject.optString("club_description"));
				valuenew.setClubModerators(jsonObject.optString("club_BM"));
				valuenew.setClubID(jsonObject.optString("club_id"));
				valuenew.setClubApprovalState(jsonObject
						.optString("club_approval_state"));
				clubListnewMore.add(valuenew);
			}

			// Rounds the page count up. For example, countRow 120 gives 120 / 50 = 2 with
			// remainder 20, so pageTotal = 3. countRow 100 gives exactly 2.
			String datapageinfo = result.getString("countRow");
			int countRow = Integer.parseInt(datapageinfo);
			if (countRow % PAGE_SIZE == 0) {
				pageTotal = countRow / PAGE_SIZE;
			} else {
				pageTotal = countRow / PAGE_SIZE + 1;
			}
			// The last page is judged by comparing with the field currentPage, not with pageNum.
			if (pageTotal == currentPage) {
				isEnd = true;
			} else {
				isEnd = false;
			}
			if (clubListnewMore.size() == 0) {
				mWSError = new WSError("NO DATA", WSError.NO_DATA);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// The rows go to the UI thread, which puts them into the shown list.
		if (mWSError == null) {
			if (isDownRefreshing) {
				mHandler.obtainMessage(3, clubListnewMore).sendToTarget();
			} else {
				if (isLoadMore) {
					mHandler.obtainMessage(2, clubListnewMore).sendToTarget();
				} else {
					mHandler.obtainMessage(0, clubListnewMore).sendToTarget();
				}
			}
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 我的俱乐部ListViewItem点击展开后的一些选项 creat Dialog
	 */
	private void creatDialog() {
		// One OK-only dialog that is used again for every failure text. Case 8 sets its message
		// just before showing it.
		showDialog = new AlertDialog.Builder(this);
		// 设置显示的Icon图标
		showDialog.setIcon(R.drawable.title);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					// DialogInterface 接口
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		showDialog.create();

		// This dialog is shown by case 4. Its OK button starts quitClub on the entry kept in
		// clubb.
		quitClubDialog = new AlertDialog.Builder(this);
		quitClubDialog.setIcon(R.drawable.title);
		quitClubDialog.setTitle("确定要退出该俱乐部吗？");
		quitClubDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressDialog.show();
						quitClub();
					}
				});
		quitClubDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		quitClubDialog.create();

		// Created after the dialog listeners are attached. It is read only when a button is
		// clicked, so the order is enough.
		progressDialog = new LoadingData(this);
	}

	private void creatHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// 初始状态加载
				case 0:
					// First load: the rows are appended, the end footer or the load-more footer is
					// shown, and the adapter is created once. Later passes through this case reuse
					// the adapter through setData.
					clubListnew.addAll((LinkedList<ClubBean>) msg.obj);
					tipsFactory.dismissLoadingDialog();
					StaticString.closeLoading(progressDialog);
					if (isEnd) {
						listview.addEndFoot();
					} else {
						listview.addFoot();
					}
					if (mAdapter == null) {

						mAdapter = new MyClubAdapter(ZmitMyclub.this,
								clubListnew, mHandler);
						listview.setAdapter(mAdapter);
					} else {
						mAdapter.setData(clubListnew);
						mAdapter.notifyDataSetChanged();
					}
					isok = true;

					break;
				// 加载更多完成以后
				case 2:
					// Load-more: the rows are appended. When the page was the last one, the
					// load-more footer is swapped for the end footer.
					clubListnew.addAll((LinkedList<ClubBean>) msg.obj);
					StaticString.closeLoading(progressDialog);
					if (isEnd) {
						listview.addEndFoot();
						listview.removeFoot();
					}
					mAdapter.setData(clubListnew);
					mAdapter.notifyDataSetChanged();
					listview.onUpRefreshComplete();
					isLoadMore = false;
					break;
				// 下拉刷新
				case 3:
					// Pull refresh: the whole list is replaced with page 1, and the footers are
					// reset to match isEnd.
					clubListnew.clear();
					clubListnew.addAll((LinkedList<ClubBean>) msg.obj);
					StaticString.closeLoading(progressDialog);
					if (isEnd) {
						listview.removeFoot();
						listview.addEndFoot();
					} else {
						listview.removeEndFoot();
						listview.addFoot();
					}
					mAdapter.setData(clubListnew);
					mAdapter.notifyDataSetChanged();
					listview.onRefreshComplete();
					isDownRefreshing = false;
					break;
				case 1:
					StaticString.closeLoading(progressDialog);
					tipsFactory.dismissLoadingDialog();
					// Goes back to the saved page, so a failed load-more is tried again at the
					// same page on the next scroll end. For example, if currentPage went from 1 to
					// 2 and the fetch failed, it returns to 1 and the next scroll end asks for 2
					// again.
					currentPage = preCurrentPage;
					Toast.makeText(ZmitMyclub.this,
							mWSError.getTip(ZmitMyclub.this), Toast.LENGTH_LONG)
							.show();
					mWSError = null;
					if (isEnd) {
						listview.removeFoot();
						listview.addEndFoot();
					} else {
						listview.removeEndFoot();
						listview.addFoot();
					}
					// If the very first load fails, an empty adapter and the end footer are still
					// set up, so the list can be shown and pulled.
					if (mAdapter == null) {
						mAdapter = new MyClubAdapter(ZmitMyclub.this,
								clubListnew, mHandler);
						listview.setAdapter(mAdapter);
						listview.addEndFoot();
					}
					if (isDownRefreshing) {
						listview.onRefreshComplete();
					}
					isDownRefreshing = false;
					isLoadMore = false;
					Log.e("", "tupian chushihua  notify");
					break;

				case 4:
					int positionlong = (Integer) msg.obj;
					// clubb is kept after this lookup; quitClub and message 9 both work on
					// this same entry.
					clubb = clubListnew.get(positionlong);
					// If the club's club_BM value equals StaticString.user_name, a toast is shown
					// instead of the quit dialog.
					if (clubb.getClubModerators().equals(StaticString.user_name)) {
						ToastUtil.showToast(ZmitMyclub.this, "俱乐部不支持创建者退出");
					} else {
						quitClubDialog.show();
					}
					break;
				// Cases 5 and 88 build the same Club object and open ClubHome. They differ only in
				// postAticleFlag, which is true for 5 and false for 88.
				case 5:
					int position5 = (Integer) msg.obj;
					clubb = clubListnew.get(position5);
					Club club = new Club();
					club.setId(clubb.getClubID());
					club.setArticleCount(clubb.getClubArticleNumber());
					club.setCnName(clubb.getClubNameCh());
					club.setEName(clubb.getClubNameEn());
					club.setMemberCount(clubb.getClubMemberNumber());
					club.setCreateId(clubb.getClubModerators());
					club.setLogo(clubb.getClubImg());
					club.setThemeCount(clubb.getClubPostNum() + "");
					club.setDescrpiton(clubb.getClubIntro());
					club.setUserType(clubb.getMemberType());
					club.setCreateTime(clubb.getJoinTime());
					Intent intent5 = new Intent();
					intent5.putExtra("club", club);
					intent5.putExtra("name", "我的俱乐部");
					intent5.putExtra("titlebar", club.getCnName());
					intent5.putExtra("postAticleFlag", true);
					intent5.setClass(ZmitMyclub.this, ClubHome.class);
					StaticString.myStartActivity(intent5, ZmitMyclub.this,
							false);
					break;
				case 88:
					int position88 = (Integer) msg.obj;
					clubb = clubListnew.get(position88);
					Club club88 = new Club();
					club88.setId(clubb.getClubID());
					club88.setArticleCount(clubb.getClubArticleNumber());
					club88.setCnName(clubb.getClubNameCh());
					club88.setEName(clubb.getClubNameEn());
					club88.setMemberCount(clubb.getClubMemberNumber());
					club88.setCreateId(clubb.getClubModerators());
					club88.setLogo(clubb.getClubImg());
					club88.setThemeCount(clubb.getClubPostNum() + "");
					club88.setDescrpiton(clubb.getClubIntro());
					club88.setUserType(clubb.getMemberType());
					club88.setCreateTime(clubb.getJoinTime());
					Intent intent88 = new Intent();
					intent88.putExtra("club", club88);
					intent88.putExtra("name", "我的俱乐部");
					intent88.putExtra("titlebar", club88.getCnName());
					intent88.putExtra("postAticleFlag", false);
					intent88.setClass(ZmitMyclub.this, ClubHome.class);
					StaticString.myStartActivity(intent88, ZmitMyclub.this,
							false);
					break;
				// Opens ClubDetail for the tapped position and passes "ZmitMyclub" as
				// fromActivity.
				case 6:
					Toast.makeText(ZmitMyclub.this, "你点击了该俱乐部图标", Toast.LENGTH_SHORT).show();
					int position6 = (Integer) msg.obj;
					clubb = clubListnew.get(position6);
					Club club6 = new Club();
					club6.setId(clubb.getClubID());
					club6.setArticleCount(clubb.getClubArticleNumber());
					club6.setCnName(clubb.getClubNameCh());
					club6.setEName(clubb.getClubNameEn());
					club6.setMemberCount(clubb.getClubMemberNumber());
					club6.setCreateId(clubb.getClubModerators());
					club6.setLogo(clubb.getClubImg());
					Log.e("clubImg", clubb.getClubImg());
					club6.setThemeCount(clubb.getClubPostNum() + "");
					club6.setDescrpiton(clubb.getClubIntro());
					club6.setUserType(clubb.getMemberType());
					club6.setCreateTime(clubb.getJoinTime());
					Intent intent = new Intent();
					intent.putExtra("club", club6);
					intent.putExtra("name", club6.getCnName());
					intent.putExtra("fromActivity", "ZmitMyclub");
					intent.setClass(ZmitMyclub.this, ClubDetail.class);
					StaticString.myStartActivity(intent, ZmitMyclub.this, false);
					break;
				case 8:
					StaticString.closeLoading(progressDialog);
					// failedesc comes from the thread that posted this message: a server
					// exception_desc or a WSError message.
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 9:
					StaticString.closeLoading(progressDialog);
					// Runs after a successful quit. It removes the entry selected before the
					// dialog was shown.
					clubListnew.remove(clubb);
					mAdapter.setData(clubListnew);
					mAdapter.notifyDataSetChanged();
					break;
				// 未登陆或登陆超时
				case 11:
					StaticString.closeLoading(progressDialog);
					tipsFactory.dismissLoadingDialog();
					Toast.makeText(ZmitMyclub.this, "用户未登录或超时", Toast.LENGTH_SHORT)
							.show();
					listview.onRefreshComplete();
					isDownRefreshing = false;
					// Sends the user to LoginActivity.
					go();
					break;
				}
			}
		};
	}

	private void getView() {
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleInfo.setText("我的俱乐部");
		titleRight = (Button) findViewById(R.id.mit_id_title_change_right);
		titleRight.setVisibility(View.INVISIBLE);
		listview = (PullListView) findViewById(R.id.listview_yimin);

		// This activity handles pull refresh through onRefresh and bottom-of-list loading through
		// onScrollEnd.
		listview.setOnRefreshListener(this);
		listview.setOnScrollEndListener(this);

		setListener();
		SP = getSharedPreferences("login", Context.MODE_PRIVATE);
		// Null when no "username" key is stored.
		userId = SP.getString("username", null);
	}

	private void setListener() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});

	}

	private void quitClub() {

		new Thread(new Runnable() {

			JSONObject result;

			public void run() {

				try {
					// Sends userId and the selected club's English name.
					result = lc.requestQuitClub(userId, clubb.getClubNameEn());
					result.optString("data");
					Log.e("", "nicheng aa " + result.toString());
					String resultcode = result.optString("result");
					if ("100".equals(resultcode)) {
						failedesc = result.optString("exception_desc");
						loginout = true;
						mHandler.sendEmptyMessage(11);
					}
					// "1" leads to message 9, which removes the row. Any other code posts 8 with
					// exception_desc.
					if ("1".equals(resultcode)) {
						mHandler.sendEmptyMessage(9);
					} else {
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	protected void toUserInfo() {
	}

	protected void goBack() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(reciver);
		super.onDestroy();
	}

	public void onScrollEnd() {
		// Starts a load-more only when no refresh is running, the last page has not been reached,
		// and no other load-more is running.
		if (!isDownRefreshing) {
			if (!isEnd) {
				if (!isLoadMore) {
					// The flag is set before the thread starts, so getData posts message 2 for
					// this page.
					isLoadMore = true;
					preCurrentPage = currentPage;
					currentPage++;
					Thread thread = new Thread(new Runnable() {
						JSONObject result;

						@Override
						public void run() {
							getData(currentPage);
						}
					});
					thread.start();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Starts a refresh only when no load-more or refresh is running. currentPage is reset to
		// 1, so the fetch starts from the first page again.
		if (!isLoadMore) {
			if (!isDownRefreshing) {
				preCurrentPage = currentPage;
				currentPage = 1;
				isDownRefreshing = true;
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						getData(currentPage);
					}
				});
				thread.start();
			}
		}
	}

	private void go() {
		Intent i = new Intent();
		i.setClass(ZmitMyclub.this, LoginActivity.class);
		// fanhui 107 is also the value the broadcast receiver checks before it closes this screen.
		i.putExtra("postcontent", 12345);
		i.putExtra("fanhui", 107);
		isloginagain = true;
		if (isok) {
			StaticString.myStartActivity(i, ZmitMyclub.this, false);
		} else {
			StaticString.myStartActivity(i, ZmitMyclub.this, true);
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.abel.action.broadcast")) {

				int fanhui = intent.getIntExtra("fanhui", 0);
				// A missing "aaaa" extra reads as 0. So fanhui 107 without that extra also
				// finishes the activity.
				int loggedIn = intent.getIntExtra("aaaa", 0);
				if (fanhui == 107 && loggedIn == 0) {
					Log.e("", "resultcode fanhui" + fanhui);
					finish();
				}
				Log.e("", "resultcode " + fanhui);
			}
		}

	}

}

/*
 * Shows the user's collected discussion boards and clubs as a paged, pull-to-refresh list sorted
 * by English name, and lets the user open or remove an entry. Every network call runs on a new
 * worker thread. loadData fetches one page of 50 rows, parses them and posts a message to the
 * handler, whose code on the UI thread merges the rows into articleListTaolun2, sorts them and
 * updates the adapter. The paging flags, the page counters and mWSError are shared between those
 * threads and the handler: refresh and load-more set their flag before starting, and handler
 * messages clear it. Removal works the same way: a confirm dialog stores the chosen row in boardB,
 * a worker asks the server to cancel it, and message 9 or 8 reports back.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.talmeria.club.ClubHome;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.jiaye.MyBoardBeanAdapter;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bbs.BoardArticleListIndexActivity;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PullListView calls onRefresh on pull-down and onScrollEnd when the list reaches its end; both
 * are also called directly from this class.
 */
public class MycollectionTaolunArea extends MBaseActivity implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	private PullListView list;

	private LogicProxy logicProxy = new LogicProxy();
	private JSONArray jsonArrayGroup = null;

	/**
	 * Non-null marks that the current load or delete failed. loadData never resets it at start, so
	 * it stays set until message 1 or 7 clears it on the UI thread.
	 */
	private WSError mWSError = null;
	private MyBoardBeanAdapter myArticleAdapter = null;

	private TipsFactory tipsFactory;
	private ProgressDialog progressDialog = null;

	// 判断是否是下拉刷新。
	private boolean isDownRefreshing = false;

	// 用于判断是否是最后一页
	private static final int PAGE_SIZE = 50;
	/**
	 * True once the loaded page is the last by the server's row count, or once a page comes back
	 * empty; onScrollEnd then loads nothing more.
	 */
	private boolean isEnd;
	/**
	 * Page count derived from countRow, rounded up; it stays -1 until a page loads.
	 */
	private int pageTotal = -1;
	private int currentPage = 1;
	/**
	 * Holds currentPage as it was before a refresh or load-more changed it, so messages 1 and 7
	 * can put it back when that load fails.
	 */
	private int preCurrentPage = 1;
	/**
	 * Set while a load-more runs, blocking onRefresh and further scroll-end loads; messages 1, 3
	 * and 7 clear it.
	 */
	private boolean isLoadMore;
	private ImageView titleBack;
	private TextView titleInfo;
	private Button titleRight;
	/**
	 * Set once message 0 has shown the first page; goToLogin chooses the last argument of
	 * myStartActivity from it.
	 */
	private boolean isok = false;
	private boolean isloginagain = false;
	/**
	 * Text for the message 8 dialog, written by the worker thread before it posts the message.
	 */
	private String failDesc = "fail";
	private Thread getTopArticleThread = null;
	/**
	 * Rows bound to the adapter; they are changed only from handler code on the UI thread.
	 */
	private ArrayList<BoardBean> articleListTaolun2;
	private ArrayList<BoardBean> articleListTaolun2More;
	/**
	 * Row chosen by message 4 or 5; the delete worker reads its fav id and message 9 removes it.
	 */
	private BoardBean boardB;

	/**
	 * Runs on the UI thread that created it. Messages 0, 2 and 3 carry a page of rows in obj, and
	 * messages 4 and 5 carry a list position.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// First load: the list starts empty, so appending leaves just this page.
				articleListTaolun2.addAll((ArrayList<BoardBean>) msg.obj);
				if (isEnd) {
					list.addEndFoot();
				} else {
					list.addFoot();
				}
				// Sorting after each merge keeps the whole list ordered by English name, not only
				// each page.
				paixu();
				if (myArticleAdapter == null) {
					createAdapter();
					list.setAdapter(myArticleAdapter);
				} else {

					myArticleAdapter.setData(articleListTaolun2);
					myArticleAdapter.notifyDataSetChanged();
				}
				isok = true;
				if (articleListTaolun2.size() > 0) {
				}

				list.footerLoadfinished();
				list.addFoot();
				break;
			case 1:
				// A failed refresh or load-more restores the page counter, so the next attempt
				// asks for the same page. If no adapter exists yet, an empty list with the end
				// footer is shown.
				currentPage = preCurrentPage;
				if (myArticleAdapter == null) {
					createAdapter();
					list.setAdapter(myArticleAdapter);
					list.addEndFoot();
				}
				if (isDownRefreshing) {
					list.onRefreshComplete();
				}
				isDownRefreshing = false;
				isLoadMore = false;
				// Clearing the error lets the next loadData report success; nothing else resets it
				// on this path.
				mWSError = null;
				break;
			case 2:
				// Refresh: footers are swapped to match isEnd, then all rows are replaced with
				// page 1.
				if (isEnd) {
					list.removeFoot();
					list.addEndFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				list.onRefreshComplete();

				articleListTaolun2.clear();
				articleListTaolun2.addAll((ArrayList<BoardBean>) msg.obj);
				paixu();
				myArticleAdapter.setData(articleListTaolun2);
				myArticleAdapter.notifyDataSetChanged();
				isDownRefreshing = false;
				break;
			case 3:
				// Load-more appends the page; only on the last page is the loading footer replaced
				// by the end footer.
				articleListTaolun2.addAll((ArrayList<BoardBean>) msg.obj);
				if (isEnd) {
					list.addEndFoot();
					list.removeFoot();
				}
				paixu();
				myArticleAdapter.setData(articleListTaolun2);
				myArticleAdapter.notifyDataSetChanged();
				list.onUpRefreshComplete();
				isLoadMore = false;
				list.footerLoadfinished();

				list.addFoot();
				break;
			case 4:
				// The position is taken as an index into articleListTaolun2, the sorted list the
				// adapter was given.
				int position3 = (int) msg.obj;
				boardB = articleListTaolun2.get(position3);
				new AlertDialog.Builder(MycollectionTaolunArea.this)
						.setIcon(R.drawable.title)
						.setTitle("确定要删除该收藏吗？")
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int arg1) {
										// Only the OK button starts the delete, which runs on a
										// worker thread.
										deleteThisArticle();
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();

				break;

			case 5:
				// The tapped row opens its board or club through startdiffrentIntent.
				int position4 = (int) msg.obj;
				boardB = articleListTaolun2.get(position4);
				startdiffrentIntent(boardB);
				break;
			case 7:// 停止刷新
				// Ends the load as message 1 does, so the refresh after logging in again can succeed.
				if (myArticleAdapter == null) {
					createAdapter();
					list.setAdapter(myArticleAdapter);
				}
				currentPage = preCurrentPage;
				list.onRefreshComplete();
				isDownRefreshing = false;
				isLoadMore = false;
				mWSError = null;
				Toast.makeText(MycollectionTaolunArea.this, "用户未登录或超时",
						Toast.LENGTH_SHORT).show();
				break;
			case 8:// 操作失败提示
				// Closes the progress dialog from deleteThisArticle; only the delete worker posts
				// message 8.
				StaticString.closeDialog(progressDialog);
				new AlertDialog.Builder(MycollectionTaolunArea.this)
						.setIcon(R.drawable.title)
						.setTitle(failDesc)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int arg1) {
										dialog.dismiss();
									}
								}).create().show();

				break;

			case 9:// 取消收藏成功，从列表中移除

				StaticString.closeDialog(progressDialog);
				// remove(Object) drops the first row equal to boardB, so later rows shift down by
				// one position and the list stays sorted.
				articleListTaolun2.remove(boardB);
				myArticleAdapter.setData(articleListTaolun2);
				myArticleAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	private boolean isfanhui = false;

	/**
	 * Flag Y opens the board's article list and flag C opens the club home with a Club built from
	 * the row; any other flag does nothing.
	 */
	private void startdiffrentIntent(BoardBean item) {
		if ("Y".equals(item.getBcFlag())) {
			Intent i = new Intent();
			i.setClass(MycollectionTaolunArea.this,
					BoardArticleListIndexActivity.class);
			i.putExtra("boardID", item.getBoardID());
			i.putExtra("boardName", item.getBoardNameCh());
			i.putExtra("boardNameEn", item.getBoardNameEn());
			i.putExtra("postAticleFlag", true);
			StaticString
					.myStartActivity(i, MycollectionTaolunArea.this, false);
		} else if ("C".equals(item.getBcFlag())) {
			Club club = new Club();
			club.setEgName(item.getBoardNameEn());
			club.setCnName(item.getBoardNameCh());
			// The club id is passed as a string, so a board id of 42 becomes "42".
			club.setId(Integer.toString(item.getBoardID()));
			Intent it2 = new Intent();
			it2.putExtra("club", club);
			it2.putExtra("name", club.getEName());
			it2.putExtra("titlebar", club.getCnName());
			it2.putExtra("postAticleFlag", true);
			it2.setClass(MycollectionTaolunArea.this, ClubHome.class);
			MycollectionTaolunArea.this.startActivity(it2);
		}
	}

	/**
	 * The adapter is also given the handler, so it can post messages to this screen.
	 */
	protected void createAdapter() {
		myArticleAdapter = new MyBoardBeanAdapter(this, articleListTaolun2,
				handler);

	}

	/**
	 * Selection sort by lowercase English name. Each pass scans the remaining rows, moves the
	 * smallest into sorted and removes it, so n rows take about n²/2 comparisons. The strict >
	 * keeps the earlier of two equal names first. Example: Beta, alpha, Gamma becomes alpha, Beta,
	 * Gamma.
	 */
	private void paixu() {// 讨论区信息排序。
		ArrayList<BoardBean> sorted = new ArrayList<BoardBean>();
		int size = articleListTaolun2.size();
		for (int i = 0; i < size; i++) {
			BoardBean smallest = articleListTaolun2.get(0);
			for (int j = 0; j < articleListTaolun2.size(); j++) {
				if (smallest.getBoardNameEn()
						.toLowerCase()
						.compareTo(
								articleListTaolun2.get(j).getBoardNameEn()
										.toLowerCase()) > 0) {
					smallest = articleListTaolun2.get(j);
				}
			}

			sorted.add(smallest);
			articleListTaolun2.remove(smallest);
		}
		// The sorted rows are copied back into the same list object that createAdapter passed to
		// the adapter.
		articleListTaolun2.clear();
		articleListTaolun2.addAll(sorted);
	}

	/**
	 * Shows the loading dialog, which loadData dismisses when it ends. The first load starts on a
	 * worker thread only after the list and its listeners exist.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taolunarea);
		setNeedBackGesture(true);
		tipsFactory = TipsFactory.getInstance();
		tipsFactory.showLoadingDialog(this);

		progressDialog = new ProgressDialog(this);

		IntentFilter intentFilter = new IntentFilter();// 用于判断返回刷新
		intentFilter.addAction("cn.abel.action.broadcast");
		this.registerReceiver(new MyBroadcastReciver(), intentFilter);

		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MycollectionTaolunArea.this.finish();
			}
		});
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleInfo.setText("我的讨论区");
		titleRight = (Button) findViewById(R.id.mit_id_title_change_right);
		titleRight.setVisibility(View.GONE);
		list = (PullListView) findViewById(R.id.listview_yimin);
		list.setFadingEdgeLength(0);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);

		// The list must exist before the load thread starts, because the handler appends to it.
		articleListTaolun2 = new ArrayList<BoardBean>();
		getTopArticleThread = new Thread(new getTopArticleRunnable());
		getTopArticleThread.start();
	}

	public void onStart() {
		super.onStart();
	}

	public void onPause() {
		Log.e("", "xxxxxxxxxxxxxxxxx  onPause");

		isfanhui = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onStop() {

		super.onStop();
	}

	/**
	 * Runs on a worker thread and sends the row's fav id to the server. A result of "1" posts
	 * message 9; any other result posts message 8 with the server's exception_desc as its text.
	 */
	private void deleteArticleCollection() {
		try {
			JSONObject result = logicProxy.cancleCollection("1005",
					boardB.getFav_id());
			if ("1".equals(result.optString("result"))) {
				failDesc = "取消收藏成功";
				handler.sendEmptyMessage(9);
			} else {
				failDesc = result.optString("exception_desc");
				handler.sendEmptyMessage(8);

			}
		} catch (ParseException e) {
			e.printStackTrace();
			// The parse failure is wrapped as a WSError, so both catch blocks end in the same
			// dialog.
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
			failDesc = mWSError.getMessage();
			handler.sendEmptyMessage(8);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
			failDesc = mWSError.getMessage();
			handler.sendEmptyMessage(8);
		}
	}

	private void deleteThisArticle() {
		// The dialog is shown first; message 8 or 9 closes it when the worker reports back.
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				deleteArticleCollection();
			}
		}).start();
	}

	protected void goToLogin() {
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		// 103 is the fanhui code that MyBroadcastReciver acts on.
		i.putExtra("fanhui", 103);
		isloginagain = true;
		if (isok) {
			StaticString.myStartActivity(i, this, false);
		} else {
			StaticString.myStartActivity(i, this, true);
		}

	}

	// 用于创建线程加载第一页数据
	class getTopArticleRunnable implements Runnable {
		@Override
		public void run() {
			// Page 1 loads with neither the refresh flag nor the load-more flag set, so its result
			// is posted as message 0.
			loadData(1);
		}
	}

	// 按页加载收藏的讨论区数据
	private void loadData(int pageNum) {

		// A fresh buffer for each call is passed as msg.obj, so a later load never alters rows
		// still waiting in a message.
		articleListTaolun2More = new ArrayList<BoardBean>();
		try {
			JSONObject result = null;
			// The offset is (pageNum - 1) * 50, so page 3 asks for 50 rows starting at row 100.
			result = logicProxy.getConllectionData("1002",
					StaticString.appData.getUserName(), null,
					((pageNum - 1) * PAGE_SIZE) + "", PAGE_SIZE + "");
			// Result "100" goes to message 7 and "1" continues below. Any other result goes to
			// message 1. Both early returns dismiss the loading dialog first.
			if ("100".equals(result.optString("result"))) {
				mWSError = new WSError(result.optString("exception_desc"), WSError.PARSE);
				handler.sendEmptyMessage(7);
				tipsFactory.dismissLoadingDialog();
				return;
			} else if (!"1".equals(result.optString("result"))) {
				mWSError = new WSError(result.optString("exception_desc"), WSError.PARSE);
				handler.sendEmptyMessage(1);
				tipsFactory.dismissLoadingDialog();
				return;
			}
			// getString throws JSONException when data is missing, which also ends in message 1.
			String jsonStrGroup = result.getString("data");
			Log.e("taolunqu---------------->", jsonStrGroup);
			if (jsonStrGroup.equals("")) {
				// The thrown NO_DATA error is caught below and ends in message 1.
				throw new WSError("NO DATA", WSError.NO_DATA);
			} else {
				jsonArrayGroup = new JSONArray(jsonStrGroup);

				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					BoardBean articleB = new BoardBean();
					JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
					articleB.setBoardID(jsonObject.optInt("boardId"));
					articleB.setBoardImgUrl(jsonObject.optString("boardimg"));
					articleB.setBoardNameCh(jsonObject.optString("cnName"));
					articleB.setBoardNameEn(jsonObject.optString("name"));
					// 几篇主题：
					articleB.setThemeNum(jsonObject.optInt("TOTAL"));
					// 在线人数
					articleB.setOnLineNum(jsonObject.optInt("currentOnline"));
					// 版主
					articleB.setModerators(jsonObject.optString("bm"));
					articleB.setFav_id(jsonObject.optString("favId"));
					articleB.setBcFlag(jsonObject.optString("bcFlag"));// Y代表讨论区，C代表俱乐部。
					articleListTaolun2More.add(articleB);
				}
				Log.e("taolun---------------->", jsonStrGroup);
				// countRow is the total number of rows, and pages are rounded up: 120 rows give 3
				// pages and 100 rows give 2.
				String datapageinfo = result.getString("countRow");
				int total = Integer.parseInt(datapageinfo);
				if (total % PAGE_SIZE == 0) {
					pageTotal = total / PAGE_SIZE;
				} else {
					pageTotal = total / PAGE_SIZE + 1;
				}
				// Compares with the currentPage field, which the caller set before starting this
				// thread; with 3 pages in total and currentPage 3, isEnd becomes true.
				if (pageTotal == currentPage) {
					isEnd = true;
				} else {
					isEnd = false;
				}
				// An empty page also ends paging, even if the row count says more remain.
				if (articleListTaolun2More.size() == 0) {
					isEnd = true;
				}
			}
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		} catch (org.apache.http.ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		}

		// Refresh replaces the list and load-more appends to it. The first load also appends,
		// because the list starts empty. Each hands its rows to the UI thread, which puts them
		// into the list.
		if (mWSError == null) {
			if (isDownRefreshing) {
				handler.obtainMessage(2, articleListTaolun2More).sendToTarget();
			} else if (isLoadMore) {
				handler.obtainMessage(3, articleListTaolun2More).sendToTarget();
			} else {
				handler.obtainMessage(0, articleListTaolun2More).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(1);
		}

		tipsFactory.dismissLoadingDialog();
	}

	/**
	 * For return code 103, an extra aaaa of 0 closes the screen and any other value refreshes the
	 * list; other codes are only logged.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				int fanhui = intent.getIntExtra("fanhui", 0);

				int loggedIn = intent.getIntExtra("aaaa", 0);
				if (fanhui == 103) {
					if (loggedIn == 0) {
						Log.e("", "resultcode fanhui" + fanhui);
						MycollectionTaolunArea.this.finish();
					} else {
						MycollectionTaolunArea.this.onRefresh();
					}
				}
				Log.e("", "resultcode " + fanhui);
			}
		}
	}

	/**
	 * A load-more starts only when no refresh, no other load-more and no end is in effect. The
	 * page number is raised first, so loadData and isEnd both use the new number.
	 */
	@Override
	public void onScrollEnd() {

		if (isDownRefreshing) {
			return;
		} else if (isEnd) {// 当是最后一页时，抬起刷新无动作

			return;
		} else if (isLoadMore) {

			return;
		} else {
			isLoadMore = true;

			preCurrentPage = currentPage;
			currentPage++;
			if (list.isBottomLoading) {

				// The page loads on a worker thread, not on the UI thread that calls onScrollEnd.
				new Thread(new Runnable() {
					public void run() {
						loadData(currentPage);// 上拉刷新得数据
					}
				}).start();
			}

			// A footer tap loads as the end of the list does: the next page, or again the page that
			// failed, whose step message 1 undid.
			list.footerView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list.footerIsLoading();
					onScrollEnd();
				}
			});
		}
	}

	/**
	 * Ignored while any load runs. Otherwise it reloads page 1 and keeps the old page in
	 * preCurrentPage, so message 1 can restore it if the refresh fails.
	 */
	@Override
	public void onRefresh() {// 下拉刷新，刷新数据。
		if (isLoadMore)
			return;
		if (isDownRefreshing)
			return;
		else {
			preCurrentPage = currentPage;
			currentPage = 1;
			isDownRefreshing = true;
			new Thread(new Runnable() {
				public void run() {
					loadData(currentPage);
				}
			}).start();
		}
	}

}

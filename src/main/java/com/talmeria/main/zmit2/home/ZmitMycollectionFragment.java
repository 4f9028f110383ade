/*
 * Shows the user's collected articles in a pull-to-refresh list, fetched in pages of 50 from
 * LogicProxy. Each fetch runs on a new thread in loadData, which parses the JSON into ArticleBean
 * rows and posts them to the main-thread handler. The message code is picked from the flags
 * isDownRefreshing and isLoadMore, which onRefresh and onScrollEnd set before they start a load.
 * The handler then merges or replaces rows in articleListNews and adjusts the list footer. The
 * handler also takes row positions for opening or deleting a collection, and a broadcast receiver
 * registered in onCreate reacts to a login return value of 104.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.jiaye.MyArticlexAdapter;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.news.BeautyPicsContent;
import com.talmeria.main.zmit2.news.NewsContentActivity;
import com.talmeria.main.zmit2.news.NewsJokeContent;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the list's refresh and scroll-end listener in onCreateView; both callbacks only
 * start a background load, and the handler applies the result.
 */
public class ZmitMycollectionFragment extends Fragment implements
		PullListView.OnRefreshListener, com.talmeria.comm.PullListView.OnScrollEndListener {

	private View view;
	private PullListView list;// 首闻文章列表数据
	/**
	 * Used from worker threads only, by loadData and deleteArticleCollection.
	 */
	private LogicProxy logicProxy = new LogicProxy();
	private JSONArray jsonArrayGroup = null;// 首闻anb/新闻文章列表model
	/**
	 * Set on a worker thread before code 1 or 7 is sent; loadData treats any non-null value after
	 * parsing as failure, so cases 1 and 7 reset it to null once reported.
	 */
	private WSError mWSError = null;// 错误处理
	private MyArticlexAdapter myArticleAdapter = null;
	/**
	 * The first list is rebuilt by every loadData call and handed over as msg.obj; the second is
	 * the displayed list, created in onCreateView and changed only by the handler.
	 */
	private ArrayList<ArticleBean> articleListNewsMore, articleListNews;
	private static final int PAGE_SIZE = 50;// 一次加载文章数
	private int pageTotal = -1;// 文章总页数
	/**
	 * preCurrentPage keeps the page to go back to when a load fails (cases 1 and 7).
	 */
	private int currentPage = 1, preCurrentPage = 1;// 当前页,后退页1
	/**
	 * Set by loadData when pageTotal equals currentPage; while true, onScrollEnd starts no load.
	 */
	private boolean isEnd;// 是否是最后一页
	/**
	 * Set by onScrollEnd and cleared by cases 1, 3 and 7; while true, a successful load is sent as
	 * code 3.
	 */
	private boolean isLoadMore;
	/**
	 * Written on a worker thread, then shown by case 8 as the dialog title.
	 */
	private String failDesc = "";
	private Thread getTopArticleThread = null;// 加载首页news/anb子线程
	/**
	 * The row picked by the latest code 4 or 5; deleteThisArticle copies it before starting its
	 * thread.
	 */
	private ArticleBean articleB;
	/**
	 * Set by onRefresh; while true, a successful load is sent as code 2. Cases 1, 2 and 7 clear
	 * it.
	 */
	private boolean isDownRefreshing = false;// 是否在刷新

	/**
	 * Created in onCreate, so onCreate must run before onCreateView calls show on it.
	 */
	private LoadingData loadingData = null;

	/**
	 * Message codes: 0 is the first load, 1 is a load error, 2 is a pull-down refresh, 3 is
	 * load-more, 4 asks to delete the row at msg.obj, 5 opens the row at msg.obj, 7 is not logged
	 * in, 8 shows failDesc, and 9 removes the item in msg.obj after its cancel succeeds.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				Log.e("msg", "case ----------0");
				StaticString.closeLoading(loadingData);
				// First load appends to the still-empty list; a refresh (case 2) clears it first
				// instead.
				articleListNews.addAll((ArrayList<ArticleBean>) msg.obj);

				if (isEnd) {
					list.addEndFoot();
				} else {
					list.addFoot();
				}
				// The adapter is created lazily on the first result, so later results only swap
				// its data.
				if (myArticleAdapter == null) {
					createAdapter();
					list.setAdapter(myArticleAdapter);
				} else {
					myArticleAdapter.setData(articleListNews);
					myArticleAdapter.notifyDataSetChanged();
				}
				// Records that a first load succeeded; goToLogin passes this choice on to
				// myStartActivity.
				isok = true;
				list.footerLoadfinished();
				list.addFoot();
				break;

			case 1:
				Log.e("msg", "case ----------1");
				// Undoes the page change from onScrollEnd or onRefresh, so the next scroll asks
				// for the same page again: currentPage 2 becomes 3, the load fails, and it goes
				// back to 2.
				currentPage = preCurrentPage;
				// Even when the first load fails, the list still gets an adapter and an end
				// footer.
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
				StaticString.closeLoading(loadingData);
				// The tip is read before mWSError is cleared on the next line.
				Toast.makeText(getActivity(),
						mWSError.getTip(getActivity()), Toast.LENGTH_LONG)
						.show();
				mWSError = null;
				break;

			case 2:
				Log.e("msg", "case ----------2");
				if (isEnd) {
					list.removeFoot();
					list.addEndFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				list.onRefreshComplete();
				// A refresh reloads page 1, so old rows are replaced rather than appended.
				articleListNews.clear();
				articleListNews.addAll((ArrayList<ArticleBean>) msg.obj);
				myArticleAdapter.setData(articleListNews);
				myArticleAdapter.notifyDataSetChanged();
				isDownRefreshing = false;
				break;
			case 3:
				Log.e("msg", "case ----------3");
				// A load-more that reached the last page swaps the loading footer for the end
				// footer.
				if (isEnd) {
					list.addEndFoot();
					list.removeFoot();
				}

				articleListNews.addAll((ArrayList<ArticleBean>) msg.obj);
				myArticleAdapter.setData(articleListNews);
				myArticleAdapter.notifyDataSetChanged();
				list.onUpRefreshComplete();
				isLoadMore = false;
				list.footerLoadfinished();
				list.addFoot();
				// 更新Adapter数据，并且刷新Adapter
				break;

			case 4:
				// msg.obj holds an Integer index into articleListNews.
				int position = (Integer) msg.obj;
				articleB = articleListNews.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity()).setIcon(R.drawable.title).setTitle(
						"确定要删除该收藏吗？");
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								// Starts the cancel on a worker thread; the result comes back as
								// code 9 or 8.
								deleteThisArticle();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;

			case 5:
				int position1 = (Integer) msg.obj;
				articleB = articleListNews.get(position1);
				// A row whose group id and article id are both "-1" only shows a dialog and opens
				// nothing.
				if ("-1".equals(articleB.getGroupId())
						&& "-1".equals(articleB.getArticleId())) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							getActivity()).setIcon(R.drawable.title).setTitle(
							"这篇文章不存在");
					builder1.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							});
					builder1.create().show();
				} else {
					// Board "603" opens BeautyPicsContent with a bundle and board "601" opens
					// NewsJokeContent, both with request code 100 and flag "2"; every other board
					// opens NewsContentActivity through StaticString.myStartActivity.
					if (articleB.getBoardId().equals("603")) {
						Intent i = new Intent();
						Bundle bundle = new Bundle();
						ArrayList list = new ArrayList<ArticleBean>();
						list.add(articleListNews);
						bundle.putString("title", articleB.getTitle());
						bundle.putParcelableArrayList("list", list);
						bundle.putString("boardId", articleB.getBoardId());
						bundle.putString("articleId", articleB.getArticleId());
						bundle.putString("groupId", articleB.getGroupId());
						bundle.putString("flag", "2");

						i.putExtras(bundle);
						i.setClass(getActivity(), BeautyPicsContent.class);
						startActivityForResult(i, 100);

					} else if (articleB.getBoardId().equals("601")) {

						Intent i = new Intent();
						i.setClass(getActivity(), NewsJokeContent.class);
						i.putExtra("boardId", articleB.getBoardId());
						i.putExtra("articleId", articleB.getArticleId());
						i.putExtra("groupId", articleB.getGroupId());
						i.putExtra("flag", "2");
						startActivityForResult(i, 100);
					} else {
						Intent i = new Intent();
						i.setClass(getActivity(), NewsContentActivity.class);
						i.putExtra("boardId", articleB.getBoardId());
						i.putExtra("articleId", articleB.getArticleId());
						i.putExtra("groupId", articleB.getGroupId());
						StaticString.myStartActivity(i, getActivity(), false);
					}
				}

				break;

			case 7:
				// Not logged in: resets the same state as case 1, but shows a fixed toast instead
				// of the error tip.
				if (myArticleAdapter == null) {
					createAdapter();
					list.setAdapter(myArticleAdapter);
				}
				StaticString.closeLoading(loadingData);
				mWSError = null;
				list.onRefreshComplete();
				Log.e("msg12", "zoule");
				isDownRefreshing = false;
				currentPage = preCurrentPage;
				isLoadMore = false;
				Toast.makeText(getActivity(), "用户未登录或超时", Toast.LENGTH_SHORT)
						.show();

				break;
			case 8:

				StaticString.closeLoading(loadingData);
				AlertDialog.Builder failBuilder = new AlertDialog.Builder(
						getActivity()).setIcon(R.drawable.title).setTitle(
						failDesc);
				failBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						});
				failBuilder.create().show();

				break;
			case 9:
				StaticString.closeLoading(loadingData);
				// This removes the item whose cancel was sent, passed in obj, even if another row
				// set articleB since. The server cancel has already returned "1".
				articleListNews.remove(msg.obj);
				myArticleAdapter.setData(articleListNews);
				myArticleAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * The adapter gets the live articleListNews list and this handler.
	 */
	protected void createAdapter() {
		myArticleAdapter = new MyArticlexAdapter(getActivity(), articleListNews,
				handler);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadingData = new LoadingData(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		reciver = new MyBroadcastReciver();
		// Registered on the host activity; onDestroy unregisters it from the same activity.
		getActivity().registerReceiver(reciver, intentFilter);

	}

	protected void goToLogin() {
		Intent i = new Intent();
		i.setClass(getActivity(), JiaYeActivity.class);
		// fanhui 104 is the value that MyBroadcastReciver acts on.
		i.putExtra("postcontent", 12345);
		i.putExtra("fanhui", 104);
		isloginagain = true;
		if (isok) {
			StaticString.myStartActivity(i, getActivity(), false);
		} else {
			StaticString.myStartActivity(i, getActivity(), true);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached, so a recreated view keeps its rows and does not repeat the
		// first load.
		if (view != null) {
			return view;
		}
		view = inflater.inflate(R.layout.zmit_yimin_article_layout, null);

		list = (PullListView) view.findViewById(R.id.listview_yimin);

		list.setFadingEdgeLength(0);

		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		// Created before the first load starts, because every handler case that adds rows writes
		// into this list.
		articleListNews = new ArrayList<ArticleBean>();
		loadingData.show();
		// Neither flag is set yet, so this first page arrives as code 0.
		getTopArticleThread = new Thread(new getTopArticleRunnable());
		getTopArticleThread.start();

		return view;
	}

	@Override
	public void onStart() {
		Log.e("", "xxxxxxxxxxxxxxxxx  onstart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e("", "xxxxxxxxxxxxxxxxx  onStop");
		super.onStop();
	}

	@Override
	public void onPause() {
		Log.e("", "xxxxxxxxxxxxxxxxx  onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e("", "xxxxxxxxxxxxxxxxx  onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.e("", "xxxxxxxxxxxxxxxxx  onDestroy");
		super.onDestroy();

		getActivity().unregisterReceiver(reciver);
	}

	private void deleteArticleCollection(ArticleBean article) {
		try {
			// A result of "1" sends code 9 with the article itself; any other result, or an
			// exception, sets failDesc and sends code 8.
			JSONObject result = logicProxy.cancleCollection("1004",
					article.getFavId());
			if ("1".equals(result.optString("result"))) {
				failDesc = "取消收藏成功";
				handler.sendMessage(handler.obtainMessage(9, article));
			} else {
				failDesc = result.optString("exception_desc");
				handler.sendEmptyMessage(8);
			}

		} catch (ParseException e) {
			e.printStackTrace();
			failDesc = e.getMessage();
			handler.sendEmptyMessage(8);

		} catch (WSError e) {
			e.printStackTrace();
			failDesc = e.getMessage();
			handler.sendEmptyMessage(8);
		}

	}

	private void deleteThisArticle() {
		loadingData.show();
		// The final local pins the row chosen now, so a later row tap that changes articleB cannot
		// change which collection is cancelled.
		final ArticleBean article = articleB;
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteArticleCollection(article);
			}
		}).start();
	}

	class getTopArticleRunnable implements Runnable {
		@Override
		public void run() {
			// Always page 1, independent of currentPage.
			loadData(1);
		}
	}

	/** Loads currentPage on a new thread; loadData reports to the handler. */
	private void loadCurrentPage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// currentPage is read when the thread runs, after onScrollEnd or onRefresh has
				// updated it.
				loadData(currentPage);
			}
		}).start();
	}

	private void loadData(int pageNum) {
		// A fresh list per call, because the previous one was handed to the handler as msg.obj.
		articleListNewsMore = new ArrayList<ArticleBean>();
		try {
			// The offset is (pageNum - 1) * 50; for page 3 the request sends "100" as the start
			// and "50" as the count.
			JSONObject result = logicProxy.getConllectionData("1010",
					StaticString.appData.getUserName(), "11",
					(pageNum - 1) * PAGE_SIZE + "", PAGE_SIZE + "");

			// Result "100" sends code 7 and any other non-"1" result sends code 1; both return
			// early and skip the dispatch at the end.
			if ("100".equals(result.optString("result"))) {
				mWSError = new WSError(result.optString("exception_desc"), WSError.PARSE);
				handler.sendEmptyMessage(7);
				return;
			}
			if (!"1".equals(result.optString("result"))) {
				mWSError = new WSError(result.optString("exception_desc"), WSError.PARSE);
				handler.sendEmptyMessage(1);
				return;
			}
			String dataString = result.getString("data");
			Log.e("---------------->", dataString);
			// A data field holding the text "null" is reported as NO_DATA, which becomes code 1.
			if ("null".equals(dataString)) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				ArticleBean articleB = new ArticleBean();
				Log.e("---------------->", "1");
				JSONObject o = (JSONObject) jsonArrayGroup.get(i);
				articleB.setBoardId(o.optString("boardId"));
				articleB.setGroupId(o.optString("groupid"));
				articleB.setArticleId(o.optString("articleId"));
				articleB.setTitle(o.optString("title"));
				articleB.setComeFrom(o.optString("source"));
				articleB.setBoardName(o.optString("boardEnName"));
				articleB.setBoardNameEn(o.optString("boardName"));
				articleB.setPostTime(o.optString("posttime"));
				articleB.setBoardIconUrl(o.optString("boardicon"));
				articleB.setFavId(o.optString("favId"));
				articleB.setWriter(StaticString.appData.getUserName());
				articleB.setReplyAndReading(o.optString("total_reply") + "/"
						+ o.optString("read_num"));
				// Only rows of type 11 are kept, so a page can hold fewer than 50 rows.
				int type = o.optInt("type");
				Log.e("---------------->", "11");
				if (type == 11) {
					articleListNewsMore.add(articleB);
				}
			}

			String datapageinfo = result.getString("countRow");

			int total = Integer.parseInt(datapageinfo);

			// Rounds up: countRow 120 gives 120 / 50 + 1 = 3 pages, while countRow 100 gives
			// exactly 2.
			if (total % PAGE_SIZE == 0) {
				pageTotal = (total) / PAGE_SIZE;
			} else {
				pageTotal = (total) / PAGE_SIZE + 1;
			}

			// Compares against the currentPage field: with 3 pages, isEnd becomes true once
			// currentPage is 3.
			if (pageTotal == currentPage) {
				isEnd = true;
			} else {
				isEnd = false;
			}
			// A page whose rows were all filtered out is reported as NO_DATA, which becomes code
			// 1.
			if (articleListNewsMore.size() == 0) {
				throw new WSError("没有数据", WSError.NO_DATA);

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

		// Refresh takes precedence over load-more; with neither flag set, the result counts as a
		// first load.
		if (mWSError == null) {
			if (isDownRefreshing) {
				handler.obtainMessage(2, articleListNewsMore).sendToTarget();
			} else if (isLoadMore) {
				handler.obtainMessage(3, articleListNewsMore).sendToTarget();
			} else {
				handler.obtainMessage(0, articleListNewsMore).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(1);
		}

	}

	@Override
	public void onScrollEnd() {
		// Allows only one load at a time, and none past the last page.
		if (!isDownRefreshing && !isEnd && !isLoadMore) {
			isLoadMore = true;
			// Saves the page before stepping forward, so cases 1 and 7 can restore it.
			preCurrentPage = currentPage;
			currentPage++;

			// Loads right away only while list.isBottomLoading is true; otherwise the footer click
			// set below starts the same load.
			if (list.isBottomLoading) {
				loadCurrentPage();
			}

			list.footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Toast.makeText(getActivity(), "click", Toast.LENGTH_SHORT);

					list.footerIsLoading();
					loadCurrentPage();
				}
			});

		}
	}

	@Override
	public void onRefresh() {
		// Ignored while any load is running; otherwise restarts at page 1 and keeps the old page
		// in case it fails.
		if (!isLoadMore && !isDownRefreshing) {
			preCurrentPage = currentPage;
			currentPage = 1;
			isDownRefreshing = true;
			loadCurrentPage();
		}
	}

	private boolean isloginagain = false;

	private boolean isok = false;

	private MyBroadcastReciver reciver;

	/**
	 * Reacts only to fanhui 104: an "aaaa" extra of 0 (or missing) finishes the host activity, and
	 * any other value triggers onRefresh. Other fanhui values are only logged.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				int fanhui = intent.getIntExtra("fanhui", 0);
				int loggedIn = intent.getIntExtra("aaaa", 0);

				if (fanhui == 104) {
					if (loggedIn == 0) {
						Log.e("", "resultcode fanhui" + fanhui);
						getActivity().finish();
					}
					else{ 
						// Does nothing if a load is already running, because onRefresh checks both
						// flags first.
						onRefresh();
					}
				}
				Log.e("", "resultcode " + fanhui);
			}

		}

	}

}

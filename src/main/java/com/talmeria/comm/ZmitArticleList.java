/*
 * Shows one board's article list in a pull-to-refresh list, loading 100 articles per page through
 * LogicProxy on an AsyncTask. onCreate reads the board id from the intent extras and starts the
 * first load behind a progress dialog. Pulling down reloads page 1, and scrolling to the end
 * appends the next page. The isDownRefreshing and isLoadMore flags tell the shared task which of
 * these three modes it is in. The task parses the JSON into ArticleBean items in the background
 * and merges them into lawArticleList and the adapter on the main thread, while mHandler turns
 * adapter taps and the posting-permission result into navigation or dialogs.
 */
package com.talmeria.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.jiaye.Person;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.news.NewsContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitArticleList extends MBaseActivity implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {

	private int onLineFriend;
	private ArrayList<Integer> board_id = null,
	group_id = null;
	/**
	 * currentPage is 1-based. pageTotal stays -1 until a response with articleCount has been
	 * parsed.
	 */
	private int currentPage = 1, pageTotal = -1;
	private String title = null;
	private Button postAticle = null;
	private Intent intent = null;
	private Bundle bundle = null;
	/**
	 * Reassigned on every successful load, so it only ever holds the most recent page's raw array.
	 */
	private JSONArray jsonArray = null;
	private LinkedList<String> article_title = null, article_info = null,
			author = null;
	/**
	 * lawArticleList is what the adapter shows. lawArticleListMore holds only the page just
	 * fetched and is merged in onPostExecute.
	 */
	private ArrayList<ArticleBean> lawArticleList = null,
			lawArticleListMore = null;
	private ZmitArticleListAdapter adapter;
	private ProcessDataInBack doBack = null;
	private LogicProxy lc = new LogicProxy();
	private int onlineNum, totalArticle, onLineNum, articleTotal, boardId;
	/**
	 * failesc is written by gotoPost on a worker thread and read by the handler's message 8
	 * dialog.
	 */
	private String boardName = null, boardAuthor = null, failesc = null;
	private Button mRefresh;
	private ViewHolder holder = null;
	private boolean flag = false;
	private ImageView titleBack;
	private PullListView listView = null;
	private DisplayMetrics dm = null;
	/**
	 * Set on the background thread when a load or permission request fails, then read and cleared
	 * on the main thread, so a non-null value marks the last request as failed.
	 */
	private WSError mWSError = null;
	/**
	 * The page to return to when a load fails. Every navigation method saves currentPage here
	 * before changing it.
	 */
	private int preCurrentPage = 1;
	/**
	 * These flags select the load mode. They must be set before a ProcessDataInBack is
	 * constructed, since its constructor and onPreExecute decide from them whether to create and
	 * show the progress dialog.
	 */
	private boolean isDownRefreshing = false;
	private boolean isLoadMore = false;
	private boolean isEnd = false;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zmit_listarticlemore);

		// Must run first: it fills bundle and boardId, which the title text below and the first
		// load depend on.
		getBundleDate();

		findViews();
		final TextView tView = (TextView) this
				.findViewById(R.id.mit_id_title_change_info);
		tView.setText(bundle.getString("titlebar"));

		lawArticleList = new ArrayList<ArticleBean>();
		doBack = new ProcessDataInBack(this);

		// The task's onPostExecute runs on the main thread only after onCreate returns, so
		// mHandler is already assigned when it is passed to the new adapter.
		doBack.execute(currentPage);
		// A relaunch from onActivityResult passes deleteok, so the confirmation dialog appears
		// over the reloaded list.
		if (bundle.getBoolean("deleteok")) {
			showDialogdelete();
		}
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages can arrive after the user has left the screen, and showing a dialog for
				// a finishing activity is skipped.
				if (!ZmitArticleList.this.isFinishing()) {
					switch (msg.what) {
					case 0:
						// Message 0 shows an error dialog whose button closes the whole screen.
						new AlertDialog.Builder(ZmitArticleList.this)
								.setTitle("错误")
								.setMessage("获取列表或者网络连接失败")
								.setPositiveButton(
										getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												ZmitArticleList.this.finish();
											}
										}).show();
						break;
					case 8:
						new AlertDialog.Builder(ZmitArticleList.this)
								.setIcon(R.drawable.title)
								.setTitle("发文")
								.setMessage(failesc)
								.setPositiveButton(
										getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}

										}).show();
						break;
					// Message 9 is sent by gotoPost when the server allows posting. It opens the
					// post editor for this board only, with request code 1.
					case 9:
						StaticString.POST_FLAG = 1;
						Intent postArticle = new Intent();
						ArrayList<Integer> postBoard = new ArrayList<Integer>();
						postBoard.add(boardId);
						postArticle.putExtra("boardID", postBoard);
						postArticle.putExtra("name",
								bundle.getString("titlebar"));
						postArticle.setClass(ZmitArticleList.this,
								com.talmeria.club.ClubPostArticle.class);
						ZmitArticleList.this
								.startActivityForResult(postArticle, 1);
						break;

					// The adapter sends the tapped row position in msg.obj. It indexes
					// lawArticleList, so the adapter and this list must hold the same items.
					case ZmitArticleListAdapter.MSG_OPEN:
						int position = (Integer) msg.obj;
						Boolean isLaw = false;
						ArticleBean articleB = lawArticleList.get(position);
						Intent showContent = new Intent();
						isLaw = bundle.getBoolean("isLawBoard");
						showContent.putExtra("boardId", articleB.getBoardId());
						showContent.putExtra("groupId", articleB.getGroupId());
						showContent.putExtra("articleId",
								articleB.getArticleId());
						showContent.putExtra("yimin", true);
						showContent.setClass(ZmitArticleList.this,
								NewsContentActivity.class);
						ZmitArticleList.this.startActivityForResult(
								showContent, 3);
						break;
					}
				}
			}
		};
	}

	/**
	 * One instance per load, as an AsyncTask can run only once. Every navigation method builds a
	 * new one and passes the 1-based page number.
	 */
	private class ProcessDataInBack extends
			AsyncTask<Integer, Integer, Void> {

		private ProgressDialog pd;
		private Activity activity;
		private Context context;

		public ProcessDataInBack(Activity ac) {
			this.activity = ac;
			this.context = this.activity;
			article_title = new LinkedList<String>();
			article_info = new LinkedList<String>();
			// The dialog is created only for a plain load, because refresh and load-more show
			// progress in the list's own header and footer.
			if (!isDownRefreshing && !isLoadMore) {
				pd = new ProgressDialog(context);
			}

		}

		@Override
		protected Void doInBackground(Integer... params) {
			// These collections are replaced on every run, so nothing carries over from an earlier
			// page.
			author = new LinkedList<String>();
			lawArticleListMore = new ArrayList<ArticleBean>();
			// Converts the page number to a 1-based start index with 100 items per page, e.g. page
			// 3 gives (3 - 1) * 100 + 1 = 201.
			int start_pos = (params[0] - 1) * 100 + 1;
			try {
				board_id = new ArrayList<Integer>();
				group_id = new ArrayList<Integer>();
				JSONObject result = lc.requestArticleListByBoard(boardId,
						start_pos, 100, 1);
				Log.e("", "wenzhangliebiao  " + result.toString());
				String resultStr = result.getString("result");
				// Only a result of "1" produces items. Any other value leaves lawArticleListMore
				// empty without setting mWSError, so onPostExecute treats it as a successful empty
				// page.
				if ("1".equals(resultStr)) {
					String dataString = result.getString("data");
					jsonArray = new JSONArray(dataString);
					for (int i = 0; i < jsonArray.length(); i++) {
						ArticleBean articleB = new ArticleBean();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						articleB.setBoardId(jsonObject.optInt("boardID") + "");
						articleB.setGroupId(jsonObject.optInt("groupID") + "");
						articleB.setWriter(jsonObject.optString("author"));
						articleB.setReadingNum(jsonObject.optInt("readnum")
								+ "");
						articleB.setPostTime(jsonObject.optString("postTime"));
						articleB.setTitle(jsonObject.optString("title"));
						articleB.setBoardIconUrl(jsonObject
								.optString("headimgURL"));
						articleB.setArticleId(jsonObject.optInt("articleID")
								+ "");
						articleB.setBoardName(jsonObject
								.optString("BoardsName"));
						articleB.setBoardNameEn(jsonObject
								.optString("BoardsEngName"));
						lawArticleListMore.add(articleB);
					}
					articleTotal = result.getInt("articleCount");
					// Rounds up to whole pages: 250 articles give 250 / 100 + 1 = 3 pages, while
					// 200 give exactly 2. With 0 articles pageTotal is 0, so page 1 never equals
					// it and isEnd stays false.
					if (articleTotal % 100 == 0) {
						pageTotal = articleTotal / 100;
					} else {
						pageTotal = articleTotal / 100 + 1;
					}
					// isEnd drives the end-of-list footer and stops onScrollEnd from requesting
					// more pages.
					if (pageTotal == currentPage) {
						isEnd = true;
					} else {
						isEnd = false;
					}
				}
			} catch (JSONException e) {
				// JSON and parse failures become WSError.PARSE, so onPostExecute reports every
				// failure through the same toast path.
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			} catch (ParseException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			} catch (WSError e) {
				e.printStackTrace();
				mWSError = e;
			}
			return null;
		}

		/**
		 * Builds a header view showing the board name, counts and a clickable name per entry in
		 * author, wrapped across rows sized to the screen width.
		 */
		private void setContentTitle() {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.board_title, null);

			holder.board_title = (TextView) view.findViewById(R.id.title);
			holder.board_name = (TextView) view.findViewById(R.id.board_name);
			holder.board_author = (TextView) view
					.findViewById(R.id.board_author);
			holder.online_num = (TextView) view.findViewById(R.id.online_num);
			holder.total_article_num = (TextView) view
					.findViewById(R.id.article_num);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);

			holder.board_name.setText(boardName);

			int count = 0;
			float density = getResources().getDisplayMetrics().density;
			int flage_loc = 0, k = 0;
			// A single name goes straight into the first row, with no width check.
			if (author.size() == 1) {
				TextView textView = new TextView(ZmitArticleList.this);
				setLayoutOne(layout, textView, 0, flage_loc);
				LinearLayout layout1 = (LinearLayout) view
						.findViewById(R.id.layout1);

			} else {
				String nameString = "";
				for (int i = 0; i < author.size(); i++) {
					nameString += author.get(i) + " \t";
					TextView textView = new TextView(ZmitArticleList.this);
					textView.setTextSize(16);
					textView.setText(author.get(i) + " \t");
					Paint paint = textView.getPaint();
					// Measures the label prefix plus every name placed on the current row, plus 5
					// pixels per name already placed, against the screen width minus 10 pixels.
					float floatwidth = paint.measureText("版    主：" + nameString)
							+ k * 5;
					k++;
					layout.requestLayout();
					Log.e("", "floatwidth " + floatwidth + "k  " + k);
					float scr = dm.widthPixels - 10;
					Log.e("", "floatwidth " + scr);
					if (floatwidth <= scr) {
						setLayoutOne(layout, textView, i, flage_loc);
					} else {
						// row is full: move on to the next row layout and retry this name there
						k = 0;
						nameString = "";
						// The next row starts at name i. flage_loc makes setLayoutOne place that
						// name at child index 1, and i - 1 makes the loop measure the same name
						// again on the new row.
						flage_loc = i;
						count += 1;
						i = i - 1;
						// Each break moves to the next row layout in turn. After the fourth break,
						// count matches no case, so later names keep going into layout4.
						switch (count) {
						case 1:
							layout = (LinearLayout) view.findViewById(R.id.layout1);
							break;
						case 2:
							layout = (LinearLayout) view.findViewById(R.id.layout2);
							break;
						case 3:
							layout = (LinearLayout) view.findViewById(R.id.layout3);
							break;
						case 4:
							layout = (LinearLayout) view.findViewById(R.id.layout4);
							break;
						}
						TextView textView1 = new TextView(
								ZmitArticleList.this);
						textView1.setText("版    主：");
						// An invisible copy of the label takes the same width on each continuation
						// row, so its names line up under the first row's names.
						textView1.setVisibility(View.INVISIBLE);
						textView1.setPadding(5, 0, 0, 0); // 整体偏值

						textView1.setTextSize(16);
						LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layout.addView(textView1, 0, layout1);

					}
				}
			}

			holder.online_num.setText("在线人数：" + onlineNum);
			holder.total_article_num.setText("主题总数：" + totalArticle);
			listView.addHeaderView(view);
		}

		private void setLayoutOne(LinearLayout layout, TextView textView,
				final int i, int flage_loc) {
			textView.setText(author.get(i) + " \t");
			textView.setTextSize(16);
			textView.setTextColor(Color.BLUE);
			LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Index 0 of every row holds the label or its invisible copy, so names start at index
			// 1. On a continued row, i - flage_loc + 1 is the name's position within that row,
			// e.g. the first name after a break at i = 3 goes to index 1.
			if (flage_loc != 0) {
				layout.addView(textView, i - flage_loc + 1, layout1);
			} else {
				layout.addView(textView, i + 1, layout1);
			}
			// i is final so each click listener keeps the index of its own name.
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toPersonInfo(author.get(i));

				}
			});
		}

		private void toPersonInfo(String author_name) {
			Intent intent = new Intent();
			intent.putExtra("name", bundle.getString("titlebar"));
			intent.putExtra("username", author_name);
			intent.setClass(ZmitArticleList.this, Person.class);
			StaticString.myStartActivity(intent, ZmitArticleList.this, false);

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!ZmitArticleList.this.isFinishing()) {
				if (mWSError == null) {
					// Refresh replaces the whole list with page 1 and swaps the footer to match
					// isEnd, since a refresh can change whether more pages exist.
					if (isDownRefreshing) {
						lawArticleList.clear();
						lawArticleList.addAll(lawArticleListMore);
						if (isEnd) {
							listView.removeFoot();
							listView.addEndFoot();
						} else {
							listView.removeEndFoot();
							listView.addFoot();
						}
						adapter.setData(lawArticleList);
						adapter.notifyDataSetChanged();
					} else if (isLoadMore) {
						lawArticleList.addAll(lawArticleListMore);
						if (isEnd) {
							listView.addEndFoot();
							listView.removeFoot();
						}
						adapter.setData(lawArticleList);
						adapter.notifyDataSetChanged();
					} else {
						if (isEnd) {
							listView.addEndFoot();
						}
						lawArticleList.addAll(lawArticleListMore);
						adapter = new ZmitArticleListAdapter(context,
								lawArticleList, mHandler);
						listView.setAdapter(adapter);
					}
				} else {
					Toast.makeText(ZmitArticleList.this,
							mWSError.getTip(ZmitArticleList.this),
							Toast.LENGTH_LONG).show();
					mWSError = null;
					// When the first load fails, an adapter over the still-empty list is attached
					// anyway, so the list and its refresh handling work for a retry.
					if (listView.getAdapter() == null) {
						adapter = new ZmitArticleListAdapter(context,
								lawArticleList, mHandler);
						listView.setAdapter(adapter);
						listView.onRefreshComplete();
						isDownRefreshing = false;
					}
					// Undoes the page change made by the caller, so the next request asks for the
					// same page again.
					currentPage = preCurrentPage;
				}
				// Ends whichever mode this run used, so a new refresh or load-more can start. A
				// plain load only needs its progress dialog dismissed.
				if (isDownRefreshing) {
					listView.onRefreshComplete();
					isDownRefreshing = false;
				} else if (isLoadMore) {
					listView.onUpRefreshComplete();
					isLoadMore = false;
				} else {
					if (pd != null && pd.isShowing())
						pd.dismiss();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isDownRefreshing && !isLoadMore) {
				pd.setTitle(getString(R.string.ProgressDialog_title));
				pd.setMessage(getString(R.string.ProgressDialog_message));
				pd.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Confirms a deletion with a dialog that only closes itself.
	 */
	private void showDialogdelete() {
		new AlertDialog.Builder(this)
				.setTitle("删除")
				.setMessage("删除成功")
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Reads the display size used for header row wrapping, the intent extras and the board id. The
	 * extras must not be null, as bundle is used without a check here and later.
	 */
	private void getBundleDate() {

		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		postAticle = (Button) findViewById(R.id.mit_id_title_change_right);
		postAticle.setVisibility(View.INVISIBLE);
		StaticString.POST_FLAG = 1;
		intent = this.getIntent();
		bundle = intent.getExtras();
		Log.e("",
				"article flag"
						+ bundle.containsKey("postAticleFlag guest  == "
								+ StaticString.appData.getUserName()));
		// The post button is shown only when the caller passed postAticleFlag and the user name
		// does not end with "guest".
		if (bundle.containsKey("postAticleFlag")) {
			if (StaticString.appData.getUserName().endsWith("guest")) {

			} else {
				postAticle.setVisibility(View.VISIBLE);
			}

		}
		boardId = bundle.getInt("boardID");

	}

	/**
	 * Fetches page 1 only to recompute pageTotal with the same round-up rule as doInBackground.
	 * Errors are only printed, leaving pageTotal unchanged.
	 */
	private void pageNum() {
		JSONObject result;
		try {
			result = lc.requestArticleListByBoard(boardId, 1, 100, 1);
			articleTotal = result.getInt("articleCount");
			if (articleTotal % 100 == 0) {
				pageTotal = articleTotal / 100;
			} else {
				pageTotal = articleTotal / 100 + 1;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WSError e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		listView = (PullListView) this.findViewById(R.id.zmit_list);
		listView.setFadingEdgeLength(0);
		// The list reports pull-down refresh and reaching its end to onRefresh and onScrollEnd in
		// this class.
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);

		final Button mPost = (Button) this
				.findViewById(R.id.mit_id_title_change_right);
		mPost.setVisibility(View.INVISIBLE);
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
	}

	private void goBack() {
		finish();
	}

	/**
	 * When StaticString.flush_flag is set, the screen relaunches itself with the same board extras
	 * plus the delete result, so the list reloads from page 1. The flag is then cleared, so only
	 * one relaunch follows each time it is set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Boolean deleteOk = false;
		if (data != null) {
			deleteOk = data.getBooleanExtra("deleteok", false);
		}
		if (StaticString.flush_flag) {
			Intent intent = new Intent();
			intent.setClass(this, ZmitArticleList.class);
			intent.putExtra("deleteok", deleteOk);
			intent.putExtra("boardID", bundle.getInt("boardID"));
			intent.putExtra("name", bundle.getString("name"));
			intent.putExtra("titlebar", bundle.getString("titlebar"));
			intent.putExtra("postAticleFlag",
					bundle.containsKey("postAticleFlag"));
			StaticString.myStartActivity(intent, this, true);
			StaticString.flush_flag = false;
		}
	}

	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		gotoButton(target);
	}

	/**
	 * Dispatches button clicks by view id. The permission check runs on a new thread because it
	 * makes a network request.
	 */
	private void gotoButton(View target) {
		switch (target.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.tPrePage:
			toPrePage();
			break;
		case R.id.tNextPage:
			toNextPage();
			break;
		case R.id.tFirstPage:
			toFirstPage();
			break;
		case R.id.tlastPage:
			toLastPage();
			break;
		case R.id.buttonComm:
			new Thread(new Runnable() {
				@Override
				public void run() {
					gotoPost();
				}
			}).start();
			break;
		}
	}

	/**
	 * Each page jump records preCurrentPage first so a failed load can restore it. Before the
	 * first successful load pageTotal is -1, so this would request page -1.
	 */
	private void toLastPage() {
		flag = true;
		preCurrentPage = currentPage;
		currentPage = pageTotal;
		doBack = new ProcessDataInBack(this);
		doBack.execute(currentPage);
	}

	private void toFirstPage() {
		flag = true;
		preCurrentPage = currentPage;
		currentPage = 1;
		doBack = new ProcessDataInBack(this);
		doBack.execute(currentPage);
	}

	private void toThisPage() {
		flag = true;
		preCurrentPage = currentPage;
		doBack = new ProcessDataInBack(this);
		doBack.execute(currentPage);
	}

	private void toNextPage() {
		flag = true;
		preCurrentPage = currentPage;
		currentPage++;
		doBack = new ProcessDataInBack(this);
		doBack.execute(currentPage);
	}

	private void toPrePage() {
		flag = true;
		preCurrentPage = currentPage;
		// Never goes below page 1. On page 1 it still reloads that page.
		if (currentPage > 1) {
			currentPage--;
		}
		doBack = new ProcessDataInBack(this);
		doBack.execute(currentPage);

	}

	private void gotoPost() {
		lc = new LogicProxy();
		JSONObject result;
		int postResult = 0;
		// This network request runs on the thread gotoButton starts. The handler shows message 9
		// or 8 on the main thread, since a worker thread cannot show dialogs.
		try {
			// This network request runs on the thread gotoButton starts. faileCode 1 means posting
			// is allowed (message 9). Any other code shows faildesc (message 8).
			result = lc.getPostArticlePermission(boardId);
			Log.e("", "postarticle 出异常了json 1" + result.toString());
			JSONObject data = result.getJSONObject("data");
			postResult = data.getInt("faileCode");
			failesc = data.getString("faildesc");
			Log.e("", "postarticle   " + failesc.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("", "postarticle 出异常了json ");
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			Log.e("", "postarticle  出异常了 wse  ");
			mWSError = e;
		}
		if (mWSError == null) {
			if (postResult == 1) {
				Log.e("", "postarticle  zt =1  ");
				mHandler.sendEmptyMessage(9);
			} else {
				mHandler.sendEmptyMessage(8);
				Log.e("", "postarticle  zt != 1  ");
			}
		} else {
			// The error is cleared here, so a later page load does not see it.
			mHandler.sendEmptyMessage(7);
			mWSError = null;
		}
	}

	/**
	 * Holds the header views from the board title layout that setContentTitle fills in.
	 */
	public static class ViewHolder {
		public TextView board_author;
		public TextView board_name;
		public TextView board_title;
		public TextView online_num;
		public TextView total_article_num;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {

		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics needs onResume and onPause paired per activity to time each visit.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onScrollEnd() {
		// Starts a load only when no refresh or load-more is running and pages remain, so each
		// page is requested once.
		if (!isDownRefreshing && !isEnd && !isLoadMore) {
			// Setting isLoadMore before the task is built keeps the progress dialog away and makes
			// onPostExecute append instead of replace.
			isLoadMore = true;
			listView.addFoot();
			flag = true;
			preCurrentPage = currentPage;
			currentPage++;
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadMore();

				}
			}).start();
		}
	}

	protected void loadMore() {
		doBack = new ProcessDataInBack(this);
		doBack.execute(currentPage);
	}

	@Override
	public void onRefresh() {
		// Ignores a pull while another list load is running. The old page is saved so a failed
		// refresh restores it.
		if (!isLoadMore && !isDownRefreshing) {
			preCurrentPage = currentPage;
			currentPage = 1;
			isDownRefreshing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					toThisPage();
				}
			}).start();
		}
	}

}

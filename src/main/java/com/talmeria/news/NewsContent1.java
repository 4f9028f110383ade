/*
 * Shows one article and its replies in a list, for the board and group chosen by a position passed
 * in the intent extras. A background task fetches a page of posts and formats the text: entry 0
 * becomes the article body in a header holding the title, post time and a reply box, and the other
 * entries fill the list. Loading writes shared fields (content, contents, articleString, posttime,
 * title1, drawables, mWSError), and onPostExecute reads them on the UI thread to build the header
 * and a new adapter. A pull-down header with its own touch state machine starts a reload. Images
 * found in the body load asynchronously and re-render the article view, and a reply is posted on a
 * worker thread that reports back through mHandler.
 */
package com.talmeria.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity also acts as its own scroll listener, so onScroll can track the first visible item
 * for the pull-to-refresh gesture and onScrollStateChanged can detect reaching the end of the
 * list.
 */
public class NewsContent1 extends ListActivity
		implements
			AbsListView.OnScrollListener {

	private static final String TAG = "listview";

	/**
	 * Finger travel is divided by this before it is compared with the header height, so the header
	 * moves a third as far as the finger. With a 60-pixel header, the finger must travel 180
	 * pixels to reach RELEASE_To_REFRESH.
	 */
	private static final int RATIO = 3;

	/**
	 * States of the pull header. LOADING is never assigned in this class, but onTouchEvent treats
	 * it like REFRESHING and ignores drags while in it.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	private LayoutInflater inflater;

	private LinearLayout headView;

	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Set once a gesture's starting Y has been recorded with the list scrolled to its top, and
	 * cleared on ACTION_UP, so each gesture records its start only once.
	 */
	private boolean isRecored;

	private int headContentWidth;
	/**
	 * Measured in init before layout. The height sets both the hiding padding and the drag
	 * threshold.
	 */
	private int headContentHeight;

	private int startY;
	/**
	 * Updated by onScroll. A drag starts being tracked only when this is 0, meaning the list is at
	 * its top.
	 */
	private int firstItemIndex;

	private int state;

	/**
	 * Set on entering RELEASE_To_REFRESH, so a later return to PULL_To_REFRESH plays the reverse
	 * arrow animation once and clears the flag.
	 */
	private boolean isBack;

	private PullListView.OnRefreshListener refreshListener;

	/**
	 * True from a pull release (onRefresh) or loading() until onRefreshComplete. While it is set,
	 * touch gestures are ignored, the load task shows no progress dialog of its own, and
	 * setContentTitle does not add the header to the list again.
	 */
	private boolean isDownRefreshing = false;
	/**
	 * Set by startScrollEndRefresh and cleared only through setUpRefreshing(false), so after one
	 * scroll-end event another cannot fire until a caller resets it.
	 */
	private boolean isUpRefreshing = false;

	private OnScrollEndListener onScrollEndListener;

	private Intent intent = null;
	private Bundle bundle = null;
	// 总页数
	private int pageTotal = -1;
	// 当前页数
	private int currentPage = 1;
	// 接收从前一个页面传递过来的数据的集合
	private ArrayList<Integer> list = null;
	// 接收主页数据的类
	private LinkedList<String> contents = null;
	/**
	 * Used on the background task for both the article fetch and the reply post.
	 */
	private LogicProxy lc = new LogicProxy();
	// 适配器
	private NewsContentAdapter1 adapter = null;
	// 主页列表
	private ListView listView = null;
	// 获取手机屏幕的数据，宽，高
	private DisplayMetrics dm = null;
	// 网络数据,多页，
	private JSONArray content = null;
	// 网络数据，一页
	private JSONObject object = null;
	// 刷新键
	private Button mRefresh;
	// 上下文变量定义
	public Context mContext = null;
	// 动画效果变量
	private LinearInterpolator interpolator = null;
	// 后台建成变量比
	private ProcessDataInBack doBack = null;
	// 布局变量
	private ViewHolder holder = null;
	// 从前一个Actitivity，传递过来的数据，这个数据表示，文章列表中的第几条数据
	private int pos;
	private boolean isArticle;
	private Boolean mode_flag = true;
	// 版面id和组id
	private int board_id;
	private int group_id;
	/**
	 * Formatted body of entry 0. setText1 and setArticle split it into lines again to render
	 * images and indents.
	 */
	private String articleString;
	/**
	 * posttime and title1 are written only when flag is false, so a pull refresh keeps the values
	 * from the first load.
	 */
	private String posttime;
	private String title1;
	private int board;
	// 回复框
	private EditText mReplyContent;
	// 进度条设置
	public ProgressDialog d;
	private Boolean center_flag = false;
	private int article_id;
	private Boolean err_flag = false;
	/**
	 * Created on the main thread in onCreate, so reply results sent from the worker thread are
	 * handled on the UI thread.
	 */
	private Handler mHandler;
	// 后台请求产生的错误
	private WSError mWSError = null;
	private String editString;
	/**
	 * Restored into currentPage when a load fails, so a failed page request does not leave the
	 * page number advanced.
	 */
	private int preCurrentPage = 1;
	/**
	 * Maps an image URL to its loaded Drawable. It is replaced by an empty map at the start of
	 * every fetch and filled by the image-loader callbacks.
	 */
	private HashMap<String, Drawable> drawables = null;
	private int reNum = -1;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Filled from the server's "faildesc" during a reply, and shown by message 2 in place of the
	 * default failure text.
	 */
	private String failedStr = null;
	/**
	 * Inflated once on the first successful load and reused after that, so refreshes refill the
	 * same header views.
	 */
	private LinearLayout titleLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showcontent111);

		mContext = this;

		// Must run before getDate and showArticleList, because it sets bundle, which both of them
		// read.
		findViews();

		asyncImageLoader = new AsyncImageLoader();

		getDate();

		showArticleList();

		// Message codes come from postReply's worker thread: 1 means the server returned result 1,
		// 2 means any other result, and 0 means the request threw. The progress dialog d is closed
		// before any of them is handled, and the messages are ignored once the activity is
		// finishing.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				Log.e("", "shanchu msg " + msg.toString());
				if (!isFinishing()) {
					if (d.isShowing()) {
						StaticString.closeDialog(d);
					}
					switch (msg.what) {
						case 1 :
							Toast.makeText(NewsContent1.this, "回复成功",
									Toast.LENGTH_SHORT).show();
							break;
						case 2 :
							Toast.makeText(NewsContent1.this,
									failedStr == null ? "回复失败" : failedStr,
									Toast.LENGTH_LONG).show();
							break;
						case 0 :
							// The error dialog's OK button ends the activity, because the article
							// could not be fetched or the reply request failed.
							new AlertDialog.Builder(NewsContent1.this).setTitle(
									"错误").setMessage("获取文章或者网络连接失败")
									.setPositiveButton(getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).show();
							break;
					}
					super.handleMessage(msg);
				}
			}
		};

	}

	/**
	 * pos indexes the parallel "boardID" and "groupID" integer lists from the extras, and the list
	 * field is reused for both lookups. The load runs with flag unchanged, so unless a pull
	 * refresh has already happened, this takes the first-load path.
	 */
	private void showArticleList() {
		list = bundle.getIntegerArrayList("boardID");
		board_id = list.get(pos);
		list = bundle.getIntegerArrayList("groupID");
		group_id = list.get(pos);
		doBack = new ProcessDataInBack(NewsContent1.this, adapter);
		doBack.execute(currentPage);
		mode_flag = true;
	}

	private void getDate() {
		dm = new DisplayMetrics();
		list = new ArrayList<Integer>();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// userName is read from the shared app data here, but postReply checks the login name
		// directly on StaticString.appData.
		userName = StaticString.appData.getUserName();
		// Position of the chosen entry in the previous screen's lists, used by showArticleList to
		// pick the board and group ids.
		pos = bundle.getInt("position");
	}

	private void findViews() {
		intent = this.getIntent();
		bundle = intent.getExtras();

		listView = (ListView) findViewById(android.R.id.list);

		// Builds the hidden pull-down header and adds it to the list before anything else, so it
		// is the first header view.
		init(this);

		mRefresh = (Button) findViewById(R.id.refresh);

		Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setText(bundle.getString("name"));
		// Swaps the three back-button pieces to their selected backgrounds on press and restores
		// them on release. Returning false leaves the click handling to the normal path.
		backButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView imageView1 = (ImageView) findViewById(R.id.btnBackOne);
				ImageView imageView2 = (ImageView) findViewById(R.id.btnBackThree);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imageView1
							.setBackgroundResource(R.drawable.back_btn_normal_select);
					imageView2
							.setBackgroundResource(R.drawable.back_btn_bom_select);
					backButton
							.setBackgroundResource(R.drawable.back_btn_title_select);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					imageView1.setBackgroundResource(R.drawable.back_btn_normal);
					imageView2.setBackgroundResource(R.drawable.back_btn_bom);
					backButton.setBackgroundResource(R.drawable.back_btn_title);
				}
				return false;
			}
		});
		// 刷新点击事件
		mRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The refresh button is shown only when a load fails before any adapter is set. It
				// hides itself and repeats the full load.
				mRefresh.setVisibility(View.GONE);
				showArticleList();
			}
		});

		// Shared progress dialog. postReply shows it, and it is closed by mHandler or in
		// onPostExecute.
		d = new ProgressDialog(this);
		d.setTitle(getString(R.string.ProgressDialog_title));
		d.setMessage(getString(R.string.ProgressDialog_message));

	}

	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		gotoButton(target);
	}

	/**
	 * Only btnBack is handled, and it finishes the activity. Any other view id does nothing.
	 */
	private void gotoButton(View target) {
		switch (target.getId()) {
			case R.id.btnBack :
				finish();
				break;
		}
	}

	private void toThisArticleList() {
		// Marks later loads as refreshes, so getArticleList no longer appends the six fixed
		// entries or overwrites posttime and title1.
		flag = true;
		doBack = new ProcessDataInBack(NewsContent1.this, adapter);
		doBack.execute(currentPage);
	}

	/**
	 * False until the first pull refresh, then stays true for the rest of the activity's life.
	 */
	private boolean flag = false;

	/**
	 * Holds the header's title, info, article, reply-box and reply-button views, bound in
	 * setContentTitle.
	 */
	public static class ViewHolder {
		public TextView title;
		public TextView info1;
		public TextView article;
		public EditText editText;
		public Button huifubutton;
	}

	/**
	 * Shows each formatted reply as one text row. getItem and getCount read the given LinkedList
	 * directly, so it shares the contents list built by getArticleList.
	 */
	private class NewsContentAdapter1 extends ArrayAdapter<String> {
		private final LinkedList<String> list;
		private EditText mReplyTitle;
		public ProcessDataInBack processDataInBack;
		private LinearLayout linearLayout11;
		private Context ctx;
		private Activity act;
		private EditText mReplyContent;
		private ViewHolder1 holder = null;
		private int flag = -1;
		private int pageNum;
		private int flag_image = 0;
		private DisplayMetrics dm = null;
		private Boolean mode_flag;
		private String textString;
		private int width = -1;
		private HashMap<String, Drawable> hashMap = null;
		private int index = -1;
		private LayoutInflater inflater;

		public NewsContentAdapter1(Activity activity, Context ctx,
				LinkedList<String> list, DisplayMetrics dm, int pageNum,
				boolean mode_flag) {
			super(ctx, R.layout.articleitem_list, list);
			this.ctx = ctx;
			act = activity;
			this.list = list;
			this.dm = dm;
			this.mode_flag = mode_flag;
			this.pageNum = pageNum;
			// Screen width minus 10 pixels, the same width rule myputDrawable uses to scale
			// images.
			width = this.dm.widthPixels - 10;
			inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public String getItem(int location) {
			return list.get(location);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Appends to the shared backing list. The list view picks up the new row only after
		 * notifyDataSetChanged.
		 */
		public void addObject(String item) {
			list.add(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated and its holder stored in the tag only when
			// convertView is null. Otherwise the stored holder is reused and just the text is
			// replaced.
			if (convertView == null) {
				linearLayout11 = (LinearLayout) inflater.inflate(
						R.layout.huifu_newscontent, null);
				convertView = linearLayout11;
				holder = new ViewHolder1();
				holder.textView = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.textView.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			holder.textView.setBackgroundResource(R.drawable.list_div);
			holder.textView.setText(list.get(position));
			return convertView;
		}

		private class ViewHolder1 {
			public TextView textView;
		}

	}

	/**
	 * Loads one page of the article on a worker thread. It must be created and executed on the UI
	 * thread, because the constructor and onPreExecute create and show a dialog.
	 */
	public class ProcessDataInBack extends AsyncTask<Integer, Integer, Void> {

		private Context context;
		private Activity activity;
		private ProgressDialog pd;
		private NewsContentAdapter1 adapter;

		public ProcessDataInBack(Activity ac, NewsContentAdapter1 adapter) {
			activity = ac;
			context = activity;
			this.adapter = adapter;
			// During a pull refresh, no dialog is created and pd stays null. onPreExecute and
			// onPostExecute check isDownRefreshing before touching it.
			if (isDownRefreshing) {

			} else {
				pd = new ProgressDialog(context);
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			String postTime = null;
			String title = null;
			try {
				getArticleList(postTime, title);
			} catch (WSError e) {

				// 客户端系统错误
				mWSError = e;
			}
			return null;
		}

		// 提交回复，返回结果标志
		private int gotoReplyDateToRepost() throws WSError {
			// The reply goes to entry 0 of the loaded page, reusing its title and articleId, with
			// a fixed signature appended. The server's "result" is returned, and 1 counts as
			// success. A JSON error is rethrown as WSError.PARSE. A WSError from the request is
			// passed on to the caller.
			int postFlag = 0;
			try {
				JSONObject jsonObject = content.getJSONObject(0);
				String title = jsonObject.getString("title");
				String text = mReplyContent.getText().toString()
						+ "\n\n[发自未名空间android版]";
				int reId = jsonObject.getInt("articleId");
				JSONObject shuju = lc.postArticlesBoardId(board_id, reId,
						title, "", text, "");
				String data = shuju.getString("data");
				jsonObject = new JSONArray(data).getJSONObject(0);
				postFlag = jsonObject.getInt("result");
				// 获取错误代码
				failedStr = jsonObject.getString("faildesc");
				Log.e("", "newshuifu title " + title + " text " + text
						+ " reid " + reId + " failedStr " + failedStr);
			} catch (JSONException e) {
				e.printStackTrace();
				// 客户数据解析错误
				throw new WSError(e.getMessage(), WSError.PARSE);
			} catch (WSError e) {
				e.printStackTrace();
				throw e;
			}
			return postFlag;
		}

		private void repostEmptyDialog() {
			new AlertDialog.Builder(NewsContent1.this)
					.setIcon(R.drawable.title)
					.setTitle(getString(R.string.SC_repost_message))
					.setMessage("输入为空，请输入要回复的内容")
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}

		// 未登录提示
		private void repostUnLoginDialog() {
			// The OK listener is empty, so pressing it just lets the dialog close.
			new AlertDialog.Builder(NewsContent1.this)
					.setTitle(getString(R.string.SC_repost_message))
					.setMessage(getString(R.string.SC_message1))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

		/**
		 * Checks in this order: a "guest" user gets the login prompt, empty reply text gets the
		 * empty-input prompt, and otherwise d is shown and the post runs on a new thread.
		 */
		private void postReply() {
			if ("guest".equals(StaticString.appData.getUserName())) {
				repostUnLoginDialog();
			} else {
				Log.e("",
						"huifuhuifu + "
								+ mReplyContent.getText().toString().length());
				if (mReplyContent.getText().toString().length() == 0) {
					repostEmptyDialog();
				} else {
					d.show();
					// The network call runs off the UI thread. Its outcome goes back only as
					// message code 1, 2 or 0, which mHandler turns into a toast or an error
					// dialog.
					new Thread(new Runnable() {
						int postFlag = 0;

						public void run() {
							WSError error = null;
							try {
								postFlag = gotoReplyDateToRepost();
							} catch (WSError e) {
								error = e;
							}
							if (error == null) {
								if (postFlag == 1) {
									mHandler.sendEmptyMessage(1);
								} else {
									mHandler.sendEmptyMessage(2);
								}
							} else {
								mHandler.sendEmptyMessage(0);
							}
						}
					}).start();
				}
			}
		}

		private void getArticleList(String postTime, String title)
				throws WSError {
			// The image cache is reset on every fetch, so images are requested again after a
			// refresh.
			drawables = new HashMap<String, Drawable>();
			try {
				// Requests 20 posts starting at 20*(currentPage-1)+1, so page 1 asks for posts 1
				// to 20 and page 3 for posts 41 to 60.
				JSONObject result = lc.requestGroupArticle(board_id, group_id,
						20 * (currentPage - 1) + 1, 20, 1);
				String dataString = result.getString("data");
				Log.e("", "shuju  " + result);
				JSONObject oArticle = result.getJSONObject("oArticle");
				String articlePostTime = oArticle.getString("postTime");
				String articleTitle = StaticString.ToDBC(oArticle.getString("title"));
				board = oArticle.getInt("boardID");
				// Kept in a field because gotoReplyDateToRepost takes the title and articleId of
				// entry 0 from it.
				content = new JSONArray(dataString);
				contents = new LinkedList<String>();
				String entryText;
				for (int i = 0; i < content.length(); i++) {
					entryText = ((JSONObject) content.get(i)).getString("content");
					entryText = StaticString.ToDBC(entryText);
					// Entry 0 is the article itself and is formatted as body text. Every later
					// entry is a reply, formatted with an author-and-time header.
					if (i == 0) {
						entryText = getNewsContentT(entryText);
						articleString = entryText;
					} else {
						entryText = getNewsContent(entryText, i);
						// addFirst reverses the reply order: entries 1, 2, 3 become the list [3,
						// 2, 1].
						contents.addFirst(entryText);
					}
				}
				// On a non-refresh load, six copies of a fixed string are appended after the
				// replies, and the header's time and title are taken from oArticle.
				if (flag == false) {
					contents.add("asdfasdfaksjdfklajdkflj");
					contents.add("asdfasdfaksjdfklajdkflj");
					contents.add("asdfasdfaksjdfklajdkflj");
					contents.add("asdfasdfaksjdfklajdkflj");
					contents.add("asdfasdfaksjdfklajdkflj");
					contents.add("asdfasdfaksjdfklajdkflj");
					posttime = articlePostTime;
					title1 = articleTitle;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				throw new WSError(e.getMessage(), WSError.PARSE);
			} catch (JSONException e) {
				e.printStackTrace();
				throw new WSError(e.getMessage(), WSError.PARSE);
			} catch (WSError e) {
				e.printStackTrace();
				throw (e);
			}
		}

		// 去除一些标题.
		private String removeTitle(String[] processString) {
			// Returns the lines from index 4 onward, stopping before the first line that starts
			// with "--". With four or fewer lines, the result is empty.
			String string = "";
			if (processString.length > 3) {
				for (int j = 4; j < processString.length; j++) {
					int tempIndex = processString[j].indexOf("--");
					if (tempIndex != 0) {
						string += processString[j] + "\n";
					} else {
						break;
					}
				}
			}
			return string;
		}

		private String addT(String string2) {
			String[] processString = string2.split("\n");
			String finalString = "";
			for (int k = 0; k < processString.length - 1; k++) {
				int http = processString[k + 1].indexOf("http");
				if (http == 0) {
					processString[k + 1] = "\n" + processString[k + 1] + "\n";
				}
				if (processString[k].equals("") && http != 0) {
					if (processString[k + 1] != "") {
						processString[k] = "\n\n";
						processString[k + 1] = "　　" + processString[k + 1];
					}
				} else if (processString[k] != "" && k == 0) {
					if (processString[k].indexOf("http") != 0) {
						processString[k] = "　　" + processString[k];
					} else {
						processString[k] += "\n";
					}
				}
				finalString += processString[k];
			}
			// The last line is added without indent processing, plus a closing newline, so an
			// empty input yields "\n".
			finalString += processString[processString.length - 1] + "\n";
			return finalString;
		}

		private String getNewsContentT(String string) {
			// Strips the header lines and the "--" trailer with removeTitle, then applies addT.
			// The loop after that only logs each line's link and image positions.
			String[] processString = string.split("\n");
			String temp = "";
			temp = removeTitle(processString);
			String finalString = addT(temp);
			processString = finalString.split("\n");
			for (int i = 0; i < processString.length; i++) {
				temp = processString[i];
				int http = temp.indexOf("http");
				int vhttp = temp.indexOf("vhttp");
				int position = Suffix(temp);
				Log.e("", "image " + http + "String " + temp + " vhttp "
						+ vhttp + " position " + position);
			}
			return finalString;
		}

		// 返回图片后缀结束的位置，没有则为-1
		private int Suffix(String temp) {
			int position = -1;
			int png = temp.indexOf("png");
			int jpg = temp.indexOf("jpg");
			int jpeg = temp.indexOf("jpeg");
			int bmp = temp.indexOf("bmp");
			int pcx = temp.indexOf("pcx");
			int gif = temp.indexOf("gif");
			// jpeg is tested first because it has four letters and needs an offset of 4, while the
			// other extensions are three letters.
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

		// 因为回复的map，print time 都在第3行
		private String getNewsContent(String string2, int i) {
			String[] processString = string2.split("\n");
			String name = null;
			String time = null;
			String[] nameString = null;
			String string = string2;
			if (processString.length > 3) {
				string = "";
				if (i != 0) {
					String[] timesString = processString[2].split(" ");
					for (int k = 0; k < timesString.length; k++) {
						String[] timeParts = timesString[k].split(":");
						if (timeParts.length > 1) {
							time = timesString[k];
							break;
						}
					}
					nameString = processString[0].split(" ");
					name = nameString[1];
					string += name + "于" + time + "的留言：\n\n";
				}
				// 过滤折叠行
				for (int j = 4; j < processString.length; j++) {
					int tempIndex = processString[j].indexOf("--");
					if (tempIndex != 0) {
						string += processString[j] + "\n";
					} else {
						break;
					}
				}
			}
			return string;
		}

		private void setContentTitle(String posttime, String title1) {
			holder = new ViewHolder();
			// linearLayout must already point at titleLayout, which onPostExecute sets just before
			// calling this.
			holder.title = (TextView) linearLayout.findViewById(R.id.textView1);
			holder.info1 = (TextView) linearLayout.findViewById(R.id.textView2);
			holder.article = (TextView) linearLayout
					.findViewById(R.id.textView3);
			holder.editText = (EditText) linearLayout
					.findViewById(R.id.edittext1);
			holder.editText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			// The reply text that gotoReplyDateToRepost sends is read from this header edit box.
			mReplyContent = holder.editText;
			holder.editText.setFocusableInTouchMode(true);
			holder.editText.requestFocus();
			holder.huifubutton = (Button) linearLayout
					.findViewById(R.id.huifubutton);
			holder.huifubutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					postReply();
				}
			});

			holder.title.setText(title1);
			holder.info1.setText("发表时间：" + posttime);

			setText1(holder.article);

			// The header is added only on a non-refresh load. A pull refresh refills the same
			// titleLayout, which is already in the list.
			if (!isDownRefreshing) {
				listView.addHeaderView(linearLayout);
			}
		}

		/**
		 * Builds a reply box and button at child indexes 3 and 4 of the given layout, which must
		 * already have at least three children.
		 */
		private void setHuifu(LinearLayout linearLayout) {
			setReplyText(linearLayout);
			setReplyButton(linearLayout);
		}

		private void setReplyText(LinearLayout linearLayout) {
			mReplyContent = new EditText(activity);
			mReplyContent.setHint("请输入回复内容");
			mReplyContent.setTextSize(18);
			mReplyContent.setGravity(Gravity.TOP);
			mReplyContent.setTextColor(Color.BLACK);
			mReplyContent.setFocusableInTouchMode(true);
			mReplyContent.requestFocus();

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 200);
			// The box is inserted at index 3 with a fixed height of 200 pixels.
			linearLayout.addView(mReplyContent, 3, layout);
		}

		private void setReplyButton(LinearLayout linearLayout) {
			Button button = new Button(activity);
			button.setBackgroundResource(R.drawable.news_reply_selected);

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.bottomMargin = 5;

			linearLayout.addView(button, 4, layout);

			button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					postReply();
				}
			});

		}

		/**
		 * Renders the body the same way setText1 does, but into a new TextView inserted at child
		 * index 2. The image callback calls it after removing the old view at that index.
		 */
		private void setArticle(LinearLayout linearLayout) {

			TextView textView = new TextView(activity);
			String[] processString = articleString.split("\n");
			String temp = "";
			TextView tempTextView = new TextView(activity);
			for (int i = 0; i < processString.length; i++) {
				temp = processString[i];
				int http = temp.indexOf("http");
				int vhttp = temp.indexOf("vhttp");
				int position = Suffix(temp);
				// A line counts as an image only when it starts with "http" and has a recognised
				// extension past index 0. Otherwise it falls through to the indent or plain-text
				// cases.
				if (http == 0 && position >= 3) {
					putDrawableToTextView(temp, http, position, drawables,
							tempTextView);
				} else if (vhttp == 2) {
					tempTextView.append("　　");
					tempTextView.append(temp.substring(3));
					tempTextView.append("\n");
				}else {
					tempTextView.append(temp + "\n");
				}

			}
			textView.setText(tempTextView.getText());
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setTextSize(18);
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundResource(R.drawable.list_div);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			linearLayout.addView(textView, 2, layout);
		}

		/**
		 * Fills the header's article view from articleString, turning image lines into scaled,
		 * clickable image spans and making links clickable through LinkMovementMethod.
		 */
		public void setText1(final TextView textView) {

			String[] processString = articleString.split("\n");
			String temp = "";
			TextView tempTextView = new TextView(NewsContent1.this);
			for (int i = 0; i < processString.length; i++) {
				temp = processString[i];
				int http = temp.indexOf("http");
				int vhttp = temp.indexOf("vhttp");
				int position = Suffix(temp);
				if (http == 0 && position >= 3) {
					putDrawableToTextView(temp, http, position, drawables,
							tempTextView);
				} else if (vhttp == 2) {
					tempTextView.append("　　");
					tempTextView.append(temp.substring(3));
					tempTextView.append("\n");
				} else {
					tempTextView.append(temp + "\n");
				}
			}
			textView.setText(tempTextView.getText());
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setTextSize(18);
			textView.setBackgroundResource(R.drawable.list_div);
		}

		private void putDrawableToTextView(String temp, int http, int position,
				HashMap<String, Drawable> drawables, TextView textView2) {
			Drawable drawable;
			String urlString = temp.substring(http, position);
			// On a cache miss, the wait drawable is shown and a load starts. The loaded image
			// replaces it when getDrawables re-renders the article.
			if (drawables.get(urlString) != null) {
				drawable = drawables.get(urlString);
			} else {
				drawable = mContext.getResources()
						.getDrawable(R.drawable.wait);
				getDrawables(temp, http, position);
			}
			myputDrawable(drawable, temp, http, position, textView2);
		}

		/**
		 * The callback caches the image under its URL, then swaps out child 2 of linearLayout for
		 * a fresh rendering. That rendering now finds the image in the cache.
		 */
		private void getDrawables(String temp, int http, int position) {
			String urlString = temp.substring(http, position);
			asyncImageLoader.loadDrawable(urlString,
					new AsyncImageLoader.ImageCallback() {

						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							drawables.put(imageUrl, imageDrawable);
							linearLayout.removeViewAt(2);
							setArticle(linearLayout);
						}
					});
		}

		private void myputDrawable(Drawable drawable, String temp, int http,
				int position, TextView textView2) {
			// Images are scaled to the screen width minus 10, keeping the aspect ratio. On a
			// 480-pixel screen a 200x100 image becomes 470x235.
			int width = dm.widthPixels - 10;
			int imageWinth = drawable.getIntrinsicWidth();
			int imageHeight = drawable.getIntrinsicHeight();
			if (imageWinth > 0 || imageHeight > 0) {
				drawable.setBounds(0, 0, width, width * imageHeight
						/ imageWinth);
				SpannableString spannable = new SpannableString(temp);
				ImageSpan span = new ImageSpan(drawable,
						ImageSpan.ALIGN_BASELINE);
				ShowMspan mspan = new ShowMspan(drawable,
						ImageSpan.ALIGN_BASELINE, temp, http, position);

				// Both spans cover the URL text from http to position: the ImageSpan draws the
				// picture, and ShowMspan makes it open ImageShow when tapped.
				spannable.setSpan(mspan, http, position,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(span, http, position,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView2.append("\n");
				textView2.append(spannable);
				textView2.append("\n");
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				// d is the shared activity dialog, closed here in case a reply left it showing.
				if (d.isShowing()) {
					StaticString.closeDialog(d);
				}

				// On success, the title header (built once, then reused) is filled and a new
				// adapter is built. On failure, the refresh button appears only if the list has no
				// adapter yet.
				if (mWSError == null) {
					if (contents != null && contents.size() != 0) {
						if (titleLayout == null) {
							titleLayout = (LinearLayout) ((LayoutInflater) NewsContent1.this
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.newscontent_title, null);
						}
						linearLayout = titleLayout;
						setContentTitle(posttime, title1);
						adapter = new NewsContentAdapter1(activity, context,
								contents, dm, currentPage, mode_flag);
						listView.setAdapter(adapter);
						if (contents != null) {
						}
					} else {
						if (listView.getAdapter() == null) {
							mRefresh.setVisibility(View.VISIBLE);
						}
						Toast.makeText(NewsContent1.this,
								R.string.no_data, Toast.LENGTH_LONG).show();
					}
				} else {
					if (listView.getAdapter() == null) {
						mRefresh.setVisibility(View.VISIBLE);
					}
					Toast.makeText(NewsContent1.this,
							mWSError.getTip(NewsContent1.this),
							Toast.LENGTH_LONG).show();
					mWSError = null;
					// Failure also rolls back the page number and clears mWSError, so the next
					// task starts without a stale error.
					currentPage = preCurrentPage;
				}
				// A pull refresh is finished by resetting the header through onRefreshComplete. A
				// normal load instead dismisses the task's own dialog.
				if (isDownRefreshing) {
					Log.e("", "shuaxin");
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					onRefreshComplete();
				} else {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isDownRefreshing) {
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

		/**
		 * The header layout currently being filled, set to titleLayout in onPostExecute and used
		 * by setContentTitle and the image callback.
		 */
		private LinearLayout linearLayout;

		/**
		 * Returns the text of the first line from index 4 up to the first comma, so the line needs
		 * a comma at index 4 or later. For "abcdXYZ,..." it returns "XYZ".
		 */
		private String getRepostDateFix(String string) {
			String[] processStrings = string.split("\n");
			int end = processStrings[0].indexOf(",");
			String name = processStrings[0].substring(4, end);
			String string2 = "";
			String string3 = "--";
			for (int i = 0; i < processStrings.length; i++) {
				if (!processStrings[i].equals(string3)) {
					if (i >= 3 && i <= 9) {
						string2 += processStrings[i] + "\n";
					}
				} else {
					break;
				}
			}
			for (int m = 0; m < 14; m++) {
				string2 += "\n";
			}
			return name;
		}
	}

	/**
	 * Read in getDate from the shared app data.
	 */
	private String userName = null;

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause to mark the start and end of the analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
		this.onScrollEndListener = onScrollEndListener;
	}

	/**
	 * Builds the pull-down header, hides it, adds it as the list's first, non-selectable header,
	 * and sends list touches to onTouchEvent. It relies on listView having been set in findViews.
	 */
	private void init(Context context) {
		listView.setCacheColorHint(context.getResources().getColor(
				R.color.transparent));
		inflater = LayoutInflater.from(context);

		headView = (LinearLayout) inflater.inflate(R.layout.pulllistview_head,
				null);

		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);

		// The header has not been laid out yet, so measureView forces a measure to get its height
		// and width.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		// Negative top padding equal to the header height pushes it fully above the list.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		Log.v(TAG, "width:" + headContentWidth + " height:" + headContentHeight);

		listView.addHeaderView(headView, null, false);
		listView.setOnScrollListener(this);

		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});

		// The arrow turns 180 degrees in 250 ms when release becomes possible and turns back in
		// 200 ms. Fill-after keeps it in its end position.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
	}

	/**
	 * Puts the header into the refreshing look and blocks gestures, without starting a load.
	 */
	public void loading() {
		state = REFRESHING;

		changeHeaderViewByState();
		isDownRefreshing = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		this.firstItemIndex = firstVisiableItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when a listener is set, no refresh of either kind is running, and the last
		// item is visible.
		if (onScrollEndListener != null) {
			if (isUpRefreshing == false && isDownRefreshing == false) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					startScrollEndRefresh();
				}
			}
		}
	}

	public void startScrollEndRefresh() {
		isUpRefreshing = true;
		onScrollEndListener.onScrollEnd();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a pull refresh runs, no gesture handling happens and the event goes straight to
		// the default handler.
		if (isDownRefreshing == false) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN :
					// The start point is recorded only if the list is at its top. A drag that
					// begins lower is recorded later in ACTION_MOVE, once the top is reached.
					if (firstItemIndex == 0 && !isRecored) {
						isRecored = true;
						startY = (int) event.getY();
						Log.v(TAG, "在down时候记录当前位置‘");
					}
					break;

				case MotionEvent.ACTION_UP :

					// On release, PULL_To_REFRESH collapses back to DONE and RELEASE_To_REFRESH
					// starts a refresh. Both flags are then cleared for the next gesture.
					if (state != REFRESHING && state != LOADING) {
						if (state == DONE) {
						}
						if (state == PULL_To_REFRESH) {
							state = DONE;
							changeHeaderViewByState();

							Log.v(TAG, "由下拉刷新状态，到done状态");
						}
						if (state == RELEASE_To_REFRESH) {
							state = REFRESHING;
							changeHeaderViewByState();
							onRefresh();

							Log.v(TAG, "由松开刷新状态，到done状态");
						}
					}

					isRecored = false;
					isBack = false;

					break;

				case MotionEvent.ACTION_MOVE :
					int tempY = (int) event.getY();

					if (!isRecored && firstItemIndex == 0) {
						Log.v(TAG, "在move时候记录下位置");
						isRecored = true;
						startY = tempY;
					}

					// The state checks below run one after another on the same event, so a
					// DONE-to-PULL change is followed at once by the padding update for PULL.
					if (state != REFRESHING && isRecored && state != LOADING) {

						// 可以松手去刷新了
						if (state == RELEASE_To_REFRESH) {

							 // Dragging back up below the threshold returns to PULL_To_REFRESH.
							 // With a 60-pixel header, a drag of 150 pixels gives 150/3 = 50,
							 // which is under 60.
							 if (((tempY - startY) / RATIO < headContentHeight)
									 && (tempY - startY) > 0) {
								state = PULL_To_REFRESH;
								changeHeaderViewByState();

								Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
							}
							// 一下子推到顶了
							else if (tempY - startY <= 0) {
								state = DONE;
								changeHeaderViewByState();

								Log.v(TAG, "由松开刷新状态转变到done状态");
							}
						}
						// 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态
						if (state == PULL_To_REFRESH) {

							// 下拉到可以进入RELEASE_TO_REFRESH的状态
							if ((tempY - startY) / RATIO >= headContentHeight) {
								// With a 60-pixel header, a drag of 180 pixels or more gives 60,
								// which meets the threshold.
								state = RELEASE_To_REFRESH;
								isBack = true;
								changeHeaderViewByState();

								Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
							}
							// 上推到顶了
							else if (tempY - startY <= 0) {
								state = DONE;
								changeHeaderViewByState();

								Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
							}
						}

						// 还没有下拉到
						if (state == DONE) {
							if (tempY - startY > 0) {
								state = PULL_To_REFRESH;
								changeHeaderViewByState();
							}
						}

						if (state == PULL_To_REFRESH) {
							 // The header follows the finger at one third speed. With a 60-pixel
							 // header and a 90-pixel drag, the padding is -60 + 30 = -30, so half
							 // the header shows.
							 headView.setPadding(0, -1 * headContentHeight
							 + (tempY - startY) / RATIO, 0, 0);

						}

						if (state == RELEASE_To_REFRESH) {
							 // Past the threshold, the padding becomes positive and the header
							 // moves below its natural position.
							 headView.setPadding(0, (tempY - startY) /
							 RATIO - headContentHeight, 0, 0);

						}

					}

					break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Sets visibility, text and animation for the current state. REFRESHING and DONE also set the
	 * header padding to show or hide it.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
			case RELEASE_To_REFRESH :
				arrowImageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				tipsTextview.setVisibility(View.VISIBLE);
				lastUpdatedTextView.setVisibility(View.VISIBLE);

				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(animation);

				tipsTextview.setText("松开刷新");

				break;
			case PULL_To_REFRESH :
				progressBar.setVisibility(View.GONE);
				tipsTextview.setVisibility(View.VISIBLE);
				lastUpdatedTextView.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(View.VISIBLE);

				if (isBack) {
					isBack = false;
					arrowImageView.clearAnimation();
					arrowImageView.startAnimation(reverseAnimation);

					tipsTextview.setText("下拉刷新");
				} else {
					tipsTextview.setText("下拉刷新");
				}
				break;

			case REFRESHING :

				// Zero padding shows the whole header while the reload runs.
				headView.setPadding(0, 0, 0, 0);

				progressBar.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(View.GONE);
				tipsTextview.setText("正在刷新...");
				lastUpdatedTextView.setVisibility(View.VISIBLE);

				break;
			case DONE :
				 // The extra -4 hides the header a few pixels past its own height.
				 headView.setPadding(0, -1 * headContentHeight - 4, 0, 0);

				progressBar.setVisibility(View.GONE);
				arrowImageView.clearAnimation();
				arrowImageView.setImageResource(R.drawable.goicon);
				tipsTextview.setText("下拉刷新");
				lastUpdatedTextView.setVisibility(View.VISIBLE);

				break;
		}
	}

	public void setOnRefreshListener(PullListView.OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Called from onPostExecute at the end of a pull refresh. It records the update time, hides
	 * the header, and lets gestures run again.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新:"
				+ new Date().toLocaleString());
		changeHeaderViewByState();
		isDownRefreshing = false;
	}

	public interface OnScrollEndListener {
		public void onScrollEnd();
	}

	/**
	 * Setting the flag before the task is created makes the task skip its progress dialog and
	 * makes onPostExecute take the refresh-complete path.
	 */
	private void onRefresh() {
		isDownRefreshing = true;
		toThisArticleList();
	}

	/**
	 * The width spec comes from getChildMeasureSpec with zero parent size, and the height is exact
	 * only when the layout params give a positive height. Otherwise it is unspecified, so the view
	 * reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();

		if (p == null) {
			p = new ViewGroup.LayoutParams
					(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setUpRefreshing(boolean isUpRefreshing) {
		this.isUpRefreshing = isUpRefreshing;
	}

	public boolean isDownRefreshing() {
		return isDownRefreshing;
	}

	public void setDownRefreshing(boolean isDownRefreshing) {
		this.isDownRefreshing = isDownRefreshing;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("--Main--", "onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e("", "pingmu  hengping");
		} else {
			Log.e("", "pingmu  shuping");
		}
	}

	/**
	 * Makes an image span clickable. The whole source line, not just the URL, is passed to
	 * ImageShow as "imagename".
	 */
	public class ShowMspan extends ClickableSpan {
		private Drawable d;
		private String imagename;

		public ShowMspan(Drawable d, int i, String temp, int http,
				int position2) {
			this.d = d;
			this.imagename = temp;
			// The ImageSpan built here is not kept. The one drawn is created separately in
			// myputDrawable.
			new ImageSpan(d, i);
		}

		public void onClick(View widget) {
			Log.e("", "tupian dianjile tupian");

			Intent intent = new Intent();
			intent.setClass(NewsContent1.this, ImageShow.class);
			intent.putExtra("imagename", imagename);

			// The pending transition is overridden right after startActivity, so the switch to
			// ImageShow has no animation.
			startActivity(intent);
			// 取消Activity切换效果
			NewsContent1.this.overridePendingTransition(0, 0);
		}

	}
}

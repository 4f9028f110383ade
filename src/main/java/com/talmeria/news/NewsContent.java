/*
 * Shows one news article with its replies and lets a signed-in user post a reply. onCreate reads
 * the board and group ids from the launching intent's extras at the given position and starts
 * ProcessDataInBack. Its doInBackground fetches the article through LogicProxy into contents,
 * where entry 0 is the body and later entries are replies. Its onPostExecute rebuilds the children
 * of linearLayout1: the body at index 2, the reply widgets at 3 to 5 and one view per reply from
 * 6. Image lines load through AsyncImageLoader, and worker threads report to the UI thread through
 * mHandler by message code, while pull-to-refresh or a successful reply start a fresh task.
 */
package com.talmeria.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.club.ClubIndex;
import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.AsyncImageLoader.ImageCallback;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.jiaye.Person;
import com.talmeria.main.MainIndex;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;
import com.talmeria.yimin.YiminMain;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RefreshListener so the RefreshableView found in onCreate calls onRefresh on a pull.
 * The fields below are shared by the activity, its ProcessDataInBack task, the reply and image
 * worker threads, and mHandler.
 */
public class NewsContent extends Activity implements RefreshableView.RefreshListener {
	/**
	 * Set in findViews; bundle holds the extras that every later lookup reads (position, boardID,
	 * groupID, name, huifu), so findViews must run before getDate and showArticleList.
	 */
	private Intent intent = null;
	private Bundle bundle = null;
	/**
	 * Page number for the request offset (currentPage - 1) * 20 + 1; with 1 the request starts at
	 * item 1.
	 */
	private int currentPage = 1;
	/**
	 * Scratch holder: toThisArticleList and showArticleList load the boardID list into it, read
	 * entry pos, then reuse it for the groupID list.
	 */
	private ArrayList<Integer> list = null;
	private int board_id;
	private int group_id;
	/**
	 * Index into both the boardID and groupID extras lists, taken from the position extra in
	 * getDate.
	 */
	private int pos;
	/**
	 * One string per object of the fetched data array, in order: entry 0 is the article body
	 * rendered by setText1, and entries 1 onward are replies rendered at child index i + 5.
	 * Replaced each time a load parses the data array.
	 */
	private LinkedList<String> contents = null;
	private LogicProxy lc = new LogicProxy();
	/**
	 * Screen metrics filled in getDate; image widths derive from widthPixels minus a margin of 10
	 * or 25 pixels.
	 */
	private DisplayMetrics dm = null;
	private EditText mReplyTitle;
	private EditText mReplyContent;
	private LinearLayout linearLayout;
	/**
	 * Parsed data array of the latest load; gotoReplyDateToRepost takes the articleId of its first
	 * object as the reply target.
	 */
	private JSONArray content = null;
	private LayoutInflater inflater;
	public Context mContext = null;
	/**
	 * Progress dialog replaced by each ProcessDataInBack constructor; the load and the reply post
	 * both show it, and mHandler dismisses whichever instance is current.
	 */
	public ProgressDialog d;
	private String postTime = null;
	private String title = null;
	private ProcessDataInBack doBack = null;
	/**
	 * Image URL to drawable, filled by the async loaders and cache lookups and read by the
	 * renderers. doInBackground replaces it on every load, so a reload starts empty and falls back
	 * to the ImageDownloader cache or a fresh download. Failed loads store the tupianfail drawable
	 * here too.
	 */
	private HashMap<String, Drawable> drawables = null;
	/**
	 * Error slot written by the background task and the reply thread and read by onPostExecute and
	 * postReply; onPostExecute and the handler cases set it back to null so the next load or post
	 * starts clean.
	 */
	private WSError mWSError = null;
	/**
	 * Server faildesc from the last reply post, shown by handler code 2 and cleared after codes 1
	 * and 2.
	 */
	private String failedStr = null;
	private Handler mHandler;
	public static class ViewHolder {
		public TextView title;
		public TextView time;

	}

	/**
	 * True when the activity was opened with the huifu extra or after a successful reply;
	 * onPostExecute then keeps the existing body and gives focus to the first reply entry.
	 * onRefresh sets it false.
	 */
	private boolean ishuifu;
	private RefreshableView mRefreshableView;

	/**
	 * Order matters: findViews reads the extras into bundle, getDate then reads pos and the screen
	 * metrics, and showArticleList needs both. asyncImageLoader and mHandler are created after the
	 * task starts, which works because onPostExecute is posted to the UI thread and cannot run
	 * until onCreate returns, while onPreExecute uses neither.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题栏（只针对没有标题的布局）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs after the no-title window feature request, which Android requires to come before
		// any content is set.
		setContentView(R.layout.news_content22);
		mContext = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		picLoaded = false;
		findViews();
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		getDate();
		showArticleList();
		asyncImageLoader = new AsyncImageLoader();
		// Runs on the UI thread that created it. Codes: 0 load or post failure, shown in a dialog
		// whose OK finishes the activity; 1 reply posted, whose OK reloads with ishuifu set; 2
		// reply rejected, showing failedStr; 4 end of a refresh or post-reply reload; 5 an image
		// started from downloadPIC is ready, rebuilding one entry.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages can still arrive while the activity is closing, for example from a
				// reply thread; they are dropped then so no dialog is built on a finishing window.
				if (!isFinishing()) {
					switch (msg.what) {
					case 0:
						// Code 0 comes from both onPostExecute and the reply thread; in the first
						// case onPostExecute has already closed the dialog.
						d.dismiss();
						new AlertDialog.Builder(NewsContent.this)
								.setTitle("错误")
								.setMessage("获取文章或者网络连接失败")
								.setPositiveButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
						mWSError = null;
						break;
					case 1:
						d.dismiss();
						new AlertDialog.Builder(NewsContent.this)
								.setTitle("回复")
								.setMessage("回复成功")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Setting ishuifu before the reload makes
												// onPostExecute keep the body at index 2, rebuild
												// only the reply widgets and entries, and focus the
												// first entry.
												ishuifu = true;
												toThisArticleList();
											}
										}).show();
						failedStr = null;
						mWSError = null;
						break;
					case 2:
						d.dismiss();
						new AlertDialog.Builder(NewsContent.this)
								.setTitle("回复")
								.setMessage(failedStr)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
						failedStr = null;
						mWSError = null;
						break;
					case 4:
						// Code 4 is sent by onPostExecute only after a refresh or reply reload;
						// clearing isDownrefresh here lets the next ordinary load show the
						// progress dialog again.
						mRefreshableView.finishRefresh();
						isDownrefresh = false;
						break;
					case 5:
						// num and number are only logged; setHuifuData5 treats number as a child
						// index of linearLayout and reads contents entry number - 5 for it.
						int num = linearLayout.getChildCount();
						int number = msg.getData().getInt("num");
						Log.e("", "data5number  total  " + num + " number  " + number);
						doBack.setHuifuData5(linearLayout, number);
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			}
		};
	}

	/**
	 * True from onRefresh until mHandler code 4; while set, onPreExecute shows no progress dialog
	 * and onPostExecute clears everything below the body before rebuilding.
	 */
	private boolean isDownrefresh = false;

	/**
	 * Pull-to-refresh callback. Clearing ishuifu keeps the reload from moving focus to the first
	 * reply; isDownrefresh selects the refresh path in onPreExecute and onPostExecute.
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		ishuifu = false;
		isDownrefresh = true;
		toThisArticleList();

	}

	/**
	 * Reads the board and group ids again at pos and runs a new ProcessDataInBack, since an
	 * AsyncTask instance can execute only once; constructing it also replaces d.
	 */
	private void toThisArticleList() {
		list = bundle.getIntegerArrayList("boardID");
		board_id = list.get(pos).intValue();
		list = bundle.getIntegerArrayList("groupID");
		group_id = list.get(pos).intValue();
		doBack = new ProcessDataInBack(NewsContent.this);
		doBack.execute(currentPage);
	}

	/**
	 * Same steps as toThisArticleList; used for the first load from onCreate and after
	 * onActivityResult with result code 2.
	 */
	private void showArticleList() {
		list = bundle.getIntegerArrayList("boardID");
		board_id = list.get(pos).intValue();
		list = bundle.getIntegerArrayList("groupID");
		group_id = list.get(pos).intValue();

		doBack = new ProcessDataInBack(NewsContent.this);
		doBack.execute(currentPage);
	}

	/**
	 * Fills dm from the default display and reads pos from the extras; bundle must already be set
	 * by findViews. The empty list assigned here is replaced before it is read.
	 */
	private void getDate() {
		dm = new DisplayMetrics();
		list = new ArrayList<Integer>();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		pos = bundle.getInt("position");

	}

	/**
	 * Span that opens ImageShow when tapped; imagename keeps the whole text line given to the
	 * constructor, so for a line with text around the URL that text is passed along too.
	 */
	private class Mspan extends ClickableSpan {

		private Drawable d;
		private String imagename;

		public Mspan(Drawable drawable, int alignBaseline, String temp,
				int http, int position) {
			d = drawable;
			imagename = temp;
			ImageSpan span = new ImageSpan(drawable, alignBaseline);
		}

		@Override
		public void onClick(View widget) {
			Log.e("", "tupian dianjile tupian");
			Intent imageIntent = new Intent(NewsContent.this,
					ImageShow.class);
			imageIntent.putExtra("imagename", imagename);
			startActivity(imageIntent);
			// Passing 0 and 0 right after startActivity turns off the transition animation.
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * One load of the article and its replies. The constructor replaces the activity's progress
	 * dialog, doInBackground fetches and splits the data off the UI thread, and onPostExecute
	 * builds the views. The other methods render the body and replies, load images, and post a
	 * reply.
	 */
	public class ProcessDataInBack extends AsyncTask<Integer, Integer, Void> {
		private Context context;
		private Activity activity;

		/**
		 * Takes the activity as context for the new dialog, which replaces d at construction,
		 * before execute is called.
		 */
		public ProcessDataInBack(Activity ac) {
			this.activity = ac;
			context = this.activity;
			d = new ProgressDialog(context);
		}

		/**
		 * Requests 20 entries starting at (currentPage - 1) * 20 + 1, so at 1 for page 1, reading
		 * currentPage from the field rather than params. Each object of the data array supplies a
		 * content string, appended to contents in order, and oArticle supplies postTime and title.
		 * Any parse or service failure is stored in mWSError instead of thrown.
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			try {
				// Both maps start empty on every load, dropping drawables and failure marks from
				// earlier loads.
				drawables = new HashMap<String, Drawable>();
				tupianfail = new HashMap<String, Boolean>();
				JSONObject result = lc.requestGroupArticle(board_id, group_id,
						(currentPage - 1) * 20 + 1, 20, 3);
				// data holds a JSON array serialized as a string, so it is read as a string and
				// parsed separately below.
				String dataString = result.getString("data");
				Log.e("", "newshuifu    ++" + result);
				JSONObject oArticle = result.getJSONObject("oArticle");
				postTime = oArticle.getString("postTime");
				title = StaticString.ToDBC(oArticle.getString("title"));
				content = new JSONArray(dataString);
				contents = new LinkedList<String>();
				// The two branches add the same content string; only the logging differs.
				for (int i = 0; i < content.length(); i++) {
					if (i == 0) {
						String textString = ((JSONObject) content.get(i))
								.getString("content");
						Log.e("", "huifu8" + textString);
						contents.add(textString);
						Log.e("", "newshuifu3  " + textString);
					} else {
						String textString = ((JSONObject) content.get(i))
								.getString("content");
						Log.e("", "huifu8" + textString);
						contents.add(textString);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			} catch (WSError e) {
				e.printStackTrace();
				mWSError = e;
			}
			// An empty array, or a failure before contents was ever created, is reported as
			// NO_DATA, overriding any error set above.
			if (contents == null || contents.size() == 0) {
				mWSError = new WSError("NO DATA", WSError.NO_DATA);
			}
			return null;
		}

		/**
		 * Loads the URL text[http, position) asynchronously; the callback stores the result in
		 * drawables, removes the body block at index 2 and rebuilds it with setText, which then
		 * finds the image in drawables.
		 */
		private void getDrawables(String temp, int http, int position) {
			String urlString = temp.substring(http, position);
			asyncImageLoader.loadDrawable(urlString, new ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					drawables.put(imageUrl, imageDrawable);
					linearLayout.removeViewAt(2);
					setText(linearLayout);
				}

			});
		}

		/**
		 * Splits on newlines, drops the header with removeTitle and reformats with addT, then
		 * re-splits; the loop only logs each line's http, vhttp and extension positions, and the
		 * addT result is returned as is.
		 */
		private String getNewsContentT(String textString) {
			String[] processString = textString.split("\n");
			String s = addT(removeTitle(processString));
			processString = s.split("\n");
			for (int i = 0; i < processString.length; i++) {
				String temp = processString[i];
				int http = temp.indexOf("http");
				int vhttp = temp.indexOf("vhttp");
				int position = Suffix(temp);
				Log.e("", "image " + http + "String " + temp + " vhttp "
						+ vhttp + " position " + position);

			}
			return s;
		}

		private String addT(String text) {
			String[] processString = text.split("\n");
			String s = "";
			for (int k = 0; k < processString.length - 1; k++) {
				int http = processString[k + 1].indexOf("http");
				if (http == 0) {
					processString[k + 1] = "\n" + processString[k + 1] + "\n";
				}
				if (processString[k].equals("") == true && http != 0) {
					if (processString[k + 1] != "") {
						processString[k] = "\n\n";
						processString[k + 1] = "　　" + processString[k + 1];
					}
				} else {
					if (processString[k] != "" && k == 0) {
						if (processString[k].indexOf("http") != 0) {
							processString[k] = "　　" + processString[k];
						} else {
							processString[k] = processString[k] + "\n";
						}
					}
				}
				s = s + processString[k];
			}
			// The last line is added after the loop with a trailing newline, so a single-line text
			// yields that line plus a newline.
			s = s + processString[processString.length - 1] + "\n";
			return s;
		}

		/**
		 * Drops the first four lines (indices 0 to 3) and copies lines from index 4 up to, but not
		 * including, the first one starting with "--", each followed by a newline. Four or fewer
		 * lines yield an empty string. Example: h0, h1, h2, h3, body, --, sig gives "body\n".
		 */
		private String removeTitle(String[] processString) {
			String text = "";
			if (processString.length > 3) {
				for (int j = 4; j < processString.length; j++) {
					if (processString[j].indexOf("--") != 0) {
						text = text + processString[j] + "\n";
					} else {
						break;
					}
				}
			}
			return text;
		}

		private String getNewsContent(String textString, int i) {
			String[] processString = textString.split("\n");
			Log.e("", "newshuifu4ni ma" + processString.length + " aaa");
			if (processString.length <= 3) {
				Log.e("", "newshuifu4" + textString);
			} else {
				textString = "";
				String timeString = null;
				String nameString[];
				String[] timesString;
				if (i == 0) {
				} else {
					timesString = processString[2].split(" ");
					for (int k = 0; k < timesString.length; k++) {
						String[] time = timesString[k].split(":");
						if (time.length > 1) {
							timeString = timesString[k];
							break;
						}
					}
					nameString = processString[0].split(" ");
					textString = nameString[1] + "于" + timeString + "的留言：\n\n";

				}
				Log.e("",
						"newshuifu5  " + processString[processString.length - 5]);
				for (int j = 4; j < processString.length; j++) {
					if (processString[j].indexOf("--") != 0) {
						textString = textString + processString[j] + "\n";
					} else {
						break;
					}
				}
				// The rejoin puts a newline after every line but the last; when the next line
				// starts with http, that line also gets a newline before and after it.
				processString = textString.split("\n");
				textString = "";
				for (int k = 0; k < processString.length - 1; k++) {
					int http = processString[k + 1].indexOf("http");
					if (http == 0) {
						processString[k + 1] = "\n" + processString[k + 1]
								+ "\n";
					}
					if (processString[k].equals("") == true && http != 0) {
					}
					textString = textString + processString[k] + "\n";
				}
				textString = textString
						+ processString[processString.length - 1];
			}
			return textString;
		}

		/**
		 * Runs on the UI thread after doInBackground. On success it rebuilds the container from
		 * index 2 down; on error it posts code 0.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A task finishing after the user left must not touch views or show dialogs.
			if (isFinishing()) {
				return;
			}
			if (d.isShowing()) {
				StaticString.closeDialog(d);
			}
			if (mWSError == null) {
				// The container is looked up before the removals below, so they act on the
				// current container.
				linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
				if(isDownrefresh){
					Log.e("", "shuaxin  contents.size  " + contents.size() + "  linearcount  " + linearLayout.getChildCount());
					// Children of linearLayout run as follows: the body at index 2, the reply
					// title, text and button at 3 to 5, and one view per entry from 6. Removing
					// every child from index 3 clears the three reply widgets and all entries,
					// and the body at index 2 stays.
					linearLayout.removeViews(3, linearLayout.getChildCount() - 3);
				}
				// A reply reload without a pull refresh also clears everything below the body;
				// after the refresh branch above only three children remain, so this removal is
				// skipped then.
				if (ishuifu && linearLayout.getChildCount() > 3) {
					linearLayout.removeViews(3, linearLayout.getChildCount() - 3);
				}
				linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				
				if (contents != null) {
					
					setTitle();
					// On refresh or after a reply, the body built by an earlier load stays at index
					// 2, so only the reply widgets and entries are rebuilt. Otherwise any earlier
					// body and entries are removed before the body is built.
					if((isDownrefresh || ishuifu) && linearLayout.getChildCount() > 2){
						
					}else{
						if (linearLayout.getChildCount() > 2) {
							linearLayout.removeViews(2, linearLayout.getChildCount() - 2);
						}
						setText1(linearLayout);
						
					}
					
					// Insertion order matters: addView at a fixed index needs every lower index
					// filled, so the body must sit at 2 before setHuifu adds at 3, 4 and 5, and
					// those must exist before setHuifuData adds entries from 6. The first two
					// children come from the layout, since no code here adds at 0 or 1.
					setHuifu(linearLayout);
					setHuifuData( linearLayout);
					
				
				}
				// Ends the refresh indicator and clears isDownrefresh through the handler.
				if(isDownrefresh || ishuifu){
					mHandler.sendEmptyMessage(4);
					Log.e("", "refresh  ++++");
				}
			} else {
				// Load failure: code 0 shows the error dialog, whose OK finishes the activity.
				mHandler.sendEmptyMessage(0);
				mWSError = null;
			}
		}

		/**
		 * During a pull refresh no progress dialog is shown; other loads show d with the title and
		 * message strings from resources.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isDownrefresh) {
				d.setTitle(getString(R.string.ProgressDialog_title));
				d.setMessage(getString(R.string.ProgressDialog_message));
				d.show();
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
		 * Fills the two header views from the title and postTime set by doInBackground; postTime
		 * is formatted by DateUtil.ToChatTime2 and shown after a post-time label.
		 */
		private void setTitle() {
			TextView textView1 = (TextView) findViewById(R.id.textView1);
			TextView textView2 = (TextView) findViewById(R.id.textView2);
			textView1.setText(title);
			textView2.setText("发表时间：" + DateUtil.ToChatTime2(postTime));
		}

		/**
		 * Downloads temp synchronously with a 10 s connect and 20 s read timeout, copying the
		 * stream in 1024-byte chunks into memory, then decodes it with BitmapFactory and stores it
		 * in drawables under temp. Malformed URLs and I/O errors are only logged, leaving
		 * drawables unchanged. Being blocking, it must not run on the UI thread.
		 */
		private void getImageByIntenet(String temp) {
			URL objUrl = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len = -1;
			try {
				objUrl = new URL(temp);
				objUrl.openStream();
				URLConnection conn = objUrl.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(20 * 1000);
				conn.connect();
				InputStream is = conn.getInputStream();
				while ((len = is.read(b, 0, 1024)) != -1) {
					baos.write(b, 0, len);
					baos.flush();
				}
				byte[] bytes = baos.toByteArray();
				Bitmap orginImage = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
				Drawable image = new BitmapDrawable(orginImage);
				drawables.put(temp, image);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private int Suffix(String temp) {
			int position = -1, png, jpg, bmp, pcx, gif, jpeg;
			png = temp.indexOf("png");
			jpg = temp.indexOf("jpg");
			jpeg = temp.indexOf("jpeg");
			bmp = temp.indexOf("bmp");
			pcx = temp.indexOf("pcx");
			gif = temp.indexOf("gif");
			// jpeg is checked first, so a line containing both jpeg and png ends at the jpeg
			// match.
			if (jpeg > 0)
				position = jpeg + 4;
			else if (png > 0)
				position = png + 3;
			else if (jpg > 0)
				position = jpg + 3;
			else if (bmp > 0)
				position = bmp + 3;
			else if (pcx > 0)
				position = pcx + 3;
			else if (gif > 0)
				position = gif + 3;
			return position;
		}

		/**
		 * Uses the cached drawable if present and marks it loaded; otherwise it appends the wait
		 * placeholder and starts getDrawables, whose callback rebuilds the body with setText once
		 * the image arrives.
		 */
		private void putDrawableToTextView(String temp, int http, int position,
				HashMap<String, Drawable> drawables, TextView textView) {
			String urlString = temp.substring(http, position);
			Drawable drawable;
			boolean loaded;
			if (drawables.get(urlString) != null) {
				drawable = drawables.get(urlString);
				loaded = true;
			} else {
				drawable = mContext.getResources().getDrawable(R.drawable.wait);
				loaded = false;
				getDrawables(temp, http, position);
			}
			myputDrawable(drawable, temp, http, position, textView, loaded);
		}

		/**
		 * Appends the line as an image span between newlines, with width the screen width less 25.
		 * A loaded image is stretched to that width with its height scaled to keep the ratio; the
		 * placeholder keeps its own size, centred. Example: a 480 px screen gives 455, and a 200 x
		 * 100 image gets bounds 455 x 227 after integer division. A drawable reporting no size in
		 * either dimension appends nothing.
		 */
		private void myputDrawable(Drawable drawable, String temp, int http,
				int position, TextView textView, boolean loaded) {
			int width = dm.widthPixels - 25;
			int imageWinth = drawable.getIntrinsicWidth();
			int imageHeight = drawable.getIntrinsicHeight();
			if (imageWinth > 0 || imageHeight > 0) {
				if (loaded)
					drawable.setBounds(0, 0, width, imageHeight * width
							/ imageWinth);
				else
					drawable.setBounds((width - imageWinth) / 2, 0,
							(width + imageWinth) / 2, imageHeight);
				SpannableString spannable = new SpannableString(temp);
				ImageSpan span = new ImageSpan(drawable,
						ImageSpan.ALIGN_BASELINE);
				Mspan mspan = new Mspan(drawable, ImageSpan.ALIGN_BASELINE,
						temp, http, position);
				// Both spans cover text[http, position), so the image replaces the URL text and a
				// tap on it runs Mspan.onClick.
				spannable.setSpan(mspan, http, position,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(span, http, position,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.append("\n");
				textView.append(spannable);
				textView.append("\n");
			}
		}

		/**
		 * Like myputDrawable without the click span: width is the screen width less 10, images no
		 * wider keep their own size, and wider ones shrink to width with height scaled, e.g. 1000
		 * x 500 on a 480 px screen becomes 470 x 235.
		 */
		private void putDrawable(Drawable drawable, String temp, int http,
				int position, TextView textView) {
			int width = dm.widthPixels - 10;
			int imageWinth = drawable.getIntrinsicWidth();
			int imageHeight = drawable.getIntrinsicHeight();
			if (imageWinth > 0 || imageHeight > 0) {
				if (width >= imageWinth)
					drawable.setBounds(0, 0, imageWinth, imageHeight);
				else
					drawable.setBounds(0, 0, width, imageHeight * width
							/ imageWinth);
				SpannableString spannable = new SpannableString(temp);
				ImageSpan span = new ImageSpan(drawable,
						ImageSpan.ALIGN_BASELINE);
				spannable.setSpan(span, http, position,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.append("\n");
				textView.append(spannable);
				textView.append("\n");
			}
		}

		/**
		 * Renders the body as one child view per line inside an inflated container inserted at
		 * index 2: image lines become ImageViews showing the cached drawable, or the wait image
		 * while getDrawables loads it, and other lines become 18 sp black TextViews. Each line
		 * adds exactly one view at index i, so the views keep line order.
		 */
		private void setTextMy(LinearLayout linearLayout) {

			LinearLayout linearl = (LinearLayout) inflater.inflate(
					R.layout.newscontentlinear, null);
			String[] processString = contents.get(0).split("\n");
			for (int i = 0; i < processString.length; i++) {
				String temp = processString[i];
				int http = temp.indexOf("http");
				int vhttp = temp.indexOf("vhttp");
				int position = Suffix(temp);

				// An image line must start with http and have an extension ending at index 3 or
				// later.
				if (http == 0 && position >= 3) {
					ImageView image = new ImageView(NewsContent.this);
					String urlString = temp.substring(http, position);
					if (drawables.get(urlString) != null) {
						Drawable drawable = drawables.get(urlString);
						image.setImageDrawable(drawable);
					} else {
						image.setImageResource(R.drawable.wait);
						getDrawables(temp, http, position);
					}
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					linearl.addView(image, i, layout);
				} else {
					if (vhttp == 2) {
						TextView textView = new TextView(NewsContent.this);
						textView.setText("　　" + temp.substring(3) + "\n");
						textView.setTextSize(18);
						textView.setTextColor(Color.BLACK);
						LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);
						linearl.addView(textView, i, layout);
					} else {
						TextView textView = new TextView(NewsContent.this);
						textView.setText(temp + "\n");
						textView.setTextSize(18);
						textView.setTextColor(Color.BLACK);
						LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);
						linearl.addView(textView, i, layout);
					}
				}
			}
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			linearLayout.addView(linearl, 2, layout);
		}

		/**
		 * Renders the body, contents entry 0, as a vertical block inserted at index 2 with one
		 * view per line. Each image drawable comes from drawables, else from the ImageDownloader
		 * cache (copied into drawables), else a wait placeholder while AsyncImageLoader fetches
		 * it. The load callback stores the image or the tupianfail drawable and rebuilds the
		 * block. Other lines become 18 sp black TextViews with clickable web links.
		 */
		private void setText1(final LinearLayout linearLayout) {

			LinearLayout linear = (LinearLayout) inflater.inflate(
					R.layout.newstextview1, null);
			String[] processString = contents.get(0).split("\n");
			for (int i = 0; i < processString.length; i++) {
				String temp = processString[i];
				int http = temp.indexOf("http");
				int vhttp = temp.indexOf("vhttp");
				int position = Suffix(temp);
				if (http == 0 && position >= 3) {
					final String urlString = temp.substring(http, position);
					boolean isdownok = false;
					boolean isdownfail = false;
					Drawable drawable;
					Bitmap cached = ImageDownloader.getBitmapFromCache(urlString);
					if (drawables.get(urlString) != null) {
						drawable = drawables.get(urlString);
						if (tupianfail.get(urlString) != null
								&& tupianfail.get(urlString)) {
							// 下载失败的图片
							isdownfail = true;
						} else {
							// 正常加载
							isdownfail = false;
						}
						isdownok = true;
					} else if (cached != null) {
						drawable = new BitmapDrawable(cached);
						drawables.put(urlString, drawable);
						isdownok = true;
					} else {
						drawable = getResources()
								.getDrawable(R.drawable.wait);
						isdownok = false;
						// The callback rebuilds the whole body, so a body with three pending
						// images is rebuilt once per finished load, up to three times.
						asyncImageLoader.loadDrawable(urlString,
								new ImageCallback() {
									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										if (imageDrawable == null) {
											tupianfail.put(imageUrl, true);
											Drawable failDrawable = getResources()
													.getDrawable(
															R.drawable.tupianfail);
											drawables.put(imageUrl, failDrawable);
										} else {
											drawables.put(imageUrl,
													imageDrawable);
										}
										// Either way, the old block at index 2 is removed
										// before setText1 inserts the new one at the same
										// index.
										linearLayout.removeViewAt(2);
										setText1(linearLayout);
									}
								});
					}
					// Images are scaled to the screen width less 10 with height in ratio: a 480 px
					// screen gives 470, and an 800 x 600 image becomes 470 x 352.
					int width = dm.widthPixels - 10;
					int imageWinth = drawable.getIntrinsicWidth();
					int imageHeight = drawable.getIntrinsicHeight();
					final ImageView imageView = new ImageView(NewsContent.this);
					// A drawable with no size in either dimension is shown as a text line instead.
					if (imageWinth > 0 || imageHeight > 0) {
						if (isdownok)
							drawable.setBounds(0, 0, width, imageHeight * width
									/ imageWinth);
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent imageIntent = new Intent(
										NewsContent.this, ImageShow.class);
								imageIntent.putExtra("imagename", urlString);
								startActivity(imageIntent);
								overridePendingTransition(0, 0);
							}
						});
						LinearLayout.LayoutParams layout0 = null;
						// Three outcomes: a failed image shows the tupianfail drawable in an
						// ImageView of default size; a loaded image gets an ImageView sized width
						// by scaled height; a pending one adds a 30 x 30 spinner centred in a
						// width x 35 row and leaves imageView out of the block.
						if (isdownok) {
							if (isdownfail) {
								linear.addView(imageView);
							} else {
								layout0 = new LinearLayout.LayoutParams(width,
										imageHeight * width / imageWinth);
								imageView.clearAnimation();
								imageView.setPadding(0, 2, 0, 2);
								linear.addView(imageView, layout0);
							}
						} else {
							LinearLayout linearl = new LinearLayout(
									NewsContent.this);
							linearl.setGravity(Gravity.CENTER);
							ProgressBar bar = new ProgressBar(NewsContent.this);
							Drawable waitingDrawable = getResources().getDrawable(
									R.anim.waiting);
							bar.setIndeterminateDrawable(waitingDrawable);
							LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
									30, 30);
							linearl.addView(bar, layout);
							LinearLayout.LayoutParams layout3 = new LinearLayout.LayoutParams(
									width, 35);
							linear.addView(linearl, layout3);
						}

						imageView.setImageDrawable(drawable);
					} else {
						TextView textview = new TextView(NewsContent.this);
						textview.setText(temp);
						textview.setTextColor(Color.BLACK);
						textview.setTextSize(18);
						textview.setAutoLinkMask(Linkify.WEB_URLS);
						textview.setMovementMethod(LinkMovementMethod
								.getInstance());
						linear.addView(textview);
						Log.e("", "konghang  image  " + temp);
					}
				} else {
					// Text lines get seven leading spaces as indentation.
					Log.e("", "konghang  text " + temp);
					TextView textview = new TextView(NewsContent.this);
					textview.setText("       " + temp);
					textview.setTextColor(Color.BLACK);
					textview.setTextSize(18);
					textview.setAutoLinkMask(Linkify.WEB_URLS);
					textview.setMovementMethod(LinkMovementMethod.getInstance());
					linear.addView(textview);
				}
			}
			linear.setBackgroundResource(R.drawable.list_div11);
			linear.setPadding(5, 8, 5, 0);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.addView(linear, 2, layout);
		}

		/**
		 * Renders the body into the single TextView of the newstextview layout: image lines become
		 * image spans through putDrawableToTextView, lines with vhttp at index 2 lose their first
		 * three characters and get two full-width spaces, and other lines are appended unchanged.
		 */
		private void setText(LinearLayout linearLayout) {
			LinearLayout linear = (LinearLayout) inflater.inflate(
					R.layout.newstextview, null);
			TextView textView = (TextView) linear.findViewById(R.id.textviewnews);
			String[] processString = contents.get(0).split("\n");
			// textView and tempTextView are found by the same id and so refer to one view.
			TextView tempTextView = (TextView) linear.findViewById(R.id.textviewnews);
			for (int i = 0; i < processString.length; i++) {
				String temp = processString[i];
				int http = temp.indexOf("http");
				int vhttp = temp.indexOf("vhttp");
				int position = Suffix(temp);

				if (http == 0 && position >= 3) {
					putDrawableToTextView(temp, http, position, drawables,
							tempTextView);
				} else {
					if (vhttp == 2) {
						tempTextView.append("　　");
						tempTextView.append(temp.substring(3));
						tempTextView.append("\n");
					} else {
						tempTextView.append(temp + "\n");
					}
				}
			}
			textView.setText(tempTextView.getText());
			textView.setAutoLinkMask(Linkify.WEB_URLS);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setTextSize(18);
			textView.setTextColor(Color.BLACK);

			linear.setBackgroundResource(R.drawable.list_div11);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.addView(linear, 2, layout);
		}

		/**
		 * Adds the hidden reply title, the reply text box and the send button at indexes 3, 4 and
		 * 5, in that order, so each fixed index is valid when it is used.
		 */
		private void setHuifu(LinearLayout linearLayout) {
			setReplyTitle(linearLayout);
			setReplyText(linearLayout);
			setReplyButton(linearLayout);
		}

		/**
		 * Hidden and not focusable; its "Re: " + title text is what gotoReplyDateToRepost sends as
		 * the reply title.
		 */
		private void setReplyTitle(LinearLayout linearLayout) {
			mReplyTitle = new EditText(NewsContent.this);
			mReplyTitle.setText("Re: " + title);
			mReplyTitle.setTextSize(18);
			mReplyTitle.setFocusable(false);
			mReplyTitle.setTextColor(Color.BLACK);
			mReplyTitle.setVisibility(View.GONE);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.addView(mReplyTitle, 3, layout);
		}

		/**
		 * Box for the reply body, 300 px high; postReply rejects it when empty.
		 */
		private void setReplyText(LinearLayout linearLayout) {
			mReplyContent = new EditText(NewsContent.this);
			mReplyContent.setHint("请输入回复内容");
			mReplyContent.setTextSize(18);
			mReplyContent.setGravity(Gravity.TOP);
			mReplyContent.setTextColor(Color.BLACK);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 300);
			linearLayout.addView(mReplyContent, 4, layout);
		}

		/**
		 * The button has no text; its look comes from the news_reply_selected background, and a
		 * tap calls postReply.
		 */
		private void setReplyButton(LinearLayout linearLayout) {
			Button button = new Button(NewsContent.this);
			button.setBackgroundResource(R.drawable.news_reply_selected);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.bottomMargin = 5;
			linearLayout.addView(button, 5, layout);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					postReply();
				}
			});
		}

		/**
		 * URL to the contents index of its line, filled by getHuifuPicData and read by the threads
		 * of downloadPIC.
		 */
		private Map<String, Integer> picContentIndexes;

		/**
		 * Collects every image URL from the body and entries into picUrls, and records in
		 * picContentIndexes the contents index of each URL's last occurrence. It then starts
		 * downloadPIC. Guarded by picLoaded, so it runs at most once per activity.
		 */
		private void getHuifuPicData() {
			// Both collections are replaced on every call, even when picLoaded stops the scan
			// below.
			picContentIndexes = new HashMap<String, Integer>();
			picUrls = new ArrayList<String>();
			if (picLoaded == false) {
				picUrls = new ArrayList<String>();
				for (int i = 0; i < contents.size(); i++) {
					String[] Strhuifu = contents.get(i).split("\n");
					for (int j = 0; j < Strhuifu.length; j++) {
						String temp = Strhuifu[j];
						int http = temp.indexOf("http");
						int position2 = Suffix(temp);
						// Unlike setText1, the http index only has to be below 3 rather than
						// exactly 0, allowing up to two characters before the URL.
						if (http < 3 && position2 >= 3) {
							Log.e("", "tupian url temp  " + temp);
							String urlString = temp.substring(http, position2);
							picUrls.add(urlString);
							picContentIndexes.put(urlString, i);
						}
					}
				}
				picLoaded = true;
				downloadPIC();
			}
		}

		/**
		 * Set to contents.size() by setHuifuData1 and setHuifuData2.
		 */
		int contentCount = 0;
		private ArrayList<String> picUrls;

		/**
		 * Runs on a new thread: URLs already in drawables are skipped, URLs in the ImageDownloader
		 * cache are wrapped and stored, and each other URL gets its own thread that waits 300 ms
		 * and then calls getDrawables1 with the URL's contents index from picContentIndexes.
		 */
		private void downloadPIC() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < picUrls.size(); i++) {

						final String urlString = picUrls.get(i);
						if (drawables.get(urlString) == null) {
							Bitmap bitmap = ImageDownloader
									.getBitmapFromCache(urlString);
							if (bitmap != null) {
								Drawable drawable = new BitmapDrawable(
										ImageDownloader
												.getBitmapFromCache(urlString));
								drawables.put(urlString, drawable);
							} else {
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(300);
											getDrawables1(urlString, picContentIndexes.get(urlString));
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										Log.e("", "tupian chushihua  thread");
									}
								}).start();
							}
						}
						Log.e("", "tupian chushihua  thread  没有重复下载");
					}
				}
			}).start();
		}

		/**
		 * Renders each reply, contents entries 1 onward, as a vertical block of per-line image and
		 * text views inserted at child index i + 6, so entry 1 lands right after the send button.
		 * Image handling follows setText1. A finished load stores the image or the tupianfail
		 * drawable; on success it first removes every child from index 6, and in both cases it
		 * then calls setHuifuData.
		 */
		private void setHuifuData1(LinearLayout linearLayout) {
			contentCount = contents.size();
			for (int i = 0; i < contents.size() - 1; i++) {

				LinearLayout linearlay = new LinearLayout(NewsContent.this);
				linearlay.setOrientation(LinearLayout.VERTICAL);
				String[] Strhuifu = contents.get(i + 1).split("\n");
				for (int j = 0; j < Strhuifu.length; j++) {
					String temp = Strhuifu[j];
					int http = temp.indexOf("http");
					int position = Suffix(temp);
					boolean isdownfail = false;
					if (http < 3 && position >= 3) {
						final String urlString = temp
								.substring(http, position);
						Drawable drawable;
						boolean isdownok;
						if (drawables.get(urlString) != null) {
							drawable = drawables.get(urlString);
							if (tupianfail.get(urlString) != null
									&& tupianfail.get(urlString)) {
								isdownfail = true;
							} else {
								isdownfail = false;
							}
							isdownok = true;
						} else if (ImageDownloader.getBitmapFromCache(urlString) != null) {
							drawable = new BitmapDrawable(
									ImageDownloader
											.getBitmapFromCache(urlString));
							drawables.put(urlString, drawable);
							isdownok = true;
						} else {
							drawable = getResources().getDrawable(
									R.drawable.wait);
							isdownok = false;
							asyncImageLoader.loadDrawable(urlString,
									new ImageCallback() {
										@Override
										public void imageLoaded(
												Drawable imageDrawable,
												String imageUrl) {
											if (imageDrawable == null) {
												tupianfail.put(imageUrl, true);
												Drawable failDrawable = getResources()
														.getDrawable(
																R.drawable.tupianfail);
												drawables.put(imageUrl, failDrawable);
											} else {
												drawables.put(imageUrl,
														imageDrawable);
												int num = linearLayout
														.getChildCount();
												linearLayout.removeViews(6,
														num - 6);
											}
											setHuifuData(linearLayout);
										}
									});
						}
						int width = dm.widthPixels - 10;
						int imageWinth = drawable.getIntrinsicWidth();
						int imageHeight = drawable.getIntrinsicHeight();
						final ImageView imageView = new ImageView(
								NewsContent.this);
						if (imageWinth > 0 || imageHeight > 0) {
							if (isdownok)
								drawable.setBounds(0, 0, width, imageHeight
										* width / imageWinth);
							imageView
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent imageIntent = new Intent(
													NewsContent.this,
													ImageShow.class);
											imageIntent.putExtra("imagename",
													urlString);
											startActivity(imageIntent);
											overridePendingTransition(0, 0);
										}
									});
							if (isdownok) {
								if (isdownfail) {
									linearlay.addView(imageView);
								} else {
									LinearLayout.LayoutParams layout0 = new LinearLayout.LayoutParams(
											width, imageHeight * width
													/ imageWinth);
									imageView.clearAnimation();
									imageView.setPadding(0, 2, 0, 2);
									linearlay.addView(imageView, layout0);
								}
							} else {
								LinearLayout linearl = new LinearLayout(
										NewsContent.this);
								linearl.setGravity(Gravity.CENTER);
								ProgressBar bar = new ProgressBar(
										NewsContent.this);
								Drawable waitingDrawable = getResources().getDrawable(
										R.anim.waiting);
								bar.setIndeterminateDrawable(waitingDrawable);
								LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
										30, 30);
								linearl.addView(bar, layout);
								LinearLayout.LayoutParams layout3 = new LinearLayout.LayoutParams(
										width, 35);
								linearlay.addView(linearl, layout3);
							}
							imageView.setImageDrawable(drawable);
						} else {
							TextView textview = new TextView(NewsContent.this);
							textview.setText(temp);
							textview.setTextColor(Color.BLACK);
							textview.setTextSize(18);
							textview.setAutoLinkMask(Linkify.WEB_URLS);
							textview.setMovementMethod(LinkMovementMethod
									.getInstance());
							linearlay.addView(textview);
							Log.e("", "konghang  image  " + temp);
						}
					} else {
						Log.e("", "konghang  text " + temp);
						TextView textview = new TextView(NewsContent.this);
						textview.setText(temp);
						textview.setTextColor(Color.BLACK);
						textview.setTextSize(18);
						textview.setAutoLinkMask(Linkify.WEB_URLS);
						textview.setMovementMethod(LinkMovementMethod
								.getInstance());
						linearlay.addView(textview);
					}
				}
				linearlay.setBackgroundResource(R.drawable.list_div11);
				if (i == 0) {
					if (ishuifu) {
						linearlay.setFocusableInTouchMode(true);
						linearlay.requestFocus();
					}
				}
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.bottomMargin = 5;
				layout.rightMargin = 5;
				layout.leftMargin = 5;
				// For contents of size 3, entries 1 and 2 land at indexes 6 and 7; a size of 1
				// adds nothing.
				linearLayout.addView(linearlay, i + 6, layout);
			}
		}

		/**
		 * Same block layout as setHuifuData1 but starts no downloads: an image not in drawables
		 * stays as a spinner row, a loaded one gets its bounds set at lookup, and each block is
		 * appended at the end of the container rather than at a fixed index.
		 */
		private void setHuifuData2(LinearLayout linearLayout) {
			contentCount = contents.size();
			for (int i = 0; i < contents.size() - 1; i++) {

				LinearLayout linearlay = new LinearLayout(NewsContent.this);
				linearlay.setOrientation(LinearLayout.VERTICAL);
				String[] Strhuifu = contents.get(i + 1).split("\n");
				for (int j = 0; j < Strhuifu.length; j++) {
					String temp = Strhuifu[j];
					int http = temp.indexOf("http");
					Log.e("", "newsxinwen  " + temp);
					int position = Suffix(temp);
					boolean isdownfail = false;
					int width = dm.widthPixels - 10;
					if (http < 3 && position >= 3) {
						Log.e("", "newsxinwen  wei tupian" + temp);
						final String urlString = temp
								.substring(http, position);
						Drawable drawable;
						boolean isdownok;
						if (drawables.get(urlString) != null) {
							drawable = drawables.get(urlString);
							if (tupianfail.get(urlString) != null
									&& tupianfail.get(urlString)) {
								// 下载失败的图片
								isdownfail = true;
							} else {
								// 正常加载
								isdownfail = false;
								int imageWinth = drawable.getIntrinsicWidth();
								int imageHeight = drawable.getIntrinsicHeight();
								drawable.setBounds(0, 0, width, imageHeight
										* width / imageWinth);
							}
							isdownok = true;
						} else {
							drawable = getResources()
									.getDrawable(R.drawable.wait);
							isdownok = false;
						}
						final ImageView imageView = new ImageView(
								NewsContent.this);
						
						imageView
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent imageIntent = new Intent(
										NewsContent.this,
										ImageShow.class);
							
								
								imageIntent.putExtra("imagename",
										urlString);
								
								startActivity(imageIntent);
								overridePendingTransition(0, 0);
							}
						});
						if (isdownok) {
								

							if (isdownfail) {
								linearlay.addView(imageView);
							} else {
								
								int imageWinth = drawable.getIntrinsicWidth();
								int imageHeight = drawable.getIntrinsicHeight();

								LinearLayout.LayoutParams layout0 = new LinearLayout.LayoutParams(
										width, imageHeight * width
												/ imageWinth
												);
								imageView.clearAnimation();
								imageView.setPadding(0, 2, 0, 2);
								linearlay.addView(imageView, layout0);
							}
						} else {
							LinearLayout linearl = new LinearLayout(
									NewsContent.this);
							linearl.setGravity(Gravity.CENTER);
							ProgressBar bar = new ProgressBar(
									NewsContent.this);
							Drawable waitingDrawable = getResources().getDrawable(
									R.anim.waiting);
							bar.setIndeterminateDrawable(waitingDrawable);
							LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
									30, 30);
							linearl.addView(bar, layout);
							LinearLayout.LayoutParams layout3 = new LinearLayout.LayoutParams(
									width, 35);
							linearlay.addView(linearl, layout3);
						}
						imageView.setImageDrawable(drawable);							

					} else {
						Log.e("", "konghang  text " + temp);
						TextView textview = new TextView(NewsContent.this);
						textview.setText(temp);
						textview.setTextColor(Color.BLACK);
						textview.setTextSize(18);
						textview.setAutoLinkMask(Linkify.WEB_URLS);
						textview.setMovementMethod(LinkMovementMethod
								.getInstance());
						linearlay.addView(textview);
					}
				}
				linearlay.setBackgroundResource(R.drawable.list_div11);
				if (i == 0) {
					if (ishuifu) {
						linearlay.setFocusableInTouchMode(true);
						linearlay.requestFocus();
					}
				}
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.bottomMargin = 5;
				layout.rightMargin = 5;
				layout.leftMargin = 5;
				// Appended after the current last child, not at a fixed index.
				linearLayout.addView(linearlay, layout);
			}
		}
		
		
		private void setHuifuData5(LinearLayout linearLayout, int number) {
				LinearLayout linearlay = new LinearLayout(NewsContent.this);
				linearlay.setOrientation(LinearLayout.VERTICAL);
				// Example: number 6 reads contents entry 1, the first reply.
				String[] Strhuifu = contents.get(number - 5).split("\n");
				for (int j = 0; j < Strhuifu.length; j++) {
					String temp = Strhuifu[j];
					// For a header "bob于12:30的留言：", mingz is 3 and the clickable span covers
					// "bob".
					if (j == 0) {
						int mingz = temp.indexOf("于");
						final String authorname = temp.substring(0, mingz);
						Log.e("", "authordianjishijian  " + authorname);
						SpannableString sp = new SpannableString(temp);
						// Tapping the name opens Person with the author as username and the
						// article title as name, through StaticString.myStartActivity.
						ClickableSpan clickableSpan = new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								Log.e("", "authordianjishijian  " + "点击发生");
								Intent intent = new Intent();
								intent.setClass(NewsContent.this, Person.class);
								Bundle bundle = new Bundle();
								bundle.putString("username", authorname);
								bundle.putString("name", title);
								intent.putExtras(bundle);
								StaticString.myStartActivity(intent,
										NewsContent.this, false);
							}
						};
						TextView textView = new TextView(NewsContent.this);
						sp.setSpan(clickableSpan, 0, mingz,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						textView.setText(sp);
						textView.setLinkTextColor(Color.BLUE);
						textView.setFocusable(false);
						textView.setClickable(false);
						textView.setLongClickable(false);
						textView.append("\n");
						textView.setTextColor(Color.BLACK);
						textView.setTextSize(18);
						linearlay.addView(textView);
					} else {
						int http = temp.indexOf("http");
						Log.e("", "newsxinwen  " + temp);
						int position = Suffix(temp);
						boolean isdownfail = false;
						int width = dm.widthPixels - 10;
						if (http < 3 && position >= 3) {
							Log.e("", "newsxinwen  wei tupian" + temp);
							final String urlString = temp.substring(http,
									position);
							Drawable drawable;
							boolean isdownok;
							if (drawables.get(urlString) != null) {
								drawable = drawables.get(urlString);
								if (tupianfail.get(urlString) != null
										&& tupianfail.get(urlString)) {
									// 下载失败的图片
									isdownfail = true;
								} else {
									// 正常加载
									isdownfail = false;
									int imageWinth = drawable
											.getIntrinsicWidth();
									int imageHeight = drawable
											.getIntrinsicHeight();
									drawable.setBounds(0, 0, width, imageHeight
											* width / imageWinth);
								}
								isdownok = true;
							} else {
								drawable = getResources().getDrawable(
										R.drawable.wait);
								isdownok = false;
							}
							final ImageView imageView = new ImageView(
									NewsContent.this);

							imageView
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent imageIntent = new Intent(
													NewsContent.this,
													ImageShow.class);

											imageIntent.putExtra("imagename",
													urlString);

											startActivity(imageIntent);
											overridePendingTransition(0, 0);
										}
									});
							if (isdownok) {

								if (isdownfail) {
									linearlay.addView(imageView);
								} else {

									int imageWinth = drawable
											.getIntrinsicWidth();
									int imageHeight = drawable
											.getIntrinsicHeight();

									LinearLayout.LayoutParams layout0 = new LinearLayout.LayoutParams(
											width, imageHeight * width
													/ imageWinth);
									imageView.clearAnimation();
									imageView.setPadding(0, 2, 0, 2);
									linearlay.addView(imageView, layout0);
								}
							} else {
								LinearLayout linearl = new LinearLayout(
										NewsContent.this);
								linearl.setGravity(Gravity.CENTER);
								ProgressBar bar = new ProgressBar(
										NewsContent.this);
								Drawable waitingDrawable = getResources().getDrawable(
										R.anim.waiting);
								bar.setIndeterminateDrawable(waitingDrawable);
								LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
										30, 30);
								linearl.addView(bar, layout);
								LinearLayout.LayoutParams layout3 = new LinearLayout.LayoutParams(
										width, 35);
								linearlay.addView(linearl, layout3);
							}
							imageView.setImageDrawable(drawable);

						} else {
							Log.e("", "konghang  text " + temp);
							TextView textview = new TextView(NewsContent.this);
							textview.setText(temp);
							textview.setTextColor(Color.BLACK);
							textview.setTextSize(18);
							textview.setAutoLinkMask(Linkify.WEB_URLS);
							textview.setMovementMethod(LinkMovementMethod
									.getInstance());
							linearlay.addView(textview);
						}
					}
					// These steps sit inside the line loop, so they run once per line; after the
					// first pass the child at number is linearlay itself, and later passes remove
					// and re-add it at the same index.
					linearlay.setBackgroundResource(R.drawable.list_div11);
					// Index 6 holds the first reply, so it takes focus after a reply was posted.
					if (number == 6) {
						if (ishuifu) {
							linearlay.setFocusableInTouchMode(true);
							linearlay.requestFocus();
						}
					}
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.bottomMargin = 5;
					layout.rightMargin = 5;
					layout.leftMargin = 5;
					// Replaces any view already at index number; when none is there, adding at
					// number requires it to be no greater than the child count.
					if(linearLayout.getChildAt(number) != null){
						linearLayout.removeViewAt(number);
					}
					linearLayout.addView(linearlay, number, layout);
				}
			}

		/**
		 * Starts loadDrawable1 for one URL; the callback records the image or the tupianfail
		 * drawable, then posts code 5 so the entry is rebuilt by setHuifuData5 on the handler's
		 * thread rather than on the loader's.
		 */
		private void getDrawables1(final String urlString, final int number) {
			asyncImageLoader.loadDrawable1(urlString, new ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable == null) {
						tupianfail.put(imageUrl, true);
						Drawable failDrawable = getResources().getDrawable(
								R.drawable.tupianfail);
						drawables.put(imageUrl, failDrawable);
					} else {
						drawables.put(imageUrl, imageDrawable);
						
					}
					// A fresh Message carries number in a Bundle under "num", read back by handler
					// code 5.
					Message msg = new Message();
					msg.what = 5;
					Bundle bundle = new Bundle();
					bundle.putInt("num", number);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}

			});
		}

		/**
		 * Reply renderer used by onPostExecute: one TextView per reply, contents entries 1 onward,
		 * at child index i + 6. Every line but an author header is appended with a newline, and
		 * images are not loaded here, so image URLs show as web links.
		 */
		private void setHuifuData(LinearLayout linearLayout) {
			for (int i = 0; i < contents.size() - 1; i++) {

				TextView textView = new TextView(NewsContent.this);
				// Set before any text so links are found as lines are set and appended.
				textView.setAutoLinkMask(Linkify.WEB_URLS);
				String[] huifudata = contents.get(i+1).split("\n");

				for (int j = 0; j < huifudata.length; j++) {
					String temp = huifudata[j];
					// The author link is made only on the first line and only when it contains
					// "于"; otherwise that line is appended like the rest.
					if (j == 0 && temp.indexOf("于") >= 0) {

						int mingz = temp.indexOf("于");
						final String authorname = temp.substring(0, mingz);
						Log.e("", "authordianjishijian  " + authorname);
						SpannableString sp = new SpannableString(temp);
						ClickableSpan clickableSpan = new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								Log.e("", "authordianjishijian  " + "点击发生");
								Intent intent = new Intent();
								intent.setClass(NewsContent.this, Person.class);
								Bundle bundle = new Bundle();
								bundle.putString("username", authorname);
								bundle.putString("name", title);
								intent.putExtras(bundle);
								StaticString.myStartActivity(intent,
										NewsContent.this, false);
							}
						};
						sp.setSpan(clickableSpan, 0, mingz,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						textView.setText(sp);
						textView.setLinkTextColor(Color.BLUE);
						textView.setFocusable(false);
						textView.setClickable(false);
						textView.setLongClickable(false);
						textView.append("\n");
					} else {
						textView.append(temp);
						textView.append("\n");
					}
				}
				textView.setTextSize(18);
				textView.setTextColor(Color.BLACK);
				textView.setBackgroundResource(R.drawable.list_div11);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				// Only the first entry, at index 6, takes focus, and only after a reply or when
				// opened with the huifu extra.
				if (i == 0) {
					if (ishuifu) {
						textView.setFocusableInTouchMode(true);
						textView.requestFocus();
					}
				}
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.bottomMargin = 5;
				layout.rightMargin = 5;
				layout.leftMargin = 5;
				linearLayout.addView(textView, i + 6, layout);
			}
		}

		/**
		 * Guests get the login dialog and empty text gets the empty-input dialog. Otherwise d is
		 * shown and the post runs on a new thread that reports through mHandler: 1 when the server
		 * result is 1, 2 for any other result with faildesc in failedStr, and 0 when a WSError
		 * occurred.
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

					// The post runs off the UI thread; its outcome reaches the views only through
					// mHandler.
					new Thread(new Runnable() {

						int postFlag = 0;

						@Override
						public void run() {
							try {
								postFlag = gotoReplyDateToRepost();
							} catch (WSError e) {
								mWSError = e;
							}
							// mWSError is set either by the catch above for a rethrown parse error
							// or inside gotoReplyDateToRepost when the service call fails.
							if (mWSError == null) {
								if (postFlag == 1)
									mHandler.sendEmptyMessage(1);
								else
									mHandler.sendEmptyMessage(2);
							} else
								mHandler.sendEmptyMessage(0);
						}
					}).start();
				}
			}
		}

		/**
		 * Posts the reply to board_id, replying to the articleId of the first object in content,
		 * the article itself. The title comes from the hidden reply title and the text from the
		 * reply box plus a fixed signature after a blank line. JSON errors are rethrown as PARSE
		 * WSErrors; service WSErrors are stored in mWSError and 0 is returned.
		 */
		private int gotoReplyDateToRepost() throws WSError {
			int postFlag = 0;
			try {
				JSONObject jsonObject = content.getJSONObject(0);
				String title = mReplyTitle.getText().toString();
				String text = mReplyContent.getText().toString()
						+ "\n\n[发自未名空间android版]";
				int reId = jsonObject.getInt("articleId");
				JSONObject result = lc.postArticlesBoardId(board_id, reId,
						title, "", text, "");
				String data = result.getString("data");
				JSONArray array = new JSONArray(data);
				jsonObject = array.getJSONObject(0);
				// The first object of the response data array supplies result and faildesc;
				// postReply treats a result of 1 as success.
				postFlag = jsonObject.getInt("result");
				failedStr = jsonObject.getString("faildesc");
				Log.e("",
						"newshuifu title " + title + " text " + text
								+ " reid " + reId + " failedStr " + failedStr);

			} catch (JSONException e) {
				e.printStackTrace();
				throw new WSError(e.getMessage(), WSError.PARSE);
			} catch (WSError e) {
				e.printStackTrace();
				mWSError = e;
			}
			return postFlag;
		}

		/**
		 * Shown when the reply box is empty; OK only dismisses.
		 */
		private void repostEmptyDialog() {
			new AlertDialog.Builder(NewsContent.this).setIcon(R.drawable.title)
					.setTitle(getString(R.string.SC_repost_message))
					.setMessage("输入为空，请输入要回复的内容")
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							}).show();
		}

		/**
		 * Shown for the guest account; the OK listener does nothing, and the dialog closes as
		 * positive buttons do by default.
		 */
		private void repostUnLoginDialog() {
			new AlertDialog.Builder(NewsContent.this)
					.setTitle(getString(R.string.SC_repost_message))
					.setMessage(getString(R.string.SC_message1))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
								}
							}).show();
		}
	}

	/**
	 * Click handler taking the tapped view: each helper below switches on the view id and acts
	 * only for its own ids, so one tap triggers at most one action and unknown ids do nothing.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		toForum(target);
		toDiscuss(target);
		toNews(target);
		toYimin(target);
		toMain(target);
		toClub(target);
		gotoButton(target);
	}

	/**
	 * The back button closes this activity.
	 */
	private void gotoButton(View target) {
		switch (target.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	/**
	 * Both ids open MainIndex. FLAG_ACTIVITY_CLEAR_TOP makes Android close the activities above an
	 * existing MainIndex in the task, this one included, rather than stacking another copy above
	 * them.
	 */
	private void toMain(View target) {
		switch (target.getId()) {
		case R.id.main_space:
			Intent main_space = new Intent();
			main_space.setClass(this, MainIndex.class);
			main_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main_space);
			break;
		case R.id.index:
			Intent index = new Intent();
			index.setClass(this, MainIndex.class);
			index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(index);
			break;
		}
	}

	/**
	 * Same pattern as toMain, opening YiminMain for either of its two ids.
	 */
	private void toYimin(View target) {
		switch (target.getId()) {
		case R.id.yimin_space:
			Intent yimin_space = new Intent();
			yimin_space.setClass(this, YiminMain.class);
			yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin_space);
			break;
		case R.id.immigrant:
			Intent yimin = new Intent();
			yimin.setClass(this, YiminMain.class);
			yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin);
			break;
		}
	}

	/**
	 * Same pattern as toMain, opening ClubIndex for either of its two ids.
	 */
	private void toClub(View target) {
		switch (target.getId()) {
		case R.id.club:
			Intent club = new Intent();
			club.setClass(this, ClubIndex.class);
			club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(club);
			break;
		case R.id.club_space:
			Intent club_space = new Intent();
			club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			club_space.setClass(this, ClubIndex.class);
			startActivity(club_space);
			break;
		}
	}

	/**
	 * Same pattern as toMain, opening NewsIndex for either of its two ids.
	 */
	private void toNews(View target) {
		switch (target.getId()) {
		case R.id.news_space:
			Intent news_space = new Intent();
			news_space.setClass(this, NewsIndex.class);
			news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news_space);
			break;
		case R.id.news:
			Intent news = new Intent();
			news.setClass(this, NewsIndex.class);
			news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news);
			break;
		}
	}

	/**
	 * Same pattern as toMain, opening DiscussIndex for either of its two ids.
	 */
	private void toDiscuss(View target) {

		switch (target.getId()) {
		case R.id.discuss:
			Intent discuss = new Intent();
			discuss.setClass(this, DiscussIndex.class);
			discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(discuss);
			break;
		case R.id.discuss_space:
			Intent discuss_space = new Intent();
			discuss_space.setClass(this, DiscussIndex.class);
			discuss_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(discuss_space);
			break;
		}
	}

	/**
	 * Same pattern as toMain, opening ForumIndex for either of its two ids.
	 */
	private void toForum(View target) {
		switch (target.getId()) {
		case R.id.forum_space:
			Intent forum_space = new Intent();
			forum_space.setClass(this, ForumIndex.class);
			forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum_space);
			break;
		case R.id.forum:
			Intent forum = new Intent();
			forum.setClass(this, ForumIndex.class);
			forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum);
			break;
		}
	}

	/**
	 * Reads the launching extras into bundle, labels the back button with the name extra and sets
	 * ishuifu from the huifu extra, false when absent.
	 */
	private void findViews() {
		intent = this.getIntent();
		bundle = intent.getExtras();
		final Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setText(bundle.getString("name"));
		ishuifu = bundle.getBoolean("huifu", false);
		// Swaps the three back-button pieces to their pressed images on touch down and back on
		// touch up.
		backButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView imageView1 = (ImageView) findViewById(R.id.btnBackOne);
				ImageView imageView2 = (ImageView) findViewById(R.id.btnBackThree);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imageView1.setBackgroundResource(R.drawable.back_btn_normal_select);
					imageView2.setBackgroundResource(R.drawable.back_btn_bom_select);
					backButton.setBackgroundResource(R.drawable.back_btn_title_select);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					imageView1.setBackgroundResource(R.drawable.back_btn_normal);
					imageView2.setBackgroundResource(R.drawable.back_btn_bom);
					backButton.setBackgroundResource(R.drawable.back_btn_title);
				}
				// Returning false leaves the event unconsumed, so the button's own click handling
				// still runs.
				return false;
			}
		});

	}

	/**
	 * A result code of 2 from any started activity reloads the article; requestCode is not
	 * checked.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (resultCode == 2) {
			showArticleList();
		}
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * MobclickAgent session tracking is paired across onResume and onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Only logs the new orientation; the views are not rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		Log.i("--Main--", "onConfigurationChanged");

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e("", "pingmu  " + "hengping");
		} else {
			Log.e("", "pingmu  " + "shuping");
		}
	}

	/**
	 * Shared image loader for the body and reply renderers, created in onCreate.
	 */
	private AsyncImageLoader asyncImageLoader;
	/**
	 * False from onCreate until the first scan in getHuifuPicData.
	 */
	private boolean picLoaded;
	/**
	 * URLs whose load returned null, mapped to true; renderers read it to show the failure image
	 * in a default-sized view. doInBackground resets it on every load.
	 */
	private HashMap<String, Boolean> tupianfail = null;

}

/*
 * Shows a club article's posts as a paged pull-to-refresh list and lets a signed-in author reply
 * to, edit or delete single posts. onCreate reads the Article from the launching intent, builds
 * the header and asks ArticleDetailHandler for page one. The handler starts a worker thread that
 * runs this activity's run(), which fetches one page from the handler's startKey through
 * LogicProxy and posts the JSON back as a Message. On the main thread the handler parses the page,
 * replaces or extends contentList and refreshes the adapter, whose rows render text and inline
 * images. Reply and edit open ClubPostArticle for a result, and onActivityResult then reloads or
 * patches the list.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.ListViewAdapter;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.jiaye.Person;
import com.talmeria.main.MainIndex;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.ImageShow;
import com.talmeria.news.NewsIndex;
import com.talmeria.yimin.YiminMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own Runnable for page fetches, so every refreshClubList call starts a new Thread
 * on this same object; articleDetailHandler must exist before the first fetch because run() reads
 * its paging fields.
 */
public class ArticleDetail extends MBaseActivity implements Runnable,
		AdapterView.OnItemClickListener, PullListView.OnRefreshListener,
		PullListView.OnScrollEndListener {
	// ///////////////////////Views
	private PullListView plvArticleDetail = null;
	/**
	 * Filled by getBundleData; bundle supplies the "name" extra used as the back button label.
	 */
	private Intent intent = null;
	private Bundle bundle = null;
	/**
	 * The Article passed in the "article" extra; its club, group and article ids drive every
	 * request, and handleJsonResult overwrites its title from the server's oArticle.
	 */
	private Article article;
	/**
	 * Holds the most recent page's parsed "data" array and is replaced on each successful page.
	 */
	private JSONArray jsonArray = null;
	private ArticleDetailHandler articleDetailHandler = null;
	private AsyncImageLoader mImageDownloader = null;
	/**
	 * run() and startClubHome replace this with a fresh LogicProxy before each request; the delete
	 * path uses whichever instance is current.
	 */
	private LogicProxy lc = new LogicProxy();
	/**
	 * Records the last parse or server error; it is only ever written.
	 */
	private WSError mWSError = null;
	private ProgressDialog mProgressDialog;
	/**
	 * Set when the reply editor returns with result 1; the next successful page shows a toast
	 * naming the reply's floor and then clears it.
	 */
	private boolean ReturnFromReply = false;
	/**
	 * List position whose edit button was pressed last, -1 until then; onActivityResult patches
	 * that row in place.
	 */
	private int FixArticleId = -1;
	/**
	 * Header view inflated once by handleTop and kept for later rebinds.
	 */
	private View vTop = null;
	private TextView tvTitle = null;
	private TextView tvClubName1 = null, tvClubName2 = null;
	private TextView tvAuthor1 = null, tvAuthor2 = null;
	private TextView tvPostTime = null;
	/**
	 * Action types for refreshClubList; only ACTION_FIRST_PAGE resets startKey to 1.
	 */
	private final int ACTION_FIRST_PAGE = 1;
	private final int ACTION_NEXT_PAGE = 2;
	/**
	 * Codes carried in Message.arg1 and switched on in ArticleDetailHandler.handleMessage; they
	 * only need to differ from one another.
	 */
	private final int GET_MESSAGE_FAILED = 0;
	private final int GET_MESSAGE_SUCCESS = 1;
	private final int DELETE_ARTICLE_SUCESS = 2;
	private final int GET_CLUB_DETAIL_SUCCESS = 3;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private final int START_REPLY_ARTICLE_POST = 1;
	private final int START_FIX_ARTICLE_POST = 2;
	private static final String TAG = "ArticleDetail";

	/**
	 * Caches a row's child views in the convertView tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public LinearLayout lLMainContent;
		public TextView tvTitle, tvCreatorName, tvContent, Floor;

		public Button reply, modify, delete;
	}

	/**
	 * One post of the thread, filled from one element of the "data" array; id carries the server's
	 * articleId and is sent as RE_ID for reply, edit and delete.
	 */
	private class DetailContent {
		String author = "";
		String author_nid = "";
		String titile = "";
		String filename = "";
		String content = "";
		String readnum = "";
		String replyNum = "";
		String id;

		/**
		 * Multi-line dump of every field except id, for logging.
		 */
		public String toString() {
			return "\n    author:" + author + "\n    author_nid:" + author_nid
					+ "\n    titile:" + titile + "\n    filename:" + filename
					+ "\n    content:" + content + "\n    readnum:" + readnum
					+ "\n    replyNum:" + replyNum;
		}
	}

	// ///////////////////////// Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_detail);
		// Must precede findViews, which reads bundle for the back label, and handleTop, which
		// reads article.
		getBundleData();
		findViews();
		// Runs after findViews because it adds the header to plvArticleDetail, and before any
		// adapter is set, since older ListView versions accept header views only before
		// setAdapter.
		handleTop();
		mImageDownloader = new AsyncImageLoader(getResources().getDrawable(
				R.drawable.image_not_found));
		// Created on the main thread, so the handler's messages are handled on the main looper
		// even when worker threads send them.
		articleDetailHandler = new ArticleDetailHandler();
		articleDetailHandler.firstRefreshClubList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 1 counts; any other result leaves the list as it is.
		if (resultCode == 1) {
			switch (requestCode) {
			case START_REPLY_ARTICLE_POST:
				ReturnFromReply = true;
				// Reloads only when the editor set StaticString.flush_flag, and clears it so a
				// later return does not fetch again.
				if (StaticString.flush_flag) {
					plvArticleDetail.loading();
					articleDetailHandler.refresh();
					StaticString.flush_flag = false;
				}
				break;
			case START_FIX_ARTICLE_POST:
				// Patches the edited row from the fixContent and fixTitle extras and redraws, with
				// no network round trip; FixArticleId comes from the last edit button press.
				if (FixArticleId != -1) {
					articleDetailHandler.contentList.get(FixArticleId).content = data
							.getStringExtra("fixContent");
					articleDetailHandler.contentList.get(FixArticleId).titile = data
							.getStringExtra("fixTitle");
					articleDetailHandler.contentAdpater.notifyDataSetChanged();
					StaticString.flush_flag = false;
				}
				break;
			}
		}
	}

	private void getBundleData() {
		intent = this.getIntent();
		if (article == null)
			this.article = new Article();
		// The "article" extra is required: handleTop and every request dereference article.
		article = (Article) this.getIntent().getSerializableExtra("article");
		bundle = intent.getExtras();
	}

	private void findViews() {
		final Button backButton = ((Button) findViewById(R.id.btnBack));
		backButton.setText(bundle.getString("name"));
		// Swaps the three back-button backgrounds on press and release; returning false leaves the
		// event unconsumed, so normal click handling still follows.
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
					imageView1
							.setBackgroundResource(R.drawable.back_btn_normal);
					imageView2.setBackgroundResource(R.drawable.back_btn_bom);
					backButton.setBackgroundResource(R.drawable.back_btn_title);
				}
				return false;
			}
		});
		plvArticleDetail = (PullListView) findViewById(R.id.plvArticleDetail);
		plvArticleDetail.setOnItemClickListener(this);
		// Pull-to-refresh goes to onRefresh, and reaching the end of the list goes to onScrollEnd.
		plvArticleDetail.setOnRefreshListener(this);
		plvArticleDetail.setOnScrollEndListener(this);
	}

	/**
	 * Builds the dialog lazily and shows it only if hidden; because closeProgress drops the
	 * reference, each show after a close builds a new dialog.
	 */
	private void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle(getResources().getString(
					R.string.ProgressDialog_title));
			mProgressDialog.setMessage(getResources().getString(
					R.string.ProgressDialog_message));
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Called for every message the handler processes, so a page load also dismisses a delete's
	 * dialog.
	 */
	private void closeProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * First call inflates the header, hides it and adds it as a non-selectable header; later calls
	 * from refreshComplete make it visible. Each call rebinds the labels from article, so a title
	 * updated from oArticle shows after the first page arrives.
	 */
	private void handleTop() {
		if (vTop == null) {
			vTop = this.getLayoutInflater().inflate(
					R.layout.article_detail_top, null);
			Log.e("", "oplain.handletop=" + (vTop == null));
			vTop.setVisibility(View.INVISIBLE);
			plvArticleDetail.addHeaderView(vTop, null, false);
		} else {
			vTop.setVisibility(View.VISIBLE);
		}
		tvTitle = (TextView) vTop.findViewById(R.id.title);
		tvTitle.setText(article.getTitle());
		tvClubName1 = (TextView) vTop.findViewById(R.id.info1);
		tvClubName1.setText(getResources().getText(R.string.club_name));
		tvClubName2 = (TextView) vTop.findViewById(R.id.info2);
		tvClubName2.setText(article.getClubCnName());
		tvAuthor1 = (TextView) vTop.findViewById(R.id.info3);
		tvAuthor1.setText(getResources().getText(R.string.author));
		tvAuthor2 = (TextView) vTop.findViewById(R.id.info4);
		tvAuthor2.setText(article.getCreatorName());
		tvPostTime = (TextView) vTop.findViewById(R.id.info5);
		// Label and post time are joined into a single string.
		tvPostTime.setText(getResources().getText(R.string.post_time)
				+ article.getPostTime());
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always reloads from page one.
		articleDetailHandler.refresh();
	}

	@Override
	public void onScrollEnd() {
		// Fetches the page starting at the current startKey.
		articleDetailHandler.loadMore();
	}

	/**
	 * Body of every page-fetch thread; it works off the main thread and hands results to the
	 * handler only through messages.
	 */
	@Override
	public void run() {
		WSError error = null;
		try {
			// Each fetch waits one second before the request.
			Thread.sleep(1000);
			lc = new LogicProxy();
			// Snapshots startKey and returns it in arg2, so the handler can drop stale replies.
			// For example, if a fetch from key 21 is in flight when a pull-to-refresh resets
			// startKey to 1, the reply tagged 21 no longer matches and is ignored.
			int key = articleDetailHandler.startKey;
			JSONObject result = lc.requestArticleReplyByClub(
					article.getClubId(), article.getClubName(),
					article.getGroupId(), article.getArticleId(),
					key,
					articleDetailHandler.pagesize, 1);
			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_SUCCESS;
			msg.arg2 = key;
			msg.obj = result;
			articleDetailHandler.sendMessage(msg);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
			error = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			error = e;
		}
		// A failure message is posted only when this request failed.
		if (error != null) {
			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_FAILED;
			articleDetailHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the thread started from gotoButton; the handler turns a success into a ClubHome
	 * launch, and a failure shows the error dialog whose OK finishes this activity.
	 */
	private void startClubHome(final String clubId, final String clubName) {
		WSError error = null;
		try {
			lc = new LogicProxy();
			JSONObject result = lc.requestClubDetail(clubId, clubName, 0);
			Message msg = new Message();
			msg.arg1 = GET_CLUB_DETAIL_SUCCESS;
			msg.obj = result;
			articleDetailHandler.sendMessage(msg);
		} catch (ParseException e) {
			e.printStackTrace();
			error = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			error = e;
		}
		if (error != null) {
			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_FAILED;
			articleDetailHandler.sendMessage(msg);
		}
	}

	// 对文章的修改、删除、回复操作
	public void fixArticleContent(int position) {
		// The user name "guest" stands for a visitor who is not signed in.
		if ("guest".equals(StaticString.appData.getUserName())) {
			fixUnLoginDialog();
		} else if (StaticString.appData.getUserName().equalsIgnoreCase(
				articleDetailHandler.contentList.get(position).author)) {
			// Only the post's author, matched by name without regard to case, reaches the editor;
			// everyone else gets a tip dialog.
			getFixDateFix(position, articleDetailHandler.contentList
					.get(position).content,
					articleDetailHandler.contentList.get(position).titile,
					articleDetailHandler.contentList.get(position).id);
		} else {
			fixUnPermissDialog();
		}
	}

	private void fixUnLoginDialog() {
		showTipDialog(getString(R.string.SC_fix_title),
				getString(R.string.SC_message1));
	}

	private void fixUnPermissDialog() {
		showTipDialog(getString(R.string.SC_fix_title),
				getString(R.string.SC_message2));
	}

	private void putDataToFix(int pos, String reId, String title, String conten) {
		// POST_FLAG 6 is stored globally and also put in the bundle; the reply path uses 5.
		StaticString.POST_FLAG = 6;
		Intent intent = new Intent();
		intent.setClass(ArticleDetail.this, ClubPostArticle.class);
		Bundle bundle = new Bundle();
		bundle.putString("RE_ID", reId);
		bundle.putString("clubName", article.getClubName());
		bundle.putString("clubId", article.getClubId());
		bundle.putString("name", "文章");
		bundle.putString("TITLE", title);
		bundle.putString("CONTENT", conten);
		bundle.putInt("POST_FLAG", StaticString.POST_FLAG);
		bundle.putInt("position", pos);
		intent.putExtras(bundle);
		// The result comes back to onActivityResult under START_FIX_ARTICLE_POST.
		startActivityForResult(intent, START_FIX_ARTICLE_POST);
	}

	/**
	 * Strips the first four lines of content and keeps the rest up to, but not including, the
	 * first line that is exactly "--". For "h0\nh1\nh2\nh3\nbody1\nbody2\n--\nsig" the editor
	 * receives "body1\nbody2\n"; a "--" within the first four lines leaves it empty.
	 */
	private void getFixDateFix(int position, String conten, String title,
			String reId) {
		String st = "";
		String[] textStrings = conten.split("\n");

		for (int i = 0; i < textStrings.length; i++) {
			Log.d(TAG, i + " " + textStrings[i]);
			if (textStrings[i].equals("--"))
				break;
			if (i >= 4)
				st += textStrings[i] + "\n";
		}
		Log.d(TAG, "conten = " + st);
		putDataToFix(position, reId, title, st);
	}
	/**
	 * Visitors get a tip dialog; signed-in users go on to the author check.
	 */
	public void deleteArticle(int position) {
		if ("guest".equals(StaticString.appData.getUserName())) {
			deleteUnLoginDialog();
		} else {
			getDeleteData(position);
		}
	}

	private void getDeleteData(int position) {
		// Uses the same case-insensitive author check as editing.
		if (StaticString.appData.getUserName().equalsIgnoreCase(
				articleDetailHandler.contentList.get(position).author)) {
			deleteConfirmDialog(
					articleDetailHandler.contentList.get(position).id,
					articleDetailHandler.contentList.get(position).titile,
					articleDetailHandler.contentList.get(position).content);
		} else {
			deleteUnPermissDialog();
		}
	}

	/**
	 * On OK, shows the progress dialog and deletes on a new thread, because the request is a
	 * network call; the handler's next message closes the dialog.
	 */
	private void deleteConfirmDialog(final String reId, final String title,
			final String conten) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.SC_delete))
				.setMessage(getString(R.string.SC_delete_message))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showProgress();
								new Thread(new Runnable() {
									@Override
									public void run() {
										deleteArticle(reId, title, conten);
									}
								}).start();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/**
	 * Runs on the worker thread. The handler shows exception_desc when "result" is not 1 and
	 * otherwise reloads the list from page one.
	 */
	private void deleteArticle(String reId, String title, String content) {
		WSError error = null;
		try {
			JSONObject result = lc.deleteClubArticleByArticleId(
					article.getClubName(), reId, title, "", content, "");
			Message msg = new Message();
			msg.obj = result;
			msg.arg1 = DELETE_ARTICLE_SUCESS;
			articleDetailHandler.sendMessage(msg);
		} catch (WSError e) {
			e.printStackTrace();
			error = e;
		}
		if (error != null) {
			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_FAILED;
			articleDetailHandler.sendMessage(msg);
		}
	}

	private void deleteUnLoginDialog() {
		showTipDialog(getString(R.string.SC_delete_title),
				getString(R.string.SC_message1));
	}

	private void deleteUnPermissDialog() {
		showTipDialog(getString(R.string.SC_delete_title),
				getString(R.string.SC_message2));
	}

	/**
	 * The quoted poster name comes from the content's first line, and the quoted body comes from
	 * getRepostDateToPost.
	 */
	public void replyArticle(int position) {
		if ("guest".equals(StaticString.appData.getUserName())) {
			repostUnLoginDialog();
		} else {
			String name = getRepostDateFix(articleDetailHandler.contentList
					.get(position).content);

			getRepostDateToPost(articleDetailHandler.contentList.get(position).id,
					articleDetailHandler.contentList.get(position).content,
					name, articleDetailHandler.contentList.get(position).titile);
		}
	}

	private void getRepostDateToPost(String reId, String text, String name,
			String title) {
		String st = "";
		String[] textStrings = text.split("\n");
		for (int i = 4; i < 11; i++) {
			if (i >= textStrings.length)
				break;
			if (textStrings[i].equals("--"))
				break;
			else
				st += "：" + textStrings[i] + "\n";
		}
		st += "……\n";
		// POST_FLAG 5 marks the editor as replying; the result returns under
		// START_REPLY_ARTICLE_POST.
		StaticString.POST_FLAG = 5;
		Intent intent = new Intent();
		intent.setClass(this, ClubPostArticle.class);
		Bundle bundle = new Bundle();
		bundle.putString("RE_ID", reId);
		bundle.putString("name", "文章");
		bundle.putString("clubName", article.getClubName());
		bundle.putString("clubId", article.getClubId());
		bundle.putString("TEXT", st);
		bundle.putString("NAME", name);
		bundle.putString("TITLE", title);
		bundle.putInt("POST_FLAG", StaticString.POST_FLAG);
		intent.putExtras(bundle);
		startActivityForResult(intent, START_REPLY_ARTICLE_POST);
	}

	/**
	 * Returns the poster name cut from the first line: characters from index 4 up to the first
	 * comma. Without a comma at index 4 or later in the first line, the name is empty. For
	 * "abcdXYZ, ..." the name is "XYZ".
	 */
	private String getRepostDateFix(String conten) {
		// split always returns at least one element, so textStrings[0] exists even for empty
		// content.
		String[] textStrings = conten.split("\n");
		int end = textStrings[0].indexOf(",");
		String name = end >= 4 ? textStrings[0].substring(4, end) : "";
		String st = "";

		for (int i = 0; i < textStrings.length; i++) {
			if (textStrings[i].equals("--"))
				break;
			if (i >= 3 && i <= 9)
				st += textStrings[i] + "\n";

		}
		for (int i = 0; i < 14; i++) {
			st += "\n";
		}
		return name;
	}

	private void repostUnLoginDialog() {
		showTipDialog(getString(R.string.SC_repost_message),
				getString(R.string.SC_message1));
	}

	/**
	 * A plain notice whose OK button only dismisses it.
	 */
	private void showTipDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Clears the container first, because recycled rows still hold the previous post's views. It
	 * then adds, for each segment in order, a TextView for its non-blank text followed by an
	 * ImageView for its image URL, so images stay where they were in the text.
	 */
	void displayArtilceContentView(String mainContent, LinearLayout linearView) {
		linearView.removeAllViews();
		LinkedList<TextStruct> textImage = new LinkedList<TextStruct>();
		splitTextAndImageUrl(mainContent, textImage);
		for (int i = 0; i < textImage.size(); i++) {
			if (!"".equals(textImage.get(i).text.trim())) {
				TextView tv = new TextView(this);
				tv.setTextSize(StaticString.TEXT_SIZE);
				tv.setTextColor(getResources().getColor(R.color.color_black));
				// Web addresses in the text become tappable links.
				tv.setAutoLinkMask(Linkify.WEB_URLS);
				tv.setText(textImage.get(i).text);
				linearView.addView(tv);
			}
			if (!"".equals(textImage.get(i).imageurl.trim())) {
				final ImageView iv = new ImageView(this);
				final String imageurl = textImage.get(i).imageurl;
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv.setAdjustViewBounds(true);
				iv.setMinimumHeight(200);
				iv.setMinimumWidth(200);
				// Tapping an image opens ImageShow with its URL and no transition animation.
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent imageIntent = new Intent(ArticleDetail.this,
								ImageShow.class);
						imageIntent.putExtra("imagename", imageurl);
						startActivity(imageIntent);
						overridePendingTransition(0, 0);
					}
				});
				// Images are scaled against the display width in pixels.
				final int width = getResources().getDisplayMetrics().widthPixels;
				// A non-null return is applied at once; otherwise a loading animation shows until
				// the callback sets the image.
				Drawable drawable = mImageDownloader.loadDrawable(
						textImage.get(i).imageurl,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(final Drawable imageDrawable,
									String imageUrl) {
								iv.setImageDrawable(imageDrawable);
								// Scales the image to screen width while keeping its aspect ratio:
								// at width 720, a 360×240 image becomes 720/360×240 = 480 pixels
								// tall.
								int height = (int) ((float) width
										/ imageDrawable.getIntrinsicWidth() * imageDrawable
										.getIntrinsicHeight());
								// Integer division, so the image is stretched to full width only
								// when the screen is less than ten times wider: 720/360 = 2
								// stretches, while 720/50 = 14 leaves a 50-pixel image at natural
								// size within the 200-pixel minimum.
								if (width / imageDrawable.getIntrinsicWidth() < 10) {
									iv.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT, height));
								}
							}
						});
				if (drawable != null) {
					iv.setImageDrawable(drawable);
					int height = (int) ((float) width
							/ drawable.getIntrinsicWidth() * drawable
							.getIntrinsicHeight());
					if (width / drawable.getIntrinsicWidth() < 10) {
						iv.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, height));
					}
				} else {
					// The resource must be an animation-list drawable for the cast below to
					// succeed.
					iv.setImageResource(R.anim.loading);
					AnimationDrawable loadingAnimation = (AnimationDrawable) iv
							.getDrawable();
					loadingAnimation.start();
				}
				linearView.addView(iv);
			}
		}
	}

	/**
	 * One display segment: text shown first, then the image at imageurl if it is not blank.
	 */
	private class TextStruct {
		String text = "";
		String imageurl = "";
	}

	void splitTextAndImageUrl(String text, LinkedList<TextStruct> textImage) {
		String[] processString = text.split("\n");
		TextStruct ptr = new TextStruct();
		textImage.add(ptr);
		// From the first line that contains this mark onward, blank lines are dropped.
		String endFlag = "※";
		boolean skipEnter = false;
		for (int i = 0; i < processString.length; i++) {
			if (headIsImageUrl(processString[i])) {
				// Separates the URL from any text after the first space on the same line.
				String value[] = processString[i].split(" ", 2);
				if (!"".equals(value[0].trim())) {
					ptr.imageurl = value[0];
					ptr = new TextStruct();
					textImage.add(ptr);
				}
				if (value.length > 1) {
					if (!"".equals(value[1].trim())) {
						ptr.text += value[1] + "\n";
					}
				}
			} else {
				if (skipEnter && processString[i].trim().equals("")) {
					continue;
				}
				if (processString[i].contains(endFlag)) {
					skipEnter = true;
				}
				ptr.text += processString[i] + "\n";
			}
		}
	}

	boolean headIsImageUrl(String text) {
		String[] processString = text.split(" ", 2);
		String processString0 = processString[0].trim();
		if (processString0.startsWith("http")
				|| processString0.startsWith("vhttp")) {
			if (processString0.endsWith(".jpg") || processString0.endsWith(".png")
					|| processString0.endsWith(".jpeg")
					|| processString0.endsWith(".bmp")
					|| processString0.endsWith(".pcx")
					|| processString0.endsWith(".gif")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Owns the paging state and the list data. Fetch threads post results here, and all list
	 * changes happen on the main thread.
	 */
	class ArticleDetailHandler extends Handler {
		private ArrayList<DetailContent> contentList = null;
		private ListViewAdapter<DetailContent> contentAdpater = null;
		/**
		 * Set after a failed load; the next loadMore puts the loading footer back before it
		 * fetches.
		 */
		private boolean isGetMoreFail = false;
		/**
		 * One-based index of the first post to request next; refresh resets it to 1, and each
		 * received page advances it by that page's size.
		 */
		private int startKey = 1;
		private int pagesize = 20;

		public ArticleDetailHandler() {
			contentList = new ArrayList<DetailContent>();
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			closeProgress();
			// Drops messages that arrive after the activity has begun finishing.
			if (isFinishing()) {
				return;
			}
			switch (msg.arg1) {
			case GET_MESSAGE_SUCCESS:
				// Ignores replies fetched for a start key that has since changed.
				if (msg.arg2 != startKey) {
					break;
				}
				isGetMoreFail = false;
				handleJsonResult((JSONObject) msg.obj);
				break;
			case GET_MESSAGE_FAILED:
				// Any failure shows a dialog whose OK button closes this screen.
				isGetMoreFail = true;
				new AlertDialog.Builder(ArticleDetail.this)
						.setTitle("错误")
						.setMessage("获取列表或者网络连接失败")
						.setPositiveButton(ArticleDetail.this.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}

								}).show();
				break;
			case DELETE_ARTICLE_SUCESS:
				try {
					// A "result" other than 1 shows the server's exception_desc and keeps the list
					// unchanged.
					if (((JSONObject) msg.obj).getInt("result") != 1) {
						ArticleDetail.this.showTipDialog(
								getString(R.string.SC_TIP),
								((JSONObject) msg.obj)
										.getString("exception_desc"));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
				}
				// A successful delete reloads the list from page one.
				firstRefreshClubList();
				break;
			case GET_CLUB_DETAIL_SUCCESS:
				handleClubDetailJsonResult((JSONObject) msg.obj);
				break;
			default:
				break;
			}
		}

		/**
		 * Used at startup and after a delete. It gives the list the existing adapter, or an empty
		 * placeholder, before loading starts, then shows the loading state and fetches page one.
		 */
		public void firstRefreshClubList() {
			if (contentAdpater != null) {
				plvArticleDetail.setAdapter(contentAdpater);
			} else {
				plvArticleDetail.setAdapter(new ListViewAdapter(
						new ArrayList<Object>()));
			}
			plvArticleDetail.loading();
			refresh();
		}

		public void refresh() {
			refreshClubList(ACTION_FIRST_PAGE);
		}

		/**
		 * Rebinds the now-visible header, which may carry a new title, and ends the
		 * pull-to-refresh state.
		 */
		public void refreshComplete() {
			handleTop();
			plvArticleDetail.onRefreshComplete();
		}

		public void loadMore() {
			if (isGetMoreFail) {
				plvArticleDetail.addFoot();
			}
			refreshClubList(ACTION_NEXT_PAGE);
		}

		/**
		 * Each call starts a separate thread that reads startKey when it runs, so startKey has to
		 * be set before start().
		 */
		void refreshClubList(int actionType) {
			if (actionType == ACTION_FIRST_PAGE) {
				startKey = 1;
			}
			Thread thread = new Thread(ArticleDetail.this);
			thread.start();
		}

		void handleJsonResult(JSONObject result) {
			try {
				// Success requires "result" equal to 1; a missing key goes to the else branch,
				// which reads failedDesc.
				if (result.has("result") && (result.getInt("result") == 1)) {
					JSONObject oarticle = result.getJSONObject("oArticle");
					// Updates the title shown in the header at the next refreshComplete.
					article.setTitle(oarticle.getString("title"));

					ArrayList<DetailContent> contentlist = new ArrayList<DetailContent>();

					 // "data" holds the array as a JSON string, so it is parsed in a second step.
					 String dataString = result.getString("data");
					 jsonArray = new JSONArray(dataString);

					for (int i = 0; i < jsonArray.length(); i++) {
						DetailContent detail = new DetailContent();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);

						detail.id = jsonObject.getString("articleId");
						detail.titile = jsonObject.getString("title");
						detail.author_nid = jsonObject.getString("author_nid");
						// Trimming drops leading blank lines, so the fixed line indices used by
						// the reply and edit helpers count from the first non-blank line.
						detail.content = jsonObject.getString("content").trim();
						detail.filename = jsonObject.getString("filename");
						detail.readnum = jsonObject.getString("readnum");
						detail.replyNum = jsonObject.getString("replyNum");
						detail.author = jsonObject.getString("author");
						contentlist.add(detail);// 添加到article列表中去
					}
					handleArticleList(contentlist);
					// After a reply, countRow is shown as the floor where the new post landed.
					if (ReturnFromReply) {
						Toast.makeText(ArticleDetail.this,
								"您的回复在" + result.getString("countRow") + "楼",
								Toast.LENGTH_SHORT).show();
						ReturnFromReply = false;
					}
				} else {
					mWSError = new WSError(result.getString("failedDesc"), WSError.SERVER);
					refreshComplete();
					ArticleDetail.this.showTipDialog(
							getString(R.string.SC_TIP),
							result.getString("failedDesc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
				// Flags the failure so the next loadMore restores the footer.
				isGetMoreFail = true;
				refreshComplete();
				ArticleDetail.this.showTipDialog(
						getString(R.string.SC_TIP), "获取列表或者网络连接失败");
			}
		}

		/**
		 * A page shorter than pagesize means no more pages, so the end footer is shown; a full
		 * page keeps the loading footer. With pages of 20 and 7 posts, startKey goes from 1 to 21
		 * and then to 28, and the end footer appears after the second page.
		 */
		void handleArticleList(ArrayList<DetailContent> contentls) {
			if (contentls != null && contentls.size() < pagesize) {
				plvArticleDetail.addEndFoot();
			} else {
				plvArticleDetail.removeEndFoot();
				plvArticleDetail.addFoot();
			}
			// startKey is still 1 only while handling page one, which replaces the list; later
			// pages are appended.
			if (startKey == 1) {
				refreshComplete();
				contentList.clear();
				for (DetailContent c : contentls) {
					contentList.add(c);
				}
			} else {
					Log.e("","oplain.clublist.nextpage.count="+contentls.size());
					for(DetailContent c : contentls){
						if(!contentList.contains(c)){
							contentList.add(c);
						}
					}
			}
			startKey += contentls.size();
			// The adapter is created on the first page and wraps contentList itself, so later
			// in-place changes show after notifyDataSetChanged.
			if (contentAdpater == null) {
				initAdapter();
				plvArticleDetail.setAdapter(contentAdpater);
			} else {
				contentAdpater.notifyDataSetChanged();
			}
		}

		void initAdapter() {
			contentAdpater = new ListViewAdapter<DetailContent>(contentList);
			contentAdpater.setGetViewListener(new ListViewAdapter.GetViewListener() {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					final int pos = position;
					ViewHolder viewHolder = null;
					// Views are inflated and styled only for new rows; recycled rows reuse the
					// holder in their tag.
					if (convertView == null) {
						viewHolder = new ViewHolder();
						convertView = getLayoutInflater().inflate(
								R.layout.listview_item_article_content, null);

						viewHolder.tvCreatorName = (TextView) convertView
								.findViewById(R.id.tvCreatorName);
						viewHolder.tvCreatorName.setBackgroundColor(Color
								.rgb(252, 252, 240));
						viewHolder.tvCreatorName
								.setTextSize(StaticString.TEXT_SIZE);

						viewHolder.tvContent = (TextView) convertView
								.findViewById(R.id.tvMainWord);
						viewHolder.tvContent.setBackgroundColor(Color.rgb(252,
								252, 240));
						viewHolder.tvContent
								.setTextSize(StaticString.TEXT_SIZE);
						viewHolder.lLMainContent = (LinearLayout) convertView
								.findViewById(R.id.lLMainContent);
						viewHolder.lLMainContent.setBackgroundColor(Color.rgb(
								252, 252, 240));
						viewHolder.Floor = (TextView) convertView
								.findViewById(R.id.lou);

						viewHolder.reply = (Button) convertView
								.findViewById(R.id.buttonHuifu);
						viewHolder.modify = (Button) convertView
								.findViewById(R.id.fix);
						viewHolder.delete = (Button) convertView
								.findViewById(R.id.delete);

						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}

					DetailContent content = contentList.get(position);
					viewHolder.tvCreatorName.setText(content.author);
					viewHolder.tvContent.setText(content.content);
					// Rebuilds the row's text and image views from the content on every bind.
					displayArtilceContentView(content.content,
							viewHolder.lLMainContent);
					// The floor number is the one-based list position.
					viewHolder.Floor.setText((position + 1) + "楼");

					// Listeners are replaced on every bind so each row acts on its current
					// position.
					viewHolder.reply
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									replyArticle(pos);
								}
							});
					viewHolder.modify
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									fixArticleContent(pos);
									// Records the row whose edit button was pressed, so
									// onActivityResult can patch it when the editor returns.
									FixArticleId = pos;
								}
							});
					viewHolder.delete
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									deleteArticle(pos);
								}
							});
					return convertView;
				}
			});
		}

		/**
		 * Builds a Club from the first element of the "data" array and opens ClubHome, using the
		 * club's category as the back label and its Chinese name as the title.
		 */
		void handleClubDetailJsonResult(JSONObject result) {
			try {
				if (result.getInt("result") == 1) {
					final Club club = new Club();
					 String dataString = result.getString("data");
					 JSONArray jsonArray = new JSONArray(dataString);
					 JSONObject jsonObject = (JSONObject) jsonArray.get(0);
					club.setId(jsonObject.getString("CLUB_ID"));
					club.setCnName(jsonObject.getString("CLUB_CNAME"));
					club.setEName(jsonObject.getString("CLUB_NAME"));
					club.setCreateId(jsonObject.getString("CLUB_OWNER"));
					club.setLogo(jsonObject.getString("CLUB_IMG"));
					club.setDescrpiton(jsonObject.getString("CLUB_DESC"));
					club.setMemberCount(jsonObject.getString("CLUB_MEMBER_TOTAL"));
					club.setArticleCount(jsonObject.getString("CLUB_TOTAL"));
					club.setUserType(jsonObject.getString("MEMBER_TYPE"));
					club.setCategory(jsonObject.getString("CLUB_GROUP"));

					Intent it = new Intent();
					it.putExtra("club", club);
					it.putExtra("name", club.getCategory());
					it.putExtra("titlebar", club.getCnName());
					it.putExtra("postAticleFlag", true);
					// Clears activities above an existing ClubHome instead of stacking a new copy.
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.setClass(ArticleDetail.this, ClubHome.class);
					startActivity(it);
				} else {
					ArticleDetail.this.showTipDialog(
							getString(R.string.SC_TIP),
							result.getString("exception_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			}
		}
	}

	/**
	 * Passes the clicked view to every helper in turn; each one switches on the view id and
	 * ignores ids it does not handle.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		gotoButton(target);
		toForum(target);
		toDiscuss(target);
		toNews(target);
		toYimin(target);
		toMain(target);
		toClub(target);
	}

	/**
	 * Back finishes this screen; the club name label fetches club details on a new thread, because
	 * the request is a network call; the author label opens that user's Person page.
	 */
	private void gotoButton(View target) {
		switch (target.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.info2:
			new Thread(new Runnable() {
				@Override
				public void run() {
					startClubHome(article.getClubId(), article.getClubName());

				}
			}).start();
			break;
		case R.id.info4:
			Intent person = new Intent();
			person.putExtra("username", article.getCreatorName());
			person.putExtra("name", ArticleDetail.this.getString(R.string.article_title));
			person.setClass(ArticleDetail.this, Person.class);
			startActivity(person);
			break;
		default:
			break;
		}
	}

	/**
	 * Both home ids open MainIndex with CLEAR_TOP through StaticString.myStartActivity.
	 */
	private void toMain(View target) {
		switch (target.getId()) {
		case R.id.main_space:
			Intent main_space = new Intent();
			main_space.setClass(ArticleDetail.this, MainIndex.class);
			main_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StaticString.myStartActivity(main_space, ArticleDetail.this, false);
			break;
		case R.id.index:
			Intent index = new Intent();
			index.setClass(ArticleDetail.this, MainIndex.class);
			index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StaticString.myStartActivity(index, ArticleDetail.this, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Both immigration ids open YiminMain in the same way.
	 */
	private void toYimin(View target) {
		switch (target.getId()) {
		case R.id.yimin_space:
			Intent yimin_space = new Intent();
			yimin_space.setClass(ArticleDetail.this, YiminMain.class);
			yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StaticString.myStartActivity(yimin_space, ArticleDetail.this, false);

			break;
		case R.id.immigrant:
			Intent yimin = new Intent();
			yimin.setClass(ArticleDetail.this, YiminMain.class);
			yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StaticString.myStartActivity(yimin, ArticleDetail.this, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Both club ids return to ClubIndex, clearing activities above it.
	 */
	private void toClub(View target) {
		switch (target.getId()) {
		case R.id.club:
			Intent club = new Intent();
			club.setClass(ArticleDetail.this, ClubIndex.class);
			club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StaticString.myStartActivity(club, ArticleDetail.this, false);
			break;
		case R.id.club_space:
			Intent club_space = new Intent();
			club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			club_space.setClass(ArticleDetail.this, ClubIndex.class);
			StaticString.myStartActivity(club_space, ArticleDetail.this, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Both news ids open NewsIndex with CLEAR_TOP.
	 */
	private void toNews(View target) {
		switch (target.getId()) {
		case R.id.news_space:
			Intent news_space = new Intent();
			news_space.setClass(ArticleDetail.this, NewsIndex.class);
			news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StaticString.myStartActivity(news_space, ArticleDetail.this, false);
			break;
		case R.id.news:
			Intent news = new Intent();
			news.setClass(ArticleDetail.this, NewsIndex.class);
			news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StaticString.myStartActivity(news, ArticleDetail.this, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Both discussion ids open DiscussIndex with CLEAR_TOP.
	 */
	private void toDiscuss(View target) {
		switch (target.getId()) {
		case R.id.discuss:
			Intent discuss = new Intent();
			discuss.setClass(ArticleDetail.this, DiscussIndex.class);
			discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StaticString.myStartActivity(discuss, ArticleDetail.this, false);
			break;
		case R.id.discuss_space:
			Intent discuss_space = new Intent();
			discuss_space.setClass(ArticleDetail.this, DiscussIndex.class);
			discuss_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StaticString.myStartActivity(discuss_space, ArticleDetail.this,
					false);
			break;
		default:
			break;
		}
	}

	/**
	 * Both forum ids open ForumIndex with CLEAR_TOP.
	 */
	private void toForum(View target) {
		switch (target.getId()) {
		case R.id.forum_space:
			Intent forum_space = new Intent();
			forum_space.setClass(ArticleDetail.this, ForumIndex.class);
			forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StaticString.myStartActivity(forum_space, ArticleDetail.this, false);
			break;

		case R.id.forum:
			Intent forum = new Intent();
			forum.setClass(ArticleDetail.this, ForumIndex.class);
			forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StaticString.myStartActivity(forum, ArticleDetail.this, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the current views and only logs the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("--Main--", "onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}

	}
}

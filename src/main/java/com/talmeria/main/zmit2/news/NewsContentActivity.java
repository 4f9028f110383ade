/*
 * Shows one article in an XListView and handles comments, favourites, sharing and reading history
 * for it. Each server call runs on a new thread and reports back to handler under a message code,
 * which updates the views on the main thread. Pull-to-refresh and a tap on the loading overlay
 * both go through refreshData. replyNum, isFav and favId start from the loaded article; the
 * handler and onActivityResult then change them. Each loaded article is also written to the local
 * database as cache and history, replacing older rows for the same group id.
 */
package com.talmeria.main.zmit2.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.NewsContentAdapter;
import com.talmeria.main.zmit2.bean.NewsBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.IXListViewRefreshListener;
import me.maxwin.view.XListView;

/**
 * One news or immigration article (0002 articleType 3): the body through NewsContentAdapter,
 * the reply count opening NewsReplyActivity, a comment box, favourite and share. Extras:
 * boardId, groupId (String), optional title, and yimin (true for immigration articles, which
 * show author and board instead of source and read count).
 */
public class NewsContentActivity extends MBaseActivity implements
		View.OnClickListener, IXListViewRefreshListener {

	private int boardId;
	private int groupId;
	private String title;
	private boolean yimin;

	private XListView xv_xlistView;
	private TextView tv_reply_num;
	private TextView tv_posting;
	private ImageButton ib_joke_collect;
	private RelativeLayout ll_loading;
	private ProgressBar loading_bg_pb;
	private TextView loading_bg_tv;

	private NewsContentAdapter mAdapter;
	/**
	 * Holds at most one article, the first one the server returned. Share and favourite check that
	 * it is not empty.
	 */
	private List<NewsBean> datas = new ArrayList<NewsBean>();
	private DatasFactory datasFactory;
	private TipsFactory tips;
	private LoadingData loadProgress;
	private DBUtil dbUtil;
	private SharedPreferences SP;

	private Dialog windowdialog;
	private EditText sayContent;
	/**
	 * Set when a comment is accepted, so the dismiss listener clears the draft instead of saving
	 * it.
	 */
	private boolean replySuccess = false;
	private boolean isFav = false;
	/**
	 * The favourite id from the server, which is needed to remove the favourite later.
	 */
	private String favId = null;
	/**
	 * Starts from the article's reply count and changes locally after a comment here or replies
	 * sent from NewsReplyActivity.
	 */
	private int replyNum = 0;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 0 article loaded, 1 comment result, 2 favourite result, 4 unfavourite result,
			// 5 no network
			switch (msg.what) {
			case 0:
				// Message 0 is sent only by refreshData, which puts the List from loadNewsContent
				// in obj.
				loadContent((List<NewsBean>) msg.obj);
				break;
			case 1:
				tips.dismissLoadingDialog();
				Bundle b1 = (Bundle) msg.obj;
				// "1" means the comment was accepted and "100" opens the login. Any other code
				// shows resultDesc, or a default text when it is absent.
				if ("1".equals(b1.getString("resultCode"))) {
					replySuccess = true;
					windowdialog.dismiss();
					Toast.makeText(NewsContentActivity.this, "评论成功！",
							Toast.LENGTH_SHORT).show();
					// The count is raised locally instead of reloading the article.
					replyNum++;
					showReplyNum();
				} else if ("100".equals(b1.getString("resultCode"))) {
					toLogin();
				} else {
					String desc = b1.getString("resultDesc");
					Toast.makeText(NewsContentActivity.this,
							desc == null ? "评论失败" : desc, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				loadProgress.dismiss();
				Bundle b = (Bundle) msg.obj;
				String code = b.getString("resultCode");
				if ("1".equals(code) || "14".equals(code)) {
					// 14: already a favourite, the server still returns its id
					isFav = true;
					favId = b.getString("favId");
					ib_joke_collect.setImageResource(R.drawable.zmit_news_fav);
					Toast.makeText(NewsContentActivity.this, "收藏成功",
							Toast.LENGTH_SHORT).show();
				} else if ("100".equals(code)) {
					toLogin();
				} else {
					String desc = b.getString("resultDesc");
					Toast.makeText(NewsContentActivity.this,
							desc == null ? "收藏失败" : desc, Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				loadProgress.dismiss();
				// Unlike case 2, obj here is the plain String that deleteFavorite returned, not a
				// Bundle.
				if ("1".equals(msg.obj)) {
					isFav = false;
					ib_joke_collect.setImageResource(R.drawable.zmit_news_cancel_fav);
					Toast.makeText(NewsContentActivity.this, "已取消收藏",
							Toast.LENGTH_SHORT).show();
				} else if ("100".equals(msg.obj)) {
					toLogin();
				} else {
					Toast.makeText(NewsContentActivity.this, "取消收藏失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				// Stops the pull spinner and shows the retry overlay. A tap on ll_loading then
				// retries the load.
				xv_xlistView.stopRefresh();
				ll_loading.setVisibility(View.VISIBLE);
				loading_bg_pb.setVisibility(View.GONE);
				loading_bg_tv.setVisibility(View.VISIBLE);
				Toast.makeText(NewsContentActivity.this, " 网络请求失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_news_content);
		setNeedBackGesture(true);
		Bundle bundle = getIntent().getExtras();
		// boardId and groupId arrive as Strings. Integer.valueOf throws if either one is missing
		// or is not a number.
		boardId = Integer.valueOf(bundle.getString("boardId"));
		groupId = Integer.valueOf(bundle.getString("groupId"));
		title = bundle.getString("title");
		yimin = bundle.getBoolean("yimin", false);

		dbUtil = AppApplication.getApp().getDBUtil();
		datasFactory = DatasFactory.getInstance();
		tips = TipsFactory.getInstance();
		loadProgress = new LoadingData(this);
		SP = getSharedPreferences("login", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		xv_xlistView = (XListView) findViewById(R.id.xv_xlistView);
		tv_reply_num = (TextView) findViewById(R.id.tv_reply_num);
		tv_posting = (TextView) findViewById(R.id.tv_posting);
		ib_joke_collect = (ImageButton) findViewById(R.id.ib_joke_collect);
		ll_loading = (RelativeLayout) findViewById(R.id.ll_loading);
		loading_bg_pb = (ProgressBar) findViewById(R.id.loading_bg_pb);
		loading_bg_tv = (TextView) findViewById(R.id.loading_bg_tv);

		findViewById(R.id.ib_left_back).setOnClickListener(this);
		findViewById(R.id.ib_right).setOnClickListener(this);
		findViewById(R.id.ib_joke_share).setOnClickListener(this);
		ib_joke_collect.setOnClickListener(this);
		tv_posting.setOnClickListener(this);
		tv_reply_num.setOnClickListener(this);
		ll_loading.setOnClickListener(this);

		mAdapter = new NewsContentAdapter(this, datas, yimin);
		xv_xlistView.setAdapter(mAdapter);
		xv_xlistView.setPullRefreshEnable(this);
		xv_xlistView.startRefresh();
	}

	@Override
	public void onRefresh() {
		refreshData();
	}

	private void refreshData() {
		// When offline, no thread starts, and message 5 shows the retry overlay.
		if (!BaseTools.isNetworkConnected(this)) {
			handler.sendEmptyMessage(5);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The load runs off the main thread, and its list goes back as message 0.
				List<NewsBean> newsBeans = datasFactory.loadNewsContent(boardId, groupId);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = newsBeans;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void loadContent(List<NewsBean> newsBeans) {
		xv_xlistView.stopRefresh();
		ll_loading.setVisibility(View.GONE);
		// An empty result keeps any article already shown and only shows a toast.
		if (newsBeans.size() == 0) {
			Toast.makeText(this, "文章加载失败，下拉重试", Toast.LENGTH_SHORT).show();
			return;
		}
		NewsBean newsBean = newsBeans.get(0);
		datas.clear();
		datas.add(newsBean);
		mAdapter.setDatas(datas);
		// A title from the extras wins. Otherwise the article's own title is used; until one is
		// set, the comment button does nothing.
		if (title == null) {
			title = newsBean.getTitle();
		}
		// A missing or non-numeric reply count falls back to 0. trim allows surrounding spaces, so
		// " 12 " gives 12.
		try {
			replyNum = Integer.parseInt(newsBean.getReplyNum().trim());
		} catch (Exception e) {
			replyNum = 0;
		}
		showReplyNum();
		favId = newsBean.getFavId();
		isFav = "1".equals(newsBean.getIsfav());
		ib_joke_collect.setImageResource(isFav ? R.drawable.zmit_news_fav
				: R.drawable.zmit_news_cancel_fav);
		// The history is written on the main thread on every successful load, refreshes included.
		saveHistory(newsBean);
	}

	private void showReplyNum() {
		tv_reply_num.setText(String.valueOf(replyNum));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		case R.id.ib_right:
			startActivity(new Intent(this, JiaYeActivity.class));
			break;
		case R.id.ll_loading:
			loading_bg_tv.setVisibility(View.INVISIBLE);
			loading_bg_pb.setVisibility(View.VISIBLE);
			refreshData();
			break;
		case R.id.tv_reply_num:
			Intent reply = new Intent(this, NewsReplyActivity.class);
			reply.putExtra("boardId", String.valueOf(boardId));
			reply.putExtra("groupId", String.valueOf(groupId));
			reply.putExtra("title", title == null ? "" : title);
			// onActivityResult adds the replies made there to replyNum.
			startActivityForResult(reply, 0);
			break;
		case R.id.tv_posting:
			if (!StaticString.isLogin) {
				showLoginPrompt();
			} else if (title != null) {
				initDialog();
			}
			break;
		case R.id.ib_joke_collect:
			if (!StaticString.isLogin) {
				toLogin();
			} else if (datas.size() > 0) {
				loadProgress.show();
				if (isFav) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// This removes the favourite by the favId that the article or an
							// earlier favourite call returned. The result goes back as message 4.
							String result = datasFactory.deleteFavorite("1004", favId);
							Message msg = new Message();
							msg.what = 4;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// the article is favourited by its group id, the title is also the description
							Bundle b = datasFactory.favorite("11", String.valueOf(boardId),
									String.valueOf(groupId), title, title);
							Message msg = new Message();
							msg.what = 2;
							msg.obj = b;
							handler.sendMessage(msg);
						}
					}).start();
				}
			}
			break;
		case R.id.ib_joke_share:
			if (datas.size() > 0) {
				// The link needs the English board name, which only the loaded article provides.
				share(this, title, datas.get(0).getBoardsNameEn(), groupId);
			}
			break;
		default:
			break;
		}
	}

	/** Comment box at the bottom; an unsent text stays as a draft under "hehe" + group id. */
	private void initDialog() {
		// Reset for each new dialog, so the draft is saved unless this comment succeeds.
		replySuccess = false;
		View view = LayoutInflater.from(this).inflate(R.layout.news_reply_popwindow, null);
		windowdialog = new Dialog(this, R.style.comment_dialog_style);
		windowdialog.setContentView(view);
		windowdialog.setCanceledOnTouchOutside(true);
		final ImageView cancelBtn = (ImageView) view.findViewById(R.id.iv_cancel);
		final ImageView confirmBtn = (ImageView) view.findViewById(R.id.iv_confirm);
		sayContent = (EditText) view.findViewById(R.id.et_content);
		// The draft key includes the group id, so drafts of different articles do not overwrite
		// each other.
		String draft = SP.getString("hehe" + groupId, "");
		sayContent.setText(draft);
		sayContent.setSelection(draft.length());
		confirmBtn.setBackgroundResource(draft.length() > 0 ? R.drawable.zmit_news_confirm1
				: R.drawable.zmit_news_confirm);
		sayContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				confirmBtn.setBackgroundResource(s.length() > 0 ? R.drawable.zmit_news_confirm1
						: R.drawable.zmit_news_confirm);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				windowdialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String content = sayContent.getText().toString().trim();
				if (content.length() == 0) {
					return;
				}
				// The length is checked after trimming, so exactly 1000 chars still passes.
				if (content.length() > 1000) {
					Toast.makeText(NewsContentActivity.this, "超过1000字数限制",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!BaseTools.isNetworkConnected(NewsContentActivity.this)) {
					Toast.makeText(NewsContentActivity.this, " 网络请求失败，请稍后重试",
							Toast.LENGTH_SHORT).show();
					return;
				}
				tips.showLoadingDialog(NewsContentActivity.this);
				new Thread(new Runnable() {
					public void run() {
						// The comment is sent off the main thread, and the result Bundle goes back
						// as message 1.
						Bundle b = datasFactory.sendNewsComments(boardId, groupId,
								"Re: " + title, content, "");
						Message msg = new Message();
						msg.what = 1;
						msg.obj = b;
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
		// Runs on every dismiss, whether by cancel, an outside tap or after a success. It saves
		// the current text as the draft, or an empty draft after a successful comment.
		windowdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				String text = replySuccess ? "" : sayContent.getText().toString();
				SP.edit().putString("hehe" + groupId, text).commit();
			}
		});
		Window win = windowdialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// The keyboard opens together with the dialog.
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		windowdialog.show();
	}

	private void showLoginPrompt() {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("你尚未登录,无法发表评论")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						toLogin();
					}
				}).show();
	}

	private void toLogin() {
		Intent i = new Intent(this, LoginActivity.class);
		// onActivityResult does not check the request code. A result code of 2 reloads the article
		// so the favourite state matches the user.
		i.putExtra("postcontent", 12345);
		startActivityForResult(i, 6);
	}

	/** Caches the article and records it in the reading history (content_type 1). */
	private void saveHistory(NewsBean newsBean) {
		ContentValues values = new ContentValues();
		values.put("board_id", String.valueOf(boardId));
		values.put("boards_name", newsBean.getBoardName());
		values.put("boards_name_en", newsBean.getBoardsNameEn());
		values.put("group_id", String.valueOf(groupId));
		values.put("article_id", newsBean.getArticleId());
		values.put("author", newsBean.getAuthor());
		values.put("posttime", newsBean.getTime());
		values.put("title", newsBean.getTitle());
		values.put("read_num", newsBean.getReadNum());
		values.put("reply_num", newsBean.getReplyNum());
		values.put("content", newsBean.getContent());
		values.put("isfav", newsBean.getIsfav());
		values.put("fav_id", newsBean.getFavId());
		values.put("source", newsBean.getSource());
		// Deleting before inserting keeps one cached row per group id. The history table likewise
		// keeps one content_type 1 row per group id, carrying the latest browsing time.
		dbUtil.deleteArticle("article_content", "group_id = ?",
				new String[] { String.valueOf(groupId) });
		dbUtil.insertArticleContent(values);
		dbUtil.deleteArticle("article_content_date", "group_id = ? and content_type = 1",
				new String[] { String.valueOf(groupId) });
		// These are added after the content insert, so only the history row carries browsing_time
		// and content_type.
		values.put("browsing_time", System.currentTimeMillis());
		values.put("content_type", 1);
		dbUtil.insertArticleContentDate(values);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// NewsReplyActivity returns 1 (back button) or 100 (back key) with the replies it sent
		if ((resultCode == 1 || resultCode == 100) && data != null) {
			// A missing replyNumAdd adds 0.
			replyNum += data.getIntExtra("replyNumAdd", 0);
			showReplyNum();
		} else if (resultCode == 2) {
			// logged in: the favourite state depends on the user
			refreshData();
		}
	}

	/** The news screens' share: a chooser with the item's title and its link on the forum's wap page. */
	public static void share(Activity from, String title, String boardNameEn, int groupId) {
		// The link is built from the board's English name and the group id. For example, board
		// "abc" and group 42 give BASE_URL + "/wap/forum/article.php?board=abc&gid=42", placed
		// after the title and a space.
		String text = title + " " + StaticString.BASE_URL + "/wap/forum/article.php?board="
				+ boardNameEn + "&gid=" + groupId;
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, text);
		from.startActivity(Intent.createChooser(share, "选择以下方式分享给好友"));
	}
}

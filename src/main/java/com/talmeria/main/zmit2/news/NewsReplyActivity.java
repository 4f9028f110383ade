/*
 * Shows a paged list of replies to one post and lets a logged-in user send a reply from a dialog
 * at the bottom of the screen. Pull-refresh and load-more set startPos and call refreshData, which
 * runs GetNewsReplyRunnable on a new thread. That runnable posts message 0 to handler, and
 * loadNewsReply then updates the list on the UI thread; when there is no network, message 2 shows
 * a loading area that can be tapped to retry. The confirm button runs SendCommentsRunnable, whose
 * result Bundle comes back as message 1. An unsent reply is kept as a draft in the "login"
 * preferences under "hehe" plus articleId and restored when the dialog reopens, and the count of
 * successful replies goes back to the caller through setResult.
 */
package com.talmeria.main.zmit2.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.NewsReplyAdapter;
import com.talmeria.main.zmit2.bean.NewsBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;
import me.maxwin.view.XListView;

/**
 * 爆新闻回复列表
 *
 */

public class NewsReplyActivity extends MBaseActivity implements
		OnClickListener, IXListViewRefreshListener, IXListViewLoadMore {
	private NewsReplyAdapter mAdapter = null;
	private List<NewsBean> datas;
	private DatasFactory datasFactory;
	private XListView mXListView;
	/**
	 * Number of replies asked for per page, and also the step by which onLoadMore advances
	 * startPos.
	 */
	private static final int PAGE_SIZE = 40;

	/**
	 * 1-based start of the page being requested. A value of 1 means the first page, which replaces
	 * the list; later pages start at 41, 81 and so on, and are appended.
	 */
	private int startPos = 1;
	/**
	 * Set on the worker thread when a page comes back empty, which makes loadNewsReply show the
	 * end footer instead of load-more. Only onRefresh clears it.
	 */
	private boolean noMoreData = false;
	private boolean isFirstIn = true;
	private ImageButton ib_left_back;
	private PopupWindow sayPopupWindow = null;
	private EditText sayContent ;
	private RelativeLayout ll_loading;
	private ProgressBar loading_bg_pb;
	private TextView loading_bg_tv;
	/**
	 * Counts the replies accepted during this visit; it is returned to the caller as the
	 * "replyNumAdd" extra.
	 */
	private int replyNumAdd = 0;

	private TextView tv_reply;
	private TextView tv_noreply;
	private boolean noReply;
	private Bundle bundle;
	private int articleId;// 爆的文章id
	private int groupId;// 爆的主贴id
	private int boardId;// 爆的版面id
	private String Title;
	private TipsFactory tips;
	/**
	 * Replaced by a new Dialog every time initDialog runs, so every later reference targets the
	 * most recently opened reply dialog.
	 */
	private Dialog windowdialog;
	private View windowdialogView;
	private SharedPreferences SP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.zmit_activity_news_reply);
		setNeedBackGesture(true);
		ib_left_back = (ImageButton) this.findViewById(R.id.ib_left_back);

		ib_left_back.setOnClickListener(this);

		tv_reply = (TextView) this.findViewById(R.id.tv_reply);
		tv_reply.setOnClickListener(this);
		tv_noreply = (TextView) this.findViewById(R.id.tv_noreply);
		mXListView = (XListView) findViewById(R.id.xv_xlistView);
		ll_loading = (RelativeLayout) this.findViewById(R.id.ll_loading);
		loading_bg_pb = (ProgressBar) this.findViewById(R.id.loading_bg_pb);
		loading_bg_tv = (TextView) this.findViewById(R.id.loading_bg_tv);
	}

	/**
	 * The intent extras must hold "title", "boardId" and "groupId", and both ids must be strings
	 * that parse as integers, or Integer.valueOf throws NumberFormatException.
	 */
	private void initData() {
		windowdialog = new Dialog(NewsReplyActivity.this);
		tips = TipsFactory.getInstance();
		SP = getSharedPreferences("login", MODE_PRIVATE);
		bundle = this.getIntent().getExtras();
		Title = "Re: " +bundle.getString("title");
		boardId = Integer.valueOf(bundle.getString("boardId"));
		groupId = Integer.valueOf(bundle.getString("groupId"));
		// Replies are sent to the main post, so the article id is the group id; the draft key uses
		// the same id.
		articleId = groupId;
		datasFactory = DatasFactory.getInstance();
		datas = new ArrayList<NewsBean>();
		mAdapter = new NewsReplyAdapter(this, datas, boardId, articleId,
				handler, Title);
		mXListView.setAdapter(mAdapter);
		mXListView.setPullRefreshEnable(this);
		mXListView.setPullLoadEnable(this);
		// Starts the list's refresh only the first time through, because isFirstIn is then
		// cleared.
		if (isFirstIn) {
			mXListView.startRefresh();
			isFirstIn = false;
		} else {
			mXListView.NotRefreshAtBegin();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The on-screen back button returns result code 1, while the hardware back key in
		// onKeyDown returns 100; both carry replyNumAdd.
		case R.id.ib_left_back:
			Intent i = new Intent();
			i.putExtra("replyNumAdd", replyNumAdd);
			setResult(1, i);
			refreshData(startPos);
			finish();
			break;
		case R.id.tv_reply:
			// A user who is not logged in gets a prompt that can lead to login; otherwise the
			// reply dialog opens.
			if (!StaticString.isLogin) {
				showLoginPrompt();
			} else {
				initDialog();
			}
			break;
		default:
			break;
		}
	}
	
	// 初始化Dialog
	private void initDialog() {
		// Cleared so that the dismiss listener saves the text as a draft unless a send from this
		// dialog succeeds.
		replySuccess  = false;
		windowdialogView = LayoutInflater.from(NewsReplyActivity.this).inflate(
				R.layout.news_reply_popwindow, null);
		windowdialog = new Dialog(NewsReplyActivity.this,
				R.style.comment_dialog_style);
		windowdialog.setContentView(windowdialogView);
		windowdialog.setCanceledOnTouchOutside(true);
		sayContent = (EditText) windowdialogView.findViewById(R.id.et_content);
		sayContent.requestFocus();
		final ImageView canelBtn = (ImageView) windowdialogView
				.findViewById(R.id.iv_cancel);
		final ImageView confirmBtn = (ImageView) windowdialogView
				.findViewById(R.id.iv_confirm);
		// A non-empty saved draft for this article is put back, and the confirm icon switches to
		// its active image.
		if (SP.getString("hehe" + articleId, "").length() > 0) {
			sayContent.setText(SP.getString("hehe" + articleId, ""));
			confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm1);
		} else {
			sayContent.setText("");
		}
		sayContent.setSelection(sayContent.getText().length());
		

		windowdialog.show();
		windowdialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				
				Log.e("wtf", "-fwwfwfwf----------------");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// While the input method is active, the back key saves the draft and closes the
				// dialog. Returning false leaves the key to the dialog's default handling.
				if (imm.isActive() && keyCode == KeyEvent.KEYCODE_BACK) {
					Log.e("wtf", "-----按下的键是" + event.getKeyCode());
					dismisDialog();
				}
				return false;
			}
		});
		// Removes the decor padding and makes the dialog full width, content height and anchored
		// to the bottom.
		Window win = windowdialog.getWindow();
	    win.getDecorView().setPadding(0, 0, 0, 0);
	    win.setGravity(Gravity.BOTTOM);
	    WindowManager.LayoutParams lp = win.getAttributes();
	    lp.width=LayoutParams.MATCH_PARENT; 
	    lp.height=LayoutParams.WRAP_CONTENT;
	    win.setAttributes(lp);
		// Waits 200 ms so the keyboard is requested after the dialog window has been shown.
		sayContent.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard();
			}
		}, 200);
		sayContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The confirm icon shows its active image only while the field holds at least one
				// character.
				if (sayContent.getText().toString().length() > 0) {
					confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm1);
				} else {
					confirmBtn
							.setBackgroundResource(R.drawable.zmit_news_confirm);
				}
			}
		});
		canelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismisDialog();
			}
		});
		confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StaticString.isLogin) {
					toLogin();
				} else {
					// Text over 1000 characters only shows a toast. Otherwise the loading dialog
					// appears, then either a send thread starts or, when offline, a toast is shown
					// and the loading dialog is closed again.
					if (sayContent.getText().length() > 1000) {
						Toast.makeText(NewsReplyActivity.this, "超过1000字数限制",
								Toast.LENGTH_SHORT).show();
					} else {
						tips.showLoadingDialog(NewsReplyActivity.this);
						if (BaseTools.isNetworkConnected(NewsReplyActivity.this)) {
							sendNewsCommentsThread = new Thread(
									new SendCommentsRunnable());
							sendNewsCommentsThread.start();
						} else {
							Toast.makeText(NewsReplyActivity.this,
									" 网络请求失败，请稍后重试", Toast.LENGTH_SHORT)
									.show();
							tips.dismissLoadingDialog();
						}

					}
				}
			}
		});
		// Runs on every way the dialog closes, including touches outside it. After a successful
		// send the draft is cleared; otherwise non-empty text is saved as the draft and empty text
		// clears it.
		windowdialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.e("aaa", "执行了这里");
				if(replySuccess)
				{
					SP.edit().putString("hehe" + articleId, "").commit();
				}else{
				if (sayContent.getText().toString().length() > 0) {
					Log.e("sayPopupWindow",
							"执行dismissSayPopupWindow"
									+ sayContent.getText().toString());
					SP.edit()
							.putString("hehe" + articleId,
									sayContent.getText().toString()).commit();
				} else {
					SP.edit().putString("hehe" + articleId, "").commit();
				}
				}
			}
		});

	}
	
	public void showKeyboard()
	{
	    // sayContent is set only once initDialog has run, so it is null before the first dialog.
	    if (sayContent != null)
	    {
	        sayContent.setFocusable(true);
	        sayContent.setFocusableInTouchMode(true);
	        sayContent.requestFocus();
	        InputMethodManager inputManager = (InputMethodManager) sayContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	          inputManager.showSoftInput(sayContent, 0);
	    }
	}

	

	/**
	 * With no network, message 2 is posted at once. Otherwise each call starts a new thread, and
	 * the field keeps only the latest one.
	 */
	private void refreshData(final int startPos) {

		if (!BaseTools.isNetworkConnected(NewsReplyActivity.this)) {
			handler.sendEmptyMessage(2);
		} else {
			getNewsReplyThread = new Thread(new GetNewsReplyRunnable(startPos));
			getNewsReplyThread.start();
		}
	}

	/**
	 * Runs on the UI thread for message 0. It uses the field startPos, not the page's own start,
	 * to decide whether to clear the list. For example, after onLoadMore moves from 1 to 41, a
	 * page of 40 is appended to the first 40, giving 80 rows.
	 */
	private void loadNewsReply(Message msg) {
		ll_loading.setVisibility(View.GONE);
		if (startPos == 1) {
			datas.clear();
		}
		List<NewsBean> replies = (List<NewsBean>) msg.obj;
		for (NewsBean newsBean : replies) {
			datas.add(newsBean);
			Log.e("查看articleid", newsBean.getArticleId());
		}
		// The "no reply" label shows only when the first page comes back empty; any later page
		// hides it.
		if (datas.size() == 0 && startPos == 1) {
			tv_noreply.setVisibility(View.VISIBLE);
		} else if (startPos > 1) {
			tv_noreply.setVisibility(View.GONE);
		} else if (datas.size() > 0 && startPos == 1) {
			tv_noreply.setVisibility(View.GONE);
		}
		if (mAdapter == null) {
			mAdapter = new NewsReplyAdapter(this, datas, boardId, articleId,
					handler, Title);
			mXListView.setAdapter(mAdapter);
		} else {
			mAdapter.refreshDatas(datas);
		}

		if (noMoreData) {
			mXListView.addFootViewEnd();
		} else {
			mXListView.stopLoadMore();
		}
		mXListView.stopRefresh();

	}

	
	/**
	 * The handler is created without a looper argument, so it is bound to the thread that
	 * constructs the activity; the runnables use it to reach the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:// 取回复列表
				loadNewsReply(msg);
				break;

			case 1:// 发表回复的结果
				tips.dismissLoadingDialog();
				// msg.obj is the Bundle returned by sendNewsComments, and it must not be null
				// here.
				Bundle bundle = (Bundle) msg.obj;
				// A resultCode of "1" means the reply was accepted; any other value shows
				// resultDesc, and none (the request failed) the network failure text.
				if ("1".equals(bundle.getString("resultCode"))) {
					replySuccess = true;
					windowdialog.dismiss();
					tips.dismissLoadingDialog();
					Toast.makeText(NewsReplyActivity.this, "评论成功！", Toast.LENGTH_SHORT).show();
					SP.edit().putString("hehe" + articleId, "").commit();
					// Reloads from position 1, where the new reply shows, and counts it for the
					// result returned to the caller.
					onRefresh();
					replyNumAdd++;
				} else {
					Toast.makeText(NewsReplyActivity.this,
							bundle.getString("resultDesc", " 网络请求失败，请稍后重试"),
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 2:
				// Stops the pull-refresh indicator and shows the loading area with its spinner.
				mXListView.stopRefresh();
				ll_loading.setVisibility(View.VISIBLE);

				// After 10 seconds the spinner is replaced by the retry text, unless a load has
				// hidden the loading area by then; tapping the loading area retries from the
				// current position.
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (ll_loading.getVisibility() != View.VISIBLE) {
									return;
								}
								loading_bg_pb.setVisibility(View.GONE);
								loading_bg_tv.setVisibility(View.VISIBLE);
								Toast.makeText(NewsReplyActivity.this,
										" 网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				};
				// Each message 2 creates its own Timer, and its task fires once after 10000 ms.
				Timer timer = new Timer();
				timer.schedule(task, 10000);

				ll_loading.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loading_bg_tv.setVisibility(View.INVISIBLE);
						loading_bg_pb.setVisibility(View.VISIBLE);
						refreshData(startPos);
					}
				});
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The positive button only closes the prompt; the negative button opens the login screen.
	 */
	private void showLoginPrompt() {
		new AlertDialog.Builder(NewsReplyActivity.this).setTitle("提示")
				.setMessage("你尚未登录,无法发表评论")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						toLogin();
					}
				}).show();
	}

	/**
	 * Confirming calls dismissSayPopupWindow, which saves or clears the draft before closing the
	 * popup.
	 */
	private void showDiscardPrompt() {
		new AlertDialog.Builder(NewsReplyActivity.this).setTitle("提示")
				.setMessage("是否要放弃已经编辑的评论？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismissSayPopupWindow();
					}
				}).show();
	}

	/**
	 * Saves or clears the draft and then dismisses. The dismiss listener then writes the same key
	 * again from the same text.
	 */
	private void dismisDialog() {
		

		if (sayContent.getText().toString().length() > 0) {
			Log.e("sayPopupWindow",
					"执行dismissSayPopupWindow" + sayContent.getText().toString());
			SP.edit().putString("hehe" + articleId,
					sayContent.getText().toString()).commit();
		} else {
			SP.edit().putString("hehe" + articleId, "").commit();
		}
		windowdialog.dismiss();

	}

	private void dismissSayPopupWindow() {
		// Acts only when sayPopupWindow is non-null and showing; otherwise nothing is saved.
		if (sayPopupWindow != null && sayPopupWindow.isShowing()) {
			Log.e("sayPopupWindow", "执行dismissSayPopupWindow方法");
			if (sayContent.getText().toString().length() > 0) {
				Log.e("sayPopupWindow",
						"执行dismissSayPopupWindow"
								+ sayContent.getText().toString());
				SP.edit().putString("hehe" + articleId,
						sayContent.getText().toString()).commit();
			} else {
				SP.edit().putString("hehe" + articleId, "").commit();
			}
			sayPopupWindow.dismiss();
		}

	}

	/**
	 * Request code 4 is handled in onActivityResult, which reopens the reply dialog when login
	 * reports result code 2.
	 */
	private void toLogin() {
		Intent i = new Intent(NewsReplyActivity.this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		startActivityForResult(i, 4);
	}

	@Override
	public void onRefresh() {
		// Removes the end footer so load-more works again, then restarts from the first page.
		if (noMoreData) {
			mXListView.removeFootViewEnd();
			noMoreData = false;
		}

		startPos = 1;
		refreshData(startPos);
	}

	@Override
	public void onLoadMore() {
		// Advances by one page, for example from 1 to 41, and requests that page.
		startPos += PAGE_SIZE;
		refreshData(startPos);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-down event sets result 100; the call to super then does the default
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent i = new Intent();
			i.putExtra("replyNumAdd", replyNumAdd);
			setResult(100, i);
		}

		return super.onKeyDown(keyCode, event);
	}

	private Thread getNewsReplyThread = null;
	private Thread sendNewsCommentsThread = null;
	private boolean replySuccess = false;

	/**
	 * Keeps its own copy of startPos, so the page it requests is fixed when it is created, even if
	 * the field changes later. It runs off the UI thread.
	 */
	class GetNewsReplyRunnable implements Runnable {
		int startPos;

		public GetNewsReplyRunnable(int startPos) {
			this.startPos = startPos;
		}

		@Override
		public void run() {
			List<NewsBean> replies = datasFactory.loadNewsReply(boardId, groupId,
					startPos, PAGE_SIZE);
			Log.e("msg", "评论数数量---" + replies.size());
			// An empty page marks the end of the list. The result must not be null, because size()
			// is called on it.
			if (replies.size() == 0) {
				noMoreData = true;
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = replies;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Reads the trimmed dialog text on the worker thread, sends it with the "Re: " title, and
	 * posts the result as message 1.
	 */
	class SendCommentsRunnable implements Runnable {
		@Override
		public void run() {
			Bundle result = datasFactory.sendNewsComments(boardId, articleId,
					Title, sayContent.getText().toString().trim(), "");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);

		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 is handled. Request 4 reopens the reply dialog if login has
		// succeeded, and request 7 only logs.
		if (resultCode == 2) {
			switch (requestCode) {
			case 4:
				if (StaticString.isLogin) {
					initDialog();
				}
				break;
			case 7:
				Log.e("msg", "chuanguolaide" + StaticString.isLogin);
				break;
			default:
				break;

			}
		}

	}
}

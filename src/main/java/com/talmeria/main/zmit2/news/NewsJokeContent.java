/*
 * Shows one joke item with its text and a paged list of replies, and lets a logged-in user post a
 * reply, favourite or unfavourite the item, and share it. Background threads do the network work
 * and each posts a Message to the shared handler, whose what code picks the UI step: 0 reply page,
 * 1 reply result, 2 favourite result, 3 content, 4 unfavourite result, 5 offline. onRefresh and
 * onLoadMore move startPos, refreshData starts the threads, and loadNewsReply reads startPos,
 * noMoreData and replyDatas. An unsent reply draft is kept in the "login" preferences under "hehe"
 * plus the article id.
 */
package com.talmeria.main.zmit2.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.NewsJokeContentAdapter;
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
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;
import me.maxwin.view.XListView;

/**
 * Acts as the click listener for its own buttons and as the list's refresh and load-more listener,
 * so pulling the list calls onRefresh or onLoadMore.
 */
public class NewsJokeContent extends MBaseActivity implements
		View.OnClickListener, IXListViewRefreshListener ,IXListViewLoadMore{
	/**
	 * Parsed from the "boardId" intent extra and passed to every load, send and adapter call.
	 */
	private int boardId;
	private int groupId ;
	private TextView tv_joke_content;
	private TextView tv_reply_num;
	private TextView tv_noreply;
	private TextView tv_posting;
	private ImageButton ib_joke_share;
	private ImageButton ib_joke_collect;
	private ImageButton ib_left_back,ib_right;
	private TipsFactory tips;
	private DatasFactory datasFactory;
	private XListView xv_xlistView;
	private NewsJokeContentAdapter mAdapter;
	private View jokeView;
	private LoadingData loadProgerss;
	private List<NewsBean> datas;
	private List<NewsBean> replyDatas;
	private Dialog windowdialog;
	private EditText sayContent;
	private DBUtil dbUtil;
	private String Title;
	private SharedPreferences SP;
	private View windowdialogView;
	private Bundle bundle;
	/**
	 * Always set equal to groupId in initData; it is used for reply sending, favouriting and the
	 * draft preference key.
	 */
	private int articleId;
	/**
	 * Raw string returned by deleteFavorite, parsed into an int for the handler's arg1.
	 */
	private String result;
	/* isFirstIn:判断是不是刷新数据  */
	private boolean isFirstIn = true;
	/**
	 * Set true only by a successful reply, before the dialog is dismissed, so the dismiss listener
	 * clears the draft instead of saving it.
	 */
	private boolean replySuccess=false;
	private RelativeLayout ll_loading;
	private ProgressBar loading_bg_pb;
	private TextView loading_bg_tv;
	/**
	 * Incremented after each successful reply; nothing shown here reads it.
	 */
	private int replyNumAdd=0;
	/**
	 * 1-based offset of the reply page last requested; pages start at 1, 41, 81 and so on, because
	 * onLoadMore adds PAGE_SIZE.
	 */
	private int startPos = 1;
	/*每次抓取的数据条数*/
	private static final int PAGE_SIZE = 40;
	/**
	 * Set when a reply page comes back empty, and cleared again by onRefresh.
	 */
	private boolean noMoreData = false;
	/**
	 * Chooses between adding and deleting a favourite on the collect button, and matches the icon
	 * shown.
	 */
	private boolean isFav = false;
	/**
	 * Id needed to delete the favourite; it comes from loaded content, from a favourite response,
	 * or from datas.get(0) when still null at click time.
	 */
	private String favId = null;
	
	/**
	 * These hold the most recently started thread for each request kind.
	 */
	private Thread sendNewsCommentsThread = null;
	private Thread getNewsReplyThread = null;
	private Thread getJokeContentThread = null;
	
	/**
	 * Runs on the main thread for message 3. Beans are appended to datas and never cleared here,
	 * so datas.get(0) stays the first loaded bean. When the list is non-empty, the first bean also
	 * replaces the cached row for this group and drives the text, reply count and favourite icon.
	 */
	private void loadJokeContent(Message msg)
	{
		List<NewsBean> newsBeans = (List<NewsBean>) msg.obj;
		for(NewsBean newsBean : newsBeans)
		{
			datas.add(newsBean);
		}
		if (newsBeans.size() > 0) {
			//先删掉再插入
			dbUtil.deleteArticle("article_content_date", "group_id = ?",
					new String[] { String.valueOf(groupId) });
			insertArticleContentItem(newsBeans.get(0));
			// Trims, then strips every carriage return and line feed, so " a\r\nb " becomes "ab".
			String s = newsBeans.get(0).getContent().trim().replaceAll(
					"\r|\n", "");
			if (s.length() > 0) {
				tv_joke_content.setText(s);
			} else {
				tv_joke_content.setText("");
			}
			tv_reply_num.setText(newsBeans.get(0).getReplyNum());
			favId = newsBeans.get(0).getFavId();
		}
		if(newsBeans.size()!=0)
		{
			// Only the string "1" counts as favourited; any other value shows the plain icon.
			if(newsBeans.get(0).getIsfav().equals("1"))
			{
				isFav = true;
				 ib_joke_collect.setImageResource(R.drawable.pic_joke_fav);
			}else{
				isFav = false;
				ib_joke_collect.setImageResource(R.drawable.joke_collect);
			}
		}
	}
	/**
	 * Runs for message 0 with arg1 holding the offset the reply thread was created with.
	 */
	private void loadNewsReply(Message msg)
	{
		 ll_loading.setVisibility(View.GONE);
		 // A response for an offset other than the current one is outdated and is dropped.
		 if(msg.arg1 != startPos)
		 {
			 return;
		 }
		 // A first page clears earlier replies before the new ones are appended.
		 if(startPos == 1)
		 {
			 replyDatas.clear();
		 }
		List<NewsBean> replies = (List<NewsBean>) msg.obj;
		// An empty page marks the end of the replies.
		if (replies.size() == 0) {
			noMoreData = true;
		}
		for (NewsBean newsBean : replies)
		{
			replyDatas.add(newsBean);
		}
		// An empty first page drops the list footer entirely.
		if(replyDatas.size()==0&&startPos==1)
		{
			xv_xlistView.removeFootView();
		}
		// initData always creates mAdapter, so the else branch is the usual path; refreshDatas
		// receives the same list object the adapter was built with.
		if (mAdapter == null) {
			Log.e("msg->", "新建adapter");
			mAdapter = new NewsJokeContentAdapter(this, replyDatas,
					boardId, articleId, handler,Title);
			xv_xlistView.setAdapter(mAdapter);
		} else {
			Log.e("msg->", replyDatas.toString());
			mAdapter.refreshDatas(replyDatas);
		}
		// noMoreData is set when a page comes back empty; it then shows the
		// end footer instead of reopening load-more.
		if(noMoreData)
		{
			xv_xlistView.addFootViewEnd();
		}else{
			xv_xlistView.stopLoadMore();
		}
		// Every accepted response ends the pull-to-refresh indicator, whether it was a refresh or
		// a load-more.
		xv_xlistView.stopRefresh();
	}
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity and
	 * every worker result is handled there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				loadNewsReply(msg);
				break;
			case 1:
				tips.dismissLoadingDialog();
				Bundle b1 = (Bundle) msg.obj;
				// resultCode "1" means the reply was stored; any other code shows the server's
				// resultDesc.
				if (b1.getString("resultCode").equals("1")) {
					// Must be set before dismiss(), because dismissing runs the listener that
					// decides whether to keep the draft.
					replySuccess=true;
					windowdialog.dismiss();
					tips.dismissLoadingDialog();
					Toast.makeText(NewsJokeContent.this, "评论成功！",
							Toast.LENGTH_SHORT).show();
					SP.edit()
							.putString("hehe" + articleId,
									"").commit();
					//重新刷新界面
					onRefresh();
					replyNumAdd++;
				} else {
					Toast.makeText(NewsJokeContent.this,
							b1.getString("resultDesc"), Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case 2:
				loadProgerss.dismiss();
				Bundle b = (Bundle) msg.obj;
				// A null resultCode leaves the progress view closed and shows nothing.
				if (b.getString("resultCode") != null) {
					if (b.getString("resultCode").equals("1")) {
						isFav = true;
						favId = b.getString("favId");
						ib_joke_collect.setImageResource(
								R.drawable.pic_joke_fav);
						Toast.makeText(NewsJokeContent.this, "收藏成功", Toast.LENGTH_SHORT)
								.show();
					} else if(b.getString("resultCode").equals("100")){
						Intent i = new Intent(NewsJokeContent.this,
								LoginActivity.class);
						i.putExtra("postcontent", 12345);
						startActivity(i);
					
					} else{
						Toast.makeText(NewsJokeContent.this,
								b.getString("resultDesc"), Toast.LENGTH_SHORT)
								.show();
					} 
				}

				break;
			case 3:
				loadJokeContent(msg);
				break;
			case 4:
				loadProgerss.dismiss();
				// arg1 is the parsed deleteFavorite result: 1 means removed, 100 means login is
				// needed, and anything else is a failure.
				if(msg.arg1 == 1)
				{
					isFav = false;
					ib_joke_collect.setImageResource(
							R.drawable.joke_collect);
						Toast.makeText(NewsJokeContent.this, "已取消收藏", Toast.LENGTH_SHORT).show();
				}else if (msg.arg1 == 100){
					Intent i = new Intent(NewsJokeContent.this,
							LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				}else{
					Toast.makeText(NewsJokeContent.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
				}

				break;
			// Offline: shows the loading overlay, and after 10000 ms swaps the spinner for the
			// retry text. TimerTask runs on the Timer's own thread, hence runOnUiThread.
			case 5:

				xv_xlistView.stopRefresh();
				ll_loading.setVisibility(View.VISIBLE);
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								loading_bg_pb.setVisibility(View.GONE);
								loading_bg_tv.setVisibility(View.VISIBLE);
								Toast.makeText(NewsJokeContent.this,
										" 网络请求失败，请稍后重试", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				};
				Timer timer = new Timer();
				timer.schedule(task, 10000);
				// Tapping the overlay restores the spinner and retries at the current offset, not
				// at page one.
				ll_loading.setOnClickListener(new View.OnClickListener() {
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
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must come first, because initData binds listeners to the views it looks up and
		// then starts loading.
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		setContentView(R.layout.activity_joke_content_head);
		setNeedBackGesture(true);
		replyDatas = new ArrayList<NewsBean>();
		tv_joke_content = (TextView) findViewById(R.id.tv_joke_content);
		tv_reply_num = (TextView) findViewById(R.id.tv_reply_num);
		tv_noreply = (TextView) findViewById(R.id.tv_noreply);
		tv_posting = (TextView) findViewById(R.id.tv_posting);
		ib_joke_share = (ImageButton) findViewById(R.id.ib_joke_share);
		ib_joke_collect = (ImageButton) findViewById(R.id.ib_joke_collect);
		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_right=(ImageButton) findViewById(R.id.ib_right);
		xv_xlistView = (XListView) findViewById(R.id.xv_xlistView);
		ll_loading = (RelativeLayout) findViewById(R.id.ll_loading);
		loading_bg_pb = (ProgressBar) findViewById(R.id.loading_bg_pb);
		loading_bg_tv = (TextView) findViewById(R.id.loading_bg_tv);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		dbUtil = AppApplication.getApp().getDBUtil();
		datas = new ArrayList<NewsBean>();
		loadProgerss = new LoadingData(this);
		datasFactory = DatasFactory.getInstance();
		windowdialog = new Dialog(this);
		tips = TipsFactory.getInstance();
		SP = getSharedPreferences("login", MODE_PRIVATE);

		tv_posting.setOnClickListener(this); // 发表评论
		ib_joke_share.setOnClickListener(this);// 分享
		ib_joke_collect.setOnClickListener(this);// 收藏
		ib_left_back.setOnClickListener(this);// 返回
		ib_right.setOnClickListener(this);// 嘉园
		bundle = this.getIntent().getExtras();
		Title = "Re: "+bundle.getString("title");
		boardId = Integer.valueOf(bundle.getString("boardId"));
		
		// 当前 articleId 等于 groupId
		groupId = Integer.valueOf(bundle.getString("groupId"));
		articleId = groupId;
		mAdapter = new NewsJokeContentAdapter(this, replyDatas,
				boardId, articleId, handler,Title);
		jokeView = LayoutInflater.from(NewsJokeContent.this).inflate(
				R.layout.activity_joke_content_view, null);
		// These reassign the two text fields to the views inside the inflated list header, so all
		// later content updates land in the header shown above the replies.
		tv_joke_content = (TextView) jokeView
				.findViewById(R.id.tv_joke_content);
		tv_reply_num = (TextView) jokeView.findViewById(R.id.tv_reply_num);
		xv_xlistView.addHeaderView(jokeView);
		xv_xlistView.setAdapter(mAdapter);
		xv_xlistView.setPullRefreshEnable(this);
		xv_xlistView.setPullLoadEnable(this);
		// isFirstIn starts true, so the first call starts a refresh and then clears the flag.
		if (isFirstIn) {
			xv_xlistView.startRefresh();
			isFirstIn = false;
		} else {
			xv_xlistView.NotRefreshAtBegin();
		}
	}

	@Override
	public void onRefresh() {
		if(noMoreData)
		{
			xv_xlistView.removeFootViewEnd();
			noMoreData = false;
		}
		startPos = 1;
		refreshData(startPos);
	}

	/**
	 * Example: from startPos 41 the next request asks for replies from 81, 40 at a time.
	 */
	public void onLoadMore() {
		startPos += PAGE_SIZE;
		refreshData(startPos);
	}

	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_right:
			Intent intent=new Intent(NewsJokeContent.this, JiaYeActivity.class);
			startActivity(intent);
			break;
		case R.id.ib_left_back:
				finish();
			break;
		case R.id.tv_posting://评论
			if (!StaticString.isLogin) {
				showLoginPrompt();// 登录
			}
			else {
				initDialog();

			}
			break;
		// Without login, this opens login for a result with request code 6; onActivityResult
		// reloads when the result code is 2.
		case R.id.ib_joke_collect:
			if(!StaticString.isLogin)
			{
				Intent i = new Intent(NewsJokeContent.this,
						LoginActivity.class);
				i.putExtra("postcontent", 12345);
				startActivityForResult(i, 6);
			}else{
			// Without loaded content there is no title to favourite, so nothing is sent and no
			// progress view is shown.
			if(datas.size()>0){
			loadProgerss.show();
			NewsBean newsBean =datas.get(0);
			String title = newsBean.getTitle();
			if(favId == null)
			{
				favId = newsBean.getFavId();
			}
			Log.e("ceshi",favId+"--"+title);
			if(!isFav)
			{
				// The item title is sent as both the favourite title and its description.
				new Thread(new FavoriteNewsRunnable(title,title)).start();
			}else{
				// Deletion uses favourite type "1004" with the stored favId.
				new Thread(new DeleteFavoriteRunnable("1004",favId)).start();
			}
			}
			}
			break;
		case R.id.ib_joke_share://分享
			// Sharing needs loaded content for the English board name, so nothing happens before
			// the first content load.
			if(datas.size()>0){
				// 从收藏打开时没有title，取所载笑话的
				String title = bundle.getString("title") != null ? bundle.getString("title") : datas.get(0).getTitle();
				NewsContentActivity.share(this, title, datas.get(0).getBoardsNameEn(), groupId);
			}
			break;
		default:

			break;
		}
	}

	/**
	 * 访问网络 加载数据 
	 */
	private void refreshData(int startPos) {
		if (!BaseTools.isNetworkConnected(NewsJokeContent.this)) {
			handler.sendEmptyMessage(5);
		} else {
			getJokeContentThread = new Thread(new GetJokeContentRunnable());
			getJokeContentThread.start();
			getNewsReplyThread= new Thread(new GetNewsReplyRunnable(startPos));
			getNewsReplyThread.start();
		}
	}
	/** 初始化dialog */
	private void initDialog() {
		Log.e("msg", "tanchuduihuan");
		// Reset for each new dialog, so a success from an earlier dialog cannot clear this draft.
		replySuccess=false;
		windowdialogView = LayoutInflater.from(this).inflate(
				R.layout.news_reply_popwindow, null);
		// A new Dialog replaces windowdialog on every call, and the handler's success branch
		// dismisses that latest one.
		windowdialog = new Dialog(this, R.style.comment_dialog_style);
		windowdialog.setContentView(windowdialogView);
		final ImageView canelBtn = (ImageView) windowdialogView
				.findViewById(R.id.iv_cancel);
		final ImageView confirmBtn = (ImageView) windowdialogView
				.findViewById(R.id.iv_confirm);
		sayContent = (EditText) windowdialogView.findViewById(R.id.et_content);
		sayContent.requestFocus();
		
		// A saved non-empty draft is restored and the confirm button shows its active background
		// at once.
		if (SP.getString("hehe" + articleId, "").length() > 0) {
			sayContent.setText(SP.getString("hehe" + articleId,
					""));
			confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm1);

		} else {
			sayContent.setText("");
		}
		// Puts the cursor after the restored text.
		sayContent.setSelection(sayContent.getText().length());

		windowdialog.show();
		windowdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				Log.e("wtf", "-fwwfwfwf----------------");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The back key only triggers a save and close while the input method is active;
				// returning false leaves the key to the dialog's default handling too.
				if (imm.isActive() && keyCode == KeyEvent.KEYCODE_BACK) {
					Log.e("wtf", "-----按下的键是" + event.getKeyCode());
					dismisDialog();
				}
				return false;
			}
		});
		Window win = windowdialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		// 设置显示的位置居于底部
		win.setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);

		// 延迟弹出软键盘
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
				// The confirm background tracks whether the field holds any text.
				if (sayContent.getText().toString().length() > 0) {
					confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm1);
				} else {
					confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm);
				}
			};

		});
		canelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismisDialog();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tips.showLoadingDialog(NewsJokeContent.this);
				if (BaseTools.isNetworkConnected(NewsJokeContent.this)) {
					// Text over 1000 characters is refused before any thread starts, and the
					// loading dialog opened just above is closed.
					if (sayContent.getText().length() > 1000) {
						Toast.makeText(NewsJokeContent.this, "超过1000字数限制", Toast.LENGTH_SHORT).show();
						tips.dismissLoadingDialog();
						return;
					} 
					sendNewsCommentsThread = new Thread(new SendCommentsRunnable());
					sendNewsCommentsThread.start();
				} else {
					Toast.makeText(NewsJokeContent.this, " 网络请求失败，请稍后重试",
							Toast.LENGTH_SHORT).show();
					tips.dismissLoadingDialog();
				}
			}
		});
		// Every way of closing the dialog passes through here: the draft is cleared after a
		// successful reply, otherwise the current text is saved, or cleared when empty.
		windowdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.e("aaa", "执行了这里");
				if(replySuccess){
					SP.edit().putString(
							"hehe" + articleId, "").commit();
				}else{
					if (sayContent.getText().toString().length() > 0) {
						Log.e("sayPopupWindow",
								"执行dismissSayPopupWindow"
										+ sayContent.getText().toString());
						SP.edit()
								.putString(
										"hehe" + articleId,
										sayContent.getText().toString())
								.commit();
					} else {
						SP.edit().putString(
								"hehe" + articleId, "").commit();
					}
				}
				
			}
		});
	}
	/**
	 * The null check covers calls made before initDialog has created the field.
	 */
	public void showKeyboard() {        
	    if (sayContent != null){        
	        //设置可获得焦点        
	        sayContent.setFocusable(true);        
	        sayContent.setFocusableInTouchMode(true);        
	        //请求获得焦点        
	        sayContent.requestFocus();        
	        //调用系统输入法        
	        InputMethodManager inputManager = (InputMethodManager)sayContent.getContext().getSystemService(                   
	                Context.INPUT_METHOD_SERVICE);                
	        inputManager.showSoftInput(sayContent, 0);  
	    }        
	} 
	/**
	 * Saves or clears the draft and then dismisses; the dismiss listener then writes the same
	 * value again.
	 */
	private void dismisDialog() {
		if (sayContent.getText().toString().length() > 0) {
			Log.e("sayPopupWindow",
					"执行dismissSayPopupWindow"
							+ sayContent.getText().toString());
			SP.edit().putString("hehe" + articleId,
					sayContent.getText().toString()).commit();
		} else {
			SP.edit().putString("hehe" + articleId, "")
					.commit();
		}
		windowdialog.dismiss();
	}
	/**
	 * 登录提示
	 */
	private void showLoginPrompt() {
		// The positive button carries 取消 and only closes; the negative button carries 确定 and opens
		// login.
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("你尚未登录,无法发表评论")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toLogin(); // 进行登录
					}
				}).show();
	}

	/**
	 * 进入登录界面
	 */
	private void toLogin() {
		Intent i = new Intent(NewsJokeContent.this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		startActivity(i);
	}

	/**
	 * The bean's fields go into the article content table first. The same values, with board_id
	 * replaced by this screen's boardId and a browsing time and content_type 1 added, then go into
	 * the date table.
	 */
	private void insertArticleContentItem(NewsBean newsBean) {
		String itemboardId = newsBean.getBoardId();
		String boardName = newsBean.getBoardName();
		String boardNameEn = newsBean.getBoardsNameEn();
		// These locals shadow the fields of the same name, so the values come from the bean.
		String groupId = newsBean.getGroupId();
		String articleId = newsBean.getArticleId();
		String author = newsBean.getAuthor();
		String posttime = newsBean.getTime();
		String title = newsBean.getTitle();
		String readNum = newsBean.getReadNum();
		String replyNum = newsBean.getReplyNum();
		String content = newsBean.getContent();
		String isfav = newsBean.getIsfav();
		String favId = newsBean.getFavId();
		String source = newsBean.getSource();

		ContentValues values = new ContentValues();
		values.put("board_id", itemboardId);
		values.put("boards_name", boardName);
		values.put("boards_name_en", boardNameEn);
		values.put("group_id", groupId);
		values.put("article_id", articleId);
		values.put("author", author);
		values.put("posttime", posttime);
		values.put("title", title);
		values.put("read_num", readNum);
		values.put("reply_num", replyNum);
		values.put("content", content);
		values.put("isfav", isfav);
		values.put("fav_id", favId);
		values.put("source", source);
		dbUtil.insertArticleContent(values);

		values.put("board_id", String.valueOf(boardId));
		values.put("browsing_time", System.currentTimeMillis());
		values.put("content_type", 1);
		dbUtil.insertArticleContentDate(values);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request returning result code 2 reloads at the current offset.
		if (resultCode == 2) {
			refreshData(startPos);
		}

	}
	class SendCommentsRunnable  implements Runnable{
		@Override
		public void run() {
			// A missing title extra falls back to the loaded bean's title, or to "" before content
			// has loaded.
			String title = bundle.getString("title") != null ? bundle.getString("title")
					: (datas.size() > 0 ? datas.get(0).getTitle() : "");
			Bundle b = datasFactory.sendNewsComments(boardId,
					articleId, "Re: " + title,
					sayContent.getText().toString().trim(), "");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = b;
			handler.sendMessage(msg);
		}
		
	}
	//进行收藏的线程
	class FavoriteNewsRunnable implements Runnable
	{
		String favTitle;
		String favDesc;
		public FavoriteNewsRunnable(String favTitle,String favDesc) {
			this.favTitle = favTitle;
			this.favDesc = favDesc;
		}
		@Override
		public void run() {
			Log.e("shui", "执行收藏");
			// The board id is sent as the raw extra string rather than the parsed boardId.
			Bundle b = datasFactory.favorite("11", bundle.getString("boardId"),String.valueOf(articleId), favTitle, favDesc);
			Message msg = new Message();
			msg.what = 2;
			msg.obj = b;
			handler.sendMessage(msg);
		}
		
	}
	//删除收藏的线程
	public class DeleteFavoriteRunnable implements Runnable
	{
		String favId;
		String favType;
		public DeleteFavoriteRunnable(String favType,String favId) {
			this.favId=favId;
			this.favType=favType;
		}
		@Override
		public void run() {
			result=datasFactory.deleteFavorite(favType,favId);
			
			Message msg = new Message();
			msg.what=4;
			// Integer.valueOf throws here if the returned string is not numeric, and then no
			// message is sent.
			msg.arg1=Integer.valueOf(result);
			handler.sendMessage(msg);
		}
	
	}
	//读取评论的线程
	class GetNewsReplyRunnable implements Runnable
	{
		//开始位置
		int startPos;
		/**
		 * The offset is captured at creation, so loadNewsReply can drop pages requested before a
		 * later refresh or load-more.
		 */
		public GetNewsReplyRunnable(int startPos) {
			this.startPos=startPos;
		}
		@Override
		public void run() {
			List<NewsBean> replies = datasFactory.loadNewsReply(boardId,
					groupId, startPos, PAGE_SIZE);
			Log.e("msg", "评论数数量---" + replies.size());
			
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = startPos;
			msg.obj = replies;
			handler.sendMessage(msg);
		
		}
		
	}
	//读取正文内容的线程
	class GetJokeContentRunnable implements Runnable
	{
		@Override
		public void run() {
			Log.e("--boardid--", "  boardId  " + boardId + "  groupId  "
					+ groupId);
			// Sends the whole result list as message 3; only its first element drives the header.
			List<NewsBean> newsBeans = datasFactory.loadNewsContent(boardId, groupId);
			Message msg = new Message();
			msg.what = 3;
			msg.obj = newsBeans;
			handler.sendMessage(msg);
		}
		
	}
}

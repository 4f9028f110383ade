/*
 * Binds a list of NewsBean comments to rows that show the author, time, text, avatar, an optional
 * quoted reply, a vote count and a "hot" or "latest" section header. Tapping a row's vote area
 * marks it locally, raises the shown count and sends the vote on a background thread. Tapping
 * reply opens a bottom dialog (initDialog) whose draft is kept in the "login" SharedPreferences
 * under "hehe" plus the row's article id. Its confirm button posts the comment on another thread,
 * which hands the resulting Bundle to the caller's Handler with what = 1. The fields articleid,
 * SP, sayContent and windowdialog are shared and overwritten by getView and initDialog, so the
 * dialog methods depend on both having run first.
 */
package com.talmeria.main.zmit2.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.NewsBean;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsReplyAdapter extends BaseAdapter {
	private Context context;
	private List<NewsBean> datas;
	private TipsFactory tips;
	/**
	 * Ids voted on while this adapter instance lives; it is held only in memory, so a new adapter
	 * starts with none marked.
	 */
	List<String> likedArticleIds = new ArrayList<String>();
	private Thread sendRequestDingnum;
	private Animation animation;
	/**
	 * Overwritten by every getView call and every click, so it holds the most recently touched
	 * row's id, not a fixed one.
	 */
	private String articleid;
	/**
	 * Reset to false when a dialog opens and set to true once a comment thread has started;
	 * onDismiss uses it to choose between clearing and saving the draft.
	 */
	private boolean replySuccess = false;
	private Thread sendNewsCommentsThread;
	private int boardid;
	/**
	 * Passed as the last argument of sendNewsComments; it is separate from the per-row string id
	 * in articleid.
	 */
	private int articleId;
	private String title;
	private Handler handler;
	private Dialog windowdialog;
	private View windowdialogView;
	private EditText sayContent;
	private SharedPreferences SP;
	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, halving the memory that cached avatars take.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public NewsReplyAdapter(Context context, List<NewsBean> datas,
			int boardid, int articleId, Handler handler,String title) {
		this.context = context;
		this.datas = datas;
		this.boardid = boardid;
		this.handler = handler;
		this.articleId = articleId;
		this.title = title;
	}

	/**
	 * Keeps the given list reference itself rather than a copy, then redraws every visible row.
	 */
	public void refreshDatas(List<NewsBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView name, time, content;
		TextView tv_reply_state;
		LinearLayout ll_ib_reply, ll_ib_ding;
		ImageButton ib_ding;
		TextView tv_ding_num;
		ImageView img;
		LinearLayout rl_re;
		TextView re_content, re_owner;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// These lines run on every bind, so tips, SP and the vote animation are fetched again for
		// each row.
		tips = TipsFactory.getInstance();
		articleid = datas.get(position).getArticleId();
		SP = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		final ViewHolder holder;
		final NewsBean newsBean = datas.get(position);
		Log.e("articleid", newsBean.getArticleId());
		animation = AnimationUtils.loadAnimation(context,
				R.anim.welcome_loading);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zmit_adapter_news_reply, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_reply_state = (TextView) convertView
					.findViewById(R.id.tv_reply_state);
			holder.ll_ib_reply = (LinearLayout) convertView
					.findViewById(R.id.ll_ib_reply);

			holder.ib_ding = (ImageButton) convertView
					.findViewById(R.id.ib_ding);
			holder.ll_ib_ding = (LinearLayout) convertView
					.findViewById(R.id.ll_ib_ding);

			holder.tv_ding_num = (TextView) convertView
					.findViewById(R.id.tv_ding_num);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_user_photo);

			holder.rl_re = (LinearLayout) convertView.findViewById(R.id.rl_re);
			holder.re_content = (TextView) convertView
					.findViewById(R.id.re_content);
			holder.re_owner = (TextView) convertView.findViewById(R.id.re_owner);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(newsBean.getAuthor());
		// Shown as-is, but the vote handler parses this same string as an int, so it must hold
		// integer text.
		holder.tv_ding_num.setText(newsBean.getDing_num());

		holder.time.setText(DateUtil.ToChatTime3(newsBean.getTime()));
		holder.content.setText(getContent(newsBean.getContent()));
		if (newsBean.getImg().length()>0) {
			// isShowPic为true时只在wifi下加载头像，为false时总是加载
			if (StaticString.isShowPic) {
				// 根据网络状态判断是否显示图片，只有网络是非wifi连接时，才不显示
				if (BaseTools.isWifi(context)) {
					ImageLoader.getInstance().displayImage(newsBean.getImg(),
							holder.img, options);
				} else {
					holder.img.setImageResource(R.drawable.userdefaultimage);
				}
			} else {
				ImageLoader.getInstance().displayImage(newsBean.getImg(),
						holder.img, options);
			}
		} else {
			holder.img.setImageResource(R.drawable.userdefaultimage);

		}
		holder.ll_ib_reply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				articleid = newsBean.getArticleId();
				if (StaticString.isLogin) {
					initDialog(articleid);
				} else {
					showLoginTip();

				}
			}

		});
		// likedArticleIds holds ids already voted on while this adapter lives. Rows are recycled, so
		// both branches must set the icon and the enabled state.
		if (likedArticleIds.contains(datas.get(position).getArticleId())) {
			holder.ib_ding.setBackgroundResource(R.drawable.ding_red);
			// Re-parsing normalises the text, so "05" becomes "5"; non-integer text throws
			// NumberFormatException here.
			holder.tv_ding_num.setText(""
					+ Integer
							.parseInt(holder.tv_ding_num
									.getText().toString()));
			holder.ll_ib_ding.setEnabled(false);

		} else {
			holder.ib_ding.setBackgroundResource(R.drawable.ding_gray);
			holder.ll_ib_ding.setEnabled(true);

		}
		// The row is disabled right away, so a second tap cannot add the same id twice or send a
		// second request.
		holder.ll_ib_ding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Must run before the runnable is created: it keeps whatever the articleid field
				// holds at that moment.
				articleid = newsBean.getArticleId();
				Log.e("articleid----->", newsBean.getArticleId() + "");
				holder.ib_ding.setBackgroundResource(R.drawable.ding_red);
				holder.ib_ding.startAnimation(animation);
				holder.ll_ib_ding.setEnabled(false);
				likedArticleIds.add(articleid);
				/*
				 * 向服务端发送 顶帖数请求，单独开辟一个线程
				 */
				sendRequestDingnum = new Thread(
						new SendRequestDingnumRunnable());
				sendRequestDingnum.start();

				// The count goes up by one in newsBean too, so a later rebind shows it, and a
				// WSError in the request leaves it raised.
				newsBean.setDing_num("" + (Integer.parseInt(newsBean.getDing_num()) + 1));
				holder.tv_ding_num.setText(newsBean.getDing_num());

			}
		});
		// Only the exact string "1" shows the quoted reply block; any other value hides it, which
		// recycled rows need.
		if (datas.get(position).getRe_readResult().equals("1")) {
			holder.rl_re.setVisibility(View.VISIBLE);
			holder.re_owner.setText(newsBean.getRe_owner());
			holder.re_content.setText(newsBean.getRe_content());
		} else {
			holder.rl_re.setVisibility(View.GONE);
		}

		// The header depends on the first item's hot-reply count H. With H = 3, row 0 says "热门评论",
		// row 3 says "最新评论" and the rest hide it. With H = 0, only row 0 shows "最新评论". Since H > 0
		// in the first branch, position == H can never clash with position == 0.
		if (Integer.parseInt(datas.get(0).getHotReplyLength()) > 0) {

			if (position == Integer.parseInt(datas.get(0).getHotReplyLength())) {

				holder.tv_reply_state.setVisibility(View.VISIBLE);
				holder.tv_reply_state.setText("最新评论");
			} else if (position == 0) {

				holder.tv_reply_state.setVisibility(View.VISIBLE);
				holder.tv_reply_state.setText("热门评论");
			} else {
				holder.tv_reply_state.setVisibility(View.GONE);
			}

		} else {

			if (position == 0) {
				holder.tv_reply_state.setVisibility(View.VISIBLE);
				holder.tv_reply_state.setText("最新评论");
			} else {
				holder.tv_reply_state.setVisibility(View.GONE);
			}
		}

		Log.e("msg","length" + newsBean.getHotReplyLength());
		Log.e("msg", "-->" + datas.size());
		return convertView;
	}

	/**
	 * Builds a new Dialog on each call and replaces the shared windowdialog and sayContent, so
	 * only the latest dialog can be dismissed through dismisDialog.
	 */
	protected void initDialog(final String articleid) {
		replySuccess = false;
		windowdialogView = LayoutInflater.from(context).inflate(
				R.layout.news_reply_popwindow, null);
		windowdialog = new Dialog(context, R.style.comment_dialog_style);
		windowdialog.setContentView(windowdialogView);
		windowdialog.setCanceledOnTouchOutside(true);

		sayContent = (EditText) windowdialogView.findViewById(R.id.et_content);
		sayContent.requestFocus();
		ImageView canelBtn = (ImageView) windowdialogView
				.findViewById(R.id.iv_cancel);
		final ImageView confirmBtn = (ImageView) windowdialogView
				.findViewById(R.id.iv_confirm);


		// A non-empty saved draft is restored, and the confirm icon switches to its filled state
		// to match afterTextChanged.
		if (SP.getString("hehe" + articleid, "").length() > 0) {


			// 设置edittext里面的内容
			sayContent.setText(SP.getString("hehe" + articleid, ""));
			confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm1);
		}else {
			// 清空edittext的内容
			sayContent.setText("");
		}

		// 把光标放在内容末尾
		sayContent.setSelection(sayContent.getText().length());

		windowdialog.show();
		// On back while the input method is active, the draft is saved and the dialog closed.
		// Returning false lets the dialog still handle the key itself.
		windowdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				Log.e("wtf", "-fwwfwfwf----------------");
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()&&keyCode == KeyEvent.KEYCODE_BACK){
                	Log.e("wtf", "-----按下的键是"+event.getKeyCode());
                	dismisDialog(articleid);
                }
                return false;
			}
		});
		// Removes the decor padding and pins the window to the bottom at full width, so the dialog
		// sits like an input bar.
		Window win = windowdialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// 对话框弹出后自动弹出键盘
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
				// The confirm icon tracks whether any text is present: filled for non-empty text,
				// plain for empty.
				if (sayContent.getText().toString().length() > 0) {
					confirmBtn
							.setBackgroundResource(R.drawable.zmit_news_confirm1);
				} else {
					confirmBtn
							.setBackgroundResource(R.drawable.zmit_news_confirm);
				}

			}
		});
		canelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismisDialog(articleid);
			}
		});

		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StaticString.isLogin) {
					toLogin();
				} else {
					// Counts characters of the untrimmed text; more than 1000 only shows a toast
					// and keeps the dialog open.
					if (sayContent.getText().length() > 1000) {
						Toast.makeText(context, "超过1000字数限制", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The loading dialog is dismissed either in the no-network branch below or
						// by SendCommentsRunnable after its request returns.
						tips.showLoadingDialog(context);
						if (BaseTools.isNetworkConnected(context)) {
							// The runnable reads the text in its constructor, here on the UI
							// thread, before the dialog is dismissed.
							sendNewsCommentsThread = new Thread(
									new SendCommentsRunnable(articleid));
							sendNewsCommentsThread.start();
							// Must be set before dismisDialog. That method first saves the text as
							// a draft, then dismiss triggers onDismiss, which clears the draft
							// only when this flag is true.
							replySuccess = true;
							dismisDialog(articleid);

						} else {
							Toast.makeText(context, " 网络请求失败，请稍后重试",
									Toast.LENGTH_SHORT).show();
							tips.dismissLoadingDialog();
						}

					}
				}

			}
		});
		// Runs on every dismissal, including a touch outside the dialog, so a draft is saved or
		// cleared even when dismisDialog was not called.
		windowdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.e("aaa", "执行了这里");
				// 如果输入成功，清空缓存
				if (replySuccess) {
					SP.edit().putString("hehe" + articleid, "").commit();
				}
				else{
					if (sayContent.getText().toString().length()>0) {
						Log.e("sayPopupWindow", "执行dismissSayPopupWindow"+sayContent.getText().toString());
						SP.edit().putString("hehe" + articleid, sayContent.getText().toString())
						.commit();
					}
					else{
						 SP.edit().putString("hehe" + articleid, "").commit();
					}
				}
			}
		});
	}

	// 点开对话框后弹出键盘
	protected void showKeyboard() {
		// sayContent stays null until initDialog has run once.
		if (sayContent != null) {
			sayContent.setFocusable(true);
			sayContent.setFocusableInTouchMode(true);
			sayContent.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) sayContent
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(sayContent, 0);// show键盘
		}

	}

	/**
	 * Saves the current text (or an empty string) under "hehe" plus id, then dismisses. It needs
	 * initDialog to have set sayContent and windowdialog, or it throws NullPointerException.
	 */
	protected void dismisDialog(String id) {
		if (sayContent.getText().toString().length()>0) {
			Log.e("sayPopupWindow", "执行dismissSayPopupWindow"+sayContent.getText().toString());
			SP.edit().putString("hehe" + id, sayContent.getText().toString())
			.commit();
		}else{
			 SP.edit().putString("hehe" + id, "").commit();

		}
		windowdialog.dismiss();
	}

	// 用户未登陆，弹窗提示
	protected void showLoginTip() {
		// The positive button ("取消", cancel) only closes the dialog; the negative one ("确定",
		// confirm) opens login.
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("你尚未登录,无法发表评论")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						toLogin();
					}
				}).show();
	}

	// 跳转登录
	protected void toLogin() {
		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra("postcontent", 12345);// 要求登录传值
		context.startActivity(i);
		Log.e("msg", "登录状态" + StaticString.isLogin);

	}

	class SendRequestDingnumRunnable implements Runnable {
		/**
		 * The id is captured when the runnable is built, so a later change to articleid cannot
		 * redirect this vote.
		 */
		String Articleid = articleid;

		@Override
		public void run() {
			try {
				LogicProxy proxy = new LogicProxy();
				// A WSError is only printed; nothing is retried and the UI is not told.
				proxy.requestDingNun(boardid, Articleid);
			} catch (WSError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * 发送请求到服务端，发布评论内容
	 */
	class SendCommentsRunnable implements Runnable {
		String Articleid;
		String Content;

		public SendCommentsRunnable(String articleid) {
			Articleid = articleid;
			// Content is trimmed here, while the 1000-character check in the confirm handler used
			// the untrimmed text.
			Content = sayContent.getText().toString().trim();
		}

		@Override
		public void run() {
			Log.e(articleid + "评论------->", articleid);
			// Articleid must be numeric text, or parseInt throws on the worker thread before any
			// message is sent.
			Bundle b = new DatasFactory().sendNewsComments(boardid,
					Integer.parseInt(Articleid), title, Content, String.valueOf(articleId));
			Message msg = new Message();
			msg.what = 1;
			msg.obj = b;
			handler.sendMessage(msg);
			tips.dismissLoadingDialog();
		}
	}

	/**
	 * 
	 * @param content
	 * @return 获取新闻评论中的最终回复文字内容，去除“的留言”
	 */
	private String getContent(String content) {
		// Drops every line ending in "的留言:" and adds "\n" after each kept line. For "X的留言:\n谢谢",
		// the first line is removed and the result is "谢谢\n". Trailing empty lines vanish because
		// split discards trailing empty strings.
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < contentStrs.length; i++) {
			if (!contentStrs[i].endsWith("的留言:")) {
				sb.append(contentStrs[i] + "\n");
			}
		}
		return sb.toString();
	}

}

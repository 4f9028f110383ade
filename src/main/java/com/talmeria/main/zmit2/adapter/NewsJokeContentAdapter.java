/*
 * Binds a list of NewsBean replies into rows showing author, time, filtered text, avatar, like
 * count and an optional quoted reply, and handles each row's like and reply actions. A like
 * changes the row at once, records the id in likedArticleIds so redraws keep it, and sends the
 * request on a background thread. A reply opens a bottom dialog from initDialog. Its draft is kept
 * in the "login" SharedPreferences under "hehe" plus the reply id, and it comes back the next time
 * the dialog opens. Confirming starts SendCommentsRunnable, which hands the server's Bundle to the
 * supplied handler. initDialog and dismisDialog use SP and tips, which are set only in getView, so
 * a row must be bound before a dialog can open.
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

public class NewsJokeContentAdapter extends BaseAdapter {
	private Context context;
	private List<NewsBean> datas;
	private View windowdialogView;
	private EditText sayContent;
	private TipsFactory tips;
	/**
	 * Holds only the most recently started like thread; each like click replaces it.
	 */
	private Thread sendRequestDingnum;
	private int boardid;
	/**
	 * Overwritten on every bind and every click, so it holds whichever row was bound or clicked
	 * last, not any fixed row.
	 */
	private String articleid;
	// 标题
	private String title;

	private SharedPreferences SP;
	private Animation animation;
	/**
	 * The constructor's int id, sent as a string in the last argument to sendNewsComments; it is
	 * separate from the per-row articleid string.
	 */
	private int articleId;
	private Handler handler;
	private Dialog windowdialog;
	private Thread sendNewsCommentsThread;
	/**
	 * Holds reply article ids that were liked through this adapter instance,
	 * so recycled rows can restore the red, disabled state. It starts empty for each new adapter.
	 */
	List<String> likedArticleIds = new ArrayList<String>();
	/**
	 * Set to false when a dialog opens and to true just before the dialog is dismissed after a
	 * send; the dismiss listener reads it to decide between clearing and saving the draft.
	 */
	private boolean replySuccess = false;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public NewsJokeContentAdapter(Context context, List<NewsBean> datas,
			int boardid, int articleId, Handler handler, String title) {
		this.context = context;
		this.datas = datas;
		this.boardid = boardid;
		this.handler = handler;
		this.articleId = articleId;
		this.title = title;
	}

	/**
	 * Swaps in the given list reference and redraws; likedArticleIds is kept, so rows already
	 * liked stay red.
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
		// The position is used as the id, so ids change when the list is replaced.
		return position;
	}

	/**
	 * Caches one row's child views. It is stored as the row's tag, so a recycled convertView skips
	 * findViewById.
	 */
	class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
		TextView re_content;
		TextView re_owner;
		TextView tv_reply_state;
		ImageButton ib_ding;
		ImageView img;
		LinearLayout ll_ib_reply;
		LinearLayout ll_ib_ding;
		TextView tv_ding_num;
		LinearLayout rl_re;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// tips and SP are set again on every bind; the reply dialog and its dismissal depend on
		// these fields.
		tips = TipsFactory.getInstance();
		articleid = datas.get(position).getArticleId();
		SP = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		final NewsBean newsBean = datas.get(position);
		Log.e("articleid", newsBean.getArticleId());
		Log.e("articleid", datas.toString());
		final ViewHolder holder;
		// Loaded again on each bind into a shared field, so a like click plays whichever instance
		// was loaded last.
		animation = AnimationUtils.loadAnimation(context,
				R.anim.welcome_loading);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_news_reply1, null);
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
			holder.tv_ding_num = (TextView) convertView.findViewById(R.id.tv_ding_num);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_user_photo);
			holder.rl_re = (LinearLayout) convertView.findViewById(R.id.rl_re);
			holder.re_content = (TextView) convertView.findViewById(R.id.re_content);
			holder.re_owner = (TextView) convertView.findViewById(R.id.re_owner);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(newsBean.getAuthor());
		holder.tv_ding_num.setText(newsBean.getDing_num());
		holder.time.setText(DateUtil.ToChatTime3(newsBean.getTime()));
		holder.content.setText(getContent(newsBean.getContent()));

		// An empty image URL shows the default avatar. With isShowPic set, the URL is loaded only
		// over Wi-Fi and the default is shown otherwise. With it unset, the URL is always loaded.
		if (newsBean.getImg().length() > 0) {
			if (StaticString.isShowPic) {
				if (BaseTools.isWifi(context)) {
					ImageLoader.getInstance().displayImage(newsBean.getImg(),
							holder.img, options);
				} else {
					holder.img.setImageResource(R.drawable.userdefaultimage);
				}
			}else{
				ImageLoader.getInstance().displayImage(newsBean.getImg(),
						holder.img, options);
			}
		}else{
			holder.img.setImageResource(R.drawable.userdefaultimage);
		}
		holder.ll_ib_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StaticString.isLogin) {
					showLoginTip();
				} else {
					articleid = datas.get(position).getArticleId();
					initDialog(articleid);
				}
			}
		});
		// Restores the liked look for recycled rows. Without the else branch, a reused row would
		// keep the red, disabled state of the reply it last showed.
		if (likedArticleIds.contains(datas.get(position).getArticleId())) {
			holder.ib_ding.setBackgroundResource(R.drawable.ding_red);
			// Parses and re-sets the count set above. A count that is not an integer throws
			// NumberFormatException here.
			holder.tv_ding_num.setText("" + Integer.parseInt(holder.tv_ding_num.getText().toString()));
			holder.ll_ib_ding.setEnabled(false);
		} else {
			holder.ib_ding.setBackgroundResource(R.drawable.ding_gray);
			holder.ll_ib_ding.setEnabled(true);
		}
		// The button turns red and is disabled before the request is sent, so a second tap cannot
		// send a second like.
		holder.ll_ib_ding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// SendRequestDingnumRunnable is given this row's id, so later redraws cannot change
				// which reply is liked.
				articleid = newsBean.getArticleId();
				Log.e("articleid----->", newsBean.getArticleId() + "");
				holder.ib_ding.setBackgroundResource(R.drawable.ding_red);
				holder.ib_ding.startAnimation(animation);
				holder.ll_ib_ding.setEnabled(false);
				likedArticleIds.add(articleid);
				sendRequestDingnum = new Thread(
						new SendRequestDingnumRunnable(newsBean.getArticleId()));
				sendRequestDingnum.start();
				// The row's count is bumped locally and kept in its bean, so a rebind shows it too.
				// For example, "7" becomes "8"; the server value is not reread.
				newsBean.setDing_num("" + (Integer.parseInt(newsBean.getDing_num()) + 1));
				holder.tv_ding_num.setText(newsBean.getDing_num());
				
			}
		});
		
		  // The quoted reply block is shown only when the flag equals "1"; in every other case it
		  // is hidden, so recycled rows never keep an old quote.
		  if(datas.get(position).getRe_readResult().equals("1")){
		  holder.rl_re.setVisibility(LinearLayout.VISIBLE);
		  holder.re_owner.setText(newsBean.getRe_owner());
		  holder.re_content.setText(newsBean.getRe_content());
		  }else{
		  holder.rl_re.setVisibility(LinearLayout.GONE); }
		 
		// The first bean's hot reply count splits the list. For example, with 3, rows 0–2 are hot:
		// row 0 gets the hot header and row 3 gets the latest header. With 0, only row 0 gets a
		// header, the latest one. Any other row hides the label.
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
		Log.e("msg", "length" + newsBean.getHotReplyLength());
		Log.e("msg", "-->" + datas.size());
		return convertView;
	}

	/**
	 * 发帖子的dialog
	 */
	protected void initDialog(final String articleid) {
		// Reset so that closing without sending saves the draft.
		replySuccess = false;
		windowdialogView = LayoutInflater.from(context).inflate(
				R.layout.news_reply_popwindow, null);
		windowdialog = new Dialog(context,
				R.style.comment_dialog_style);
		windowdialog.setContentView(windowdialogView);
		windowdialog.setCanceledOnTouchOutside(true);
		sayContent = (EditText) windowdialogView.findViewById(R.id.et_content);
		sayContent.requestFocus();
		ImageView canelBtn = (ImageView) windowdialogView
				.findViewById(R.id.iv_cancel);
		final ImageView confirmBtn = (ImageView) windowdialogView
				.findViewById(R.id.iv_confirm);
		// Restores a saved draft for this reply id and shows the confirm button as active, since
		// the text watcher is added later and does not fire for this setText.
		if (SP.getString("hehe" + articleid, "").length() > 0) {
			sayContent.setText(SP.getString("hehe" + articleid, ""));
			confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm1);
		} else {
			sayContent.setText("");
		}

		// Puts the cursor after any restored draft.
		sayContent.setSelection(sayContent.getText().length());
		windowdialog.show();
		// The back key closes the dialog through dismisDialog only while the input method reports
		// active. Returning false lets the dialog still handle the key itself.
		windowdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				Log.e("wtf", "-fwwfwfwf----------------");
				InputMethodManager imm = ((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE));
				if (imm.isActive()) {
					if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕获返回键
						Log.e("wtf", "-----按下的键是" + event.getKeyCode());
						dismisDialog(articleid);
					}
				}
				return false;
			}
		});

		// Pins the dialog to the bottom edge at full width, with no decor padding.
		final Window win = windowdialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// The 200 ms delay lets the dialog window appear before the keyboard is requested.
		sayContent.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard();
			}
		}, 200);
		// The confirm button shows its active drawable only while the box has text.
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
				if (sayContent.getText().toString().length() > 0) {
					confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm1);
				} else {
					confirmBtn
							.setBackgroundResource(R.drawable.zmit_news_confirm);
				}
			}
		});
		canelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismisDialog(articleid);
			}
		});

		// The runnable is created before dismissal, so it captures the text. replySuccess must be
		// true before dismisDialog runs, because dismissal triggers the listener that clears the
		// draft. With no network, the dialog stays open and its loading indicator is hidden.
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StaticString.isLogin) {
					toLogin();
				} else {
					// Counts characters before trimming, so 1001 characters including spaces are
					// rejected.
					if (sayContent.getText().length() > 1000) {
						Toast.makeText(context, "超过1000字数限制", Toast.LENGTH_SHORT)
								.show();
					} else {
						tips.showLoadingDialog(context);
						if (BaseTools.isNetworkConnected(context)) {
							sendNewsCommentsThread = new Thread(
									new SendCommentsRunnable(articleid));
							sendNewsCommentsThread.start();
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

		// Runs on every dismissal, including touch outside. After a send it clears the draft.
		// Otherwise it saves non-empty text, or an empty string when the box is empty.
		windowdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.e("aaa", "执行了这里");
				if (replySuccess) {
					SP.edit().putString("hehe"+articleid, "").commit();
				} else {
					if (sayContent.getText().toString().length() > 0) {
						Log.e("sayPopupWindow",
								"执行dismissSayPopupWindow"
										+ sayContent.getText().toString());
						SP.edit()
								.putString("hehe"+articleid,
										sayContent.getText().toString()).commit();
					} else {
						SP.edit().putString("hehe"+articleid, "").commit();
					}
				}
			}
		});

	}

	/**
	 * The null check covers a call before any dialog has created the edit box.
	 */
	protected void showKeyboard() {
		if (sayContent != null) {
			sayContent.setFocusable(true);
			sayContent.setFocusableInTouchMode(true);
			sayContent.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) sayContent
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(sayContent, 0);
		}
	}

	/**
	 * Posts one comment for a reply id on a background thread.
	 */
	class SendCommentsRunnable implements Runnable {
		String Articleid;
		String Content;

		public SendCommentsRunnable(String articleid) {
			this.Articleid = articleid;
			// Trimmed on the calling thread while the dialog still exists, so later edits or
			// dismissal do not change what is sent.
			Content = sayContent.getText().toString().trim();
		}

		@Override
		public void run() {
			// Runs after the dialog is gone and sends the text taken when it was created.
			// Articleid must parse as an int. The result Bundle goes to the handler as what = 1.
			Log.e(articleid + "评论------->", articleid);
			DatasFactory df = new DatasFactory();
			Bundle b = df.sendNewsComments(boardid,
					Integer.parseInt(Articleid), title, Content, String.valueOf(articleId));
			Message msg = new Message();
			msg.what = 1;
			msg.obj = b;
			handler.sendMessage(msg);
			tips.dismissLoadingDialog();
		}
	}

	/**
	 * Saves the current text as the draft for this id, or an empty string, and then dismisses the
	 * dialog. The dismiss listener then writes the key again according to replySuccess.
	 */
	protected void dismisDialog(String articleid) {
		if (sayContent.getText().toString().length() > 0) {
			Log.e("sayPopupWindow",
					"执行dismissSayPopupWindow"
							+ sayContent.getText().toString());
			SP.edit()
					.putString("hehe"+articleid,
							sayContent.getText().toString()).commit();
		} else {
			SP.edit().putString("hehe"+articleid, "").commit();
		}
		windowdialog.dismiss();
	}

	/**
	 * The button that calls toLogin is the negative one; the positive button only closes the
	 * alert.
	 */
	protected void showLoginTip() {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("你尚未登录,无法发表评论")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								toLogin();
							}
						}).show();
	}

	protected void toLogin() {
		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		context.startActivity(i);
		Log.e("msg", "登录状态" + StaticString.isLogin);
	}

	/**
	 * Removes every line ending in "的留言:" and joins the rest with newlines, so any kept output
	 * ends in "\n". For example, "A的留言:\nhi" becomes "hi\n" and "" becomes "\n".
	 */
	private String getContent(String content) {
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < contentStrs.length; i++) {
			if (!contentStrs[i].endsWith("的留言:")) {

				sb.append(contentStrs[i] + "\n");
			}
		}
		return sb.toString();

	}

	/**
	 * 发送顶帖请求
	 * 
	 * */
	class SendRequestDingnumRunnable implements Runnable {
		/**
		 * Fixed at creation, so later changes to the shared articleid field do not alter which
		 * reply this request likes.
		 */
		private final String dingArticleid;

		SendRequestDingnumRunnable(String dingArticleid) {
			this.dingArticleid = dingArticleid;
		}

		@Override
		public void run() {
			try {
				new LogicProxy().requestDingNun(boardid, dingArticleid);
			} catch (WSError e) {
				e.printStackTrace();
			}

		}
	}
}

/*
 * Binds a list of ArticleBean jokes to list rows and wires each row's share, reply, favorite and
 * open-details actions. getView copies values from the row being bound into adapter-wide fields
 * (ArticleId, BoardId, title, isFav, SP, tips, datasFactory), so these fields hold the last bound
 * row until a click handler resets them. Replies are typed in a bottom dialog built by initDialog,
 * and unsent text is kept as a draft in the "login" shared preferences under "hehe" plus the
 * article id. Network calls run on new threads through the three Runnable inner classes, and each
 * posts its result to the caller's Handler and then closes the loading dialog that the click
 * handler opened.
 */
package com.talmeria.main.zmit2.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.NewsBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.news.NewsContentActivity;
import com.talmeria.main.zmit2.news.NewsJokeContent;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class NewsJokeAdapter extends BaseAdapter {

	private List<ArticleBean> datas;
	private Context context;
	private TipsFactory tips;
	private Handler handler;
	private DatasFactory datasFactory;
	/**
	 * Universal Image Loader display options: images are cached in memory and on disk and decoded
	 * as RGB_565, which uses two bytes per pixel.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private LoadingData loadProgerss;
	private String ArticleId = "";
	private String BoardId = "";
	private String GroupId = "";
	private String title = "";
	private EditText sayContent;
	private Dialog windowdialog;
	private View windowdialogView;
	private Thread sendNewsCommentsThread;
	private SharedPreferences SP;
	private boolean replySuccess = false;
	private String isFav = "";
	private String favId = null;
	/**
	 * Article ids whose favorite button was tapped while logged in. One entry is added per tap, so
	 * an id can appear more than once.
	 */
	List<String> toggledArticleIds = new ArrayList<String>();
	private List<NewsBean> temp = new ArrayList<NewsBean>();
	/**
	 * The list reference is stored as given, so later changes the caller makes to it show up at
	 * the next notifyDataSetChanged.
	 */
	public NewsJokeAdapter(Context ctx, List<ArticleBean> list, Handler handler) {
		this.datas = list;
		this.context = ctx;
		this.handler = handler;
	}

	/**
	 * Replaces the backing list by reference and redraws every visible row.
	 */
	public void refreshDatas(List<ArticleBean> list) {
		this.datas = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or recycles a row for position and binds text, icons and four click listeners to that
	 * row's bean. The listeners capture bean and position, so each acts on its own row even after
	 * the shared fields move on to another row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		datasFactory = DatasFactory.getInstance();
		loadProgerss = new LoadingData(context);
		final ArticleBean bean = datas.get(position);
		isFav = bean.getIsfav();
		SP = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		
		tips = TipsFactory.getInstance();
		ArticleId = bean.getArticleId();
		BoardId = bean.getBoardId();
		GroupId = bean.getBoardId();
		title = bean.getTitle();
		favId = datas.get(0).getFavId();
		// Inflation and findViewById run only for new rows; recycled rows reuse the holder stored
		// in the view's tag.
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_joke_content, null);
			vh.tv_joke_content = (TextView) convertView
					.findViewById(R.id.tv_joke_content);
			vh.tv_posting = (TextView) convertView
					.findViewById(R.id.tv_posting);
			vh.tv_reply_num = (TextView) convertView
					.findViewById(R.id.tv_reply_num);
			vh.ib_joke_collect = (ImageButton) convertView
					.findViewById(R.id.ib_joke_collect);
			vh.ib_joke_share = (ImageButton) convertView
					.findViewById(R.id.ib_joke_share);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv_reply_num.setText(bean.getReplyNum());
		// Line breaks are removed so the note shows as one line. For example, a 200-character note
		// is cut to its first 139 characters followed by "...", while a 140-character note is
		// shown whole.
		String content = bean.getNotes().trim().replaceAll("\r|\n", "");
		if (content.length() > 0) {
			if (content.length() > 140)
				vh.tv_joke_content.setText(content.substring(0, 139) + "...");
			else
				vh.tv_joke_content.setText(content);
		} else {
			vh.tv_joke_content.setText("");
		}
		vh.ib_joke_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (datas != null) {
					// Integer.valueOf throws NumberFormatException if the group id is not numeric.
					NewsContentActivity.share((Activity) context, bean.getTitle(), bean.getBoardNameEn(),
							Integer.valueOf(bean.getGroupId()));
				}
			}
		});
		vh.tv_posting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the shared fields from this row's bean, because later getView calls for
				// other rows overwrite them.
				ArticleId = bean.getArticleId();
				BoardId = bean.getBoardId();
				title = bean.getTitle();
				if (!StaticString.isLogin) {
					showLoginTip();
				} else {
						initDialog(ArticleId);
				}
			}
		});
		vh.ib_joke_collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login, the tap only opens LoginActivity and nothing is recorded.
				if (!StaticString.isLogin) {
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					context.startActivity(i);
				} else {
					// The handler is told (what 9) before the request thread starts, and the
					// loading dialog stays up until that thread's Runnable dismisses it.
					Message msg = new Message();
					msg.what = 9;
					handler.sendMessage(msg);
					tips.showLoadingDialog(context);
					if (datas.size() > 0) {
						toggledArticleId = datas
								.get(position).getArticleId();
					}
					 Log.e("msgs", "数据"+datas.toString());
					if (datas.size() > 0) {
					ArticleBean bean1 = datas.get(position);
					String title = bean1.getTitle();
					Log.e("isFav", "isfav" + isFav);
					// Any positive value is treated as already favorited and removed, matching the
					// icon rule below; any other value adds a favorite.
					if (Integer.parseInt(datas.get(position).getIsfav()) > 0) {
						new Thread(new DeleteFavoriteRunnable("1004",
								 bean.getFavIdjoke())).start();
					} else {
						// The row's title is sent as both title and description.
						new Thread(new FavoriteNewsRunnable(title, title,
								datas.get(position).getArticleId(), position))
								.start();
					}
					}
					// Records toggled article ids. toggledArticleId is only refreshed when datas is
					// non-empty, so with an empty list the previous id is added again.
					toggledArticleIds.add(toggledArticleId);
				} 

			}
		});

		// 根据收藏状态设置收藏按钮图标：0 为未收藏，大于 0 为已收藏
		if (toggledArticleIds.contains(datas.get(position).getArticleId())) {
			// A "0" or any negative value shows the not-favorited icon. A non-numeric value that
			// is not "0" makes Integer.parseInt throw NumberFormatException.
			if (isFav.equals("0")) {
						vh.ib_joke_collect
								.setImageResource(R.drawable.joke_collect);
					} else if (Integer.parseInt(isFav) > 0) {
						vh.ib_joke_collect
								.setImageResource(R.drawable.pic_joke_fav);
					} else {
						vh.ib_joke_collect.setImageResource(R.drawable.joke_collect);
					}
		} else {
			if (isFav.equals("0")) {
				vh.ib_joke_collect.setImageResource(R.drawable.joke_collect);
			} else if (Integer.parseInt(isFav) > 0) {
				vh.ib_joke_collect.setImageResource(R.drawable.pic_joke_fav);
			} else {
				vh.ib_joke_collect.setImageResource(R.drawable.joke_collect);
			}
		}
		// A tap anywhere else on the row opens NewsJokeContent with this row's ids, title, reply
		// count and board name. The "list" extra wraps the whole datas list as its single element.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				String boardId = bean.getBoardId();
				String groupid = bean.getGroupId();
				bundle.putString("boardId", boardId);
				bundle.putString("groupId", groupid);
				bundle.putString("title", bean.getTitle());
				bundle.putString("replyNum", bean.getReplyNum());
				bundle.putString("boardName", bean.getBoardName());
				bundle.putString("articleId", bean.getArticleId());
				final ArrayList list = new ArrayList();
				list.add(datas);
				bundle.putParcelableArrayList("list", list);
				intent.putExtras(bundle);
				intent.setClass(context, NewsJokeContent.class);
				context.startActivity(intent);
			}

		});

		return convertView;
	}
	/**
	 * Builds a new reply dialog on every call. It reloads any saved draft for articleid, shows the
	 * keyboard, and saves or clears the draft when the dialog is dismissed. sayContent and
	 * windowdialog are replaced on each call, so later calls to dismisDialog and
	 * SendCommentsRunnable use the most recent dialog.
	 */
	protected void initDialog(final String articleid) {

		// Reset first so the dismiss listener keeps drafts unless this dialog's send succeeds.
		replySuccess = false;
		windowdialogView = LayoutInflater.from(context).inflate(
				R.layout.news_reply_popwindow, null);
		windowdialog = new Dialog(context, R.style.comment_dialog_style);
		windowdialog.setContentView(windowdialogView);
		windowdialog.setCanceledOnTouchOutside(true);
		sayContent = (EditText) windowdialogView.findViewById(R.id.et_content);
		sayContent.requestFocus();
		final ImageView canelBtn = (ImageView) windowdialogView
				.findViewById(R.id.iv_cancel);
		final ImageView confirmBtn = (ImageView) windowdialogView
				.findViewById(R.id.iv_confirm);
		// A non-empty draft is restored and the confirm button gets its active background straight
		// away; otherwise the field starts empty.
		if (SP.getString("hehe" + articleid, "").length() > 0) {
			sayContent.setText(SP.getString("hehe" + articleid, ""));
			confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm1);
		} else {
			sayContent.setText("");
		}
		// Puts the cursor after the restored text.
		sayContent.setSelection(sayContent.getText().length());
		windowdialog.show();
		windowdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				Log.e("wtf", "-fwwfwfwf----------------");
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Returning false lets the dialog still handle the back key itself.
				if (imm.isActive() && keyCode == KeyEvent.KEYCODE_BACK) {
					Log.e("wtf", "-----按下的键是" + event.getKeyCode());

					dismisDialog(articleid);
				}
				return false;
			}
		});

		// Pins the dialog to the bottom edge at full width with no decor padding, like a reply
		// bar.
		Window win = windowdialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.setGravity(Gravity.BOTTOM);

		LayoutParams lp = win.getAttributes();

		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// The keyboard is requested on the UI thread 200 ms after show().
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
				// The confirm background switches between its two drawables as the field becomes
				// non-empty or empty.
				if (sayContent.getText().toString().length() > 0) {
					confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm1);
				} else {
					confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm);
				}
			}

		});

		canelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismisDialog(articleid);
			}
		});

		confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!StaticString.isLogin) {
					toLogin();
				} else {
					// The 1000-character limit is checked on the raw text, while
					// SendCommentsRunnable sends the trimmed text.
					if (sayContent.getText().length() > 1000) {
						Toast.makeText(context, "超过1000字数限制",
								Toast.LENGTH_SHORT).show();
					} else {
						tips.showLoadingDialog(context);
						// When offline, a toast is shown, the loading dialog is closed, and the
						// reply dialog stays open with its text.
						if (BaseTools.isNetworkConnected(context)) {
							// The runnable's field initializers read BoardId, title and sayContent
							// now, on the UI thread, before the dialog closes.
							sendNewsCommentsThread = new Thread(
									new SendCommentsRunnable(articleid));
							sendNewsCommentsThread.start();
							// replySuccess is set before dismisDialog. dismisDialog first saves
							// the text as a draft, then dismiss() runs onDismiss, which sees
							// replySuccess and clears the draft to "".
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
		// Runs for every way the dialog closes: cancel, confirm, back key or a touch outside. A
		// sent reply clears the draft, and otherwise the current text, or "" if there is none, is
		// stored.
		windowdialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				Log.e("aaa", "执行了这里");
				if (replySuccess) {
					SP.edit().putString("hehe" + articleid, "").commit();
				} else {
					if (sayContent.getText().toString().length() > 0) {
						Log.e("sayPopupWindow",
								"执行dismissSayPopupWindow"
										+ sayContent.getText().toString());
						SP.edit()
								.putString("hehe" + articleid,
										sayContent.getText().toString())
								.commit();
					} else {
						SP.edit().putString("hehe" + articleid, "").commit();
					}
				}

			}

		});
	}
	/**
	 * Does nothing if no dialog has been built yet. Otherwise it makes the field focusable,
	 * focuses it and asks the input method to show the keyboard.
	 */
	protected void showKeyboard() {
		if (sayContent != null) {
			// 设置可获得焦点
			sayContent.setFocusable(true);
			sayContent.setFocusableInTouchMode(true);
			// 请求获得焦点
			sayContent.requestFocus();
			// 调用系统输入法
			InputMethodManager inputManager = (InputMethodManager) sayContent
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(sayContent, 0);
		}
	}

	/**
	 * Requires initDialog to have run, since it reads sayContent and windowdialog. It saves the
	 * current text as the draft for articleid, or clears the draft when the text is empty, and
	 * then closes the dialog.
	 */
	protected void dismisDialog(String articleid) {
		if (sayContent.getText().toString().length() > 0) {
			Log.e("sayPopupWindow",
					"执行dismissSayPopupWindow"
							+ sayContent.getText().toString());
			SP.edit()
					.putString("hehe" + articleid,
							sayContent.getText().toString()).commit();

		} else {
			SP.edit().putString("hehe" + articleid, "").commit();
		}
		windowdialog.dismiss();
	}
	private void showLoginTip() {
		// Only the negative button leads to the login screen; the positive button just closes the
		// tip.
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("你尚未登录,无法发表评论")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								toLogin();
							}
						}).show();

	}

	/**
	 * Opens LoginActivity with the same extra that the favorite button sends when the user is not
	 * logged in.
	 */
	private void toLogin() {
		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		context.startActivity(i);
	}
	/**
	 * The id of the row most recently tapped for favoriting.
	 */
	String toggledArticleId;

	/**
	 * Posts a reply on a worker thread. The result bundle is sent to the handler with what 6, and
	 * then the loading dialog is closed.
	 */
	class SendCommentsRunnable implements Runnable {
		String articleid;
		String boardId = BoardId;
		String replyTitle = title;
		String content = sayContent.getText().toString().trim();

		public SendCommentsRunnable(String articleid) {
			this.articleid = articleid;
		}

		@Override
		public void run() {
			Log.e("msgshui", "jinlaile" + articleid);
			// Uses a new DatasFactory here, unlike the favorite runnables, which use the instance
			// stored by getView.
			DatasFactory datasFactory = new DatasFactory();
			// The board id, title and text are taken when this runnable is created, from the row
			// whose reply button was tapped. A non-numeric board id or article id throws
			// NumberFormatException here.
			Bundle b = datasFactory.sendNewsComments(Integer.parseInt(boardId),
					Integer.parseInt(articleid), "Re: " + replyTitle, content, "");
			Message msg = new Message();
			msg.what = 6;
			msg.obj = b;
			handler.sendMessage(msg);
			tips.dismissLoadingDialog();
		}
	}

	/**
	 * Adds a favorite with type "11" for one article and posts the result bundle to the handler
	 * with what 7.
	 */
	class FavoriteNewsRunnable implements Runnable {

		String favTitle;
		String favDesc;
		String Articleid;
		int position;
		String boardId;

		public FavoriteNewsRunnable(String title, String descr,
				String articleid, int position) {
			this.favTitle = title;
			this.favDesc = descr;
			this.Articleid = articleid;
			this.position = position;
			// The board id is read when the runnable is constructed on the UI thread, not when it
			// runs.
			this.boardId = datas.get(position).getBoardId();
		}

		@Override
		public void run() {
			Bundle b = datasFactory.favorite("11", boardId, Articleid,
					favTitle, favDesc);
			Message msg = new Message();
			msg.what = 7;
			msg.obj = b;
			handler.sendMessage(msg);
			tips.dismissLoadingDialog();
		}
	}
	/**
	 * Removes a favorite by type and favorite id and sends the returned string, parsed as an
	 * integer, to the handler in arg1 with what 8.
	 */
	public class DeleteFavoriteRunnable implements Runnable {
		String favType;
		String favId;

		public DeleteFavoriteRunnable(String favType, String favId) {
			this.favId = favId;
			this.favType = favType;
		}

		public void run() {
			String result = datasFactory.deleteFavorite(favType, favId);
			Message msg = new Message();
			msg.what = 8;
			// A result that is not numeric throws NumberFormatException on this worker thread,
			// before the message is sent or the loading dialog is closed.
			msg.arg1 = Integer.valueOf(result);
			handler.sendMessage(msg);
			tips.dismissLoadingDialog();
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		private TextView tv_joke_content;
		private TextView tv_posting;
		private TextView tv_reply_num;
		private ImageButton ib_joke_collect;
		private ImageButton ib_joke_share;
	}
	
	
}

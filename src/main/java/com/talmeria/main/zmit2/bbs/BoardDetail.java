/*
 * Shows one board's details and lets a logged-in user add or remove it as a favourite. onCreate
 * reads the board id and names from the launching intent, binds the views in initData, shows a
 * loading dialog and starts a worker thread that fetches a BoardBean. Each worker (detail fetch,
 * add favourite, remove favourite) posts a Message with what 0, 1 or 2 to the shared handler. That
 * handler runs on the main thread, is the only place that writes the views, and updates isFav and
 * favId. The favourite button reads those two fields to choose its action, so they must match the
 * latest detail fetch or favourite result.
 */
package com.talmeria.main.zmit2.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.view.LineBreakLayoutRight;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

/**
 * 版面详情页面
 * 
 */
public class BoardDetail extends MBaseActivity {
	private Bundle bundle;
	private String boardId;
	private String boardName;
	/**
	 * Holds only the most recent detail-fetch thread; refreshDatas replaces the reference without
	 * stopping an earlier thread.
	 */
	private Thread getBoardDetailThread = null;
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	private ImageView boardImg;
	private TextView boardNameCh;
	private TextView boardNameEn;
	private TextView totalArticleCount;
	private TextView totalThemeCount;
	private TextView onlineMembersCount;
	private TextView boardIntro;
	private TextView moderator;
	private ImageView favBtn;
	/**
	 * Chooses what the favourite button does: false sends an add request, true removes the
	 * favourite identified by favId. Set by each detail fetch and by each add or remove result.
	 */
	private boolean isFav = false;
	/**
	 * Favourite record id from the last detail fetch; it is empty until a detail response has
	 * arrived, and it is what the remove request sends.
	 */
	private String favId;
	private TextView tv_title_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_boarddetail);
		setNeedBackGesture(true);
		// Kept as a field because GetBoardDetailRunnable later reads "boardNameEn" from it on the
		// worker thread.
		bundle = getIntent().getExtras();
		boardId = bundle.getString("boardId");
		boardName = bundle.getString("boardName");
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		// Must run before refreshDatas, because the handler writes into the views that initData
		// looks up.
		initData();
		tipsFactory.showLoadingDialog(BoardDetail.this);
		refreshDatas();

	}

	/**
	 * 获取版面详情Thread
	 */
	class GetBoardDetailRunnable implements Runnable {
		@Override
		public void run() {
			// The blocking fetch runs here, off the main thread; only the handler, reached through
			// the message, touches the views.
			BoardBean boardBean = datasFactory.getBoardDetail(bundle
					.getString("boardNameEn"));
			Message msg = new Message();
			msg.what = 0;
			msg.obj = boardBean;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 刷新版面详情
	 */
	private void refreshDatas() {
		// A new thread is started on every call: once when the screen opens and again after a
		// successful add, so that favId is reloaded.
		getBoardDetailThread = new Thread(new GetBoardDetailRunnable());
		getBoardDetailThread.start();
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there. what 0 carries a
	 * BoardBean, 1 carries the add-favourite result Bundle, and 2 carries the remove result code
	 * in arg1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 更新版面详情
				tipsFactory.dismissLoadingDialog();
				BoardBean boardBean = (BoardBean) msg.obj;
				Log.e("BoardDetail-boardBean.getModerators",
						boardBean.getModerators());

				// Overwritten from the fetched bean on every refresh, which keeps the button's
				// next action in step with the server state.
				isFav = boardBean.isFav();
				favId = boardBean.getFav_id();
				boardNameCh.setText(boardBean.getBoardNameCh());
				boardNameEn.setText(boardBean.getBoardNameEn());
				// Appending "" makes setText receive a String, whatever type the getter returns.
				totalThemeCount.setText(boardBean.getThemeNum() + "");
				totalArticleCount.setText(boardBean.getArticleNum() + "");
				onlineMembersCount.setText(boardBean.getOnLineMaxNum());
				boardIntro.setText(boardBean.getBoardDesc());
				moderator.setText(boardBean.getModerators());

				// The placeholder drawable is shown in boardImg until the image at the given URL
				// is loaded.
				AppApplication.imageDownloader.download(
						boardBean.getBoardImgUrl(), boardImg,
						R.drawable.zmit_default_fangxingpic);
				setWebmasters(boardBean);
				setWebmastersNew(boardBean);
				if (boardBean.isFav()) {
					favBtn.setBackgroundResource(R.drawable.zmit_news_fav);
				} else {
					favBtn.setBackgroundResource(R.drawable.zmit_news_cancel_fav);
				}

				break;
			case 1:// 收藏结果处理
				tipsFactory.dismissLoadingDialog();
				Bundle b = (Bundle) msg.obj;
				// resultCode "1" means added, "100" opens the login screen, and any other code
				// shows resultDesc as a toast.
				if (b.getString("resultCode").equals("1")) {
					isFav = true;
					// Re-fetching the details is what fills favId with the new favourite's id;
					// without it, a later remove would send the old favId.
					refreshDatas();
					favBtn.setBackgroundResource(R.drawable.zmit_news_fav);
					Toast.makeText(BoardDetail.this, "收藏成功！",
							Toast.LENGTH_SHORT).show();

				} else if (b.getString("resultCode").equals("100")) {
					Intent i = new Intent(BoardDetail.this, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					Toast.makeText(BoardDetail.this,
							b.getString("resultDesc"), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 2:
				tipsFactory.dismissLoadingDialog();
				// arg1 holds the parsed remove result: 1 means removed, 100 opens login, and any
				// other value shows the failure toast.
				if (msg.arg1 == 1) {
					isFav = false;
					favBtn.setBackgroundResource(R.drawable.zmit_news_cancel_fav);

					Toast.makeText(BoardDetail.this, "取消收藏成功！",
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 100) {
					Intent i = new Intent(BoardDetail.this, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					Toast.makeText(BoardDetail.this, "取消收藏失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}

	};

	/** 初始化数据 **/
	private void initData() {
		boardImg = (ImageView) this.findViewById(R.id.iv_img);
		boardNameCh = (TextView) this.findViewById(R.id.tv_board_name_ch);
		boardNameEn = (TextView) this.findViewById(R.id.tv_board_name_en);
		totalArticleCount = (TextView) this
				.findViewById(R.id.tv_total_article_count);
		totalThemeCount = (TextView) this.findViewById(R.id.tv_total_theme_count);
		onlineMembersCount = (TextView) this
				.findViewById(R.id.tv_online_members_count);
		boardIntro = (TextView) this.findViewById(R.id.tv_board_intro);
		moderator = (TextView) this.findViewById(R.id.tv_moderator);
		favBtn = (ImageView) this.findViewById(R.id.iv_fav);
		favBtn.setVisibility(View.VISIBLE);
		tv_title_name = (TextView) this.findViewById(R.id.tv_title_name);
		tv_title_name.setText("版面信息");
		
		// The moderator text is used as the user name; goPerson ignores the placeholder texts, so
		// tapping them does nothing.
		moderator.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goPerson(moderator.getText().toString());
			}

		});

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		favBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a login, no request is sent. Otherwise the loading dialog shown here is
				// dismissed by handler case 1 or 2.
				if (!StaticString.isLogin) {
					Intent i = new Intent(BoardDetail.this, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					tipsFactory.showLoadingDialog(BoardDetail.this);
					if (!isFav)
						new Thread(new FavoriteRunnable(boardId, boardName,
								boardName)).start();
					else
						new Thread(new DeleteFavoriteRunnable(favId)).start();
				}
			}
		});
	}

	/**
	 * Sends the add request with the board id, title and description given to the constructor, and
	 * posts the returned Bundle to the handler as what 1.
	 */
	public class FavoriteRunnable implements Runnable {
		String boardid;
		String favTitle;
		String favDesc;

		public FavoriteRunnable(String boardid, String favTitle, String favDesc) {
			this.boardid = boardid;
			this.favTitle = favTitle;
			this.favDesc = favDesc;
		}

		@Override
		public void run() {
			Bundle bundle = datasFactory.favorite("7", boardid, "", favTitle,
					favDesc);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = bundle;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 取消收藏Thread
	 * 
	 */
	public class DeleteFavoriteRunnable implements Runnable {
		String favId;

		public DeleteFavoriteRunnable(String favId) {
			this.favId = favId;
		}

		@Override
		public void run() {
			String result = datasFactory.deleteFavorite("1005", favId);
			Message msg = new Message();
			msg.what = 2;
			// Integer.valueOf parses the string result, so the handler can compare the codes 1 and
			// 100 as ints in arg1.
			msg.arg1 = Integer.valueOf(result);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Rebuilds the wrapping layout with one clickable TextView for each entry of getBoardBMs from
	 * index 1 on; index 0 is skipped, so a three-name list gives two views. Clearing the layout
	 * first stops repeated refreshes from piling up views. The height of 30 is in pixels, because
	 * LayoutParams takes pixels.
	 */
	private void setWebmasters(BoardBean boardBean) {
		LineBreakLayoutRight lineBreakLayoutRight = (LineBreakLayoutRight) findViewById(R.id.vice_webmaster_layout);
		lineBreakLayoutRight.removeAllViews();
		final int length = boardBean.getBoardBMs().size();
		if (length > 1) {
			for (int i = 1; i < length; i++) {
				final TextView tv = new TextView(BoardDetail.this);
				ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 30);
				tv.setPadding(10, 3, 3, 3);
				tv.setTextSize(18);
				tv.setTextColor(0xFF515151);
				tv.setText(boardBean.getBoardBMs().get(i));
				tv.setLayoutParams(p);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goPerson(tv.getText().toString());
					}
				});

				lineBreakLayoutRight.addView(tv);
			}
		}
	}

	/**
	 * 用布局文件逐个显示副版主
	 * @param boardBean
	 */
	private void setWebmastersNew(BoardBean boardBean) {
		// Inflates one row for each entry of getBoardBMs from index 1 on, each with a name that
		// opens that user's profile. With fewer than two entries, a single row from the layout is
		// added with its default text instead.
		LinearLayout webmasterLinearLayout = (LinearLayout) findViewById(R.id.ll_vice_webmasters);
		webmasterLinearLayout.removeAllViews();
		final int length = boardBean.getBoardBMs().size();
		if (length > 1) {
			for (int i = 1; i < length; i++) {
				View v = LayoutInflater.from(this).inflate(
						R.layout.zmit_banfu_layout, null);
				final TextView moderatorTv = (TextView) v
						.findViewById(R.id.tv_moderator);
				TextView tipTv = (TextView) v
						.findViewById(R.id.tv_vice_moderator_tip);
				// Only the first row keeps its label text. For names [a, b, c], rows b and c are
				// built, and only b shows the label.
				if (i != 1) {
					tipTv.setText("");
				}
				moderatorTv.setText(boardBean.getBoardBMs().get(i));
				moderatorTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goPerson(moderatorTv.getText().toString());
					}
				});
				webmasterLinearLayout.addView(v);
			}
		}else{
			View v = LayoutInflater.from(this).inflate(R.layout.zmit_banfu_layout, null);
			webmasterLinearLayout.addView(v);
		}
	}

	/**
	 * 去斑竹的资料界面
	 * 
	 * @param username
	 */
	private void goPerson(String username) {
		// Skips null, empty and the two placeholder texts, so the profile screen only opens for a
		// real user name.
		if (username != null && !"".equals(username) && !"无".equals(username)
				&& !("暂无".equals(username))) {
			Intent person = new Intent();
			person.putExtra("userName", username);
			person.putExtra("userIconUrl", "");
			person.putExtra("num_userid", "x");
			person.setClass(BoardDetail.this, FriendsInfoActivity.class);
			StaticString.myStartActivity(person, BoardDetail.this, false);
		}
	}
}

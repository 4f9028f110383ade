/*
 * Shows one picture article as a swipeable pager of zoomable images with captions, and lets the
 * user comment, open the reply list, share, and add or remove a favorite. onCreate binds the
 * views, then initData reads the intent extras and starts loadInfo. loadInfo fetches the article
 * on a background thread and, on the UI thread, splits its first item's content into alternating
 * image URLs and captions for the pager adapter. The favorite and comment requests also run on
 * background threads and post their answers to handler, which updates the views on the UI thread.
 * Server code "1" means success and "100" sends the user to LoginActivity.
 */
package com.talmeria.main.zmit2.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.NewsBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.view.HackyViewPager;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.photo.zoom.PhotoView;
import com.talmeria.photo.zoom.PhotoViewAttacher;
import com.talmeria.util.BaseTools;
import com.talmeria.util.DBUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class BeautyPicsContent extends MBaseActivity implements View.OnClickListener {

	private RelativeLayout rl_parent;

	private RelativeLayout ll_bottom;

	private TextView tv_posting;

	private TextView tv_reply;

	private RelativeLayout rl_alpha_top;

	private RelativeLayout rl_alpha_background;

	private LinearLayout ll_position;

	private HackyViewPager hvp_pager;

	private RelativeLayout rl_tv_reply;

	/** 图片标题 **/
	private TextView tv_title;

	/** 图片描述 **/
	private AutoCompleteTextView tv_desc;

	/** 当前浏览第几张图片 总共有多少图片的提示信息 **/
	private TextView tv_item_size;

	/** 显示当前浏览图片的位置 图片总共有多少 eg: 12 / 15 **/
	private TextView tv_all_size;

	private FrameLayout fl_pic_content;

	private ImageButton pic_ib_left;

	private ImageButton pic_ib_collect;

	private ImageButton pic_ib_share;

	private ImageLoader imageLoader = null;

	private DisplayImageOptions options;

	private LoadingData loadProgerss;

	/**
	 * Image URLs taken from the even-indexed lines of the content; the adapter's page count is
	 * this list's size.
	 */
	private ArrayList<String> pictureList;

	/**
	 * Captions from the odd-indexed lines, so entry i describes picture i; it can be one shorter
	 * than pictureList.
	 */
	private ArrayList<String> pictureDesc;

	private CharSequence text;

	private Dialog windowdialog;
	private View windowdialogView;
	private EditText sayContent;

	private PopupWindow sayPopupWindow = null;

	private List<ArticleBean> datas;

	/**
	 * Parsed from the extras in initData, then replaced by groupId; the favorite and comment
	 * requests send that replaced value.
	 */
	private int articleId, boardId;

	private Bundle bundle;

	private DatasFactory datasFactory;

	private TipsFactory tips;

	/**
	 * Raw answer of the last deleteFavorite call; the back button returns it under the key
	 * "result", or null if no removal ran.
	 */
	private String result;

	/**
	 * True while the top and bottom bars are hidden; any photo tap flips it and the bars'
	 * visibility together.
	 */
	private boolean isClick = false;

	private int groupId = 0;

	private DBUtil dbUtil;
	private String urlString;
	/**
	 * isFav and favId come from the loaded article and from favorite answers; the collect button
	 * adds a favorite when isFav is false and otherwise removes the one named by favId.
	 */
	private boolean isFav = false;
	private String favId = null;
	private LogicProxy logicProxy;

	/** 图片标题 **/
	private String picsTitle;
	private int picPosition;

	private Thread sendNewsCommentsThread = null;
	private boolean replySuccess = false;

	/**
	 * Created with no looper argument while the activity is built, so it is bound to the main
	 * thread and handleMessage can touch views. what 0 carries the favorite Bundle, 1 the comment
	 * Bundle, and 2 the removal code in arg1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadProgerss.dismiss();
				Bundle b = (Bundle) msg.obj;
				if (b.getString("resultCode").equals("1")) {
					isFav = true;
					favId = b.getString("favId");
					Log.e("msg", favId);
					pic_ib_collect.setImageResource(R.drawable.pic_collect_fav);
					Toast.makeText(BeautyPicsContent.this, "收藏成功", Toast.LENGTH_SHORT).show();
				} else if (b.getString("resultCode").equals("100")) {
					Intent i = new Intent(BeautyPicsContent.this,
							LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					Toast.makeText(BeautyPicsContent.this,
							b.getString("resultDesc"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				tips.dismissLoadingDialog();
				Bundle resultBundle = (Bundle) msg.obj;
				if (resultBundle.getString("resultCode").equals("1")) {
					replySuccess = true;
					windowdialog.dismiss();
					Toast.makeText(BeautyPicsContent.this, "评论成功！", Toast.LENGTH_SHORT).show();
					// 评论数+1
					tv_reply.setText(""
							+ (Integer
									.valueOf(tv_reply.getText().toString()) + 1));
				} else {
					Toast.makeText(BeautyPicsContent.this,
							resultBundle.getString("resultDesc"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				loadProgerss.dismiss();
				// This local hides the result field; it is the code parsed in
				// DeleteFavoriteRunnable.
				int result = msg.arg1;
				if (result == 1) {
					isFav = false;
					pic_ib_collect.setImageResource(R.drawable.pic_collect);
					Toast.makeText(BeautyPicsContent.this, "已取消收藏", Toast.LENGTH_SHORT).show();
				} else if (result == 100) {
					Intent ic = new Intent(BeautyPicsContent.this,
							LoginActivity.class);
					ic.putExtra("postcontent", 12345);
					startActivity(ic);
				} else // 服务器失败
				{
					Toast.makeText(BeautyPicsContent.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picscontent);
		initView();
		initData();
	}

	private List<NewsBean> temp;

	/**
	 * Must run after initView because it writes tv_title. An empty boardId or groupId extra
	 * becomes 0, while articleId must parse or the activity fails.
	 */
	private void initData() {
		dbUtil = AppApplication.getApp().getDBUtil();
		logicProxy = new LogicProxy();
		loadProgerss = new LoadingData(this);
		tips = TipsFactory.getInstance();
		datasFactory = DatasFactory.getInstance();
		bundle = this.getIntent().getExtras();
		if (!bundle.getString("boardId").equals("")) {
			boardId = Integer.valueOf(bundle.getString("boardId"));
		} else {
			boardId = 0;
		}
		if (!bundle.getString("groupId").equals("")) {
			groupId = Integer.valueOf(bundle.getString("groupId"));
		} else {
			groupId = 0;
		}
		articleId = Integer.parseInt(bundle.getString("articleId"));
		pictureList = new ArrayList<String>();
		pictureDesc = new ArrayList<String>();
		ArrayList list = bundle.getParcelableArrayList("list");
		datas = (List<ArticleBean>) list.get(0);
		picsTitle = bundle.getString("title");
		// Titles longer than 18 characters are cut; a 25-character title shows only its first 18.
		if (picsTitle.length() > 18) {
			tv_title.setText(picsTitle.substring(0, 18));
		} else {
			tv_title.setText(picsTitle);
		}
		// Deletes the article_content_date rows for this group_id before loadInfo starts.
		dbUtil.deleteArticle("article_content_date",
				"group_id = ?",
				new String[] { String.valueOf(groupId) });
		// From here on articleId equals groupId, and both FavoriteNewsRunnable and
		// SendCommentsRunnable use it.
		articleId = groupId;
		imageLoader = ImageLoader.getInstance();
		// An empty URI shows the loading drawable and a failed load shows the default picture.
		// RGB_565 stores 2 bytes per pixel, half of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.post_content_pic_loading)
				.showImageOnFail(R.drawable.news_default_pic)
				.resetViewBeforeLoading(true)
				// 设置图片在下载之前是否重置，复位  
				.cacheOnDisk(true)
				// default 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(true)
				// default 设置下载的图片是否缓存在内存中
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 设置图片以如何的编码方式显示  
				.bitmapConfig(Bitmap.Config.RGB_565)
				// default 设置图片的解码类型
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				// 是否图片加载好后渐入的动画时间
				.build(); // 构建完成

		Log.e("picsdev", "piclist" + pictureList.size());
		// The adapter reads pictureList and imageLoader from the activity, so loadInfo must fill
		// the list before the adapter is set.
		final SamplePagerAdapter myAdapter = new SamplePagerAdapter();

		loadInfo(myAdapter);

		hvp_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				CharSequence text = BeautyPicsContent.this.getString(
						R.string.viewpager_indicator, position + 1, hvp_pager
								.getAdapter().getCount());
				tv_all_size.setText(text);
				if (position < pictureDesc.size()) {
					tv_desc.setText(pictureDesc.get(position));
				} else {
					tv_desc.setText("");
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Loading and the database insert (only on the first load) run on a background thread. The
	 * lists are replaced and the views updated on the UI thread; an empty answer keeps them. The
	 * adapter, reply count and favorite state are set only when at least one image URL was parsed.
	 * Otherwise the pager stays empty.
	 */
	private void loadInfo(final PagerAdapter myAdapter){
		// True only before any adapter is set, so a reload from onActivityResult skips the
		// database insert.
		final boolean firstLoad = hvp_pager.getAdapter() == null;
		new Thread() {
			@Override
			public void run() {
				super.run();
				final List<NewsBean> newsBeans = DatasFactory.getInstance()
						.loadNewsContent(boardId, groupId);
				Log.e("msg", "temp" + newsBeans.toString());
				if (firstLoad && newsBeans.size() > 0)
					insertArticleContentItem(newsBeans.get(0));

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (newsBeans.size() == 0) {
							return;
						}
						// The lists are emptied before putData2 appends, otherwise a reload would
						// duplicate every picture.
						newsContent.clear();
						pictureList.clear();
						pictureDesc.clear();
						newsContent.addAll(newsBeans);
						// Only the first returned bean's content is turned into pages.
						putData2(newsContent.get(0).getContent());
						if (pictureList.size() > 0) {
							hvp_pager.setAdapter(myAdapter);
							text = BeautyPicsContent.this.getString(
									R.string.viewpager_indicator, 1, hvp_pager
											.getAdapter().getCount());
							tv_all_size.setText(text);
							if (pictureDesc.size() > 0) {
								tv_desc.setText(pictureDesc.get(0));
							}
							// The reply count is shown as the server's string; onActivityResult
							// and handler later parse it as an integer.
							tv_reply.setText(newsBeans.get(0).getReplyNum());
							Log.e("datas", newsBeans.get(0).getFavId() + "");
							favId = newsBeans.get(0).getFavId();
							// An isfav value of "1" marks the article as a favorite; any other
							// value shows the plain icon.
							if (newsBeans.get(0).getIsfav().equals("1")) {
								isFav = true;
								pic_ib_collect
										.setImageResource(R.drawable.pic_collect_fav);
							} else {
								isFav = false;
								pic_ib_collect
										.setImageResource(R.drawable.pic_collect);
							}
						}
					}
				});
			}
		}.start();
	}

	private List<NewsBean> newsContent = new ArrayList<NewsBean>();

	/**
	 * Copies the bean's fields into one ContentValues and writes it twice. The first insert uses
	 * the bean's own board id. The same values then get board_id replaced by the activity's
	 * boardId, browsing_time in milliseconds and content_type 1 before insertArticleContentDate.
	 * Because the object is reused, the order matters: the first insert never sees the added keys.
	 */
	private void insertArticleContentItem(final NewsBean newsBean) {
		String itemboardId = newsBean.getBoardId();
		String boardName = newsBean.getBoardName();
		String boardNameEn = newsBean.getBoardsNameEn();
		// These locals hide the groupId, articleId and favId fields; only the bean's values are
		// stored.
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
		values.put("browsing_time",
				System.currentTimeMillis());
		values.put("content_type", 1);
		dbUtil.insertArticleContentDate(values);
	}

	/**
	 * Binds every view and registers this activity for their clicks. Views with no case in onClick
	 * reach default and do nothing.
	 */
	private void initView() {
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
		ll_bottom = (RelativeLayout) findViewById(R.id.ll_bottom);
		rl_alpha_top = (RelativeLayout) findViewById(R.id.rl_alpha_top);
		rl_tv_reply = (RelativeLayout) findViewById(R.id.rl_tv_reply);
		hvp_pager = (HackyViewPager) findViewById(R.id.hvp_pager);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_reply = (TextView) findViewById(R.id.tv_reply);
		tv_desc = (AutoCompleteTextView) findViewById(R.id.tv_desc);
		tv_item_size = (TextView) findViewById(R.id.tv_item_size);
		tv_all_size = (TextView) findViewById(R.id.tv_all_size);
		ll_position = (LinearLayout) findViewById(R.id.ll_position);
		fl_pic_content = (FrameLayout) findViewById(R.id.fl_pic_content);
		tv_posting = (TextView) findViewById(R.id.tv_posting);
		pic_ib_left = (ImageButton) findViewById(R.id.pic_ib_left);
		pic_ib_collect = (ImageButton) findViewById(R.id.pic_ib_collect);
		pic_ib_share = (ImageButton) findViewById(R.id.pic_ib_share);

		rl_alpha_background = (RelativeLayout) findViewById(R.id.rl_alpha_background);
		pic_ib_left.setOnClickListener(this);
		pic_ib_collect.setOnClickListener(this);
		pic_ib_share.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		tv_desc.setOnClickListener(this);
		tv_posting.setOnClickListener(this);
		tv_item_size.setOnClickListener(this);
		tv_all_size.setOnClickListener(this);
		rl_parent.setOnClickListener(this);
		rl_tv_reply.setOnClickListener(this);
		fl_pic_content.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_posting:
			if (!StaticString.isLogin) {
				showLoginPrompt();
			} else {
				initDialog();
			}
			break;
		case R.id.rl_tv_reply:
			// Forwards the original extras; when NewsReplyActivity returns result code 1,
			// onActivityResult adds its replyNumAdd to the counter.
			Intent i = new Intent(this, NewsReplyActivity.class);
			i.putExtras(bundle);
			startActivityForResult(i, 0);
			break;
		case R.id.pic_ib_left:
			// Returns the original extras plus the last removal answer with RESULT_OK, then
			// closes.
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			bundle.putString("result", result);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.pic_ib_collect: // 收藏
			// Logged-out users go to login with request code 6; a later result code 2 makes
			// onActivityResult reload the article.
			if (!StaticString.isLogin) {
				Intent ia = new Intent(BeautyPicsContent.this,
						LoginActivity.class);
				ia.putExtra("postcontent", 12345);
				startActivityForResult(ia, 6);
			} else {
				// Nothing is sent until an article has loaded. Adding a favorite passes the title
				// as both title and description, while removal uses type "1004" and the stored
				// favId.
				if (newsContent.size() > 0) {
					loadProgerss.show();
					NewsBean newsBean = newsContent.get(0);
					final String title = newsBean.getTitle();
					if (!isFav) { // 收藏
						new Thread(new FavoriteNewsRunnable(title, title))
								.start();
					} else {// 取消收藏
						new Thread(new DeleteFavoriteRunnable("1004", favId))
								.start();
					}
				}
			}
			break;
		case R.id.pic_ib_share: // 分享
			if (newsContent.size() > 0) {
				NewsContentActivity.share(this, picsTitle, newsContent.get(0).getBoardsNameEn(), groupId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new bottom-anchored, full-width comment dialog on each tap, so sayContent always
	 * refers to the latest one.
	 */
	private void initDialog() {
		windowdialogView = LayoutInflater.from(this).inflate(
				R.layout.news_reply_popwindow, null);
		windowdialog = new Dialog(this, R.style.comment_dialog_style);
		windowdialog.setContentView(windowdialogView);
		windowdialog.setCanceledOnTouchOutside(true);
		sayContent = (EditText) windowdialogView.findViewById(R.id.et_content);
		sayContent.requestFocus();
		final ImageView canelBtn = (ImageView) windowdialogView
				.findViewById(R.id.iv_cancel);
		final ImageView confirmBtn = (ImageView) windowdialogView
				.findViewById(R.id.iv_confirm);
		sayContent.setSelection(sayContent.getText().length());
		windowdialog.show();
		// Back dismisses the dialog only while the input method is active; returning false leaves
		// the key to default handling as well.
		windowdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				Log.e("wtf", "-fwwfwfwf----------------");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive())
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						Log.e("wtf", "-----按下的键是" + event.getKeyCode());
						dismisDialog();
					}
				return false;
			}
		});
		Window win = windowdialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// showKeyboard runs on the UI thread after 200 ms, once the dialog has been shown.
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
				// Swaps the confirm icon between its filled and empty states as text is added or
				// removed.
				if (sayContent.getText().toString().length() > 0) {
					confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm1);
				} else {
					confirmBtn.setBackgroundResource(R.drawable.zmit_news_confirm);
				}
			}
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
				// The 1000-character limit counts the untrimmed text. The loading dialog is closed
				// by handler case 1 after the request, or right away when there is no network.
				if (!StaticString.isLogin) {
					toLogin();
				} else if (sayContent.getText().length() > 1000) {
					Toast.makeText(BeautyPicsContent.this, "超过1000字数限制", Toast.LENGTH_SHORT)
							.show();
				} else {
					tips.showLoadingDialog(BeautyPicsContent.this);
					if (BaseTools.isNetworkConnected(BeautyPicsContent.this)) {
						sendNewsCommentsThread = new Thread(
								new SendCommentsRunnable());
						sendNewsCommentsThread.start();
					} else {
						Toast.makeText(BeautyPicsContent.this,
								" 网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
						tips.dismissLoadingDialog();
					}
				}
			}
		});
	}

	/**
	 * Reads sayContent on the worker thread and sends the trimmed text with the subject "Re: "
	 * plus the title from the extras. It posts the Bundle as what 1.
	 */
	class SendCommentsRunnable implements Runnable {
		@Override
		public void run() {
			Bundle b = datasFactory.sendNewsComments(boardId, articleId,
					"Re: " + bundle.getString("title"),
					sayContent.getText().toString().trim(), "");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = b;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Does nothing before any comment dialog has been built, because sayContent is still null.
	 */
	public void showKeyboard() {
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
	 * Splits the content on newlines; even indexes are URLs and odd ones captions. "u1\nd1\nu2"
	 * gives pictures [u1, u2] and captions [d1]. Empty content yields one empty URL, shown as the
	 * empty-URI drawable. It appends and never clears.
	 */
	private void putData2(String content) {
		String[] processString = content.split("\n");
		for (int i = 0; i < processString.length; i++) {
			// 如果是偶数，就是图片url
			if (i % 2 == 0) {
				pictureList.add(processString[i]);
			} else {
				// 如果是奇数，就是图片描述
				pictureDesc.add(processString[i]);
				Log.e("msgsg", processString[i]);
			}
		}
		Log.e("talmeria", "内容" + content);
		Log.e("talmeria", "daxiao" + pictureDesc.size());
		Log.e("talmeria", "daxiao" + pictureList.size());
	}

	/**
	 * Only called from the comment dialog's own listeners, so windowdialog is set by then.
	 */
	private void dismisDialog() {
		windowdialog.dismiss();
	}

	/** 未登录则显示提示登录对话框 */
	private void showLoginPrompt() {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("你尚未登录,无法发表评论")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toLogin();
					}
				}).show();
	}

	/**
	 * Starts login without a request code, so no result comes back here.
	 */
	private void toLogin() {
		Intent i = new Intent(BeautyPicsContent.this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		startActivity(i);
	}

	/**
	 * Provides one page per entry in pictureList; pages are built on demand and removed when the
	 * pager discards them.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			Log.e("smg", pictureList.size() + "daxiao");
			return pictureList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PhotoView; a tap on any page toggles the shared overlay state.
			PhotoView photoView = new PhotoView(container.getContext());
			// Now just add PhotoView to ViewPager and return it
			imageLoader.displayImage(pictureList.get(position), photoView,
					options);
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					Log.e("123123", "被电击了");
					if (!isClick) {
						rl_alpha_background.setVisibility(View.INVISIBLE);
						rl_alpha_top.setVisibility(View.INVISIBLE);
						ll_bottom.setVisibility(View.INVISIBLE);
						isClick = true;
					} else {
						rl_alpha_background.setVisibility(View.VISIBLE);
						rl_alpha_top.setVisibility(View.VISIBLE);
						ll_bottom.setVisibility(View.VISIBLE);
						isClick = false;
					}
				}
			});

			container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

	}

	/**
	 * Result code 1 adds replyNumAdd to a non-empty counter, for example "7" plus 2 shows "9".
	 * Result code 2, from any request, reloads into a new adapter; an adapter already exists by
	 * then, so loadInfo skips the database insert.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			if (!tv_reply.getText().toString().equals("")) {
				int Num = Integer.valueOf(tv_reply.getText().toString());
				int Add = data.getExtras().getInt("replyNumAdd");
				Num += Add;
				tv_reply.setText(String.valueOf(Num));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			SamplePagerAdapter myAdapter = new SamplePagerAdapter();
			loadInfo(myAdapter);
		}
	}

	/**
	 * Removes a favorite and parses the answer as an integer for handler case 2, where 1 means
	 * removed and 100 means login is needed.
	 */
	public class DeleteFavoriteRunnable implements Runnable {
		String favId;
		String favType;

		public DeleteFavoriteRunnable(String favType, String favId) {
			this.favId = favId;
			this.favType = favType;
		}

		@Override
		public void run() {
			result = datasFactory.deleteFavorite(favType, favId);
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = Integer.valueOf(result);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Adds a favorite of type "11" with boardId and articleId and posts the answer Bundle as what
	 * 0.
	 */
	class FavoriteNewsRunnable implements Runnable {
		String favTitle, favDesc;

		public FavoriteNewsRunnable(String favTitle, String favDesc) {
			this.favTitle = favTitle;
			this.favDesc = favDesc;
		}

		@Override
		public void run() {
			Bundle b = datasFactory.favorite("11", String.valueOf(boardId),
					String.valueOf(articleId), favTitle, favDesc);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = b;
			handler.sendMessage(msg);
		}
	}
}

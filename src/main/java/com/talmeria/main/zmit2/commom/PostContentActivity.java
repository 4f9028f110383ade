/*
 * Shows the posts of a board or club thread, or of one single article, in a pull-to-refresh list
 * with 20 rows per page. Requests run on new worker threads that report back through the handler
 * by message code, so results are applied on the main thread. The paging fields startPos,
 * currentPage, countRow and noMoreData are shared by those threads, the page dialog and the list
 * callbacks, and each delivery moves startPos to the next page. Received pages are cached in local
 * tables by group id and shown from there when offline. Posting, favorites, sharing and club
 * joining sit around the list.
 */
package com.talmeria.main.zmit2.commom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.talmeria.club.Club;
import com.talmeria.club.ClubHome;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.PostContentAdapter;
import com.talmeria.main.zmit2.bbs.BoardArticleListIndexActivity;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.commom.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.talmeria.main.zmit2.commom.wheel.widget.views.OnWheelChangedListener;
import com.talmeria.main.zmit2.commom.wheel.widget.views.OnWheelScrollListener;
import com.talmeria.main.zmit2.commom.wheel.widget.views.WheelView;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.DBUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;
import me.maxwin.view.XListView;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版面文章和俱乐部文章内容详情
 */
public class PostContentActivity extends MBaseActivity implements View.OnClickListener, PullListView.OnRefreshListener,
        PullListView.OnScrollEndListener, Handler.Callback, IXListViewRefreshListener, IXListViewLoadMore {
    private static final String tag = "PostContentActivity";
    /**
     * Message codes for handler. Each worker thread posts one of them with its result in obj or
     * arg1, and handleMessage dispatches on the value, so the values must stay distinct.
     */
    private static final int DELETE_SUCCESS = 0;
    private static final int REFRESH_DATA_SUCCESS = 1;
    private static final int FAVORITE_ARTICLE = 2;
    private static final int FAVORITE_ARTICLE_CANCEL = 3;
    private static final int GET_SINGLE_ARTICLE_SUCCESS = 4;
    private static final int LOAD_CLUB_DETAIL = 5;
    private static final int LOAD_CLUB_DETAIL_SUCCESS = 6;
    private static final int LOAD_CLUB_DETAIL_FAIL = 7;
    private static final int CHECK_MEMBER_SUCESS = 8;
    private static final int APPLY_FOR_CLUB_SUCESS = 9;
    private static final int JOIN_CLUB_SUCCESS = 10;
    private static final int APPLY_OR_JOIN_CLUB_FAIL = 11;
    private static final int NO_NET = 12;

    /**
     * Values of the intent extra flag, kept in contentFlag: 1 is a board article, 2 a club
     * article. refreshData, the posting and favorite branches and the cached content_type all
     * choose by these two values.
     */
    private static final int FLAG_NOMAL_ARTICLE = 1;
    private static final int FLAG_CLUB_ARTICLE = 2;

    /**
     * Header views for the thread title and reply/read counts, set by initHeadView or
     * initSqlHeadView. They stay null until a first non-empty load builds the header, hence the
     * null checks before each update.
     */
    private TextView title = null;
    private TextView replyAndRead = null;

    /**
     * Posts shown for the current page, plus pages appended by load-more. The adapter is built
     * over this same list object; page jumps, deletes and deliveries with startPos 1 clear it.
     */
    private List<PostBean> datas;
    /**
     * 数据库里获取的数据
     */
    private List<PostBean> sqlBbsArticleData;
    // 断网时,显示保存在数据库的文章内容

    /**
     * 当前页面数据
     */
    private List<PostBean> currentPageDatas;

    /**
     * 准备用来装载的adapter
     */
    private PostContentAdapter postContentAdapter = null;
    /**
     * Loader thread started by the latest refreshData; each call replaces it without waiting for
     * an earlier one.
     */
    private Thread getPostContentThread = null;

    /**
     * 1-based row number that the next paged request starts at. Page jumps set it to the first row
     * of the target page, and each REFRESH_DATA_SUCCESS moves it past the page just shown, e.g. to
     * 41 after page 2.
     */
    private int startPos = 1;
    /**
     * Rows per request and per page; all page arithmetic uses it, so page n starts at row (n - 1)
     * * 20 + 1.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * 服务器返回的数据是否已加载完毕
     */
    private boolean noMoreData = false;
    /**
     * Share popup built by initSharePopopWindow; null until that runs.
     */
    private PopupWindow sharePopupWindow = null;

    /**
     * Ids and names of the article, copied from the intent extras in onCreate. They stay strings
     * here, and the loaders parse them to ints where the service needs numbers.
     */
    public String boardId = "";
    public String groupId = "";
    public String articleId = "";
    public String boardName = "";
    public String boardNameEn = "";
    public int contentFlag = 1; // 1 ==小版面；2==俱乐部
    /**
     * Membership of the current user in the club. It is -2 until loadClubArticleContent reads
     * member_type from a club page, and posting from a club article is allowed only when it is 2.
     */
    public int memberType = -2;
    private DatasFactory datasFactory;
    private TipsFactory tipsFactory;
    private ImageView shareBtn;
    private ImageView favBtn;
    private TextView posting;
    private XListView mXListView;
    /**
     * Whether the shown thread is in the user's favorites. It picks between adding and deleting on
     * the favorite button and follows the first post's isfav value and the favorite responses.
     */
    boolean isFav = false;
    /**
     * Favorite id needed to delete a favorite. It is filled from a FAVORITE_ARTICLE success or,
     * while still null, from the first post.
     */
    String favId = null;
    /**
     * True when the intent's articleId differs from groupId. Then one article is fetched instead
     * of pages, and share, favorite and the bottom bar are hidden.
     */
    public boolean isSingleArticle = false;

    /**
     * Preferences file login; onResume consumes its imageShowOk flag.
     */
    private SharedPreferences SP;
    private Bundle bundle;
    private DBUtil dbUtil;

    private TextView tv_page;// 页码预览
    /**
     * Number of pages shown in tv_page and used by the last-page jump. It is set from the adapter
     * on the first load, then kept equal to the size of contentPageNumList.
     */
    private int pageCount;
    /**
     * Text sizes used by setTextviewSize: maxsize for the page label matching the wheel's current
     * item, minsize for all others.
     */
    private int maxsize = 24;
    private int minsize = 14;
    private PageNumberAdapter mPageNumberAdapter;
    /**
     * Total row count of the thread, as a string from the latest paged response. It is parsed with
     * Integer.parseInt wherever used and stays 0 until a response arrives.
     */
    private String countRow = "0";
    /**
     * 1-based page the list is showing, 0 before the first delivery. The page dialog, hasNextPg
     * and hasPrevPg read it.
     */
    private int currentPage = 0;
    /**
     * Wheel labels, one per page, in the form 第N页. loadContent grows or rebuilds the list as
     * countRow changes, and the wheel adapter reads this same list.
     */
    ArrayList<String> contentPageNumList = new ArrayList<String>();

    /**
     * Page index given to the adapter constructor; onActivityResult resets it to 1 after a new
     * post.
     */
    private int pageindex = 1;

    /**
     * Lets only the first initData call start the list's refresh.
     */
    private boolean isFirstIn = true;
    private boolean isDownfresh = false;
    /**
     * Value written to order_id of cached rows; selectArticleList orders by that column.
     */
    private int orderId = 0;

    /**
     * Reads the article ids and flag from the intent extras and wires the views. It hides sharing
     * and favorites for a single article, shows the loading dialog and hands off to initData; the
     * adapter does not exist yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmit_activity_post_content);
        setNeedBackGesture(true);
        // lc is shared by the loaders and club lookups on worker threads; checkApply and joinClub
        // replace it with a fresh instance.
        lc = new LogicProxy();
        SP = getSharedPreferences("login", MODE_PRIVATE);
        // Separate loading view used only around club-detail requests; page loads use the dialog
        // from tipsFactory.
        loading = new LoadingData(PostContentActivity.this);

        // Local database that holds the offline copy of thread pages.
        dbUtil = AppApplication.getApp().getDBUtil();
        sqlBbsArticleData = new ArrayList<PostBean>();

        // 开启跟踪
        EasyTracker.getInstance(this).activityStart(this);

        // 跟踪屏幕浏览量
        Tracker v3EasyTracker = EasyTracker.getInstance(this);

        // 设置屏幕名称
        v3EasyTracker.set("&cd", "AndroidArticleView");
        // 发送浏览量
        v3EasyTracker.send(MapBuilder.createAppView().build());

        // The extras are required: a missing bundle or articleId fails below. A missing flag reads
        // as 0 from getInt, which matches neither content type.
        bundle = getIntent().getExtras();
        boardId = bundle.getString("boardId");
        articleId = bundle.getString("articleId");
        groupId = bundle.getString("groupId");

        boardName = bundle.getString("boardName");
        boardNameEn = bundle.getString("boardNameEn");

        contentFlag = bundle.getInt("flag");
        Log.e("postContentActivity", "bundle--->" + articleId + "," + groupId + ", boardName : "
                + bundle.getString("boardName") + " , boardNameEn" + bundle.getString("boardNameEn"));

        // An articleId equal to groupId means the whole thread; any other value opens a single
        // article.
        if (!bundle.getString("articleId").equals(bundle.getString("groupId"))) {
            isSingleArticle = true;
        }
        datasFactory = DatasFactory.getInstance();
        tipsFactory = TipsFactory.getInstance();
        datas = new ArrayList<PostBean>();

        posting = (TextView) findViewById(R.id.tv_posting);
        posting.setOnClickListener(this);

        shareBtn = (ImageView) findViewById(R.id.iv_share);
        shareBtn.setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        favBtn = (ImageView) findViewById(R.id.iv_fav);
        favBtn.setOnClickListener(this);
        mXListView = (XListView) findViewById(R.id.lv_list);
        // postContentAdapter is still null here; the first delivery in loadContent, loadSqlContent
        // or loadSingleArticleContent creates the adapter and sets it again.
        mXListView.setAdapter(postContentAdapter);
        if (isSingleArticle) {
            shareBtn.setVisibility(View.GONE);
            favBtn.setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.ll_bottom)).setVisibility(View.GONE);
        }
        tv_page = (TextView) findViewById(R.id.tv_page);
        tv_page.setOnClickListener(this);

        // Stays up until the first delivery, which dismisses it in loadContent, loadSqlContent or
        // loadSingleArticleContent.
        tipsFactory.showLoadingDialog(PostContentActivity.this);

        initData();
    }

    /**
     * 是否还有下一页
     */
    public boolean hasNextPg() {
        // Compares the rows up to the end of the current page with the total. With currentPage 2
        // and countRow 45, 40 < 45, so a third page exists; with countRow 40 there is none.
        // countRow must hold a number.
        return currentPage * PAGE_SIZE < Integer.parseInt(countRow);
    }

    /**
     * Page 1, or the unset page 0, has no previous page.
     */
    public boolean hasPrevPg() {
        return currentPage > 1;
    }

    /**
     * Installs the refresh and load-more listeners and the scroll listener that keeps the page
     * label in step. onCreate never calls refreshData itself, so the first page depends on the
     * refresh started here on the first call.
     */
    private void initData() {
        mXListView.setPullRefreshEnable(this);
        mXListView.setPullLoadEnable(this);
        if (isFirstIn) {
            mXListView.startRefresh();
            isFirstIn = false;
        } else {
            mXListView.NotRefreshAtBegin();
        }
        // 滚动时更新页码预览
        mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // floor is the last visible position minus one. When it is not a multiple of
                // PAGE_SIZE, the label is recomputed from startPos by integer division, e.g.
                // startPos 41 gives page 2 of pageCount.
                int pos = mXListView.getLastVisiblePosition();
                int floor = pos - 1;
                if (floor % PAGE_SIZE > 0) {
                    currentPage = startPos / PAGE_SIZE;
                    tv_page.setText(currentPage + "/" + pageCount + "页");
                }
            }
        });
        // Default wheel choice, so confirming the page dialog before scrolling the wheel goes to
        // page 1. The value is then kept between dialog openings.
        gotoPageIndex = 1;

    }

    /**
     * Redraws the list and header from datas whenever the screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists whenever datas has rows, because the first delivery fills both.
        if (datas.size() != 0) {
            postContentAdapter.notifyDataSetChanged();
            if (title != null) {
                title.setText(datas.get(0).getTitle());
            }
            if (replyAndRead != null) {
                replyAndRead.setText(datas.get(0).getReplyAndReadNum());
            }
        }
        if (contentFlag == FLAG_NOMAL_ARTICLE) {
            // imageShowOk is a one-shot flag: the list is redrawn once and the flag is cleared,
            // for board articles only.
            if (SP.getBoolean("imageShowOk", false)) {
                postContentAdapter.notifyDataSetChanged();
                SP.edit().putBoolean("imageShowOk", false).commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_posting:// 点击发帖
            // Guests go to login with the postcontent extra. Club articles need memberType 2 to
            // post; otherwise a tip dialog explains the missing permission.
            if (!StaticString.isLogin) {
                Intent i0 = new Intent(PostContentActivity.this, LoginActivity.class);
                i0.putExtra("postcontent", 12345);
                startActivity(i0);

            } else {
                if (contentFlag == FLAG_CLUB_ARTICLE) {
                    if (memberType == 2) {
                        toPostActivity();
                    } else {
                        BaseTools.showBaseTipDialog(PostContentActivity.this, getString(R.string.SC_TIP),
                                getResources().getString(R.string.post_article_permission));
                    }
                } else {
                    toPostActivity();
                }
            }
            break;
        // The page-dialog buttons share one pattern: drop the end footer and noMoreData, empty
        // datas, set startPos to the target page's first row and currentPage to the target, then
        // request. The first page uses startPos 1, so loadContent also clears this thread's cache
        // rows.
        case R.id.tv_first_page:
            noMoreData = false;
            mXListView.removeFootViewEnd();
            selectPageDialog.dismiss();
            datas.clear();
            startPos = 1;
            currentPage = 1;
            postContentAdapter.setPageIndex(currentPage);
            refreshData(startPos);

            postContentAdapter.notifyDataSetChanged();
            tipsFactory.showLoadingDialog(PostContentActivity.this);
            break;
        case R.id.tv_page_up:
            noMoreData = false;
            mXListView.removeFootViewEnd();
            if (hasPrevPg()) {
                datas.clear();
                // First row of the previous page, e.g. currentPage 3 gives (3 - 2) * 20 + 1 = 21.
                startPos = (currentPage - 2) * PAGE_SIZE + 1;
                currentPage--;
                postContentAdapter.setPageIndex(currentPage);
                refreshData(startPos);
                postContentAdapter.notifyDataSetChanged();
                selectPageDialog.dismiss();
                tipsFactory.showLoadingDialog(PostContentActivity.this);

            } else {
                Toast.makeText(PostContentActivity.this, "已经是第一页了", Toast.LENGTH_SHORT).show();

            }
            break;
        case R.id.tv_page_down:

            Log.e("Page_Down", datas.size() + "");
            noMoreData = false;

            if (hasNextPg()) {
                mXListView.removeFootViewEnd();
                datas.clear();
                // Row after the current page, e.g. currentPage 2 gives 41, the start of page 3.
                // hasNextPg keeps the jump within countRow.
                startPos = currentPage * PAGE_SIZE + 1;
                currentPage++;
                postContentAdapter.setPageIndex(currentPage);
                refreshData(startPos);
                postContentAdapter.notifyDataSetChanged();
                selectPageDialog.dismiss();
                tipsFactory.showLoadingDialog(PostContentActivity.this);
            } else {
                Toast.makeText(PostContentActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
            }
            break;

        case R.id.tv_last_page:// 尾页
            noMoreData = false;
            mXListView.removeFootViewEnd();
            datas.clear();
            // First row of the last page, e.g. pageCount 5 gives (5 - 1) * 20 + 1 = 81.
            startPos = (pageCount - 1) * PAGE_SIZE + 1;
            currentPage = pageCount;
            postContentAdapter.setPageIndex(currentPage);
            refreshData(startPos);
            postContentAdapter.notifyDataSetChanged();
            selectPageDialog.dismiss();
            tipsFactory.showLoadingDialog(PostContentActivity.this);

            break;
        case R.id.btn_negative:
            selectPageDialog.dismiss();
            break;
        case R.id.btn_positive:// 确定按钮
            noMoreData = false;
            mXListView.removeFootViewEnd();
            datas.clear();
            // gotoPageIndex comes from the wheel's last finished scroll, e.g. page 4 gives 61. The
            // label is written at once from the adapter, before the response arrives.
            startPos = (gotoPageIndex - 1) * PAGE_SIZE + 1;
            currentPage = gotoPageIndex;
            postContentAdapter.setPageIndex(currentPage);
            refreshData(startPos);
            postContentAdapter.notifyDataSetChanged();
            tv_page.setText(postContentAdapter.getPageIndex() + "/" + postContentAdapter.getPageCount() + "页");
            selectPageDialog.dismiss();
            tipsFactory.showLoadingDialog(PostContentActivity.this);
            break;
        // A new page dialog is built on every tap.
        case R.id.tv_page:
            // 弹出页码选择框
            initOneWheelView();
            break;
        case R.id.iv_back:
            back();
            break;
        case R.id.iv_share:
            showShare();
            break;
        // Network and login are checked first. Then the loading dialog is shown and, if a post is
        // loaded, a favorite is added or removed depending on isFav.
        case R.id.iv_fav:
            if (!StaticString.isNetworkConnected(this)) {
                Toast toast = Toast.makeText(PostContentActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (!StaticString.isLogin) {
                Intent i = new Intent(PostContentActivity.this, LoginActivity.class);
                i.putExtra("postcontent", 12345);
                startActivity(i);
            } else {
                tipsFactory.showLoadingDialog(PostContentActivity.this);
                if (datas.size() > 0) {
                    PostBean postBean = datas.get(0);
                    String title = postBean.getTitle();
                    // Seeds favId from the first post only while no favorite response has set it.
                    if (favId == null)
                        favId = postBean.getFavId();

                    // Adding sends type 1 for boards or 2 for clubs, with the title as both title
                    // and description. Removing sends type 1004 with favId for both content types.
                    if (!isFav) {
                        if (contentFlag == FLAG_NOMAL_ARTICLE) {
                            new Thread(new FavoriteRunnable("1", title, title)).start();
                        } else if (contentFlag == FLAG_CLUB_ARTICLE) {
                            new Thread(new FavoriteRunnable("2", title, title)).start();
                        }

                    } else {
                        if (contentFlag == FLAG_NOMAL_ARTICLE) {
                            new Thread(new DeleteFavoriteRunnable("1004", favId)).start();
                        } else if (contentFlag == FLAG_CLUB_ARTICLE) {
                            new Thread(new DeleteFavoriteRunnable("1004", favId)).start();
                        }

                    }
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Opens the posting screen with this thread's ids, flag 0 and the content type. The first
     * post's content and title go along, or empty strings before any load, and the result returns
     * to onActivityResult with request code 0.
     */
    private void toPostActivity() {
        Intent i = new Intent(PostContentActivity.this, PostingActivity.class);
        Bundle b = new Bundle();
        b.putString("boardId", boardId);
        b.putString("articleId", articleId);
        b.putInt("flag", 0);
        b.putInt("contentFlag", contentFlag);
        b.putString("boardName", bundle.getString("boardName"));
        b.putString("boardNameEn", boardNameEn);
        b.putBoolean("huifulouzhu", true);// 同时回复楼主
        if (datas.size() > 0) {
            b.putString("content", datas.get(0).getContent());
            b.putString("title", datas.get(0).getTitle());
        } else {
            b.putString("content", "");
            b.putString("title", "");
        }
        i.putExtras(b);
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 5 reloads the thread from page 1 and scrolls to the top. Code 1 applies an
        // edit in place through the adapter without a request and needs the returned extras. Other
        // codes change nothing.
        if (resultCode == 5) {
            noMoreData = false;
            mXListView.removeFootViewEnd();
            startPos = 1;
            pageindex = 1;
            currentPage = pageindex;
            postContentAdapter.setPageIndex(currentPage);
            datas.clear();
            refreshData(startPos);
            postContentAdapter.notifyDataSetChanged();
            mXListView.setSelection(0);
        } else if (resultCode == 1) {
            String title = data.getExtras().getString("title");
            String oldcontent = data.getExtras().getString("oldcontent");
            String content = data.getExtras().getString("content");
            postContentAdapter.modifyCurrentPosData(title, oldcontent, content, "");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Chooses where the next rows come from. Offline, the cache is read on the calling thread and
     * NO_NET is posted. Online, the intent's flag and isSingleArticle pick one of four loaders,
     * and only the paged ones use startPos.
     */
    private void refreshData(int startPos) {
        if (!StaticString.isNetworkConnected(this)) {
            selectArticleList();// 执行查询数据库中的文章
            handler.sendEmptyMessage(NO_NET);
        } else {
            switch (bundle.getInt("flag")) {
            case FLAG_NOMAL_ARTICLE:
                if (!isSingleArticle) {
                    getPostContentThread = new Thread(new GetPostContentRunnable(startPos));
                } else {
                    getPostContentThread = new Thread(new GetSinglePostContentRunnable());
                }
                break;
            case FLAG_CLUB_ARTICLE:
                if (!isSingleArticle) {
                    getPostContentThread = new Thread(new GetClubArticleContentRunnbale(startPos));
                } else {
                    getPostContentThread = new Thread(new GetSingleClubArticleContentRunnbale());
                }
                break;

            default:
                break;
            }
            getPostContentThread.start();
        }
    }

    /**
     * Applies one page from the server. The startPos read here is the field at delivery time, not
     * the value passed to refreshData. A startPos of 1 means the screen starts over: the list and
     * this group's offline cache rows are dropped. Only the rows of the page just received are
     * written to the cache, so rows appended by load-more are not cached twice.
     */
    private void loadContent(Message msg) {
        tipsFactory.dismissLoadingDialog();
        if (startPos == 1) {
            datas.clear();
            dbUtil.deleteArticle("article_content", "group_id = ?", new String[] { groupId });
            dbUtil.deleteArticle("article_content_date", "group_id = ?", new String[] { groupId });
        }

        // loadPostContent and loadClubArticleContent catch their own failures and return whatever
        // list they have, so a failed request arrives as an empty or short list rather than an
        // error.
        List<PostBean> temp = (List<PostBean>) msg.obj;
        datas.addAll(temp);
        // This checks the whole list, not the new page. An empty load-more after earlier rows
        // keeps the screen, while an empty first load hides the actions and shows a dialog whose
        // OK closes the activity.
        if (datas.size() > 0) {
            // Runs over the appended rows only, e.g. 20 rows already shown plus a page of 20 gives
            // i from 20 to 39.
            for (int i = datas.size() - temp.size(); i < datas.size(); i++) {
                insertArticleContentItem(datas.get(i));

                // Only the first row of the list (a page received into an empty list) also goes to
                // article_content_date, stamped with the current time, so the thread shows once in
                // the browsing list.
                if (i == 0) {
                    // 首条数据同时写入article_content_date表
                    insertArticleContentDateItem(datas.get(0));
                }
            }

            if (title != null) {
                title.setText(datas.get(0).getTitle());
            }
            // 版面列表打开时没有带英文版名，分享链接取所载文章的
            if (boardNameEn == null) {
                boardNameEn = datas.get(0).getBoardsNameEn();
            }
            if (replyAndRead != null) {
                replyAndRead.setText(datas.get(0).getReplyAndReadNum());
            }
            // isfav 1 means favorited and any other non-empty value means not; an empty value
            // leaves the button and isFav unchanged.
            if (datas.get(0).getIsfav().length() > 0) {
                if (datas.get(0).getIsfav().equals("1")) {
                    isFav = true;
                    favBtn.setBackgroundResource(R.drawable.zmit_news_fav);
                } else {
                    isFav = false;
                    favBtn.setBackgroundResource(R.drawable.zmit_news_cancel_fav);
                }
            }
        } else {
            favBtn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.ll_bottom)).setVisibility(View.GONE);
            // 得到本acitivity的父窗口
            Activity activity = PostContentActivity.this;
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }

            // Any exception while building or showing the dialog is dropped, and the method goes
            // on.
            try {
                AlertDialog alert = new AlertDialog.Builder(PostContentActivity.this).setTitle("提示")
                        .setMessage("没有可用数据")
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                                PostContentActivity.this.finish();
                            }
                        }).show();
            } catch (Exception e) {

            }

        }
        // 判断下拉刷新时的数据加载
        if (postContentAdapter == null) {
            // The header is built only when there is a post to take the title from; an empty first
            // load gets no header.
            if (datas.size() != 0) {
                initHeadView();
            }
            // On the first delivery the adapter wraps datas itself, with PAGE_SIZE, pageindex and
            // the total rows, and its page count seeds the page labels. The loader set countRow
            // before posting this message.
            postContentAdapter = new PostContentAdapter(this, datas, contentFlag, PAGE_SIZE, pageindex,
                    Integer.parseInt(countRow));
            pageCount = postContentAdapter.getPageCount();
            // 有多少页，就先添加进来
            for (int i = 1; i <= pageCount; i++) {
                String pageIndexText = "第" + i + "页";
                contentPageNumList.add(pageIndexText);
            }

            mXListView.setAdapter(postContentAdapter);
        } else {
            // Later deliveries hand the grown list to the adapter and keep the page labels in step
            // with countRow.
            if (startPos == 1) {
                postContentAdapter.setPageIndex(1);
            }
            postContentAdapter.refreshDatas(datas);
            // 在加载得进度中更新当前得页数

            int itemTotalCount = Integer.parseInt(countRow);
            int mPageCount;
            // Pages from the total rows: an exact multiple gives the quotient and anything else
            // one more, e.g. 40 gives 2 and 45 gives 3. Zero rows count as 1 page.
            if (itemTotalCount % PAGE_SIZE == 0 && itemTotalCount != 0) {
                mPageCount = itemTotalCount / PAGE_SIZE;
            } else {
                mPageCount = itemTotalCount / PAGE_SIZE + 1;
            }

            Log.e("wheelpage", "进入前 mPageCount:" + mPageCount + "contentPageNumList.size()" + contentPageNumList.size()
                    + "itemTotalCount:" + itemTotalCount);

            // The labels grow by the missing pages, e.g. 2 labels and 3 pages adds 第3页. When the
            // total shrank, they are rebuilt from 1.
            if (contentPageNumList.size() < mPageCount) {
                for (int i = contentPageNumList.size() + 1; i <= mPageCount; i++) {
                    String pageIndexText = "第" + i + "页";
                    contentPageNumList.add(pageIndexText);
                }

            } else if (contentPageNumList.size() > mPageCount) {
                contentPageNumList.clear();
                for (int i = 1; i <= mPageCount; i++) {
                    String pageIndexText = "第" + i + "页";
                    contentPageNumList.add(pageIndexText);
                }
            }
        }
        // A loader sets noMoreData when it got an empty page. Then the end footer shows; otherwise
        // the load-more spinner just stops.
        if (noMoreData) {
            mXListView.addFootViewEnd();
        } else {
            mXListView.stopLoadMore();
        }
        mXListView.stopRefresh();
    }

    /**
     * 显示数据库里保存的文章内容
     * 
     * @param postBeans
     */
    private void loadSqlContent(ArrayList<PostBean> postBeans) {
        // Shows cached rows when offline. postBeans must be a separate list, because
        // sqlBbsArticleData is cleared before copying; the NO_NET handler passes a copy.
        tipsFactory.dismissLoadingDialog();
        sqlBbsArticleData.clear();
        sqlBbsArticleData.addAll(postBeans);
        if (sqlBbsArticleData.size() > 0) {
            if (title != null) {
                title.setText(sqlBbsArticleData.get(0).getTitle());
            }
            if (replyAndRead != null) {
                replyAndRead.setText(sqlBbsArticleData.get(0).getReplyAndReadNum());
            }
            if (sqlBbsArticleData.get(0).getIsfav().length() > 0) {
                if (sqlBbsArticleData.get(0).getIsfav().equals("1")) {
                    isFav = true;
                    favBtn.setBackgroundResource(R.drawable.zmit_news_fav);
                } else {
                    isFav = false;
                    favBtn.setBackgroundResource(R.drawable.zmit_news_cancel_fav);
                }
            }
        } else {
            favBtn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.ll_bottom)).setVisibility(View.GONE);
        }
        // The offline adapter is built over sqlBbsArticleData, not datas, with the last known
        // countRow, which is 0 if nothing has loaded yet.
        if (postContentAdapter == null) {
            if (sqlBbsArticleData.size() != 0) {
                initSqlHeadView();
            }

            postContentAdapter = new PostContentAdapter(this, sqlBbsArticleData, contentFlag, PAGE_SIZE, pageindex,
                    Integer.parseInt(countRow));

            pageCount = postContentAdapter.getPageCount();
            // 有多少页，就先添加进来
            for (int i = 1; i <= pageCount; i++) {
                String pageIndexText = "第" + i + "页";
                contentPageNumList.add(pageIndexText);
            }

            mXListView.setAdapter(postContentAdapter);
        } else {
            // When an adapter already exists, it is set on the list again and given a fresh copy
            // of the cached rows.
            mXListView.setAdapter(postContentAdapter);
            ArrayList<PostBean> list = new ArrayList<PostBean>();
            list.addAll(sqlBbsArticleData);
            postContentAdapter.refreshDatas(list);

        }

        // Both indicators stop, and offline no end footer is added.
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

    /**
     * Writes one post as a row of article_content, one column per PostBean field. group_id is the
     * post's own group, which selectArticleList later filters on.
     */
    private void insertArticleContentItem(PostBean postBean) {
        // orderId advances only once it is non-zero.
        if (orderId != 0) {
            orderId++;
        }
        int itemboardId = postBean.getBoardId();
        String boardName = postBean.getBoardsName();
        String boardNameEn = postBean.getBoardsNameEn();
        int itemGroupId = postBean.getGroupId();
        int itemArticleId = postBean.getArticleId();
        String author = postBean.getPoster();
        String posttime = postBean.getTime();
        String title = postBean.getTitle();
        String readNum = postBean.getReadNum();
        String replyNum = postBean.getReplyNum();
        String nickName = postBean.getNickName();
        String headImgUrl = postBean.getHeadImg();
        String content = postBean.getContent();
        String isfav = postBean.getIsfav();
        String favId = postBean.getFavId();
        String readResult = postBean.getReadResult();

        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        values.put("board_id", itemboardId);
        values.put("boards_name", boardName);
        values.put("boards_name_en", boardNameEn);
        values.put("group_id", itemGroupId);
        values.put("article_id", itemArticleId);
        values.put("author", author);
        values.put("posttime", posttime);
        values.put("title", title);
        values.put("read_num", readNum);
        values.put("reply_num", replyNum);
        values.put("nickname", nickName);
        values.put("head_img_url", headImgUrl);
        values.put("content", content);
        values.put("isfav", isfav);
        values.put("fav_id", favId);
        values.put("result_reply", readResult);

        dbUtil.insertArticleContent(values);

    }

    /**
     * Writes the thread's browsing-list row to article_content_date with the current time as
     * browsing_time. Unlike insertArticleContentItem, it takes the board, group and article ids
     * from the intent, not from the post, and tags content_type 0 for boards or 2 for clubs.
     */
    private void insertArticleContentDateItem(PostBean postBean) {
        String boardName = postBean.getBoardsName();
        String boardNameEn = postBean.getBoardsNameEn();
        String author = postBean.getPoster();
        String posttime = postBean.getTime();
        String title = postBean.getTitle();
        String readNum = postBean.getReadNum();
        String replyNum = postBean.getReplyNum();
        String nickName = postBean.getNickName();
        String headImgUrl = postBean.getHeadImg();
        String content = postBean.getContent();
        String isfav = postBean.getIsfav();
        String favId = postBean.getFavId();

        ContentValues values = new ContentValues();

        values.put("order_id", orderId);
        values.put("boards_name", boardName);
        values.put("boards_name_en", boardNameEn);
        values.put("author", author);
        values.put("posttime", posttime);
        values.put("title", title);
        values.put("read_num", readNum);
        values.put("reply_num", replyNum);
        values.put("nickname", nickName);
        values.put("head_img_url", headImgUrl);
        values.put("content", content);
        values.put("isfav", isfav);
        values.put("fav_id", favId);
        values.put("browsing_time", System.currentTimeMillis());
        if (contentFlag == FLAG_NOMAL_ARTICLE) {
            values.put("content_type", "0");
        } else if (contentFlag == FLAG_CLUB_ARTICLE) {
            values.put("content_type", "2");
        }

        values.put("board_id", String.valueOf(boardId));
        values.put("group_id", String.valueOf(groupId));
        values.put("article_id", String.valueOf(articleId));
        dbUtil.insertArticleContentDate(values);

    }

    /**
     * Rebuilds PostBeans from the cached rows of this groupId, in order_id order, into
     * sqlBbsArticleData on the calling thread. The reply/read label is rebuilt as
     * reply_num/read_num, the same form the loaders produce.
     */
    private void selectArticleList() {
        if (sqlBbsArticleData.size() > 0) {
            sqlBbsArticleData.clear();
        }

        String sql = "select * from article_content where group_id = ? order by order_id;";
        PostBean postBean;
        Cursor cursor = dbUtil.selectArticle(sql, new String[] { groupId });
        while (cursor.moveToNext()) {
            postBean = new PostBean();
            postBean.setOrderId(cursor.getInt(cursor.getColumnIndex("order_id")));
            postBean.setBoardId(cursor.getInt(cursor.getColumnIndex("board_id")));
            postBean.setBoardsName(cursor.getString(cursor.getColumnIndex("boards_name")));
            postBean.setBoardsNameEn(cursor.getString(cursor.getColumnIndex("boards_name_en")));
            postBean.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
            postBean.setArticleId(cursor.getInt(cursor.getColumnIndex("article_id")));
            postBean.setPoster(cursor.getString(cursor.getColumnIndex("author")));
            postBean.setTime(cursor.getString(cursor.getColumnIndex("posttime")));
            postBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            postBean.setReadNum(cursor.getString(cursor.getColumnIndex("read_num")));
            postBean.setReplyNum(cursor.getString(cursor.getColumnIndex("reply_num")));
            postBean.setReplyAndReadNum(cursor.getString(cursor.getColumnIndex("reply_num")) + "/"
                    + cursor.getString(cursor.getColumnIndex("read_num")));
            postBean.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
            postBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            postBean.setIsfav(cursor.getString(cursor.getColumnIndex("isfav")));
            postBean.setFavId(cursor.getString(cursor.getColumnIndex("fav_id")));
            postBean.setReadResult(cursor.getString(cursor.getColumnIndex("result_reply")));
            // The head image URL is set only when the cached value is non-empty.
            if (cursor.getString(cursor.getColumnIndex("head_img_url")).length() > 0) {
                postBean.setHeadImg(cursor.getString(cursor.getColumnIndex("head_img_url")));
            }
            sqlBbsArticleData.add(postBean);

        }
        // The cursor is closed once all rows are read.
        cursor.close();
    }

    /**
     * 获取单条文章内容的Runnable对象（普通文章）
     * 
     */
    class GetSinglePostContentRunnable implements Runnable {
        /**
         * Fetches one board article through DatasFactory and posts the list as
         * GET_SINGLE_ARTICLE_SUCCESS; startPos plays no part.
         */
        @Override
        public void run() {
            List<PostBean> temp = datasFactory.loadSinglePostContent(boardId, articleId);
            Message msg = new Message();
            msg.what = GET_SINGLE_ARTICLE_SUCCESS;
            msg.obj = temp;
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取版面内容的Runnable对象
     * 
     */
    class GetPostContentRunnable implements Runnable {
        /**
         * Start row captured when refreshData builds the runnable, so later changes to the field
         * do not affect this request.
         */
        int startPos;

        public GetPostContentRunnable(int startPos) {
            this.startPos = startPos;
        }

        @Override
        public void run() {
            // The boardId and groupId extras are parsed as ints here; non-numeric extras throw on
            // the worker thread before any message is posted.
            List<PostBean> temp = loadPostContent(Integer.parseInt(bundle.getString("boardId")),
                    Integer.parseInt(bundle.getString("groupId")), startPos, PAGE_SIZE);
            currentPageDatas = temp;

            // An empty page sets noMoreData before the message, so loadContent sees it and shows
            // the end footer.
            if (temp.size() == 0) {
                noMoreData = true;
            }
            Message msg = new Message();
            msg.what = REFRESH_DATA_SUCCESS;
            msg.obj = temp;
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取俱乐部内容的Runnable对象
     * 
     */
    class GetClubArticleContentRunnbale implements Runnable {
        /**
         * Start row captured at construction, as in GetPostContentRunnable.
         */
        int startPos;

        public GetClubArticleContentRunnbale(int startPos) {
            this.startPos = startPos;
        }

        @Override
        public void run() {
            Log.e("pca", "groupid " + bundle.getString("groupId") + " ,  clubName" + bundle.getString("articleId"));
            // The club is addressed by the boardNameEn extra, with groupId and articleId naming
            // the thread.
            List<PostBean> temp = loadClubArticleContent(bundle.getString("boardNameEn"), bundle.getString("groupId"),
                    bundle.getString("articleId"), startPos, PAGE_SIZE);
            Log.e("pcaDATA", temp.toString());
            currentPageDatas = temp;
            if (temp.size() == 0) {
                noMoreData = true;
            }
            Message msg = new Message();
            msg.what = REFRESH_DATA_SUCCESS;
            msg.obj = temp;
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取单条文章内容的Runnable对象（俱乐部）
     * 
     */
    class GetSingleClubArticleContentRunnbale implements Runnable {
        /**
         * Fetches one club article by the club's English name and articleId and posts it as
         * GET_SINGLE_ARTICLE_SUCCESS.
         */
        @Override
        public void run() {
            List<PostBean> temp = datasFactory.loadSingleClubArticleContent(boardNameEn, articleId);
            Message msg = new Message();
            msg.what = GET_SINGLE_ARTICLE_SUCCESS;
            msg.obj = temp;
            handler.sendMessage(msg);
        }
    }

    /**
     * Deletes a board post on a worker thread and posts DELETE_SUCCESS with the service bundle
     * whatever the outcome; the handler reads resultCode.
     */
    public void deletePost(final int boardId, final int reId, final String title, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle b = datasFactory.deletePost(boardId, reId, title, content);
                // louzhu marks deletion of the article this screen was opened for. The handler
                // then leaves the screen instead of reloading page 1.
                if (String.valueOf(reId).equals(articleId)) {
                    b.putBoolean("louzhu", true);
                }
                Message msg = new Message();
                msg.what = DELETE_SUCCESS;
                msg.obj = b;
                handler.sendMessage(msg);
            }

        }).start();
    }

    /**
     * Club version of deletePost: the club is the boardNameEn extra, and the ids stay strings.
     */
    public void deleteClubArticle(final String reId, final String title, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle b = datasFactory.deleteClubArticle(bundle.getString("boardNameEn"), reId, title, content);
                if (reId.equals(articleId)) {
                    b.putBoolean("louzhu", true);
                }
                Message msg = new Message();
                msg.what = DELETE_SUCCESS;
                msg.obj = b;
                handler.sendMessage(msg);
            }

        }).start();
    }

    /**
     * Page dialog and its controls, created anew by initOneWheelView each time the page label is
     * tapped. onClick dismisses the dialog after a page jump.
     */
    private Dialog selectPageDialog;
    private WheelView pageSelectwheelview;
    private Button btnNegative;
    private Button btnPositive;
    private TextView tvFirstPage;// 首页
    private TextView tvPageUp;// 上一页
    private TextView tvPageDown;// 下一页
    private TextView tvLastPage;// 尾页
    private int width;
    private String strPageNum;
    /**
     * 1-based page picked on the wheel, set when scrolling ends; the confirm button jumps to it.
     */
    private int gotoPageIndex;
    private Window window;
    /**
     * Loading view for club-detail requests. It is shown before a lookup and dismissed by the
     * success and failure handler cases.
     */
    private LoadingData loading;

    /**
     * 检查俱乐部成员状态，用于申请加入
     */
    private void checkApply(final String enName) {
        // Guests get a tip dialog whose OK closes the screen. Others have their club membership
        // queried on a worker thread, and the raw JSON goes to handleClubApplyJsonResult through
        // CHECK_MEMBER_SUCESS.
        if ("guest".equals(StaticString.appData.getUserName())) {
            showTipDialog(getString(R.string.SC_TIP), getString(R.string.SC_message1));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Parse and service errors send the failure message, so the user is told.
                    try {
                        lc = new LogicProxy();
                        JSONObject result = lc.checkMember(enName);
                        Message msg = new Message();

                        msg.what = CHECK_MEMBER_SUCESS;
                        msg.obj = result;

                        handler.sendMessage(msg);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
                    } catch (WSError e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
                    }

                }
            }).start();
        }
    }

    /**
     * @param joinway
     *            1:申请加入 2：直接加入
     */
    private void joinClub(final String clubId, final String clubName, final String desc, final int joinway) {
        // joinway picks the success code: 1 reports an application, and 2 a direct join that then
        // opens the club. Guests are stopped with a tip dialog.
        if ("guest".equals(StaticString.appData.getUserName())) {
            showTipDialog(getString(R.string.SC_TIP), getString(R.string.SC_message1));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        lc = new LogicProxy();
                        JSONObject result = lc.requestJoinClub(clubId, clubName, desc);
                        // Only result 1 counts as success; any other result and any parse or
                        // service error post APPLY_OR_JOIN_CLUB_FAIL.
                        if (result.getString("result").equals("1")) {
                            Message msg = new Message();

                            if (joinway == 1) {
                                msg.what = APPLY_FOR_CLUB_SUCESS;
                            } else if (joinway == 2) {
                                Log.e("joinClub", "joinway=2--->result" + result.toString());
                                msg.what = JOIN_CLUB_SUCCESS;
                            }
                            msg.obj = result;

                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
                    } catch (WSError e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
                    }

                }
            }).start();
        }
    }

    /**
     * Raw response of the latest favorite delete, returned to the caller by back() as result.
     */
    private String result;
    /**
     * resultCode of the latest post delete, returned by back() as result2.
     */
    private String deletesuccess;

    /**
     * Applies a single-article response. The list always starts over, and the adapter is told of
     * one row in total, so only one page exists.
     */
    private void loadSingleArticleContent(Message msg) {
        tipsFactory.dismissLoadingDialog();
        datas.clear();
        List<PostBean> temp = (List<PostBean>) msg.obj;
        datas.addAll(temp);
        // An empty response means the article is gone: a toast shows and finish() is called, yet
        // this method still runs to its end.
        if (datas.size() == 0) {
            ((LinearLayout) findViewById(R.id.ll_bottom)).setVisibility(View.GONE);
            Toast.makeText(PostContentActivity.this, "这篇文章已经被删除了", Toast.LENGTH_SHORT).show();
            PostContentActivity.this.finish();
        }
        if (postContentAdapter == null) {
            if (datas.size() != 0) {
                initHeadView();
            }
            postContentAdapter = new PostContentAdapter(this, datas, contentFlag, PAGE_SIZE, pageindex, 1);
            mXListView.setAdapter(postContentAdapter);
        } else {
            postContentAdapter.refreshDatas(datas);
        }
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

    /**
     * Inflates the header with the title, counts and board name of the first post and adds it to
     * the list; title and replyAndRead keep references for later updates. datas must be non-empty.
     */
    private void initHeadView() {
        View headView = LayoutInflater.from(PostContentActivity.this).inflate(
                R.layout.zmit_activity_post_content_headview, null);
        title = (TextView) headView.findViewById(R.id.tv_title);
        title.setText(datas.get(0).getTitle());
        replyAndRead = (TextView) headView.findViewById(R.id.tv_reply_and_read);
        TextView boardNameTv = (TextView) headView.findViewById(R.id.tv_boardname);
        replyAndRead.setText(datas.get(0).getReplyAndReadNum());
        boardNameTv.setText(datas.get(0).getBoardsName());

        // Callers run this only while no adapter exists, right before creating one, so the list
        // gets a single header.
        mXListView.addHeaderView(headView);
        if (isSingleArticle) {
            findViewById(R.id.tv_reply_and_read).setVisibility(View.INVISIBLE);
        }

        boardNameTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final PostBean postBean = datas.get(0);
                // The board name opens the board list for board articles. For club articles it
                // keeps the club's id and name for the join dialogs, then fetches the club details
                // on a worker thread.
                if (contentFlag == FLAG_NOMAL_ARTICLE) {
                    Intent i0 = new Intent(PostContentActivity.this, BoardArticleListIndexActivity.class);
                    i0.putExtra("boardID", postBean.getBoardId());
                    i0.putExtra("boardName", postBean.getBoardsName());
                    i0.putExtra("boardNameEn", postBean.getBoardsNameEn());
                    startActivity(i0);
                } else if (contentFlag == FLAG_CLUB_ARTICLE) {
                    // A tap on a club article stores the club id and English name for the join
                    // dialogs that may follow, then looks up the club details off the main thread.
                    joinClubId = String.valueOf(postBean.getBoardId());
                    joinClubName = postBean.getBoardsNameEn();
                    loading.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The looper is quit before loop() is entered, so loop() returns at
                            // once and the thread ends after posting.
                            Looper.prepare();
                            try {
                                JSONObject result = lc.requestClubDetail(String.valueOf(postBean.getBoardId()),
                                        postBean.getBoardsNameEn(), 0);
                                Message msg = new Message();
                                msg.what = LOAD_CLUB_DETAIL_SUCCESS;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            } catch (WSError e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(LOAD_CLUB_DETAIL_FAIL);
                            }
                            Looper.myLooper().quit();
                            Looper.loop();
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Offline version of initHeadView, built from the cached rows and without the board-name click
     * handler.
     */
    private void initSqlHeadView() {
        View headView = LayoutInflater.from(PostContentActivity.this).inflate(
                R.layout.zmit_activity_post_content_headview, null);
        title = (TextView) headView.findViewById(R.id.tv_title);
        title.setText(sqlBbsArticleData.get(0).getTitle());
        replyAndRead = (TextView) headView.findViewById(R.id.tv_reply_and_read);
        TextView boardNameTv = (TextView) headView.findViewById(R.id.tv_boardname);
        replyAndRead.setText(sqlBbsArticleData.get(0).getReplyAndReadNum());
        boardNameTv.setText(sqlBbsArticleData.get(0).getBoardsName());
        mXListView.addHeaderView(headView);
        if (isSingleArticle) {
            findViewById(R.id.tv_reply_and_read).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Service proxy used by all network calls in this activity.
     */
    private LogicProxy lc;
    /**
     * Club addressed by the join flow. It is set when a club is opened from the header or by
     * getClubDetail, and read by the join dialogs and JOIN_CLUB_SUCCESS.
     */
    private String joinClubId;
    private String joinClubName;
    private String joinClubDesc;

    /**
     * Takes a Club from msg.obj and remembers its id, English name and description for a join. It
     * then fetches the details on a worker thread, and the result returns as
     * LOAD_CLUB_DETAIL_SUCCESS or LOAD_CLUB_DETAIL_FAIL.
     */
    private void getClubDetail(Message msg) {
        loading.show();
        final Club c = (Club) msg.obj;
        joinClubId = c.getId();
        joinClubName = c.getEName();
        joinClubDesc = c.getDescrpiton();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    JSONObject result = lc.requestClubDetail(c.getId(), c.getEName(), 0);
                    Message msg = new Message();
                    msg.what = LOAD_CLUB_DETAIL_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                    Looper.myLooper().quit();
                    Looper.loop();
                } catch (WSError e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOAD_CLUB_DETAIL_FAIL);
                }

            }
        }).start();
    }

    /**
     * Routes a club-detail response. Result 1 opens the club home with a Club built from the first
     * data entry. Result 6 is resolved by the login and joinWay fields. Other results do nothing,
     * and JSON errors are only printed.
     */
    private void toClubHome(JSONObject result) {

        Log.e("toclubHome", "result--->" + result.toString());
        try {
            String resultCode = result.getString("result").toString();
            Log.e("toclubHome", "before if-else--->" + resultCode);
            if ("1".equals(resultCode)) {
                Intent clubHome = new Intent();
                Club club = new Club();
                String dataString = result.getString("data");
                JSONArray content = new JSONArray(dataString);
                JSONObject jsonObject = (JSONObject) content.get(0);

                club.setId(jsonObject.optString("CLUB_ID"));
                club.setCnName(jsonObject.optString("CLUB_CNAME"));
                club.setEName(jsonObject.optString("CLUB_NAME"));
                club.setCreateId(jsonObject.optString("CLUB_OWNER"));
                club.setLogo(jsonObject.optString("CLUB_IMG"));
                club.setDescrpiton(jsonObject.optString("CLUB_DESC"));
                club.setMemberCount(jsonObject.optString("CLUB_MEMBER_TOTAL"));
                club.setArticleCount(jsonObject.optString("CLUB_TOTAL"));
                club.setUserType(jsonObject.optString("MEMBER_TYPE"));
                club.setCreateTime(jsonObject.optString("CLUB_CREATETIME"));
                club.setJoinType(jsonObject.optString("CLUB_JOINWAY"));
                club.setCategory(jsonObject.optString("CLUB_GROUP"));
                club.setPostLimit(jsonObject.optString("CLUB_POST"));
                club.setThemeCount(jsonObject.optString("THEME_COUNT"));
                club.setVisitLimit(jsonObject.optString("CLUB_VISIT"));

                // CLUB_BM is split at the first whitespace: the first part is the manager and the
                // rest the vice manager, e.g. a b c gives a and b c.
                String[] stringarray = jsonObject.optString("CLUB_BM").split("\\s", 2);
                club.setManagerUserId(stringarray[0]);
                if (stringarray.length > 1) {
                    club.setViceManagerUserId(stringarray[1]);
                }
                clubHome.putExtra("club", club);
                clubHome.putExtra("name", club.getEName());
                clubHome.putExtra("titlebar", club.getCnName());
                clubHome.putExtra("postAticleFlag", true);
                clubHome.setClass(this, ClubHome.class);
                startActivity(clubHome);
            } else if ("6".equals(resultCode)) {
                Log.e("toclubHome--->result", "login--->" + result.getString("login").toString());
                // login 0 is checked first. Then joinWay 0 forbids joining, 1 starts an
                // application through checkApply, and 2 asks to confirm a direct join.
                if ("0".equals(result.getString("login").toString())) {
                    Log.e("toclubHome--->result=6", "login--->0,需要登录");
                    showTipDialog(getString(R.string.SC_TIP), getString(R.string.SC_message1));
                } else if ("0".equals(result.getString("joinWay").toString())) {
                    Log.e("toclubHome--->result=6", "joinWay--->0,禁止加入");
                    showTipDialog(getString(R.string.SC_TIP), getString(R.string.forbid_join_club_tips));
                } else if ("1".equals(result.getString("joinWay").toString())) {
                    Log.e("toclubHome--->result=6", "joinWay--->1,申请加入");
                    checkApply(joinClubName);
                } else if ("2".equals(result.getString("joinWay").toString())) {
                    Log.e("toclubHome--->result=6", "joinWay--->2,直接加入");
                    // Confirming joins with joinway 2, using the stored club id, name and
                    // description; cancel does nothing.
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.SC_TIP))
                            .setMessage(getString(R.string.club_enter_forbid))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    joinClub(joinClubId, joinClubName, joinClubDesc, 2);
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Main-thread end point for every worker. It is created during the activity's construction and
     * so is bound to the main thread's looper.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DELETE_SUCCESS:
                tipsFactory.dismissLoadingDialog();
                Log.e("msg", "handle -------------->DELETE_SUCCESS");
                Bundle resultBundle = (Bundle) msg.obj;
                deletesuccess = resultBundle.getString("resultCode");
                // resultCode 1 is success. Deleting the opened article leaves through back();
                // deleting a reply reloads from page 1, which also resets the cache for this
                // group.
                if (resultBundle.getString("resultCode").equals("1")) {
                    Toast.makeText(PostContentActivity.this, "删除成功！", Toast.LENGTH_LONG).show();
                    if (resultBundle.containsKey("louzhu")) {
                        back();
                    } else {
                        noMoreData = false;
                        mXListView.removeFootViewEnd();
                        postContentAdapter.deleteCurrentPosData();
                        datas.clear();
                        startPos = 1;
                        currentPage = 1;
                        postContentAdapter.setPageIndex(currentPage);
                        refreshData(startPos);
                        postContentAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(PostContentActivity.this, "删除失败！", Toast.LENGTH_LONG).show();
                }
                break;
            case REFRESH_DATA_SUCCESS:
                Log.e("msg", "handle -------------->REFRESH_DATA_SUCCESS");
                loadContent(msg);
                // The page just shown, the one starting at startPos, counts as read: currentPage
                // becomes it when it has rows. Then startPos points at the first row of the next
                // page, e.g. currentPage 2 gives 2 * 20 + 1 = 41. onLoadMore requests from there.
                if (startPos - 1 < Integer.parseInt(countRow)) {
                    currentPage = (startPos - 1) / PAGE_SIZE + 1;
                }
                Log.e("currentpage", "loadContent currentpage" + currentPage);
                startPos = currentPage * PAGE_SIZE + 1;
                // The adapter's page count uses countRow / 20 + 1, e.g. 45 gives 3.
                postContentAdapter.setPageCount(Integer.parseInt(countRow) / PAGE_SIZE + 1);
                // pageCount follows the label list that loadContent has just sized.
                if (pageCount != contentPageNumList.size()) {
                    pageCount = contentPageNumList.size();
                }
                // The label shows the adapter's page index over pageCount, e.g. 2/3页.
                tv_page.setText(postContentAdapter.getPageIndex() + "/" + pageCount + "页");
                isFirstIn = false;

                break;
            case FAVORITE_ARTICLE:
                Log.e("msg", "handle -------------->FAVORITE_ARTICLE");
                tipsFactory.dismissLoadingDialog();

                Bundle b = (Bundle) msg.obj;

                Log.e("favorite", "b.tostring--->" + b.toString() + "b.tostring.length--->" + b.toString().length());
                // resultCode 1 stores the new favId and marks the button, and 100 sends the user
                // to login. A bundle whose string form is 10 characters long shows an error and
                // also goes to login; anything else shows resultDesc.
                if ("1".equals(b.getString("resultCode"))) {
                    isFav = true;
                    favId = b.getString("favId");
                    favBtn.setBackgroundResource(R.drawable.zmit_news_fav);
                    Toast.makeText(PostContentActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
                } else if ("100".equals(b.getString("resultCode"))) {
                    Intent i = new Intent(PostContentActivity.this, LoginActivity.class);
                    i.putExtra("postcontent", 12345);
                    startActivity(i);
                } else if (b.toString().length() == 10) {
                    Toast.makeText(PostContentActivity.this, getResources().getString(R.string.zmit_favorite_error),
                            Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(PostContentActivity.this, LoginActivity.class);
                    i.putExtra("postcontent", 12345);
                    startActivity(i);
                } else {
                    Toast.makeText(PostContentActivity.this, b.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                }
                break;
            case FAVORITE_ARTICLE_CANCEL:
                Log.e("msg", "handle -------------->FAVORITE_ARTICLE_CANCEL");
                tipsFactory.dismissLoadingDialog();

                // arg1 holds the parsed delete result: 1 is success, 100 means login, and anything
                // else is failure.
                if (msg.arg1 == 1) {
                    isFav = false;
                    favBtn.setBackgroundResource(R.drawable.zmit_news_cancel_fav);
                    Toast.makeText(PostContentActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == 100) {
                    Intent i = new Intent(PostContentActivity.this, LoginActivity.class);
                    i.putExtra("postcontent", 12345);
                    startActivity(i);
                } else {
                    Toast.makeText(PostContentActivity.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            case GET_SINGLE_ARTICLE_SUCCESS:
                Log.e("msg", "handle -------------->GET_SINGLE_ARTICLE_SUCCESS");
                loadSingleArticleContent(msg);

                break;
            // JOIN_CLUB_SUCCESS reaches getClubDetail directly rather than through this case.
            case LOAD_CLUB_DETAIL:
                Log.e("msg", "handle -------------->LOAD_CLUB_DETAIL");
                Log.e("LOAD_HOT_CLUB_DETAIL", "begin");
                getClubDetail(msg);
                break;
            // On success the loading view is dismissed and the raw JSON goes to toClubHome.
            case LOAD_CLUB_DETAIL_SUCCESS:
                Log.e("msg", "handle -------------->LOAD_CLUB_DETAIL_SUCCESS");
                loading.dismiss();

                toClubHome((JSONObject) msg.obj);
                break;
            // Failure dismisses the loading view and shows an error toast.
            case LOAD_CLUB_DETAIL_FAIL:
                Log.e("msg", "handle -------------->LOAD_CLUB_DETAIL_FAIL");
                loading.dismiss();
                Log.e("ClubRecommendationSection", "LOAD_HOT_CLUB_DETAIL_FAIL");
                Toast.makeText(PostContentActivity.this, "系统错误，无法获取俱乐部数据！", Toast.LENGTH_SHORT).show();
                break;
            case CHECK_MEMBER_SUCESS:
                Log.e("msg", "handle -------------->CHECK_MEMBER_SUCESS");
                handleClubApplyJsonResult((JSONObject) msg.obj);
                break;
            case APPLY_FOR_CLUB_SUCESS:
                Log.e("msg", "handle -------------->APPLY_FOR_CLUB_SUCESS");
                Toast.makeText(PostContentActivity.this, "申请加入俱乐部成功，审核中，请稍后再浏览！", Toast.LENGTH_SHORT)
                        .show();
                break;
            case JOIN_CLUB_SUCCESS:
                Log.e("msg", "handle -------------->JOIN_CLUB_SUCCESS");
                Toast.makeText(PostContentActivity.this, "加入俱乐部成功，正在跳转...", Toast.LENGTH_SHORT).show();
                // After joining, the stored club is looked up again, and the fresh details are
                // routed through toClubHome.
                Club joinedClub = new Club();
                joinedClub.setId(joinClubId);
                joinedClub.setEName(joinClubName);
                joinedClub.setDescrpiton(joinClubDesc);
                getClubDetail(handler.obtainMessage(LOAD_CLUB_DETAIL, joinedClub));
                break;

            case APPLY_OR_JOIN_CLUB_FAIL:
                Log.e("msg", "handle -------------->APPLY_OR_JOIN_CLUB_FAIL");
                Toast.makeText(PostContentActivity.this, "系统错误，加入俱乐部失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                break;
            case NO_NET:
                Log.e("msg", "handle -------------->NO_NET");
                Log.e("PostContentActivity", "no net --->bundle.getInt(flag)" + bundle.getInt("flag"));

                // Cached content is shown offline only for board articles. Club articles
                // get no offline display.
                if (bundle.getInt("flag") == FLAG_NOMAL_ARTICLE) {
                    ArrayList<PostBean> list = new ArrayList<PostBean>();
                    list.addAll(sqlBbsArticleData);
                    loadSqlContent(list);
                }
                break;
            default:
                break;
            }
        }
    };

    /*
     * 多客户端适配时的分享弹出窗口
     */
    private void initSharePopopWindow() {
        // Builds a full-screen share popup with one button per platform. Each button fills
        // ShareParams from the same title, link and text, shares through ShareSDK with a
        // ShareListener, then shows a waiting toast.
        View v = LayoutInflater.from(PostContentActivity.this).inflate(R.layout.zmit_share_popwindow, null);
        Button canelBtn = (Button) v.findViewById(R.id.btn_cancel);
        ImageView shareQQ = (ImageView) v.findViewById(R.id.iv_share_qq);
        ImageView shareWeinxinhaoyou = (ImageView) v.findViewById(R.id.iv_share_weixinhaoyou);
        ImageView shareWeixinpengyouquan = (ImageView) v.findViewById(R.id.iv_share_weixinpengyouquan);
        ImageView shareXinlang = (ImageView) v.findViewById(R.id.iv_share_xinlang);

        ImageView view1 = (ImageView) v.findViewById(R.id.iv_share_facebook);
        ImageView view2 = (ImageView) v.findViewById(R.id.iv_share_twitter);

        sharePopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        sharePopupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
        sharePopupWindow.update();

        // Link to the article, built from BASE_URL, boardId and articleId.
        final String titleUrl = StaticString.BASE_URL + "/wap/news/news.php?boardid=" + boardId + "&articleid="
                + articleId;
        // The title comes from the intent's title extra, not from the loaded post.
        final String titleStr = bundle.getString("title");
        final String textStr = " (分享自 未名空间安卓客户端) " + StaticString.BASE_URL + "/wap/news/news.php?boardid="
                + boardId + "&articleid=" + articleId;
        Bitmap logoBmp = BitmapFactory.decodeResource(v.getResources(), R.drawable.logo);
        // Requires an adapter and at least one loaded post.
        final String logoPath = postContentAdapter.getContent(datas.get(0).getContent());

        canelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSharePopupWindow();
            }
        });
        shareQQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Platform Qzone = ShareSDK.getPlatform(v.getContext(), QZone.NAME);
                Qzone.setPlatformActionListener(new ShareListener());

                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(titleStr);
                sp.setTitleUrl(titleUrl); // 标题的超链接
                sp.setText(textStr);
                sp.setSite("未名空间");
                sp.setSiteUrl("发布分享网站的地址");
                sp.setImageUrl(StaticString.BASE_URL + "/wap/img/logo1.png");

                Qzone.share(sp);

                shareTip();
            }
        });

        shareWeinxinhaoyou.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Platform wxfriend = ShareSDK.getPlatform(v.getContext(), Wechat.NAME);
                wxfriend.setPlatformActionListener(new ShareListener());
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // WeChat friends get plain text: the title followed by the share text.
                sp.setShareType(Platform.SHARE_TEXT);
                sp.setTitle(titleStr);
                sp.setText(titleStr + textStr);
                wxfriend.share(sp);
                shareTip();
            }
        });

        shareWeixinpengyouquan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();

                Platform friend = ShareSDK.getPlatform(v.getContext(), WechatMoments.NAME);
                friend.setPlatformActionListener(new ShareListener());
                // Moments get a web page card with the link and the site logo.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(titleStr);
                sp.setText(titleStr + textStr);
                sp.setUrl(titleUrl);
                sp.setImageUrl(StaticString.BASE_URL + "/wap/img/logo1.png");

                friend.share(sp);
                shareTip();
            }
        });

        shareXinlang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();

                Platform weibo = ShareSDK.getPlatform(v.getContext(), SinaWeibo.NAME);
                weibo.setPlatformActionListener(new ShareListener());
                // Weibo gets text only.
                sp.setText(titleStr + textStr);
                weibo.share(sp);
                shareTip();
            }
        });

    }

    /**
     * Forwards share outcomes to UIHandler with this activity as the callback: -1 for cancel, 1
     * for complete, 0 for error. handleMessage reacts only to -1.
     */
    class ShareListener implements PlatformActionListener {

        @Override
        public void onCancel(Platform arg0, int arg1) {
            UIHandler.sendEmptyMessage(-1, PostContentActivity.this);
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            UIHandler.sendEmptyMessage(1, PostContentActivity.this);
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            UIHandler.sendEmptyMessage(0, PostContentActivity.this);
        }

    }

    public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
        /**
         * Logo used as the share image; onShare applies it to WechatMoments shares only.
         */
        final String imgurl = StaticString.BASE_URL + "/wap/img/logo1.png";

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            // 微信朋友圈分享时附带图片
            if (WechatMoments.NAME.equals(platform.getName())) {
                paramsToShare.setImageUrl(imgurl);
            }
        }
    }

    private void dismissSharePopupWindow() {
        if (sharePopupWindow != null || sharePopupWindow.isShowing()) {
            sharePopupWindow.dismiss();
        }
    }

    private void shareTip() {
        Toast.makeText(PostContentActivity.this, "正在分享中，请等待..", Toast.LENGTH_LONG).show();
    }

    /**
     * Handler.Callback for ShareSDK's UIHandler; only -1 (a cancelled share) shows a toast.
     * Returning false lets the handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case -1:
            Toast.makeText(PostContentActivity.this, "分享错误！", Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Sends a web page message through the WeChat SDK with the URL, title, description and the
     * logo as a PNG thumbnail; scene selects the target. The transaction id is the current time in
     * milliseconds.
     */
    private void sendWebPage(String title, String description, String webpageUrl, int scene) {

        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        // bmpToByteArray recycles the logo bitmap after encoding it.
        msg.thumbData = bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * Encodes a bitmap as PNG bytes. The quality argument is ignored for PNG, which is lossless.
     * With needRecycle set, the bitmap is recycled and must not be drawn afterwards; a failed
     * stream close is only printed.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shares a link to QZone through the Tencent SDK with req_type 0, the title, summary and
     * target URL, and an empty image list. Completion and error each show a toast, and cancel does
     * nothing.
     */
    private void shareToQZone(String title, String summary, String url, String imgurl) {
        final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        Bundle params = new Bundle();
        params.putInt("req_type", 0);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        ArrayList<String> arrayList = new ArrayList<String>();
        params.putStringArrayList("imageUrl", arrayList);
        tencent.shareToQzone(this, params, new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object arg0) {
                Toast.makeText(PostContentActivity.this,"分享成功！",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(UiError arg0) {
                Toast.makeText(PostContentActivity.this,"分享出错！",Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * exception_no 1 means the service refused, and its description is shown. Otherwise a dialog
     * with a text box appears, and OK submits an application (joinway 1) with the typed text as
     * the message.
     */
    private void handleClubApplyJsonResult(JSONObject result) {
        try {
            if (result.getInt("exception_no") == 1) {
                Toast.makeText(PostContentActivity.this, result.getString("exception_desc"), Toast.LENGTH_LONG).show();
            } else {
                View view = LayoutInflater.from(PostContentActivity.this).inflate(R.layout.editbox_layout, null);
                final EditText text = (EditText) view.findViewById(R.id.editText);
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.club_requst_join_tips))
                        .setMessage(
                                getString(R.string.club_enter_forbid) + "\n\n" + getString(R.string.club_requst_join_message))
                        .setView(view)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                joinClub(joinClubId, joinClubName, text.getText().toString(), 1);
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh wheel adapter over contentPageNumList each time and shows five items,
     * starting at currentPage - 1 (page 3 is index 2). It enlarges the selected label and opens
     * the dialog at the bottom.
     */
    public void initOneWheelView() {
        mPageNumberAdapter = new PageNumberAdapter(this, contentPageNumList, 0, maxsize, minsize);
        View view = View.inflate(this, R.layout.dialog_content_page_select, null);
        tvFirstPage = (TextView) view.findViewById(R.id.tv_first_page);
        tvLastPage = (TextView) view.findViewById(R.id.tv_last_page);
        tvPageUp = (TextView) view.findViewById(R.id.tv_page_up);
        tvPageDown = (TextView) view.findViewById(R.id.tv_page_down);
        btnNegative = (Button) view.findViewById(R.id.btn_negative);
        btnPositive = (Button) view.findViewById(R.id.btn_positive);

        tvFirstPage.setOnClickListener(this);
        tvLastPage.setOnClickListener(this);
        tvPageUp.setOnClickListener(this);
        tvPageDown.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        btnPositive.setOnClickListener(this);

        pageSelectwheelview = (WheelView) view.findViewById(R.id.wheelPage);
        pageSelectwheelview.setVisibleItems(5);
        pageSelectwheelview.setViewAdapter(mPageNumberAdapter);
        pageSelectwheelview.setCurrentItem(currentPage - 1);
        // currentPage 是指当前实时数据的页码。设置默认显示现在的页数给用户
        Log.e("pageindex", postContentAdapter.getPageIndex() - 1 + " :pageindex");

        // Enlarges the label of the starting item before the user scrolls.
        String currentText = (String) mPageNumberAdapter.getItemText(pageSelectwheelview.getCurrentItem());
        Log.e("pageindex", currentText + " :currentText");
        setTextviewSize(currentText, mPageNumberAdapter);

        // While the wheel turns, only the label sizes and strPageNum follow it.
        pageSelectwheelview.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mPageNumberAdapter.getItemText(wheel.getCurrentItem());
                strPageNum = currentText;
                setTextviewSize(currentText, mPageNumberAdapter);

            }
        });
        pageSelectwheelview.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) mPageNumberAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mPageNumberAdapter);
                // gotoPageIndex is updated when scrolling ends, as index + 1, e.g. index 3 gives
                // page 4.
                gotoPageIndex = wheel.getCurrentItem() + 1;

            }

        });

        initPopuWindow(view);

    }

    /**
     * Shows the page dialog at full screen width at the bottom of the screen. It is shown before
     * its attributes and content are set, and a tap outside closes it.
     */
    private void initPopuWindow(View view) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        selectPageDialog = new Dialog(this, R.style.Dialog_translucent);
        width = dm.widthPixels;
        selectPageDialog.show();
        Log.e("initPopuWindow", String.valueOf(width));
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = selectPageDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕的1.0
        selectPageDialog.getWindow().setAttributes(p); // 设置生效
        window = selectPageDialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(android.R.style.Animation_Dialog); // 添加动画
        selectPageDialog.setCanceledOnTouchOutside(true);

    }

    /**
     * 放大当前选中的页码，其余页码使用小字体
     */
    public void setTextviewSize(String currentItemText, PageNumberAdapter adapter) {
        // Walks the views the wheel adapter has created and compares their text with the selected
        // label, e.g. 第3页 gets size 24 and all others 14.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            Log.e("pageindex", currentItemText + "curriteItemText");
            if (currentItemText.equals(currentText)) {
                textvew.setTextSize(maxsize);
            } else {
                textvew.setTextSize(minsize);
            }
        }

    }

    /**
     * Wheel adapter over the page labels. It keeps the same list object, so later changes to
     * contentPageNumList show up in its count and texts.
     */
    private class PageNumberAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> list;

        protected PageNumberAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_wheel_view_text, 0, currentItem, maxsize, minsize);

            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "" + list.get(index);
        }
    }

    // 返回时把结果带回上一个界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() runs for the back key only, before the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns to the caller with RESULT_OK, the original extras, and result (favorite delete
     * response) and result2 (post delete code). Either is null if that action never ran.
     */
    private void back() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        bundle.putString("result", result);
        bundle.putString("result2", deletesuccess);
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Adds the thread to favorites on a worker thread with the activity's boardId and articleId,
     * and posts the service bundle as FAVORITE_ARTICLE.
     */
    class FavoriteRunnable implements Runnable {
        String favType;
        String favTitle;
        String favDesc;

        public FavoriteRunnable(String favType, String favTitle, String favDesc) {
            this.favType = favType;
            this.favTitle = favTitle;
            this.favDesc = favDesc;
        }

        @Override
        public void run() {
            Bundle bundle = datasFactory.favorite(favType, boardId, articleId, favTitle, favDesc);
            Message msg = new Message();
            msg.what = FAVORITE_ARTICLE;
            msg.obj = bundle;
            handler.sendMessage(msg);
        }
    }

    /**
     * Removes a favorite on a worker thread; the raw response is kept in result for back().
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
            msg.what = FAVORITE_ARTICLE_CANCEL;
            // The service result is parsed into arg1 on this thread; a failed call ("") gives 0.
            msg.arg1 = result.length() > 0 ? Integer.valueOf(result) : 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Shares a plain-text link through the system chooser: the title extra, a forum link built
     * from boardNameEn and articleId, and a note. boardNameEn may come from the loaded post when
     * the intent lacked it.
     */
    private void showShare() {

        String titleStr = bundle.getString("title");
        String description = titleStr + " " + StaticString.BASE_URL + "/wap/forum/article.php?board=" + boardNameEn
                + "&gid=" + articleId + " (分享自未名空间Android版) ";
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "选择以下方式分享给好友"));

    }

    /**
     * Tip dialog whose OK finishes the activity, so every tip shown through it also closes this
     * screen.
     */
    private void showTipDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PostContentActivity.this.finish();
                    }
                }).show();
    }

    /**
     * Pull-down refresh. It removes the end footer if one is shown, then reloads from row 1
     * online, which makes loadContent clear the list and the cache for this group.
     */
    @Override
    public void onRefresh() {
        isDownfresh = true;
        if (noMoreData) {
            mXListView.removeFootViewEnd();
            noMoreData = false;
        }
        // Offline, the pull-down (and the first load) shows the thread's cached rows.
        if (!BaseTools.isNetworkConnected(PostContentActivity.this)) {
            selectArticleList();
            handler.sendEmptyMessage(NO_NET);
        } else {
            startPos = 1;
            refreshData(startPos);
        }

    }

    /**
     * Requests the next page from startPos as advanced by the last delivery; datas is not cleared,
     * so the page is appended.
     */
    @Override
    public void onLoadMore() {
        Log.e("startpos", "startpos:" + startPos + "  currentPage:" + currentPage);
        refreshData(startPos);
    }

    /**
     * Nothing happens at scroll end; paging uses onLoadMore.
     */
    @Override
    public void onScrollEnd() {

    }

    /**
     * Runs on a worker thread. Requests one page of a board thread and builds a PostBean per row,
     * copying the thread-level fields of oArticle (title, favorite state, counts, board) into
     * every row; countRow is written to the shared field.
     */
    public List<PostBean> loadPostContent(int boardId, int groupId, int startPos, int pagesize) {
        List<PostBean> postBeans = new ArrayList<PostBean>();
        try {
            JSONObject result;

            result = lc.requestGroupArticle(boardId, groupId, startPos, pagesize, 1);
            Log.e("loadPostContent", "result--->" + result.toString());

            JSONObject oArticle = result.getJSONObject("oArticle");
            int boardID = oArticle.getInt("boardID");
            String isfav = oArticle.getString("isfav");
            String favId = oArticle.getString("favId");
            String boardsName = oArticle.getString("BoardsName");
            String BoardsEngName = oArticle.getString("BoardsEngName");

            String title = oArticle.getString("title");
            String dataString = result.getString("data");
            JSONArray content = new JSONArray(dataString);
            // Reading the first element makes an empty data array throw before countRow is set, so
            // such a page returns an empty list.
            JSONObject object = (JSONObject) content.get(0);

            // optString gives empty strings for absent counts, so the label reads / instead of
            // failing.
            String replyNum = oArticle.optString("replyNum");
            String read_num = oArticle.optString("read_num");

            countRow = result.getString("countRow");
            for (int i = 0; i < content.length(); i++) {
                PostBean postBean = new PostBean();
                JSONObject jsonObject = (JSONObject) content.get(i);
                String textString = jsonObject.optString("content");

                String posttime = jsonObject.optString("posttime");
                String nick = jsonObject.optString("ownerNickName");
                String author = jsonObject.optString("author");
                String headimgURL = jsonObject.optString("headimgURL");
                int groupID = jsonObject.optInt("groupId");
                int articleId = jsonObject.optInt("articleId");
                String readResult = jsonObject.optString("readResult");
                postBean.setReadResult(readResult);
                postBean.setContent(textString);
                postBean.setHeadImg(headimgURL);
                postBean.setPoster(author);
                postBean.setTime(posttime);
                postBean.setNickName(nick);
                postBean.setTitle(title);
                postBean.setGroupId(groupID);
                postBean.setArticleId(articleId);
                postBean.setIsfav(isfav);
                postBean.setFavId(favId);
                postBean.setBoardsName(boardsName);

                postBean.setReplyAndReadNum(replyNum + "/" + read_num);
                postBean.setReadNum(read_num);
                postBean.setReplyNum(replyNum);
                postBean.setBoardId(boardID);
                postBean.setBoardsNameEn(BoardsEngName);
                Log.e("loadPostContent", "postBean[" + i + "]-->" + postBean.toString());

                postBeans.add(postBean);
            }

        } catch (Exception e) {

        } catch (WSError e) {
            e.printStackTrace();
        }
        // After any error, postBeans holds the rows built so far, possibly none; the caller sees
        // only a short or empty page.
        return postBeans;
    }

    /**
     * Requests one board article and builds a single PostBean from its article object. A missing
     * field or a non-numeric articleId gives an empty list.
     */
    public List<PostBean> loadSinglePostContent(String boardId, String articleId) {
        List<PostBean> postBeans = new ArrayList<PostBean>();

        try {
            JSONObject result = lc.requestSingleNomalArticle(boardId, articleId);
            JSONObject jsonObject = result.getJSONObject("article");
            PostBean postBean = new PostBean();
            String textString = jsonObject.getString("content");
            String posttime = jsonObject.getString("postTime");
            String nick = jsonObject.getString("ownerNickName");
            String author = jsonObject.getString("author");
            String headimgURL = jsonObject.getString("headimgURL");
            String title = jsonObject.getString("title");
            int groupID = jsonObject.getInt("groupId");
            int boardID = jsonObject.getInt("boardID");
            String BoardsName = jsonObject.getString("BoardsName");
            String readResult = jsonObject.getString("readResult");
            postBean.setReadResult(readResult);
            postBean.setContent(textString);
            postBean.setHeadImg(headimgURL);
            postBean.setPoster(author);
            postBean.setTime(posttime);
            postBean.setNickName(nick);
            postBean.setTitle(title);
            postBean.setGroupId(groupID);
            postBean.setBoardId(boardID);
            postBean.setArticleId(Integer.valueOf(articleId));
            postBean.setBoardsName(BoardsName);
            postBeans.add(postBean);
        } catch (Exception e) {

        } catch (WSError e) {
            e.printStackTrace();
        }
        return postBeans;
    }

    /**
     * Runs on a worker thread. Requests one page of a club thread. Unlike the board loader, each
     * row takes its title from the row, required fields use getString so a missing key ends
     * parsing with the rows built so far, and memberType is updated for the posting check.
     */
    private List<PostBean> loadClubArticleContent(String clubName, String groupId, String articleId, int startPos,
            int pagesize) {
        List<PostBean> postBeans = new ArrayList<PostBean>();
        try {

            JSONObject result = lc.requestArticleReplyByClub("", clubName, groupId, articleId, startPos, pagesize, 1);
            Log.e("PostContentActivity", "result--->" + result.toString());
            JSONObject oArticle = result.getJSONObject("oArticle");

            String BoardsName = oArticle.getString("BoardsName");
            String BoardsEngName = oArticle.getString("BoardsEngName");

            // optInt gives 0 when member_type is absent, and 0 does not allow posting.
            memberType = oArticle.optInt("member_type");
            int boardID = oArticle.getInt("boardID");
            String isfav = oArticle.getString("isfav");
            String favId = oArticle.getString("favId");
            String replyNum = oArticle.getString("replyNum");
            String read_num = oArticle.getString("read_num");
            String dataString = result.getString("data");
            // countRow is stored before the rows are parsed, so it updates even if a later row
            // fails.
            countRow = result.getString("countRow");
            JSONArray content = new JSONArray(dataString);

            for (int i = 0; i < content.length(); i++) {
                PostBean postBean = new PostBean();
                JSONObject jsonObject = (JSONObject) content.get(i);
                String textString = jsonObject.getString("content");
                String posttime = jsonObject.getString("posttime");
                String nick = jsonObject.getString("ownerNickName");
                String author = jsonObject.getString("author");
                String headimgURL = jsonObject.getString("headimgURL");
                String readResult = jsonObject.getString("readResult");
                String title = jsonObject.getString("title");
                int groupID = jsonObject.getInt("groupId");
                int articleID = jsonObject.getInt("articleId");

                postBean.setReadResult(readResult);
                postBean.setContent(textString);
                postBean.setHeadImg(headimgURL);
                postBean.setPoster(author);
                postBean.setTime(posttime);
                postBean.setNickName(nick);
                postBean.setTitle(title);
                postBean.setGroupId(groupID);
                postBean.setArticleId(articleID);
                postBean.setIsfav(isfav);
                postBean.setFavId(favId);
                postBean.setBoardsName(BoardsName);
                postBean.setReplyAndReadNum(replyNum + "/" + read_num);
                postBean.setBoardsNameEn(BoardsEngName);
                postBean.setBoardId(boardID);
                postBeans.add(postBean);
            }
        } catch (Exception e) {

        } catch (WSError e) {
            e.printStackTrace();
        }
        return postBeans;
    }

}

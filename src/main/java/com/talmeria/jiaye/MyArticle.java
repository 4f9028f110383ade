/*
 * Lists articles in pages of 100 rows under two tabs, board articles (type 1) and club posts (type
 * 2), and lets the user open or delete a row. Loading runs off the main thread: run() or
 * onRefresh() calls loadData or getClubData for currentPage. These fetch a page through
 * LogicProxy, parse it into ArticleBean lists and post a message code to handler, the only place
 * that touches the views. The loader threads hand their results to handler through shared fields;
 * the main one is mWSError, which message 1 resets to null so the next load starts clean. A header
 * row above the list drives pull-to-refresh through a touch state machine, and myClick routes the
 * paging and navigation views.
 */
package com.talmeria.jiaye;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.club.ClubIndex;
import com.talmeria.comm.PageButton;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.ShowContent;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.main.MainIndex;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.NewsIndex;
import com.talmeria.yimin.YiminMain;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as its own Runnable: each new Thread(this) calls run(), which loads the selected tab's
 * page. As the list's scroll listener it records the first visible row, which the pull gesture
 * needs.
 */
public class MyArticle extends ListActivity implements Runnable, AbsListView.OnScrollListener {

    /**
     * Array parsed by the last load of either tab; each load rebuilds it, and it is read only
     * inside the loaders.
     */
    private JSONArray jsonArrayGroup = null;

    /**
     * Ids of the board-tab rows, index-aligned with datas and articleList; they go to ShowContent
     * when a row is opened and are pruned together on delete.
     */
    private ArrayList<Integer> board_id = null;
    private ArrayList<Integer> group_id = null;
    private ArrayList<Integer> article_id = null;

    private LogicProxy logicProxy = new LogicProxy();

    /**
     * Numbered titles of the last board page; loadData fills it and uses its size to decide
     * whether the page was empty.
     */
    private LinkedList<String> newsGroup = null;
    /**
     * Rows of the board tab; the adapter is switched between this list and articleClubList
     * according to type.
     */
    private ArrayList<ArticleBean> articleList = null;
    private ArrayList<ArticleBean> articleClubList = null;
    /**
     * Row picked for deletion by handler message 4, later read by the confirm button and by
     * message 9.
     */
    private ArticleBean articleB = null;
    /**
     * Builders made once in onCreate and shown on demand: the first asks before a delete, the
     * second reports a failed delete with failedesc as its message.
     */
    private AlertDialog.Builder confirmDeleteDialog = null;
    private AlertDialog.Builder deleteArticleDialog = null;

    private TextView taolunTV = null;
    private TextView clubTV = null;
    /**
     * Selected tab: 1 loads through loadData, 2 through getClubData; run(), onRefresh,
     * createAdapter and the handler all branch on it.
     */
    private int type = 1;

    private ProgressDialog progressDialog = null;
    private List<HashMap<String, String>> datas;

    private TextView preView = null, showPage = null, nextView = null,
            firstPage = null, lastPage = null;
    /**
     * Page count from the last board load's countRow; it stays -1 until one has parsed, and
     * getClubData leaves it unchanged.
     */
    private int pageTotal = -1;
    private int currentPage = 1;
    /**
     * currentPage before the last paging move, restored by handler message 1 so a failed or empty
     * page leaves the counter on the page still shown.
     */
    private int preCurrentPage = 1;
    /**
     * The tab whose rows the last successful load showed, restored when a load fails.
     */
    private int shownType = 1;
    /**
     * Whether a delete succeeded, taken from the launching intent and from ShowContent's result,
     * and passed on when this screen is started again.
     */
    private boolean deleteOk;
    private PageButton pageButton = new PageButton();
    /**
     * Used only in the pageTotal division; the request offsets and the title numbering use the
     * literal 100, so all of these must change together.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Set on a loader thread and consumed on the main thread by handler message 1, which shows its
     * tip and clears it; a load counts as successful only while it stays null.
     */
    private WSError mWSError = null;
    /**
     * Written by the delete thread just before it posts message 8.
     */
    private String failedesc;
    private static final String TAG = "listview";
    /**
     * States of the pull header: RELEASE_To_REFRESH once pulled past its full height,
     * PULL_To_REFRESH while partly pulled, REFRESHING while a load runs, DONE when hidden.
     */
    private static final int RELEASE_To_REFRESH = 0;
    private static final int PULL_To_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    private static final int LOADING = 4;

    // 实际的padding的距离与界面上偏移距离的比例
    private static final int RATIO = 3;

    private LayoutInflater inflater;

    private LinearLayout headView;

    private ListView listView;

    private TextView tipsTextview;
    private TextView lastUpdatedTextView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;

    // 用于保证startY的值在一个完整的touch事件中只被记录一次
    private boolean isRecored;

    /**
     * Measured before layout; the height is both the hidden offset and the scaled pull distance
     * needed to reach RELEASE_To_REFRESH.
     */
    private int headContentWidth;
    private int headContentHeight;

    /**
     * Finger y at the start of a pull, recorded only while the list is at its top.
     */
    private int startY;
    /**
     * First visible position from onScroll; 0 means the header row is at the top, the only case in
     * which a pull can start.
     */
    private int firstItemIndex;

    private int state;

    /**
     * True right after entering RELEASE_To_REFRESH, so a fall back to PULL_To_REFRESH plays the
     * reverse arrow turn.
     */
    private boolean isBack;

    /**
     * True from the start of a pull refresh until onRefreshComplete; while set, touches skip the
     * pull state machine and the loaders post message 2 instead of 0.
     */
    private boolean isDownRefreshing = false;
    /**
     * Set when the last row is reached with a scroll-end listener present; only setUpRefreshing
     * clears it, and while set no further scroll-end call is made.
     */
    private boolean isUpRefreshing = false;

    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;

    private PullListView.OnRefreshListener refreshListener;

    /**
     * Built on the first successful load, then only given a new list.
     */
    private MyArticleAdapter myArticleAdapter = null;

    // 滚动到底部监听回调
    private OnScrollEndListener onScrollEndListener;

    /**
     * Builds the screen and dialogs, then starts the first load of page 1 of the board tab on a
     * background thread; the progress dialog shown here is closed by handler message 0 or 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.listarticlemore);
        TextView tView = (TextView) findViewById(R.id.mit_id_title_change_info);
        TextView rightBtn = (TextView) findViewById(R.id.mit_id_title_change_right);
        rightBtn.setVisibility(View.INVISIBLE);
        findViews();
        tView.setText("我的文章");

        progressDialog = new ProgressDialog(this);
        progressDialog.show();

        confirmDeleteDialog = new AlertDialog.Builder(this);
        confirmDeleteDialog.setIcon(R.drawable.title);
        confirmDeleteDialog.setTitle("确定要删除当前选中的文章吗？");
        confirmDeleteDialog.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.show();
                        deleteArticle(articleB);
                        dialog.dismiss();
                    }
                });
        confirmDeleteDialog.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The returned dialog is not kept; each later show() on the builder creates a fresh
        // dialog.
        confirmDeleteDialog.create();

        deleteArticleDialog = new AlertDialog.Builder(this);
        deleteArticleDialog.setIcon(R.drawable.title);
        deleteArticleDialog.setTitle("删除文章");
        deleteArticleDialog.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        deleteArticleDialog.create();

        // An intent sent from onActivityResult carries deleteok, so a true value announces the
        // delete that preceded it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deleteOk = bundle.getBoolean("deleteok");
            if (deleteOk) {
                showDialogdelete();
            }
        }
        // Started only after findViews and the dialogs exist, since the loader's message uses
        // them.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Notice shown at start when the launching intent reports a successful delete.
     */
    private void showDialogdelete() {
        new AlertDialog.Builder(this).setTitle(" 删除")
                .setMessage("文章删除成功")
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Binds the paging, tab and back views, wires the tab clicks and sets up the pull header
     * through init; it runs before the first load is started.
     */
    private void findViews() {

        preView = ((TextView) findViewById(R.id.tPrePage));
        showPage = ((TextView) findViewById(R.id.tShowPage));
        nextView = ((TextView) findViewById(R.id.tNextPage));
        firstPage = ((TextView) findViewById(R.id.tFirstPage));
        lastPage = ((TextView) findViewById(R.id.tlastPage));
        listView = (ListView) findViewById(android.R.id.list);
        taolunTV = (TextView) findViewById(R.id.my_article_tab_board);
        clubTV = (TextView) findViewById(R.id.my_article_tab_club);
        ((View) taolunTV.getParent()).setVisibility(View.VISIBLE);

        // The board tab starts highlighted to match type's initial value 1.
        taolunTV.setBackgroundColor(getResources().getColor(R.color.red));
        clubTV.setBackgroundColor(getResources().getColor(R.color.white));

        taolunTV.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                taolunTV.setBackgroundColor(getResources().getColor(R.color.red));
                clubTV.setBackgroundColor(getResources().getColor(R.color.white));

                // A tab switch starts at page 1 and leaves preCurrentPage as is, so a failed
                // switch restores the page saved by the last paging move.
                currentPage = 1;
                type = 1;

                progressDialog.show();
                new Thread(MyArticle.this).start();
            }
        });

        clubTV.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                clubTV.setBackgroundColor(getResources().getColor(R.color.red));
                taolunTV.setBackgroundColor(getResources().getColor(R.color.white));

                currentPage = 1;
                type = 2;

                progressDialog.show();
                new Thread(MyArticle.this).start();
            }
        });

        // init needs listView, found above.
        init(this);

        ImageView backButton = (ImageView) findViewById(R.id.mit_id_title_change_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Loads one page of club posts on the caller's thread and, if the page is not empty, replaces
     * articleClubList; it then posts 2 after a pull refresh, 0 otherwise, or 1 when mWSError is
     * set. It neither fills newsGroup nor touches pageTotal, so the counter keeps the board tab's
     * count.
     */
    private void getClubData(int currentPage) {
        newsGroup = new LinkedList<String>();
        // As in loadData, the fields are replaced only once the page has parsed.
        ArrayList<ArticleBean> articleClubList = new ArrayList<ArticleBean>();
        try {
            // Offset counts rows: page 3 asks for 100 rows from (3 - 1) * 100 = 200.
            JSONObject result = logicProxy.requestJiayeComm("100013",
                    (currentPage - 1) * 100, 100, 1);
            String dataString = result.getString("data");

            Log.e("---------------->", dataString);
            if (dataString == "null") {
                throw new WSError("NO DATA", WSError.NO_DATA);
            }
            jsonArrayGroup = new JSONArray(dataString);
            for (int i = 0; i < jsonArrayGroup.length(); i++) {
                ArticleBean articleB = new ArticleBean();
                HashMap<String, String> data = new HashMap<String, String>();
                JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
                articleB.setBoardId(jsonObject.optString("boardId"));
                articleB.setGroupId(jsonObject.optString("groupId"));
                articleB.setArticleId(jsonObject.optString("articleId"));
                articleB.setTitle(jsonObject.optString("title"));
                articleB.setBoardName(jsonObject.optString("cha_boardName"));
                articleB.setBoardNameEn(jsonObject.optString("boardName"));
                articleB.setPostTime(jsonObject.optString("postTime"));
                articleB.setBoardIconUrl(jsonObject.optString("boardicon"));
                articleB.setWriter(StaticString.appData.getUserName());
                articleB.setReplyAndReading(jsonObject.optString("reply") + "/"
                        + jsonObject.optString("readNum"));

                articleClubList.add(articleB);

            }
            if (articleClubList.size() == 0) {
                mWSError = new WSError("NO DATA", WSError.NO_DATA);
            } else {
                // On success datas and the three id lists become empty; club rows are opened from
                // articleClubList alone.
                this.articleClubList = articleClubList;
                datas = new ArrayList<HashMap<String, String>>();
                board_id = new ArrayList<Integer>();
                group_id = new ArrayList<Integer>();
                article_id = new ArrayList<Integer>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), WSError.PARSE);
        } catch (ParseException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), WSError.PARSE);
        } catch (WSError e) {
            e.printStackTrace();
            mWSError = e;
        }

        // mWSError must be null on entry for this test to mean this load; message 1 clears it
        // after each failure.
        if (mWSError == null) {
            if (isDownRefreshing)
                handler.sendEmptyMessage(2);
            else
                handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.getBooleanExtra("deleteok", false)) {
            deleteOk = data.getBooleanExtra("deleteok", false);
        }
        if (resultCode == 3) {
            // 我的文章列表刷新
            Intent intent = new Intent();
            intent.putExtra("deleteok", deleteOk);
            intent.setClass(MyArticle.this, MyArticle.class);
            StaticString.myStartActivity(intent, this, false);
        }
    }

    /**
     * Click entry for the paging and navigation views; each helper switches on the view id and
     * ignores ids it does not know, so only the helper owning the id acts.
     */
    public void myClick(View target) throws JSONException, ParseException,
            IOException {

        toButton(target);
        toForum(target);
        toDiscuss(target);
        toNews(target);
        toYimin(target);
        toMain(target);
        toClub(target);
    }

    /**
     * Each paging move saves currentPage in preCurrentPage first, then reloads the tab chosen by
     * type on a new thread behind the progress dialog.
     */
    private void toButton(View target) {
        switch (target.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.tPrePage:
                progressDialog.show();
                preCurrentPage = currentPage;
                // Page 1 stays at 1, so Previous there reloads page 1.
                if (currentPage > 1) {
                    currentPage--;
                }
                // Reloads the tab selected by type through run().
                new Thread(this).start();
                break;

            case R.id.tNextPage:
                progressDialog.show();
                preCurrentPage = currentPage;
                // No upper bound here: if the next page comes back empty it becomes NO_DATA, and
                // message 1 restores preCurrentPage.
                currentPage++;
                new Thread(this).start();
                break;
            case R.id.tFirstPage:
                progressDialog.show();
                preCurrentPage = currentPage;
                currentPage = 1;
                new Thread(this).start();

                break;
            case R.id.tlastPage:
                progressDialog.show();
                preCurrentPage = currentPage;
                // Jumps to the count from the last board load.
                currentPage = pageTotal;
                new Thread(this).start();
                break;

        }
    }

    /**
     * Both ids open MainIndex with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above an
     * existing MainIndex in the task instead of stacking a new one.
     */
    private void toMain(View target) {
        switch (target.getId()) {
            case R.id.main_space:
                Intent main_space = new Intent();
                main_space.setClass(this, MainIndex.class);
                main_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main_space);
                break;
            case R.id.index:
                Intent index = new Intent();
                index.setClass(this, MainIndex.class);
                index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(index);
                break;
            default:
                break;
        }
    }

    /**
     * Same pattern as toMain, for YiminMain.
     */
    private void toYimin(View target) {
        switch (target.getId()) {
            case R.id.yimin_space:
                Intent yimin_space = new Intent();
                yimin_space.setClass(this, YiminMain.class);
                yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(yimin_space);
                break;
            case R.id.immigrant:
                Intent yimin = new Intent();
                yimin.setClass(this, YiminMain.class);
                yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(yimin);
                break;
            default:
                break;
        }
    }

    /**
     * Same pattern as toMain, for ClubIndex.
     */
    private void toClub(View target) {
        switch (target.getId()) {
            case R.id.club:
                Intent club = new Intent();
                club.setClass(this, ClubIndex.class);
                club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(club);
                break;
            case R.id.club_space:
                Intent club_space = new Intent();
                club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                club_space.setClass(this, ClubIndex.class);
                startActivity(club_space);
                break;
            default:
                break;
        }

    }

    /**
     * Same pattern as toMain, for NewsIndex.
     */
    private void toNews(View target) {
        switch (target.getId()) {
            case R.id.news_space:
                Intent news_space = new Intent();
                news_space.setClass(this, NewsIndex.class);
                news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(news_space);
                break;
            case R.id.news:
                Intent news = new Intent();
                news.setClass(this, NewsIndex.class);
                news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(news);
                break;
            default:
                break;
        }
    }

    /**
     * Same pattern as toMain, for DiscussIndex.
     */
    private void toDiscuss(View target) {
        switch (target.getId()) {
            case R.id.discuss:
                Intent discuss = new Intent();
                discuss.setClass(this, DiscussIndex.class);
                discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(discuss);
                break;
            case R.id.discuss_space:
                Intent discuss_space = new Intent();
                discuss_space.setClass(this, DiscussIndex.class);
                discuss_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(discuss_space);
                break;
            default:
                break;
        }
    }

    /**
     * Same pattern as toMain, for ForumIndex.
     */
    private void toForum(View target) {
        switch (target.getId()) {
            case R.id.forum_space:
                Intent forum_space = new Intent();
                forum_space.setClass(this, ForumIndex.class);
                forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(forum_space);
                break;
            case R.id.forum:
                Intent forum = new Intent();
                forum.setClass(this, ForumIndex.class);
                forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(forum);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // A club post has no entry in datas or the id lists, which ShowContent reads as board
        // articles; it opens in the club reader, as the home's club article tab opens it.
        if (type == 2) {
            // Position 0 is the pull header added in init, so list position n is item n - 1.
            ArticleBean post = articleClubList.get(position - 1);
            Bundle bundle = new Bundle();
            bundle.putString("boardId", post.getBoardId());
            bundle.putString("groupId", post.getGroupId());
            bundle.putString("articleId", post.getArticleId());
            bundle.putString("title", post.getTitle());
            bundle.putString("replyAndRead", post.getReplyAndReading());
            bundle.putString("boardName", post.getBoardName());
            bundle.putString("boardNameEn", post.getBoardNameEn());
            bundle.putInt("flag", 2);
            startActivity(new Intent(this, PostContentActivity.class).putExtras(bundle));
            return;
        }
        // ShowContent gets all three id lists plus the tapped index, so datas and the id lists
        // must stay index-aligned with the rows shown.
        Intent showContent = new Intent();
        showContent.putIntegerArrayListExtra("boardID", board_id);
        showContent.putIntegerArrayListExtra("groupID", group_id);
        showContent.putIntegerArrayListExtra("articleID", article_id);
        // Rows marked "huifu" in loadData (groupId differs from articleId) go with article_flag
        // true.
        if (datas.get(position - 1).get("identity").equals("huifu"))
            showContent.putExtra("article_flag", true);
        else
            showContent.putExtra("article_flag", false);
        showContent.putExtra("position", position - 1);
        showContent.putExtra("name", "我的文章");
        showContent.setClass(this, ShowContent.class);
        // Request code 3 brings the result back to onActivityResult.
        startActivityForResult(showContent, 3);
    }

    /**
     * Loads one page of board articles on the caller's thread. Each JSON row yields an
     * ArticleBean, its three numeric ids and a datas map holding the numbered title, board name,
     * post time and identity mark. It then derives pageTotal from countRow and posts 0, 2 or 1 as
     * getClubData does.
     */
    private void loadData(int Page) {
        newsGroup = new LinkedList<String>();
        // The page is read into new lists that replace the fields only once it has parsed, so
        // after a failed load the rows still shown keep their entries.
        List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
        ArrayList<ArticleBean> articleList = new ArrayList<ArticleBean>();
        try {
            ArrayList<Integer> board_id = new ArrayList<Integer>();
            ArrayList<Integer> group_id = new ArrayList<Integer>();
            ArrayList<Integer> article_id = new ArrayList<Integer>();

            // Page 2 asks for 100 rows starting at offset 100.
            JSONObject result = logicProxy.requestJiayeComm("0801",
                    (Page - 1) * 100, 100, 1);
            String dataString = result.getString("data");

            Log.e("---------------->", dataString);

            if (dataString == "null") {
                throw new WSError("NO DATA", WSError.NO_DATA);
            }
            jsonArrayGroup = new JSONArray(dataString);
            for (int i = 0; i < jsonArrayGroup.length(); i++) {
                ArticleBean articleB = new ArticleBean();
                HashMap<String, String> data = new HashMap<String, String>();
                JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
                articleB.setBoardId(jsonObject.optString("boardId"));
                articleB.setGroupId(jsonObject.optString("groupId"));
                articleB.setArticleId(jsonObject.optString("articleId"));
                articleB.setTitle(jsonObject.optString("title"));
                articleB.setBoardName(jsonObject.optString("cha_boardName"));
                articleB.setBoardNameEn(jsonObject.optString("boardName"));
                articleB.setPostTime(jsonObject.optString("postTime"));
                articleB.setBoardIconUrl(jsonObject.optString("boardicon"));
                articleB.setWriter(StaticString.appData.getUserName());
                articleB.setReplyAndReading(jsonObject.optString("reply") + "/"
                        + jsonObject.optString("readNum"));
                // getInt throws JSONException when an id is absent or not numeric, turning the
                // whole page into a PARSE error, whereas the optString calls above never throw.
                board_id.add(jsonObject.getInt("boardId"));
                group_id.add(jsonObject.getInt("groupId"));
                article_id.add(jsonObject.getInt("articleId"));
                String title = jsonObject.getString("title");
                // Numbers rows across pages from currentPage: on page 2 the first row (i = 0) gets
                // "101." before its title.
                title = ((currentPage - 1) * 100 + i + 1) + "." + title;
                String cha_boardName = jsonObject.getString("cha_boardName");
                String postTime = jsonObject.getString("postTime");
                newsGroup.add(title);
                data.put("title", title);
                data.put("cha_boardName", cha_boardName);
                data.put("postTime", postTime);
                Log.e("fdsgfsdgfdsgfsdgsf",
                        jsonObject.getInt("groupId") + ","
                                + jsonObject.getInt("articleId"));
                // A row whose groupId equals its articleId is marked "louzhu", any other "huifu";
                // onListItemClick reads the mark.
                if (jsonObject.getInt("groupId") == jsonObject
                        .getInt("articleId")) {
                    data.put("identity", "louzhu");
                } else {
                    data.put("identity", "huifu");
                }
                datas.add(data);
                articleList.add(articleB);
            }
            // A missing countRow throws before any field is replaced, so the rows shown keep their
            // entries.
            int articleTotal = result.getInt("countRow");

            // Rounds up: 250 rows give 250 % 100 = 50, so 250 / 100 + 1 = 3 pages; 200 rows give
            // exactly 2; 0 rows give 0.
            if (articleTotal % 100 == 0) {
                pageTotal = articleTotal / 100;
            } else {
                pageTotal = articleTotal / PAGE_SIZE + 1;
            }

            // An empty page is treated as WSError.NO_DATA. The handler then shows the tip and
            // puts currentPage back to its value before the move.
            if (newsGroup.size() == 0) {
                mWSError = new WSError("NO DATA", WSError.NO_DATA);
            } else {
                this.datas = datas;
                this.articleList = articleList;
                this.board_id = board_id;
                this.group_id = group_id;
                this.article_id = article_id;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), WSError.PARSE);
        } catch (ParseException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), WSError.PARSE);
        } catch (WSError e) {
            e.printStackTrace();
            mWSError = e;
        }

        if (mWSError == null) {
            if (isDownRefreshing)
                handler.sendEmptyMessage(2);
            else
                handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Body of every new Thread(this): loads currentPage of the tab named by type; both loaders end
     * by posting to handler.
     */
    @Override
    public void run() {
        if (type == 1) {
            loadData(currentPage);
        } else {
            getClubData(currentPage);
        }
    }

    /**
     * Created with the activity on the main thread, so its messages run there and may touch views.
     * Codes: 0 load done, 1 load failed, 2 pull refresh done, 4 delete asked for the row index in
     * obj, 8 delete failed, 9 delete succeeded.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Messages arriving after finish() change nothing.
            if (!isFinishing()) {
                switch (msg.what) {
                    case 0:
                        // Shows for example "3/5"; on the club tab pageTotal is still the board
                        // count.
                        showPage.setText(currentPage + "/" + pageTotal);
                        StaticString.closeDialog(progressDialog);
                        shownType = type;
                        // The first success builds the adapter over the list for type; later loads
                        // only swap its list.
                        if (myArticleAdapter == null) {
                            createAdapter();
                            setListAdapter(myArticleAdapter);
                        } else {
                            if (type == 1) {
                                myArticleAdapter.setData(articleList);
                                myArticleAdapter.notifyDataSetChanged();
                            } else if (type == 2) {
                                myArticleAdapter.setData(articleClubList);
                                myArticleAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 1:
                        StaticString.closeDialog(progressDialog);
                        // Undoes the failed paging move, so the counter matches the rows still
                        // shown.
                        currentPage = preCurrentPage;
                        // A failed tab switch leaves the other tab's rows, so that tab is selected
                        // again.
                        type = shownType;
                        taolunTV.setBackgroundColor(getResources().getColor(
                                type == 1 ? R.color.red : R.color.white));
                        clubTV.setBackgroundColor(getResources().getColor(
                                type == 1 ? R.color.white : R.color.red));
                        // A failed pull refresh must still hide the header and clear
                        // isDownRefreshing.
                        if (isDownRefreshing) {
                            onRefreshComplete();
                        }
                        Toast.makeText(MyArticle.this, mWSError.getTip(MyArticle.this), Toast.LENGTH_LONG)
                                .show();
                        // Cleared so the next load, which tests mWSError for null, is not taken as
                        // failed.
                        mWSError = null;
                        break;

                    // A pull refresh showed no progress dialog, so only the list and the header
                    // are updated.
                    case 2:
                        shownType = type;
                        if (myArticleAdapter == null) {
                            createAdapter();
                            setListAdapter(myArticleAdapter);
                        }
                        if (type == 1) {
                            myArticleAdapter.setData(articleList);
                            myArticleAdapter.notifyDataSetChanged();
                            onRefreshComplete();
                        } else {
                            myArticleAdapter.setData(articleClubList);
                            myArticleAdapter.notifyDataSetChanged();
                            onRefreshComplete();
                        }
                        break;

                    // obj holds the Integer index within the list shown; the row is kept in
                    // articleB for the confirm button.
                    case 4:
                        int j = (Integer) msg.obj;
                        articleB = (type == 1 ? articleList : articleClubList).get(j);
                        confirmDeleteDialog.show();
                        break;
                    // failedesc holds the server's exception_desc or the WSError message.
                    case 8:
                        progressDialog.dismiss();
                        deleteArticleDialog.setMessage(failedesc);
                        deleteArticleDialog.show();
                        break;
                    // Removes articleB from the shown list without reloading the page.
                    case 9:
                        progressDialog.dismiss();
                        ArrayList<ArticleBean> shownList = type == 1 ? articleList : articleClubList;
                        // On the board tab the row's entries in datas and the id lists go with it,
                        // so a later tap still opens the row tapped.
                        int removed = shownList.indexOf(articleB);
                        if (type == 1 && removed >= 0) {
                            datas.remove(removed);
                            board_id.remove(removed);
                            group_id.remove(removed);
                            article_id.remove(removed);
                        }
                        // ArrayList.remove and indexOf above both match by equals, so they find
                        // the same first entry.
                        shownList.remove(articleB);
                        myArticleAdapter.setData(shownList);
                        myArticleAdapter.notifyDataSetChanged();
                        break;
                }
                // Runs after every message, 4, 8 and 9 included, to refresh the paging buttons
                // from currentPage and pageTotal.
                pageButton.Button_select(currentPage, pageTotal, preView,
                        nextView, firstPage, lastPage);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Deletes one article by board and article id on its own thread: result "1" posts 9, any other
     * result stores exception_desc in failedesc and posts 8, and a WSError posts 8 with its
     * message.
     */
    protected void deleteArticle(final ArticleBean artB) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject result = logicProxy.deleteArticleById(artB.getBoardId(), artB.getArticleId());

                    result.optString("data");
                    Log.e("", "nicheng aa " + result.toString());

                    String resultcode = result.optString("result");
                    if ("1".equals(resultcode)) {
                        // 删除成功
                        handler.sendEmptyMessage(9);
                    } else {
                        // 删除失败
                        failedesc = result.optString("exception_desc");
                        handler.sendEmptyMessage(8);
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                    failedesc = e.getMessage();
                    handler.sendEmptyMessage(8);

                }
            }
        }).start();
    }

    /**
     * Builds the adapter over the current tab's list and gives it handler.
     */
    protected void createAdapter() {
        if (type == 1) {
            myArticleAdapter = new MyArticleAdapter(MyArticle.this, articleList,
                    handler);
        }
        else if (type == 2) {
            myArticleAdapter = new MyArticleAdapter(MyArticle.this,
                    articleClubList, handler);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 设置滚动到底部的响应事件
    public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
        this.onScrollEndListener = onScrollEndListener;
    }

    // 初始化相关工作
    private void init(Context context) {

        // Measures the pull header off-screen, hides it with a negative top padding equal to its
        // height, adds it above the rows and routes the list's touches to onTouchEvent.
        listView.setCacheColorHint(context.getResources().getColor(
                R.color.transparent));
        inflater = LayoutInflater.from(context);

        headView = (LinearLayout) inflater.inflate(R.layout.pulllistview_head,
                null);

        arrowImageView = (ImageView) headView
                .findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headView
                .findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView
                .findViewById(R.id.head_lastUpdatedTextView);

        // The header has no layout pass yet, so it is measured by hand to learn its height before
        // hiding.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        headContentWidth = headView.getMeasuredWidth();

        // Minus the height, for example -60 for a 60-pixel header, slides it fully above the list.
        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        headView.invalidate();

        Log.v("listview", "width:" + headContentWidth + " height:"
                + headContentHeight);

        // Added as a non-selectable header at position 0, which is why row clicks subtract one.
        listView.addHeaderView(headView, null, false);
        listView.setOnScrollListener(this);

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Feeds list touches to the pull state machine; when this returns false the list
                // still handles the touch itself.
                return onTouchEvent(event);
            }

        });

        // The arrow turns half a circle in 250 ms when the pull passes the release point and back
        // in 200 ms when it falls short again; setFillAfter keeps the end angle.
        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);

        // The header starts hidden and idle.
        state = DONE;

    }

    // 自动加载
    public void loading() {

        // Shows the refreshing header and marks a pull refresh as running but starts no load, so a
        // caller must run one and end it with onRefreshComplete.
        state = REFRESHING;
        changeHeaderViewByState();

        isDownRefreshing = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiableItem,
                         int visibleItemCount, int totalItemCount) {
        // Kept for onTouchEvent, which starts a pull only when this is 0.
        firstItemIndex = firstVisiableItem;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (onScrollEndListener != null) {
            if (isUpRefreshing || isDownRefreshing) {

            } else {
                // On a scroll-state change with the last row visible and no refresh running, the
                // scroll-end callback fires.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    startScrollEndRefresh();
                }
            }

        }

    }

    // 自动执行滚动到底部刷新
    public void startScrollEndRefresh() {
        // Set before the callback so a state change during it cannot fire a second call.
        isUpRefreshing = true;
        onScrollEndListener.onScrollEnd();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While a pull refresh runs the gesture is ignored, until onRefreshComplete clears the
        // flag.
        if (!isDownRefreshing) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // A pull counts only from a list already at its top; isRecored keeps the first
                    // y of the gesture.
                    if (firstItemIndex == 0 && !isRecored) {
                        isRecored = true;
                        startY = (int) event.getY();

                        Log.v(TAG, "在down时候记录当前位置‘");
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger decides the outcome: a partial pull hides the header, a
                    // pull past the release point starts a refresh, and a running refresh is left
                    // alone.
                    if (state != REFRESHING && state != LOADING) {
                        if (state == DONE) {

                        }
                        if (state == PULL_To_REFRESH) {
                            state = DONE;
                            changeHeaderViewByState();

                            Log.v(TAG, "由下拉刷新状态，到done状态");
                        }
                        if (state == RELEASE_To_REFRESH) {
                            state = REFRESHING;
                            changeHeaderViewByState();
                            onRefresh();

                            Log.v(TAG, "由松开刷新状态，到done状态");
                        }

                    }

                    // Reset for the next gesture.
                    isRecored = false;
                    isBack = false;

                    break;

                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();

                    // Also records the start when the list reaches the top mid-gesture, so a
                    // scroll that hits the top turns into a pull from there.
                    if (!isRecored && firstItemIndex == 0) {
                        Log.v(TAG, "在move时候记录下位置");
                        isRecored = true;
                        startY = tempY;
                    }

                    // The checks below run in order on the same event, so one move can pass
                    // through several states, for example DONE to PULL_To_REFRESH and then the
                    // padding update.
                    if (state != REFRESHING && isRecored && state != LOADING) {

                        // 可以松手去刷新了
                        if (state == RELEASE_To_REFRESH) {

                            // With RATIO 3 and a 60-pixel header the finger must travel 180 pixels
                            // for (tempY - startY) / RATIO to reach 60; a shorter but still
                            // downward pull falls back to PULL_To_REFRESH.
                            if ((tempY - startY) / RATIO < headContentHeight
                                    && (tempY - startY) > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();

                                Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
                            }
                            // 一下子推到顶了
                            else if (tempY - startY <= 0) {
                                state = DONE;
                                changeHeaderViewByState();

                                Log.v(TAG, "由松开刷新状态转变到done状态");
                            }
                        }
                        // 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态
                        if (state == PULL_To_REFRESH) {

                            // 下拉到可以进入RELEASE_TO_REFRESH的状态
                            if ((tempY - startY) / RATIO >= headContentHeight) {
                                // Marks the release state so the reverse arrow turn plays if the
                                // pull shrinks again.
                                state = RELEASE_To_REFRESH;
                                isBack = true;
                                changeHeaderViewByState();

                                Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
                            }
                            // 上推到顶了
                            else if (tempY - startY <= 0) {
                                state = DONE;
                                changeHeaderViewByState();

                                Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
                            }
                        }

                        // done状态下
                        if (state == DONE) {
                            // Any downward move from the recorded start begins a pull.
                            if (tempY - startY > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            }
                        }

                        // 更新headView的size
                        if (state == PULL_To_REFRESH) {
                            // The header shows in proportion to the pull: 90 pixels down gives -60
                            // + 90 / 3 = -30, half of a 60-pixel header.
                            headView.setPadding(0, -1 * headContentHeight
                                    + (tempY - startY) / RATIO, 0, 0);

                        }

                        // 更新headView的paddingTop
                        if (state == RELEASE_To_REFRESH) {
                            // Past the release point the padding turns positive: 240 pixels down
                            // gives 240 / 3 - 60 = 20 pixels of space above the header.
                            headView.setPadding(0, (tempY - startY) / RATIO
                                    - headContentHeight, 0, 0);
                        }

                    }

                    break;
            }
        }
        // The activity's own handling runs for every event, pull or not.
        return super.onTouchEvent(event);
    }

    // 当状态改变时候，调用该方法，以更新界面
    private void changeHeaderViewByState() {
        // Sets the header's arrow, spinner, tip text and padding for state; each state change must
        // be followed by this call.
        switch (state) {
            case RELEASE_To_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);

                arrowImageView.clearAnimation();
                // Clearing first restarts the forward half turn on each entry to the release
                // state.
                arrowImageView.startAnimation(animation);

                tipsTextview.setText("松开刷新");

                break;
            case PULL_To_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (isBack) {
                    // The reverse turn plays only on the way back from RELEASE_To_REFRESH; an
                    // entry from DONE just shows the arrow.
                    isBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(reverseAnimation);

                    tipsTextview.setText("下拉刷新");
                } else {
                    tipsTextview.setText("下拉刷新");
                }
                break;

            case REFRESHING:

                // Padding 0 shows the whole header while loading.
                headView.setPadding(0, 0, 0, 0);

                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextview.setText("正在刷新...");
                lastUpdatedTextView.setVisibility(View.VISIBLE);

                break;
            case DONE:
                // Hides the header 4 pixels beyond its height.
                headView.setPadding(0, -1 * headContentHeight - 4, 0, 0);

                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.goicon);
                tipsTextview.setText("下拉刷新");

                lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setOnRefreshListener(PullListView.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void onRefreshComplete() {
        // Ends a pull refresh whether the load succeeded or failed: the header hides and the
        // update time is stamped.
        state = DONE;
        lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
        changeHeaderViewByState();

        // Clearing the flag lets touches drive the header again and makes the next load post 0
        // instead of 2.
        isDownRefreshing = false;
    }

    private void onRefresh() {
        // Set before the thread starts, so the loader sees it and posts 2 rather than 0.
        isDownRefreshing = true;
        // Reloads the page currently shown, not page 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    loadData(currentPage);
                } else {
                    getClubData(currentPage);
                }
            }
        }).start();
    }

    // “估计”headView的width以及height
    private void measureView(View child) {
        // Measures a view with no parent layout yet; missing params default to full width and wrap
        // height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; wrap or match height is measured
        // unconstrained, so the view reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    // 用于滚动到底部自动刷新
    public interface OnScrollEndListener {
        /**
         * Called from startScrollEndRefresh when the list reaches its last row.
         */
        public void onScrollEnd();
    }

    /**
     * 为了判断滚动到底部
     */
    public void setUpRefreshing(boolean isUpRefreshing) {
        // Passing false after a scroll-end load lets the next reach of the last row fire again.
        this.isUpRefreshing = isUpRefreshing;
    }

    public boolean isDownRefreshing() {
        return isDownRefreshing;
    }

    public void setDownRefreshing(boolean isDownRefreshing) {
        // Clearing this without onRefreshComplete leaves the header in its refreshing look.
        this.isDownRefreshing = isDownRefreshing;
    }

}

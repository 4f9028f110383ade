/*
 * Shows the user's favourited discussion articles in a pull-to-refresh list, fetched from the
 * server one page of 100 at a time. Worker threads run loadData, which requests a page through
 * LogicProxy, keeps rows of type 1 that have an author, works out the page count, then queues the
 * rows onto the shown list through the handler and sends a message code that chooses how the
 * footer and adapter are updated. The adapter sends codes 4 and 5 back through the same handler to
 * delete or open a row; a confirmed delete cancels the favourite on a worker thread and answers
 * with code 9 or 8. The paging flags and the currentPage/preCurrentPage pair are shared by the
 * list listeners, the worker threads and the handler, and a failed load restores currentPage. A
 * receiver registered in onCreate and removed in onDestroy either finishes the host activity or
 * starts a refresh.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.jiaye.MyArticlezAdapter;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitMycollectionTaolunFragment extends Fragment implements PullListView.OnRefreshListener,
        PullListView.OnScrollEndListener {
    // 讨论Fragment
    private View rootView;
    // 服务器交互操作逻辑代码
    private LogicProxy logicProxy = new LogicProxy();
    /**
     * Holds the array parsed from the latest successful response; it is only read inside loadData.
     */
    private JSONArray jsonArrayGroup = null;
    /**
     * Error written by worker threads; in loadData a non-null value after the try picks the error
     * branch, code 7 reads it for its toast, and codes 1, 7 and 8 clear it.
     */
    private WSError mWSError = null;

    private PullListView list;
    private MyArticlezAdapter myArticleAdapter = null;
    /**
     * The rows currently shown. It is filled on the main thread with rows parsed by worker threads
     * and read by the adapter on the main thread.
     */
    private ArrayList<ArticleBean> articleListTaolun;
    /**
     * Rows kept from the latest loadData call; each call starts it as a new empty list before
     * parsing.
     */
    private ArrayList<ArticleBean> articleListTaolunMore;

    /**
     * Set by onRefresh and cleared by codes 1, 2 and 7; while set, onScrollEnd does nothing and a
     * successful load replaces the rows.
     */
    private boolean isDownRefreshing = false;
    /**
     * Set by onScrollEnd and cleared by codes 1, 3 and 7; while set, further scroll-ends are
     * ignored and a failed load leaves the shown rows as they are.
     */
    private boolean isLoadMore;
    private ProgressDialog progressDialog = null;
    /**
     * Row last picked by code 4 or 5; the delete confirmation reads it when the user presses OK.
     */
    private ArticleBean articleB;
    private boolean isloginagain = false;
    /**
     * Set true in onResume and in code 0; goToLogin passes false to myStartActivity once it is
     * true and true before that.
     */
    private boolean isok = false;

    /**
     * Number of pages reported by the server, computed in loadData; -1 until a response with
     * countRow has been parsed.
     */
    private int pageTotal = -1;
    private static final int PAGE_SIZE = 100;
    /**
     * One-based page being requested; preCurrentPage keeps the value it had before onScrollEnd or
     * onRefresh changed it, so codes 1 and 7 can put it back.
     */
    private int currentPage = 1;
    private int preCurrentPage = 1;
    /**
     * Title for the code 8 dialog; deleteArticleCollection writes it on its worker thread before
     * sending the message.
     */
    private String failDesc = "fail";
    private boolean isEnd;

    private MyBroadcastReciver reciver;

    /**
     * Opens JiaYeActivity with extra fanhui 105, the same value MyBroadcastReciver checks for when
     * a broadcast comes back.
     */
    protected void goToLogin() {
        Intent i = new Intent();
        i.setClass(getActivity(), JiaYeActivity.class);
        i.putExtra("postcontent", 12345);
        i.putExtra("fanhui", 105);
        isloginagain = true;
        if (isok) {
            StaticString.myStartActivity(i, getActivity(), false);
        } else {
            StaticString.myStartActivity(i, getActivity(), true);
        }

    }

    /**
     * Thread of the first page load, started from onCreateView.
     */
    private Thread getTopArticleThread = null;

    protected void createAdapter() {
        // The adapter is given the handler so that its requests arrive as codes 4 and 5 in
        // handleMessage.
        myArticleAdapter = new MyArticlezAdapter(getActivity(), articleListTaolun, handler);
    }

    /**
     * Queues the list change on the handler instead of touching articleListTaolun from the worker.
     * A post followed by a sendEmptyMessage from the same thread, both without delay, run in that
     * order, so the rows are in place before the case that refreshes the adapter runs. With
     * replace false the rows are appended, so page 2's rows follow page 1's.
     */
    private void postRows(final ArrayList<ArticleBean> rows, final boolean replace) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (replace) {
                    articleListTaolun.clear();
                }
                articleListTaolun.addAll(rows);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One dialog is made here and reused for every delete; code 9 or 8 closes it.
        progressDialog = new ProgressDialog(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered on the host activity for this action and unregistered in
        // onDestroy, so both calls must stay paired.
        intentFilter.addAction("cn.abel.action.broadcast");

        reciver = new MyBroadcastReciver();
        getActivity().registerReceiver(reciver, intentFilter);
    }

    @Override
    public void onResume() {
        // Login is checked again each time the fragment resumes, and isok then changes the flag
        // goToLogin passes on.
        AppApplication.isLogin(getActivity());
        isok = true;
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the view is asked for again, the cached view is returned and no second first-page
        // load is started.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
        list = (PullListView) rootView.findViewById(R.id.listview_yimin);

        list.setFadingEdgeLength(0);
        list.setOnRefreshListener(this);
        list.setOnScrollEndListener(this);

        // The list must exist before the load thread starts, since the rows it queues are added to
        // this list.
        articleListTaolun = new ArrayList<ArticleBean>();
        // First load of page 1 with both paging flags false, so it ends with code 0 on success or
        // code 1 on failure.
        getTopArticleThread = new Thread(new getTopArticleRunnable());
        getTopArticleThread.start();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void deleteArticleCollection(ArticleBean article) {
        JSONObject jo = null;
        try {
            // Operation "1004" with the row's favId; a result of "1" sends code 9 carrying the
            // same article, anything else stores exception_desc in failDesc and sends code 8.
            jo = logicProxy.cancleCollection("1004",
                    article.getFavId());
            if ("1".equals(jo.optString("result"))) {
                failDesc = "取消收藏成功";
                handler.sendMessage(handler.obtainMessage(9, article));
            } else {
                failDesc = jo.optString("exception_desc");
                handler.sendEmptyMessage(8);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), WSError.PARSE);
            failDesc = mWSError.getMessage();
            handler.sendEmptyMessage(8);
        } catch (WSError e) {
            e.printStackTrace();
            mWSError = e;
            failDesc = mWSError.getMessage();
            handler.sendEmptyMessage(8);
        }
    }

    private void deleteThisArticle() {
        AppApplication.isLogin(getActivity());
        progressDialog.show();
        // The row is copied into a final local before the thread starts, so a later tap that
        // changes articleB does not change which favourite is cancelled.
        final ArticleBean article = articleB;
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteArticleCollection(article);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(reciver);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 first page loaded, 1 load failed, 2 refresh loaded, 3 next page loaded, 4
            // delete asked, 5 open asked, 7 server result "100", 8 cancel failed, 9 cancel
            // succeeded.
            switch (msg.what) {
                case 0:// 成功
                    // The end footer is shown once loadData has found the last page, otherwise the
                    // normal loading footer.
                    if (isEnd) {
                        list.addEndFoot();
                    } else
                        list.addFoot();

                    // The adapter is created on the first load result; later results only swap its
                    // data.
                    if (myArticleAdapter == null) {
                        createAdapter();
                        list.setAdapter(myArticleAdapter);
                    } else {
                        myArticleAdapter.setData(articleListTaolun);
                        myArticleAdapter.notifyDataSetChanged();
                    }
                    isok = true;
                    list.footerLoadfinished();
                    list.addFoot();
                    break;
                case 1:// 错误
                    // Undoes the page advance made by onScrollEnd or onRefresh, so the next
                    // scroll-end asks for the same page again.
                    currentPage = preCurrentPage;
                    // Even a failed first load gets an adapter, over the empty or partial list,
                    // and the end footer.
                    if (myArticleAdapter == null) {
                        createAdapter();
                        list.setAdapter(myArticleAdapter);
                        list.addEndFoot();
                    } else {
                        myArticleAdapter.setData(articleListTaolun);
                        myArticleAdapter.notifyDataSetChanged();
                    }
                    // Only a pull-down refresh has a header spinner to close.
                    if (isDownRefreshing) {
                        list.onRefreshComplete();
                    }
                    isDownRefreshing = false;
                    isLoadMore = false;
                    StaticString.closeDialog(progressDialog);
                    mWSError = null;
                    break;
                case 3:// 更多加载
                    // On the last page the loading footer is swapped for the end footer, so no
                    // further footer load is offered.
                    if (isEnd) {
                        list.addEndFoot();
                        list.removeFoot();
                    }

                    // Code 3 uses the adapter made earlier by code 0 or 1.
                    myArticleAdapter.setData(articleListTaolun);
                    myArticleAdapter.notifyDataSetChanged();
                    list.onUpRefreshComplete();
                    list.footerLoadfinished();
                    list.addFoot();
                    isLoadMore = false;
                    break;
                case 2:// 下拉刷新
                    // After a refresh the footer is reset both ways, because the refresh may have
                    // moved from the last page back to one with more pages.
                    if (isEnd) {
                        list.removeFoot();
                        list.addEndFoot();
                    } else {
                        list.removeEndFoot();
                        list.addFoot();
                    }
                    myArticleAdapter.setData(articleListTaolun);
                    myArticleAdapter.notifyDataSetChanged();
                    list.onRefreshComplete();
                    isDownRefreshing = false;
                    break;
                case 4:// 删除
                    // msg.obj carries the row position from the adapter. The row is kept in
                    // articleB for the confirm button; message 9 brings back the entry it sent.
                    int position = (Integer) msg.obj;
                    articleB = articleListTaolun.get(position);
                    new AlertDialog.Builder(getActivity()).setIcon(R.drawable.title)
                            .setTitle("确定要删除该收藏吗？")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    deleteThisArticle();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
                case 5:// 打开文章
                    int position1 = (Integer) msg.obj;
                    articleB = articleListTaolun.get(position1);
                    // A row whose group and article ids are both "-1" is treated as a deleted
                    // article and only shows a notice.
                    if ("-1".equals(articleB.getGroupId()) && "-1".equals(articleB.getArticleId())) {
                        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.title).setTitle("这篇文章不存在")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        AppApplication.isLogin(getActivity());
                        Intent i = new Intent();
                        i.setClass(getActivity(), PostContentActivity.class);
                        Bundle bundle = new Bundle();
                        // The row's fields and flag 1 are handed to PostContentActivity in the
                        // intent's bundle.
                        bundle.putString("boardId", articleB.getBoardId());
                        bundle.putString("groupId", articleB.getGroupId());
                        bundle.putString("title", articleB.getTitle());
                        bundle.putString("replyAndRead", articleB.getReplyAndReading());
                        bundle.putString("boardName", articleB.getBoardName());
                        bundle.putString("articleId", articleB.getArticleId());
                        bundle.putInt("flag", 1);
                        i.putExtras(bundle);
                        StaticString.myStartActivity(i, getActivity(), false);
                    }
                    break;
                case 7:
                    // Reached when the server answers "100"; it ends any refresh or load-more and
                    // restores the page like code 1, but shows mWSError's tip as a toast instead.
                    if (myArticleAdapter == null) {
                        createAdapter();
                        list.setAdapter(myArticleAdapter);
                    }
                    list.onRefreshComplete();
                    isDownRefreshing = false;
                    currentPage = preCurrentPage;
                    isLoadMore = false;
                    Toast.makeText(getActivity(), mWSError.getTip(getActivity()), Toast.LENGTH_SHORT).show();
                    mWSError = null;
                    break;
                case 9:
                    // The dialog shown by deleteThisArticle is closed before the list is updated.
                    StaticString.closeDialog(progressDialog);
                    // Removal is by object reference to the entry whose cancel was sent, not by
                    // position.
                    articleListTaolun.remove(msg.obj);
                    // The adapter is given the list again after the removal so it redraws without
                    // the cancelled row.
                    myArticleAdapter.setData(articleListTaolun);
                    myArticleAdapter.notifyDataSetChanged();
                    break;
                case 8:
                    StaticString.closeDialog(progressDialog);
                    mWSError = null;
                    // Shows failDesc, which holds the server's exception_desc or the message of
                    // the caught error.
                    new AlertDialog.Builder(getActivity()).setIcon(R.drawable.title).setTitle(failDesc)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    break;
            }
        }
    };

    class getTopArticleRunnable implements Runnable {
        @Override
        public void run() {
            // The first load always asks for page 1, whatever currentPage holds.
            loadData(1);
        }
    }

    /** Loads currentPage on a new thread; loadData reports to the handler. */
    private void loadCurrentPage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // currentPage is read when the thread runs, after onScrollEnd or onRefresh has
                // already set it.
                loadData(currentPage);
            }
        }).start();
    }

    private void loadData(final int pageNum) {
        articleListTaolunMore = new ArrayList<ArticleBean>();
        try {
            // Requests operation "1003" for the current user with an offset and a count: page 3
            // gives offset (3 - 1) * 100 = 200 and count 100.
            JSONObject jo = logicProxy.getConllectionData("1003",
                    StaticString.appData.getUserName(), "1", (pageNum - 1) * PAGE_SIZE + "", PAGE_SIZE + "");
            // Result "100" leads to code 7 and any other result than "1" to code 1; both return
            // before any rows are queued.
            if ("100".equals(jo.optString("result"))) {
                mWSError = new WSError(jo.optString("exception_desc"), WSError.PARSE);
                handler.sendEmptyMessage(7);
                return;
            } else if (!"1".equals(jo.optString("result"))) {
                mWSError = new WSError(jo.optString("exception_desc"), WSError.PARSE);
                handler.sendEmptyMessage(1);
                return;
            } else {
                String dataString = jo.getString("data");
                Log.e("---------------->", dataString);
                if (dataString == "null") {
                    throw new WSError("NO DATA", WSError.NO_DATA);
                } else {
                    jsonArrayGroup = new JSONArray(dataString);
                    for (int i = 0; i < jsonArrayGroup.length(); i++) {
                        ArticleBean articleB = new ArticleBean();
                        JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
                        articleB.setBoardId(jsonObject.optString("boardId"));
                        articleB.setGroupId(jsonObject.optString("groupid"));
                        articleB.setArticleId(jsonObject.optString("articleId"));
                        articleB.setTitle(jsonObject.optString("title"));
                        articleB.setComeFrom(jsonObject.optString("source"));
                        articleB.setBoardName(jsonObject.optString("boardEnName"));
                        articleB.setBoardNameEn(jsonObject.optString("boardName"));
                        articleB.setPostTime(jsonObject.optString("posttime"));
                        articleB.setBoardIconUrl(jsonObject.optString("boardicon"));
                        articleB.setWriter(jsonObject.optString("author"));
                        articleB.setFavId(jsonObject.optString("favId"));
                        articleB.setReplyAndReading(jsonObject.optString("total_reply") + "/"
                                + jsonObject.optString("read_num"));
                        // Only rows of type 1 with a non-empty author are kept, so a page can show
                        // fewer than 100 rows.
                        if (jsonObject.optInt("type") == 1) {
                            if (!TextUtils.isEmpty(jsonObject.optString("author"))) {
                                articleListTaolunMore.add(articleB);
                            }
                        }
                    }
                    Log.e("---aaaaa---", "aaa" + articleListTaolunMore.size());
                    String datapageinfo = jo.getString("countRow");
                    // pageTotal is countRow divided by PAGE_SIZE, rounded up: 250 gives 2
                    // remainder 50, so 3 pages, while 200 gives exactly 2.
                    int total = Integer.parseInt(datapageinfo);
                    if (total % PAGE_SIZE == 0) {
                        pageTotal = total / PAGE_SIZE;
                    } else {
                        pageTotal = total / PAGE_SIZE + 1;
                    }
                    // isEnd compares with the currentPage field, not pageNum; with pageTotal 3 and
                    // currentPage 3 it becomes true and onScrollEnd stops asking for pages.
                    if (pageTotal == currentPage) {
                        isEnd = true;
                    } else {
                        isEnd = false;
                    }
                    // A page with no kept rows is reported as NO_DATA and takes the error path,
                    // which sends code 1.
                    if (articleListTaolunMore.size() == 0) {
                        throw new WSError("没有数据", WSError.NO_DATA);
                    }
                }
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
        // Success paths: a refresh replaces the rows and sends code 2, a load-more appends and
        // sends code 3, and any other load appends and sends code 0.
        if (mWSError == null) {
            Log.e("msg", "isDownRefreshing --->" + isDownRefreshing);
            if (isDownRefreshing) {
                Log.e("msg", "articleListTaolunMore" + articleListTaolunMore.size());
                postRows(articleListTaolunMore, true);
                handler.sendEmptyMessage(2);
            } else {
                if (isLoadMore) {
                    postRows(articleListTaolunMore, false);
                    handler.sendEmptyMessage(3);
                } else {
                    postRows(articleListTaolunMore, false);
                    handler.sendEmptyMessage(0);
                }
            }
        } else {
            // On error, except during load-more, the shown list is replaced by whatever this call
            // parsed before failing, which may be nothing.
            if (!isLoadMore) {
                postRows(articleListTaolunMore, true);
            }
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onScrollEnd() {
        // Nothing starts while a refresh or load-more is running or after the last page has been
        // reached.
        if (isDownRefreshing || isEnd || isLoadMore) {
            return;
        }
        isLoadMore = true;
        // The page is advanced before the load starts; codes 1 and 7 restore preCurrentPage if it
        // fails.
        preCurrentPage = currentPage;
        currentPage += 1;
        // If the list is already loading at the bottom the page is fetched now; otherwise the
        // footer's click listener set below fetches it when tapped.
        if (list.isBottomLoading) {
            loadCurrentPage();
        }
        list.footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "click", Toast.LENGTH_SHORT);
                list.footerIsLoading();
                loadCurrentPage();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh starts again from page 1 and keeps the old page for codes 1 and 7 to restore;
        // isDownRefreshing makes loadData replace the rows and send code 2.
        preCurrentPage = currentPage;
        currentPage = 1;
        isDownRefreshing = true;
        loadCurrentPage();

    }

    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.abel.action.broadcast")) {
                int fanhui = intent.getIntExtra("fanhui", 0);
                int loggedIn = intent.getIntExtra("aaaa", 0);
                // Only broadcasts with fanhui 105, the value goToLogin sends, are handled: an
                // "aaaa" extra of 0 or no such extra finishes the host activity, and any other
                // value reloads from page 1.
                if (fanhui == 105) {
                    if (loggedIn == 0) {
                        Log.e("", "resultcode fanhui" + fanhui);
                        getActivity().finish();
                    } else {
                        onRefresh();
                    }
                }
                Log.e("", "resultcode " + fanhui);
            }

        }

    }
}

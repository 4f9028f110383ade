/*
 * Loads a paged list of discussion articles for one board on worker threads and shows them in a
 * pull-to-refresh list, and opens an article or its writer's profile when the adapter posts a tap.
 * Loads start in four places: the first load in onCreateView, a pull refresh, a refresh in
 * onResume after thirty minutes, and reaching the end of the list. loadData fills a fresh list,
 * works out the page count and end flag, then posts a message to handler, which runs on the main
 * thread. handler replaces or appends to articleListYimin, sets the footer and adapter, and clears
 * the busy flags. isDownRefreshing and isLoadMore stop a second load from starting while one is
 * running, and preCurrentPage lets a failed load put currentPage back.
 */
package com.talmeria.main.zmit2.yimin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitYiminTaolunGoHomeFragment extends Fragment implements
        PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
    private ArticleBean articleB;
    /**
     * The list the adapter shows; it is changed only inside handler, on the main thread.
     */
    private ArrayList<ArticleBean> articleListYimin;
    /**
     * Made new on each load and handed to handler as msg.obj, so a worker thread never touches the
     * shown list.
     */
    private ArrayList<ArticleBean> articleListYiminMore;
    private LogicProxy logicProxy = new LogicProxy();
    private JSONArray jsonArrayGroup = null;
    /**
     * Set by a failed load and read by loadData as the success test, so handler's error case must
     * reset it to null or every later load would report failure.
     */
    private WSError mWSError = null;

    private PullListView list;
    private ZmitYiminTaolunArticleAdapter myArticleAdapter = null;
    private Thread getTopArticleThread = null;
    private ProgressDialog progressDialog = null;
    private long nowTime;
    private long loadAgainTime;
    /**
     * Also sets the start index sent to the server: page n starts at (n - 1) * 20 + 1, so page 3
     * starts at 41.
     */
    private static final int PAGE_SIZE = 20;// 每页20个主题帖
    private boolean isDownRefreshing = false;
    /**
     * Stays -1 until the first successful load sets it from articleCount.
     */
    private int pageTotal = -1;
    private int currentPage = 1;
    /**
     * Page saved before a refresh or load-more, so the error case can restore currentPage.
     */
    private int preCurrentPage = 1;
    private boolean isEnd = false;
    private boolean isLoadMore = false;
    /**
     * False until the first onResume, so the resume that follows the first load in onCreateView
     * does not load a second time.
     */
    private boolean loadAgain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the activity's context, so it needs the fragment to be attached already.
        progressDialog = new ProgressDialog(getActivity());
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
        list = (PullListView) v.findViewById(R.id.listview_yimin);
        list.setFadingEdgeLength(0);
        list.setOnRefreshListener(this);
        list.setOnScrollEndListener(this);
        articleListYimin = new ArrayList<ArticleBean>();
        getTopArticleThread = new Thread(new getTopArticleRunnable());
        getTopArticleThread.start();
        // Starts the thirty-minute reload clock in onResume from the first load.
        loadAgainTime = System.currentTimeMillis();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    class getTopArticleRunnable implements Runnable {
        @Override
        public void run() {
            loadData(1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * synchronized so that two loads on worker threads run one after the other and do not share
     * articleListYiminMore or jsonArrayGroup. The request asks for PAGE_SIZE rows from the start
     * index of pageNum and also passes currentPage. For a refresh pageNum is 1. For a load-more,
     * pageNum is the same value as currentPage.
     */
    private synchronized void loadData(int pageNum) {
        articleListYiminMore = new ArrayList<ArticleBean>();
        try {
            JSONObject result = logicProxy.getYiminBoardAticleList("239",
                    PAGE_SIZE, (pageNum - 1) * PAGE_SIZE + 1, currentPage);
            String dataString = result.getString("data");
            Log.e("---------------->", dataString);
            // The server can send the literal text "null" as data. This becomes
            // WSError.NO_DATA, so it takes the error path like a parse failure.
            if ("null".equals(dataString)) {
                throw new WSError("NO DATA", WSError.NO_DATA);
            }
            jsonArrayGroup = new JSONArray(dataString);

            for (int i = 0; i < jsonArrayGroup.length(); i++) {
                ArticleBean articleB = new ArticleBean();
                JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
                if ("1".equals(jsonObject.optString("attflag"))) {
                    articleB.setHasImage(true);
                } else {
                    articleB.setHasImage(false);
                }
                if ("1".equals(jsonObject.optString("stick"))) {
                    articleB.setSticked(true);
                } else {
                    articleB.setSticked(false);
                }
                articleB.setArticleType(jsonObject.optString("flagtype"));
                articleB.setWriterImg(jsonObject.optString("headimgURL"));
                articleB.setBoardId(jsonObject.optString("boardID"));
                articleB.setGroupId(jsonObject.optString("groupID"));
                articleB.setArticleId(jsonObject.optString("articleID"));
                articleB.setTitle(jsonObject.optString("title"));
                articleB.setBoardName(jsonObject.optString("BoardsName"));
                articleB.setBoardNameEn(jsonObject.optString("BoardsEngName"));
                articleB.setPostTime(jsonObject.optString("postTime"));
                articleB.setBoardIconUrl(jsonObject.optString("boardicon"));
                articleB.setPicName(jsonObject.optString("picname"));
                articleB.setWriter(jsonObject.optString("author"));
                articleB.setReplyAndReading(jsonObject.optString("replyNum")
                        + "/" + jsonObject.optString("readnum"));
                articleListYiminMore.add(articleB);
            }
            // Rounds up to whole pages: 45 articles give 2 full pages plus 5 left over, so
            // pageTotal is 3; 40 articles give exactly 2.
            int articlecount = result.optInt("articleCount");
            if (articlecount % PAGE_SIZE == 0) {
                pageTotal = articlecount / PAGE_SIZE;
            } else {
                pageTotal = articlecount / PAGE_SIZE + 1;
            }
            // isEnd is true only when the page just loaded is the last. With 0 articles pageTotal
            // is 0 and page 1 is not equal to it, so isEnd stays false.
            if (currentPage == pageTotal) {
                isEnd = true;
            } else {
                isEnd = false;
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
            // A pull refresh or a first load replaces the list. A further page appends to it.
            if (isDownRefreshing) {
                handler.obtainMessage(2, articleListYiminMore).sendToTarget();
            } else {
                if (isLoadMore) {
                    handler.obtainMessage(3, articleListYiminMore).sendToTarget();
                } else {
                    handler.obtainMessage(0, articleListYiminMore).sendToTarget();
                }
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Made with no Looper argument while the fragment is built, so it runs on the main thread;
     * loadData posts to it from worker threads. Its codes: 0 first load, 1 error, 2 refresh done,
     * 3 load-more done, 5 open article, 6 open writer profile.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    articleListYimin.clear();
                    articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
                    if (isEnd) {
                        // Footer shows "no more" on the last page, otherwise the load-more footer.
                        list.addEndFoot();
                    } else {
                        list.addFoot();
                    }
                    // The adapter is built on the first successful load or refresh, then reused.
                    showList();
                    break;
                // Puts the footer back to match the last known isEnd, rolls a failed refresh or
                // load-more back to the page it left, and clears both busy flags so the user can
                // try again.
                case 1:
                    if (isEnd) {
                        list.removeFoot();
                        list.addEndFoot();
                    } else {
                        list.removeEndFoot();
                        list.addFoot();
                    }
                    if (isDownRefreshing || isLoadMore) {
                        currentPage = preCurrentPage;
                    }
                    if (isDownRefreshing) {
                        list.onRefreshComplete();
                    }
                    isDownRefreshing = false;
                    isLoadMore = false;
                    StaticString.closeDialog(progressDialog);
                    // getActivity() is null once the fragment is detached, so the toast is skipped
                    // then.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),
                                mWSError.getTip(getActivity()), Toast.LENGTH_LONG)
                                .show();
                    }
                    mWSError = null;
                    break;
                // Sent by the adapter with the row position as an Integer; the position indexes
                // articleListYimin, so it must match the list the adapter was last given.
                case 6:
                    int position = (Integer) msg.obj;
                    articleB = articleListYimin.get(position);
                    Intent userinfo = new Intent();
                    userinfo.setClass(getActivity(), FriendsInfoActivity.class);
                    userinfo.putExtra("userName",
                            articleB.getWriter());
                    userinfo.putExtra("userIconUrl",
                            articleB.getWriterImg());
                    userinfo.putExtra("num_userid", "x");
                    StaticString.myStartActivity(userinfo, getActivity(), false);
                    break;

                // Also posted by the adapter with a row position; the article's ids, title and
                // counts go to the post screen in a Bundle.
                case 5:
                    int p = (Integer) msg.obj;
                    articleB = articleListYimin.get(p);
                    Intent i = new Intent();
                    i.setClass(getActivity(), PostContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("boardId",
                            articleB.getBoardId());
                    bundle.putString("groupId",
                            articleB.getGroupId());
                    bundle.putString("title",
                            articleB.getTitle());
                    bundle.putString("replyAndRead",
                            articleB.getReplyAndReading());
                    bundle.putString("boardName",
                            articleB.getBoardName());
                    bundle.putString("articleId",
                            articleB.getArticleId());
                    bundle.putInt("flag", 1);
                    i.putExtras(bundle);
                    StaticString.myStartActivity(i, getActivity(), false);
                    break;

                // A successful pull refresh: page 1 replaces everything shown, and the pull header
                // is closed.
                case 2:
                    if (isEnd) {
                        list.removeFoot();
                        list.addEndFoot();
                    } else {
                        list.removeEndFoot();
                        list.addFoot();
                    }
                    list.onRefreshComplete();
                    articleListYimin.clear();
                    articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
                    showList();
                    isDownRefreshing = false;
                    break;
                // A successful load-more appends page currentPage to the rows already shown. The
                // adapter already exists here, because load-more needs a list on screen first.
                case 3:
                    if (isEnd) {
                        list.addEndFoot();
                        list.removeFoot();
                    } else {
                        list.removeEndFoot();
                        list.addFoot();
                    }
                    list.onUpRefreshComplete();
                    articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
                    myArticleAdapter.setData(articleListYimin);
                    myArticleAdapter.notifyDataSetChanged();
                    isLoadMore = false;
                    break;
            }
        }
    };

    protected void createAdapter() {
        // Gets handler so that row taps come back as messages 5 and 6.
        myArticleAdapter = new ZmitYiminTaolunArticleAdapter(getActivity(),
                articleListYimin, handler);
    }

    /** Makes the adapter on the first shown page, and refreshes it on later ones. */
    private void showList() {
        if (myArticleAdapter == null) {
            createAdapter();
            list.setAdapter(myArticleAdapter);
        } else {
            myArticleAdapter.setData(articleListYimin);
            myArticleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when the list is scrolled to its end. The guard allows only one load at a time and none
     * once the last page is shown. The worker reads currentPage when it runs, after the increment,
     * so it loads the next page.
     */
    @Override
    public void onScrollEnd() {
        if (!isDownRefreshing && !isEnd && !isLoadMore) {
            isLoadMore = true;
            list.addFoot();
            preCurrentPage = currentPage;
            currentPage++;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadData(currentPage);
                }
            }).start();
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while any load is running. Otherwise it remembers the current page for rollback
        // and starts again from page 1.
        if (!isLoadMore && !isDownRefreshing) {
            preCurrentPage = currentPage;
            currentPage = 1;
            reFresh();
        }
    }

    /**
     * Callers must reset currentPage to 1 first, because loadData compares currentPage with
     * pageTotal to set isEnd.
     */
    private void reFresh() {
        isDownRefreshing = true;
        Log.e("---------------->", "cccccccccccccc");
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData(1);
            }
        }).start();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (loadAgain) {
            nowTime = System.currentTimeMillis();
            // Reloads only when more than 30 * 60 * 1000 = 1,800,000 ms (thirty minutes) have
            // passed since the last reload and no load is running. list.loading() shows the
            // refresh header before the load starts.
            if (nowTime - loadAgainTime > 30 * 60 * 1000 && !isLoadMore && !isDownRefreshing) {
                list.loading();
                preCurrentPage = currentPage;
                currentPage = 1;
                reFresh();
                loadAgainTime = nowTime;
            }
        }
        loadAgain = true;
    }

}

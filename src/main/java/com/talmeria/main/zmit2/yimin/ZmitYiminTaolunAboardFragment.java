/*
 * Shows a paged list of discussion-board articles in a pull-to-refresh list, and opens an article
 * or its writer's profile when asked. onCreateView starts a first load of page 1 on a background
 * thread, and onRefresh, onScrollEnd and onResume start later loads the same way. Each load runs
 * through the synchronized loadData, which fetches and parses one page, sets the paging state and
 * then posts a message to the handler. List and footer changes therefore happen on the main
 * thread. The flags isDownRefreshing and isLoadMore keep a refresh and a load-more from starting
 * together, and currentPage is rolled back when a load fails.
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

// 用于展示讨论区文章
public class ZmitYiminTaolunAboardFragment extends Fragment implements PullListView.OnRefreshListener, PullListView.OnScrollEndListener {

    private PullListView list;

    private LogicProxy logicProxy = new LogicProxy();
    private JSONArray jsonArrayGroup = null;

    private WSError mWSError = null;

    private ZmitYiminTaolunArticleAdapter myArticleAdapter = null;

    private Thread getTopArticleThread = null;

    /**
     * Articles shown by the adapter; this list is only changed inside the handler, on the main
     * thread.
     */
    private ArrayList<ArticleBean> articleListYimin;
    /**
     * A fresh batch made by each loadData call and passed to the handler as msg.obj, so a running
     * load never writes into the shown list.
     */
    private ArrayList<ArticleBean> articleListYiminMore;

    private ArticleBean articleB;

    private ProgressDialog progressDialog = null;

    private static final int PAGE_SIZE = 20;
    private boolean isDownRefreshing = false;
    /**
     * Stays -1 until the first successful load sets it from articleCount.
     */
    private int pageTotal = -1;
    private int currentPage = 1;
    /**
     * Page number saved before a refresh or load-more changes currentPage, so message 1 can put it
     * back.
     */
    private int preCurrentPage = 1;

    /**
     * True when currentPage equals the page count; it picks the end footer and blocks further
     * load-more requests.
     */
    private boolean isEnd = false;
    private boolean isLoadMore = false;

    /**
     * loadAgainTime is set when the view is first built and again after each automatic refresh in
     * onResume; manual refreshes do not move it.
     */
    private long nowTime, loadAgainTime;
    /**
     * Stays false through the first onResume, so the load started in onCreateView is not followed
     * by a second one.
     */
    private boolean isReturn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Within this class the dialog is only closed, in message 1, through
        // StaticString.closeDialog.
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
        list = (PullListView) v.findViewById(R.id.listview_yimin);
        list.setFadingEdgeLength(0);
        list.setOnRefreshListener(this);
        list.setOnScrollEndListener(this);
        articleListYimin = new ArrayList<ArticleBean>();

        // The first load runs off the main thread; with both flags false, its result arrives as
        // message 0.
        getTopArticleThread = new Thread(new getTopArticleRunnable());
        getTopArticleThread.start();
        loadAgainTime = System.currentTimeMillis();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void createAdapter() {
        // The adapter is given the handler, so it can post messages to this fragment, such as the
        // position messages 5 and 6.
        myArticleAdapter = new ZmitYiminTaolunArticleAdapter(getActivity(), articleListYimin, handler);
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

    class getTopArticleRunnable implements Runnable {
        @Override
        public void run() {
            loadData(1);
        }
    }

    /**
     * synchronized keeps two loads from overlapping on the shared fields (jsonArrayGroup,
     * pageTotal, isEnd, mWSError); a second thread waits until the first one finishes.
     */
    private synchronized void loadData(int pageNum) {
        articleListYiminMore = new ArrayList<ArticleBean>();
        JSONObject result;
        try {
            // The start index is 1-based, so page 3 with PAGE_SIZE 20 asks for articles 41 to 60;
            // currentPage is sent as well, and it is currentPage, not pageNum, that the end check
            // below compares.
            result = logicProxy.getYiminBoardAticleList("118", PAGE_SIZE, (pageNum - 1)
                    * PAGE_SIZE + 1, currentPage);
            String dataString = result.getString("data");
            Log.e("---------------->", dataString);
            // The server sends the text "null" when there are no articles; that case is turned
            // into WSError.NO_DATA and ends up as message 1 like any other failure.
            if (!"null".equals(dataString)) {
                jsonArrayGroup = new JSONArray(dataString);
                for (int i = 0; i < jsonArrayGroup.length(); i++) {
                    ArticleBean articleB = new ArticleBean();
                    JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
                    // Only the exact text "1" counts as set; a missing field gives an empty string
                    // and so false.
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
                    // Joined as replies then reads; for example, 12 and 340 give "12/340".
                    articleB.setReplyAndReading(jsonObject.optString("replyNum") + "/"
                            + jsonObject.optString("readnum"));
                    articleListYiminMore.add(articleB);
                }
                int articlecount = result.optInt("articleCount");

                // Rounds up: articleCount 45 gives 45 / 20 = 2 with a remainder, so 3 pages, while
                // 40 gives exactly 2.
                if (articlecount % PAGE_SIZE == 0) {
                    pageTotal = articlecount / PAGE_SIZE;
                } else {
                    pageTotal = articlecount / PAGE_SIZE + 1;
                }
                // With articleCount 0, pageTotal is 0, so currentPage 1 never matches and isEnd
                // stays false.
                if (currentPage == pageTotal) {
                    isEnd = true;
                } else {
                    isEnd = false;
                }
            } else {
                throw new WSError("NO DATA", WSError.NO_DATA);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            mWSError = new WSError(e1.getMessage(), WSError.PARSE);
        } catch (ParseException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), WSError.PARSE);
        } catch (WSError e2) {
            e2.printStackTrace();
            mWSError = e2;
        }
        // mWSError is cleared only in message 1; until then, every later load would also take the
        // failure path.
        if (mWSError == null) {
            // The refresh flag is checked first: a pull refresh and the first load replace the list
            // with page 1, while loading more appends to it.
            if (isDownRefreshing) {
                handler.obtainMessage(2, articleListYiminMore).sendToTarget();
            } else if (isLoadMore) {
                handler.obtainMessage(3, articleListYiminMore).sendToTarget();
            } else {
                handler.obtainMessage(0, articleListYiminMore).sendToTarget();
            }
        } else {
            handler.sendEmptyMessage(1);
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Replaces rather than appends, because this is the result of the first page-1
                    // load.
                    articleListYimin.clear();
                    articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
                    if (isEnd) {
                        list.addEndFoot();
                    } else {
                        list.addFoot();
                    }
                    // The adapter is created on the first successful load or refresh; later results
                    // reuse it.
                    showList();
                    break;
                case 1:
                    // isEnd still holds its value from the last successful load, so the footer
                    // goes back to what it showed before this attempt.
                    if (isEnd) {
                        list.removeFoot();
                        list.addEndFoot();
                    } else {
                        list.removeEndFoot();
                        list.addFoot();
                    }
                    StaticString.closeDialog(progressDialog);
                    if (isDownRefreshing || isLoadMore) {
                        // A failed load-more returns to the page it started from: currentPage 3
                        // becomes 2 again, so the next scroll end asks for page 3 once more. A
                        // failed refresh restores the page held before it reset to 1.
                        currentPage = preCurrentPage;
                    }
                    if (isDownRefreshing) {
                        list.onRefreshComplete();
                    }
                    isDownRefreshing = false;
                    isLoadMore = false;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),
                                mWSError.getTip(getActivity()), Toast.LENGTH_LONG).show();
                    }
                    // Cleared after the toast so the next loadData can report success again.
                    mWSError = null;
                    break;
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
                case 3:
                    if (isEnd) {
                        list.addEndFoot();
                        list.removeFoot();
                    } else {
                        list.removeEndFoot();
                        list.addFoot();
                    }
                    // onUpRefreshComplete ends the list's load-more state; isLoadMore is then
                    // cleared so onScrollEnd can start the next page.
                    list.onUpRefreshComplete();
                    articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
                    // Relies on the adapter made by an earlier message 0 or 2.
                    myArticleAdapter.setData(articleListYimin);
                    myArticleAdapter.notifyDataSetChanged();
                    isLoadMore = false;
                    break;
                case 5://跳转到指定文章
                    // msg.obj holds a position in articleListYimin as an Integer; the article at
                    // that position supplies the extras that PostContentActivity receives.
                    int position = (Integer) msg.obj;
                    articleB = articleListYimin.get(position);
                    Intent i = new Intent();
                    i.setClass(getActivity(),
                            PostContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("boardId", articleB.getBoardId());
                    bundle.putString("groupId", articleB.getGroupId());
                    bundle.putString("title", articleB.getTitle());
                    bundle.putString("replyAndRead", articleB.getReplyAndReading());
                    bundle.putString("boardName", articleB.getBoardName());
                    bundle.putString("articleId", articleB.getArticleId());
                    bundle.putInt("flag", 1);
                    i.putExtras(bundle);
                    StaticString.myStartActivity(i, getActivity(), false);
                    break;
                case 6://跳转用户信息
                    // Same position rule as message 5; the writer name and image URL of that
                    // article are passed to FriendsInfoActivity.
                    int wirterPos = (Integer) msg.obj;
                    articleB = articleListYimin.get(wirterPos);
                    Intent userinfo = new Intent();
                    userinfo.setClass(getActivity(), FriendsInfoActivity.class);
                    userinfo.putExtra("userName", articleB.getWriter());
                    userinfo.putExtra("userIconUrl", articleB.getWriterImg());
                    userinfo.putExtra("num_userid", "x");
                    StaticString.myStartActivity(userinfo, getActivity(), false);
                    break;
            }
        }
    };

    @Override
    public void onScrollEnd() {
        // Loading more starts only when no refresh is running, the last page has not been reached,
        // and no other load-more is in flight; isLoadMore is cleared by message 3 or 1.
        if (!isDownRefreshing) {
            if (!isEnd) {
                if (!isLoadMore) {
                    isLoadMore = true;
                    list.addFoot();
                }else{
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
        // Saved before the increment so message 1 can undo it if this page fails.
        preCurrentPage = currentPage;
        currentPage++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread reads currentPage when it runs, not when it was created.
                loadData(currentPage);
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        if (!isLoadMore) {
            if (!isDownRefreshing) {
                preCurrentPage = currentPage;
                // A refresh always reloads page 1; the old page is kept in preCurrentPage in case
                // the refresh fails.
                currentPage = 1;
                reFresh();
            } else {
                return;
            }
        } else {
            return;
        }
    }

    private void reFresh() {
        // Set before the thread starts, so loadData sends message 2 rather than 0 and onScrollEnd
        // refuses to load more in the meantime.
        isDownRefreshing = true;
        Log.e("---------------->","cccccccccccccc");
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
        // 返回页面超过30分钟时自动刷新
        if(isReturn){
            nowTime = System.currentTimeMillis();
            // 1000*60*30 is 1,800,000 ms; the refresh is skipped while any load is running.
            if(nowTime - loadAgainTime > (1000*60*30) && !isLoadMore && !isDownRefreshing){
                list.loading();
                preCurrentPage = currentPage;
                currentPage = 1;
                reFresh();
                loadAgainTime = nowTime;
            }
        }
        isReturn = true;
    }
}

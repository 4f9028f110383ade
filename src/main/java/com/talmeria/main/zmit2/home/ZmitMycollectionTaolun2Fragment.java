/*
 * Shows the user's collected boards in a pull-to-refresh list that loads page by page on
 * background threads. Each load runs loadData, which turns the JSON reply into BoardBean objects
 * and posts them to the handler. The handler's message code picks what happens on the UI thread: a
 * first fill, a refresh, an append, an error or a login redirect. The handler is also passed to
 * the adapter, and it deals with the delete-confirm (4) and open-board (5) messages and with
 * delete results. The flags isDownRefreshing and isLoadMore are set before each load starts, stop
 * loads from overlapping and decide which message a finished load becomes.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.jiaye.MyBoardBeanAdapter;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bbs.BoardArticleListIndexActivity;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitMycollectionTaolun2Fragment extends Fragment implements
        PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
    private LogicProxy lc = new LogicProxy();
    private JSONArray jsonArrayGroup = null;
    /**
     * Error from the latest load or delete; loadData sets it to null first, so a null value after
     * parsing means success.
     */
    private WSError mWSError = null;
    private MyBoardBeanAdapter myArticleAdapter = null;

    private PullListView list = null;

    private ProgressDialog progressDialog = null;
    /**
     * Set by onRefresh before its thread starts and cleared by handler cases 1, 2 and 7; while it
     * is true, both onRefresh and onScrollEnd return at once.
     */
    private boolean isDownRefreshing = false;
    /**
     * Set in loadData by ceiling division of the server's countRow by PAGE_SIZE.
     */
    private int pageTotal = -1; // 总页数
    private int currentPage = 1; // 当前的页
    private static final int PAGE_SIZE = 50;
    /**
     * Holds the page number from before a refresh or load-more, so cases 1 and 7 can roll
     * currentPage back when the load fails.
     */
    private int preCurrentPage = 1; // 加载前的页码，加载失败时恢复
    private boolean isLoadMore; // 正在加载更多内容
    /**
     * List 是否加载完毕
     */
    private boolean isEnd;
    /**
     * Item picked by message 4 or 5; the delete request uses its fav id and case 9 removes this
     * same object from the list.
     */
    private BoardBean boardB;
    /**
     * Becomes true after the first successful fill; goToLogin passes a different last argument to
     * myStartActivity depending on it.
     */
    private boolean isok = false;
    private boolean isloginagain = false;
    private TipsFactory tipsFactory;
    private MyBroadcastReciver myBroadcastReciver;
    /**
     * Written by the delete thread before it posts message 8, then read by the handler as the
     * dialog title.
     */
    private String failDesc = "fail";

    /**
     * The adapter gets the same list object the handler edits, so it must be built only after
     * onCreateView has created articleListTaolun2.
     */
    protected void createAdapter() {
        myArticleAdapter = new MyBoardBeanAdapter(getActivity(),
                articleListTaolun2, handler);
    }

    /**
     * Displayed data, changed only inside the handler; articleListTaolun2More is a new list for
     * each load and travels to the handler as msg.obj.
     */
    private ArrayList<BoardBean> articleListTaolun2 = null;
    private ArrayList<BoardBean> articleListTaolun2More = null;

    /**
     * 按版面英文名（忽略大小写）排序
     */
    private void paixu() {
        // Selection sort: each pass finds the remaining item with the smallest lowercased English
        // name, moves it to sorted and removes it from the source list.
        ArrayList<BoardBean> sorted = new ArrayList<BoardBean>();
        // Size is read once because the source list shrinks on every pass; the loop therefore runs
        // exactly the original item count.
        int size = articleListTaolun2.size();
        for (int i = 0; i < size; i++) {
            // Starts from the first remaining item; the strict > keeps the earlier of two equal
            // names. With names "b", "A" and "c", the passes pick "A", then "b", then "c".
            BoardBean smallest = articleListTaolun2.get(0);
            for (int j = 0; j < articleListTaolun2.size(); j++) {
                if ((smallest.getBoardNameEn().toLowerCase()).compareTo(articleListTaolun2.get(j).getBoardNameEn().toLowerCase()) > 0) {
                    smallest = articleListTaolun2.get(j);
                }
            }
            sorted.add(smallest);
            articleListTaolun2.remove(smallest);


        }
        // The sorted items are copied back into the same list object, so the adapter, which holds
        // that reference, sees the new order.
        articleListTaolun2.clear();
        articleListTaolun2.addAll(sorted);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipsFactory = TipsFactory.getInstance();
        // The loading dialog opened here is dismissed by loadData on every exit path.
        tipsFactory.showLoadingDialog(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.abel.action.broadcast");
        myBroadcastReciver = new MyBroadcastReciver();
        // Registered on the host activity; onDestroy unregisters the same receiver.
        getActivity().registerReceiver(myBroadcastReciver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
        list = (PullListView) v.findViewById(R.id.listview_yimin);
        list.setFadingEdgeLength(0);
        list.setOnRefreshListener(this);
        list.setOnScrollEndListener(this);
        // The list must exist before the loader thread starts, because handler case 0 appends to
        // it.
        articleListTaolun2 = new ArrayList<BoardBean>();
        // The first load asks for page 1 with neither flag set, so its result arrives as message
        // 0.
        getTopArticleThread = new Thread(new getTopArticleRunnable());
        getTopArticleThread.start();
        return v;
    }

    /**
     * Built on the main thread, so handleMessage runs there and can touch the list views that the
     * worker threads must not touch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The footer shows either the end marker or the loading-more marker, depending
                    // on whether the last page has been reached.
                    if (isEnd) {
                        list.addEndFoot();
                    } else {
                        list.addFoot();
                    }
                    // Case 0 appends the page and then re-sorts the whole list.
                    articleListTaolun2.addAll((ArrayList<BoardBean>) msg.obj);
                    paixu();
                    // The first success creates the adapter; a later message 0 reuses the adapter
                    // and gives it the current data.
                    if (myArticleAdapter == null) {
                        createAdapter();
                        list.setAdapter(myArticleAdapter);
                    } else {
                        myArticleAdapter.setData(articleListTaolun2);
                        myArticleAdapter.notifyDataSetChanged();
                        list.setAdapter(myArticleAdapter);
                    }
                    isok = true;
                    if (articleListTaolun2.size() > 0) {
                        Toast.makeText(getActivity(),
                                R.string.zmit_long_click_text,
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case 1:
                    // Case 1 (failure) rolls the page back. Example: a scroll from page 2 makes
                    // currentPage 3; if that load fails, it returns to 2 and the next scroll asks
                    // for page 3 again.
                    currentPage = preCurrentPage;
                    // With no adapter yet, an empty adapter with the end footer is attached so
                    // that the list still shows.
                    if (myArticleAdapter == null) {
                        createAdapter();
                        list.setAdapter(myArticleAdapter);
                        list.addEndFoot();
                    }
                    if (isDownRefreshing) {
                        list.onRefreshComplete();
                    }
                    if (isLoadMore) {
                        list.onUpRefreshComplete();
                    }
                    isDownRefreshing = false;
                    isLoadMore = false;
                    mWSError = null;
                    break;

                case 2:
                    // Case 2 (pull-down refresh) swaps the footers to match isEnd and then
                    // replaces the list contents.
                    if (isEnd) {
                        list.removeFoot();
                        list.addEndFoot();
                    } else {
                        list.removeEndFoot();
                        list.addFoot();
                    }
                    list.onRefreshComplete();
                    articleListTaolun2.clear();
                    articleListTaolun2.addAll((ArrayList<BoardBean>) msg.obj);
                    paixu();
                    myArticleAdapter.setData(articleListTaolun2);
                    myArticleAdapter.notifyDataSetChanged();
                    isDownRefreshing = false;
                    break;

                case 3:
                    // Case 3 (load more): on the last page the end footer takes the place of the
                    // loading footer; the new items are appended and sorted.
                    if (isEnd) {
                        list.addEndFoot();
                        list.removeFoot();
                    }
                    articleListTaolun2.addAll((ArrayList<BoardBean>) msg.obj);
                    paixu();
                    myArticleAdapter.setData(articleListTaolun2);
                    myArticleAdapter.notifyDataSetChanged();
                    list.onUpRefreshComplete();
                    isLoadMore = false;
                    break;
                case 4:
                    // msg.obj is an Integer index into articleListTaolun2; it is kept in boardB so
                    // that the confirm button deletes that item.
                    int position = (Integer) msg.obj;
                    boardB = articleListTaolun2.get(position);
                    new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.title)
                            .setTitle("确定要删除该收藏吗？")
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            deleteThisArticle();
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                    break;

                case 5:
                    // Case 5 opens the board's article list and passes its id and both names.
                    int position2 = (Integer) msg.obj;
                    boardB = articleListTaolun2.get(position2);
                    Intent articleList = new Intent();
                    articleList.setClass(getActivity(),
                            BoardArticleListIndexActivity.class);
                    articleList.putExtra("boardID", boardB.getBoardID());
                    articleList.putExtra("boardName", boardB.getBoardNameCh());
                    articleList.putExtra("boardNameEn", boardB.getBoardNameEn());
                    articleList.putExtra("postAticleFlag", true);
                    StaticString.myStartActivity(articleList, getActivity(),
                            false);
                    break;

                case 7:
                    // Case 7 follows a session-expired reply: it stops both spinners, clears the
                    // flags, restores the page and then opens login.
                    if (myArticleAdapter == null) {
                        createAdapter();
                        list.setAdapter(myArticleAdapter);
                    }
                    list.onRefreshComplete();
                    isDownRefreshing = false;
                    isLoadMore = false;
                    currentPage = preCurrentPage;
                    goToLogin();
                    break;
                case 8:
                    // Case 8 closes the delete progress dialog and shows failDesc as the title of
                    // an alert.
                    StaticString.closeDialog(progressDialog);
                    new AlertDialog.Builder(getActivity()).setIcon(R.drawable.title)
                            .setTitle(failDesc)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                    break;
                case 9:
                    // Case 9 runs only after the server confirms the delete; it removes boardB
                    // locally and refreshes the adapter.
                    StaticString.closeDialog(progressDialog);
                    articleListTaolun2.remove(boardB);
                    myArticleAdapter.setData(articleListTaolun2);
                    myArticleAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    private Thread getTopArticleThread = null;

    class getTopArticleRunnable implements Runnable {
        @Override
        public void run() {
            // Initial load on a worker thread.
            loadData(1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.e("", "xxxxxxxxxxxxxxxxx  onPause");
        isfanhui = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; without it the activity would keep a receiver that
        // points at this fragment.
        getActivity().unregisterReceiver(myBroadcastReciver);
        super.onDestroy();
    }

    private void deleteArticleCollection() {
        try {
            // Runs on a worker thread. A result of "1" posts message 9; any other result, or a
            // thrown error, stores a message in failDesc first and then posts 8.
            JSONObject result = lc.cancleCollection("1005", boardB.getFav_id());
            if ("1".equals(result.optString("result"))) {
                failDesc = "取消收藏成功";
                handler.sendEmptyMessage(9);
            } else {
                failDesc = result.optString("exception_desc");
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
        // Shown on the UI thread before the worker starts; cases 8 and 9 close it.
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteArticleCollection();
            }
        }).start();
    }

    protected void goToLogin() {
        Intent i = new Intent();
        i.setClass(getActivity(), LoginActivity.class);
        i.putExtra("postcontent", 12345);
        // The value 103 is what MyBroadcastReciver checks for when the login screen reports back.
        i.putExtra("fanhui", 103);
        isloginagain = true;
        if (isok)
            StaticString.myStartActivity(i, getActivity(), false);
        else
            StaticString.myStartActivity(i, getActivity(), true);

    }

    private boolean isfanhui = false;

    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on a "fanhui" value of 103. An "aaaa" extra of 0 finishes the host
            // activity; any other value reloads the list through onRefresh. Other "fanhui" values
            // are only logged.
            if (intent.getAction().equals("cn.abel.action.broadcast")) {
                int fanhui = intent.getIntExtra("fanhui", 0);
                int loggedIn = intent.getIntExtra("aaaa", 0);
                if (fanhui == 103) {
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

    /**
     * Runs on a worker thread. The offset is (pageNum - 1) * PAGE_SIZE, so page 3 sends offset
     * "100" with size "50".
     */
    private void loadData(int pageNum) {
        articleListTaolun2More = new ArrayList<BoardBean>();
        mWSError = null;
        try {
            JSONObject result = lc.getConllectionData("1002", StaticString.appData.getUserName(), null,
                    (pageNum - 1) * PAGE_SIZE + "", PAGE_SIZE + "");
            // Result "100" posts message 7 (login); any other result that is not "1" posts message
            // 1. Both return early after closing the loading dialog.
            if ("100".equals(result.optString("result"))) {
                mWSError = new WSError(result.optString("exception_desc"), WSError.PARSE);
                handler.sendEmptyMessage(7);
                tipsFactory.dismissLoadingDialog();
                return;
            } else if (!("1".equals(result.optString("result")))) {
                mWSError = new WSError(result.optString("exception_desc"), WSError.PARSE);
                handler.sendEmptyMessage(1);
                tipsFactory.dismissLoadingDialog();
                return;
            }
            String dataString = result.getString("data");
            Log.e("taolunqu---------------->", "" + dataString);
            // Empty data throws NO_DATA, which the catch below stores, so the load ends in message
            // 1.
            if (dataString.equals("")) {
                throw new WSError("NO DATA", WSError.NO_DATA);
            }
            jsonArrayGroup = new JSONArray(dataString);
            // Each element becomes a BoardBean; optInt and optString give 0 and "" for missing
            // keys, so items with no name sort first.
            for (int i = 0; i < jsonArrayGroup.length(); i++) {
                BoardBean board = new BoardBean();
                JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
                board.setBoardID(jsonObject.optInt("boardId"));
                board.setBoardImgUrl(jsonObject.optString("boardimg"));
                board.setBoardNameCh(jsonObject.optString("cnName"));
                board.setBoardNameEn(jsonObject.optString("name"));
                board.setThemeNum(jsonObject.optInt("TOTAL"));
                board.setOnLineNum(jsonObject.optInt("currentOnline"));
                board.setModerators(jsonObject.optString("bm"));
                board.setFav_id(jsonObject.optString("favId"));
                articleListTaolun2More.add(board);
            }
            Log.e("taolun---------------->", "" + dataString);
            String datapageinfo = result.getString("countRow");
            int total = Integer.parseInt(datapageinfo);
            // Ceiling division: a total of 120 gives 2 pages plus a remainder, so 3 pages; a total
            // of 100 gives exactly 2.
            if (total % PAGE_SIZE == 0) {
                pageTotal = total / PAGE_SIZE;
            } else {
                pageTotal = (total / PAGE_SIZE) + 1;
            }
            // Compares with the field currentPage, which equals pageNum because every caller
            // passes currentPage; an empty page also counts as the end.
            if (pageTotal == currentPage) {
                isEnd = true;
            } else {
                isEnd = false;
            }
            if (articleListTaolun2More.size() == 0) {
                isEnd = true;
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

        // The message is chosen from the flags set before the thread started: 2 for refresh, 3 for
        // load-more, 0 for the first load.
        if (mWSError == null) {
            if (isDownRefreshing) {
                handler.obtainMessage(2, articleListTaolun2More).sendToTarget();
            } else if (isLoadMore) {
                handler.obtainMessage(3, articleListTaolun2More).sendToTarget();
            } else {
                handler.obtainMessage(0, articleListTaolun2More).sendToTarget();
            }
        } else {
            handler.sendEmptyMessage(1);
        }
        // Reached after success and after any caught error, so the loading dialog always closes.
        tipsFactory.dismissLoadingDialog();
    }

    @Override
    public void onScrollEnd() {
        // Skips the request while a load is already running or the last page has been shown.
        if (isDownRefreshing || isEnd || isLoadMore) {
            return;
        }
        isLoadMore = true;
        // Saves the current page so a failure can roll back, then loads the next one.
        preCurrentPage = currentPage;
        currentPage++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData(currentPage);
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        // Also called by the login broadcast. It restarts from page 1 and keeps the old page so
        // that a failure can restore it.
        if (isLoadMore || isDownRefreshing) {
            return;
        }
        preCurrentPage = currentPage;
        currentPage = 1;
        isDownRefreshing = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadData(currentPage);
            }
        }).start();
    }

}

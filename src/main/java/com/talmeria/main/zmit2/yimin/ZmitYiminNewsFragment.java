/*
 * Shows a paged list of news articles in a PullListView. Each page is requested by index on a new
 * background thread through LogicProxy; the thread parses the JSON into ArticleBeans and posts
 * them to a main-thread Handler with the page index in arg1, and loadData replaces the list for
 * page 0 or appends for later pages. Pull-to-refresh resets the index to 0, while reaching the end
 * or tapping the footer advances it. noMoreData, set by the worker on an empty or failed page,
 * keeps the footer in its end state until the next pull-to-refresh.
 */
package com.talmeria.main.zmit2.yimin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitYiminNewsFragment extends Fragment implements
        PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
    private LogicProxy lc;
    private View view;
    private PullListView list;
    private ZmitYiminNewsAdapter adapter;
    private List<ArticleBean> data;

    private ArticleBean yiminNewsBean;
    private Thread getDataThread;

    /**
     * Written on the worker thread and read on the main thread in loadData.
     */
    private boolean noMoreData = false;

    private TipsFactory tipsFactory;
    private static final int LOAD_YIMIN_NEWS_SUCCESS = 1;
    private static final int LOAD_YIMIN_NEWS_FAIL = 2;
    private static final int NO_NETWORK = 3;
    /**
     * False until the first onResume ends, so only the first resume loads without checking the
     * timer.
     */
    private boolean loadAgain;
    private long nowTime;
    private long loadAgainTime;

    private String resultCode;
    private static final String SCREEN_NAME = "ImmigrantListView_ImmigrantNews";

    private static final String REQTYPE_YIMIN_NEWS = "0307";

    /**
     * Page index of the most recent request; loadedPos is the page of the last response handled.
     */
    private int startPos = 0;
    private int loadedPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lc = new LogicProxy();
        data = new ArrayList<ArticleBean>();
        tipsFactory = TipsFactory.getInstance();
        loadAgainTime = System.currentTimeMillis();
        // Registers this instance in an app-wide map keyed by class name, so a newer instance
        // replaces the older entry.
        AppApplication.getFragmentlist().put(getClass().getName(), this);
        Log.e("ZmitYiminNewsFragment", "AppApplication.setFragment--->ZmitYiminNewsFragment" + getClass().getName());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.zmit_yimin_visa_news, null);
        list = (PullListView) view.findViewById(R.id.yimin_visa_news_listview);
        list.setOnRefreshListener(this);
        list.setOnScrollEndListener(this);
        list.setDividerHeight(0);
        list.setFadingEdgeLength(0);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppApplication.googleAnalytics(getActivity(), SCREEN_NAME);
        // Later resumes reload only after more than 1,800,000 ms (30 minutes) since loadAgainTime:
        // resuming at minute 31 refreshes and resets the clock, at minute 29 nothing happens.
        if (!loadAgain) {
            refreshData(startPos);
        } else {
            nowTime = System.currentTimeMillis();
            if (nowTime - loadAgainTime > (1000 * 60 * 30)) {
                list.loading();
                onRefresh();
                loadAgainTime = nowTime;
            }
        }
        loadAgain = true;
    }

    /**
     * 获取新闻信息
     */
    private void refreshData(int startPos) {
        if (!StaticString.isNetworkConnected(getActivity())) {
            Toast toast;
            toast = Toast.makeText(getActivity(), "网络不给力，请稍后重试", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // Steps the page back so the next scroll asks for the same page again: a failed page 3
            // leaves startPos 2, and onScrollEnd raises it to 3.
            if (startPos > 0) {
                this.startPos = startPos - 1;
            }
            // arg1 carries the page that was asked for, so a failed page-0 request reaches
            // loadData with loadedPos 0 and clears the list.
            handler.obtainMessage(NO_NETWORK, startPos, 0).sendToTarget();
        } else {
            // Each call starts its own thread; earlier threads are not stopped.
            getDataThread = new Thread(new getYiminNewsDataRunnable(startPos));
            getDataThread.start();
        }
    }

    /**
     * Runs on the main thread. The page the response was requested for decides: page 0
     * replaces the list and any other page appends to it.
     */
    private void loadData(ArrayList<ArticleBean> beans) {
        // Both pull indicators are completed first so they stop whatever the outcome.
        list.onRefreshComplete();
        list.onUpRefreshComplete();
        if (loadedPos == 0) {
            data.clear();
        }
        for (int i = 0; i < beans.size(); i++) {
            data.add(beans.get(i));
        }
        // Created on the first response and bound to the same data list, so later refresh calls
        // pass that same object.
        if (adapter == null) {
            adapter = new ZmitYiminNewsAdapter(getActivity(), data);
            list.setAdapter(adapter);
        } else {
            adapter.refresh(data);
        }
        if (noMoreData) {
            list.addEndFoot();
        } else {
            list.footerLoadfinished();
            list.addFoot();
        }
        // An empty list also ends in the end footer, even if noMoreData is false.
        if (data.size() <= 0) {
            list.addEndFoot();
        }
        tipsFactory.dismissLoadingDialog();
    }

    @Override
    public void onRefresh() {
        // Clears the end state before page 0 is requested so the footer can load more again.
        if (noMoreData) {
            list.removeEndFoot();
            noMoreData = false;
        }
        startPos = 0;
        refreshData(startPos);
    }

    @Override
    public void onScrollEnd() {
        // The page only advances when the list reports it is loading at the bottom; the footer's
        // click listener is set again on every scroll end and advances the page on each tap.
        if (list.isBottomLoading) {
            startPos++;
            refreshData(startPos);
        }
        list.footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                list.footerIsLoading();
                startPos++;
                refreshData(startPos);
            }
        });

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Set before the switch so loadData sees the page this message belongs to.
            loadedPos = msg.arg1;
            switch (msg.what) {
            case LOAD_YIMIN_NEWS_SUCCESS:
                ArrayList<ArticleBean> newsSuccessArrayList = (ArrayList<ArticleBean>) msg.obj;
                loadData(newsSuccessArrayList);
                break;
            case LOAD_YIMIN_NEWS_FAIL:
                // The failure cases still go through loadData so the indicators and footer finish.
                tipsFactory.dismissLoadingDialog();
                ArrayList<ArticleBean> newsFailArrayList = (ArrayList<ArticleBean>) msg.obj;
                loadData(newsFailArrayList);
                break;
            case NO_NETWORK:
                tipsFactory.dismissLoadingDialog();
                loadData(new ArrayList<ArticleBean>());
                break;
            }
        }
    };

    /**
     * Captures the page index at creation, so later changes to the fragment's startPos do not
     * change the page this thread requests.
     */
    class getYiminNewsDataRunnable implements Runnable {
        int startPos;

        public getYiminNewsDataRunnable(int startPos) {
            this.startPos = startPos;
        }

        @Override
        public void run() {
            try {
                List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
                JSONObject result = lc.requestYiminNews(REQTYPE_YIMIN_NEWS, startPos);
                Log.e("getYimin", "getYimin result--->" + result.toString());
                resultCode = result.getString("result");
                // Only result "1" is parsed; its "data" value is a string holding a JSON array
                // that is parsed again.
                if (resultCode.equals("1")) {
                    JSONArray jsonArray = new JSONArray(result.getString("data"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ArticleBean articleBean = new ArticleBean();
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        // An empty object stops parsing, so any elements after it are dropped.
                        if (jsonObject.length() <= 0) {
                            break;
                        }
                        articleBean = jsonToArticleBean(articleBean, jsonObject);
                        articleBeans.add(articleBean);
                    }
                    if (articleBeans.size() == 0)
                        noMoreData = true;

                    Message msg = new Message();
                    msg.what = ZmitYiminNewsFragment.LOAD_YIMIN_NEWS_SUCCESS;
                    msg.arg1 = startPos;
                    msg.obj = articleBeans;
                    handler.sendMessage(msg);
                } else {
                    Log.e("getYiminNewsRunnable", "error!");
                    // This list is always empty, so noMoreData is always set on this path.
                    List<ArticleBean> dataList = new ArrayList<ArticleBean>();
                    if (dataList.size() == 0)
                        noMoreData = true;

                    Message msg = new Message();
                    msg.what = ZmitYiminNewsFragment.LOAD_YIMIN_NEWS_FAIL;
                    msg.arg1 = startPos;
                    msg.obj = dataList;
                    handler.sendMessage(msg);
                }

            } catch (WSError e) {
                // On WSError or JSONException a failure with an empty page is posted, so the
                // indicators complete.
                e.printStackTrace();
                handler.obtainMessage(LOAD_YIMIN_NEWS_FAIL, startPos, 0,
                        new ArrayList<ArticleBean>()).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
                handler.obtainMessage(LOAD_YIMIN_NEWS_FAIL, startPos, 0,
                        new ArrayList<ArticleBean>()).sendToTarget();
            }

        }
    }

    /**
     * Fills the given bean from one JSON object; getString and getInt throw on a missing key, the
     * exception is caught, and the bean is returned as far as it was filled. Every key is read
     * before the first setter except newType, postTime and BoardsEngName, so a missing earlier key
     * leaves the bean untouched. Replies and reads are joined as "replies/reads", e.g. 5 and 120
     * give "5/120".
     */
    private ArticleBean jsonToArticleBean(ArticleBean articleBean, JSONObject jsonObject) {
        try {
            String title = jsonObject.getString("title");
            String readNum = jsonObject.getString("read_num");
            String replyNum = jsonObject.getString("total_reply");
            String BoardsName = jsonObject.getString("BoardsName");
            int imgNum = jsonObject.getInt("imgNum");
            String author = jsonObject.getString("author");
            String groupID = jsonObject.getString("groupID");
            String articleID = jsonObject.getString("articleID");
            String boardID = jsonObject.getString("boardID");
            String source = jsonObject.getString("source");
            // imgList is a string that holds a JSON array, and each element is cast to String.
            JSONArray imgList = new JSONArray(jsonObject.getString("imgList"));
            List<String> picList = new ArrayList<String>();
            for (int j = 0; j < imgList.length(); j++) {
                String pic = (String) imgList.get(j);
                picList.add(pic);
            }
            articleBean.setBoardName(BoardsName);
            articleBean.setPicNum(imgNum);
            articleBean.setTitle(title);
            articleBean.setWriter(author);
            articleBean.setReplyAndReading(replyNum + "/" + readNum);
            articleBean.setPicList(picList);
            articleBean.setArticleId(articleID);
            articleBean.setGroupId(groupID);
            articleBean.setBoardId(boardID);
            articleBean.setSource(source);
            articleBean.setNewType(jsonObject.getString("newType"));
            articleBean.setPostTime(jsonObject.getString("postTime"));
            articleBean.setBoardNameEn(jsonObject.getString("BoardsEngName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return articleBean;
    }
}

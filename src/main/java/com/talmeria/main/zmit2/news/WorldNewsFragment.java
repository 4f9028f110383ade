/*
 * Shows a pull-to-refresh article list with a picture ViewPager in its header, fetching both
 * through DatasFactory on two worker threads and handing the results to a Handler that updates the
 * views. Each fetched item that is shown is also written to the article_list table through DBUtil,
 * tagged with a req_type so list rows and pager rows can be replaced separately. When the network
 * check fails, refreshDatas reads both row sets back from the table, and the handler shows them
 * with the end footer so no further paging is offered. Paging state (page, noMoreData, nullData,
 * the order ids) is shared by the scroll callbacks, the worker threads and the handler.
 * onCreateView must build the header before the first fetch because the handler writes into its
 * views.
 */
package com.talmeria.main.zmit2.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.adapter.TopArticleAdapter;
import com.talmeria.main.zmit2.adapter.ViewPagerPicsAdapter;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class WorldNewsFragment extends Fragment implements PullListView.OnScrollEndListener, PullListView.OnRefreshListener {

    /**
     * Screen name reported to AppApplication.googleAnalytics on every resume.
     */
    private static final String SCREEN_NAME = "NewsListView_Hodgepodge";

    private LinearLayout dotsLayout;
	private TextView tv_title;
	private ViewPager viewPager;
    private PullListView list;

	/**
	 * Values stored in the req_type column, so cached list rows and cached pager rows can be
	 * deleted and selected independently of each other.
	 */
	private static final String REQTYPE_LIST = "2301";
    private static final String REQTYPE_VIEW_PAGER = "2300";
    /**
     * A page with fewer items than this is taken as the last one, and GetNewsRunnable then sets
     * noMoreData.
     */
    private static final int PAGE_SIZE = 38;

    private TopArticleAdapter adapter = null;
    protected DatasFactory datasFactory;
    private TipsFactory tipsFactory;
    /**
     * Online articles accumulated across pages; cleared only when page 0 is loaded again.
     */
    private List<ArticleBean> data = null;
	protected List<ArticleBean> picsData;

	protected 	Thread getNewsThread = null;
    protected Thread getViewPagerPicsThread = null;

    /**
     * Rows read back from the cache for offline display, filled by selectArticleList and
     * selectPicList.
     */
    private List<ArticleBean> sqlListData;
    private List<ArticleBean> sqlPicData;
    private DBUtil dbUtil;

    private List<View> dots;

    /**
     * Index of the next list page to request; 0 means a fresh load that replaces both data and the
     * cached list rows.
     */
    private int page = 0;
    private boolean noMoreData = false;
	private boolean nullData = false;
    private View headView;
    private ViewPagerPicsAdapter viewPagerPicsAdapter = null;
    private int currentItem = 0;																					//当前轮播到哪页
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Time of the last full load, set in onCreateView and compared against in onResume.
     */
    private long loadAgainTime;
    private long nowTime;

    /**
     * True only after a pull-to-refresh, so the no-network toast appears then and not on the first
     * load; the NO_NET branch turns it off again.
     */
    private boolean isOnRefreshShowToast;

	/**
	 * Next order_id values written into the cache; onRefresh resets both to 0.
	 */
	private int listOrderId = 0;
	private int viewPagerOrderId = 0;

    private static final int CHANGE_VIEW_PAGER = 0;
    private static final int LOAD_ARTICLE_LIST = 1;
    private static final int LOAD_VIEW_PAGER = 2;
    private static final int NO_NET = 3;

	/**
	 * Applies results posted by the worker threads and by ScrollTask to the views; msg.what
	 * selects one of the four constants above.
	 */
	protected Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_VIEW_PAGER:

				viewPager.setCurrentItem(currentItem);

				break;
			case LOAD_ARTICLE_LIST:

				// The cast needs DatasFactory.loadNews to return an ArrayList, since
				// GetNewsRunnable passes its result on unchanged.
				ArrayList<ArticleBean> articleList = (ArrayList<ArticleBean>) msg.obj;
                loadNewsDatas(articleList);

				break;
			case LOAD_VIEW_PAGER:

				// An empty picture result leaves the cached pager row and the current pager as
				// they are; the old row is deleted only when loadPicsData is about to insert a
				// replacement.
				if (picsData.size() != 0){
                    dbUtil.deleteArticle("article_list", "req_type = ?", new String[]{REQTYPE_VIEW_PAGER});
					
					loadPicsData();
                }
				
				break;
			case NO_NET:
                isOnRefreshShowToast = false;
                // A copy is needed because loadSqlNewsDatas clears sqlListData before iterating
                // its argument; passing sqlListData itself would leave nothing to show.
                ArrayList<ArticleBean> list  = new ArrayList<>();
                list.addAll(sqlListData);
                loadSqlNewsDatas(list);

                loadSqlPicsData();
                break;
			default:
				break;
			}
		}

		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();

		data = new ArrayList<>();
        dbUtil = AppApplication.getApp().getDBUtil();
        sqlListData = new ArrayList<>();
        sqlPicData = new ArrayList<>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zmit_fragment_top_article, null);
		list = (PullListView) v.findViewById(R.id.lv_list);
        list.setOnRefreshListener(this);
        list.setOnScrollEndListener(this);
        list.setDividerHeight(0);

        // Dropping the adapters makes the first result after a new view create fresh ones and
        // attach the header to the new list.
        adapter = null;
        viewPagerPicsAdapter = null;
        page = 0;
        // The header must exist before refreshDatas, because both the online handler path and the
        // offline path write into its title, dots and pager.
        loadPicViewPager();

        loadAgainTime=System.currentTimeMillis();
        refreshDatas(page);

		return v;
	}

	@Override
	public void onResume() {
        AppApplication.googleAnalytics(getActivity(),SCREEN_NAME);
		super.onResume();

        nowTime = System.currentTimeMillis();

        // 1,800,000 ms is 30 minutes. Resuming after a longer gap reloads the list and pager
        // and restarts the timer.
        if ((nowTime - loadAgainTime) > 1800000){
            list.loading();
            onRefresh();
            loadAgainTime=nowTime;
        }
	}
	
    /**
     * Shows one page fetched online, appending it to data or, for page 0, replacing data and the
     * cached list rows first.
     */
    private void loadNewsDatas(ArrayList<ArticleBean> articleBeans) {

        list.onRefreshComplete();//下拉加载完毕
        list.onUpRefreshComplete();//上拉加载完毕
        list.removeEndFoot();
        if (page == 0) {
            data.clear();
            dbUtil.deleteArticle("article_list", "req_type = ?", new String[]{REQTYPE_LIST});
        }
        for (ArticleBean articleBean : articleBeans) {
            // Stops at the first item whose title and group id are both empty; that item and any
            // after it are neither cached nor shown, and nullData makes the next onScrollEnd add
            // the end footer.
            if (articleBean.getTitle().length() < 1 && articleBean.getGroupId().length() < 1) {
                nullData = true;
                break;
            }

            // Each kept item is cached as it is added, so the table holds the same rows as data in
            // display order.
            insertArticleList(articleBean);
            data.add(articleBean);
        }

        // The header view is attached only once, together with the first adapter.
        if (adapter == null) {
            adapter = new TopArticleAdapter(getActivity(), data, 1);
            list.addHeaderView(headView);
            list.setAdapter(adapter);
        } else {
            adapter.refresh(data);
        }
        // noMoreData is set by the worker when the page held fewer than PAGE_SIZE items, e.g. 20
        // of 38, so the end footer is shown instead of the load-more footer.
        if (noMoreData) {
            list.addEndFoot();
        } else {

            list.footerLoadfinished();

            list.addFoot();
        }

        tipsFactory.dismissLoadingDialog();

    }

    /**
     * Shows cached articles while offline, rebuilding sqlListData from the given copy with the
     * same empty-item cutoff as loadNewsDatas. It always ends with the end footer, so scrolling
     * does not ask for more pages.
     */
    private void loadSqlNewsDatas(ArrayList<ArticleBean> articleBeans) {
        this.list.onRefreshComplete();//下拉加载完毕
        this.list.onUpRefreshComplete();//上拉加载完毕
        sqlListData.clear();

        for (ArticleBean articleBean : articleBeans) {
            if (articleBean.getTitle().length()<1 && articleBean.getGroupId().length()<1){
                nullData = true;
                break;
            }

            sqlListData.add(articleBean);
        }

        if (adapter == null) {
            adapter = new TopArticleAdapter(getActivity(), sqlListData, 1);
            this.list.addHeaderView(headView);
            this.list.setAdapter(adapter);
        } else {
            this.list.setAdapter(adapter);
            ArrayList<ArticleBean> list = new ArrayList<>();
            list.addAll(sqlListData);
            adapter.refresh(list);
        }

        this.list.addEndFoot();
        tipsFactory.dismissLoadingDialog();
    }

    /**
     * Shows the cached picture entry in the pager; only the first cached row is kept, so the pager
     * holds one page, and with no cached rows it gets an empty list. The dot list is reset to
     * empty and no dots are added here.
     */
    private void loadSqlPicsData() {
        dotsLayout.removeAllViews();
        dots = new ArrayList<>();

        if (sqlPicData.size()>0){
            tv_title.setText(sqlPicData.get(0).getTitle());

            ArticleBean picArticleBean = sqlPicData.get(0);
            sqlPicData.clear();
            sqlPicData.add(picArticleBean);
        }

        if (viewPagerPicsAdapter == null) {
            viewPagerPicsAdapter = new ViewPagerPicsAdapter(getActivity(), sqlPicData, true);
            viewPager.setAdapter(viewPagerPicsAdapter);
        } else {
            viewPager.setAdapter(viewPagerPicsAdapter);
            ArrayList<ArticleBean> list = new ArrayList<>();
            list.addAll(sqlPicData);
            viewPagerPicsAdapter.refresh(list);
        }

    }

    private void insertArticleList(ArticleBean articleBean) {

		// Gives increasing but spaced ids: from 0 the first row gets 0 and leaves 1, the second
		// bumps 1 to 2 and leaves 3, the third gets 4, so "order by order_id" still returns
		// insertion order.
		if (listOrderId != 0)  listOrderId++;

        String boardId = articleBean.getBoardId();
        String boardName = articleBean.getBoardName();
        String boardNameEn = articleBean.getBoardNameEn();
        String groupId = articleBean.getGroupId();
        String articleId = articleBean.getArticleId();
        String author = articleBean.getWriter();
        String posttime = articleBean.getPostTime();
        String title = articleBean.getTitle();
        String readNum = articleBean.getReadingNum();
        String replyNum = articleBean.getReplyNum();
        String source = articleBean.getSource();
        int imgNum = articleBean.getPicNum();

        // The cast needs getPicList to return an ArrayList.
        ArrayList<String> imgList = (ArrayList<String>) articleBean.getPicList();
        String imgListString = "";

        // Joins the picture entries with commas and no trailing comma, e.g. ["a","b","c"] becomes
        // "a,b,c"; an empty list stores "".
        for (int i = 0; i < imgList.size(); i++){
            if (i != (imgList.size() - 1)){
                imgListString = imgListString + imgList.get(i) + ",";
            }else {
                imgListString = imgListString + imgList.get(i);
            }
        }

		ContentValues values = new ContentValues();
		values.put("order_id", listOrderId);
		values.put("req_type", REQTYPE_LIST);
		values.put("board_id", boardId);
		values.put("boards_name", boardName);
		values.put("boards_name_en", boardNameEn);
		values.put("group_id", groupId);
		values.put("article_id", articleId);
		values.put("author", author);
		values.put("posttime", posttime);
		values.put("title", title);
		values.put("read_num", readNum);
		values.put("reply_num", replyNum);
		values.put("img_num", imgNum);
		values.put("img_list", imgListString);
		values.put("source", source);
		dbUtil.insertArticleList(values);

		listOrderId++;
	}

	/**
	 * Replaces sqlListData with the cached list rows in order_id order. It runs on the calling
	 * thread, before refreshDatas posts NO_NET.
	 */
	private void selectArticleList() {

        if (sqlListData.size()>0)
        {
            sqlListData.clear();
        }

        String sql = "select * from article_list where req_type = ? order by order_id;";
        Cursor cursor = dbUtil.selectArticle(sql, new String[] {REQTYPE_LIST });

        while (cursor.moveToNext()) {
            ArticleBean articleBean = new ArticleBean();

            articleBean.setOrderId(cursor.getInt(cursor.getColumnIndex("order_id")));
            articleBean.setBoardId(cursor.getString(cursor.getColumnIndex("board_id")));
            articleBean.setBoardName(cursor.getString(cursor.getColumnIndex("boards_name")));
            articleBean.setBoardNameEn(cursor.getString(cursor.getColumnIndex("boards_name_en")));
            articleBean.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            articleBean.setArticleId(cursor.getString(cursor.getColumnIndex("article_id")));
            articleBean.setWriter(cursor.getString(cursor.getColumnIndex("author")));
            articleBean.setPostTime(cursor.getString(cursor.getColumnIndex("posttime")));
            articleBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            articleBean.setReadingNum(cursor.getString(cursor.getColumnIndex("read_num")));
            articleBean.setReplyNum(cursor.getString(cursor.getColumnIndex("reply_num")));
            // Built from the two stored counts, e.g. reply 5 and read 120 give "5/120".
            articleBean.setReplyAndReading(
                    cursor.getString(cursor.getColumnIndex("reply_num")) + "/" + cursor.getString(cursor.getColumnIndex("read_num")));
            articleBean.setPicNum(cursor.getInt(cursor.getColumnIndex("img_num")));
            articleBean.setSource(cursor.getString(cursor.getColumnIndex("source")));
            ArrayList<String> imgList = new ArrayList<String>();
            // The length check matters because splitting "" on commas yields one empty element,
            // which would become a bogus picture entry; an empty column therefore gives an empty
            // list.
            if (cursor.getString(cursor.getColumnIndex("img_list")).toString().length() > 0){
            	cursor.getString(cursor.getColumnIndex("img_list")).toString();
            	String[] imgListArray = cursor.getString(cursor.getColumnIndex("img_list")).toString().split(",");
            	for (int i = 0; i < imgListArray.length; i++){
            		imgList.add(imgListArray[i]);
            	}
            }
            articleBean.setPicList(imgList);

            sqlListData.add(articleBean);
        }

        cursor.close();
    }

    /**
     * Only inflates the header and wires its views and page listener; no pictures are loaded here.
     */
    private void loadPicViewPager() {

        headView = LayoutInflater.from(getActivity()).inflate(R.layout.zmit_fragment_top_article_head_view, null);
        dotsLayout = (LinearLayout) headView.findViewById(R.id.ll_dots);
        tv_title = (TextView) headView.findViewById(R.id.tv_title);
        viewPager = (ViewPager) headView.findViewById(R.id.vp);
        // Gives a 16:9 height from StaticString.dmWidth; integer division truncates first, e.g.
        // 1080 gives 67 * 9 = 603.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StaticString.dmWidth / 16 * 9));
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

    }

    /**
     * Caches and shows the first fetched picture article. It is called only from the handler after
     * picsData was checked to be non-empty, so get(0) has an element.
     */
    private void loadPicsData() {

        dotsLayout.removeAllViews();
        dots = new ArrayList<View>();

        // The row is cached before picsData is trimmed, with its order_id taken from
        // viewPagerOrderId.
        insertPicList(picsData.get(0));

        tv_title.setText(picsData.get(0).getTitle());

        ArticleBean picArticleBean = picsData.get(0);
        // Trimming leaves picsData with exactly one element, which onPageSelected and ScrollTask
        // index into, so the pager shows a single page.
        picsData.clear();
        picsData.add(picArticleBean);

        if (viewPagerPicsAdapter == null) {
            viewPagerPicsAdapter = new ViewPagerPicsAdapter(getActivity(), picsData, true);
            viewPager.setAdapter(viewPagerPicsAdapter);
        } else {
            viewPagerPicsAdapter.refresh(picsData);
        }
    }

    /**
     * Same column mapping and id spacing as insertArticleList, but the row is tagged with
     * REQTYPE_VIEW_PAGER and numbered by viewPagerOrderId.
     */
    private void insertPicList(ArticleBean articleBean) {

        if (viewPagerOrderId != 0)  viewPagerOrderId++;

        String boardId = articleBean.getBoardId();
        String boardName = articleBean.getBoardName();
        String boardNameEn = articleBean.getBoardNameEn();
        String groupId = articleBean.getGroupId();
        String articleId = articleBean.getArticleId();
        String author = articleBean.getWriter();
        String posttime = articleBean.getPostTime();
        String title = articleBean.getTitle();
        String readNum = articleBean.getReadingNum();
        String replyNum = articleBean.getReplyNum();
        int imgNum = articleBean.getPicNum();
        String source = articleBean.getSource();

        ArrayList<String> imgList = (ArrayList<String>) articleBean.getPicList();
        String imgListString = "";

        for (int i = 0; i < imgList.size(); i++){
            if (i != (imgList.size() - 1)){
                imgListString = imgListString + imgList.get(i) + ",";
            }else {
                imgListString = imgListString + imgList.get(i);
            }
        }

        ContentValues values = new ContentValues();
        values.put("order_id", viewPagerOrderId);
        values.put("req_type", REQTYPE_VIEW_PAGER);
        values.put("board_id", boardId);
        values.put("boards_name", boardName);
        values.put("boards_name_en", boardNameEn);
        values.put("group_id", groupId);
        values.put("article_id", articleId);
        values.put("author", author);
        values.put("posttime", posttime);
        values.put("title", title);
        values.put("read_num", readNum);
        values.put("reply_num", replyNum);
        values.put("img_num", imgNum);
        values.put("img_list", imgListString);
        values.put("source", source);
        dbUtil.insertArticleList(values);

        viewPagerOrderId++;
    }

    /**
     * Same reading and picture-list parsing as selectArticleList, but for the cached pager rows,
     * into sqlPicData.
     */
    private void selectPicList() {

        if (sqlPicData.size()>0)
        {
            sqlPicData.clear();
        }

        String sql = "select * from article_list where req_type = ? order by order_id;";
        Cursor cursor = dbUtil.selectArticle(sql, new String[] {REQTYPE_VIEW_PAGER });

        while (cursor.moveToNext()) {
            ArticleBean articleBean = new ArticleBean();

            articleBean.setOrderId(cursor.getInt(cursor.getColumnIndex("order_id")));
            articleBean.setBoardId(cursor.getString(cursor.getColumnIndex("board_id")));
            articleBean.setBoardName(cursor.getString(cursor.getColumnIndex("boards_name")));
            articleBean.setBoardNameEn(cursor.getString(cursor.getColumnIndex("boards_name_en")));
            articleBean.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            articleBean.setArticleId(cursor.getString(cursor.getColumnIndex("article_id")));
            articleBean.setWriter(cursor.getString(cursor.getColumnIndex("author")));
            articleBean.setPostTime(cursor.getString(cursor.getColumnIndex("posttime")));
            articleBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            articleBean.setReadingNum(cursor.getString(cursor.getColumnIndex("read_num")));
            articleBean.setReplyNum(cursor.getString(cursor.getColumnIndex("reply_num")));
            articleBean.setReplyAndReading(
                    cursor.getString(cursor.getColumnIndex("reply_num")) + "/" + cursor.getString(cursor.getColumnIndex("read_num")));
            articleBean.setPicNum(cursor.getInt(cursor.getColumnIndex("img_num")));
            articleBean.setSource(cursor.getString(cursor.getColumnIndex("source")));
            ArrayList<String> imgList = new ArrayList<String>();
            if (cursor.getString(cursor.getColumnIndex("img_list")).toString().length() > 0){
                cursor.getString(cursor.getColumnIndex("img_list")).toString();
                String[] imgListArray = cursor.getString(cursor.getColumnIndex("img_list")).toString().split(",");
                for (int i = 0; i < imgListArray.length; i++){
                    imgList.add(imgListArray[i]);
                }
            }
            articleBean.setPicList(imgList);

            sqlPicData.add(articleBean);

        }

        cursor.close();
    }

    /**
     * Keeps the title, the dots and currentItem in step with the visible page; oldPosition records
     * which dot to switch back to normal.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // currentItem is shared with ScrollTask, so automatic advance continues from a page
            // the user swiped to.
            currentItem = position;

            tv_title.setText(picsData.get(position).getTitle());

            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.dot_focused);

            oldPosition = position;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Chooses between the cache and the network. The page argument goes only to the list request;
     * the picture request runs on every call, including when scrolling loads later pages.
     */
    protected void refreshDatas(int page) {

        if (!StaticString.isNetworkConnected(getActivity())){

            // Reached with the flag set only after onRefresh, so a failed pull-to-refresh is
            // reported while the first load falls back silently.
            if (isOnRefreshShowToast){
                Toast toast = Toast.makeText(getActivity(), "网络不给力，请稍后重试", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            // The cache is read before the message is posted, so the NO_NET branch finds both
            // lists filled.
            selectArticleList();
            selectPicList();

            handler.sendEmptyMessage(NO_NET);

        }else {
            // Each call starts two new threads; a request still running from an earlier call is
            // not stopped and its result is still posted.
            getNewsThread = new Thread(new GetNewsRunnable("0302", page));
            getNewsThread.start();

            getViewPagerPicsThread = new Thread(new GetViewPagerPicsRunnable(395));
            getViewPagerPicsThread.start();
        }
    }


    /**
     * Pull-to-refresh restarts from page 0 and resets both order ids, so the cache is rewritten
     * from id 0; enabling the toast lets an offline refresh be reported.
     */
    @Override
    public void onRefresh() {
        if (noMoreData) {
            list.removeEndFoot();
            noMoreData = false;
            nullData = false;
        }
        page = 0;
        listOrderId = 0;
        viewPagerOrderId = 0;
        isOnRefreshShowToast = true;

        refreshDatas(page);
    }

    /**
     * Requests the next page when the list reports bottom loading, and sets the footer click to
     * show the loading state and request the following page; each call replaces the previous click
     * listener.
     */
    @Override
    public void onScrollEnd() {
        if (list.isBottomLoading) {
            refreshDatas(++page);
        }
        list.footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                list.footerIsLoading();
                refreshDatas(++page);

            }
        });
        // nullData was set when a page ended at an empty item, so the end footer is added instead
        // of offering more pages.
        if (nullData){
            list.addEndFoot();
        }
    }

    private class ScrollTask implements Runnable {

        public void run() {
            synchronized (viewPager) {
                System.out.println("currentItem: " + currentItem);
                // Wraps around to the first picture, e.g. with three pictures 2 becomes 0; with
                // the trimmed one-item list it stays 0.
                currentItem = (currentItem + 1) % (picsData.size());
                Message msg = new Message();
                msg.what = CHANGE_VIEW_PAGER;
                handler.sendMessage(msg);
            }
        }
    }

	/**
	 * Fetches one list page on a worker thread; reqType and page are fixed at construction, so
	 * later changes to the fragment's page field do not alter this request.
	 */
	public class GetNewsRunnable implements Runnable {

		String reqType;
		int page;

		public GetNewsRunnable(String reqType, int page) {
			this.reqType = reqType;
			this.page = page;
		}

		public void run() {
			List<ArticleBean> articleBeans = datasFactory.loadNews(reqType, page);
			// Set before the message is sent, so loadNewsDatas sees it when handling this page;
			// once true it stays true until onRefresh clears it.
			if (articleBeans.size() < PAGE_SIZE) {
				noMoreData = true;
			}

			Message msg = new Message();
			msg.what = LOAD_ARTICLE_LIST;
			msg.obj = articleBeans;
			handler.sendMessage(msg);
		}
	}

    /**
     * Fetches picture articles for the given board id into picsData and then signals the handler,
     * which reads picsData rather than the message.
     */
    public class GetViewPagerPicsRunnable implements Runnable {

        int boardId;

        public GetViewPagerPicsRunnable(int boardId) {
            this.boardId = boardId;
        }

        public void run() {

            picsData = datasFactory.loadViewPagerPics(boardId);

            Message msg = new Message();
            msg.what = LOAD_VIEW_PAGER;
            handler.sendMessage(msg);
        }
    }
}

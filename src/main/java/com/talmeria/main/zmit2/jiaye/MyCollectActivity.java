/*
 * Shows the user's favourite shops in a pull-to-refresh list, fetched PAGE_SIZE rows at a time
 * from lc.getFavShop on worker threads. onCreate starts the first load, and onRefresh and
 * onScrollEnd set the mode flags and page counters before starting a thread that runs loadData.
 * loadData parses the response into MerchantBean rows and posts them to handler with code 1 (first
 * load), 2 (load more) or 3 (refresh), or sends 0 on error. handleMessage updates dataList, the
 * adapter and the footer, and clears the flags the workers read, so each load relies on its
 * message to end the mode it started.
 */
package com.talmeria.main.zmit2.jiaye;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.FuJinAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends MBaseActivity implements
		View.OnClickListener ,PullListView.OnRefreshListener,PullListView.OnScrollEndListener
		{

	private ImageView back;
	private PullListView listView;
	//数据列表
	private ArrayList<MerchantBean> dataList = new ArrayList<MerchantBean>();
	private FuJinAdapter adapter;
	private LogicProxy lc =new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	/**
	 * loadData sets this when a request or parse fails, and handleMessage case 0 reads it.
	 * loadData never resets it, so case 0 must set it back to null or every later load would also
	 * report an error.
	 */
	private WSError mWSError = null;
	private TipsFactory tipsFactory;
	private static final int PAGE_SIZE = 10;
	private ArrayList<MerchantBean> dataListMore;// 加载更多的数据
	private Thread myThread = null;
	private boolean isDownRefreshing = false;// 是否正在刷新
	private int pageTotal = -1; // 总页面数
	private int currentPage = 1;// 当前页码
	/**
	 * Holds the page number from before the last load-more step, so case 0 can restore currentPage
	 * when that load fails.
	 */
	private int preCurrentPage = 1;
	private boolean isEnd = false;// 是否为最后一页
	private boolean isLoadMore = false;// 是否在加载更多
	private int startPos = 0;
	private  boolean loadAgain;
	private long nowTime;  
	private long loadAgainTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		tipsFactory = TipsFactory.getInstance();
		back = (ImageView) findViewById(R.id.mit_id_title_change_back);
		back.setOnClickListener(this);
		listView = (PullListView) findViewById(R.id.listview_yimin);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		listView.setFadingEdgeLength(0);
		tipsFactory.showLoadingDialog(MyCollectActivity.this);
		// loadData blocks on the network call, so it runs off the UI thread; startPos is still 0
		// here.
		new MyThread().start();
	}
	class MyThread extends Thread {

		@Override
		public void run() {
			loadData(startPos);
		}
	}
	//initData
	private void loadData(int startPos) {
		dataListMore = new ArrayList<MerchantBean>();
		try {
			// startPos is a row offset, not a page number, so page 3 starts at 20.
			JSONObject result =lc.getFavShop("getFavShop", startPos, PAGE_SIZE);
			String dataString = result.getString("data");
			// An empty data string skips parsing and still reports success with no new rows. The
			// literal "null" becomes WSError.NO_DATA.
			if (!dataString.equals("")) {
				if("null".equals(dataString)){
					throw new WSError("NO DATA",WSError.NO_DATA);
				}
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					ArrayList<String> tag = new ArrayList<String>();
					MerchantBean bean = new MerchantBean();
					JSONObject object = jsonArrayGroup.getJSONObject(i);
					bean.setAvg_pay(object.getString("avg_pay"));
					bean.setShop_id(object.getInt("shop_id"));
					bean.setLocation(object.getString("location"));
					bean.setCnName(object.getString("cnName"));
					bean.setIcon(object.getString("topimg"));
					bean.setComment_num(object.getInt("comment_num"));
					bean.setType(object.getString("type"));
					bean.setContact(object.getString("contact"));
					bean.setAvg_score(object.getString("avg_score"));
					JSONArray tagList=object.optJSONArray("tagList");
					// tagList is optional; optJSONArray returns null when it is missing or not an
					// array, which leaves the bean with an empty tag list.
					for (int j=0;tagList!=null&&j < tagList.length();j++){
						tag.add((String)tagList.get(j));
					}
					bean.setTagList(tag);
					dataListMore.add(bean);
				}
				// Example: a count of 25 gives 25 % 10 = 5, so pageTotal = 2 + 1 = 3, while a
				// count of 20 gives exactly 2. A count of 0 gives pageTotal 0, which never equals
				// currentPage (always at least 1), so isEnd stays false.
				int count = result.getInt("count");
				if (count % PAGE_SIZE == 0) {
					pageTotal = count / PAGE_SIZE;
				} else {
					pageTotal = count / PAGE_SIZE + 1;
				}
				if (currentPage == pageTotal) {
					isEnd = true;
				} else {
					isEnd = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		}catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// Refresh is checked before load more, so when both flags are set the rows replace the
		// list instead of being appended.
		if (mWSError == null) {
			if (isDownRefreshing) { // 下拉刷新
				handler.obtainMessage(3, dataListMore).sendToTarget();
			} else if (isLoadMore) { // 上拉加载更多
				handler.obtainMessage(2, dataListMore).sendToTarget();
			} else { // 首次加载
				handler.obtainMessage(1, dataListMore).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	public void onScrollEnd() {
		if (!isEnd) {
			isLoadMore = true;
			// Example: on page 1, preCurrentPage becomes 1, currentPage becomes 2 and startPos
			// becomes 10, the offset of the second page.
			preCurrentPage = currentPage;
			currentPage++;
			startPos = preCurrentPage * PAGE_SIZE;
			// A thread starts here only while listView.isBottomLoading is true. Otherwise the
			// footer listener below starts one on a tap, using the startPos already advanced
			// above.
			if (listView.isBottomLoading) { // 未完成加载更多时禁止同时加载
				new MyThread().start();
			}
			// footerview 被点击
			listView.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.footerIsLoading();
					new MyThread().start();
				}
			});
		}

	}

	@Override
	public void onRefresh() {
		reFresh();
	}

	public void reFresh() {
		// reFresh does nothing while isLoadMore is set. Resetting currentPage to 1 makes loadData
		// compare the new pageTotal against the first page.
		if (!isLoadMore) {
			isDownRefreshing = true;
			currentPage = 1;
			new Thread(new Runnable() {
				@Override
				public void run() {
					startPos = 0;
					loadData(startPos);
				}
			}).start();
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 错误
			case 0:
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else{
					listView.removeEndFoot();
					listView.addFoot();}
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(
						MyCollectActivity.this,
						mWSError.getTip(MyCollectActivity.this),
						Toast.LENGTH_LONG).show();
				mWSError = null;
				if (isDownRefreshing) {
					listView.onRefreshComplete();
					isDownRefreshing = false;
				}
				// A failed load-more moves currentPage back, so the next scroll to the end asks
				// for the same offset again.
				if (isLoadMore) {
					listView.onUpRefreshComplete();
					currentPage = preCurrentPage;
					isLoadMore = false;
				}
				break;
			case 1: // 首次加载完成
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else{
					listView.removeEndFoot();
					listView.addFoot();}
				// msg.obj is the new dataListMore of that load, added after the rows already
				// shown.
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				if (adapter==null) {
					adapter = new FuJinAdapter(MyCollectActivity.this, dataList,handler);
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);

				}
				tipsFactory.dismissLoadingDialog();
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			case 2: // 上拉加载更多完成
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else{
					listView.removeEndFoot();
					listView.addFoot();}
				listView.onUpRefreshComplete();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				adapter.refresh(dataList);
				isLoadMore = false;
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			case 3: // 下拉刷新完成
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else{
					listView.removeEndFoot();
					listView.addFoot();
				}
				listView.onRefreshComplete();
				// A refresh replaces every row with the first page instead of appending.
				dataList.clear();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				adapter.refresh(dataList);
				isDownRefreshing = false;
				break;
			}
		};
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.mit_id_title_change_back:
			finish();
			break;

		default:
			break;
		}
	}

}

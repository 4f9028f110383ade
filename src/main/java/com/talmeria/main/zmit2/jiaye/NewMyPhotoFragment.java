/*
 * Shows the user's shops with their photo counts in a pull-to-refresh list that loads ten entries
 * per page. Each load runs loadData on a new MyThread. loadData fetches from LogicProxy starting
 * at startPos, parses the entries into MerchantBean objects and posts them to handler with a code
 * chosen by the isDownRefreshing and isLoadMore flags. The handler then updates the footers and
 * appends to or replaces dataList. onRefresh restarts from the first page, and onScrollEnd
 * advances one page.
 */
package com.talmeria.main.zmit2.jiaye;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.NewMyPhotoAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMyPhotoFragment extends Fragment implements
PullListView.OnRefreshListener,PullListView.OnScrollEndListener {
	private PullListView listView;
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	private NewMyPhotoAdapter adapter;
	private ArrayList<MerchantBean> dataList; // 当前集合
	private ArrayList<MerchantBean> dataListMore; // 一次拉取的集合
	private WSError mWSError = null;
	/** 请求起始位置 */
	private int startPos = 0;
	private int pageTotal = -1;// 总页数
	private int currentPage = 1;// 当前页数
	private int preCurrentPage = 1;// 上一次的页数

	private boolean isEnd = false;// 是否最后
	private boolean isDownRefreshing = false;
	private boolean isLoadMore = false;
	
	private ArrayList<String> icons = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();
	private int shop_id;
	private TextView noTv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_mycomment, null);
		listView = (PullListView) view.findViewById(R.id.pulllistview);
		noTv=(TextView) view.findViewById(R.id.nodata);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);

		dataList = new ArrayList<MerchantBean>();// dataList 当前集合
			
		// On the first load both flags are false, so the result arrives as message 0 and is
		// appended to the empty list.
		new MyThread().start();
		
		return view;
	}

	// 在后台线程中加载数据
	class MyThread extends Thread {
		@Override
		public void run() {
			loadData();
			super.run();
		}
	}

	// 加载数据
	private void loadData() {
		// A new list is made on each call, so a message still holding the previous page's list is
		// not affected.
		dataListMore = new ArrayList<MerchantBean>();// 分页缓存集合
		try {
			JSONObject result = lc.requestMyIcon("getMyShopsList", startPos,10);

			String dataString = result.optString("data");
			// The value is unused; the call throws JSONException when count is missing or not a
			// number, which sends the load into the error path.
			result.getInt("count");
			// An empty or "null" data field marks the end and posts message 4. Because no error is
			// set, the code below also posts a result message with the empty list.
			if("null".equals(dataString)||dataString.equals("")){
				isEnd = true;
				handler.sendEmptyMessage(4);
			}else{
			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; jsonArrayGroup != null
					&& i < jsonArrayGroup.length(); i++) {
				MerchantBean bean = new MerchantBean();
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
				bean.setIcon(jsonObject.getString("url"));
				bean.setCnName(jsonObject.getString("shop_name"));
				bean.setShop_id(jsonObject.getInt("shop_id"));
				bean.setIconCount(jsonObject.getInt("count"));

				dataListMore.add(bean);
			}
			
			// Rounds up to whole pages: a count of 25 gives 25 / 10 + 1 = 3 pages.
			int totalCount = result.optInt("count");
			if (totalCount % 10 == 0) {
				pageTotal = totalCount / 10;
			} else {
				pageTotal = totalCount / 10 + 1;
			}
			// isEnd is set on the last page or beyond. A count of 0 gives pageTotal 0, so isEnd
			// is set as well.
			if (currentPage >= pageTotal) {
				isEnd = true;
			} else {
				isEnd = false;
			}

		} 
		}
		catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		} 
	

		// mWSError is reset only by handler case 1, so it must be null here for a load to be
		// reported as a success.
		if (mWSError == null) {
			// Down-refresh takes priority over load-more. Code 2 replaces the list, 3 appends a
			// page, and 0 appends on the first load.
			if (isDownRefreshing) {
				handler.obtainMessage(2, dataListMore).sendToTarget();
			} else if (isLoadMore) {
				handler.obtainMessage(3, dataListMore).sendToTarget();
			} else {
				handler.obtainMessage(0, dataListMore).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	// handler 对更新UI
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				showList();

				listView.footerLoadfinished();
				listView.addFoot();
				break;
			case 1:// 报错执行
				listView.removeFoot();
				new Handler().postDelayed(new Thread(new Runnable() {
					@Override
					public void run() {
						listView.addEndFoot();
					}
				}), 300);
				Toast.makeText(getActivity(), mWSError.getTip(getActivity()),
						Toast.LENGTH_LONG).show();
				// Clearing the error lets the next load report success, and resetting both flags
				// lets onScrollEnd and onRefresh start again.
				mWSError = null;
				listView.onRefreshComplete();
				listView.onUpRefreshComplete();
				isDownRefreshing = false;
				isLoadMore = false;

				break;
			case 2: // 下拉更新
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				// A pull-down refresh reloads from position 0, so the old rows are dropped before
				// the first page is added.
				dataList.clear();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				showList();
				listView.onRefreshComplete();
				isDownRefreshing = false;
				break;

			// 上拉刷新
			case 3:
				if (isEnd) {
					listView.addEndFoot();
					listView.removeFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				adapter.refresh(dataList);
				listView.onUpRefreshComplete();
				isLoadMore = false;
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			case 4:
				listView.removeFoot();
				new Handler().postDelayed(new Thread(new Runnable() {
					@Override
					public void run() {
						listView.addEndFoot();
					}
				}), 100);
				break;
			default:
				break;
			}
		}
	};

	// Cases 0 and 2 create the adapter when missing. Case 3 refreshes it directly.
	private void showList() {
		if (adapter == null) {// adapter 初始adapter
			adapter = new NewMyPhotoAdapter(getActivity(), dataList,handler);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(dataList);
		}
	}

	@Override
	public void onScrollEnd() {
			// Allows only one load at a time, and none after the last page.
			if (!isDownRefreshing&& !isEnd&&!isLoadMore) {
				isLoadMore = true;
				preCurrentPage = currentPage;
				currentPage++;
				// The offset is the pages already shown times ten: going from page 1 to page 2
				// requests from item 10.
				startPos=preCurrentPage*10;
				// If the list is not loading at the bottom, the load waits for a tap on the
				// footer, whose listener starts it.
				if(listView.isBottomLoading){
				new MyThread().start();
				}
				listView.footerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						listView.footerIsLoading();
						new MyThread().start();
					}
				});
			}

	}

	@Override
	public void onRefresh() {
		startPos = 0;
		listView.addFoot();
		currentPage = 1;
		preCurrentPage = 1;
		// Placeholder until the response recomputes pageTotal from count.
		pageTotal = 1;
		// Routes the response to handler case 2, which replaces the list instead of appending to
		// it.
		isDownRefreshing = true;

		new MyThread().start();
	}

}

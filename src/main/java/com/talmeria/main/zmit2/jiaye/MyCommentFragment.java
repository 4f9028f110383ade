/*
 * Lists the current user's own comments ten per page from lc.userComment and lets the user delete
 * them. onResume resets the list and page state and starts the first load; pull-down refresh,
 * reaching the end of the list and the delete dialog start worker threads that run loadData or
 * delectMyComment. The workers change views only by posting numbered messages to handler, which
 * updates dataList, the adapter, the footer and the loading dialog, and clears the mode flags. The
 * flags isDownRefreshing and isLoadMore decide both whether a new load may start and which message
 * code its result is sent with.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.MyCommentListAdpater;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentFragment extends Fragment implements PullListView.OnRefreshListener, PullListView.OnScrollEndListener{
	private View view;
	private PullListView listView;
	private MyCommentListAdpater adapter;
	/**
	 * A new list is created in each onResume, and only handleMessage fills or clears it.
	 */
	private ArrayList<MerchantBean> dataList;
	private ArrayList<MerchantBean> dataListMore;// 加载更多的数据;
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	/**
	 * Shared by loadData and delectMyComment. handleMessage case 0 shows its tip and sets it back
	 * to null, which the next success check depends on.
	 */
	private WSError mWSError = null;
	private TipsFactory tipsFactory;
	private int startPos = 0;
	private int pageTotal = -1; // 总页面数
	private int currentPage = 1;// 当前页码
	private int preCurrentPage = 1;
	private boolean isDownRefreshing = false;// 是否正在刷新
	private boolean isEnd = false;// 是否为最后一页
	private boolean isLoadMore = false;// 是否在加载更多
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tipsFactory = TipsFactory.getInstance();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_mycomment, null);
		listView = (PullListView) view.findViewById(R.id.pulllistview);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		// The dialog opens here, but loading only starts in onResume, which runs after the view
		// has been created.
		tipsFactory.showLoadingDialog(getActivity());
		return view;
	}
	
	protected void createAdapter() {
		// The adapter gets this fragment's handler, so messages sent to that handler, such as what
		// 5 with a row position, are handled in handleMessage.
		adapter = new MyCommentListAdpater(getActivity(), dataList,handler);
	}
	private void loadData(int startPos) {
		dataListMore = new ArrayList<MerchantBean>();
		try {
			JSONObject result = lc.userComment("userComment", startPos, 10);
			String dataString = result.getString("data");
			// An empty data string sends 8 to show the end footer and then still falls through to
			// a success message with an empty list. isEnd and pageTotal keep their old values.
			if (dataString.equals("")) {
				//数据为空
				handler.sendEmptyMessage(8);
			} else {
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					JSONObject commentJObject = jsonArrayGroup.getJSONObject(i);
					MerchantBean bean = new MerchantBean();
					bean.setTime(commentJObject.getString("create_time"));
					bean.setDescription(commentJObject.getString("content"));
					bean.setTaste_score(commentJObject.getString("taste_score"));
					bean.setEnv_score(commentJObject.getString("env_score"));
					bean.setSev_score(commentJObject.getString("sev_score"));
					bean.setCnName(commentJObject.getString("cnName"));
					bean.setAvg_score(commentJObject
							.getString("avg_score"));
					bean.setAvg_pay(commentJObject.getString("consume"));
					bean.setComment_id(commentJObject
							.getInt("comment_id"));
					bean.setShop_id((commentJObject.getInt("shop_id")));
					dataListMore.add(bean);
				}
				// optInt gives 0 when count is missing or not a number, which makes pageTotal 0.
				// Example: 35 comments give 35 % 10 = 5, so pageTotal is 4, and isEnd becomes true
				// only on page 4.
				int totalCount = result.optInt("count");
				if (totalCount % 10 == 0) {
					pageTotal = totalCount / 10;
				} else {
					pageTotal = totalCount / 10 + 1;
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
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// Refresh is checked before load more; here code 2 means refresh and code 3 means load
		// more.
		if (mWSError == null) {
			if (isDownRefreshing) { // 下拉刷新
				handler.obtainMessage(2, dataListMore).sendToTarget();
			} else if (isLoadMore) { // 上拉加载更多
				handler.obtainMessage(3, dataListMore).sendToTarget();
			} else { // 首次加载
				handler.obtainMessage(1, dataListMore).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onScrollEnd() {
		// All three flags must be clear, so reaching the end during a refresh or a pending
		// load-more does nothing. Example: from page 2, preCurrentPage becomes 2, currentPage
		// becomes 3 and startPos becomes 20.
		if (!isDownRefreshing&&!isEnd&&!isLoadMore) {
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage++;
			startPos = preCurrentPage * 10;
			if (listView.isBottomLoading) { // 未完成加载更多时禁止同时加载
				new MyThread().start();
			}
			// footerview 被点击
			listView.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.footerIsLoading();
					onScrollEnd();
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// Ignored while either kind of load is in progress, because reFresh itself does not check
		// the flags.
		if (!isLoadMore&&!isDownRefreshing) {
			reFresh();
		}
	}
	private void reFresh() {
		isDownRefreshing = true;
		startPos = 0;
		currentPage = 1;
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadData(startPos);
			}
		}).start();

	}

	@Override
	public void onResume() {
		// Each resume starts again from offset 0 with a new list. Case 1 then passes that new list
		// to an existing adapter through refresh.
		dataList = new ArrayList<MerchantBean>();
		startPos = 0;
		currentPage = 1;
		isDownRefreshing = false;
		isLoadMore = false;
		isEnd = false;
		new MyThread().start();
		super.onResume();
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载失败
			case 0:
				listView.removeFoot();
				// The Thread is only used as a Runnable. postDelayed calls its run on this thread
				// after 300 ms, and no new thread starts.
				new Handler().postDelayed(new Thread(new Runnable() {
					@Override
					public void run() {
						listView.addEndFoot();
					}
				}), 300);
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(getActivity(),
						mWSError.getTip(getActivity()), Toast.LENGTH_LONG).show();
				mWSError = null;
				// Both completion calls run whatever the mode, since delectMyComment also reports
				// its errors through case 0.
				listView.onRefreshComplete();
				listView.onUpRefreshComplete();
				// Only a failed load-more rolls the page back, so the next scroll asks for the
				// same offset again.
				if (isLoadMore) {
					currentPage = preCurrentPage;
				}
				isDownRefreshing = false;
				isLoadMore = false;
				break;
				// 首次加载完成
			case 1:
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				if(adapter==null){
					createAdapter();
					listView.setAdapter(adapter);
				}else{
					adapter.refresh(dataList);
				}
				listView.footerLoadfinished();
				listView.addFoot();
				break;
				// 下拉刷新完成
			case 2:
				if(isEnd){
					listView.removeFoot();
					listView.addEndFoot();
				}else{
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				dataList.clear();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				adapter.refresh(dataList);
				listView.onRefreshComplete();
				isDownRefreshing = false;
				break;
				//上拉加载更多完成
			case 3:
				if(isEnd){
					listView.addEndFoot();
					listView.removeFoot();
				}else{
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				adapter.refresh(dataList);
				listView.onUpRefreshComplete();
				listView.footerLoadfinished();
				listView.addFoot();
				isLoadMore = false;
				break;
				//数据为空
			case 4:
				if(isEnd){
					listView.addEndFoot();
					listView.removeFoot();
				}else{
					listView.removeEndFoot();
					listView.addFoot();
				}
				Toast.makeText(getActivity(), "数据为空", Toast.LENGTH_SHORT).show();
				break;
				//确认删除
			case 5:
				// msg.obj must be an Integer index into dataList. The row is looked up only when
				// OK is tapped, so the bean taken is whatever sits at that index at that moment.
				final int position = (Integer) msg.obj;
				View adview = LayoutInflater.from(getActivity()).inflate(
						R.layout.addcancel, null);
				final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
				dialog.setContentView(adview);
				dialog.show();
				Button b = (Button) adview.findViewById(R.id.tips_content);
				b.setText("确认要删除吗？删除后无法恢复!");
				Button dialog_btn_cancel = (Button) adview
						.findViewById(R.id.dialog_cancel);
				Button dialog_ok = (Button) adview
						.findViewById(R.id.dialog_ok);
				dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						final MerchantBean tempMerchantBean=dataList.get(position);
						// Setting isDownRefreshing makes the reload after the delete arrive as
						// message 2, which replaces the whole list. It also blocks new refreshes
						// and load-mores until a handler case clears the flag.
						isDownRefreshing=true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Both calls run in order on this worker, so the first page is
								// reloaded only after the delete request has returned.
								delectMyComment(tempMerchantBean);
								loadData(0);
							}
						}).start();
						dialog.dismiss();
					}
				});
				break;
			case 6:
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				break;
				
			case 7:
				Toast.makeText(getActivity(), "您没有权限删除", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				listView.removeFoot();
				// As in case 0, the Thread only serves as a Runnable, and it runs on this thread
				// after 200 ms.
				new Handler().postDelayed(new Thread(new Runnable() {
					@Override
					public void run() {
						listView.addEndFoot();
					}
				}), 200);
				break;
			}
			super.handleMessage(msg);
		}
	};

	class MyThread extends Thread {
		@Override
		public void run() {
			loadData(startPos);
			// This thread was built without a Runnable target, so super.run() returns without
			// doing anything.
			super.run();
		}
	}
	//删除我的评论
	public void delectMyComment(MerchantBean merchantBean) {
		// The dialog has to be shown on the handler's thread, so it is posted from this worker
		// rather than shown directly.
		handler.post(new Runnable() {
			@Override
			public void run() {
				tipsFactory.showLoadingDialog(getActivity());
			}
		});
		JSONObject result;
		int resultCode = 0;
		try {
			result = lc.requestDelectMyComment("deleteComment", merchantBean.getComment_id());
			// getString throws JSONException when data is missing, which sends the call to the
			// error path before result is read.
			result.getString("data");
			resultCode = result.getInt("result");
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
			// Any result other than 1 is shown as a lack of permission.
			if(resultCode == 1){
				handler.sendEmptyMessage(6);
			}
			else{
				handler.sendEmptyMessage(7);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}

/*
 * Shows one unpaged list of recommended shops in a pull-to-refresh list. Each onResume and each
 * pull-down starts a thread that calls loadData, which requests the list with StaticString.ENNAME,
 * parses it into MerchantBean objects and hands the result to handler in msg.obj. handler, on the
 * thread that built the fragment, passes the list to the adapter and sets the footer and refresh
 * state. loadData is synchronized, so overlapping loads run one after another, and isEnd and
 * isDownRefreshing are shared between the loader threads and handler.
 */
package com.talmeria.main.zmit2.comment.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.MerchantSortAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends Fragment implements PullListView.OnRefreshListener {
	private PullListView listview;
	private ArrayList<MerchantBean> dataList, datas;
	private MerchantSortAdapter adapter;
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	private Thread myThread = null;
	private long nowTime, loadAgainTime;
	private boolean isEnd = false, loadAgain, isDownRefreshing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
		listview = (PullListView) view.findViewById(R.id.listview_yimin);
		listview.setVisibility(View.VISIBLE);
		listview.setOnRefreshListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// loadData only ever sets isEnd to true, so this reset is what lets a new load show the
		// list without the end footer.
		isEnd = false;
		myThread = new Thread(new MyThread());
		myThread.start();
	}

	private synchronized void loadData() {
		// A new list is built on each call; the list sent in msg.obj becomes the fragment's
		// dataList in handler.
		ArrayList<MerchantBean> dataList = new ArrayList<MerchantBean>();
		ArrayList<MerchantBean> dataListMore = new ArrayList<MerchantBean>();
		WSError mWSError = null;
		try {
			JSONObject jsonObject = lc.requestBestshop("sev_best_shop",
					StaticString.ENNAME);
			String result = jsonObject.getString("data");
			// Counts the shops parsed, which decides isEnd below.
			int bianHao = 0;
			// An empty data string sends 4 for the end footer; with no error recorded, the code
			// below still sends an empty list as message 0.
			if (result.equals("")) {
				isDownRefreshing = false;
				handler.sendEmptyMessage(4);
			} else {
				jsonArrayGroup = new JSONArray(result);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					MerchantBean bean1 = new MerchantBean();
					JSONObject jsonObject2 = (JSONObject) jsonArrayGroup.get(i);
					ArrayList<String> tagList = new ArrayList<String>();
					bean1.setIcon(jsonObject2.getString("topimg"));
					bean1.setCnName(jsonObject2.getString("cnName"));
					bean1.setLocation(jsonObject2.getString("location"));
					bean1.setShop_id(jsonObject2.getInt("shop_id"));
					bean1.setType(jsonObject2.getString("type"));
					bean1.setContact(jsonObject2.getString("contact"));
					bean1.setComment_num(jsonObject2.getInt("comment_num"));
					bean1.setAvg_score(jsonObject2.getString("avg_score"));
					bean1.setAvg_pay(jsonObject2.getString("avg_pay"));
					// 距离
					bean1.setDistance(jsonObject2.optString("distance"));

					JSONArray jsonArray = jsonObject2.optJSONArray("tagList");
					for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
						tagList.add(jsonArray.getString(j));
					}
					bean1.setTagList(tagList);
					dataListMore.add(bean1);
					bianHao++;
				}
				// Fewer than 10 shops means no more to show: 7 shops set isEnd, 10 do not.
				if (bianHao < 10) {
					isEnd = true;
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

		// Message 2 marks a pull-down refresh and message 0 a plain load; both carry the list,
		// while message 1 carries the WSError.
		if (mWSError == null) {
			if (isDownRefreshing) {
				dataList.clear();
				dataList.addAll(dataListMore);
				handler.obtainMessage(2, dataList).sendToTarget();
			} else {
				dataList.addAll(dataListMore);
				handler.obtainMessage(0, dataList).sendToTarget();
			}
		} else {
			handler.obtainMessage(1, mWSError).sendToTarget();
		}
	}

	/** The first list creates the adapter; later lists are handed to it. */
	private void showList(ArrayList<MerchantBean> list) {
		if (adapter == null) {
			adapter = new MerchantSortAdapter(getActivity(), list, handler);
			listview.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 数据请求完毕
				// The field is replaced by the list in the message, so showList always gets the
				// latest load.
				dataList = (ArrayList<MerchantBean>) msg.obj;
				if (isEnd) {
					listview.addEndFoot();
				}
				showList(dataList);
				listview.onRefreshComplete();
				isDownRefreshing = false;
				break;
			case 1: // 数据请求出错
				// Clears the refresh flag on failure so the next pull-down is handled as a refresh
				// again.
				if (isDownRefreshing) {
					isDownRefreshing = false;
				}
				listview.addEndFoot();
				listview.onRefreshComplete();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), ((WSError) msg.obj).getTip(getActivity()), Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 2:// 下拉刷新
				dataList = (ArrayList<MerchantBean>) msg.obj;
				if (isEnd) {
					listview.addEndFoot();
				}
				listview.onRefreshComplete();
				showList(dataList);
				isDownRefreshing = false;
				break;
			case 4:
				listview.addEndFoot();
				break;
			default:
				break;
			}
		};
	};

	class MyThread implements Runnable {
		@Override
		public void run() {
			loadData();
		}
	}

	@Override
	public void onRefresh() {
		reFresh();
	}

	/**
	 * Sets the flag before the thread starts so loadData sends message 2 for this load.
	 */
	public void reFresh() {
		isDownRefreshing = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}).start();
	}

}

/*
 * Shows the weekly-hot merchant list with pull to refresh, following the same flow as
 * TasteFragment but requesting "week_hot" and showing a loading dialog. The dialog opens when the
 * view is created and is closed by the handler on codes 0 and 1. loadData keeps its lists and
 * error in local variables and passes the parsed list to the handler, which stores it in the
 * dataList field before showing it. The isEnd and isDownRefreshing flags are shared between the
 * loading threads and the handler.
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
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyHotFragment extends Fragment implements PullListView.OnRefreshListener {
	private LogicProxy lc = new LogicProxy();
	private Thread myThread = null;
	private ArrayList<MerchantBean> dataList;
	private MerchantSortAdapter adapter;
	private TipsFactory tipsFactory;
	private PullListView listview;
	private boolean isEnd = false;
	private boolean isDownRefreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained here because onCreateView, which runs after onCreate, already uses it to show
		// the dialog.
		tipsFactory = TipsFactory.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
		listview = (PullListView) view.findViewById(R.id.listview_yimin);
		listview.setOnRefreshListener(this);
		// The dialog is shown each time the view is created. Codes 2 and 4 leave it open, but an
		// empty response posts code 4 and then code 0, which closes it.
		tipsFactory.showLoadingDialog(getActivity());
		return view;
	}

	private void loadData() {
		// These locals shadow the dataList field, which only the handler assigns; each call builds
		// fresh lists and its own error.
		ArrayList<MerchantBean> dataList = new ArrayList<MerchantBean>();
		ArrayList<MerchantBean> dataListMore = new ArrayList<MerchantBean>();
		WSError mWSError = null;
		try {
			JSONObject resultS = lc.requestBestshop("week_hot",
					StaticString.ENNAME);
			String data = resultS.getString("data");
			// The flag is cleared so that the success branch below also posts code 0 with an empty
			// list after the code 4 message.
			if (data.equals("")) {
				isDownRefreshing = false;
				handler.sendEmptyMessage(4);
			} else {
				int size = 0;
				JSONArray jsonArrayGroup = new JSONArray(data);
				// A record missing any key read with getString or getInt turns the whole page into
				// a parse error; distance and tagList may be absent.
				for (int i = 0; i < jsonArrayGroup.length(); i++, size++) {
					MerchantBean merchantBean = new MerchantBean();
					JSONObject rec = (JSONObject) jsonArrayGroup.get(i);
					ArrayList<String> taglist = new ArrayList<String>();
					merchantBean.setIcon(rec.getString("topimg"));
					merchantBean.setCnName(rec.getString("cnName"));
					merchantBean.setLocation(rec.getString("location"));
					merchantBean.setShop_id(rec.getInt("shop_id"));
					merchantBean.setType(rec.getString("type"));
					merchantBean.setContact(rec.getString("contact"));
					merchantBean.setComment_num(rec.getInt("comment_num"));
					merchantBean.setAvg_score(rec.getString("avg_score"));
					merchantBean.setAvg_pay(rec.getString("avg_pay"));
					merchantBean.setDistance(rec.optString("distance"));
					JSONArray tag = rec.optJSONArray("tagList");
					for (int j = 0; tag != null && j < tag.length(); j++) {
						taglist.add((String) tag.get(j));
					}
					merchantBean.setTagList(taglist);
					dataListMore.add(merchantBean);
				}
				// For example, a page of 4 records sets isEnd and the handler adds the end footer.
				if (size < 10) {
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
		if (mWSError == null) {
			// A pull refresh reports code 2, and a resume load reports code 0.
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

	// 0: load done, 1: load failed, 2: pull refresh done, 4: no data
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The handler does not check for an attached activity except before the toast.
			switch (msg.what) {
			case 1:
				if (isDownRefreshing)
					isDownRefreshing = false;
				listview.addEndFoot();
				listview.onRefreshComplete();
				tipsFactory.dismissLoadingDialog();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), ((WSError) msg.obj).getTip(getActivity()),
							Toast.LENGTH_LONG).show();
				}
				break;
			case 0:
				// The field keeps the latest list delivered to the screen.
				dataList = (ArrayList<MerchantBean>) msg.obj;
				if (isEnd) {
					listview.addEndFoot();
				}
				showList(dataList);
				tipsFactory.dismissLoadingDialog();
				listview.onRefreshComplete();
				isDownRefreshing = false;
				break;
			case 2:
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
			}
		}
	};

	@Override
	public void onRefresh() {
		reFresh();
	}

	public void reFresh() {
		// Set before the thread starts, so loadData posts code 2 and the handler leaves the
		// loading dialog alone.
		isDownRefreshing = true;
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		});
		th.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared before each resume-triggered load, because only loadData sets it and only to
		// true.
		isEnd = false;
		myThread = new Thread(new MyThread());
		myThread.start();
	}

	/**
	 * Runs one load on its own thread for onResume.
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {
			loadData();
		}
	}

}

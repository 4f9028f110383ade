/*
 * Shows the lawyer list in a PullListView and hides a second, plain ListView from the same layout.
 * loadData runs on a background thread: it fetches LogicProxy.getLawyerList, builds one LawBean
 * per JSON object and posts either the list or a WSError to handler. It posts message 2 during a
 * pull-down refresh and 0 otherwise. The handler stores the list in lawList and calls showList,
 * which creates a ZmitYiminLawAdapter the first time and afterwards swaps its data. Loads start
 * when the view is created, on a pull-down, and on a resume more than thirty minutes after the
 * last load.
 */
package com.talmeria.main.zmit2.yimin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitYiminLawFragment extends Fragment implements PullListView.OnRefreshListener,
		PullListView.OnScrollEndListener {
    /**
     * Screen name passed to AppApplication.googleAnalytics on every resume.
     */
    private final static String SCREEN_NAME="ImmigrantListView_LawerList";

	private PullListView listview;
	private TipsFactory tipsFactory;
	private LogicProxy lc = new LogicProxy();
	private ArrayList<LawBean> lawList;
	private JSONArray jsonArrayGroup = null;
	private ZmitYiminLawAdapter lawAdapter = null;
	private boolean isDownRefreshing = false; // 指示用户是否正下拉刷新。
	private Thread getTopArticleThread = null;
	/**
	 * False until the first onResume, so the resume that follows creation does not reload, since
	 * onCreateView has already started a load.
	 */
	private boolean loadAgain;
	private long loadAgainTime, nowTime;
	private ListView list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tipsFactory = TipsFactory.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zmit_yimin_article_layout,
				null);
		listview = (PullListView) view.findViewById(R.id.listview_yimin);
		listview.setVisibility(View.VISIBLE);
		listview.setDividerHeight(0);
		list = (ListView) view.findViewById(R.id.listview_yimin1);
		list.setVisibility(View.GONE);
		listview.setOnRefreshListener(this);
		listview.setFadingEdgeLength(0);//除去listview各item不必要边框
		// Reset so the first reply after a new view is created builds an adapter for the new
		// listview.
		lawAdapter = null;
		getTopArticleThread = new Thread(new getYiminLawRunnable());
		getTopArticleThread.start();
		// Starts the thirty-minute window that onResume checks.
		loadAgainTime = System.currentTimeMillis();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppApplication.googleAnalytics(getActivity(),SCREEN_NAME);
		
		if (loadAgain == true) { // 距上次加载超过三十分钟后再次展示，页面自动刷新
			nowTime = System.currentTimeMillis();
			// For example, a resume 31 minutes later gives 1,860,000 ms, which exceeds 1,800,000,
			// so the list reloads and the window restarts.
			if ((nowTime - loadAgainTime) > 1000 * 60 * 30) {
				listview.loading();
				reFresh();
				loadAgainTime = nowTime;
			}
		}
		loadAgain = true;
	}

	class getYiminLawRunnable implements Runnable {

		@Override
		public void run() {
			loadData(1);
		}

	}

	/**
	 * Runs on a worker thread and reaches the UI only through handler messages.
	 */
	private void loadData(int pageNum) {

		ArrayList<LawBean> newList = new ArrayList<LawBean>();
		WSError error = null;
		try {
			// getString throws JSONException when the data key is missing, and that becomes a
			// PARSE error.
			String dataString = lc.getLawyerList().getString("data");
			Log.e("---------------->", dataString);
			// The server's literal string "null" means no data and is reported as WSError.NO_DATA.
			if ("null".equals(dataString)) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				LawBean lawB = new LawBean();
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
				lawB.setAlt(jsonObject.optString("alt"));
				lawB.setBoardID(jsonObject.optString("boardID"));
				lawB.setBoardNameCh(jsonObject.optString("ChineseName"));
				lawB.setBoardNameEn(jsonObject.optString("EnglishName"));
				lawB.setLawName(jsonObject.optString("name"));
				lawB.setLawNameEn(jsonObject.optString("link"));
				lawB.setPicName(jsonObject.optString("picname"));
				// Built from BASE_URL, a fixed images folder and picname; the adapter loads the
				// row icon from this URL.
				lawB.setLawIconUrl(StaticString.BASE_URL+"/yimin/images/"+jsonObject.optString("picname"));
					
				newList.add(lawB);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			error = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			error = e;
		}

		// Message 0 is a normal load, 2 is a pull-down reload, and 1 is an error with the WSError
		// in obj.
		if (error == null) {
			if (isDownRefreshing) {
				handler.obtainMessage(2, newList).sendToTarget();
			} else {
				handler.obtainMessage(0, newList).sendToTarget();
			}
		} else {
			handler.obtainMessage(1, error).sendToTarget();
		}
	}

	protected void createAdapter() {
		// The adapter starts with the list lawList holds now; later lists reach it through
		// setData.
		lawAdapter = new ZmitYiminLawAdapter(getActivity(),lawList,handler);
	}

	/** Makes the adapter on the first list, or hands it the new list. */
	private void showList() {
		if (lawAdapter == null) {
			createAdapter();
			listview.setAdapter(lawAdapter);
		} else {
			lawAdapter.setData(lawList);
			lawAdapter.notifyDataSetChanged();// 回调view的getview，notifyDataSetChanged方法
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				lawList = (ArrayList<LawBean>) msg.obj;
				showList();
				listview.onRefreshComplete();
				listview.onUpRefreshComplete();
				tipsFactory.dismissLoadingDialog();

				break;
			}
			case 1: {
				// Only a pull-down needs its header reset and its flag cleared here; a failed
				// first load leaves the list without an adapter.
				if (isDownRefreshing) {
					listview.onRefreshComplete();
					isDownRefreshing = false;
				}
				// getActivity returns null once the fragment is detached, and the toast is skipped
				// then.
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							((WSError) msg.obj).getTip(getActivity()), Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
			case 2: {
				lawList = (ArrayList<LawBean>) msg.obj;
				listview.onRefreshComplete();
				// 首次加载失败时适配器尚未创建
				showList();
				isDownRefreshing = false;
				break;
			}
			}
		};

	};

	@Override
	public void onScrollEnd() {

	}

	@Override
	public void onRefresh() {
		reFresh();
	}

	private void reFresh() {
		// Set before the thread starts so that loadData, which reads it on that thread, posts
		// message 2.
		isDownRefreshing = true;
		new Thread(new Runnable() {
			public void run() {
				loadData(1);
			}
		}).start();
	}

}

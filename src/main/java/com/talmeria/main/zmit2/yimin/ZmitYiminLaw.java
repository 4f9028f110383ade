/*
 * Fetches a list of LawBean entries through LogicProxy.getLawyerList on a background thread and
 * shows them in the PullListView of the shared article layout, with the layout's second ListView
 * hidden. loadData builds a new list and posts message 0 for a normal load, 2 after a pull
 * refresh, or 1 with the WSError on failure. The handler replaces lawList with the posted list and
 * updates the adapter through showList, so each load replaces the whole list. onResume reloads
 * through reFresh once 30 minutes have passed since the last load.
 */
package com.talmeria.main.zmit2.yimin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitYiminLaw extends MBaseActivity implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;

	private ArrayList<LawBean> lawList;
	private ZmitYiminLawAdapter lawAdapter = null;

	/**
	 * False until the first onResume, so the load started in onCreate is not repeated on the first
	 * resume.
	 */
	private boolean loadAgain;
	private long nowTime;
	private long loadAgainTime;

	private TipsFactory tipsFactory;

	private PullListView listview;
	private ListView list;

	/**
	 * Set by reFresh and read by loadData on the loader thread to choose message 2; messages 1 and
	 * 2 clear it.
	 */
	private boolean isDownRefreshing = false;
	private Thread getTopArticleThread = null;

	protected void createAdapter() {
		// 创建adapter
		lawAdapter = new ZmitYiminLawAdapter(this, lawList, handler);
	}

	/** Makes the adapter on the first list, or hands it the new list. */
	private void showList() {
		if (lawAdapter == null) {
			createAdapter();
			listview.setAdapter(lawAdapter);
		} else {
			lawAdapter.setData(lawList);
			lawAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_yimin_article_layout);
		tipsFactory = TipsFactory.getInstance();

		// 创建view
		listview = (PullListView) findViewById(R.id.listview_yimin);
		// The layout holds two lists; this screen uses only the PullListView and hides the plain
		// ListView.
		listview.setVisibility(View.VISIBLE);

		list = (ListView) findViewById(R.id.listview_yimin1);
		list.setVisibility(View.GONE);

		listview.setOnRefreshListener(this);
		listview.setFadingEdgeLength(0);

		// Messages 0 and 1 dismiss this dialog.
		tipsFactory.showLoadingDialog(this);

		// The first load runs off the UI thread because loadData blocks on the network.
		getTopArticleThread = new Thread(new getTopArticleRunnable());
		getTopArticleThread.start();
		loadAgainTime = System.currentTimeMillis();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void loadData(int pageNum) {
		// Each load fills its own list, and cases 0 and 2 pass it to the adapter through setData.
		ArrayList<LawBean> newList = new ArrayList<LawBean>();
		WSError error = null;
		try {
			// The whole lawyer list comes back from this single request.
			JSONObject result = lc.getLawyerList();

			String dataString = result.getString("data");
			Log.e("---------------->", dataString);

			// A literal "null" in "data" becomes WSError.NO_DATA, which the user sees as a toast
			// through message 1.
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
				// optString returns "" for a missing "picname", so the URL then ends in "images/".
				lawB.setLawIconUrl(StaticString.BASE_URL + "/yimin/" + "images/"
						+ jsonObject.optString("picname"));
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
		if (error == null) {
			if (isDownRefreshing) {
				handler.obtainMessage(2, newList).sendToTarget();
			} else {
				handler.obtainMessage(0, newList).sendToTarget();
			}
		} else {
			// The WSError travels with message 1 so the handler can show its tip text.
			handler.obtainMessage(1, error).sendToTarget();
		}
	}

	@Override
	public void onScrollEnd() {

	}

	@Override
	public void onRefresh() {
		reFresh();
	}

	private void reFresh() {
		// The flag is set before the thread starts, so the loadData call on that thread posts
		// message 2.
		isDownRefreshing = true;
		Log.e("---------------->", "cccccccccccccc");
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData(1);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// The new list replaces the old one rather than being appended; if an adapter
				// exists, showList passes the list to it through setData.
				lawList = (ArrayList<LawBean>) msg.obj;
				showList();

				listview.onRefreshComplete();
				listview.onUpRefreshComplete();
				tipsFactory.dismissLoadingDialog();

				break;
			case 1:
				// The refresh header is closed only when a pull refresh was running.
				if (isDownRefreshing) {
					listview.onRefreshComplete();
					isDownRefreshing = false;
				}
				// The toast shows the text that the WSError's getTip returns for this activity.
				Toast.makeText(ZmitYiminLaw.this, ((WSError) msg.obj).getTip(ZmitYiminLaw.this),
						Toast.LENGTH_LONG).show();
				tipsFactory.dismissLoadingDialog();
				break;
			// The adapter is created here if no earlier message 0 created it.
			case 2:
				lawList = (ArrayList<LawBean>) msg.obj;
				listview.onRefreshComplete();
				showList();
				isDownRefreshing = false;
				break;
			}
		}
	};

	class getTopArticleRunnable implements Runnable {

		public void run() {
			loadData(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (loadAgain) {
			nowTime = System.currentTimeMillis();
			// 1800000 ms is 30 minutes. A resume 45 minutes after the last load refreshes and
			// restamps loadAgainTime, while one after 20 minutes does nothing.
			if (nowTime - loadAgainTime > 1800000) {
				listview.loading();
				reFresh();
				loadAgainTime = nowTime;
			}
		}

		loadAgain = true;
	}

}

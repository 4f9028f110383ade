/*
 * Shows recommended apps in a pull-to-refresh list, fetched in pages of 15. Each request runs on a
 * new thread that calls LogicProxy, parses the JSON reply and posts the page to the handler. The
 * handler runs loadData on the main thread to merge the page into data and the adapter. The
 * startPos field is shared: onRefresh resets it to 0, scroll-end or a footer click advances it by
 * 15, and loadData clears the list only when it is 0.
 */
package com.talmeria.main.zmit2.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.RecommendedApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置 -> 应用推荐
 */
@SuppressWarnings("ALL")
public class ZmitSettingRecommendApp extends MBaseActivity implements
		PullListView.OnScrollEndListener, PullListView.OnRefreshListener {
	private ZmitSettingRecommendAppAdapter adapter;
	private PullListView list;
	private ImageView back;
	// 请求推荐应用数据
	private LogicProxy lc;
	// 推荐应用列表的数据
	private List<RecommendedApp> data;
	private static final String REQTYPE_RECOMMEND_APP = "0807";
	private boolean loadAgain;
	// 表示没有更多数据
	private volatile boolean noMoreData = false;
	// 表示开始位置
	private int startPos = 0;

	private Thread getDataThread;
	private TipsFactory tipsFactory;

	private static final int LOAD_APP_DATA_SUCCESS = 1;
	private static final int LOAD_APP_DATA_FAIL = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_setting_recommend_app);
		setNeedBackGesture(true);
		lc = new LogicProxy();
		data = new ArrayList<RecommendedApp>();
		tipsFactory = TipsFactory.getInstance();
		// The dialog is dismissed in loadData or when a failure message arrives.
		tipsFactory.showLoadingDialog(this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// loadAgain makes only the first onResume fetch, so returning to the screen keeps the
		// loaded list.
		if (!loadAgain) {
			loadAgain = true;
			list.loading();
			refreshData(startPos);
		}
	}

	private void refreshData(int startPos) {
		getDataThread = new Thread(new getAppDataRunnable(String.valueOf(startPos)));
		getDataThread.start();
	}

	class getAppDataRunnable implements Runnable {
		String startPos;

		public getAppDataRunnable(String startPos) {
			this.startPos = startPos;
		}
		@Override
		public void run() {
			try {
				List<RecommendedApp> recommendedApps = new ArrayList<RecommendedApp>();
				JSONObject result = lc.requestRecommendedApp(REQTYPE_RECOMMEND_APP, startPos,
                        "15");
				Log.e("getAppDataRunnable", "getApp result--->" + result.toString());
				// A missing key throws JSONException, which is caught below and reported as a
				// failure.
				String resultCode = result.getString("result");
				// 返回成功时解析应用列表
				if (resultCode.equals("1")) {
					JSONArray jsonArray = new JSONArray(result.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						RecommendedApp app = new RecommendedApp();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						// Parsing stops at the first empty object, so any entries after it in the
						// array are dropped.
						if (jsonObject.length() > 0) {
							app.setPic(jsonObject.getString("pic"));
							app.setUrl(jsonObject.getString("url"));
							app.setTitle(jsonObject.getString("title"));
							app.setDescription(jsonObject.getString("description"));
							recommendedApps.add(app);
						} else {
							break;
						}
					}
					// 取回的列表为空表示已经没有更多数据
					if (recommendedApps.size() == 0) {
						noMoreData = true;
					}
					Message msg = new Message();
					msg.what = LOAD_APP_DATA_SUCCESS;
					msg.obj = recommendedApps;
					handler.sendMessage(msg);
				} else {
					Log.e("getAppDataRunnable", "error!");
					// This list is always empty, so a failed reply also sets noMoreData.
					List<RecommendedApp> dataList = new ArrayList<RecommendedApp>();
					if (dataList.size() == 0) {
						noMoreData = true;
					}
					Message msg = new Message();
					msg.what = LOAD_APP_DATA_FAIL;
					msg.obj = dataList;
					handler.sendMessage(msg);
				}
			} catch (WSError e) {
				e.printStackTrace();
				// Network or parse errors post an empty failure page without touching noMoreData.
				handler.sendMessage(handler.obtainMessage(LOAD_APP_DATA_FAIL, new ArrayList<RecommendedApp>()));
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(LOAD_APP_DATA_FAIL, new ArrayList<RecommendedApp>()));
			}

		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_APP_DATA_SUCCESS:
				loadData(msg);
				break;
			// A failure still goes through loadData with an empty list, so the refresh indicators
			// are reset.
			case LOAD_APP_DATA_FAIL:
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.zmit_data_error),
						Toast.LENGTH_SHORT).show();
				loadData(msg);
				break;
			}
		}
	};

	private void initView() {
		list = (PullListView) findViewById(R.id.setting_recommend_app_listview);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		list.setDividerHeight(0);
		initBack();
	}

	private void initBack() {
		back = (ImageView) findViewById(R.id.app_head_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void loadData(Message msg) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		// Offset 0 means a fresh first page, so old rows are dropped; other offsets append, so 15
		// existing rows plus a 10-row page give 25.
		if (startPos == 0) {
			data.clear();
		}
		List<RecommendedApp> apps = (List<RecommendedApp>) msg.obj;
		for (int i = 0; i < apps.size(); i++) {
			data.add(apps.get(i));
		}
		if (adapter == null) {
			adapter = new ZmitSettingRecommendAppAdapter(this, data);
			list.setAdapter(adapter);
		} else {
			adapter.refresh(data);
		}
		// The end footer is added only when the whole list is empty, not after a short page.
		if (data.size() <= 0) {
			list.addEndFoot();
		}
		tipsFactory.dismissLoadingDialog();
	}

	@Override
	public void onRefresh() {
		// Clears the end marker before reloading from the first page.
		if (noMoreData) {
			list.removeEndFoot();
			noMoreData = false;
		}
		startPos = 0;
		refreshData(startPos);
	}

	@Override
	public void onScrollEnd() {
		// Each trigger moves the offset one page ahead, from 0 to 15 to 30.
		if (list.isBottomLoading) {
			startPos += Integer.parseInt("15");
			refreshData(startPos);
		}

		// Every scroll end installs a fresh click listener in place of the footer's previous one;
		// a tap also fetches the next page.
		list.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.footerIsLoading();
				// 每次增加一页的数据量
				startPos = startPos + Integer.parseInt("15");
				refreshData(startPos);
			}
		});
	}
}

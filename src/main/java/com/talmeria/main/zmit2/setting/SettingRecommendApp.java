/*
 * Shows a list of recommended apps. onCreate shows a loading dialog and starts a worker thread.
 * The worker asks LogicProxy for request type "0807" starting at position 0 with a page size of
 * 15. It turns the JSON reply into RecommendedApp items and posts them to a main-thread Handler.
 * The Handler dismisses the dialog and either sets a RecommendedAppAdapter on the ListView or
 * shows a failure toast.
 */
package com.talmeria.main.zmit2.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.RecommendedAppAdapter;
import com.talmeria.main.zmit2.bean.RecommendedApp;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingRecommendApp extends MBaseActivity {
	private LogicProxy lc;
	private TipsFactory tips;

	private ListView listView;
	private List<RecommendedApp> datas;
	private RecommendedAppAdapter appAdapter;
	
	private ImageView app_head_back;
	
	private Thread requestThread;
	private String REQUEST_TYPE = "0807";// 获取推荐应用
	/**
	 * Sent as strings with the request. startPos is never changed here, so only position 0 is
	 * requested.
	 */
	private int startPos = 0;
	private String pageNum = "15";

	private JSONObject jsonObject;
	
	private static final int LOAD_SUCCESS = 0;
	private static final int LOAD_FAIL = 1;
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch the views and the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				tips.dismissLoadingDialog();
				// msg.obj is the same datas list that the worker filled; the cast is unchecked.
				datas = (List<RecommendedApp>) msg.obj;
				appAdapter = new RecommendedAppAdapter(SettingRecommendApp.this, datas);
				listView.setAdapter(appAdapter);
				break;
			case LOAD_FAIL:
				tips.dismissLoadingDialog();
				Toast.makeText(SettingRecommendApp.this, "获取数据失败,", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_setting_recommend_app);
		setNeedBackGesture(true);
		initView();
		initData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.setting_recommend_app_listview);
		app_head_back = (ImageView) findViewById(R.id.app_head_back);
		app_head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// datas must exist before loadDatas starts the worker, because the worker appends to it.
		// tips must also be set before the Handler can dismiss the loading dialog.
		datas = new ArrayList<RecommendedApp>();
		lc = new LogicProxy();
		tips = TipsFactory.getInstance();
		tips.showLoadingDialog(this);
		loadDatas();
	}

	private void loadDatas() {
		sendRequestThread();
	}

	private void sendRequestThread() {
		requestThread = new Thread(new reaquestAppRunnable());
		requestThread.start();
	}

	class reaquestAppRunnable implements Runnable {
		/**
		 * Runs on requestThread, so the network call in requestRecommendedApp stays off the main
		 * thread.
		 */
		@Override
		public void run() {
			try {
				JSONObject result = lc.requestRecommendedApp(REQUEST_TYPE, String.valueOf(startPos), pageNum);
				// Only a result of "1" counts as success; anything else, a WSError (no answer) or
				// a JSONException, shows the failure toast.
				if (result.getString("result").equals("1")) {
					JSONArray jsonArray = new JSONArray(result.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						RecommendedApp app = new RecommendedApp();
						// jsonObject is a field that is overwritten for each array element.
						jsonObject = (JSONObject) jsonArray.get(i);
						app.setPic(jsonObject.getString("pic"));
						// Chooses url_android_com when StaticString.BASE_URL equals the fixed
						// string compared here. Every other base URL gets url_android_cn.
						if(StaticString.BASE_URL.equals("http://www.forum.example")){
							app.setUrl(jsonObject.getString("url_android_com"));
						}else{
							app.setUrl(jsonObject.getString("url_android_cn"));
						}
						app.setTitle(jsonObject.getString("title"));
						app.setDescription(jsonObject.getString("description"));
						// 不显示本应用自己
						if(!jsonObject.getString("title").equals("示例社区")){
							datas.add(app);
						}
					}
					Message msg = new Message();
					msg.obj = datas;
					msg.what = LOAD_SUCCESS;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					// datas is attached to the failure message too, but the LOAD_FAIL branch of
					// the Handler ignores msg.obj.
					msg.obj = datas;
					msg.what = LOAD_FAIL;
					handler.sendMessage(msg);
				}
			} catch (WSError wsError) {
				wsError.printStackTrace();
				handler.sendEmptyMessage(LOAD_FAIL);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(LOAD_FAIL);
			}
		}
	}
}

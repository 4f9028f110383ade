/*
 * Shows a grid of club categories and opens the section list for the tapped category. onCreate
 * reuses the category lists cached in StaticString's static fields, or first fills them from this
 * class's 16-entry local arrays, and then initGridView binds them to the GridView.
 * getClubGroupList fetches the group list on a worker thread and posts the JSON or a failure
 * through IndexHandler to the UI thread. There, handleJsonResult sorts the groups and rebuilds the
 * shared StaticString lists. mWSError is written by the worker and cleared by the handler. The
 * Back key either needs a second press within two seconds to exit the process or just finishes,
 * depending on the isFromNewClubIndex extra.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubIndex extends MBaseActivity {
	private LinearLayout linearlayout = null;
	private Button bSearch = null;
	private DisplayMetrics dm = null;
	private WSError mWSError = null;
	private IndexHandler handler;
	private LogicProxy lc = null;
	/**
	 * Time in ms of the last first Back press; starting at 0 makes the first press always show the
	 * toast.
	 */
	private long exitTime = 0;
	private static final String TAG = "ClubIndex";
	private ProgressDialog mProgressDialog;
	/**
	 * Sixteen entries, the same count as groupId, groupDesc and nameName.
	 */
	public static final int clubnum[] = { 118, 55, 112, 39, 120, 54, 207, 397,
			238, 36, 41, 42, 143, 41, 43, 452 };
	/**
	 * groupId, groupDesc and nameName are parallel 16-entry arrays; initData and the grid click
	 * handler index them together by position.
	 */
	public static final int groupId[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
			12, 13, 14, 15, 100 };
	// 版块分类信息
	public static final String groupDesc[] = { "情感", "女性", "体育", "游戏", "娱乐",
			"音乐", "爱好", "生活", "财经", "校友", "同乡", "时政", "科技", "文学", "艺术",
			"其他" };
	/**
	 * Resource names that SystemUtil.getResourdIdByResourdName turns into icon ids for the grid
	 * items.
	 */
	public static final String nameName[] = { "Affective", "Women", "Sports",
			"Games", "entertainment", "music", "Favorite", "life", "financial",
			"alumni", "Natives", "Politics", "technology", "literature",
			"arts", "Other" };
	/** 首页版面区分-返回处理 */
	private boolean isFromNewClubIndex = false;
	/**
	 * Codes carried in Message.arg1 from the worker thread to IndexHandler.
	 */
	private final int GET_MESSAGE_FAILED = 0;
	private final int GET_MESSAGE_SUCCESS = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉窗口标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置主界面视图
		setContentView(R.layout.clubmain);
		// The screens that open the club tab pass no "isFromNewClubIndex"; then it stays false.
		// parseBoolean yields true only for "true" in any case; any other text gives false.
		if (getIntent().hasExtra("isFromNewClubIndex")) {
			isFromNewClubIndex = Boolean.parseBoolean(getIntent().getExtras()
					.get("isFromNewClubIndex").toString());
		}
		// 获取屏幕分辨率
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		((ImageView) findViewById(R.id.iv_search))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("name", "俱乐部");
						intent.putExtra("titlebar", "俱乐部搜索");
						intent.setClass(ClubIndex.this, ClubSearch.class);
						StaticString.myStartActivity(intent, ClubIndex.this,
								false);
					}
				});
		// 版面列表用Handler
		handler = new IndexHandler();
		// The cache counts only when all three static fields are set; they are static, so they
		// persist across instances in the same process.
		if (StaticString.boardSection != null && StaticString.clubId != null
				&& StaticString.items != null) {
			initGridView();
		} else {
			initData();
		}
	}

	private void initData() {
		// 本地数据
		StaticString.items = new ArrayList<Map<String, Object>>();
		// Sized 16 to match the local arrays the loop below reads.
		StaticString.clubId = new Integer[16];
		StaticString.boardSection = new String[16];
		for (int i = 0; i < 16; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The map keys must match the from-keys given to SimpleAdapter in initGridView, or the
			// item stays blank.
			map.put("imageItem", SystemUtil.getResourdIdByResourdName(this,
					nameName[i]));
			map.put("textItem", groupDesc[i]);
			StaticString.clubId[i] = groupId[i];
			StaticString.boardSection[i] = groupDesc[i];
			StaticString.items.add(map);
		}
		initGridView();
	}

	/**
	 * The network call runs off the UI thread, and results reach the UI only via handler. A
	 * failure message is posted only if mWSError is non-null once the try block ends.
	 */
	private void getClubGroupList() {
		showProgress(R.string.loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 代理类
				try {
					lc = new LogicProxy();
					JSONObject json = lc.requestClubGroupList();
					Message msg = new Message();
					msg.arg1 = GET_MESSAGE_SUCCESS;
					msg.obj = json;
					handler.sendMessage(msg);
				} catch (ParseException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
				} catch (WSError e) {
					e.printStackTrace();
					mWSError = e;
				}
				if (mWSError != null) {
					Message msg = new Message();
					msg.arg1 = GET_MESSAGE_FAILED;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void handleJsonResult(JSONObject jObj) {
		try {
			int status = jObj.getInt("result");
			// status = 1 记录存在
			if (status == 1) {
				// 装载简单适配器的数据数组
				StaticString.items = new ArrayList<Map<String, Object>>();
				// 获取JSON对象的data属性值
				String data = jObj.getString("data");
				JSONArray jArray = new JSONArray(data);
				Log.e("----------->", jArray.toString());
				// 对俱乐部进行排序
				for (int i = 0; i < jArray.length() - 1; i++) {
					for (int j = 0; j < jArray.length() - i - 1; j++) {
						if (((JSONObject) jArray.get(j)).getInt("groupId") > ((JSONObject) jArray
								.get(j + 1)).getInt("groupId")) {
							Object p = jArray.get(j);
							jArray.put(j, jArray.get(j + 1));
							jArray.put(j + 1, p);
						}
					}
				}
				// 俱乐部id的数组
				StaticString.clubId = new Integer[jArray.length()];
				// 俱乐部版块描述的数组
				StaticString.boardSection = new String[jArray.length()];
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject clubItem = (JSONObject) jArray.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("imageItem", SystemUtil.getResourdIdByResourdName(
							this, clubItem.getString("nameName")));
					map.put("textItem", clubItem.getString("groupDesc"));
					// 将俱乐部ID存储在数组里面
					StaticString.clubId[i] = clubItem.getInt("groupId");
					// 将版面名字描述存储在数组里面
					StaticString.boardSection[i] = clubItem
							.getString("groupDesc");
					StaticString.items.add(map);
				}
				initGridView();
			} else {
				// Any result other than 1 is recorded as a server error, and its exception_desc is
				// shown in a dialog.
				mWSError = new WSError(jObj.getString("exception_desc"), WSError.SERVER);
				showTipDialog(getString(R.string.SC_TIP),
						jObj.getString("exception_desc"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		}
	}

	private void initGridView() {
		// 加载适配器
		SimpleAdapter adapter = new SimpleAdapter(this, StaticString.items,
				R.layout.gridview_item, new String[] { "imageItem", "textItem" },
				new int[] { R.id.image_item, R.id.text_item });

		GridView gridview = (GridView) findViewById(R.id.clubMain);
		gridview.setAdapter(adapter);
		// Only screens exactly 320 or 480 pixels high get zero row spacing; every other height
		// gets 18.
		if (dm.heightPixels == 320) {
			gridview.setVerticalSpacing(0);
		} else if (dm.heightPixels == 480) {
			gridview.setVerticalSpacing(0);
		} else
			gridview.setVerticalSpacing(18);
		gridview.setBackgroundColor(Color.WHITE);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The tapped position indexes the static local arrays, so it assumes the grid
				// order matches groupId's order.
				intent.putExtra("clubType", groupId[position]);
				intent.putExtra("name", "俱乐部");
				intent.putExtra("titlebar", groupDesc[position]);
				intent.setClass(ClubIndex.this, ClubSectionList.class);
				StaticString.myStartActivity(intent, ClubIndex.this, false);
			}
		});
	}

	/**
	 * Creates a new dialog on each call that a touch outside cannot cancel; dismissProgress
	 * releases it.
	 */
	private void showProgress(int messageId) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getString(R.string.ProgressDialog_title));
		mProgressDialog.setMessage(getString(R.string.ProgressDialog_message));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * Safe to call when no dialog is showing, because the handler calls it for every message.
	 */
	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	private void showTipDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread.
	 */
	class IndexHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgress();
			// No result or dialog is handled once the activity is finishing, so nothing is shown
			// on a closing window.
			if (!ClubIndex.this.isFinishing()) {
				switch (msg.arg1) {
				case GET_MESSAGE_SUCCESS:
					handleJsonResult((JSONObject) msg.obj);
					break;
				case GET_MESSAGE_FAILED:
					// Any exception from building or showing the error dialog is only printed.
					try {
						new AlertDialog.Builder(ClubIndex.this)
								.setTitle("错误")
								.setMessage("获取数据或者网络连接失败")
								.setPositiveButton(
										ClubIndex.this
												.getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cleared so that the next fetch's worker, which posts a failure whenever
					// mWSError is non-null, does not report this old error.
					mWSError = null;
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Passes the clicked view to every navigation helper in this fixed order; toButton does
	 * nothing.
	 */
	public void myClick(View v) throws JSONException, ParseException,
			IOException {
		toButton(v);
		toMain(v);
		toDiscuss(v);
		toNews(v);
		toYimin(v);
		toForum(v);
	}

	private void toButton(View v) {
	}

	private void toYimin(View v) {
		StaticString.myStartToYimin(v, this);
	}

	private void toForum(View v) {
		StaticString.myStartToForum(v, this);
	}

	private void toNews(View v) {
		StaticString.myStartToNews(v, this);
	}

	private void toDiscuss(View v) {
		StaticString.myStartToDiscuss(v, this);
	}

	private void toMain(View v) {
		StaticString.myStartToMain(v, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onResume call so the analytics session time covers only the visible
		// period.
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果不是来自新的首页面版区分,则按两次退出程序
		if (!isFromNewClubIndex) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// A press more than 2000 ms after the stamp shows the toast and restamps. For
				// example, a stamp at t=10000 followed by a press at 11500 is a 1500 ms gap, so it
				// finishes and kills the process.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}
				// Consuming the key stops the default handling from finishing the activity on the
				// first press.
				return true;
			}
		} else { // 如果来自新的首页面版区分,则只按一次即可退出程序
			// A Back press here finishes the activity, then still passes to default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				ClubIndex.this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

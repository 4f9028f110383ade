/*
 * Shows a shop's reviews in a pull-to-refresh list, fetched ten at a time on a background thread
 * and merged on the main thread. load(startPos) asks getShopComments for one page, parses each
 * review into a CommentBean and posts it to the handler with the start offset and the server's
 * total count. The handler replaces the list when the offset is 0 and appends otherwise. The
 * loading flag keeps a second request from starting until the handler sees a result or an error.
 * Pull-down and each resume restart from offset 0, and reaching the bottom asks for the next page
 * while fewer rows than the total are held.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.CommentListAdpater;
import com.talmeria.main.zmit2.bean.CommentBean;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All reviews of a shop, newest first, ten a page: extras "shop_id" (int) and "name" (the shop's
 * name), or a review of it in "bean" (CommentBean). 写点评 opens the review editor for the shop.
 */
public class CommentListActivity extends MBaseActivity implements PullListView.OnRefreshListener,
		PullListView.OnScrollEndListener {

	/**
	 * Rows asked for per request; it is also the step between offsets, since the next offset is
	 * the number of rows already held.
	 */
	private static final int PAGE_SIZE = 10;

	private LogicProxy lc = new LogicProxy();
	private PullListView listView;
	private TextView noDataTv, titleTv;
	private CommentListAdpater adapter;
	private ArrayList<CommentBean> dataList = new ArrayList<CommentBean>();
	private int shopId;
	private String name;
	/**
	 * Count reported by the server in the last successful answer; onScrollEnd and the footer logic
	 * compare the held rows against it.
	 */
	private int total;
	/**
	 * True from the start of a request until the handler processes its success or error message;
	 * only load and the handler change it.
	 */
	private boolean loading;
	/**
	 * Error text for the empty tip, written by the worker thread before it sends message 2.
	 */
	private String error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_listview);
		CommentBean bean = (CommentBean) getIntent().getSerializableExtra("bean");
		// An explicit "shop_id" wins; otherwise the id comes from the review bean, and with
		// neither extra the id is 0.
		shopId = getIntent().getIntExtra("shop_id", bean == null ? 0 : bean.getShop_id());
		name = getIntent().getStringExtra("name");
		titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText("点评");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView writeTv = (TextView) findViewById(R.id.tv_right);
		writeTv.setText("写点评");
		writeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a login state of 1 may write; anyone else is sent to the login screen and
				// the editor is not opened.
				if (StaticString.isLogin() != 1) {
					Intent login = new Intent(CommentListActivity.this, LoginActivity.class);
					login.putExtra("postcontent", 12345);
					startActivity(login);
					return;
				}
				// The editor is handed a minimal MerchantBean holding only this shop's id and
				// name; a missing name becomes an empty string.
				MerchantBean shop = new MerchantBean();
				shop.setShop_id(shopId);
				shop.setCnName(name == null ? "" : name);
				Intent intent = new Intent(CommentListActivity.this, DianPingActivity.class);
				intent.putExtra("merchantbean", shop);
				startActivity(intent);
			}
		});
		noDataTv = (TextView) findViewById(R.id.tv_no_data_tip);
		listView = (PullListView) findViewById(R.id.listview_yimin);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		adapter = new CommentListAdpater(this, dataList, handler);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// again after a review was written
		load(0);
	}

	/**
	 * Fetches the page that begins at row startPos; it returns at once if a request is already
	 * running, so a scroll-end during a refresh is dropped rather than queued.
	 */
	private void load(final int startPos) {
		if (loading) {
			return;
		}
		loading = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject result = lc.requestCommentList("getShopComments", shopId, startPos,
							PAGE_SIZE);
					String data = result.getString("data");
					ArrayList<CommentBean> page = new ArrayList<CommentBean>();
					// An empty "data" string is read as no rows instead of being parsed, which
					// would throw.
					JSONArray array = data.length() == 0 ? new JSONArray() : new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						CommentBean c = new CommentBean();
						c.setComment_id(o.getInt("comment_id"));
						// Every row gets this screen's shopId rather than a shop id read from the
						// row.
						c.setShop_id(shopId);
						c.setName(o.getString("nickname"));
						c.setHeadImg(o.optString("headimgURL"));
						c.setScore(o.optDouble("avg_score", 0));
						c.setPrice(o.optDouble("consume", 0));
						c.setTime(o.getString("create_time"));
						c.setDestration(o.getString("content"));
						c.setImgs(o.optString("imgs"));
						page.add(c);
					}
					// arg1 carries the start offset so the handler knows whether to replace or
					// append, arg2 the total count (0 when the answer has no "count"), and obj the
					// parsed page.
					handler.sendMessage(handler.obtainMessage(1, startPos, result.optInt("count"), page));
				} catch (JSONException e) {
					error = "数据解析失败，请稍后重试";
					handler.sendEmptyMessage(2);
				} catch (WSError e) {
					error = e.getTip(getApplicationContext());
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		load(0);
	}

	@Override
	public void onScrollEnd() {
		// Example: with 20 rows held and a total of 25, the next load starts at offset 20; with 25
		// held, nothing is requested.
		if (dataList.size() < total) {
			load(dataList.size());
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				loading = false;
				// Offset 0 means a refresh, so the earlier rows are dropped before the new page is
				// added.
				if (msg.arg1 == 0) {
					dataList.clear();
				}
				dataList.addAll((ArrayList<CommentBean>) msg.obj);
				total = msg.arg2;
				titleTv.setText("点评(" + total + ")");
				adapter.refresh(dataList);
				listView.onRefreshComplete();
				// The load-more footer stays only while the server still has rows this list lacks.
				if (dataList.size() < total) {
					listView.addFoot();
				} else {
					listView.removeFoot();
				}
				noDataTv.setText("还没有点评，快来写第一条吧");
				// The no-reviews tip shows only when the list is empty after a successful answer.
				noDataTv.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (msg.what == 2) {
				loading = false;
				listView.onRefreshComplete();
				// On failure the list keeps its rows and the tip shows the error text instead.
				noDataTv.setText(error);
				noDataTv.setVisibility(View.VISIBLE);
			}
		}
	};
}

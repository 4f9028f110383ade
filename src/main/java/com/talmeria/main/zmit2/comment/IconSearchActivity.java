/*
 * Lists shops in pages of ten from the shop_search call, filtered either by a category code or by
 * keywords, in a pull-to-refresh list. onCreate picks the mode from the "flag" extra and the title
 * from the keyword or the TYPES table, then loads offset 0. load runs the request and the parsing
 * on a thread and hands the page, its offset and the server's count to the handler. The handler
 * replaces the rows at offset 0 and appends otherwise, while the loading flag keeps requests one
 * at a time. Sorting by distance is asked for only when a position is known.
 */
package com.talmeria.main.zmit2.comment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.FuJinFragmentAdapter;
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
 * The city's shops of one category (flag "Type", category code in "type") or found by a keyword
 * (flag "Search", the keyword in "name"), nearest-first when the location is known, ten a page;
 * a row opens the shop.
 */
public class IconSearchActivity extends MBaseActivity implements PullListView.OnRefreshListener,
		PullListView.OnScrollEndListener {

	private static final int PAGE_SIZE = 10;
	/**
	 * Category codes and their titles; a code not in the table, including the default "all",
	 * leaves the title as 全部商户.
	 */
	private static final String[][] TYPES = { { "zc", "中餐" }, { "wm", "外卖" }, { "hg", "火锅" },
			{ "sk", "烧烤" }, { "zzc", "自助餐" }, { "kc", "快餐" }, { "tp", "甜品" }, { "qt", "其他" } };

	private LogicProxy lc = new LogicProxy();
	private PullListView listView;
	private TextView noDataTv;
	private FuJinFragmentAdapter adapter;
	private ArrayList<MerchantBean> dataList = new ArrayList<MerchantBean>();
	/**
	 * The defaults mean every category and no keyword: in search mode type stays "all", and in
	 * category mode keywords stays empty.
	 */
	private String type = "all";
	private String keywords = "";
	private int total;
	private boolean loading;
	private String error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iconsearch);
		String title;
		if ("Search".equals(getIntent().getStringExtra("flag"))) {
			// A search without a "name" extra runs with an empty keyword and shows an empty title.
			keywords = getIntent().getStringExtra("name") == null ? "" : getIntent().getStringExtra("name");
			title = keywords;
		} else {
			type = getIntent().getStringExtra("type") == null ? "all" : getIntent().getStringExtra("type");
			title = "全部商户";
			for (String[] t : TYPES) {
				if (t[0].equals(type)) {
					title = t[1];
				}
			}
		}
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noDataTv = (TextView) findViewById(R.id.tv_no_data_tip);
		listView = (PullListView) findViewById(R.id.listview_yimin);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		adapter = new FuJinFragmentAdapter(this, dataList, handler);
		listView.setAdapter(adapter);
		load(0);
	}

	/**
	 * Fetches the page that starts at row startPos; the call is ignored while another request is
	 * in flight.
	 */
	private void load(final int startPos) {
		if (loading) {
			return;
		}
		loading = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					// A position of exactly 0,0 counts as unknown, and then the sort argument is
					// empty instead of "distance".
					boolean located = StaticString.lat != 0 || StaticString.lng != 0;
					JSONObject result = lc.keySearchMerchant("shop_search", startPos, PAGE_SIZE, type,
							StaticString.lng, StaticString.lat, "all", keywords, StaticString.ENNAME,
							0, located ? "distance" : "");
					String data = result.getString("data");
					ArrayList<MerchantBean> page = new ArrayList<MerchantBean>();
					// An empty data string, or the literal "null", is read as no rows.
					JSONArray array = data.length() == 0 || "null".equals(data) ? new JSONArray()
							: new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						MerchantBean bean = new MerchantBean();
						// Fields read with get* are required: one row missing any of them makes
						// the whole page fail with the parse error, while distance and tagList are
						// optional.
						bean.setShop_id(o.getInt("shop_id"));
						bean.setCnName(o.getString("cnName"));
						bean.setIcon(o.getString("topimg"));
						bean.setLocation(o.getString("location"));
						bean.setAvg_pay(o.getString("avg_pay"));
						bean.setAvg_score(o.getString("avg_score"));
						bean.setComment_num(o.getInt("comment_num"));
						bean.setType(o.getString("type"));
						bean.setContact(o.getString("contact"));
						bean.setDistance(o.optString("distance"));
						ArrayList<String> tags = new ArrayList<String>();
						JSONArray tagList = o.optJSONArray("tagList");
						for (int j = 0; tagList != null && j < tagList.length(); j++) {
							tags.add(tagList.getString(j));
						}
						bean.setTagList(tags);
						page.add(bean);
					}
					// arg1 is the start offset that decides replace or append, and arg2 is the
					// server's total count (0 if absent).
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
		// Example: with 10 rows held and a total of 23, the next load starts at offset 10; once 23
		// are held, scrolling to the end requests nothing.
		if (dataList.size() < total) {
			load(dataList.size());
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				loading = false;
				if (msg.arg1 == 0) {
					dataList.clear();
				}
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				total = msg.arg2;
				adapter.refresh(dataList);
				listView.onRefreshComplete();
				// When every row is held, the load-more footer goes away, and the end-of-list
				// footer appears only if there was more than one page: a total of 25 shows it, a
				// total of 8 does not.
				if (dataList.size() >= total) {
					listView.removeFoot();
					if (total > PAGE_SIZE) {
						listView.addEndFoot();
					}
				} else {
					// Rows remain, so the end footer is swapped for the load-more footer.
					listView.removeEndFoot();
					listView.addFoot();
				}
				noDataTv.setText("没有找到相关商户");
				noDataTv.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (msg.what == 2) {
				loading = false;
				listView.onRefreshComplete();
				noDataTv.setText(error);
				noDataTv.setVisibility(View.VISIBLE);
			}
		}
	};
}

/*
 * Shows a pull-to-refresh list of recommended merchants for the current city. A header row of
 * category tiles opens a category search, and a back icon opens city search. Loads run on
 * background threads: onResume, showing the fragment again and pull-down each call loadData.
 * loadData parses the server's JSON into MerchantBean objects and posts a Message to handler,
 * which updates the views: what 0 shows a list, 2 ends a pull-down refresh and 1 shows the no-data
 * view. getMyCity feeds the same handler with what 3, which stores the city and refreshes, and
 * what 4, a first-run city prompt.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.RecommendAdapter;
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

public class RecommendFragment extends Fragment implements PullListView.OnRefreshListener,
		View.OnClickListener {
	private TipsFactory tipsFactory;
	private PullListView pullListView;
	private RelativeLayout noTv;

	// 数据

	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	private ArrayList<MerchantBean> dataList; 
	private ArrayList<MerchantBean> dataListMore;
	private RecommendAdapter adapter;
	private WSError mWSError = null; // 自定义异常类
	private Thread myThread = null; // 线程类
	/**
	 * Set by reFresh before its thread starts and cleared by handler case 2; volatile so the
	 * loading thread sees the write made on the calling thread.
	 */
	private volatile boolean isDownRefreshing = false;
	private String cityName, city;
	private SharedPreferences share;
	private boolean resumedOnce;
	private SharedPreferences.Editor edit;
	private boolean isNull;
	/**
	 * Category code sent as the "type" extra; it stays "all" until a tile is clicked.
	 */
	private String item = "all";
	private String categoryName = "";
	private LinearLayout sub_chinesefood, sub_waimai, sub_huoguo, sub_shaokao,
			sub_buffet, sub_fastfood, sub_sweet, sub_other;
	private ImageView back;

	/**
	 * Reloads when the fragment is shown again, but only after the first onResume has set resumedOnce.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (resumedOnce) {
			if (!hidden) {
				new Thread(new MyThread()).start();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tipsFactory = TipsFactory.getInstance();
		// Screen size is stored in shared static fields for other code to read.
		StaticString.dmWidth = getResources().getDisplayMetrics().widthPixels;
		StaticString.dmHeight = getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wt_tuijian, null);
		noTv = (RelativeLayout) v.findViewById(R.id.no_data);
		back = (ImageView) v.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CitySearchActivity.class);
				startActivity(intent);
			}
		});
		
		View headView = inflater
				.inflate(R.layout.recommend_headview, null);
		sub_chinesefood = (LinearLayout) headView
				.findViewById(R.id.sub_chinesefood);
		sub_waimai = (LinearLayout) headView.findViewById(R.id.sub_waimai);
		sub_huoguo = (LinearLayout) headView.findViewById(R.id.sub_huoguo);

		sub_shaokao = (LinearLayout) headView.findViewById(R.id.sub_shaokao);
		sub_buffet = (LinearLayout) headView.findViewById(R.id.sub_buffet);

		sub_fastfood = (LinearLayout) headView.findViewById(R.id.sub_fastfood);
		sub_sweet = (LinearLayout) headView.findViewById(R.id.sub_sweet);

		sub_other = (LinearLayout) headView.findViewById(R.id.sub_other);

		sub_chinesefood.setOnClickListener(this);
		sub_waimai.setOnClickListener(this);
		sub_huoguo.setOnClickListener(this);

		sub_shaokao.setOnClickListener(this);
		sub_buffet.setOnClickListener(this);

		sub_fastfood.setOnClickListener(this);
		sub_sweet.setOnClickListener(this);

		sub_other.setOnClickListener(this);

		pullListView = (PullListView) v.findViewById(R.id.tuijian_pulllistview);
		// The header is added before any adapter is set and marked not selectable, so tapping the
		// tile row never reaches the item click listener.
		pullListView.addHeaderView(headView, null, false);
		pullListView.setOnRefreshListener(this);
		pullListView.setFadingEdgeLength(0);

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// parent.getAdapter() is the list's wrapped adapter, whose positions count the
				// header, so getItem(position) returns the right bean without subtracting the
				// header.
				MerchantBean bean = (MerchantBean) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent(getActivity(),
						MerchantInfoActivity.class);
				intent.putExtra("shop_id", bean.getShop_id());
				startActivity(intent);
			}
		});
		return v;
	}

	/**
	 * Synchronized so loads started close together from onResume, onHiddenChanged and pull-down
	 * run one at a time. Each call builds fresh lists, so a posted list is not refilled by a later
	 * load.
	 */
	public synchronized void loadData(String city) {
		dataList = new ArrayList<MerchantBean>();
		dataListMore = new ArrayList<MerchantBean>();
		WSError mWSError = null;
		try {
			String dataString = lc.requestTuiJian("shop_recommend", city)
					.getString("data");
			// An empty data string becomes WSError.NO_DATA, which handler case 1 turns into the
			// no-data view.
			if (dataString == "null" || dataString.equals("")) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; jsonArrayGroup != null && i < jsonArrayGroup.length(); i++) {

				MerchantBean bean = new MerchantBean();
				// A missing key in any item throws JSONException, which fails the whole load as
				// WSError.PARSE rather than skipping that item.
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
				bean.setIcon(jsonObject.getString("topimg"));
				bean.setCnName(jsonObject.getString("cnName"));
				bean.setLocation(jsonObject.getString("location"));
				bean.setShop_id(jsonObject.getInt("shop_id"));
				bean.setAvg_score(jsonObject.getString("avg_score"));
				bean.setAvg_pay(jsonObject.getString("avg_pay"));
				bean.setDescription(jsonObject.getString("description"));

				dataListMore.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException x) {
			x.printStackTrace();
			mWSError = new WSError(x.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}

		// mWSError is local to each call, so one load's error never fails another.
		if (mWSError == null) { // 没有异常
			// A pull-down load is posted as message 2 and any other load as 0; both carry every
			// parsed bean.
			if (isDownRefreshing) {
				dataList.clear();
				dataList.addAll(dataListMore);
				handler.obtainMessage(2, dataList).sendToTarget();
			} else {
				dataList.addAll(dataListMore);
				handler.obtainMessage(0, dataList).sendToTarget();
			}

		} else {
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * Asks the server for the device's city. result 1 posts message 3 to store the names and
	 * refresh; result 2 posts message 4 for the first-run prompt. resultCode starts at 0, so a
	 * failure before result is read posts nothing.
	 */
	public void getMyCity() {
		int resultCode = 0;
		JSONObject result;
		try {
			result = lc.getMyCity("getMyCity");
			resultCode = result.getInt("result");
			JSONObject dataJsonObject = result.getJSONObject("data");
			cityName = dataJsonObject.optString("cityname");
			city = dataJsonObject.getString("city");
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException x) {
			x.printStackTrace();
			mWSError = new WSError(x.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}

		if (resultCode == 1) {
			handler.sendEmptyMessage(3);
		} else if (resultCode == 2) {
			handler.sendEmptyMessage(4);
		}
	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		reFresh();
	}

	/**
	 * The flag is set before the thread starts so loadData reports the result as message 2. The
	 * city passed is StaticString.ENNAME.
	 */
	private void reFresh() {
		isDownRefreshing = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData(StaticString.ENNAME);
			}
		}).start();

	}

	/**
	 * The first list creates the adapter, which also receives handler; later lists go to
	 * adapter.refresh.
	 */
	private void showList(ArrayList<MerchantBean> list) {
		if (adapter == null) {
			adapter = new RecommendAdapter(getActivity(), list, handler);
			pullListView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the fragment. msg.obj is a list only for what 0 and 2 and is null for the others.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			ArrayList<MerchantBean> list = (ArrayList<MerchantBean>) msg.obj;
			switch (msg.what) {
			case 0:
				Log.e("aaaa", "----->handle 0");
				
				noTv.setVisibility(View.GONE);
				pullListView.setVisibility(View.VISIBLE);

				showList(list);
				pullListView.onRefreshComplete();
				break;
			case 1:
				noTv.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				// Clears the error field that getMyCity may have set.
				mWSError = null;
				break;

			case 2:
				noTv.setVisibility(View.GONE);
				pullListView.setVisibility(View.VISIBLE);

				// Ends the pull animation, shows the list, then clears isDownRefreshing so the
				// next load without a pull posts message 0.
				pullListView.onRefreshComplete();
				showList(list);
				isDownRefreshing = false;
				
				break;
			case 3:
				StaticString.CITY = cityName;
				// A city of "0" keeps the current ENNAME but still updates the display name, then
				// reloads.
				if (!city.equals("0")) {
					StaticString.ENNAME = city;
				}
				onRefresh();
				break;
			case 4:
				share = getActivity().getSharedPreferences("isFirst",
						Context.MODE_PRIVATE);
				// The prompt opens only while "isFirstTime" is missing or true in the "isFirst"
				// preferences; commit then stores false so it does not open again.
				boolean isFirstTime = share.getBoolean("isFirstTime", true);
				if (isFirstTime) {
					Intent intent = new Intent(getActivity(),
							CitySearchActivity.class);
					startActivity(intent);
					edit = share.edit();
					edit.putBoolean("isFirstTime", false);
					edit.commit();
				}
				break;
			}
		}
	};

	/**
	 * Every resume starts a full reload. Setting resumedOnce enables reloads from onHiddenChanged from now
	 * on.
	 */
	@Override
	public void onResume() {
		myThread = new Thread(new MyThread());
		myThread.start();
		resumedOnce = true;
		super.onResume();
	}

	/*
	 * 获得数据线程
	 */
	class MyThread implements Runnable {
		public void run() {
			loadData(StaticString.ENNAME);
		}

	}

	@Override
	public void onClick(View v) {
		// Each category tile stores its code in item before opening the search page; other view
		// ids do nothing.
		switch (v.getId()) {
		case R.id.sub_chinesefood:
			item = "zc";
			categoryName = "中餐";
			intentToNextPage();
			break;
		case R.id.sub_waimai:
			item = "wm";
			categoryName = "外卖";
			intentToNextPage();
			break;
		case R.id.sub_huoguo:
			item = "hg";
			categoryName = "火锅";
			intentToNextPage();
			break;
		case R.id.sub_shaokao:
			item = "sk";
			categoryName = "烧烤";
			intentToNextPage();
			break;
		case R.id.sub_buffet:
			item = "zzc";
			categoryName = "自助餐";
			intentToNextPage();
			break;
		case R.id.sub_fastfood:
			item = "kc";
			categoryName= "快餐";
			intentToNextPage();
			break;
		case R.id.sub_sweet:
			item = "tp";
			categoryName = "甜品";
			intentToNextPage();
			break;
		case R.id.sub_other:
			item = "qt";
			categoryName = "其他";
			intentToNextPage();
			break;
		}

	}

	/**
	 * Passes the code last stored in item as "type", together with the flag "Type".
	 */
	private void intentToNextPage() {
		Intent intent = new Intent(getActivity(),
				IconSearchActivity.class);
		intent.putExtra("type", item);
		intent.putExtra("flag", "Type");
		startActivity(intent);
	}

}

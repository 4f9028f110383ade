/*
 * Shows a search page whose header holds a search field, a category button, a scan button and an
 * add-merchant button. Below it is a pull-to-refresh list of merchants loaded for the city in
 * StaticString.ENNAME. Each resume and each pull-down start loadData on a new thread. loadData
 * parses the JSON into MerchantBean objects, sets isEnd when fewer than 10 came back and posts a
 * Message to handler, which shows the list through showList and sets the footers and refresh
 * state. A scan result returns through onActivityResult and opens the matching merchant page when
 * it carries a numeric shop id.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.FuJinFragmentAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.zxing.CaptureActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements View.OnClickListener, PullListView.OnRefreshListener {
	public static final String TAG = "SearchFragment";
	private PullListView lv_search_recently;

	private ImageView search;
	private EditText edit;
	private LinearLayout searchitem_linear;
	private LinearLayout saoyisao_linear;
	private LinearLayout add_linear;
	private LogicProxy lc = new LogicProxy();
	private FuJinFragmentAdapter adapter = null;
	/**
	 * Set when a load returns fewer than 10 merchants, so handler adds a footer; reset on each
	 * resume.
	 */
	private boolean isEnd = false;
	/**
	 * Set by onRefresh and cleared by handler cases 0, 1 and 2; loadData reads it to post message
	 * 2 instead of 0.
	 */
	private boolean isDownRefreshing = false;
	private List<MerchantBean> dataList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the keyboard hidden when this page opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sousuo, null);
		View headview = inflater
				.inflate(R.layout.sousuo_headview, null);

		lv_search_recently = (PullListView) v.findViewById(R.id.lv_search_recently);
		lv_search_recently.setOnRefreshListener(this);
		lv_search_recently.setFadingEdgeLength(0);
		lv_search_recently.addHeaderView(headview);
		search =(ImageView) headview.findViewById(R.id.comment_serach);
		search.setOnClickListener(this);
		edit = (EditText) headview.findViewById(R.id.comment_searchContent);
		edit.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
		// The listener returns true for every event, so the field itself never takes focus or
		// typing; only a press opens SearchMerchantActivity.
		edit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) { //按下
					Intent intent = new Intent(getActivity(), SearchMerchantActivity.class);
					startActivity(intent);
				}
				return true;
			}
		});
		
		searchitem_linear = (LinearLayout) headview
				.findViewById(R.id.searchitem_linear);
		saoyisao_linear = (LinearLayout) headview
				.findViewById(R.id.saoyisao_linear);
		add_linear = (LinearLayout) headview.findViewById(R.id.add_linear);
		searchitem_linear.setOnClickListener(this);
		saoyisao_linear.setOnClickListener(this);
		add_linear.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchitem_linear:
			Intent inten = new Intent(getActivity(), TypeTwoActivity.class);
			startActivity(inten);
			break;
		case R.id.saoyisao_linear:
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			// Request code 0 is matched in onActivityResult to read the scan text.
			startActivityForResult(intent, 0);
			break;
		case R.id.add_linear:
			// isLogin() equal to 1 opens the add page; any other value opens LoginActivity with
			// the extra "postcontent" set.
			if (StaticString.isLogin() == 1) {
				Intent intent2 = new Intent(getActivity(), AddMerchantActivity.class);
				startActivity(intent2);
			} else {
				Intent intent1 = new Intent(getActivity(), LoginActivity.class);
				intent1.putExtra("postcontent", 12345);
				startActivity(intent1);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Without result data the scan is ignored.
			if (data != null) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				Log.e("zxing", result);
				String shop_id = "";
				// The scan text must contain "shop_id", one separator, digits, then "/location".
				// For "x/shop_id/42/location": index 2, start 2+8=10, end 12, so shop_id is "42".
				// Integer.parseInt needs digits only; other text is shown as it is.
				int index = result.indexOf("shop_id");
				int end = result.indexOf("/location");
				if (index != -1 && end > index + 8 && result.substring(index + 8, end).matches("[0-9]+")) {
					shop_id = result.subSequence(index + 8, end).toString();
					Intent intent = new Intent(getActivity(),
							MerchantInfoActivity.class);
					intent.putExtra("shop_id", Integer.parseInt(shop_id));
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), bundle.getString("result"),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Both flags are reset so this load posts message 0 and the end state is worked out again
		// from its result.
		isEnd = false;
		isDownRefreshing = false;
		new Thread(new MyThread()).start();
	}

	/**
	 * Each call builds its own lists and error, so one load's failure or data never reaches
	 * another load's message.
	 */
	public void loadData() {
		JSONObject result;
		List<MerchantBean> dataList = new ArrayList<MerchantBean>();
		List<MerchantBean> dataListMore = new ArrayList<MerchantBean>();
		WSError mWsError = null;
		try {
			result = lc.requestNewShop(StaticString.ENNAME);
			Log.i("result", "--->result:" + result.toString());
			String dataString = result.getString("data");
			// An empty data string becomes WSError.NO_DATA, which is reported through message 1.
			if (dataString == null || dataString.equals("")) {
				throw new WSError("No Data", WSError.NO_DATA);
			}
			JSONArray array = new JSONArray(dataString);
			JSONObject obj;
			for (int i = 0; array != null && i < array.length(); i++) {
				obj = array.getJSONObject(i);
				MerchantBean bean = new MerchantBean();
				bean.setAvg_pay(obj.getString("avg_pay"));
				bean.setShop_id(obj.getInt("shop_id"));
				bean.setLocation(obj.getString("location"));
				bean.setCnName(obj.getString("cnName"));
				bean.setIcon(obj.getString("topimg"));
				bean.setComment_num(obj.getInt("comment_num"));
				bean.setLat(obj.getDouble("lat"));
				bean.setLng(obj.getDouble("lng"));
				bean.setType(obj.getString("type"));
				bean.setContact(obj.getString("contact"));
				bean.setAvg_score(obj.getString("avg_score"));
				List<String> tag = new ArrayList<String>();
				// tagList is optional: optJSONArray gives null when it is absent, so the bean gets
				// an empty list. Every other key is required, and a missing one fails the whole
				// load as WSError.PARSE.
				JSONArray tagList = obj.optJSONArray("tagList");
				for (int j = 0; tagList != null && j < tagList.length(); j++) {
					tag.add((String) tagList.get(j));
				}
				bean.setTagList(tag);
				dataListMore.add(bean);
			}
			// For example, 7 merchants set isEnd, while 10 or more leave it false.
			if (dataListMore.size() < 10) {
				isEnd = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWsError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWsError = e;
		}
		if (mWsError == null) { // 没有异常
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
	
	class MyThread implements Runnable {
		public void run() {
			loadData();
		}
	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Setting the flag before the thread starts makes loadData post message 2.
		isDownRefreshing = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}).start();

	}

	/** The first list creates the adapter; later lists are handed to it. */
	private void showList(List<MerchantBean> list) {
		if (adapter == null) {
			adapter = new FuJinFragmentAdapter(getActivity(), list, handler);
			lv_search_recently.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	/**
	 * msg.obj holds the list only for what 0 and 2; the cast is unchecked.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dataList = (List<MerchantBean>) msg.obj;
				// After a normal load a short result adds the footer from addFoot; after a
				// pull-down, case 2 adds the end footer instead.
				if (isEnd) {
					lv_search_recently.addFoot();
				}
				showList(dataList);
				lv_search_recently.onRefreshComplete();
				isDownRefreshing = false;
				break;
			case 1:
				// On error the refresh state is cleared and the list shows its end footer.
				if (isDownRefreshing) {
					isDownRefreshing = false;
				}
				lv_search_recently.addEndFoot();
				lv_search_recently.onRefreshComplete();
				break;
			case 2:
				dataList = (List<MerchantBean>) msg.obj;
				if (isEnd) {
					lv_search_recently.addEndFoot();
				}
				lv_search_recently.onRefreshComplete();
				// Here showList runs after onRefreshComplete, the reverse of the order in case 0.
				showList(dataList);
				isDownRefreshing = false;
				break;
			case 4:
				// Message 4 adds the end footer without touching the list or the refresh state.
				lv_search_recently.addEndFoot();
				break;
			}
		}
	};
}

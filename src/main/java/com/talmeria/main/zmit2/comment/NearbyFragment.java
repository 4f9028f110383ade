/*
 * Shows a paged, filterable list of merchants fetched from a search service, with popup menus for
 * distance, category and sort order. Each load runs loadData on a new worker thread. That method
 * reads the shared paging and filter fields, parses the JSON rows and posts a message whose code
 * says whether to replace or append them. The handler then updates dataList, the footer and the
 * loading dialog on its own looper. Every filter change, resume or unhide first resets the paging
 * fields to page 1 and offset 0 before starting a load.
 */
package com.talmeria.main.zmit2.comment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.FuJinFragmentAdapter;
import com.talmeria.main.zmit2.adapter.OneTextViewAdapter;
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

public class NearbyFragment extends Fragment implements View.OnClickListener,
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	private LogicProxy lc = new LogicProxy();
	private FuJinFragmentAdapter adapter;
	private OneTextViewAdapter dataAdapter;
	private ArrayList<MerchantBean> datas;
	private View v;
	private JSONArray jsonArrayGroup = null;
	private WSError mWSError = null;
	private Thread myThread = null;
	/**
	 * Row offset sent with the request: 0 for page 1, and currentPage-1 times PAGE_SIZE for later
	 * pages.
	 */
	private int startPos = 0;
	/**
	 * Number of pages derived from the server's count in loadData; -1 until the first successful
	 * parse.
	 */
	private int pageTotal = -1;
	private static final int PAGE_SIZE = 10;
	private int currentPage = 1;
	/**
	 * Page before the current load-more, so a failed load-more can roll currentPage back to it.
	 */
	private int preCurrentPage = 1;
	/**
	 * Paging flags shared by the UI thread and worker threads: isEnd stops further load-more,
	 * isLoadMore blocks overlapping load-mores, and isDownRefreshing routes the result to message
	 * 3.
	 */
	private boolean isEnd = false;
	private boolean isLoadMore = false;
	private boolean isDownRefreshing = false;
	private ArrayList<String> list;
	private ArrayList<String> list1;
	private ArrayList<String> list2;
	/**
	 * Which popup menu is open (1 distance, 2 category, 3 sort); the item-click handler switches
	 * on it to know which filter a position sets.
	 */
	public int type = 1;
	/**
	 * Current filter values, read by MyThread and reFresh when each load starts and passed
	 * straight into the request.
	 */
	private String distance = "all";
	private String item = "all";
	private String sortType = "comment_num";
	int resultCode = 1;
	private PopupWindow popup;
	private View root;
	private ListView shopListView;
	private RelativeLayout distance_linear;
	private RelativeLayout item_linear;
	private RelativeLayout paixu_linear;
	private TextView distance_tv;
	private TextView item_tv;
	private TextView paixu_tv;
	private PullListView listView;
	private ArrayList<MerchantBean> dataList;
	private ArrayList<MerchantBean> dataListMore;
	private RelativeLayout bgm;
	private RelativeLayout noReal;
	private TextView tv;
	private FrameLayout nearbyLayout;
	private TipsFactory tipsFactory;
	/**
	 * Set true at the end of onResume, so onHiddenChanged reloads only after the fragment has been
	 * resumed once.
	 */
	private boolean two;

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Repeats onResume's reset so a fragment shown again after being hidden starts over from
		// page 1.
		if (two && !hidden) {
			dataList = new ArrayList<MerchantBean>();
			startPos = 0;
			currentPage = 1;
			preCurrentPage = 1;
			pageTotal = -1;
			isEnd = false;
			isLoadMore = false;
			isDownRefreshing = false;
			listView.removeEndFoot();
			// Runs on a worker thread through MyThread, like the other loads.
			new Thread(new MyThread()).start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tipsFactory = TipsFactory.getInstance();
		initListViewData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fujin, null);
		root = inflater.inflate(R.layout.merchant_item_popup, null);

		listView = (PullListView) v.findViewById(R.id.listview_yimin);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		listView.setFadingEdgeLength(0);
		bgm = (RelativeLayout) v.findViewById(R.id.fujin_bgm);
		noReal = (RelativeLayout) v.findViewById(R.id.no_real);
		nearbyLayout = (FrameLayout) v.findViewById(R.id.nearbyLayout);
		distance_linear = (RelativeLayout) v.findViewById(R.id.distancelinear);
		item_linear = (RelativeLayout) v.findViewById(R.id.itemlinear);
		paixu_linear = (RelativeLayout) v.findViewById(R.id.paixulinear);
		// Both branches end with the same listener, because the line after this block sets it
		// whatever the latitude.
		if ((int) (StaticString.lat) != 0) {
			distance_linear.setOnClickListener(this);
		}
		distance_linear.setOnClickListener(this);
		item_linear.setOnClickListener(this);
		paixu_linear.setOnClickListener(this);
		distance_tv = (TextView) v.findViewById(R.id.distance);
		item_tv = (TextView) v.findViewById(R.id.merchant_item);
		paixu_tv = (TextView) v.findViewById(R.id.merchant_paixu);
		// setPopup needs root, the text views and bgm found above, so it must run after them.
		setPopup();
		tipsFactory.showLoadingDialog(getActivity());
		return v;
	}

	public void setPopup() {
		// Converts 235 dp to pixels for the popup height on this screen's density.
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 235, getActivity().getResources()
						.getDisplayMetrics());
		popup = new PopupWindow(root, StaticString.dmWidth, height);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				bgm.setVisibility(View.GONE);
			}
		});
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// A fully transparent background, with focusable and outside-touchable set, lets a tap
		// outside the popup dismiss it, and that runs the listener that hides bgm.
		popup.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#00000000")));
		popup.update();
		shopListView = (ListView) root.findViewById(R.id.shop_item_listView);
		// Starts on the category list; onClick swaps in the list for whichever menu is opened
		// before it is shown.
		dataAdapter = new OneTextViewAdapter(getActivity(), list);
		shopListView.setAdapter(dataAdapter);
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				shopListView.setSelection(position);
				switch (type) {
				case 1:
					distance_tv.setText((CharSequence) parent.getAdapter().getItem(
							position));
					// Position is the index in list2, so tapping "1km" (index 3) sends distance
					// "3" and index 0 sends "all".
					switch (position) {
					case 0:
						distance = "all";
						break;
					case 1:
						distance = "1";
						break;
					case 2:
						distance = "2";
						break;
					case 3:
						distance = "3";
						break;
					case 4:
						distance = "4";
						break;
					case 5:
						distance = "5";
						break;
					case 6:
						distance = "6";
						break;
					case 7:
						distance = "7";
						break;
					default:
						break;
					}
					// Resetting to offset 0 with isDownRefreshing and isLoadMore false makes the
					// result arrive as message 1 with arg1 0, which replaces the rows.
					startPos = 0;
					dataList.clear();
					isDownRefreshing = false;
					isEnd = false;
					isLoadMore = false;
					currentPage = 1;
					preCurrentPage = 1;
					tipsFactory.showLoadingDialog(getActivity());
					new Thread(new MyThread()).start();
					break;
				case 2:
					item_tv.setText((CharSequence) parent.getAdapter().getItem(
							position));
					// Positions follow the order of list in initListViewData, so reordering that
					// list changes which code each label sends.
					switch (position) {
					case 0:
						item = "all";
						break;
					case 1:
						item = "zc";
						break;
					case 2:
						item = "wm";
						break;
					case 3:
						item = "hg";
						break;
					case 4:
						item = "sk";
						break;
					case 5:
						item = "kc";
						break;
					case 6:
						item = "tp";
						break;
					case 7:
						item = "zzc";
						break;
					case 8:
						item = "qt";
						break;
					default:
						break;
					}
					startPos = 0;
					dataList.clear();
					isDownRefreshing = false;
					isEnd = false;
					isLoadMore = false;
					currentPage = 1;
					preCurrentPage = 1;
					tipsFactory.showLoadingDialog(getActivity());
					new Thread(new MyThread()).start();
					break;
				case 3:
					paixu_tv.setText((CharSequence) parent.getAdapter().getItem(
							position));
					// Positions follow list1; index 0 sends an empty sort key and index 2 sends
					// comment_num.
					switch (position) {
					case 0:
						sortType = "";
						break;
					case 1:
						sortType = "distance".trim();
						break;
					case 2:
						sortType = "comment_num";
						break;
					case 3:
						sortType = "avg_score";
						break;
					case 4:
						sortType = "visit_num";
						break;
					case 5:
						sortType = "taste_score";
						break;
					case 6:
						sortType = "env_score";
						break;
					case 7:
						sortType = "sev_score";
						break;
					case 8:
						sortType = "pay_asc";
						break;
					case 9:
						sortType = "pay_desc";
						break;
					default:
						break;
					}
					startPos = 0;
					dataList.clear();
					isDownRefreshing = false;
					isEnd = false;
					isLoadMore = false;
					currentPage = 1;
					preCurrentPage = 1;
					tipsFactory.showLoadingDialog(getActivity());
					new Thread(new MyThread()).start();
					break;
				default:
					break;
				}
				// Runs for every menu, after the new load has been started.
				bgm.setVisibility(View.GONE);
				popup.dismiss();
			}
		});
	}

	public void loadData(int startPos, String type, double lng, double lat,
			String distance, String sortType) {
		// Each call builds a fresh list and posts it in the message, so the handler appends
		// exactly this call's rows.
		dataListMore = new ArrayList<MerchantBean>();
		final ArrayList<MerchantBean> more = dataListMore;
		try {
			// The page size of 10 passed here matches PAGE_SIZE, which the offset and page-count
			// arithmetic rely on.
			JSONObject result = lc.requetFuJinMerchant("shop_search", startPos,
					10, type, lng, lat, distance, StaticString.ENNAME, sortType,
					"0", "");
			String dataString = result.getString("data");
			resultCode = result.optInt("result");
			int count = result.optInt("count");
			// An empty or "null" data field is treated as an error (WSError.NO_DATA), which shows
			// the no-data view.
			if (dataString.equals("") || "null".equals(dataString)) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			} else {
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					ArrayList<String> tag = new ArrayList<String>();
					MerchantBean bean = new MerchantBean();
					JSONObject object = jsonArrayGroup.getJSONObject(i);
					// getString and getInt throw JSONException when a key is missing, so one row
					// without a required field turns the whole page into a PARSE error; only
					// distance and tagList are optional.
					bean.setAvg_pay(object.getString("avg_pay"));
					bean.setShop_id(object.getInt("shop_id"));
					bean.setLocation(object.getString("location"));
					bean.setCnName(object.getString("cnName"));
					bean.setIcon(object.getString("topimg"));
					bean.setComment_num(object.getInt("comment_num"));
					bean.setType(object.getString("type"));
					bean.setContact(object.getString("contact"));
					bean.setAvg_score(object.getString("avg_score"));
					bean.setDistance(object.optString("distance"));
					JSONArray tagList = object.optJSONArray("tagList");
					for (int j = 0; tagList != null && j < tagList.length(); j++) {
						tag.add(tagList.getString(j));
					}
					bean.setTagList(tag);
					more.add(bean);
				}
				// Rounds the page count up: count 25 gives 25 % 10 = 5, so 2 + 1 = 3 pages, and
				// count 30 gives exactly 3.
				if (count % PAGE_SIZE == 0) {
					pageTotal = count / PAGE_SIZE;
				} else {
					pageTotal = count / PAGE_SIZE + 1;
				}
				// isEnd turns true on the last page. With count 0, pageTotal is 0, so page 1 never
				// matches and isEnd stays false.
				if (currentPage == (pageTotal)) {
					isEnd = true;
				} else {
					isEnd = false;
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
		// mWSError is only set on failure and is cleared by the handler's case 0, so this test
		// reflects the call that just ran.
		if (mWSError == null) {
			// A pull refresh or a first load from position 0 replaces the rows, while a load-more
			// appends them; handler applies them to dataList on its own thread.
			if (isDownRefreshing) {
				handler.obtainMessage(3, startPos, 0, more).sendToTarget();
			} else {
				if (isLoadMore) {
					handler.obtainMessage(2, startPos, 0, more).sendToTarget();
				} else {
					handler.obtainMessage(1, startPos, 0, more).sendToTarget();
				}

			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onClick(View view) {
		// All three menus open the same popup under the tapped bar; only type and the adapter's
		// list differ.
		switch (view.getId()) {
		case R.id.distancelinear:
			type = 1;
			popup.showAsDropDown(v.findViewById(R.id.distancelinear), 0, 2);
			// Replaces the transparent background set in setPopup before the popup is used.
			popup.setBackgroundDrawable(new PaintDrawable());
			bgm.setVisibility(View.VISIBLE);
			dataAdapter.setData(list2);
			break;
		case R.id.itemlinear:
			type = 2;
			popup.showAsDropDown(v.findViewById(R.id.itemlinear), 0, 2);
			popup.setBackgroundDrawable(new PaintDrawable());
			bgm.setVisibility(View.VISIBLE);
			dataAdapter.setData(list);
			break;
		case R.id.paixulinear:
			type = 3;
			popup.showAsDropDown(v.findViewById(R.id.paixulinear), 0, 2);
			popup.setBackgroundDrawable(new PaintDrawable());
			bgm.setVisibility(View.VISIBLE);
			dataAdapter.setData(list1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollEnd() {
		// Guards against a second load-more while one is running or once the last page is reached.
		if (!isEnd && !isLoadMore) {
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage++;
			// For example, leaving page 1 gives preCurrentPage 1 and startPos 1 * 10 = 10.
			startPos = preCurrentPage * PAGE_SIZE;
			// When the list is not already loading at the bottom, no thread starts here and the
			// load waits for a footer tap.
			if (listView.isBottomLoading) {
				new Thread(new MyThread()).start();
			}
			listView.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "click", Toast.LENGTH_SHORT)
							.show();
					listView.footerIsLoading();
					new Thread(new MyThread()).start();
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		reFresh();
	}

	/**
	 * Resets paging to page 1 like a filter change, but isDownRefreshing makes the handler use
	 * case 3, which clears the rows and ends the pull-refresh animation.
	 */
	public void reFresh() {
		isDownRefreshing = true;
		isEnd = false;
		isLoadMore = false;
		currentPage = 1;
		startPos = 0;
		preCurrentPage = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData(startPos, item, StaticString.lng, StaticString.lat,
						distance, sortType);
			}
		}).start();
	}

	@Override
	public void onResume() {
		// A fresh list on each resume; an existing adapter keeps the old list until showRows
		// passes it this one.
		dataList = new ArrayList<MerchantBean>();
		startPos = 0;
		currentPage = 1;
		preCurrentPage = 1;
		pageTotal = -1;
		isEnd = false;
		isLoadMore = false;
		isDownRefreshing = false;
		listView.removeEndFoot();
		// With latitude 0, sorting falls back to comment_num, and the label is set to the list1
		// entry that maps to that key.
		if (StaticString.lat == 0) {
			sortType = "comment_num";
			paixu_tv.setText("点评最多");
		}
		myThread = new Thread(new MyThread());
		myThread.start();
		two = true;
		super.onResume();
	}

	/**
	 * Builds the adapter only once, giving it the handler; later loads hand it the current
	 * dataList through refresh.
	 */
	private void showRows() {
		if (adapter == null) {
			adapter = new FuJinFragmentAdapter(getActivity(), dataList, handler);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(dataList);
		}
	}

	public void onBackPressed() {
		popup.dismiss();
		bgm.setVisibility(View.GONE);
	}

	/**
	 * The order of each list defines the positions decoded in the item-click handler: list for
	 * category, list1 for sort and list2 for distance.
	 */
	private void initListViewData() {
		list = new ArrayList<String>();
		list.add("所有菜系");
		list.add("中餐");
		list.add("外卖");
		list.add("火锅");
		list.add("烧烤");
		list.add("快餐");
		list.add("甜品");
		list.add("自助餐");
		list.add("其他");
		list1 = new ArrayList<String>();
		list1.add("默认排序");
		list1.add("离我最近");
		list1.add("点评最多");
		list1.add("评价最好");
		list1.add("人气最高");
		list1.add("口味最佳");
		list1.add("环境最佳");
		list1.add("服务最佳");
		list1.add("人均最低");
		list1.add("人均最高");
		list2 = new ArrayList<String>();
		list2.add("全部");
		list2.add("<200m");
		list2.add("500m");
		list2.add("1km");
		list2.add("2km");
		list2.add("5km");
		list2.add("10km");
		list2.add("50km");
	}

	/**
	 * Created with no Looper, so messages are handled on the looper of the thread that constructs
	 * the fragment. Codes: 0 error, 1 first load, 2 load-more, 3 pull refresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// no data
				if (isLoadMore) {
					// Rolls back the page so the next scroll asks for the same offset again. For
					// example, a failed load of page 2 returns currentPage to 1, and the next
					// onScrollEnd recomputes startPos as 10.
					currentPage = preCurrentPage;
					isLoadMore = false;
					listView.footerLoadfinished();
				} else {
					listView.setAdapter(adapter);
					nearbyLayout.setVisibility(View.GONE);
					noReal.setVisibility(View.VISIBLE);
				}
				tipsFactory.dismissLoadingDialog();
				// Without this reset, loadData would keep reporting failure after the next
				// successful request.
				mWSError = null;
				break;
			case 1:// first load
				nearbyLayout.setVisibility(View.VISIBLE);
				noReal.setVisibility(View.GONE);
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				// showRows creates the adapter on the first successful load, whichever case it is.
				if (msg.arg1 == 0) {
					dataList.clear();
				}
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				showRows();
				tipsFactory.dismissLoadingDialog();
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			case 2:// loadmore
				nearbyLayout.setVisibility(View.VISIBLE);
				noReal.setVisibility(View.GONE);
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				listView.onUpRefreshComplete();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				showRows();
				// Clearing this only after the rows are added lets the next scroll-end request
				// another page.
				isLoadMore = false;
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			case 3:// refresh
				nearbyLayout.setVisibility(View.VISIBLE);
				noReal.setVisibility(View.GONE);
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				listView.onRefreshComplete();
				dataList.clear();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				showRows();
				isDownRefreshing = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the filter and paging fields when it runs, not when it is created, so it uses whatever
	 * values they hold at that moment.
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {
			loadData(startPos, item, StaticString.lng, StaticString.lat,
					distance, sortType);
		}
	}

}

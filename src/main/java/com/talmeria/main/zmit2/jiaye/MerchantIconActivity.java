/*
 * Shows a merchant's photo album in a pull-to-refresh list, fetching pages of 10 on background
 * MyThread instances and handing results to a UI-thread Handler. onResume, onRefresh and
 * onScrollEnd set the paging fields (startPos, currentPage, isDownRefreshing, isLoadMore) before
 * they start a thread. loadData reads those fields to decide whether the fetched page replaces
 * dataList or extends it, then posts message 0 for a first load, 1 for an error, 2 for a pull-down
 * refresh or 3 for load-more. The handler then updates the adapter and footer and clears the
 * flags.
 */
package com.talmeria.main.zmit2.jiaye;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.MerchantIconAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.bean.MyPhotoBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家相册
 **/
public class MerchantIconActivity extends MBaseActivity implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {

	private TextView titleInfo;
	private ImageView titleBack;
	private TipsFactory tipsFactory;
	private Button titleRight;
	private MerchantBean bean;

	private ImageWorker mImageLoader;
	// 联网加载数据
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	/**
	 * loadData treats a load as successful only while this is null, so handler case 1 clears it
	 * after showing its tip.
	 */
	private WSError mWSError = null;

	private PullListView listView;

	private ArrayList<MyPhotoBean> dataList;
	private ArrayList<MyPhotoBean> dataListMore;
	private ArrayList<String> icons;
	private ArrayList<String> names;
	private MerchantIconAdapter adapter;

	/**
	 * Row offset sent to the server; it is always a multiple of 10.
	 */
	private int startPos = 0;
	private int pageTotal = -1;
	private int currentPage = 1;
	private int preCurrentPage = 1;
	/**
	 * Once true, onScrollEnd stops requesting further pages.
	 */
	private boolean isEnd = false;
	private boolean isDownRefreshing = false;
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mycomment);
		tipsFactory = TipsFactory.getInstance();
		mImageLoader = new ImageFetcher(this);
		mImageLoader.setImageCache(ImageCache.getInstance(this));
		// The "merchant" extra must be present, because its shop id is read here and on every
		// load.
		bean = (MerchantBean) this.getIntent().getSerializableExtra("merchant");
		Log.e("MSG", "shop_id---->" + bean.getShop_id());
		initView();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化UI
	 **/
	public void initView() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MerchantIconActivity.this.finish();
			}
		});

		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleInfo.setText("商家相册");
		titleRight = (Button) findViewById(R.id.mit_id_title_change_right);
		titleRight.setVisibility(View.GONE);
		// Stays up until the handler's first message dismisses it.
		tipsFactory.showLoadingDialog(MerchantIconActivity.this);
		listView = (PullListView) findViewById(R.id.pulllistview);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(MerchantIconActivity.this);
		listView.setOnScrollEndListener(MerchantIconActivity.this);
	}

	/**
	 * 获取商家相册列表
	 **/
	public void loadData() {
		// A load-more adds its page to a copy of the rows shown; any other load starts afresh.
		dataList = isLoadMore ? new ArrayList<MyPhotoBean>(dataList) : new ArrayList<MyPhotoBean>();
		// Holds only the page just fetched; it is merged into dataList after parsing succeeds.
		dataListMore = new ArrayList<MyPhotoBean>();
		try {
			// Asks for 10 rows from startPos; for example, page 3 uses startPos 20.
			JSONObject result = lc.getMyShopsPhotosList("getMyShopsPhotosList",
					bean.getShop_id(), startPos, 10);
			String dataString = result.getString("data");
			Log.e("MSG", "loadDate---->" + dataString);
			// A literal "null" or an empty data string is raised as WSError.NO_DATA, so it takes
			// the error path.
			if ("null".equals(dataString) || dataString.equals("")) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				MyPhotoBean photo = new MyPhotoBean();
				JSONObject object = jsonArrayGroup.getJSONObject(i);
				// Every item needs img_name, img_id, url and type; a missing key throws
				// JSONException and the whole page becomes a PARSE error.
				photo.setImg_name(object.getString("img_name"));
				photo.setImg_id(object.getInt("img_id"));
				photo.setUrl(object.getString("url"));
				photo.setType(object.getString("type"));
				photo.setShop_id(bean.getShop_id());
				dataListMore.add(photo);
			}
			// Page count is count/10 rounded up: 25 gives 3, 30 gives 3, 0 gives 0. isEnd is true
			// once currentPage reaches or passes that total.
			int totalCount = result.optInt("count");
			if (totalCount % 10 == 0) {
				pageTotal = totalCount / 10;
			} else {
				pageTotal = totalCount / 10 + 1;
			}
			// For example, a count of 25 gives a pageTotal of 3, so isEnd becomes true once
			// currentPage reaches 3.
			if (currentPage >= pageTotal) {
				isEnd = true;
			} else {
				isEnd = false;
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
		if (mWSError == null) {
			if (isDownRefreshing) {
				// A pull-down refresh drops the old rows, so the list shows only the first page
				// again.
				dataList.clear();
				dataList.addAll(dataListMore);
				handler.sendEmptyMessage(2);
			} else if (isLoadMore) {
				dataList.addAll(dataListMore);
				handler.sendEmptyMessage(3);
			} else {
				dataList.addAll(dataListMore);
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Each trigger starts a new MyThread that runs one loadData call off the UI thread.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			loadData();
			super.run();
		}
	}

	@Override
	protected void onResume() {
		// Every return to this screen reloads the list from its first page.
		startPos = 0;
		currentPage = 1;
		new MyThread().start();
		super.onResume();
	}

	// 给listview添加数据
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 添加数据成功
			case 0:
				showList();
				tipsFactory.dismissLoadingDialog();
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			// 加载数据失败
			case 1:
				tipsFactory.dismissLoadingDialog();
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {

					listView.removeEndFoot();
					listView.addFoot();
				}
				Toast.makeText(MerchantIconActivity.this,
						mWSError.getTip(MerchantIconActivity.this),
						Toast.LENGTH_LONG).show();
				mWSError = null;
				// 刷新操作为完成
				listView.onRefreshComplete();
				listView.onUpRefreshComplete();
				isDownRefreshing = false;
				isLoadMore = false;
				break;
			// 下拉刷新数据
			case 2:
				tipsFactory.dismissLoadingDialog();
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				showList();
				listView.onRefreshComplete();
				isDownRefreshing = false;
				break;
			// 上拉加载更多数据
			case 3:
				tipsFactory.dismissLoadingDialog();
				if (isEnd) {
					listView.addEndFoot();
					listView.removeFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				// The adapter is assumed to exist already, because load-more follows an earlier
				// load.
				adapter.refresh(dataList);
				listView.onUpRefreshComplete();
				isLoadMore = false;
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The first call creates the adapter and gives it this handler; later calls only refresh its
	 * rows.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new MerchantIconAdapter(MerchantIconActivity.this,
					dataList,handler);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(dataList);
		}
	}

	// 上拉刷新
	@Override
	public void onScrollEnd() {
		if (!isEnd) {
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage++;
			// Starting from page 1, currentPage becomes 2 and startPos becomes 10.
			startPos = preCurrentPage * 10;
			// The load starts at once only when the list reports isBottomLoading; otherwise
			// tapping the footer starts it.
			if (listView.isBottomLoading)
				new MyThread().start();
			listView.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(MerchantIconActivity.this, "click", Toast.LENGTH_SHORT);
					listView.footerIsLoading();
					new MyThread().start();
				}
			});
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		startPos = 0;
		listView.addFoot();
		currentPage = 1;
		preCurrentPage = 1;
		// A placeholder until loadData recomputes the page total from the server count.
		pageTotal = 1;
		isDownRefreshing = true;
		new MyThread().start();
	}

}

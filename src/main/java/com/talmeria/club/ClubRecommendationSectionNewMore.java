/*
 * Shows a pull-to-refresh list of recommended articles under a header strip of up to four hot
 * clubs, and lets the user open a club or join it. Each network call through LogicProxy runs on a
 * short-lived worker thread. The worker posts its result as a Message code to the single handler,
 * which updates the list, the club slots or the dialogs on the thread that created the fragment.
 * The current article page and group id live in fields and are mirrored to the ClubSelection
 * SharedPreferences so that onResume can reload them. Opening a club records its id, name and
 * description, and the later apply and join steps reuse those values.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment receives the list's pull-down refresh and scroll-to-end callbacks itself, through
 * onRefresh and onScrollEnd.
 */
public class ClubRecommendationSectionNewMore extends Fragment implements 
		PullListView.OnScrollEndListener, PullListView.OnRefreshListener {
	private LogicProxy lc;
	private List<ArticleBean> data;
	private List<Club> hotClubs;
	private ProgressDialog mProgressDialog;
	/**
	 * Worker threads report back by posting these codes to handler, which turns each one into a UI
	 * update.
	 */
	private static final int LOAD_RECOMMENDED_ARTICLE_SUCCESS = 1;
	private static final int LOAD_RECOMMENDED_ARTICLE_FAIL = 2;
	private static final int LOAD_HOT_CLUB_SUCCESS = 3;
	private static final int LOAD_HOT_CLUB_FAIL = 4;
	private static final int LOAD_HOT_CLUB_DETAIL = 5;
	private static final int LOAD_HOT_CLUB_DETAIL_SUCCESS = 6;
	private static final int LOAD_HOT_CLUB_DETAIL_FAIL = 7;
	private static final int CHECK_MEMBER_SUCESS = 8;
	private static final int APPLY_FOR_CLUB_SUCESS = 9;
	private static final int JOIN_CLUB_SUCCESS = 10;
	private static final int APPLY_OR_JOIN_CLUB_FAIL = 11;
	private static final int NO_NETWORK = 12;

	/**
	 * Request type codes, passed unchanged to LogicProxy for the two list requests.
	 */
	private static final String REQTYPE_RECOMMENDED_ARTICLE = "1121";
	private static final String REQTYPE_HOT_CLUB = "1120";
	private ClubRecommendationAdapter adapter;
	private HotClubAdapterNew hotClubAdapter;
	private View view;
	private PullListView list;
	private ViewPager hotClubList;
	private View hotClubView1;
	private View hotClubView2;
	private View hotClubView3;
	private View hotClubView4;
	private List<View> hotClubViews;
	private LoadingData loading;
	private LayoutInflater inflater;
	/**
	 * Copy of the isSelOnResume preference, read on each resume; when true, the stored page and
	 * group are reloaded.
	 */
	private boolean isSelOnResume = false;
	/**
	 * False until the first onResume finishes; it picks the initial-load branch on that first
	 * resume.
	 */
	private boolean loadAgain;
	private View headView;
	private View[] points = new View[4];
	/**
	 * Only the first four entries of imageViews and textViews are bound by initHotClub and filled
	 * by loadHotClubData.
	 */
	private ImageView[] imageViews = new ImageView[10];
	private TextView[] textViews = new TextView[10];
	private SharedPreferences SP;
	private SharedPreferences.Editor editor;
	private TextView loadMoreHotClub;
	/**
	 * Set when an article request returns nothing or fails; it makes loadRecArticleData add the
	 * end footer, and a pull-down refresh resets it.
	 */
	private boolean noMoreData = false;
	/**
	 * Article page being shown; 0 means the next result replaces data, and any higher page appends
	 * to it.
	 */
	private int page = 0;
	/**
	 * Nothing in this class changes startPos, so it stays 0 and each hot club result replaces
	 * hotClubs.
	 */
	private int startPos = 0;
	private String group_id = "0";
	/**
	 * Club chosen in the last getClubDetail call; toClubHome, the apply dialog and
	 * JOIN_CLUB_SUCCESS read these after the detail request returns.
	 */
	private String joinClubId;
	private String joinClubName;
	private String joinClubDesc;
	/**
	 * Time of the last full reload; onResume compares it with the current time to reload after
	 * thirty minutes.
	 */
	private long loadAgainTime;
	private long nowTime;
	private TipsFactory tipsFactory;
	private Thread getRecArticleThread;
	private Thread getHotClubThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lc = new LogicProxy();
		data = new ArrayList<ArticleBean>();
		hotClubs = new ArrayList<Club>();
		tipsFactory = TipsFactory.getInstance();
		loading = new LoadingData(getActivity());
		loadAgainTime = System.currentTimeMillis();
		inflater = LayoutInflater.from(getActivity());

		SP = getActivity().getSharedPreferences("ClubSelection",
				Context.MODE_PRIVATE);
		editor = SP.edit();

		// Resets the stored selection to page 0 and group "0" on each creation, so onResume does
		// not pick up values left by an earlier instance.
		editorPageAndGroupId(page, group_id);

	}

	/**
	 * Stores the page as a string because onResume reads it back with getString and
	 * Integer.parseInt; commit writes synchronously before returning.
	 */
	private void editorPageAndGroupId(int selPage, String selGroupId) {
		editor.putString("selPage", selPage + "");
		editor.putString("selGroupId", selGroupId);
		editor.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zmit_activity_club_recommendation,
				null);
		list = (PullListView) view.findViewById(R.id.clubRecommendationList);
		list.setCacheColorHint(Color.WHITE);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		list.setFadingEdgeLength(0);
		list.setAlwaysDrawnWithCacheEnabled(true);
		list.setCacheColorHint(Color.TRANSPARENT);

		// initHotClub builds the header but does not attach it; loadRecArticleData adds it to the
		// list on the first article result.
		initHotClub();

		return view;

	}

	/**
	 * Inflates the header and binds the four hot club slots to imageViews[0..3] and
	 * textViews[0..3]. Screens up to 480 wide get two ViewPager pages, one with three slots and
	 * one with a single slot. Wider screens get one page with all four slots.
	 */
	private void initHotClub() {

		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.zmit_activity_club_index_hot_club_new, null);

		loadMoreHotClub = (TextView) headView
				.findViewById(R.id.hot_club_head_load_more);
		loadMoreHotClub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), HotClubAll.class);
				// hotClubs is an ArrayList, which is Serializable, so the whole current list, not
				// just the four shown, goes to HotClubAll.
				intent.putExtra("clubs", (Serializable) hotClubs);
				StaticString.myStartActivity(intent, getActivity(), false);
			}
		});
		hotClubList = (ViewPager) headView
				.findViewById(R.id.hot_club_view_pager);
		hotClubViews = new ArrayList<View>();
		if (StaticString.dmWidth <= 480) {
			hotClubView1 = inflater.inflate(
					R.layout.hot_club_3_pic_viewpager_item1, null);
			hotClubViews.add(hotClubView1);

			imageViews[0] = (ImageView) hotClubView1
					.findViewById(R.id.hot_club_img1);
			imageViews[1] = (ImageView) hotClubView1
					.findViewById(R.id.hot_club_img2);
			imageViews[2] = (ImageView) hotClubView1
					.findViewById(R.id.hot_club_img3);
			textViews[0] = (TextView) hotClubView1
					.findViewById(R.id.hot_club_text1);
			textViews[1] = (TextView) hotClubView1
					.findViewById(R.id.hot_club_text2);
			textViews[2] = (TextView) hotClubView1
					.findViewById(R.id.hot_club_text3);

			hotClubView2 = inflater.inflate(
					R.layout.hot_club_3_pic_viewpager_item2, null);
			hotClubViews.add(hotClubView2);
			imageViews[3] = (ImageView) hotClubView2
					.findViewById(R.id.hot_club_img4);
			textViews[3] = (TextView) hotClubView2
					.findViewById(R.id.hot_club_text4);
		} else {
			hotClubView1 = inflater.inflate(
					R.layout.hot_club_4_pic_viewpager_item1, null);
			hotClubViews.add(hotClubView1);

			imageViews[0] = (ImageView) hotClubView1
					.findViewById(R.id.hot_club_img1_4_pic);
			imageViews[1] = (ImageView) hotClubView1
					.findViewById(R.id.hot_club_img2_4_pic);
			imageViews[2] = (ImageView) hotClubView1
					.findViewById(R.id.hot_club_img3_4_pic);
			imageViews[3] = (ImageView) hotClubView1
					.findViewById(R.id.hot_club_img4_4_pic);
			textViews[0] = (TextView) hotClubView1
					.findViewById(R.id.hot_club_text1_4_pic);
			textViews[1] = (TextView) hotClubView1
					.findViewById(R.id.hot_club_text2_4_pic);
			textViews[2] = (TextView) hotClubView1
					.findViewById(R.id.hot_club_text3_4_pic);
			textViews[3] = (TextView) hotClubView1
					.findViewById(R.id.hot_club_text4_4_pic);
		}
	}

	private void setPointImage(int index) {
		for (int i = 0; i < points.length; i++) {
			if (i == index)
				points[i].setBackgroundResource(R.drawable.dot_focused);
			else
				points[i].setBackgroundResource(R.drawable.dot_normal);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		isSelOnResume = SP.getBoolean("isSelOnResume", false);
		// First resume after creation: load the page and group held in the fields, behind the
		// loading dialog.
		if (!loadAgain) {
			tipsFactory.showLoadingDialog(getActivity());
			refreshData(page, group_id);
		} else if (isSelOnResume) {
			nowTime = System.currentTimeMillis();
			loading.show();
			list.loading();
			// The stored values can differ from the fields, so page and group_id are replaced
			// before refreshing.
			page = Integer.parseInt(SP.getString("selPage", "0"));
			group_id = SP.getString("selGroupId", "0");
			refreshData(page, group_id);
			loadAgainTime = nowTime;
			editor.putBoolean("isSelOnResume", false).commit();
		} else {
			nowTime = System.currentTimeMillis();
			// 1000*60*30 is 1,800,000 ms. A resume 31 minutes after the last load (1,860,000 ms)
			// reloads from page 0; a resume after 29 minutes does nothing.
			if (nowTime - loadAgainTime > (1000 * 60 * 30)) {
				loading.show();
				list.loading();
				page = 0;
				editor.putString("selPage", "0").commit();
				group_id = SP.getString("selGroupId", "0");
				refreshData(page, group_id);
				loadAgainTime = nowTime;
			}

		}
		// Set after the first pass, so only the first resume takes the initial-load branch.
		loadAgain = true;

	}

	/**
	 * Without a network it shows a toast and posts NO_NETWORK, so the handler finishes the refresh
	 * UI with empty data. Otherwise it starts the article and hot club requests on two independent
	 * threads, whose results may arrive in either order.
	 */
	private void refreshData(int page, String group_id) {
		if (!StaticString.isNetworkConnected(getActivity())) {
			Toast toast = Toast.makeText(getActivity(), "网络不给力，请稍后重试",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			handler.sendEmptyMessage(NO_NETWORK);
		} else {
			getRecArticleThread = new Thread(
					new getRecommendedArticleRunnable(String.valueOf(page),
							group_id));
			getRecArticleThread.start();

			getHotClubThread = new Thread(new getHotClubRunnable(group_id));
			getHotClubThread.start();
		}
	}

	/**
	 * Fetches hot clubs for a group and posts LOAD_HOT_CLUB_SUCCESS with the parsed list, or
	 * LOAD_HOT_CLUB_FAIL with an empty list.
	 */
	class getHotClubRunnable implements Runnable {
		String group_id;

		public getHotClubRunnable(String group_id) {
			this.group_id = group_id;
		}

		@Override
		public void run() {
			List<Club> clubs = new ArrayList<Club>();
			try {
				JSONObject result = lc.requestHotClub(REQTYPE_HOT_CLUB, "0",
						"10", group_id);
				Log.e("getHotClub", "getHotClub --->ok");
				String resultCode = result.getString("result");

				// Only result "1" counts as success; any other code is treated as a failure.
				if (resultCode.equals("1")) {
					JSONArray jsonArray = new JSONArray(result.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						Club club = new Club();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						// An empty object stops parsing, so any entries after it are dropped.
						if (jsonObject.length() <= 0)
							break;
						club = jsonToClub(club, jsonObject);
						clubs.add(club);
					}
					Message msg = new Message();
					msg.what = LOAD_HOT_CLUB_SUCCESS;
					msg.obj = clubs;
					handler.sendMessage(msg);
				} else {
					Log.e("getHotClub", "error!");
					List<Club> dataList = new ArrayList<Club>();
					Message msg = new Message();
					msg.what = LOAD_HOT_CLUB_FAIL;
					msg.obj = dataList;
					handler.sendMessage(msg);
				}
			} catch (WSError e) {
				e.printStackTrace();
				// Failures still post an empty list, which loadHotClubData turns into placeholder
				// slots.
				handler.obtainMessage(LOAD_HOT_CLUB_FAIL, new ArrayList<Club>()).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(LOAD_HOT_CLUB_FAIL, new ArrayList<Club>()).sendToTarget();
			}
		}
	}

	/**
	 * Fetches one page of recommended articles for a group and posts the parsed beans, or an empty
	 * list on failure.
	 */
	class getRecommendedArticleRunnable implements Runnable {
		String page, group_id;

		public getRecommendedArticleRunnable(String page, String group_id) {
			this.page = page;
			this.group_id = group_id;
		}

		@Override
		public void run() {
			try {
				List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
				JSONObject result = lc.requestRecommendedArticle(
						REQTYPE_RECOMMENDED_ARTICLE, page, group_id);
				Log.e("getHotClub", "getHotClub --->ok");
				String resultCode = result.getString("result");
				if (resultCode.equals("1")) {
					JSONArray jsonArray = new JSONArray(result.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						ArticleBean articleBean = new ArticleBean();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						if (jsonObject.length() <= 0)
							break;
						articleBean = jsonToArticleBean(articleBean, jsonObject);
						articleBeans.add(articleBean);
					}
					// An empty page marks the end of the list, so the handler adds the end footer.
					if (articleBeans.size() == 0) {
						noMoreData = true;
					}

					Message msg = new Message();
					msg.what = LOAD_RECOMMENDED_ARTICLE_SUCCESS;
					msg.obj = articleBeans;
					handler.sendMessage(msg);
				} else {
					Log.e("getRecArticle", "error!");
					List<ArticleBean> dataList = new ArrayList<ArticleBean>();
					// dataList was just created empty, so a rejected request always sets
					// noMoreData.
					if (dataList.size() == 0) {
						noMoreData = true;
					}
					Message msg = new Message();
					msg.what = LOAD_RECOMMENDED_ARTICLE_FAIL;
					msg.obj = dataList;
					handler.sendMessage(msg);
				}
			} catch (WSError e) {
				e.printStackTrace();
				handler.obtainMessage(LOAD_RECOMMENDED_ARTICLE_FAIL, new ArrayList<ArticleBean>()).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(LOAD_RECOMMENDED_ARTICLE_FAIL, new ArrayList<ArticleBean>()).sendToTarget();
			}
		}

	}

	/**
	 * Created with the no-argument constructor, it runs on the looper of the thread that
	 * constructs the fragment; every worker result reaches the UI through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_RECOMMENDED_ARTICLE_SUCCESS:
				ArrayList<ArticleBean> articleSuccessList = (ArrayList<ArticleBean>) msg.obj;
				loadRecArticleData(articleSuccessList);
				break;
			case LOAD_RECOMMENDED_ARTICLE_FAIL:
				// A failure still passes its empty list on, so the refresh indicators stop and the
				// loading dialogs close.
				Toast.makeText(getActivity(),
						getResources().getString(R.string.zmit_data_error),
						Toast.LENGTH_SHORT).show();
				ArrayList<ArticleBean> articleFailList = (ArrayList<ArticleBean>) msg.obj;
				loadRecArticleData(articleFailList);
				break;
			case LOAD_HOT_CLUB_SUCCESS:
				ArrayList<Club> clubSuccessList = (ArrayList<Club>) msg.obj;
				loadHotClubData(clubSuccessList);
				break;
			case LOAD_HOT_CLUB_FAIL:
				ArrayList<Club> clubFailList = (ArrayList<Club>) msg.obj;
				loadHotClubData(clubFailList);
				break;
			// Posted when a hot club slot is clicked, with that Club as obj.
			case LOAD_HOT_CLUB_DETAIL:
				getClubDetail(msg);
				break;
			case LOAD_HOT_CLUB_DETAIL_SUCCESS:
				loading.dismiss();
				JSONObject result = (JSONObject) msg.obj;
				toClubHome(result);
				break;
			case LOAD_HOT_CLUB_DETAIL_FAIL:
				loading.dismiss();
				Log.e("ClubRecommendationSection", "LOAD_HOT_CLUB_DETAIL_FAIL");
				Toast.makeText(getActivity(), "系统错误，无法获取俱乐部数据！",
						Toast.LENGTH_SHORT).show();
				break;
			case CHECK_MEMBER_SUCESS:
				JSONObject checkMemberResult = (JSONObject) msg.obj;
				handleClubApplyJsonResult(checkMemberResult);
				break;
			case APPLY_FOR_CLUB_SUCESS:
				Toast.makeText(getActivity(), "申请加入俱乐部成功，审核中，请稍后再浏览！",
						Toast.LENGTH_SHORT).show();
				break;
			case JOIN_CLUB_SUCCESS:
				Toast.makeText(getActivity(), "加入俱乐部成功，正在跳转...", Toast.LENGTH_SHORT)
						.show();
				// Reopens the club just joined. joinClub* still hold the club from the earlier
				// getClubDetail call, and getClubDetail is called directly with a message built
				// for it rather than posted.
				Club joinedClub = new Club();
				joinedClub.setId(joinClubId);
				joinedClub.setEName(joinClubName);
				joinedClub.setDescrpiton(joinClubDesc);
				getClubDetail(handler.obtainMessage(LOAD_HOT_CLUB_DETAIL, joinedClub));
				break;
			case APPLY_OR_JOIN_CLUB_FAIL:
				Toast.makeText(getActivity(), "系统错误，加入俱乐部失败，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_NETWORK:
				// Feeding empty lists through both loaders ends the refresh and clears or keeps
				// the data just as a failed request would.
				tipsFactory.dismissLoadingDialog();
				loadRecArticleData(new ArrayList<ArticleBean>());
				loadHotClubData(new ArrayList<Club>());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the handler for every article outcome. It stops both refresh indicators, merges the
	 * beans into data and closes both loading dialogs. Example: after onScrollEnd moves page from
	 * 0 to 1, ten new beans are appended to the existing ones; after onRefresh sets page back to
	 * 0, data is cleared first.
	 */
	private void loadRecArticleData(ArrayList<ArticleBean> beans) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		if (page == 0) {
			data.clear();
		}

		List<ArticleBean> articleBeans = beans;

		for (int i = 0; i < articleBeans.size(); i++) {
			data.add(articleBeans.get(i));
		}

		// The header view is added once, together with the first adapter; later results only
		// refresh the adapter.
		if (adapter == null) {
			Log.e("loadRecArticleData", "adapter--->null  and  add headview");
			adapter = new ClubRecommendationAdapter(getActivity(), data, handler);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
		} else {
			Log.e("loadRecArticleData", "adapter--->refresh");
			adapter.refresh(data);
		}
		// The end footer is shown when the last request found nothing more or when the list is
		// empty.
		if (noMoreData) {
			list.addEndFoot();
		}
		if (data.size() <= 0) {
			list.addEndFoot();
		}
		loading.dismiss();
		tipsFactory.dismissLoadingDialog();
	}

	/**
	 * Copies the clubs into hotClubs and fills the first four into the header slots. Slots without
	 * a club get the default image, placeholder text and no click listener. Example: with two
	 * clubs, slots 0 and 1 show them and slots 2 and 3 become placeholders.
	 */
	private void loadHotClubData(ArrayList<Club> clubList) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		if (startPos == 0) {
			hotClubs.clear();
		}

		List<Club> clubs = clubList;
		if (clubs.size() > 0) {
			for (int i = 0; i < clubs.size(); i++) {
				hotClubs.add(clubs.get(i));
				// The header has only four slots; clubs past the fourth stay in hotClubs and are
				// seen only through HotClubAll.
				if (i < 4) {
					String url = clubs.get(i).getLogo();
					if (url.length() > 0) {
						new ImageDownloader(getActivity()).download(
								url,
								imageViews[i],
								R.drawable.club_hot_and_listview_default_pic);
					} else {
						imageViews[i]
								.setImageResource(R.drawable.club_hot_and_listview_default_pic);
					}
					textViews[i].setText(clubs.get(i).getCnName());

					// A final copy lets the click listener post this particular club for
					// getClubDetail.
					final Club c = clubs.get(i);
					imageViews[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Message msg = new Message();
							msg.what = LOAD_HOT_CLUB_DETAIL;
							msg.obj = c;
							handler.sendMessage(msg);
						}
					});
				}
			}
			for (int j = clubs.size(); j < 4; j++) {
				imageViews[j]
						.setImageResource(R.drawable.club_hot_and_listview_default_pic);
				textViews[j].setText("无数据");
				imageViews[j].setOnClickListener(null);
			}
		} else {
			for (int j = 0; j < 4; j++) {
				imageViews[j]
						.setImageResource(R.drawable.club_hot_and_listview_default_pic);
				textViews[j].setText("无数据");
				imageViews[j].setOnClickListener(null);
			}
		}

		// The pager adapter is created once; later results only refresh it with the same page
		// views.
		if (hotClubAdapter == null) {
			hotClubAdapter = new HotClubAdapterNew(hotClubViews);
			hotClubList.setAdapter(hotClubAdapter);
			hotClubList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} else {
			hotClubAdapter.refresh(hotClubViews);
		}
	}

	@Override
	public void onRefresh() {
		Log.e("onRefresh", "onRefresh--->ok");
		// Pull-down refresh clears the end-of-list state and reloads page 0, which replaces the
		// current data.
		if (noMoreData) {
			list.removeEndFoot();
			noMoreData = false;
		}
		page = 0;
		refreshData(page, group_id);
		// The stored page is written after the requests start; it only mirrors the fields for
		// onResume.
		editorPageAndGroupId(page, group_id);

	}

	@Override
	public void onScrollEnd() {
		Log.e("onScrollEnd", "onScrollEnd--->ok");
		// Shows the loading footer and requests the next page, whose result loadRecArticleData
		// appends because page is no longer 0.
		list.addFoot();
		page++;
		loadMore(page, group_id);
		editorPageAndGroupId(page, group_id);
	}

	/**
	 * Unlike refreshData, it skips the network check and does not reload the hot clubs.
	 */
	private void loadMore(int page, String group_id) {
		getRecArticleThread = new Thread(new getRecommendedArticleRunnable(
				String.valueOf(page), group_id));
		getRecArticleThread.start();
	}

	// 进行解析json数据的相应操作！！！
	private ArticleBean jsonToArticleBean(ArticleBean articleB,
			JSONObject jsonObject) {
		// optString yields an empty string for an absent key, so a missing field becomes ""
		// instead of failing the whole list.
		articleB.setBoardId(jsonObject.optString("boardID"));
		articleB.setArticleId(jsonObject.optString("articleID"));
		articleB.setGroupId(jsonObject.optString("groupID"));
		articleB.setReadingNum(jsonObject.optString("readnum"));
		articleB.setBoardName(jsonObject.optString("BoardsName"));
		articleB.setBoardNameEn(jsonObject.optString("BoardsEngName"));
		articleB.setReplyNum(jsonObject.optString("replyNum"));
		articleB.setTitle(jsonObject.optString("title"));
		articleB.setPostTime(jsonObject.optString("postTime"));
		articleB.setContentText(jsonObject.optString("content"));
		articleB.setContentImg(jsonObject.optString("img"));
		articleB.setWriter(jsonObject.optString("author"));
		articleB.setAttflag(jsonObject.optString("attflag"));
		articleB.setFlagtype(jsonObject.optString("flagtype"));
		return articleB;
	}

	private Club jsonToClub(Club club, JSONObject jsonObject) {
		// Fills the Club in place and returns the same object; these list keys differ from the
		// uppercase keys toClubHome reads from the detail reply.
		club.setCnName(jsonObject.optString("cnName"));
		club.setEName(jsonObject.optString("name"));
		club.setLogo(jsonObject.optString("clubimg"));
		club.setId(jsonObject.optString("clubId"));
		club.setDescrpiton(jsonObject.optString("description"));
		club.setManagerUserId(jsonObject.optString("managerUserId"));
		club.setArticleCount(jsonObject.optString("totalarticle"));
		club.setJoinType(jsonObject.optString("joinWay"));
		club.setMemberCount(jsonObject.optString("memberSum"));
		return club;
	}

	/**
	 * Shows the loading view, records the chosen club in the joinClub* fields for the later join
	 * steps, and requests its details off the UI thread. LOAD_HOT_CLUB_DETAIL_SUCCESS and
	 * LOAD_HOT_CLUB_DETAIL_FAIL both dismiss the loading view.
	 */
	private void getClubDetail(Message msg) {
		loading.show();
		final Club c = (Club) msg.obj;
		joinClubId = c.getId();
		joinClubName = c.getEName();
		joinClubDesc = c.getDescrpiton();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					Log.e("getClubDetail", "club.tostring--->" + c.toString());

					JSONObject result = lc.requestClubDetail(c.getId(),
							c.getEName(), 0);
					Message msg = new Message();
					msg.what = LOAD_HOT_CLUB_DETAIL_SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				} catch (WSError e) {
					e.printStackTrace();
					// Only WSError is caught here, and the failure message carries no data.
					handler.sendEmptyMessage(LOAD_HOT_CLUB_DETAIL_FAIL);
				}
			}
		}).start();
	}

	/**
	 * Result "1" opens ClubHome with a Club built from the first data entry. Result "6" means the
	 * club cannot be opened directly, and the login and joinWay fields pick the next step. Any
	 * other code does nothing beyond closing the loading view, which the handler already did.
	 */
	private void toClubHome(JSONObject result) {
		Log.e("toclubHome", "result--->" + result.toString());
		try {
			String resultCode = result.getString("result").toString();
			Log.e("toclubHome", "before if-else--->" + resultCode);
			if ("1".equals(resultCode)) {
				Log.e("toclubHome--->result", "result--->" + 1);
				Intent clubHome = new Intent();
				Club club = new Club();
				String dataString = result.getString("data");
				JSONArray jsonArray = new JSONArray(dataString);
				JSONObject jsonObject = (JSONObject) jsonArray.get(0);
				club.setId(jsonObject.optString("CLUB_ID"));
				club.setCnName(jsonObject.optString("CLUB_CNAME"));
				club.setEName(jsonObject.optString("CLUB_NAME"));
				club.setCreateId(jsonObject.optString("CLUB_OWNER"));
				club.setLogo(jsonObject.optString("CLUB_IMG"));
				club.setDescrpiton(jsonObject.optString("CLUB_DESC"));
				club.setMemberCount(jsonObject.optString("CLUB_MEMBER_TOTAL"));
				club.setArticleCount(jsonObject.optString("CLUB_TOTAL"));
				club.setUserType(jsonObject.optString("MEMBER_TYPE"));
				club.setCreateTime(jsonObject.optString("CLUB_CREATETIME"));
				club.setJoinType(jsonObject.optString("CLUB_JOINWAY"));
				club.setCategory(jsonObject.optString("CLUB_GROUP"));
				club.setPostLimit(jsonObject.optString("CLUB_POST"));
				club.setThemeCount(jsonObject.optString("THEME_COUNT"));
				club.setVisitLimit(jsonObject.optString("CLUB_VISIT"));
				// CLUB_BM is split at the first whitespace with a limit of 2: "u1 u2 u3" gives
				// manager "u1" and vice manager "u2 u3". A value with no whitespace gives only a
				// manager.
				String[] stringarray = jsonObject.optString("CLUB_BM").split(
						"\\s", 2);
				club.setManagerUserId(stringarray[0]);
				if (stringarray.length > 1) {
					club.setViceManagerUserId(stringarray[1]);
				}

				clubHome.putExtra("club", club);
				clubHome.putExtra("name", club.getEName());
				clubHome.putExtra("titlebar", club.getCnName());
				clubHome.putExtra("postAticleFlag", true);
				clubHome.setClass(getActivity(), ClubHome.class);
				getActivity().startActivity(clubHome);
			} else if ("6".equals(resultCode)) {
				Log.e("toclubHome--->result",
						"login--->" + result.getString("login").toString());
				// Not being logged in takes precedence over the join way.
				if ("0".equals(result.getString("login").toString())) {
					Log.e("toclubHome--->result=6", "login--->0,需要登录");
					showTipDialog(getString(R.string.SC_TIP),
							getString(R.string.SC_message1));
				} else if ("0".equals(result.getString("joinWay").toString())) {
					Log.e("toclubHome--->result=6", "joinWay--->0,禁止加入");
					showTipDialog(getString(R.string.SC_TIP),
							getString(R.string.forbid_join_club_tips));
				} else if ("1".equals(result.getString("joinWay").toString())) {
					Log.e("toclubHome--->result=6", "joinWay--->1,申请加入");
					// Apply path: membership is checked first, and the reply arrives as
					// CHECK_MEMBER_SUCESS.
					checkApply(joinClubName);
					// 申请加入
				} else if ("2".equals(result.getString("joinWay").toString())) {
					Log.e("toclubHome--->result=6", "joinWay--->2,直接加入");
					// 直接加入
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.SC_TIP))
							.setMessage(getString(R.string.club_enter_forbid))
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Direct join sends the stored club description as the
											// request text with joinway 2, so on success the club
											// is reopened.
											joinClub(joinClubId, joinClubName,
													joinClubDesc, 2);
										}
									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				}
			}
		} catch (JSONException e2) {
			// A missing key such as login or joinWay ends here, and nothing is shown to the user.
			e2.printStackTrace();
		}
	}


	/**
	 * Guests get the login prompt instead of a request. Otherwise checkMember runs on a worker
	 * thread with the club's English name and posts the raw result, or APPLY_OR_JOIN_CLUB_FAIL.
	 */
	private void checkApply(final String enName) {
		if ("guest".equals(StaticString.appData.getUserName())) {
			showTipDialog(getString(R.string.SC_TIP),
					getString(R.string.SC_message1));
		} else {

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						lc = new LogicProxy();
						JSONObject result = lc.checkMember(enName);
						Message msg = new Message();
						msg.what = CHECK_MEMBER_SUCESS;
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (ParseException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
					} catch (WSError e) {
						e.printStackTrace();
						handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
					}
				}
			}).start();
		}
	}

	private void handleClubApplyJsonResult(JSONObject result) {
		try {
			// An exception_no of 1 shows exception_desc and opens no dialog. Any other value opens
			// a dialog that collects a message, which joinClub sends with joinway 1. A missing
			// exception_no throws JSONException, so nothing is shown.
			if (result.getInt("exception_no") == 1) {
				Toast.makeText(getActivity(), result.getString("exception_desc"),
						Toast.LENGTH_LONG).show();
				return;
			} else {

				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.editbox_layout, null);
				EditText text = (EditText) view.findViewById(R.id.editText);
				new AlertDialog.Builder(getActivity())
						.setTitle(
								getString(R.string.club_requst_join_tips))
						.setMessage(
								getString(R.string.club_enter_forbid)
										+ "\n\n"
										+ getString(R.string.club_requst_join_message))
						.setView(view)
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										joinClub(joinClubId, joinClubName, text.getText().toString(), 1);
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void showProgress(int tipsId) {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getResources().getString(tipsId));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * Same guest check as checkApply. The joinway argument only picks the success message: 1 posts
	 * APPLY_FOR_CLUB_SUCESS and 2 posts JOIN_CLUB_SUCCESS.
	 */
	private void joinClub(final String clubId, final String clubName,
			final String desc, final int joinway) {
		if ("guest".equals(StaticString.appData.getUserName())) {
			showTipDialog(getString(R.string.SC_TIP),
					getString(R.string.SC_message1));
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						lc = new LogicProxy();
						JSONObject result = lc.requestJoinClub(clubId,
								clubName, desc);
						if (result.getString("result").equals("1")) {
							Message msg = new Message();
							// Any other joinway leaves msg.what at its default 0, which matches no
							// case, so the handler ignores it.
							if (joinway == 1) {
								msg.what = APPLY_FOR_CLUB_SUCESS;
							} else if (joinway == 2) {
								Log.e("joinClub", "joinway=2--->result"
										+ result.toString());
								msg.what = JOIN_CLUB_SUCCESS;
							}
							msg.obj = result;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
						}
					} catch (ParseException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
					} catch (WSError e) {
						e.printStackTrace();
						handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
					}
				}
			}).start();
		}
	}

	private void showTipDialog(String title, final String message) {
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// OK leads to LoginActivity only when the message is the login
								// prompt string; other tips just close.
								if (message.equals(getString(R.string.SC_message1))) {
									Intent i = new Intent(getActivity(),
											LoginActivity.class);
									i.putExtra("postcontent", 12345);
									startActivity(i);
								}
							}
						}).show();

	}
}

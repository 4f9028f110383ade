/*
 * Shows a pull-to-refresh list of recommended articles with a horizontal strip of hot clubs as its
 * list header, and lets the user open a club's home or join the club. Each network call runs on a
 * new worker thread that calls LogicProxy, parses the JSON reply and posts a Message to the single
 * handler, which updates lists, footers, toasts and dialogs. The current page and group id are
 * mirrored into the "login" SharedPreferences, so onResume can reload a stored page when the
 * isSelOnResume flag is set there or after 30 minutes. A LOAD_HOT_CLUB_DETAIL message carrying a
 * Club starts getClubDetail and then toClubHome, which either starts ClubHome or leads through
 * checkApply or a confirm dialog to joinClub; after a direct join, getClubDetail runs again.
 */
package com.talmeria.club;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.HorizontalListView;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PullListView calls onRefresh when the user pulls down and onScrollEnd when the list reaches
 * its bottom.
 */
public class ClubRecommendationSection extends Fragment implements
		PullListView.OnScrollEndListener, PullListView.OnRefreshListener {
	private View view;
	private PullListView list;
	/**
	 * Backing list shared with the article adapter: loadRecArticleData clears it when page is 0
	 * and appends each later page to it.
	 */
	private List<ArticleBean> data;
	private ClubRecommendationAdapter adapter;
	private HorizontalListView hotClubList;

	/**
	 * startPos is only read in this class and stays 0, so each hot-club load replaces this list
	 * instead of appending to it.
	 */
	private List<Club> hotClubs;
	private HotClubAdapter hotClubAdapter;

	private Thread getRecArticleThread;
	private Thread getHotClubThread;

	/**
	 * Shared by all worker threads; checkApply and joinClub replace it with a new instance from
	 * their own threads.
	 */
	private LogicProxy lc;
	/**
	 * Message codes that handler switches on; the worker threads in this class post the load,
	 * check, join and detail results.
	 */
	private static final int LOAD_RECOMMENDED_ARTICLE_SUCCESS = 1;
	private static final int LOAD_RECOMMENDED_ARTICLE_FAIL = 2;
	private static final int LOAD_HOT_CLUB_SUCCESS = 3;
	private static final int LOAD_HOT_CLUB_FAIL = 4;
	private static final int LOAD_HOT_CLUB_DETAIL = 5;
	private static final int LOAD_HOT_CLUB_DETAIL_SUCCESS = 6;
	private static final int LOAD_HOT_CLUB_DETAIL_FAIL = 7;



	private static final int CHECK_MEMBER_SUCESS=8;
	private static final int APPLY_FOR_CLUB_SUCESS = 9;
    private static final int JOIN_CLUB_SUCCESS=10;
	private static final int APPLY_OR_JOIN_CLUB_FAIL = 11;
	private static final int NO_NETWORK = 12;
	private static final int TO_POST_CONTENT_ACTIVITY = 13;

	private LoadingData loading;

	private boolean isLogin;

	/**
	 * Read from preferences on every resume; when true, that resume reloads the stored page and
	 * group and then clears the flag.
	 */
	private boolean isSelOnResume = false;

	/**
	 * Header view that holds hotClubList; it is added to or removed from the list to show or hide
	 * the hot-club strip.
	 */
	private View headView;
	/**
	 * Set when a page brings fewer than 10 articles or there is no network; it selects the end
	 * footer over the normal footer, and which footer onRefresh and onResume remove.
	 */
	private boolean noMoreData = false;

	private TipsFactory tipsFactory;

	// 记录前一次加载热门俱乐部的结果
	private boolean lastGetHotClubResult = true;
	// 此次加载热门俱乐部的结果
	private boolean thisGetHotClubResult;

	/**
	 * Request type codes handed to LogicProxy for the two list requests.
	 */
	private static final String REQTYPE_RECOMMENDED_ARTICLE = "1121";
	private static final String REQTYPE_HOT_CLUB = "1120";
	private ProgressDialog mProgressDialog;
	/**
	 * Zero-based page index: 0 means a full refresh that replaces data, and every scroll-end or
	 * footer tap adds one.
	 */
	private int page = 0;
	private int startPos = 0;
	private String group_id = "0";

	private SharedPreferences SP;
	private SharedPreferences.Editor editor;

	/**
	 * Stays false until the first onResume finishes, so only that first resume always loads.
	 */
	private boolean loadAgain;// 判断onResume()方法是否进入刷新

	/**
	 * Time of the last forced reload; onResume compares nowTime with it to decide whether 30
	 * minutes have passed.
	 */
	private long loadAgainTime;
	private long nowTime;

	// 记录加入俱乐部的信息，joinClubId，joinClubName等。
	private String joinClubId;
	/**
	 * Filled by getClubDetail so the join dialogs and the JOIN_CLUB_SUCCESS case can still use the
	 * club after the detail reply arrives.
	 */
	private String joinClubName;
	private String joinClubDesc;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * every case below runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_RECOMMENDED_ARTICLE_SUCCESS:
				// The article runnable always attaches an ArrayList, so this cast holds for
				// success messages.
				ArrayList<ArticleBean> articleSuccessList = (ArrayList<ArticleBean>) msg.obj;
				loadRecArticleData(articleSuccessList);

				break;
			case LOAD_HOT_CLUB_SUCCESS:
				ArrayList<Club> clubSuccessList = (ArrayList<Club>) msg.obj;
				// Re-adds the header only after a failed load removed it, so headView is never
				// added twice. Example: fail then success adds it; success then success leaves it
				// in place.
				loadHotClubData(clubSuccessList);
				// 成功返回，为list添加headview
				if (!lastGetHotClubResult && thisGetHotClubResult) {
					list.addHeaderView(headView);
				}
				// 将此次加载热门俱乐部的结果保存下来
				lastGetHotClubResult = thisGetHotClubResult;
				break;
			case NO_NETWORK:
				// Without a network, an empty list is rendered (page 0 also clears old rows), the
				// end footer shows, and the header is hidden. Recording false makes the next
				// successful hot-club load add the header back.
				tipsFactory.dismissLoadingDialog();
				noMoreData = true;
				loadRecArticleData(new ArrayList<ArticleBean>());
				list.removeHeaderView(headView);
				lastGetHotClubResult = false;
				break;
			case LOAD_HOT_CLUB_DETAIL:
				Log.e("LOAD_HOT_CLUB_DETAIL", "begin");
				// msg.obj must be a Club; its id, name and description are kept for the join flow.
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
				Toast.makeText(ClubRecommendationSection.this.getActivity(),
						"系统错误，无法获取俱乐部数据！", Toast.LENGTH_SHORT).show();

				break;

			case LOAD_RECOMMENDED_ARTICLE_FAIL:
				Toast.makeText(getActivity(),
						getResources().getString(R.string.zmit_data_error),
						Toast.LENGTH_SHORT).show();
				// The failure paths attach a list as well, so this still stops the pull
				// indicators, sets the footers and dismisses the loading dialogs like a success.
				ArrayList<ArticleBean> articleFailList = (ArrayList<ArticleBean>) msg.obj;
				loadRecArticleData(articleFailList);

				break;
			case LOAD_HOT_CLUB_FAIL:
				Toast.makeText(getActivity(),
						getResources()
								.getString(R.string.club_get_hot_club_fail),
						Toast.LENGTH_SHORT).show();
				// Hides the strip; saving the false result lets a later success re-add the header.
				list.removeHeaderView(headView);
				lastGetHotClubResult = thisGetHotClubResult;

				break;

			case CHECK_MEMBER_SUCESS:
			    
				// The reply comes from checkApply and decides whether the apply dialog is shown.
				handleClubApplyJsonResult((JSONObject) msg.obj);

				break;
			case APPLY_FOR_CLUB_SUCESS:
				Toast.makeText(getActivity(), "申请加入俱乐部成功，审核中，请稍后再浏览！",
						Toast.LENGTH_SHORT).show();
				break;
			
				
			case JOIN_CLUB_SUCCESS:
				Toast.makeText(getActivity(), "加入俱乐部成功，正在跳转...",
						Toast.LENGTH_SHORT).show();
				// 用刚加入的俱乐部信息请求详情
				Club joinedClub = new Club();
				// The club is rebuilt from the fields saved in getClubDetail, and its details are
				// requested again so toClubHome can open it with the new membership.
				joinedClub.setId(joinClubId);
				joinedClub.setEName(joinClubName);
				joinedClub.setDescrpiton(joinClubDesc);
				Message detailMsg = new Message();
				detailMsg.obj = joinedClub;
				getClubDetail(detailMsg);
				break;
				
			case APPLY_OR_JOIN_CLUB_FAIL:
				Toast.makeText(getActivity(), "系统错误，加入俱乐部失败，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case TO_POST_CONTENT_ACTIVITY:
				// msg.obj must be an ArticleBean holding the board and article ids used below.
				ArticleBean articleBean = (ArticleBean) msg.obj;
				toPostContentActivity(articleBean);
				break;
			}
		};
	};

	/**
	 * Opens PostContentActivity with the article's board, article and group ids plus board names;
	 * flag is always 2 from this screen.
	 */
	private void toPostContentActivity(ArticleBean articleBean) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PostContentActivity.class);
		intent.putExtra("boardId", articleBean.getBoardId());
		intent.putExtra("articleId", articleBean.getArticleId());
		intent.putExtra("groupId", articleBean.getGroupId());
		intent.putExtra("boardName", articleBean.getBoardName());
		intent.putExtra("boardNameEn", articleBean.getBoardNameEn());

		intent.putExtra("flag", 2);
		getActivity().startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lc = new LogicProxy();
		data = new ArrayList<ArticleBean>();
		hotClubs = new ArrayList<Club>();
		tipsFactory = TipsFactory.getInstance();
		loading = new LoadingData(ClubRecommendationSection.this.getActivity());
		loadAgainTime = System.currentTimeMillis();// 重新加载时的系统时间
		SP = ClubRecommendationSection.this.getActivity().getSharedPreferences(
				"login", Activity.MODE_PRIVATE);
		editor = SP.edit();

		editorPageAndGroupId(page, group_id);
	}

	// 保存当前的selPage和selGroupId参数
	private void editorPageAndGroupId(int page, String group_id) {
		editor.putString("selPage", String.valueOf(page));
		editor.putString("selGroupId", group_id);
		editor.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.zmit_activity_club_recommendation,
				null);
		list = (PullListView) view
				.findViewById(R.id.clubRecommendationList);

		// The later setCacheColorHint(Color.TRANSPARENT) call is the one that stays in effect.
		list.setCacheColorHint(getResources().getColor(R.color.need_ccc));
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		list.setFadingEdgeLength(0);
		list.setAlwaysDrawnWithCacheEnabled(true);
		list.setCacheColorHint(Color.TRANSPARENT);

		list.setDividerHeight(0);

		// Must run before any load reply arrives, because the handler cases use headView and
		// hotClubList.
		initHotClub();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		isSelOnResume = SP.getBoolean("isSelOnResume", false);
		if (!loadAgain) {// 第一次进入后台刷新
			tipsFactory.showLoadingDialog(ClubRecommendationSection.this
					.getActivity());
			refreshData(page, group_id);
		}
		else {// 第二次进入，加载数据
			if (isSelOnResume) {
				nowTime = System.currentTimeMillis();
				loading.show();
				list.loading();
				// 判断handler发送的无网络时的情况
				if (noMoreData) {
					list.removeEndFoot();
					noMoreData = false;
				} else {
					list.removeFoot();
				}

				// The stored value is always written with String.valueOf(int) in this class, so
				// parseInt reads it back.
				page = Integer.parseInt(SP.getString("selPage", "0"));
				group_id = SP.getString("selGroupId", "0");
				refreshData(page, group_id);
				loadAgainTime = nowTime;
				// Clearing the flag stops the next resume from reloading again.
				editor.putBoolean("isSelOnResume", false).commit();
			} else { // 判断距上次加载是否超过30分钟，超过强制重新加载
				nowTime = System.currentTimeMillis();
				if (nowTime - loadAgainTime > 30 * 60 * 1000) {// 单位为毫秒
					loading.show();
					list.loading();
					page = Integer.parseInt(SP.getString("selPage", "0"));
					group_id = SP.getString("selGroupId", "0");
					refreshData(page, group_id);
					loadAgainTime = nowTime;
				}

			}
		}
		loadAgain = true;
	}

	/**
	 * Pull-down goes back to page 0 so loadRecArticleData replaces data instead of appending, then
	 * stores the reset page.
	 */
	public void onRefresh() {
		Log.e("onRefresh", "onRefresh--->ok");
		if (noMoreData) {
			list.removeEndFoot();
			noMoreData = false;
		} else {
			list.removeFoot();
		}
		this.page = 0;

		refreshData(this.page, this.group_id);
		editorPageAndGroupId(page, group_id);
	}

    @Override
	public void onScrollEnd() {
		if (list.isBottomLoading) {
			this.page++;
			loadMore(this.page, this.group_id);
			editorPageAndGroupId(page, group_id);
		}

		list.footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.footerIsLoading();
				page++;
				loadMore(page, group_id);
				editorPageAndGroupId(page, group_id);
			}
		});
	}

	/**
	 * Loads only the next article page, with no network check and no hot-club reload.
	 */
	private void loadMore(int page, String group_id) {
		getRecArticleThread = new Thread(new getRecommendedArticleRunnable(
				String.valueOf(page), group_id));
		getRecArticleThread.start();
	}

	/**
	 * Without a network, NO_NETWORK is posted instead of starting threads. Otherwise the two
	 * requests run in parallel, so their replies can reach the handler in either order.
	 */
	private void refreshData(int page, String group_id) {
		if (!StaticString.isNetworkConnected(this.getActivity())) {
			Toast toast = Toast.makeText(this.getActivity(), "网络不给力，请稍后重试",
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

	@SuppressWarnings("deprecation")
	private void loadRecArticleData(ArrayList<ArticleBean> beans) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		List<ArticleBean> articleBeans = beans;

		if (page == 0) {
			data.clear();
		}

		for (int i = 0; i < articleBeans.size(); i++) {
			data.add(articleBeans.get(i));
		}

		// The adapter is created on the first reply only. Later replies reuse it through refresh.
		if (adapter == null) {
			Log.e("loadRecArticleData", "adapter--->null  and  add headview");
			adapter = new ClubRecommendationAdapter(this.getActivity(), data,
					handler);
			// The header is added before setAdapter, since older ListView versions reject headers
			// added after an adapter is set. It is then removed again if the last hot-club load
			// failed.
			list.addHeaderView(headView);
			list.setAdapter(adapter);
			if (!lastGetHotClubResult) {
				list.removeHeaderView(headView);
			}
		} else {
			Log.e("loadRecArticleData", "adapter--->refresh");
			adapter.refresh(data);
		}

		// The Thread object is only used as a Runnable: its run() executes on the main thread
		// after 300 ms and no thread is started.
		if (noMoreData) {
			list.addEndFoot();
		} else {
			// 延迟300毫秒后再显示footview
			new Handler().postDelayed(new Thread(new Runnable() {

				@Override
				public void run() {
					list.footerLoadfinished();
					list.addFoot();
				}
			}), 300);
		}

		// Dismisses both kinds of loading indicator, because the first resume shows the tips
		// dialog and later reloads show loading.
		loading.dismiss();
		tipsFactory.dismissLoadingDialog();
	}

	@SuppressWarnings("deprecation")
	private void loadHotClubData(ArrayList<Club> clubList) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		List<Club> clubs = clubList;

		if (startPos == 0) {
			hotClubs.clear();
		}

		for (int i = 0; i < clubs.size(); i++) {
			hotClubs.add(clubs.get(i));
		}

		if (hotClubAdapter == null) {
			hotClubAdapter = new HotClubAdapter(this.getActivity(), hotClubs,
					handler);

			hotClubList.setAdapter(hotClubAdapter);
		} else {
			hotClubAdapter.refresh(hotClubs);
		}

	}

	/**
	 * Inflates the header and its horizontal club list. The touch listener asks the parent not to
	 * intercept move events, so sideways swipes scroll the strip instead of the vertical list.
	 * Returning false leaves the event to the strip itself.
	 */
	private void initHotClub() {
		headView = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.zmit_activity_club_index_hot_club, null);
		hotClubList = (HorizontalListView) headView
				.findViewById(R.id.hot_club_listview);
		hotClubList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					hotClubList.requestDisallowInterceptTouchEvent(false);
				case MotionEvent.ACTION_MOVE:
					hotClubList.requestDisallowInterceptTouchEvent(true);
					break;
				}

				return false;
			}
		});
	}

	/**
	 * optString returns "" for a missing key, so absent fields become empty strings rather than
	 * exceptions. The bean passed in is filled and returned.
	 */
	private ArticleBean jsonToArticleBean(ArticleBean articleB, JSONObject json) {

		articleB.setBoardId(json.optString("boardID"));
		articleB.setArticleId(json.optString("articleID"));
		articleB.setGroupId(json.optString("groupID"));
		articleB.setReadingNum(json.optString("readnum"));
		articleB.setBoardName(json.optString("BoardsName"));
		articleB.setBoardNameEn(json.optString("BoardsEngName"));
		articleB.setReplyNum(json.optString("replyNum"));
		articleB.setTitle(json.optString("title"));
		articleB.setPostTime(json.optString("postTime"));
		articleB.setContentText(json.optString("content"));
		articleB.setContentImg(json.optString("img"));
		articleB.setWriter(json.optString("author"));
		articleB.setAttflag(json.optString("attflag"));
		articleB.setFlagtype(json.optString("flagtype"));
		return articleB;
	}

	/**
	 * Reads the key names of the hot-club list reply, which differ from the upper-case keys of the
	 * detail reply read in toClubHome.
	 */
	private Club jsonToClub(Club club, JSONObject json) {
		club.setCnName(json.optString("cnName"));
		club.setEName(json.optString("name"));
		club.setLogo(json.optString("clubimg"));

		club.setId(json.optString("clubId"));
		club.setDescrpiton(json.optString("description"));
		club.setManagerUserId(json.optString("managerUserId"));
		club.setArticleCount(json.optString("totalarticle"));
		club.setJoinType(json.optString("joinWay"));
		club.setMemberCount(json.optString("memberSum"));
		club.setClubApprovalState(json.optString("club_approval_state"));

		return club;

	}

	/**
	 * Fetches one article page on a worker thread and reports through handler; page is passed as a
	 * string.
	 */
	class getRecommendedArticleRunnable implements Runnable {
		String page;
		String group_id;

		public getRecommendedArticleRunnable(String page, String group_id) {
			this.page = page;
			this.group_id = group_id;
		}

		@Override
		public void run() {
			try {
				JSONObject result;
				JSONArray jsonA;
				JSONObject jsonOb;
				List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();

				result = lc.requestRecommendedArticle(REQTYPE_RECOMMENDED_ARTICLE,
						page, group_id);
				Log.e("getRecArticle", "getRecArticle result--->"
						+ result.toString());
				// 获得状态码，处理返回值类型由状态码决定
				String resultCode = result.getString("result");
				// Only result "1" carries a data array; any other code is handled as a failure.
				if (resultCode.equals("1")) {
					// 返回数组类型
					jsonA = new JSONArray(result.getString("data"));
					for (int i = 0; i < jsonA.length(); i++) {
						ArticleBean articleBean = new ArticleBean();
						jsonOb = (JSONObject) jsonA.get(i);
						// An empty object ends parsing, dropping it and every entry after it.
						if (jsonOb.length() <= 0) {
							break;
						}
						articleBean = jsonToArticleBean(articleBean, jsonOb);

						articleBeans.add(articleBean);
					}
					// Example: a page of 7 articles sets noMoreData, so the end footer replaces
					// the load-more footer.
					if (articleBeans.size() < 10) {// pageNum=10
						noMoreData = true;
					}
					Message msg = new Message();
					msg.what = LOAD_RECOMMENDED_ARTICLE_SUCCESS;
					msg.obj = articleBeans;
					handler.sendMessage(msg);

				} else {
					// 返回ERROR值类型
					Log.e("getRecArticle", "error!");
					List<ArticleBean> dataList = new ArrayList<ArticleBean>();
					dataList.add(null);
					if (dataList.size() < 10) {// pageNum=10
						noMoreData = true;
					}
					Message msg = new Message();
					msg.what = LOAD_RECOMMENDED_ARTICLE_FAIL;
					msg.obj = dataList;
					handler.sendMessage(msg);
				}

			} catch (WSError e) {
				e.printStackTrace();
				// Exceptions post an empty list, so the fail branch can still reset the list
				// views.
				handler.obtainMessage(LOAD_RECOMMENDED_ARTICLE_FAIL, new ArrayList<ArticleBean>()).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(LOAD_RECOMMENDED_ARTICLE_FAIL, new ArrayList<ArticleBean>()).sendToTarget();
			}

		}
	}

	/**
	 * Fetches the hot clubs for a group on a worker thread, passing the fixed values "0" and "10"
	 * with the group id.
	 */
	class getHotClubRunnable implements Runnable {

		String group_id;

		public getHotClubRunnable(String group_id) {
			this.group_id = group_id;
		}

		@Override
		public void run() {
			try {
				JSONObject result;
				JSONArray jsonA;
				JSONObject jsonOb;
				List<Club> clubs = new ArrayList<Club>();

				result = lc.requestHotClub(REQTYPE_HOT_CLUB, "0", "10", group_id);
				Log.e("getHotClub", "getHotClub --->ok");
				// 获得状态码，处理返回值类型由状态码决定
				String resultCode = result.getString("result");
				if (resultCode.equals("1")) {
					// 返回数组类型
					jsonA = new JSONArray(result.getString("data"));
					for (int i = 0; i < jsonA.length(); i++) {
						Club club = new Club();
						jsonOb = (JSONObject) jsonA.get(i);
						if (jsonOb.length() <= 0) {
							break;
						}
						club = jsonToClub(club, jsonOb);
						clubs.add(club);
					}
					Message msg = new Message();
					msg.what = LOAD_HOT_CLUB_SUCCESS;
					msg.obj = clubs;
					// Set before sending, so the handler reads this load's outcome when it
					// compares it with lastGetHotClubResult.
					thisGetHotClubResult = true;
					handler.sendMessage(msg);

				} else {
					// 返回ERROR值类型
					Log.e("getHotClub", "error!");
					List<Club> dataList = new ArrayList<Club>();
					dataList.add(null);
					Message msg = new Message();
					msg.what = LOAD_HOT_CLUB_FAIL;
					msg.obj = dataList;
					thisGetHotClubResult = false;
					handler.sendMessage(msg);
				}

			} catch (WSError e) {
				e.printStackTrace();
				thisGetHotClubResult = false;
				// The message carries no object; the LOAD_HOT_CLUB_FAIL case does not read
				// msg.obj.
				handler.sendEmptyMessage(LOAD_HOT_CLUB_FAIL);
			} catch (JSONException e) {
				e.printStackTrace();
				thisGetHotClubResult = false;
				handler.sendEmptyMessage(LOAD_HOT_CLUB_FAIL);
			}

		}
	}

	/**
	 * Runs on the main thread from the handler: it shows loading, saves the club's id, name and
	 * description for the join flow, and asks for the details on a worker thread.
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
					// The id, the name and a fixed 0 are passed; the reply goes unchanged to
					// toClubHome.
					JSONObject result = lc.requestClubDetail(c.getId(), c.getEName(),0);
					Message msg = new Message();
					msg.what = LOAD_HOT_CLUB_DETAIL_SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				} catch (WSError e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_HOT_CLUB_DETAIL_FAIL);
				}
			}
		}).start();

	}

	/**
	 * Result "1" builds a Club from the first element of the data array and opens ClubHome. Result
	 * "6" means the club cannot be entered yet: login "0" prompts for login, and joinWay 0, 1 or 2
	 * forbids, applies or offers a direct join. Other codes only log, since loading was already
	 * dismissed.
	 */
	private void toClubHome(JSONObject result) {
		Log.e("toclubHome", "result--->" + result.toString());
		try {
			String resultCode = result.getString("result").toString();
			Log.e("toclubHome", "before if-else--->" + resultCode);
			// 判断是否有权限访问俱乐部
			if ("1".equals(resultCode)) {
				Intent clubHome = new Intent();
				Club club = new Club();

				String dataString = result.getString("data");
				JSONObject jsonObject = (JSONObject) (new JSONArray(dataString))
						.get(0);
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

				// Splits at the first whitespace into at most two parts. Example: "u1 u2 u3" gives
				// manager "u1" and vice manager "u2 u3".
				String[] stringarray = jsonObject.optString("CLUB_BM").split("\\s", 2);
                club.setManagerUserId(stringarray[0]);
               
                if(stringarray.length>1){
                	club.setViceManagerUserId(stringarray[1]);
                }

				// Club travels as an intent extra; name and titlebar repeat its English and
				// Chinese names.
				clubHome.putExtra("club", club);
				clubHome.putExtra("name", club.getEName());
				clubHome.putExtra("titlebar", club.getCnName());
				clubHome.putExtra("postAticleFlag", true);
				clubHome.setClass(ClubRecommendationSection.this.getActivity(),
						ClubHome.class);
				getActivity().startActivity(clubHome);
				// 判断是否需要登录
			} else if ("6".equals(resultCode)) {
				Log.e("toclubHome--->result", "login--->"
						+ result.getString("login").toString());
				if ("0".equals(result.getString("login").toString())) {
					Log.e("toclubHome--->result=6", "login--->0,需要登录");
					// The SC_message1 text makes showTipDialog's OK button open the login screen.
					showTipDialog(getString(R.string.SC_TIP),
							getString(R.string.SC_message1));
				} else {// 登录成功，判断joinway
					if ("0".equals(result.getString("joinWay").toString())) {
						Log.e("toclubHome--->result=6", "joinWay--->0,禁止加入");
						showTipDialog(getString(R.string.SC_TIP),
								getString(R.string.forbid_join_club_tips));
					} else if ("1".equals(result.getString("joinWay")
							.toString())) {
						Log.e("toclubHome--->result=6", "joinWay--->1,申请加入");
						// joinClubName was saved by getClubDetail for the club being opened.
						checkApply(joinClubName);
					} else if ("2".equals(result.getString("joinWay")
							.toString())) {
						Log.e("toclubHome--->result=6", "joinWay--->2,直接加入");
							  new AlertDialog.Builder(getActivity())
									.setTitle(getString(R.string.SC_TIP))
									.setMessage(
											getString(R.string.club_enter_forbid))
									.setPositiveButton(getString(R.string.ok),
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// For a direct join, the club description saved in
													// getClubDetail is sent as the text, and joinway 2
													// selects JOIN_CLUB_SUCCESS.
													joinClub(joinClubId,
															joinClubName,
															joinClubDesc, 2);
												}
											})
									.setNegativeButton(
											getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * OK opens LoginActivity only when message equals the SC_message1 string, so the login
	 * redirect depends on comparing the text; any other message just closes the dialog.
	 */
	private void showTipDialog(String title, final String message) {
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (message.equals(getString(R.string.SC_message1))) {
									Intent i = new Intent(
											ClubRecommendationSection.this
													.getActivity(),
											LoginActivity.class);
									i.putExtra("postcontent", 12345);
									ClubRecommendationSection.this
											.startActivity(i);
								} 

							}
						}).show();
	}

	

	/**
	 * A guest user is sent to the login prompt. Otherwise membership is checked on a worker
	 * thread, and the reply goes to handleClubApplyJsonResult through CHECK_MEMBER_SUCESS.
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
						// Both failure kinds post the same message, which shows one generic toast.
						handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
					} catch (WSError e) {
						e.printStackTrace();
						handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
					}
				}
			}).start();
		}
	}

	/**
	 * exception_no 1 shows the server's exception_desc. Any other value opens a dialog whose
	 * trimmed text becomes the application message for joinClub with joinway 1. A missing key
	 * throws JSONException, which is caught, so nothing is shown.
	 */
	private void handleClubApplyJsonResult(JSONObject result) {
		try {
			int flag = result.getInt("exception_no");
			if (flag == 1) {// 申请出现异常
				Toast.makeText(getActivity(), result.getString("exception_desc"),
						Toast.LENGTH_LONG).show();
			} else {
				final View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.editbox_layout, null);
				final EditText text = (EditText) view
						.findViewById(R.id.editText);

				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.club_requst_join_tips))
						.setMessage(
								getString(R.string.club_enter_forbid)
										+ "\n\n"
										+ getString(R.string.club_requst_join_message))
						.setView(view)
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										joinClub(joinClubId, joinClubName,
												text.getText().toString().trim(), 1);
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The guest check repeats because the join can also start from the direct-join dialog. desc
	 * carries the user's application text for joinway 1 and the club description for joinway 2,
	 * the only two values this class passes.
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
						// Only result "1" counts as success; every other reply and exception posts
						// APPLY_OR_JOIN_CLUB_FAIL.
						if (result.getString("result").equals("1")) {// 无错误,申请或直接加入成功
							Message msg = new Message();
							if (joinway == 1) {// 申请加入
								msg.what = APPLY_FOR_CLUB_SUCESS;
							} else if (joinway == 2) {// 直接加入
								Log.e("joinClub", "joinway=2--->result"
										+ result.toString());
								msg.what = JOIN_CLUB_SUCCESS;

							}
							msg.obj = result;

							handler.sendMessage(msg);
						} else {// 申请失败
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

	// 显示圆圈提示
	private void showProgress(int tipsId) {

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getResources().getString(tipsId));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();

	}
}

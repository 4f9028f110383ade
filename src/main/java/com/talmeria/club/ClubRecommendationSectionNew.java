/*
 * Shows a pull-to-refresh list of recommended articles under a swipeable header of up to ten hot
 * clubs, and leads a tap on a club to its home screen or to login, apply or join prompts. onResume
 * calls refreshData, which starts one worker thread for articles and one for hot clubs; each posts
 * its result to the handler, which renders it on the handler's thread through loadRecArticleData
 * and loadHotClubData. A hot-club tap runs getClubDetail, then toClubHome, which branches on the
 * server result and the club's join mode into checkApply, handleClubApplyJsonResult and joinClub.
 * The current page and group id are shared with the "ClubSelection" preferences, whose
 * isSelOnResume flag makes the next resume reload the stored page and group. initHotClub must run,
 * through onCreateView, before any hot-club result arrives, because loadHotClubData writes into
 * the view slots it fills.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PullListView calls onScrollEnd to fetch the next article page and onRefresh to start again from
 * page 0.
 */
public class ClubRecommendationSectionNew extends Fragment implements PullListView.OnScrollEndListener,PullListView.OnRefreshListener {
	private LayoutInflater inflater;
	private PullListView list;
	private View view;
	private View headView;
	private LoadingData loading;
	private LogicProxy lc;
	private TipsFactory tipsFactory;
	private ClubRecommendationAdapter adapter;
	private HotClubAdapterNew hotClubAdapter;
	
	/**
	 * Articles gathered across pages and shared with the adapter; a page-0 load clears it before
	 * appending.
	 */
	private List<ArticleBean> data;
	private List<Club> hotClubs;
	/**
	 * Pager pages for the hot-club header: four pages on narrow screens and three otherwise,
	 * chosen in initHotClub.
	 */
	private List<View> hotClubViews;

	private ViewPager hotClubList;
	private View hotClubView1, hotClubView2,hotClubView3,hotClubView4;
	
	/**
	 * False until the first onResume finishes, so only that first resume takes the unconditional
	 * loading path.
	 */
	private boolean loadAgain;
	private long nowTime;
	/**
	 * Time of the last full reload; onResume compares it with the current time for the 30-minute
	 * check.
	 */
	private long loadAgainTime;

	private ProgressDialog mProgressDialog;
	/**
	 * Set by getClubDetail from the tapped club and read later by the join dialogs and by
	 * JOIN_CLUB_SUCCESS, so they describe the club whose detail was fetched last.
	 */
	private String joinClubName;
	private String joinClubId;
	private String joinClubDesc;

	/**
	 * Four page-indicator dots; the fourth is hidden when the wider three-page layout is used.
	 */
	private View[] points = new View[4];
	/**
	 * Ten fixed slots for hot-club logos and names; loadHotClubData writes the club at result
	 * position i into slot i.
	 */
	private ImageView[] imageViews = new ImageView[10];
	private TextView[] textViews = new TextView[10];

	/**
	 * Set by the article worker when a page is empty or the server result is not "1"; it makes
	 * loadRecArticleData add the end footer until onRefresh clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * Page index sent with the article request; 0 makes loadRecArticleData clear earlier articles
	 * before adding the new ones.
	 */
	private int page = 0;
	/**
	 * Nothing in this class assigns it, so it stays 0 and every hot-club load clears hotClubs
	 * first.
	 */
	private int startPos = 0;
	/**
	 * Group filter sent with both requests; "0" is also the default whenever the stored group is
	 * read back.
	 */
	private String group_id = "0";

	private Thread getRecArticleThread, getHotClubThread;
	private static final String REQTYPE_RECOMMENDED_ARTICLE = "1121";
	private static final String REQTYPE_HOT_CLUB = "1120";

	/**
	 * Message codes handled by the handler; worker threads post only these codes.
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
	 * Preferences file "ClubSelection" holding selPage, selGroupId and the isSelOnResume flag.
	 */
	private SharedPreferences SP;
	private SharedPreferences.Editor editor;
	private boolean isSelOnResume = false;
	
	/**
	 * Stores the page as a string, since onResume reads it back with Integer.parseInt; commit
	 * writes synchronously, so the values are there before the next resume.
	 */
	private void editorPageAndGroupId(int selPage, String selGroupId) {
		editor.putString("selPage", String.valueOf(selPage));
		editor.putString("selGroupId", selGroupId);
		editor.commit();
	}

	/**
	 * Writes page 0 and group "0" to the preferences on every creation, and starts the 30-minute
	 * reload timer from the creation time.
	 */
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
		SP = getActivity().getSharedPreferences("ClubSelection",Context.MODE_PRIVATE);
		editor = SP.edit();
		editorPageAndGroupId(page, group_id);
	}

	/**
	 * Setting both adapters to null makes the first load into this newly inflated list add the
	 * header and attach fresh adapters instead of refreshing ones bound to older views.
	 */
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
		adapter = null;
		hotClubAdapter = null;
		initHotClub();
		return view;
	}

	/**
	 * Chooses the header layout by StaticString.dmWidth: at 480 or less, four pages holding 3, 3,
	 * 3 and 1 clubs; otherwise three pages holding 4, 4 and 2. Slot 7, for example, is the second
	 * view of the third page in the narrow layout but the fourth view of the second page in the
	 * wide one.
	 */
	private void initHotClub() {
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.zmit_activity_club_index_hot_club_new, null);
		hotClubList = (ViewPager) headView.findViewById(R.id.hot_club_view_pager);
		hotClubViews = new ArrayList<View>();
		
		points[0] = headView.findViewById(R.id.hot_club_head_dot0);
		points[1] = headView.findViewById(R.id.hot_club_head_dot1);
		points[2] = headView.findViewById(R.id.hot_club_head_dot2);
		points[3] = headView.findViewById(R.id.hot_club_head_dot3);
		// The pager starts on page 0, so the first dot is highlighted before any swipe.
		setPointImage(0);
		
		if (StaticString.dmWidth <= 480) {
			hotClubView1 = inflater.inflate(R.layout.hot_club_3_pic_viewpager_item1, null);
			hotClubView2 = inflater.inflate(R.layout.hot_club_3_pic_viewpager_item2, null);
			hotClubView3 = inflater.inflate(R.layout.hot_club_3_pic_viewpager_item3, null);
			hotClubView4 = inflater.inflate(R.layout.hot_club_3_pic_viewpager_item4, null);
			
			hotClubViews.add(hotClubView1);
			hotClubViews.add(hotClubView2);
			hotClubViews.add(hotClubView3);
			hotClubViews.add(hotClubView4);

			imageViews[0] = (ImageView) hotClubView1.findViewById(R.id.hot_club_img1);
			imageViews[1] = (ImageView) hotClubView1.findViewById(R.id.hot_club_img2);
			imageViews[2] = (ImageView) hotClubView1.findViewById(R.id.hot_club_img3);
			
			imageViews[3] = (ImageView) hotClubView2.findViewById(R.id.hot_club_img4);
			imageViews[4] = (ImageView) hotClubView2.findViewById(R.id.hot_club_img5);
			imageViews[5] = (ImageView) hotClubView2.findViewById(R.id.hot_club_img6);
			
			imageViews[6] = (ImageView) hotClubView3.findViewById(R.id.hot_club_img7);
			imageViews[7] = (ImageView) hotClubView3.findViewById(R.id.hot_club_img8);
			imageViews[8] = (ImageView) hotClubView3.findViewById(R.id.hot_club_img9);
			
			imageViews[9] = (ImageView) hotClubView4.findViewById(R.id.hot_club_img10);

			textViews[0] = (TextView) hotClubView1.findViewById(R.id.hot_club_text1);
			textViews[1] = (TextView) hotClubView1.findViewById(R.id.hot_club_text2);
			textViews[2] = (TextView) hotClubView1.findViewById(R.id.hot_club_text3);
			
			textViews[3] = (TextView) hotClubView2.findViewById(R.id.hot_club_text4);
			textViews[4] = (TextView) hotClubView2.findViewById(R.id.hot_club_text5);
			textViews[5] = (TextView) hotClubView2.findViewById(R.id.hot_club_text6);
			
			textViews[6] = (TextView) hotClubView3.findViewById(R.id.hot_club_text7);
			textViews[7] = (TextView) hotClubView3.findViewById(R.id.hot_club_text8);
			textViews[8] = (TextView) hotClubView3.findViewById(R.id.hot_club_text9);
			
			textViews[9] = (TextView) hotClubView4.findViewById(R.id.hot_club_text10);
		} else {
			hotClubView1 = inflater.inflate(R.layout.hot_club_4_pic_viewpager_item1, null);
			hotClubView2 = inflater.inflate(R.layout.hot_club_4_pic_viewpager_item2, null);
			hotClubView3 = inflater.inflate(R.layout.hot_club_4_pic_viewpager_item3, null);
			
			hotClubViews.add(hotClubView1);
			hotClubViews.add(hotClubView2);
			hotClubViews.add(hotClubView3);
			// Only three pages exist in this layout, so the fourth dot is hidden to keep the
			// indicator matching the pager.
			points[3].setVisibility(View.GONE);

			imageViews[0] = (ImageView) hotClubView1.findViewById(R.id.hot_club_img1_4_pic);
			imageViews[1] = (ImageView) hotClubView1.findViewById(R.id.hot_club_img2_4_pic);
			imageViews[2] = (ImageView) hotClubView1.findViewById(R.id.hot_club_img3_4_pic);
			imageViews[3] = (ImageView) hotClubView1.findViewById(R.id.hot_club_img4_4_pic);
			
			imageViews[4] = (ImageView) hotClubView2.findViewById(R.id.hot_club_img5_4_pic);
			imageViews[5] = (ImageView) hotClubView2.findViewById(R.id.hot_club_img6_4_pic);
			imageViews[6] = (ImageView) hotClubView2.findViewById(R.id.hot_club_img7_4_pic);
			imageViews[7] = (ImageView) hotClubView2.findViewById(R.id.hot_club_img8_4_pic);
			
			imageViews[8] = (ImageView) hotClubView3.findViewById(R.id.hot_club_img9_4_pic);
			imageViews[9] = (ImageView) hotClubView3.findViewById(R.id.hot_club_img10_4_pic);

			textViews[0] = (TextView) hotClubView1.findViewById(R.id.hot_club_text1_4_pic);
			textViews[1] = (TextView) hotClubView1.findViewById(R.id.hot_club_text2_4_pic);
			textViews[2] = (TextView) hotClubView1.findViewById(R.id.hot_club_text3_4_pic);
			textViews[3] = (TextView) hotClubView1.findViewById(R.id.hot_club_text4_4_pic);
			
			textViews[4] = (TextView) hotClubView2.findViewById(R.id.hot_club_text5_4_pic);
			textViews[5] = (TextView) hotClubView2.findViewById(R.id.hot_club_text6_4_pic);
			textViews[6] = (TextView) hotClubView2.findViewById(R.id.hot_club_text7_4_pic);
			textViews[7] = (TextView) hotClubView2.findViewById(R.id.hot_club_text8_4_pic);
			
			textViews[8] = (TextView) hotClubView3.findViewById(R.id.hot_club_text9_4_pic);
			textViews[9] = (TextView) hotClubView3.findViewById(R.id.hot_club_text10_4_pic);
		}
	}

	/**
	 * Marks the dot at position as focused and all others as normal; called from onPageSelected
	 * with the new page index.
	 */
	private void setPointImage(int position) {
		for (int i = 0; i < points.length; i++) {
			if (i == position) {
				points[i].setBackgroundResource(R.drawable.dot_focused);
			} else {
				points[i].setBackgroundResource(R.drawable.dot_normal);
			}
		}

	}
	
	/**
	 * The first resume shows the loading dialog and loads the current page and group. Later
	 * resumes reload the stored page and group when the isSelOnResume preference is true, and
	 * otherwise reload page 0 of the stored group only after more than 30 minutes without a
	 * reload.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		isSelOnResume = SP.getBoolean("isSelOnResume", false);
		
		if (!loadAgain) {
			tipsFactory.showLoadingDialog(getActivity());
			refreshData(page, group_id);
		} else {
			
			if (isSelOnResume){
				nowTime = System.currentTimeMillis();
				loading.show();
				list.loading();
				// A stored page above 0 is fetched on its own, and because loadRecArticleData
				// clears only for page 0, its articles are appended to those already shown.
				page = Integer.parseInt(SP.getString("selPage", "0"));
				group_id = SP.getString("selGroupId", "0");
				refreshData(page, group_id);
				loadAgainTime = nowTime;
				// Clearing the flag stops the next resume from loading the stored selection again.
				editor.putBoolean("isSelOnResume", false).commit();
			} else {
				nowTime = System.currentTimeMillis();
				// reload everything after 30 minutes
				if (nowTime - loadAgainTime > 1000 * 60 * 30) {
					loading.show();
					list.loading();
					page = 0;
					editor.putString("selPage", "0").commit();
					group_id = SP.getString("selGroupId", "0");
					refreshData(page, group_id);
					loadAgainTime = nowTime;
				} 
			}
		}
		// Set last, so the first call still sees false when it picks its branch.
		loadAgain = true;
	}

	/**
	 * The parameters shadow the fields of the same name. Without a connection the handler receives
	 * NO_NETWORK, which renders empty results; otherwise both worker threads start together and
	 * their results may reach the handler in either order.
	 */
	private void refreshData(int page, String group_id) {
		if (!StaticString.isNetworkConnected(getActivity())) {
			Toast toast = Toast.makeText(getActivity(),
					"网络不给力，请稍后重试", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			handler.sendEmptyMessage(NO_NETWORK);
			
		} else {
			getRecArticleThread = new Thread(new getRecommendedArticleRunnable(
					String.valueOf(page), group_id));
			getRecArticleThread.start();
			getHotClubThread = new Thread(new getHotClubRunnable(group_id));
			getHotClubThread.start();
		}
	}

	/**
	 * Runs on the handler's thread. It ends both pull indicators first so that success, failure
	 * and no-network all finish the refresh state, and it tests the page field rather than the
	 * page the request was made for.
	 */
	private void loadRecArticleData(ArrayList<ArticleBean> beans) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();

		if (page == 0)
			data.clear();
		
		List<ArticleBean> articleBeans = beans;
		for (int i = 0; i < articleBeans.size(); i++) {
			data.add(articleBeans.get(i));
		}

		// The header must be added before setAdapter, and only once per list. A null adapter marks
		// the first load into this view.
		if (adapter == null) {
			Log.e("loadRecArticleData", "adapter--->null  and  add headview");
			adapter = new ClubRecommendationAdapter(getActivity(), data, handler);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
			
		} else {
			Log.e("loadRecArticleData", "adapter--->refresh");
			adapter.refresh(data);
			
		}
		// The end footer is added when the server reported no more articles, and also when nothing
		// is shown at all.
		if (noMoreData)
			list.addEndFoot();

		if (data.size() <= 0)
			list.addEndFoot();

		// Both indicators are dismissed because the first load shows the tips dialog while later
		// reloads show the loading view.
		loading.dismiss();
		tipsFactory.dismissLoadingDialog();

	}

	/**
	 * Fills slots 0 up to the club count, then resets the rest through slot 9 to the default
	 * image, the placeholder text and no click handler. With 7 clubs, slots 0 to 6 get logos,
	 * names and click handlers, and slots 7 to 9 get placeholders; an empty list turns all ten
	 * into placeholders.
	 */
	private void loadHotClubData(final ArrayList<Club> clubList) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();

		if (startPos == 0)
			hotClubs.clear();

		List<Club> clubs = clubList;
		if (clubs.size() > 0) {
			for (int i = 0; i < clubs.size(); i++) {
				hotClubs.add(clubs.get(i));
				String url = clubs.get(i).getLogo();
				// The logo comes from optString, which gives "" for a missing key, so a club
				// without a logo also falls back to the default picture.
				if (url.length() > 0) {
					new ImageDownloader(getActivity()).download(url, imageViews[i],
							R.drawable.club_hot_and_listview_default_pic);
				} else {
					imageViews[i].setImageResource(R.drawable.club_hot_and_listview_default_pic);
				}
				textViews[i].setText(clubs.get(i).getCnName());
				// The listener needs a final copy of this club; the tap posts it to the handler,
				// which calls getClubDetail.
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
			for (int j = clubs.size(); j < 10; j++) {
				imageViews[j].setImageResource(R.drawable.club_hot_and_listview_default_pic);
				textViews[j].setText("无数据");
				imageViews[j].setOnClickListener(null);
			}
		} else {
			for (int j = 0; j < 10; j++) {
				imageViews[j].setImageResource(R.drawable.club_hot_and_listview_default_pic);
				textViews[j].setText("无数据");
				imageViews[j].setOnClickListener(null);
			}
		}
		// The pager adapter and page listener are created once per view. Later loads refresh the same
		// views, whose contents were already updated above.
		if (hotClubAdapter == null) {
			// The page listener keeps the indicator dots in step with the swiped page.
			hotClubAdapter = new HotClubAdapterNew(hotClubViews);
			hotClubList.setAdapter(hotClubAdapter);
			hotClubList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					setPointImage(arg0);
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

	/**
	 * Shows the loading footer, advances the page before requesting it, and stores the new page;
	 * only articles are fetched here, so the hot-club header does not change.
	 */
	@Override
	public void onScrollEnd() {
		Log.e("onScrollEnd", "onScrollEnd--->ok");
		list.addFoot();
		loadMore(++page, group_id);
		editorPageAndGroupId(page, group_id);
		
	}


	/**
	 * Removing the end footer and clearing noMoreData lets later scrolls load again; both articles
	 * and hot clubs are reloaded from page 0.
	 */
	@Override
	public void onRefresh() {
		Log.e("onRefresh", "onRefresh--->ok");
		if (noMoreData) {
			list.removeEndFoot();
			noMoreData = false;
		}
		page = 0;

		refreshData(page, group_id);
		editorPageAndGroupId(page, group_id);
	}
	
	/**
	 * Fetches only the articles for the given page, on its own worker thread.
	 */
	private void loadMore(int page,String group_id){
		getRecArticleThread = new Thread(new getRecommendedArticleRunnable(
				String.valueOf(page), group_id));
		getRecArticleThread.start();
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment; every view update in this class goes through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 首页data
			case LOAD_RECOMMENDED_ARTICLE_SUCCESS:
				ArrayList<ArticleBean> articleSuccessList = (ArrayList<ArticleBean>) msg.obj;
				loadRecArticleData(articleSuccessList);
				break;

			// A failure still passes its empty list through loadRecArticleData, so the pull
			// indicators end and the loading dialogs close.
			case LOAD_RECOMMENDED_ARTICLE_FAIL:
				Toast.makeText(getActivity(), getResources().getString(R.string.zmit_data_error), Toast.LENGTH_SHORT).show();
				
				ArrayList<ArticleBean> articleFailList = (ArrayList<ArticleBean>) msg.obj;
				loadRecArticleData(articleFailList);
				break;

			// 热门俱乐部
			case LOAD_HOT_CLUB_SUCCESS:
				ArrayList<Club> clubSuccessList = (ArrayList<Club>) msg.obj;
				loadHotClubData(clubSuccessList);
				break;

			case LOAD_HOT_CLUB_FAIL:
				ArrayList<Club> clubFailList = (ArrayList<Club>) msg.obj;
				loadHotClubData(clubFailList);
				break;

			// Posted by a tap on a filled hot-club slot, with the tapped club as msg.obj.
			case LOAD_HOT_CLUB_DETAIL:
				getClubDetail(msg);
				break;
			case LOAD_HOT_CLUB_DETAIL_SUCCESS:
				loading.dismiss();
				toClubHome((JSONObject) msg.obj);
				break;
			case LOAD_HOT_CLUB_DETAIL_FAIL:
				loading.dismiss();
				Log.e("ClubRecommendationSection", "LOAD_HOT_CLUB_DETAIL_FAIL");
				Toast.makeText(getActivity(), "系统错误，无法获取俱乐部数据！",
						Toast.LENGTH_SHORT).show();
				break;
			case CHECK_MEMBER_SUCESS:
				JSONObject result = (JSONObject) msg.obj;
				handleClubApplyJsonResult(result);
				break;
			case APPLY_FOR_CLUB_SUCESS:
				
				Toast.makeText(getActivity(), "申请加入俱乐部成功，审核中，请稍后再浏览！",
						Toast.LENGTH_SHORT).show();
				break;
			// Builds a Club from the remembered id, name and description and fetches its detail
			// again, so the joined club is reloaded through toClubHome.
			case JOIN_CLUB_SUCCESS:
				Toast.makeText(getActivity(), "加入俱乐部成功，正在跳转...",
						Toast.LENGTH_SHORT).show();
				// reload the joined club's details from the remembered club fields
				Club joinedClub = new Club();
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
			// Renders empty results, which puts the end footer on the list and placeholders in all
			// ten hot-club slots.
			case NO_NETWORK:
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
	 * Runs on a worker thread and reports only through the handler. On WSError or JSONException,
	 * LOAD_RECOMMENDED_ARTICLE_FAIL is posted with an empty list.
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
				List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
				JSONObject result = lc.requestRecommendedArticle(REQTYPE_RECOMMENDED_ARTICLE,page,group_id);
				Log.e("getHotClub", "getHotClub --->ok");
				String resultCode = result.getString("result");
				if (resultCode.equals("1")) {
					JSONArray jsonArray = new JSONArray(result.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						ArticleBean articleBean = new ArticleBean();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						// Parsing stops at the first empty object, so for the array [{a}, {}, {b}]
						// only the first article is kept.
						if (jsonObject.length() <= 0)
							break;
						articleBean = jsonToArticleBean(articleBean, jsonObject);
						articleBeans.add(articleBean);
					}
					// An empty page sets noMoreData, so loadRecArticleData adds the end footer and
					// scrolling stops asking for further pages until a refresh.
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
					// The list was just created empty, so this branch always sets noMoreData.
					if (dataList.size() == 0)
						noMoreData = true;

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
	 * Fetches hot clubs for one group and posts either LOAD_HOT_CLUB_SUCCESS with the parsed clubs
	 * or LOAD_HOT_CLUB_FAIL with an empty list; the same empty-object rule as the article runnable
	 * ends parsing.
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
				// Only the group id changes between calls; the other request arguments are fixed.
				JSONObject result = lc.requestHotClub(REQTYPE_HOT_CLUB, "0",
						"10", group_id);
				Log.e("getHotClub", "getHotClub --->ok");
				String resultCode = result.getString("result");
				
				if (resultCode.equals("1")) {
					JSONArray jsonArray = new JSONArray(
							result.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						Club club = new Club();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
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
				handler.obtainMessage(LOAD_HOT_CLUB_FAIL, new ArrayList<Club>()).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(LOAD_HOT_CLUB_FAIL, new ArrayList<Club>()).sendToTarget();
			}
		}

	}

	/**
	 * Fills the given bean and returns it; optString turns a missing key into "", so an incomplete
	 * article never throws here.
	 */
	private ArticleBean jsonToArticleBean(ArticleBean articleB,
			JSONObject jsonObject) {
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

	/**
	 * Maps the hot-club list keys onto the given Club; missing keys become "" through optString.
	 */
	private Club jsonToClub(Club club, JSONObject jsonObject) {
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
	 * Remembers the club's id, English name and description for the later join steps, then
	 * requests the detail on a new thread. Success posts the JSON result to toClubHome through the
	 * handler; a WSError posts the failure code, which dismisses the loading view and shows a
	 * toast.
	 */
	private void getClubDetail(Message msg) {
		loading.show();
		final Club c = (Club) msg.obj;
		joinClubId = c.getId();
		joinClubName = c.getEName();
		joinClubDesc = c.getDescrpiton();
		new Thread(new Runnable() {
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
					handler.sendEmptyMessage(LOAD_HOT_CLUB_DETAIL_FAIL);
				}
			}
		}).start();
	}
	
	/**
	 * Result "1" builds a Club from the first element of "data" and opens ClubHome with it. Result
	 * "6" either asks for login when "login" is "0" or acts on "joinWay". Any other result does
	 * nothing, and a JSONException is only logged.
	 */
	private void toClubHome(JSONObject result) {
		Log.e("toclubHome", "result--->" + result.toString());
		try {
			String resultCode = result.getString("result").toString();
			Log.e("toclubHome", "before if-else--->" + resultCode);
			if ("1".equals(resultCode)) {
				Log.e("toclubHome--->result", "result--->1");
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

				// 处理会长和副会长
				String[] stringarray = jsonObject.optString("CLUB_BM").split(
						"\\s", 2);
				club.setManagerUserId(stringarray[0]);
				if (stringarray.length > 1)
					club.setViceManagerUserId(stringarray[1]);

				clubHome.putExtra("club", club);
				clubHome.putExtra("name", club.getEName());
				clubHome.putExtra("titlebar", club.getCnName());
				clubHome.putExtra("postAticleFlag", true);
				clubHome.setClass(getActivity(), ClubHome.class);
				getActivity().startActivity(clubHome);

			} else if ("6".equals(resultCode)) {
				Log.e("toclubHome--->result",
						"login--->" + result.getString("login").toString());
				if ("0".equals(result.getString("login").toString())) {
					Log.e("toclubHome--->result=6", "login--->0,需要登录");
					showTipDialog(getString(R.string.SC_TIP),
							getString(R.string.SC_message1));
				} else {
					// 判断joinWay，"0"为禁止加入，"1"为申请加入，"2"为直接加入
					if ("0".equals(result.getString("joinWay").toString())) {
						Log.e("toclubHome--->result=6", "joinWay--->0,禁止加入");
						showTipDialog(getString(R.string.SC_TIP),
								getString(R.string.forbid_join_club_tips));
					} else if ("1".equals(result.getString("joinWay")
							.toString())) {
						Log.e("toclubHome--->result=6", "joinWay--->1,申请加入");
						checkApply(joinClubName);
					} else if ("2".equals(result.getString("joinWay")
							.toString())) {
						Log.e("toclubHome--->result=6", "joinWay--->2,直接加入");
						// Join mode "2" asks for confirmation, then calls joinClub with mode 2 and
						// the remembered description; Cancel only closes the dialog.
						new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.SC_TIP))
								.setMessage(
										getString(R.string.club_enter_forbid))
								.setPositiveButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												joinClub(joinClubId,
														joinClubName,
														joinClubDesc, 2);
											}
										})
								.setNegativeButton(getString(R.string.cancel),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {

											}
										}).show();
					}
				}
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * The OK button leads on to LoginActivity only when the message equals the login prompt
	 * string; every other message just closes the dialog.
	 */
	private void showTipDialog(String title, final String message) {

		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (message.equals(getString(R.string.SC_message1))) {
									Intent i = new Intent(getActivity(),
											LoginActivity.class);
									i.putExtra("postcontent", 12345);
									startActivity(i);
								}
							}
						}).show();
	}
	
	/**
	 * A "guest" user is shown the login prompt and no request is made. Otherwise the membership
	 * check runs on a new thread, and its JSON result goes to handleClubApplyJsonResult through
	 * CHECK_MEMBER_SUCESS.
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
						// Replaces the shared lc field with a new LogicProxy before making the
						// request.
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
	
	
	/**
	 * When "exception_no" is 1, the server's "exception_desc" is shown as a toast. Any other value
	 * opens a dialog with a text box, and OK sends the typed text as the description through
	 * joinClub with mode 1. A missing key throws JSONException, which is only logged, so nothing
	 * is shown.
	 */
	private void handleClubApplyJsonResult(JSONObject result) {
		try {
			if (result.getInt("exception_no") == 1) {
				Toast.makeText(
						getActivity(),
						result.getString("exception_desc"),
						Toast.LENGTH_LONG).show();
			} else {
				final View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.editbox_layout, null);
				final EditText text = (EditText) view
						.findViewById(R.id.editText);
				
				new AlertDialog.Builder(getActivity())
						.setTitle(
								getString(R.string.club_requst_join_tips))
						.setMessage(
								getString(R.string.club_enter_forbid)
										+ "\n\n"
										+ getString(R.string.club_requst_join_message))
						.setView(view).setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										joinClub(joinClubId,
												joinClubName,
												text.getText().toString(), 1);
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								}).show();
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A "guest" user gets the login prompt instead of a request. A result of "1" posts the apply
	 * or join success code for joinway 1 or 2; any other joinway leaves msg.what at 0, which the
	 * handler's default case ignores. All other outcomes post APPLY_OR_JOIN_CLUB_FAIL.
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
						JSONObject result = lc.requestJoinClub(clubId, clubName,
								desc);
						if (result.getString("result").equals("1")) {
							Message msg = new Message();
							if (joinway == 1)
								msg.what = APPLY_FOR_CLUB_SUCESS;
							else if (joinway == 2) {
								Log.e("joinClub",
										"joinway=2--->result"
												+ result.toString());
								msg.what = JOIN_CLUB_SUCCESS;
							}
							msg.obj = result;
							handler.sendMessage(msg);
						} else
							handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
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
	
	/**
	 * Builds a new dialog on each call, with its message taken from the string resource tipsId;
	 * touches outside the dialog do not cancel it.
	 */
	private void showProgress(int tipsId) {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog
				.setMessage(getResources().getString(tipsId));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

}

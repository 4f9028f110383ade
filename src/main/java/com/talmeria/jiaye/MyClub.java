/*
 * Shows the signed-in user's clubs as a paged list with a pull-down-to-refresh header, and opens a
 * club's home screen when a row is tapped. onCreate and the page buttons start a thread on run(),
 * which calls loadData(currentPage); loadData fetches and parses one page off the UI thread and
 * posts the new lists to handler. The handler swaps the lists, attaches or refreshes the adapter
 * and updates the page buttons. Failures travel through the shared mWSError field, which worker
 * threads set and the handler reads and resets. Touch events drive a small header state machine,
 * and releasing a long enough pull reloads the current page.
 */
package com.talmeria.jiaye;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.club.Club;
import com.talmeria.club.ClubHome;
import com.talmeria.club.ClubIndex;
import com.talmeria.comm.ListViewAdapter;
import com.talmeria.comm.PageButton;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.main.MainIndex;
import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.NewsIndex;
import com.talmeria.util.ImageDownloader;
import com.talmeria.yimin.YiminMain;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so the activity itself is the page-loading task passed to new Thread(this).
 * As the list's OnScrollListener it tracks firstItemIndex, which the pull gesture needs.
 */
public class MyClub extends ListActivity implements Runnable,AbsListView.OnScrollListener{
	private static final String TAG = "listview";
	private static final int DONE = 3;
	private static final int LOADING = 4;

	/**
	 * Finger travel is divided by this before it moves the header, so a 300px drag shifts the
	 * header by 100px.
	 */
	private static final int RATIO = 3;
	/**
	 * These values drive the header state machine in onTouchEvent and changeHeaderViewByState.
	 */
	private static final int PULL_To_REFRESH = 1;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int REFRESHING = 2;

	private int firstItemIndex;//listview中第一个可见item的序号
	/**
	 * Holds one of the header state constants; init starts it at DONE.
	 */
	private int state;
	/**
	 * startY is the y position where the current pull began, and isRecored says whether it has
	 * been captured for this gesture.
	 */
	private int startY;
	private boolean isRecored;
	/**
	 * Set on entering RELEASE_To_REFRESH, so that dropping back to PULL_To_REFRESH plays the
	 * reverse arrow animation once.
	 */
	private boolean isBack;
	/**
	 * Measured header height. The header is hidden by a top padding of minus this value.
	 */
	private int headContentHeight;
	private int headContentWidth;
	private LayoutInflater inflater;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private LinearLayout headView;
	private ListView listView;
	private ProgressDialog mProgressDialog;
	/**
	 * True while a pull-down reload is in flight. onTouchEvent ignores gestures while it is set,
	 * and loadData uses it to pick the REFRESHFINISH path.
	 */
	private boolean isDownRefreshing;
	/**
	 * Set by startScrollEndRefresh. Only setUpRefreshing clears it.
	 */
	private boolean isUpRefreshing;
	private PullListView.OnRefreshListener refreshListener;
	private OnScrollEndListener onScrollEndListener;

	/**
	 * Rows per request. The server offset is (pageNum - 1) * 100, so page 3 asks from offset 200.
	 */
	private static final int PAGE_SIZE = 100;
	private boolean isArticle;
	private boolean deleteOk;
	private JSONArray jsonArrayGroup = null;
	private LogicProxy logicProxy = new LogicProxy();
	/**
	 * clubList feeds onListItemClick and clubListnew feeds the row views. applyLoadedLists
	 * replaces both together on the UI thread, so their indexes line up.
	 */
	private LinkedList<Club> clubList = null;
	private LinkedList<ClubBean> clubListnew = null;
	private LinkedList<ClubBean> clubListnewMore = null;
	private ListViewAdapter<Club> adapter = null;
	private ListViewAdapter<ClubBean> adapterNew = null;
	private ProgressDialog loadingDialog = null;
	/**
	 * Stays -1 until a page's pageinfo has been parsed.
	 */
	private int pageTotal = -1;
	/**
	 * currentPage is the page being requested. preCurrentPage is the last page that loaded, and
	 * the failure branch restores it.
	 */
	private int currentPage = 1;
	private int preCurrentPage = 1;
	private TextView preView = null;
	private TextView showPage = null;
	private TextView nextView = null;
	private TextView firstPage = null;
	private TextView lastPage = null;
	private PageButton pageButton = new PageButton();
	/**
	 * Non-null means the last background step failed. loadData checks it after parsing, so the
	 * handler must reset it to null before the next load.
	 */
	private WSError mWSError = null;

	/**
	 * what-codes for handler. The worker threads send them and handleMessage dispatches on them.
	 */
	private final int GET_MESSAGE_FAILED = 0;
	private final int GET_MESSAGE_SUCCESS = 1;
	private final int CHECK_CLUB_PERMISSION_SUCCESS = 2;
	private final int REFRESHFINISH = 3;

	private ImageDownloader mImageDownloader = null;

	/**
	 * Labels indexed by the server's memberType value. Index 3 is also used whenever isMaster is
	 * "Y".
	 */
	public static final String[] memberType = { "未加入", "准成员", "正式成员", "版主", "创建者" };

	/**
	 * Sets up the title bar and pull header, shows a blocking loading dialog and starts the first
	 * page load on a background thread. When launched with deleteok true, it also shows the delete
	 * confirmation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); /* 消除头部 */
		setContentView(R.layout.listarticlemore);

		TextView tView = (TextView) findViewById(R.id.mit_id_title_change_info);
		Button rightBtn = (Button) findViewById(R.id.mit_id_title_change_right);
		rightBtn.setVisibility(View.INVISIBLE);

		mImageDownloader = new ImageDownloader(this);

		findViews();
		tView.setText("我的俱乐部");
		loadingDialog = new ProgressDialog(MyClub.this);
		loadingDialog.setTitle(getString(R.string.ProgressDialog_title));
		loadingDialog.setMessage(getString(R.string.ProgressDialog_message));
		loadingDialog.setCanceledOnTouchOutside(false);
		// This dialog stays up until the handler closes it on success or failure.
		loadingDialog.show();
		// The REFRESHFINISH relaunch in onActivityResult fills these extras.
		Bundle bundle = this.getIntent().getExtras();
		
		if (bundle != null) {
			deleteOk = bundle.getBoolean("deleteok");

			if (this.deleteOk == true) {
				showDialogdelete();
			}
		}
		
		// Network work runs off the UI thread, and results return only through handler.
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * One-button confirmation. Its listener just dismisses the dialog.
	 */
	private void showDialogdelete() {

		new AlertDialog.Builder(this)
				.setTitle(" 删除")
				.setMessage("文章删除成功")
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * init must run after listView is found, because it adds the header view and touch listener to
	 * that list.
	 */
	private void findViews() {

		this.preView = (TextView) this.findViewById(R.id.tPrePage);
		this.showPage = (TextView) this.findViewById(R.id.tShowPage);
		this.nextView = (TextView) this.findViewById(R.id.tNextPage);
		this.firstPage = (TextView) this.findViewById(R.id.tFirstPage);
		this.lastPage = (TextView) this.findViewById(R.id.tlastPage);
		listView = (ListView) findViewById(android.R.id.list);//加载数据的列表
		init(MyClub.this);
		ImageView backButton = (ImageView) findViewById(R.id.mit_id_title_change_back);//"返回" 按钮
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				goBack();
			}
			
		});
	}
	
	protected void goBack(){
		finish();
	}

	/**
	 * A child finishing with result code REFRESHFINISH makes this screen relaunch itself and
	 * finish. The new instance starts again at page 1 and receives deleteOk, so it shows the
	 * delete dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a true extra is copied, so a later false result does not clear a deleteOk that is
		// already true.
		if (data != null) {
			if (data.getBooleanExtra("deleteok", false) == true) {
				this.deleteOk = data.getBooleanExtra("deleteok", false);
			}
		}

		switch (resultCode) {
		case REFRESHFINISH: {
			Intent i = new Intent();
			i.putExtra("deleteok", deleteOk);
			i.setClass(this, MyClub.class);
			this.startActivity(i);
			finish();
			break;
		}
		}
	}

	/**
	 * Shared click handler for layout views. Each helper switches on the view id and ignores ids
	 * it does not list, so the helper whose case matches acts.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		
		this.toButton(target);
		this.toForum(target);
		this.toDiscuss(target);
		this.toNews(target);
		this.toYimin(target);
		this.toMain(target);
		this.toClub(target);
	}

	/**
	 * Page navigation. preCurrentPage is saved before currentPage changes, so a failed load can
	 * restore it.
	 */
	private void toButton(View target) {
		switch (target.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.tPrePage:
			loadingDialog.show();
			this.preCurrentPage = this.currentPage;
			// Previous never goes below page 1.
			if (this.currentPage > 1) {
				this.currentPage--;
			}
			new Thread(this).start();
			break;
		case R.id.tNextPage:
			loadingDialog.show();
			this.preCurrentPage = this.currentPage;
			// No upper check here. If the requested page returns no rows, loadData reports NO DATA
			// and the handler reverts to preCurrentPage.
			this.currentPage++;
			new Thread(this).start();
			break;
		case R.id.tFirstPage:
			loadingDialog.show();
			this.preCurrentPage = this.currentPage;
			this.currentPage = 1;
			new Thread(this).start();
			break;
		case R.id.tlastPage:
			loadingDialog.show();
			this.preCurrentPage = this.currentPage;
			// Before any successful load pageTotal is still -1, so this requests page -1.
			this.currentPage = this.pageTotal;
			new Thread(this).start();
			break;
		}

	}
	
	/**
	 * Each navigation helper opens a section with FLAG_ACTIVITY_CLEAR_TOP. If that activity is
	 * already in the task, the activities above it are removed instead of a second copy being
	 * stacked.
	 */
	private void toMain(View target) {
		switch (target.getId()) {
		case R.id.main_space:
			Intent main_space = new Intent();
			main_space.setClass(this, MainIndex.class);

			main_space.setFlags(

			Intent.FLAG_ACTIVITY_CLEAR_TOP);

			this.startActivity(main_space);
			break;

		case R.id.index:
			Intent index = new Intent();
			index.setClass(this, MainIndex.class);

			index.setFlags(

			Intent.FLAG_ACTIVITY_CLEAR_TOP);

			this.startActivity(index);
		}

	}
	
	/**
	 * Same pattern: either the immigration tab or its space view opens YiminMain.
	 */
	private void toYimin(View target) {
		switch (target.getId()) {
		case R.id.yimin_space:
			Intent yimin_space = new Intent();
			yimin_space.setClass(this, YiminMain.class);

			yimin_space.setFlags(

			Intent.FLAG_ACTIVITY_CLEAR_TOP);

			this.startActivity(yimin_space);
			break;

		case R.id.immigrant:
			Intent yimin = new Intent();
			yimin.setClass(this, YiminMain.class);

			yimin.setFlags(

			Intent.FLAG_ACTIVITY_CLEAR_TOP);

			this.startActivity(yimin);
		}

	}
	
	/**
	 * Both club ids open ClubIndex with the clear-top flag.
	 */
	private void toClub(View target) {
		switch (target.getId()) {		
		case R.id.club:		
	            Intent club = new Intent();		
	            club.setClass(this, ClubIndex.class);		

	            club.setFlags(		

	            Intent.FLAG_ACTIVITY_CLEAR_TOP);		

        this.startActivity(club);		
        break;		
			
		case R.id.club_space:		
	            Intent club_space = new Intent();		
	            club_space.setFlags(		

	            Intent.FLAG_ACTIVITY_CLEAR_TOP);		

	            club_space.setClass(this, ClubIndex.class);		

	            this.startActivity(club_space);		
		}		

		
	}
	
	/**
	 * Both news ids open NewsIndex.
	 */
	private void toNews(View target) {
		switch (target.getId()) {
		case R.id.news_space:
			Intent news_space = new Intent();
			news_space.setClass(this, NewsIndex.class);

			news_space.setFlags(

			Intent.FLAG_ACTIVITY_CLEAR_TOP);

			this.startActivity(news_space);
			break;

		case R.id.news:
			Intent news = new Intent();
			news.setClass(this, NewsIndex.class);

			news.setFlags(

			Intent.FLAG_ACTIVITY_CLEAR_TOP);

			this.startActivity(news);
		}

	}
	
	/**
	 * Both discuss ids open DiscussIndex.
	 */
	private void toDiscuss(View target) {
		switch (target.getId()) {		
		case R.id.discuss: {		
            Intent discuss = new Intent();		
            discuss.setClass(this, DiscussIndex.class);		

            discuss.setFlags(		

            Intent.FLAG_ACTIVITY_CLEAR_TOP);		

            this.startActivity(discuss);		
    break;		
}		
case R.id.discuss_space:		
        Intent discuss_space = new Intent();		
        discuss_space.setClass(this, DiscussIndex.class);		

        discuss_space.setFlags(		

        Intent.FLAG_ACTIVITY_CLEAR_TOP);		

        this.startActivity(discuss_space);		
}		

		
	}
	
	/**
	 * Both forum ids open ForumIndex.
	 */
	private void toForum(View target) {
		
		switch (target.getId()) {		
		case R.id.forum_space:		
            Intent forum_space = new Intent();		
            forum_space.setClass(this, ForumIndex.class);		

            forum_space.setFlags(		

            Intent.FLAG_ACTIVITY_CLEAR_TOP);		

            this.startActivity(forum_space);		
    break;		
case R.id.forum:		
{		
    Intent forum = new Intent();		
    forum.setClass(this, ForumIndex.class);		

    forum.setFlags(		

    Intent.FLAG_ACTIVITY_CLEAR_TOP);		

    this.startActivity(forum);		
}		
		}
		
	}

	/**
	 * Fetches the tapped club's detail off the UI thread. On success it posts
	 * CHECK_CLUB_PERMISSION_SUCCESS with the JSON in obj and the index in arg2; on a caught error
	 * it sets mWSError and posts GET_MESSAGE_FAILED.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The pull header occupies list position 0, so the row index into clubList is one less.
		// Tapping the first club (position 1) reads clubList.get(0).
		final int pos = position-1;
		final Club club = clubList.get(pos);
		showProgress(R.string.loading);
		Runnable loadTask = new Runnable() {//requestClubDetail根据Club_id,Club_Name,status来获取俱乐部详细信息
			@Override
			public void run() {
				try {
					logicProxy = new LogicProxy();
					JSONObject result = logicProxy.requestClubDetail(club
							.getId(), club.getEName(), 0);
					Message msg = new Message();
					msg.what = CHECK_CLUB_PERMISSION_SUCCESS;
					msg.arg2 = pos;
					msg.obj = result;
					handler.sendMessage(msg);//get the permission of club
				} catch (ParseException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
				} catch (WSError e) {
					e.printStackTrace();
					mWSError = e;
				}
				if (mWSError != null) {
					Message msg = new Message();
					msg.what = GET_MESSAGE_FAILED;
					handler.sendMessage(msg); 
				}
			}

		};
		new Thread(loadTask).start();//进入线程，来获取club的permisson，加入或有权限进入
	}

	/**
	 * Runs on a worker thread. It requests one page, parses each "data" entry into a Club and a
	 * ClubBean, reads pagetotal from "pageinfo", then posts success or failure to handler.
	 */
	private void loadData(int pageNum) {
		// Rows are collected in new lists; the fields are replaced on the UI thread once the page
		// has loaded.
		LinkedList<Club> loadedClubs = new LinkedList<Club>();
		LinkedList<ClubBean> loadedBeans = new LinkedList<ClubBean>();
		try {
			// Offset and size are derived from pageNum. For example, pageNum 2 sends offset 100
			// and size 100.
			JSONObject result = logicProxy.requestJiayeComm("1113",
					(pageNum - 1) * PAGE_SIZE, PAGE_SIZE, 1);
			String dataString = result.getString("data");
			Log.e("", "clublistssss  "+ result.toString());
			// A data value of the text "null" is treated as an empty result.
			if (dataString == "null") {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
			this.jsonArrayGroup = new JSONArray(dataString);

			for (int i = 0; i < this.jsonArrayGroup.length(); i++) {
				JSONObject jsonObject = (JSONObject) this.jsonArrayGroup.get(i);
				Club clubItem = new Club();
				ClubBean clubBeanItem = new ClubBean();
				String title = jsonObject.getString("clubCnName") + "("
						+ jsonObject.getString("clubName")
						+ ")";
				// Titles are numbered across pages, so the first row of page 2 gets "101.".
				// currentPage is used here, and callers always pass currentPage as pageNum.
				title = (currentPage - 1) * PAGE_SIZE + i + 1 + "." + title;
				
				clubItem.setCnName(title);
				clubItem.setEName(jsonObject.getString("clubName"));
				int member_type = jsonObject.getInt("memberType");
				// A master is labelled with memberType[3] whatever memberType the server sends.
				if ("Y".equals(jsonObject.getString("isMaster")))
					clubItem.setUserType(memberType[3]);
				else
					clubItem.setUserType(memberType[member_type]);
				//get the bm, clubCnName,clubName
				String moderatorsJson = jsonObject.optString("bms");
				JSONArray moderators = (moderatorsJson.length() == 0 || "null".equals(moderatorsJson))
						? new JSONArray() : new JSONArray(moderatorsJson);
				if (moderators.length() > 0)
					clubBeanItem.setClubModerators(
							moderators.get(0).toString());
				clubBeanItem.setClubNameCh(jsonObject.optString("clubCnName"));
				clubBeanItem.setClubNameEn(jsonObject.optString("clubName"));
				clubBeanItem.setClubID(jsonObject.optString("clubId"));
				clubBeanItem.setClubArticleNumber(jsonObject.optString("totalarticle"));
				clubBeanItem.setClubMemberNumber(jsonObject.optString("memberSum"));
				clubBeanItem.setClubImg(jsonObject.optString("club_img"));
				clubBeanItem.setJoinTime(jsonObject.optString("joinDay"));
				clubBeanItem.setModifyTime(jsonObject.optString("modifytime"));
				loadedClubs.add(clubItem);
				loadedBeans.add(clubBeanItem);
			}
			String datapageinfo = result.getString("pageinfo");
			JSONObject jsonObjectPage = new JSONObject(datapageinfo);
			// pageTotal is written here, before the message is posted, so the handler sees the new
			// value.
			pageTotal = Integer.parseInt(jsonObjectPage.getString("pagetotal"));
			// An empty page counts as a failure, which makes the handler fall back to
			// preCurrentPage.
			if (loadedClubs.size() == 0) {
				mWSError = new WSError("NO DATA", WSError.NO_DATA);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			mWSError = new WSError(e1.getMessage(), WSError.PARSE);
		} catch (ParseException e1) {
			e1.printStackTrace();
			mWSError = new WSError(e1.getMessage(), WSError.PARSE);

		} catch (WSError e1) {
			e1.printStackTrace();
			mWSError = e1;
		}

		if (mWSError == null) {
			
			// After a pull-down refresh, the existing adapter is kept and only its data is swapped
			// in REFRESHFINISH. A new adapter is built for page loads or when none exists yet.
			if(isDownRefreshing && adapterNew != null){
				handler.sendMessage(handler.obtainMessage(REFRESHFINISH, new Object[] { loadedClubs, loadedBeans }));
			}else{
			
			// The adapter is built here but attached only in the handler.
			adapterNew = new ListViewAdapter<ClubBean>(loadedBeans);
			adapterNew.setGetViewListener(new ListViewAdapter.GetViewListener() {//get the view of the club

						@Override
						public View getView(int position, //the position of club
								View convertView, ViewGroup parent) {
							ViewHolder viewHolder;
							View view;
							// A recycled row keeps its ViewHolder in its tag, so findViewById runs
							// only when a row is first inflated.
							if (convertView == null) {

								// 实例化ViewHolder
								viewHolder = new ViewHolder();

								view = getLayoutInflater().inflate(
										R.layout.zmit_my_club_item, null);

								viewHolder.clubIcon = (ImageView) view
										.findViewById(R.id.img);
								viewHolder.clubChaName = (TextView) view
										.findViewById(R.id.tv_club_name_ch);
								viewHolder.clubEnName = (TextView) view
										.findViewById(R.id.tv_club_name_en);
								viewHolder.clubIntro = (TextView) view
										.findViewById(R.id.tv_club_intro);
								viewHolder.managerUserId = (TextView) view
										.findViewById(R.id.tv_moderators);
								viewHolder.clubMembers = (TextView) view
										.findViewById(R.id.mit_id_club_members);
								viewHolder.clubArticleNum = (TextView) view
										.findViewById(R.id.mit_id_club_articlenum);
								// 将viewHolder绑定到view上面
								view.setTag(viewHolder);

							} else {

								view = convertView;
								viewHolder = (ViewHolder) view.getTag();

							}
							Log.e("", "exception position  "+position+" clubnum  "+ clubListnew.size());
							// Reads the clubListnew field rather than loadedBeans. Rows can draw
							// only after applyLoadedLists has run on the UI thread, which the
							// handler does before setListAdapter.
							ClubBean club = clubListnew.get(position);
							// No image URL shows the placeholder. Otherwise ImageDownloader loads
							// the URL into the view, with the same placeholder passed in.
							if (club.getClubImg() == null
									|| "".equals(club.getClubImg())) {
								viewHolder.clubIcon
										.setImageResource(R.drawable.title);
							} else { // 通过 任务 来获取图片，避免系统或网络卡ying
								mImageDownloader.download(club.getClubImg(),
										viewHolder.clubIcon,
										R.drawable.title);
							}
							viewHolder.clubChaName.setText(club
									.getClubNameCh());
							viewHolder.clubEnName.setText(club
									.getClubNameEn());
							viewHolder.clubIntro.setText(club
									.getClubIntro());
							viewHolder.managerUserId.setText("版主:"+club
									.getClubModerators());
							viewHolder.clubMembers
									.setText(club
											.getClubMemberNumber());
							viewHolder.clubArticleNum
									.setText(club
											.getClubArticleNumber());

							return view;
						}

					});

			// The lists go to the handler as Object[] { clubs, beans }, and applyLoadedLists
			// depends on that order.
			handler.sendMessage(handler.obtainMessage(GET_MESSAGE_SUCCESS, new Object[] { loadedClubs, loadedBeans }));
			}

		} else {

			// The handler reads the reason from mWSError.
			handler.sendEmptyMessage(GET_MESSAGE_FAILED);
		}

		

	}
	
	@Override
	/**
	 * 获取俱乐部数据
	 */
	public void run() {
		loadData(currentPage);
	}

	/**
	 * 等待提示框
	 * 
	 * @param messageId
	 */
	private void showProgress(int messageId) {
		// Builds a new dialog on each call. dismissProgress closes it and drops the reference.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(messageId));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	/**
	 * Expects the Object[] posted by loadData. It runs only on the UI thread, so the adapter never
	 * sees one list replaced without the other.
	 */
	@SuppressWarnings("unchecked")
	private void applyLoadedLists(Object loaded) {
		Object[] lists = (Object[]) loaded;
		clubList = (LinkedList<Club>) lists[0];
		clubListnew = (LinkedList<ClubBean>) lists[1];
	}

	/**
	 * The empty listener still closes the dialog, because AlertDialog buttons dismiss it by
	 * default.
	 */
	private void showTipDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView clubIcon;
		private TextView clubChaName;
		private TextView clubEnName;
		private TextView clubIntro;
		private TextView managerUserId;
		private TextView clubMembers;
		private TextView clubArticleNum;

	}

	// 显示 消息,进入下一个 界面
	private Handler handler = new Handler() {
		// Runs on the main thread, because the Handler is created while the activity object is
		// being constructed. Messages that arrive after finish() has begun are ignored. Every
		// handled message ends by refreshing the page buttons.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!MyClub.this.isFinishing()) {
				switch (msg.what) {
				case GET_MESSAGE_FAILED: {// 获取数据失败(null)
					StaticString.closeDialog(loadingDialog);
					dismissProgress();
					if (isDownRefreshing) {
						onRefreshComplete();
					}
					// Undoes the page change made by toButton, so the buttons and label stay on
					// the last page that loaded.
					currentPage = preCurrentPage;
					Toast.makeText(MyClub.this,
							mWSError.getTip(MyClub.this), Toast.LENGTH_LONG)
							.show();
					// Reset so the next loadData is not treated as failed from the start.
					mWSError = null;
				}
					break;
				case GET_MESSAGE_SUCCESS: {// 获取列表成功

					showPage.setText(currentPage + "/" + pageTotal);
					StaticString.closeDialog(loadingDialog);
					// Lists are applied before the adapter is attached, because getView reads
					// clubListnew.
					applyLoadedLists(msg.obj);
					preCurrentPage = currentPage;
					if (isDownRefreshing) {
						onRefreshComplete();
					}
					MyClub.this.setListAdapter(adapterNew);

				}
					break;
				case CHECK_CLUB_PERMISSION_SUCCESS:
					dismissProgress();
					handleClubPermisonJsonResult((JSONObject) msg.obj, msg.arg2);// 获得权限
					break;
					
					// Pull-refresh result: the header is closed and the kept adapter gets the new
					// beans and redraws.
					case REFRESHFINISH:
						onRefreshComplete();
						applyLoadedLists(msg.obj);
						adapterNew.setData(clubListnew);
						adapterNew.notifyDataSetChanged();
					break;

				}
				// Called after every message type, so the buttons always reflect the current
				// currentPage and pageTotal.
				pageButton.Button_select(currentPage, pageTotal, preView,
						nextView, firstPage, lastPage);
			}

		}

		/*
		 * 接收并处理获取俱乐部来权限的结果
		 */
		void handleClubPermisonJsonResult(JSONObject result, int pos) {
			try {
				if (result.getInt("result") == 1) {// 查詢成功
					Intent clubHome = new Intent();
					String dataString = result.getString("data");
					JSONObject jsonObjectItem = (JSONObject) (new JSONArray(dataString))
							.get(0);

					Club club = new Club();
					club.setId(jsonObjectItem.getString("CLUB_ID"));
					club.setCnName(jsonObjectItem.getString("CLUB_CNAME"));
					club.setEName(jsonObjectItem.getString("CLUB_NAME"));
					club.setCreateId(jsonObjectItem.getString("CLUB_OWNER"));
					club.setLogo(jsonObjectItem.getString("CLUB_IMG"));
					club.setDescrpiton(jsonObjectItem.getString("CLUB_DESC"));
					club.setMemberCount(jsonObjectItem
							.getString("CLUB_MEMBER_TOTAL"));
					club.setArticleCount(jsonObjectItem.getString("CLUB_TOTAL"));
					club.setUserType(jsonObjectItem.getString("MEMBER_TYPE"));
					club.setCreateTime(jsonObjectItem
							.getString("CLUB_CREATETIME"));
					club.setJoinType(jsonObjectItem.getString("CLUB_JOINWAY"));
					club.setCategory(jsonObjectItem.getString("CLUB_GROUP"));
					club.setPostLimit(jsonObjectItem.getString("CLUB_POST"));
					club.setThemeCount(jsonObjectItem
							.getString("THEME_COUNT"));

					// Club goes into the Intent as an extra, so it must be Serializable or
					// Parcelable for this call to compile.
					clubHome.putExtra("club", club);
					clubHome.putExtra("name", "我的俱乐部");
					clubHome.putExtra("titlebar", club.getCnName());
					clubHome.putExtra("postAticleFlag", true);
					clubHome.setClass(MyClub.this, ClubHome.class);
					startActivity(clubHome);

				} else if (result.getInt("result") == 6) {
					showTipDialog(getString(R.string.SC_TIP),
							getString(R.string.wait_join_in_club));
				} else {
					showTipDialog(getString(R.string.SC_TIP),
							result.getString("exception_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(MyClub.this, new WSError(e.getMessage(), WSError.PARSE).getTip(MyClub.this),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * The Umeng onResume/onPause pair brackets each visible session for the analytics library.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Both refresh flags start cleared, so the first gestures and bottom scrolls are handled.
	 */
	public MyClub(){
		isDownRefreshing = false;
		isUpRefreshing = false;
	}
	/**
	 * listview 第二部分 
	 */
	
	public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
		// Without a listener, onScrollStateChanged never starts a bottom load.
		this.onScrollEndListener = onScrollEndListener;
	}

	/**
	 * Measures the pull header, hides it with negative top padding and adds it as a non-selectable
	 * first row. It routes list touches to onTouchEvent and prepares the arrow animations. For
	 * example, a 60px header gets padding -60.
	 */
	private void init(Context context) {
		listView.setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.pulllistview_head,
				null);

		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);

		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		Log.v( TAG, "width:" + headContentWidth + " height:" + headContentHeight);

		// This header is why list positions are one ahead of the data indexes.
		listView.addHeaderView(headView, null, false);
		listView.setOnScrollListener(this);

		// The return value of onTouchEvent decides whether the list also consumes the event.
		listView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
			
		});

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		// fillAfter keeps the arrow at its end angle after the animation finishes, instead of
		// snapping back.
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
	}

	/**
	 * Shows the header in the refreshing state and blocks pull gestures, but starts no load.
	 * Something must later call onRefreshComplete.
	 */
	public void loading(){
		state = REFRESHING;
		changeHeaderViewByState();
		isDownRefreshing = true;
	}
	
	  /**
	   * firstItemIndex 0 means the header row is at the top, which is the only time a pull can
	   * start.
	   */
	  @Override
	    public void onScroll(AbsListView view, int firstVisiableItem,
	            int visibleItemCount, int totalItemCount) {
		  this.firstItemIndex = firstVisiableItem;//listview中第一个可见item的序号
	  }

	    /**
	     * Starts a bottom load when the last item is visible and neither kind of refresh is
	     * running.
	     */
	    @Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
	        if(onScrollEndListener != null && !isUpRefreshing && !isDownRefreshing && view.getLastVisiblePosition() == view.getCount() -1)
	            startScrollEndRefresh();
	    }

	    /**
	     * 上滑触底加载
	     */
	    public void startScrollEndRefresh(){
	        // The flag is set before the callback so further scroll events do not start a second
	        // load.
	        isUpRefreshing = true;
	        onScrollEndListener.onScrollEnd();
	    }
	    
	    /**
	     * Header state machine, skipped while a pull refresh runs. With a 60px header: a 90px drag
	     * gives 30 < 60, so PULL with padding -30; a 180px drag reaches 60, so RELEASE with
	     * padding 0. Releasing in RELEASE starts onRefresh, and releasing in PULL collapses to
	     * DONE.
	     */
	    @Override
		public boolean onTouchEvent(MotionEvent event) {
	    	if(!isDownRefreshing){
	    		switch (event.getAction()) {
	    		case MotionEvent.ACTION_DOWN:
	    			// startY is captured only when the list is scrolled to the top.
	    			if (firstItemIndex == 0 && !isRecored) {
	    				isRecored = true;
	    				startY = (int) event.getY();
	    				Log.v( TAG, "在down时候记录当前位置‘");
	    			}
	    			break;

	    		case MotionEvent.ACTION_UP:
	    			if (state != REFRESHING && state != LOADING) {
	    				if (state == DONE) {
	    					// 什么都不做
	    				}
	    				if (state == PULL_To_REFRESH) {
	    					state = DONE;
	    					changeHeaderViewByState();
	    					Log.v( TAG, "由下拉刷新状态，到done状态");
	    				}
	    				if (state == RELEASE_To_REFRESH) {
	    					state = REFRESHING;
	    					changeHeaderViewByState();
	    					onRefresh();
	    					Log.v( TAG, "由松开刷新状态，到done状态");
	    				}
	    			}
	    			// Reset after every lift so the next gesture records its own start point.
	    			isRecored = false;
	    			isBack = false;
	    			break;

	    		case MotionEvent.ACTION_MOVE:
	    			int tempY = (int) event.getY();
	    			// Capturing on MOVE covers gestures that began while the list was scrolled
	    			// down and then reached the top.
	    			if (!isRecored && firstItemIndex == 0) {
	    				Log.v( TAG, "在move时候记录下位置");
	    				isRecored = true;
	    				startY = tempY;
	    			}

	    			if (state != REFRESHING && isRecored && state != LOADING) {
	    				if (state == RELEASE_To_REFRESH) {
	    					// Dragging back under the threshold but still below startY returns to
	    					// PULL. Going above startY collapses the header.
	    					if (((tempY - startY) / RATIO < headContentHeight)
	    							&& (tempY - startY) > 0) {
	    						state = PULL_To_REFRESH;
	    						changeHeaderViewByState();
	    						Log.v( TAG, "由松开刷新状态转变到下拉刷新状态");
	    					} else if (tempY - startY <= 0) {
	    						state = DONE;
	    						changeHeaderViewByState();
	    						Log.v( TAG, "由松开刷新状态转变到done状态");
	    					}
	    				}
	    				if (state == PULL_To_REFRESH) {
	    					if ((tempY - startY) / RATIO >= headContentHeight) {
	    						state = RELEASE_To_REFRESH;
	    						isBack = true;
	    						changeHeaderViewByState();
	    						Log.v( TAG, "由done或者下拉刷新状态转变到松开刷新");
	    					} else if (tempY - startY <= 0) {
	    						state = DONE;
	    						changeHeaderViewByState();
	    						Log.v( TAG, "由DOne或者下拉刷新状态转变到done状态");
	    					}
	    				}

	    				// Any downward move from DONE enters PULL, and the padding block below
	    				// applies within the same event.
	    				if (state == DONE) {
	    					if (tempY - startY > 0) {
	    						state = PULL_To_REFRESH;
	    						changeHeaderViewByState();
	    					}
	    				}

	    				// Padding follows the finger in both pull states, so the header moves at
	    				// one third of finger speed.
	    				if (state == PULL_To_REFRESH) {
	    					headView.setPadding(0, -1 * headContentHeight
	    							+ (tempY - startY) / RATIO, 0, 0);

	    				}

	    				if (state == RELEASE_To_REFRESH) {
	    					headView.setPadding(0, (tempY - startY) / RATIO
	    							- headContentHeight, 0, 0);
	    				}

	    			}
	    			break;
	    		}
	    	}
	    	
	    	return super.onTouchEvent(event);
	    }

	    /**
	     * Maps the state to arrow, spinner, tip text and header padding.
	     */
	    private void changeHeaderViewByState() {
	    	switch (state) {
	    	case RELEASE_To_REFRESH:
	    		arrowImageView.setVisibility(View.VISIBLE);
	    		progressBar.setVisibility(View.GONE);
	    		tipsTextview.setVisibility(View.VISIBLE);
	    		lastUpdatedTextView.setVisibility(View.VISIBLE);

	    		arrowImageView.clearAnimation();
	    		arrowImageView.startAnimation(animation);

	    		tipsTextview.setText("松开刷新");
	    		break;
	    	case PULL_To_REFRESH:
	    		progressBar.setVisibility(View.GONE);
	    		tipsTextview.setVisibility(View.VISIBLE);
	    		lastUpdatedTextView.setVisibility(View.VISIBLE);
	    		arrowImageView.clearAnimation();
	    		arrowImageView.setVisibility(View.VISIBLE);
	    		// 是由RELEASE_To_REFRESH状态转变来的
	    		if (isBack) {
	    			isBack = false;
	    			arrowImageView.clearAnimation();
	    			arrowImageView.startAnimation(reverseAnimation);

	    			tipsTextview.setText("下拉刷新");
	    		} else {
	    			tipsTextview.setText("下拉刷新");
	    		}
	    		break;

	    	case REFRESHING:

	    		// Padding 0 shows the whole header while the reload runs.
	    		headView.setPadding(0, 0, 0, 0);

	    		progressBar.setVisibility(View.VISIBLE);
	    		arrowImageView.clearAnimation();
	    		arrowImageView.setVisibility(View.GONE);
	    		tipsTextview.setText("正在刷新...");
	    		lastUpdatedTextView.setVisibility(View.VISIBLE);
	    		break;
	    	case DONE:
	    		// Four pixels beyond the measured height keep the header fully out of view.
	    		headView.setPadding(0, -1 * headContentHeight -4 , 0, 0);

	    		progressBar.setVisibility(View.GONE);
	    		arrowImageView.clearAnimation();
	    		arrowImageView.setImageResource(R.drawable.goicon);
	    		tipsTextview.setText("下拉刷新");
	    		lastUpdatedTextView.setVisibility(View.VISIBLE);
	    		break;
	    	}
	    }

	    public void setOnRefreshListener(PullListView.OnRefreshListener refreshListener) {
	    	this.refreshListener = refreshListener;
	    }

	    /**
	     * Called on the UI thread when a pull load finishes or fails. Clearing isDownRefreshing
	     * re-enables gesture handling.
	     */
	    public void onRefreshComplete() {
	        state = DONE;
	        lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
	        changeHeaderViewByState();
	        this.isDownRefreshing = false;
	    }

	    /**
	     * Reloads the current page on a new thread. With isDownRefreshing set and an adapter
	     * present, loadData answers with REFRESHFINISH.
	     */
	    private void onRefresh() {
	    	this.isDownRefreshing = true;//滑动刷新中
	        	
	        //刷新数据
	        new Thread(new Runnable(){

				@Override
				public void run() {
					loadData(currentPage);
				}
	        	
	        }).start();
	    }

	    // 计算headView width及height值
	    private void measureView(View child) {
	        // Measures the header before layout so its height is known. Width comes from
	        // getChildMeasureSpec with zero size. Height is exact for a positive layout height;
	        // otherwise it is UNSPECIFIED, which yields the natural wrap-content height.
	        ViewGroup.LayoutParams p = child.getLayoutParams();
	        if (p == null) {
	            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	                    ViewGroup.LayoutParams.WRAP_CONTENT);
	        }
	        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
	        int lpHeight = p.height;
	        int childHeightSpec;
	        if (lpHeight > 0) {
	            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
	        } else {
	            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	        }
	        child.measure(childWidthSpec, childHeightSpec);
	    }

	    /**
	     * The bottom-load owner must pass false here once its load is done, or no further bottom
	     * loads start.
	     */
	    public void setUpRefreshing(boolean isUpRefreshing) {
	        this.isUpRefreshing = isUpRefreshing;
	    }
	    public boolean isDownRefreshing() {
			return isDownRefreshing;
		}

		public void setDownRefreshing(boolean isDownRefreshing) {
			this.isDownRefreshing = isDownRefreshing;
		}

	/**
	 * Callback fired when the list is scrolled to its last item.
	 */
	public interface OnScrollEndListener {
	    public void onScrollEnd();
	}
}

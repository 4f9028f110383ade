/*
 * Shows one club's articles in a pull-to-refresh list, with a header of club details, and lets the
 * user open the club detail screen, write a post or jump to other sections. onCreate reads the
 * club and the title from the launching intent, wires the title bar, and asks the inner
 * ArticleHandler to load the first page. Each load starts a worker thread (run) that fetches a
 * page through LogicProxy, plus a second thread (checkApply) that checks membership. Both post
 * their replies to ArticleHandler on the main thread, tagged by a code in arg1. The handler parses
 * the JSON, refreshes the header from the club data and merges the articles into the list behind
 * the adapter, while startKey, shared with run, holds the next offset. A failed fetch shows a
 * dialog whose OK button closes the activity.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.ListViewAdapter;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.MainIndex;
import com.talmeria.main.zmit2.commom.PostingActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.NewsIndex;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;
import com.talmeria.yimin.YiminMain;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubHome extends MBaseActivity  implements Runnable, PullListView.OnRefreshListener, PullListView.OnScrollEndListener,OnClickListener  {
	private final static String TAG="ClubHome";
	private PullListView plvArticle=null;
	private Intent intent=null;
	private Bundle bundle=null;
	private JSONArray jsonArray=null;
	private ArticleHandler atHandler=null;
	/**
	 * Proxy for server calls; each worker thread replaces it with a new instance before its
	 * request.
	 */
	private LogicProxy lc = new LogicProxy();
	/**
	 * Last error recorded by a parser or a request; in this class only joinClub reads it back.
	 */
	private WSError mWSError = null;
	/**
	 * Club from the launching intent; each accepted page overwrites its names, theme count,
	 * manager and user type.
	 */
	private Club club=null;
	private ImageButton ibLeftBack,ibRight,ibRightLeft;
	private TextView tvMiddleTitle;
	private TextView tvMemberTop=null,tvName=null,tvDesc=null,tvAdminTop=null;
	private TextView tvArticleTop=null;
	private ImageView ivClub=null;
	/**
	 * Header view with the club details, inflated once by handleTop and kept so later refreshes
	 * update it instead of adding another header.
	 */
	private View vTop=null;
	private ListView lvTop=null;
	private TopArticleAdapter topArticleAdapter;
	/**
	 * Action codes for refreshClubList: only ACTION_FIRST_PAGE resets the offset, and any other
	 * value continues from startKey.
	 */
	private final int ACTION_FIRST_PAGE = 1;

	private final int ACTION_NEXT_PAGE = 2;
	/**
	 * Codes carried in arg1 of messages to ArticleHandler; they reuse the numbers of the action
	 * codes but form a separate set.
	 */
	private final int GET_MESSAGE_FAILED = 0;
	private final int GET_MESSAGE_SUCCESS = 1;
	private final int JOIN_CLUB_SUCCESS = 2;
	private final int QUIT_CLUB_SUCCESS = 3;
	private final int CHECK_MEMBER_SUCESS = 4;
	/**
	 * Replaced with a new empty list on every successful parse.
	 */
	private List<Article> topArticles;
	private boolean isClick=true;



	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.club_article_list);
		setNeedBackGesture(true);
		// getBundleData must run before findViews, which reads the title from bundle, and before
		// any request, which needs club.
		getBundleData();
		findViews();
		// Created on the main thread, so messages posted by the worker threads are handled on the
		// UI thread.
		atHandler=new ArticleHandler();
		atHandler.firstRefreshClubList();
	}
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


	private void getBundleData(){
		// Resets the shared posting flag to 1 on entry; gotoPost sets it to 4 just before opening
		// the editor.
		StaticString.POST_FLAG=1;
		intent=this.getIntent();
		if(club==null){
			club=new Club();
		}
		// The Club created above is replaced by the serialized extra, so club is null if the
		// launcher passed none.
		club=(Club)this.getIntent().getSerializableExtra("club");
		bundle=intent.getExtras();



	}
	private void findViews() {
		plvArticle=(PullListView)findViewById(R.id.plvArticle);
		plvArticle.setOnRefreshListener(this);
		plvArticle.setOnScrollEndListener(this);
		plvArticle.setDividerHeight(0);

		ibLeftBack = (ImageButton)findViewById(R.id.ib_left_back);
		ibRight = (ImageButton)findViewById(R.id.ib_right);
		ibRightLeft = (ImageButton)findViewById(R.id.ib_right_left);
		tvMiddleTitle = (TextView)findViewById(R.id.tv_middle_title);


		ibLeftBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvMiddleTitle.setText(bundle.getString("titlebar"));
		// Opens the club detail screen, passing the whole club, its getCnName value and a tag
		// naming this screen as the caller.
		ibRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent postIntent= new Intent();
				postIntent.putExtra("club", club);
				postIntent.putExtra("name", club.getCnName());
				postIntent.putExtra("fromActivity", "ClubHome");
				postIntent.setClass(ClubHome.this, ClubDetail.class);
				StaticString.myStartActivity(postIntent, ClubHome.this, false);
			}
		});

		// Shares the posting path with onClick and gotoButton.
		ibRightLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPost();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A raised static flush_flag triggers a first-page reload and is then cleared, so it fires
		// only once.
		if(StaticString.flush_flag){
			plvArticle.loading();
			atHandler.refresh();
			StaticString.flush_flag=false;
		}
		// resultCode 1 reloads with the adapter rebound; if flush_flag was also raised, two
		// first-page requests run and the stale-reply check in handleMessage drops the later one.
		if(resultCode==1){
			atHandler.firstRefreshClubList();
		}
	}

	private void handleTop(){
		Log.d(TAG, "handleTop manger: "+club.getManagerUserId());
		// Inflate and look up the header views only once; later calls just refresh the texts and
		// image.
		if(vTop==null){
			vTop=getLayoutInflater().inflate(R.layout.club_home_top, null);
			Log.e("", "oplain.handletop="+(vTop==null));
			plvArticle.addHeaderView(vTop);
			tvDesc=(TextView)vTop.findViewById(R.id.tvDesc);
			tvMemberTop=(TextView)vTop.findViewById(R.id.tvMember);
			tvName=(TextView)vTop.findViewById(R.id.tvName);
			tvArticleTop=(TextView)vTop.findViewById(R.id.tvArticle);
			tvAdminTop=(TextView)vTop.findViewById(R.id.tvAdmin);
			ivClub=(ImageView)vTop.findViewById(R.id.ivClub);
		}
		tvDesc.setText(club.getDescrpiton());
		tvMemberTop.setText(club.getMemberCount());
		tvName.setText(club.getCnName()+"("+club.getEName()+")");
		tvArticleTop.setText(club.getThemeCount());
		tvAdminTop.setText(getResources().getText(R.string.admin)+club.getManagerUserId());
		// An empty logo leaves the image view as inflated; a non-empty one is loaded relative to
		// BASE_URL.
		if(!club.getLogo().equals("")){
			if(StaticString.isNetworkConnected(getApplication())){
				// in no-image mode the logo is only loaded over wifi
				if(StaticString.isNoImage && !BaseTools.isWifi(getApplication())){
					ivClub.setImageDrawable(getResources().getDrawable(R.drawable.club_member));
				}else{
					// A drawable returned at once is set right away; otherwise the callback sets
					// it when loading finishes.
					Drawable drawable=new AsyncImageLoader().loadDrawable(StaticString.BASE_URL+club.getLogo(),
							new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ivClub.setImageDrawable(imageDrawable);
						}
					});
					if(drawable!=null){
						ivClub.setImageDrawable(drawable);
					}
				}
			}else{
				// Without a network the default club image is shown.
				ivClub.setImageDrawable(getResources().getDrawable(R.drawable.club_member));
			}
		}
	}

	/**
	 * Main-thread side of the list: owns the article list and the paging offset, receives replies
	 * from the worker threads and updates the list view.
	 */
	private class ArticleHandler extends Handler{
		/**
		 * Backing list of the adapter; it is changed in place so notifyDataSetChanged picks up the
		 * changes.
		 */
		private ArrayList<Article> articleList=null;
		private TopArticleAdapter articleAdpater=null;
		/**
		 * Set by a failure message and cleared by an accepted page; loadMore re-adds the footer
		 * while it is set.
		 */
		private boolean isGetMoreFail=false;
		/**
		 * startKey is the 1-based offset of the next page and is read by run on the worker thread;
		 * pagesize is both the request size and the threshold for the end footer.
		 */
		private int startKey=1,pagesize=100;
		public ArticleHandler(){
			articleList=new ArrayList<Article>();
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops replies that arrive while the activity is finishing, so no dialog or view
			// update hits a closing screen.
			if(isFinishing()){
				return;
			}
			// arg1 carries the outcome.
			switch(msg.arg1){
			// Any failed fetch or check shows a dialog whose OK closes the activity.
			case GET_MESSAGE_FAILED:
				isGetMoreFail=true;
				new AlertDialog.Builder(ClubHome.this)
				.setTitle("错误")
				.setMessage("获取列表或者网络连接失败")
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						finish();
					}
				}
						).show();
				break;
			case GET_MESSAGE_SUCCESS:
				// Replies for an offset the list has already moved past are ignored. Example: two
				// requests start with key 1; the first reply holds 100 articles and moves startKey
				// to 101, so the second reply, with arg2 1, is dropped.
				if(msg.arg2 != startKey){
					break;
				}
				isGetMoreFail=false;
				handleJsonResult((JSONObject)msg.obj);
				break;
			case CHECK_MEMBER_SUCESS:
				handleClubApplyJsonResult((JSONObject)msg.obj);
				break;
			// A result of 1 means joined; any other value shows the server's exception_desc.
			case JOIN_CLUB_SUCCESS:
				JSONObject result=(JSONObject)msg.obj;
				try {
					if(result.getInt("result")==1){
						Toast.makeText(ClubHome.this, R.string.join_in_club_success, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(ClubHome.this, result.getString("exception_desc"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
				}
			default:
				break;
			}
		}
		public ArrayList<Article> getArticleList() {
			return articleList;
		}
		/**
		 * Rebinds the current adapter, or an empty one before the first page arrives, shows the
		 * loading state and fetches page one.
		 */
		public void firstRefreshClubList(){
			if(articleAdpater!=null)
				plvArticle.setAdapter(articleAdpater);
			else
				plvArticle.setAdapter(new ListViewAdapter(new ArrayList()));
			plvArticle.loading();
			refresh();


		}
		public void refresh(){
			refreshClubList(ACTION_FIRST_PAGE);
		}
		public void refreshComplete(){
			plvArticle.onRefreshComplete();
		}
		private void handleAddTopView(){
			if(topArticles.size()!=0 && !topArticles.isEmpty()){
				plvArticle.addHeaderView(lvTop);
				if(topArticleAdapter==null)
				{
					topArticleAdapter=new TopArticleAdapter(ClubHome.this, topArticles);
					lvTop.setAdapter(topArticleAdapter);

				}else{

					topArticleAdapter.notifyDataSetChanged();
				}
			}
		}
		public void loadMore(){
			// After a failed fetch the footer is re-added before the next attempt.
			if(isGetMoreFail){
				plvArticle.addFoot();
			}
			refreshClubList(ACTION_NEXT_PAGE);
		}
		public void refreshClubList(int actionType){
			// A next-page action keeps the startKey advanced by the last accepted page.
			if(actionType == ACTION_FIRST_PAGE){
				startKey = 1;

			}

			// The page fetch runs in run() on a new thread and reads startKey only when it starts,
			// about one second later.
			Thread thread=new Thread(ClubHome.this);
			thread.start();
			// A membership check starts alongside every page request, first or next.
			ClubHome.this.checkApply();

		}

		/**
		 * On result 1, updates club from boardInfo, builds this page's articles, refreshes the
		 * header and merges the page; any other result shows exception_desc in a dialog that
		 * closes the activity.
		 */
		void handleJsonResult(JSONObject result){
			try {
				if(result.getInt("result")==1){
					ArrayList<Article> articlelt=new ArrayList<Article>();
					topArticles=new ArrayList<Article>();
					club.setThemeCount(result.getString("articleCount"));
					JSONObject board_info=result.getJSONObject("boardInfo");
					club.setEName(board_info.getString("CLUB_NAME"));
					// optInt gives 0 when member_type is missing, so the user type becomes "0"
					// instead of throwing.
					club.setUserType(String.valueOf(result.optInt("member_type")));
					club.setCnName(board_info.getString("chName"));
					club.setManagerUserId(board_info.getString("CLUB_BM"));
					Log.d(TAG, "CLUB_BM = \t"+board_info.getString("CLUB_BM"));
					// The articles arrive as a JSON array encoded in a string and are parsed a
					// second time here.
					final String dataString=result.getString("data");
					jsonArray = new JSONArray(dataString);
					Log.e("-------->", jsonArray.toString());
					// An article missing any of these keys throws JSONException, which discards
					// the whole page and shows the failure toast.
					for (int i = 0; i < jsonArray.length(); i++) {
						Article article = new Article();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						article.setTitle(jsonObject.getString("title"));
						article.setCreatorName(jsonObject.getString("author"));
						article.setPostTime(jsonObject.getString("postTime"));
						article.setReplyCount(jsonObject.getString("replyNum"));
						article.setReadCount(jsonObject.getString("readnum"));
						article.setArticleId(jsonObject.getString("articleID"));
						article.setGroupId(jsonObject.getString("groupID"));
						article.setClubId(jsonObject.getString("boardID"));
						// Club names come from the club fields updated above from this same
						// response.
						article.setClubName(club.getEName());
						article.setClubCnName(club.getCnName());
						article.setImgUrl(jsonObject.getString("headimgURL"));
						article.setAttflag(jsonObject.getString("attflag"));
						article.setFlagtype(jsonObject.getString("flagtype"));
						article.setTop(jsonObject.getInt("top"));


						articlelt.add(article);
					}

					// The header is refreshed before merging, so it shows the counts from this
					// response.
					handleTop();
					handleArticleList(articlelt);
					if(club.getUserType().equals("2")){
					}else if(club.getUserType().equals("1")){
					}else{

					}

				}else{
					mWSError = new WSError(result.getString("exception_desc"),WSError.SERVER);
					refreshComplete();
					showTipDialogOnly(getString(R.string.SC_TIP),result.getString("exception_desc"));

				}
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
				refreshComplete();
				Toast.makeText(ClubHome.this, "获取列表或者网络连接失败", Toast.LENGTH_LONG).show();
			}

		}
		/**
		 * Reads exception_no from the membership reply; a missing key is logged and recorded in
		 * mWSError.
		 */
		void handleClubApplyJsonResult(JSONObject result){
			try {
				if(result.getInt("exception_no")==1){
					if(club.getPostLimit().equals("仅限会员")){
					}else{
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			}
		}
		void handleArticleList(ArrayList<Article> articlelist){

			//下页动画
			if(articlelist!=null && articlelist.size()<pagesize){
				plvArticle.addEndFoot();
			}else{
				plvArticle.removeEndFoot();
				plvArticle.footerLoadfinished();
				plvArticle.addFoot();
			}
			// startKey still holds this page's offset, so 1 marks a first-page reply, which
			// replaces the list.
			if(startKey==1){
				refreshComplete();
				articleList.clear();
				for(Article c:articlelist)
					articleList.add(c);
			}else{
				// Later pages are appended, skipping articles the list already contains.
				Log.e("", "oplain.clublist.nextpage.count="+articlelist.size());

				for(Article c:articlelist)
					if(!articleList.contains(c))
						articleList.add(c);
			}


			// Advance by the page length: pages of 100 and then 37 move startKey from 1 to 101 to
			// 138; an empty page leaves it unchanged.
			startKey=startKey+articlelist.size();

			// The adapter is built once around articleList and afterwards only notified.
			if(articleAdpater==null){
				initAdapterNew();
				plvArticle.setAdapter(articleAdpater);
			}else{
				articleAdpater.notifyDataSetChanged();
			}
		}
		void initAdapterNew(){
			articleAdpater=new TopArticleAdapter(ClubHome.this, articleList);
		}
	}
	/**
	 * Runs on a worker thread. It reads startKey and pagesize from the handler and waits one
	 * second before the request. The parsed result goes back to the main thread as message 1. A
	 * WSError or ParseException is reported as message 0.
	 */
	public void run(){
		WSError error = null;
		try {
			Thread.sleep(1000);
			lc = new LogicProxy(); 
			// Read once and sent back in arg2 so the handler can match the reply to the offset it
			// asked for.
			int key = atHandler.startKey;
			// The last argument is ACTION_FIRST_PAGE for every request; only key changes between
			// pages.
			JSONObject result = lc.requestArticleListByClub(club.getId(), club.getEName(), key, atHandler.pagesize,ACTION_FIRST_PAGE);
			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_SUCCESS;
			msg.arg2 = key;
			msg.obj = result;
			atHandler.sendMessage(msg);
		} catch (InterruptedException e) {
			// An interrupt leaves error null, so nothing is sent to the handler.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
			error = new WSError(e.getMessage(),WSError.PARSE);
		}catch(WSError e){
			e.printStackTrace();
			error = e;
		}
		if(error != null){
			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_FAILED;
			atHandler.sendMessage(msg);

		}
	}
	/**
	 * Checks membership for club's EName on its own thread and posts the reply as
	 * CHECK_MEMBER_SUCESS; a failure posts the same code as a failed page fetch, so it too brings
	 * up the closing dialog.
	 */
	private void checkApply(){
		new Thread(new Runnable(){
			public void run(){
				WSError error = null;
				try {
					lc = new LogicProxy(); 
					JSONObject result = lc.checkMember(club.getEName());
					Message msg = new Message();
					msg.arg1 = CHECK_MEMBER_SUCESS;
					msg.obj = result;
					atHandler.sendMessage(msg);
				} catch (ParseException e) {
					e.printStackTrace();
					error = new WSError(e.getMessage(),WSError.PARSE);
				}catch(WSError e){
					e.printStackTrace();
					error = e;
				}
				if(error != null){
					Message msg = new Message();
					msg.arg1 = GET_MESSAGE_FAILED;
					atHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	@Override
	public void onRefresh() {
		atHandler.refresh();
	}
	@Override
	public void onScrollEnd() {
		// Reaching the end of the list fetches the next page through atHandler.
		atHandler.loadMore();

		// The footer click builds a fresh ArticleHandler, but run reads startKey from atHandler
		// and posts to it, so the retried page still uses atHandler's offset and list.
		plvArticle.footerView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				plvArticle.footerIsLoading();
				new ClubHome.ArticleHandler(). refreshClubList(ACTION_NEXT_PAGE);
			}
		});

	}

	/**
	 * Click entry point for a tapped view: every helper switches on the view id and ignores ids it
	 * doesn't handle, so only the helper owning that id acts.
	 */
	public void myClick(View target) throws JSONException, ParseException, IOException{
		gotoButton(target);
		toForum(target);
		toDiscuss(target);
		toNews(target);
		toYimin(target);
		toMain(target);
		toClub(target);
	}

	/**
	 * OK leads to the login screen; the dialog stays cancelable, so dismissing it does nothing
	 * more.
	 */
	private void showTipDialog(String title,String content){
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(content)
		.setPositiveButton(
				getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						toLogin();
					}

				}
				).show();	
	}
	/**
	 * Not cancelable, so the user must press OK, which closes the activity.
	 */
	private void showTipDialogOnly(String title,String content){
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(content)
		.setCancelable(false).setPositiveButton(
				getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						finish();
					}

				}
				).show();
	}

	private void gotoButton(View target) {
		switch (target.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		case R.id.ib_right_left:
			gotoPost();
			break;
		}
	}
	/**
	 * Asks for an application note and on OK sends it through joinClub on a new thread, trimmed of
	 * surrounding spaces; Cancel only dismisses.
	 */
	private void joinClubArticle(){
		View v = LayoutInflater.from(this).inflate(R.layout.editbox_layout, null);
		final EditText edit = (EditText)v.findViewById(R.id.editText);
		new AlertDialog.Builder(this).setTitle("申请说明").setMessage("请输入加入俱乐部的申请说明").setView(v)
		.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				new Thread(new Runnable(){
					public void run(){
						joinClub(edit.getText().toString().trim());
					}
				}).start();
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}
	/**
	 * A guest user gets the login prompt instead of a request; otherwise the server reply goes to
	 * the handler as JOIN_CLUB_SUCCESS.
	 */
	private void joinClub(String desc){
		if("guest".equals(StaticString.appData.getUserName())){
			showTipDialog(getString(R.string.SC_TIP),getString(R.string.SC_message1));
		}else{
			try {
				lc = new LogicProxy();
				JSONObject result = lc.requestJoinClub(club.getId(),club.getEName(), desc);
				Message msg = new Message();
				msg.arg1 = JOIN_CLUB_SUCCESS;
				msg.obj = result;
				atHandler.sendMessage(msg);
			} catch (ParseException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			} catch (WSError e) {
				e.printStackTrace();
				mWSError = e;
			}
			// Failures are kept in the shared mWSError and reported as a failed fetch, which shows
			// the closing dialog.
			if (mWSError != null) {
				Message msg = new Message();
				msg.arg1 = GET_MESSAGE_FAILED;
				atHandler.sendMessage(msg);
			}
		}
	}
	private void gotoPost(){
		// Posting is blocked only when postAticleFlag is present and false; a missing flag allows
		// it.
		if(bundle.containsKey("postAticleFlag")){
			if(!bundle.getBoolean("postAticleFlag")){
				ToastUtil.showLngToast(this, "该俱乐部暂时不可发文，可能尚未通过审批");
				return;
			}}
		StaticString.POST_FLAG=4;
		Intent postIntent = new Intent();
		postIntent.putExtra("boardId",club.getId());
		postIntent.putExtra("boardName",club.getEName());
		postIntent.putExtra("flag", 2);
		postIntent.putExtra("contentFlag", 2);
		postIntent.putExtra("articleId", "0");
		postIntent.putExtra("name", club.getCnName());
		postIntent.setClass(this, PostingActivity.class);
		// Request code 1; on return, onActivityResult reloads the first page when resultCode is 1
		// or flush_flag is raised.
		startActivityForResult(postIntent, 1);
	}

	private void toMain(View target) {
		switch (target.getId()) {
		case R.id.main_space:
			Intent main_space = new Intent();
			main_space.setClass(this, MainIndex.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the target and closes
			// activities above it instead of stacking a new copy; the helpers below do the same
			// for their sections.
			main_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main_space);
			break;
		case R.id.index:
			Intent index = new Intent();
			index.setClass(this, MainIndex.class);
			index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(index);

			break;
		}
	}

	private void toYimin(View target) {
		switch (target.getId()) {
		// Both ids open YiminMain the same way.
		case R.id.yimin_space:
			Intent yimin_space = new Intent();
			yimin_space.setClass(this, YiminMain.class);
			yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin_space);
			break;
		case R.id.immigrant:
			Intent yimin = new Intent();
			yimin.setClass(this, YiminMain.class);
			yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin);
			break;
		}
	}

	private void toClub(View target) {
		switch (target.getId()) {
		// Both ids open ClubIndex the same way.
		case R.id.club:
			Intent club = new Intent();
			club.setClass(this, ClubIndex.class);
			club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(club);
			break;

		case R.id.club_space:
			Intent club_space = new Intent();
			club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			club_space.setClass(this, ClubIndex.class);
			startActivity(club_space);
			break;
		}
	}

	private void toNews(View target) {
		switch (target.getId()) {
		// Both ids open NewsIndex the same way.
		case R.id.news_space:
			Intent news_space = new Intent();
			news_space.setClass(this, NewsIndex.class);
			news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news_space);
			break;
		case R.id.news:
			Intent news = new Intent();
			news.setClass(this, NewsIndex.class);
			news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news);
			break;
		}
	}

	private void toDiscuss(View target) {
		switch (target.getId()) {

		// Both ids open DiscussIndex the same way.
		case R.id.discuss:
			Intent discuss = new Intent();
			discuss.setClass(this, DiscussIndex.class);
			discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(discuss);
			break;
		case R.id.discuss_space:
			Intent discuss_space = new Intent();
			discuss_space.setClass(this, DiscussIndex.class);
			discuss_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(discuss_space);

			break;
		}
	}

	private void toForum(View target) {
		switch (target.getId()) {
		// Both ids open ForumIndex the same way.
		case R.id.forum_space:
			Intent forum_space = new Intent();
			forum_space.setClass(this, ForumIndex.class);
			forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum_space);
			break;

		case R.id.forum:
			Intent forum = new Intent();
			forum.setClass(this, ForumIndex.class);
			forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum);
			break;

		}

	}
	@Override
	public void onClick(View v) {
		// Only the ib_right_left id is acted on; other views are ignored.
		switch (v.getId()) {
		case R.id.ib_right_left:
			gotoPost();
			break;
		}
	}
	private void goPerson(String username){
		// Opens the friend profile only for a real name, skipping null, empty or "无"; userIconUrl
		// and num_userid are sent as fixed strings.
		if (username != null
				&& !"".equals(username)
				&& !"无".equals(username)) {
			Intent i = new Intent();
			i.putExtra("userName", username);
			i.putExtra("userIconUrl","");
			i.putExtra("num_userid", "x");
			i.setClass(this, FriendsInfoActivity.class);
			startActivity(i);
		}
	}
	private void toLogin() {
		// Starts the login screen on top of this one, which stays in the back stack.
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		startActivity(i);
	}

}

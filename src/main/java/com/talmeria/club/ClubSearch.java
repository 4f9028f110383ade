/*
 * Searches clubs by keyword, lists them page by page, and opens or joins a club the user taps.
 * Network calls run on plain worker threads. They post results as Messages to SearchClubHandler,
 * which runs on the thread that built it in onCreate and owns the club list, the paging counters
 * and the adapter. A search sets the keyword fields, resets pagen to 1 and starts run(); each
 * accepted page advances pagen, and scrolling to the bottom asks for the next page until a short
 * page marks the end. Tapping a row checks permission first, and the reply either opens the club
 * home screen or offers a join request. An exception in any worker call ends in a dialog whose OK
 * button closes this screen.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.ListViewAdapter;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.main.MainIndex;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.NewsIndex;
import com.talmeria.util.ImageDownloader;
import com.talmeria.util.ToastUtil;
import com.talmeria.widget.SlidButton;
import com.talmeria.yimin.YiminMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the Runnable for page requests: refreshClubList starts a Thread on the activity
 * itself, so run() is the search call.
 */
public class ClubSearch extends MBaseActivity implements Runnable,AdapterView.OnItemClickListener{
	private static final String TAG = "ClubSearch";
	
	/**
	 * Each worker call assigns a new LogicProxy here before using it, so threads started close
	 * together write the same field.
	 */
	private LogicProxy lc = null;
	/**
	 * Holds the data array of the last search page parsed by handleJsonResult.
	 */
	private JSONArray jsonArray = null;
	private Intent intent = null;
	private Bundle bundle = null;
	private SearchClubHandler clubHandler;
	/**
	 * 0 shows the Chinese keyword hint and 1 the English one; the slide switch and btnLanguage
	 * each flip it.
	 */
	private int seartchtype = 0;
	private ListView plvClub = null;
	/**
	 * Set by worker threads and by JSON handlers when a call or parse fails; the handler clears it
	 * after showing the failure dialog.
	 */
	private WSError mWSError = null;
	private ImageDownloader mImageDownloader = null;

	private EditText etClubKey = null;
	private Button btnLanguage = null;
	private SlidButton sbtnLanguage = null;
	private ProgressBar pbSearch = null;
	private InputMethodManager imm = null;

	
	private ProgressDialog mProgressDialog = null;
	private Spinner mSpinner = null;
	/**
	 * Sent to ClubHome as postAticleFlag; onItemClick sets it for each tap before any permission
	 * check starts.
	 */
	private boolean aritcleFlag=true;
	private ArrayAdapter<String> adapter;
	/**
	 * search() fills both keys and run() reads them on a worker thread; the request receives both,
	 * with chKeyName left empty.
	 */
	private String enKeyName = null;
	private String chKeyName = null;

	/**
	 * Sent with every search request; no shown code changes it from 0.
	 */
	private int groupKey = 0;
	
	/**
	 * ACTION_FIRST_PAGE restarts paging at page 1; ACTION_NEXT_PAGE keeps the current pagen.
	 */
	private final int ACTION_FIRST_PAGE = 1;
	private final int ACTION_NEXT_PAGE = 2;
	
	/**
	 * Codes carried in Message.arg1 from worker threads to SearchClubHandler.handleMessage.
	 */
	private final int GET_MESSAGE_FAILED = 0;
	private final int GET_MESSAGE_SUCCESS = 1;	
	private final int CHECK_CLUB_PERMISSION_SUCCESS = 2;
	private final int JOIN_CLUB_SUCCESS = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView adds content, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.club_search);

		// 接受前一个活动传递过来的数据
		intent = getIntent();
		// The caller must pass extras: "titlebar" is this screen's title and later becomes the
		// back label on ClubHome, and "name" labels the back button.
		bundle = intent.getExtras();
		TextView tView = (TextView) findViewById(R.id.titleContent);
		tView.setText(bundle.getString("titlebar"));
		final Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setText(bundle.getString("name"));
		// Swaps the back button's three drawables on press and release; returning false leaves the
		// event to the button's normal click handling.
		backButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView imageView1  = (ImageView)findViewById(R.id.btnBackOne);
				ImageView imageView2  = (ImageView)findViewById(R.id.btnBackThree);
				if ( event.getAction() == MotionEvent.ACTION_DOWN){
					imageView1.setBackgroundResource(R.drawable.back_btn_normal_select);
					imageView2.setBackgroundResource(R.drawable.back_btn_bom_select);
					backButton.setBackgroundResource(R.drawable.back_btn_title_select);
				 }
				 else if ( event.getAction() == MotionEvent.ACTION_UP){
					 imageView1.setBackgroundResource(R.drawable.back_btn_normal);
						imageView2.setBackgroundResource(R.drawable.back_btn_bom);
						backButton.setBackgroundResource(R.drawable.back_btn_title);
		         }
				return false;
			}
		});
		
		etClubKey = (EditText) findViewById(R.id.etClubKey);
		pbSearch = (ProgressBar) findViewById(R.id.pbSearch);
		
		btnLanguage = (Button) findViewById(R.id.btnLanguage);
		sbtnLanguage = (SlidButton) findViewById(R.id.sbtnLanguage);
		// The checkState argument is ignored; each change just flips seartchtype and the hint, in
		// step with btnLanguage.
		sbtnLanguage.SetOnChangedListener(new SlidButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean checkState) {
				if (seartchtype == 0) {
					seartchtype = 1;
					etClubKey.setHint(R.string.club_search_en_hint);
				} else {
					seartchtype = 0;
					etClubKey.setHint(R.string.club_search_ch_hint);
				}
			}
		});
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Only the ENTER key-down event starts a search and is consumed; the matching key-up and
		// all other keys return false.
		etClubKey.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean status = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					search();
					
					status = true;
				}
				return status;
			}
		});
		plvClub = (ListView) findViewById(R.id.plvClub);
		plvClub.setOnItemClickListener(this);
		// Only an idle list whose last visible row is its last row triggers the next page, so a
		// fling past the end loads once it stops.
		plvClub.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停止且到达列表底部时加载下一页
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					onScrollEnd();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Any touch on the list hides the soft keyboard; returning false lets scrolling and item
		// clicks continue.
		plvClub.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(etClubKey.getWindowToken(), 0);

				return false;
			}
		});

		mImageDownloader = new ImageDownloader(this);
		// Created on the main thread, so its handleMessage runs there and may touch views, while
		// the worker threads only call sendMessage.
		clubHandler = new SearchClubHandler();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position2,
			long id) {

		final int pos = position2;
		
		// position2 indexes clubList, which after initAdapter is the same list object the adapter
		// shows, so row and club line up.
		final Club c = clubHandler.getClubList().get(position2);
		Log.e("msg", "getClubApprovalState"+c.getClubApprovalState());
		// Approval states "0" and "1" go to the permission check for any user. States "2" and "3"
		// do so only for the club manager, with aritcleFlag cleared, and show a toast to everyone.
		// An empty state, which optString gives when the field is absent, ends in the last branch.
		// Each tap starts from a postable club; only states "2" and "3" clear it.
		aritcleFlag = true;
		if("0".equals(c.getClubApprovalState())){
			showProgress(R.string.loading);
			// checkClubPermission blocks on the network, so it runs off the main thread; it sends
			// pos back so the handler can look the club up again.
			new Thread(new Runnable() {
				public void run() {
					checkClubPermission(c,pos);
				}
			}).start();
		}else if("1".equals(c.getClubApprovalState())){
			Log.e(TAG, "oplain.clublist.name="+c.getCnName());
			showProgress(R.string.loading);
			
			new Thread(new Runnable() {
				public void run() {
					checkClubPermission(c,pos);
				}
			}).start();

		}else if("2".equals(c.getClubApprovalState())){
			if(c.getManagerUserId().equals(StaticString.user_name)){
				showProgress(R.string.loading);
				aritcleFlag=false;
				new Thread(new Runnable() {
					public void run() {
						checkClubPermission(c,pos);
					}
				}).start();
				// The toast shows right away, while the permission request for the manager is
				// still running.
				ToastUtil.showShortToast(this, "该俱乐部审核未通过");
			}else{
				ToastUtil.showShortToast(this, "该俱乐部审核未通过");
			}
		}else if("3".equals(c.getClubApprovalState())){
			if(c.getManagerUserId().equals(StaticString.user_name)){
				showProgress(R.string.loading);
				aritcleFlag=false;
				new Thread(new Runnable() {
					public void run() {
						checkClubPermission(c,pos);
					}
				}).start();
				ToastUtil.showShortToast(this, "拒绝后修改");
			}else{
				ToastUtil.showShortToast(this, "拒绝后修改");
			}
		}else{
			ToastUtil.showShortToast(this, "未知异常");
		}
	}

	
	@Override
	public void run() {
		try {
			lc = new LogicProxy();
			// Runs on a worker thread started by refreshClubList. pagen and pagesize are read at
			// request time, so the page requested is whatever handleClubList last advanced to. The
			// reply carries the page it asked for.
			int page = clubHandler.pagen;
			// The request receives the page number and page size together, so with pagesize 20,
			// page 3 asks for clubs 41 to 60 of the result set.
			JSONObject result = lc.requestSearchClubByName(enKeyName,chKeyName,groupKey,page,clubHandler.pagesize);
			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_SUCCESS;
			msg.arg2 = page;

			msg.obj = result;

			clubHandler.sendMessage(msg);
			return;

		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);

		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		if (mWSError != null) {
			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_FAILED;
			clubHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Pull-to-refresh simply reruns the current search from page 1.
	 */
	public void onRefresh() {
		search();
	}
	
	/**
	 * Called from the scroll listener; loadMore decides whether another page may be requested.
	 */
	public void onScrollEnd() {
		clubHandler.loadMore();
	}
	
	

	/**
	 * With "golf" typed and either search type, enKeyName becomes "golf" and chKeyName becomes "",
	 * and then page 1 is requested.
	 */
	private void search() {
		if (isKeyWordInputOk()) {
			String key = etClubKey.getText().toString();
			
			if(seartchtype == 0){
				enKeyName = etClubKey.getText().toString();
				chKeyName = "";
			}else{
				enKeyName = etClubKey.getText().toString();
				chKeyName ="";
			}

			clubHandler.firstRefreshClubList();
		}
	}

	/**
	 * Text that is empty after trim, such as "   ", fails; the toast repeats the hint that matches
	 * the current search type.
	 */
	private boolean isKeyWordInputOk() {
		boolean status = false;
		
		if ("".equals(etClubKey.getText().toString().trim())) {
			if(seartchtype == 0){
				Toast.makeText(this, R.string.club_search_ch_hint, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, R.string.club_search_en_hint, Toast.LENGTH_SHORT).show();
			}
			
		} else {
			status = true;
		}

	return status;
	}
	
	/**
	 * Caches one row's views in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		private ImageView ivClub;
		private TextView tvName;
		private TextView tvNameEn;
		private TextView tvDesc;
		private TextView tvMember;
		private TextView tvArticle;
		private TextView managerUserId;
	}
	
	/**
	 * Owns all list state; every message it handles arrives on the main thread, so the list and
	 * flags change only there.
	 */
	private class SearchClubHandler extends Handler {
		private ArrayList<Club> clubList = null;
		private ListViewAdapter<Club> clubAdpater = null;
		/**
		 * The page the next request will fetch; handleClubList raises it after each accepted page,
		 * and refreshClubList resets it to 1.
		 */
		private int pagen = 1;
		/**
		 * A reply with fewer clubs than this marks the last page.
		 */
		private int pagesize = 20;
		/**
		 * Set to true when a request fails and cleared when a page arrives.
		 */
		private boolean isGetMoreFail = false;
		/**
		 * True from the start of a page request until its reply or failure, so loadMore cannot
		 * start a second request meanwhile.
		 */
		private boolean isLoading = false;
		/**
		 * Once set, loadMore stops asking for pages until a new first-page search clears it.
		 */
		private boolean isLastPage = false;

		public SearchClubHandler() {

			clubList = new ArrayList<Club>();
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			
			// Messages that arrive after the activity starts finishing are dropped, so no dialog
			// is shown over a closing window.
			if (ClubSearch.this.isFinishing()) {
				return;
			}

			switch (msg.arg1) {
			case GET_MESSAGE_FAILED:
				dismissProgress();
				isLoading = false;
				try {
					isGetMoreFail = true;
					
					// Building the dialog is wrapped in try/catch so a failure to show it is only
					// logged; OK then closes the whole screen.
					new AlertDialog.Builder(ClubSearch.this).setTitle("错误").setMessage(
							"获取数据或者网络连接失败").setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ClubSearch.this.finish();
								}
							}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// mWSError is shared by every worker thread, and each one sends GET_MESSAGE_FAILED
				// when its call throws. This is the only place it is
				// reset.
				mWSError = null;
				break;

			case GET_MESSAGE_SUCCESS:
				// A next-page reply that comes after a new search reset pagen is dropped.
				if (msg.arg2 != pagen) {
					break;
				}
				isGetMoreFail = false;
				isLoading = false;
				handleJsonResult((JSONObject) msg.obj);
				break;
			case CHECK_CLUB_PERMISSION_SUCCESS:
				dismissProgress();
				// arg2 carries the tapped position, which the permission result uses to find the
				// club in clubList.
				handleClubPermisonJsonResult((JSONObject) msg.obj,msg.arg2);
				break;
			case JOIN_CLUB_SUCCESS:
				handleJoinClubJsonResult((JSONObject) msg.obj);
				break;
			}
		}

		public ArrayList<Club> getClubList() {
			return clubList;
		}

		/**
		 * Re-attaches the existing adapter, or an empty placeholder before the first results,
		 * shows the spinner and hides the keyboard before requesting page 1.
		 */
		public void firstRefreshClubList() {
			if(clubAdpater!=null){
				plvClub.setAdapter(clubAdpater);
			}else{
				plvClub.setAdapter(new ListViewAdapter<Club>(new ArrayList<Club>()));
			}
			pbSearch.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(etClubKey.getWindowToken(), 0);
			refresh();
		}

		/**
		 * Checks the keyword again because it can also be reached outside search().
		 */
		public void refresh() {
			Log.d(TAG, "refresh+++");
			if (isKeyWordInputOk()) {
				Log.d(TAG, "refresh---");
				this.refreshClubList(ACTION_FIRST_PAGE);
			}
		}
		
		public void refreshComplete() {
			
		}

		/**
		 * Does nothing while a request is in flight or after the last page, which stops repeated
		 * bottom-of-list events from fetching duplicates.
		 */
		public void loadMore() {
			if (isKeyWordInputOk()) {
				Log.d(TAG, "loadMore---");
				if (isGetMoreFail) {
				}
				if (isLoading || isLastPage) {
					return;
				}

				refreshClubList(ACTION_NEXT_PAGE);
			}
		}

		/**
		 * Each call starts a new thread running ClubSearch.run, which reads pagen at request time.
		 */
		void refreshClubList(int actionType) {

			if (actionType == ACTION_FIRST_PAGE) {
				// A new search must start at page 1 and may page again, even if the previous
				// search hit its last page.
				pagen = 1;
				isLastPage = false;

			}

			Log.e("msg", "refreshClubList --------->"+actionType);
			// Set before the thread starts, so a scroll event during the request is already
			// blocked by loadMore.
			isLoading = true;
			Thread thread = new Thread(ClubSearch.this);
			thread.start();
		}
		
		/**
		 * Result 1 opens the club; result 6 branches on joinWay to refuse, ask for a join message,
		 * or confirm a join; any other result shows the server's exception_desc.
		 */
		void handleClubPermisonJsonResult(final JSONObject result,final int pos) {
			try {
				
				if (result.getInt("result") == 1) {
					Intent clubHome = new Intent();
					// The Club object goes into the Intent as an extra, and its Chinese name
					// becomes ClubHome's title.
					clubHome.putExtra("club", clubHandler.getClubList().get(pos));
					clubHome.putExtra("name", bundle.getString("titlebar"));
					clubHome.putExtra("titlebar", clubHandler.getClubList().get(pos).getCnName());
					clubHome.putExtra("postAticleFlag", aritcleFlag);
					clubHome.setClass(ClubSearch.this, ClubHome.class);
					StaticString.myStartActivity(clubHome, ClubSearch.this, false);	
				}else if(result.getInt("result") == 6){
					// joinWay 0 means joining is refused, so only a tip is shown.
					if(result.getInt("joinWay")==0){
						showTipDialog(getString(R.string.SC_TIP),getString(R.string.forbid_join_club_tips));
					}else if(result.getInt("joinWay")==1){
						View view = LayoutInflater.from(ClubSearch.this).inflate(R.layout.editbox_layout,null);
						final EditText edit=(EditText)view.findViewById(R.id.editText);
						new AlertDialog.Builder(ClubSearch.this).setTitle(getString(R.string.club_requst_join_tips)).setMessage(getString(R.string.club_requst_join_message)).setView(view).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			joinClub(pos,edit.getText().toString().trim());																	
																		}
								          }).setNegativeButton(getString(R.string.cancel),
							          new DialogInterface.OnClickListener() { 
							              public void onClick(DialogInterface dialog, int which) { 
							              } 
							          }).show();
					}else if(result.getInt("joinWay")==2){
						new AlertDialog.Builder(ClubSearch.this).setTitle(getString(R.string.SC_TIP)).setMessage(getString(R.string.club_enter_forbid)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			joinClub(pos,"");																	
																		}
								          }).setNegativeButton(getString(R.string.cancel),
							          new DialogInterface.OnClickListener() { 
							              public void onClick(DialogInterface dialog, int which) { 
							              } 
							          }).show();
						
					}
					
					
				} else {
					showTipDialog(getString(R.string.SC_TIP), result.getString("exception_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);

			}

		}
		
		/**
		 * Result 1 gives a success toast; any other result shows the server's exception_desc as a
		 * long toast.
		 */
		void handleJoinClubJsonResult(JSONObject result) {
			try {
				if (result.getInt("result") == 1) {
					Toast.makeText(ClubSearch.this, R.string.join_club_success, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ClubSearch.this, result.getString("exception_desc"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);

			}
		}
		
		/**
		 * Result 1 means "data" holds a JSON array encoded as a string; it is parsed into Club
		 * objects and handed to handleClubList.
		 */
		void handleJsonResult(JSONObject result) {
			try {
				// The spinner is hidden before parsing, so it disappears even when the page turns
				// out to be invalid.
				pbSearch.setVisibility(View.GONE);
				if (result.getInt("result") == 1) {

					String dataString = result.getString("data");
					jsonArray = new JSONArray(dataString);
					ArrayList<Club> clublist = new ArrayList<Club>();
			        for (int i = 0; i < jsonArray.length(); i++) {
			        	JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			        	Club c = new Club();
			        	// getString throws when a field is missing, which discards the whole page
			        	// through the JSONException catch.
			        	c.setId(jsonObject.getString("clubId"));
			        	c.setCnName(jsonObject.getString("cnName"));
			        	c.setEName(jsonObject.getString("name"));
			        	c.setLogo(jsonObject.getString("clubimg"));
			        	c.setDescrpiton(jsonObject.getString("description"));
			        	c.setMemberCount(jsonObject.getString("memberSum"));
			        	c.setArticleCount(jsonObject.getString("postSum"));
			        	c.setManagerUserId(jsonObject.getString("managerUserId"));
			        	// optString returns an empty string when the field is absent, so such
			        	// clubs still load and later fall into onItemClick's last branch.
			        	c.setClubApprovalState(jsonObject.optString("club_approval_state"));
			        	Log.e("msg", "setClubApprovalState------------>"+jsonObject.optString("club_approval_state"));
			        	clublist.add(c);
					}
			        handleClubList(clublist);

					
				} else {
					// A non-1 result records a SERVER WSError and shows its description; isLoading
					// was already cleared, so paging may retry.
					mWSError = new WSError(result.getString("exception_desc"),
							WSError.SERVER);
					refreshComplete();
					showTipDialog(getString(R.string.SC_TIP), result.getString("exception_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);

			}

		}

		/**
		 * With pagesize 20, a first page of 20 clubs replaces the list and sets pagen to 2; a
		 * following page of 7 is appended, sets isLastPage, and sets pagen to 3.
		 */
		void handleClubList(ArrayList<Club> clublist) {
			if (clublist != null) {
				if (clublist.size() < pagesize) {
					// 最后一次加载
					isLastPage = true;
				}
			}

			if (pagen == 1) {
				// An empty first page shows the no-results toast, and the list is still cleared
				// below.
				if (clublist != null  && clublist.size() == 0) {
					Toast.makeText(ClubSearch.this, R.string.club_search_result_empty,
							Toast.LENGTH_LONG).show();
				}

				refreshComplete();
				// The list is cleared and refilled in place, so the adapter, which holds this same
				// object, sees the new rows.
				clubList.clear();
				for (Club c : clublist) {
					clubList.add(c);
				
				}

			} else {
				Log.e(TAG, "oplain.clublist.nextpage.count="+clublist.size());
				// Later pages skip any club already listed, as judged by Club.equals.
				for (Club c : clublist) {
					if (!clubList.contains(c))
						clubList.add(c);
				}
			}

			// Raised only after the page is stored, so the next request, and the arg2 check on its
			// reply, use the next page number.
			pagen++;

			// The adapter is built once, from the first page with data; after that only a
			// data-change notification is needed.
			if (clubAdpater == null) {
				initAdapter();
				plvClub.setAdapter(clubAdpater);
				
			} else {
				clubAdpater.notifyDataSetChanged();

			}
		}

		void initAdapter() {
			// sortClubList returns a new list, and clubList now points at it, so getClubList and
			// the adapter share it; only this first page is sorted, and later pages are appended
			// in server order.
			clubList = sortClubList(clubList);
			clubAdpater = new ListViewAdapter<Club>(clubList);
			clubAdpater.setGetViewListener(new ListViewAdapter.GetViewListener() {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					ViewHolder viewHolder;

					if (convertView == null) {
						viewHolder = new ViewHolder();

						convertView = getLayoutInflater().inflate(
								R.layout.listview_item_club, null);
						viewHolder.ivClub = (ImageView) convertView
								.findViewById(R.id.ivClub);
						viewHolder.tvName = (TextView) convertView
								.findViewById(R.id.tvName);
						viewHolder.tvNameEn = (TextView) convertView
								.findViewById(R.id.tvNameEn);
						viewHolder.tvDesc = (TextView) convertView
								.findViewById(R.id.tvDesc);
						viewHolder.tvMember = (TextView) convertView
								.findViewById(R.id.tvMember);
						viewHolder.tvArticle = (TextView) convertView
								.findViewById(R.id.tvArticle);
						viewHolder.managerUserId = (TextView) convertView
								.findViewById(R.id.tvClubManager);
						convertView.setTag(viewHolder);

					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}

					Club club = clubList.get(position);

					
					// An empty logo URL shows the default square picture; otherwise that picture
					// stays as the placeholder while the downloader fetches the image.
					if (club.getLogo().length() > 0) {
						mImageDownloader.download(club.getLogo(), viewHolder.ivClub,
								R.drawable.zmit_default_fangxingpic);
					} else {
						viewHolder.ivClub.setImageResource(R.drawable.zmit_default_fangxingpic);
					}

					viewHolder.tvName.setText(club.getCnName());
					viewHolder.tvNameEn.setText(club.getEName());
					viewHolder.tvDesc.setText(club.getDescrpiton().trim());
					viewHolder.tvMember.setText(club
							.getMemberCount());
					viewHolder.tvArticle.setText(club.getArticleCount());
					// Shows the manager's user id after a fixed "版主：" label.
					viewHolder.managerUserId.setText("版主："+club.getManagerUserId());
					return convertView;
				}
			});
		}

	}
	
	
	
	/**
	 * pos indexes clubList when the user confirms the dialog; the request sends that club's id,
	 * its English name and the join message.
	 */
	private void joinClub(final int pos,final String desc) {
		// The guest account only gets a tip and sends no request.
		if("guest".equals(StaticString.appData.getUserName())){
			showTipDialog(getString(R.string.SC_TIP),getString(R.string.SC_message1));
		}else{
			new Thread(new Runnable() {
				public void run() {
					try {
						lc = new LogicProxy();
						JSONObject result = lc.requestJoinClub(clubHandler.getClubList().get(pos).getId(), clubHandler.getClubList().get(pos).getEName(),desc);
						
						Message msg = new Message();
						msg.arg1 = JOIN_CLUB_SUCCESS;
						msg.obj = result;

						clubHandler.sendMessage(msg);
						return;
					} catch (ParseException e) {
						e.printStackTrace();
						mWSError = new WSError(e.getMessage(), WSError.PARSE);
					} catch (WSError e) {
						e.printStackTrace();
						mWSError = e;
					}
					// Any failure goes through GET_MESSAGE_FAILED, whose dialog then closes this
					// screen.
					if (mWSError != null) {
						Message msg = new Message();
						msg.arg1 = GET_MESSAGE_FAILED;
						clubHandler.sendMessage(msg);
					}
				}
			}).start();
		}

	}
	
	/**
	 * Runs on the caller's worker thread and queries by the club's English name; on success it
	 * returns at once, skipping the failure message.
	 */
	private void checkClubPermission(Club club,final int pos) {
		try {
			lc = new LogicProxy();
			JSONObject result = lc.requestClubPermission(club.getEName());
			Log.v(TAG,result.toString());
			Message msg = new Message();
			msg.arg1 = CHECK_CLUB_PERMISSION_SUCCESS;
			msg.arg2 = pos;
			msg.obj = result;
			clubHandler.sendMessage(msg);
			return;
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		if (mWSError != null) {
			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_FAILED;
			clubHandler.sendMessage(msg);
		}

	}


	
	/**
	 * Creates a new dialog on each call, replacing the reference; a touch outside does not close
	 * it.
	 */
	private void showProgress(int tipsId) {
		mProgressDialog = new ProgressDialog(ClubSearch.this);
		mProgressDialog.setMessage(this.getResources().getString(tipsId));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
	
	/**
	 * Handles a dialog that is missing or already hidden, and clears the reference in both cases.
	 */
	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
	
	/**
	 * Shows a message with a single OK button that only closes the dialog.
	 */
	private void showTipDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			}).show();
		}


	/**
	 * Handles the back and language buttons here, then passes the view to each navigation helper;
	 * each helper acts only when the id matches one of its own cases.
	 */
	public void myClick(View target) throws JSONException, ParseException, IOException {
		switch (target.getId()) {
		/* 下面开始是3个页头按钮 */
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnLanguage:
			if (seartchtype == 0) {
				seartchtype = 1;
				btnLanguage.setText("英");
				etClubKey.setHint(R.string.club_search_en_hint);
			} else {
				seartchtype = 0;
				btnLanguage.setText("中");
				etClubKey.setHint(R.string.club_search_ch_hint);
			}
			break;
		case R.id.btnSearch:
			finish();
			break;

		}
		
		
		toForum(target);
		toDiscuss(target);
		toNews(target);
		toYimin(target);
		toMain(target);
		toClub(target);
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainIndex in the task and removes the activities
	 * above it, this one included; the other helpers do the same for their screens.
	 */
	private void toMain(View target) {
		switch (target.getId()) {
		case R.id.main_space:
			Intent main_space = new Intent();
			main_space.setClass(this,MainIndex.class);
			main_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(main_space);
			break;
		case R.id.index:
			Intent index = new Intent();
			index.setClass(this,MainIndex.class);
			index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(index);
			break;

		}
			
	}
	private void toYimin(View target) {
		switch (target.getId()) {
		case R.id.yimin_space:
			Intent yimin_space = new Intent();
			yimin_space.setClass(this,YiminMain.class);
			yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(yimin_space);
			break;
		case R.id.immigrant:
			Intent yimin = new Intent();
			yimin.setClass(this,YiminMain.class);
			yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(yimin);
			break;

		}
			
	}
	private void toClub(View target) {
		switch (target.getId()) {
		case R.id.club:
			Intent club = new Intent();
			club.setClass(this, ClubIndex.class);
			club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(club);
			break;
		case R.id.club_space:
			Intent club_space = new Intent();
			club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			club_space.setClass(this,ClubIndex.class);
			this.startActivity(club_space);
			break;

		}	
	}
	
	
	private void toNews(View target) {
		switch (target.getId()) {
		case R.id.news_space:
			Intent news_space = new Intent();
			news_space.setClass(this, NewsIndex.class);
			news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(news_space);
			break;

		case R.id.news:
			Intent news = new Intent();
			news.setClass(this, NewsIndex.class);
			news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(news);
			break;

		}
		
	}
	private void toDiscuss(View target) {
		switch (target.getId()) {
		case R.id.discuss:
			Intent discuss = new Intent();
			discuss.setClass(this, DiscussIndex.class);
			discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(discuss);
			break;
		case R.id.discuss_space:
			Intent discuss_space = new Intent();
			discuss_space.setClass(this, DiscussIndex.class);
			discuss_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(discuss_space);
			break;

		}
		
	}
	
	
	private void toForum(View target) {
		switch (target.getId()) {
		case R.id.forum_space:
			Intent forum_space = new Intent();
			forum_space.setClass(this,ForumIndex.class);
			forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(forum_space);
			break;

		case R.id.forum:
			Intent forum = new Intent();
			forum.setClass(this,ForumIndex.class);
			forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(forum);
			break;
		}	
	}
	
     /**
      * Orders clubs by English name, ignoring case: "beta", "Alpha", "gamma" come back as Alpha,
      * beta, gamma.
      */
     private ArrayList<Club> sortClubList(ArrayList<Club> clubList){
    	 ArrayList<Club> list = new ArrayList<Club>();
    	 String[] array = new String[clubList.size()];
    	 // Each name maps to its club, so the sorted names can be turned back into Club objects.
    	 HashMap<String, Club> map = new HashMap<String, Club>();
    	 for (int i = 0; i < clubList.size(); i++) {
 			
 				array[i] = clubList.get(i).getEName();
 				map.put(array[i], clubList.get(i));
 			
 		}
    	 // CASE_INSENSITIVE_ORDER compares the names with case ignored, so "alpha" and "Alpha"
    	 // count as equal.
    	 Arrays.sort(array, String.CASE_INSENSITIVE_ORDER);
    	 for (int i = 0; i < clubList.size(); i++) {
 			// The loop walks the sorted names and looks each club up in the map, so the new list
 			// has the same size as the input.
 			list.add(map.get(array[i]));
 		}
    	 return list;
     }
	
	
}

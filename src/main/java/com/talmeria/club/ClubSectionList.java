/*
 * Shows a paged, pull-to-refresh list of clubs of one type fetched from a server, and turns a tap
 * on a club into a permission check that opens the club home, asks the user to apply or join, or
 * shows a tip. Every network call runs on a new thread and posts a Message to the handler stored
 * in clubHandler, which runs on the UI thread, switches on arg1, and owns the club list, the
 * adapter and the page counter. Row listeners write the selection fields (pos, clubForNext,
 * isClick, articleFlag) and the handler's result methods read them later, so a reply always acts
 * on the club tapped most recently. onCreate must run first, because it builds that handler and
 * reads clubType and titlebar from the intent extras.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.ListViewAdapter;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.MainIndex;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.NewsIndex;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ImageDownloader;
import com.talmeria.util.ToastUtil;
import com.talmeria.yimin.YiminMain;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubSectionList extends MBaseActivity implements Runnable,
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {

	private static final String TAG = "ClubSectionList";
	/**
	 * Replaced by every network call, so worker threads running at the same time each overwrite
	 * it.
	 */
	private LogicProxy lc = null;
	/**
	 * Holds the array parsed from the most recent successful list page.
	 */
	private JSONArray jsonArray = null;
	private Intent intent = null;
	private Bundle bundle = null;
	private PullListView plvClub = null;

	private ClubHandler clubHandler;

	/**
	 * Last error recorded by a worker thread or a parse step; worker threads and the UI thread
	 * both write it, and the failure branch of the handler clears it.
	 */
	private WSError mWSError = null;

	private ImageDownloader mImageDownloader = null;

	/**
	 * Only ACTION_FIRST_PAGE resets the page counter; ACTION_NEXT_PAGE keeps it as it is.
	 */
	private final int ACTION_FIRST_PAGE = 1;
	public final int ACTION_NEXT_PAGE = 2;

	/**
	 * Values placed in msg.arg1 for ClubHandler to switch on; they run from 0 to 6 and must stay
	 * distinct.
	 */
	private final int GET_MESSAGE_FAILED = 0;
	private final int GET_MESSAGE_SUCCESS = 1;

	private final int CHECK_CLUB_PERMISSION_SUCCESS = 2;
	private final int JOIN_CLUB_SUCCESS = 3;
	private final int APPLY_FOR_CLUB_SUCESS = 4;
	private final int CHECK_MEMBER_SUCESS = 5;
	private final int CHECK_CLUB_DETAIL_SUCCESS = 6;

	private ProgressDialog mProgressDialog;

	private int clubtype;

	/**
	 * Passed as postAticleFlag in one branch of dealWithPermissionResult; it starts true, a
	 * manager's tap on a club in approval state "2" or "3" sets it false, and nothing in this
	 * class sets it back.
	 */
	private boolean articleFlag = true;
	/**
	 * Index of the last tapped row in clubHandler's list, -1 until the first tap;
	 * handleJoinClubJsonResult and handleClubApplyJsonResult read it after their reply arrives.
	 */
	int pos = -1;
	/**
	 * The club captured at tap time; ClubHome intents carry this object rather than freshly
	 * fetched data.
	 */
	Club clubForNext = null;
	/**
	 * Cleared by the row touch listener when a finger moves more than 10px, and set true again at
	 * the end of every row click.
	 */
	private boolean isClick = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clublist);
		setNeedBackGesture(true);

		intent = this.getIntent();
		bundle = intent.getExtras();
		// Read once here and sent with every page request in run().
		clubtype = bundle.getInt("clubType");
		ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClubSectionList.this.finish();
			}
		});
		TextView tView = (TextView) findViewById(R.id.tv_title_name);
		tView.setText(bundle.getString("titlebar"));

		plvClub = (PullListView) findViewById(R.id.plvClub);
		plvClub.setOnRefreshListener(this);
		plvClub.setOnScrollEndListener(this);

		mImageDownloader = new ImageDownloader(this);

		clubHandler = new ClubHandler();

		// Installs an adapter and the loading state, then starts the first-page request thread.
		clubHandler.firstRefreshClubList();

	}

	/**
	 * A pull-down resets the list to page 1 through refresh().
	 */
	public void onRefresh() {
		clubHandler.refresh();
	}

	/**
	 * Asks for the next page at once, and also arms the footer so that a tap on it sends another
	 * next-page request.
	 */
	public void onScrollEnd() {
		clubHandler.loadMore();
		plvClub.footerView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				plvClub.footerIsLoading();
				// This fresh handler only starts the thread; run() posts the reply to clubHandler,
				// so the reply still reaches the list.
				new ClubHandler().refreshClubList(ACTION_NEXT_PAGE);
			}
		});
	}

	public void run() {
		JSONObject rtndata = null;
		try {
			lc = new LogicProxy();
			// The request reads pagen from the handler while on this worker thread. pagen is reset
			// to 1 only for a first-page request and moves forward only after a page has been
			// merged on the UI thread, so a next-page request asks for the page after the last
			// merged one. The reply carries the page it asked for.
			int page = clubHandler.pagen;
			rtndata = lc.requestGetTypeClub(clubtype, page,
					clubHandler.pagesize);
			// The raw reply goes out unparsed; handleJsonResult turns it into clubs on the UI
			// thread.
			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_SUCCESS;
			msg.arg2 = page;
			msg.obj = rtndata;
			clubHandler.sendMessage(msg);
			return;
		} catch (ParseException e) {
			e.printStackTrace();
			// A ParseException is wrapped as a PARSE WSError so that both kinds of failure reach
			// the same check below.
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}

		// A success returns above, so only a failure of this call sends the failure message, not
		// an error left in the shared mWSError field by an earlier step.
		if (mWSError != null) {
			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_FAILED;
			clubHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on a worker thread and fetches the full club detail by id and English name, with 0 as
	 * the third argument. It posts CHECK_CLUB_DETAIL_SUCCESS with the row index in arg2 and the
	 * flag in what; arg1 carries the code, so the flag can use what. handleClubPermisonJsonResult
	 * then builds a Club from the detail and opens its home. It is only called after a direct join
	 * succeeds.
	 */
	private void checkClubPermission(final Club club, final int pos,final int flag) {

		JSONObject rtndata = null;
		try {
			lc = new LogicProxy();
			rtndata = lc.requestClubDetail(club.getId(), club.getEName(), 0);
			Message msg = new Message();
			msg.arg1 = CHECK_CLUB_DETAIL_SUCCESS;
			msg.arg2=pos;
			msg.what=flag;
			msg.obj = rtndata;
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
	 * Runs on a worker thread for row taps and asks for permission by English name only.
	 * dealWithPermissionResult handles the reply and opens ClubHome with clubForNext.
	 */
	private void checkClubPermissionNew(final Club club, final int pos,final int flag) {

		JSONObject rtndata = null;
		try {
			lc = new LogicProxy();
			rtndata = lc.requestClubPermission(club.getEName());
			Message msg = new Message();
			msg.arg1 = CHECK_CLUB_PERMISSION_SUCCESS;
			msg.arg2=pos;
			msg.what=flag;
			msg.obj = rtndata;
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

	private void checkApply(final int pos,final int flag) {
		// Guests get the login tip; OK on that tip opens LoginActivity, because showTipDialog
		// recognises the SC_message1 text.
		if ("guest".equals(StaticString.appData.getUserName())) {
			showTipDialog(getString(R.string.SC_TIP),
					getString(R.string.SC_message1));
		} else {
			new Thread(new Runnable() {
				public void run() {
					JSONObject rtndata = null;
					try {
						lc = new LogicProxy();
						// Reads the list from the worker thread by the index captured at tap time,
						// so the row must still be at that index when this runs.
						rtndata = lc.checkMember(clubHandler.getClubList()
								.get(pos).getEName());
						Message msg = new Message();
						msg.arg1 = CHECK_MEMBER_SUCESS;
						// The flag travels in arg2; handleClubApplyJsonResult receives it and
						// passes it on to joinClub.
						msg.arg2=flag;
						msg.obj = rtndata;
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
			}).start();

		}

	}

	/**
	 * joinway 1 sends an application carrying applyMessage, and joinway 2 joins directly. Both use
	 * the same request and differ only in the reply code, which decides what
	 * handleJoinClubJsonResult does next.
	 */
	private void joinClub(final int pos, final int joinway,
			final String applyMessage,final int flag) {
		if ("guest".equals(StaticString.appData.getUserName())) {
			showTipDialog(getString(R.string.SC_TIP),
					getString(R.string.SC_message1));
		} else {
			new Thread(new Runnable() {
				public void run() {
					JSONObject rtndata = null;
					try {
						lc = new LogicProxy();
						rtndata = lc.requestJoinClub(clubHandler.getClubList()
								.get(pos).getId(), clubHandler.getClubList()
								.get(pos).getEName(), applyMessage);
						Message msg = new Message();
						// Callers in this class pass only 1 or 2; any other value would leave arg1
						// at 0, which is the failure code.
						if (joinway == 1) {
							msg.arg1 = APPLY_FOR_CLUB_SUCESS;
							msg.arg2=flag;
						} else if (joinway == 2) {
							msg.arg1 = JOIN_CLUB_SUCCESS;
							msg.arg2=flag;
						}
						msg.obj = rtndata;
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
			}).start();

		}
	}

	/**
	 * Caches the views of a row in its tag, so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		private LinearLayout listview_item_club;
		private ImageView ivClub;
		private TextView tvName;
		private TextView tvNameEn;
		private TextView tvDesc;
		private TextView tvMember;
		private TextView tvArticle;
		private TextView managerUserId;
	}

	private class ClubHandler extends Handler {

		/**
		 * Backs the adapter: page 1 replaces its contents and later pages are appended, always on
		 * the UI thread.
		 */
		private ArrayList<Club> clubList = null;
		private ListViewAdapter<Club> clubAdpater = null;
		/**
		 * Number of the next page to request; handleClubList advances it only after a page has
		 * been merged.
		 */
		private int pagen = 1;
		private int pagesize = 20;
		/**
		 * Set by a failure and cleared by a successful page; loadMore reads it to restore the
		 * footer before retrying.
		 */
		private boolean isGetMoreFail = false;

		public ClubHandler() {
			this.clubList = new ArrayList<Club>();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Replies that arrive after the activity has started finishing are dropped, so no
			// dialog opens over a closing window.
			if (ClubSectionList.this.isFinishing())
				return;

			switch (msg.arg1) {
			case GET_MESSAGE_FAILED:// 失败
				dismissProgress();
				try {
					isGetMoreFail = true;
					// On OK the activity finishes, so a failed load ends the screen rather than
					// leaving a partial list.
					new AlertDialog.Builder(ClubSectionList.this)
							.setTitle("错误")
							.setMessage("获取数据或者网络连接失败")
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											ClubSectionList.this.finish();
										}
									}).show();
				} catch (Exception e) {
					e.printStackTrace();

				}
				// The recorded error is reset once the failure has been shown to the user.
				mWSError = null;
				break;
			case GET_MESSAGE_SUCCESS:
				// A next-page reply that comes after a pull refresh reset pagen is dropped.
				if (msg.arg2 != pagen) {
					// Example: a pull refresh sets pagen to 1 while the reply for page 3 is still
					// on its way; arg2 is 3, not 1, so that reply is ignored.
					break;
				}
				isGetMoreFail = false;
				this.handleJsonResult((JSONObject) msg.obj);
				break;

			case CHECK_CLUB_PERMISSION_SUCCESS:
				dismissProgress();
				this.dealWithPermissionResult((JSONObject) msg.obj,msg.arg2,msg.what);
				break;
			case CHECK_CLUB_DETAIL_SUCCESS:
				dismissProgress();
				this.handleClubPermisonJsonResult((JSONObject) msg.obj,msg.arg2,msg.what);
				break;
			case JOIN_CLUB_SUCCESS:
				// The joinway number is passed back so the result method knows which toast to show
				// and whether to open the club.
				this.handleJoinClubJsonResult((JSONObject) msg.obj, 2,msg.arg2);
				break;
			case APPLY_FOR_CLUB_SUCESS:
				this.handleJoinClubJsonResult((JSONObject) msg.obj, 1,msg.arg2);
				break;
			case CHECK_MEMBER_SUCESS:
				this.handleClubApplyJsonResult((JSONObject) msg.obj,msg.arg2);
				break;
			default:
				break;
			}
		}

		public ArrayList<Club> getClubList() {

			return clubList;
		}

		public void firstRefreshClubList() {
			// On the first call clubAdpater is still null, so the list gets an empty adapter over
			// a new list, not clubList; handleClubList later replaces it with the real adapter.
			if (clubAdpater != null) {
				plvClub.setAdapter(clubAdpater);
			} else {
				ArrayList<Club> clubList = new ArrayList<Club>();
				plvClub.setAdapter(new ListViewAdapter<Club>(clubList));
			}
			plvClub.loading();
			this.refresh();
		}

		public void refresh() {
			refreshClubList(ACTION_FIRST_PAGE);
		}

		public void refreshComplete() {
			plvClub.onRefreshComplete();
		}

		public void loadMore() {
			// After a failed load the footer may have been removed, so it is added again before
			// the retry.
			if(isGetMoreFail){
				plvClub.addFoot();
			}
			refreshClubList(ACTION_NEXT_PAGE);
		}

		/**
		 * Every call starts a new thread, so two requests can overlap. Example: a scroll end and a
		 * footer tap both ask for page 2; the first reply merges and pagen becomes 3; the second
		 * reply has arg2 2, and the check in handleMessage drops it.
		 */
		public void refreshClubList(int actionType) {
			if (actionType == ACTION_FIRST_PAGE) {
				pagen = 1;
			}
			Thread thread = new Thread(ClubSectionList.this);
			thread.start();
		}

		void handleClubPermisonJsonResult(JSONObject result, final int pos,final int flag) {
			try {
				// Result codes: 1 carries the detail, 6 means the user cannot enter yet, and
				// joinWay then picks the next step; 100 sends the user to log in, and any other
				// code shows exception_desc.
				if (result.getInt("result") == 1) {
					Intent clubHome = new Intent();
					Club club = new Club();
					String dataString = result.getString("data");
					// data is a JSON array held in a string, and its first element is the club;
					// optString turns a missing key into an empty string instead of throwing.
					JSONObject jsonObject = (JSONObject) new JSONArray(
							dataString).get(0);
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
					// Splits on the first whitespace only: "x y z" gives manager "x" and vice
					// manager "y z"; an empty CLUB_BM gives one empty element and no vice manager.
					String[] stringarray = jsonObject
							.optString("CLUB_BM").split("\\s", 2);
					club.setClubPermission(jsonObject.optInt("CLUB_TYPE"));

					club.setManagerUserId(stringarray[0]);
					if (stringarray.length > 1) {
						club.setViceManagerUserId(stringarray[1]);
					}

					clubHome.putExtra("club", club);
					clubHome.putExtra("name", bundle.getString("titlebar"));
					clubHome.putExtra("titlebar", club.getCnName());
					clubHome.putExtra("postAticleFlag",true);
					clubHome.setClass(ClubSectionList.this, ClubHome.class);
					StaticString.myStartActivity(clubHome, ClubSectionList.this, false);
					
				} else if (result.getInt("result") == 6) {
							if (result.getString("login").equals("0")) {
								showTipDialog(
										getString(R.string.SC_TIP),
										getString(R.string.SC_message1));
							}else if(result.getInt("joinWay") == 0){
								showTipDialog(
										getString(R.string.SC_TIP),
										getString(R.string.forbid_join_club_tips));
							}else if (result.getInt("joinWay") == 1) {
								// joinWay 1 means the club needs an application: first check
								// membership, then ask for the application message.
								checkApply(pos,flag);
							} else if (result.getInt("joinWay") == 2) {
								new AlertDialog.Builder(ClubSectionList.this)
										.setTitle(getString(R.string.SC_TIP))
										.setMessage(getString(R.string.club_enter_forbid))
										.setPositiveButton(
												getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// joinWay 2 joins once the user confirms, with an
														// empty message; a successful join then fetches the
														// detail and opens the club.
														joinClub(pos,2, "",flag);

													}
												})
										.setNegativeButton(
												getString(R.string.cancel),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														return;
													}
												}).show();
							}
				}else if (result.getInt("result") == 100) {
					Intent i = new Intent(ClubSectionList.this, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
						showTipDialog(getString(R.string.SC_TIP),
								result.getString("exception_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			}
		}

		void dealWithPermissionResult(JSONObject result,int pos,int flag) {
			try{
				// In both outer branches club_type 1 opens ClubHome with clubForNext; club_type
				// values other than 0 and 1 do nothing.
				if (result.getInt("result") == 100) {
					if(result.getInt("club_type")==1){
						Intent intent = new Intent();
						intent.putExtra("club", clubForNext);
						intent.putExtra("name", bundle.getString("titlebar"));
						intent.putExtra("titlebar", clubForNext.getCnName());
						intent.putExtra("postAticleFlag",true);
						intent.setClass(ClubSectionList.this,ClubHome.class);
						startActivity(intent);
					}else if(result.getInt("club_type")==0){
						if (result.getInt("result") == 100) {
							showTipDialog("提示", "对不起，您尚未登录！");
						} else if (result.getInt("member_type") == -2) {
							Toast.makeText(ClubSectionList.this, "私密俱乐部非成员不能进入", Toast.LENGTH_SHORT).show();
						} else if (result.getInt("member_type") == 2) {
							Intent intent = new Intent();
							intent.putExtra("club", clubForNext);
							intent.putExtra("name", bundle.getString("titlebar"));
							intent.putExtra("titlebar", clubForNext.getCnName());
							intent.putExtra("postAticleFlag",articleFlag);
							intent.setClass(ClubSectionList.this,ClubHome.class);
							startActivity(intent);
						}else if(result.getInt("member_type") == 1){
							Toast.makeText(ClubSectionList.this, "你已申请加入，请等候管理员审批", Toast.LENGTH_SHORT).show();
						}
					}

					} else {
					// For a reply whose result is not 100, a club_type 1 club opens without any
					// membership check.
					if(result.getInt("club_type")==1){
						Intent intent = new Intent();
						intent.putExtra("club", clubForNext);
						intent.putExtra("name", bundle.getString("titlebar"));
						intent.putExtra("titlebar", clubForNext.getCnName());
						intent.putExtra("postAticleFlag",true);
						intent.setClass(ClubSectionList.this,ClubHome.class);
						startActivity(intent);
					}else if(result.getInt("club_type")==0){
						// member_type -2 is refused, 2 opens the club, 1 means an application is
						// pending, and any other value does nothing.
						if (result.getInt("member_type") == -2) {
							Toast.makeText(ClubSectionList.this, "私密俱乐部非成员不能进入", Toast.LENGTH_SHORT).show();
						} else
						if (result.getInt("member_type") == 2) {
							Intent intent = new Intent();
							intent.putExtra("club", clubForNext);
							intent.putExtra("name", bundle.getString("titlebar"));
							intent.putExtra("titlebar", clubForNext.getCnName());
							intent.putExtra("postAticleFlag",true);
							intent.setClass(ClubSectionList.this,ClubHome.class);
							startActivity(intent);
						}else if(result.getInt("member_type") == 1){
							Toast.makeText(ClubSectionList.this, "你已申请加入，请等候管理员审批", Toast.LENGTH_SHORT).show();
						}
					}
				}
			
			}catch(JSONException e){
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			}
		}

		void handleJoinClubJsonResult(JSONObject result, int joinway,final int flag) {
			try {
				// An application only shows a toast; a direct join also fetches the detail and
				// opens the club. The progress dialog shown here is dismissed by the detail reply,
				// or by the failure branch if that request fails.
				if (result.getInt("result") == 1) {
					if (joinway == 1) {
						Toast.makeText(ClubSectionList.this,
								R.string.apply_for_club_success,
								Toast.LENGTH_LONG).show();
					} else if (joinway == 2) {
						Toast.makeText(ClubSectionList.this,
								R.string.join_club_success, Toast.LENGTH_LONG)
								.show();
						showProgress(R.string.loading);
						new Thread(new Runnable() {
							public void run() {
								// flag is the one captured from the join reply, and pos is the
								// activity's pos field as it stands when this thread runs.
								checkClubPermission(clubForNext,pos,flag);
							}
						}).start();

					}
					
				} else if (result.getInt("result") == 6) {
							showTipDialog(
									getString(R.string.SC_TIP),
									getString(R.string.SC_message1));
				} else {
					Log.e("-------->", result.getString("exception_desc"));
					Toast.makeText(ClubSectionList.this,
							result.getString("exception_desc"),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			}
		}

		void handleClubApplyJsonResult(JSONObject result,final int flag) {
			try {
				// exception_no 1 stops the flow with the server's text; any other value opens the
				// application dialog.
				if (result.getInt("exception_no") == 1) {
					Toast.makeText(ClubSectionList.this,
							result.getString("exception_desc"),
							Toast.LENGTH_LONG).show();
				} else {
					View view = LayoutInflater.from(ClubSectionList.this)
							.inflate(R.layout.editbox_layout, null);
					final EditText edit = (EditText) view
							.findViewById(R.id.editText);
					new AlertDialog.Builder(ClubSectionList.this)
							.setTitle(
									getString(R.string.club_requst_join_tips))
							.setMessage(
									getString(R.string.club_enter_forbid)
											+ "\n\n"
											+ getString(R.string.club_requst_join_message))
							.setView(view)
							.setPositiveButton(
									getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The typed text is trimmed and sent even when it is
											// empty; joinway 1 marks the request as an
											// application.
											joinClub(pos,1, edit.getText()
													.toString().trim(),flag);
											return;
										}
									})
							.setNegativeButton(
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											return;
										}
									}).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			}
		}

		void handleJsonResult(JSONObject result) {
			try {
				// Any field read with getString that is missing throws, and the whole page then
				// goes to the failure path, which finishes the screen. club_approval_state uses
				// optString, so a missing value becomes "" and a tap on that row shows the unknown
				// toast.
				if (result.getInt("result") == 1) {
					String dataString = result.getString("data");
					jsonArray = new JSONArray(dataString);
					ArrayList<Club> clublist = new ArrayList<Club>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						Club c = new Club();
						c.setId(jsonObject.getString("clubId"));
						c.setCnName(jsonObject.getString("cnName"));
						c.setEName(jsonObject.getString("name"));
						c.setLogo(jsonObject.getString("clubimg"));
						c.setDescrpiton(jsonObject.getString("description"));
						c.setMemberCount(jsonObject.getString("memberSum"));
						c.setArticleCount(jsonObject.getString("postSum"));
						c.setThemeCount(jsonObject.getString("totalarticle"));
						c.setManagerUserId(jsonObject.getString("managerUserId"));
						c.setClubApprovalState(jsonObject.optString("club_approval_state"));
						clublist.add(c);
					}
					handleClubList(clublist);
				} else {
					// A server-side error shows the server's text and leaves the list and pagen
					// unchanged, so the next request asks for the same page again.
					mWSError = new WSError(result.getString("exception_desc"), WSError.SERVER);
					refreshComplete();
						showTipDialog(getString(R.string.SC_TIP),
								result.getString("exception_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
				refreshComplete();
				// The failure is queued to this handler rather than shown here, so it is handled
				// after the current message.
				Message msg = new Message();
				msg.arg1 = GET_MESSAGE_FAILED;
				sendMessage(msg);
			}
		}

		void handleClubList(ArrayList<Club> clublist) {
			// A short page marks the end of the list: with pagesize 20, a page of 7 clubs, or of
			// none, adds the end footer, while a full page of 20 restores the loading footer.
			if (clublist != null && clublist.size() < pagesize) {
				((PullListView) (findViewById(R.id.plvClub)))
						.addEndFoot();
			} else {
				((PullListView) (findViewById(R.id.plvClub)))
						.removeEndFoot();
				((PullListView) (findViewById(R.id.plvClub)))
						.footerLoadfinished();
				((PullListView) (findViewById(R.id.plvClub))).addFoot();
			}
			if (pagen == 1) {
				refreshComplete();
				// Page 1 replaces the list, so a pull refresh drops clubs that are no longer
				// returned.
				clubList.clear();
				for (Club c : clublist) {
					clubList.add(c);
				}
			} else {
				Log.e(TAG, "oplain.clublist.nextpage.count=" + clublist.size());
				for (Club c : clublist) {
					// Clubs already in the list are skipped, as decided by contains and therefore
					// by Club.equals.
					if (!clubList.contains(c)) {
						clubList.add(c);
					}
				}
			}
			// Advancing here, after the merge, is what makes the next ACTION_NEXT_PAGE request ask
			// for the following page.
			pagen++;
			// The adapter wraps clubList itself, so after its first creation a change only needs
			// notifyDataSetChanged.
			if (clubAdpater == null) {
				initAdapter();
				plvClub.setAdapter(clubAdpater);
			} else {
				clubAdpater.notifyDataSetChanged();
			}
		}

		void initAdapter() {
			clubAdpater = new ListViewAdapter<Club>(clubList);
			clubAdpater.setGetViewListener(new ListViewAdapter.GetViewListener() {
				public View getView(final int position, View convertView, ViewGroup group) {
					ViewHolder viewHolder;
					if (convertView == null) {
						viewHolder = new ViewHolder();
						convertView = getLayoutInflater().inflate(
								R.layout.listview_item_club, null);
						viewHolder.ivClub = (ImageView) convertView.findViewById(R.id.ivClub);
						viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
						viewHolder.tvNameEn = (TextView) convertView.findViewById(R.id.tvNameEn);
						viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
						viewHolder.tvMember = (TextView) convertView.findViewById(R.id.tvMember);
						viewHolder.tvArticle = (TextView) convertView.findViewById(R.id.tvArticle);
						viewHolder.managerUserId = (TextView) convertView.findViewById(R.id.tvClubManager);
						viewHolder.listview_item_club = (LinearLayout) convertView.findViewById(R.id.listview_item_club);
						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}
					final Club club = clubList.get(position);
					// An empty logo, or image saving mode without Wi-Fi, shows the default
					// picture; otherwise the logo is downloaded, with the default shown as the
					// placeholder.
					if (club.getLogo().length() > 0) {
						if (StaticString.isNoImage) {
							if (!BaseTools.isWifi(getApplication())) {
								viewHolder.ivClub.setImageResource(R.drawable.zmit_default_fangxingpic);
							} else {
								mImageDownloader.download(club.getLogo(),viewHolder.ivClub, R.drawable.zmit_default_fangxingpic);
							}
						} else {
							mImageDownloader.download(club.getLogo(),viewHolder.ivClub, R.drawable.zmit_default_fangxingpic);
						}
					} else {
						viewHolder.ivClub.setImageResource(R.drawable.zmit_default_fangxingpic);
					}
					// The listener is set again on every getView, so a recycled row always acts on
					// the club at its current position.
					viewHolder.listview_item_club.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// States "0" and "1" both run the permission check with flag
									// 0; "2" and "3" run it only for the club's manager, with
									// articleFlag set false, and always show a toast; any other
									// state only shows the unknown toast.
									if("0".equals(club.getClubApprovalState())){
										if(isClick){
											
											pos = position;
											clubForNext = clubHandler.getClubList().get(pos);
											Log.e(TAG, "checkPermissionNew--->"+ clubForNext.getCnName());
											showProgress(R.string.loading);
											new Thread(new Runnable() {
												public void run() {
													checkClubPermissionNew(clubForNext, pos,0);
												}
											}).start();
										}
									}else if("1".equals(club.getClubApprovalState())){
										if(isClick){
											pos = position;
											clubForNext = clubHandler.getClubList().get(pos);
											Log.e(TAG, "checkPermissionNew--->"+ clubForNext.getCnName());
											showProgress(R.string.loading);
											new Thread(new Runnable() {
												public void run() {
													checkClubPermissionNew(clubForNext, pos,0);
												}
											}).start();
										}
									}else if("2".equals(club.getClubApprovalState())){
										if(club.getManagerUserId().equals(StaticString.user_name)){
											if(isClick){
												pos = position;
												clubForNext = clubHandler.getClubList().get(pos);
												Log.e(TAG, "checkPermissionNew--->"+ clubForNext.getCnName());
												articleFlag = false;
												showProgress(R.string.loading);
												new Thread(new Runnable() {
													public void run() {
														checkClubPermissionNew(clubForNext, pos,0);
													}
												}).start();
											}
											ToastUtil.showShortToast(getParent(), "该俱乐部审核未通过");
										}else{
											ToastUtil.showShortToast(getParent(), "该俱乐部审核未通过");
										}
									}else if("3".equals(club.getClubApprovalState())){
										if(club.getManagerUserId().equals(StaticString.user_name)){
											if(isClick){
												pos = position;
												clubForNext = clubHandler.getClubList().get(pos);
												Log.e(TAG, "checkPermissionNew--->"+ clubForNext.getCnName());
												articleFlag = false;
												showProgress(R.string.loading);
												new Thread(new Runnable() {
													public void run() {
														checkClubPermissionNew(clubForNext, pos,0);
													}
												}).start();
											}
											ToastUtil.showShortToast(getParent(), "拒绝后修改");
										}else{
											ToastUtil.showShortToast(getParent(), "拒绝后修改");
										}
									}else{
										ToastUtil.showShortToast(getParent(), "未知异常");
									}
									// Set again after every click, so a drag cancels only the
									// single click that follows it.
									isClick=true;
								}
							});
					
					// a drag of more than 10px cancels the following click
					viewHolder.listview_item_club.setOnTouchListener(new View.OnTouchListener() {
								float downX,downY;
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											downX = event.getX();
											downY = event.getY();
											break;
										case MotionEvent.ACTION_UP:
											float endX=event.getX() - downX;
											float endY=event.getY() - downY;
											// The size of each delta is compared, so a drag in any
											// direction cancels the click.
											if(Math.abs(endX)>10 || Math.abs(endY)>10){
												isClick = false;
											}
											break;
									}
									// Returning false lets the view go on with its own handling
									// and deliver onClick after this UP event, so isClick has
									// already been updated when onClick reads it.
									return false;
								}
							});
					viewHolder.tvName.setText(club.getCnName());
					viewHolder.tvNameEn.setText(club.getEName());
					viewHolder.tvDesc.setText(club.getDescrpiton().trim());
					viewHolder.tvMember.setText(club.getMemberCount());
					viewHolder.tvArticle.setText(club.getThemeCount());
					viewHolder.managerUserId.setText(getString(R.string.admin)
							+ club.getManagerUserId());
					return convertView;
				}
			});
		}
	}

	private void showProgress(int tipsId) {
		// A new dialog is created each time and replaces the reference, so dismissProgress only
		// closes the newest one.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(tipsId));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a second dismiss call does nothing.
		mProgressDialog = null;
	}

	private void showTipDialog(String title, final String message) {
		new AlertDialog.Builder(this)
				.setTitle(title).setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the SC_message1 text sends the user to log in, so that
								// resource string also serves as the login signal.
								if (message
										.equals(getString(R.string.SC_message1))) {
									Intent i = new Intent(ClubSectionList.this,LoginActivity.class);
									i.putExtra("postcontent", 12345);
									startActivity(i);
								}
							}
						}).show();

	}

	/**
	 * Shared click handler for the layout's buttons: back finishes the screen, and then each to*
	 * method compares the id with its own pair of section buttons. Each opens its section with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		switch (target.getId()) {
		// 返回
		case R.id.btnBack:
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

	private void toMain(View target) {
		switch (target.getId()) {
			case R.id.main_space:
				Intent main_space = new Intent();
				main_space.setClass(this, MainIndex.class);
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

	private void goPerson(String username) {
		// Skips null, empty and two placeholder names, so only a real user name opens the profile;
		// the icon URL is sent empty and num_userid as "x".
		if (username != null && !("".equals(username)) && !("无".equals(username))&& !("暂无".equals(username))) {
			Intent person = new Intent();
			person.putExtra("userName", username);
			person.putExtra("userIconUrl", "");
			person.putExtra("num_userid", "x");
			person.setClass(this, FriendsInfoActivity.class);
			startActivity(person);
		}
	}

}

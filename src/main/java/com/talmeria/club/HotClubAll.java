/*
 * Shows the clubs passed in through the intent's "clubs" extra. Tapping one loads that club's
 * detail on a background thread. The result then either opens the club home or leads the user
 * through a login prompt, an application or a direct join. All background work reports back
 * through the single handler, which runs on the main thread and switches on message codes 1 to 6;
 * the adapter sends code 1 with the tapped Club. The id, name and description of the last tapped
 * club are kept in fields so the join dialogs and the repeat detail request after a direct join
 * can reuse them. The usual order is tap, detail request, toClubHome, then checkApply or joinClub,
 * and after a direct join another detail request.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotClubAll extends MBaseActivity {
	
	/**
	 * The value 1 must match the msg.what the adapter sends on a row click, since the adapter uses
	 * the literal rather than this constant.
	 */
	private static final int LOAD_HOT_CLUB_DETAIL = 1;
	private static final int LOAD_HOT_CLUB_DETAIL_SUCCESS = 2;
	private static final int CHECK_MEMBER_SUCESS = 3;
	private static final int APPLY_FOR_CLUB_SUCESS = 4;
	private static final int JOIN_CLUB_SUCCESS = 5;
	private static final int APPLY_OR_JOIN_CLUB_FAIL = 6;
	private ListView list;
	private TextView back;
	private HotClubAllAdapter adapter;
	private List<Club> data = new ArrayList<Club>();
	private LoadingData loading;
	private ProgressDialog mProgressDialog;
	private LogicProxy lc;
	
	/**
	 * Set by getClubDetail from the tapped club and read by the apply and join paths, so they
	 * always describe the most recently requested club.
	 */
	private String joinClubId,joinClubName,joinClubDesc;

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main looper and every case may touch views and show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_HOT_CLUB_DETAIL:
				getClubDetail(msg);
				break;
			case LOAD_HOT_CLUB_DETAIL_SUCCESS:
				loading.dismiss();
				toClubHome((JSONObject) msg.obj);
				break;
			case CHECK_MEMBER_SUCESS:
				handleClubApplyJsonResult((JSONObject)msg.obj);
				break;
			case APPLY_FOR_CLUB_SUCESS:
				Toast.makeText(HotClubAll.this, "申请加入俱乐部成功，审核中，请稍后再浏览！", Toast.LENGTH_SHORT).show();
				break;
			case JOIN_CLUB_SUCCESS:
				Toast.makeText(HotClubAll.this, "加入俱乐部成功，正在跳转...", Toast.LENGTH_SHORT).show();
				// getClubDetail expects the joined club, not the join result
				Club joined = new Club();
				// Rebuilt from the fields saved by the earlier getClubDetail call, so after a
				// direct join the detail is requested again for the same club.
				joined.setId(joinClubId);
				joined.setEName(joinClubName);
				joined.setDescrpiton(joinClubDesc);
				msg.obj = joined;
				getClubDetail(msg);
				break;
			case APPLY_OR_JOIN_CLUB_FAIL:
				Toast.makeText(HotClubAll.this, "系统错误，加入俱乐部失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_club_all);
		// Replaces the empty list created at the field; the cast assumes the sender stored an
		// ArrayList of Club under "clubs".
		data =  (ArrayList<Club>) getIntent().getSerializableExtra("clubs");
		loading = new LoadingData(this);
		lc = new LogicProxy();
		
		initView();
		loadClubList();

	}

	private void initView() {
		list = (ListView) findViewById(R.id.hot_club_all);
		back = (TextView) findViewById(R.id.hot_club_all_head_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The first call creates the adapter with this activity's handler so row taps reach case 1;
	 * later calls only hand the adapter the current list.
	 */
	private void loadClubList() {
		if (adapter == null) {
			Log.e("loadAllClubData", "adapter--->null");
			adapter = new HotClubAllAdapter(HotClubAll.this, data,handler);
			list.setAdapter(adapter);
		} else {
			Log.e("loadAllClubData", "adapter--->refresh");
			adapter.refresh(data);
		}

	}
	/**
	 * Called from the handler on the main thread; shows the loading indicator, which either the
	 * success case or the error runnable dismisses.
	 */
	private void getClubDetail(Message msg){
		loading.show();
		final Club c = (Club) msg.obj;
		Log.e("okok", c.toString());
		// Saved before the request so toClubHome's follow-up steps know which club the response is
		// about.
		joinClubId = c.getId();
		joinClubName = c.getEName();
		joinClubDesc = c.getDescrpiton();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					Log.e("getClubDetail", "club.tostring--->" + c.toString());
					// The network call runs off the main thread, and the result is posted back as
					// code 2 because views may only be changed on the main thread.
					JSONObject result = lc.requestClubDetail(c.getId(), c.getEName(), 0);
					Message msg = new Message();
					msg.what = LOAD_HOT_CLUB_DETAIL_SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
					
					Looper.myLooper().quit();
					Looper.loop();
				} catch (WSError e) {
					e.printStackTrace();	
					// post runs the runnable on the handler's thread, so the indicator is
					// dismissed and the toast shown on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							loading.dismiss();
							Toast.makeText(HotClubAll.this, "系统错误，无法获取俱乐部数据！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		}).start();
	}
	// 跳转 到俱乐部
	private void toClubHome(JSONObject result) {
		Log.e("toclubHome", "result--->" + result.toString());
		try {
			// A result code of "1" opens the club, "6" leads to the login and join-way checks, and
			// any other code does nothing.
			String resultCode = result.getString("result").toString();
			Log.e("toclubHome", "before if-else--->" + resultCode);
			if("1".equals(resultCode)){
				Log.e("toclubHome--->result", "result--->1");
				Intent clubHome = new Intent();
				Club club = new Club();
				String dataString = result.getString("data");
				// The "data" field holds a JSON array as a string and only its first element is
				// used; an empty array makes get(0) throw JSONException, which is caught below, so
				// nothing opens.
				JSONObject jsonObject = (JSONObject) new JSONArray(dataString).get(0);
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
				String[] stringarray;
				// CLUB_BM is split at the first whitespace character into at most two parts, e.g.
				// "u1 u2 u3" gives manager "u1" and vice-manager "u2 u3"; a value without
				// whitespace sets only the manager.
				stringarray=jsonObject.optString("CLUB_BM").split("\\s",2);
				club.setManagerUserId(stringarray[0]);
				if (stringarray.length>1){
				club.setViceManagerUserId(stringarray[1]);
				}
				clubHome.putExtra("club", club);
				clubHome.putExtra("name", club.getEName());
				clubHome.putExtra("titlebar", club.getCnName());
				clubHome.putExtra("postAticleFlag", true);
				clubHome.setClass(HotClubAll.this, ClubHome.class);
				startActivity(clubHome);
			}else if("6".equals(resultCode)){ 
				Log.e("toclubHome--->result", "login--->" + result.getString("login").toString());			
				// login "0" sends the user to the login prompt; otherwise joinWay "0" forbids
				// joining, "1" requires an application and "2" joins directly after a
				// confirmation.
				if ("0".equals(result.getString("login").toString()))
				{
					Log.e("toclubHome--->result=6", "login--->0,需要登录");
					showTipDialog(getString(R.string.SC_TIP),
							getString(R.string.SC_message1));
				} else {
					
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
						new AlertDialog.Builder(HotClubAll.this)
								.setTitle(getString(R.string.SC_TIP))
								.setMessage(
										getString(R.string.club_enter_forbid))
								.setPositiveButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Join way 2 makes joinClub report
												// JOIN_CLUB_SUCCESS, which requests the club detail
												// again.
												joinClub(joinClubId, joinClubName, joinClubDesc, 2);
											}
										})
								.setNegativeButton(getString(R.string.cancel),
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
			// A missing key or malformed data is only logged; case 2 has already dismissed the
			// loading indicator.
			e.printStackTrace();
		}
	}
	// 加入该club*********************************************
	private void joinClub(final String clubId,final String clubName,final String desc, final int joinway) {
				// Guests get the login prompt instead of a server call.
				if ("guest".equals(StaticString.appData.getUserName())){
					showTipDialog(getString(R.string.SC_TIP),
							getString(R.string.SC_message1));
				}else{
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {							
							lc = new LogicProxy();
							JSONObject result = lc.requestJoinClub(clubId,clubName,desc);
							// Only a result of "1" counts as success; joinway then picks the code,
							// 1 for an application awaiting review and 2 for a direct join, and
							// any other value leaves msg.what at 0, which no handler case matches.
							if (result.getString("result").equals("1")) {
								Message msg = new Message();								
								if(joinway==1){
									msg.what = APPLY_FOR_CLUB_SUCESS;									
								}else if(joinway==2){
									Log.e("joinClub", "joinway=2--->result"+result.toString());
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

		new AlertDialog.Builder(HotClubAll.this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The message text is compared, so only callers passing
								// getString(R.string.SC_message1) make OK open LoginActivity;
								// other tips simply close.
								if (message.equals(getString(R.string.SC_message1))) {
									Intent i = new Intent(HotClubAll.this,
											LoginActivity.class);
									i.putExtra("postcontent", 12345);
									startActivity(i);
								}
							}
						}).show();
	}
	// 申请加入club*************************************************
	private void checkApply(final String enName) {
		// Same guest check as in joinClub, done before any request.
		if ("guest".equals(StaticString.appData.getUserName())) {
			showTipDialog(getString(R.string.SC_TIP),
					getString(R.string.SC_message1));
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						lc = new LogicProxy();
						// Looks up the user's membership by the club's name; the result reaches
						// handleClubApplyJsonResult as code 3 on the main thread.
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
			// exception_no 1 shows the server's exception_desc and stops; any other value opens a
			// dialog with a text box whose trimmed text goes to joinClub as the third argument,
			// where the direct-join path passes the club description.
			if (result.getInt("exception_no") == 1) {
				Toast.makeText(HotClubAll.this,
						result.getString("exception_desc"), Toast.LENGTH_LONG)
						.show();
			} else {
				LayoutInflater factory = LayoutInflater.from(HotClubAll.this);
				final View view = factory.inflate(R.layout.editbox_layout, null);
				final EditText editText = (EditText) view.findViewById(R.id.editText);
				new AlertDialog.Builder(HotClubAll.this)
						.setTitle(getString(R.string.club_requst_join_tips))
						.setMessage(
								getString(R.string.club_enter_forbid)
										+ "\n\n"
										+ getString(R.string.club_requst_join_message))
						.setView(view)
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// joinway 1 makes a successful request show the
										// under-review toast instead of reopening the club.
										joinClub(joinClubId,joinClubName,editText.getText().toString().trim(),1);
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

}

/*
 * Shows the banned members of the club whose name arrives in the intent extra "enName". initData,
 * onRefresh and onResume all call refreshData, which fetches on a worker thread and builds
 * ClubUser objects. On success it posts them to the main-thread handler, whose case closes the
 * pull header and passes the list to loadData. loadData refills the shared datas list and creates
 * or notifies the adapter. The ifDownRefresh flag is shared between the pull callback and the
 * main-thread completion paths, and decides whether the pull header is closed.
 */
package com.talmeria.club;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talmeria.club.bean.ClubUser;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.view.PullListViewforRecommend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动名称：封禁成员列表
 */

public class ClubMemberBanListActivity extends MBaseActivity implements
		View.OnClickListener, PullListViewforRecommend.OnRefreshListener{
	private String clubEName;
	protected static final String TAG = "ClubMemberBanListActivity";
	private ImageButton ib_left_back;
	private TextView tv_middle_title;
	private ArrayList<ClubUser> datas;
	private PullListViewforRecommend plv_listview;// 下拉刷新列表
	private LogicProxy lc;
	private ClubMemberBanListAdapter mAdapter;
	/**
	 * Set only by a pull gesture. Whichever of the success case or onLoadFailed runs next closes
	 * the pull header and clears the flag, so a load started from onCreate or onResume leaves the
	 * header alone.
	 */
	private boolean ifDownRefresh = false;
	/**
	 * This is the only message code the handler acts on; any other what value falls to the default
	 * branch.
	 */
	protected static final int LOAD_BAN_MEMBERLIST_SUCCESS = 0;
	private LoadingData tipsFactory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_clubmember_banlist);
		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText("封禁成员列表");
		tv_middle_title.setVisibility(View.VISIBLE);
		plv_listview = (PullListViewforRecommend) findViewById(R.id.plv_listview);
		plv_listview.setOnRefreshListener(this);
	}

	/**
	 * Runs once per creation. The loading dialog shown here is dismissed by loadData after a
	 * successful response, or by onLoadFailed otherwise.
	 */
	private void initData() {
		clubEName = getIntent().getStringExtra("enName");
		Log.e("Ename",clubEName);
		datas = new ArrayList<ClubUser>();
		lc = new LogicProxy();
		tipsFactory = new LoadingData(this,
				false, R.style.loadingdialog);
		tipsFactory.show();
		refreshData();
	}

    @Override
    public void onRefresh() {
        ifDownRefresh = true;// 作为加载更多和下拉刷新的标识符
        refreshData();
    }

	/**
	 * Fetches on a worker thread and hands the parsed list to the handler on the main thread. Only
	 * result "1" posts a message; any other result, a JSONException or a WSError leaves the list as
	 * it is and only dismisses the dialog and pull header.
	 */
	private void refreshData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<ClubUser> bannedUsers = new ArrayList<ClubUser>();
					JSONObject result = lc.requestClubMemBanList(clubEName);
					// getString throws JSONException when "result" is absent. optString returns an
					// empty string for a missing "data", and new JSONArray("") then throws too, so
					// both cases reach onLoadFailed.
					String returnCode = result.getString("result");
					if ("1".equals(returnCode)) {
						String data = result.optString("data");
						JSONArray jsonArray = new JSONArray(data);
						for(int i =0;i<jsonArray.length();i++){
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							ClubUser clubuserBean = new ClubUser();
							// Missing fields become empty strings; add_date is stored as the join
							// time and expr as the ban reason.
							clubuserBean.setIconUrl(jsonObject.optString("headimg"));
							clubuserBean.setUserId(jsonObject.optString("user_id"));
							clubuserBean.setJoinTime(jsonObject.optString("add_date"));
							clubuserBean.setBanReason(jsonObject.optString("expr"));
							bannedUsers.add(clubuserBean);
						}
						Message msg = new Message();
						msg.what = LOAD_BAN_MEMBERLIST_SUCCESS;
						 msg.obj = bannedUsers;
						handler.sendMessage(msg);
					} else {
						onLoadFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadFailed();
				} catch (WSError e) {
					e.printStackTrace();
					onLoadFailed();
				}
			}

		}).start();
	}

	/**
	 * Called from the worker thread, so the view and dialog work is posted to the handler's
	 * thread.
	 */
	private void onLoadFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ifDownRefresh) {
					plv_listview.onRefreshComplete();// 去除标头
					ifDownRefresh = false;
				}
				if (tipsFactory.isShowing()) {
					tipsFactory.dismiss();
				}
			}
		});
	}

	/**
	 * Created during field initialisation on the main thread, so messages from the worker run on
	 * the main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ClubMemberBanListActivity.LOAD_BAN_MEMBERLIST_SUCCESS:
				if (ifDownRefresh) {
					plv_listview.onRefreshComplete();// 去除标头
					ifDownRefresh = false;
				}
				 // msg.obj holds the list built by refreshData for this message code.
				 ArrayList<ClubUser> bannedUsers = (ArrayList<ClubUser>) msg.obj;
				loadData(bannedUsers);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Refills the same datas list in place, because the adapter is built once with that list and
	 * afterwards only notified. For example, 3 old rows and 2 fetched leave 2 rows.
	 */
	private void loadData(ArrayList<ClubUser> bannedUsers) {
		if (datas.size() > 0) {
			datas.clear();
		}
		for (int i = 0; i < bannedUsers.size(); i++) {
			datas.add(bannedUsers.get(i));
		}
		// The adapter is created on the first successful load, so the list view has none until
		// data arrives; it also receives this handler and the club name.
		if (mAdapter == null) {
			mAdapter = new ClubMemberBanListAdapter(this, datas,handler,clubEName);
			plv_listview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// The dialog is shown only in initData, so later reloads find it already dismissed.
		if (tipsFactory.isShowing()) {
			tipsFactory.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches again every time the screen comes to the front, including right after onCreate.
		refreshData();
	}

	
}

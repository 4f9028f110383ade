/*
 * Shows the signed-in user's fans in a pull-to-refresh list and lets the user follow or unfollow
 * any row. Every resume and every pull starts a background thread that asks LogicProxy for the
 * fans of the user id saved in the login preferences. That thread parses the JSON reply into
 * UserBean objects and posts one of three outcome codes to the handler, which runs on the main
 * thread and fills the list, shows an error or sends the user to login. Row taps from
 * MyFansAdapter reach the same handler as position messages; the chosen row is kept in userBean, a
 * dialog confirms the action, and another background thread posts success or failure back. A
 * worker thread writes exception_desc before posting a failure code, and the handler reads it
 * afterwards.
 */
package com.talmeria.main.zmit2.friends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.MyFansAdapter;
import com.talmeria.main.zmit2.bean.UserBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*我的粉丝*/
public class MyFansActivity extends MBaseActivity implements View.OnClickListener, PullListView.OnRefreshListener  {
	protected static final String TAG = "--MyFansActivity--";
	private ImageButton ib_left_back;
	private TextView tv_middle_title;
	private PullListView plv_listview;
	/**
	 * Backing list given to MyFansAdapter on the first load; later loads refill this same object
	 * in place rather than replacing it.
	 */
	private ArrayList<UserBean> datas;
	private LogicProxy lc;
	private MyFansAdapter mAdapter;
	/**
	 * Row currently being acted on, set by the handler from a row position and read later by the
	 * request threads and the success cases.
	 */
	private UserBean userBean;
	private SharedPreferences sp;
	private String userId;
	/**
	 * Failure text set by a request thread just before it posts a FAILED code; the handler shows
	 * it in a toast.
	 */
	private String exception_desc;

	private TipsFactory tipsFactory;
	/**
	 * True only while a pull-to-refresh is running, so each result case closes the pull header and
	 * then clears the flag.
	 */
	private boolean ifDownRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_myfans);
		ib_left_back = (ImageButton) this.findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);

		tv_middle_title = (TextView) this.findViewById(R.id.tv_middle_title);
		tv_middle_title.setText("粉丝");
		tv_middle_title.setVisibility(View.VISIBLE);

		plv_listview = (PullListView) this.findViewById(R.id.plv_listview);
		plv_listview.setOnRefreshListener(this);
	}

	private void initData() {
		setNeedBackGesture(true);
		datas = new ArrayList<UserBean>();
		lc = new LogicProxy();
		sp = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		// Empty string when nothing was saved under "username"; the request is still sent with
		// that value.
		userId = sp.getString("username", "");
		tipsFactory = TipsFactory.getInstance();

	}
	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate, so coming back from a
		// profile reloads the list; each of the three outcome cases dismisses this dialog.
		tipsFactory.showLoadingDialog(MyFansActivity.this);
		refreshDatas();
		super.onResume();
	}
	@Override
	public void onRefresh() {
		// Set before the request so the handler calls onRefreshComplete when the reply arrives.
		ifDownRefresh = true;
		refreshDatas();
	}
	private void refreshDatas() {
		// The network call runs off the main thread; results reach the UI only through handler
		// messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<UserBean> userBeanList = new ArrayList<UserBean>();
					JSONObject result = lc.requestMyFans(userId);
					Log.e(TAG, "--result--" + result);
					// getString throws JSONException when "result" is absent, which leads to the
					// error code with no message object.
					String returnCode = result.getString("result");
					if ("1".equals(returnCode)) {
						String dataString = result.getString("data");
						// The "data" value is JSON array text parsed a second time; optString
						// turns each missing field into an empty string.
						JSONArray jsonArrayGroup = new JSONArray(dataString);
						for (int i = 0; i < jsonArrayGroup.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
							UserBean bean = new UserBean();
							bean.setIsApprove(jsonObject.optString("is_approve"));
							bean.setAddDate(jsonObject.optString("add_date"));
							bean.setHeadImgUrl(jsonObject.optString("headimgURL"));
							bean.setNumUserId(jsonObject.optString("num_user_id"));
							bean.setUserStatus(jsonObject.optString("user_status"));
							bean.setExpr(jsonObject.optString("expr"));
							bean.setUserId(jsonObject.optString("user_id"));
							bean.setHeadImgFlag(jsonObject.optString("headimgFlag"));
							bean.setType(jsonObject.optString("type"));
							userBeanList.add(bean);
						}
						Message msg = new Message();
						msg.what = LOAD_FANS_LIST_SUCCESS;
						msg.obj = userBeanList;
						handler.sendMessage(msg);
					} else if ("100".equals(returnCode)) {
						Message msg = new Message();
						msg.what = LOAD_FANS_LIST_UNLOGIN;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = LOAD_FANS_LIST_ERROR;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Empty messages carry no object, so the handler shows no toast for these
					// failures.
					handler.sendEmptyMessage(LOAD_FANS_LIST_ERROR);
				} catch (WSError e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_FANS_LIST_ERROR);
				}
			}
		}).start();
	}

	private void loadDatas(ArrayList<UserBean> users) {
		// Refilling in place keeps the list the adapter was built with as the one this activity
		// updates.
		if (datas.size() > 0) {
			datas.clear();
		}
		for (int i = 0; i < users.size(); i++) {
			datas.add(users.get(i));
		}

		// The adapter is created on the first successful load only; later loads just notify it.
		if (mAdapter == null) {
			mAdapter = new MyFansAdapter(MyFansActivity.this, datas, handler);
			plv_listview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		tipsFactory.dismissLoadingDialog();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		}
	}

	protected static final int LOAD_FANS_LIST_SUCCESS = 0;
	protected static final int LOAD_FANS_LIST_UNLOGIN = 1;
	protected static final int LOAD_FANS_LIST_ERROR = 2;

	protected static final int ADD_USER_ATTENTION = 10;
	protected static final int CANCEL_USER_ATTENTION = 11;
	protected static final int LOAD_USER_DETAIL_INFO = 12;

	protected static final int ADD_ATTENTION_SUCCESS = 13;
	protected static final int ADD_ATTENTION_FAILED = 14;

	protected static final int CANCEL_ATTENTION_SUCCESS = 15;
	protected static final int CANCEL_ATTENTION_FAILED = 16;


	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and datas, while worker threads only post to it.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			int position1 ;
			switch (msg.what) {
			
			case LOAD_FANS_LIST_SUCCESS:
				if (ifDownRefresh) {
					plv_listview.onRefreshComplete();
					ifDownRefresh = false;
				}
				ArrayList<UserBean> fansDatas = (ArrayList<UserBean>) msg.obj;
				loadDatas(fansDatas);
				break;
			case LOAD_FANS_LIST_ERROR:
				if (ifDownRefresh) {
					plv_listview.onRefreshComplete();
					ifDownRefresh = false;
				}
				tipsFactory.dismissLoadingDialog();
				JSONObject result = (JSONObject) msg.obj;
				if (result != null) {
					BaseTools.showToastTip(MyFansActivity.this,result.optString("exception_desc"));
				}
				break;
				
			case LOAD_FANS_LIST_UNLOGIN:
				if (ifDownRefresh) {
					plv_listview.onRefreshComplete();
					ifDownRefresh = false;
				}
				tipsFactory.dismissLoadingDialog();
				JSONObject result1 = (JSONObject) msg.obj;
				// msg.obj is always set here, because the only sender of this code attaches the
				// reply.
				BaseTools.showToastTip(MyFansActivity.this,result1.optString("exception_desc"));
				BaseTools.toLoginActivity(MyFansActivity.this);
				break;
				
			// Positions arrive from MyFansAdapter as Integer objects indexing datas; this code
			// opens the dialog that offers to stop following the user.
			case ADD_USER_ATTENTION:
				// The index and bean are kept in fields so that the later success message can
				// update this user's row after the server replies.
				position2 = (Integer) msg.obj;
				userBean = datas.get(position2);
				cancelAttention();
				break;
			// This code opens the dialog that offers to follow the user.
			case CANCEL_USER_ATTENTION:
				position2 = (Integer) msg.obj;
				userBean = datas.get(position2);
				AddAttention();
				break;
			case LOAD_USER_DETAIL_INFO:
				position1 = (Integer) msg.obj;
				userBean = datas.get(position1);
				Intent i = new Intent();
				i.putExtra("userName", userBean.getUserId());
				i.setClass(MyFansActivity.this, FriendsInfoActivity.class);
				startActivity(i);
				break;
				
			case ADD_ATTENTION_SUCCESS:
				// The type becomes "1" after a follow and "-1" after an unfollow, on the bean and
				// on every row with the same user id, before the adapter is refreshed.
				userBean.setType("1");
				setTypeInList("1");
				mAdapter.setData(datas);
				mAdapter.notifyDataSetChanged();
				break;
			case ADD_ATTENTION_FAILED:
				ToastUtil.showShortToast(MyFansActivity.this, exception_desc);
				break;
				
			case CANCEL_ATTENTION_SUCCESS:
				userBean.setType("-1");
				setTypeInList("-1");
				mAdapter.setData(datas);
				mAdapter.notifyDataSetChanged();
				break;
			case CANCEL_ATTENTION_FAILED:
				ToastUtil.showShortToast(MyFansActivity.this, exception_desc);
				break;
				
			default:
				break;
			}
		};
	};
	/**
	 * Index of the row chosen for a follow or unfollow, written only by the handler.
	 */
	private int position2;

	/**
	 * Matches by user id rather than by position, so duplicate rows for one user all get the new
	 * type.
	 */
	private void setTypeInList(String type) {
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getUserId().equals(userBean.getUserId())) {
				datas.get(i).setType(type);
			}
		}
	}
	
	private void AddAttention() {
		// Only index 0 sends a request; the second item or a touch outside just closes the dialog.
		final CharSequence[] items = { "加为关注", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					sendAddAttention();
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}
	
	private void cancelAttention() {
		final CharSequence[] items = { "取消关注", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					sendCancelAttention();
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	
	
	private void sendAddAttention() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// userBean is read when the thread runs, so the request uses whichever row the
					// handler last stored.
					JSONObject result = lc.requestAddAttention(userBean.getUserId(),userBean.getNumUserId());
					Log.e("--hehehe--", "result  " + result.toString());
					// optString gives an empty string when "result" is missing, which takes the
					// failure branch instead of throwing.
					if (result.optString("result").equals("1") ) {
						handler.sendEmptyMessage(ADD_ATTENTION_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(ADD_ATTENTION_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					exception_desc = e.getTip(MyFansActivity.this);
					handler.sendEmptyMessage(ADD_ATTENTION_FAILED);
				}
			}
		}).start();
	}
	
	/**
	 * Same flow as sendAddAttention but posts the cancel codes, whose success case sets the type
	 * to "-1".
	 */
	private void sendCancelAttention() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.requestCancelAttention(userBean.getUserId(),userBean.getNumUserId());
					Log.e("--hehehe--", "result  " + result.toString());
					if (result.optString("result").equals("1") ) {
						handler.sendEmptyMessage(CANCEL_ATTENTION_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(CANCEL_ATTENTION_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					exception_desc = e.getTip(MyFansActivity.this);
					handler.sendEmptyMessage(CANCEL_ATTENTION_FAILED);
				}
			}
		}).start();
	}
}

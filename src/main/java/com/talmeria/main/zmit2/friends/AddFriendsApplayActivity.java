/*
 * Sends a friend request with a user-written reason, then refreshes the locally stored contact
 * list. The target id comes from the "userName" intent extra, and the reason box is prefilled with
 * the current user's name. submit runs the network call on a worker thread and reports back
 * through the handler with FRIENDS_APPLY_SUCCESS or FRIENDS_APPLY_FAILED. The handler runs on the
 * main thread, dismisses the loading dialog and shows a toast. On success it starts
 * requestMyContract on a second worker thread and finishes the activity without waiting for it.
 * exception_desc is the shared state: the worker writes it before sending FAILED, and the handler
 * reads it.
 */
package com.talmeria.main.zmit2.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友界面（发出）
 */
public class AddFriendsApplayActivity extends MBaseActivity implements
		View.OnClickListener {
	private ImageButton ib_left_back;
	private TextView tv_middle_title;
	private Button btn_submit;
	private EditText et_content;
	private LogicProxy lc;
	private TipsFactory tipsFactory;
	/**
	 * These message codes are the only values the handler acts on; any other what value is
	 * ignored.
	 */
	protected static final int FRIENDS_APPLY_SUCCESS = 0;
	protected static final int FRIENDS_APPLY_FAILED = 1;
	private String userId;
	private String numeral_user_id;
	/**
	 * The worker sets this before it sends FRIENDS_APPLY_FAILED, so the toast in the FAILED case
	 * shows the text of that attempt.
	 */
	private String exception_desc;

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it. This
	 * field is initialised while the activity is constructed on the main thread, so handleMessage
	 * can touch views and show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FRIENDS_APPLY_SUCCESS:
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(AddFriendsApplayActivity.this,
						"好友申请成功", Toast.LENGTH_SHORT).show();
				// The refresh runs on its own thread, so the activity finishes at once and the
				// contact update goes on in the background.
				requestMyContract();
				AddFriendsApplayActivity.this.finish();
				break;
			case FRIENDS_APPLY_FAILED:
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(AddFriendsApplayActivity.this,
						exception_desc, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_addfriendsapply);
		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);

		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText("好友申请");
		tv_middle_title.setVisibility(View.VISIBLE);
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.setText("我是" + StaticString.user_name
				+ ",希望添加你为好友");
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

	}

	private void initData() {
		setNeedBackGesture(true);
		lc = new LogicProxy();
		Intent intent = this.getIntent();
		// The "userName" extra is the friend being asked; it is sent as the second argument of
		// requestAddFriendsApply.
		userId = intent.getStringExtra("userName");
		numeral_user_id = intent.getStringExtra("numeral_user_id");
		
		tipsFactory = TipsFactory.getInstance();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		case R.id.btn_submit:
			// TextUtils.isEmpty only tests for null or zero length. A reason of two spaces, "  ",
			// therefore passes and is submitted.
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				ToastUtil.showLngToast(this, "好友申请理由不能为空！");
				return;
			}
			submit();
			break;
		default:
			break;
		}

	}

	/**
	 * 提交申请
	 */
	private void submit() {
		// The dialog is shown before the worker starts, and both handler cases dismiss it, so each
		// submit ends with the dialog closed.
		tipsFactory.showLoadingDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					// The arguments are the sender (the current user name), the target id and the
					// reason text.
					result = lc.requestAddFriendsApply(StaticString.user_name, userId, et_content.getText().toString());
					Log.e("--hehehe--", "result" + "  " + result.toString());
					// Only a result of "1" counts as success. Any other value, including a missing
					// one, goes to FAILED with the server's exception_desc. If WSError is thrown,
					// FAILED is sent with a generic description.
					if (result.optString("result").equals("1")) {
						handler.sendEmptyMessage(FRIENDS_APPLY_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(FRIENDS_APPLY_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					exception_desc = "好友申请失败";
					handler.sendEmptyMessage(FRIENDS_APPLY_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Queries the contact list with code "0803" for the current user. For result "1" it clears
	 * that user's stored rows and inserts one row per element of the "data" JSON array, so 3
	 * elements give 3 inserts. Any other code leaves the stored contacts as they were.
	 * JSONException and WSError are printed and dropped. If parsing fails partway through the
	 * loop, the rows inserted before the failing element stay stored.
	 */
	private void requestMyContract() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<User> users = new ArrayList<User>();
					JSONObject result = lc.requestMyContract("0803",
							StaticString.user_name);
					// Unlike optString in submit, getString throws JSONException when "result" is
					// missing, which ends the refresh in the catch block.
					String returnCode = result.getString("result");
					String data = "";
					if ("1".equals(returnCode)) {
						// Rows are deleted before the server list is inserted, so the stored
						// contacts match the response and earlier entries are not stored twice.
						UserDao.deleteMUser(StaticString.user_name);
						data = result.getString("data");
						JSONArray jsonArrayGroup = new JSONArray(data);
						for (int i = 0; i < jsonArrayGroup.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArrayGroup
									.get(i);
							User bean = new User();
							// optString turns a missing key into an empty string, so one
							// incomplete entry is still stored rather than aborting the loop.
							bean.setIsfriend(jsonObject.optString("is_friend"));
							bean.setIsApprove(jsonObject.optString("is_approve"));
							bean.setIsShow(jsonObject.optString("is_show"));
							bean.setIs_each(jsonObject.optString("is_each"));
							bean.setAppReason(jsonObject.optString("app_reason"));
							bean.setAddDate(jsonObject.optString("add_date"));
							bean.setHeadImgUrl(jsonObject.optString("headimgURL"));
							bean.setNumUserId(jsonObject.optString("num_user_id"));
							bean.setUserStatus(jsonObject.optString("user_status"));
							bean.setExpr(jsonObject.optString("expr"));
							bean.setUser_id(jsonObject.optString("user_id"));
							bean.setHeadImgFlag(jsonObject.optString("headimgFlag"));
							bean.setType(jsonObject.optString("type"));
							users.add(bean);
							// 加好友信息入库
							UserDao.insert(bean);
						}
					} else if ("100".equals(returnCode)) {
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WSError e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}

/*
 * A form for banning one club member. The user id and club name come from the intent extras
 * "userId" and "clubEName", and the user id is shown as the name. Submit checks that both fields
 * are non-empty, then a worker thread sends the request with operation code 1, the duration text
 * and the reason. The outcome goes to the handler as a success or failure code, with the failure
 * text passed through the exception_desc field. Success finishes with RESULT_OK, while the back
 * button and back key finish with result 1.
 */
package com.talmeria.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.chat.common.ToastUtil;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import org.json.JSONObject;

/**
 * 活动名称：俱乐部成员封禁操作界面，此界面只用来封禁成员，不进行解封处理，且上行传递的操作参数为1
 */

public class ClubMemberBanOperateActivity extends MBaseActivity implements View.OnClickListener {
	protected static final String TAG = "ClubMemberBanOperateActivity";
	private ImageButton ib_left_back;
	private TextView tv_middle_title;
	/**
	 * Message codes sent by submitBan's worker thread and switched on by the handler.
	 */
	protected static final int CLUBMEMBER_BAN_SUCCESS = 0;
	protected static final int CLUBMEMBER_BAN_FAILED = 1;
	private LogicProxy lc;
	private String clubEName;
	/**
	 * Written by the worker thread just before it sends CLUBMEMBER_BAN_FAILED, then read by the
	 * handler. It holds the server's exception_desc, or a fixed network message when WSError is
	 * thrown.
	 */
	private String exception_desc;

	private TextView tv_name;
	private EditText et_ban_datenumb;
	private EditText et_content;
	private Button btn_submit;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_clubmember_banoperate);
		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText("封禁成员");
		tv_middle_title.setVisibility(View.VISIBLE);
		tv_name = (TextView) findViewById(R.id.tv_name);
		et_ban_datenumb = (EditText) findViewById(R.id.et_ban_datenumb);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		/**
		 * 输入框最多输入40个字符
		 */
		et_content.addTextChangedListener(new TextWatcher() {
			// Used only by afterTextChanged below; the selection bounds are captured before any
			// deletion.
			private CharSequence beforeText;// 监听前的文本
			private int selectionStart;
			private int selectionEnd;
			private boolean isEdit = true;

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				beforeText = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
					selectionStart = et_content.getSelectionStart();
					selectionEnd = et_content.getSelectionEnd();
					Log.i("gongbiao1", selectionStart + "");
					if (beforeText.length() > 40) {
						ToastUtil.showToast(ClubMemberBanOperateActivity.this,"最多输入40个汉字");
						// Deletes the excess characters ending at the selection end, with the
						// start clamped at 0. For example, length 44 with the caret at 44 gives
						// excess 4 and start 40, so [40,44) is removed and 40 characters remain.
						int excess = s.length() - 40;
						int start = Math.max(0, selectionStart - excess);
						s.delete(start, selectionEnd);
						et_content.setText(s);
						et_content.setSelection(start);
					}

			}
		});
	}

	private void initData() {
		lc = new LogicProxy();
		Intent intent = getIntent();
		// getStringExtra returns null when an extra is absent; the user id is shown as-is in
		// tv_name.
		userId = intent.getStringExtra("userId");
		clubEName = intent.getStringExtra("clubEName");
		tv_name.setText(userId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Only emptiness is checked; the duration is sent as raw text.
			if (TextUtils.isEmpty(et_ban_datenumb.getText().toString())) {
				ToastUtil.showToast(this, "请输入封禁时间");
				return;
			}
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				ToastUtil.showToast(this, "请输入封禁理由");
				return;
			}
			submitBan();
			break;
		case R.id.ib_left_back:
			// Result 1 differs from RESULT_OK (-1), which is set only after a successful ban.
			setResult(1);  //不需要重新加载列表
			finish();
			break;

		default:
			break;
		}
	}

	private void submitBan() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The EditText contents are read here on the worker thread at send time, not
					// when submit was tapped.
					JSONObject result = lc.requestBanClubMember(
							1,
							userId,
							clubEName,
							et_ban_datenumb.getText().toString(),
							et_content.getText().toString());
					Log.e(TAG, result.toString());
					// optString yields an empty string when "result" is missing, which takes the
					// failure branch.
					if (result.optString("result").equals("1")) {
						handler.sendEmptyMessage(CLUBMEMBER_BAN_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(CLUBMEMBER_BAN_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					exception_desc = "网络异常，请稍后重试";
					handler.sendEmptyMessage(CLUBMEMBER_BAN_FAILED);
				}

			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLUBMEMBER_BAN_SUCCESS:
				ToastUtil.showToast(ClubMemberBanOperateActivity.this,"封禁成功");
				// RESULT_OK tells the caller to reload; the back exits use 1.
				setResult(RESULT_OK);  //需要重新加载列表
				finish();
				break;
			case CLUBMEMBER_BAN_FAILED:
				// Shows whatever the worker stored; this can be an empty string if the server sent
				// no exception_desc.
				ToastUtil.showToast(ClubMemberBanOperateActivity.this,exception_desc);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is consumed and finishes with result 1.
		// Held-key repeats and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(1);
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
}

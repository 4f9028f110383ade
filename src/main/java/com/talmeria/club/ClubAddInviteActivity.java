/*
 * Screen that invites one user into a club by typed user name. A blank entry is refused with a
 * toast; otherwise the request runs on a worker thread, which stores the message text in
 * resultDesc and posts a code to a UI-thread handler. On success the handler shows a toast and
 * closes the screen; on failure it shows the stored text and the screen stays open for another
 * try.
 */
package com.talmeria.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubAddInviteActivity extends MBaseActivity implements
		View.OnClickListener {

	/**
	 * Codes 1 and -1 only label messages between the worker and the handler.
	 */
	protected static final int INVITE_CLUB_SUCCESS = 1;

	protected static final int INVITE_CLUB_FAILED = -1;

	private ImageView ib_left_back;
	private Button btn_submit;
	private EditText et_content;

	private String clubName;
	private LogicProxy lc;
	private String resultDesc;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clubaddinvite);
		initView();
		initData();
	}

	private void initView() {
		ib_left_back = (ImageView) findViewById(R.id.add_club_member_head_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.add_club_member_input);
		btn_submit = (Button) findViewById(R.id.add_club_member_submit);
		btn_submit.setOnClickListener(this);
	}

	private void initData() {
		lc = new LogicProxy();
		intent = getIntent();
		// The club name comes from the "clubEName" extra and is null if the launcher did not set
		// it.
		clubName = intent.getStringExtra("clubEName");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_club_member_head_back:
			finish();
			break;
		case R.id.add_club_member_submit:
			// Only zero length is refused; input made of spaces passes and is sent as the user
			// name unchanged.
			if (et_content.getText().toString().length() < 1) {
				Toast.makeText(this, "邀请用户名不能为空", Toast.LENGTH_SHORT).show();
			} else {
				String userid = et_content.getText().toString();
				invite(userid);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Runs off the UI thread. getInt accepts 1 as a number or a numeric string. A missing or
	 * non-numeric "result" throws JSONException, and then a generic failure toast is shown.
	 */
	private void invite(final String userid) {

		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject result = lc.requestInviteClub(clubName, userid);
					Log.e("---invite---", result.toString());
					if (result.getInt("result") == 1) {
						// 成功
						handler.sendEmptyMessage(INVITE_CLUB_SUCCESS);

					} else {
						// getString throws if "exception_desc" is absent, so in that case a
						// generic failure toast is sent.
						resultDesc = result.getString("exception_desc");
						handler.sendEmptyMessage(INVITE_CLUB_FAILED);
					}
				} catch (JSONException e) {
					// Parse failures and request errors both end with the same fixed failure text.
					e.printStackTrace();
					resultDesc = "邀请失败";
					handler.sendEmptyMessage(INVITE_CLUB_FAILED);
				} catch (WSError e) {
					e.printStackTrace();
					resultDesc = "邀请失败";
					handler.sendEmptyMessage(INVITE_CLUB_FAILED);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVITE_CLUB_SUCCESS:
				Toast.makeText(ClubAddInviteActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
				// Success closes the screen after the toast; a failure leaves it open so the user
				// can retry.
				finish();
				break;
			case INVITE_CLUB_FAILED:
				Toast.makeText(ClubAddInviteActivity.this, resultDesc, Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	};
}

/*
 * Variant of the club invite screen that collects invitees in a chip text field, pre-filled with
 * chips from a string array resource that also feeds the dropdown suggestions. Submitting reads
 * the whole field text on a worker thread and sends it as one string to the invite request. The
 * worker stores the failure text in exception_desc and posts a code to a UI-thread handler, which
 * shows a toast and closes the screen on success.
 */
package com.talmeria.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import de.pecheur.chips.ChipEditTextView;
import de.pecheur.chips.SimpleChipCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubAddInviteActivity2 extends MBaseActivity implements
		View.OnClickListener {

	/**
	 * Codes 0 and 1 are used only inside this activity's handler.
	 */
	protected static final int INVITE_CLUB_SUCCESS = 0;

	protected static final int INVITE_CLUB_FAILED = 1;

	private ImageButton ib_left_back;
	private Button btn_submit;
	private ChipEditTextView cetv_content;
	private TextView tv_middle_title;

	private String clubName;
	private LogicProxy lc;
	private String exception_desc;
	private Intent intent;

	private static final String TAG = "ClubAddInviteActivity2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clubaddinvite2);

		// The same array serves as dropdown suggestions and as the initial chips.
		String[] chips = getResources().getStringArray(R.array.chips);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.chips_dropdown_item_1, chips);
		cetv_content = (ChipEditTextView) findViewById(R.id.cetv_content);

		cetv_content.setAdapter(adapter);
		cetv_content.setCreator(new SimpleChipCreator(false));
		cetv_content.setOnFocusShrinkChips(false);
		// Chips are appended only on a fresh start, not when the activity is recreated from a
		// saved state.
		if (savedInstanceState == null) {
			for (final String chip : chips) {
				cetv_content.append(chip);
			}
		}
		initView();
		initData();
	}

	private void initView() {
		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText("俱乐部加入邀请");
		tv_middle_title.setVisibility(View.VISIBLE);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	private void initData() {
		lc = new LogicProxy();
		intent = getIntent();
		clubName = intent.getStringExtra("clubEName");
		// Logs the club name read from the "clubEName" extra; it is null if the extra is absent.
		Log.e("--clubName-->", "clubName" + clubName);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		case R.id.btn_submit:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The text of all chips is sent as a single string; no empty check is made, so
					// an empty field still triggers a request.
					String chips = cetv_content.getText().toString();
					try {
						JSONObject result = lc.requestInviteClub(clubName,
								chips);
						Log.e(TAG, "--result--" + result);
						// A missing or non-numeric "result" throws JSONException, and the failure
						// toast is shown.
						if (result.getInt("result") == 1) {
							// 成功
							handler.sendEmptyMessage(INVITE_CLUB_SUCCESS);

						} else {
							// optString gives "" for a missing description, which would show an
							// empty toast.
							exception_desc = result.optString("exception_desc");
							handler.sendEmptyMessage(INVITE_CLUB_FAILED);
						}
					} catch (WSError e) {
						e.printStackTrace();
						// A request error or a parse error both end with the same fixed failure
						// text.
						exception_desc = "邀请失败";
						handler.sendEmptyMessage(INVITE_CLUB_FAILED);
					} catch (JSONException e) {
						e.printStackTrace();
						exception_desc = "邀请失败";
						handler.sendEmptyMessage(INVITE_CLUB_FAILED);
					}
				}
			}).start();
			break;
		default:
			break;
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVITE_CLUB_SUCCESS:
				Toast.makeText(ClubAddInviteActivity2.this, "邀请成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case INVITE_CLUB_FAILED:
				Toast.makeText(ClubAddInviteActivity2.this, exception_desc, Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	};
}

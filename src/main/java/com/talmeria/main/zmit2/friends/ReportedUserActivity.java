/*
 * Lets the user report another account with a typed reason. The reported id comes from the
 * "reportedId" intent extra, and the submit button checks the text and then starts a background
 * thread. That thread sends the reporter name, reported id and reason through LogicProxy, and the
 * handler on the main thread shows the outcome. On success the screen closes; on failure it stays
 * open and shows the reply's exception_desc or a fixed failure text.
 */
package com.talmeria.main.zmit2.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONObject;

public class ReportedUserActivity extends MBaseActivity implements View.OnClickListener{
	private ImageButton ib_left_back;
	private TextView tv_middle_title;
	private LogicProxy lc;
	private EditText et_content;
	private Button btn_submit;
	private String reportedname;
	/**
	 * Written by the request thread before it posts REPORTED_USER_FAILED and read by the handler
	 * for the toast.
	 */
	private String exception_desc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		initData();
	}
	private void initView() {
		this.setContentView(R.layout.activity_reporteduser);
		ib_left_back = (ImageButton) this.findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);
		
		tv_middle_title = (TextView) this.findViewById(R.id.tv_middle_title);
		tv_middle_title.setText("举报");
		tv_middle_title.setVisibility(View.VISIBLE);
		
		et_content = (EditText) this.findViewById(R.id.et_content);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}
	private void initData() {
		lc = new LogicProxy();
		
		Intent intent = getIntent();
		// Null when the caller set no such extra; it is passed to the request as is.
		reportedname = intent.getStringExtra("reportedId");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		case R.id.btn_submit:
			// Only an empty box is rejected; a reason made only of spaces passes.
			if (et_content.getText().toString().length()<1) {
				Toast.makeText(this, "请输入举报理由", Toast.LENGTH_SHORT).show();
			}else{
				reported();
			}
			break;
		}
	}
	private void reported() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The reporter name is taken from StaticString.user_name, not from the intent.
					JSONObject result = lc.requestReportedUser(StaticString.user_name,reportedname,et_content.getText().toString());
					Log.e("--hehehe--", "result  " + result.toString());
					if (result.optString("result").equals("1") ) {
						handler.sendEmptyMessage(REPORTED_USER_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(REPORTED_USER_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					// A web service error gets a fixed message instead of the reply's
					// exception_desc.
					exception_desc = "举报失败";
					handler.sendEmptyMessage(REPORTED_USER_FAILED);
				}
			}
		}).start();
	}
	
	protected static final int REPORTED_USER_SUCCESS = 0;
	protected static final int REPORTED_USER_FAILED = 1;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REPORTED_USER_SUCCESS:
				Toast.makeText(ReportedUserActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
				// The screen closes only on success, so after a failure the user can edit the
				// reason and submit again.
				finish();
				break;
			case REPORTED_USER_FAILED:
				Toast.makeText(ReportedUserActivity.this, exception_desc, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}

/*
 * Entry screen of password recovery with two routes: the phone button opens ReturnPhoneActivity
 * and the email button opens ReturnEmailActivity, while back finishes this screen. It adds itself
 * to AppApplication.activityList, so a successful email reset in ReturnEmailNextActivity finishes
 * it too.
 */
package com.talmeria.main.zmit2.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

public class ReturnPasswordActivity extends MBaseActivity implements View.OnClickListener {
	
	private TextView title;
	private LinearLayout backLinear;
	private Button phoneBt;
	private Button emailBt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnpassword);
		AppApplication.activityList.add(this);
		initView();
	}
	
	private void initView(){
		backLinear = (LinearLayout)findViewById(R.id.title_back);
		title = (TextView)findViewById(R.id.title_tips);
		title.setText("忘记密码");
		phoneBt = (Button)findViewById(R.id.return_phonenumber);
		emailBt = (Button)findViewById(R.id.return_email);
		backLinear.setOnClickListener(this);
		phoneBt.setOnClickListener(this);
		emailBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each route is started on top of this screen, so backing out of a route returns here.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		
		case R.id.return_phonenumber:
			Intent intent1 = new Intent(ReturnPasswordActivity.this,ReturnPhoneActivity.class);
			startActivity(intent1);
			break;
		case R.id.return_email:
			Intent intent2 = new Intent(ReturnPasswordActivity.this,ReturnEmailActivity.class);
			startActivity(intent2);
			break;
		}
	}

}

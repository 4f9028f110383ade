/*
 * Shows the user terms screen: it sets the layout and title, and finishes when the back area is
 * tapped, while any other click does nothing. It does not add itself to
 * AppApplication.activityList, so a successful email reset does not finish it.
 */
package com.talmeria.main.zmit2.register;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

public class RulesActivity extends MBaseActivity implements View.OnClickListener {

	private TextView title;
	private LinearLayout backLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruel);
		initView();
	}
	
	private void initView(){
		backLinear = (LinearLayout)findViewById(R.id.title_back);
		title = (TextView)findViewById(R.id.title_tips);
		title.setText("未名空间用户使用条款");
		backLinear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
		
	}

}

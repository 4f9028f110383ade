/*
 * Confirms a shop just added by showing its name, and its button opens MerchantInfoActivity for
 * that shop and closes this screen. The shop id and name arrive as extras from
 * AddMerchantActivity.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

/** 
 * 添加商户成功界面
 */
public class AddMerchantSuccessActivity extends MBaseActivity {

	private Button yes;
	private TextView name,tip;
	private int shop_id;
	private String nameStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_adddmerchantsuccess);
		Intent intent = getIntent();
		// Falls back to 0 when no id was passed; that 0 is then forwarded to the detail screen.
		shop_id = intent.getIntExtra("shop_id", 0);
		nameStr = intent.getStringExtra("name");
		init();
	}

	/** 页面初始化 */
	public void init() {
		name = (TextView) findViewById(R.id.succ_name);
		name.setText(nameStr);
		yes = (Button) findViewById(R.id.yes);
		yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AddMerchantSuccessActivity.this, MerchantInfoActivity.class);
				intent.putExtra("shop_id", shop_id);
				startActivity(intent);
				// Closing here keeps Back from returning to this confirmation.
				finish();
			}
		});
	}

}

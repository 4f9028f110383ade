/*
 * Shows the name of the merchant passed in the "merchant" extra. Tapping Yes opens
 * MerchantInfoActivity with that same merchant and closes this screen.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

public class SuccessActivity extends MBaseActivity {
	private TextView name,tip;
	private Button yes;
	private MerchantBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activit_addsucc);
		// The caller must supply a "merchant" extra; without it bean is null and init fails at
		// getCnName.
		bean = (MerchantBean) this.getIntent().getSerializableExtra("merchant");
		init();
		super.onCreate(savedInstanceState);
	}
	
	public void init()
	{
		name=(TextView)findViewById(R.id.succ_name);
		name.setText(bean.getCnName());
		yes=(Button)findViewById(R.id.yes);
		yes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(SuccessActivity.this,MerchantInfoActivity.class);
				intent.putExtra("merchant", bean);
				startActivity(intent);
				finish();
			}
			
		});
	
	}
}

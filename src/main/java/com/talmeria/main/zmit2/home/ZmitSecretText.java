package com.talmeria.main.zmit2.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

/**
 * Text screen for the terms of use, opened from the registration screens. Extras: "titleinfo"
 * (String, the title bar text) and "falg" (int; 2 = terms of use, the only text there is, so it
 * is not read).
 */
public class ZmitSecretText extends MBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_regist_text_layout);
		setNeedBackGesture(true);
		String title = getIntent().getStringExtra("titleinfo");
		if (title != null && title.length() > 0) {
			((TextView) findViewById(R.id.title_tips)).setText(title);
		}
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}
}

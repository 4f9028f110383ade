/*
 * Sets the main layout, then hands this activity to the TitleManager singleton through init before
 * asking it for the main title.
 */
package com.talmeria.main.zmit2.yimin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talmeria.main.zmit2.manager.TitleManager;
import com.talmeria.mainChina.R;

public class YiminActivity extends FragmentActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zmit_activity_main);
		init();
	}

	private void init() {
		TitleManager.getInstance().init(YiminActivity.this);
		TitleManager.getInstance().showMainTitle();
	}

}

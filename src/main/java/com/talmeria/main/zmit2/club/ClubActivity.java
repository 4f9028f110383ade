/*
 * Shows a screen whose whole content is one TextView built in code with a fixed label, with no
 * layout resource.
 */
package com.talmeria.main.zmit2.club;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

public class ClubActivity extends  FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text =new TextView(this);
		text.setText("俱乐部");
		setContentView(text);
	}
}

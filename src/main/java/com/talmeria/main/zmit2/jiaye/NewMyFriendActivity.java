/*
 * Shows a friend screen whose content area swaps between two fragments. ZmitMyBlackNameFragment
 * appears at start and from the "all" button, and ZmitMyFriendFragment from the "hot" button. Each
 * tap creates a fresh fragment and replaces whatever sits in friend_linear. Touch listeners
 * restyle the title bar and button text on press and release.
 */
package com.talmeria.main.zmit2.jiaye;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmeria.mainChina.R;

public class NewMyFriendActivity extends FragmentActivity {
	
	private ImageView cancel;
	private Button hot, all;
	private LinearLayout city_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		ZmitMyBlackNameFragment friend = new ZmitMyBlackNameFragment();
		openFragment(friend);
		init();
	}

	public void init() {
		cancel = (ImageView) findViewById(R.id.city_cancel);
		hot = (Button) findViewById(R.id.hot);
		all = (Button) findViewById(R.id.all);
		city_title = (LinearLayout) findViewById(R.id.city_title);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		hot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ZmitMyFriendFragment friend = new ZmitMyFriendFragment();
				openFragment(friend);
			}
		});
		all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ZmitMyBlackNameFragment friend = new ZmitMyBlackNameFragment();
				openFragment(friend);
			}
		});
		setListener();
	}
	
	private void setListener() {
		hot.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {
            	// Down and up set the same background and text colour. Up also sets the other
            	// button's text back to #0072bb.
            	if(event.getAction()==MotionEvent.ACTION_DOWN){
            		city_title.setBackgroundResource(R.drawable.friend1);
            		hot.setTextColor(Color.WHITE);
            	}else if(event.getAction()==MotionEvent.ACTION_UP){
            		city_title.setBackgroundResource(R.drawable.friend1);
            		hot.setTextColor(Color.WHITE);
            		all.setTextColor(Color.parseColor("#0072bb"));
            	}
                // Returning false leaves the event unconsumed, so the button's click listener
                // still opens its fragment.
                return false;
            }  
        }); 
        
        all.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {
            	if(event.getAction()==MotionEvent.ACTION_DOWN){
            		city_title.setBackgroundResource(R.drawable.friend2);
            		all.setTextColor(Color.WHITE);
            	}else if(event.getAction()==MotionEvent.ACTION_UP){
            		city_title.setBackgroundResource(R.drawable.friend2);
            		all.setTextColor(Color.WHITE);
            		hot.setTextColor(Color.parseColor("#0072bb"));
            	}
                return false;
            } 
        });  
	}
	
	/**
	 * Replace removes the previous fragment, and nothing goes on the back stack, so Back closes
	 * the activity rather than restoring it.
	 */
	public void openFragment(Fragment k) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.friend_linear, k).commit();
	}
}

/*
 * Shows a static contact page with a custom title bar and routes taps from its back button and
 * navigation entries to other screens. onCreate sets the layout and gives the back button touch
 * feedback by swapping the backgrounds of the button and two image views beside it. myClick
 * receives each click and hands the view to a set of helpers, and each helper starts its section
 * screen only when the id matches one of its own cases. onResume and onPause report the page to
 * the analytics agent as a matched pair.
 */
package com.talmeria.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.club.ClubIndex;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.news.NewsIndex;
import com.talmeria.yimin.YiminMain;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;

public class ContactUs extends MBaseActivity
{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because the window's features are
		// fixed once content has been added and the platform throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.contact_us);
		TextView title=(TextView) findViewById(R.id.titleContent);
     	title.setText("联系我们");
     	final Button backButton=(Button)findViewById(R.id.btnBack); 
     	backButton.setText("首页");
     	
     	// On press and release the button and both side images swap to the selected or normal
     	// drawables. Returning false leaves the event unconsumed, so normal click handling still
     	// runs.
     	backButton.setOnTouchListener(new View.OnTouchListener() {
     		public boolean onTouch(View v, MotionEvent event) {
     			
     			ImageView img1=(ImageView)findViewById(R.id.btnBackOne);
     			ImageView img3=(ImageView)findViewById(R.id.btnBackThree);
     			if(event.getAction()==MotionEvent.ACTION_DOWN){
     				img1.setBackgroundResource(R.drawable.back_btn_normal_select);
     				img3.setBackgroundResource(R.drawable.back_btn_bom_select);
     	    		backButton.setBackgroundResource(R.drawable.back_btn_title_select);
		       	}else if(event.getAction()==MotionEvent.ACTION_UP){
					
					img1.setBackgroundResource(R.drawable.back_btn_normal);
					img3.setBackgroundResource(R.drawable.back_btn_bom);
					backButton.setBackgroundResource(R.drawable.back_btn_title);
				}
     			return false;
     		};
     	});
   }
	/**
	 * Every helper switches on the clicked view's id and ignores ids it does not list, and
	 * resource ids are distinct, so calling all of them in turn acts on at most one target. A tap
	 * on btnBack closes this screen and then passes through the helpers without a match.
	 */
	public void myClick(View view) throws JSONException, ParseException, IOException
	{
		switch(view.getId())
		{
			case R.id.btnBack:
			{
				finish();
			}break;
		}
		
		toForum(view);
		toDiscuss(view);
		toNews(view);
		toYimin(view);
		toMain(view);
		toClub(view);
	}
	
	private void toMain(View view) {
		switch (view.getId()) {
		
		case R.id.main_space:
		case R.id.index: {
			Intent intent = new Intent();
			intent.setClass(this, MainIndex.class);
			// FLAG_ACTIVITY_CLEAR_TOP clears every activity above an existing MainIndex in the
			// task, so the back stack does not grow with each hop between sections.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);

		}break;
		}
	}
	private void toYimin(View view) {
		switch (view.getId()) {
		
		case R.id.yimin_space:
		case R.id.immigrant: {
			Intent intent = new Intent();
			intent.setClass(this, YiminMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}break;
	}
}

	private void toClub(View view) {
		switch (view.getId()) {
		case R.id.club: {
			Intent intent = new Intent();
			intent.setClass(this, ClubIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}break;
		// club_space opens the same screen as club. Setting the flag before the class makes no
		// difference to the resulting intent.
		case R.id.club_space: {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, ClubIndex.class);
			this.startActivity(intent);
		}break;
		}
	}
	private void toNews(View view) {
		switch (view.getId()) {
		case R.id.news_space:
		{
			Intent intent = new Intent();
			intent.setClass(this, NewsIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}break;
		case R.id.news: {
			Intent intent = new Intent();
			intent.setClass(this, NewsIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		} break;
		}
	}
	private void toDiscuss(View view) {
		switch (view.getId()) {
		case R.id.discuss: {
			Intent intent = new Intent();
			intent.setClass(this, DiscussIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		} break;
		case R.id.discuss_space: {
			Intent intent = new Intent();
			intent.setClass(this, DiscussIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		} break;
		}

	}
	private void toForum(View view) {
		switch (view.getId()) {
		case R.id.forum_space:
		{
			Intent intent = new Intent();
			intent.setClass(this, ForumIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}
			break;
		case R.id.forum: {
			Intent intent = new Intent();
			intent.setClass(this, ForumIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		} break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// These analytics calls must stay paired with the ones in onPause so that time on this
		// page is counted.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
}

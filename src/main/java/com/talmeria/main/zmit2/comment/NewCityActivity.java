/*
 * Runs a two-page city picker: a pager shows HotFragment at index 0 and AllFragment at index 1.
 * Two header buttons and the title bar's background and text colours mark the selected page.
 * Touching a button moves the pager, and a swipe restyles the header through the page-change
 * listener, so both paths keep the header in step. The selected index is kept in flag.
 * onSaveInstanceState stores the pager's current item under "flag", and initView reads it back to
 * restore both the header and the page. Cancel just finishes the screen.
 */
package com.talmeria.main.zmit2.comment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talmeria.main.zmit2.view.ControlScrollViewPager;
import com.talmeria.mainChina.R;

import java.util.ArrayList;

public class NewCityActivity extends FragmentActivity {

	private ControlScrollViewPager viewPager;
	private Button all,hot,cancel;
	/**
	 * Pages in index order; the adapter serves these exact instances, so the position numbers used
	 * by the listeners below map straight onto this list.
	 */
	private ArrayList<Fragment> list = new ArrayList<Fragment>();
	private LinearLayout city_title;
	/**
	 * Selected page index, 0 or 1, written by swipes, button touches and state restore.
	 */
	private int flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcity);
		initView(savedInstanceState);
	}
	
	private void initView(Bundle savedInstanceState){

		viewPager = (ControlScrollViewPager)findViewById(R.id.view_pager);
		viewPager.setScrollable(true);
		list.add(new HotFragment());
		list.add(new AllFragment());
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// The listener reads city_title, hot and all, which are only looked up a few lines further
		// down, so it relies on no page selection being reported before those assignments run.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				flag = position;
				if(position == 0){
					city_title.setBackgroundResource(R.drawable.city_select1);
					hot.setTextColor(Color.WHITE);
					all.setTextColor(Color.RED);
				}else if(position == 1){
					city_title.setBackgroundResource(R.drawable.city_select2);
					all.setTextColor(Color.WHITE);
					hot.setTextColor(Color.RED);
				}
			}
		});
		city_title = (LinearLayout)findViewById(R.id.city_title);
		
		cancel = (Button)findViewById(R.id.city_cancel);
		hot = (Button)findViewById(R.id.hot);
		all = (Button)findViewById(R.id.all);
		setListener();
		
        // After recreation the saved index is re-applied to both the header styling and the pager;
        // a value other than 0 or 1 leaves the header untouched.
        if(savedInstanceState != null){
        	flag = savedInstanceState.getInt("flag");
        	if(flag == 0){
    			city_title.setBackgroundResource(R.drawable.city_select1);
    			hot.setTextColor(Color.WHITE);
    			all.setTextColor(Color.RED);
    			viewPager.setCurrentItem(0);
    		}else if(flag == 1){
    			city_title.setBackgroundResource(R.drawable.city_select2);
    			all.setTextColor(Color.WHITE);
    			hot.setTextColor(Color.RED);
    			viewPager.setCurrentItem(1);
    		}
            viewPager.setCurrentItem(flag);
        }
	
	}
	
	private void setListener(){
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		// Only ACTION_DOWN moves the pager, while ACTION_UP just re-applies this button's own
		// styling; flag is set on every event, including move and cancel.
		hot.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					city_title.setBackgroundResource(R.drawable.city_select1);
					hot.setTextColor(Color.WHITE);
					all.setTextColor(Color.RED);
					viewPager.setCurrentItem(0);
				}else if(event.getAction() ==  MotionEvent.ACTION_UP){
					city_title.setBackgroundResource(R.drawable.city_select1);
					hot.setTextColor(Color.WHITE);
				}
				
				flag = 0;
				// Returning false leaves the event unconsumed, so the button's normal press and
				// click handling still runs.
				return false;
			}
		});
		
		all.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					city_title.setBackgroundResource(R.drawable.city_select2);
					all.setTextColor(Color.WHITE);
					hot.setTextColor(Color.RED);
					viewPager.setCurrentItem(1);
				}else if(event.getAction() ==  MotionEvent.ACTION_UP){
					city_title.setBackgroundResource(R.drawable.city_select2);
					all.setTextColor(Color.WHITE);
				}
				
				flag = 1;
				return false;
			}
		});
	}
	
	class ViewPagerAdapter extends FragmentPagerAdapter{

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		/**
		 * Left empty, so pages scrolled out of the offscreen range are never detached from the
		 * container.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pager's own current item rather than flag, so a swipe that was never mirrored
		// into flag is still restored correctly.
		outState.putInt("flag", viewPager.getCurrentItem());
	}
	
}

/*
 * Runs the main comment screen: a four-page pager (RecommendFragment 0, NearbyFragment 1,
 * SearchFragment 2, SortFragment 3) sits under four header buttons whose colours mark the selected
 * page, and an address bar shows the current city and opens CitySearchActivity. onCreate reads the
 * "city" preferences, opens NewCityActivity once on first run and copies the stored city names
 * into StaticString, which onResume then displays. A separate set of helpers (setSelect,
 * hideFragment, replace) swaps fragments inside the comment_index container, independently of the
 * pager's list. The back key needs two presses within 2000 ms to quit.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.zmit2.view.ControlScrollViewPager;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

public class NewCommentActivity extends FragmentActivity implements OnClickListener{
	
	private String tag = "comment";
	private ControlScrollViewPager viewPager;
	private RelativeLayout address;
	private TextView address_tv;
	private Button tuijian,fujin,sousuo,paihang;
	private Context mContext;
	private ArrayList<Fragment> list = new ArrayList<Fragment>();
	private LinearLayout background;
	/**
	 * These four are created lazily by setSelect and added to comment_index; they are separate
	 * instances from the ones the pager holds in list.
	 */
	SearchFragment searchFragment;
	RecommendFragment tuijianFragment;
	NearbyFragment fujinFragment;
	SortFragment paihangFragment;

	/**
	 * Time of the last back press that showed the exit prompt; starting at 0 makes the very first
	 * press always show the prompt.
	 */
	private long exitTime = 0;
	private long startTime; // 开启时间，判断是否该刷新
	private SharedPreferences share;
	private boolean isFirst;
	private SharedPreferences.Editor edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcomment);
		initView(savedInstanceState);
		startTime = System.currentTimeMillis();
		mContext = this;
		// The "city" preferences hold the first-run marker and the chosen city.
		share = getSharedPreferences("city", Context.MODE_PRIVATE);
		edit = share.edit();
		isFirst = share.getBoolean("isFirstLogin", true);
		// The marker is cleared right after the picker is launched, so the picker opens on first
		// run only, even if the user cancels it.
		if (isFirst) {
			Intent intent = new Intent(NewCommentActivity.this,NewCityActivity.class);
			startActivity(intent);
			edit.putBoolean("isFirstLogin", false);
			edit.commit();
		}
		// startActivity does not wait for the picker, so these reads use whatever is already
		// stored, falling back to the default pair on a fresh install.
		StaticString.CITY =share.getString("cityName", "北京");
		StaticString.ENNAME = share.getString("cityEnName", "Beijing");
	}
	
	public void initView(Bundle savedInstanceState){
		address =(RelativeLayout)findViewById(R.id.comment_address);
		address.setOnClickListener(this);
		address_tv =(TextView)findViewById(R.id.address);
		tuijian = (Button)findViewById(R.id.tuijian);
		fujin = (Button)findViewById(R.id.fujin);
		sousuo = (Button)findViewById(R.id.sousuo);
		paihang = (Button)findViewById(R.id.paihang);
		
		viewPager = (ControlScrollViewPager)findViewById(R.id.view_pager);
		// Assumes the pager's parent in the layout is a LinearLayout; setActivityBack colours this
		// parent.
		background = (LinearLayout)viewPager.getParent();
		list.add(new RecommendFragment());
		list.add(new NearbyFragment());
		list.add(new SearchFragment());
		list.add(new SortFragment());
		
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		setListener();
		if(savedInstanceState != null){
	        flag = savedInstanceState.getInt("flag");
	        // Each case repeats the styling of the matching touch listener: the selected button
	        // gets a white background and main_color text, and the others get main_color
	        // backgrounds and white text, except the outer buttons tuijian and paihang, which use
	        // their edge drawables when not selected.
	        switch (flag) {
			case 0:
				tuijian.setBackgroundColor(Color.WHITE);
				tuijian.setTextColor(getResources().getColor(R.color.main_color));
				fujin.setBackgroundColor(getResources().getColor(R.color.main_color));
				fujin.setTextColor(Color.WHITE);
				sousuo.setBackgroundColor(getResources().getColor(R.color.main_color));
				sousuo.setTextColor(Color.WHITE);
				paihang.setBackgroundResource(R.drawable.dianping_titleright);
				paihang.setTextColor(Color.WHITE);
				viewPager.setCurrentItem(0);
				break;
			case 1:
				fujin.setBackgroundColor(Color.WHITE);
				fujin.setTextColor(getResources().getColor(R.color.main_color));
				tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
				tuijian.setTextColor(Color.WHITE);
				sousuo.setBackgroundColor(getResources().getColor(R.color.main_color));
				sousuo.setTextColor(Color.WHITE);
				paihang.setBackgroundResource(R.drawable.dianping_titleright);
				paihang.setTextColor(Color.WHITE);
				viewPager.setCurrentItem(1);
				break;
			case 2:
				sousuo.setBackgroundColor(Color.WHITE);
				sousuo.setTextColor(getResources().getColor(R.color.main_color));
				tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
				tuijian.setTextColor(Color.WHITE);
				fujin.setBackgroundColor(getResources().getColor(R.color.main_color));
				fujin.setTextColor(Color.WHITE);
				paihang.setBackgroundResource(R.drawable.dianping_titleright);
				paihang.setTextColor(Color.WHITE);
				viewPager.setCurrentItem(2);
				break;
			case 3:
				paihang.setBackgroundColor(Color.WHITE);
				paihang.setTextColor(getResources().getColor(R.color.main_color));
				tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
				tuijian.setTextColor(Color.WHITE);
				fujin.setBackgroundColor(getResources().getColor(R.color.main_color));
				fujin.setTextColor(Color.WHITE);
				sousuo.setBackgroundColor(getResources().getColor(R.color.main_color));
				sousuo.setTextColor(Color.WHITE);
				viewPager.setCurrentItem(3);
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Selected pager index, 0 to 3; set by the touch listeners and by state restore.
	 */
	private int flag = 0;
	
	private void setListener(){

		// Both ACTION_DOWN and ACTION_UP apply the full header styling, but only ACTION_DOWN
		// changes the page; returning false keeps the button's normal touch handling.
		tuijian.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tuijian.setBackgroundColor(Color.WHITE);
					tuijian.setTextColor(getResources().getColor(R.color.main_color));
					fujin.setBackgroundColor(getResources().getColor(R.color.main_color));
					fujin.setTextColor(Color.WHITE);
					sousuo.setBackgroundColor(getResources().getColor(R.color.main_color));
					sousuo.setTextColor(Color.WHITE);
					paihang.setBackgroundResource(R.drawable.dianping_titleright);
					paihang.setTextColor(Color.WHITE);
					viewPager.setCurrentItem(0);
				}else if(event.getAction() ==  MotionEvent.ACTION_UP){
					tuijian.setBackgroundColor(Color.WHITE);
					tuijian.setTextColor(getResources().getColor(R.color.main_color));
					fujin.setBackgroundColor(getResources().getColor(R.color.main_color));
					fujin.setTextColor(Color.WHITE);
					sousuo.setBackgroundColor(getResources().getColor(R.color.main_color));
					sousuo.setTextColor(Color.WHITE);
					paihang.setBackgroundResource(R.drawable.dianping_titleright);
					paihang.setTextColor(Color.WHITE);
				}
				
				flag = 0;
				return false;
			}
		});
		
		fujin.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					fujin.setBackgroundColor(Color.WHITE);
					fujin.setTextColor(getResources().getColor(R.color.main_color));
					tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
					tuijian.setTextColor(Color.WHITE);
					sousuo.setBackgroundColor(getResources().getColor(R.color.main_color));
					sousuo.setTextColor(Color.WHITE);
					paihang.setBackgroundResource(R.drawable.dianping_titleright);
					paihang.setTextColor(Color.WHITE);
					viewPager.setCurrentItem(1);
				}else if(event.getAction() ==  MotionEvent.ACTION_UP){
					fujin.setBackgroundColor(Color.WHITE);
					fujin.setTextColor(getResources().getColor(R.color.main_color));
					tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
					tuijian.setTextColor(Color.WHITE);
					sousuo.setBackgroundColor(getResources().getColor(R.color.main_color));
					sousuo.setTextColor(Color.WHITE);
					paihang.setBackgroundResource(R.drawable.dianping_titleright);
					paihang.setTextColor(Color.WHITE);
				}
				
				flag = 1;
				return false;
			}
		});
		
		sousuo.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					sousuo.setBackgroundColor(Color.WHITE);
					sousuo.setTextColor(getResources().getColor(R.color.main_color));
					tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
					tuijian.setTextColor(Color.WHITE);
					fujin.setBackgroundColor(getResources().getColor(R.color.main_color));
					fujin.setTextColor(Color.WHITE);
					paihang.setBackgroundResource(R.drawable.dianping_titleright);
					paihang.setTextColor(Color.WHITE);
					viewPager.setCurrentItem(2);
				}else if(event.getAction() ==  MotionEvent.ACTION_UP){
					sousuo.setBackgroundColor(Color.WHITE);
					sousuo.setTextColor(getResources().getColor(R.color.main_color));
					tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
					tuijian.setTextColor(Color.WHITE);
					fujin.setBackgroundColor(getResources().getColor(R.color.main_color));
					fujin.setTextColor(Color.WHITE);
					paihang.setBackgroundResource(R.drawable.dianping_titleright);
					paihang.setTextColor(Color.WHITE);
				}
				
				flag = 2;
				return false;
			}
		});
		
		paihang.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					paihang.setBackgroundColor(Color.WHITE);
					paihang.setTextColor(getResources().getColor(R.color.main_color));
					tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
					tuijian.setTextColor(Color.WHITE);
					fujin.setBackgroundColor(getResources().getColor(R.color.main_color));
					fujin.setTextColor(Color.WHITE);
					sousuo.setBackgroundColor(getResources().getColor(R.color.main_color));
					sousuo.setTextColor(Color.WHITE);
					viewPager.setCurrentItem(3);
				}else if(event.getAction() ==  MotionEvent.ACTION_UP){
					paihang.setBackgroundColor(Color.WHITE);
					paihang.setTextColor(getResources().getColor(R.color.main_color));
					tuijian.setBackgroundResource(R.drawable.dianping_titleleft);
					tuijian.setTextColor(Color.WHITE);
					fujin.setBackgroundColor(getResources().getColor(R.color.main_color));
					fujin.setTextColor(Color.WHITE);
					sousuo.setBackgroundColor(getResources().getColor(R.color.main_color));
					sousuo.setTextColor(Color.WHITE);
				}
				
				flag = 3;
				return false;
			}
		});
	}
	
	/**
	 * Serves the prebuilt fragments from list by position, so getCount is 4 and position n is list
	 * entry n.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter{

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		/**
		 * A no-op, so pages that leave the offscreen range stay attached to the container.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			return obj;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Only the address bar registers this activity as its click listener, so this is the one
		// case that does anything.
		case R.id.comment_address:
			Intent intent = new Intent(this,CitySearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
	
		// StaticString.CITY must be non-null here; an empty name shows a fixed fallback label
		// instead. Because onCreate fills CITY before the first onResume, the stored city appears
		// on first display.
		if(!StaticString.CITY.equals("")){
			address_tv.setText(StaticString.CITY);
		}else{
			address_tv.setText("城市");
		}
		super.onResume();
	}
	
    /**
     * Hides whichever of the four lazily created fragments exist, skipping any still null, so
     * setSelect can then show exactly one.
     */
    public void hideFragment(FragmentTransaction transaction) {
        if (tuijianFragment != null) {
            transaction.hide(tuijianFragment);
        }
        if (fujinFragment != null) {
           transaction.hide(fujinFragment);
        }
		if (searchFragment != null) {
			transaction.hide(searchFragment);
		}
        if (paihangFragment != null) {
            transaction.hide(paihangFragment);
        }
    }
	/**
	 * Takes a 1-based selector (1 recommend, 2 nearby, 3 search, 4 sort), unlike the 0-based pager
	 * indices; any other value only hides the existing fragments before committing.
	 */
	public void setSelect(int i) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		hideFragment(transaction);
		long nowTime = System.currentTimeMillis();
		switch (i) {
		case 1:
			if (tuijianFragment == null) {
				
				tuijianFragment = new RecommendFragment();
				transaction.add(R.id.comment_index, tuijianFragment);
			} else {
				transaction.show(tuijianFragment);
			}
			// 1800000 ms is 30 minutes measured from onCreate. For example, a selection 31 minutes
			// in gives 1860000 > 1800000 and triggers a refresh. startTime is not updated again in
			// this class, so every later selection of this page refreshes too.
			if (nowTime - startTime > 1800000) {
				tuijianFragment.onRefresh();
				Log.e("CommentActivity","tuijian refresh");
			}
			break;
		case 2:
			if (fujinFragment == null) {
				fujinFragment = new NearbyFragment();
				transaction.add(R.id.comment_index, fujinFragment);
			} else {
				transaction.show(fujinFragment);
			}
			if (nowTime - startTime > 1800000) {
				fujinFragment.reFresh();
				Log.e("CommentActivity","fujin refresh");
			}
			break;
		case 3:
			if (searchFragment == null) {
				searchFragment = new SearchFragment();
				transaction.add(R.id.comment_index, searchFragment);
			} else {
				transaction.show(searchFragment);
			}
			break;
		case 4:
			if (paihangFragment == null) {
				paihangFragment = new SortFragment();
				transaction.add(R.id.comment_index, paihangFragment);
			} else {
				transaction.show(paihangFragment);
			}
			break;
		}
		transaction.commit();

	}

	/**
	 * Takes a colour resource id, not an ARGB value, and resolves it before applying it to the
	 * pager's parent layout.
	 */
	public void setActivityBack(int color) {
		background.setBackgroundColor(getResources().getColor(color));
	}

	/**
	 * Puts the fragment in comment_index in place of whatever is there and records the change on
	 * the back stack, so popping the stack restores the previous contents.
	 */
	public void replace(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.comment_index, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rs = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// a second back press within 2000 ms exits
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				// For example, a first press at 10000 ms records exitTime = 10000, and a second
				// press at 11500 ms gives 1500, which is not over 2000, so the else branch exits.
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process after finishing the screen, not just this activity.
				System.exit(0);
			}
			// Every back key-down is reported as handled, so the default back behaviour never runs
			// for it here.
			rs = true;
		} else {
			rs = super.onKeyDown(keyCode, event);
		}
		return rs;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the pager's current item, not flag, so initView restores the page the user was
		// actually on.
		outState.putInt("flag", viewPager.getCurrentItem());
	}

}

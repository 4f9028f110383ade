/*
 * Splash screen that goes full screen, stores the display metrics in StaticString, and then moves
 * to HomeIndexActivity. On the first launch in this process it plays a three-second fade-in before
 * moving on and meanwhile asks AMap for a network location. onLocationChanged writes the
 * coordinates and the resolved address into StaticString. On later launches it skips straight to
 * the home screen, and onPause tears down the location manager if one was created.
 */
package com.talmeria.main;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.MyLocation;
import com.talmeria.model.StaticString;

public class AppStart extends MBaseActivity implements AMapLocationListener {
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private MyLocation location;
	String addressStr;
	private LocationManager lm;
	private AMapLocation aMapLocation;
	private LocationManagerProxy aMapLocManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, which comes a few lines
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		View view = View.inflate(this, R.layout.start, null);
		setContentView(view);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕分辩率
		StaticString.dmWidth = dm.widthPixels;
		StaticString.dmHeight = dm.heightPixels;
		StaticString.density = dm.density;
		StaticString.SCREEN_WIDTH = dm.widthPixels;

		// isfirst is static in AppApplication and only set by redirectTo, so it resets only when
		// the process is recreated; until then, neither the animation nor the location request
		// runs.
		if (AppApplication.isfirst == 1) {
			redirectTo();
			return;
		}
		// Fades in from alpha 0.3 to 1.0 over 3000 ms; the end listener then calls redirectTo.
		AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
		fadeIn.setDuration(3000);
		view.startAnimation(fadeIn);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				redirectTo();
			}
		});

		// Uses only the network provider with GPS turned off, asking for updates every 60 * 1000 =
		// 60000 ms or after a minimum distance of 100.
		aMapLocManager = LocationManagerProxy.getInstance(AppStart.this);
		aMapLocManager.setGpsEnable(false);
		aMapLocManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 60 * 1000, 100, this);
	

	}

	private void redirectTo() {
		// Set before leaving, so the next time this splash is created in the same process it
		// redirects at once.
		AppApplication.isfirst = 1;
		Intent i = new Intent(this, HomeIndexActivity.class);
		startActivity(i);
		// Finishing removes the splash from the back stack, so pressing back from the home screen
		// does not return to it.
		finish();

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);

		// The manager is null on the early-redirect path. Setting it to null afterwards means a
		// later onPause does not destroy it a second time.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	/**
	 * 高德定位实现
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {

		// 定位成功
		if (location != null) {
			// On a fix, the coordinates are stored globally and passed to StaticString.getAddress
			// to resolve the address.
			StaticString.lat = location.getLatitude();
			StaticString.lng = location.getLongitude();
			StaticString.getAddress(this, StaticString.lat, StaticString.lng);

		} else {
			// With no location, the coordinates go back to 0.0 and the city text is set to a
			// failure message.
			StaticString.lat = 0.0;
			StaticString.lng = 0.0;
			StaticString.LocationCITY = "定位失败";
			
		}

		Log.e("msg", "启动定位服务+lat" + StaticString.lat);
		Log.e("msg", "启动定位服务+lng" + StaticString.lng);
		Log.e("msg", "启动定位服务+locationCity" + StaticString.LocationCITY);
	

	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	
}

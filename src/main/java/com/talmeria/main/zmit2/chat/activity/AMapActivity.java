/*
 * Shows one draggable marker at the coordinates passed in the intent and, unless the intent's type
 * is "scan", lets the user send those coordinates and the address back to the caller as the
 * activity result. onCreate must call mapView.onCreate before init, because init takes the AMap
 * from the view, registers this activity as map-loaded and marker-click listener, and adds the
 * marker. Once the map loads, the camera centres on the marker at zoom 17. A tap on the marker
 * replays a bounce from 60 pixels above and toasts the address. The lifecycle overrides pass each
 * event on to the MapView.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

public class AMapActivity extends MBaseActivity implements
		AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {
	private AMap aMap;
	private MapView mapView;
	private Marker MyMarker;
	/**
	 * Holds the position read from this instance's intent.
	 */
	private LatLng markerPosition = null;
	private MarkerOptions markerOption;
	/**
	 * Read once in init, defaulting to 0.0 when the extra is absent; used for the result, the
	 * marker snippet and the bounce target.
	 */
	double latitude;
	double longitude;
	String location;

	private Button send;

	private RelativeLayout ivback;

	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("msg", "ditumapview--->oncreate");
		setContentView(R.layout.amap_activity);
		mapView = (MapView) findViewById(R.id.liaotianmap);// 获取地图控件引用
		mapView.onCreate(savedInstanceState);
		Log.e("msg", "ditumapview--->" + mapView.toString());
		send = (Button) findViewById(R.id.send);
		// init must run before the visibility check because it sets type; a missing type is not
		// "scan", so the button shows.
		init();
		// 查看模式下隐藏发送按钮
		if ("scan".equals(type)) {
			send.setVisibility(View.GONE);
		} else {
			send.setVisibility(View.VISIBLE);
		}
		// send
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("ditu", "send has been clicked");
				// The extras echo the values read in init; dragging the marker does not change
				// these fields.
				Intent result = new Intent();
				result.putExtra("latitude", latitude);
				result.putExtra("longitude", longitude);
				result.putExtra("address", location);
				setResult(Activity.RESULT_OK, result);
				
				finish();
			}

		});

	}

	private void init() {
		Intent data = getIntent();
		latitude = data.getDoubleExtra("latitude", 0.0d);
		longitude = data.getDoubleExtra("longitude", 0.0d);
		location = data.getStringExtra("location");
		type = data.getStringExtra("type");
		markerPosition = new LatLng(latitude, longitude);
		Log.e("msg", "amap == null == before --->" + (aMap == null));
		// The null check keeps listener registration and marker creation to a single run per
		// instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		Log.e("msg", "amap == null --->" + (aMap == null));

		ivback = (RelativeLayout) findViewById(R.id.back);
		ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		addMarkersToMap();
	}

	@Override
	protected void onResume() {
		Log.e("msg", "ditumapview--->onresume");
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	// marker
	private void addMarkersToMap() {
		markerOption = new MarkerOptions();
		markerOption.position(markerPosition);
		// 设置Marker点标题和说明
		markerOption.title("我的位置")
				.snippet("我的位置：" + latitude + ", " + longitude);
		// 设置Marker点透视效果
		markerOption.perspective(true);
		// 设置Marker点可拖拽
		markerOption.draggable(true);
		// 设置Marker点图标
		markerOption
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_geo));
		// 根据设置的参数，在地图上添加一个Marker点

		MyMarker = aMap.addMarker(markerOption);

	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		/**
		 * 点击自定义位置后的响应事件
		 */
		if (marker.equals(MyMarker)) {
			if (aMap != null) {
				jumpPoint(marker);
			}
		}
		// The toast shows for any marker tapped, and returning false leaves the click unconsumed
		// so the map's default marker handling still runs.
		Toast.makeText(AMapActivity.this, location, Toast.LENGTH_LONG).show();
		return false;

	}

	/**
	 * 标记点动画
	 */
	public void jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();

		Projection proj = aMap.getProjection();

		// The start point is 60 screen pixels above the intent position, converted back to
		// coordinates with the current projection, so the drop height is fixed in pixels at any
		// zoom.
		final Point startPoint = proj.toScreenLocation(markerPosition);
		startPoint.offset(0, -60);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);

		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Each frame maps elapsed time over 1500 ms to a bounced fraction t and blends
				// linearly: t = 0 puts the marker at startLatLng, t = 1 at the intent coordinates,
				// and t = 0.5 halfway between. Frames repeat every 16 ms until t reaches 1.0.
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed / 1500);
				double lng = t * longitude + (1 - t) * startLatLng.longitude;
				double lat = t * latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});

	}

	/**
	 * 地图加载完毕后的监听
	 */
	@Override
	public void onMapLoaded() {

		// The bounds move is replaced by the next call, which centres on the same point at zoom
		// 17.
		LatLngBounds bounds = new LatLngBounds.Builder().include(markerPosition)
				.build();
		// 设置所有maker显示在当前可视区域地图中
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		// 设置缩放的倍数
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, 17));

	}



}

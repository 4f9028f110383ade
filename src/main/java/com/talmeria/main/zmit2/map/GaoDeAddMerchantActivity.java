/*
 * Lets the user choose a merchant location on an AMap map view and fills the address field for it.
 * Forward lookups, for a typed or passed-in address, go through GeocodeSearch asynchronously and
 * arrive in onGeocodeSearched, which marks the first match. Reverse lookups, for a tapped or
 * located point, run on a worker thread through StaticString.getAddress and return through
 * handler. The point field holds the single current mark: mark() updates it and confirmation reads
 * it. mapView must receive each lifecycle call in step with the activity.
 */
package com.talmeria.main.zmit2.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

/**
 * Picks a new shop's address on the map: the address passed in "address" (or else where the
 * user is) is looked up and marked; a tap on the map moves the mark there and fills in its
 * address, 搜索 looks up a typed address, 定位 goes back to where the user is. 确定 keeps the
 * marked point in StaticString.merchantLat/merchantLng and returns the address as "address" with
 * result code 3.
 */
public class GaoDeAddMerchantActivity extends Activity implements View.OnClickListener,
		AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * The result code handed to setResult on confirm.
	 */
	private static final int RESULT_ADDRESS = 3;
	private static final int ADDRESS_FOUND = 1;
	/**
	 * The zoom level used for every camera move in mark.
	 */
	private static final float ZOOM = 16;

	private MapView mapView;
	private AMap aMap;
	private Marker marker;
	/**
	 * The last marked point, or null until mark first runs.
	 */
	private LatLng point;
	private EditText addressEt;
	private TextView tipTv;
	private GeocodeSearch geocodeSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gaodeadd);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView gets the saved state before its map is fetched and used.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMapClickListener(this);
		addressEt = (EditText) findViewById(R.id.et_address);
		tipTv = (TextView) findViewById(R.id.tv_tip);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.location_pic).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		String address = getIntent().getStringExtra("address");
		if (address != null && address.trim().length() > 0) {
			addressEt.setText(address.trim());
			search(address.trim());
		} else {
			locate();
		}
	}

	private void search(String address) {
		tipTv.setText("正在查找地址…");
		// The query is scoped by StaticString.CITY, and the answer arrives in onGeocodeSearched.
		geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(address, StaticString.CITY));
	}

	/** Marks where the user is, and fills in its address. */
	private void locate() {
		// Both coordinates being exactly 0 is read as "no fix", so no mark is placed and the user
		// is told to tap the map.
		if (StaticString.lat == 0 && StaticString.lng == 0) {
			tipTv.setText("定位失败，请点击地图选择位置");
			return;
		}
		mark(new LatLng(StaticString.lat, StaticString.lng));
		findAddress(point);
	}

	private void mark(LatLng latLng) {
		point = latLng;
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
		if (marker == null) {
			marker = aMap.addMarker(new MarkerOptions().position(latLng).title("商户位置"));
		} else {
			marker.setPosition(latLng);
		}
		tipTv.setText(String.format("位置：%.5f, %.5f", latLng.latitude, latLng.longitude));
	}

	/** Looks up the address of a point (blocking, so on a worker thread). */
	private void findAddress(final LatLng latLng) {
		new Thread(new Runnable() {
			public void run() {
				String address;
				// getAddress writes its answer into the shared StaticString.allAddress. Clearing,
				// calling and reading it under one lock on StaticString.class keeps two concurrent
				// lookups from mixing their answers.
				synchronized (StaticString.class) {
					StaticString.allAddress = "";
					StaticString.getAddress(getApplicationContext(), latLng.latitude, latLng.longitude);
					address = StaticString.allAddress;
				}
				// The point travels with the answer, so the handler can tell whether the reply is
				// stale.
				handler.sendMessage(handler.obtainMessage(ADDRESS_FOUND, new Object[] { latLng, address }));
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ADDRESS_FOUND && !isFinishing()) {
				Object[] found = (Object[]) msg.obj;
				String address = (String) found[1];
				// This is a reference comparison, so the field is filled only if the reply's point
				// is the very object still marked. Example: tap A, then tap B before A's lookup
				// returns. A's reply then finds point == B and is dropped. A later search result
				// also replaces point, since mark gets a new LatLng.
				if (found[0] == point && address != null && address.length() > 0) {
					addressEt.setText(address);
				}
			}
		}
	};

	@Override
	public void onMapClick(LatLng latLng) {
		mark(latLng);
		findAddress(latLng);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// rCode 0 is treated as success, and only the first match is marked. No reverse lookup
		// follows, so the field keeps the typed text.
		if (rCode == 0 && result != null && !result.getGeocodeAddressList().isEmpty()) {
			LatLonPoint found = result.getGeocodeAddressList().get(0).getLatLonPoint();
			mark(new LatLng(found.getLatitude(), found.getLongitude()));
		} else {
			tipTv.setText("没有找到这个地址，请点击地图选择位置");
		}
	}

	/**
	 * Reverse lookups go through StaticString rather than geocodeSearch, so this callback has
	 * nothing to do.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_search:
			String typed = addressEt.getText().toString().trim();
			if (typed.length() == 0) {
				Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
			} else {
				search(typed);
			}
			break;
		case R.id.location_pic:
			locate();
			break;
		case R.id.btn_confirm:
			// The field text is what gets returned, not a looked-up address, so it can differ from
			// the marked point.
			String address = addressEt.getText().toString().trim();
			if (address.length() == 0) {
				Toast.makeText(this, "请输入地址或在地图上选择位置", Toast.LENGTH_SHORT).show();
				return;
			}
			// With no mark yet, merchantLat and merchantLng keep their earlier values.
			if (point != null) {
				StaticString.merchantLat = point.latitude;
				StaticString.merchantLng = point.longitude;
			}
			Intent data = new Intent();
			data.putExtra("address", address);
			setResult(RESULT_ADDRESS, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map is paused and destroyed before the activity's own calls, the reverse of the
		// order in onResume.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}

package com.talmeria.main.zmit2.chat.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

import java.util.Locale;

/**
 * Location screen for positions outside China, where the AMap map is not used: it shows the
 * address and coordinates and opens them in the device's map app. Without type "scan" it is the
 * picker of the chat's "send location" and returns latitude, longitude (double) and address with
 * RESULT_OK, like AMapActivity. The coordinates may come as doubles or as strings.
 */
public class MapV3Activity extends MBaseActivity {

	private static final String TAG = "MapV3Activity";

	private double latitude;
	private double longitude;
	private String location;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		latitude = readCoordinate(data, "latitude");
		longitude = readCoordinate(data, "longitude");
		location = data.getStringExtra("location");
		type = data.getStringExtra("type");
		setContentView(R.layout.mapv3);
		initView();
	}

	private static double readCoordinate(Intent data, String key) {
		Bundle extras = data.getExtras();
		Object value = extras == null ? null : extras.get(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				return Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				Log.e(TAG, "bad " + key + " " + value);
			}
		}
		return 0.0;
	}

	private String getCoordinateText() {
		return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button send = (Button) findViewById(R.id.send);
		if ("scan".equals(type)) {
			send.setVisibility(View.GONE);
		}
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("latitude", latitude);
				result.putExtra("longitude", longitude);
				result.putExtra("address", location == null || location.length() == 0
						? getCoordinateText() : location);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
		((TextView) findViewById(R.id.address)).setText(location == null || location.length() == 0
				? "未知地址" : location);
		((TextView) findViewById(R.id.tv_coordinate)).setText("纬度，经度：" + getCoordinateText());
		findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openInMapApp();
			}
		});
	}

	// Hands the point to whatever map app the device has, with the address as its label.
	private void openInMapApp() {
		String point = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
		String label = location == null || location.length() == 0 ? "位置" : location;
		Uri uri = Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(label) + ")");
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可以显示地图的应用", Toast.LENGTH_SHORT).show();
		}
	}
}

package com.talmeria.main.zmit2.chat.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.manager.MBaseActivity;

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
		setContentView(buildContent());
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

	private View buildContent() {
		int pad = SystemUtil.dip2px(12);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 标题栏
		LinearLayout title = new LinearLayout(this);
		title.setOrientation(LinearLayout.HORIZONTAL);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setPadding(pad, pad / 2, pad, pad / 2);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.addView(back);
		TextView titleText = new TextView(this);
		titleText.setText("位置信息");
		titleText.setTextColor(Color.BLACK);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setGravity(Gravity.CENTER);
		title.addView(titleText, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		if (!"scan".equals(type)) {
			Button send = new Button(this);
			send.setText("发送");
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
			title.addView(send);
		}
		root.addView(title);

		TextView address = new TextView(this);
		address.setPadding(pad, pad, pad, pad / 2);
		address.setTextColor(Color.BLACK);
		address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		address.setText(location == null || location.length() == 0 ? "未知地址" : location);
		root.addView(address);

		TextView coordinate = new TextView(this);
		coordinate.setPadding(pad, 0, pad, pad);
		coordinate.setTextColor(Color.GRAY);
		coordinate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		coordinate.setText("纬度，经度：" + getCoordinateText());
		root.addView(coordinate);

		Button open = new Button(this);
		open.setText("在地图中查看");
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openInMapApp();
			}
		});
		LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		openParams.setMargins(pad, 0, pad, 0);
		root.addView(open, openParams);
		return root;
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

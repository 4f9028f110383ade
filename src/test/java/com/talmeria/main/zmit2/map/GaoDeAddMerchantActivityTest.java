/*
 * Drives the merchant map picker under Robolectric. The test seeds the current position in
 * StaticString and builds the picker. It then taps the map's top edge at its horizontal centre,
 * types an address and confirms. Finally it checks the result and the point written back into
 * StaticString.
 */
package com.talmeria.main.zmit2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The new shop's map picker: a tap on the map marks the shop there; 确定 returns the address and keeps the point. */
@RunWith(RobolectricTestRunner.class)
public class GaoDeAddMerchantActivityTest {

	/**
	 * Sends a down and an up event at the same point and time, which together form a tap; x and y
	 * are in the view's own pixels.
	 */
	static void tap(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void tappedPointAndTypedAddressAreReturned() {
		StaticString.lat = 39.9140;
		StaticString.lng = 116.4110;
		// Zeroed so that the checks at the end can only pass if confirming wrote the tapped point.
		StaticString.merchantLat = 0;
		StaticString.merchantLng = 0;
		GaoDeAddMerchantActivity picker = Robolectric.buildActivity(GaoDeAddMerchantActivity.class,
				new Intent()).setup().get();
		View map = picker.findViewById(R.id.map);
		// The width must be positive so that the tap coordinates fall inside a laid-out view.
		assertTrue(map.getWidth() > 0);
		assertTrue(((TextView) picker.findViewById(R.id.tv_tip)).getText().toString().startsWith("位置：39.91400"));

		// y = 0 is north of the centre, so the tip's latitude moves off 39.91400 while the
		// longitude stays 116.4110.
		tap(map, map.getWidth() / 2f, 0);
		String tip = ((TextView) picker.findViewById(R.id.tv_tip)).getText().toString();
		assertTrue(tip, tip.startsWith("位置：39.9") && !tip.startsWith("位置：39.91400"));
		((TextView) picker.findViewById(R.id.et_address)).setText("王府井大街200号");
		picker.findViewById(R.id.btn_confirm).performClick();

		assertTrue(picker.isFinishing());
		// The picker finishes with result code 3 and the typed address as the "address" extra.
		assertEquals(3, shadowOf(picker).getResultCode());
		assertEquals("王府井大街200号", shadowOf(picker).getResultIntent().getStringExtra("address"));
		assertTrue(StaticString.merchantLat > 39.9140 && StaticString.merchantLat < 40.0);
		assertEquals(116.4110, StaticString.merchantLng, 0.0001);
	}
}

/*
 * Feeds CaptureActivity camera preview frames built in the test through Robolectric's camera
 * shadow, then checks the result the activity returns. frame builds an NV21 buffer whose
 * brightness plane draws a QR code from ZXing's QRCodeWriter, or is all white. The test first
 * sends a blank frame and waits for the private decoding flag to clear, which shows a frame
 * without a code is handled and the scan goes on. It then sends a frame encoding a URL and waits
 * for the activity to finish with RESULT_OK and that exact text in the result extra.
 */
package com.talmeria.main.zmit2.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talmeria.UiWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A shop's QR code seen by the camera (Robolectric's camera) is decoded and returned. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** A camera preview frame (NV21) that shows the QR code of text, or a blank one. */
	static byte[] frame(String text, int width, int height) throws Exception {
		// NV21 holds a full width*height brightness plane followed by a half-size interleaved
		// colour plane, hence width*height*3/2 bytes; for example, 640x480 gives 307200 + 153600 =
		// 460800.
		byte[] data = new byte[width * height * 3 / 2];
		// 128 is the neutral colour value, so the colour plane adds no tint; the brightness plane
		// is overwritten below.
		java.util.Arrays.fill(data, (byte) 128);
		// The code is encoded at the frame's own size, so the BitMatrix coordinates line up with
		// frame pixels one to one.
		BitMatrix code = text == null ? null
				: new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Dark modules get brightness 0 and all other pixels get 255; with null text the
				// whole plane is white.
				data[y * width + x] = code != null && code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return data;
	}

	@Test
	public void scannedShopCodeIsReturned() throws Exception {
		// The camera permission is granted before the activity is built, so it can open the camera
		// during setup.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// Frames must match the preview size the activity's camera reports, or the buffer length
		// and layout would not fit.
		Camera.Size size = capture.camera.getParameters().getPreviewSize();

		shadowOf(capture.camera).invokePreviewCallback(frame(null, size.width, size.height));
		// the frame has been looked at: the screen takes the next one
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The field is private, so it is read by reflection.
				return !(Boolean) ReflectionHelpers.getField(capture, "decoding");
			}
		}, 10000));
		// A frame without a code must not end the scan.
		assertFalse(capture.isFinishing());

		// The returned extra is compared with this whole text, so the decoder must give it back
		// unchanged.
		String code = "http://127.0.0.1/dianping/shop_id/102/location";
		shadowOf(capture.camera).invokePreviewCallback(frame(code, size.width, size.height));
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return capture.isFinishing();
			}
		}, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals(code, shadowOf(capture).getResultIntent().getStringExtra("result"));
	}
}

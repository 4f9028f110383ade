/*
 * Runs a camera preview on a SurfaceView and hands preview frames, one at a time, to a background
 * zxing QR decode whose outcome comes back to the main thread through handler. The flag decoding
 * keeps a single decode in flight, and done stops further frames once a code is accepted. The
 * camera is opened in onResume, after the runtime camera permission on API 23 and above, and
 * released in onPause. When the camera opens before the surface exists, surfaceCreated attaches
 * the preview later.
 */
package com.talmeria.main.zmit2.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talmeria.mainChina.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code with the camera: each preview frame is decoded (zxing) until one holds a code,
 * whose text is returned as the "result" extra with RESULT_OK.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * What-codes sent from the decode thread to handler; ASK_CAMERA is the request code matched in
	 * onRequestPermissionsResult.
	 */
	private static final int DECODED = 1;
	private static final int NOT_FOUND = 2;
	private static final int ASK_CAMERA = 1;

	Camera camera;
	private SurfaceHolder holder;
	private TextView tipTv;
	/**
	 * Set when a frame is handed to decode and cleared by handler on either outcome, so frames
	 * arriving in between are skipped.
	 */
	private volatile boolean decoding;
	/**
	 * Set once a result is accepted; it blocks further decodes and a second setResult.
	 */
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		tipTv = (TextView) findViewById(R.id.tv_tip);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without the permission, request it and return; openCamera then runs from
		// onRequestPermissionsResult instead.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, ASK_CAMERA);
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults counts as a refusal.
		if (requestCode == ASK_CAMERA && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			tipTv.setText("没有相机权限，无法扫描");
		}
	}

	private void openCamera() {
		// Keeps an already open camera, for example when onResume follows a grant that already
		// opened it.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open throws when the camera is busy or missing; the catch turns that into the
			// null path below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			tipTv.setText("无法打开相机");
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// the surface comes later (surfaceCreated)
		}
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				// Skip a frame while a decode runs, after a result, or when it carries no data.
				if (!decoding && !done && data != null) {
					// The frame size is read from the current parameters for each frame.
					Camera.Size size = cam.getParameters().getPreviewSize();
					decode(data, size.width, size.height);
				}
			}
		});
		camera.startPreview();
		tipTv.setText("将二维码放入框内，即可自动扫描");
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame reaches a released camera;
			// nulling the field lets the next onResume reopen it.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Looks for a QR code in one preview frame (NV21: its luminance plane comes first). */
	private void decode(final byte[] data, final int width, final int height) {
		// Set before the thread starts, so frames that arrive meanwhile are skipped at once.
		decoding = true;
		// One new thread per attempted frame; because of decoding, attempts run one after another,
		// never in parallel.
		new Thread(new Runnable() {
			public void run() {
				// TRY_HARDER makes zxing search more thoroughly at the cost of time; CHARACTER_SET
				// tells it how to read byte-mode text.
				Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
				hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
				hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
				try {
					// Uses the whole frame from offset 0 without cropping or mirroring; only the
					// leading luminance bytes of the NV21 buffer are read.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
							0, 0, width, height, false);
					Result result = new QRCodeReader().decode(
							new BinaryBitmap(new HybridBinarizer(source)), hints);
					// handler is created with the activity on the main thread, so the result is
					// handled there.
					handler.sendMessage(handler.obtainMessage(DECODED, result.getText()));
				} catch (NotFoundException e) {
					handler.sendEmptyMessage(NOT_FOUND);
				} catch (ReaderException e) {
					handler.sendEmptyMessage(NOT_FOUND);
				} catch (RuntimeException e) {
					handler.sendEmptyMessage(NOT_FOUND);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared for every message, so the next frame can start a new attempt.
			decoding = false;
			// Only the first decoded text is returned, and only while the activity is not already
			// finishing.
			if (msg.what == DECODED && !done && !isFinishing()) {
				done = true;
				Intent data = new Intent();
				data.putExtra("result", (String) msg.obj);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};

	@Override
	protected void onPause() {
		// The camera is released before super.onPause.
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The camera opened before the surface existed, so the preview is attached now.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
				tipTv.setText("无法打开相机");
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}
}

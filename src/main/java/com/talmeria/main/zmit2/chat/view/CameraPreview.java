package com.talmeria.main.zmit2.chat.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.media.AudioRecordTask;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera preview of the video recorder. While recording (start to stop) every preview frame
 * (NV21) is appended to tempDir/<name>.yuv, the microphone goes to tempDir/<name>.pcm, and the
 * first frame is kept as the thumbnail thumbDir/<name>.jpeg; the recorder then has the frames
 * compressed and packed with the sound into the video.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = "CameraPreview";

	private Camera mCamera;
	private String mThumbDir;
	private String mName;
	private FileOutputStream mYuv;
	private AudioRecordTask mAudioTask;
	private volatile boolean mRecording = false;
	private int mFrameCount = 0;

	public CameraPreview(Context context, Camera camera, String thumbDir) {
		super(context);
		mCamera = camera;
		mThumbDir = thumbDir;
		getHolder().addCallback(this);
		mCamera.setPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.setDisplayOrientation(90);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "preview " + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** Starts recording frames and sound under the given file name (no extension). */
	public synchronized void start(String name) {
		mName = name;
		mFrameCount = 0;
		try {
			mYuv = new FileOutputStream(SystemUtil.getTempDir() + name + ".yuv");
		} catch (IOException e) {
			Log.e(TAG, "yuv " + e);
			return;
		}
		mAudioTask = new AudioRecordTask(name);
		new Thread(mAudioTask, "videoAudio").start();
		mRecording = true;
		mCamera.startPreview();
	}

	public synchronized void stop() {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		if (mAudioTask != null) {
			mAudioTask.stop();
		}
		try {
			mYuv.close();
		} catch (IOException e) {
			Log.e(TAG, "yuv " + e);
		}
	}

	public int getFrameCount() {
		return mFrameCount;
	}

	@Override
	public synchronized void onPreviewFrame(byte[] data, Camera camera) {
		if (!mRecording || data == null) {
			return;
		}
		try {
			mYuv.write(data);
		} catch (IOException e) {
			Log.e(TAG, "yuv " + e);
			return;
		}
		if (mFrameCount == 0) {
			writeThumbnail(data, camera);
		}
		mFrameCount++;
	}

	private void writeThumbnail(byte[] data, Camera camera) {
		try {
			Camera.Size size = camera.getParameters().getPreviewSize();
			YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
			FileOutputStream out = new FileOutputStream(mThumbDir + mName + ".jpeg");
			image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, out);
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "thumbnail " + e);
		}
	}
}

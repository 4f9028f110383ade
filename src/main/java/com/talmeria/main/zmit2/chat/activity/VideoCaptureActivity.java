/*
 * Records a short camera clip, compresses it on a background thread and returns its file name and
 * length to the calling screen. onResume opens the camera through initPreview. A click on the
 * record checkbox starts CameraPreview recording and a Timer that posts a tick to mHandler every
 * 950 ms. A second click, the 15th tick or onPause calls stopRcdVideo, which releases the camera,
 * shows a rotated thumbnail and starts CompressThread. That thread encodes and packs the clip
 * through vprotocal, posts progress, and ends with message 2, after which mHandler shows the send
 * and play controls. The flags isRecording, isRecord, isRecordOk and isFinish are shared by the
 * click handlers and lifecycle callbacks to decide what to release and whether leaving needs
 * confirmation.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.cache.ImageCache;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.view.CameraPreview;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.tencent.mm.modelvideo.vprotocal;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCaptureActivity extends MBaseActivity {
	private static final String TAG = "VideoCaptureActivity";
	/**
	 * Tick count at which recording stops by itself; ticks start at 0 and come 950 ms apart, so
	 * tick 15 arrives about 14.25 s after start.
	 */
	private static final int MAX_RCD_VIDEO = 15;
	/**
	 * onActivityResult treats a result with this code and a non-null intent as the decision
	 * whether to send the clip.
	 */
	private static final int REQUEST_CODE_VIDEO = 4;

	/**
	 * Holds the recording tick timer first, then is reassigned in CompressThread to the progress
	 * timer; clearRcdState cancels whichever one it holds at that moment.
	 */
	private Timer mTimer;
	/**
	 * True only between startRcdVideo and clearRcdState; stopRcdVideo does nothing unless it is
	 * set.
	 */
	private boolean isRecording = false;
	private boolean isRecordOk = false;
	/**
	 * Set when a recording starts and cleared only by the too-short check; it makes quit ask for
	 * confirmation and stops onResume from reopening the camera.
	 */
	private boolean isRecord = false;
	private AnimationDrawable mRcdAnim;

	private ImageView mRcdVideoIcon;
	private TextView mRcdVideoTime;
	private Button mVideoSend;
	private CheckBox mVideoRcdBtn;
	private RelativeLayout mBack;

	private TextView mRcdVideoSize;
	private ImageView mRcdVideoPlay;
	/**
	 * Seconds of video: first the latest tick value, then replaced by the packed mp4's duration
	 * once compression ends.
	 */
	private int mRcdTime;

	private LinearLayout llCompress = null;
	private ImageView ivCompressLoading = null;
	private TextView tvCompressTips = null;
	private FrameLayout mPreviewLayout;
	private FrameLayout flInit;

	/**
	 * Set right after every finish() call so onPause can tell leaving for good apart from going to
	 * the background.
	 */
	private boolean isFinish = false;
	public String videoPath;
	public String videoThumbnailPath;
	private String mVideoName;

	private Camera mCamera;
	private CameraPreview mCameraPreview;
	private Camera.Size mPreviewsize;

	/**
	 * Set on tick 1, about 950 ms after start; until then a stop click discards the recording
	 * instead of compressing it.
	 */
	private boolean bolMinSeconds = false;
	private boolean isChat = true;

	// 0: recording tick, 1: compress progress, 2: compress finished
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mRcdTime = msg.arg1;
				// At the limit the button is made unclickable so a late click cannot call stop
				// again; message 2 makes it clickable again.
				if (msg.arg1 == MAX_RCD_VIDEO) {
					Log.e("", "oplain.videocaptureactivity.mHandler0="
							+ System.currentTimeMillis());
					stopRcdVideo();
					mVideoRcdBtn.setClickable(false);
				}

				mRcdVideoTime.setText(DateUtil.formatVideoLength(msg.arg1));

				if (mRcdTime >= 1 && !bolMinSeconds) {
					bolMinSeconds = true;
				}

				break;
			case 1:
				tvCompressTips.setText("压缩中 ("
						+ (msg.arg1 < 100 ? msg.arg1 : 99) + "%)");
				break;
			case 2:
				Log.e("", "oplain.videocaptureactivity.mHandler2");
				tvCompressTips.setText("压缩中 (100%)");
				clearCompressAnim();
				AppApplication.getApp().setVedioFileName(mVideoName);
				mVideoRcdBtn.setVisibility(View.GONE);
				mVideoRcdBtn.setClickable(true);
				mRcdVideoIcon.setVisibility(View.GONE);
				mRcdVideoTime.setVisibility(View.GONE);
				mVideoSend.setVisibility(View.VISIBLE);
				mRcdVideoPlay.setVisibility(View.VISIBLE);
				mRcdVideoSize.setVisibility(View.VISIBLE);
				// Reads the real duration from the packed file, e.g. 8700 ms gives mRcdTime 8; if
				// preparing fails, the tick value is kept.
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(videoPath + mVideoName + ".mp4");
					player.prepare();
					Log.e("",
							"oplain.videocaptureactivity.mHandler2.duration1="
									+ player.getDuration());
					mRcdTime = player.getDuration() / 1000;
					Log.e("",
							"oplain.videocaptureactivity.mHandler2.duration2="
									+ mRcdTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				player.release();
				long fileLength = new File(videoPath + mVideoName + ".mp4")
						.length();
				mRcdVideoSize.setText(DateUtil.formatVideoLength(mRcdTime)
						+ "   " + fileLength * 1.0 / 1024 + "kb");
				isRecordOk = true;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("", "oplain.videocaptureactivity.onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_record);
		findView();
		// One name ties together the temp .yuv, .vid, .pcm and .jpg files, the mp4, the thumbnail
		// and the result extras.
		mVideoName = SystemUtil.createFileNameUnique();
		Log.i(TAG, "mVideoName" + mVideoName);


		// A missing extra counts as chat, which picks the chat video and thumbnail directories.
		isChat = getIntent().getBooleanExtra("ischat", true);

		if (!isChat) {
			videoThumbnailPath = SystemUtil.getVideoThumbDirExceptChat();
			videoPath = SystemUtil.getVideoDirExceptChat();
		} else {
			videoThumbnailPath = SystemUtil.getVideoThumbDir();
			videoPath = SystemUtil.getVideoDir();
		}

	}

	private void initPreview() {
		Log.e("", "oplain.videocaptureactivity.initPreview");

		try {
			// If opening or locking fails, no preview is added, and startRcdVideo then refuses to
			// record because mCameraPreview or mCamera is null.
			mCamera = Camera.open();
			mCamera.lock();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		mCameraPreview = new CameraPreview(this, mCamera, videoThumbnailPath);
		mPreviewLayout.removeAllViews();
		mPreviewLayout.addView(mCameraPreview);
	}

	private void findView() {
		mPreviewLayout = (FrameLayout) findViewById(R.id.surface_camera);
		flInit = (FrameLayout) findViewById(R.id.flInit);
		mVideoRcdBtn = (CheckBox) findViewById(R.id.video_rcd_btn);
		mVideoSend = (Button) findViewById(R.id.video_send);
		mRcdVideoIcon = (ImageView) findViewById(R.id.rcd_video_icon);
		mRcdVideoTime = (TextView) findViewById(R.id.rcd_video_time);
		mRcdVideoSize = (TextView) findViewById(R.id.rcd_video_size);
		mRcdVideoPlay = (ImageView) findViewById(R.id.rcd_video_play);
		mBack = (RelativeLayout) findViewById(R.id.back);
		ivCompressLoading = (ImageView) findViewById(R.id.ivCompressLoading);
		llCompress = (LinearLayout) findViewById(R.id.llCompress);
		tvCompressTips = (TextView) findViewById(R.id.tvCompressTips);
		mVideoRcdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("", "oplain.videocaptureactivity.mVideoRcdBtn.click="
						+ isRecording);
				if (isRecording) {
					// Stopping before one second discards the take: the camera is torn down and
					// reopened for a retry under the same mVideoName, and the button stays blocked
					// for one second.
					if (!bolMinSeconds) {
						SystemUtil
								.ToastMessageLong(R.string.video_capture_minseconds_tips);
						isRecord = false;
						clearRcdState();
						initPreview();
						mVideoRcdBtn.setClickable(false);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mVideoRcdBtn.setClickable(true);
							}
						}, 1000);
						return;
					} else {
						stopRcdVideo();
						mVideoRcdBtn.setClickable(false);
					}
				} else {
					startRcdVideo();
				}
			}
		});

		mVideoSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is only returned when the network check passes; it carries the name
				// and the duration in seconds.
				if (SystemUtil.isNetWorkOk(getApplicationContext()))
				{
					Intent intent = new Intent();
					intent.putExtra("videoName", mVideoName);
					intent.putExtra("videoLength", mRcdTime);
					setResult(RESULT_OK, intent);
					finish();
					isFinish = true;
				}else{
					SystemUtil.ToastMessageShort(R.string.network_bad);
				}


			}
		});

		mRcdVideoPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!SystemUtil.isExternalStorageWork()) {
					SystemUtil.ToastMessageLong(R.string.check_sdcard);
					return;
				} else {
					Intent intent = new Intent();
					intent.setClass(VideoCaptureActivity.this,
							BBVideoPlayer.class);
					intent.putExtra("filepath", videoPath + mVideoName + ".mp4");
					intent.putExtra("islocal", true);
					startActivity(intent);
				}



			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("", "oplain.videocaptureactivity.backbtn");
				quit();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("", "oplain.videocaptureactivity.onactivityresult="
				+ requestCode + "|" + resultCode + "|" + (data == null));
		// Any non-OK result closes this screen without setting a result of its own.
		if (resultCode != RESULT_OK) {

			finish();
			isFinish = true;

		} else {
			if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_VIDEO && data != null) {
				// A missing "send" extra counts as send, so the name and length are returned.
				boolean isSend = data.getBooleanExtra("send", true);
				if (isSend) {
					Intent intent = new Intent();
					intent.putExtra("videoName", mVideoName);
					intent.putExtra("videoLength", mRcdTime);
					setResult(RESULT_OK, intent);
				}
				finish();
				isFinish = true;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void startRcdVideo() {

		Log.e("", "oplain.videocaptureactivity.startRcdVideo="
				+ (mRcdAnim == null));

		// Without an open camera and preview, the checkbox is unticked again and nothing starts.
		if (mCameraPreview == null || mCamera == null) {
			mVideoRcdBtn.setChecked(false);
			return;
		}
		isRecord = true;
		// The button is disabled while CameraPreview starts, so a second click cannot arrive
		// during the start call.
		mVideoRcdBtn.setEnabled(false);
		mCameraPreview.start(mVideoName);
		mVideoRcdBtn.setEnabled(true);
		isRecording = true;
		if (mRcdAnim == null) {
			mRcdAnim = (AnimationDrawable) getResources().getDrawable(
					R.anim.rcd_video_anim);
		}
		mRcdVideoIcon.setImageDrawable(mRcdAnim);
		mRcdAnim.start();

		// The first tick runs at once with time 0; after tick 15 nothing more is posted, but the
		// task keeps running until the timer is cancelled.
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {
			int time = 0;

			@Override
			public void run() {
				if (time <= MAX_RCD_VIDEO) {
					Log.e("rcd_time", time + "");
					if (time == MAX_RCD_VIDEO) {
						Log.e("",
								"oplain.videocaptureactivity.mHandler0.0="
										+ (System.currentTimeMillis()));
					}
					Message.obtain(mHandler, 0, time, 0).sendToTarget();

					time++;
				}
			}
		}, 0, 950);
	}

	/**
	 * Can be reached from a click, the tick limit and onPause; synchronized plus the isRecording
	 * check make any later call a no-op, because clearRcdState clears that flag.
	 */
	private synchronized void stopRcdVideo() {
		if (isRecording) {
			// The preview size must be read before clearRcdState releases the camera;
			// CompressThread later passes mPreviewsize to compress.
			Camera.Parameters parameters = mCamera.getParameters();
			mPreviewsize = parameters.getPreviewSize();
			clearRcdState();

			Log.e("", "oplain.videocapture.stopRcdVideo=" + mRcdTime);

			mRcdVideoTime.setText(DateUtil.formatVideoLength(mRcdTime));
			mPreviewLayout.setVisibility(View.GONE);
			flInit.setVisibility(View.VISIBLE);

			ImageView ivInit = new ImageView(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			ivInit.setLayoutParams(params);

			// The cached thumbnail is rotated 90 degrees and shown while compressing; if the cache
			// returns null, the frame shows an empty ImageView.
			Bitmap bmp = ImageCache.getInstance().getBitmap(videoThumbnailPath, mVideoName);
			if (bmp != null) {
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);
				ivInit.setImageBitmap(bmp);
			}

			flInit.addView(ivInit);

			showCompressAnim();

			new CompressThread().start();

		}
	}

	/**
	 * Callers must make sure mCameraPreview and mCamera are non-null; the preview is stopped and
	 * its callback cleared before the camera is released.
	 */
	private void clearRcdState() {
		mCameraPreview.stop();
		mCamera.setPreviewCallback(null);
		mCamera.release();
		mCamera = null;

		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mRcdAnim != null) {
			mRcdAnim.stop();
		}
		mRcdVideoIcon.clearAnimation();
		mRcdVideoIcon.setImageResource(R.drawable.recording_icon_light);
		mRcdVideoTime.setText("00:00");
		mVideoRcdBtn.setChecked(false);
		isRecording = false;
	}

	private void showCompressAnim() {
		Animation compressAnim = AnimationUtils.loadAnimation(this,
				R.anim.video_pack_loading);
		ivCompressLoading.startAnimation(compressAnim);
		llCompress.setVisibility(View.VISIBLE);
	}

	private void clearCompressAnim() {
		ivCompressLoading.clearAnimation();
		llCompress.setVisibility(View.GONE);
	}

	/**
	 * With no recording the screen closes at once; otherwise a dialog asks first, with the
	 * compress-quit message until packing has finished.
	 */
	private void quit() {
		int resId = R.string.video_capture_compress_quit;
		if (!isRecord) {
			finish();
			isFinish = true;
		} else {
			if (isRecordOk) {
				resId = R.string.video_capture_finish_quit;
			}
			new AlertDialog.Builder(VideoCaptureActivity.this)
					.setMessage(resId)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									finish();
									isFinish = true;
									Log.e("",
											"oplain.videocaptureactivity.quit");
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							}).show();
		}
	}

	@Override
	protected void onPause() {
		Log.e("", "oplain.videocaptureactivity.onpause=isFinish=" + isFinish
				+ "|isRecording=" + isRecording + "|isRecord=" + isRecord);
		super.onPause();

		// When finishing, only the camera needs releasing; the preview views are also removed if
		// recording was still in progress.
		if (isFinish) {
			if (isRecording) {
				clearRcdState();
				mPreviewLayout.removeAllViews();
			} else if (mCamera != null) {
				clearRcdState();
			}
		} else {
			// Going to the background mid-recording keeps the take: it is stopped and compressed
			// rather than discarded.
			if (isRecording) {
				stopRcdVideo();
				mVideoRcdBtn.setClickable(false);
			}

			// An idle camera that never recorded is released so other apps can open it; onResume
			// reopens it.
			if (!isRecord && mCamera != null) {
				clearRcdState();
			}
			mPreviewLayout.removeAllViews();
		}

	}

	@Override
	protected void onResume() {
		Log.e("", "oplain.videocaptureactivity.onresume");
		super.onResume();

		// The camera is reopened only when nothing has been recorded, so after a take the
		// thumbnail view stays in place.
		if (mCamera == null && !isRecordOk && !isRecord) {
			Log.e("", "oplain.videocaptureactivity.onresume.in");
			try {
				initPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		AppApplication.getApp().setCurrentActivity(VideoCaptureActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both go through quit, so a recording triggers the confirmation dialog.
		// The key is consumed so the default back handling does not close the screen anyway.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			Log.e("", "oplain.videocaptureactivity.onkey=" + keyCode + "|"
					+ isRecordOk);
			quit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// Compresses the recorded frames and packs them with the audio into an mp4.
	private class CompressThread extends Thread {
		@Override
		public void run() {
			vprotocal protocola = new vprotocal();

			Log.e("",
					"oplain.videocaptureactivity.CompressThread1=" + mRcdTime);
			// Replaces the tick timer with a progress timer that first runs after 1 ms and then
			// every 1500 ms.
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				// The total is fixed when the task is created; progress is now*100/total, e.g. 60
				// of 240 frames posts 25.
				int total = mCameraPreview.getFrameCount();

				@Override
				public void run() {
					Log.v("current : total ", protocola.GetNowFrameCnt() + ":"
							+ total);
					Message.obtain(mHandler, 1,

					(int) (protocola.GetNowFrameCnt() * 100.0 / total), 1)
							.sendToTarget();
				}

			}, 1, 1500);

			Log.e("",
					"oplain.videocaptureactivity.CompressThread1.2=" + mRcdTime);

			// Frames per second is the captured frame count over the seconds recorded, e.g. 140
			// frames in 10 s gives 14; Math.max keeps a zero duration from dividing by zero.
			int frame = (int) ((mCameraPreview.getFrameCount() * 1.0) / Math.max(mRcdTime, 1));
			protocola.cancel();
			Log.d(TAG,
					"mCameraPreview.getOptimalSize().width="
							+ mPreviewsize.width + " height="
							+ mPreviewsize.height);
			// Encodes the temp .yuv frames into a .vid file and writes a .jpg, using the preview
			// size read in stopRcdVideo and the frame rate worked out above.
			protocola
					.compress(mPreviewsize.width, mPreviewsize.height,
							90, 224, 288, frame, 1, 4,
							SystemUtil.getTempDir() + mVideoName + ".yuv",
							SystemUtil.getTempDir() + mVideoName + ".vid", 0,
							SystemUtil.getTempDir() + mVideoName + ".jpg");
			// Combines the .pcm audio and the .vid video into the final mp4 in videoPath, which
			// mHandler then opens to read the duration.
			protocola.pack(videoPath + mVideoName + ".mp4", SystemUtil
					.getTempDir()
					+ mVideoName + ".pcm", SystemUtil.getTempDir()
					+ mVideoName + ".vid", frame);

			mTimer.cancel();
			protocola.cancel();

			// The .yuv, .vid and .pcm temp files are removed after packing; the .jpg is left in
			// the temp directory.
			new File(SystemUtil.getTempDir() + mVideoName + ".yuv").delete();
			new File(SystemUtil.getTempDir() + mVideoName + ".vid").delete();
			new File(SystemUtil.getTempDir() + mVideoName + ".pcm").delete();

			// Hands completion to the main thread, where mHandler updates the views and sets
			// isRecordOk.
			mHandler.sendEmptyMessage(2);
		}
	}
}

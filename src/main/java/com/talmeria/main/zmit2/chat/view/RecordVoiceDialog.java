/*
 * A press on the bound button asks mayStart, then startRecord opens a MediaRecorder, shows this
 * dialog and starts a progress tick on the main looper. Moves only switch the tip text. Release,
 * gesture cancel, the time limit or Back all end in finishRecord, which stops and releases the
 * recorder, restores the button text, dismisses the dialog and calls either onSuccess or onFailed.
 * mRecording is the shared guard: every path into finishRecord checks it first.
 */
package com.talmeria.main.zmit2.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.mainChina.R;

import java.io.File;
import java.io.IOException;

/**
 * Hold-to-talk recorder. Pressing the bound button records AMR to audioDir + name + ".amr" while
 * this dialog shows the elapsed time; releasing sends it (onSuccess with the length in ms and the
 * name without extension), sliding the finger off the button and releasing cancels it. Clips
 * shorter than one second are dropped, and recording stops by itself after 60 seconds.
 */
public class RecordVoiceDialog extends Dialog {

	private static final String TAG = "RecordVoiceDialog";
	/**
	 * Clips shorter than this many milliseconds are deleted and reported through onFailed.
	 */
	private static final int MIN_RECORD_TIME = 1000;
	private static final int MAX_RECORD_TIME = 60 * 1000;
	/**
	 * Tick period in ms; the time limit is noticed within one tick, and finishRecord caps the
	 * reported length at the limit.
	 */
	private static final int PROGRESS_INTERVAL = 200;

	public interface OnRecordVoiceListener {
		void onSuccess(int rcdTime, String fileName);

		void onRecordProgress(int rcdTime);

		void onFailed();

		/** Asked on press; recording starts only when it returns true. */
		boolean mayStart();
	}

	private final String mAudioDir;
	/**
	 * Main-looper handler, so ticks and their finishRecord run on the same thread as the touch
	 * events.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private TextView mRecdView;
	private TextView mTipView;
	private MediaRecorder mRecorder;
	private String mFileName;
	private long mStartTime;
	/**
	 * True only between a successful start and finishRecord; it is cleared first there, so one
	 * recording is finished once.
	 */
	private boolean mRecording = false;
	/**
	 * Only drives the tip text; whether to cancel is decided by where the finger is on release.
	 */
	private boolean mWillCancel = false;
	private Button mButton;
	private OnRecordVoiceListener mListener;

	/**
	 * Reschedules itself every tick while recording; removeCallbacks in finishRecord ends the
	 * chain.
	 */
	private final Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mRecording) {
				return;
			}
			int time = getRecordTime();
			// Reaching 60,000 ms finishes the clip as a send, not a cancel.
			if (time >= MAX_RECORD_TIME) {
				finishRecord(false);
				return;
			}
			if (mListener != null) {
				mListener.onRecordProgress(time);
			}
			mHandler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	/**
	 * @param cancelable whether Back may close the dialog, which cancels the recording
	 * @param audioDir folder of the voice files, ending with "/"
	 */
	public RecordVoiceDialog(Context context, int theme, boolean cancelable, String audioDir) {
		super(context, theme);
		mAudioDir = audioDir;
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
		setContentView(buildContent(context));
		// Fired by Back or cancel(), not by the dismiss() in finishRecord, so a recording that
		// ends normally is not cancelled twice.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mRecording) {
					finishRecord(true);
				}
			}
		});
	}

	private View buildContent(Context context) {
		int pad = SystemUtil.dip2px(20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		// Alpha 0xCC of 0xFF gives a mostly opaque black panel.
		layout.setBackgroundColor(Color.argb(0xCC, 0, 0, 0));

		ImageView mic = new ImageView(context);
		mic.setImageResource(R.drawable.recording_icon_light);
		layout.addView(mic, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mRecdView = new TextView(context);
		mRecdView.setTextColor(Color.WHITE);
		mRecdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mRecdView.setGravity(Gravity.CENTER);
		mRecdView.setText("00:00");
		layout.addView(mRecdView);

		mTipView = new TextView(context);
		mTipView.setTextColor(Color.WHITE);
		mTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTipView.setGravity(Gravity.CENTER);
		mTipView.setText("手指上滑，取消发送");
		layout.addView(mTipView);
		return layout;
	}

	/** The text view that shows the elapsed time. */
	public TextView getRecdView() {
		return mRecdView;
	}

	/**
	 * Binds the hold-to-talk button.
	 */
	public void setRecordVoiceListener(Button button, OnRecordVoiceListener listener) {
		mButton = button;
		mListener = listener;
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Consumes the press even when recording does not start, so the moves and
					// release of this gesture still come here; they do nothing while mRecording is
					// false.
					if (mListener != null && mListener.mayStart()) {
						startRecord();
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					if (mRecording) {
						setWillCancel(isOutside(v, event));
					}
					return true;
				case MotionEvent.ACTION_UP:
					if (mRecording) {
						// Release outside the button cancels; release inside sends.
						finishRecord(isOutside(v, event));
					}
					return true;
				case MotionEvent.ACTION_CANCEL:
					if (mRecording) {
						finishRecord(true);
					}
					return true;
				default:
					return false;
				}
			}
		});
	}

	private static boolean isOutside(View v, MotionEvent event) {
		// Event coordinates are relative to the button, so anything outside 0..width or 0..height
		// is off it.
		return event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth()
				|| event.getY() > v.getHeight();
	}

	private void setWillCancel(boolean willCancel) {
		// Text is set only when the state flips, not on every move.
		if (mWillCancel != willCancel) {
			mWillCancel = willCancel;
			mTipView.setText(willCancel ? "松开手指，取消发送" : "手指上滑，取消发送");
		}
	}

	private int getRecordTime() {
		return (int) (SystemClock.elapsedRealtime() - mStartTime);
	}

	private String getFilePath() {
		return mAudioDir + mFileName + ".amr";
	}

	private void startRecord() {
		// Each press gets a new unique name, so deleting a failed or cancelled clip touches only
		// this attempt's file.
		mFileName = SystemUtil.createFileNameUnique();
		File dir = new File(mAudioDir);
		// The output file can only be opened when its folder exists.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(getFilePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			recordFailed(e);
			return;
		} catch (RuntimeException e) {
			// no microphone, or the permission was refused
			recordFailed(e);
			return;
		}
		// State and UI change only after start succeeded; a failed start leaves mRecording false
		// and the button text as it was.
		mRecording = true;
		mWillCancel = false;
		mStartTime = SystemClock.elapsedRealtime();
		mTipView.setText("手指上滑，取消发送");
		mRecdView.setText("00:00");
		if (mButton != null) {
			mButton.setText("松开 结束");
		}
		show();
		mHandler.postDelayed(mProgressRunnable, PROGRESS_INTERVAL);
	}

	private void recordFailed(Exception e) {
		Log.e(TAG, "cannot record " + e.toString());
		releaseRecorder();
		// Removes any partial file left by the failed setup.
		new File(getFilePath()).delete();
		Toast.makeText(getContext(), "录音失败，请检查麦克风权限", Toast.LENGTH_SHORT).show();
		if (mListener != null) {
			mListener.onFailed();
		}
	}

	/**
	 * Stops the recording; a cancelled or too short clip is deleted and reported as failed.
	 */
	private void finishRecord(boolean cancel) {
		mRecording = false;
		mHandler.removeCallbacks(mProgressRunnable);
		// Capped so a late tick cannot report more than the limit: 60,150 ms becomes 60,000.
		int time = Math.min(getRecordTime(), MAX_RECORD_TIME);
		boolean stopped = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when nothing was recorded yet
			stopped = false;
		}
		// Released whether or not stop succeeded, so the microphone is freed on every path.
		releaseRecorder();
		if (mButton != null) {
			mButton.setText("按住 说话");
		}
		if (isShowing()) {
			dismiss();
		}
		// A release inside the button after 800 ms deletes the file, shows the too-short toast and
		// calls onFailed; a cancel skips the toast.
		if (cancel || !stopped || time < MIN_RECORD_TIME) {
			new File(getFilePath()).delete();
			if (!cancel) {
				Toast.makeText(getContext(), "说话时间太短", Toast.LENGTH_SHORT).show();
			}
			if (mListener != null) {
				mListener.onFailed();
			}
		} else if (mListener != null) {
			// The name has no extension; the file is audioDir + name + ".amr".
			mListener.onSuccess(time, mFileName);
		}
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
}

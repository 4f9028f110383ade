package com.talmeria.main.zmit2.chat.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.common.SystemUtil;

import java.io.File;
import java.io.IOException;

/**
 * Plays one voice message (an .amr file). Only one clip plays at a time: starting a task finishes
 * the one registered in AppApplication and registers itself there, so a second tap on the playing
 * row reaches it through getAudioPlayTask().restartOrPause(). The callbacks run on the main thread:
 * onDownloading while the player prepares, onStart when sound starts or resumes, onPause when
 * paused, onFinish when the clip ends, fails or is replaced by another one.
 */
public class AudioPlayTask {

	private static final String TAG = "AudioPlayTask";

	private final String mAudioPath;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer;
	private boolean mPrepared = false;
	private boolean mFinished = false;

	public AudioPlayTask(String audioPath) {
		mAudioPath = audioPath;
	}

	public void onDownloading() {
	}

	public void onStart() {
	}

	public void onPause() {
	}

	public void onFinish() {
	}

	/**
	 * Starts playing; the clip currently playing, if any, is finished first.
	 */
	public void start() {
		AudioPlayTask current = AppApplication.getApp().getAudioPlayTask();
		if (current != null && current != this) {
			current.stop();
		}
		AppApplication.getApp().setAudioPlayTask(this);

		if (mAudioPath == null || !new File(mAudioPath).exists()) {
			Log.e(TAG, "no audio file " + mAudioPath);
			SystemUtil.ToastMessageShort("语音文件不存在");
			finish();
			return;
		}
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mFinished) {
					return;
				}
				mPrepared = true;
				mp.start();
				post(new Runnable() {
					@Override
					public void run() {
						onStart();
					}
				});
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "play error " + what + "/" + extra + " " + mAudioPath);
				finish();
				return true;
			}
		});
		try {
			mPlayer.setDataSource(mAudioPath);
			onDownloading();
			mPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "cannot play " + mAudioPath + " " + e.toString());
			finish();
		} catch (IllegalStateException e) {
			Log.e(TAG, "cannot play " + mAudioPath + " " + e.toString());
			finish();
		}
	}

	/**
	 * Pauses a playing clip, or resumes a paused one.
	 */
	public void restartOrPause() {
		if (mPlayer == null || !mPrepared || mFinished) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			post(new Runnable() {
				@Override
				public void run() {
					onPause();
				}
			});
		} else {
			mPlayer.start();
			post(new Runnable() {
				@Override
				public void run() {
					onStart();
				}
			});
		}
	}

	/**
	 * Stops playing and reports onFinish.
	 */
	public void stop() {
		finish();
	}

	private void finish() {
		if (mFinished) {
			return;
		}
		mFinished = true;
		if (mPlayer != null) {
			try {
				if (mPrepared && mPlayer.isPlaying()) {
					mPlayer.stop();
				}
			} catch (IllegalStateException e) {
				// already stopped
			}
			mPlayer.release();
			mPlayer = null;
		}
		if (AppApplication.getApp().getAudioPlayTask() == this) {
			AppApplication.getApp().setAudioPlayTask(null);
		}
		post(new Runnable() {
			@Override
			public void run() {
				onFinish();
			}
		});
	}

	private void post(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}
}

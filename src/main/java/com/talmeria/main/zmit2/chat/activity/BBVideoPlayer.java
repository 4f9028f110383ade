/*
 * Plays a video from a local file or from a URL. A remote video is cached in a file named from
 * SystemUtil.ShortText of the URL plus an .mp4 suffix. onCreate reads the intent and wires the
 * VideoView listeners in init; playVideo then plays an existing local or cached file directly or
 * starts DownloadTask, whose background download appends the response to the cache file. The
 * worker thread only updates readSize, mediaLength and isDownloadFinish and reports through
 * mHandler, which refreshes the percentage each second and starts playback or shows an error and
 * closes. Leaving before the download finishes deletes the partial cache file.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.http.JiaoyouAsyncTask;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BBVideoPlayer extends MBaseActivity {

	private VideoView mVideoView;
	private ProgressDialog progressDialog = null;
	private boolean isready = false;
	private boolean iserror = false;
	private int errorCnt = 0;
	/**
	 * Playback position in ms. It is refreshed by the once-a-second status message while playing,
	 * used as the seek target when a newly set path is prepared, and reset to 0 on completion.
	 */
	private int curPosition = 0;
	/**
	 * Expected total bytes: 0 until the response arrives, then the content length plus readSize,
	 * and negative when the server reports no length.
	 */
	private long mediaLength = 0;
	private long readSize = 0;

	private TextView tvcache;
	private String filePath;
	private String cacheFilePath;
	private final String VIDEO_SUFFIX = ".mp4";
	private Boolean isLocal;
	/**
	 * True once the whole video is on disk or no download is needed; while false, the back key,
	 * the back button and player errors delete the cache file.
	 */
	private boolean isDownloadFinish = false;

	// 缓冲文件一开始的大小
	private static final int CACHE_BUFF = 5 * 1024;
	// 先缓冲10K的数据
	private static final int READY_BUFF = 10 * 1024;
	private static final int CACHE_VIDEO_READY = 1;
	private static final int CACHE_VIDEO_UPDATE = 2;
	private static final int CACHE_VIDEO_END = 3;
	private static final int VIDEO_STATE_UPDATE = 0;
	private static final int PLAY_ERROR = 4;
	private static final int NETWORK_ERROR = 5;
	private static final int SERVER_BUSY = 6;

	/**
	 * Created on the main thread during construction, so it runs UI work for the messages the
	 * download thread sends.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIDEO_STATE_UPDATE:// 定时更新缓冲状态
				// Percentage of the expected total on disk; for example, 512,000 of 2,048,000
				// bytes gives 25.00. The download only starts this message when mediaLength > 0,
				// so the divisor is never zero. It reposts itself each second until the activity
				// is finishing.
				double cachepercent = readSize * 100.00 / mediaLength;
				String percentText = String.format("\ufffd\u047b\ufffd\ufffd\ufffd: [%.2f%%]", cachepercent);
				if (mVideoView.isPlaying()) {
					curPosition = mVideoView.getCurrentPosition();
				}
				tvcache.setText(percentText);
				// 监听缓存情况
				if (!isFinishing()) {
					mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
				}
				break;

			case CACHE_VIDEO_READY:// 一开始缓存完成
				isready = true;

				Log.e("", "oplain.bb.videoready=" + cacheFilePath);
				mVideoView.setVideoPath(cacheFilePath);
				mVideoView.start();
				break;

			case CACHE_VIDEO_UPDATE:// 更新播放列表
				if (iserror) {
					mVideoView.setVideoPath(cacheFilePath);
					mVideoView.start();
					iserror = false;
				}
				break;
			// Sent after the last byte is written: it reloads the complete cache file, and
			// onPrepared resumes from curPosition.
			case CACHE_VIDEO_END:// 缓存最后的数据
				tvcache.setText("\ufffd\u047b\ufffd\ufffd\ufffd: [100.00%]");
				mVideoView.setVideoPath(cacheFilePath);
				mVideoView.start();
				iserror = false;
				break;
			// msg.obj holds the text built by sendMsg. The partial cache is deleted before the
			// screen closes.
			case PLAY_ERROR:
				deleteLocalFile();
				Toast.makeText(BBVideoPlayer.this, (String) msg.obj, Toast.LENGTH_SHORT).show();

				finish();
				break;
			case NETWORK_ERROR:
				deleteLocalFile();
				SystemUtil.ToastMessageShort(R.string.network_bad);
				finish();
				break;
			case SERVER_BUSY:
				deleteLocalFile();
				Log.e("", "oplain.bbvideoplayer.serverbusy");
				SystemUtil.ToastMessageShort(R.string.server_busy);
				finish();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbvideoplayer);

		findViews();

		init();

		playVideo();
	}

	private void findViews() {
		mVideoView = (VideoView) findViewById(R.id.bbvideoview);
		tvcache = (TextView) findViewById(R.id.tvcache);
	}

	private void init() {
		filePath = getIntent().getStringExtra("filepath");
		isLocal = getIntent().getBooleanExtra("islocal", false);
		Log.e("", "oplain.bbvideoplayer.filePath=" + filePath);
		// finish() only schedules closing, so onCreate still goes on to playVideo, which checks
		// isFinishing.
		if (filePath == null) {
			SystemUtil.ToastMessageShort(R.string.video_file_not_exist);
			finish();
		} else {
			if (isLocal) {
				if (!new File(filePath).exists()) {
					SystemUtil.ToastMessageShort(R.string.video_file_not_exist);
					finish();
				}
			}

			mVideoView.setMediaController(new MediaController(this));
			mVideoView.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaplayer) {
					// Seeking before start lets a reloaded file continue where the status updates
					// last saw playback.
					mVideoView.seekTo(curPosition);
					mediaplayer.start();
				}
			});
			mVideoView.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaplayer) {
					curPosition = 0;
					mVideoView.pause();
				}
			});
			mVideoView.setOnErrorListener(new OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mediaplayer, int what,
						int extra) {
					Log.e("", "oplain.bbvideoplayer.errorlistener");
					// A completed cache is kept for the next viewing. Returning true marks the
					// error as handled, so VideoView shows no error dialog of its own and the
					// completion listener is not called.
					if (!isDownloadFinish) {
						deleteLocalFile();
					}
					return true;
				}
			});

		}

	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			if (!isDownloadFinish) {
				deleteLocalFile();
			}
			finish();
			break;
		}
	}

	private void showProgressDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(BBVideoPlayer.this,
							"\ufffd\ufffd\u01b5\ufffd\ufffd\ufffd\ufffd",
							"\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\ufffd\ufffd\ufffd ...", true, false);
				}
			}
		});
	}

	private void dismissProgressDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	private void playVideo() {
		// init() already rejected the path
		if (isFinishing()) {
			return;
		}
		// A local path plays only if its file exists. A remote URL first checks its cache file, so
		// a video finished earlier is replayed without the network.
		if (isLocal && new File(filePath).exists()) {
			isDownloadFinish = true;
			mVideoView.setVideoPath(filePath);
			mVideoView.start();
		} else {
			if (!isLocal) {
				cacheFilePath = SystemUtil.getVideoDirExceptChat()
						+ SystemUtil.ShortText(filePath)[0] + VIDEO_SUFFIX;
				if (new File(cacheFilePath).exists()) {
					isDownloadFinish = true;
					mVideoView.setVideoPath(cacheFilePath);
					mVideoView.start();
					return;
				}
			}
			// Reached only for remote URLs without a cache file, because a missing local file has
			// already made the activity finish.
			new DownloadTask().execute();
		}
	}

	/**
	 * Runs download() in doInBackground and returns null; progress and outcome reach the screen
	 * only through mHandler.
	 */
	class DownloadTask extends JiaoyouAsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			tvcache.setText("\ufffd\u047b\ufffd\ufffd\ufffd: [0.00%]");
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... arg0) {
			download();
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		}
	}

	private void download() {
		if (!SystemUtil.isNetWorkOk(this)) {
			mHandler.sendEmptyMessage(NETWORK_ERROR);
			return;
		}
		InputStream input = null;
		FileOutputStream fos = null;
		File file = new File(cacheFilePath);

		try {
			file.createNewFile();
			// playVideo starts the download only when the cache file is absent, so readSize is
			// normally 0 here; the stream appends, so any bytes already in the file stay.
			readSize = file.length();
			fos = new FileOutputStream(file, true);

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			// Sends the cookies held in the application's cookie store with this request.
			client.setCookieStore(AppApplication.getApp().getCookieStore());
			HttpGet http = new HttpGet(filePath);

			HttpResponse response = client.execute(http);
			int statusCode = response.getStatusLine().getStatusCode();
			// A non-200 status reports a network error; a response with no entity ends with no
			// message.
			if (statusCode != HttpStatus.SC_OK) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				return;
			}
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return;
			}

			input = entity.getContent();
			// 取得媒体文件长度
			mediaLength = entity.getContentLength();
			Log.e("", "oplain.bbvideoplayer.len=" + mediaLength);
			// A zero length reports an empty file; an unknown length (-1) keeps downloading but
			// never starts the percentage updates.
			if (mediaLength == 0) {
				sendMsg(R.string.file_null);
				return;
			}
			if (mediaLength > 0) {
				mediaLength += readSize;
			}

			byte[] buffer = new byte[102400];
			int len = 0;
			if (mediaLength > 0) {
				mHandler.sendEmptyMessage(VIDEO_STATE_UPDATE);
			}
			// A failed write stops the download and reports through PLAY_ERROR; a failed read
			// falls to the outer catch, which sends the same message.
			while ((len = input.read(buffer)) != -1) {
				try {
					fos.write(buffer, 0, len);
					readSize += len;
				} catch (Exception e) {
					sendMsg(R.string.network_bad);
					e.printStackTrace();
					return;
				}
			}
			// The flag is set before the end message is posted, so leaving after this point keeps
			// the file.
			isDownloadFinish = true;
			mHandler.sendEmptyMessage(CACHE_VIDEO_END);
		} catch (Exception e) {
			e.printStackTrace();
			sendMsg(R.string.network_bad);
		} finally {
			// Both streams are closed on every path, including the early returns, and close errors
			// are ignored.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	/**
	 * Wraps a string resource as a PLAY_ERROR message, with the resolved text in obj.
	 */
	private void sendMsg(int resId) {
		Message msg = Message.obtain();
		msg.what = PLAY_ERROR;
		msg.obj = getResources().getString(resId);
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isDownloadFinish) {
				deleteLocalFile();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes the cache file if it exists; the exit paths taken before the download finishes call
	 * this.
	 */
	private void deleteLocalFile() {
		File file = new File(cacheFilePath);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	protected void onResume() {
		// Registers this screen as the application's current activity each time it comes to the
		// foreground.
		AppApplication.getApp().setCurrentActivity(BBVideoPlayer.this);
		super.onResume();
	}
}

/*
 * Shows another user's profile: onCreate starts a worker thread that fetches the user's record
 * through LogicProxy and formats most fields into one text block, then posts message 0 or 1 to
 * mHandler. On success the UI thread runs dealInfo, which fills the views, shrinks long lines
 * until they fit the screen width, and starts a second thread that downloads the avatar into bm.
 * That thread posts 2 or 3 so the UI thread can swap the spinning placeholder for the image.
 * Footer taps go through myClick, which hands the view to each to* helper in turn.
 */
package com.talmeria.jiaye;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.club.ClubIndex;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.main.MainIndex;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.NewsIndex;
import com.talmeria.yimin.YiminMain;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person extends MBaseActivity {

	private ProgressDialog progressDialog = null;
	private ImageView head = null;
	private TextView shenfen = null;
	private TextView title = null;
	private TextView neirong = null;
	private TextView shangcsx = null;
	private TextView lixsj = null;
	private TextView shuomdzw = null;
	private JSONObject inf = null;
	private String[] ztArray;
	private DisplayMetrics dm = null;
	private Bundle bundle = null;
	private WSError mWSError = null;
	private Bitmap bm;
	private Handler mHandler;

	private RotateAnimation animation;
	/**
	 * Starts as an empty string so the worker can keep appending one "label：[value]" line per
	 * field.
	 */
	private String info = "";
	private String username = null;
	private LogicProxy lc = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person);
		Intent intent = this.getIntent();
		bundle = intent.getExtras();// 接受Map参数
		username = bundle.getString("username");
		title = (TextView) findViewById(R.id.titleContent);
		title.setText(username + "的信息");
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		animation.setDuration(800);
		animation.setFillAfter(false);
		// With 800 ms per turn and 1000 repeats, the placeholder keeps spinning until handler case
		// 3 clears it.
		animation.setRepeatCount(1000);
		/**
		 * 初始化控件
		 */
		findViews();
		// The screen width read here is what dealInfo fits the status and last-login lines
		// against.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 请求参数并返回
		Thread worker = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread, so the network call cannot block the screen; results go
				// back only through mHandler.
				lc = new LogicProxy();

				try {
					String data = lc.requestUserInfo(0, username).getString(
							"data");
					JSONArray ja = new JSONArray(data);
					inf = ja.getJSONObject(0);
					// The status field may hold several lines; dealInfo shows only the first two,
					// joined, so an empty field still gives one element and displays "[]".
					ztArray = inf.getString("zaixzt").split("\n");
					Log.e("", "nicheng  " + inf.toString());
					Log.e("", "nicheng  " + inf.optString("nickname"));
					if (inf.optString("nickname") == null) {
						info += "昵称：[ ]\n";
					} else {
						info += "昵称：[" + inf.optString("nickname") + "]\n";
					}
					// optString gives "" for a missing key and optInt gives 0, so an absent field
					// shows as empty brackets or [0] rather than failing.
					info += "身份：[" + inf.optString("shenf") + "]\n";
					info += "伪币：[" + inf.optString("weib") + "]\n";
					info += "可用：[" + (inf.optString("keyongwb")) + "]\n";
					info += "上站次数：[" + inf.optInt("numlogins") + "]\n";
					info += "发文数：[" + inf.optString("numposts") + "]\n";
					info += "经验值：[" + inf.optInt("jingyz") + "]\n";
					info += "表现值：[" + inf.optInt("biaoxz") + "]\n";
					info += "生命力：[" + inf.optInt("shengml") + "]\n";
					info += "信箱：[" + inf.optString("xinx") + "]\n";

				} catch (JSONException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
				} catch (WSError e) {
					e.printStackTrace();
					mWSError = e;
				}
				// mHandler is assigned below but before worker.start(), so it is always set by the
				// time this line runs.
				if (mWSError == null)
					mHandler.sendEmptyMessage(0);
				else
					mHandler.sendEmptyMessage(1);

			}
		});

		mHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// Drops replies that arrive after the activity began closing, so no views or
				// toasts are touched on a finishing screen.
				if (isFinishing()) {
					return;
				}
				switch (msg.what) {
				case 0:
					StaticString.closeDialog(progressDialog);
					dealInfo();
					break;
				case 1:
					StaticString.closeDialog(progressDialog);
					Toast.makeText(Person.this, R.string.net_bad,
							Toast.LENGTH_LONG).show();
					// Cleared so the field holds no stale error from this request.
					mWSError = null;
					break;
				case 2:
					if (isFinishing()) {
						break;
					}
					// 提示图片下载失败
					Toast.makeText(Person.this, "图片下载失败", Toast.LENGTH_LONG)
							.show();
				// After the download-failed toast, control continues into this case, so the
				// spinner is stopped and bm (possibly null) is set whether or not the download
				// failed.
				case 3:
					if (isFinishing()) {
						break;
					}
					// 显示头像
					head.clearAnimation();
					head.setImageBitmap(bm);
					break;
				}
			}
		};
		worker.start();

	}

	/**
	 * Runs on the UI thread only after message 0, when info, ztArray and inf are all filled.
	 */
	private void dealInfo() {
		shenfen.setText(info);
		Paint paint = new Paint();
		paint.setTextSize(16);
		int textSize = 16;
		float leng = 0;
		if (ztArray.length > 1) {
			leng = paint.measureText("[" + ztArray[0] + ztArray[1] + "]");
		} else {
			leng = paint.measureText("[" + ztArray[0] + "]");
		}

		float screenWidth = dm.widthPixels - 10;
		int i = 0;
		// Each pass sets size textSize - i and then increments i; for example, text too wide at 16
		// and 15 but fitting at 14 exits with i = 3.
		while (leng > screenWidth) {
			paint.setTextSize(textSize - i);
			if (ztArray.length > 1) {
				leng = paint.measureText("[" + ztArray[0] + ztArray[1] + "]");
			} else {
				leng = paint.measureText("[" + ztArray[0] + "]");
			}
			i++;
		}
		if (ztArray.length > 1) {
			neirong.setText("[" + ztArray[0] + ztArray[1] + "]");
		} else {
			neirong.setText("[" + ztArray[0] + "]");
		}
		// Subtracting i - 1 undoes the last increment: 16-(3-1) = 14. If the text fits at once,
		// i stays 0 and the view keeps 16.
		neirong.setTextSize(textSize - Math.max(i - 1, 0));
		try {
			paint.setTextSize(textSize);
			// The last-login line is fitted the same way, starting again from 16 with its own
			// counter n.
			leng = paint.measureText("[" + inf.getString("shangcdl") + "]");
			int n = 0;
			while (leng > screenWidth) {
				paint.setTextSize(textSize - n);
				leng = paint.measureText("[" + inf.getString("shangcdl") + "]");
				n++;
			}
			shangcsx.setText("[" + inf.getString("shangcdl") + "]");
			shangcsx.setTextSize(textSize - Math.max(n - 1, 0));
			lixsj.setText("[" + inf.getString("lixsj") + "]");
			// Trailing blank lines add space below the signature text.
			shuomdzw.setText(inf.getString("shuomd") + "\n\n\n");
			// The placeholder spins until the download thread posts message 3.
			head.setAnimation(animation);
			head.setImageResource(R.drawable.waiting120);
			final String str = inf.getString("headUrl");
			// Downloading on its own thread keeps the UI responsive; the bitmap comes back through
			// the shared field bm.
			new Thread(new Runnable() {
				public void run() {
					loadImage(str);
				}
			}).start();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefixes the relative headUrl with StaticString.BASE_URL and decodes the response into bm,
	 * which handler case 3 reads on the UI thread.
	 */
	private Bitmap loadImage(String url) {
		URL imageUrl = null;
		String surl = StaticString.BASE_URL + url;
		try {
			imageUrl = new URL(surl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On an IO failure both 2 and 3 are posted, so the failure toast is followed by
			// clearing the spinner.
			mHandler.sendEmptyMessage(2);
		}
		mHandler.sendEmptyMessage(3);
		return bm;
	}

	private void findViews() {

		// Shown as soon as the views are found and closed by handler case 0 or 1 once the profile
		// request ends.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.ProgressDialog_title));
		progressDialog.setMessage(getString(R.string.ProgressDialog_message));
		progressDialog.show();

		head = (ImageView) findViewById(R.id.faceImage);

		shenfen = (TextView) findViewById(R.id.shenfen);
		neirong = (TextView) findViewById(R.id.neirong);
		shangcsx = (TextView) findViewById(R.id.pre_online);
		lixsj = (TextView) findViewById(R.id.lixsj);
		shuomdzw = (TextView) findViewById(R.id.shuomdzw);

		final Button backButton = (Button) findViewById(R.id.btnBack);
		// The back button carries a label passed in by the calling screen under "name".
		backButton.setText(bundle.getString("name"));

		// Swaps the three back-button pieces to their pressed images on ACTION_DOWN and back on
		// ACTION_UP.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				ImageView top = (ImageView) findViewById(R.id.btnBackOne);

				ImageView bottom = (ImageView) findViewById(R.id.btnBackThree);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					top.setBackgroundResource(R.drawable.back_btn_normal_select);

					bottom.setBackgroundResource(R.drawable.back_btn_bom_select);

					backButton.setBackgroundResource(R.drawable.back_btn_title_select);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					top.setBackgroundResource(R.drawable.back_btn_normal);

					bottom.setBackgroundResource(R.drawable.back_btn_bom);

					backButton.setBackgroundResource(R.drawable.back_btn_title);

				}

				// Returning false leaves the event unconsumed, so the button's normal click
				// handling still runs.
				return false;
			}
		});

	}

	/**
	 * Click entry point: each to* helper checks the view id against its own two ids, so at most
	 * one of them starts an activity for a given view.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {

		switch (target.getId()) {

		case R.id.btnBack:

			this.finish();

			break;
		}
		toForum(target);

		toDiscuss(target);

		toNews(target);

		toYimin(target);

		toMain(target);

		toClub(target);

	}

	private void toMain(View target) {

		switch (target.getId()) {

		case R.id.main_space:

			Intent main_space = new Intent();

			main_space.setClass(this, MainIndex.class);

			// CLEAR_TOP reuses an existing instance of the target screen in the task and drops the
			// screens above it instead of stacking a new copy.
			main_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(main_space);

			break;

		case R.id.index:

			Intent index = new Intent();

			index.setClass(this, MainIndex.class);

			index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(index);

			break;
		}

	}

	private void toYimin(View target) {

		switch (target.getId()) {

		case R.id.yimin_space:

			Intent yimin_space = new Intent();

			yimin_space.setClass(this, YiminMain.class);

			yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(yimin_space);

			break;

		case R.id.immigrant:

			Intent yimin = new Intent();

			yimin.setClass(this, YiminMain.class);

			yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(yimin);

			break;
		}

	}

	private void toClub(View target) {

		switch (target.getId()) {

		case R.id.club:

			Intent club = new Intent();

			club.setClass(this, ClubIndex.class);

			club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(club);

			break;

		case R.id.club_space:

			Intent club_space = new Intent();

			club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			club_space.setClass(this, ClubIndex.class);

			startActivity(club_space);

			break;
		}

	}

	private void toNews(View target) {

		switch (target.getId()) {

		case R.id.news_space:

			Intent news_space = new Intent();

			news_space.setClass(this, NewsIndex.class);

			news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(news_space);

			break;

		case R.id.news:

			Intent news = new Intent();

			news.setClass(this, NewsIndex.class);

			news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(news);

			break;
		}

	}

	private void toDiscuss(View target) {

		switch (target.getId()) {

		case R.id.discuss:

			Intent discuss = new Intent();

			discuss.setClass(this, DiscussIndex.class);

			discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(discuss);

			break;

		case R.id.discuss_space:

			Intent discuss_space = new Intent();

			discuss_space.setClass(this, DiscussIndex.class);

			discuss_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(discuss_space);

			break;
		}

	}

	private void toForum(View target) {

		switch (target.getId()) {

		case R.id.forum_space:

			Intent forum_space = new Intent();

			forum_space.setClass(this, ForumIndex.class);

			forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(forum_space);

			break;

		case R.id.forum:

			Intent forum = new Intent();

			forum.setClass(this, ForumIndex.class);

			forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(forum);

			break;
		}

	}

	public void onResume() {

		super.onResume();
		// Forwards the lifecycle event to the Umeng analytics agent so it can track page sessions;
		// onPause makes the matching call.
		MobclickAgent.onResume(this);
	}

	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

}

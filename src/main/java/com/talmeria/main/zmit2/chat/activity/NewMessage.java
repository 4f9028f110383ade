/*
 * Shows a pull-to-refresh list of new email entries that are fetched from the server. refreshDatas
 * runs on each resume and each pull. It builds a fresh list of EmailBean objects on a worker
 * thread and posts it to handler, which runs on the main thread because it is created during
 * construction. The handler then copies the list into datas and binds the adapter again. The same
 * handler is passed to the adapter. A LOAD_NEWEMAIL_DETAIL_SUCCESS message carrying an EmailBean
 * opens the Email activity, though no method here sends that message.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talmeria.comm.EmailBean;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.jiaye.Email;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.adapter.NomessageAdapter;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMessage extends MBaseActivity implements PullListView.OnRefreshListener,
		PullListView.OnScrollEndListener, View.OnClickListener {
	private TextView tv_middle_title;
	private ImageButton ib_left_back;
	private PullListView plvMyUser;
	/**
	 * These three codes select the handler's branches, so their values must stay distinct.
	 */
	protected static final int LOAD_NEWEMAIL_SUCCESS = 1;
	protected static final int LOAD_NEWEMAIL_FAIL = 2;
	protected static final int LOAD_NEWEMAIL_DETAIL_SUCCESS = 3;
	private ArrayList<EmailBean> datas = new ArrayList<EmailBean>();
	private NomessageAdapter adapter = new NomessageAdapter();
	private LogicProxy lc = new LogicProxy();
	/**
	 * Only onRefresh sets this to true. Loads started from onResume therefore never call
	 * onRefreshComplete on a header that was not pulled.
	 */
	private boolean isDownRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list2);
		initView();
		plvMyUser.setOnRefreshListener(this);
		plvMyUser.setOnScrollEndListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, including when the user returns from the Email
		// screen.
		refreshDatas();

		// The other two screens send this same action with "cancel1" and "cancel3", so the extra
		// tells the receiver which screen was shown.
		Intent intentNotice = new Intent("com.talmeria.talmeria.MSG_NOTICE");
		intentNotice.putExtra("cancel", "cancel2");
		AppApplication.getApp().sendBroadcast(intentNotice);
	}

	private void initView() {
		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setOnClickListener(this);
		ib_left_back.setVisibility(View.VISIBLE);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		plvMyUser = (PullListView) findViewById(R.id.plvMyFriend);
		tv_middle_title.setText("邮件提醒");
		tv_middle_title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		}
	}

	/**
	 * Runs the request off the main thread. Only a result code of 1 posts a list. Any other code
	 * or exception leaves the list as it was and only ends a pull-started refresh.
	 */
	private void refreshDatas() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// All arguments are constants, so every call makes the same request.
					// onScrollEnd is empty, so nothing asks for more entries.
					JSONObject result = lc.requestEmailList("0920", "new", 1,
							"new");
					Log.e("--email--", "--result--" + result.toString());
					// optInt returns 0 when "result" is missing or not numeric, and that goes to
					// the failure branch.
					int resultCode = result.optInt("result");
					if (resultCode == 1) {
						// getJSONArray throws JSONException if "data" is missing or is not an
						// array. That exception is caught below and reported as a failure.
						JSONArray jsonArray = result.getJSONArray("data");
						// A new list is built for each request. The worker therefore never touches
						// datas, which only the main thread changes.
						ArrayList<EmailBean> mEmailArrayListMore = new ArrayList<EmailBean>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							EmailBean emailBean = new EmailBean();
							// The opt getters give "" or 0 for missing keys, so an incomplete
							// entry still yields a bean instead of failing the batch.
							emailBean.setTitle(jsonObject.optString("title"));
							emailBean.setNum(jsonObject.optInt("num"));
							emailBean.setSender(jsonObject.optString("owner"));
							emailBean.setSendTime(jsonObject.optString("time"));
							emailBean.setIconURL(jsonObject
									.optString("headIMG"));
							emailBean.setFilename(jsonObject.optString("value"));
							emailBean.setPath(jsonObject.optString("path"));
							mEmailArrayListMore.add(emailBean);
						}
						Message msg = new Message();
						msg.what = LOAD_NEWEMAIL_SUCCESS;
						msg.obj = mEmailArrayListMore;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(LOAD_NEWEMAIL_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_NEWEMAIL_FAIL);
				} catch (WSError e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_NEWEMAIL_FAIL);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			EmailBean e;
			Intent intent;

			switch (msg.what) {
			// email list loaded
			case LOAD_NEWEMAIL_SUCCESS:
				// The success and failure branches both end the pull animation first and reset the
				// flag. The next load from onResume then does not close it again.
				if (isDownRefreshing) {
					plvMyUser.onRefreshComplete();
				}
				isDownRefreshing = false;
				// The cast holds because refreshDatas is the only sender of this code, and it
				// always puts an ArrayList<EmailBean> in obj.
				ArrayList<EmailBean> emailDatas = (ArrayList<EmailBean>) msg.obj;
				loadDatas(emailDatas);
				break;
			// email list failed to load
			case LOAD_NEWEMAIL_FAIL:
				if (isDownRefreshing) {
					plvMyUser.onRefreshComplete();
				}
				isDownRefreshing = false;
				break;
			case LOAD_NEWEMAIL_DETAIL_SUCCESS:
				e = (EmailBean) msg.obj;
				intent = new Intent(NewMessage.this, Email.class);
				intent.putExtra("email", e);
				intent.putExtra("num", e.getNum());
				intent.putExtra("type", "r");
				startActivity(intent);
				break;
			}
		};
	};

	/**
	 * Replaces the contents rather than appending. With 5 entries shown and a result of 3, datas
	 * ends with those 3, and an empty result empties the screen.
	 */
	private void loadDatas(ArrayList<EmailBean> emailDatas) {
		if (datas.size() > 0) {
			datas.clear();
		}
		for (int i = 0; i < emailDatas.size(); i++) {
			datas.add(emailDatas.get(i));
		}
		// The adapter receives the same datas list and the handler, and setAdapter binds it again
		// after each load.
		adapter.setUserList(datas, handler);
		plvMyUser.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		isDownRefreshing = true;
		refreshDatas();
	}

	/**
	 * Left empty, so reaching the end of the list triggers no load.
	 */
	@Override
	public void onScrollEnd() {

	}
}

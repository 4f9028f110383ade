/*
 * Shows a paged list of emails in a pull-to-refresh list. Each load runs `getDate` on a worker
 * thread, which calls `LogicProxy`, parses the JSON into `EmailBean` pages and posts a numbered
 * message. The `mHandler` built in `onCreate` acts on that message on the main thread: it replaces
 * or appends list data, swaps the footers, shows errors and updates the page buttons. The flags
 * `isDownRefreshing`, `isLoadMore` and `isEnd` are shared between the worker and the handler; they
 * choose which message `getDate` sends and stop requests from overlapping. Row actions posted back
 * through the handler open an email or a sender profile, or delete an email after confirmation,
 * and an expired login sends the user to `LoginActivity`.
 */
package com.talmeria.jiaye;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.EmailBean;
import com.talmeria.comm.EmailListAdapter;
import com.talmeria.comm.PageButton;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailList extends MBaseActivity implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	/**
	 * Page most recently parsed by `getDate` on a worker thread; the handler copies it into
	 * `mEmailArrayList` (messages 0 and 3) or appends it (message 6).
	 */
	private ArrayList<EmailBean> mEmailArrayListMore;
	private Handler mHandler;
	/**
	 * Page number from before the latest paging action, restored when a request fails (message 1)
	 * or when login expires during load-more (message 11).
	 */
	private int mPrePage = 1;
	private int mCurrentPage = 1;
	/**
	 * Computed in `getDate`; a value of 0 after a successful parse makes `getDate` send message 2
	 * (no data) instead of showing a page.
	 */
	private int mPageTotal = 0;
	private LogicProxy lc = new LogicProxy();
	private PageButton pageButton = new PageButton();
	private TextView preView = null, showPage = null, nextView = null,
			firstPage = null, lastPage = null;
	private PullListView listView;
	private WSError mWSError = null;
	private EmailListAdapter emailAdapter;
	private ImageView back;
	private ArrayList<EmailBean> mEmailArrayList;
	/**
	 * `getDate` sends the unread code when `mEmailType` is "new" and the general list code for
	 * every other type.
	 */
	private final String REQ_TYPE_EMAIL_LIST = "0902";
	private final String REQ_TYPE_UNREAD_EMAIL_LIST = "0920";
	private LoadingData mProgressDialog;
	private String mEmailType;
	private EmailBean eb;
	private String mPath;
	private AlertDialog.Builder showDialog;
	private String failDesc;
	private TextView emailBoxNull;
	private EmailBean emailInfo;
	private MyBroadcastReciver reciver;
	/**
	 * True when the page just loaded is the last one; it blocks `onScrollEnd` and decides whether
	 * the handler shows the end footer or the load-more footer.
	 */
	private boolean isEnd;
	/**
	 * Set by `onRefresh` and cleared by the handler; while it is true, `getDate` reports through
	 * message 3 and `onScrollEnd` does nothing.
	 */
	private boolean isDownRefreshing=false;
	/**
	 * Set by `onScrollEnd`; while it is true, `getDate` reports through message 6 and `onRefresh`
	 * does nothing.
	 */
	private boolean isLoadMore=false;
	
	
	private boolean isloginagain=false;
	/**
	 * Becomes true once a plain page load has been shown (message 0); `goLogin` passes false to
	 * `myStartActivity` when it is true and true before that.
	 */
	private boolean isok=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zmit_listarticlemore);
		// Listens for the broadcast that carries the login result handled by `MyBroadcastReciver`;
		// `onDestroy` unregisters it.
		IntentFilter intentfilter=new IntentFilter();
		intentfilter.addAction("cn.abel.action.broadcast");
		reciver=new MyBroadcastReciver();
		this.registerReceiver(reciver, intentfilter);
		listView=(PullListView)findViewById(R.id.zmit_list);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
	    creatDialog();
		initView();
		mEmailArrayList = new ArrayList<EmailBean>();
		
		// Created on the main thread, so every case runs there and may touch views. Messages that
		// arrive after the activity starts finishing are ignored. After every case, the loading
		// dialog is closed and the page buttons are refreshed.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if (!EmailList.this.isFinishing()) {
					switch (msg.what) {
					case 0:
						// For example, page 2 of 5 shows "2/5".
						showPage.setText(mCurrentPage + "/" + mPageTotal);
						mEmailArrayList.clear();
						mEmailArrayList.addAll(mEmailArrayListMore);
						// The adapter is rebuilt on each plain page load and is given `mHandler`,
						// so rows can post messages 4, 5 and 7 with their position in `msg.obj`.
						emailAdapter = new EmailListAdapter(EmailList.this,mEmailArrayList,mCurrentPage,mHandler);
						if(isEnd){
							listView.addEndFoot();
							isEnd=true;
						}
						listView.setAdapter(emailAdapter);
						isok=true;
						break;
					case 1:
						// Rolls the page back to the one still shown, so the label and the buttons
						// match the list after a failed request.
						mCurrentPage = mPrePage;
						Toast.makeText(EmailList.this, mWSError.getTip(EmailList.this), Toast.LENGTH_LONG).show();
						mWSError = null;
						
						if(isEnd){
							listView.removeFoot();
							listView.addEndFoot();
						}
						else{
							listView.removeEndFoot();
							listView.addFoot();
						}
						
						// No page has been shown yet, so an empty list with the end footer is
						// shown.
						if(emailAdapter==null){
							emailAdapter = new EmailListAdapter(EmailList.this,mEmailArrayList,mCurrentPage,mHandler);
							listView.setAdapter(emailAdapter);
							listView.addEndFoot();
						}
						if(isDownRefreshing)
						{
							listView.onRefreshComplete();
						}
						isDownRefreshing=false;
						isLoadMore=false;
						break;
					case 2:
						if(isDownRefreshing)
						{
							listView.onRefreshComplete();
						}
						Toast.makeText(EmailList.this, R.string.no_data, Toast.LENGTH_LONG).show();
						isDownRefreshing=false;
						break;
						// Pull-to-refresh result: the list contents are replaced with page 1 and
						// the existing adapter is reused.
						case 3:
							if(isEnd)
							{
								listView.removeFoot();
								listView.addEndFoot();
							}
							else
							{
								listView.removeEndFoot();
								listView.addFoot();
							}
							
							mEmailArrayList.clear();
							mEmailArrayList.addAll(mEmailArrayListMore);
							if(emailAdapter==null){
								emailAdapter = new EmailListAdapter(EmailList.this,mEmailArrayList,mCurrentPage,mHandler);
								listView.setAdapter(emailAdapter);
							}
							emailAdapter.setData(mEmailArrayList);
							emailAdapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							isDownRefreshing=false;
							break;
					case 4:
						// The row position arrives as an `Integer`; it is kept in `eb` so that
						// `deleteEmail` knows which email to remove.
						int position = (Integer) msg.obj;
						eb = mEmailArrayList.get(position);
						deleteEmailDialog();
						break;
					case 5:
						int emailNum = (Integer) msg.obj;
						emailInfo=mEmailArrayList.get(emailNum);;
						
						toEmail(emailInfo);
						break;
					case 6:
						if(isEnd){
							listView.addEndFoot();
							listView.removeFoot();
							isEnd=true;
						}
						// Load-more result: the next page is appended after the rows already
						// shown.
						mEmailArrayList.addAll(mEmailArrayListMore);
						emailAdapter.setData(mEmailArrayList);
						emailAdapter.notifyDataSetChanged();
						listView.onUpRefreshComplete();
						isLoadMore=false;
						break;
					case 7:
						int emailuserinfo = (Integer) msg.obj;
						 emailInfo=mEmailArrayList.get(emailuserinfo);
						toUserInfo();
						break;
					case 8:
						// Failure text set by `deleteEmail` is shown in the shared dialog built by
						// `creatDialog`.
						StaticString.closeLoading(mProgressDialog);
						showDialog.setMessage(failDesc);
						showDialog.show();
						break;
					case 9:	
						Log.e("","deleteemail  "+mEmailArrayList.size());
						// Removes the `EmailBean` chosen in case 4 once the server has confirmed
						// the delete.
						mEmailArrayList.remove(eb);
						Log.e("","deleteemail  "+mEmailArrayList.size());
						emailAdapter.setData(mEmailArrayList);
						emailAdapter.notifyDataSetChanged();
						StaticString.closeLoading(mProgressDialog);
						break;
					case 11://登录过期
						StaticString.closeLoading(mProgressDialog);
						listView.onRefreshComplete();
						isDownRefreshing=false;
						// Only a load-more has advanced the page, so only that case rolls it back.
						if(isLoadMore){
							mCurrentPage=mPrePage;
							isLoadMore=false;
						}
						goLogin();
						break;
					default:
						break;
					}
					StaticString.closeLoading(mProgressDialog);
					pageButton.Button_select(mCurrentPage, mPageTotal, preView, nextView, firstPage, lastPage);
				}
			}
		};
		new EmailThread().start();
	}
	
	@Override
	protected void onDestroy()
	{
		this.unregisterReceiver(reciver);
		super.onDestroy();
	}
	/**
	 * The extra "fanhui" = 110 is the value that `MyBroadcastReciver` checks when the login result
	 * comes back.
	 */
	protected void goLogin() {
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		i.putExtra("fanhui", 110);
		isloginagain=true;
		if(isok){
			StaticString.myStartActivity(i, this, false);
		}
		else{
			StaticString.myStartActivity(i, this, true);
		}
	}

	protected void toUserInfo() {
		Intent userinfo = new Intent();
		userinfo.setClass(this, FriendsInfoActivity.class);
		userinfo.putExtra("userName", emailInfo.getSender());
		userinfo.putExtra("userIconUrl", emailInfo.getIconURL());
		userinfo.putExtra("num_userid", "x");
		StaticString.myStartActivity(userinfo, this, false);
	}

	private void creatDialog() {
		 showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); // 点击确定时做的事件
					}
				});
		showDialog.create();
	}

	/**
	 * Calls `requestEmailList` synchronously, so it must run off the main thread; `EmailThread`,
	 * `onScrollEnd` and `onRefresh` each start a thread for it. It reports only through `mHandler`
	 * messages.
	 */
	public void getDate(JSONObject result)
	{
		try
		{
			JSONObject object=lc.requestEmailList(("new".equals(mEmailType))?REQ_TYPE_UNREAD_EMAIL_LIST:REQ_TYPE_EMAIL_LIST,mEmailType, mCurrentPage, mPath);
			String resc=object.optString("result");
			// Result "100" means the login has expired: message 11 is sent and parsing is skipped.
			if(("100".equals(resc)))
			{
				failDesc=object.optString("exception_desc");
				mHandler.sendEmptyMessage(11);
				return;
			}
			Log.e("", "email youjian "+object.getJSONArray("data"));
			// Only result 1 is parsed; any other value becomes a parse `WSError`, which leads to
			// message 1.
			if(object.optInt("result")==1)
			{
				JSONArray jsonArray=object.getJSONArray("data");
				mEmailArrayListMore = new ArrayList<EmailBean>();
				for(int i=0;i<jsonArray.length();i++)
				{
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					EmailBean emailBean=new EmailBean();
					emailBean.setTitle(jsonObject.optString("title"));
					emailBean.setNum(jsonObject.optInt("num"));
					emailBean.setSender(jsonObject.optString("owner"));
					emailBean.setSendTime(jsonObject.optString("time"));
					emailBean.setIconURL(jsonObject.optString("headIMG"));
					emailBean.setFilename(jsonObject.optString("value"));
					emailBean.setPath(jsonObject.optString("path"));
					emailBean.setFlag(jsonObject.optString("flags"));
					mEmailArrayListMore.add(emailBean);
				}
				JSONObject pages = object.getJSONObject("pageinfo");
				int total = pages.optInt("totalrecord");
				int pageSize = pages.optInt("pagesize");
				Log.e("--------------->", pageSize + "");
				// For the "new" type, "totalrecord" is used directly as the page count. Other
				// types round up: total 25 with page size 10 gives 2 remainder 5, so 3 pages;
				// total 20 gives exactly 2.
				if("new".equals(mEmailType))
				{
					mPageTotal = total;
				}
				else
				{
					mPageTotal = total % pageSize == 0 ? total / pageSize
														: (total / pageSize + 1);
				}

				if(mPageTotal==mCurrentPage)
				{
					isEnd=true;
				}
				else
				{
					isEnd=false;
				}
			}
			else
			{
				throw new WSError("data wrong", WSError.PARSE);
			}
		}
		catch(WSError e)
		{
			mWSError=e;
		}
		catch(JSONException e)
		{
			mWSError=new WSError(e.getMessage(), WSError.PARSE);
		}
		if (mWSError == null) {
			// A successful response with no pages shows the no-data toast (message 2).
			if (mPageTotal==0) {
				mHandler.sendEmptyMessage(2);
			} else {
				// The handler replaces the list for pull-to-refresh (message 3) and a plain page
				// load (message 0), and appends to it for load-more (message 6).
				if(isDownRefreshing){			
					mHandler.sendEmptyMessage(3);
				}
				else{
					if(isLoadMore){
						mHandler.sendEmptyMessage(6);
					}
					else{
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		} else {
			// Any stored error goes to message 1, which shows its tip and restores the page.
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads the "type", "path" and "title" extras that drive requests and navigation, then shows
	 * the loading dialog that the handler closes after the first message.
	 */
	public void initView() {
		back = (ImageView) findViewById(R.id.mit_id_title_change_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmailList.this.finish();
				
			}

		});
		preView = (TextView) findViewById(R.id.tPrePage);
		showPage = (TextView) findViewById(R.id.tShowPage);
		nextView = (TextView) findViewById(R.id.tNextPage);
		firstPage = (TextView) findViewById(R.id.tFirstPage);
		lastPage = (TextView) findViewById(R.id.tlastPage);
		emailBoxNull = (TextView) findViewById(R.id.refreshemail);

		ImageView back = (ImageView) findViewById(R.id.mit_id_title_change_back);
		mEmailType = getIntent().getStringExtra("type");
		mPath=getIntent().getStringExtra("path");
		TextView mail_title = (TextView) findViewById(R.id.mit_id_title_change_info);
		TextView centerButton= (TextView) findViewById(R.id.mit_id_title_change_right);
		centerButton.setVisibility(View.INVISIBLE);
		mail_title.setText(getIntent().getStringExtra("title"));
		mProgressDialog=new LoadingData(this);
		mProgressDialog.show();

	}

	/**
	 * Sends view clicks to `toButton`.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		toButton(target);
	}

	private void toButton(View target) {
		switch (target.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// Every paging button first saves `mPrePage` for rollback. "Previous" never goes below 1,
		// so pressing it on page 1 just reloads page 1.
		case R.id.tPrePage:
			mProgressDialog.show();
			mPrePage=mCurrentPage;
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
			new EmailThread().start();
			break;
		case R.id.tNextPage:
			mProgressDialog.show();
			mPrePage=mCurrentPage;
			mCurrentPage++;
			new EmailThread().start();
			break;
		case R.id.tFirstPage:
			mProgressDialog.show();
			mPrePage=mCurrentPage;
			mCurrentPage = 1;
			new EmailThread().start();
			break;
		case R.id.tlastPage:
			mProgressDialog.show();
			mPrePage=mCurrentPage;
			// Jumps to the page count calculated by the last successful `getDate`.
			mCurrentPage = mPageTotal;
			new EmailThread().start();
			break;
		default:
			break;
		}
	}

	/**
	 * The "type" extra is the folder path when one was given; otherwise it is mapped from
	 * `mEmailType` by `getType`.
	 */
	private void toEmail(EmailBean b) {
		Intent intent = new Intent(this, Email.class);
		intent.putExtra("email", b);
		intent.putExtra("num", b.getNum());
		if(mPath==null){
			intent.putExtra("type",getType());
		}
		else{
			intent.putExtra("type", mPath);
		}
		StaticString.myStartActivity(intent, this, false);
	}
	/**
	 * "receive" and "new" both map to "r". Any type not listed returns null.
	 */
	private String getType(){
		String type=null;
		if(("receive".equals(mEmailType))||("new".equals(mEmailType))){
			type="r";
		}else if("send".equals(mEmailType)){
			type="s";
		}else if("deleted".equals(mEmailType)){
			type="d";
		}else if("custom".equals(mEmailType)){
			type="2";
		}
		return type;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		finish();
	}

	/**
	 * Runs the delete on a worker thread: result "1" sends message 9 (remove the row), "100" sends
	 * message 11 (login expired), and any other result or a `WSError` sends message 8 with the
	 * failure text.
	 */
	private void deleteEmail() {
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					 result = lc.deleteEmail(eb.getPath(), eb.getFilename());
					result.optString("data");
					Log.e("","nicheng aa "+result.toString());
					String resc=result.optString("result");
					
					if(("100".equals(resc)))
					{
						failDesc=result.optString("exception_desc");
						mHandler.sendEmptyMessage(11);
					}
					else if("1".equals(resc))
					{
						Message msg=new Message();
						msg.what=9;
						mHandler.sendEmptyMessage(9);
					}
					else
					{
						failDesc=result.optString("exception_desc");
						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc=e.getMessage();
					mHandler.sendEmptyMessage(8);
				} 
			}
		}).start();
	}

	private void deleteEmailDialog() {
		new AlertDialog.Builder(this).setIcon(R.drawable.title).setTitle("确定要删除这封邮件吗？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 点击确定时做的事件
						deleteEmail();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 点击取消时做的事件
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}
	
	/**
	 * Handles the login result: the "fanhui" value 110 matches `goLogin`. An "aaaa" extra of 0 (or
	 * missing) closes the list; any other value reloads it through `onRefresh`.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
	
			if(intent.getAction().equals("cn.abel.action.broadcast"))
			{
				//动态广播
				int fanhui=intent.getIntExtra("fanhui",0);
				int loggedIn=intent.getIntExtra("aaaa",0);
				if(fanhui==110)
				{
					if(loggedIn==0)
					{
						Log.e("","resultcode fanhui"+fanhui);
						finish();
					}
					else
					{
						onRefresh();
					}
				}
				Log.e("","resultcode "+fanhui);
			}
		}
	}

	//处理加载更多
	@Override
	public void onScrollEnd() {
		// Runs only when no other request is active and more pages remain. It advances the page,
		// and the handler appends the result in case 6.
		if(!isDownRefreshing && !isEnd && !isLoadMore)
		{
			isLoadMore=true;
			listView.addFoot();
			mPrePage=mCurrentPage;
			mCurrentPage++;
			new Thread(new Runnable() {
				JSONObject result ;
				@Override
				public void run() {
					getDate(result);
				}
			}).start();
		}
	}
	// 处理下拉刷新
	@Override
	public void onRefresh() {
		// Resets to page 1; the handler replaces the list in case 3, or shows no data in case 2
		// when there are no pages.
		if(!isLoadMore && !isDownRefreshing)//在不是加载更多和请求刷新是
		{
			mPrePage=mCurrentPage;
			mCurrentPage=1;
			isDownRefreshing=true;
			new Thread(new Runnable() {
				JSONObject result;
				@Override
				public void run() {
					getDate(result);
				}
			}).start();
		}
	}
	/**
	 * Plain page load used at start-up and by the page buttons; it ends in message 0 unless a
	 * refresh or load-more flag is set.
	 */
	private class EmailThread extends Thread
	{
		JSONObject result;
		@Override
		public void run() {
			getDate(result);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// When the static delete flag is set, the email last opened through case 5 or 7
		// (`emailInfo`) is dropped from the list if it is still there. The flag is cleared either
		// way.
		if(StaticString.emailIsDelete){
			if(mEmailArrayList.contains(emailInfo)){
				mEmailArrayList.remove(emailInfo);
				emailAdapter.setData(mEmailArrayList);
				emailAdapter.notifyDataSetChanged();
				StaticString.emailIsDelete=false;
			}
			StaticString.emailIsDelete=false;
		}
	
	}
}

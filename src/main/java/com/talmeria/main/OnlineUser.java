/*
 * Lists the users currently online in pages of 100, under a header row and above page controls.
 * Each load runs run() on a new worker thread, which fetches the online count to get the page
 * total and then one page of rows into three parallel lists. It builds the adapter and posts
 * message 0 on success or 1 on failure to the handler, which updates the list, the page label and
 * the page buttons on the UI thread. Page buttons remember the old page in preCurrentPage, so a
 * failed load can restore it.
 */
package com.talmeria.main;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.club.ClubIndex;
import com.talmeria.comm.PageButton;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.jiaye.Person;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.NewsIndex;
import com.talmeria.yimin.YiminMain;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUser extends ListActivity implements Runnable{
	/**
	 * Holds the four column TextViews of the header row, taken by setHeadView from the num, id,
	 * name and fd views of the row layout.
	 */
	public static class ViewHolder
	{
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
		public TextView textView4;
	}
	private ViewHolder holder;
	private ListView listView;
	private JSONArray jsonArrayGroup = null;
	private LogicProxy logicProxy = new LogicProxy();
	/**
	 * Parallel lists for the loaded page, where index i in each list describes the same user. They
	 * stay null until the first successful load and are then replaced as a whole by loadData.
	 */
	private LinkedList<String> userId = null;
	private LinkedList<String> userName = null;
	private LinkedList<String> userFd = null;	
	private ProgressDialog progressDialog = null;
	private UserAdapter adapter = null;
	/**
	 * Filled by getPageNum and stays -1 until the first count arrives.
	 */
	private int pageTotal = -1; // 总页数
	private TextView preView = null;
	private TextView showPage = null;
	private TextView nextView = null;
	private TextView firstPage = null;
	private TextView lastPage = null;
	/**
	 * The 1-based page being shown or requested. It is changed before a load starts and restored
	 * from preCurrentPage if the load fails.
	 */
	private int currentPage = 1; //当前页
	
	private DisplayMetrics displayMetrics = null;
	private PageButton pageButton = new PageButton();	
	/**
	 * Set on the worker thread when a load fails. The handler reads and clears it, and run()
	 * checks it to choose message 0 or 1.
	 */
	private WSError mWSError = null;
	private int preCurrentPage = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listarticlemore);
		TextView title=(TextView) findViewById(R.id.titleContent);
	 	title.setText("在线用户");
	    findViews();
	    // The dialog is shown before the worker starts, and the handler dismisses it in both
	    // result branches.
	    progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.ProgressDialog_title));
		progressDialog.setMessage(getString(R.string.ProgressDialog_message));
		progressDialog.show();
		Thread thread = new Thread(this);
		thread.start();

	}
	
	/**
	 * 获取在线用户总数，计算页码总数
	 */
	private void getPageNum() throws WSError
	{
		try
		{
			// The count is read from the second element of the response's data array. Pages hold
			// 100 users, rounded up: 250 users gives 250/100+1 = 3 pages, 200 gives exactly 2, and
			// 0 gives 0.
			JSONArray data = logicProxy.getOnlineNum().getJSONArray("data");
			int userTotal = data.getJSONObject(1).getInt("onlineNum");
			if(userTotal%100==0) 
			{
				pageTotal =userTotal/100;
			}
			else
			{
				pageTotal =userTotal/100+1;
			}
			Log.e("", "page total " + data.toString());
			Log.e("", "page total " + pageTotal + " ...... " + userTotal);
		} 
		catch (JSONException e) 
		{
			// JSON errors are rethrown as a parse-type WSError, so run() only has to catch
			// WSError.
			throw new WSError(e.getMessage(), WSError.PARSE);
		}
		catch (WSError e) 
		{
			throw e;
		}
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may touch
	 * views that the worker thread must not.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// Skips all updates once the activity is finishing, since the worker can complete
			// after the user has left.
			if(OnlineUser.this.isFinishing())
				return;
			switch(msg.what)
			{
				case 1:
				{
					// On failure the page shown before the navigation is restored. Clearing
					// mWSError matters because run() only sets it when a load fails, so a stale
					// error would make the next successful load report failure.
					currentPage = preCurrentPage;
					Toast.makeText(OnlineUser.this,mWSError.getTip(OnlineUser.this), Toast.LENGTH_LONG).show();
					mWSError = null;
					progressDialog.dismiss();
				}
				break;
				case 0:
				{
					showPage.setText(currentPage + "/" + pageTotal);
					listView.setAdapter(adapter);
					progressDialog.dismiss();
				}
				break;
			}
			// Runs after either outcome, so the page buttons match the final currentPage,
			// including a restored one.
			pageButton.Button_select(currentPage, pageTotal, preView, nextView, firstPage, lastPage);
		}
	};
	
	private void findViews()
	{		
		preView = (TextView) findViewById(R.id.tPrePage);
		showPage = (TextView) findViewById(R.id.tShowPage);
		nextView = (TextView) findViewById(R.id.tNextPage);
		firstPage = (TextView) findViewById(R.id.tFirstPage);
		lastPage = (TextView) findViewById(R.id.tlastPage);
		// android.R.id.list is the id a ListActivity requires for its list view.
		listView = (ListView) findViewById(android.R.id.list);

		final Button backButton=(Button)findViewById(R.id.btnBack); 
     	backButton.setText("首页");	
     	
     	backButton.setOnTouchListener(new View.OnTouchListener() {
     		public boolean onTouch(View v, MotionEvent event) {
     			
     			ImageView img1=(ImageView)findViewById(R.id.btnBackOne);
     			ImageView img3=(ImageView)findViewById(R.id.btnBackThree);
     			if(event.getAction()==MotionEvent.ACTION_DOWN){
     				img1.setBackgroundResource(R.drawable.back_btn_normal_select);
     				img3.setBackgroundResource(R.drawable.back_btn_bom_select);
     	    		backButton.setBackgroundResource(R.drawable.back_btn_title_select);
		       	}else if(event.getAction()==MotionEvent.ACTION_UP){
					
					img1.setBackgroundResource(R.drawable.back_btn_normal);
					img3.setBackgroundResource(R.drawable.back_btn_bom);
					backButton.setBackgroundResource(R.drawable.back_btn_title);
				}
     			return false;
     		};
     	});
		
		// The metrics must be filled before setHeadView runs, because it sizes the columns from
		// the screen width.
		displayMetrics=new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    setHeadView();
	}
	
	/**
	 * toButton handles back and paging, and each other helper acts only on its own ids, so one
	 * click triggers at most one of them.
	 */
	public void myClick(View view) throws JSONException, ParseException, IOException
	{
		toButton(view);
		toForum(view);
		toDiscuss(view);
		toNews(view);
		toYimin(view);
		toMain(view);
		toClub(view);
	}
	
	private void toButton(View view) {
		switch (view.getId()) {
		case R.id.btnBack: {
			finish();
		}
		break;
		case R.id.tPrePage:
		{
			preCurrentPage = currentPage;
			// Previous stops at page 1, but the reload still runs even when the page did not
			// change.
			if (currentPage > 1) {
				currentPage--;
			}
			progressDialog.show();
			new Thread(OnlineUser.this).start();
			// This runs before the worker finishes, so the buttons show the requested page at
			// first; the handler calls it again with the final page.
			pageButton.Button_select(currentPage, pageTotal, preView,
					nextView, firstPage, lastPage);
		}
		break;
		case R.id.tNextPage:
		{
			preCurrentPage = currentPage;
			currentPage++;
			progressDialog.show();
			new Thread(OnlineUser.this).start();
			pageButton.Button_select(currentPage, pageTotal, preView,
					nextView, firstPage, lastPage);
		}
		break;
		case R.id.tFirstPage:
		{
			preCurrentPage = currentPage;
			currentPage = 1;
			progressDialog.show();
			new Thread(OnlineUser.this).start();
			pageButton.Button_select(currentPage, pageTotal, preView,
					nextView, firstPage, lastPage);
		}
		break;
		case R.id.tlastPage:
		{
			preCurrentPage = currentPage;
			// Jumps to the last computed total, for example page 3 when 250 users were online.
			currentPage = pageTotal;
			progressDialog.show();
			new Thread(OnlineUser.this).start();
			pageButton.Button_select(currentPage, pageTotal, preView,
					nextView, firstPage, lastPage);
		}
		break;
		}
	}

	private void toMain(View view) {
		switch (view.getId()) {
		
		case R.id.main_space:
		case R.id.index: {
			Intent intent = new Intent();
			intent.setClass(this, MainIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);

		}break;
		}
	}
	private void toYimin(View view) {
		switch (view.getId()) {
		
		case R.id.yimin_space:
		case R.id.immigrant: {
			Intent intent = new Intent();
			intent.setClass(this, YiminMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}break;
	}
}

	private void toClub(View view) {
		switch (view.getId()) {
		case R.id.club: {
			Intent intent = new Intent();
			intent.setClass(this, ClubIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}break;
		case R.id.club_space: {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, ClubIndex.class);
			this.startActivity(intent);
		}break;
		}
	}
	private void toNews(View view) {
		switch (view.getId()) {
		case R.id.news_space:
		{
			Intent intent = new Intent();
			intent.setClass(this, NewsIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}break;
		case R.id.news: {
			Intent intent = new Intent();
			intent.setClass(this, NewsIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		} break;
		}
	}
	private void toDiscuss(View view) {
		switch (view.getId()) {
		case R.id.discuss: {
			Intent intent = new Intent();
			intent.setClass(this, DiscussIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		} break;
		case R.id.discuss_space: {
			Intent intent = new Intent();
			intent.setClass(this, DiscussIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		} break;
		}

	}
	private void toForum(View view) {
		switch (view.getId()) {
		case R.id.forum_space:
		{
			Intent intent = new Intent();
			intent.setClass(this, ForumIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}
			break;
		case R.id.forum: {
			Intent intent = new Intent();
			intent.setClass(this, ForumIndex.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		} break;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		// Position 0 is the header row added by setHeadView, so data rows start at 1 and map to
		// index position-1 in userId.
		if (position > 0) 
		{
			String username = userId.get(position -1);	
			Intent intent = new Intent();
			intent.setClass(this, Person.class);
			Bundle bundle = new Bundle();
			// The value taken from userId is passed under the key username.
			bundle.putString("username", username);
			bundle.putString("name", "在线用户");
			intent.putExtras(bundle);
			StaticString.myStartActivity(intent, OnlineUser.this, false);
		}
	}
	
	private void loadData(int currentPage) throws WSError
	{
		LinkedList<String> userId = new LinkedList<String>();
		LinkedList<String> userName =new LinkedList<String>();
		LinkedList<String> userFd =  new LinkedList<String>();
		try 
		{
			// Requests 100 rows starting at (currentPage-1)*100, so page 3 asks for offset 200.
			JSONObject json = logicProxy.requestJiayeComm("0005", (currentPage - 1)*100, 100, 1);
			Log.e("", "page num " + currentPage + " ,,,,,,, " + json);
			String data =json.getString("data");
			jsonArrayGroup = new JSONArray(data);
			for(int i = 0; i < jsonArrayGroup.length(); i++)
			{	
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
				userId.add(jsonObject.getString("userid"));
				// A username equal to the literal text null, or an idle value that is a single
				// space, is replaced by a placeholder.
				if (jsonObject.getString("username").equals("null"))
					userName.add("未知");
				else
					userName.add(jsonObject.getString("username"));
				if (jsonObject.getString("idle").equals(" "))
					userFd.add("未知");
				else
					userFd.add(jsonObject.getString("idle"));
			}
			// The fields are replaced only after the whole array has parsed, so a failure part way
			// through leaves the previous page's lists in place.
			this.userId = userId;
			this.userName = userName;
			this.userFd = userFd;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			// Both JSON and HTTP parse failures are wrapped as a WSError of the PARSE type, while
			// a WSError raised by the request passes through unchanged.
			throw new WSError(e.getMessage(), WSError.PARSE);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		}
		catch (WSError e) 
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/** 
	 * 加载表头
	 */
	private void setHeadView() 
	{
		// The header is inflated from the same item layout as the data rows and given a white
		// background.
		this.holder = new ViewHolder();
		LayoutInflater mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.list_item_user, null);
		LinearLayout linerLayout = (LinearLayout)view.findViewById(R.id.liner);
		linerLayout.setBackgroundColor(Color.WHITE);
		this.holder.textView1 = (TextView) view.findViewById(R.id.num);
		this.holder.textView2 = (TextView) view.findViewById(R.id.id);
		this.holder.textView3 = (TextView) view.findViewById(R.id.name);
		this.holder.textView4 = (TextView) view.findViewById(R.id.fd);
		
		this.holder.textView1.setText("序号");
		this.holder.textView2.setText("用户ID");
		this.holder.textView3.setText("用户昵称");
		this.holder.textView4.setText("发呆");
		
		// Column widths split the screen as 1/6, 1/3, 1/3 and 1/6. On a 720-pixel-wide screen that
		// gives 120, 240, 240 and 120 pixels.
		holder.textView1.setWidth((displayMetrics.widthPixels)/6);
		holder.textView2.setWidth((displayMetrics.widthPixels)/3);
		holder.textView3.setWidth((displayMetrics.widthPixels)/3);
		holder.textView4.setWidth((displayMetrics.widthPixels)/6);
		// Added once during setup, before any adapter is set, so the header stays in place while
		// later setAdapter calls swap pages.
		listView.addHeaderView(view);		
	}

	/**
	 * Runs on a new worker thread for each load. The adapter is built here from the new lists and
	 * currentPage, but it is attached to the list only by the handler on the UI thread.
	 */
	@Override
	public void run() {
		try 
		{
			 getPageNum();
			 loadData(currentPage);
		}
		catch (WSError e)
		{
			mWSError = e;
		}
		// mWSError is null here unless this run caught an error, as long as the handler cleared it
		// after the last failure.
		if(mWSError==null)
		{
			adapter = new UserAdapter(OnlineUser.this, userId, userName, userFd, displayMetrics, currentPage);
			handler.sendEmptyMessage(0);
		}
		else
		{
			handler.sendEmptyMessage(1);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	  }
	
	  @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	 }
}

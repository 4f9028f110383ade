/*
 * Shows the user's collected articles of type 2 in a pull-to-refresh list, fetched 50 at a time
 * from LogicProxy, and lets the user open or remove each one. Each network call runs on its own
 * thread and reports back through the handler by message code: 0, 2 and 3 deliver a first,
 * refreshed or appended page, 1 and 7 report a failed load, and 8 and 9 report a failed or
 * finished removal. The adapter sends codes 4 and 5 with a row position to ask for removal or
 * opening. The flags isDownRefreshing and isLoadMore, set before a load starts, decide in loadData
 * which success code is sent and are cleared by the handler. A failed load rolls currentPage back
 * to preCurrentPage.
 */
package com.talmeria.main.zmit2.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.jiaye.MyArticlezAdapter;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitMycollectionClubFragment extends Fragment  implements 
PullListView.OnRefreshListener,PullListView.OnScrollEndListener{

	/**
	 * Inflated root, kept after the first onCreateView so later calls return the same view and
	 * list without reloading.
	 */
	private View v;
	private PullListView list;
	private LogicProxy lc = new LogicProxy();
	private JSONArray  jsonArrayGroup = null;
	private WSError mWSError = null;
	/**
	 * Rows requested per call; page n starts at offset (n-1)*50, so page 3 asks for 50 rows from
	 * offset 100.
	 */
	private static final int PAGE_SIZE = 50;
	/**
	 * Page count derived from the server's countRow; stays -1 until a load reaches that step.
	 */
	private int pageTotal = -1;
	private MyArticlezAdapter myArticleAdapter = null;
	/**
	 * currentPage is the page being requested or last loaded; preCurrentPage holds the value
	 * before a refresh or load more so messages 1 and 7 can restore it.
	 */
	private int currentPage = 1,preCurrentPage = 1;
	/**
	 * Title for the message 8 dialog, written by the removal thread before it posts 8.
	 */
	private CharSequence failDesc = "fail"; 
	/**
	 * Row last chosen through message 4 or 5; message 9 sent from onActivityResult removes this
	 * object.
	 */
	private ArticleBean articleB;
	/**
	 * articleListClub is the list the adapter shows; articleListClubMore is replaced by each
	 * loadData call and handed over as msg.obj.
	 */
	private ArrayList<ArticleBean> articleListClub,articleListClubMore;
	private Thread  getTopArticleThread = null;
	/**
	 * Applies results from the worker threads and requests from the adapter; msg.obj carries a
	 * list of parsed articles, a row position or an article, depending on msg.what.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0://jiazai 
					Log.e("club-0", "ok");
					articleListClub.addAll((ArrayList<ArticleBean>) msg.obj);
					if(isEnd){
						list.addEndFoot();
					}else{
						list.addFoot();
					}
					// The adapter is created only when the first page arrives; later pages reuse
					// it through setData.
					if(myArticleAdapter == null){
						createAdapter();
						list.setAdapter(myArticleAdapter);
					}else{
						myArticleAdapter.setData(articleListClub);
						myArticleAdapter.notifyDataSetChanged();
					}
					// Marks that a page has been shown; goToLogin reads this.
					isok = true;
					list.footerLoadfinished();
					list.addFoot();
					break;
				case 1://jiazai shibai 
					Log.e("club-1", "ok");
					// Undoes the page step made by onScrollEnd or onRefresh: after page 2 loaded,
					// a failed load of page 3 sets currentPage back to 2, so the next load more
					// asks for page 3 again.
					currentPage = preCurrentPage;
					// When nothing was loaded yet, an adapter over the current list is still set
					// and the end footer shown.
					if(myArticleAdapter == null){
						createAdapter();
						list.setAdapter(myArticleAdapter);
						list.addEndFoot();
					}
					if(isDownRefreshing){
						list.onRefreshComplete();
					}
					isDownRefreshing = false;
					isLoadMore = false;
					StaticString.closeDialog(progressDialog);
					// Must be reset here, because loadData never clears mWSError and sends a
					// success message only when it finds it null.
					mWSError = null;
					break;
				case 2://下拉刷新成功
					Log.e("club-2", "ok");
					//下拉刷新之后判断是否还可以加载更多，若可以，则加尾试图
					if(isEnd){
						list.removeFoot();
						list.addEndFoot();
					}else{
						list.removeEndFoot();
						list.addFoot();
					}
					list.onRefreshComplete();
					// A refresh replaces the whole list with page 1 instead of appending.
					articleListClub.clear();
					articleListClub.addAll((ArrayList<ArticleBean>) msg.obj);
					myArticleAdapter.setData(articleListClub);
					myArticleAdapter.notifyDataSetChanged();
					isDownRefreshing = false;
					break;
				case 3://load more
					Log.e("club-3", "ok");
					if(isEnd){
						list.addEndFoot();
						list.removeFoot();
					}
					// Pages arrive in order, since onScrollEnd starts no new load more while
					// isLoadMore is set.
					articleListClub.addAll((ArrayList<ArticleBean>) msg.obj);
					myArticleAdapter.setData(articleListClub);
					myArticleAdapter.notifyDataSetChanged();
					list.onUpRefreshComplete();
					isLoadMore = false;
					list.footerLoadfinished();
					list.addFoot();
					break;
				case 4://删除收藏
					// msg.obj is the row position sent by the adapter. The cancel takes articleB
					// with it, so message 9 later removes that same object.
					final int position = (Integer)msg.obj;
					articleB = articleListClub.get(position);
					new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.title)
					.setTitle("确定要删除该收藏吗？")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
									deleteThisArticle();
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
					break;
				case 5:
					// msg.obj is the tapped row position; articleB keeps the row so a result from
					// PostContentActivity can remove it.
					int position2 = (Integer)msg.obj;
					articleB = articleListClub.get(position2);
					// Rows whose groupId and articleId are both "-1" are not opened; a notice
					// dialog is shown instead.
					if("-1".equals(articleB.getGroupId())&&"-1".equals(articleB.getArticleId())){
						new AlertDialog.Builder(getActivity())
						.setIcon(R.drawable.title)
						.setTitle("这篇文章不存在")
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int arg1) {
										dialog.dismiss();
									}
								}).create().show();
					}else{
						Intent i = new Intent();
						i.setClass(getActivity(), PostContentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("boardId", articleB.getBoardId());
						bundle.putString("groupId",articleB.getGroupId() );
						bundle.putString("title", articleB.getTitle());
						bundle.putString("replyAndRead", articleB.getReplyAndReading());
						bundle.putString("boardName", articleB.getBoardName());
						bundle.putString("boardNameEn", articleB.getBoardNameEn());
						bundle.putString("articleId", articleB.getArticleId());
						bundle.putInt("flag", 2);
						i.putExtras(bundle);
						// Request code 0 is what onActivityResult checks before removing articleB.
						startActivityForResult(i,0);
					}
					break;
				// Sent by loadData when the result is "100"; unlike message 1 it shows the error's
				// tip as a toast and leaves the progress dialog alone.
				case 7://jia zai shi bai
					if(myArticleAdapter == null){
						createAdapter();
						list.setAdapter(myArticleAdapter);
					}
					list.onRefreshComplete();
					isDownRefreshing = false;
					currentPage = preCurrentPage;
					isLoadMore = false;
					// mWSError is read before being cleared; loadData set it just before sending
					// 7.
					Toast.makeText(getActivity(), mWSError.getTip(getActivity()),Toast.LENGTH_SHORT).show();
					mWSError = null;
					break;
				case 8:
					// failDesc holds the server's exception_desc or an exception message.
					StaticString.closeDialog(progressDialog);
					new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.title)
					.setTitle(failDesc)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							}).create().show();
					break;
				case 9:
					StaticString.closeDialog(progressDialog);
					// msg.obj is typed Object, so remove(Object) is chosen over remove(int) and
					// the article is matched with equals, not by position.
					articleListClub.remove(msg.obj);
					myArticleAdapter.setData(articleListClub);
					myArticleAdapter.notifyDataSetChanged();
					break;
			}
		}
	};
	/**
	 * isEnd is set by loadData when currentPage equals pageTotal; isLoadMore stays true from
	 * onScrollEnd until message 1, 3 or 7.
	 */
	private boolean isEnd,isLoadMore;
	/**
	 * True from onRefresh until message 1, 2 or 7.
	 */
	private boolean isDownRefreshing = false;
	private ProgressDialog progressDialog = null;
	private boolean isloginagain = false;
	private boolean isok = false;
	private MyBroadcastReciver reciver;// 广播的定义
	/**
	 * Sends fanhui 106, the value MyBroadcastReciver checks; the last argument to myStartActivity
	 * depends on whether any page has been shown yet.
	 */
	protected void goToLogin(){
		Intent i = new Intent();
		i.setClass(getActivity(), JiaYeActivity.class);
		i.putExtra("postcontent",12345);
		i.putExtra("fanhui",106);
		isloginagain = true;
		if(isok){
			StaticString.myStartActivity(i, getActivity(),false);
		}else {
			StaticString.myStartActivity(i, getActivity(),true);
		}
	}

	protected void createAdapter(){
		myArticleAdapter = new MyArticlezAdapter(getActivity(),articleListClub,handler);
	}
	/**
	 * The receiver registered here is unregistered in onDestroy, so it lives as long as the
	 * fragment rather than its view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		reciver = new MyBroadcastReciver();//实例化自定义广播接收器
		getActivity().registerReceiver(reciver, intentFilter);//注册广播
	}
	/**
	 * Only the first call builds the list and starts the page 1 load; later calls return the
	 * cached view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(v != null){
			return v;
		}else {
			v =  inflater.inflate(R.layout.zmit_yimin_article_layout, null);
			list = (PullListView) v.findViewById(R.id.listview_yimin);
			list.setFadingEdgeLength(0);
			list.setOnRefreshListener(this);
			list.setOnScrollEndListener(this);
			// The shown list must exist before the load thread starts, since the handler appends
			// to it.
			articleListClub = new ArrayList<ArticleBean>();
			getTopArticleThread = new Thread(new getTopArticleRunnable());
			getTopArticleThread.start();
			return v;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(reciver);//取消注册广播
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	class getTopArticleRunnable implements Runnable{

		@Override
		public void run() {
			loadData(1);
		}
	}
	/**
	 * Cancels the collection by the row's favId; on result "1" posts message 9 with the same
	 * article, otherwise stores a reason in failDesc and posts 8.
	 */
	private void deleteArticleCollection(ArticleBean article){
		try {
			JSONObject result = lc.cancleCollection("1004",article.getFavId());
			if("1".equals(result.optString("result"))){
				failDesc = "取消收藏成功";
				handler.sendMessage(handler.obtainMessage(9, article));
			}else{
				failDesc = result.optString("exception_desc");
				handler.sendEmptyMessage(8);
			}
		} catch (org.apache.http.ParseException e) {
			e.printStackTrace();
			failDesc = e.getMessage();
			handler.sendEmptyMessage(8);
		} catch (WSError e) {
			e.printStackTrace();
			failDesc = e.getMessage();
			handler.sendEmptyMessage(8);
		}
	}
	/**
	 * The progress dialog shown here is closed by message 8 or 9.
	 */
	private void deleteThisArticle(){
		AppApplication.isLogin(getActivity());
		progressDialog.show();
		// Copied before the thread starts, so a later tap on another row cannot change which
		// article is removed.
		final ArticleBean article = articleB;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				deleteArticleCollection(article);
			}
		}).start();
	}

	/** Loads currentPage on a new thread; loadData reports to the handler. */
	private void loadCurrentPage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData(currentPage);
			}
		}).start();
	}

	/**
	 * Runs on a worker thread and reports only through the handler. It asks for PAGE_SIZE rows
	 * from offset (pageNum-1)*PAGE_SIZE and keeps only items whose type is 2.
	 */
	private void loadData(int pageNum){
		articleListClubMore = new ArrayList<ArticleBean>();
		try{
			JSONObject result = lc.getConllectionData("1003",StaticString.appData.getUserName(),
					"2",
					""+(pageNum-1)*PAGE_SIZE, PAGE_SIZE+"");
			Log.e("Collecton-club", result.toString());
			// Result "100" gets its own message 7; any other result except "1" goes out as message
			// 1.
			if("100".equals(result.optString("result"))){
				mWSError = new WSError(result.optString("exception_desc"), WSError.PARSE);
				handler.sendEmptyMessage(7);
				return;
			}
			if(!"1".equals(result.optString("result"))){
				mWSError = new WSError(result.optString("exception_desc"), WSError.PARSE);
				handler.sendEmptyMessage(1);
				return;
			}
				//下面的语句是对于数据的解析
				
			String dataString = result.getString("data");
			Log.e("MyColClub---------->", dataString);
			if(dataString == "null"){
					throw new WSError("NO DATA",WSError.NO_DATA);
			}
			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				// This local shadows the field articleB, so parsing leaves the row chosen for
				// removal or opening untouched.
				ArticleBean articleB = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
				articleB.setBoardId(jsonObject.optString("boardId"));
				articleB.setGroupId(jsonObject.optString("groupid"));
				articleB.setArticleId(jsonObject.optString("articleId"));
				articleB.setTitle(jsonObject.optString("title"));
				articleB.setComeFrom(jsonObject.optString("source"));
				articleB.setBoardName(jsonObject.optString("boardName"));
				articleB.setBoardNameEn(jsonObject.optString("boardEnName"));
				articleB.setPostTime(jsonObject.optString("posttime"));
				articleB.setBoardIconUrl(jsonObject.optString("boardicon"));
				articleB.setFavId(jsonObject.optString("favId"));
				articleB.setWriter(jsonObject.optString("author"));
				articleB.setReplyAndReading(jsonObject.optString("total_reply")+
						"/"+jsonObject.optString("read_num"));
				if(jsonObject.optInt("type") == 2){
					articleListClubMore.add(articleB);
				}
			}
			// pageTotal is the row count divided by 50, rounded up: 120 gives 2 remainder 20, so 3
			// pages; 100 gives exactly 2.
			String datapageinfo = result.getString("countRow");
			int total = Integer.parseInt(datapageinfo);//total number of collections
			if(total%PAGE_SIZE == 0){//总共页数
				pageTotal = total/PAGE_SIZE;
			}else{
				pageTotal = total/PAGE_SIZE;
				pageTotal = pageTotal+1;
			}
			// Compares with currentPage, which onRefresh and onScrollEnd set to the page being
			// requested; on the first load both are 1.
			if(pageTotal == currentPage){
				isEnd = true;
			}else{
				isEnd = false;
			}
			// A page with no type 2 items ends as message 1, after isEnd has already been set.
			if(articleListClubMore.size() == 0){
				throw new WSError("没有数据",WSError.NO_DATA);
			}
		}catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		}catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		}catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// Refresh gives message 2, load more gives 3, otherwise 0.
		if(mWSError == null){
			if(isDownRefreshing){
				handler.obtainMessage(2, articleListClubMore).sendToTarget();
			}else if(isLoadMore){
				handler.obtainMessage(3, articleListClubMore).sendToTarget();
			}else {
				handler.obtainMessage(0, articleListClubMore).sendToTarget();
			}
		}else{
			handler.sendEmptyMessage(1);
		}
	}
	@Override
	public void onScrollEnd() {
		// No load more during a refresh or after the last page, and only one at a time.
		if (isDownRefreshing || isEnd) {
			return;
		}
		if (isLoadMore) {// 已经在加载数据中,直接返回
			return;
		}
		// The page step is made before loading; message 1 or 7 rolls it back to preCurrentPage.
		isLoadMore = true;
		preCurrentPage = currentPage;
		currentPage++;
		// With isBottomLoading the next page loads at once; otherwise it waits for a tap on the
		// footer, and isLoadMore stays true meanwhile, so further scroll ends return early.
		if(list.isBottomLoading){
			loadCurrentPage();
		}
		//底部加载
		list.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "click", Toast.LENGTH_SHORT);
				list.footerIsLoading();
				loadCurrentPage();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		if(isLoadMore || isDownRefreshing){
			return;
		}
		// Keeping the old page lets a failed refresh return currentPage to where load more had
		// reached.
		preCurrentPage = currentPage;
		currentPage = 1;
		isDownRefreshing = true;
		loadCurrentPage();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PostContentActivity reporting "1" removes the opened row, articleB, through message 9.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK){
			String s = data.getExtras().getString("result");
			if("1".equals(s)){
				handler.obtainMessage(9, articleB).sendToTarget();
			}
		}
	}
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 动作检测
			{
				// fanhui 106 matches what goToLogin sends; an "aaaa" extra of 0, also the default
				// when missing, finishes the host activity, and any other value reloads page 1
				// through onRefresh.
				if (intent.getAction().equals("cn.abel.action.broadcast")) {
					int fanhui = intent.getIntExtra("fanhui", 0);
					int loggedIn = intent.getIntExtra("aaaa", 0);
					if (fanhui == 106) {
						if(loggedIn==0){
							Log.e("", "resultcode fanhui" + fanhui);
							getActivity().finish();
						}else{
						onRefresh();
						}
					}
					Log.e("", "resultcode " + fanhui);
				}
			}
		}
	}
}

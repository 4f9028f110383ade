/*
 * Shows the current user's club articles in a pull list, fifty per page, with pull-down refresh,
 * load-more at the end of the list, deletion, and opening of an article. Each load runs on a plain
 * thread through loadData, which asks LogicProxy for one page and posts the parsed beans or an
 * error code to the handler. The handler alone changes articleList, the adapter and the footers.
 * The flags isDownRefreshing and isLoadMore are set before a load starts and cleared by the
 * handler; they keep two loads from overlapping and decide whether a page replaces the list or
 * extends it. A broadcast sent after login either closes the activity or reloads page one.
 */
package com.talmeria.main.zmit2.home;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.talmeria.jiaye.MyArticlexxAdapter;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.TopArticleAdapter;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitMyNewArticleClubFragment extends Fragment implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {

	/**
	 * Serves both the page request and the delete request, each called from a worker thread rather
	 * than the handler's thread.
	 */
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	/**
	 * Error from the last load. loadData reads it after parsing to choose between a data message
	 * and message 1. Messages 1 and 7 reset it to null; loadData itself never clears it.
	 */
	private WSError mWSError = null;
	private MyArticlexxAdapter myArticleAdapter = null;
	/**
	 * Page count worked out from the last countRow; it stays -1 until a page has been parsed.
	 */
	private int pageTotal = -1;
	private int currentPage = 1;
	/**
	 * The page shown before a refresh or load-more, so that a failed load can put currentPage
	 * back.
	 */
	private int preCurrentPage = 1;
	/**
	 * Set when pageTotal equals currentPage; it picks the end footer and stops onScrollEnd from
	 * loading further.
	 */
	private boolean isEnd = false;
	private Thread getTopArticleThread = null;
	private static final String MY_ARTICLE_REQTYPE = "100013";
	/**
	 * Page size and offset unit of the request: page n starts at item (n - 1) * 50.
	 */
	private static final int PAGE_SIZE = 50;
	private PullListView list = null;

	// Filled only by the handler, with the pages that the loader started in onAttach hands on.
	private List<ArticleBean> articleList = new ArrayList<ArticleBean>();
	private TopArticleAdapter adapter;

	private AlertDialog.Builder deleteArticleDialog;
	private AlertDialog.Builder confirmDeleteDialog;
	/**
	 * Article picked by message 4 or 5; message 9 removes exactly this object from articleList.
	 */
	private ArticleBean articleB;
	/**
	 * Written by the delete thread just before it sends message 8, then shown by the handler in
	 * deleteArticleDialog.
	 */
	private String failedesc;
	/**
	 * Codes: 0 first page, 1 load failure, 2 refresh result, 3 load-more result, 4 and 5 delete or
	 * open the article at the position in msg.obj, 7 not logged in, 8 to 10 delete outcomes. The
	 * adapter gets this handler in createAdapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("msg", "handle msg.what 2---->" + msg.what);
			// Once the fragment has left its activity (the user left the screen before the
			// answer came), nothing is shown any more and the message is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// A first load only appends. The adapter is built on the first page and afterwards
				// only given the grown list.
				articleList.addAll((List<ArticleBean>) msg.obj);
				if (isEnd) {
					list.addEndFoot();
				} else {
					list.addFoot();
				}
				if (myArticleAdapter == null) {
					createAdapter();
					list.setAdapter(myArticleAdapter);
				} else {
					myArticleAdapter.setData(articleList);
					myArticleAdapter.notifyDataSetChanged();
				}
				// Marks that a page has reached the screen; goToLogin then keeps the activity open
				// instead of finishing it.
				isok=true;
				list.footerLoadfinished();
				list.addFoot();
				break;
			case 1:
				// A failed load-more or refresh goes back to the page shown before it.
				currentPage = preCurrentPage;
				if (isEnd) {
					list.removeFoot();
					list.addEndFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				// Even a failed first load gets an empty adapter and an end footer, so the list is
				// never left without them.
				if (myArticleAdapter == null) {
					createAdapter();
					list.setAdapter(myArticleAdapter);
					list.addEndFoot();
				}
				if (isDownRefreshing) {
					list.onRefreshComplete();
				} 
				isDownRefreshing = false;
				isLoadMore = false;
				StaticString.closeLoading(loadingData);
				mWSError = null;
				break;
			case 2:
				if (isEnd) {
					list.removeFoot();
					list.addEndFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				list.onRefreshComplete();
				// A refresh replaces everything, so stale articles from later pages disappear and
				// currentPage is back at 1.
				articleList.clear();
				articleList.addAll((List<ArticleBean>) msg.obj);
				myArticleAdapter.setData(articleList);
				myArticleAdapter.notifyDataSetChanged();
				isDownRefreshing = false;
				break;
			case 3:
				if (isEnd) {
					list.addEndFoot();
					list.removeFoot();
				}
				list.onUpRefreshComplete();
				// Load-more appends the next page after the ones already shown; clearing
				// isLoadMore lets onScrollEnd start another.
				articleList.addAll((List<ArticleBean>) msg.obj);
				myArticleAdapter.setData(articleList);
				myArticleAdapter.notifyDataSetChanged();
				list.footerLoadfinished();
				list.addFoot();
				isLoadMore = false;
				break;
			case 4:
				// The position indexes articleList, which the adapter shows in the same order.
				int position = (Integer)msg.obj;
				articleB=articleList.get(position);
				confirmDeleteDialog=new AlertDialog. Builder(getActivity());
				confirmDeleteDialog.setIcon(R.drawable.title);
				confirmDeleteDialog.setTitle("确定要删除当前选中的文章吗？");
				// On OK the loading dialog stays up until message 8, 9 or 10 closes it.
				confirmDeleteDialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								loadingData.show();
								AppApplication.isLogin(getActivity());
								deleteArticle(articleB);
							}
						});
				confirmDeleteDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
				confirmDeleteDialog.create();
				confirmDeleteDialog.show();
				break;
			case 5:
				int position2 = (Integer)msg.obj;
				articleB=articleList.get(position2);
				Intent i=new Intent();
				i.setClass(getActivity(), PostContentActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("boardId", articleB.getBoardId()); 
				Log.e("Log","请求时boardID------------------->"+articleB.getBoardId());
				bundle.putString("groupId", articleB.getGroupId());
				bundle.putString("title", articleB.getTitle());
				bundle.putString("replyAndRead", articleB.getReplyAndReading());
				bundle.putString("boardName", articleB.getBoardName());   
				bundle.putString("boardNameEn", articleB.getBoardNameEn());
				bundle.putString("articleId", articleB.getArticleId());
				bundle.putInt("flag", 2);
				i.putExtras(bundle);
				// Request code 11 is matched in onActivityResult, which can remove the article if
				// it was deleted there.
				startActivityForResult(i,11);
				break;
			case 7:
				if (myArticleAdapter == null) {
					createAdapter();
					list.setAdapter(myArticleAdapter);
				}
				StaticString.closeLoading(loadingData);
				list.onRefreshComplete();
				Toast.makeText(getActivity(), "用户未登录或超时", Toast.LENGTH_SHORT).show();
				// Being logged out is handled like a failure: the page number goes back and both
				// load flags are cleared.
				currentPage = preCurrentPage;
				isDownRefreshing = false;
				isLoadMore = false;
				mWSError = null;
				break;
			case 8:
				StaticString.closeLoading(loadingData);
				// The one builder made in onCreate is reused, with the message replaced on each
				// failure.
				deleteArticleDialog.setMessage(failedesc);
				deleteArticleDialog.show();
				break;
			case 9:
				StaticString.closeLoading(loadingData);
				// Removal is by object, so the article goes even if positions moved since it was
				// picked.
				articleList.remove(articleB);
				myArticleAdapter.setData(articleList);
				myArticleAdapter.notifyDataSetChanged();
				break;
			case 10:
				loadingData.dismiss();
				SystemUtil.ToastMessageShort(exception_desc);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set by the first page in message 0 and read by goToLogin.
	 */
	private boolean isok=false;
	private boolean isDownRefreshing = false;
	private boolean isLoadMore = false;
	private LoadingData loadingData = null;
	private String exception_desc;
	private boolean isloginagain=false;
	/**
	 * Set to null once unregistered, by itself or in onDestroy, so the receiver is never
	 * unregistered twice.
	 */
	private MyBroadcastReciver myReceiver = null;

	protected void createAdapter() {
		myArticleAdapter = new MyArticlexxAdapter(getActivity(), articleList,handler);
	}
	/**
	 * Opens login with fanhui 102, the same code the broadcast receiver waits for. Once a page has
	 * been shown the activity stays under the login screen; before that it is finished.
	 */
	protected void goToLogin() {
		Intent i=new Intent();
		i.setClass(getActivity(),LoginActivity.class);
		i.putExtra("postconent", 12345);
		i.putExtra("fanhui", 102);
		isloginagain=true;
		if(isok){
			startActivity(i);
			
		}else{
			startActivity(i);
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingData = new LoadingData(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		myReceiver = new MyBroadcastReciver();
		getActivity().registerReceiver(myReceiver, intentFilter);

		deleteArticleDialog=new AlertDialog. Builder(getActivity());
		deleteArticleDialog.setIcon(R.drawable.title);
		deleteArticleDialog.setTitle("删除文章");
		deleteArticleDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		deleteArticleDialog.create();
	}
	@Override
	public void onAttach(Activity activity) {
		// Start loading the first page as soon as the fragment is attached
		getTopArticleThread = new Thread(new getTopArticleRunnable());
		getTopArticleThread.start();

		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		Log.e("msg", "ZmitMyNewArticleClubFragment  resume");
		super.onResume();
	}
	/**
	 * Result "1" means deleted and leads to message 9. Any other result carries exception_desc to
	 * message 10. A WSError carries its message to message 8. Each path ends by closing the
	 * loading dialog.
	 */
	protected void deleteArticle(final ArticleBean artB) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The empty strings are passed as given for the two remaining arguments of the
					// delete call.
					JSONObject result=lc.deleteClubArticleByArticleId(artB.getBoardNameEn(),artB.getArticleId(), artB.getTitle(), "", artB.getContentText(), "");
					Log.e("", "nicheng aa " +result.toString());
					String resultcode=result.optString("result");
					if("1".equals(resultcode)){
						handler.sendEmptyMessage(9);
					}else{
						exception_desc=result.optString("exception_desc");
						handler.sendEmptyMessage(10);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failedesc=e.getMessage();
					handler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	/**
	 * Neither load flag is set here, so the page arrives as message 0 and is appended.
	 */
	class getTopArticleRunnable implements Runnable {
		@Override
		public void run() {
			loadData(1);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
		Log.e("msg", "onCreateView --- >执行了");
		list = (PullListView) v.findViewById(R.id.listview_yimin);
		list.setFadingEdgeLength(0);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		return v;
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
		if (myReceiver != null) {
			// The activity is still attached during onDestroy, so getActivity can reach the one
			// that registered the receiver.
			getActivity().unregisterReceiver(myReceiver);
			myReceiver = null;
		}
		super.onDestroy();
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
	 * Runs on a worker thread. It writes mWSError, jsonArrayGroup, pageTotal and isEnd without
	 * locking, while the handler reads them on its own thread.
	 */
	private void loadData(int pageNum) {
		List<ArticleBean> articleListMore = new ArrayList<ArticleBean>();
		try {
			// Page 3, for example, asks for offset (3 - 1) * 50 = 100 and 50 items.
			JSONObject result = lc.requestJiayeComm(MY_ARTICLE_REQTYPE,
					(pageNum - 1) * PAGE_SIZE, PAGE_SIZE,
					1);
			// Result "100" is treated as a lost login and goes to message 7; any other result
			// except "1" goes to message 1.
			if ("100".equals(result.optString("result"))) {
				mWSError = new WSError(result.optString("exception_desc"), WSError.PARSE);
				handler.sendEmptyMessage(7);
				return;
			}else if(!"1".equals(result.optString("result"))){
				mWSError = new WSError(result.optString("exception_desc"), WSError.PARSE);
				//发送空数据消息
				handler.sendEmptyMessage(1);
				return;
			}
			String dataString = result.getString("data");
			Log.e("---------------->",result.toString()); 
			// The server can send the text "null" instead of an array. This is raised as
			// WSError.NO_DATA.
			if ("null".equals(dataString)) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				ArticleBean articleB = new ArticleBean();
				HashMap<String, String> data = new HashMap<String, String>();
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
				Log.e("", "收到的boardID------》");
				articleB.setBoardId(jsonObject.optString("boardId"));
				articleB.setGroupId(jsonObject.optString("groupId"));
				articleB.setArticleId(jsonObject.optString("articleId"));
				articleB.setTitle(jsonObject.optString("title"));
				articleB.setBoardName(jsonObject.optString("cha_boardName"));
				articleB.setBoardNameEn(jsonObject.optString("boardName"));
				articleB.setPostTime(jsonObject.optString("postTime"));
				articleB.setBoardIconUrl(jsonObject.optString("boardicon"));
				articleB.setWriter(StaticString.appData.getUserName());
				articleB.setReplyAndReading(jsonObject.optString("reply") + "/"
						+ jsonObject.optString("readNum"));
				// getInt throws JSONException when either field is missing or not a number, and
				// that fails the whole page through the PARSE branch.
				Log.e("fdsgfsdgfdsgfsdgsf",jsonObject.getInt("groupId")+","+jsonObject.getInt("articleId"));
				if (jsonObject.getInt("groupId") == jsonObject
						.getInt("articleId")) {
					data.put("identity", "louzhu");
				} else {
					data.put("identity", "huifu");
				}
				articleListMore.add(articleB);
			}
			// Pages are rounded up: countRow 120 gives 120 / 50 = 2 with remainder 20, so 3 pages;
			// countRow 100 gives exactly 2.
			int articleTotal = result.getInt("countRow");
			// 一共多少页
			if (articleTotal % PAGE_SIZE == 0) {
				pageTotal = articleTotal / PAGE_SIZE;
			} else {
				pageTotal = articleTotal / PAGE_SIZE + 1;
			}
			// This compares with currentPage, not pageNum, so it relies on the caller having set
			// currentPage to the page being loaded. With countRow 30 on page 1, pageTotal is 1 and
			// isEnd becomes true.
			if (pageTotal == currentPage) {
				isEnd = true;
			} else {
				isEnd = false;
			}
			// An empty page counts as an error, so the handler restores the previous page number
			// instead of showing nothing new.
			if (articleListMore.size() == 0) {
				mWSError = new WSError("NO DATA", WSError.NO_DATA);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// This runs on the loader thread. The new items are handed to the handler, which puts them
		// into articleList and redraws the list on the thread that created it. A pull-down refresh
		// replaces the list, while a load-more or a first load appends to it.
		if(mWSError==null){
			if (isDownRefreshing) {
				handler.obtainMessage(2, articleListMore).sendToTarget();
			}else if(isLoadMore){
				handler.obtainMessage(3, articleListMore).sendToTarget();
			}else{
				handler.obtainMessage(0, articleListMore).sendToTarget();
			}
		}else{
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onScrollEnd() {
		// Only one load may run at a time, and none starts once the last page is reached. The page
		// number is raised before loading and put back if the load fails; the footer click loads
		// the page after the one saved here.
		if (!isDownRefreshing && !isEnd && !isLoadMore) {
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage++;
			// The load starts at once only while the footer is in loading state. Otherwise
			// isLoadMore stays true until a footer click loads the page and the handler clears it.
			if (list.isBottomLoading) {
				loadCurrentPage();
			}
			list.footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "click", Toast.LENGTH_SHORT);
					list.footerIsLoading();
					// The page is rebuilt from preCurrentPage, so repeated clicks load the same
					// next page.
					currentPage = preCurrentPage + 1;
					loadCurrentPage();
				}

			});
		}
	}

	@Override
	public void onRefresh() {
		// Refused while any load runs. A successful refresh leaves currentPage at 1, and a failed
		// one restores the saved page.
		if (!isLoadMore && !isDownRefreshing) {
			preCurrentPage = currentPage;
			currentPage = 1;
			isDownRefreshing = true;
			loadCurrentPage();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 if (requestCode == 11) {
			// "result2" set to "1" means the opened article was deleted there.
			if (resultCode == Activity.RESULT_OK) {
				String s = data.getExtras().getString("result2");
				if("1".equals(s)){
					handler.sendEmptyMessage(9);
				}
			}
	 }
	}
/**
 * Reacts only to fanhui 102, which goToLogin sends to the login screen. The extra "aaaa" tells
 * whether login succeeded.
 */
private class MyBroadcastReciver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				int fanhui = intent.getIntExtra("fanhui", 0);
				int loggedIn = intent.getIntExtra("aaaa", 0);
				if(fanhui==102){
					// Without a login the activity is closed; with one, page 1 is loaded as a
					// refresh, so message 2 replaces the list.
					if(loggedIn==0){
						Log.e("", "resultcode fanhui"+ fanhui + "" );
						getActivity().finish();
					}else{
						currentPage = 1;
						isDownRefreshing=true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								loadData(1);
							}
						}).start();
					}
					// After handling one login answer the receiver removes itself, and the null
					// field stops onDestroy from unregistering it again.
					getActivity().unregisterReceiver(this);
					myReceiver = null;
				}
				
				Log.e("", "resultcode " + fanhui );
			}
		}
	}

}

/*
 * Shows a paged, pull-to-refresh list of articles fetched from a remote service, with a delete
 * action and a detail screen for each item. loadData runs on plain background threads, parses the
 * JSON reply into ArticleBean objects and posts a message code to the main-thread handler. The
 * handler uses that code, and the isDownRefreshing and isLoadMore flags read by loadData, to
 * decide whether to append, replace or report an error. currentPage and preCurrentPage are shared
 * between those threads and the handler: each refresh or load-more saves the old page before
 * changing it, so the failure cases can put it back. A broadcast receiver registered in onCreate
 * can finish the host activity.
 */
package com.talmeria.main.zmit2.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.talmeria.main.zmit2.adapter.TopArticleAdapter;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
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

public class ZmitMyNewArticleFragment extends Fragment implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	/**
	 * Request type sent unchanged with every page request.
	 */
	private static final String MY_ARTICLE_REQTYPE = "0801";
	/**
	 * Articles per page; the request offset is (pageNum-1)*PAGE_SIZE, so page 3 starts at offset
	 * 100.
	 */
	private static final int PAGE_SIZE = 50;
	private LogicProxy lc = new LogicProxy();
	private PullListView list;
	private TopArticleAdapter adapter;
	/**
	 * Stays -1 until the first parsed response sets it from countRow.
	 */
	private int pageTotal = -1;
	/**
	 * Page being loaded, or the last one loaded; runnables read it when they start, so callers set
	 * it first.
	 */
	private int currentPage = 1;
	/**
	 * Value currentPage had before its latest change; handler cases 1 and 7 restore it.
	 */
	private int preCurrentPage = 1;
	/**
	 * articleList backs the adapter and grows page by page; articleListMore is rebuilt by each
	 * loadData call and handed to the handler.
	 */
	private List<ArticleBean> articleList, articleListMore;
	private JSONArray jsonArrayGroup = null;
	/**
	 * Set by loadData on any failure and read by case 1 for its toast; only cases 1 and 7 set it
	 * back to null.
	 */
	private WSError mWSError = null;
	private MyArticlexxAdapter myArticleAdapter = null;
	/**
	 * Together with isLoadMore, lets at most one refresh or load-more run at a time; loadData
	 * reads both to choose message 2, 3 or 0.
	 */
	private boolean isDownRefreshing = false;
	private boolean isLoadMore;
	private AlertDialog.Builder deleteArticleDialog;
	private TipsFactory tipsFactory;

	/**
	 * Article last picked for delete or open; case 9 removes this same object from the list.
	 */
	private ArticleBean articleB;
	// 加载数据对话框
	private LoadingData loading = null;
	private LongClickCancel lcc = null;
	private SharedPreferences sp = null;
	private boolean isok = false;
	private boolean isloginagain = false;
	/**
	 * True when the page just loaded is the last; it blocks onScrollEnd and makes the handler show
	 * the end footer.
	 */
	private boolean isEnd = false;
	private Thread getTopArticleThread = null;

	private MyBroadcastReciver reciver;

	
	/**
	 * The handler is passed to the adapter; cases 4 and 5 expect msg.obj to hold an Integer row
	 * position.
	 */
	protected void createAdapter() {
		myArticleAdapter = new MyArticlexxAdapter(getActivity(), articleList, handler);
		
	}
	
	protected void go() {
		if(articleList.size()>0){
		
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getActivity().getSharedPreferences("myarticle", Context.MODE_PRIVATE);
		tipsFactory=TipsFactory.getInstance();
		loading=new LoadingData(getActivity());
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		reciver=new MyBroadcastReciver();
		getActivity().registerReceiver(reciver, intentFilter);
		articleList = new ArrayList<ArticleBean>();
		// This builder is kept and reused by case 8, which sets the failure text before each show.
		deleteArticleDialog = new AlertDialog.Builder(getActivity());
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
	
	/**
	 * Reacts only to the action registered in onCreate. For fanhui 101 it finishes the activity
	 * when the "aaaa" extra is 0 or missing, because getIntExtra defaults to 0, and then
	 * unregisters itself. Any other value is only logged.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("cn.abel.action.broadcast")){
			int fanhui=intent.getIntExtra("fanhui", 0);
			int loggedIn=intent.getIntExtra("aaaa", 0);
			if(fanhui==101){
				if(loggedIn==0){
					
					Log.e("", "resultcode fanhui"+fanhui);
					getActivity().finish();
				}
				getActivity().unregisterReceiver(this);
				// 已注销，onDestroy 中不再重复注销
				reciver = null;
			}
			Log.e("", "resultcode "+fanhui);
			}
		}
		
	}

	
	/**
	 * Starts JiaYeActivity with an explicit intent; no result is read back.
	 */
	protected void goToLogin() {
		Intent i = new Intent();
		i.setClass(getActivity(), JiaYeActivity.class);
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (reciver != null) {
			getActivity().unregisterReceiver(reciver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each time the view is created, the current page is fetched on a new thread. The loading
		// dialog stays up until case 0, 1 or 7 dismisses it.
		View v = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
		list = (PullListView) v.findViewById(R.id.listview_yimin);
		list.setFadingEdgeLength(0);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		tipsFactory.showLoadingDialog(getActivity());
		getTopArticleThread = new Thread(new getTopArticleRunnable());
		getTopArticleThread.start();

		return v;
	}
	/**
	 * Loads whatever currentPage holds when run starts.
	 */
	class getTopArticleRunnable implements Runnable {
		@Override
		public void run() {
			loadData(currentPage);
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

	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the fragment.
	 * All list and adapter changes therefore happen here, while loadData runs elsewhere. Codes: 0
	 * first page, 1 failure, 2 refresh, 3 next page, 4 delete prompt, 5 open, 7 result code 100, 8
	 * delete failed, 9 delete done.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("msg", "handle + msg.what--->"+msg.what);
			// Once the fragment has left its activity (the user left the screen before the
			// answer came), nothing is shown any more and the message is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// First load: the adapter is built once, and later loads only pass it the grown list.
			case 0:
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
				isok = true;

				list.footerLoadfinished();
				list.addFoot();
				tipsFactory.dismissLoadingDialog();

				break;
			// 获取网络数据失败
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
				// After a failed first load, an empty adapter is still attached so that later
				// cases can use it.
				if (myArticleAdapter == null) {
					createAdapter();
					list.setAdapter(myArticleAdapter);
					list.addEndFoot();
				}

				if (isDownRefreshing) {
					Log.e("走了", "ma");
					list.onRefreshComplete();
				}
				isDownRefreshing = false;
				isLoadMore = false;

				tipsFactory.dismissLoadingDialog();
				Toast.makeText(getActivity(),
						mWSError.getTip(getActivity()), Toast.LENGTH_LONG)
						.show();
				mWSError = null;
				break;
			// Pull-down refresh replaces the whole list with page 1. Cases 2, 3 and 9 use
			// myArticleAdapter without a null check, so they rely on case 0, 1 or 7 having created
			// it.
			case 2:
				if (isEnd) {
					list.removeFoot();
					list.addEndFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				list.onRefreshComplete();
				articleList.clear();
				articleList.addAll((List<ArticleBean>) msg.obj);
				myArticleAdapter.setData(articleList);
				myArticleAdapter.notifyDataSetChanged();
				isDownRefreshing = false;
				break;
			// Load-more appends the next page to the list already shown.
			case 3:
				if (isEnd) {
					list.addEndFoot();
					list.removeFoot();
				}
				list.onUpRefreshComplete();
				articleList.addAll((List<ArticleBean>) msg.obj);
				myArticleAdapter.setData(articleList);
				myArticleAdapter.notifyDataSetChanged();
				list.footerLoadfinished();
				list.addFoot();
				isLoadMore = false;
				break;
			// The chosen article is kept in articleB because the confirm listener runs later,
			// after other messages may have changed it.
			case 4:
				int position =  (Integer)msg.obj;
				articleB = articleList.get(position);
				confirmDeleteDialog=new AlertDialog.Builder(getActivity());
				confirmDeleteDialog.setIcon(R.drawable.title);
				confirmDeleteDialog.setTitle("确定要删除当前选中的文章吗？");
				confirmDeleteDialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loading.show();
								deleteArticle(articleB);
								dialog.dismiss();
							}
						});
				confirmDeleteDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				confirmDeleteDialog.create();
				confirmDeleteDialog.show();
				break;
			// Opens the detail screen with request code 11, which onActivityResult checks for.
			case 5:
				int position1 =  (Integer)msg.obj;
				articleB = articleList.get(position1);
				Intent i=new Intent();
				i.setClass(getActivity(), PostContentActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("boardId", articleB.getBoardId());
				bundle.putString("groupId", articleB.getGroupId());
				bundle.putString("title", articleB.getTitle());
				bundle.putString("replyAndRead", articleB.getReplyAndReading());
				bundle.putString("boardName", articleB.getBoardName());
				bundle.putString("articleId", articleB.getArticleId());
				bundle.putBoolean("ishuifu", articleB.isHuifu());
				bundle.putInt("flag", 1);
				i.putExtras(bundle);
				startActivityForResult(i, 11);
				break;
			// Undoes the page change and busy flags just as case 1 does, but shows a fixed toast
			// instead of the error tip.
			case 7:
				if (myArticleAdapter == null) {
					createAdapter();
					list.setAdapter(myArticleAdapter);
				}
				list.onRefreshComplete();
				currentPage = preCurrentPage;
				isDownRefreshing = false;
				isLoadMore = false;
				mWSError = null;
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(getActivity(), "用户未登录或超时", Toast.LENGTH_SHORT)
						.show();
				break;
			// failedesc is written by the delete thread before it sends code 8.
			case 8:
				loading.dismiss();
				deleteArticleDialog.setMessage(failedesc);
				deleteArticleDialog.show();
				break;
			case 9:
				loading.dismiss();
				// Removes by object rather than by position, so it still works if rows moved after
				// the article was picked.
				articleList.remove(articleB);
				myArticleAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 根据页数获取分页数据
	 * 
	 * @param pageNum
	 */
	private void loadData(int pageNum) {
		// A fresh list per call means a list already posted to the handler is not filled by a
		// later load.
		articleListMore = new ArrayList<ArticleBean>();
		Log.e("1", "onresh()aaa 555" + isLoadMore + isDownRefreshing);
		try {
			// Page 2 asks for 50 rows starting at offset 50; the call blocks, which is why this
			// method runs off the main thread.
			JSONObject result = lc.requestJiayeComm(MY_ARTICLE_REQTYPE, (pageNum-1)*PAGE_SIZE,PAGE_SIZE,1);
			Log.e("msg", "requestJiayeComm result ---->"+result.toString());
			Log.e("1", "requestJiayeComm result ---->"+result.optString("result"));
			// Only "1" is parsed. "100" goes to case 7, and any other value goes to case 1; both
			// return before parsing.
			if ("100".equals(result.optString("result"))) {
				mWSError=new WSError(result.optString("exception_desc"), WSError.PARSE);
				handler.sendEmptyMessage(7);
				return;
			} else if (!"1".equals(result.optString("result"))) {
				mWSError=new WSError(result.optString("exception_desc"), WSError.PARSE);
				handler.sendEmptyMessage(1);
				return;
			}
			String dataString = result.getString("data");
			Log.e("---------------->",""+result.toString());
			// A literal "null" data string throws, and the catch below turns it into a case 1
			// failure.
			if("null".equals(dataString)){
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
			jsonArrayGroup = new JSONArray(dataString);
			
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				ArticleBean articleB = new ArticleBean();
				HashMap<String, String> data = new HashMap<String, String>();
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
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
				// getInt throws JSONException for a non-numeric id, which fails the whole page
				// rather than skipping the row.
				Log.e("fdsgfsdgfdsgfsdgsf", jsonObject.getInt("groupId")
						+ "," + jsonObject.getInt("articleId"));
				// An entry whose groupId equals its articleId gets isHuifu false; any other entry
				// gets true. The value travels to the detail screen as "ishuifu".
				if (jsonObject.getInt("groupId") == jsonObject
						.getInt("articleId")) {
					data.put("identity", "louzhu");
					articleB.setHuifu(false);
				} else {
					data.put("identity", "huifu");
					articleB.setHuifu(true);
				}
				articleListMore.add(articleB);
			}
			// Ceiling division: 120 rows give 120/50 = 2 with remainder 20, so 3 pages; 100 rows
			// give exactly 2.
			int articleTotal = result.getInt("countRow");
			if(articleTotal%PAGE_SIZE==0){
				pageTotal = articleTotal/PAGE_SIZE;
			}else{
				pageTotal = articleTotal/PAGE_SIZE+1;
			}
			// Both callers pass currentPage as pageNum, so this compares the page just loaded. On
			// the last of 3 pages, isEnd becomes true.
			if(pageTotal==currentPage){
				isEnd = true;
			}else{
				isEnd = false;
			}
			// An empty page counts as a failure and leads to the case 1 toast.
			if(articleListMore.size()==0){
				mWSError=new WSError("NO DATA", WSError.NO_DATA);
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
		// mWSError is never reset at the start of a load, so a non-null value here means failure.
		// Cases 1 and 7 clear it.
		if (mWSError == null) {
			if (isDownRefreshing) {
				handler.obtainMessage(2, articleListMore).sendToTarget();
			} else if (isLoadMore) {
				handler.obtainMessage(3, articleListMore).sendToTarget();
			} else {
				handler.obtainMessage(0, articleListMore).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	private String failedesc;
	private AlertDialog.Builder confirmDeleteDialog;
	/**
	 * When not logged in, only the loading dialog is closed and AppApplication.isLogin is called.
	 * Otherwise the delete request runs on its own thread and reports code 9 on "1", or code 8
	 * with failedesc on anything else.
	 */
	protected void deleteArticle(final ArticleBean artB) {
		if (!StaticString.isLogin) {
			loading.dismiss();
			AppApplication.isLogin(getActivity());
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject result;
					try {
						result = lc.deleteArticleById(artB.getBoardId(),artB.getArticleId());
						result.optString("data");
						Log.e("", "nicheng aa "+result.toString());
						String resultcode = result.optString("result");
						if ("1".equals(resultcode)) {
							handler.sendEmptyMessage(9);
						} else {
							failedesc = result.optString("exception_desc");
							handler.sendEmptyMessage(8);
						}
					} catch (WSError e) {
						e.printStackTrace();
						failedesc = e.getMessage();
						handler.sendEmptyMessage(8);
					}

				}
			}).start();
		}

	}
	@Override
	public void onScrollEnd() {
		if (isDownRefreshing||isEnd||isLoadMore) {
			return;
		}
		isLoadMore = true;
		preCurrentPage = currentPage;
		currentPage++;
		if (list.isBottomLoading) {
			new Thread(new getTopArticleRunnable()).start();
		} 
		// Tapping the footer loads the page after the one saved here, also after a failed load has
		// put currentPage back on the last page shown.
		list.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "click", Toast.LENGTH_SHORT);
				list.footerIsLoading();
				currentPage = preCurrentPage + 1;
				new Thread(new getTopArticleRunnable()).start();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		Log.e("", "onresh()aaa 111" + isLoadMore + isDownRefreshing);
		if (isLoadMore || isDownRefreshing) {
			Log.e("1", "onresh()aaa 222" + isLoadMore + isDownRefreshing);
			return;
		} else {
			Log.e("1", "onresh()aaa 333" + isLoadMore + isDownRefreshing);
			preCurrentPage = currentPage;
			currentPage = 1;
			isDownRefreshing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.e("1", "onresh()aaa 444" + isLoadMore
							+ isDownRefreshing);
					loadData(currentPage);
				}
			}).start();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			String s = data.getExtras().getString("result2");
			if ("1".equals(s)) {
				handler.sendEmptyMessage(9);
			}
		}
	}
	
}

/*
 * Shows a paged, pull-to-refresh list of discussion articles for one fixed board. Pages load on
 * background threads, and the results are applied on the main thread through a Handler.
 * onCreateView starts the first load, and onRefresh, onScrollEnd and onResume (after 30 minutes)
 * start later loads; each runs loadData, which parses the server JSON into ArticleBean rows and
 * posts message 0 (first page), 2 (refresh), 3 (next page) or 1 (failure). The flags
 * isDownRefreshing and isLoadMore are shared by the UI and loader threads and pick which message
 * is sent, while preCurrentPage keeps the page to go back to if a load fails.
 */
package com.talmeria.main.zmit2.yimin;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitYiminTaolunRelativesFragment extends Fragment implements PullListView.OnRefreshListener ,PullListView.OnScrollEndListener{
	private PullListView list;
	private LogicProxy logicProxy = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	/**
	 * Set by loadData on failure, and read and cleared by message 1. Because loadData judges
	 * success by this field being null, a leftover error would make the next good load report
	 * failure.
	 */
	private WSError mWSError = null;
	private ArticleBean articleB;
	private ZmitYiminTaolunArticleAdapter myArticleAdapter = null;
	private Thread getTopArticleThread = null;
	private ProgressDialog progressDialog = null;
	private static final int PAGE_SIZE = 20;
	/**
	 * Stays -1 until a load succeeds, then holds the page count derived from articleCount.
	 */
	private int pageTotal = -1;
	/**
	 * The 1-based page last requested, which loadData compares with pageTotal to set isEnd.
	 */
	private int currentPage = 1;
	private boolean isEnd = false;
	private ArrayList<ArticleBean> articleListYimin,articleListYiminMore;
	/**
	 * False until the first onResume has run, so the resume that follows creation does not reload.
	 */
	private boolean loadAgain;
	private long  nowTime,loadAgainTime;
	protected void createAdapter() {
		// The adapter gets the handler so that row taps come back as messages 5 and 6.
		myArticleAdapter = new ZmitYiminTaolunArticleAdapter(getActivity(),articleListYimin, handler);
	}

	/** Makes the adapter on the first shown page, and refreshes it on later ones. */
	private void showList() {
		if (myArticleAdapter == null) {
			createAdapter();
			list.setAdapter(myArticleAdapter);
		} else {
			myArticleAdapter.setData(articleListYimin);
			myArticleAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		progressDialog = new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
		list = (PullListView) v.findViewById(R.id.listview_yimin);
		list.setFadingEdgeLength(0);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		
		articleListYimin = new ArrayList<ArticleBean>();
		// Neither flag is set yet, so this load's result arrives as message 0.
		getTopArticleThread = new Thread(new getTopArticleRunnable());
		getTopArticleThread.start();
		loadAgainTime = System.currentTimeMillis();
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
	
	/**
	 * Synchronized so that two loader threads cannot interleave their writes to
	 * articleListYiminMore, jsonArrayGroup and mWSError.
	 */
	private synchronized void loadData(final int pageNum) {
		// A new list on each call, because the previous one was handed to the handler in msg.obj.
		articleListYiminMore = new ArrayList<ArticleBean>();
		 try {
			// The start index is 1-based, so page 3 asks for 20 rows from row 41. The fourth
			// argument is the field currentPage, not pageNum. The two differ only on a refresh,
			// where currentPage is already reset to 1.
			JSONObject result =
			 logicProxy.getYiminBoardAticleList("162", PAGE_SIZE, (pageNum-1)*PAGE_SIZE+1, currentPage);
			String dataString = result.getString("data");
			Log.e("---------------->", dataString);
            // A literal "null" string means the server has no rows. It is reported as WSError.NO_DATA
            // rather than as an empty page.
            if ("null".equals(dataString)) {
                throw new WSError("NO DATA", WSError.NO_DATA);
            }
			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				ArticleBean articleB = new ArticleBean();

				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
				// Only the string "1" counts as true; a missing or other value gives false.
				if("1".equals(jsonObject.optString("attflag"))){
					articleB.setHasImage(true);
				}else{
					articleB.setHasImage(false);
				}
				if("1".equals(jsonObject.optString("stick"))){
					articleB.setSticked(true);
				}else{
					articleB.setSticked(false);
				}
				articleB.setArticleType(jsonObject.optString("flagtype"));
				articleB.setWriterImg(jsonObject.optString("headimgURL"));
				articleB.setBoardId(jsonObject.optString("boardID"));
				articleB.setGroupId(jsonObject.optString("groupID"));
				articleB.setArticleId(jsonObject.optString("articleID"));
				articleB.setTitle(jsonObject.optString("title"));
				articleB.setBoardName(jsonObject.optString("BoardsName"));
				articleB.setBoardNameEn(jsonObject.optString("BoardsEngName"));
				articleB.setPostTime(jsonObject.optString("postTime"));
				articleB.setBoardIconUrl(jsonObject.optString("boardicon"));
				articleB.setPicName(jsonObject.optString("picname"));
				articleB.setWriter(jsonObject.optString("author"));
				// Stored as one string, for example replyNum 12 and readnum 340 become "12/340".
				articleB.setReplyAndReading(jsonObject.optString("replyNum")
						+ "/" + jsonObject.optString("readnum"));
				articleListYiminMore.add(articleB);
			}
			// Rounds up to whole pages: 45 articles give 3 pages and 40 give 2. A missing count
			// reads as 0, so pageTotal becomes 0.
			int articlecount = result.optInt("articleCount");
			if(articlecount%PAGE_SIZE==0) pageTotal = articlecount/PAGE_SIZE;
			else pageTotal = articlecount/PAGE_SIZE +1;
			// Only an exact match ends paging. With pageTotal 0 and currentPage 1, isEnd stays
			// false.
			if (currentPage == pageTotal) {
				isEnd = true;
			} else {
				isEnd = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		}catch(WSError e){
			e.printStackTrace();
			mWSError = e;
		}
		// The flags were set on the main thread before this thread started, and they decide
		// whether the page is a refresh (2), an appended page (3) or the first load (0).
		if (mWSError == null) {
			if(isDownRefreshing){
				handler.obtainMessage(2, articleListYiminMore).sendToTarget();
			}else if(isLoadMore){
				handler.obtainMessage(3, articleListYiminMore).sendToTarget();
			}else{
				handler.obtainMessage(0, articleListYiminMore).sendToTarget();
			}
			
		} else {
			handler.sendEmptyMessage(1);
		}
		
	}
	
	class getTopArticleRunnable implements Runnable {
		@Override
		public void run() {
			loadData(1);
		}
	}

	/**
	 * Created on the main thread, so the list and adapter updates below run there. Loader threads
	 * only send messages, with the parsed page in msg.obj.
	 */
	private Handler handler= new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// The first load replaces the whole list rather than appending to it.
				articleListYimin.clear();
				articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
				if(isEnd){
					list.addEndFoot();
				}else{
					list.addFoot();
				}
				showList();
				break;
			case 1:
				//解决用户第一次次加载数据就错误的情况
				if(isEnd){
					list.removeFoot();
					list.addEndFoot();
				}else{
					list.removeEndFoot();
					list.addFoot();
				}
				// Restores the page from before the failed request, so the next scroll asks for
				// the same page again.
				if(isDownRefreshing||isLoadMore){
					currentPage = preCurrentPage;
				}
				if(isDownRefreshing){
					list.onRefreshComplete();
				}
				isDownRefreshing = false;
				isLoadMore = false;
				StaticString.closeDialog(progressDialog);
				// getActivity returns null once the fragment is detached, and in that case the
				// toast is skipped.
				if(getActivity()!=null){
					Toast.makeText(getActivity(), mWSError.getTip(getActivity()),
							Toast.LENGTH_LONG).show();
				}
				mWSError = null;
				break;
			case 2:
				if(isEnd){
					list.removeFoot();
					list.addEndFoot();
				}else{
					list.removeEndFoot();
					list.addFoot();
				}
				list.onRefreshComplete();
				articleListYimin.clear();
				// A refresh loads page 1, so it replaces all rows, including pages appended
				// earlier.
				articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
				showList();
				isDownRefreshing = false;
				break;
			case 3:
				if(isEnd){
					list.addEndFoot();
					list.removeFoot();
				}else{
					list.removeEndFoot();
					list.addFoot();
				}
				list.onUpRefreshComplete();
				// Appends to the rows already shown. This relies on the adapter made when message
				// 0 or 2 was handled.
				articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
				myArticleAdapter.setData(articleListYimin);
				myArticleAdapter.notifyDataSetChanged();
				isLoadMore = false;
				break;
			case 5:
				// msg.obj carries the tapped row's position in articleListYimin, sent by the
				// adapter.
				int position = (Integer) msg.obj;
				articleB = articleListYimin
						.get(position);
				Intent intent = new Intent();
				intent.setClass(getActivity(),PostContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("boardId", articleB.getBoardId());
				bundle.putString("groupId", articleB.getGroupId());
				bundle.putString("title", articleB.getTitle());
				bundle.putString("replyAndRead", articleB.getReplyAndReading());
				bundle.putString("boardName", articleB.getBoardName());
				bundle.putString("articleId", articleB.getArticleId());
				bundle.putInt("flag", 1);
				intent.putExtras(bundle);
				StaticString.myStartActivity(intent, getActivity(),false);
				break;
			case 6:
				int position2 = (Integer) msg.obj;
				articleB = articleListYimin
						.get(position2);
				Intent userinfo = new Intent();
				userinfo.setClass(getActivity(),
						FriendsInfoActivity.class);// 查看用户信息
				userinfo.putExtra("userName", articleB.getWriter());
				userinfo.putExtra("userIconUrl", articleB.getWriterImg());
				userinfo.putExtra("num_userid", "x");
				StaticString.myStartActivity(userinfo, getActivity(),false);
				break;
			default:
				break;
			}
		}
	
	};
	private int preCurrentPage = 1;
	private boolean isDownRefreshing = false;
	private boolean isLoadMore = false;
	@Override
	public void onScrollEnd() {
		// Ignored while another load is running or after the last page has arrived.
		if(isDownRefreshing||isEnd||isLoadMore){
			return;
		}else{
			isLoadMore = true;
			list.addFoot();
			// The page is advanced before the thread starts, so loadData(currentPage) reads the
			// new value; preCurrentPage keeps the old one for message 1.
			preCurrentPage = currentPage;
			currentPage++;
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadData(currentPage);
				}
			}).start();
		}
	}
	@Override
	public void onRefresh() {
		if(isLoadMore||isDownRefreshing){
			return;
		}
		// The old page is kept so that a failed refresh can put currentPage back.
		preCurrentPage = currentPage;
		currentPage = 1;
		reFresh();
	}

	private void reFresh() {
		// Set before the thread starts so that loadData chooses message 2.
		isDownRefreshing = true;
		Log.e("---------------->", "cccccccccccccc");
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData(1);
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(loadAgain) {
			nowTime =  System.currentTimeMillis();
			// Reloads only after 30 minutes (1,800,000 ms) since the last full load, and only if
			// no other load is running.
			if((nowTime-loadAgainTime)>1000*60*30&&!isLoadMore&&!isDownRefreshing) {
				list.loading();
				preCurrentPage = currentPage;
				currentPage = 1;
				reFresh();
				loadAgainTime = nowTime;
			}
		}
		loadAgain = true;
	}
}

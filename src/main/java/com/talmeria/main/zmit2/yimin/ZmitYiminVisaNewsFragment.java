/*
 * Loads a list of visa news articles into a pull-to-refresh list and reloads it on pull or on
 * resume. A background thread requests the data, turns each JSON item into an ArticleBean and
 * posts the list to a Handler. The Handler then runs loadData, which replaces the list contents
 * and stops the refresh indicators. A failed request or a missing network posts an empty list, so
 * the view is cleared rather than left stale. Only one fetch thread runs at a time, and after the
 * first resume a reload happens only when 30 minutes have passed since the last timed reload.
 */
package com.talmeria.main.zmit2.yimin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitYiminVisaNewsFragment extends Fragment implements PullListView.OnRefreshListener{
	private LogicProxy lc;
	private View view;
	private PullListView list;
	/**
	 * The shown code only clears this flag, in onRefresh, together with removing the end footer.
	 */
	private boolean noMoreData=false;
	private ZmitYiminVisaNewsAdapter adapter;
	private List<ArticleBean> data;
	/**
	 * loadAgainTime starts the 30-minute clock at creation and is moved forward only when a timed
	 * reload actually runs.
	 */
	private long nowTime,loadAgainTime;
	/**
	 * Stays false until the first onResume finishes; the handler sets it back to false when the
	 * fragment is detached, so the next resume fetches without the time check.
	 */
	private boolean loadAgain;
	private TipsFactory tipsFactory;
	private String resultCode;
	private ArticleBean visaBean;
	/**
	 * Kept so refreshData can see whether a fetch is still running and avoid starting a second
	 * one.
	 */
	private Thread getDataThread;
	private static final int LOAD_VISA_NEWS_SUCCESS=1;
	private static final int LOAD_VISA_NEWS_FAIL=2;
	private static final int NO_NETWORK=3;
	private static final String REQTYPE_VISA_NEWS="0218";
	private static final String SCREEN_NAME="ImmigrantListView_ColumnistArticleList";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lc=new LogicProxy();
		data=new ArrayList<ArticleBean>();
		tipsFactory=TipsFactory.getInstance();
		loadAgainTime=System.currentTimeMillis(); 
		// Registers this instance in the application-wide fragment map under its class name.
		AppApplication.getFragmentlist().put(this.getClass().getName(), this);
		Log.e("ZmitYiminVisaNewsFragment", "AppApplication.setFragment--->ZmitYiminVisaNewsFragment"+this.getClass().getName()); 
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout params are not resolved against a
		// container.
		view=inflater.inflate(R.layout.zmit_yimin_visa_news, null); 
		list=(PullListView) view.findViewById(R.id.yimin_visa_news_listview);
		list.setOnRefreshListener(this);
		list.setDividerHeight(0);
		list.setFadingEdgeLength(0);
		return view;
	}
	
	@Override
	public void onResume() { 
		super.onResume();
		AppApplication.googleAnalytics(getActivity(), SCREEN_NAME); 
		if (!loadAgain) {
			refreshData();
		}else{
			// reload when the list is older than 30 minutes
			nowTime=System.currentTimeMillis();
			// 1000*60*30 = 1,800,000 ms; a resume 29 minutes after the last reload does nothing,
			// while one at 31 minutes reloads and restarts the clock.
			if((nowTime-loadAgainTime)>1000*60*30){
				list.loading(); 
				refreshData();
				loadAgainTime=nowTime;
			}
		}
		// Set after the check so that only the very first resume skips the 30-minute rule.
		loadAgain=true;
	}
	
	private void refreshData(){ 
		if(StaticString.isNetworkConnected(getActivity())){ 
			// While a fetch is in progress a new request is dropped; its result, when it arrives,
			// also ends this refresh.
			if(getDataThread!=null&&getDataThread.isAlive()){
				return;
			}
			getDataThread=new Thread(new getVisaDataRunnable());
			getDataThread.start();
		}else{
			Toast toast = Toast.makeText(getActivity(),"网络不给力，请稍后重试", Toast.LENGTH_SHORT); 
			toast.setGravity(Gravity.CENTER,0,0);  
			toast.show(); 
			// Going through the handler sends the offline case down the same loadData path, which
			// empties the list and stops the refresh indicators.
			handler.sendEmptyMessage(NO_NETWORK);
		}
	}
	
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (getActivity()==null) {
				// not attached: load again on the next resume
				loadAgain=false;
				return;
			}
			switch (msg.what) { 
			case LOAD_VISA_NEWS_SUCCESS:
				// run() always sends an ArrayList as obj, so this cast matches what the worker
				// posts.
				ArrayList<ArticleBean> newsSuccessArrayList=(ArrayList<ArticleBean>)msg.obj;
				loadData(newsSuccessArrayList); 
				break;
			case LOAD_VISA_NEWS_FAIL:
				tipsFactory.dismissLoadingDialog();
				ArrayList<ArticleBean> newsFailArrayList=(ArrayList<ArticleBean>)msg.obj;
				loadData(newsFailArrayList);
				break;
			case NO_NETWORK:
				tipsFactory.dismissLoadingDialog(); 
				loadData(new ArrayList<ArticleBean>());
				break;
			default:
				break;
			} 			
		}		
	};
	
	/**
	 * Replaces the content instead of appending: data is cleared and refilled from result, so an
	 * empty result empties the list. The adapter is built once around the same data list, and
	 * later calls pass the list to refresh. result must not be null, and every handler case
	 * supplies a list.
	 */
	private void loadData(ArrayList<ArticleBean> result){
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		data.clear();  
		for (int i=0;i<result.size();i++) {
			ArticleBean bean=result.get(i); 
			data.add(bean);
		} 
		if (adapter==null) {
			adapter=new ZmitYiminVisaNewsAdapter(getActivity(), data);
			list.setAdapter(adapter);
		}else {
			adapter.refresh(data);
		} 
		list.addEndFoot();
		tipsFactory.dismissLoadingDialog();
	}

	@Override
	public void onRefresh() {
		Log.e("onRefresh", "onRefresh--->ok");
		if(noMoreData){
			list.removeEndFoot();
			noMoreData=false;
		}
		refreshData(); 
	}
	
	/**
	 * Copies fields by their exact server key names, including spelling and case such as "relyNum"
	 * and "BoardsName"; optString gives an empty string for a missing key instead of throwing.
	 */
	private ArticleBean JsonToArticleBean(ArticleBean articleB,JSONObject jsonObject) {  
		articleB.setReplyNum(jsonObject.optString("relyNum"));
		articleB.setBoardId(jsonObject.optString("boardID"));
		articleB.setGroupId(jsonObject.optString("groupID"));
		articleB.setArticleId(jsonObject.optString("articleID"));
		articleB.setTitle(jsonObject.optString("title")); 
		articleB.setBoardName(jsonObject.optString("BoardsName"));
		articleB.setBoardNameEn(jsonObject.optString("BoardsEngName"));
		articleB.setPostTime(jsonObject.optString("posttime"));
		articleB.setBoardIconUrl(jsonObject.optString("boardicon"));
		articleB.setWriter(jsonObject.optString("author"));
		articleB.setReadingNum(jsonObject.optString("readNum"));
		articleB.setBigpicName(jsonObject.optString("bigpicname"));
		articleB.setPicName(jsonObject.optString("picname")); 
		// The icon URL is BASE_URL + "/yimin/images/" + picname, so a missing picname leaves a URL
		// that ends at the directory.
		articleB.setLawIconUrl(StaticString.BASE_URL+"/yimin/images/"+jsonObject.optString("picname")); 
		return articleB;
	}
	
	/**
	 * Runs off the main thread, does the request and parsing, and reaches the UI only through
	 * handler messages.
	 */
	class getVisaDataRunnable implements Runnable{ 
		@Override
		public void run() {
			try {  
				List<ArticleBean> articleBeans=new ArrayList<ArticleBean>(); 
				JSONObject result=lc.requestVisaNews(REQTYPE_VISA_NEWS);
				Log.e("getVisa", "getVisa result--->"+result.toString());
				// A missing "result" key throws JSONException and ends in the fail message with an
				// empty list.
				resultCode=result.getString("result"); 
				if (resultCode.equals("1")) { 
					JSONArray jsonArray=new JSONArray(result.getString("data"));
					for (int i = 0; i < jsonArray.length();i++)
					{
						ArticleBean articleBean=new ArticleBean();
						JSONObject jsonObject=(JSONObject)jsonArray.get(i);
						// The first empty object stops parsing, and items after it are dropped:
						// for [{a},{},{b}] only the bean for {a} is posted.
						if(jsonObject.length()>0){
							articleBean=JsonToArticleBean(articleBean,jsonObject);
							articleBeans.add(articleBean);
						}else{
							break;
						} 
					}   
					Message msg = new Message();
					msg.what = LOAD_VISA_NEWS_SUCCESS;
					msg.obj=articleBeans;
					handler.sendMessage(msg); 
				}else {
					Log.e("getVisaNewsRunnable", "error!"); 
					List<ArticleBean> dataList=new ArrayList<ArticleBean>();
					Message msg = new Message();
					msg.what = LOAD_VISA_NEWS_FAIL;
					msg.obj=dataList;
					handler.sendMessage(msg); 
				}
			} catch (WSError e) {
				e.printStackTrace();
				// Same outcome as the non-"1" branch: an empty list under LOAD_VISA_NEWS_FAIL.
				handler.sendMessage(handler.obtainMessage(LOAD_VISA_NEWS_FAIL, new ArrayList<ArticleBean>()));
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(LOAD_VISA_NEWS_FAIL, new ArrayList<ArticleBean>()));
			}
		}
	}
}

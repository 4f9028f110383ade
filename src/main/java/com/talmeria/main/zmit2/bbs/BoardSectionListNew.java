/*
 * Shows the boards of one discussion section in a pull-to-refresh list. onCreate reads sectionId,
 * boardId and nextTitle from the intent extras, opens a loading dialog and calls refreshData.
 * refreshData starts a worker thread that requests the boards through LogicProxy and turns the
 * JSON "data" array into BoardBean objects. The worker posts the result to the handler, which runs
 * on the main thread, ends the refresh, closes the dialog and fills the list. A pull on the list
 * calls refreshData again.
 */
package com.talmeria.main.zmit2.bbs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.BoardListAdapter;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *          分类讨论区的版面列表
 * 
 */
public class BoardSectionListNew extends MBaseActivity implements
		PullListView.OnRefreshListener {

	private static final String tag = "BoardSectionListNew";

	/**
	 * Taken from the "sectionId" extra and sent as the first argument of every board request.
	 */
	public int sectionId;

	private PullListView list;

	private Thread getBoardSectionListThread = null;

	private LogicProxy lc = null;

	private TipsFactory tipsFactory = null;

	private List<BoardBean> datas;
	
	private Bundle bundle = null;
	
	/**
	 * Taken from the "boardId" extra and sent with sectionId. The request's third argument is
	 * always 0.
	 */
	private int boardId;
	
	private BoardListAdapter adapter;

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there. what 0
	 * carries a List<BoardBean> in obj; what 1 carries nothing and only ends the refresh and the
	 * dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list.onRefreshComplete();
				tipsFactory.dismissLoadingDialog();
				datas = (List<BoardBean>) msg.obj;
				// The first result builds the adapter and attaches it. Later results go to
				// refreshDatas, so the list keeps the same adapter.
				if(adapter == null){
					adapter = new BoardListAdapter(BoardSectionListNew.this, datas);
					list.setAdapter(adapter);
				}else{
					adapter.refreshDatas(datas);
				}
				break;
			// On failure the list keeps what it showed before.
			case 1:
				list.onRefreshComplete();
				tipsFactory.dismissLoadingDialog();
				break;
			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_board_section_list_new);
		setNeedBackGesture(true);

		bundle = getIntent().getExtras();
		sectionId = bundle.getInt("sectionId");
		boardId = bundle.getInt("boardId");

		tipsFactory = TipsFactory.getInstance();

		list = (PullListView) findViewById(R.id.plv_list);
		list.setOnRefreshListener(this);
		((TextView) findViewById(R.id.tv_title_name)).setText(bundle
				.getString("nextTitle"));

		ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog opened here is closed by the handler's what 0 or what 1 reply.
		tipsFactory.showLoadingDialog(BoardSectionListNew.this);
		refreshData();
	}

	
	
	/**
	 * Each call starts a new worker thread. The field only points to the most recent one.
	 */
	public  void refreshData(){
		getBoardSectionListThread = new Thread(
				new GetBoardSectionListRunnable());
		getBoardSectionListThread.start();
		
	};

	public void onRefresh() {
		refreshData();
	}

	class GetBoardSectionListRunnable implements Runnable {
		@Override
		public void run() {
			try {
				lc = new LogicProxy();
				List<BoardBean> boardBeans = new ArrayList<BoardBean>();
				JSONObject result = lc.requestGetBoardsBySection(sectionId,boardId,0);

				Log.e(tag, "result--->" + result.toString());

				// This local shadows the field. Every bean gets the section id from the response,
				// which optInt reads as 0 when the key is absent.
				int sectionId = result.optInt("sectionId");

				// optString returns "" for a missing key, so this skips a missing key, an empty
				// value and the literal text "null".
				if (result.optString("data") != null
						&& !result.optString("data").equals("null")
						&& result.optString("data").length() > 0) {

					String dataString = result.optString("data");
					Log.e(tag, "data is ok   " + dataString + "data--->");
					JSONArray jsonArray = new JSONArray(dataString);
					System.out.println(jsonArray);

					for (int i = 0; i < jsonArray.length(); i++) {
						
						// Each array element is cast to JSONObject, so every element has to be an
						// object.
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);

						BoardBean boardBean = new BoardBean();

						String ChineseName = jsonObject.optString("ChineseName");
						String EnglishName = jsonObject.optString("EnglishName");
						String boardImgUrl = jsonObject.optString("boardImgUrl");
						String fav = jsonObject.optString("fav");
						String fav_id = jsonObject.optString("fav_id");
						int boardtotalarticle = jsonObject.optInt("boardtotalarticle");
						int member = jsonObject.optInt("member");
						
						int groupFlag = jsonObject.optInt("groupFlag");
						
						// The child count is read only for group boards (groupFlag 1). For other
						// boards it stays 0.
						int childBoardNum =0;						
						if(groupFlag == 1){
							childBoardNum = jsonObject.optInt("childBoardNum");
						}
						
						int boardID = jsonObject.optInt("boardID");
						
						
						// boardBM has to be a JSON array string. If it is missing or malformed,
						// JSONException stops the whole parse and only a what 1 reply is sent.
						JSONArray boardBMList = new JSONArray(jsonObject.optString("boardBM"));
						List<String> boardBMs = new ArrayList<String>();
						for(int j=0;j<boardBMList.length();j++){
							// Each moderator entry is cast to String.
							String boardBM = (String) boardBMList.get(j);
							boardBMs.add(boardBM);
						}


						boardBean.setBoardNameCh(ChineseName);
						boardBean.setBoardNameEn(EnglishName);
						// 版面可能没有版主
						boardBean.setModerators(boardBMs.isEmpty() ? "" : boardBMs.get(0));
						boardBean.setBoardBMs(boardBMs);
						
						boardBean.setBoardImgUrl(boardImgUrl);
						boardBean.setOnLineNum(member);
						boardBean.setThemeNum(boardtotalarticle);
						boardBean.setGroupFlag(groupFlag);
						boardBean.setChildBoardNum(childBoardNum);
						boardBean.setBoardID(boardID);
						boardBean.setFav_id(fav_id);
						boardBean.setSectionId(sectionId);
						// Only the exact text "0" marks a board as not a favourite. For example, a
						// missing "fav" key reads as "" and gives true.
						if (fav.equals("0")) {
							boardBean.setFav(false);
						} else {
							boardBean.setFav(true);
						}

						boardBeans.add(boardBean);

					}

					Message msg = new Message();
					msg.what = 0;
					msg.obj = boardBeans;
					handler.sendMessage(msg);

				} else {
					Log.e(tag, "data is error   ");
					Message msg = new Message();
					msg.what = 0;
					msg.obj = boardBeans;
					handler.sendMessage(msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			} catch (ParseException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			} catch (WSError e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}

		}
	}

}

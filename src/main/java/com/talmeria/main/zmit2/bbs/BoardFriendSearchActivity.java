/*
 * Lets the user search either boards or users by keyword. A popup switches flag between FLAG_BOARD
 * and FLAG_FRIEND and shows the matching list. Pressing Enter in the key field calls searchDatas,
 * which checks the keyword length and starts a worker thread for the chosen kind. The worker
 * stores its results in boardDatas or friendDatas and posts what 0 or 1. The main-thread handler
 * then creates the list adapter on the first result, or refreshes the existing one, and shows or
 * hides the no-data tip.
 */
package com.talmeria.main.zmit2.bbs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.adapter.BoardListAdapter;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.MyFriend;
import com.talmeria.main.zmit2.manager.UserAdapter;
import com.talmeria.mainChina.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索选择版面和网友的页面
 * 
 */
public class BoardFriendSearchActivity extends MBaseActivity implements
		View.OnClickListener {
	/**
	 * Screen name reported to analytics from onResume.
	 */
	private static final String SCREEN_NAME = "SearchView";
	private TextView selectTv;
	private EditText keyEt;
	private Button searchBtn;
	private TextView noDataTip;
	private ListView searchBoardResultList;
	private ListView searchFriendResultList;
	private BoardListAdapter boardListAdapter;
	/**
	 * Rebuilt each time the selector is tapped, so it always holds the latest popup.
	 */
	private PopupWindow selectPopupWindow = null;
	private Thread searchThread = null;
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	/**
	 * Written by the search worker thread and read by the handler only after the worker's message
	 * arrives; the same holds for friendDatas.
	 */
	private List<BoardBean> boardDatas;
	private ArrayList<MyFriend> friendDatas;
	private UserAdapter userAdapter;
	private static final int FLAG_BOARD = 1;
	private static final int FLAG_FRIEND = 2;
	/**
	 * Stays 0 until onCreate sets FLAG_BOARD; searchDatas starts no search for any value other
	 * than the two flags.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_board_friend_search);
		setNeedBackGesture(true);
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		selectTv = (TextView) findViewById(R.id.tv_select);
		selectTv.setOnClickListener(this);
		searchBtn = (Button) findViewById(R.id.btn_search);
		searchBtn.setOnClickListener(this);
		keyEt = (EditText) findViewById(R.id.et_key);
		noDataTip = (TextView) findViewById(R.id.tv_no_data_tip);
		searchBoardResultList = (ListView) findViewById(R.id.lv_list_board);
		searchFriendResultList = (ListView) findViewById(R.id.lv_list_friend);
		// 初始化查询选项为版面
		selectTv.setText("版面");
		flag = FLAG_BOARD;
		searchBoardResultList.setVisibility(View.VISIBLE);
		searchFriendResultList.setVisibility(View.GONE);
		
		keyEt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only an Enter key-down starts a search and is consumed. Key-ups and other keys
				// return false, so normal typing still reaches the EditText.
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					searchDatas();
					handled = true;
				}
				return handled;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppApplication.googleAnalytics(BoardFriendSearchActivity.this,
				SCREEN_NAME);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select:
			initSelectPopupWindow();
			selectPopupWindow.showAsDropDown(selectTv);
			selectPopupWindow.setBackgroundDrawable(new PaintDrawable());
			break;
		case R.id.btn_search:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索版面或网友
	 */
	private void searchDatas() {
		// The keyword must have at least two characters: "" gets the first toast, "a" gets the
		// second, and "ab" starts a search.
		if (keyEt.getText().toString().equals("")) {
			Toast.makeText(BoardFriendSearchActivity.this, "请输入搜索关键字！",
					Toast.LENGTH_LONG).show();
		} else if (keyEt.getText().toString().length() <= 1) {
			Toast.makeText(BoardFriendSearchActivity.this, "请给出多于一个关键字！",
					Toast.LENGTH_LONG).show();
		} else {
			if (flag == FLAG_BOARD) {
				tipsFactory.showLoadingDialog(BoardFriendSearchActivity.this);
				searchThread = new Thread(new SearchBoardRunnable());
				searchThread.start();
			} else if (flag == FLAG_FRIEND) {
				tipsFactory.showLoadingDialog(this);
				searchThread = new Thread(new SearchFriendRunable());
				searchThread.start();
			}
		}
	}

	/**
	 * 搜索选择PopupWindow(获取的版面或网友)
	 */
	private void initSelectPopupWindow() {
		// 120dp is converted to pixels with the display metrics; at density 2.0 each side is 240
		// px.
		View popview = LayoutInflater.from(this).inflate(
				R.layout.new_popupwinow_search_select, null);
		int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				120, getResources().getDisplayMetrics());
		int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				120, getResources().getDisplayMetrics());
		selectPopupWindow = new PopupWindow(popview, popupWidth, popupHeight, true);
		selectPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
		selectPopupWindow.setFocusable(true);
		selectPopupWindow.setOutsideTouchable(true);
		// A transparent background together with setOutsideTouchable lets a touch outside the
		// popup dismiss it.
		selectPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#00000000")));
		selectPopupWindow.update();

		View llBoard = popview.findViewById(R.id.new_ll_board);
		View llFriend = popview.findViewById(R.id.new_ll_friend);

		// Each choice updates the label, the flag and the visible list together, so the next
		// search and its results use the same kind.
		llBoard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectTv.setText("版面");
				flag = FLAG_BOARD;
				searchBoardResultList.setVisibility(View.VISIBLE);
				searchFriendResultList.setVisibility(View.GONE);
				dismissPopupWindow();
			}
		});
		llFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectTv.setText("网友");
				flag = FLAG_FRIEND;
				searchBoardResultList.setVisibility(View.GONE);
				searchFriendResultList.setVisibility(View.VISIBLE);
				dismissPopupWindow();
			}
		});
	}

	private void dismissPopupWindow() {
		if ((null != selectPopupWindow) && selectPopupWindow.isShowing()) {
			selectPopupWindow.dismiss();
		}
	}

	/** 搜索网友 */
	class SearchFriendRunable implements Runnable {
		@Override
		public void run() {
			// The key field is read again on the worker thread, at the moment the search runs.
			friendDatas = datasFactory.searchFriend(keyEt.getText().toString());
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	class SearchBoardRunnable implements Runnable {

		@Override
		public void run() {
			boardDatas = datasFactory.searchBoards(keyEt.getText().toString());
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread: case 0 shows the board results and case 1 shows the user results.
	 * Each adapter is created once and refreshed with the new list afterwards.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tipsFactory.dismissLoadingDialog();
				if (boardListAdapter == null) {
					boardListAdapter = new BoardListAdapter(
							BoardFriendSearchActivity.this, boardDatas, true);
					searchBoardResultList.setAdapter(boardListAdapter);
				} else
					boardListAdapter.refreshDatas(boardDatas);
				if (boardDatas.size() == 0) {
					Toast.makeText(BoardFriendSearchActivity.this,
							"没有搜索到您想要的结果！", Toast.LENGTH_LONG).show();

					noDataTip.setVisibility(View.VISIBLE);
				} else
					noDataTip.setVisibility(View.GONE);

				break;
			case 1:
				tipsFactory.dismissLoadingDialog();
				if (userAdapter == null) {
					userAdapter = new UserAdapter(
							BoardFriendSearchActivity.this, friendDatas,
							handler);
					searchFriendResultList.setAdapter(userAdapter);
				} else {
					userAdapter.setlist(friendDatas);
					userAdapter.notifyDataSetChanged();
				}
				// The keyword is read again when the results arrive, to choose between the two
				// toast messages.
				if (friendDatas.size() == 0) {
					if (keyEt.getText().toString().length() > 1)
						Toast.makeText(BoardFriendSearchActivity.this,
								"没有搜索到您想要的结果！", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(BoardFriendSearchActivity.this,
								"请给出多余1个关键字", Toast.LENGTH_LONG).show();

					noDataTip.setVisibility(View.VISIBLE);
				} else
					noDataTip.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

}

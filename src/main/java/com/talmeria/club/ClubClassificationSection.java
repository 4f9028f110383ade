/*
 * Shows the club categories as an icon-and-label grid; tapping a cell opens ClubSectionList for
 * that category. The category list lives in StaticString (items, clubId, boardSection) and is
 * shared across screens. If all three are already set, it is reused; otherwise a built-in list of
 * 16 categories is written there. IndexHandler receives results with msg.arg1 as the status. On
 * success, handleJsonResult replaces the shared list with the server's categories sorted by
 * groupId and then rebuilds the grid. On failure, it shows an error dialog.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.talmeria.comm.WSError;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubClassificationSection extends Fragment {
	private View rootView;
	private GridView gridview;
	private ProgressDialog mProgressDialog;
	private IndexHandler handler;
	/**
	 * Screen metrics, filled in onCreate before onCreateView needs them to choose the grid
	 * spacing.
	 */
	private DisplayMetrics dm = null;
	// 获取集团版区信息出错信息
	private WSError mWSError = null;
	private LogicProxy lc = null;

	/**
	 * Values matched against msg.arg1 in IndexHandler.
	 */
	private final int GET_MESSAGE_FAILED = 0; // 失败
	private final int GET_MESSAGE_SUCCESS = 1; // 成功
	public static final int[] clubnum = { 118, 55, 112, 39, 120, 54, 207, 397,
			238, 36, 41, 42, 143, 41, 43, 452 };

	/**
	 * Parallel arrays: index i of groupId, groupDesc and nameName all describe the same category,
	 * and nameName[i] is turned into a drawable resource id for the icon.
	 */
	public static final int[] groupId = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
			12, 13, 14, 15, 100 };
	public static final String[] groupDesc = { "情感", "女性", "体育", "游戏", "娱乐",
			"音乐", "爱好", "生活", "财经", "校友", "同乡", "时政", "科技", "文学", "艺术",
			"其他" };
	public static final String[] nameName = { "Affective", "Women", "Sports",
			"Games", "entertainment", "music", "Favorite", "life", "financial",
			"alumni", "Natives", "Politics", "technology", "literature", "arts",
			"Other" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.zmit_activity_club_classification,
				null);
		gridview = (GridView) rootView.findViewById(R.id.clubClassification);
		handler = new IndexHandler();
		// All three shared fields must be set for reuse; if any one is null, the built-in list is
		// rebuilt and overwrites the others.
		if (StaticString.boardSection != null && StaticString.clubId != null
				&& StaticString.items != null) {
			initGridView();
		} else {
			initData();
		}
		return rootView;
	}

	private void initData() {
		StaticString.items = new ArrayList<Map<String, Object>>();
		StaticString.clubId = new Integer[16];
		StaticString.boardSection = new String[16];
		// Fixed at 16 to match the length of the built-in arrays.
		for (int i = 0; i < 16; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("imageItem", SystemUtil.getResourdIdByResourdName(
					getActivity(), nameName[i]));
			item.put("textItem", groupDesc[i]);
			StaticString.clubId[i] = groupId[i];
			StaticString.boardSection[i] = groupDesc[i];
			StaticString.items.add(item);
			Log.e("ClubClassificationSection", "items" + item.toString());
		}
		initGridView();
	}

	private void initGridView() {
		// Each map's "imageItem" and "textItem" values fill the image_item and text_item views of
		// one grid cell.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(),
				StaticString.items, R.layout.gridview_item, new String[] {
						"imageItem", "textItem" }, new int[] { R.id.image_item,
						R.id.text_item });
		gridview.setAdapter(adapter);
		// Only heights of exactly 320 or 480 pixels get zero spacing; for example, a
		// 1920-pixel-high screen gets 18.
		if (dm.heightPixels == 320) {// 设置view 间的间隔
			gridview.setVerticalSpacing(0);

		} else if (dm.heightPixels == 480) {
			gridview.setVerticalSpacing(0);

		} else {
			gridview.setVerticalSpacing(18);

		}
		gridview.setBackgroundColor(Color.WHITE);
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent index = new Intent();
				// The clicked position indexes the built-in groupId and groupDesc arrays, and the
				// title bar shows that category label.
				index.putExtra("clubType", groupId[arg2]);
				index.putExtra("name", "俱乐部");
				index.putExtra("titlebar", groupDesc[arg2]);
				index.setClass(getActivity(), ClubSectionList.class);
				StaticString.myStartActivity(index, getActivity(), false);

			}
		});
	}

	class IndexHandler extends Handler {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is closed before the finishing check, so it is closed even when
			// the message is then ignored.
			dismissProgress();
			// Showing a dialog on a finishing activity is avoided by returning early.
			if (getActivity().isFinishing()) {
				return;
			}
			switch (msg.arg1) {

			case GET_MESSAGE_FAILED:

				try {
					new AlertDialog.Builder(getActivity())
							.setTitle("错误")
							.setMessage("获取数据或者网络连接失败")
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

										}
									}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The error is cleared once the user has been told about it.
				mWSError = null;
				break;

			case GET_MESSAGE_SUCCESS:
				handleJsonResult((JSONObject) msg.obj);
				break;

			default:
				break;
			}
		}

	}

	private void handleJsonResult(JSONObject js) {
		int result_code = -1;
		try {

			result_code = js.getInt("result");
			if (result_code == 1) {
				// The shared list is replaced before parsing is done, so a JSONException part-way
				// leaves it holding only the entries added so far and the grid is not rebuilt.
				StaticString.items = new ArrayList<Map<String, Object>>();
				String data = js.getString("data");
				JSONArray jsonArray = new JSONArray(data);
				Log.e("----------->", jsonArray.toString());
				// Bubble sort by groupId, ascending. For example, ids 3,1,2: the first pass swaps
				// 3 with 1, then 3 with 2, giving 1,2,3; the second pass compares 1 and 2 and
				// leaves them in order.
				for (int i = 0; i < jsonArray.length() - 1; i++) {
					for (int j = 0; j < jsonArray.length() - i - 1; j++) {
						if (((JSONObject) jsonArray.get(j)).getInt("groupId") > ((JSONObject) jsonArray
								.get(j + 1)).getInt("groupId")) {
							Object temp = jsonArray.get(j);
							jsonArray.put(j, jsonArray.get(j + 1));
							jsonArray.put(j + 1, temp);
						}

					}

				}

				// Resized to the server's count, so the shared arrays no longer hold 16 entries.
				StaticString.clubId = new Integer[jsonArray.length()];
				StaticString.boardSection = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {

					// Each entry must have groupId, groupDesc and nameName, or a JSONException
					// ends the loop.
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);

					Map<String, Object> item = new HashMap<String, Object>();
					item.put("imageItem", SystemUtil.getResourdIdByResourdName(
							getActivity(), jsonObject.getString("nameName")));
					item.put("textItem", jsonObject.getString("groupDesc"));
					StaticString.clubId[i] = jsonObject.getInt("groupId");
					StaticString.boardSection[i] = jsonObject
							.getString("groupDesc");
					StaticString.items.add(item);

				}

				initGridView();

			} else {
				mWSError = new WSError(js.getString("exception_desc"), WSError.SERVER);
				showTipDialog(getString(R.string.SC_TIP),
						js.getString("exception_desc"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);

		}
	}

	private void showTipDialog(String title, String msg) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}).show();
	}

	private void showProgress(int stringId) {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setTitle(getString(R.string.ProgressDialog_title));
		mProgressDialog.setMessage(getString(R.string.ProgressDialog_message));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Nulled even when the dialog was not showing, so the next showProgress always builds a
		// new one.
		mProgressDialog = null;
	}

}

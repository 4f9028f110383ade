/*
 * Shows a paged list of the user's favourite merchants in a pull-to-refresh list and lets the user
 * remove a favourite. Loads run on background threads through loadData, which parses one page from
 * LogicProxy and reports back through numbered handler messages; handler, on the thread that built
 * the fragment, updates dataList, the adapter and the list footers. isDownRefreshing and
 * isLoadMore decide whether a page replaces or extends the list and which message is sent, and
 * handler clears them. A removal starts in handler case 10 with a confirm dialog, runs
 * delectShouCang, and on success reloads with isDownRefreshing still set, so the loaded page
 * replaces the list.
 */
package com.talmeria.main.zmit2.comment.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.MerchantSortAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectMerchant extends Fragment implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {

	private View view;

	private PullListView listView;
	/**
	 * Backs the adapter; it is changed only inside runnables posted to handler, so the loader
	 * threads never touch it directly.
	 */
	private ArrayList<MerchantBean> dataList = new ArrayList<MerchantBean>();
	/**
	 * Holds the page parsed by the latest loadData call; each call starts a new list.
	 */
	private ArrayList<MerchantBean> dataListMore;
	private static final int PAGE_SIZE = 10;
	private MerchantSortAdapter adapter;
	private LogicProxy lc = new LogicProxy();
	/**
	 * Shared between the loader threads and handler: a non-null value sends message 0, and case 0
	 * reads it for the toast and then resets it.
	 */
	private WSError mWSError = null;
	private JSONArray jsonArrayGroup = null;
	/**
	 * Offset of the first item requested; onRefresh resets it to 0 and onScrollEnd moves it one
	 * page on.
	 */
	private int startPos = 0;
	private int pageSize = PAGE_SIZE;
	/**
	 * Stays -1 until the first successful response supplies a count.
	 */
	private int pageTotal = -1;
	private int currentPage = 1;
	private int preCurrentPage = 1;
	private boolean isDownRefreshing = false;
	private boolean isEnd = false;
	private boolean isLoadMore = false;
	private TipsFactory tipsFactory;
	private int resultCode = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		tipsFactory = TipsFactory.getInstance();
		Toast.makeText(getActivity(), "长按获取更多操作", Toast.LENGTH_SHORT).show();
		Log.e("msgmsg", "lllll");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Returns the cached view so a re-created view neither re-inflates nor starts a second
		// load.
		if (view != null) {
			return view;
		}
		view = inflater.inflate(R.layout.fragment_collect, null);
		listView = (PullListView) view.findViewById(R.id.listview);
		listView.setOnRefreshListener(MyCollectMerchant.this);
		listView.setOnScrollEndListener(this);

		listView.setFadingEdgeLength(0);
		// With both flags false, this first load ends in message 1.
		new MyThread().start();
		return view;
	}

	public void loadData() {

		dataListMore = new ArrayList<MerchantBean>();

		try {
			JSONObject jsonObject = lc.getMyCollectMerchant("getFavShop",
					startPos, pageSize);
			// A missing "data" key throws JSONException here, which becomes a parse WSError below.
			String result = jsonObject.getString("data");
			resultCode = jsonObject.optInt("result");
			if (!result.equals("")) {
				jsonArrayGroup = new JSONArray(result);

				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					ArrayList<String> tagList = new ArrayList<String>();

					MerchantBean bean = new MerchantBean();
					JSONObject jsonObject2 = jsonArrayGroup.getJSONObject(i);
					bean.setAvg_pay(jsonObject2.getString("avg_pay"));
					bean.setShop_id(jsonObject2.getInt("shop_id"));
					bean.setLocation(jsonObject2.getString("location"));
					bean.setCnName(jsonObject2.getString("cnName"));
					bean.setIcon(jsonObject2.getString("topimg"));

					bean.setComment_num(jsonObject2.getInt("comment_num"));
					bean.setType(jsonObject2.getString("type"));
					bean.setContact(jsonObject2.getString("contact"));
					bean.setAvg_score(jsonObject2.getString("avg_score"));

					// 距离
					bean.setDistance(jsonObject2.optString("distance"));

					JSONArray jsonArray = jsonObject2.optJSONArray("tagList");
					for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
						tagList.add(jsonArray.getString(j));
					}
					bean.setTagList(tagList);
					dataListMore.add(bean);

				}
				// Rounds up to whole pages: a count of 25 gives 25 / 10 + 1 = 3 pages, a count of
				// 30 gives exactly 3.
				int total = jsonObject.getInt("count");
				if ((total % PAGE_SIZE) == 0) {
					pageTotal = total / PAGE_SIZE;
				} else {
					pageTotal = total / PAGE_SIZE + 1;
				}
				// isEnd compares the page just requested with the total, so on page 3 of 3 the end
				// footer is shown and onScrollEnd stops loading.
				if (currentPage == pageTotal) {
					isEnd = true;
				} else {
					isEnd = false;
				}

			} else {
				Log.e("msgmsg", "aaaaaaa9");
				// An empty data string sends 9 for the end footer; no error is recorded, so the
				// code below still posts an empty page and its display message.
				handler.sendEmptyMessage(9);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			mWSError = new WSError(e1.getMessage(), WSError.PARSE);
		} catch (ParseException e1) {
			e1.printStackTrace();
			mWSError = new WSError(e1.getMessage(), WSError.PARSE);
		} catch (WSError e1) {
			e1.printStackTrace();
			mWSError = e1;
		}
		if (mWSError == null) {
			// The page and the mode are copied into finals because a later loadData can replace
			// these fields before the posted runnable runs.
			final ArrayList<MerchantBean> pageList = dataListMore;
			final boolean replaceList = isDownRefreshing;
			// Posted before the message below, so the handler queue applies the list change before
			// the display case calls showList.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (replaceList) {
						dataList.clear();
					}
					dataList.addAll(pageList);
				}
			});
			// isDownRefreshing is checked first, so a refresh sends 3 even if isLoadMore is also
			// set.
			if (isDownRefreshing) {
				handler.sendEmptyMessage(3);
				Log.e("msgmsg", "aaaaaaa3");
			} else if (isLoadMore) {
				handler.sendEmptyMessage(2);
				Log.e("msgmsg", "aaaaaaa2");
			} else {
				handler.sendEmptyMessage(1);
				Log.e("msgmsg", "aaaaaaa1");
			}
		} else {
			handler.sendEmptyMessage(0);
			Log.e("msgmsg", "aaaaaaa0");
		}
	}

	private void showList(ArrayList<MerchantBean> list) {
		// The first call creates the adapter around dataList; later calls pass the same list to
		// refresh.
		if (adapter == null) {
			adapter = new MerchantSortAdapter(getActivity(), list, handler);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(list);
		}
	}

	/**
	 * Codes 0 to 3 and 9 come from loadData, 4 to 8 and 100 from delectShouCang, and 10 asks to
	 * confirm removing the favourite at the position in msg.obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					listView.removeFoot();// 删除显示的底部部件
					// The Thread is used only as a Runnable: postDelayed calls its run() on this
					// thread 200 ms after removeFoot, and no new thread is started.
					Handler handler = new Handler();
					Thread thread = new Thread(new Runnable() {
						public void run() {
							listView.addEndFoot();// 添加没有数据时显示的底部的部件
						}

					});
					handler.postDelayed(thread, 200);
					tipsFactory.dismissLoadingDialog();
					Log.e("msgmsg", "hhhhhh");
					if (getActivity() != null) {
						Toast.makeText(getActivity(),
								mWSError.getTip(getActivity()), Toast.LENGTH_LONG)
								.show();
					}
					// Must be reset, because loadData never clears it and would report every later
					// load as failed.
					mWSError = null;
					if (isDownRefreshing) {
						listView.onRefreshComplete();
					}
					if (isLoadMore) {
						listView.onUpRefreshComplete();
					}
					isDownRefreshing = false;
					isLoadMore = false;
				}
					break;
				case 1:
					// Shows the end footer on the last page, otherwise the loading footer, then
					// hands the list to the adapter.
					if (isEnd) {
						listView.removeFoot();
						listView.addEndFoot();
					} else {
						listView.removeEndFoot();
						listView.addFoot();
					}

					showList(dataList);
					listView.footerLoadfinished();
					listView.addFoot();
					break;
				case 2:// 上拉加载
					if (isEnd) {
						listView.removeFoot();
						listView.addEndFoot();
					} else {
						listView.removeEndFoot();
						listView.addFoot();
					}
					listView.onUpRefreshComplete();

					showList(dataList);
					isLoadMore = false;

					listView.footerLoadfinished();
					listView.addFoot();// 添加底部的部件

					break;
				case 3:
					if (isEnd) {
						listView.removeFoot();
						listView.addEndFoot();
					} else {
						listView.removeEndFoot();
						listView.addFoot();
					}
					listView.onRefreshComplete();
					showList(dataList);
					isDownRefreshing = false;

					break;
				// Cases 4 to 7 map the server's deleteFav result codes 2 to 5 to a toast and close
				// the loading dialog.
				case 4:
					showShortToast("请添加商铺id");
					tipsFactory.dismissLoadingDialog();
					isDownRefreshing = false;
					break;
				case 5:
					showShortToast("对应店铺不存在");
					tipsFactory.dismissLoadingDialog();
					isDownRefreshing = false;
					break;
				case 6:
					showShortToast("对应店铺没有被收藏");
					tipsFactory.dismissLoadingDialog();
					isDownRefreshing = false;
					break;
				case 7:
					showShortToast("店铺取消收藏失败");
					tipsFactory.dismissLoadingDialog();
					isDownRefreshing = false;
					break;
				case 8:
					showShortToast("取消收藏成功");
					// mBean is the item chosen in case 10 before the dialog was confirmed.
					mBean.setFav(0);
					tipsFactory.dismissLoadingDialog();
					// Reloads while isDownRefreshing is still set by delectShouCang, so the result
					// replaces the list through message 3.
					new MyThread().start();
					break;
				case 9: {
					listView.removeFoot();// 删除显示的底部部件
					Handler handler = new Handler();
					Thread showEndFoot = new Thread(new Runnable() {
						public void run() {
							listView.addEndFoot();// 添加没有数据时显示的底部的部件
						}

					});
					handler.postDelayed(showEndFoot, 100);
				}
					break;
				case 10: {
					// msg.obj must be an Integer index into dataList; the chosen bean is kept in
					// mBean for case 8.
					int pos = (Integer) msg.obj;
					mBean = dataList.get(pos);
					View dialogView = LayoutInflater.from(getActivity())
							.inflate(R.layout.addcancel, null);
					final Button content = (Button) dialogView
							.findViewById(R.id.tips_content);
					content.setText("是否取消收藏？");
					final Dialog dialog = new Dialog(getActivity(),
							R.style.dialog);
					dialog.setContentView(dialogView);
					dialog.show();
					Button whiteListCancel = (Button) dialogView
							.findViewById(R.id.dialog_cancel);
					Button whiteListOk = (Button) dialogView
							.findViewById(R.id.dialog_ok);

					whiteListCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					whiteListOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							delectShouCang(mBean);
						}
					});
				}
				break;
				case 100:
					showShortToast("请登录");
					tipsFactory.dismissLoadingDialog();
					isDownRefreshing = false;
					// Opens the login screen when the server answers result code 100.
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("postcontent", 12345);
					startActivity(intent);
					break;
				default:
					break;
			}
		}

	};

	public void onClick(View arg0) {

	}

	@Override
	public void onScrollEnd() {
		// These flags keep a load-more from overlapping a refresh or another load-more. isLoadMore
		// is cleared in handler cases 0 and 2.
		if (!isDownRefreshing && !isEnd && !isLoadMore) {
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage += 1;

			// Offset comes from the page already shown: moving from page 1 to 2 gives startPos 1 *
			// 10 = 10.
			startPos = preCurrentPage * PAGE_SIZE;
			// Loads at once only if the list reports bottom loading; otherwise the next load waits
			// for a tap on the footer.
			if (listView.isBottomLoading) {
				new MyThread().start();
			}
			listView.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "click", Toast.LENGTH_SHORT).show();
					listView.footerIsLoading();
					new MyThread().start();
				}

			});
		}
	}

	@Override
	public void onRefresh() {
		AppApplication.isLogin(getActivity());
		if (!isLoadMore && !isDownRefreshing) {
			isDownRefreshing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// startPos and currentPage are reset inside the thread, just before loadData
					// reads them.
					startPos = 0;
					currentPage = 1;
					loadData();
				}
			}).start();

		}

	}

	private MerchantBean mBean;

	/**
	 * Sets isDownRefreshing before the request so the reload started by case 8 replaces the list.
	 */
	public void delectShouCang(final MerchantBean bean) {
		AppApplication.isLogin(getActivity());
		isDownRefreshing = true;
		tipsFactory.showLoadingDialog(getActivity());
		Thread thread = new Thread() {
			// Shadows the fragment's resultCode; it stays 0 if the request fails, and result codes
			// not listed below send no message.
			int resultCode = 0;

			@Override
			public void run() {
				try {
					JSONObject jsonObject = lc.favShop("deleteFav",
							bean.getShop_id());
					resultCode = jsonObject.getInt("result");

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
				// A failure reuses message 0, the same path as a failed page load.
				if (mWSError != null) {
					handler.sendEmptyMessage(0);
				} else {
					if (resultCode == 1) {
						handler.sendEmptyMessage(8);// 成功
					} else if (resultCode == 100) {
						handler.sendEmptyMessage(100);// 请登录
					} else if (resultCode == 2) {
						handler.sendEmptyMessage(4);// 请添加店铺id
					} else if (resultCode == 3) {
						handler.sendEmptyMessage(5);// 店铺不存在
					} else if (resultCode == 4) {
						handler.sendEmptyMessage(6);// 店铺没有被收藏
					} else if (resultCode == 5) {
						handler.sendEmptyMessage(7);// 店铺取消收藏失败
					}
				}
			}
		};
		thread.start();
	}

	protected void showShortToast(String pMsg) {
		Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		// 0 is the value of Toast.LENGTH_SHORT.
		toast.setDuration(0);
		toast.setText(pMsg);
		toast.show();
	}

	/**
	 * Runs loadData on its own thread; the flags at start time decide whether the page is
	 * appended, added as more, or replaces the list.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			loadData();
			super.run();
		}
	}
}

/*
 * Shows the user's browsing history from the article_content_date table as a list, lets them open
 * an entry again, and lets them wipe the whole history. onCreate builds the views, then initData
 * reads every row into PostBean objects through refreshDatas, sorts them into today, yesterday and
 * older lists, and hands the full list to the inner MyAdapter. MyAdapter draws rows with content
 * type 5 as merchant rows with a star score that open MerchantInfoActivity. It draws every other
 * row as an article row, and a tap on it routes by content type and board. The header's clear
 * button empties the in-memory lists and the table after a confirmation dialog.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.news.BeautyPicsContent;
import com.talmeria.main.zmit2.news.NewsContentActivity;
import com.talmeria.main.zmit2.news.NewsJokeContent;
import com.talmeria.mainChina.R;
import com.talmeria.util.BaseTools;
import com.talmeria.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class MyRecentlyViewedActivity extends MBaseActivity implements
		OnClickListener {
	private static final String tag = "MyRecentlyViewedActivity";
	private ListView mXlistView;
	private List<PostBean> datas;
	private MyAdapter mAdapter;
	private DBUtil dbUtil;
	private long nowtime;
	private RelativeLayout back;
	private TextView title;
	private TextView clear;
	/**
	 * Holds the three time buckets in the same order as timeName: index 0 is todayDatas, 1 is
	 * yesterdayDatas, 2 is longtimeDatas, filled at the end of refreshDatas.
	 */
	private List[] allDatas = new List[3];
	/**
	 * Section labels read by getTwoDayItemView and getThreeDayItemView through an index that also
	 * selects the matching list in allDatas.
	 */
	private String[] timeName = { "今天", "昨天", "很久以前" };
	/**
	 * Seven flags that onDestroy resets to false.
	 */
	private boolean[] timeHasData = new boolean[7];

	private List<PostBean> todayDatas;
	private List<PostBean> yesterdayDatas;

	private List<PostBean> longtimeDatas;
	/**
	 * Category labels indexed directly by a PostBean content type, so a type outside 0 to 4 would
	 * throw in getClassificationText; index 4 is an empty label.
	 */
	private static final String[] contentTypes = { "论坛", "新闻", "俱乐部", "移民", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because initData sets the adapter on the ListView that initView
		// looks up.
		initView();
		setNeedBackGesture(true);
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_recently_viewed);
		back = (RelativeLayout) findViewById(R.id.recently_viewed_head_back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.recently_viewed_head_title);
		clear = (TextView) findViewById(R.id.recently_viewed_head_clear);
		clear.setOnClickListener(this);
		mXlistView = (ListView) findViewById(R.id.recently_viewed_list);
	}

	/**
	 * Creates all four lists before refreshDatas fills them, and captures nowtime once so every
	 * row is bucketed against the moment the screen opened.
	 */
	private void initData() {
		dbUtil = AppApplication.getApp().getDBUtil();
		datas = new ArrayList<PostBean>();
		todayDatas = new ArrayList<PostBean>();
		yesterdayDatas = new ArrayList<PostBean>();
		longtimeDatas = new ArrayList<PostBean>();
		nowtime = System.currentTimeMillis();
		refreshDatas();
		mAdapter = new MyAdapter();
		mXlistView.setAdapter(mAdapter);

	}

	/**
	 * Queries every history row, newest _id first, so the adapter shows the most recently stored
	 * entries at the top. Each column is copied into a PostIdBean field of the same meaning, then
	 * the rows are split into the three time buckets.
	 */
	private void refreshDatas() {
		if (datas.size() > 0) {
			datas.clear();
		}
		String sql = "select * from article_content_date order by _id desc;";
		Cursor cursor = dbUtil.selectArticle(sql, null);
		Log.e("selectArticleList", "cursor--->" + cursor.getCount());
		// The cursor is closed only after the loop, and a row missing a column would make
		// getColumnIndex return -1 for it.
		while (cursor.moveToNext()) {
			PostBean postBean = new PostBean();
			postBean.setBoardId(cursor.getInt(cursor.getColumnIndex("board_id")));
			postBean.setBoardsName(cursor.getString(cursor
					.getColumnIndex("boards_name")));
			postBean.setBoardsNameEn(cursor.getString(cursor
					.getColumnIndex("boards_name_en")));
			postBean.setGroupId(cursor.getInt(cursor
					.getColumnIndex("group_id")));
			postBean.setArticleId(cursor.getInt(cursor
					.getColumnIndex("article_id")));
			postBean.setPoster(cursor.getString(cursor
					.getColumnIndex("author")));
			postBean.setTime(cursor.getString(cursor
					.getColumnIndex("posttime")));
			postBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			postBean.setReadNum(cursor.getString(cursor
					.getColumnIndex("read_num")));
			postBean.setReplyNum(cursor.getString(cursor
					.getColumnIndex("reply_num")));
			postBean.setContent(cursor
					.getString(cursor.getColumnIndex("content")));
			postBean.setIsfav(cursor.getString(cursor.getColumnIndex("isfav")));
			postBean.setFavId(cursor.getString(cursor.getColumnIndex("fav_id")));
			postBean.setSource(cursor
					.getString(cursor.getColumnIndex("source")));
			postBean.setBrowsingTime(cursor.getLong(cursor
					.getColumnIndex("browsing_time")));
			postBean.setContentType(cursor.getInt(cursor
					.getColumnIndex("content_type")));
			postBean.setMerchant_id(cursor.getInt(cursor
					.getColumnIndex("merchant_id")));
			postBean.setScore(cursor.getInt(cursor.getColumnIndex("score")));
			postBean.setNickName(cursor.getString(cursor
					.getColumnIndex("nickname")));

			datas.add(postBean);
		}
		cursor.close();
		if (datas != null && datas.size() > 0) {
			for (PostBean postBean : datas) {
				// A result of 0 sends the row to todayDatas, 1 to yesterdayDatas, and any other
				// value to longtimeDatas; for example, rows returning 0, 1 and 4 land one in each
				// list.
				int timeNum = BaseTools.getTime(nowtime,
						postBean.getBrowsingTime());
				if (timeNum == 0) {
					todayDatas.add(postBean);
				} else if (timeNum == 1) {
					yesterdayDatas.add(postBean);
				} else {
					longtimeDatas.add(postBean);
				}
			}
		}
		allDatas[0] = todayDatas;
		allDatas[1] = yesterdayDatas;
		allDatas[2] = longtimeDatas;
	}

	/**
	 * Serves rows straight from datas, one row per PostBean, using two layouts picked by
	 * getItemViewType.
	 */
	class MyAdapter extends BaseAdapter {
		private static final int TYPE_OTHER = 0;
		private static final int TYPE_DIANPING = 1;
		/**
		 * Overwritten on each getView call with the bean being bound.
		 */
		PostBean postBean = new PostBean();

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return getPostBean(position);
		}

		/**
		 * Maps a list position to firstList when a header row sits at position 0: positions 1 to
		 * size return element position minus 1, and any other position returns a fresh empty
		 * PostBean. With three items, position 3 gives index 2.
		 */
		private PostBean getOneDayPostBean(int position,
				List<PostBean> firstList) {
			PostBean pB = new PostBean();
			if (position <= firstList.size() && position > 0) {
				int newpostion = position - 1;
				pB = firstList.get(newpostion);
			}
			return pB;
		}

		/**
		 * Assumes a header at position 0 and another right after firstList. With firstList of 3,
		 * positions 1 to 3 map to indexes 0 to 2, position 4 is the second header and returns
		 * null, and position 5 maps to secondList index 0. Position 0 returns an empty PostBean.
		 */
		private PostBean getTwoDayPostBean(int position,
				List<PostBean> firstList, List<PostBean> secondList) {
			PostBean pB = new PostBean();
			if (position == firstList.size() + 1) {
				// 表示是TextView，是我们添加的，并不是PostBean
				pB = null;
			} else if (position < firstList.size() + 1) {
				if (position > 0) {
					int newpostion = position - 1;
					pB = firstList.get(newpostion);
				}
			} else if (position > firstList.size() + 1) {
				int newpostion = position - firstList.size() - 1 - 1;
				pB = secondList.get(newpostion);
			}
			return pB;
		}

		/**
		 * Same layout with three headers. With lists of 3 and 2, headers sit at positions 0, 4 and
		 * 7 (7 returns null like 4), positions 5 and 6 map to secondList indexes 0 and 1, and
		 * position 8 maps to thirdList index 8 - 3 - 2 - 3 = 0.
		 */
		private PostBean getThreeDayPostBean(int position,
				List<PostBean> firstList, List<PostBean> secondList,
				List<PostBean> thirdList) {
			PostBean pB = new PostBean();
			if (position == firstList.size() + 1
					|| position == firstList.size() + 1 + secondList.size() + 1) {
				// 表示是TextView，是我们添加的，并不是PostBean
				pB = null;
			} else if (position < firstList.size() + 1) {
				if (position > 0) {
					int newpostion = position - 1;
					pB = firstList.get(newpostion);
				}
			} else if (position > firstList.size() + 1
					&& position < firstList.size() + 1 + secondList.size() + 1) {
				int newpostion = position - firstList.size() - 1 - 1;
				pB = secondList.get(newpostion);
			} else if (position > firstList.size() + 1 + secondList.size() + 1) {
				int newpostion = position - firstList.size() - secondList.size()
						- 1 - 1 - 1;
				pB = thirdList.get(newpostion);
			}
			return pB;
		}

		private PostBean getPostBean(int position) {
			return datas.get(position);
		}

		/**
		 * Two layouts, so ListView keeps separate recycle pools and only hands back a convertView
		 * built for the same type.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			PostBean postBean = getPostBean(position);
			if (postBean.getContentType() == 5) {
				return TYPE_DIANPING;
			} else {
				return TYPE_OTHER;
			}
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}

		/**
		 * Holds the article row's text views so a recycled row skips the findViewById lookups.
		 */
		class ViewHolder1 {
			TextView title;
			TextView classification;
			TextView boardName;
			TextView readTime;
		}

		/**
		 * Holds the merchant row's text views and the five star images.
		 */
		class ViewHolder2 {
			TextView name, address, time;
			ImageView opt1, opt2, opt3, opt4, opt5;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("msg", "getView position---->" + position);
			ViewHolder1 holder = null;
			ViewHolder2 holder2 = null;
			postBean = getPostBean(position);
			// Final copy so the click listeners created below capture this row's bean and not the
			// shared postBean field, which the next getView call overwrites.
			final PostBean pBean = postBean;

			int type = getItemViewType(position);
			// A new row is inflated and its holder stored as the tag; a recycled row gets its
			// holder back from the tag, which matches type because of the separate recycle pools.
			if (convertView == null) {
				switch (type) {
				case TYPE_DIANPING:
					convertView = View.inflate(MyRecentlyViewedActivity.this,
							R.layout.recently_item, null);
					holder2 = new ViewHolder2();
					holder2.name = (TextView) convertView
							.findViewById(R.id.recently_title);
					holder2.address = (TextView) convertView
							.findViewById(R.id.recently_address);
					holder2.time = (TextView) convertView
							.findViewById(R.id.recently_time);

					holder2.opt1 = (ImageView) convertView
							.findViewById(R.id.opt1);
					holder2.opt2 = (ImageView) convertView
							.findViewById(R.id.opt2);
					holder2.opt3 = (ImageView) convertView
							.findViewById(R.id.opt3);
					holder2.opt4 = (ImageView) convertView
							.findViewById(R.id.opt4);
					holder2.opt5 = (ImageView) convertView
							.findViewById(R.id.opt5);
					convertView.setTag(holder2);
					break;
				case TYPE_OTHER:
					convertView = View.inflate(MyRecentlyViewedActivity.this,
							R.layout.item_recently_viewed, null);
					holder = new ViewHolder1();

					holder.title = (TextView) convertView
							.findViewById(R.id.recently_viewed_item_title);
					holder.classification = (TextView) convertView
							.findViewById(R.id.recently_viewed_item_classification);
					holder.boardName = (TextView) convertView
							.findViewById(R.id.recently_viewed_item_board_name);
					holder.readTime = (TextView) convertView
							.findViewById(R.id.recently_viewed_item_read_time);
					convertView.setTag(holder);
					break;

				}
			} else {
				switch (type) {
				case TYPE_DIANPING:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
				case TYPE_OTHER:
					holder = (ViewHolder1) convertView.getTag();
					break;
				default:
					break;
				}
			}

			switch (type) {

			case TYPE_DIANPING:
				holder2.name.setText(pBean.getNickName());
				holder2.address.setText(pBean.getTitle());
				// Browsing time is divided by 1000 and passed as a decimal string, so
				// 1500000000000 becomes "1500000000".
				holder2.time.setText(DateUtil.ToChatTime2(String
						.valueOf(pBean.getBrowsingTime() / 1000)));

				int score = pBean.getScore();
				Log.e("recently", "" + score);
				// A score from 0 to 5 fills that many stars from the left and grays the rest; a
				// score of 3 gives three star images and two star_gray images.
				if (score == 4) {
					holder2.opt1.setBackgroundResource(R.drawable.star);
					holder2.opt2.setBackgroundResource(R.drawable.star);
					holder2.opt3.setBackgroundResource(R.drawable.star);
					holder2.opt4.setBackgroundResource(R.drawable.star);
					holder2.opt5.setBackgroundResource(R.drawable.star_gray);
				} else if (score == 3) {
					holder2.opt1.setBackgroundResource(R.drawable.star);
					holder2.opt2.setBackgroundResource(R.drawable.star);
					holder2.opt3.setBackgroundResource(R.drawable.star);
					holder2.opt4.setBackgroundResource(R.drawable.star_gray);
					holder2.opt5.setBackgroundResource(R.drawable.star_gray);
				} else if (score == 2) {
					holder2.opt1.setBackgroundResource(R.drawable.star);
					holder2.opt2.setBackgroundResource(R.drawable.star);
					holder2.opt3.setBackgroundResource(R.drawable.star_gray);
					holder2.opt4.setBackgroundResource(R.drawable.star_gray);
					holder2.opt5.setBackgroundResource(R.drawable.star_gray);
				} else if (score == 1) {
					holder2.opt1.setBackgroundResource(R.drawable.star);
					holder2.opt2.setBackgroundResource(R.drawable.star_gray);
					holder2.opt3.setBackgroundResource(R.drawable.star_gray);
					holder2.opt4.setBackgroundResource(R.drawable.star_gray);
					holder2.opt5.setBackgroundResource(R.drawable.star_gray);
				} else if (score == 0) {
					holder2.opt1.setBackgroundResource(R.drawable.star_gray);
					holder2.opt2.setBackgroundResource(R.drawable.star_gray);
					holder2.opt3.setBackgroundResource(R.drawable.star_gray);
					holder2.opt4.setBackgroundResource(R.drawable.star_gray);
					holder2.opt5.setBackgroundResource(R.drawable.star_gray);
				} else if (score == 5) {
					holder2.opt1.setBackgroundResource(R.drawable.star);
					holder2.opt2.setBackgroundResource(R.drawable.star);
					holder2.opt3.setBackgroundResource(R.drawable.star);
					holder2.opt4.setBackgroundResource(R.drawable.star);
					holder2.opt5.setBackgroundResource(R.drawable.star);
				}
				// The listener is set again on each bind so a recycled row opens the merchant of
				// the bean it now shows.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MyRecentlyViewedActivity.this,
								MerchantInfoActivity.class);
						intent.putExtra("shop_id", pBean.getMerchant_id());
						startActivity(intent);
					}
				});
				break;
			case TYPE_OTHER:
				// Builds the extras shared by every target (board id, group id and article id as
				// strings, plus both board names), then picks the target class.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("boardId",String.valueOf(pBean.getBoardId()));
						bundle.putString("groupId", String.valueOf(pBean.getGroupId()));
						bundle.putString("articleId", String.valueOf(pBean.getArticleId()));
						bundle.putString("boardName", pBean.getBoardsName());
						bundle.putString("boardNameEn", pBean.getBoardsNameEn());
						// Only content types 0 and 2 get a flag extra. Only types 0, 1 and 2
						// choose a target class below; a tap on another type opens nothing.
						if(pBean.getContentType()==0){
							bundle.putInt("flag", 1);
						}else if(pBean.getContentType()==2){
							bundle.putInt("flag", 2);
						}
						int contentType=pBean.getContentType();
						i.putExtras(bundle);
						if(contentType==1){
							if (pBean.getBoardId() == 603) {// 美图
								Log.e("msg", "浏览页进入美图");
								// The local list holds the activity's whole datas list as its
								// single element and is sent as the "list" parcelable extra. The
								// title extra drops the first six characters of the title.
								ArrayList datas = new ArrayList();
								datas.add(MyRecentlyViewedActivity.this.datas);
								String shortTitle = pBean.getTitle().substring(6,
										pBean.getTitle().length());
								bundle.putString("title", shortTitle);
								bundle.putParcelableArrayList("list",
										datas);
								i.putExtras(bundle);
								i.setClass(MyRecentlyViewedActivity.this,
										BeautyPicsContent.class);
							} else if (pBean.getBoardId() == 601) {// 笑话
								i.putExtra("title", pBean.getTitle().substring(6));
								i.setClass(MyRecentlyViewedActivity.this,
										NewsJokeContent.class);
							} else if (pBean.getBoardsName().equals(
									"移民新闻")) {
								i.putExtra("yimin", true);
								i.setClass(MyRecentlyViewedActivity.this,
										NewsContentActivity.class);
							} else {
								i.setClass(MyRecentlyViewedActivity.this,
										NewsContentActivity.class);
							}
						}else if(contentType==0||contentType==2){
							i.setClass(MyRecentlyViewedActivity.this, PostContentActivity.class);
						}
						
						if (i.getComponent() != null)
							startActivity(i);
					}
				});
				// Both tags are 6 characters long. A tag is cut only when it starts the title.
				if (pBean.getTitle().startsWith("[XHPT]")
						|| pBean.getTitle().startsWith("[MTJD]")) {
					String title = pBean.getTitle().substring(6,
							pBean.getTitle().length());
					Log.e("msgmsg", title);
					holder.title.setText(title);
				} else {
					holder.title.setText(pBean.getTitle());
				}
				if (pBean.getBoardsName().equals("移民新闻")) {
					holder.classification.setText(getClassificationText(3));
					holder.classification.setBackgroundColor(getResources()
							.getColor(getClassificationTextBackColor(3)));
				} else {
					holder.classification.setText(getClassificationText(pBean
							.getContentType()));
					// Content types 0 to 3 map to main_color, green, orange and red; any other
					// type returns 0, which is drawn as a transparent background.
					int colorRes = getClassificationTextBackColor(pBean
							.getContentType());
					holder.classification.setBackgroundColor(colorRes != 0 ? getResources()
							.getColor(colorRes) : Color.TRANSPARENT);
				}
				// Three board names are shown under replacement labels; every other board name is
				// shown as stored.
				if (pBean.getBoardsName().equals("焦点新闻")) {
					holder.boardName.setText("大杂烩新闻");
				} else if (pBean.getBoardsName().equals("时政新闻")) {
					holder.boardName.setText("军事新闻");
				} else if (pBean.getBoardsName().equals("海外焦点")) {
					holder.boardName.setText("国际新闻");
				} else {
					holder.boardName.setText(pBean.getBoardsName());
				}

				holder.readTime.setText(DateUtil.ToChatTime2(String
						.valueOf(pBean.getBrowsingTime() / 1000)));
				break;
			}
			return convertView;
		}

		/**
		 * Returns the given TextView, filled with a count line for a header position, or textView
		 * for any other position. Position 0 uses the first list's label and size; position
		 * firstList size + 1 uses the second's, so a first list of 3 puts the second header at 4.
		 */
		private View getTwoDayItemView(int position, TextView view,
				String readCountTipText, int firstListType, int secondListType,
				View textView) {
			View view1 = view;
			if (position == 0) {
				view.setText("您" + timeName[firstListType] + "阅读了"
						+ allDatas[firstListType].size() + "条记录");
			} else if (position == allDatas[firstListType].size() + 1) {
				view.setText("您" + timeName[secondListType] + "阅读了"
						+ allDatas[secondListType].size() + "条记录");
			} else {
				view1 = textView;
			}
			return view1;
		}

		/**
		 * Same as getTwoDayItemView with a third header at firstList size + 1 + secondList size +
		 * 1; with sizes 3 and 2 the headers are at 0, 4 and 7.
		 */
		private View getThreeDayItemView(int position, TextView view,
				String readCountTipText, int firstListType, int secondListType,
				int thirdListType, View textView) {
			View view1 = view;
			if (position == 0) {
				view.setText("您" + timeName[firstListType] + "阅读了"
						+ allDatas[firstListType].size() + "条记录");
			} else if (position == allDatas[firstListType].size() + 1) {
				view.setText("您" + timeName[secondListType] + "阅读了"
						+ allDatas[secondListType].size() + "条记录");
			} else if (position == allDatas[firstListType].size() + 1
					+ allDatas[secondListType].size() + 1) {
				view.setText("您" + timeName[thirdListType] + "阅读了"
						+ allDatas[thirdListType].size() + "条记录");
			} else {
				view1 = textView;
			}
			return view1;
		}

		private String getClassificationText(int contentType) {
			return contentTypes[contentType];
		}

		/**
		 * Returns a color resource id, or 0 for types other than 0 to 3, and the caller treats 0
		 * as transparent.
		 */
		private int getClassificationTextBackColor(int contentType) {
			int colorRes = 0;
			switch (contentType) {
			case 0:
				colorRes = R.color.main_color;
				break;
			case 1:
				colorRes = R.color.green;
				break;
			case 2:
				colorRes = R.color.orange;
				break;
			case 3:
				colorRes = R.color.red;
				break;
			default:
				break;
			}
			return colorRes;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recently_viewed_head_back:
			finish();
			break;
		case R.id.recently_viewed_head_clear:
			clear();
			break;
		}

	}

	/**
	 * Reports true for a move event whose horizontal distance is larger than its vertical distance
	 * and more than 10 pixels; down events and all other actions return false.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		float lastX = 0, lastY = 0;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int distanceX = (int) Math.abs(ev.getX() - lastX);
			int distanceY = (int) Math.abs(ev.getY() - lastY);
			if (distanceX > distanceY && distanceX > 10) {

				result = true;
			} else {
				result = false;
			}
			break;
		}
		return result;
	}

	/**
	 * The positive button, labelled "取消", does nothing; the negative button, labelled "确定",
	 * carries the clearing.
	 */
	private void clear() {
		new AlertDialog.Builder(MyRecentlyViewedActivity.this).setTitle("提示")
				.setMessage("确定清空？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The in-memory lists are cleared and the adapter notified before the
						// table is deleted, so getCount returns 0 at once and the hidden list
						// holds no stale rows.
						datas.clear();
						todayDatas.clear();
						yesterdayDatas.clear();
						longtimeDatas.clear();
						mXlistView.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
						dbUtil.deleteArticle("article_content_date", null,
								null);

					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// Resets all seven flags before the activity is torn down.
		for (int i = 0; i < timeHasData.length; i++) {
			timeHasData[i] = false;
		}
		super.onDestroy();
	}
}

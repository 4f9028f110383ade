/*
 * Turns a list of Article objects into list rows of two kinds, chosen per position by
 * getItemViewType; getView inflates a new row or reuses one whose tag holds the matching holder,
 * then fills it. Title-only rows open PostContentActivity on any tap. Full rows show a title
 * prefixed by zero, one or two image spans picked from attflag and flagtype, along with author,
 * time, reply/read counts and an avatar. Taps on a full row's avatar or author name go to
 * goPerson. A touch listener and the row's click listener share the isClick field so that a drag
 * across a full row does not open the post.
 */
package com.talmeria.club;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;

import java.util.List;

/**
 * Binds club articles to two row layouts. Rows with top == 1 use a title-only layout that opens
 * the post, and all other rows use the full article layout.
 */
public class TopArticleAdapter extends BaseAdapter {

	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1, so 0 and 1 here.
	 */
	private static final int TYPE_TOP = 0;
	private static final int TYPE_ARTICLE = 1;
	private Context context;
	private List<Article> articles;
	private LayoutInflater mInflater;
	/**
	 * Shared by every full row: the touch listener clears it when a press moves too far, and the
	 * click listener reads it and then sets it back to true for the next tap.
	 */
	private boolean isClick = true;

	public TopArticleAdapter(Context cxt, List<Article> articles) {
		this.context = cxt;
		this.articles = articles;
		mInflater = LayoutInflater.from(cxt);
	}

	@Override
	public int getCount() {

		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id only matches the same article while the list is
		// unchanged.
		return position;
	}

	// override两个方法
	@Override
	public int getViewTypeCount() {
		// Two view types give the list separate recycle pools, so a convertView passed to getView
		// was built for the same type and its tag holds the matching holder class.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A top value of 1 selects TYPE_TOP and any other value selects TYPE_ARTICLE.
		return articles.get(position).getTop() == 1 ? TYPE_TOP : TYPE_ARTICLE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		int type = getItemViewType(position);
		// Declared final so the click and touch listeners created below can capture the article
		// bound at this position.
		final Article article = articles.get(position);
		Log.e("msg", "type --->" + type);
		// A fresh row is inflated, and its child views are looked up once and stored in a holder
		// set as the tag, so later binds of a reused row skip the lookups.
		if (convertView == null) {
			switch (type) {
			case TYPE_TOP:
				holder1 = new ViewHolder1();
				convertView = mInflater.inflate(
						R.layout.adapter_club_content_list_item_top, null);
				holder1.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(holder1);
				break;
			case TYPE_ARTICLE:
				holder2 = new ViewHolder2();
				convertView = mInflater.inflate(
						R.layout.listview_item_article1, null);
				holder2.tvCreatorName = (TextView) convertView
						.findViewById(R.id.tv_writer);
				holder2.tvPublishTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder2.tvCount = (TextView) convertView
						.findViewById(R.id.tv_reply_and_read);
				holder2.tvMainWord = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder2.headImg = (ImageView) convertView
						.findViewById(R.id.iv_img);
				holder2.listview_item_club_acticle = (LinearLayout) convertView
						.findViewById(R.id.listview_item_club_acticle);
				convertView.setTag(holder2);
				break;
			}

		} else {
			switch (type) {
			case TYPE_TOP:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_ARTICLE:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			}
		}
		// 对数据进行操作
		switch (type) {
		case TYPE_TOP:
			holder1.tv_title.setText(article.getTitle());
			// A new listener is set on every bind so that, on a reused row, a tap uses the article
			// now at this position rather than the one the row showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Article at = article;
					Log.e("", "oplain.clublist.name=" + at.getTitle());
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("boardId", at.getClubId());
					bundle.putString("groupId", at.getGroupId());
					bundle.putString("title", at.getTitle());
					// Counts are joined as reply/read; for example, 3 replies and 40 reads give
					// "3/40".
					String replyAndRead = at.getReplyCount() + "/"
							+ at.getReadCount();
					bundle.putString("replyAndRead", replyAndRead);
					bundle.putString("boardNameEn", at.getClubName());
					bundle.putString("articleId", at.getArticleId());
					bundle.putInt("flag", 2);
					it.putExtras(bundle);
					it.setClass(context, PostContentActivity.class);
					context.startActivity(it);
				}
			});
			break;
		case TYPE_ARTICLE:
			String flagtype = article.getFlagtype();
			// With attflag "1" the 7-character placeholder "icon tu" carries the zmit_zhiding_tu
			// image. A flagtype of "1", "2" or "3" splits the placeholder: that image covers [5,7)
			// ("tu") and the flagtype image covers [0,4) ("icon"), with the space at index 4 left
			// between them. Any other flagtype lets the one image cover all 7 characters.
			if (article.getAttflag().equals("1")) {
				String iconText = "icon tu";
				Bitmap bmp = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.zmit_zhiding_tu);
				ImageSpan imgSpan = new ImageSpan(context, bmp);
				SpannableString spanString = new SpannableString(iconText);
				if ("1".equals(flagtype)) {
					Bitmap bmpSecond = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.zmit_g);
					ImageSpan imgSpanSecond = new ImageSpan(context, bmpSecond);
					spanString.setSpan(imgSpan, 5, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString.setSpan(imgSpanSecond, 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if ("2".equals(flagtype)) {
					Bitmap bmpSecond = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.zmit_m);
					ImageSpan imgSpanSecond = new ImageSpan(context, bmpSecond);
					spanString.setSpan(imgSpan, 5, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString.setSpan(imgSpanSecond, 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if ("3".equals(flagtype)) {
					Bitmap bmpSecond = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.zmit_m_g);
					ImageSpan imgSpanSecond = new ImageSpan(context, bmpSecond);
					spanString.setSpan(imgSpan, 5, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString.setSpan(imgSpanSecond, 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					spanString.setSpan(imgSpan, 0, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Setting the span string first and appending afterwards keeps the images ahead of
				// the title, with two spaces between them.
				holder2.tvMainWord.setText(spanString);
				holder2.tvMainWord.append("  " + article.getTitle());
			} else {
				// Without attflag "1", a flagtype of "1", "2" or "3" puts its single image over
				// the whole placeholder; any other flagtype nulls the span string so the title is
				// shown alone.
				SpannableString spanStringSecond;
				spanStringSecond = new SpannableString("icon tu");
				if ("1".equals(flagtype)) {
					Bitmap bmpSecond = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.zmit_g);
					ImageSpan imgSpanSecond = new ImageSpan(context, bmpSecond);
					spanStringSecond.setSpan(imgSpanSecond, 0, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if ("2".equals(flagtype)) {
					Bitmap bmpSecond = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.zmit_m);
					ImageSpan imgSpanSecond = new ImageSpan(context, bmpSecond);
					spanStringSecond.setSpan(imgSpanSecond, 0, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if ("3".equals(flagtype)) {
					Bitmap bmpSecond = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.zmit_m_g);
					ImageSpan imgSpanSecond = new ImageSpan(context, bmpSecond);
					spanStringSecond.setSpan(imgSpanSecond, 0, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					spanStringSecond = null;
				}
				if (spanStringSecond == null) {
					holder2.tvMainWord.setText(article.getTitle());
				} else {
					holder2.tvMainWord.setText(spanStringSecond);
					holder2.tvMainWord.append("  " + article.getTitle());
				}
			}
			holder2.tvCreatorName.setText(article.getCreatorName());
			holder2.tvPublishTime.setText(DateUtil.ToChatTime2(article
					.getPostTime()));
			holder2.tvCount.setText(article.getReplyCount() + "/"
					+ article.getReadCount());
			// An empty URL sets zmit_head at once, so a reused row does not keep the previous
			// avatar; otherwise the URL and zmit_head go to the shared downloader for this image
			// view.
			if (article.getImgUrl().length() > 0) {
				AppApplication.imageDownloader.download(article.getImgUrl(),
						holder2.headImg, R.drawable.zmit_head);
			} else {
				holder2.headImg.setImageResource(R.drawable.zmit_head);
			}

			holder2.headImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					goPerson(article.getCreatorName());
				}
			});
			holder2.tvCreatorName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goPerson(article.getCreatorName());
				}
			});

			holder2.listview_item_club_acticle
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The post opens only if the preceding touch sequence did not mark a
							// drag; isClick is reset afterwards either way, so one skipped tap
							// does not block the next.
							if (isClick) {
								final Article at = article;
								Log.e("",
										"oplain.clublist.name=" + at.getTitle());
								Intent it = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("boardId", at.getClubId());
								bundle.putString("groupId", at.getGroupId());
								bundle.putString("title", at.getTitle());
								String replyAndRead = at.getReplyCount() + "/"
										+ at.getReadCount();
								bundle.putString("replyAndRead", replyAndRead);
								bundle.putString("boardNameEn",
										at.getClubName());
								bundle.putString("articleId", at.getArticleId());
								bundle.putInt("flag", 2);
								it.putExtras(bundle);
								it.setClass(context, PostContentActivity.class);
								context.startActivity(it);
							}
							isClick = true;
						}
					});

			holder2.listview_item_club_acticle
					.setOnTouchListener(new View.OnTouchListener() {
						// Press coordinates are kept per listener instance, that is, per bind of
						// this row, and are read back on ACTION_UP.
						float downX, downY;

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								downX = event.getX();
								downY = event.getY();
							}
								break;

							case MotionEvent.ACTION_UP: {
								float X = event.getX() - downX;
								float Y = event.getY() - downY;

								// Deltas in either direction are compared. For example, a release
								// 12 px right or left of the press counts as a drag and the
								// following click is skipped.
								if (Math.abs(X) > 10 || Math.abs(Y) > 10) {
									isClick = false;
								}
							}
								break;
							default:
								break;
							}
							// Returning false leaves the event unconsumed, so the row keeps its
							// normal press handling, and its click fires after ACTION_UP has had
							// the chance to clear isClick.
							return false;
						}
					});
			break;
		}
		return convertView;
	}

	private void goPerson(String userName) {
		// The friend profile opens only for a non-null, non-empty name other than the literal "无";
		// otherwise the tap does nothing.
		if ((userName != null) && (!"".equals(userName)) && !"无".equals(userName)) {
			Intent it = new Intent();
			it.putExtra("userName", userName);
			it.putExtra("userIconUrl", "");
			it.putExtra("num_userid", "x");
			it.setClass(this.context, FriendsInfoActivity.class);
			this.context.startActivity(it);
		}
	}

	// 通过以下两个的viewHolder， 来实现两个item的区别内容的实现
	class ViewHolder1 {
		private TextView tv_title;
	}

	class ViewHolder2 {
		private TextView tvMainWord;
		private TextView tvCreatorName;
		private TextView tvPublishTime;
		private TextView tvCount;
		private ImageView headImg;
		private LinearLayout listview_item_club_acticle;

	}
}

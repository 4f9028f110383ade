/*
 * Binds a list of ArticleBean items to rows of the visa news item layout, showing the title,
 * writer, board name and formatted post time. Tapping a row opens NewsContentActivity with that
 * article's board, group and article ids. Rows are recycled through a ViewHolder kept in each
 * view's tag, and refresh swaps the backing list and redraws.
 */
package com.talmeria.main.zmit2.yimin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.news.NewsContentActivity;
import com.talmeria.mainChina.R;

import java.util.List;

public class ZmitYiminVisaNewsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<ArticleBean> data;
	/**
	 * Holds the item most recently bound in getView; the click listener looks items up in data by
	 * position instead of using this field.
	 */
	private ArticleBean articleBean;
	private Handler mhandler;

	public ZmitYiminVisaNewsAdapter(Context context, List<ArticleBean> data) {
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Gives the list size; an empty list yields 0 rows.
		return data.size() > 0 ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
			// The non-empty branch binds the row at position; the else branch only inflates or
			// reuses a row and blanks its texts.
			if (data.size() > 0) {
				articleBean = data.get(position);
				// A new row inflates the layout once and caches its views in a ViewHolder stored
				// in the tag; a recycled row reuses those views without looking them up again.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.zmit_yimin_visa_news_item, null);
					holder.visaNewsItem = (LinearLayout) convertView
							.findViewById(R.id.yimin_visa_news_item);
					holder.VisaNewsTitle = (TextView) convertView
							.findViewById(R.id.yimin_visa_news_title);
					holder.VisaNewsWriter = (TextView) convertView
							.findViewById(R.id.yimin_visa_news_writer);
					holder.VisaNewsSection = (TextView) convertView
							.findViewById(R.id.yimin_visa_news_section);
					holder.VisaNewsTime = (TextView) convertView
							.findViewById(R.id.yimin_visa_news_time);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Set again on every bind, because a recycled row would otherwise keep the
				// listener for its old position. The lookup into data happens at tap time, so it
				// uses whatever list is current then.
				holder.visaNewsItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(parent.getContext(),
								NewsContentActivity.class);
						i.putExtra("boardId",
								data.get(position).getBoardId());
						i.putExtra("groupId",
								data.get(position).getGroupId());
						i.putExtra("articleId",
								data.get(position).getArticleId());
						i.putExtra("yimin", true);
						parent.getContext().startActivity(i);
					}
				});
				holder.VisaNewsTitle.setText(articleBean.getTitle());
				Log.e("msg","articleBean"+articleBean.getWriter());
				holder.VisaNewsWriter.setText(articleBean.getWriter());
				holder.VisaNewsSection.setText(articleBean.getBoardName());
				// The post time text is passed through DateUtil.ToChatTime2 before it is shown.
				holder.VisaNewsTime.setText(DateUtil
						.ToChatTime2(articleBean.getPostTime()));

			} else {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.zmit_yimin_visa_news_item, null);
					holder.visaNewsItem = (LinearLayout) convertView
							.findViewById(R.id.yimin_visa_news_item);
					holder.VisaNewsTitle = (TextView) convertView
							.findViewById(R.id.yimin_visa_news_title);
					holder.VisaNewsWriter = (TextView) convertView
							.findViewById(R.id.yimin_visa_news_writer);
					holder.VisaNewsSection = (TextView) convertView
							.findViewById(R.id.yimin_visa_news_section);
					holder.VisaNewsTime = (TextView) convertView
							.findViewById(R.id.yimin_visa_news_time);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.VisaNewsTitle.setText("");
				holder.VisaNewsWriter.setText("");
				holder.VisaNewsSection.setText("");
				holder.VisaNewsTime.setText("");
			}
		return convertView;
	}

	public void refresh(List<ArticleBean> data) {
		// Replaces the list reference and redraws; the old list is no longer read.
		this.data = data;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		LinearLayout visaNewsItem;
		TextView VisaNewsTitle;
		TextView VisaNewsWriter;
		TextView VisaNewsSection;
		TextView VisaNewsTime;
	}

}

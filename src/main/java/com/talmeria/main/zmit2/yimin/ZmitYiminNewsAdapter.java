/*
 * Binds a list of ArticleBean items to rows of a news list, reusing each inflated row through a
 * ViewHolder kept in the view's tag. Each row shows the title, a label built from the article's
 * newType and the formatted post time. Tapping a row opens NewsContentActivity with that
 * position's board, group and article IDs and a true "yimin" flag. refresh swaps in a new list and
 * asks the list view to rebind; getView has a separate branch for an empty list that blanks every
 * text field.
 */
package com.talmeria.main.zmit2.yimin;

import android.content.Context;
import android.content.Intent;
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

public class ZmitYiminNewsAdapter extends BaseAdapter {
    /**
     * Caches the clickable container and the four TextViews of one inflated row, so findViewById
     * runs only when a row is first inflated and not each time it is recycled.
     */
    static class ViewHolder {
        LinearLayout visaNewsItem;
        TextView VisaNewsTitle;
        TextView VisaNewsWriterAddress;
        TextView VisaNewsSection;
        TextView VisaNewsTime;
    }

    private List<ArticleBean> data;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Overwritten on every getView call, so it only refers to the row currently being bound.
     */
    private ArticleBean articleBean;

    public ZmitYiminNewsAdapter(Context context, List<ArticleBean> data) {
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Equals data.size() for every list, since a size is never negative; an empty list gives
        // 0.
        return data.size() > 0 ? data.size() : 0;

    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not follow an article when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (data.size() > 0) {
            ViewHolder holder;
            // Bound before the holder is set up so the text fields below use this position's
            // article.
            articleBean = data.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.zmit_yimin_visa_news_item, null);
                holder.visaNewsItem = (LinearLayout) convertView.findViewById(R.id.yimin_visa_news_item);
                holder.VisaNewsTitle = (TextView) convertView.findViewById(R.id.yimin_visa_news_title);
                holder.VisaNewsWriterAddress = (TextView) convertView.findViewById(R.id.yimin_visa_news_writer);
                holder.VisaNewsSection = (TextView) convertView.findViewById(R.id.yimin_visa_news_section);
                holder.VisaNewsTime = (TextView) convertView.findViewById(R.id.yimin_visa_news_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A new listener replaces the one left by the row's previous position; it reads
            // data.get(position) at click time, so it uses whatever list the adapter holds then.
            holder.visaNewsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent();
                    i.setClass(parent.getContext(), NewsContentActivity.class);
                    i.putExtra("boardId", data.get(position).getBoardId());
                    i.putExtra("groupId", data.get(position).getGroupId());
                    i.putExtra("articleId", data.get(position).getArticleId());
                    i.putExtra("yimin", true);
                    parent.getContext().startActivity(i);
                }
            });
            holder.VisaNewsTitle.setText(articleBean.getTitle());
            // An empty newType gets a fixed fallback label; any other value gets the suffix
            // appended, e.g. newType "X" shows "X新闻".
            if (articleBean.getNewType().equals("")) {
                holder.VisaNewsWriterAddress.setText("其他地区新闻");
            } else {
                holder.VisaNewsWriterAddress.setText(articleBean.getNewType() + "新闻");
            }
            // The section field is blanked on every bind, so a recycled row never keeps an older
            // value.
            holder.VisaNewsSection.setText("");
            holder.VisaNewsTime.setText(DateUtil.ToChatTime2(articleBean.getPostTime()));
        } else {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.zmit_yimin_visa_news_item, null);
                holder.visaNewsItem = (LinearLayout) convertView.findViewById(R.id.yimin_visa_news_item);
                holder.VisaNewsTitle = (TextView) convertView.findViewById(R.id.yimin_visa_news_title);
                holder.VisaNewsWriterAddress = (TextView) convertView.findViewById(R.id.yimin_visa_news_writer);
                holder.VisaNewsSection = (TextView) convertView.findViewById(R.id.yimin_visa_news_section);
                holder.VisaNewsTime = (TextView) convertView.findViewById(R.id.yimin_visa_news_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.VisaNewsTitle.setText("");
            holder.VisaNewsWriterAddress.setText("");
            holder.VisaNewsSection.setText("");
            holder.VisaNewsTime.setText("");
        }

        return convertView;
    }

    /**
     * The fragment passes the same list object it mutates, so this mainly triggers
     * notifyDataSetChanged.
     */
    public void refresh(List<ArticleBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

}

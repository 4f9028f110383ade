/*
 * Binds ArticleBean rows onto recycled list rows and turns a tap into a message for the host's
 * handler. getView inflates a row once, caches its views in a ViewHolder kept as the row's tag,
 * and rebinds text and image on every call. setData only swaps the list reference, so the host
 * must call notifyDataSetChanged afterwards for the rows to change.
 */
package com.talmeria.comm;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.mainChina.R;

/**
 * Article rows of a board (ZmitArticleList): the writer's picture, title, writer, time and reads.
 * A tap posts what 20 with the Integer row position to the handler.
 */
public class ZmitArticleListAdapter extends BaseAdapter {

	/**
	 * The what of the tap message; its obj is the Integer row position, which the handler must
	 * look up in the same list the adapter shows.
	 */
	public static final int MSG_OPEN = 20;

	private Context context;
	private ArrayList<ArticleBean> list;
	private Handler handler;

	public ZmitArticleListAdapter(Context context, ArrayList<ArticleBean> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	public void setData(ArrayList<ArticleBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows, so getItem and getView are not asked for any position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_article1, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.writer = (TextView) convertView.findViewById(R.id.tv_writer);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.reads = (TextView) convertView.findViewById(R.id.tv_reply_and_read);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArticleBean article = list.get(position);
		holder.title.setText(article.getTitle());
		holder.writer.setText(article.getWriter());
		holder.time.setText(DateUtil.ToChatTime2(article.getPostTime()));
		holder.reads.setText("阅读 " + article.getReadingNum());
		// A recycled row may still have a pending load for the row it showed before; cancelling it
		// keeps that late image from landing on this row.
		ImageLoader.getInstance().cancelDisplayTask(holder.head);
		// The placeholder stays when the board icon URL is null or empty, so a recycled row never
		// keeps another article's picture.
		holder.head.setImageResource(R.drawable.zmit_head);
		if (article.getBoardIconUrl() != null && article.getBoardIconUrl().length() > 0) {
			ImageLoader.getInstance().displayImage(article.getBoardIconUrl(), holder.head);
		}
		// The listener is replaced on each bind so that it captures this call's position; a
		// recycled row would otherwise report the row it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(MSG_OPEN, Integer.valueOf(position));
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView head;
		TextView title;
		TextView writer;
		TextView time;
		TextView reads;
	}
}

/*
 * Binds a list of ArticleBean rows into a reused item layout that shows an icon, title, board name
 * and reading count. getView inflates a row once and caches its child views in a viewHolder kept
 * as the view tag. Row taps and long presses are not handled here: they post messages 3 and 4 with
 * the row position to the Handler given by the owner.
 */
package com.talmeria.main.zmit2.yimin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;

public class ZmitYiminArticleAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater mInflater;
	private ImageDownloader mImageDownloader = null;
	private ArrayList<ArticleBean> listview; // 总listview
	private Handler mhandler;

	public ZmitYiminArticleAdapter(Activity atc, ArrayList<ArticleBean> list,
			Handler mhandler) {
		this.context = atc;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mImageDownloader = new ImageDownloader(context);
		this.listview = list;
		Log.e("", "usreadapter " + listview.size());
		this.mhandler = mhandler;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards for the
	 * ListView to redraw.
	 */
	public void setData(ArrayList<ArticleBean> list) {
		listview = list;
	}

	public int getCount() {
		return listview.size();
	}

	public Object getItem(int position) {

		return listview.get(position);
	}

	public long getItemId(int position) {

		// The position doubles as the id, so ids follow the current list order and change after
		// setData.
		return position;
	}

	private viewHolder holder;

	public View getView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means no recycled row is available, so a new row is inflated and its
		// child views are looked up once; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = mInflater.inflate(
					R.layout.zmit_yimin_article_item, null);

			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.img);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_club_name_ch);
			holder.boardname = (TextView) convertView
					.findViewById(R.id.tv_moderators);
			holder.readingnum = (TextView) convertView
					.findViewById(R.id.mit_id_club_articlenum);
			holder.item = (LinearLayout) convertView
					.findViewById(R.id.LinearLayout01);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		final ArticleBean articleB = listview.get(position);

		// 设置文章图标
		if (articleB.getLawIconUrl().length() > 0) {
			if (StaticString.isNoImage == true) {
				if (!BaseTools.isWifi(context)) {
					holder.userIcon
							.setImageResource(R.drawable.zmit_yimin_article);
				} else {
					mImageDownloader.download(articleB.getLawIconUrl(),
							holder.userIcon,
							R.drawable.zmit_yimin_article);
				}
			} else {
				mImageDownloader.download(articleB.getLawIconUrl(),
						holder.userIcon, R.drawable.zmit_yimin_article);
			}

		} else {
			holder.userIcon
					.setImageResource(R.drawable.zmit_yimin_article);
		}
		// Listeners are set on every bind, so a recycled row drops its old listeners and reports
		// the position it shows now.
		holder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = position;
				mhandler.sendMessage(msg);
			}
		});
		holder.item.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Message msg = new Message();
				msg.what = 4;
				msg.obj = position;
				mhandler.sendMessage(msg);
				// Returning true consumes the long press, so no click is also delivered for it.
				return true;
			}
		});

		holder.title.setText(articleB.getTitle());
		holder.boardname.setText(articleB.getBoardName());
		holder.readingnum.setText(articleB.getReadingNum());

		return convertView;
	}

	private static class viewHolder {
		public ImageView userIcon;
		public TextView title;
		public TextView boardname;
		public TextView readingnum;
		public LinearLayout item;
	}

}

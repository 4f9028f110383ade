/*
 * Binds a list of ArticleBean to recycled list rows and forwards row taps to the caller through
 * the Handler it is given. Each inflated row keeps its view lookups in a ViewHolder stored as the
 * view's tag, so a recycled row is only re-filled. The receiver gets just the position, so it must
 * resolve it against the same list the adapter holds; refresh swaps that list reference and
 * redraws.
 */
package com.talmeria.main.zmit2.yimin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ImageDownloader;

import java.util.List;

/**
 * Article rows of one lawyer's board (row layout zmit_yimin_articlelist_item): the author's
 * picture, the title, author, time and reading count. A tap posts what=4 with the row position in
 * obj.
 */
public class ZmitYiminLawArticleAdapter extends BaseAdapter {
	/**
	 * The handler's owner must treat this what-code as "open the article" and read an Integer
	 * position from obj, so changing it breaks that contract.
	 */
	private static final int TO_CONTENT = 4;

	private final Context context;
	private final LayoutInflater mInflater;
	private final ImageDownloader mImageDownloader;
	/**
	 * Not final because refresh replaces it; it must not be null, since getCount calls size() on
	 * it.
	 */
	private List<ArticleBean> list;
	private final Handler mhandler;

	public ZmitYiminLawArticleAdapter(Context context, List<ArticleBean> list, Handler mhandler) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		// One downloader serves every row of this adapter.
		this.mImageDownloader = new ImageDownloader(context);
		this.list = list;
		this.mhandler = mhandler;
	}

	/** Shows list from now on. */
	public void refresh(List<ArticleBean> list) {
		this.list = list;
		// Redraws the visible rows from the new list.
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Position doubles as the id, so ids change after a refresh reorders the list.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up the child views only for a new row; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.zmit_yimin_articlelist_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.writer = (TextView) convertView.findViewById(R.id.tv_author);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.readingNum = (TextView) convertView.findViewById(R.id.mit_id_club_articlenum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArticleBean article = list.get(position);
		// with "no images" set, pictures load on Wi-Fi only
		if (StaticString.isNoImage && !BaseTools.isWifi(context)) {
			holder.icon.setImageResource(R.drawable.default_person);
		} else {
			// default_person is passed along with the URL and the row's icon view.
			mImageDownloader.download(article.getBoardIconUrl(), holder.icon,
					R.drawable.default_person);
		}
		holder.title.setText(article.getTitle());
		holder.writer.setText(article.getWriter());
		holder.time.setText(article.getPostTime());
		holder.readingNum.setText("阅读 " + article.getReadingNum());
		// A new listener on every bind captures this bind's position, so a recycled row never
		// reports the position it had before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage fills what and obj in one step; obj carries the position boxed as
				// an Integer.
				Message msg = mhandler.obtainMessage(TO_CONTENT, Integer.valueOf(position));
				mhandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * One per inflated row, kept as the row's tag.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView writer;
		TextView time;
		TextView readingNum;
	}
}

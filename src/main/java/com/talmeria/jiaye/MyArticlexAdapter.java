/*
 * Binds a list of ArticleBean items to ListView rows of one layout, reusing rows through a
 * ViewHolder tag. Each row shows the title, a source label derived from the board name and the
 * date part of the post time. Taps and long taps do nothing locally: they post a Message to the
 * supplied Handler with what 5 or 4 and the row position in obj, so the owning screen decides what
 * happens. setData only replaces the list, so notifyDataSetChanged is needed to redraw.
 */
package com.talmeria.jiaye;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.mainChina.R;
import com.talmeria.util.ImageDownloader;

import java.util.HashMap;
import java.util.List;

public class MyArticlexAdapter extends BaseAdapter {

	private Activity context;
	private ImageDownloader mImageDownloader = null;
	private List<ArticleBean> list;
	private List<HashMap<String, String>> data;
	private Handler mhandler;

	public MyArticlexAdapter(Activity atc, List<ArticleBean> list,
			Handler handler) {
		this.context = atc;
		this.list = list;
		mImageDownloader = new ImageDownloader(context);
		mhandler = handler;
	}
	
	public void setData(List<ArticleBean> list){
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View contextView, ViewGroup parent) {
		ViewHolder holder = null;

		if (contextView == null) {
			contextView = LayoutInflater.from(context).inflate(
					R.layout.zmit_adapter_article_item_one_pic, null);
			holder = new ViewHolder();
			holder.boardIcon = (ImageView) contextView
					.findViewById(R.id.img_url);

			// The icon is hidden once at inflation and nothing shows it again, so recycled rows
			// stay hidden.
			holder.boardIcon.setVisibility(View.GONE);
			holder.title = (TextView) contextView.findViewById(R.id.tv_title);
			holder.writer = (TextView) contextView.findViewById(R.id.tv_writer);
			holder.boardName = (TextView) contextView
					.findViewById(R.id.tv_board_name);
			holder.replyAndRead = (TextView) contextView
					.findViewById(R.id.tv_reply_and_reading);
			holder.item = (RelativeLayout) contextView
					.findViewById(R.id.LinearLayout01);
			contextView.setTag(holder);
		} else {
			holder = (ViewHolder) contextView.getTag();
		}

		holder.title.setText(list.get(position).getTitle());
		holder.title.setSingleLine(true);
		holder.title.setEllipsize(TextUtils.TruncateAt.END);
		// Three specific board names are shown under other labels, and any other name is shown as
		// is; getBoardName must not return null, since equals is called on it.
		if(list.get(position).getBoardName().equals("焦点新闻"))
			holder.writer.setText("大杂烩新闻");
		else if(list.get(position).getBoardName().equals("时政新闻"))
			holder.writer.setText("军事新闻");
		else if(list.get(position).getBoardName().equals("海外焦点"))
			holder.writer.setText("国际新闻");
		else 
		holder.writer.setText(list.get(position).getBoardName());
		// Keeps the first ten characters, so a 19-character time string shows only its first 10; a
		// post time shorter than 10 characters throws.
		holder.replyAndRead.setText(list.get(position).getPostTime()
				.subSequence(0, 10));

		holder.boardName.setVisibility(View.INVISIBLE);
		holder.item.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// what 4 marks a long click and obj carries the position as an Integer; returning
				// true consumes the event, so the plain click is not also fired.
				Message message = new Message();
				message.what = 4;
				message.obj = position;
				mhandler.sendMessage(message);
				return true;
			}
		});

		// Listeners are set on every bind so that the captured position matches the row currently
		// shown.
		holder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Message message = new Message();
				message.what = 5;
				message.obj = position;
				mhandler.sendMessage(message);
			}
		});

		return contextView;
	}

	class ViewHolder {

		ImageView boardIcon;
		TextView title;
		TextView writer;
		TextView boardName;
		TextView replyAndRead;

		RelativeLayout item;
	}


}

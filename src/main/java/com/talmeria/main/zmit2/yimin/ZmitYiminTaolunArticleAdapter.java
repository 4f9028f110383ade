/*
 * Binds a list of ArticleBean items to two kinds of list rows. Stuck items show only a title;
 * other items show the writer image, an icon-prefixed title, the writer, the post time and the
 * reply and read counts. Rows are recycled per view type, with each row's holder kept in its tag.
 * Taps are not handled here but sent as Messages to the Handler given to the constructor: what 5
 * with the row position for a row tap, and what 6 for a tap on an ordinary row's image.
 */
package com.talmeria.main.zmit2.yimin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.mainChina.R;
import com.talmeria.util.ImageDownloader;

import java.util.HashMap;
import java.util.List;

public class ZmitYiminTaolunArticleAdapter extends BaseAdapter {

	/**
	 * The backing list must be non-null, since getCount, getItem and getItemViewType read it
	 * directly.
	 */
	private List<ArticleBean> list;
	private Activity context;
	private Handler mhandler;
	private ImageDownloader mImageDownloader = null;
	private List<HashMap<String, String>> data;

	/**
	 * Replaces the list without notifying; callers must call notifyDataSetChanged for the list
	 * view to redraw.
	 */
	public void setData(List<ArticleBean> list) {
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

	/**
	 * One ImageDownloader is created per adapter and reused for every row.
	 */
	public ZmitYiminTaolunArticleAdapter(Activity atc, List<ArticleBean> list,
			Handler handler) {
		context = atc;
		this.list = list;
		mhandler = handler;
		 mImageDownloader = new ImageDownloader(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolderZhi holder1 = null;
		// The type decides which layout is inflated and which holder class the tag holds. The list
		// view hands back only a convertView of the same type, so the cast on reuse matches.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.zmit_yimin_taolun_item_zhiding, null);
				holder1 = new ViewHolderZhi();
				holder1.title = (TextView) convertView
						.findViewById(R.id.tv_moderators);
				holder1.image = (ImageView) convertView
						.findViewById(R.id.mit_yimin_pic);
				holder1.item = (LinearLayout) convertView
						.findViewById(R.id.LinearLayout02);
				// Stuck rows never show the picture view.
				holder1.image.setVisibility(View.GONE);
				convertView.setTag(holder1);
				break;

			case TYPE_2:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.zmit_adapter_article_item_one_pic_yimin, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.writer = (TextView) convertView
						.findViewById(R.id.tv_writer);
				holder.boardname = (TextView) convertView
						.findViewById(R.id.tv_board_name);
				holder.image = (ImageView) convertView
						.findViewById(R.id.img_url);
				holder.replyAndRead = (TextView) convertView
						.findViewById(R.id.tv_reply_and_reading);
				holder.item = (RelativeLayout) convertView
						.findViewById(R.id.LinearLayout01);
				convertView.setTag(holder);
				break;

			default:
				break;
			}

		} else {
			switch (type) {

			case TYPE_1:
				holder1 = (ViewHolderZhi) convertView.getTag();
				break;

			case TYPE_2:
				holder = (ViewHolder) convertView.getTag();
				break;

			default:
				break;
			}
		}

		switch (type) {
		case TYPE_1:
			holder1.title.setText(list.get(position).getTitle());
			// Listeners are set on every bind, not only on inflation, so a recycled row reports
			// its current position rather than the one it was first built for.
			holder1.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 5;
					message.obj = position;
					mhandler.sendMessage(message);
					}
			});
			convertView.setTag(holder1);
			break;

		case TYPE_2:
			ArticleBean articleB = list.get(position);
			// An empty writer-image string falls back to the default drawable; otherwise the
			// downloader loads the image, passing that drawable as well.
			if (articleB.getWriterImg().length() > 0) {
				mImageDownloader.download(articleB.getWriterImg(),
						holder.image, R.drawable.user_iamge);
			} else {
				holder.image.setImageResource(R.drawable.user_iamge);
				}
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 6;
					message.obj = position;
					mhandler.sendMessage(message);
				}
			});
			// "icon" 与 "tu" 两段文字会被替换为图标
			String descrip = "icon tu";
			// In the 7-character "icon tu", indices 0 to 4 cover "icon" and 5 to 7 cover "tu".
			// With a picture and article type 1, 2 or 3, the type icon covers "icon" and the
			// picture icon covers "tu". With any other type, the picture icon alone spans all 7
			// characters.
			if (articleB.isHasImage()) {
				Bitmap b = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.zmit_zhiding_tu);
				ImageSpan imgSpan2 = new ImageSpan(context, b);
				SpannableString spanString1 = new SpannableString(descrip);
				if ("1".equals(articleB.getArticleType())) {
					Bitmap b1 = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.zmit_g);
					ImageSpan imgSpan1 = new ImageSpan(context, b1);
					spanString1.setSpan(imgSpan2, 5, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString1.setSpan(imgSpan1, 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if ("2".equals(articleB.getArticleType())) {
					Bitmap b1 = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.zmit_m);
					ImageSpan imgSpan1 = new ImageSpan(context, b1);
					spanString1.setSpan(imgSpan2, 5, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString1.setSpan(imgSpan1, 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if ("3".equals(articleB.getArticleType())) {
					Bitmap b1 = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.zmit_m_g);
					ImageSpan imgSpan1 = new ImageSpan(context, b1);
					spanString1.setSpan(imgSpan2, 5, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString1.setSpan(imgSpan1, 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					spanString1.setSpan(imgSpan2, 0, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				holder.title.setText(spanString1);
				// Two spaces separate the icons from the title text.
				holder.title.append("  " + articleB.getTitle());
			} else {
				SpannableString spanString2 = new SpannableString(descrip);
				if ("1".equals(articleB.getArticleType())) {
					Bitmap b1 = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.zmit_g);
					ImageSpan imgSpan1 = new ImageSpan(context, b1);
					spanString2.setSpan(imgSpan1, 0, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if ("2".equals(articleB.getArticleType())) {
					Bitmap b1 = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.zmit_m);
					ImageSpan imgSpan1 = new ImageSpan(context, b1);
					spanString2.setSpan(imgSpan1, 0, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if ("3".equals(articleB.getArticleType())) {
					Bitmap b1 = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.zmit_m_g);
					ImageSpan imgSpan1 = new ImageSpan(context, b1);
					spanString2.setSpan(imgSpan1, 0, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					spanString2 = null;
				}
				if (spanString2 == null) {
					holder.title.setText(articleB.getTitle());
				} else {
					holder.title.setText(spanString2);
					holder.title.append("  " + articleB.getTitle());
				}
			}
			holder.writer.setText(articleB.getWriter());
			holder.boardname.setText(articleB.getPostTime());

			holder.replyAndRead.setText(articleB.getReplyAndReading());
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 5;
					message.obj = position;
					mhandler.sendMessage(message);
				}
			});
			break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView writer;
		TextView boardname;
		ImageView image;
		TextView replyAndRead;
		RelativeLayout item;
	}

	class ViewHolderZhi {
		TextView title;
		ImageView image;
		LinearLayout item;
	}

	/**
	 * These values must stay within 0 to getViewTypeCount() - 1, because the list view uses them
	 * to index its pools of recycled views.
	 */
	private final int TYPE_1 = 0;// 文字
	private final int TYPE_2 = 1;// 图片

	@Override
	public int getItemViewType(int position) {
		// Items where isSticked() is true get the text-only layout; all others get the one-picture
		// layout.
		return list.get(position).isSticked() ? TYPE_1 : TYPE_2;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

}

/*
 * Shows photos two to a row in a list view, each cell a square tile with the photo and its name,
 * and opens ImageDetailsActivity on a tap. The constructor and refresh copy each bean's URL and
 * name into two lists whose indexes match the bean list, and those lists go to the detail screen
 * along with the tapped index. getView draws both cells at even positions, the left from that
 * position and the right from the next one, and collapses odd positions to nothing, so the row
 * count still equals the list size. Images load through an ImageFetcher backed by the shared
 * ImageCache.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.PhotoBean;
import com.talmeria.main.zmit2.comment.ImageDetailsActivity;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PhotoBean> list;
	private Handler handler;
	/**
	 * Parallel to list: icons.get(i) and names.get(i) come from list.get(i), so a position from
	 * getView indexes all three.
	 */
	private ArrayList<String> icons;
	private ArrayList<String> names;
	public ImageWorker mImageLoader;
	private ImageDownloader mImageDownloader = null;

	public PhotoAdapter(Context context, ArrayList<PhotoBean> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		mImageDownloader = new ImageDownloader(context);
		icons = new ArrayList<String>();
		names = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			icons.add(list.get(i).getUrl());
			names.add(list.get(i).getImg_name());
		}
		mImageLoader = new ImageFetcher(context);
		mImageLoader.setImageCache(ImageCache.getInstance(context));
	}

	/**
	 * Makes new lists rather than clearing the old ones. Click listeners read the icons and names
	 * fields at tap time, so a tap after refresh sends the new data.
	 */
	public void refresh(ArrayList<PhotoBean> list) {
		this.list = list;
		icons = new ArrayList<String>();
		names = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			icons.add(list.get(i).getUrl());
			names.add(list.get(i).getImg_name());
		}
		this.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_photo_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image_rela = (RelativeLayout) convertView
					.findViewById(R.id.image_rela);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.photo_icon);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.caiming);
			viewHolder.count = (TextView) convertView
					.findViewById(R.id.icon_count);
			viewHolder.image_rela1 = (RelativeLayout) convertView
					.findViewById(R.id.image_rela1);
			viewHolder.icon1 = (ImageView) convertView
					.findViewById(R.id.photo_icon1);
			viewHolder.tv1 = (TextView) convertView.findViewById(R.id.caiming1);
			viewHolder.icon_num1 = (TextView) convertView
					.findViewById(R.id.icon_count1);
			convertView.setTag(viewHolder);
			// 设置空间的大小；
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.image_rela
					.getLayoutParams();
			// Each cell is square and half the screen width less 20 px: with dmWidth 1080 a tile
			// is 540 - 20 = 520 px on each side. The size is set only when a view is inflated, and
			// reused views keep it.
			layoutParams.width = StaticString.dmWidth / 2 - 20;
			layoutParams.height = layoutParams.width;
			viewHolder.image_rela.setLayoutParams(layoutParams);
			// The count badges are hidden once at inflation, and nothing in this adapter shows
			// them again.
			viewHolder.count.setVisibility(View.GONE);
			viewHolder.icon_num1.setVisibility(View.GONE);

			// 设置空间的大小；
			layoutParams = (LinearLayout.LayoutParams) viewHolder.image_rela1
					.getLayoutParams();
			layoutParams.width = StaticString.dmWidth / 2 - 20;
			layoutParams.height = layoutParams.width;
			viewHolder.image_rela1.setLayoutParams(layoutParams);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PhotoBean photoBean = list.get(position);
		// An even position owns a whole row: position 4 draws bean 4 on the left and bean 5 on the
		// right.
		if (position % 2 == 0) {
			// 复用的视图可能被隐藏过
			viewHolder.image_rela.setVisibility(View.VISIBLE);
			viewHolder.tv.setText(photoBean.getImg_name());
			mImageLoader.loadImage(photoBean.getUrl(), viewHolder.icon,
					R.drawable.comment_merchant);
			// At the last even position with no partner, such as position 6 of 7 beans, the right
			// cell becomes INVISIBLE rather than GONE, so it still takes up its space in the row.
			if (position + 1 < list.size()) {
				viewHolder.image_rela1.setVisibility(View.VISIBLE);
				PhotoBean photoBean2 = list.get(position + 1);
				viewHolder.tv1.setText(photoBean2.getImg_name());
				mImageLoader.loadImage(photoBean2.getUrl(), viewHolder.icon1,
						R.drawable.comment_merchant);
				viewHolder.image_rela1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImageDetailsActivity.class);
						// The right cell shows bean position + 1, so that is the index sent to the
						// detail screen.
						intent.putExtra("temp", position + 1);
						intent.putStringArrayListExtra("icons", icons);
						intent.putStringArrayListExtra("names", names);
						context.startActivity(intent);
					}
				});
			} else {
				viewHolder.image_rela1.setVisibility(View.INVISIBLE);
			}
		}
		// An odd position was already drawn as the right cell of the row above, so both of its
		// cells are hidden and the row shows nothing.
		if (position % 2 != 0) {
			viewHolder.image_rela.setVisibility(View.GONE);
			viewHolder.image_rela1.setVisibility(View.GONE);

		}
		// Set on every call, odd rows included, because a reused view may still hold a listener
		// bound to an older position.
		viewHolder.image_rela.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageDetailsActivity.class);
				intent.putExtra("temp", position);
				intent.putStringArrayListExtra("icons", icons);
				intent.putStringArrayListExtra("names", names);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView icon, icon1;
		private RelativeLayout image_rela, image_rela1;
		public TextView count, icon_num1;
		public TextView tv, tv1;
		LinearLayout line;
	}

}

/*
 * Displays PhotoBean images as square cells from new_new_photo_item. Each URL loads through the
 * ImageLoader singleton, with memory caching and a placeholder for loading and failure. Alongside
 * the bean list the adapter keeps parallel lists of URLs and image names, built in the constructor
 * and rebuilt in refresh. Tapping a cell opens ImageDetailsActivity with the tapped position and
 * both full lists.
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
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewPhotoAdapter extends BaseAdapter {
	private ArrayList<PhotoBean> list;
	private Context context;
	public ImageLoader mImageLoader;
	private Handler handler;
	private DisplayImageOptions options;
	/**
	 * The constructor and refresh keep these aligned with list, so index i in each refers to the
	 * same photo.
	 */
	private ArrayList<String> icons;
	private ArrayList<String> names;

	public NewPhotoAdapter(Context context, ArrayList<PhotoBean> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		icons = new ArrayList<String>();
		names = new ArrayList<String>();
		// Copies URLs and names in list order; an empty list yields two empty lists.
		for (int i = 0; i < list.size(); i++) {
			icons.add(list.get(i).getUrl());
			names.add(list.get(i).getImg_name());
		}
		mImageLoader = ImageLoader.getInstance();
		// The same comment_merchant drawable shows while loading and on failure, and loaded images
		// are cached in memory.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.comment_merchant)
				.showImageOnFail(R.drawable.comment_merchant).build();
	}

	public void refresh(ArrayList<PhotoBean> list) {
		this.list = list;
		// New list objects replace the old ones instead of clearing them in place.
		icons = new ArrayList<String>();
		names = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			icons.add(list.get(i).getUrl());
			names.add(list.get(i).getImg_name());
		}
		notifyDataSetChanged();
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_new_photo_item, null);
			holder.image_rela = (RelativeLayout) convertView
					.findViewById(R.id.image_rela);
			holder.icon = (ImageView) convertView.findViewById(R.id.photo_icon);
			holder.tv = (TextView) convertView.findViewById(R.id.caiming);
			holder.count = (TextView) convertView.findViewById(R.id.icon_count);
			// The size is set only when a cell is inflated; every cell gets the same square of
			// half dmWidth minus 20, and recycled views keep it.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image_rela
					.getLayoutParams();
			int width = StaticString.dmWidth / 2 - 20;
			int height = width;
			params.width = width;
			params.height = height;
			holder.image_rela.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoBean bean = list.get(position);

		// The count label is hidden on every bind, including recycled cells.
		holder.count.setVisibility(View.GONE);
		holder.tv.setText(bean.getImg_name());
		mImageLoader.displayImage(bean.getUrl(), holder.icon, options);
		holder.image_rela.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						ImageDetailsActivity.class);
				// The detail screen receives the index plus the whole URL and name lists, so it
				// can show the tapped photo among all the others.
				intent.putExtra("temp", position);
				intent.putStringArrayListExtra("icons", icons);
				intent.putStringArrayListExtra("names", names);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		RelativeLayout image_rela;
		ImageView icon;
		TextView tv;
		TextView count;
		LinearLayout line;
	}
}

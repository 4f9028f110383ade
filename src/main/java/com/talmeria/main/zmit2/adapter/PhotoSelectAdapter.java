package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.main.zmit2.wt.ImageBucket;
import com.talmeria.mainChina.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoSelectAdapter extends BaseAdapter {

	public Context context;

	public List<ImageBucket> list;

	private ImageLoader imageLoader;

	public PhotoSelectAdapter(Context context, List<ImageBucket> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photoselect_item, null);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.select_image);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.select_name);
			viewHolder.tip = (ImageView) convertView
					.findViewById(R.id.select_tip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bean = list.get(position);

		// Both branches set the visibility, because a reused row may still show the tip of another
		// bucket.
		if (bean.isSelect) {
			viewHolder.tip.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tip.setVisibility(View.GONE);
		}
		viewHolder.nameTv.setText(bean.bucketName + "    " + bean.count + "张");
		// The bucket must hold at least one image. The first path is the cover unless it is empty
		// and a second image exists; then the second is used, so an empty first path followed by
		// /sd/a.jpg shows /sd/a.jpg.
		String path = bean.imageList.get(0).imagePath;
		if (!path.equals("") || bean.imageList.size() < 2) {
			imageLoader.displayImage("file://" + path, viewHolder.image);
		} else {
			path = bean.imageList.get(1).imagePath;
			imageLoader.displayImage("file://" + path, viewHolder.image);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView nameTv;
		ImageView tip;
	}

}

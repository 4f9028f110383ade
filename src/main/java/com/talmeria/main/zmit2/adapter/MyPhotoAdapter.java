/*
 * Shows MerchantBean photos as square grid cells from photo_item, each with the merchant name, a
 * photo count and an icon loaded through an ImageFetcher. The constructor attaches the ImageCache
 * instance to that fetcher before any binding happens. getView reuses recycled cells through a
 * ViewHolder tag and resizes and refills them on every bind. Cells have no click handling here,
 * and refresh replaces the list and redraws.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;

public class MyPhotoAdapter extends BaseAdapter {
	private ArrayList<MerchantBean> list;
	private Context context;
	private ImageDownloader mImageDownloader = null;
	private ImageWorker mImageLoader;
	private Handler handler;

	public MyPhotoAdapter(Context context, ArrayList<MerchantBean> list,Handler handler) {
		this.context = context;
		this.list = list;
		this.handler=handler;
		mImageDownloader = new ImageDownloader(context);
		mImageLoader = new ImageFetcher(context);
		// Attaches the cache from ImageCache.getInstance during construction, before getView can
		// request any image.
		mImageLoader.setImageCache(ImageCache.getInstance(context));
	}

	public void refresh(ArrayList<MerchantBean> list) {
		this.list = list;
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
		// Views are inflated and looked up only for new cells; recycled cells return their holder
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photo_item, null);
			holder = new ViewHolder();
			holder.image_rela = (RelativeLayout) convertView
					.findViewById(R.id.image_rela);
			holder.icon = (ImageView) convertView.findViewById(R.id.photo_icon);
			holder.tv = (TextView) convertView.findViewById(R.id.caiming);
			holder.icon_num = (TextView) convertView
					.findViewById(R.id.icon_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image_rela
				.getLayoutParams();
		// Each cell is a square of half the screen width minus 20; a dmWidth of 1080 gives 520 by
		// 520, reapplied on every bind.
		int width = StaticString.dmWidth / 2 - 20;
		int height = width;
		params.width = width;
		params.height = height;
		holder.image_rela.setLayoutParams(params);
		final MerchantBean bean = list.get(position);
		holder.tv.setText(bean.getCnName());
		// Appending to a string passes text to setText; a bare int would be taken as a resource
		// id.
		holder.icon_num.setText(bean.getIconCount()+"");
		// Requests the icon for this bean into holder.icon, passing tuijian_default as the default
		// drawable.
		mImageLoader.loadImage(bean.getIcon(), holder.icon,
				R.drawable.tuijian_default);
		return convertView;
	}

	class ViewHolder {
		RelativeLayout image_rela;
		ImageView icon;
		TextView tv;
		TextView icon_num;
	}
}

/*
 * Lists recommended merchants; each row is a full-width banner image with the name, location,
 * description and average spend per person. Banners load through the shared Universal Image
 * Loader, which shows a default image while loading, for an empty URI and on failure, caches in
 * memory but not on disc, and decodes to RGB_565. The constructor also sets up an ImageFetcher
 * with the shared ImageCache. refresh replaces the list and redraws it.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MerchantBean> list;
	private Handler handler;
	private ImageWorker mImageLoader;
	private LayoutInflater mInflater; 
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public RecommendAdapter(Context context, ArrayList<MerchantBean> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;

		mImageLoader = new ImageFetcher(context);
		mImageLoader.setImageCache(ImageCache.getInstance(context));
		imageLoader = ImageLoader.getInstance();
		
		// RGB_565 takes two bytes per pixel instead of four, which halves the memory of each
		// banner; EXACTLY_STRETCHED scales the decoded image to the target size and stretches it
		// where needed.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.tuijian_default)
		.showImageForEmptyUri(R.drawable.tuijian_default)
		.showImageOnFail(R.drawable.tuijian_default) 
		.cacheInMemory(true)
		.cacheOnDisc(false)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/**
	 * Keeps the given list itself rather than a copy, so getCount and getView read datas directly.
	 */
	public void refresh(ArrayList<MerchantBean> datas) {
		this.list = datas;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 这里获取元素
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tuijian_item, null);
			holder.rela = (RelativeLayout) convertView.findViewById(R.id.rela);
			holder.location = (TextView) convertView
					.findViewById(R.id.tuijian_content);
			holder.cnName = (TextView) convertView
					.findViewById(R.id.tuijian_name);
			holder.description = (TextView) convertView
					.findViewById(R.id.descr);
			holder.avg_pay = (TextView) convertView
					.findViewById(R.id.tuijian_price);
			holder.icon = (ImageView) convertView.findViewById(R.id.bg);
			// 设置空间的大小；
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.icon
					.getLayoutParams();
			// The banner fills the screen width and is a little under half as tall: with dmWidth
			// 1080 it is 1080 by (1080 - 20) / 2 = 530 px. The size is set only at inflation, and
			// reused views keep it.
			layoutParams.width = StaticString.dmWidth;
			layoutParams.height = (StaticString.dmWidth - 20) / 2;
			holder.icon.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MerchantBean merchantBean = list.get(position);
		imageLoader.displayImage(merchantBean.getIcon(), holder.icon,options);
		// Names longer than 12 characters drop from 18 to 16 sp. Both branches set the size,
		// because a reused row may carry the other one.
		if (merchantBean.getCnName().length() > 12) {
			holder.cnName.setTextSize(16);
		} else {
			holder.cnName.setTextSize(18);
		}
		holder.cnName.setText(merchantBean.getCnName());
		holder.location.setText(merchantBean.getLocation());
		holder.description.setText(merchantBean.getDescription());
		try {
			// Keeps the part before the decimal point: "25.50" shows as 25. With no "." the index
			// is -1 and the whole value is kept, so "25" shows 25. A null or empty value throws and
			// shows "-".
			int index = merchantBean.getAvg_pay().indexOf(".");
			String value = index < 0 && merchantBean.getAvg_pay().length() > 0 ? merchantBean.getAvg_pay() : merchantBean.getAvg_pay().substring(0, index);
			holder.avg_pay.setText("人均:$" +value + "/人");
		} catch (Exception e) {
			holder.avg_pay.setText("人均:$" + "-");
		}

		return convertView;
	}

	private static class ViewHolder {
		public ImageView icon;
		public TextView cnName;
		public TextView location;
		public TextView description;
		private TextView avg_pay;
		public RelativeLayout rela;
	}

	/**
	 * Rounds a spend string to the nearest whole number, so "25.5" gives 人均:$26/人. Null, empty and
	 * unparsable strings, and any value that rounds to 0, all give 人均:-.
	 */
	private String sub(String str) {
		if (str == null || str.equals("")) {
			return "人均:-";
		} else {
			int avg = 0;
			try {
				avg = (int) Math.round(Double.parseDouble(str));
			} catch (Exception e) {

			}
			if (avg == 0) {
				return "人均:-";
			} else {
				return "人均:$" + avg + "/人";
			}
		}
	}

}

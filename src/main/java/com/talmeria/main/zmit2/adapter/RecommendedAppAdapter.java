/*
 * Binds RecommendedApp items to rows of icon, title and description, loading icons through
 * ImageLoader with one shared set of options. Each bind sets a click listener that captures that
 * row's app and hands its URL to openUrl, which either starts a view intent or shows a toast.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmeria.model.RecommendedApp;
import com.talmeria.mainChina.R;

import java.util.List;

/**
 * Recommended apps: icon, title and description. A tap opens the app's download link. Serves
 * both screens: SettingRecommendApp (bean.RecommendedApp) and, through
 * ZmitSettingRecommendAppAdapter, the paged one.
 */
public class RecommendedAppAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The wildcard lets a list of any RecommendedApp subtype be shown; the adapter only reads from
	 * it.
	 */
	protected List<? extends RecommendedApp> datas;
	private DisplayImageOptions options;

	public RecommendedAppAdapter(Context context, List<? extends RecommendedApp> datas) {
		this.context = context;
		this.datas = datas;
		// The notification logo stands in for every icon while loading, when the URL is empty and
		// when loading fails.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.app_logo_notification)
				.showImageForEmptyUri(R.drawable.app_logo_notification)
				.showImageOnFail(R.drawable.app_logo_notification).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.zmit_setting_recommend_app_item, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.app_img);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.app_name);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.app_introduction);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RecommendedApp app = datas.get(position);
		holder.tvTitle.setText(app.getTitle());
		holder.tvDesc.setText(app.getDescription());
		ImageLoader.getInstance().displayImage(app.getPic(), holder.ivIcon, options);
		// Reset on each bind so a recycled row opens the link of the app now shown in it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(app.getUrl());
			}
		});
		return convertView;
	}

	private void openUrl(String url) {
		// A null or whitespace-only link shows a toast instead of starting anything.
		if (url == null || url.trim().length() == 0) {
			Toast.makeText(context, "暂无下载地址", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK, or Android throws; an Activity context starts it in its own
			// task.
			if (!(context instanceof android.app.Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
		}
	}

	private static class ViewHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvDesc;
	}
}

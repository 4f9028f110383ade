package com.talmeria.main.zmit2.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
	protected List<? extends RecommendedApp> datas;
	private DisplayImageOptions options;

	public RecommendedAppAdapter(Context context, List<? extends RecommendedApp> datas) {
		this.context = context;
		this.datas = datas;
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
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(10), dp(10), dp(10), dp(10));
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			holder.ivIcon = new ImageView(context);
			holder.ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			row.addView(holder.ivIcon, new LinearLayout.LayoutParams(dp(50), dp(50)));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			lp.leftMargin = dp(10);
			row.addView(texts, lp);

			holder.tvTitle = new TextView(context);
			holder.tvTitle.setTextSize(16);
			holder.tvTitle.setTextColor(Color.BLACK);
			holder.tvTitle.setSingleLine(true);
			texts.addView(holder.tvTitle);
			holder.tvDesc = new TextView(context);
			holder.tvDesc.setTextSize(13);
			holder.tvDesc.setTextColor(Color.GRAY);
			holder.tvDesc.setMaxLines(2);
			texts.addView(holder.tvDesc);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RecommendedApp app = datas.get(position);
		holder.tvTitle.setText(app.getTitle());
		holder.tvDesc.setText(app.getDescription());
		ImageLoader.getInstance().displayImage(app.getPic(), holder.ivIcon, options);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(app.getUrl());
			}
		});
		return convertView;
	}

	private void openUrl(String url) {
		if (url == null || url.trim().length() == 0) {
			Toast.makeText(context, "暂无下载地址", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
			if (!(context instanceof android.app.Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	private static class ViewHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvDesc;
	}
}

/*
 * Lays out MerchantBean photos two per row using new_photo_item, which holds a left and a right
 * cell. Each even position renders its own item on the left and the next item on the right. Each
 * odd position hides both cells, so items pair up as (0,1), (2,3) and so on. Tapping a cell opens
 * MerchantIconActivity with that cell's bean. A fresh view is inflated on every getView call
 * rather than reusing convertView.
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

import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.jiaye.MerchantIconActivity;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;

public class NewMyPhotoAdapter extends BaseAdapter {
	private ArrayList<MerchantBean> list;
	private Context context;
	private ImageDownloader mImageDownloader = null;
	private ImageWorker mImageLoader;
	private Handler handler;

	public NewMyPhotoAdapter(Context context, ArrayList<MerchantBean> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		mImageDownloader = new ImageDownloader(context);
		mImageLoader = new ImageFetcher(context);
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
		// Inflating anew on each call means the GONE and INVISIBLE settings applied below never
		// carry over to another position's row.
		View view = LayoutInflater.from(context).inflate(
				R.layout.new_photo_item, null);
		ViewHolder holder = new ViewHolder();
		holder.image_rela = (RelativeLayout) view
				.findViewById(R.id.image_rela);
		holder.icon = (ImageView) view.findViewById(R.id.photo_icon);
		holder.tv = (TextView) view.findViewById(R.id.caiming);
		holder.icon_num = (TextView) view.findViewById(R.id.icon_count);
		holder.image_rela1 = (RelativeLayout) view
				.findViewById(R.id.image_rela1);
		holder.icon1 = (ImageView) view.findViewById(R.id.photo_icon1);
		holder.tv1 = (TextView) view.findViewById(R.id.caiming1);
		holder.icon_num1 = (TextView) view.findViewById(R.id.icon_count1);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image_rela
				.getLayoutParams();
		// The square side is half the screen width minus 20, so a dmWidth of 720 gives 340.
		int width = StaticString.dmWidth / 2 - 20;
		int height = width;
		params.width = width;
		params.height = height;
		holder.image_rela.setLayoutParams(params);
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.image_rela
				.getLayoutParams();
		int width1 = StaticString.dmWidth / 2 - 20;
		int height1 = width;
		params.width = width1;
		params.height = height1;
		holder.image_rela1.setLayoutParams(params1);
		final MerchantBean bean = list.get(position);
		// Only even positions get content; the right cell shows the item at position + 1 when one
		// exists.
		if (position % 2 == 0) {
			holder.tv.setText(bean.getCnName());
			holder.icon_num.setText( " "+bean.getIconCount()+"张");
			mImageLoader.loadImage(bean.getIcon(), holder.icon,
					R.drawable.tuijian_default);
			// With an odd-sized list the last even position has no partner; with five items,
			// position 4 stands alone.
			if (position + 1 < list.size()) {
				final MerchantBean bean1 = list.get(position + 1);
				holder.tv1.setText(bean1.getCnName());
				holder.icon_num1.setText(" "+bean1.getIconCount()+"张");
				mImageLoader.loadImage(bean1.getIcon(), holder.icon1,
						R.drawable.tuijian_default);
				holder.image_rela1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, MerchantIconActivity.class);
						intent.putExtra("merchant", bean1);
						context.startActivity(intent);
					}
				});
			}else{
				// INVISIBLE rather than GONE keeps the empty right slot's space in the layout.
				holder.image_rela1.setVisibility(View.INVISIBLE);
			}
		} 
		// Set for every position, though on odd positions this cell is hidden below and cannot be
		// tapped.
		holder.image_rela.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, MerchantIconActivity.class);
				intent.putExtra("merchant", bean);
				context.startActivity(intent);
			}
		});
		// An odd position's item is already shown as the right half of the previous row, so both
		// cells are hidden to avoid showing it twice.
		if (position % 2 != 0) {
			holder.image_rela.setVisibility(View.GONE);
			holder.image_rela1.setVisibility(View.GONE);
		}
		return view;
	}

	class ViewHolder {
		RelativeLayout image_rela, image_rela1;
		ImageView icon, icon1;
		TextView tv, tv1;
		TextView icon_num, icon_num1;
	}
}

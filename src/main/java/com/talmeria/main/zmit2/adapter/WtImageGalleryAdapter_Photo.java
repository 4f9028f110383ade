/*
 * Feeds a grid of chosen pictures for PhotoActivity: one tile per ImageBean and a last tile
 * showing add_pic whose tap opens the host's picture-picking popup. A delete tap removes the bean
 * at that position from the shared Bimp.bmp list, clears the matching isSelected flag in
 * ImageGridActivity.list, increments the host's imgNum and sends what=0 to the handler. loading
 * posts a runnable to the same handler that converts Bimp.drr paths from index Bimp.max onward
 * into beans in Bimp.bmp. The context has to be a PhotoActivity, since both click listeners cast
 * it.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.comment.PhotoActivity;
import com.talmeria.main.zmit2.wt.Bimp;
import com.talmeria.main.zmit2.wt.ImageGridActivity;
import com.talmeria.mainChina.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WtImageGalleryAdapter_Photo extends BaseAdapter {
	private Context context;
	/**
	 * Its positions double as indexes into Bimp.bmp when a picture is removed, so both lists must
	 * hold the pictures in the same order.
	 */
	private List<ImageBean> datas;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Sent what=0 after every change made here, from the delete tap and from loading.
	 */
	private Handler handler;

	public WtImageGalleryAdapter_Photo(Context context, List<ImageBean> datas,
			Handler handler) {
		this.context = context;
		this.datas = datas;
		this.handler = handler;
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.comment_merchant)
				.showImageOnFail(R.drawable.comment_merchant).build();

		Log.i("wt", "--->wt:" + datas.size());
	}

	public void update() {
		loading();
	}

	/**
	 * Sets the list without notifying; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setDatas(List<ImageBean> datas) {
		this.datas = datas;
	}

	/**
	 * Returns the list itself, so outside changes are seen by the adapter.
	 */
	public List<ImageBean> getDate() {
		return datas;
	}

	@Override
	public int getCount() {
		// The extra slot is the add tile: 4 beans give 5 items, and position 4 is the add tile.
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// A bean exists only below datas.size(); the last position is the add tile.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position == datas.size()) {
			// Made new on every call and left untagged, so it is never recycled as a picture tile.
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.add_pic);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PhotoActivity) context).initSelectPicPopupWindow();
				}
			});
			return imageView;
		} else {
			ViewHolder holder = null;
			// a recycled view may be the tile that adds a picture, which carries no holder
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gallery, null);
				holder.img = (ImageView) convertView.findViewById(R.id.image);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageBean imageBean = datas.get(position);
			if (imageBean.getImgBitmap() != null) {
				holder.img.setImageBitmap(imageBean.getImgBitmap());
			} else {
				loader.displayImage("file://" + imageBean.getPicPath(),
						holder.img, options);
			}
			holder.name.setText(imageBean.getDisName());
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taken before the removal so its path is still available; position is the one
					// fixed when this tile was bound.
					ImageBean bean = datas.get(position);
					((PhotoActivity) context).imgNum++;
					Bimp.bmp.remove(position);
					// Clears the selection of every grid entry whose path matches, ignoring case,
					// across all groups, including duplicates.
					if (ImageGridActivity.list != null) {
						int size = ImageGridActivity.list.size();
						for (int i = 0; i < size; i++) {
							for (int j = 0; j < ImageGridActivity.list.get(i).imageList
									.size(); j++) {
								if (bean.getPicPath()
										.equalsIgnoreCase(
												ImageGridActivity.list.get(i).imageList
														.get(j).imagePath)) {
									ImageGridActivity.list.get(i).imageList
											.get(j).isSelected = false;
								}
							}
						}
					}

					// Matches the what=0 used by loading, so the host gets one signal for removals
					// and additions.
					handler.sendEmptyMessage(0);
				}
			});
			return convertView;
		}
	}

	public void loading() {
		// Runs on the handler's thread and turns new paths in Bimp.drr into beans. Bimp.max counts the paths
		// already converted. Example: max 2 and drr size 5 give three beans and four what=0
		// messages, the last one when max reaches 5.
		handler.post(new Runnable() {
			@Override
			public void run() {
				while (true) {
					if (Bimp.max == Bimp.drr.size()) {
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
						Log.e("图片选择", "handler 0");
						break;
					} else {
						try {
							String path = Bimp.drr.get(Bimp.max);
							ImageBean bean = new ImageBean();
							Log.e("图片选择", "图片选择：max:" + Bimp.max + "path:" + path);
							bean.setPicPath(path);
							bean.setDisName("添加图片信息");
							Bimp.bmp.add(bean);
							Bimp.max += 1;
							Message message = new Message();
							message.what = 0;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Stored as the tag of each picture tile so rebinding reuses the child views it found.
	 */
	class ViewHolder {
		ImageView img;
		TextView name;
		ImageView delete;
	}
}

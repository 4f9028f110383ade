/*
 * Binds User items to rows of avatar, user id and an online or offline label, and reports row taps
 * through a Handler. getView keeps its views in a ViewHolder stored as the row's tag, and each
 * bind sets a listener that captures that row's User, so the owner receives the object itself
 * rather than an index.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmeria.main.zmit2.bean.User;
import com.talmeria.mainChina.R;

import java.util.ArrayList;

/**
 * Users found by SearchFriendsActivity (server search or the local contacts): avatar, user id
 * and online state. A row tap posts what 10 with the row's User in obj.
 */
public class SearchFriendsAdapter extends BaseAdapter {
	public static final int MSG_USER_DETAIL = 10;

	private Context context;
	private ArrayList<User> datas;
	/**
	 * Must not be null: the click listener uses it without a check.
	 */
	private Handler handler;
	private DisplayImageOptions options;

	public SearchFriendsAdapter(Context context, ArrayList<User> datas, Handler handler) {
		this.context = context;
		this.datas = datas;
		this.handler = handler;
		// The default icon stands in while loading, for an empty URL and on failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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
			// Passing parent with attachToRoot false applies the row layout's own layout
			// parameters without adding the row yet; the ListView attaches it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_friends, parent, false);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_userpic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_online_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User user = datas.get(position);
		holder.tvName.setText(user.getUserId());
		// Only the string "1" shows online; null or any other value shows offline.
		holder.tvStatus.setText("1".equals(user.getUserStatus()) ? "在线" : "离线");
		ImageLoader.getInstance().displayImage(user.getHeadImgUrl(), holder.ivHead, options);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(MSG_USER_DETAIL);
				// Sending the User rather than the position spares the receiver from indexing a
				// list that may have changed since the tap.
				msg.obj = user;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvStatus;
	}
}

package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.mainChina.R;

/**
 * The "more" panel below the chat input: the kinds of message that can be sent besides text and
 * voice, in the order the chat screen handles them: location, a picture from the gallery, a photo
 * from the camera, a recorded video.
 */
public class MsgTypeGridViewAdapter extends BaseAdapter {

	private static final String[] TITLES = { "位置", "相册", "拍照", "视频" };
	private static final int[] ICONS = { R.drawable.icon_geo, R.drawable.chat_add_picture_normal,
			R.drawable.chat_add_camera_normal, R.drawable.ofm_video_icon };

	private Context mContext;

	public MsgTypeGridViewAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Object getItem(int position) {
		return TITLES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			int pad = SystemUtil.dip2px(6);
			layout.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.icon = new ImageView(mContext);
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int size = SystemUtil.dip2px(48);
			layout.addView(holder.icon, new LinearLayout.LayoutParams(size, size));
			holder.title = new TextView(mContext);
			holder.title.setGravity(Gravity.CENTER);
			holder.title.setTextColor(Color.DKGRAY);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			layout.addView(holder.title);
			layout.setTag(holder);
			convertView = layout;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageResource(ICONS[position]);
		holder.title.setText(TITLES[position]);
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title;
	}
}

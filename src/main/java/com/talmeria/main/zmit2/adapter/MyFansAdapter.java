package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmeria.main.zmit2.bean.UserBean;

import java.util.List;

/**
 * Rows of the account's followers. type "1" means the account follows the fan back. The button
 * sends 10 (unfollow menu) for a followed fan and 11 (follow menu) otherwise; a row tap sends 12
 * (profile). obj is the row index.
 */
public class MyFansAdapter extends MyAttentionAdapter {
	public static final int MSG_FOLLOWED_MENU = 10;
	public static final int MSG_UNFOLLOWED_MENU = 11;
	public static final int MSG_FAN_DETAIL = 12;

	public MyFansAdapter(Context context, List<UserBean> datas, Handler handler) {
		super(context, datas, handler);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserBean bean = datas.get(position);
		final boolean followed = "1".equals(bean.getType());
		holder.tvName.setText(bean.getUserId());
		holder.tvInfo.setVisibility(View.GONE);
		holder.tvAction.setVisibility(View.GONE);
		holder.tvButton.setText(followed ? "已关注" : "+关注");
		ImageLoader.getInstance().displayImage(bean.getHeadImgUrl(), holder.ivHead, getOptions());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(MSG_FAN_DETAIL, position);
			}
		});
		convertView.setOnLongClickListener(null);
		convertView.setLongClickable(false);
		holder.tvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(followed ? MSG_FOLLOWED_MENU : MSG_UNFOLLOWED_MENU, position);
			}
		});
		return convertView;
	}
}

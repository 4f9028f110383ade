/*
 * Binds a list of UserBean to rows of avatar, user id, a friend label and two tappable labels, and
 * turns taps into Handler messages. getView builds or reuses a row through createRow and a
 * ViewHolder kept in the row's tag, fills it from datas, then sets fresh listeners that all go
 * through send. setData only swaps the reference, so the owner calls notifyDataSetChanged
 * afterwards to redraw.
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
import com.talmeria.main.zmit2.bean.UserBean;
import com.talmeria.mainChina.R;

import java.util.List;

/**
 * Rows of the users the account follows. Taps go back to the owner's handler with the row index
 * in obj: 10 opens the profile, 11 the unfollow menu, 12 the user's recent actions.
 */
public class MyAttentionAdapter extends BaseAdapter {
	public static final int MSG_USER_DETAIL = 10;
	/**
	 * Sent both by a long press on the row and by a tap on the button label, so the owner handles
	 * the two alike.
	 */
	public static final int MSG_USER_MENU = 11;
	public static final int MSG_USER_ACTION = 12;

	protected Context context;
	protected List<UserBean> datas;
	protected Handler handler;
	private DisplayImageOptions options;

	public MyAttentionAdapter(Context context, List<UserBean> datas, Handler handler) {
		this.context = context;
		this.datas = datas;
		this.handler = handler;
		// Shared by every row: the same avatar drawable shows while loading, for a null or empty
		// URL and on failure, and RGB_565 uses two bytes a pixel instead of four, with no alpha.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zmit_head)
				.showImageForEmptyUri(R.drawable.zmit_head).showImageOnFail(R.drawable.zmit_head)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setData(List<UserBean> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows before data arrives.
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
		holder.tvName.setText(bean.getUserId());
		// Only the exact string "1" marks a friend. The else branch is needed because a recycled
		// row may still show the label from a friend bound earlier.
		if ("1".equals(bean.getIsFriend())) {
			holder.tvInfo.setText("好友");
			holder.tvInfo.setVisibility(View.VISIBLE);
		} else {
			holder.tvInfo.setVisibility(View.GONE);
		}
		holder.tvAction.setText("动态");
		holder.tvButton.setText("已关注");
		ImageLoader.getInstance().displayImage(bean.getHeadImgUrl(), holder.ivHead, options);

		// Listeners are set on every bind because a recycled row must report its new position, not
		// the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(MSG_USER_DETAIL, position);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				send(MSG_USER_MENU, position);
				// Returning true consumes the press, so the ordinary click does not also send a
				// profile message.
				return true;
			}
		});
		holder.tvAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(MSG_USER_ACTION, position);
			}
		});
		holder.tvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(MSG_USER_MENU, position);
			}
		});
		return convertView;
	}

	protected DisplayImageOptions getOptions() {
		return options;
	}

	protected void send(int what, int position) {
		// Without a handler, taps are dropped.
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what);
		// The index arrives boxed as an Integer; obj 3 means datas.get(3) of the list shown at the
		// time of the tap.
		msg.obj = Integer.valueOf(position);
		handler.sendMessage(msg);
	}

	/**
	 * Avatar, name with a small second line, then the two tappable labels on the right.
	 */
	protected View createRow(ViewHolder holder) {
		View row = LayoutInflater.from(context).inflate(R.layout.adapter_myattention_list_item, null);
		holder.ivHead = (ImageView) row.findViewById(R.id.iv_head);
		holder.tvName = (TextView) row.findViewById(R.id.tv_name);
		holder.tvInfo = (TextView) row.findViewById(R.id.tv_info);
		holder.tvAction = (TextView) row.findViewById(R.id.tv_action);
		holder.tvButton = (TextView) row.findViewById(R.id.tv_attention_btn);
		return row;
	}

	protected static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvInfo;
		TextView tvAction;
		TextView tvButton;
	}
}

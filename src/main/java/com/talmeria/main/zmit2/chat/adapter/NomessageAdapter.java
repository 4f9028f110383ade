/*
 * Lists email entries with their sender, title and icon, and hands a tapped entry to the owning
 * screen. The data does not come through a constructor: setUserList must supply both the list and
 * the Handler before the adapter is used, since getCount, getView and the click listeners read
 * them directly. The row and its button both post the same what 3 Message carrying the EmailBean.
 */
package com.talmeria.main.zmit2.chat.adapter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.comm.EmailBean;
import com.talmeria.main.zmit2.chat.common.ImageLoaderUtil;
import com.talmeria.mainChina.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NomessageAdapter extends BaseAdapter {
	private Handler handler;
	private List<EmailBean> emailList;
	private DisplayImageOptions maleOptions = ImageLoaderUtil.getListOptions(R.drawable.default_icon);
	private DisplayImageOptions femaleOptions;

	@Override
	public int getCount() {
		return emailList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return emailList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Replaces both the list and the Handler. A caller that changes the data afterwards still
	 * needs notifyDataSetChanged to redraw the list.
	 */
	public void setUserList(List<EmailBean> emailList,Handler handler) {
		this.emailList = emailList;
		this.handler = handler;
		Log.e("msg", "执行了01");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("msg", "执行了");
		ViewHolder viewHolder;
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),R.layout.listview_item_my_email, null);
			viewHolder.ivUserHead = (ImageView) convertView.findViewById(R.id.ivFriendHead);
			viewHolder.tvUsername = (TextView) convertView.findViewById(R.id.tvFriendName);
			viewHolder.tvFollowed = (TextView) convertView.findViewById(R.id.tvFollowed);
			viewHolder.tvMsg = (TextView) convertView.findViewById(R.id.tvFriendMsg);
			viewHolder.btnMyUserHandle = (Button) convertView.findViewById(R.id.btnMyUserHandle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Log.e("msg", "useListSize" + emailList.size());
		final EmailBean u = emailList.get(position);
		viewHolder.tvUsername.setText(u.getSender());
		viewHolder.tvMsg.setText(u.getTitle());
		imageLoader.displayImage(u.getIconURL(), viewHolder.ivUserHead,
				maleOptions);
		
		// The button is forced visible and given its view-action text on every bind, so every
		// email row offers it.
		viewHolder.btnMyUserHandle.setVisibility(View.VISIBLE);
		viewHolder.btnMyUserHandle.setText("查  看");
		
		viewHolder.btnMyUserHandle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = u;
				handler.sendMessage(msg);
			}
		});
		
		// A row tap sends exactly the same message as a button tap, so the Handler cannot tell the
		// two apart.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = u;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views through the view tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView ivUserHead;
		private TextView tvUsername;
		private TextView tvFollowed;
		private TextView tvMsg;
		private Button btnMyUserHandle;
	}
}

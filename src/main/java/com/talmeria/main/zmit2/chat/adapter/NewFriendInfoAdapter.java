/*
 * Shows friend-request entries as list rows and routes taps either to a profile screen or to a
 * request-detail screen. getView chooses each row's message text, label and button from the User's
 * isShow and isApprove flags. The row's action button does no network work itself; it only posts
 * an AGREE_ADD_FRIEND Message carrying the User to the Handler given in the constructor.
 */
package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.main.zmit2.chat.activity.ChatMsgFriendsApplyActivity;
import com.talmeria.main.zmit2.chat.common.ImageLoaderUtil;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewFriendInfoAdapter extends BaseAdapter {

	private Context context;
	private List<User> userList;
	private Handler handler;

	/**
	 * This is the Message.what value the owning Handler receives when a row's button is tapped.
	 */
	protected static final int AGREE_ADD_FRIEND = 2;
	private DisplayImageOptions maleOptions = ImageLoaderUtil
			.getListOptions(R.drawable.default_icon);

	public NewFriendInfoAdapter(Context context, List<User> userList,
			Handler handler) {
		super();
		this.context = context;
		this.userList = userList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return userList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
		Log.e("msg", "执行了01");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("msg", "执行了");
		ViewHolder viewHolder;
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					R.layout.listview_item_my_friend, null);
			viewHolder.ivUserHead = (ImageView) convertView
					.findViewById(R.id.ivFriendHead);
			viewHolder.tvUsername = (TextView) convertView
					.findViewById(R.id.tvFriendName);
			viewHolder.tvFollowed = (TextView) convertView
					.findViewById(R.id.tvFollowed);
			viewHolder.tvMsg = (TextView) convertView
					.findViewById(R.id.tvFriendMsg);
			viewHolder.btnMyUserHandle = (Button) convertView
					.findViewById(R.id.btnMyUserHandle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Log.e("msg", "useListSize" + userList.size());
		final User u = userList.get(position);
		viewHolder.tvUsername.setText(u.getUser_id());
		imageLoader.displayImage(u.getHeadImgUrl(), viewHolder.ivUserHead, maleOptions);
		// Rows with isShow Y show the answer as the message line (Y for agreed, R for refused),
		// with no button and no label.
		if (u.getIsShow().equals("Y")) {
			viewHolder.btnMyUserHandle.setVisibility(View.GONE);
			viewHolder.tvFollowed.setVisibility(View.GONE);
			if (u.getIsApprove().equals("Y")) {
				viewHolder.tvMsg.setText("同意加为好友");
			} else if (u.getIsApprove().equals("R")) {
				viewHolder.tvMsg.setText("拒绝加为好友");
				
			}
		} else {
			// Otherwise, N is the pending state and the only one that shows the button. Y shows an
			// empty label, R shows a refused label, and the message line always reads as a
			// request.
			if (u.getIsApprove().equals("N")) {
				viewHolder.btnMyUserHandle.setVisibility(View.VISIBLE);
				viewHolder.tvFollowed.setVisibility(View.GONE);
			} else if (u.getIsApprove().equals("Y")) {
				viewHolder.btnMyUserHandle.setVisibility(View.GONE);
				viewHolder.tvFollowed.setVisibility(View.VISIBLE);
				viewHolder.tvFollowed.setText("");
			} else if (u.getIsApprove().equals("R")) {
				viewHolder.btnMyUserHandle.setVisibility(View.GONE);
				viewHolder.tvFollowed.setVisibility(View.VISIBLE);
				viewHolder.tvFollowed.setText("已拒绝");
			}
			viewHolder.tvMsg.setText("请求加为好友");
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Rows that are already answered, or shown as answers, open the friend profile by
				// user id. A pending request opens the apply screen with the picture, reason,
				// numeric id and message id it needs to respond.
				if (u.getIsShow().equals("Y") || u.getIsApprove().equals("R")
						|| u.getIsApprove().equals("Y")) {
					i.putExtra("userName", u.getUser_id());
					i.setClass(context, FriendsInfoActivity.class);
					context.startActivity(i);
				} else {
					i.putExtra("userpic", u.getHeadImgUrl());
					i.putExtra("username", u.getUser_id());
					i.putExtra("applyinfo",u.getAppReason());
					i.putExtra("numeral_friend_id", u.getNumUserId());
					i.putExtra("msg_id", u.getMsg_id());
					i.setClass(context, ChatMsgFriendsApplyActivity.class);
					context.startActivity(i);
				}

			}
		});

		// The listener is reattached on every bind, so a recycled button carries the User for this
		// position.
		viewHolder.btnMyUserHandle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Message msg = new Message();
				msg.obj = u;
				msg.what = AGREE_ADD_FRIEND;
				handler.sendMessage(msg);

			}
		});

		return convertView;
	}

	/**
	 * Holds the row's views as the row tag and is reused when convertView is recycled.
	 */
	class ViewHolder {
		private ImageView ivUserHead;
		private TextView tvUsername;
		private TextView tvFollowed;
		private TextView tvMsg;
		private Button btnMyUserHandle;
	}
}

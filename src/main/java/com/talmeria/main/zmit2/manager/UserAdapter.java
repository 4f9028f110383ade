/*
 * Binds a list of MyFriend rows to list items and recycles row views through a ViewHolder kept in
 * each view's tag. Each getView fills in the name and an online label from the row, hides the
 * follow marker and the action button, and passes the avatar to ImageDownloader. A tap opens
 * FriendsInfoActivity with the row's user id and avatar URL. A long press posts MSG_DELETE with
 * the position to the handler given to the constructor.
 */
package com.talmeria.main.zmit2.manager;

import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ImageDownloader;

/**
 * Rows of users (friend list, blacklist, user search): avatar, user id and online status.
 * A tap opens the user's profile; a long press posts what=4 with the Integer row position
 * to the handler, which asks whether to remove the user. It never posts what 0 or 1.
 */
public class UserAdapter extends BaseAdapter {

	/**
	 * The message what sent on a long press, with the row's position boxed as an Integer in obj.
	 */
	public static final int MSG_DELETE = 4;

	private Context context;
	private ArrayList<MyFriend> list;
	private Handler handler;
	private ImageDownloader imageDownloader;

	public UserAdapter(Context context, ArrayList<MyFriend> list, Handler handler) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.list = list != null ? list : new ArrayList<MyFriend>();
		this.handler = handler;
		this.imageDownloader = new ImageDownloader(context);
	}

	/** Replaces the rows; call notifyDataSetChanged afterwards. */
	public void setlist(ArrayList<MyFriend> list) {
		this.list = list != null ? list : new ArrayList<MyFriend>();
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
		// The id is the position, so ids do not stay with a user once setlist replaces the rows.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries its ViewHolder, so the findViewById lookups run once per
		// inflated row.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item_my_friend, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.ivFriendHead);
			holder.name = (TextView) convertView.findViewById(R.id.tvFriendName);
			holder.status = (TextView) convertView.findViewById(R.id.tvFriendMsg);
			holder.followed = (TextView) convertView.findViewById(R.id.tvFollowed);
			holder.button = (Button) convertView.findViewById(R.id.btnMyUserHandle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyFriend friend = list.get(position);
		holder.name.setText(friend.getUserID());
		// Only the exact string "1" shows 在线. An empty value, null or any other value shows 离线.
		holder.status.setText("1".equals(friend.getIsOnline()) ? "在线" : "离线");
		// These are hidden on every bind, and this adapter never shows them.
		holder.followed.setVisibility(View.GONE);
		holder.button.setVisibility(View.GONE);

		// in no-image mode avatars load only on Wi-Fi
		if (StaticString.isNoImage && !BaseTools.isWifi(context)) {
			// A null URL is passed when no-image mode is on and there is no Wi-Fi. In every other
			// case, including no-image mode on Wi-Fi, the row's real URL is used.
			imageDownloader.download(null, holder.icon, R.drawable.default_person);
		} else {
			imageDownloader.download(friend.getIconURL(), holder.icon,
					R.drawable.default_person);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, FriendsInfoActivity.class);
				i.putExtra("userName", friend.getUserID());
				i.putExtra("userIconUrl", friend.getIconURL());
				// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
				// or the platform rejects the call.
				if (!(context instanceof android.app.Activity)) {
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(i);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (handler != null) {
					// position is captured on each bind, so a recycled view's listener is replaced
					// with the current row's position every time getView runs.
					Message msg = handler.obtainMessage(MSG_DELETE, Integer.valueOf(position));
					handler.sendMessage(msg);
				}
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView status;
		TextView followed;
		Button button;
	}
}

package com.talmeria.club;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.club.bean.ClubUser;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 封禁成员列表 Adapter: avatar, user id, ban reason and ban date of each banned member. Tapping a
 * row opens CancelBanActivity for that member. The list screen reloads in onResume, so a lifted
 * ban shows when the user comes back; nothing is sent through the handler, whose what 0 means
 * a loaded list to ClubMemberBanListActivity.
 */
public class ClubMemberBanListAdapter extends BaseAdapter {

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.userdefaultimage)
			.showImageOnFail(R.drawable.userdefaultimage).build();
	private ImageLoader imageLoader;
	private Context context;
	private LayoutInflater mInflater;
	/** The activity's own list, refilled in place before notifyDataSetChanged. */
	private ArrayList<ClubUser> data;
	private String clubEName;

	public ClubMemberBanListAdapter(Context context, ArrayList<ClubUser> data,
			Handler handler, String clubEName) {
		this.context = context;
		this.data = data;
		this.clubEName = clubEName;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_clubmember_banlist_item,
					parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_ban_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_ban_user);
			holder.reason = (TextView) convertView.findViewById(R.id.tv_ban_reason);
			holder.time = (TextView) convertView.findViewById(R.id.tv_ban_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ClubUser clubUser = data.get(position);
		holder.name.setText(clubUser.getUserId());
		holder.reason.setText("封禁原因：" + clubUser.getBanReason());
		holder.time.setText("封禁时间：" + clubUser.getJoinTime());

		// same rule as the member list: with isShowPic set, avatars load only on Wi-Fi
		String iconUrl = clubUser.getIconUrl();
		if (iconUrl != null && iconUrl.length() > 0
				&& (!StaticString.isShowPic || BaseTools.isWifi(context))) {
			imageLoader.displayImage(iconUrl, holder.icon, options);
		} else {
			imageLoader.cancelDisplayTask(holder.icon);
			holder.icon.setImageResource(R.drawable.userdefaultimage);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CancelBanActivity.class);
				intent.putExtra("UserId", clubUser.getUserId());
				intent.putExtra("BanTime", clubUser.getJoinTime());
				intent.putExtra("BanReason", clubUser.getBanReason());
				intent.putExtra("ClubEname", clubEName);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView reason;
		TextView time;
	}
}

/*
 * Binds a list of ClubBean records into recycled list rows and reports row taps to the owner
 * through a Handler. getView reuses each row's cached ViewHolder, fills in the texts, and loads
 * the club image through ImageDownloader unless the no-image setting is on and the device is off
 * Wi-Fi. Long presses and taps become Messages whose obj is the row position, so the owner's
 * Handler has to look the club up again by that index in its own list.
 */
package com.talmeria.main.zmit2.home;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ImageDownloader;
import com.talmeria.util.ToastUtil;

import java.util.List;

public class MyClubAdapter extends BaseAdapter {
	/**
	 * Backing data read by position; it must be non-null before the list view asks for the count.
	 */
	private List<ClubBean> list;

	private Activity context;

	/**
	 * Receives the Messages built by the row listeners in getView.
	 */
	private Handler mhandler;

	private ImageDownloader mImageDownloader = null;

	public MyClubAdapter(Activity context, List<ClubBean> list, Handler mhandler) {

		this.context = context;
		this.list = list;
		this.mImageDownloader = new ImageDownloader(this.context);

		this.mhandler = mhandler;
	}

	/**
	 * Only swaps the reference; callers must still call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List<ClubBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are inflated and looked up only for a new row; a recycled row gets its
		// holder back from the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zmit_myclub_club, null);
			viewHolder = new ViewHolder();
			viewHolder.clubIcon = (ImageView) convertView
					.findViewById(R.id.ivClub);
			viewHolder.clubChaName = (TextView) convertView
					.findViewById(R.id.tvName);
			viewHolder.clubEnName = (TextView) convertView
					.findViewById(R.id.tvNameEn);
			viewHolder.clubIntro = (TextView) convertView
					.findViewById(R.id.tvDesc);
			viewHolder.managerUserId = (TextView) convertView
					.findViewById(R.id.tvClubManager);
			viewHolder.clubMembers = (TextView) convertView
					.findViewById(R.id.tvMember);
			viewHolder.clubArticleNum = (TextView) convertView
					.findViewById(R.id.tvArticle);
			viewHolder.item = (LinearLayout) convertView
					.findViewById(R.id.LinearLayout01);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ClubBean club = list.get(position);
		Log.e("-----clubBean-----", String.valueOf(club.getClubImg()));
		// Every branch sets the icon, so a recycled row never keeps the previous club's picture; a
		// null or empty URL goes straight to the default drawable.
		if (club.getClubImg() != null && !"".equals(club.getClubImg())) {
			// In no-image mode, pictures are only downloaded over Wi-Fi
			if (StaticString.isNoImage) {
				if (!BaseTools.isWifi(context)) {
					viewHolder.clubIcon.setImageResource(R.drawable.zmit_myclub);
				} else {
					mImageDownloader.download(club.getClubImg(),
							viewHolder.clubIcon, R.drawable.zmit_myclub);
				}
			} else {
				mImageDownloader.download(club.getClubImg(),
						viewHolder.clubIcon, R.drawable.zmit_myclub);
			}
		}else{
			viewHolder.clubIcon.setImageResource(R.drawable.zmit_myclub);
		}

		viewHolder.clubChaName.setText(club.getClubNameCh());

		viewHolder.clubEnName.setText(club.getClubNameEn());

		viewHolder.clubIntro.setText(club.getClubIntro());

		viewHolder.managerUserId.setText("版主:"+club.getClubModerators());

		viewHolder.clubMembers.setText(club.getClubMemberNumber());

		viewHolder.clubArticleNum.setText(club.getClubArticleNumber());
		// Listeners are reattached on each bind so that the captured position and club match the
		// row now shown, not the one the view was first built for.
		viewHolder.item
		.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Message msg = new Message();
				msg.what = 4;
				msg.obj = position;
				mhandler.sendMessage(msg);
				
				return true;
			}
		});
		viewHolder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// States "0" and "1" both send what 5. States "2" and "3" send what 88 only when
				// the moderator name equals the signed-in user_name, and show a toast either way.
				// Any other value, including null, only shows a toast.
				if ("0".equals(club.getClubApprovalState())) {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = position;
					mhandler.sendMessage(msg);
				} else if ("1".equals(club.getClubApprovalState())) {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = position;
					mhandler.sendMessage(msg);
				} else if ("2".equals(club.getClubApprovalState())) {
					if (club.getClubModerators().equals(StaticString.user_name)) {
						Message msg = new Message();
						msg.what = 88;
						msg.obj = position;
						mhandler.sendMessage(msg);
						ToastUtil.showShortToast(context, "该俱乐部审核未通过");
					} else {
						ToastUtil.showShortToast(context, "该俱乐部审核未通过");
					}

				} else if ("3".equals(club.getClubApprovalState())) {
					if (club.getClubModerators().equals(StaticString.user_name)) {
						Message msg = new Message();
						msg.what = 88;
						msg.obj = position;
						mhandler.sendMessage(msg);
						ToastUtil.showShortToast(context, "拒绝后修改");
					} else {
						ToastUtil.showShortToast(context, "拒绝后修改");
					}

				} else {

					ToastUtil.showShortToast(context, "未知异常");
				}
			}
		});


		return convertView;
	}

	class ViewHolder {
		
		private ImageView clubIcon;
		
		private TextView clubChaName;

		private TextView clubEnName;

		private TextView clubIntro;

		private TextView managerUserId;

		private TextView clubMembers;

		private TextView clubArticleNum;

		private LinearLayout item;
	}

}

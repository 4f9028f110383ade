/*
 * Binds a list of Club objects to rows of listview_item_club and reuses row views through a
 * ViewHolder stored as each view's tag. Each row click sends a message with what 1 and that row's
 * Club to the handler given at construction, which HotClubAll treats as a detail request. The list
 * is held by reference and swapped through refresh, which also tells the list view to redraw.
 */
package com.talmeria.club;

import android.content.Context;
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

import com.talmeria.main.AppApplication;
import com.talmeria.mainChina.R;

import java.util.List;

public class HotClubAllAdapter extends BaseAdapter {
	private List<Club> data;
	private LayoutInflater mInflater;
	private Context context;
	private Handler handler;

	public HotClubAllAdapter(Context context, List<Club> data,Handler handler) {
		this.handler = handler;
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Returns the list size, so an empty list gives zero rows.
		return data.size() <= 0 ? 0 : data.size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids follow positions and change when the list is
		// replaced.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With data present the row shows the club at position; otherwise a blank row with the
		// default picture is bound.
		if (data.size() > 0) {
			ViewHolder holder;
			final Club club = data.get(position);
			Log.e("HotClubAllAdapter","data.size()"+data.size()+ "position--->" + position
					+ " , club--->"+ club.getCnName().toString());
			// Inflating only when no reused view is supplied and caching the lookups in the holder
			// avoids findViewById calls on every scroll.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.listview_item_club, null);
				holder.HotClubAllItem = (LinearLayout) convertView.findViewById(R.id.listview_item_club);
				holder.HotClubAllImg = (ImageView) convertView.findViewById(R.id.ivClub);
				holder.HotClubAllCnName = (TextView) convertView.findViewById(R.id.tvName);
				holder.HotClubAllEnName = (TextView) convertView.findViewById(R.id.tvNameEn);
				holder.HotClubAllDesc = (TextView) convertView.findViewById(R.id.tvDesc);
				holder.HotClubAllManager = (TextView) convertView.findViewById(R.id.tvClubManager);
				holder.HotClubAllMember = (TextView) convertView.findViewById(R.id.tvMember);
				holder.HotClubAllArticle = (TextView) convertView.findViewById(R.id.tvArticle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An empty logo string falls back to the default picture; otherwise the downloader
			// loads it with the default picture passed along. Setting the image in both branches
			// keeps a reused view from showing the previous row's logo.
			if(data.get(position).getLogo().length() > 0){
				AppApplication.imageDownloader.download(data.get(position).getLogo(),
						holder.HotClubAllImg, R.drawable.club_hot_and_listview_default_pic);
			}else{
				holder.HotClubAllImg.setImageResource(R.drawable.club_hot_and_listview_default_pic);
			}			
			holder.HotClubAllCnName.setText(club.getCnName());
			holder.HotClubAllEnName.setText(club.getEName());
			holder.HotClubAllDesc.setText(club.getDescrpiton());
			holder.HotClubAllManager.setText(club.getManagerUserId());
			holder.HotClubAllMember.setText(club.getMemberCount());
			holder.HotClubAllArticle.setText(club.getArticleCount());
			// The listener is set again on every bind so a reused row reports the club now shown,
			// captured in the final local.
			holder.HotClubAllItem.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					Message msg = new Message();
					// Must equal HotClubAll's LOAD_HOT_CLUB_DETAIL for the tap to start a detail
					// request.
					msg.what = 1;
					msg.obj = club;
					handler.sendMessage(msg);
					
				}
			});
		} else {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_item_club, null);
				holder.HotClubAllItem = (LinearLayout) convertView.findViewById(R.id.listview_item_club);
				holder.HotClubAllImg = (ImageView) convertView.findViewById(R.id.ivClub);
				holder.HotClubAllCnName = (TextView) convertView.findViewById(R.id.tvName);
				holder.HotClubAllEnName = (TextView) convertView.findViewById(R.id.tvNameEn);
				holder.HotClubAllDesc = (TextView) convertView.findViewById(R.id.tvDesc);
				holder.HotClubAllManager = (TextView) convertView.findViewById(R.id.tvClubManager);
				holder.HotClubAllMember = (TextView) convertView.findViewById(R.id.tvMember);
				holder.HotClubAllArticle = (TextView) convertView.findViewById(R.id.ivArticle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.HotClubAllImg.setImageResource(R.drawable.club_hot_and_listview_default_pic);
			holder.HotClubAllCnName.setText("");
			holder.HotClubAllEnName.setText("");
			holder.HotClubAllDesc.setText("");
			holder.HotClubAllManager.setText("");
			holder.HotClubAllMember.setText("");
			holder.HotClubAllArticle.setText("");
		}
		return convertView;
	}

	/**
	 * Keeps the given list by reference, so later changes to it show up on the next redraw.
	 */
	public void refresh(List<Club> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so rebinding a reused row skips the view lookups.
	 */
	static class ViewHolder {
		ImageView HotClubAllImg;
		TextView HotClubAllCnName;
		TextView HotClubAllEnName;
		TextView HotClubAllDesc;
		TextView HotClubAllManager;
		TextView HotClubAllMember;
		TextView HotClubAllArticle;
		LinearLayout HotClubAllItem;
	}

}

/*
 * Fills each row of a lawyer list from an ArrayList of LawBean and reuses row views through a
 * holder stored as the view's tag. getView chooses the row icon from the bean's icon URL, the
 * isNoImage setting and the Wi-Fi state, and falls back to a bundled drawable. It then sets the
 * name and alt text. Tapping a row opens ZmitYiminLawArticleFragment for that lawyer's board, with
 * the board id, Chinese board name and flags as extras. setData only swaps the list, so callers
 * follow it with notifyDataSetChanged, as ZmitYiminLawFragment does.
 */
package com.talmeria.main.zmit2.yimin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;

public class ZmitYiminLawAdapter  extends BaseAdapter{
	private Activity context;
	private LayoutInflater mInflater;
	private ArrayList<LawBean>listview;
	/**
	 * Holds the holder of the row bound most recently; it is reassigned on every getView call, so
	 * it is valid only inside that call.
	 */
	private  viewHolder holder;
	/**
	 * Caches a row's child views so findViewById runs only when a row is inflated, not on every
	 * bind.
	 */
	private static class viewHolder{
		public LinearLayout item;
		public TextView alt;
		public TextView lawname;
		public ImageView userIcon;
	}
	private ImageDownloader mImageDownloader = null;
	private Handler mhandler;
	public ZmitYiminLawAdapter(Activity atc, ArrayList<LawBean> list, Handler mhandler){
		this.context=atc;
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageDownloader = new ImageDownloader(context);
		this.listview=list;
		Log.e("", "usreadapter "+listview.size());
		this.mhandler=mhandler;
		
		
	}
	/**
	 * Replaces only the list reference; rows redraw after notifyDataSetChanged.
	 */
	public void setData(ArrayList<LawBean> list) {
		this.listview = list;
	}
	@Override
	public int getCount() {

		return listview.size();
	}

	@Override
	public Object getItem(int position) {

		return listview.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so an id names a different lawyer after setData changes
		// the list.
		return position;
	}
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
	
		// A null convertView means there is no recycled row, so one is inflated and its holder is
		// stored as the tag; a recycled row already carries its holder.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = mInflater.inflate(R.layout.zmit_yimin_law_item, null);
			holder.lawname = (TextView) convertView.findViewById(R.id.tv_moderators);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.img);
			holder.alt =  (TextView) convertView.findViewById(R.id.tv_club_name_ch);
			holder.item=(LinearLayout) convertView.findViewById(R.id.LinearLayout01);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		final LawBean lawBean = listview.get(position);
	// 加载图片
		if (lawBean.getLawIconUrl().length() > 0) {

			// With isNoImage set, icons download only on Wi-Fi. Otherwise every row downloads.
			if (StaticString.isNoImage== true) {

				if (BaseTools.isWifi(context)) {
					mImageDownloader.download(lawBean.getLawIconUrl(), holder.userIcon,
							R.drawable.zmit_yimin_law);

				} else {
					holder.userIcon.setImageResource(R.drawable.zmit_yimin_law);
				}
			} else {
				mImageDownloader.download(lawBean.getLawIconUrl(), holder.userIcon, R.drawable.zmit_yimin_law);
			}
		} else {
			// An empty icon URL shows the bundled law drawable without any download.
			holder.userIcon.setImageResource(R.drawable.zmit_yimin_law);
		}
		Drawable icon=holder.userIcon.getDrawable();
		Log.e("","yimintouxiang  "+icon.getIntrinsicWidth() +"  h   "+icon.getIntrinsicHeight());
		// The listener is set again on every bind and reads listview.get(position) when clicked,
		// so it uses the list current at click time rather than the bean captured above.
		holder.item.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passed as an int because the article screen reads it back with
				// getInt("boardID"); parseInt throws NumberFormatException for a non-numeric
				// boardID.
				intent.putExtra("boardID", Integer.parseInt(listview.get(position).getBoardID()));
				intent.putExtra("titlebar", listview.get(position).getBoardNameCh());
				intent.putExtra("postAticleFlag", true);
				intent.putExtra("yiminFlag", true);
				intent.putExtra("isLawBoard", true);
				intent.setClass(context, ZmitYiminLawArticleFragment.class);
				StaticString.myStartActivity(intent, context, false);
			}
		});
		// Returning true consumes the long press, so releasing after it does not also fire the
		// click listener.
		holder.item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		// The lawyer name is shown with the literal suffix 律师 appended.
		holder.lawname.setText(lawBean.getLawName()+"律师");
		holder.alt.setText( lawBean.getAlt());
		return convertView;
	}
}

/*
 * Shows one table row per entry of userId and fills the name and idle-time columns from the lists
 * at the same index. Only userId decides the row count; userName and userFd may be shorter, and
 * then their cells stay blank. Column widths are taken from the screen width once per inflated
 * row, and the row number is offset by the page.
 */
package com.talmeria.main;

import java.util.LinkedList;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.mainChina.R;

/**
 * Rows of the online-user table: number, user id, nickname and idle time, in columns of 1/6,
 * 1/3, 1/3 and 1/6 of the screen like the header of OnlineUser. Pages hold 100 users, so row
 * numbers continue across pages. Taps are handled by OnlineUser.onListItemClick.
 */
public class UserAdapter extends BaseAdapter {

	/**
	 * Used only to offset the row numbers by the rows of the earlier pages.
	 */
	private static final int PAGE_SIZE = 100;

	private LayoutInflater inflater;
	private LinkedList<String> userId;
	private LinkedList<String> userName;
	private LinkedList<String> userFd;
	private DisplayMetrics displayMetrics;
	private int currentPage;

	public UserAdapter(OnlineUser onlineUser, LinkedList<String> userId,
			LinkedList<String> userName, LinkedList<String> userFd,
			DisplayMetrics displayMetrics, int currentPage) {
		this.inflater = LayoutInflater.from(onlineUser);
		// Null lists become empty ones, so getCount and the size checks in getView never see null.
		this.userId = userId != null ? userId : new LinkedList<String>();
		this.userName = userName != null ? userName : new LinkedList<String>();
		this.userFd = userFd != null ? userFd : new LinkedList<String>();
		this.displayMetrics = displayMetrics;
		this.currentPage = currentPage;
	}

	@Override
	public int getCount() {
		return userId.size();
	}

	@Override
	public Object getItem(int position) {
		return userId.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OnlineUser.ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_user, null);
			holder = new OnlineUser.ViewHolder();
			holder.textView1 = (TextView) convertView.findViewById(R.id.num);
			holder.textView2 = (TextView) convertView.findViewById(R.id.id);
			holder.textView3 = (TextView) convertView.findViewById(R.id.name);
			holder.textView4 = (TextView) convertView.findViewById(R.id.fd);
			// Widths are set only when a row is inflated; with no metrics or a zero width, the
			// layout's own widths stay. On a 720-pixel screen the columns are 120, 240, 240 and
			// 120 pixels.
			int width = displayMetrics != null ? displayMetrics.widthPixels : 0;
			if (width > 0) {
				holder.textView1.setWidth(width / 6);
				holder.textView2.setWidth(width / 3);
				holder.textView3.setWidth(width / 3);
				holder.textView4.setWidth(width / 6);
			}
			convertView.setTag(holder);
		} else {
			holder = (OnlineUser.ViewHolder) convertView.getTag();
		}
		// Pages count from 1: on page 3, position 0 shows (3 - 1) * 100 + 0 + 1 = 201.
		holder.textView1.setText(String.valueOf((currentPage - 1) * PAGE_SIZE
				+ position + 1));
		holder.textView2.setText(userId.get(position));
		// A name or idle list shorter than userId gives empty cells instead of an
		// IndexOutOfBoundsException.
		holder.textView3.setText(position < userName.size() ? userName.get(position) : "");
		holder.textView4.setText(position < userFd.size() ? userFd.get(position) : "");
		return convertView;
	}
}

/*
 * Shows one page of EmailBean entries in R.layout.email_item rows, each with a running number,
 * title, sender and send time. Rows are recycled through a Holder stored in the view tag, and the
 * number is offset by the page passed to the constructor.
 */
package com.talmeria.comm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.mainChina.R;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;

public class CopyOfEmailListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<EmailBean> mArrayList;
	private ImageDownloader mImageDownloader = null;
	/**
	 * A 1-based page index, used only for row numbering with 100 entries per page.
	 */
	private int pageNumber;

	public CopyOfEmailListAdapter(Context context,
			ArrayList<EmailBean> arrayList, int mCurrentPage) {
		// The caller's list is held by reference, so entries added to it show after
		// notifyDataSetChanged.
		mArrayList = arrayList;
		pageNumber = mCurrentPage;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.email_item, null);
			holder = new Holder();
			holder.titlenumber = (TextView) convertView
					.findViewById(R.id.email_number);
			holder.title = (TextView) convertView.findViewById(R.id.email_title);
			holder.sender = (TextView) convertView.findViewById(R.id.sender);
			holder.sendTime = (TextView) convertView
					.findViewById(R.id.send_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The integer sum is computed before the string concatenation, so page 2, position 4 shows
		// "105 . ".
		holder.titlenumber
				.setText((pageNumber - 1) * 100 + position + 1 + " . ");
		holder.title.setText(mArrayList.get(position).getTitle());
		holder.sender.setText(mArrayList.get(position).getSender());
		holder.sendTime.setText(mArrayList.get(position).getSendTime());

		return convertView;
	}

	private class Holder {
		public TextView titlenumber;
		public TextView title;
		public TextView sender;
		public TextView sendTime;
	}
}

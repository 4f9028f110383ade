package com.talmeria.comm;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.mainChina.R;

import java.util.ArrayList;

/**
 * Mail rows of a mailbox (email_item). Taps are reported to the handler with the row position in
 * msg.obj: what 5 opens the mail, what 4 (long press) deletes it, what 7 (tap on the sender)
 * opens the sender's profile. Rows are numbered from 1 over the whole list, since the list grows
 * page by page.
 */
public class EmailListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<EmailBean> mArrayList;
	private Handler mHandler;

	public EmailListAdapter(Activity activity, ArrayList<EmailBean> arrayList,
			int currentPage, Handler handler) {
		mInflater = LayoutInflater.from(activity);
		mArrayList = arrayList == null ? new ArrayList<EmailBean>() : arrayList;
		mHandler = handler;
	}

	public void setData(ArrayList<EmailBean> arrayList) {
		mArrayList = arrayList == null ? new ArrayList<EmailBean>() : arrayList;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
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
		EmailBean email = mArrayList.get(position);
		holder.titlenumber.setText((position + 1) + " . ");
		holder.title.setText(email.getTitle());
		holder.sender.setText(email.getSender());
		holder.sendTime.setText(email.getSendTime());

		// Listeners are set on every bind so a recycled row reports its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(5, position);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				send(4, position);
				return true;
			}
		});
		holder.sender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(7, position);
			}
		});
		return convertView;
	}

	private void send(int what, int position) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, Integer.valueOf(position));
			mHandler.sendMessage(msg);
		}
	}

	private class Holder {
		public TextView titlenumber;
		public TextView title;
		public TextView sender;
		public TextView sendTime;
	}
}

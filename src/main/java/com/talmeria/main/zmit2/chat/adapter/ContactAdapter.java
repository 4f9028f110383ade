/*
 * Backs a contact ListView with a list that the caller owns and that is held by reference, so
 * changes to it appear once the adapter is notified. getView inflates a row or reuses one through
 * ViewHolder, shows the letter header only on the first row of its section, loads the avatar with
 * Universal Image Loader, and sets a click handler that posts to the given Handler. Sections are
 * found by linear scans over the first characters of sortLetters, so headers come out right only
 * if the list is already grouped by letter.
 */
package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmeria.main.zmit2.chat.common.ImageLoaderUtil;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.mainChina.R;

import java.util.ArrayList;

/**
 * Contact rows sorted by letter: the first contact under a letter shows the letter above it. A tap
 * sends what 10 (the contact fragment's LOAD_CONTRACT_INFO) with the list and the row's position.
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {

	private static final int LOAD_CONTRACT_INFO = 10;

	private Context mContext;
	private ArrayList<User> list;
	private Handler handler;

	public ContactAdapter(Context context, ArrayList<User> list, Handler handler) {
		this.mContext = context;
		this.list = list;
		this.handler = handler;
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
		// The row position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the layout_* attributes on the XML root are not applied
			// to the row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_contact_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.head = (ImageView) convertView.findViewById(R.id.ivFriendHead);
			holder.name = (TextView) convertView.findViewById(R.id.tv_contact_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = list.get(position);
		int section = getSectionForPosition(position);
		// The header shows when this row is the first one with its section character. For example,
		// rows "A", "A", "B" get headers at positions 0 and 2. Each call scans from the top of the
		// list, so binding a row costs time in proportion to the list's length.
		if (position == getPositionForSection(section)) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(user.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		// The row's label is user_id, not a display name.
		holder.name.setText(user.getUser_id());
		ImageLoader.getInstance().displayImage(user.getHeadImgUrl(), holder.head,
				ImageLoaderUtil.getListOptions(R.drawable.portrait));
		// The listener is set again on every bind, so a recycled view reports the position it
		// currently shows rather than the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole list goes in obj and the position in arg1, so the receiver looks up
				// the contact itself.
				Message msg = Message.obtain(handler, LOAD_CONTRACT_INFO, list);
				msg.arg1 = position;
				msg.sendToTarget();
			}
		});
		return convertView;
	}

	/** The first letter (char) of a row's sort letter. */
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// A missing or empty sortLetters maps to '#', so such contacts group together. The char is
		// returned as its int code; for example, 'A' gives 65.
		return letters == null || letters.length() == 0 ? '#' : letters.charAt(0);
	}

	/** The first row under a letter, or -1 when no contact is listed under it. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		// getView never sees -1, because the section it passes in was taken from a row that
		// exists.
		return -1;
	}

	@Override
	public Object[] getSections() {
		// Returns null, so no section labels are offered to the ListView.
		return null;
	}

	private static class ViewHolder {
		TextView catalog;
		ImageView head;
		TextView name;
	}
}

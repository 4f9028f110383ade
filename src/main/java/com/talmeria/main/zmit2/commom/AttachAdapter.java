/*
 * Shows each attachment name as a one-line, numbered TextView built in code, reusing a recycled
 * TextView when the list passes one in.
 */
package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Names of the files attached to a post being written, one per row, numbered.
 */
public class AttachAdapter extends BaseAdapter {
	private Context context;
	private List<String> names;

	public AttachAdapter(Context context, List<String> names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return names == null ? 0 : names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			tv = new TextView(context);
			// 6dp converted for the screen; at a density of 2 that is 12px top and bottom and,
			// doubled below, 24px left and right.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
					context.getResources().getDisplayMetrics());
			tv.setPadding(pad * 2, pad, pad * 2, pad);
			tv.setTextSize(14);
			tv.setTextColor(0xFF515151);
			tv.setSingleLine(true);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		// Numbering starts at 1: position 0 is labelled attachment 1.
		tv.setText("附件" + (position + 1) + "：" + names.get(position));
		return tv;
	}
}

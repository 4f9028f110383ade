/*
 * Shows a list of strings one per row in the onetextview layout, looking up text_item on each bind
 * since no holder is kept.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.mainChina.R;

import java.util.ArrayList;

/**
 * One line of text a row: the choices of a filter's drop-down list.
 */
public class OneTextViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public OneTextViewAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(ArrayList<String> list) {
		this.list = list;
		// Swapping the reference and redrawing here means callers need no extra notify call.
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row keeps its inflated layout; only its text is replaced below.
			convertView = LayoutInflater.from(context).inflate(R.layout.onetextview, null);
		}
		((TextView) convertView.findViewById(R.id.text_item)).setText(list.get(position));
		return convertView;
	}
}

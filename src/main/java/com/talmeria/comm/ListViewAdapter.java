package com.talmeria.comm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a List whose rows are built by a GetViewListener. Without a listener (e.g. the
 * empty placeholder adapter shown during a first load) rows are empty views.
 */
public class ListViewAdapter<T> extends BaseAdapter {

	public interface GetViewListener {
		public View getView(int position, View convertView, ViewGroup parent);
	}

	private List<T> data;
	private GetViewListener getViewListener;

	public ListViewAdapter(List<T> data) {
		this.data = data == null ? new ArrayList<T>() : data;
	}

	public void setGetViewListener(GetViewListener getViewListener) {
		this.getViewListener = getViewListener;
	}

	public void setData(List<T> data) {
		this.data = data == null ? new ArrayList<T>() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getViewListener != null) {
			return getViewListener.getView(position, convertView, parent);
		}
		return convertView != null ? convertView : new View(parent.getContext());
	}
}

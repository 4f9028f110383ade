/*
 * Binds SearchResultBean items to rows showing the keyword and a result-count line, looking both
 * text views up on each bind. The owner swaps in new results through refresh, which also redraws.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.SearchResultBean;
import com.talmeria.mainChina.R;

import java.util.ArrayList;

/**
 * Search suggestions: a keyword and how many shops it finds, "keyword (n)".
 */
public class SearchResultAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SearchResultBean> list;
	private Handler handler;

	public SearchResultAdapter(Context context, ArrayList<SearchResultBean> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	public void refresh(ArrayList<SearchResultBean> list) {
		this.list = list;
		// A null list would make getCount throw, so an empty list stands for no results.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.searchresult_item, null);
		}
		SearchResultBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.search_name)).setText(bean.getKeyword());
		((TextView) convertView.findViewById(R.id.tvCount)).setText("约" + bean.getCount() + "个结果");
		return convertView;
	}
}

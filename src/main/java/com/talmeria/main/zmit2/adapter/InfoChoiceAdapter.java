package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.main.zmit2.comment.InfoChoiceActivity;
import com.talmeria.mainChina.R;

import java.util.ArrayList;

/**
 * Grid of photo tags (dish or environment names). The last cell, "+自定义", opens the host's input
 * dialog so that a tag can be typed in; the host adds it to the list and calls refresh.
 * getItem returns the tag text the host hands back as "disname".
 */
public class InfoChoiceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> datas;
	private Handler handler;

	public InfoChoiceAdapter(Context context, ArrayList<String> datas, Handler handler) {
		this.context = context;
		this.datas = datas != null ? datas : new ArrayList<String>();
		this.handler = handler;
	}

	public void refresh(ArrayList<String> datas) {
		if (datas != null) {
			this.datas = datas;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position < datas.size()) {
			return datas.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			tv = (TextView) LayoutInflater.from(context).inflate(R.layout.infochoiceitem, parent, false);
		} else {
			tv = (TextView) convertView;
		}
		if (position < datas.size()) {
			tv.setText(datas.get(position));
			tv.setTextColor(0xFF333333);
			// The grid's own item click returns the tag.
			tv.setOnClickListener(null);
			tv.setClickable(false);
		} else {
			tv.setText("+自定义");
			tv.setTextColor(0xFF3A7BD5);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (context instanceof InfoChoiceActivity) {
						((InfoChoiceActivity) context).input();
					}
				}
			});
		}
		return tv;
	}
}

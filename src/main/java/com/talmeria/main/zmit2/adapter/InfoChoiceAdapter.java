package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.main.zmit2.comment.InfoChoiceActivity;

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
			tv = new TextView(context);
			int pad = dp(8);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(15);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(dp(4));
			bg.setStroke(1, 0xFFCCCCCC);
			tv.setBackgroundDrawable(bg);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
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

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}

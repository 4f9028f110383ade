/*
 * Builds each row in code rather than from a layout: a coloured type badge, a weighted column with
 * name and date, and a trailing arrow. A row is built once and its views are kept in a ViewHolder
 * tag. Every bind sets the badge text, the badge colour and the arrow visibility from the flag, so
 * a recycled row never keeps the state of the previous entry. Times arrive as epoch seconds in a
 * string and are shown as a day.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.JinghuaBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Entries of a board's digest area: a file (flag "1") or a folder (flag "2"), with its title and
 * date. Folders get a trailing arrow since a tap opens them.
 */
public class JinghuaAdapter extends BaseAdapter {
	private Context context;
	private List<JinghuaBean> datas;
	/**
	 * A single day-only formatter is shared by every row's date.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public JinghuaAdapter(Context context, List<JinghuaBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	public void refreshData(List<JinghuaBean> datas) {
		// Only the list reference is replaced; a null list shows no rows because getCount treats
		// it as empty.
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(12), dp(10), dp(12), dp(10));
			// The row is a direct child of the list, so it gets AbsListView layout params.
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			holder.tvType = new TextView(context);
			holder.tvType.setTextSize(12);
			holder.tvType.setTextColor(Color.WHITE);
			holder.tvType.setPadding(dp(4), dp(1), dp(4), dp(1));
			row.addView(holder.tvType);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			// Zero width with weight 1 lets the text column take all the space left between the
			// badge and the arrow.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			lp.leftMargin = dp(10);
			row.addView(texts, lp);

			holder.tvName = new TextView(context);
			holder.tvName.setTextSize(16);
			holder.tvName.setTextColor(0xFF333333);
			texts.addView(holder.tvName);
			holder.tvTime = new TextView(context);
			holder.tvTime.setTextSize(12);
			holder.tvTime.setTextColor(Color.GRAY);
			texts.addView(holder.tvTime);

			holder.tvArrow = new TextView(context);
			holder.tvArrow.setTextSize(18);
			holder.tvArrow.setTextColor(Color.GRAY);
			holder.tvArrow.setText("›");
			row.addView(holder.tvArrow);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JinghuaBean bean = datas.get(position);
		// Any flag other than "2", null included, is shown as a file.
		boolean folder = "2".equals(bean.getFlag());
		holder.tvType.setText(folder ? "目录" : "文章");
		holder.tvType.setBackgroundColor(folder ? 0xFFE8A33D : 0xFF3A7BD5);
		// INVISIBLE rather than GONE keeps the arrow's space, so titles line up between files and
		// folders.
		holder.tvArrow.setVisibility(folder ? View.VISIBLE : View.INVISIBLE);
		holder.tvName.setText(bean.getName());
		holder.tvTime.setText(formatTime(bean.getTime()));
		return convertView;
	}

	private String formatTime(String seconds) {
		if (seconds == null || seconds.length() == 0) {
			return "";
		}
		try {
			// Seconds are multiplied by 1000 to give the milliseconds Date expects; zero or
			// negative values show nothing, and text that is not a number is shown as it is.
			long t = Long.parseLong(seconds);
			if (t <= 0) {
				return "";
			}
			return format.format(new Date(t * 1000L));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	private int dp(int value) {
		// Converts dp to pixels at the current display density and truncates the result: 12 dp at
		// density 2.0 gives 24 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	private static class ViewHolder {
		TextView tvType;
		TextView tvName;
		TextView tvTime;
		TextView tvArrow;
	}
}

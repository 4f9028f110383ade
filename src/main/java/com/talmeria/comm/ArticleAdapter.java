/*
 * Binds two parallel string lists to rows of R.layout.child: each row shows the entry of list in
 * one TextView and the entry of info_list at the same position in the other. getView reuses
 * recycled rows through a ViewHolder kept in the view tag. Before filling a row it shortens that
 * row's title to fit the screen width, and it writes the shortened text back into list.
 */
package com.talmeria.comm;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talmeria.mainChina.R;

import java.util.LinkedList;

public class ArticleAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater = null;
	/**
	 * Read by getView at the same index as info_list, so info_list must hold at least as many
	 * entries as this list.
	 */
	private final LinkedList<String> list;
	private final LinkedList<String> info_list;
	private ViewHolder holder = null;
	private DisplayMetrics dm = null;
	public ShowContent.ProcessDataInBack processDataInBack;

	public ArticleAdapter(Context ctx, LinkedList<String> list,
			LinkedList<String> info_list, DisplayMetrics dm) {
		super(ctx, R.layout.child, list);
		this.dm = dm;
		this.list = list;
		this.info_list = info_list;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public String getItem(int location) {
		return list.get(location);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends only to list. A matching info_list entry has to be added as well, or getView for the
	 * new position fails on info_list.get.
	 */
	public void addObject(String item) {
		list.add(item);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.child, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView) convertView.findViewById(R.id.text);
			holder.textView2 = (TextView) convertView
					.findViewById(R.id.text_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setTextPaint(position);
		holder.textView1.setText(list.get(position));
		holder.textView2.setText(info_list.get(position));
		return convertView;
	}

	// 查看文字需不需要截断
	private void setTextPaint(int position) {
		// Measures with a 17-pixel paint against the screen width minus 10. It cuts one character
		// at a time and appends an ellipsis until the text is narrower. Because the result
		// replaces the list entry, later calls find that it already fits and leave it alone.
		Paint paint = new Paint();
		paint.setTextSize(17);
		float strWidth = paint.measureText(list.get(position));
		float scr = dm.widthPixels - 10;
		if (strWidth >= scr) {
			int lenth = list.get(position).length();
			for (int i = lenth - 1; i > 0; i--) {
				list.set(position, list.get(position).substring(0, i) + "…");
				if (paint.measureText(list.get(position)) < scr) {
					break;
				}
			}
		}
	}

	public static class ViewHolder {
		public TextView textView1;
		public TextView textView2;
	}

}

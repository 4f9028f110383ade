/*
 * Feeds an expandable list from two parallel structures: a list of group maps and, at the same
 * index, a list of child maps, each map read by fixed string keys. getGroupView and getChildView
 * inflate a row or reuse a recycled one, keep its views in a ViewHolder stored in the row's tag,
 * then copy map values into those views. The holder also lives in one shared field, so the helpers
 * called from getGroupView work on whichever row was bound last and must run after that field is
 * set. Clicks on parts of a group row are forwarded to the public discussIndex, which the owner
 * must assign before any group row is clicked.
 */
package com.talmeria.discuss;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.mainChina.R;

import java.util.List;
import java.util.Map;

public class DiscussAdapter extends BaseExpandableListAdapter {
	private List<Map<String, String>> groups;
	private List<List<Map<String, String>>> childs;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getGroupView and getChildView call, so it points at the row most
	 * recently bound, not at any fixed row.
	 */
	private ViewHolder holder = null;
	private DisplayMetrics dm = null;
	private String title = "";
	public DiscussIndex discussIndex;

	public DiscussAdapter(Context context,
			List<Map<String, String>> groupArray,
			List<List<Map<String, String>>> childArray,
			DisplayMetrics displayMetrics) {
		this.dm = displayMetrics;
		this.groups = groupArray;
		this.childs = childArray;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions, which matches hasStableIds returning false: ids change whenever
	 * rows shift.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A null convertView means there is no recycled row to reuse; otherwise the tag set below
		// supplies the view lookups, so findViewById runs only once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView) convertView.findViewById(R.id.text);
			holder.textView2 = (TextView) convertView
					.findViewById(R.id.text_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Child maps are read by the key "child" for the main line and "text_info" for the second
		// line.
		title = childs.get(groupPosition).get(childPosition).get("child");
		holder.textView1.setText(title);
		holder.textView2.setText(childs.get(groupPosition).get(childPosition)
				.get("text_info"));
		return convertView;
	}

	/**
	 * Shortens str until, drawn by a fresh Paint at text size 17, it is narrower than the screen
	 * width less 10 pixels, then writes it and the child's text_info into the shared holder. For
	 * example, on a 480-pixel-wide screen the limit is 470, so a string measuring 520 is cut back
	 * one character at a time, with "…" appended, until it measures under 470.
	 */
	private void setTextPaint(String str, int groupPosition, int childPosition) {
		Paint paint = new Paint();
		paint.setTextSize(17);
		int lenth = 0;
		float strWidth = paint.measureText(str);
		float scr = dm.widthPixels - 10;
		if (strWidth >= scr) { 
			lenth = str.length();
			// Each pass keeps the first i characters of the current str, and those are still the
			// original prefix, so the result is the original cut to i characters plus the
			// ellipsis. If nothing fits, the loop ends at i == 1, leaving one character and the
			// ellipsis.
			for (int i=(lenth-1);i>0;i--) {
				str = str.substring(0, i) + "…";
				strWidth = paint.measureText(str); // 在当前字符串的末尾添加“…”后重新测量宽度
				if (strWidth < scr) {
					break;
				}
			}
		}
		holder.textView1.setText(str);
		holder.textView2.setText(childs.get(groupPosition).get(childPosition)
				.get("text_info"));
	}

	/**
	 * The adapter keeps the lists passed to its constructor, so later edits to them appear only
	 * after this notification.
	 */
	public void flush() {
		notifyDataSetChanged();// 更新数据
	}

	@Override
	public int getChildrenCount(int position) {
		// position indexes childs directly, so childs needs one entry per group.
		return childs.get(position).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.discuss_group3, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView) convertView
					.findViewById(R.id.groupTo);
			holder.textView2 = (TextView) convertView
					.findViewById(R.id.groupTo1);
			holder.textView3 = (TextView) convertView
					.findViewById(R.id.groupTo3);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.groupTo2);
			holder.groupIndicate = (ImageView) convertView
					.findViewById(R.id.group_indicate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Order matters here: holder was just set for this row, and both setTextGroups and
		// onListener write into that shared field.
		holder.textView1.setText(groups.get(groupPosition).get("group1"));
		setTextGroups(groupPosition);
		// Listeners are replaced on every bind, so a recycled row reports its new group position
		// rather than the position it had before.
		onListener(groupPosition);

		if (isExpanded) {
			holder.groupIndicate.setBackgroundResource(R.drawable.expander_ic_max);
		} else {
			holder.groupIndicate.setBackgroundResource(R.drawable.expander_ic_min);
		}
		return convertView;
	}

	/**
	 * Works like setTextGroups but cuts each of the two comma-separated names to four characters
	 * plus "…", so "abcdefg" shows as "abcd…". When group2 is absent, both views are left as they
	 * are.
	 */
	private void setTextGroupss(int groupPosition) {
		if (groups.get(groupPosition).get("group2") != null) {
			String[] textString = groups.get(groupPosition).get("group2")
					.split(",");
			if (textString[0].length() > 4) {
				String textStr = textString[0].substring(0, 4) + "…";
				holder.textView2.setText(textStr);
			} else {
				holder.textView2.setText(textString[0]);
			}
			if (textString[1].length() > 4) {
				String textStr = textString[1].substring(0, 4) + "…";
				holder.textView3.setText(textStr);
			} else {
				holder.textView3.setText(textString[1]);
			}
		}

	}

	/**
	 * "group2" holds two names separated by a comma. A value with no comma throws on
	 * textString[1]. If the key is absent, both text views are cleared.
	 */
	private void setTextGroups(int groupPosition) {
		if (groups.get(groupPosition).get("group2") != null) {
			String[] textString = groups.get(groupPosition).get("group2")
					.split(",");
			holder.textView2.setText(textString[0]);
			holder.textView3.setText(textString[1]);
		} else {
			holder.textView2.setText("");
			holder.textView3.setText("");
		}
	}

	/**
	 * Applies the same four-character cut to the whole group2 value and writes it into textView2
	 * only; group2 must be present, because length() is called on it directly.
	 */
	private void setTextLenth(int groupPosition) {
		if (groups.get(groupPosition).get("group2").length() > 4) {
			String textStr = groups.get(groupPosition).get("group2")
					.substring(0, 4)
					+ "…";
			holder.textView2.setText(textStr);
		} else {
			holder.textView2.setText(groups.get(groupPosition).get("group2"));
		}
	}

	/**
	 * Binds three click targets on the current holder: the image calls JumpActivity1 with the
	 * group position, and the two name views call JumpActivity3 with index 0 or 1, in the same
	 * order as the comma-split names in group2.
	 */
	private void onListener(final int position) {
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				discussIndex.JumpActivity1(position);
			}
		});
		holder.textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				discussIndex.JumpActivity3(position, 0);
			}
		});

		holder.textView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				discussIndex.JumpActivity3(position, 1);
			}
		});

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Holds the view references found once per inflated row; group rows fill all five fields,
	 * child rows only textView1 and textView2.
	 */
	public static class ViewHolder {
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
		public ImageView imageView;
		public ImageView groupIndicate;
	}

}

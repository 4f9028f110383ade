package com.talmeria.news;

import android.content.Context;
import android.graphics.Color;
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

/**
 * Expandable adapter of the old news page: one group per news channel (key "group") with its
 * headlines as children (key "child"). The icon of a group row reloads that channel through
 * NewsIndex.flushData, so newsIndex must be set before the list is shown. groups and childs are
 * public so NewsIndex can swap in reloaded lists before notifyDataSetChanged. YiminAdapter serves
 * the old immigration page with it.
 */
public class NewsAdapter extends BaseExpandableListAdapter {
	public List<Map<String, String>> groups;
	public List<List<Map<String, String>>> childs;
	public NewsIndex newsIndex;
	/** Key of the child's second line; without one the line is hidden. */
	protected String infoKey;
	private LayoutInflater inflater;
	private DisplayMetrics dm;

	public NewsAdapter(Context context, List<Map<String, String>> groups,
			List<List<Map<String, String>>> childs, DisplayMetrics dm) {
		this.groups = groups;
		this.childs = childs;
		this.dm = dm;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupPosition < childs.size() ? childs.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.discuss_group2, null);
			holder = new GroupHolder();
			holder.title = (TextView) convertView.findViewById(R.id.groupTo);
			holder.refresh = (ImageView) convertView.findViewById(R.id.groupTo2);
			holder.indicator = (ImageView) convertView
					.findViewById(R.id.group_indicate);
			holder.refresh.setImageResource(android.R.drawable.ic_popup_sync);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.title.setText(groups.get(groupPosition).get("group"));
		holder.title.setTextColor(Color.BLACK);
		// Set on every bind so a recycled row reloads its current channel.
		holder.refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flushData(groupPosition);
			}
		});
		holder.indicator.setBackgroundResource(isExpanded ? R.drawable.expander_ic_max
				: R.drawable.expander_ic_min);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child, null);
			holder = new ChildHolder();
			holder.title = (TextView) convertView.findViewById(R.id.text);
			holder.info = (TextView) convertView.findViewById(R.id.text_info);
			if (infoKey == null) {
				holder.info.setVisibility(View.GONE);
			}
			holder.title.setSingleLine(true);
			holder.title.setMaxWidth(dm.widthPixels);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		Map<String, String> child = childs.get(groupPosition).get(childPosition);
		holder.title.setText(child.get("child"));
		if (infoKey != null) {
			holder.info.setText(child.get(infoKey));
		}
		return convertView;
	}

	/** Reloads one group through the page that shows the list. */
	protected void flushData(int groupPosition) {
		if (newsIndex != null) {
			newsIndex.flushData(groupPosition);
		}
	}

	private static class GroupHolder {
		TextView title;
		ImageView refresh;
		ImageView indicator;
	}

	private static class ChildHolder {
		TextView title;
		TextView info;
	}
}

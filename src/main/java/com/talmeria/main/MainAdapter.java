/*
 * Backs an expandable list with two parallel lists of string maps: groups, read by their "group"
 * key, and childs, where entry i holds the rows under group i, each read by its "child" key. Both
 * lists are public fields that the owner can replace, so every count and bind reads them fresh.
 * Group rows keep their views in a GroupHolder tag, and each bind gives the refresh icon a
 * listener that calls mainIndex.flushData with that row's current group position.
 */
package com.talmeria.main;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.mainChina.R;

/**
 * Old home page list: five groups (key "group") with their rows (key "child"). The icon on a
 * group row reloads that group through mainIndex.flushData. MainIndex swaps groups and childs
 * directly and then calls notifyDataSetChanged.
 */
public class MainAdapter extends BaseExpandableListAdapter {

	/**
	 * The owner activity: the source of the inflater, and the target of refresh taps, where it is
	 * checked for null.
	 */
	public MainIndex mainIndex;
	public List<Map<String, String>> groups;
	/**
	 * Parallel to groups: entry i is the list of rows shown under group i.
	 */
	public List<List<Map<String, String>>> childs;

	private LayoutInflater inflater;

	public MainAdapter(MainIndex mainIndex, List<Map<String, String>> groups,
			List<List<Map<String, String>>> childs) {
		this.mainIndex = mainIndex;
		this.groups = groups;
		this.childs = childs;
		// The inflater is taken from the owner here, so mainIndex must be non-null when the
		// adapter is built, even though the tap listener checks it again later.
		inflater = (LayoutInflater) mainIndex
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childs may be shorter than groups while a reload is half done
		if (childs == null || groupPosition >= childs.size()
				|| childs.get(groupPosition) == null) {
			return 0;
		}
		return childs.get(groupPosition).size();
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
		// Ids are plain positions, so a child id is unique only within its own group.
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
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the row root does not get layout params from the
			// list.
			convertView = inflater.inflate(R.layout.discuss_group2, null);
			holder = new GroupHolder();
			holder.title = (TextView) convertView.findViewById(R.id.groupTo);
			holder.refresh = (ImageView) convertView.findViewById(R.id.groupTo2);
			holder.indicator = (ImageView) convertView
					.findViewById(R.id.group_indicate);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.title.setText(groups.get(groupPosition).get("group"));
		// set on every bind so a recycled row reloads its current group
		holder.refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mainIndex != null) {
					mainIndex.flushData(groupPosition);
				}
			}
		});
		// Both indicator states are set on every bind because a recycled row may still show the
		// other state.
		if (isExpanded) {
			holder.indicator.setBackgroundResource(R.drawable.expander_ic_max);
		} else {
			holder.indicator.setBackgroundResource(R.drawable.expander_ic_min);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child, null);
			text = (TextView) convertView.findViewById(R.id.text);
			// The child row's tag is the TextView itself rather than a holder object.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(childs.get(groupPosition).get(childPosition).get("child"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The views of one group row, stored as its tag so that a recycled row skips findViewById.
	 */
	static class GroupHolder {
		TextView title;
		ImageView refresh;
		ImageView indicator;
	}
}

/*
 * Feeds an expandable list from two parallel lists: groups holds one map per group with its label
 * under "group", and childs holds, for each group, a list of child maps. Group rows reuse
 * convertView through a ViewHolder tag and show an expand indicator plus an image. Clicking that
 * image passes the group position to jiayeIndex.JumpActivity, so jiayeIndex must be set before
 * such a click. Child rows use a post layout for group 0 and a two-line layout for every other
 * group. setDataList only swaps the lists, so notifyDataSetChanged is needed before the list shows
 * them.
 */
package com.talmeria.jiaye;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.mainChina.R;

import java.util.List;
import java.util.Map;

public class JiayeAdapter extends BaseExpandableListAdapter {
	private List<Map<String, String>> groups;
	private List<List<Map<String, String>>> childs;

	private LayoutInflater inflater;

	private ViewHolder holder = null;
	private ViewHolder holder1 = null;
	private ViewHolder holder2 = null;
	public JiayeIndex jiayeIndex;

	public JiayeAdapter(Context context, List<Map<String, String>> groups,
			List<List<Map<String, String>>> childs) {
		this.groups = groups;
		this.childs = childs;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDataList(List<Map<String, String>> groups,
			List<List<Map<String, String>>> childs) {
		this.groups = groups;
		this.childs = childs;

	}

	/**
	 * 获取子项
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Indexed by group, then child, so both positions must lie within getGroupCount and
		// getChildrenCount or the List throws IndexOutOfBoundsException.
		return childs.get(groupPosition).get(childPosition);
	}

	/**
	 * 获取子项ID
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is just the position, which is why hasStableIds returns false.
		return childPosition;
	}

	/**
	 * 获取子项显示视图
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh child view and a new holder.
		View view = null;
		String boardAndTime="";
		if(groupPosition==0){
			view = inflater.inflate(R.layout.list_item111, null);

			holder1 = new ViewHolder();
			holder1.textView1 = (TextView) view.findViewById(R.id.text);
			holder1.textView2 = (TextView) view.findViewById(R.id.boardname);
			view.setTag(holder1);
			holder1.textView1.setText(childs.get(groupPosition)
					.get(childPosition).get(
							"child"));
			// With boardName "A" and postTime "B" this gives "版面：A   时间：B"; a missing key
			// concatenates as the text "null".
			boardAndTime="版面："
					+ childs.get(groupPosition).get(childPosition).get("boardName")+"   时间："+
					childs.get(groupPosition).get(childPosition).get("postTime");
			holder1.textView2.setText(boardAndTime);  
		}else{
			view = inflater.inflate(R.layout.friend_child, null);

			holder2 = new ViewHolder();
			holder2.textView1 = (TextView) view.findViewById(R.id.groupTo);
			holder2.textView2 = (TextView) view.findViewById(R.id.groupTo1);
			view.setTag(holder2);
			holder2.textView1.setText(childs.get(groupPosition)
					.get(childPosition).get(
							"child"));
			// child2 is optional; when it is absent the second line is set to empty text.
			if(childs.get(groupPosition)
					.get(childPosition).get("child2")!=null)
			holder2.textView2.setText(childs.get(groupPosition)
					.get(childPosition).get("child2"));
			else holder2.textView2.setText("");
		}

		return view;
	}

	/**
	 * 获取子项个数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// childs must have an entry for every group position, or this lookup throws.
		return childs.get(groupPosition).size();
	}

	/**
	 * 获取组项
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * 获取组项个数
	 */
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * 获取组项ID
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 获取组项显示视图
	 */
	@Override
	public View getGroupView(final int position, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.discuss_group2, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView) convertView.findViewById(R.id.groupTo);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.groupTo2);
			holder.groupIndicate = (ImageView) convertView
					.findViewById(R.id.group_indicate);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the group at position 5 hides its image and so offers no jump; visibility is set
		// both ways because a recycled row keeps its earlier state.
		if(position == 5){
			holder.imageView.setVisibility(View.GONE);
		}else holder.imageView.setVisibility(View.VISIBLE);
		holder.textView1.setText(groups.get(position).get("group"));
		holder.textView1.setTextColor(Color.BLACK);
		
		// The listener is replaced on every bind so it captures this row's position, not the one
		// from a recycled row.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jiayeIndex.JumpActivity(position);
				
			}
		});

		// The indicator drawable follows the expanded state on each bind.
		if (isExpanded) {
			holder.groupIndicate
					.setBackgroundResource(R.drawable.expander_ic_max);
		} else {

			holder.groupIndicate
					.setBackgroundResource(R.drawable.expander_ic_min);
		}

		return convertView;
	}

	/**
	 * Group rows fill textView1, imageView and groupIndicate; child rows fill textView1 and
	 * textView2.
	 */
	public static class ViewHolder {
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
		public TextView textView4;
		public ImageView imageView;
		public ImageView groupIndicate;
	
	}

	/**
	 * 子项是否可选中，如果需要设置子项的点击事件，需要返回true
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * 列表是否具有稳定的ID
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

}

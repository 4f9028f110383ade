/*
 * Feeds an ExpandableListView of forum sections: each BbsBean becomes a title header and its
 * ArticleBean list becomes the child rows. Header and row views come from the shared ViewFactory
 * singleton. getChildType picks one of three row layouts from the article's picture count, and
 * getChildView passes that type back to the factory so recycled views match their layout. Each
 * bound row gets a click listener that opens PostContentActivity with the article's ids, and rows
 * without pictures also link the writer's name to a profile screen through goPerson.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BbsBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.ViewFactory;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;

import java.util.List;

public class BBSpicksAdapter extends BaseExpandableListAdapter {
	/**
	 * These type values must stay within 0 to VIEW_TYPE_COUNT - 1, because the list uses them to
	 * index its pools of recycled child views.
	 */
	private final static int VIEW_TYPE_ONE_PICTURE = 0;
	private final static int VIEW_TYPE_THREE_PICTURE = 1;
	private final static int VIEW_TYPE_NO_PICTURE = 2;
	private final static int VIEW_TYPE_COUNT=3;

	/**
	 * Held by reference, not copied, and must be non-null before the list first asks for counts.
	 */
	private List<BbsBean> datas;
	private Context context;
	private ViewFactory viewFactory;

	public BBSpicksAdapter(Context context, List<BbsBean> datas) {
		this.context = context;
		this.datas = datas;
		viewFactory=ViewFactory.getInstance();
	}

	/**
	 * Swaps in the new list reference and redraws, so later edits to the passed list also show at
	 * the next redraw.
	 */
	public void refreDatas(List<BbsBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return datas.get(groupPosition).getArticles().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * Ids are plain positions and shift when the data changes, which matches hasStableIds
	 * returning false.
	 */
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
		return false;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Maps picture count to layout: 0 gives the no-picture row, 1 or 2 the one-picture row,
		// and anything else (3 and up, or a negative count) the three-picture row; for example
		// picNum 2 yields VIEW_TYPE_ONE_PICTURE.
		int type;
		ArticleBean articleBean=datas.get(groupPosition).getArticles().get(childPosition);
		int num=articleBean.getPicNum();
		switch (num) {
		case 0:
			type=VIEW_TYPE_NO_PICTURE;
			break;
		case 1:
			type=VIEW_TYPE_ONE_PICTURE;
			break;
		case 2:
			type=VIEW_TYPE_ONE_PICTURE;
			break;
		default:
			type=VIEW_TYPE_THREE_PICTURE;
			break;
		}
		return type;
	}

	@Override
	public int getChildTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String title=datas.get(groupPosition).getBbsTitle();
		View view=viewFactory.getHotTitleView(context, convertView, title);
		// A clickable header consumes its own taps, so the list does not receive the group click
		// it would otherwise use to collapse or expand the section.
		view.setClickable(true);
		return view;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The type is recomputed here so the factory is asked for the same layout the list used
		// when choosing convertView.
		int type=getChildType(groupPosition, childPosition);
		// One intent is built per bind and captured by the click listener below, so a recycled row
		// always opens the article it currently shows.
		Intent intent = new Intent(context, PostContentActivity.class);
		Bundle bundle=new Bundle();
		switch (type) {
		case VIEW_TYPE_ONE_PICTURE:
			final ArticleBean articleBean=datas.get(groupPosition).getArticles().get(childPosition);
			convertView=viewFactory.getOnePicView(context, convertView, articleBean);
			bundle.putString("boardId", articleBean.getBoardId());
			bundle.putString("groupId", articleBean.getGroupId());
			bundle.putString("title", articleBean.getTitle());
			bundle.putString("replyAndRead", articleBean.getReplyAndReading());
			bundle.putString("boardName", articleBean.getBoardName());
			bundle.putString("articleId", articleBean.getArticleId());
			bundle.putInt("flag", 1);
			break;
		case VIEW_TYPE_NO_PICTURE:
			final ArticleBean articleBean1=datas.get(groupPosition).getArticles().get(childPosition);
			convertView=viewFactory.getNoPicView(context, convertView, articleBean1);
			// Only the no-picture layout links the writer name to a profile; the other two layouts
			// get no such listener.
			convertView.findViewById(R.id.tv_writer).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goPerson(articleBean1.getWriter());
				}
			});
			bundle.putString("boardId", articleBean1.getBoardId());
			bundle.putString("groupId", articleBean1.getGroupId());
			bundle.putString("title", articleBean1.getTitle());
			bundle.putString("replyAndRead", articleBean1.getReplyAndReading());
			bundle.putString("boardName", articleBean1.getBoardName());
			bundle.putString("articleId", articleBean1.getArticleId());
			bundle.putInt("flag", 1);
			break;
		case VIEW_TYPE_THREE_PICTURE:
			final ArticleBean articleBean2=datas.get(groupPosition).getArticles().get(childPosition);
			convertView=viewFactory.getThreePicView(context, convertView, articleBean2);
			bundle.putString("boardId", articleBean2.getBoardId());
			bundle.putString("groupId", articleBean2.getGroupId());
			bundle.putString("title", articleBean2.getTitle());
			bundle.putString("replyAndRead", articleBean2.getReplyAndReading());
			bundle.putString("boardName", articleBean2.getBoardName());
			bundle.putString("articleId", articleBean2.getArticleId());
			bundle.putInt("flag", 1);
			break;
		}
		intent.putExtras(bundle);
		// Set on every bind, replacing any listener left on a recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * Opens FriendsInfoActivity for the writer, skipping null, empty and the placeholder names "无"
	 * and "暂无" so a tap on those does nothing; the icon URL is sent empty and num_userid as "x".
	 */
	private void goPerson(String username){
		if(username!=null&&!"".equals(username)&&!"无".equals(username)&&!"暂无".equals(username)){
			Intent intent1 = new Intent();
			intent1.putExtra("userName", username);
			intent1.putExtra("userIconUrl", "");
			intent1.putExtra("num_userid", "x");
			intent1.setClass(context,
					FriendsInfoActivity.class);
			context.startActivity(intent1);
		}
	}
}

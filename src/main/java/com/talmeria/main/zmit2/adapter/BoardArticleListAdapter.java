/*
 * Binds a board's articles to a flat list with two row layouts from the shared ViewFactory:
 * sticked articles get the top layout and the rest get the normal one. getView asks
 * getItemViewType for the layout, fetches the matching view, then attaches a row click that opens
 * PostContentActivity with the article's ids and flag 1. Normal rows also send taps on the writer
 * name and the image to goPerson, which opens the writer's profile.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.ViewFactory;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;

import java.util.List;

public class BoardArticleListAdapter extends BaseAdapter {
	private final static int TOP_ARTICLE_TYPE = 0;
	private final static int NOMAL_ARTICLE_TYPE = 1;

	private static final int TYPE_COUNT = 2;
	private List<ArticleBean> datas;
	private Context context;
	private ViewFactory viewFactory;

	public BoardArticleListAdapter(Context context, List<ArticleBean> datas) {
		this.context = context;
		this.datas = datas;
		viewFactory = ViewFactory.getInstance();
	}

	/**
	 * Replaces the reference rather than copying it, so later edits to the passed list show at the
	 * next redraw.
	 */
	public void refreshDatas(List<ArticleBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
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
	public int getItemViewType(int position) {
		// Sticked articles map to 0 and the rest to 1, both below TYPE_COUNT as the list's
		// recycled-view pools require.
		return datas.get(position).isSticked() ? TOP_ARTICLE_TYPE
				: NOMAL_ARTICLE_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		final ArticleBean articleBean = datas.get(position);
		switch (viewType) {
		case TOP_ARTICLE_TYPE:
			convertView = viewFactory.getBoardArticleTopView(context,
					convertView, articleBean);
			break;
		case NOMAL_ARTICLE_TYPE:
			convertView = viewFactory.getBoardArticleNomalView(context,
					convertView, articleBean);
			// The writer name and the image both lead to the writer's profile; sticked rows get
			// neither listener.
			convertView.findViewById(R.id.tv_writer).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goPerson(articleBean.getWriter());
				}
			});
			convertView.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goPerson(articleBean.getWriter());
				}
			});
			break;
		}

		// Built per bind and captured by the listener below, so a recycled row opens the article
		// it now shows.
		Intent intent = new Intent(context, PostContentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("boardId", articleBean.getBoardId());
		bundle.putString("groupId", articleBean.getGroupId());
		bundle.putString("title", articleBean.getTitle());
		bundle.putString("replyAndRead", articleBean.getReplyAndReading());
		bundle.putString("boardName", articleBean.getBoardName());
		bundle.putString("articleId", articleBean.getArticleId());
		bundle.putInt("flag", 1);
		intent.putExtras(bundle);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Ignores null, empty, "无" and "暂无" writer names; otherwise sends the name with an empty icon
	 * URL and "x" as num_userid.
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

/*
 * Shows a list of articles in three row layouts chosen by picture count, with the row views built
 * by the shared ViewFactory. getItemViewType maps 0 pictures to the no-picture layout, 1 or 2 to
 * the one-picture layout and anything else to the three-picture layout. getView passes convertView
 * to the factory method for that type. When flag is 1, rows show the post time in the writer
 * field, hide the board name, and open NewsContentActivity instead of PostContentActivity.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.ViewFactory;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.news.NewsContentActivity;
import com.talmeria.mainChina.R;

import java.util.List;

/**
 * 类型为0：表示一张或两张图的样式。
 * 类型为1：表示三张图的样式。
 * 类型为2：表示无图的样式。
 *
 */
public class TopArticleAdapter extends BaseAdapter{

	private static final int VIEW_TYPE_ONE_PICTURE = 0;
	private static final int VIEW_TYPE_THREE_PICTURE = 1;
	private static final int VIEW_TYPE_NO_PICTURE = 2;
	private static final int VIEW_TYPE_COUNT = 3;
	private Context context;
	private List<ArticleBean> data;
	private ViewFactory viewFactory;
	/**
	 * 0 unless set through the three-argument constructor; any nonzero value opens
	 * NewsContentActivity, but only 1 changes the row's text.
	 */
	private int flag = 0 ;

	public TopArticleAdapter(Context context, List<ArticleBean> data) {
		this.context = context;
		this.data    = data;
		/* viewFactory初始化。(该类提供不同样式的布局加载实例)。 */
		viewFactory = ViewFactory.getInstance();
	}

	public TopArticleAdapter(Context context, List<ArticleBean> data,int flag) {
		this.context = context;
		this.data    = data;
		this.flag = flag ;
		/* viewFactory初始化。(该类提供不同样式的布局加载实例)。 */
		viewFactory = ViewFactory.getInstance();
	}


	//刷新ListView
	public void refresh(List<ArticleBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取每个条目的布局标识。
	 */
	@Override
	public int getItemViewType(int position) {
		// Negative counts, like counts of 3 or more, fall to the three-picture layout; every
		// returned value stays below VIEW_TYPE_COUNT, as the list's view recycling requires.
		int num = data.get(position).getPicNum();
		if (num == 0) {
			return VIEW_TYPE_NO_PICTURE;
		} else if (num < 3 && num > 0) {
			return VIEW_TYPE_ONE_PICTURE;
		} else {
			return VIEW_TYPE_THREE_PICTURE;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * 加载ListView的每个条目。
	 * @param position      当前需要加载的ListView的位置
	 * @param convertView   用来重用的View对象
	 * @param parent        父容器
	 * @return              返回创建或获取的View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ArticleBean mArticleBean = data.get(position);
		// Because the list recycles views by the reported type, a non-null convertView here was
		// built for the same layout, so the factory can reuse it.
		int type = getItemViewType(position);
		switch (type) {
			case VIEW_TYPE_ONE_PICTURE:
				convertView = viewFactory.getOnePicView(context,convertView, mArticleBean);
				break;
			case VIEW_TYPE_THREE_PICTURE:
				convertView = viewFactory.getThreePicView(context,convertView, mArticleBean);
				break;
			case VIEW_TYPE_NO_PICTURE:
				convertView = viewFactory.getNoPicView(context,convertView, mArticleBean);
				break;
		}

		// Runs after the factory has filled the row, so the post time overwrites whatever the
		// factory put in tv_writer.
		if(flag==1){
			TextView sourceTv = (TextView) convertView.findViewById(R.id.tv_writer);
			sourceTv.setText(DateUtil.ToChatTime2(mArticleBean.getPostTime()));
			convertView.findViewById(R.id.tv_board_name).setVisibility(View.GONE);
		}

		// Set on every call because a recycled view still holds the listener bound to the article
		// it showed before.
		convertView.findViewById(R.id.tv_writer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPerson(mArticleBean.getWriter());
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("boardId", mArticleBean.getBoardId());
				bundle.putString("groupId", mArticleBean.getGroupId());
				bundle.putString("title", mArticleBean.getTitle());
				bundle.putString("replyAndRead", mArticleBean.getReplyAndReading());
				bundle.putString("boardName", mArticleBean.getBoardName());
				bundle.putString("boardNameEn", mArticleBean.getBoardNameEn());
				bundle.putString("articleId", mArticleBean.getArticleId());
				// This extra is always 1 here, whatever the adapter's own flag is.
				bundle.putInt("flag", 1);
				i.putExtras(bundle);
				if (flag ==0){
					i.setClass(context, PostContentActivity.class);
				}else {
					i.setClass(context, NewsContentActivity.class);
				}
				context.startActivity(i);
			}
		});

		return convertView;
	}

	private void goPerson(String username) {
		// Null, empty and the two literal placeholder names open nothing.
		if (username == null || "".equals(username)
				|| "无".equals(username) || "暂无".equals(username)) {
			return;
		}

		Intent person = new Intent();
		person.putExtra("userName", username);
		person.putExtra("userIconUrl", "");
		// The profile screen receives only the user name, an empty icon URL and a fixed num_userid
		// value.
		person.putExtra("num_userid", "x");
		person.setClass(context, FriendsInfoActivity.class);
		context.startActivity(person);

	}



}

/*
 * Lists favourited jokes as single-line text rows taken from ArticleBean notes. Tapping a row
 * starts NewsJokeContent with that article's ids, title, reply count and board name. The whole
 * data list is passed along as well. A long press asks for confirmation and then posts the row's
 * position to the supplied Handler as message 2. Any removal is left to the handler's owner.
 */
package com.talmeria.main.zmit2.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.news.NewsJokeContent;
import com.talmeria.mainChina.R;

import java.util.ArrayList;
import java.util.List;

public class JokeFavAdapter extends BaseAdapter {
	private List<ArticleBean> datas;
	private Context context;
	private Handler handler;

	/**
	 * The list is stored by reference; refreshDatas swaps it and redraws.
	 */
	public JokeFavAdapter(Context context, List<ArticleBean> data, Handler handler) {
		datas = data;
		this.context = context;
		this.handler = handler;
	}

	// 刷新数据
	public void refreshDatas(List<ArticleBean> data) {
		this.datas = data;
		this.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ArticleBean articleBean = datas.get(position);
		ViewHolder holder = null;
		// Reuses the holder from a recycled view; all views here come from the same layout, so the
		// tag is always a ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_joke_fav, null);
			holder.tv_joke_fav_content = (TextView) convertView.findViewById(R.id.tv_joke_fav_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Line breaks are stripped after trimming, so a multi-line note shows as one run of text.
		String content1 = articleBean.getNotes().trim().replaceAll("\r|\n", "");
		holder.tv_joke_fav_content.setText(content1);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				String boardId = articleBean.getBoardId();
				String groupId = articleBean.getGroupId();
				String title = articleBean.getTitle();
				String replyNum = articleBean.getReplyNum();
				String boardName = articleBean.getBoardName();
				String articleId = articleBean.getArticleId();
				bundle.putString("boardId", boardId);
				bundle.putString("groupId", groupId);
				bundle.putString("title", title);
				bundle.putString("replyNum", replyNum);
				bundle.putString("boardName", boardName);
				bundle.putString("articleId", articleId);
				Log.e("msgmsg", boardId + "--" + groupId + "--" + title + "--" + replyNum + "--" + boardName + "--" + articleId);
				// The data list is wrapped as the single element of a raw list under "list", not
				// spread item by item.
				ArrayList list = new ArrayList();
				list.add(datas);
				bundle.putParcelableArrayList("list", list);
				intent.putExtras(bundle);
				intent.setClass(context, NewsJokeContent.class);
				context.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The positive "取消" button only dismisses, and the negative "确定" button confirms
				// the removal.
				new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要取消该收藏吗？").setPositiveButton("取消", null)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Message msg = new Message();
								// The position boxes to an Integer and is fixed when the row was
								// bound, so it matches the data only until the list changes.
								msg.obj = position;
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}).show();
				return true;
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_joke_fav_content;
	}
}

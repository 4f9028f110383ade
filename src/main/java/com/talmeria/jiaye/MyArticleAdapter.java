package com.talmeria.jiaye;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmeria.main.zmit2.bean.ArticleBean;

import java.util.List;

/**
 * MyArticlexAdapter rows for MyArticle. Taps must reach MyArticle.onListItemClick, so the rows
 * take no clicks themselves; a long press on a row is reported through the list as what 4 with
 * the Integer position in the article list.
 */
public class MyArticleAdapter extends MyArticlexAdapter {
	private Handler handler;
	private ListView boundList;

	public MyArticleAdapter(MyArticle activity, List<ArticleBean> list,
			Handler handler) {
		super(activity, list, handler);
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.item.setOnClickListener(null);
		holder.item.setOnLongClickListener(null);
		holder.item.setClickable(false);
		holder.item.setLongClickable(false);
		if (parent instanceof ListView && parent != boundList) {
			boundList = (ListView) parent;
			boundList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> list, View row,
						int listPosition, long id) {
					// List positions count the header rows; the handler wants the row index.
					int index = listPosition - boundList.getHeaderViewsCount();
					if (index < 0 || index >= getCount()) {
						return false;
					}
					Message message = new Message();
					message.what = 4;
					message.obj = index;
					handler.sendMessage(message);
					return true;
				}
			});
		}
		return view;
	}
}

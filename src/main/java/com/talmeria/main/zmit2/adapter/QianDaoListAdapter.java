/*
 * Lists check-in entries; each row shows its text, a time, a name line and a horizontal strip of
 * thumbnails parsed from a bracketed string of URLs. The flag given at construction picks the text
 * layout: "qiandaolist" shows the user name and then the time, and "mysign" shows the time, then
 * the place followed by the check-in word. refresh swaps in a new list, while addList refills the
 * list the adapter already holds. Thumbnails go through the shared Universal Image Loader, cached
 * in memory, with a default icon while loading or on failure.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.QianDaoBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;
import java.util.List;

public class QianDaoListAdapter extends BaseAdapter {

	private Context context;
	private List<QianDaoBean> list;
	private Handler handler;
	private String flag;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public QianDaoListAdapter(Context context, List<QianDaoBean> list,
			Handler handler, String flag) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.flag = flag;
		mImageLoader = ImageLoader.getInstance();
		// One options object serves every thumbnail, so all share the same placeholder and memory
		// caching.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnFail(R.drawable.default_icon)
				.showImageOnLoading(R.drawable.default_icon).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refresh(List<QianDaoBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Clears and refills the list object the adapter holds, which is the one given to the
	 * constructor or to refresh, so the caller's list changes too. The argument must be a
	 * different collection, because passing that same list clears it before the copy and leaves it
	 * empty.
	 */
	public void addList(Collection<? extends QianDaoBean> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_item_qiandaolist, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_qiandao_content.setText(list.get(position).getContent()); // 设置签到内容
		// publishTime must be a numeric string; it is parsed as a long for
		// StaticString.ToChatTime, and a non-numeric value throws here.
		String time = StaticString.ToChatTime(Long.parseLong(list.get(position)
				.getPublishTime()));
		// flag is compared with equals, so it must not be null.
		if (flag.equals("qiandaolist")) {
			viewHolder.tv_qiandao_username.setText(list.get(position)
					.getUserName()); // 设置签到人名字
			viewHolder.tv_qiandao_pushtime.setText(time);
		} else if (flag.equals("mysign")) {
			viewHolder.tv_qiandao_username.setText(time);
			viewHolder.tv_signinfo.setText("在");
			viewHolder.tv_qiandao_pushtime.setText(list.get(position)
					.getCnName() + " 签到");
		}
		String str = list.get(position).getImgList();

		// Thumbnails are built anew on each bind, so a reused row's old ones are removed first.
		if (viewHolder.ll_qiandao_imgsContainer.getChildCount() != 0) {
			viewHolder.ll_qiandao_imgsContainer.removeAllViews();
		}
		if (str != null && !str.equals("") && !str.equals("null") && !str.equals("[]")) {
			// 去掉首尾的括号
			String imgPaths = str.substring(1, str.length() - 1);
			String[] paths = imgPaths.split(",");
			for (int i = 0; i < paths.length; i++) {
				paths[i] = paths[i].replace("\\/", "/");
				paths[i] = paths[i].substring(1, paths[i].length() - 1);
				ImageView imageview = new ImageView(context);
				// Each thumbnail is 200 by 160 px and stretched to fill; the 24 px left padding is
				// the gap between images.
				imageview.setLayoutParams(new ViewGroup.LayoutParams(200, 160));
				imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				imageview.setPadding(24, 0, 0, 0);
				mImageLoader.displayImage(paths[i], imageview, options);
				viewHolder.ll_qiandao_imgsContainer.addView(imageview);
			}
			viewHolder.hScroll_qiandao.setVisibility(View.VISIBLE);
		} else {
			viewHolder.hScroll_qiandao.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_qiandao_content;
		private LinearLayout ll_qiandao_imgsContainer;
		private TextView tv_qiandao_username;
		private TextView tv_qiandao_pushtime;
		private TextView tv_signinfo;
		private HorizontalScrollView hScroll_qiandao;

		public ViewHolder(View converView) {
			tv_qiandao_content = (TextView) converView
					.findViewById(R.id.tv_qiandao_content);
			ll_qiandao_imgsContainer = (LinearLayout) converView
					.findViewById(R.id.ll_qiandao_imgsContainer);
			tv_qiandao_username = (TextView) converView
					.findViewById(R.id.tv_qiandao_username);
			tv_qiandao_pushtime = (TextView) converView
					.findViewById(R.id.tv_qiandao_pushtime);
			tv_signinfo = (TextView) converView.findViewById(R.id.tv_signinfo);
			hScroll_qiandao = (HorizontalScrollView) converView
					.findViewById(R.id.hScroll_qiandao);
		}
	}

}

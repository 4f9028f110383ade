/*
 * Binds a list of picture posts to rows showing a cover image, a shortened title, the picture
 * count and the reply count. The cover is loaded through Universal Image Loader with options built
 * once in the constructor, and each row keeps its child views in a ViewHolder stored as the view's
 * tag. Tapping a row opens BeautyPicsContent with the post's ids and the whole current list. When
 * flag is 2, a long press asks for confirmation and then hands the row position to the supplied
 * Handler.
 */
package com.talmeria.main.zmit2.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.NewsBean;
import com.talmeria.main.zmit2.news.BeautyPicsContent;
import com.talmeria.mainChina.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class BeautyPicsAdapter extends BaseAdapter {

	private Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();
    private List<ArticleBean> datas;
	private ArrayList<String> pictureList = new ArrayList<String>();
	private List<NewsBean> DescDatas;
	/**
	 * Only the value 2 enables the long-press dialog in getView.
	 */
	private int flag;
	DisplayImageOptions options;
	/**
	 * Receives a message with what=2 and the row position once the user confirms removing the
	 * favourite.
	 */
	private Handler handler;

	public BeautyPicsAdapter(Context context, List<ArticleBean> data,int flag,Handler handler) {
		// Placeholders cover loading, an empty URI and failure; images are cached in memory and on
		// disk, scaled to the target size, and decoded as RGB_565, which takes two bytes per pixel
		// instead of four.
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.zmit_img_loading)
		.showImageForEmptyUri(R.drawable.post_content_pic_loading_fail)
        .showImageOnFail(R.drawable.post_content_pic_loading_fail)
		.cacheOnDisk(true).cacheInMemory(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .bitmapConfig(Bitmap.Config.RGB_565).build();
		datas=data;
		this.context = context;
		this.flag=flag;
		this.handler=handler;
	}
    /**
     * Swaps the list reference without copying and redraws; getCount then reads the new list's
     * size.
     */
    public void refreshDatas(List<ArticleBean> data){
    	datas=data;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		DescDatas = new ArrayList<NewsBean>();
		final ArticleBean articleBean = datas.get(position);

		ViewHolder viewHolder;

		// Inflates and looks up the row's views only for a fresh row; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_beauty_item, null);
			viewHolder.iv_beauty_item = (ImageView) convertView
					.findViewById(R.id.iv_beauty_item);
			viewHolder.tv_pic_num = (TextView) convertView
					.findViewById(R.id.tv_pic_num);
			viewHolder.tv_pic_title = (TextView) convertView
					.findViewById(R.id.tv_pic_title);
			viewHolder.tv_pic_reply_num = (TextView) convertView
					.findViewById(R.id.tv_pic_reply_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		List<String> imgurl = articleBean.getPicList();
		// Only the first picture serves as the cover; an empty list passes a null URI so the
		// empty-URI image replaces any cover left on a recycled row.
		if (imgurl.size() > 0) {

			if (viewHolder.iv_beauty_item.getHeight() > 240) {
				imageLoader.displayImage(imgurl.get(0),
						viewHolder.iv_beauty_item, options);
			} else {
					imageLoader.displayImage(imgurl.get(0),
								viewHolder.iv_beauty_item, options);
			}

		} else {
			imageLoader.displayImage(null, viewHolder.iv_beauty_item, options);
		}

		// Titles longer than 17 characters are cut to their first 18 and given "..."; for example
		// a 25-character title shows 18 characters plus the dots.
		if (articleBean.getTitle().length() > 17) {
			String Title = articleBean.getTitle().substring(0, 18);
			viewHolder.tv_pic_title.setText(Title + "...");
		} else {
			viewHolder.tv_pic_title.setText(articleBean.getTitle());
		}
		viewHolder.tv_pic_num.setText(articleBean.getPicNums() + "图");
		viewHolder.tv_pic_reply_num.setText(articleBean.getReplyNum() + "评论");

		// The listener reads the articleBean captured in this call, so it opens the post this row
		// is bound to now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				String boardId = articleBean.getBoardId();
				String groupId = articleBean.getGroupId();
				bundle.putString("boardId", boardId);
				bundle.putString("groupId", groupId);
				bundle.putString("title", articleBean.getTitle());
				bundle.putString("replyNum", articleBean.getReplyNum());
				bundle.putString("boardName", articleBean.getBoardName());
				bundle.putString("articleId", articleBean.getArticleId());
				bundle.putInt("imgNum", articleBean.getPicNum());
				// The whole adapter list goes in as a single element of the parcelable list stored
				// under "list".
				ArrayList list = new ArrayList();
				list.add(datas);
				bundle.putParcelableArrayList("list", list);
				intent.putExtras(bundle);
				intent.setClass(context, BeautyPicsContent.class);
				context.startActivity(intent);
			}
		});
		// The long-press listener is attached only when flag is 2, and since flag is fixed per
		// adapter, every row of such an adapter gets it.
		if(flag==2){
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The positive button, labelled cancel, only closes the dialog; the negative
					// button, labelled confirm, sends the message.
					new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("确定要取消该收藏吗？")
					.setPositiveButton("取消", null)
					.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//发送handler
							Message msg=new Message();
							// obj holds the row position captured at bind time, and what=2 tags
							// the message for the handler.
							msg.obj=position;
							msg.what=2;
							handler.sendMessage(msg);
						}
					})
					.show();
					return true;
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds the row's four views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	static class ViewHolder {
		private ImageView iv_beauty_item;
		private TextView tv_pic_num;
		private TextView tv_pic_title;
		private TextView tv_pic_reply_num;

	}
}

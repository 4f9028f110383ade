/*
 * Feeds a list view of articles and picks one of two row layouts per item, depending on whether
 * the article has a content image. Taps go back to the owning screen through the Handler passed
 * in. getItemViewType chooses the layout, and getView inflates or recycles the matching holder and
 * binds the text, time and image. toPostContentActivity posts the tapped article as a Message, and
 * refresh swaps in a new list and asks the list view to rebind. The list reference is shared with
 * the caller, so changes made to it show up after the next notify.
 */
package com.talmeria.club;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;

import java.util.List;

public class ClubRecommendationAdapter extends BaseAdapter {	
	private Context context;
	private List<ArticleBean> data;	
	private LayoutInflater mInflater;
	private ImageWorker mImageLoader;
	private Handler handler;
	/**
	 * Must match the number of distinct values getItemViewType returns. The list view keeps a
	 * separate recycle pool per type, numbered from 0 up to this count minus one, which is why the
	 * two type values are 0 and 1.
	 */
	private static final int VIEW_TYPE_COUNT = 2;
	private static final int VIEW_TYPE_WITH_PICTURE = 1;
	private static final int VIEW_TYPE_NO_PICTURE = 0;
	
	public ClubRecommendationAdapter(Context context,List<ArticleBean> data,Handler handler)
	{
		this.context= context;
		this.data = data;
		this.handler = handler;
		mInflater = LayoutInflater.from(context);
		// Each adapter makes its own ImageFetcher but attaches the ImageCache instance for this
		// context, so cached images are shared across adapters that use it.
		mImageLoader = new ImageFetcher(context);
		mImageLoader.setImageCache(ImageCache.getInstance(context));
	}
	@Override
	public int getCount() {		
		// An empty list gives a count of 0, so the list view asks getView only for positions that
		// exist.
		return data.size()>0?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		 if (data.size()>0){
			 // An article counts as having a picture when its content image string is non-empty:
			 // "" gives VIEW_TYPE_NO_PICTURE, and any non-empty URL gives VIEW_TYPE_WITH_PICTURE.
			 int contentImgLen =data.get(position).getContentImg().length();
			 return contentImgLen > 0 ? VIEW_TYPE_WITH_PICTURE
						: VIEW_TYPE_NO_PICTURE;
		 }else {
			return VIEW_TYPE_NO_PICTURE;
		}
		
	}
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (data.size()>0)
		{
			final ArticleBean articleBean = data.get(position);	
			int type = getItemViewType(position);
			switch (type) {
			case VIEW_TYPE_WITH_PICTURE:
				ViewHolder holder;
				// Recycling is per view type, so a non-null convertView here was built by this
				// same branch, and its tag is a ViewHolder for the cast below.
				if(convertView==null)
				{
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.zmit_activity_club_index_content,null);
					holder.RecArticleItem =(LinearLayout) convertView.findViewById(R.id.club_content_item);
					holder.RecArticleTitle = (TextView) convertView.findViewById(R.id.clubContentTitle);
					holder.RecArticleContentText = (TextView) convertView.findViewById(R.id.clubContentText);
					holder.RecArticleContentImg = (ImageView) convertView.findViewById(R.id.clubContentImage);
					holder.RecArticleReadNum = (TextView)convertView.findViewById(R.id.clubContentRead);
					holder.RecArticleSection =(TextView)convertView.findViewById(R.id.clubContentBoardName);
					holder.RecArticleTime = (TextView)convertView.findViewById(R.id.clubContentPostTime);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.RecArticleTitle.setText(articleBean.getTitle());
				holder.RecArticleContentText.setText(articleBean.getContentText());
				// The reading count is shown as the number followed by a fixed label, e.g. 120
				// becomes "120 阅读".
				holder.RecArticleReadNum.setText(articleBean.getReadingNum()+" 阅读");
				holder.RecArticleSection.setText(articleBean.getBoardName());
				holder.RecArticleTime.setText(DateUtil.ToChatTime2(articleBean.getPostTime()));
				// When StaticString.isNoImage is set and BaseTools.isWifi reports false, the
				// placeholder drawable is shown and nothing is fetched. In every other case the
				// image is loaded with that drawable as its placeholder.
				if(StaticString.isNoImage)
				{
					if(!BaseTools.isWifi(context)){
						 holder.RecArticleContentImg.setImageResource(R.drawable.club_hot_and_listview_default_pic);
					}else {
						mImageLoader.loadImage(articleBean.getContentImg(),	holder.RecArticleContentImg,R.drawable.club_hot_and_listview_default_pic);	
					}
				}else {
					mImageLoader.loadImage(articleBean.getContentImg(),holder.RecArticleContentImg,R.drawable.club_hot_and_listview_default_pic);
				}
				// The listener is set again on every bind because a recycled row may now show a
				// different article. The final articleBean captured here is the one for this
				// position.
				holder.RecArticleItem.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						toPostContentActivity(articleBean);
					}
				});
				break;
				
			case VIEW_TYPE_NO_PICTURE:
				ViewHolderNoPic holderNoPic;
				// Same per-type recycling rule: a reused view here was inflated from the
				// no-picture layout, so its tag is a ViewHolderNoPic.
				if(convertView == null){
					holderNoPic = new ViewHolderNoPic();
					convertView = mInflater.inflate(R.layout.zmit_activity_club_index_content_no_pic,null);
					holderNoPic.RecArticleItem =(LinearLayout) convertView.findViewById(R.id.club_content_item);
					holderNoPic.RecArticleTitle = (TextView) convertView.findViewById(R.id.clubContentTitle);
					holderNoPic.RecArticleContentText = (TextView) convertView.findViewById(R.id.clubContentText);
					holderNoPic.RecArticleReadNum = (TextView)convertView.findViewById(R.id.clubContentRead);
					holderNoPic.RecArticleSection =(TextView)convertView.findViewById(R.id.clubContentBoardName);
					holderNoPic.RecArticleTime = (TextView)convertView.findViewById(R.id.clubContentPostTime);
					convertView.setTag(holderNoPic);
				}else {
					holderNoPic = (ViewHolderNoPic) convertView.getTag();
				}
				
				holderNoPic.RecArticleTitle.setText(articleBean.getTitle());
				holderNoPic.RecArticleContentText.setText(articleBean.getContentText());
				holderNoPic.RecArticleReadNum.setText(articleBean.getReadingNum()+" 阅读");
				holderNoPic.RecArticleSection.setText(articleBean.getBoardName());
				holderNoPic.RecArticleTime.setText(DateUtil.ToChatTime2(articleBean.getPostTime()));
				holderNoPic.RecArticleItem.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						toPostContentActivity(articleBean);
					}
					
				});				
				break;
			default:
				break;
			}			
		}else {
			// With an empty list the picture layout is used, with all text blanked and the image
			// hidden.
			ViewHolder holder;
			if(convertView==null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.zmit_activity_club_index_content,null);
				holder.RecArticleItem =(LinearLayout) convertView.findViewById(R.id.club_content_item);
				holder.RecArticleTitle = (TextView) convertView.findViewById(R.id.clubContentTitle);
				holder.RecArticleContentText = (TextView) convertView.findViewById(R.id.clubContentText);
				holder.RecArticleContentImg = (ImageView) convertView.findViewById(R.id.clubContentImage);
				holder.RecArticleReadNum = (TextView)convertView.findViewById(R.id.clubContentRead);
				holder.RecArticleSection =(TextView)convertView.findViewById(R.id.clubContentBoardName);
				holder.RecArticleTime = (TextView)convertView.findViewById(R.id.clubContentPostTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.RecArticleTitle.setText("");
			holder.RecArticleContentText.setText("");
			holder.RecArticleReadNum.setText("");
			holder.RecArticleSection.setText("");
			holder.RecArticleTime.setText("");
			holder.RecArticleContentImg.setVisibility(View.GONE);
		}		
		return convertView;
	}
	private void toPostContentActivity(ArticleBean articleBean)
	{
		// what is 13 and obj is the tapped article. Handling is up to the Handler supplied by the
		// caller, which must recognise that code.
		Message msg = new Message();
		msg.what = 13;
		msg.obj = articleBean;
		handler.sendMessage(msg);
	}
	/**
	 * Caches a row's child views in the view's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		LinearLayout RecArticleItem;
		TextView RecArticleTitle;
		TextView RecArticleContentText;
		ImageView RecArticleContentImg;
		TextView RecArticleReadNum;
		TextView RecArticleSection;
		TextView RecArticleTime;
	}
	static class ViewHolderNoPic {
		LinearLayout RecArticleItem;
		TextView RecArticleTitle;
		TextView RecArticleContentText;
		TextView RecArticleReadNum;
		TextView RecArticleSection;
		TextView RecArticleTime;
	}
	/**
	 * Replaces the backing list reference instead of copying it, then triggers a rebind of the
	 * visible rows.
	 */
	public void refresh(List<ArticleBean> data){
		this.data = data;
		notifyDataSetChanged();
	}
}

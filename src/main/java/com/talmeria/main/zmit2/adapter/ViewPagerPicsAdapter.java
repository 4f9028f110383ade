/*
 * Serves a fixed set of prebuilt ImageViews, one per article, as the pages of a ViewPager.
 * initImageViews runs from both constructors and from refresh. It loads each article's first
 * picture, or a default drawable, into a view and wires a tap that starts an article screen with
 * the article's fields in a Bundle. instantiateItem attaches the cached view and returns it as the
 * page key, which is why isViewFromObject compares by identity. getItemPosition returns
 * POSITION_NONE, so a refresh makes the pager rebuild every page from the new views.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.news.NewsContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerPicsAdapter extends PagerAdapter {
	private List<ArticleBean> picsData;// 轮播展示图片数据集
	/**
	 * Parallel to picsData: index i holds the view built for picsData.get(i), so after
	 * initImageViews both lists have the same size.
	 */
	private List<ImageView> imageViews;// 缓存ImageView
	private Context context;// 上下文
	/**
	 * The two-argument constructor leaves this false, so taps from that adapter open
	 * PostContentActivity.
	 */
	private boolean isNews;
	private static final int PIC_COUNT = 3;// 图片数量
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One placeholder covers loading, an empty URI and a failed decode; RGB_565 keeps 2 bytes per
	 * pixel instead of the 4 of ARGB_8888.
	 */
	DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bbs_viewpager_default_pic) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.bbs_viewpager_default_pic) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.bbs_viewpager_default_pic) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public ViewPagerPicsAdapter(Context context, List<ArticleBean> picsData) {
		this.context = context;
		this.picsData = picsData;
		initImageViews();
	}

	public ViewPagerPicsAdapter(Context context, List<ArticleBean> picsData,
			boolean isNews) {
		this.context = context;
		this.picsData = picsData;
		this.isNews = isNews;
		initImageViews();
	}

	/**
	 * 初始化ImageView缓存
	 */
	private void initImageViews() {
		// A new list replaces the old one, so a refresh never mixes views from two data sets.
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < picsData.size(); i++) {
			ImageView imageView = new ImageView(context);
			Log.e("ViewPagerPicsAdapter", picsData.get(i).toString());
			// Only the first URL in picList is shown; a null list falls back to the default
			// picture.
			if (picsData.get(i).getPicList() != null) {

				// With isNoImage set, remote pictures load only on Wi-Fi and other networks get
				// the default picture; with it clear, the picture is loaded whatever the network.
				if (StaticString.isNoImage) {
					if (!BaseTools.isWifi(context)) {
						imageView
								.setImageResource(R.drawable.bbs_viewpager_default_pic);
					} else {
						imageLoader.displayImage(picsData.get(i).getPicList()
								.get(0), imageView, displayImageOptions);
					}
				} else {
					imageLoader.displayImage(picsData.get(i).getPicList()
							.get(0), imageView, displayImageOptions);
				}

			} else {
				imageView
						.setImageResource(R.drawable.bbs_viewpager_default_pic);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// A final copy for this iteration, so each listener opens the article of its own page.
			final ArticleBean article = picsData.get(i);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("boardId",
							article.getBoardId());
					bundle.putString("groupId",
							article.getGroupId());
					bundle.putString("title",
							article.getTitle());
					bundle.putString("replyAndRead",
							article.getReplyAndReading());
					bundle.putString("boardName",
							article.getBoardName());
					// articleId is given the group id, the same value sent as groupId.
					bundle.putString("articleId",
							article.getGroupId());
					bundle.putInt("flag", 1);
					intent.putExtras(bundle);
					if (isNews) {
						intent.setClass(context, NewsContentActivity.class);
					} else {
						intent.setClass(context, PostContentActivity.class);
					}
					context.startActivity(intent);
				}
			});
			imageViews.add(imageView);
		}
	}

	/**
	 * Rebuilds the views before notifying, because getCount reads picsData while instantiateItem
	 * indexes imageViews, and the two must agree in size.
	 */
	public void refresh(List<ArticleBean> picsData) {
		this.picsData = picsData;
		initImageViews();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return picsData.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(imageViews.get(arg1));
		return imageViews.get(arg1);
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page stale on notifyDataSetChanged, so the pager destroys them and calls
		// instantiateItem again, picking up the views built by refresh.
		return POSITION_NONE;
	}

}

/*
 * Renders one news article as a single list row: a title, a header of source, time and read count,
 * and a body built line by line. In the body, a line holding an image URL becomes a tappable
 * ImageView loaded through Universal Image Loader, and any other line becomes a linkified text
 * view. getView fills the header, then putData2 splits the content on newlines and uses Suffix to
 * find where each image URL ends. A separate loadImg path fills a shared URL-to-Drawable map from
 * a cache or from background downloads, then posts message 1 so the main-thread handler calls
 * notifyDataSetChanged. getContent strips header and signature lines from a content string.
 */
package com.talmeria.main.zmit2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.AsyncImageLoader.ImageCallback;
import com.talmeria.comm.MyTextView;
import com.talmeria.main.zmit2.bean.NewsBean;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.news.ImageShowWithUIL;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing Runnable lets an instance be handed to a thread or handler; its run waits 200 ms
 * and then refreshes the list.
 */
public class NewsContentAdapter extends BaseAdapter implements Runnable {
	
	private Context context;

	private List<NewsBean> datas;
	private List<String> lis = null;
	/**
	 * Maps an image URL to its Drawable, or to the fail drawable when a download returned null;
	 * written from worker threads and from the loader callback.
	 */
	private HashMap<String,Drawable> hashMap = null;
	/**
	 * Holds true for each URL whose download callback delivered a null drawable.
	 */
	private HashMap<String,Boolean> tupianfail = null;
	/**
	 * Set true for a position as soon as loadImg has collected that position's URLs, before any
	 * download finishes.
	 */
	private SparseBooleanArray isImgLoaded = null;
	private int width = -1;
    /**
     * getView inflates a fresh row whenever position differs from this value, so while it holds -1
     * every call builds a new holder.
     */
    int flag = -1;
	private AsyncImageLoader asyncImageLoader;
	
	private Handler handler;
	private SharedPreferences sp = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private boolean yiminFlag;
	
	/**
	 * A linear full turn about the view's own center, 700 ms per turn, repeated 1000 times.
	 */
	private RotateAnimation animation;
	
	public void setDatas(List<NewsBean> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	public NewsContentAdapter(Context context, List<NewsBean> datas) {
		this.context = context;
		this.datas = datas;
        // These preferences supply the body text size read in putData2.
        sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        hashMap = new HashMap<String,Drawable>();
        asyncImageLoader = new AsyncImageLoader();
        tupianfail = new HashMap<String,Boolean>();
        isImgLoaded = new SparseBooleanArray(datas.size());
        width = StaticString.SCREEN_WIDTH - 20;
        animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(700);
		animation.setFillAfter(false);
		animation.setRepeatCount(1000);
		// The handler binds to the thread that runs the constructor; only what == 1 triggers a
		// refresh, and other codes are ignored.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					
					case 1:
						Log.e("", "tupian chushihua  notify");
						notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
		};
	}
	private static final String imageLoaderTypeForArticleContent = "articleContent";

	/**
	 * "articleHead" uses the head drawable for loading, empty URI and failure; "articleContent"
	 * uses loading and fail drawables; any other type leaves all three at 0. RGB_565 stores 2
	 * bytes per pixel instead of 4 for ARGB_8888.
	 */
	private DisplayImageOptions selectDisplayImageOptions(String type) {
		int loadingImageType = 0;
		int loadingErrorImageType = 0;
		int errorImageType = 0;
		if (type.equals("articleHead")) {
			loadingImageType = R.drawable.zmit_head;
			loadingErrorImageType = R.drawable.zmit_head;
			errorImageType = R.drawable.zmit_head;
		} 
		 else if (type.equals(imageLoaderTypeForArticleContent)) {
			loadingImageType = R.drawable.post_content_pic_loading;
			loadingErrorImageType = R.drawable.post_content_pic_loading_fail;
			errorImageType = R.drawable.post_content_pic_loading_fail;
		}
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImageType)
				.showImageForEmptyUri(loadingErrorImageType)
				.showImageOnFail(errorImageType).cacheOnDisc(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return displayImageOptions;
	}
	/**
	 * With yiminFlag set, getView fills the header fields with author, board name and time instead
	 * of source, time and read count.
	 */
	public NewsContentAdapter(Context context, List<NewsBean> datas,
			boolean yiminFlag) {
		this(context,datas);
		this.yiminFlag = yiminFlag;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (datas.size() > 0) {
			count = 1;
		}
		return count;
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
		NewsBean newsBean = datas.get(position);
		ViewHolder holder;
        // A new holder and layout are built when the position differs from flag; otherwise the
        // holder is taken from the recycled view's tag.
        if (flag != position) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_news_content, null);
			
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.source = (TextView) convertView.findViewById(R.id.tv_source);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.readnum = (TextView) convertView.findViewById(R.id.tv_readnum);
			holder.readnumImg = (ImageView) convertView.findViewById(R.id.iv_eye);
			holder.newsContent = (LinearLayout) convertView.findViewById(R.id.ll_news_content);
			convertView.setTag(holder);
			
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
		// In this mode the read-count field shows the formatted time, so the eye icon is hidden.
		if (yiminFlag ) {
			holder.source.setText(newsBean.getAuthor());
			holder.time.setText(newsBean.getBoardName());
			holder.readnum.setText(DateUtil.ToChatTime2(newsBean.getTime()));
			holder.readnumImg.setVisibility(View.GONE);
		}else {
			holder.source.setText("来源："+newsBean.getSource());
			holder.time.setText(DateUtil.ToChatTime2(newsBean.getTime()));
			holder.readnum.setText(newsBean.getReadNum());
		}
		holder.title.setText(newsBean.getTitle());
		// The body views are appended to the holder's newsContent layout.
		putData2(holder,hashMap,newsBean.getContent());
		return convertView;
	}
	private void loadImg(NewsBean newsBean,int position) {
		String[] processString = newsBean.getContent().split("\n");
		final List<String> urls = new ArrayList<String>();
		for (int i = 0; i < processString.length; i++) {
			String line = processString[i];
			Log.e("", "tupianfujian  " + line);
			int httpStart = line.indexOf("http");
			int suffixEnd = Suffix(line);
			if (httpStart >= 0 && httpStart < 3 && suffixEnd >= 3) {
				Log.e("", "tupian url temp  " + line);
				final String urlString = line.substring(httpStart, suffixEnd);
				urls.add(urlString);
			}
		}
		isImgLoaded.put(position,true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (final String urlString : urls) {
					// URLs already in the map are skipped, so a cached or failed URL is not
					// fetched again.
					if (hashMap.get(urlString) == null) {
						Bitmap cached = ImageDownloader.getBitmapFromCache(urlString);
						if (cached != null) {
							Drawable drawable = new BitmapDrawable(cached);
							hashMap.put(urlString,drawable);
							// Each cache hit posts its own refresh message, so three cached images
							// cause three notifyDataSetChanged calls.
							handler.sendEmptyMessage(1);
						} else {
							// Each URL that is missing from the map and the cache gets its own
							// download thread.
							new Thread(new Runnable(){

								@Override
								public void run() {
									try {
										getDrawables1(urlString);
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Log.e("", "tupian chushihua  thread");
								}
								
							}).start();
						}
					}
				}
			}
		}).start();
	}

	// Returns the index just past an image file extension in the line, or -1 if none.
	private int Suffix(String line) {
		int position = -1;
		int png = line.indexOf("png");
		int jpg = line.indexOf("jpg");
		int jpeg = line.indexOf("jpeg");
		int bmp = line.indexOf("bmp");
		int pcx = line.indexOf("pcx");
		int gif = line.indexOf("gif");
		if (jpeg > 0) {
			position = jpeg + 4;
		} else if (png > 0) {
			position = png + 3;
		} else if (jpg > 0) {
			position = jpg + 3;
		} else if (bmp > 0) {
			position = bmp + 3;
		}else if (pcx > 0) {
			position = pcx + 3;
		}else if (gif > 0) {
			position = gif + 3;
		}
		return position;
	}
	/**
	 * The callback stores either the loaded drawable or the fail drawable under imageUrl, and
	 * posts message 1 in both cases so the row is redrawn.
	 */
	private void getDrawables1(String urlString) {
		asyncImageLoader.loadDrawable1(urlString,
				new ImageCallback() {
					@Override
					public void imageLoaded(final Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable == null) {
							Drawable dra = context.getResources()
									.getDrawable(R.drawable.tupianfail);
							hashMap.put(imageUrl, dra);
							tupianfail.put(imageUrl, true);
						} else {
							hashMap.put(imageUrl, imageDrawable);
						}
						handler.sendEmptyMessage(1);
					}
				});
	}
	/**
	 * The URL test matches loadImg's test, so both paths agree on which lines are images.
	 */
	private void putData2(ViewHolder holder,HashMap<String, Drawable> drawables,String content) {
		String[] processString = content.split("\n");
		for (int i = 0; i < processString.length; i++) {
			String line = processString[i];
			int httpStart = line.indexOf("http");
			int position = Suffix(line);
			if (httpStart >= 0 && httpStart < 3 && position >= 3) {
				Log.e("", "tupian url http " + httpStart + " position  temp" + line);
				final String urlString = line.substring(httpStart, position);
				Log.e("", "tupian url stringurl " + urlString);
				ImageView imageView = new ImageView(context);
				// Each image view fills the row's width, takes its own height, and has 10 px
				// margins above and below.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.FILL_PARENT, 
								LinearLayout.LayoutParams.WRAP_CONTENT);
				p.gravity = Gravity.CENTER_HORIZONTAL;
				p.setMargins(0,10, 0, 10);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(p);
				// A tap opens ImageShowWithUIL with the URL under "imagename" and no transition;
				// the cast requires context to be an Activity.
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent imageIntent = new Intent(context,ImageShowWithUIL.class);
						imageIntent.putExtra("imagename", urlString);
						context.startActivity(imageIntent);
						((Activity) context).overridePendingTransition(0, 0);
					}
				});
				// When isNoImage is set, images load only on Wi-Fi; on other networks the fail
				// placeholder is shown and nothing is fetched.
				if (StaticString.isNoImage) {
					if (!BaseTools.isWifi(context)) {
						imageView
								.setImageResource(R.drawable.post_content_pic_loading_fail);
					} else {
						imageLoader.displayImage(urlString, imageView,
								selectDisplayImageOptions(imageLoaderTypeForArticleContent));
					}
				} else {
					imageLoader.displayImage(urlString, imageView,
							selectDisplayImageOptions(imageLoaderTypeForArticleContent));
				}
				
				holder.newsContent.addView(imageView);
			} else {
				MyTextView textview = new MyTextView(context);
	 			textview.setText(line);
				textview.setTextColor(Color.BLACK);
				textview.setTextSize(sp.getFloat("textSize",16));
				textview.setLineSpacing(0, 1.5f);
				Linkify.addLinks(textview, Linkify.EMAIL_ADDRESSES);
				Linkify.addLinks(textview, StaticString.WEB_URL_PATTERN, "http://");
				// LinkMovementMethod makes the linkified spans respond to taps.
				textview.setMovementMethod(LinkMovementMethod.getInstance());
				holder.newsContent.addView(textview);
			}
		}
	}

	@Override
	public void run() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	/**
	 * Kept lines are each followed by "\n", so an empty input, which splits to [""], returns "\n".
	 */
	public String getContent(String content){
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < contentStrs.length; i++) {
			if (!contentStrs[i].startsWith("发信人: ")
					&& !contentStrs[i].startsWith("标  题:")
					&& !contentStrs[i].startsWith("发信站:")
					&& !contentStrs[i].startsWith("--")
					&& !contentStrs[i].startsWith("※") ) {
				sb.append(contentStrs[i]+"\n");
			}
		}
		return sb.toString();
	}
	/**
	 * Caches the header views and the body container of one inflated row, stored as the row's tag.
	 */
	class ViewHolder {
		TextView title;
		TextView source ;
		TextView time ;
		TextView readnum ;
		ImageView readnumImg ;
		LinearLayout newsContent ;
	}
}

/*
 * Renders a post's body as a vertical stack of text lines and inline images, one row per post.
 * getView splits the content on newlines. A line whose "http" starts within its first three
 * characters and which contains an image suffix becomes an image. Every other line becomes a
 * linkified text view. loadImg finds those image URLs and fills the shared hashMap from the bitmap
 * cache or through AsyncImageLoader on background threads. Each finished load posts message 1 to
 * the handler, whose notifyDataSetChanged rebuilds rows that now read the drawables from hashMap.
 * Every access to hashMap is done under its own lock.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.MyTextView;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.news.ImageShow;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JinghuaContentAdapter extends BaseAdapter implements Runnable {
	private List<PostBean> datas;
	private Context context;
	private List<String> lis = null;
	/**
	 * URL to drawable, written by loader threads and read while building rows; failed loads hold a
	 * fallback drawable here too.
	 */
	private HashMap<String, Drawable> hashMap = null;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Marks URLs whose download returned no drawable, so the row shows the failure image instead
	 * of sizing it.
	 */
	private HashMap<String, Boolean> tupianfail = null;
	private SparseBooleanArray isImgLoaded = null;
	private RotateAnimation animation;
	/**
	 * Target display width in pixels for scaled images, set to 700 in the constructor.
	 */
	private int width = -1;
	private Handler handler;
	int flag = -1;
	private SharedPreferences sp = null;

	public JinghuaContentAdapter(Context context, List<PostBean> datas) {
		this.context = context;
		this.datas = datas;
		sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
		hashMap = new HashMap<String, Drawable>();
		asyncImageLoader = new AsyncImageLoader();
		tupianfail = new HashMap<String, Boolean>();
		isImgLoaded = new SparseBooleanArray(datas.size());
		width = 700;
		// Spins the waiting icon around its own centre, one turn per 700 ms for up to 1000
		// repeats, and is shared by every placeholder.
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(700);
		animation.setFillAfter(false);
		animation.setRepeatCount(1000);
		// Created without a looper, so it delivers on the thread that built the adapter; message 1
		// makes rows rebuild with newly loaded drawables.
		handler = new Handler() {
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

	// 刷新数据
	public void refreshDatas(List<PostBean> datas) {
		this.datas = datas;
		// Clears the per-position load flags so positions holding different posts after the
		// refresh start loading again.
		isImgLoaded.clear();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		PostBean postBean = datas.get(position);
		// A new layout is built on every call and convertView is ignored, so each bind re-parses
		// the content from scratch.
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(25, 20, 25, 20);
		contentLayout.setBackgroundColor(0xfff7f7f7);
		final String content;
		// Loading starts only once per position. The flags are keyed by position, not by post, and
		// refreshDatas clears them.
		if (isImgLoaded == null || !isImgLoaded.get(position)) {
			loadImg(postBean, position);
		}
		// With the "isShow" preference off, the header lines and marked lines are stripped by
		// getContent before rendering.
		if (sp.getBoolean("isShow", false)) {
			content = postBean.getContent();
		} else {
			content = getContent(postBean.getContent());
		}
		// Holding the map lock while building keeps loader threads from writing while the row
		// reads drawables.
		synchronized (hashMap) {
			putData2(contentLayout, hashMap, content);
		}
		return contentLayout;
	}

	private void loadImg(PostBean postBean, int position) {
		String[] processString;
		processString = postBean.getContent().split("\n");
		final List<String> urls = new ArrayList<String>();
		for (int i = 0; i < processString.length; i++) {
			String line = processString[i];
			Log.e("", "tupianfujian  " + line);
			int http = line.indexOf("http");
			int position2 = Suffix(line);
			if (http < 0 || http >= 3 || position2 < 3) {
				continue;
			}
			Log.e("", "tupian url temp  " + line);
			String urlString = line.substring(http, position2);
			urls.add(urlString);
		}
		// Set before the threads run, so rebinding the same position while downloads are in flight
		// does not start them again.
		isImgLoaded.put(position, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final String urlString : urls) {
					boolean missing;
					// The check and the later put are separate locks, so two rows sharing a URL
					// can both start a download; the later result overwrites the earlier one.
					synchronized (hashMap) {
						missing = hashMap.get(urlString) == null;
					}
					if (missing) {
						Bitmap cached = ImageDownloader.getBitmapFromCache(urlString);
						if (cached != null) {
							Drawable drawable = new BitmapDrawable(cached);
							synchronized (hashMap) {
								hashMap.put(urlString, drawable);
							}

							handler.sendEmptyMessage(1);
						} else {
							new Thread(new Runnable() {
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
		} else if (pcx > 0) {
			position = pcx + 3;
		} else if (gif > 0) {
			position = gif + 3;
		}
		return position;
	}

	private void getDrawables1(String urlString) {
		asyncImageLoader.loadDrawable1(urlString,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// A null drawable stores the failure image and sets the fail flag; either
						// way message 1 triggers a rebuild.
						if (imageDrawable == null) {

							Drawable dra = context.getResources().getDrawable(
									R.drawable.tupianfail);
							synchronized (hashMap) {
								hashMap.put(imageUrl, dra);
								tupianfail.put(imageUrl, true);
							}
						} else {
							synchronized (hashMap) {
								hashMap.put(imageUrl, imageDrawable);
							}
						}
						handler.sendEmptyMessage(1);
					}
				});
	}

	/**
	 * Builds rows like putData2 but sizes loaded images straight to width; e.g. a 350x200 drawable
	 * becomes 700x400.
	 */
	private void putData1(LinearLayout contentLayout,
			HashMap<String, Drawable> drawables, String content) {
		String[] processString;
		processString = content.split("\n");
		for (int i = 0; i < processString.length; i++) {
			boolean isdownok = false;
			boolean isdownfail = false;
			String line = processString[i];
			int http = line.indexOf("http");
			int position = Suffix(line);
			if (http >= 0 && http < 3 && position >= 3) {
				Log.e("", "tupian url http " + http + " position  " + "temp"
						+ line);
				String urlString = line.substring(http, position);
				Log.e("", "tupian url stringurl " + urlString);
				Drawable drawable = null;
				if (hashMap.get(urlString) != null) {
					drawable = hashMap.get(urlString);
					if (tupianfail.get(urlString) != null
							&& tupianfail.get(urlString)) {
						isdownfail = true;
					} else {
						int imageWinth = drawable.getIntrinsicWidth();
						int imageHeight = drawable.getIntrinsicHeight();
						drawable.setBounds(0, 0, width, width * imageHeight
								/ imageWinth);
					}
					isdownok = true;
				} else {
					drawable = context.getResources().getDrawable(
							R.drawable.wait);
				}
				ImageView imageView = new ImageView(context);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				if (isdownok) {
					if (isdownfail) {
						contentLayout.addView(imageView);
					} else {
						int imageWinth = drawable.getIntrinsicWidth();
						int imageHeight = drawable.getIntrinsicHeight();
						LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
								width, width * imageHeight / imageWinth);
						contentLayout.addView(imageView, i, layout);
					}
				} else {
					imageView.setAnimation(animation);
					contentLayout.addView(imageView);
				}
				imageView.setImageDrawable(drawable);

			} else {
				final MyTextView textview = new MyTextView(context);
				textview.setText(line);
				textview.setTextColor(Color.BLACK);
				textview.setTextSize(sp.getFloat("textSize", 13));
				Linkify.addLinks(textview, Linkify.EMAIL_ADDRESSES);
				Linkify.addLinks(textview, StaticString.WEB_URL_PATTERN,
						"http://");
				textview.setMovementMethod(LinkMovementMethod.getInstance());
				contentLayout.addView(textview);
			}
		}
	}

	private void putData2(LinearLayout contentLayout,
			HashMap<String, Drawable> drawables, String content) {
		String[] processString;
		processString = content.split("\n");
		for (int i = 0; i < processString.length; i++) {
			boolean isdownok = false;
			boolean isdownfail = false;
			String line = processString[i];
			Drawable drawable = null;
			int http = line.indexOf("http");
			int position = Suffix(line);
			if (http >= 0 && http < 3 && position >= 3) {
				Log.e("", "tupian url http " + http + " position  " + "temp"
						+ line);
				final String urlString = line.substring(http, position);
				Log.e("", "tupian url stringurl " + urlString);
				ImageView imageView = new ImageView(context);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						Intent imageIntent = new Intent(context,
								ImageShow.class);
						imageIntent.putExtra("imagename", urlString);
						context.startActivity(imageIntent);
						((Activity) context).overridePendingTransition(0, 0);

					}
				});
				// A present entry is either a loaded image or the failure image; an absent one
				// gets a 640x360 frame with a spinning wait icon.
				if (hashMap.get(urlString) != null) {
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					p.gravity = Gravity.CENTER_HORIZONTAL;
					imageView.setLayoutParams(p);
					drawable = hashMap.get(urlString);

					if (tupianfail.get(urlString) != null
							&& tupianfail.get(urlString)) {
						isdownfail = true;
					}
					isdownok = true;
					imageView.setImageDrawable(drawable);
					contentLayout.addView(imageView);
				} else {
					drawable = context.getResources().getDrawable(
							R.drawable.zmit_img_loading);
					imageView.setImageDrawable(drawable);
					ImageView loading = new ImageView(context);
					loading.setImageResource(R.drawable.wait);
					LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(640, 360);
					p1.gravity = Gravity.CENTER;

					RelativeLayout relativeLayout = new RelativeLayout(context);
					relativeLayout.setLayoutParams(p1);
					RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					p2.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageView.setLayoutParams(p2);
					RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(100, 100);
					p3.setMargins(100, 120, 0, 0);
					loading.setLayoutParams(p3);
					loading.setAnimation(animation);
					relativeLayout.addView(imageView);
					relativeLayout.addView(loading);
					contentLayout.addView(relativeLayout);
				}
				if (isdownok) {

					if (isdownfail) {
						imageView.setImageResource(R.drawable.zmit_img_load_fail);
					} else {
						// Intrinsic size is scaled by density. At density 2 a 300x150 image
						// becomes 600x300, which is wider than 350, so it is fit to 700x350. At
						// density 1 the same image stays 300x150.
						DisplayMetrics metrics = context.getResources()
								.getDisplayMetrics();
						float density = metrics.density;
						int imageWinth = (int) (drawable.getIntrinsicWidth() * density);
						int imageHeight = (int) (drawable.getIntrinsicHeight() * density);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						LinearLayout.LayoutParams layout;
						if (350 < imageWinth)// 较宽的图片按固定宽度等比缩放
						{
							layout = new LinearLayout.LayoutParams(width, width
									* imageHeight / imageWinth);
						} else {
							layout = new LinearLayout.LayoutParams(imageWinth,
									imageHeight);
						}
						layout.gravity = Gravity.CENTER_HORIZONTAL;
						layout.setMargins(0, 10, 0, 10);
						imageView.setLayoutParams(layout);
					}
				}
			} else {
				final MyTextView textview = new MyTextView(context);
				textview.setText(line);
				textview.setTextColor(Color.BLACK);
				// Text size comes from the "textSize" preference with a default of 16, and lines
				// get 1.5x spacing.
				textview.setTextSize(sp.getFloat("textSize", 16));
				textview.setLineSpacing(0, 1.5f);
				Linkify.addLinks(textview, Linkify.EMAIL_ADDRESSES);
				Linkify.addLinks(textview, StaticString.WEB_URL_PATTERN,
						"http://");
				textview.setMovementMethod(LinkMovementMethod.getInstance());
				contentLayout.addView(textview);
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
	 * Drops the first four lines and any line starting with "--" or "※"; content with four or
	 * fewer lines yields an empty string.
	 */
	private String getContent(String content) {
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		for (int i = 4; i < contentStrs.length; i++) {
			if (!contentStrs[i].startsWith("--")
					&& !contentStrs[i].startsWith("※")) {
				sb.append(contentStrs[i] + "\n");
			}
		}
		return sb.toString();
	}

}

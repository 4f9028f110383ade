/*
 * Renders each post as a row of R.layout.articleitem_list by splitting the post text into lines. A
 * line that starts with an image URL becomes an ImageView, and any other line becomes a linkified
 * MyTextView. The first time a position is shown, getView collects its image URLs and fetches the
 * missing ones on background threads, either from ImageDownloader's cache or through
 * AsyncImageLoader. Results go into the shared hashMap, and a message to handler calls
 * notifyDataSetChanged, so a later getView lays the images out at screen width. Row buttons pass
 * their position to processDataInBack.
 */
package com.talmeria.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.news.ImageShow;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CustomizedAdapter extends ArrayAdapter<String> implements Runnable {
	private final LinkedList<String> list;
	private LayoutInflater inflater = null;
	private ViewHolder holder = null;
	private DisplayMetrics dm = null;
	private Activity act = null;
	private Context ctx = null;
	private int pageNum;
	private Boolean mode_flag;
	private RotateAnimation animation;
	public ShowContent.ProcessDataInBack processDataInBack;
	private AsyncImageLoader asyncImageLoader;
	private Handler handler;
	/**
	 * The target image width in pixels is the screen width minus a 10-pixel margin, e.g. 710 on a
	 * 720-pixel screen.
	 */
	private int width = -1;
	/**
	 * URLs whose download returned no drawable. putData1 adds their failure image without scaling
	 * it.
	 */
	private HashMap<String, Boolean> tupianfail = null;
	/**
	 * Drawable cache keyed by image URL. Background threads fill it and putData1 reads it on every
	 * getView.
	 */
	private HashMap<String, Drawable> hashMap = null;
	private HashMap<String, ImageView> imageMap = null;
	/**
	 * Positions whose URLs have already been scanned and queued, so showing a row again does not
	 * start another fetch.
	 */
	private HashMap<Integer, Boolean> poslist = null;
	private List<String> lis = null;
	private float textsize = 60;
	private ImageDownloader mImageDownloader = null;
	private long number = 100;

	public CustomizedAdapter(Activity atc, Context ctx,
			LinkedList<String> list, DisplayMetrics dm, int pageNum,
			boolean mode_flag) {
		super(ctx, R.layout.articleitem_list, list);
		this.ctx = ctx;
		act = atc;
		this.list = list;
		this.dm = dm;
		this.mode_flag = mode_flag;
		this.pageNum = pageNum;
		width = dm.widthPixels - 10;
		mImageDownloader = new ImageDownloader(act);
		asyncImageLoader = new AsyncImageLoader();
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hashMap = new HashMap<String, Drawable>();
		tupianfail = new HashMap<String, Boolean>();
		imageMap = new HashMap<String, ImageView>();
		poslist = new HashMap<Integer, Boolean>();
		// 绕自身中心旋转
		animation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Linear, 700 ms per turn and repeated 1000 times. putData1 attaches it to the wait image
		// while a download is pending.
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(700);
		animation.setFillAfter(false);
		animation.setRepeatCount(1000);
		// Created without a Looper argument, so it binds to the constructing thread's looper.
		// Message 1 from the image threads refreshes the list on that thread.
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
		// The config's text size is used when it has one. Otherwise the "text_size" preference
		// (default "30") is read and copied into the config, if present.
		if (StaticString.config != null
				&& StaticString.config.getTextSize() != null
				&& Float.valueOf(StaticString.config.getTextSize()) != null) {
			textsize = Float.valueOf(StaticString.config.getTextSize());
		} else {
			textsize = Float
					.valueOf(PreferenceManager.getDefaultSharedPreferences(act)
							.getString("text_size", "30"));
			if (StaticString.config != null) {
				StaticString.config.setTextSize("" + textsize);
			}
		}
	}

	@Override
	public String getItem(int location) {
		return list.get(location);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addObject(String item) {
		list.add(item);
	}

	private int flag = -1;
	private int flag_image = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// flag keeps its initial -1, so this branch runs for every position. A fresh row is
		// inflated and the holder field is replaced, and the listener methods below rely on that
		// holder.
		if (flag == position) {
		} else {
			convertView = inflater.inflate(R.layout.articleitem_list, null);
			holder = new ViewHolder();
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.article);
			holder.linearLayout.setBackgroundColor(Color.rgb(252, 252, 240));
			holder.text = (TextView) convertView.findViewById(R.id.lou);
			holder.Huifu = (Button) convertView.findViewById(R.id.buttonHuifu);
			holder.Fix = (Button) convertView.findViewById(R.id.fix);
			holder.Delete = (Button) convertView.findViewById(R.id.delete);
			// Floor number at 20 posts per page: page 3, position 4 gives (3-1)*20+5 = 45.
			if (mode_flag) {
				holder.text.setText((pageNum - 1) * 20 + (position + 1) + "楼");
			} else {
				holder.Huifu
						.setBackgroundResource(R.drawable.article_list_selected);
			}

			// The scan and fetch happen only on a position's first display. Later calls just lay
			// out whatever hashMap holds.
			if (poslist.get(position) != null && poslist.get(position) == true) {
			} else {
				String[] processString = list.get(position).split("\n");
				lis = new ArrayList<String>();
				for (int i = 0; i < processString.length; i++) {
					String line = processString[i];
					Log.e("", "tupianfujian  " + line);
					// A line is an image line when "http" starts within its first three characters
					// and Suffix finds an extension. The URL runs from "http" to the end of that
					// extension.
					int http = line.indexOf("http");
					int suffixEnd = Suffix(line);
					if ((http >= 0 && http < 3) && (suffixEnd >= 3)) {
						final String urlString;
						Log.e("", "tupian url temp  " + line);
						urlString = line.substring(http, suffixEnd);
						lis.add(urlString);
					}
				}
				poslist.put(position, true);
				// Captures the current list, because lis is a field that the next getView call
				// replaces while this thread may still be iterating.
				final List<String> rowUrls = lis;
				Thread th = new Thread(new Runnable() {
					public void run() {
						for (final String urlString : rowUrls) {
							// 判断是否在HASHMAP缓存里面
							if (hashMap.get(urlString) == null) {
								// 判断是否已有缓存的图片
								if (ImageDownloader
										.getBitmapFromCache(urlString) != null) {
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ctx, urlString,
													Toast.LENGTH_LONG).show();
										}
									});
									Drawable drawable = new BitmapDrawable(
											ImageDownloader
													.getBitmapFromCache(urlString));
									hashMap.put(urlString, drawable);
									handler.sendEmptyMessage(1);
								} else {
									Thread th = new Thread(new Runnable() {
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

									});
									th.start();
								}

							}
						}
					}
				});
				th.start();

			}
			// Runs on every call, including before downloads finish, so a missing image appears as
			// the spinning wait drawable until a refresh rebuilds the row.
			putData1(hashMap, list.get(position));
			listenerHuifu(position);
			listenerFix(position);
			listenerDelete(position);
		}
		return convertView;
	}

	private void listenerHuifu(final int position) {
		// processDataInBack must be assigned before any row button is clicked. When mode_flag is false, the
		// reply button opens the article list instead of a reply to this post.
		holder.Huifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode_flag) {
					processDataInBack.jumpPost(position);
				} else {
					processDataInBack.jumpArticleList();
				}
			}
		});
	}

	/**
	 * Like the other listener methods, this attaches to the holder set by the latest getView, so
	 * it must run right after that row is built.
	 */
	private void listenerFix(final int position) {
		holder.Fix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processDataInBack.jumpFix(position);
			}
		});
	}

	private void listenerDelete(final int position) {
		holder.Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processDataInBack.jumpDelete(position);
			}
		});
	}

	private int Suffix(String line) {
		int position = -1;
		int indexPng = line.indexOf("png");
		int indexJpg = line.indexOf("jpg");
		int indexJpeg = line.indexOf("jpeg");
		int indexBmp = line.indexOf("bmp");
		int indexPcx = line.indexOf("pcx");
		int indexGif = line.indexOf("gif");
		if (indexJpeg > 0) {
			position = indexJpeg + 4;
		} else if (indexPng > 0) {
			position = indexPng + 3;
		} else if (indexJpg > 0) {
			position = indexJpg + 3;
		} else if (indexBmp > 0) {
			position = indexBmp + 3;
		} else if (indexPcx > 0) {
			position = indexPcx + 3;
		} else if (indexGif > 0) {
			position = indexGif + 3;
		}
		return position;
	}

	/**
	 * A null result stores the tupianfail drawable and marks the URL as failed. Either way,
	 * message 1 triggers a refresh so putData1 picks up the entry.
	 */
	private void getDrawables1(final String urlString) {
		asyncImageLoader.loadDrawable1(urlString,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable == null) {
							Drawable dra = act.getResources().getDrawable(
									R.drawable.tupianfail);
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
	 * Rebuilds the row body line by line into holder.linearLayout. Image lines become clickable
	 * ImageViews sized from hashMap entries, and other lines become MyTextViews.
	 */
	private void putData1(HashMap<String, Drawable> drawables, String content) {

		String[] processString = content.split("\n");
		for (int i = 0; i < processString.length; i++) {
			String line = processString[i];
			int http = line.indexOf("http");
			int position = Suffix(line);
			if ((http >= 0 && http < 3) && (position >= 3)) {
				Log.e("", "tupian url http " + http + " position  " + "temp"
						+ line);
				final String urlString;
				urlString = line.substring(http, position);
				Log.e("", "tupian url stringurl " + urlString);
				Drawable drawable;
				boolean isdownok;
				boolean isdownfail = false;
				if (hashMap.get(urlString) != null) {
					drawable = hashMap.get(urlString);
					if (tupianfail.get(urlString) != null
							&& tupianfail.get(urlString) == true) {
						isdownfail = true;
					} else {
						isdownfail = false;
						int imageWinth = drawable.getIntrinsicWidth();
						int imageHeight = drawable.getIntrinsicHeight();
						// A loaded image is stretched to full width with its aspect ratio kept: a
						// 300x200 image at width 710 gets height 710*200/300 = 473 after integer
						// division.
						drawable.setBounds(0, 0, width, width * imageHeight
								/ imageWinth);
					}
					isdownok = true;
				} else {
					drawable = ctx.getResources().getDrawable(R.drawable.wait);
					isdownok = false;
				}
				// Tapping any image, including the placeholder, opens ImageShow with the URL as
				// "imagename" and no transition animation.
				ImageView imageView = new ImageView(act);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent imageIntent = new Intent(act, ImageShow.class);
						imageIntent.putExtra("imagename", urlString);
						act.startActivity(imageIntent);
						act.overridePendingTransition(0, 0);
					}
				});
				// A loaded image is inserted at index i with an explicit size. Failure and wait
				// images are appended at their own size, and only the wait image spins.
				if (isdownok) {
					if (isdownfail) {
						holder.linearLayout.addView(imageView);
					} else {
						int imageWinth = drawable.getIntrinsicWidth();
						int imageHeight = drawable.getIntrinsicHeight();
						LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
								width, width * imageHeight / imageWinth);
						holder.linearLayout.addView(imageView, i, layout);
					}
				} else {
					imageView.setAnimation(animation);
					holder.linearLayout.addView(imageView);
				}
				imageView.setImageDrawable(drawable);
			} else {
				MyTextView textview = new MyTextView(act);
				textview.setText(line);
				textview.setTextColor(Color.BLACK);
				textview.setTextSize(StaticString.TEXT_SIZE);
				Linkify.addLinks(textview, Linkify.EMAIL_ADDRESSES);
				Linkify.addLinks(textview, StaticString.WEB_URL_PATTERN,
						"http://");
				textview.setMovementMethod(LinkMovementMethod.getInstance());
				holder.linearLayout.addView(textview);
			}
		}
	}

	/**
	 * Builds the row inside a single text view. A line that starts exactly with "http" and has an
	 * image extension becomes an inline image span; every other line is appended as text.
	 */
	private void putData(HashMap<String, Drawable> drawables, String content) {
		holder.textView.setText("");
		String[] processString = content.split("\n");
		for (int i = 0; i < processString.length; i++) {
			String line = processString[i];
			int http = line.indexOf("http");
			int position = Suffix(line);
			if ((http == 0) && (position >= 3)) {
				putDrawableToTextView(line, http, position, drawables);
			} else {
				holder.textView.append(line + "\n");
			}
		}
	}

	private void putDrawableToTextView(String line, int http, int position,
			HashMap<String, Drawable> drawables) {
		final String urlString;
		urlString = line.substring(http, position);
		Drawable drawable;
		boolean isdownok = false;
		if (drawables.get(urlString) != null) {
			drawable = drawables.get(urlString);
			isdownok = true;
		} else {
			drawable = ctx.getResources().getDrawable(R.drawable.wait);
		}
		putDrawable(drawable, line, http, position, isdownok);
	}

	/**
	 * Adds nothing when the drawable reports no intrinsic size. A loaded image is scaled to full
	 * width, while the placeholder keeps its size and is centred: at width 710 a 64-pixel one
	 * spans 323 to 387.
	 */
	private void putDrawable(Drawable drawable, String line, int http,
			int position, boolean isdownok) {
		int width = dm.widthPixels - 10;
		int imageWinth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		if ((imageWinth > 0) || (imageHeight > 0)) {
			if (isdownok) {
				drawable.setBounds(0, 0, width, imageHeight * width
						/ imageWinth);
			} else {
				drawable.setBounds((width - imageWinth) / 2, 0,
						(width + imageWinth) / 2, imageHeight);
			}
			// Both spans cover the URL range. The ImageSpan draws the picture in place of the URL
			// text, and Mspan makes it tappable; the newlines put each image on its own line.
			SpannableString spannable = new SpannableString(line);
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			Mspan mspan = new Mspan(drawable, ImageSpan.ALIGN_BASELINE, line,
					http, position);
			spannable.setSpan(mspan, http, position,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(span, http, position,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.textView.append("\n");
			holder.textView.append(spannable);
			holder.textView.append("\n");
		}
	}

	/**
	 * Opens ImageShow for an inline image and passes the whole source line given to the
	 * constructor as "imagename".
	 */
	private class Mspan extends ClickableSpan {
		private Drawable d;
		private String imagename;

		public Mspan(Drawable drawable, int alignBaseline, String line,
				int http, int position) {
			d = drawable;
			imagename = line;
			ImageSpan span = new ImageSpan(d, alignBaseline);
		}

		@Override
		public void onClick(View widget) {
			Log.e("", "tupian dianjile tupian");
			Intent imageIntent = new Intent(act, ImageShow.class);
			imageIntent.putExtra("imagename", imagename);
			act.startActivity(imageIntent);
			act.overridePendingTransition(0, 0);
		}
	}

	public static class ViewHolder {
		public LinearLayout linearLayout;
		public MyTextView textView;
		public TextView text;
		public Button Huifu;
		public Button Delete;
		public Button Fix;
	}

	/**
	 * When run as a Runnable, it waits 200 ms and then refreshes the list on whichever thread runs
	 * it.
	 */
	@Override
	public void run() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

}

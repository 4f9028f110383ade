/*
 * Shows the replies on one thread page as list rows, each built from a plain-text string whose
 * lines are either text or image links. The first getView after the contents change scans every
 * string for image lines and starts asynchronous loads. Each finished load caches its drawable in
 * hashMap and calls notifyDataSetChanged, so rows redraw with the real picture where a wait
 * placeholder stood. getView shares the current row's holder with the text-building and button
 * helpers, which must run after it is set, and the buttons pass their position to
 * processDataInBack.
 */
package com.talmeria.yimin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.MyTextView;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class YiminContentAdapter extends ArrayAdapter<String> implements
		Runnable {

	/**
	 * Set by getView for the row being bound; putData and the listener helpers read it, so they
	 * act only on that row.
	 */
	private ViewHolder holder = null;
	private int flag = -1;
	/**
	 * 0 means the strings have not yet been scanned for images; addObject resets it so newly added
	 * strings get their images requested.
	 */
	private int flag_image = 0;
	private Context ctx;
	private LayoutInflater inflater;
	private DisplayMetrics dm = null;
	/**
	 * Screen width minus 10 pixels; putDrawable scales down any image wider than this.
	 */
	private int width = -1;
	private HashMap<String, Drawable> hashMap = null;
	private AsyncImageLoader asyncImageLoader;
	private final LinkedList<String> list;
	private int mPageNum = 1;
	public YiminContent.ProcessDataInBack processDataInBack;
	boolean mIsLawBoard = false;

	public static class ViewHolder {
		public MyTextView textView;
		public TextView lou;
		public Button Huifu;
		public Button Fix;
		public Button Delete;

	}

	public YiminContentAdapter(Context context, LinkedList<String> list,
			DisplayMetrics dm, int mPageNum, boolean mIsLawBoard) {
		super(context, R.layout.articleitem_list, list);
		ctx = context;
		this.list = list;
		this.dm = dm;
		this.mPageNum = mPageNum;
		this.mIsLawBoard = mIsLawBoard;
		width = this.dm.widthPixels - 10;

		asyncImageLoader = new AsyncImageLoader();
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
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
		this.list.add(item);
		flag_image = 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (flag != position) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.articleitem_listyimin, null);
				holder = new ViewHolder();
				holder.textView = (MyTextView) convertView
						.findViewById(R.id.article);
				holder.lou = (TextView) convertView.findViewById(R.id.lou);
				holder.Huifu = (Button) convertView
						.findViewById(R.id.buttonHuifu);
				holder.Fix = (Button) convertView.findViewById(R.id.fix);
				holder.Delete = (Button) convertView.findViewById(R.id.delete);
				holder.textView.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setBackgroundColor(Color.rgb(252, 252, 240));
			holder.textView.setTextSize(StaticString.TEXT_SIZE);
			Log.e("------------>", list.get(position));
			// The floor label assumes 20 replies per page: on page 3, position 0 shows 41.
			holder.lou.setText(((mPageNum - 1) * 20) + (position + 1) + "楼");

			// Image URLs of all items are collected and loaded once
			if (flag_image == 0) {
				try {
					processText();
				} catch (IOException e) {
					e.printStackTrace();
				}
				flag_image = 1;
			}
			putData(hashMap, list.get(position));

			// Links are added after the row text is complete so they cover its final content; the
			// movement method makes them respond to taps.
			Linkify.addLinks(holder.textView, Linkify.EMAIL_ADDRESSES);
			Linkify.addLinks(holder.textView, StaticString.WEB_URL_PATTERN,
					"http://");
			holder.textView.setMovementMethod(LinkMovementMethod.getInstance());

			listenerHuifu(position);
			listenerFix(position);
			listenerDelete(position);
			if (mIsLawBoard) {
				View view = convertView.findViewById(R.id.buttom_item);
				view.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private void listenerHuifu(final int position) {
		holder.Huifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processDataInBack.jumpPost(position);
			}
		});
	}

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

	// Returns the end index of the image extension in the line, or -1
	private int Suffix(String line) {
		int png, jpg, jpeg, bmp, pcx, gif;
		int position = -1;
		png = line.indexOf("png");
		jpg = line.indexOf("jpg");
		jpeg = line.indexOf("jpeg");
		bmp = line.indexOf("bmp");
		pcx = line.indexOf("pcx");
		gif = line.indexOf("gif");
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

	/**
	 * Requests every image line in all items, not just visible rows. Only lines longer than 10
	 * characters that start with http and have a known extension trigger a load.
	 */
	private void processText() throws IOException {
		if (hashMap == null) {
			hashMap = new HashMap<String, Drawable>();
		}
		for (int j = 0; j < list.size(); j++) {
			String[] processString = null;
			processString = list.get(j).split("\n");
			for (int i = 0; i < processString.length; i++) {
				if (processString[i].length() > 10) {
					String line = processString[i];
					int http = line.indexOf("http");
					int position = Suffix(line);

					if (http == 0 && position >= 3) {
						getDrawables(line, http, position);
					}
				}
			}
		}
	}

	private void getDrawables(String line, int http, int position) {
		String urlString = line.substring(http, position);
		asyncImageLoader.loadDrawable(urlString,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// Keyed by the URL the loader hands back; notifyDataSetChanged reruns
						// getView, whose putData now finds the drawable.
						hashMap.put(imageUrl, imageDrawable);
						notifyDataSetChanged();
					}
				});
	}

	private void putData(HashMap<String, Drawable> hashMap2, String content) {
		// Plain lines collect in sb and are flushed before each image so text and pictures keep
		// their order; each plain line gets back the newline that split removed.
		StringBuffer sb = new StringBuffer("");
		holder.textView.setText("");

		String[] processString = null;
		processString = content.split("\n");
		for (int i = 0; i < processString.length; i++) {
			String line = processString[i];
			int http = line.indexOf("http");
			int position = Suffix(line);
			if (http == 0 && position >= 3) {
				holder.textView.append(sb);
				sb.setLength(0);
				putDrawableToTextView(line, http, position, hashMap2);
			} else {
				sb.append(line + "\n");
			}
		}
		holder.textView.append(sb);
	}

	private void putDrawableToTextView(String line, int http, int position,
			HashMap<String, Drawable> hashMap2) {

		Drawable drawable = null;
		String urlString = line.substring(http, position);

		if (hashMap2.get(urlString) != null) {
			drawable = hashMap2.get(urlString);
		} else {
			// Until the load finishes the row shows the wait drawable; the refresh triggered by
			// the load callback swaps in the real one.
			drawable = ctx.getResources().getDrawable(R.drawable.wait);
		}
		putDrawable(drawable, line, http, position);
	}

	private void putDrawable(Drawable drawable, String line, int http,
			int position) {
		int imageWinth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();

		// If neither dimension is positive nothing is appended, so that image line drops out of
		// the row.
		if (imageWinth > 0 || imageHeight > 0) {

			// Scale down images wider than the available width
			if (width >= imageWinth) {
				drawable.setBounds(0, 0, imageWinth, imageHeight);
			} else {
				// Example: width 710 and a 1000x500 image give bounds 710x355; integer division
				// drops any fraction.
				drawable.setBounds(0, 0, width, width * imageHeight
						/ imageWinth);
			}
			SpannableString spannable = new SpannableString(line);

			ImageSpan span = new ImageSpan(drawable,
					ImageSpan.ALIGN_BASELINE);
			// The span replaces only the characters from http to the extension end with the
			// picture; anything after them in the line stays as text.
			spannable.setSpan(span, http, position,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.textView.append("\n");
			holder.textView.append(spannable);
			holder.textView.append("\n");
		}
	}

	@Override
	public void run() {
		notifyDataSetChanged();
	}

}

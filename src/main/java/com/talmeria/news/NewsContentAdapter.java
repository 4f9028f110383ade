/*
 * Shows each string of a list as one text row, in which lines that start with http and contain an
 * image extension are replaced by the image they point to. The first bind scans every item for
 * such lines and starts asynchronous loads. Each loaded Drawable is stored under its URL and the
 * data set is re-notified, so rebinding picks it up; until then a placeholder drawable is drawn.
 * Binding goes through the shared holder field, which getView sets before the helpers write into
 * it.
 */
package com.talmeria.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.mainChina.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class NewsContentAdapter extends ArrayAdapter<String> implements
		Runnable {

	private LayoutInflater inflater;
	/**
	 * Holder of the row being bound; getView sets it, and putData, putDrawableToTextView and
	 * putDrawable write into its text view, so they work only inside a getView call.
	 */
	private ViewHolder holder = null;

	private int flag = -1;

	/**
	 * 0 means image URLs have not been scanned since the last addObject; getView runs processText
	 * and sets this to 1.
	 */
	private int flag_image = 0;

	/**
	 * Loaded images keyed by URL; created by processText, which the first getView call runs before
	 * putData reads the map.
	 */
	private HashMap<String, Drawable> hashMap = null;

	private DisplayMetrics dm = null;
	private int width = -1;
	private int pageNum;
	private Boolean mode_flag;

	private AsyncImageLoader asyncImageLoader;
	private final LinkedList<String> list;
	private Context ctx;

	public NewsContentAdapter(Context c, LinkedList<String> list,
			DisplayMetrics dm, int pageNum, boolean mode_flag) {
		super(c, R.layout.articleitem_list, list);
		ctx = c;
		this.list = list;
		this.dm = dm;
		this.mode_flag = mode_flag;
		this.pageNum = pageNum;
		// Maximum image width in pixels: the screen width minus 10, e.g. 710 on a 720 px wide
		// screen.
		width = dm.widthPixels - 10;
		asyncImageLoader = new AsyncImageLoader();
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static class ViewHolder {
		public TextView textView;
		public TextView texttitle;
		public EditText editText;
		public Button button;
	}

	public String getItem(int location) {
		return list.get(location);
	}

	public int getCount() {
		return list.size();
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Resetting flag_image makes the next bound row rescan all items, so the new item's images
	 * start loading.
	 */
	public void addObject(String item) {
		list.add(item);
		flag_image = 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (flag != position) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_content, null);
				holder = new ViewHolder();

				holder.textView = (TextView) convertView
						.findViewById(R.id.article);
				holder.textView.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(list.get(position));
			// Image downloads start on the first bound row, for every line of every item
			// present then. Adding an item through addObject triggers a new scan.
			if (flag_image == 0) {
				try {
					processText();
				} catch (IOException e) {
					e.printStackTrace();
				}
				flag_image = 1;
			}
			putData(hashMap, list.get(position));
		}
		return convertView;
	}

	private int Suffix(String temp) {
		int k = -1;
		int png = temp.indexOf("png");
		int jpg = temp.indexOf("jpg");
		int jpeg = temp.indexOf("jpeg");
		int bmp = temp.indexOf("bmp");
		int pcx = temp.indexOf("pcx");
		int gif = temp.indexOf("gif");

		if (jpeg > 0) {
			k = jpeg + 4;
		} else if (png > 0) {
			k = png + 3;
		} else if (jpg > 0) {
			k = jpg + 3;
		} else if (bmp > 0) {
			k = bmp + 3;
		} else if (pcx > 0) {
			k = pcx + 3;
		} else if (gif > 0) {
			k = gif + 3;
		}
		return k;
	}

	/**
	 * Loads only lines longer than 10 characters that start with http and have an extension;
	 * putData has no length check, so a shorter such line gets the placeholder span instead.
	 */
	private void processText() throws IOException {
		if (hashMap == null) hashMap = new HashMap<String, Drawable>();
		for (int j = 0; j < list.size(); j++) {
			String[] processString = list.get(j).split("\n");
			for (int i = 0; i < processString.length; i++) {
				if (processString[i].length() > 10) {
					String temp = processString[i];
					int http = temp.indexOf("http");
					int position = Suffix(temp);
					if (http == 0 && position >= 3) {
						getDrawables(temp, http, position);
					}
				}
			}
		}
	}

	private void getDrawables(String temp, int http, int position) {

		String urlString = temp.substring(http, position);
		asyncImageLoader.loadDrawable(urlString,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// Stored under the URL the loader reports, then re-notified so visible
						// rows are rebound with the real image.
						hashMap.put(imageUrl, imageDrawable);
						notifyDataSetChanged();
					}
				});
	}

	/**
	 * Rebuilds the row text line by line: image lines become spans, and other lines are appended
	 * with their newline.
	 */
	private void putData(HashMap<String, Drawable> drawables, String content) {
		holder.textView.setText("");
		String[] processString = content.split("\n");
		for (int i = 0; i < processString.length; i++) {
			String temp = processString[i];
			int http = temp.indexOf("http");
			int position = Suffix(temp);

			if (http == 0 && position >= 3) {
				putDrawableToTextView(temp, http, position, drawables);
			} else {
				holder.textView.append(temp + "\n");
			}
		}
	}

	private void putDrawableToTextView(String temp, int http, int position,
			HashMap<String, Drawable> drawables) {
		String urlString = temp.substring(http, position);
		Drawable d = null;
		if (drawables.get(urlString) != null) {
			d = drawables.get(urlString);
		} else {
			d = ctx.getResources().getDrawable(R.drawable.wait);
		}
		putDrawable(d, temp, http, position);
	}

	/**
	 * Draws an image at its own size when it fits the width, else scales it down keeping the
	 * aspect ratio: 1000x500 with a width of 710 becomes 710x355. The span covers only the URL
	 * characters, so any text after the extension stays visible; a drawable with no intrinsic size
	 * adds nothing.
	 */
	private void putDrawable(Drawable d, String temp, int http, int position) {
		int imageWinth = d.getIntrinsicWidth();
		int imageHeight = d.getIntrinsicHeight();
		if (imageWinth > 0 || imageHeight > 0) {

			if (width >= imageWinth) {
				d.setBounds(0, 0, imageWinth, imageHeight);
			} else {
				d.setBounds(0, 0, width, width * imageHeight / imageWinth);
			}
			SpannableString sb = new SpannableString(temp);
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			sb.setSpan(span, http, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.textView.append("\n");
			holder.textView.append(sb);
			holder.textView.append("\n");
		}
	}

	/**
	 * Runnable form of notifyDataSetChanged, so the adapter can be passed wherever a Runnable is
	 * expected to refresh its rows.
	 */
	@Override
	public void run() {
		notifyDataSetChanged();
	}

}

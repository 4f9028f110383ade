/*
 * Shows a news article as a list: row 0 renders the first string as the article body and turns
 * each line that starts with an image URL into an inline picture, while every later row shows its
 * string as plain text with the input field hidden. Images are requested only once, on the first
 * render of row 0, through AsyncImageLoader. Each callback stores the drawable in hashMap under
 * its URL and calls notifyDataSetChanged, so row 0 is redrawn and putData swaps the wait
 * placeholder for the loaded image. getView sets the shared holder field before putData and
 * putDrawable write into holder.textView, so those helpers only work when called from getView.
 */
package com.talmeria.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.ShowContent;
import com.talmeria.mainChina.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Backed by the caller's LinkedList; addObject appends to that same list, and getCount and getItem
 * read it directly.
 */
public class NewsContentAdapter1 extends ArrayAdapter<String> {
	private final LinkedList<String> list;
	/**
	 * Holder of the row being rendered, reassigned on every getView call and read by putData and
	 * putDrawable.
	 */
	private ViewHolder holder = null;
	private Activity act;
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * Never reassigned in this class, so the flag != position checks in getView pass for every
	 * position.
	 */
	private int flag = -1;
	/**
	 * Switches from 0 to 1 after the first image fetch, so processText runs once per adapter.
	 */
	private int flag_image = 0;
	private DisplayMetrics dm = null;
	private int width = -1;
	private EditText mReplyTitle;
	private EditText mReplyContent;
	private LinearLayout linearLayout;
	private Boolean mode_flag;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Map from image URL to loaded drawable; created by processText and filled by the loader
	 * callbacks.
	 */
	private HashMap<String, Drawable> hashMap = null;
	private int pageNum;

	public ShowContent.ProcessDataInBack processDataInBack;

	public NewsContentAdapter1(Activity activity, Context ctx,
			LinkedList<String> list, DisplayMetrics dm, int pageNum,
			boolean mode_flag) {
		super(ctx, R.layout.articleitem_list, list);
		this.ctx = ctx;
		this.act = activity;
		this.list = list;
		this.dm = dm;
		this.mode_flag = mode_flag;
		this.pageNum = pageNum;
		// Leaves a 10 px margin; putDrawable recomputes the same value for image scaling.
		width = this.dm.widthPixels - 10;
		asyncImageLoader = new AsyncImageLoader();
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
			if (flag != position) {
				if (convertView == null) {
					linearLayout = (LinearLayout) inflater.inflate(
							R.layout.huifu_newscontent, null);// 得到Item布局文件
					convertView = linearLayout;
					holder = new ViewHolder();
					holder.textView = (TextView) convertView
							.findViewById(R.id.textView1);
					holder.editText = (EditText) convertView
							.findViewById(R.id.editText1);
					holder.textView.setTag(position);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Only row 0 shows the input field; other rows hide it, so a recycled view must
				// have its visibility set again every time.
				holder.editText.setVisibility(View.VISIBLE);
				if (flag_image == 0) {
					try {
						processText();
					} catch (IOException e) {
						e.printStackTrace();
					}
					flag_image = 1;
				}
				
				// Runs even when images are still loading; lines with no cached drawable get the
				// wait placeholder until a callback triggers a redraw.
				putData(hashMap, list.get(position));
				
			}

		} else {
			if (flag != position) {
				if (convertView == null) {
					linearLayout = (LinearLayout) inflater.inflate(
							R.layout.huifu_newscontent, null);// 得到Item布局文件
					convertView = linearLayout;
					holder = new ViewHolder();
					holder.textView = (TextView) convertView
							.findViewById(R.id.textView1);
					holder.editText = (EditText) convertView
							.findViewById(R.id.editText1);
					holder.textView.setTag(position);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.textView.setBackgroundResource(R.drawable.list_div);
				// A recycled view may carry row 0's image click listener, which is removed here.
				holder.textView.setOnClickListener(null);
				holder.editText.setVisibility(View.GONE);
				holder.textView.setText(list.get(position));
		    }
         }
		
		return convertView;
	}

	private void setHolderArticle() {
		TextView textView = new TextView(act);
		String[] processString = list.get(0).split("\n");
		TextView tempTextView = new TextView(act);
		for (int i = 0; i < processString.length; i++) {
			String temp = processString[i];
			int http = temp.indexOf("http");
			int vhttp = temp.indexOf("vhttp");

			int position = Suffix(temp);
			if (http == 0 && position >= 3) {

			} else {
				if (vhttp == 2) {
					tempTextView.append("　　");
					tempTextView.append(temp.substring(3));
					tempTextView.append("\n");
				} else {
					tempTextView.append(temp + "\n");
				}

			}
		}
		textView.setText(tempTextView.getText());
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setTextSize(18.0f);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundResource(R.drawable.list_div);
		new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

	}

	private int Suffix(String temp) {

		int position = -1;
		int png = temp.indexOf("png");
		int jpg = temp.indexOf("jpg");
		int jpeg = temp.indexOf("jpeg");
		int bmp = temp.indexOf("bmp");
		int pcx = temp.indexOf("pcx");
		int gif = temp.indexOf("gif");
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
	 * Only lines longer than 10 characters that start with "http" and end an extension at index 3
	 * or later are fetched. Lines from every list entry are scanned, not just row 0.
	 */
	private void processText() throws IOException {
		hashMap = new HashMap<String, Drawable>();
		for (int j = 0; j < list.size(); j++) {
			String[] processString = list.get(j).split("\n");
			for (int i = 0; i < processString.length; i++) {
				if (processString[i].length() <= 10) {
					continue;
				}
				String temp = processString[i];
				int http = temp.indexOf("http");

				int position = Suffix(temp);
				if (http != 0 || position < 3) {
					continue;
				}
				getDrawables(temp, http, position);
			}
		}
	}

	private void getDrawables(String temp, int http, int position) {
		// The URL runs from the line start up to the end of the extension, so any text after it is
		// dropped; the same substring is the map key that putDrawableToTextView later looks up.
		final String urlString = temp.substring(http, position);

		asyncImageLoader.loadDrawable(urlString,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {

						hashMap.put(imageUrl, imageDrawable);
						// Redraws the list so row 0's putData finds the new drawable in hashMap.
						notifyDataSetChanged();

					}
				});

	}

	private void putData(HashMap<String, Drawable> drawables, String content) {
		holder.textView.setText("");
		String[] processString =content.split("\n");
		
		String text=removeTitle(processString);
		text=addT(text);
		for (int i = 0; i < processString.length; i++) {
			String temp = processString[i];
			int http = temp.indexOf("http");
			int position = Suffix(temp);
			// Same test as processText minus its length check: image lines become spans, every
			// other line is appended as text followed by a newline.
			if (http == 0 && position >= 3) {
				putDrawableToTextView(temp, http, position, drawables);
			} else {
				holder.textView.append(temp + "\n");
			}

		}
	}
	/**
	 * Collects lines from index 4 onward, stopping at the first line that starts with "--".
	 * Example: ["t0","t1","t2","t3","a","b","--x","c"] gives "a\nb\n". Returns "" when there are
	 * three lines or fewer.
	 */
	private String removeTitle(String[] processString){
		String text="";
		if (processString.length > 3) {	
			for (int j = 4; j < processString.length; j++) {
				if(processString[j].indexOf("--")!=0){
					text += processString[j] + "\n";
				}else{
					break;
				}
			}
		}
		return text;
	}
	
	private String addT(String text) {
		String s = "";
		String[] processString =text.split("\n");
		for (int k = 0; k < processString.length - 1; k++) {
			int http = processString[k + 1].indexOf("http");
			if (http == 0) {
				// A line that starts with "http" is wrapped in newlines so it stands on its own
				// line.
				processString[k + 1] = "\n" + processString[k + 1] + "\n";
			}
			if (processString[k].equals("") && http != 0) {
				if (processString[k + 1] != "") {
					processString[k] = "\n" + "\n";
					processString[k + 1] = "　　" + processString[k + 1];
				}
			} else {
				if (processString[k] != "") {
					if (k == 0) {
						if (processString[k].indexOf("http") != 0) {
							processString[k] = "　　" + processString[k];
						} else {
							processString[k] = processString[k] + "\n";
						}

					}
				}
			}
			s += processString[k];
		}
		s += processString[processString.length - 1] + "\n";
		return s;
	}

	private void putDrawableToTextView(String temp, int http, int position,
			HashMap<String, Drawable> drawables) {
		final String urlString = temp.substring(http, position);
		Drawable drawable = null;
		// Uses the drawable cached under the exact URL substring, falling back to the wait
		// placeholder.
		if (drawables.get(urlString) != null)
			drawable = drawables.get(urlString);
		else {
			drawable = ctx.getResources().getDrawable(R.drawable.wait);
		}
		putDrawable(drawable, temp, http, position);

	}

	private void putDrawable(Drawable drawable, String temp, int http,
			int position) {

		final String imagename = temp;

		int width = dm.widthPixels - 10;

		int imageWinth = drawable.getIntrinsicWidth();

		int imageHeight = drawable.getIntrinsicHeight();

		
		// The image is skipped only when both intrinsic sizes are zero or negative.
		if (!(imageWinth <= 0 && imageHeight <= 0)) {
			
			// Scales the image to the screen width while keeping its aspect ratio. Example: a
			// 400×300 image on a 1080 px screen gets width 1070 and height 300*1070/400 = 802
			// (integer division).
			drawable.setBounds(0, 0, width, imageHeight * width / imageWinth);
			
			SpannableString spannable = new SpannableString(temp);

			ImageSpan span = new ImageSpan(drawable,
					ImageSpan.ALIGN_BASELINE);

			// The span covers only the URL characters, so the image replaces the URL text and any
			// text after it in the line stays visible.
			spannable.setSpan(span, http, position,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.textView.append("\n");
			holder.textView.append(spannable);
			holder.textView.append("\n");
			// Each image replaces the previous listener, so a tap anywhere on the text opens the
			// line of the last image drawn; the extra holds the whole line, not just the URL.
			holder.textView.setOnClickListener(new TextView.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("", "dianjitupian   8  item,dianjishijian");
					Intent imageIntent = new Intent(act, ImageShow.class);
					imageIntent.putExtra("imagename", imagename);
					act.startActivity(imageIntent);
					act.overridePendingTransition(0, 0);
				}

			});
		}
	}

	public static class ViewHolder {
		public TextView textView;
		public EditText editText;
	}
}

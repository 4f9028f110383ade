/*
 * Builds the viewer's views in code: a black FrameLayout holding a ViewPager and a page counter at
 * the bottom. onCreate reads the intent arrays. The pager adapter then makes one page per entry of
 * bigpics. Each page shows a cached thumbnail first, then either a fallback image or a load
 * through the app's ImageDownloader, whose progress and result update that same page. Each load
 * that starts is kept in tasks so that onDestroy can cancel it. The page count comes from bigpics
 * alone; urls and keys are read with bounds checks and may be shorter or missing.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.cache.ImageCache;
import com.talmeria.main.zmit2.chat.common.ImageDownloader;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.http.JiaoyouAsyncTask;
import com.talmeria.mainChina.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of the pictures of a chat; swipe to page, tap to close. Extras: "urls",
 * "keys", "bigpics" (parallel String arrays: server URL, message key, local path of the big
 * picture), "imgsource", "defaultHeadImgID" (shown when a picture cannot be had) and "index" (the
 * page to open). A big picture missing on the card is downloaded from its URL into its local
 * path; its thumbnail is shown meanwhile.
 */
public class ImageSwitcher extends Activity {

	private String[] urls;
	private String[] keys;
	private String[] bigpics;
	/**
	 * Falls back to ImageDownloader.IMG_SOURCE_CHAT_RAW when the extra is absent. It is passed
	 * unchanged to every load.
	 */
	private int imgSource;
	private int defaultImgId;

	private TextView indexView;
	/**
	 * Collects the load started by each instantiateItem call. destroyItem does not remove entries,
	 * so they stay here until onDestroy cancels them.
	 */
	private final List<JiaoyouAsyncTask<Void, Integer, Bitmap>> tasks = new ArrayList<JiaoyouAsyncTask<Void, Integer, Bitmap>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		urls = getIntent().getStringArrayExtra("urls");
		keys = getIntent().getStringArrayExtra("keys");
		bigpics = getIntent().getStringArrayExtra("bigpics");
		imgSource = getIntent().getIntExtra("imgsource", ImageDownloader.IMG_SOURCE_CHAT_RAW);
		defaultImgId = getIntent().getIntExtra("defaultHeadImgID", R.drawable.portrait);
		int index = getIntent().getIntExtra("index", 0);
		// A missing extra becomes an empty array, so getCount and showIndex can safely use
		// bigpics.length. The pager then shows no pages.
		if (bigpics == null) {
			bigpics = new String[0];
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PicturePagerAdapter());
		root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		indexView = new TextView(this);
		indexView.setTextColor(Color.WHITE);
		indexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		indexParams.bottomMargin = SystemUtil.dip2px(20);
		root.addView(indexView, indexParams);
		setContentView(root);

		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Clamps an out-of-range index to the first page; for example, index 5 with 3 pictures
		// opens page 0. showIndex is then called directly, because selecting the page that is
		// already current (page 0 on a fresh pager) reports no page change to the listener.
		if (index < 0 || index >= bigpics.length) {
			index = 0;
		}
		pager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		// Shows a one-based counter such as "2/5" for position 1 of 5. The text is empty when
		// there is one picture or none.
		indexView.setText(bigpics.length > 1 ? (position + 1) + "/" + bigpics.length : "");
	}

	private static String item(String[] array, int i) {
		// Protects against parallel arrays that are absent or shorter than bigpics: it returns
		// null for a null array or an index past its end.
		return array != null && i < array.length ? array[i] : null;
	}

	@Override
	protected void onDestroy() {
		// Cancels every load started by the pager and then empties the list, so no task reference
		// outlives the screen.
		for (JiaoyouAsyncTask<Void, Integer, Bitmap> task : tasks) {
			task.cancel();
		}
		tasks.clear();
		super.onDestroy();
	}

	private class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Only bigpics sets the page count. Every position given to instantiateItem is
			// therefore a valid index into bigpics.
			return bigpics.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key: instantiateItem returns the FrameLayout it added, so the
			// view and the key object compare by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout page = new FrameLayout(ImageSwitcher.this);
			final ImageView imageView = new ImageView(ImageSwitcher.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			page.addView(imageView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			final ProgressBar progress = new ProgressBar(ImageSwitcher.this);
			page.addView(progress, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
			final TextView percentView = new TextView(ImageSwitcher.this);
			percentView.setTextColor(Color.WHITE);
			FrameLayout.LayoutParams percentParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			percentParams.topMargin = SystemUtil.dip2px(40);
			page.addView(percentView, percentParams);
			// A tap anywhere on the page, not just on the image, closes the viewer.
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(page);

			// the thumbnail stands in until the big picture is ready
			String key = item(keys, position);
			// Without a message key there is no thumbnail lookup, and the image stays empty until
			// the load finishes or a fallback is set.
			if (key != null) {
				Bitmap thumb = ImageCache.getInstance().getBitmap(
						SystemUtil.getImgThumbnailDir(), key);
				if (thumb != null) {
					imageView.setImageBitmap(thumb);
				}
			}

			String url = item(urls, position);
			String path = bigpics[position];
			// With no local file and no URL there is nothing to load, so the spinner is hidden.
			// The default image appears only if no thumbnail was set.
			if (!SystemUtil.isFileExist(path) && (url == null || url.length() == 0)) {
				progress.setVisibility(View.GONE);
				if (imageView.getDrawable() == null) {
					imageView.setImageResource(defaultImgId);
				}
				return page;
			}
			// If the file is missing and the network is down, the page shows a toast and falls
			// back the same way, without starting a load. When the file exists, both checks pass
			// and the loader runs even if the url is empty.
			if (!SystemUtil.isFileExist(path) && !SystemUtil.isNetWorkOk(ImageSwitcher.this)) {
				progress.setVisibility(View.GONE);
				SystemUtil.ToastMessageShort(R.string.network_bad);
				if (imageView.getDrawable() == null) {
					imageView.setImageResource(defaultImgId);
				}
				return page;
			}
			// The task is recorded before any callback can arrive, so onDestroy can cancel it even
			// while it is still running.
			tasks.add(AppApplication.getApp().getImageDownloader().load(url, path, imgSource,
					new ImageDownloader.OnImageLoadListener() {
						@Override
						public void onProgress(int percent) {
							// A negative percent clears the label instead of showing text such as
							// "-1%".
							percentView.setText(percent >= 0 ? percent + "%" : "");
						}

						@Override
						public void onLoaded(Bitmap bitmap) {
							progress.setVisibility(View.GONE);
							percentView.setText("");
							// A null bitmap means the load failed. The thumbnail stays if one was
							// set; otherwise the default image replaces the empty view.
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							} else {
								SystemUtil.ToastMessageShort(R.string.download_fail);
								if (imageView.getDrawable() == null) {
									imageView.setImageResource(defaultImgId);
								}
							}
						}
					}));
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

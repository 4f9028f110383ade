/*
 * Lets the user mark pictures from the device's media store, grouped by album, and hands the
 * marked paths to Bimp.drr. Albums are loaded once into the static list and reused on later
 * openings; marks live on those shared ImageItem objects, so finish clears them whenever the
 * screen closes. show switches the grid to one album, and every mark change refreshes the grid and
 * the count in tipTv.
 */
package com.talmeria.main.zmit2.wt;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.zmit2.adapter.PhotoSelectAdapter;
import com.talmeria.mainChina.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks pictures from the device's albums: the album list above, the chosen album's pictures in
 * a grid; a tap marks or unmarks a picture, at most "max" of them (extra, int). 完成 adds the
 * marked paths to Bimp.drr and returns RESULT_OK.
 */
public class ImageGridActivity extends Activity {

	/** The albums found, kept while pictures are being picked. */
	public static List<ImageBucket> list;

	private int limit;
	private ImageBucket shown;
	private PhotoSelectAdapter bucketAdapter;
	private GridAdapter gridAdapter;
	private TextView tipTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		// Marks are capped at 9 unless the caller passes another count.
		limit = getIntent().getIntExtra("max", 9);
		if (list == null) {
			// Loaded only on first use in the process, so pictures added to the device later do
			// not appear while list is kept.
			list = loadBuckets();
		}
		for (ImageBucket bucket : list) {
			// Clears the album flag left from an earlier opening before show flags the first
			// album.
			bucket.isSelect = false;
		}
		tipTv = (TextView) findViewById(R.id.tv_tip);
		ListView buckets = (ListView) findViewById(R.id.lv_bucket);
		bucketAdapter = new PhotoSelectAdapter(this, list);
		buckets.setAdapter(bucketAdapter);
		buckets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				show(list.get(position));
			}
		});
		GridView grid = (GridView) findViewById(R.id.gv_images);
		gridAdapter = new GridAdapter();
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = shown.imageList.get(position);
				// Unmarking is always allowed; marking is refused at the limit, which counts marks
				// across all albums, not just the shown one.
				if (!item.isSelected && picked().size() >= limit) {
					Toast.makeText(ImageGridActivity.this, "最多选择" + limit + "张图片",
							Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				gridAdapter.notifyDataSetChanged();
				showTip();
			}
		});
		((Button) findViewById(R.id.bt_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.bt_finish)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paths are added in album and grid order, not tap order, and any already in
				// Bimp.drr is skipped, so this screen adds no path twice.
				for (String path : picked()) {
					if (!Bimp.drr.contains(path)) {
						Bimp.drr.add(path);
					}
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		// With no albums, shown stays null and the grid stays empty.
		if (list.isEmpty()) {
			tipTv.setText("手机里没有图片");
		} else {
			show(list.get(0));
		}
	}

	/** Cancel, back and 完成 all leave through here, so no mark outlives the picker. */
	@Override
	public void finish() {
		for (ImageBucket bucket : list) {
			for (ImageItem item : bucket.imageList) {
				item.isSelected = false;
			}
		}
		super.finish();
	}

	private void show(ImageBucket bucket) {
		for (ImageBucket b : list) {
			// Only the given album keeps isSelect set.
			b.isSelect = b == bucket;
		}
		shown = bucket;
		bucketAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
		showTip();
	}

	private void showTip() {
		tipTv.setText("已选" + picked().size() + "张，最多" + limit + "张");
	}

	private List<String> picked() {
		List<String> paths = new ArrayList<String>();
		for (ImageBucket bucket : list) {
			for (ImageItem item : bucket.imageList) {
				// A path is counted once even if it appears in more than one album.
				if (item.isSelected && !paths.contains(item.imagePath)) {
					paths.add(item.imagePath);
				}
			}
		}
		return paths;
	}

	/** The device's pictures, newest first, grouped by album. */
	private List<ImageBucket> loadBuckets() {
		// LinkedHashMap keeps albums in the order first met; with rows newest first, the album
		// holding the newest picture comes first.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				String name = cursor.getString(1);
				// Rows without a file path are skipped; pictures with no album name go into one
				// shared fallback album.
				if (path == null) {
					continue;
				}
				if (name == null) {
					name = "相册";
				}
				// Albums are keyed by display name, so folders sharing a name are merged into one.
				ImageBucket bucket = buckets.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					buckets.put(name, bucket);
				}
				ImageItem item = new ImageItem();
				item.imagePath = path;
				bucket.imageList.add(item);
				bucket.count++;
			}
		} catch (RuntimeException e) {
			// A query failure is only logged; the albums read before it are still returned,
			// possibly none.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Empty until show has picked an album.
			return shown == null ? 0 : shown.imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageGridActivity.this).inflate(
						R.layout.item_image_grid, null);
			}
			ImageItem item = shown.imageList.get(position);
			// Recycled cells are refilled every time, so the image and the mark follow the item at
			// this position.
			ImageLoader.getInstance().displayImage("file://" + item.imagePath,
					(ImageView) convertView.findViewById(R.id.image));
			convertView.findViewById(R.id.isselected).setVisibility(
					item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}

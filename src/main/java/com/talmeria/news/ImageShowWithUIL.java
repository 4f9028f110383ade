/*
 * Opens a full-screen viewer for the picture whose URL arrives in the "imagename" extra, fetching
 * it through the process-wide ImageLoader while a centred spinner shows. The bitmap from a
 * successful load is kept in a field, and saveImageInSDCARD depends on it: it asks for
 * confirmation, then writes that bitmap to a file named after the URL's last path segment. The
 * file goes first under a Photos folder in shared storage and otherwise into the app's own
 * pictures folder. A failed load shows a fail drawable and a dialog whose only button closes the
 * activity.
 */
package com.talmeria.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talmeria.mainChina.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Full-screen picture viewer that loads through universal-image-loader (ImageShow is the
 * AsyncImageLoader version). Extra imagename: the picture URL. The picture can be dragged and
 * zoomed; a single tap closes, a long press offers to save it as /Photos/<last URL segment>.
 */
public class ImageShowWithUIL extends Activity {
	private DragImageView dragImageView;
	private ProgressBar progressBar;
	private String imageUrl;
	private String imagename;
	private Bitmap bitmap;
	private boolean saveisshow = false;
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle extras = getIntent().getExtras();
		// Missing extras and a missing key both give null, which the check below handles like an
		// empty string.
		imageUrl = extras == null ? null : extras.getString("imagename");
		if (imageUrl == null || imageUrl.length() == 0) {
			finish();
			// finish() does not end onCreate, so the return keeps the code below from splitting a
			// null URL.
			return;
		}
		String[] parts = imageUrl.split("/");
		// Example: "x/y/pic.png" gives "pic.png". split drops trailing empty strings, so "x/y/"
		// gives "y". The name is also the saved file's name, and its suffix chooses the format.
		imagename = parts[parts.length - 1];

		// The spinner is added after the image view, so it is drawn centred on top of it.
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		dragImageView = new DragImageView(this);
		dragImageView.setmActivity(this, this);
		root.addView(dragImageView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(this);
		root.addView(progressBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		setContentView(root);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is shared by the whole process; it gets a default configuration here only if
		// nothing has configured it yet.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.loadImage(imageUrl, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The load can finish after the user has left; the view is then not updated.
				if (isFinishing()) {
					return;
				}
				progressBar.setVisibility(View.GONE);
				// Until this field is set, saveImageInSDCARD does nothing.
				bitmap = loadedImage;
				dragImageView.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (isFinishing() || destroyed) {
					return;
				}
				progressBar.setVisibility(View.GONE);
				dragImageView.setImageResource(R.drawable.tupianfail);
				new AlertDialog.Builder(ImageShowWithUIL.this).setIcon(R.drawable.title)
						.setTitle("图片下载失败")
						.setNegativeButton("返回", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Read by the failure callback so that it does not show a dialog on a destroyed activity.
		destroyed = true;
		super.onDestroy();
	}

	/** Asks before saving; a second dialog is not opened while one is showing. */
	public void saveImageInSDCARD() {
		if (bitmap == null || saveisshow) {
			return;
		}
		// Set before the dialog opens and cleared by both buttons; because the dialog cannot be
		// cancelled, the flag cannot stay set.
		saveisshow = true;
		new AlertDialog.Builder(this).setIcon(R.drawable.title).setTitle("保存图片")
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cleared before saving so the next long press can ask again.
						saveisshow = false;
						saveBitmap();
					}
				}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						saveisshow = false;
					}
				}).setCancelable(false).show();
	}

	private void saveBitmap() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, "SD卡不可用，请确认SD卡已经插入，并且完好", Toast.LENGTH_LONG).show();
			return;
		}
		// writeTo returns null on any failure, which moves the save on to the next folder.
		File file = writeTo(new File(Environment.getExternalStorageDirectory(), "Photos"));
		if (file == null) {
			// Shared storage may be closed to the app; its own picture folder is always writable.
			file = writeTo(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		}
		if (file == null) {
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "保存成功，保存为：" + file.getAbsolutePath(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private File writeTo(File dir) {
		// getExternalFilesDir can return null, and mkdirs can fail; either one makes this folder
		// unusable.
		if (dir == null || (!dir.exists() && !dir.mkdirs())) {
			return null;
		}
		// Saving the same picture again overwrites the earlier file.
		File file = new File(dir, imagename);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Only a ".png" name keeps PNG; any other name, including one with no extension, is
			// written as JPEG at quality 100.
			boolean png = imagename.toLowerCase().endsWith(".png");
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					100, out);
			out.flush();
			// The finally block below still closes the stream after this return.
			return file;
		} catch (IOException e) {
			// A folder that cannot be written raises FileNotFoundException, an IOException, so the
			// caller tries its fallback.
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

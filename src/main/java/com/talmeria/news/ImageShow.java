/*
 * Shows one image full-screen in a draggable view, taking its address from the intent extra
 * "imagename". A cached image is scaled and shown at once. Otherwise a spinning placeholder is
 * shown while a background thread checks the cache again and then asks the async loader. A handler
 * made on the main thread then receives message 1 (image ready in bd) or 0 (failure image in bd).
 * putImageData fits the bitmap to the screen and, on the first usable layout, gives the drag view
 * the screen size. The public saveImageInSDCARD asks for confirmation and writes the view's
 * drawing cache as a JPEG under /Photos.
 */
package com.talmeria.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.mainChina.R;
import com.talmeria.util.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;

public class ImageShow extends Activity {
	private DragImageView dragImageView;
	private DisplayMetrics dm;
	private ViewTreeObserver viewTreeObserver;
	/**
	 * Status bar height; zero means it has not been measured yet, so the layout listener keeps
	 * trying until frame.top is non-zero.
	 */
	private int state_height;
	private int window_width, window_height;// 窗口宽度、高度
	/**
	 * Keeps a second save dialog from opening while one is showing; either dialog button clears
	 * it.
	 */
	private boolean saveisshow = false;
	/**
	 * Set in onDestroy so the handler drops messages that arrive after the activity is gone.
	 */
	private boolean destroyed = false;

	private Handler handler;
	private String imagename;
	private String imageUrl;
	/**
	 * Shared hand-off slot: the loader thread or callback stores the drawable first and only then
	 * sends the message that makes the handler read it.
	 */
	private BitmapDrawable bd;
	private ImageView imageView;
	private AsyncImageLoader asyncImageLoader;
	private RotateAnimation animation;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.iamgeshow);
		dragImageView = (DragImageView) findViewById(R.id.imageview);
		imageView = (ImageView) findViewById(R.id.imageviewfailed);

		dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		window_width = dm.widthPixels;
		// Ten pixels are taken off the height, so an 800-pixel display scales images to 790.
		window_height = dm.heightPixels - 10;// 4行依次获取窗口宽度高度。
		// Turns about its own centre once every 800 ms and repeats 10000 times, so the placeholder
		// spins until clearAnimation is called.
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(800);
		animation.setFillAfter(false);
		animation.setRepeatCount(10000);
		imageUrl = getIntent().getExtras().getString("imagename");
		// Both fields read the same extra: imageUrl keeps the whole string, while imagename keeps
		// only the last segment after "/" (for example "a/b/c.jpg" becomes "c.jpg") and becomes
		// the saved file name.
		imagename = getIntent().getExtras().getString("imagename");
		String[] s = imagename.split("/");
		imagename = s[s.length - 1];
		boolean isCached;

		bitmap = ImageDownloader.getBitmapFromCache(imageUrl);

		bd = new BitmapDrawable(bitmap);
		if (bitmap == null) {
			isCached = false;
			// Only the uncached path creates this handler, so every message it handles comes from
			// the loader thread below.
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// A load that ends after the activity is destroyed (e.g. rotated) shows nothing.
					if (destroyed) {
						return;
					}
					switch (msg.what) {
					case 0:
						imageView.clearAnimation();
						imageView.setImageDrawable(bd);

						imageView.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View arg0, MotionEvent arg1) {
								return false;
							}
							
						});
						new AlertDialog.Builder(ImageShow.this)
						.setIcon(R.drawable.title)
						.setTitle("图片下载失败")
						.setNegativeButton(
								"返回",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();
										ImageShow.this.finish();

									}

								}).show();
						break;
					case 1:
						Log.e("", "tupian chushihua  notify");

						dragImageView.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.GONE);
						// putImageData reads the bitmap field rather than bd, so the loaded image
						// must be copied here first.
						bitmap = bd.getBitmap();
						putImageData();

						break;

					default:
						break;
					}

				}

			};

		} else {
			isCached = true;

		}
		if (isCached) {
			
			putImageData();

		} else {

			imageView.setVisibility(View.VISIBLE);
			dragImageView.setVisibility(View.GONE);

			bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.waiting700);

			// Sets the waiting image's bounds to 80 by 80 pixels.
			bd.setBounds(0, 0, 80, 80);

			imageView.setAnimation(animation);

			imageView.setImageDrawable(bd);

			asyncImageLoader = new AsyncImageLoader();

			// The cache is checked again off the main thread, and only a miss goes to
			// loadDrawable1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap cached = ImageDownloader.getBitmapFromCache(imageUrl);
					if (cached != null) {
						bd = new BitmapDrawable(cached);
						handler.sendEmptyMessage(1);
					} else {
						asyncImageLoader.loadDrawable1(imageUrl,
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										// A null result swaps in the failure image and sends
										// message 0; any other result is cast to BitmapDrawable
										// and sends message 1.
										if (imageDrawable == null) {
											bd = (BitmapDrawable) getResources()
													.getDrawable(
															R.drawable.tupianfail);
											handler.sendEmptyMessage(0);
										} else {
											bd = (BitmapDrawable) imageDrawable;
											handler.sendEmptyMessage(1);
										}

									}
								});
						Log.e("", "tupian chushihua  thread");
					}
				}
			}).start();

		}

	}

	@Override
	protected void onDestroy() {
		// The flag is set before the superclass teardown, so any message handled later sees it.
		destroyed = true;
		super.onDestroy();
	}

	// 图片初始化。
	private void putImageData() {
		int imageWinth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		Log.e("", "pingmu   w  " + imageWinth + " h " + imageHeight);
		// The smaller of the two ratios is used so the whole image fits: with a 480 by 790 window
		// and a 960 by 1000 image, h is 0.79 and w is 0.5, giving a 480 by 500 bitmap. A zero
		// height skips scaling.
		if (imageHeight > 0) {
			Matrix matrix = new Matrix();
			float h = window_height / (float) imageHeight;
			float w = window_width / (float) imageWinth;
			if (h > w) {
				h = w;
			}
			matrix.postScale(h, h);
			Log.e("", "pingmu   w  " + imageWinth + " h " + imageHeight);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWinth,
					imageHeight, matrix, true);
		}

		dragImageView.setImageBitmap(bitmap);
		dragImageView.setmActivity(this, this);
		viewTreeObserver = dragImageView.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// This listener runs on every layout, but it does work only while the
						// status bar height is still unknown.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;
							dragImageView.setScreen_H(window_height
									- state_height);
							dragImageView.setScreen_W(window_width);
						}
					}
				});
	}

	// 图片保存确认。
	public void saveImageInSDCARD() {
		if (!saveisshow) {
			saveisshow = true;

			new AlertDialog.Builder(ImageShow.this)
					.setIcon(R.drawable.title)
					.setTitle("保存图片")
					.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									saveImageInSDCARD11();
									dialog.dismiss();
									saveisshow = false;
								}

							})
					.setPositiveButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									saveisshow = false;
								}

							}).show();
		}
	}

	// 图片保存逻辑。
	private void saveImageInSDCARD11() {

		// 第一步：检查是否有SD卡

		String status = Environment.getExternalStorageState();

		// Saving goes ahead only when external storage is reported as mounted.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {

			Log.v("TestFile",
					"pathSD card is not avaiable/writeable right now."
							+ imagename.toString());

			Toast.makeText(ImageShow.this, "SD卡不可用，请确认SD卡已经插入，并且完好",

			Toast.LENGTH_LONG).show();

			return;

		} else

		{

			// 第二步：检验该目录是否存在

			String path = Environment.getExternalStorageDirectory() + "/Photos";

			File destDir = new File(path);

			Log.e("", "path" + Environment.getExternalStorageDirectory()
					+ "/Photos");

			Log.v("TestFile",
					"pathSD card is not avaiable/writeable right now."
							+ imagename.toString());

			try {

				if (!destDir.exists()) {

					// mkdir creates only the last directory level.
					destDir.mkdir();

				}

				// 第三步：创建图片文件并写入

				File vFile = new File(destDir, imagename);

				// If a file with the same name exists, the output stream overwrites it.
				vFile.createNewFile();

				FileOutputStream out = new FileOutputStream(vFile);

				try {
				dragImageView.setDrawingCacheEnabled(true);

				// This saves what the view currently draws, not the downloaded bitmap itself.
				Bitmap bm = dragImageView.getDrawingCache();

				// The file is already created here, so it is removed when no cache is available.
				if (null == bm) {
					Toast.makeText(ImageShow.this, "资源不全，保存失败",

					Toast.LENGTH_SHORT).show();

					vFile.delete();

					return;

				} else {
					// The image is written as a JPEG at quality 100.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);

					out.flush();

				}
				} finally {
				// This runs on success and also on the early return, so the stream is closed and
				// the drawing cache is turned off in both cases.
				out.close();

				dragImageView.setDrawingCacheEnabled(false);
				}

			} catch (Exception e1) {

				// Any exception on the write path shows a failure toast and returns before the
				// success toast.
				e1.printStackTrace();

				Toast.makeText(ImageShow.this, "保存失败",

				Toast.LENGTH_SHORT).show();

				return;

			}

			Toast.makeText(ImageShow.this, "保存成功，保存为：/Photos/" + imagename,

			Toast.LENGTH_LONG).show();

		}

	}
}

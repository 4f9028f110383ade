/*
 * Shows a swipeable, full-screen set of images whose URLs arrive in the "icons" extra, starting at
 * the "temp" index, with an optional caption list in "names". Each page strips the "_nail" part of
 * its URL and loads the full-size image through the shared ImageLoader. Swiping updates the
 * caption and the path field. The download button reads path on a worker thread and streams the
 * image to external storage with HttpClient. It then posts message 1 or 2 to the handler, which
 * shows the result on the main thread.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.view.LazyViewPager;
import com.talmeria.mainChina.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//放大显示图片
public class ImageDetailsActivity extends Activity implements LazyViewPager.OnPageChangeListener {
	private LazyViewPager viewPager;
	private TextView down, name , backTv ;
	private List<ImageView> viewList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String imagePath,fileSD_file;
	private TipsFactory tips;
	private int  flag;
	private String path;
	private ArrayList<String> icons = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> icoList=null,nameList=null;

	/**
	 * Created on the main thread, so its messages run there even though down() posts them from a
	 * worker thread. Code 1 reports a saved file and 2 a failed download; both close the loading
	 * dialog opened by the download button.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(ImageDetailsActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				tips.dismissLoadingDialog();
				break;
			case 2: 
				tips.dismissLoadingDialog();
				Toast.makeText(ImageDetailsActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_details);
		viewList = new ArrayList<ImageView>();
		imageLoader = ImageLoader.getInstance();
		// Images are kept in memory, show a loading drawable while fetching and a fixed fallback
		// drawable when loading fails.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showImageOnLoading(R.anim.jiaye_loading)
		.showImageOnFail(R.drawable.comment_merchant)
		.build();						
		tips=TipsFactory.getInstance();
		Intent intent = getIntent();
		// Index of the image to open first; it is 0 when the extra is missing.
		int imagePosition = intent.getIntExtra("temp", 0);
		icoList = intent.getStringArrayListExtra("icons");
		nameList = intent.getStringArrayListExtra("names");
		if(icoList!=null){
			icons.addAll(intent.getStringArrayListExtra("icons"));
		}		
		backTv = (TextView)findViewById(R.id.back);
		backTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// path tracks the URL of the visible page for the download button; icons must hold more
		// than imagePosition entries, or get throws IndexOutOfBoundsException.
		path = icons.get(imagePosition);
		down = (TextView)findViewById(R.id.down);
		down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tips.showLoadingDialog(ImageDetailsActivity.this);
				// The download runs off the main thread because Android rejects network calls
				// there; it reads path when the thread starts, so it saves the page shown at that
				// moment.
				new Thread(new Runnable() {

					@Override
					public void run() {
						down(path);		// 下载大图
					}
				}).start();
			}
		});

		name = (TextView)findViewById(R.id.name);
		// Without a name list the caption is blank and the download button is hidden, so saving is
		// offered only when names were passed.
		if(nameList==null){
			name.setText("");
			down.setVisibility(View.GONE);
		}else{
			names.addAll(intent.getStringArrayListExtra("names"));
			name.setText(names.get(imagePosition));
		}		
		viewPager = (LazyViewPager)findViewById(R.id.view_pager);
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		// The caption for the opening page is set above, because the page listener is attached
		// only after this jump.
		viewPager.setCurrentItem(imagePosition);
		viewPager.setOnPageChangeListener(this);
		viewPager.setEnabled(false);
	}

	/**
	 * Each page is keyed by its own root view, which instantiateItem adds to the container itself.
	 */
	class ViewPagerAdapter extends PagerAdapter{

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = LayoutInflater.from(ImageDetailsActivity.this).inflate(R.layout.zoom_image_layout, null);
			// imagePath is a shared field overwritten on every page build; everything from "_nail"
			// on is cut off, so "photo7_nail_s" becomes "photo7".
			imagePath = null;
			imagePath = icons.get(position);
			int index = imagePath.indexOf("_nail");
			if(index!=-1){
				try{
					imagePath=imagePath.substring(0 , index);
				}catch(Exception e){
				}
			}
			ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
			// Every created ImageView is remembered so onDestroy can cancel its pending load;
			// destroyItem removes nothing, so the list grows with each page built.
			viewList.add(iv);
			imageLoader.displayImage(imagePath, iv, options);	// 显示图片
			container.addView(view);		
			return view;
		}

		@Override
		public int getCount() {
			return icons.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	/**
	 * Keeps path and caption in step with the page the user swipes to; when a name list was
	 * passed, names must be at least as long as icons.
	 */
	@Override
	public void onPageSelected(int current) {
		if(icons!=null){
			path = icons.get(current);
		}
		if(nameList==null){
			name.setText("");
		}else{
			name.setText(names.get(current));		
		}		
	}

	@Override
	protected void onDestroy() {
		// ImageLoader.getInstance() is shared, so these calls empty the disk and memory caches for
		// every other screen that uses it as well.
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
		// Pending display tasks are cancelled so that no load still targets views of this
		// destroyed activity.
		for (int i = 0; i < viewList.size(); i++) {
			imageLoader.cancelDisplayTask(viewList.get(i));
		}
		super.onDestroy();
	}

	/**
	 * 下载图片
	 */
	public void down(String path) {
		// Same "_nail" cut as in the pager, so the full-size image is fetched rather than the
		// thumbnail URL.
		int index = path.indexOf("_nail");
		String url= path;
		if(index!=-1){
			try{
				url=path.substring(0 , index);
			}catch(Exception e){
				url = path;
			}
		}
		HttpGet get = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		HttpResponse respone;
		FileOutputStream output = null;
		InputStream is = null;
		try {
			respone = client.execute(get);
			// Any status other than 200 reports failure without creating a file.
			if (respone.getStatusLine().getStatusCode() != 200) {
				handler.sendEmptyMessage(2);
				return;
			}
			HttpEntity entity = respone.getEntity();
			is = entity.getContent();
			// Saved under DCIM/Camera on external storage as "unknownspace" followed by the
			// current time in milliseconds; mkdirs creates the folder if it is absent.
			File file = new File(
					Environment.getExternalStorageDirectory() + "/DCIM/Camera/"
					+ "unknownspace"
					+ System.currentTimeMillis() + ".jpg");
			file.getParentFile().mkdirs();
			fileSD_file = file.getAbsolutePath();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int i;
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			while ((i = is.read(buffer, 0, 1024)) != -1) {
				output.write(buffer, 0, i);
			}
			// Streams are closed before success is reported so the file is complete when the toast
			// appears; the finally block closes them again through closeQuietly, which ignores any
			// error.
			output.close();
			is.close();
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		} finally {
			closeQuietly(output);
			closeQuietly(is);
			// Runs on every path through the try, including the early return on a bad status.
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Null-tolerant close that swallows any exception, so cleanup in down() cannot replace the
	 * message already posted.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
		}
	}
}

/*
 * Feeds a PullListView with merchant rows and loads each row's icon over HTTP into an in-memory
 * LruCache, but only for rows on screen while the list is idle. The adapter registers itself as
 * the list's scroll listener. onScroll records the visible range. onScrollStateChanged starts
 * BitmapWorkerTask downloads for that range when scrolling stops and cancels them when it starts.
 * The icons list mirrors the merchant list by position and supplies the URLs. Each row's icon
 * ImageView is tagged with its URL, so a finished task can find it with findViewWithTag. getView
 * itself only shows a cached bitmap or a placeholder.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.mainChina.R;
import com.talmeria.util.ImageDownloader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TestFuJinFragmentAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener {

    private LayoutInflater mInflater;
    private ImageDownloader mImageDownloader = null;

    /**
     * Visible range last reported by onScroll; onScrollStateChanged uses it to decide which rows
     * to load once scrolling stops.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Cleared after the first onScroll with visible rows, so the initial screen loads its icons
     * without waiting for a scroll to finish.
     */
    private boolean isFirstEnter = true;
    private ArrayList<MerchantBean> list;
    private Context context;
    private Handler handler;
 	
    private ImageWorker mImageLoader;
    /**
     * Icon URLs in the same order as list; loadBitmaps indexes it by list position, so it has to
     * be rebuilt whenever list changes.
     */
    private ArrayList<String> icons = new ArrayList<String>();
    private PullListView listView;
    private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Tasks started and not yet finished; cancelAllTasks cancels and clears them, and
	 * onPostExecute removes each one when it completes.
	 */
	private Set<BitmapWorkerTask> taskCollection;

    public TestFuJinFragmentAdapter(Context context,
            ArrayList<MerchantBean> list,
            Handler handler,PullListView listView) {
        this.context = context;
        this.list = list;
        mImageDownloader = new ImageDownloader(context);
        this.handler= handler;
        mImageLoader = new ImageFetcher(context);
		mImageLoader.setImageCache(ImageCache.getInstance(context));
		this.listView=listView;
		taskCollection=new HashSet<TestFuJinFragmentAdapter.BitmapWorkerTask>();
		 // The cache gets one eighth of the heap limit, counted in bytes because sizeOf returns
		 // each bitmap's byte count; with a 256 MB limit it holds up to 32 MB of bitmaps.
		 int maxMemory = (int) Runtime.getRuntime().maxMemory();
	        int cacheSize = maxMemory / 8;
	        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

	            protected int sizeOf(String key, Bitmap bitmap) {
	                return bitmap.getByteCount();
	            }
	        };
	        for(int i=0;i<list.size();i++)
	        {
	        	icons.add(list.get(i).getIcon());
	        }
	        // From here on the list's scroll callbacks drive all icon loading; AbsListView keeps
	        // one scroll listener, so setting another on this list replaces the adapter.
	        listView.setOnScrollListener(this);
    }
 
	/**
	 * Rebuilds icons from the new rows before redrawing, so URL positions line up with the rows
	 * loadBitmaps will walk.
	 */
	public void refresh(ArrayList<MerchantBean> list) {
		this.list = list;
		icons.clear();
		for (int i = 0; i < list.size(); i++) {
			icons.add(list.get(i).getIcon());
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Copies the rows into the existing list object but leaves icons unchanged and does not call
	 * notifyDataSetChanged, so icons still holds the old URLs after this call.
	 */
	public void setData(ArrayList<MerchantBean> list) {
		this.list.clear();
		this.list.addAll(list);
	}

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view and holder are built on every call and convertView is not used, so each
		// row's tag and listeners always land on a fresh view.
		final ViewHolder viewHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.merchant_item, null);
		viewHolder.userIcon = (ImageView) view
				.findViewById(R.id.merchant_icon);
		viewHolder.name = (TextView) view
				.findViewById(R.id.merchant_name);
		viewHolder.avgPay = (TextView) view.findViewById(R.id.merchant_money);
		viewHolder.distance = (TextView) view
				.findViewById(R.id.merchant_distance);
		viewHolder.opt1 = (ImageView) view
				.findViewById(R.id.merchant_point1);
		viewHolder.opt2 = (ImageView) view
				.findViewById(R.id.merchant_point2);
		viewHolder.opt3 = (ImageView) view
				.findViewById(R.id.merchant_point3);
		viewHolder.opt4 = (ImageView) view
				.findViewById(R.id.merchant_point4);
		viewHolder.opt5 = (ImageView) view
				.findViewById(R.id.merchant_point5);
		viewHolder.type = (Button) view.findViewById(R.id.merchant_type);
		viewHolder.type1 = (Button) view
				.findViewById(R.id.merchant_type1);
		viewHolder.type2 = (Button) view
				.findViewById(R.id.merchant_type2);

		final MerchantBean bean = list.get(position);
		viewHolder.name.setText(bean.getCnName());
		String price = bean.getAvg_pay();
		// A blank or unparsable average, or one that rounds to 0, shows a dash; for example "38.6"
		// rounds to 39 and shows "人均:$39".
		if (price != null && !price.equals("")) {
			int avgPrice = 0;
			try {
				avgPrice = (int) Math.round(Double.parseDouble(bean
						.getAvg_pay()));
			} catch (Exception e) {
			}
			if (avgPrice != 0) {
				viewHolder.avgPay.setText("人均:$" + avgPrice);
			} else {
				viewHolder.avgPay.setText("人均:-");
			}
		} else {
			viewHolder.avgPay.setText("人均:-");
		}
		// A missing or unparsable distance leaves dis at 0 and shows "<100m"; the value is rounded
		// before the range checks, so 99.6 becomes 100 and shows "100m".
		String distanceStr = bean.getDistance();
		double dis = 0;
		try {
			dis = Math.round(Double.parseDouble(distanceStr));
		} catch (Exception e) {
		}
		if (dis < 100) {
			viewHolder.distance.setText("<100m");
		} else if (dis >= 100 && dis < 1000) {
			// dis is a double, so it is cast to int and 250 shows as "250m".
			viewHolder.distance.setText((int) dis + "m");
		} else if (dis >= 1000 && dis < 10000) {
			// Between 1 km and 10 km one decimal is kept, so 2360 shows "2.4km"; from 10 km to 50
			// km the value is truncated, so 12800 shows "12km".
			DecimalFormat df = new DecimalFormat("#0.0");
			viewHolder.distance.setText(df.format(dis / 1000.0)
					+ "km");
		} else if (dis >= 10000 && dis <= 50000) {
			viewHolder.distance.setText((int) (dis / 1000) + "km");
		} else if (dis > 50000) {
			viewHolder.distance.setText(">50km");
		}

            // The URL tag lets loadBitmaps and BitmapWorkerTask find this ImageView later through
            // findViewWithTag; setImageView never starts a download itself.
            viewHolder.userIcon.setTag(bean.getIcon());
            setImageView(bean.getIcon(), viewHolder.userIcon);
		// The score is rounded to whole stars, so 3.6 lights four; an unparsable score gives 0,
		// and a rounded value outside 0 to 5 matches no branch and leaves the layout's own
		// backgrounds.
		int score = 0;
		try {
			score = (int) Math.round(Double.parseDouble(bean
					.getAvg_score()));
		} catch (Exception e) {
		}
		if (score == 4) {
			viewHolder.opt1.setBackgroundResource(R.drawable.star);
			viewHolder.opt2.setBackgroundResource(R.drawable.star);
			viewHolder.opt3.setBackgroundResource(R.drawable.star);
			viewHolder.opt4.setBackgroundResource(R.drawable.star);
			viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
		} else if (score == 3) {
			viewHolder.opt1.setBackgroundResource(R.drawable.star);
			viewHolder.opt2.setBackgroundResource(R.drawable.star);
			viewHolder.opt3.setBackgroundResource(R.drawable.star);
			viewHolder.opt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
		} else if (score == 2) {
			viewHolder.opt1.setBackgroundResource(R.drawable.star);
			viewHolder.opt2.setBackgroundResource(R.drawable.star);
			viewHolder.opt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
		} else if (score == 1) {
			viewHolder.opt1.setBackgroundResource(R.drawable.star);
			viewHolder.opt2.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
		} else if (score == 0) {
			viewHolder.opt1.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt2.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
		} else if (score == 5) {
			viewHolder.opt1.setBackgroundResource(R.drawable.star);
			viewHolder.opt2.setBackgroundResource(R.drawable.star);
			viewHolder.opt3.setBackgroundResource(R.drawable.star);
			viewHolder.opt4.setBackgroundResource(R.drawable.star);
			viewHolder.opt5.setBackgroundResource(R.drawable.star);
		}
		// Up to three tag buttons are shown, then trimmed by text length. If the first two tags
		// together exceed 11 characters, only the first button stays. If they exceed 7, or all
		// three exceed 10, the third is hidden. For example, lengths 4, 4 and 3 give 8 for the
		// first two, which is over 7, so the third button is hidden.
		if (bean.getTagList().size() == 0) {
			viewHolder.type.setVisibility(View.GONE);
			viewHolder.type1.setVisibility(View.GONE);
			viewHolder.type2.setVisibility(View.GONE);

		} else if (bean.getTagList().size() == 1) {
			viewHolder.type.setVisibility(View.VISIBLE);
			viewHolder.type.setText(bean.getTagList().get(0));
			viewHolder.type1.setVisibility(View.GONE);
			viewHolder.type2.setVisibility(View.GONE);
		} else if (bean.getTagList().size() == 2) {
			viewHolder.type.setVisibility(View.VISIBLE);
			viewHolder.type1.setVisibility(View.VISIBLE);
			viewHolder.type.setText(bean.getTagList().get(0));
			viewHolder.type1.setText(bean.getTagList().get(1));
			viewHolder.type2.setVisibility(View.GONE);
		} else if (bean.getTagList().size() > 2) {
			viewHolder.type.setVisibility(View.VISIBLE);
			viewHolder.type1.setVisibility(View.VISIBLE);
			viewHolder.type2.setVisibility(View.VISIBLE);
			viewHolder.type.setText(bean.getTagList().get(0));
			viewHolder.type1.setText(bean.getTagList().get(1));
			viewHolder.type2.setText(bean.getTagList().get(2));
			if (bean.getTagList().get(0).length()
					+ bean.getTagList().get(1).length() > 11) {
				viewHolder.type1.setVisibility(View.GONE);
				viewHolder.type2.setVisibility(View.GONE);
			} else if (bean.getTagList().get(0).length()
					+ bean.getTagList().get(1).length() > 7) {
				viewHolder.type2.setVisibility(View.GONE);
			} else if (bean.getTagList().get(0).length()
					+ bean.getTagList().get(1).length()
					+ bean.getTagList().get(2).length() > 10) {
				viewHolder.type2.setVisibility(View.GONE);
			}

		}

		// Tapping a row opens MerchantInfoActivity with that merchant's shop_id.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MerchantInfoActivity.class);
				intent.putExtra("shop_id", bean.getShop_id());
				context.startActivity(intent);
			}
		});

		// A long press sends the owner's handler a Message whose what is 10, with the row position
		// boxed as an Integer in obj.
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Message message = new Message();
				message.what = 10;
				message.obj = position;
				handler.sendMessage(message);
				// Returning true consumes the long press, so the click listener does not also
				// fire on release.
				return true;
			}

		});
		return view;
	}

    class ViewHolder {
    	public ImageView userIcon;
    	public TextView name;
    	public TextView avgPay;
    	public TextView distance;
    	public ImageView opt1;
    	public ImageView opt2;
    	public ImageView opt3;
    	public ImageView opt4;
    	public ImageView opt5;
    	public Button type;
    	public Button type1;
    	public Button type2;
    }

    /**
     * Looks only in the memory cache; a miss shows the comment_merchant placeholder until a
     * BitmapWorkerTask finishes and replaces it.
     */
    private void setImageView(String imageUrl, ImageView imageView) {
        Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.comment_merchant);
        }
    }
    /**
	 * 将一张图片存储到LruCache中。
	 * 
	 * @param key
	 *            LruCache的键，这里传入图片的URL地址。
	 * @param bitmap
	 *            LruCache的值，这里传入从网络上下载的Bitmap对象。
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Checking first keeps an existing entry for the URL rather than replacing it, and the get
		// also moves that entry to the most recently used end.
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 从LruCache中获取一张图片，如果不存在就返回null。
	 * 
	 * @param key
	 *            LruCache的键，这里传入图片的URL地址。
	 * @return 对应传入键的Bitmap对象，或者null。
	 */
	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}
	/**
	 * Called when the list's scroll state changes; the range it loads comes from the most recent
	 * onScroll call.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 仅当ListView静止时才去下载图片，ListView滑动时取消所有正在下载的任务
		if (scrollState == SCROLL_STATE_IDLE) {
			loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
		} else {
			cancelAllTasks();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// The first onScroll that has rows on screen loads them directly, because no idle state
		// change arrives until the user has scrolled.
		if(isFirstEnter && visibleItemCount>0){
			loadBitmaps(mFirstVisibleItem,mVisibleItemCount);
			isFirstEnter = false;
		}
	}

	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		try {
			// Each uncached URL in the visible range gets its own tracked task, and each cached
			// one is put straight onto its tagged ImageView; a position past the end of icons
			// throws, and the catch ends the loop for the rest of the range.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				String imageUrl = icons.get(i);
				Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
				if (bitmap == null) {
					BitmapWorkerTask task = new BitmapWorkerTask();
					taskCollection.add(task);
					task.execute(imageUrl);
				} else {
					ImageView imageView = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消所有正在下载或等待下载的任务。
	 */
	public void cancelAllTasks() {
		// cancel(false) does not interrupt a running download, so that task still caches its
		// bitmap in doInBackground. AsyncTask then calls onCancelled instead of onPostExecute, so
		// the image appears only when a later loadBitmaps finds it in the cache.
		if (taskCollection != null) {
			for (BitmapWorkerTask task : taskCollection) {
				task.cancel(false);
			}
			taskCollection.clear();
		}
	}


	/**
	 * Downloads one icon URL off the main thread and caches it. Back on the main thread, it puts
	 * the image on whichever row view currently carries that URL as its tag.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		private String imageUrl;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Stored because onPostExecute receives only the bitmap and needs the URL to find the
			// view.
			imageUrl = params[0];
			// 在后台开始下载图片
			Bitmap bitmap = downloadBitmap(params[0]);
			if (bitmap != null) {
				// 图片下载完成后缓存到LruCache中
				addBitmapToMemoryCache(params[0], bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// 根据Tag找到相应的ImageView控件，将下载好的图片显示出来。
			ImageView imageView = (ImageView) listView.findViewWithTag(imageUrl);
			// The tagged view may have left the screen, or the download may have returned null;
			// either way the row keeps its placeholder.
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			// Runs on the main thread, as loadBitmaps and cancelAllTasks do from scroll callbacks,
			// so the set is only changed from that thread.
			taskCollection.remove(this);
		}

		/**
		 * 建立HTTP请求，并获取Bitmap对象。
		 * 
		 * @param imageUrl
		 *            图片的URL地址
		 * @return 解析后的Bitmap对象
		 */
		private Bitmap downloadBitmap(String imageUrl) {
			// A bad URL, a timeout or an undecodable body is printed and yields null, which
			// callers treat as no image; connecting times out after 5 seconds and each read after
			// 10.
			Bitmap bitmap = null;
			HttpURLConnection con = null;
			try {
				URL url = new URL(imageUrl);
				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(5 * 1000);
				con.setReadTimeout(10 * 1000);
				con.setDoInput(true);
				con.setDoOutput(false);
				bitmap = BitmapFactory
						.decodeStream(con.getInputStream());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return bitmap;
		}

	}

}

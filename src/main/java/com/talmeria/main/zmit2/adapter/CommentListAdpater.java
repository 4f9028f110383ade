/*
 * Binds a list of CommentBean items to comment rows. getView inflates activity_commentlist only
 * for a new view and caches its children in a ViewHolder stored as the view's tag. It then fills
 * in the name, per-person price, chat-style time, text, a five-star score, the avatar and a
 * horizontal strip of attached images. Images load through the shared ImageLoader with options
 * built once in the constructor. Tapping an attached image opens ImageDetailsActivity with every
 * URL of that comment and the tapped index; toOvalBitmap is a separate helper that masks a bitmap
 * to an ellipse.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.CommentBean;
import com.talmeria.main.zmit2.comment.ImageDetailsActivity;
import com.talmeria.main.zmit2.home.CircleImageView2;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentListAdpater extends BaseAdapter {
	private Context context;
	private ArrayList<CommentBean> list;
	private Handler handler;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	public CommentListAdpater(Context context, ArrayList<CommentBean> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		mImageLoader = ImageLoader.getInstance();
		// Images are cached in memory, and default_icon is shown while loading and on failure.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).build();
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
	
	public void refresh(ArrayList<CommentBean> list) {
		// Keeps the caller's list reference; getView reads it by position on every call.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation happens only when no recycled view is given. A reused ViewHolder still holds
		// the previous row's state, so every field below must be rewritten.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_commentlist, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.dianpingName1);
			viewHolder.price = (TextView) convertView.findViewById(R.id.dianpingPrice1);
			viewHolder.time = (TextView) convertView.findViewById(R.id.dianpingTime1);
			viewHolder.content = (TextView) convertView.findViewById(R.id.dianpingContent1);
			
			viewHolder.bt1 = (Button) convertView.findViewById(R.id.details_point11);
			viewHolder.bt2 = (Button) convertView.findViewById(R.id.details_point12);
			viewHolder.bt3 = (Button) convertView.findViewById(R.id.details_point13);
			viewHolder.bt4 = (Button) convertView.findViewById(R.id.details_point14);
			viewHolder.bt5 = (Button) convertView.findViewById(R.id.details_point15);
			viewHolder.line = (TextView) convertView.findViewById(R.id.commentlist_line);
			
			viewHolder.iv_commter_img = (CircleImageView2) convertView.findViewById(R.id.iv_commter_img);
			viewHolder.ll_zanContainer = (LinearLayout) convertView.findViewById(R.id.ll_zanContainer);
			viewHolder.HScroll_comment = (HorizontalScrollView) convertView.findViewById(R.id.HScroll_comment);
			viewHolder.ll_comment_imgContainer = (LinearLayout) convertView.findViewById(R.id.ll_comment_imgContainer);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CommentBean bean = list.get(position);
		viewHolder.name.setText(bean.getName());
		// Any price that truncates to 0, such as 0.6, shows a dash; 35.9 shows $35/人.
		int price = (int) bean.getPrice();
		if(price == 0)
		{
			viewHolder.price.setText("-");
		}else
		{
			viewHolder.price.setText("$"+(int) bean.getPrice() + "/人");
		}
		// A missing or non-numeric time stays 0, and ToChatTime formats it like any other
		// timestamp.
		long time = 0;
		try {
			time = Long.parseLong(bean.getTime());
		} catch (Exception e) {
		}
		viewHolder.time.setText(StaticString.ToChatTime(time));
		viewHolder.content.setText(bean.getDestration());
		final int score = (int) bean.getScore();
		// Score is truncated to an int. Scores 1 to 5 light that many stars from bt1 upward, and
		// other values show all stars gray.
		if (score == 4) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star);
			viewHolder.bt3.setBackgroundResource(R.drawable.star);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		} else if (score == 3) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		} else if (score == 2) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		} else if (score == 1) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt2.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		}else if (score == 5) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star);
			viewHolder.bt4.setBackgroundResource(R.drawable.star);
			viewHolder.bt3.setBackgroundResource(R.drawable.star);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		}else {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt2.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt1.setBackgroundResource(R.drawable.star_gray);
		}
		// A null avatar URL cancels any load still pending on this recycled view, so an earlier
		// row's image cannot arrive after the default icon is set.
		if(bean.getHeadImg()!=null)
		{
			mImageLoader.displayImage(bean.getHeadImg(), viewHolder.iv_commter_img,options);
		}else
		{
			mImageLoader.cancelDisplayTask(viewHolder.iv_commter_img);
			viewHolder.iv_commter_img.setImageResource(R.drawable.default_icon);
		}
		final String imgString = bean.getImgs();
		// imgs holds an array string. The literal text "null" and an empty array are treated like
		// a missing value.
		if (imgString != null&&!imgString.equals("null")&&!imgString.equals("[]")) {
			// Clears thumbnails left by the previous row that used this view before this row's
			// thumbnails are added.
			viewHolder.ll_comment_imgContainer.removeAllViews();
			viewHolder.HScroll_comment.setVisibility(View.VISIBLE);
			viewHolder.ll_comment_imgContainer.setVisibility(View.VISIBLE);
			// Drops the outer brackets, splits on commas, then strips each element's surrounding
			// quotes and unescapes slashes; for ["a\/1.jpg","b.jpg"] the URLs become a/1.jpg and
			// b.jpg.
			String imgUrl = imgString.substring(1,imgString.length()-1);
			String []img = imgUrl.split(",");
			final ArrayList<String> icons = new ArrayList<String>();
			for(int i = 0; i < img.length; i++)
			{
				String iconUrl = img[i].substring(1, img[i].length()-1).replace("\\/", "/");
				ImageView imageView = new ImageView(context);
				// Each thumbnail is a fixed 200x200 px, stretched to fit, with 16 px of right
				// padding as spacing.
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(200,200);
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setPadding(0, 0, 16, 0);
				mImageLoader.displayImage(iconUrl, imageView,options);
				icons.add(iconUrl);
				viewHolder.ll_comment_imgContainer.addView(imageView);
			}
			// Tags each thumbnail with its index, which is sent as temp to ImageDetailsActivity;
			// every thumbnail shares the same icons list.
			for(int i = 0; i < viewHolder.ll_comment_imgContainer.getChildCount(); i++)
			{
				ImageView imageView = (ImageView) viewHolder.ll_comment_imgContainer.getChildAt(i);
				imageView.setTag(i);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ImageDetailsActivity.class);
						intent.putExtra("temp", (Integer) v.getTag());
						intent.putStringArrayListExtra("icons", icons);
						// names is sent as null, so the detail screen receives only the URLs and
						// the start index.
						intent.putStringArrayListExtra("names", null);
						context.startActivity(intent);
					}
				});
			}
		}else
		{
			// Only the scroll view is hidden; old thumbnails stay in the container until the next
			// row with images clears them.
			viewHolder.HScroll_comment.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		TextView name;
		TextView price;
		TextView time;
		TextView content;
		CircleImageView2 iv_commter_img;
		LinearLayout ll_zanContainer;
		HorizontalScrollView HScroll_comment;
		LinearLayout ll_comment_imgContainer;
		TextView line;
		Button bt1,bt2,bt3,bt4,bt5;
	}
	//将图片画成椭圆形
	public Bitmap toOvalBitmap(Bitmap bitmap) {

		// The output has the input's size and an alpha channel. The oval is drawn first, then
		// SRC_IN keeps source pixels only inside it, so the corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		canvas.drawOval(rectF, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rectF, paint);
		return output;
	}
}

/*
 * Shows clubs as rows with a name and a logo. Tapping a row posts a what 5 message carrying the
 * Club to the handler in some approval states and shows a toast in others. A touch listener on the
 * same row clears the adapter-wide isClick flag when the finger moved more than 10 pixels, so the
 * click that follows sends nothing. Logo loading depends on the global StaticString.isNoImage
 * setting and on whether the device is on Wi-Fi.
 */
package com.talmeria.club;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ImageDownloader;
import com.talmeria.util.ToastUtil;

import java.util.List;

/**
 * Each row has a touch listener and a click listener. The touch listener runs first and decides,
 * through isClick, whether the click handler posts a message.
 */
public class HotClubAdapter extends BaseAdapter{

	private Context context;
	private List<Club> data;
	private LayoutInflater mInflater;
	private ImageDownloader imageDownloader;
	private Handler handler;
	//标记点击事件的状态
	private boolean isClick = true;
	
	public HotClubAdapter(Context context, List<Club> data, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
		imageDownloader = new ImageDownloader(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// The club is read before any view work, so position must be within data. getCnName() must
		// be non-null for the log line below.
		final Club club = data.get(position);
		Log.e("HotClubAdapter", "data.size()" + data.size() +"position--->"+position +" , club--->" + club.getCnName().toString());
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.zmit_activity_club_index_hot_club_item, null);
			holder.HotClubItem = (LinearLayout) convertView.findViewById(R.id.hot_club_item);
			holder.HotClubImg = (ImageView) convertView.findViewById(R.id.hot_club_img);
			holder.HotClubName = (TextView) convertView.findViewById(R.id.hot_club_text);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.HotClubName.setText(club.getCnName());
		
		if (club.getLogo().length() > 0) {
			// With isNoImage on and no Wi-Fi, the placeholder is shown and nothing is downloaded.
			// In every other case with a non-empty logo, the logo is downloaded.
			if (StaticString.isNoImage) {
				if (!BaseTools.isWifi(context)) {
					holder.HotClubImg.setImageResource(R.drawable.club_hot_and_listview_default_pic);
				}else {
					imageDownloader.download(club.getLogo(), holder.HotClubImg, R.drawable.club_hot_and_listview_default_pic);
				}
			}else {
				imageDownloader.download(club.getLogo(), holder.HotClubImg, R.drawable.club_hot_and_listview_default_pic);
			}
		}else {
			holder.HotClubImg.setImageResource(R.drawable.club_hot_and_listview_default_pic);
		}
		
		holder.HotClubItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// States "0" and "1" open the club for anyone. States "2" and "3" post only for
				// the club's manager, and every user sees the toast. Any other value, including
				// null, only toasts.
				if ("0".equals(club.getClubApprovalState())) {
					if (isClick) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = club;
						handler.sendMessage(msg);
					}
				}else if ("1".equals(club.getClubApprovalState())) {
					if (isClick) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = club;
						handler.sendMessage(msg);
					}
				}else if("2".equals(club.getClubApprovalState())) {
					//判断该俱乐部创建者是否为登录用户本身
					if (club.getManagerUserId().equals(StaticString.user_name)) {
						if (isClick) {
							Message msg = new Message();
							msg.what = 5;
							msg.obj = club;
							handler.sendMessage(msg);
						}
						ToastUtil.showShortToast(context, "该俱乐部审核未通过");
					}else {
						ToastUtil.showShortToast(context, "该俱乐部审核未通过");
					}
				}else if ("3".equals(club.getClubApprovalState())) {
					// Same creator check as state "2", but with a different toast. For a
					// non-creator only the toast appears.
					if (club.getManagerUserId().equals(StaticString.user_name)) {
						if (isClick) {
							Message msg = new Message();
							msg.what = 5;
							msg.obj = club;
							handler.sendMessage(msg);
						}
						ToastUtil.showShortToast(context, "拒绝后修改");
					}else {
						ToastUtil.showShortToast(context, "拒绝后修改");
					}
				}else {
					ToastUtil.showShortToast(context, "未知异常");
				}
				// The flag is reset after every tap so that after a suppressed swipe, the next
				// real tap opens the club.
				isClick = true;
			}
		});
		
		//设置ItemView的触摸事件
		holder.HotClubItem.setOnTouchListener(new View.OnTouchListener() {
			// Fresh per bind, so each row's down coordinates are kept apart, while isClick is
			// shared by all rows.
			private float downX, downY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float endX = event.getX() - downX;
					float endY = event.getY() - downY;
					// Only the net offset between down and up counts. For example, down at
					// (100,50) and up at (104,62) gives dy=12>10, so the next click posts nothing.
					if (Math.abs(endX) >10 || Math.abs(endY) >10) {
						isClick = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					float moveX = event.getX() - downX;
					float moveY = event.getY() - downY;
					break;
				default:
					break;
				}
				// Returning false leaves the event to the view's own handling, so the click
				// listener still fires after ACTION_UP.
				return false;
			}
		});
		
		return convertView;
	}

	/**
	 * Replaces the list and redraws every row, which rebinds each row's listeners to the new Club
	 * objects.
	 */
	public void refresh(List<Club> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Caches a row's container, logo and name views in the row's tag so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder{
		LinearLayout HotClubItem;
		ImageView HotClubImg;
		TextView HotClubName;
	}

}

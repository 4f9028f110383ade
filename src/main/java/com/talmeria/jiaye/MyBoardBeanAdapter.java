/*
 * Binds a list of BoardBean records to list rows, reusing inflated rows through a ViewHolder
 * stored in each row's tag. Each row shows the board's two names, its first moderator, online and
 * theme counts, and an icon fetched by ImageDownloader or a default picture. Taps and long presses
 * are not handled here; they post a message carrying the row position to the Handler given at
 * construction. setData only replaces the list reference, so redrawing depends on a separate
 * notifyDataSetChanged call.
 */
package com.talmeria.jiaye;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ImageDownloader;

import java.util.List;

public class MyBoardBeanAdapter extends BaseAdapter {
	private Activity context;
	private List<BoardBean> list;
	private ImageDownloader mImageDownloader = null;
	private Handler mhandler;

	/**
	 * The list is kept by reference, so later changes to it show up at the next bind.
	 */
	public MyBoardBeanAdapter(Activity atc, List<BoardBean> list, Handler handler) {
		this.context = atc;
		this.list = list;
		mImageDownloader = new ImageDownloader(context);
		mhandler = handler;
	}
	public void setData(List<BoardBean> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zmit_mycollection_board_item, null);
			vh = new ViewHolder();
			vh.boardIcon = (ImageView) convertView.findViewById(R.id.img);
			vh.boardName = (TextView) convertView
					.findViewById(R.id.tv_board_name_ch);
			vh.boardManager = (TextView) convertView
					.findViewById(R.id.tv_moderators);
			vh.onlinenum = (TextView) convertView
					.findViewById(R.id.tv_online_num);

			vh.totalnum = (TextView) convertView
					.findViewById(R.id.tv_theme_num);
			Log.e("----------->", "数据加载讨论2");
			vh.item = (LinearLayout) convertView.findViewById(R.id.LinearLayout01);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.boardName.setText(list.get(position).getBoardNameCh() + "  "
				+ list.get(position).getBoardNameEn());
		// Only the text before the first space is shown: "ab cd" displays "ab", and an empty
		// moderators string displays nothing.
		vh.boardManager.setText(list.get(position).getModerators().split(" ")[0]);
		vh.onlinenum.setText("在线人数:" + list.get(position).getOnLineNum());
		vh.totalnum.setText("文章总数:" + list.get(position).getThemeNum());
		String url = list.get(position).getBoardImgUrl();
		if (url != null) {
			// With isNoImage set, icons download only on Wi-Fi and other networks get the default
			// picture; a null URL always gets the default.
			if (StaticString.isNoImage) {
				if (!BaseTools.isWifi(context)) {
					vh.boardIcon
							.setImageResource(R.drawable.zmit_default_fangxingpic);
				} else {
					mImageDownloader.download(url,
							vh.boardIcon, R.drawable.zmit_default_fangxingpic);
				}
			} else {
				mImageDownloader.download(url, vh.boardIcon,
						R.drawable.zmit_default_fangxingpic);
			}
		} else {
			vh.boardIcon
			.setImageResource(R.drawable.zmit_default_fangxingpic);
		}
		
		// Listeners are set on every bind so a recycled row reports its current position, not the
		// one it was created for.
		vh.item.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				// what 4 marks a long press and what 5 a tap; obj is the boxed row position, and
				// returning true stops a tap from also firing.
				Message message = new Message();
				message.what = 4;
				message.obj = position;
				mhandler.sendMessage(message);
				return true;
			}
		});
		
		vh.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Message message = new Message();
				message.what = 5;
				message.obj = position;
				mhandler.sendMessage(message);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView boardIcon;
		TextView boardName, boardManager, onlinenum, totalnum;
		LinearLayout item;
	}
}

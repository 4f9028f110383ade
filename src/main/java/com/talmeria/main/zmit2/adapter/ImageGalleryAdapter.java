/*
 * Feeds a grid or list of picked images plus one trailing "+" cell to an AdapterView. Bitmap rows
 * come from ImageBean entries. The "+" cell asks the hosting PostingActivity to open its picture
 * picker. A row's delete icon removes that entry and hands one slot back to the activity's
 * remaining-image count. It then posts the updated list to the supplied Handler. The context must
 * be a PostingActivity, because both click paths cast it.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.commom.PostingActivity;
import com.talmeria.mainChina.R;

import java.util.List;

public class ImageGalleryAdapter extends BaseAdapter {
	private List<ImageBean> datas;
	private Context context;
	private Handler handler;

	public ImageGalleryAdapter(Context context, List<ImageBean> list,
			Handler mHandler) {
		this.context = context;
		this.datas = list;
		this.handler = mHandler;
	}

	// 刷新数据
	public void refreshDatas(List<ImageBean> list, Handler mHandler) {
		// The list is kept by reference, so removals made by the delete buttons act on the
		// caller's list.
		this.datas = list;
		this.handler = mHandler;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One more than the data size, so the last position is the "+" cell; an empty list still
		// shows that one cell.
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The "+" cell is built fresh every time and never reuses convertView, and it carries no
		// ViewHolder tag.
		if (position == datas.size()) { // 最后一个位置添加“+”按钮
			view = new LinearLayout(context);
			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.zmit_jiahao);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(160,240);
			p.setMargins(0, 30, 0, 0);
			iv.setLayoutParams(p);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			((LinearLayout) view).addView(iv);
			//点击“+”号，弹出选择框，选择相关事件
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PostingActivity activity = (PostingActivity) context;
					activity.initSelectPicPopupWindow();
				}
			});
		} else {
			ImageBean imageBean = datas.get(position);
			ViewHolder holder = null;
			// A recycled view may be the untagged "+" LinearLayout, so the instanceof check forces
			// a fresh inflate in that case instead of casting a wrong tag.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.zmit_adapter_img_gallery, null);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.img.setImageBitmap(imageBean.getImgBitmap());
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the item at the position captured when this row was bound;
					// notifyDataSetChanged then rebinds rows so later items get listeners with
					// their new positions.
					datas.remove(position);//删除列表中指定位置的数据     
					notifyDataSetChanged();
					PostingActivity activity = (PostingActivity) context;
					int imgNum = activity.imgNum;
					// Deleting an image frees a slot, e.g. a count of 2 becomes 3, and the tip
					// text shows the new number.
					imgNum++;
					activity.imgNum = imgNum;
					activity.imgTipTv.setText("您还有"+imgNum+"张图片可以选择！");
					// what 10 carries the same list instance that was just shortened, so the
					// handler's owner sees the data after the removal.
					Message msg = new Message();
					msg.what = 10;
					msg.obj = datas;
					handler.sendMessage(msg);
				}
			});
			view = convertView;
		}
		return view;
	}

	class ViewHolder {
		ImageView img;
		ImageView delete;
	}
}

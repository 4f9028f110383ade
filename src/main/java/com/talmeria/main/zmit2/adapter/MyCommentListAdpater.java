/*
 * Binds a list of MerchantBean reviews to rows of the mycommentitem layout, showing the name,
 * average pay, text, a formatted time and a five-star rating. getView reuses rows through a
 * ViewHolder stored as the view tag, so every field and every star is rewritten on each bind. Each
 * row has three tappable areas. One opens DianPingActivity with the whole bean and a "list" flag,
 * and one opens MerchantInfoActivity with the shop id. The third only sends a message carrying the
 * row position to the caller's Handler. refresh swaps in a new list and redraws.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.comment.DianPingActivity;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.mainChina.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyCommentListAdpater extends BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to the same list show up after the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<MerchantBean> list;
	private Context context;
	/**
	 * Receives the messages built by the clear area in getView.
	 */
	private Handler handler;
	public MyCommentListAdpater(Context context,ArrayList<MerchantBean> list,Handler handler){
		this.context = context;
		this.list=list;
		this.handler=handler;
	}
	/**
	 * Replaces the backing list reference and asks the attached list view to rebind its visible
	 * rows.
	 */
	public void refresh(ArrayList<MerchantBean> list){
		this.list = list;
		notifyDataSetChanged();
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
		// The position doubles as the id, so ids do not stay with an item when a refresh reorders
		// or removes entries.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflation and findViewById run only when no recycled row is offered; the holder saved as
		// the tag lets later binds skip both.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mycommentitem, null);
			viewHolder.go_merchant = (RelativeLayout) convertView.findViewById(R.id.go_merchant);
			viewHolder.fix_merchant = (RelativeLayout) convertView.findViewById(R.id.fix);
			viewHolder.clear_merchant = (RelativeLayout) convertView.findViewById(R.id.clear);
			viewHolder.name = (TextView) convertView.findViewById(R.id.dianpingName1);
			viewHolder.alter = (ImageView) convertView.findViewById(R.id.alter);
			viewHolder.price = (TextView) convertView.findViewById(R.id.dianpingPrice1);
			viewHolder.time = (TextView) convertView.findViewById(R.id.dianpingTime1);
			viewHolder.content = (TextView) convertView.findViewById(R.id.dianpingContent1);
			viewHolder.bt1 = (Button) convertView.findViewById(R.id.details_point11);
			viewHolder.bt2 = (Button) convertView.findViewById(R.id.details_point12);
			viewHolder.bt3 = (Button) convertView.findViewById(R.id.details_point13);
			viewHolder.bt4 = (Button) convertView.findViewById(R.id.details_point14);
			viewHolder.bt5 = (Button) convertView.findViewById(R.id.details_point15);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MerchantBean bean = list.get(position);
		viewHolder.name.setText(bean.getCnName());
		viewHolder.price.setText("$"+bean.getAvg_pay()+"/人");
		viewHolder.content.setText(bean.getDescription());
		// The score string must parse as an int; a non-numeric value throws NumberFormatException
		// here.
		int score = Integer.parseInt(bean.getAvg_score());
		Log.e("comment", "score:"+score);
		String time = bean.getTime();
		// A new formatter is built on each bind and uses the device's default locale and time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The stored time is in seconds, so it is multiplied by 1000 to get the milliseconds Date
		// expects.
		String date = sdf.format(new Date(Long.parseLong(time)*1000));
		// For a four-digit year, dropping the first five characters removes the year and its dash,
		// leaving MM-dd HH:mm:ss.
		viewHolder.time.setText(date.substring(5, date.length()));
		// Each branch sets all five buttons because a recycled row still shows the previous item's
		// stars; stars fill from bt1 upward, so score 3 lights bt1 to bt3 and grays bt4 and bt5.
		if(score==4){
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star);
			viewHolder.bt3.setBackgroundResource(R.drawable.star);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		}else if(score == 3){
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		}else if(score== 2){
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		}else if(score == 1){
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt2.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		}else if(score >= 5){
			viewHolder.bt5.setBackgroundResource(R.drawable.star);
			viewHolder.bt4.setBackgroundResource(R.drawable.star);
			viewHolder.bt3.setBackgroundResource(R.drawable.star);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		}else{
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt2.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt1.setBackgroundResource(R.drawable.star_gray);
		}
		// Listeners are reassigned on every bind so the captured bean and position belong to the
		// current item, not the one the recycled row showed before.
		viewHolder.fix_merchant.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,DianPingActivity.class);
				intent.putExtra("merchantbean", bean);
				intent.putExtra("flag", "list");
				context.startActivity(intent);
			}
		});
		viewHolder.go_merchant.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,MerchantInfoActivity.class);
				intent.putExtra("shop_id", bean.getShop_id());
				context.startActivity(intent);
			}
		});
		viewHolder.clear_merchant.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The what code 5 and the boxed Integer position are all the handler's owner
				// receives; the adapter itself removes nothing from the list.
				Message msg = new Message();
				msg.what=5;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
	/**
	 * Inner class holding one row's looked-up child views, kept in the row's tag between binds.
	 */
	class ViewHolder{
		RelativeLayout go_merchant;
		RelativeLayout fix_merchant;
		RelativeLayout clear_merchant;
		TextView name,price,time,content;
		ImageView alter;
		Button bt1,bt2,bt3,bt4,bt5;
	}
}

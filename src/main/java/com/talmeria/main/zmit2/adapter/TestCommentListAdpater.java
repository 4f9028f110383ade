/*
 * Lists comments; each row shows a name, the spend per person, a shortened timestamp, the text and
 * a five-star score, and a tap opens CommentListActivity with that row's bean. getView binds by
 * position, sets every star to gray before lighting the ones the score calls for, and sets a new
 * click listener on each call. refresh replaces the list and redraws it.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.CommentBean;
import com.talmeria.main.zmit2.comment.CommentListActivity;
import com.talmeria.mainChina.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TestCommentListAdpater extends BaseAdapter {

	private Context context;
	private ArrayList<CommentBean> list;
	private Handler handler;

	public TestCommentListAdpater(Context context,
			ArrayList<CommentBean> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	public void refresh(ArrayList<CommentBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_commentlist, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.dianpingName1);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.dianpingPrice1);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.dianpingTime1);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.dianpingContent1);
			viewHolder.bt1 = (Button) convertView
					.findViewById(R.id.details_point11);
			viewHolder.bt2 = (Button) convertView
					.findViewById(R.id.details_point12);
			viewHolder.bt3 = (Button) convertView
					.findViewById(R.id.details_point13);
			viewHolder.bt4 = (Button) convertView
					.findViewById(R.id.details_point14);
			viewHolder.bt5 = (Button) convertView
					.findViewById(R.id.details_point15);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CommentBean bean = list.get(position);
		viewHolder.name.setText(bean.getName());
		viewHolder.price.setText("￥" + bean.getPrice() + "/人");
		// getTime holds seconds since the epoch as a decimal string; multiplying by 1000 gives the
		// milliseconds Date expects. A non-numeric string throws.
		String str = bean.getTime();
		// A new formatter is made on each call; SimpleDateFormat uses the device's default time
		// zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String dateString = sdf.format(new Date(Long.parseLong(str) * 1000));
		// Dropping the first five characters removes the year and its dash, so "yyyy-MM-dd
		// HH:mm:ss" is shown as "MM-dd HH:mm:ss".
		viewHolder.time.setText(dateString.substring(5, dateString.length()));
		viewHolder.content.setText(bean.getDestration());
		// The cast truncates, so a score of 4.7 draws 4 stars. A score outside 1..5, such as 0,
		// matches no branch and shows all stars gray.
		int score = (int) bean.getScore();
		// 星级
		viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
		// Together with bt5, every star is reset to gray, so a reused row keeps none of the lit
		// stars of an earlier comment.
		viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
		viewHolder.bt3.setBackgroundResource(R.drawable.star_gray);
		viewHolder.bt2.setBackgroundResource(R.drawable.star_gray);
		viewHolder.bt1.setBackgroundResource(R.drawable.star_gray);
		// Stars fill from bt1 upward: a score of 4 lights bt1 to bt4 and leaves bt5 gray. score
		// holds one value, so at most one branch matches.
		if (score == 4) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star);
			viewHolder.bt3.setBackgroundResource(R.drawable.star);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		}
		if (score == 3) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		}
		if (score == 2) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		}
		if (score == 1) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt2.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		}
		if(score == 5){
			viewHolder.bt5.setBackgroundResource(R.drawable.star);
			viewHolder.bt4.setBackgroundResource(R.drawable.star);
			viewHolder.bt3.setBackgroundResource(R.drawable.star);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		}

		// A new listener on each bind captures this row's final bean, so a reused view opens the
		// comment it now shows. The bean travels as an Intent extra under the key "bean".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(context, CommentListActivity.class);
				intent2.putExtra("bean", bean);
				context.startActivity(intent2);

			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views, found once at inflation; bt1 to bt5 are the five star buttons, lit in
	 * that order as the score rises.
	 */
	class ViewHolder {
		TextView name;
		TextView time;
		TextView price;
		TextView content;
		Button bt1, bt2, bt3, bt4, bt5;

	}
}

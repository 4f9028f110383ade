/*
 * Binds a list of MerchantBean records to merchant_sort_item rows that show the name, average
 * spend, icon, a five-star score and one type label. getView reuses a recycled row through the
 * ViewHolder stored as its tag, so each field it sets must be set again on every bind. A tap opens
 * MerchantInfoActivity with the shop id. A long press sends message 10, carrying the position, to
 * the handler given to the constructor. refresh swaps the list and redraws, while setData copies
 * into the current list without a redraw.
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
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.mainChina.R;

import java.util.ArrayList;

public class MerchantSortAdapter extends BaseAdapter {

    /**
     * Caches one row's child views, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        public ImageView userIcon, opt1, opt2, opt3, opt4, opt5;
        public TextView name, avgPay;
        public Button type, type1, type2;

    }


    private LayoutInflater mInflater;

    private Context context;
    private ArrayList<MerchantBean> list;
    private Handler handler;
    private ImageWorker mImageLoader;
    public MerchantSortAdapter(Context context, ArrayList<MerchantBean> list,
                               Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        mImageLoader = new ImageFetcher(context);
        mImageLoader.setImageCache(ImageCache.getInstance(context));
    }

    /**
     * Stores the passed list itself rather than a copy, then redraws.
     */
    public void refresh(ArrayList<MerchantBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    /**
     * Empties the current list and copies the new items into it, so any caller holding that same
     * list sees it change too. No notifyDataSetChanged call is made here, so the list view shows
     * the new items only after the caller triggers a redraw.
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
        final ViewHolder viewHolder;

        // A holder is created only with a fresh inflation. When the list hands over a recycled
        // row, the holder is read back from that row's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.merchant_sort_item, null);
            viewHolder.userIcon = (ImageView) convertView.findViewById(R.id.merchant_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.merchant_name);
            viewHolder.avgPay = (TextView) convertView
                    .findViewById(R.id.merchant_money);
            viewHolder.opt1 = (ImageView) convertView
                    .findViewById(R.id.merchant_point1);
            viewHolder.opt2 = (ImageView) convertView.findViewById(R.id.merchant_point2);
            viewHolder.opt3 = (ImageView) convertView.findViewById(R.id.merchant_point3);
            viewHolder.opt4 = (ImageView) convertView.findViewById(R.id.merchant_point4);
            viewHolder.opt5 = (ImageView) convertView.findViewById(R.id.merchant_point5);
            viewHolder.type = (Button) convertView.findViewById(R.id.merchant_type);
            viewHolder.type1 = (Button) convertView.findViewById(R.id.merchant_type1);
            viewHolder.type2 = (Button) convertView.findViewById(R.id.merchant_type2);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MerchantBean bean = list.get(position);
        viewHolder.name.setText(bean.getCnName());

        // Average spend is rounded to a whole number, so "35.6" shows "$36/人". Null, empty or
        // unparseable text shows "$-", and so does any value that rounds to 0, such as "0.4".
        String avg = bean.getAvg_pay();
        if (avg == null || avg.equals("")) {
            viewHolder.avgPay.setText("$" + "-");
        } else {
            int avgTemp = 0;// 平均消费单位转换成整型
            try {
                avgTemp = (int) Math.round(Double.parseDouble(bean.getAvg_pay()));
            } catch (Exception e) {
            }
            if (avgTemp == 0) {
                viewHolder.avgPay.setText("$" + "-");
            } else {
                viewHolder.avgPay.setText("$" + avgTemp + "/人");
            }
        }

        // An empty icon string skips the loader and sets the placeholder picture directly.
        if (bean.getIcon().length() > 0) {
            mImageLoader.loadImage(bean.getIcon(), viewHolder.userIcon, R.drawable.shop_no_image);
        }else{
            viewHolder.userIcon.setImageResource(R.drawable.shop_no_image);
        }


        // The score is rounded to the nearest whole star, so "3.5" gives 4, and unparseable text
        // gives 0. Each branch below sets all five stars, star first and star_gray after. A
        // rounded value outside 0 to 5 matches no branch, so a recycled row keeps the stars of the
        // merchant it showed before.
        int score = 0;
        try {
            score = (int) Math.round(Double.parseDouble(bean.getAvg_score()));
            Log.e("avr_score", "try" + score);
        } catch (Exception e) {
            score = 0;
            Log.e("avr_score", "catch" + score);
        }
        Log.e("avr_score", "finally" + score);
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

        // Only the first label is used in this list; the other two are hidden on every bind.
        viewHolder.type.setText(bean.getType());
        viewHolder.type1.setVisibility(View.GONE);
        viewHolder.type2.setVisibility(View.GONE);
        // Both listeners are set again on every bind, so a recycled row opens and reports the
        // merchant now at its position, not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context,MerchantInfoActivity.class);

                intent.putExtra("shop_id", bean.getShop_id());
                context.startActivity(intent);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press, so the click listener does not also
                // start the info screen.
                Message msg = new Message();
                msg.what = 10;
                msg.obj = position;
                handler.sendMessage(msg);
                return true;
            }
        });
        return convertView;
    }

}

/*
 * Binds a list of MerchantBean records to merchant_item rows that show the name, average spend,
 * distance, icon, a five-star score and up to three tag labels. Each getView inflates a new row
 * and fills it in one pass, so nothing carries over from earlier rows. A tap opens
 * MerchantInfoActivity with the shop id. A long press sends message 10 with the position to the
 * handler given to the constructor. refresh swaps the list reference and redraws, while setData
 * copies into the current list without a redraw.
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
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;

public class MyCollectMerchantAdapter extends BaseAdapter {

    /**
     * Holds the row's child views for a single bind. It is never stored as a tag, because rows are
     * not reused here.
     */
    class ViewHolder {
        public ImageView userIcon, opt1, opt2, opt3, opt4, opt5;
        public TextView name, avgPay, distance;
        public Button type, type1, type2;

    }


    private LayoutInflater mInflater;
    private ImageDownloader mImageDownloader = null;
    private Context context;
    private ArrayList<MerchantBean> list;
    private Handler handler;
    private ImageWorker mImageLoader;
    public MyCollectMerchantAdapter(Context context, ArrayList<MerchantBean> list,
                                    Handler handler) {
        this.context = context;
        this.list = list;
        mImageDownloader = new ImageDownloader(context);
        this.handler = handler;
        mImageLoader = new ImageFetcher(context);
        mImageLoader.setImageCache(ImageCache.getInstance(context));
    }

    /**
     * The adapter then reads straight from the passed list, so the caller's later changes show at
     * the next redraw.
     */
    public void refresh(ArrayList<MerchantBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    /**
     * Clears and refills the current list in place and makes no notifyDataSetChanged call. The
     * caller has to trigger a redraw before the list view shows the change.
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
        // convertView is replaced by a fresh inflation on every call, so the holder is rebuilt
        // each time and the old row is never reused.
        ViewHolder viewHolder = new ViewHolder();

        convertView = LayoutInflater.from(context).inflate(
                R.layout.merchant_item, null);
        viewHolder.userIcon = (ImageView) convertView
                .findViewById(R.id.merchant_icon);
        viewHolder.name = (TextView) convertView
                .findViewById(R.id.merchant_name);
        viewHolder.avgPay = (TextView) convertView
                .findViewById(R.id.merchant_money);
        viewHolder.distance = (TextView) convertView
                .findViewById(R.id.merchant_distance);
        viewHolder.opt1 = (ImageView) convertView
                .findViewById(R.id.merchant_point1);
        viewHolder.opt2 = (ImageView) convertView
                .findViewById(R.id.merchant_point2);
        viewHolder.opt3 = (ImageView) convertView
                .findViewById(R.id.merchant_point3);
        viewHolder.opt4 = (ImageView) convertView
                .findViewById(R.id.merchant_point4);
        viewHolder.opt5 = (ImageView) convertView
                .findViewById(R.id.merchant_point5);
        viewHolder.type = (Button) convertView.findViewById(R.id.merchant_type);
        viewHolder.type1 = (Button) convertView
                .findViewById(R.id.merchant_type1);
        viewHolder.type2 = (Button) convertView
                .findViewById(R.id.merchant_type2);

        final MerchantBean bean = list.get(position);
        viewHolder.name.setText(bean.getCnName());

        // A value that rounds to 0, such as "0.3", shows "$-" just as null, empty or unparseable
        // text does. "48.5" rounds to 49 and shows "$49/人".
        String avg = bean.getAvg_pay();
        if (null == avg || avg.equals("")) {
            viewHolder.avgPay.setText("$" + "-");
        } else {
            int avgTemp = 0;// 平均消费单位转换成整型
            try {
                avgTemp = (int) Math
                        .round(Double.parseDouble(bean.getAvg_pay()));
            } catch (Exception e) {
            }
            if (avgTemp == 0) {
                viewHolder.avgPay.setText("$" + "-");
            } else {
                viewHolder.avgPay.setText("$" + avgTemp + "/人");
            }
        }

        String distance = bean.getDistance();
        // Null or empty distance shows "0m". Unparseable text becomes 0 and takes the metres branch,
        // showing "0m".
        if (null == distance || distance.equals("")) {
            viewHolder.distance.setText("0m");
        } else {
            // Rounding happens before the thresholds are checked. So "999.6" becomes 1000 and
            // shows "1km", and "50000.4" becomes 50000 and shows "50km" rather than ">50km".
            int meters = 0;// 距离转换成整型
            try {
                meters = (int) Math.round(Double.parseDouble(distance));
            } catch (Exception e) {
            }
            // The rounded value is shown as metres below 1000. Above 50000 it reads
            // ">50km". Everything else is whole kilometres by integer division: 2500 gives "2km",
            // 1000 gives "1km", 80 gives "80m", 50000 gives "50km".
            if (meters > 50000) {
                viewHolder.distance.setText(">50km");
            } else if (meters < 1000) {
                viewHolder.distance.setText(meters + "m");
            } else {
                viewHolder.distance.setText(meters / 1000 + "km");
            }

        }
        // The icon is loaded without checking whether the string is empty, with bgm_fujin as the
        // placeholder picture.
        mImageLoader.loadImage(bean.getIcon(), viewHolder.userIcon, R.drawable.bgm_fujin);

        // The stored score is rounded to whole stars: "4.5" gives 5 and "2.4" gives 2. Unparseable
        // text falls back to 0 and shows five gray stars. A rounded value outside 0 to 5 sets no
        // star background at all.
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

        // Up to three tag buttons are shown, filled in list order. Entries after the third are
        // never shown.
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

            // The third tag is hidden when the first two labels together run past seven
            // characters. "Hotpot" and "Bar" make 9, so only two buttons show, while "Cafe" and
            // "Bar" make 7 and all three stay.
            int length = bean.getTagList().get(0).length();
            int length1 = bean.getTagList().get(1).length();
            if (length + length1 > 7) {
                viewHolder.type2.setVisibility(View.GONE);
            }
        }
        // bean is fixed when the row is built, so a tap opens the info screen for the merchant
        // this row was bound to.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context,
                        MerchantInfoActivity.class);

                intent.putExtra("shop_id", bean.getShop_id());
                context.startActivity(intent);
            }
        });
        // Returning true consumes the long press, so the tap listener does not also fire. The
        // position sent with message 10 is the adapter position this row was built for.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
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

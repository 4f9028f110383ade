/*
 * Lays out a list of MyPhotoBean items as a two-column grid: each even position draws itself and
 * the next item side by side, and each odd position collapses to an empty row. Every getView
 * inflates a new row and sizes both cells from StaticString.dmWidth. It loads each picture through
 * an ImageFetcher backed by the cache from ImageCache.getInstance. Each visible cell opens
 * MyPhotoItemActivity with that item's bean and shop id. refresh swaps in a new list and redraws.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.MyPhotoBean;
import com.talmeria.main.zmit2.jiaye.MyPhotoItemActivity;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

public class MerchantIconAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MyPhotoBean> list;
    private Handler handler;
    private ImageWorker mImageLoader;


    public MerchantIconAdapter(Context context, ArrayList<MyPhotoBean> list,
                               Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;

        mImageLoader = new ImageFetcher(context);
        mImageLoader.setImageCache(ImageCache.getInstance(context));
    }

    /**
     * Keeps a reference to the passed list instead of copying it, so later changes to that list
     * show at the next redraw. getCount still counts every item, including the odd positions that
     * render empty.
     */
    public void refresh(ArrayList<MyPhotoBean> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a new row is inflated on every call, so no text, listener or
        // visibility from an earlier row can carry over.
        convertView = LayoutInflater.from(context).inflate(
                R.layout.new_photo_item, null);
        ViewHolder holder = new ViewHolder();

        holder.image_rela = (RelativeLayout) convertView
                .findViewById(R.id.image_rela);
        holder.icon = (ImageView) convertView.findViewById(R.id.photo_icon);
        holder.tv = (TextView) convertView.findViewById(R.id.caiming);
        holder.icon_num = (TextView) convertView.findViewById(R.id.icon_count);
        holder.icon_num.setVisibility(View.GONE);

        holder.image_rela1 = (RelativeLayout) convertView
                .findViewById(R.id.image_rela1);
        holder.icon1 = (ImageView) convertView.findViewById(R.id.photo_icon1);
        holder.tv1 = (TextView) convertView.findViewById(R.id.caiming1);
        holder.icon_num1 = (TextView) convertView.findViewById(R.id.icon_count1);
        holder.icon_num1.setVisibility(View.GONE);

        // The cast requires image_rela's parent to be a LinearLayout. With a dmWidth of 1080, a
        // cell becomes 1080 / 2 - 20 = 520 pixels square.
        LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.image_rela
                .getLayoutParams();
        params.width = StaticString.dmWidth / 2 - 20;
        params.height = StaticString.dmWidth / 2 - 20;
        holder.image_rela.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = (android.widget.LinearLayout.LayoutParams) holder.image_rela
                .getLayoutParams();
        params.width = StaticString.dmWidth / 2 - 20;
        params.height = StaticString.dmWidth / 2 - 20;
        holder.image_rela1.setLayoutParams(params1);
        final MyPhotoBean bean = list.get(position);
        // Even positions own the pair: position 0 shows items 0 and 1, and position 2 shows items
        // 2 and 3. With five items, position 4 has no partner, so the right cell becomes
        // INVISIBLE, which hides it but keeps its space.
        if (position % 2 == 0) {
            holder.tv.setText(bean.getImg_name());
            mImageLoader.loadImage(bean.getUrl(), holder.icon, R.drawable.tuijian_default);
            if (position + 1 < list.size()) {
                final MyPhotoBean bean1 = list.get(position + 1);
                holder.tv1.setText(bean1.getImg_name());

                mImageLoader.loadImage(bean1.getUrl(), holder.icon1,
                        R.drawable.comment_merchant);
                holder.image_rela1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(context,
                                MyPhotoItemActivity.class);
                        intent.putExtra("bean", bean1);
                        intent.putExtra("shop_id", bean1.getShop_id());
                        context.startActivity(intent);
                    }
                });

            } else {
                holder.image_rela1.setVisibility(View.INVISIBLE);
            }

        }
        // An odd position's item was already drawn as the right cell of the row before it, so both
        // cells are hidden here.
        if (position % 2 != 0) {
            holder.image_rela.setVisibility(View.GONE);
            holder.image_rela1.setVisibility(View.GONE);
        }
        // This listener is set for every position, but on odd positions the cell is GONE and
        // cannot be tapped. bean is the item at this position, the one shown in the left cell.
        holder.image_rela.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, MyPhotoItemActivity.class);
                intent.putExtra("bean", bean);
                intent.putExtra("shop_id", bean.getShop_id());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView icon1, icon;
        RelativeLayout image_rela, image_rela1;
        TextView tv, tv1, icon_num, icon_num1;
    }

}

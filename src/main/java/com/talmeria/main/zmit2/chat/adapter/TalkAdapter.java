package com.talmeria.main.zmit2.chat.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.chat.common.ImageLoaderUtil;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.mainChina.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Backs the conversation list; row data comes from setUserList, which must be called before the
 * list first asks for a count, since getCount reads userList directly.
 */
public class TalkAdapter extends BaseAdapter {
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<User> userList;

    /**
     * Replaces the whole list and redraws at once. The list is kept by reference, not copied.
     */
    public void setUserList(List<User> userList) {
        this.userList = userList;
        notifyDataSetChanged();
    }

    /**
     * For callers that changed User objects inside the current list and only need a redraw.
     */
    public void refresh() {
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    /**
     * Ids are positions, so they change whenever rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Message types "30" to "33" get a fixed icon and title. Any other type is drawn as a chat
     * with a person, using their avatar and user id. getLastMsgTime must hold a numeric string in
     * every branch, or Long.parseLong throws while the row is drawn.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are recycled, so the child views are looked up once and kept in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.talk_item, null);
            holder.talk_name = (TextView) convertView.findViewById(R.id.talk_name);
            holder.talk_img = (ImageView) convertView.findViewById(R.id.talk_img);
            holder.talk_msg = (TextView) convertView.findViewById(R.id.talk_msg);
            holder.tab_count = (TextView) convertView.findViewById(R.id.tab_count);
            holder.talk_date = (TextView) convertView.findViewById(R.id.talk_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        System.out.println("---------type="+userList.get(position).getLastMsgType());
        if("30".equals(userList.get(position).getLastMsgType())){
            Log.e("msg","未读消息数目"+userList.get(position).getUnreadCount());
            holder.talk_img.setImageResource(R.drawable.newfriend);
            holder.talk_name.setText("新朋友");
            holder.talk_msg.setText(userList.get(position).getLastmsg());
            holder.talk_date.setText(DateUtil.ToMsgTime(Long.parseLong(userList.get(position).getLastMsgTime())));
            // Each branch sets the badge visibility both ways, because a recycled row may still
            // show the previous row's badge. A count of "0" hides it. Otherwise the count must
            // parse as an integer, and anything above 99 is capped: "7" shows "7", "150" shows
            // "99+".
            if(!"0".equals(userList.get(position).getUnreadCount())){
                holder.tab_count.setVisibility(View.VISIBLE);
                if(Integer.valueOf(userList.get(position).getUnreadCount())>99){
                holder.tab_count.setText("99+");
                }else{
                    holder.tab_count.setText(userList.get(position).getUnreadCount());
                }
            }else{
                holder.tab_count.setVisibility(View.GONE);
            }
        }else if("33".equals(userList.get(position).getLastMsgType())){

            holder.talk_img.setImageResource(R.drawable.clubinfo);
            holder.talk_name.setText("俱乐部消息");
            holder.talk_msg.setText(userList.get(position).getLastmsg());
            holder.talk_date.setText(DateUtil.ToMsgTime(Long.parseLong(userList.get(position).getLastMsgTime())));
            if(!"0".equals(userList.get(position).getUnreadCount())){
                holder.tab_count.setVisibility(View.VISIBLE);
                if(Integer.valueOf(userList.get(position).getUnreadCount())>99){
                    holder.tab_count.setText("99+");
                }else{
                    holder.tab_count.setText(userList.get(position).getUnreadCount());
                }
            }else{
                holder.tab_count.setVisibility(View.GONE);
            }
        }else if("32".equals(userList.get(position).getLastMsgType())){

            holder.talk_img.setImageResource(R.drawable.topicreply);
            holder.talk_name.setText("主题回复");
            holder.talk_msg.setText(userList.get(position).getLastmsg());
            holder.talk_date.setText(DateUtil.ToMsgTime(Long.parseLong(userList.get(position).getLastMsgTime())));
            if(!"0".equals(userList.get(position).getUnreadCount())){
                holder.tab_count.setVisibility(View.VISIBLE);
                if(Integer.valueOf(userList.get(position).getUnreadCount())>99){
                    holder.tab_count.setText("99+");
                }else{
                    holder.tab_count.setText(userList.get(position).getUnreadCount());
                }
            }else{
                holder.tab_count.setVisibility(View.GONE);
            }
        }else if("31".equals(userList.get(position).getLastMsgType())){

            holder.talk_img.setImageResource(R.drawable.newmessage);
            holder.talk_name.setText("邮件提醒");
            holder.talk_msg.setText(userList.get(position).getLastmsg());
            holder.talk_date.setText(DateUtil.ToMsgTime(Long.parseLong(userList.get(position).getLastMsgTime())));
            if(!"0".equals(userList.get(position).getUnreadCount())){
                holder.tab_count.setVisibility(View.VISIBLE);
                if(Integer.valueOf(userList.get(position).getUnreadCount())>99){
                    holder.tab_count.setText("99+");
                }else{
                    holder.tab_count.setText(userList.get(position).getUnreadCount());
                }
            }else{
                holder.tab_count.setVisibility(View.GONE);
            }
        } else {
            // Placeholder and fallback avatar depend on gender: "M" gets the boy image, and every
            // other value, including null, gets the girl image. The options field is overwritten
            // for each row drawn.
            options = ImageLoaderUtil.getListOptions("M".equals(userList.get(position).getGender()) ? R.drawable.boy_photo : R.drawable.gril_photo);
            String urlString = userList.get(position).getHeadImgUrl();
            Log.e("hehe", "url" + urlString);
            imageLoader.displayImage(urlString, holder.talk_img, options);
            holder.talk_name.setText(userList.get(position).getUser_id());
            // Only this branch sets the name colour.
            holder.talk_name.setTextColor(Color.BLACK);
            holder.talk_msg.setText(userList.get(position).getLastmsg());
            holder.talk_date.setText(DateUtil.ToMsgTime(Long.parseLong(userList.get(position).getLastMsgTime())));
            if(!"0".equals(userList.get(position).getUnreadCount())){
                holder.tab_count.setVisibility(View.VISIBLE);
                if(Integer.valueOf(userList.get(position).getUnreadCount())>99){
                    holder.tab_count.setText("99+");
                }else{
                    holder.tab_count.setText(userList.get(position).getUnreadCount());
                }
            }else{
                holder.tab_count.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView talk_name;
        ImageView talk_img;
        TextView talk_msg;
        TextView tab_count;
        TextView talk_date;
    }
}

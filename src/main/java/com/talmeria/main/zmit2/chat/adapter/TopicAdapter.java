/*
 * Shows a list of notices as rows and opens the related post when a row is tapped. setNoticeList
 * must supply the list before the adapter is queried, because getCount, getItem and getView read
 * it directly. getView uses the view-holder pattern: a row is inflated and its child views are
 * looked up only once, then cached in the row's tag for reuse. Each time a row is bound, it gets a
 * fresh click listener. That listener builds an Intent for PostContentActivity from the notice
 * currently shown in that row.
 */
package com.talmeria.main.zmit2.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.chat.common.ImageLoaderUtil;
import com.talmeria.main.zmit2.chat.entity.Notice;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.mainChina.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
    private Context context;
    private List<Notice> noticeList;
    /**
     * Display options are built once per adapter from drawable resources; only male is passed to
     * the image loader, for the author avatar.
     */
    private DisplayImageOptions clubOptions = ImageLoaderUtil.getListOptions(R.drawable.clubinfo);
    private DisplayImageOptions female;
    private DisplayImageOptions male = ImageLoaderUtil.getListOptions(R.drawable.default_icon);

    public TopicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself, so ids shift whenever the list contents change.
        return position;
    }

    /**
     * No notifyDataSetChanged call happens here, so a caller replacing the list of an attached
     * adapter must trigger the refresh itself.
     */
    public void setNoticeList(List<Notice> noticeList) {
        this.noticeList = noticeList;
        Log.e("msg", "执行了01");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("msg", "执行了");
        ImageLoader imageLoader = ImageLoader.getInstance();
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row: inflate one and store its holder;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.club_message_info, null);
            viewHolder.ivUserHead = (ImageView) convertView.findViewById(R.id.ivAuthorHeadImg);
            viewHolder.tvUsername = (TextView) convertView.findViewById(R.id.tvAuthorName);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent1);
            viewHolder.tvContented = (TextView) convertView.findViewById(R.id.tvContented2);
            viewHolder.comefrom = (TextView) convertView.findViewById(R.id.tvComeFrom);
            viewHolder.date = (TextView) convertView.findViewById(R.id.tvdate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Notice no = noticeList.get(position);
        // The listener is replaced on every bind, so a recycled row opens the notice it now
        // displays rather than the one it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intenta = new Intent(context, PostContentActivity.class);
                // Board and article ids are sent as strings by prefixing an empty string, while
                // groupId is passed in its own type.
                intenta.putExtra("boardId", "" + no.getBoard_id());
                intenta.putExtra("articleId", "" + no.getArticle_id());
                intenta.putExtra("groupId", no.getGroup_id());
                intenta.putExtra("boardName", no.getNotice_to());
                intenta.putExtra("boardNameEn", no.getNotice_to_en());
                intenta.putExtra("replyAndRead", "0");
                // A club article reply gives flag 2 and an article reply gives flag 1; any other
                // m_ex value leaves the flag extra unset.
                if (no.getM_ex().equals("club_article_reply")) {
                    intenta.putExtra("flag", 2);
                } else if (no.getM_ex().equals("article_reply")) {
                    intenta.putExtra("flag", 1);
                }
                context.startActivity(intenta);
            }
        });
        imageLoader.displayImage(no.getUrl(), viewHolder.ivUserHead, male);
        viewHolder.tvUsername.setText(no.getNotice_from());
        viewHolder.tvContent.setText(no.getContent());
        // notice_time must hold a decimal number; anything else makes parseLong throw
        // NumberFormatException and the row cannot be bound.
        viewHolder.date.setText(DateUtil.ToChatTime(Long.parseLong(no.getNotice_time())));
        viewHolder.tvContented.setText(no.getPcontent());
        viewHolder.comefrom.setText(no.getNotice_to());

        return convertView;
    }

    /**
     * Holds the six child views of one inflated row so rebinding skips findViewById.
     */
    class ViewHolder {
        private ImageView ivUserHead;
        private TextView date;
        private TextView tvUsername;
        private TextView tvContent;
        private TextView tvContented;
        private TextView comefrom;
    }
}

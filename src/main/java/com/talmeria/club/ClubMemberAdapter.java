/*
 * Binds a list of club members to an animated expandable list, with one group row per member and
 * one action child under each. Each group row shows the member's avatar, id, role or banned state
 * and join date, plus a manage arrow. The arrow's visibility depends on who is logged in and where
 * that user sits in the list: entry 0 is treated as the 俱乐部版主 and entries 1 to 4 as possible 版副.
 * The child row offers three action slots chosen from the viewer's role and the member's role and
 * ban state. Clicks change nothing locally; each one posts a Message to the Handler given to the
 * constructor, using what codes defined on ClubMemberAtivity.
 */
package com.talmeria.club;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.club.bean.ClubUser;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.talmeria.view.AnimatedExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ClubMemberAdapter extends
        AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * Shows the default avatar while loading and when loading fails, caches in memory and on disk,
     * and decodes as RGB_565 (2 bytes per pixel instead of ARGB_8888's 4) to cut memory for list
     * thumbnails.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
            .cacheOnDisk(true).showImageOnLoading(R.drawable.userdefaultimage)
            .showImageOnFail(R.drawable.userdefaultimage).build();
    /**
     * Process-wide Universal Image Loader singleton, taken in the constructor; the library must be
     * initialized before displayImage is called, or it throws.
     */
    ImageLoader imageLoader;
    private Context context;
    private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
    /**
     * Backs both group and child rows; positions index it directly, and the same list object is
     * handed to the handler as msg.obj on row clicks.
     */
    private List<ClubUser> data;
    /**
     * Receives every user action from this adapter as a Message; it must be non-null before any
     * row is clicked.
     */
    private Handler handler;


    /**
     * Swaps the list reference only; the adapter does not notify the list view, so the caller must
     * trigger the refresh.
     */
    public void setData(List<ClubUser> data) {
        this.data = data;

    }

    public ClubMemberAdapter(Context context, List<ClubUser> data,
                             Handler handle) {
        this.context = context;
        this.data = data;
        handler = handle;
        imageLoader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(context);

    }

    /**
     * Returns null; the child row reads its member from data by group position in getRealChildView
     * instead.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * The only child of each group has position 0, so every child id is 0.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    /**
     * data must be non-null here and in every method that indexes it.
     */
    public int getGroupCount() {
        return data.size();
    }

    /**
     * Ids equal positions, which hasStableIds declares stable; ids shift if members are inserted
     * or removed.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds or recycles a member row, fills its text and avatar, decides whether the manage arrow
     * shows, then rewires the arrow and row click listeners on every bind, because a recycled view
     * still carries the previous member's listeners.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        final ClubUser clubUser = data.get(groupPosition);
        ViewHolder viewHolder = null;
        // A new row is inflated once and its views are cached in a ViewHolder on the tag; recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_club_member, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.mit_my_friend_icon);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.mit_my_friend_name);
            viewHolder.actionname = (TextView) convertView
                    .findViewById(R.id.mit_zhiwu);
            viewHolder.time = (TextView) convertView
                    .findViewById(R.id.mit_time);

            viewHolder.iv_club_memb_manager = (ImageView) convertView
                    .findViewById(R.id.iv_club_memb_manager);
            viewHolder.ll_club_manager = (LinearLayout) convertView
                    .findViewById(R.id.ll_club_manager);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The user id is what gets shown as the member's name.
        viewHolder.name.setText(clubUser.getUserId());

        // deny "0" shows the role in blue, "1" shows a fixed banned label in red; any other value
        // leaves the role text untouched.
        if ("0".equals(clubUser.getDeny())) {
            viewHolder.actionname.setText(clubUser.getActorName());
            viewHolder.actionname.setTextColor(Color.rgb(0, 114, 187));
        } else if ("1".equals(clubUser.getDeny())) {
            viewHolder.actionname.setText("已封禁成员");
            viewHolder.actionname.setTextColor(Color.RED);
        }

        // Keeps only the text before the first space of the join time, e.g. "A B" shows "A"; with
        // no space the whole value is shown. getJoinTime must be non-null.
        viewHolder.time
                .setText("加入时间：" + clubUser.getJoinTime().split(" ")[0]);

        // With an empty icon URL the default avatar is used. With isShowPic set, the remote avatar
        // loads only on Wi-Fi; with it cleared, the avatar always loads.
        if (clubUser.getIconUrl().length() > 0) {
            if (StaticString.isShowPic) {
                if (BaseTools.isWifi(context)) {
                    imageLoader.displayImage(clubUser.getIconUrl(),
                            viewHolder.icon, options);
                } else {
                    viewHolder.icon
                            .setImageResource(R.drawable.userdefaultimage);
                }

            } else {
                imageLoader.displayImage(clubUser.getIconUrl(), viewHolder.icon,
                        options);
            }

        } else {
            viewHolder.icon.setImageResource(R.drawable.userdefaultimage);
        }

        // The arrow logic runs only for a logged-in user with a non-empty name; otherwise the
        // arrow is hidden in the else branch.
        if (StaticString.user_name.length() > 0 && StaticString.isLogin) {

            // 如果该成员就是我本人
            if (StaticString.user_name.equals(clubUser.getUserId())) {
                // Both branches hide the arrow, so every row starts hidden. The checks below may
                // show or hide it, and each later check overrides the ones before it.
                viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
            } else {
                viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
            }

            // 如果登录的是俱乐部版主
            if (data.size() != 0 && StaticString.user_name.equals(data.get(0).getUserId()) ) {
                
                // When the viewer is entry 0 (the 版主), the arrow shows on every row except rows
                // whose role is 俱乐部版主.
                if (clubUser.getActorName().equals("俱乐部版主")) {
                    viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
                } else {
                    viewHolder.iv_club_memb_manager.setVisibility(View.VISIBLE);
                }

            }

            // The size blocks are exclusive (exactly 2, 3, 4 or more than 4). Each one checks
            // whether the viewer is among entries 1 up to min(size-1, 4), so entries past index 4
            // never match here.
            if (data.size() == 2) {
                if (StaticString.user_name.equals(data.get(1).getUserId())) {
                    
                    if (clubUser.getActorName().equals("俱乐部版副")) {
                        Log.d("LOGIN", "版副GONE");
                        viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
                    } else {
                        viewHolder.iv_club_memb_manager.setVisibility(View.VISIBLE);
                    }
                }
                // If entry 1 is the viewer and is only a 正式成员, that viewer gets no arrow anywhere,
                // overriding the line just above.
                if (StaticString.user_name.equals(data.get(1).getUserId())
                        && data.get(1).getActorName().equals("正式成员")) {
                    viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
                }
            }
            // 共3个成员时
            if (data.size() == 3) {
                // Same rule as the size-2 case, with the viewer matched at entry 1 or 2.
                if (StaticString.user_name.equals(data.get(1).getUserId())
                        || StaticString.user_name.equals(data.get(2).getUserId())) {
                    
                    if (clubUser.getActorName().equals("俱乐部版副")) {
                        Log.d("LOGIN", "版副GONE");
                        viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
                    } else {
                        viewHolder.iv_club_memb_manager.setVisibility(View.VISIBLE);
                    }
                }
                // Repeats the entry-1 正式成员 override; only index 1 is tested here, and the loop at
                // the end covers every index.
                if (StaticString.user_name.equals(data.get(1).getUserId())
                        && data.get(1).getActorName().equals("正式成员")) {
                    viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
                }
            }
            // 共4个成员时
            if (data.size() == 4) {
                // Same rule, with the viewer matched at entries 1 to 3.
                if (StaticString.user_name.equals(data.get(1).getUserId())
                        || StaticString.user_name.equals(data.get(2).getUserId())
                        || StaticString.user_name.equals(data.get(3).getUserId())) {
                    
                    if (clubUser.getActorName().equals("俱乐部版副")) {
                        Log.d("LOGIN", "版副GONE");
                        viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
                    } else {
                        viewHolder.iv_club_memb_manager.setVisibility(View.VISIBLE);
                    }
                }
                if (StaticString.user_name.equals(data.get(1).getUserId())
                        && data.get(1).getActorName().equals("正式成员")) {
                    viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
                }
            }
            // 成员多于4个时
            if (data.size() > 4) {
                // Same rule, with the viewer matched at entries 1 to 4 only; a viewer at index 5
                // or later matches none of these blocks, and the arrow stays as set earlier.
                if (StaticString.user_name.equals(data.get(1).getUserId())
                        || StaticString.user_name.equals(data.get(2).getUserId())
                        || StaticString.user_name.equals(data.get(3).getUserId())
                        || StaticString.user_name.equals(data.get(4).getUserId())) {
                   
                    if (clubUser.getActorName().equals("俱乐部版副")) {
                        Log.d("LOGIN", "版副GONE");
                        viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
                    } else {
                        viewHolder.iv_club_memb_manager.setVisibility(View.VISIBLE);
                    }
                }
                if (StaticString.user_name.equals(data.get(1).getUserId())
                        && data.get(1).getActorName().equals("正式成员")) {
                    viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
                }
            }
            // Runs after all the size blocks, so no viewer ever gets an arrow on a 俱乐部版主 row.
            if (clubUser.getActorName().equals("俱乐部版主")) {
                viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
            }

            // 如果自己是正式成员
            for (int i = 0; i < data.size(); i++) {

                // The final override: if the viewer appears anywhere in the list as a 正式成员, the
                // arrow is hidden on every row. For example, a viewer at index 3 with that role
                // sees no arrows regardless of the blocks above.
                if (StaticString.user_name.equals(data.get(i).getUserId())
                        && data.get(i).getActorName().equals("正式成员")) {
                    viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
                    
                }
            }

        } else {
            // Logged-out users never see the arrow.
            Log.d("LOGIN", "未登录GONE");
            viewHolder.iv_club_memb_manager.setVisibility(View.GONE);
        }

        // 成员设置箭头点击事件
        viewHolder.iv_club_memb_manager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends code 10 with the group position boxed in obj, unlike the other messages
                // here, which put the position in arg1.
                Message msg = new Message();
                msg.what = 10;
                msg.obj = groupPosition;
                handler.sendMessage(msg);
            }
        });

        // 如果该成员就是我本人
        if (StaticString.user_name.equals(clubUser.getUserId())) {
            // Tapping your own row sends LOAD_MYSELF_INFO_SUCCESS; any other row sends
            // LOAD_USER_INFO_SUCCESS. Both carry the position in arg1 and the whole list in obj.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = ClubMemberAtivity.LOAD_MYSELF_INFO_SUCCESS;
                    msg.arg1 = groupPosition;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            });

        } else {
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = ClubMemberAtivity.LOAD_USER_INFO_SUCCESS;
                    msg.arg1 = groupPosition;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            });

        }

        return convertView;
    }

    /**
     * Safe only while ids stay equal to positions and the list is not reordered between layouts.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Lets taps reach the child row; the three slots inside handle their own clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds the single action row under a member. The viewer's role picks the branch: entry 0 is
     * the 版主 branch, and a 版副 found at entries 1 to 4 is the deputy branch. The member's deny flag
     * and role then choose each slot's icon, label, color and listener.
     */
    @Override
    public View getRealChildView(final int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
        final ClubUser clubUser = data.get(groupPosition);
        // Always inflates a fresh row and ignores convertView, so no stale listeners or clickable
        // states carry over from another member.
        View view = mInflater.inflate(R.layout.club_sub_member, parent, false);
        // The shared ViewHolder is used only as a field bag here and is not stored in a tag.
        ViewHolder subViewHolder = new ViewHolder();

        subViewHolder.rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
        subViewHolder.rl_2 = (RelativeLayout) view.findViewById(R.id.rl_2);
        subViewHolder.rl_3 = (RelativeLayout) view.findViewById(R.id.rl_3);
        subViewHolder.iv_1 = (ImageView) view.findViewById(R.id.iv_1);
        subViewHolder.iv_2 = (ImageView) view.findViewById(R.id.iv_2);
        subViewHolder.iv_3 = (ImageView) view.findViewById(R.id.iv_3);
        subViewHolder.tv_1 = (TextView) view.findViewById(R.id.tv_1);
        subViewHolder.tv_2 = (TextView) view.findViewById(R.id.tv_2);
        subViewHolder.tv_3 = (TextView) view.findViewById(R.id.tv_3);
        // The cast requires the adapter's Context to be a ClubMemberAtivity; any other Context
        // throws ClassCastException.
        String clubEName = ((ClubMemberAtivity) context).clubEName;

        // 如果是版主登录
        if (StaticString.user_name.equals(data.get(0).getUserId())) {
            // 如果登录用户是俱乐部版主
            // 如果成员正常
            if ("0".equals(clubUser.getDeny())) {

                // 如果成员的身份是版副
                if ("俱乐部版副".equals(clubUser.getActorName())) {

                    // 版主 viewing an active 版副: only slot 1 (demote) is live, and ban and remove
                    // are grayed out.
                    subViewHolder.iv_1
                            .setImageResource(R.drawable.icon_club_member_normal);
                    subViewHolder.tv_1.setText("降为普通成员");
                    subViewHolder.tv_1.setTextColor(Color.WHITE);
                    // Demote a 版副, with the member in obj and the group position in arg1.
                    subViewHolder.rl_1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = ClubMemberAtivity.CLUB_MEMBER_MAKE_NORMAL;
                            msg.obj = clubUser;
                            msg.arg1 = groupPosition;
                            handler.sendMessage(msg);

                        }
                    });

                    // Disabled slots get a gray label and no listener; setClickable(false) on the
                    // fresh view keeps them inert.
                    subViewHolder.iv_2
                            .setImageResource(R.drawable.icon_club_ban_memb_none);
                    subViewHolder.tv_2.setText("封禁该成员");
                    subViewHolder.tv_2.setTextColor(Color.rgb(102, 102, 102));
                    subViewHolder.rl_2.setClickable(false);

                    subViewHolder.iv_3
                            .setImageResource(R.drawable.icon_club_delete_memb_none);
                    subViewHolder.tv_3.setText("移出俱乐部");
                    subViewHolder.tv_3.setTextColor(Color.rgb(102, 102, 102));
                    subViewHolder.rl_3.setClickable(false);


                } else if ("正式成员".equals(clubUser.getActorName())) {

                    // 版主 viewing an active 正式成员: all three slots are live and white.
                    subViewHolder.iv_1
                            .setImageResource(R.drawable.icon_club_make_banfu);
                    subViewHolder.tv_1.setText("设为版副");
                    subViewHolder.tv_1.setTextColor(Color.WHITE);
                    // Promote to 版副, ban and remove each send the member in obj and the position in
                    // arg1.
                    subViewHolder.rl_1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = ClubMemberAtivity.CLUB_MEMBER_MAKE_BANFU;
                            msg.obj = clubUser;
                            msg.arg1 = groupPosition;
                            handler.sendMessage(msg);
                        }
                    });

                    // Ban is offered only to active members; a banned member gets unban in this
                    // slot instead.
                    subViewHolder.iv_2
                            .setImageResource(R.drawable.icon_club_ban_memb);
                    subViewHolder.tv_2.setText("封禁该成员");
                    subViewHolder.tv_2.setTextColor(Color.WHITE);
                    subViewHolder.rl_2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = ClubMemberAtivity.CLUB_MEMBER_BAN;
                            msg.obj = clubUser;
                            msg.arg1 = groupPosition;
                            handler.sendMessage(msg);

                        }
                    });

                    // Remove is live for an active 正式成员 and for banned members, but not for a 版副.
                    subViewHolder.iv_3
                            .setImageResource(R.drawable.icon_club_delete_memb);
                    subViewHolder.tv_3.setText("移出俱乐部");
                    subViewHolder.tv_3.setTextColor(Color.WHITE);

                    subViewHolder.rl_3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = ClubMemberAtivity.CLUB_MEMBER_REMOVE;
                            msg.obj = clubUser;
                            msg.arg1 = groupPosition;
                            handler.sendMessage(msg);

                        }
                    });


                }

                // 如果成员已封禁
            } else if ("1".equals(clubUser.getDeny())) {
                // For a banned member, promotion is disabled. Only unban and remove are wired.
                subViewHolder.iv_1
                        .setImageResource(R.drawable.icon_club_make_banfu_none);
                subViewHolder.tv_1.setText("设为版副");
                subViewHolder.tv_1.setTextColor(Color.rgb(102, 102, 102));
                subViewHolder.rl_1.setClickable(false);

                // Slot 2 flips from ban to unban for a banned member, sending
                // CLUB_MEMBER_CANCEL_BAN.
                subViewHolder.iv_2
                        .setImageResource(R.drawable.icon_club_cancel_ban_normal);
                subViewHolder.tv_2.setText("解封该成员");
                subViewHolder.tv_2.setTextColor(Color.WHITE);
                subViewHolder.rl_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = ClubMemberAtivity.CLUB_MEMBER_CANCEL_BAN;
                        msg.obj = clubUser;
                        msg.arg1 = groupPosition;
                        handler.sendMessage(msg);

                    }
                });

                // Removal of a banned member goes through the same CLUB_MEMBER_REMOVE code as for
                // an active one.
                subViewHolder.iv_3
                        .setImageResource(R.drawable.icon_club_delete_memb);
                subViewHolder.tv_3.setText("移出俱乐部");
                subViewHolder.tv_3.setTextColor(Color.WHITE);
                subViewHolder.rl_3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = ClubMemberAtivity.CLUB_MEMBER_REMOVE;
                        msg.obj = clubUser;
                        msg.arg1 = groupPosition;
                        handler.sendMessage(msg);

                    }
                });

            }

        } else if ((data.size() > 1 && StaticString.user_name.equals(data.get(1).getUserId()) && data
                .get(1).getActorName().equals("俱乐部版副"))
                || (data.size() > 2 && StaticString.user_name.equals(data.get(2).getUserId()) && data
                .get(2).getActorName().equals("俱乐部版副"))
                || (data.size() > 3 && StaticString.user_name.equals(data.get(3).getUserId()) && data
                .get(3).getActorName().equals("俱乐部版副"))
                || (data.size() > 4 && StaticString.user_name.equals(data.get(4).getUserId()) && data
                .get(4).getActorName().equals("俱乐部版副"))) {
            // 如果登录用户是俱乐部版副
            // 如果成员正常
            if ("0".equals(clubUser.getDeny())) {

                // 如果成员的身份是版副
                if ("俱乐部版副".equals(clubUser.getActorName())) {

                    // Deputy branch: it is reached only when the viewer is not entry 0, and its
                    // size guards keep data.get from going past the end. A 版副 viewing another 版副
                    // gets the same slots as the 版主 does: demote only.
                    subViewHolder.iv_1
                            .setImageResource(R.drawable.icon_club_member_normal);
                    subViewHolder.tv_1.setText("降为普通成员");
                    subViewHolder.tv_1.setTextColor(Color.WHITE);
                    subViewHolder.rl_1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = ClubMemberAtivity.CLUB_MEMBER_MAKE_NORMAL;
                            msg.obj = clubUser;
                            msg.arg1 = groupPosition;
                            handler.sendMessage(msg);

                        }
                    });

                    subViewHolder.iv_2
                            .setImageResource(R.drawable.icon_club_ban_memb_none);
                    subViewHolder.tv_2.setText("封禁该成员");
                    subViewHolder.tv_2.setTextColor(Color.rgb(102, 102, 102));
                    subViewHolder.rl_2.setClickable(false);

                    subViewHolder.iv_3
                            .setImageResource(R.drawable.icon_club_delete_memb_none);
                    subViewHolder.tv_3.setText("移出俱乐部");
                    subViewHolder.tv_3.setTextColor(Color.rgb(102, 102, 102));
                    subViewHolder.rl_3.setClickable(false);


                } else if ("正式成员".equals(clubUser.getActorName())) {

                    // A 版副 viewing a 正式成员 cannot promote, so slot 1 gets no listener. Only ban
                    // and remove are wired.
                    subViewHolder.iv_1
                            .setImageResource(R.drawable.icon_club_make_banfu_none);
                    subViewHolder.tv_1.setText("设为版副");
                    subViewHolder.tv_1.setTextColor(Color.WHITE);
                    subViewHolder.rl_1.setClickable(false);

                    // Ban and remove for a 正式成员 send the same codes as in the 版主 branch; the
                    // handler cannot tell from the message which role acted.
                    subViewHolder.iv_2
                            .setImageResource(R.drawable.icon_club_ban_memb);
                    subViewHolder.tv_2.setText("封禁该成员");
                    subViewHolder.tv_2.setTextColor(Color.WHITE);
                    subViewHolder.rl_2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = ClubMemberAtivity.CLUB_MEMBER_BAN;
                            msg.obj = clubUser;
                            msg.arg1 = groupPosition;
                            handler.sendMessage(msg);

                        }
                    });

                    subViewHolder.iv_3
                            .setImageResource(R.drawable.icon_club_delete_memb);
                    subViewHolder.tv_3.setText("移出俱乐部");
                    subViewHolder.tv_3.setTextColor(Color.WHITE);

                    subViewHolder.rl_3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = ClubMemberAtivity.CLUB_MEMBER_REMOVE;
                            msg.obj = clubUser;
                            msg.arg1 = groupPosition;
                            handler.sendMessage(msg);

                        }
                    });


                }

                // 如果成员已封禁
            } else if ("1".equals(clubUser.getDeny())) {
                // A banned member looks the same to a 版副 as to the 版主: promotion disabled, with
                // unban and remove live.
                subViewHolder.iv_1
                        .setImageResource(R.drawable.icon_club_make_banfu_none);
                subViewHolder.tv_1.setText("设为版副");
                subViewHolder.tv_1.setTextColor(Color.rgb(102, 102, 102));
                subViewHolder.rl_1.setClickable(false);

                subViewHolder.iv_2
                        .setImageResource(R.drawable.icon_club_cancel_ban_normal);
                subViewHolder.tv_2.setText("解封该成员");
                subViewHolder.tv_2.setTextColor(Color.WHITE);
                subViewHolder.rl_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = ClubMemberAtivity.CLUB_MEMBER_CANCEL_BAN;
                        msg.obj = clubUser;
                        msg.arg1 = groupPosition;
                        handler.sendMessage(msg);

                    }
                });

                subViewHolder.iv_3
                        .setImageResource(R.drawable.icon_club_delete_memb);
                subViewHolder.tv_3.setText("移出俱乐部");
                subViewHolder.tv_3.setTextColor(Color.WHITE);
                subViewHolder.rl_3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = ClubMemberAtivity.CLUB_MEMBER_REMOVE;
                        msg.obj = clubUser;
                        msg.arg1 = groupPosition;
                        handler.sendMessage(msg);

                    }
                });

            }
        }

        // If neither viewer branch matches, or the member's role is neither 俱乐部版副 nor 正式成员, the
        // row keeps its layout defaults with no listeners attached.
        return view;
    }

    /**
     * Every member has exactly one child, the action row.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * One holder type serves both layouts: icon to ll_club_manager are filled for group rows, and
     * rl_, iv_ and tv_ 1 to 3 for the action row's three slots.
     */
    class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView actionname;
        private TextView time;
        private ImageView iv_club_memb_manager;
        private LinearLayout ll_club_manager;
        private RelativeLayout rl_1;
        private RelativeLayout rl_2;
        private RelativeLayout rl_3;
        private ImageView iv_1;
        private ImageView iv_2;
        private ImageView iv_3;
        private TextView tv_1;
        private TextView tv_2;
        private TextView tv_3;

    }

}

/*
 * Turns incoming chat messages and notices into status-bar notifications. add keeps a short
 * preview of each chat message in a per-sender map on the shared instance, then notifyMsg builds a
 * custom RemoteViews notification whose title and text summarise that map. Notices of types 30 to
 * 33 stay out of the map, and each gets its own notification id and target activity. All other
 * messages share id 0, so each new chat notification replaces the previous summary. Nothing in
 * this class removes entries, so the counts grow while the instance lives.
 */
package com.talmeria.main.zmit2.chat.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.activity.ChatActivity;
import com.talmeria.main.zmit2.chat.activity.ClubManager;
import com.talmeria.main.zmit2.chat.activity.NewMessage;
import com.talmeria.main.zmit2.chat.activity.New_friendActivity;
import com.talmeria.main.zmit2.chat.activity.TopicReply;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.main.zmit2.chat.common.ImageLoaderUtil;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 通知消息缓存队列
 */

public class NotifyQueue {
    /**
     * Process-wide instance; getInstance creates it on the first call and ignores later contexts.
     */
    private static NotifyQueue notify;
    private NotificationManager notifyManager;

    private SharedPreferences sp;

    /**
     * Last sender looked up for a chat notification; it travels to ChatActivity as the friend
     * extra.
     */
    private User friendUser;


    // ImageLoader上下文
    private ImageLoader imageLoader = ImageLoader.getInstance();


    /**
     * Maps a sender id to preview strings, one per queued chat message in arrival order; its size
     * is the number of senders shown in the summary.
     */
    private HashMap<String, ArrayList<String>> mNotifyQueue;

    private DisplayImageOptions options;

    /**
     * The context is not kept; system services and resources come from AppApplication.
     */
    private NotifyQueue(Context context) {
        mNotifyQueue = new HashMap<String, ArrayList<String>>();
        options = ImageLoaderUtil.getListOptions();

    }

    public static NotifyQueue getInstance(Context context) {
        System.out.println("------NotifyQueue.getInstance()");
        if (notify == null) {
            notify = new NotifyQueue(context);
        }
        return notify;
    }

    /**
     * Writes the static field although called on an instance; null makes the next getInstance
     * build a new, empty queue.
     */
    public void setNotifyQueue(NotifyQueue notify) {
        this.notify = notify;
    }

    /**
     * 新消息的时候 .
     * <p/>
     * 将新消息的内容添加到队列
     */
    public void add(Msg msg) {

        // A new list joins the map only for the five chat types. For any other type it stays
        // local, so notices leave the map and its counts unchanged.
        ArrayList<String> msgList = mNotifyQueue.get(msg.getFrom());
        if (msgList == null) {
            msgList = new ArrayList<String>();
            if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_TEXT || msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_PICTURE
                    || msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VOICE || msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VIDEO
                    || msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_LOCATION) {
                mNotifyQueue.put(msg.getFrom(), msgList);
            }
        }

        // Text keeps its content as the preview; each media type stores a fixed label instead.
        switch (msg.getMsgType()) {
            case MsgManager.MsgType.MSG_TYPE_TEXT:
                msgList.add(msg.getContent());
                break;
            case MsgManager.MsgType.MSG_TYPE_PICTURE:
                msgList.add("图片");
                break;
            case MsgManager.MsgType.MSG_TYPE_VOICE:
                msgList.add("声音");
                break;
            case MsgManager.MsgType.MSG_TYPE_VIDEO:
                msgList.add("视频");
                break;
            case MsgManager.MsgType.MSG_TYPE_LOCATION:
                msgList.add("位置");
                break;
        }

        // Runs for every type, including ones that added nothing.
        notifyMsg(msg);
    }

    // 通知
    @SuppressLint("NewApi")
    private void notifyMsg(Msg msg) {

        notifyManager = (NotificationManager) AppApplication.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every type outside the notices 30 to 33 cancels notification 0 first, then reposts it in
        // the final branch.
        if (msg.getMsgType() < 30 || msg.getMsgType() > 33) {
            notifyManager.cancel(0);
        }

        // Icon, ticker and time go in the constructor; the visible body is the RemoteViews layout
        // built next.
        Notification notify = new Notification(R.drawable.app_logo_notification, getTickerText(msg), System.currentTimeMillis());

        RemoteViews contentView = new RemoteViews(AppApplication.getApp().getPackageName(), R.layout.notify_item);

        Bitmap bm = BitmapFactory.decodeResource(AppApplication.getApp().getResources(), R.drawable.app_logo_notification);
        contentView.setImageViewBitmap(R.id.talk_img, bm);
        contentView.setTextViewText(R.id.talk_msg, getContentText(msg));

        Log.e("msg", "getContentTitle+(msg)" + getContentTitle(msg));
        contentView.setTextViewText(R.id.talk_name, getContentTitle(msg));
        // The time shown is when the notification is built, not the message's post time.
        contentView.setTextViewText(R.id.talk_date, DateUtil.ToRegTime(System.currentTimeMillis(), "HH:mm"));

        notify.contentView = contentView;

        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        // Vibration and sound follow the chat settings in StaticString; lights are added
        // regardless.
        boolean isVibrateOn = StaticString.chat_vibrate;
        boolean isSoundOn = StaticString.chat_sound;
        if (isVibrateOn) {
            notify.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (isSoundOn) {
            notify.defaults |= Notification.DEFAULT_SOUND;
        }
        notify.defaults |= Notification.DEFAULT_LIGHTS;
        notify.ledARGB = Color.GREEN;
        notify.ledOnMS = 300; // 闪烁时间
        notify.ledOffMS = 1000; // 间隔时间
        notify.flags |= Notification.FLAG_SHOW_LIGHTS;

        // 通知提示音
        notify.audioStreamType = -1;
        // Each notice type has its own id (30 to 1, 31 to 2, 32 to 3, 33 to 4). Different kinds
        // stay side by side, and a newer notice of a kind replaces the older one.
        if (msg.getMsgType() == 30) {
            Intent intent = new Intent(AppApplication.getApp(), New_friendActivity.class);
            // FLAG_CANCEL_CURRENT replaces an earlier pending intent for the same activity, so a
            // tap always opens with the newest extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(AppApplication.getApp(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notify.contentIntent = pendingIntent;
            notifyManager.notify(1, notify);
        } else if (msg.getMsgType() == 31) {
            Intent intent = new Intent(AppApplication.getApp(), NewMessage.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(AppApplication.getApp(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notify.contentIntent = pendingIntent;
            notifyManager.notify(2, notify);
        } else if (msg.getMsgType() == 32) {
            Intent intent = new Intent(AppApplication.getApp(), TopicReply.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(AppApplication.getApp(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notify.contentIntent = pendingIntent;
            notifyManager.notify(3, notify);
        } else if (msg.getMsgType() == 33) {
            Intent intent = new Intent(AppApplication.getApp(), ClubManager.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(AppApplication.getApp(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notify.contentIntent = pendingIntent;
            notifyManager.notify(4, notify);

        } else {
            Intent intent = new Intent(AppApplication.getApp(), ChatActivity.class);
            // The sender is looked up so ChatActivity opens that conversation; with several
            // senders queued, a tap opens only the latest sender's chat.
            friendUser = UserDao.getUser(msg.getFrom());

            intent.putExtra("friend", friendUser);

            PendingIntent pendingIntent = PendingIntent.getActivity(AppApplication.getApp(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notify.contentIntent = pendingIntent;
            notifyManager.notify(0, notify);
        }

    }

    // 获取发信人称呼
    private String getFriendName(Msg msg) {

        // The raw sender id is used; no display name is looked up.
        return msg.getFrom();

    }

    /**
     * tickerText 第一行内容 如 xxx发来一条消息
     */
    private String getTickerText(Msg msg) {
        return getFriendName(msg) + "发来一条消息";
    }

    // 如果是一个人发的消息 显示发信人的名字 如果是多个人则显示 未名空间
    private String getContentTitle(Msg msg) {
        // For example, with only u1 in the map, a message from u1 is titled u1; zero senders, or
        // two or more, give the fixed heading.
        return mNotifyQueue.size() == 1 ? getFriendName(msg) : "未名空间";
    }

    /**
     * Builds the notification body from the queue: a notice's own content, one sender's single
     * preview, one sender's message count, or a total over all senders.
     */
    private String getContentText(Msg msg) {

        String text;
        // Notices (types 30 to 33) never join the queue: they show their own content.
        if (msg.getMsgType() == 30 || msg.getMsgType() == 31
                || msg.getMsgType() == 32 || msg.getMsgType() == 33) {
            text = msg.getContent();
        } else if (mNotifyQueue.size() == 1 && mNotifyQueue.containsKey(msg.getFrom())) {
            // 只有一个人发信
            if (mNotifyQueue.get(msg.getFrom()).size() == 1) {
                // 只有一条信息
                text = mNotifyQueue.get(msg.getFrom()).get(0);


            } else {
                if (msg.getMsgType() == 30 || msg.getMsgType() == 31
                        || msg.getMsgType() == 32 || msg.getMsgType() == 33) {
                    text = msg.getContent();
                } else {
                    // For example, three queued messages from u1 give u1发来3条消息.
                    text = getFriendName(msg) + "发来" + mNotifyQueue.get(msg.getFrom()).size() + "条消息";
                }

            }

        } else {
            // 多个人发的信息
            int msgCount = 0;
            // Adds up list sizes over all senders, counting an empty list as one; for example, u1
            // with 2 previews and u2 with 1 gives 2 contacts and 3 messages.
            Set<String> set = mNotifyQueue.keySet();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (mNotifyQueue.get(key).size() == 0) {
                    msgCount += 1;
                }
                msgCount += mNotifyQueue.get(key).size();

            }

            text = mNotifyQueue.size() + "个联系人" + "发来" + msgCount + "条消息";
        }
        return text;
    }

}

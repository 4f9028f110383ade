/*
 * Shows the conversation list from ChatUserListDao and routes each tap by the row's last message
 * type. Types "30" to "33" are reminders that reset an unread counter and open their own screen;
 * any other type opens ChatActivity. A long press asks for confirmation, then deletes the
 * conversation row and its messages and reloads. A banner shows when a user name is set but MQTT
 * is disconnected, and tapping it starts the MQTT service. onResume builds the adapter, and a
 * receiver for "com.talmeria.zmit2.refresh" refreshes banner and list between resumes.
 */
package com.talmeria.main.zmit2.chat.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.activity.ChatActivity;
import com.talmeria.main.zmit2.chat.activity.ClubManager;
import com.talmeria.main.zmit2.chat.activity.NewMessage;
import com.talmeria.main.zmit2.chat.activity.New_friendActivity;
import com.talmeria.main.zmit2.chat.activity.TopicReply;
import com.talmeria.main.zmit2.chat.adapter.TalkAdapter;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.db.MsgDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

import java.util.List;

public class TalkFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private TalkAdapter adapter;
	private ListView talk_lv;
	private List<User> userList;
	private boolean flag = false;
	private TextView mqttTextView;
	private Handler handler = new Handler() {};
	private MyReceiver receiver;

	/**
	 * Only read in this class. While it is true, a long press shows a toast instead of deleting,
	 * and a tap reads the row one above the touched one.
	 */
	private static boolean mqtt_flag = false;




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		userList = ChatUserListDao.query();
		View v = inflater.inflate(R.layout.talkfragment, null);
		talk_lv = (ListView) v.findViewById(R.id.talk_lv);
		mqttTextView = (TextView) v.findViewById(R.id.mqttlost);
		talk_lv.setOnItemClickListener(this);
		talk_lv.setOnItemLongClickListener(this);
		mqttTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while MQTT is disconnected and a user name is set. Only null is
				// checked here, unlike the isEmpty checks elsewhere. The banner hides at once and
				// shows again on the next resume or refresh if the connection is still down.
				if (!AppApplication.getApp().isMqttConnect()) {
					if (StaticString.user_name != null) {
						SystemUtil.startMqttService(AppApplication.getApp());
						mqttTextView.setVisibility(View.GONE);
					}
				}
			}
		});

		IntentFilter intentFilter = new IntentFilter(
				"com.talmeria.zmit2.refresh");
		receiver = new MyReceiver();
		// Registered here and unregistered in onDestroyView, because the receiver writes to
		// talk_lv and mqttTextView, which exist only while this view does.
		getActivity().registerReceiver(receiver, intentFilter);

		return v;
	}

	@Override
	public void onDestroyView() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			// Clearing the field stops a repeated onDestroyView from unregistering the same
			// receiver again, which would throw IllegalArgumentException.
			receiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("删除对话");
		menu.add(0, 1, 1, "删除");
		menu.add(0, 2, 2, "取消");
	}

	/**
	 * 删除消息
	 * @param arg2 消息在adapter中下标
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			final int arg2, long arg3) {
		if (mqtt_flag) {
			Toast.makeText(getActivity(), "删除提示失败，请连接上聊天服务器后重试",
					Toast.LENGTH_SHORT).show();
		} else {
			Log.e("msg", arg2 + "");
			Log.e("msg", "msgType" + userList.get(arg2).getLastMsgType());
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("删除");

			// The four reminder codes each get their own wording. Any other type, including null,
			// asks to delete that person's chat history.
			if ("30".equals(userList.get(arg2).getLastMsgType())) {
				builder.setMessage("确认删除此新朋友提醒?");
			} else if ("33".equals(userList.get(arg2).getLastMsgType()))
 {
				builder.setMessage("确认删除此俱乐部消息提醒?");
			} else if ("32".equals(userList.get(arg2).getLastMsgType()))
 {
				builder.setMessage("确认删除此主题回复消息提醒?");
			} else if ("31".equals(userList.get(arg2).getLastMsgType()))
 {
				builder.setMessage("确认删除此邮件消息提醒?");
			} else {
				builder.setMessage("确认删除此人的聊天记录?");
			}

			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.e("msg", "被删除USERID"
							+ userList.get(arg2).getUser_id());
					// Every row lookup here uses arg2 before userList is replaced below; after the
					// re-query, arg2 could point at a different row. The conversation row is
					// removed for the pair of the current user's id and the row's id, and then all
					// messages with that user are removed.
					ChatUserListDao.deleteChat(AppApplication.getApp().getUser_2().getUser_id(),
							userList.get(arg2).getUser_id());
					// 删除与之所有的聊天记录
					MsgDao.deleteAllChat(userList.get(arg2).getUser_id());
					userList = ChatUserListDao.query();
					adapter.setUserList(userList);
					adapter.notifyDataSetChanged();

				}
			});
			builder.setNegativeButton("取消", null);
			// Back or an outside tap cannot dismiss the dialog, so the user must press one of the
			// two buttons.
			builder.setCancelable(false);
			builder.show();
		}

		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}

	/**
	 * 广播接收者更新消息列表
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.talmeria.zmit2.refresh")) {
				Log.e("msg", "收到广播刷新界面");
				// With no user name the banner keeps its current state, whereas onResume hides it.
				if (!TextUtils.isEmpty(StaticString.user_name)) {
					if (AppApplication.getApp().isMqttConnect()) {
						mqttTextView.setVisibility(View.GONE);
					} else {
						mqttTextView.setVisibility(View.VISIBLE);
					}

				}
				// Reuses the adapter made in the latest onResume and gives it a fresh query, so
				// the list matches the database without waiting for a resume.
				talk_lv.setAdapter(adapter);
				userList = ChatUserListDao.query();
				adapter.setUserList(userList);

			}
		}
	}

	@Override
	public void onResume() {
		Log.e("msg", "onResume ---->");
		Log.e("msg", "staticString.username ----->" + StaticString.user_name);
		Log.e("msg", "mqtt_flag-->" + mqtt_flag);
		if (!TextUtils.isEmpty(StaticString.user_name)) {
			if (AppApplication.getApp().isMqttConnect()) {
				mqttTextView.setVisibility(View.GONE);
			} else {
				mqttTextView.setVisibility(View.VISIBLE);
			}
		} else {
			mqttTextView.setVisibility(View.GONE);
		}
		userList = ChatUserListDao.query();
		// A new adapter is built on every resume, so the list is rebuilt from the database even if
		// no refresh broadcast arrived.
		adapter = new TalkAdapter();
		adapter.setUserList(userList);
		talk_lv.setAdapter(adapter);
		super.onResume();
	}

	/**
	 * 未读消息的类型
	 * 30是新朋友提醒
	 * 33是俱乐部提醒
	 * 31是站内邮件提醒
	 * 32主题回复是回复提醒
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("msg", "消息列表点击事件触发");

		if (mqtt_flag) {
			// With mqtt_flag set, a tap at position 3 reads userList index 2.
			position = position - 1;
		}
		// Each reminder type resets its own counter before opening its screen: "30" passes "-2",
		// "33" passes "-3", "32" passes "-1" and "31" passes "-4".
		if ("30".equals(userList.get(position).getLastMsgType())) {
			Intent intent2 = new Intent(getActivity(),
					New_friendActivity.class);
			// 把未读数置为零;
			ChatUserListDao.updateUnreadCount("-2");
			// The logged count comes from the row read before the reset, so it shows the old
			// value.
			Log.e("msg", ""+"点击后未读消息数目"+userList.get(position).getUnreadCount());
			startActivity(intent2);
		} else if ("33".equals(userList.get(position).getLastMsgType()))
 {
			// 把未读数置为零;
			ChatUserListDao.updateUnreadCount("-3");
			Intent intent2 = new Intent(getActivity(), ClubManager.class);
			startActivity(intent2);
		} else if ("32".equals(userList.get(position).getLastMsgType()))
 {
			// 把未读数置为零;
			ChatUserListDao.updateUnreadCount("-1");
			Intent intent2 = new Intent(getActivity(), TopicReply.class);
			startActivity(intent2);
		} else if ("31".equals(userList.get(position).getLastMsgType()))
 {
			// 把未读数置为零;
			ChatUserListDao.updateUnreadCount("-4");
			Intent intent2 = new Intent(getActivity(), NewMessage.class);
			startActivity(intent2);
		} else {
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("friend", userList.get(position));
			startActivity(intent);
		}

	}




}

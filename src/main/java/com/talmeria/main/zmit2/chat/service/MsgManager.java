/*
 * Routes chat messages in and out for the current chat partner held in the static mFriend, whose
 * user id keys every read and write of the shared MsgCache. Outgoing messages are built by
 * createMsg, flagged for a new time section, cached, then either handed to MsgService (text,
 * voice, location) or uploaded through JiaoYouApi (picture, video) with status updates pushed to
 * the OnMsgListener. Incoming messages enter through displayMsg. Types 30 to 33 are filed under
 * placeholder users and announced by broadcast; any other type goes to the open chat through
 * mHandler, or to the chat list plus a broadcast. setFriend and setOnMsgListener must run before
 * sending, and mHandler exists only if setOnMsgListener ran on a Looper thread.
 */
package com.talmeria.main.zmit2.chat.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.api.JiaoYouApi;
import com.talmeria.main.zmit2.chat.cache.MsgCache;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.db.ActivityNoticeDao;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.db.ClubMsgDao;
import com.talmeria.main.zmit2.chat.db.MsgDao;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.ClubMsg;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.entity.Notice;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理器
 */
public class MsgManager {

	/**
	 * Eagerly built single instance; getInstance only returns it, so every caller shares one
	 * cache, listener and handler.
	 */
	public static final MsgManager mInstance = new MsgManager();

	/**
	 * Static, so it outlives listener changes; displayMsg overwrites it with the sender of a
	 * message that arrives while that sender's chat is not open.
	 */
	private static User mFriend;

	/**
	 * Bound to the Looper of whichever thread last called setOnMsgListener; displayMsg sends
	 * what=0 messages to it only when the sender's chat is open.
	 */
	private Handler mHandler;

	private MsgCache mMsgCache;

	/**
	 * 300000 ms is five minutes: with a last message at 1,000,000 ms and a new one at 1,400,000 ms
	 * the gap is 400,000 > 300,000, so the new message gets outTime 1.
	 */
	private final long OUTTIME = 300000;

	public static MsgManager getInstance() {
		return mInstance;
	}

	/**
	 * lc is the proxy requestMyContract uses for its contact request.
	 */
	private MsgManager() {
		lc = new LogicProxy();
		mMsgCache = new MsgCache();
	}

	public void setFriend(final User friend) {
		mFriend = friend;
	}

	public User getFriend() {
		return mFriend;
	}

	/**
	 * Callbacks that redraw the chat: the no-argument form follows whole-cache changes, the Msg
	 * form follows a status or progress change of one message.
	 */
	public interface OnMsgListener {

		public void onRefreshMsg();

		public void onRefreshType(Msg msg, String tag);

		public void onRefreshMsg(int position);

		public void onRefreshMsg(Msg msg);

	}

	private OnMsgListener mOnMsgListener;

	/**
	 * A thread without a Looper gets no new handler and keeps any handler made earlier, but the
	 * listener is replaced in every case.
	 */
	public void setOnMsgListener(OnMsgListener listener) {
		Log.e("", "oplain.msgmanager.setOnMsgListener="
				+ (Looper.myLooper() == null));
		if (Looper.myLooper() != null) {
			// The no-argument Handler binds to the calling thread's Looper, so the cache write and
			// refresh below run on that thread.
			this.mHandler = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);

					Msg message;

					switch (msg.what) {
					// Message from displayMsg's open-chat path: cached under mFriend first so the
					// refresh already shows it.
					case 0:
						message = (Msg) msg.obj;
						Log.e("",
								"oplain.msgmanager.save="
										+ (mOnMsgListener == null));
						setMsgToCache(message);
						if (mOnMsgListener != null) {
							Log.e("", "oplain.msgmanager.onRefreshMsg");
							mOnMsgListener.onRefreshMsg();
						}

						break;

					// Nothing but a log happens for what=1.
					case 1:
						Log.e("hehe", "刷新联系人列表成功楼！");
						break;

					default:
						break;
					}

				}

			};

		}
		this.mOnMsgListener = listener;
	}

	/**
	 * Recomputed on every sendMsg call; it is read only inside that call.
	 */
	private Boolean chat_permisson;

	/**
	 * Sends on behalf of mFriend: builds the message, works out its time-section flag, caches it,
	 * then sends or marks it unsent, and finally updates the chat list either way.
	 */
	public void sendMsg(Context context, int msgType, String from, String to,
			String content, int mediaLength, String key) {
		Msg msg = createMsg(msgType, from, to, content, mediaLength, key);
		Log.e("msg", "UserDao.getUser(mFriend.getUser_id()"
				+ UserDao.getUser(mFriend.getUser_id()).getIs_each()
				+ "User_id" + mFriend.getUser_id());
		// Only the stored value "1" allows sending; any other value, including empty, takes the
		// not-sent branch.
		if ("1".equals(UserDao.getUser(mFriend.getUser_id()).getIs_each())) {
			chat_permisson = true;
		} else {
			chat_permisson = false;
		}

		// The chat list keeps the last message time as a string of milliseconds, parsed here to
		// compare with the new post time.
		if (ChatUserListDao.queryUser(mFriend).getLastMsgTime() != null) {// 若有最后一条信息时间戳
			if (msg.getPostTime()
					- Long.parseLong(ChatUserListDao.queryUser(mFriend)
							.getLastMsgTime()) > OUTTIME) {// 时间间隔超时
				// Records on the friend when the latest section began.
				mFriend.setLastOutTime(msg.getPostTime());
				msg.setOutTime(1);
			} else {
				msg.setOutTime(0);
			}
		} else {
			msg.setOutTime(1);// 没有最后信息的时戳
		}
		// Cached before the permission check so both sent and blocked messages show in the chat.
		setMsgToCache(msg);
		if (chat_permisson) {

			sendmsg_byType(context, msg);
		} else {
			// 发不出去的msg的状态码标为4
			msg.setSendStatus(MsgStatus.MSG_STATUS_NOT_SEND);
			// Persists the blocked status so it outlasts the in-memory cache.
			MsgDao.update(msg, MsgStatus.MSG_STATUS_NOT_SEND);

			mOnMsgListener.onRefreshMsg(msg);
			SystemUtil.ToastMessageShort("你被删了 ");

		}

		// 更新聊天记录列表
		mFriend.setLastMsg(msg.getContent());
		// Passes false, the same flag displayMsg uses when the message arrives in an open chat.
		ChatUserListDao.replace(mFriend, msg, false);

	}

	/**
	 * Builds a message marked status 4, caches and redraws it, with no send attempt and no MsgDao
	 * write.
	 */
	public void saveNotSendMsg(int msgType, String from, String to,
			String content, int mediaLength, String key) {
		Msg msg = createMsg(msgType, from, to, content, mediaLength, key);
		msg.setSendStatus(MsgStatus.MSG_STATUS_NOT_SEND);
		setMsgToCache(msg);
		mOnMsgListener.onRefreshMsg(msg);
	}

	/**
	 * Types outside 0 to 4 fall through to default and nothing is sent.
	 */
	public void sendmsg_byType(Context context, final Msg msg) {
		final int msgType = msg.getMsgType();

		switch (msgType) {
		case MsgType.MSG_TYPE_LOCATION:
		case MsgType.MSG_TYPE_TEXT:
		case MsgType.MSG_TYPE_VOICE:
			// The listener is told first so the bubble shows in its sending state before
			// MsgService takes over.
			mOnMsgListener.onRefreshMsg(msg);
			sendMsgByMQTT(msg);
			break;

		case MsgType.MSG_TYPE_VIDEO:// 暂时跟照片一样
		case MsgType.MSG_TYPE_PICTURE:

			// Progress is reset to 0 and marked in progress before the upload starts, so a resend
			// begins from zero.
			msg.setUploadCount(0);
			msg.setFileStatus(FileStatus.PROGRESS);
			mOnMsgListener.onRefreshMsg(msg);

			JiaoYouApi.uploadMsgFile(AppApplication.getApp(), msg,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject result) {
							// Only the file status changes here; the send status set by createMsg
							// stays as it was.
							msg.setFileStatus(FileStatus.OK);
							mOnMsgListener.onRefreshMsg(msg);
							Log.e("msg", "视频上传成功" + result.toString());
							Log.e("msg", "msg-----》" + Msg.ParseMsgToStr(msg));
						}

						@Override
						public void onFailure(Throwable error,
								String errorResponse) {
							error.printStackTrace();
							Log.e("",
									"oplain.msgmanager.uploadMsgFile.onFailure="
											+ errorResponse);
							// Failure marks both file and send status; the toast text follows the
							// type, so a video gets the video message.
							msg.setFileStatus(FileStatus.FAILED);
							msg.setSendStatus(MsgStatus.MSG_STATUS_NOT_SEND);
							SystemUtil
									.ToastMessageShort(msgType == MsgType.MSG_TYPE_PICTURE ? R.string.img_upload_fail
											: R.string.video_upload_fail);
							MsgDao.update(msg, MsgStatus.MSG_STATUS_NOT_SEND);
							mOnMsgListener.onRefreshMsg(msg);
						}

						// A failure without an answer (the service can't be reached) comes in this
						// form.
						@Override
						public void onFailure(Throwable error, JSONObject errorResponse) {
							// The cast picks the String overload, so both failure forms share one
							// path.
							onFailure(error, (String) null);
						}

						@Override
						public void onFinish() {
							// Runs after success or failure, redrawing once more with whatever
							// status was set.
							Log.e("", "oplain.msgmanager.uploadMsgFile.onFinish");
							mOnMsgListener.onRefreshMsg(msg);
						}

						@Override
						public void onProgress(int progress,
								int totalSize) {
							Log.e("",
									"oplain.msgmanager.uploadMsgFile.onProgress="
											+ progress + "|" + totalSize);
							// Example: 512 of 2048 bytes gives 25. With totalSize 0 the double
							// division gives Infinity or NaN, which the int cast turns into
							// Integer.MAX_VALUE or 0.
							int percent = (int) (progress * 100.0 / totalSize);
							msg.setUploadCount(percent);
							// Only an exact 100 marks the file OK here; onSuccess sets it as well.
							if (percent == 100 && mOnMsgListener != null) {
								msg.setFileStatus(FileStatus.OK);

								mOnMsgListener.onRefreshMsg(msg);
							}
						}

					});

			break;

		default:
			break;
		}
	}

	private LogicProxy lc;

	public LinkedList<Msg> getMoreMsgCache() {
		// Both cache reads are keyed by the current mFriend, so setFriend must already point at
		// the chat shown.
		return mMsgCache.getMoreMsgCache(mFriend.getUser_id());
	}

	public LinkedList<Msg> getAllMsgCache() {
		return mMsgCache.getAllMsgCache(mFriend.getUser_id());
	}

	/**
	 * New outgoing messages are always owned, in sending state and stamped with the current time.
	 */
	private Msg createMsg(int msgType, String from, String to, String content,
			int mediaLength, String key) {
		Msg msg = new Msg();
		msg.setMsgType(msgType);
		msg.setFrom(from);
		msg.setTo(to);
		msg.setContent(content);
		msg.setIsOwner(true);
		msg.setSender("test");
		msg.setSendStatus(MsgStatus.MSG_STATUS_SENDING);
		msg.setKey(key);
		msg.setMediaLength(mediaLength);
		msg.setPostTime(System.currentTimeMillis());
		// mmid joins sender and post time, e.g. from "u1" at 1000 ms gives "u11000";
		// changeMsgInCache later finds the message by this key.
		msg.setMmid(msg.getFrom() + msg.getPostTime());
		return msg;
	}

	public void setMsgToCache(Msg msg) {
		System.out.println("MsgManager.setMsgToCache()");
		// Stored under mFriend, not under msg.getTo(); displayMsg calls setFriend before this for
		// messages from others.
		mMsgCache.addMsg(msg, mFriend.getUser_id());
	}

	/**
	 * Delivery is left to MsgService: the intent names the send action and carries the whole Msg
	 * as an extra.
	 */
	private void sendMsgByMQTT(Msg msg) {
		Intent intent = new Intent(AppApplication.getApp(), MsgService.class);
		intent.putExtra("workAction", MsgService.CHAT_SEND_MESSAGE);
		Log.i("msg", "发送的信息" + msg.toString());
		intent.putExtra("msg", msg);
		AppApplication.getApp().startService(intent);

	}

	/**
	 * Reloads the contact list on a new thread so the caller is not blocked by the network
	 * request.
	 */
	private void requestMyContract() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<User> users = new ArrayList<User>();
					JSONObject result = lc.requestMyContract("0803",
							StaticString.user_name);
					String returnCode = result.getString("result");
					// Only a result of "1" touches the database; other codes, JSON errors and
					// WSError leave stored users unchanged apart from the stack trace.
					if ("1".equals(returnCode)) {

						// Old rows go first so the stored list is replaced rather than merged.
						UserDao.deleteMUser(StaticString.user_name);
						String dataString = result.getString("data");
						JSONArray jsonArrayGroup = new JSONArray(dataString);
						for (int i = 0; i < jsonArrayGroup.length(); i++) {
							JSONObject jsonObject;
							jsonObject = (JSONObject) jsonArrayGroup.get(i);
							User bean = new User();
							bean.setIsfriend(jsonObject
									.optString("is_friend"));
							bean.setIsApprove(jsonObject
									.optString("is_approve"));
							bean.setIsShow(jsonObject
									.optString("is_show"));
							bean.setIs_each(jsonObject
									.optString("is_each"));
							bean.setAppReason(jsonObject
									.optString("app_reason"));

							bean.setAddDate(jsonObject
									.optString("add_date"));

							bean.setHeadImgUrl(jsonObject
									.optString("headimgURL"));
							bean.setNumUserId(jsonObject
									.optString("num_user_id"));
							bean.setUserStatus(jsonObject
									.optString("user_status"));
							bean.setExpr(jsonObject
									.optString("expr"));
							bean.setUser_id(jsonObject
									.optString("user_id"));
							bean.setHeadImgFlag(jsonObject
									.optString("headimgFlag"));
							bean.setType(jsonObject.optString("type"));
							users.add(bean);

							UserDao.insert(bean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WSError e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Sorts an incoming message by type: types 32, 30, 31 and 33 each get a fixed placeholder
	 * user, while all others must come from a stored user.
	 */
	public void displayMsg(final Msg msg) {
		Log.e("msg", "执行了MsgType" + msg.getMsgType());
		Log.e("MSG", "执行了MsgFrom" + msg.getFrom());
		if (msg.getMsgType() == 32) {

			// The placeholder row is created on first use so the chat list always has a user to
			// attach the entry to.
			User user = UserDao.getUser("-1");
			if (user == null) {
				user = new User();
				user.setUser_id("-1");
				UserDao.insert(user);
			}

			// 存储数据

			Notice notice = new Notice(msg.getArticleID(), msg.getBoardId(),
					msg.getGroupID(), msg.getPostID(), msg.getUrl(),
					msg.getFrom(), msg.getNotice_to(), msg.getContent(),
					Long.toString(msg.getPostTime()), msg.getPcontent(),
					msg.getNotice_to_en());
			notice.setFriendID(msg.getTo());
			notice.setM_ex(msg.getM_ex());
			ActivityNoticeDao.insert(notice);
			// Three cases are checked in this order: the flagged activity is on top (flag false,
			// broadcast 1), the app is not in use (flag true, broadcast 2), otherwise (flag true,
			// broadcast 3). Types 30, 31 and 33 repeat the same pattern.
			if (AppApplication.getApp().isActivityTopStatus()) { // 是否当前在Activity
				Log.e("msg", "zhixing1");
				ChatUserListDao.replace(user, msg, false);
				postBroadcast(msg, 1);
			} else if (!AppApplication.getApp().isInApplication()) {// 不在应用内
				Log.e("msg", "zhixing2");
				ChatUserListDao.replace(user, msg, true);
				postBroadcast(msg, 2);
			} else {// 在应用内
				Log.e("msg", "zhixing3");
				ChatUserListDao.replace(user, msg, true);
				postBroadcast(msg, 3);
			}

		} else if (msg.getMsgType() == 30) {
			User user = UserDao.getUser("-2");
			if (user == null) {
				user = new User();
				user.setUser_id("-2");
				UserDao.insert(user);
			}
			// These two subtypes only re-save the sender's stored row; they add no chat list entry
			// and send no broadcast.
			if (msg.getM_ex().equals("friend_del")) {
				User updata = UserDao.getUser(msg.getFrom());
				if (updata != null) {
					UserDao.update(updata);
				}
			} else if (msg.getM_ex().equals("friend_re_add")) {
				User updata = UserDao.getUser(msg.getFrom());
				if (updata != null) {
					UserDao.update(updata);
				}
			} else {
				// A "Y" starts the asynchronous contact reload, while the chat list and broadcast
				// steps below go on at once.
				if (msg.getPcontent().equals("Y")) {
					requestMyContract();
				}
				if (AppApplication.getApp().isActivityTopStatus()) { // 是否当前在Activity
					Log.e("msg", "zhixing1");
					ChatUserListDao.replace(user, msg, false);
					postBroadcast(msg, 1);
				} else if (!AppApplication.getApp().isInApplication()) {// 不在应用内
					Log.e("msg", "zhixing2");
					ChatUserListDao.replace(user, msg, true);
					postBroadcast(msg, 2);
				} else {// 在应用内
					Log.e("msg", "zhixing3");
					ChatUserListDao.replace(user, msg, true);
					postBroadcast(msg, 3);
				}
			}

		} else if (msg.getMsgType() == 31) {
			User user = UserDao.getUser("-4");
			if (user == null) {
				user = new User();
				user.setUser_id("-4");
				UserDao.insert(user);
			}
			if (AppApplication.getApp().isActivityTopStatus()) { // 是否当前在Activity
				Log.e("msg", "zhixing1");
				ChatUserListDao.replace(user, msg, false);
				postBroadcast(msg, 1);
			} else if (!AppApplication.getApp().isInApplication()) {// 不在应用内
				Log.e("msg", "zhixing2");
				ChatUserListDao.replace(user, msg, true);
				postBroadcast(msg, 2);
			} else {// 在应用内
				Log.e("msg", "zhixing3");
				ChatUserListDao.replace(user, msg, true);
				postBroadcast(msg, 3);
			}
		} else if (msg.getMsgType() == 33) {
			// 存
			User user = UserDao.getUser("-3");
			if (user == null) {
				user = new User();
				user.setUser_id("-3");
				UserDao.insert(user);
			}
			ClubMsg clubmsg = new ClubMsg();
			clubmsg.setClub_name_ch(msg.getClub_name_cn());
			clubmsg.setClub_name_en(msg.getClub_name_en());
			clubmsg.setMessageId(msg.getMsg_id());
			clubmsg.setType(msg.getM_ex());
			clubmsg.setClub_img_url(msg.getUrl());
			clubmsg.setUser_id(msg.getFrom());
			clubmsg.setMy_id(msg.getTo());
			// The club entry is dated by the receiving device's clock, not by the message's post
			// time.
			clubmsg.setDate(Long.toString(System.currentTimeMillis()));
			clubmsg.setContent(msg.getContent());
			clubmsg.setStatus(msg.getStatus());
			clubmsg.setReason(msg.getReason());

			if (ClubMsgDao.getClubMsg(clubmsg.getClub_name_en()) != null) {
				ClubMsgDao.insert(clubmsg);
			} else {
				ClubMsgDao.insert(clubmsg);
			}
			if (AppApplication.getApp().isActivityTopStatus()) { // 是否当前在Activity
				Log.e("msg", "zhixing1");
				ChatUserListDao.replace(user, msg, false);
				postBroadcast(msg, 1);
			} else if (!AppApplication.getApp().isInApplication()) {// 不在应用内
				Log.e("msg", "zhixing2");
				ChatUserListDao.replace(user, msg, true);
				postBroadcast(msg, 2);
			} else {// 在应用内
				Log.e("msg", "zhixing3");
				ChatUserListDao.replace(user, msg, true);
				postBroadcast(msg, 3);
			}
		} else {
			// Messages from a sender with no stored user are dropped before any caching or
			// broadcast.
			if (UserDao.getUser(msg.getFrom()) == null) {
				Log.e("msg", "该用户不是你的好友，消息屏蔽");
				return;
			}
			System.out.println("----MsgManager.displayMsg()"
					+ Msg.ParseMsgToStr(msg));
			// 在聊天界面
			if (AppApplication.getApp().getChatTopStatus()
					&& msg.getFrom().equals(getFriend().getUser_id())) {
				// Chat with this sender is open: the handler caches and redraws on its own thread,
				// and the entry is stored as read with flag false.
				Log.e("消息", "1014");
				Log.e("", "oplain.msgmanager.displayMsg.chatting");
				Message.obtain(mHandler, 0, msg).sendToTarget();
				msg.setReadStatus(true);
				ChatUserListDao.replace(mFriend, msg, false);
				// Unlike the other two paths, the time-section flag is worked out after the chat
				// list update.
				setOutTimeOfArrived(mFriend, msg);
			} else
			// 不在应用内
			if (!AppApplication.getApp().isInApplication()) {
				// The sender becomes mFriend here, so the following setMsgToCache files the
				// message under the sender.
				User user = UserDao.getUser(msg.getFrom());
				if (user != null) {
					Log.e("消息", "1013");
					Log.e("", "oplain.msgmanager.displayMsg.chatrecord.yes");
					msg.setReadStatus(false);
					setOutTimeOfArrived(user, msg);

					ChatUserListDao.replace(user, msg, true);
					setFriend(user);
					setMsgToCache(msg);
					postBroadcast(msg, 2);
				} else {
					Log.e("消息", "1012");
					Log.e("", "oplain.msgmanager.displayMsg.chatrecord.no");
				}
			} else {// 在应用内，不在聊天界面
				User user = UserDao.getUser(msg.getFrom());
				if (user != null) {
					Log.e("消息", "1011");
					msg.setReadStatus(false);
					setOutTimeOfArrived(user, msg);

					ChatUserListDao.replace(user, msg, true);
					setFriend(user);
					setMsgToCache(msg);
					postBroadcast(msg, 3);
				} else {
					Log.e("消息", "1010");
				}
			}
		}

	}

	/**
	 * Flag 1 sends one refresh action; flags 2 and 3 send the same two actions and differ only in
	 * their logs.
	 */
	private void postBroadcast(Msg msg, int flag) {
		AppApplication.getApp().getUser_2().isSwitchClose();
		switch (flag) {
		case 1: {
			Log.e("msg", "发送了广播1");

			Intent intent = new Intent("com.talmeria.jiaoyou8.refreshActivity");
			AppApplication.getApp().sendBroadcast(intent);

			break;
		}
		case 2: {

			Log.e("msg", "发送了广播2");

			Log.e("msg", "msg执行了");

			Intent intent3 = new Intent("com.talmeria.zmit2.refreshMain");
			AppApplication.getApp().sendBroadcast(intent3);

			Intent intentNotice = new Intent("com.talmeria.zmit2.refresh");
			AppApplication.getApp().sendBroadcast(intentNotice);
			Log.e("msg", "msg执行了aaaaa");
			break;
		}
		case 3: {

			Log.e("msg", "发送了广播3");

			Intent intent3 = new Intent("com.talmeria.zmit2.refreshMain");
			AppApplication.getApp().sendBroadcast(intent3);

			Intent intentNotice = new Intent("com.talmeria.zmit2.refresh");
			AppApplication.getApp().sendBroadcast(intentNotice);

			break;
		}

		default:
			break;
		}

	}

	/**
	 * Measures the gap from the arrival time rather than the post time; within five minutes it
	 * leaves outTime as the message already had it, since only 1 is ever set.
	 */
	private void setOutTimeOfArrived(User user, Msg msg) {

		long time = System.currentTimeMillis();
		Log.e("msg", user.getUser_id());
		// 若有最后一条信息时间戳
		if (ChatUserListDao.queryUser(user).getLastMsgTime() != null) {
			Log.e("liao", "xinxinxin  " + "不为零  ");
			if (time
					- Long.parseLong(ChatUserListDao.queryUser(user)
							.getLastMsgTime()) > OUTTIME) {// 时间间隔超时
				Log.e("liao", "xinxinxin   " + time);
				Log.e("liao",
						"xinxinxin   "
								+ Long.parseLong(ChatUserListDao.queryUser(
										user).getLastMsgTime()));
				msg.setOutTime(1);
			}
		} else {
			Log.e("liao", "xinxinxin  " + "为零   ");
			msg.setOutTime(1);// 没有最后信息的时戳
		}

	}

	// 修改缓存信息的发送状态, on the main thread that owns the chat list; the chat then redraws
	public void changeMsgInCache(final String mmid, final String friendId) {
		// Can be called from any thread; the update uses the friendId given, not mFriend, and the
		// redraw is skipped when no listener is set.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mMsgCache.chageMsg(mmid, friendId);
				if (mOnMsgListener != null) {
					mOnMsgListener.onRefreshMsg();
				}
			}
		});
	}

	/**
	 * sendmsg_byType handles only 0 to 4, which is five types, as COUNT_MSG_TYPE_FOR_SHOW states.
	 */
	public interface MsgType {

		public final int COUNT_MSG_TYPE_FOR_SHOW = 5;

		public final int MSG_TYPE_TEXT = 0;
		public final int MSG_TYPE_PICTURE = 1;
		public final int MSG_TYPE_VOICE = 2;
		public final int MSG_TYPE_VIDEO = 3;
		public final int MSG_TYPE_LOCATION = 4;

		public final int MSG_TYPE_PRIVACY = 7;

		public final int MSG_TYPE_ACTIVITY = 8;

		public final int MSG_TYPE_HERRTBEAT = 9;

	}

	/**
	 * createMsg starts at 1 (sending); blocked sends and failed uploads are set to 4.
	 */
	public interface MsgStatus {
		public final int MSG_STATUS_OK = 0;
		public final int MSG_STATUS_SENDING = 1;
		public final int MSG_STATUS_FAILURE = 2;
		public final int MSG_STATUS_NORMAL = 3;
		public final int MSG_STATUS_NOT_SEND = 4;

	}

	/**
	 * An upload goes from PROGRESS to OK or FAILED; NORMAL is never set in this class.
	 */
	public enum FileStatus {
		NORMAL,
		PROGRESS,
		OK,
		FAILED,
	}

}

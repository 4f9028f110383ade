package com.talmeria.main.zmit2.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.chat.service.MsgManager;
import com.talmeria.model.StaticString;
import com.talmeria.util.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the "chat_user" table: one row per conversation of the current account,
 * holding the summary of its last message and the unread count. The pseudo users "-1" to "-4"
 * carry the notice rows (types 32, 30, 33, 31).
 */
public class ChatUserListDao {

	public static final String TABLE_NAME = "chat_user";

	/**
	 * The account the rows belong to: the stored current user, as for the msg table, or the
	 * logged-in name when no user is stored.
	 */
	static String getAccountId() {
		User me = AppApplication.getApp().getUser_2();
		if (me != null && me.getUser_id() != null && me.getUser_id().length() > 0) {
			return me.getUser_id();
		}
		return StaticString.user_name == null ? "" : StaticString.user_name;
	}

	/**
	 * 查询当前账号的聊天列表，最近的对话在前
	 */
	public static List<User> query() {
		List<User> list = new ArrayList<User>();
		SqliteHelper helper = new SqliteHelper();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from " + TABLE_NAME
				+ " where account_id = ? and last_msg_time is not null"
				+ " order by cast(last_msg_time as integer) desc",
				new String[] { getAccountId() });
		while (c.moveToNext()) {
			list.add(readUser(c));
		}
		c.close();
		helper.close();
		return list;
	}

	/**
	 * Returns the conversation row of this user. Never null: without a row the result carries
	 * only the user id, and getLastMsgTime() is null.
	 */
	public static User queryUser(User user) {
		User result = null;
		SqliteHelper helper = new SqliteHelper();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from " + TABLE_NAME
				+ " where user_id = ? and account_id = ?", new String[] {
				user.getUser_id(), getAccountId() });
		if (c.moveToFirst()) {
			result = readUser(c);
		}
		c.close();
		helper.close();
		if (result == null) {
			result = new User();
			result.setUser_id(user.getUser_id());
			result.setHeadImgUrl(user.getHeadImgUrl());
			result.setLastMsgTime(null);
		}
		return result;
	}

	/**
	 * Makes msg the last message of the conversation with user, creating the row when needed.
	 * With countUnread the unread count goes up by one; otherwise it is left as it is.
	 */
	public static void replace(User user, Msg msg, boolean countUnread) {
		String accountId = getAccountId();
		ContentValues values = new ContentValues();
		values.put("last_msg", getSummary(msg));
		values.put("last_msg_type", msg.getMsgType());
		values.put("last_msg_time", String.valueOf(msg.getPostTime()));
		if (msg.isOutTime() == 1) {
			values.put("last_out_time", msg.getPostTime());
		}
		if (user.getHeadImgUrl() != null && user.getHeadImgUrl().length() > 0) {
			values.put("head_img_url", user.getHeadImgUrl());
		}
		String[] args = new String[] { user.getUser_id(), accountId };

		SqliteHelper helper = new SqliteHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			int rows = db.update(TABLE_NAME, values,
					"user_id = ? and account_id = ?", args);
			if (rows == 0) {
				values.put("user_id", user.getUser_id());
				values.put("account_id", accountId);
				values.put("unread_count", countUnread ? 1 : 0);
				db.insert(TABLE_NAME, null, values);
			} else if (countUnread) {
				db.execSQL("update " + TABLE_NAME
						+ " set unread_count = unread_count + 1"
						+ " where user_id = ? and account_id = ?", args);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			helper.close();
		}
		user.setLastMsg(getSummary(msg));
		user.setLastMsgType(String.valueOf(msg.getMsgType()));
		user.setLastMsgTime(String.valueOf(msg.getPostTime()));
	}

	/**
	 * 未读数置零
	 */
	public static void updateUnreadCount(String userId) {
		ContentValues values = new ContentValues();
		values.put("unread_count", 0);
		SqliteHelper helper = new SqliteHelper();
		helper.getWritableDatabase().update(TABLE_NAME, values,
				"user_id = ? and account_id = ?",
				new String[] { userId, getAccountId() });
		helper.close();
	}

	/**
	 * Removes the conversation row. Returns false only when the delete failed.
	 */
	public static boolean deleteChat(String accountId, String userId) {
		SqliteHelper helper = new SqliteHelper();
		try {
			int rows = helper.getWritableDatabase().delete(TABLE_NAME,
					"user_id = ? and account_id = ?",
					new String[] { userId, accountId });
			Log.e("msg", "deleteChat rows=" + rows);
			return true;
		} catch (Exception e) {
			Log.e("msg", "deleteChat failed " + e.toString());
			return false;
		} finally {
			helper.close();
		}
	}

	/**
	 * Clears the last message text of the conversation (its last message was deleted), keeping
	 * the row and its time.
	 */
	public static void setContent(User user) {
		ContentValues values = new ContentValues();
		values.put("last_msg", "");
		SqliteHelper helper = new SqliteHelper();
		helper.getWritableDatabase().update(TABLE_NAME, values,
				"user_id = ? and account_id = ?",
				new String[] { user.getUser_id(), getAccountId() });
		helper.close();
		user.setLastMsg("");
	}

	/**
	 * The text shown for a message in the conversation list.
	 */
	private static String getSummary(Msg msg) {
		switch (msg.getMsgType()) {
		case MsgManager.MsgType.MSG_TYPE_PICTURE:
			return "[图片]";
		case MsgManager.MsgType.MSG_TYPE_VOICE:
			return "[语音]";
		case MsgManager.MsgType.MSG_TYPE_VIDEO:
			return "[视频]";
		case MsgManager.MsgType.MSG_TYPE_LOCATION:
			return msg.getContent() == null ? "[位置]" : "[位置]" + msg.getContent();
		default:
			return msg.getContent() == null ? "" : msg.getContent();
		}
	}

	private static User readUser(Cursor c) {
		User user = new User();
		user.setUser_id(c.getString(c.getColumnIndex("user_id")));
		user.setLastMsg(c.getString(c.getColumnIndex("last_msg")));
		int typeIndex = c.getColumnIndex("last_msg_type");
		user.setLastMsgType(c.isNull(typeIndex) ? null : String.valueOf(c
				.getInt(typeIndex)));
		user.setLastMsgTime(c.getString(c.getColumnIndex("last_msg_time")));
		user.setLastOutTime(c.getLong(c.getColumnIndex("last_out_time")));
		user.setUnreadCount(String.valueOf(c.getInt(c
				.getColumnIndex("unread_count"))));
		user.setHeadImgUrl(c.getString(c.getColumnIndex("head_img_url")));
		return user;
	}
}

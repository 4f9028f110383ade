package com.talmeria.main.zmit2.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.util.SqliteHelper;

/**
 * Static helpers over the "chat_setting" table: per contact of the current account, chat_set 1
 * means the contact is muted (no sound or vibration for its messages), 0 means normal.
 */
public class ChatSettingDao {

	public static final String TABLE_NAME = "chat_setting";

	/**
	 * 是否设置了消息免打扰。Returns false for a null user or one without a settings row.
	 */
	public static boolean queryUser(User user) {
		if (user == null || user.getUser_id() == null) {
			return false;
		}
		boolean muted = false;
		SqliteHelper helper = new SqliteHelper();
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select chat_set from " + TABLE_NAME
						+ " where account_id = ? and user_id = ?",
				new String[] { ChatUserListDao.getAccountId(), user.getUser_id() });
		if (c.moveToFirst()) {
			muted = c.getInt(0) == 1;
		}
		c.close();
		helper.close();
		return muted;
	}

	/**
	 * Switches the mute setting of this contact; a contact without a row becomes muted.
	 */
	public static void update(String userId) {
		String[] args = new String[] { ChatUserListDao.getAccountId(), userId };
		SqliteHelper helper = new SqliteHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("select chat_set from " + TABLE_NAME
				+ " where account_id = ? and user_id = ?", args);
		boolean exists = c.moveToFirst();
		int current = exists ? c.getInt(0) : 0;
		c.close();
		if (exists) {
			ContentValues values = new ContentValues();
			values.put("chat_set", current == 1 ? 0 : 1);
			db.update(TABLE_NAME, values, "account_id = ? and user_id = ?", args);
		} else {
			ContentValues values = new ContentValues();
			values.put("account_id", args[0]);
			values.put("user_id", userId);
			values.put("chat_set", 1);
			db.insert(TABLE_NAME, null, values);
		}
		helper.close();
	}

	/**
	 * Adds a row with the default setting (not muted).
	 */
	public static void insert(User user) {
		ContentValues values = new ContentValues();
		values.put("account_id", ChatUserListDao.getAccountId());
		values.put("user_id", user.getUser_id());
		values.put("chat_set", 0);
		SqliteHelper helper = new SqliteHelper();
		helper.getWritableDatabase().insert(TABLE_NAME, null, values);
		helper.close();
	}

	/**
	 * Whether this contact already has a settings row for the current account.
	 */
	public static boolean isInUser_chattingDao(User user) {
		if (user == null || user.getUser_id() == null) {
			return false;
		}
		SqliteHelper helper = new SqliteHelper();
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select 1 from " + TABLE_NAME
						+ " where account_id = ? and user_id = ?",
				new String[] { ChatUserListDao.getAccountId(), user.getUser_id() });
		boolean exists = c.moveToFirst();
		c.close();
		helper.close();
		return exists;
	}
}

/*
 * Keeps chat messages in a local SQLite table scoped to one account and removes the media files
 * that belong to them. insert stamps each row with the id of the user from
 * AppApplication.getApp().getUser_2(), and query, queryAll and update filter on that same id, so
 * rows stored under one account are not returned under another. Deletion has two steps: rows are
 * removed on the calling thread, then picture, video and voice files are deleted from storage on a
 * new thread. Each database method opens its own SqliteHelper and closes it before returning.
 */
package com.talmeria.main.zmit2.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.chat.service.MsgManager;
import com.talmeria.util.SqliteHelper;

import java.io.File;
import java.util.LinkedList;

public class MsgDao {

	public static final String TABLE_NAME = "msg";
	/**
	 * id is the AUTOINCREMENT key that delete and deleteAllSqlite match on; is_owner and
	 * read_status hold 1 or 0 for boolean fields, and the readers look columns up by name, so
	 * column order here does not affect them.
	 */
	public static final String TABLE_CREATE = "CREATE TABLE [" + TABLE_NAME
			+ "] (" + "[account_id] TEXT  NOT NULL," + "[msg_type] INTEGER  NOT NULL,"
			+ "[post_time] INTEGER  NOT NULL," + "[from_id] TEXT  NOT NULL,"
			+ "[to_id] TEXT  NOT NULL," + "[content] TEXT NULL,"
			+ "[url] TEXT  NULL," + "[media_length] INTEGER DEFAULT 0 NULL,"
			+ "[is_owner] INTEGER  NOT NULL," + "[sender] TEXT NULL,"
			+ "[key] TEXT  NULL," + "[send_status] INTEGER  NULL,"
			+ "[read_status] INTEGER  NULL," + "[receive_time] INTEGER  NULL,"
			+ "[is_out_time] INTEGER DEFAULT 0 NULL,"
			+ "[id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT)";

	/**
	 * Loads every message exchanged with friendid, deletes their rows in one statement, and only
	 * then starts the thread that removes media files, so the result reflects the database step
	 * alone: true unless an exception is thrown before the thread starts.
	 */
	public static boolean deleteAllChat(final String friendid) {

		boolean result = false;
		try {
			Log.e("msg","oplain.deleteall.time1="+System.currentTimeMillis());
			final LinkedList<Msg> msgs=queryAll(friendid);
			Log.e("msg","oplain.deleteall.time2="+System.currentTimeMillis()+"|"+(msgs==null?0:msgs.size()));
			deleteAllSqlite(msgs);
			Log.e("msg","oplain.deleteall.time3="+System.currentTimeMillis()+"|"+(msgs==null?0:msgs.size()));
			// media files are removed off the calling thread
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					deleteAllSdcard(msgs);
					Log.e("msg","oplain.deleteall.time4="+System.currentTimeMillis());
				}
			}).start();
			result = true;
		} catch (Exception e) {
			Log.e("msg", "Del ----false ----->" + e.toString());
		}
		return result;
	}

	/**
	 * Builds a comma-separated id list for one IN delete; for ids 3, 7 and 9 idStr becomes
	 * "3,7,9," and the trailing comma is cut to give id in (3,7,9). An empty list leaves idStr
	 * empty, so the helper is closed and no statement runs.
	 */
	public static void deleteAllSqlite(LinkedList<Msg> msgs){
		SqliteHelper helper = new SqliteHelper();
		String idStr="";
		for (Msg msg : msgs) {
			idStr=idStr+msg.getId()+",";
		}
		if (idStr.length() == 0) {
			helper.close();
			return;
		}
		helper.getWritableDatabase().delete(TABLE_NAME, "id in ("+idStr.substring(0, idStr.length()-1)+")", null);
		helper.close();	
	}
	
	public static void deleteAllSdcard(LinkedList<Msg> msgs){
		for (Msg msg : msgs) {
			deleteSdcard(msg);
		}
	}

	/**
	 * Chooses files by message type: pictures lose the big image and its thumbnail, videos the
	 * video and its thumbnail, voice messages the audio file; any other type deletes nothing, and
	 * each file is deleted only if it exists.
	 */
	public static void deleteSdcard(Msg msg){
		Log.e("", "oplain.deleteall.time5="+msg.getMsgType()+"|"+msg.getPicBigPath()+"|"+msg.getPicThumbPath()+"|"+msg.getVideoPath()+"|"+msg.getVideoThumbPath()+"|"+msg.getAudioPath());
		if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_PICTURE) {
			File file_big = new File(msg.getPicBigPath());
			if (file_big.exists()) {
				file_big.delete();
			}
			File file_thumb = new File(msg.getPicThumbPath());
			if (file_thumb.exists()) {
				file_thumb.delete();
			}
		}
		if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VIDEO) {
			File file_big = new File(msg.getVideoPath());
			if (file_big.exists()) {
				file_big.delete();
			}
			File file_thumb = new File(msg.getVideoThumbPath());
			if (file_thumb.exists()) {
				file_thumb.delete();
			}
		}
		if (msg.getMsgType() == MsgManager.MsgType.MSG_TYPE_VOICE) {
			File file_big = new File(msg.getAudioPath());
			if (file_big.exists()) {
				file_big.delete();
			}
		}
	}
	
	/**
	 * Removes the row by id first, then deletes the media on a new thread so the caller does not
	 * wait on file I/O.
	 */
	public static void delete(final Msg msg) {
		SqliteHelper helper = new SqliteHelper();
		helper.getWritableDatabase().delete(TABLE_NAME, "id=?",
				new String[] { "" + msg.getId() });
		helper.close();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				deleteSdcard(msg);
			}
		}).start();
	}

	/**
	 * Deletes only read messages (read_status 1) of the given account, leaving unread ones.
	 * Returns true once execSQL completes and false if it throws; the finally block closes the
	 * database either way.
	 */
	public static boolean deleteAllChatCache(String userid) {
	
		String deleteReadSql;
		boolean result=false;
		SqliteHelper helper = new SqliteHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			deleteReadSql = String
					.format("delete from %s where account_id=? and read_status=1",
							TABLE_NAME);
			db.execSQL(deleteReadSql, new Object[] { userid });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("deleteChatCache", "error");
		} finally {
			db.close();
			helper.close();
			
		}
		
		return result;

	}

	/**
	 * Does nothing when getUser_2() returns null. receive_time is the device clock at insert time,
	 * not a value taken from msg, and the booleans are stored as 1 or 0.
	 */
	public static void insert(Msg msg) {
		User me = AppApplication.getApp().getUser_2();
		if (me != null) {
			ContentValues value = new ContentValues();
			value.put("account_id", me.getUser_id());
			value.put("msg_type", msg.getMsgType());
			value.put("post_time", msg.getPostTime());
			value.put("from_id", msg.getFrom());
			value.put("to_id", msg.getTo());
			value.put("content", msg.getContent());
			value.put("url", msg.getUrl());
			value.put("media_length", msg.getMediaLength());
			value.put("is_owner", msg.getIsOwner() ? 1 : 0);
			value.put("sender", msg.getSender());
			value.put("key", msg.getKey());
			value.put("send_status", msg.getSendStatus());
			value.put("read_status", msg.getReadStatus() ? 1 : 0);
			value.put("receive_time", System.currentTimeMillis());
			value.put("is_out_time", msg.isOutTime());
			SqliteHelper helper = new SqliteHelper();
			helper.getWritableDatabase().insert(TABLE_NAME, null, value);
			helper.close();
			
		}
	}

	/**
	 * Matches rows by sender, receiver, account and post time instead of by id, so every row
	 * sharing those four values receives the new send_status.
	 */
	public static void update(Msg msg, int sendStatus) {

		SqliteHelper helper = new SqliteHelper();
		ContentValues values = new ContentValues();
		values.put("send_status", sendStatus);
		helper.getWritableDatabase().update(
				TABLE_NAME,
				values,
				"from_id=? and to_id=? and account_id=? and post_time=?",
				new String[] {
						msg.getFrom(),
						msg.getTo(),
						AppApplication.getApp().getUser_2()
								.getUser_id(), "" + msg.getPostTime() });
		helper.close();
	}

	/**
	 * SQLite reads the limit "offset,count", so startOffset 20 and num 10 skip the 20 newest
	 * messages of this conversation and take the next 10.
	 */
	public static LinkedList<Msg> query(String friendId, int startOffset, int num) {

		SqliteHelper helper = new SqliteHelper();
		Cursor cursor = helper.getReadableDatabase().query(
				false,
				TABLE_NAME,
				null,
				"account_id=? and (from_id = ? or to_id = ?)",
				new String[] {
						AppApplication.getApp()
								.getUser_2().getUser_id(),
						friendId, friendId }, null, null, "id desc",
				String.format("%d,%d", startOffset, num));
		LinkedList<Msg> list = new LinkedList<Msg>();
		// walk the newest-first result backwards so the list is oldest-first
		cursor.moveToPosition(cursor.getCount());
		// Starting past the last row, each moveToPrevious steps toward the first: rows fetched as
		// ids 30, 29, 28 are added as 28, 29, 30.
		while (cursor.moveToPrevious()) {
			Msg msg = new Msg();
			msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
			msg.setPostTime(cursor.getLong(cursor.getColumnIndex("post_time")));
			msg.setFrom(cursor.getString(cursor.getColumnIndex("from_id")));
			msg.setTo(cursor.getString(cursor.getColumnIndex("to_id")));
			msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
			msg.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			msg.setMediaLength(cursor.getInt(cursor
					.getColumnIndex("media_length")));
			msg.setIsOwner(cursor.getInt(cursor.getColumnIndex("is_owner")) == 1);
			msg.setSender(cursor.getString(cursor.getColumnIndex("sender")));
			msg.setKey(cursor.getString(cursor.getColumnIndex("key")));
			msg.setSendStatus(cursor.getInt(cursor.getColumnIndex("send_status")));
			msg.setReadStatus(cursor.getInt(cursor.getColumnIndex("read_status")) == 1);
			msg.setReceiveTime(cursor.getLong(cursor
					.getColumnIndex("receive_time")));
			msg.setOutTime(cursor.getInt(cursor.getColumnIndex("is_out_time")));
			msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
			list.add(msg);
		}
		cursor.close();
		helper.close();
		return list;
	}
	
	/**
	 * Same account filter and oldest-first order as query but with no limit, so it returns the
	 * whole conversation with friendId, or an empty list.
	 */
	public static LinkedList<Msg> queryAll(String friendId) {

		SqliteHelper helper = new SqliteHelper();
		Cursor cursor = helper.getReadableDatabase().query(
				false,
				TABLE_NAME,
				null,
				"account_id=? and (from_id = ? or to_id = ?)",
				new String[] {
						AppApplication.getApp()
								.getUser_2().getUser_id(),
						friendId, friendId }, null, null, "id desc",
				null);
		LinkedList<Msg> list = new LinkedList<Msg>();
		// getCount() places the cursor after the last row so the first moveToPrevious lands on it;
		// on an empty result the loop body never runs.
		cursor.moveToPosition(cursor.getCount());
		while (cursor.moveToPrevious()) {
			Msg msg = new Msg();
			msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
			msg.setPostTime(cursor.getLong(cursor.getColumnIndex("post_time")));
			msg.setFrom(cursor.getString(cursor.getColumnIndex("from_id")));
			msg.setTo(cursor.getString(cursor.getColumnIndex("to_id")));
			msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
			msg.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			msg.setMediaLength(cursor.getInt(cursor
					.getColumnIndex("media_length")));
			msg.setIsOwner(cursor.getInt(cursor.getColumnIndex("is_owner")) == 1);
			msg.setSender(cursor.getString(cursor.getColumnIndex("sender")));
			msg.setKey(cursor.getString(cursor.getColumnIndex("key")));
			msg.setSendStatus(cursor.getInt(cursor.getColumnIndex("send_status")));
			msg.setReadStatus(cursor.getInt(cursor.getColumnIndex("read_status")) == 1);
			msg.setReceiveTime(cursor.getLong(cursor
					.getColumnIndex("receive_time")));
			msg.setOutTime(cursor.getInt(cursor.getColumnIndex("is_out_time")));
			msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
			list.add(msg);
		}
		cursor.close();
		helper.close();
		return list;
	}
}

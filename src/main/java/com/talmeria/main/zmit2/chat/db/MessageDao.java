/*
 * Persists club records in the local "club" SQLite table and maps its rows back to ClubMsg
 * objects. Every method creates a SqliteHelper, performs one insert, update or query, and closes
 * it before returning, so callers hold no open database. insert creates a row, updateClubMsg later
 * changes its status by the generated club_id, and the two readers fetch by English club name or
 * list all rows for one my_id by date.
 */
package com.talmeria.main.zmit2.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.talmeria.main.zmit2.chat.entity.ClubMsg;
import com.talmeria.util.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
	public static final String TABLE_NAME = "club";
	/**
	 * The readers take columns by position, so this order is a contract: club_id at 0 through
	 * reason at 12; a new or reordered column moves every index they read.
	 */
	public static final String TABLE_CREATE = "CREATE TABLE [" + TABLE_NAME
			+ "] ([club_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
					"[club_name_ch] TEXT  NULL," +
			"[club_name_en] TEXT  NULL,"+
			"[messageId] TEXT  NULL,"+
			"[type] INTEGER  NULL,"+
			"[club_img_url] TEXT  NULL,"+
			"[user_id] TEXT  NULL,"+
			"[my_id] TEXT  NULL,"+
			"[user_img_url] TEXT  NULL,"+
			"[date] TEXT  NULL,"+
			"[content] TEXT  NULL,"+
			"[status] TEXT  NULL,"+
			"[reason] TEXT  NULL)";
	
	/**
	 * The id is not written, letting AUTOINCREMENT pick club_id; that generated value is what
	 * updateClubMsg expects as club_msg_id.
	 */
	public static void insert(ClubMsg clubmsg) {
		
			ContentValues value = new ContentValues();
			value.put("club_name_ch", clubmsg.getClub_name_ch());
			value.put("club_name_en", clubmsg.getClub_name_en());
			value.put("messageId", clubmsg.getMessageId());
			value.put("type", clubmsg.getType());
			value.put("club_img_url", clubmsg.getClub_img_url());
			value.put("user_id", clubmsg.getUser_id());
			value.put("my_id", clubmsg.getMy_id());
			value.put("user_img_url", clubmsg.getUser_img_url());
			value.put("date", clubmsg.getDate());
			value.put("content", clubmsg.getContent());
			value.put("status", clubmsg.getStatus());
			value.put("reason", clubmsg.getReason());
			SqliteHelper helper = new SqliteHelper();
			helper.getWritableDatabase().insert(TABLE_NAME, null, value);
			helper.close();
	}
	
	/**
	 * Maps access to the status text, true to "Y" and false to "N", and applies it to the single
	 * club_id given; for (7, false) row 7 becomes "N", and a missing id updates 0 rows, which is
	 * logged.
	 */
	public static void updateClubMsg(int club_msg_id,boolean access) {
		SqliteHelper helper = new SqliteHelper();
		ContentValues cv = new ContentValues();
		if (access) {
			cv.put("status", "Y");
		}else {
			cv.put("status", "N");
		}
		int rows = helper.getWritableDatabase().update(TABLE_NAME, cv,"club_id = ? ", new String[]{String.valueOf(club_msg_id)});
		Log.e("nochat", "i+++"+rows);
		helper.close();
	}
	/**
	 * Yields null if the English club name matches nothing; with several matches clubMsg is
	 * rebuilt on every row, so only the final row read survives.
	 */
	public static ClubMsg getClubMsg(String club_name_en){
		SqliteHelper helper = new SqliteHelper();
		Cursor cursor = helper.getWritableDatabase().rawQuery("select * from club where club_name_en=?",new String[]{club_name_en});
		ClubMsg clubMsg = null;
		while (cursor.moveToNext()) {
			clubMsg = new ClubMsg();
			clubMsg.setClub_msg_id(cursor.getInt(0));
			clubMsg.setClub_name_ch(cursor.getString(1));
			clubMsg.setClub_name_en(cursor.getString(2));
			clubMsg.setMessageId(cursor.getString(3));
			clubMsg.setType(cursor.getString(4));
			clubMsg.setClub_img_url(cursor.getString(5));
			clubMsg.setUser_id(cursor.getString(6));
			clubMsg.setMy_id(cursor.getString(7));
			clubMsg.setUser_img_url(cursor.getString(8));
			clubMsg.setDate(cursor.getString(9));
			clubMsg.setContent(cursor.getString(10));
			clubMsg.setStatus(cursor.getString(11));
			clubMsg.setReason(cursor.getString(12));
		}		
		cursor.close();
		helper.close();
		return clubMsg;
	
	}
	
	/**
	 * Gives all rows for this my_id ordered by date descending as text, and an empty list rather
	 * than null when nothing matches.
	 */
	public static List<ClubMsg> getAllList(String toId){
		SqliteHelper helper = new SqliteHelper();
		Cursor cursor = helper.getReadableDatabase().rawQuery("select * from club where my_id = ? order by date desc", new String[]{toId});
		List<ClubMsg> clubMsgs = new ArrayList<ClubMsg>();
		while (cursor.moveToNext()) {
			ClubMsg clubMsg = new ClubMsg();
			clubMsg.setClub_msg_id(cursor.getInt(0));
			clubMsg.setClub_name_ch(cursor.getString(1));
			clubMsg.setClub_name_en(cursor.getString(2));
			clubMsg.setMessageId(cursor.getString(3));
			clubMsg.setType(cursor.getString(4));
			clubMsg.setClub_img_url(cursor.getString(5));
			clubMsg.setUser_id(cursor.getString(6));
			clubMsg.setMy_id(cursor.getString(7));
			clubMsg.setUser_img_url(cursor.getString(8));
			clubMsg.setDate(cursor.getString(9));
			clubMsg.setContent(cursor.getString(10));
			clubMsg.setStatus(cursor.getString(11));
			clubMsg.setReason(cursor.getString(12));
			clubMsgs.add(clubMsg);
		}		
		cursor.close();
		helper.close();
		return clubMsgs;
	}
	
}

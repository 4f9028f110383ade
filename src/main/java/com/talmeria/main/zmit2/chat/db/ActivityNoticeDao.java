/*
 * Writes and reads rows of the notice table, opening a new SqliteHelper in each call and closing
 * it before returning. insert copies each Notice field into the column of the same name.
 * getAllList reads those columns back, plus the generated notice_id, for one recipient account,
 * newest first.
 */
package com.talmeria.main.zmit2.chat.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.talmeria.main.zmit2.chat.entity.Notice;
import com.talmeria.util.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the "notice" table: topic and club reply notices (msg type 32). friendID
 * holds the account the notice was sent to.
 */
public class ActivityNoticeDao {

	public static final String TABLE_NAME = "notice";

	/**
	 * A null notice throws at the first getter, before any helper or database is opened.
	 */
	public static void insert(Notice notice) {
		// notice_id is left to AUTOINCREMENT.
		ContentValues value = new ContentValues();
		value.put("article_id", notice.getArticle_id());
		value.put("board_id", notice.getBoard_id());
		value.put("group_id", notice.getGroup_id());
		value.put("post_id", notice.getPost_id());
		value.put("url", notice.getUrl());
		value.put("notice_from", notice.getNotice_from());
		value.put("notice_to", notice.getNotice_to());
		value.put("content", notice.getContent());
		value.put("notice_time", notice.getNotice_time());
		value.put("pcontent", notice.getPcontent());
		value.put("friendID", notice.getFriendID());
		value.put("notice_to_en", notice.getNotice_to_en());
		value.put("m_ex", notice.getM_ex());
		SqliteHelper helper = new SqliteHelper();
		helper.getWritableDatabase().insert(TABLE_NAME, null, value);
		helper.close();
	}

	/**
	 * The notices received by this account, newest first; an empty list when there are none.
	 */
	public static List<Notice> getAllList(String userId) {
		List<Notice> list = new ArrayList<Notice>();
		SqliteHelper helper = new SqliteHelper();
		// friendID is matched through a bound argument. Ordering by notice_id descending puts the
		// highest id first, and with AUTOINCREMENT that is the most recently inserted row.
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select * from " + TABLE_NAME
						+ " where friendID = ? order by notice_id desc",
				new String[] { userId });
		while (c.moveToNext()) {
			Notice notice = new Notice();
			// notice_id is read back as a string even though the table generates it. article_id
			// and board_id are read with getInt, so a null stored in either comes back as 0.
			notice.setNotice_id(c.getString(c.getColumnIndex("notice_id")));
			notice.setArticle_id(c.getInt(c.getColumnIndex("article_id")));
			notice.setBoard_id(c.getInt(c.getColumnIndex("board_id")));
			notice.setGroup_id(c.getString(c.getColumnIndex("group_id")));
			notice.setPost_id(c.getString(c.getColumnIndex("post_id")));
			notice.setUrl(c.getString(c.getColumnIndex("url")));
			notice.setNotice_from(c.getString(c.getColumnIndex("notice_from")));
			notice.setNotice_to(c.getString(c.getColumnIndex("notice_to")));
			notice.setContent(c.getString(c.getColumnIndex("content")));
			notice.setNotice_time(c.getString(c.getColumnIndex("notice_time")));
			notice.setPcontent(c.getString(c.getColumnIndex("pcontent")));
			notice.setFriendID(c.getString(c.getColumnIndex("friendID")));
			notice.setNotice_to_en(c.getString(c.getColumnIndex("notice_to_en")));
			notice.setM_ex(c.getString(c.getColumnIndex("m_ex")));
			list.add(notice);
		}
		c.close();
		helper.close();
		return list;
	}
}

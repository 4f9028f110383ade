/*
 * Stores chat contacts in the SQLite table "user" and maps its rows to and from User objects.
 * Every method opens its own SqliteHelper, does one piece of work and closes it, so no connection
 * is shared between calls. A User's id is kept in the user_name column. insert stamps each row
 * with the current account from StaticString.user_name in my_id. getAllList and deleteMUser filter
 * on my_id, while the lookups and deletes by name do not.
 */
package com.talmeria.main.zmit2.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.model.StaticString;
import com.talmeria.util.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
	
	public static final String TABLE_NAME = "user";
	/**
	 * Column order here fixes the cursor indexes the readers use: 0 is the autoincrement key, 1 to
	 * 13 run from user_name to type in this order, and 14 is my_id, which no reader maps back into
	 * User.
	 */
	public static final String TABLE_CREATE = "CREATE TABLE "
			+ "[user] ("
			+ "[user_id] INTEGER PRIMARY KEY autoincrement,"
			+ "[user_name] TEXT  NULL," 
			+ "[is_friend] TEXT  NULL,"
			+ "[is_approve] TEXT  NULL,"
			+ "[is_show] TEXT  NULL,"
			+ "[user_is_each] TEXT NULL," 
			+ "[app_reason] TEXT NULL," 
			+ "[add_date] TEXT NULL," 
			+ "[headimgURL] TEXT NULL,"
			+ "[num_user_id] TEXT NULL," 
			+ "[user_status] TEXT NULL,"
			+ "[expr] TEXT NULL,"
			+ "[headimgFlag] TEXT NULL," 
			+ "[type] TEXT NULL,"
			+ "[my_id] TEXT NULL)";

	/**
	 * 新增User至数据库
	 * 
	 * @param user
	 */
	public static void insert(User user) {
		ContentValues value = new ContentValues();
		// The User's id goes into user_name, not into the user_id column, which SQLite numbers
		// itself; getUser, update and deleteUser look rows up by this column.
		value.put("user_name", user.getUser_id());
		value.put("is_friend", user.getIsfriend());
		value.put("is_approve", user.getIsApprove());
		value.put("is_show", user.getIsShow());
		value.put("user_is_each", user.getIs_each());
		value.put("app_reason", user.getAppReason());
		value.put("add_date", user.getAddDate());
		value.put("headimgURL", user.getHeadImgUrl());
		value.put("num_user_id", user.getNumUserId());
		value.put("user_status", user.getUserStatus());
		value.put("expr", user.getExpr());
		value.put("headimgFlag", user.getHeadImgFlag());
		value.put("type", user.getType());
		value.put("my_id", StaticString.user_name);
		SqliteHelper helper = new SqliteHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(TABLE_NAME, null, value);
		helper.close();
		// Runs after the helper is closed; a chat-setting row is added only when
		// ChatSettingDao.isInUser_chattingDao returns false for this user.
		if(!ChatSettingDao.isInUser_chattingDao(user)){
			Log.e("nochat", "insert into chatsettingDao user_id" + user.getUser_id());
			ChatSettingDao.insert(user);
		}
	}

	/**
	 * 查询user表内对应id的user对象，并封装成User返回
	 */
	public static User getUser(String user_id) {
		SqliteHelper helper = new SqliteHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		Log.e("msg","select * from user where user_name=?"+ user_id);
		Cursor c = db.rawQuery("select * from user where user_name=?",
				new String[] { user_id });
		// Stays null when no row matches; with several matching rows the loop overwrites user each
		// time, so the last row read is returned.
		User user = null;
		while (c.moveToNext()) {
			Log.e("msg",""+c.getString(0));
			user = new User();
			user.setUser_id(c.getString(1));	
			user.setIsfriend(c.getString(2));
			user.setIsApprove(c.getString(3));
			user.setIsShow(c.getString(4));
			user.setIs_each(c.getString(5));
			user.setAppReason(c.getString(6));	
			user.setAddDate(c.getString(7));
			user.setHeadImgUrl(c.getString(8));
			user.setNumUserId(c.getString(9));
			user.setUserStatus(c.getString(10));
			user.setExpr(c.getString(11));
			user.setHeadImgFlag(c.getString(12));
			user.setType(c.getString(13));
		}
		c.close();
		helper.close();
		return user;
	}
	public static User getOldUser(User u) {
		SqliteHelper helper = new SqliteHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Matches the autoincrement user_id column, not user_name as getUser does; the column
		// mapping and the null and last-row rules are otherwise the same.
		Cursor c = db.rawQuery("select * from user where user_id=?",
				new String[] { u.getUser_id() });
		User user = null;
		while (c.moveToNext()) {
			user = new User();
			user.setUser_id(c.getString(1));	
			user.setIsfriend(c.getString(2));
			user.setIsApprove(c.getString(3));
			user.setIsShow(c.getString(4));
			user.setIs_each(c.getString(5));
			user.setAppReason(c.getString(6));	
			user.setAddDate(c.getString(7));
			user.setHeadImgUrl(c.getString(8));
			user.setNumUserId(c.getString(9));
			user.setUserStatus(c.getString(10));
			user.setExpr(c.getString(11));
			user.setHeadImgFlag(c.getString(12));
			user.setType(c.getString(13));
		}
		c.close();
		helper.close();
		return user;
	}

	public static List<User> getAllList() {
		SqliteHelper helper = new SqliteHelper();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from user where my_id = ?",
				new String[] { StaticString.user_name });
		List<User> list = new ArrayList<User>();
		while (c.moveToNext()) {
			User user = new User();
			user.setUser_id(c.getString(1));	
			user.setIsfriend(c.getString(2));
			user.setIsApprove(c.getString(3));
			user.setIsShow(c.getString(4));
			user.setIs_each(c.getString(5));
			user.setAppReason(c.getString(6));	
			user.setAddDate(c.getString(7));
			user.setHeadImgUrl(c.getString(8));
			user.setNumUserId(c.getString(9));
			user.setUserStatus(c.getString(10));
			user.setExpr(c.getString(11));
			user.setHeadImgFlag(c.getString(12));
			user.setType(c.getString(13));
			// Rows whose id is "-4", "-3", "-2" or "-1" are read but left out of the list; equals
			// is called on the id, so user_name must be non-null in every row of this account.
			if (!user.getUser_id().equals("-4") && !user.getUser_id().equals("-3") && !user.getUser_id().equals("-2") && !user.getUser_id().equals("-1")) {
				list.add(user);
			}
		}
		c.close();
		helper.close();
		return list;
	}
	public static void dropUser(){
		SqliteHelper helper = new SqliteHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes the table itself, not just its rows; TABLE_CREATE is the statement that builds
		// it.
		String sql = "drop table if exists " + TABLE_NAME ;
		db.execSQL(sql);
		helper.close();
	}
	public static void update(User u){
		SqliteHelper helper = new SqliteHelper();
		
		// getUser opens and closes its own helper; a row with this name and a non-null
		// user_is_each must exist, since both are dereferenced below.
		User user = getUser(u.getUser_id());
		String update_state;
		// Toggles the flag: "1" becomes "0" and any other stored value becomes "1"; only these two
		// literals are spliced into the SQL, while the name is bound as an argument.
		if(user.getIs_each().equals("1"))update_state="0";  
		else
			update_state ="1";
		Log.e("哈哈", "执行了SQL"+"update user set user_is_each = " + update_state + " where user_name = " + user.getUser_id());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("update user set user_is_each = "+ update_state +" where user_name = ?", new String[]{user.getUser_id()});
		Log.e("哈哈", "user_is_each" + getUser(user.getUser_id()).getIs_each());
		helper.close();
	}
	public static void deleteUser(String user_id) {
		SqliteHelper helper = new SqliteHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes every row with this name whatever its my_id, so the contact is removed for all
		// accounts stored here.
		int rows = db.delete(TABLE_NAME, "user_name = ?", new String[]{user_id});
		Log.e("哈哈", "删除用户信息，影响行数"+rows);
		
		helper.close();
		
	}
	public static void deleteMUser(String my_id) {
		SqliteHelper helper = new SqliteHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Clears all contacts owned by the given account, matching the my_id stamp written by
		// insert.
		db.delete(TABLE_NAME, "my_id = ?", new String[]{my_id});
		helper.close();
	}
}

/*
 * Defines the app's SQLite schema and hands out one shared helper through getInstance. onCreate
 * builds the message, chat-user, user, notice, club, chat-setting and three article tables.
 * onUpgrade drops only chat_setting and the article tables and then reruns onCreate, whose IF NOT
 * EXISTS clauses leave the other tables and their rows in place. The table-name constants are what
 * DBUtil passes to insert.
 */
package com.talmeria.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmeria.main.AppApplication;

public class SqliteHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes an existing database run onUpgrade on its next open, which empties
	 * the article tables and chat settings.
	 */
	public static final int VERSION = 9;
	public static final String DB_NAME = "talmeriaDatabase.db";

	public static final String TABLE_ARTICLE_CONTENT = "article_content";
	public static final String TABLE_ARTICLE_CONTENT_DATE = "article_content_date";
	public static final String TABLE_ARTICLE_LIST = "article_list";

	private static SqliteHelper mInstance;

	private Context context ;

	/**
	 * Opens a file named "jiaoyou" instead of DB_NAME, using the application context from
	 * AppApplication, and leaves context null, so getContext returns null for helpers built this
	 * way.
	 */
	public SqliteHelper() {
		super(AppApplication.getApp(), "jiaoyou", null, VERSION);
	}

	public SqliteHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}
	
	public Context getContext(){
		return context ;
	}

	/**
	 * Synchronized so concurrent first calls create a single helper; only the first caller's
	 * context is kept.
	 */
	public static synchronized SqliteHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqliteHelper(context);
		}
		return mInstance;
	}

	/**
	 * Every table except chat_setting uses IF NOT EXISTS, so a rerun from onUpgrade recreates only
	 * the dropped tables. chat_setting has no such clause and relies on deleteAllTable having
	 * dropped it first; otherwise its CREATE would throw.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 消息表
		db.execSQL("CREATE TABLE IF NOT EXISTS [msg] ("
				+ "[account_id] TEXT  NOT NULL,"
				+ "[msg_type] INTEGER  NOT NULL,"
				+ "[post_time] INTEGER  NOT NULL,"
				+ "[from_id] TEXT  NOT NULL,"
				+ "[to_id] TEXT  NOT NULL,"
				+ "[content] TEXT NULL," + "[url] TEXT  NULL,"
				+ "[media_length] INTEGER DEFAULT 0 NULL,"
				+ "[is_owner] INTEGER  NOT NULL," + "[sender] TEXT NULL,"
				+ "[key] TEXT  NULL," + "[send_status] INTEGER  NULL,"
				+ "[read_status] INTEGER  NULL,"
				+ "[receive_time] INTEGER  NULL,"
				+ "[is_out_time] INTEGER DEFAULT 0 NULL,"
				+ "[id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS [chat_user] (" +

		"[account_id] TEXT NOT NULL," +

		"[user_id] TEXT NOT NULL," +

		"[last_msg] TEXT  NULL," +

		"[last_msg_type] INTEGER  NULL," +

		"[last_msg_time] TEXT  NULL," +

		"[last_out_time] INTEGER DEFAULT '0' NOT NULL," +

		"[unread_count] INTEGER DEFAULT '0' NOT NULL," +

		"[head_img_url] TEXT  NULL);");

		// The unique index allows at most one chat_user row per user_id and account_id pair, so
		// inserting a duplicate pair fails.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS [IDX_CHAT_USER] ON [chat_user]("
				+ "[user_id]  DESC," + "[account_id]  DESC)");

		db.execSQL("CREATE TABLE IF NOT EXISTS [user] ([user_id] INTEGER PRIMARY KEY autoincrement,"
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
				+ "[my_id] TEXT NULL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS [notice] ([notice_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[article_id] INTEGAR  NULL,"
				+ "[board_id] INTEGAR  NULL,"
				+ "[group_id] TEXT  NULL,"
				+ "[post_id] TEXT  NULL,"
				+ "[url] TEXT NULL,"
				+ "[notice_from]  TEXT NULL,"
				+ "[notice_to]  TEXT NULL,"
				+ "[content] TEXT  NULL,"
				+ "[notice_time] TEXT  NULL,"
				+ "[pcontent]  TEXT NULL,"
				+ "[friendID]  TEXT NULL,"
				+ "[notice_to_en]  TEXT NULL,"
				+ "[m_ex] TEXT NULL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS [club] ([club_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[club_name_ch] TEXT  NULL,"
				+ "[club_name_en] TEXT  NULL,"
				+ "[messageId] TEXT  NULL,"
				+ "[type] INTEGER  NULL,"
				+ "[club_img_url] TEXT  NULL,"
				+ "[user_id] TEXT  NULL,"
				+ "[my_id] TEXT  NULL,"
				+ "[user_img_url] TEXT  NULL,"
				+ "[date] TEXT  NULL,"
				+ "[content] TEXT  NULL,"
				+ "[status] TEXT  NULL," + "[reason] TEXT  NULL)");
		
		db.execSQL("CREATE TABLE chat_setting (account_id TEXT NOT NULL," +

				"user_id TEXT NOT NULL," +

				"chat_set INTEGER DEFAULT '0' NOT NULL);");

		// The three article tables share most columns. article_content_date adds browsing_time,
		// content_type, merchant_id and score, and article_list adds req_type, img_num, img_list,
		// notes and related_group_id.
		String sql_create_content = "create table if not exists article_content("
				+ "_id integer primary key autoincrement," + "order_id integer,"
				+ "board_id integer," + "boards_name text,"
				+ "boards_name_en text," + "group_id integer,"
				+ "article_id integer," + "author text," + "nickname text,"
				+ "head_img_url text," + "posttime text," + "title text,"
				+ "read_num text," + "reply_num text," + "content text,"
				+ "isfav text," + "fav_id text," + "source text,"
				+ "result_reply text" + ");";
		db.execSQL(sql_create_content);

		String sql_create_content_date = "create table if not exists article_content_date("
				+ "_id integer primary key autoincrement,"
				+ "order_id integer,"
				+ "board_id integer,"
				+ "boards_name text,"
				+ "boards_name_en text,"
				+ "group_id integer,"
				+ "article_id integer,"
				+ "author text,"
				+ "nickname text,"
				+ "head_img_url text,"
				+ "posttime text,"
				+ "title text,"
				+ "read_num text,"
				+ "reply_num text,"
				+ "content text,"
				+ "isfav text,"
				+ "fav_id text,"
				+ "source text,"
				+ "browsing_time text,"
				+ "content_type integer,"
				+ "merchant_id integer," + "score integer" + ");";
		db.execSQL(sql_create_content_date);

		String sql_create_list = "create table if not exists article_list("
				+ "_id integer primary key autoincrement,"
				+ "order_id integer,"
				+ "req_type text,"
				+ "board_id integer,"
				+ "boards_name text,"
				+ "boards_name_en text,"
				+ "group_id integer,"
				+ "article_id integer,"
				+ "author text,"
				+ "posttime text,"
				+ "title text,"
				+ "read_num text,"
				+ "reply_num text,"
				+ "img_num integer,"
				+ "img_list text,"
				+ "source text," + "notes text," + "isfav text,"
				+ "related_group_id integer" + ");";
		db.execSQL(sql_create_list);

	}

	/**
	 * Drops only the three article tables and chat_setting; msg, chat_user, user, notice and club
	 * keep their rows across upgrades.
	 */
	private void deleteAllTable(SQLiteDatabase db) {
		String sql_delete_content = "drop table if exists article_content;";
		db.execSQL(sql_delete_content);

		String sql_delete_content_date = "drop table if exists article_content_date;";
		db.execSQL(sql_delete_content_date);

		String sql_delete_list = "drop table if exists article_list;";
		db.execSQL(sql_delete_list);
		
		String sql_delete_chat_setting = "drop table if exists chat_setting;";
		db.execSQL(sql_delete_chat_setting);
	}

	/**
	 * Example: opening a version-8 database with VERSION 9 drops those four tables and recreates
	 * them empty, while onCreate's IF NOT EXISTS skips the five tables left in place.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			deleteAllTable(db);
			onCreate(db);
		}
	}
}

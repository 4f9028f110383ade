/*
 * Wraps the one database opened through SqliteHelper behind a single shared instance. Each insert
 * method writes one row to one of the three article tables inside its own transaction, while query
 * and delete pass caller-supplied SQL pieces straight through. close releases the helper and
 * database and clears the instance, so the next getInstance builds a fresh wrapper.
 */
package com.talmeria.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtil {

	private static final String tag = DBUtil.class.getSimpleName();

	private Context context;
	private SqliteHelper sqliteHelper;
	private SQLiteDatabase sqLiteDatabase;

	private static DBUtil instance = null;

	private DBUtil(Context context) {
		this.context = context;
		sqliteHelper = SqliteHelper.getInstance(context);
		sqLiteDatabase = sqliteHelper.getReadableDatabase();
	}

	/**
	 * Synchronized so concurrent first calls build one wrapper; the context passed on any later
	 * call is ignored.
	 */
	public static synchronized DBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DBUtil(context);
		}
		return instance;
	}

	public void close() {
		sqliteHelper.close();
		sqliteHelper = null;
		sqLiteDatabase.close();
		sqLiteDatabase = null;
		// Clearing the instance makes the next getInstance reopen the database instead of
		// returning this closed wrapper.
		instance = null;
	}

	public void insertArticleContent(ContentValues values) {
		sqLiteDatabase.beginTransaction();
		sqLiteDatabase.insert(SqliteHelper.TABLE_ARTICLE_CONTENT, null, values);
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
	}

	public void insertArticleContentDate(ContentValues values) {
		sqLiteDatabase.beginTransaction();
		sqLiteDatabase.insert(SqliteHelper.TABLE_ARTICLE_CONTENT_DATE, null,
				values);
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
	}

	public void insertArticleList(ContentValues values) {
		sqLiteDatabase.beginTransaction();
		sqLiteDatabase.insert(SqliteHelper.TABLE_ARTICLE_LIST, null, values);
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
	}

	/**
	 * The returned cursor is left open for the caller to read and close.
	 */
	public Cursor selectArticle(String sql, String selectionArgs[]) {
		return sqLiteDatabase.rawQuery(sql, selectionArgs);
	}

	public void deleteArticle(String table, String whereClause,
			String[] whereArgs) {
		sqLiteDatabase.delete(table, whereClause, whereArgs);
	}
}

/*
 * Keeps the city list in a local SQLite table so the picker can read it without the network. One
 * lazily made instance wraps a SQLiteOpenHelper, and every method is synchronized on it so calls
 * from different threads take turns. Cities are inserted one at a time, queryCity reads them back
 * in insertion order, and delect wipes them all.
 */
package com.talmeria.main.zmit2.comment.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmeria.main.zmit2.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The city picker's offline copy of the city list (database "allcity.db"), in the order the
 * cities were inserted.
 */
public class DBManagerAllCity {
	private static DBManagerAllCity instance;
	private final SQLiteOpenHelper helper;

	private DBManagerAllCity(Context context) {
		// Built on the application context, so the long-lived singleton holds no activity.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "allcity.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
						+ " cn_name TEXT, en_name TEXT, sort_letters TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DBManagerAllCity getInstance(Context context) {
		if (instance == null) {
			instance = new DBManagerAllCity(context);
		}
		return instance;
	}

	public synchronized int getCount() {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM city", null);
		try {
			// 0 when the query yields no row.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Deletes every city. */
	public synchronized void delect() {
		// Rows are removed, but with AUTOINCREMENT later ids keep rising, so queryCity still
		// returns new rows in the order they are inserted.
		helper.getWritableDatabase().delete("city", null, null);
	}

	public synchronized void insertCity(CityBean city) {
		ContentValues values = new ContentValues();
		values.put("name", city.getName());
		values.put("cn_name", city.getCnName());
		values.put("en_name", city.getEnName());
		values.put("sort_letters", city.getSortLetters());
		helper.getWritableDatabase().insert("city", null, values);
	}

	public synchronized List<CityBean> queryCity() {
		List<CityBean> cities = new ArrayList<CityBean>();
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT name, cn_name, en_name, sort_letters FROM city ORDER BY _id", null);
		try {
			while (c.moveToNext()) {
				CityBean city = new CityBean();
				city.setName(c.getString(0));
				city.setCnName(c.getString(1));
				city.setEnName(c.getString(2));
				city.setSortLetters(c.getString(3));
				cities.add(city);
			}
		} finally {
			c.close();
		}
		return cities;
	}
}

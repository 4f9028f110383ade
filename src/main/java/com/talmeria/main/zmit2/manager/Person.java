package com.talmeria.main.zmit2.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Profile of the logged-in user, shared process-wide. After init(Context) every value set is
 * also kept in the "person" preferences, and init reloads them in a new process.
 */
public class Person {

	private static final String PREFS = "person";

	private static Person instance;

	private SharedPreferences sp;
	private String userName = "";
	private String nickName = "";
	private String userIconUrl = "";
	private String myArticleNum = "";

	private Person() {
	}

	public static synchronized Person getInstance() {
		if (instance == null) {
			instance = new Person();
		}
		return instance;
	}

	/**
	 * Binds the profile to the preferences of the application behind context.
	 */
	public synchronized void init(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		userName = sp.getString("userName", userName);
		nickName = sp.getString("nickName", nickName);
		userIconUrl = sp.getString("userIconUrl", userIconUrl);
		myArticleNum = sp.getString("myArticleNum", myArticleNum);
	}

	public synchronized void setUserName(String userName) {
		this.userName = userName;
		save("userName", userName);
	}

	public synchronized void setNickName(String nickName) {
		this.nickName = nickName;
		save("nickName", nickName);
	}

	public synchronized void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
		save("userIconUrl", userIconUrl);
	}

	public synchronized void setMyArticleNum(String myArticleNum) {
		this.myArticleNum = myArticleNum;
		save("myArticleNum", myArticleNum);
	}

	private void save(String key, String value) {
		if (sp != null) {
			sp.edit().putString(key, value).commit();
		}
	}
}

package com.talmeria;

import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;
import com.talmeria.server.State;

/**
 * Starts the stand-in server in-process on a free port and points the app's host setting at it.
 */
public class Backend {

	public static StandInServer start() {
		try {
			StandInServer server = new StandInServer(State.seeded());
			int port = server.start(0);
			StaticString.setHost("http://127.0.0.1:" + port);
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Signs a seeded user in through the app's own login request and marks the app logged in, as
	 * the login screen does; for tests whose job starts behind the login.
	 */
	public static void signIn(String name, String password) {
		try {
			new LogicProxy().requestLogin(name, password, 0, "test-device");
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
		StaticString.user_name = name;
		StaticString.isLogin = true;
	}
}

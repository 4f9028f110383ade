package com.talmeria;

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
}

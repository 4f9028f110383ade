// Part of the stand-in backend (see StandInServer): friends and users: profiles, follow, friend requests, blacklist, reports, online users.
package com.talmeria.server;

import java.util.Map;

import com.talmeria.server.StandInServer.Handler;

class FriendsArea {

	private final State state;

	FriendsArea(State state) {
		this.state = state;
	}

	void register(Map<String, Handler> codes) {
	}
}

// Part of the stand-in backend (see StandInServer): the user centre: counts, my articles, favourites, mail, friends, history.
package com.talmeria.server;

import java.util.Map;

import com.talmeria.server.StandInServer.Handler;

class UserCentreArea {

	private final State state;

	UserCentreArea(State state) {
		this.state = state;
	}

	void register(Map<String, Handler> codes) {
	}
}

// Part of the stand-in backend (see StandInServer): news: channels, articles, comments, likes, favourites.
package com.talmeria.server;

import java.util.Map;

import com.talmeria.server.StandInServer.Handler;

class NewsArea {

	private final State state;

	NewsArea(State state) {
		this.state = state;
	}

	void register(Map<String, Handler> codes) {
	}
}

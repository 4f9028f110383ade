// Part of the stand-in backend (see StandInServer): the forum: sections, boards, threads, posts, favourites.
package com.talmeria.server;

import java.util.Map;

import com.talmeria.server.StandInServer.Handler;

class ForumArea {

	private final State state;

	ForumArea(State state) {
		this.state = state;
	}

	void register(Map<String, Handler> codes) {
	}
}

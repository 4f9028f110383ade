// Part of the stand-in backend (see StandInServer): accounts and sessions.
package com.talmeria.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talmeria.server.StandInServer.Call;
import com.talmeria.server.StandInServer.Handler;

class AccountArea {

	private final State state;

	AccountArea(State state) {
		this.state = state;
	}

	void register(Map<String, Handler> codes) {
		// 0601: log in with user name and password; data is an array even when it fails.
		codes.put("0601", new Handler() {
			public JSONObject handle(Call call) throws Exception {
				String name = call.msg.optString("username");
				State.User user = state.users.get(name);
				JSONObject row = new JSONObject();
				if (user == null || !user.password.equals(call.msg.optString("password"))) {
					row.put("loginResult", "2");
					row.put("loginFailCode", "1");
					row.put("faileDesc", "用户名或密码错误");
				} else {
					state.signIn(user);
					row = State.session(user);
					row.put("loginResult", "1");
				}
				JSONObject answer = new JSONObject();
				answer.put("username", name);
				answer.put("data", new JSONArray().put(row));
				return answer;
			}
		});
	}
}

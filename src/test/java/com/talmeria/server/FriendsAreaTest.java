package com.talmeria.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmeria.Backend;
import com.talmeria.model.LogicProxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friends area's rules, through the requests the app sends (LogicProxy). */
@RunWith(RobolectricTestRunner.class)
public class FriendsAreaTest {

	private StandInServer server;
	private FriendsArea friends;
	private LogicProxy lc = new LogicProxy();
	private String bobId;

	@Before
	public void setUp() {
		server = Backend.start();
		friends = (FriendsArea) server.state.areas.get("friends");
		bobId = String.valueOf(server.state.users.get("bob").numId);
		Backend.signIn("alice", "alice123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void refused(JSONObject answer, String text) {
		assertFalse(answer.toString(), "1".equals(answer.optString("result")));
		assertEquals(text, answer.optString("exception_desc"));
	}

	private static void ok(JSONObject answer) {
		assertEquals(answer.toString(), "1", answer.optString("result"));
	}

	@Test
	public void followRules() throws Throwable {
		String aliceId = String.valueOf(server.state.users.get("alice").numId);
		refused(lc.requestAddAttention("alice", aliceId), "不能关注自己");
		refused(lc.requestCancelAttention("bob", bobId), "您未关注该用户");
		ok(lc.requestAddAttention("bob", bobId));
		refused(lc.requestAddAttention("bob", bobId), "您已关注该用户");
		refused(lc.requestAddAttention("x", "99999"), "该用户不存在");
		// following adds me to the other's fans, and bob (a seeded fan of alice) is followed back
		Backend.signIn("bob", "bob12345");
		JSONObject fan = lc.requestMyFans("bob").getJSONArray("data").getJSONObject(0);
		assertEquals("alice", fan.getString("user_id"));
		assertEquals("1", fan.getString("type"));
	}

	@Test
	public void aGuestIsAskedToLogIn() throws Throwable {
		server.state.signOut(server.state.users.get("alice"));
		JSONObject answer = lc.requestMyAttention("alice");
		assertEquals("100", answer.optString("result"));
		assertEquals("100", lc.requestAddFriendsApply("alice", "bob", "你好").optString("result"));
	}

	@Test
	public void friendRequestRules() throws Throwable {
		refused(lc.requestAddFriendsApply("alice", "alice", "你好"), "不能添加自己为好友");
		refused(lc.requestAddFriendsApply("alice", "bob", " "), "好友申请理由不能为空");
		ok(lc.requestAddFriendsApply("alice", "bob", "你好"));
		refused(lc.requestAddFriendsApply("alice", "bob", "再问一次"), "您已发送过好友申请，请等待对方验证");
		// the request waits: neither list shows the other until bob accepts
		assertEquals(0, lc.requestMyContract("0803", "alice").getJSONArray("data").length());
		friends.answer(friends.requestsTo("bob").get(0), true);
		JSONObject row = lc.requestMyContract("0803", "alice").getJSONArray("data").getJSONObject(0);
		assertEquals("bob", row.getString("user_id"));
		assertEquals("1", row.getString("is_each"));
		assertEquals("你好", row.getString("app_reason"));
		refused(lc.requestAddFriendsApply("alice", "bob", "你好"), "对方已经是您的好友");
	}

	@Test
	public void aUserWhoBlacklistedMeRefusesMyRequest() throws Throwable {
		Backend.signIn("bob", "bob12345");
		ok(lc.requestAddBlackList("bob", "alice"));
		Backend.signIn("alice", "alice123");
		refused(lc.requestAddFriendsApply("alice", "bob", "你好"), "对方拒绝接受您的好友申请");
	}

	@Test
	public void blacklistRules() throws Throwable {
		friends.answer(request("bob"), true);
		ok(lc.requestAddBlackList("alice", "bob"));
		refused(lc.requestAddBlackList("alice", "bob"), "该用户已在黑名单中");
		assertFalse(friends.isFriend("alice", "bob"));
		JSONArray black = lc.requestMyContract("0804", "alice").getJSONArray("data");
		assertEquals("bob", black.getJSONObject(0).getString("user_id"));
		// 08042 takes the name (SettingUserInfoActivity) or the numeral id (ZmitUserInfo)
		ok(lc.deleteFromBlack("alice", bobId));
		refused(lc.requestCancelAddBlackList("alice", "bob"), "该用户不在黑名单中");
		refused(lc.requestAddBlackList("alice", "alice"), "不能将自己加入黑名单");
	}

	@Test
	public void deleteFriendRules() throws Throwable {
		refused(lc.requestDeleteFriend("alice", bobId), "对方不是您的好友");
		friends.answer(request("bob"), true);
		ok(lc.requestDeleteFriend("alice", bobId));
		assertFalse(friends.isFriend("alice", "bob"));
		// only my list changes: bob still lists alice, no longer mutual
		Backend.signIn("bob", "bob12345");
		JSONObject row = lc.requestMyContract("0803", "bob").getJSONArray("data").getJSONObject(0);
		assertEquals("0", row.getString("is_each"));
	}

	private FriendsArea.Request request(String to) throws Throwable {
		ok(lc.requestAddFriendsApply("alice", to, "你好"));
		return friends.requestsTo(to).get(0);
	}

	@Test
	public void profileFlagsFollowMyRelations() throws Throwable {
		JSONObject bob = lc.requestUserInfo(0, "bob").getJSONArray("data").getJSONObject(0);
		assertEquals("0", bob.getString("isfuns"));
		assertEquals(bobId, bob.getString("numeral_user_id"));
		ok(lc.requestAddAttention("bob", bobId));
		ok(lc.requestAddBlackList("alice", "bob"));
		bob = lc.requestUserInfo(0, "bob").getJSONArray("data").getJSONObject(0);
		assertEquals("1", bob.getString("isfuns"));
		assertEquals("1", bob.getString("isblack"));
		assertEquals("0", bob.getString("isfriend"));
		assertEquals("目前不在站上", bob.getString("zaixzt"));
		assertEquals("7", lc.requestUserInfo(0, "nobody").optString("result"));
	}

	@Test
	public void reportRules() throws Throwable {
		refused(lc.requestReportedUser("alice", "bob", ""), "请输入举报理由");
		refused(lc.requestReportedUser("alice", "alice", "广告"), "不能举报自己");
		refused(lc.requestReportedUser("alice", "nobody", "广告"), "该用户不存在");
		assertTrue(friends.reports.isEmpty());
	}

	@Test
	public void searchFindsTheExactIdOnly() throws Throwable {
		JSONArray found = lc.search("08053", "Bob").getJSONArray("data");
		assertEquals(1, found.length());
		assertEquals(bobId, found.getJSONObject(0).getString("numUserId"));
		assertEquals("0", found.getJSONObject(0).getString("user_status"));
		assertEquals(0, lc.search("08053", "bo").getJSONArray("data").length());
	}

	@Test
	public void onlinePagesAndCounts() throws Throwable {
		server.state.signIn(server.state.users.get("bob"));
		JSONArray counts = lc.getOnlineNum().getJSONArray("data");
		assertEquals(2, counts.getJSONObject(0).getInt("onlineNum"));
		assertEquals(2, counts.getJSONObject(1).getInt("onlineNum"));
		JSONArray page = lc.requestJiayeComm("0005", 1, 100, 1).getJSONArray("data");
		assertEquals(1, page.length());
		assertEquals("bob", page.getJSONObject(0).getString("userid"));
		assertEquals("Bob", page.getJSONObject(0).getString("username"));
	}

	@Test
	public void nicknameRules() throws Throwable {
		refused(lc.requestChangePassword(null, null, " "), "昵称不能为空");
		refused(lc.requestChangePassword(null, null, "一二三四五六七八九十一二三四五六七八九十一"), "昵称不能超过20个字");
		// with the password fields it is a password change, not a nickname change
		assertFalse("1".equals(lc.requestChangePassword("wrong", "newpass12", "新名字").optString("result")));
		assertEquals("Alice", server.state.users.get("alice").nickname);
	}

	@Test
	public void anAvatarNeedsAPicture() throws Throwable {
		refused(lc.requestComm("100023"), "没有收到头像图片");
		assertEquals("", server.state.users.get("alice").headImage);
	}
}

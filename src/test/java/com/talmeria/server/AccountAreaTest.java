package com.talmeria.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talmeria.Backend;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

/** Rules of the account codes, through the app's own requests. */
@RunWith(RobolectricTestRunner.class)
public class AccountAreaTest {

	private StandInServer server;
	private LogicProxy app = new LogicProxy();

	@Before
	public void setUp() {
		server = Backend.start();
		StaticString.user_name = "";
		StaticString.appData.clear();
	}

	@After
	public void tearDown() {
		server.stop();
		// the next tests start as a guest
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.appData.clear();
	}

	private String check(String name, String mail) throws Throwable {
		return app.checkUsername("1208", name, mail).getString("result");
	}

	@Test
	public void newNamesAndAddressesAreChecked() throws Throwable {
		assertEquals("1", check("frank", "frank@example.com"));
		assertEquals("7", check("BOB", "frank@example.com"));
		assertEquals("4", check("fr", "frank@example.com"));
		assertEquals("5", check("frankfrankfrank", "frank@example.com"));
		assertEquals("6", check("9frank", "frank@example.com"));
		assertEquals("9", check("frank", "frank-at-example"));
		assertEquals("10", check("frank", "Bob@Example.com"));
	}

	@Test
	public void anIdentityLogsInOnceRegistered() throws Throwable {
		assertEquals("7", app.reqCheckUUID("1201", "weibo_7", "3", "d1").getString("result"));
		assertEquals("1", app.registNewUser("1202", "weibo_7", "3", "gina", "gina@example.com", "d1")
				.getString("result"));
		assertEquals("4", app.registNewUser("1202", "weibo_7", "3", "gina2", "gina2@example.com", "d1")
				.getString("result"));

		JSONObject data = app.reqCheckUUID("1201", "weibo_7", "3", "d1").getJSONObject("data");
		assertEquals("gina", data.getString("UTMPUSERID"));
		assertEquals("N", data.getString("modifyKeyF"));
		assertTrue(data.getInt("lOGINTIME") > 0);
		// in use on another device: the app shows its tip
		assertEquals("2", app.reqCheckUUID("1201", "weibo_7", "3", "d2").getString("result"));
	}

	@Test
	public void logoutEndsOnlyTheSessionTheCookieNames() throws Throwable {
		assertEquals("2", app.getLogoutData().getJSONArray("data").getJSONObject(0)
				.getString("logoutResult"));
		app.requestLogin("Alice", "alice123", 0, "d1");
		State.User alice = server.state.users.get("alice");
		assertTrue(server.state.signedIn(alice));
		assertEquals("1", app.getLogoutData().getJSONArray("data").getJSONObject(0)
				.getString("logoutResult"));
		assertFalse(server.state.signedIn(alice));
	}

	@Test
	public void passwordCodesMustHaveBeenSentFirst() throws Throwable {
		assertEquals(3, app.requestReturnPassword(3, "13800000001", "newpass1").getInt("result"));
		assertEquals(11, app.requestRegisterUserInfo(1, "13900000001", "86", "hank", "hank1234",
				"hank@example.com").getInt("result"));
		assertEquals("3", app.getPsdByEmail("ABCDEFGHJK", "alice", "alice@example.com")
				.getString("result"));
		assertEquals("100", app.requestChangePassword("alice123", "alice456", null)
				.getString("result"));
		assertEquals("alice123", server.state.users.get("alice").password);
	}

	@Test
	public void aCodeSurvivesARefusedRegistration() throws Throwable {
		app.requestRegisterAuth(0, "13900000002", "86");
		assertEquals(4, app.requestRegisterUserInfo(1, "13900000002", "86", "bob", "ivan1234",
				"ivan@example.com").getInt("result"));
		assertEquals(1, app.requestRegisterUserInfo(1, "13900000002", "86", "ivan", "ivan1234",
				"ivan@example.com").getInt("result"));
		assertEquals(11, app.requestRegisterAuth(0, "13900000002", "86").getInt("result"));
	}
}

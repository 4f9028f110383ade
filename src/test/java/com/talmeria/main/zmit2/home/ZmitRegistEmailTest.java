/*
 * Runs the e-mail registration screen against a test server. Each test first asks for a code by
 * e-mail and reads it from the server's last message to the address. The tests then either
 * register and log in with the new account, or are refused for a wrong code and for a name already
 * in use. setUp resets the static login state before building the screen, and tearDown resets it
 * again after stopping the server, because a successful registration and login leave StaticString
 * signed in.
 */
package com.talmeria.main.zmit2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.LoginActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.AccountArea;
import com.talmeria.server.StandInServer;

/** Registration by e-mail: mailed code, name and password; the login screen then has the name. */
@RunWith(RobolectricTestRunner.class)
public class ZmitRegistEmailTest {

	private StandInServer server;
	private ZmitRegistEmail screen;

	@Before
	public void setUp() {
		server = Backend.start();
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.appData.clear();
		screen = Robolectric.buildActivity(ZmitRegistEmail.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		// the next tests start as a guest
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.appData.clear();
	}

	/**
	 * Sets the text of the EditText with the given id on the given activity.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * The expected text is passed as the assertion message, so a timeout names the toast that
	 * never came.
	 */
	private static void waitForToast(final String text) {
		assertTrue(text, UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
	}

	/**
	 * The address is typed before the send button is clicked, because the request uses the field's
	 * value. replaceAll removes every non-digit from the mailed message, so the result is the code
	 * when the code is the message's only digits.
	 */
	private String mailedCode() {
		type(screen, R.id.mit_id_regist_email, "dora@example.com");
		screen.findViewById(R.id.mit_id_regist_get_code).performClick();
		waitForToast("验证码已发送到您的邮箱，请查收");
		return ((AccountArea) server.state.areas.get("account")).lastMessageTo("dora@example.com")
				.replaceAll("\\D", "");
	}

	@Test
	public void registerThenLogInWithTheNewAccount() {
		type(screen, R.id.mit_id_regist_code, mailedCode());
		type(screen, R.id.mit_id_regist_username, "dora");
		type(screen, R.id.mit_id_regist_password, "dora1234");
		// Success is judged first by the screen finishing, then by the server's new user record
		// holding the address.
		screen.findViewById(R.id.mit_id_regist_button).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return screen.isFinishing();
			}
		}, 10000));
		assertEquals("dora@example.com", server.state.users.get("dora").email);

		// A newly built LoginActivity must show the registered name in its username field. A login
		// with the new password must then finish that screen and set the static user name.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("dora", ((EditText) login.findViewById(R.id.username)).getText().toString());
		type(login, R.id.password, "dora1234");
		login.findViewById(R.id.login).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return login.isFinishing();
			}
		}, 10000));
		assertEquals("dora", StaticString.user_name);
	}

	@Test
	public void wrongCodeAndTakenNameAreRefused() {
		String code = mailedCode();
		// Chooses a code that cannot equal the mailed one: 123456, or 654321 if the mailed code
		// happens to be 123456.
		type(screen, R.id.mit_id_regist_code, code.equals("123456") ? "654321" : "123456");
		type(screen, R.id.mit_id_regist_username, "dora");
		type(screen, R.id.mit_id_regist_password, "dora1234");
		screen.findViewById(R.id.mit_id_regist_button).performClick();
		waitForToast("验证码错误");

		// The right code is typed back, so only the name Alice can cause the second refusal.
		type(screen, R.id.mit_id_regist_code, code);
		type(screen, R.id.mit_id_regist_username, "Alice");
		screen.findViewById(R.id.mit_id_regist_button).performClick();
		waitForToast("该用户名已经被使用");
		// Neither refused attempt may have created the account on the server.
		assertFalse(server.state.users.containsKey("dora"));
	}
}

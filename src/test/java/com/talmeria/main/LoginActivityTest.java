/*
 * Drives LoginActivity against a server from Backend.start. It covers password login, the server's
 * refusal text, empty fields, an unreachable server, an account already signed in elsewhere, the
 * four third-party buttons and the register and lost-password links. Login state lives in static
 * StaticString fields, so setUp and tearDown reset them around each test. Results are read back
 * from those fields, the "login" shared preferences and server.state. Outcomes that arrive later
 * are awaited with UiWait.until, mostly for up to 10000 ms.
 */
package com.talmeria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.home.NewMyCollectionActivity;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.jiaye.UserCentreScreens;
import com.talmeria.main.zmit2.register.PhoneNumberRegisterAcitvity;
import com.talmeria.main.zmit2.register.ReturnPasswordActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;
import com.talmeria.server.State;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StandInServer server;
	private LoginActivity screen;

	@Before
	public void setUp() {
		// A fresh server per test, stopped in tearDown, keeps sessions from one test out of the
		// next.
		server = Backend.start();
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.appData.clear();
		// The screen is built only after the statics are reset, so it starts as a guest.
		screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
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
	 * An empty string leaves that field blank, which the empty-fields test relies on.
	 */
	private void logIn(String name, String password) {
		((EditText) screen.findViewById(R.id.username)).setText(name);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.login).performClick();
	}

	/** Waits for an alert dialog with a message (not the loading one) and gives the message. */
	private String dialogMessage() {
		// The wait's result is not checked, so on a timeout the message of whatever dialog is
		// latest is returned and the caller's assertion fails instead.
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// The loading dialog has no message, so requiring a non-empty one skips it and
				// waits for the reply's dialog.
				return dialog != null && dialog.isShowing()
						&& !TextUtils.isEmpty(shadowOf(dialog).getMessage());
			}
		}, 10000);
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void passwordLoginEndsLoggedIn() {
		// A successful login finishes the screen, which is the signal waited on below.
		logIn("alice", "alice123");
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return screen.isFinishing();
			}
		}, 10000));
		assertTrue(StaticString.isLogin);
		assertEquals("alice", StaticString.user_name);
		// The user name is remembered in the "login" preferences, but the next check shows the
		// password is not.
		assertEquals("alice", screen.getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("username", null));
		assertFalse(screen.getSharedPreferences("login", Context.MODE_PRIVATE).contains("password"));
		// server.state confirms the session exists on the server too, not only in the app's
		// statics.
		assertTrue(server.state.signedIn(server.state.users.get("alice")));
	}

	@Test
	public void wrongPasswordShowsTheServersReason() {
		logIn("alice", "wrong-one");
		assertEquals("用户名或密码错误", dialogMessage());
		assertFalse(StaticString.isLogin);
	}

	@Test
	public void emptyFieldsAreAskedFor() {
		// Each toast is read right after its click with no wait, so the field checks happen on the
		// click before any request.
		logIn("alice", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		logIn("", "alice123");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerShowsTheNetworkDialog() {
		// With the server stopped before the click, the request fails and the screen shows the
		// net_bad string.
		server.stop();
		logIn("alice", "alice123");
		assertEquals(screen.getString(R.string.net_bad), dialogMessage());
	}

	@Test
	public void accountOnlineElsewhereLogsInOnlyWhenForced() {
		// Backend.signIn opens alice's session from its own device first; clearing the flag
		// afterwards makes the app act as a guest again.
		Backend.signIn("alice", "alice123");
		StaticString.isLogin = false;
		State.User alice = server.state.users.get("alice");
		logIn("alice", "alice123");
		assertEquals("该帐号已在其他设备登录，是否强制登录？", dialogMessage());
		// Until the user confirms, the server keeps the device recorded by the earlier sign-in.
		assertEquals("test-device", alice.device);

		// The positive button forces the login, which must replace that device and finish the
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return screen.isFinishing();
			}
		}, 10000));
		assertTrue(StaticString.isLogin);
		assertNotEquals("test-device", alice.device);
		assertTrue(server.state.signedIn(alice));
		assertFalse(screen.getSharedPreferences("login", Context.MODE_PRIVATE).contains("password"));
		// 我的 shows her, and 我的收藏 opens without asking to log in
		JiaYeActivity home = Robolectric.buildActivity(JiaYeActivity.class).setup().get();
		UserCentreScreens.waitText(home, R.id.newjiayename, "alice");
		home.findViewById(R.id.collect).performClick();
		assertEquals(NewMyCollectionActivity.class.getName(),
				UserCentreScreens.started(home).getComponent().getClassName());
	}

	@Test
	public void thirdPartyButtonsEndInCancelOrFailure() {
		// buttons and tips are paired by index; each button ends in its own toast text.
		int[] buttons = { R.id.weixin, R.id.sina, R.id.facebook, R.id.twitter };
		String[] tips = { "授权操作已取消", "授权操作已取消", "授权操作取消", "twitter授权失败" };
		for (int i = 0; i < buttons.length; i++) {
			// Clearing toasts before each click stops the previous button's toast from satisfying
			// this wait.
			ShadowToast.reset();
			screen.findViewById(buttons[i]).performClick();
			final String tip = tips[i];
			assertTrue(tip, UiWait.until(new UiWait.Condition() {
				public boolean holds() {
					return tip.equals(ShadowToast.getTextOfLatestToast());
				}
			}, 3000));
		}
		// None of the third-party attempts logs in or closes the screen.
		assertFalse(StaticString.isLogin);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void registerAndForgottenPasswordOpenTheirScreens() {
		// Both buttons start their screens on the click itself, so the intents are read without
		// waiting.
		screen.findViewById(R.id.submit).performClick();
		assertEquals(PhoneNumberRegisterAcitvity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.missPassword).performClick();
		assertEquals(ReturnPasswordActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}

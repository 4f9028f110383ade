/*
 * Tests logging out from the user centre against a test server, with the screen built directly
 * rather than through the forum. After the logout is confirmed, the app must clear its saved login
 * preference and static login state, and the server must end the session. A logout the server
 * refuses must show a dialog saying why and must close its loading dialog.
 */
package com.talmeria.main.zmit2.jiaye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

/** Log out from the user centre: the server ends the session, the app forgets the user. */
@RunWith(RobolectricTestRunner.class)
public class JiaYeLogoutTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
		// the next tests start as a guest
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.appData.clear();
	}

	@Test
	public void logOutEndsTheSession() {
		Backend.signIn("alice", "alice123");
		// The login preferences file is filled the way a signed-in app holds it. commit writes
		// synchronously, so the values are in place before the screen is built.
		final SharedPreferences login = RuntimeEnvironment.getApplication()
				.getSharedPreferences("login", Context.MODE_PRIVATE);
		login.edit().putString("username", "alice").putBoolean("isLogin", true).commit();
		JiaYeActivity screen = Robolectric.buildActivity(JiaYeActivity.class).setup().get();

		screen.findViewById(R.id.exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The default of true means a missing key still counts as logged in, so only an
				// explicit false ends the wait.
				return !login.getBoolean("isLogin", true);
			}
		}, 10000));
		assertFalse(StaticString.isLogin);
		assertEquals("", StaticString.user_name);
		// The server must no longer count the user as signed in.
		assertFalse(server.state.signedIn(server.state.users.get("alice")));
	}

	@Test
	public void aRefusedLogOutSaysWhyAndClosesTheLoadingDialog() {
		UserCentreScreens.signInAlice();
		JiaYeActivity screen = Robolectric.buildActivity(JiaYeActivity.class).setup().get();
		// Waiting for the login number makes sure the first load finished while the session was
		// still valid, so only the logout call meets the ended session.
		UserCentreScreens.waitText(screen, R.id.loginNum, "这是您第1次登录");
		// her session has ended on the server since the screen opened
		server.state.signOut(server.state.users.get("alice"));
		screen.findViewById(R.id.exit).performClick();
		// The confirm dialog is kept so the wait below can tell it apart from the dialogs that
		// follow.
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// the loading dialog shows first; the answer's dialog follows it
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				// The confirm dialog and any LoadingData are both excluded, so the wait ends only
				// when the dialog answering the request is the latest.
				return latest != confirm && !(latest instanceof LoadingData);
			}
		}, 10000));
		assertEquals("您还没有登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The last LoadingData among the shown dialogs is kept. If none was shown, loading stays
		// null and the isShowing call throws, which also fails the test.
		Dialog loading = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof LoadingData) {
				loading = dialog;
			}
		}
		assertFalse(loading.isShowing());
	}
}

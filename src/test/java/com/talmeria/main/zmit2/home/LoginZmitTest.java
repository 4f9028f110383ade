/*
 * Checks the LoginZmit screen: a successful sign-in opens ZmitJiayeIndex carrying the user name,
 * and the register and forgot-password buttons open their e-mail screens. A local server runs for
 * each test, and because StaticString keeps login state in static fields, setUp and tearDown clear
 * it so every test begins and ends as a guest.
 */
package com.talmeria.main.zmit2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

/** The oldest login screen: it opens the old user home, ZmitJiayeIndex. */
@RunWith(RobolectricTestRunner.class)
public class LoginZmitTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
		StaticString.user_name = "";
		// appData is a static map shared by all tests in the process, so it is cleared before each
		// run as well as after.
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

	@Test
	public void loginOpensTheOldUserHome() {
		final LoginZmit screen = Robolectric.buildActivity(LoginZmit.class).setup().get();
		EditText name = (EditText) screen.findViewById(R.id.mit_id_login_username);
		// Typed in upper case while the extra and StaticString.user_name are expected as "alice",
		// so the test also covers the name being lowercased on the login path.
		name.setText("ALICE");
		((EditText) screen.findViewById(R.id.mit_id_login_password)).setText("alice123");
		// the typing left the focus in the box (the screen hides the keyboard from it)
		shadowOf(screen).setCurrentFocus(name);
		screen.findViewById(R.id.mit_id_login_button).performClick();
		// A one-element array lets the anonymous Condition hand back the intent it found;
		// getNextStartedActivity removes it from the queue, so it must be kept rather than fetched
		// again.
		final Intent[] next = new Intent[1];
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				next[0] = shadowOf(screen).getNextStartedActivity();
				return next[0] != null;
			}
		}, 10000));
		assertEquals(ZmitJiayeIndex.class.getName(), next[0].getComponent().getClassName());
		assertEquals("alice", next[0].getStringExtra("userName"));
		assertEquals("alice", StaticString.user_name);
	}

	@Test
	public void registerAndForgottenPasswordOpenTheEmailScreens() {
		LoginZmit screen = Robolectric.buildActivity(LoginZmit.class).setup().get();
		screen.findViewById(R.id.mit_id_login_regist_button).performClick();
		assertEquals(ZmitRegistEmail.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.mit_id_login_miss_pwd_button).performClick();
		Intent forgot = shadowOf(screen).getNextStartedActivity();
		assertNotNull(forgot);
		assertEquals(ZmitGetPwdByEmailAdd.class.getName(), forgot.getComponent().getClassName());
	}
}

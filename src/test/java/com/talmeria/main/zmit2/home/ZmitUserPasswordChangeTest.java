/*
 * Tests the password change screen against a test server. A correct old password changes the
 * password the server stores, a wrong one leaves it unchanged and shows the refusal message, and
 * without a session the app opens the login. The screen is built in setUp before any sign-in, so
 * the signed-in tests sign in after the screen exists but before they submit.
 */
package com.talmeria.main.zmit2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.LoginActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

/** Changing the password: old one checked by the server; a lost session leads to the login. */
@RunWith(RobolectricTestRunner.class)
public class ZmitUserPasswordChangeTest {

	private StandInServer server;
	private ZmitUserPasswordChange screen;

	@Before
	public void setUp() {
		server = Backend.start();
		StaticString.appData.clear();
		screen = Robolectric.buildActivity(ZmitUserPasswordChange.class).setup().get();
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
	 * The same value goes into both new-password fields, so a mismatch between them can never
	 * cause a refusal. The form is then submitted through the title's right button.
	 */
	private void change(String old, String password) {
		((EditText) screen.findViewById(R.id.zmit_id_change_password_old)).setText(old);
		((EditText) screen.findViewById(R.id.zmit_id_change_password_new)).setText(password);
		((EditText) screen.findViewById(R.id.zmit_id_change_password_new_again)).setText(password);
		screen.findViewById(R.id.mit_id_title_change_right).performClick();
	}

	/**
	 * Waits until the latest alert dialog is showing with exactly the text of the given string
	 * resource. String.valueOf turns the shadow's CharSequence message into a String for equals,
	 * and a null message becomes the text null, which does not match.
	 */
	private String dialogMessage(final int id) {
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && screen.getString(id)
						.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		}, 10000));
		return screen.getString(id);
	}

	@Test
	public void changedPasswordIsTheOneTheServerChecks() {
		Backend.signIn("alice", "alice123");
		change("alice123", "alice456");
		dialogMessage(R.string.zmit_change_password_success);
		// The password stored on the server is the proof; the success dialog alone would not show
		// that the change was kept.
		assertEquals("alice456", server.state.users.get("alice").password);
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		Backend.signIn("alice", "alice123");
		change("alice999", "alice456");
		dialogMessage(R.string.zmit_change_old_password_wrong);
		assertEquals("alice123", server.state.users.get("alice").password);
	}

	@Test
	public void withoutASessionTheLoginOpens() {
		// No sign-in is done in this test, so the request goes out without a session.
		change("alice123", "alice456");
		// Robolectric's getNextStartedActivity removes the intent it returns, so the condition
		// saves it in the array for the checks after the wait.
		final Intent[] next = new Intent[1];
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				next[0] = shadowOf(screen).getNextStartedActivity();
				return next[0] != null;
			}
		}, 10000));
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		// The postcontent extra must be 12345; 0 is only the default read when the extra is
		// missing.
		assertEquals(12345, next[0].getIntExtra("postcontent", 0));
	}
}

/*
 * Tests the screens that follow a first third-party sign-in: binding the identity to an existing
 * account, registering a new name and e-mail, and the two refusal cases. Each test starts the
 * backend and clears the static login fields in StaticString before and after, because the screens
 * read and write those static fields. Screens are built with the extras in extras, driven by
 * clicks, and checked by waiting for the screen to finish or for a toast. The tests then inspect
 * StaticString, the server's user state and the "login" shared preferences.
 */
package com.talmeria.main;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;
import com.talmeria.server.State;

/**
 * The screens of a first third-party sign-in, started with the extras the login screens pass
 * (UUID, type, typeName): bind an existing account, or register a new name and e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAccountTest {

	/**
	 * The running backend. Tests read server.state to see which users and identities it recorded.
	 */
	private StandInServer server;
	private Intent extras;

	@Before
	public void setUp() {
		server = Backend.start();
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.appData.clear();
		// UUID qzone_4242 is the identity the tests expect to be stored, on the server and in
		// preferences, after a bind or registration.
		extras = new Intent().putExtra("UUID", "qzone_4242").putExtra("type", "5")
				.putExtra("typeName", "qzone");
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
	 * Fails the test unless the screen finishes within 10 seconds. These screens finish only after
	 * the server has accepted the request.
	 */
	private static void waitUntilFinishing(final Activity screen) {
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return screen.isFinishing();
			}
		}, 10000));
	}

	@Test
	public void bindAnExistingAccount() {
		UserSelect screen = Robolectric.buildActivity(UserSelect.class, extras).setup().get();
		screen.findViewById(R.id.user_select_oldUser_button).performClick();
		// The old-user button opens a dialog, and the credentials are typed into that dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.bind_account_dialog_username)).setText("bob");
		((EditText) dialog.findViewById(R.id.bind_account_dialog_password)).setText("bob12345");
		dialog.findViewById(R.id.bind_account_dialog_select).performClick();
		waitUntilFinishing(screen);
		assertTrue(StaticString.isLogin);
		assertEquals("bob", StaticString.user_name);
		// The bind must attach the third-party UUID to bob's existing account on the server.
		assertTrue(server.state.users.get("bob").identities.containsKey("qzone_4242"));
		// The UUID is saved under UUID_QZONE. The following assertion shows that no password is
		// kept for a third-party login.
		assertEquals("qzone_4242", screen.getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("UUID_QZONE", null));
		assertFalse(screen.getSharedPreferences("login", Context.MODE_PRIVATE).contains("password"));
	}

	@Test
	public void registerANewNameAndEmail() {
		UserSelect select = Robolectric.buildActivity(UserSelect.class, extras).setup().get();
		select.findViewById(R.id.user_select_newUser_button).performClick();
		// The new-user button starts AlterUserNameAndEmail rather than finishing. That intent is
		// reused so the extras reach the next screen.
		Intent next = shadowOf(select).getNextStartedActivity();
		assertEquals(AlterUserNameAndEmail.class.getName(), next.getComponent().getClassName());

		AlterUserNameAndEmail screen = Robolectric.buildActivity(AlterUserNameAndEmail.class, next)
				.setup().get();
		((EditText) screen.findViewById(R.id.alter_username_text)).setText("erin");
		((EditText) screen.findViewById(R.id.alter_email_text)).setText("erin@example.com");
		screen.findViewById(R.id.alter_name_define).performClick();
		waitUntilFinishing(screen);
		assertTrue(StaticString.isLogin);
		assertEquals("erin", StaticString.user_name);
		State.User erin = server.state.users.get("erin");
		assertTrue(erin.identities.containsKey("qzone_4242"));
		// The flag modifyKeyF is expected to be "N" after registering through this screen.
		assertEquals("N", screen.getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("modifyKeyF", null));
	}

	@Test
	public void takenNameIsRefused() {
		// Built directly with the sign-in extras, skipping UserSelect, because only the refusal
		// matters here.
		AlterUserNameAndEmail screen = Robolectric.buildActivity(AlterUserNameAndEmail.class,
				extras).setup().get();
		((EditText) screen.findViewById(R.id.alter_username_text)).setText("Alice");
		((EditText) screen.findViewById(R.id.alter_email_text)).setText("erin@example.com");
		screen.findViewById(R.id.alter_name_define).performClick();
		// The refusal arrives as a toast after the server answers, so the test polls for it
		// instead of reading it once.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "用户名已存在！".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		assertFalse(StaticString.isLogin);
	}

	@Test
	public void nameOnlyScreenStartsAndAsksForAName() {
		AlterUserName screen = Robolectric.buildActivity(AlterUserName.class, extras).setup().get();
		// With the name field left empty, the toast is read at once, with no wait. The empty check
		// must therefore happen on the click itself, before any request.
		screen.findViewById(R.id.alter_name_define).performClick();
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
	}
}

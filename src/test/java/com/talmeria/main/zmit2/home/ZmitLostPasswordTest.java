/*
 * Walks the older e-mail password recovery: ZmitLostPassword takes a user name and address, the
 * server's account area mails a code, and ZmitLostPasswordNext takes that code and ends with a
 * dialog and a mail carrying the new password. The second screen is built from the intent the
 * first one started, so the extras pass through as they would in the app. tearDown resets the
 * static login fields in StaticString so later tests start as a guest.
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
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.AccountArea;
import com.talmeria.server.StandInServer;

/** The older password recovery by e-mail (the "forgot" link of Login). */
@RunWith(RobolectricTestRunner.class)
public class ZmitLostPasswordTest {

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

	private String lastMailTo(String address) {
		// Returns the newest message the account area recorded for the address.
		return ((AccountArea) server.state.areas.get("account")).lastMessageTo(address);
	}

	@Test
	public void codeFromTheMailThenTheNewPasswordIsMailed() {
		final ZmitLostPassword first = Robolectric.buildActivity(ZmitLostPassword.class).setup().get();
		((EditText) first.findViewById(R.id.mit_lostpsd_username)).setText("bob");
		((EditText) first.findViewById(R.id.mit_lostpsd_useremail)).setText("bob@example.com");
		first.findViewById(R.id.mit_lostpsd_next).performClick();
		// The first screen finishes only after the server accepts the name and address, so its
		// started intent is read after that.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return first.isFinishing();
			}
		}, 10000));
		Intent intent = shadowOf(first).getNextStartedActivity();
		assertEquals("bob", intent.getStringExtra("userName"));
		assertEquals("bob@example.com", intent.getStringExtra("emailAddress"));

		ZmitLostPasswordNext next = Robolectric.buildActivity(ZmitLostPasswordNext.class, intent)
				.setup().get();
		String mail = lastMailTo("bob@example.com");
		((EditText) next.findViewById(R.id.mit_lostpsd_code)).setText(mail.substring(mail.length() - 10));
		next.findViewById(R.id.mit_lostpsd_submit).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Polls until a showing dialog has a message, since the server's answer arrives
				// after the click returns.
				return dialog != null && dialog.isShowing()
						&& !TextUtils.isEmpty(shadowOf(dialog).getMessage());
			}
		}, 10000));
		assertEquals("新密码已发送到您的注册邮箱，请注意查收",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The mail must quote the password the server now stores for bob, which shows the reset
		// actually changed it.
		assertEquals("您的新密码是 " + server.state.users.get("bob").password, lastMailTo("bob@example.com"));
	}
}

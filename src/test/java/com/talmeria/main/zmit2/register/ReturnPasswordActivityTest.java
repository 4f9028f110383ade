/*
 * Walks both password recovery paths under Robolectric against the server from Backend.start. Each
 * test starts from a freshly built chooser screen and moves on through Intents. Codes and mailed
 * passwords are read back from the server's account area, and results are checked on the server's
 * stored users as well as on dialogs and toasts. A helper polls for the latest alert dialog,
 * because answers arrive from background requests.
 */
package com.talmeria.main.zmit2.register;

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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.AppApplication;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.AccountArea;
import com.talmeria.server.StandInServer;
import com.talmeria.server.State;

/** A forgotten password, recovered by phone code or by e-mail, from the login's "forgot" link. */
@RunWith(RobolectricTestRunner.class)
public class ReturnPasswordActivityTest {

	private StandInServer server;
	private ReturnPasswordActivity chooser;

	@Before
	public void setUp() {
		server = Backend.start();
		AppApplication.activityList.clear();
		// The phone screen keeps its number in a static, which is reset here so one test's number
		// does not carry into the next.
		ReturnPhoneActivity.phone = "";
		chooser = Robolectric.buildActivity(ReturnPasswordActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		// the next tests start as a guest
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.appData.clear();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private String lastMessageTo(String address) {
		return ((AccountArea) server.state.areas.get("account")).lastMessageTo(address);
	}

	/**
	 * Waits up to ten seconds for a showing alert dialog with a message, but ignores the result of
	 * the wait. On timeout it still reads the latest dialog, and String.valueOf turns a null
	 * message into "null", so the assertion that follows fails with a readable mismatch.
	 */
	private static String dialogMessage() {
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing()
						&& !TextUtils.isEmpty(shadowOf(dialog).getMessage());
			}
		}, 10000);
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Consumes the next started Intent, checks it targets the expected class, and builds that
	 * activity from it. A second call on the same screen would see the following Intent, not this
	 * one.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void byPhoneCodeThenANewPassword() {
		chooser.findViewById(R.id.return_phonenumber).performClick();
		final ReturnPhoneActivity phone = next(chooser, ReturnPhoneActivity.class);
		type(phone, R.id.username, "13800000001");
		phone.findViewById(R.id.return_phone_fire).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return lastMessageTo("13800000001") != null;
			}
		}, 10000));
		// Strips every non-digit from the SMS, leaving the code's digits as the input.
		type(phone, R.id.password, lastMessageTo("13800000001").replaceAll("\\D", ""));
		// the screen takes the code once the server's answer is in: till then 提交 says it is wrong
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				phone.findViewById(R.id.return_phone_submit).performClick();
				// peekNextStartedActivity does not consume the Intent, so next() can still read
				// it. Clicking inside the loop retries submit until the screen accepts the code.
				return shadowOf(phone).peekNextStartedActivity() != null;
			}
		}, 10000));
		NewPasswordActivity newPassword = next(phone, NewPasswordActivity.class);
		type(newPassword, R.id.zmit_id_change_password_new, "alice-new1");
		type(newPassword, R.id.zmit_id_change_password_new_again, "alice-new1");
		newPassword.findViewById(R.id.mit_id_title_change_right).performClick();
		assertEquals("密码修改成功，请使用新密码登录", dialogMessage());
		assertEquals("alice-new1", server.state.users.get("alice").password);
	}

	@Test
	public void unknownPhoneIsRefused() {
		chooser.findViewById(R.id.return_phonenumber).performClick();
		ReturnPhoneActivity phone = next(chooser, ReturnPhoneActivity.class);
		type(phone, R.id.username, "13900000999");
		phone.findViewById(R.id.return_phone_fire).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "该手机号未注册".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
	}

	@Test
	public void byEmailCodeThenAMailedPassword() {
		chooser.findViewById(R.id.return_email).performClick();
		final ReturnEmailActivity email = next(chooser, ReturnEmailActivity.class);
		type(email, R.id.username, "alice");
		// The address is typed in mixed case, but the mail is read back under the lower-case
		// address. The test therefore expects the address to match whatever its case.
		type(email, R.id.password, "Alice@Example.com");
		email.findViewById(R.id.return_email_submit).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return shadowOf(email).peekNextStartedActivity() != null;
			}
		}, 10000));
		ReturnEmailNextActivity code = next(email, ReturnEmailNextActivity.class);
		String mail = lastMessageTo("alice@example.com");
		// The code is taken as the last ten characters of the mailed message.
		type(code, R.id.username, mail.substring(mail.length() - 10));
		code.findViewById(R.id.return_email_submit).performClick();
		assertEquals("密码已经发送到您的注册邮箱，请注意查收", dialogMessage());
		State.User alice = server.state.users.get("alice");
		// The mailed text must carry exactly the password now stored, and the check below shows it
		// replaced the old one.
		assertEquals("您的新密码是 " + alice.password, lastMessageTo("alice@example.com"));
		assertTrue(!"alice123".equals(alice.password));
	}

	@Test
	public void emailNotOfThatUserIsRefused() {
		chooser.findViewById(R.id.return_email).performClick();
		ReturnEmailActivity email = next(chooser, ReturnEmailActivity.class);
		type(email, R.id.username, "alice");
		type(email, R.id.password, "bob@example.com");
		email.findViewById(R.id.return_email_submit).performClick();
		assertEquals("用户名与注册邮箱不匹配", dialogMessage());
	}
}

/*
 * Drives the phone registration screens under Robolectric against the server from Backend.start,
 * then checks both what the server stored and the app's static login state. Setup and teardown
 * reset the static fields the screens share, so each test starts as a guest with nothing logged
 * in. Robolectric only records the Intent a screen starts, so each test reads it and builds the
 * next activity from it to walk from screen to screen. SMS codes are read back from the server's
 * account area, not typed from a known value.
 */
package com.talmeria.main.zmit2.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.AppApplication;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.AccountArea;
import com.talmeria.server.StandInServer;
import com.talmeria.server.State;

/** Registration by phone: number and SMS code, then name, password and e-mail, then logged in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberRegisterAcitvityTest {

	private StandInServer server;

	/**
	 * These statics live on between tests in the same JVM, so they are reset here. The area code
	 * 86 matters because the first test expects the new user to be stored with it.
	 */
	@Before
	public void setUp() {
		server = Backend.start();
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.appData.clear();
		AppApplication.activityList.clear();
		PhoneNumberRegisterAcitvity.phoneNum = "";
		PhoneNumberRegisterAcitvity.area_code = "86";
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

	/**
	 * Replies come from background requests, so the latest toast is polled for up to ten seconds.
	 * The expected text is also the assertion message, so a timeout names the toast that never
	 * came.
	 */
	private static void waitForToast(final String text) {
		assertTrue(text, UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
	}

	/**
	 * Takes the last message the account area holds for this phone and strips every non-digit, so
	 * only the code's digits remain. Any other digit in the message would be kept too.
	 */
	private String smsTo(String phone) {
		String sms = ((AccountArea) server.state.areas.get("account")).lastMessageTo(phone);
		return sms.replaceAll("\\D", "");
	}

	@Test
	public void registerThenLogInWithTheNewAccount() {
		PhoneNumberRegisterAcitvity phoneScreen = Robolectric
				.buildActivity(PhoneNumberRegisterAcitvity.class).setup().get();
		type(phoneScreen, R.id.auth_phoneNumber, "13900000009");
		phoneScreen.findViewById(R.id.auth_get).performClick();
		waitForToast("验证码已发送");
		type(phoneScreen, R.id.auth_input, smsTo("13900000009"));
		phoneScreen.findViewById(R.id.auth_next).performClick();
		// The started screen is read right after the click with no wait, so auth_next must start
		// the settings screen during the click itself.
		Intent next = shadowOf(phoneScreen).getNextStartedActivity();
		assertEquals(UserSettingActivity.class.getName(), next.getComponent().getClassName());

		final UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class,
				next).setup().get();
		type(settings, R.id.name_input, "carol");
		type(settings, R.id.pass_input, "carol123");
		type(settings, R.id.email_input, "carol@example.com");
		settings.findViewById(R.id.submit).performClick();
		// The anonymous condition can only use final locals, so this one-element array carries the
		// Intent out. getNextStartedActivity consumes the Intent, so it has to be kept the first
		// time it shows up.
		final Intent[] done = new Intent[1];
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				done[0] = shadowOf(settings).getNextStartedActivity();
				return done[0] != null;
			}
		}, 10000));
		assertEquals(RegisterSuccessActivity.class.getName(), done[0].getComponent().getClassName());
		State.User carol = server.state.users.get("carol");
		assertEquals("13900000009", carol.phone);
		assertEquals("86", carol.areaCode);
		// the screen logged in with the new account
		assertTrue(StaticString.isLogin);
		assertEquals("carol", StaticString.user_name);
		assertTrue(server.state.signedIn(carol));
		// Logging in after registration must not leave a password entry in the "login"
		// preferences.
		assertFalse(settings.getSharedPreferences("login", Context.MODE_PRIVATE).contains("password"));

		RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class,
				done[0]).setup().get();
		assertEquals("您的用户名：carol",
				((TextView) success.findViewById(R.id.succ_name)).getText().toString());
		// Leaving the success screen has to finish both earlier registration screens, not only
		// itself.
		success.findViewById(R.id.backgoregister).performClick();
		assertTrue(phoneScreen.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void registeredNumberAndWrongCodeAreRefused() {
		PhoneNumberRegisterAcitvity screen = Robolectric
				.buildActivity(PhoneNumberRegisterAcitvity.class).setup().get();
		// A number the server already knows is refused at the code request, before any SMS is
		// recorded.
		type(screen, R.id.auth_phoneNumber, "13800000001");
		screen.findViewById(R.id.auth_get).performClick();
		waitForToast("该手机号已注册，请直接登录");

		type(screen, R.id.auth_phoneNumber, "13900000010");
		screen.findViewById(R.id.auth_get).performClick();
		waitForToast("验证码已发送");
		// A code that matches nothing: the toast is read with no wait, and no screen may start.
		type(screen, R.id.auth_input, "000000");
		screen.findViewById(R.id.auth_next).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void rulesLinkOpensTheTerms() {
		PhoneNumberRegisterAcitvity screen = Robolectric
				.buildActivity(PhoneNumberRegisterAcitvity.class).setup().get();
		screen.findViewById(R.id.rules).performClick();
		Intent rules = shadowOf(screen).getNextStartedActivity();
		assertEquals(RulesActivity.class.getName(), rules.getComponent().getClassName());
		RulesActivity terms = Robolectric.buildActivity(RulesActivity.class, rules).setup().get();
		assertEquals("未名空间用户使用条款",
				((TextView) terms.findViewById(R.id.title_tips)).getText().toString());
	}
}

/*
 * Tests the older Login screen against a server from Backend.start. After a password login, the
 * screen opens JiaYeActivity unless it was started with a postcontent extra. The register and
 * lost-password links lead to the email screens. A WeChat token request that fails must close the
 * loading dialog. As in LoginActivityTest, the static login fields are reset before and after each
 * test. The last test swaps the private httpClient and reads the private mProgressDialog by
 * reflection, so those names must match the fields of Login.
 */
package com.talmeria.main;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.home.ZmitLostPassword;
import com.talmeria.main.zmit2.home.ZmitRegistEmail;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

/** The older login screen: same request, then the user centre unless a prompt opened it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
		StaticString.isLogin = false;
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

	/**
	 * Shared by the two login tests: types the fixed alice account, clicks login, waits up to
	 * 10000 ms for the screen to finish and checks the static login fields.
	 */
	private void logIn(final Login screen) {
		EditText name = (EditText) screen.findViewById(R.id.mit_id_login_username);
		name.setText("alice");
		((EditText) screen.findViewById(R.id.mit_id_login_password)).setText("alice123");
		// the typing left the focus in the box (the screen hides the keyboard from it)
		shadowOf(screen).setCurrentFocus(name);
		screen.findViewById(R.id.mit_id_login_button).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return screen.isFinishing();
			}
		}, 10000));
		assertTrue(StaticString.isLogin);
		assertEquals("alice", StaticString.user_name);
	}

	@Test
	public void loginOpensTheUserCentre() {
		Login screen = Robolectric.buildActivity(Login.class).setup().get();
		logIn(screen);
		assertEquals(JiaYeActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The password is not kept in the "login" preferences here either.
		assertFalse(screen.getSharedPreferences("login", Context.MODE_PRIVATE).contains("password"));
	}

	@Test
	public void loginFromAPromptOnlyCloses() {
		// Started with a postcontent extra, the screen must only finish after login and start
		// nothing.
		Intent prompt = new Intent().putExtra("postcontent", 12345);
		Login screen = Robolectric.buildActivity(Login.class, prompt).setup().get();
		logIn(screen);
		// Null means the screen finished without starting the user centre.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void registerAndForgottenPasswordOpenTheEmailScreens() {
		Login screen = Robolectric.buildActivity(Login.class).setup().get();
		screen.findViewById(R.id.login_regist).performClick();
		assertEquals(ZmitRegistEmail.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.login_miss_pwd).performClick();
		assertEquals(ZmitLostPassword.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Back from WeChat with the network down: the loading dialog closes and the error shows. */
	@Test
	public void aFailedWeChatTokenRequestClosesTheLoadingDialog() {
		// setup() leaves the activity resumed, so pause then resume makes it run onResume once
		// more.
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
		DefaultHttpClient offline = new DefaultHttpClient();
		// every request goes to a local port nobody listens on, so none leaves the machine
		offline.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 1));
		// Replacing the client after setup means the request started by the coming resume uses the
		// offline one.
		ReflectionHelpers.setField(controller.get(), "httpClient", offline);
		// Setting isGetWxCode before the resume is what makes the resume start the token request
		// whose loading dialog is checked below.
		StaticString.isGetWxCode = true;
		controller.pause().resume();
		// Read after the resume because that is when the dialog gets shown.
		final Dialog loading = ReflectionHelpers.getField(controller.get(), "mProgressDialog");
		assertTrue(loading.isShowing());
		// Passes only once the failed request closes the dialog; fails if it is still open after
		// 10000 ms.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !loading.isShowing();
			}
		}, 10000));
		// The error toast comes after the dialog closes, so it is read only once the wait has
		// passed.
		assertEquals("系统错误，请稍后重试！", ShadowToast.getTextOfLatestToast());
	}
}

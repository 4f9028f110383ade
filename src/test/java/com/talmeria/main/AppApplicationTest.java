/*
 * Checks AppApplication.isLogin as a gate on a live SettingActivity. With StaticString.isLogin
 * set, it starts nothing. With the flag cleared, it starts LoginActivity with a postcontent extra
 * of 12345, shows a toast and finishes the calling screen.
 */
package com.talmeria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import com.talmeria.main.zmit2.setting.SettingActivity;
import com.talmeria.model.StaticString;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

	@Test
	public void loginGateSendsAGuestToLoginAndLetsAUserStay() {
		// setup() runs create, start and resume, so the screen can start activities and be
		// finished.
		Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// The gate reads this static flag, so setting it here picks the branch without any server.
		StaticString.isLogin = true;
		AppApplication.isLogin(screen);
		// getNextStartedActivity takes the queued intent off, so null means nothing was started.
		assertNull(shadowOf(screen).getNextStartedActivity());

		StaticString.isLogin = false;
		AppApplication.isLogin(screen);
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(12345, login.getIntExtra("postcontent", 0));
		assertEquals("被T了，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}

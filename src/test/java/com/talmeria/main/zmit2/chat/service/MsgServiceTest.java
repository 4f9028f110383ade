package com.talmeria.main.zmit2.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.talmeria.UiWait;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.chat.ChatHost;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.jiaye.UserCentreScreens;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

/** The chat connection a login starts, and how it ends or comes back. */
@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {

	private ChatHost host;

	@Before
	public void setUp() throws Exception {
		host = ChatHost.start();
		host.friends("bob", "bob12345", "alice");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void aLoginElsewhereSignsThisAppOut() throws Exception {
		shadowOf((TelephonyManager) AppApplication.getApp().getSystemService(
				Context.TELEPHONY_SERVICE)).setDeviceId("this-phone");
		assertTrue(host.login("alice", "alice123"));
		JiaYeActivity home = Robolectric.buildActivity(JiaYeActivity.class).setup().get();
		// alice logs in on another phone: a new session, and her client id takes the broker session over
		ChatHost.post(null, "{\"reqType\":\"0601\",\"username\":\"alice\",\"password\":"
				+ "\"alice123\",\"device_id\":\"other-phone\",\"kickmulti\":\"yes\"}");
		host.phone("alice");
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowToast.showedToast("被T了，请重新登录");
			}
		}, 15000));
		assertEquals("", StaticString.user_name);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// logging in again here offers to log the other phone out
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("alice123");
		login.findViewById(R.id.login).performClick();
		UserCentreScreens.answer("该帐号已在其他设备登录，是否强制登录？");
		UserCentreScreens.waitFinished(login);
		assertTrue(StaticString.isLogin);
	}

	@Test
	public void aLostConnectionWithTheSessionStillValidReconnects() throws Exception {
		assertTrue(host.login("alice", "alice123"));
		// the service tells the screens twice: when the connection is lost, then once it has
		// connected and subscribed again
		final int[] refreshes = new int[1];
		AppApplication.getApp().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				refreshes[0]++;
			}
		}, new IntentFilter("com.talmeria.zmit2.refresh"));
		// the broker drops the app's connection while alice's session is still hers (is_kick 0)
		host.chat.disconnect("alice");
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return refreshes[0] >= 2 && AppApplication.getApp().isMqttConnect()
						&& host.chat.connected("alice");
			}
		}, 15000));
		assertTrue(StaticString.isLogin);
	}
}

/*
 * Covers older screens and app-wide services. These are the Preferences list leading to ContactUs,
 * push notifications from a PushReceiver broadcast and the switch that stops them, and
 * CrashHandler writing a report under the files directory. It also covers the position picked up
 * after AppStart being sent with a feedback post, and ForumIndex's top-bar login button. The tests
 * share static StaticString fields, which tearDown returns to a guest with isSendMessage true and
 * a zero position. The crash test restores the default handler and CrashHandler in its own finally
 * block.
 */
package com.talmeria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.service.PushReceiver;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.forum.ForumIndex;
import com.talmeria.jiaye.JiayeIndex;
import com.talmeria.main.zmit2.setting.AboutUsPostingActivity;
import com.talmeria.main.zmit2.setting.SettingActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.SettingsArea;
import com.talmeria.server.StandInServer;

/** The old preferences, push, the crash log, the place sent with a post and the old top bar. */
@RunWith(RobolectricTestRunner.class)
public class OthersTest {

	private StandInServer server;
	private Application app;

	@Before
	public void setUp() {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.appData.clear();
		StaticString.isSendMessage = true;
		StaticString.lat = 0;
		StaticString.lng = 0;
	}

	/** The old preferences list; 联系我们 opens the contact page. */
	@Test
	public void preferencesOpenTheContactPage() {
		Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
		ListView list = prefs.getListView();
		ListAdapter items = list.getAdapter();
		// The scan runs over every item, so if the key appeared twice the last match would be
		// clicked.
		int contact = -1;
		for (int i = 0; i < items.getCount(); i++) {
			if ("contract_us".equals(((Preference) items.getItem(i)).getKey())) {
				contact = i;
			}
		}
		// Checking the third item's title pins the order in which the preferences are listed.
		assertEquals("字体大小", String.valueOf(((Preference) items.getItem(2)).getTitle()));
		// The row's view is built with getView and passed in, as a real tap would supply one.
		list.performItemClick(items.getView(contact, null, list), contact, contact);
		Intent next = shadowOf(prefs).getNextStartedActivity();
		assertEquals(ContactUs.class.getName(), next.getComponent().getClassName());

		ContactUs contactUs = Robolectric.buildActivity(ContactUs.class, next).setup().get();
		assertEquals("联系我们", ((TextView) contactUs.findViewById(R.id.titleContent)).getText()
				.toString());
		contactUs.findViewById(R.id.forum_space).performClick();
		assertEquals(ForumIndex.class.getName(), shadowOf(contactUs).getNextStartedActivity()
				.getComponent().getClassName());
		contactUs.findViewById(R.id.btnBack).performClick();
		assertTrue(contactUs.isFinishing());
	}

	/**
	 * Sends the broadcast action PushReceiver handles, limited to this package and category, with
	 * the title and alert extras.
	 */
	private void push(String title, String text) {
		app.sendBroadcast(new Intent(PushReceiver.ACTION_NOTIFICATION).addCategory(app.getPackageName())
				.setPackage(app.getPackageName())
				.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title)
				.putExtra("cn.jpush.android.ALERT", text));
		// Idling the main looper runs the receiver before the caller checks the notifications.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A push shows as the app set it up, until 接收推送消息 is switched off. */
	@Test
	public void pushShowsUntilItIsSwitchedOff() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push("站务通知", "今晚系统维护");
		// The first push must yield exactly one notification.
		assertEquals(1, shadowOf(nm).size());
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.drawable.app_logo_notification, shown.getSmallIcon().getResId());
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
				| Notification.DEFAULT_LIGHTS, shown.defaults);
		assertEquals("今晚系统维护", shown.extras.getString(Notification.EXTRA_TEXT));

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Per the test's own description, the switch turns receiving off, so the second push must
		// leave the count at 1.
		settings.findViewById(R.id.slipBtn_send_msg).performClick();
		push("站务通知", "再次维护");
		assertEquals(1, shadowOf(nm).size());
	}

	/** An uncaught exception is written to files/crash, then handed on. */
	@Test
	public void crashIsWrittenDownAndHandedOn() throws Exception {
		// A one-element array lets the anonymous handler pass the exception back to the test
		// thread.
		final Throwable[] handed = new Throwable[1];
		// Installed before init, so the init call below sees this recorder as the default handler
		// that the test expects the exception to be handed on to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handed[0] = e;
			}
		});
		try {
			CrashHandler.getInstance().init(app);
			Thread worker = new Thread(new Runnable() {
				public void run() {
					throw new IllegalStateException("测试崩溃");
				}
			});
			worker.start();
			// join returns after the worker dies, by which point the uncaught handler has run and
			// handed[0] is set.
			worker.join();
			assertEquals("测试崩溃", handed[0].getMessage());
			File[] reports = new File(app.getFilesDir(), CrashHandler.CRASH_DIR).listFiles();
			// Exactly one report is expected, so the crash directory must hold no report from
			// earlier runs.
			assertEquals(1, reports.length);
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// file at once.
			Scanner in = new Scanner(reports[0], "UTF-8").useDelimiter("\\A");
			String report = in.next();
			in.close();
			assertTrue(report.contains("java.lang.IllegalStateException: 测试崩溃"));
			assertTrue(report.contains("versionName=1.0"));
		} finally {
			// as after a start of the app
			Thread.setDefaultUncaughtExceptionHandler(null);
			// Runs init again after clearing the default, so CrashHandler no longer passes
			// exceptions on to the recorder above.
			CrashHandler.getInstance().init(app);
		}
	}

	/** The place found at the start goes with a post (here a feedback). */
	@Test
	public void locationFoundAtTheStartGoesWithAPost() {
		// Both location permissions are granted before AppStart is built so it can ask for
		// location updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Robolectric.buildActivity(AppStart.class).setup();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(43.65);
		here.setLongitude(-79.38);
		here.setAccuracy(30);
		here.setTime(System.currentTimeMillis());
		// The time and elapsed-realtime values are set along with the position, so the simulated
		// fix carries a full set of fields.
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(here);
		// Exact equality works because the same double literal is set and compared.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return StaticString.lat == 43.65;
			}
		}, 5000));

		// Posting is done as a signed-in user.
		Backend.signIn("alice", "alice123");
		AboutUsPostingActivity post = Robolectric.buildActivity(AboutUsPostingActivity.class,
				new Intent(app, AboutUsPostingActivity.class).putExtra("boardId", "1")).setup().get();
		((EditText) post.findViewById(R.id.et_title)).setText("定位");
		((EditText) post.findViewById(R.id.et_content)).setText("从多伦多发出的反馈。");
		post.findViewById(R.id.btn_post).performClick();
		// The feedback list is read from the server's state, so the wait sees what actually
		// arrived.
		final SettingsArea settings = (SettingsArea) server.state.areas.get("settings");
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return settings.feedback.size() == 1;
			}
		}, 10000));
		// The position found at start travels with the post, along with the client type.
		assertEquals(43.65, settings.feedback.get(0).lat, 1e-9);
		assertEquals(-79.38, settings.feedback.get(0).lng, 1e-9);
		assertEquals("android", settings.feedback.get(0).clientType);
	}

	/** The old top bar's login button: a guest logs in, a user goes to his page. */
	@Test
	public void oldTopBarLoginButton() {
		ForumIndex forum = Robolectric.buildActivity(ForumIndex.class).setup().get();
		// As a guest the button opens LoginActivity; after Backend.signIn the same button must
		// open JiayeIndex instead.
		forum.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(forum).getNextStartedActivity()
				.getComponent().getClassName());
		Backend.signIn("alice", "alice123");
		forum.findViewById(R.id.login).performClick();
		Intent page = shadowOf(forum).getNextStartedActivity();
		assertNotNull(page);
		assertEquals(JiayeIndex.class.getName(), page.getComponent().getClassName());
	}
}

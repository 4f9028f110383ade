/*
 * Runs the offline download from the user centre screen and checks what it leaves in the app's
 * article database. Robolectric only records the service start, so each test builds the service
 * from the recorded Intent and calls startCommand itself. Completion is seen through the
 * "isOfflineDownload" flag in the "login" preferences turning false. Cancelling is seen through
 * the threads the start command began ending. Stored rows are counted with SQL through the
 * application's database helper.
 */
package com.talmeria.main.zmit2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.mainChina.R;
import com.talmeria.server.ForumArea;
import com.talmeria.server.StandInServer;

/** Offline download of the forum and news lists, from the user centre's 离线下载. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadServiceTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads the single value of a count query from the first row and first column. The cursor is
	 * closed in finally, so it is released even when reading throws.
	 */
	private static int count(String sql, String... args) {
		Cursor c = AppApplication.getApp().getDBUtil().selectArticle(sql, args);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	@Test
	public void downloadStoresTheListsAndTheirArticlesThenEnds() {
		JiaYeActivity me = Robolectric.buildActivity(JiaYeActivity.class).setup().get();
		me.findViewById(R.id.offline_download).performClick();
		final TextView label = (TextView) me.findViewById(R.id.offline_download_text);
		assertEquals("取消离线下载", label.getText().toString());
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(OfflineDownloadService.class.getName(), start.getComponent().getClassName());
		// Start flags 0 and start id 1, the values the first start of a service would pass.
		Robolectric.buildService(OfflineDownloadService.class, start).create().startCommand(0, 1);

		final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications may come and go between polls, so seeing one at any poll is kept with |=.
		// A missing flag reads as true, meaning still running, and the wait allows up to sixty
		// seconds.
		final boolean[] progressShown = new boolean[1];
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				progressShown[0] |= shadowOf(nm).getNotification(0) != null;
				return !sp.getBoolean("isOfflineDownload", true);
			}
		}, 60000));
		assertTrue(progressShown[0]);
		assertEquals("离线下载已完成", ShadowToast.getTextOfLatestToast());
		assertEquals("离线下载", label.getText().toString());
		// Once done, no notification from the download may remain.
		assertEquals(0, shadowOf(nm).size());

		// the hot topics (1201) and a news channel (2101) are kept as lists
		ForumArea forum = (ForumArea) server.state.areas.get("forum");
		assertTrue(count("select count(*) from article_list where req_type = ?", "1201") > 0);
		assertTrue(count("select count(*) from article_list where req_type = ?", "2101") > 0);
		// a hot thread's posts are kept for reading offline
		Cursor c = AppApplication.getApp().getDBUtil().selectArticle(
				"select group_id from article_list where req_type = ? order by order_id", new String[] { "1201" });
		c.moveToFirst();
		String groupId = c.getString(0);
		c.close();
		assertEquals(forum.thread(Integer.parseInt(groupId)).size(),
				count("select count(*) from article_content where group_id = ?", groupId));
	}

	/**
	 * 取消离线下载 while it runs: the download stops (its thread ends before the last list), its
	 * notification goes, the label returns.
	 */
	@Test
	public void cancelStopsTheDownload() {
		// Clears every list row first, so the zero count at the end reflects only this run.
		AppApplication.getApp().getDBUtil().deleteArticle("article_list", null, null);
		JiaYeActivity me = Robolectric.buildActivity(JiaYeActivity.class).setup().get();
		me.findViewById(R.id.offline_download).performClick();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Threads alive before the start command. The set difference taken right after it is the
		// thread it began.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.buildService(OfflineDownloadService.class, start).create().startCommand(0, 1);
		// the thread the start command began: the download
		final Set<Thread> download = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		download.removeAll(before);
		// A second click while running cancels: the label reverts and a service stop is recorded.
		me.findViewById(R.id.offline_download).performClick();
		TextView label = (TextView) me.findViewById(R.id.offline_download_text);
		assertEquals("离线下载", label.getText().toString());
		assertEquals(OfflineDownloadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent()
						.getClassName());
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to twenty seconds until every new thread has ended and the notification manager
		// holds nothing.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				for (Thread t : download) {
					if (t.isAlive()) {
						return false;
					}
				}
				return shadowOf(nm).size() == 0;
			}
		}, 20000));
		assertTrue(count("select count(*) from article_list where req_type = ?", "2700") == 0);
	}
}

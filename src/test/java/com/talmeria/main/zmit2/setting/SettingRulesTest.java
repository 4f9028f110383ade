/*
 * Covers the refusals and failure paths of the settings jobs: feedback validation, an ended
 * session, a missing server, and how the image switch reacts to drags. It runs against the server
 * started before each test and reuses SettingJobsTest's reset, openSettings and next, so the
 * static switches are shared and cleared the same way. Feedback is sent through
 * AboutUsPostingActivity opened directly, and the switch is driven by hand-built touch events.
 */
package com.talmeria.main.zmit2.setting;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.LoginActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.SettingsArea;
import com.talmeria.server.StandInServer;

/** The rules and error paths of the settings jobs. */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
		// The same static reset as SettingJobsTest, so both classes leave the switches and login
		// at their defaults.
		SettingJobsTest.reset();
	}

	private AboutUsPostingActivity feedback(String title, String text) {
		// Opens the posting screen as the settings screen does, with boardId "1" as a string,
		// without going through the settings row.
		AboutUsPostingActivity post = Robolectric.buildActivity(AboutUsPostingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AboutUsPostingActivity.class)
						.putExtra("boardId", "1")).setup().get();
		((EditText) post.findViewById(R.id.et_title)).setText(title);
		((EditText) post.findViewById(R.id.et_content)).setText(text);
		return post;
	}

	/**
	 * Polls up to 10000 ms until the latest toast equals text exactly, and returns whether it did,
	 * so the caller can assert on it.
	 */
	private static boolean toast(final String text) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
	}

	/** Feedback needs a text and a title; leaving with text typed asks first. */
	@Test
	public void feedbackIsCheckedBeforeItIsSent() {
		Backend.signIn("alice", "alice123");
		AboutUsPostingActivity post = feedback("标题", "");
		post.findViewById(R.id.btn_post).performClick();
		// The check runs on the click itself, so the toast is already there with no waiting. The
		// empty content is reported even though a title is set.
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.et_title)).setText("");
		((EditText) post.findViewById(R.id.et_content)).setText("内容");
		post.findViewById(R.id.btn_post).performClick();
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		// Neither rejected attempt reached the server: no feedback record is stored.
		assertEquals(0, ((SettingsArea) server.state.areas.get("settings")).feedback.size());

		post.findViewById(R.id.btn_cancel).performClick();
		assertEquals("确定放弃当前输入吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage().toString());
		// The question is shown but left unanswered, so the screen stays open.
		assertFalse(post.isFinishing());
	}

	/** A session the server no longer knows sends the user to the login. */
	@Test
	public void feedbackWithAnEndedSessionAsksForTheLogin() {
		Backend.signIn("alice", "alice123");
		// The server forgets the session while the app still holds it, so the post below is
		// refused and the app must send the user to log in.
		server.state.signOut(server.state.users.get("alice"));
		AboutUsPostingActivity post = feedback("过期", "会话已过期。");
		post.findViewById(R.id.btn_post).performClick();
		Intent login = SettingJobsTest.next(post);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	/** With no answer from the server the list says so and stops loading. */
	@Test
	public void recommendedAppsWithoutTheServer() {
		server.stop();
		Robolectric.buildActivity(SettingRecommendApp.class).setup();
		// The expected text, trailing comma included, must match the latest toast exactly.
		assertTrue(toast("获取数据失败,"));
	}

	/** A switch dragged across flips; one dragged and let go on its own side stays. */
	@Test
	public void switchFollowsWhereItIsLetGo() {
		SettingActivity s = SettingJobsTest.openSettings();
		View noImage = s.findViewById(R.id.slipBtn_no_image);
		// Before layout the width can be 0, so the measured width is used as a fallback.
		int w = noImage.getWidth() > 0 ? noImage.getWidth() : noImage.getMeasuredWidth();
		// Worked with w = 100: a drag from 2 to 98 turns the switch on; from 98 to 52, past the
		// middle, it stays on; from 98 to 1 it turns off.
		drag(noImage, 2, w - 2);
		assertTrue(StaticString.isNoImage);
		drag(noImage, w - 2, w / 2 + 2);
		assertTrue(StaticString.isNoImage);
		drag(noImage, w - 2, 1);
		assertFalse(StaticString.isNoImage);
	}

	/**
	 * Sends down, a move to the midpoint, a move to the end, then up, 20 ms apart with y fixed at
	 * 5. The intermediate moves give the switch a path to follow.
	 */
	private static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, to, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, 5, 0));
	}
}

/*
 * Drives the settings screen and the screens it leads to through Robolectric, against the server
 * that Backend.start() brings up before each test and tearDown stops. Each test opens
 * SettingActivity or a screen it starts, acts on views by id, and checks the outcome in the
 * "login" SharedPreferences, the static StaticString flags, started intents, toasts, dialogs and
 * the forum and settings areas of the server state. Switches and login state live in static
 * fields, so reset() runs after every test here and is reused by SettingRulesTest. Work that
 * finishes off the main thread is polled with UiWait through await, next and inline conditions,
 * each with a 10-second limit.
 */
package com.talmeria.main.zmit2.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ForumArea;
import com.talmeria.server.SettingsArea;
import com.talmeria.server.StandInServer;
import com.talmeria.util.SystemUtil;

/** The settings jobs from the SETTING home tab (SettingActivity), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	/**
	 * The server of the current test; its state.areas map supplies the forum and settings areas
	 * that the assertions read back.
	 */
	private StandInServer server;
	private ForumArea forum;
	private SettingsArea settings;

	@Before
	public void setUp() {
		server = Backend.start();
		// Both areas are looked up by key and cast. A missing key gives null, and the first field
		// access in a test then throws NullPointerException.
		forum = (ForumArea) server.state.areas.get("forum");
		settings = (SettingsArea) server.state.areas.get("settings");
	}

	@After
	public void tearDown() {
		// The server is stopped before the statics are cleared. Together these steps let the next
		// test, in this class or in SettingRulesTest, start signed out with the default switches.
		server.stop();
		reset();
	}

	/** The switches and the login are static: the next tests start from the defaults. */
	static void reset() {
		// isSendMessage, chat_sound, chat_vibrate and showTextTitle go back to true; the login,
		// feedback and no-image flags go back to false, and the user name and appData are emptied.
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.appData.clear();
		StaticString.isFanKui = false;
		StaticString.isNoImage = false;
		StaticString.isSendMessage = true;
		StaticString.chat_sound = true;
		StaticString.chat_vibrate = true;
		StaticString.showTextTitle = true;
	}

	/** The SETTING tab as the home screen shows it (its intent carries no extras). */
	static SettingActivity openSettings() {
		// setup() runs the whole start-up sequence up to a visible window. Without it the views
		// would not be attached, and isShown() in find would fail for every view.
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE. The switch test reads the kept values from this same
		// "login" file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
	}

	/** The shown TextView under view whose text starts with prefix, or null. */
	static TextView find(View view, String prefix) {
		// isShown() also requires every ancestor to be visible, so text inside a hidden row never
		// matches. byDefaultTheReaderHidesTheHeaderLines relies on this when it expects null.
		if (view instanceof TextView && view.isShown()
				&& ((TextView) view).getText().toString().startsWith(prefix)) {
			return (TextView) view;
		}
		// The search is depth-first in child order, so when two shown TextViews start with the
		// prefix, the one in the earlier child is returned.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
				if (found != null) {
					return found;
				}
			}
		}
		// Reached when the view is neither a matching TextView nor a group holding one.
		return null;
	}

	/**
	 * The result of UiWait.until is ignored. After the 10000 ms limit the final search below
	 * simply returns null, and the caller's assertNotNull, or a NullPointerException, reports the
	 * failure.
	 */
	static TextView await(final Activity a, final String prefix) {
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return find(a.getWindow().getDecorView(), prefix) != null;
			}
		}, 10000);
		// The tree is searched again rather than reusing the match from the condition, because the
		// condition cannot hand a value out.
		return find(a.getWindow().getDecorView(), prefix);
	}

	/**
	 * getNextStartedActivity removes the intent it returns from the shadow's queue. Each call
	 * therefore yields the next started screen, and once the limit passes with nothing started,
	 * null comes back.
	 */
	static Intent next(final Activity a) {
		// A one-element array lets the anonymous condition store the intent, since captured locals
		// must be final.
		final Intent[] next = new Intent[1];
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		}, 10000);
		return next[0];
	}

	/** A finger tap on a view: the size buttons act on the touch itself. */
	static void tap(View v) {
		// Both events share the down time t and the point (5, 5), with the up event 50 ms later.
		// The gesture has no movement, so it reads as a tap, where performClick would skip the
		// touch listener.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The extras a thread row of the forum lists passes to the reader. */
	Intent thread(String title) {
		// Only a post whose id equals its groupId matches, so other posts of the same group with
		// the same title are skipped and the reader opens the group at that post.
		for (ForumArea.Post post : forum.posts) {
			if (post.title.equals(title) && post.id == post.groupId) {
				ForumArea.Board board = forum.board(post.boardId);
				// The ids travel as strings while flag is the int 1. articleId and groupId both
				// carry the post id.
				return new Intent(RuntimeEnvironment.getApplication(), PostContentActivity.class)
						.putExtra("boardId", String.valueOf(board.id))
						.putExtra("groupId", String.valueOf(post.id))
						.putExtra("articleId", String.valueOf(post.id))
						.putExtra("boardName", board.cname).putExtra("boardNameEn", board.name)
						.putExtra("title", post.title).putExtra("flag", 1);
			}
		}
		// When no post matches, the test fails with the title in the message instead of running
		// the reader with no extras.
		throw new AssertionError("no thread " + title);
	}

	/** Each switch flips, is kept, and the thread reader then obeys header lines and size. */
	@Test
	public void switchesAreKeptAndTheReaderObeysThem() {
		SettingActivity s = openSettings();
		// Before any touch, the first size button reads "小".
		assertEquals("小", ((TextView) s.findViewById(R.id.setting_button1)).getText().toString());
		// Each performClick flips its switch once away from the default that reset() set.
		s.findViewById(R.id.slipBtn).performClick();
		s.findViewById(R.id.slipBtn_send_msg).performClick();
		s.findViewById(R.id.slipbtn_sound).performClick();
		s.findViewById(R.id.slipBtn_vibrate).performClick();
		s.findViewById(R.id.slipBtn_no_image).performClick();
		// After this tap on the third size button, the stored textSize is 19, as asserted below.
		tap(s.findViewById(R.id.setting_button3));

		SharedPreferences sp = prefs();
		// Each default passed to getBoolean is the opposite of the expected value, so a key that
		// was never written fails the assertion instead of passing by chance.
		assertTrue(sp.getBoolean("isShow", false));
		assertFalse(sp.getBoolean("isSendMessage", true));
		// Turning off message sending also stops JPush for this context.
		assertTrue(JPushInterface.isPushStopped(s));
		assertFalse(sp.getBoolean("chat_sound", true));
		assertFalse(sp.getBoolean("chat_vibrate", true));
		assertTrue(sp.getBoolean("isNoImage", false));
		assertTrue(StaticString.isNoImage);
		// A delta of 0 demands the exact float 19.
		assertEquals(19f, sp.getFloat("textSize", 0), 0);

		// a new settings screen shows them as kept
		reset();
		SettingActivity again = openSettings();
		assertTrue(StaticString.showTextTitle);
		assertFalse(StaticString.isSendMessage);
		assertFalse(StaticString.chat_sound);
		assertTrue(StaticString.isNoImage);
		// A second click turns message sending back on, and push is expected to resume with it.
		again.findViewById(R.id.slipBtn_send_msg).performClick();
		assertFalse(JPushInterface.isPushStopped(again));

		// the reader shows the raw article (header lines) in the large size
		PostContentActivity read = Robolectric.buildActivity(PostContentActivity.class,
				thread("海外华人的中秋节怎么过")).setup().get();
		TextView header = await(read, "发信人: ");
		assertNotNull(header);
		// getTextSize() is in pixels, so the stored 19 is converted from sp with the app's display
		// metrics before comparing, to within 0.01.
		assertEquals(sp(19f), header.getTextSize(), 0.01f);
	}

	/** By default the reader hides the header lines. */
	@Test
	public void byDefaultTheReaderHidesTheHeaderLines() {
		PostContentActivity read = Robolectric.buildActivity(PostContentActivity.class,
				thread("海外华人的中秋节怎么过")).setup().get();
		assertNotNull(await(read, "今年大家怎么过节"));
		// Text that is present but hidden also counts as absent, because find skips views that are
		// not shown.
		assertEquals(null, find(read.getWindow().getDecorView(), "发信人: "));
	}

	/** The cache size shows; 清除缓存, confirmed, empties it. */
	@Test
	public void clearTheImageCache() throws Exception {
		// The 2048-byte file is written before the settings screen opens, so the size label
		// computed at start-up counts it: 2048 / 1024 = 2, shown as "2.00K".
		File dir = new File(SystemUtil.getImgThumbnailDirExceptChat());
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"));
		out.write(new byte[2048]);
		out.close();
		SettingActivity s = openSettings();
		final TextView size = (TextView) s.findViewById(R.id.setting_clear_size);
		assertEquals("2.00K", size.getText().toString());

		s.findViewById(R.id.setting_clear_catch).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清理当前缓存吗？", shadowOf(ask).getTitle().toString());
		// The negative button is the one that confirms clearing in this dialog.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Clearing completes off the main thread, so the test polls until the label reads "0K"
		// before checking the directory.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "0K".equals(size.getText().toString());
			}
		}, 10000));
		assertEquals(0, dir.listFiles().length);
	}

	/** The progress dialog shows while the cache is cleared, and goes when it is done. */
	@Test
	public void clearingTheCacheShowsProgress() {
		SettingActivity s = openSettings();
		s.findViewById(R.id.setting_clear_catch).performClick();
		// idle() runs the queued main-looper tasks, so the confirmation dialog exists before its
		// button is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// runOneTask() runs a single queued task. This catches the progress dialog while it is
		// still showing, before later tasks can dismiss it.
		shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !progress.isShowing();
			}
		}, 10000));
	}

	/** 推荐应用 lists the seeded apps but this one; a row opens its download link. */
	@Test
	public void recommendedApps() {
		SettingActivity s = openSettings();
		s.findViewById(R.id.setting_recommend_app).performClick();
		// next() takes this intent off the queue, so the later getNextStartedActivity on the apps
		// screen sees only what that screen starts.
		Intent started = next(s);
		assertEquals(SettingRecommendApp.class.getName(), started.getComponent().getClassName());
		final SettingRecommendApp apps = Robolectric.buildActivity(SettingRecommendApp.class, started)
				.setup().get();
		final ListView list = (ListView) apps.findViewById(R.id.setting_recommend_app_listview);
		// The adapter is set and filled asynchronously, so the test waits for a non-empty count
		// before asserting the exact number.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}, 10000));
		// Header and footer rows are part of the adapter count. For example, a count of 6 with one
		// header and one footer leaves the 4 app rows expected here.
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount());
		TextView row = await(apps, "移民助手");
		assertNotNull(await(apps, "签证进度查询"));
		assertEquals(null, find(apps.getWindow().getDecorView(), "示例社区"));
		((View) row.getParent().getParent()).performClick();
		// The intent is read directly without polling, because the click starts the store page
		// synchronously.
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("market://details?id=com.example.immigration", open.getDataString());
	}

	/** The paged screen lists the same apps from the "url" key. */
	@Test
	public void pagedRecommendedApps() {
		// Built with no intent; this screen loads its list without extras.
		ZmitSettingRecommendApp apps = Robolectric.buildActivity(ZmitSettingRecommendApp.class)
				.setup().get();
		TextView row = await(apps, "汇率换算");
		assertNotNull(row);
		((View) row.getParent().getParent()).performClick();
		assertEquals("market://details?id=com.example.rates",
				shadowOf(apps).getNextStartedActivity().getDataString());
	}

	/** Without a network: the paged screen says so instead of loading for ever. */
	@Test
	public void pagedAppsTellOfAFailedLoad() {
		// Stopping the server before the screen is built makes its first load fail.
		server.stop();
		Robolectric.buildActivity(ZmitSettingRecommendApp.class).setup();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// showedToast looks at every toast shown in the test, not only the latest, so a
				// later toast cannot hide it.
				return ShadowToast.showedToast("数据错误，请稍后重试");
			}
		}, 10000));
	}

	/**
	 * Checks that the started intent targets the posting screen with boardId "1" as a string,
	 * fills both fields and posts. The activity is returned so the caller can wait for it to
	 * finish.
	 */
	private AboutUsPostingActivity sendFeedback(Intent started, String title, String text) {
		assertEquals(AboutUsPostingActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("boardId"));
		AboutUsPostingActivity post = Robolectric.buildActivity(AboutUsPostingActivity.class, started)
				.setup().get();
		((EditText) post.findViewById(R.id.et_title)).setText(title);
		((EditText) post.findViewById(R.id.et_content)).setText(text);
		post.findViewById(R.id.btn_post).performClick();
		return post;
	}

	/**
	 * Returns the first post on board 1 with this title, or null. A caller that reads a field from
	 * it then fails with a NullPointerException.
	 */
	private ForumArea.Post feedbackPost(String title) {
		for (ForumArea.Post post : forum.posts) {
			if (post.title.equals(title) && post.boardId == 1) {
				return post;
			}
		}
		return null;
	}

	/** 意见反馈 (signed in) lands as a post on the feedback board. */
	@Test
	public void feedbackLandsOnItsBoard() {
		// Signing in first makes the feedback row open the posting screen directly instead of the
		// login screen.
		Backend.signIn("alice", "alice123");
		SettingActivity s = openSettings();
		s.findViewById(R.id.zmit_setting_feedback).performClick();
		final AboutUsPostingActivity post = sendFeedback(next(s), "夜间模式", "希望增加夜间模式。");
		// The posting screen finishing is the sign that the server accepted the post.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return post.isFinishing();
			}
		}, 10000));
		assertEquals("反馈成功，谢谢您的意见！", ShadowToast.getTextOfLatestToast());
		ForumArea.Post stored = feedbackPost("夜间模式");
		assertEquals("alice", stored.author);
		// startsWith rather than equals, because the stored body may carry more after the typed
		// text.
		assertTrue(stored.body.startsWith("希望增加夜间模式。"));
		// The settings area holds exactly one feedback record, and it points at the stored post's
		// id.
		assertEquals(1, settings.feedback.size());
		assertEquals(stored.id, settings.feedback.get(0).articleId);
	}

	/** Signed out, 意见反馈 asks for the login and goes on to the feedback after it. */
	@Test
	public void feedbackAfterTheLoginItAskedFor() {
		SettingActivity s = openSettings();
		s.findViewById(R.id.zmit_setting_feedback).performClick();
		// Signed out, the feedback row starts the login screen first.
		Intent login = next(s);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) screen.findViewById(R.id.username)).setText("bob");
		((EditText) screen.findViewById(R.id.password)).setText("bob12345");
		screen.findViewById(R.id.login).performClick();
		// After the login, the login screen itself starts the posting screen, so its queue is the
		// one read.
		final AboutUsPostingActivity post = sendFeedback(next(screen), "登录后反馈", "登录以后再反馈。");
		// The feedback flag is already cleared once the login has led on to the posting screen.
		assertFalse(StaticString.isFanKui);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return post.isFinishing();
			}
		}, 10000));
		assertEquals("bob", feedbackPost("登录后反馈").author);
	}

	/** 给我们评分 opens the store page of the app. */
	@Test
	public void rateOpensTheStorePage() {
		SettingActivity s = openSettings();
		s.findViewById(R.id.zmit_setting_score).performClick();
		Intent rate = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Only the package query is checked, so the scheme and host of the store URI are left
		// open.
		assertTrue(rate.getDataString().contains("details?id=com.talmeria.main1"));
		// The version label shows the bare version name "1.0", without the prefix used on the
		// about screen.
		assertEquals("1.0", ((TextView) s.findViewById(R.id.zmit_setting_app_versionName)).getText()
				.toString());
	}

	/** Feedback and rating from the about screen (nothing opens it): version, feedback, rating. */
	@Test
	public void aboutScreenOffersFeedbackAndRating() {
		Backend.signIn("alice", "alice123");
		ZmitAboutUs about = Robolectric.buildActivity(ZmitAboutUs.class).setup().get();
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.appVersionName)).getText()
				.toString());
		about.findViewById(R.id.about_us_feedback).performClick();
		// Each getNextStartedActivity takes one intent off the queue, so the next call sees only
		// what the score row starts.
		assertEquals(AboutUsPostingActivity.class.getName(), shadowOf(about).getNextStartedActivity()
				.getComponent().getClassName());
		about.findViewById(R.id.about_us_score).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
	}

	/**
	 * Converts sp to pixels as the reader's TextView reports them: 19 sp becomes 19 ×
	 * scaledDensity px for the current metrics.
	 */
	static float sp(float size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
	}
}

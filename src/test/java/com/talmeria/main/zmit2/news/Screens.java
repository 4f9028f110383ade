package com.talmeria.main.zmit2.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.UiWait;
import com.talmeria.main.zmit2.jiaye.MyRecentlyViewedActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

/** What the news tests look at on a screen, and the guest state each test starts from. */
public class Screens {

	/**
	 * Lets the screens' background requests finish and their answers be handled, so none lands
	 * in the next test.
	 */
	public static void settle() {
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces()
						.entrySet()) {
					if (e.getKey() == Thread.currentThread()) {
						continue;
					}
					for (StackTraceElement frame : e.getValue()) {
						if (frame.getClassName().startsWith("com.talmeria.")
								&& !frame.getClassName().startsWith("com.talmeria.server.")) {
							return false;
						}
					}
				}
				return true;
			}
		}, 5000);
	}

	/** Back to a guest with no login, as the app starts. */
	static void guest() {
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.appData.clear();
	}

	/** Every text shown in the view and its children, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The rows a list shows now, each as the texts it holds. */
	static List<List<String>> rows(AbsListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(texts(row(list, i)));
		}
		return rows;
	}

	/** The view of the row at position: the one on screen, else as the adapter makes it. */
	static View row(AbsListView list, int position) {
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		if (shown != null && position >= list.getFirstVisiblePosition()) {
			return shown;
		}
		return list.getAdapter().getView(position, null, list);
	}

	/** First row (from the top) that shows this text, or -1. */
	static int rowWith(AbsListView list, String text) {
		List<List<String>> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			for (String t : rows.get(i)) {
				if (t.contains(text)) {
					return i;
				}
			}
		}
		return -1;
	}

	static boolean waitForRow(final AbsListView list, final String text) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return rowWith(list, text) >= 0;
			}
		}, 10000);
	}

	static boolean waitForText(final View view, final String text) {
		if (view instanceof AbsListView) {
			return waitForRow((AbsListView) view, text);
		}
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				for (String t : texts(view)) {
					if (t.contains(text)) {
						return true;
					}
				}
				return false;
			}
		}, 10000);
	}

	/** Drags the list up, finger over finger, until its last row is in view and it comes to rest. */
	static void dragToEnd(final AbsListView list) {
		int x = list.getWidth() / 2;
		int bottom = list.getHeight() - 10;
		for (int drag = 0; drag < 50 && list.getLastVisiblePosition() < list.getCount() - 1; drag++) {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
			for (int step = 1; step <= 10; step++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 50, MotionEvent.ACTION_MOVE, x,
						bottom - step * (bottom - 10) / 10, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 10, 0));
			UiWait.until(new UiWait.Condition() {
				public boolean holds() {
					return false;
				}
			}, 200);
		}
	}

	/** Pulls the list down from its top, as to refresh it, and lets go. */
	static void pullDown(AbsListView list) {
		int x = list.getWidth() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int step = 1; step <= 10; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 50, MotionEvent.ACTION_MOVE, x,
					5 + step * 60, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 605, 0));
	}

	/** Taps the visible text: the view holding it or the nearest parent that takes taps. */
	static void tap(View root, String text) {
		View view = find(root, text);
		while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown dialog that says this message. */
	static android.app.AlertDialog prompt(String message) {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
				CharSequence said = shadowOf((android.app.AlertDialog) dialog).getMessage();
				if (said != null && message.equals(said.toString())) {
					return (android.app.AlertDialog) dialog;
				}
			}
		}
		return null;
	}

	/** The text that the share chooser the app opened last hands to other apps. */
	static String sharedText() {
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Opens 我的 -> 最近浏览, checks that its newest row names the title, and taps it: the screen it opens. */
	static Intent reopenNewestViewed(String title) {
		MyRecentlyViewedActivity history = Robolectric.buildActivity(MyRecentlyViewedActivity.class)
				.setup().get();
		ListView list = (ListView) history.findViewById(R.id.recently_viewed_list);
		assertTrue(rows(list).get(0).contains(title));
		row(list, 0).performClick();
		return started();
	}

	/** The screen the app asked to open last. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Offline, the reload shows the loading area; a tap on it once the network is back loads, and
	 * the area's ten-second failure message does not follow.
	 */
	static void retryLoadsWithoutFailureMessage(Runnable reload, final View loading) {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		reload.run();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return loading.getVisibility() == View.VISIBLE;
			}
		}, 5000));
		shadowOf(network).setActiveNetworkInfo(online);
		loading.performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return loading.getVisibility() == View.GONE;
			}
		}, 10000));
		assertFalse(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return " 网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 11000));
	}
}

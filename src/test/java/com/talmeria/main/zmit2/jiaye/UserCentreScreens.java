package com.talmeria.main.zmit2.jiaye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the user centre's tests share: signing in as the login screen leaves it, moving on, waiting. */
public class UserCentreScreens {

	/** Alice signed in, with the "login" preferences the login screen writes. */
	public static void signInAlice() {
		Backend.signIn("alice", "alice123");
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE)
				.edit().putString("username", "alice").putBoolean("isLogin", true).commit();
	}

	/** The screen that from started last, built from the intent it used. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		final Activity a = from;
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		}, 5000));
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The intent the screen started last, waiting for it. */
	public static Intent started(final Activity from) {
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		}, 5000));
		return shadowOf(from).getNextStartedActivity();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void waitText(final Activity a, final int id, final String text) {
		assertTrue("waiting for " + text + ", showing " + text(a, id), UiWait.until(
				new UiWait.Condition() {
					public boolean holds() {
						return text.equals(text(a, id));
					}
				}, 10000));
	}

	public static void waitToast(final String text) {
		assertTrue("toast " + text, UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowToast.showedToast(text);
			}
		}, 10000));
	}

	/** The row of a list that shows the text somewhere, once it does. */
	public static View row(final ListView list, final String text) {
		final View[] found = new View[1];
		assertTrue("row " + text, UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 4000);
				for (int i = 0; i < list.getChildCount(); i++) {
					if (shows(list.getChildAt(i), text)) {
						found[0] = list.getChildAt(i);
						return true;
					}
				}
				return false;
			}
		}, 10000));
		return found[0];
	}

	/**
	 * Holds once the screen has told the list that its rows changed. A screen that reloads its
	 * rows on a worker thread tells the list last: till then laying the list out can meet rows
	 * that change under it.
	 */
	public static UiWait.Condition changes(ListView list) {
		final boolean[] changed = new boolean[1];
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changed[0] = true;
			}
		});
		return new UiWait.Condition() {
			public boolean holds() {
				return changed[0];
			}
		};
	}

	/** Whether a list shows a row with the text (after its data arrived). */
	public static boolean listShows(ListView list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)
				&& view.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Presses the positive button of the dialog on top, once one shows. */
	public static void confirm() {
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing();
			}
		}, 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Presses the positive button of the dialog that shows the text (title or message). */
	public static void answer(final String text) {
		assertTrue("dialog " + text, UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d)
						.getMessage())) || text.equals(String.valueOf(shadowOf(d).getTitle())));
			}
		}, 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A finger pulling the list down from its top by 600 px and letting go. */
	public static void pullDown(android.widget.AbsListView list) {
		int x = 100;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t,
				android.view.MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int step = 1; step <= 30; step++) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 20,
					android.view.MotionEvent.ACTION_MOVE, x, 5 + step * 20, 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700,
				android.view.MotionEvent.ACTION_UP, x, 605, 0));
	}

	/** Waits until the screen has finished. */
	public static void waitFinished(final Activity a) {
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return a.isFinishing();
			}
		}, 10000));
	}
}

package com.talmeria.main.zmit2.bbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.talmeria.UiWait;
import com.talmeria.comm.PullListView;

/** Finds and waits for the views of the forum screens in tests. */
public class ForumViews {

	/** The shown TextView whose text is text, searched from view down; null when none. */
	public static TextView text(View view, String text) {
		if (view instanceof TextView && view.isShown()
				&& text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = text(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static TextView text(Activity activity, String text) {
		return text(activity.getWindow().getDecorView(), text);
	}

	/** Waits until the activity shows a TextView with the text; returns it (null on timeout). */
	public static TextView await(Activity activity, String text) {
		return await(activity.getWindow().getDecorView(), text);
	}

	/** Waits until a TextView with the text shows under view; returns it (null on timeout). */
	public static TextView await(final View view, final String text) {
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return text(view, text) != null;
			}
		}, 10000);
		return text(view, text);
	}

	/** The direct child of a list (AdapterView) that holds view: the row to click. */
	public static View row(View view) {
		View row = view;
		while (row.getParent() instanceof View
				&& !(row.getParent() instanceof android.widget.AdapterView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** Waits for the next screen the activity starts; null when none is started in time. */
	public static Intent nextStarted(final Activity activity) {
		final Intent[] next = new Intent[1];
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		}, 10000);
		return next[0];
	}

	/** Lets the looper and threads run for a while. */
	public static void settle(long ms) {
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return false;
			}
		}, ms);
	}

	/** Waits for a toast with the text and checks it is the latest. */
	public static void awaitToast(final String text) {
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
		org.junit.Assert.assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Switches the device's network off. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The list comes to rest with its last row in view. */
	public static void scrollToEnd(PullListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 40000);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}

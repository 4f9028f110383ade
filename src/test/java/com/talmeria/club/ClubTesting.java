package com.talmeria.club;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

/** What the club tests share: a fresh server with nobody signed in, and waits on the screen. */
class ClubTesting {

	static StandInServer start() {
		StaticString.appData.clear();
		StaticString.isLogin = false;
		StaticString.user_name = "";
		return Backend.start();
	}

	static void waitFor(UiWait.Condition condition) {
		assertTrue("timed out", UiWait.until(condition, 10000));
	}

	static Intent waitForStarted(final Activity activity) {
		final Intent[] started = new Intent[1];
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		}, 10000);
		assertNotNull("no screen was started", started[0]);
		return started[0];
	}

	static void waitForToast(final String text) {
		waitFor(new UiWait.Condition() {
			public boolean holds() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The newest alert dialog once it is showing; progress dialogs don't count. */
	static AlertDialog waitForDialog() {
		final AlertDialog[] dialog = new AlertDialog[1];
		waitFor(new UiWait.Condition() {
			public boolean holds() {
				dialog[0] = ShadowAlertDialog.getLatestAlertDialog();
				return dialog[0] != null && dialog[0].isShowing()
						&& !(dialog[0] instanceof android.app.ProgressDialog)
						&& dialog[0].findViewById(android.R.id.message) != null;
			}
		});
		return dialog[0];
	}

	/** The alert dialog shown last and still showing. */
	static AlertDialog shownAlert() {
		java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
				return (AlertDialog) shown.get(i);
			}
		}
		throw new AssertionError("no dialog showing");
	}

	/** Presses a dialog button; the dialog hands the press to its listener through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String messageOf(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Rows of a list that holds more than its header and footer views. */
	static void waitForRows(final ListView list, final int rows) {
		waitFor(new UiWait.Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount()
						- list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows;
			}
		});
	}
}

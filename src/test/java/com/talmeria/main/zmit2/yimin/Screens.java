package com.talmeria.main.zmit2.yimin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.UiWait;
import com.talmeria.main.AppApplication;

/** Looking at the immigration screens as a user sees them. */
class Screens {

	/** The view of a page of the immigration section, by its fragment class. */
	static View page(Class<? extends Fragment> page) {
		Fragment fragment = AppApplication.getFragmentlist().get(page.getName());
		return fragment == null ? null : fragment.getView();
	}

	/** Whether the view or one of its children shows the text. */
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

	/** Position (headers included) of the list row that shows the text, or -1. */
	static int rowOf(ListView list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItemViewType(i) >= 0 && shows(adapter.getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	/** The row view showing the text, as the list would draw it. */
	static View row(ListView list, String text) {
		int i = rowOf(list, text);
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	/** Number of rows that are not headers or footers. */
	static int rows(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static boolean waitForRow(final ListView list, final String text) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return rowOf(list, text) >= 0;
			}
		}, 10000);
	}

	/** The next screen the activity starts, once its handler has run. */
	static Intent nextStarted(final Activity activity) {
		final Intent[] started = new Intent[1];
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		}, 5000);
		return started[0];
	}

	static boolean waitForText(final View view, final String text) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return shows(view, text);
			}
		}, 10000);
	}
}

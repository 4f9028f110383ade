package com.talmeria.main.zmit2.manager;

import java.lang.ref.WeakReference;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talmeria.mainChina.R;

/**
 * Shared title bar helper: bound to the screen in front with init, it puts the app's main
 * title into that screen's title bar.
 */
public class TitleManager {

	private static TitleManager instance;

	private WeakReference<Activity> activityRef;

	private TitleManager() {
	}

	public static synchronized TitleManager getInstance() {
		if (instance == null) {
			instance = new TitleManager();
		}
		return instance;
	}

	/** Binds the manager to activity; later calls act on its title bar. */
	public void init(Activity activity) {
		activityRef = activity == null ? null : new WeakReference<Activity>(activity);
	}

	/**
	 * Shows the app name as the title: in the screen's title text view (titleContent or
	 * mit_id_title_info) when it has one, and as the window title. The back arrow of the zmit
	 * title bar is hidden, as the main title belongs to a top-level screen.
	 */
	public void showMainTitle() {
		Activity activity = activityRef == null ? null : activityRef.get();
		if (activity == null) {
			return;
		}
		CharSequence title = activity.getString(R.string.app_name);
		activity.setTitle(title);
		TextView titleView = findTextView(activity, R.id.titleContent);
		if (titleView == null) {
			titleView = findTextView(activity, R.id.mit_id_title_info);
		}
		if (titleView != null) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		View back = activity.findViewById(R.id.mit_id_title_back);
		if (back != null) {
			back.setVisibility(View.GONE);
		}
	}

	private static TextView findTextView(Activity activity, int id) {
		View v = activity.findViewById(id);
		return v instanceof TextView ? (TextView) v : null;
	}
}

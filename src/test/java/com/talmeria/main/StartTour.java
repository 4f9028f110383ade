/*
 * Runs the app from its launcher screen to each home tab and saves a screenshot of every screen it
 * reaches. Robolectric records the activities a screen starts but does not launch them, so the
 * tour rebuilds each next screen from its recorded intent. That covers the splash's successor and
 * each tab's content. Each screen is fully set up, given time to load, and then handed to save.
 * save draws the window into a bitmap and writes it as a PNG under target/screens.
 */
package com.talmeria.main;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;

import com.talmeria.UiWait;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.mainChina.R;

/**
 * The README's start command: runs the app under Robolectric from the manifest's launcher to the
 * home screen, shows each home tab and saves each screen as target/screens/NAME.png. It is the
 * host's part only; the app does the rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {

	@Test
	public void tour() throws Exception {
		// setup() takes the splash through create, start and resume. Any timer it posts to move on
		// runs while UiWait waits below.
		final Activity splash = Robolectric.buildActivity(AppStart.class).setup().get();
		save(splash, "AppStart");
		// The splash finishes once it has started the next screen, so finishing is the sign that
		// the intent below is there; the wait allows 10 seconds.
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return splash.isFinishing();
			}
		}, 10000);
		// This takes the intent the splash started. Building HomeIndexActivity with it keeps any
		// extras the splash passed.
		Intent next = shadowOf(splash).getNextStartedActivity();
		HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class, next).setup().get();
		save(home, "HomeIndexActivity");
		// Robolectric's TabHost keeps each tab's intent; the host starts the tab's screen from it.
		ShadowTabHost tabHost = shadowOf(home.getTabHost());
		// Screenshots are taken in this order: forum, news, club, immigrant, settings.
		int[] tabs = { R.id.home_tab_forum, R.id.home_tab_news, R.id.home_tab_club,
				R.id.home_tab_immigrant, R.id.home_tab_setting };
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) home.findViewById(tabs[i])).performClick();
			// The click makes the clicked tab's spec current, and its content intent names the
			// activity class that the tab shows.
			Intent intent = shadowOf(tabHost.getCurrentTabSpec()).getContentAsIntent();
			// The class is loaded by name. asSubclass throws ClassCastException if the tab's
			// content is not an Activity.
			Activity tab = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
			// Its condition is always false, so this only gives the tab's screen up to 1.5 seconds
			// to load its data before the shot.
			UiWait.until(new UiWait.Condition() {
				public boolean holds() {
					return false;
				}
			}, 1500);
			save(tab, "HomeIndexActivity-" + tab.getClass().getSimpleName());
		}
	}

	private static void save(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero width or height. A decor view that has not been laid
		// out therefore yields a 1x1 image instead of an exception.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
				Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// Any failure of mkdirs surfaces as an IOException from the FileOutputStream below.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		try {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// The stream is closed even when compress throws.
			out.close();
		}
		System.out.println("screen: target/screens/" + name + ".png");
	}
}

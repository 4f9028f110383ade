/*
 * Launches the app the way the launcher would. It confirms AppStart is the launcher entry for this
 * package and waits for that splash to finish and start HomeIndexActivity. Then it clicks each
 * home tab button in turn, checks that the tab's content intent names the matching screen, and
 * builds that screen to see it shown. The buttons and screens arrays are paired by index, so their
 * orders must change together.
 */
package com.talmeria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.RadioButton;

import com.talmeria.UiWait;
import com.talmeria.main.zmit2.bbs.BbsActivity;
import com.talmeria.main.zmit2.club.ClubActivity;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.main.zmit2.news.NewsActivity;
import com.talmeria.main.zmit2.setting.SettingActivity;
import com.talmeria.main.zmit2.yimin.YiminActivity;
import com.talmeria.mainChina.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherSplashOpensHomeWithItsFiveTabs() {
		// setPackage limits the query to this app, so launchers.get(0) cannot be another package's
		// launcher.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		assertEquals(AppStart.class.getName(), launchers.get(0).activityInfo.name);

		final AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
		// The splash finishes on its own, so the test polls for up to 10000 ms; assertTrue fails
		// if the wait runs out.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return splash.isFinishing();
			}
		}, 10000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeIndexActivity.class.getName(), next.getComponent().getClassName());

		// Home is built from the intent the splash actually started, so any extras it carried
		// reach onCreate.
		HomeIndexActivity home = Robolectric.buildActivity(HomeIndexActivity.class, next).setup().get();
		// Robolectric's TabHost keeps the tabs' intents and leaves starting them to the test.
		ShadowTabHost tabs = shadowOf(home.getTabHost());
		int[] buttons = { R.id.home_tab_news, R.id.home_tab_club, R.id.home_tab_immigrant,
				R.id.home_tab_setting, R.id.home_tab_forum };
		Class<?>[] screens = { NewsActivity.class, ClubActivity.class, YiminActivity.class,
				SettingActivity.class, BbsActivity.class };
		// Each click switches the current tab, so getCurrentTabSpec then gives the spec of the
		// button just clicked.
		for (int i = 0; i < buttons.length; i++) {
			((RadioButton) home.findViewById(buttons[i])).performClick();
			Intent tab = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
			assertEquals(screens[i].getName(), tab.getComponent().getClassName());
			// asSubclass turns the Class<?> into the Activity subclass type buildActivity needs,
			// and each screen is set up from its own tab intent.
			Activity shown = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), tab)
					.setup().get();
			// isShown is true only if the decor view and all its parents are visible.
			assertTrue(shown.getWindow().getDecorView().isShown());
		}
	}
}

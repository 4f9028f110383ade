/*
 * Taps the immigrant tab on a home screen, saves its instance state into a bundle, then builds a
 * fresh home screen from that bundle and checks it opens on the same tab.
 */
package com.talmeria.main.zmit2.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.os.Bundle;
import android.widget.RadioButton;

import com.talmeria.mainChina.R;

@RunWith(RobolectricTestRunner.class)
public class HomeIndexActivityTest {

	@Test
	public void recreatedHomeReturnsToTheTabItShowed() {
		ActivityController<HomeIndexActivity> first = Robolectric.buildActivity(HomeIndexActivity.class).setup();
		((RadioButton) first.get().findViewById(R.id.home_tab_immigrant)).performClick();
		Bundle saved = new Bundle();
		first.saveInstanceState(saved);

		// setup(saved) hands the bundle to the new activity's creation and restore steps, so its
		// tab can only come from what the first screen saved.
		HomeIndexActivity again = Robolectric.buildActivity(HomeIndexActivity.class).setup(saved).get();
		assertEquals(HomeIndexActivity.TAB_IMMIGRANT, again.getTabHost().getCurrentTabTag());
	}
}

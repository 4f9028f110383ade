/*
 * Builds the more menu and clicks each of its three rows in turn. Each click must start the screen
 * at the same index of the parallel screens array.
 */
package com.talmeria.main.zmit2.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.talmeria.club.ZmitNewClubIndex;
import com.talmeria.main.zmit2.bbs.BoardFriendSearchActivity;
import com.talmeria.main.zmit2.yimin.ZmitNewYiminIndexActivity;
import com.talmeria.mainChina.R;

/** The more menu (no tab opens it) leads to clubs, immigration and search. */
@RunWith(RobolectricTestRunner.class)
public class MoreIndexActivityTest {

	@Test
	public void eachRowOpensItsSection() {
		MoreIndexActivity more = Robolectric.buildActivity(MoreIndexActivity.class).setup().get();
		int[] rows = { R.id.more_club, R.id.more_yimin, R.id.more_search };
		Class<?>[] screens = { ZmitNewClubIndex.class, ZmitNewYiminIndexActivity.class,
				BoardFriendSearchActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// launch made by its own click.
			more.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent()
					.getClassName());
		}
	}
}

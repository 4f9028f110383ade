/*
 * Tests the board and user search screen. Setup starts the backend and builds the screen, and
 * enter() types a key and presses Enter to run a search. One test searches boards by default, then
 * switches to user search through the popup behind tv_select. The other checks that a
 * one-character key is refused with a toast.
 */
package com.talmeria.main.zmit2.bbs;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static com.talmeria.main.zmit2.bbs.ForumViews.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.view.KeyEvent;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.mainChina.R;
import com.talmeria.server.StandInServer;

/** Search boards or users; the search starts on Enter. */
@RunWith(RobolectricTestRunner.class)
public class BoardFriendSearchActivityTest {

	private StandInServer server;
	private BoardFriendSearchActivity search;

	@Before
	public void setUp() {
		server = Backend.start();
		// The screen is built after the backend starts so its searches reach a running server.
		search = Robolectric.buildActivity(BoardFriendSearchActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void enter(String key) {
		EditText field = (EditText) search.findViewById(R.id.et_key);
		field.setText(key);
		// Only the key-down event is sent, and the search starts on it.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void findsBoardsThenUsers() {
		enter("ball");
		assertNotNull(await(search, "Football"));
		assertNotNull(await(search, "Basketball"));

		search.findViewById(R.id.tv_select).performClick();
		// The popup is found through the application's shadow, and new_ll_friend in it switches
		// later searches to users.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.new_ll_friend).performClick();
		enter("bob");
		assertNotNull(await(search, "bob"));
	}

	@Test
	public void oneCharacterIsNotSearched() {
		enter("球");
		// After a short settle, the refusal toast is expected in place of any results.
		settle(300);
		assertEquals("请给出多于一个关键字！", ShadowToast.getTextOfLatestToast());
	}
}

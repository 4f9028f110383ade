/*
 * Tests ClubAlterDetail, the club editor, in Robolectric against a server started before each
 * test. openFromDetail reaches the editor the way the owner does: it builds ClubDetail from the
 * Club that ClubHomeTest.homeOf packs, then follows the intent the page starts. nonOwnerIsRefused
 * instead builds the editor directly from a hand-made Club. Assertions read the hiking club back
 * from the server's club area to see what the commit changed.
 */
package com.talmeria.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.commom.wheel.WheelView;
import com.talmeria.mainChina.R;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClubAlterDetailTest {

	private StandInServer server;

	@Before
	public void startServer() {
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The owner's 修改 on the club page opens the editor with the club as the page read it. */
	private ClubAlterDetail openFromDetail() {
		// Only the Club extra of the home intent is reused. The name extras are replaced by the
		// ones ClubDetail is given here.
		Club passed = (Club) ClubHomeTest.homeOf("501", "hiking", "登山俱乐部").getSerializableExtra("club");
		Intent intent = new Intent();
		intent.putExtra("club", passed);
		intent.putExtra("name", "登山俱乐部");
		intent.putExtra("fromActivity", "ClubHome");
		final ClubDetail detail = Robolectric.buildActivity(ClubDetail.class, intent).setup().get();
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				// The edit button becoming visible shows the page has loaded for the owner, so the
				// click that follows is not premature.
				return detail.findViewById(R.id.tv_right).getVisibility() == android.view.View.VISIBLE;
			}
		});
		detail.findViewById(R.id.tv_right).performClick();
		return Robolectric.buildActivity(ClubAlterDetail.class, ClubTesting.waitForStarted(detail)).setup().get();
	}

	/** The owner renames the club and makes it private; the category stays. */
	@Test
	public void ownerRenamesAndMakesPrivate() {
		Backend.signIn("alice", "alice123");
		final ClubAlterDetail alter = openFromDetail();
		// The Club from homeOf carries no category or type. These values must therefore come from
		// the page's reload of the club.
		assertEquals("体育", ((TextView) alter.findViewById(R.id.club_index_create_club_classification_text)).getText().toString());
		assertEquals("公开", ((TextView) alter.findViewById(R.id.club_index_create_type_text)).getText().toString());

		alter.findViewById(R.id.club_index_create_club_chinese_name).performClick();
		AlertDialog name = ClubTesting.shownAlert();
		((EditText) name.findViewById(R.id.club_create_club_click_input)).setText("山野俱乐部");
		// Pressing the positive button commits the typed name into the form.
		ClubTesting.press(name, DialogInterface.BUTTON_POSITIVE);

		alter.findViewById(R.id.club_index_create_club_type).performClick();
		AlertDialog type = ClubTesting.shownAlert();
		((WheelView) type.getWindow().findViewById(R.id.wheelContent)).setCurrentItem(0);
		type.getWindow().findViewById(R.id.finish).performClick();

		// The commit sends the edited form, and the success toast confirms it.
		alter.findViewById(R.id.club_index_create_club_head_commit).performClick();
		ClubTesting.waitForToast("修改俱乐部成功！");
		ClubArea.Club hiking = ((ClubArea) server.state.areas.get("club")).club("hiking");
		assertEquals("山野俱乐部", hiking.cnName);
		assertEquals(0, hiking.type);
		// group stays 3 because the category wheel was never opened.
		assertEquals(3, hiking.group);
	}

	/** Back asks before dropping the changes instead of closing at once. */
	@Test
	public void backAsksFirst() {
		Backend.signIn("alice", "alice123");
		ClubAlterDetail alter = openFromDetail();
		// Both down and up are sent, so the activity sees a complete back press.
		alter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		alter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The activity must still be alive, with the confirmation dialog asking whether to drop
		// the changes.
		assertFalse(alter.isFinishing());
		assertEquals("放弃对俱乐部资料的修改吗？", ClubTesting.messageOf(ClubTesting.waitForDialog()));
	}

	/** Only the owner may change a club: anyone else's change is refused. */
	@Test
	public void nonOwnerIsRefused() {
		Backend.signIn("bob", "bob12345");
		// The Club here has no id and permission 1, and the editor is opened directly, skipping
		// the club page.
		Club club = new Club();
		club.setEName("hiking");
		club.setCnName("登山俱乐部");
		club.setCategory("体育");
		club.setClubPermission(1);
		Intent intent = new Intent();
		intent.putExtra("club", club);
		ClubAlterDetail alter = Robolectric.buildActivity(ClubAlterDetail.class, intent).setup().get();
		// Committing as bob, who is not the owner, must give the failure toast and leave the
		// stored name unchanged.
		alter.findViewById(R.id.club_index_create_club_head_commit).performClick();
		ClubTesting.waitForToast("修改俱乐部失败！");
		assertEquals("登山俱乐部", ((ClubArea) server.state.areas.get("club")).club("hiking").cnName);
	}
}

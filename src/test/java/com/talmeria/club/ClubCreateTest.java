/*
 * Tests club creation through ClubCreate in Robolectric, from the hub's create button to the new
 * club's home. Wheel rows are set through the dialog each row opens. Text rows are set through a
 * separate editor activity, whose result the test hands back to ClubCreate itself, because
 * separately built activities do not pass results to each other. fillIn fills every field, then
 * commits and confirms. After that the tests check either the started ClubHome intent and the
 * stored club, or the refusal shown.
 */
package com.talmeria.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.commom.wheel.WheelView;
import com.talmeria.mainChina.R;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClubCreateTest {

	private StandInServer server;
	/**
	 * Set by openFromHub. pick, edit and the tests act on it, so openFromHub must run first.
	 */
	private ClubCreate create;

	@Before
	public void startServer() {
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The hub's 创建 opens ClubCreate. */
	private void openFromHub() {
		ZmitNewClubIndex hub = Robolectric.buildActivity(ZmitNewClubIndex.class).setup().get();
		hub.findViewById(R.id.createClub).performClick();
		// The intent the hub started is used as is, so ClubCreate sees the hub's real extras.
		Intent intent = ClubTesting.waitForStarted(hub);
		create = Robolectric.buildActivity(ClubCreate.class, intent).setup().get();
	}

	/** Picks the item on the wheel that the row opens. */
	private void pick(int row, int item) {
		create.findViewById(row).performClick();
		// The wheel lives in the dialog's window, not in the activity, so views are looked up
		// there.
		AlertDialog dialog = ClubTesting.shownAlert();
		WheelView wheel = (WheelView) dialog.getWindow().findViewById(R.id.wheelContent);
		wheel.setCurrentItem(item);
		// finish closes the wheel and applies the picked item to the form row.
		dialog.getWindow().findViewById(R.id.finish).performClick();
	}

	/** Opens the editor of the row, types into it and hands its result back. */
	private void edit(int row, Class<? extends Activity> editor, int field, int commit, String text) {
		create.findViewById(row).performClick();
		// The editor is started for a result, so its intent is taken from the for-result queue.
		Intent started = shadowOf(create).getNextStartedActivityForResult().intent;
		// The same start is also popped from the plain started list, so a later waitForStarted on
		// create returns ClubHome and not this editor.
		shadowOf(create).getNextStartedActivity();
		assertEquals(editor.getName(), started.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(editor, started).setup().get();
		((EditText) screen.findViewById(field)).setText(text);
		screen.findViewById(commit).performClick();
		// A valid commit must close the editor. Its result code and intent are then delivered to
		// ClubCreate the way onActivityResult would receive them.
		assertTrue(screen.isFinishing());
		shadowOf(create).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private void fillIn(String enName) {
		// Category item 12 shows as 科技 and is stored as group 13, one above the index. Type item 1
		// is stored as permission 1.
		pick(R.id.club_index_create_club_classification, 12);
		pick(R.id.club_index_create_club_type, 1);
		edit(R.id.club_index_create_club_chinese_name, ClubChineseName.class, R.id.club_create_club_name,
				R.id.club_create_introduction_change_head_commit, "骑行俱乐部");
		edit(R.id.club_index_create_club_english_name, ClubEnglishName.class, R.id.club_create_club_name,
				R.id.club_create_introduction_change_head_commit, enName);
		edit(R.id.club_index_create_club_introduction, ClubIntroduction.class, R.id.club_create_club_introduction,
				R.id.club_create_introduction_change_head_commit, "每周骑车去郊外。");
		create.findViewById(R.id.club_index_create_club_head_commit).performClick();
		// The commit opens a confirmation dialog, and its positive button sends the create
		// request.
		ClubTesting.waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Category and type on the wheel, the names and the description, then the new club opens. */
	@Test
	public void createAClubThenItOpens() {
		Backend.signIn("alice", "alice123");
		openFromHub();
		fillIn("cycling");
		assertEquals("科技", ((TextView) create.findViewById(R.id.club_index_create_club_classification_text)).getText().toString());
		// The started ClubHome intent carries a Club with the English name, alice as manager and
		// permission 1, as the assertions below require.
		Intent home = ClubTesting.waitForStarted(create);
		assertEquals(ClubHome.class.getName(), home.getComponent().getClassName());
		Club club = (Club) home.getSerializableExtra("club");
		assertEquals("cycling", club.getEName());
		assertEquals("alice", club.getManagerUserId());
		assertEquals(1, club.getClubPermission());
		// ClubCreate closes itself once the new club is opened.
		assertTrue(create.isFinishing());
		ClubArea.Club stored = ((ClubArea) server.state.areas.get("club")).club("cycling");
		assertEquals("骑行俱乐部", stored.cnName);
		assertEquals(13, stored.group);
	}

	/** A taken English name is refused with its own tip. */
	@Test
	public void takenEnglishNameIsRefused() {
		Backend.signIn("alice", "alice123");
		openFromHub();
		// The test expects Chess to be taken already on the server, so the create is refused.
		fillIn("Chess");
		// A one-slot array lets the anonymous Condition record the last message seen, since the
		// locals it captures must be final.
		final String[] shown = new String[1];
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// An absent or closed dialog counts as no message, so only the refusal dialog that
				// is showing satisfies the condition.
				shown[0] = d == null || !d.isShowing() ? null : ClubTesting.messageOf(d);
				return "该英文名已被使用，请换一个".equals(shown[0]);
			}
		});
	}

	/** An English name against the rule is stopped on its editor. */
	@Test
	public void badEnglishNameStaysOnTheEditor() {
		Backend.signIn("alice", "alice123");
		openFromHub();
		create.findViewById(R.id.club_index_create_club_english_name).performClick();
		Intent started = shadowOf(create).getNextStartedActivityForResult().intent;
		ClubEnglishName editor = Robolectric.buildActivity(ClubEnglishName.class, started).setup().get();
		((EditText) editor.findViewById(R.id.club_create_club_name)).setText("2bad");
		editor.findViewById(R.id.club_create_introduction_change_head_commit).performClick();
		// The editor stays open, so no result goes back to ClubCreate.
		assertTrue(!editor.isFinishing());
		assertEquals("英文名须以字母开头，只含字母、下划线，可以数字结尾",
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}

package com.talmeria.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.commom.HorizontalListView;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;

/** Opening and joining clubs from the hub's hot-club strip. */
@RunWith(RobolectricTestRunner.class)
public class ClubRecommendationSectionTest {

	private StandInServer server;

	@Before
	public void startServer() {
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private ZmitNewClubIndex hub;

	/** Opens the hub and taps the hot club of that Chinese name. */
	private void tapHotClub(String cnName) {
		hub = Robolectric.buildActivity(ZmitNewClubIndex.class).setup().get();
		final HorizontalListView[] strip = new HorizontalListView[1];
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				strip[0] = (HorizontalListView) hub.findViewById(R.id.hot_club_listview);
				return strip[0] != null && strip[0].getChildCount() == 4;
			}
		});
		HorizontalListView hot = strip[0];
		for (int i = 0; i < hot.getChildCount(); i++) {
			if (cnName.equals(((Club) hot.getAdapter().getItem(i)).getCnName())) {
				hot.getChildAt(i).findViewById(R.id.hot_club_item).performClick();
				return;
			}
		}
		throw new AssertionError("no hot club " + cnName);
	}

	/** A member opens a private club: its detail (1103) goes to the club home. */
	@Test
	public void memberOpensPrivateClub() {
		Backend.signIn("bob", "bob12345");
		tapHotClub("摄影俱乐部");
		Intent home = ClubTesting.waitForStarted(hub);
		assertEquals(ClubHome.class.getName(), home.getComponent().getClassName());
		Club club = (Club) home.getSerializableExtra("club");
		assertEquals("photo", club.getEName());
		assertEquals("bob", club.getManagerUserId());
		assertEquals("艺术", club.getCategory());
		assertEquals("摄影俱乐部", home.getStringExtra("titlebar"));
	}

	/** A guest who taps a private club is asked to log in. */
	@Test
	public void guestIsAskedToLogIn() {
		tapHotClub("摄影俱乐部");
		AlertDialog dialog = ClubTesting.waitForDialog();
		assertEquals("您还没有登录，请先登录", ClubTesting.messageOf(dialog));
	}

	/** Applying to a club that asks for an application sends the typed message. */
	@Test
	public void applyWithAMessage() {
		Backend.signIn("alice", "alice123");
		tapHotClub("摄影俱乐部");
		AlertDialog dialog = ClubTesting.waitForDialog();
		assertEquals("申请加入俱乐部", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.editText)).setText("我拍风景照");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ClubTesting.waitForToast("申请加入俱乐部成功，审核中，请稍后再浏览！");
		ClubArea.Club photo = ((ClubArea) server.state.areas.get("club")).club("photo");
		assertEquals("我拍风景照", photo.applications.get("alice").text);
		assertTrue(!photo.members.containsKey("alice"));
	}

	/** A club open to joining takes the user in after a confirmation and opens. */
	@Test
	public void joinDirectlyThenEnter() {
		Backend.signIn("alice", "alice123");
		tapHotClub("象棋俱乐部");
		AlertDialog dialog = ClubTesting.waitForDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent home = ClubTesting.waitForStarted(hub);
		assertEquals(ClubHome.class.getName(), home.getComponent().getClassName());
		assertEquals("chess", ((Club) home.getSerializableExtra("club")).getEName());
		assertTrue(((ClubArea) server.state.areas.get("club")).club("chess").members.containsKey("alice"));
	}

	/** A club that forbids joining says so, and nothing is sent. */
	@Test
	public void forbiddenClubSaysSo() {
		Backend.signIn("alice", "alice123");
		tapHotClub("校友会");
		assertEquals("该俱乐部禁止加入", ClubTesting.messageOf(ClubTesting.waitForDialog()));
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	/** With the server out of reach, the hub's loading dialog closes and the failure is told. */
	@Test
	public void unreachableServerClosesTheLoadingDialog() {
		StaticString.setHost("http://127.0.0.1:1");
		hub = Robolectric.buildActivity(ZmitNewClubIndex.class).setup().get();
		ClubTesting.waitForToast(hub.getString(R.string.zmit_data_error));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}
}

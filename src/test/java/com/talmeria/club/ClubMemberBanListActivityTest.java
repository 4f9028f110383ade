/*
 * Drives the hiking club's ban list through Robolectric against a server that ClubTesting.start
 * brings up for each test, with nobody signed in, and that is stopped afterwards. The first test
 * reaches the list from the club detail and checks the banned row. It then follows that row to
 * CancelBanActivity, confirms the lift and reads the server's club state to see the ban gone. The
 * second test points the host at an address that nothing answers on and waits for the loading
 * dialog to close.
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
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClubMemberBanListActivityTest {

	private StandInServer server;

	@Before
	public void startServer() {
		// Each test gets a new server, started after the shared login state and app data have been
		// cleared.
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The banned members with date and reason; a row lifts the ban after a confirmation. */
	@Test
	public void listBansAndLiftOne() {
		Backend.signIn("alice", "alice123");
		ClubDetail detail = ClubMemberAtivityTest.detailOfHiking();
		// Robolectric records a started activity instead of launching it, so the intent is
		// captured and the ban list is built from it, carrying the enName extra checked next.
		detail.findViewById(R.id.rl_club_member_ban_count).performClick();
		Intent intent = ClubTesting.waitForStarted(detail);
		assertEquals("hiking", intent.getStringExtra("enName"));
		ClubMemberBanListActivity bans = Robolectric.buildActivity(ClubMemberBanListActivity.class, intent).setup().get();
		ListView list = (ListView) bans.findViewById(R.id.plv_listview);
		ClubTesting.waitForRows(list, 1);
		// Position getHeaderViewsCount() skips the list's header views, so this is the first data
		// row.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("erin", ((TextView) row.findViewById(R.id.tv_ban_user)).getText().toString());
		// The list shows the reason behind a fixed 封禁原因： prefix, while CancelBanActivity below
		// prefills only the bare reason 发广告.
		assertEquals("封禁原因：发广告", ((TextView) row.findViewById(R.id.tv_ban_reason)).getText().toString());

		row.performClick();
		Intent lift = ClubTesting.waitForStarted(bans);
		assertEquals(CancelBanActivity.class.getName(), lift.getComponent().getClassName());
		CancelBanActivity cancel = Robolectric.buildActivity(CancelBanActivity.class, lift).setup().get();
		assertEquals("发广告", ((TextView) cancel.findViewById(R.id.et_content)).getText().toString());
		cancel.findViewById(R.id.btn_submit).performClick();
		// Submitting asks for confirmation first; press also idles the main looper so the dialog's
		// listener fires before the toast is awaited.
		ClubTesting.press(ClubTesting.waitForDialog(), DialogInterface.BUTTON_POSITIVE);
		ClubTesting.waitForToast("解封成功");
		// Checked on the server side: erin's member entry in the hiking club must no longer be
		// banned.
		assertFalse(((ClubArea) server.state.areas.get("club")).club("hiking").members.get("erin").banned);
	}

	/** With the network down the list cannot be read, and the loading dialog goes away. */
	@Test
	public void loadingEndsWhenTheListCannotBeRead() {
		Backend.signIn("alice", "alice123");
		StaticString.setHost("http://127.0.0.1:1");
		Intent intent = new Intent();
		intent.putExtra("enName", "hiking");
		Robolectric.buildActivity(ClubMemberBanListActivity.class, intent).setup();
		// Taken right after setup, while the load is still running, so this is the loading dialog;
		// waitFor fails the test after ten seconds if it never closes.
		final Dialog loading = ShadowDialog.getLatestDialog();
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				return !loading.isShowing();
			}
		});
	}
}

/*
 * Tests the club member screens in Robolectric: the owner's expandable ClubMemberAtivity list with
 * its per-member actions, and the plain ClubMemberList that a non-managing member gets.
 * openAsOwner reaches the list from the hiking club page and waits for an expected number of rows.
 * act opens a row's action bar and presses one action, idling the main looper so each click takes
 * effect before the next step. Changes are checked both in the rows' role labels and in the hiking
 * club stored in the server's club area. The ban screen's result is delivered back by hand.
 */
package com.talmeria.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.club.bean.ClubUser;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;

/** The member lists and managing a member. */
@RunWith(RobolectricTestRunner.class)
public class ClubMemberAtivityTest {

	private StandInServer server;
	/**
	 * Set by openAsOwner, together with list. group and act read both, so openAsOwner must run
	 * first.
	 */
	private ClubMemberAtivity members;
	private ExpandableListView list;

	@Before
	public void startServer() {
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Looks the club up again on each call, so each read sees the server's current state.
	 */
	private ClubArea.Club hiking() {
		return ((ClubArea) server.state.areas.get("club")).club("hiking");
	}

	/** Club page of the hiking club, once it has read the club again. */
	static ClubDetail detailOfHiking() {
		Intent intent = new Intent();
		intent.putExtra("club", ClubHomeTest.homeOf("501", "hiking", "登山俱乐部").getSerializableExtra("club"));
		intent.putExtra("name", "登山俱乐部");
		intent.putExtra("fromActivity", "ClubHome");
		final ClubDetail detail = Robolectric.buildActivity(ClubDetail.class, intent).setup().get();
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				return "alice".equals(((TextView) detail.findViewById(R.id.tv_club_admin)).getText().toString());
			}
		});
		return detail;
	}

	private void openAsOwner() {
		// The default of 4 rows is the owner, the deputy, one member and one banned member.
		openAsOwner(4);
	}

	private void openAsOwner(final int shown) {
		Backend.signIn("alice", "alice123");
		ClubDetail detail = detailOfHiking();
		detail.findViewById(R.id.rl_club_member_count).performClick();
		Intent intent = ClubTesting.waitForStarted(detail);
		assertEquals(ClubMemberAtivity.class.getName(), intent.getComponent().getClassName());
		members = Robolectric.buildActivity(ClubMemberAtivity.class, intent).setup().get();
		list = (ExpandableListView) members.findViewById(R.id.xv_xlistView);
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				// A null adapter means the list is not filled yet, so it is checked before the
				// groups are counted.
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == shown;
			}
		});
	}

	private View group(int position) {
		// Builds a new group view from the adapter on each call, so it reflects the current data.
		return list.getExpandableListAdapter().getGroupView(position, false, null, list);
	}

	/** Opens the action bar under a member and presses one of its three actions. */
	private void act(int position, int action) {
		group(position).findViewById(R.id.iv_club_memb_manager).performClick();
		// Idling lets the expansion of the action bar finish before its child view is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Child 0 of the group is the action bar. rl_1 toggles deputy, rl_2 bans and rl_3 removes.
		adapter.getChildView(position, 0, true, null, list).findViewById(action).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String role(View row) {
		return ((TextView) row.findViewById(R.id.mit_zhiwu)).getText().toString();
	}

	/** The owner's member list, owner then deputy then members; a row opens the profile. */
	@Test
	public void ownerSeesMembersInOrderAndOpensAProfile() {
		openAsOwner();
		// The order is owner, deputy carol, a regular member, then a banned member.
		assertEquals("俱乐部版主", role(group(0)));
		assertEquals("carol", ((TextView) group(1).findViewById(R.id.mit_my_friend_name)).getText().toString());
		assertEquals("俱乐部版副", role(group(1)));
		assertEquals("正式成员", role(group(2)));
		assertEquals("已封禁成员", role(group(3)));
		// The regular member has the manager icon, but the owner's own row does not.
		assertEquals(View.VISIBLE, group(2).findViewById(R.id.iv_club_memb_manager).getVisibility());
		assertEquals(View.GONE, group(0).findViewById(R.id.iv_club_memb_manager).getVisibility());

		group(2).performClick();
		// Row 2 is dave, whose profile opens on click.
		Intent profile = ClubTesting.waitForStarted(members);
		assertEquals(FriendsInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("dave", profile.getStringExtra("userName"));
	}

	/** A member who does not manage the club gets the plain member list. */
	@Test
	public void memberGetsThePlainList() {
		Backend.signIn("bob", "bob12345");
		ClubDetail detail = detailOfHiking();
		detail.findViewById(R.id.rl_club_member_count).performClick();
		Intent intent = ClubTesting.waitForStarted(detail);
		// A member without management rights is sent to ClubMemberList instead of
		// ClubMemberAtivity.
		assertEquals(ClubMemberList.class.getName(), intent.getComponent().getClassName());
		ClubMemberList plain = Robolectric.buildActivity(ClubMemberList.class, intent).setup().get();
		ListView rows = (ListView) plain.findViewById(R.id.plvUser);
		ClubTesting.waitForRows(rows, 4);
		// The add-member text is hidden for a plain member.
		assertEquals(View.GONE, plain.findViewById(R.id.club_add_member_text).getVisibility());
		View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("alice", ((TextView) first.findViewById(R.id.mit_my_friend_name)).getText().toString());
	}

	/** Make a deputy, then ban a member with days and a reason, then remove one. */
	@Test
	public void ownerManagesMembers() {
		openAsOwner();
		// The first rl_1 makes dave deputy. The second, below, turns him back into a regular
		// member.
		act(2, R.id.rl_1);
		ClubTesting.press(ClubTesting.waitForDialog(), DialogInterface.BUTTON_POSITIVE);
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				return "俱乐部版副".equals(role(group(2)));
			}
		});
		assertTrue(hiking().deputies.contains("dave"));

		act(2, R.id.rl_1);
		ClubTesting.press(ClubTesting.waitForDialog(), DialogInterface.BUTTON_POSITIVE);
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				return "正式成员".equals(role(group(2)));
			}
		});

		act(2, R.id.rl_2);
		// The ban screen is started for a result with dave's id and the club's English name.
		Intent banIntent = shadowOf(members).getNextStartedActivityForResult().intent;
		assertEquals("dave", banIntent.getStringExtra("userId"));
		assertEquals("hiking", banIntent.getStringExtra("clubEName"));
		final ClubMemberBanOperateActivity ban = Robolectric.buildActivity(ClubMemberBanOperateActivity.class, banIntent)
				.setup().get();
		((EditText) ban.findViewById(R.id.et_ban_datenumb)).setText("3");
		((EditText) ban.findViewById(R.id.et_content)).setText("刷屏");
		ban.findViewById(R.id.btn_submit).performClick();
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				return ban.isFinishing();
			}
		});
		// The result is handed back with a null intent, and the row must show banned straight
		// after, with no wait.
		shadowOf(members).receiveResult(banIntent, shadowOf(ban).getResultCode(), null);
		assertEquals("已封禁成员", role(group(2)));
		assertEquals("刷屏", hiking().members.get("dave").banReason);

		// Row 3 is erin. Removing her after confirmation leaves 3 rows.
		act(3, R.id.rl_3);
		ClubTesting.press(ClubTesting.waitForDialog(), DialogInterface.BUTTON_POSITIVE);
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				return list.getExpandableListAdapter().getGroupCount() == 3;
			}
		});
		assertFalse(hiking().members.containsKey("erin"));
	}

	/** Back out of the ban screen without banning: the member's row stays as it was. */
	@Test
	public void leavingTheBanScreenBansNoOne() {
		openAsOwner();
		act(2, R.id.rl_2);
		Intent banIntent = shadowOf(members).getNextStartedActivityForResult().intent;
		ClubMemberBanOperateActivity ban = Robolectric.buildActivity(ClubMemberBanOperateActivity.class, banIntent)
				.setup().get();
		// Back closes the ban screen without submitting, and the result it leaves must not mark
		// dave banned.
		ban.onBackPressed();
		assertTrue(ban.isFinishing());
		shadowOf(members).receiveResult(banIntent, shadowOf(ban).getResultCode(), null);
		assertEquals("正式成员", role(group(2)));
	}

	/** A club of 21: the first page holds 20, and scrolling to the end brings the 21st. */
	@Test
	public void scrollingLoadsTheTwentyFirstMember() {
		// 17 added to the 4 existing members makes 21, one more than the first page of 20.
		for (int i = 1; i <= 17; i++) {
			ClubArea.Member m = new ClubArea.Member();
			m.name = "walker" + i;
			// joined is set in seconds, converted from milliseconds.
			m.joined = System.currentTimeMillis() / 1000;
			hiking().members.put(m.name, m);
		}
		// Waits for exactly 20 rows, the first page.
		openAsOwner(20);
		// The scroll callback is called by hand with SCROLL_STATE_IDLE, after which the list must
		// grow to 21.
		members.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ClubTesting.waitFor(new UiWait.Condition() {
			public boolean holds() {
				return list.getExpandableListAdapter().getGroupCount() == 21;
			}
		});
	}
}

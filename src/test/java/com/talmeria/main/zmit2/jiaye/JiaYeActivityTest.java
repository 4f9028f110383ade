/*
 * Tests the user centre screen against a test server. The screen is reached by clicking the avatar
 * on a newly built BbsActivity and taking the activity that click starts. The tests check the
 * login number and counts after sign-in and after a pull to refresh, the guest view and which
 * entries ask for a login, that each entry starts its screen, binding and unbinding third-party
 * accounts including a bind that cannot reach the server, and the toast for a session already
 * ended on the server. UserCentreScreens supplies the shared helpers for sign-in, reading text,
 * waiting, and the started activity.
 */
package com.talmeria.main.zmit2.jiaye;

import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.signInAlice;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.started;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.text;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bbs.BbsActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.friends.MyAttentionActivity;
import com.talmeria.main.zmit2.friends.MyFansActivity;
import com.talmeria.main.zmit2.home.NewMyArticleActivity;
import com.talmeria.main.zmit2.home.NewMyCollectionActivity;
import com.talmeria.main.zmit2.home.ZmitMyEmail;
import com.talmeria.main.zmit2.home.ZmitMyclub;
import com.talmeria.main.zmit2.setting.SettingActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The user centre, opened from the forum tab's title avatar, and its entries. */
@RunWith(RobolectricTestRunner.class)
public class JiaYeActivityTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The forum tab's title avatar opens the user centre. */
	private static JiaYeActivity open() {
		// UserCentreScreens.next takes what the avatar click started and returns it as a
		// JiaYeActivity.
		BbsActivity forum = Robolectric.buildActivity(BbsActivity.class).setup().get();
		forum.findViewById(R.id.home_login).performClick();
		return UserCentreScreens.next(forum, JiaYeActivity.class);
	}

	/** A finger pulling the page down by 1200 px and letting go. */
	private static void pullDown(View view) {
		// Every event shares the down time t. The finger goes down at y 100, moves to 110, then
		// moves in 5 px steps from 115 to 1300, and lifts at 1300: a drag of 1200 px.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 110, 0));
		for (int y = 115; y <= 1300; y += 5) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 1300, 0));
	}

	@Test
	public void showsTheUserAndRefreshesOnPull() {
		signInAlice();
		JiaYeActivity home = open();
		// The login number is waited for first. The name and counts are read without waiting, so
		// they must be filled by the same load.
		waitText(home, R.id.loginNum, "这是您第1次登录");
		assertEquals("alice", text(home, R.id.newjiayename));
		assertEquals("0", text(home, R.id.tv_attention));
		// bob follows alice
		assertEquals("1", text(home, R.id.tv_fans));
		// For a signed-in user, the exit entry shows and the login prompt is hidden.
		assertEquals(View.VISIBLE, home.findViewById(R.id.exit).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.clickLogin).getVisibility());

		// she logs in again elsewhere; pulling the page down shows the new count
		Backend.signIn("alice", "alice123");
		// The second sign-in happens on the server after the screen loaded, so the count can only
		// show 2 through the reload the pull starts.
		pullDown(home.findViewById(R.id.refresh_root));
		waitText(home, R.id.loginNum, "这是您第2次登录");
	}

	@Test
	public void aGuestIsAskedToLogIn() {
		// Clearing the static name and flag makes the screen open as a guest.
		StaticString.user_name = "";
		StaticString.isLogin = false;
		JiaYeActivity home = open();
		assertEquals(View.VISIBLE, home.findViewById(R.id.clickLogin).getVisibility());
		// For a guest, the e-mail entry must lead to LoginActivity instead of its own screen.
		home.findViewById(R.id.my_email).performClick();
		assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());
		// history needs no login
		home.findViewById(R.id.recently_viewed).performClick();
		assertEquals(MyRecentlyViewedActivity.class.getName(),
				started(home).getComponent().getClassName());
	}

	@Test
	public void theEntriesOpenTheirScreens() {
		signInAlice();
		JiaYeActivity home = open();
		// entries and screens are parallel arrays: clicking entries[i] must start screens[i], so a
		// new entry needs its screen at the same index.
		int[] entries = { R.id.discuss, R.id.article, R.id.comment, R.id.collect, R.id.club,
				R.id.friend, R.id.my_email, R.id.sanLogin, R.id.rl_attention, R.id.rl_fans,
				R.id.jiaye_icon, R.id.setting, R.id.recently_viewed };
		Class<?>[] screens = { MycollectionTaolunArea.class, NewMyArticleActivity.class,
				NewMyCommentActivity.class, NewMyCollectionActivity.class, ZmitMyclub.class,
				NewMyFriendActivity.class, ZmitMyEmail.class, OtherLoginActivity.class,
				MyAttentionActivity.class, MyFansActivity.class, FriendsInfoActivity.class,
				SettingActivity.class, MyRecentlyViewedActivity.class };
		// The clicks run in order on the same screen, and each one is checked before the next.
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), started(home).getComponent().getClassName());
		}
		// the lawyer entry only for a lawyer
		StaticString.isJoinLawyer = true;
		// With isJoinLawyer set, rl_myInfo must start an activity whose flag extra is myInfo.
		home.findViewById(R.id.rl_myInfo).performClick();
		assertEquals("myInfo", started(home).getStringExtra("flag"));
		// No further started activity may be queued, so that click started exactly one.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void thirdPartyAccountsAreBoundAndUnbound() {
		signInAlice();
		// a Weibo sign-up (1202) bound her Weibo account
		server.state.users.get("alice").identities.put("weibo_77", "3");
		JiaYeActivity home = open();
		home.findViewById(R.id.sanLogin).performClick();
		OtherLoginActivity screen = UserCentreScreens.next(home, OtherLoginActivity.class);
		waitText(screen, R.id.tv_sina, "已绑定");
		assertEquals("未绑定", text(screen, R.id.tv_twitter));

		// Twitter on: the sign-in's success callback hands its account to bind
		screen.findViewById(R.id.switch2).performClick();
		UserCentreScreens.waitToast("twitter授权失败");
		screen.bind("twitter_42", "2");
		waitText(screen, R.id.tv_twitter, "已绑定");
		// Weibo off: unbound
		screen.findViewById(R.id.switch3).performClick();
		waitText(screen, R.id.tv_sina, "未绑定");
		// The map's text must show only the new identity, which proves the unbind removed the
		// earlier entry.
		assertEquals("{twitter_42=2}", server.state.users.get("alice").identities.toString());
	}

	@Test
	public void aBindThatCannotReachTheServerIsUndone() {
		signInAlice();
		JiaYeActivity home = open();
		home.findViewById(R.id.sanLogin).performClick();
		OtherLoginActivity screen = UserCentreScreens.next(home, OtherLoginActivity.class);
		waitText(screen, R.id.tv_twitter, "未绑定");
		// the switches answer once the screen has loaded the bindings
		final View twitter = screen.findViewById(R.id.switch2);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ReflectionHelpers.getField(twitter, "mOnCheckedChangeListener") != null;
			}
		}, 10000));
		twitter.performClick();
		UserCentreScreens.waitToast("twitter授权失败");
		// the network goes down before the sign-in's account is bound
		StaticString.setHost("http://127.0.0.1:1");
		screen.bind("twitter_42", "2");
		UserCentreScreens.waitToast("绑定失败");
		// After the failed bind, the label must stay unbound and the switch must be turned back
		// off.
		assertEquals("未绑定", text(screen, R.id.tv_twitter));
		assertFalse(((CompoundButton) screen.findViewById(R.id.switch2)).isChecked());
	}

	@Test
	public void anEndedSessionIsToldOnOpening() {
		signInAlice();
		// The session is ended on the server before the screen opens, so the screen's first load
		// meets an ended session.
		server.state.signOut(server.state.users.get("alice"));
		open();
		UserCentreScreens.waitToast("用户未登录或超时");
	}
}

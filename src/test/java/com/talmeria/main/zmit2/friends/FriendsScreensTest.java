/*
 * Drives the friend screens under Robolectric against a local server that Backend.start() brings
 * up before each test and tearDown stops: the FriendsInfoActivity profile, the follow and fans
 * lists, the friend request screen and the report screen. Each test builds a screen through
 * create, start and resume, acts on its views, then polls with UiWait for up to 10 seconds until a
 * toast, a text or a started activity appears, because the screens answer from background work.
 * Results are checked both on screen and in the server's FriendsArea. StaticString.isLogin and
 * user_name are static, so setUp and tearDown reset them to a guest and a signed-in test cannot
 * leak into the next.
 */
package com.talmeria.main.zmit2.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.home.ZmitUserInfoChange;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.FriendsArea;
import com.talmeria.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The branches the friend screens rest on: own profile, guest, unknown user, refusals. */
@RunWith(RobolectricTestRunner.class)
public class FriendsScreensTest {

	private StandInServer server;
	private FriendsArea friends;

	@Before
	public void setUp() {
		server = Backend.start();
		// Kept for the whole test so assertions can read what the screens actually sent to the
		// server, such as follows, pending requests and reports.
		friends = (FriendsArea) server.state.areas.get("friends");
		StaticString.isLogin = false;
		StaticString.user_name = "";
	}

	@After
	public void tearDown() {
		server.stop();
		StaticString.isLogin = false;
		StaticString.user_name = "";
	}

	/**
	 * setup() runs create, start and resume, so the profile request has already been started when
	 * this returns and callers must wait for its answer.
	 */
	private static FriendsInfoActivity profile(String name) {
		Intent i = FriendsJobsTest.profileOf(name);
		return Robolectric.buildActivity(FriendsInfoActivity.class, i).setup().get();
	}

	/**
	 * A toast can come from a callback after the click returns, so ShadowToast is polled for the
	 * exact text rather than checked once; returns false after 10 seconds without it.
	 */
	private static boolean toast(final String text) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowToast.showedToast(text);
			}
		}, 10000);
	}

	@Test
	public void ownProfileHidesTheActionsAndEditsItself() {
		Backend.signIn("alice", "alice123");
		final FriendsInfoActivity a = profile("alice");
		// The nickname line fills only after the profile answer arrives, so waiting on it makes
		// the visibility checks below see the loaded layout rather than the initial one.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "昵称:Alice".equals(FriendsJobsTest.text(a, R.id.tv_nickname));
			}
		}, 10000));
		assertEquals(View.GONE, a.findViewById(R.id.tv_addfriend).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_attention_btn).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_email).getVisibility());
		// On one's own profile ib_right opens the edit screen, and the loaded nickname travels in
		// the "nickName" extra.
		a.findViewById(R.id.ib_right).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(ZmitUserInfoChange.class.getName(), edit.getComponent().getClassName());
		assertEquals("Alice", edit.getStringExtra("nickName"));
	}

	@Test
	public void aGuestIsSentToLoginToFollow() {
		// No sign-in in this test, so the follow tap must route to login and leave the server's
		// follow set unchanged.
		final FriendsInfoActivity a = profile("bob");
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "+关注".equals(FriendsJobsTest.text(a, R.id.tv_attention_btn));
			}
		}, 10000));
		a.findViewById(R.id.tv_attention_btn).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(friends.follows("alice", "bob"));
	}

	@Test
	public void anUnknownUserShowsTheServersText() {
		profile("nobody");
		assertTrue(toast("该用户不存在"));
	}

	/** A guest's list screen sends to the login screen. */
	private static boolean sendsToLogin(final Activity a) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// peekNextStartedActivity leaves the intent in place, so repeated polls see the
				// same one instead of consuming it on the first check.
				Intent next = shadowOf(a).peekNextStartedActivity();
				return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
			}
		}, 10000);
	}

	@Test
	public void aGuestsFollowListSendsToLogin() {
		assertTrue(sendsToLogin(Robolectric.buildActivity(MyAttentionActivity.class).setup().get()));
	}

	@Test
	public void aGuestsFansListSendsToLogin() {
		assertTrue(sendsToLogin(Robolectric.buildActivity(MyFansActivity.class).setup().get()));
	}

	@Test
	public void aProfileThatCannotLoadClosesItsLoadingDialog() {
		// Stopping the server first makes the profile request fail; the test then requires that
		// the loading dialog is dismissed rather than left up.
		server.stop();
		profile("bob");
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		}, 10000));
	}

	@Test
	public void friendRequestRefusalsAreShownAndTheScreenStays() {
		Backend.signIn("alice", "alice123");
		Intent i = new Intent();
		i.putExtra("userName", "bob");
		i.putExtra("numeral_user_id", "0");
		AddFriendsApplayActivity a = Robolectric.buildActivity(AddFriendsApplayActivity.class, i).setup().get();
		EditText reason = (EditText) a.findViewById(R.id.et_content);
		// An empty reason is refused on the screen before any request, so the toast is checked at
		// once without polling and bob has no pending requests.
		reason.setText("");
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(ShadowToast.showedToast("好友申请理由不能为空！"));
		assertTrue(friends.requestsTo("bob").isEmpty());

		reason.setText("你好");
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(toast("好友申请成功"));
		// A fresh screen for the same target submits again; the server refuses the duplicate, the
		// screen must not finish, and bob still holds exactly one request.
		a = Robolectric.buildActivity(AddFriendsApplayActivity.class, i).setup().get();
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(toast("您已发送过好友申请，请等待对方验证"));
		assertFalse(a.isFinishing());
		assertEquals(1, friends.requestsTo("bob").size());
	}

	@Test
	public void anEmptyReportIsNotSent() {
		Backend.signIn("alice", "alice123");
		Intent i = new Intent();
		i.putExtra("reportedId", "bob");
		ReportedUserActivity a = Robolectric.buildActivity(ReportedUserActivity.class, i).setup().get();
		// Submitting with the reason box untouched is refused locally: no report reaches the
		// server and no other screen is started.
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(ShadowToast.showedToast("请输入举报理由"));
		assertTrue(friends.reports.isEmpty());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}

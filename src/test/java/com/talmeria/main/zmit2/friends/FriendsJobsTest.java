/*
 * Tests friend-related screens under Robolectric, each entered the way the app reaches it, against
 * a server that Backend.start launches for each test with alice signed in. Each move between
 * screens works the same way: the previous activity records an intent, next() checks its target
 * class and builds that activity from it. Work that the screens finish asynchronously is awaited
 * by polling UiWait conditions with time limits. Server-side effects are checked on the
 * FriendsArea through follows, isFriend, isBlack, requestsTo and reports.
 */
package com.talmeria.main.zmit2.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.view.UISwitchButton;
import com.talmeria.mainChina.R;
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

/** The friends jobs, each from the screen the app reaches it by, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

	private StandInServer server;
	private FriendsArea friends;

	@Before
	public void setUp() {
		server = Backend.start();
		// The area stored under "friends" must be a FriendsArea, or this cast throws.
		friends = (FriendsArea) server.state.areas.get("friends");
		// Every test starts signed in as alice; usersIFollowFilterAndRecentActivity signs in again
		// as bob.
		Backend.signIn("alice", "alice123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A profile as an author tap opens it (adapters' goPerson). */
	static Intent profileOf(String name) {
		Intent i = new Intent();
		i.putExtra("userName", name);
		// The icon URL is empty and num_userid is a fixed value; only userName picks the profile
		// that is shown.
		i.putExtra("userIconUrl", "");
		i.putExtra("num_userid", "x");
		return i;
	}

	private FriendsInfoActivity openProfile(String name) {
		Intent i = profileOf(name);
		// profileOf sets no component, so the target class is added here before the activity is
		// built.
		i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), FriendsInfoActivity.class);
		final FriendsInfoActivity a = Robolectric.buildActivity(FriendsInfoActivity.class, i).setup().get();
		// The nickname label gains its prefix only once the profile data has arrived; the
		// assertion fails if that takes more than 10 s.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return text(a, R.id.tv_nickname).startsWith("昵称:");
			}
		}, 10000));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent from the queue, so each recorded start can be
	 * followed only once.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Row taps reach the screen through its handler, which then starts the next screen. */
	private static void waitStarted(final Activity a) {
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// Peeking leaves the intent queued so that next() or getNextStartedActivity can
				// still take it.
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		}, 5000));
	}

	private static boolean waitToast(final String text) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// showedToast looks at every toast shown so far, not only the latest, so a later
				// toast does not hide this one.
				return ShadowToast.showedToast(text);
			}
		}, 10000);
	}

	@Test
	public void profileShowsTheUsersData() {
		FriendsInfoActivity a = openProfile("bob");
		assertEquals("昵称:Bob", text(a, R.id.tv_nickname));
		assertEquals("版主", text(a, R.id.tv_identify));
		assertEquals("1280(高级站友)", text(a, R.id.tv_jingyz));
		assertEquals("365", text(a, R.id.tv_loginNum));
		assertEquals("210", text(a, R.id.tv_postArticleNum));
		assertEquals("800", text(a, R.id.tv_weibi));
		assertEquals("640", text(a, R.id.tv_keyongweibi));
		assertEquals("加为好友", text(a, R.id.tv_addfriend));
		assertEquals("+关注", text(a, R.id.tv_attention_btn));
	}

	@Test
	public void followThenUnfollow() {
		final FriendsInfoActivity a = openProfile("bob");
		// The same button both follows and unfollows; the wait checks its label flipping after the
		// server answers.
		a.findViewById(R.id.tv_attention_btn).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "取消关注".equals(text(a, R.id.tv_attention_btn));
			}
		}, 10000));
		assertTrue(friends.follows("alice", "bob"));
		// The tv_attention view is shown once the profile is followed.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_attention).getVisibility());

		a.findViewById(R.id.tv_attention_btn).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "+关注".equals(text(a, R.id.tv_attention_btn));
			}
		}, 10000));
		assertFalse(friends.follows("alice", "bob"));
	}

	@Test
	public void friendRequestWaitsForTheOtherUser() {
		FriendsInfoActivity profile = openProfile("bob");
		profile.findViewById(R.id.tv_addfriend).performClick();
		final AddFriendsApplayActivity a = next(profile, AddFriendsApplayActivity.class);
		EditText reason = (EditText) a.findViewById(R.id.et_content);
		// The reason field comes prefilled with a text built from the signed-in user's name.
		assertEquals("我是alice,希望添加你为好友", reason.getText().toString());
		reason.setText("一起去爬山吧");
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return a.isFinishing();
			}
		}, 10000));
		assertEquals(1, friends.requestsTo("bob").size());
		FriendsArea.Request r = friends.requestsTo("bob").get(0);
		assertEquals("alice", r.from);
		assertEquals("一起去爬山吧", r.reason);
		// The request stays in status "N" and no friendship exists until the other user answers.
		assertEquals("N", r.status);
		assertFalse(friends.isFriend("alice", "bob"));
	}

	@Test
	public void findAUserOnTheServerAndOpenTheProfile() {
		AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		assertEquals("我的用户名:alice", text(add, R.id.tv_username));
		add.findViewById(R.id.tv_search).performClick();
		final SearchFriendsActivity a = next(add, SearchFriendsActivity.class);
		// The search key is upper case while the result row shows "bob", so the search matches
		// without regard to case.
		search(a, "BOB");
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ((ListView) a.findViewById(R.id.lv_listview)).getCount() == 1;
			}
		}, 10000));
		ListView list = (ListView) a.findViewById(R.id.lv_listview);
		// The row is built straight from the adapter and clicked, so the click goes through the
		// listeners the adapter sets.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("bob", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
		row.performClick();
		waitStarted(a);
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(FriendsInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("bob", profile.getStringExtra("userName"));
	}

	@Test
	public void findAContactLocally() {
		User contact = new User();
		contact.setUser_id("bob");
		contact.setUserStatus("1");
		// Stores bob as a local contact only; carol is never stored, which is why the second
		// search ends in the not-found toast.
		UserDao.insert(contact);
		Intent i = new Intent();
		// flag 2 makes the screen search local contacts rather than the server.
		i.putExtra("flag", 2);
		final SearchFriendsActivity a = Robolectric.buildActivity(SearchFriendsActivity.class, i).setup().get();
		search(a, "bob");
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ((ListView) a.findViewById(R.id.lv_listview)).getCount() == 1;
			}
		}, 5000));
		search(a, "carol");
		assertTrue(waitToast("没有找到这位好友哦(づ￣3￣)づ╭❤～"));
	}

	private static void search(SearchFriendsActivity a, String key) {
		EditText et = (EditText) a.findViewById(R.id.et_username);
		et.requestFocus();
		// Robolectric's activity reports the focus only when told
		shadowOf(a).setCurrentFocus(et);
		et.setText(key);
		// Only the key-down event of Enter is sent; that alone triggers the search.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void usersIFollowFilterAndRecentActivity() {
		// Signing in again replaces the alice session from setUp.
		Backend.signIn("bob", "bob12345");
		final MyAttentionActivity a = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.plv_listview);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The list carries header views, so data has arrived only when the count exceeds
				// the header count.
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
			}
		}, 10000));

		a.findViewById(R.id.ll_search).performClick();
		final SearchAttentionUserActivity search = next(a, SearchAttentionUserActivity.class);
		((EditText) search.findViewById(R.id.et_username)).setText("ali");
		ListView found = (ListView) search.findViewById(R.id.lv_listview);
		assertEquals(1, found.getAdapter().getCount());
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("动态", ((TextView) ((ViewGroup) row).getChildAt(2)).getText().toString());
		((ViewGroup) row).getChildAt(2).performClick();
		waitStarted(search);
		FriendRecentActionActivity recent = next(search, FriendRecentActionActivity.class);
		assertEquals("alice", text(recent, R.id.tv_middle_title));
	}

	@Test
	public void followAFanBack() {
		final MyFansActivity a = Robolectric.buildActivity(MyFansActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.plv_listview);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
			}
		}, 10000));
		// The first data row sits right after the header views.
		int pos = list.getHeaderViewsCount();
		final ViewGroup row = (ViewGroup) list.getAdapter().getView(pos, null, list);
		TextView button = (TextView) row.getChildAt(3);
		assertEquals("+关注", button.getText().toString());
		button.performClick();
		// The wait's result is not asserted; if no dialog appears, the next line fails on null.
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}, 2000);
		// The first item of the dialog confirms the follow.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The row is rebuilt on every poll so the label reflects the adapter's current
				// data.
				ViewGroup r = (ViewGroup) list.getAdapter().getView(
						list.getHeaderViewsCount(), null, list);
				return "已关注".equals(((TextView) r.getChildAt(3)).getText().toString());
			}
		}, 10000));
		assertTrue(friends.follows("alice", "bob"));
	}

	@Test
	public void blacklistSwitchOnAndOff() {
		FriendsInfoActivity profile = openProfile("bob");
		profile.findViewById(R.id.ib_right).performClick();
		SettingUserInfoActivity a = next(profile, SettingUserInfoActivity.class);
		UISwitchButton blacklist = (UISwitchButton) a.findViewById(R.id.btn_blacklist);
		// The switch starts off because bob is not blacklisted on a fresh server.
		assertFalse(blacklist.isChecked());
		blacklist.performClick();
		assertTrue(waitToast("加入黑名单成功"));
		assertTrue(friends.isBlack("alice", "bob"));
		blacklist.performClick();
		assertTrue(waitToast("移除成功"));
		assertFalse(friends.isBlack("alice", "bob"));
	}

	@Test
	public void deleteAFriend() {
		// Making them friends first changes the profile's button to "发消息" and shows the delete
		// button in settings.
		befriend("bob");
		FriendsInfoActivity profile = openProfile("bob");
		assertEquals("发消息", text(profile, R.id.tv_addfriend));
		profile.findViewById(R.id.ib_right).performClick();
		SettingUserInfoActivity a = next(profile, SettingUserInfoActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_deletefriend).getVisibility());
		a.findViewById(R.id.btn_deletefriend).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// On this dialog the negative button is the one that goes ahead with the deletion.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(waitToast("删除好友成功"));
		assertFalse(friends.isFriend("alice", "bob"));
		// After a successful deletion, the profile behind the settings screen is closed as well.
		assertTrue(profile.isFinishing());
	}

	/** alice asks and the other user accepts, as the chat area's answer (08033) does. */
	private void befriend(String name) {
		try {
			// Sends the request directly through LogicProxy, with no screen involved; any
			// Throwable is wrapped so that callers need not declare it.
			new com.talmeria.model.LogicProxy().requestAddFriendsApply("alice", name, "你好");
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
		// Accepts the first request addressed to that user, which is the one just sent on a fresh
		// server.
		friends.answer(friends.requestsTo(name).get(0), true);
	}

	@Test
	public void reportAUser() {
		FriendsInfoActivity profile = openProfile("bob");
		profile.findViewById(R.id.ib_right).performClick();
		SettingUserInfoActivity settings = next(profile, SettingUserInfoActivity.class);
		settings.findViewById(R.id.rl_report).performClick();
		final ReportedUserActivity a = next(settings, ReportedUserActivity.class);
		((EditText) a.findViewById(R.id.et_content)).setText("发布广告");
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return a.isFinishing();
			}
		}, 10000));
		// A fresh server holds no reports, so exactly one must exist after the submit.
		assertEquals(1, friends.reports.size());
		assertEquals("alice", friends.reports.get(0).reporter);
		assertEquals("bob", friends.reports.get(0).reported);
		assertEquals("发布广告", friends.reports.get(0).description);
	}
}

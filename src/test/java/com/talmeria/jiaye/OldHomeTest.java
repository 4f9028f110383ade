/*
 * Checks the old user home JiayeIndex and the screens it opens, with alice signed in against a
 * fresh server. shown builds the home and waits for its expandable list, child reads a child row,
 * and pull sends the touch events of a pull refresh; afterAFailedPull combines these with an
 * unreachable host. The MyArticle tests cover its two tabs, opening rows after failed loads, and
 * deletes; the remaining tests write mail with PostEmail, read it with CopyOfEmail, and open
 * Person and MyClub.
 */
package com.talmeria.jiaye;

import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.confirm;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.listShows;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.pullDown;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.row;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.signInAlice;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.started;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.waitText;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.comm.ShowContent;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ClubArea;
import com.talmeria.server.ForumArea;
import com.talmeria.server.StandInServer;
import com.talmeria.server.UserCentreArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The old user home (JiayeIndex) and the screens it opens, reached through the old bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {

	/**
	 * Started before each test, with alice signed in, and stopped after it.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
		signInAlice();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The text of child c of group g. */
	private static String child(ExpandableListView list, int g, int c) {
		// getChildView with a null convertView builds a fresh row, so the child does not have to
		// be on screen or expanded.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		TextView first = (TextView) adapter.getChildView(g, c, false, null, list).findViewById(
				g == 0 ? R.id.text : R.id.groupTo);
		return first.getText().toString();
	}

	@Test
	public void theGroupsShowMyArticlesClubsAndMail() {
		JiayeIndex home = Robolectric.buildActivity(JiayeIndex.class).setup().get();
		final ExpandableListView list = (ExpandableListView) home.findViewById(android.R.id.list);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// Six groups means every part of the home has loaded, not just the adapter being
				// set.
				return list.getExpandableListAdapter() != null
						&& list.getExpandableListAdapter().getGroupCount() == 6;
			}
		}, 10000));
		// Group 0 lists my articles with numbered rows, group 2 the clubs, and group 5 the mail
		// counts.
		assertTrue(child(list, 0, 0).startsWith("1."));
		assertEquals("1.登山俱乐部(hiking)", child(list, 2, 0));
		assertTrue(child(list, 5, 0).contains("1"));
		// a tap on a mail row opens its box, on the last one the folders
		home.onChildClick(list, null, 5, 1, 0);
		Intent inbox = started(home);
		assertEquals(EmailList.class.getName(), inbox.getComponent().getClassName());
		assertEquals("receive", inbox.getStringExtra("type"));
		home.onChildClick(list, null, 5, 4, 0);
		assertEquals(EmailBox.class.getName(), started(home).getComponent().getClassName());
	}

	/** Pulls the old home's list down far enough and lets go, as a pull refresh starts. */
	private static void pull(JiayeIndex home) {
		// A small move after the down starts the drag, then a long move to 3000 and a release
		// there pass the distance a refresh needs.
		home.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		home.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 10, 0));
		home.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 3000, 0));
		home.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 3000, 0));
	}

	/** The old home once its groups show. */
	private static JiayeIndex shown() {
		JiayeIndex home = Robolectric.buildActivity(JiayeIndex.class).setup().get();
		final ExpandableListView list = (ExpandableListView) home.findViewById(android.R.id.list);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// Only the adapter is awaited; callers wait for the rows they need themselves.
				return list.getExpandableListAdapter() != null;
			}
		}, 10000));
		return home;
	}

	/** The old home once shown, after a pull refresh that the network failed. */
	private static JiayeIndex afterAFailedPull() {
		JiayeIndex home = shown();
		// The host is left unreachable; the helper's callers need no further network calls.
		StaticString.setHost("http://127.0.0.1:1");
		pull(home);
		// The toast means the failed refresh has finished.
		waitToast("网络连接异常，请检查网络后重试");
		return home;
	}

	@Test
	public void aFailedPullRefreshLetsTheHeaderGoAndTakesTheNextPull() {
		JiayeIndex home = afterAFailedPull();
		ExpandableListView list = (ExpandableListView) home.findViewById(android.R.id.list);
		// Position 0 of the wrapped adapter is the pull header.
		View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		// The header is back to 下拉刷新 and no refresh is running, so the next pull can start.
		assertEquals("下拉刷新",
				((TextView) header.findViewById(R.id.head_tipsTextView)).getText().toString());
		assertFalse(home.isDownRefreshing());
	}

	@Test
	public void theRowsStillShownOpenAfterAFailedPullRefresh() {
		JiayeIndex home = afterAFailedPull();
		// The row at group 0, child 0 was loaded before the failure, and a tap on it still opens
		// the reader.
		home.onChildClick((ExpandableListView) home.findViewById(android.R.id.list), null, 0, 0, 0);
		assertEquals(ShowContent.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void aFailedClubTapTakesItsProgressDialogAway() {
		JiayeIndex home = shown();
		StaticString.setHost("http://127.0.0.1:1");
		home.onChildClick((ExpandableListView) home.findViewById(android.R.id.list), null, 2, 0, 0);
		// The dialog is taken right after the tap, before the failure, so it is the club's
		// progress dialog.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitToast("网络连接异常，请检查网络后重试");
		// The progress dialog is gone once the failure toast shows.
		assertFalse(progress.isShowing());
	}

	@Test
	public void aClubReplyLackingAFieldIsShown() {
		JiayeIndex home = shown();
		((ClubArea) server.state.areas.get("club")).club("hiking").desc = null;
		home.onChildClick((ExpandableListView) home.findViewById(android.R.id.list), null, 2, 0, 0);
		waitToast("数据解析失败，请稍后重试");
	}

	@Test
	public void myArticlesListBothTabs() {
		final MyArticle mine = Robolectric.buildActivity(MyArticle.class).setup().get();
		final ListView list = (ListView) mine.findViewById(android.R.id.list);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return listShows(list, "Android 开发入门");
			}
		}, 10000));
		// The club tab loads its own rows into the same list.
		mine.findViewById(R.id.my_article_tab_club).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return listShows(list, "俱乐部守则");
			}
		}, 10000));
	}

	@Test
	public void aClubTabRowOpensItsClubPost() {
		MyArticle mine = Robolectric.buildActivity(MyArticle.class).setup().get();
		ListView list = (ListView) mine.findViewById(android.R.id.list);
		row(list, "Android 开发入门");
		mine.findViewById(R.id.my_article_tab_club).performClick();
		View rules = row(list, "俱乐部守则");
		list.performItemClick(rules, list.getPositionForView(rules), 0);
		Intent post = started(mine);
		assertEquals(PostContentActivity.class.getName(), post.getComponent().getClassName());
		// A club post opens PostContentActivity with the club's English name and flag 2.
		assertEquals("hiking", post.getStringExtra("boardNameEn"));
		assertEquals(2, post.getIntExtra("flag", 0));
	}

	@Test
	public void myArticlesStillOpenAfterAFailedPullRefresh() {
		MyArticle mine = Robolectric.buildActivity(MyArticle.class).setup().get();
		ListView list = (ListView) mine.findViewById(android.R.id.list);
		row(list, "Android 开发入门");
		StaticString.setHost("http://127.0.0.1:1");
		// The pull refresh fails because the host is unreachable.
		pullDown(list);
		boardArticleOpensAfterTheFailure(mine, list);
	}

	@Test
	public void myArticlesStillOpenAfterAFailedSwitchToTheClubTab() {
		MyArticle mine = Robolectric.buildActivity(MyArticle.class).setup().get();
		ListView list = (ListView) mine.findViewById(android.R.id.list);
		row(list, "Android 开发入门");
		StaticString.setHost("http://127.0.0.1:1");
		// Switching to the club tab fails the same way and leaves the board rows shown.
		mine.findViewById(R.id.my_article_tab_club).performClick();
		boardArticleOpensAfterTheFailure(mine, list);
	}

	/** Once the failed load has said so, a tap on the board article still shown opens it. */
	private static void boardArticleOpensAfterTheFailure(MyArticle mine, ListView list) {
		waitToast("网络连接异常，请检查网络后重试");
		// The row is fetched again after the toast, so the tap uses the view shown after the
		// failure.
		View first = row(list, "Android 开发入门");
		list.performItemClick(first, list.getPositionForView(first), 0);
		assertEquals(ShowContent.class.getName(), started(mine).getComponent().getClassName());
	}

	@Test
	public void aTapAfterADeleteOpensTheRowTapped() {
		MyArticle mine = Robolectric.buildActivity(MyArticle.class).setup().get();
		final ListView list = (ListView) mine.findViewById(android.R.id.list);
		row(list, "Android 开发入门");
		// The count is taken after the first load, so the delete must lower it by exactly one.
		final int rows = list.getCount();
		// The long press is sent to the row at position 1 through the list's listener.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		confirm();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return list.getCount() == rows - 1;
			}
		}, 10000));
		// After the delete, position 1 holds the row that was below the deleted one.
		ArticleBean second = (ArticleBean) list.getItemAtPosition(1);
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent read = started(mine);
		// The reader gets every article id and a position; the id at that position must be the id
		// of the row tapped.
		assertEquals(second.getArticleId(), String.valueOf(read.getIntegerArrayListExtra("articleID")
				.get(read.getIntExtra("position", -1))));
	}

	@Test
	public void aDeleteInTheClubTabLeavesTheBoardArticles() {
		MyArticle mine = Robolectric.buildActivity(MyArticle.class).setup().get();
		ListView list = (ListView) mine.findViewById(android.R.id.list);
		row(list, "Android 开发入门");
		mine.findViewById(R.id.my_article_tab_club).performClick();
		View rules = row(list, "俱乐部守则");
		final ForumArea forum = (ForumArea) server.state.areas.get("forum");
		final int posts = forum.posts.size();
		// The long press is on the club article 俱乐部守则.
		list.getOnItemLongClickListener().onItemLongClick(list, rules,
				list.getPositionForView(rules), 0);
		confirm();
		// Either the forum changes or a 删除文章 dialog shows, so the wait ends whichever happens
		// first.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return forum.posts.size() != posts || (d != null && d.isShowing()
						&& "删除文章".equals(String.valueOf(shadowOf(d).getTitle())));
			}
		}, 10000));
		// The forum post count is unchanged, so a club delete removed no board article.
		assertEquals(posts, forum.posts.size());
	}

	@Test
	public void aMailIsWrittenInTheOldHome() {
		PostEmail write = Robolectric.buildActivity(PostEmail.class).setup().get();
		((EditText) write.findViewById(R.id.post_email_receiver)).setText("bob");
		((EditText) write.findViewById(R.id.post_email_title)).setText("老家页来信");
		((EditText) write.findViewById(R.id.post_email_text)).setText("你好。");
		write.findViewById(R.id.buttonComm).performClick();
		final UserCentreArea centre = (UserCentreArea) server.state.areas.get("usercentre");
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// bob already has one mail, so two mails means the new one arrived.
				return centre.box("bob", UserCentreArea.INBOX).size() == 2;
			}
		}, 10000));
		// The new mail is first in bob's inbox.
		assertEquals("老家页来信", centre.box("bob", UserCentreArea.INBOX).get(0).mail.optString(
				"title"));
	}

	@Test
	public void theOldReaderShowsAMailsText() {
		int id = ((UserCentreArea) server.state.areas.get("usercentre"))
				.box("alice", UserCentreArea.INBOX).get(0).id();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CopyOfEmail.class);
		i.putExtra("type", "r");
		// The old reader takes type r and the mail number as an int.
		i.putExtra("num", id);
		CopyOfEmail mail = Robolectric.buildActivity(CopyOfEmail.class, i).setup().get();
		waitText(mail, R.id.email_text, "周六晚上七点，老地方见。\n记得带相机。");
	}

	@Test
	public void aProfileAndMyClubsOpen() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Person.class);
		i.putExtra("name", "家页");
		i.putExtra("username", "bob");
		final Person bob = Robolectric.buildActivity(Person.class, i).setup().get();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ((TextView) bob.findViewById(R.id.shuomdzw)).getText().toString()
						.contains("在多伦多读书");
			}
		}, 20000));

		MyClub clubs = Robolectric.buildActivity(MyClub.class).setup().get();
		final ListView list = (ListView) clubs.findViewById(android.R.id.list);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The club list shows 登山俱乐部 once it has loaded.
				return listShows(list, "登山俱乐部");
			}
		}, 10000));
	}
}

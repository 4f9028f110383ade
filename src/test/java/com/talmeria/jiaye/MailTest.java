/*
 * Checks the mailbox screens against the server's user centre area for alice, who is signed in
 * before each test. openBox builds EmailList with the title, type and optional folder path that
 * the mailbox and folder list pass, and list returns its ListView. Each test taps, long-presses or
 * pulls a screen, waits with UiWait or the UserCentreScreens helpers, and checks both the screen
 * and the boxes the area keeps for alice and bob. openBox and list are package-visible, so
 * MailRulesTest uses them too.
 */
package com.talmeria.jiaye;

import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.answer;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.confirm;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.listShows;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.next;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.pullDown;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.row;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.signInAlice;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.text;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.waitFinished;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.waitText;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.home.ZmitSendEmail;
import com.talmeria.mainChina.R;
import com.talmeria.server.StandInServer;
import com.talmeria.server.UserCentreArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A box's mails, reading one, the custom folders, as the mailbox opens them. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	/**
	 * Started before each test and stopped after it.
	 */
	private StandInServer server;
	/**
	 * Taken after the server starts, so the checks read the boxes of this test's server.
	 */
	private UserCentreArea centre;

	@Before
	public void setUp() {
		server = Backend.start();
		centre = (UserCentreArea) server.state.areas.get("usercentre");
		signInAlice();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A box as the mailbox overview (ZmitMyEmail) or the folder list (EmailBox) opens it. */
	static EmailList openBox(String title, String type, String path) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EmailList.class);
		i.putExtra("title", title);
		i.putExtra("type", type);
		// path is added only when given; it is set only for a custom folder's box.
		if (path != null) {
			i.putExtra("path", path);
		}
		return Robolectric.buildActivity(EmailList.class, i).setup().get();
	}

	static ListView list(EmailList box) {
		// Each mail screen shows its rows in the view with id zmit_list.
		return (ListView) box.findViewById(R.id.zmit_list);
	}

	@Test
	public void deletingFromTheInboxMovesTheMailToTheTrash() {
		final EmailList inbox = openBox("收件箱", "receive", null);
		// The long press asks for confirmation, and confirm accepts it.
		row(list(inbox), "周末聚会").performLongClick();
		confirm();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !listShows(list(inbox), "周末聚会");
			}
		}, 10000));
		// The mail left the inbox and is the first mail in the trash.
		assertEquals(0, centre.box("alice", UserCentreArea.INBOX).size());
		assertEquals("周末聚会", title(centre.box("alice", UserCentreArea.TRASH).get(0)));

		// from the trash it goes for good
		final EmailList trash = openBox("垃圾箱", "deleted", null);
		row(list(trash), "周末聚会").performLongClick();
		confirm();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !listShows(list(trash), "周末聚会");
			}
		}, 10000));
		assertEquals(0, centre.box("alice", UserCentreArea.TRASH).size());
		// bob's copy of what he sent stays
		assertEquals("周末聚会", title(centre.box("bob", UserCentreArea.SENT).get(1)));
	}

	@Test
	public void aMailIsReadAndAnsweredWithAQuote() {
		EmailList inbox = openBox("收件箱", "receive", null);
		row(list(inbox), "周末聚会").performClick();
		Email mail = next(inbox, Email.class);
		waitText(mail, R.id.mit_id_email_text, "周六晚上七点，老地方见。\n记得带相机。");
		assertEquals("bob", text(mail, R.id.mit_id_email_sender));
		// Opening the mail marks alice's inbox copy as read on the server.
		assertTrue(centre.box("alice", UserCentreArea.INBOX).get(0).mail.optBoolean("read"));

		mail.findViewById(R.id.mit_id_email_info_return).performClick();
		ZmitSendEmail reply = next(mail, ZmitSendEmail.class);
		assertEquals("bob", text(reply, R.id.zmit_id_friendsID));
		// The reply title starts with a space before Re:, and the quote below puts ": " before
		// each line of the original text.
		assertEquals(" Re: 周末聚会", text(reply, R.id.zmit_id_titleET));
		assertEquals("\n【 在 bob 的来信中提到: 】\n: 周六晚上七点，老地方见。\n: 记得带相机。\n",
				text(reply, R.id.zmit_id_email_text));
	}

	@Test
	public void aSentMailIsDeletedFromTheReader() {
		EmailList sent = openBox("发件箱", "send", null);
		// the sent box names the recipient
		row(list(sent), "版面活动");
		// In the sent box the row shows the recipient, bob, instead of the sender.
		assertTrue(listShows(list(sent), "bob"));
		row(list(sent), "版面活动").performClick();
		Email mail = next(sent, Email.class);
		waitText(mail, R.id.mit_id_email_text, "下周版面活动的安排发给你了。");
		mail.findViewById(R.id.mit_id_email_info_delete).performClick();
		confirm();
		answer("邮件删除成功");
		// The reader finishes after the 邮件删除成功 answer, and the mail moves from sent to trash.
		waitFinished(mail);
		assertEquals(0, centre.box("alice", UserCentreArea.SENT).size());
		assertEquals("版面活动", title(centre.box("alice", UserCentreArea.TRASH).get(0)));
	}

	@Test
	public void customFoldersOpenAndAreDeleted() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EmailBox.class);
		i.putExtra("title", "邮件夹");
		i.putExtra("type", "custom");
		final EmailBox folders = Robolectric.buildActivity(EmailBox.class, i).setup().get();
		final ListView list = (ListView) folders.findViewById(R.id.zmit_list);
		android.view.View folder = row(list, "工作");
		list.performItemClick(folder, list.getPositionForView(folder), 0);
		EmailList work = next(folders, EmailList.class);
		// The folder's box is opened with path F.work for the folder 工作.
		assertEquals("F.work", work.getIntent().getStringExtra("path"));
		row(list(work), "项目进度").performClick();
		Email mail = next(work, Email.class);
		waitText(mail, R.id.mit_id_email_text, "本周进度已更新。");

		// The row is fetched again because the list may have been rebuilt while the folder was
		// open.
		folder = row(list, "工作");
		// a long press, as the list reports it
		list.getOnItemLongClickListener().onItemLongClick(list, folder,
				list.getPositionForView(folder), 0);
		confirm();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// Both the server folder and its row must go; the folder's mail is moved to the
				// trash.
				return centre.foldersOf("alice").isEmpty() && !listShows(list, "工作");
			}
		}, 10000));
		assertEquals("项目进度", title(centre.box("alice", UserCentreArea.TRASH).get(0)));
	}

	@Test
	public void theNewMailListShowsOnlyUnreadMails() {
		EmailList fresh = openBox("新邮件", "new", null);
		row(list(fresh), "周末聚会");
		// 项目进度 is not shown in the new-mail list, because only unread mails are listed and that
		// mail is not unread.
		assertFalse(listShows(list(fresh), "项目进度"));
	}

	@Test
	public void theFirstPageButtonShowsThePageOnce() {
		EmailList inbox = openBox("收件箱", "receive", null);
		row(list(inbox), "周末聚会");
		final ListView list = list(inbox);
		// The adapter before the tap is kept, so a new adapter shows that the page was loaded
		// again.
		final ListAdapter before = list.getAdapter();
		int shown = mails(before);
		inbox.findViewById(R.id.tFirstPage).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return list.getAdapter() != before;
			}
		}, 10000));
		// The page shows the same number of mails as before, not the rows added twice.
		assertEquals(shown, mails(list.getAdapter()));
	}

	@Test
	public void anEmptyBoxShowsAMailPulledIn() throws Throwable {
		EmailList trash = openBox("垃圾箱", "deleted", null);
		// The empty trash shows the no_data toast first.
		waitToast(RuntimeEnvironment.getApplication().getString(R.string.no_data));
		int id = centre.box("alice", UserCentreArea.INBOX).get(0).id();
		// The app's delete call moves the inbox mail to the trash, and the pull down then shows
		// it.
		new com.talmeria.model.LogicProxy().deleteEmail("r", "M." + id + ".A");
		pullDown(list(trash));
		row(list(trash), "周末聚会");
	}

	private static int mails(ListAdapter adapter) {
		// The count is taken from the wrapped adapter, so header and footer rows are not counted.
		return ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
	}

	private static String title(UserCentreArea.Copy copy) {
		// optString returns an empty string if a copy has no title.
		return copy.mail.optString("title");
	}
}

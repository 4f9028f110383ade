/*
 * Tests the mailbox overview ZmitMyEmail and writing with ZmitSendEmail: the overview's box counts
 * and the screens they open, a sent mail landing in bob's inbox and alice's sent box with a chat
 * notice published, and refusals that keep the page open. Alice is signed in before each test, and
 * the server's UserCentreArea and ChatArea are read back to check what the screen sent. answer
 * dismisses or confirms the dialog that shows the given text.
 */
package com.talmeria.main.zmit2.home;

import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.answer;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.next;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.signInAlice;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.text;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.jiaye.EmailBox;
import com.talmeria.jiaye.EmailList;
import com.talmeria.mainChina.R;
import com.talmeria.server.ChatArea;
import com.talmeria.server.StandInServer;
import com.talmeria.server.UserCentreArea;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mailbox overview and writing a mail from it, as the user centre opens it. */
@RunWith(RobolectricTestRunner.class)
public class ZmitMyEmailTest {

	private StandInServer server;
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

	@Test
	public void overviewCountsTheBoxesAndOpensThem() {
		ZmitMyEmail box = Robolectric.buildActivity(ZmitMyEmail.class).setup().get();
		// The counts arrive after setup returns, so the inbox count is awaited before the other
		// rows are read directly.
		waitText(box, R.id.mit_id_email_recive1_right, "1");
		assertEquals("收件箱", text(box, R.id.mit_id_email_recive1_left));
		assertEquals("1", text(box, R.id.mit_id_email_recive2_right));
		// an empty trash shows no number; one custom folder
		assertEquals("", text(box, R.id.mit_id_email_recive3_right));
		assertEquals("1", text(box, R.id.mit_id_email_recive4_right));

		box.findViewById(R.id.mit_my_email_recive).performClick();
		EmailList inbox = next(box, EmailList.class);
		assertEquals("receive", inbox.getIntent().getStringExtra("type"));
		box.findViewById(R.id.mit_my_email_box).performClick();
		EmailBox folders = next(box, EmailBox.class);
		assertEquals("custom", folders.getIntent().getStringExtra("type"));
	}

	@Test
	public void aWrittenMailReachesTheInboxAndTheSentBox() throws Exception {
		ZmitMyEmail box = Robolectric.buildActivity(ZmitMyEmail.class).setup().get();
		box.findViewById(R.id.mit_id_title_right).performClick();
		final ZmitSendEmail write = next(box, ZmitSendEmail.class);
		((EditText) write.findViewById(R.id.zmit_id_friendsID)).setText("bob");
		((EditText) write.findViewById(R.id.zmit_id_titleET)).setText("周日爬山");
		((EditText) write.findViewById(R.id.zmit_id_email_text)).setText("早上八点出发。");
		write.findViewById(R.id.mit_id_title_send_email).performClick();

		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// Bob's inbox starts with one mail, so a size of two means the new one was stored.
				return centre.box("bob", UserCentreArea.INBOX).size() == 2;
			}
		}, 10000));
		// The new mail is at index 0, so the inbox lists the newest first.
		UserCentreArea.Copy received = centre.box("bob", UserCentreArea.INBOX).get(0);
		assertEquals("周日爬山", received.mail.getString("title"));
		assertEquals("alice", received.other());
		assertEquals("周日爬山", centre.box("alice", UserCentreArea.SENT).get(0).mail.getString("title"));
		// bob hears of it through the chat
		ChatArea chat = (ChatArea) server.state.areas.get("chat");
		JSONObject notice = chat.published.get(chat.published.size() - 1);
		assertEquals("bob", notice.getString("user"));
		// The notice carries 31 in the m field of its json, the value this mail path publishes.
		assertEquals(31, notice.getJSONObject("json").getInt("m"));

		// the success dialog closes the page
		answer("邮件发送成功");
		assertTrue(write.isFinishing());
	}

	/**
	 * Opens the writing screen directly with the "sendemail" extra instead of going through the
	 * overview.
	 */
	private static ZmitSendEmail newMail() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZmitSendEmail.class);
		i.putExtra("sendemail", "sendEmail");
		return Robolectric.buildActivity(ZmitSendEmail.class, i).setup().get();
	}

	@Test
	public void aMailNeedsAKnownRecipient() {
		ZmitSendEmail write = newMail();
		((EditText) write.findViewById(R.id.zmit_id_email_text)).setText("你好");
		write.findViewById(R.id.mit_id_title_send_email).performClick();
		// With no recipient the screen refuses before any request is made.
		answer("请输入收信人");
		((EditText) write.findViewById(R.id.zmit_id_friendsID)).setText("nobody");
		((EditText) write.findViewById(R.id.zmit_id_titleET)).setText("问候");
		// The stored mail count is taken first, so the unknown-recipient refusal can be shown to
		// store nothing.
		int mails = server.state.mails.size();
		write.findViewById(R.id.mit_id_title_send_email).performClick();
		answer("收信人nobody不存在");
		assertEquals(mails, server.state.mails.size());
		assertTrue(!write.isFinishing());
	}

	@Test
	public void theBackKeyAsksBeforeDroppingADraft() {
		ZmitSendEmail write = newMail();
		((EditText) write.findViewById(R.id.zmit_id_email_text)).setText("你好");
		// Both the down and up events of the back key are sent, as a real key press would, so the
		// screen sees a complete press.
		write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(write.isFinishing());
		// Confirming the dialog drops the draft and finishes the screen.
		answer("确定放弃当前输入吗？");
		assertTrue(write.isFinishing());
	}
}

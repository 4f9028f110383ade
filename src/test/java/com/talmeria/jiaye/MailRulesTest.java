/*
 * Checks what the mail screens do when alice's session ends or a mail is deleted while it is being
 * read. expire opens the inbox, signs alice out on the server, adds a new mail and pulls the list
 * down, which must lead to LoginActivity; the two tests that use it then either log in again,
 * which reloads the list, or leave the login, which closes the list. The last test deletes the
 * mail first and then opens the reader on it.
 */
package com.talmeria.jiaye;

import static com.talmeria.jiaye.MailTest.list;
import static com.talmeria.jiaye.MailTest.openBox;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.changes;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.next;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.pullDown;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.row;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.signInAlice;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.waitFinished;
import static com.talmeria.main.zmit2.jiaye.UserCentreScreens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.LoginActivity;
import com.talmeria.mainChina.R;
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

/** What the mail screens do when the session has expired or the mail is gone. */
@RunWith(RobolectricTestRunner.class)
public class MailRulesTest {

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

	/** The inbox, shown, when the session ends: pulling it down asks for a login. */
	private LoginActivity expire(EmailList inbox) throws Exception {
		// Waiting for an existing row makes sure the first load is done before the session ends.
		row(list(inbox), "周末聚会");
		// The session is ended on the server only; the app still holds alice as signed in.
		server.state.signOut(server.state.users.get("alice"));
		// The new mail gets a fresh id and an epoch time in seconds, so it is a row that only a
		// reload can show.
		JSONObject mail = new JSONObject().put("mailId", server.state.nextId()).put("from", "bob")
				.put("to", "alice").put("title", "登录以后再看").put("text", "…")
				.put("time", System.currentTimeMillis() / 1000).put("read", false);
		// The server's state is locked while the mail is added, because the server works on it
		// from another thread.
		synchronized (server.state) {
			server.state.mails.add(mail);
		}
		pullDown(list(inbox));
		// next waits for the LoginActivity that the list started on the failed pull.
		LoginActivity login = next(inbox, LoginActivity.class);
		// fanhui 110 is the extra the list puts in the login intent it starts.
		assertEquals(110, login.getIntent().getIntExtra("fanhui", 0));
		return login;
	}

	@Test
	public void afterLoggingInAgainTheListReloads() throws Exception {
		EmailList inbox = openBox("收件箱", "receive", null);
		LoginActivity login = expire(inbox);
		// The condition records the list's current state, so it holds only once the list has
		// changed after the login.
		UiWait.Condition reloaded = changes(list(inbox));
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("alice123");
		login.findViewById(R.id.login).performClick();
		waitFinished(login);
		assertTrue(UiWait.until(reloaded, 10000));
		// The mail added while signed out shows, so the reload after the login got the new list.
		row(list(inbox), "登录以后再看");
		assertFalse(inbox.isFinishing());
	}

	@Test
	public void leavingTheLoginClosesTheList() throws Exception {
		EmailList inbox = openBox("收件箱", "receive", null);
		LoginActivity login = expire(inbox);
		// Backing out of the login must finish the inbox waiting behind it.
		login.onBackPressed();
		waitFinished(inbox);
	}

	@Test
	public void aMailDeletedMeanwhileClosesTheReader() throws Throwable {
		UserCentreArea.Copy gone = ((UserCentreArea) server.state.areas.get("usercentre"))
				.box("alice", UserCentreArea.INBOX).get(0);
		// Deleting it through the app's own call moves it out of the inbox before the reader
		// opens.
		new com.talmeria.model.LogicProxy().deleteEmail("r", "M." + gone.id() + ".A");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Email.class);
		// The extras copy what the inbox passes for a row, with type r for received mail.
		com.talmeria.comm.EmailBean row = new com.talmeria.comm.EmailBean();
		row.setTitle("周末聚会");
		row.setNum(gone.id());
		i.putExtra("email", row);
		i.putExtra("num", gone.id());
		i.putExtra("type", "r");
		Email mail = Robolectric.buildActivity(Email.class, i).setup().get();
		// The reader cannot load the deleted mail, shows the sync failure toast, and then
		// finishes.
		waitToast("同步邮件失败，请稍后重试!");
		waitFinished(mail);
	}
}

/*
 * Robolectric tests of the club thread screen and its reply editor against an in-process server.
 * Each test starts a fresh server, signs alice in, opens ArticleDetail with an Article extra built
 * from a seeded hiking post, and drives the reply button, ClubPostArticle's send button or a
 * refresh. Results are checked on the server's own post list and on the dialogs shown. Failures
 * are produced by pointing the app's host away from the server and restoring it afterwards.
 */
package com.talmeria.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;

/** The older club thread screens (ArticleDetail, ClubPostArticle), opened with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

	/**
	 * Set per test in startServer; tests read its seeded state and change it directly, adding a
	 * ban or reading new posts.
	 */
	private StandInServer server;

	@Before
	public void startServer() {
		server = ClubTesting.start();
	}

	@After
	public void stopServer() {
		// Stopped after each test so the next one gets its own server and state.
		server.stop();
	}

	/**
	 * Builds the intent ArticleDetail reads: an Article extra naming club 501 (hiking) and the
	 * post's group, id, title and author, plus a "name" extra.
	 */
	private static Intent threadOf(ClubArea.Post first) {
		Article article = new Article();
		article.setClubId("501");
		article.setClubName("hiking");
		article.setClubCnName("登山俱乐部");
		article.setGroupId(String.valueOf(first.groupId));
		article.setArticleId(String.valueOf(first.id));
		article.setTitle(first.title);
		article.setCreatorName(first.author);
		Intent intent = new Intent();
		intent.putExtra("article", article);
		intent.putExtra("name", "登山俱乐部");
		return intent;
	}

	/** The reply editor of the second post of hiking's first thread, its field focused. */
	private static ClubPostArticle replyEditor(ClubArea.Club hiking) {
		ArticleDetail detail = Robolectric.buildActivity(ArticleDetail.class, threadOf(hiking.posts.get(1))).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.plvArticleDetail);
		ClubTesting.waitForRows(list, 2);
		// The row at header count + 1 is the one readAThreadAndReply checks as dave's; getView
		// builds it fresh, and clicking its reply button starts the editor for a result.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.buttonHuifu).performClick();
		// Robolectric records the started activity instead of launching it, so the editor is built
		// by hand from the recorded intent.
		Intent editor = shadowOf(detail).getNextStartedActivityForResult().intent;
		ClubPostArticle post = Robolectric.buildActivity(ClubPostArticle.class, editor).setup().get();
		// Same focus setup as in readAThreadAndReply, so every caller gets an editor ready to type
		// into.
		shadowOf(post).setCurrentFocus(post.findViewById(R.id.articleContent));
		return post;
	}

	@Test
	public void readAThreadAndReply() {
		Backend.signIn("alice", "alice123");
		ClubArea.Club hiking = ((ClubArea) server.state.areas.get("club")).club("hiking");
		ClubArea.Post first = hiking.posts.get(1);
		ArticleDetail detail = Robolectric.buildActivity(ArticleDetail.class, threadOf(first)).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.plvArticleDetail);
		ClubTesting.waitForRows(list, 2);
		View reply = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("dave", ((TextView) reply.findViewById(R.id.tvCreatorName)).getText().toString());
		assertEquals("2楼", ((TextView) reply.findViewById(R.id.lou)).getText().toString());

		reply.findViewById(R.id.buttonHuifu).performClick();
		Intent editor = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(ClubPostArticle.class.getName(), editor.getComponent().getClassName());
		ClubPostArticle post = Robolectric.buildActivity(ClubPostArticle.class, editor).setup().get();
		EditText content = (EditText) post.findViewById(R.id.articleContent);
		// the field the user types into has the focus
		shadowOf(post).setCurrentFocus(content);
		content.setText("算我一个");
		post.findViewById(R.id.buttonComm).performClick();
		final List<ClubArea.Post> posts = hiking.posts;
		// The send completes off the main thread; the test waits until the server's own list holds
		// 4 posts and then takes the last as the new reply.
		ClubTesting.waitFor(new com.talmeria.UiWait.Condition() {
			public boolean holds() {
				return posts.size() == 4;
			}
		});
		ClubArea.Post mine = posts.get(posts.size() - 1);
		assertEquals("alice", mine.author);
		// The reply lands in the same thread group as the post it answers.
		assertEquals(first.groupId, mine.groupId);
		assertTrue(mine.body.contains("算我一个"));
	}

	/** A send with an empty body shows its tip; a later reply that cannot reach the server says so, not that tip. */
	@Test
	public void aFailedReplyAfterAnEmptySendShowsTheFailure() {
		Backend.signIn("alice", "alice123");
		ClubArea.Club hiking = ((ClubArea) server.state.areas.get("club")).club("hiking");
		ClubPostArticle post = replyEditor(hiking);
		EditText content = (EditText) post.findViewById(R.id.articleContent);
		content.setText("");
		post.findViewById(R.id.buttonComm).performClick();
		// The empty-send tip is closed here, so the next dialog checked is the one from the
		// failing send.
		ClubTesting.press(ClubTesting.waitForDialog(), DialogInterface.BUTTON_POSITIVE);

		String host = StaticString.BASE_URL;
		// The host is saved and switched so this send fails to connect; it is restored once the
		// failure dialog is up, before the assertion.
		StaticString.setHost("http://127.0.0.1:1");
		content.setText("算我一个");
		post.findViewById(R.id.buttonComm).performClick();
		AlertDialog failed = ClubTesting.waitForDialog();
		StaticString.setHost(host);
		assertEquals("数据提交失败，请检查网络连接！", ClubTesting.messageOf(failed));
	}

	/** A reply the club refuses (a banned member) shows the reason and keeps the editor open. */
	@Test
	public void aRefusedReplyShowsTheReasonAndKeepsTheEditor() {
		Backend.signIn("alice", "alice123");
		ClubArea.Club hiking = ((ClubArea) server.state.areas.get("club")).club("hiking");
		// Banning alice in the server's state makes the server refuse her reply.
		hiking.members.get("alice").banned = true;
		ClubPostArticle post = replyEditor(hiking);
		EditText content = (EditText) post.findViewById(R.id.articleContent);
		content.setText("算我一个");
		post.findViewById(R.id.buttonComm).performClick();
		AlertDialog refused = ClubTesting.waitForDialog();
		assertEquals("您已被禁言，不能发文", ClubTesting.messageOf(refused));
		ClubTesting.press(refused, DialogInterface.BUTTON_POSITIVE);
		// After the refusal is acknowledged the editor must still be open.
		assertFalse(post.isFinishing());
	}

	/** The network is down when a thread opens; once it is back, a pull refresh shows the thread and no error. */
	@Test
	public void refreshAfterAFailedLoadShowsNoError() {
		Backend.signIn("alice", "alice123");
		ClubArea.Post first = ((ClubArea) server.state.areas.get("club")).club("hiking").posts.get(1);
		String host = StaticString.BASE_URL;
		StaticString.setHost("http://127.0.0.1:1");
		ArticleDetail detail = Robolectric.buildActivity(ArticleDetail.class, threadOf(first)).setup().get();
		// The first load fails while the host is off; its error dialog is cancelled before the
		// host is restored and onRefresh is called directly, as a pull would do.
		ClubTesting.waitForDialog().cancel();
		StaticString.setHost(host);
		detail.onRefresh();
		ClubTesting.waitForRows((ListView) detail.findViewById(R.id.plvArticleDetail), 2);
		// The condition never holds, so this lets the looper and background threads run for the
		// full 2 s, giving any late error dialog time to appear before the check.
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return false;
			}
		}, 2000);
		// The latest dialog is the cancelled one unless another was opened; either way none may be
		// showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}

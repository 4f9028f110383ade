package com.talmeria.main.zmit2.commom;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.club.Club;
import com.talmeria.club.ClubHome;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;

/** Club threads read, posted, replied to, edited and deleted on the forum's thread screens. */
@RunWith(RobolectricTestRunner.class)
public class ClubThreadsTest {

	private StandInServer server;
	private ClubHome home;

	@Before
	public void startServer() {
		// Clears cached app data and the login flag left by earlier tests before signing in again.
		StaticString.appData.clear();
		StaticString.isLogin = false;
		server = Backend.start();
		Backend.signIn("alice", "alice123");
		Club club = new Club();
		club.setId("501");
		club.setEName("hiking");
		club.setCnName("登山俱乐部");
		Intent intent = new Intent();
		intent.putExtra("club", club);
		intent.putExtra("name", "hiking");
		intent.putExtra("titlebar", "登山俱乐部");
		intent.putExtra("postAticleFlag", true);
		// The home is built only after sign-in so its first load is made as alice.
		home = Robolectric.buildActivity(ClubHome.class, intent).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private ClubArea.Club hiking() {
		// Reads the server's live club object, so lists read through it reflect changes made by
		// requests.
		return ((ClubArea) server.state.areas.get("club")).club("hiking");
	}

	private static void waitFor(UiWait.Condition condition) {
		// Every wait allows 10 seconds and fails the test with "timed out".
		assertTrue("timed out", UiWait.until(condition, 10000));
	}

	/**
	 * Polls until the activity has started another one and returns that intent.
	 */
	private static Intent started(final Activity activity) {
		final Intent[] intent = new Intent[1];
		waitFor(new UiWait.Condition() {
			public boolean holds() {
				intent[0] = shadowOf(activity).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		return intent[0];
	}

	/** Opens the thread of the club home's second row (the one with a reply). */
	private PostContentActivity openThread() {
		final ListView list = (ListView) home.findViewById(R.id.plvArticle);
		waitFor(new UiWait.Condition() {
			public boolean holds() {
				// More than header count plus one items means a second data row exists to click.
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1;
			}
		});
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list)
				.findViewById(R.id.listview_item_club_acticle).performClick();
		Intent intent = started(home);
		assertEquals(PostContentActivity.class.getName(), intent.getComponent().getClassName());
		// Flag 2 is what the club list passes; editThenDeleteOwnPost and the join test pass the
		// same value.
		assertEquals(2, intent.getIntExtra("flag", 0));
		final PostContentActivity thread = Robolectric.buildActivity(PostContentActivity.class, intent).setup().get();
		// The opened thread holds the head post and one reply.
		waitForPosts(thread, 2);
		return thread;
	}

	private static ListView postsOf(PostContentActivity thread) {
		return (ListView) thread.findViewById(R.id.lv_list);
	}

	private static void waitForPosts(PostContentActivity thread, final int count) {
		final ListView list = postsOf(thread);
		waitFor(new UiWait.Condition() {
			public boolean holds() {
				// Counts only post rows by taking header and footer views off the adapter total.
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
			}
		});
	}

	private static com.talmeria.main.zmit2.bean.PostBean post(PostContentActivity thread, int i) {
		ListView list = postsOf(thread);
		// Index i counts from the first post, skipping the header rows.
		return (com.talmeria.main.zmit2.bean.PostBean) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	/** Types into the editor the screen opened and sends; returns the editor. */
	private PostingActivity write(Activity from, String title, String content) {
		// The reply, new-thread and modify buttons all open the editor for a result; this takes
		// that intent.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		final PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, intent).setup().get();
		// A null title leaves the title field as the screen filled it, which replies rely on.
		if (title != null) {
			((EditText) posting.findViewById(R.id.et_title)).setText(title);
		}
		((EditText) posting.findViewById(R.id.et_content)).setText(content);
		posting.findViewById(R.id.btn_post).performClick();
		waitFor(new UiWait.Condition() {
			public boolean holds() {
				// Either the editor closes or the success toast shows, depending on how the send
				// ends.
				return posting.isFinishing() || "发表成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return posting;
	}

	@Test
	public void readAndReply() {
		PostContentActivity thread = openThread();
		assertTrue(post(thread, 1).getContent().contains("报名，带两位朋友。"));
		// alice's member type in this club as the thread screen read it.
		assertEquals(2, thread.memberType);

		thread.findViewById(R.id.tv_posting).performClick();
		write(thread, null, "我也去");
		List<ClubArea.Post> posts = hiking().posts;
		// A new reply is appended, so it is the last post of the club.
		ClubArea.Post reply = posts.get(posts.size() - 1);
		assertEquals("alice", reply.author);
		assertTrue(reply.body.contains("我也去"));
		// The reply joins the thread of post 0, the thread's head.
		assertEquals(post(thread, 0).getArticleId(), reply.groupId);
	}

	@Test
	public void postANewThread() {
		home.findViewById(R.id.ib_right_left).performClick();
		write(home, "下周爬长城", "周日早上出发");
		ClubArea.Post post = hiking().posts.get(hiking().posts.size() - 1);
		assertEquals("下周爬长城", post.title);
		// A new thread is its own group: its groupId equals its id.
		assertEquals(post.id, post.groupId);
	}

	@Test
	public void editThenDeleteOwnPost() {
		// The club's first post is alice's, so she may edit and delete it.
		final ClubArea.Post mine = ((ClubArea) server.state.areas.get("club")).club("hiking").posts.get(0);
		assertEquals("alice", mine.author);
		// the pinned rule post opens in its own thread
		Intent intent = new Intent();
		intent.putExtra("boardId", "501");
		intent.putExtra("groupId", String.valueOf(mine.groupId));
		intent.putExtra("articleId", String.valueOf(mine.id));
		intent.putExtra("boardNameEn", "hiking");
		intent.putExtra("flag", 2);
		final PostContentActivity thread = Robolectric.buildActivity(PostContentActivity.class, intent).setup().get();
		waitForPosts(thread, 1);
		ListView list = postsOf(thread);
		android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The same row view is used for modify and delete below.
		row.findViewById(R.id.btn_modify).performClick();
		write(thread, "俱乐部守则", "请文明发言。");
		// The server changed the same Post object in place, so mine shows the new body.
		assertEquals("请文明发言。", mine.body);

		row.findViewById(R.id.btn_delete).performClick();
		// Runs pending main-looper work so the confirm dialog exists before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TipsDialog tips = (TipsDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		tips.findViewById(R.id.btn_confirm).performClick();
		waitFor(new UiWait.Condition() {
			public boolean holds() {
				// Checks identity in the server list, so the deleted post is truly gone.
				return !hiking().posts.contains(mine);
			}
		});
	}

	/** Dropped from a club while reading its thread, a reader joins it again from the club name. */
	@Test
	public void directJoinFromTheClubNameOpensTheClubHome() {
		ClubArea.Club chess = ((ClubArea) server.state.areas.get("club")).club("chess");
		ClubArea.Member alice = new ClubArea.Member();
		alice.name = "alice";
		// alice is a member while the thread loads, then is removed before the club name is
		// tapped.
		chess.members.put("alice", alice);
		Intent intent = new Intent();
		intent.putExtra("boardId", String.valueOf(chess.id));
		intent.putExtra("groupId", String.valueOf(chess.posts.get(0).id));
		intent.putExtra("articleId", String.valueOf(chess.posts.get(0).id));
		intent.putExtra("boardNameEn", "chess");
		intent.putExtra("flag", 2);
		PostContentActivity thread = Robolectric.buildActivity(PostContentActivity.class, intent).setup().get();
		waitForPosts(thread, 1);
		chess.members.remove("alice");
		thread.findViewById(R.id.tv_boardname).performClick();
		final String ask = thread.getString(R.string.club_enter_forbid);
		waitFor(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Waits for the club_enter_forbid message, since other dialogs may be shown first.
				return dialog != null && ask.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent home = started(thread);
		assertEquals(ClubHome.class.getName(), home.getComponent().getClassName());
		assertEquals("chess", home.getStringExtra("name"));
		// Confirming both rejoins alice on the server and opens the chess club home.
		assertTrue(chess.members.containsKey("alice"));
	}
}

/*
 * Drives the old board list ArticleList, its thread reader ShowContent, the editor
 * ClubPostArticle, the law reader YiminContent and the newer ZmitArticleList under Robolectric,
 * against the server that Backend.start returns before each test. Each test builds an activity
 * from an intent shaped as the calling screen builds it, waits with the ForumViews helpers until a
 * text shows, taps a view, and then checks either the intent started next or the forum area in
 * server.state. Some tests point StaticString's host at an address where nothing listens, so
 * requests fail, and most of them restore the saved host before the next tap. Tests that post,
 * edit or delete call Backend.signIn first.
 */
package com.talmeria.comm;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static com.talmeria.main.zmit2.bbs.ForumViews.nextStarted;
import static com.talmeria.main.zmit2.bbs.ForumViews.row;
import static com.talmeria.main.zmit2.bbs.ForumViews.settle;
import static com.talmeria.main.zmit2.bbs.ForumViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.club.ClubPostArticle;
import com.talmeria.main.zmit2.news.NewsContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ForumArea;
import com.talmeria.server.StandInServer;
import com.talmeria.yimin.YiminContent;

/** The old board list, the old thread reader and the newer list ZmitArticleList. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {

	/**
	 * A fresh server is started before each test and stopped after it, so posts added by one test
	 * do not reach the next; tests seed and read its forum through server.state.areas.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** As DiscussIndex opens a board. */
	static Intent board() {
		// Board 10 is the board that has the seeded threads; tests that need another board put
		// boardID again, which replaces this value because a later putExtra overwrites the same
		// key.
		return new Intent().putExtra("boardID", 10).putExtra("titlebar", "华人")
				.putExtra("postAticleFlag", true).putExtra("name", "论坛集粹");
	}

	@Test
	public void boardListsThreadsAndModeratorsAndOpensAThread() {
		ArticleList list = Robolectric.buildActivity(ArticleList.class, board()).setup().get();
		// await blocks until the text shows, so the list's load has finished before the moderator
		// and row checks below run.
		assertNotNull(await(list, "1.海外华人的中秋节怎么过"));
		// The moderator name is matched with the trailing space and tab it is rendered with.
		assertNotNull("moderator", text(list, "bob \t"));
		View thread = row(text(list, "1.海外华人的中秋节怎么过"));
		// the post time reads as a date (or 昨天, or today's time), not as the answer's epoch seconds
		assertTrue(((TextView) thread.findViewById(R.id.text_info)).getText().toString()
				.matches(".*发文时间：(\\d{4}-\\d{2}-\\d{2}|昨天|\\d{2}:\\d{2})"));
		// The position comes from getPositionForView, so any header rows the list adds are counted
		// and the click reaches this thread's row.
		list.getListView().performItemClick(thread, list.getListView().getPositionForView(thread), 0);
		Intent read = nextStarted(list);
		assertEquals(ShowContent.class.getName(), read.getComponent().getClassName());

		// Building the reader from the captured intent replays the same hop the list made.
		ShowContent content = Robolectric.buildActivity(ShowContent.class, read).setup().get();
		assertNotNull(await(content, "今年大家怎么过节？"));
		assertNotNull(text(content, "1楼"));
	}

	/** A board with no threads yet: the post screen gets that board. */
	@Test
	public void postOnAnEmptyBoardOpensThePostScreenForTheBoard() {
		Backend.signIn("alice", "alice123");
		ArticleList list = Robolectric.buildActivity(ArticleList.class,
				board().putExtra("boardID", 11)).setup().get();
		// Board 11 has no threads, so the test waits for the board name instead of a row before it
		// taps 发文.
		assertNotNull(await(list, "美食(Food)"));
		list.findViewById(R.id.buttonComm).performClick();
		// The editor receives the board as an integer list, although the list itself was given
		// boardID as a plain int.
		assertEquals(Arrays.asList(11), nextStarted(list).getIntegerArrayListExtra("boardID"));
	}

	/** A body of line breaks alone counts as empty: the editor shows its tip and posts nothing. */
	@Test
	public void aPostOfLineBreaksAloneShowsTheEmptyTip() {
		// The count is taken first, so the check does not depend on how many posts the forum was
		// seeded with.
		int posts = forumPosts();
		// "\n\n" has characters but is treated as an empty body, so the dialog shows the empty
		// tip.
		assertEquals("标题和内容不能为空", postFromTheOldList("\n\n"));
		assertEquals(posts, forumPosts());
	}

	/** A post from the old list's editor lands on the board and is reported as posted. */
	@Test
	public void aPostFromTheOldListIsPosted() {
		// Counted before posting so that exactly one new post is expected afterwards.
		int posts = forumPosts();
		assertEquals("发表成功", postFromTheOldList("月饼"));
		assertEquals(posts + 1, forumPosts());
	}

	private int forumPosts() {
		// The areas map is keyed by area name, so the result is cast to ForumArea to reach its
		// posts.
		return ((ForumArea) server.state.areas.get("forum")).posts.size();
	}

	/** Signs in, posts the body with a title from the old list's 发文 and answers the dialog's text. */
	private static String postFromTheOldList(String body) {
		// The sign-in comes before the list is built, so the list already has a signed-in user
		// when 发文 is tapped.
		Backend.signIn("alice", "alice123");
		ArticleList list = Robolectric.buildActivity(ArticleList.class, board()).setup().get();
		assertNotNull(await(list, "1.海外华人的中秋节怎么过"));
		list.findViewById(R.id.buttonComm).performClick();
		// nextStarted returns the intent the list started on the tap, and the editor is built from
		// it as the app would.
		ClubPostArticle post = Robolectric.buildActivity(ClubPostArticle.class, nextStarted(list)).setup().get();
		((TextView) post.findViewById(R.id.articleTitle)).setText("中秋");
		// The title is filled in beforehand, so only the body decides between the empty tip and a
		// real post.
		return send(post, body);
	}

	/** An edit of one's own post from the old reader's editor is saved and reported as done. */
	@Test
	public void anEditFromTheOldReaderIsSaved() {
		Backend.signIn("alice", "alice123");
		// The post is seeded as alice's, so the signed-in alice edits her own post.
		ForumArea.Post mine = ((ForumArea) server.state.areas.get("forum")).addPost(10, 0, "中秋", "alice", "旧");
		// Set to the same value as the intent's POST_FLAG below, so the two agree.
		StaticString.POST_FLAG = 3;
		// as ShowContent opens its editor
		Intent fix = new Intent().putExtra("RE_ID", mine.id).putExtra("BOARD_ID", 10).putExtra("TITLE", "中秋")
				.putExtra("CONTENT", "旧").putExtra("POST_FLAG", 3).putExtra("name", "文章");
		ClubPostArticle post = Robolectric.buildActivity(ClubPostArticle.class, fix).setup().get();
		assertEquals("修改成功", send(post, "新"));
		// The saved body ends with a newline that the editor appends to the text entered.
		assertEquals("新\n", mine.body);
	}

	/** Sends the body from the editor and answers the text of the dialog that follows. */
	private static String send(ClubPostArticle post, String body) {
		// The body is set on the content field, which is then given focus as it would have after
		// typing.
		TextView content = (TextView) post.findViewById(R.id.articleContent);
		content.setText(body);
		shadowOf(post).setCurrentFocus(content);
		post.findViewById(R.id.buttonComm).performClick();
		// settle lets the send finish before the dialog is read; the dialog shows only once the
		// answer is back.
		settle(1000);
		// The latest dialog is the one the send raised, and its message text is what the callers
		// compare.
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tip.isShowing());
		return ((TextView) tip.findViewById(android.R.id.message)).getText().toString();
	}

	/** The network is down at the first tap on 发文; once it is back, a second tap opens the post screen. */
	@Test
	public void postAfterAFailedPermissionRequestOpensThePostScreen() {
		Backend.signIn("alice", "alice123");
		ArticleList list = Robolectric.buildActivity(ArticleList.class, board()).setup().get();
		assertNotNull(await(list, "1.海外华人的中秋节怎么过"));
		// The host is kept so that it can be restored after the failed tap.
		String host = StaticString.BASE_URL;
		// Nothing listens on port 1 of the loopback address, so the permission request fails.
		StaticString.setHost("http://127.0.0.1:1");
		list.findViewById(R.id.buttonComm).performClick();
		// The failed request is allowed to finish before the host is restored, so the second tap
		// starts a new request instead of finishing the old one.
		settle(1000);
		StaticString.setHost(host);
		list.findViewById(R.id.buttonComm).performClick();
		// Arrays.asList equals the extra's ArrayList because List equality compares the elements
		// only.
		assertEquals(Arrays.asList(10), nextStarted(list).getIntegerArrayListExtra("boardID"));
	}

	@Test
	public void aReplyDeletedInTheOldReaderLeavesTheLaterRowsRight() {
		Backend.signIn("alice", "alice123");
		// The forum is read directly so that the test can find the thread and add replies to it.
		final ForumArea forum = (ForumArea) server.state.areas.get("forum");
		int head = 0;
		// The group id of the thread titled 海外华人的中秋节怎么过 becomes the thread whose replies are
		// added.
		for (ForumArea.Post post : forum.posts) {
			if (post.title.equals("海外华人的中秋节怎么过")) {
				head = post.groupId;
			}
		}
		// Both replies are added before the reader opens, so they appear as the last two rows.
		ForumArea.Post third = forum.addPost(10, head, "Re: 中秋", "alice", "第三");
		ForumArea.Post fourth = forum.addPost(10, head, "Re: 中秋", "alice", "第四");
		ArrayList<Integer> boards = new ArrayList<Integer>();
		boards.add(10);
		ArrayList<Integer> groups = new ArrayList<Integer>();
		groups.add(head);
		// The reader takes board and group as integer lists, as it is opened from a pick.
		Intent read = new Intent().putIntegerArrayListExtra("boardID", boards)
				.putIntegerArrayListExtra("groupID", groups).putExtra("name", "论坛集粹");
		ShowContent content = Robolectric.buildActivity(ShowContent.class, read).setup().get();
		assertNotNull(await(content, "1楼"));
		final ListAdapter rows = ((HeaderViewListAdapter) content.getListView().getAdapter())
				.getWrappedAdapter();
		// Five rows: the rows the thread already had, then third at index 3 and fourth at index 4.
		assertEquals(5, rows.getCount());
		// Deleting index 1 shifts the later rows up, so third moves to index 2 and fourth to index
		// 3.
		delete(content, rows, 1);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return rows.getCount() == 4;
			}
		}, 10000));
		// the row shown fourth is now the last reply
		delete(content, rows, 3);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return rows.getCount() == 3;
			}
		}, 10000));
		// fourth is gone and third is kept, which shows the second delete used the updated rows.
		assertNull(forum.post(fourth.id));
		assertNotNull(forum.post(third.id));
	}

	private static void delete(ListActivity content, ListAdapter rows, int row) {
		// getView with a null convertView builds a fresh view for that position, so the row does
		// not need to be on screen; its delete button asks for confirmation.
		rows.getView(row, null, content.getListView()).findViewById(R.id.delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button confirms the delete that the row's button asked about.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** After a reply is deleted in a law board's thread, the list shown again still opens its threads in the law reader. */
	@Test
	public void aDeleteOnALawBoardKeepsTheLawReader() {
		Backend.signIn("alice", "alice123");
		ArticleList list = Robolectric.buildActivity(ArticleList.class,
				board().putExtra("boardID", 8601).putExtra("isLawBoard", true)).setup().get();
		View thread = row(await(list, "1.旅游签证面签预约时间缩短"));
		list.getListView().performItemClick(thread, list.getListView().getPositionForView(thread), 0);
		Intent read = nextStarted(list);
		final YiminContent content = Robolectric.buildActivity(YiminContent.class, read).setup().get();
		final ListView posts = content.getListView();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The adapter's count includes headers and footers, so they are subtracted to wait
				// for exactly two post rows.
				return posts.getAdapter() instanceof HeaderViewListAdapter && posts.getAdapter().getCount()
						- posts.getHeaderViewsCount() - posts.getFooterViewsCount() == 2;
			}
		}, 10000));
		// Deleting the row at index 1 makes the law reader finish, which the wait below detects.
		delete(content, ((HeaderViewListAdapter) posts.getAdapter()).getWrappedAdapter(), 1);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return content.isFinishing();
			}
		}, 10000));
		// The reader's result is delivered to the list by hand, since Robolectric does not return
		// it on its own.
		shadowOf(list).receiveResult(read, Activity.RESULT_CANCELED, null);
		// The next start must still carry isLawBoard, which shows the list kept the law reader
		// after the result.
		assertTrue(nextStarted(list).getBooleanExtra("isLawBoard", false));
	}

	/** After a pull refresh that failed, a moderator's name still opens its user and a row its thread. */
	@Test
	public void aModeratorNameOpensItsUserAfterAFailedPullRefresh() {
		final ArticleList list = Robolectric.buildActivity(ArticleList.class, board()).setup().get();
		// The moderator view is taken before the failure, and the same view is tapped after it.
		TextView bob = await(list, "bob \t");
		String host = StaticString.BASE_URL;
		StaticString.setHost("http://127.0.0.1:1");
		// Each pair is an action and a y coordinate: down at 0, then two moves to 900 and a
		// release there, which together make a pull.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 900 },
				{ MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } };
		for (int[] touch : pull) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, touch[0], 0, touch[1], 0));
		}
		// The refresh has started but not yet finished, because the host cannot be reached.
		assertTrue(list.isDownRefreshing());
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !list.isDownRefreshing();
			}
		}, 10000));
		// The host is restored only after the refresh has ended in failure.
		StaticString.setHost(host);
		bob.performClick();
		assertEquals("bob", nextStarted(list).getStringExtra("username"));
		View thread = row(text(list, "1.海外华人的中秋节怎么过"));
		list.getListView().performItemClick(thread, list.getListView().getPositionForView(thread), 0);
		ShowContent content = Robolectric.buildActivity(ShowContent.class, nextStarted(list)).setup().get();
		assertNotNull(await(content, "今年大家怎么过节？"));
	}

	@Test
	public void newerListOpensArticles() {
		// The newer list opens rows with a plain click on the row view instead of through
		// performItemClick.
		ZmitArticleList list = Robolectric.buildActivity(ZmitArticleList.class, board()).setup().get();
		row(await(list, "海外华人的中秋节怎么过")).performClick();
		Intent read = nextStarted(list);
		assertEquals(NewsContentActivity.class.getName(), read.getComponent().getClassName());
		ForumArea forum = (ForumArea) server.state.areas.get("forum");
		// groupId is a string extra; parsing it and looking up the post shows it names the tapped
		// thread.
		assertEquals("海外华人的中秋节怎么过",
				forum.post(Integer.parseInt(read.getStringExtra("groupId"))).title);
	}

	@Test
	public void newerListPostsToItsBoard() throws Exception {
		Backend.signIn("alice", "alice123");
		ZmitArticleList list = Robolectric.buildActivity(ZmitArticleList.class, board()).setup().get();
		assertNotNull(await(list, "海外华人的中秋节怎么过"));
		// A bare View given R.id.buttonComm is passed straight to myClick in place of the post
		// button.
		View post = new View(list);
		post.setId(R.id.buttonComm);
		list.myClick(post);
		assertEquals(Arrays.asList(10), nextStarted(list).getIntegerArrayListExtra("boardID"));
	}
}

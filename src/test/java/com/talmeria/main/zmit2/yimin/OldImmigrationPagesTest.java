/*
 * Exercises the older immigration screens under Robolectric. These are the YiminMain page with
 * lawyer photos and expandable thread groups, the ArticleList, YiminContent and ZmitYiminContent
 * thread screens, and the tabbed CopyOfZmitYiminTaolunActivity boards reached from
 * YiminIndexActivity. Each test starts a local server through Backend.start(). Several point
 * StaticString's host at port 1 or at a bound ServerSocket nothing answers on, to drive failed and
 * hanging loads. The static times set through setYimintime and setNewstime steer whether screens
 * reload. visaThread builds the intent each thread screen here opens with.
 */
package com.talmeria.main.zmit2.yimin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.club.ClubPostArticle;
import com.talmeria.comm.ArticleList;
import com.talmeria.comm.ShowContent;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;
import com.talmeria.yimin.YiminContent;
import com.talmeria.yimin.YiminMain;
import com.talmeria.yimin.ZmitYiminContent;

/** The older immigration hosts, the six boards in tabs, old threads. */
@RunWith(RobolectricTestRunner.class)
public class OldImmigrationPagesTest {

	private StandInServer server;

	@Before
	public void startServer() {
		server = Backend.start();
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing isLogin keeps a Backend.signIn in one test from carrying over to the next.
		StaticString.isLogin = false;
	}

	/** On the old page and the old path, lawyer photos open the lawyer's board. */
	@Test
	public void oldPageShowsLawyerPhotosAndThreadGroups() {
		YiminMain main = Robolectric.buildActivity(YiminMain.class).setup().get();
		// Waits for both the section header and a lawyer's name, since the page fills in after its
		// load.
		assertTrue(Screens.waitForText(main.getWindow().getDecorView(), "律师专栏"));
		assertTrue(Screens.waitForText(main.getWindow().getDecorView(), "王明律师"));
		assertEquals(2, main.getExpandableListView().getExpandableListAdapter().getGroupCount());

		main.findViewById(R.id.imagebutton1).performClick();
		Intent board = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleList.class.getName(), board.getComponent().getClassName());
		// The test accepts any lawyer: the title only has to end in 律师, and the id has to fall in
		// 8501 to 8503.
		assertTrue(board.getStringExtra("titlebar").endsWith("律师"));
		assertTrue(board.getIntExtra("boardID", 0) >= 8501 && board.getIntExtra("boardID", 0) <= 8503);
	}

	/** A lawyer's photo opens the lawyer's board with its threads, not 重试. */
	@Test
	public void lawyerPhotoOpensTheBoardsThreads() {
		YiminMain main = Robolectric.buildActivity(YiminMain.class).setup().get();
		assertTrue(Screens.waitForText(main.getWindow().getDecorView(), "律师专栏"));
		main.findViewById(R.id.imagebutton1).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		ArticleList board = Robolectric.buildActivity(ArticleList.class, open).setup().get();
		// The lawyer's name comes from the title bar: "王明律师" gives "王明", and the board then has to
		// show "王明(".
		String name = open.getStringExtra("titlebar").replace("律师", "");
		assertTrue(Screens.waitForText(board.getWindow().getDecorView(), name + "("));
		assertTrue(Screens.shows(board.getWindow().getDecorView(), "1."));
		// A hidden refresh button means the board's load succeeded instead of offering a retry.
		assertEquals(View.GONE, board.findViewById(R.id.refresh).getVisibility());
	}

	/** A thread of a lawyer's board opens with its text, without the page bar. */
	@Test
	public void lawyerThreadOpensWithItsText() {
		YiminMain main = Robolectric.buildActivity(YiminMain.class).setup().get();
		assertTrue(Screens.waitForText(main.getWindow().getDecorView(), "律师专栏"));
		ExpandableListView groups = main.getExpandableListView();
		// The group is expanded first, so its child rows are in the adapter that rowOf walks.
		groups.expandGroup(0);
		groups.performItemClick(null, Screens.rowOf(groups, "技术移民评分新规解读"), 0);
		// nextStarted polls because the thread screen is started from a handler, not within the
		// click.
		YiminContent thread = Robolectric.buildActivity(YiminContent.class, Screens.nextStarted(main)).setup().get();
		assertTrue(Screens.waitForRow(thread.getListView(), "语言成绩的权重提高"));
		assertEquals(View.GONE, thread.findViewById(R.id.page).getVisibility());
	}

	/** After a first load without network, a pull on the empty page shows the groups once the network is back. */
	@Test
	public void pullAfterAFailedFirstLoadShowsTheGroups() {
		String host = StaticString.BASE_URL;
		// Port 1 is unreachable, so the first load fails and shows one toast. The real host is
		// restored before the pull.
		StaticString.setHost("http://127.0.0.1:1");
		StaticString.setYimintime(0);
		YiminMain main = Robolectric.buildActivity(YiminMain.class).setup().get();
		waitForToasts(1);
		StaticString.setHost(host);
		final ExpandableListView groups = main.getExpandableListView();
		// The gesture is a pull down the middle of the list. It starts at y 5, moves ten times by
		// 60 px at 50 ms steps to y 605, and lifts at t+600 ms.
		int x = groups.getWidth() / 2;
		long t = SystemClock.uptimeMillis();
		groups.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int step = 1; step <= 10; step++) {
			groups.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 50, MotionEvent.ACTION_MOVE, x, 5 + step * 60, 0));
		}
		groups.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 605, 0));
		// Polls until an adapter exists and holds both groups.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return groups.getExpandableListAdapter() != null
						&& groups.getExpandableListAdapter().getGroupCount() == 2;
			}
		}, 10000));
		assertTrue(Screens.waitForText(main.getWindow().getDecorView(), "王明律师"));
	}

	/** An old thread shows its posts; the author deletes a reply and the server drops it. */
	@Test
	public void oldThreadShowsPostsAndAuthorDeletesOwnReply() throws Throwable {
		Backend.signIn("alice", "alice123");
		YiminMain main = Robolectric.buildActivity(YiminMain.class).setup().get();
		final ExpandableListView groups = main.getExpandableListView();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return groups.getExpandableListAdapter() != null
						&& groups.getExpandableListAdapter().getGroupCount() == 2;
			}
		}, 10000));
		assertTrue(Screens.shows(groups.getExpandableListAdapter().getGroupView(1, false, null, groups), "签证与移民问答"));
		groups.expandGroup(1);
		// The flat index depends on what is expanded above. With group 0 collapsed and no header
		// rows, group 1's first child is flat position 2.
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		groups.performItemClick(null, flat, 0);
		Intent open = Screens.nextStarted(main);
		assertEquals(YiminContent.class.getName(), open.getComponent().getClassName());

		YiminContent thread = Robolectric.buildActivity(YiminContent.class, open).setup().get();
		ListView posts = thread.getListView();
		assertTrue(Screens.waitForRow(posts, "请问加急预约需要多久"));
		// The thread's first post is listed above the reply.
		assertTrue(Screens.rowOf(posts, "面签预约等待时间已缩短") < Screens.rowOf(posts, "请问加急预约需要多久"));

		Screens.row(posts, "请问加急预约需要多久").findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除这篇文章吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the delete starts ShowContent.
		assertEquals(ShowContent.class.getName(), Screens.nextStarted(thread).getComponent().getClassName());
		// Asks the server directly for the same board and group as visaThread; a count of one
		// means the reply is gone.
		assertEquals(1, new LogicProxy().requestGroupArticle(8601, 6001, 1, 20, 1).getInt("countRow"));
	}

	/** A confirmed delete leaves the thread free while the request is sent. */
	@Test
	public void deletingAReplyLeavesTheScreenFree() throws Throwable {
		Backend.signIn("alice", "alice123");
		YiminContent thread = Robolectric.buildActivity(YiminContent.class, visaThread(YiminContent.class)).setup().get();
		assertTrue(Screens.waitForRow(thread.getListView(), "请问加急预约需要多久"));
		String host = StaticString.BASE_URL;
		// ServerSocket(0) binds a free port that nothing answers, so the delete request hangs
		// there.
		ServerSocket silent = new ServerSocket(0);
		StaticString.setHost("http://127.0.0.1:" + silent.getLocalPort());
		Screens.row(thread.getListView(), "请问加急预约需要多久").findViewById(R.id.delete).performClick();
		long start = System.currentTimeMillis();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The click plus an idle main looper must finish within 1000 ms, which holds only if the
		// request does not block the main thread.
		assertTrue(System.currentTimeMillis() - start < 1000);
		silent.close();
		StaticString.setHost(host);
	}

	/** A thread of more than 20 posts offers 下一页 once its first page shows, on both thread screens. */
	@Test
	public void longThreadOpensItsNextPage() throws Throwable {
		Backend.signIn("alice", "alice123");
		// The thread already has two posts, so twenty replies make 22. The first page of 20 ends
		// with "第18条回复", and "第20条回复" is on the second page.
		for (int i = 1; i <= 20; i++) {
			new LogicProxy().postArticlesBoardId(8601, 6001, "Re: 面签", "", "第" + i + "条回复", "");
		}
		for (Class<? extends ListActivity> screen : Arrays.asList(YiminContent.class, ZmitYiminContent.class)) {
			ListActivity thread = Robolectric.buildActivity(screen, visaThread(screen)).setup().get();
			assertTrue(Screens.waitForRow(thread.getListView(), "第18条回复"));
			View next = thread.findViewById(R.id.tNextPage);
			// 下一页 must be enabled once the first page shows, before it is tapped.
			assertTrue(next.isEnabled());
			next.performClick();
			assertTrue(Screens.waitForRow(thread.getListView(), "第20条回复"));
		}
	}

	/** Opened when the news time is over half an hour old, a thread still shows its first page and closes its dialog. */
	@Test
	public void threadOpensWhenTheNewsTimeIsOld() {
		// Thirty-one minutes ago, one minute past the half hour.
		StaticString.setNewstime(System.currentTimeMillis() - 31 * 60 * 1000L);
		try {
			ListActivity thread = Robolectric.buildActivity(ZmitYiminContent.class, visaThread(ZmitYiminContent.class))
					.setup().get();
			assertTrue(Screens.waitForRow(thread.getListView(), "请问加急预约需要多久"));
			// The loading dialog must be closed, not left showing over the loaded posts.
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			StaticString.setNewstime(0);
		}
	}

	/** Back on a thread after half an hour, the automatic refresh shows a reply posted meanwhile, on both thread screens. */
	@Test
	public void refreshShowsANewReply() throws Throwable {
		Backend.signIn("alice", "alice123");
		try {
			for (Class<? extends ListActivity> screen : Arrays.asList(YiminContent.class, ZmitYiminContent.class)) {
				// Both times are cleared before each screen, so its first open loads normally.
				StaticString.setYimintime(0);
				StaticString.setNewstime(0);
				ActivityController<? extends ListActivity> thread = Robolectric.buildActivity(screen, visaThread(screen))
						.setup();
				assertTrue(Screens.waitForRow(thread.get().getListView(), "请问加急预约需要多久"));
				// The reply text carries the screen's class name, so the second pass cannot match
				// the first pass's reply.
				new LogicProxy().postArticlesBoardId(8601, 6001, "Re: 面签", "", screen.getSimpleName() + "后来的回复", "");
				StaticString.setYimintime(System.currentTimeMillis() - 31 * 60 * 1000L);
				StaticString.setNewstime(System.currentTimeMillis() - 31 * 60 * 1000L);
				// Leaving and returning with both times aged 31 minutes should set off the
				// automatic refresh.
				thread.pause().stop().restart().resume();
				assertTrue(Screens.waitForRow(thread.get().getListView(), screen.getSimpleName() + "后来的回复"));
				assertTrue(Screens.rowOf(thread.get().getListView(), "请问加急预约需要多久") >= 0);
			}
		} finally {
			StaticString.setYimintime(0);
			StaticString.setNewstime(0);
		}
	}

	/** A reply to a post of a few lines without a signature line opens the reply screen with its text. */
	@Test
	public void replyToAShortPostWithoutSignature() throws Throwable {
		Backend.signIn("alice", "alice123");
		YiminContent thread = Robolectric.buildActivity(YiminContent.class, visaThread(YiminContent.class)).setup().get();
		ListView posts = thread.getListView();
		assertTrue(Screens.waitForRow(posts, "面签预约等待时间已缩短"));
		// The stand-in ends every post with a "--" line, so the loaded post is given a text without one.
		JSONArray loaded = ReflectionHelpers.getField(thread, "content");
		// Replaces the loaded post with header lines and one body line, and no "--" line.
		loaded.getJSONObject(0).put("content", "发信人: 签证小编 (签证小编), 信区: Visa\n标  题: 面签\n发信站: 移民专栏\n\n只有一行正文");
		Screens.row(posts, "面签预约等待时间已缩短").findViewById(R.id.buttonHuifu).performClick();
		Intent reply = Screens.nextStarted(thread);
		assertEquals(ClubPostArticle.class.getName(), reply.getComponent().getClassName());
		// The reply screen receives the post's body in its TEXT extra.
		assertTrue(reply.getStringExtra("TEXT").contains("只有一行正文"));
	}

	/** On the older host, the third tab holds the six boards; a thread opens. */
	@Test
	public void olderHostShowsTheImmigrationBoardsInTabs() {
		YiminIndexActivity index = Robolectric.buildActivity(YiminIndexActivity.class).setup().get();
		((RadioButton) index.findViewById(R.id.home_tab_club)).performClick();
		// The tab's content is read through the shadow of its TabSpec, since Robolectric does not
		// start the tab activity by itself.
		Intent tab = shadowOf(shadowOf(index.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(CopyOfZmitYiminTaolunActivity.class.getName(), tab.getComponent().getClassName());

		CopyOfZmitYiminTaolunActivity boards = Robolectric.buildActivity(CopyOfZmitYiminTaolunActivity.class, tab)
				.setup().get();
		ListView threads = (ListView) Screens.page(ZmitYiminTaolunYiminFragment.class).findViewById(R.id.listview_yimin);
		assertTrue(Screens.waitForRow(threads, "移民申请经验分享"));
		Screens.row(threads, "移民申请经验分享").performClick();
		Intent post = Screens.nextStarted(boards);
		assertEquals(PostContentActivity.class.getName(), post.getComponent().getClassName());
		// The board id travels as the string "182", not as an int.
		assertEquals("182", post.getStringExtra("boardId"));

		((RadioButton) boards.findViewById(R.id.tab_hotRecommended)).performClick();
		// The hot-recommended tab switches the pager to page 1.
		assertEquals(1, ((ViewPager) boards.findViewById(R.id.pager)).getCurrentItem());
	}

	/** The network is down for the first load and a refresh; once it is back, a refresh shows the threads. */
	@Test
	public void boardShowsItsThreadsOnceTheNetworkIsBack() {
		String host = StaticString.BASE_URL;
		StaticString.setHost("http://127.0.0.1:1");
		Robolectric.buildActivity(CopyOfZmitYiminTaolunActivity.class).setup();
		// Waits until six toasts have shown, so the failing first loads have reported before the
		// refresh.
		waitForToasts(6);
		// The fragment is taken from the application's registry, so onRefresh can be called on it
		// directly.
		ZmitYiminTaolunYiminFragment board = (ZmitYiminTaolunYiminFragment) AppApplication.getFragmentlist()
				.get(ZmitYiminTaolunYiminFragment.class.getName());
		board.onRefresh();
		// The refresh while still offline adds a seventh toast.
		waitForToasts(7);
		StaticString.setHost(host);
		board.onRefresh();
		assertTrue(Screens.waitForRow((ListView) board.getView().findViewById(R.id.listview_yimin), "移民申请经验分享"));
	}

	/** Leaving the boards while their first load is still running, and then fails, closes them quietly. */
	@Test
	public void leavingTheBoardsDuringAFailingLoad() throws Exception {
		ServerSocket silent = new ServerSocket(0);
		StaticString.setHost("http://127.0.0.1:" + silent.getLocalPort());
		ActivityController<CopyOfZmitYiminTaolunActivity> boards = Robolectric
				.buildActivity(CopyOfZmitYiminTaolunActivity.class).setup();
		// The activity is destroyed while its load is still hanging on the silent socket.
		boards.pause().stop().destroy();
		// Closing the socket makes the pending load fail after the activity is gone.
		silent.close();
		// The condition never holds, so this simply waits 2000 ms for the failure to be handled.
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return false;
			}
		}, 2000);
		// Leaving quietly means no toast at all from the late failure.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	private static Intent visaThread(Class<? extends ListActivity> screen) {
		// One board id and one group id, in integer lists under the keys the thread screens read,
		// with position 0.
		return new Intent(RuntimeEnvironment.getApplication(), screen)
				.putIntegerArrayListExtra("boardID", new ArrayList<Integer>(Arrays.asList(8601)))
				.putIntegerArrayListExtra("groupID", new ArrayList<Integer>(Arrays.asList(6001)))
				.putExtra("position", 0).putExtra("name", "星河移民专栏");
	}

	/**
	 * The toast count is cumulative for the test and checked with ">=". The wait allows 15000 ms,
	 * longer than the 10000 ms used elsewhere, for connection failures to report.
	 */
	private static void waitForToasts(final int count) {
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowToast.shownToastCount() >= count;
			}
		}, 15000));
	}
}

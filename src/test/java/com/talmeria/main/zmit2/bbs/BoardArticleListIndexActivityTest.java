/*
 * Tests a board's article list screen. Each test builds it with the extras that board() produces,
 * the same extras a board row passes. The first test opens a thread and checks the extras it
 * receives, then follows that thread's share intent. The second browses the digest tab's folders
 * down to a file's text. The third checks that the title opens the board's details. A fresh
 * backend is started before each test and stopped after it.
 */
package com.talmeria.main.zmit2.bbs;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static com.talmeria.main.zmit2.bbs.ForumViews.nextStarted;
import static com.talmeria.main.zmit2.bbs.ForumViews.row;
import static com.talmeria.main.zmit2.bbs.ForumViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.talmeria.Backend;
import com.talmeria.main.AppApplication;
import com.talmeria.mainChina.R;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.server.StandInServer;

/** A board's article list. */
@RunWith(RobolectricTestRunner.class)
public class BoardArticleListIndexActivityTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** As a board row opens it (hot boards, section lists). */
	static Intent board(int id, String name, String nameEn) {
		// boardID is put as an int. The screens this list opens receive the board's id as the
		// string extra boardId, as the assertions below check.
		return new Intent().putExtra("boardID", id).putExtra("boardName", name)
				.putExtra("boardNameEn", nameEn);
	}

	@Test
	public void boardListsItsThreadsAndOpensOne() {
		BoardArticleListIndexActivity board = Robolectric.buildActivity(
				BoardArticleListIndexActivity.class, board(10, "华人", "Chinese")).setup().get();
		assertNotNull(await(board, "华人"));
		// await waits for the thread's title to load, and row climbs to the list row holding it so
		// that the click reaches the row's listener.
		row(await(board, "海外华人的中秋节怎么过")).performClick();
		Intent read = nextStarted(board);
		assertEquals(PostContentActivity.class.getName(), read.getComponent().getClassName());
		// The int 10 given to the list comes back as the string "10" in the thread's extras.
		assertEquals("10", read.getStringExtra("boardId"));
		// Opening from the list, groupId and articleId name the same post, the thread's first
		// article.
		assertEquals(read.getStringExtra("groupId"), read.getStringExtra("articleId"));
		assertEquals(1, read.getIntExtra("flag", 0));

		// The thread opened from the board shares a link that names the board.
		PostContentActivity thread = Robolectric.buildActivity(PostContentActivity.class, read).setup().get();
		assertNotNull(await(thread, "今年大家怎么过节？"));
		thread.findViewById(R.id.iv_share).performClick();
		// Sharing starts a chooser. The send intent it wraps is read from EXTRA_INTENT.
		Intent send = nextStarted(thread).getParcelableExtra(Intent.EXTRA_INTENT);
		// The link names the board by its English name, Chinese, which the list received as
		// boardNameEn.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("article.php?board=Chinese&gid="));
	}

	/** The 精华区 tab: folders open in place, a file opens its text. */
	@Test
	public void digestFoldersAndFiles() {
		BoardArticleListIndexActivity board = Robolectric.buildActivity(
				BoardArticleListIndexActivity.class, board(10, "华人", "Chinese")).setup().get();
		((RadioButton) board.findViewById(R.id.tab_jinghua)).performClick();
		// Fragments are looked up in AppApplication's registry by class name; the tab click must
		// come first so the digest page exists.
		View digest = AppApplication.getFragmentlist().get(JinghuaFragment.class.getName()).getView();
		assertNotNull(await(digest, "版规"));
		ListView list = (ListView) digest.findViewById(R.id.lv_list);
		// A folder click reloads the same list with the folder's entries and a back entry, rather
		// than starting a new screen.
		list.performItemClick(row(text(digest, "华人历史")), 1, 1);
		assertNotNull(await(digest, "早期移民"));
		assertNotNull("back to the parent folder", text(digest, "‹ 返回上一级"));
		list.performItemClick(row(text(digest, "早期移民")), 1, 1);
		// A file, unlike a folder, starts JinghuaContentActivity, and its intent is rebuilt below.
		Intent file = nextStarted(board);
		assertEquals(JinghuaContentActivity.class.getName(), file.getComponent().getClassName());

		JinghuaContentActivity content = Robolectric.buildActivity(JinghuaContentActivity.class, file)
				.setup().get();
		assertNotNull(await(content, "十九世纪的华人移民故事。"));
		assertNotNull(text(content, "早期移民"));
	}

	/** The board's name in the title opens its details. */
	@Test
	public void titleOpensBoardDetails() {
		BoardArticleListIndexActivity board = Robolectric.buildActivity(
				BoardArticleListIndexActivity.class, board(10, "华人", "Chinese")).setup().get();
		board.findViewById(R.id.tv_title_name).performClick();
		Intent detail = nextStarted(board);
		assertEquals(BoardDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("Chinese", detail.getStringExtra("boardNameEn"));
		// As with threads, the id reaches the details screen as the string "10".
		assertEquals("10", detail.getStringExtra("boardId"));
	}
}

/*
 * Tests drive PostingActivity under Robolectric against a server that Backend.start launches in
 * setUp and tearDown stops, and they read the server's "forum" area to check what a post left
 * behind. The main test starts at the board list's post button and opens the editor from the
 * intent that list recorded. It feeds in a picture through a registered content provider and a
 * faked ACTION_PICK answer, waits for the editor to finish, and checks both the stored post and
 * the reloaded list. The other tests cover blank content, a guest, editing another user's post,
 * and an unreachable server.
 */
package com.talmeria.main.zmit2.commom;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static com.talmeria.main.zmit2.bbs.ForumViews.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.PopupWindow;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bbs.BoardArticleListIndexActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ForumArea;
import com.talmeria.server.StandInServer;

/** Posting a thread with a picture; the editor's rules. */
@RunWith(RobolectricTestRunner.class)
public class PostingActivityTest {

	private StandInServer server;
	private ForumArea forum;

	@Before
	public void setUp() {
		server = Backend.start();
		// The area stored under "forum" is cast to ForumArea, so a different type there throws
		// ClassCastException before any test runs.
		forum = (ForumArea) server.state.areas.get("forum");
	}

	@After
	public void tearDown() {
		// The flag is static, so it is cleared here so that a later test, such as the guest test,
		// does not inherit it.
		StaticString.isLogin = false;
		server.stop();
	}

	/** The device's picture gallery: one picture, as ACTION_PICK returns it. */
	public static class Gallery_ extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider itself; pickPicture must set it before
		 * any query, or getPath() throws NullPointerException.
		 */
		static File picture;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, projection and selection and returns one row whose DATA column holds
		 * the picture's file path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture.getPath() });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * The write operations change nothing: insert returns null, and delete and update report
		 * zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 发帖 on a board, a title, a text and a picture from the gallery. */
	@Test
	public void newThreadWithAPictureJoinsTheBoard() throws Exception {
		Backend.signIn("alice", "alice123");
		// The list reads an int under "boardID", while the editor's own intent in newThread uses a
		// string under "boardId".
		Intent open = new Intent().putExtra("boardID", 85).putExtra("boardName", "编程")
				.putExtra("boardNameEn", "Programming");
		ActivityController<BoardArticleListIndexActivity> list = Robolectric.buildActivity(
				BoardArticleListIndexActivity.class, open).setup();
		BoardArticleListIndexActivity board = list.get();
		// Robolectric records the started activity rather than launching it, so the next line
		// collects the intent the editor would receive.
		board.findViewById(R.id.btn_post).performClick();
		Intent edit = shadowOf(board).getNextStartedActivityForResult().intent;
		assertEquals(PostingActivity.class.getName(), edit.getComponent().getClassName());

		// Building the editor from that recorded intent passes on whatever extras the list put
		// into it.
		PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, edit).setup().get();
		// Gives the editor's asynchronous setup time to run before the fields are filled.
		settle(500);
		((EditText) posting.findViewById(R.id.et_title)).setText("我的第一个程序");
		((EditText) posting.findViewById(R.id.et_content)).setText("Hello, 论坛！");
		pickPicture(posting);
		posting.findViewById(R.id.btn_post).performClick();
		// The result of the wait is not asserted; the result-code check below fails if the editor
		// never finished.
		UiWait.until(finished(posting), 10000);
		assertEquals(1, shadowOf(posting).getResultCode());

		// New posts are appended, so the last entry is the one just made.
		ForumArea.Post post = forum.posts.get(forum.posts.size() - 1);
		assertEquals("我的第一个程序", post.title);
		assertEquals("alice", post.author);
		assertEquals(85, post.boardId);
		String content = forum.content(post);
		assertTrue(content, content.contains("Hello, 论坛！"));
		// (?s) lets .* span newlines, so the picture URL only has to sit on its own line somewhere
		// in the content, for example BASE_URL + "/forum/pictures/12_34_park.png", where the file
		// name ends with the name written in pickPicture.
		assertTrue("picture under BASE_URL: " + content,
				content.matches("(?s).*\n" + StaticString.BASE_URL + "/forum/pictures/\\d+_\\d+_park\\.png\n.*"));

		// Pausing, delivering the result and resuming mirrors the list coming back from the
		// editor, so its reload path runs.
		list.pause();
		shadowOf(board).receiveResult(edit, 1, null);
		list.resume();
		assertNotNull("list reloaded after the post", await(board, "我的第一个程序"));
	}

	private static void pickPicture(PostingActivity posting) throws Exception {
		// The file lives in the app's cache directory, and its name "park.png" is what the regex
		// above expects in the stored URL.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "park.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 });
		out.close();
		Gallery_.picture = picture;
		Uri uri = Uri.parse("content://test.gallery/images/1");
		// The authority must match the URI above so that the resolver reaches Gallery_.query.
		Robolectric.setupContentProvider(Gallery_.class, "test.gallery");
		// Opening the URI as a stream yields this single byte rather than the file's bytes.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(new byte[] { 1 }));

		posting.findViewById(R.id.photo).performClick();
		Gallery gallery = (Gallery) posting.findViewById(R.id.gly_img);
		settle(300);
		((ViewGroup) gallery.getChildAt(0)).getChildAt(0).performClick();
		PopupWindow pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pick.getContentView().findViewById(R.id.pic).performClick();
		Intent chooser = shadowOf(posting).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, chooser.getAction());
		// Answers the ACTION_PICK request with RESULT_OK and the gallery URI, as a picker app
		// would.
		shadowOf(posting).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * UiWait.until polls this condition, which holds once the activity has called finish().
	 */
	static UiWait.Condition finished(final Activity activity) {
		return new UiWait.Condition() {
			public boolean holds() {
				return activity.isFinishing();
			}
		};
	}

	/** An editor whose text is only white space sends nothing. */
	@Test
	public void blankTextIsRefused() {
		Backend.signIn("alice", "alice123");
		PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, newThread()).setup().get();
		((EditText) posting.findViewById(R.id.et_title)).setText("标题");
		((EditText) posting.findViewById(R.id.et_content)).setText(" \n\t ");
		// Counting before the click lets the test show that the refused post added nothing.
		int before = forum.posts.size();
		posting.findViewById(R.id.btn_post).performClick();
		settle(500);
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, forum.posts.size());
	}

	/** A guest's 发表 goes to the login screen. */
	@Test
	public void guestIsSentToLogin() {
		// No signIn here, and tearDown has cleared the login flag, so the editor sees a guest.
		PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, newThread()).setup().get();
		((EditText) posting.findViewById(R.id.et_title)).setText("标题");
		((EditText) posting.findViewById(R.id.et_content)).setText("内容");
		posting.findViewById(R.id.btn_post).performClick();
		Intent next = shadowOf(posting).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The extras of 发帖 on board 85 (BoardArticleListIndexActivity). */
	static Intent newThread() {
		// The same extras the board list sends for a new thread on board 85, with IDs passed as
		// strings and articleId "0".
		return new Intent().putExtra("boardId", "85").putExtra("articleId", "0").putExtra("flag", 2)
				.putExtra("contentFlag", 1).putExtra("boardName", "Programming");
	}

	/** Only the author may change a post: the server's refusal is shown and nothing changes. */
	@Test
	public void editingAnotherUsersPostIsRefused() {
		Backend.signIn("bob", "bob12345");
		ForumArea.Post post = null;
		for (ForumArea.Post p : forum.posts) {
			if (p.title.equals("移民申请经验分享") && p.id == p.groupId) {
				post = p;
			}
		}
		// flag 1 with the post's own id, title and content opens the editor on that existing post
		// instead of a new thread.
		Intent modify = new Intent().putExtra("boardId", "182").putExtra("articleId", String.valueOf(post.id))
				.putExtra("groupId", String.valueOf(post.id)).putExtra("flag", 1).putExtra("contentFlag", 1)
				.putExtra("title", post.title).putExtra("content", forum.content(post))
				.putExtra("boardName", "移民").putExtra("boardNameEn", "Immigration");
		PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, modify).setup().get();
		((EditText) posting.findViewById(R.id.et_content)).setText("改掉别人的文章");
		posting.findViewById(R.id.btn_post).performClick();
		com.talmeria.main.zmit2.bbs.ForumViews.awaitToast("只能修改自己的文章");
		assertTrue(post.body.startsWith("分享一下我的申请过程。"));
	}

	/** 发表 while the server is out of reach says so, closes the loading dialog, keeps the editor. */
	@Test
	public void postWithoutTheServerKeepsTheEditor() {
		Backend.signIn("alice", "alice123");
		PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, newThread()).setup().get();
		((EditText) posting.findViewById(R.id.et_title)).setText("标题");
		((EditText) posting.findViewById(R.id.et_content)).setText("内容");
		// Stopping the server after setup but before the click makes only the send fail.
		server.stop();
		posting.findViewById(R.id.btn_post).performClick();
		com.talmeria.main.zmit2.bbs.ForumViews.awaitToast("网络不给力，请稍后重试");
		// The latest dialog is the loading dialog shown for the send, and it must be dismissed
		// after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(posting.isFinishing());
	}
}

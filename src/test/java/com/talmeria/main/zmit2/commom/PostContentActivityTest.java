package com.talmeria.main.zmit2.commom;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static com.talmeria.main.zmit2.bbs.ForumViews.awaitToast;
import static com.talmeria.main.zmit2.bbs.ForumViews.text;
import static com.talmeria.main.zmit2.bbs.ForumViews.row;
import static com.talmeria.main.zmit2.bbs.ForumViews.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.Backend;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.UiWait;
import com.talmeria.model.StaticString;
import com.talmeria.news.ImageShowWithUIL;
import com.talmeria.mainChina.R;
import com.talmeria.server.ForumArea;
import com.talmeria.server.StandInServer;

/** Reading a thread, and what is done from it. */
@RunWith(RobolectricTestRunner.class)
public class PostContentActivityTest {

	private StandInServer server;
	private ForumArea forum;

	@Before
	public void setUp() {
		server = Backend.start();
		// Direct access to the server's forum data, used both to look up posts and to check what
		// requests changed.
		forum = (ForumArea) server.state.areas.get("forum");
	}

	@After
	public void tearDown() {
		// Signing out in tearDown keeps a signed-in user from leaking into guest tests.
		StaticString.isLogin = false;
		StaticString.user_name = "";
		server.stop();
	}

	/** The extras a thread row of the forum lists passes (TopArticleAdapter, BoardArticleListAdapter). */
	Intent thread(String title) {
		// A thread's head is the post whose id equals its groupId; if several share the title, the
		// last one wins.
		ForumArea.Post head = null;
		for (ForumArea.Post post : forum.posts) {
			if (post.title.equals(title) && post.id == post.groupId) {
				head = post;
			}
		}
		ForumArea.Board board = forum.board(head.boardId);
		// Flag 1 marks an opening from a forum list; ids are passed as strings.
		return new Intent().putExtra("boardId", String.valueOf(board.id))
				.putExtra("groupId", String.valueOf(head.id)).putExtra("articleId", String.valueOf(head.id))
				.putExtra("boardName", board.cname).putExtra("boardNameEn", board.name)
				.putExtra("title", head.title).putExtra("flag", 1);
	}

	static ListView list(PostContentActivity read) {
		return (ListView) read.findViewById(R.id.lv_list);
	}

	/** The thread's posts, first post as 楼主, replies by floor. */
	@Test
	public void threadShowsItsPostsByFloor() {
		PostContentActivity read = Robolectric.buildActivity(PostContentActivity.class,
				thread("海外华人的中秋节怎么过")).setup().get();
		assertNotNull(await(read, "今年大家怎么过节？"));
		assertNotNull(text(read, "楼主"));
		assertNotNull("board of the thread", text(read, "华人"));
		// Scrolls so the reply rows get views, since a ListView creates only the rows it shows and
		// text() searches views.
		list(read).setSelection(3);
		assertNotNull(await(read, "我们包饺子，也做月饼。"));
		assertNotNull(text(read, "2楼"));
	}

	private PostContentActivity open(String title) {
		return Robolectric.buildActivity(PostContentActivity.class, thread(title)).setup().get();
	}

	/**
	 * Returns the first post whose body starts with the prefix, or null once it is deleted.
	 */
	private ForumArea.Post post(String body) {
		for (ForumArea.Post post : forum.posts) {
			if (post.body.startsWith(body)) {
				return post;
			}
		}
		return null;
	}

	/** 回复 on a post quotes it; the reply joins the thread, which reloads. */
	@Test
	public void replyQuotesThePostAndJoinsTheThread() {
		Backend.signIn("bob", "bob12345");
		PostContentActivity read = open("移民申请经验分享");
		await(read, "分享一下我的申请过程。");
		((View) text(read, "楼主").getParent()).findViewById(R.id.btn_reply).performClick();
		Intent edit = shadowOf(read).getNextStartedActivityForResult().intent;
		// The editor flag 0 means reply, while 1 below means modify.
		assertEquals(0, edit.getIntExtra("flag", -1));

		PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, edit).setup().get();
		EditText content = (EditText) posting.findViewById(R.id.et_content);
		assertTrue(content.getText().toString(),
				content.getText().toString().contains("【在  alice(Alice)的大作中提到：】\n：分享一下我的申请过程。"));
		// New words are put before the quote.
		content.setText("准备了多久？" + content.getText());
		posting.findViewById(R.id.btn_post).performClick();
		UiWait.until(PostingActivityTest.finished(posting), 10000);
		// Result code 5 is the reply's result, and the reader reloads the thread when it receives
		// it.
		assertEquals(5, shadowOf(posting).getResultCode());

		ForumArea.Post reply = post("准备了多久？");
		assertEquals("bob", reply.author);
		// The reply's groupId leads back to this thread's head.
		assertEquals(forum.thread(reply.groupId).get(0).title, "移民申请经验分享");
		final ListView list = list(read);
		final int rows = list.getCount();
		shadowOf(read).receiveResult(edit, 5, null);
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return list.getCount() == rows + 1;
			}
		}, 10000);
		list.setSelection(4);
		assertNotNull(await(read, "准备了多久？"));
		// Head is 楼主 and the earlier reply 2楼, so this reply is 3楼.
		assertNotNull(text(read, "3楼"));
	}

	/** 修改 on one's own post changes its text. */
	@Test
	public void authorEditsOwnPost() {
		Backend.signIn("alice", "alice123");
		PostContentActivity read = open("移民申请经验分享");
		await(read, "分享一下我的申请过程。");
		((View) text(read, "楼主").getParent().getParent()).findViewById(R.id.btn_modify).performClick();
		Intent edit = shadowOf(read).getNextStartedActivityForResult().intent;
		assertEquals(1, edit.getIntExtra("flag", -1));

		PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, edit).setup().get();
		EditText content = (EditText) posting.findViewById(R.id.et_content);
		// The editor opens with the post's current body, each line ending in a newline.
		assertEquals("分享一下我的申请过程。\n材料要提前准备。\n", content.getText().toString());
		content.setText("分享一下我的申请过程。\n材料要提前三个月准备。\n");
		posting.findViewById(R.id.btn_post).performClick();
		UiWait.until(PostingActivityTest.finished(posting), 10000);
		assertEquals(1, shadowOf(posting).getResultCode());

		assertTrue(post("分享一下").body.contains("材料要提前三个月准备。"));
		// Result code 1 with the editor's result intent updates the shown post.
		shadowOf(read).receiveResult(edit, 1, shadowOf(posting).getResultIntent());
		assertNotNull(await(read, "材料要提前三个月准备。"));
	}

	/** 删除 on one's own reply, confirmed, takes it out of the thread. */
	@Test
	public void authorDeletesOwnReply() {
		Backend.signIn("alice", "alice123");
		PostContentActivity read = open("海外华人的中秋节怎么过");
		await(read, "今年大家怎么过节？");
		list(read).setSelection(3);
		View row = row(await(read, "我们包饺子，也做月饼。"));
		final ListView list = list(read);
		// Counts post rows only, for the one-fewer check after deleting.
		final int posts = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		row.findViewById(R.id.btn_delete).performClick();
		// Delete asks first, and nothing is sent until the confirm.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "删除成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
		assertNull(post("我们包饺子"));
		// the thread reloads: once the list has its posts again, laid out
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// A changed count alone is not enough, because text() below needs the rows laid
				// out again.
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == posts - 1
						&& !list.isLayoutRequested();
			}
		}, 10000));
		assertNull(text(read, "我们包饺子，也做月饼。"));
	}

	/** 收藏 adds the thread to the user's favourites; a second tap removes it, or says that it failed. */
	@Test
	public void favouriteAndUnfavouriteTheThread() {
		Backend.signIn("alice", "alice123");
		PostContentActivity read = open("海外华人的中秋节怎么过");
		await(read, "今年大家怎么过节？");
		read.findViewById(R.id.iv_fav).performClick();
		awaitToast("收藏成功！");
		assertEquals(1, forum.favourites("alice").size());
		// Type "1" is how this favourite is stored on the server.
		assertEquals("1", forum.favourites("alice").get(0).type);

		read.findViewById(R.id.iv_fav).performClick();
		awaitToast("取消收藏成功！");
		assertEquals(0, forum.favourites("alice").size());

		read.findViewById(R.id.iv_fav).performClick();
		awaitToast("收藏成功！");
		// With the server down the removal request fails and the reader reports the failure.
		server.stop();
		read.findViewById(R.id.iv_fav).performClick();
		awaitToast("取消收藏失败！");
	}

	/** 分享 offers a text with the thread's link under the host setting. */
	@Test
	public void shareOffersTheThreadLink() {
		PostContentActivity read = open("海外华人的中秋节怎么过");
		await(read, "今年大家怎么过节？");
		read.findViewById(R.id.iv_share).performClick();
		Intent chooser = shadowOf(read).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String gid = thread("海外华人的中秋节怎么过").getStringExtra("articleId");
		// The share text is the title, a space, then the WAP link with board and gid.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("海外华人的中秋节怎么过 "
				+ StaticString.BASE_URL + "/wap/forum/article.php?board=Chinese&gid=" + gid));
	}

	/** A picture of a post opens full screen; a long press saves it. */
	@Test
	public void pictureOpensFullScreenAndIsSaved() {
		// Saving needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PostContentActivity read = open("海外华人的中秋节怎么过");
		ViewGroup lines = (ViewGroup) row(await(read, "今年大家怎么过节？")).findViewById(R.id.ll_post_content);
		View picture = null;
		// Takes the first ImageView among the content lines of the head post.
		for (int i = 0; picture == null && i < lines.getChildCount(); i++) {
			picture = lines.getChildAt(i) instanceof ImageView ? lines.getChildAt(i) : null;
		}
		picture.performClick();
		Intent show = shadowOf(read).getNextStartedActivity();
		assertEquals(ImageShowWithUIL.class.getName(), show.getComponent().getClassName());
		String url = show.getStringExtra("imagename");
		assertTrue(url, url.startsWith(StaticString.BASE_URL + "/forum/pictures/") && url.endsWith("_cc3333.png"));

		final ImageShowWithUIL viewer = Robolectric.buildActivity(ImageShowWithUIL.class, show).setup().get();
		final ViewGroup root = (ViewGroup) viewer.findViewById(android.R.id.content);
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// Waits until the viewer's second child is gone before touching the image.
				return ((ViewGroup) root.getChildAt(0)).getChildAt(1).getVisibility() == View.GONE;
			}
		}, 10000);
		View image = ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// A down with no up, held, becomes a long press.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// held past the long-press timeout
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
				return asked != null && "保存图片".equals(String.valueOf(shadowOf(asked).getTitle()));
			}
		}, 10000));
		assertEquals("保存图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		final int toasts = ShadowToast.shownToastCount();
		// The negative button is the one that saves.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowToast.shownToastCount() > toasts;
			}
		}, 10000));
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.startsWith("保存成功，保存为：") && saved.endsWith("_cc3333.png"));
		// The path after the toast prefix names a non-empty file.
		assertTrue(new File(saved.substring("保存成功，保存为：".length())).length() > 0);
	}

	/** 周末踢球约吗 with 25 more replies: 27 posts, two pages. */
	private ForumArea.Post twoPageThread() {
		ForumArea.Post head = forum.post(Integer.parseInt(thread("周末踢球约吗").getStringExtra("groupId")));
		for (int i = 0; i < 25; i++) {
			// Replies numbered 3 to 27 after the head and one existing reply: 27 posts in total.
			forum.addPost(head.boardId, head.id, "Re: 周末踢球约吗", "bob", "第" + (i + 3) + "个回复");
		}
		return head;
	}

	/** 20 posts a page; the page picker's 下一页 loads the next page. */
	@Test
	public void pagePickerGoesToTheNextPage() {
		twoPageThread();
		PostContentActivity read = open("周末踢球约吗");
		await(read, "周六下午，老地方。");
		// 27 posts at 20 a page make 2 pages.
		assertNotNull(text(read, "1/2页"));
		read.findViewById(R.id.tv_page).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_page_down).performClick();
		// Page two starts at the 21st post: head 1, existing reply 2, then 第3个 onward, so 第21个回复
		// is at 21楼.
		assertNotNull(await(read, "第21个回复"));
		assertNotNull(text(read, "21楼"));
	}

	/** 查看更多 appends the second page; the offline cache holds each post of the thread once. */
	@Test
	public void loadMoreCachesEachPostOnce() {
		ForumArea.Post head = twoPageThread();
		PostContentActivity read = open("周末踢球约吗");
		await(read, "周六下午，老地方。");
		final ListView list = list(read);
		// Scrolls near the end so the 查看更多 footer gets a view.
		list.setSelection(list.getCount() - 2);
		((View) await(read, "查看更多").getParent()).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 27;
			}
		}, 10000));
		Cursor c = AppApplication.getApp().getDBUtil().selectArticle(
				"select count(*) from article_content where group_id = ?", new String[] { String.valueOf(head.id) });
		c.moveToFirst();
		// Loading more must add only new rows: 27 cached, with no page stored twice.
		assertEquals(27, c.getInt(0));
		c.close();
	}

	/** A volume key leaves the thread open; back closes it with its result. */
	@Test
	public void onlyTheBackKeyClosesTheThread() {
		PostContentActivity read = open("海外华人的中秋节怎么过");
		await(read, "今年大家怎么过节？");
		read.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(read.isFinishing());
		read.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(read.isFinishing());
		// Back finishes with RESULT_OK for the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
	}

	/** A reply opened alone (articleId not the thread's) shows only that post. */
	@Test
	public void singleArticleModeShowsOnePost() {
		Backend.signIn("alice", "alice123");
		ForumArea.Post reply = post("我们包饺子");
		// An articleId not equal to groupId opens one post instead of the thread.
		Intent single = thread("海外华人的中秋节怎么过").putExtra("articleId", String.valueOf(reply.id));
		PostContentActivity read = Robolectric.buildActivity(PostContentActivity.class, single).setup().get();
		assertNotNull(await(read, "我们包饺子，也做月饼。"));
		assertNull(text(read, "今年大家怎么过节？"));
		assertNull("no reply bar", text(read, "回复楼主…"));

		await(read, "同主题").performClick();
		Intent whole = shadowOf(read).getNextStartedActivity();
		// 同主题 reopens the whole thread, with articleId set to the groupId.
		assertEquals(String.valueOf(reply.groupId), whole.getStringExtra("articleId"));
	}

	/** A thread read once is shown from the cache when the network is off. */
	@Test
	public void readThreadIsCachedForOffline() {
		PostContentActivity read = open("海外华人的中秋节怎么过");
		await(read, "今年大家怎么过节？");
		com.talmeria.main.zmit2.bbs.ForumViews.offline();
		PostContentActivity again = open("海外华人的中秋节怎么过");
		assertNotNull(await(again, "今年大家怎么过节？"));
	}

	/** A thread that is gone: "没有可用数据", and OK closes the screen. */
	@Test
	public void missingThreadSaysNoDataAndCloses() {
		// Both the id and the intent are taken before removal, because thread() needs the head
		// present.
		ForumArea.Post head = forum.post(Integer.parseInt(thread("最近看的好电影").getStringExtra("groupId")));
		Intent gone = thread("最近看的好电影");
		forum.posts.remove(head);
		PostContentActivity read = Robolectric.buildActivity(PostContentActivity.class, gone).setup().get();
		// the loading dialog is an AlertDialog too: wait for the one that answers the load
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != null && "没有可用数据".equals(String.valueOf(shadowOf(latest).getMessage()));
			}
		}, 10000);
		assertEquals("没有可用数据", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Gives the finish time to run after OK.
		settle(300);
		assertTrue(read.isFinishing());
	}

	/** Deleting the thread's first post closes the screen and takes the thread off its board. */
	@Test
	public void deletingTheFirstPostDeletesTheThread() {
		Backend.signIn("alice", "alice123");
		PostContentActivity read = open("Android 开发入门");
		((View) await(read, "楼主").getParent().getParent()).findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// PostingActivityTest.finished waits for the reader itself to finish.
		UiWait.until(PostingActivityTest.finished(read), 10000);
		assertTrue(read.isFinishing());
		assertNull(post("从一个列表页面开始。"));
	}

	/** A guest's 收藏 goes to the login screen. */
	@Test
	public void guestFavouriteGoesToLogin() {
		PostContentActivity read = open("海外华人的中秋节怎么过");
		await(read, "今年大家怎么过节？");
		read.findViewById(R.id.iv_fav).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(read).getNextStartedActivity().getComponent().getClassName());
	}
}

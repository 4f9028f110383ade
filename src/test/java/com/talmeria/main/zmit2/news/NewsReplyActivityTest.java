package com.talmeria.main.zmit2.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.server.NewsArea;
import com.talmeria.server.StandInServer;

import me.maxwin.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class NewsReplyActivityTest {

	private StandInServer server;
	private int subway;

	@Before
	public void startServer() {
		Screens.guest();
		server = Backend.start();
		subway = news().articleIds(365).get(0);
	}

	@After
	public void stopServer() {
		Screens.settle();
		server.stop();
		Screens.guest();
	}

	private NewsArea news() {
		return (NewsArea) server.state.areas.get("news");
	}

	/** Opens the comments of the subway article as its comment count does on the article. */
	private NewsReplyActivity openComments() {
		NewsContentActivity article = NewsContentActivityTest.openArticle("城市地铁新线今日开通");
		assertTrue(Screens.waitForText(article.findViewById(R.id.xv_xlistView), "新线全长二十八公里"));
		article.findViewById(R.id.tv_reply_num).performClick();
		Intent open = shadowOf(article).getNextStartedActivity();
		assertEquals(NewsReplyActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(NewsReplyActivity.class, open).setup().get();
	}

	/** Opens the comment box and types the text into it. */
	private static Dialog typeInCommentBox(NewsReplyActivity replies, String text) {
		replies.findViewById(R.id.tv_reply).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.et_content)).setText(text);
		return box;
	}

	private XListView listOf(NewsReplyActivity replies) {
		return (XListView) replies.findViewById(R.id.xv_xlistView);
	}

	/** The most liked comments come first under 热门评论, then all under 最新评论. */
	@Test
	public void commentsShowHotOnesFirstThenTheLatest() {
		XListView list = listOf(openComments());
		assertTrue(Screens.waitForRow(list, "周末去试坐一下"));
		List<List<String>> rows = Screens.rows(list);
		int hot = Screens.rowWith(list, "热门评论");
		assertTrue(rows.get(hot).contains("bob"));
		assertTrue(rows.get(hot).contains("终于通车了，上班方便多了。\n"));
		assertTrue(rows.get(hot + 1).contains("最新评论"));
		assertTrue(rows.get(hot + 1).contains("alice"));
		assertTrue(rows.get(hot + 2).contains("bob"));
	}

	/** Comments come 40 a page; 查看更多 brings the next page. */
	@Test
	public void moreCommentsComeFortyAPage() throws Throwable {
		Backend.signIn("bob", "bob12345");
		for (int i = 1; i <= 45; i++) {
			new LogicProxy().postArticlesBoardId(365, subway, "Re: 城市地铁新线今日开通", "", "第" + i + "条", "", "");
		}
		Screens.guest();
		XListView list = listOf(openComments());
		assertTrue(Screens.waitForRow(list, "第45条"));
		assertEquals(-1, Screens.rowWith(list, "第5条"));
		Screens.tap(Screens.row(list, list.getCount() - 1), "查看更多");
		assertTrue(Screens.waitForRow(list, "周末去试坐一下"));
		assertTrue(Screens.rowWith(list, "第1条\n") > Screens.rowWith(list, "第45条"));
	}

	/** A comment written after 查看更多 reloads the list from the top, where it shows first. */
	@Test
	public void commentAfterMoreShowsAtTheTop() throws Throwable {
		Backend.signIn("alice", "alice123");
		for (int i = 1; i <= 45; i++) {
			new LogicProxy().postArticlesBoardId(365, subway, "Re: 城市地铁新线今日开通", "", "第" + i + "条", "", "");
		}
		NewsReplyActivity replies = openComments();
		XListView list = listOf(replies);
		assertTrue(Screens.waitForRow(list, "第45条"));
		Screens.tap(Screens.row(list, list.getCount() - 1), "查看更多");
		assertTrue(Screens.waitForRow(list, "周末去试坐一下"));
		Dialog box = typeInCommentBox(replies, "票价也不贵");
		box.findViewById(R.id.iv_confirm).performClick();
		assertTrue(Screens.waitForRow(list, "票价也不贵"));
		assertEquals(Screens.rowWith(list, "最新评论"), Screens.rowWith(list, "票价也不贵"));
	}

	/** A signed-in reader writes a comment; it is stored and shown first under 最新评论. */
	@Test
	public void signedInReaderWritesAComment() {
		Backend.signIn("alice", "alice123");
		NewsReplyActivity replies = openComments();
		XListView list = listOf(replies);
		assertTrue(Screens.waitForRow(list, "周末去试坐一下"));
		Dialog box = typeInCommentBox(replies, "票价也不贵");
		box.findViewById(R.id.iv_confirm).performClick();
		assertTrue(Screens.waitForRow(list, "票价也不贵"));
		assertEquals(Screens.rowWith(list, "最新评论"), Screens.rowWith(list, "票价也不贵"));
		assertEquals("alice: 票价也不贵", news().comments(subway).get(2));
	}

	/** A comment that is not sent stays as a draft and comes back when the box opens again. */
	@Test
	public void unsentCommentIsKeptAsADraft() {
		Backend.signIn("alice", "alice123");
		NewsReplyActivity replies = openComments();
		assertTrue(Screens.waitForRow(listOf(replies), "周末去试坐一下"));
		Dialog box = typeInCommentBox(replies, "还没写完");
		box.findViewById(R.id.iv_cancel).performClick();
		replies.findViewById(R.id.tv_reply).performClick();
		box = ShadowDialog.getLatestDialog();
		assertEquals("还没写完", ((EditText) box.findViewById(R.id.et_content)).getText().toString());
	}

	/** An empty comment is refused by the server, which says why. */
	@Test
	public void emptyCommentIsRefused() {
		Backend.signIn("alice", "alice123");
		NewsReplyActivity replies = openComments();
		assertTrue(Screens.waitForRow(listOf(replies), "周末去试坐一下"));
		replies.findViewById(R.id.tv_reply).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_confirm).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		assertEquals(2, news().comments(subway).size());
	}

	/** A comment sent while the server is unreachable says so; its box stays open with the text. */
	@Test
	public void commentWithoutTheServerStaysInItsBox() {
		Backend.signIn("alice", "alice123");
		NewsReplyActivity replies = openComments();
		assertTrue(Screens.waitForRow(listOf(replies), "周末去试坐一下"));
		Dialog box = typeInCommentBox(replies, "票价也不贵");
		server.stop();
		box.findViewById(R.id.iv_confirm).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return " 网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		assertTrue(box.isShowing());
		assertEquals("票价也不贵", ((EditText) box.findViewById(R.id.et_content)).getText().toString());
	}

	/**
	 * Offline, a reload shows the loading area; a tap on it once the network is back loads the
	 * comments, and the area's ten-second failure message no longer follows.
	 */
	@Test
	public void retryThatLoadsLeavesNoFailureMessage() {
		final NewsReplyActivity replies = openComments();
		assertTrue(Screens.waitForRow(listOf(replies), "周末去试坐一下"));
		Screens.retryLoadsWithoutFailureMessage(new Runnable() {
			public void run() {
				replies.onRefresh();
			}
		}, replies.findViewById(R.id.ll_loading));
	}

	/** 回复 under a comment answers it: the answer quotes the comment it replies to. */
	@Test
	public void replyToACommentQuotesIt() {
		Backend.signIn("alice", "alice123");
		NewsReplyActivity replies = openComments();
		XListView list = listOf(replies);
		assertTrue(Screens.waitForRow(list, "周末去试坐一下"));
		Screens.row(list, Screens.rowWith(list, "终于通车了")).findViewById(R.id.ll_ib_reply).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.et_content)).setText("同感");
		box.findViewById(R.id.iv_confirm).performClick();
		assertTrue(Screens.waitForRow(list, "同感"));
		View answer = Screens.row(list, Screens.rowWith(list, "同感"));
		assertEquals(View.VISIBLE, answer.findViewById(R.id.rl_re).getVisibility());
		assertTrue(Screens.texts(answer).containsAll(Arrays.asList("bob", "终于通车了，上班方便多了。")));
	}

	/** 顶 on a comment counts one more like on the server and on the row. */
	@Test
	public void likeCountsOnTheComment() {
		XListView list = listOf(openComments());
		assertTrue(Screens.waitForRow(list, "周末去试坐一下"));
		View row = Screens.row(list, Screens.rowWith(list, "周末去试坐一下"));
		row.findViewById(R.id.ll_ib_ding).performClick();
		assertTrue(Screens.texts(row).contains("1"));
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return news().likes(subway, "周末去试坐一下。") == 1;
			}
		}, 10000));
	}
}

/*
 * Tests the article screen reached from the 综合 channel. openArticle waits for the row and taps it.
 * It then checks that the started intent names NewsContentActivity and builds that activity from
 * it. Each test waits for the body text to load before pressing comment, star or share. The
 * outcome is checked against the server's news area, the screen's views or the share text. Tests
 * that need a reader sign in first; the others run as a guest.
 */
package com.talmeria.main.zmit2.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.comm.PullListView;
import com.talmeria.main.LoginActivity;
import com.talmeria.mainChina.R;
import com.talmeria.server.NewsArea;
import com.talmeria.server.StandInServer;

import me.maxwin.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class NewsContentActivityTest {

	private StandInServer server;

	@Before
	public void startServer() {
		Screens.guest();
		server = Backend.start();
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

	/** Opens the article as a tap on its row in the 综合 channel does. */
	static NewsContentActivity openArticle(String title) {
		NewsActivityTest.openNewsTab();
		PullListView list = NewsActivityTest.listOf(HotchpotchFragment.class);
		assertTrue(NewsActivityTest.waitForRow(list, title));
		// Called before the tap, so the intent read after it is the one that the row tap started.
		Screens.started();
		Screens.row(list, NewsActivityTest.rowOf(list, title)).performClick();
		Intent open = Screens.started();
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(NewsContentActivity.class, open).setup().get();
	}

	/** A tap on a channel row opens the article with its source, text and picture. */
	@Test
	public void tapOnAChannelRowOpensTheArticle() {
		NewsContentActivity article = openArticle("城市地铁新线今日开通");
		XListView body = (XListView) article.findViewById(R.id.xv_xlistView);
		assertTrue(Screens.waitForRow(body, "新线全长二十八公里"));
		// The row holding 新线全长二十八公里 must also show 来源： followed by the source the article was
		// published with.
		View row = Screens.row(body, Screens.rowWith(body, "新线全长二十八公里"));
		assertTrue(Screens.texts(row).contains("来源：本地日报"));
		LinearLayout lines = (LinearLayout) row.findViewById(R.id.ll_news_content);
		// Child 1 of the content lines being an ImageView puts a picture right after the first
		// line of text.
		assertTrue(lines.getChildAt(1) instanceof ImageView);
		// The reply count starts at 2 for this seeded article.
		assertEquals("2", ((TextView) article.findViewById(R.id.tv_reply_num)).getText().toString());
	}

	/** From the article, a signed-in reader's comment is stored under the article. */
	@Test
	public void signedInReaderCommentsOnTheArticle() {
		Backend.signIn("alice", "alice123");
		final NewsContentActivity article = openArticle("夏季防暑提示发布");
		// Waits for the body so that the comment is made on a loaded article.
		assertTrue(Screens.waitForText(article.findViewById(R.id.xv_xlistView), "午后尽量减少户外活动"));
		article.findViewById(R.id.tv_posting).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.et_content)).setText("记得多喝水");
		// The dialog's confirm posts the text, and the reply count reaching 1 shows that the post
		// went through.
		box.findViewById(R.id.iv_confirm).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "1".equals(((TextView) article.findViewById(R.id.tv_reply_num)).getText().toString());
			}
		}, 10000));
		// Index 1 of channel 365's article ids is taken as this article. Its stored comments must
		// be exactly the one just posted, in the form "user: text".
		int id = news().articleIds(365).get(1);
		assertEquals(Arrays.asList("alice: 记得多喝水"), news().comments(id));
	}

	/** A guest who taps 写评论 is asked to log in and sent to the login screen. */
	@Test
	public void guestIsSentToLoginToComment() {
		NewsContentActivity article = openArticle("夏季防暑提示发布");
		assertTrue(Screens.waitForText(article.findViewById(R.id.xv_xlistView), "午后尽量减少户外活动"));
		article.findViewById(R.id.tv_posting).performClick();
		android.app.AlertDialog prompt = Screens.prompt("你尚未登录,无法发表评论");
		// Here the negative button is the one that leads on to the login screen.
		prompt.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		final ShadowActivity shown = shadowOf(article);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// Peeks first so that the wait does not consume the intent that
				// getNextStartedActivity then reads.
				return shown.peekNextStartedActivity() != null;
			}
		}, 5000));
		Intent login = shown.getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	/** The star adds the article to the reader's favourites and a second tap removes it. */
	@Test
	public void starAddsAndRemovesTheFavourite() {
		Backend.signIn("alice", "alice123");
		NewsContentActivity article = openArticle("图书馆延长开放时间");
		assertTrue(Screens.waitForText(article.findViewById(R.id.xv_xlistView), "晚上十点"));
		article.findViewById(R.id.ib_joke_collect).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return news().favouriteTitles("alice").size() == 1;
			}
		}, 10000));
		final ImageView star = (ImageView) article.findViewById(R.id.ib_joke_collect);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The star's drawable must switch to zmit_news_fav after the server records the
				// favourite, before the second tap removes it.
				return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.zmit_news_fav;
			}
		}, 10000));
		article.findViewById(R.id.ib_joke_collect).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return news().favouriteTitles("alice").isEmpty();
			}
		}, 10000));
	}

	/** 分享 hands the title and the article's address to the system share chooser. */
	@Test
	public void shareOffersTheArticleToOtherApps() {
		NewsContentActivity article = openArticle("图书馆延长开放时间");
		assertTrue(Screens.waitForText(article.findViewById(R.id.xv_xlistView), "晚上十点"));
		article.findViewById(R.id.ib_joke_share).performClick();
		assertTrue(Screens.sharedText().startsWith("图书馆延长开放时间 http://"));
	}
}

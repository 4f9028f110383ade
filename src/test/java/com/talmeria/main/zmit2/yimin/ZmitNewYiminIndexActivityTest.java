/*
 * Drives the immigration section screen under Robolectric against a local server that each test
 * starts first. It checks which list each page fills, which pager page each title selects, where
 * the underline animation ends, and which screen and extras each tap starts. Pages are reached
 * through Screens.page by fragment class, and rows are found by their text. A started screen is
 * rebuilt from the captured intent so its own content can be checked. After each test the server
 * is stopped and the static sign-in flag is cleared, so one test's state does not carry into the
 * next.
 */
package com.talmeria.main.zmit2.yimin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.bbs.BoardArticleListIndexActivity;
import com.talmeria.main.zmit2.news.NewsContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

/** The immigration section and its pages. */
@RunWith(RobolectricTestRunner.class)
public class ZmitNewYiminIndexActivityTest {

	private StandInServer server;
	/**
	 * Built in open() only after the server has started, so any load the section makes during
	 * setup has a server to answer it.
	 */
	private ZmitNewYiminIndexActivity section;

	@Before
	public void open() {
		server = Backend.start();
		section = Robolectric.buildActivity(ZmitNewYiminIndexActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
		// isLogin is static and Backend.signIn sets it, so it is reset here to keep a signed-in
		// state from leaking into later tests.
		StaticString.isLogin = false;
	}

	/**
	 * Several pages use the same id R.id.listview_yimin (the column articles and the lawyer
	 * columns), so the fragment class is what picks which list is returned.
	 */
	private static ListView list(Class<? extends android.support.v4.app.Fragment> page, int id) {
		return (ListView) Screens.page(page).findViewById(id);
	}

	/** The section opens on the column articles; a title switches the page. */
	@Test
	public void sectionOpensOnColumnArticlesAndTitlesSwitchPages() {
		ListView articles = list(ZmitYiminArticleFragment.class, R.id.listview_yimin);
		// Rows arrive from the server after the screen is built, so the test waits for a known
		// title before it counts; the column page holds three articles.
		assertTrue(Screens.waitForRow(articles, "毕业工签延期的三个注意事项"));
		assertEquals(3, Screens.rows(articles));

		((RadioButton) section.findViewById(R.id.tab_yimin_news)).performClick();
		// The titles map to fixed pager positions: the news title selects page 4 and the related
		// discussion title selects page 5.
		assertEquals(4, ((ViewPager) section.findViewById(R.id.pager)).getCurrentItem());
		((RadioButton) section.findViewById(R.id.tab_related_discussion)).performClick();
		assertEquals(5, ((ViewPager) section.findViewById(R.id.pager)).getCurrentItem());
	}

	/** Where the title underline comes to rest: the end of its last slide. */
	private float underlineX() {
		// Evaluates the underline's last slide directly instead of letting it play: it pins the
		// start time to 0 and asks for the transformation at getDuration(), which yields the
		// matrix at the very end of the slide.
		Animation slide = section.findViewById(R.id.iv_bottom_line).getAnimation();
		Transformation end = new Transformation();
		// initialize must run before getTransformation; zero sizes are enough because only the
		// translation is read.
		slide.initialize(0, 0, 0, 0);
		slide.setStartTime(0);
		slide.getTransformation(slide.getDuration(), end);
		float[] values = new float[9];
		end.getMatrix().getValues(values);
		// MTRANS_X is the horizontal translation, which is the underline's x offset at rest.
		return values[Matrix.MTRANS_X];
	}

	/** From the last title back to the first, the underline returns under the first title. */
	@Test
	public void underlineReturnsFromTheLastTitleToTheFirst() {
		((RadioButton) section.findViewById(R.id.tab_related_discussion)).performClick();
		// Under the last title the underline has moved right of its starting place.
		assertTrue(underlineX() > 0);
		((RadioButton) section.findViewById(R.id.tab_yimin_article)).performClick();
		assertEquals(0, ((ViewPager) section.findViewById(R.id.pager)).getCurrentItem());
		// A delta of 0 requires the slide back to end exactly at x 0, under the first title.
		assertEquals(0, underlineX(), 0);
	}

	/** A column article opens in the article screen, which shows its text; its star is kept. */
	@Test
	public void columnArticleOpensWithItsText() {
		// Signed in before the article opens, because the star is expected to stay set on a
		// second, fresh article screen.
		Backend.signIn("alice", "alice123");
		ListView articles = list(ZmitYiminArticleFragment.class, R.id.listview_yimin);
		assertTrue(Screens.waitForRow(articles, "家庭团聚移民材料清单"));
		Screens.row(articles, "家庭团聚移民材料清单").performClick();

		// The expected extras are those of this row: board 8502 and group 5002 as strings, plus
		// the yimin flag set to true.
		Intent open = Screens.nextStarted(section);
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("8502", open.getStringExtra("boardId"));
		assertEquals("5002", open.getStringExtra("groupId"));
		assertTrue(open.getBooleanExtra("yimin", false));
		// The article screen is built from the captured intent, because Robolectric only records
		// started activities and does not launch them.
		NewsContentActivity article = Robolectric.buildActivity(NewsContentActivity.class, open).setup().get();
		assertTrue(Screens.waitForText(article.getWindow().getDecorView(), "经济担保证明"));
		final ImageView star = (ImageView) article.findViewById(R.id.ib_joke_collect);
		star.performClick();
		// The star's drawable changes only after the tap is handled, so the test polls for up to
		// 10 seconds until it is built from zmit_news_fav.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.zmit_news_fav;
			}
		}, 10000));
		// A second screen built from the same intent must also show zmit_news_fav, which shows the
		// star is kept and not only drawn on the screen that was tapped.
		NewsContentActivity again = Robolectric.buildActivity(NewsContentActivity.class, open).setup().get();
		assertTrue(Screens.waitForText(again.getWindow().getDecorView(), "经济担保证明"));
		assertEquals(R.drawable.zmit_news_fav, shadowOf(((ImageView) again.findViewById(R.id.ib_joke_collect))
				.getDrawable()).getCreatedFromResId());
	}

	/** A lawyer column opens the lawyer's board, whose articles open in turn. */
	@Test
	public void lawyerColumnOpensItsArticles() {
		// This is the same list id as the column articles, but on the lawyer page; each lawyer row
		// also shows a topic line, here 家庭团聚移民.
		ListView columns = list(ZmitYiminLawFragment.class, R.id.listview_yimin);
		assertTrue(Screens.waitForRow(columns, "李华律师"));
		assertTrue(Screens.shows(Screens.row(columns, "李华律师"), "家庭团聚移民"));
		Screens.row(columns, "李华律师").performClick();

		// The class named ZmitYiminLawArticleFragment is started and built as an activity, and it
		// is given an int boardID of 8502.
		Intent board = shadowOf(section).getNextStartedActivity();
		assertEquals(ZmitYiminLawArticleFragment.class.getName(), board.getComponent().getClassName());
		assertEquals(8502, board.getIntExtra("boardID", 0));
		ZmitYiminLawArticleFragment boardScreen = Robolectric
				.buildActivity(ZmitYiminLawArticleFragment.class, board).setup().get();
		ListView threads = (ListView) boardScreen.findViewById(R.id.zmit_list);
		assertTrue(Screens.waitForRow(threads, "家庭团聚移民材料清单"));
		// The lawyer's board holds one thread, and its header shows the lawyer's name.
		assertEquals(1, Screens.rows(threads));
		assertTrue(Screens.shows(boardScreen.findViewById(R.id.zmit_yimin_law_article_head_title), "李华"));

		Screens.row(threads, "家庭团聚移民材料清单").performClick();
		Intent open = Screens.nextStarted(boardScreen);
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		// Opened from the board, the article carries articleId 5002; opened from the column list,
		// it carries groupId 5002 instead.
		assertEquals("5002", open.getStringExtra("articleId"));
	}

	/** Visa news, newest first, open as articles. */
	@Test
	public void visaNewsListsNewestFirst() {
		ListView news = list(ZmitYiminVisaNewsFragment.class, R.id.yimin_visa_news_listview);
		assertTrue(Screens.waitForRow(news, "学生签证新增在线补料通道"));
		assertEquals(2, Screens.rows(news));
		// rowOf gives list positions, so the travel item must sit above the student item for the
		// list to be newest first.
		assertTrue(Screens.rowOf(news, "旅游签证面签预约时间缩短") < Screens.rowOf(news, "学生签证新增在线补料通道"));

		// The tap is made on the item view inside the row, which is the view expected to open the
		// article.
		Screens.row(news, "旅游签证面签预约时间缩短").findViewById(R.id.yimin_visa_news_item).performClick();
		Intent open = Screens.nextStarted(section);
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("6001", open.getStringExtra("articleId"));
	}

	/** The questions show their region ("其他地区" when none). */
	@Test
	public void questionsShowTheirRegion() {
		// The questions page reuses the visa news list id on a different fragment.
		ListView questions = list(ZmitYiminNewsFragment.class, R.id.yimin_visa_news_listview);
		assertTrue(Screens.waitForRow(questions, "投资移民资金来源如何说明？"));
		assertTrue(Screens.shows(Screens.row(questions, "绿卡持有人回国多久会影响身份？"), "美国新闻"));
		// A question with a region shows it, as in 美国新闻; a question without one shows 其他地区新闻.
		assertTrue(Screens.shows(Screens.row(questions, "投资移民资金来源如何说明？"), "其他地区新闻"));
	}

	/** Each related board opens the forum board list for it. */
	@Test
	public void relatedBoardOpensTheForumBoard() {
		View page = Screens.page(ZmitRelatedDiscussionFragment.class);
		// The visa button must start the forum board list for board 306, and pass its English name
		// Visa.
		page.findViewById(R.id.taolun_visa).performClick();
		Intent board = shadowOf(section).getNextStartedActivity();
		assertEquals(BoardArticleListIndexActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(306, board.getIntExtra("boardID", 0));
		assertEquals("Visa", board.getStringExtra("boardNameEn"));
	}
}

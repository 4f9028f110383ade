/*
 * Tests the picture gallery opened from the 美图 channel. Each test starts the backend and reaches
 * the gallery through BaseNewsFragmentTest.show(7) and a row tap. It then checks paging, captions,
 * favourites, sharing or recently viewed. The gallery fills in asynchronously, so each test first
 * waits on its n/m position text before it reads other views. Favourite checks read both the
 * server's news area and the local DatasFactory favourites.
 */
package com.talmeria.main.zmit2.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.comm.PullListView;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.view.HackyViewPager;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.NewsArea;
import com.talmeria.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BeautyPicsContentTest {

	private StandInServer server;

	@Before
	public void startServer() {
		// Each test starts as a guest; the tests that need a reader sign in themselves.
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

	/** Opens the gallery of a picture post as a tap on its row in 美图 does. */
	private BeautyPicsContent openGallery(String title) {
		PullListView list = BaseNewsFragmentTest.show(7);
		assertTrue(Screens.waitForRow(list, title));
		Screens.started();
		Screens.row(list, Screens.rowWith(list, title)).performClick();
		Intent open = Screens.started();
		// Robolectric records a started activity but does not launch it, so the gallery is built
		// from the intent that the row tap produced.
		return Robolectric.buildActivity(BeautyPicsContent.class, open).setup().get();
	}

	private static boolean waitForText(final TextView view, final String text) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The whole text must equal the expected value. A partial or empty text keeps the
				// wait going until UiWait gives up after its 10000 limit.
				return text.equals(view.getText().toString());
			}
		}, 10000);
	}

	/** The gallery pages through the pictures with "n/m" and each picture's caption. */
	@Test
	public void galleryPagesThroughPicturesWithCaptions() {
		BeautyPicsContent gallery = openGallery("海边日落");
		TextView position = (TextView) gallery.findViewById(R.id.tv_all_size);
		TextView caption = (TextView) gallery.findViewById(R.id.tv_desc);
		// "1/3" means the first of three pictures. Once it shows, the caption and the reply count
		// belong to that first picture.
		assertTrue(waitForText(position, "1/3"));
		assertEquals("落日映红海面", caption.getText().toString());
		assertEquals("1", ((TextView) gallery.findViewById(R.id.tv_reply)).getText().toString());

		HackyViewPager pager = (HackyViewPager) gallery.findViewById(R.id.hvp_pager);
		// Index 1 is the second page, shown one-based as "2/3", with the second picture's caption.
		pager.setCurrentItem(1);
		assertTrue(waitForText(position, "2/3"));
		assertEquals("渔船归港", caption.getText().toString());
	}

	/** The star adds the picture post to favourites; it shows in the pictures list. */
	@Test
	public void starAddsThePostToTheFavouritePictures() throws Throwable {
		Backend.signIn("alice", "alice123");
		BeautyPicsContent gallery = openGallery("城市夜景");
		assertTrue(waitForText((TextView) gallery.findViewById(R.id.tv_all_size), "1/3"));
		gallery.findViewById(R.id.pic_ib_collect).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return news().favouriteTitles("alice").size() == 1;
			}
		}, 10000));
		// The starred post must also reach the local favourites. The 1009 query holds only that
		// post, and the 1008 query stays empty.
		List<ArticleBean> pictures = DatasFactory.getInstance().loadBeautyfav("1009", 1);
		assertEquals(1, pictures.size());
		assertEquals("城市夜景", pictures.get(0).getTitle());
		assertEquals(0, DatasFactory.getInstance().loadBeautyfav("1008", 1).size());
	}

	/** The gallery's share button offers the post's title and link. */
	@Test
	public void shareOffersTheTitleAndLink() {
		BeautyPicsContent gallery = openGallery("山间秋色");
		assertTrue(waitForText((TextView) gallery.findViewById(R.id.tv_all_size), "1/2"));
		gallery.findViewById(R.id.pic_ib_share).performClick();
		// The shared text is the title, a space, and the forum link with board=Pictures and the
		// gallery's groupId extra as gid.
		assertEquals("山间秋色 " + StaticString.BASE_URL + "/wap/forum/article.php?board=Pictures&gid="
				+ gallery.getIntent().getStringExtra("groupId"), Screens.sharedText());
	}

	/** 我的 -> 最近浏览 lists the viewed picture post by its title and opens its gallery again. */
	@Test
	public void recentlyViewedReopensThePicturePost() {
		BeautyPicsContent gallery = openGallery("海边日落");
		assertTrue(waitForText((TextView) gallery.findViewById(R.id.tv_all_size), "1/3"));
		Intent again = Screens.reopenNewestViewed("海边日落");
		assertEquals(BeautyPicsContent.class.getName(), again.getComponent().getClassName());
		assertEquals("海边日落", again.getStringExtra("title"));
	}
}

package com.talmeria.main.zmit2.bbs;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.talmeria.Backend;
import com.talmeria.mainChina.R;
import com.talmeria.server.StandInServer;

/** The alternative forum home: the same four lists under a scrolling column strip. */
@RunWith(RobolectricTestRunner.class)
public class BbsIndexActivityTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void columnsAndPinnedArticles() {
		BbsIndexActivity bbs = Robolectric.buildActivity(BbsIndexActivity.class).setup().get();
		assertNotNull(await(bbs, "分类讨论区"));
		assertNotNull(await(bbs, "移民申请经验分享"));
		await(bbs, "论坛集萃").performClick();
		assertNotNull(await(bbs, "新闻中心"));
	}

	/** Lists whose page views the pager dropped on a far column show their threads again. */
	@Test
	public void listsShowAgainOnRemadePages() {
		BbsIndexActivity bbs = Robolectric.buildActivity(BbsIndexActivity.class).setup().get();
		assertNotNull(await(page(bbs, 0), "移民申请经验分享"));
		// the pager drops the view of a page two columns away
		for (int trip = 0; trip < 2; trip++) {
			await(bbs, "论坛集萃").performClick();
			assertNotNull(await(page(bbs, 2), "新闻中心"));
			await(bbs, "置顶文章").performClick();
			assertNotNull(await(page(bbs, 0), "移民申请经验分享"));
		}
	}

	/** The view of the pager's page, by the tag its FragmentPagerAdapter gives the fragment. */
	private static View page(BbsIndexActivity bbs, int position) {
		return bbs.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + position).getView();
	}
}

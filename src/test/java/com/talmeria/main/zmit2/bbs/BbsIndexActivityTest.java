package com.talmeria.main.zmit2.bbs;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.talmeria.Backend;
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
}

package com.talmeria.main.zmit2.bbs;

import static com.talmeria.main.zmit2.bbs.ForumViews.await;
import static com.talmeria.main.zmit2.bbs.ForumViews.nextStarted;
import static com.talmeria.main.zmit2.bbs.ForumViews.row;
import static com.talmeria.main.zmit2.bbs.ForumViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.server.ForumArea;
import com.talmeria.server.StandInServer;

/** The FORUM tab's own lists: pinned articles, hot lists, picks and sections. */
@RunWith(RobolectricTestRunner.class)
public class BbsActivityTest {

	private StandInServer server;
	private BbsActivity bbs;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	private BbsActivity open() {
		return bbs = Robolectric.buildActivity(BbsActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private View page(Class<?> fragment) {
		return AppApplication.getFragmentlist().get(fragment.getName()).getView();
	}

	/** Pinned threads of every board under a carousel of the picture board's threads. */
	@Test
	public void topArticlesShowPinnedThreadsUnderTheCarousel() {
		open();
		assertNotNull(await(bbs, "移民申请经验分享"));
		assertNotNull(text(bbs, "海外华人的中秋节怎么过"));
		assertNotNull("carousel caption", text(bbs, "海边日落"));

		row(text(bbs, "移民申请经验分享")).performClick();
		Intent read = nextStarted(bbs);
		assertEquals(PostContentActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("182", read.getStringExtra("boardId"));
		assertEquals(read.getStringExtra("groupId"), read.getStringExtra("articleId"));
	}

	/** Hot boards, hot clubs (the club area's), top topics and recommended articles. */
	@Test
	public void hotTabListsBoardsClubsAndTopics() {
		open();
		((RadioButton) bbs.findViewById(R.id.tab_hotRecommended)).performClick();
		View hot = page(HotRecommendedFragment.class);
		assertNotNull(await(hot, "当前热门版面"));
		ExpandableListView groups = (ExpandableListView) hot.findViewById(R.id.elv_list);
		groups.setSelectedGroup(1);
		assertNotNull("hot club of the club area", await(hot, "登山俱乐部"));
		groups.setSelectedGroup(2);
		assertNotNull("most replies first", await(hot, "海外华人的中秋节怎么过"));
		groups.setSelectedGroup(3);
		assertNotNull("recommended", await(hot, "欢迎来到论坛"));

		groups.setSelectedGroup(0);
		assertNotNull("hot board", await(hot, "Chinese"));

		row(text(hot, "Chinese")).performClick();
		Intent board = nextStarted(bbs);
		assertEquals(BoardArticleListIndexActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(10, board.getIntExtra("boardID", 0));
		assertEquals("Chinese", board.getStringExtra("boardNameEn"));
	}

	/** Where the line under the tabs ends up once its slide is over. */
	private static float lineX(BbsActivity bbs) {
		Animation slide = bbs.findViewById(R.id.iv_bottom_line).getAnimation();
		slide.initialize(0, 0, 0, 0);
		slide.setStartTime(0);
		Transformation end = new Transformation();
		slide.getTransformation(slide.getDuration(), end);
		float[] values = new float[9];
		end.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	/** After a rotation the forum shows the tab it showed, with its button and underline. */
	@Test
	public void recreatedForumKeepsItsTab() {
		ActivityController<BbsActivity> forum = Robolectric.buildActivity(BbsActivity.class).setup();
		((RadioButton) forum.get().findViewById(R.id.tab_hotRecommended)).performClick();
		float hotLine = lineX(forum.get());
		((RadioButton) forum.get().findViewById(R.id.tab_BBSpicks)).performClick();
		float picksLine = lineX(forum.get());
		forum.recreate();
		bbs = forum.get();
		assertEquals(2, ((ViewPager) bbs.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(R.id.tab_BBSpicks, ((RadioGroup) bbs.findViewById(R.id.top_radio_button_group)).getCheckedRadioButtonId());
		assertEquals(picksLine, lineX(bbs), 0);
		((RadioButton) bbs.findViewById(R.id.tab_hotRecommended)).performClick();
		assertEquals(hotLine, lineX(bbs), 0);
	}

	/** The picks of the twelve sections, the twelfth asked for as section 13. */
	@Test
	public void picksTabGroupsThreadsBySection() {
		open();
		((RadioButton) bbs.findViewById(R.id.tab_BBSpicks)).performClick();
		View picks = page(BBSpicksFragment.class);
		ExpandableListView groups = (ExpandableListView) picks.findViewById(R.id.elv_list);
		assertNotNull(await(picks, "新闻中心"));
		groups.setSelectedGroup(2);
		assertNotNull(await(picks, "华人世界"));
		assertNotNull(await(picks, "海外华人的中秋节怎么过"));
		groups.setSelectedGroup(11);
		assertNotNull(await(picks, "本站系统"));
		assertNotNull("section 13", await(picks, "海边日落"));
	}

	/** Offline, the cached picks show the counts the last load showed, not null/null. */
	@Test
	public void offlinePicksKeepTheirCounts() {
		String counts = picksCounts("海外华人的中秋节怎么过").getText().toString();
		ForumViews.offline();
		assertEquals(counts, picksCounts("海外华人的中秋节怎么过").getText().toString());
	}

	/** Opens the FORUM tab's picks and finds the counts of the thread in the third section. */
	private TextView picksCounts(String title) {
		open();
		((RadioButton) bbs.findViewById(R.id.tab_BBSpicks)).performClick();
		View picks = page(BBSpicksFragment.class);
		((ExpandableListView) picks.findViewById(R.id.elv_list)).setSelectedGroup(2);
		return (TextView) row(await(picks, title)).findViewById(R.id.tv_reply_and_reading);
	}

	/** A section tile opens its board list with the section's 0501 number. */
	@Test
	public void sectionTileOpensTheSectionsBoards() {
		open();
		((RadioButton) bbs.findViewById(R.id.tab_classifiedDiscussionArea)).performClick();
		GridView grid = (GridView) bbs.findViewById(R.id.forumMain);
		grid.performItemClick(null, 11, 11);
		Intent list = nextStarted(bbs);
		assertEquals(BoardSectionListNew.class.getName(), list.getComponent().getClassName());
		assertEquals(12, list.getIntExtra("sectionId", -1));
		assertEquals("本站系统", list.getStringExtra("nextTitle"));
	}

	/** The list pages by 20; reaching its end loads the next page, then says it is all. */
	@Test
	public void reachingTheEndLoadsTheNextPage() {
		ForumArea forum = (ForumArea) server.state.areas.get("forum");
		for (int i = 1; i <= 20; i++) {
			forum.addPost(10, 0, "置顶" + i, "bob", "正文").stick = true;
		}
		open();
		final ListView list = (ListView) page(TopArticleFragment.class).findViewById(R.id.lv_list);
		await(bbs, "置顶20");
		list.smoothScrollToPosition(list.getCount() - 1);
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				list.smoothScrollToPosition(list.getCount() - 1);
				return text(list, "已经全部加载完毕") != null;
			}
		}, 10000);
		assertNotNull("third pinned thread of the seed, on page 2", text(list, "欢迎来到论坛"));
	}

	/** With the network off the list and the carousel come from the last load's cache. */
	@Test
	public void offlineShowsTheCachedList() {
		open();
		await(bbs, "移民申请经验分享");
		ForumViews.offline();
		open();
		assertNotNull(await(bbs, "移民申请经验分享"));
		assertNotNull(text(bbs, "海边日落"));
		assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
	}
}

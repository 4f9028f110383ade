/*
 * Exercises the older news screens against the local server: the expandable front page,
 * NewsContent, which builds the article into a LinearLayout, the list-based NewsContent1, and the
 * two picture viewers. firstHeadline opens the front page, checks its channel groups, taps the
 * first child, and returns the intent the tests build article screens from. Static app state is
 * cleared around each test so that no screen reuses a previous test's data. The server's news area
 * is read back to confirm that replies were stored. UiWait polls with a 10-second limit wherever a
 * result depends on a server answer.
 */
package com.talmeria.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.news.Screens;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.NewsArea;
import com.talmeria.server.StandInServer;

/** The old news screens: the front page, the two article screens and the picture viewers. */
@RunWith(RobolectricTestRunner.class)
public class NewsIndexTest {

	private StandInServer server;

	@Before
	public void startServer() {
		StaticString.isLogin = false;
		StaticString.appData.clear();
		// news_groups is cleared so the groups that firstHeadline reads are the ones filled in
		// this run.
		StaticString.news_groups = null;
		server = Backend.start();
	}

	@After
	public void stopServer() {
		Screens.settle();
		server.stop();
		StaticString.isLogin = false;
		StaticString.appData.clear();
	}

	/**
	 * The server's news area, used to read stored comments, article ids and picture URLs.
	 */
	private NewsArea news() {
		return (NewsArea) server.state.areas.get("news");
	}

	private static boolean waitFor(UiWait.Condition condition) {
		return UiWait.until(condition, 10000);
	}

	/** Opens the old front page, as its 新闻 tab does, and taps the first headline of 综合. */
	private Intent firstHeadline() {
		final NewsIndex index = Robolectric.buildActivity(NewsIndex.class).setup().get();
		final ExpandableListView list = (ExpandableListView) index.findViewById(android.R.id.list);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				// The adapter is set once the groups have loaded, so its presence marks the end of
				// loading.
				return list.getExpandableListAdapter() != null;
			}
		}));
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			// Group names are read from the static news_groups that the screen filled, in adapter
			// order.
			groups.add(StaticString.news_groups.get(i).get("group"));
		}
		assertEquals("[综合, 军事, 国际, 体育, 娱乐, 科技, 财经]", groups.toString());
		// The child entry carries a 1. prefix, while the title on the article screen does not.
		assertEquals("1.城市地铁新线今日开通", StaticString.news_childs.get(0).get(0).get("child"));
		// Converts group 0, child 0 to a flat position, then to a child index by subtracting the
		// first visible position, because getChildAt counts only the views on screen.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		Intent open = shadowOf(index).getNextStartedActivity();
		assertEquals(NewsContent.class.getName(), open.getComponent().getClassName());
		return open;
	}

	/** Old screens: the front page groups the channels; a headline opens with its text and comments. */
	@Test
	public void frontPageHeadlineOpensWithItsComments() {
		NewsContent article = Robolectric.buildActivity(NewsContent.class, firstHeadline()).setup().get();
		final LinearLayout page = (LinearLayout) article.findViewById(R.id.linearLayout1);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				// The page counts as built once it has more than six children; children 4 and 5
				// are the reply box and the send button.
				return page.getChildCount() > 6;
			}
		}));
		assertEquals("城市地铁新线今日开通", ((TextView) article.findViewById(R.id.textView1)).getText().toString());
		// texts joins the text of every TextView in the page, one per line, so the body and the
		// comments can be searched in one string.
		String shown = texts(page);
		assertTrue(shown, shown.contains("新线全长二十八公里"));
		assertTrue(shown, shown.contains("终于通车了，上班方便多了。"));
	}

	/** bob signed in, on the first headline's old article screen once its page is built. */
	private LinearLayout oldArticleSignedInAsBob() {
		// Signs in before the screen is built, so the reply is posted as bob.
		Backend.signIn("bob", "bob12345");
		NewsContent article = Robolectric.buildActivity(NewsContent.class, firstHeadline()).setup().get();
		final LinearLayout page = (LinearLayout) article.findViewById(R.id.linearLayout1);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return page.getChildCount() > 6;
			}
		}));
		return page;
	}

	/** Types 支持 below the article, sends it and waits for 回复成功. */
	private void replySupport(LinearLayout page) {
		((EditText) page.getChildAt(4)).setText("支持");
		// Child 4 was filled with 支持 as the reply box; child 5 is the send button.
		page.getChildAt(5).performClick();
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
				// The success message arrives as an alert dialog; the latest dialog is null until
				// one is shown, so that is checked first.
				return shown != null && "回复成功".equals(shadowOf(shown).getMessage().toString());
			}
		}));
	}

	/** Old screens: a signed-in reader replies below the article; 回复成功 and the reply is stored. */
	@Test
	public void signedInReaderRepliesOnTheOldArticle() {
		LinearLayout page = oldArticleSignedInAsBob();
		replySupport(page);
		// The first id from articleIds(365) is the headline's article; the new reply is expected
		// at index 2, after the comments already stored.
		List<String> comments = news().comments(news().articleIds(365).get(0));
		assertTrue(comments.get(2), comments.get(2).startsWith("bob: 支持"));
	}

	/** Old screens: 确定 on 回复成功 reloads the article with the new reply below it, once. */
	@Test
	public void replyReloadsTheOldArticleWithTheReply() {
		final LinearLayout page = oldArticleSignedInAsBob();
		// The child count before the reply is taken, so the reload can be measured against it.
		final int shown = page.getChildCount();
		replySupport(page);
		// Pressing 确定 on 回复成功 is what triggers the reload.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return page.getChildCount() == shown + 1;
			}
		}));
		// Splitting on the body text with limit -1 and subtracting 1 counts its occurrences;
		// exactly 1 means the reload did not add a second copy of the article.
		assertEquals(texts(page), 1, texts(page).split("新线全长二十八公里", -1).length - 1);
	}

	/** NewsContent1 (started by nothing) shows the article as its header and the comments below. */
	@Test
	public void listArticleScreenShowsTheArticleAndComments() {
		// Keeps the headline's extras but retargets the intent to NewsContent1.
		Intent open = firstHeadline().setClass(RuntimeEnvironment.getApplication(), NewsContent1.class);
		NewsContent1 article = Robolectric.buildActivity(NewsContent1.class, open).setup().get();
		final ListView list = (ListView) article.findViewById(android.R.id.list);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				// More than two adapter entries means the comments are in; entry 1 is the header
				// that holds the reply box.
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		}));
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each entry's view is built through the adapter with no recycled view, and the
			// entries are joined with | so their texts stay apart.
			shown += texts(list.getAdapter().getView(i, null, list)) + "|";
		}
		assertTrue(shown, shown.contains("新线全长二十八公里"));
		assertTrue(shown, shown.contains("周末去试坐一下"));
	}

	/** NewsContent1: a reply typed in the header box is posted; 回复成功 shows and the dialog closes. */
	@Test
	public void listArticleScreenAnswersAReply() {
		Backend.signIn("bob", "bob12345");
		Intent open = firstHeadline().setClass(RuntimeEnvironment.getApplication(), NewsContent1.class);
		NewsContent1 article = Robolectric.buildActivity(NewsContent1.class, open).setup().get();
		final ListView list = (ListView) article.findViewById(android.R.id.list);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		}));
		// The header is built afresh from the adapter, and the test types and sends from that
		// view.
		View header = list.getAdapter().getView(1, null, list);
		((EditText) header.findViewById(R.id.edittext1)).setText("支持");
		header.findViewById(R.id.huifubutton).performClick();
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				// This screen reports success with a toast, not a dialog.
				return "回复成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// By then the latest dialog must no longer be showing.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		List<String> comments = news().comments(news().articleIds(365).get(0));
		// Here the reply must be the last stored comment.
		assertTrue(comments.toString(), comments.get(comments.size() - 1).startsWith("bob: 支持"));
	}

	/** The picture viewers the article renderers open (ImageShow, ImageShowWithUIL) show the picture. */
	@Test
	public void pictureViewersShowThePicture() {
		// The headline article's picture URL goes in as imagename, and the same intent is
		// retargeted for each viewer.
		String url = news().pictureUrl(news().articleIds(365).get(0));
		Intent show = new Intent().putExtra("imagename", url);
		ImageShow plain = Robolectric.buildActivity(ImageShow.class,
				show.setClass(RuntimeEnvironment.getApplication(), ImageShow.class)).setup().get();
		final DragImageView picture = (DragImageView) plain.findViewById(R.id.imageview);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				// Waits until a bitmap is set and has the served picture's shape, not a
				// placeholder's.
				return picture.getDrawable() instanceof BitmapDrawable
						&& isThePicture(((BitmapDrawable) picture.getDrawable()).getBitmap());
			}
		}));
		final ImageShowWithUIL viewer = Robolectric.buildActivity(ImageShowWithUIL.class,
				show.setClass(RuntimeEnvironment.getApplication(), ImageShowWithUIL.class)).setup().get();
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				View root = viewer.findViewById(android.R.id.content);
				// The DragImageView is found by walking the content tree, since this viewer is
				// checked without a known view id.
				return find(root) != null && find(root).getDrawable() instanceof BitmapDrawable
						&& isThePicture(((BitmapDrawable) find(root).getDrawable()).getBitmap());
			}
		}));
	}

	/** The served picture is 64x36 (shown scaled), not a square placeholder. */
	private static boolean isThePicture(android.graphics.Bitmap bitmap) {
		// Compares aspect ratios without division: width/height equals 64/36 when width*36 equals
		// height*64, and the tolerance of 64 allows for rounding when the picture is scaled. A
		// 64x36 bitmap gives 2304 - 2304 = 0, while a 36x36 square is off by 1008.
		return Math.abs(bitmap.getWidth() * 36 - bitmap.getHeight() * 64) < 64;
	}

	/**
	 * Depth-first search that returns the first DragImageView in child order, or null when the
	 * tree has none.
	 */
	private static DragImageView find(View view) {
		if (view instanceof DragImageView) {
			return (DragImageView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				DragImageView found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Collects TextView text depth-first, each followed by a newline; EditText counts because it
	 * is a TextView, and any other leaf view gives an empty string.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString() + "\n";
		}
		String all = "";
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				all += texts(group.getChildAt(i));
			}
		}
		return all;
	}
}

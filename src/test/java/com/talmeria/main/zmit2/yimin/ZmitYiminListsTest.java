/*
 * Checks how the immigration lists load: refresh followed by paging of the column articles,
 * recovery after a failed first load, and the lawyer board's loading dialog when its load fails.
 * The live column-article fragment is fetched from AppApplication's fragment map so its refresh
 * and scroll-end handlers can be called directly. Completion is detected by an adapter observer,
 * by the list's bottom-loading flag, or by the latest alert dialog closing. The default host is
 * saved at the start of each test so that a test which redirects requests can put it back.
 */
package com.talmeria.main.zmit2.yimin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.database.DataSetObserver;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.comm.PullListView;
import com.talmeria.main.AppApplication;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

/** Loading the immigration lists: column articles and a lawyer's board. */
@RunWith(RobolectricTestRunner.class)
public class ZmitYiminListsTest {

	private StandInServer server;
	private String host;

	@Before
	public void startServer() {
		server = Backend.start();
		// BASE_URL is saved here so that a test which switches the host can restore it for later
		// loads.
		host = StaticString.BASE_URL;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Returns the fragment instance the app registered under its class name; the tests call this
	 * after they have built the section.
	 */
	private static ZmitYiminArticleFragment columnArticles() {
		return (ZmitYiminArticleFragment) AppApplication.getFragmentlist().get(ZmitYiminArticleFragment.class.getName());
	}

	/**
	 * Polls for up to 10 seconds until the most recent alert dialog is hidden; this relies on a
	 * loading dialog having been shown when the screen was built.
	 */
	private static boolean waitForLoadingDialogToClose() {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		}, 10000);
	}

	/** A pull-down then the end of the list shows each column article once. */
	@Test
	public void refreshThenMoreShowsEachArticleOnce() {
		Robolectric.buildActivity(ZmitNewYiminIndexActivity.class).setup();
		final PullListView articles = (PullListView) Screens.page(ZmitYiminArticleFragment.class)
				.findViewById(R.id.listview_yimin);
		assertTrue(Screens.waitForRow(articles, "毕业工签延期的三个注意事项"));
		// A one-element array lets the anonymous observer set a flag that the test can read.
		final boolean[] redrawn = new boolean[1];
		articles.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		// Calls the pull-down handler directly; the observer sees the adapter's next change, which
		// marks the refreshed data as set.
		columnArticles().onRefresh();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return redrawn[0];
			}
		}, 10000));

		// Puts the footer into its loading state before calling the scroll-end handler; the wait
		// below ends when isBottomLoading clears.
		articles.footerIsLoading();
		columnArticles().onScrollEnd();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !articles.isBottomLoading;
			}
		}, 10000));
		// There are still three rows after the refresh and the next page, so neither step repeated
		// rows already shown.
		assertEquals(3, Screens.rows(articles));
	}

	/** When the first load fails, a pull-down that succeeds shows the articles. */
	@Test
	public void refreshAfterAFailedFirstLoadShowsTheArticles() {
		// Points requests at a local port that the test expects to fail, so the section's first
		// load errors and its loading dialog closes.
		StaticString.setHost("http://127.0.0.1:9");
		Robolectric.buildActivity(ZmitNewYiminIndexActivity.class).setup();
		assertTrue(waitForLoadingDialogToClose());
		// The host is restored before the refresh, so only the first load fails.
		StaticString.setHost(host);

		columnArticles().onRefresh();
		assertTrue(Screens.waitForRow((PullListView) Screens.page(ZmitYiminArticleFragment.class)
				.findViewById(R.id.listview_yimin), "毕业工签延期的三个注意事项"));
	}

	/** A lawyer's board that cannot be loaded closes its loading dialog. */
	@Test
	public void lawyerBoardClosesItsLoadingDialogWhenTheServerIsUnreachable() {
		// Uses the same failing host; the board screen gets the boardID and title extras it is
		// opened with from the lawyer list.
		StaticString.setHost("http://127.0.0.1:9");
		Robolectric.buildActivity(ZmitYiminLawArticleFragment.class,
				new Intent().putExtra("boardID", 8502).putExtra("titlebar", "李华")).setup();
		assertTrue(waitForLoadingDialogToClose());
	}
}

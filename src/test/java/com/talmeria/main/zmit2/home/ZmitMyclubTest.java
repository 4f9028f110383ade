/*
 * Runs the ZmitMyclub screen under Robolectric against a test server that is started fresh for
 * each test. It covers listing the clubs, quitting one through a long press and a confirm dialog,
 * the toast that refuses a creator, a first load the server answers with a failure, a first load
 * with no login, and the broadcast receiver being dropped on destroy. Each test builds the
 * activity itself and then waits through UiWait on UI or server state, instead of assuming the
 * network calls have already finished. The fields list and mine are set by open or by the test
 * body and read by row and the wait conditions, so row must run only after list is assigned.
 */
package com.talmeria.main.zmit2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.LoadingDialog;
import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.ClubArea;
import com.talmeria.server.StandInServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** My clubs, and quitting one. */
@RunWith(RobolectricTestRunner.class)
public class ZmitMyclubTest {

	/**
	 * Started in startServer and stopped in stopServer; tests read and change its state maps
	 * directly to set up data and check results.
	 */
	private StandInServer server;
	private ZmitMyclub mine;
	private ListView list;

	@Before
	public void startServer() {
		// StaticString keeps its data and login flag across tests in the same process, so both are
		// reset here; otherwise one test's login would leak into the next.
		StaticString.appData.clear();
		StaticString.isLogin = false;
		server = Backend.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Adapter positions include header rows, so the header count is added to the 0-based club
	 * index; with one header, row(0) reads position 1.
	 */
	private ClubBean row(int i) {
		return (ClubBean) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	/**
	 * Builds and sets up the activity, then waits up to 10000 ms for at least one row that is
	 * neither header nor footer. The wait's result is asserted, so an empty list fails here,
	 * before row or any count check runs.
	 */
	private void open() {
		mine = Robolectric.buildActivity(ZmitMyclub.class).setup().get();
		list = (ListView) mine.findViewById(R.id.listview_yimin);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0;
			}
		}, 10000));
	}

	/** The clubs I am in are listed; a long press on one I did not create quits it. */
	@Test
	public void listMyClubsAndQuitOne() {
		// The membership is added on the server before open, so the first load already includes
		// this club.
		Backend.signIn("bob", "bob12345");
		ClubArea.Member bob = new ClubArea.Member();
		bob.name = "bob";
		((ClubArea) server.state.areas.get("club")).club("hiking").members.put("bob", bob);
		open();
		// Data rows are the adapter count less headers and footers; four are expected, with hiking
		// first.
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("hiking", row(0).getClubNameEn());

		// The first data row's view is taken from the adapter at the header count, and its
		// LinearLayout01 is long-pressed to ask to quit.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.LinearLayout01)
				.performLongClick();
		AlertDialog confirm = waitForDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// There are two waits: the server must first drop the membership, and then the list must
		// shrink from four rows to three. The list check alone would not prove that the server
		// acted.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return !((ClubArea) server.state.areas.get("club")).club("hiking").members.containsKey("bob");
			}
		}, 10000));
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3;
			}
		}, 10000));
	}

	/** The creator of a club cannot quit it. */
	@Test
	public void creatorCannotQuit() {
		Backend.signIn("alice", "alice123");
		open();
		assertEquals("hiking", row(0).getClubNameEn());
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.LinearLayout01)
				.performLongClick();
		// This wait's result is not asserted; if the toast never comes, the assertEquals below
		// reports the text that was found instead.
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, 3000);
		// The expected text is the app's refusal message for a club's creator.
		assertEquals("俱乐部不支持创建者退出", ShadowToast.getTextOfLatestToast());
		// Passes when no alert dialog exists or the latest one is not showing, so no quit
		// confirmation was offered to the creator.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** A first load that the server fails shows its text and leaves an empty list. */
	@Test
	public void aFailedFirstLoadShowsTheServerText() throws IOException {
		// Port 0 lets the system choose a free port. The handler answers every path with status
		// 200 and a JSON body whose result is "0" and whose exception_desc the screen must show as
		// a toast.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] answer = "{\"result\":\"0\",\"data\":\"\",\"exception_desc\":\"系统繁忙\"}"
						.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		failing.start();
		try {
			// The app's host is pointed at the failing server. The finally block stops that server
			// with no delay even when an assertion fails.
			StaticString.setHost("http://127.0.0.1:" + failing.getAddress().getPort());
			mine = Robolectric.buildActivity(ZmitMyclub.class).setup().get();
			list = (ListView) mine.findViewById(R.id.listview_yimin);
			assertTrue(UiWait.until(new UiWait.Condition() {
				public boolean holds() {
					return list.getAdapter() != null && "系统繁忙".equals(ShadowToast.getTextOfLatestToast());
				}
			}, 10000));
			// Zero data rows: the failed load leaves an adapter in place, but an empty one.
			assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		} finally {
			failing.stop(0);
		}
	}

	/** A first load without a login closes the loading dialog and opens the login. */
	@Test
	public void aFirstLoadWithoutLoginOpensTheLogin() {
		// No sign-in is done here; startServer cleared the login flag, so the first load runs as a
		// guest.
		mine = Robolectric.buildActivity(ZmitMyclub.class).setup().get();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return shadowOf(mine).peekNextStartedActivity() != null;
			}
		}, 10000));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		// Every dialog shown during the test is checked, so a LoadingDialog still showing anywhere
		// fails the test.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof LoadingDialog && shown.isShowing());
		}
	}

	/** A closed club list no longer listens for the login's broadcast. */
	@Test
	public void aClosedClubListStopsListening() {
		Backend.signIn("alice", "alice123");
		// The controller is kept so that destroy can be called after setup.
		ActivityController<ZmitMyclub> screen = Robolectric.buildActivity(ZmitMyclub.class).setup();
		list = (ListView) screen.get().findViewById(R.id.listview_yimin);
		// Waiting for the adapter lets the first load finish before the screen is destroyed.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return list.getAdapter() != null;
			}
		}, 10000));
		screen.destroy();
		// Looks on the application's shadow for any receiver still registered for this action
		// after destroy.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("cn.abel.action.broadcast")));
	}

	/**
	 * The one-element array lets the anonymous condition hand back the dialog it found. The wait
	 * allows 5000 ms for the latest alert dialog to be showing.
	 */
	private static AlertDialog waitForDialog() {
		final AlertDialog[] dialog = new AlertDialog[1];
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				dialog[0] = ShadowAlertDialog.getLatestAlertDialog();
				return dialog[0] != null && dialog[0].isShowing();
			}
		}, 5000));
		return dialog[0];
	}
}

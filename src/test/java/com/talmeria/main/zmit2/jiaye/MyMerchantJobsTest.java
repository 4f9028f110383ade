/*
 * Tests the user centre's review and shop-photo screens against a test server, with a user signed
 * in for each test. It covers the review list in the first pager tab (editing, deleting and
 * paging), a shop's photo album (changing a photo's category, submitting and deleting without
 * blocking the click, paging), and both lists recovering on a pull after a failed first load.
 * Pager fragments are found by the tag android:switcher:<pager id>:<index>, the form
 * FragmentPagerAdapter gives its fragments. Server state is checked through LogicProxy calls made
 * directly from the test.
 */
package com.talmeria.main.zmit2.jiaye;

import static com.talmeria.main.zmit2.bbs.ForumViews.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.comm.PullListView;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.bean.MyPhotoBean;
import com.talmeria.main.zmit2.comment.DianPingActivity;
import com.talmeria.main.zmit2.comment.InfoChoiceActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My reviews and my shop photos in the user centre (点评 → NewMyCommentActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyMerchantJobsTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
		// The property is set after Backend.start, so it holds the base URL that is current then.
		// tearDown clears it so it does not outlive the test.
		System.setProperty("talmeria.host", StaticString.BASE_URL);
		Backend.signIn("alice", "alice123");
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("talmeria.host");
	}

	/**
	 * Every wait in the class allows 10000 ms. Most callers assert the result, while waitRows
	 * checks the count itself after waiting.
	 */
	static boolean until(UiWait.Condition condition) {
		return UiWait.until(condition, 10000);
	}

	/** The row of a list (header rows counted) whose item satisfies the name. */
	static int row(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof MerchantBean && name.equals(((MerchantBean) item).getCnName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Waits until the first tab's fragment exists, has a view, and its list holds the row for
	 * 老北京烤鸭店, then returns that list. The array carries the fragment out of the condition.
	 */
	private ListView myReviews(final NewMyCommentActivity mine) {
		final Fragment[] reviews = new Fragment[1];
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				reviews[0] = mine.getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
				return reviews[0] != null && reviews[0].getView() != null && row((ListView) reviews[0]
						.getView().findViewById(R.id.pulllistview), "老北京烤鸭店") >= 0;
			}
		}));
		return (ListView) reviews[0].getView().findViewById(R.id.pulllistview);
	}

	static JSONArray myReviewsOnServer() throws Throwable {
		// Asks the server for the first 10 of the user's reviews. An empty data string gives an
		// empty array instead of a parse error.
		String data = new LogicProxy().userComment("userComment", 0, 10).getString("data");
		return data.length() == 0 ? new JSONArray() : new JSONArray(data);
	}

	/** My review is listed; 修改 opens it in the review editor and the change is kept. */
	@Test
	public void myReviewIsListedAndEdited() throws Throwable {
		NewMyCommentActivity mine = Robolectric.buildActivity(NewMyCommentActivity.class).setup().get();
		ListView list = myReviews(mine);
		View row = list.getAdapter().getView(row(list, "老北京烤鸭店"), null, list);
		row.findViewById(R.id.fix).performClick();
		// The 修改 button must start an activity whose flag extra is list.
		Intent edit = shadowOf(mine).getNextStartedActivity();
		assertEquals("list", edit.getStringExtra("flag"));
		// The started intent is retargeted at DianPingActivity and built with its extras, so the
		// editor opens with what the list sent.
		edit.setClass(RuntimeEnvironment.getApplication(), DianPingActivity.class);
		final DianPingActivity editor = Robolectric.buildActivity(DianPingActivity.class, edit).setup().get();
		// The editor must load the existing rating of 4 and the existing text before they are
		// changed.
		assertEquals(4, (int) ((RatingBar) editor.findViewById(R.id.rb_avg)).getRating());
		assertEquals("味道不错，就是排队太久。", ((TextView) editor.findViewById(R.id.et_content)).getText().toString());
		((RatingBar) editor.findViewById(R.id.rb_avg)).setRating(5);
		((TextView) editor.findViewById(R.id.et_content)).setText("第二次来，不用排队了。");
		editor.findViewById(R.id.tv_right).performClick();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return editor.isFinishing();
			}
		}));
		// The first entry of the server's answer must hold the new text, and the score comes back
		// as the string "5".
		JSONObject kept = myReviewsOnServer().getJSONObject(0);
		assertEquals("第二次来，不用排队了。", kept.getString("content"));
		assertEquals("5", kept.getString("avg_score"));
	}

	/** 删除 asks, then my review is gone from the list and the merchant host. */
	@Test
	public void myReviewIsDeleted() throws Throwable {
		NewMyCommentActivity mine = Robolectric.buildActivity(NewMyCommentActivity.class).setup().get();
		final ListView list = myReviews(mine);
		list.getAdapter().getView(row(list, "老北京烤鸭店"), null, list).findViewById(R.id.clear).performClick();
		// This wait is not asserted; if no dialog appears, the next line fails on a null dialog.
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null;
			}
		}, 2000);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return row(list, "老北京烤鸭店") < 0;
			}
		}));
		// No reviews may be left on the server for this user.
		assertEquals(0, myReviewsOnServer().length());
	}

	/** Rows the screen's own adapter holds, headers and footers left out. */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * The wait's result is ignored, so on a timeout the assertEquals reports the actual count.
	 */
	private static void waitRows(final ListView list, final int count) {
		until(new UiWait.Condition() {
			public boolean holds() {
				return rows(list) == count;
			}
		});
		assertEquals(count, rows(list));
	}

	/** Alice writes 24 more reviews (25, three pages); my reviews show the first page. */
	private static PullListView threePagesOfMyReviews() throws Throwable {
		// With pages of 10, the 25 reviews show as 10 rows, then 20, then 25.
		for (int i = 0; i < 24; i++) {
			new LogicProxy().requestComment("addComment", 103, 4, 4, 4, 4, "第" + i + "次", "50");
		}
		final NewMyCommentActivity mine = Robolectric.buildActivity(NewMyCommentActivity.class).setup().get();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				Fragment reviews = mine.getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
				return reviews != null && reviews.getView() != null;
			}
		}));
		// Cast to PullListView so that tests can reach footerView.
		PullListView list = (PullListView) mine.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView()
				.findViewById(R.id.pulllistview);
		waitRows(list, 10);
		return list;
	}

	/** A tap on the footer after a page came in loads the next page. */
	@Test
	public void aTapOnTheFooterLoadsTheNextPage() throws Throwable {
		PullListView list = threePagesOfMyReviews();
		// Scrolling to the end loads page two (20 rows). The footer tap then loads page three,
		// bringing the list to 25.
		scrollToEnd(list);
		waitRows(list, 20);
		list.footerView.performClick();
		waitRows(list, 25);
	}

	/** After a pull, loading more goes on with the second page. */
	@Test
	public void loadingMoreAfterAPullSkipsNoReview() throws Throwable {
		PullListView list = threePagesOfMyReviews();
		scrollToEnd(list);
		waitRows(list, 20);
		// A pull must reset the list to page one (10 rows). The next scroll must then give 20; a
		// count of 25 would mean page two was skipped.
		UserCentreScreens.pullDown(list);
		waitRows(list, 10);
		scrollToEnd(list);
		waitRows(list, 20);
	}

	/** My photos of a shop; one gets another category and tag, kept by the merchant host. */
	@Test
	public void myShopPhotoGetsCategoryAndTag() throws Throwable {
		MerchantBean shop = new MerchantBean();
		shop.setShop_id(103);
		shop.setCnName("胡同烧烤");
		Intent extras = new Intent();
		// The merchant extra carries shop 103 and its name, and the album is built with it
		// directly.
		extras.putExtra("merchant", shop);
		extras.setClass(RuntimeEnvironment.getApplication(), MerchantIconActivity.class);
		final MerchantIconActivity album = Robolectric.buildActivity(MerchantIconActivity.class, extras).setup().get();
		final ListView list = (ListView) album.findViewById(R.id.pulllistview);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0
						&& list.getAdapter().getItem(list.getHeaderViewsCount()) instanceof MyPhotoBean;
			}
		}));
		View cell = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// Before the change, the first photo's caiming label shows 露天.
		assertEquals("露天", ((TextView) cell.findViewById(R.id.caiming)).getText().toString());
		cell.findViewById(R.id.image_rela).performClick();
		Intent open = shadowOf(album).getNextStartedActivity();
		// The intent the cell started is retargeted at MyPhotoItemActivity and built with its
		// extras.
		open.setClass(RuntimeEnvironment.getApplication(), MyPhotoItemActivity.class);
		MyPhotoItemActivity photo = Robolectric.buildActivity(MyPhotoItemActivity.class, open).setup().get();

		// The three clicks are fix_photo, then dis, then info_real. The last must start
		// InfoChoiceActivity for a result, with type dish.
		photo.findViewById(R.id.fix_photo).performClick();
		photo.findViewById(R.id.dis).performClick();
		photo.findViewById(R.id.info_real).performClick();
		Intent choose = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(InfoChoiceActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals("dish", choose.getStringExtra("type"));
		Intent chosen = new Intent();
		chosen.putExtra("disname", "羊肉串");
		shadowOf(photo).receiveResult(choose, 0, chosen);
		photo.findViewById(R.id.submit).performClick();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return "修改成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		}));
		// The server's first photo for shop 103 must now carry type dish and the chosen name.
		JSONObject kept = new LogicProxy().getMyShopsPhotosList("getMyShopsPhotosList", 103, 0, 10)
				.getJSONArray("data").getJSONObject(0);
		assertEquals("dish", kept.getString("type"));
		assertEquals("羊肉串", kept.getString("img_name"));
	}

	/** My first photo of shop 103, opened on its own screen. */
	private static MyPhotoItemActivity myFirstPhoto() throws Throwable {
		// Reads the first photo from the server to get its id and url, then fills the rest of the
		// bean by hand. The photo screen opens without going through the album.
		JSONObject kept = new LogicProxy().getMyShopsPhotosList("getMyShopsPhotosList", 103, 0, 10)
				.getJSONArray("data").getJSONObject(0);
		MyPhotoBean bean = new MyPhotoBean();
		bean.setImg_id(kept.getInt("img_id"));
		bean.setImg_name("羊肉串");
		bean.setUrl(kept.getString("url"));
		bean.setType("dish");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyPhotoItemActivity.class)
				.putExtra("bean", bean);
		return Robolectric.buildActivity(MyPhotoItemActivity.class, open).setup().get();
	}

	/** A submitted photo change leaves the screen free while it is sent. */
	@Test
	public void submittingAPhotoLeavesTheScreenFree() throws Throwable {
		MyPhotoItemActivity photo = myFirstPhoto();
		photo.findViewById(R.id.fix_photo).performClick();
		// Wall-clock timing: the submit click must return within 1000 ms, so sending the change
		// must not hold up the click.
		long start = System.currentTimeMillis();
		photo.findViewById(R.id.submit).performClick();
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return "修改成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	/** A photo change that failed for the network tells of its success when submitted again. */
	@Test
	public void aPhotoChangeSubmittedAgainAfterAFailureSucceeds() throws Throwable {
		MyPhotoItemActivity photo = myFirstPhoto();
		photo.findViewById(R.id.fix_photo).performClick();
		// The host is saved, then pointed at an address where the submit cannot reach the server,
		// and restored before the second submit.
		String host = StaticString.BASE_URL;
		StaticString.setHost("http://127.0.0.1:1");
		photo.findViewById(R.id.submit).performClick();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				// Any toast counts as the failure report; its text is not checked.
				return ShadowToast.shownToastCount() > 0;
			}
		}));
		StaticString.setHost(host);
		photo.findViewById(R.id.submit).performClick();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return "修改成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	/** A confirmed photo deletion leaves the screen free while it is sent. */
	@Test
	public void deletingAPhotoLeavesTheScreenFree() throws Throwable {
		final MyPhotoItemActivity photo = myFirstPhoto();
		photo.findViewById(R.id.cut_cancel).performClick();
		long start = System.currentTimeMillis();
		// The confirm dialog is taken as the latest dialog without waiting, and its OK click is
		// timed like a submit click.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return photo.isFinishing();
			}
		}));
	}

	/**
	 * Alice adds 11 photos of shop 103 (12, two pages): scrolling to the end adds the second page,
	 * and a return to the album starts again from the first.
	 */
	@Test
	public void albumScrollsToItsSecondPage() throws Throwable {
		// A small temp file with fixed bytes is uploaded 11 times to shop 103, under the names 第0串
		// to 第10串.
		File picture = File.createTempFile("photo", ".png");
		Files.write(picture.toPath(), new byte[] { (byte) 0x89, 0x50, 0x4E, 0x47, 1, 2, 3, 4 });
		for (int i = 0; i < 11; i++) {
			new LogicProxy().wtSendUserImage("uploadPhoto", 103, "dish", "第" + i + "串", "", picture.getPath());
		}
		MerchantBean shop = new MerchantBean();
		shop.setShop_id(103);
		Intent extras = new Intent().putExtra("merchant", shop);
		extras.setClass(RuntimeEnvironment.getApplication(), MerchantIconActivity.class);
		ActivityController<MerchantIconActivity> album = Robolectric
				.buildActivity(MerchantIconActivity.class, extras).setup();
		PullListView list = (PullListView) album.get().findViewById(R.id.pulllistview);
		// The first load gives 10 rows; scrolling to the end adds the other 2, for 12.
		waitRows(list, 10);
		scrollToEnd(list);
		waitRows(list, 12);
		// Putting the image ids into a set checks that the 12 rows are 12 different photos, so
		// page two did not repeat page one.
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < 12; i++) {
			ids.add(((MyPhotoBean) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).getImg_id());
		}
		assertEquals(12, ids.size());
		// Pausing and resuming must reload from page one, which brings the list back to 10 rows.
		album.pause().resume();
		waitRows(list, 10);
		// The first row must be 第10串, the last upload, so the list is expected to start with the
		// newest.
		assertEquals("第10串", ((MyPhotoBean) list.getAdapter().getItem(list.getHeaderViewsCount())).getImg_name());
	}

	/** An album whose first load failed shows its photos on a pull. */
	@Test
	public void albumShowsOnAPullAfterAFailedLoad() {
		// her session has ended on the server
		server.state.signOut(server.state.users.get("alice"));
		MerchantBean shop = new MerchantBean();
		shop.setShop_id(103);
		Intent extras = new Intent().putExtra("merchant", shop);
		extras.setClass(RuntimeEnvironment.getApplication(), MerchantIconActivity.class);
		MerchantIconActivity album = Robolectric.buildActivity(MerchantIconActivity.class, extras).setup().get();
		// Any toast is taken as the sign that the first load failed.
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowToast.shownToastCount() > 0;
			}
		}));
		// Signing in again before the pull lets the reload succeed.
		Backend.signIn("alice", "alice123");
		final ListView list = (ListView) album.findViewById(R.id.pulllistview);
		UserCentreScreens.pullDown(list);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0
						&& list.getAdapter().getItem(list.getHeaderViewsCount()) instanceof MyPhotoBean;
			}
		}));
	}

	/** My shops, whose first load failed, show on a pull. */
	@Test
	public void myShopsShowOnAPullAfterAFailedLoad() {
		// the network is down when the screen opens
		String host = StaticString.BASE_URL;
		// Set before the screen is built, so both tabs' first loads go to an address that cannot
		// answer.
		StaticString.setHost("http://127.0.0.1:1");
		final NewMyCommentActivity mine = Robolectric.buildActivity(NewMyCommentActivity.class).setup().get();
		final Fragment[] photos = new Fragment[1];
		// Waits for the second tab's fragment view and at least two toasts before restoring the
		// host, so the failed loads are over before the network comes back.
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				photos[0] = mine.getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
				return photos[0] != null && photos[0].getView() != null
						&& ShadowToast.shownToastCount() >= 2;
			}
		}));
		StaticString.setHost(host);
		final ListView list = (ListView) photos[0].getView().findViewById(R.id.pulllistview);
		// A pull on the photo tab's list must bring in the row for 胡同烧烤.
		UserCentreScreens.pullDown(list);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return row(list, "胡同烧烤") >= 0;
			}
		}));
	}
}

/*
 * Drives the merchant review screens with Robolectric against a backend started for each test.
 * Tests tap views, follow the intents those views start and open the next screen from them. setUp
 * resets the shared static login, city and location fields in StaticString and the "city"
 * preferences, so every test starts logged out in 北京/Beijing at location 0,0. Because many screens
 * load their data asynchronously, the helpers poll with UiWait and read list rows through their
 * adapters. Several tests check the outcome by querying the backend through LogicProxy once the
 * screen has finished.
 */
package com.talmeria.main.zmit2.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.wt.Bimp;
import com.talmeria.main.zmit2.wt.ImageBucket;
import com.talmeria.main.zmit2.wt.ImageGridActivity;
import com.talmeria.main.zmit2.wt.ImageItem;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The merchant review jobs, each from the screen the app reaches it by. */
@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {

	/**
	 * Set by Backend.start in setUp and stopped in tearDown, so data written by one test does not
	 * reach the next.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
		// Cleared in tearDown so the property does not carry over into other test classes run in
		// the same JVM.
		System.setProperty("talmeria.host", StaticString.BASE_URL);
		// These statics are shared with the app and survive between tests, so each one is reset
		// here. Tests that need a login or a location set it themselves.
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.CITY = "北京";
		StaticString.ENNAME = "Beijing";
		StaticString.lat = 0;
		StaticString.lng = 0;
		// Kept in the same "city" preferences that cityPrefs reads and the city search writes
		// cityName and cityEnName into.
		cityPrefs().edit().putBoolean("isFirstLogin", false).commit();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("talmeria.host");
	}

	static android.content.SharedPreferences cityPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE);
	}

	static boolean until(UiWait.Condition condition) {
		// Waits up to 10000 ms and returns false on timeout, which is why callers wrap it in
		// assertTrue.
		return UiWait.until(condition, 10000);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void touch(View v) {
		// Sends a down and an up at (1,1) with one timestamp through dispatchTouchEvent, so touch
		// listeners run. performClick would only reach click listeners. The tab buttons are driven
		// this way.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The names of the shops a list shows, rows in order (header rows left out). */
	static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// A null adapter yields "". Items that are not MerchantBean (header rows) are skipped.
		// Every name ends with ';', so two shops give "A;B;".
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof MerchantBean) {
				sb.append(((MerchantBean) item).getCnName()).append(';');
			}
		}
		return sb.toString();
	}

	static Fragment page(Activity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		// The caller then reads getView() on the returned fragment, so this relies on the app's
		// getItem handing back the fragment already attached to the pager.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	/** The first view under root (depth first) that is a TextView showing exactly text. */
	static TextView byText(View root, String text) {
		// Checks the view itself before its children, so the first match in depth-first order
		// wins. It returns null when nothing matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = byText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the row of a list (header rows counted) whose item matches. */
	static void tapRow(AdapterView<?> list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows match by the MerchantBean name, the SearchResultBean keyword, or else
			// String.valueOf(item), which is how plain choices such as "1km" match.
			String name = item instanceof MerchantBean ? ((MerchantBean) item).getCnName()
					: item instanceof com.talmeria.main.zmit2.bean.SearchResultBean
							? ((com.talmeria.main.zmit2.bean.SearchResultBean) item).getKeyword()
							: String.valueOf(item);
			if (label.equals(name)) {
				// Passes a freshly built row view from getView(i, null, list), not the one on
				// screen, with i as both the position and the id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// A missing label fails the test here instead of silently tapping nothing.
		throw new AssertionError("no row " + label);
	}

	static <T extends Activity> T open(Class<T> screen, Intent extras) {
		// Sets the target class on the caller's own Intent, so a captured intent or an empty one
		// both work. The passed Intent is changed in place.
		extras.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, extras).setup().get();
	}

	static boolean listShows(final ListView list, final String names) {
		return until(new UiWait.Condition() {
			public boolean holds() {
				// Exact comparison, trailing ';' included, so extra or reordered rows keep the
				// wait going until it times out.
				return names(list).equals(names);
			}
		});
	}

	/** Adds a picture as the camera would: tap the gallery's camera tile, 拍照, and the photo comes back. */
	static void takePicture(Activity host, android.widget.GridView gallery, final int picturesThen)
			throws Exception {
		// The last tile of the gallery grid is the one that adds a picture.
		gallery.getAdapter().getView(gallery.getAdapter().getCount() - 1, null, gallery).performClick();
		// Item 0 of the dialog it opens is 拍照.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(host)
				.getNextStartedActivityForResult();
		// The camera request names its output file in EXTRA_OUTPUT. The test writes a few bytes
		// there itself before returning the result.
		android.net.Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.FileOutputStream file = new java.io.FileOutputStream(out.getPath());
		file.write(new byte[] { (byte) 0x89, 0x50, 0x4E, 0x47, 1, 2, 3, 4 });
		file.close();
		// RESULT_OK with null data, as a camera that has already written to EXTRA_OUTPUT returns.
		// The screen must then read the file from the path it asked for.
		shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				// Bimp.bmp is static and shared by the picture screens, so picturesThen is the
				// total the test expects after this picture is added.
				return com.talmeria.main.zmit2.wt.Bimp.bmp.size() == picturesThen;
			}
		}));
	}

	static JSONObject shop(int id) throws Throwable {
		// Reads the shop straight from the backend, bypassing the screens, and returns its "data"
		// object.
		return new LogicProxy().requestMerchant("getShopInfo", id, 3, 10).getJSONObject("data");
	}

	/** The reviews home shows the city's recommended shops; a tab button turns the page. */
	@Test
	public void reviewsHomeShowsRecommendedShopsAndTurnsTabs() {
		final NewCommentActivity home = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		// The city bar shows StaticString.CITY as set in setUp.
		assertEquals("北京", text(home.getWindow().getDecorView(), R.id.address));
		final View recommend = page(home, 0).getView();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return names((ListView) recommend.findViewById(R.id.tuijian_pulllistview)).contains("老北京烤鸭店");
			}
		}));
		String shown = names((ListView) recommend.findViewById(R.id.tuijian_pulllistview));
		// The recommended list is only part of the city's shops: some shops must be present and
		// others absent.
		assertTrue(shown, shown.contains("川香火锅") && !shown.contains("小巷快餐") && !shown.contains("本帮菜馆"));

		touch(home.findViewById(R.id.paihang));
		// A touch on the ranking tab button turns the pager to page 3.
		assertEquals(3, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());

		// The category buttons pass the category code in "type" and mark the search with flag
		// "Type". The keyword search below uses "Search" instead.
		recommend.findViewById(R.id.sub_huoguo).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(IconSearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("hg", next.getStringExtra("type"));
		assertEquals("Type", next.getStringExtra("flag"));
	}

	/** setActivityBack paints the reviews home in the colour the resource names. */
	@Test
	public void activityBackPaintsTheHome() {
		NewCommentActivity home = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		home.setActivityBack(R.color.main_color);
		// The first child of android.R.id.content is the root of the layout the activity set,
		// which is the view the colour goes on.
		View root = ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(home.getResources().getColor(R.color.main_color), ((ColorDrawable) root.getBackground()).getColor());
	}

	/** The city bar opens the city search; a city picked there becomes the reviews' city. */
	@Test
	public void cityPickedInSearchBecomesTheReviewsCity() {
		NewCommentActivity home = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		home.findViewById(R.id.comment_address).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		final CitySearchActivity search = open(CitySearchActivity.class, next);
		final ListView cities = (ListView) search.findViewById(R.id.lv_list);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				// Waits for the city list to load so the filter below applies to the whole list,
				// not to an empty one.
				return cities.getAdapter().getCount() > 10;
			}
		}));
		((TextView) search.findViewById(R.id.filter_edit)).setText("van");
		// Typing "van" into the filter leaves exactly one city, which is then tapped at position
		// 0.
		assertEquals(1, cities.getAdapter().getCount());
		cities.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		// The pick is stored in the "city" preferences, and a new reviews home reads it from
		// there.
		assertEquals("温哥华", cityPrefs().getString("cityName", ""));
		assertEquals("Vancouver", cityPrefs().getString("cityEnName", ""));

		NewCommentActivity again = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		assertEquals("温哥华", text(again.getWindow().getDecorView(), R.id.address));
		assertTrue(listShows((ListView) page(again, 0).getView().findViewById(R.id.tuijian_pulllistview),
				"粤式茶餐厅;"));
	}

	/** Nearby shops from where the user is, narrowed to 1 km. */
	@Test
	public void nearbyShopsNarrowToTheChosenDistance() {
		// The location must be set before the screen is built, so the nearby page queries from
		// this point.
		StaticString.lat = 39.8990;
		StaticString.lng = 116.3975;
		NewCommentActivity home = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		touch(home.findViewById(R.id.fujin));
		View nearby = page(home, 1).getView();
		final ListView list = (ListView) nearby.findViewById(R.id.listview_yimin);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				// split drops the trailing empty string, so "A;…;J;" counts as 10 shops.
				return names(list).split(";").length == 10;
			}
		}));
		nearby.findViewById(R.id.distancelinear).performClick();
		// The distance choices appear in the latest popup window, not in the activity's own views.
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.shop_item_listView);
		tapRow(choices, "1km");
		assertTrue(listShows(list, "老北京烤鸭店;"));
		assertEquals("1km", text(nearby, R.id.distance));
	}

	/** Typed words bring suggestions; one opens the shops it finds. */
	@Test
	public void keywordSuggestionsLeadToTheShops() {
		final SearchMerchantActivity search = Robolectric.buildActivity(SearchMerchantActivity.class).setup().get();
		((TextView) search.findViewById(R.id.filter_edit)).setText("火锅");
		final ListView suggestions = (ListView) search.findViewById(R.id.pulllistview);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return suggestions.getAdapter() != null && suggestions.getAdapter().getCount() >= 2;
			}
		}));
		tapRow(suggestions, "川香火锅");
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals("Search", next.getStringExtra("flag"));
		IconSearchActivity found = open(IconSearchActivity.class, next);
		assertTrue(listShows((ListView) found.findViewById(R.id.listview_yimin), "川香火锅;"));
	}

	/** The category grid opens the city's shops of that category. */
	@Test
	public void categoryGridListsItsShops() {
		TypeTwoActivity types = Robolectric.buildActivity(TypeTwoActivity.class).setup().get();
		android.widget.GridView grid = (android.widget.GridView) types.findViewById(R.id.type);
		// Builds the fifth cell, which should be the 甜品 category, and clicks its name view rather
		// than the grid item.
		View cell = grid.getAdapter().getView(4, null, grid);
		assertEquals("甜品", text(cell, R.id.typeitem_name));
		cell.findViewById(R.id.typeitem_name).performClick();
		Intent next = shadowOf(types).getNextStartedActivity();
		assertEquals("tp", next.getStringExtra("type"));
		IconSearchActivity found = open(IconSearchActivity.class, next);
		assertEquals("甜品", text(found.getWindow().getDecorView(), R.id.tv_title));
		assertTrue(listShows((ListView) found.findViewById(R.id.listview_yimin), "甜心甜品屋;"));
	}

	/** The search tab lists the city's newest shops first. */
	@Test
	public void searchTabListsNewestShopsFirst() {
		NewCommentActivity home = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		touch(home.findViewById(R.id.sousuo));
		final ListView list = (ListView) page(home, 2).getView().findViewById(R.id.lv_search_recently);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				// Only the first three rows are checked, newest shop first.
				return names(list).startsWith("街角咖啡甜品;海港自助餐厅;速达外卖;");
			}
		}));
	}

	/** The rankings; the environment tab ranks by the reviews' environment scores. */
	@Test
	public void rankingsOrderShopsByTheChosenScore() {
		final NewCommentActivity home = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		touch(home.findViewById(R.id.paihang));
		((android.widget.RadioButton) page(home, 3).getView().findViewById(R.id.tab_enviroment)).performClick();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives
				// its fragments, so this finds page 3 of the ranking pager in the activity's
				// fragment manager.
				Fragment env = home.getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.paihang_pager + ":3");
				return env != null && env.getView() != null && names((ListView) env.getView()
						.findViewById(R.id.listview_yimin)).startsWith("甜心甜品屋;");
			}
		}));
	}

	/** A shop's page shows it; favourite on, as the merchant host keeps it. */
	@Test
	public void shopPageShowsTheShopAndKeepsItAsFavourite() throws Throwable {
		// Favourites need a logged-in user, so alice signs in before the page opens.
		Backend.signIn("alice", "alice123");
		Intent extras = new Intent();
		extras.putExtra("shop_id", 101);
		final MerchantInfoActivity info = open(MerchantInfoActivity.class, extras);
		final View root = info.getWindow().getDecorView();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return byText(root, "老北京烤鸭店") != null;
			}
		}));
		assertNotNull(byText(root, "点评（2）  查看全部 >"));
		assertNotNull(byText(root, "地址：前门大街30号"));
		byText(root, "收藏").performClick();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return byText(root, "已收藏") != null;
			}
		}));
		// Checks the backend itself, not only the button's 已收藏 text.
		assertEquals(1, shop(101).getInt("fav"));
		byText(root, "照片(3)").performClick();
		Intent photos = shadowOf(info).getNextStartedActivity();
		assertEquals(IconActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(101, ((MerchantBean) photos.getSerializableExtra("bean")).getShop_id());
	}

	/** A shop's reviews, newest first. */
	@Test
	public void reviewListShowsTheShopsReviewsNewestFirst() {
		Intent extras = new Intent();
		extras.putExtra("shop_id", 101);
		extras.putExtra("name", "老北京烤鸭店");
		final CommentListActivity list = open(CommentListActivity.class, extras);
		final ListView rows = (ListView) list.findViewById(R.id.listview_yimin);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return text(list.getWindow().getDecorView(), R.id.tv_title).equals("点评(2)");
			}
		}));
		String first = null;
		// Skips rows that are not CommentBean and takes the first review shown.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) instanceof com.talmeria.main.zmit2.bean.CommentBean) {
				first = ((com.talmeria.main.zmit2.bean.CommentBean) rows.getAdapter().getItem(i)).getDestration();
				break;
			}
		}
		assertEquals("味道不错，就是排队太久。", first);
	}

	/** 扫一扫 opens the scanner; the shop code it returns opens that shop. */
	@Test
	public void scannedShopCodeOpensTheShop() {
		NewCommentActivity home = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		touch(home.findViewById(R.id.sousuo));
		page(home, 2).getView().findViewById(R.id.saoyisao_linear).performClick();
		// The scan is started for a result, so the test reads it from the started-for-result queue
		// and replies on the same intent.
		org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(com.talmeria.main.zmit2.zxing.CaptureActivity.class.getName(),
				scan.intent.getComponent().getClassName());
		Intent code = new Intent();
		// A code that starts with DIANPING_HOST and carries /shop_id/102/ should open shop 102.
		code.putExtra("result", StaticString.DIANPING_HOST + "/shop_id/102/location");
		shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, code);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MerchantInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(102, next.getIntExtra("shop_id", 0));
	}

	/** A new shop with its names, category and an address picked on the map is added and found. */
	@Test
	public void shopAddedWithMapAddressIsFound() throws Throwable {
		Backend.signIn("alice", "alice123");
		AddMerchantActivity add = Robolectric.buildActivity(AddMerchantActivity.class).setup().get();
		add.findViewById(R.id.cnName_real).performClick();
		Intent answer = new Intent();
		answer.putExtra("content", "胡同面馆");
		// The second argument to receiveResult is the result code, so the name comes back with
		// result code 1 and the category further down with 6.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 1, answer);
		add.findViewById(R.id.add_item).performClick();
		answer = new Intent();
		answer.putExtra("type", "快餐");
		answer.putExtra("item", "kc");
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 6, answer);
		// Set before the map screen is built so the picker starts from this point, which is
		// expected to become the shop's lat and lng.
		StaticString.lat = 39.9300;
		StaticString.lng = 116.4170;
		add.findViewById(R.id.add_iv).performClick();
		Intent map = shadowOf(add).getNextStartedActivityForResult().intent;
		com.talmeria.main.zmit2.map.GaoDeAddMerchantActivity picker = Robolectric.buildActivity(
				com.talmeria.main.zmit2.map.GaoDeAddMerchantActivity.class, map).setup().get();
		((TextView) picker.findViewById(R.id.et_address)).setText("东四北大街9号");
		picker.findViewById(R.id.btn_confirm).performClick();
		// Hands the picker's own result code and Intent back to the add screen, as the framework
		// would.
		shadowOf(add).receiveResult(map, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("东四北大街9号", text(add.getWindow().getDecorView(), R.id.add_addredd));

		add.findViewById(R.id.yes).performClick();
		final AddMerchantActivity adding = add;
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return adding.isFinishing();
			}
		}));
		Intent done = shadowOf(add).getNextStartedActivity();
		assertEquals(AddMerchantSuccessActivity.class.getName(), done.getComponent().getClassName());
		// Finds the new shop by keyword and category through the backend search. It must be the
		// first row.
		JSONObject found = new LogicProxy().keySearchMerchant("shop_search", 0, 10, "kc", 0, 0, "all",
				"胡同面馆", "Beijing", 0, "").getJSONArray("data").getJSONObject(0);
		assertEquals(done.getIntExtra("shop_id", 0), found.getInt("shop_id"));
		assertEquals("东四北大街9号", found.getString("location"));
		assertEquals("快餐", found.getString("type"));
		assertEquals(39.9300, found.getDouble("lat"), 0.0001);
		assertEquals(116.4170, found.getDouble("lng"), 0.0001);
	}

	/** A review with scores, cost, text and a picture changes the shop's scores and list. */
	@Test
	public void reviewWithPictureChangesTheShop() throws Throwable {
		Backend.signIn("alice", "alice123");
		MerchantBean bean = new MerchantBean();
		bean.setShop_id(105);
		bean.setCnName("小巷快餐");
		Intent extras = new Intent();
		extras.putExtra("merchantbean", bean);
		final DianPingActivity review = open(DianPingActivity.class, extras);
		((android.widget.RatingBar) review.findViewById(R.id.rb_avg)).setRating(4);
		((android.widget.RatingBar) review.findViewById(R.id.rb_taste)).setRating(5);
		((android.widget.RatingBar) review.findViewById(R.id.rb_env)).setRating(3);
		((android.widget.RatingBar) review.findViewById(R.id.rb_sev)).setRating(4);
		((TextView) review.findViewById(R.id.add_cost)).setText("28");
		((TextView) review.findViewById(R.id.et_content)).setText("盖饭量足，价格实惠。");
		((android.widget.RadioButton) review.findViewById(R.id.tv_chewei_no)).setChecked(true);
		// Expects Bimp.bmp to hold one picture after this, so the review starts with no pictures
		// left from earlier tests.
		takePicture(review, (android.widget.GridView) review.findViewById(R.id.gv_pics), 1);
		// the screen counts what is left once the gallery has taken the new picture
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return review.imgNum == 2;
			}
		}));

		review.findViewById(R.id.tv_right).performClick();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return review.isFinishing();
			}
		}));
		JSONObject shop = shop(105);
		assertEquals(1, shop.getInt("comment_num"));
		// The backend reports scores as strings, so one review rated 4 gives "4.0".
		assertEquals("4.0", shop.getString("avg_score"));
		assertEquals("5.0", shop.getString("taste_score"));
		assertEquals("28.0", shop.getString("avg_pay"));
		// Choosing tv_chewei_no is expected to store park as "0".
		assertEquals("0", shop.getString("park"));
		JSONObject written = shop.getJSONArray("commentList").getJSONObject(0);
		assertEquals("盖饭量足，价格实惠。", written.getString("content"));
		// imgs is a JSON array held inside a string and must be parsed again.
		assertEquals(1, new org.json.JSONArray(written.getString("imgs")).length());
	}

	/** A check-in with words is kept and listed at the shop. */
	@Test
	public void checkInIsListedAtTheShop() {
		Backend.signIn("alice", "alice123");
		MerchantBean bean = new MerchantBean();
		bean.setShop_id(106);
		bean.setCnName("甜心甜品屋");
		Intent extras = new Intent();
		extras.putExtra("bean", bean);
		final QianDaoActivity sign = open(QianDaoActivity.class, extras);
		final View root = sign.getWindow().getDecorView();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				// Waiting for the zero count makes sure the screen has loaded before checking in,
				// so the later count of 1 comes from this check-in.
				return text(root, R.id.tv_qiandao_counts).equals("共0人次签到");
			}
		}));
		((TextView) sign.findViewById(R.id.et_content)).setText("第一次来，双皮奶不错");
		sign.findViewById(R.id.btn_toqiandao).performClick();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return text(root, R.id.tv_qiandao_counts).equals("共1人次签到");
			}
		}));
		ListView list = (ListView) sign.findViewById(R.id.lv_list);
		assertEquals("第一次来，双皮奶不错", text(list.getAdapter().getView(0, null, list), R.id.tv_qiandao_content));
		// Shows the display name "Alice", not the login id "alice".
		assertEquals("Alice", text(list.getAdapter().getView(0, null, list), R.id.tv_qiandao_username));
	}

	/** A shop's photos by category; 上传 adds a dish photo with its tag. */
	@Test
	public void shopPhotosListedAndUploaded() throws Throwable {
		Backend.signIn("alice", "alice123");
		MerchantBean bean = new MerchantBean();
		bean.setShop_id(102);
		bean.setCnName("川香火锅");
		Intent extras = new Intent();
		extras.putExtra("bean", bean);
		IconActivity photos = open(IconActivity.class, extras);
		final android.widget.GridView all = (android.widget.GridView) photos.findViewById(R.id.gv_photo);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				// Shop 102 starts with one photo. After the upload, the dish category holds 2 with
				// the new one first.
				return all.getAdapter() != null && all.getAdapter().getCount() == 1;
			}
		}));
		photos.findViewById(R.id.icon_photo).performClick();
		Intent next = shadowOf(photos).getNextStartedActivity();
		final PhotoActivity upload = open(PhotoActivity.class, next);
		((TextView) upload.findViewById(R.id.et_tag)).setText("鸭血");
		takePicture(upload, (android.widget.GridView) upload.findViewById(R.id.gv_pics), 1);
		upload.findViewById(R.id.tv_right).performClick();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return upload.isFinishing();
			}
		}));
		org.json.JSONArray dish = new LogicProxy().requestIcon("getShopPhotos", 102, 0, 20, "dish")
				.getJSONArray("data");
		assertEquals(2, dish.length());
		assertEquals("鸭血", dish.getJSONObject(0).getString("img_name"));
	}

	/** The album picker adds what was marked at 完成, and nothing a cancel dropped before. */
	@Test
	public void albumPickerForgetsCancelledMarks() {
		ImageBucket album = new ImageBucket();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			ImageItem picture = new ImageItem();
			picture.imagePath = "/sdcard/DCIM/" + name;
			album.imageList.add(picture);
		}
		// The picker reads its albums from this static list. Bimp.drr, also static, collects the
		// chosen paths, and both are reset at the end.
		ImageGridActivity.list = new ArrayList<ImageBucket>(Arrays.asList(album));
		Bimp.drr.clear();
		ImageGridActivity picker = open(ImageGridActivity.class, new Intent());
		((AdapterView<?>) picker.findViewById(R.id.gv_images)).performItemClick(null, 0, 0);
		// Cancel must throw away the mark on a.jpg, so reopening and finishing with b.jpg leaves
		// only b.jpg.
		picker.findViewById(R.id.bt_cancel).performClick();
		picker = open(ImageGridActivity.class, new Intent());
		((AdapterView<?>) picker.findViewById(R.id.gv_images)).performItemClick(null, 1, 1);
		picker.findViewById(R.id.bt_finish).performClick();
		assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg"), Bimp.drr);
		ImageGridActivity.list = null;
		Bimp.drr.clear();
	}

	/** A photo shown full screen is saved to the device. */
	@Test
	public void fullScreenPhotoIsSaved() throws Throwable {
		// Takes the URL of shop 101's first photo from the backend so the detail screen has a real
		// image to save.
		String url = new LogicProxy().requestIcon("getShopPhotos", 101, 0, 20, "all").getJSONArray("data")
				.getJSONObject(0).getString("url");
		java.util.ArrayList<String> icons = new java.util.ArrayList<String>();
		icons.add(url);
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		names.add("炸酱面");
		Intent extras = new Intent();
		extras.putExtra("temp", 0);
		extras.putStringArrayListExtra("icons", icons);
		extras.putStringArrayListExtra("names", names);
		ImageDetailsActivity details = open(ImageDetailsActivity.class, extras);
		assertEquals("炸酱面", text(details.getWindow().getDecorView(), R.id.name));
		details.findViewById(R.id.down).performClick();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return "保存成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		}));
		// The saved file is looked for under DCIM/Camera on external storage. Exactly one
		// non-empty file is expected there.
		java.io.File[] saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				"DCIM/Camera").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
	}
}

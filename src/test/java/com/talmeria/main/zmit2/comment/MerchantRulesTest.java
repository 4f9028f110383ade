package com.talmeria.main.zmit2.comment;

import static com.talmeria.main.zmit2.comment.MerchantJobsTest.byText;
import static com.talmeria.main.zmit2.comment.MerchantJobsTest.cityPrefs;
import static com.talmeria.main.zmit2.comment.MerchantJobsTest.listShows;
import static com.talmeria.main.zmit2.comment.MerchantJobsTest.names;
import static com.talmeria.main.zmit2.comment.MerchantJobsTest.open;
import static com.talmeria.main.zmit2.comment.MerchantJobsTest.page;
import static com.talmeria.main.zmit2.comment.MerchantJobsTest.shop;
import static com.talmeria.main.zmit2.comment.MerchantJobsTest.touch;
import static com.talmeria.main.zmit2.comment.MerchantJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.comm.PullListView;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths the merchant jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MerchantRulesTest {

	/**
	 * Replaced in every setUp and stopped in tearDown, so no test sees another's shops, favourites
	 * or sign-in.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
		System.setProperty("talmeria.host", StaticString.BASE_URL);
		// Starts every test as a guest in Beijing with no known location; tests that need a user
		// call Backend.signIn after this.
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.CITY = "北京";
		StaticString.ENNAME = "Beijing";
		StaticString.lat = 0;
		StaticString.lng = 0;
		// False by default so the reviews home does not open the city picker; only
		// firstRunPicksAHotCity turns it back on.
		cityPrefs().edit().putBoolean("isFirstLogin", false).commit();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("talmeria.host");
	}

	/** First run: the reviews home opens the city picker; a hot city picked there is the city. */
	@Test
	public void firstRunPicksAHotCity() {
		cityPrefs().edit().putBoolean("isFirstLogin", true).commit();
		NewCommentActivity home = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		// The home's first launch is the picker itself, so this is the first started activity.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(NewCityActivity.class.getName(), next.getComponent().getClassName());
		NewCityActivity picker = open(NewCityActivity.class, next);
		// Page 0 of the picker holds the hot-city grid.
		final GridView hot = (GridView) page(picker, 0).getView().findViewById(R.id.gv_city);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				// The grid fills asynchronously; waiting for all six cells keeps the click below
				// from landing on an empty adapter.
				return hot.getAdapter().getCount() == 6;
			}
		}));
		// Position 1 is the second hot city, which the next two assertions expect to be Shanghai
		// in both the static field and the saved English name.
		hot.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals("上海", StaticString.CITY);
		assertEquals("Shanghai", cityPrefs().getString("cityEnName", ""));
		NewCommentActivity again = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		// Built after the pick, a new home starts no activity, so the first-run choice is not
		// asked twice.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/** Nearby's next page starts where the first ended: rows 11 and 12 follow rows 1-10. */
	@Test
	public void nearbyNextPageFollowsTheFirst() throws Throwable {
		Backend.signIn("alice", "alice123");
		LogicProxy lc = new LogicProxy();
		// Adds two Beijing shops so the city has more rows than the first page of 10 holds; result
		// 1 means the add was accepted.
		assertEquals(1, lc.addMerchant("addShop", "一号面馆", "", "东单1号", "", "", "Beijing", "kc", "0", "0")
				.getInt("result"));
		assertEquals(1, lc.addMerchant("addShop", "二号面馆", "", "东单2号", "", "", "Beijing", "kc", "0", "0")
				.getInt("result"));
		NewCommentActivity home = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		touch(home.findViewById(R.id.fujin));
		final PullListView list = (PullListView) page(home, 1).getView().findViewById(R.id.listview_yimin);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				// The names string ends with ';', so split(";") yields exactly one entry per row.
				return names(list).split(";").length == 10;
			}
		}));
		// what the list does when it is scrolled to its end
		list.footerIsLoading();
		((NearbyFragment) page(home, 1)).onScrollEnd();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				// 10 rows from page one plus 2 from page two gives 12.
				return names(list).split(";").length == 12;
			}
		}));
		String shown = names(list);
		assertTrue(shown, shown.contains("一号面馆;") && shown.contains("二号面馆;") && shown.contains("老北京烤鸭店;"));
	}

	/** Nearby in a city with no shops yet: after one is added, a pull refresh lists it. */
	@Test
	public void nearbyRefreshAfterAnEmptyFirstLoad() throws Throwable {
		Backend.signIn("alice", "alice123");
		// No Guangzhou shop exists yet, so the first load is empty.
		cityPrefs().edit().putString("cityName", "广州").putString("cityEnName", "Guangzhou").commit();
		NewCommentActivity home = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		touch(home.findViewById(R.id.fujin));
		final NearbyFragment nearby = (NearbyFragment) page(home, 1);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				// The no_real view turning visible marks the empty first load as finished.
				return nearby.getView().findViewById(R.id.no_real).getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals(1, new LogicProxy().addMerchant("addShop", "羊城茶楼", "", "天河路1号", "", "", "Guangzhou",
				"zc", "0", "0").getInt("result"));
		// The refresh has to fetch again rather than keep the empty result, or the new shop would
		// not appear.
		nearby.onRefresh();
		final PullListView list = (PullListView) nearby.getView().findViewById(R.id.listview_yimin);
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return names(list).equals("羊城茶楼;");
			}
		}));
	}

	/** A category list is nearest first when the location is known. */
	@Test
	public void categoryListIsNearestFirst() {
		// A known location makes distance the sort key; with lat and lng at 0, as setUp leaves
		// them, this ordering is not in play.
		StaticString.lat = 39.9240;
		StaticString.lng = 116.4400;
		Intent extras = new Intent();
		extras.putExtra("type", "zc");
		extras.putExtra("flag", "Type");
		IconSearchActivity found = open(IconSearchActivity.class, extras);
		// Of the "zc" shops, 湘味小馆 is expected before 老北京烤鸭店, nearest first.
		assertTrue(listShows((ListView) found.findViewById(R.id.listview_yimin), "湘味小馆;老北京烤鸭店;"));
	}

	/** A guest's 收藏 goes to the login screen and keeps nothing. */
	@Test
	public void guestFavouriteGoesToLogin() throws Throwable {
		Intent extras = new Intent();
		// Shop 101 is 老北京烤鸭店, the same shop other tests in this file and MyCollectMerchantTest
		// favour.
		extras.putExtra("shop_id", 101);
		MerchantInfoActivity info = open(MerchantInfoActivity.class, extras);
		final View root = info.getWindow().getDecorView();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return byText(root, "收藏") != null;
			}
		}));
		byText(root, "收藏").performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// The server's favourite counter for shop 101 is still 0, so the guest tap saved nothing.
		assertEquals(0, shop(101).getInt("fav"));
	}

	/** A shop the city already has is refused, and the screen says so. */
	@Test
	public void existingShopIsNotAddedAgain() throws Throwable {
		Backend.signIn("alice", "alice123");
		final AddMerchantActivity add = Robolectric.buildActivity(AddMerchantActivity.class).setup().get();
		add.findViewById(R.id.cnName_real).performClick();
		Intent answer = new Intent();
		answer.putExtra("content", "老北京烤鸭店");
		// Each picker answer is fed back with its own result code (1 name, 6 category, 7 address),
		// because the form uses that code to decide which field to fill.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 1, answer);
		add.findViewById(R.id.add_item).performClick();
		answer = new Intent();
		answer.putExtra("type", "中餐");
		answer.putExtra("item", "zc");
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 6, answer);
		add.findViewById(R.id.address_real).performClick();
		answer = new Intent();
		answer.putExtra("content", "前门大街30号");
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 7, answer);
		add.findViewById(R.id.yes).performClick();
		assertTrue(until(new UiWait.Condition() {
			public boolean holds() {
				return "对应商户已经存在".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// The form stays open after the refusal, so the user can change the entry.
		assertTrue(!add.isFinishing());
		// Still only one shop of that name in Beijing, so the refused add wrote nothing.
		assertEquals(1, new LogicProxy().keySearchMerchant("shop_search", 0, 10, "all", 0, 0, "all",
				"老北京烤鸭店", "Beijing", 0, "").getInt("count"));
	}

	/** A review without words is not sent. */
	@Test
	public void reviewWithoutTextIsNotSent() throws Throwable {
		Backend.signIn("alice", "alice123");
		MerchantBean bean = new MerchantBean();
		bean.setShop_id(105);
		bean.setCnName("小巷快餐");
		Intent extras = new Intent();
		extras.putExtra("merchantbean", bean);
		DianPingActivity review = open(DianPingActivity.class, extras);
		((android.widget.RatingBar) review.findViewById(R.id.rb_avg)).setRating(3);
		// A rating alone is not enough: submitting with empty text is stopped before any request.
		review.findViewById(R.id.tv_right).performClick();
		assertEquals("点评内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	/** A scanned code that is not a shop's is shown as it is. */
	@Test
	public void otherScannedTextIsShown() {
		NewCommentActivity home = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		touch(home.findViewById(R.id.sousuo));
		page(home, 2).getView().findViewById(R.id.saoyisao_linear).performClick();
		Intent scan = shadowOf(home).getNextStartedActivity();
		Intent code = new Intent();
		// The text following shop_id is not a shop number, so it is not treated as one.
		code.putExtra("result", "http://example.com/shop_id/abc");
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, code);
		assertEquals("http://example.com/shop_id/abc", ShadowToast.getTextOfLatestToast());
		// The text is only shown; no merchant screen is opened.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}

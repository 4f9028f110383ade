package com.talmeria.main.zmit2.comment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.home.NewMyCollectionActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My favourite shops (user centre → 我的收藏 → 商户), and taking one off. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectMerchantTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.start();
		System.setProperty("talmeria.host", StaticString.BASE_URL);
		Backend.signIn("alice", "alice123");
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("talmeria.host");
	}

	/**
	 * Joins the names of MerchantBean items with a trailing ';' and skips any other adapter items,
	 * so "" means an empty or missing list.
	 */
	static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof MerchantBean) {
				sb.append(((MerchantBean) adapter.getItem(i)).getCnName()).append(';');
			}
		}
		return sb.toString();
	}

	/** Opens 我的收藏 → 商户 and waits until the list shows the given shops. */
	static ListView openShops(final String shown) {
		final NewMyCollectionActivity mine = Robolectric.buildActivity(NewMyCollectionActivity.class).setup().get();
		((RadioButton) mine.findViewById(R.id.tab_merchant)).performClick();
		final ListView[] list = new ListView[1];
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>", and
				// item 5 is the shops page.
				Fragment shops = mine.getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.pager + ":5");
				// Stays null until the fragment and its view exist, because the pager creates
				// pages lazily.
				list[0] = shops == null || shops.getView() == null ? null
						: (ListView) shops.getView().findViewById(R.id.listview);
				// Waits for the exact string, order included, so a half-loaded list does not pass.
				return list[0] != null && names(list[0]).equals(shown);
			}
		}, 10000));
		return list[0];
	}

	/** Long-presses the first shop and confirms taking it off. */
	static void takeOffFirst(ListView list) {
		// The first shop row comes after any header rows, so its position is the header count.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performLongClick();
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null;
			}
		}, 2000);
		// The confirm button lives in the dialog the long press opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
	}

	@Test
	public void favouriteShopsListedAndOneTakenOff() throws Throwable {
		new LogicProxy().favShop("addFav", 101);
		new LogicProxy().favShop("addFav", 106);
		// Although 101 was favoured first, the list is expected to show 106 (甜心甜品屋) first.
		final ListView list = openShops("甜心甜品屋;老北京烤鸭店;");
		takeOffFirst(list);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return names(list).equals("老北京烤鸭店;");
			}
		}, 10000));
		// The server holds one favourite after the removal, not just the list.
		assertEquals(1, new LogicProxy().getFavShop("getFavShop", 0, 10).getInt("count"));
	}

	/** A shop already taken off elsewhere: the answer is shown and the loading dialog closes. */
	@Test
	public void takingOffAShopNoLongerFavouredEndsTheLoading() throws Throwable {
		new LogicProxy().favShop("addFav", 101);
		ListView list = openShops("老北京烤鸭店;");
		// Removed on the server after the list was shown, so the row is still on screen when it is
		// taken off.
		new LogicProxy().favShop("deleteFav", 101);
		takeOffFirst(list);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "对应店铺没有被收藏".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		// The failure answer still closes the loading dialog instead of leaving it spinning.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

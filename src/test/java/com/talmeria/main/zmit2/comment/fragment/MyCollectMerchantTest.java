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

/** DP-18: my favourite shops (user centre → 我的收藏 → 商户), and taking one off. */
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

	@Test
	public void favouriteShopsListedAndOneTakenOff() throws Throwable {
		new LogicProxy().favShop("addFav", 101);
		new LogicProxy().favShop("addFav", 106);
		final NewMyCollectionActivity mine = Robolectric.buildActivity(NewMyCollectionActivity.class).setup().get();
		((RadioButton) mine.findViewById(R.id.tab_merchant)).performClick();
		final ListView[] list = new ListView[1];
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				Fragment shops = mine.getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.pager + ":5");
				list[0] = shops == null || shops.getView() == null ? null
						: (ListView) shops.getView().findViewById(R.id.listview);
				return list[0] != null && names(list[0]).equals("甜心甜品屋;老北京烤鸭店;");
			}
		}, 10000));
		int first = list[0].getHeaderViewsCount();
		list[0].getAdapter().getView(first, null, list[0]).performLongClick();
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null;
			}
		}, 2000);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return names(list[0]).equals("老北京烤鸭店;");
			}
		}, 10000));
		assertEquals(1, new LogicProxy().getFavShop("getFavShop", 0, 10).getInt("count"));
	}

	/** A shop already taken off elsewhere: the answer is shown and the loading dialog closes. */
	@Test
	public void takingOffAShopNoLongerFavouredEndsTheLoading() throws Throwable {
		new LogicProxy().favShop("addFav", 101);
		final NewMyCollectionActivity mine = Robolectric.buildActivity(NewMyCollectionActivity.class).setup().get();
		((RadioButton) mine.findViewById(R.id.tab_merchant)).performClick();
		final ListView[] list = new ListView[1];
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				Fragment shops = mine.getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.pager + ":5");
				list[0] = shops == null || shops.getView() == null ? null
						: (ListView) shops.getView().findViewById(R.id.listview);
				return list[0] != null && names(list[0]).equals("老北京烤鸭店;");
			}
		}, 10000));
		new LogicProxy().favShop("deleteFav", 101);
		list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]).performLongClick();
		UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null;
			}
		}, 2000);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "对应店铺没有被收藏".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

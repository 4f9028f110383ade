/*
 * Drives the lawyer pages of the immigration section under Robolectric, against a local server
 * that Backend.start() brings up before each test and stops after it. Each test builds its screens
 * itself and follows the user's path: the lawyer list fragment inside ZmitNewYiminIndexActivity,
 * the city picker it starts for a result, the profile opened from a row, and the mail screen the
 * profile starts. Lists and texts fill in after asynchronous loads, so assertions poll through
 * UiWait and the Screens helpers. Tests that need a user call Backend.signIn first.
 */
package com.talmeria.main.zmit2.yimin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.LawBean;
import com.talmeria.main.zmit2.bean.User;
import com.talmeria.main.zmit2.home.ZmitSendEmail;
import com.talmeria.main.zmit2.sortListview.LawSortAdapter;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;

/** Lawyers: by city, profile and favourite, a question by mail. */
@RunWith(RobolectricTestRunner.class)
public class LawyersTest {

	private StandInServer server;

	@Before
	public void startServer() {
		server = Backend.start();
		// isLogin is cleared before and after each test, so the guest test sees no sign-in left
		// over from another test.
		StaticString.isLogin = false;
	}

	@After
	public void stopServer() {
		server.stop();
		StaticString.isLogin = false;
	}

	private static ListView lawyerList() {
		// The list is looked up afresh through the fragment registry on each call, so after the
		// city pick it finds the view the fragment holds at that moment. ZmitNewYiminIndexActivity
		// must be set up first; otherwise Screens.page gives null and this call throws.
		return (ListView) Screens.page(ZmitYiMinLawListFragment.class).findViewById(R.id.country_lvcountry);
	}

	/** The profile of the lawyer named, opened from the lawyer list as the user taps it. */
	private static LawyerIntroduceActivity openProfile(Activity section, String name) {
		ListView lawyers = lawyerList();
		// The rows arrive from the server, so the helper waits for them. The position found is
		// passed both as position and as id, and the adapter rebuilds the row view for the click.
		assertTrue(Screens.waitForRow(lawyers, name));
		int row = Screens.rowOf(lawyers, name);
		lawyers.performItemClick(Screens.row(lawyers, name), row, row);
		// Robolectric only records the started intent on the hosting activity. The profile is then
		// built from that intent, so it gets the extras the list put in.
		Intent profile = shadowOf(section).getNextStartedActivity();
		assertEquals(LawyerIntroduceActivity.class.getName(), profile.getComponent().getClassName());
		return Robolectric.buildActivity(LawyerIntroduceActivity.class, profile).setup().get();
	}

	/** Lawyers in pinyin order; choosing a city lists only the lawyers there. */
	@Test
	public void lawyersAreListedByLetterAndFilteredByCity() {
		ActivityController<ZmitNewYiminIndexActivity> controller = Robolectric
				.buildActivity(ZmitNewYiminIndexActivity.class).setup();
		ZmitNewYiminIndexActivity section = controller.get();
		ListView lawyers = lawyerList();
		assertTrue(Screens.waitForRow(lawyers, "赵静"));
		// rows() subtracts header and footer views, so four counts lawyers only.
		assertEquals(4, Screens.rows(lawyers));
		assertTrue(Screens.rowOf(lawyers, "陈晨") < Screens.rowOf(lawyers, "李华"));
		assertTrue(Screens.rowOf(lawyers, "王明") < Screens.rowOf(lawyers, "赵静"));
		// Each row shows its sort letter and its office city.
		assertTrue(Screens.shows(Screens.row(lawyers, "陈晨"), "C"));
		assertTrue(Screens.shows(Screens.row(lawyers, "陈晨"), "杭州"));

		Screens.page(ZmitYiMinLawListFragment.class).findViewById(R.id.address_linear).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(section).getNextStartedActivityForResult();
		assertEquals(AllCityActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Pausing before the picker and resuming after the result gives the section the lifecycle
		// it has while another screen covers it.
		controller.pause();
		AllCityActivity cities = Robolectric.buildActivity(AllCityActivity.class, pick.intent).setup().get();
		ListView cityList = (ListView) cities.findViewById(R.id.country_lvcountry);
		assertTrue(Screens.waitForRow(cityList, "北京"));
		int row = Screens.rowOf(cityList, "北京");
		cityList.performItemClick(Screens.row(cityList, "北京"), row, row);
		// Tapping a city finishes the picker at once.
		assertTrue(cities.isFinishing());

		// The result comes back as RESULT_CANCELED with no data, yet the test expects the list to
		// narrow. The chosen city therefore has to reach the section without the result intent.
		shadowOf(section).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		controller.resume();
		// Polls up to 10000 ms for the filtered list to drop from four rows to two.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return Screens.rows(lawyerList()) == 2;
			}
		}, 10000));
		assertTrue(Screens.rowOf(lawyerList(), "李华") >= 0);
		assertTrue(Screens.rowOf(lawyerList(), "赵静") >= 0);
		assertEquals("北京", ((TextView) Screens.page(ZmitYiMinLawListFragment.class).findViewById(R.id.address))
				.getText().toString());
	}

	/** The city search matches Chinese text, a pinyin prefix and an English prefix. */
	@Test
	public void citySearchMatchesChinesePinyinAndEnglish() {
		AllCityActivity cities = Robolectric.buildActivity(AllCityActivity.class).setup().get();
		ListView cityList = (ListView) cities.findViewById(R.id.country_lvcountry);
		assertTrue(Screens.waitForRow(cityList, "杭州"));
		EditText search = (EditText) cities.findViewById(R.id.filter_edit);

		// The pinyin prefix "sh" matches 上海 and 深圳 but leaves out 北京.
		search.setText("sh");
		assertTrue(Screens.rowOf(cityList, "上海") >= 0);
		assertTrue(Screens.rowOf(cityList, "深圳") >= 0);
		assertEquals(-1, Screens.rowOf(cityList, "北京"));
		// An English prefix narrows the list to exactly one row.
		search.setText("Hang");
		assertEquals(1, Screens.rows(cityList));
		search.setText("广");
		assertTrue(Screens.rowOf(cityList, "广州") >= 0);
		search.setText("xyz");
		// When nothing matches, the empty-state view shows its text in place of rows.
		assertTrue(Screens.shows(cities.findViewById(R.id.title_layout_no_friends), "没有找到匹配的城市"));
	}

	/** The cities of the last load stay listed when a later load fails. */
	@Test
	public void citiesStayListedWhenTheirLoadFails() {
		AllCityActivity cities = Robolectric.buildActivity(AllCityActivity.class).setup().get();
		assertTrue(Screens.waitForRow((ListView) cities.findViewById(R.id.country_lvcountry), "杭州"));
		// With the server stopped, the second picker's load fails. It still lists 杭州, so the first
		// load's cities outlive the first activity.
		server.stop();
		AllCityActivity again = Robolectric.buildActivity(AllCityActivity.class).setup().get();
		assertTrue(Screens.waitForRow((ListView) again.findViewById(R.id.country_lvcountry), "杭州"));
	}

	/** The profile shows the lawyer and offices; the favourite is kept by the server. */
	@Test
	public void profileShowsTheLawyerAndKeepsTheFavourite() {
		Backend.signIn("alice", "alice123");
		ZmitNewYiminIndexActivity section = Robolectric.buildActivity(ZmitNewYiminIndexActivity.class).setup().get();
		LawyerIntroduceActivity profile = openProfile(section, "李华");
		assertTrue(Screens.waitForText(profile.findViewById(R.id.ll_office), "浦东新区世纪大道100号"));
		assertEquals("华信律师事务所", ((TextView) profile.findViewById(R.id.tv_officename)).getText().toString());
		assertEquals("执业十年，专注家庭团聚移民。",
				((TextView) profile.findViewById(R.id.tv_lawyer_description)).getText().toString());

		profile.findViewById(R.id.iv_fav_laywer).performClick();
		assertTrue(waitForToast("收藏成功"));
		User lawyer = new User();
		lawyer.setLaywerId(1);
		// A second profile is built straight from an intent carrying a User with only the lawyer
		// id set, under the "lawBean" key. The fav_yes background checked below shows the server
		// kept the favourite set above.
		LawyerIntroduceActivity again = Robolectric.buildActivity(LawyerIntroduceActivity.class,
				new Intent().putExtra("lawBean", lawyer)).setup().get();
		assertTrue(Screens.waitForText(again.findViewById(R.id.ll_office), "朝阳区建国路88号"));
		assertEquals(R.drawable.fav_yes,
				shadowOf(again.findViewById(R.id.iv_fav_laywer).getBackground()).getCreatedFromResId());

		// A second tap on the same icon removes the favourite, with its own toast.
		again.findViewById(R.id.iv_fav_laywer).performClick();
		assertTrue(waitForToast("取消收藏成功"));
	}

	/** A lawyer's row names every office city, also one whose name is in another's. */
	@Test
	public void lawyerRowNamesEachOfficeCity() {
		User lawyer = new User();
		lawyer.setSortLetters("W");
		lawyer.setLawName("王明");
		List<LawBean> offices = new ArrayList<LawBean>();
		// The second city name is contained in the first, so a substring check would drop one of
		// them. The expected text joins both with one space, in list order.
		for (String city : new String[] { "北温哥华", "温哥华" }) {
			LawBean office = new LawBean();
			office.setCity_cnName(city);
			offices.add(office);
		}
		lawyer.setLawBeanList(offices);
		// The adapter is built directly from a one-item list, with no activity. getView gets null
		// as both convertView and parent.
		LawSortAdapter adapter = new LawSortAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(lawyer));
		View row = adapter.getView(0, null, null);
		assertEquals("北温哥华 温哥华", ((TextView) row.findViewById(R.id.tv_city)).getText().toString());
	}

	/** A guest asked to sign in before a favourite or a question; an unknown lawyer closes. */
	@Test
	public void guestIsSentToLoginAndUnknownLawyerCloses() {
		User lawyer = new User();
		lawyer.setLaywerId(1);
		LawyerIntroduceActivity profile = Robolectric.buildActivity(LawyerIntroduceActivity.class,
				new Intent().putExtra("lawBean", lawyer)).setup().get();
		// isLogin is false here, so the question button sends the guest to LoginActivity instead
		// of the mail screen.
		profile.findViewById(R.id.free_advice).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

		// The same User object is reused with an id the server does not know. The profile is
		// expected to finish by itself and show the toast checked below.
		lawyer.setLaywerId(99);
		final LawyerIntroduceActivity unknown = Robolectric.buildActivity(LawyerIntroduceActivity.class,
				new Intent().putExtra("lawBean", lawyer)).setup().get();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return unknown.isFinishing();
			}
		}, 10000));
		assertEquals("律师不存在或未通过审核!", ShadowToast.getTextOfLatestToast());
	}

	/** The free consultation lands in the lawyer's mail, titled "咨询:". */
	@Test
	public void questionLandsInTheLawyersMail() throws Exception {
		Backend.signIn("alice", "alice123");
		ZmitNewYiminIndexActivity section = Robolectric.buildActivity(ZmitNewYiminIndexActivity.class).setup().get();
		LawyerIntroduceActivity profile = openProfile(section, "李华");
		assertTrue(Screens.waitForText(profile.findViewById(R.id.ll_office), "朝阳区建国路88号"));
		profile.findViewById(R.id.free_advice).performClick();
		Intent ask = shadowOf(profile).getNextStartedActivity();
		assertEquals(ZmitSendEmail.class.getName(), ask.getComponent().getClassName());

		ZmitSendEmail mail = Robolectric.buildActivity(ZmitSendEmail.class, ask).setup().get();
		// The mail screen arrives with the lawyer's account already filled in as recipient.
		assertEquals("bob", ((EditText) mail.findViewById(R.id.zmit_id_friendsID)).getText().toString());
		((EditText) mail.findViewById(R.id.zmit_id_titleET)).setText("父母团聚");
		((EditText) mail.findViewById(R.id.zmit_id_email_text)).setText("需要准备哪些材料？");
		mail.findViewById(R.id.mit_id_title_send_email).performClick();
		// Sending runs asynchronously; success shows up as a dialog whose message is polled for up
		// to 10000 ms.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing()
						&& "邮件发送成功".equals(shadowOf(dialog).getMessage().toString());
			}
		}, 10000));
		// Takes the last mail the server recorded, which is this one.
		JSONObject stored = server.state.mails.get(server.state.mails.size() - 1);
		assertEquals("bob", stored.getString("to"));
		assertEquals("alice", stored.getString("from"));
		// The typed title "父母团聚" is stored with "咨询:" in front of it.
		assertEquals("咨询:父母团聚", stored.getString("title"));
		// The screen stays open after sending, with the success dialog over it.
		assertFalse(mail.isFinishing());
	}

	/**
	 * Only the latest toast is compared, so an earlier toast with the same text would satisfy the
	 * wait at once.
	 */
	static boolean waitForToast(final String text) {
		return UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
	}
}

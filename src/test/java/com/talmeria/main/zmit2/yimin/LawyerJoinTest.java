/*
 * Exercises the lawyer application form, a lawyer editing their own profile, and office
 * management, through Robolectric against the server started before each test. The helpers fill,
 * pickPhoto, addOffice and openOffice drive each child screen by hand: they take the intent the
 * parent started off the shadow queue, build that screen, act on it, and, where the parent waits
 * for a result, deliver it back with receiveResult. Offices added on the phone collect in the
 * static lists of OfficeInfoClass. The tests cycle the parent with pause().resume() before reading
 * its office count or list again. isJoinLawyer is cleared before and after each test, and isLogin
 * after each one.
 */
package com.talmeria.main.zmit2.yimin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.main.zmit2.bean.OfficeInfoClass;
import com.talmeria.main.zmit2.bean.User;
import com.talmeria.main.zmit2.jiaye.LaywerJoinActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;
import com.talmeria.widget.WheelView;

/** Apply as a lawyer, edit my lawyer profile, offices. */
@RunWith(RobolectricTestRunner.class)
public class LawyerJoinTest {

	private StandInServer server;

	@Before
	public void startServer() {
		server = Backend.start();
		// Cleared before the test starts, because the form behaves differently for someone already
		// marked as a lawyer.
		StaticString.isJoinLawyer = false;
	}

	@After
	public void stopServer() {
		server.stop();
		StaticString.isLogin = false;
		StaticString.isJoinLawyer = false;
	}

	/** Fills one field of the join form through its input screen. */
	private static void fill(Activity join, int row, String text) {
		// The row starts the input screen for a result; the IntentForResult gives both that intent
		// and its request code.
		join.findViewById(row).performClick();
		ShadowActivity.IntentForResult input = shadowOf(join).getNextStartedActivityForResult();
		JoinLawyerInputInfoActivity screen = Robolectric.buildActivity(JoinLawyerInputInfoActivity.class,
				input.intent).setup().get();
		// Request codes above 5 use the etContent box and the others use et_content. For example,
		// a row started with code 6 gets its text in etContent.
		EditText box = (EditText) screen.findViewById(input.requestCode > 5 ? R.id.etContent : R.id.et_content);
		box.setText(text);
		// free_advice ends the input screen with its result, which the assertion below confirms by
		// checking that the screen is finishing.
		screen.findViewById(R.id.free_advice).performClick();
		assertTrue(screen.isFinishing());
		// Hands the input screen's result code and intent back to the form's onActivityResult,
		// matched by the original intent.
		shadowOf(join).receiveResult(input.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** Picks a photo from the gallery for the join form. */
	private static void pickPhoto(Activity join) throws Exception {
		join.findViewById(R.id.rl_lawyer_icon).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup menu's photo entry starts the gallery pick for a result.
		menu.getContentView().findViewById(R.id.mit_id_change_icon_from_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(join).getNextStartedActivityForResult();
		// The pick intent names an output file in EXTRA_OUTPUT. The test writes the image there
		// itself and creates the parent directories first.
		File file = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A 40×40 PNG; the quality value has no effect on PNG output.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// RESULT_OK comes with no data intent, so only the file written above carries the photo.
		shadowOf(join).receiveResult(pick.intent, Activity.RESULT_OK, null);
	}

	/** Adds an office on the add screen: province and city from the wheels, then the fields. */
	private static AddofficeInfoActivity addOffice(Intent add, int province, int city, String street) {
		AddofficeInfoActivity screen = Robolectric.buildActivity(AddofficeInfoActivity.class, add).setup().get();
		screen.findViewById(R.id.tv_area).performClick();
		// The area picker opens as a popup; its wheels are set by index, and the confirm button
		// copies province and city into the form.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(province);
		((WheelView) picker.findViewById(R.id.id_city)).setCurrentItem(city);
		picker.findViewById(R.id.btn_pop_confirm).performClick();
		((EditText) screen.findViewById(R.id.et_address)).setText(street);
		((EditText) screen.findViewById(R.id.et_tel)).setText("0755-1234567");
		((EditText) screen.findViewById(R.id.et_fax)).setText("0755-1234568");
		((EditText) screen.findViewById(R.id.et_email)).setText("office@example.com");
		// Saving with every field filled finishes the screen. It is returned so a caller can check
		// that.
		screen.findViewById(R.id.btn_save).performClick();
		return screen;
	}

	/** A signed-in user applies from the lawyer list and is listed in the office's city. */
	@Test
	public void applicationIsStoredAndListed() throws Throwable {
		Backend.signIn("alice", "alice123");
		ZmitNewYiminIndexActivity section = Robolectric.buildActivity(ZmitNewYiminIndexActivity.class).setup().get();
		// Screens.page finds the lawyer-list page of the section, and its join button starts the
		// form from the section activity.
		Screens.page(ZmitYiMinLawListFragment.class).findViewById(R.id.btn_joinLaywer).performClick();
		Intent open = shadowOf(section).getNextStartedActivity();
		assertEquals(LaywerJoinActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<LaywerJoinActivity> controller = Robolectric.buildActivity(LaywerJoinActivity.class, open)
				.setup();
		LaywerJoinActivity join = controller.get();

		pickPhoto(join);
		fill(join, R.id.rl_lawyer_name, "周律");
		fill(join, R.id.rl_lawyer_company_name, "周律律师事务所");
		fill(join, R.id.rl_lawyer_company_website, "http://zhou.example.com");
		fill(join, R.id.rl_lawyer_introduction, "专注技术移民。");
		fill(join, R.id.rl_lawyer_business, "技术移民");
		join.findViewById(R.id.rl_lawyer_office).performClick();
		Intent offices = shadowOf(join).getNextStartedActivity();
		OfficeManagerActivity manager = Robolectric.buildActivity(OfficeManagerActivity.class, offices).setup().get();
		manager.findViewById(R.id.btn_addOffice).performClick();
		addOffice(shadowOf(manager).getNextStartedActivity(), 3, 1, "福田区深南大道1号");
		// The pause and resume make the form read the office list again, so the count shows the
		// one office just added.
		controller.pause().resume();
		assertEquals("1", ((TextView) join.findViewById(R.id.tv_lawyer_office_nums)).getText().toString());

		join.findViewById(R.id.free_advice).performClick();
		assertTrue(LawyersTest.waitForToast("申请已提交，您已成为加盟律师"));
		assertTrue(join.isFinishing());
		assertTrue(StaticString.isJoinLawyer);
		// LogicProxy queries the server directly. The new firm and its street appear under
		// "Shenzhen", which is where wheel positions 3 and 1 put the office.
		String lawyers = new LogicProxy().requestLaweryList("Shenzhen").toString();
		assertTrue(lawyers.contains("周律律师事务所"));
		assertTrue(lawyers.contains("福田区深南大道1号"));

		User me = new User();
		// The profile screen is opened for lawyer id 5 through the "lawBean" extra.
		me.setLaywerId(5);
		LawyerIntroduceActivity profile = Robolectric.buildActivity(LawyerIntroduceActivity.class,
				new Intent().putExtra("lawBean", me)).setup().get();
		final ImageView photo = (ImageView) profile.findViewById(R.id.img_lawery_icon);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// The wait passes once the photo is a bitmap not built from the default_person
				// resource, meaning the uploaded picture loaded.
				return photo.getDrawable() instanceof BitmapDrawable
						&& shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.default_person;
			}
		}, 10000));
	}

	/** The form asks for the photo first; a second application is refused and the form stays. */
	@Test
	public void incompleteOrRepeatedApplicationIsRefused() throws Exception {
		Backend.signIn("bob", "bob12345");
		LaywerJoinActivity join = Robolectric.buildActivity(LaywerJoinActivity.class).setup().get();
		fill(join, R.id.rl_lawyer_name, "李华");
		join.findViewById(R.id.free_advice).performClick();
		// With only the name filled and no photo yet, the form refuses to submit.
		assertEquals("请完善律师信息再提交!", ShadowToast.getTextOfLatestToast());

		pickPhoto(join);
		fill(join, R.id.rl_lawyer_company_name, "华信律师事务所");
		fill(join, R.id.rl_lawyer_company_website, "http://lihua-law.example.com");
		fill(join, R.id.rl_lawyer_introduction, "执业十年。");
		fill(join, R.id.rl_lawyer_business, "家庭团聚");
		// An empty OfficeBean is put straight into the static list so the office requirement is
		// met without the add screen.
		OfficeInfoClass.addNewOfficeList.add(new com.talmeria.main.zmit2.bean.OfficeBean());
		join.findViewById(R.id.free_advice).performClick();
		// This account is refused as a repeat application; the form stays open and the lawyer flag
		// stays false.
		assertTrue(LawyersTest.waitForToast("您已申请过加盟律师，请勿重复申请"));
		assertTrue(!join.isFinishing());
		assertTrue(!StaticString.isJoinLawyer);
	}

	/** A lawyer's own profile loads into the form; a change is stored. */
	@Test
	public void lawyerEditsOwnProfile() throws Throwable {
		Backend.signIn("bob", "bob12345");
		StaticString.isJoinLawyer = true;
		final LaywerJoinActivity edit = Robolectric.buildActivity(LaywerJoinActivity.class,
				new Intent().putExtra("flag", "myInfo")).setup().get();
		assertTrue(Screens.waitForText(edit.findViewById(R.id.tv_lawyer_name), "李华"));
		// The profile loads with two offices from the server.
		assertEquals("2", ((TextView) edit.findViewById(R.id.tv_lawyer_office_nums)).getText().toString());

		fill(edit, R.id.rl_lawyer_business, "家庭团聚、拒签复议、入籍");
		edit.findViewById(R.id.free_advice).performClick();
		assertTrue(LawyersTest.waitForToast("修改成功"));
		JSONObject lawyer = new LogicProxy().requestLawyerInfo(1).getJSONObject("data");
		assertEquals("家庭团聚、拒签复议、入籍", lawyer.getString("business"));
		// The tabs array still has 2 entries, so changing the business text left the rest of the
		// record in place.
		assertEquals(2, lawyer.getJSONArray("tabs").length());
	}

	/** Someone who is no lawyer is told so and the form closes. */
	@Test
	public void nonLawyerCannotEditAProfile() {
		Backend.signIn("alice", "alice123");
		final LaywerJoinActivity edit = Robolectric.buildActivity(LaywerJoinActivity.class,
				new Intent().putExtra("flag", "myInfo")).setup().get();
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				// An account with no lawyer record makes the form close on its own after the load,
				// which the test waits for.
				return edit.isFinishing();
			}
		}, 10000));
		assertEquals("您还不是我们的注册律师!", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the office row that shows the street, as a tap on it does. */
	private static OfficeInfoActivity openOffice(Activity manager, ListView list, String street) {
		// rowOf gives the list position; performItemClick passes the row view, that position, and
		// the position again as the id, as a real tap on the row would.
		int row = Screens.rowOf(list, street);
		list.performItemClick(Screens.row(list, street), row, row);
		return Robolectric.buildActivity(OfficeInfoActivity.class, shadowOf(manager).getNextStartedActivity())
				.setup().get();
	}

	/** An office gets its area from the wheels; editing or deleting one leaves the other. */
	@Test
	public void officesAreAddedShownAndDeleted() {
		// The static office lists are emptied first, so entries from earlier tests do not show up
		// in this list.
		OfficeInfoClass.addNewOfficeList.clear();
		OfficeInfoClass.netLawList.clear();
		ActivityController<OfficeManagerActivity> controller = Robolectric.buildActivity(OfficeManagerActivity.class)
				.setup();
		OfficeManagerActivity manager = controller.get();
		manager.findViewById(R.id.btn_addOffice).performClick();
		AddofficeInfoActivity add = Robolectric.buildActivity(AddofficeInfoActivity.class,
				shadowOf(manager).getNextStartedActivity()).setup().get();
		// Saving an empty form is refused with a toast, and the screen stays open.
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("请输入详细地址!", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());

		// A bare Intent is enough here: the add screen needs no extras to add a new office.
		add = addOffice(new Intent(), 5, 2,
				"鼓楼区中山路2号");
		assertTrue(add.isFinishing());
		// Wheel positions 5 and 2 give the province "Jiangsu" in getCountry_EnName and the city
		// "无锡".
		assertEquals("Jiangsu", OfficeInfoClass.addNewOfficeList.get(0).getCountry_EnName());
		assertEquals("无锡", OfficeInfoClass.addNewOfficeList.get(0).getCity_cnName());
		controller.pause().resume();
		ListView list = (ListView) manager.findViewById(R.id.pullview);
		assertTrue(Screens.rowOf(list, "鼓楼区中山路2号") >= 0);

		OfficeInfoActivity info = openOffice(manager, list, "鼓楼区中山路2号");
		assertEquals("无锡", ((TextView) info.findViewById(R.id.tv_area)).getText().toString());
		// The info screen is finished before another add, so only the manager's intents are read
		// next.
		info.finish();

		manager.findViewById(R.id.btn_addOffice).performClick();
		addOffice(shadowOf(manager).getNextStartedActivity(), 3, 1, "福田区深南大道1号");
		controller.pause().resume();
		info = openOffice(manager, list, "福田区深南大道1号");
		// On the info screen, free_advice opens the add screen prefilled with this office for
		// editing.
		info.findViewById(R.id.free_advice).performClick();
		AddofficeInfoActivity edit = Robolectric.buildActivity(AddofficeInfoActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.et_address)).setText("福田区深南大道2号");
		edit.findViewById(R.id.btn_save).performClick();
		// After the edit, the changed street replaces the old one and the other office is still
		// listed.
		controller.pause().resume();
		assertTrue(Screens.rowOf(list, "鼓楼区中山路2号") >= 0);
		assertTrue(Screens.rowOf(list, "福田区深南大道2号") >= 0);

		info = openOffice(manager, list, "福田区深南大道2号");
		info.findViewById(R.id.btn_delete).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Deleting asks for confirmation in a dialog; btn_confirm carries it out and closes the
		// info screen.
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertTrue(info.isFinishing());
		// Only the office that was not deleted is left in the static list.
		assertEquals(1, OfficeInfoClass.addNewOfficeList.size());
		assertEquals("鼓楼区中山路2号", OfficeInfoClass.addNewOfficeList.get(0).getStreet());
	}

	/** 我的律师信息: deleting one of two offices added on the phone says nothing of a missing office. */
	@Test
	public void deletingOneOfTwoAddedOfficesShowsNoMissingToast() {
		Backend.signIn("bob", "bob12345");
		StaticString.isJoinLawyer = true;
		LaywerJoinActivity edit = Robolectric.buildActivity(LaywerJoinActivity.class,
				new Intent().putExtra("flag", "myInfo")).setup().get();
		assertTrue(Screens.waitForText(edit.findViewById(R.id.tv_lawyer_name), "李华"));
		edit.findViewById(R.id.rl_lawyer_office).performClick();
		ActivityController<OfficeManagerActivity> controller = Robolectric.buildActivity(OfficeManagerActivity.class,
				shadowOf(edit).getNextStartedActivity()).setup();
		OfficeManagerActivity manager = controller.get();
		manager.findViewById(R.id.btn_addOffice).performClick();
		addOffice(shadowOf(manager).getNextStartedActivity(), 5, 2, "鼓楼区中山路2号");
		manager.findViewById(R.id.btn_addOffice).performClick();
		addOffice(shadowOf(manager).getNextStartedActivity(), 3, 1, "福田区深南大道1号");
		controller.pause().resume();
		ListView list = (ListView) manager.findViewById(R.id.pullview);

		// The office deleted here is one of the two added on the phone, alongside the ones loaded
		// from the server.
		OfficeInfoActivity info = openOffice(manager, list, "鼓楼区中山路2号");
		info.findViewById(R.id.btn_delete).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(info.isFinishing());
		controller.pause().resume();
		// rowOf returns -1 once no row shows that street.
		assertEquals(-1, Screens.rowOf(list, "鼓楼区中山路2号"));
		assertEquals(1, OfficeInfoClass.addNewOfficeList.size());
		assertEquals("福田区深南大道1号", OfficeInfoClass.addNewOfficeList.get(0).getStreet());
		// showedToast checks every toast of the test, so the "当前信息不存在!" message must never have
		// appeared during the delete or the resume.
		assertTrue(!ShadowToast.showedToast("当前信息不存在!"));
	}
}

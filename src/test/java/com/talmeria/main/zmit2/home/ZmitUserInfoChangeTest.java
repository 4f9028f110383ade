/*
 * Tests the screen for editing one's own profile against a test server, with a signed-in user
 * whose server record is kept in the alice field so tests can check what was stored. open builds
 * the screen with a nickname extra and an empty icon extra. A nickname change goes through an
 * alert dialog. An avatar change goes through a popup whose rows start a gallery pick or a camera
 * capture, and the test feeds the pick's result back by hand. Native graphics mode is set so that
 * Bitmap creation and compression produce real image bytes.
 */
package com.talmeria.main.zmit2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeria.Backend;
import com.talmeria.UiWait;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.StandInServer;
import com.talmeria.server.State;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing my own profile, opened from my profile's right button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZmitUserInfoChangeTest {

	private StandInServer server;
	/**
	 * The server's record of the signed-in user; its fields change when the app's requests
	 * succeed.
	 */
	private State.User alice;

	@Before
	public void setUp() {
		server = Backend.start();
		Backend.signIn("alice", "alice123");
		alice = server.state.users.get("alice");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** As FriendsInfoActivity opens it for one's own profile. */
	private static ZmitUserInfoChange open() {
		Intent i = new Intent();
		// The nickName extra is what the nickname label starts with; changeTheNickname asserts
		// that it shows Alice.
		i.putExtra("nickName", "Alice");
		i.putExtra("userIcon", "");
		return Robolectric.buildActivity(ZmitUserInfoChange.class, i).setup().get();
	}

	@Test
	public void changeTheNickname() {
		final ZmitUserInfoChange a = open();
		final TextView nick = (TextView) a.findViewById(R.id.mit_id_userinfo_change_nick_text);
		assertEquals("Alice", nick.getText().toString());
		a.findViewById(R.id.mit_id_userinfo_change_nick).performClick();
		// The latest alert dialog is taken without waiting, so the nickname row's click must show
		// the dialog at once.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.zmit_id_change_nickname)).setText("小爱");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the label to change, then checks the server record, and checks that the
		// success toast was shown at some point.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return "小爱".equals(nick.getText().toString());
			}
		}, 10000));
		assertEquals("小爱", alice.nickname);
		assertTrue(ShadowToast.showedToast("昵称修改成功"));
	}

	@Test
	public void changeTheAvatarFromTheGallery() throws Exception {
		final ZmitUserInfoChange a = open();
		a.findViewById(R.id.mit_id_userinfo_change_icon).performClick();
		// The popup is found as the latest popup window on the application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.mit_id_change_icon_from_photo).performClick();
		// The gallery row must start an activity for a result with ACTION_PICK. The same intent is
		// passed to receiveResult later so that the result matches this request.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// A 640 by 480 red bitmap is written as a PNG into the cache directory; its file Uri is
		// returned below as the pick's data.
		File picture = new File(a.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// RESULT_OK with the file Uri as data plays the part of the gallery's answer.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// A non-empty headImage on the server record shows the upload arrived; the stored bytes
		// are then read back by that key.
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return alice.headImage.length() > 0;
			}
		}, 10000));
		byte[] stored = server.state.file(alice.headImage);
		assertEquals((byte) 0xFF, stored[0]);
		assertEquals((byte) 0xD8, stored[1]);
		assertTrue(UiWait.until(new UiWait.Condition() {
			public boolean holds() {
				return ShadowToast.showedToast("头像修改成功");
			}
		}, 5000));
		// The app's static avatar URL must be the base URL followed by the image path the server
		// stored.
		assertEquals(StaticString.BASE_URL + alice.headImage, StaticString.user_image_url);
	}

	@Test
	public void thePhotoRowOpensTheCamera() {
		ZmitUserInfoChange a = open();
		a.findViewById(R.id.mit_id_userinfo_change_icon).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Only the started intent's action is checked; no result is fed back.
		popup.getContentView().findViewById(R.id.mit_id_change_icon_take_photo).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
				shadowOf(a).getNextStartedActivityForResult().intent.getAction());
	}
}

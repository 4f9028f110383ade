/*
 * Checks each media message kind end to end between the app, as alice, and bob's phone: voice
 * notes recorded with press-and-hold, locations picked on a map, photos from the camera intent,
 * videos from VideoCaptureActivity, and received pictures and videos that download when tapped.
 * Robolectric's recorder, camera, microphone and player make no real media, so the tests write the
 * files themselves, feed paced silence and preview frames, and fix the length the player reports.
 * Time moves by idling the paused main looper, or by polling through host.until, which also hands
 * started services to MsgService.
 */
package com.talmeria.main.zmit2.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talmeria.UiWait;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.ChatHost;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.service.MsgManager;
import com.talmeria.main.zmit2.chat.view.RecordVoiceDialog;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

/** Voice notes, locations, pictures and videos between alice (the app) and bob (his phone). */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

	/** A short AMR-NB clip: the header and a few silent frames. */
	static final byte[] AMR = amr();

	private ChatHost host;

	@Before
	public void setUp() throws Exception {
		host = ChatHost.start();
		// The friendship is settled on the server before alice logs in, so the contacts she loads
		// list bob and a chat with him can be opened.
		host.friends("bob", "bob12345", "alice");
		assertTrue(host.login("alice", "alice123"));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * The clip is the 6-byte "#!AMR\n" header followed by 50 blocks of 32 bytes, giving 6 + 1600 =
	 * 1606 bytes.
	 */
	static byte[] amr() {
		byte[] header = "#!AMR\n".getBytes();
		byte[] clip = new byte[header.length + 50 * 32];
		System.arraycopy(header, 0, clip, 0, header.length);
		// i steps by 32 from the end of the header, setting bytes 6, 38, 70 and so on up to 1574,
		// the first byte of each block; the other bytes stay zero.
		for (int i = header.length; i < clip.length; i += 32) {
			clip[i] = 0x3c;
		}
		return clip;
	}

	static MotionEvent touch(int action) {
		// A touch at (1, 1) with both down time and event time 0; only the action differs between
		// calls.
		return MotionEvent.obtain(0, 0, action, 1, 1, 0);
	}

	/** The recorder's microphone gives silence at its own pace (8000 samples of 2 bytes a second). */
	static void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// 8000 two-byte samples a second is 16000 bytes a second, so size bytes take
					// size/16 ms; a 3200-byte read waits 200 ms before reporting the whole buffer
					// as filled.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					// An interrupted read reports no bytes, so recording threads that are told to
					// stop are not held up.
					return 0;
				}
				return size;
			}
		});
	}

	private boolean waitFor(UiWait.Condition condition) {
		// Every wait in this class polls through host.until for up to 10 s, so a service the app
		// starts mid-test still gets its start command.
		return host.until(condition, 10000);
	}

	@Test
	public void aVoiceNoteIsRecordedSentAndTheAnswerPlays() throws Exception {
		final ChatHost.Phone bob = host.phone("bob");
		final ChatActivity chat = ChatActivityTest.chatWith("bob");
		// Switches the input to voice mode, which makes the hold-to-speak button visible.
		chat.findViewById(R.id.voice).performClick();
		View speak = chat.findViewById(R.id.btn_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		// Pressing down opens a RecordVoiceDialog that owns the MediaRecorder; from here on it is
		// the latest dialog.
		speak.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		// the microphone: the recorder's shadow keeps no sound, so the test writes what it heard
		MediaRecorder recorder = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mRecorder");
		// The clip goes to the path the recorder was told to write to, so the note that is sent
		// carries exactly the AMR bytes, compared at the end.
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), AMR);
		// Advancing the main looper by 3 s runs the dialog's timer, so its display reads 00:03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:03", ((RecordVoiceDialog) ShadowDialog.getLatestDialog()).getRecdView().getText().toString());
		// Lifting the finger after three seconds sends the note; the short-clip test below shows
		// that releases under a second are refused.
		speak.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return bob.received.size() == 1;
			}
		}));
		Msg got = bob.received.get(0);
		assertEquals(2, got.getMsgType());
		// The length is in milliseconds and is at least 3000, because 3 s of looper time passed
		// between down and up.
		assertTrue(got.getMediaLength() >= 3000);
		// The file at the received message's audio path must hold exactly the clip written at the
		// recorder's path.
		assertArrayEquals(AMR, Files.readAllBytes(new File(got.getAudioPath()).toPath()));

		// bob answers with a note of 2000 ms, which the row shows as 2" below.
		bob.sendVoice("alice", AMR, 2000);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return ChatActivityTest.rows(chat) == 2;
			}
		}));
		ListView list = (ListView) chat.findViewById(R.id.chat_lv);
		// Header count + 1 is the second message row, bob's answer.
		final Msg answer = (Msg) list.getItemAtPosition(list.getHeaderViewsCount() + 1);
		assertEquals(2, answer.getMsgType());
		// the speaker: the player's shadow plays any clip for two seconds
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		View row = NoticeScreensTest.child(list, list.getHeaderViewsCount() + 1);
		assertEquals("2\"", ((TextView) row.findViewById(R.id.chat_voice_time)).getText().toString());
		// Tapping the voice view starts playback: the message's playing flag turns on, and then
		// off when the 2 s clip ends, which the two waits check in that order.
		row.findViewById(R.id.voice_view).performClick();
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return answer.getIsAudioPlaying();
			}
		}));
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return !answer.getIsAudioPlaying();
			}
		}));
	}

	@Test
	public void myLocationGoesOutAndAReceivedOneOpensOnAMap() throws Exception {
		final ChatHost.Phone bob = host.phone("bob");
		// the phone's position: Beijing, from the network provider
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9139);
		here.setLongitude(116.4109);
		LocationManager locations = (LocationManager) AppApplication.getApp().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(here);
		// Idling delivers the simulated fix to listeners before the chat screen opens.
		shadowOf(Looper.getMainLooper()).idle();

		final ChatActivity chat = ChatActivityTest.chatWith("bob");
		// Position 0 in the more panel is the location kind, which starts AMapActivity.
		choose(chat, 0);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(AMapActivity.class.getName(), pick.getComponent().getClassName());
		AMapActivity map = Robolectric.buildActivity(AMapActivity.class, pick).setup().get();
		// Send on the map screen finishes it with a result intent; receiveResult then hands that
		// result to the chat, since the test routes it by hand.
		map.findViewById(R.id.send).performClick();
		assertTrue(map.isFinishing());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return bob.received.size() == 1;
			}
		}));
		Msg got = bob.received.get(0);
		assertEquals(4, got.getMsgType());
		// The key joins latitude and longitude with +, as Phone.sendLocation also builds it; the
		// content is the coordinates formatted to five decimals.
		assertEquals("39.9139+116.4109", got.getKey());
		assertEquals("39.91390, 116.41090", got.getContent());

		// bob is in Toronto: outside China the plain location screen shows it
		bob.sendLocation("alice", "Toronto City Hall", 43.6534, -79.3841);
		final ListView list = (ListView) chat.findViewById(R.id.chat_lv);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return ChatActivityTest.rows(chat) == 2;
			}
		}));
		View row = NoticeScreensTest.child(list, list.getHeaderViewsCount() + 1);
		assertEquals("Toronto City Hall", ((TextView) row.findViewById(R.id.location)).getText().toString());
		// Tapping the map picture of a received location starts MapV3Activity for it.
		row.findViewById(R.id.location_pic).performClick();
		Intent scan = shadowOf(chat).getNextStartedActivity();
		assertEquals(MapV3Activity.class.getName(), scan.getComponent().getClassName());
		MapV3Activity shown = Robolectric.buildActivity(MapV3Activity.class, scan).setup().get();
		View screen = shown.getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		screen.findViewsWithText(found, "Toronto City Hall", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		// findViewsWithText appends without clearing, so the count grows to 2: one view with the
		// address and one with the coordinates at six decimals.
		screen.findViewsWithText(found, "43.653400, -79.384100", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(2, found.size());
		// Cleared so the next count checks only the send text, which this display-only screen must
		// not show.
		found.clear();
		screen.findViewsWithText(found, "发送", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(0, found.size());
	}

	/** Picks a kind of message in the chat's "more" panel, as a tap on it does. */
	static void choose(ChatActivity chat, int position) {
		// Opens the more panel first, since the type grid is found in the chat screen's views.
		chat.findViewById(R.id.add_other).performClick();
		GridView kinds = (GridView) chat.findViewById(R.id.msg_type_chooser);
		// The item view comes straight from the adapter, so the click does not wait for the grid
		// to lay out its children; position and id are both the position.
		kinds.performItemClick(kinds.getAdapter().getView(position, null, kinds), position, position);
	}

	/** A file the server serves, as any HTTP client fetches it. */
	static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] body = in.readAllBytes();
		in.close();
		return body;
	}

	/** The last message on the chat screen. */
	static Msg last(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_lv);
		// Header count + rows − 1 indexes the last message row; with one header and three rows, 1
		// + 3 − 1 = 3.
		return (Msg) list.getItemAtPosition(list.getHeaderViewsCount() + ChatActivityTest.rows(chat) - 1);
	}

	@Test
	public void aPhotoIsTakenUploadedAndReachesTheFriend() throws Exception {
		final ChatHost.Phone bob = host.phone("bob");
		ChatActivity chat = ChatActivityTest.chatWith("bob");
		// Position 2 is the picture kind, which starts the camera with ACTION_IMAGE_CAPTURE and an
		// output file.
		choose(chat, 2);
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app takes the photo into the file it was handed
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 640 × 480 solid-blue JPEG at quality 90 stands in for what the camera would capture.
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		FileOutputStream file = new FileOutputStream(out.getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
		file.close();
		// The result intent is null: the app reads the photo from the file it handed out, not from
		// extras.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

		// The picture's message shows on screen right away; the upload and delivery follow later.
		final Msg sent = last(chat);
		assertEquals(1, sent.getMsgType());
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				// Both must hold: bob has the message, and the app has marked its file upload OK.
				return bob.received.size() == 1 && sent.getFileStatus() == MsgManager.FileStatus.OK;
			}
		}));
		Msg got = bob.received.get(0);
		assertEquals(1, got.getMsgType());
		// The server's copy at the message's URL must equal the big picture the app kept on disk.
		assertArrayEquals(Files.readAllBytes(new File(sent.getPicBigPath()).toPath()), fetch(got.getUrl()));
		assertTrue(new File(got.getPicThumbPath()).length() > 0);
	}

	@Test
	public void aVideoIsRecordedCompressedAndSent() throws Exception {
		final ChatHost.Phone bob = host.phone("bob");
		ChatActivity chat = ChatActivityTest.chatWith("bob");
		// Position 3 is the video kind, which starts VideoCaptureActivity.
		choose(chat, 3);
		Intent capture = shadowOf(chat).getNextStartedActivity();
		assertEquals(VideoCaptureActivity.class.getName(), capture.getComponent().getClassName());
		// The capture screen also records sound, so the microphone's pacing is set up before the
		// screen is built.
		microphone();
		// the player's shadow: the packed file lasts two seconds
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		final VideoCaptureActivity recorder = Robolectric.buildActivity(VideoCaptureActivity.class, capture).setup().get();
		// The screen's camera is read by reflection so that preview frames can be fed to it.
		Camera camera = ReflectionHelpers.getField(recorder, "mCamera");
		recorder.findViewById(R.id.video_rcd_btn).performClick();
		// the camera: a preview frame now and then while the clock runs past a second
		Camera.Size size = camera.getParameters().getPreviewSize();
		// One preview buffer is width × height × 3/2 bytes; a 640 × 480 preview, for example,
		// gives 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Ten frames are fed up front, and the packed file must later be larger than ten of them.
		for (int i = 0; i < 10; i++) {
			shadowOf(camera).invokePreviewCallback(frame);
		}
		final TextView time = (TextView) recorder.findViewById(R.id.rcd_video_time);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				// The recording clock ends in 02 once two seconds have run, which is past the
				// one-second minimum.
				return time.getText().toString().endsWith("02");
			}
		}));
		// The second click stops recording; the send button shows only once processing is done.
		recorder.findViewById(R.id.video_rcd_btn).performClick();
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return recorder.findViewById(R.id.video_send).getVisibility() == View.VISIBLE;
			}
		}));
		recorder.findViewById(R.id.video_send).performClick();
		// The capture screen's result is handed to the chat by hand, as with the map.
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());

		final Msg sent = last(chat);
		assertEquals(3, sent.getMsgType());
		// Video length is in seconds: 2, matching the 2000 ms the player reports.
		assertEquals(2, sent.getMediaLength());
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return bob.received.size() == 1;
			}
		}));
		Msg got = bob.received.get(0);
		assertEquals(3, got.getMsgType());
		byte[] video = Files.readAllBytes(new File(sent.getVideoPath()).toPath());
		// The file must be larger than ten raw frames, and the server's copy must equal it byte
		// for byte.
		assertTrue(video.length > 10 * frame.length);
		assertArrayEquals(video, fetch(got.getUrl()));
	}

	static byte[] jpeg(int width, int height, int color) throws Exception {
		// A solid-colour JPEG at quality 90; each test picks its own size and colour so the
		// compared bytes come from that test alone.
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void aReceivedPictureOpensBigAndAReceivedVideoDownloadsAndPlays() throws Exception {
		ChatHost.Phone bob = host.phone("bob");
		final ChatActivity chat = ChatActivityTest.chatWith("bob");
		ListView list = (ListView) chat.findViewById(R.id.chat_lv);
		byte[] picture = jpeg(800, 600, Color.RED);
		// bob's upload goes through the file service, which passes the picture on to alice;
		// pictures carry length 0.
		bob.upload("alice", 1, picture, 0);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return ChatActivityTest.rows(chat) == 1;
			}
		}));
		View row = NoticeScreensTest.child(list, list.getHeaderViewsCount());
		// The thumbnail that arrived with the message is drawn in the row.
		assertTrue(((ImageView) row.findViewById(R.id.chat_picture)).getDrawable() != null);
		row.findViewById(R.id.pic_bg_area).performClick();
		Intent show = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageSwitcher.class.getName(), show.getComponent().getClassName());
		Robolectric.buildActivity(ImageSwitcher.class, show).setup();
		// The viewer's first bigpics entry is the local path of the big picture, which fills in as
		// it downloads.
		final File big = new File(show.getStringArrayExtra("bigpics")[0]);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return big.length() > 0;
			}
		}));
		assertArrayEquals(picture, Files.readAllBytes(big.toPath()));

		// A 64 KiB clip, all zeros except a leading 'V'.
		byte[] clip = new byte[64 * 1024];
		clip[0] = 'V';
		// A 5-second length, which the row shows as 00:05.
		bob.upload("alice", 3, clip, 5);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return ChatActivityTest.rows(chat) == 2;
			}
		}));
		row = NoticeScreensTest.child(list, list.getHeaderViewsCount() + 1);
		assertEquals("00:05", ((TextView) row.findViewById(R.id.video_length)).getText().toString());
		// Tapping first downloads the file, and the player starts only afterwards, so the next
		// started activity is polled for.
		row.findViewById(R.id.chat_bg_area).performClick();
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return shadowOf(chat).peekNextStartedActivity() != null;
			}
		}));
		Intent play = shadowOf(chat).getNextStartedActivity();
		assertEquals(BBVideoPlayer.class.getName(), play.getComponent().getClassName());
		String path = play.getStringExtra("filepath");
		assertArrayEquals(clip, Files.readAllBytes(new File(path).toPath()));
		BBVideoPlayer player = Robolectric.buildActivity(BBVideoPlayer.class, play).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.bbvideoview);
		assertEquals(path, shadowOf(video).getVideoPath());
	}

	@Test
	public void aClipUnderASecondOrSlidOffIsNotSent() throws Exception {
		ChatActivity chat = ChatActivityTest.chatWith("bob");
		chat.findViewById(R.id.voice).performClick();
		View speak = chat.findViewById(R.id.btn_speak);
		speak.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		MediaRecorder recorder = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mRecorder");
		File clip = new File(shadowOf(recorder).getOutputPath());
		Files.write(clip.toPath(), AMR);
		// 0.6 s is under one second, so the release shows 说话时间太短 and the clip file is deleted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		speak.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());
		assertFalse(clip.exists());

		speak.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		RecordVoiceDialog dialog = (RecordVoiceDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Moving to y = −200, above the button, switches the dialog to its cancel tip; releasing
		// there closes the dialog and sends nothing.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, -200, 0));
		ArrayList<View> tip = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(tip, "松开手指，取消发送", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, tip.size());
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, -200, 0));
		assertFalse(dialog.isShowing());
		// Neither attempt left a row on screen.
		assertEquals(0, ChatActivityTest.rows(chat));
	}

	@Test
	public void aPictureThatCannotBeUploadedWaitsAndIsSentAgainFromItsMenu() throws Exception {
		final ChatHost.Phone bob = host.phone("bob");
		ChatActivity chat = ChatActivityTest.chatWith("bob");
		// The real URL is kept so it can be restored before the resend.
		String fileService = StaticString.FILE_URL;
		// the file service can't be reached
		StaticString.FILE_URL = "http://127.0.0.1:1/file";
		choose(chat, 2);
		Intent camera = shadowOf(chat).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written directly to the output file the app handed out.
		Files.write(new File(out.getPath()).toPath(), jpeg(320, 240, Color.GREEN));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		final Msg sent = last(chat);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return sent.getSendStatus() == MsgManager.MsgStatus.MSG_STATUS_NOT_SEND;
			}
		}));
		// A failed upload shows 图片上传失败 and marks the message not sent.
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) chat.findViewById(R.id.chat_lv);
		View row = NoticeScreensTest.child(list, list.getHeaderViewsCount());
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_notsend_logo).getVisibility());

		// Restored before the menu is opened, so the resend reaches the real file service.
		StaticString.FILE_URL = fileService;
		row.findViewById(R.id.pic_bg_area).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The picture's menu has two items; index 1 is 重新发送, clicked next.
		assertEquals(2, menu.getListView().getCount());
		assertEquals("重新发送", menu.getListView().getItemAtPosition(1));
		shadowOf(menu).clickOnItem(1);
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return bob.received.size() == 1;
			}
		}));
		assertEquals(1, bob.received.get(0).getMsgType());
	}

	@Test
	public void aVideoTheServerLacksFailsAndCanBeFetchedLater() throws Exception {
		final ChatActivity chat = ChatActivityTest.chatWith("bob");
		// a video message whose file the server doesn't have (yet)
		JSONObject video = new JSONObject();
		// Type 3, from bob to alice, with length 4 and a u path for which the server has no file
		// yet.
		video.put("m", 3);
		video.put("f", "bob");
		video.put("t", "alice");
		video.put("mmid", "bob1");
		video.put("l", 4);
		video.put("u", "/files/later.mp4");
		// host.chat.notice delivers the message and its thumbnail straight to alice, with no phone
		// involved.
		host.chat.notice("alice", video, jpeg(160, 120, Color.GRAY));
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return ChatActivityTest.rows(chat) == 1;
			}
		}));
		ListView list = (ListView) chat.findViewById(R.id.chat_lv);
		final Msg msg = (Msg) list.getItemAtPosition(list.getHeaderViewsCount());
		// The tap tries to download the video.
		NoticeScreensTest.child(list, list.getHeaderViewsCount()).findViewById(R.id.chat_bg_area).performClick();
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return msg.getFileStatus() == MsgManager.FileStatus.FAILED;
			}
		}));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// A failed download leaves no file at the video path and starts no player.
		assertFalse(new File(msg.getVideoPath()).exists());
		assertNull(shadowOf(chat).getNextStartedActivity());

		// Once the file is at the message's path, the same tap downloads it and opens the player;
		// the 3 bytes land at the local path.
		host.server.state.putFileAt("/files/later.mp4", new byte[] { 1, 2, 3 });
		NoticeScreensTest.child(list, list.getHeaderViewsCount()).findViewById(R.id.chat_bg_area).performClick();
		assertTrue(waitFor(new UiWait.Condition() {
			public boolean holds() {
				return shadowOf(chat).peekNextStartedActivity() != null;
			}
		}));
		assertEquals(BBVideoPlayer.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, new File(msg.getVideoPath()).length());
	}

	@Test
	public void aTakeUnderASecondIsDroppedAndTheCameraComesBack() throws Exception {
		// The screen is built directly with a plain intent, since dropping a take needs no chat
		// screen.
		microphone();
		Intent capture = new Intent(AppApplication.getApp(), VideoCaptureActivity.class);
		VideoCaptureActivity recorder = Robolectric.buildActivity(VideoCaptureActivity.class, capture).setup().get();
		Camera first = ReflectionHelpers.getField(recorder, "mCamera");
		recorder.findViewById(R.id.video_rcd_btn).performClick();
		// Stopping right after starting gives a take under one second: it is dropped with 录制时间太短,
		// the first camera is released and a new one opened, and neither the compress panel nor
		// send shows.
		recorder.findViewById(R.id.video_rcd_btn).performClick();
		assertEquals("录制时间太短", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(first).isReleased());
		Camera again = ReflectionHelpers.getField(recorder, "mCamera");
		assertTrue(again != null && again != first);
		assertEquals(View.GONE, recorder.findViewById(R.id.llCompress).getVisibility());
		assertEquals(View.GONE, recorder.findViewById(R.id.video_send).getVisibility());
	}

	@Test
	public void backDuringATakeAsksBeforeTheScreenCloses() throws Exception {
		microphone();
		Intent capture = new Intent(AppApplication.getApp(), VideoCaptureActivity.class);
		VideoCaptureActivity recorder = Robolectric.buildActivity(VideoCaptureActivity.class, capture).setup().get();
		recorder.findViewById(R.id.video_rcd_btn).performClick();
		// Back, pressed and released while recording, opens a dialog instead of finishing the
		// screen.
		recorder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		recorder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(recorder.isFinishing());
		// A second click on the record button ends the take started above.
		recorder.findViewById(R.id.video_rcd_btn).performClick();
	}
}

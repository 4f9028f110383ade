/*
 * Holds the helpers row and child, which the other screen tests share, along with tests for friend
 * requests, a refresh with no network, and reply notices. row scans the stored conversation list
 * for an id, and child lays a ListView out at a fixed size so its children exist before one is
 * picked. A friend request from bob's session shows as row -2 and in New_friendActivity. Accepting
 * it makes them friends on the server and sends bob one type 30 message carrying Y. A reply notice
 * pushed straight through the host's chat lands as row -1 and fills TopicReply.
 */
package com.talmeria.main.zmit2.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.UiWait;
import com.talmeria.comm.PullListView;
import com.talmeria.main.zmit2.chat.ChatHost;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.server.FriendsArea;

/** Friend requests and reply notices: what the server publishes, as the screens show it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeScreensTest {

	private ChatHost host;

	@Before
	public void setUp() throws Exception {
		host = ChatHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Scans ChatUserListDao.query() in order and returns the first row whose user id equals id, or
	 * null when none does; the waits read null as not arrived yet.
	 */
	static User row(String id) {
		for (User user : ChatUserListDao.query()) {
			if (id.equals(user.getUser_id())) {
				return user;
			}
		}
		return null;
	}

	static View child(ListView list, int position) {
		// The list is measured and laid out at exactly 720 by 1280, so the adapter's views are
		// created as children before one is read.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		// Children are counted from the first visible position, so adapter position 3 with first
		// visible 1 gives child 2; a position that is not laid out gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void aFriendRequestArrivesAndIsAccepted() throws Exception {
		assertTrue(host.login("alice", "alice123"));
		final ChatHost.Phone bob = host.phone("bob");
		ChatHost.post(ChatHost.session("bob", "bob12345"),
				"{\"reqType\":\"08031\",\"friend_user_id\":\"alice\",\"app_reason\":\"我是bob\"}");
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return row("-2") != null;
			}
		}, 10000));
		assertEquals("30", row("-2").getLastMsgType());
		assertEquals("1", row("-2").getUnreadCount());

		final New_friendActivity screen = Robolectric.buildActivity(New_friendActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.plvMyFriend);
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				// The adapter counts header and footer views too, so only a count above both means
				// a request row has arrived.
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
						+ list.getFooterViewsCount();
			}
		}, 10000));
		View item = child(list, list.getHeaderViewsCount());
		assertEquals("bob", ((TextView) item.findViewById(R.id.tvFriendName)).getText().toString());
		assertEquals("请求加为好友", ((TextView) item.findViewById(R.id.tvFriendMsg)).getText().toString());
		assertEquals("同意", ((TextView) item.findViewById(R.id.btnMyUserHandle)).getText().toString());
		// The wait below needs both the friendship on the server and bob's phone receiving the
		// answer.
		item.findViewById(R.id.btnMyUserHandle).performClick();
		final FriendsArea friends = (FriendsArea) host.server.state.areas.get("friends");
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return friends.isFriend("alice", "bob") && bob.received.size() == 1;
			}
		}, 10000));
		// bob gets the answer as one message of type 30 with the content Y.
		assertEquals(30, bob.received.get(0).getMsgType());
		assertEquals("Y", bob.received.get(0).getPcontent());
	}

	@Test
	public void aPullDownRefreshWithoutNetworkEnds() throws Exception {
		assertTrue(host.login("alice", "alice123"));
		// the network is gone: nothing answers at the server's address
		StaticString.setHost("http://127.0.0.1:1");
		final New_friendActivity screen = Robolectric.buildActivity(New_friendActivity.class).setup().get();
		final PullListView list = (PullListView) screen.findViewById(R.id.plvMyFriend);
		// loading() followed by onRefresh() puts the list into a refresh; the test passes once the
		// header's tip text returns to the text checked below after the failed load.
		list.loading();
		screen.onRefresh();
		// Child 0 is the pull list's header, which holds the tip text view.
		final TextView tips = (TextView) child(list, 0).findViewById(R.id.head_tipsTextView);
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return "下拉刷新".equals(tips.getText().toString());
			}
		}, 10000));
	}

	@Test
	public void aReplyNoticeIsListedAndOpensTheThread() throws Exception {
		assertTrue(host.login("alice", "alice123"));
		JSONObject notice = new JSONObject();
		notice.put("m", 32);
		notice.put("m_ex", "article_reply");
		notice.put("r", 1234);
		notice.put("n", "Toronto");
		notice.put("x", "同意楼主");
		// d is the current time in whole seconds, not milliseconds.
		notice.put("d", System.currentTimeMillis() / 1000);
		notice.put("h", "多伦多租房");
		notice.put("b", 7);
		notice.put("f", "bob");
		notice.put("t", "alice");
		// The notice is pushed into alice's chat channel directly, with no client request; the
		// null third argument is passed as it stands.
		host.chat.notice("alice", notice, null);
		assertTrue(host.until(new UiWait.Condition() {
			public boolean holds() {
				return row("-1") != null;
			}
		}, 10000));
		TopicReply screen = Robolectric.buildActivity(TopicReply.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.plvMyFriend);
		// There is one row, for the single reply notice.
		assertEquals(1, list.getAdapter().getCount());
	}
}

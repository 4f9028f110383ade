package com.talmeria.server;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talmeria.Backend;
import com.talmeria.model.LogicProxy;

/** The user centre area's rules, through the requests the app sends (LogicProxy). */
@RunWith(RobolectricTestRunner.class)
public class UserCentreAreaTest {

	private StandInServer server;
	private final LogicProxy lc = new LogicProxy();

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static JSONObject row(JSONObject answer) throws Exception {
		return new JSONArray(answer.getString("data")).getJSONObject(0);
	}

	@Test
	public void theCountsFollowWhatTheUserDoes() throws Throwable {
		Backend.signIn("alice", "alice123");
		JSONObject before = row(lc.refreshJiaYeData("100014", "alice"));
		assertEquals("alice", before.getString("UTMPUSERID"));
		assertEquals("1", before.getString("mailNum"));
		assertEquals("1", before.getString("favNum"));
		int articles = Integer.parseInt(before.getString("articleNum"));

		lc.favorite("7", "21", "", "足球", "足球");
		lc.sendBlackList("alice", "bob");
		lc.requestEmail("0907", "r", server.state.mails.get(0).getInt("mailId"));
		JSONObject after = row(lc.refreshJiaYeData("100014", "alice"));
		assertEquals("2", after.getString("favNum"));
		assertEquals("1", after.getString("blackNum"));
		assertEquals("0", after.getString("mailNum"));
		assertEquals(String.valueOf(articles), after.getString("articleNum"));
	}

	@Test
	public void myArticlesAreOnlyMineAndPaged() throws Throwable {
		Backend.signIn("bob", "bob12345");
		JSONObject all = lc.requestJiayeComm("0801", 0, 50, 1);
		JSONArray rows = new JSONArray(all.getString("data"));
		assertEquals(rows.length(), all.getInt("countRow"));
		for (int i = 0; i < rows.length(); i++) {
			ForumArea.Post post = ((ForumArea) server.state.areas.get("forum")).post(
					rows.getJSONObject(i).getInt("articleId"));
			assertEquals("bob", post.author);
		}
		JSONObject second = lc.requestJiayeComm("0801", 1, 1, 1);
		assertEquals(rows.getJSONObject(1).getInt("articleId"),
				new JSONArray(second.getString("data")).getJSONObject(0).getInt("articleId"));
		// the club posts are the club area's posts of the user
		JSONArray club = new JSONArray(lc.requestJiayeComm("100013", 0, 50, 1).getString("data"));
		assertEquals(((ClubArea) server.state.areas.get("club")).threadsBy("bob").size(),
				club.length());
		assertEquals("photo", club.getJSONObject(0).getString("boardName"));
	}

	@Test
	public void aGuestIsToldToLogIn() throws Throwable {
		assertEquals("100", lc.refreshJiaYeData("100014", "alice").getString("result"));
		assertEquals("100", lc.requestJiayeComm("0901", 0, 10, 1).getString("result"));
		assertEquals("100", lc.requestEmailList("0902", "receive", 1, null).getString("result"));
	}

	@Test
	public void aMailToOneselfHasTwoCopies() throws Throwable {
		Backend.signIn("alice", "alice123");
		lc.sendEmailToFriend("alice", "alice", "备忘", "提醒自己");
		UserCentreArea centre = (UserCentreArea) server.state.areas.get("usercentre");
		assertEquals("提醒自己", centre.box("alice", UserCentreArea.INBOX).get(0).mail.getString(
				"title"));
		UserCentreArea.Copy sent = centre.box("alice", UserCentreArea.SENT).get(0);
		// deleting the sent copy leaves the received one
		assertEquals("1", lc.deleteEmail("s", "M." + sent.id() + ".A").getString("result"));
		assertEquals(2, centre.box("alice", UserCentreArea.INBOX).size());
		assertEquals(1, centre.box("alice", UserCentreArea.TRASH).size());
		// the list pages hold 20 and count the whole box
		JSONObject inbox = lc.requestEmailList("0902", "receive", 1, null);
		assertEquals(2, inbox.getJSONObject("pageinfo").getInt("totalrecord"));
		assertEquals("M." + centre.box("alice", UserCentreArea.INBOX).get(0).id() + ".A",
				inbox.getJSONArray("data").getJSONObject(0).getString("value"));
	}

	@Test
	public void aMailThatIsGoneCannotBeReadOrDeleted() throws Throwable {
		Backend.signIn("alice", "alice123");
		int id = server.state.mails.get(0).getInt("mailId");
		assertEquals("1", lc.deleteEmail("r", "M." + id + ".A").getString("result"));
		assertEquals("1", lc.deleteEmail("d", "M." + id + ".A").getString("result"));
		assertEquals("6", lc.requestEmail("0907", "d", id).getString("result"));
		assertEquals("0", lc.deleteEmail("d", "M." + id + ".A").getString("result"));
		// the sender deleting her copy leaves the recipient's
		int sent = server.state.mails.get(1).getInt("mailId");
		assertEquals("1", lc.deleteEmail("s", "M." + sent + ".A").getString("result"));
		Backend.signIn("bob", "bob12345");
		assertEquals(1, lc.requestEmail("0907", "r", sent).getInt("result"));
	}

	@Test
	public void theOldHomesListsComeFromTheOtherAreas() throws Throwable {
		Backend.signIn("alice", "alice123");
		lc.favorite("7", "21", "", "足球", "足球");
		JSONObject boards = lc.requestJiayeComm("0802", 0, 10, 1);
		assertEquals("Football", new JSONArray(boards.getString("data")).getJSONObject(0)
				.getString("EnglishName"));
		JSONObject clubs = lc.requestJiayeComm("11131", 0, 10, 1);
		JSONObject hiking = new JSONArray(clubs.getString("data")).getJSONObject(0);
		assertEquals("hiking", hiking.getString("clubName"));
		assertEquals(4, hiking.getInt("memberType"));
		assertEquals("Y", hiking.getString("isMaster"));
	}
}

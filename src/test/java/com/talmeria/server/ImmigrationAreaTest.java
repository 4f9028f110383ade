package com.talmeria.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talmeria.Backend;
import com.talmeria.main.zmit2.bean.OfficeBean;
import com.talmeria.main.zmit2.bean.OfficeInfoClass;
import com.talmeria.main.zmit2.yimin.LawBean;
import com.talmeria.model.LogicProxy;

/** The immigration area's rules, through the requests the app sends (LogicProxy). */
@RunWith(RobolectricTestRunner.class)
public class ImmigrationAreaTest {

	private StandInServer server;
	private final LogicProxy lc = new LogicProxy();

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
		OfficeInfoClass.addNewOfficeList.clear();
		OfficeInfoClass.delLawbeanList.clear();
		OfficeInfoClass.modifyBeanList.clear();
	}

	/** A lawyer's change adds, changes and deletes offices; only one's own record may change. */
	@Test
	public void profileChangeEditsOffices() throws Throwable {
		Backend.signIn("bob", "bob12345");
		OfficeBean gone = new OfficeBean();
		gone.setOfficeId(11);
		OfficeInfoClass.delLawbeanList.add(gone);
		OfficeBean moved = new OfficeBean();
		moved.setOfficeId(12);
		moved.setStreet("静安区南京西路1号");
		moved.setTelephone("021-1");
		moved.setFax("021-2");
		moved.setEmail("new@example.com");
		OfficeInfoClass.modifyBeanList.add(moved);
		OfficeBean added = new OfficeBean();
		added.setCountry_cnName("广东");
		added.setCountry_EnName("Guangdong");
		added.setCity_cnName("广州");
		added.setCity_EnName("Guangzhou");
		added.setStreet("越秀区中山五路5号");
		OfficeInfoClass.addNewOfficeList.add(added);
		LawBean me = new LawBean();
		me.setLawName("李华");
		me.setOffice("华信律师事务所");
		me.setLawIconUrl("");
		assertEquals(1, lc.requestToJoinModifyLawyer("0223", me, 1, "photo").getInt("result"));

		JSONArray tabs = lc.requestLawyerInfo(1).getJSONObject("data").getJSONArray("tabs");
		assertEquals(2, tabs.length());
		assertEquals("静安区南京西路1号", tabs.getJSONObject(0).getString("street"));
		assertEquals("越秀区中山五路5号", tabs.getJSONObject(1).getString("street"));
		assertTrue(lc.requestLaweryList("Guangzhou").toString().contains("华信律师事务所"));
		assertFalse(lc.requestLaweryList("Beijing").toString().contains("华信律师事务所"));

		JSONObject other = lc.requestToJoinModifyLawyer("0223", me, 2, "photo");
		assertEquals("您还不是我们的注册律师", other.getString("exception_desc"));
	}

	/** Mail needs a sign-in and a recipient that exists (an account or a lawyer). */
	@Test
	public void mailNeedsSignInAndAKnownRecipient() throws Throwable {
		assertEquals("100", lc.sendEmailToFriend("x", "bob", "正文", "标题").getString("result"));
		Backend.signIn("alice", "alice123");
		JSONObject nobody = lc.sendEmailToFriend("alice", "nobody", "正文", "标题");
		assertEquals("收信人nobody不存在", nobody.getString("exception_desc"));
		assertEquals("1", lc.sendEmailToFriend("alice", "wangming", "正文", "标题").getString("result"));
		assertEquals("wangming", server.state.mails.get(server.state.mails.size() - 1).getString("to"));
	}

	/** Lawyer favourites are kept here; other kinds go on to the area before this one. */
	@Test
	public void favouritesOfOtherKindsPassOn() throws Throwable {
		assertEquals("100", lc.favLawyer(1, "15").getString("result"));
		Backend.signIn("alice", "alice123");
		JSONObject first = lc.favLawyer(2, "15");
		assertEquals("1", first.getString("result"));
		JSONObject again = lc.favLawyer(2, "15");
		assertEquals("14", again.getString("result"));
		assertEquals(first.getString("favId"), again.getString("favId"));
		assertEquals("律师不存在", lc.favLawyer(99, "15").getString("exception_desc"));
		assertEquals(1, lc.delFavLawyer(first.getString("favId")).getInt("result"));
		assertEquals("收藏不存在", lc.delFavLawyer(first.getString("favId")).getString("exception_desc"));

		JSONObject board = lc.favorite("11", "182", "", "移民", "");
		assertFalse(board.toString(), "律师不存在".equals(board.optString("exception_desc")));
	}

	/** Board codes answer for the immigration boards and leave the forum's boards to the forum. */
	@Test
	public void boardCodesAnswerOnlyForImmigrationBoards() throws Throwable {
		JSONObject page = lc.requestArticleListByBoard(8502, 1, 50, 1);
		assertEquals(1, page.getInt("articleCount"));
		assertEquals(0, lc.requestArticleListByBoard(8502, 51, 50, 1).getJSONArray("data").length());
		JSONObject forum = lc.requestArticleListByBoard(182, 1, 20, 1);
		assertTrue(forum.toString(), forum.toString().contains("移民申请经验分享"));
		JSONObject news = lc.requestGroupArticle(8601, 6001, 1, 20, 3);
		assertEquals("1", news.getJSONObject("oArticle").getString("replyNum"));
		assertEquals("多个领区的旅游签证面签预约等待时间已缩短至两周以内。",
				news.getJSONArray("data").getJSONObject(0).getString("content"));
	}
}

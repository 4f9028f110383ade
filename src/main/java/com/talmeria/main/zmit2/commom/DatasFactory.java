/*
 * Turns JSON replies from a LogicProxy into bean lists and Bundles for the forum, club, news,
 * favourites, search and lawyer screens. Each public method makes one request through the shared
 * proxy (loadBBSpicks makes one per section) and wraps the "data" field, which most methods read
 * as a string, in a JSONArray or JSONObject. It then copies fields onto new bean objects in
 * response order. Each method catches WSError and JSON errors itself, so callers get an empty or
 * partly filled list, an empty Bundle, an empty string or null instead of an exception. The single
 * instance comes from getInstance, and every method on it shares one LogicProxy.
 */
package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BbsBean;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.main.zmit2.bean.JinghuaBean;
import com.talmeria.main.zmit2.bean.LawBean;
import com.talmeria.main.zmit2.bean.NewsBean;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.bean.User;
import com.talmeria.main.zmit2.manager.MyFriend;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.RecommendedApp;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state besides the proxy, so each result depends only on the arguments and on what the
 * proxy returns for them.
 */
public class DatasFactory {

	// DatasFactory 单例
	private static DatasFactory datasFactory = null;
	/**
	 * Log tag used by the failure log in loadPostContent; the other methods log under literal tags
	 * or print stack traces.
	 */
	private final static String tag = "DatasFactory";
	// 接口获取类
	private LogicProxy lc = new LogicProxy();

	// 本类工厂方法
	public static DatasFactory getInstance() {
		// The first call builds the instance and later calls return that same object, so all
		// callers share its LogicProxy.
		if (datasFactory == null) {
			datasFactory = new DatasFactory();
		}
		return datasFactory;
	}

	/**
	 * 获得热点版面的信息列表
	 * 
	 * @param reqType
	 * @return List
	 */
	public List<BoardBean> loadHotBoards(String reqType) {

		// Requests reqType through requestComm and maps each element of the "data" array to a
		// BoardBean. getString and getInt throw JSONException when a key is missing or cannot be
		// converted, which ends the loop. The catch keeps the beans already added, so if the third
		// element is bad the list holds two. Each element needs a non-empty boardBM array, because
		// its first entry becomes the moderator.
		List<BoardBean> boardBeans = new ArrayList<BoardBean>();

		try {
			JSONObject result = lc.requestComm(reqType);

			JSONArray jsonArray = new JSONArray(result.getString("data"));

			for (int i = 0; i < jsonArray.length(); i++) {
				BoardBean boardBean = new BoardBean();
				// Each element is cast to JSONObject; an element that is not an object throws
				// ClassCastException, which neither catch below handles.
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				String BoardsName = jsonObject.getString("BoardsName");
				String BoardsEngName = jsonObject.getString("BoardsEngName");
				String boardImgUrl = jsonObject.getString("boardImgUrl");
				int currentOnline = jsonObject.getInt("currentOnline");
				int boardtotalarticle = jsonObject.getInt("boardtotalarticle");
				int boardID = jsonObject.getInt("boardID");
				String fav = jsonObject.getString("fav");
				String fav_id = jsonObject.getString("fav_id");
				// boardBM is fetched as a string and parsed again as a JSON array of moderator
				// names, and each entry is cast to String.
				JSONArray boardBMList = new JSONArray(jsonObject
						.getString("boardBM"));

				List<String> boardBMs = new ArrayList<String>();
				for (int j = 0; j < boardBMList.length(); j++) {
					String boardBM = (String) boardBMList.get(j);
					boardBMs.add(boardBM);
				}
				boardBean.setBoardNameCh(BoardsName);// 二级板块的中文名
				boardBean.setBoardNameEn(BoardsEngName);// 英文名
				boardBean.setOnLineNum(currentOnline);// 在线人数
				boardBean.setThemeNum(boardtotalarticle);// 主题数
				// Only the first name is kept as the single moderator; the full list is stored on
				// the next line by setBoardBMs.
				boardBean.setModerators(boardBMs.get(0));// 版主
				boardBean.setBoardBMs(boardBMs);
				boardBean.setBoardImgUrl(boardImgUrl);
				boardBean.setBoardID(boardID);
				boardBean.setFav_id(fav_id);

				// Only the exact string "1" marks the board as a favourite; "0", "" or any other
				// value leave it false, and fav_id is stored either way.
				if (fav.equals("1")) {
					boardBean.setFav(true);
				} else {
					boardBean.setFav(false);
				}

				boardBeans.add(boardBean);
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return boardBeans;
	}

	public List<ClubBean> loadHotClubs(String reqType) {
		// Uses the same request and failure pattern as loadHotBoards, mapping each entry to a
		// ClubBean. The member count is read from club_member, and club_joinway is stored as a
		// number without being interpreted here.
		List<ClubBean> clubBeans = new ArrayList<ClubBean>();
		try {
			JSONObject result = lc.requestComm(reqType);
			JSONArray jsonArray = new JSONArray(result.getString("data"));

			for (int i = 0; i < jsonArray.length(); i++) {
				ClubBean clubBean = new ClubBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				String club_cname = jsonObject.getString("club_cname");
				String club_name = jsonObject.getString("club_name");
				int club_articleNum = jsonObject.getInt("club_articleNum");
				String club_img = jsonObject.getString("club_img");
				String club_description = jsonObject
						.getString("club_description");
				int club_totalmember = jsonObject.getInt("club_member");
				int club_joinway = jsonObject.getInt("club_joinway");

				JSONArray clubBMlist = new JSONArray(jsonObject
						.getString("club_BMlist"));

				List<String> clubBMs = new ArrayList<String>();
				for (int j = 0; j < clubBMlist.length(); j++) {
					String clubBM = (String) clubBMlist.get(j);
					clubBMs.add(clubBM);

				}
				clubBean.setClubBMs(clubBMs);
				clubBean.setClubImg(club_img);
				clubBean.setClubIntro(club_description);
				// Needs club_BMlist to have at least one entry, because its first name becomes the
				// moderator shown for the club.
				clubBean.setClubModerators(clubBMs.get(0));// 俱乐部版主
				clubBean.setClubNameCh(club_cname);
				clubBean.setClubNameEn(club_name);
				clubBean.setClubPostNum(club_articleNum);
				clubBean.setClubMemberNum(club_totalmember);
				clubBean.setClubJoinway(club_joinway);

				clubBeans.add(clubBean);
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clubBeans;

	}

	public List<ArticleBean> loadHotArticles(String reqType) {
		// Maps each hot-article entry to an ArticleBean. Read and reply counts stay strings, and
		// both id fields are filled from groupID, so articleId and groupId are equal for every
		// bean built here.
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();

		try {
			JSONObject result = lc.requestComm(reqType);
			JSONArray jsonArray = new JSONArray(result.getString("data"));

			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				String title = jsonObject.getString("title");
				String readNum = jsonObject.getString("readNum");
				String replyNum = jsonObject.getString("replyNum");
				String BoardsName = jsonObject.getString("BoardsName");// 所在版面
				int imgNum = jsonObject.getInt("imgNum");
				String author = jsonObject.getString("author");
				String groupID = jsonObject.getString("groupID");
				// 接口返回的是groupID 所以调GroupID
				String articleID = jsonObject.getString("groupID");
				String boardID = jsonObject.getString("boardID");
				// imgList arrives as a string holding a JSON array of picture addresses and is
				// parsed again. imgNum is taken from the response as sent and is not counted from
				// this list.
				JSONArray imgList = new JSONArray(jsonObject.getString("imgList"));

				List<String> picList = new ArrayList<String>();
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}

				articleBean.setBoardName(BoardsName);
				articleBean.setPicNum(imgNum);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				// The combined display text puts replies first: replyNum "12" and readNum "340"
				// give "12/340". The two counts are also stored separately below.
				articleBean.setReplyAndReading(replyNum + "/" + readNum);
				articleBean.setPicList(picList);// 图片
				articleBean.setArticleId(articleID);
				articleBean.setGroupId(groupID);
				articleBean.setBoardId(boardID);
				articleBean.setReadingNum(readNum);
				articleBean.setReplyNum(replyNum);

				articleBeans.add(articleBean);
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	/**
	 * 获得置顶文章
	 * 
	 * @param reqType
	 *            ,page
	 * @return List
	 */

	public List<ArticleBean> loadStickArticles(String reqType, int page) {
		// Fetches one page of pinned articles through requestStickArticles. Unlike
		// loadHotArticles, it reads a separate articleID and also the English board name.
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();

		try {
			JSONObject result = lc.requestStickArticles(reqType, page);
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			// Logs element 0 before the loop. On an empty array get(0) throws JSONException, which
			// is caught, so an empty page returns an empty list without entering the loop.
			Log.e("loadStickArticles", "data--0-->" + jsonArray.get(0).toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				String title = jsonObject.getString("title");
				String readNum = jsonObject.getString("readNum");
				String replyNum = jsonObject.getString("replyNum");
				String BoardsName = jsonObject.getString("BoardsName");// 所在版面
				String boardsNameEn = jsonObject.getString("BoardsEngName");
				int imgNum = jsonObject.getInt("imgNum");
				String author = jsonObject.getString("author");
				String groupID = jsonObject.getString("groupID");
				String articleID = jsonObject.getString("articleID");
				String boardID = jsonObject.getString("boardID");
				JSONArray imgList = new JSONArray(jsonObject.getString("imgList"));

				List<String> picList = new ArrayList<String>();
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}

				articleBean.setBoardName(BoardsName);
				articleBean.setPicNum(imgNum);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setReplyAndReading(replyNum + "/" + readNum);
				articleBean.setPicList(picList);// 图片
				articleBean.setArticleId(articleID);
				articleBean.setGroupId(groupID);
				articleBean.setBoardId(boardID);
				
				articleBean.setReadingNum(readNum);
				articleBean.setReplyNum(replyNum);
				articleBean.setBoardNameEn(boardsNameEn);
				articleBeans.add(articleBean);
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	/**
	 * 新闻中心
	 * 
	 * @param reqType
	 * @param page
	 * @return list<ArticleBean>
	 */
	public List<ArticleBean> loadNews(String reqType, int page) {
		// Maps one page of news-centre entries. The counts come from read_num and total_reply
		// instead of readNum and replyNum, and source and postTime are copied as well.
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();

		try {
			JSONObject result = lc.requestNews(reqType, page);
			JSONArray jsonArray = new JSONArray(result.getString("data"));

			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				String title = jsonObject.getString("title");
				String readNum = jsonObject.getString("read_num");
				String replyNum = jsonObject.getString("total_reply");
				String BoardsName = jsonObject.getString("BoardsName");// 所在版面
				String boardsNameEn = jsonObject.getString("BoardsEngName");
				int imgNum = jsonObject.getInt("imgNum");
				String author = jsonObject.getString("author");
				String groupID = jsonObject.getString("groupID");
				String articleID = jsonObject.getString("articleID");
				String boardID = jsonObject.getString("boardID");
				String source = jsonObject.getString("source");
				String posttime = jsonObject.getString("postTime");
				JSONArray imgList = new JSONArray(jsonObject.getString("imgList"));

				List<String> picList = new ArrayList<String>();
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}
				articleBean.setBoardName(BoardsName);
				articleBean.setBoardNameEn(boardsNameEn);
				articleBean.setPicNum(imgNum);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setReplyAndReading(replyNum + "/" + readNum);
				articleBean.setReadingNum(readNum);
				articleBean.setReplyNum(replyNum);
				articleBean.setPicList(picList);// 图片
				articleBean.setArticleId(articleID);
				articleBean.setGroupId(groupID);
				articleBean.setBoardId(boardID);
				articleBean.setSource(source);
				articleBean.setPostTime(posttime);

				articleBeans.add(articleBean);
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	/**
	 * 美腿/养眼收藏夹
	 * 
	 * @param reqType
	 *            ,page
	 * @return list<articlebean>
	 */
	public List<ArticleBean> loadBeautyfav(String reqType, int page) {
		// Reads one page of the current user's favourites of type "11", using the name held in
		// StaticString.appData. Every field is read with optString or optInt, so a missing key
		// gives "" or 0 and does not end the loop. Only a failed request or a missing or malformed
		// imgList can stop it early.
		Log.e("beautyFav", "进来了1");
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();

		try {
			// Pages hold 50 entries and offsets start at zero: page 1 sends start "0" and page 3
			// sends "100", both with count "50"; page 0 would send "-50".
			JSONObject result = lc.getConllectionData(reqType,
					StaticString.appData.getUserName(), "11", ""
							+ (page - 1) * 50, "50");
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			Log.e("beautyFav", "数据" + result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				String notes = jsonObject.optString("notes");// 每图描述

				String title = jsonObject.optString("title");// 标题
				String readNum = jsonObject.optString("read_num");// 阅读数
				String replyNum = jsonObject.optString("total_reply");// 回复数
				String BoardsName = jsonObject.optString("boardName");// 所在版面
				String favId = jsonObject.optString("favId");

				// The image count goes to setPicNums, which is a different setter from the
				// setPicNum used by the other loaders.
				int imgNum = jsonObject.optInt("imgNum");// 图片数量
				String author = jsonObject.optString("author");// 作者
				String groupID = jsonObject.optString("groupid");

				String articleID = jsonObject.optString("articleId");
				String boardID = jsonObject.optString("boardId");

				String source = jsonObject.optString("source");// 帖子来源
				jsonObject.optInt("type");

				String posttime = jsonObject.optString("postTime");// 发帖时间
				JSONArray imgList = new JSONArray(jsonObject.optString(
						"imgList"));

				List<String> picList = new ArrayList<String>();
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}
				articleBean.setFavId(favId);
				articleBean.setPicNums(imgNum);
				articleBean.setNotes(notes);
				articleBean.setBoardName(BoardsName);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				// setReadingNum is not called in this loader, so read_num reaches the bean only
				// through the combined reply/read text.
				articleBean.setReplyNum(replyNum);
				articleBean.setReplyAndReading(replyNum + "/" + readNum);
				articleBean.setPicList(picList);// 图片
				articleBean.setArticleId(articleID);
				articleBean.setGroupId(groupID);
				articleBean.setBoardId(boardID);

				articleBean.setSource(source);
				articleBean.setPostTime(posttime);

				articleBeans.add(articleBean);
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	/**
	 * 功能：获得论坛精彩帖子
	 * 
	 * @param reqType
	 *            返回的列表中含有 article文章
	 * @return
	 */

	public List<BbsBean> loadBBSpicks(String reqType) {
		// Builds one BbsBean per named section, each holding that section's hot articles from
		// requestSectionHotArticles. The request and the parsing sit inside the loop, so a failing
		// section is caught on its own. Its BbsBean is still added with whatever articles parsed
		// before the failure, and the next section is tried.
		List<BbsBean> bbsBeans = new ArrayList<BbsBean>();

		// Holds twelve section titles. The first eleven map to section numbers 1 to 11 and the
		// last to 13, as the jump below shows.
		String[] bbsNames = { "新闻中心", "海外生活", "华人世界", "体育健身", "娱乐休闲", "情感杂想",
				"文学艺术", "校友联谊", "乡里乡情", "电脑网络", "学术学科", "本站系统" };

		for (int k = 0; k < bbsNames.length; k++) {
			BbsBean bbsBean = new BbsBean();
			bbsBean.setBbsTitle(bbsNames[k]);
			// At the last title (k = 11) the index becomes 12, so the request asks for section 13
			// and not 12. The following k++ makes k 13, which ends the loop because the array
			// holds only twelve names.
			if (k == 11) {
				k = 12;
			}
			List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();

			try {
				// Section numbers start at one: k = 0 requests section 1.
				JSONObject result = lc.requestSectionHotArticles(reqType,
						(k + 1));
				JSONArray jsonArray = new JSONArray(result.getString("data"));

				for (int i = 0; i < jsonArray.length(); i++) {
					ArticleBean articleBean = new ArticleBean();
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);

					String title = jsonObject.getString("title");
					String readNum = jsonObject.getString("readNum");
					String replyNum = jsonObject.getString("replyNum");
					String BoardsName = jsonObject.getString("BoardsName");// 所在版面
					int imgNum = jsonObject.getInt("imgNum");
					String author = jsonObject.getString("author");
					JSONArray imgList = new JSONArray(jsonObject
							.getString("imgList"));
					String articleID = jsonObject.getString("articleID");
					// boardID arrives as a number here and is stored as its string form, matching
					// the string ids the other loaders set.
					int boardID = jsonObject.getInt("boardID");
					String groupID = jsonObject.getString("groupID");

					List<String> picList = new ArrayList<String>();
					for (int j = 0; j < imgList.length(); j++) {
						String pic = (String) imgList.get(j);
						picList.add(pic);
					}

					articleBean.setBoardName(BoardsName);
					articleBean.setPicNum(imgNum);
					articleBean.setTitle(title);
					articleBean.setWriter(author);
					articleBean.setReplyAndReading(replyNum + "/" + readNum);
					articleBean.setPicList(picList);// 图片
					articleBean.setArticleId(articleID);
					articleBean.setBoardId(String.valueOf(boardID));
					articleBean.setGroupId(groupID);
					articleBean.setReadingNum(readNum);
					articleBean.setReplyNum(replyNum);

					articleBeans.add(articleBean);
				}

			} catch (WSError e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bbsBean.setArticles(articleBeans);
			bbsBeans.add(bbsBean);
		}
		return bbsBeans;
	}

	public List<ArticleBean> loadViewPagerPics(int boardId) {

		// Loads the slideshow items for a board with the fixed request type "100011". The board's
		// Chinese name is read once from the top level of the response and copied onto every bean.
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();

		try {
			JSONObject result = lc.requestViewPagerPics("100011", boardId);
			String BoardsName = result.getString("boardCnName");
			// An empty data string skips parsing and returns the empty list. A missing data or
			// boardCnName key makes getString throw JSONException, which is caught the same way.
			if (result.getString("data") != null
					&& result.getString("data").toString().length() > 0) {

				JSONArray jsonArray = new JSONArray(result.getString("data"));

				for (int i = 0; i < jsonArray.length(); i++) {
					ArticleBean articleBean = new ArticleBean();
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);

					String title = jsonObject.getString("title");
					String readNum = jsonObject.getString("read_num");
					String replyNum = jsonObject.getString("reply_num");
					String groupid = jsonObject.getString("groupid");
					String board_id = jsonObject.getString("board_id");
					String articleid = jsonObject.getString("articleid");
					String author = jsonObject.getString("owner");
					String imgUrl = jsonObject.getString("imgURL");
					// Each item carries exactly one image, wrapped in a one-element list so it
					// fits the same picList field the other loaders fill.
					List<String> imgList = new ArrayList<String>();
					imgList.add(imgUrl);
					articleBean.setArticleId(articleid);
					articleBean.setBoardId(board_id);
					articleBean.setGroupId(groupid);
					articleBean.setTitle(title);
					articleBean.setWriter(author);
					articleBean
							.setReplyAndReading(replyNum + "/" + readNum);
					articleBean.setPicList(imgList);// 图片
					articleBean.setBoardName(BoardsName);
					articleBeans.add(articleBean);
				}
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	/**
	 * 功能：获得帖子的内容
	 * 
	 * @param boardId
	 *            版面ID
	 * @param groupId
	 *            帖子GroupID
	 * @param startPos
	 *            起始面
	 * @param pagesize
	 *            拉取贴数
	 * @return PostBean
	 */
	public List<PostBean> loadPostContent(int boardId, int groupId,
			int startPos, int pagesize) {
		// Loads one page of a thread: thread-level fields come from oArticle, then each element of
		// data becomes one PostBean. Per-post fields use optString and optInt and fall back to ""
		// or 0, while the oArticle fields use getString and getInt and fail the whole call if
		// absent. The last argument 1 is fixed here, whereas loadNewsContent and loadNewsReply
		// pass 3.
		List<PostBean> postBeans = new ArrayList<PostBean>();

		try {

			JSONObject result = lc.requestGroupArticle(boardId, groupId,
					startPos, pagesize, 1);
			Log.e("loadPostContent", "result--->" + result.toString());
			JSONObject oArticle = result.getJSONObject("oArticle");

			int boardID = oArticle.getInt("boardID");
			String isfav = oArticle.getString("isfav");
			String favId = oArticle.getString("favId");
			String boardsName = oArticle.getString("BoardsName");
			String BoardsEngName = oArticle.getString("BoardsEngName");
			String title = oArticle.getString("title");

			String dataString = result.getString("data");
			JSONArray content = new JSONArray(dataString);

			// Reply and read counts are taken from the first element only and applied to every
			// post on the page. An empty data array makes get(0) throw JSONException, caught
			// below, so the method returns an empty list.
			JSONObject jsonObject0 = (JSONObject) content.get(0);
			String replyNum = jsonObject0.optString("replyNum");
			String read_num = jsonObject0.optString("read_num");

			PostBean postBean;
			JSONObject jsonObject;
			String textString;
			String posttime;
			String ownerNickName;
			String author;
			String headimgURL;
			int groupID;
			int articleId;
			String readResult;

			for (int i = 0; i < content.length(); i++) {
				postBean = new PostBean();
				jsonObject = (JSONObject) content.get(i);

				textString = jsonObject.optString("content");
				posttime = jsonObject.optString("posttime");
				ownerNickName = jsonObject.optString("ownerNickName");
				author = jsonObject.optString("author");
				headimgURL = jsonObject.optString("headimgURL");
				groupID = jsonObject.optInt("groupId");
				articleId = jsonObject.optInt("articleId");
				readResult = jsonObject.optString("readResult");

				postBean.setReadResult(readResult);
				postBean.setContent(textString);
				postBean.setHeadImg(headimgURL);
				postBean.setPoster(author);
				postBean.setTime(posttime);
				postBean.setNickName(ownerNickName);
				// Every post gets the thread title from oArticle, not a title of its own.
				postBean.setTitle(title);
				postBean.setGroupId(groupID);
				postBean.setArticleId(articleId);
				postBean.setIsfav(isfav);
				postBean.setFavId(favId);
				postBean.setBoardsName(boardsName);
				postBean.setReplyAndReadNum(replyNum + "/" + read_num);
				postBean.setReadNum(read_num);
				postBean.setReplyNum(replyNum);
				postBean.setBoardId(boardID);
				postBean.setBoardsNameEn(BoardsEngName);

				Log.e("loadPostContent", "postBean[" + i + "]-->"
						+ postBean.toString());
				postBeans.add(postBean);
			}

		} catch (Exception e) {
			// Any Exception, including JSON errors and a cast of a non-object element, is logged
			// under tag, and the posts built so far are returned.
			Log.e(tag, "loadPostContent failed", e);
		} catch (WSError e) {
			e.printStackTrace();
		}
		return postBeans;
	}

	/**
	 * 根据文章id获取文章详情
	 * 
	 * @param boardId
	 * @param articleId
	 * @return
	 */
	public List<PostBean> loadSinglePostContent(String boardId, String articleId) {
		// Fetches one article by id and returns it as a list of at most one PostBean. Every field
		// uses getString or getInt, so any missing key leaves the list empty.
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {

			JSONObject result = lc.requestSingleNomalArticle(boardId, articleId);
			JSONObject jsonObject = result.getJSONObject("article");
			PostBean postBean = new PostBean();
			String textString = jsonObject.getString("content");
			String posttime = jsonObject.getString("postTime");
			String ownerNickName = jsonObject.getString("ownerNickName");
			String author = jsonObject.getString("author");
			String headimgURL = jsonObject.getString("headimgURL");
			String title = jsonObject.getString("title");
			int groupID = jsonObject.getInt("groupId");
			int boardID = jsonObject.getInt("boardID");
			String BoardsName = jsonObject.getString("BoardsName");
			String readResult = jsonObject.getString("readResult");

			postBean.setReadResult(readResult);
			postBean.setContent(textString);
			postBean.setHeadImg(headimgURL);
			postBean.setPoster(author);
			postBean.setTime(posttime);
			postBean.setNickName(ownerNickName);
			postBean.setTitle(title);
			postBean.setGroupId(groupID);
			postBean.setBoardId(boardID);
			// articleId is parsed from the argument and not from the response. A non-numeric id
			// throws NumberFormatException, which the Exception handler catches, and the list
			// comes back empty.
			postBean.setArticleId(Integer.valueOf(articleId));
			postBean.setBoardsName(BoardsName);

			postBeans.add(postBean);

		} catch (Exception e) {

		} catch (WSError e) {
			e.printStackTrace();
		}
		return postBeans;
	}

	/**
	 * Loads the body of one digest file with the fixed request type "100010". Only content is set,
	 * so the returned PostBean has no title, author or ids.
	 */
	public List<PostBean> loadJinghuaPostContent(String boardName,
			String boardFilePath, String essencePath, String essenceFileTitle) {
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			JSONObject result = lc.requestJinghuaPostContent("100010",
					boardName, boardFilePath, essencePath, essenceFileTitle);
			JSONObject jsonObject = result.getJSONObject("data");
			PostBean postBean = new PostBean();
			String textString = jsonObject.getString("content");
			postBean.setContent(textString);
			postBeans.add(postBean);

		} catch (Exception e) {

		} catch (WSError e) {
			e.printStackTrace();
		}
		return postBeans;
	}

	/**
	 * 俱乐部获取帖子详情
	 * 
	 * @param clubName
	 *            ,groupId,articleId,startPos,pagesize
	 * @return list<postBean>
	 */
	public List<PostBean> loadClubArticleContent(String clubName,
			String groupId, String articleId, int startPos, int pagesize) {
		// Club version of loadPostContent, with three differences. The first request argument is
		// an empty string, and the counts come from oArticle instead of the first post. Every
		// per-post field uses getString or getInt, so one post missing a key stops the loop and
		// keeps only the posts before it.
		List<PostBean> postBeans = new ArrayList<PostBean>();

		try {

			JSONObject result = lc.requestArticleReplyByClub("", clubName,
					groupId, articleId, startPos, pagesize, 1);
			Log.e("DatasFactory", "result--->" + result.toString());
			JSONObject oArticle = result.getJSONObject("oArticle");
			String BoardsName = oArticle.getString("BoardsName");
			String BoardsEngName = oArticle.getString("BoardsEngName");
			int boardID = oArticle.getInt("boardID");
			String isfav = oArticle.getString("isfav");
			String favId = oArticle.getString("favId");
			String replyNum = oArticle.getString("replyNum");
			String read_num = oArticle.getString("read_num");

			String dataString = result.getString("data");
			JSONArray content = new JSONArray(dataString);

			PostBean postBean;
			JSONObject jsonObject;
			String textString;
			String posttime;
			String ownerNickName;
			String author;
			String headimgURL;
			String title;
			int groupID;
			int articleID;

			for (int i = 0; i < content.length(); i++) {
				postBean = new PostBean();
				jsonObject = (JSONObject) content.get(i);

				textString = jsonObject.getString("content");
				posttime = jsonObject.getString("posttime");
				ownerNickName = jsonObject.getString("ownerNickName");
				author = jsonObject.getString("author");
				headimgURL = jsonObject.getString("headimgURL");
				title = jsonObject.getString("title");
				groupID = jsonObject.getInt("groupId");
				articleID = jsonObject.getInt("articleId");

				postBean.setContent(textString);
				postBean.setHeadImg(headimgURL);
				postBean.setPoster(author);
				postBean.setTime(posttime);
				postBean.setNickName(ownerNickName);
				postBean.setTitle(title);
				postBean.setGroupId(groupID);
				postBean.setArticleId(articleID);
				postBean.setIsfav(isfav);
				postBean.setFavId(favId);
				postBean.setBoardsName(BoardsName);
				// Unlike loadPostContent, only the combined text is set here; readNum and replyNum
				// stay unset on these beans.
				postBean.setReplyAndReadNum(replyNum + "/" + read_num);
				postBean.setBoardsNameEn(BoardsEngName);
				postBean.setBoardId(boardID);

				postBeans.add(postBean);
			}

		} catch (Exception e) {

		} catch (WSError e) {
			e.printStackTrace();
		}
		return postBeans;
	}

	/**
	 * 俱乐部中根据文章id获取帖子内容
	 * 
	 * @param clubName
	 * @param articleId
	 * @return
	 */
	public List<PostBean> loadSingleClubArticleContent(String clubName,
			String articleId) {
		// Club version of loadSinglePostContent. The nickname is read from nickName instead of
		// ownerNickName, and the English board name is copied as well.
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {

			JSONObject result = lc.requestSingleClubArticle(clubName, articleId);
			JSONObject jsonObject = result.getJSONObject("article");
			PostBean postBean = new PostBean();
			String textString = jsonObject.getString("content");
			String posttime = jsonObject.getString("postTime");
			String ownerNickName = jsonObject.getString("nickName");
			String author = jsonObject.getString("author");
			String headimgURL = jsonObject.getString("headimgURL");
			String title = jsonObject.getString("title");
			int groupID = jsonObject.getInt("groupId");
			int boardID = jsonObject.getInt("boardID");
			String BoardsName = jsonObject.getString("BoardsName");
			String BoardsEngName = jsonObject.getString("BoardsEngName");
			String readResult = jsonObject.getString("readResult");

			postBean.setReadResult(readResult);
			postBean.setContent(textString);
			postBean.setHeadImg(headimgURL);
			postBean.setPoster(author);
			postBean.setTime(posttime);
			postBean.setNickName(ownerNickName);
			postBean.setTitle(title);
			postBean.setGroupId(groupID);
			postBean.setBoardId(boardID);
			// Parses the argument as a number, as loadSinglePostContent does; a non-numeric id
			// leaves the list empty.
			postBean.setArticleId(Integer.valueOf(articleId));
			postBean.setBoardsName(BoardsName);

			postBean.setBoardsNameEn(BoardsEngName);
			postBeans.add(postBean);

		} catch (Exception e) {

		} catch (WSError e) {
			e.printStackTrace();
		}
		return postBeans;
	}

	public List<NewsBean> loadNewsContent(int boardId, int groupId) {
		// Requests the first 20 entries (start 1, size 20) of a news group. Author, post time,
		// source, favourite state and ids are read once from oArticle and copied onto every
		// NewsBean. Only content, read_num and title vary per element.
		List<NewsBean> newsBeans = new ArrayList<NewsBean>();
		try {
			JSONObject result = lc.requestGroupArticle(boardId, groupId, 1, 20,
					3);
			JSONObject oArticle = result.getJSONObject("oArticle");
			com.umeng.common.Log.e("111", oArticle.toString());
			String author = oArticle.getString("author");
			String replyNum = oArticle.getString("replyNum");
			String isfav = oArticle.getString("isfav");
			String favId = oArticle.getString("favId");
			String BoardsName = oArticle.getString("BoardsName");
			String source = oArticle.getString("source");
			String posttime = oArticle.getString("postTime");
			String boardsNameEn = oArticle.getString("BoardsEngName");
			String articleId = oArticle.getString("articleId");
			String dataString = result.getString("data");
			com.umeng.common.Log.e("msgce", dataString.toString());
			JSONArray contentJsonArray = new JSONArray(dataString);
			for (int i = 0; i < contentJsonArray.length(); i++) {
				NewsBean newsBean = new NewsBean();
				JSONObject jsonObject = (JSONObject) contentJsonArray.get(i);

				String content = jsonObject.getString("content");
				String read_num = jsonObject.getString("read_num");
				String title = jsonObject.getString("title");

				newsBean.setAuthor(author);
				newsBean.setContent(content);
				newsBean.setTime(posttime);
				newsBean.setReadNum(read_num);
				newsBean.setTitle(title);
				newsBean.setReplyNum(replyNum);
				newsBean.setBoardName(BoardsName);
				newsBean.setSource(source);
				newsBean.setFavId(favId);
				newsBean.setIsfav(isfav);

				newsBean.setArticleId(articleId);
				newsBean.setBoardsNameEn(boardsNameEn);
				// groupId is the caller's argument converted to a string, not a value read from
				// the response.
				newsBean.setGroupId(String.valueOf(groupId));
				newsBeans.add(newsBean);
				Log.e("loadNewsContent", "newsbean--->" + newsBean.toString());
			}
		} catch (Exception e) {
			com.umeng.common.Log.e("111", e.toString());
		} catch (WSError e) {
			com.umeng.common.Log.e("111", e.toString());
			e.printStackTrace();
		}
		return newsBeans;
	}

	public List<NewsBean> loadNewsReply(int boardId, int groupId, int startPos,
			int pagesize) {

		// Builds the reply list for a news item. When startPos is 1, the hot replies from
		// articles_hot come first, followed by the ordinary replies; later pages return ordinary
		// replies only. Both branches skip element 0 of data, so a data array of n elements yields
		// n − 1 ordinary replies.
		List<NewsBean> newsBeans = new ArrayList<NewsBean>();
		try {
			JSONObject result = lc.requestGroupArticle(boardId, groupId,
					startPos, pagesize, 3);
			JSONObject oArticle = result.getJSONObject("oArticle");
			String BoardsName = oArticle.getString("BoardsName");

			String dataString = result.getString("data");

			JSONArray contentJsonArray = new JSONArray(dataString);

			com.umeng.common.Log.e("aaaa", "JsonArrayResult----->"
					+ contentJsonArray.length());

			// Only the first page carries hot replies. If startPos is 1 and articles_hot is
			// absent, getString throws JSONException before any bean is added, so the catch
			// returns an empty list.
			if (startPos == 1) {
				String articles_hot = result.getString("articles_hot");
				JSONArray hotJsonArray = new JSONArray(articles_hot);
				com.umeng.common.Log.e("msg", hotJsonArray.toString());
				if (hotJsonArray != null) {
					for (int i = 0; i < hotJsonArray.length(); i++) {
						NewsBean newsBean = new NewsBean();
						JSONObject hotObject = (JSONObject) hotJsonArray.get(i);
						// A re_readResult of "1" marks a hot reply that quotes another, so the
						// quoted owner, the quoted text and the flag itself are also copied. Any
						// other value, including a missing key, takes the shorter branch.
						if (hotObject.optString("re_readResult").equals("1")) {

							String author = hotObject.optString("author");
							String posttime = hotObject.optString("posttime");
							String content = hotObject.optString("content");
							String articleId = hotObject
									.optString("articleId");
							String headimgURL = hotObject
									.optString("headimgURL");
							String ding_num = hotObject.optString("ding_num");
							String re_owner = hotObject.optString("re_owner");
							String re_content = hotObject
									.optString("re_content");
							String re_readResult = hotObject
									.optString("re_readResult");

							newsBean.setArticleId(articleId);
							newsBean.setAuthor(author);
							newsBean.setTime(posttime);
							newsBean.setContent(content);
							newsBean.setDing_num(ding_num);
							newsBean.setImg(headimgURL);
							newsBean.setRe_owner(re_owner);
							newsBean.setRe_content(re_content);
							newsBean.setRe_readResult(re_readResult);
							// Every hot bean stores the total hot-list length as a string, for
							// example "3" for three hot replies. The ordinary replies added later
							// leave this field unset.
							newsBean.setHotReplyLength(String
									.valueOf(hotJsonArray.length()));
							newsBeans.add(newsBean);

						} else {
							String author = hotObject.optString("author");
							String posttime = hotObject.optString("posttime");
							String content = hotObject.optString("content");
							String headimgURL = hotObject
									.optString("headimgURL");
							String ding_num = hotObject.optString("ding_num");
							String articleId = hotObject
									.optString("articleId");

							newsBean.setArticleId(articleId);
							newsBean.setAuthor(author);
							newsBean.setTime(posttime);
							newsBean.setContent(content);
							newsBean.setDing_num(ding_num);
							newsBean.setImg(headimgURL);

							newsBean.setHotReplyLength(String
									.valueOf(hotJsonArray.length()));
							newsBeans.add(newsBean);
						}

					}

				}

				// Starts at 1, skipping element 0 of data: with 21 elements, 20 ordinary replies
				// are added after the hot ones.
				for (int i = 1; i < contentJsonArray.length(); i++) {
					NewsBean newsBean = new NewsBean();
					JSONObject jsonObject = (JSONObject) contentJsonArray
							.get(i);
					com.umeng.common.Log.e("re_readResult------------------->",
							jsonObject.optString("re_readResult"));
					// Quoting replies also carry the quoted owner, the quoted text, the quoted
					// article id and the re_readResult flag.
					if (jsonObject.optString("re_readResult").equals("1")) {
						com.umeng.common.Log.e("re_readResult--执行啦-------->",
								jsonObject.optString("re_readResult"));
						String content = jsonObject.optString("content");
						String posttime = jsonObject.optString("posttime");
						String read_num = jsonObject.optString("read_num");
						String title = jsonObject.optString("title");
						String replyNum = jsonObject.optString("replyNum");
						String headimgURL = jsonObject.optString("headimgURL");
						String author = jsonObject.optString("author");
						String articleId = jsonObject.optString("articleId");

						String re_owner = jsonObject.optString("re_owner");
						String re_content = jsonObject.optString("re_content");
						String re_article_id = jsonObject
								.optString("re_article_id");
						String ding_num = jsonObject.optString("ding_num");

						String re_readResult = jsonObject
								.optString("re_readResult");

						newsBean.setRe_readResult(re_readResult);
						newsBean.setDing_num(ding_num);
						newsBean.setRe_article_id(re_article_id);

						newsBean.setRe_owner(re_owner);
						newsBean.setRe_content(re_content);

						newsBean.setContent(content);
						newsBean.setTime(posttime);
						newsBean.setReadNum(read_num);
						newsBean.setTitle(title);
						newsBean.setReplyNum(replyNum);
						newsBean.setImg(headimgURL);
						newsBean.setAuthor(author);
						newsBean.setBoardName(BoardsName);
						newsBean.setArticleId(articleId);
						newsBeans.add(newsBean);
					} else {
						com.umeng.common.Log.e("没有re_readResult--执行啦-------->",
								"11111111111");
						String content = jsonObject.optString("content");
						String posttime = jsonObject.optString("posttime");
						String read_num = jsonObject.optString("read_num");
						String title = jsonObject.optString("title");
						String replyNum = jsonObject.optString("replyNum");
						String headimgURL = jsonObject.optString("headimgURL");
						String author = jsonObject.optString("author");
						String articleId = jsonObject.optString("articleId");
						String ding_num = jsonObject.optString("ding_num");

						newsBean.setDing_num(ding_num);

						newsBean.setContent(content);
						newsBean.setTime(posttime);
						newsBean.setReadNum(read_num);
						newsBean.setTitle(title);
						newsBean.setReplyNum(replyNum);
						newsBean.setImg(headimgURL);
						newsBean.setAuthor(author);
						newsBean.setBoardName(BoardsName);
						newsBean.setArticleId(articleId);
						newsBeans.add(newsBean);
					}
				}
			} else {
				// Later pages use the same mapping as the first-page loop, without hot replies. In
				// the quoting branch here, re_readResult is not set on the bean.
				for (int i = 1; i < contentJsonArray.length(); i++) {
					NewsBean newsBean = new NewsBean();
					JSONObject jsonObject = (JSONObject) contentJsonArray
							.get(i);
					com.umeng.common.Log.e("re_readResult------------------->",
							jsonObject.optString("re_readResult"));
					if (jsonObject.optString("re_readResult").equals("1")) {
						com.umeng.common.Log.e("re_readResult--执行啦-------->",
								jsonObject.optString("re_readResult"));
						String content = jsonObject.optString("content");
						String posttime = jsonObject.optString("posttime");
						String read_num = jsonObject.optString("read_num");
						String title = jsonObject.optString("title");
						String replyNum = jsonObject.optString("replyNum");
						String headimgURL = jsonObject.optString("headimgURL");

						String author = jsonObject.optString("author");
						String articleId = jsonObject.optString("articleId");

						String re_owner = jsonObject.optString("re_owner");
						String re_content = jsonObject.optString("re_content");
						String re_article_id = jsonObject
								.optString("re_article_id");
						String ding_num = jsonObject.optString("ding_num");

						newsBean.setDing_num(ding_num);
						newsBean.setRe_article_id(re_article_id);

						newsBean.setRe_owner(re_owner);
						newsBean.setRe_content(re_content);

						newsBean.setContent(content);
						newsBean.setTime(posttime);
						newsBean.setReadNum(read_num);
						newsBean.setTitle(title);
						newsBean.setReplyNum(replyNum);
						newsBean.setImg(headimgURL);
						newsBean.setAuthor(author);
						newsBean.setBoardName(BoardsName);
						newsBean.setArticleId(articleId);
						newsBeans.add(newsBean);
					} else {
						com.umeng.common.Log.e("没有re_readResult----执行啦------>",
								"00000000000");
						String content = jsonObject.optString("content");
						String posttime = jsonObject.optString("posttime");
						String read_num = jsonObject.optString("read_num");
						String title = jsonObject.optString("title");
						String replyNum = jsonObject.optString("replyNum");
						String headimgURL = jsonObject.optString("headimgURL");
						String author = jsonObject.optString("author");
						String articleId = jsonObject.optString("articleId");
						String ding_num = jsonObject.optString("ding_num");

						newsBean.setDing_num(ding_num);

						newsBean.setContent(content);
						newsBean.setTime(posttime);
						newsBean.setReadNum(read_num);
						newsBean.setTitle(title);
						newsBean.setReplyNum(replyNum);
						newsBean.setImg(headimgURL);
						newsBean.setAuthor(author);
						newsBean.setBoardName(BoardsName);
						newsBean.setArticleId(articleId);
						newsBeans.add(newsBean);
					}
				}
			}
			com.umeng.common.Log.e("aaaa", "newsBeans----->" + newsBeans.size());
		} catch (Exception e) {
			com.umeng.common.Log.e("aaaa", "newsBeans----->" + e.toString());
		} catch (WSError e) {
			e.printStackTrace();
			com.umeng.common.Log
					.e("aaaa", "newsBeansWSE----->" + e.toString());
		}

		return newsBeans;
	}

	public List<ArticleBean> loadSameHotNews(String boardId) {
		// Lists related news for a board. The board id applied to every bean is read from the
		// response's boardId, not taken from the argument. Any failure, including a missing key,
		// returns the beans built so far.
		List<ArticleBean> newsBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject result = lc.requestSameHotNews(boardId);
			String boardID = result.getString("boardId");
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean newsBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				String posttime = jsonObject.getString("posttime");
				String title = jsonObject.getString("title");
				String groupId = jsonObject.getString("groupId");
				String article_id = jsonObject.getString("article_id");

				newsBean.setPostTime(posttime);
				newsBean.setTitle(title);
				newsBean.setGroupId(groupId);
				newsBean.setArticleId(article_id);
				newsBean.setBoardId(boardID);
				newsBeans.add(newsBean);
			}
		} catch (Exception e) {

		} catch (WSError e) {
			e.printStackTrace();
		}
		return newsBeans;
	}

	public List<ClubBean> loadClubList(int groupId, int page, int pageSize) {
		List<ClubBean> clubBeans = new ArrayList<ClubBean>();

		try {
			JSONObject result = lc.requestGetTypeClub(groupId, page, pageSize);
			if (result.getInt("result") == 1) {
				String dataString = result.getString("data");
				JSONArray jsonArray = new JSONArray(dataString);
				List<String> clubBms = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {

				}

			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (ParseException e) {

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clubBeans;

	}

	/**
	 * @description 推荐精品Apps
	 * 
	 * @param reqType
	 * @param startPos
	 * @param pageNum
	 * @return List
	 */
	public List<RecommendedApp> loadRecommendedApp(String reqType,
			String startPos, String pageNum) {

		// Maps each recommended app to its picture, url, title and description. startPos and
		// pageNum are passed to the proxy unchanged as strings.
		List<RecommendedApp> recommendedApps = new ArrayList<RecommendedApp>();

		try {
			JSONObject result = lc
					.requestRecommendedApp(reqType, startPos, pageNum);

			JSONArray jsonArray = new JSONArray(result.getString("data"));

			for (int i = 0; i < jsonArray.length(); i++) {
				RecommendedApp app = new RecommendedApp();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				app.setPic(jsonObject.getString("pic"));
				app.setUrl(jsonObject.getString("url"));
				app.setTitle(jsonObject.getString("title"));
				app.setDescription(jsonObject.getString("description"));

				recommendedApps.add(app);
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recommendedApps;
	}

	/**
	 * 功能：根据版面boardID返回文章信息列表
	 * 
	 * @param boardId
	 *            版面ID
	 * @param startPos
	 *            起始面
	 * @param pagesize
	 *            拉取贴数
	 * 
	 * @return ArticlesList
	 */
	public List<ArticleBean> loadBoardArticleList(int boardId, int startPos,
			int pagesize) {

		// Loads one page of a board's article list with the fixed last argument 1. Ids arrive as
		// numbers and are stored as strings. The combined text joins the integer counts, so
		// replyNum 4 and readnum 87 give "4/87".
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();

		try {

			JSONObject result = lc.requestArticleListByBoard(boardId, startPos,
					pagesize, 1);
			JSONArray jsonArray = new JSONArray(result.getString("data"));

			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				String title = jsonObject.getString("title");
				String author = jsonObject.getString("author");
				String postTime = jsonObject.getString("postTime");
				int replyNum = jsonObject.getInt("replyNum");
				int readnum = jsonObject.getInt("readnum");
				String stick = jsonObject.getString("stick");
				String headimgURL = jsonObject.getString("headimgURL");
				int boardID = jsonObject.getInt("boardID");
				int groupID = jsonObject.getInt("groupID");
				int articleID = jsonObject.getInt("articleID");
				String BoardsName = jsonObject.getString("BoardsName");
				String flagtype = jsonObject.getString("flagtype");
				String attflag = jsonObject.getString("attflag");
				articleBean.setArticleId(String.valueOf(articleID));
				articleBean.setBoardId(String.valueOf(boardID));
				articleBean.setGroupId(String.valueOf(groupID));

				articleBean.setWriterImg(headimgURL);
				articleBean
						.setReplyAndReading(replyNum + "/" + readnum);// 回复数、阅读数
				articleBean.setPostTime(postTime);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setBoardName(BoardsName);
				articleBean.setFlagtype(flagtype);
				articleBean.setAttflag(attflag);

				// Only "1" marks an article as pinned; any other stick value leaves it unpinned.
				if (stick.equals("1")) {
					articleBean.setSticked(true);
				} else {
					articleBean.setSticked(false);
				}

				articleBeans.add(articleBean);
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	/**
	 * 功能：获取精华文件夹和精华文件
	 * 
	 * @param boardName
	 *            ,boardFilePath
	 * @return list<jinghuabean>
	 */
	public List<JinghuaBean> loadJinghuaList(String boardName,
			String boardFilePath) {
		// Lists the digest entries under boardFilePath with the fixed request type "100010".
		// Entries whose essenceFlag is neither "1" nor "2" are parsed but not returned.
		List<JinghuaBean> jinghuaBeans = new ArrayList<JinghuaBean>();

		try {
			Log.e("DatasFactory", "loadJinghuaList--->100010 , boardName--->"
					+ boardName + " , boardFilePath--->" + boardFilePath);
			JSONObject result = lc.requestJinghua("100010", boardName,
					boardFilePath);
			JSONArray jsonArray = new JSONArray(result.getString("data"));

			for (int i = 0; i < jsonArray.length(); i++) {

				JinghuaBean jinghuaBean = new JinghuaBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				String essenceFileTitle = jsonObject
						.getString("essenceFileTitle");
				// The time is read as an integer and stored as its decimal string, so 42 becomes
				// "42".
				int essenceFileTime = jsonObject.getInt("essenceFileTime");
				String essenceFlag = jsonObject.getString("essenceFlag");
				String essenceFilePath = jsonObject
						.getString("essenceFilePath");

				// Only flag "1" entries have essencePath and boardID read; entries with other
				// flags leave both fields unset and never touch those keys.
				if (essenceFlag.equals("1")) {
					jinghuaBean.setEssencePath(jsonObject
							.getString("essencePath"));
					jinghuaBean.setBoardID(jsonObject.getString("boardID"));
				}

				jinghuaBean.setFlag(essenceFlag);
				jinghuaBean.setTime(String.valueOf(essenceFileTime));
				jinghuaBean.setName(essenceFileTitle);
				jinghuaBean.setBoardFilePath(essenceFilePath);
				// This is the filter that decides what is returned. Flag "1" entries carry a path
				// and board id, flag "2" entries only the common fields.
				if (essenceFlag.equals("1") || essenceFlag.equals("2")) {
					jinghuaBeans.add(jinghuaBean);

				}

			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jinghuaBeans;
	}

	/**
	 * 删除文章
	 * 
	 * @param boardId
	 *            版面ID
	 * @param reId
	 *            帖子id
	 * @param title
	 *            贴子标题
	 * @param content
	 *            贴子内容
	 */
	public Bundle deletePost(int boardId, int reId, String title, String content) {

		// Deletes an article and reports the outcome as resultCode in a Bundle, passing empty
		// strings in two argument positions. On WSError or a missing result key the Bundle comes
		// back empty, so a missing resultCode means the call or the read failed.
		Bundle b = new Bundle();
		try {
			JSONObject resultJsonObject = lc.deleteArticleByArticleId(boardId,
					reId, title, "", content, "");
			String resultCode = resultJsonObject.getString("result");

			b.putString("resultCode", resultCode);

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 删除俱乐部帖子
	 * 
	 * @param clubName
	 * @param reId
	 * @param title
	 * @param content
	 * @return
	 */
	public Bundle deleteClubArticle(String clubName, String reId, String title,
			String content) {
		// Club version of deletePost: it uses the same Bundle shape, and an empty Bundle means the
		// request or the read failed.
		Bundle b = new Bundle();
		try {
			JSONObject resultJsonObject = lc.deleteClubArticleByArticleId(
					clubName, reId, title, "", content, "");
			String resultCode = resultJsonObject.getString("result");

			b.putString("resultCode", resultCode);

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 新闻中心评论
	 * 
	 * @param boardId
	 * @param reId
	 * @param title
	 * @param content
	 * @param articleid
	 * @return
	 */
	public Bundle sendNewsComments(int boardId, int reId, String title,
			String content, String articleid) {

		// Posts a comment with the given title and content, passing empty strings in two other
		// positions. For any code other than "1", the text from faildesc is added as resultDesc.
		// If faildesc is missing, control jumps to the catch with resultCode already stored.
		Bundle bundle = new Bundle();

		try {

			JSONObject resultJsonObject = lc.postArticlesBoardId(boardId, reId,
					title, "", content, "", articleid);
			String resultCode = resultJsonObject.getString("result");
			bundle.putString("resultCode", resultCode);
			if (!resultCode.equals("1")) {
				String resultDesc = resultJsonObject.getString("faildesc");
				bundle.putString("resultDesc", resultDesc);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bundle;

	}

	/**
	 * Adds a favourite and reports the outcome in a Bundle. Code "14" yields a description plus an
	 * id read from fav_id; any code other than "1" yields only the description. Code "1" yields
	 * the id read from favId, so the id key is spelled differently in the two cases.
	 */
	public Bundle favorite(String favType, String boardid, String articleid,
			String favTitle, String favDesc) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = lc.favorite(favType, boardid, articleid,
					favTitle, favDesc);
			String resultCode = jsonObject.getString("result");
			Log.e("favorite", jsonObject.toString());
			bundle.putString("resultCode", resultCode);
			if (resultCode.equals("14")) {
				String resultDesc = jsonObject.getString("exception_desc");
				bundle.putString("resultDesc", resultDesc);

				String favId = jsonObject.getString("fav_id");
				bundle.putString("favId", favId);

			} else if (!resultCode.equals("1")) {
				String resultDesc = jsonObject.getString("exception_desc");
				bundle.putString("resultDesc", resultDesc);
			} else {
				String favId = jsonObject.getString("favId");
				bundle.putString("favId", favId);

			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * 删除收藏
	 * 
	 * @param reqType
	 * @param favId
	 * @return
	 */
	public Bundle deleteFavoriteNew(String reqType, String favId) {
		// Removes a favourite and returns resultCode, plus resultDesc from exception_desc when the
		// code is not "1". deleteFavorite below makes the same call but returns only the code.
		Bundle bundle = new Bundle();

		try {
			JSONObject jsonObject = lc.delFavorite(reqType, favId);
			String resultCode = jsonObject.getString("result");
			bundle.putString("resultCode", resultCode);
			if (!resultCode.equals("1")) {
				String resultDesc = jsonObject.getString("exception_desc");

				bundle.putString("resultDesc", resultDesc);

			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bundle;

	}

	/**
	 * Returns the result code as a string, or "" when the request or the read fails.
	 */
	public String deleteFavorite(String reqType, String favId) {

		String result = "";

		try {
			JSONObject jsonObject = lc.delFavorite(reqType, favId);
			result = jsonObject.getString("result");

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * 搜索版面信息
	 * 
	 * @param key
	 *            搜索关键字
	 * @return 返回boardbean list
	 */
	public List<BoardBean> searchBoards(String key) {
		// Searches boards with the fixed search type "08051". The response uses different keys
		// from the hot-board list (ChineseName, EnglishName, member), and member fills the online
		// count. Like loadHotBoards, each entry needs at least one moderator name.
		List<BoardBean> boardBeans = new ArrayList<BoardBean>();

		try {
			JSONObject result = lc.search("08051", key);
			JSONArray jsonArray = new JSONArray(result.getString("data"));

			for (int i = 0; i < jsonArray.length(); i++) {
				BoardBean boardBean = new BoardBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				String BoardsName = jsonObject.getString("ChineseName");
				String BoardsEngName = jsonObject.getString("EnglishName");
				String boardImgUrl = jsonObject.getString("boardImgUrl");
				int currentOnline = jsonObject.getInt("member");
				int boardtotalarticle = jsonObject.getInt("boardtotalarticle");
				int boardID = jsonObject.getInt("boardID");
				int groupFlag = jsonObject.getInt("groupFlag");

				// childBoardNum is read only when groupFlag is 1. Other boards keep 0, so the key
				// may be absent for them without causing an error.
				int childBoardNum = 0;
				if (groupFlag == 1) {
					childBoardNum = jsonObject.getInt("childBoardNum");
				}

				JSONArray boardBMList = new JSONArray(jsonObject
						.getString("boardBM"));

				List<String> boardBMs = new ArrayList<String>();
				for (int j = 0; j < boardBMList.length(); j++) {
					String boardBM = (String) boardBMList.get(j);
					boardBMs.add(boardBM);
				}
				boardBean.setBoardNameCh(BoardsName);// 二级板块的中文名
				boardBean.setBoardNameEn(BoardsEngName);// 英文名
				boardBean.setOnLineNum(currentOnline);// 在线人数
				boardBean.setThemeNum(boardtotalarticle);// 主题数
				boardBean.setModerators(boardBMs.get(0));// 版主
				boardBean.setBoardBMs(boardBMs);
				boardBean.setBoardImgUrl(boardImgUrl);
				boardBean.setBoardID(boardID);

				boardBean.setGroupFlag(groupFlag);
				boardBean.setChildBoardNum(childBoardNum);
				boardBeans.add(boardBean);
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return boardBeans;
	}

	/**
	 * 搜索用户信息
	 * 
	 * @param key
	 *            搜索关键字
	 * @return 返回 用户信息 list
	 */
	public ArrayList<MyFriend> searchFriend(String key) {
		// Searches users with search type "08053". Every field is read with optString, so a
		// missing key gives "", and only a failed request or unparsable data ends the loop early.
		ArrayList<MyFriend> friendList = new ArrayList<MyFriend>();

		try {
			JSONObject result = lc.search("08053", key);
			JSONArray jsonArray = new JSONArray(result.getString("data"));

			for (int i = 0; i < jsonArray.length(); i++) {
				MyFriend friend = new MyFriend();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				friend.setUserID(jsonObject.optString("user_id"));
				friend.setIsOnline(jsonObject.optString("user_status"));
				friend.setIconURL(jsonObject.optString("headimgURL"));
				friend.setNum_userID(jsonObject.optString("numUserId"));

				friendList.add(friend);
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return friendList;
	}

	public BoardBean getBoardDetail(String boardName) {
		// Builds the detail bean for the named board. All reads happen before any setter, so a
		// caught failure returns a bean with no fields set and never null.
		BoardBean board = new BoardBean();
		try {
			JSONObject jsonObject = lc.queryBoardDetail(boardName);
			JSONObject dataJsonObject = jsonObject.getJSONObject("data");
			com.umeng.common.Log.e("getBoardDetail-data", dataJsonObject.toString());
			String cnName = dataJsonObject.getString("cnName");
			String enName = dataJsonObject.getString("enName");
			int boardtotalarticle = dataJsonObject.getInt("boardtotalarticle");
			int currentNum = dataJsonObject.getInt("currentNum");
			int maxNum = dataJsonObject.getInt("maxNum");
			int boardSub = dataJsonObject.getInt("boardSub");
			String boardDES = dataJsonObject.getString("boardDES");
			String boardIMG = dataJsonObject.getString("boardIMG");
			String fav = dataJsonObject.getString("fav");
			String fav_id = dataJsonObject.getString("fav_id");
			JSONArray boardBMList = new JSONArray(dataJsonObject
					.getString("boardBM"));

			List<String> boardBMs = new ArrayList<String>();
			for (int j = 0; j < boardBMList.length(); j++) {
				String boardBM = (String) boardBMList.get(j);
				boardBMs.add(boardBM);
			}

			board.setBoardNameCh(cnName);
			board.setBoardNameEn(enName);
			board.setBoardImgUrl(boardIMG);
			// boardSub becomes the theme count and boardtotalarticle the article count;
			// loadHotBoards instead puts boardtotalarticle into the theme count.
			board.setThemeNum(boardSub);
			board.setArticleNum(boardtotalarticle);
			// The online text is current over maximum, so 15 and 200 give "15/200".
			board.setOnLineMaxNum(currentNum + "/" + maxNum);
			board.setBoardDesc(boardDES);
			if (fav.equals("1")) {
				board.setFav(true);
			} else {
				board.setFav(false);
			}
			board.setFav_id(fav_id);
			// The moderator is set only when at least one name exists, and a vice name only when
			// there are exactly two. With three names no vice is set, though all names remain in
			// setBoardBMs.
			if (boardBMList.length() >= 1) {
				board.setModerators(boardBMs.get(0));
			}

			if (boardBMList.length() == 2) {
				board.setViceWebmaster(boardBMs.get(1));
			}
			board.setBoardBMs(boardBMs);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return board;
	}

	/**
	 * Returns the lawyer's profile as a User with one LawBean per tab. It returns null when the
	 * request fails, when the result code is not 1, when data is empty, or when any field read
	 * with getString, getInt or getJSONArray is missing.
	 */
	public User getLaywerInfo(Context context, int lawyerId) {

		try {

			JSONObject result = lc.requestLawyerInfo(lawyerId);

			Log.i("lawyerInfo", "---<lawyerInfo:" + result);
			try {
				// result, exception_desc, exception_no and data are all read before the code is
				// checked, so a response missing any of them fails with JSONException even when it
				// reports an error.
				int resultCode = result.getInt("result");
				String exception_desc = result.getString("exception_desc");
				result.getInt("exception_no");
				String dataString = result.getString("data");

				// A result other than 1 becomes a WSError carrying exception_desc, which the outer
				// catch logs before the method returns null.
				if (resultCode != 1) {
					throw new WSError(exception_desc, WSError.DATA);
				}
				// 用户信息
				User user = new User();
				// Empty data raises WSError with NO_DATA and ends the same way, returning null.
				if (dataString == null || dataString.equals(""))
					throw new WSError("暂无数据", WSError.NO_DATA);

				JSONObject obj = result.getJSONObject("data");
				user.setOffice(obj.getString("office"));
				user.setFavId(obj.getInt("favId"));
				user.setIsFav(obj.getInt("isFav"));
				user.setLawIconUrl(obj.getString("img"));
				user.setIdentity_flag(obj.getString("identity_flag"));
				// lawyer_id is read with optInt, so a missing id becomes 0, while a missing value
				// in any of the other profile fields fails the whole call.
				user.setLaywerId(obj.optInt("lawyer_id"));
				user.setLawName(obj.getString("lawyer_name"));
				user.setBusiness(obj.getString("business"));
				user.setDescription(obj.getString("introduction"));
				user.setUser_id(obj.getString("creator"));
				// 获取标签列表
				List<LawBean> list = new ArrayList<LawBean>();
				// Each tab object becomes one LawBean in response order; an empty tabs array gives
				// an empty list, not null.
				JSONArray tabs = obj.getJSONArray("tabs");
				for (int j = 0; j < tabs.length(); j++) {
					JSONObject tab = tabs.getJSONObject(j);
					LawBean bean = new LawBean();
					bean.setCity_cnName(tab.getString("city_cname"));
					bean.setTelephone(tab.getString("telephone"));
					bean.setCountry_cNname(tab.getString("country_cname"));
					bean.setTabId(tab.getInt("tab_id"));
					bean.setStreet(tab.getString("street"));
					bean.setCity(tab.getString("city"));
					bean.setCountry(tab.getString("country"));
					bean.setFax(tab.getString("fax"));
					bean.setEmail(tab.getString("email"));
					list.add(bean);
				}
				user.setLawBeanList(list);

				return user;
			} catch (JSONException e) {
				e.printStackTrace();
				new User();
			}
			// Reached only after a JSONException in the inner block.
			return null;
		} catch (WSError e) {
			e.printStackTrace();

		}
		return null;

	}

	/**
	 * 删除律师收藏
	 * 
	 * @param favId
	 * @return
	 */
	public String delFavLawyer(String favId) {
		// Returns the result code from removing a lawyer favourite, or "" when the request or the
		// read fails.
		String resultCode = "";

		try {
			JSONObject result = lc.delFavLawyer(favId);
			resultCode = result.getString("result");

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultCode;
	}

	/**
	 * 用户收藏律师
	 * 
	 * @param lawyerId
	 * @return
	 */
	public Bundle favLawyer(int lawyerId) {
		// Adds a lawyer as a favourite with favourite type "15". The Bundle holds resultCode once
		// it is read, plus resultDesc and favId depending on the code.
		Bundle bundle = new Bundle();
		try {
			JSONObject result = lc.favLawyer(lawyerId, "15");
			Log.i("favLawyer", "--->favLawyer:" + result.toString());
			String resultCode = result.getString("result");
			bundle.putString("resultCode", resultCode);
			// Unlike favorite(), result "14" here reads favId. Any failure text goes under
			// "resultDesc".
			if (resultCode.equals("14")) {
				bundle.putString("resultDesc", result.getString("exception_desc"));
				bundle.putString("favId",result.getString("favId"));

			} else if (!resultCode.equals("1")) {
				bundle.putString("resultDesc",
						result.getString("exception_desc"));
			}else{
				bundle.putString("favId",
						result.getString("favId"));
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

}

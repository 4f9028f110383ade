/*
 * Holds one notice as a serializable bean with plain getters and setters: numeric activity,
 * article and board ids, string ids, a url, the sender and recipient, content, time and a few
 * extra strings. Two static helpers turn a server reply into beans. Each reads an integer "ret",
 * and only when it is 1 walks the "xd_list" array, mapping every element into a Notice or a User
 * with MyJsonObject.toBean. toString prints every field except m_ex.
 */
package com.talmeria.main.zmit2.chat.entity;

import com.talmeria.main.zmit2.chat.common.MyJsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable {

	private int activity_id;

	private int article_id;

	private int board_id;

	private String group_id;
	private String post_id;
	private String url;
	private String notice_from;

	private String notice_to;

	private String content;

	private String notice_time;
	private String pcontent;
	private String notice_id;
	private String friendID;
	private String notice_to_en;
	private String m_ex;

	public String getM_ex() {
		return m_ex;
	}

	public void setM_ex(String m_ex) {
		this.m_ex = m_ex;
	}

	public String getNotice_to_en() {
		return notice_to_en;
	}

	public void setNotice_to_en(String notice_to_en) {
		this.notice_to_en = notice_to_en;
	}

	public String getFriendID() {
		return friendID;
	}

	public void setFriendID(String friendID) {
		this.friendID = friendID;
	}

	/**
	 * Leaves every field at its default, 0 for the three ints and null for the strings, for a
	 * caller to fill through the setters.
	 */
	public Notice() {
		super();
	}

	public int getArticle_id() {
		return article_id;
	}

	public void setArticle_id(int article_id) {
		this.article_id = article_id;
	}

	public int getBoard_id() {
		return board_id;
	}

	public void setBoard_id(int board_id) {
		this.board_id = board_id;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPcontent() {
		return pcontent;
	}

	public void setPcontent(String pcontent) {
		this.pcontent = pcontent;
	}

	public String getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	public int getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}

	public String getNotice_from() {
		return notice_from;
	}

	public void setNotice_from(String notice_from) {
		this.notice_from = notice_from;
	}

	public String getNotice_to() {
		return notice_to;
	}

	public void setNotice_to(String notice_to) {
		this.notice_to = notice_to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNotice_time() {
		return notice_time;
	}

	public void setNotice_time(String notice_time) {
		this.notice_time = notice_time;
	}

	/**
	 * Returns null only when "ret" is missing or not an int, because getInt throws before the list
	 * exists. Once "ret" is read, the result is always a list. It is empty when ret is not 1, or
	 * when "xd_list" is missing, since the outer catch then returns the list already made. For
	 * example {"ret":1,"xd_list":[{..},{..}]} gives two Notices, while {"ret":0} gives an empty
	 * list.
	 */
	public static List<Notice> convertJSONObjectNoticeList(JSONObject jsonObj) {
		int ret;
		List<Notice> userList = null;
		try {
			ret = jsonObj.getInt("ret");
			userList = new ArrayList<Notice>();
			if (ret == 1) {

				JSONArray jsonArr = jsonObj.getJSONArray("xd_list");
				for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
					try {
						// Each element has its own try, so one that is not a JSONObject, or that
						// fails in toBean, is logged and skipped while the rest are still added. A
						// three-element array with one bad entry gives two Notices.
						JSONObject jsonObject = (JSONObject) jsonArr.opt(i);
						Notice notice = (Notice) MyJsonObject.toBean(
								jsonObject, Notice.class);
						userList.add(notice);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;
	}

	/**
	 * Same steps and the same null, empty and skip rules as convertJSONObjectNoticeList, but each
	 * element becomes a User, and the raw array is first printed to standard output.
	 */
	public static List<User> convertJSONObjectUserList(JSONObject jsonObj) {
		int ret;
		List<User> userList = null;
		try {
			ret = jsonObj.getInt("ret");
			userList = new ArrayList<User>();
			if (ret == 1) {

				JSONArray jsonArr = jsonObj.getJSONArray("xd_list");
				System.out.println("---jsonArr:" + jsonArr.toString());
				for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
					try {
						JSONObject jsonObject = (JSONObject) jsonArr.opt(i);
						User user = (User) MyJsonObject.toBean(jsonObject,
								User.class);
						userList.add(user);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;
	}

	/**
	 * Sets eleven fields. activity_id stays 0, and notice_id, friendID and m_ex stay null until
	 * their setters run.
	 */
	public Notice(int article_id, int board_id, String group_id,
			String post_id, String url, String notice_from, String notice_to,
			String content, String notice_time, String pcontent,
			String notice_to_en) {
		super();
		this.article_id = article_id;
		this.board_id = board_id;
		this.group_id = group_id;
		this.post_id = post_id;
		this.url = url;
		this.notice_from = notice_from;
		this.notice_to = notice_to;
		this.content = content;
		this.notice_time = notice_time;
		this.pcontent = pcontent;
		this.notice_to_en = notice_to_en;
	}

	@Override
	public String toString() {
		return "Notice [notice_id=" + notice_id + ", activity_id="
				+ activity_id + ", article_id=" + article_id + ", board_id="
				+ board_id + ", group_id=" + group_id + ", post_id=" + post_id
				+ ", url=" + url + ", notice_from=" + notice_from
				+ ", notice_to=" + notice_to + ", content=" + content
				+ ", notice_time=" + notice_time + ", pcontent=" + pcontent
				+ ", friendID=" + friendID + ", notice_to_en=" + notice_to_en
				+ "]";
	}

}

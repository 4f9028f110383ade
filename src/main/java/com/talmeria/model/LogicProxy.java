/*
 * Builds JSON request messages for a remote JSON service, posts them over HTTP and returns the
 * parsed JSON reply. Most public methods put a "reqType" code and their fields into a JSONObject
 * and pass it to sendRequestJson. That method adds sessionID and userID from StaticString.appData,
 * decides whether to attach the UTMP cookie, and calls doPost against StaticString.BBS_HOST. The
 * shop and review methods use a "method" key instead and go through sendRequestJson1 and doPost1
 * against StaticString.DIANPING_HOST. Uploads either use multipart bodies (doPost2,
 * doPostUserImage, doPostUserImage1) or return xUtils RequestParams for the caller to send.
 * Requests coded 0601 or 0004 go without the cookie, and their replies are passed to
 * processSession, which writes the UTMP values into StaticString.appData for the cookies of later
 * requests.
 */
package com.talmeria.model;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.talmeria.comm.EmailBean;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.bean.OfficeBean;
import com.talmeria.main.zmit2.bean.OfficeInfoClass;
import com.talmeria.main.zmit2.yimin.LawBean;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no connection between calls: each post builds its own HttpClient, so instances share only
 * the fields below and the static values in StaticString.
 */
public class LogicProxy {
	/**
	 * Holds the raw body of the latest reply from each post method except doPostMutiPhoto. It is
	 * assigned before the status check, so a non-200 body is kept too, and calls on one instance
	 * overwrite each other's value.
	 */
	String test;
	final String rawkey = "RAW_KEY_PLACEHOLDER";

	/**
	 * Starts true; getBoardSections sets it to false when passed true, and nothing in this class
	 * sets it back.
	 */
	Boolean flag = true;

	private static final String tag = "LogicProxy";

	/**
	 * Sends message as one URL-encoded form field named msg to StaticString.BBS_HOST and parses
	 * the reply body as a JSONObject. With cookieFlag true it sends the UTMP cookie read from
	 * StaticString.appData. With cookieFlag false it sends no cookie and instead hands the reply
	 * to processSession, so a login-type reply can store those values.
	 */
	private JSONObject doPost(JSONObject message, Boolean cookieFlag)
			throws WSError {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);// 设置请求超时10秒钟
		HttpConnectionParams.setSoTimeout(params, 30000);// 设置等待数据超时30秒钟

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("msg", message.toString()));
		// A new client per call means no connections or cookies carry over between requests; the
		// session travels only through the Cookie header built below.
		HttpClient httpclient = new DefaultHttpClient(params);

		HttpPost request = new HttpPost(StaticString.BBS_HOST);
		Log.e("banben", "" + request.getProtocolVersion());
		request.setHeader("Charset", "UTF-8");
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		if (cookieFlag) {
			// Cookie values come from the shared appData, so they are whatever processSession last
			// stored; for example key 12, num 3 and user id u1 give
			// "UTMPKEY=12;UTMPNUM=3;UTMPUSERID=u1".
			String cookieStr = String.format("UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s",
					StaticString.appData.getUTMPKEY(), StaticString.appData.getUTMPNUM(),
					StaticString.appData.getUTMPUSERID());
			request.setHeader("Cookie", cookieStr);
		}
		try {
			// 只记录参数名，请求内容可能含有密码
			for (int i = 0; i < parameters.size(); i++) {
				Log.e("msg", "requestaes: list.object  "
						+ parameters.get(i).getName());
			}
			// Encoding the form entity as UTF-8 is what keeps non-ASCII text inside msg intact.
			request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

			HttpResponse response = httpclient.execute(request);
			// The whole body is read and stored in the test field before the status is checked, so
			// even an error page is logged and kept.
			String etiry = (test = EntityUtils.toString(response.getEntity()));
			Log.v("xy LogicProxy", "etiry: " + etiry);
			Log.e("msg", "request: com  httpcode  "
					+ response.getStatusLine().getStatusCode());
			Log.e("msg", "request: com" + etiry + "  httpcode  "
					+ response.getStatusLine().getStatusCode());
			// Any status other than 200 is a NETWORK error, including other 2xx codes such as 204,
			// and the body is then not parsed.
			if (response.getStatusLine().getStatusCode() != 200)
				throw new WSError("http返回状态异常", WSError.NETWORK);
			// A body that is not a JSON object, such as an array or plain text, throws
			// JSONException and becomes a PARSE error below.
			JSONObject json = new JSONObject(etiry);
			// Only cookie-less requests refresh the session, which ties session updates to the
			// reqType codes 0601 and 0004 chosen by the callers.
			if (!cookieFlag)
				processSession(json);
			return json;
		} catch (WSError e) {
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.NETWORK);
		} catch (IOException e) {
			throw new WSError(e.getMessage(), WSError.NETWORK);
		} catch (ParseException e) {
			throw new WSError(e.getMessage(), WSError.NETWORK);
		} catch (JSONException e) {
			// JSON errors, null references and any other runtime failure, including those thrown
			// inside processSession, are all reported as PARSE.
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (NullPointerException e) {
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (Exception e) {
			throw new WSError(e.getMessage(), WSError.PARSE);
		}
	}

	/**
	 * Multipart form of doPost for requests that may carry one file. msg goes as a UTF-8 text
	 * part, and the file at srcPath, if given, goes as a part named by photo. Cookie handling, the
	 * status check, session processing and error mapping are the same as in doPost.
	 */
	private JSONObject doPost2(JSONObject message, String srcPath,
			Boolean cookieFlag, String photo) throws WSError {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);// 设置请求超时10秒钟
		HttpConnectionParams.setSoTimeout(params, 30000);// 设置等待数据超时30秒钟
		HttpClient httpclient = new DefaultHttpClient(params);
		HttpPost request = new HttpPost(StaticString.BBS_HOST);
		MultipartEntity mEntity = new MultipartEntity();
		try {
			// If this charset lookup failed, the msg part would be skipped and the request sent
			// without it; UTF-8 is a charset every Java platform must support.
			mEntity.addPart("msg", new StringBody(message.toString(), Charset
					.forName("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// A null or empty srcPath sends the message alone, so callers can submit text-only changes
		// through the same path.
		if (srcPath != null && !srcPath.equals("")) {
			mEntity.addPart(photo, new FileBody(new File(srcPath)));
		}

		if (cookieFlag) {
			String cookieStr = String.format("UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s",
					StaticString.appData.getUTMPKEY(), StaticString.appData.getUTMPNUM(),
					StaticString.appData.getUTMPUSERID());
			request.setHeader("Cookie", cookieStr);
		}
		// No Content-Type header is set by hand here; the multipart entity supplies its own,
		// including the part boundary.
		request.setEntity(mEntity);
		try {
			HttpResponse response = httpclient.execute(request);
			String etiry = (test = EntityUtils.toString(response.getEntity()));
			Log.e("", "tupianshagnchuan tupian");
			// The same 200-only rule as doPost applies; the status is checked only after the body
			// has been read into test.
			if (response.getStatusLine().getStatusCode() !=200){
				Log.e("", "tupianshagnchuan type exception");
				throw new WSError("http返回状态异常", WSError.NETWORK);
			}
			// The multipart reply is parsed as a single JSON object exactly as in doPost, so an
			// upload reply in any other shape becomes PARSE.
			JSONObject json = new JSONObject(etiry);
			if (!cookieFlag)
				processSession(json);
			return json;
		} catch (WSError e) {
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.NETWORK);
		} catch (IOException e) {
			throw new WSError(e.getMessage(), WSError.NETWORK);
		} catch (ParseException e) {
			throw new WSError(e.getMessage(), WSError.NETWORK);
		} catch (JSONException e) {
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (NullPointerException e) {
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (Exception e) {
			throw new WSError(e.getMessage(), WSError.PARSE);
		}
	}

	/**
	 * Same flow as doPost2, except the file part is always added, under the name given in type.
	 * srcPath must therefore be a non-null path. A missing file is only read when the body is
	 * written during execute, and the IOException that raises maps to NETWORK.
	 */
	private JSONObject doPostUserImage(JSONObject message, String srcPath,
			Boolean cookieFlag, String type) throws WSError {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);// 设置请求超时10秒钟
		HttpConnectionParams.setSoTimeout(params, 30000);// 设置等待数据超时30秒钟
		Log.e("", "tupianshagnchuan post");
		HttpClient httpclient = new DefaultHttpClient(params);
		HttpPost request = new HttpPost(StaticString.BBS_HOST);
		MultipartEntity mEntity = new MultipartEntity();
		try {
			mEntity.addPart("msg", new StringBody(message.toString(), Charset
					.forName("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Log.e("LogicProxy", "username--->"+type+" , str--->"+srcPath);
		mEntity.addPart(type, new FileBody(new File(srcPath)));
		if (cookieFlag) {
			String cookieStr = String.format("UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s",
					StaticString.appData.getUTMPKEY(), StaticString.appData.getUTMPNUM(),
					StaticString.appData.getUTMPUSERID());
			request.setHeader("Cookie", cookieStr);
		}
		request.setEntity(mEntity);
		try {
			HttpResponse response = httpclient.execute(request);
			String etiry = (test = EntityUtils.toString(response.getEntity()));
			Log.e("", "tupianshagnchuan tupian");
			// A non-200 upload reply is logged and raised as NETWORK before any attempt to parse
			// it.
			if (response.getStatusLine().getStatusCode() !=200){
				Log.e("", "tupianshagnchuan type exception");
				throw new WSError("http返回状态异常", WSError.NETWORK);
			}
			JSONObject json = new JSONObject(etiry);
			if (!cookieFlag)
				processSession(json);
			return json;
		} catch (WSError e) {
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.NETWORK);
		} catch (IOException e) {
			throw new WSError(e.getMessage(), WSError.NETWORK);
		} catch (ParseException e) {
			throw new WSError(e.getMessage(), WSError.NETWORK);
		} catch (JSONException e) {
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (NullPointerException e) {
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (Exception e) {
			throw new WSError(e.getMessage(), WSError.PARSE);
		}
	}

	/**
	 * Common path for reqType requests: it stamps session fields onto js, chooses whether the
	 * cookie is sent, then hands off to doPost. These puts run after the caller has filled js, so
	 * when appData is present they replace any sessionID or userID the caller already set.
	 */
	private JSONObject sendRequestJson(JSONObject js) throws WSError {
		if (StaticString.appData != null)
			try {
				js.put("sessionID", StaticString.appData.getSessionID());
				// 注册请求(100007)不附加userID
				if (!js.getString("reqType").equals("100007")) {
					js.put("userID", StaticString.appData.getUTMPUSERID());
					// This later put on the same key replaces the one above, so the userID sent is
					// StaticString.user_name.
					js.put("userID", StaticString.user_name);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// The cookie is on by default; only 0601, the login code used by requestLogin, and 0004 go
		// without it, and only their replies reach processSession.
		Boolean cFlag = true;
		try {
			if (js.getString("reqType").equals("0601")
					|| js.getString("reqType").equals("0004"))
				cFlag = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doPost(js, cFlag);
	}

	// 发送图片到服务器
	public JSONObject sendUserImage(String type, String srcPath,
			String imagename) throws WSError {
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", type);
			if ("attachfile".equals(imagename)) {
				// split("/") on a path with no slash gives the whole path as its single element,
				// and a trailing slash is dropped, so "/x/y/" yields "y" as the last element.
				String strs[] = srcPath.split("/");
				js.put("act", "add");
				js.put("attachname", System.currentTimeMillis()+"_"+strs[strs.length - 1]);
				Log.e("act", strs[strs.length - 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Session fields are added after the attachment fields, and they are skipped entirely when
		// appData is null.
		if (StaticString.appData != null)
			try {
				js.put("sessionID", StaticString.appData.getSessionID());
				js.put("userID", StaticString.appData.getUTMPUSERID());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// With any reqType other than 0601 or 0004 the upload carries the UTMP cookie and its
		// reply does not touch the stored session.
		Boolean cFlag = true;
		try {
			if (js.getString("reqType").equals("0601")
					|| js.getString("reqType").equals("0004"))
				cFlag = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doPostUserImage(js, srcPath, cFlag, imagename);
	}

	/**
	 * Copies login session values from a reply into StaticString.appData. It expects data to be a
	 * JSON array whose first element is an object. A reply whose reqType is 0004 stores UTMPKEY,
	 * UTMPNUM, LOGINTIME and UTMPUSERID without further checks. A reply whose reqType is 0601
	 * stores them, plus username, only when loginResult is "1". Both branches clear LASTACCESS,
	 * and the reqType checked is the one in the reply, not in the request.
	 */
	private void processSession(JSONObject js) throws JSONException {
		if (js != null) {
			// optString returns the empty string rather than null for a missing key, and new
			// JSONArray rejects the empty string with JSONException, which doPost reports as
			// PARSE.
			String data = js.optString("data");
			if (data != null) {
				Log.e("","cookieee data "+data.toString());
				// An empty array gives a null element and nothing is stored; a first element that
				// is not an object fails the cast with ClassCastException, which doPost also maps
				// to PARSE.
				JSONObject jso = (JSONObject) new JSONArray(data).opt(0);
				if (jso != null) {
					Log.e("","cookieee data reqtype"+js.optString("reqType").toString()+" UTMPKEY  "+jso.optInt("UTMPKEY")+" UTMPNUM  "+jso.optInt("UTMPNUM")+" LOGINTIME  "
							+jso.optInt("LOGINTIME")+" UTMPUSERID  "+jso.optString("UTMPUSERID"));
					if (js.optString("reqType").equals("0004")) {
						// Numbers are read with optInt, so a missing or non-numeric field stores 0
						// instead of failing.
						StaticString.appData.setUTMPKEY(jso.optInt("UTMPKEY"));
						StaticString.appData.setUTMPNUM(jso.optInt("UTMPNUM"));
						StaticString.appData.setLOGINTIME(jso.optInt("LOGINTIME"));
						StaticString.appData.setUTMPUSERID(jso.optString("UTMPUSERID"));
						StaticString.appData.LASTACCESS = null;
					} else if (js.optString("reqType").equals("0601"))
						if (jso.has("loginResult")) {
							// loginResult is compared as a string; a numeric 1 in the reply also
							// matches, because optString turns it into "1".
							if (jso.optString("loginResult").equals("1")) {
								StaticString.appData.setUTMPKEY(jso.optInt("UTMPKEY"));
								StaticString.appData.setUTMPNUM(jso.optInt("UTMPNUM"));
								StaticString.appData.setUTMPUSERID(jso
										.optString("UTMPUSERID"));
								StaticString.appData.setLOGINTIME(jso
										.optInt("LOGINTIME"));
								StaticString.appData.LASTACCESS = null;
								// username is taken from the reply object, not from the request
								// that was sent.
								StaticString.appData.setUserName(js.optString("username"));
							}
						}

				}
			}
		}
	}

	// 圈子文章操作权限
	public JSONObject reqClubPermission(String reqType, String clubName)
			throws WSError {
		// In this builder and those like it, a JSONException from put is only printed and the
		// partly filled object is still sent. A null argument makes put drop that key, so the
		// request then goes out without it.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 获得推荐圈文章接口
	public JSONObject requestRecommendedArticle(String reqType, String page,
			String group_id) throws WSError {
		// page and group_id are sent as the strings given, with no conversion to numbers.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("page", page);
			jsonObject.put("group_id", group_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 获取热门圈接口
	public JSONObject requestHotClub(String reqType, String startPos,
			String pageNum, String group_id) throws WSError {
		// Paging goes as startPos plus pageNum, both strings; group_id narrows the list.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("startPos", startPos);
			jsonObject.put("pageNum", pageNum);
			jsonObject.put("group_id", group_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 创建俱乐部接口
	public JSONObject requestCreateClub(String reqType, String enName,
			String cnName, String desc, String group_id, String clubType)
			throws WSError {
		// clubType goes under the key club_type, and the description goes under desc.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("enName", enName);
			jsonObject.put("cnName", cnName);
			jsonObject.put("desc", desc);
			jsonObject.put("group_id", group_id);
			jsonObject.put("club_type", clubType);
			if ("1122".equals(reqType)) {// 社区化圈子创建
				// The coordinates are the shared StaticString.lat and lng, so they are whatever
				// location was last stored there.
				jsonObject.put("lat", StaticString.lat);
				jsonObject.put("lng", StaticString.lng);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 待认证用户请求列表
	public JSONObject requestUndeterminedUserList(String reqType,
			String clubName) throws WSError {
		// The club is identified only by clubName, the same key the other club requests use.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 确定或拒绝待认证用户
	public JSONObject requestUndeterminedUser(String reqType, String act,
			String userName, String clubName) throws WSError {

		// act, userName and clubName are passed through unchanged for the server to apply.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("act", act);
			jsonObject.put("userName", userName);
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestSessionID(String requestType) throws WSError {
		// Sends only reqType plus the session fields; with "0004" the call goes without the cookie
		// and its reply sets the UTMP values through processSession.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 发给邮箱得到修改的密码
	public JSONObject getPsdByEmail(String CodeNum, String userName,
			String emailAddress) throws WSError {
		// Uses the fixed reqType 100012; the user name travels under userid and the code under
		// verify.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100012");
			js.put("userid", userName);
			js.put("mail", emailAddress);
			js.put("verify", CodeNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);
	}

	// 注册
	public JSONObject registUsername(int sixCodeNum, String userName,
			String password, String emailAddress) throws WSError {

		// reqType 100007 is the one case where sendRequestJson adds sessionID but no userID. The
		// code is sent as a JSON number, not a string.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100007");
			js.put("userId", userName);
			js.put("password", password);
			js.put("code", sixCodeNum);
			js.put("mail", emailAddress);
			js.put("lat", StaticString.lat);
			js.put("lng", StaticString.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 邮箱注册
	public JSONObject registEmail(String emailAddress) throws WSError {

		// Fixed reqType 100005 with the address under mail.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100005");
			js.put("mail", emailAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 修改密码
	public JSONObject requestChangePassword(String oldPassword,
			String newPassword, String nickName) throws WSError {
		// Fixed reqType 100003; both passwords and the nickname travel inside msg in the form
		// body.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100003");
			js.put("oldpasswd", oldPassword);
			js.put("newpasswd", newPassword);
			js.put("nickname", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);
	}

	// 收藏夹删除
	public JSONObject cancleCollection(String requestType, String articleFavid)
			throws WSError {
		// favId identifies the entry; the code is chosen by the caller, as in delFavorite.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("favId", articleFavid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 只带reqType的通用请求
	public JSONObject requestComm(String requestType) throws WSError {
		// Shared by the fixed-code getters below; the reply is whatever doPost parses for that
		// code.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 移民文章
	public JSONObject requestYiminArticle(String requestType, int page)
			throws WSError {
		// page is sent as a JSON number here, while requestNews and requestNewsBeauty send it as a
		// string.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 新闻列表
	public JSONObject requestNews(String requestType, int page)
			throws WSError {
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			// String.valueOf turns page 2 into "2", so the server receives a quoted string.
			String pages = String.valueOf(page);
			js.put("page", pages);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}
	
	// 精彩图片
	public JSONObject requestNewsBeauty(String requestType, int page)
			throws WSError {
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			String pages = String.valueOf(page);
			js.put("page", pages);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}
	

	// 顶贴
	public JSONObject requestDingNun(int boardid, String articleid)
			throws WSError {
		// Fixed reqType 0704 with boardid as a number and articleid as given.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "0704");
			js.put("boardid", boardid);
			js.put("articleid", articleid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 帖子列表
	public JSONObject requestStickArticles(String requestType, int pageNum)
			throws WSError {
		// pageNum goes under page as a string, as in requestNews.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			String pages = String.valueOf(pageNum);
			js.put("page", pages);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 精华区列表，路径为空时不带boardFilePath
	public JSONObject requestJinghua(String requestType, String boardName,
			String boardFilePath) throws WSError {
		// boardFilePath must be non-null, since equals is called on it and the resulting
		// NullPointerException is not caught here.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("boardName", boardName);
			if (!boardFilePath.equals(""))
				js.put("boardFilePath", boardFilePath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 精华区文章内容
	public JSONObject requestJinghuaPostContent(String requestType,
			String boardName, String boardFilePath, String essencePath, String essenceFileTitle)
			throws WSError {

		// getcontent is fixed to 1, and every path and title field is sent even when empty.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("getcontent", 1);
			js.put("boardName", boardName);
			js.put("boardFilePath", boardFilePath);
			js.put("path", essencePath);
			js.put("title", essenceFileTitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 版面图片文章
	public JSONObject requestViewPagerPics(String requestType, int boardId)
			throws WSError {
		// boardId is sent as a number under the key boardid.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("boardid", boardId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 版面相同的其他热门文章
	public JSONObject requestSameHotNews(String boardId) throws WSError {
		// Fixed reqType 100008; boardId is sent as a string here, unlike the int board ids
		// elsewhere.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100008");
			js.put("boardId", boardId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 分区热门文章
	public JSONObject requestSectionHotArticles(String requestType, int id)
			throws WSError {
		JSONObject js = new JSONObject();
		try {
			// Key order in the object does not matter; sectionId is sent as a number.
			js.put("sectionId", id);
			js.put("reqType", requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	/**
	 * Same payload as requestComm: reqType alone plus the session fields.
	 */
	public JSONObject requestdata(String requestType) throws WSError {
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);

	}

	// 登录
	public JSONObject requestLogin(String userName, String userPwd,
			int loginFlag, String deviceId) throws WSError {
		// Sends reqType 0601, which sendRequestJson sends without the cookie. The reply then goes
		// through processSession, and only loginResult "1" stores the new session. The password
		// travels inside msg in the form body.
		JSONObject json = new JSONObject();
		Log.e("msg", "staticString.BBSHOST----->" + StaticString.BBS_HOST);
		try {
			json.put("reqType", "0601");
			json.put("username", userName);
			json.put("password", userPwd);
			json.put("app_type", "integrate");
			json.put("device_id", deviceId);
			// Only loginFlag 1 sends "yes"; 0, 2 or any other value sends "no".
			json.put("kickmulti", loginFlag == 1 ? "yes" : "no");
			json.put("lat", StaticString.lat);
			json.put("lng", StaticString.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(json);
	}

	/**
	 * reqType 0600 is outside the cookie-exempt pair, so this check goes with the current UTMP
	 * cookie and its reply does not update the session.
	 */
	public JSONObject isBt(String username, String deviceId) throws WSError {
		JSONObject json = new JSONObject();
		try {
			json.put("reqType", "0600");
			json.put("userid", username);
			json.put("app_type", "integrate");
			json.put("device_id", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(json);
	}

	/**
	 * The caller passes the reqType; the name goes under username.
	 */
	public JSONObject refreshJiaYeData(String type, String username)
			throws WSError {
		JSONObject json = new JSONObject();
		try {
			json.put("reqType", type);
			json.put("username", username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(json);

	}

	/**
	 * 0603 goes with the cookie, and its reply does not pass through processSession, so the local
	 * UTMP fields keep their values after this call.
	 */
	public JSONObject getLogoutData() throws WSError {
		return requestComm("0603");
	}

	// 置顶文章
	public JSONObject getTopArticle() throws WSError {
		// The fixed-code getters in this group differ only in the reqType they pass to
		// requestComm.
		return requestComm("0101");
	}

	// 最热板块
	public JSONObject getHotBoard() throws WSError {
		return requestComm("0104");
	}

	// 精品推荐
	public JSONObject getHotArticle() throws WSError {
		return requestComm("0102");
	}

	// 最新推荐
	public JSONObject getRecArticle() throws WSError {
		return requestComm("0103");

	}

	// 律师列表
	public JSONObject getLawyerList() throws WSError {
		// reqType 0201 takes no city; requestLaweryList uses 0202 with a city.
		return requestComm("0201");
	}

	// 同主题文章
	public JSONObject requestGroupArticle(int boardId, int groupid,
			int beginIndex, int articleNums, int ArticleType) throws WSError {
		Log.e("111", "newshuifu2  boardid :" + boardId + ", group_id :"
				+ groupid + ", pagenum " + beginIndex + ",   num" + articleNums
				+ ", articleType " + ArticleType);
		// Fixed reqType 0002; beginIndex and articleNums go as startPos and getNum, and
		// ArticleType goes as articleType.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "0002");
			js.put("boardId", boardId);
			js.put("groupId", groupid);
			js.put("startPos", beginIndex);
			js.put("getNum", articleNums);
			js.put("articleType", ArticleType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 单个板块文章
	public JSONObject requestSingleNomalArticle(String boardId, String articleId)
			throws WSError {
		Log.e("", "newshuifu2  boardid :" + boardId + ", articleId :"
				+ articleId);
		// Same reqType 0024 as getArticleContentByAticleId, but the ids are sent as strings
		// instead of numbers.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "0024");
			js.put("boardId", boardId);
			js.put("articleId", articleId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 圈子单个内容
	public JSONObject requestSingleClubArticle(String clubName, String articleId)
			throws WSError {
		Log.e("", "newshuifu2   clubName :"
				+ clubName + ", articleId :" + articleId);
		// Fixed reqType 1108 with the club named by clubName and the article by articleId.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "1108");
			js.put("clubName", clubName);
			js.put("articleId", articleId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	public JSONObject requestArticleListByBoard(int board_id, int start_pos,
			int show_nums, int sort_type) throws WSError {
		// Fixed reqType 0003; the paging and sort values go as numbers under startPos, showNums
		// and sortType.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0003");
			jsonObject.put("boardId", board_id);
			jsonObject.put("startPos", start_pos);
			jsonObject.put("showNums", show_nums);
			jsonObject.put("sortType", sort_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject getArticleContentByAticleId(int boardId, int arcticleId)
			throws WSError {
		// Both ids are sent as JSON numbers under boardId and articleId.
		JSONObject jsonObject = new JSONObject();
		Log.e("", "nimeide0024  0024   " + boardId + "   " + arcticleId);
		try {
			jsonObject.put("reqType", "0024");
			jsonObject.put("boardId", boardId);
			jsonObject.put("articleId", arcticleId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 获取移民板块下的文章列表
	public JSONObject getYiminBoardAticleList(String boardId, int pageSize,
			int from, int currentPage) throws WSError {
		// Reuses reqType 0003 with a string boardId, a fixed sortType of 1, and a pageNumber sent
		// alongside startPos.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0003");
			jsonObject.put("boardId", boardId);
			jsonObject.put("startPos", from);
			jsonObject.put("showNums", pageSize);
			jsonObject.put("pageNumber", currentPage);
			jsonObject.put("sortType", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 移民分组
	public JSONObject requestYiminGroup() throws WSError {
		// Fixed code 0204; requestYinminSub takes the code for each subgroup from the caller.
		return requestComm("0204");
	}

	// 移民分组子内容
	public JSONObject requestYinminSub(String requestype) throws WSError {
		// The caller supplies the whole reqType, so this is requestComm under another name, as is
		// requestNewsSub.
		return requestComm(requestype);
	}

	// 新闻分组
	public JSONObject requestNewsGroup() throws WSError {
		return requestComm("0310");
	}

	// 新闻分组子内容
	public JSONObject requestNewsSub(String requestype) throws WSError {
		return requestComm(requestype);
	}

	/**
	 * Passing true clears the flag field; the request is the same 0400 call either way.
	 */
	public JSONObject getBoardSections(Boolean blag) throws WSError {
		if (blag) {
			flag = false;
		}
		return requestComm("0400");
	}

	// 获得某组下面所有讨论区
	public JSONObject requestGetBoardsBySection(int sectionId, int groupId,
			int ylevel) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 0501; ylevel is sent under the key yank.
			jsonObject.put("reqType", "0501");
			jsonObject.put("groupId", groupId);
			jsonObject.put("sectionId", sectionId);
			jsonObject.put("yank", ylevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 圈子列表
	 */
	public JSONObject requestGetTypeClub(int groupId, int pagen, int pagesize)
			throws WSError {
		// Fixed reqType 1102; groupId goes under group, with pagen and pagesize as numbers.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1102");
			jsonObject.put("group", groupId);
			jsonObject.put("pagen", pagen);
			jsonObject.put("pagesize", pagesize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 圈子分类列表
	 */
	public JSONObject requestClubGroupList() throws WSError {
		// Fixed reqType 1101 with no other fields.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1101");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 根据名称查找圈子
	 */
	public JSONObject requestSearchClubByName(String en_name,
			String ch_name, int group, int pagen, int pagesize)
			throws WSError {
		// Fixed reqType 1118; en_name is sent together with group and the paging numbers.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1118");
			jsonObject.put("en_name", en_name);
			jsonObject.put("group", group);
			jsonObject.put("pagen", pagen);
			jsonObject.put("pagesize", pagesize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 根据圈子名称 获取圈子详细信息
	 */
	public JSONObject requestClubDetail(String clubId,
			String clubName, int sort_type) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 1103 with the club named by clubName.
			jsonObject.put("reqType", "1103");
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 获取圈子的权限
	 */
	public JSONObject requestClubPermission(String clubName) throws WSError {
		// Fixed reqType 1126, while reqClubPermission sends the same clubName under a code chosen
		// by the caller.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1126");
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 向用户发送入圈邀请
	 */
	public JSONObject requestInviteClub(String clubName,
			String userid) throws WSError {
		// Fixed reqType 1100; the invited user id goes under invitee.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1100");
			jsonObject.put("clubName", clubName);
			jsonObject.put("invitee", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 获得圈子成员列表
	 */
	public JSONObject requestGetClubMemberList(String clubName,
			int pagen, int pagesize) throws WSError {
		// Fixed reqType 1112 with numeric pagen and pagesize.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1112");
			jsonObject.put("clubName", clubName);
			jsonObject.put("pagen", pagen);
			jsonObject.put("pagesize", pagesize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 申请入圈
	 */
	public JSONObject requestJoinClub(String clubId, String clubName,
			String desc) throws WSError {
		// Fixed reqType 1104; the application text goes under desc.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1104");
			jsonObject.put("clubName", clubName);
			jsonObject.put("desc", desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 判断是否已入圈
	 */
	public JSONObject checkMember(String clubName) throws WSError {
		// Fixed reqType 1117 with only clubName.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1117");
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 查询版面详情
	 */
	public JSONObject queryBoardDetail(String boardName) throws WSError {
		// Fixed reqType 100009 with boardName as the key.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "100009");
			jsonObject.put("boardName", boardName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 退出圈子
	 */
	public JSONObject requestQuitClub(String clubId, String clubName)
			throws WSError {
		// Fixed reqType 1105 with only clubName.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1105");
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 获取圈子文章列表
	 */
	public JSONObject requestArticleListByClub(String clubId,
			String clubName, int start_pos, int show_nums, int sort_type)
			throws WSError {
		// Fixed reqType 1106, with the same startPos, showNums and sortType keys as the board list
		// in requestArticleListByBoard.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1106");
			jsonObject.put("clubName", clubName);
			jsonObject.put("startPos", start_pos);
			jsonObject.put("showNums", show_nums);
			jsonObject.put("sortType", sort_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 获取圈子文章评论列表
	 */
	public JSONObject requestArticleReplyByClub(String clubId,
			String clubName, String groupId, String articleId,
			int start_pos, int show_num, int sort_type) throws WSError {
		// Fixed reqType 1107; show_num goes under getNum and sort_type under ORIGIN.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1107");
			jsonObject.put("clubName", clubName);
			jsonObject.put("groupId", groupId);
			jsonObject.put("articleId", articleId);
			jsonObject.put("startPos", start_pos);
			jsonObject.put("getNum", show_num);
			jsonObject.put("ORIGIN", sort_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestJiayeComm(String requestType, int fromindex,
			int getnum, int pageNo) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", requestType);
			jsonObject.put("from", fromindex);
			jsonObject.put("num", getnum);
			// This userID is the stored user name, but sendRequestJson puts userID again
			// afterwards when appData is present, so the value sent is StaticString.user_name.
			jsonObject.put("userID", StaticString.appData.getUserName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 收藏列表
	public JSONObject getConllectionData(String requestype, String userId,
			String type, String from, String num) throws WSError {
		// The user id goes under user, a key separate from the userID that sendRequestJson adds.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", requestype);
			jsonObject.put("user", userId);
			jsonObject.put("type", type);
			jsonObject.put("from", from);
			jsonObject.put("num", num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject getOnlineNum() throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Same reqType 0006 and payload as getOnLineUserList.
			jsonObject.put("reqType", "0006");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject sendBlackList(String userId, String friendId)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 08041 and black_user_id as in requestAddBlackList; this one also sends an empty
			// expr.
			jsonObject.put("reqType", "08041");
			jsonObject.put("userID", userId);
			jsonObject.put("black_user_id", friendId);
			jsonObject.put("expr", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject getMyBlackList(String userId, String nickName)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 0804 with userID and nickname.
			jsonObject.put("reqType", "0804");
			jsonObject.put("userID", userId);
			jsonObject.put("nickname", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject getMyFriendList(String userId, String nickName)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 0803 with the same keys as getMyBlackList.
			jsonObject.put("reqType", "0803");
			jsonObject.put("userID", userId);
			jsonObject.put("nickname", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject getOnLineUserList() throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Same payload as getOnlineNum.
			jsonObject.put("reqType", "0006");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject sendEmailToFriend(String myID, String friendsID,
			String email_text, String email_title) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 0908; backup and signature are always sent as the number 0.
			jsonObject.put("reqType", "0908");
			jsonObject.put("userID", myID);
			jsonObject.put("touserid", friendsID);
			jsonObject.put("text", email_text);
			jsonObject.put("title", email_title);
			jsonObject.put("backup", 0);
			jsonObject.put("signature", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject deleteEmailBox(String boxname, String path, String index)
			throws WSError {
		Log.e("msg", "删除文件夹");
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 0905; index is sent as the string given.
			jsonObject.put("reqType", "0905");
			jsonObject.put("boxname", boxname);
			jsonObject.put("path", path);
			jsonObject.put("index", index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject deleteEmail(String dir, String filename) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 0914 with the message named by dir and filename.
			jsonObject.put("reqType", "0914");
			jsonObject.put("dir", dir);
			jsonObject.put("filename", filename);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject deleteFromBlack(String myID, String friendID)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 08042 with numBlackId, the same payload deleteBlackFriend and
			// requestCancelAddBlackList build.
			jsonObject.put("reqType", "08042");
			jsonObject.put("userID", myID);
			jsonObject.put("numBlackId", friendID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject addFriend(String myID, String friendID) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 08031 without app_reason; requestAddFriendsApply sends the same code with a
			// reason.
			jsonObject.put("reqType", "08031");
			jsonObject.put("userID", myID);
			jsonObject.put("friend_user_id", friendID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject deleteFriend(String myID, String friendID)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 08032 with numFriendsId, the same payload as requestDeleteFriend.
			jsonObject.put("reqType", "08032");
			jsonObject.put("userID", myID);
			jsonObject.put("numFriendsId", friendID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject deleteBlackFriend(String myID, String friendID)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Identical in code and keys to deleteFromBlack.
			jsonObject.put("reqType", "08042");
			jsonObject.put("userID", myID);
			jsonObject.put("numBlackId", friendID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestUserInfo(int num_userid, String userName)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 0604; the numeric id goes under nid and the name under userid.
			jsonObject.put("reqType", "0604");
			jsonObject.put("nid", num_userid);
			jsonObject.put("userid", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 发布文章前，判断个人权限
	public JSONObject getPostArticlePermission(int boardID) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 0007 with boardId as a number.
			jsonObject.put("reqType", "0007");
			jsonObject.put("boardId", boardID);
			jsonObject.put("userID", StaticString.appData.getUserName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 发表或回复版面文章，reID为0时不带reID
	public JSONObject postArticlesBoardId(int boardID, int reID, String title,
			String VerifyCode, String content, String keyWord) throws WSError {
		// Builds reqType 0701; title, verifyCode, content and keyWord are sent as given, and the
		// location comes from StaticString.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0701");
			jsonObject.put("boardId", boardID);
			if (reID != 0) {
				jsonObject.put("reID", reID);
			}
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			// When appData is present, sendRequestJson replaces this userID with
			// StaticString.user_name.
			jsonObject.put("userID", StaticString.appData.getUserName());
			// clientType is always "android" for this request.
			jsonObject.put("clientType", "android");
			jsonObject.put("lat", StaticString.lat);
			jsonObject.put("lng", StaticString.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject postArticlesBoardId(int boardID, int reID, String title,
			String VerifyCode, String content, String keyWord,
			String article_id) throws WSError {
		// Same as the six-argument form, plus article_id; both send reqType 0701.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0701");
			jsonObject.put("boardId", boardID);
			if (reID != 0) {
				jsonObject.put("reID", reID);
			}
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			jsonObject.put("userID", StaticString.appData.getUserName());
			jsonObject.put("clientType", "android");
			jsonObject.put("article_id", article_id);
			jsonObject.put("lat", StaticString.lat);
			jsonObject.put("lng", StaticString.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 收藏，articleid为空时只收藏版面
	public JSONObject favorite(String favType, String boardid,
			String articleid, String favTitle, String favDesc) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// The same id goes under both boardid and clubId. articleid must be non-null, since
			// length() is called on it.
			jsonObject.put("reqType", "1001");
			jsonObject.put("favType", favType);
			jsonObject.put("boardid", boardid);
			jsonObject.put("clubId", boardid);
			if (articleid.length() > 0) {
				jsonObject.put("articleid", articleid);
			}
			jsonObject.put("favTitle", favTitle);
			jsonObject.put("favDesc", favDesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject delFavorite(String reqType, String favId) throws WSError {
		// Same shape as cancleCollection: the caller's code with favId.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("favId", favId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject search(String reqType, String key) throws WSError {
		// The caller's code with the search text under key.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject postArticlesClubId(String clubId, String clubName,
			String reID, String title, String VerifyCode, String content,
			String keyWord) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// The club id key is spelled ClUB_ID exactly as written, and reID is always sent as a
			// string, unlike the board version, which leaves out a reID of 0.
			jsonObject.put("reqType", "1110");
			jsonObject.put("ClUB_ID", clubId);
			jsonObject.put("clubName", clubName);
			jsonObject.put("reID", reID);
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			jsonObject.put("userID", StaticString.appData.getUserName());
			jsonObject.put("clientType", "android");
			jsonObject.put("lat", StaticString.lat);
			jsonObject.put("lng", StaticString.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject UpdateArticlesBoardId(int boardID, int reID,
			String title, String VerifyCode, String content, String keyWord)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 0023; reID is sent as articleId, and no clientType is added.
			jsonObject.put("reqType", "0023");
			jsonObject.put("boardId", boardID);
			jsonObject.put("articleId", reID);
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			jsonObject.put("userID", StaticString.appData.getUserName());
			jsonObject.put("lat", StaticString.lat);
			jsonObject.put("lng", StaticString.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject UpdateArticlesClubId(String clubId, String clubName,
			String reID, String title, String VerifyCode, String content,
			String keyWord) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 1115; here the club id key is clubId in camel case.
			jsonObject.put("reqType", "1115");
			jsonObject.put("clubId", clubId);
			jsonObject.put("clubName", clubName);
			jsonObject.put("articleId", reID);
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			jsonObject.put("userID", StaticString.appData.getUserName());
			jsonObject.put("lat", StaticString.lat);
			jsonObject.put("lng", StaticString.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject deleteArticleById(String boardID, String reID)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 0022 with string ids; deleteArticleByArticleId sends the same code with numeric
			// ids and the text fields.
			jsonObject.put("reqType", "0022");
			jsonObject.put("boardId", boardID);
			jsonObject.put("articleId", reID);
			jsonObject.put("userID", StaticString.appData.getUserName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject deleteArticleByArticleId(int boardID, int reID,
			String title, String VerifyCode, String content, String keyWord)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Same code as deleteArticleById, plus title, verifyCode, content and keyWord.
			jsonObject.put("reqType", "0022");
			jsonObject.put("boardId", boardID);
			jsonObject.put("articleId", reID);
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			jsonObject.put("userID", StaticString.appData.getUserName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject deleteClubArticleByArticleId(String clubName,
			String reID, String title, String VerifyCode, String content,
			String keyWord) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 1116 for club articles, with articleId as a string.
			jsonObject.put("reqType", "1116");
			jsonObject.put("clubName", clubName);
			jsonObject.put("articleId", reID);
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			jsonObject.put("userID", StaticString.appData.getUserName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestEmailList(String reqType, String option,
			int page, String path) throws WSError {
		Log.e("", "email  reqtype ;" + reqType + "  option  ;" + option
				+ "page ;" + page + " path ;" + path);
		JSONObject jsonObject = new JSONObject();
		try {
			// page is sent as a number and path as the string given.
			jsonObject.put("reqType", reqType);
			jsonObject.put("option", option);
			jsonObject.put("page", page);
			jsonObject.put("path", path);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestEmail(String reqType, String dir, int num)
			throws WSError {
		Log.e("", "email  +reqType" + reqType + " dir " + dir + " num " + num);
		JSONObject jsonObject = new JSONObject();
		try {
			// num is sent as a number with the folder under dir.
			jsonObject.put("reqType", reqType);
			jsonObject.put("dir", dir);
			jsonObject.put("num", num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestEmailBox(String reqType) throws WSError {
		Log.e("qw", "email  + reqtype" + reqType);
		JSONObject jsonObject = new JSONObject();
		try {
			// Only the code the caller passes plus the session fields.
			jsonObject.put("reqType", reqType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestPostEmail(String reqType, EmailBean email)
			throws WSError {
		Log.e("", "email  retqtype" + reqType + "email" + email);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			// email must be non-null; receiver goes to touserid and content to text.
			jsonObject.put("touserid", email.getReceiver());
			jsonObject.put("title", email.getTitle());
			jsonObject.put("text", email.getContent());
			jsonObject.put("signature", email.getSignature());
			jsonObject.put("backup", email.getBackup());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject reqCheckUUID(String reqType, String UUID, String type,
			String deviceId) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// device_id, the shared coordinates and app_type "integrate" go alongside UUID and
			// type.
			jsonObject.put("device_id", deviceId);
			jsonObject.put("lat", StaticString.lat);
			jsonObject.put("lng", StaticString.lng);
			jsonObject.put("reqType", reqType);
			jsonObject.put("UUID", UUID);
			jsonObject.put("type", type);
			jsonObject.put("app_type", "integrate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject registNewUser(String reqType, String UUID, String type,
			String userName, String mail, String deviceId) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Same keys as reqCheckUUID, plus userName and mail.
			jsonObject.put("reqType", reqType);
			jsonObject.put("UUID", UUID);
			jsonObject.put("type", type);
			jsonObject.put("userName", userName);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("lat", StaticString.lat);
			jsonObject.put("lng", StaticString.lng);
			jsonObject.put("mail", mail);
			jsonObject.put("app_type", "integrate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject bindOldUser(String reqType, String UUID, String type,
			String userName, String passWord) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Sends the UUID with the existing account name and passWord for the server to link
			// them.
			jsonObject.put("reqType", reqType);
			jsonObject.put("UUID", UUID);
			jsonObject.put("type", type);
			jsonObject.put("userName", userName);
			jsonObject.put("passWord", passWord);
			jsonObject.put("app_type", "integrate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject checkUsername(String reqType, String userName,
			String mail) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Sends userName and mail with app_type "integrate".
			jsonObject.put("reqType", reqType);
			jsonObject.put("userName", userName);
			jsonObject.put("mail", mail);
			jsonObject.put("app_type", "integrate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestRecommendedApp(String reqType, String startPos,
			String pageNum) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// startPos and pageNum go as strings.
			jsonObject.put("reqType", reqType);
			jsonObject.put("startPos", startPos);
			jsonObject.put("pageNum", pageNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 按站点区分app_type获取版本信息
	public JSONObject getVersionFrom() throws WSError {
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100027");
			// Exact string match on StaticString.BASE_URL: only that one value selects the _com
			// type, and any other value, even one that differs only by a trailing slash, selects
			// _cn.
			if (StaticString.BASE_URL.equals("http://www.forum.example")) {
				js.put("app_type", "space_Android_com");
			} else {
				js.put("app_type", "space_Android_cn");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	public JSONObject requestVisaNews(String reqType) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Only the caller's code plus the session fields.
			jsonObject.put("reqType", reqType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestYiminNews(String reqType, int page)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// page is sent as a number, as in requestYiminArticle.
			jsonObject.put("reqType", reqType);
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * Turns the distance from the stored position to a point into a short Chinese phrase: walking
	 * minutes, driving minutes, or just "far".
	 */
	public String getDistanceInfo(double lat, double lng) {
		// Flat-surface approximation in metres: 111111 m per degree of latitude, and 110880 m per
		// degree of longitude scaled by the cosine of the given latitude. A point 0.01 degrees
		// north of the stored position is about 1111 m away.
		double distance = Math.sqrt(Math.pow((lat - StaticString.lat) * 111111.0, 2)
				+ Math.pow((lng - StaticString.lng) * 110880 * Math.cos(lat * Math.PI / 180), 2));
		String disInfo = "";
		int time = 0;
		// Up to 1660 m counts as walking at 83 m per minute (about 5 km/h); 1111 m gives 13
		// minutes after the int cast.
		if (distance <= 1.66 * 1000) {
			time = (int) (distance / 83);
			disInfo = "距离很近,步行需" + time + "分钟";
		} else if (distance > 1.66 * 1000 && distance <= 20000.0) {
			time = (int) (distance / 1000);
			disInfo = "距离较近,开车需要" + time + "分钟";
		} else {
			// Beyond 20 km no time is given; a NaN distance fails both comparisons and lands here
			// too.
			disInfo = "距离较远";
		}
		return disInfo;
	}
	
	// 广场签到
	public RequestParams requestToQianDao(String str, int shopid,
			String cnName, String city_type, String content,
			List<ImageBean> icons)
			throws WSError {
		// Builds the payload under method rather than reqType and returns xUtils RequestParams for
		// the caller to send; nothing goes over the network here.
		JSONObject js = new JSONObject();
		try {
			js.put("method", str);
			js.put("shopid", shopid);
			js.put("cnName", cnName);
			js.put("city_type", city_type);
			js.put("content", content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (StaticString.appData != null) {
			try {
				js.put("sessionID", StaticString.appData.getSessionID());
				// userID here is the UTMP user id, not StaticString.user_name.
				js.put("userID", StaticString.appData.getUTMPUSERID());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Boolean cFlag = true;
		try {
			// This payload has no reqType, so getString throws, the exception is printed and cFlag
			// stays true, which means the cookie is always attached.
			if (js.getString("reqType").equals("0601")
					|| js.getString("reqType").equals("0004"))
				cFlag = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  doPostMutiPhoto(js, icons, cFlag);
	}

	// 组装多图上传的请求参数
	private RequestParams doPostMutiPhoto(JSONObject json, List<ImageBean> imgList,
			Boolean cookieFlag) throws WSError {
		// Packs msg as a text field and each image path as a file field named photo[0], photo[1]
		// and so on in list order, so two images give photo[0] and photo[1]. imgList must be
		// non-null, and an empty list sends msg alone.
		RequestParams params = new RequestParams();
		params.addBodyParameter("msg", json.toString()); 
		for (int i = 0; i < imgList.size(); i++) {
			String srcPath = imgList.get(i).getPicPath();
			Log.i("srcPath", "--->srcPath:"+srcPath);
			// new File only wraps the path; a missing file is not detected here but when the
			// params are sent.
			params.addBodyParameter("photo[" + i + "]", new File(srcPath));  
		}
		if (cookieFlag) {
			String cookieStr = String.format("UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s",
					StaticString.appData.getUTMPKEY(), StaticString.appData.getUTMPNUM(),
					StaticString.appData.getUTMPUSERID());
			// The cookie rides on the returned params, so it goes with whatever sends them.
			params.addHeader("Cookie", cookieStr);
		}
		return params;
	}

	public JSONObject requestQianDaoList(int shop_id, int startPos)
			throws WSError {
		JSONObject js = new JSONObject();
		try {
			// method requests go through sendRequestJson1 to DIANPING_HOST; startPos is sent under
			// page.
			js.put("method", "getShopSign");
			js.put("shopid", shop_id);
			js.put("page", startPos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson1(js);
	}

	public JSONObject requestMySign(int startPos)
			throws WSError {
		JSONObject js = new JSONObject();
		try {
			// Fixed method getMySign; startPos goes under page as a number.
			js.put("method", "getMySign");
			js.put("page", startPos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson1(js);
	}

    /**
     * Same approximation as getDistanceInfo, returned in metres; sqrt never yields a negative, so
     * the guard only turns NaN into 0.
     */
    public double getDistance(double lat, double lng) {
        double distance = Math.sqrt(Math.pow((lat - StaticString.lat) * 111111, 2) + Math.pow((lng - StaticString.lng) * 110880 * Math.cos(lat * Math.PI / 180), 2));
        return distance > 0 ? distance : 0;
    }	
	
	// 带图片的商家点评
	public RequestParams requestComment(String str, int id, int comment,
			int tasteComment, int envirComment, int serviceComment,
			String content, String cost,String hasPark,String hasWifi, double lng, double lat,
			List<ImageBean> icons) throws WSError {
		// Scores are sent as strings, except env_score, which stays a number. lng and lat here are
		// the arguments, not StaticString. Like requestToQianDao, it returns parameters for the
		// caller to send.
		JSONObject js = new JSONObject();
		try {
			js.put("method", str);
			js.put("shop_id", String.valueOf(id));
			js.put("avg_score", String.valueOf(comment));
			js.put("taste_score", String.valueOf(tasteComment));
			js.put("env_score", envirComment);
			js.put("sev_score", String.valueOf(serviceComment));
			js.put("content", content);
			js.put("consume", cost);
			js.put("park", hasPark);
			js.put("wifi", hasWifi);
			js.put("lng", lng);
			js.put("lat", lat);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (StaticString.appData != null) {
			try {
				js.put("sessionID", StaticString.appData.getSessionID());
				js.put("userID", StaticString.appData.getUTMPUSERID());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Boolean cFlag = true;
		try {
			// With no reqType in this payload the lookup throws, so the cookie is always attached.
			if (js.getString("reqType").equals("0601")
					|| js.getString("reqType").equals("0004"))
				cFlag = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return doPostMutiPhoto(js, icons, cFlag);
	}
	
	public JSONObject requestNewShop(String city) throws WSError {
		JSONObject js = new JSONObject();
		try {
			// The fixed method new_shop with the city name.
			js.put("method", "new_shop"); 
			js.put("city", city); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson1(js);
	}
	
	// 获取城市列表
    public JSONObject requestCity() throws WSError {
        // reqType 0200 through sendRequestJson; the requestCity overload that takes a string uses
        // a method key and sendRequestJson1 instead.
        JSONObject js = new JSONObject();
        try {
			js.put("reqType", "0200");
        
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson(js);
    }

	// 律师列表
	public JSONObject requestLaweryList(String city) throws WSError {
		JSONObject js = new JSONObject();
		try {
			// Code 0202 narrows the lawyer list by city.
			js.put("reqType", "0202");
			js.put("city", city);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}
	
	// 获取律师详情
	public JSONObject requestLawyerInfo(int lawyerId) throws WSError {

		JSONObject obj = new JSONObject();
		try {
			// Fixed reqType 0225 with the numeric lawyer_id.
			obj.put("reqType", "0225");
			obj.put("lawyer_id", lawyerId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(obj);
	}
	
	// 删除收藏的律师
	public JSONObject delFavLawyer(String favId) throws WSError {

		JSONObject obj = new JSONObject();
		try {
			// Fixed reqType 1006; the id goes under fav_lawyer_id.
			obj.put("reqType", "1006");
			obj.put("fav_lawyer_id", favId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(obj);
	}

	// 收藏律师
	public JSONObject favLawyer(int lawyerId, String favType)
			throws WSError {

		JSONObject obj = new JSONObject();
		try {
			// Same code 1001 as favorite, but the target goes under lawyer_id.
			obj.put("reqType", "1001");
			obj.put("favType", favType);
			obj.put("lawyer_id", lawyerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(obj);
	}
	
	// 修改律师信息，附带新增、删除和修改的办公室
	public JSONObject requestToJoinModifyLawyer(String type,
	        LawBean mlawBean, int law_id,String attachment) throws WSError {
	    // Sends the lawyer fields plus three arrays taken from the static lists in
	    // OfficeInfoClass: tabs for new offices with full address data, delTab with only tab_id,
	    // and modTab with tab_id and the editable contact fields. The lists are read but not
	    // cleared here. The icon path from the bean goes through doPost2 as a file part named
	    // attachment, and is left out when empty.
	    JSONObject js = new JSONObject();

	    Log.i("srcPath", "--->srcpath:"+mlawBean.getLawIconUrl());
	    try {
	        js.put("reqType", type);
	        js.put("lawyer_name", mlawBean.getLawName());
	        js.put("lawyer_id", law_id);
	        js.put("office", mlawBean.getOffice());
	        js.put("introduction", mlawBean.getDescription());
	        js.put("business", mlawBean.getBusiness());
	        js.put("website", mlawBean.getWebsite());
	        // Each of the three lists must be non-null, since size() is called on it and the
	        // NullPointerException is not caught here.
	        List<OfficeBean> list=OfficeInfoClass.addNewOfficeList;
	        JSONArray tabs=new JSONArray();
	        for(int i=0;i<list.size();i++)
	        {
	        	JSONObject obj=new JSONObject();
	        	obj.put("country_cname", list.get(i).getCountry_cnName());
	        	obj.put("country", list.get(i).getCountry_EnName());
	        	obj.put("city_cname", list.get(i).getCity_cnName());
	        	obj.put("city", list.get(i).getCity_EnName());
	        	obj.put("street", list.get(i).getStreet());
	        	obj.put("telephone", list.get(i).getTelephone());
	        	obj.put("fax", list.get(i).getFax());
	        	obj.put("email", list.get(i).getEmail());
	        	// New offices keep their own office id as tab_id, unlike requestToJoinLawyer2,
	        	// which sends 0.
	        	obj.put("tab_id", list.get(i).getOfficeId());
	        	Log.i("tabId", "--->tabId:"+list.get(i).getOfficeId()+","+list.get(i).getCountry_cnName());
	        	tabs.put(obj);
	        }
	        List<OfficeBean> del=OfficeInfoClass.delLawbeanList;
	        JSONArray delTab=new JSONArray();
	        for(int i=0;i<del.size();i++)
	        {
	        	JSONObject obj=new JSONObject();
	        	obj.put("tab_id", del.get(i).getOfficeId());
	        	delTab.put(obj);
	        }
	        List<OfficeBean> modify=OfficeInfoClass.modifyBeanList;
	        JSONArray modTab=new JSONArray();
	        for(int i=0;i<modify.size();i++)
	        {
	        	JSONObject obj=new JSONObject();
	        	obj.put("tab_id", modify.get(i).getOfficeId());
	        	obj.put("street", modify.get(i).getStreet());
	        	obj.put("telephone", modify.get(i).getTelephone());
	        	obj.put("fax", modify.get(i).getFax());
	        	obj.put("email", modify.get(i).getEmail());
	        	modTab.put(obj);
	        }
	        // The arrays are attached even when empty, so all three keys are always present.
	        js.put("tabs", tabs);
	        js.put("delTab", delTab);
	        js.put("modTab", modTab);
	        Log.i("LogicProxy", "--->addNewSize:"+list.size()+",delList:"+del.size()+",modifyList:"+modify.size());
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    if (StaticString.appData != null) {
	        try {
	            js.put("sessionID", StaticString.appData.getSessionID());
	            js.put("userID", StaticString.appData.getUTMPUSERID());
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }

	    Boolean cFlag = true;
	    try {
	        // The cookie is left off only if the caller passes 0601 or 0004 as type.
	        if (js.getString("reqType").equals("0601")
	                || js.getString("reqType").equals("0004"))
	            cFlag = false;
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    return doPost2(js, mlawBean.getLawIconUrl(), cFlag,attachment);
	}
	  
	public JSONObject requestMyInfo(String reqType) throws WSError {

		JSONObject object = new JSONObject();
		try {
			// Only the caller's code plus the session fields.
			object.put("reqType", reqType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(object);
	}
	  
	// 申请加入律师，所有办公室作为新增(tab_id为0)
	public JSONObject requestToJoinLawyer2(String type, LawBean mlawBean,String attachment)
	        throws WSError {
	    // Same shape as the modify request, but without lawyer_id, delTab or modTab; the offices
	    // come from the bean's own list instead of the shared static lists.
	    JSONObject js = new JSONObject();

	    try {
	        js.put("reqType", type);
	        js.put("lawyer_name", mlawBean.getLawName());
	        js.put("office", mlawBean.getOffice());
	        js.put("introduction", mlawBean.getDescription());
	        js.put("business", mlawBean.getBusiness());
	        js.put("website", mlawBean.getWebsite());
	       
	        JSONArray tabs=new JSONArray();
	        List<OfficeBean> list=mlawBean.getOfficeInfolist();
	        for(int i=0;i<list.size();i++)
	        {
	        	JSONObject obj=new JSONObject();
	        	obj.put("country_cname", list.get(i).getCountry_cnName());
	        	obj.put("country", list.get(i).getCountry_EnName());
	        	obj.put("city_cname", list.get(i).getCity_cnName());
	        	obj.put("city", list.get(i).getCity_EnName());
	        	obj.put("street", list.get(i).getStreet());
	        	obj.put("telephone", list.get(i).getTelephone());
	        	obj.put("fax", list.get(i).getFax());
	        	obj.put("email", list.get(i).getEmail());
	        	obj.put("tab_id", 0);
	        	tabs.put(obj);
	        }
	        js.put("tabs", tabs);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    if (StaticString.appData != null) {
	        try {
	            js.put("sessionID", StaticString.appData.getSessionID());
	            js.put("userID", StaticString.appData.getUTMPUSERID());
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }

	    Boolean cFlag = true;
	    try {
	        if (js.getString("reqType").equals("0601")
	                || js.getString("reqType").equals("0004"))
	            cFlag = false;
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    // The icon path goes through doPost2, which skips the file part when the path is null or
	    // empty.
	    return doPost2(js, mlawBean.getLawIconUrl(), cFlag,attachment);
	}

    public JSONObject requestTuiJian(String str,String city)throws WSError {
        JSONObject js = new JSONObject();
        try {
        	// The caller's method with city, sent through sendRequestJson1; requestBestshop builds
        	// the same payload.
        	js.put("method", str);
            js.put("city", city);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
    }

    // 点评接口的请求，按method区分
    private JSONObject sendRequestJson1(JSONObject js) throws WSError {
        // Counterpart of sendRequestJson for method payloads. It adds sessionID, and userID as
        // StaticString.user_name except when method is shop_recommend. A payload without method
        // throws at the first getString, which leaves sessionID set and userID absent.
        if (StaticString.appData != null)
            try {
                js.put("sessionID",StaticString.appData.getSessionID());
                if (!js.getString("method").equals("shop_recommend")) {
                    js.put("userID", StaticString.user_name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        Boolean cFlag = true;
        try {
            // The cookie exemption compares method with the codes 0601 and 0004, so only a method
            // with one of those exact values goes without the cookie and has its reply passed to
            // processSession.
            if (js.getString("method").equals("0601")
                    || js.getString("method").equals("0004"))
                cFlag = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("test2", js.toString());

        return doPost1(js, cFlag);
    }

    /**
     * Same as doPost, but posts to StaticString.DIANPING_HOST and sets no Charset header.
     */
    private JSONObject doPost1(JSONObject message, Boolean cookieFlag)
            throws WSError {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);// 设置请求超时10秒钟
        HttpConnectionParams.setSoTimeout(params, 30000);// 设置等待数据超时30秒钟

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("msg", message.toString()));
        Log.e("test3", message.toString());
        HttpClient httpclient = new DefaultHttpClient(params);
        HttpPost request = new HttpPost(StaticString.DIANPING_HOST);
        // setHeader replaces an earlier header of the same name, so the Content-Type actually sent
        // is the form-urlencoded one on the next line.
        request.setHeader("Content-Type", "text/html;charset=UTF-8");
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        if (cookieFlag) {
            String cookieStr = String.format("UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s",
                    StaticString.appData.getUTMPKEY(),
                    StaticString.appData.getUTMPNUM(),
                    StaticString.appData.getUTMPUSERID());
            request.setHeader("Cookie", cookieStr);
        }
        try {
            for (int i = 0; i < parameters.size(); i++) {
                Log.e("test4", "requestaes: list.object  "
                        + parameters.get(i).toString());
            }
            request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

            HttpResponse response = httpclient.execute(request);
            String etiry = (test = EntityUtils.toString(response.getEntity()));

            Log.e("msg", "request: com  httpcode  "
                    + response.getStatusLine().getStatusCode());
            Log.e("msg", "request: com" + etiry + "  httpcode  "
                    + response.getStatusLine().getStatusCode());
            // Same 200-only rule as doPost; the body is already in test when this check throws.
            if (response.getStatusLine().getStatusCode() != 200){
                throw new WSError("http返回状态异常", WSError.NETWORK);
            }
            // A reply that is not one JSON object becomes PARSE, as in the other post methods.
            JSONObject json = new JSONObject(etiry);
            if (!cookieFlag)
                processSession(json);
            return json;
        } catch (WSError e) {
            throw e;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new WSError(e.getMessage(), WSError.NETWORK);
        } catch (IOException e) {
            throw new WSError(e.getMessage(), WSError.NETWORK);
        } catch (ParseException e) {
            throw new WSError(e.getMessage(), WSError.NETWORK);
        } catch (JSONException e) {
            throw new WSError(e.getMessage(), WSError.PARSE);
        } catch (NullPointerException e) {
            throw new WSError(e.getMessage(), WSError.PARSE);
        } catch (Exception e) {
            throw new WSError(e.getMessage(), WSError.PARSE);
        }
    }
    
    // 推荐部分
    public JSONObject requestBestshop(String str,String city)throws WSError {
        JSONObject js = new JSONObject();
        try {
        	// The same method-and-city payload as requestTuiJian.
        	js.put("method", str);
            js.put("city", city);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
    }
    
    // 广场搜索商户
    public JSONObject requestSearchMerchant(String str, int shopId,
            String count, int page) throws WSError {
    	JSONObject js = new JSONObject();
        try {
        	// count goes under startPos as a string and page under pageSize as a number.
        	js.put("method", str);
            js.put("shop_id", shopId);
            js.put("startPos", count);
            js.put("pageSize", page);
            js.put("method", str);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
    }
    
    
    // 查询商户详情
    public JSONObject requestMerchant(String str, int shopId, int tag_limit,
            int comment_limit) throws WSError {
    	JSONObject js = new JSONObject();
        try {
        	// tag_limit and comment_limit go as numbers under tagLimit and commentLimit.
        	js.put("method", str);
            js.put("shop_id", shopId);
            js.put("tagLimit", tag_limit);
            js.put("commentLimit", comment_limit);

        } catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
    }
    
    // 列出全部城市
    public JSONObject requestCity(String str) throws WSError {
        JSONObject js = new JSONObject();
        try {
        	// Only the caller's method plus the session fields from sendRequestJson1.
        	js.put("method", str);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
    }

    // 广场查看商户点评列表
    public JSONObject requestCommentList(String str, int shopid,
            int startPos, int pageSize) throws WSError {
    	JSONObject js = new JSONObject();
        try {
        	// The shop id goes under shop_id, with numeric startPos and pageSize.
        	js.put("method", str);
            js.put("shop_id", shopid);
            js.put("startPos", startPos);
            js.put("pageSize", pageSize);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
    } 

    // 广场商家相关图片
    public JSONObject requestIcon(String str, int shopid,
            int startPos, int pageSize,String type) throws WSError {
    	JSONObject js = new JSONObject();
        try {
        	// Same as requestCommentList, plus type to select which pictures are returned.
        	js.put("method", str);
            js.put("shop_id", shopid);
            js.put("startPos", startPos);
            js.put("pageSize", pageSize);
            js.put("type", type);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
    }

    // 关键词搜索
    public JSONObject keySearchMerchant(String str, int startPos,
            int pageSize,String type,double lng,double lat,String distance,String keywords,String city,int hasLike,String sortType) throws WSError {
    	JSONObject js = new JSONObject();
        try {
        	// Every number is converted to a string first, so lng 2.5 is sent as "2.5" and hasLike
        	// 1 as "1".
        	js.put("method", str);
            js.put("startPos", String.valueOf(startPos));
            js.put("pageSize", String.valueOf(pageSize));
            js.put("type", type);
            js.put("lng", String.valueOf(lng));
            js.put("lat", String.valueOf(lat));
            js.put("distance", distance);
            js.put("keywords", keywords);
            js.put("city", city);
            js.put("hasLike",String.valueOf(hasLike) );
            js.put("sortType",sortType );
            
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
    }
    
    public JSONObject searchResult(String str, String keywords,String city)
    		throws WSError {
    	JSONObject js = new JSONObject();
        try {
        	// The search text goes under the singular key keyword, unlike keywords in
        	// keySearchMerchant.
        	js.put("method", str);
            js.put("keyword", keywords);
            js.put("city", city);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
    }

    // 周边商户
    public JSONObject requetFuJinMerchant(String str, int startPos,
            int pageSize,String type,double lng,double lat,String distance,String city,String sortType,String hasLike,String keywords) throws WSError {
    	JSONObject js = new JSONObject();
        try {
        	// The same paging and location fields as keySearchMerchant, with hasLike passed in as
        	// a string already.
        	js.put("method", str);
            js.put("startPos", String.valueOf(startPos));
            js.put("pageSize", String.valueOf(pageSize));
            js.put("type", type);
            js.put("lng", String.valueOf(lng));
            js.put("lat", String.valueOf(lat));
            js.put("distance", distance);
            js.put("city", city);
            // sortType is trimmed, so " 1 " is sent as "1"; a null sortType throws
            // NullPointerException, which is not caught here.
            js.put("sortType", sortType.trim());
            js.put("hasLike", hasLike);
            js.put("keywords", keywords);
        } catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("msg", "requetFuJinMerchant"+js.toString());
		return this.sendRequestJson1(js);
    }
   
    
    // 对商家发表点评
    public JSONObject requestComment(String str, int id,int comment,int tasteComment,int envirComment,int serviceComment,String content,
    		String cost) throws WSError {
    	JSONObject js = new JSONObject();
        try {
        	 // Same score layout as the photo version, but sent directly through sendRequestJson1,
        	 // with no images or location.
        	 js.put("method", str);
             js.put("shop_id", String.valueOf(id));
             js.put("avg_score", String.valueOf(comment));
             js.put("taste_score", String.valueOf(tasteComment));
             js.put("env_score", envirComment);
             js.put("sev_score", String.valueOf(serviceComment));
             js.put("content", content);
             js.put("consume", cost);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return sendRequestJson1(js);
    }

    
    // 商家图片上传
    public JSONObject wtSendUserImage(String str, int shop_id,
            String type_name,String tag_name, String description, String srcPath)
            throws WSError {
    	// Uploads one photo to DIANPING_HOST through doPostUserImage1, with the part name fixed to
    	// photo; the shop id is sent as a string.
    	JSONObject js = new JSONObject();
        try {
            js.put("method", str);
            js.put("shop_id", String.valueOf(shop_id));
            js.put("type",type_name);
            js.put("tag_name",tag_name);
            js.put("description",description);

        } catch (JSONException e) {
        	e.printStackTrace();
        }
        if (StaticString.appData != null) {
            try {
                js.put("sessionID",StaticString.appData.getSessionID());
                js.put("userID", StaticString.appData.getUTMPUSERID());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Boolean cFlag = true;
        try {
            // With no reqType in this payload the lookup throws, so the cookie is always attached.
            if (js.getString("reqType").equals("0601")
                    || js.getString("reqType").equals("0004"))
                cFlag = false;
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return doPostUserImage1(js, srcPath, cFlag);
    }
    
    /**
     * Same as doPostUserImage, except the file part name is fixed to photo and the target is
     * DIANPING_HOST; srcPath must be non-null.
     */
    private JSONObject doPostUserImage1(JSONObject message, String srcPath,
            Boolean cookieFlag) throws WSError {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);// 设置请求超时10秒钟
        HttpConnectionParams.setSoTimeout(params, 30000);// 设置等待数据超时30秒钟
        Log.e("", "tupianshagnchuan post");
        HttpClient httpclient = new DefaultHttpClient(params);
        HttpPost request = new HttpPost( StaticString.DIANPING_HOST);
        MultipartEntity mEntity = new MultipartEntity();
        try {
            mEntity.addPart("msg", new StringBody(message.toString(), Charset
                    .forName("UTF-8")));
        } catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
        }
        mEntity.addPart("photo", new FileBody(new File(srcPath)));
        if (cookieFlag) {
            String cookieStr = String.format("UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s",
                    StaticString.appData.getUTMPKEY(),
                    StaticString.appData.getUTMPNUM(),
                    StaticString.appData.getUTMPUSERID());
            request.setHeader("Cookie", cookieStr);
        }
        request.setEntity(mEntity);
        try {
            Log.e("post", request.toString());
            HttpResponse response = httpclient.execute(request);
            String etiry = (test = EntityUtils.toString(response.getEntity()));
            // A non-200 reply is raised as NETWORK before the body is parsed.
            if (response.getStatusLine().getStatusCode() != 200) {
                Log.e("", "tupianshagnchuan type exception");
                throw new WSError("http返回状态异常", WSError.NETWORK);
            }
            JSONObject json = new JSONObject(etiry);
            if (!cookieFlag)
                processSession(json);
            return json;
        } catch (WSError e) {
            throw e;
        } catch (ClientProtocolException e) {
			e.printStackTrace();
            throw new WSError(e.getMessage(), WSError.NETWORK);
        } catch (IOException e) {
            throw new WSError(e.getMessage(), WSError.NETWORK);
        } catch (ParseException e) {
            throw new WSError(e.getMessage(), WSError.NETWORK);
        } catch (JSONException e) {
            throw new WSError(e.getMessage(), WSError.PARSE);
        } catch (NullPointerException e) {
            throw new WSError(e.getMessage(), WSError.PARSE);
        } catch (Exception e) {
            throw new WSError(e.getMessage(), WSError.PARSE);
        }
    }
    
    // 广场用户点评列表
    public JSONObject userComment(String str, int sourse, int page) throws WSError{
    	JSONObject js = new JSONObject();
        try {
        	// sourse goes under startPos and page under pageSize, both as strings.
        	js.put("method", str);
            js.put("startPos", String.valueOf(sourse));
            js.put("pageSize", String.valueOf(page));
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
    }
    
    // 收藏或取消收藏商户
    public JSONObject favShop(String reqType, int shopid) throws WSError{
    	JSONObject js = new JSONObject();
    	try {
			// The caller's method selects the action; shop_id is sent as a string.
			js.put("method", reqType);
			js.put("shop_id", String.valueOf(shopid));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	Log.e("test1", js.toString());
    	return sendRequestJson1(js);
    }
    
    // 获取收藏商户列表
    public JSONObject getFavShop(String reqType, int startPos, int pageSize) throws WSError{
    	JSONObject js = new JSONObject();
    	try {
    		// startPos and pageSize are sent as strings, while getMyCollectMerchant sends them as
    		// numbers.
    		js.put("method", reqType);
    		js.put("startPos", String.valueOf(startPos));
    		js.put("pageSize", String.valueOf(pageSize));
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	Log.e("test1", js.toString());
    	return sendRequestJson1(js);
    }

    // 更改用户点评
    public JSONObject alertComment(String requestType,int comment_id, int comment,
            int tasteComment, int envirComment, int serviceComment,
            String content, String cost) throws WSError {
    	JSONObject js = new JSONObject();
        try {
            // The same score fields as requestComment, keyed by comment_id as a string instead of
            // shop_id.
            js.put("method", requestType);
            js.put("comment_id", String.valueOf(comment_id));
            js.put("avg_score", String.valueOf(comment));
            js.put("taste_score", String.valueOf(tasteComment));
            js.put("env_score", envirComment);
            js.put("sev_score", String.valueOf(serviceComment));
            js.put("content", content);
            js.put("consume", cost);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return sendRequestJson1(js);
    }

    // 按评分获取商户点评
    public JSONObject getCommentByScore(String str, int shopid,int scores,
    		int startPos, int pageSize) throws WSError {
        JSONObject js = new JSONObject();
        try {
            // scores goes under start, a key separate from startPos.
            js.put("method", str);
            js.put("shop_id", shopid);
            js.put("start", scores);
            js.put("startPos", startPos);
            js.put("pageSize", pageSize);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return sendRequestJson1(js);
    }
    
    
	// 添加商户
	public JSONObject addMerchant(String str,String name, String enName,
			String location, String contact, String business_time,
			String city_type, String type, String lat, String lng)
			throws WSError {
		JSONObject js = new JSONObject();
        try {
        	// lat and lng arrive as strings and are sent unchanged, unlike the double coordinates
        	// in the search calls.
        	js.put("method", str);
            js.put("cnName", name);
            js.put("enName", enName);
            js.put("location", location);
            js.put("contact", contact);
            js.put("business_time", business_time);
            js.put("city_type", city_type);
            js.put("type", type);
            js.put("lat", lat);
            js.put("lng", lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
	}

	// 打分页面标签
	public JSONObject requestTag(String str, String type,int shopid)
			throws WSError {
		JSONObject js = new JSONObject();
        try {
        	// type and shop_id choose the tag set; shop_id is sent as a number.
        	js.put("method", str);
            js.put("type", type);
            js.put("shop_id", shopid);
        } catch (JSONException e) {
			e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
    }

	// 设置城市
	public JSONObject setCity(String str, String city)
			throws WSError {
		JSONObject js = new JSONObject();
        try {
        	// The caller's method with the chosen city.
        	js.put("method", str);
            js.put("city", city);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson1(js);
    }
	
	public JSONObject requestUserBoundList(String str) throws WSError {
		JSONObject js = new JSONObject();
        try {
        	// A reqType request with app_type "integrate", sent through sendRequestJson to
        	// BBS_HOST.
        	js.put("reqType", str);
        	js.put("app_type", "integrate");
        } catch (JSONException e) {
			e.printStackTrace();
        }
        Log.e("test1", js.toString());
        return sendRequestJson(js);
    }
	
	// 获取我的城市
	public JSONObject getMyCity(String str) throws WSError {
		JSONObject js = new JSONObject();
		try {
			// Only the caller's method plus the session fields.
			js.put("method", str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendRequestJson1(js);
	}
	 
	// 获取个人图片列表
	public JSONObject requestMyIcon(String str,int startPos, int pageSize) throws WSError{
		JSONObject js = new JSONObject();
		try {
			// startPos and pageSize are sent as numbers.
			js.put("method", str);
			js.put("startPos", startPos);
			js.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendRequestJson1(js);
	}
	 
	public JSONObject requestUnBound(String str,String type) throws WSError {
		JSONObject js = new JSONObject();
		try {
			// Sends the binding type and app_type to the caller's reqType.
			js.put("reqType", str);
			js.put("type", type);
			js.put("app_type", "integrate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendRequestJson(js);
	}
	 
	public JSONObject requestBound(String str,String uuid,String type) throws WSError{
		JSONObject js = new JSONObject();
		try {
			// Same as requestUnBound, plus the UUID to bind.
			js.put("reqType", str);
			js.put("UUID", uuid);
			js.put("type", type);
			js.put("app_type", "integrate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendRequestJson(js);
	}
	 
	// 获取收藏商户
	public JSONObject getMyCollectMerchant(String str,int startPos, int pageSize) throws WSError{
		JSONObject js = new JSONObject();
		try {
			// Numeric paging through sendRequestJson1.
			js.put("method", str);
			js.put("startPos", startPos);
			js.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson1(js);
	}
	 
	// 删除个人点评
	public JSONObject requestDelectMyComment(String str,int comment_id)throws WSError{
		JSONObject js = new JSONObject();
		try {
			// comment_id is sent as a number here, while alertComment sends it as a string.
			js.put("method", str);
			js.put("comment_id", comment_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson1(js);
	}
	 
	// 设置个人图片
	public JSONObject requestFixMyPhoto(String str,int img_id,String type,String tag_name) throws WSError {
		JSONObject js = new JSONObject();
		try {
			// img_id is a number; type and tag_name are sent as given.
			js.put("method", str);
			js.put("img_id", img_id);
			js.put("type",type);
			js.put("tag_name",tag_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson1(js);
	}
	 
	// 删除个人图片
	public JSONObject requestDelectMyPhoto(String str,int img_id) throws WSError {
		JSONObject js = new JSONObject();
		try {
			// Only method and the numeric img_id.
			js.put("method", str);
			js.put("img_id", img_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson1(js);
	}
	 
	// 获取商家自己上传照片
	public JSONObject getMyShopsPhotosList(String str,int shop_id,int startPos, int pageSize) throws WSError {
		JSONObject js = new JSONObject();
		try {
			// Numeric shop_id and paging.
			js.put("method", str);
			js.put("shop_id", shop_id);
			js.put("startPos", startPos);
			js.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson1(js);
	}
	 
	// 判断用户是否登陆
	public JSONObject isLogin(String str) throws WSError {
		JSONObject js = new JSONObject();
		try {
			// Only the method, sent like other method calls with the stored UTMP cookie attached.
			js.put("method", str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson1(js);
	}

	// 快速注册
	public JSONObject requestRegisterAuth(int type, String phoneNum,
			String areaCode) throws WSError {
		JSONObject js = new JSONObject();
		try {
			// The four 100021 builders share one reqType and differ only in type and the fields
			// they add.
			js.put("reqType", "100021");
			js.put("type", type);
			js.put("phone_num", phoneNum);
			js.put("area_code", areaCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	public JSONObject requestReturnPassword(int type, String phoneNum,
			String passwd) throws WSError {
		JSONObject js = new JSONObject();
		try {
			// Same code and type with passwd added.
			js.put("reqType", "100021");
			js.put("type", type);
			js.put("phone_num", phoneNum);
			js.put("passwd", passwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 返回密码
	public JSONObject requestReturnPassword(int type, String phoneNum)
			throws WSError {
		JSONObject js = new JSONObject();
		try {
			// Same code with only type and phone_num.
			js.put("reqType", "100021");
			js.put("type", type);
			js.put("phone_num", phoneNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	public JSONObject requestRegisterUserInfo(int type, String phoneNum,
			String areaCode, String userId, String passWord, String email)
			throws WSError {
		// 100021 is not the code sendRequestJson exempts, so userID is still added to this
		// registration payload.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100021");
			js.put("type", type);
			js.put("phone_num", phoneNum);
			js.put("area_code", areaCode);
			js.put("user_id", userId);
			js.put("passwd", passWord);
			js.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 我的关注
	public JSONObject requestMyAttention(String userid) throws WSError {
		JSONObject js = new JSONObject();
		try {
			// Fixed reqType 08035 with the user under userID.
			js.put("reqType", "08035");
			js.put("userID", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	// 添加关注
	public JSONObject requestAddAttention(String userId,String numeral_user_id) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 08038 with the followed user under friend_user_id.
			jsonObject.put("reqType", "08038");
			jsonObject.put("userID", userId);
			jsonObject.put("friend_user_id", numeral_user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 取消关注
	public JSONObject requestCancelAttention(String userId,String numeral_user_id) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 08039 with the same keys as requestAddAttention.
			jsonObject.put("reqType", "08039");
			jsonObject.put("userID", userId);
			jsonObject.put("friend_user_id", numeral_user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}
	
	// 加入黑名单
	public JSONObject requestAddBlackList(String user_name,String black_user_id) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 08041 with black_user_id and no expr field.
			jsonObject.put("reqType", "08041");
			jsonObject.put("userID", user_name);
			jsonObject.put("black_user_id", black_user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 取消屏蔽
	public JSONObject requestCancelAddBlackList(String user_name,String black_user_id) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 08042; the id goes under numBlackId, as in deleteFromBlack.
			jsonObject.put("reqType", "08042");
			jsonObject.put("userID", user_name);
			jsonObject.put("numBlackId", black_user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 举报用户
	public JSONObject requestReportedUser(String userId, String reported,
			String description) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 100022 with the reported user and a description.
			jsonObject.put("reqType", "100022");
			jsonObject.put("userID", userId);
			jsonObject.put("reported", reported);
			jsonObject.put("description", description);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}	

	// 删除好友
	public JSONObject requestDeleteFriend(String user_name,
			String black_user_id) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 08032, the same payload deleteFriend builds.
			jsonObject.put("reqType", "08032");
			jsonObject.put("userID", user_name);
			jsonObject.put("numFriendsId", black_user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 发送好友申请
	public JSONObject requestAddFriendsApply(String userId, String firend_userId,
			String app_reason) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 08031 with app_reason added to the addFriend payload.
			jsonObject.put("reqType", "08031");
			jsonObject.put("userID", userId);
			jsonObject.put("friend_user_id", firend_userId);
			Log.e("msg", "userID-------"+userId);
			Log.e("msg", "freiend_user_id-------------"+firend_userId);
			jsonObject.put("app_reason", app_reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}
	
	// 我的粉丝
	public JSONObject requestMyFans(String userid) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 08037 with only userID.
			jsonObject.put("reqType", "08037");
			jsonObject.put("userID", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 我的关注列表，黑名单，好友列表
	public JSONObject requestMyContract(String type, String userid)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// The caller chooses which list by passing the code as type.
			jsonObject.put("reqType", type);
			jsonObject.put("userID", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 同意拒绝添加好友
	public JSONObject requestAgreeOrRefuseFriend(String userid,
			String numeral_friend_id, String msg_id, int reply_type)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 08033; the friend id is sent under both numeral_friend_id and friend_user_id.
			jsonObject.put("reqType", "08033");
			jsonObject.put("reply_type", reply_type);
			jsonObject.put("numeral_friend_id", numeral_friend_id);
			jsonObject.put("friend_user_id", numeral_friend_id);
			jsonObject.put("userID", userid);
			jsonObject.put("msg_id", msg_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 新朋友列表
	public JSONObject requestNewFriends(String userid) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed reqType 08036 with only userID.
			jsonObject.put("reqType", "08036");
			jsonObject.put("userID", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 同意拒绝俱乐部邀请
	public JSONObject requestAgreeOrRefuseClub(String club_name_en,
			String msg_id, String agreement, String f_user)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 1127; agreement and f_user are passed through as strings.
			jsonObject.put("reqType", "1127");
			jsonObject.put("clubName", club_name_en);
			jsonObject.put("msg_id", msg_id);
			jsonObject.put("agreement", agreement);
			jsonObject.put("f_user", f_user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}
	
	// 1131:圈子黑名单列表
	public JSONObject requestClubMemBanList(String clubEName) throws WSError{
		
		JSONObject js=new JSONObject();
		
		try {
			// Fixed reqType 1131 with only the club name.
			js.put("reqType", "1131");
			js.put("clubName", clubEName);
			
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}
	
	// 1130：禁止圈子成员（拉黑），deny为1时加入并带上天数和说明
	public JSONObject requestBanClubMember(int deny,String userId, String clubEName,String day,String exp)throws WSError{

		JSONObject js=new JSONObject();

		try {
			// The 1130 requests are told apart by operate_type: deny, position or remove.
			js.put("reqType", "1130");
			js.put("operate_type", "deny");
			js.put("deny", deny);
			js.put("user_id", userId);
			js.put("clubName", clubEName);
			// Any deny other than 1 sends no day, exp or note.
			if(deny==1){
				js.put("day", day);
				js.put("exp", exp);
				js.put("note", "");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}
	
	// 1130：设置圈子成员职位
	public JSONObject requestMakeClubMember(String flag,String userId, String clubEName)throws WSError{

		JSONObject js=new JSONObject();

		try {
			js.put("reqType", "1130");
			js.put("operate_type", "position");
			// flag is sent under the key float, not flag.
			js.put("float", flag);
			js.put("user_id", userId);
			js.put("clubName", clubEName);
			if("Y".equals(flag)){// 置为Y时，charge置为0
				js.put("charge", "0");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}
	
	// 1130：踢出圈子成员
	public JSONObject requestRemoveClubMember(String userId, String clubEName)throws WSError{

		JSONObject js=new JSONObject();

		try {
			js.put("reqType", "1130");
			// operate_type remove needs only user_id and clubName.
			js.put("operate_type", "remove");
			js.put("user_id", userId);
			js.put("clubName", clubEName);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}
	
	// 上传圈子图片
	public JSONObject sendClubImage(String srcPath, String clubEName)
			throws WSError {
		// Fixed reqType 100023 with img_type "club"; the image goes through doPostUserImage to
		// BBS_HOST as a part named clubimage.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100023");
			js.put("img_type", "club");
			js.put("clubName", clubEName);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (StaticString.appData != null){
			try {
				js.put("sessionID",StaticString.appData.getSessionID());
				// userID here is the UTMP user id, as in the other upload builders.
				js.put("userID",StaticString.appData.getUTMPUSERID());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Boolean cFlag = true;
		try {
			if (js.getString("reqType").equals("0601")
					|| js.getString("reqType").equals("0004"))
				cFlag = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doPostUserImage(js, srcPath, cFlag, "clubimage");
	}
}

/*
 * Builds and sends HTTP requests for user, chat-file and avatar operations through one shared
 * asynchronous client. Replies reach the caller's response handler instead of being returned.
 * Every post goes to BASE_URL except uploadMsgFile, which posts to StaticString.FILE_URL. The
 * static domain and URL fields are derived from StaticString when the class loads. Avatar-path
 * helpers only build URL strings. getUserInfoById is the one blocking call: it gets user data
 * through LogicProxy and returns it directly.
 */
package com.talmeria.main.zmit2.chat.api;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaoYouApi {
	// The domains follow the host setting in StaticString (BASE_URL and CHAT_URL).
	public static String FILE_DOMAIN = StaticString.BASE_URL.replaceFirst("^http://", "");


	public static String  CHAT_DOMAIN = StaticString.CHAT_URL.replaceFirst("^tcp://", "").replaceFirst(":\\d+$", "");

	/**
	 * Static fields initialise in textual order, so these fields and the URLs below must stay
	 * after the domain fields they copy.
	 */
	public static String BASE_DOMAIN = FILE_DOMAIN;
	public static String BASE_DOMAIN_CHAT = CHAT_DOMAIN;
	public static String BASE_URL =StaticString.BBS_HOST;
    public static String PIC_URL ="http://" + FILE_DOMAIN + "/jiaoyou8/weclub.php";
    public static String FILE_URL ="http://" + FILE_DOMAIN + "/mqtt/fileService.php";
    /**
     * The port is fixed at 1883, whatever port StaticString.CHAT_URL carried.
     */
    public static String CHAT_URL = "tcp://" + CHAT_DOMAIN + ":1883";

	/**
	 * One client instance serves every request in this class, so cancelRequest acts on requests
	 * from all methods that passed the same context.
	 */
	private static AsyncHttpClient mHttpClient = new AsyncHttpClient();

  public static void login(String username,String password,double la,double   lo,JsonHttpResponseHandler callback) {
  RequestParams pm = new RequestParams();
  pm.put("type", "user");
  pm.put("action", "login");
  pm.put("loginId", username);
  pm.put("password",password);
  // Coordinates are sent as their Java string form, so 31.5 becomes "31.5".
  pm.put("la",""+la);
  pm.put("lo",""+lo);
  pm.put("device_id", AppApplication.getApp().getDeviceId_2());
  // The context is null, so cancelRequest cannot cancel this login by context.
  mHttpClient.post(null,JiaoYouApi.BASE_URL, pm, callback);
  // parameters are not logged because they contain the password
  Log.e("", JiaoYouApi.BASE_URL);
  }

    
    public static void getFateUserInfo(String user_id,int page_num,JsonHttpResponseHandler callback){
    	RequestParams params = new RequestParams();

    	params.put("type", "user");
    	params.put("action", "fate");
    	params.put("user_id",user_id);
    	// The page number is added as an int, while getMyUserList passes it as a string.
    	params.put("page_num",page_num);
    	
        mHttpClient.post(null,JiaoYouApi.BASE_URL, params, callback);
    	 
    
    }

	public static void uploadMsgFile(Context context, Msg msg,
									 JsonHttpResponseHandler mJsonHandler) {
		RequestParams p = new RequestParams();

		// If the file is missing, the handler receives a failure and nothing is posted.
		try {
			p.put("a", "integrate");
			File f = new File(msg.getUploadFilePath());
			// RequestParams.put with a File throws FileNotFoundException when the file does not
			// exist.
			p.put("microfile", f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Failure is reported with status code 0, no headers and no body, and the method
			// returns before any request is made.
			mJsonHandler.sendFailureMessage(0, null, null, e);
			return;
		}
		// The Msg is serialised into a text field sent alongside the file in the same multipart
		// request.
		p.put("message", Msg.ParseMsgToStr(msg));

		Log.e("msg", "oplain.uploadMsgFile=" + msg.getUploadFilePath());
		Log.e("msg", "uploadMsgFile" + p.toString());
		// This targets StaticString.FILE_URL, not the FILE_URL field declared in this class.
		mHttpClient.post(context, StaticString.FILE_URL,p, mJsonHandler);

	}

	public static void downloadMsgFile(Context context, String remoteUrl,
									   FileAsyncHttpResponseHandler fileHandler) {
		Log.e("", "oplain.downloadMsgFile=" + remoteUrl);
		// remoteUrl is fetched as given; the file handler receives the downloaded body.
		mHttpClient.get(context, remoteUrl, fileHandler);
	}

	public static void cancelRequest(Context context) {
		// Cancels only requests started with this same context; true allows requests already
		// running to be interrupted.
		mHttpClient.cancelRequests(context, true);
	}


	/**
	 * Appends the path and query directly to PIC_URL; type and photoId are inserted unchanged.
	 */
	public static String getAvatarURL(String type, String photoId) {
		return PIC_URL + "/user/userHead?type=" + type + "&picid=" + photoId;
	}

	
	// 获取用户头像大图地址
	public static String getActionLogoPath(String actionLogo) {
		return BASE_URL + "?type=user&action=getHead&head_pic_url="
				+ actionLogo;
	}

	// 获取用户头像小图地址
	public static String getActionSmallImgPath(String path) {
		return BASE_URL + "?type=user&action=getHead&head_pic_small_url="+ path;
	}
	
	public static String getSmallActionLogo(String path){
		return BASE_URL + "?type=user&action=get_small_head&head_pic_url="
		+ path;
	}
	
	public static String getUserHead(String path){
		return  BASE_URL + "?type=user&action=getHead&head_pic_url="
		+ path;
	}

	/**
	 * actionType picks which server-side list is returned for the user, paged by pageNum.
	 */
	public static void getMyUserList(String userId,
			String actionType,String pageNum,JsonHttpResponseHandler callback){
	RequestParams p = new RequestParams();
	p.put("type", "user");
	p.put("action", actionType);
	p.put("user_id",userId);
	p.put("page_num",pageNum);
	Log.e("", "oplain.getMyUserList.post=" + BASE_URL  + p.toString());
	mHttpClient.post(null,BASE_URL, p, callback);
	}

	public static void checkUserIsBt(JsonHttpResponseHandler jsonHandler){
		RequestParams params = new RequestParams();
		params.put("type", "user");
		params.put("action", "is_bt");
		// User id and device id come from the application singleton, so a logged-in user must
		// already be set there.
		params.put("user_id", AppApplication.getApp().getUser_2().getUser_id());
		params.put("device_id", AppApplication.getApp().getDeviceId_2());
		Log.e("", "oplain.deletePhoto.post=" + params.toString());
		mHttpClient.post(null,BASE_URL, params, jsonHandler);
	}

    /**
     * Returns a list holding at most one user: it is empty when the result code is not "1" or when
     * parsing or the service call fails.
     */
    public static List<User>getUserInfoById(String user_id){
		LogicProxy lc = new LogicProxy();
		List<User> friendList = new ArrayList<User>();
		try {
			User friend = new User();
			JSONObject result = lc.requestUserInfo(0,user_id);
			Log.e("msg","msgfindUserByName"+result.toString());
			String resultCode = result.optString("result");
			// The data array is parsed before the result code is checked, so a missing or
			// malformed data field ends in the JSONException path and returns an empty list.
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			if (resultCode.equals("1")) {
				// Only the first array element is read; any further entries are ignored.
				JSONObject jsonObject = (JSONObject) jsonArray.get(0);
				friend.setHeadImgUrl(jsonObject.optString("headimgURL"));
				friend.setUser_id(user_id);
				friend.setNickname(jsonObject.optString("nickname"));
				friend.setShenf(jsonObject.optString("shenf"));
				friend.setJingyz(jsonObject.optInt("jingyz"));
				friend.setJingyjb(jsonObject.optString("jingyjb"));
				friend.setNumlogins(jsonObject.optInt("numlogins"));
				friend.setNumposts(jsonObject.optInt("numposts"));
				friend.setWeib(jsonObject.optString("weib"));
				friend.setKeyongwb(jsonObject.optString("keyongwb"));
				friend.setIsfriend(jsonObject.optString("isfriend"));
				friend.setIsfuns(jsonObject.optString("isfuns"));
				friend.setIsblack(jsonObject.optString("isblack"));
				friend.setNumUserId(jsonObject.optString("numeral_user_id"));
				friendList.add(friend);
			}
		} catch (JSONException e) {
			// Errors are printed and swallowed, leaving friendList empty for the caller.
			e.printStackTrace();
		} catch (WSError wsError) {
			wsError.printStackTrace();
		}
		return  friendList;
	}

}
